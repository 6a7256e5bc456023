/*
 * Shows the details of one promotional coupon, fetched by id from the COUPON_DETAIL endpoint along
 * with a position, and links its views to further screens. getBundle reads the id and flags extras
 * and makes a first fetch that only parses the response into mPromoCouponDetail. startTask runs on
 * every resume, on pull-to-refresh and on a network-error retry; it fetches again, refreshes the
 * page and calls setData to fill the views that initView looked up. The branch store list is
 * sorted by distance in place, and its first entry supplies the shown store name, distance,
 * address and phone. Scrolling moves a bar between two containers and fades in a title strip.
 */
package com.alterex.eagle.service;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.amap.api.maps.model.LatLng;
import com.alterex.eagle.PageViewURL;
import com.alterex.eagle.R;
import com.alterex.eagle.account.LoginActivity;
import com.alterex.eagle.base.BaseActivity;
import com.alterex.eagle.broadcast.ListenerManager;
import com.alterex.eagle.broadcast.ReceiveBroadListener;
import com.alterex.eagle.constants.EdConstants;
import com.pelnodor.utils.ErrorType;
import com.alterex.eagle.http.task.DjHttpRespHandler;
import com.alterex.eagle.http.task.TaskMgr;
import com.alterex.eagle.model.PromoCouponDetail;
import com.alterex.eagle.personal.coupon.DetailWebAct;
import com.alterex.eagle.personal.coupon.SecuritySerAct;
import com.alterex.eagle.tools.DialogUtils;
import com.alterex.eagle.tools.JSONUtils;
import com.alterex.eagle.tools.SPUtils;
import com.alterex.eagle.tools.StringUtils;
import com.alterex.eagle.tools.UIUtils;
import com.alterex.eagle.tools.UserUtils;
import com.alterex.eagle.tools.Utils;
import com.alterex.eagle.view.FontsTextView;
import com.alterex.eagle.view.LoadingPage.LoadResult;
import com.alterex.eagle.view.MarqueeTextView;
import com.alterex.eagle.view.MyScrollView;
import com.loopj.android.http.RequestParams;
import com.squareup.picasso.Picasso;
import com.tendcloud.tenddata.TCAgent;

import in.srain.cube.views.ptr.PtrDefaultHandler2;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.header.MaterialHeader;

import java.text.DecimalFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONObject;

public class CouponDetailActivity extends BaseActivity implements MyScrollView.OnScrollListener, ReceiveBroadListener{
	
	private MyScrollView mScrollView;
	private PromoCouponDetail mPromoCouponDetail;
	/**
	 * Shared by the cases in onClick; each case that uses it builds a fresh Bundle before filling
	 * it.
	 */
	private Bundle bundle;
	/**
	 * Phone of the nearest branch store, set by setData and passed to the call dialog; it is null
	 * when the store list is null or empty.
	 */
	private String tel;
	/**
	 * Read from the "flags" extra in getBundle and compared with equals in back(), onClick and
	 * onKeyDown, so those calls need the extra to be present.
	 */
	private String flags;
	/**
	 * Scroll offset where the bar gets pinned and the title strip turns fully opaque; onScroll
	 * recomputes it as mSearchLayoutTop minus 48dp.
	 */
	private int searchLayoutTop;
    /**
     * Bottom of mRlTop in pixels, captured once after the first layout pass. It is 0 until then,
     * which makes searchLayoutTop negative, so any scroll pins the bar.
     */
    private int mSearchLayoutTop;
    private RelativeLayout mRlTop, mRlBar, rl_btn_back, rl_call_phone;
    private LinearLayout mRlBottom, ll_bar, ll_no_picture, mLlTitle, linearLeftInfo;
    private ViewTreeObserver mTreeObserver;
    private ImageView iv_coupon, mBtnBack;
    /**
     * Coupon id taken from the "extra.coupon.what" extra; Bundle.getInt gives 0 when the key is
     * absent. Both fetches send it as the "id" parameter.
     */
    private int id;
    private FontsTextView tv_coupon_name, tv_saled_amount,tv_anytime_refund, tv_offtime_refund, tv_detail,
    tv_all_shops, tv_company, tv_company_address, tv_more_details, iv_album, tv_extra_date,
    tv_coupon_price, tv_price,tv_combo_content,tv_valid_period,tv_promo_rules,tv_book_info,tv_company_distance;
    private Intent intent;
    private Button  btn_confirm_buy;
    private ImageButton btn_back;
	private PtrFrameLayout ptrFrameLayout;
	/**
	 * Position sent when EdConstants.mLoacation is null; whichever request method runs first
	 * creates it from a fixed coordinate.
	 */
	private LatLng destLat;
	private MarqueeTextView mTvTitle;
    /**
     * Registered in initView and unregistered in onDestroy, so that receiveBroadInfo can close
     * this screen while it is alive.
     */
    private ListenerManager listenerManager;
	
	@Override
	public void getBundle() {
		id = getIntent().getExtras().getInt("extra.coupon.what");
		flags= getIntent().getExtras().getString("flags");
		// This fetch only parses the result into mPromoCouponDetail and touches no content views.
		// On a network or server error it switches the page to an error state and restores the
		// title and back icon.
		startCouponTask(PageViewURL.COUPON_DETAIL);
	}
	
	public void startCouponTask(PageViewURL pageViewURL){
		RequestParams params = new RequestParams();
		if(destLat == null){
			destLat = new LatLng(31.230416, 121.473701);
		}
		params.put("id", id);
		// The current location is used when one is known; otherwise the fallback coordinate in
		// destLat is sent.
		if(EdConstants.mLoacation == null){
			params.put("current_lng", destLat.longitude);
			params.put("current_lat", destLat.latitude);
		}else{
			params.put("current_lng", EdConstants.mLoacation.longitude);
			params.put("current_lat", EdConstants.mLoacation.latitude);
		}
  	    TaskMgr.doGet(this, pageViewURL , params, new DjHttpRespHandler(false) {
  	    	
  	    	@Override
  	    	public void onSuccess(JSONObject jo) {
  	    		mPromoCouponDetail = JSONUtils.fromJson(jo.toString(), PromoCouponDetail.class);
  			}
  	    	
  	    	@Override
  	    	public void onNetworkError(Context context, ErrorType error) {
  	    		super.onNetworkError(context, error);
  	    		refreshPage(LoadResult.ERROR);
  	    		mContentView.initTitleText(getString(R.string.service_coupon_detail));
  	        	mContentView.initLeftImg(R.drawable.back_more_btn_nav);
  	    	}
  	    	@Override
  	    	public void onServerError() {
  	    		super.onServerError();
  	    		refreshPage(LoadResult.SERVER_ERO);
  	        	mContentView.initLeftImg(R.drawable.back_more_btn_nav);
  	        	mContentView.initTitleText(getString(R.string.service_coupon_detail));
  	    	}
      });   
	}
	
	@Override
	public void netErrorListener(){
		// The retry reuses startTask, which also ends the pull-to-refresh animation once
		// ptrFrameLayout exists.
		startTask(ptrFrameLayout);
	}
	@Override
	protected void back() {
		if (flags.equals("mycoupon")||flags.equals("orderdetail")) {
			finish();
		}else{
			finish();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refetches every time the screen returns to the front. ptrFrameLayout is still null
		// before initView runs, and startTask checks for that.
		startTask(ptrFrameLayout);
		// Paired with onPageEnd in onPause under the same page key.
		TCAgent.onPageStart(this, "FW_0030_page");
	}
	@Override
	protected void onPause(){
		super.onPause();
		TCAgent.onPageEnd(this, "FW_0030_page");
	}
	@Override
	protected void onDestroy(){
		super.onDestroy();
		if(listenerManager != null){
			listenerManager.unregisterBroadListener(this);
		}
	}
	@Override
	protected LoadResult load() {
		// Reports success at once without a request; the data comes through the COUPON_DETAIL
		// callbacks instead.
		mContentView.initLeftImg(R.drawable.back_more_btn_nav);
		return LoadResult.SUCCEED;
	}

	@Override
	public int getLayout() {
		return R.layout.activity_coupon_detail_new;
	}

	@Override
	public View initView(View mLoadedView) {
		listenerManager = ListenerManager.getInstance();
		listenerManager.registerBroadListener(this);
		assignEvent(R.drawable.back_more_btn_nav, 0,getString(R.string.service_coupon_detail));
		mLlTitle = (LinearLayout) mLoadedView.findViewById(R.id.ll_title);
		mBtnBack = (ImageView) mLoadedView.findViewById(R.id.btn_back1);
		mTvTitle = (MarqueeTextView) mLoadedView.findViewById(R.id.mtv_title);
		// Dereferences mPromoCouponDetail, so the detail must already be parsed when this method
		// runs.
		mTvTitle.setText(mPromoCouponDetail.title);
		ptrFrameLayout = (PtrFrameLayout) mLoadedView.findViewById(R.id.refresh_view);
		MaterialHeader header = UIUtils.getRefreshView(this, ptrFrameLayout);
		
		ptrFrameLayout.setHeaderView(header);
		ptrFrameLayout.addPtrUIHandler(header);
		// Pull-down starts a refetch and hides the floating back icon and title until onScroll
		// shows them again. Load-more never starts, because checkCanDoLoadMore returns false.
		ptrFrameLayout.setPtrHandler(new PtrDefaultHandler2() {
			
			@Override
			public void onLoadMoreBegin(PtrFrameLayout frame) {
				mBtnBack.setVisibility(View.GONE);
				mTvTitle.setVisibility(View.GONE);
			}
			
			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				startTask(ptrFrameLayout);
				mBtnBack.setVisibility(View.GONE);
				mTvTitle.setVisibility(View.GONE);
			}
			
			@Override
			public boolean checkCanDoLoadMore(PtrFrameLayout frame,
					View content, View footer) {
				return false;
			}
			
			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content,
					View header) {
				// Pull-down is allowed only when the library helper reports that the content can
				// be pulled down.
				return PtrDefaultHandler2.checkContentCanBePulledDown(frame, content, header);
			}
		});
		mScrollView = (MyScrollView) mLoadedView.findViewById(R.id.osl_layout);
		mScrollView.setOnScrollListener(this);
		mRlTop = (RelativeLayout) mLoadedView.findViewById(R.id.rl_top);
		mRlBar = (RelativeLayout) mLoadedView.findViewById(R.id.rl_bar);
		mRlBottom = (LinearLayout) mLoadedView.findViewById(R.id.rl_bottom);
		ll_bar = (LinearLayout) mLoadedView.findViewById(R.id.ll_bar);
		ll_no_picture = (LinearLayout) mLoadedView.findViewById(R.id.ll_no_picture);
		iv_coupon =(ImageView) mLoadedView.findViewById(R.id.iv_coupon);
		iv_album =(FontsTextView) mLoadedView.findViewById(R.id.iv_album);
		iv_album.setOnClickListener(this);
		tv_coupon_name = (FontsTextView) mLoadedView.findViewById(R.id.tv_coupon_name);
		tv_saled_amount = (FontsTextView) mLoadedView.findViewById(R.id.tv_saled_amount);
		tv_anytime_refund = (FontsTextView) mLoadedView.findViewById(R.id.tv_anytime_refund);
		tv_offtime_refund = (FontsTextView) mLoadedView.findViewById(R.id.tv_offtime_refund);
		tv_detail = (FontsTextView) mLoadedView.findViewById(R.id.tv_detail);
		tv_all_shops = (FontsTextView) mLoadedView.findViewById(R.id.tv_all_shops);
		tv_company = (FontsTextView) mLoadedView.findViewById(R.id.tv_company);
		rl_call_phone = (RelativeLayout) mLoadedView.findViewById(R.id.rl_call_phone);
		tv_company_address = (FontsTextView) mLoadedView.findViewById(R.id.tv_company_address);
		tv_more_details = (FontsTextView) mLoadedView.findViewById(R.id.tv_more_details);
		tv_combo_content = (FontsTextView) mLoadedView.findViewById(R.id.tv_combo_content);
		tv_valid_period = (FontsTextView) mLoadedView.findViewById(R.id.tv_valid_period);
		tv_promo_rules = (FontsTextView) mLoadedView.findViewById(R.id.tv_promo_rules);
		tv_extra_date = (FontsTextView) mLoadedView.findViewById(R.id.tv_extra_date);
		tv_book_info = (FontsTextView) mLoadedView.findViewById(R.id.tv_book_info);
		tv_price = (FontsTextView) mLoadedView.findViewById(R.id.tv_price);
		tv_coupon_price = (FontsTextView) mLoadedView.findViewById(R.id.tv_coupon_price);
		btn_confirm_buy = (Button) mLoadedView.findViewById(R.id.btn_confirm_buy);
		linearLeftInfo  = (LinearLayout) mLoadedView.findViewById(R.id.linear_left_whole_info);
		rl_btn_back = (RelativeLayout) mLoadedView.findViewById(R.id.rl_btn_back);
        rl_btn_back.setOnClickListener(this);
        mTreeObserver = mRlTop.getViewTreeObserver();
        // The listener removes itself on its first call, so later layout changes to mRlTop are not
        // tracked. The isAlive check is needed because removing a listener from a dead observer
        // throws IllegalStateException.
        mTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (mTreeObserver.isAlive()) {
                    mTreeObserver.removeGlobalOnLayoutListener(this);
                }
                mSearchLayoutTop = mRlTop.getBottom();
            }
        });
        // setData writes to every view field assigned above, so it has to run last.
        setData();
        return mLoadedView;
	}
	
	private void setData() {
		// getRecentStore returns null for a null or empty list, and then tel stays null.
		PromoCouponDetail.Store recentStore = getRecentStore(mPromoCouponDetail.branch_store_list);
		tel = recentStore == null ? null : recentStore.phone;
		tv_coupon_name.setText(mPromoCouponDetail.title);
		// selled_count is concatenated with "" so that a string is passed into the format
		// resource.
		tv_saled_amount.setText(getString(R.string.coupon_sales, mPromoCouponDetail.selled_count + ""));
		// A null image URL shows the no-picture layout instead. Picasso shows the loading drawable
		// until the image arrives.
		if(mPromoCouponDetail.info_img != null){
			Picasso.with(this).load(mPromoCouponDetail.info_img)
			.placeholder(R.drawable.img_loading)
			.into(iv_coupon);
		} else {
			ll_no_picture.setVisibility(View.VISIBLE);
		}
		tv_price.setText(mPromoCouponDetail.real_price);
		tv_coupon_price.setText(getString(R.string.coupon_price, mPromoCouponDetail.promo_price));
		//加入中划线
		tv_coupon_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
		// The etc text is shown only when it is non-empty. When business_store_content is non-null
		// it is put in front in brackets, e.g. content "A" and etc "B" give "[A]B".
		if(!StringUtils.isEmpty(mPromoCouponDetail.etc)){
			if(mPromoCouponDetail.business_store_content != null){
				tv_detail.setText("[" + mPromoCouponDetail.business_store_content +"]" + mPromoCouponDetail.etc);
			}
			else{
				tv_detail.setText(""+ mPromoCouponDetail.etc);
			}
		}
		// The anytime label is shown if any entry matches the first literal. The offtime label is
		// hidden when entry 0 is not the second literal, but a later match shows it again: for the
		// two entries in that order, i=0 shows anytime and hides offtime, then i=1 shows offtime.
		// An empty array leaves both labels as laid out.
		for(int i = 0; i < mPromoCouponDetail.refund_type.length; i++){
			if(mPromoCouponDetail.refund_type[i].equals("随时退")){
				tv_anytime_refund.setVisibility(View.VISIBLE);
			}
			if(mPromoCouponDetail.refund_type[i].equals("过期退")){
				tv_offtime_refund.setVisibility(View.VISIBLE);
			}else if(i == 0){
				tv_offtime_refund.setVisibility(View.GONE);
			}
		}
		if(!StringUtils.isEmpty(mPromoCouponDetail.combo_content)){
			tv_combo_content.setText(mPromoCouponDetail.combo_content);
		}
		if(!StringUtils.isEmpty(mPromoCouponDetail.effective_time)){
			tv_valid_period.setText(mPromoCouponDetail.effective_time);	
		}
		// When no appointment is needed but appointment text exists, no branch matches and
		// tv_book_info keeps its layout text.
		if(!mPromoCouponDetail.need_appointment && StringUtils.isEmpty(mPromoCouponDetail.appointment)){
			tv_book_info.setText(getString(R.string.no_appoint));
		}else if(mPromoCouponDetail.need_appointment && StringUtils.isEmpty(mPromoCouponDetail.appointment)){
			tv_book_info.setText(getString(R.string.need_appoint));
		}else if(mPromoCouponDetail.need_appointment){
			tv_book_info.setText(mPromoCouponDetail.appointment);
		}
		if(StringUtils.isEmpty(mPromoCouponDetail.exclusions)){
			tv_extra_date.setText("暂无");
		}else{
			tv_extra_date.setText(mPromoCouponDetail.exclusions);
		}
		if(StringUtils.isEmpty(mPromoCouponDetail.promo_rule)){
			tv_promo_rules.setText("暂无");
		}else{
			tv_promo_rules.setText(mPromoCouponDetail.promo_rule);
		}
		// "0" hides the buy button and "1" shows it. Any other value leaves the visibility from
		// the layout.
		if(mPromoCouponDetail.about_service.equals("0")){
			btn_confirm_buy.setVisibility(View.GONE);
		}
		
		else if(mPromoCouponDetail.about_service.equals("1")){
			btn_confirm_buy.setVisibility(View.VISIBLE);	
			// The checks run in order: an invalid status, then sold_out, then the off-sale text;
			// each of these disables the button and greys it out. When both fields are empty, the
			// button stays visible with its text unchanged.
			if(!StringUtils.isEmpty(mPromoCouponDetail.seller_over_state) ||!StringUtils.isEmpty(mPromoCouponDetail.status)){
			if(getString(R.string.coup_invalid).equals(mPromoCouponDetail.status)){
				btn_confirm_buy.setText(getString(R.string.sold_end));
				btn_confirm_buy.setEnabled(false);
				btn_confirm_buy.setBackgroundColor(getResources().getColor(R.color.park_details_split_line));
			}else if("sold_out".equals(mPromoCouponDetail.seller_over_state)){
				btn_confirm_buy.setText(getString(R.string.sold_none));
				btn_confirm_buy.setEnabled(false);
				btn_confirm_buy.setBackgroundColor(getResources().getColor(R.color.park_details_split_line));
			}else if(getString(R.string.off_sale).equals(mPromoCouponDetail.seller_over_state)){
				btn_confirm_buy.setText(getString(R.string.off_sale));
				btn_confirm_buy.setEnabled(false);
				btn_confirm_buy.setBackgroundColor(getResources().getColor(R.color.park_details_split_line));
			}else if ("sold_out".equals(mPromoCouponDetail.seller_over_state)||mPromoCouponDetail.need_appointment) {
				btn_confirm_buy.setText(getString(R.string.sold_now));
				btn_confirm_buy.setEnabled(true);
			}else{
				btn_confirm_buy.setText(getString(R.string.sold_now));
				btn_confirm_buy.setEnabled(true);
			}
			}
		}
		// Only an exact empty string hides the more-details link; a null promo_content leaves it
		// visible.
		if("".equals(mPromoCouponDetail.promo_content)){
			tv_more_details.setVisibility(View.GONE);
		}else{
			tv_more_details.setVisibility(View.VISIBLE);
		}
		// The album label shows the image count, e.g. three URLs give "3".
		if(mPromoCouponDetail.image_content.length <1){
			iv_album.setVisibility(View.GONE);
		}else{
			iv_album.setVisibility(View.VISIBLE);
			iv_album.setText( mPromoCouponDetail.image_content.length +"");
		}
		tv_all_shops.setOnClickListener(this);
		btn_confirm_buy.setOnClickListener(this);
		tv_more_details.setOnClickListener(this);
		tv_anytime_refund.setOnClickListener(this);
		tv_offtime_refund.setOnClickListener(this);
		iv_coupon.setOnClickListener(this);
		linearLeftInfo.setOnClickListener(this);
		rl_call_phone.setOnClickListener(this);
		// A single store is shown without the all-shops link. With more than one store, the link
		// shows the count, e.g. "4" for four stores. A null list leaves these views untouched.
		if(mPromoCouponDetail.branch_store_list!=null){
			if(mPromoCouponDetail.branch_store_list.size()<=1){
				tv_all_shops.setVisibility(View.GONE);
				if(recentStore != null){
					setBranchStore();
				}
			}else if (mPromoCouponDetail.branch_store_list.size()>1) {
				setBranchStore();
				tv_all_shops.setVisibility(View.VISIBLE);
				tv_all_shops.setText(getString(R.string.coupon_shops, ""+mPromoCouponDetail.branch_store_list.size()));
			}
		}
		
	}
	/**
	 * Sorts the given list in place by ascending current_distance and returns its first entry,
	 * which is the nearest store. It returns null for a null or empty list. The loop always
	 * returns on its first pass.
	 */
	private PromoCouponDetail.Store getRecentStore(List<PromoCouponDetail.Store> stores){
		PromoCouponDetail.Store mStore = null;
		if(stores == null || stores.size() == 0){
			return mStore;
		}
		sortByDistance(stores);
		for(int i = 0 ; i<stores.size(); i++){
			mStore = stores.get(i);
			return mStore;
		}
		return mStore;
	}
	private void sortByDistance(List<PromoCouponDetail.Store> list){
		if(list!=null){
			// Ascending order: a nearer store compares as smaller, e.g. 0.3 against 1.2 gives -1.
			Collections.sort(list, new Comparator<PromoCouponDetail.Store>(){
				@Override
				public int compare(PromoCouponDetail.Store storeCurr, PromoCouponDetail.Store storeNext){
					//三目判断：1等于2时为0，1大于2时为1，否则为-1
					return (storeCurr.current_distance == storeNext.current_distance) ?
						0 : ((storeCurr.current_distance) > (storeNext.current_distance) ? 1 : -1);
				}
			});
		}
	}
	/**
	 * Calls getRecentStore without a null check, so it needs a non-empty store list; setData calls
	 * it only when there is a nearest store or more than one store.
	 */
	public void setBranchStore(){
		tv_company.setText(getRecentStore(mPromoCouponDetail.branch_store_list).name);
		getFormatDistance();
	}
	/**
	 * current_distance is in km. Below 1 it is shown in whole metres, e.g. 0.35 gives "350m·".
	 * From 1 up to below 100 it gets one decimal, e.g. 12.34 gives "12.3km·". From 100 up it is
	 * truncated to whole km, e.g. 152.8 gives "152km·". The store's address follows the dot.
	 */
	public void getFormatDistance(){
		// Each getRecentStore call here sorts the list again. The three separate ifs cover all
		// non-NaN values, so exactly one of them sets the address text.
		float dis = getRecentStore(mPromoCouponDetail.branch_store_list).current_distance;
		if(dis < 1){
			tv_company_address.setText((int)(dis*1000) + "m·" +
					getRecentStore(mPromoCouponDetail.branch_store_list).address);
		}
		if(dis >=1 & dis < 100){
			DecimalFormat fnum = new DecimalFormat("##0.0");
			String dstr=fnum.format(dis);
			tv_company_address.setText(dstr + "km·" +
					getRecentStore(mPromoCouponDetail.branch_store_list).address);
		}
		if(dis >= 100){
			tv_company_address.setText((int)(dis) + "km·" +
					getRecentStore(mPromoCouponDetail.branch_store_list).address);
		}
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.iv_coupon:
			if(mPromoCouponDetail.image_content.length >=1){
				// When Utils.getAPNType returns -1, a network-error toast is shown instead of the
				// image pager. The album button below skips this check.
				if(Utils.getAPNType(getApplicationContext()) == -1){
					UIUtils.showToastSafe(getString(R.string.net_Error));
				}else{
					bundle = new Bundle();
					bundle.putStringArray("coupon_img", mPromoCouponDetail.image_content);
					UIUtils.startActivity(this, CouponImagePagerNew.class, false, bundle);
				}
			}
			break;
		case R.id.tv_anytime_refund:
			bundle = new Bundle();
			bundle.putString("security", "anytime");
			UIUtils.startActivity(this, SecuritySerAct.class, false, bundle);
			TCAgent.onEvent(this, "FW_0030_button", "02");
			break;
		case R.id.tv_offtime_refund:
			bundle = new Bundle();
			bundle.putString("security", "offtime");
			UIUtils.startActivity(this, SecuritySerAct.class, false, bundle);
			TCAgent.onEvent(this, "FW_0030_button", "04");
			break;
		case R.id.rl_btn_back:
		case R.id.btn_back:
		case R.id.btn_back1:
			if (flags.equals("mycoupon")||flags.equals("orderdetail")) {
				finish();
			}else{
				finish();
			}
			break;
		case R.id.iv_album:
			if(mPromoCouponDetail.image_content.length >=1){
				bundle = new Bundle();
				bundle.putStringArray("coupon_img", mPromoCouponDetail.image_content);
				UIUtils.startActivity(this, CouponImagePagerNew.class, false, bundle);
			}
			break;
		case R.id.btn_confirm_buy:
			bundle = new Bundle();
			// When the saved user's isAny() is true, the login screen opens with the stored phone
			// and a bottom-enter animation. Otherwise the order confirmation screen gets the
			// coupon id, the serialized detail and the "mycoup" extra, which is 0 when absent.
			if(UserUtils.loadUserFromSp().isAny()){
				bundle.putString("screen", "screen");
				bundle.putString("phone", SPUtils.getString("userPhone", ""));
				UIUtils.startActivity(this, LoginActivity.class, false, bundle);
				UIUtils.bottomEnter(this);
			}else{
				int mycoupon = getIntent().getExtras().getInt("mycoup");
   			    bundle.putInt("extra.coupon.what", mPromoCouponDetail.id);
   			    bundle.putSerializable("edconstants.coupon.extra", mPromoCouponDetail);
   			    bundle.putInt("coupon", mycoupon);
   			    UIUtils.startActivity(this, ConfirmOrderAct.class, false, bundle);
			}
			break;
		case R.id.linear_left_whole_info:
			// Without a nearest store nothing opens. With one, the map screen gets that store's
			// name, address, coordinates, distance and phone, plus flag 2.
			if(getRecentStore(mPromoCouponDetail.branch_store_list) == null) break;
			bundle = new Bundle();
			bundle.putString("name", getRecentStore(mPromoCouponDetail.branch_store_list).name);
			bundle.putString("address", getRecentStore(mPromoCouponDetail.branch_store_list).address);
			bundle.putDouble("longitude", getRecentStore(mPromoCouponDetail.branch_store_list).longitude);
			bundle.putDouble("latitude", getRecentStore(mPromoCouponDetail.branch_store_list).latitude);
			bundle.putFloat("current_distance", getRecentStore(mPromoCouponDetail.branch_store_list).current_distance);
			bundle.putInt("flag", 2);
			bundle.putString("phone", getRecentStore(mPromoCouponDetail.branch_store_list).phone);
			UIUtils.startActivity(this, StoreMapAct.class, false, bundle);
			break;
		case R.id.rl_call_phone:
			// tel can be null here when the coupon has no branch stores.
			DialogUtils.showCallTelDialog(this, tel,
					getResources().getString(R.string.call_phone_content),
					getResources().getString(R.string.cancel),
					getResources().getString(R.string.call),
					1);
			break;
		case R.id.tv_all_shops:
			Bundle shopBundle = new Bundle();
			// Passes the whole serialized detail rather than only the store list.
			shopBundle.putSerializable("edconstants.store.extra", mPromoCouponDetail);
			UIUtils.startActivity(this, ShopListAct.class, false, shopBundle);
			break;
		case R.id.tv_more_details:
			bundle = new Bundle();
			bundle.putInt("edconstants.detail.extra", mPromoCouponDetail.id);
			UIUtils.startActivity(this, DetailWebAct.class, false, bundle);
			break;
		default:
			break;
		}
		
	}
	public void startTask(final PtrFrameLayout ptrFrameLayout){
		RequestParams params = new RequestParams();
		if(destLat == null){
			destLat = new LatLng(31.230416,121.473701);
		}
		params.put("id", id);
		if(EdConstants.mLoacation == null){
			params.put("current_lng", destLat.longitude);
			params.put("current_lat", destLat.latitude);
		}else{
			params.put("current_lng", EdConstants.mLoacation.longitude);
			params.put("current_lat", EdConstants.mLoacation.latitude);
		}
		TaskMgr.doGet(mBaseAct, PageViewURL.COUPON_DETAIL , params, new DjHttpRespHandler(false){
			
			@Override
			public void onSuccess(JSONObject jo) {
				mPromoCouponDetail = JSONUtils.fromJson(jo.toString(), PromoCouponDetail.class);
				// refreshPage runs before setData, so the page is marked loaded before the views
				// are filled with the new detail.
				refreshPage(LoadResult.SUCCEED);
				setData();
				if(ptrFrameLayout!=null){
					ptrFrameLayout.refreshComplete();
				}
			}
			
			@Override
			public void onFailure(Throwable ex) {
				super.onFailure(ex);
				// Restores the title and back icon. Only onFailure also switches the page to the
				// error state; every failure path ends the refresh animation.
				assignEvent(R.drawable.back_more_btn_nav, 0,getString(R.string.service_coupon_detail));
				refreshPage(LoadResult.ERROR);
				if(ptrFrameLayout!=null){
					ptrFrameLayout.refreshComplete();
				}
			}
			
			@Override
			public void onNetworkError(Context context, ErrorType error) {
				super.onNetworkError(context, error);
				assignEvent(R.drawable.back_more_btn_nav, 0,getString(R.string.service_coupon_detail));
				if(ptrFrameLayout!=null){
					ptrFrameLayout.refreshComplete();
				}
			}
			@Override
			public void onServerError() {
				super.onServerError();
				assignEvent(R.drawable.back_more_btn_nav, 0,getString(R.string.service_coupon_detail));
				if(ptrFrameLayout!=null){
					ptrFrameLayout.refreshComplete();
				}
			}
		});   
	}
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
        	// Finishes the screen, then still passes the event to super and returns its result.
        	if (flags.equals("mycoupon")||flags.equals("orderdetail")) {
				finish();
			}else{
				finish();
			}
        }
        return super.onKeyDown(keyCode, event);
    }
	
	@Override
	public void onScroll(int scrollY) {
		// Example: with mSearchLayoutTop 600px and 48dp equal to 144px, the threshold is 456, so
		// the bar is pinned from scrollY 456 on.
		searchLayoutTop = mSearchLayoutTop - UIUtils.dip2px(48);
        if (scrollY >= searchLayoutTop) {
            // The parent check moves the bar only once per crossing of the threshold. Calling
            // addView on a view that still has a parent throws IllegalStateException.
            if (mRlBar.getParent() != mRlBottom) {
				ll_bar.removeView(mRlBar);
				mRlBottom.addView(mRlBar);
            }
        } else {
            if (mRlBar.getParent() != ll_bar) {
				mRlBottom.removeView(mRlBar);
               ll_bar.addView(mRlBar);
            }
        }
        
        if(scrollY <= 0){
        	mBtnBack.setVisibility(View.GONE);
			mLlTitle.setBackgroundColor(Color.argb(0, 71, 74, 79));
		}else if(scrollY > 0 && scrollY <= searchLayoutTop){
			// The alpha rises linearly with scrolling: a threshold of 400 and scrollY 100 give
			// scale 0.25 and alpha 63 after the int cast.
			float scale =(float)scrollY / searchLayoutTop; 
			// 算出透明度 
			float alpha = (255 * scale); 
			mTvTitle.setVisibility(View.VISIBLE);
			mBtnBack.setVisibility(View.VISIBLE);
			mBtnBack.setAlpha(Color.argb((int) alpha, 255, 255, 255));
			mTvTitle.setTextColor(Color.argb((int) alpha, 255, 255, 255));
			mLlTitle.setBackgroundColor(Color.argb((int) alpha, 71, 74, 79));
		}else{
			// Past the threshold the strip stays fully opaque, and the back icon and title keep
			// their last alpha.
			mLlTitle.setBackgroundColor(Color.argb(255, 71, 74, 79));
		}
	}
	@Override
	public void receiveBroadInfo() {
		// Any broadcast delivered through ListenerManager closes this screen.
		finish();
	}

}
