package com.alterex.eagle.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 手势拦截层: a FrameLayout wrapped around a page. A swipe that starts over a view registered with
 * addInterceptorView, in one of the directions given for it, is taken from the children and
 * reported to the OrientationListener once the finger lifts. The directions are bit flags:
 * ORIENTATION_UP 1, ORIENTATION_DOWN 2, ORIENTATION_LEFT 4, ORIENTATION_RIGHT 8; the pages register
 * 12 (left and right) and close on 8, a swipe to the right.
 */
public class InterceptorFrame extends FrameLayout {

    public static final int ORIENTATION_UP = 1;
    public static final int ORIENTATION_DOWN = 2;
    public static final int ORIENTATION_LEFT = 4;
    public static final int ORIENTATION_RIGHT = 8;

    private final Map<View, Integer> interceptorViews = new LinkedHashMap<View, Integer>();
    private final Rect rect = new Rect();
    private final int touchSlop;
    /**
     * A swipe must cover this distance before it counts.
     */
    private final int minDistance;
    private OrientationListener orientationListener;
    private float downX;
    private float downY;
    /**
     * The directions allowed for the current gesture, 0 when it did not start over a registered
     * view.
     */
    private int allowed;
    private int orientation;

    public InterceptorFrame(Context context) {
        this(context, null);
    }

    public InterceptorFrame(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        minDistance = (int) (50 * getResources().getDisplayMetrics().density);
    }

    /**
     * Swipes that start over view, in any of the orientation flags given, are intercepted.
     */
    public void addInterceptorView(View view, int orientation) {
        if (view != null) {
            interceptorViews.put(view, orientation);
        }
    }

    public void setOrientationListener(OrientationListener orientationListener) {
        this.orientationListener = orientationListener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return track(ev) || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Reached when no child took the gesture, or after the swipe was intercepted.
        boolean handled = track(ev);
        return handled || allowed != 0 || super.onTouchEvent(ev);
    }

    /**
     * Follows one gesture. Returns true once it is a swipe in an allowed direction.
     */
    private boolean track(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getRawX();
                downY = ev.getRawY();
                orientation = 0;
                allowed = allowedAt((int) downX, (int) downY);
                return false;
            case MotionEvent.ACTION_MOVE:
                if (allowed != 0 && orientation == 0) {
                    orientation = orientationOf(ev.getRawX() - downX, ev.getRawY() - downY, touchSlop);
                    if ((orientation & allowed) == 0) {
                        orientation = 0;
                    }
                }
                return orientation != 0;
            case MotionEvent.ACTION_UP:
                int done = orientation;
                if (done != 0 && orientationOf(ev.getRawX() - downX, ev.getRawY() - downY, minDistance) == done
                        && orientationListener != null) {
                    orientationListener.onScrollOrientation(done);
                }
                orientation = 0;
                allowed = 0;
                return done != 0;
            case MotionEvent.ACTION_CANCEL:
                orientation = 0;
                allowed = 0;
                return false;
            default:
                return orientation != 0;
        }
    }

    private int allowedAt(int rawX, int rawY) {
        int flags = 0;
        for (Map.Entry<View, Integer> entry : interceptorViews.entrySet()) {
            View view = entry.getKey();
            if (view.isShown() && view.getGlobalVisibleRect(rect) && rect.contains(rawX, rawY)) {
                flags |= entry.getValue();
            }
        }
        return flags;
    }

    /**
     * The direction of a movement that is longer than distance along its main axis, or 0.
     */
    private static int orientationOf(float dx, float dy, int distance) {
        if (Math.abs(dx) > Math.abs(dy)) {
            if (Math.abs(dx) <= distance) {
                return 0;
            }
            return dx > 0 ? ORIENTATION_RIGHT : ORIENTATION_LEFT;
        }
        if (Math.abs(dy) <= distance) {
            return 0;
        }
        return dy > 0 ? ORIENTATION_DOWN : ORIENTATION_UP;
    }

    public interface OrientationListener {
        /**
         * @param orientation one of the ORIENTATION_ flags
         */
        void onScrollOrientation(int orientation);
    }
}
