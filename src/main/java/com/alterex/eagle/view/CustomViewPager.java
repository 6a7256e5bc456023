package com.alterex.eagle.view;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.util.AttributeSet;
import android.view.View;

/**
 * ViewPager whose height follows one page: resetHeight(position) makes it as tall as that page's
 * content, so it can sit in a ScrollView. The page views are those of the fragments of its
 * FragmentPagerAdapter.
 */
public class CustomViewPager extends android.support.v4.view.ViewPager {

    private int heightPosition = -1;

    public CustomViewPager(Context context) {
        super(context);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Takes the height of the page at position from the next layout on.
     */
    public void resetHeight(int position) {
        heightPosition = position;
        requestLayout();
    }

    /**
     * The view of the page at position, or null while it has none.
     */
    protected View getPageView(int position) {
        PagerAdapter adapter = getAdapter();
        if (adapter instanceof FragmentPagerAdapter && position < adapter.getCount()) {
            Fragment fragment = ((FragmentPagerAdapter) adapter).getItem(position);
            return fragment == null ? null : fragment.getView();
        }
        return null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The first pass creates the pages, the second takes the chosen page's full height.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        View page = heightPosition < 0 ? null : getPageView(heightPosition);
        if (page != null) {
            int width = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
            page.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            int height = page.getMeasuredHeight() + getPaddingTop() + getPaddingBottom();
            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
    }
}
