package com.alterex.eagle.view.gallery;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * The adapter of a FancyCoverFlow: subclasses build each cover in getCoverFlowItem.
 */
public abstract class FancyCoverFlowAdapter extends BaseAdapter {

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getCoverFlowItem(position, convertView, parent);
    }

    /**
     * The cover at position; reuseableView is an old cover to reuse, or null.
     */
    public abstract View getCoverFlowItem(int position, View reuseableView, ViewGroup parent);
}
