/*
 * Hosts a ListView with an extra footer row and answers the pull-to-refresh edge checks, each
 * gated by its own enable flag. While it is being built, it issues a GET for
 * PageViewURL.MY_COUPON_INVALID, and the success callback shows tv_invalid_coupon only when the
 * response holds at least one item; tapping that view opens MyCouponActivity. setEmptyView hides
 * the list behind a view in an inflated container, and setAdapter or notifyUI show the list again.
 * It keeps no record of which edge last answered, and notifyUI never rebinds the adapter.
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

import com.alterex.eagle.PageViewURL;
import com.alterex.eagle.R;
import com.alterex.eagle.http.task.DjHttpRespHandler;
import com.alterex.eagle.http.task.TaskMgr;
import com.alterex.eagle.model.BaseViewModel;
import com.alterex.eagle.model.MyCouponItems;
import com.alterex.eagle.model.MyInvalidCoup;
import com.alterex.eagle.personal.coupon.MyCouponActivity;
import com.alterex.eagle.tools.UIUtils;
import com.alterex.eagle.view.FontsTextView;
import com.loopj.android.http.RequestParams;

import java.util.List;

public class PullableListViewFooter extends RelativeLayout implements Pullable {

	private ListAdapter adapter;
	private ListView mListView;// 对应的ListView
	private RelativeLayout emptyParent;
	private FontsTextView tv_invalid_coupon;
	/**
	 * Not assigned or read anywhere in this class.
	 */
	private MyCouponItems mMyCouponItem;
	/**
	 * 是否允许上拉，默认为允许
	 */
	private boolean canPullUp = true;
	private boolean canPullDown = true;

	public PullableListViewFooter(Context context) {
		super(context);
		inflate();
	}

	public PullableListViewFooter(Context context, AttributeSet attrs) {
		super(context, attrs);
		inflate();
	}

	public PullableListViewFooter(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		inflate();
	}
	
	/**
	 * Sends empty request params. The callback casts the returned models to
	 * MyInvalidCoup.InvalidCoup, hides tv_invalid_coupon for a null or empty list and shows it
	 * otherwise.
	 */
	public void startTask(PageViewURL pvu) {
		RequestParams params = new RequestParams();		
		TaskMgr.doGet(getContext(), pvu, params, new DjHttpRespHandler(true) {

			@Override
			public void onSuccess(
					List<? extends BaseViewModel> baseItems) {
				super.onSuccess(baseItems);
				List<MyInvalidCoup.InvalidCoup> items = (List<MyInvalidCoup.InvalidCoup>)baseItems;
				if (items  == null || items.size() == 0) {
					tv_invalid_coupon.setVisibility(View.GONE);
				}else {
					tv_invalid_coupon.setVisibility(View.VISIBLE);
				} 				
				
			}

		});

	}

	private void inflate() {

		View pullfooter = LayoutInflater.from(getContext()).inflate(
				R.layout.pulltorefresh_listview, null);
		View item_invalid_coupon = LayoutInflater.from(getContext()).inflate(
				R.layout.item_invalid, null);
		mListView = (ListView) pullfooter.findViewById(R.id.mlistview);
		// The item_invalid row is added as a list footer. Once an adapter is set, it counts toward
		// getCount and sits after the adapter's rows.
		mListView.addFooterView(item_invalid_coupon);
		// Assigned before startTask is called, because the success callback reads this field.
		tv_invalid_coupon = (FontsTextView) pullfooter.findViewById(R.id.tv_invalid_coupon);
		// inflate runs from every constructor, so each instance created issues its own request.
		startTask(PageViewURL.MY_COUPON_INVALID);
		tv_invalid_coupon.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				UIUtils.startActivity(getContext(), MyCouponActivity.class, false);
			}
		});
		
		// setEmptyView and removeEmptyView both use this container, so they depend on inflate
		// having completed.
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
				return true;
			} else
				return false;
		} else
			return false;
	}

	@Override
	public boolean canPullUp() {
		// Because the footer row is counted, the last position here is the footer itself. For
		// example, 20 rows plus the footer give count 21, and with first 16 and last 20 the method
		// checks child 4. The null checks come before getBottom, so that call is never made on a
		// null child.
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
		// isLoading forces the empty view to show even while the adapter has items.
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
			// A null adapter only prints a stack trace and leaves the stored adapter and
			// visibility unchanged.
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
	
	/**
	 * Only clears the container and shows the list; the adapter is left bound as it is.
	 */
	public void notifyUI(){
		removeEmptyView();
		if (getListView().getVisibility() != View.VISIBLE) {
			getListView().setVisibility(View.VISIBLE);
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

	public boolean isCanPull() {
		// Reports only the pull-up flag, not the pull-down one.
		return canPullUp;
	}
	
	/**
	 * 来设置PullDown和PullUp是否可用
	 * @param pullEnable  true 为可用、false为不可用
	 */
	public void setPullEnabled(boolean pullEnable) {

		// Sets both flags at once; use setCanPullUp or setCanPullDown to change one edge alone.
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
