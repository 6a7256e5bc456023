package com.alterex.eagle.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The scroll container of the park details tabs. It is a MyScrollView under the name its layout
 * and callers use: TabScrollView.OnScrollListener is MyScrollView.OnScrollListener.
 */
public class TabScrollView extends MyScrollView {

    public TabScrollView(Context context) {
        super(context);
    }

    public TabScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TabScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
