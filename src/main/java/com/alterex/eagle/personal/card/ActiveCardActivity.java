/*
 * Lets the user enter a bike card number, checks it on the device, posts it to the activation
 * endpoint and, on success, opens the success screen with the number. A card number and a masked
 * phone can be filled in from the intent extras. cardNumber is shared: getBundle sets it, the
 * click handler replaces it with the cleaned input, and the request and the success bundle both
 * read it.
 */
package com.alterex.eagle.personal.card;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alterex.eagle.PageViewURL;
import com.alterex.eagle.R;
import com.alterex.eagle.base.BaseActivity;
import com.alterex.eagle.http.task.DjHttpRespHandler;
import com.alterex.eagle.http.task.TaskMgr;
import com.alterex.eagle.tools.StringUtils;
import com.alterex.eagle.tools.UIHelper;
import com.alterex.eagle.tools.UIUtils;
import com.alterex.eagle.view.InputLowerToUpper;
import com.alterex.eagle.view.LoadingPage;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

/**
 * 激活单车卡：输入卡号激活，成功后进入激活成功界面（"cardNumber"、"cardPhone" 可由调用方带入）
 */
public class ActiveCardActivity extends BaseActivity {

	private EditText edt_bike_card_number;
	private TextView tv_card_phone;
	private Button btn_active_card;
	private String cardNumber;
	private String cardPhone;

	@Override
	protected LoadingPage.LoadResult load() {
		// The form needs no data before it is shown, so the page reports success at once.
		return LoadingPage.LoadResult.SUCCEED;
	}

	@Override
	public int getLayout() {
		return R.layout.activity_active_card;
	}

	@Override
	public void getBundle() {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			cardNumber = bundle.getString("cardNumber");
			cardPhone = bundle.getString("cardPhone");
		}
		super.getBundle();
	}

	@Override
	public View initView(View mLoadedView) {
		assignLeftImageRightText(R.drawable.back_more_btn_nav, null, getString(R.string.active_bike_card));
		edt_bike_card_number = (EditText) mLoadedView.findViewById(R.id.edt_bike_card_number);
		tv_card_phone = (TextView) mLoadedView.findViewById(R.id.tv_card_phone);
		btn_active_card = (Button) mLoadedView.findViewById(R.id.btn_active_card);
		// A transformation method changes only how the text is displayed; getText still returns
		// the characters as typed, and those are what is sent.
		edt_bike_card_number.setTransformationMethod(new InputLowerToUpper());
		if (cardNumber != null) {
			edt_bike_card_number.setText(cardNumber);
		}
		if (!StringUtils.isEmpty(cardPhone)) {
			// Only the masked form from setPhoneAsterisk is displayed, and only when a phone was
			// passed in.
			tv_card_phone.setText(UIHelper.setPhoneAsterisk(cardPhone));
		}
		btn_active_card.setOnClickListener(this);
		return mLoadedView;
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.rl_left:
			finish();
			break;
		case R.id.btn_active_card:
			// trim removes the outer spaces and replaceAll removes the inner ones, so " 1234 5678
			// " becomes "12345678", eight characters, which passes the length check below.
			cardNumber = edt_bike_card_number.getText().toString().trim().replaceAll(" ", "");
			if (StringUtils.isEmpty(cardNumber)) {
				UIUtils.showToastSafe(R.string.no_bike_card_number);
			} else if (cardNumber.length() < 8) {
				UIUtils.showToastSafe(R.string.bike_card_number_hint);
			} else {
				startTask(PageViewURL.ACTIVE_CARD);
			}
			break;
		}
	}

	@Override
	public void startTask(PageViewURL pvu) {
		RequestParams params = new RequestParams();
		params.put("card_number", cardNumber);
		TaskMgr.doPost(this, pvu, params, new DjHttpRespHandler(false) {
			@Override
			public void onSuccess(String s) {
				super.onSuccess(s);
				try {
					JSONObject jo = new JSONObject(s);
					// optBoolean gives false when the key is absent, so the response falls through
					// to the error check; a response with neither key shows nothing.
					if (jo.optBoolean("active_success")) {
						Bundle bundle = new Bundle();
						bundle.putString("cardNumber", cardNumber);
						UIUtils.startActivity(ActiveCardActivity.this, ActiveCardSuccessActivity.class, true, bundle);
					} else if (jo.has("error")) {
						UIUtils.showToastSafe(jo.optString("error"));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
}
