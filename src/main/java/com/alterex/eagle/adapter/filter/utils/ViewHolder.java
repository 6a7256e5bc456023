/*
 * A RecyclerView row that caches child views by id in a SparseArray, so each found view is looked
 * up only once per row. createViewHolder inflates a layout against the parent without attaching
 * it.
 */
package com.alterex.eagle.adapter.filter.utils;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * RecyclerView 的通用行：按 id 查找的子 View 缓存起来
 */
public class ViewHolder extends RecyclerView.ViewHolder {

	private SparseArray<View> mViews = new SparseArray<View>();
	private View mConvertView;

	public ViewHolder(View itemView) {
		super(itemView);
		mConvertView = itemView;
	}

	public static ViewHolder createViewHolder(Context context, ViewGroup parent, int layoutId) {
		return new ViewHolder(LayoutInflater.from(context).inflate(layoutId, parent, false));
	}

	@SuppressWarnings("unchecked")
	public <V extends View> V getView(int viewId) {
		View view = mViews.get(viewId);
		if (view == null) {
			// A missing id caches null, so a later call for it searches again.
			view = mConvertView.findViewById(viewId);
			mViews.put(viewId, view);
		}
		return (V) view;
	}

	public void setText(int viewId, String text) {
		TextView tv = getView(viewId);
		// Throws ClassCastException if the id names a view that is not a TextView.
		tv.setText(text);
	}

	public View getConvertView() {
		return mConvertView;
	}
}
