/*
 * Builds a map marker menu from the arc_menu layout: an item arc, a parallel arrow arc and a
 * control area, with the two arcs kept in step by defaultState. A touch-down on the control area
 * makes both arcs visible, redraws the hint image from the cluster overlay's bitmap view and
 * switches their state. addItem pairs a data bean with an item view and an arrow view. Clicking an
 * item records its bean in mData, animates the items and calls the caller's listener; when the
 * clicked item's animation ends, itemDidDisappear collapses the arcs without animation.
 * setPoiCloudOverlay and setClusterItems must be called before the control area is touched or the
 * item arc is clicked, since those handlers read both fields.
 */
package com.alterex.eagle.view.map;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.alterex.eagle.R;
import com.alterex.eagle.amap.pointculster.Cluster;
import com.alterex.eagle.amap.pointculster.ClusterOverlay;
import com.alterex.eagle.model.NewParkItem;
import com.alterex.eagle.tools.InterpolatorUtils;
import com.alterex.eagle.tools.UIUtils;

import java.util.ArrayList;
import java.util.List;

public class ArcMenu extends RelativeLayout {
    
    private ImageView mHintView;
    private ArcLayout mArcLayout;
    private ViewGroup controlLayout;
    private ArcArrowLayout al_layout;

	/**
	 * Source of the view that is rendered into the hint image; set by setPoiCloudOverlay.
	 */
	private ClusterOverlay mPoiCloudOverlay;

	public NewParkItem.ItemsBean getmData() {
		return mData;
	}

	public void setmData(NewParkItem.ItemsBean mData) {
		this.mData = mData;
	}

	/**
	 * Bean of the most recently clicked item, assigned before its animation starts.
	 */
	private NewParkItem.ItemsBean mData;

	/**
	 * Beans in the order their item views were added, so index i matches child i of mArcLayout;
	 * null until the first addItem and again after cleanItem.
	 */
	private List<NewParkItem.ItemsBean> mDatas;

	/**
	 * Cluster passed to the overlay when the hint bitmap is built.
	 */
	private Cluster clusterItems;

    public ArcMenu(Context context) {
        super(context);
        init(context);
    }

    public ArcMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
        applyAttrs(attrs);
    }

    /**
     * Both arcs start invisible and become visible only on a touch-down on the control area; the
     * arrow arc is given the item arc through setArcWidth.
     */
    private void init(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.arc_menu, this);
        
        mArcLayout = (ArcLayout) findViewById(R.id.item_layout);
        al_layout = (ArcArrowLayout)findViewById(R.id.al_layout);
		al_layout.setArcWidth(mArcLayout);
		al_layout.setVisibility(View.INVISIBLE);
        mArcLayout.setVisibility(View.INVISIBLE);
        controlLayout = (ViewGroup) findViewById(R.id.control_layout);
		controlLayout.setClickable(true);
		controlLayout.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					mArcLayout.setVisibility(View.VISIBLE);
					al_layout.setVisibility(View.VISIBLE);
					// The bitmap is built from the expanded flag as it is before the switch below,
					// so it reflects the state being left.
					setBackground(new BitmapDrawable(UIUtils.convertViewToBitmap(mPoiCloudOverlay.getBitmapView(clusterItems,mArcLayout.isExpanded()))));
					defaultState(true);
				}
				// Returning false leaves the event unconsumed, so the control area's own touch and
				// click handling still runs.
				return false;
			}
		});
        mHintView = (ImageView) findViewById(R.id.control_hint);
        mArcLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
				setBackground(new BitmapDrawable(UIUtils.convertViewToBitmap(mPoiCloudOverlay.getBitmapView(clusterItems,mArcLayout.isExpanded()))));
				// The argument is the negated expanded flag, so the switch is animated only when
				// the arc is currently collapsed.
				defaultState(!mArcLayout.isExpanded());
            }
        });
    }

	//开/闭合状态下的视图初始化
	public void defaultState(boolean showAnimation) {
		mArcLayout.switchState(showAnimation);
		al_layout.switchState(showAnimation);
	}

	@Override
	public void setBackground(Drawable drawable) {
		// Redirected to the hint image. Only the base constructor's call for an XML background
		// comes before init has found it, and that one sets the menu's own background.
		if (mHintView == null) {
			super.setBackground(drawable);
		} else {
			mHintView.setBackground(drawable);
		}
	}

	private void applyAttrs(AttributeSet attrs) {
        if (attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.ArcLayout, 0, 0);
            // Without the arc angles the items span 230° to
            // 310°, an 80° sweep.
            float fromDegrees = a.getFloat(R.styleable.ArcLayout_fromDegrees, 230f);
            float toDegrees = a.getFloat(R.styleable.ArcLayout_toDegrees, 310f);
			mArcLayout.setArc(fromDegrees, toDegrees);
			// The arrow arc is reset to its own angles, so the fromDegrees and toDegrees
			// attributes affect only the item arc.
			al_layout.setArc(al_layout.getmFromDegrees(), al_layout.getmToDegrees());
			int defaultChildSize = mArcLayout.getChildSize();
			int defaultOneChildSize = al_layout.getChildSize();
			// Both arcs read the same childSize dimension. When it is absent, each keeps its own
			// default size.
			int newChildSize = a.getDimensionPixelSize(R.styleable.ArcLayout_childSize, defaultChildSize);
			int newOneChildSize = a.getDimensionPixelSize(R.styleable.ArcLayout_childSize, defaultOneChildSize);

			mArcLayout.setChildSize(newChildSize);
			al_layout.setChildSize(newOneChildSize);
            a.recycle();
			
        }
    }

    /**
     * Each call marks both arcs collapsed and appends the bean, item view and arrow view together
     * so their indices stay aligned; only the item view gets a click listener, wrapped by
     * getItemClickListener.
     */
    public void addItem(NewParkItem.ItemsBean itemsBean, View item, View oneLayout, OnClickListener l) {
        if (mDatas == null) mDatas = new ArrayList<>();
		mArcLayout.setmExpanded(false);
		al_layout.setmExpanded(false);
		mDatas.add(itemsBean);
        mArcLayout.addView(item);
        al_layout.addView(oneLayout);
        item.setOnClickListener(getItemClickListener(l));
    }

    public void cleanItem() {
        if (mDatas != null) mDatas.clear();
        // Setting the list to null makes the next addItem start a new one.
        mDatas = null;
        mArcLayout.removeAllViews();
        al_layout.removeAllViews();
    }

    /**
     * Wraps the caller's listener: the clicked item gets a 400 ms animation that grows it to 1.5
     * times its size, every other item gets a 300 ms animation whose scale stays at 1.0, and mData
     * is taken from the list at the clicked item's index.
     */
    private OnClickListener getItemClickListener(final OnClickListener l) {
        return new OnClickListener() {
            @Override
            public void onClick(final View viewClicked) {
            	
                Animation animation = bindItemAnimation(viewClicked, true, 400);
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // Posting with zero delay runs itemDidDisappear on a later pass of the
                        // message queue instead of inside the animation callback.
                        postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                itemDidDisappear();
                            }
                        }, 0);
                    }
                });

                // The loop relies on mDatas and the mArcLayout children sharing indices.
                final int itemCount = mArcLayout.getChildCount();
                for (int i = 0; i < itemCount; i++) {
                    final View item = mArcLayout.getChildAt(i);
                    if (viewClicked == item) {
	                    setmData(mDatas.get(i));//需要在动画前赋值
                        item.setAnimation(animation);
                    } else {
                        bindItemAnimation(item, false, 300);
                    }
                }

                mArcLayout.invalidate();
                al_layout.invalidate();

                // The caller's listener runs after mData is set, so it can read the clicked bean
                // through getmData.
                if (l != null) {
				    l.onClick(viewClicked);
                }
            }
        };
    }

    private Animation bindItemAnimation(final View child, final boolean isClicked, final long duration) {
        Animation animation = createItemDisapperAnimation(duration, isClicked);
        child.setAnimation(animation);
        return animation;
    }

    /**
     * Clearing the animations drops the scale that fillAfter kept and stops the repeating sets;
     * then both arcs switch state without animation.
     */
    private void itemDidDisappear() {
        final int itemCount = mArcLayout.getChildCount();
        for (int i = 0; i < itemCount; i++) {
            final View item = mArcLayout.getChildAt(i);
            item.clearAnimation();
        }
        defaultState(false);
    }
    
    /**
     * For a clicked item the set scales both axes from 1.0 to 1.5 about the view's centre;
     * otherwise both ends are 1.0. The set shares its interpolator with its child, repeats without
     * limit from the start, and keeps its last frame.
     */
    private static Animation createItemDisapperAnimation(final long duration, final boolean isClicked) {
        AnimationSet animationSet = new AnimationSet(true);
        Animation animation = new ScaleAnimation(
                1.0f, isClicked ? 1.5f : 1.0f,
                1.0f, !isClicked ? 1.0f : 1.5f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f
        );
        
        animationSet.addAnimation(animation);
        animationSet.setDuration(duration);
        animationSet.setInterpolator(InterpolatorUtils.instance("弹跳"));
        animationSet.setRepeatMode(Animation.RESTART);
        animationSet.setRepeatCount(Animation.INFINITE);
        animationSet.setFillAfter(true);
        return animationSet;
    }
    
    /**
     * With expanded true the rotation runs from 45 to 0 degrees, otherwise from 0 to 45, about the
     * centre over 100 ms, and it holds the end angle.
     */
    private static Animation createHintSwitchAnimation(final boolean expanded) {
        Animation animation = new RotateAnimation(
                expanded ? 45.0f : 0.0f, !expanded ? 45.0f : 0.0f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setStartOffset(0);
        animation.setDuration(100);
        animation.setInterpolator(new DecelerateInterpolator());
        animation.setFillAfter(true);
        return animation;
    }

	public void setPoiCloudOverlay(ClusterOverlay mPoiCloudOverlay) {
		this.mPoiCloudOverlay = mPoiCloudOverlay;
	}

	public void setClusterItems(Cluster clusterItems) {
		this.clusterItems = clusterItems;
	}
}
