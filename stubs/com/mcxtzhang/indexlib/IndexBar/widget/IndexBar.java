// Small replacement for IndexBar (com.mcxtzhang.indexlib): a side bar of index letters; touching one shows it and scrolls the list to its first row. Pinyin by pinyin4j.
package com.mcxtzhang.indexlib.IndexBar.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v7.widget.LinearLayoutManager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.mcxtzhang.indexlib.IndexBar.bean.BaseIndexPinyinBean;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Unlike the library's IndexBar, which sorts the list handed to setmSourceDatas and orders the
 * real index tags, this bar only fills in each row's pinyin and tag there. Rows keep the caller's
 * order unless getDataHelper().sortSourceDatas is called first. With setNeedRealIndex, the bar
 * lists tags in the order the rows first carry them, and scrollTo jumps to the first row with the
 * touched tag.
 */
public class IndexBar extends View {
    private static final List<String> DEFAULT_INDEX = Arrays.asList("A", "B", "C", "D", "E", "F", "G", "H", "I",
            "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#");

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final DataHelper mDataHelper = new DataHelper();
    private List<String> mIndexDatas = DEFAULT_INDEX;
    private List<? extends BaseIndexPinyinBean> mSourceDatas = new ArrayList<BaseIndexPinyinBean>();
    private boolean mNeedRealIndex;
    private LinearLayoutManager mLayoutManager;
    private int mHeaderViewCount;
    private TextView mPressedShowTextView;

    public IndexBar(Context context) {
        this(context, null);
    }

    public IndexBar(Context context, AttributeSet attrs) {
        // Only View reads the XML attributes, so the library's indexBarTextSize and
        // indexBarPressBackground attributes have no effect here. The letters are always 12sp dark
        // gray, and the pressed background is the fixed 0x33000000 set in onTouchEvent.
        super(context, attrs);
        mPaint.setTextSize(12 * context.getResources().getDisplayMetrics().scaledDensity);
        mPaint.setColor(Color.DKGRAY);
        mPaint.setTextAlign(Paint.Align.CENTER);
    }

    /** Shows the touched letter while the bar is pressed. */
    public IndexBar setmPressedShowTextView(TextView textView) {
        mPressedShowTextView = textView;
        return this;
    }

    /** true: the bar shows the tags the data has, in order; false: A to Z and #. */
    public IndexBar setNeedRealIndex(boolean needRealIndex) {
        mNeedRealIndex = needRealIndex;
        updateIndex();
        return this;
    }

    public IndexBar setmLayoutManager(LinearLayoutManager layoutManager) {
        mLayoutManager = layoutManager;
        return this;
    }

    /** List rows above the data that the bar does not know. */
    public IndexBar setHeaderViewCount(int headerViewCount) {
        mHeaderViewCount = headerViewCount;
        return this;
    }

    public IndexBar setmSourceDatas(List<? extends BaseIndexPinyinBean> sourceDatas) {
        mSourceDatas = sourceDatas;
        mDataHelper.fillTags(sourceDatas);
        updateIndex();
        return this;
    }

    public DataHelper getDataHelper() {
        return mDataHelper;
    }

    private void updateIndex() {
        if (!mNeedRealIndex) {
            mIndexDatas = DEFAULT_INDEX;
        } else {
            List<String> tags = new ArrayList<String>();
            for (BaseIndexPinyinBean bean : mSourceDatas) {
                String tag = bean.getBaseIndexTag();
                if (tag != null && !tags.contains(tag)) {
                    tags.add(tag);
                }
            }
            mIndexDatas = tags;
        }
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float widest = 0;
        for (String index : mIndexDatas) {
            widest = Math.max(widest, mPaint.measureText(index));
        }
        float line = mPaint.getFontSpacing();
        setMeasuredDimension(
                resolveSize((int) widest + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize((int) (line * mIndexDatas.size()) + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mIndexDatas.isEmpty()) {
            return;
        }
        float gap = gap();
        Paint.FontMetrics fm = mPaint.getFontMetrics();
        float x = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        for (int i = 0; i < mIndexDatas.size(); i++) {
            float center = getPaddingTop() + gap * i + gap / 2;
            canvas.drawText(mIndexDatas.get(i), x, center - (fm.ascent + fm.descent) / 2, mPaint);
        }
    }

    private float gap() {
        return (getHeight() - getPaddingTop() - getPaddingBottom()) / (float) mIndexDatas.size();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                setBackgroundColor(0x33000000);
                if (!mIndexDatas.isEmpty()) {
                    int index = (int) ((event.getY() - getPaddingTop()) / gap());
                    String tag = mIndexDatas.get(Math.max(0, Math.min(index, mIndexDatas.size() - 1)));
                    if (mPressedShowTextView != null) {
                        mPressedShowTextView.setVisibility(VISIBLE);
                        mPressedShowTextView.setText(tag);
                    }
                    scrollTo(tag);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                setBackgroundColor(Color.TRANSPARENT);
                if (mPressedShowTextView != null) {
                    mPressedShowTextView.setVisibility(GONE);
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void scrollTo(String tag) {
        if (mLayoutManager == null) {
            return;
        }
        for (int i = 0; i < mSourceDatas.size(); i++) {
            if (tag.equals(mSourceDatas.get(i).getBaseIndexTag())) {
                mLayoutManager.scrollToPositionWithOffset(i + mHeaderViewCount, 0);
                return;
            }
        }
    }

    /** Gives rows their pinyin and index letter, and sorts them. */
    public static class DataHelper {
        private final HanyuPinyinOutputFormat mFormat = new HanyuPinyinOutputFormat();

        DataHelper() {
            mFormat.setCaseType(HanyuPinyinCaseType.UPPERCASE);
            mFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        }

        /** Sorts by pinyin, with rows whose letter is # last; rows that keep their own tag come first. */
        public void sortSourceDatas(List<? extends BaseIndexPinyinBean> datas) {
            fillTags(datas);
            Collections.sort(datas, new Comparator<BaseIndexPinyinBean>() {
                @Override
                public int compare(BaseIndexPinyinBean a, BaseIndexPinyinBean b) {
                    if (!a.isNeedToPinyin() || !b.isNeedToPinyin()) {
                        return Boolean.compare(a.isNeedToPinyin(), b.isNeedToPinyin());
                    }
                    boolean aOther = "#".equals(a.getBaseIndexTag());
                    boolean bOther = "#".equals(b.getBaseIndexTag());
                    if (aOther != bOther) {
                        return aOther ? 1 : -1;
                    }
                    return a.getBaseIndexPinyin().compareTo(b.getBaseIndexPinyin());
                }
            });
        }

        void fillTags(List<? extends BaseIndexPinyinBean> datas) {
            for (BaseIndexPinyinBean bean : datas) {
                if (!bean.isNeedToPinyin()) {
                    continue;
                }
                String pinyin = toPinyin(bean.getTarget());
                bean.setBaseIndexPinyin(pinyin);
                char first = pinyin.isEmpty() ? '#' : pinyin.charAt(0);
                bean.setBaseIndexTag(first >= 'A' && first <= 'Z' ? String.valueOf(first) : "#");
            }
        }

        private String toPinyin(String text) {
            StringBuilder result = new StringBuilder();
            if (text == null) {
                return "";
            }
            for (char c : text.toCharArray()) {
                String[] readings = null;
                try {
                    readings = PinyinHelper.toHanyuPinyinStringArray(c, mFormat);
                } catch (Exception e) {
                    // not a Chinese character
                }
                result.append(readings != null && readings.length > 0 ? readings[0] : String.valueOf(Character.toUpperCase(c)));
            }
            return result.toString();
        }
    }
}
