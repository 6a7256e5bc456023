/*
 * Wraps an inner RecyclerView adapter and puts a list of headers before its rows. Each header has
 * a layout id and a data object. Positions below the header count are headers, and every later
 * position goes to the inner adapter minus that count. The layout id doubles as the view type,
 * which is how onCreateViewHolder tells header types from inner ones.
 */
package com.alterex.eagle.adapter.filter.utils;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * 给一个 RecyclerView Adapter 在前面加头部：头部按位置放，每个头部有自己的布局和数据，
 * 由子类在 onBindHeaderHolder 里填；其余位置交给被包的 Adapter（下标减去头部数）。
 */
public abstract class HeaderRecyclerAndFooterWrapperAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	private RecyclerView.Adapter mInnerAdapter;
	private List<Integer> mHeaderLayouts = new ArrayList<Integer>();
	private List<Object> mHeaderDatas = new ArrayList<Object>();

	public HeaderRecyclerAndFooterWrapperAdapter(RecyclerView.Adapter innerAdapter) {
		mInnerAdapter = innerAdapter;
	}

	protected abstract void onBindHeaderHolder(ViewHolder holder, int headerPos, int layoutId, Object o);

	/**
	 * 设置第 headerPos 个头部（已有则替换）
	 */
	public void setHeaderView(int headerPos, int layoutId, Object data) {
		// An index past the end appends rather than filling a gap, so setHeaderView(5, ...) with
		// two headers becomes header 2.
		if (headerPos < mHeaderLayouts.size()) {
			mHeaderLayouts.set(headerPos, layoutId);
			mHeaderDatas.set(headerPos, data);
		} else {
			mHeaderLayouts.add(layoutId);
			mHeaderDatas.add(data);
		}
	}

	public int getHeaderViewCount() {
		return mHeaderLayouts.size();
	}

	private boolean isHeader(int position) {
		return position < getHeaderViewCount();
	}

	/**
	 * 头部的类型就是它的布局 id
	 */
	@Override
	public int getItemViewType(int position) {
		if (isHeader(position)) {
			return mHeaderLayouts.get(position);
		}
		return mInnerAdapter.getItemViewType(position - getHeaderViewCount());
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		if (mHeaderLayouts.contains(viewType)) {
			return ViewHolder.createViewHolder(parent.getContext(), parent, viewType);
		}
		return mInnerAdapter.onCreateViewHolder(parent, viewType);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		if (isHeader(position)) {
			onBindHeaderHolder((ViewHolder) holder, position, mHeaderLayouts.get(position), mHeaderDatas.get(position));
			return;
		}
		// Example: with two headers and ten inner rows there are 12 positions, and position 3
		// binds inner row 1.
		mInnerAdapter.onBindViewHolder(holder, position - getHeaderViewCount());
	}

	@Override
	public int getItemCount() {
		return getHeaderViewCount() + mInnerAdapter.getItemCount();
	}
}
