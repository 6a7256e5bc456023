/*
 * Shows the result of a finished charging session. getBundle broadcasts that charging has ended
 * and reads the record id and the company flag; it may also reopen a call dialog. initView finds
 * every view, sets the company or personal layout, covers the screen with a loading view and
 * starts the request. startTask fetches the record, turns the JSON into a ChargeOrder and passes
 * it to setData, which fills the views according to pile type (bike or other) and payment type; a
 * failed request is retried every second while the screen is open. The back key and the end button
 * both broadcast the finish action, set result 10011 and close.
 */
package com.alterex.eagle.personal.scancharge;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.alterex.eagle.PageViewURL;
import com.alterex.eagle.R;
import com.alterex.eagle.base.BaseActivity;
import com.alterex.eagle.comment.CommentAct;
import com.alterex.eagle.http.task.DjHttpRespHandler;
import com.alterex.eagle.http.task.TaskMgr;
import com.alterex.eagle.model.ChargeOrders;
import com.alterex.eagle.tools.SPUtils;
import com.alterex.eagle.tools.UIHelper;
import com.alterex.eagle.tools.UIUtils;
import com.alterex.eagle.tools.ViewUtils;
import com.alterex.eagle.view.LoadingPage;
import com.alterex.eagle.view.MarqueeTextView;
import com.loopj.android.http.RequestParams;
import com.tendcloud.tenddata.TCAgent;

import org.json.JSONObject;

public class ChargeEndActivity extends BaseActivity {
	/**
	 * Full-size, centered layout params for the loading overlay, built in initView.
	 */
	private RelativeLayout.LayoutParams params;

	@Override
	protected LoadingPage.LoadResult load() {
		return LoadingPage.LoadResult.SUCCEED;
	}

	@Override
	public int getLayout() {
		return R.layout.activity_charge_end;
	}

	@Override
	public void getBundle() {
		// 充电结束意图广播
		LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("is.charging.icon"));
		// Both local broadcasts go out as soon as the extras are read, before any record data is
		// loaded.
		LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("send.activity.finish.charging"));

		mBaseAct = this;

		Bundle extras = getIntent().getExtras();
		// Record id of the finished charge; the first request, every retry and the order-detail
		// screen all use it.
		mRecodeId = extras.getInt("chargingrecodeid");
		// True when the extra is absent or 0, because getInt falls back to the given default 0.
		mIsJumpSlide = getIntent().getExtras().getInt("edconstants.extra.what", 0) == 0 ? true : false;

		// When the stored flag is set, any existing alertDialog is dismissed before showCallDialog
		// is called.
		boolean isCall = SPUtils.getBoolean(mBaseAct, "is.call", false);
		if (isCall) {
			if (alertDialog != null) {
				alertDialog.dismiss();
			}
			showCallDialog();
		}
		if (getIntent().getExtras() != null) {
			// Defaults to false when absent; it switches both initView's visibility setup and
			// setData's texts between company and personal layouts.
			isCompany = getIntent().getExtras().getBoolean("COMPANY");// 判断企业扫码跳过来的
		}
		super.getBundle();
	}

	private boolean mIsJumpSlide;
	private TextView tv_charge_taste;
	private TextView tv_car_info;
	private LinearLayout ll_share;
	private RelativeLayout rl_expend_money, rl_account_money, rl_company_account;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// receiver is assigned at declaration, so this branch runs on every destroy; unregistering
		// balances the registerReceiver call in initView.
		if (receiver != null) {
			finish();
			unregisterReceiver(receiver);
		}
	}

	public void startTask(final PageViewURL pvu, int recodeId) {
		RequestParams params = new RequestParams();
		params.put("id", recodeId);
		TaskMgr.doGet(this, pvu, params, new DjHttpRespHandler(false) {

			@Override
			public void onSuccess(JSONObject jo) {
				super.onSuccess(jo);
				// The loading view is removed whether the request succeeds or fails.
				rl_parent_ll.removeView(mLoading);
				try {
					Gson gson = new Gson();
					// Any exception from parsing or from setData is caught and dropped, leaving
					// the views as the layout defines them; no retry follows in that case.
					chargeOrder = gson.fromJson(jo.toString(), ChargeOrders.ChargeOrder.class);
					setData(chargeOrder);
				} catch (Exception e) {
				}
			}

			@Override
			public void onFailure(Throwable ex) {
				super.onFailure(ex);
				rl_parent_ll.removeView(mLoading);
				// The same record is requested again a second after each failure, until the screen
				// is closed. The loading view is not re-added while this retry runs.
				rl_parent_ll.postDelayed(new Runnable() {
					@Override
					public void run() {
						if (!isFinishing()) {
							// The retry always uses CHARGE_SINGLE and the stored mRecodeId, not
							// the arguments of the failed call.
							startTask(PageViewURL.CHARGE_SINGLE, mRecodeId);
						}
					}
				}, 1000L);
			}
		});
	}

	private ChargeOrders.ChargeOrder chargeOrder;
	private Button btn_comment;
	private ImageButton mBtn_end;
	private TextView tv_account_info;
	private TextView tv_du;
	private RelativeLayout rl_already_charge_power;
	private TextView tv_wallet_pay_shield;
	private TextView tv_package_name;
	private RelativeLayout rl_package_pay;
	private TextView tv_package_pay_shield;
	private RelativeLayout rl_discount;
	private TextView tv_discount_shield;
	private TextView tv_discount_activity;
	private TextView tv_look_charge_detail;
	private RelativeLayout rl_wallet_pay;
	private TextView tv_shield;
	private TextView tv_shield_num;
	private String shareUrl;
	private RelativeLayout rl_parent_ll;
	private TextView tv_company_shield;
	private Bundle commentBundle;
	/**
	 * Closes the screen through finishSelf when the action registered in initView arrives; it is
	 * registered on the context, not with LocalBroadcastManager.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			finishSelf();
		}
	};

	@Override
	public View initView(View mLoadedView) {

		UIHelper.sendRechargeBroad(this);
		registerReceiver(receiver, new IntentFilter("com.alterex.edgle.action.finish"));

		rl_parent_ll = (RelativeLayout) mLoadedView.findViewById(R.id.parent_ll);
		params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		mLoading = ViewUtils.getLoadingView();
		// Detaches the loading view from any current parent first, because addView throws if the
		// child already has one.
		ViewUtils.removeSelfFromParent(mLoading);
		rl_parent_ll.addView(mLoading, params);

		assignEvent(R.drawable.close_btn_nav, 0, getString(R.string.charge_end));

		MarqueeTextView gl_title = (MarqueeTextView) mLoadedView.findViewById(R.id.gl_title);
		gl_title.setText(R.string.charge_end);

		tv_charge_taste = (TextView) mLoadedView.findViewById(R.id.tv_car_money);// 显示3.5/度..或者5/30分钟...
		tv_car_info = (TextView) mLoadedView.findViewById(R.id.tv_car_info);
		tv_charge_long = (TextView) mLoadedView.findViewById(R.id.tv_charge_long);
		tv_order_charge_before = (TextView) mLoadedView.findViewById(R.id.tv_order_charge_before);
		tv_order_shield = (TextView) mLoadedView.findViewById(R.id.tv_order_shield);
		rl_charge_style = (RelativeLayout) mLoadedView.findViewById(R.id.rl_charge_style);
		tv_charge_style = (TextView) mLoadedView.findViewById(R.id.tv_charge_style);
		tv_account_balance = (TextView) mLoadedView.findViewById(R.id.tv_account_balance);
		tv_account_info = (TextView) mLoadedView.findViewById(R.id.tv_account_info);
		tv_shield_num = (TextView) mLoadedView.findViewById(R.id.tv_shield_num);
		tv_charge_num = (TextView) mLoadedView.findViewById(R.id.tv_charge_num);
		tv_look_charge_detail = (TextView) mLoadedView.findViewById(R.id.tv_look_charge_detail);
		tv_charge_power = (TextView) mLoadedView.findViewById(R.id.tv_charge_power);
		rl_already_charge_power = (RelativeLayout) mLoadedView.findViewById(R.id.rl_already_charge_power);
		rl_company_account = (RelativeLayout) mLoadedView.findViewById(R.id.rl_company_account);
		tv_company_shield = (TextView) mLoadedView.findViewById(R.id.tv_company_shield);
		tv_du = (TextView) mLoadedView.findViewById(R.id.tv_du);
		rl_expend_money = (RelativeLayout) mLoadedView.findViewById(R.id.rl_expend_money);
		rl_account_money = (RelativeLayout) mLoadedView.findViewById(R.id.rl_account_money);
		ll_share = (LinearLayout) mLoadedView.findViewById(R.id.ll_share);

		rl_discount = (RelativeLayout) mLoadedView.findViewById(R.id.rl_discount);
		tv_discount_shield = (TextView) mLoadedView.findViewById(R.id.tv_discount_shield);
		tv_discount_activity = (TextView) mLoadedView.findViewById(R.id.tv_discount_activity);
		rl_package_pay = (RelativeLayout) mLoadedView.findViewById(R.id.rl_package_pay);
		tv_package_pay_shield = (TextView) mLoadedView.findViewById(R.id.tv_package_pay_shield);
		tv_package_name = (TextView) mLoadedView.findViewById(R.id.tv_package_name);
		rl_wallet_pay = (RelativeLayout) mLoadedView.findViewById(R.id.rl_wallet_pay);
		tv_wallet_pay_shield = (TextView) mLoadedView.findViewById(R.id.tv_wallet_pay_shield);
		tv_shield = (TextView) mLoadedView.findViewById(R.id.tv_shield);
		btn_comment = (Button) mLoadedView.findViewById(R.id.btn_comment);

		// 企业充电显示处理
		if (isCompany) {
			// Company charging shows the company account row and hides the spending, balance,
			// share, car-info, amount and wallet rows. The personal branch reverses all of these
			// except the wallet row, which setData decides.
			rl_company_account.setVisibility(View.VISIBLE);
			rl_expend_money.setVisibility(View.GONE);
			rl_account_money.setVisibility(View.GONE);
			ll_share.setVisibility(View.GONE);
			tv_car_info.setVisibility(View.GONE);
			tv_shield.setVisibility(View.GONE);
			rl_wallet_pay.setVisibility(View.GONE);

		} else {
			rl_company_account.setVisibility(View.GONE);
			rl_expend_money.setVisibility(View.VISIBLE);
			rl_account_money.setVisibility(View.VISIBLE);
			ll_share.setVisibility(View.VISIBLE);
			tv_car_info.setVisibility(View.VISIBLE);
			tv_shield.setVisibility(View.VISIBLE);
		}
		/**
		 * 评论
		 */
		btn_comment.setOnClickListener(this);
		tv_look_charge_detail.setOnClickListener(this);

		mLoadedView.findViewById(R.id.tv_share_wx).setOnClickListener(this);
		mLoadedView.findViewById(R.id.tv_share_wx_circle).setOnClickListener(this);

		// Started last because its callbacks write into the views found above.
		startTask(PageViewURL.CHARGE_SINGLE, mRecodeId);

		return mLoadedView;
	}

	private void setData(ChargeOrders.ChargeOrder chargeOrder) {
		// Only the charging_pile and bike_pile types produce a share link; any other type leaves
		// shareUrl unchanged.
		setShareUrl(chargeOrder.charging_station.id, chargeOrder.charging_pile.type);
		commentBundle = new Bundle();
		// The comment screen receives the station id under this key, and onClick adds the pile
		// kind and station name. Until this runs, commentBundle is null and the comment button
		// does nothing.
		commentBundle.putInt("edconstants.extra.message.what", chargeOrder.charging_station.id);
		
		// Bike piles show charging time and payment style instead of energy, plus an
		// account-balance row chosen by payment type.
		if("bike_pile".equals(chargeOrder.charging_pile.type)){
			rl_charge_style.setVisibility(View.VISIBLE);
			rl_already_charge_power.setVisibility(View.GONE);
			tv_charge_num.setText(getResources().getString(R.string.already_charge_time)+chargeOrder.charging_long+"，");
			tv_charge_taste.setText(String.format(UIUtils.getString(R.string.charge_end_shlied),chargeOrder.order.shield));
			// Both package payment types share one package label instead of showing their own type
			// text.
			if(chargeOrder.order.payment_type.equals("超值套餐") || chargeOrder.order.payment_type.equals("合约套餐")){
				tv_charge_style.setText(getResources().getString(R.string.taocan_used_bike));
			}else{
				tv_charge_style.setText(chargeOrder.order.payment_type);
			}
			
			rl_account_money.setVisibility(View.VISIBLE);
			tv_order_charge_before.setText(R.string.charge_lost_shield2);
			ChargeOrders.ChargeOrder.PayOrder order = chargeOrder.order;

			if (order.payment_type.equals("钱包")) {
				tv_account_balance.setText(chargeOrder.current_wallet + "");// 当前钱包余额
			} else if (order.payment_type.equals("超值套餐") || order.payment_type.equals("合约套餐")) {
				tv_account_info.setText(
						UIUtils.getString(R.string.taocan_remain_shield) + chargeOrder.discount_package.name + "）");
				tv_account_balance.setText(chargeOrder.discount_package.shield);
			} else {
				// Card payments show the last four characters of the number in upper case, e.g.
				// "ab12cd34" gives "CD34". A number shorter than four characters makes substring
				// throw, and the catch in startTask absorbs that.
				String card_number = order.card_number;
				tv_account_info.setText(UIUtils.getString(R.string.charge_end_number) + card_number
						.substring(card_number.length() - 4, card_number.length()).toUpperCase() + "）余额：");
				tv_account_balance.setText(chargeOrder.card_shield);
			}
			
		}else{
			// Other piles show delivered energy instead of the charging-style and account rows.
			rl_account_money.setVisibility(View.GONE);
			rl_charge_style.setVisibility(View.GONE);
			rl_already_charge_power.setVisibility(View.VISIBLE);
			if (isCompany) {
				// 企业
				tv_charge_num.setText(getResources().getString(R.string.charge_lost_power) + chargeOrder.electricity + "度");
			} else {
				tv_charge_num.setText(getResources().getString(R.string.charge_end_num) + chargeOrder.electricity + "度，");
				tv_charge_taste.setText(String.format(UIUtils.getString(R.string.charge_end_shlied),chargeOrder.order.shield));
			}
			tv_order_charge_before.setText(R.string.order_shield);//订单金额：
			ChargeOrders.ChargeOrder.PayOrder order = chargeOrder.order;

			if (order.payment_type.equals("钱包")) {
				if (!isCompany) {
					rl_wallet_pay.setVisibility(View.VISIBLE);// 企业充电不显示钱包支付
				}
				tv_wallet_pay_shield.setText("-" + chargeOrder.order.shield);

				// The check compares text, so only the exact string "0.0" hides the discount row.
				if (!order.shipping_shield.equals("0.0")) {
					rl_discount.setVisibility(View.VISIBLE);
					tv_discount_shield.setText("-" + order.shipping_shield);
					// The activity title is shown only when the order carries an activity.
					if (order.activity != null) {
						tv_discount_activity.setVisibility(View.VISIBLE);
						tv_discount_activity.setText("(" + order.activity.title + ")");// 折扣活动名
					}
				} else {
					rl_discount.setVisibility(View.GONE);
				}
			} else if (order.payment_type.equals("超值套餐") || order.payment_type.equals("合约套餐")) {
				rl_discount.setVisibility(View.GONE);
				rl_package_pay.setVisibility(View.VISIBLE);// 套餐支付
				ChargeOrders.ChargeOrder.FeeDetailBean fee_detail = chargeOrder.fee_detail;
				// With no fee_detail, the package row is still made visible but keeps the layout's
				// text, and the wallet row is left as it was.
				if (fee_detail != null) {
					// The wallet row appears only when w_shield is not the exact text "0"; a
					// package that covers the whole amount with w_shield "0" hides it.
					if (!fee_detail.w_shield.equals("0")) {
						rl_wallet_pay.setVisibility(View.VISIBLE);
						tv_wallet_pay_shield.setText("-" + fee_detail.w_shield);// 钱包支付
					} else {
						rl_wallet_pay.setVisibility(View.GONE);
					}
					tv_package_pay_shield.setText("-" + fee_detail.t_shield);// 套餐支付
					tv_package_name.setText("(" + fee_detail.t_name + ")");// 套餐名
				}
			}
		}
		
		// Company orders show the remaining company allowance, and the unit label is hidden when
		// that value is the unlimited text.
		if(isCompany){
 			tv_shield_num.setText(R.string.company_charge_end_tips);
 			tv_company_shield.setText(chargeOrder.lave_etc);
 			if(chargeOrder.lave_etc.equals("无限制")){
 				tv_du.setVisibility(View.GONE);
 	 		}else{
 	 			tv_du.setVisibility(View.VISIBLE);
 	 		}
 		}else{
 			tv_shield_num.setText(chargeOrder.order.shield);
 		}

		// These three values are filled for every pile and payment type.
		tv_order_shield.setText(chargeOrder.shield);
		tv_charge_long.setText(chargeOrder.charging_long);
		tv_charge_power.setText(chargeOrder.electricity + "");
	}

	private int mRecodeId;
	private TextView tv_order_shield;
	private RelativeLayout rl_charge_style;
	private TextView tv_charge_style;
	private TextView tv_charge_num;
	private TextView tv_charge_power;
	private int battId;
	private boolean isCompany;

	private TextView tv_charge_long, tv_account_balance, tv_order_charge_before;

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.tv_look_charge_detail:

			Bundle bundle = new Bundle();
			// The detail screen is keyed by the record id rather than the loaded order, so it
			// opens even before startTask succeeds.
			bundle.putInt("edconstants.extra.message.what", mRecodeId);
			// 订单详情显示处理
			bundle.putBoolean("COMPANY", isCompany);
			UIUtils.startActivity(this, OrderDetailsActivity.class, false, bundle);

			break;
		case R.id.btn_comment:

			if (commentBundle != null) {
				// chargeOrder is non-null here, because commentBundle is only created inside
				// setData, which runs after chargeOrder is assigned.
				String tv_type = chargeOrder.charging_pile.type.equals("bike_pile")?"bike":"car";
				commentBundle.putString("bikeOrcar", tv_type);
				commentBundle.putString("park_name", chargeOrder.charging_station.name);
				UIUtils.startActivity(this, CommentAct.class, false, commentBundle);
			}
			break;
		case R.id.tv_share_wx:
			// getShareUrl returns null until setData has run, and also for pile types that
			// setShareUrl does not handle.
			UIHelper.shareWeixin(this, getShareUrl());
			TCAgent.onEvent(this, "CD_0080_button", "02");
			break;
		case R.id.tv_share_wx_circle:
			UIHelper.shareWeixinCircle(this, getShareUrl());
			TCAgent.onEvent(this, "CD_0080_button", "04");
			break;
		case R.id.btn_end:
			// Same exit as the back key in onKeyDown: notify, set result 10011, close.
			LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("send.activity.finish.charging"));
			setResult(10011);
			finish();
			break;
		}
	}

	private void setShareUrl(int id, String type) {
		if (type.equals("charging_pile")) {
			shareUrl = "http://share.example/apps/" + id + "/show_details";
		} else if (type.equals("bike_pile")) {
			shareUrl = "http://share.example/apps/" + id + "/bike_details";
		}
	}

	private String getShareUrl() {
		return shareUrl;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed here and handled like the end button; other keys go to the base class.
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("send.activity.finish.charging"));
			setResult(10011);
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with onPageEnd in onPause, so TCAgent times each visit to this page.
		TCAgent.onPageStart(this, "CD_0080_page");
	}

	@Override
	protected void onPause() {
		super.onPause();
		TCAgent.onPageEnd(this, "CD_0080_page");
	}
}
