/*
 * Binds a bike card by number. The entered text has its spaces stripped, is checked for presence
 * and a minimum length of 8, then is posted to BINDING_BIKE_CARD_BY_NUMBER. The JSON reply picks
 * the next step: code 302 opens a call-service dialog, code 600 opens an activation dialog, a
 * reply with consignee_phone and card_number opens BindingBikeCardActivity, and an error field is
 * shown as a toast. A receiver registered in initView and unregistered in onDestroy closes this
 * screen when a 'binding.success' broadcast arrives.
 */
package com.alterex.eagle.personal.card;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.alterex.eagle.PageViewURL;
import com.alterex.eagle.R;
import com.alterex.eagle.base.BaseActivity;
import com.alterex.eagle.http.task.DjHttpRespHandler;
import com.alterex.eagle.http.task.TaskMgr;
import com.alterex.eagle.tools.DialogUtils;
import com.alterex.eagle.tools.SPUtils;
import com.alterex.eagle.tools.StringUtils;
import com.alterex.eagle.tools.UIHelper;
import com.alterex.eagle.tools.UIUtils;
import com.alterex.eagle.tools.UserUtils;
import com.alterex.eagle.tools.ViewUtils;
import com.alterex.eagle.view.InputLowerToUpper;
import com.alterex.eagle.view.LoadingPage;
import com.alterex.eagle.view.MaxLengthEditText;
import com.alterex.eagle.view.XEditText;
import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 输入绑定卡号
 */
public class BindBikeCardActivity extends BaseActivity {

    @BindView(R.id.ll_parent)
    LinearLayout llParent;
    private MaxLengthEditText et_input_code;
    private View loadingView;
    private LinearLayout.LayoutParams params;
    private TextView tv_card_count;
    @BindView(R.id.tv_bike_phone)
    TextView tvBikePhone;
    @BindView(R.id.iv_car_or_bike)
    ImageView ivCarOrBike;
    @BindView(R.id.edt_bike_card_number)
    XEditText edtBikeCardNumber;
    @BindView(R.id.btn_bind_card)
    Button btnBindCard;
    private boolean isClick;
    private String cardNumber;
    private String consignee_phone;
    /**
     * Number of cards already bound, read from the intent; the hint shows 3 minus this value.
     */
    private int cardCount;
    /**
     * Finishes this screen on a 'binding.success' broadcast, the only action its filter registers.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("binding.success")) {
                finish();
            }
        }
    };

    private void registerBroad(){
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("binding.success");
        registerReceiver(receiver,intentFilter);
    }

    private void unRegisterBroad(){
        unregisterReceiver(receiver);
    }

    @Override
    protected LoadingPage.LoadResult load() {
        return LoadingPage.LoadResult.SUCCEED;
    }

    @Override
    public int getLayout() {
        return R.layout.activity_bind_bike_card;
    }

    @Override
    public void getBundle() {
        super.getBundle();
        // getExtras is used directly, so the launching intent must carry extras; a missing
        // cardCount key reads as 0.
        cardCount = getIntent().getExtras().getInt("cardCount");
    }

    @Override
    public View initView(View mLoadedView) {
        initTitle(mLoadedView);
        // Registered here and unregistered in onDestroy, so the two calls are paired over the
        // screen's life.
        registerBroad();
        setBindPhone();
        initClick();
        return mLoadedView;
    }

    private void setBindPhone() {
        // The stored phone is masked by UIHelper before display; with no stored phone the text
        // view keeps its layout text.
        if (UserUtils.loadUserFromSp().getPhone() != null){
            String phone = UIHelper.setPhoneAsterisk(UserUtils.loadUserFromSp().getPhone());
            tvBikePhone.setText(phone);
        }
    }

    @Override
    public boolean reInputState(MotionEvent ev) {
        // Hides the keyboard when a touch lands outside the card number field and returns whether
        // it was hidden; a touch inside the field returns false.
        boolean boo = false;
        if (edtBikeCardNumber != null && !ViewUtils.isTouchInView(ev, edtBikeCardNumber)) {
            boo = inputManager.hideSoftInputFromWindow(edtBikeCardNumber.getWindowToken(), 0);
        }
        return boo;
    }

    private void initTitle(View mLoadedView) {
        assignEvent(R.drawable.back_more_btn_nav, 0, getString(R.string.bind_bike_card));
        edtBikeCardNumber.setTransformationMethod(new InputLowerToUpper());
        params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        loadingView = ViewUtils.getLoadingView();
        ivCarOrBike = (ImageView) mLoadedView.findViewById(R.id.iv_car_or_bike);
        tv_card_count = (TextView) mLoadedView.findViewById(R.id.tv_card_count);
        // Remaining card slots; with cardCount 1 the format argument is 2.
        tv_card_count.setText(String.format(getString(R.string.binding_bike_hint_one),(3-cardCount)));
        ivCarOrBike.setVisibility(View.VISIBLE);
        ivCarOrBike.setImageResource(R.drawable.bike_icon_white);
    }

    private void initClick() {
        btnBindCard.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unRegisterBroad();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Read before the switch, so any click refreshes cardNumber. All spaces are removed, so '
        // ab12 cd34 ' becomes 'ab12cd34', length 8, which passes the check below.
        cardNumber = edtBikeCardNumber.getText().toString().trim().replaceAll(" ", "");
        switch (v.getId()) {
            case R.id.btn_bind_card:
                if (StringUtils.isEmpty(cardNumber)) {
                UIUtils.showToastSafe(R.string.no_bike_card_number);
                } else if (cardNumber.length() < 8) {
                    UIUtils.showToastSafe(R.string.bike_card_number_hint);
                } else
                    startTask(PageViewURL.BINDING_BIKE_CARD_BY_NUMBER);
                break;
        }

    }

    @Override
    public void startTask(PageViewURL pvu) {
        super.startTask(pvu);
        RequestParams params = new RequestParams();
        params.put("card_number",cardNumber);
        TaskMgr.doPost(this, pvu, params, new DjHttpRespHandler(false) {
            @Override
            public void onSuccess(String s) {
                super.onSuccess(s);
                Log.i("123456", "onSuccess: " + s);
                // Each callback removes loadingView from llParent before acting on the result.
                llParent.removeView(loadingView);
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(s);
                    // A code field takes priority over every other field in the reply.
                    if (jsonObject.has("code")) {
                        if (jsonObject.optInt("code") == 302) {
                            // The service number comes from preferences with an empty default; the
                            // dialog texts come from the reply.
                            DialogUtils.showCallTelDialog(BindBikeCardActivity.this, SPUtils.getString("servicePhone", ""), jsonObject.optString("more_info"), jsonObject.optString("right_btn"), jsonObject.optString("left_btn"), 0);
                        } else if (jsonObject.optInt("code") == 600) {
                            // The activation dialog gets the consignee phone from the reply and
                            // the card number as the user typed it.
                            DialogUtils.showActiveDialog(mBaseAct, jsonObject.optString("more_info"), jsonObject.optString("right_btn"), jsonObject.optString("left_btn"), jsonObject.optString("consignee_phone"),cardNumber);
                        }
                    } else if (jsonObject.has("consignee_phone") && jsonObject.has("card_number")) {
                        consignee_phone = jsonObject.optString("consignee_phone");
                        // The number from the reply, not the typed one, is passed to the next
                        // screen.
                        String card_number = jsonObject.optString("card_number");
                        if (consignee_phone != null) {
                            Bundle extra = new Bundle();
                            extra.putString("bike.binding.phone", consignee_phone);
                            extra.putString("bike.card.number", card_number);
                            UIUtils.startActivity(mBaseAct, BindingBikeCardActivity.class, false, extra);
                        }
                    } else if (jsonObject.has("error")){
                        UIUtils.showToastSafe(jsonObject.optString("error"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable ex) {
                super.onFailure(ex);
                llParent.removeView(loadingView);
                // Network failures show net_Error, while server errors show pay_failed_hint.
                UIUtils.showToastSafe(getResources().getString(R.string.net_Error));
            }

            @Override
            public void onServerError() {
                super.onServerError();
                llParent.removeView(loadingView);
                UIUtils.showToastSafe(getResources().getString(R.string.pay_failed_hint));
            }
        });
    }
}
