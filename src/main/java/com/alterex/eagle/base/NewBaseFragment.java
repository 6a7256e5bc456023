/*
 * Base fragment that keeps its instance across activity recreation and supplies helpers for
 * starting activities and for building empty, network-error and server-error pages. Each page is
 * inflated through ViewUtils, and its page_bt button is wired to a hook method (onEmpty, onNetWork
 * or onServiceWork) that subclasses override to react to a retry.
 */
package com.alterex.eagle.base;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.alterex.eagle.R;
import com.pelnodor.task.http.EightAsyncHttpResponseHandler;
import com.alterex.eagle.tools.UIUtils;
import com.alterex.eagle.tools.ViewUtils;
import com.alterex.eagle.view.AnimAlphaTextView;

/**
 * fragment基类
 * 
 */
@SuppressLint("NewApi")
public abstract class NewBaseFragment extends Fragment {

	private LayoutInflater mInflater;
	private AlertDialog alertDialog;
	protected boolean isCall;

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 添加这个属性，在Activity发生重大变化时保持数据
		setRetainInstance(true);
		mInflater = LayoutInflater.from(getActivity());
	}

	public View findViewById(View view, int id) {
		return view.findViewById(id);
	}

	/**
	 * 活动的跳转方法
	 */
	public void JumpToActivity(Intent intent) {
		startActivity(intent);
	}

	public void JumpToActivity(Class<?> cls) {
		getActivity().startActivity(new Intent(getActivity(), cls));
	}

	protected void dialogContinue() {
	};

	protected View getEmptyView(int layoutId) {
		View mEmpty = ViewUtils.getErrorNetView(layoutId);
		AnimAlphaTextView page_bt = (AnimAlphaTextView) mEmpty
				.findViewById(R.id.page_bt);

		if (page_bt != null) {
			// The empty layout may lack page_bt, so the listener is attached only when the button
			// exists. It fires through the view's up listener rather than a click listener.
			page_bt.setOnUpListener(new AnimAlphaTextView.OnUpclickListener() {
				@Override
				public void onUpClick(View v) {
					onEmpty(v);
				}
			});
		}
		return mEmpty;
	}

	protected View getErrowView() {
		View mNetError = ViewUtils.getErrorNetView(R.layout.loading_page_error);
		// No null check here: the error layout must contain a TextView with id page_bt.
		TextView page_bt = (TextView) mNetError.findViewById(R.id.page_bt);
		page_bt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onNetWork(v);
			}

		});
		return mNetError;
	}

	/**
	 * 当服务器出错时的界面
	 */
	protected View getServerErrowView() {
		View mServiceError = ViewUtils
				.getErrorNetView(R.layout.no_server_error);
		AnimAlphaTextView page_bt = (AnimAlphaTextView) mServiceError
				.findViewById(R.id.page_bt);
		// Uses a plain click listener, unlike getEmptyView, which uses the up listener on the same
		// view type.
		page_bt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onServiceWork(v);
			}
		});
		return mServiceError;
	}

	/**
	 * 由子类来实现
	 */
	protected void onServiceWork(View v) {
		// The toast shows only while the shared flag in the HTTP response handler is true. A
		// subclass that overrides this loses the toast unless it calls super.
		if (EightAsyncHttpResponseHandler.mIsService) {
			UIUtils.showToastSafe(R.string.net_service_error);
		}
	}

	/**
	 * 由子类来实现
	 */
	protected void onNetWork(View v) {

	}

	/**
	 * 由子类来实现
	 */
	protected void onEmpty(View v) {
	}
}
