/*
 * Base grid adapter that holds a list of items and registers itself as the grid's item click
 * listener. Counting and item lookup read that shared list, while this class builds no row views
 * and does nothing on a click.
 */
package com.alterex.eagle.base;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import java.util.List;

// 专为Gridview准备的Adapter
public class DBaseAdapter<Data> extends android.widget.BaseAdapter implements
		AdapterView.OnItemClickListener {
	private List<Data> mDatas;
	public GridView mGridView;

	public List<Data> getmDatas() {
		return mDatas;
	}

	public void setmDatas(List<Data> mDatas) {
		this.mDatas = mDatas;
	}

	public DBaseAdapter(GridView gridView, List<Data> mDatas) {
		setmDatas(mDatas);
		mGridView = gridView;
		if (mGridView != null) {
			// Skipped for a null grid, so the adapter can exist without one.
			gridView.setOnItemClickListener(this);
		}
	}

	@Override
	public int getCount() {
		return getmDatas() != null ? getmDatas().size() : 0;
	}

	@Override
	public Data getItem(int position) {
		// Returns null rather than throwing when the list is null or the position is at or past
		// its size, e.g. position 3 on a 3-item list.
		return getmDatas() != null && position < getmDatas().size() ? getmDatas()
				.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return null;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

	}
}
