/*
 * Shows a paged list of activities that have not started yet, loading pages of 10 with pull-down
 * refresh and pull-up load-more. Each request goes through startTask to TaskMgr.doGet. Its
 * callbacks hide the loading view, set the list footers and the isrefresh flag, then pass the
 * items to renderResult. renderResult builds ActsAdapter on the first non-empty result and
 * afterwards hands data to setmDatas. setmDatas reads the shared pageId to decide whether to
 * replace or append. Touch events come from the host ActsActivity through a listener that is
 * registered in onActivityCreated and removed in onDestroyView.
 */
package com.alterex.eagle.frgaments.service;

import android.content.Context;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.alterex.eagle.PageViewURL;
import com.alterex.eagle.R;
import com.alterex.eagle.base.DefaultAdapter;
import com.alterex.eagle.base.NewBaseFragment;
import com.pelnodor.utils.ErrorType;
import com.alterex.eagle.http.task.DjHttpRespHandler;
import com.alterex.eagle.http.task.TaskMgr;
import com.alterex.eagle.model.ActivityItems;
import com.alterex.eagle.model.BaseViewModel;
import com.alterex.eagle.service.ActsActivity;
import com.alterex.eagle.service.ActsDetailsAct;
import com.alterex.eagle.tools.StringUtils;
import com.alterex.eagle.tools.UIUtils;
import com.alterex.eagle.tools.ViewUtils;
import com.alterex.eagle.view.FontsTextView;
import com.loopj.android.http.RequestParams;
import com.squareup.picasso.Picasso;

import in.srain.cube.views.ptr.PtrDefaultHandler2;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.header.MaterialHeader;

import java.util.List;

public class NotStartFragement extends NewBaseFragment implements ActsActivity.MyOnTouchListener {

	private View mActView;
	private ActsActivity activity;
	/**
	 * Page number starting at 1. Refresh and the initial load reset it, load-more increments it,
	 * and a failed load-more decrements it again.
	 */
	private int pageId = 1;
	private RelativeLayout rl_empty;
	private ListView lv_announce_act;
	/**
	 * Gates pull-up load-more. It is cleared when a short or empty page shows the end of the data,
	 * and set again after a pull-down refresh that returns a full page of 10.
	 */
	private boolean isrefresh = true;
	private RelativeLayout ll_activity;
	private PtrFrameLayout ptrFrameLayout = null;
	private MaterialHeader footer;
	private View listBottom;
	private GestureDetector mGestureDetector;
	private Bundle bundle;
	private String fomartTime;
	private View loading;
	private View listBottomBlank;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// On a later call the view inflated the first time is reused, so it must be detached from
		// its old parent first; adding a view that still has a parent throws.
		if (mActView != null) {
			ViewGroup parent = (ViewGroup) mActView.getParent();
			if (parent != null) {
				parent.removeView(mActView);
			}
		} else {
			mActView = inflater.inflate(R.layout.fragment_activity, null);
		}
		return mActView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The cast assumes the host is ActsActivity; any other host throws ClassCastException
		// here.
		activity = (ActsActivity) this.getActivity();
		initView();
		mGestureDetector = new GestureDetector(getActivity(), new GestureDetector.SimpleOnGestureListener());
		activity.registerMyOnTouchListener(this);
	}

	private void initView() {
		listBottom = UIUtils.inflate(R.layout.list_bottom);
		listBottomBlank = UIUtils.inflate(R.layout.list_bottom_blank);
		lv_announce_act = (ListView) mActView.findViewById(R.id.lv_announce_act);
		ll_activity = (RelativeLayout) mActView.findViewById(R.id.ll_activity);
		rl_empty = (RelativeLayout) mActView.findViewById(R.id.rl_empty);
		lv_announce_act.setPadding(0, 0, 0, 0);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		loading = ViewUtils.getLoadingView();
		// This centered loading overlay stays until a success callback or defaultView removes it.
		ll_activity.addView(loading, params);
		// 获取刷新组件
		ptrFrameLayout = (PtrFrameLayout) mActView.findViewById(R.id.rl_act_parent);
		// 获取刷新头部信息
		MaterialHeader header = UIUtils.getMdRefreshView(this.getActivity(), ptrFrameLayout);
		ptrFrameLayout.setHeaderView(header);
		// The header and footer are each added as UI handlers as well as set as views, so both
		// animate during their pulls.
		ptrFrameLayout.addPtrUIHandler(header);
		// 获取刷新尾部信息
		MaterialHeader footer = UIUtils.getMdRefreshView(this.getActivity(), ptrFrameLayout);
		ptrFrameLayout.setFooterView(footer);
		ptrFrameLayout.addPtrUIHandler(footer);
		ptrFrameLayout.setKeepHeaderWhenRefresh(true);
		ptrFrameLayout.disableWhenHorizontalMove(true);
		ptrFrameLayout.setPtrHandler(new PtrDefaultHandler2() {
			@Override
			public void onLoadMoreBegin(PtrFrameLayout frame) {
				// pageId is raised before the request. The error handlers undo this because this
				// call passes isFirst=false and isPull=false.
				pageId++;
				startTask(PageViewURL.ACTIVITY_LIST, false, false);
			}

			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				pageId = 1;
				startTask(PageViewURL.ACTIVITY_LIST, false, true);
			}
			
			@Override
			public boolean checkCanDoLoadMore(PtrFrameLayout frame, View content, View footer) {
				// Load-more is allowed only while isrefresh is true and the content can scroll no
				// further down.
				return isrefresh ? checkContentCanBePulledUp(frame, content, footer) : false;
			}
			
			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
				return checkContentCanBePulledDown(frame, content, header);
			}

		});
		// Initial load: page 1, treated as a first request and not as a pull.
		startTask(PageViewURL.ACTIVITY_LIST);
	}

	class ActsAdapter extends DefaultAdapter<ActivityItems.Acts> {
		public ActsAdapter(ListView mListView, List<ActivityItems.Acts> mDatas) {
			super(mListView, mDatas);
		}

		public class ViewHolder {
			LinearLayout ll_act_lists;
			FontsTextView tv_act_hui;
			FontsTextView tv_act_title;
			FontsTextView tv_popularity;
			FontsTextView tv_time_act;
			ImageView iv_act_sale;
			FontsTextView iv_act_state;
		}

		@Override
		public void setmDatas(List<ActivityItems.Acts> mDatas) {
			// Relies on the fragment's pageId. Page 1 replaces the list and later pages append to
			// it. If there is no list yet, an appended page is dropped.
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
			final ViewHolder mHolder;
			// View-holder pattern: child views are looked up only when a row is first inflated and
			// are cached in the tag for recycled rows.
			if (convertView == null) {
				convertView = UIUtils.inflate(R.layout.item_recommend_list_new);
				mHolder = new ViewHolder();
				mHolder.ll_act_lists = (LinearLayout) convertView.findViewById(R.id.ll_act_lists);
				mHolder.tv_act_hui = (FontsTextView) convertView.findViewById(R.id.tv_act_hui);
				mHolder.tv_act_title = (FontsTextView) convertView.findViewById(R.id.tv_act_title);
				mHolder.tv_time_act = (FontsTextView) convertView.findViewById(R.id.tv_time_act);
				mHolder.tv_time_act.setVisibility(View.VISIBLE);
				mHolder.tv_popularity = (FontsTextView) convertView.findViewById(R.id.tv_popularity);
				mHolder.iv_act_sale = (ImageView) convertView.findViewById(R.id.iv_act_sale);
				mHolder.iv_act_state = (FontsTextView) convertView.findViewById(R.id.iv_act_state);
				convertView.setTag(mHolder);
			} else {
				mHolder = (ViewHolder) convertView.getTag();
			}
			final ActivityItems.Acts mActs = getmDatas().get(position);
			mHolder.tv_act_title.setText(mActs.title);
			if (StringUtils.isEmpty(mActs.tag_name)) {
				mHolder.tv_act_hui.setVisibility(View.GONE);
			} else {
				mHolder.tv_act_hui.setVisibility(View.VISIBLE);
				mHolder.tv_act_hui.setText(mActs.tag_name);
			}
			mHolder.tv_time_act
					.setText("有效时间:" + formatDateStyle(mActs.become_start_data) + "-" + formatDateStyle(mActs.become_end_data));
			mHolder.tv_popularity.setText(mActs.browse_amounts + " ");
			Picasso.with(getContext()).load(mActs.cover_url).placeholder(R.drawable.img_loading)
					.into(mHolder.iv_act_sale);
			// Only the end_activity state label is shown. The will_activity state and any other
			// value hide it.
			if (getString(R.string.end_activity).equals(mActs.become_state)) {
				mHolder.iv_act_state.setVisibility(View.VISIBLE);
				mHolder.iv_act_state.setText(mActs.become_state);
			} else if (getString(R.string.will_activity).equals(mActs.become_state)) {
				mHolder.iv_act_state.setVisibility(View.GONE);
			} else {
				mHolder.iv_act_state.setVisibility(View.GONE);
			}
			mHolder.ll_act_lists.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A new Bundle is built on each click, carrying the clicked row's id, title
					// and the "acts" flag to ActsDetailsAct.
					bundle = new Bundle();
					bundle.putInt("edconstants.extra.message.what", mActs.id);
					bundle.putString("title", mActs.title);
					bundle.putString("flags", "acts");
					UIUtils.startActivity(getActivity(), ActsDetailsAct.class, false, bundle);
				}
			});
			return convertView;
		}
	}

	/**
	 * 网络请求
	 * @param pvu
	 */
	public void startTask(PageViewURL pvu) {
		// Always restarts from page 1 as a first request, so the success path goes straight to
		// renderResult without loadmore.
		pageId = 1;
		this.startTask(pvu, true,false);
	}


	/**
	 * @param pvu  请求的url
	 * @param isFirst    是否第一次请求
	 * @param isPull    是下拉刷新还是上拉加载
	 */
	public void startTask(PageViewURL pvu, final boolean isFirst, final boolean isPull) {
		fomartTime = UIUtils.getCurrTimeStr();
		RequestParams params = new RequestParams();
		params.put("type", "not_start");
		params.put("limit", 10);
		// The page number itself goes in offset, so the second page sends offset=2 with limit=10.
		params.put("offset", pageId);
		TaskMgr.doGet(getActivity(), pvu, params, new DjHttpRespHandler(true) {
			@Override
			public void onSuccess(List<? extends BaseViewModel> list) {
				super.onSuccess(list);
				rl_empty.setVisibility(View.GONE);
				ptrFrameLayout.refreshComplete();
				ll_activity.removeView(loading);
				// Pull-down refresh: the "no more" footer is removed and load-more re-enabled only
				// when a full page of 10 came back. Control then falls through
				// to renderResult, which replaces the data because pageId is 1.
				if (isPull && !isFirst) {
					if (list.size() >= 10) {
							lv_announce_act.removeFooterView(listBottom);
						isrefresh = true;
					}
				} else if (!isPull && !isFirst) {
					// Load-more path: an empty page adds the "no more" footer and stops further
					// pulls without touching the adapter. A non-empty page goes to renderResult
					// with loadmore=true, which appends it because pageId is above 1.
					if (list == null || list.size() == 0) {
						lv_announce_act.addFooterView(listBottom);
						isrefresh = false;
						return;
					} else {
						renderResult((List)list,true);
						return;
					}
				}
				// First loads and pull-down refreshes end here with loadmore=false.
				renderResult((List)list);
			}

			@Override
			public void onNetworkError(Context context, ErrorType error) {
				super.onNetworkError(context, error);
				if (!isPull && !isFirst) {
					// Rolling back a failed load-more means the next pull asks for the same page
					// again.
					pageId--;
				}
				defaultView();
				// defaultView has just emptied rl_empty, so only this error view is shown.
				rl_empty.addView(getErrowView());
			}

			@Override
			public void onServerError() {
				super.onServerError();
				if (!isPull && !isFirst) {
					pageId--;
				}
				defaultView();
				rl_empty.addView(getServerErrowView());
			}
		});
	}

	/**
	 * 默认页面
	 */
	private void defaultView() {
		// Shared error cleanup: shows the empty area, clears earlier content there, ends any
		// running pull and removes the loading overlay.
		rl_empty.setVisibility(View.VISIBLE);
		rl_empty.removeAllViews();
		ptrFrameLayout.refreshComplete();
		ll_activity.removeView(loading);
	}
	/* (non-Javadoc)
	 * @see com.alterex.eagle.base.NewBaseFragment#onServiceWork(android.view.View)
	 */
	@Override
	public void onServiceWork(View v) {
		super.onServiceWork(v);
		rl_empty.setVisibility(View.GONE);
		// Retry: hides the error area, shows the loading overlay again and reloads from page 1.
		ll_activity.addView(loading);
		startTask(PageViewURL.ACTIVITY_LIST);
	}
	@Override
	protected void onNetWork(View v) {
		rl_empty.setVisibility(View.GONE);
		ll_activity.addView(loading);
		// Same retry as onServiceWork, but without calling the superclass method.
		startTask(PageViewURL.ACTIVITY_LIST);
	}

	/**
	 * Stays null until the first non-empty result, so an empty first load shows the no-data view
	 * and creates no adapter.
	 */
	private ActsAdapter actAdapter;

	protected void renderResult(List<ActivityItems.Acts> items){
		this.renderResult(items, false);
	}
	protected void renderResult(List<ActivityItems.Acts> items,boolean loadmore) {
		if (actAdapter == null) {
			// First render with no items: shows the no-data view and disables load-more.
			if (items == null || items.size() == 0) {
				rl_empty.setVisibility(View.VISIBLE);
				rl_empty.removeAllViews();
				rl_empty.addView(UIUtils.getBikeNoDataView(R.drawable.activity_empty_icon, getString(R.string.no_activity_notstart),
						0));
				isrefresh = false;
			} else {
				actAdapter = new ActsAdapter(lv_announce_act, items);
				lv_announce_act.setAdapter(actAdapter);
				// A first page shorter than 10 (for example 7 items) has no more pages, so a blank
				// footer is added and load-more is disabled.
				if (items.size() < 10) {
					lv_announce_act.addFooterView(listBottomBlank);
					isrefresh = false;
				}
			}
		} else {
			// The "no more" footer is added only for load-more. For example, a load-more returning
			// 4 items adds it, clears isrefresh, then the 4 items are appended. A short refresh
			// page is just replaced in the adapter.
			if (items.size() < 10&&loadmore) {
				lv_announce_act.addFooterView(listBottom);
				isrefresh = false;
			}
			actAdapter.setmDatas(items);
			actAdapter.notifyDataSetChanged();
		}

	}

	@Override
	public boolean onTouch(MotionEvent ev) {
		// The detector uses a plain SimpleOnGestureListener, so the result is whatever
		// GestureDetector.onTouchEvent returns for it.
		return this.mGestureDetector.onTouchEvent(ev);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Pairs with the registration in onActivityCreated so the activity stops sending touches
		// to a fragment whose view is gone.
		activity.unregisterMyOnTouchListener(this);
	}

	/**
	 * 日期格式化
	 * @param string
	 * @return
	 */
	private String formatDateStyle(String string) {
		// Joins the '-'-separated parts with '.'. A string without '-' comes back unchanged, and
		// null input throws NullPointerException at split.
		String[] parts = string.split("-");
		StringBuffer time = new StringBuffer();
		for (int i = 0; i < parts.length - 1; i++) {
			time.append(parts[i]).append(".");
		}
		time.append(parts[parts.length - 1]);
		return time.toString();
	}

}
