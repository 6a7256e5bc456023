/*
 * Shows a paged list of communities, fetched ten at a time, with pull-down refresh and pull-up
 * load-more. initView builds the list, a centred spinner and the pull frame, then starts the first
 * request. Each startTask call runs in one of three modes (first load, pull-down refresh,
 * load-more), and the response handler routes the result to renderResult. pageId and isrefresh are
 * shared by the pull handler, the response handlers, renderResult and the adapter. setmDatas
 * replaces the rows when pageId is 1 and appends them otherwise, so pageId must be set before each
 * request.
 */
package com.alterex.eagle.adapter.community;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.alterex.eagle.PageViewURL;
import com.alterex.eagle.R;
import com.alterex.eagle.base.BaseActivity;
import com.alterex.eagle.base.DefaultAdapter;
import com.pelnodor.utils.ErrorType;
import com.alterex.eagle.http.task.DjHttpRespHandler;
import com.alterex.eagle.http.task.TaskMgr;
import com.alterex.eagle.model.BaseViewModel;
import com.alterex.eagle.model.CommunityItems;
import com.alterex.eagle.service.CommuParkActivity;
import com.alterex.eagle.tools.UIUtils;
import com.alterex.eagle.tools.ViewUtils;
import com.alterex.eagle.view.FontsTextView;
import com.alterex.eagle.view.LoadingPage;
import com.loopj.android.http.RequestParams;
import com.squareup.picasso.Picasso;
import com.tendcloud.tenddata.TCAgent;

import in.srain.cube.views.ptr.PtrDefaultHandler2;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.header.MaterialHeader;

import java.util.List;

public class CommunityListAct extends BaseActivity {
	private RelativeLayout ll_community;
	private RelativeLayout rl_empty;
	private ListView lv_community;
	private CommunityAdapter commuAdapter;
	private PtrFrameLayout ptrFrameLayout;
	/**
	 * Page number sent as "offset"; starts at 1, is raised by pull-up and reset to 1 by pull-down
	 * or retry.
	 */
	private int pageId = 1;
	private View loading;
	/**
	 * Footer added when a load-more page comes back short or empty, marking the end of the list.
	 */
	private View listBottom;
	/**
	 * Footer added when the first page holds fewer than 10 items.
	 */
	private View listBottomBlank;
	/**
	 * Gates pull-up load-more; renderResult clears it when a page has fewer than 10 items, and a
	 * pull-down refresh returning 10 or more sets it again.
	 */
	private boolean isrefresh = true;

	@Override
	protected LoadingPage.LoadResult load() {
		// Reports success at once so the loaded view appears at once; the data arrives later
		// through startTask.
		return LoadingPage.LoadResult.SUCCEED;
	}

	@Override
	public int getLayout() {
		return R.layout.activity_community;
	}

	@Override
	public View initView(final View mLoadedView) {
		assignEvent(R.drawable.back_more_btn_nav, 0, getString(R.string.community_list));
		listBottom = UIUtils.inflate(R.layout.list_bottom);
		listBottomBlank = UIUtils.inflate(R.layout.list_bottom_blank);
		lv_community = (ListView) mLoadedView.findViewById(R.id.lv_community);// listview
		ll_community = (RelativeLayout) mLoadedView.findViewById(R.id.ll_community);// listview父布局
		rl_empty = (RelativeLayout) mLoadedView.findViewById(R.id.rl_empty);//为空时,加载空布局或错误布局
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		loading = ViewUtils.getLoadingView();
		ll_community.addView(loading,params);

		// 上拉下拉刷新
		ptrFrameLayout = (PtrFrameLayout) mLoadedView.findViewById(R.id.rl_community_parent);
		MaterialHeader header = UIUtils.getMdRefreshView(this, ptrFrameLayout);
		ptrFrameLayout.setHeaderView(header);
		ptrFrameLayout.addPtrUIHandler(header);
		MaterialHeader footer = UIUtils.getMdRefreshView(this, ptrFrameLayout);
		ptrFrameLayout.setFooterView(footer);
		ptrFrameLayout.addPtrUIHandler(footer);
		ptrFrameLayout.setKeepHeaderWhenRefresh(true);
		ptrFrameLayout.disableWhenHorizontalMove(true);
		ptrFrameLayout.setPtrHandler(new PtrDefaultHandler2() {
			@Override
			public void onLoadMoreBegin(PtrFrameLayout frame) {
				// Raised before the request so setmDatas appends; the error handlers roll it back.
				pageId++;
				startTask(PageViewURL.COMMUNITY_LIST, false, false);
			}

			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				pageId = 1;
				startTask(PageViewURL.COMMUNITY_LIST, false, true);
			}
			
			@Override
			public boolean checkCanDoLoadMore(PtrFrameLayout frame,
					View content, View footer) {
				// Once isrefresh is false, pull-up is refused even when the list is scrolled to
				// its bottom.
				return isrefresh ? PtrDefaultHandler2.checkContentCanBePulledUp(frame, content, footer) : false;
			}


			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content,
					View header) {
				return PtrDefaultHandler2.checkContentCanBePulledDown(frame,
						content, header);
			}
		});
		// 发送请求,展示页面
		startTask(PageViewURL.COMMUNITY_LIST);
		return mLoadedView;
	}

	@Override
	/**
	 * 隐藏掉LoadingPage的默认加载,使用自定义的 进度条
	 */
	public void startTask(PageViewURL pvu) {
		startTask(pvu, true, false);
	}

	/**
	 * isFirst=true, isPull=false is the first load or a retry; isFirst=false, isPull=true is
	 * pull-down; both false is load-more.
	 */
	public void startTask(PageViewURL pvu, final boolean isFirst,final boolean isPull) {
		RequestParams params = new RequestParams();
		params.put("limit", 10);
		params.put("offset", pageId);
		// Captured so an error rolls pageId back only if no later call, such as a pull-down
		// resetting it to 1, has changed it meanwhile.
		final int requestPage = pageId;
		TaskMgr.doGet(this,pvu, params, new DjHttpRespHandler(true) {
			@Override
			public void onSuccess(List<? extends BaseViewModel> list) {
				super.onSuccess(list);
				// 成功后,移除进度条
				rl_empty.setVisibility(View.GONE);
				ll_community.removeView(loading);
				ptrFrameLayout.refreshComplete();
				if (isFirst && !isPull) {
					renderResult((List<CommunityItems.Community>) list);
				}
				if (isPull && !isFirst) {
					// A full page on refresh means more pages may follow, so the end-of-list
					// footers are removed and load-more is re-enabled; a shorter page leaves both
					// as they were.
					if(list.size()>=10){
						lv_community.removeFooterView(listBottom);
						lv_community.removeFooterView(listBottomBlank);
						isrefresh=true;
					}
					renderResult((List<CommunityItems.Community>) list);
				} else if (!isPull && !isFirst) {
					// Load-more path: loadmore=true lets renderResult add the end footer and lets
					// setmDatas append, since pageId is above 1.
					renderResult((List<CommunityItems.Community>) list, true);
				}
			}
			
			@Override
			public void onNetworkError(Context context, ErrorType error) {
				super.onNetworkError(context, error);
				// Undoes the load-more increment, e.g. pageId 3 returns to 2, so the next pull-up
				// asks for page 3 again.
				if (!isFirst && !isPull && pageId == requestPage) pageId--;
				defaultView();
				rl_empty.addView(getErrowView());
			}

			@Override
			public void onFailure(Throwable ex) {
				super.onFailure(ex);
				if (!isFirst && !isPull && pageId == requestPage) pageId--;
				defaultView();
				rl_empty.addView(getErrowView());
			}

			@Override
			public void onServerError() {
				super.onServerError();
				if (!isFirst && !isPull && pageId == requestPage) pageId--;
				defaultView();
				rl_empty.addView(getServerErrowView());
			}
		});
	}

	/**
	 * Shared error cleanup: clears and shows the empty container, drops the spinner and ends any
	 * pull animation, so the caller can add its own error view.
	 */
	private void defaultView() {
		rl_empty.setVisibility(View.VISIBLE);
		rl_empty.removeAllViews();
		ll_community.removeView(loading);
		ptrFrameLayout.refreshComplete();
	}

	@Override
	public void onServiceWork(View v) {
		super.onServiceWork(v);
		rl_empty.setVisibility(View.GONE);
		ll_community.addView(loading);
		pageId = 1;
		startTask(PageViewURL.COMMUNITY_LIST);
	}

	@Override
	protected void onNetWork(View v) {
		rl_empty.setVisibility(View.GONE);
		ll_community.addView(loading);
		pageId = 1;
		startTask(PageViewURL.COMMUNITY_LIST);
	}

	protected void renderResult(List<CommunityItems.Community> list) {
		renderResult(list, false);
	}

	protected void renderResult(List<CommunityItems.Community> list, boolean loadmore) {
		// An empty load-more page ends the list: the footer is added and load-more is turned off,
		// which also stops the short-page check below from adding it a second time.
		if (loadmore && (list == null || list.size() == 0 || list.isEmpty())) {
			lv_community.addFooterView(listBottom);
			isrefresh = false;
		}
		// No adapter yet means no data has been shown; an empty list then gets the no-data view
		// and no adapter, so a later load again reaches this branch.
		if (commuAdapter == null) {
			if (list == null || list.size() == 0) {//为空时,显示图片和文字
				rl_empty.setVisibility(View.VISIBLE);
				rl_empty.removeAllViews();
				rl_empty.addView(UIUtils.getBikeNoDataView(R.drawable.ic_domain_empty_icon, getString(R.string.no_data_community), 0));
				isrefresh = false;
			} else {
				commuAdapter = new CommunityAdapter(lv_community, list);
				lv_community.setAdapter(commuAdapter);
				// For example, 6 items on the first page: the blank footer is added and pull-up is
				// disabled, since no second page can exist.
				if(list.size()<10){//初始化时<10
					lv_community.addFooterView(listBottomBlank);
					isrefresh = false;
				}
			}
		} else {
			// For example, page 2 returning 4 items after 10: the end footer is added, pull-up
			// stops, and the list grows to 14 rows.
			if(loadmore&&isrefresh&&list.size()<10){//加载列表时<10
				lv_community.addFooterView(listBottom);
				isrefresh = false;
			}
			commuAdapter.setmDatas(list);
			commuAdapter.notifyDataSetChanged();
		}

	}

	class CommunityAdapter extends DefaultAdapter<CommunityItems.Community> {

		public CommunityAdapter(ListView lv_community_list,
				List<CommunityItems.Community> mDatas) {
			super(lv_community_list, mDatas);
		}

		@Override
		public void setmDatas(List<CommunityItems.Community> mDatas) {
			// Page 1 replaces the rows, as on refresh or retry; any later page is added to the
			// existing list.
			if (pageId == 1) {
				this.mDatas = mDatas;
			} else {
				if (this.mDatas != null) {
					this.mDatas.addAll(mDatas);
				}
			}
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates the row and caches its child views in a ViewHolder tag only when no
			// recycled view is given; recycled rows reuse the holder.
			if (convertView == null) {
				convertView = UIUtils.inflate(R.layout.item_community_list);
				ViewHolder mHolder = new ViewHolder();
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
				mHolder.ll_community_list = (LinearLayout) convertView.findViewById(R.id.ll_community_list);
				convertView.setTag(mHolder);
			}
			ViewHolder mHolder = (ViewHolder) convertView.getTag();
			final CommunityItems.Community mCommunity = getmDatas().get(position);
			mHolder.community_name.setText("" + mCommunity.name);
			mHolder.tv_communi_detail.setText(mCommunity.content);
			mHolder.tv_charge_times.setText(String.format(
					getString(R.string.charge_times),
					"" + mCommunity.charging_record_counts));
			mHolder.tv_station_amount.setText(String.format(
					getString(R.string.pile_amount),
					"" + mCommunity.parking_area_counts));
			mHolder.tv_pile_amount
					.setText(String.format(getString(R.string.pile_amount), ""
							+ mCommunity.charging_pile_counts));

			// A missing last charging time shows the no-service text instead of formatting null
			// into the date string.
			if (mCommunity.last_charging_record_time == null) {
				mHolder.tv_service_time
						.setText(getString(R.string.no_service_date));
			} else {
				mHolder.tv_service_time.setText(String.format(
						getString(R.string.latest_service_date),
						mCommunity.last_charging_record_time));
			}
			// Without an avatar the placeholder drawable is set directly; otherwise Picasso loads
			// org_url, showing the same placeholder until the image arrives.
			if (mCommunity.avatar == null) {
				mHolder.iv_communi_bg.setImageResource(R.drawable.img_loading);
			} else {
				Picasso.with(CommunityListAct.this)
						.load(mCommunity.avatar.org_url)
						.placeholder(R.drawable.img_loading)
						.into(mHolder.iv_communi_bg);
			}

			// The listener is reset on every bind, so a recycled row opens the community it
			// currently shows.
			mHolder.ll_community_list.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Bundle bundle = new Bundle();
					// Passes the community id and name to CommuParkActivity under these bundle
					// keys.
					bundle.putInt("extra.community.what", mCommunity.id);
					bundle.putString("name", mCommunity.name);
					UIUtils.startActivity(CommunityListAct.this, CommuParkActivity.class, false, bundle);				
				}
			});
			return convertView;
		}

		public class ViewHolder {
			FontsTextView community_name;
			FontsTextView tv_communi_detail;
			FontsTextView tv_charge_times;
			FontsTextView tv_station_amount;
			FontsTextView tv_pile_amount;
			FontsTextView tv_service_time;
			ImageView iv_communi_bg;
			LinearLayout ll_community_list;
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Starts TalkingData page tracking; onPause ends the same page label, so the two labels
		// must match.
		TCAgent.onPageStart(this, "FW_0130_page");
	}
	@Override
	protected void onPause() {
		super.onPause();
		TCAgent.onPageEnd(this, "FW_0130_page");
	}
}
