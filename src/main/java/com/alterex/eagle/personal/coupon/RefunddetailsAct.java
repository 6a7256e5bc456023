/*
 * Shows the refund progress of a purchased coupon. initView builds the header views, a loading
 * placeholder and a pull-to-refresh frame, then requests the refund details for pid at once. The
 * same request runs again on pull-down and from netErrorListener. Its success handler parses the
 * JSON into refunddetail, fills the coupon summary in setData, then derives mCurrentType in
 * setType. The refund steps after the first are drawn as a timeline by MyAdapter, which styles its
 * first two rows by their titles. The back arrow, the hardware back key and back() share one
 * branching on flags and myflags, and only the "order" path reopens MyCoupDetailAct.
 */
package com.alterex.eagle.personal.coupon;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alterex.eagle.PageViewURL;
import com.alterex.eagle.R;
import com.alterex.eagle.base.BaseActivity;
import com.alterex.eagle.constants.EdConstants;
import com.pelnodor.utils.ErrorType;
import com.alterex.eagle.http.task.DjHttpRespHandler;
import com.alterex.eagle.http.task.TaskMgr;
import com.alterex.eagle.model.RefundDetail;
import com.alterex.eagle.model.RefundDetail.Refund;
import com.alterex.eagle.service.CouponDetailActivity;
import com.alterex.eagle.tools.DialogUtils;
import com.alterex.eagle.tools.JSONUtils;
import com.alterex.eagle.tools.SPUtils;
import com.alterex.eagle.tools.UIUtils;
import com.alterex.eagle.tools.ViewUtils;
import com.alterex.eagle.view.FontsTextView;
import com.alterex.eagle.view.LoadingPage.LoadResult;
import com.alterex.eagle.view.MarqueeTextView;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tendcloud.tenddata.TCAgent;

import in.srain.cube.views.ptr.PtrDefaultHandler2;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.header.MaterialHeader;

import java.util.List;

import org.json.JSONObject;

public class RefunddetailsAct extends BaseActivity implements OnClickListener {

	private MyAdapter adapter;
	private Bundle bundle;
	private LinearLayout ll_refund_detail;
	private int id;
	/**
	 * Not used for display; passed through unchanged to CouponDetailActivity when the coupon block
	 * is tapped.
	 */
	private int mycoup;
	private RelativeLayout rl_coupon_detail;
	/**
	 * Placeholder shown in ll_refund_detail until the first response arrives; every response
	 * handler removes it.
	 */
	private View loading;
	/**
	 * Hidden until a response arrives, and also handed to startRefundTask so the handler can end
	 * the pull-down animation.
	 */
	private PtrFrameLayout ptrFrameLayout;

	/**
	 * flags must be present, because every back path calls equals on it. myflags is only read when
	 * flags is not "notification", and each back branch tests flags first, so myflags is never
	 * read in that case.
	 */
	@Override
	public void getBundle() {
		super.getBundle();
		// pid is the only parameter sent with the refund-detail request, and it is forwarded when
		// returning to MyCoupDetailAct.
		pid = getIntent().getExtras().getInt(
				"edconstants.extra.message.what");
		id = getIntent().getExtras().getInt("extra.coupon.what");
		mycoup = getIntent().getExtras().getInt("mycoup");
		flags = getIntent().getExtras().getString("flags");
		state = getIntent().getExtras().getString("state");
		if (!flags.equals("notification")) {
			myflags = getIntent().getExtras().getString("myflags");
		}
	}

	/**
	 * Reports success at once; the real loading happens in startRefundTask, which later calls
	 * refreshPage with the actual outcome.
	 */
	@Override
	protected LoadResult load() {
		return LoadResult.SUCCEED;
	}

	private static final String TAG = "RefunddetailsAct";
	/** flags代表是有订单进入还是消息进入 */
	private String flags;
	private String myflags;
	private Intent intent;
	private int mCurrentType = 0;
	private ImageView iv_coupon;
	private ImageView iv_coupon_state;
	private FontsTextView tv_coupon_name;
	private FontsTextView tv_coupon_price;
	private FontsTextView tv_promo_price;
	private FontsTextView tv_money_refunddetails;
	private FontsTextView tv_Consumercode;
	private FontsTextView tv_pay_other;
	private ListView lv_refunddetails;
	private List<Refund> list;
	private FontsTextView tv_call;
	private String state;
	private int pid;
	/**
	 * Null until the first successful parse, and replaced by a freshly parsed object on each
	 * refresh.
	 */
	public RefundDetail refunddetail;

	@Override
	public int getLayout() {
		return R.layout.activity_refund_details;
	}

	@Override
	public View initView(View mLoadedView) {

		assignEvent(R.drawable.back_more_btn_nav, R.drawable.call_btn_nav,
				getResources().getString(R.string.refund_details));

		MarqueeTextView gl_title = (MarqueeTextView) mLoadedView.findViewById(R.id.gl_title);
		// Gives the title focus, which a standard TextView marquee needs before it will scroll.
		gl_title.setFocusable(true);
		gl_title.setFocusableInTouchMode(true);
		gl_title.requestFocus();
		ll_refund_detail = (LinearLayout) mLoadedView
				.findViewById(R.id.ll_refund_detail);
		iv_coupon = (ImageView) mLoadedView.findViewById(R.id.iv_coupon);
		rl_coupon_detail = (RelativeLayout) mLoadedView.findViewById(R.id.rl_coupon_detail);
		iv_coupon_state = (ImageView) mLoadedView
				.findViewById(R.id.iv_coupon_state);
		tv_coupon_name = (FontsTextView) mLoadedView
				.findViewById(R.id.tv_coupon_name);
		tv_coupon_price = (FontsTextView) mLoadedView
				.findViewById(R.id.tv_coupon_price);
		tv_promo_price = (FontsTextView) mLoadedView
				.findViewById(R.id.tv_promo_price);
		ptrFrameLayout = (PtrFrameLayout) mLoadedView
				.findViewById(R.id.refunddetails_view);
		// Kept hidden behind the loading placeholder; each response handler makes it visible
		// again.
		ptrFrameLayout.setVisibility(View.GONE);

		
		tv_money_refunddetails = (FontsTextView) mLoadedView.findViewById(R.id.tv_money_refunddetails);
		tv_Consumercode = (FontsTextView) mLoadedView.findViewById(R.id.tv_Consumercode);
		tv_pay_other = (FontsTextView) mLoadedView.findViewById(R.id.tv_pay_other);
		lv_refunddetails = (ListView) mLoadedView.findViewById(R.id.lv_refunddetails);
		
		// 添加loading界面
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		// The placeholder fills ll_refund_detail and is centered in it.
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		loading = ViewUtils.getLoadingView();
		ll_refund_detail.addView(loading, params);
		
		MaterialHeader header = UIUtils.getRefreshView(this, ptrFrameLayout);
		// The header is attached both as the header view and as a UI handler, so it animates along
		// with the pull gesture.
		ptrFrameLayout.setHeaderView(header);
		ptrFrameLayout.addPtrUIHandler(header);
		
		// 初始化，下拉刷新
				ptrFrameLayout.setPtrHandler(new PtrDefaultHandler2() {

					// Load-more is disabled, so only pull-down refresh is possible.
					@Override
					public boolean checkCanDoLoadMore(PtrFrameLayout frame,
							View content, View footer) {
						return false;
					}

					@Override
					public boolean checkCanDoRefresh(PtrFrameLayout frame,
							View content, View header) {
						// Refresh starts only when the content is scrolled to its top.
						return PtrDefaultHandler2.checkContentCanBePulledDown(frame,
								content, header);
					}

					@Override
					public void onRefreshBegin(final PtrFrameLayout frame) {
						startRefundTask(PageViewURL.REFUND_DETAILS, frame);
					}

					@Override
					public void onLoadMoreBegin(PtrFrameLayout frame) {

					}
				});
				// First load runs immediately, with the activity's own frame.
				startRefundTask(PageViewURL.REFUND_DETAILS, ptrFrameLayout);
		
		mLoadedView.findViewById(R.id.gl_left).setOnClickListener(this);
		mLoadedView.findViewById(R.id.gl_right).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Shows a call dialog for the stored servicePhone, which falls back to an
						// empty string when nothing has been saved.
						DialogUtils
								.showCallTelDialog(
										RefunddetailsAct.this,
										SPUtils.getString("servicePhone",
												""),
												RefunddetailsAct.this
														.getResources().getString(
																R.string.call_service_phone),
																RefunddetailsAct.this
																.getResources().getString(R.string.cancel),
																RefunddetailsAct.this
																.getResources().getString(R.string.call),
																1);
					}
				});
		
		//点击调转购买的详细界面
		rl_coupon_detail.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A missing state counts as on sale, so the detail page opens.
				if (state != null &&state.equals("已下架")) {
					UIUtils.showToastSafe(R.string.has_off_sale);
				}else{
					bundle = new Bundle();
					// promo_id comes from the most recently parsed refunddetail.
					bundle.putInt("extra.coupon.what", refunddetail.promo_id);
					bundle.putString("flags", "mycoupon");
					bundle.putInt("mycoup", mycoup);
					UIUtils.startActivity(RefunddetailsAct.this,
							CouponDetailActivity.class,
							false, bundle);
				}
				
			}
		});
		return mLoadedView;
	}
	
	/**
	 * Initial load, pull-down refresh and error retry all use this method. The frame argument is
	 * the one whose refresh gets ended, so callers pass ptrFrameLayout.
	 */
	public void startRefundTask(PageViewURL pvu,final PtrFrameLayout ptrFrameLayout){
		RequestParams requst = new RequestParams();
		requst.put("pid", pid);
		TaskMgr.doGet(this, pvu, requst,
				new DjHttpRespHandler(false) {
			@Override
			public void onSuccess(JSONObject jo) {
				// Each handler first reveals the frame and drops the placeholder. Removing a view
				// that is no longer a child does nothing, so repeated responses do no harm.
				ptrFrameLayout.setVisibility(View.VISIBLE);
				ll_refund_detail.removeView(loading);
				// Any exception from parsing or binding is caught and printed here, and
				// refreshPage and setType are then skipped for that response.
				try {
					refunddetail = JSONUtils.fromJson(jo.toString(), RefundDetail.class);
					
					if (ptrFrameLayout != null) {
						ptrFrameLayout.refreshComplete();
						}
					if (refunddetail != null) {
						
						setData();
					}
					// setType runs after setData, so it sees the list as setData left it.
					refreshPage(LoadResult.SUCCEED);
					setType();	
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onNetworkError(Context context,
					ErrorType error) {
				super.onNetworkError(context, error);
				ptrFrameLayout.setVisibility(View.VISIBLE);
				ll_refund_detail.removeView(loading);
				if (ptrFrameLayout != null) {
					ptrFrameLayout.refreshComplete();
				}
				// Both error handlers store isFresh as false and switch the page to the matching
				// error result.
				SPUtils.saveBoolean(mBaseAct,
						"isFresh", false);
				refreshPage(LoadResult.ERROR);
				mContentView.initTitleText(
						getString(R.string.refund_details));
			}

			@Override
			public void onServerError() {
				super.onServerError();
				ptrFrameLayout.setVisibility(View.VISIBLE);
				ll_refund_detail.removeView(loading);
				SPUtils.saveBoolean(mBaseAct,
						"isFresh", false);
				refreshPage(LoadResult.SERVER_ERO);
				mContentView.initTitleText(
						getString(R.string.refund_details));
			}
		});
	}
	/**
	 * For myflags "order", this finishes and opens MyCoupDetailAct with pid and with flags set to
	 * myflags. Every other branch only finishes.
	 */
	@Override
	protected void back() {
		if (flags.equals("notification")) {
			this.finish();
		} else if (flags.equals("detail") || flags.equals("notify_open") || myflags.equals("notification")) {
			this.finish();
		} else if (myflags.equals("order")) {
			this.finish();
			intent = new Intent(this, MyCoupDetailAct.class);
			intent.putExtra("edconstants.extra.message.what", pid);
			intent.putExtra("flags", myflags);
			startActivity(intent);
		} else {
			finish();
		}
	}

	/**
	 * Retrying from the error page repeats the same request for pid.
	 */
	@Override
	public void netErrorListener() {
		startRefundTask(PageViewURL.REFUND_DETAILS, ptrFrameLayout);
	}

	/**
	 * Counts the leading active steps among the first three entries. For example, active, active,
	 * inactive gives 2; active, inactive gives 1; all three active gives 3. An inactive first
	 * entry leaves mCurrentType unchanged, which is 0 on a first load. Later entries are not read
	 * once an inactive one is found. Because setData already removed the server's first entry from
	 * this same list, index 0 here is the server's second step.
	 */
	private void setType() {
		List<Refund> mTempList = refunddetail.refund_detail;
		if(mTempList.get(0).is_active == true){
			if(mTempList.get(1).is_active == true){
				if(mTempList.get(2).is_active == true){
					mCurrentType = 3;
				}else{
					mCurrentType = 2;
				}
			}else{
				mCurrentType = 1;
			}
		}
	}

	/**
	 * 将数据填充到界面
	 */
	public void setData() {

		// The coupon image is optional; without an avatar, iv_coupon keeps whatever it already
		// shows.
		if (refunddetail.avatar != null) {
			ImageLoader.getInstance().displayImage(
					refunddetail.avatar.org_url, iv_coupon,
					EdConstants.OPTIONS);
		}
		// The state badge is shown only when no appointment is needed.
		if (refunddetail.need_appointment == false) {
			iv_coupon_state.setVisibility(View.VISIBLE);
		}else{
			iv_coupon_state.setVisibility(View.GONE);
		}
		tv_coupon_name.setText(refunddetail.title + "");
		
		tv_coupon_price.setText(refunddetail.real_price + "");
		// setFlags replaces all paint flags with strike-through plus anti-alias, so the promo
		// price is drawn crossed out.
		tv_promo_price.getPaint().setFlags(
				Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
		tv_promo_price.setText(getString(R.string.coupon_price,
				refunddetail.promo_price));
		tv_money_refunddetails.setText("￥"+refunddetail.real_price);
		tv_Consumercode.setText(refunddetail.consumer_code);
		tv_pay_other.setText(refunddetail.payment_type);
		list = refunddetail.refund_detail;
		// The first step is removed from refunddetail.refund_detail itself, not from a copy. The
		// timeline therefore starts at the server's second entry, and setType sees the shortened
		// list. Each refresh parses a new list, so the removals do not add up.
		list.remove(0);
		adapter = new MyAdapter(this, list);
		adapter.notifyDataSetChanged();
		lv_refunddetails.setAdapter(adapter);

	}

	/**
	 * Registered only on gl_left. It calls super.onClick first, then uses the same branching as
	 * back(), closing through finishSelf.
	 */
	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (flags.equals("notification")) {
			finishSelf();
		} else if (flags.equals("detail") || flags.equals("notify_open") || myflags.equals("notification")) {
			finishSelf();
		} else if (myflags.equals("order")) {
			finishSelf();
			intent = new Intent(this, MyCoupDetailAct.class);
			intent.putExtra("edconstants.extra.message.what", pid);
			intent.putExtra("flags", myflags);
			startActivity(intent);
		} else {
			finishSelf();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Same branching as back(); the "order" path also slides in MyCoupDetailAct with a custom
		// animation. super.onKeyDown still runs after finishing.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (flags.equals("notification")) {
				finish();
			} else if (flags.equals("detail") || flags.equals("notify_open") || myflags.equals("notification")) {
				this.finish();
			} else if (myflags.equals("order")) {
				finish();
				intent = new Intent(this, MyCoupDetailAct.class);
				intent.putExtra("edconstants.extra.message.what", pid);
				intent.putExtra("flags", myflags);
				startActivity(intent);
				overridePendingTransition(R.anim.push_menu_in,
						R.anim.push_left_out);
			} else {
				finish();
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The page start here and the page end in onPause are paired for analytics page timing
		// under one page name.
		TCAgent.onPageStart(this, "WD_0210_page");
	}

	@Override
	protected void onPause() {
		super.onPause();
		TCAgent.onPageEnd(this, "WD_0210_page");
	}

	/**
	 * Holds the list it is given by reference, so it shows exactly the list that setData trimmed.
	 * getItem returns null and getItemId returns 0 for every row.
	 */
	class MyAdapter extends BaseAdapter {

		public Context context;
		public List<Refund> list;

		public MyAdapter(Context context, List<Refund> list) {
			super();
			this.context = context;
			this.list = list;
		}

		public List<Refund> getList() {
			return list;
		}

		public void setList(List<Refund> list) {
			this.list = list;
		}

		@Override
		public int getCount() {
			// A null list gives zero rows instead of failing.
			return list != null ? list.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Every call inflates a new row and ignores convertView. Styling applied to rows 0 and
			// 1 therefore never carries over into other rows.
			MyHodler myHodler = new MyHodler();
			View view = UIUtils.inflate(R.layout.activity_refundetailsitem);

			myHodler.rl_refund_detail = (RelativeLayout) view.findViewById(R.id.rl_refund_detail);
			myHodler.ll_refund_failure = (LinearLayout) view.findViewById(R.id.ll_refund_failure);
			myHodler.tv_refund_failure = (FontsTextView) view.findViewById(R.id.tv_refund_failure);
			myHodler.tv_refund_failure_time = (FontsTextView) view.findViewById(R.id.tv_refund_failure_time);
			myHodler.tv_refund_failure_reason = (FontsTextView) view.findViewById(R.id.tv_refund_failure_reason);
			myHodler.tv_refund_process = (FontsTextView) view.findViewById(R.id.tv_refund_process);
			myHodler.rl_draw = (LinearLayout) view.findViewById(R.id.rl_draw);
			myHodler.ll_refundetailsitem = (LinearLayout) view.findViewById(R.id.refundetailsitem_ll);
			myHodler.tv_time =  (TextView) view.findViewById(R.id.tv_time);
			myHodler.tv_refund_reason =  (TextView) view.findViewById(R.id.tv_refund_reason);
			myHodler.vw_circular = view.findViewById(R.id.vw_circular);
			
			myHodler.tv_refund_process.setText(list.get(position).title);
			myHodler.tv_time.setText(list.get(position).rf_date+"");
			
			
			
			// Overrides the text set just above: an empty or null date hides the time view
			// entirely.
			if(!TextUtils.isEmpty(list.get(position).rf_date)){
				myHodler.tv_time.setText(list.get(position).rf_date);
				myHodler.tv_time.setVisibility(View.VISIBLE);
			}else{
				myHodler.tv_time.setText("");
				myHodler.tv_time.setVisibility(View.GONE);
			}
			
			
			myHodler.tv_refund_reason.setText(list.get(position).desc);
			
			Refund mTempRefund=list.get(position);
			// The first row's look depends on the next row's title, when there is a next row.
			// "退款成功" shows the normal detail block; "退款申请失败" swaps in the failure block with a
			// red warning icon.
			if(position==0 && list.size() > 1){
				if (list.get(1).title.equals("退款成功")) {
					myHodler.rl_refund_detail.setVisibility(View.VISIBLE);
					myHodler.ll_refund_failure.setVisibility(View.GONE);
					myHodler.tv_refund_process.setTextColor(getResources().getColor(R.color.park_details_lately));
				} else if (list.get(1).title.equals("退款申请失败")){
					myHodler.rl_refund_detail.setVisibility(View.GONE);
					myHodler.ll_refund_failure.setVisibility(View.VISIBLE);
					myHodler.tv_refund_failure.setTextColor(getResources().getColor(R.color.tv_refund_process));
					Drawable drawable = getResources().getDrawable(R.drawable.warning_little_icon_red);
				    // setCompoundDrawables draws with the drawable's current bounds, so bounds
				    // must be set to its minimum size or it would have no size.
				    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
					myHodler.tv_refund_failure.setCompoundDrawables(drawable, null, null, null);
				}
			}
			
			// The second row is styled by its own title. "退款结果" removes the circle background and
			// hides the reason and time behind a grey icon. "退款成功" uses the green line and icon,
			// and "退款失败" the red ones. Any other title keeps the layout defaults.
			if(position == 1){
				
				if(mTempRefund.title.equals("退款结果")){
					myHodler.vw_circular.setBackground(null);
					myHodler.tv_refund_process.setTextColor(getResources().getColor(R.color.tv_refund_fruit));
					Drawable drawable = getResources().getDrawable(R.drawable.verified_user_little_icon_gray);
				    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
					myHodler.tv_refund_process.setCompoundDrawables(drawable, null, null, null);
					myHodler.tv_refund_reason.setVisibility(View.GONE);
					myHodler.tv_time.setVisibility(View.GONE);
					
				}else if(mTempRefund.title.equals("退款成功")){
					myHodler.vw_circular.setBackgroundResource(R.drawable.succeed_line_bg);
					myHodler.tv_refund_process.setTextColor(getResources().getColor(R.color.park_details_lately));
					Drawable drawable = getResources().getDrawable(R.drawable.verified_user_little_icon_green);
				    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
					// dip2px converts the -23 dp top padding to pixels, which pulls rl_draw
					// upward.
					myHodler.rl_draw.setPadding(0, UIUtils.dip2px(-23), 0, 0);
					myHodler.tv_refund_process.setCompoundDrawables(drawable, null, null, null);
				}else if(mTempRefund.title.equals("退款失败")){
					myHodler.vw_circular.setBackgroundResource(R.drawable.defeated_line_bg);
					myHodler.tv_refund_process.setTextColor(getResources().getColor(R.color.tv_refund_process));
					Drawable drawable = getResources().getDrawable(R.drawable.warning_little_icon_red);
				    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
					myHodler.rl_draw.setPadding(0, UIUtils.dip2px(-23), 0, 0);
					myHodler.tv_refund_process.setCompoundDrawables(drawable, null, null, null);
				}
			}

			return view;
		}

		/**
		 * Only groups the view lookups within one getView call; it is not stored on the row as a
		 * tag.
		 */
		class MyHodler {

			View vw_linear;
			RelativeLayout rl_refund_detail;
			LinearLayout ll_refund_failure;
			FontsTextView tv_refund_failure;
			FontsTextView tv_refund_failure_time;
			FontsTextView tv_refund_failure_reason;
			FontsTextView tv_refund_process;
			LinearLayout rl_draw;
			LinearLayout ll_refundetailsitem;
			TextView tv_time;
			TextView tv_refund_reason;
			View vw_circular;

		}

	}

}
