/*
 * A sort-header cell that shows a title and an arrow icon and cycles through neutral, ascending
 * and descending states. Its category and title come from XML attributes, and CheckViewGroup reads
 * getSortcategory and getSortOrder to decide how to sort. refresh(true) returns the cell to
 * neutral, and refresh(false) advances the state. Either call repaints the text colour and icon
 * together, so the visuals match mCurrState except after setDefaultStyleNext.
 */
package com.alterex.eagle.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.alterex.eagle.R;

public class CheckView extends LinearLayout {

    /**
     * The three values mCurrState can hold; refresh only moves between these.
     */
    private final int ORIENTATION_DEFAULT = 0;
    private final int ORIENTATION_UP = 1;
    private final int ORIENTATION_DOWN = 2;

    private int mCurrState;
    private int sortcategory=0;
    public ImageView mImage;
    public FontsTextView mText;
    private String mTitle = "";

    public CheckView(Context context) {
        this(context, null);
    }

    public CheckView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CheckView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // The category defaults to 0 when the attribute is absent; a missing title attribute
        // leaves mTitle null.
        TypedArray typedArray=context.obtainStyledAttributes(attrs, R.styleable.CheckView);
        sortcategory=typedArray.getInt(R.styleable.CheckView_otherwise_sortcategory,0);
        mTitle=typedArray.getString(R.styleable.CheckView_otherwise_sortname);
        typedArray.recycle();
        init();
    }

    private void init() {
        // Inflating with this view as root attaches the layout's children here, so the lookups
        // below search this view's own subtree.
        View view = View.inflate(getContext(), R.layout.check_item, this);
        mText = (FontsTextView) view.findViewById(R.id.tv_target_distance);
        mText.setText(mTitle);
        mImage = (ImageView) view.findViewById(R.id.iv_arrow_target);
    }

    public void setDefaultStyle() {
        // Starting from DOWN, the refresh below lands on UP, so the cell shows highlighted and
        // ascending.
        mCurrState = ORIENTATION_DOWN;
        refresh(false);
    }
    public void setDefaultStyleNext() {
        // Starting from UP, the refresh below moves to DOWN, and the lines after it repaint the
        // cell neutral. The cell looks unselected, yet getSortOrder returns -1 and the next
        // refresh(false) flips it to UP.
        mCurrState = ORIENTATION_UP;
        refresh(false);
        if (mText != null) {
            mText.setTextColor(getResources().getColor(R.color.text_common));
        }
        if (mImage != null) {
            mImage.setImageResource(R.drawable.sort_icon_n);
        }
    }
    public void setText(String text){
        if(mText!=null){
            mTitle=text;
            mText.setText(mTitle);
        }
    }
    public void setText(int res){
       setText(getResources().getString(res,""));
    }

    /**
     * With isReset the cell goes neutral. Otherwise DEFAULT and DOWN both go to UP and UP goes to
     * DOWN, always with the highlight colour.
     */
    public void refresh(boolean isReset) {
        if (isReset) {
            if (mText != null) {
                mText.setTextColor(getResources().getColor(R.color.text_common));
            }
            if (mImage != null) {
                mImage.setImageResource(R.drawable.sort_icon_n);
            }
            mCurrState = ORIENTATION_DEFAULT;
        } else {
            //当前按钮 上
            if (mCurrState == ORIENTATION_DEFAULT) {
                if (mText != null) {
                    mText.setTextColor(getResources().getColor(R.color.main_color));
                }
                if (mImage != null) {
                    mImage.setImageResource(R.drawable.sort_icon_up);
                }
                mCurrState = ORIENTATION_UP;

            } else if (mCurrState == ORIENTATION_DOWN) {
                if (mText != null) {
                    mText.setTextColor(getResources().getColor(R.color.main_color));
                }
                if (mImage != null) {
                    mImage.setImageResource(R.drawable.sort_icon_up);
                }
                mCurrState = ORIENTATION_UP;
            } else if (mCurrState == ORIENTATION_UP) {
                if (mText != null) {
                    mText.setTextColor(getResources().getColor(R.color.main_color));
                }
                if (mImage != null) {
                    mImage.setImageResource(R.drawable.sort_icon_bm);
                }
                mCurrState = ORIENTATION_DOWN;
            }
        }
    }

    public int getCurrState() {
        return mCurrState;
    }
    public int getSortcategory(){
        return sortcategory;
    }

    /**
     * Only UP gives 1 (ascending); DEFAULT and DOWN both give -1.
     */
    public int getSortOrder() {
        return mCurrState == ORIENTATION_UP?1:-1;
    }
}
