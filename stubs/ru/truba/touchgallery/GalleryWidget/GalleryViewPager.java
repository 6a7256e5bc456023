// Small replacement for TouchGallery's GalleryViewPager (ru.truba.touchgallery): a ViewPager of photos that reports a tap on a photo and hands its touches to the app's gesture detector.
package ru.truba.touchgallery.GalleryWidget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class GalleryViewPager extends ViewPager {
    private GestureDetector mGestureDetector;
    private OnItemClickListener mOnItemClickListener;
    private final GestureDetector mTapDetector;

    public GalleryViewPager(Context context) {
        this(context, null);
    }

    public GalleryViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTapDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                if (mOnItemClickListener != null) {
                    View page = null;
                    for (int i = 0; i < getChildCount(); i++) {
                        View child = getChildAt(i);
                        if (child.getLeft() - getScrollX() <= e.getX() && e.getX() < child.getRight() - getScrollX()) {
                            page = child;
                        }
                    }
                    mOnItemClickListener.onItemClicked(page, getCurrentItem());
                }
                return true;
            }
        });
    }

    public void setGestureDetector(GestureDetector gestureDetector) {
        mGestureDetector = gestureDetector;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    /**
     * Every touch always reaches ViewPager paging here, unlike TouchGallery's GalleryViewPager,
     * which holds touches back from paging while the current photo is zoomed so that the photo can
     * pan.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        mTapDetector.onTouchEvent(ev);
        if (mGestureDetector != null) {
            mGestureDetector.onTouchEvent(ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    public interface OnItemClickListener {
        void onItemClicked(View view, int position);
    }
}
