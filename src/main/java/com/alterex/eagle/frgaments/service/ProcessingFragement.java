/*
 * Shows a pull-to-refresh list of activities fetched with type "processing", ten per page, and
 * opens a detail screen when a row is tapped. The first request comes from initView, a pull-down
 * reloads page 1 and a pull-up asks for the next page; each response goes to renderResult, which
 * builds the adapter once and later replaces or appends rows. The fields pageId and isrefresh are
 * shared by the request callbacks, the refresh handler and the adapter: pageId decides whether
 * rows are replaced or appended, and isrefresh turns pull-up loading off once a short or empty
 * page arrives. Network and server failures put an error view inside rl_empty in place of the list
 * content.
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

/**
 * Implements the host activity's touch listener so it receives motion events while registered,
 * between onActivityCreated and onDestroyView.
 */
public class ProcessingFragement extends NewBaseFragment implements ActsActivity.MyOnTouchListener {

	private ListView lv_announce_act;
	/**
	 * One-based page number sent as the offset; it is raised before a load-more request and
	 * lowered again if that request fails.
	 */
	private int pageId = 1;
	private View mActView;
	/**
	 * Becomes false once the last page is reached, and checkCanDoLoadMore then refuses pull-up.
	 */
	private boolean isrefresh = true;
	private View loading;
	private Bundle bundle;
	private View listBottom;
	private View listBottomBlank;
	private RelativeLayout rl_empty;
	private PtrFrameLayout ptrFrameLayout;// 下拉刷新
	private ActsAdapter actAdapter;
	private ActsActivity activity;
	private RelativeLayout ll_activity;
	private GestureDetector mGestureDetector;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The inflated view is kept across view recreation, so it must first be detached from its
		// old parent, because Android will not add a view that already has a parent.
		if (mActView != null) {
			ViewGroup parent = (ViewGroup)mActView.getParent();
			if ( parent != null ) {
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
		// The host must be an ActsActivity, otherwise this cast throws.
		activity = (ActsActivity)getActivity();
		initView();
		mGestureDetector = new GestureDetector(getActivity(), new GestureDetector.SimpleOnGestureListener());
		// Paired with the unregister call in onDestroyView.
		activity.registerMyOnTouchListener(this);
	}

	private void initView() {
		listBottom = UIUtils.inflate(R.layout.list_bottom);
		listBottomBlank = UIUtils.inflate(R.layout.list_bottom_blank);
		lv_announce_act = (ListView)mActView.findViewById(R.id.lv_announce_act);
		ll_activity = (RelativeLayout)mActView.findViewById(R.id.ll_activity);
		rl_empty = (RelativeLayout)mActView.findViewById(R.id.rl_empty);
		lv_announce_act.setPadding(0, 0, 0, 0);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		loading = ViewUtils.getLoadingView();
		// The loading view covers the list until the first response or error removes it.
		ll_activity.addView(loading, params);

		/********************加入header和footer******************************/
		ptrFrameLayout = (PtrFrameLayout)mActView.findViewById(R.id.rl_act_parent);
		MaterialHeader header = UIUtils.getMdRefreshView(getActivity(), ptrFrameLayout);
		ptrFrameLayout.setHeaderView(header);// 为PtrFrameLayout增加下拉刷新头部
		ptrFrameLayout.addPtrUIHandler(header);// 为PtrFrameLayout注册下拉刷新处理类

		MaterialHeader footer = UIUtils.getMdRefreshView(getActivity(), ptrFrameLayout);
		ptrFrameLayout.setFooterView(footer);// 为PtrFrameLayout增加上拉刷新底部
		ptrFrameLayout.addPtrUIHandler(footer);// 为PtrFrameLayout注册上拉刷新处理类

		ptrFrameLayout.setKeepHeaderWhenRefresh(true);

		// 水平滑动时禁用刷新
		ptrFrameLayout.disableWhenHorizontalMove(true);

		// 如何下拉刷新
		ptrFrameLayout.setPtrHandler(new PtrDefaultHandler2() {

			@Override
			public void onLoadMoreBegin(PtrFrameLayout frame) {// 上拉刷新

				// Incremented before the request so the adapter's setmDatas sees a page other than
				// 1 and appends; the error callbacks undo it.
				pageId++;
				startTask(PageViewURL.ACTIVITY_LIST, false, false);
			}

			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {// 下拉刷新
				pageId = 1;
				startTask(PageViewURL.ACTIVITY_LIST, false, true);
			}

			@Override
			public boolean checkCanDoLoadMore(PtrFrameLayout frame, View content, View footer) {
				// Pull-up is allowed only while isrefresh is true and the list content can still
				// be pulled up.
				return isrefresh ? PtrDefaultHandler2.checkContentCanBePulledUp(frame, content, footer) : false;
			}

			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
				return PtrDefaultHandler2.checkContentCanBePulledDown(frame, content, header);
			}

		});
		startTask(PageViewURL.ACTIVITY_LIST);
	}

	public void startTask(PageViewURL pvu) {
		// Restarts from the first page with isFirst true, so the response is rendered as a fresh
		// list.
		pageId = 1;
		startTask(pvu, true, false);
	}

	public void startTask(PageViewURL pvu, final boolean isFirst, final boolean isPull) {
		RequestParams params = new RequestParams();
		params.put("type", "processing");
		params.put("limit", 10);
		// The offset is the page number, not a row count: after two pull-ups from a fresh load,
		// pageId is 3 and offset 3 is sent with limit 10.
		params.put("offset", pageId);
		TaskMgr.doGet(getActivity(), pvu, params, new DjHttpRespHandler(true){

			@Override
			public void onSuccess(List<? extends BaseViewModel> list) {
				super.onSuccess(list);
				rl_empty.setVisibility(View.GONE);
				ptrFrameLayout.refreshComplete();// 更新完成
				ll_activity.removeView(loading);
				// A pull-down that returns a full page of 10 removes the end-of-list footer and
				// re-enables load-more, then falls through to renderResult below like a first
				// load.
				if(isPull && !isFirst){// 下拉刷新时移除底部样式
					if(list.size() >= 10)
					{
						lv_announce_act.removeFooterView(listBottom);
						isrefresh = true;
					}
				}else if(!isPull && !isFirst){// 上拉需要添加底部样式
					// An empty page on load-more marks the end: the footer is added, pull-up is
					// disabled and nothing is rendered.
					if(list == null || list.size() == 0){
						lv_announce_act.addFooterView(listBottom);
						isrefresh = false;
						return;
					}
					renderResult((List<ActivityItems.Acts>)list, true);
					return;	
				}
				renderResult((List<ActivityItems.Acts>)list);
			}

			@Override
			public void onNetworkError(Context context, ErrorType error) {
				super.onNetworkError(context, error);
				// Only a failed load-more rolls back its increment; for example, pageId 3 falls
				// back to 2, so the next pull-up requests page 3 again.
				if (!isPull && !isFirst) {
					pageId--;
				}
				defaultView();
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
	 * Shared by both error callbacks: it shows and clears the empty container, stops the refresh
	 * animation and removes the loading view before the caller adds its error view.
	 */
	private void defaultView(){
		rl_empty.setVisibility(View.VISIBLE);
		rl_empty.removeAllViews();
		ptrFrameLayout.refreshComplete();//更新完成
		ll_activity.removeView(loading);
	}
	@Override
	public void onServiceWork(View v) {
		super.onServiceWork(v);
		rl_empty.setVisibility(View.GONE);
		// Retry path: hides the error, shows loading again and reloads from page 1.
		ll_activity.addView(loading);
		startTask(PageViewURL.ACTIVITY_LIST);
	}

	@Override
	protected void onNetWork(View v) {
		rl_empty.setVisibility(View.GONE);
		ll_activity.addView(loading);
		startTask(PageViewURL.ACTIVITY_LIST);
	}
	protected void renderResult(List<ActivityItems.Acts> list){
		renderResult(list,false);
	}

	/**
	 * 装载公告活动对象
	 * @param list
	 * @param loadmore 是否是加载更多
	 */
	protected void renderResult(List<ActivityItems.Acts> list,boolean loadmore){
		// The adapter is created only from the first non-empty list; an empty first response shows
		// the no-data view and disables pull-up instead.
		if(actAdapter == null){
			if(list == null || list.size() == 0){
				rl_empty.setVisibility(View.VISIBLE);
				rl_empty.removeAllViews();
				rl_empty.addView(UIUtils.getBikeNoDataView(R.drawable.activity_empty_icon, getString(R.string.no_activity_processing), 0));
				isrefresh = false;
			}else{
				actAdapter = new ActsAdapter(lv_announce_act, list);
				lv_announce_act.setAdapter(actAdapter);
				// Fewer than 10 rows on the first page means there is no next page, so the blank
				// footer is added and pull-up is turned off.
				if(list.size() < 10){
					lv_announce_act.addFooterView(listBottomBlank);
					isrefresh = false;
				}
			}
		}else{
			// Only a short load-more page adds the end footer; a short refresh page leaves the
			// footers as they are.
			if(list.size() < 10 && loadmore)
			{
				lv_announce_act.addFooterView(listBottom);
				isrefresh = false;
			}
			// Whether this replaces or appends the rows depends on pageId, as handled in
			// setmDatas.
			actAdapter.setmDatas(list);
			actAdapter.notifyDataSetChanged();
		}
	}
	/**
	 * @des 公告活动
	 */
	class ActsAdapter extends DefaultAdapter<ActivityItems.Acts>{

		public ActsAdapter(ListView mListView, List<ActivityItems.Acts> mDatas) {
			super(mListView, mDatas);
		}
		@Override
		public void setmDatas(List<ActivityItems.Acts> mDatas) {
			// Reads the fragment's pageId: page 1 replaces the rows, and later pages are appended
			// to the current list; if the adapter holds no list yet, later pages are dropped.
			if(pageId ==1){
				this.mDatas = mDatas;
			}else {
				if(this.mDatas !=null){
					this.mDatas.addAll(mDatas); 
				}
			}
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder mHolder;
			// Rows are recycled: a new row is inflated and its views are looked up once, then
			// reused through the ViewHolder stored as the tag.
			if(convertView == null){
				convertView = UIUtils.inflate(R.layout.item_recommend_list_new);
				mHolder = new ViewHolder();
				mHolder.ll_act_lists = (LinearLayout)convertView.findViewById(R.id.ll_act_lists);
				mHolder.tv_act_hui = (FontsTextView)convertView.findViewById(R.id.tv_act_hui);
				mHolder.tv_act_title = (FontsTextView)convertView.findViewById(R.id.tv_act_title);
				mHolder.tv_time_act = (FontsTextView)convertView.findViewById(R.id.tv_time_act);
				mHolder.tv_time_act.setVisibility(View.VISIBLE);
				mHolder.tv_popularity = (FontsTextView)convertView.findViewById(R.id.tv_popularity);
				mHolder.iv_act_sale = (ImageView)convertView.findViewById(R.id.iv_act_sale);
				mHolder.iv_act_state = (FontsTextView)convertView.findViewById(R.id.iv_act_state);
				convertView.setTag(mHolder);
			}else{
				mHolder = (ViewHolder)convertView.getTag();
			}
			final ActivityItems.Acts mActs = getmDatas().get(position);
			mHolder.tv_act_title.setText(mActs.title);
			// The tag label is hidden when tag_name is empty.
			if(StringUtils.isEmpty(mActs.tag_name))
			{
				mHolder.tv_act_hui.setVisibility(View.GONE);
			}else{
				mHolder.tv_act_hui.setVisibility(View.VISIBLE);
				mHolder.tv_act_hui.setText(mActs.tag_name);
			}
			// Both dates pass through formatDateStyle; for example, "2016-01-05" and "2016-02-01"
			// give 2016.01.05-2016.02.01 after the prefix.
			mHolder.tv_time_act.setText("有效时间:"+formatDateStyle(mActs.become_start_data)+"-"+formatDateStyle(mActs.become_end_data));
			mHolder.tv_popularity.setText(mActs.browse_amounts+" ");
			Picasso.with(getContext())
			.load(mActs.cover_url)
			.placeholder(R.drawable.img_loading)
			.into(mHolder.iv_act_sale);
			// The state label is shown only when become_state matches the end_activity string;
			// every other state hides it.
			if(getString(R.string.end_activity).equals(mActs.become_state)){
				mHolder.iv_act_state.setVisibility(View.VISIBLE);
				mHolder.iv_act_state.setText(mActs.become_state);
			}else if(getString(R.string.will_activity).equals(mActs.become_state)){
				mHolder.iv_act_state.setVisibility(View.GONE);
			}else{
				mHolder.iv_act_state.setVisibility(View.GONE);
			}
			mHolder.ll_act_lists.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The detail screen receives the item's id, its title and the "acts" flag.
					bundle = new Bundle();
					bundle.putInt("edconstants.extra.message.what", mActs.id);
					bundle.putString("title", mActs.title);
					bundle.putString("flags", "acts");
					UIUtils.startActivity(getActivity(), ActsDetailsAct.class, false, bundle);
				}
			});
			return convertView;
		}
		public class ViewHolder{
			FontsTextView tv_act_hui,tv_act_title,tv_time_act,tv_popularity,iv_act_state;
			LinearLayout ll_act_lists;
			ImageView iv_act_sale;
		}
	}
	@Override
	public boolean onTouch(MotionEvent ev) {
		// Events go to a detector built with an empty SimpleOnGestureListener, and its result is
		// returned to the activity.
		return mGestureDetector.onTouchEvent(ev);
	}
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		activity.unregisterMyOnTouchListener(this);
	}
	/**
	 * 格式化时间
	 * @param s::2015-05-02
	 * @return 2015.05.02
	 */
	private String formatDateStyle(String s){
		// Splits on every hyphen and joins the parts with dots; a string without a hyphen comes
		// back unchanged, so "2015" returns "2015".
		String[] arr = s.split("-");
		StringBuffer sb = new StringBuffer();
		for(int i = 0; i<arr.length-1; i++){
			sb.append(arr[i]).append(".");
		}
		sb.append(arr[arr.length-1]);
		return sb.toString();
	}

}
