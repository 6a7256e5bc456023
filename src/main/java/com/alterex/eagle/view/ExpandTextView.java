package com.alterex.eagle.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * 可展开文本: shows the first COLLAPSED_LINES lines of its text; resetText switches between that
 * and the whole text. needTrim tells, after layout, whether the text is longer than the collapsed
 * lines (and so needs the arrow).
 */
public class ExpandTextView extends TextView {

    private static final int COLLAPSED_LINES = 2;

    public boolean needTrim;
    private boolean expanded;

    public ExpandTextView(Context context) {
        super(context);
        init();
    }

    public ExpandTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ExpandTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        setMaxLines(COLLAPSED_LINES);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The layout holds every line; maxLines only limits what is shown.
        needTrim = getLineCount() > COLLAPSED_LINES;
    }

    /**
     * Expands a collapsed text or collapses an expanded one, and turns arrow to point up while
     * expanded and down while collapsed.
     */
    public void resetText(ImageView arrow) {
        expanded = !expanded;
        setMaxLines(expanded ? Integer.MAX_VALUE : COLLAPSED_LINES);
        if (arrow != null) {
            arrow.setRotation(expanded ? 180 : 0);
        }
    }
}
