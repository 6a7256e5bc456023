// Stand-in for the ZBar camera scanner module (com.zbar.lib): no camera; a pile number typed in its input panel goes to handlerDecode, and a code carried by the starting intent (extra "SCAN_CODE") or the system property "zbar.scan.code" is handed on to handleDecode as the decode result.
package com.zbar.lib;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * onCreate reads the COMPANY extra, builds the whole screen in code, then calls isInit,
 * initBroadcastReceiver and getStartIntent in that order. With no camera or decode loop, a result
 * reaches handleDecode at most once per creation, and handlerDecode only gets numbers typed in the
 * panel.
 */
public abstract class CaptureActivity extends Activity {
    public static final String EXTRA_SCAN_CODE = "SCAN_CODE";
    public static final String PROPERTY_SCAN_CODE = "zbar.scan.code";

    /** The wallet balance line; a tap on it calls startTest. */
    protected TextView mCurrent_wallet;
    /** A notice about charges already running; a tap on it calls startChargeOrder. */
    protected TextView tv_rough;
    /** The panel where a pile number is typed, shown by the input button. */
    protected RelativeLayout rl_five;
    /** Started from the company home (extra "COMPANY"). */
    protected boolean company;
    private EditText mNumber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        company = getIntent().getBooleanExtra("COMPANY", false);
        setContentView(buildViews());
        isInit();
        initBroadcastReceiver();
        String shield = getStartIntent();
        if (shield != null && shield.length() > 0) {
            mCurrent_wallet.setText(Html.fromHtml("余额·<font color=#FFC700>" + shield + "</font>盾"));
        }
        // An intent extra, even an empty one, wins over the system property; an empty code is then
        // ignored.
        String code = getIntent().getStringExtra(EXTRA_SCAN_CODE);
        if (code == null) {
            code = System.getProperty(PROPERTY_SCAN_CODE);
        }
        if (code != null && code.length() > 0) {
            final String result = code;
            // Posted, so handleDecode runs after onCreate returns rather than while the activity
            // is still being set up.
            mCurrent_wallet.post(new Runnable() {
                @Override
                public void run() {
                    handleDecode(result);
                }
            });
        }
    }

    private View buildViews() {
        float density = getResources().getDisplayMetrics().density;
        int pad = (int) (12 * density);
        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);

        TextView noCamera = new TextView(this);
        noCamera.setText("没有摄像头：请输入桩编号");
        noCamera.setTextColor(Color.WHITE);
        root.addView(noCamera, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        LinearLayout top = new LinearLayout(this);
        top.setPadding(pad, pad, pad, pad);
        top.setGravity(Gravity.CENTER_VERTICAL);
        Button back = new Button(this);
        back.setText("返回");
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onLeft(v);
            }
        });
        top.addView(back);
        TextView title = new TextView(this);
        title.setText("扫码充电");
        title.setTextColor(Color.WHITE);
        title.setPadding(pad, 0, 0, 0);
        top.addView(title);
        root.addView(top, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));

        LinearLayout bottom = new LinearLayout(this);
        bottom.setOrientation(LinearLayout.VERTICAL);
        bottom.setPadding(pad, pad, pad, pad);
        tv_rough = new TextView(this);
        tv_rough.setTextColor(Color.WHITE);
        tv_rough.setVisibility(View.GONE);
        tv_rough.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startChargeOrder();
            }
        });
        bottom.addView(tv_rough);
        mCurrent_wallet = new TextView(this);
        mCurrent_wallet.setTextColor(Color.WHITE);
        mCurrent_wallet.setPadding(0, pad, 0, pad);
        mCurrent_wallet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startTest();
            }
        });
        bottom.addView(mCurrent_wallet);

        rl_five = new RelativeLayout(this);
        rl_five.setVisibility(View.GONE);
        mNumber = new EditText(this);
        mNumber.setHint("桩编号");
        mNumber.setSingleLine(true);
        mNumber.setBackgroundColor(Color.WHITE);
        RelativeLayout.LayoutParams numberParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        numberParams.addRule(RelativeLayout.CENTER_VERTICAL);
        numberParams.rightMargin = (int) (80 * density);
        rl_five.addView(mNumber, numberParams);
        Button confirm = new Button(this);
        confirm.setText("确定");
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String number = mNumber.getText().toString().trim();
                if (number.length() == 0) {
                    showToast("请输入桩编号");
                } else {
                    handlerDecode(number);
                }
            }
        });
        RelativeLayout.LayoutParams confirmParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        confirmParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        confirmParams.addRule(RelativeLayout.CENTER_VERTICAL);
        rl_five.addView(confirm, confirmParams);
        bottom.addView(rl_five, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        Button input = new Button(this);
        input.setText("输入桩编号");
        input.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onInputClick(v);
                if (rl_five.getVisibility() != View.VISIBLE) {
                    initNumber();
                }
            }
        });
        bottom.addView(input);
        root.addView(bottom, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        return root;
    }

    /** Shows the pile number panel. */
    public void initNumber() {
        rl_five.setVisibility(View.VISIBLE);
        mNumber.requestFocus();
    }

    /** A scanned code; there is no camera preview to stop here. */
    public void handleDecode(String result) {
    }

    /** The back button. */
    protected abstract void onLeft(View v);

    /** Called on setup, before getStartIntent. */
    public abstract void isInit();

    public abstract void initBroadcastReceiver();

    /** Sets up the screen; the returned wallet balance is shown unless empty. */
    public abstract String getStartIntent();

    /** A typed pile number. */
    public abstract void handlerDecode(String number);

    public abstract void onInputClick(View v);

    public abstract void showToast(String message);

    public abstract void startTest();

    public abstract void startChargeOrder();

    /** Camera failure; never called, as no camera is opened. */
    public abstract void handlerEx();
}
