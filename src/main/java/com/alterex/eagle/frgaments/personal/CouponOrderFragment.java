/*
 * Shows the user's coupon orders in a paged ListView inside a pull-to-refresh frame: pulling down
 * reloads page 1, pulling up fetches the next page, and onResume reloads from page 1 whenever the
 * list already has an adapter. Every request goes through startTask, whose success handler uses
 * the isFirst/isPull flags to choose between replacing and appending, then hands the rows to
 * renderResult. The fields pageId, isrefresh and the two footer views are shared by all of these.
 * pageId must be set before a request, because the adapter's setmDatas reads it to decide between
 * replace and append. isrefresh turns load-more off once a short or empty page arrives. The
 * fragment must be hosted by a MyOrderActivity, which forwards touch events to it.
 */
package com.alterex.eagle.frgaments.personal;

import android.content.Context;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alterex.eagle.PageViewURL;
import com.alterex.eagle.R;
import com.alterex.eagle.base.DefaultAdapter;
import com.alterex.eagle.base.NewBaseFragment;
import com.alterex.eagle.constants.EdConstants;
import com.pelnodor.utils.ErrorType;
import com.alterex.eagle.http.task.DjHttpRespHandler;
import com.alterex.eagle.http.task.TaskMgr;
import com.alterex.eagle.model.BaseViewModel;
import com.alterex.eagle.model.MyShopingOrders;
import com.alterex.eagle.model.MyShopingOrders.Shop;
import com.alterex.eagle.personal.coupon.CouOrderDetailAct;
import com.alterex.eagle.personal.coupon.MyOrderActivity;
import com.alterex.eagle.service.CouponActivity;
import com.alterex.eagle.tools.UIUtils;
import com.alterex.eagle.tools.ViewUtils;
import com.alterex.eagle.view.CustomShapeImageView;
import com.alterex.eagle.view.FontsTextView;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import in.srain.cube.views.ptr.PtrDefaultHandler2;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.header.MaterialHeader;

import java.util.List;

/**
 * 优惠券订单列表的碎片
 */
public class CouponOrderFragment extends NewBaseFragment implements MyOrderActivity.MyOnTouchListener{

	
	/**
	 * Page number sent as the "offset" request parameter, starting at 1. Load-more increments it
	 * before its request; refresh and onResume reset it to 1.
	 */
	private int pageId=1;
	private ListView lv_mycoupon_order_list;
	/**
	 * Root view, inflated once and reused across onCreateView calls so the fragment keeps its
	 * widgets.
	 */
	private View mMyOrder;
	private Myadapter myadapter;
	/**
	 * Footer shown when paging runs out after more than one page; listBottomBlank is the footer
	 * for a first page shorter than 10 rows.
	 */
	private View listBottom;
	/**
	 * Gate for pull-up load-more, read by checkCanDoLoadMore; set false whenever a page comes back
	 * with fewer than 10 rows or empty.
	 */
	private boolean isrefresh=true;
	private PtrFrameLayout ptrFrameLayout;
	private RelativeLayout rl_coupon_order;
	private RelativeLayout.LayoutParams params;
	private View loading;
	private View listBottomBlank;
	private GestureDetector mGestureDetector;
	private MyOrderActivity activity;
	private View emptyView;
	private RelativeLayout rl_empty;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// A cached view may still be attached to the previous container, and Android refuses to
		// add a view that already has a parent, so it is detached first.
		if(mMyOrder!=null){
			ViewGroup parent=(ViewGroup) mMyOrder.getParent();
			if(parent!=null){
				parent.removeView(mMyOrder);
			}
		}else{
			mMyOrder=inflater.inflate(R.layout.fragment_mycoupon, null);
		}
		return mMyOrder;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The cast requires the host to be a MyOrderActivity; any other host throws
		// ClassCastException here.
		activity = (MyOrderActivity) getActivity();
		initView();
		initError();
		mGestureDetector = new GestureDetector(getActivity(), new GestureDetector.SimpleOnGestureListener());
		// Registered here and unregistered in onDestroyView so the activity stops forwarding
		// touches to a fragment without a view.
		activity.registerMyOnTouchListener(this);
	}
	private void initError() {
		emptyView = getEmptyView(R.layout.no_order_coupon);
	}
	@Override
	protected View getEmptyView(int layoutId) {
		View mEmpty = ViewUtils.getErrorNetView(layoutId);
		TextView page_bt=(TextView) mEmpty.findViewById(R.id.page_bt);
		page_bt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UIUtils.startActivity(getActivity(), CouponActivity.class, false);
			}
		});
		
		return mEmpty;
	}
	private void initView() {
		if (listBottom == null) {
			listBottom = UIUtils.inflate(R.layout.list_bottom);
		}
		if (listBottomBlank == null) {
			listBottomBlank = UIUtils.inflate(R.layout.list_bottom_blank);
		}
		lv_mycoupon_order_list = (ListView) mMyOrder.findViewById(R.id.lv_mycoupon_list);
		rl_coupon_order = (RelativeLayout) mMyOrder.findViewById(R.id.rl_my_coupon);
		rl_empty = (RelativeLayout) mMyOrder.findViewById(R.id.rl_empty);
		// Full-size centred params, kept in a field so onResume can add the loading view again the
		// same way.
		params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		loading = ViewUtils.getLoadingView();
		// The loading overlay stays until a response callback removes it from rl_coupon_order.
		rl_coupon_order.addView(loading, params);
		ptrFrameLayout=(PtrFrameLayout) mMyOrder.findViewById(R.id.rl_mycoupon_parent);
		// header
		MaterialHeader header = UIUtils.getMdRefreshView(getActivity(),ptrFrameLayout);
		ptrFrameLayout.setHeaderView(header);
		ptrFrameLayout.addPtrUIHandler(header);
		
		// footer
		MaterialHeader footer = UIUtils.getMdRefreshView(getActivity(),ptrFrameLayout);
        ptrFrameLayout.setFooterView(footer);
        ptrFrameLayout.addPtrUIHandler(footer);
		
		// 联网刷新数据
		ptrFrameLayout.setKeepHeaderWhenRefresh(true);
		ptrFrameLayout.disableWhenHorizontalMove(true);
		ptrFrameLayout.setPtrHandler(new PtrDefaultHandler2() {
			@Override
			public void onLoadMoreBegin(PtrFrameLayout frame) {
				// Example: after the first page and two load-mores, pageId is 3, so the request
				// sends offset=3 with limit=10.
				pageId = pageId + 1;
				startTask(PageViewURL.MY_ORDERLIST, false, false);
			}
			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				pageId = 1;
				startTask(PageViewURL.MY_ORDERLIST, false, true);
			}
			@Override
			public boolean checkCanDoLoadMore(PtrFrameLayout frame,
					View content, View footer) {
	            // Load-more is offered only while isrefresh is true and the list is scrolled to
	            // its end.
	            return isrefresh?PtrDefaultHandler2.checkContentCanBePulledUp(frame, content, footer):false;
			}
			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content,
					View header) {
				 return PtrDefaultHandler2.checkContentCanBePulledDown(frame, content, header);
			}
		});
	}
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		activity.unregisterMyOnTouchListener(this);
	}
	

	public void startTask(PageViewURL pageUrl) {
		startTask(pageUrl,true, false);
	}
	/**
	 * isFirst=true means an initial load, isPull=true with isFirst=false means pull-down refresh,
	 * and both false means load-more; the success handler branches on this pair.
	 */
	public void startTask(PageViewURL pageUrl, final boolean isFirst, final boolean isPull) {
		RequestParams requestParams = new RequestParams();
		// The page size of 10 matches the 10-row thresholds in onSuccess and renderResult.
		requestParams.put("limit", 10);
		requestParams.put("offset", pageId);
		
		TaskMgr.doGet(getActivity(), pageUrl, requestParams, new DjHttpRespHandler(true) {
			@Override
			public void onSuccess(List<? extends BaseViewModel> list) {
				super.onSuccess(list);
				rl_empty.setVisibility(View.GONE);
				ptrFrameLayout.refreshComplete();
				rl_coupon_order.removeView(loading);
				// Refresh: a full page of 10 or more rows removes the end marker and turns
				// load-more back on, then falls through to renderResult to replace the rows.
				if(isPull && !isFirst){
					// 删除底部栏
					if (list.size()>=10) {
						lv_mycoupon_order_list.removeFooterView(listBottom);
						isrefresh = true;
					} 
				}else if(!isPull && !isFirst) {
					if(list != null && list.size() != 0) {
						renderResult((List<MyShopingOrders.Shop>) list, true);
					} else {
						// 添加底部栏
						lv_mycoupon_order_list.addFooterView(listBottom);
						isrefresh = false;
					}
					// Returns so load-more results are not rendered a second time by the call
					// below.
					return;
				}
				// Initial load and refresh render with isLoadMore=false.
				renderResult((List<MyShopingOrders.Shop>) list);
			}

			@Override
			public void onNetworkError(Context context, ErrorType error) {
				super.onNetworkError(context, error);
				defaultView();
				// defaultView clears rl_empty before the error view is added, so repeated failures
				// show only one error view.
				rl_empty.addView(getErrowView());
			}
			
			@Override
			public void onFailure(Throwable ex) {
				super.onFailure(ex);
				defaultView();
				rl_empty.addView(getErrowView());
			}
			
			@Override
			public void onServerError() {
				super.onServerError();
				defaultView();
				rl_empty.addView(getServerErrowView());
			}
		});
	}
	/**
	 * Shared cleanup for all error callbacks: shows the empty area, stops the refresh animation
	 * and drops the loading overlay.
	 */
	private void defaultView(){
		rl_empty.setVisibility(View.VISIBLE);
		rl_empty.removeAllViews();
		ptrFrameLayout.refreshComplete();
		rl_coupon_order.removeView(loading);
	}
	@Override
	protected void onServiceWork(View v) {
		super.onServiceWork(v);
		rl_empty.setVisibility(View.GONE);
		rl_coupon_order.addView(loading);
		startTask(PageViewURL.MY_ORDERLIST);
	}
	@Override
	protected void onNetWork(View v) {
		rl_empty.setVisibility(View.GONE);
		rl_coupon_order.addView(loading);
		startTask(PageViewURL.MY_ORDERLIST);
	}
	/**
	 * Non-load-more render, used for the first load and for refresh.
	 */
	protected void renderResult(List<Shop> list) {
		renderResult(list , false);
	}
	protected void renderResult(List<Shop> list, boolean isLoadMore) {
		// A null or empty result shows the "no order" view and disables load-more.
		if(list==null||list.size()==0){
			rl_empty.setVisibility(View.VISIBLE);
			rl_empty.removeAllViews();
			rl_empty.addView(emptyView);
			isrefresh = false;
		}else{
			// On the first render the adapter takes the list directly. Example: 7 rows is under
			// 10, so the blank footer is added and load-more is turned off.
			if(myadapter==null){
				myadapter = new Myadapter(lv_mycoupon_order_list,list);
				lv_mycoupon_order_list.setAdapter(myadapter);
				if(list.size() < 10) {
					lv_mycoupon_order_list.addFooterView(listBottomBlank);
					isrefresh = false;
				}
			}else {
				// A short load-more page means the last page was reached, so the end marker is
				// added.
				if(list.size() < 10 && isLoadMore) {
					lv_mycoupon_order_list.addFooterView(listBottom);
					isrefresh = false;
				}
				//刷新之后数据
				myadapter.setmDatas(list);
				myadapter.notifyDataSetChanged();
			}
		}
	}

	class Myadapter extends DefaultAdapter<Shop>{
		private int end_click=-1;
		private Shop notifyOrder;

		public Myadapter(ListView lvUsing, List<Shop> shop) {
			super(lvUsing, shop);
		}
		
		@Override
		public void setmDatas(List<Shop> mDatas){
			if(pageId==1){
				this.mDatas=mDatas;	
			}else if(this.mDatas!=null){
				this.mDatas.addAll(mDatas);
			}
		}
		public void deleteAll(){
			mDatas.clear();
			notifyDataSetChanged();
		}
		/**
		 * When position equals end_click, end_click resets to -1 and notifyOrder is returned if
		 * set; otherwise the row at position is returned.
		 */
		public Shop getShop(List<Shop> getmDatas,int position){
			if(end_click == position){
				end_click = -1;
				if(notifyOrder != null){
					return notifyOrder;
				} 
			} 
			return getmDatas.get(position);
		}
		class MyHolder{
			private FontsTextView tv_coupon_name;
			private FontsTextView tv_coupon_state;
			private FontsTextView tv_coupon_price;
			private FontsTextView tv_valid_period;
			private CustomShapeImageView iv_coupon;
			private LinearLayout lb_order;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			MyHolder myHoler;
			// View-holder pattern: child views are looked up once per inflated row and read back
			// from the tag when the row is recycled.
			if(convertView==null){
				convertView=UIUtils.inflate(R.layout.item_coupon_order);
				myHoler=new MyHolder();
				myHoler.tv_coupon_name=(FontsTextView) convertView. findViewById(R.id.tv_coupon_name);
				myHoler.tv_coupon_state=(FontsTextView) convertView. findViewById(R.id.tv_coupon_state);
				myHoler.tv_coupon_price=(FontsTextView) convertView. findViewById(R.id.tv_coupon_price);
				myHoler.tv_valid_period=(FontsTextView) convertView. findViewById(R.id.tv_valid_period);
				myHoler.iv_coupon=(CustomShapeImageView) convertView. findViewById(R.id.iv_coupon);
				myHoler.lb_order=(LinearLayout) convertView.findViewById(R.id.lb_order);
				convertView.setTag(myHoler);
			}else{
				myHoler=(MyHolder) convertView.getTag();
			}
			final MyShopingOrders.Shop mso=getShop(getmDatas(),position);
			//优惠券名称
			myHoler.tv_coupon_name.setText(mso.promo_coupon_name);
			//有效期
			myHoler.tv_valid_period.setText("有效期:"+mso.promo_coupon_effective_time);
			//状态
			myHoler.tv_coupon_state.setText(mso.promo_coupon_state);
			// The colour is picked by matching the displayed state text; states outside these five
			// set no colour here.
			if(myHoler.tv_coupon_state.getText().equals("待消费")){
				myHoler.tv_coupon_state.setTextColor(getResources().getColor(R.color.park_details_lately));
			}else if(myHoler.tv_coupon_state.getText().equals("退款申请中")){
				myHoler.tv_coupon_state.setTextColor(getResources().getColor(R.color.charge_red));
			}else if(myHoler.tv_coupon_state.getText().equals("已退款")){
				myHoler.tv_coupon_state.setTextColor(getResources().getColor(R.color.text_color));
			}else if(myHoler.tv_coupon_state.getText().equals("已完成")){
				myHoler.tv_coupon_state.setTextColor(getResources().getColor(R.color.text_color));
			}else if(myHoler.tv_coupon_state.getText().equals("消费中")){
				myHoler.tv_coupon_state.setTextColor(getResources().getColor(R.color.pile_yellow));
			}
			//价格
			myHoler.tv_coupon_price.setText(mso.promo_coupon_price);
			//图片
			if(mso.avatar!=null){
				ImageLoader.getInstance().displayImage(mso.avatar.org_url, myHoler.iv_coupon ,EdConstants.OPTIONS);
			}
			myHoler.lb_order.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Bundle bundle=new Bundle();
					// The detail screen receives the order id under "extra.card.detail" and the
					// "couponorder" flag.
					bundle.putInt("extra.card.detail", mso.id);
					bundle.putString("flags", "couponorder");
					UIUtils.startActivity(getActivity(), CouOrderDetailAct.class, false, bundle);
				}
			});
			return convertView;
		}
		
	}

	@Override
	public boolean onTouch(MotionEvent ev) {
		// Touches forwarded by the activity go to a detector with the default no-op listener, and
		// its result is returned.
		return mGestureDetector.onTouchEvent(ev);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Before onActivityCreated has run, the list is null and nothing is done.
		if(lv_mycoupon_order_list != null) {
			if(myadapter == null) {
				startTask(PageViewURL.MY_ORDERLIST);
			} else {
				// Removes the end marker left by earlier paging and disables load-more until the
				// reload below decides again.
				if (lv_mycoupon_order_list.getFooterViewsCount() > 0 && pageId > 1) {
					lv_mycoupon_order_list.removeFooterView(listBottom);
					isrefresh = false;
				} 
				// Detaches the loading view first so that adding it again does not fail because it
				// already has a parent.
				ViewUtils.removeSelfFromParent(loading);
				rl_coupon_order.addView(loading, params);
				myadapter.deleteAll();
				// pageId must be 1 before the request so setmDatas replaces the cleared rows
				// instead of appending to them.
				pageId = 1;
				startTask(PageViewURL.MY_ORDERLIST, false, true);
			}
		}
	}
}
