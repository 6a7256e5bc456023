/*
 * Callback contract for taps and long presses on an item, giving parent, view, typed data and
 * position.
 */
package com.alterex.eagle.adapter.filter.utils;

import android.view.View;
import android.view.ViewGroup;

public interface OnItemClickListener<T> {
	
	void onItemClick(ViewGroup parent, View view, T data, int position);

	boolean onItemLongClick(ViewGroup parent, View view, T data, int position);

}
