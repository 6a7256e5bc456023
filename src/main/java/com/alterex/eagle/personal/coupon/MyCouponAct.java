/*
 * Shows the user's coupons in a pull-to-refresh list loaded from the server ten at a time, with
 * each row drawing a QR code from the coupon's consumer code. initView wires up the list and the
 * refresh gestures, then fires the first request. startTask sends the page request, and its
 * callbacks pass results to renderResult, which either builds MyCouponAdapter or feeds it new
 * data. The shared pageId decides both which page is requested and, inside the adapter's
 * setmDatas, whether rows are replaced (page 1) or appended. Tapping a row opens the detail
 * screen, tapping the code opens an enlarged view, and the back key or an orientation 8 swipe
 * closes the screen.
 */
package com.alterex.eagle.personal.coupon;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.alterex.eagle.model.BaseViewModel;
import com.pelnodor.utils.CDLog;
import com.pelnodor.utils.ErrorType;
import com.google.zxing.WriterException;
import com.alterex.eagle.PageViewURL;
import com.alterex.eagle.R;
import com.alterex.eagle.base.BaseActivity;
import com.alterex.eagle.base.DefaultAdapter;
import com.alterex.eagle.model.MyCouponItems;
import com.alterex.eagle.model.MyCouponItems.MyCoupon;
import com.alterex.eagle.pulltorefresh.PullToRefreshLayout;
import com.alterex.eagle.pulltorefresh.pullableview.PullableListViewFooter;
import com.alterex.eagle.service.ServiceAct;
import com.alterex.eagle.task.DjHttpRespHandler;
import com.alterex.eagle.task.TaskMgr;
import com.alterex.eagle.tools.UIUtils;
import com.alterex.eagle.view.FontsTextView;
import com.alterex.eagle.view.InterceptorFrame;
import com.alterex.eagle.view.LoadingPage;
import com.loopj.android.http.RequestParams;

import java.util.List;

public class MyCouponAct extends BaseActivity implements InterceptorFrame.OrientationListener {
	private PullableListViewFooter lv_coupon_list;
	private MyCouponAdapter couponAdapter;
	private PullToRefreshLayout pullToRefreshLayout;
	/**
	 * One-based page number sent as the offset parameter; after a failed or empty load-more it is
	 * stepped back, so the same page is requested again next time.
	 */
	private int pageId = 1;
	/**
	 * Time string captured at the start of each request and shown by the refresh header in
	 * onRefreshTime.
	 */
	private String fomartTime;
	private MyCouponItems mMyCouponItem;
	private List<MyCoupon> list;
	private Bundle bundle;
	private int messageAct;

	@Override
	protected LoadingPage.LoadResult load() {
		return LoadingPage.LoadResult.SUCCEED;
	}

	@Override
	public int getLayout() {
		return R.layout.activity_my_coupon;
	}

	@Override
	public View initView(View mLoadedView) {
		assignEvent(R.drawable.back_icon, 0, getString(R.string.my_coupon_title));
		// The loaded layout is wrapped in an InterceptorFrame that watches content_view for swipes
		// and reports them to onScrollOrientation; the frame, not mLoadedView, is returned as the
		// page.
		InterceptorFrame frame = new InterceptorFrame(UIUtils.getContext());
		View content_view = mLoadedView
				.findViewById(R.id.ll_my_coupon);
		frame.addInterceptorView(content_view, 12);
		frame.addView(mLoadedView);
		frame.setOrientationListener(this);
		lv_coupon_list = (PullableListViewFooter) mLoadedView
				.findViewById(R.id.lv_coupon_list);
		// The loading view serves as the empty view until a response swaps in the no-data or error
		// view.
		lv_coupon_list.setEmptyView(mLoading);
		lv_coupon_list.getListView().setPadding(0, 0, 0, 0);
		pullToRefreshLayout = (PullToRefreshLayout) mLoadedView
				.findViewById(R.id.rl_coupon_parent);
		pullToRefreshLayout
				.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {

					@Override
					public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
						// Returns to page 1 so that setmDatas replaces the rows instead of
						// appending to them.
						pageId = 1;
						startTask(PageViewURL.MY_COUPON_LIST, false, true);
					}

					@Override
					public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
						// Advances the page before the request, for example from 1 to 2; the
						// callbacks step it back on an empty or failed result.
						pageId++;
						startTask(PageViewURL.MY_COUPON_LIST, false, false);

					}

					@Override
					public void onRefreshTime(PullToRefreshLayout pullToRefreshLayout) {
						pullToRefreshLayout.setRefreshTime(fomartTime);

					}
				});

		// The first load passes isFirst true, so no refresh header or load-more footer is
		// finished.
		startTask(PageViewURL.MY_COUPON_LIST);

		return frame;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The list field is only set once initView has run; resetting pageId to 1 makes this
		// reload replace the rows rather than append to them.
		if (lv_coupon_list != null) {
			pageId = 1;
			startTask(PageViewURL.MY_COUPON_LIST);
		    CDLog.e("onResume===========");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.gl_left:
			finish();
			break;
		}

	}

	@Override
	protected void monClick(View v) {
		UIUtils.startActivity(this, InvalidCoupAct.class, false);
	}

	/**
	 * 无数据
	 */
	@Override
	protected void onEmpty(View v) {
		Bundle bundle = new Bundle();
		bundle.putString("empty", "flag");
		UIUtils.startActivity(this, ServiceAct.class, false, bundle);
	}

	/**
	 * 网络错误
	 */
	@Override
	protected void onNetWork(View v) {
		// Retries with the current pageId after showing the loading view again.
		lv_coupon_list.setEmptyView(mLoading);
		startTask(PageViewURL.MY_COUPON_LIST);
	}

	@Override
	public void startTask(PageViewURL pvu) {
		startTask(pvu, true, false);
	}

	/**
	 * isFirst marks the initial load or a retry, and isPull marks a pull-down refresh; both false
	 * means a load-more. limit is fixed at 10, and offset carries the page number, not an item
	 * count.
	 */
	public void startTask(PageViewURL pvu, final boolean isFirst,
			final boolean isPull) {
		fomartTime = UIUtils.getCurrTimeStr();
		RequestParams params = new RequestParams();
		params.put("limit", 10);
		params.put("offset", pageId);
		TaskMgr.doGet(this, pvu, params, new DjHttpRespHandler(true) {
			@Override
			public void onSuccess(List<? extends BaseViewModel> list) {
				super.onSuccess(list);
				// A pull refresh closes the header, then falls through to the same render path as
				// the first load.
				if (isPull && !isFirst) {
					pullToRefreshLayout
							.refreshFinish(0);
				} else if (!isPull && !isFirst) {
					pullToRefreshLayout.loadmoreFinish(0);
					// An empty load-more page leaves the current rows alone and rolls pageId back,
					// for example from 3 to 2.
					if (list == null || list.size() == 0) {
						UIUtils.showToastSafe(getString(R.string.no_data_show));
						pageId--;
						return;
					} else {

						renderResult((List<MyCoupon>) list, true);
						return;
					}
				}
				renderResult((List<MyCoupon>) list);
				// Reached only by a first load or a pull refresh; an empty response switches the
				// list to the no-coupon view.
				if (list == null || list.size() == 0) {
					lv_coupon_list.setEmptyView(getEmptyView(R.layout.no_data_coupon));
				}
			}

			@Override
			public void onNetworkError(Context context, ErrorType error) {
				super.onNetworkError(context, error);
				// The three failure callbacks share this shape: close whichever gesture is running
				// with result 1, undo a load-more's page step, then show an error view. Server
				// errors get their own view.
				if (isPull && !isFirst) {
					pullToRefreshLayout.refreshFinish(1);
				} else if (!isFirst) {
					pageId--;
					pullToRefreshLayout.loadmoreFinish(1);
				}
				lv_coupon_list.setEmptyView(getErrowView());
			}

			@Override
			public void onFailure(Throwable ex) {
				super.onFailure(ex);
				if (isPull && !isFirst) {
					pullToRefreshLayout.refreshFinish(1);
				} else if (!isFirst) {
					pageId--;
					pullToRefreshLayout.loadmoreFinish(1);
				}
				lv_coupon_list.setEmptyView(getErrowView());
			}

			@Override
			public void onServerError() {
				super.onServerError();
				if (isPull && !isFirst) {
					pullToRefreshLayout.refreshFinish(1);
				} else if (!isFirst) {
					pageId--;
					pullToRefreshLayout.loadmoreFinish(1);
				}
				lv_coupon_list.setEmptyView(getServerErrowView());
			}

		});
	}

	protected void renderResult(List<MyCoupon> list) {
		renderResult(list, false);
	}

	/**
	 * The first non-empty result creates the adapter. An empty first result only shows the no-data
	 * view and leaves the adapter null, so the next result tries again. Later results go through
	 * setmDatas, which replaces or appends depending on pageId.
	 */
	protected void renderResult(List<MyCoupon> list, boolean loadmore) {
		if (couponAdapter == null) {
			if (list == null || list.size() == 0) {
				lv_coupon_list.setEmptyView(getEmptyView(R.layout.no_data_coupon));
				return;
			}
			couponAdapter = new MyCouponAdapter(lv_coupon_list, list);
			lv_coupon_list.setAdapter(couponAdapter);
		} else {
			couponAdapter.setmDatas(list);
			couponAdapter.notifyDataSetChanged();
			lv_coupon_list.notifyUI();
			if (pullToRefreshLayout != null)
				pullToRefreshLayout.refreshFinish(0);
		}
	}

	/**
	 * orientation : 9 向上 8、向下 7、向左 6、向右
	 */
	@Override
	public void onScrollOrientation(int orientation) {
		// Only orientation 8 does anything, closing the screen; all other values are ignored.
		switch (orientation) {
		case 9:
			break;
		case 8:
			finish();
			break;
		case 7:
			break;
		case 6:
			break;

		default:
			break;
		}
	}
	
	/**
	 * Holder of the row being bound; getCoupName and getCoupNameAll write into it, so they are
	 * only valid while getView has it set.
	 */
	MyCouponAdapter.ViewHolder mHolder = null;

	class MyCouponAdapter extends DefaultAdapter<MyCoupon> {
		public MyCouponAdapter(PullableListViewFooter mListView,
				List<MyCoupon> mDatas) {
			super(mListView, mDatas);
		}
		@Override
		public void setmDatas(List<MyCoupon> mDatas) {
			// Page 1 replaces the list; later pages are appended to the existing one, so ten rows
			// plus a second page of ten gives twenty.
			if (pageId == 1) {
				this.mDatas = mDatas;
			} else {
				if (this.mDatas != null) {
					this.mDatas.addAll(mDatas);
				}
			}
		}
		
		@SuppressWarnings("deprecation")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row inflates the layout and caches its child views in a ViewHolder tag;
			// recycled rows reuse that tag.
			if (convertView == null) {
				convertView = UIUtils.inflate(R.layout.item_my_coupons);
				mHolder = new ViewHolder();
				mHolder.tv_coupon_titleAll = (FontsTextView) convertView.findViewById(R.id.tv_coupon_titleAll);
				mHolder.tv_coupon_title = (FontsTextView) convertView.findViewById(R.id.tv_coupon_title);
				mHolder.tv_consumer_code = (FontsTextView) convertView.findViewById(R.id.tv_consumer_code);
				mHolder.tv_effective_time = (FontsTextView) convertView.findViewById(R.id.tv_effective_time);
				mHolder.tv_coupon_present = (FontsTextView) convertView.findViewById(R.id.tv_coupon_present);
				mHolder.tv_coupon_state = (FontsTextView) convertView.findViewById(R.id.tv_coupon_state);
				mHolder.iv_coupon = (ImageView) convertView.findViewById(R.id.iv_coupon);
				mHolder.ll_my_coupon = (LinearLayout) convertView.findViewById(R.id.ll_my_coupon);
				mHolder.coup_linear_info = (LinearLayout) convertView.findViewById(R.id.coup_linear_info);
				convertView.setTag(mHolder);
			}
			mHolder = (ViewHolder) convertView.getTag();
			                    
			final MyCoupon mMyCoupon = getmDatas().get(position);
			mHolder.coup_linear_info.setEnabled(false);
			mHolder.ll_my_coupon.setEnabled(true);
			mHolder.ll_my_coupon.setFocusable(true);
			mHolder.iv_coupon.setEnabled(true);
			mHolder.iv_coupon.setFocusable(true);
			
			mHolder.tv_consumer_code.setText(mMyCoupon.consumer_code);
			mHolder.tv_effective_time.setText(getString(R.string.valid_period)
					+ "\n" + mMyCoupon.effective_time);
			// The QR bitmap encodes consumer_code; on a WriterException the trace is printed and
			// the image view keeps whatever it showed before.
			try {
				mHolder.iv_coupon.setImageBitmap(UIUtils
						.Create2DCode(mMyCoupon.consumer_code));
			} catch (WriterException e) {
				e.printStackTrace();
			}
			// Coupons whose order_source is "get" show the title followed by an icon, and others
			// show the plain title. The state 未使用 writes into the full-width title view, and every
			// other state writes into the short one.
			if(mMyCoupon.order_source.equals("get")){
			    if("未使用".equals(mMyCoupon.state)){
			    	mHolder.tv_coupon_titleAll.setText(getCoupNameAll(mMyCoupon));
			    }else{
			    	mHolder.tv_coupon_title.setText(getCoupName(mMyCoupon));	
			    }
			}else{
				if("未使用".equals(mMyCoupon.state)){
				   mHolder.tv_coupon_titleAll.setText(mMyCoupon.title);
			    }else{
			       mHolder.tv_coupon_title.setText(mMyCoupon.title);
			    }
			}
			// In-use and refund-requested coupons show the short title plus a coloured state
			// label, blue and red respectively; every other state hides the label and shows the
			// full title.
			if (mMyCoupon.state.equals(getString(R.string.in_using))) {
				mHolder.tv_coupon_titleAll.setVisibility(View.GONE);
				mHolder.tv_coupon_title.setVisibility(View.VISIBLE);
				mHolder.tv_coupon_state.setVisibility(View.VISIBLE);
				mHolder.tv_coupon_state.setText(getString(R.string.in_using));
				mHolder.tv_coupon_state.setTextColor(getResColor(R.color.text_blue));
			} else if (mMyCoupon.state.equals(getString(R.string.apply_refund))) {
				mHolder.tv_coupon_titleAll.setVisibility(View.GONE);
				mHolder.tv_coupon_title.setVisibility(View.VISIBLE);
				mHolder.tv_coupon_state.setVisibility(View.VISIBLE);
				mHolder.tv_coupon_state.setText(getString(R.string.apply_refund));
				mHolder.tv_coupon_state.setTextColor(getResColor(R.color.text_red));
			}else {
				mHolder.tv_coupon_state.setVisibility(View.GONE);
				Log.i("TAG", "----");
				mHolder.tv_coupon_titleAll.setVisibility(View.VISIBLE);
				mHolder.tv_coupon_title.setVisibility(View.GONE);
			}

			// Listeners are set on every bind, so a recycled row opens the coupon it now shows,
			// captured as mMyCoupon.
			mHolder.ll_my_coupon.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Opens the detail screen with the coupon id plus two extras that mark this
					// list as the caller.
					bundle = new Bundle();
					bundle.putInt("edconstants.extra.message.what", mMyCoupon.id);
					bundle.putString("flags", "mycoupon");
					bundle.putInt("mycoupon", 1);
					UIUtils.startActivity(MyCouponAct.this,
							MyCoupDetailAct.class, false, bundle);
				}
			});

			mHolder.iv_coupon.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Opens the enlarged code screen, passing only the consumer code.
					Intent intent = new Intent();
					bundle = new Bundle();
					bundle.putString("edconstants.coupon.code.extra",
							mMyCoupon.consumer_code);
					intent.setClass(MyCouponAct.this, BigCouponAct.class);
					intent.putExtras(bundle);
					startActivity(intent);
				}
			});

			return convertView;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			super.onItemClick(parent, view, position, id);
		}

		public class ViewHolder {
			FontsTextView tv_coupon_titleAll;
			FontsTextView tv_coupon_title;
			FontsTextView tv_consumer_code;
			FontsTextView tv_effective_time;
			FontsTextView tv_coupon_present;
			FontsTextView tv_coupon_state;
			ImageView iv_coupon;
			RelativeLayout mycoup_relative;
			LinearLayout ll_my_coupon, coup_linear_info;
		}

	}
	/**
	 * Appends an ideographic space (U+3000) to the title and covers that last character with an
	 * image span, so the icon sits after the title. The bounds give a left inset of 3 and a top
	 * offset of 5; a 20x20 icon gets (3,5,23,20), which draws it 20 wide and 15 tall. The span is
	 * appended to the short title view and also returned, and getView then sets it as that view's
	 * text.
	 */
	private SpannableString getCoupName(MyCoupon mMyCoupon){
		StringBuffer buffer = new StringBuffer();
		buffer.append(mMyCoupon.title);
		buffer.append("\u3000");
		SpannableString spanString = new SpannableString(buffer);
		Drawable d = getResources().getDrawable(R.drawable.zeng_icon);
		d.setBounds(3, 5, 3+d.getIntrinsicWidth(),d.getIntrinsicHeight());
		ImageSpan span = new ImageSpan(d, ImageSpan.ALIGN_BASELINE);
		spanString.setSpan(span, buffer.length()-1, buffer.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		mHolder.tv_coupon_title.append(spanString);
		return spanString;
	}
	/**
	 * Builds the same icon-suffixed title as getCoupName, but for the full-width title view used
	 * by unused coupons.
	 */
	private SpannableString getCoupNameAll(MyCoupon mMyCoupon){
		StringBuffer buffer = new StringBuffer();
		buffer.append(mMyCoupon.title);
		buffer.append("\u3000");
		SpannableString spanString = new SpannableString(buffer);
		Drawable d = getResources().getDrawable(R.drawable.zeng_icon);
		d.setBounds(3, 5, 3+d.getIntrinsicWidth(),d.getIntrinsicHeight());
		ImageSpan span = new ImageSpan(d, ImageSpan.ALIGN_BASELINE);
		spanString.setSpan(span, buffer.length()-1, buffer.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		mHolder.tv_coupon_titleAll.append(spanString);
		return spanString;
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key closes the screen before the default key handling runs.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

}
