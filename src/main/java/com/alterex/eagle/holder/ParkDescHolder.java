/*
 * Shows a parking lot's description, either etc or a fixed fallback text, collapsed to two lines,
 * with an arrow that toggles it open and closed. On HONEYCOMB and later, both heights are measured
 * with a throwaway FontsTextView and the content's layout height is animated between them. Older
 * API levels instead rely on ExpandTextView's needTrim and resetText. The arrow's tag stores
 * whether the text is currently expanded, and clicks on either the arrow or the layout toggle it.
 */
package com.alterex.eagle.holder;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.alterex.eagle.R;
import com.alterex.eagle.model.ParkBatt;
import com.alterex.eagle.tools.StringUtils;
import com.alterex.eagle.tools.SystemUtils;
import com.alterex.eagle.tools.UIUtils;
import com.alterex.eagle.view.ExpandTextView;
import com.alterex.eagle.view.FontsTextView;

/**
 * Description: 车场说明
 */
public class ParkDescHolder extends BaseHolder<ParkBatt.ParkItem> implements View.OnClickListener {
    private ExpandTextView mContent;
    private View mFillText;
    private ImageView mArrow;
    private LinearLayout mLayout;

    /**
     * The collapsed height is applied only on the first refresh, so later refreshes do not snap an
     * expanded view shut.
     */
    private boolean mIsInit = true;
    /**
     * Cached so getFontsTextView can measure the same text that refreshView displayed.
     */
    private ParkBatt.ParkItem parkInfo;

    /**
     * Found lazily on the first expanding frame and reused afterwards.
     */
    private ScrollView mScrollView;

    public ParkDescHolder(Context context) {
        super(context);
    }

    @Override
    protected View initView() {
        View mDescView = UIUtils.inflate(R.layout.detail_desc);
        mContent = (ExpandTextView) mDescView.findViewById(R.id.des_content);
        mFillText = mDescView.findViewById(R.id.des_arrow_fill);
        mArrow = (ImageView) mDescView.findViewById(R.id.des_arrow);
        mLayout = (LinearLayout) mDescView.findViewById(R.id.des_layout);
        // false means collapsed; expand casts this tag to Boolean, so it must be set before any
        // click arrives.
        mArrow.setTag(false);
        mArrow.setOnClickListener(this);
        mLayout.setOnClickListener(this);
        return mDescView;
    }

    @Override
    public void refreshView() {
        parkInfo = getData();
        mContent.setText(StringUtils.isEmpty(parkInfo.etc) ? "暂无详细信息" : parkInfo.etc);
        if (SystemUtils.getOSVersionSDKINT() >= Build.VERSION_CODES.HONEYCOMB) {
            animExpand();
        } else {
            mArrow.setVisibility(mContent.needTrim ? View.VISIBLE : View.GONE);
            mFillText.setVisibility(mContent.needTrim ? View.GONE : View.VISIBLE);
        }
    }

    private void animExpand() {
        if (mIsInit) {
            mContent.getLayoutParams().height = measureShortHeight();
            mIsInit = false;
        }
        // Waits for a layout pass so mContent has a measured width. The listener removes itself so
        // it runs once per refresh, and the arrow shows only when the full text is taller than two
        // lines.
        mContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                mContent.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                if (measureShortHeight() >= measureLongHeight()) {
                    mArrow.setVisibility(View.GONE);
                    mFillText.setVisibility(View.VISIBLE);
                } else {
                    mArrow.setVisibility(View.VISIBLE);
                    mFillText.setVisibility(View.GONE);
                }
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.des_arrow:
            case R.id.des_layout:
                if (SystemUtils.getOSVersionSDKINT() >= Build.VERSION_CODES.HONEYCOMB) {
                    expand();
                } else {
                    mContent.resetText(mArrow);
                }
                break;
        }
    }


    @SuppressLint("NewApi")
    private boolean expand() {
        final ViewGroup.LayoutParams params = mContent.getLayoutParams();
        final int shortHeight = measureShortHeight();
        final int longHeight = measureLongHeight();
        // When the text fits in two lines, nothing animates and the tag stays unchanged.
        if (shortHeight >= longHeight) {
            return false;
        }
        // A true tag means expanded, so the animation runs from long to short height and the tag
        // flips. For example, with heights of 40 and 120 px the height runs 40 to 120 over 300 ms.
        final boolean flag = (Boolean) mArrow.getTag();
        ValueAnimator va;
        if (flag) {
            mArrow.setTag(false);
            va = ValueAnimator.ofInt(longHeight, shortHeight);
        } else {
            mArrow.setTag(true);
            va = ValueAnimator.ofInt(shortHeight, longHeight);
        }
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator va) {
                params.height = (Integer) va.getAnimatedValue();
                mContent.setLayoutParams(params);

                // While expanding, each frame scrolls the enclosing ScrollView to the bottom of
                // its first child, so the growing text stays in view.
                if (!flag) {
                    if (mScrollView == null) {
                        mScrollView = getScrollView();
                    }
                    if (mScrollView != null) {
                        mScrollView.scrollTo(0, mScrollView.getChildAt(0).getBottom());
                    }

                }
            }
        });
        va.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator arg0) {
                // Passes the text and arrow switch to ExpandTextView.resetText as the animation
                // starts, the same call used without animation on older API levels.
                mContent.resetText(mArrow);

            }

            @Override
            public void onAnimationRepeat(Animator arg0) {

            }

            @Override
            public void onAnimationEnd(Animator arg0) {

            }

            @Override
            public void onAnimationCancel(Animator arg0) {
            }
        });
        va.setDuration(300);
        va.start();
        return true;
    }

    /**
     * Measures the text at mContent's current width, capped at two lines, with an AT_MOST 2000 px
     * height bound.
     */
    private int measureShortHeight() {
        int width = View.MeasureSpec.makeMeasureSpec(mContent.getMeasuredWidth(), View.MeasureSpec.EXACTLY);
        int height = View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST);
        FontsTextView tv = getFontsTextView();
        tv.setMaxLines(2);
        tv.measure(width, height);
        return tv.getMeasuredHeight();
    }

    /**
     * Same measurement as measureShortHeight, but without the line cap, giving the fully expanded
     * height.
     */
    private int measureLongHeight() {
        int width = View.MeasureSpec.makeMeasureSpec(mContent.getMeasuredWidth(), View.MeasureSpec.EXACTLY);
        int height = View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST);
        FontsTextView tv = getFontsTextView();
        tv.measure(width, height);
        return tv.getMeasuredHeight();
    }

    /**
     * A new view on each call keeps measureShortHeight's two-line cap out of measureLongHeight.
     * Its text and 15 dip size set both animation endpoints.
     */
    private FontsTextView getFontsTextView() {
        FontsTextView tv = new FontsTextView(UIUtils.getContext());
        tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        tv.setText(StringUtils.isEmpty(parkInfo.etc) ? "暂无详细信息" : parkInfo.etc);
        return tv;
    }

    /**
     * Walks up the parents from mLayout and returns the first ScrollView. It returns null when the
     * chain ends at a non-View parent or has no ScrollView.
     */
    private ScrollView getScrollView() {
        ScrollView scroView = null;
        View currentView = mLayout;
        while (true) {
            ViewParent parent = currentView.getParent();
            if (parent != null && parent instanceof View) {
                if (parent instanceof ScrollView) {
                    scroView = (ScrollView) parent;
                    break;
                } else {
                    currentView = (View) parent;
                }
            } else {
                break;
            }
        }
        return scroView;

    }

}
