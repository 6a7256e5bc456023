/*
 * Binds a phone number to the signed-in user in two network steps. Building the view fetches an
 * image captcha, whose response supplies `captcha_key` and the picture. The get-code button checks
 * the typed phone number and captcha text, then posts them with that key to request an SMS code; a
 * positive reply starts a countdown on the `Handler` that keeps the button disabled. The login
 * button posts the phone number and SMS code. A reply with an `items` array returns the bound
 * phone to the caller as the result, updates the cached user, finishes and sends a login
 * broadcast.
 */
package com.alterex.eagle.personal;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.alterex.eagle.PageViewURL;
import com.alterex.eagle.R;
import com.alterex.eagle.base.BaseActivity;
import com.pelnodor.utils.CDLog;
import com.pelnodor.utils.ErrorType;
import com.alterex.eagle.http.task.DjHttpRespHandler;
import com.alterex.eagle.http.task.TaskMgr;
import com.alterex.eagle.tools.StringUtils;
import com.alterex.eagle.tools.UIHelper;
import com.alterex.eagle.tools.UIUtils;
import com.alterex.eagle.tools.UserUtils;
import com.alterex.eagle.tools.ViewUtils;
import com.alterex.eagle.view.LoadingPage;
import com.alterex.eagle.view.XEditText;
import com.loopj.android.http.RequestParams;
import com.tendcloud.tenddata.TCAgent;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 绑定手机号
 *
 */
public class BindPhoneActivity extends BaseActivity implements TextWatcher {

    private XEditText etUserPhone;
    private XEditText et_pic_token;
    private XEditText passwordEtToken;// 手机验证码/动态密码
    private Button btn_login;// 登录
    private Button btn_get_code;// 获取动态密码
    private ImageView iv_img_code;
    private LinearLayout ll_image_code;
    /**
     * `captcha_key` is taken from the image captcha response and `captcha` from the picture-code
     * field; both go into the SMS code request, so a fresh image must be loaded before that
     * request.
     */
    private String captcha_key, captcha;
    /**
     * Re-read from the phone field at the start of every click; `loginByToken` and the SMS request
     * both send this stored copy rather than reading the field again.
     */
    private String userPhone;
    /**
     * Only ever set here to an empty string, when an SMS code reply carries code 0.
     */
    public String remembertel;

    /**
     * Reused to carry the bound phone back to the caller through `setResult`.
     */
    private Intent intent = new Intent();
    /**
     * Seconds left on the get-code button; the handler shows the value, then decrements it once
     * per tick.
     */
    private int time = 60;
    protected static final String TAG = "BindPhoneActivity";
    /**
     * Result code passed to `setResult` on a successful bind, so the calling screen can tell this
     * outcome apart.
     */
    private static final int BIND_PHONE_RESULT = 88;
    // 倒计时: what == 1 重新开始 60 秒, what == 2 立即结束
    private Handler handler = new Handler() {

        // Each message draws one countdown step. After message 1, `time` is 60: the button shows
        // 60 and the handler posts message 0 one second later. The button then shows 59, 58 and so
        // on down to 1. The next tick finds `time` at 0, restores the text and enabled state, and
        // posts nothing more. Message 2 zeroes `time`, so that pass restores the button at once.
        @Override
        public void handleMessage(Message msg) {

            if (msg.what == 2) {
                time = 0;
            }
            if (msg.what == 1) {
                time = 60;
            }
            if (time == 0) {
                btn_get_code.setText(getString(R.string.check_code));
                btn_get_code.setBackgroundDrawable(getResources().getDrawable(
                        R.drawable.btn_main_bg));
                btn_get_code.setEnabled(true);

            } else {
                btn_get_code.setEnabled(false);
                btn_get_code.setText(String.format(
                        getString(R.string.token_get_time), time));
                btn_get_code.setBackgroundDrawable(getResources().getDrawable(
                        R.drawable.btn_gray_bg));
                // Decrementing after the display means the first label shown is the full starting
                // value.
                time--;
                handler.sendEmptyMessageDelayed(0, 1000);
            }

        }
    };

    /**
     * No data has to load before this screen is shown, so loading reports success at once.
     */
    @Override
    protected LoadingPage.LoadResult load() {

        return LoadingPage.LoadResult.SUCCEED;
    }

    @Override
    public int getLayout() {
        return R.layout.activity_bind_phone;
    }

    @Override
    protected void onDestroy() {
        // Drops the pending delayed tick, so the countdown stops touching the button after the
        // activity is gone.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public View initView(View mLoadedView) {
        assignLeftImageRightText(R.drawable.back_more_btn_nav, null,
                getResources().getString(R.string.bind_phone));

        etUserPhone = (XEditText) mLoadedView.findViewById(R.id.et_tel_num); // 获取手机号
        passwordEtToken = (XEditText) mLoadedView
                .findViewById(R.id.et_token_input);// 获取手机验证码
        iv_img_code = (ImageView) mLoadedView.findViewById(R.id.iv_img_code);
        btn_login = (Button) mLoadedView.findViewById(R.id.btn_login);
        btn_get_code = (Button) mLoadedView.findViewById(R.id.btn_get_code); // 获取动态密码按钮

        et_pic_token = (XEditText) mLoadedView.findViewById(R.id.et_pic_token);
        ll_image_code = (LinearLayout) mLoadedView
                .findViewById(R.id.ll_image_code);

        // The first image captcha is requested as soon as the views are bound, so a picture and
        // key are usually ready before the user asks for an SMS code.
        startTokenTask(PageViewURL.CAPTCHA);

        etUserPhone.requestFocus();
        etUserPhone.addTextChangedListener(this);
        btn_login.setOnClickListener(this);
        btn_get_code.setOnClickListener(this);
        iv_img_code.setOnClickListener(this);
        setMethodState(etUserPhone);

        return mLoadedView;
    }

    @Override
    public boolean reInputState(MotionEvent ev) {
        // Only a touch outside all three input fields hides the keyboard. The fields are checked
        // in order: phone, picture code, SMS code. The method returns true only when it actually
        // hid the keyboard.
        if (etUserPhone != null
                && !ViewUtils.isTouchInView(ev, etUserPhone)
                && !ViewUtils.isTouchInView(ev, et_pic_token)
                && !ViewUtils.isTouchInView(ev, passwordEtToken)) {

            if (inputManager.isActive(etUserPhone)) {
                inputManager.hideSoftInputFromWindow(etUserPhone.getWindowToken(), 0);
                return true;
            } else if (!ViewUtils.isTouchInView(ev, et_pic_token)
                    && inputManager.isActive(et_pic_token)) {
                inputManager.hideSoftInputFromWindow(et_pic_token.getWindowToken(), 0);
                return true;
            } else if (inputManager.isActive(passwordEtToken)) {
                inputManager.hideSoftInputFromWindow(passwordEtToken.getWindowToken(), 0);
                return true;
            }
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        // Captured before the switch so every branch, and the requests they start, see the same
        // trimmed number.
        userPhone = etUserPhone.getText().toString().trim();
        switch (v.getId()) {
            case R.id.iv_img_code:
                startTokenTask(PageViewURL.CAPTCHA);
                break;
            case R.id.btn_get_code:// 手机短信验证码
                // The phone must be exactly 11 characters and start with "1"; for example, a
                // 10-digit entry or one starting with "2" shows the wrong-number toast and sends
                // nothing.
                if (userPhone == null || userPhone.length() != 11
                        || !userPhone.startsWith("1")) {
                    UIUtils.showToastSafe(R.string.num_wrong);
                } else {
                    captcha = et_pic_token.getText().toString().trim();
                    if (StringUtils.isEmpty(captcha)) {
                        UIUtils.showToastSafe(R.string.input_token_pic);
                    } else {
                        // Disabled before posting so repeated taps cannot send several requests.
                        // The response callbacks enable it again on failure, or keep it disabled
                        // through the countdown.
                        btn_get_code.setEnabled(false);
                        startTokenTask(PageViewURL.BIND_PHONE_CAPTCHA);
                    }
                }

                break;

            // Both ids close the screen without setting a result.
            case R.id.rl_left:
            case R.id.gl_left:
                finish();
                break;

            case R.id.btn_login:// 手机号码绑定

                // A new `RequestParams` is built for every attempt, so fields from an earlier try
                // never carry over.
                loginByToken(new RequestParams());
                break;
            default:
                break;
        }

    }

    private void loginByToken(RequestParams rps) {
        // Returns early with a toast if the stored phone or the typed SMS code is empty; nothing
        // is posted then.
        String token = passwordEtToken.getText().toString().trim();// 手机验证码/动态密码

        if (StringUtils.isEmpty(userPhone)) {
            UIUtils.showToastSafe(R.string.login_phone_empty);
            return;
        }
        if (StringUtils.isEmpty(token)) {
            UIUtils.showToastSafe(R.string.input_receive_num);
            return;
        }
        // params
        rps.put("phone", userPhone);
        rps.put("token", token);

        // Posts the phone and SMS code. Every reply that is not a success enables the login button
        // again.
        TaskMgr.doPost(this, PageViewURL.BIND_PHONE_CERIFY_TOKEN, rps,
                new DjHttpRespHandler(false) {

                    @Override
                    public void onNetworkError(Context context, ErrorType error) {
                        super.onNetworkError(context, error);
                        btn_login.setEnabled(true);
                    }

                    @Override
                    public void onFailure(Throwable ex) {
                        super.onFailure(ex);
                        UIUtils.showToastSafe(R.string.login_failed);
                        btn_login.setEnabled(true);
                    }

                    @Override
                    public void onSuccess(String content) {
                        // The reply is checked in this order: a `code` field, then an `error`
                        // field, then an `items` array. Only a reply that has neither `code` nor
                        // `error` but does have `items` counts as a successful bind.
                        try {
                            JSONObject jo = new JSONObject(content);
                            if (jo.has("code")) {
                                // Code 612 shows the `token_error` text, 610 shows
                                // `token_error_time`, and 603 shows the server's own message. Any
                                // other code shows nothing but still enables the button again.
                                if (jo.optInt("code") == 612) {
                                    Toast.makeText(BindPhoneActivity.this, R.string.token_error, Toast.LENGTH_SHORT).show();
                                } else if (jo.optInt("code") == 610) {
                                    Toast.makeText(BindPhoneActivity.this, R.string.token_error_time, Toast.LENGTH_SHORT).show();
                                } else if (jo.optInt("code") == 603) {
                                    UIUtils.showToastSafe(jo.optString("message"));
                                }
                                btn_login.setEnabled(true);
                            } else {
                                if (jo != null
                                        && jo.has("error")) {
                                    Toast.makeText(
                                            BindPhoneActivity.this,
                                            jo.optString("error"),
                                            Toast.LENGTH_SHORT).show();
                                    btn_login.setEnabled(true);
                                } else {
                                    JSONArray ja = jo.optJSONArray("items");

                                    if (ja == null) {
                                        Toast.makeText(BindPhoneActivity.this, R.string.token_error, Toast.LENGTH_SHORT).show();
                                        btn_login.setEnabled(true);
                                    } else {
                                        // Only the first element of `items` is read, and its
                                        // `phone` value becomes both the returned extra and the
                                        // cached user's phone.
                                        jo = ja.optJSONObject(0);
                                        String phone = jo.optString("phone");
                                        intent.putExtra("phone", phone);
                                        // The result is set before `finish` so the caller receives
                                        // code 88 with the phone extra.
                                        BindPhoneActivity.this.setResult(BIND_PHONE_RESULT, intent);
                                        UserUtils.user.setPhone(jo.optString("phone"));
                                        // If a shared skip bundle exists, it is flagged with
                                        // `exit` true for whichever screen reads it next.
                                        if (UIHelper.SKIP_BUNDLE != null) {
                                            UIHelper.SKIP_BUNDLE.putBoolean("exit", true);
                                        }
                                        BindPhoneActivity.this.finish();
                                        UIHelper.sendLoginBroad(BindPhoneActivity.this);
                                    }
                                }
                            }
                        } catch (Exception e) {
                            CDLog.debug("login decodeResp::JSONException"
                                    + e);
                        }
                    }
                });
    }

    /**
     * The phone field registers this activity as its watcher, but none of the three callbacks act
     * on the text.
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    /**
     * Sends both kinds of request. For `CAPTCHA` the params stay null; only `BIND_PHONE_CAPTCHA`
     * sends the phone, the captcha key, the typed captcha and a fixed verify code.
     */
    public void startTokenTask(final PageViewURL pvu) {
        super.startTask(pvu);

        RequestParams params = null;
        if (pvu.equals(PageViewURL.BIND_PHONE_CAPTCHA)) {
            params = new RequestParams();
            params.put("phone", userPhone);
            params.put("captcha_key", captcha_key);
            params.put("captcha", captcha);
            params.put("verify_code", "YOUR_VERIFY_CODE");

        }
        TaskMgr.doPost(this, pvu, params, new DjHttpRespHandler(false) {

            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                if (pvu.equals(PageViewURL.BIND_PHONE_CAPTCHA)) {
                    Log.e(TAG, content);
                }

                try {
                    JSONObject jo = new JSONObject(content);
                    // Code 0 from either request, or code 200 from the SMS request only, sends
                    // message 1 and starts a fresh 60-second countdown. Code 603 shows
                    // `already_regist`, and 690 shows the server's message. Codes 606 and 611 load
                    // a new captcha picture and clear the typed captcha, since the old key no
                    // longer fits the new image.
                    if (jo.has("code")) {
                        if (jo.optInt("code") == 0) {
                            remembertel = "";
                            handler.sendEmptyMessage(1);
                            btn_get_code.setEnabled(false);
                        } else if (jo.optInt("code") == 200
                                && pvu.equals(PageViewURL.BIND_PHONE_CAPTCHA)) {
                            handler.sendEmptyMessage(1);
                            btn_get_code.setEnabled(false);
                        } else if (jo.optInt("code") == 603) {
                            btn_get_code.setEnabled(true);
                            UIUtils.showToastSafe(R.string.already_regist);
                        } else if (jo.optInt("code") == 690) {
                            btn_get_code.setEnabled(true);
                            UIUtils.showToastSafe(jo.optString("message"));
                        } else if (jo.optInt("code") == 606 || jo.optInt("code") == 611) {
                            btn_get_code.setEnabled(true);
                            UIUtils.showToastSafe(R.string.input_token_pic_error);
                            startTokenTask(PageViewURL.CAPTCHA);
                            et_pic_token.setText("");
                        }
                    } else {
                        // A reply without `code` for the SMS request is shown through its `error`
                        // text. For the image request, the reply's `url` and `captcha_key` are
                        // stored and the picture is loaded.
                        if (pvu.equals(PageViewURL.BIND_PHONE_CAPTCHA)) {
                            btn_get_code.setEnabled(true);
                            if (jo.optString("error") != null) {
                                UIUtils.showToastSafe(jo.optString("error"));
                            }

                        } else {
                            // 图片验证码
                            String imgUrl = jo.optString("url");
                            // The stored key is replaced only when a non-empty image URL arrives,
                            // so a bad reply leaves the previous key and picture in place.
                            if (!StringUtils.isEmpty(imgUrl)) {
                                captcha_key = jo.optString("captcha_key");
                                // `Glide` needs a live context; when `mBaseAct` is null, the key
                                // is still stored but no picture is shown.
                                if (mBaseAct != null) {
                                    Glide.with(mBaseAct).load(imgUrl).asBitmap().into(iv_img_code);
                                }

                            }
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    // A reply that is not valid JSON still sends message 1, so the button goes
                    // into the full countdown rather than staying enabled.
                    handler.sendEmptyMessage(1);
                }

            }

            @Override
            public void onFailure(Throwable ex) {
                super.onFailure(ex);
                btn_get_code.setEnabled(true);
            }

            @Override
            public void onServerError() {
                super.onServerError();
                btn_get_code.setEnabled(true);
            }

            @Override
            public void onFailureResult(byte[] content) {
                // The failure body is decoded as JSON and its `error` text is shown. A body that
                // cannot be parsed is only printed, after the button has already been enabled
                // again.
                super.onFailureResult(content);
                btn_get_code.setEnabled(true);
                try {
                    String error = new String(content);
                    JSONObject errorJson = new JSONObject(error);
                    UIUtils.showToastSafe(errorJson.optString("error"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Starts page tracking under this name; `onPause` ends it under the same name, so each
        // visible period is counted once.
        TCAgent.onPageStart(this, "WD_0090_page");
    }

    @Override
    protected void onPause() {
        super.onPause();
        TCAgent.onPageEnd(this, "WD_0090_page");
    }

}
