// Stand-in for the Ping++ payment screen that the app starts as <package>.wxapi.WXPayEntryActivity: a billing stand-in that always answers unpaid ("cancel", or "fail" for a charge it cannot read).
package com.alterex.eagle.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONObject;

public class WXPayEntryActivity extends Activity {
    private static final String EXTRA_CHARGE = "com.pingplusplus.android.PaymentActivity.CHARGE";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent result = new Intent();
        try {
            JSONObject charge = new JSONObject(getIntent().getStringExtra(EXTRA_CHARGE));
            result.putExtra("pay_result", "cancel");
            result.putExtra("error_msg", "user_cancelled");
            result.putExtra("extra_msg", charge.optString("channel"));
        } catch (Exception e) {
            result.putExtra("pay_result", "fail");
            result.putExtra("error_msg", "invalid_charge");
            result.putExtra("extra_msg", String.valueOf(e.getMessage()));
        }
        setResult(RESULT_OK, result);
        finish();
    }
}
