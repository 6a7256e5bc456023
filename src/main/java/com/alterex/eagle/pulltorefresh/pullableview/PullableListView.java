/*
 * Hosts a ListView inflated from a layout and answers the pull-to-refresh checks for its top and
 * bottom edges, each gated by its own enable flag. setEmptyView hides the list behind a view
 * placed in an inflated container, and setAdapter or notifyUI bring the list back. isTail records
 * which edge check last returned true, and notifyUI reads it to decide whether to rebind the
 * stored adapter.
 */
package com.alterex.eagle.pulltorefresh.pullableview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.alterex.eagle.R;

public class PullableListView extends RelativeLayout implements Pullable {

	private ListAdapter adapter;
	private ListView mListView;// 对应的ListView
	private RelativeLayout emptyParent;
	/**
	 * Set to true when canPullUp succeeds at the bottom, and to false only when canPullDown
	 * succeeds with position 0 at the top. The empty-list and no-children branches leave it
	 * unchanged, and it starts false.
	 */
	private boolean isTail;

	/**
	 * 是否允许上拉，默认为允许
	 */
	private boolean canPullUp = true;
	/**
	 * Both flags start true. setPullEnabled sets them together, while setCanPullUp and
	 * setCanPullDown set one each.
	 */
	private boolean canPullDown = true;

	public PullableListView(Context context) {
		super(context);
		inflate();
	}

	public PullableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		inflate();
	}

	public PullableListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		inflate();
	}

	private void inflate() {

		View pullfooter = LayoutInflater.from(getContext()).inflate(
				R.layout.pulltorefresh_listview, null);
		mListView = (ListView) pullfooter.findViewById(R.id.mlistview);
		emptyParent = (RelativeLayout) pullfooter.findViewById(R.id.rl_parent);

		addView(pullfooter);
	}

	@Override
	public boolean canPullDown() {
		// With this flag off the method returns false without looking at the list.
		if (canPullDown) {
			if (getListView().getCount() == 0) {
				// 没有item的时候也可以下拉刷新
				return true;
			} else if (getListView().getChildAt(0) == null) {
				// 滑到顶部了
				return true;
			} else if (getListView().getFirstVisiblePosition() == 0
					&& getListView().getChildAt(0).getTop() >= 0) {
				// 滑到顶部了
				isTail = false;
				return true;
			} else
				return false;
		} else
			return false;
	}

	@Override
	public boolean canPullUp() {

		// The count and null-child checks come before the getBottom call, so short-circuiting
		// keeps that call off a null child. For example, first 5, last 9 and count 10 test child 4
		// against this layout's measured height.
		if (canPullUp && getListView().getCount() != 0
				&& getListView().getChildAt(0) != null
				&& getListView().getLastVisiblePosition() == (getListView()
						.getCount() - 1)
				&& getListView().getChildAt(
						getListView().getLastVisiblePosition()
								- getListView().getFirstVisiblePosition()) != null
				&& getListView()
						.getChildAt(
								getListView().getLastVisiblePosition()
										- getListView()
												.getFirstVisiblePosition())
						.getBottom() <= getMeasuredHeight()) {
			// 滑到底部了
			isTail = true;
			return true;
		}

		return false;
	}
	
	public void setErrorNetView(View emptyView) {
		setEmptyView(emptyView);
	}

	public void setEmptyView(View emptyView) {
		setEmptyView(emptyView, false);				
	}

	public void setEmptyView(View emptyView, boolean isLoading) {
		// isLoading forces the empty view to show even while the adapter has items, which lets a
		// caller cover a filled list.
		if (isLoading || adapter == null || adapter.getCount() <= 0) {
			removeEmptyView();

			// A view can have only one parent, so it is detached before being added to the
			// container.
			if (emptyView != null && emptyView.getParent() != null) {
				((ViewGroup) emptyView.getParent()).removeView(emptyView);
			}

			// 添加 emptyView
			LayoutParams layoutParams = new RelativeLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			emptyParent.addView(emptyView, layoutParams);
			emptyParent.setVisibility(View.VISIBLE);
			getListView().setVisibility(View.GONE);
		}
	}

	public void setAdapter(ListAdapter adapter) {
		try {
			// A null adapter only prints a stack trace and leaves the stored adapter unchanged.
			if (adapter == null) {
				throw new Exception("adapter cannot be null!");
			}
			this.adapter = adapter;
			removeEmptyView();
			getListView().setVisibility(View.VISIBLE);

			getListView().setAdapter(adapter);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void notifyUI() {
		removeEmptyView();
		if (getListView().getVisibility() != View.VISIBLE) {
			getListView().setVisibility(View.VISIBLE);
		}
		// Rebinding is skipped when the last successful edge check was at the bottom. Otherwise
		// the stored adapter is set again, and it is still null if setAdapter never succeeded.
		if (!isTail) {
			getListView().setAdapter(adapter);
		}
	}

	private void removeEmptyView() {
		// Steps through the container by index and calls removeViewAt on each non-ListView child
		// it reaches.
		for (int i = 0; i < emptyParent.getChildCount(); i++) {
			View childAt = emptyParent.getChildAt(i);
			if (!(childAt instanceof ListView)) {
				emptyParent.removeViewAt(i);
			}
		}
	}

	public void setSelection(int position) {
		getListView().setSelection(position);
	}

	public ListView getListView() {
		return mListView;
	}

	public void setmListView(ListView mListView) {
		this.mListView = mListView;
	}

	/**
	 * Reports only the pull-up flag, not the pull-down one.
	 */
	public boolean isCanPull() {
		return canPullUp;
	}
	
	/**
	 * 来设置PullDown和PullUp是否可用
	 * @param pullEnable  true 为可用、false为不可用
	 */
	public void setPullEnabled(boolean pullEnable) {

		this.canPullDown = pullEnable;
		this.canPullUp = pullEnable;
	}

	/**
	 * 设置是否可以上拉刷新
	 * 
	 * @param canPull
	 */
	public void setCanPullUp(boolean canPull) {
		this.canPullUp = canPull;
	}

	public boolean isCanDown() {
		return canPullDown;
	}

	/**
	 * 设置是否可以下拉刷新
	 * 
	 * @param canDown
	 */
	public void setCanPullDown(boolean canDown) {
		this.canPullDown = canDown;
	}

}
