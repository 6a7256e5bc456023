/*
 * Shows the result screen after a paid card order and fetches its details by order number.
 * initView hides the content and covers it with a loading view, then starts two requests with no
 * ordering between them. One loads the order detail and fills the prices. The other checks whether
 * shields were given for this order and, for the "direct" type, shows a dialog and reports it as
 * shown. Both buttons close the screen, either to open the order list or to go back after a
 * broadcast.
 */
package com.alterex.eagle.personal.card;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.alterex.eagle.PageViewURL;
import com.alterex.eagle.R;
import com.alterex.eagle.base.BaseActivity;
import com.alterex.eagle.broadcast.ListenerManager;
import com.pelnodor.utils.CDLog;
import com.alterex.eagle.http.task.DjHttpRespHandler;
import com.alterex.eagle.http.task.TaskMgr;
import com.alterex.eagle.model.CardOrderDetail;
import com.alterex.eagle.model.GiveShieldsInfo;
import com.alterex.eagle.personal.coupon.MyOrderActivity;
import com.alterex.eagle.tools.DialogUtils;
import com.alterex.eagle.tools.JSONUtils;
import com.alterex.eagle.tools.UIHelper;
import com.alterex.eagle.tools.UIUtils;
import com.alterex.eagle.tools.ViewUtils;
import com.alterex.eagle.view.FontsTextView;
import com.alterex.eagle.view.LoadingPage;
import com.loopj.android.http.RequestParams;
import com.tendcloud.tenddata.TCAgent;

import org.json.JSONObject;

/**
 * 购买成功
 */
public class BuySuccessAct extends BaseActivity {
	private FontsTextView tv_card_price, tv_present_shield, tv_card_sale, tv_cost_shield, tv_card_type;
	private LinearLayout ll_card_handsel, ll_parent;
	private RelativeLayout rl_parent;
	private View loadingView;
	/**
	 * Parsed order detail; initData reads order.face_value, amount and shield from it.
	 */
	private CardOrderDetail mCardOrder;
	private String orderNo;
	private Bundle bundle;
	private RelativeLayout.LayoutParams params;
	private String bikeOrCar;
	private Intent intent;
	private GiveShieldsInfo giveShieldsInfo;
	
	@Override
	protected LoadingPage.LoadResult load() {
		return LoadingPage.LoadResult.SUCCEED;
	}

	@Override
	public void getBundle() {
		super.getBundle();
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// order_no and bikeOrcar come from BuyCardPayAct after the server confirmed payment.
			orderNo = bundle.getString("order_no");
			bikeOrCar = bundle.getString("bikeOrcar");

		}
	}

	@Override
	public int getLayout() {
		return R.layout.activity_buy_success;
	}

	@Override
	public View initView(View mLoadedView) {
		assignEvent(R.drawable.close_btn_nav, 0, getString(R.string.buy_success));
		tv_card_price = (FontsTextView) mLoadedView.findViewById(R.id.tv_card_price);
		tv_card_sale = (FontsTextView) mLoadedView.findViewById(R.id.tv_card_sale);
		tv_present_shield = (FontsTextView) mLoadedView.findViewById(R.id.tv_present_shield);
		tv_cost_shield = (FontsTextView) mLoadedView.findViewById(R.id.tv_cost_shield);
		Button btn_buy_record = (Button) mLoadedView.findViewById(R.id.btn_buy_record);
		Button btn_go_buy_record = (Button) mLoadedView.findViewById(R.id.btn_go_buy_record);
		ll_card_handsel = (LinearLayout) mLoadedView.findViewById(R.id.ll_card_handsel);
		tv_card_type = (FontsTextView) mLoadedView.findViewById(R.id.tv_card_type);
		ll_parent = (LinearLayout) mLoadedView.findViewById(R.id.ll_parent);
		rl_parent = (RelativeLayout) mLoadedView.findViewById(R.id.rl_parent);
		// The content stays hidden until the order detail parses, so a failed load leaves only the
		// cleared area.
		ll_parent.setVisibility(View.GONE);
		loadingView = ViewUtils.getLoadingView();
		params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		rl_parent.addView(loadingView, params);

		// A null type or one that is neither car nor bike leaves the card type label at its layout
		// text.
		if (bikeOrCar != null) {
			if (bikeOrCar.equals("car")) {
				tv_card_type.setText(R.string.car_card);
			} else if (bikeOrCar.equals("bike")) {
				tv_card_type.setText(R.string.bike_card);
			}
		}
		startTask(PageViewURL.CARD_SINGLE);
		btn_buy_record.setOnClickListener(this);
		btn_go_buy_record.setOnClickListener(this);

		// Runs right after the detail request is queued; neither request waits for the other.
		hasGiveShields();
		return mLoadedView;
	}

	@Override
	public void startTask(PageViewURL pvu) {
		RequestParams params = new RequestParams();
		params.put("order_number", orderNo);
		TaskMgr.doGet(mBaseAct, pvu, params, new DjHttpRespHandler(false) {
			@Override
			public void onSuccess(JSONObject result) {
				super.onSuccess(result);
				// The loading view is removed before parsing, so it goes away even when parsing
				// fails or yields null. In those cases ll_parent stays hidden.
				rl_parent.removeView(loadingView);
				try {
					mCardOrder = JSONUtils.fromJson(result.toString(), CardOrderDetail.class);
					if (mCardOrder != null) {
						ll_parent.setVisibility(View.VISIBLE);
						initData();
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Throwable error) {
				super.onFailure(error);
				rl_parent.removeView(loadingView);
			}

			@Override
			public void onServerError() {
				super.onServerError();
				rl_parent.removeView(loadingView);
			}
		});
	}

	private void initData() {
		tv_card_price.setText(getString(R.string.card_price_info, mCardOrder.order.face_value));
		tv_card_sale.setText(getString(R.string.card_price_info, mCardOrder.order.amount));
		// The shield is compared as a string: "0.0" shows as "0盾", and anything else is shown as
		// received, for example "5.0" becomes "5.0盾".
		if (mCardOrder.order.shield.equals("0.0")) {
			tv_present_shield.setText("0盾");
		} else {
			tv_present_shield.setText(mCardOrder.order.shield + "盾");
		}
		// amount fills both the sale price and the cost line.
		tv_cost_shield.setText("¥" + mCardOrder.order.amount);
	}
	
	/**
	 * 判断是否有赠送的盾牌
	 */
	private void hasGiveShields() {
		RequestParams params = new RequestParams();
		params.put("event_type", "gouka");
		params.put("order_no", orderNo);
		TaskMgr.doGet(this, PageViewURL.USER_CURRENT_GIVE_SHIELD, params, new DjHttpRespHandler(false) {
			@Override
			public void onSuccess(JSONObject result) {
				super.onSuccess(result);
				giveShieldsInfo = JSONUtils.fromJson(result.toString(), GiveShieldsInfo.class);
				// The equals calls assume the response has has_give_shields and, when that is "1",
				// give_shields_type. Only the "direct" type does anything.
				if (giveShieldsInfo.has_give_shields.equals("1")) {
					//显示赠盾弹窗
					if(giveShieldsInfo.give_shields_type.equals("direct")){
						// Shows the dialog first, then reports the award as shown, then sends the
						// recharge broadcast so other screens refresh their shield balance.
						DialogUtils.showGiveShieldsDialog(BuySuccessAct.this,giveShieldsInfo);
					showAwardFirst();
					//订单盾牌余额刷新
					UIHelper.sendRechargeBroad(mBaseAct);
					}else if(giveShieldsInfo.give_shields_type.equals("html")){
					}
				}
			}
		});
	}
	
	/**
	 * 请求赠盾详细信息接口
	 */
	private void showAwardFirst() {
		RequestParams params = new RequestParams();
		// Uses user_income_detail_id from the response handled in hasGiveShields, so it must run
		// after giveShieldsInfo is set.
		params.put("user_income_detail_id", giveShieldsInfo.user_income_detail_id);
		TaskMgr.doPost(this, PageViewURL.USER_CURRENT_GIVE_SHIELD_SHOW, params, new DjHttpRespHandler(false) {
			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				try {
					JSONObject json = new JSONObject(content);
				} catch (Exception e) {
					CDLog.debug("login decodeResp::JSONException" + e);
				}
			}

			@Override
			public void onFailure(Throwable error) {
				super.onFailure(error);
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.gl_left:
			ListenerManager.getInstance().sendBroadInfo();
			finish();
			break;
		case R.id.btn_buy_record:
			bundle = new Bundle();
			// Opens MyOrderActivity with "empty" set to "record", then closes this screen.
			bundle.putString("empty", "record");
			UIUtils.startActivity(mBaseAct, MyOrderActivity.class, false, bundle);
			finishItSelf();
			break;
		case R.id.btn_go_buy_record:
			// 返回首页
			ListenerManager.getInstance().sendBroadInfo();
			finishItSelf();
			break;
		default:
			break;

		}
		// The base handler runs after the switch, even for the cases that have already finished
		// the activity.
		super.onClick(v);
	}

	/**
	 * 返回按钮事件
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			ListenerManager.getInstance().sendBroadInfo();
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();
		TCAgent.onPageStart(this, "FW_0080_page");
	}

	@Override
	protected void onPause() {
		super.onPause();
		TCAgent.onPageEnd(this, "FW_0080_page");
	}
}
