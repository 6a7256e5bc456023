/*
 * Shows a read-only summary of a charge order passed in the launching intent. getBundle takes the
 * serialized order from the "Order" extra, initView binds three text views and fills them through
 * initData, and the close button returns to MainActivity. The start time is printed in Shanghai
 * time.
 */
package com.alterex.eagle.personal.scancharge;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alterex.eagle.R;
import com.alterex.eagle.activities.MainActivity;
import com.alterex.eagle.base.BaseActivity;
import com.alterex.eagle.model.ChargeOrders;
import com.alterex.eagle.tools.UIUtils;
import com.alterex.eagle.view.LoadingPage;
import com.alterex.eagle.view.MarqueeTextView;
import com.tendcloud.tenddata.TCAgent;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * 取消充电界面
 */
public class CancelCharge extends BaseActivity {

	private TextView tv_order;
	private TextView tv_number;
	private TextView tv_site;
	private ChargeOrders.ChargeOrder order;
	private ImageButton gl_left;
	private MarqueeTextView gl_title;
	private RelativeLayout rl_popup_window;

	@Override
	public void getBundle() {
		Bundle extras = getIntent().getExtras();
		if (extras!=null) {
			// initData reads this order unconditionally, so opening this screen requires the
			// "Order" extra.
			order = (ChargeOrders.ChargeOrder) extras.getSerializable("Order");
		}
		super.getBundle();
	}

	@Override
	protected LoadingPage.LoadResult load() {
		return LoadingPage.LoadResult.SUCCEED;
	}

	@Override
	public int getLayout() {
		return R.layout.activity_cancel_charge;
	}

	@Override
	public View initView(View mLoadedView) {
		assignEvent(R.drawable.close_btn_nav, 0, getString(R.string.timing_charge_cancel));
		tv_site = (TextView) mLoadedView.findViewById(R.id.cancel_charge_site);
		tv_number = (TextView) mLoadedView.findViewById(R.id.cancel_charge_number);
		tv_order = (TextView) mLoadedView.findViewById(R.id.cancel_charge_order);
		// Runs after the three lookups because initData writes into those views.
		initData();
		return mLoadedView;
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.gl_left:
			UIUtils.startActivity(this, MainActivity.class, true);
			break;

		default:
			break;
		}
		super.onClick(v);
	}
	
	private void initData(){
		tv_site.setText(order.charging_station.name);
		tv_number.setText(order.charging_pile.third_party_pile_id);
		tv_order.setText(paserTime(Long.valueOf(order.started_at), "yyyy-MM-dd HH:mm:ss"));
	}
	
	public String paserTime(Long time , String pattern) {
		// Changes the process-wide default zone before the formatter is built; SimpleDateFormat
		// takes the default zone when constructed, and the new default stays in effect for later
		// date handling anywhere in the app.
		System.setProperty("user.timezone", "Asia/Shanghai");
		TimeZone tz = TimeZone.getTimeZone("Asia/Shanghai");
		TimeZone.setDefault(tz);
		SimpleDateFormat format = new SimpleDateFormat(pattern);
		// The input is in seconds and is scaled to milliseconds, e.g. 90 becomes 90000.
		String times = format.format(new Date(time*1000L));
		return times;
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Paired with onPageEnd in onPause, so TCAgent times each visit.
		TCAgent.onPageStart(this, "CD_0060_page");
	}
	@Override
	protected void onPause() {
		super.onPause();
		TCAgent.onPageEnd(this, "CD_0060_page");
	}

}
