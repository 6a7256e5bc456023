/*
 * A RelativeLayout that can be dragged and flung horizontally between two resting positions:
 * scrollX 0 (index 0) and scrollX equal to minus its width (index -1), which shifts the content
 * right. onInterceptTouchEvent takes over a gesture once it is mainly horizontal. After that,
 * onTouchEvent feeds the GestureDetector for live dragging and flings, and settles the view on
 * finger-up. moveToDest starts a Scroller animation that computeScroll plays frame by frame, and
 * the OnFlingListener is told only when the view heads to index -1.
 */
package com.alterex.eagle.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.RelativeLayout;
import android.widget.Scroller;

//scrollTo(-x,y)-当宽度能滚动到负数时,目标点左边是大于0的
//scrollTo(x,y)-当宽度能滚动到正数时,目标点左边是小于0的
//scrollBy(x,y) x>0 向左边滚动; 小于0向右边滚动
public class InterceptRelativeLayout extends RelativeLayout {
    public interface OnFlingListener {
        public void onScrollFling(int index);
    }

    private Scroller scroller;
    //手势滑动
    private GestureDetector gestureDetector;
    private OnFlingListener orientationListener;
    //拦截down x
    private int intercepterDownX;
    private int intercepterDownY;
    //滑动标志
    private boolean isFling = false;
    //第一次按下的X
    private int firstX;
    /**
     * Target index, 0 or -1; multiplied by the width it gives the destination scrollX.
     */
    private int currIndex = 0;

    public InterceptRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public InterceptRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public InterceptRelativeLayout(Context context) {
        super(context);
        init();
    }


    private void init() {

        scroller = new Scroller(getContext());
        gestureDetector = new GestureDetector(getContext(), new GestureDetector.OnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return false;
            }

            @Override
            public void onShowPress(MotionEvent e) {

            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return false;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // distanceX is positive when the finger moves left, which raises scrollX. Drags
                // are applied only while scrollX is at or below 0, so dragging stops once scrollX
                // passes 0.
                if (getScrollX() <= 0) {
                    scrollBy((int) distanceX, 0);
                }
                return false;
            }

            @Override
            public void onLongPress(MotionEvent e) {

            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                //速度太慢时不处理
                if (!(Math.abs(velocityX) < 100)) {
                    // A leftward fling settles at 0 and a rightward fling at -1; isFling stops
                    // ACTION_UP from settling the view a second time.
                    if (velocityX < 0) {
                        //手势从右滑动到左
                        currIndex = 0;
                    } else if (velocityX > 0) {
                        //手势从左滑动到右
                        currIndex = -1;
                    }
                    isFling = true;
                    moveToDest(currIndex);
                }
                return false;
            }
        });
    }

    //当ViewGroup 中某一个view自身或其子孙么容器消费事件时返回tru，此时ViewGroup  将不再调用onInterceptTouchEvent()，该ViewGroup直接返回为true
    //否则每个事件ViewGroup都要调用onInterceptTouchEvent()询问一次
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean onInterceptTouchEvent = false;
        int action = ev.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                intercepterDownX = (int) ev.getX();
                intercepterDownY = (int) ev.getY();
                // The detector is given the DOWN here because onTouchEvent never sees it once a
                // child consumes it, and later onScroll and onFling calls need that starting
                // event.
                gestureDetector.onTouchEvent(ev);
                firstX = (int) ev.getX();
                isFling = false;
                break;
            case MotionEvent.ACTION_MOVE:
                int disX = (int) (ev.getX() - intercepterDownX);
                int disY = (int) (ev.getY() - intercepterDownY);
                // Intercepts when horizontal travel beats vertical travel and exceeds 8 px.
                // Example: dx 12, dy 5 intercepts, while dx 12, dy 20 leaves the event to the
                // child.
                if (Math.abs(disX) > Math.abs(disY) && Math.abs(disX) > 8) {
                    onInterceptTouchEvent = true;
                } else {
                    onInterceptTouchEvent = false;
                }
                break;
        }
        return onInterceptTouchEvent;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector runs first so that a fling ending on ACTION_UP sets isFling before the
        // switch checks it.
        gestureDetector.onTouchEvent(event);
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                firstX = (int) event.getX();
                isFling = false;
                break;
            case MotionEvent.ACTION_UP:
                if (!isFling) {

                    float moveX = event.getX() - firstX;
                    // Example with width 600: a 350 px rightward drag settles at -1, while a 200
                    // px drag keeps the current index, so the view springs back.
                    if (moveX > getWidth() / 2) {
                        currIndex = -1;
                    }
                    moveToDest(currIndex);
                }
                break;
        }
        // Returning true keeps the rest of the gesture coming to this view.
        return true;
    }

    public void moveToDest(int des) {
        currIndex = des;
        // Example with width 600, des -1 and scrollX -100: endX is -600 and disX is -500, animated
        // over 1000 ms.
        int endX = des * getWidth();
        int disX = endX - getScrollX();
        //滚动时长为距离的两倍毫秒
        scroller.startScroll(getScrollX(), getScrollY(), disX, 0, Math.abs(disX * 2));
        // The listener fires when the animation starts, not when it ends.
        if (getOrientationListener() != null && des == -1) {
            getOrientationListener().onScrollFling(des);
        }
        invalidate();
    }

    @Override
    public void computeScroll() {
        // Steps the scroller each frame and invalidates again until the animation finishes.
        if (scroller.computeScrollOffset()) {
            int currX = scroller.getCurrX();
            scrollTo(currX, 0);
            invalidate();
        }
    }

    public OnFlingListener getOrientationListener() {
        return orientationListener;
    }

    public void setOrientationListener(OnFlingListener orientationListener) {
        this.orientationListener = orientationListener;
    }
}
