/*
 * Keeps a map from position to view, filled by the pages, and answers getPageView from it, falling
 * back to the superclass when a position has no view. Touch dispatch records the down point. Once
 * a move travels farther sideways than vertically, it tells the TabScrollView not to intercept
 * until the gesture ends.
 */
package com.alterex.eagle.view.change;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.alterex.eagle.view.CustomViewPager;
import com.alterex.eagle.view.TabScrollView;

import java.util.HashMap;
import java.util.Map;

/**
 * The details pager: a CustomViewPager whose pages register their views with
 * setObjectForPosition, so resetHeight can fit the pager to the page shown. While a finger moves
 * sideways over it, the enclosing scroll view (setNestedpParent) is kept from taking the gesture.
 */
public class WrapContentHeightViewPager extends CustomViewPager {

    private final Map<Integer, View> pageViews = new HashMap<Integer, View>();
    private TabScrollView nestedParent;
    private float downX;
    private float downY;

    public WrapContentHeightViewPager(Context context) {
        super(context);
    }

    public WrapContentHeightViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setObjectForPosition(View view, int position) {
        // A later view for the same position replaces the earlier one.
        pageViews.put(position, view);
    }

    public void setNestedpParent(TabScrollView nestedParent) {
        this.nestedParent = nestedParent;
    }

    @Override
    protected View getPageView(int position) {
        View view = pageViews.get(position);
        return view != null ? view : super.getPageView(position);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (nestedParent != null) {
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    downX = ev.getX();
                    downY = ev.getY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Ties go to the scroll view: a move of 10 px by 10 px does not lock it. Once
                    // locked, later vertical moves do not unlock it.
                    if (Math.abs(ev.getX() - downX) > Math.abs(ev.getY() - downY)) {
                        nestedParent.requestDisallowInterceptTouchEvent(true);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // Released on up or cancel, so the next gesture can scroll vertically again.
                    nestedParent.requestDisallowInterceptTouchEvent(false);
                    break;
                default:
                    break;
            }
        }
        // Always passes the event on, so the pager's own handling is unchanged.
        return super.dispatchTouchEvent(ev);
    }
}
