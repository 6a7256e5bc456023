/*
 * Drives the forgotten-payment-password flow. The user first loads an image captcha, then submits
 * its text to request an SMS code, and finally submits that code so that a successful reply opens
 * ResetPayPwdAct with the code as a token. startTask serves both the captcha fetch and the SMS
 * request through one response handler, which tells them apart by the fields present in the reply
 * and keeps captcha_key from the captcha reply for the SMS request. After a successful send, a
 * Handler counts the get-code button down once per second. The steps only work in order, since
 * each request uses a value obtained by the one before.
 */
package com.alterex.eagle.personal.pay;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.alterex.eagle.PageViewURL;
import com.alterex.eagle.R;
import com.alterex.eagle.base.BaseActivity;
import com.alterex.eagle.http.task.DjHttpRespHandler;
import com.alterex.eagle.http.task.TaskMgr;
import com.alterex.eagle.tools.CompanyUserUtils;
import com.alterex.eagle.tools.StringUtils;
import com.alterex.eagle.tools.UIUtils;
import com.alterex.eagle.tools.UserUtils;
import com.alterex.eagle.tools.ViewUtils;
import com.alterex.eagle.view.FontsTextView;
import com.alterex.eagle.view.LoadingPage;
import com.alterex.eagle.view.MarqueeTextView;
import com.alterex.eagle.view.XEditText;
import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 忘记支付密码
 */
public class FindPayPwdAct extends BaseActivity {

    private ImageButton gl_left;
    private TextView et_tel_num;
    private XEditText et_pic_token;
    private XEditText et_num_token;
    /**
     * Text typed into the image-captcha field; it is read on the get-code click and sent with
     * captcha_key.
     */
    private String captcha = "";
    private ImageView iv_img_code;
    /**
     * Set from the latest captcha reply and null until one arrives; a new captcha replaces it.
     */
    private String captcha_key;
    private Button btn_get_code;
    /**
     * Seconds left in the resend countdown; message 1 resets it to 60 and each tick lowers it by
     * one.
     */
    private int time = 60;
    /**
     * The SMS code the user entered; it is sent as token on the next step and forwarded to the
     * reset screen.
     */
    private String numToken;
    // 用户
    private LinearLayout ll_user;
    // 企业
    private LinearLayout ll_company_account;
    private FontsTextView tv_company_account;
    private LinearLayout ll_company_phone;
    private TextView tv_phone_after;

    @Override
    protected LoadingPage.LoadResult load() {
        return LoadingPage.LoadResult.SUCCEED;
    }

    @Override
    public int getLayout() {
        return R.layout.activity_find_pay_password_code;
    }

    @Override
    protected void onDestroy() {
        // Drops pending countdown ticks so that the handler stops updating the button once the
        // activity is destroyed.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public View initView(View mLoadedView) {
        MarqueeTextView gl_title = (MarqueeTextView) mLoadedView.findViewById(R.id.gl_title);
        gl_title.setText(R.string.find_pay_password);
        RelativeLayout rl_popup_window = (RelativeLayout) mLoadedView.findViewById(R.id.rl_popup_window);
        rl_popup_window.setVisibility(View.GONE);
        gl_left = (ImageButton) mLoadedView.findViewById(R.id.gl_left);
        et_tel_num = (TextView) mLoadedView.findViewById(R.id.et_tel_num);
        et_pic_token = (XEditText) mLoadedView.findViewById(R.id.et_pic_token);
        et_num_token = (XEditText) mLoadedView.findViewById(R.id.et_num_token);
        iv_img_code = (ImageView) mLoadedView.findViewById(R.id.iv_img_code);
        Button btn_next_step_pay = (Button) mLoadedView.findViewById(R.id.btn_next_step_pay);
        btn_get_code = (Button) mLoadedView.findViewById(R.id.btn_get_code);

        ll_user = (LinearLayout) mLoadedView.findViewById(R.id.ll_user);
        ll_company_account = (LinearLayout) mLoadedView.findViewById(R.id.ll_company_account);
        tv_company_account = (FontsTextView) mLoadedView.findViewById(R.id.tv_company_account);
        ll_company_phone = (LinearLayout) mLoadedView.findViewById(R.id.ll_company_phone);
        tv_phone_after = (TextView) mLoadedView.findViewById(R.id.tv_phone_after);


        // Fetches the first captcha at once; for this request startTask sends no parameters.
        startTask(PageViewURL.CAPTCHA);
        iv_img_code.setOnClickListener(this);
        btn_get_code.setOnClickListener(this);
        gl_left.setOnClickListener(this);
        btn_next_step_pay.setOnClickListener(this);

        setMethodState(et_pic_token);

        initData();

        return mLoadedView;
    }

    private void initData() {

        // 用户
        if (!UserUtils.isAny()) {
            ll_user.setVisibility(View.VISIBLE);
            ll_company_account.setVisibility(View.GONE);
            ll_company_phone.setVisibility(View.GONE);
            et_tel_num.setText(UserUtils.loadUserFromSp().getPhone());
        }
        // 企业
        else {
            ll_user.setVisibility(View.GONE);
            ll_company_account.setVisibility(View.VISIBLE);
            ll_company_phone.setVisibility(View.VISIBLE);
            tv_company_account.setText(CompanyUserUtils.loadUserFromSp().getLogin_name());
            tv_phone_after.setText(CompanyUserUtils.loadUserFromSp().getPhone());
        }
    }

    @Override
    public boolean reInputState(MotionEvent ev) {
        // A touch outside both input fields hides whichever field's keyboard is active and returns
        // true; otherwise it returns false.
        if (et_pic_token != null && !ViewUtils.isTouchInView(ev, et_pic_token) && !ViewUtils.isTouchInView(ev, et_num_token)) {
            if (inputManager.isActive(et_pic_token)) {
                inputManager.hideSoftInputFromWindow(et_pic_token.getWindowToken(), 0);
                return true;
            } else if (inputManager.isActive(et_num_token)) {
                inputManager.hideSoftInputFromWindow(et_num_token.getWindowToken(), 0);
                return true;
            }
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.iv_img_code:
                // 图片验证码
                startTask(PageViewURL.CAPTCHA);
                break;
            case R.id.btn_get_code:
                // 获取短信验证码
                captcha = et_pic_token.getText().toString().trim();
                if (StringUtils.isEmpty(captcha)) {
                    UIUtils.showToastSafe(R.string.input_token_pic);

                    return;
                }
                btn_get_code.setEnabled(false);
                startTask(PageViewURL.TOKEN_PAY_OVER);
                break;
            case R.id.gl_left:
                finish();
                break;
            case R.id.btn_next_step_pay:
                // 下一步
                numToken = et_num_token.getText().toString().trim();
                if (StringUtils.isEmpty(numToken)) {
                    UIUtils.showToastSafe(R.string.input_receive_num);
                    return;
                }
                startTastNext(PageViewURL.PAY_MODIFY_STEP);
                break;
        }
    }


    @Override
    public void startTask(PageViewURL pvu) {
        super.startTask(pvu);
        // Only the SMS request carries parameters, and the captcha request passes null.
        RequestParams params = null;
        if (pvu.equals(PageViewURL.TOKEN_PAY_OVER)) {
            params = new RequestParams();
            params.put("captcha_key", captcha_key);
            params.put("captcha", captcha);
            params.put("verify_code", "YOUR_VERIFY_CODE");
        }
        TaskMgr.doPost(this, pvu, params, new DjHttpRespHandler(false){
            @Override
            public void onSuccess(String str) {
                super.onSuccess(str);

                try {
                    JSONObject jo = new JSONObject(str);

                    // A reply with status is handled first: status "0" starts the countdown for
                    // either request, and any other status enables the button again for the SMS
                    // request. Replies without status are treated as SMS results when they have
                    // code, or as a captcha otherwise.
                    if (jo.has("status")) {
                        if (jo.optString("status").equals("0")) {
                            handler.sendEmptyMessage(1);
                            btn_get_code.setEnabled(false);
                        } else if (pvu.equals(PageViewURL.TOKEN_PAY_OVER)) {
                            btn_get_code.setEnabled(true);
                        }
                    } else {
                        // 短信验证码判断
                        if (jo.has("code")) {
                            // Codes 0 and 200 for the SMS request both start the countdown. Codes
                            // 606 and 611 also load a fresh captcha and clear the typed text,
                            // because the new image requires new input.
                            if (jo.optInt("code") == 0 && pvu.equals(PageViewURL.TOKEN_PAY_OVER)) {
                                handler.sendEmptyMessage(1);
                                btn_get_code.setEnabled(false);
                            }
                            else if (jo.optInt("code") == 200 && pvu.equals(PageViewURL.TOKEN_PAY_OVER)) {
                                handler.sendEmptyMessage(1);
                                btn_get_code.setEnabled(false);
                            } else if (jo.optInt("code") == 604) {
                                btn_get_code.setEnabled(true);
                                UIUtils.showToastSafe(R.string.already_regist_no);
                            } else if (jo.optInt("code") == 690) {
                                btn_get_code.setEnabled(true);
                                UIUtils.showToastSafe(jo.optString("message"));
                            }
                            else if (jo.optInt("code") == 702 && pvu.equals(PageViewURL.TOKEN_PAY_OVER)) {
                                btn_get_code.setEnabled(true);
                                UIUtils.showToastSafe(jo.optString("message"));
                            } else if (jo.optInt("code") == 606 || jo.optInt("code") == 611) {
                                btn_get_code.setEnabled(true);
                                UIUtils.showToastSafe(R.string.input_token_pic_error);
                                startTask(PageViewURL.CAPTCHA);
                                et_pic_token.setText("");
                            } else if (pvu.equals(PageViewURL.TOKEN_PAY_OVER)) {
                                btn_get_code.setEnabled(true);
                            }
                        } else {
                            // 图片验证码
                            String imgUrl = jo.optString("url");
                            if (!StringUtils.isEmpty(imgUrl)) {
                                captcha_key = jo.optString("captcha_key");
                                Glide.with(getApplicationContext()).load(imgUrl).asBitmap().into(iv_img_code);
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(1);
                    btn_get_code.setEnabled(false);
                }
            }
            @Override
            public void onFailure(Throwable ex) {
                super.onFailure(ex);
                // Network failures and server errors only enable the button again, so the user can
                // retry.
                btn_get_code.setEnabled(true);
            }

            @Override
            public void onServerError() {
                super.onServerError();
                btn_get_code.setEnabled(true);
            }

            @Override
            public void onFailureResult(byte[] arg2) {
                super.onFailureResult(arg2);
                btn_get_code.setEnabled(true);
                try {
                    // An error body is parsed as JSON, and its error field is shown as a toast; a
                    // body that is not JSON is only logged.
                    String s = new String(arg2);
                    JSONObject jo = new JSONObject(s);
                    UIUtils.showToastSafe(jo.optString("error"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * 验证短信验证码
     */
    private void startTastNext(PageViewURL pvu) {
        RequestParams params = new RequestParams();
        params.put("token", numToken);
        // The SMS code is submitted with PUT under the key token.
        TaskMgr.doPut(this, pvu, params, new DjHttpRespHandler(false) {
            @Override
            public void onSuccess(String str) {
                super.onSuccess(str);
                try {
                    JSONObject jo = new JSONObject(str);
                    // A reply with code only shows errors for 604, 606 and 611. Without code, any
                    // error field shows token_error, and only a reply with neither field counts as
                    // success.
                    if (jo.has("code")) {
                        if (jo.optInt("code") == 604) {
                            UIUtils.showToastSafe(getString(R.string.already_regist_no));
                        } else if (jo.optInt("code") == 606 || jo.optInt("code") == 611) {
                            UIUtils.showToastSafe(R.string.input_token_pic_error);
                            startTask(PageViewURL.CAPTCHA);
                            et_pic_token.setText("");
                        }
                    } else {
                        if ("NOT valid token".equals(jo.optString("error"))) {
                            UIUtils.showToastSafe(getString(R.string.token_error));
                        } else if (jo.has("error")) {
                            UIUtils.showToastSafe(getString(R.string.token_error));
                        } else {
                            //显示 修改支付密码
                            Bundle bundle = getIntent().getExtras();
                            if (bundle == null) {
                                bundle = new Bundle();
                            }
                            bundle.putString("token", numToken);
                            UIUtils.startActivity(mBaseAct, ResetPayPwdAct.class, true, bundle);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Message 1 starts a countdown, and each later tick sends message 0 one second on. For
     * example, time goes 60 to 59, and so on, and the button text shows 60 down to 1. After about
     * 60 seconds the tick sees 0 and restores the button's label, background and enabled state.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                time = 60;
            }
            if (time == 0) {
                btn_get_code.setText(getString(R.string.check_code));
                btn_get_code.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_main_bg));
                btn_get_code.setEnabled(true);
            } else {
                btn_get_code.setText(String.format(getString(R.string.token_get_time), time));
                btn_get_code.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_gray_bg));
                time--;
                handler.sendEmptyMessageDelayed(0, 1000);
            }
        }
    };
}
