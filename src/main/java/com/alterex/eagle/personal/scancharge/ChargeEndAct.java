/*
 * Shows the result of a finished charge. getBundle reads the charging record id and an exit flag;
 * initView sends a recharge broadcast and requests the record, and the reply is parsed with Gson
 * into a ChargeOrder that fills the five text views. The reply also sets the share URL and the
 * comment-screen bundle, so those exist only after it arrives. The close action and the back key
 * share one exit rule: go to SlideMenuAct when the flag says so, otherwise return result 10011 to
 * the caller.
 */
package com.alterex.eagle.personal.scancharge;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.alterex.eagle.PageViewURL;
import com.alterex.eagle.R;
import com.alterex.eagle.aslide.SlideMenuAct;
import com.alterex.eagle.base.BaseActivity;
import com.alterex.eagle.comment.CommentAct;
import com.alterex.eagle.model.ChargeOrders;
import com.alterex.eagle.personal.OrderDetailsAct;
import com.alterex.eagle.task.DjHttpRespHandler;
import com.alterex.eagle.task.TaskMgr;
import com.alterex.eagle.tools.UIHelper;
import com.alterex.eagle.tools.UIUtils;
import com.alterex.eagle.view.LoadingPage;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

/**
 * 结束充电，返回数据
 * 
 */
public class ChargeEndAct extends BaseActivity {

	private TextView tv_charge_long, tv_charge_power, tv_account_balance,
			tv_charge_taste, tv_order_shield;

	// 充电记录id，用于请求
	private int mRecodeId;

	// 电桩id，用于评论
	private Bundle commentBundle;

	// 电池id
	private int battId;

	// 是否跳转到侧拉菜单
	private boolean mIsJumpSlide;
	
	@Override
	protected LoadingPage.LoadResult load() {
		return LoadingPage.LoadResult.SUCCEED;
	}

	@Override
	public int getLayout() {
		return R.layout.activity_charge_end_new;
	}

	@Override
	public void getBundle() {
		// Requires extras carrying chargingrecodeid; an absent key reads as 0.
		mRecodeId = getIntent().getExtras().getInt("chargingrecodeid");
		// mIsJumpSlide is true when the extra is missing or 0, so only a caller that passes a
		// non-zero value gets the plain finish with a result.
		mIsJumpSlide = getIntent().getExtras().getInt(
				"edconstants.extra.what", 0) == 0;

		super.getBundle();
	}

	
	public void startTask(PageViewURL pvu, int recodeId) {

		RequestParams params = new RequestParams();
		params.put("id", recodeId);

		// The handler maps the whole JSON object onto ChargeOrders.ChargeOrder, so field names in
		// the reply must match that class.
		TaskMgr.doGet(this, pvu, params, new DjHttpRespHandler(false) {

			@Override
			public void onSuccess(JSONObject jo) {
				super.onSuccess(jo);

				Gson gson = new Gson();
				setData(gson.fromJson(jo.toString(), ChargeOrders.ChargeOrder.class));
			};
		});
	};

	private String shareUrl;

	@Override
	public View initView(View mLoadedView) {
		// 通知刷新钱包
		UIHelper.sendRechargeBroad(this);

		startTask(PageViewURL.CHARGE_SINGLE, mRecodeId);

		// 顶部标题
		assignEvent(0, R.string.close, getString(R.string.charge_end));
		// 右边标题
		TextView gl_right = (TextView) mLoadedView.findViewById(R.id.gl_right);
		gl_right.setTextColor(getResources().getColor(R.color.text_common));

		// 费用
		tv_charge_taste = (TextView) mLoadedView
				.findViewById(R.id.tv_charge_cost);
		// 电量
		tv_charge_power = (TextView) mLoadedView
				.findViewById(R.id.tv_charge_power);

		// 时长
		tv_charge_long = (TextView) mLoadedView.findViewById(R.id.tv_charge_long);

		// 电费支出
		tv_order_shield = (TextView) mLoadedView.findViewById(R.id.tv_order_shield);
		// 充电宝余额
		tv_account_balance = (TextView) mLoadedView.findViewById(R.id.tv_account_balance);

		mLoadedView.findViewById(R.id.tv_share_wx).setOnClickListener(this);
		mLoadedView.findViewById(R.id.tv_share_wx_circle).setOnClickListener(
				this);

		return mLoadedView;
	}

	// 设置状态
	private void setData(ChargeOrders.ChargeOrder chargeOrder) {

		// Both the share URL and the comment bundle are keyed by the charging station id, not the
		// record id.
		setShareUrl(chargeOrder.charging_station.id);

		commentBundle = new Bundle();
		commentBundle.putInt("edconstants.extra.message.what",
				chargeOrder.charging_station.id);

		tv_charge_taste.setText(chargeOrder.shield);

		tv_order_shield.setText(chargeOrder.order.shield + "盾");

		tv_charge_long.setText(chargeOrder.charging_long);

		tv_charge_power.setText(chargeOrder.electricity + "");

		tv_account_balance.setText(chargeOrder.current_wallet + "");

	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {

		case R.id.btn_recode:
			// The details screen gets the charging record id under the same key that the comment
			// screen uses for the station id.
			Bundle bundle = new Bundle();
			bundle.putInt("edconstants.extra.message.what",
					mRecodeId);
			UIUtils.startActivity(this, OrderDetailsAct.class, false, bundle);
			finishItSelf();
			break;

		case R.id.btn_comment:
			// commentBundle is null until the reply has arrived; the activity still finishes
			// either way.
			if (commentBundle != null) {
				UIUtils.startActivity(this, CommentAct.class, false,
						commentBundle);
			}
			finishItSelf();
			break;

		case R.id.tv_share_wx:
			UIHelper.shareWeixin(this, getShareUrl());

			break;
		case R.id.tv_share_wx_circle:
			UIHelper.shareWeixinCircle(this, getShareUrl());
			break;

		case R.id.gl_right:
			// Same exit rule as the back key in onKeyDown; keep the two in step.
			if (mIsJumpSlide) {
				UIUtils.startActivity(this, SlideMenuAct.class, false, null);
				finishItSelf();
			} else {
				// 上一页面跳转过来，直接销毁自己，否则建造更多页面。
				setResult(10011);
				finish();
			}
			break;
		}
	}

	private void setShareUrl(int id) {
		shareUrl = "http://admin.charge-app.example/apps/" + id + "/show_details";
	}

	private String getShareUrl() {
		return shareUrl;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Back is always consumed here, whichever exit branch runs.
			if (mIsJumpSlide) {
				UIUtils.startActivity(this, SlideMenuAct.class, false, null);
				finishItSelf();
			} else {
				// 上一页面跳转过来，直接销毁自己，否则建造更多页面。
				setResult(10011);
				finish();
			}
			return true;
		}
		
		return super.onKeyDown(keyCode, event);
	}
	
}
