/*
 * Base RecyclerView adapter in which every row uses one layout. onCreateViewHolder inflates
 * mLayoutId into a ViewHolder; onBindViewHolder attaches click and long-click handlers and then
 * calls the subclass's convert with the row's item. Clicks go to an optional OnItemClickListener,
 * and setDatas swaps the list without notifying.
 */
package com.alterex.eagle.adapter.filter.utils;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 单一布局的 RecyclerView Adapter：每行用 layoutId 布局，子类在 convert 里填数据
 */
public abstract class CommonAdapter<T> extends RecyclerView.Adapter<ViewHolder> {

	protected Context mContext;
	protected int mLayoutId;
	protected List<T> mDatas;
	private OnItemClickListener<T> mOnItemClickListener;

	public CommonAdapter(Context context, int layoutId, List<T> datas) {
		mContext = context;
		mLayoutId = layoutId;
		mDatas = datas;
	}

	public abstract void convert(ViewHolder holder, T t);

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return ViewHolder.createViewHolder(mContext, parent, mLayoutId);
	}

	/**
	 * 点击回调的 position 是这个 Adapter 自己的下标（外面包了头部时也一样）
	 */
	@Override
	public void onBindViewHolder(ViewHolder holder, final int position) {
		final View itemView = holder.getConvertView();
		// The handlers are reattached on every bind, so a recycled row reports the item and
		// position it was last bound to.
		itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mOnItemClickListener != null) {
					mOnItemClickListener.onItemClick((ViewGroup) itemView.getParent(), v, mDatas.get(position), position);
				}
			}
		});
		itemView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// With no listener, the long click is reported as not handled.
				return mOnItemClickListener != null && mOnItemClickListener.onItemLongClick(
						(ViewGroup) itemView.getParent(), v, mDatas.get(position), position);
			}
		});
		convert(holder, mDatas.get(position));
	}

	@Override
	public int getItemCount() {
		// A null list gives zero rows.
		return mDatas == null ? 0 : mDatas.size();
	}

	public void setDatas(List<T> datas) {
		mDatas = datas;
	}

	public void setOnItemClickListener(OnItemClickListener<T> onItemClickListener) {
		mOnItemClickListener = onItemClickListener;
	}
}
