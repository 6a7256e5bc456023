/*
 * Wraps a GridView, inflated from a layout, inside this RelativeLayout and tells the
 * pull-to-refresh code whether the grid sits at its top or bottom edge. The same inflated layout
 * holds a container for an empty-state view. setEmptyView swaps the grid out for that view when
 * there is no adapter or the adapter is empty, and setAdapter or notifyUI clear the container and
 * show the grid again. The adapter field is read only by setEmptyView, so setAdapter must run
 * first if a non-empty adapter is to keep the empty view hidden.
 */
package com.alterex.eagle.pulltorefresh.pullableview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;

import com.alterex.eagle.R;

public class PullableGridView extends RelativeLayout implements Pullable {

	private ListAdapter adapter;
	private GridView mGridView;// 对应的GridView
	private RelativeLayout emptyParent;

	public PullableGridView(Context context) {
		super(context);
		inflate();
	}

	public PullableGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		inflate();
	}

	public PullableGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		inflate();
	}

	private void inflate() {

		// Inflated with no parent and then added to this layout; the grid and the empty container
		// are both looked up inside it.
		View pullfooter = LayoutInflater.from(getContext()).inflate(
				R.layout.pulltorefresh_gridview, null);
		mGridView = (GridView) pullfooter.findViewById(R.id.mGridview);
		emptyParent = (RelativeLayout) pullfooter.findViewById(R.id.rl_parent);

		addView(pullfooter);
	}

	@Override
	public boolean canPullDown() {
		// The top counts as reached when the grid has no items, has no laid-out children yet, or
		// shows position 0 with its top edge not above the grid.
		if (getGridView().getCount() == 0) {
			// 没有item的时候也可以下拉刷新
			return true;
		} else if (getGridView().getChildAt(0) == null) {
			// 滑到顶部了
			return true;
		} else if (getGridView().getFirstVisiblePosition() == 0
				&& getGridView().getChildAt(0).getTop() >= 0) {
			// 滑到顶部了
			return true;
		} else
			return false;
	}

	@Override
	public boolean canPullUp() {
		// The child at index last visible minus first visible is the last item on screen. For
		// example, first 10, last 14 and count 15 give child 4, and the bottom is reached once
		// that child's bottom fits within this layout's measured height.
		if (getGridView().getCount() == 0) {
			// 没有item的时候不能上拉加载
			return false;
		} else if (getGridView().getLastVisiblePosition() == (getGridView()
				.getCount() - 1)
				&& getGridView().getChildAt(
						getGridView().getLastVisiblePosition()
								- getGridView().getFirstVisiblePosition()) != null
				&& getGridView()
						.getChildAt(
								getGridView().getLastVisiblePosition()
										- getGridView()
												.getFirstVisiblePosition())
						.getBottom() <= getMeasuredHeight()) {
			// 滑到底部了
			return true;
		}
		return false;
	}

	public void setEmptyView(View emptyView) {
		// Acts only when there is no adapter or the adapter is empty; otherwise the call is
		// ignored and the grid stays shown.
		if (adapter == null || adapter.getCount() <= 0) {
			removeEmptyView();

			// A view can have only one parent, so it is detached from any earlier parent before
			// being added to the container.
			if (emptyView != null && emptyView.getParent() != null) {
				((ViewGroup) emptyView.getParent()).removeView(emptyView);
			}

			// 添加 emptyView
			LayoutParams layoutParams = new RelativeLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			emptyParent.addView(emptyView, layoutParams);
			emptyParent.setVisibility(View.VISIBLE);
			getGridView().setVisibility(View.GONE);
		}
	}

	public void setAdapter(ListAdapter adapter) {
		try {
			// A null adapter only prints a stack trace, and the previous adapter and visibility
			// stay as they were.
			if (adapter == null) {
				throw new Exception("adapter cannot be null!");
			}
			this.adapter = adapter;
			removeEmptyView();
			getGridView().setVisibility(View.VISIBLE);

			getGridView().setAdapter(adapter);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void notifyUI(){
		removeEmptyView();
		getGridView().setVisibility(View.VISIBLE);
		
	}

	private void removeEmptyView() {
		// Steps through the container by index and calls removeViewAt on each non-GridView child
		// it reaches.
		for (int i = 0; i < emptyParent.getChildCount(); i++) {
			View childAt = emptyParent.getChildAt(i);
			if (!(childAt instanceof GridView)) {
				emptyParent.removeViewAt(i);
			}
		}
	}

	public GridView getGridView() {
		return mGridView;
	}

	public void setmGridView(GridView mGridView) {
		this.mGridView = mGridView;
	}

}
