package com.alterex.eagle.view;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * 侧滑抽屉: holds two children, the menu (first) and the main page (second). Dragging the main
 * page to the right, or open(), slides it over RANGE_RATIO of the width and reveals the menu
 * behind it; close() slides it back. The DragListener hears every move as a fraction (0 closed, 1
 * open) and each time the drawer comes to rest open or closed.
 */
public class DragLayout extends FrameLayout {

    private static final float RANGE_RATIO = 0.6f;

    private final ViewDragHelper dragHelper;
    private DragListener dragListener;
    private View mainView;
    private int range;
    private int mainLeft;
    private boolean open;

    public DragLayout(Context context) {
        this(context, null);
    }

    public DragLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        dragHelper = ViewDragHelper.create(this, new ViewDragHelper.Callback() {
            @Override
            public boolean tryCaptureView(View child, int pointerId) {
                return child == mainView;
            }

            @Override
            public int getViewHorizontalDragRange(View child) {
                return range;
            }

            @Override
            public int clampViewPositionHorizontal(View child, int left, int dx) {
                return Math.max(0, Math.min(range, left));
            }

            @Override
            public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
                mainLeft = left;
                if (dragListener != null) {
                    dragListener.onDrag(getPercent());
                }
            }

            @Override
            public void onViewDragStateChanged(int state) {
                if (state == ViewDragHelper.STATE_IDLE) {
                    dispatchState();
                }
            }

            @Override
            public void onViewReleased(View releasedChild, float xvel, float yvel) {
                boolean toOpen = xvel > 0 || (xvel == 0 && mainLeft > range / 2);
                settleTo(toOpen ? range : 0);
            }
        });
    }

    public void setDragListener(DragListener dragListener) {
        this.dragListener = dragListener;
    }

    public boolean isOpen() {
        return open;
    }

    public void open() {
        settleTo(range);
    }

    public void close() {
        close(true);
    }

    /**
     * Slides the main page back, or with animate false puts it back at once.
     */
    public void close(boolean animate) {
        if (animate) {
            settleTo(0);
        } else if (mainView != null) {
            mainView.offsetLeftAndRight(-mainView.getLeft());
            mainLeft = 0;
            if (dragListener != null) {
                dragListener.onDrag(0);
            }
            dispatchState();
        }
    }

    private void settleTo(int left) {
        if (mainView != null && dragHelper.smoothSlideViewTo(mainView, left, mainView.getTop())) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    private float getPercent() {
        return range == 0 ? 0 : mainLeft / (float) range;
    }

    /**
     * Once the page rests at either end, tells the listener that the drawer opened or closed.
     */
    private void dispatchState() {
        if (mainLeft == 0 && open) {
            open = false;
            if (dragListener != null) {
                dragListener.onClose();
            }
        } else if (mainLeft == range && range > 0 && !open) {
            open = true;
            if (dragListener != null) {
                dragListener.onOpen();
            }
        }
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        mainView = getChildCount() > 1 ? getChildAt(1) : null;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        range = (int) (w * RANGE_RATIO);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Keeps the page where the drag left it.
        if (mainView != null && mainLeft != 0) {
            mainView.offsetLeftAndRight(mainLeft);
        }
    }

    @Override
    public void computeScroll() {
        if (dragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return dragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        dragHelper.processTouchEvent(event);
        return true;
    }

    public interface DragListener {
        void onOpen();

        void onClose();

        void onDrag(float percent);
    }
}
