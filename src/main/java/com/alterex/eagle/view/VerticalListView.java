package com.alterex.eagle.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The vertical lists of the confirm, recharge, comment and company pages, which sit in scrolling
 * pages and list items: a NoScrollListView, laying all of its rows out one under another.
 */
public class VerticalListView extends NoScrollListView {

    public VerticalListView(Context context) {
        super(context);
    }

    public VerticalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VerticalListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
