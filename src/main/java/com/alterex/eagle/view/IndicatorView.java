/*
 * Setters store the dot count, gap, drawable and selection; those that change the size request
 * layout, while a new selection only redraws. onMeasure sizes the row from the dot size, and
 * onDraw reuses the single drawable, setting its state, alpha and bounds again for each dot.
 */
package com.alterex.eagle.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

/**
 * 引导页指示器: a row of count dots drawn with one drawable, interval pixels apart. The dot at the
 * selection is drawn in the drawable's selected state and opaque, the others in its plain state
 * and half transparent, so the selection shows with any drawable.
 */
public class IndicatorView extends View {

    private static final int[] STATE_SELECTED = {android.R.attr.state_selected};
    /**
     * The empty state set clears the selected state left from the previous dot.
     */
    private static final int[] STATE_NORMAL = {};

    private Drawable indicatorDrawable;
    private int count;
    private int selection;
    private int interval;

    public IndicatorView(Context context) {
        super(context);
    }

    public IndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setIndicatorDrawable(Drawable drawable) {
        indicatorDrawable = drawable;
        requestLayout();
        invalidate();
    }

    public void setCount(int count) {
        this.count = count;
        requestLayout();
        invalidate();
    }

    /**
     * A selection outside 0 to count-1 leaves every dot plain and half transparent.
     */
    public void setSelection(int selection) {
        this.selection = selection;
        invalidate();
    }

    public void setInterval(int interval) {
        this.interval = interval;
        requestLayout();
        invalidate();
    }

    private int dotWidth() {
        int w = indicatorDrawable == null ? -1 : indicatorDrawable.getIntrinsicWidth();
        // Falls back to 8 dp when there is no drawable or it has no intrinsic size.
        return w > 0 ? w : (int) (8 * getResources().getDisplayMetrics().density);
    }

    private int dotHeight() {
        int h = indicatorDrawable == null ? -1 : indicatorDrawable.getIntrinsicHeight();
        return h > 0 ? h : (int) (8 * getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // For 3 dots 16 px wide with an interval of 8, the width is 3*16 + 2*8 = 64.
        int width = count <= 0 ? 0 : count * dotWidth() + (count - 1) * interval;
        setMeasuredDimension(resolveSize(width + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(dotHeight() + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Without a drawable the measured space stays empty.
        if (indicatorDrawable == null) {
            return;
        }
        int dw = dotWidth();
        int dh = dotHeight();
        int left = getPaddingLeft();
        int top = getPaddingTop();
        for (int i = 0; i < count; i++) {
            indicatorDrawable.setState(i == selection ? STATE_SELECTED : STATE_NORMAL);
            // Alpha is set for every dot because the shared drawable keeps the last value it was
            // given.
            indicatorDrawable.setAlpha(i == selection ? 255 : 128);
            indicatorDrawable.setBounds(left, top, left + dw, top + dh);
            indicatorDrawable.draw(canvas);
            left += dw + interval;
        }
    }
}
