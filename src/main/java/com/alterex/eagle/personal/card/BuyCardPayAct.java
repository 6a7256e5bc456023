/*
 * Shows the order confirmation for a card purchase and runs the payment. It reads the chosen card
 * item, delivery address and bike or car type from the launching extras, and renders them with
 * setData. Confirming posts a charge request for the selected channel and hands the raw response
 * to the in-app payment activity. That activity's result comes back through onActivityResult,
 * which asks the server whether the order was paid before opening BuySuccessAct or
 * PayFailedActivity. The address can be swapped by a round trip to AddressManageActivity, which
 * also returns through onActivityResult with result code 10011.
 */
package com.alterex.eagle.personal.card;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alterex.eagle.PageViewURL;
import com.alterex.eagle.R;
import com.alterex.eagle.base.BaseActivity;
import com.alterex.eagle.broadcast.ListenerManager;
import com.pelnodor.utils.ErrorType;
import com.alterex.eagle.http.task.DjHttpRespHandler;
import com.alterex.eagle.http.task.TaskMgr;
import com.alterex.eagle.model.AddressList;
import com.alterex.eagle.model.BuyShield;
import com.alterex.eagle.personal.AddressManageActivity;
import com.alterex.eagle.service.PayFailedActivity;
import com.alterex.eagle.tools.UIHelper;
import com.alterex.eagle.tools.UIUtils;
import com.alterex.eagle.view.LoadingPage;
import com.loopj.android.http.RequestParams;
import com.tendcloud.tenddata.TCAgent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 购卡-支付界面
 */
public class BuyCardPayAct extends BaseActivity {

	/**
	 * Delivery address whose id is sent as consignee_id; setData reads its name, phone and
	 * address, so it must be set before any call to setData.
	 */
	private AddressList.ItemsBean address;
	/**
	 * Card item being bought; its id is sent as pid, and its list_price, price and handsel fill
	 * the screen.
	 */
	private BuyShield.BuyItem mCurrInfo;
	private static final String PAY_WEIXIN = "wx";
	private static final String PAY_ALIPAY = "alipay";
	private static final int REQUEST_CODE_PAYMENT = 1;
	private RelativeLayout rl_weixin, rl_alipay, editAdd;
	private CheckBox cb_pay_weixin, cb_pay_alipay;
	private Button btn_account_recharge_commit;
	private TextView tv_card_owner, tv_card_tel, tv_card_address, tv_denomination,
			tv_card_price, tv_card_handsel, tv_give_sheild,tv_bike_card;
	private ImageView iv_card_type;
	/**
	 * Either "car" or "bike"; it picks the card image and the bike label, and it is passed on to
	 * BuySuccessAct.
	 */
	private String bikeOrCar;
	/**
	 * Order number from the charge response, used later by startPingTask and passed to
	 * BuySuccessAct.
	 */
	private String order_no;
	private Bundle bundle;
	private Intent intent;
	/**
	 * pingId holds the charge id from the charge response; startPingTask sends it as ping_id.
	 */
	private String channel, pingId;
	/**
	 * Payment channel sent as "channel"; it is only ever assigned one of the two constants above,
	 * and the default is the alipay channel.
	 */
	private String mPayStyle = PAY_ALIPAY;
	private boolean isSelectAddress = false;

	public void getBundle() {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// The screen cannot render without both serializable extras, because setData and
			// startTask dereference address and mCurrInfo without checks.
			address = (AddressList.ItemsBean) bundle.getSerializable("extra.card.address");
			mCurrInfo = (BuyShield.BuyItem) bundle.getSerializable("extra.card.info");
			bikeOrCar = bundle.getString("bikeOrcar");
		}
		super.getBundle();
	}
 

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result code 10011 marks a return from the address picker; the new address replaces the
		// old one and the labels are redrawn.
		if (resultCode == 10011 && data != null) {// 选择地址跳转回来
			address = (AddressList.ItemsBean) data.getExtras().getSerializable("extra.card.address");
			setData();
		} else {
			// Any other result, including a payment result, re-attaches the confirm button's
			// listener.
			btn_account_recharge_commit.setOnClickListener(this);
		}
		if (requestCode == REQUEST_CODE_PAYMENT && resultCode == RESULT_OK) {
			String result = data.getExtras().getString("pay_result");
			data.getExtras().getString("error_msg");
			data.getExtras().getString("extra_msg");
			// Success goes to the server check rather than straight to BuySuccessAct. Fail and
			// cancel both make the button clickable again and restore its blue background after
			// the grey one set in startTask.
			if ("success".equalsIgnoreCase(result)) {
				startPingTask();
			} else if ("fail".equalsIgnoreCase(result)) {
				UIUtils.showToastSafe(R.string.buy_failed);
				btn_account_recharge_commit.setClickable(true);
				btn_account_recharge_commit.setBackground(this.getResources().getDrawable(R.drawable.btn_blue_bg));
			} else {
				UIUtils.showToastSafe(R.string.buy_cancel);
				btn_account_recharge_commit.setClickable(true);
				btn_account_recharge_commit.setBackground(this.getResources().getDrawable(R.drawable.btn_blue_bg));
			}
		}
	}

	/**
	 * ping资金流向
	 */
	private void startPingTask() {
		RequestParams params = new RequestParams();
		// pingId stays null until a charge response arrives; after that optString makes it
		// non-null, even as "" when the field is missing.
		if (pingId != null) {
			params.put("ping_id", pingId);
		}
		params.put("order_type", "gouka");
		params.put("order_no", order_no);
		params.put("pid", 0);
		TaskMgr.doGet(BuyCardPayAct.this, PageViewURL.PING_PAY_SUCCESS, params, new DjHttpRespHandler(false) {
			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				try {
					JSONObject json = new JSONObject(content);
					// Only a true paid_success leads to the success screen; false, a missing field
					// or an unparsable body all open PayFailedActivity.
					if (json.optBoolean("paid_success")) {
						// Sends the recharge broadcast before opening BuySuccessAct with the same
						// order number and card type, then closes this screen.
						UIHelper.sendRechargeBroad(BuyCardPayAct.this);
						Bundle bundle = new Bundle();
						bundle.putString("order_no", order_no);
						bundle.putString("bikeOrcar", bikeOrCar);
						UIUtils.startActivity(mBaseAct, BuySuccessAct.class, false, bundle);
						finishItSelf();
					} else {
						UIUtils.startActivity(mBaseAct, PayFailedActivity.class, false);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					UIUtils.startActivity(mBaseAct, PayFailedActivity.class, false);
				}
			}

			@Override
			public void onFailure(Throwable error) {
				super.onFailure(error);
			}

		});
	}

	@Override
	protected LoadingPage.LoadResult load() {
		return LoadingPage.LoadResult.SUCCEED;
	}

	@Override
	public int getLayout() {
		return R.layout.activity_card_confirm;
	}

	@Override
	public View initView(View mLoadedView) {
		editAdd = (RelativeLayout) findViewById(R.id.rl_edit_address);
		tv_card_owner = (TextView) mLoadedView.findViewById(R.id.tv_card_owner);
		tv_card_tel = (TextView) mLoadedView.findViewById(R.id.tv_card_tel);
		tv_card_address = (TextView) mLoadedView.findViewById(R.id.tv_card_address);
		tv_denomination = (TextView) mLoadedView.findViewById(R.id.tv_denomination);
		tv_give_sheild = (TextView) mLoadedView.findViewById(R.id.tv_give_sheild);
		tv_card_price = (TextView) mLoadedView.findViewById(R.id.tv_card_price);
		tv_card_handsel = (TextView) mLoadedView.findViewById(R.id.tv_card_handsel);
		btn_account_recharge_commit = (Button) mLoadedView.findViewById(R.id.btn_account_recharge_commit);// 确认支付;

		rl_weixin = (RelativeLayout) mLoadedView.findViewById(R.id.ll_weixin);
		rl_alipay = (RelativeLayout) mLoadedView.findViewById(R.id.ll_alipay);
		cb_pay_weixin = (CheckBox) mLoadedView.findViewById(R.id.cb_pay_weixin);
		cb_pay_alipay = (CheckBox) mLoadedView.findViewById(R.id.cb_pay_alipay);

		iv_card_type = (ImageView) mLoadedView.findViewById(R.id.iv_card_type);
		tv_bike_card = (TextView)mLoadedView.findViewById(R.id.tv_bike_card);
		// A null type leaves the bike label at its layout default; "car" or any other value hides
		// it.
		if (bikeOrCar != null) {
			if (bikeOrCar.equals("bike")) {
				tv_bike_card.setVisibility(View.VISIBLE);
			} else {
				tv_bike_card.setVisibility(View.GONE);
			}
		}
		// setData runs after all views are bound, because it writes into them.
		setData();
		editAdd.setOnClickListener(this);
		rl_alipay.setOnClickListener(this);
		rl_weixin.setOnClickListener(this);
		btn_account_recharge_commit.setOnClickListener(this);
		return mLoadedView;
	}

	/**
	 * 设置数据
	 */
	private void setData() {
		if (bikeOrCar != null) {
			if (bikeOrCar.equals("car")) {
				iv_card_type.setImageResource(R.drawable.car_captain_card_bg_n);
			} else if (bikeOrCar.equals("bike")) {
				iv_card_type.setImageResource(R.drawable.bike_captain_card_bg_n);
			}
		}
		// For example, list_price 100 shows "100元". A handsel of 0 hides the gift row, while 20
		// shows "赠送20盾".
		tv_card_owner.setText(address.name);
		tv_card_tel.setText(address.phone);
		tv_card_address.setText(address.getAddress());
		tv_denomination.setText(mCurrInfo.list_price + "元");
		tv_card_price.setText("售价·" + getString(R.string.card_price_info, "" + mCurrInfo.price));
		if (mCurrInfo.handsel == 0) {
			tv_give_sheild.setVisibility(View.GONE);
			tv_card_handsel.setText("");
		} else {
			tv_give_sheild.setVisibility(View.VISIBLE);
			tv_card_handsel.setText("赠送" + mCurrInfo.handsel + "盾");
		}
		// The confirm button shows the sale price through the card_pay_confirm format string.
		btn_account_recharge_commit.setText(getString(R.string.card_pay_confirm, "" + mCurrInfo.price));
	}

	@Override
	protected void onResume() {
		super.onResume();
		TCAgent.onPageStart(this, "FW_0070_page");
	}

	@Override
	protected void onPause() {
		super.onPause();
		TCAgent.onPageEnd(this, "FW_0070_page");
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.gl_left:
			ListenerManager.getInstance().sendBroadInfo();
			finishSelf();
			break;
		case R.id.btn_account_recharge_commit:
			// 选了微信支付但未安装微信时不发起支付
			if (!UIUtils.isAvailable(this, "com.tencent.mm") && cb_pay_weixin.isChecked()) {
				UIUtils.showToastSafe(R.string.weixin_uninstall);
				return;
			}
			// The button stays unclickable while the charge request runs. The failure,
			// network-error and server-error callbacks in startTask make it clickable again.
			btn_account_recharge_commit.setClickable(false);
			startTask(PageViewURL.PAY_CHARGE);

			break;
		case R.id.ll_alipay:
			// 支付宝
			mPayStyle = PAY_ALIPAY;
			refreshPay();
			break;
		case R.id.ll_weixin:
			// 微信支付
			mPayStyle = PAY_WEIXIN;
			refreshPay();
			break;
		case R.id.rl_edit_address:
			Bundle b = new Bundle();
			// Passes the current address id under "id"; the picked address comes back with result
			// code 10011.
			b.putInt("id", address.id);
			UIUtils.startActivityForResult(this, AddressManageActivity.class, false, b);
			break;
		default:
			break;
		}
	}

	/**
	 * 返回按钮事件
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key broadcasts and finishes the same way as the gl_left button, and it still
		// passes the event on to super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			ListenerManager.getInstance().sendBroadInfo();
			finishSelf();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void startTask(PageViewURL pvu) {
		RequestParams params = new RequestParams();
		// vid is always 1; channel is whichever option was last tapped, the alipay channel if none
		// was.
		params.put("pid", mCurrInfo.id);
		params.put("vid", 1);
		params.put("channel", mPayStyle);
		params.put("consignee_id", address.id);
		TaskMgr.doPost(this, pvu, params, new DjHttpRespHandler(false) {
			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				try {
					JSONObject jo = new JSONObject(content);
					// optString gives "" for missing fields. A body that is not JSON launches
					// no charge.
					order_no = jo.optString("order_no");
					pingId = jo.optString("id");
					channel = jo.optString("channel");
				} catch (JSONException e) {
					e.printStackTrace();
					UIUtils.showToastSafe(R.string.recharge_failed);
					return;
				}
				// Only a parsed body gets here; the payment activity is addressed by class name
				// inside this app's own package and receives the raw body as the charge extra.
				Intent intent = new Intent();
				String packageName = getPackageName();
				ComponentName componentName = new ComponentName(packageName, packageName + ".wxapi.WXPayEntryActivity");
				intent.setComponent(componentName);
				intent.putExtra("com.pingplusplus.android.PaymentActivity.CHARGE", content);
				// The result comes back to onActivityResult with REQUEST_CODE_PAYMENT.
				startActivityForResult(intent, REQUEST_CODE_PAYMENT);

				// Greys the button out while the payment screen is open; only a fail or cancel
				// result restores it.
				btn_account_recharge_commit.setClickable(false);
				btn_account_recharge_commit.setBackgroundColor(Color.GRAY);
			}

			@Override
			public void onFailure(Throwable error) {
				super.onFailure(error);
				btn_account_recharge_commit.setClickable(true);
			}

			@Override
			public void onNetworkError(Context mContext, ErrorType type) {
				super.onNetworkError(mContext, type);
				btn_account_recharge_commit.setClickable(true);
			}

			@Override
			public void onServerError() {
				super.onServerError();
				btn_account_recharge_commit.setClickable(true);
			}
		});
	}

	/**
	 * 选择支付方式
	 */
	private void refreshPay() {
		// Compares references, which works because mPayStyle only ever holds one of the two
		// constants. Exactly one box ends up checked.
		cb_pay_weixin.setChecked(mPayStyle == PAY_WEIXIN);
		cb_pay_alipay.setChecked(mPayStyle == PAY_ALIPAY);
	}

}
