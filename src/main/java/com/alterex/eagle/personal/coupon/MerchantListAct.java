/*
 * Shows the branch stores of one coupon detail as a list, nearest first. getBundle reads the
 * detail from the intent, and initView passes its branch_store_list to renderResult, which builds
 * the adapter once and appends on later calls. Each row reads promoDetail.branch_store_list by
 * position. The adapter sorts that same list object in place, so positions follow the sorted
 * order. A row tap opens a single-store map, the phone icon or its container opens a call dialog,
 * and the right title button opens a map of every branch.
 */
package com.alterex.eagle.personal.coupon;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.alterex.eagle.R;
import com.alterex.eagle.base.BaseActivity;
import com.alterex.eagle.base.DefaultAdapter;
import com.alterex.eagle.constants.EdConstants;
import com.alterex.eagle.model.MyCouponDetail;
import com.alterex.eagle.pulltorefresh.PullToRefreshLayout;
import com.alterex.eagle.service.AllMineStoreMapActivity;
import com.alterex.eagle.service.StoreMapAct;
import com.alterex.eagle.tools.DialogUtils;
import com.alterex.eagle.tools.UIUtils;
import com.alterex.eagle.view.FontsTextView;
import com.alterex.eagle.view.InterceptorFrame;
import com.alterex.eagle.view.LoadingPage;
import com.alterex.eagle.view.MarqueeTextView;

import java.text.DecimalFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MerchantListAct extends BaseActivity implements InterceptorFrame.OrientationListener {
	private ListView lv_shop;
	private RelativeLayout rl_shop_location;
	private MarqueeTextView tv_shop_location;
	private ImageButton gl_right;
	private ImageButton gl_left;
	private String formatTime;
	private PullToRefreshLayout pullToRefreshLayout;
	private StoreAdapter storeAdapter;
	private MyCouponDetail  promoDetail;
	private Bundle bundle;


	@Override
	public void getBundle() {
		// getExtras() is dereferenced directly, so the launching intent must carry extras, and
		// initView later dereferences promoDetail and its store list, so this extra must be
		// present too.
		promoDetail = (MyCouponDetail) getIntent().getExtras().getSerializable("edconstants.store.extra");
		super.getBundle();
	}
   
	@Override
	protected LoadingPage.LoadResult load() {
		return LoadingPage.LoadResult.SUCCEED;
	}

	@Override
	public int getLayout() {
		return R.layout.activity_shop_list;
	}

	@Override
	public View initView(View mLoadedView) {
		
		assignEvent(R.drawable.back_more_btn_nav, R.drawable.shop_map_btn_nav,
				getResources().getString(R.string.shop_list));
			
		lv_shop = (ListView) mLoadedView.findViewById(R.id.ll_store_list);
		rl_shop_location = (RelativeLayout) mLoadedView.findViewById(R.id.rl_shop_location);
		tv_shop_location = (MarqueeTextView) mLoadedView.findViewById(R.id.tv_shop_location);
		gl_right = (ImageButton) mLoadedView.findViewById(R.id.gl_right);
		gl_left = (ImageButton) mLoadedView.findViewById(R.id.gl_left);
		gl_right.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				// The whole coupon detail is passed on, not only the rows shown here.
				bundle.putSerializable("edconstants.shop.list.extra", promoDetail);
				UIUtils.startActivity(MerchantListAct.this, AllMineStoreMapActivity.class, false, bundle);
				
			}
		});
		// Until an adapter with data is set, the list shows the inherited loading view in place of
		// rows.
		lv_shop.setEmptyView(mLoading);
		renderResult(promoDetail.branch_store_list);
		tv_shop_location.setText("我的位置：" + EdConstants.mLocalState);
		
		
		gl_left.setOnClickListener(this);
		return mLoadedView;
	}

	protected void renderResult(List<MyCouponDetail.Store> list) {
		renderResult(list, false);
	}

	
	protected void renderResult(List<MyCouponDetail.Store> list, boolean loadmore) {

		formatTime = UIUtils.getCurrTimeStr();

		// A null or empty list is ignored, so no adapter is created and the empty view stays. The
		// first non-empty list creates the adapter, and any later one is appended through
		// setmDatas rather than replacing the rows.
		if (list != null && list.size() != 0) {
			if(storeAdapter == null){
				storeAdapter = new StoreAdapter(lv_shop, list, this);
				lv_shop.setAdapter(storeAdapter);
			}else{
				storeAdapter.setmDatas(list);
				storeAdapter.notifyDataSetChanged();
			}
		}

	}

	@Override
	public void onClick(View v) {
		// The base handler runs first; only the left title button is handled here, by closing the
		// screen.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.gl_left:
			finish();
			break;

		default:
			break;
		}
		
	}

	@Override
	public void onScrollOrientation(int orientation) {
		// Only an orientation value of 8 closes the screen; any other value is ignored.
		if (8 == orientation) {
			finish();
		}
		
	}
	class StoreAdapter extends DefaultAdapter<MyCouponDetail.Store>  {

		private ImageView ivCall;
		private Context context;
		private AlertDialog alertDialog;
		private String tel;

		public StoreAdapter(AbsListView mListView, List<MyCouponDetail.Store> mDatas,
				Context context) {
			super(mListView, mDatas);
			// The caller's list is reordered in place before anything reads it; with
			// promoDetail.branch_store_list passed in, getView's reads by position follow the
			// sorted order.
			sortByDistance(mDatas);
			this.context = context;
		}

		
		//距离由近到远排序
		private void sortByDistance( List<MyCouponDetail.Store> list){
			// A null list is left unsorted.
			if( list!=null ){
				Collections.sort( list , new Comparator<MyCouponDetail.Store>(){
	
					@Override
					public int compare(MyCouponDetail.Store storeCurr, MyCouponDetail.Store storeNext) {
						//如果距离相等返回0
						if( storeCurr.current_distance != storeNext.current_distance ){
							// Sorts ascending: stores at 2.5 and 0.8 compare as 1, so 0.8 comes
							// first; equal distances return 0, and because Collections.sort is
							// stable, ties keep their incoming order.
							return storeCurr.current_distance > storeNext.current_distance ? 1 : -1;
						}else{
							return 0;
						}
					}
				} );
			}		
		}
		

		/**
		 * Holds a row's child views, attached to the row with setTag, so recycled rows skip
		 * findViewById.
		 */
		public class ViewHolder {
			public RelativeLayout rl_shop;

			public FontsTextView  tv_store_name;
			public FontsTextView  tv_store_distance_and_address;
			
			public LinearLayout ll_shop_info;

			public ImageView shop_iv_manager_tel;
			public LinearLayout ll_shop_manager_tel;
		}

		
		@Override
		public void setmDatas(List<MyCouponDetail.Store> mDatas) {
			// Appends to the held list instead of replacing it; if no list is held, the new data
			// is dropped.
			if(this.mDatas != null){
				this.mDatas.addAll(mDatas);
			}
		}


		@Override
		public int getCount() {
			// Counts the coupon detail's store list, the same list getView reads, rather than the
			// adapter's held list.
			return promoDetail.branch_store_list.size();
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder mHolder = null;
			// A row is inflated and given a holder only when there is none to recycle; a recycled
			// row brings its holder back through getTag.
			if (convertView == null) {
				convertView = UIUtils.inflate(R.layout.item_merchant_layout);
				mHolder = new ViewHolder();
				mHolder.tv_store_name = (FontsTextView) convertView.findViewById(R.id.tv_store_name);
				mHolder.tv_store_distance_and_address  = (FontsTextView) convertView.findViewById(R.id.tv_store_distance_and_address);
				
				mHolder.ll_shop_info = (LinearLayout) convertView
						.findViewById(R.id.ll_shop_info);

			
				/** 电话 **/
				mHolder.shop_iv_manager_tel = (ImageView) convertView
						.findViewById(R.id.shop_iv_manager_tel);
		
				/** 电话 **/
				mHolder.ll_shop_manager_tel = (LinearLayout) convertView
						.findViewById(R.id.ll_shop_manager_tel);

				convertView.setTag(mHolder);

			} else {
				mHolder = (ViewHolder) convertView.getTag();
			}
			
			tel = promoDetail.branch_store_list.get(position).phone;
			mHolder.tv_store_name.setText(promoDetail.branch_store_list.get(position).name);
			// Listeners are set again on every bind so each captures this call's position; a
			// recycled row would otherwise keep the listener for the store it showed before.
			mHolder.ll_shop_info.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Replaces the activity's bundle field on each tap with this store's name,
					// address, coordinates, distance and phone.
					bundle = new Bundle();
					bundle.putString("name", promoDetail.branch_store_list.get(position).name);
					bundle.putString("address", promoDetail.branch_store_list.get(position).address);
					bundle.putDouble("longitude", promoDetail.branch_store_list.get(position).longitude);
					bundle.putDouble("latitude", promoDetail.branch_store_list.get(position).latitude);
					bundle.putInt("flag", 1);
					bundle.putFloat("current_distance", promoDetail.branch_store_list.get(position).current_distance);
					bundle.putString("phone", promoDetail.branch_store_list.get(position).phone);
					UIUtils.startActivity(MerchantListAct.this, StoreMapAct.class, false, bundle);
					
				}
			});
			

			
			final float dis = promoDetail.branch_store_list.get(position).current_distance;
			// The unit depends on size: below 1, e.g. 0.35, the value times 1000 is truncated to
			// an int, giving "350m".
			if(dis < 1){
				mHolder.tv_store_distance_and_address.setText((int)(1000*dis) + "m" + " · "
						+ promoDetail.branch_store_list.get(position).address);
			}
			if(dis >= 1 && dis < 100){
				// From 1 up to below 100, one decimal place is kept, e.g. 12.34 gives "12.3km".
				DecimalFormat fnum  = new DecimalFormat("##0.0");    
			       String dstr = fnum.format(dis);    
				mHolder.tv_store_distance_and_address.setText(dstr + "km" + " · "
						+ promoDetail.branch_store_list.get(position).address);
			}
			// At 100 or more the fraction is truncated, e.g. 153.8 gives "153km"; the three ranges
			// do not overlap.
			if(dis >= 100){
				mHolder.tv_store_distance_and_address.setText((int)dis + "km" + " · "
						+ promoDetail.branch_store_list.get(position).address);
			}
			
			
			
			// The icon and its container open the same call dialog with this row's phone, so
			// either is a tap target.
			mHolder.shop_iv_manager_tel.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							DialogUtils.showCallTelDialog(
									MerchantListAct.this,
									promoDetail.branch_store_list.get(position).phone,
									getResources()
											.getString(
													R.string.call_phone_content),
									getResources().getString(
											R.string.cancel), getResources()
											.getString(R.string.call), 1);
						}
					});
			mHolder.ll_shop_manager_tel.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					DialogUtils.showCallTelDialog(
							MerchantListAct.this,
							promoDetail.branch_store_list.get(position).phone,
							getResources()
									.getString(
											R.string.call_phone_content),
							getResources().getString(
									R.string.cancel), getResources()
									.getString(R.string.call), 1);
					
				}
			});

			return convertView;
		}
	}
	
}
