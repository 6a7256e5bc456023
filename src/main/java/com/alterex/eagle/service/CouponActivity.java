/*
 * Shows a paged list of coupons from the coupon-list endpoint, with pull-down to reload from the
 * first page and pull-up to load the next one. startTask sends the shared pageId as the offset
 * with a limit of 10. Its isFirst and isPull flags choose how onSuccess handles the result, and
 * renderResult passes it to CouponAdapter, whose setmDatas reads pageId again to replace or
 * append. The isrefresh flag and two footer views track whether more pages may follow. Failures
 * put an error view in rl_empty, and the retry hooks restart from page 1.
 */
package com.alterex.eagle.service;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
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
import com.alterex.eagle.constants.EdConstants;
import com.pelnodor.utils.ErrorType;
import com.alterex.eagle.http.task.DjHttpRespHandler;
import com.alterex.eagle.http.task.TaskMgr;
import com.alterex.eagle.model.BaseViewModel;
import com.alterex.eagle.model.CouponItems.Coupon;
import com.alterex.eagle.tools.StringUtils;
import com.alterex.eagle.tools.UIUtils;
import com.alterex.eagle.view.FontsTextView;
import com.alterex.eagle.view.LoadingPage;
import com.alterex.eagle.view.RoundImageview;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tendcloud.tenddata.TCAgent;

import in.srain.cube.views.ptr.PtrDefaultHandler2;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.header.MaterialHeader;

import java.util.List;

/**
 * 优惠券
 *
 */
public class CouponActivity extends BaseActivity {

	private ListView lv_coupon_list;
	private CouponAdapter couponAdapter;
	/**
	 * Page number sent as the offset parameter. It is reset to 1 by the first load and by
	 * pull-down refresh, and incremented before each load-more. CouponAdapter.setmDatas reads it
	 * again when the response arrives, so it must already hold the requested page by then.
	 */
	private int pageId = 1;
	private RelativeLayout ll_coupon;
	private RelativeLayout.LayoutParams params;
	/**
	 * End-of-list footer, added when a load-more returns fewer than 10 items or none at all.
	 */
	private View listBottom;
	/**
	 * Blank footer, added when the first page that creates the adapter holds fewer than 10 items.
	 */
	private View listBottomBlank;
	private PtrFrameLayout ptrFrameLayout;
	/**
	 * Whether pull-up load-more is offered; checkCanDoLoadMore reads it. It is cleared whenever a
	 * page comes back short or empty, and set again only when a refresh returns a full page of 10.
	 */
	private boolean isrefresh = true;
	/**
	 * Holder for the no-data, network-error and server-error views; it is emptied before each one
	 * is added, so only one shows.
	 */
	private RelativeLayout rl_empty;
	
	/**
	 * Reports success at once so the base page shows the loaded view; the real data request starts
	 * at the end of initView.
	 */
	@Override
	protected LoadingPage.LoadResult load() {
		return LoadingPage.LoadResult.SUCCEED;
	}

	@Override
	public int getLayout() {
		return R.layout.activity_coupon;
	}

	@Override
	public View initView(View mLoadedView) {

		assignEvent(R.drawable.back_more_btn_nav, 0, getString(R.string.aslide_service_coupon));
		listBottom = UIUtils.inflate(R.layout.list_bottom);
		listBottomBlank = UIUtils.inflate(R.layout.list_bottom_blank);
		lv_coupon_list = (ListView) mLoadedView
				.findViewById(R.id.lv_coupon_list);
		ll_coupon = (RelativeLayout) mLoadedView
				.findViewById(R.id.ll_coupon);
		rl_empty = (RelativeLayout) mLoadedView.findViewById(R.id.rl_empty);
		lv_coupon_list.setPadding(0, 0, 0, 0);
		lv_coupon_list.setDivider(new ColorDrawable(getResources().getColor(R.color.park_details_split_line)));
		lv_coupon_list.setDividerHeight(1);

		//加载等待框
		params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		// The loading indicator is placed over the list here. Every response path removes it,
		// either in onSuccess or in defaultView, and the retry hooks add it back.
		ll_coupon.addView(mLoading, params);
		ptrFrameLayout = (PtrFrameLayout) mLoadedView.findViewById(R.id.rl_coupon_parent);
		// The same kind of Material view serves as both header (pull-down refresh) and footer
		// (pull-up load-more). Each is also registered as a UI handler so it animates with the
		// pull.
		MaterialHeader header = UIUtils.getMdRefreshView(this,ptrFrameLayout);
		ptrFrameLayout.setHeaderView(header);
		ptrFrameLayout.addPtrUIHandler(header);
		MaterialHeader footer = UIUtils.getMdRefreshView(this,ptrFrameLayout);
		ptrFrameLayout.setFooterView(footer);
		ptrFrameLayout.addPtrUIHandler(footer);
		//刷新内容的时候,头可见
		ptrFrameLayout.setKeepHeaderWhenRefresh(true);
		ptrFrameLayout.disableWhenHorizontalMove(true);
		ptrFrameLayout.setPtrHandler(new PtrDefaultHandler2() {
			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
				return PtrDefaultHandler2.checkContentCanBePulledDown(frame, content, header);
			}

			@Override
			public boolean checkCanDoLoadMore(PtrFrameLayout frame, View content, View footer) {
				// Load-more is allowed only while isrefresh says more pages may exist and the
				// content can be pulled up at its end.
				return isrefresh && PtrDefaultHandler2.checkContentCanBePulledUp(frame, content, footer);
			}

			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				// Refresh restarts at page 1 with isFirst false and isPull true, so onSuccess
				// takes the pull branch and setmDatas replaces the data.
				pageId = 1;
				startTask(PageViewURL.COUPON_LIST,false,true);
			}

			
			@Override
			public void onLoadMoreBegin(PtrFrameLayout frame) {
				// The page is advanced before the request. If it fails, the error handlers step it
				// back so the next pull asks for the same page.
				pageId++;
				startTask(PageViewURL.COUPON_LIST,false,false);
			}
		});
		
		//加载数据
		startTask(PageViewURL.COUPON_LIST);
		return mLoadedView;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Analytics page timing starts here and ends in onPause under the same page id string.
		TCAgent.onPageStart(this, "FW_0020_page");
	}

	@Override
	protected void onPause() {
		super.onPause();
		TCAgent.onPageEnd(this, "FW_0020_page");
	}

	@Override
	public void startTask(PageViewURL pvu) {
		pageId = 1;
		startTask(pvu, true,false);
	}

	/**
	 * Issues a GET with limit 10 and offset set to pageId. The flag pair picks the response path:
	 * (true, false) is the first load, (false, true) a refresh and (false, false) a load-more.
	 */
	public void startTask(PageViewURL pvu, boolean isFirst ,final boolean isPull) {
		RequestParams params = new RequestParams();
		params.put("limit", 10);
		params.put("offset", pageId);
		TaskMgr.doGet(this, pvu, params, new DjHttpRespHandler(true) {
			@Override
			public void onSuccess(List<? extends BaseViewModel> list) {
				super.onSuccess(list);
				rl_empty.setVisibility(View.GONE);
				ptrFrameLayout.refreshComplete();
				ll_coupon.removeView(mLoading);
				try {
					// Refresh path: it renders with loadmore false, so no end footer is added
					// there, and setmDatas replaces the list because pageId is 1.
					if (isPull && !isFirst) {
						// Only a full page of 10 takes the end and blank footers away and turns
						// load-more back on.
						if (list.size() >= 10) {
							lv_coupon_list.removeFooterView(listBottom);
							lv_coupon_list.removeFooterView(listBottomBlank);
							isrefresh = true;
						}
						renderResult((List<Coupon>) list);
					} else if (!isPull && !isFirst) {
						if (list == null||list.size()==0) {
							lv_coupon_list.addFooterView(listBottom);
							isrefresh = false;
							return;
						} else {
							renderResult((List<Coupon>) list,true);
							return;
						}
					}
					// The first load, with isFirst true, falls through to here.
					renderResult((List<Coupon>) list);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onNetworkError(Context context, ErrorType error) {
				super.onNetworkError(context, error);
				// Only a failed load-more rolls pageId back, undoing the increment from
				// onLoadMoreBegin. For example, a failed request for page 3 leaves pageId at 2.
				if (!isPull && !isFirst) pageId--;
				defaultView();
				rl_empty.addView(getErrowView());
			}

			@Override
			public void onServerError() {
				super.onServerError();
				if (!isPull && !isFirst) pageId--;
				defaultView();
				rl_empty.addView(getServerErrowView());
			}
		});

	}

	/**
	 * Cleanup shared by both error paths: it shows rl_empty with any earlier view removed, ends
	 * the pull animation and removes the loading indicator, so the caller only adds its own error
	 * view.
	 */
	private void defaultView() {
		rl_empty.setVisibility(View.VISIBLE);
		rl_empty.removeAllViews();
		ptrFrameLayout.refreshComplete();
		ll_coupon.removeView(mLoading);
	}
	
	@Override
	public void onServiceWork(View v) {
		super.onServiceWork(v);
		rl_empty.setVisibility(View.GONE);
		ll_coupon.addView(mLoading);
		startTask(PageViewURL.COUPON_LIST);
	}

	@Override
	protected void onNetWork(View v) {
		super.onNetWork(v);
		rl_empty.setVisibility(View.GONE);
		ll_coupon.addView(mLoading);
		startTask(PageViewURL.COUPON_LIST);
	}

	/**
	 * 渲染UI
	 */
	protected  void renderResult(List<Coupon> list) { 
		renderResult(list,false);
	}

	/**
	 * 渲染UI
	 */
	protected  void renderResult(List<Coupon> list,boolean loadmore) {
		if (couponAdapter == null) {
			if(list==null||list.size()==0){
				rl_empty.setVisibility(View.VISIBLE);
				rl_empty.removeAllViews();
				rl_empty.addView(UIUtils.getBikeNoDataView(R.drawable.coupon_empty_icon,getString(R.string.promo_coup_tip),0));
				isrefresh = false;
			}else{
				couponAdapter = new CouponAdapter(lv_coupon_list, list);
				lv_coupon_list.setAdapter(couponAdapter);
				if (list.size() < 10) {
					lv_coupon_list.addFooterView(listBottomBlank);
					isrefresh = false;
				}
			}
		} else {
			if (list.size() < 10&&loadmore) {
				lv_coupon_list.addFooterView(listBottom);
				isrefresh = false;
			}
			couponAdapter.setmDatas(list);
			couponAdapter.notifyDataSetChanged();
		}

	}

	/**
	 * Adapter whose data source follows the activity's shared pageId.
	 */
	class CouponAdapter extends DefaultAdapter<Coupon> {

		public CouponAdapter(ListView mListView, List<Coupon> mDatas) {
			super(mListView, mDatas);
		}

		@Override
		public void setmDatas(List<Coupon> mDatas) {
			// Page 1 replaces the held list reference. Later pages are appended to the existing
			// list in place, and are dropped if no list is held yet.
			if (pageId == 1) {
				this.mDatas = mDatas;
			} else if (this.mDatas != null) {
				this.mDatas.addAll(mDatas);
			}
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Each row view is inflated once and its children are cached in a ViewHolder tag for
			// reuse when the row is recycled.
			if (convertView == null) {
				convertView = UIUtils.inflate(R.layout.item_service_coupon_new);
				ViewHolder mHolder = new ViewHolder();
				mHolder.ll_coupon_item = (LinearLayout) convertView.findViewById(R.id.ll_coupon_item);
				mHolder.iv_coupon = (RoundImageview) convertView.findViewById(R.id.iv_coupon);
				mHolder.iv_coupon_state = (ImageView) convertView.findViewById(R.id.iv_coupon_state);
				mHolder.tv_coupon_state = (FontsTextView) convertView.findViewById(R.id.tv_coupon_state);
				mHolder.tv_coupon_saled = (FontsTextView) convertView.findViewById(R.id.tv_coupon_saled);
				mHolder.tv_coupon_name = (FontsTextView) convertView.findViewById(R.id.tv_coupon_name);
				mHolder.tv_coupon_detail = (FontsTextView) convertView.findViewById(R.id.tv_coupon_detail);
				mHolder.tv_sales_price = (FontsTextView) convertView.findViewById(R.id.tv_sales_price);
				mHolder.tv_money = (FontsTextView) convertView.findViewById(R.id.tv_money);
				mHolder.tv_coupon_price = (FontsTextView) convertView.findViewById(R.id.tv_coupon_price);
				convertView.setTag(mHolder);
			}
			ViewHolder mHolder = (ViewHolder) convertView.getTag();

			final Coupon mCoupon = getmDatas().get(position);
			mHolder.tv_coupon_name.setText(mCoupon.title);
			// The detail line reads "[store]etc" when store content exists, and just the etc text
			// otherwise.
			if (mCoupon.business_store_content != null) {
				mHolder.tv_coupon_detail.setText("[" + mCoupon.business_store_content + "]" + mCoupon.etc);
			} else {
				mHolder.tv_coupon_detail.setText("" + mCoupon.etc);
			}
			mHolder.tv_sales_price.setText("￥"+ mCoupon.real_price);

			mHolder.tv_coupon_price.setText(getString(R.string.coupon_price, "" + mCoupon.promo_price));
			// The promo price line is drawn struck through. The flags are applied on every bind
			// because rows are recycled.
			mHolder.tv_coupon_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
			mHolder.tv_coupon_saled.setText(getString(R.string.coupon_saled, mCoupon.selled_count));
			// Without an avatar the placeholder is set explicitly, so a recycled row does not keep
			// the previous coupon's image.
			if (mCoupon.avatar != null) {  
				ImageLoader.getInstance().displayImage(mCoupon.avatar.org_url, mHolder.iv_coupon, EdConstants.OPTIONS);

			} else {  
				mHolder.iv_coupon.setImageResource(R.drawable.img_n_bg);
			}
			// Sold-out takes precedence over the expired status for the text label. The state icon
			// shows only when the coupon is not sold out, not expired and not need_appointment.
			// The third branch can match only through need_appointment, since the first two
			// conditions are already ruled out there.
			if (!StringUtils.isEmpty(mCoupon.seller_over_state)
					|| !StringUtils.isEmpty(mCoupon.status)) {

				if ("sold_out".equals(mCoupon.seller_over_state)) {
					mHolder.tv_coupon_state.setVisibility(View.VISIBLE);
					mHolder.iv_coupon_state.setVisibility(View.GONE);
					mHolder.tv_coupon_state.setText(getString(R.string.sold_none));
				} else if ("已过期".equals(mCoupon.status)) {
					mHolder.tv_coupon_state.setVisibility(View.VISIBLE);
					mHolder.tv_coupon_state.setText(getString(R.string.sold_end));
					mHolder.iv_coupon_state.setVisibility(View.GONE);
				} else if ("sold_out".equals(mCoupon.seller_over_state)||"已过期".equals(mCoupon.status)||mCoupon.need_appointment){
					mHolder.tv_coupon_state.setVisibility(View.GONE);
					mHolder.iv_coupon_state.setVisibility(View.GONE);
				}else {
					mHolder.tv_coupon_state.setVisibility(View.GONE);
					mHolder.iv_coupon_state.setVisibility(View.VISIBLE);
				}
			} else {
				mHolder.tv_coupon_state.setVisibility(View.GONE);
				mHolder.iv_coupon_state.setVisibility(mCoupon.need_appointment ? View.GONE : View.VISIBLE);
			}
			// The listener captures this row's coupon and opens CouponDetailActivity with its id
			// and a flags value of coupon.
			mHolder.ll_coupon_item.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Bundle bundle = new Bundle();
					bundle.putInt("extra.coupon.what", mCoupon.id);
					bundle.putString("flags", "coupon");
					UIUtils.startActivity(CouponActivity.this,
							CouponDetailActivity.class, false, bundle);
				}
			});
			return convertView;
		}
		public class ViewHolder {
			LinearLayout ll_coupon_item;
			RoundImageview iv_coupon;
			ImageView iv_coupon_state;
			FontsTextView tv_coupon_state;
			FontsTextView tv_coupon_saled;
			FontsTextView tv_coupon_name;
			FontsTextView tv_coupon_detail;
			FontsTextView tv_sales_price;
			FontsTextView tv_money;
			FontsTextView tv_coupon_price;

		}

	}

}
