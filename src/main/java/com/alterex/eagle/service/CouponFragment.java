/*
 * Shows a paged list of coupons from the COUPON_LIST endpoint, with pull-down refresh and pull-up
 * load-more. initView adds a loading view, installs the refresh listener and starts the first
 * request. Each startTask callback uses its isFirst and isPull flags to pick which pull-layout
 * state to close. Successful results pass through renderResult into CouponAdapter. Failures during
 * load-more step pageId back, and every failure shows an error view. The shared pageId sets the
 * request's offset and also decides whether CouponAdapter.setmDatas replaces or appends rows.
 */
package com.alterex.eagle.service;

import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.alterex.eagle.model.BaseViewModel;
import com.pelnodor.utils.ErrorType;
import com.alterex.eagle.PageViewURL;
import com.alterex.eagle.R;
import com.alterex.eagle.base.BaseFragment;
import com.alterex.eagle.base.DefaultAdapter;
import com.alterex.eagle.constants.EdConstants;
import com.alterex.eagle.model.CouponItems;
import com.alterex.eagle.model.CouponItems.Coupon;
import com.alterex.eagle.pulltorefresh.PullToRefreshLayout;
import com.alterex.eagle.pulltorefresh.pullableview.PullableListView;
import com.alterex.eagle.task.DjHttpRespHandler;
import com.alterex.eagle.task.TaskMgr;
import com.alterex.eagle.tools.StringUtils;
import com.alterex.eagle.tools.UIUtils;
import com.alterex.eagle.tools.ViewUtils;
import com.alterex.eagle.view.FontsTextView;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class CouponFragment extends BaseFragment {
	private static final String TAG = CouponFragment.class.getSimpleName();
	private PullableListView lv_coupon_list;
	private View view;
	private List<Coupon> list;
	private PullToRefreshLayout pullToRefreshLayout;// 下拉刷新和上滑加载

	/**
	 * Set when each request starts and read by onRefreshTime, so the refresh header shows when the
	 * latest request began, not when it finished.
	 */
	private String fomartTime;
	private RelativeLayout ll_coupon;
	/**
	 * Added over ll_coupon in initView; every response callback removes it, whatever the outcome.
	 */
	private View loading;
	/**
	 * Shared by the request and the adapter: 1 means the next result replaces the list, any larger
	 * value means it is appended.
	 */
	private int pageId = 1;
	/*
	 * pageId: 页数
	 */
	private String flags;
	/**
	 * Created by the first non-empty result; stays null while every result so far has been empty.
	 */
	private CouponAdapter couponAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.activity_coupon_fragment, container,
				false);
		initView();
		return view;
	}

	private void initView() {
		lv_coupon_list = (PullableListView) view
				.findViewById(R.id.lv_coupon_list);
		ll_coupon = (RelativeLayout) view.findViewById(R.id.ll_coupon);
		lv_coupon_list.getListView().setPadding(0, 0, 0, 0);
		// 加载中动画
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		loading = ViewUtils.getLoadingView();
		ll_coupon.addView(loading, params);
		pullToRefreshLayout = (PullToRefreshLayout) view
				.findViewById(R.id.rl_coupon_parent);
		pullToRefreshLayout
				.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {

					@Override
					public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
						// A pull-down always restarts from the first page, so setmDatas replaces
						// the rows instead of appending.
						pageId = 1;
						startTask(PageViewURL.COUPON_LIST, false, true);
					}

					@Override
					public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
						// Raised before the request, so the offset asks for the next page, e.g. 1
						// becomes 2 on the first pull-up.
						pageId++;
						startTask(PageViewURL.COUPON_LIST, false, false);
					}

					@Override
					public void onRefreshTime(PullToRefreshLayout pullToRefreshLayout) {
						pullToRefreshLayout.setRefreshTime(fomartTime);

					}
				});
		// First load: isFirst is true, so no refresh or load-more state is closed in the
		// callbacks.
		startTask(PageViewURL.COUPON_LIST);
	}

	public void startTask(PageViewURL pvu) {
		startTask(pvu, true, false);

	}

	/**
	 * The flags mean (true, false) first load or retry, (false, true) pull-down refresh, and
	 * (false, false) pull-up load-more.
	 */
	public void startTask(PageViewURL pvu, final boolean isFirst, final boolean isPull) {
		fomartTime = UIUtils.getCurrTimeStr();// 刷新时间
		RequestParams params = new RequestParams();
		// Ten rows per page; offset carries pageId itself (1, 2, 3...), not a row count.
		params.put("limit", 10);
		params.put("offset", pageId);
		TaskMgr.doGet(getActivity(), pvu, params, new DjHttpRespHandler(true) {
			@Override
			public void onSuccess(List<? extends BaseViewModel> list) {
				super.onSuccess(list);
				ll_coupon.removeView(loading);// 动画
				// A refresh closes its header, then falls through to the same rendering as a first
				// load.
				if (isPull && !isFirst) {
					pullToRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
				} else if (isPull == false && !isFirst) {
					pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);// 上滑加载更多
					if (list == null || list.size() == 0) {
						UIUtils.showToastSafe(getString(R.string.no_data_show));
					} else {
						renderResult((List<CouponItems.Coupon>) list, true);// 刷新
					}
					// Returns so that the empty-list view below is not shown for an empty extra
					// page.
					return;
				}
				renderResult((List<CouponItems.Coupon>) list);// 通过解析刷新界面
				// Needed once the adapter exists, because renderResult only sets the empty view
				// before the adapter is created.
				if (list == null || list.size() == 0) {
					lv_coupon_list.setEmptyView(UIUtils.inflate(R.layout.no_data_coupons));
				}
			}

			@Override
			public void onNetworkError(Context context, ErrorType error) {
				super.onNetworkError(context, error);
				// Only load-more raised pageId, so only it is stepped back; first loads and
				// refreshes keep their value.
				if (!isPull && !isFirst) pageId--;
				ll_coupon.removeView(loading);
				// A failed load more closes the footer;
				// pageId was stepped back above, so the same page is requested again.
				if (!isFirst) {
					if (isPull) {
						pullToRefreshLayout.refreshFinish(PullToRefreshLayout.FAIL);
					} else {
						pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.FAIL);
					}
				}
				lv_coupon_list.setEmptyView(getErrowView());
			}

			@Override
			public void onServerError() {
				super.onServerError();
				// Same page and pull-state handling as onNetworkError; only the empty view
				// differs.
				if (!isPull && !isFirst) pageId--;
				ll_coupon.removeView(loading);
				if (!isFirst) {
					if (isPull) {
						pullToRefreshLayout.refreshFinish(PullToRefreshLayout.FAIL);
					} else {
						pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.FAIL);
					}
				}
				lv_coupon_list.setEmptyView(UIUtils.inflate(R.layout.no_server_error));
			}
		});
	}

	@Override
	protected void onNetWork(View v) {
		// Re-runs the request as a first load, using the current pageId.
		startTask(PageViewURL.COUPON_LIST);
	}

	protected void renderResult(List<Coupon> list) {
		renderResult(list, false);
	}

	/**
	 * Creates the adapter on the first non-empty result; after that every result goes to
	 * setmDatas, which uses pageId to choose between replacing and appending.
	 */
	protected void renderResult(List<Coupon> list, boolean loadMore) {
		if (couponAdapter == null) {
			// An empty first result leaves couponAdapter null, so the next non-empty result still
			// takes the creation branch.
			if (list == null || list.size() == 0) {
				lv_coupon_list.setEmptyView(UIUtils
						.inflate(R.layout.no_data_coupons));
				return;
				
			}
			couponAdapter = new CouponAdapter(lv_coupon_list, list);
			lv_coupon_list.setAdapter(couponAdapter);
		} else {
			couponAdapter.setmDatas(list);
			couponAdapter.notifyDataSetChanged();
			lv_coupon_list.notifyUI();
			if (pullToRefreshLayout != null) {
				// Closes the pull-down header whenever an existing adapter has been updated.
				pullToRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
			}
		}
	}

	/**
	 * An inner class, so setmDatas can read the fragment's pageId and getView can use getString,
	 * getResources and getActivity.
	 */
	class CouponAdapter extends DefaultAdapter<Coupon> {

		public CouponAdapter(PullableListView mListView, List<Coupon> mDatas) {
			super(mListView, mDatas);
		}

		@Override
		public void setmDatas(List<Coupon> mDatas) {
			// Page 1 swaps in the new list; later pages are added to the list already held, e.g.
			// 10 rows plus a page of 10 gives 20. If no list is held, a later page is dropped.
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
			// Rows are inflated only when no recycled view is given; the ViewHolder in the tag
			// saves the lookups on later binds.
			if (convertView == null) {
				convertView = UIUtils.inflate(R.layout.item_service_coupon);
				ViewHolder mHolder = new ViewHolder();
				/* 优惠券布局 */
				mHolder.ll_coupon_item = (LinearLayout) convertView
						.findViewById(R.id.ll_coupon_item);
				/* 优惠券图片 */
				mHolder.iv_coupon = (ImageView) convertView
						.findViewById(R.id.iv_coupon);
				/* 优惠券使用状态 */
				mHolder.tv_coupon_state = (FontsTextView) convertView
						.findViewById(R.id.tv_coupon_state);
				/* 销售数量 */
				mHolder.tv_coupon_saled = (FontsTextView) convertView
						.findViewById(R.id.tv_coupon_saled);
				/* 优惠券名称 */
				mHolder.tv_coupon_name = (FontsTextView) convertView
						.findViewById(R.id.tv_coupon_name);
				/* 优惠券其他信息 */
				mHolder.tv_coupon_detail = (FontsTextView) convertView
						.findViewById(R.id.tv_coupon_detail);
				/* 优惠券售卖价格 */
				mHolder.tv_sales_price = (FontsTextView) convertView
						.findViewById(R.id.tv_sales_price);
				/* 优惠券售卖目标货币，比如元 */
				mHolder.tv_money = (FontsTextView) convertView
						.findViewById(R.id.tv_money);
				/* 原价 */
				mHolder.tv_coupon_price = (FontsTextView) convertView
						.findViewById(R.id.tv_coupon_price);
				/* 店铺名称 */
				mHolder.tv_brand_name = (FontsTextView) convertView
						.findViewById(R.id.tv_brand_name);
				convertView.setTag(mHolder);
			}
			/* 准备数据 */
			final ViewHolder mHolder = (ViewHolder) convertView.getTag();
			// Recycled rows are rebound here, so each text, image and colour below is set on every
			// call and nothing is left over from another coupon.
			final Coupon mCoupon = getmDatas().get(position);
			mHolder.tv_coupon_name.setText(mCoupon.title);
			mHolder.tv_coupon_detail.setText(mCoupon.etc);
			// The prices are concatenated into strings so that setText receives text, not a
			// number.
			mHolder.tv_sales_price.setText(mCoupon.real_price + "");
			mHolder.tv_coupon_price.setText(getString(R.string.coupon_price,
					mCoupon.promo_price + ""));
			// setFlags replaces the paint's flags with strikethrough plus anti-aliasing, marking
			// the original price.
			mHolder.tv_coupon_price.getPaint().setFlags(
					Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
			mHolder.tv_brand_name.setText("[" + mCoupon.business_store_name
					+ "]");
			mHolder.tv_coupon_saled.setText(getString(R.string.coupon_saled,
					mCoupon.selled_count));
			// Without an avatar a placeholder is set, so a recycled row does not keep another
			// coupon's image.
			if (mCoupon.avatar != null) {
				ImageLoader.getInstance().displayImage(
						mCoupon.avatar.org_url, mHolder.iv_coupon,
						EdConstants.OPTIONS);
			} else {
				mHolder.iv_coupon.setImageResource(R.drawable.img_n_bg);
			}
			/* 检测数据的优惠券状态 */
			if (!(StringUtils.isEmpty(mCoupon.seller_over_state)) ||(!StringUtils.isEmpty(mCoupon.status))) {

				// Order matters: sold_out takes precedence over the expired status, and both take
				// precedence over the no-appointment badge.
				if ("sold_out".equals(mCoupon.seller_over_state)) {
					mHolder.tv_coupon_state.setVisibility(View.VISIBLE);
					mHolder.tv_coupon_state
							.setText(getString(R.string.sold_none));
					mHolder.tv_coupon_saled.setTextColor(getResources()
							.getColor(R.color.text_common));
					mHolder.tv_coupon_state
							.setBackgroundResource(R.drawable.img_gray_bg);
					mHolder.tv_coupon_name.setTextColor(getResources()
							.getColor(R.color.text_common));
					mHolder.tv_money.setTextColor(getResources().getColor(
							R.color.text_common));
					mHolder.tv_sales_price.setTextColor(getResources()
							.getColor(R.color.text_common));
				} else if ("已过期".equals(mCoupon.status)) {
					mHolder.tv_coupon_state.setVisibility(View.VISIBLE);
					mHolder.tv_coupon_state.setText(getString(R.string.sold_end));
					mHolder.tv_coupon_state.setBackgroundResource(R.drawable.img_gray_bg);
					mHolder.tv_coupon_name.setTextColor(getResources().getColor(R.color.text_common));
					mHolder.tv_money.setTextColor(getResources().getColor(R.color.text_common));
					mHolder.tv_sales_price.setTextColor(getResources().getColor(R.color.text_common));
					mHolder.tv_coupon_saled.setTextColor(getResources().getColor(R.color.text_common));
				} else if (!"sold_out".equals(mCoupon.seller_over_state)&&!"已过期".equals(mCoupon.status)&&!mCoupon.need_appointment) {
					mHolder.tv_coupon_state.setVisibility(View.VISIBLE);
					mHolder.tv_coupon_state.setText("免预约");
					mHolder.tv_coupon_state
							.setBackgroundResource(R.drawable.img_green_bg);
					mHolder.tv_coupon_name.setTextColor(getResources()
							.getColor(R.color.text_title));
					mHolder.tv_money.setTextColor(getResources().getColor(
							R.color.text_blue));
					mHolder.tv_sales_price.setTextColor(getResources().getColor(
							R.color.text_blue));
					mHolder.tv_coupon_saled.setTextColor(getResources()
							.getColor(R.color.text_title));

				} else {
					// Remaining case: a coupon that needs an appointment.
					showOnSale(mHolder);
				}
			} else {
				showOnSale(mHolder);
			}

			// The listener is replaced on every bind, so a click opens the coupon this row
			// currently shows.
			mHolder.ll_coupon_item.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Bundle bundle = new Bundle();
					// The detail screen receives the coupon id under extra.coupon.what and the
					// value coupon under flags.
					bundle.putInt("extra.coupon.what", mCoupon.id);
					bundle.putString("flags", "coupon");
					UIUtils.startActivity(getActivity(),
							CouponDetailAct.class, false, bundle);
				}
			});
			return convertView;
		}

		/**
		 * A coupon on sale with no badge: the state hidden, name and sold count in the title
		 * colour, prices in blue.
		 */
		private void showOnSale(ViewHolder mHolder) {
			mHolder.tv_coupon_state.setVisibility(View.GONE);
			mHolder.tv_coupon_name.setTextColor(getResources()
					.getColor(R.color.text_title));
			mHolder.tv_money.setTextColor(getResources().getColor(
					R.color.text_blue));
			mHolder.tv_sales_price.setTextColor(getResources().getColor(
					R.color.text_blue));
			mHolder.tv_coupon_saled.setTextColor(getResources()
					.getColor(R.color.text_title));
		}

		/**
		 * Row view references, cached in each convertView's tag.
		 */
		public class ViewHolder {
			LinearLayout ll_coupon_item;
			/* 优惠券图片 */
			ImageView iv_coupon;
			/* 优惠券使用状态 */
			FontsTextView tv_coupon_state;
			/* 销售数量 */
			FontsTextView tv_coupon_saled;
			/* 优惠券名称 */
			FontsTextView tv_coupon_name;
			/* 优惠券其他信息 */
			FontsTextView tv_coupon_detail;
			/* 优惠券售卖价格 */
			FontsTextView tv_sales_price;
			/* 优惠券售卖目标货币，比如元 */
			FontsTextView tv_money;
			/* 原价 */
			FontsTextView tv_coupon_price;
			/* 店铺名称 */
			FontsTextView tv_brand_name;
		}
	}
}
