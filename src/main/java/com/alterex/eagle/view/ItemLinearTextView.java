package com.alterex.eagle.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The one-line text of a list item row (activity titles, addresses): it keeps to a single line
 * and ends a longer text with an ellipsis.
 */
public class ItemLinearTextView extends TextView {

    public ItemLinearTextView(Context context) {
        super(context);
        init();
    }

    public ItemLinearTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ItemLinearTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        setSingleLine(true);
        setEllipsize(TextUtils.TruncateAt.END);
    }
}
