/*
 * Owns one root view and one data item for a piece of UI; subclasses build and draw them, and
 * findViewById, getString and getColor go through the root view and mContext.
 */
package com.alterex.eagle.holder;

import android.content.Context;
import android.view.View;

/**
 * 界面片段的基类：构造时由 initView 建好根布局，setData 保存数据后用 refreshView 刷新。
 * 无参构造的子类没有 mContext，要用资源时自己覆盖 getColor / getString。
 */
public abstract class BaseHolder<T> {

	protected Context mContext;
	private View mRootView;
	private T mData;

	/**
	 * initView runs inside this constructor, so a subclass's own field initializers and
	 * constructor body have not run yet when it is called.
	 */
	public BaseHolder() {
		mRootView = initView();
	}

	public BaseHolder(Context context) {
		mContext = context;
		mRootView = initView();
	}

	/**
	 * 创建根布局
	 */
	protected abstract View initView();

	/**
	 * 按 getData() 刷新界面
	 */
	public abstract void refreshView();

	public void setData(T data) {
		mData = data;
		refreshView();
	}

	public T getData() {
		return mData;
	}

	public View getRootView() {
		return mRootView;
	}

	public View findViewById(int id) {
		return mRootView.findViewById(id);
	}

	public String getString(int resId) {
		return mContext.getString(resId);
	}

	public int getColor(int resId) {
		return mContext.getResources().getColor(resId);
	}
}
