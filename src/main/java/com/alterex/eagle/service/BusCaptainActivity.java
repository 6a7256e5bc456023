/*
 * Wires one button to a POST to BUY_BUS_TICKET and reads the JSON answer. An "error" or "code" key
 * shows a toast; otherwise the ticket number comes from the first of "items" or from the top-level
 * object.
 */
package com.alterex.eagle.service;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.alterex.eagle.PageViewURL;
import com.alterex.eagle.R;
import com.alterex.eagle.base.BaseActivity;
import com.alterex.eagle.http.task.DjHttpRespHandler;
import com.alterex.eagle.http.task.TaskMgr;
import com.alterex.eagle.tools.UIUtils;
import com.alterex.eagle.view.LoadingPage;
import com.loopj.android.http.RequestParams;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 巴士车长：购买巴士车票，成功后显示车票号
 */
public class BusCaptainActivity extends BaseActivity {

	private TextView tv_bus_ticket;
	private Button btn_buy_bus_ticket;

	@Override
	protected LoadingPage.LoadResult load() {
		// No data is fetched before the page shows.
		return LoadingPage.LoadResult.SUCCEED;
	}

	@Override
	public int getLayout() {
		return R.layout.activity_bus_captain;
	}

	@Override
	public View initView(View mLoadedView) {
		assignEvent(R.drawable.back_more_btn_nav, 0, "巴士车长");
		tv_bus_ticket = (TextView) mLoadedView.findViewById(R.id.tv_bus_ticket);
		btn_buy_bus_ticket = (Button) mLoadedView.findViewById(R.id.btn_buy_bus_ticket);
		btn_buy_bus_ticket.setOnClickListener(this);
		return mLoadedView;
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == R.id.btn_buy_bus_ticket) {
			// Disabled until the answer arrives, so one tap buys one ticket.
			btn_buy_bus_ticket.setEnabled(false);
			startTask(PageViewURL.BUY_BUS_TICKET);
		}
	}

	@Override
	public void startTask(PageViewURL pvu) {
		TaskMgr.doPost(this, pvu, new RequestParams(), new DjHttpRespHandler(false) {
			@Override
			public void onSuccess(String s) {
				super.onSuccess(s);
				try {
					JSONObject jo = new JSONObject(s);
					// "error" is tested before "code", so an answer with both shows the error. For
					// "code", a missing "message" shows an empty toast.
					if (jo.has("error")) {
						UIUtils.showToastSafe(jo.optString("error"));
					} else if (jo.has("code")) {
						UIUtils.showToastSafe(jo.optString("message"));
					} else {
						JSONArray items = jo.optJSONArray("items");
						// Example: {"items":[{"number":"A12"}]} shows A12. A missing or empty
						// items array reads the top-level object, and a missing number shows an
						// empty ticket text.
						JSONObject ticket = items != null && items.length() > 0 ? items.optJSONObject(0) : jo;
						tv_bus_ticket.setText("车票号：" + ticket.optString("number"));
					}
				} catch (Exception e) {
					e.printStackTrace();
					UIUtils.showToastSafe("购买结果无法识别，请稍后查看车票");
				}
			}

			@Override
			public void onCompleted() {
				super.onCompleted();
				// Turns the button back on for the next purchase.
				btn_buy_bus_ticket.setEnabled(true);
			}
		});
	}
}
