/*
 * Shows a paged, pull-to-refresh list of communities fetched from the server ten at a time, and
 * opens a detail screen for a tapped row. initView wraps the layout in an InterceptorFrame so a
 * rightward swipe closes the screen, wires refresh and load-more to startTask, and sends the first
 * request. Each response goes through startTask's handler to renderResult, which builds the
 * adapter on the first non-empty result and otherwise passes the list to the adapter's setmDatas.
 * pageId is shared state: setmDatas replaces its rows when pageId is 1 and appends otherwise, so
 * pageId must be set before the request whose result it describes.
 */
package com.alterex.eagle.community;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.alterex.eagle.model.BaseViewModel;
import com.pelnodor.utils.CDLog;
import com.pelnodor.utils.ErrorType;
import com.alterex.eagle.PageViewURL;
import com.alterex.eagle.R;
import com.alterex.eagle.base.BaseActivity;
import com.alterex.eagle.base.DefaultAdapter;
import com.alterex.eagle.constants.EdConstants;
import com.alterex.eagle.model.CommunityItems;
import com.alterex.eagle.pulltorefresh.PullToRefreshLayout;
import com.alterex.eagle.pulltorefresh.pullableview.PullableListView;
import com.alterex.eagle.task.DjHttpRespHandler;
import com.alterex.eagle.task.TaskMgr;
import com.alterex.eagle.tools.UIUtils;
import com.alterex.eagle.view.FontsTextView;
import com.alterex.eagle.view.InterceptorFrame;
import com.alterex.eagle.view.LoadingPage;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class CommunityListAct extends BaseActivity implements
		InterceptorFrame.OrientationListener {
	private PullableListView lv_community;
	private List<CommunityItems.Community> list;
	/**
	 * Page number sent as the "offset" parameter. It starts at 1, is reset to 1 by refresh, is
	 * incremented by load-more and is decremented again when a load-more request fails.
	 */
	private int pageId = 1;
	/**
	 * Stamped at the start of every request and shown by the refresh header through onRefreshTime.
	 */
	private String fomartTime;
	private PullToRefreshLayout pullToRefreshLayout;
	/**
	 * Stays null until the first non-empty result arrives.
	 */
	private CommunityAdapter commuAdapter;

	@Override
	protected LoadingPage.LoadResult load() {
		return LoadingPage.LoadResult.SUCCEED;
	}

	@Override
	public int getLayout() {
		return R.layout.activity_community;
	}

	@Override
	public View initView(View mLoadedView) {
		assignEvent(R.drawable.back_icon, 0, getString(R.string.community_list));

		InterceptorFrame frame = new InterceptorFrame(UIUtils.getContext());
		View view = mLoadedView.findViewById(R.id.ll_community);
		frame.addInterceptorView(view, 12);
		// The loaded layout becomes a child of the frame, and the frame is what this method
		// returns, so swipe detection covers the whole page.
		frame.addView(mLoadedView);
		frame.setOrientationListener(this);
		lv_community = (PullableListView) mLoadedView
				.findViewById(R.id.lv_community);
		// Until rows exist, the list shows the loading view in their place.
		lv_community.setEmptyView(mLoading);
		lv_community.getListView().setPadding(0, 0, 0, 0);
		pullToRefreshLayout = (PullToRefreshLayout) mLoadedView
				.findViewById(R.id.rl_community_parent);
		pullToRefreshLayout
				.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
					@Override
					public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
						pageId = 1;
						// Because pageId is 1, a successful refresh replaces the adapter's rows
						// instead of appending them.
						startTask(PageViewURL.COMMUNITY_LIST, false, true);
					}

					@Override
					public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
						// pageId is raised before the request so that setmDatas appends the new
						// page. For example, 10 rows on page 1 plus 10 on page 2 gives 20 rows.
						pageId++;
						startTask(PageViewURL.COMMUNITY_LIST, false, false);
					}

					@Override
					public void onRefreshTime(
							PullToRefreshLayout pullToRefreshLayout) {
						pullToRefreshLayout.setRefreshTime(fomartTime);
					}
				});

		startTask(PageViewURL.COMMUNITY_LIST);
		return frame;
	}

	@Override
	public void startTask(PageViewURL pvu) {
		// First load and retry use isFirst true and isPull false. On success, neither
		// refreshFinish nor loadmoreFinish runs, and the result goes straight to renderResult.
		startTask(pvu, true, false);
	}

	public void startTask(PageViewURL pvu, final boolean isFirst,
			final boolean isPull) {
		fomartTime = UIUtils.getCurrTimeStr();
		RequestParams params = new RequestParams();
		params.put("limit", 10);
		params.put("offset", pageId);
		TaskMgr.doGet(this, pvu, params, new DjHttpRespHandler(true) {

			@Override
			public void onSuccess(List<? extends BaseViewModel> list) {
				super.onSuccess(list);
				// Refresh finishes the header and falls through to a full render. Load-more
				// finishes the footer and then either shows a toast for an empty page (keeping the
				// current rows) or renders the new page and returns early.
				if (isPull && !isFirst) {
					pullToRefreshLayout.refreshFinish(0);
				} else if (!isPull && !isFirst) {
					pullToRefreshLayout.loadmoreFinish(0);
					if (list == null || list.size() == 0) {
						UIUtils.showToastSafe(getString(R.string.no_data_show));
						return;
					} else {
						renderResult((List<CommunityItems.Community>) list, true);
						return;
					}
				}
				renderResult((List<CommunityItems.Community>) list);
				// An empty result on the first load or on refresh replaces the loading view with
				// the no-data layout.
				if (list == null || list.size() == 0) {
					lv_community.setEmptyView(getEmptyView(R.layout.no_data_community));
				}

			}

			@Override
			public void onNetworkError(Context context, ErrorType error) {
				super.onNetworkError(context, error);
				// Code 1 marks the gesture as failed. A failed load-more also rolls pageId back so
				// the next attempt asks for the same page. A failed first load touches neither the
				// header nor the footer.
				if (isPull) {
					pullToRefreshLayout.refreshFinish(1);
				} else if (!isFirst) {
					pageId--;
					pullToRefreshLayout.loadmoreFinish(1);
				}
				lv_community.setEmptyView(getErrowView());
			}

			@Override
			public void onFailure(Throwable ex) {
				super.onFailure(ex);
				if (isPull) {
					pullToRefreshLayout.refreshFinish(1);
				} else if (!isFirst) {
					pageId--;
					pullToRefreshLayout.loadmoreFinish(1);
				}
				// Same handling as onNetworkError, and the error layout is shown when the list is
				// empty.
				lv_community.setEmptyView(getErrowView());
			}

			@Override
			public void onServerError() {
				super.onServerError();
				if (isPull) {
					pullToRefreshLayout.refreshFinish(1);
				} else if (!isFirst) {
					pageId--;
					pullToRefreshLayout.loadmoreFinish(1);
				}
				// The failure is handled the same way, but the server-error layout is shown
				// instead.
				lv_community.setEmptyView(getServerErrowView());
			}
		});
	}

	@Override
	protected void onNetWork(View v) {
		// Shows the loading view again and repeats the first-load request with the current pageId.
		lv_community.setEmptyView(mLoading);
		startTask(PageViewURL.COMMUNITY_LIST);
	}

	protected void renderResult(List<CommunityItems.Community> list) {
		renderResult(list, false);
	}

	protected void renderResult(List<CommunityItems.Community> list,
			boolean loadmore) {

		// With no adapter yet, an empty list only sets the no-data view and the adapter stays
		// null. The next non-empty result then creates it.
		if (commuAdapter == null) {
			if (list == null || list.size() == 0) {
				lv_community.setEmptyView(getEmptyView(R.layout.no_data_community));
			} else {
				commuAdapter = new CommunityAdapter(lv_community, list);
				lv_community.setAdapter(commuAdapter);
			}
		} else {
			// setmDatas decides between replacing and appending from pageId. After that,
			// refreshFinish(0) is called whichever gesture triggered the load.
			commuAdapter.setmDatas(list);
			commuAdapter.notifyDataSetChanged();
			lv_community.notifyUI();

			if (pullToRefreshLayout != null) {
				pullToRefreshLayout.refreshFinish(0);
			}
		}

	}

	@Override
	public void onScrollOrientation(int orientation) {
		// A rightward swipe caught by the frame closes the screen.
		if (InterceptorFrame.ORIENTATION_RIGHT == orientation) {

			finish();

		}

	}

	class CommunityAdapter extends DefaultAdapter<CommunityItems.Community> {

		public CommunityAdapter(PullableListView lv_community_list,
				List<CommunityItems.Community> mDatas) {
			super(lv_community_list, mDatas);
		}

		@Override
		public void setmDatas(List<CommunityItems.Community> mDatas) {
			// On page 1 the incoming list replaces the current one. On later pages it is appended,
			// and nothing is added if no list exists yet.
			if (pageId == 1)
				this.mDatas = mDatas;
			else {
				if (this.mDatas != null)
					this.mDatas.addAll(mDatas);
			}

		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder mHolder = null;
			// A new row is inflated and its child views are cached in a ViewHolder tag. Recycled
			// rows reuse that tag instead of looking the views up again.
			if (convertView == null) {
				convertView = UIUtils.inflate(R.layout.item_community_list);
				mHolder = new ViewHolder();
				mHolder.ll_community_list = (LinearLayout) convertView
						.findViewById(R.id.ll_community_list);
				mHolder.community_name = (FontsTextView) convertView
						.findViewById(R.id.community_name);
				mHolder.tv_communi_detail = (FontsTextView) convertView
						.findViewById(R.id.tv_communi_detail);
				mHolder.tv_charge_times = (FontsTextView) convertView
						.findViewById(R.id.tv_charge_times);
				mHolder.tv_station_amount = (FontsTextView) convertView
						.findViewById(R.id.tv_station_amount);
				mHolder.tv_pile_amount = (FontsTextView) convertView
						.findViewById(R.id.tv_pile_amount);
				mHolder.tv_service_time = (FontsTextView) convertView
						.findViewById(R.id.tv_service_time);
				mHolder.iv_communi_bg = (ImageView) convertView
						.findViewById(R.id.iv_communi_bg);
				mHolder.ll_community_list = (LinearLayout) convertView
						.findViewById(R.id.ll_community_list);
				convertView.setTag(mHolder);
			} else {
				mHolder = (ViewHolder) convertView.getTag();
			}
			// position indexes the adapter's current list, which setmDatas may have grown by
			// appending.
			final CommunityItems.Community mCommunity = getmDatas().get(position);

			mHolder.community_name.setText("【" + mCommunity.name + "】");
			mHolder.tv_communi_detail.setText(mCommunity.content);
			mHolder.tv_charge_times.setText(String.format(
					getString(R.string.charge_times),
					mCommunity.charging_record_counts + ""));
			mHolder.tv_station_amount.setText(String.format(
					getString(R.string.pile_amount),
					mCommunity.parking_area_counts + ""));
			mHolder.tv_pile_amount.setText(String.format(
					getString(R.string.pile_amount),
					mCommunity.charging_pile_counts + ""));
			// A null last-charge time shows the no-service text instead of a formatted date.
			if (mCommunity.last_charging_record_time == null) {
				mHolder.tv_service_time
						.setText(getString(R.string.no_service_date));
			} else {
				mHolder.tv_service_time.setText(String.format(
						getString(R.string.latest_service_date),
						mCommunity.last_charging_record_time));
			}
			// With no avatar, the default background is set directly. Otherwise ImageLoader loads
			// org_url into the recycled ImageView.
			if (mCommunity.avatar == null) {
				mHolder.iv_communi_bg.setImageResource(R.drawable.img_n_bg);
			} else {
				ImageLoader.getInstance().displayImage(
						mCommunity.avatar.org_url, mHolder.iv_communi_bg,
						EdConstants.OPTIONS);
			}

			// The listener is set again on every bind so the click uses this row's community
			// rather than the one the recycled view showed before.
			mHolder.ll_community_list.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Bundle bundle = new Bundle();
					// The detail screen receives the community id and its name in the bundle.
					bundle.putInt("extra.community.what", mCommunity.id);
					bundle.putString("name", mCommunity.name);
					CDLog.e("mCommunity.id====>>>>" + mCommunity.id);
					UIUtils.startActivity(CommunityListAct.this, CommuParkAct.class, false, bundle);
				}
			});
			return convertView;
		}

		/**
		 * Holds the row's child views so each recycled row skips the findViewById calls.
		 */
		public class ViewHolder {
			FontsTextView community_name, tv_communi_detail, tv_charge_times,
					tv_pile_amount, tv_service_time, tv_station_amount;
			ImageView iv_communi_bg;
			LinearLayout ll_community_list;
		}
	}

}
