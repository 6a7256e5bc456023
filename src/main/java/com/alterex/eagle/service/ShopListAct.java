/*
 * Shows a promotion coupon's branch stores as a list, nearest first. getBundle reads the
 * PromoCouponDetail passed in the intent, and initView hands its branch_store_list to
 * renderResult. The StoreAdapter constructor sorts that same list in place, so every row read
 * through promoDetail.branch_store_list sees the sorted order. Tapping a row's info area opens
 * StoreMapAct for that store, the phone icon or its row opens a call dialog, and the right title
 * button opens AllStoreMapActivity with the whole detail.
 */
package com.alterex.eagle.service;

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
import com.alterex.eagle.model.PromoCouponDetail;
import com.alterex.eagle.pulltorefresh.PullToRefreshLayout;
import com.alterex.eagle.tools.DialogUtils;
import com.alterex.eagle.tools.UIUtils;
import com.alterex.eagle.view.FontsTextView;
import com.alterex.eagle.view.LoadingPage;
import com.alterex.eagle.view.MarqueeTextView;

import java.text.DecimalFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 商家列表
 */
public class ShopListAct extends BaseActivity {

    private PullToRefreshLayout pullToRefreshLayout;
    private ListView lv_shop;
    private StoreAdapter storeAdapter;
    private PromoCouponDetail promoDetail;
	private ImageButton gl_left;
	private ImageButton gl_right;
	private String formatTime;
	private MarqueeTextView tv_shop_location;
	private RelativeLayout rl_shop_location;
	private Bundle bundle;

	@Override
	public void getBundle() {
		super.getBundle();
		// Precondition: the starting intent must carry a PromoCouponDetail under this key, because
		// initView dereferences its branch_store_list right away.
		promoDetail = (PromoCouponDetail) getIntent().getExtras().getSerializable("edconstants.store.extra");
		
	}

    @Override
    protected LoadingPage.LoadResult load()
    {
        // Nothing is fetched here: the store list already came with the intent, so the loading
        // page always reports success.
        return LoadingPage.LoadResult.SUCCEED;
    }

    @Override
    public int getLayout()
    {
        return R.layout.activity_shop_list;
    }

    @Override
	public View initView(View mLoadedView)
    {
    	assignEvent(R.drawable.back_more_btn_nav,R.drawable.shop_map_btn_nav, getResources().getString(R.string.shop_list));
        lv_shop=(ListView) mLoadedView.findViewById(R.id.ll_store_list);
        rl_shop_location = (RelativeLayout) mLoadedView.findViewById(R.id.rl_shop_location);
        tv_shop_location = (MarqueeTextView) mLoadedView.findViewById(R.id.tv_shop_location);
        // Until an adapter with rows is set, the list shows mLoading instead. A null or empty
        // store list leaves it that way, since renderResult returns without creating an adapter.
        lv_shop.setEmptyView(mLoading);
        renderResult(promoDetail.branch_store_list);
		tv_shop_location.setText("我的位置："+EdConstants.mLocalState); //我的位置
        return mLoadedView;
    }
 
    protected void renderResult(List<PromoCouponDetail.Store> list)
    {
        // The loadmore flag taken by the two-argument form does not change what it does.
        renderResult(list, false);
    }

    protected void renderResult(List<PromoCouponDetail.Store> list, boolean loadmore)
    {
    	// The timestamp is taken before the empty check, so it is refreshed even when nothing is
    	// rendered.
    	formatTime = UIUtils.getCurrTimeStr();
    	
        if (list == null || list.size() == 0)
        {
            return;
        }
        else {
			// The first call creates the adapter, which sorts the list by distance. Later calls
			// append through setmDatas instead of replacing, then redraw, and the appended rows
			// are not re-sorted.
			if (storeAdapter == null) {
				storeAdapter = new StoreAdapter(lv_shop, list, this);
				lv_shop.setAdapter(storeAdapter);
			} else {
				storeAdapter.setmDatas(list);
				storeAdapter.notifyDataSetChanged();
			}
		}

    }

    /**
     * Binds each row by position from promoDetail.branch_store_list, and getCount reads that list
     * too. After initView that list and the adapter's mDatas are the same object, so both views of
     * the data agree.
     */
    class StoreAdapter extends DefaultAdapter<PromoCouponDetail.Store> {

		private String tel;
		private ImageView ivCall;
		public class ViewHolder {
			public FontsTextView tv_store_name;
			public RelativeLayout rl_shop;
			public FontsTextView tv_store_distance_and_address;
			public LinearLayout ll_shop_info;
			public ImageView shop_iv_manager_tel;
			public LinearLayout ll_shop_manager_tel;
		}
		private Context context;
		private AlertDialog alertDialog;
		public StoreAdapter(AbsListView mListView, List<PromoCouponDetail.Store> mDatas,
				Context context) {
			super(mListView, mDatas);
			sortByDistance(mDatas);
			this.context = context;
		}
		/**
		 * Sorts in place by ascending current_distance, so the nearest store comes first. For
		 * example, distances 2.5, 0.3, 12.0 become 0.3, 2.5, 12.0. A null list is left untouched.
		 */
		private void sortByDistance(List<PromoCouponDetail.Store> list) {
	        if (list != null) {
	            Collections.sort(list, new Comparator<PromoCouponDetail.Store>() {
	                @Override
	                public int compare(PromoCouponDetail.Store lhs, PromoCouponDetail.Store rhs) {
	                    if (lhs.current_distance == rhs.current_distance) {
	                        return 0;
	                    }
	                    if (lhs.current_distance > rhs.current_distance) {
	                        return 1;
	                    } else {
	                        return -1;
	                    }
	                }
	            });
	        }
	    }
        @Override
        public void setmDatas(List<PromoCouponDetail.Store> mDatas) {
        	// Appends rather than replaces; when the backing list is null, the new rows are
        	// dropped.
        	if (this.mDatas != null) {
        		this.mDatas.addAll(mDatas);
			}
        	
        }
        @Override
        public int getCount()
        {
            return promoDetail.branch_store_list.size();
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent)
        {
        	// Inflates and looks up child views only for a new row; recycled rows get their holder
        	// back from the tag.
        	if (convertView == null) {
				convertView = UIUtils.inflate(R.layout.item_merchant_layout);
				ViewHolder mHolder = new ViewHolder();
				mHolder.tv_store_name = (FontsTextView) convertView.findViewById(R.id.tv_store_name);
				mHolder.tv_store_distance_and_address = (FontsTextView) convertView.findViewById(R.id.tv_store_distance_and_address);
				mHolder.ll_shop_info = (LinearLayout) convertView.findViewById(R.id.ll_shop_info);
				mHolder.shop_iv_manager_tel = (ImageView) convertView.findViewById(R.id.shop_iv_manager_tel);
				mHolder.ll_shop_manager_tel = (LinearLayout) convertView.findViewById(R.id.ll_shop_manager_tel);
				convertView.setTag(mHolder);
			}
        	ViewHolder mHolder = (ViewHolder) convertView.getTag();
            mHolder.tv_store_name.setText(promoDetail.branch_store_list.get(position).name);
            tel = promoDetail.branch_store_list.get(position).phone;
            // Listeners are set again on every bind so a recycled row captures its current
            // position, not the position it was first inflated for.
            mHolder.ll_shop_info.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					bundle = new Bundle();
					// These keys and value types must match what StoreMapAct.getBundle reads.
					bundle.putString("name",promoDetail.branch_store_list.get(position).name);
					bundle.putString("address",promoDetail.branch_store_list.get(position).address);
					bundle.putDouble("longitude",promoDetail.branch_store_list.get(position).longitude);
					bundle.putDouble("latitude",promoDetail.branch_store_list.get(position).latitude);
					bundle.putString("phone",promoDetail.branch_store_list.get(position).phone);
					bundle.putFloat("current_distance",promoDetail.branch_store_list.get(position).current_distance);
					UIUtils.startActivity(ShopListAct.this, StoreMapAct.class,false,bundle);
    			}
			});
            

            // current_distance is treated as kilometres. Below 1 it shows whole metres, e.g.
            // 0.4567 → (int)456.7 → "456m". From 1 up to below 100 it shows one decimal, e.g.
            // 12.34 → "12.3km". From 100 up it is truncated, e.g. 123.9 → "123km".
            float dis = promoDetail.branch_store_list.get(position).current_distance;
            if(dis < 1.0f){
                mHolder.tv_store_distance_and_address.setText((int)(dis*1000) + "m · " + promoDetail.branch_store_list.get(position).address);
                
            }
            if(dis >= 1.0f && dis < 100.0f){
            	DecimalFormat fnum = new DecimalFormat("##0.0");
                String dstr = fnum.format(dis);
                mHolder.tv_store_distance_and_address.setText(dstr +"km · " + promoDetail.branch_store_list.get(position).address);
                
            }
            if(dis >= 100.0f){
            	mHolder.tv_store_distance_and_address.setText((int)dis +"km · " + promoDetail.branch_store_list.get(position).address);
            }
            
            // The icon and its surrounding row both open the same call dialog for this position's
            // phone number.
            mHolder.shop_iv_manager_tel.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
                	DialogUtils.showCallTelDialog(ShopListAct.this,promoDetail.branch_store_list.get(position).phone,getResources().getString(R.string.call_phone_content),
                			getResources().getString(R.string.cancel),getResources().getString(R.string.call), 1);
				}
			});
            mHolder.ll_shop_manager_tel.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
                	DialogUtils.showCallTelDialog(ShopListAct.this,promoDetail.branch_store_list.get(position).phone,getResources().getString(R.string.call_phone_content),
                			getResources().getString(R.string.cancel),getResources().getString(R.string.call), 1);
				}
			});
            return convertView;
        }
    }

    /**
     * gl_left closes the list. gl_right opens the all-stores map with the full PromoCouponDetail
     * under its own key, not the per-store fields sent to StoreMapAct.
     */
    @Override
    public void onClick(View v)
    {
        super.onClick(v);
        switch (v.getId())
        {
            case R.id.gl_left:
            	finish();
                break;
            case R.id.gl_right:
            	Bundle bundle = new Bundle();
            	bundle.putSerializable("edconstants.shop.list.extra", promoDetail);
				UIUtils.startActivity(this, AllStoreMapActivity.class,false,bundle);
                break;
            default:
                break;
        }

    }
    
}
