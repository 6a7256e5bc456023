/*
 * Runs an endless cover carousel on ViewPager. The adapter reports Integer.MAX_VALUE pages when
 * there are covers and 0 otherwise, and builds each page as a fresh ImageView for cover position %
 * size. Auto-rolling is one Runnable that posts itself again; only startRoll switches it on.
 * Touches, detaching and reattaching cancel or re-post it, and each re-post first removes any
 * pending copy so that one chain runs.
 */
package com.alterex.eagle.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.alterex.eagle.R;
import com.alterex.eagle.model.ServiceRecommend;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * 轮播图: pages through the activity covers without end (page i shows cover i % count) and, once
 * startRoll is called, turns to the next page every ROLL_DELAY ms while no finger is on it. A tap
 * on a cover is reported with the cover's index.
 */
public class RollViewPager extends ViewPager {

    private static final long ROLL_DELAY = 3000;

    private List<ServiceRecommend.ItemsBean.RecommendActivitiesListBean> imageUrls;
    private OnItemClickListener onItemClickListener;
    private boolean rolling;
    private final Runnable rollTask = new Runnable() {
        @Override
        public void run() {
            // getCount is either 0 or Integer.MAX_VALUE, so this skips the step only when there
            // are no covers.
            if (rolling && getAdapter() != null && getAdapter().getCount() > 1) {
                setCurrentItem(getCurrentItem() + 1);
            }
            if (rolling) {
                postDelayed(this, ROLL_DELAY);
            }
        }
    };

    public RollViewPager(Context context) {
        super(context);
    }

    public RollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImageUrls(List<ServiceRecommend.ItemsBean.RecommendActivitiesListBean> imageUrls) {
        this.imageUrls = imageUrls;
        // The list is kept by reference and read each time a page is built; the current position
        // is set again without animation, so the new adapter shows the same page.
        int current = getCurrentItem();
        setAdapter(new RollPagerAdapter());
        setCurrentItem(current, false);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void startRoll() {
        rolling = true;
        // Removing first keeps a repeated call from running two chains; each call restarts the
        // full delay.
        removeCallbacks(rollTask);
        postDelayed(rollTask, ROLL_DELAY);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The roll waits while a finger is down and starts its delay again when it lifts.
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                removeCallbacks(rollTask);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (rolling) {
                    removeCallbacks(rollTask);
                    postDelayed(rollTask, ROLL_DELAY);
                }
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the roll while the view is detached; onAttachedToWindow posts it again if rolling
        // is still set.
        removeCallbacks(rollTask);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (rolling) {
            removeCallbacks(rollTask);
            postDelayed(rollTask, ROLL_DELAY);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    class RollPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // instantiateItem takes the position modulo the list size, so the count must be 0
            // whenever the list is null or empty.
            return imageUrls == null || imageUrls.isEmpty() ? 0 : Integer.MAX_VALUE;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Worked out once per page and captured: with 4 covers, position 9 shows and reports
            // cover 1.
            final int index = position % imageUrls.size();
            ImageView imageView = new ImageView(getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickListener != null) {
                        onItemClickListener.onItemClick(index);
                    }
                }
            });
            String url = imageUrls.get(index).cover_url;
            // A cover with no URL shows the local loading image; any other cover loads through
            // Picasso with that image as placeholder.
            if (url == null || url.length() == 0) {
                imageView.setImageResource(R.drawable.img_loading);
            } else {
                Picasso.with(getContext()).load(url).placeholder(R.drawable.img_loading).into(imageView);
            }
            container.addView(imageView);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // instantiateItem returns the ImageView itself, so isViewFromObject compares by
            // identity and this can cast and remove it.
            container.removeView((View) object);
        }
    }
}
