/*
 * Shows a paged list of closed activities fetched over HTTP, with pull-down refresh and pull-up
 * load-more. onActivityCreated builds the views through initView, which installs the pull handler
 * and fires the first request. startTask sends type "closed", limit 10 and the current pageId; its
 * response handler chooses between a refresh, a load-more and a first load before handing the list
 * to renderResult. pageId and isrefresh are shared state: pageId picks the page and, inside the
 * adapter, whether data replaces or is appended, while isrefresh decides whether load-more may
 * start. Tapping a row opens ActsDetailsAct with the item's id and title.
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
import com.alterex.eagle.model.ActivityItems.Acts;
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
 * 
 *类描述：活动下架
 */
public class ClosedFragement extends NewBaseFragment implements ActsActivity.MyOnTouchListener{
	/**
	 * Kept across onCreateView calls so the list, adapter and footers survive when the view is
	 * rebuilt.
	 */
	private View mActView;// 视图
	private ListView lv_announce_act;
	private ActsActivity activity;
	private ActsAdapter actAdapter;
	/**
	 * Page counter sent as offset; 1 is the first page. Load-more raises it, refresh resets it,
	 * and a failed load-more lowers it again.
	 */
	private int pageId = 1;
	private GestureDetector mGestureDetector;
	private RelativeLayout ll_activity;
	private View loading;
	private PtrFrameLayout ptrFrameLayout;
	private View listBottom,listBottomBlank;
	private RelativeLayout rl_empty;
	/**
	 * When false, checkCanDoLoadMore returns false and pull-up is blocked. It is cleared whenever
	 * a page comes back short or empty, and set again only by a pull refresh that returns a full
	 * page of 10.
	 */
	private boolean isrefresh=true;
	private Bundle bundle;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		if (mActView != null) {
			// 缓存的rootView需要判断是否已经被加过parent，如果有parent需要从parent删除，要不然会发生这个rootview已经有parent的错误。
			ViewGroup parent = (ViewGroup) mActView.getParent();
			if (parent != null) {
				parent.removeView(mActView);
			}
		} else {
			// Inflated without a parent so the caller attaches it.
			mActView = inflater.inflate(R.layout.fragment_activity, null);
		}
		return mActView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		activity = (ActsActivity) getActivity();
		initView();
		// Uses the default no-op listener; onTouch forwards each event to it and returns its
		// result.
		mGestureDetector = new GestureDetector(getActivity(),new GestureDetector.SimpleOnGestureListener());
		// The cast requires the host to be ActsActivity; onDestroyView unregisters this listener.
		activity.registerMyOnTouchListener(this);
	}

	private void initView(){
		listBottom = UIUtils.inflate(R.layout.list_bottom);
		listBottomBlank = UIUtils.inflate(R.layout.list_bottom_blank);
		lv_announce_act=(ListView) mActView.findViewById(R.id.lv_announce_act);
		ll_activity=(RelativeLayout) mActView.findViewById(R.id.ll_activity);
		rl_empty=(RelativeLayout) mActView.findViewById(R.id.rl_empty);
		lv_announce_act.setPadding(0, 0, 0, 0);//设置填充
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		loading = ViewUtils.getLoadingView();
		// The centered loading view stays until a success or error handler removes it.
		ll_activity.addView(loading,params);
		ptrFrameLayout = (PtrFrameLayout) mActView.findViewById(R.id.rl_act_parent);
		MaterialHeader header = UIUtils.getMdRefreshView(getActivity(), ptrFrameLayout);
		ptrFrameLayout.setHeaderView(header);
		ptrFrameLayout.addPtrUIHandler(header);
		
		// Built by the same factory as the header, so load-more shows the same indicator.
		MaterialHeader footer = UIUtils.getMdRefreshView(getActivity(), ptrFrameLayout);
		ptrFrameLayout.setFooterView(footer);
		ptrFrameLayout.addPtrUIHandler(footer);
		
		ptrFrameLayout.setKeepHeaderWhenRefresh(true);
		//解决listview横向滑动冲突
		ptrFrameLayout.disableWhenHorizontalMove(true);
		ptrFrameLayout.setPtrHandler(new PtrDefaultHandler2() {
			@Override
			public void onLoadMoreBegin(PtrFrameLayout mPtrFrame) {
				// Advanced before the request; the error handlers step it back so the next pull
				// asks for the same page.
				pageId=pageId+1;
				startTask(PageViewURL.ACTIVITY_LIST,false,false);
			}
			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				// Resetting to 1 makes setmDatas replace the list instead of appending.
				pageId=1;
				startTask(PageViewURL.ACTIVITY_LIST,false,true);
			}
			@Override
			public boolean checkCanDoLoadMore(PtrFrameLayout frame, View content,
					View footer) {
				return isrefresh ? PtrDefaultHandler2.checkContentCanBePulledUp(frame, content, footer) : false;
			}
			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
				return PtrDefaultHandler2.checkContentCanBePulledDown(frame, content, header);
			}
		});
		startTask(PageViewURL.ACTIVITY_LIST);
	}
	
	public void startTask(PageViewURL pvu){
		pageId = 1;
		startTask(pvu, true, false);
	}
	
	/**
	 * 
	 * @param pvu
	 * @param isFirst 是否初始加载
	 * @param isPull 是否是列表的下拉更新
	 */
	public void startTask(PageViewURL pvu,final boolean isFirst,final boolean isPull){
		RequestParams params = new RequestParams();
		params.put("type","closed");
		params.put("limit", 10);
		// Carries the page counter directly, not an item count.
		params.put("offset", pageId);
		TaskMgr.doGet(getActivity(), pvu, params, new DjHttpRespHandler(true) {
			@Override
			public void onSuccess(List<? extends BaseViewModel> list) {
				super.onSuccess(list);
				rl_empty.setVisibility(View.GONE);
				ptrFrameLayout.refreshComplete();
				ll_activity.removeView(loading);
				
				// Three cases: pull refresh (isPull), load-more (neither flag), and first load
				// (isFirst), which falls through to the plain render.
				if(isPull && !isFirst){
					// A full refresh page of 10 removes the end footer and re-enables load-more; a
					// shorter one leaves both as they are before rendering.
					if(list.size() >= 10){
						lv_announce_act.removeFooterView(listBottom);
						isrefresh = true;
					}
				}else if(!isPull && !isFirst){
					// An empty load-more page marks the end: it adds the end footer and disables
					// pull-up without touching the adapter.
					if(list == null || list.size() == 0){
						lv_announce_act.addFooterView(listBottom);
						isrefresh = false;
						return;
					}
					// Passing true lets renderResult add the end footer when this page holds fewer
					// than 10 items.
					renderResult((List<Acts>)list,true);
					return;
				}
				renderResult((List<Acts>)list);
			}
			@Override
			public void onNetworkError(Context context, ErrorType error) {
				super.onNetworkError(context, error);
				// Only load-more rolls back pageId; refresh and first load already run at page 1.
				if(!isPull && !isFirst){
					pageId--;
				}
				defaultView();
				// defaultView has just cleared rl_empty, so repeated errors do not stack error
				// views.
				rl_empty.addView(getErrowView());
			}
			
			@Override
			public void onServerError() {
				super.onServerError();
				if(!isPull && !isFirst){
					pageId--;
				}
				defaultView();
				rl_empty.addView(getServerErrowView());
			}
		});

	}
	
	/**
	 * Shared error cleanup: shows the empty area, empties it, stops the pull animation and drops
	 * the loading view.
	 */
	private void defaultView(){
		rl_empty.setVisibility(View.VISIBLE);
		rl_empty.removeAllViews();
		ptrFrameLayout.refreshComplete();
		ll_activity.removeView(loading);
	}
	
	@Override
	public void onServiceWork(View view) {
		super.onServiceWork(view);
		rl_empty.setVisibility(View.GONE);
		// Re-adds the loading view and restarts from page 1 through startTask(pvu).
		ll_activity.addView(loading);
		startTask(PageViewURL.ACTIVITY_LIST);
	}
	@Override
	protected void onNetWork(View view) {
		rl_empty.setVisibility(View.GONE);
		ll_activity.addView(loading);
		startTask(PageViewURL.ACTIVITY_LIST);
	}
	
	protected void renderResult(List<Acts> list) {
		renderResult(list, false);
	}
	
	protected void renderResult(List<Acts> list,boolean loadmore) {
		// An empty first result shows the no-data view and leaves the adapter null, so the next
		// success goes through this branch again.
		if (actAdapter == null) {
			if(list == null || list.size() == 0){
				rl_empty.setVisibility(View.VISIBLE);
				rl_empty.removeAllViews();
				rl_empty.addView(UIUtils.getBikeNoDataView(R.drawable.activity_empty_icon,getString(R.string.no_activity_closed),0));
				isrefresh = false;
				return;
			}
			actAdapter = new ActsAdapter(lv_announce_act, list);
			lv_announce_act.setAdapter(actAdapter);
			// A first page shorter than 10, e.g. 7 items, gets the blank footer and disables
			// load-more.
			if(list.size() < 10){
				lv_announce_act.addFooterView(listBottomBlank);//加上底部blank
				isrefresh = false;
			}
		}else{
			// Only load-more adds the end footer; e.g. 4 items on page 3 add listBottom, disable
			// pull-up, and are still appended.
			if(list.size() < 10 && loadmore){
				lv_announce_act.addFooterView(listBottom);
				isrefresh = false;
			}
			actAdapter.setmDatas(list);
			actAdapter.notifyDataSetChanged();
		}
	}
	
	class ActsAdapter extends DefaultAdapter<Acts> {

		public ActsAdapter(ListView mListView, List<Acts> mDatas) {
			super(mListView, mDatas);
		}
		
		@Override
		public void setmDatas(List<Acts> mDatas){
			// pageId decides replace or append: page 1 swaps in the new list, while later pages
			// are added with addAll to the current one.
			if(pageId == 1){
				this.mDatas = mDatas;
			}else{
				if(this.mDatas != null){
					this.mDatas.addAll(mDatas);
				}
			}
		}
		
		@Override
		public View getView(int position, View convertView,
				android.view.ViewGroup parent) {
			// View-holder pattern: child views are looked up once per inflated row and reused
			// through the tag.
			if (convertView == null) {
				convertView = UIUtils.inflate(R.layout.item_recommend_list_new);
				ViewHolder mHolder = new ViewHolder();
				mHolder.ll_act_lists = (LinearLayout) convertView.findViewById(R.id.ll_act_lists);
				mHolder.tv_act_hui = (FontsTextView) convertView.findViewById(R.id.tv_act_hui);
				mHolder.tv_act_title = (FontsTextView) convertView.findViewById(R.id.tv_act_title);
				mHolder.tv_time_act = (FontsTextView) convertView.findViewById(R.id.tv_time_act);
				// Visibility is set only when the row is created, since no branch below hides it.
				mHolder.tv_time_act.setVisibility(View.VISIBLE);
				mHolder.tv_popularity = (FontsTextView) convertView.findViewById(R.id.tv_popularity);
				mHolder.iv_act_sale = (ImageView) convertView.findViewById(R.id.iv_act_sale);
				mHolder.iv_act_state = (FontsTextView) convertView.findViewById(R.id.iv_act_state);
				convertView.setTag(mHolder);
			}
			ViewHolder mHolder = (ViewHolder) convertView.getTag();
			final Acts mActs = this.getmDatas().get(position);
			mHolder.tv_act_title.setText(mActs.title);
			if(StringUtils.isEmpty(mActs.tag_name)){
				mHolder.tv_act_hui.setVisibility(View.GONE);
			}else{
				mHolder.tv_act_hui.setVisibility(View.VISIBLE);
				mHolder.tv_act_hui.setText(mActs.tag_name);
			}
			// Both dates go through formatDateStyle, so dash-separated parts appear joined by
			// dots.
			mHolder.tv_time_act.setText("有效时间:"+formatDateStyle(mActs.become_start_data)+"-"+formatDateStyle(mActs.become_end_data));
			mHolder.tv_popularity.setText(mActs.browse_amounts+" ");
			Picasso.with(getContext()).load(mActs.cover_url).placeholder(R.drawable.img_loading).into(mHolder.iv_act_sale);
			
			// Only the end_activity state shows a label, wrapped in dashes; every other state
			// hides it, which also resets recycled rows.
			if (getString(R.string.end_activity).equals(mActs.become_state)) {
				mHolder.iv_act_state.setVisibility(View.VISIBLE);
				mHolder.iv_act_state.setText("-"+mActs.become_state+"-");
			}else if(getString(R.string.will_activity).equals(mActs.become_state)){
				mHolder.iv_act_state.setVisibility(View.GONE);
			}else{
				mHolder.iv_act_state.setVisibility(View.GONE);
			}
			
			mHolder.ll_act_lists.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// Stored in the fragment field and replaced on every tap.
					bundle = new Bundle();
					bundle.putInt("edconstants.extra.message.what", mActs.id);
					bundle.putString("title", mActs.title);
					bundle.putString("flags", "acts");
					UIUtils.startActivity(getActivity(), ActsDetailsAct.class, false, bundle);
				}
			});
			
			return convertView;
		}

		public class ViewHolder {
			ImageView iv_act_sale;
			FontsTextView tv_act_hui, tv_act_title, tv_time_act, tv_popularity,iv_act_state;
			LinearLayout ll_act_lists;
		}
	}

	@Override
	public boolean onTouch(MotionEvent ev) {
		return mGestureDetector.onTouchEvent(ev);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Pairs with the registration in onActivityCreated.
		activity.unregisterMyOnTouchListener(this);
	}
	
	/**
	 * 格式化 时间 如 2015-06-24 -> 2015.06.24
	 * @param dateStr
	 * @return
	 */
	private String formatDateStyle(String dateStr){
		// Splits on dashes and rejoins with dots, e.g. "a-b-c" becomes "a.b.c"; a string with no
		// dash is returned unchanged.
		String[] dates =dateStr.split("-");
		StringBuffer buffer = new StringBuffer();
		// Every part except the last is followed by a dot; the last is appended after the loop so
		// no dot trails.
		for (int i = 0; i < dates.length-1; i++) {
			buffer.append(dates[i]);
			buffer.append(".");
		}
		buffer.append(dates[dates.length-1]);
		return buffer.toString();
	}
	
}
