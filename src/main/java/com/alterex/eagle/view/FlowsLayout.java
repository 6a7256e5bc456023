/*
 * Measures and places children in rows with one wrapping rule, applied twice: onMeasure measures
 * each visible child and sums the rows into the view's size, then onLayout reads those measured
 * sizes and repeats the same walk to position them. The two loops must wrap identically, or
 * children would be placed differently from how the view was sized.
 */
package com.alterex.eagle.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * 流式布局: lays its children (the history and hot tags) out left to right at their own sizes,
 * starting a new row when the next one does not fit; SPACING_DP apart in both directions.
 */
public class FlowsLayout extends ViewGroup {

    private static final int SPACING_DP = 10;

    private final int spacing;

    public FlowsLayout(Context context) {
        this(context, null);
    }

    public FlowsLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Converted from dp to pixels once, so at density 2 the gap is 20 px.
        spacing = (int) (SPACING_DP * getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        // With an unspecified width nothing ever wraps, so all children stay on the first row.
        int maxRight = widthMode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
                : MeasureSpec.getSize(widthMeasureSpec) - getPaddingRight();
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int rowHeight = 0;
        int usedWidth = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            int cw = child.getMeasuredWidth();
            // The x check keeps a child wider than the row from wrapping onto an empty row. With
            // padding 0, spacing 10, maxRight 300 and three 120-wide children, x is 260 before the
            // third, and 260 + 120 > 300 wraps it.
            if (x > getPaddingLeft() && x + cw > maxRight) {
                x = getPaddingLeft();
                y += rowHeight + spacing;
                rowHeight = 0;
            }
            x += cw;
            // Taken before the spacing is added, so the gap after a row's last child does not
            // count toward the width.
            usedWidth = Math.max(usedWidth, x);
            x += spacing;
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
        }
        int height = y + rowHeight + getPaddingBottom();
        setMeasuredDimension(resolveSize(usedWidth + getPaddingRight(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Uses the width actually given, which can differ from the measure spec, so rows may break
        // differently from measurement.
        int maxRight = r - l - getPaddingRight();
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            int cw = child.getMeasuredWidth();
            int ch = child.getMeasuredHeight();
            if (x > getPaddingLeft() && x + cw > maxRight) {
                x = getPaddingLeft();
                y += rowHeight + spacing;
                rowHeight = 0;
            }
            child.layout(x, y, x + cw, y + ch);
            x += cw + spacing;
            rowHeight = Math.max(rowHeight, ch);
        }
    }
}
