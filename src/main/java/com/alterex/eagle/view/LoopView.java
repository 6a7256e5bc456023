/*
 * Draws a looping wheel of strings and turns it by touch. Drags add to offset through the
 * GestureDetector, while a fling starts the OverScroller, whose motion computeScroll adds to
 * offset frame by frame. onDraw lays out every row from selectedItem and offset alone. settle
 * folds offset into selectedItem, then tells the listener; it runs when a drag ends without a
 * fling, or when a fling finishes.
 */
package com.alterex.eagle.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.OverScroller;

import java.util.ArrayList;
import java.util.List;

/**
 * 循环滚轮选择器: a wheel of text items that loops round, VISIBLE_ITEMS rows high, with the
 * selected item in the middle row between two lines. Dragging or flinging turns it; when it comes
 * to rest on an item, that item is selected and the LoopScrollListener hears its position.
 */
public class LoopView extends View {

    /**
     * Sets the measured height in rows of itemHeight; onDraw paints these rows plus one extra
     * above and one below.
     */
    private static final int VISIBLE_ITEMS = 5;
    private static final int COLOR_SELECTED = Color.parseColor("#333333");
    private static final int COLOR_OTHER = Color.parseColor("#afafaf");
    private static final int COLOR_LINE = Color.parseColor("#dddddd");

    private final List<String> dataList = new ArrayList<String>();
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint();
    private final GestureDetector gestureDetector;
    private final OverScroller scroller;
    private final float density;
    /**
     * How far below a row's centre the text baseline lies, so the text is centred in its row.
     */
    private final float baseline;
    private LoopScrollListener loopListener;
    /**
     * Index into dataList; setDataList and settle keep it within 0..size-1, and it is 0 for an
     * empty list.
     */
    private int selectedItem;
    /**
     * How far the wheel is turned away from the selected item, in pixels (positive: towards
     * later items).
     */
    private float offset;
    private int lastScrollerY;

    public LoopView(Context context) {
        this(context, null);
    }

    public LoopView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(16 * getResources().getDisplayMetrics().scaledDensity);
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        baseline = -(fm.ascent + fm.descent) / 2;
        linePaint.setColor(COLOR_LINE);
        linePaint.setStrokeWidth(Math.max(1f, density));
        scroller = new OverScroller(context);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // A new touch stops a running fling where it is; returning true lets the detector
                // follow the rest of the gesture.
                scroller.forceFinished(true);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // distanceY is the previous finger Y minus the current one, so dragging up makes
                // it positive and brings later items towards the middle.
                offset += distanceY;
                invalidate();
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // lastScrollerY goes back to 0 because the fling starts at Y 0. Velocity is
                // negated because a finger moving down gives a positive velocityY but should bring
                // earlier items. The Y bounds leave the fling all but unbounded.
                lastScrollerY = 0;
                scroller.fling(0, 0, 0, (int) -velocityY, 0, 0, Integer.MIN_VALUE / 2, Integer.MAX_VALUE / 2);
                postInvalidateOnAnimation();
                return true;
            }
        });
    }

    /**
     * Replaces the items. The selected position is kept when the new list still has it, else the
     * last item is selected; the listener is not called.
     */
    public void setDataList(List<String> list) {
        dataList.clear();
        if (list != null) {
            dataList.addAll(list);
        }
        scroller.forceFinished(true);
        offset = 0;
        selectedItem = dataList.isEmpty() ? 0 : Math.min(selectedItem, dataList.size() - 1);
        invalidate();
    }

    public int getSelectedItem() {
        return selectedItem;
    }

    public void setLoopListener(LoopScrollListener loopListener) {
        this.loopListener = loopListener;
    }

    private float itemHeight() {
        return 40 * density;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 80dp wide and VISIBLE_ITEMS rows of 40dp high, plus padding; resolveSize lets an EXACTLY
        // spec from the parent, or a smaller AT_MOST one, win.
        int width = (int) (80 * density) + getPaddingLeft() + getPaddingRight();
        int height = (int) (itemHeight() * VISIBLE_ITEMS) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = gestureDetector.onTouchEvent(event);
        int action = event.getActionMasked();
        // The detector runs first, so an up that ends in a fling has already started the scroller,
        // and settling waits for computeScroll; a plain drag or tap settles at once.
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && scroller.isFinished()) {
            settle();
        }
        if (action == MotionEvent.ACTION_DOWN && getParent() != null) {
            // Keeps a scrolling parent from taking over the vertical drag.
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return handled || super.onTouchEvent(event);
    }

    @Override
    public void computeScroll() {
        // Runs while the view draws; invalidate asks for another frame, and the wheel settles once
        // the fling's last position has been added.
        if (!scroller.isFinished() && scroller.computeScrollOffset()) {
            int y = scroller.getCurrY();
            offset += y - lastScrollerY;
            lastScrollerY = y;
            invalidate();
            if (scroller.isFinished()) {
                settle();
            }
        }
    }

    /**
     * Turns the wheel onto the nearest item and selects it.
     */
    private void settle() {
        int size = dataList.size();
        if (size == 0) {
            offset = 0;
            return;
        }
        // Rounds to the nearest whole item: with 40px rows, an offset of 50 is 1.25 and selects
        // the next item, while -70 is -1.75 and goes back two. The double modulo wraps negatives:
        // item 0 of 5 with steps -2 becomes (-2 % 5 + 5) % 5 = 3.
        int steps = Math.round(offset / itemHeight());
        offset = 0;
        selectedItem = ((selectedItem + steps) % size + size) % size;
        invalidate();
        if (loopListener != null) {
            loopListener.onItemSelect(selectedItem);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float h = itemHeight();
        float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        float centerX = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        canvas.drawLine(getPaddingLeft(), centerY - h / 2, getWidth() - getPaddingRight(), centerY - h / 2, linePaint);
        canvas.drawLine(getPaddingLeft(), centerY + h / 2, getWidth() - getPaddingRight(), centerY + h / 2, linePaint);
        int size = dataList.size();
        if (size == 0) {
            return;
        }
        // floor splits offset into whole rows and a rest in [0, h), and each row moves up by rest.
        // With h 40 and offset -50, whole is -2 and rest is 30. Row 1 then shows selectedItem-1 at
        // 10px below the centre and takes the selected colour.
        int whole = (int) Math.floor(offset / h);
        float rest = offset - whole * h;
        for (int row = -VISIBLE_ITEMS / 2 - 1; row <= VISIBLE_ITEMS / 2 + 1; row++) {
            int index = ((selectedItem + whole + row) % size + size) % size;
            float y = centerY + row * h - rest;
            boolean middle = Math.abs(y - centerY) < h / 2;
            textPaint.setColor(middle ? COLOR_SELECTED : COLOR_OTHER);
            canvas.drawText(dataList.get(index), centerX, y + baseline, textPaint);
        }
    }
}
