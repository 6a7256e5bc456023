/*
 * Shows a sort header with a title and arrow images, tracking one of three states: default,
 * ascending (ORIENTATION_UP) and descending (ORIENTATION_DOWN). The sort category and title come
 * from CheckView attributes. refresh(false) toggles the sort direction and refresh(true) resets to
 * default, each swapping the down arrow's drawable; getSortOrder turns the state into 1 or -1 for
 * the caller.
 */
package com.alterex.eagle.view.map;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.alterex.eagle.R;
import com.alterex.eagle.view.FontsTextView;

public class CheckViewNew extends LinearLayout{

    private ImageView mImageDown;
    public  ImageView mImageUp;
    public  FontsTextView mText;
    /**
     * Instance constants for mCurrState, which starts at 0, the default state.
     */
    public final int ORIENTATION_DEFAULT = 0;
    public final int ORIENTATION_UP = 1;
    public final int ORIENTATION_DOWN = 2;
    public  int mCurrState;
    
    private int sortcategory = 0;
    private String mTitle = "";

    public CheckViewNew(Context context) {
        this(context,null);
    }

    public CheckViewNew(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public CheckViewNew(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context,attrs,defStyleAttr);
        // The sort category defaults to 0 and the title is null when not set.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CheckView);
        sortcategory = a.getInt(R.styleable.CheckView_otherwise_sortcategory, 0);
        mTitle = a.getString(R.styleable.CheckView_otherwise_sortname);
        a.recycle();
        // init runs after the attributes are read because it writes mTitle into the text view.
        init();
    }

    private void init(){
        View view = View.inflate(getContext(),R.layout.check_item_new,this);
        mText = (FontsTextView) view.findViewById(R.id.tv_target_distance);
        mText.setText(mTitle);
        mImageUp = (ImageView) view.findViewById(R.id.iv_arrow_target_up);
        mImageDown = (ImageView) view.findViewById(R.id.iv_arrow_target_down);
    }

    /**
     * 默认选中状态
     */
    public void setDefaultStyle(){
        // refresh(false) moves the UP state set here on to DOWN, so the view ends descending with
        // the filtrate_down_n image and getSortOrder returns -1.
        mCurrState = ORIENTATION_UP;
        refresh(false);
    }

    /**
     * 其余条目的默认状态
     */
    public void setDefaultStyleNext(){
        mCurrState = ORIENTATION_UP;
        refresh(false);
        if (mImageDown != null) {
            mImageDown.setImageResource(R.drawable.filtrate_down_n);
        }

    }

    public void setText(String text){
        if (mText != null){
            mTitle = text;
            mText.setText(mTitle);
        }
    }

    public void setText(int res){
        setText(getResources().getString(res,""));
    }

    /**
     * With isReset true the state always becomes DEFAULT; otherwise DEFAULT and DOWN both become
     * UP with filtrate_up_y, and UP becomes DOWN with filtrate_down_n. Only mImageDown changes;
     * mImageUp is not touched here.
     */
    public void refresh(boolean isReset){
        if (isReset){
            //默认状态
            if (mImageDown != null) {
            mImageDown.setImageResource(R.drawable.filtrate_down_n);
            }
            mCurrState = ORIENTATION_DEFAULT;
        }else {
            //默认状态正序
            if (mCurrState == ORIENTATION_DEFAULT){
                if (mImageDown != null) {
                    mImageDown.setImageResource(R.drawable.filtrate_up_y);
                }
                mCurrState = ORIENTATION_UP;
                //逆序状态正序
            }else if (mCurrState == ORIENTATION_DOWN){
                if (mImageDown != null) {
                    mImageDown.setImageResource(R.drawable.filtrate_up_y);
                }
                mCurrState = ORIENTATION_UP;
                //正序状态逆序
            }else if (mCurrState == ORIENTATION_UP){
                if (mImageDown != null) {
                    mImageDown.setImageResource(R.drawable.filtrate_down_n);
                }
                mCurrState = ORIENTATION_DOWN;
            }
        }
    }

    public int getCurrState() {
        return mCurrState;
    }
    
   public int getSortcategory() {
		return sortcategory;
   }

    /**
     * 返回进行 升/降序 类型
     */
   public int getSortOrder() {
	   //1为正序
        return (mCurrState == ORIENTATION_UP)? 1 : -1;
    }
}
