/*
 * Shows a car park's description text collapsed to two lines, with an arrow that animates it open
 * and closed. Heights come from measuring throwaway FontsTextView copies of the same text at 13sp
 * against the displayed view's width. On the first refresh the view is set to the two-line height.
 * After layout, a one-shot listener compares the two heights to choose between the arrow and a
 * filler view. Clicks on the arrow or the layout toggle the state, which is kept as a Boolean tag
 * on mArrow; below Honeycomb, ExpandTextView's needTrim and resetText are used instead of
 * animation.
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

public class ParkDescHolderNew extends BaseHolder<ParkBatt.ParkItem> implements View.OnClickListener{
	
	private ExpandTextView mContent;
	private View mFillText;
	private LinearLayout mLayout;
	private ImageView mArrow;
	private ScrollView mScrollView;
	/**
	 * Makes the two-line height apply only once, so later refreshes keep the current expanded or
	 * collapsed height.
	 */
	private boolean mIsInit = true;
	private ParkBatt.ParkItem parkInfo;


	public ParkDescHolderNew(Context context) {
		super(context);
	}

	@Override
	protected View initView() {
		View mDescView = UIUtils.inflate(R.layout.detail_desc_new);

		mContent = (ExpandTextView) mDescView.findViewById(R.id.des_content);
		mFillText = mDescView.findViewById(R.id.des_arrow_fill);
		mArrow = (ImageView) mDescView.findViewById(R.id.des_arrow);
		mLayout = (LinearLayout) mDescView.findViewById(R.id.des_layout);
		
		// The Boolean tag holds the expanded state and must exist before any click, because expand
		// casts it to Boolean.
		mArrow.setTag(false);
		mArrow.setOnClickListener(this);
		mLayout.setOnClickListener(this);
		return mDescView;
	}

	@Override
	public void refreshView() {
		parkInfo = getData();
		mContent.setText(StringUtils.isEmpty(parkInfo.etc) ? UIUtils.getString(R.string.park_details_no_desc_info) : parkInfo.etc);
		// Older platforms have no ValueAnimator, so they rely on needTrim to choose between the
		// arrow and the filler.
		if(SystemUtils.getOSVersionSDKINT() >= Build.VERSION_CODES.HONEYCOMB) {
			animExpand();
		} else {
			mArrow.setVisibility(
					mContent.needTrim ? View.VISIBLE : View.GONE);
			mFillText.setVisibility(
					mContent.needTrim ? View.GONE : View.VISIBLE);
		}
	}
	/**
	 * 判断文本是否需要扩展
	 * */
	private void animExpand() {
		if (mIsInit) {
			mContent.getLayoutParams().height = measureShortHeight();
			mIsInit = false;
		}
		
		ViewTreeObserver vto = mContent.getViewTreeObserver();
        // The measurements use mContent's measured width, which is only known after layout, so the
        // comparison waits for the next global layout pass.
        vto.addOnGlobalLayoutListener(
        		new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
	    
                // Removed on its first call, so each refresh runs the comparison once.
                mContent.getViewTreeObserver()
                	.removeGlobalOnLayoutListener(this);
    	
                //当缩短与完全展开高度相同时 不显示箭头
                if(measureShortHeight() >= measureLongHeight()) {
                	mArrow.setVisibility(View.GONE);
                	mFillText.setVisibility(View.VISIBLE);
                } else {
                	mArrow.setVisibility(View.VISIBLE);
                	mFillText.setVisibility(View.GONE);
                }
            }
	    });
	}
	/**
	 * 内容与上下框架的点击事件
	 */
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		
		case R.id.des_arrow:
		case R.id.des_layout:
			if(SystemUtils.getOSVersionSDKINT() >= Build.VERSION_CODES.HONEYCOMB) {
				expand();
			} else {
				mContent.resetText(mArrow);
			}
			break;
		
		default:
			break;
		};
	}
	
	/**
	 * 内容展开的动画效果
	 * 
	 * @return 是否需要完全展开文本
	 */
	@SuppressLint("NewApi")
	private boolean expand() {
		final ViewGroup.LayoutParams params = mContent.getLayoutParams();
		int shortHeight = measureShortHeight();
		int longHeight = measureLongHeight();
		
		// Text that fits in two lines has nothing to expand, so clicks do nothing.
		if(shortHeight >= longHeight) {
			return false;
		}
		
		final boolean flag = (Boolean) mArrow.getTag();
		ValueAnimator va;
		if(flag) {
			mArrow.setTag(false);
			// The tag is flipped before animating; true means expanded, so this animates back down
			// to two lines.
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
				
				// While expanding, each frame scrolls the enclosing ScrollView to its bottom so
				// the growing text stays in view.
				if(!flag) {
					if(mScrollView == null) {
						mScrollView = getScrollView();
					}
					if(mScrollView != null) {
						mScrollView.scrollTo(0, mScrollView.getChildAt(0).getBottom());
					}
				}
			}
		});
		va.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationCancel(Animator arg0) {}
			@Override
			public void onAnimationEnd(Animator arg0) {}
			@Override
			public void onAnimationRepeat(Animator arg0) {}
			@Override
			public void onAnimationStart(Animator arg0) {
				// Runs at the start of the animation so the text is reset before the height
				// changes.
				mContent.resetText(mArrow);
			}
		});
		va.setDuration(300);
		va.start();
		return true;
	}
	/**
	 * 测量FontTextView 缩短后高度
	 */
	private int measureShortHeight() {
		int width = View.MeasureSpec.makeMeasureSpec(mContent.getMeasuredWidth(), 
				View.MeasureSpec.EXACTLY);
		// AT_MOST 2000 caps every measured height at 2000 pixels, so longer text is cut to that
		// height when expanded.
		int height = View.MeasureSpec.makeMeasureSpec(2000, 
			View.MeasureSpec.AT_MOST);
		
		FontsTextView tv = getFontsTextView();
		// Two lines is the collapsed size that animExpand and expand compare against the full
		// height.
		tv.setMaxLines(2);
		tv.measure(width, height);
		return tv.getMeasuredHeight(); 
	}
	/**
	 * 测量FontTextView全部展开时 高度
	 */
	private int measureLongHeight() {
		int width = View.MeasureSpec.makeMeasureSpec(mContent.getMeasuredWidth(), 
				View.MeasureSpec.EXACTLY);
		int height = View.MeasureSpec.makeMeasureSpec(2000, 
			View.MeasureSpec.AT_MOST);
		
		
		FontsTextView tv = getFontsTextView();
		tv.measure(width, height);
		return tv.getMeasuredHeight(); 
	}

	private FontsTextView getFontsTextView() {
		// A new view is made for each measurement, so setMaxLines(2) in measureShortHeight never
		// affects measureLongHeight.
		FontsTextView tv = new FontsTextView(UIUtils.getContext());
	    tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
		tv.setText(StringUtils.isEmpty(parkInfo.etc) ? UIUtils.getString(R.string.park_details_no_desc_info) : parkInfo.etc);
		return tv;
	}

	/**
	 * 获取父控件：scrollview
	 */
	private ScrollView getScrollView() {
		
		View v = mLayout;
		ViewParent vp;
		while(true) {
			vp = v.getParent();
			// Returns null when the walk reaches a non-View parent (the root) without finding a
			// ScrollView, and expand then skips scrolling.
			if(vp == null || !(vp instanceof View)) {
				return null;
			}
			if(vp instanceof ScrollView) {
				return (ScrollView) vp;
			}
			v = (View) vp;
		}
	}


}
