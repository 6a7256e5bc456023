/*
 * Base list adapter for a plain list, a pullable list, or a pullable list with a footer. It holds
 * the full data list, page and visible lists, and paging settings. Each constructor stores its
 * view, sets the data and registers itself as the item click listener on the underlying list. Only
 * the pullable-list form gets an empty view, which setmDatas or setViewDatas installs whenever the
 * full list is null or empty.
 */
package com.alterex.eagle.base;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.alterex.eagle.pulltorefresh.pullableview.PullableListView;
import com.alterex.eagle.pulltorefresh.pullableview.PullableListViewFooter;
import com.alterex.eagle.tools.ViewUtils;

import java.util.ArrayList;
import java.util.List;

public class DefaultAdapter<Data> extends android.widget.BaseAdapter implements
		AdapterView.OnItemClickListener {
	protected List<Data> mDatas;

	public AbsListView mListView;

	protected PullableListView mPullListView;

	// 添加脚Footer
	protected PullableListViewFooter mPullListViewFooter;

	public DefaultAdapter(AbsListView listView, List<Data> mDatas) {
		setmDatas(mDatas);

		mListView = listView;
		if (listView != null) {
			listView.setOnItemClickListener(this);
		}
	}

	public DefaultAdapter(PullableListView listView, List<Data> mDatas) {
		// Assigned before setmDatas so that the empty-list check there can see the view. The other
		// constructors leave mPullListView null, so no empty view is set for them.
		this.mPullListView = listView;
		setmDatas(mDatas);
		if (this.mPullListView != null) {
			this.mPullListView.getListView().setOnItemClickListener(this);

		}

	}
	
	public DefaultAdapter(PullableListViewFooter listView,List<Data> mDatas){
		this.mPullListViewFooter = listView;
		setmDatas(mDatas);
		if(this.mPullListViewFooter != null){
			this.mPullListViewFooter.getListView().setOnItemClickListener(this);
		}
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		// The framework's observable throws on a null observer, so a null one is dropped here
		// instead.
		if (observer != null) {// 忽略空的observer

			super.unregisterDataSetObserver(observer);
		}
	}

	@Override
	public int getCount() {
		return getmDatas() != null ? getmDatas().size() : 0;
	}

	protected Context getContext() {

		return BaseApplication.getApplication();// 全局Application上下文
	}

	@Override
	public Data getItem(int position) {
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

	public List<Data> getmDatas() {
		return mDatas;
	}

	public void setmDatas(List<Data> mDatas) {
		this.mDatas = mDatas;
		// The empty view is set for a null list or a size of 0. A non-empty list leaves any
		// existing empty view as it is.
		if (mPullListView != null && (mDatas == null || mDatas.size() == 0)) {
			mPullListView.setEmptyView(ViewUtils.getEmptyView(getContext()));
		}
	}

	protected List<Data> mPageDatas = new ArrayList<Data>();
	protected List<Data> mVisibleData = new ArrayList<Data>();

	protected void setViewDatas(List<Data> mDatas) {
		this.mVisibleData = mDatas;

		// Checks the full list this.mDatas, not the visible list just passed in, so a non-empty
		// full list with empty visible data sets no empty view.
		if (mPullListView != null && (this.mDatas == null || this.mDatas.size() == 0)) {
			mPullListView.setEmptyView(ViewUtils.getEmptyView(getContext()));
		}
	}

	protected int currPage = 0;
	protected boolean pageLoad = true;
	private int offset = 10;

	public int getCurrPage() {
		return currPage;
	}

	public void setCurrPage(int currPage) {
		this.currPage = currPage;
	}

	public boolean isPageLoad() {
		return pageLoad;
	}

	public void setPageLoadEnable(boolean pageLoad) {
		this.pageLoad = pageLoad;
	}

	public int getOffset() {
		return offset;
	}

	public void setOffset(int offset) {
		this.offset = offset;
	}
}
