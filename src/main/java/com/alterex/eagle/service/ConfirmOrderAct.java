/*
 * Shows a coupon passed in by the caller and lets the user buy it with Alipay or WeChat. The
 * confirm button posts the coupon id and chosen channel, keeps the returned order number and flags
 * in fields, then opens the app's WXPayEntryActivity with the raw response as the charge.
 * onActivityResult reads the pay result: a zero-price order goes straight to the success page, a
 * reported success is checked with the server by startPingTask, and fail or cancel re-enables the
 * button. mCouponDetail must be set by getBundle before initView, since setData dereferences it.
 */
package com.alterex.eagle.service;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.alterex.eagle.PageViewURL;
import com.alterex.eagle.R;
import com.alterex.eagle.base.BaseActivity;
import com.alterex.eagle.constants.EdConstants;
import com.pelnodor.utils.ErrorType;
import com.alterex.eagle.http.task.DjHttpRespHandler;
import com.alterex.eagle.http.task.TaskMgr;
import com.alterex.eagle.model.PromoCouponDetail;
import com.alterex.eagle.personal.coupon.SecuritySerAct;
import com.alterex.eagle.tools.ManagerActivity;
import com.alterex.eagle.tools.StringUtils;
import com.alterex.eagle.tools.UIHelper;
import com.alterex.eagle.tools.UIUtils;
import com.alterex.eagle.view.FontsTextView;
import com.alterex.eagle.view.LoadingPage;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tendcloud.tenddata.TCAgent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 优惠券确认页面
 */
public class ConfirmOrderAct extends BaseActivity {

	/**
	 * Request code for the payment activity; onActivityResult only examines the pay result when
	 * this code comes back.
	 */
	private static final int REQUEST_CODE_PAYMENT = 1;

	private PromoCouponDetail mCouponDetail;

	private LinearLayout ll_no_picture;

	private ImageView iv_coupon;

	private FontsTextView tv_coupon, tv_coupon_saled, tv_detail;

	private RelativeLayout ll_alipay, ll_weixin;

	private CheckBox cb_pay_weixin, cb_pay_alipay;

	private Bundle bundle;

	private static final String PAY_WEIXIN = "wx";

	private static final String PAY_ALIPAY = "alipay";

	/**
	 * Channel sent with the order; it only ever holds one of the two constants above, so
	 * refreshPay can compare by reference.
	 */
	private String mPayStyle = PAY_ALIPAY;

	private FontsTextView tv_anytime_refund, tv_offtime_refund;

	/**
	 * Sent as "confirm" to PaySuccessAct; it is assigned only in the success branch of
	 * onActivityResult, so the zero-price path sends whatever value it holds then (0 until
	 * assigned).
	 */
	private int mycoupon;

	private Button btn_confirm;

	/**
	 * Set from the order response's is_zero key; when true, any RESULT_OK return from payment is
	 * treated as success without asking the server.
	 */
	private boolean is_zero = false;

	private int id;

	/**
	 * Order number from the last order response, reused by startPingTask and passed to
	 * PaySuccessAct.
	 */
	private String order_no;

	private Intent intent;

	private String payStyle;

	/**
	 * Charge id from the order response's "id" key; sent as ping_id only when non-null.
	 */
	private String pingId;

	@Override
	public void getBundle() {
		super.getBundle();

		// getExtras() is used without a check, so the launching intent must carry the coupon id
		// and the serialized coupon detail.
		id = getIntent().getExtras().getInt("extra.coupon.what");

		mCouponDetail = (PromoCouponDetail) getIntent().getExtras().getSerializable(
				"edconstants.coupon.extra");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Result code 10011 with data carries an updated coupon, which redraws the page; every
		// other return re-registers the confirm listener.
		if (resultCode == 10011 && data != null) {

			mCouponDetail = (PromoCouponDetail) data.getExtras().getSerializable(
					"edconstants.coupon.extra");

			setData();

		} else {
			btn_confirm.setOnClickListener(this);
		}

		// 支付页面返回处理
		if (requestCode == REQUEST_CODE_PAYMENT) {
			// Only RESULT_OK is examined; any other result leaves the button as startTask left it,
			// unclickable and gray.
			if (resultCode == Activity.RESULT_OK) {
				String result = data.getExtras().getString("pay_result");
				/* 处理返回值 "success" - 支付成功 "fail" - 支付失败 "cancel" - 取消支付 */
				String errorMsg = data.getExtras().getString("error_msg"); // 错误信息
				String extraMsg = data.getExtras().getString("extra_msg"); // 额外信息

				if (is_zero) { // 直接返回成功

					UIHelper.sendRechargeBroad(this);

					Bundle bundle = new Bundle();
					bundle.putInt("confirm", mycoupon);
					bundle.putString("order_no", order_no);

					UIUtils.startActivity(mBaseAct, PaySuccessAct.class, true, bundle);

				} else {

					// A reported success is confirmed with the server through startPingTask before
					// the success page opens.
					if ("success".equalsIgnoreCase(result)) {

						// 成功
						mycoupon = getIntent().getExtras().getInt("coupon");

						startPingTask(mycoupon);

					} else if ("fail".equalsIgnoreCase(result)) {

						// 失败
						UIUtils.showToastSafe(R.string.fail_pay);

						// Fail and cancel both undo what startTask did before launching payment:
						// the button becomes clickable again and gets its blue background back.
						btn_confirm.setClickable(true);
						btn_confirm.setBackground(getResources()
								.getDrawable(R.drawable.btn_blue_bg));

					} else {

						UIUtils.showToastSafe(R.string.cancel_pay);

						btn_confirm.setClickable(true);
						btn_confirm.setBackground(getResources()
								.getDrawable(R.drawable.btn_blue_bg));
					}
				}
			}

		}
	}

	/**
	 * Asks the server whether order_no was paid, sending order_type promo_coupon, order_no, pid
	 * and ping_id when known. paid_success true broadcasts the recharge and opens PaySuccessAct
	 * with the coupon and order number; false or unparsable JSON opens PayFailedActivity.
	 */
	private void startPingTask(final int mycoupon) {
		RequestParams params = new RequestParams();
		if (pingId != null)
			params.put("ping_id", pingId);
		params.put("order_type", "promo_coupon");
		params.put("order_no", order_no);
		params.put("pid", id);
		TaskMgr.doGet(this, PageViewURL.PING_PAY_SUCCESS, params,
				new DjHttpRespHandler(false) {
					@Override
					public void onSuccess(String s) {
						super.onSuccess(s);

						try {
							JSONObject jo = new JSONObject(s);
							// optBoolean yields false when the key is missing, so a response
							// without paid_success counts as a failed payment.
							boolean success = jo.optBoolean("paid_success");
							if (success) {
								// 发送充值广播
								UIHelper.sendRechargeBroad(ConfirmOrderAct.this);

								Bundle bundle = new Bundle();
								bundle.putInt("confirm", mycoupon);
								bundle.putString("order_no", order_no);
								UIUtils.startActivity(mBaseAct, PaySuccessAct.class, true,
										bundle);
							} else {
								UIUtils.startActivity(mBaseAct, PayFailedActivity.class,
										false);
							}

						} catch (JSONException e) {
							e.printStackTrace();
							UIUtils.startActivity(mBaseAct, PayFailedActivity.class,
									false);
						}
					}
				});
	}

	@Override
	protected LoadingPage.LoadResult load() {
		return LoadingPage.LoadResult.SUCCEED;
	}

	@Override
	public int getLayout() {
		return R.layout.activity_confirm_order;
	}

	@Override
	public View initView(View mLoadedView) {
		assignEvent(R.drawable.back_more_btn_nav, 0, getString(R.string.order_confirm));

		ManagerActivity.getInstance().addActivity(this);

		ll_no_picture = (LinearLayout) mLoadedView.findViewById(R.id.ll_no_picture);

		iv_coupon = (ImageView) mLoadedView.findViewById(R.id.iv_coupon);

		tv_coupon = (FontsTextView) mLoadedView.findViewById(R.id.tv_coupon);

		tv_coupon_saled = (FontsTextView) mLoadedView.findViewById(R.id.tv_coupon_saled);

		tv_detail = (FontsTextView) mLoadedView.findViewById(R.id.tv_detail);

		ll_alipay = (RelativeLayout) mLoadedView.findViewById(R.id.ll_alipay);

		ll_weixin = (RelativeLayout) mLoadedView.findViewById(R.id.ll_weixin);

		btn_confirm = (Button) mLoadedView.findViewById(R.id.btn_confirm);

		cb_pay_weixin = (CheckBox) mLoadedView.findViewById(R.id.cb_pay_weixin);

		cb_pay_alipay = (CheckBox) mLoadedView.findViewById(R.id.cb_pay_alipay);

		tv_anytime_refund = (FontsTextView) mLoadedView
				.findViewById(R.id.tv_anytime_refund);

		tv_offtime_refund = (FontsTextView) mLoadedView
				.findViewById(R.id.tv_offtime_refund);

		// The button, both pay rows and both refund labels all route to onClick below.
		btn_confirm.setOnClickListener(this);

		ll_alipay.setOnClickListener(this);
		ll_weixin.setOnClickListener(this);

		tv_anytime_refund.setOnClickListener(this);
		tv_offtime_refund.setOnClickListener(this);

		setData();

		return mLoadedView;
	}

	@Override
	protected void onResume() {
		super.onResume();
		TCAgent.onPageStart(this, "FW_0040_page");
	}

	@Override
	protected void onPause() {
		super.onPause();
		TCAgent.onPageEnd(this, "FW_0040_page");
	}

	/**
	 * Fills the views from mCouponDetail; called from initView and again when onActivityResult
	 * receives an updated coupon. A null info_img shows the no-picture layout instead of loading
	 * an image.
	 */
	public void setData() {

		if (mCouponDetail.info_img != null) {

			ImageLoader.getInstance().displayImage(mCouponDetail.info_img, iv_coupon,
					EdConstants.OPTIONS);

		} else {
			ll_no_picture.setVisibility(View.VISIBLE);
		}

		tv_coupon.setText(mCouponDetail.title);

		// Appending "" turns the sold count into a string for the format argument.
		tv_coupon_saled.setText(getString(R.string.coupon_sales,
				mCouponDetail.selled_count + ""));

		// With store content "A" and etc "B" the detail reads "[A]B"; with no store content it
		// reads "B"; an empty etc leaves the text unset.
		if (!StringUtils.isEmpty(mCouponDetail.etc)) {
			if (mCouponDetail.business_store_content != null) {
				tv_detail.setText("[" + mCouponDetail.business_store_content + "]"
						+ mCouponDetail.etc);
			} else {
				tv_detail.setText(mCouponDetail.etc + "");
			}
		}

		// 任一退款类型为过期退时显示
		boolean offtimeRefund = false;
		// Any "随时退" entry shows the anytime label; any "过期退" entry sets the flag. For ["随时退"] the
		// anytime label shows and the off-time label is hidden.
		for (int i = 0; i < mCouponDetail.refund_type.length; i++) {
			if (mCouponDetail.refund_type[i].equals("随时退")) {
				tv_anytime_refund.setVisibility(View.VISIBLE);
			}

			if (mCouponDetail.refund_type[i].equals("过期退")) {
				offtimeRefund = true;
			}
		}
		// With an empty refund_type the off-time label keeps its layout visibility.
		if (mCouponDetail.refund_type.length > 0) {
			tv_offtime_refund.setVisibility(offtimeRefund ? View.VISIBLE : View.GONE);
		}

		btn_confirm.setText(getString(R.string.card_pay_confirm,
				mCouponDetail.real_price));
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.gl_left:
			finish();
			break;
		case R.id.ll_alipay:
			mPayStyle = PAY_ALIPAY;
			refreshPay();
			break;
		case R.id.ll_weixin:
			mPayStyle = PAY_WEIXIN;
			refreshPay();
			break;

		case R.id.tv_anytime_refund: // 随时退款
			bundle = new Bundle();
			bundle.putString("security", "anytime");
			UIUtils.startActivity(this, SecuritySerAct.class, false, bundle);
			break;
		case R.id.tv_offtime_refund: // 过期退款
			bundle = new Bundle();
			bundle.putString("security", "offtime");
			UIUtils.startActivity(this, SecuritySerAct.class, false, bundle);
			break;

		case R.id.btn_confirm: // 确认购买

			// Only a WeChat purchase is blocked, when the WeChat package is missing; Alipay always
			// proceeds to place the order.
			if (!UIUtils.isAvailable(ConfirmOrderAct.this, "com.tencent.mm")
					&& cb_pay_weixin.isChecked()) {
				UIUtils.showToastSafe(R.string.weixin_uninstall);
			} else {
				startTask(PageViewURL.PAY_COUPON);
			}

			break;
		default:
			break;
		}
	}

	/**
	 * Posts pid and channel to create the order. On success it stores the order fields, disables
	 * the button and starts WXPayEntryActivity for REQUEST_CODE_PAYMENT; on HTTP failure or
	 * network error it only makes the button clickable again.
	 */
	@Override
	public void startTask(PageViewURL pvu) {
		RequestParams params = new RequestParams();

		params.put("pid", id);
		params.put("channel", mPayStyle);

		TaskMgr.doPost(this, pvu, params, new DjHttpRespHandler(false) {
			@Override
			public void onSuccess(String s) {
				super.onSuccess(s);
				Log.i("1", "优惠劵   " + s);
				try {
					JSONObject jo = new JSONObject(s);
					order_no = jo.optString("order_no");
					// Only the first present key of is_zero, id and channel is read; a response
					// holding both is_zero and id leaves pingId unchanged.
					if (jo.has("is_zero")) {
						is_zero = jo.getBoolean("is_zero");
					} else if (jo.has("id")) { // ping++
						pingId = jo.optString("id");
					} else if (jo.has("channel")) {
						payStyle = jo.optString("channel");
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// On a parse error the method returns before the button is disabled, so the
					// user can retry.
					UIUtils.showToastSafe(R.string.recharge_failed);
					return;
				}

				// The button stays disabled while payment runs; onActivityResult re-enables it on
				// fail or cancel.
				btn_confirm.setClickable(false);

				btn_confirm.setBackgroundColor(Color.GRAY);

				Intent intent = new Intent();
				String packageName = getPackageName();
				ComponentName componentName = new ComponentName(packageName,
						packageName + ".wxapi.WXPayEntryActivity");
				intent.setComponent(componentName); // 启动本应用的 WXPayEntryActivity 进行支付
				// The whole order response string is passed on as the charge for the payment
				// screen.
				intent.putExtra("com.pingplusplus.android.PaymentActivity.CHARGE", s);
				startActivityForResult(intent, REQUEST_CODE_PAYMENT);
			}

			@Override
			public void onFailure(Throwable ex) {
				super.onFailure(ex);

				btn_confirm.setClickable(true);
			}

			@Override
			public void onNetworkError(Context context, ErrorType errorCode) {
				super.onNetworkError(context, errorCode);

				btn_confirm.setClickable(true);
			}

		});
	}

	/**
	 * Syncs both checkboxes to mPayStyle so exactly one is checked after a row tap.
	 */
	private void refreshPay() {
		cb_pay_weixin.setChecked(mPayStyle == PAY_WEIXIN);

		cb_pay_alipay.setChecked(mPayStyle == PAY_ALIPAY);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the activity here, then the key is still passed to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
}
