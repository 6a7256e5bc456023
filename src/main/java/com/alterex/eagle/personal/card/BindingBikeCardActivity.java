/*
 * Runs a dialog-sized screen that sends an SMS code to a consignee phone and then binds a card
 * number using that code. The phone and card number come from intent extras, and initView sizes
 * the window, loads a picture captcha and wires the listeners. Tapping the get-code button posts
 * the typed captcha together with the captcha_key of the last loaded picture. A success reply
 * starts a once-a-second countdown on the handler, which keeps the button disabled until it
 * reaches zero. Confirming posts the phone, the card number and the SMS code, and a positive reply
 * closes the screen and broadcasts "binding.success".
 */
package com.alterex.eagle.personal.card;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.bumptech.glide.Glide;
import com.alterex.eagle.PageViewURL;
import com.alterex.eagle.R;
import com.alterex.eagle.base.BaseActivity;
import com.pelnodor.utils.ErrorType;
import com.alterex.eagle.http.task.DjHttpRespHandler;
import com.alterex.eagle.http.task.TaskMgr;
import com.alterex.eagle.tools.StringUtils;
import com.alterex.eagle.tools.UIHelper;
import com.alterex.eagle.tools.UIUtils;
import com.alterex.eagle.tools.ViewUtils;
import com.alterex.eagle.view.LoadingPage;
import com.alterex.eagle.view.MaxLengthEditText;
import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 绑定小车卡
 */
public class BindingBikeCardActivity extends BaseActivity implements TextWatcher {
    @BindView(R.id.tv_bike_binding_phone)
    TextView tvBikeBindingPhone;
    // 输入图片验证码
    @BindView(R.id.et_bike_captcha)
    EditText etBikeCaptcha;
    @BindView(R.id.iv_captcha_img)
    ImageView ivCaptchaImg;
    @BindView(R.id.tv_captcha_error)
    TextView tvCaptchaError;
    // 输入短信验证码
    @BindView(R.id.et_input_code)
    MaxLengthEditText etInputCode;
    @BindView(R.id.btn_bike_get_code)
    Button btnBikeGetCode;
    @BindView(R.id.tv_sure)
    TextView tvSure;
    @BindView(R.id.tv_cancel)
    TextView tvCancel;
    // 中间的横线，用来显示输入验证码的错误
    @BindView(R.id.top_view_line)
    View topViewLine;
    @BindView(R.id.ll_parent)
    LinearLayout llParent;
    /**
     * Seconds left in the resend countdown; the handler sets it to 60 on a restart and lowers it
     * by one on each tick.
     */
    private int time = 60;

    /**
     * Filled from extras in getBundle; it stays null when the extras are absent, and a null phone
     * leaves the prompt text unset in initView.
     */
    private String consignee_phone;
    private String card_number;
    private String token;

    @Override
    protected LoadingPage.LoadResult load() {
        return LoadingPage.LoadResult.SUCCEED;
    }

    @Override
    public int getLayout() {
        return R.layout.bike_card_verification;
    }

    @Override
    public void getBundle() {
        super.getBundle();
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            consignee_phone = extras.getString("bike.binding.phone");
            card_number = extras.getString("bike.card.number");
        }
    }

    @Override
    public View initView(View mLoadedView) {
        WindowManager m = getWindowManager();
        Display d = m.getDefaultDisplay();
        // Shrinks the window to 80% of the display width and a fixed 300 dp height; on a
        // 1080-pixel-wide display the width becomes 864 pixels, and the int cast drops any
        // fraction.
        WindowManager.LayoutParams p = getWindow().getAttributes();
        p.height = UIUtils.dip2px(300.0);
        p.width = (int) (d.getWidth() * 0.8);
        getWindow().setAttributes(p);
        if (consignee_phone != null) {
            tvBikeBindingPhone.setText("短信验证码将发送到您的收货手机号" + UIHelper.setPhoneAsterisk(consignee_phone) + "进行验证......");
        }
        // Requests the first captcha picture at once so a captcha_key is normally in place before
        // the user asks for an SMS code.
        getCaptchaImg();
        // Kept for the success broadcast in startBindCardTask, which sets its action there.
        intent = new Intent();

        tvSure.setOnClickListener(this);
        ivCaptchaImg.setOnClickListener(this);
        tvCancel.setOnClickListener(this);
        // Only the captcha field is watched, so typing into it clears the red error state shown
        // after a rejected captcha.
        etBikeCaptcha.addTextChangedListener(this);
        btnBikeGetCode.setOnClickListener(this);
        return mLoadedView;
    }

    /**
     * Hides the keyboard when a touch lands outside both input fields, checking the captcha field
     * first; returns true only when a keyboard was actually hidden.
     */
    @Override
    public boolean reInputState(MotionEvent ev) {
        if (etBikeCaptcha != null && !ViewUtils.isTouchInView(ev, etBikeCaptcha) && !ViewUtils.isTouchInView(ev, etInputCode)) {
            if (inputManager.isActive(etBikeCaptcha)) {
                inputManager.hideSoftInputFromWindow(etBikeCaptcha.getWindowToken(), 0);
                return true;
            }
            if (inputManager.isActive(etInputCode)) {
                inputManager.hideSoftInputFromWindow(etInputCode.getWindowToken(), 0);
                return true;
            }
        }
        return false;
    }

    /**
     * A touch that reaches the activity outside the llParent container closes the screen, so
     * tapping around the shrunken window acts like cancel; every event is reported as consumed.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!ViewUtils.isTouchInView(ev, llParent)) {
            finish();
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_cancel:
                finish();
                break;
            case R.id.iv_captcha_img:
                getCaptchaImg();
                break;
            // The typed captcha is stored in the field that startCaptchaTask sends. The button is
            // disabled before the request so repeated taps can't send more, and an empty captcha
            // only shows a toast.
            case R.id.btn_bike_get_code:
                captcha = etBikeCaptcha.getText().toString().trim();
                if (StringUtils.isEmpty(captcha)) {
                    UIUtils.showToastSafe(R.string.input_token_pic);
                    btnBikeGetCode.setEnabled(true);
                } else {
                    btnBikeGetCode.setEnabled(false);
                    startCaptchaTask(PageViewURL.COMMON_GET_TOKEN);
                }
                break;
            case R.id.tv_sure:
                startBindCardTask();
                break;
        }
    }

    /**
     * Set from each loaded captcha picture and sent with the typed captcha so the server can match
     * the two.
     */
    private String captcha_key;
    private String captcha;
    private boolean isOneClick;
    private Intent intent;

    /**
     * 获取验证码
     *
     * @param pvu
     */
    public void startCaptchaTask(PageViewURL pvu) {
        // Sends the phone, the captcha_key and captcha pair, and a fixed message type; the reply
        // decides whether the countdown starts or the button is enabled again.
        RequestParams params = new RequestParams();
        params.put("phone", consignee_phone);
        params.put("captcha_key", captcha_key);
        params.put("captcha", captcha);
        params.put("msg_type", "smallcard_binding");

        params.put("verify_code", "YOUR_VERIFY_CODE");
        TaskMgr.doPost(BindingBikeCardActivity.this, pvu, params, new DjHttpRespHandler(false) {

            @Override
            public void onSuccess(String str) {
                super.onSuccess(str);
                try {
                    JSONObject jo = new JSONObject(str);
                    if (jo.has("code")) {

                        // Codes 0 and 200 start the countdown, while any other code re-enables
                        // the button. A body without "code" leaves it disabled.
                        switch (jo.optInt("code")) {
                            case 0:
                                // Message 1 resets time to 60 and starts the chain of ticks in
                                // handler.
                                handler.sendEmptyMessage(1);
                                btnBikeGetCode.setEnabled(false);

                                break;
                            case 200:
                                handler.sendEmptyMessage(1);
                                btnBikeGetCode.setEnabled(false);
                                break;
                            case 604:
                                btnBikeGetCode.setEnabled(true);
                                UIUtils.showToastSafe(R.string.already_regist_no);
                                break;
                            // Codes 606 and 611 mark the captcha as wrong: the line turns red, the
                            // error text appears, a new picture is requested and the field is
                            // cleared. Clearing it leaves the error visible, because
                            // afterTextChanged only resets the error for non-empty text.
                            case 606:
                                UIUtils.showToastSafe(jo.optString("message"));
                                btnBikeGetCode.setEnabled(true);
                                topViewLine.setBackgroundColor(getResources().getColor(R.color.charge_red));
                                tvCaptchaError.setVisibility(View.VISIBLE);
                                getCaptchaImg();
                                etBikeCaptcha.setText("");
                                break;
                            case 611:
                                UIUtils.showToastSafe(jo.optString("message"));
                                btnBikeGetCode.setEnabled(true);
                                topViewLine.setBackgroundColor(getResources().getColor(R.color.charge_red));
                                tvCaptchaError.setVisibility(View.VISIBLE);
                                getCaptchaImg();
                                etBikeCaptcha.setText("");
                                break;
                            case 690:
                                UIUtils.showToastSafe(jo.optString("message"));
                                btnBikeGetCode.setEnabled(true);
                                break;
                            case 400:
                                UIUtils.showToastSafe(jo.optString("message"));
                                btnBikeGetCode.setEnabled(true);
                                break;
                            default:
                                btnBikeGetCode.setEnabled(true);
                                break;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    btnBikeGetCode.setEnabled(true);
                }
            }

            // Transport failures and server errors only enable the button again, leaving any
            // captcha error state as it was.
            @Override
            public void onFailure(Throwable ex) {
                super.onFailure(ex);
                btnBikeGetCode.setEnabled(true);
            }

            @Override
            public void onServerError() {
                super.onServerError();
                btnBikeGetCode.setEnabled(true);
            }

            // Shows the "error" field of a failure body as a toast; a body that isn't valid JSON
            // is only logged.
            @Override
            public void onFailureResult(byte[] bytes) {
                super.onFailureResult(bytes);
                try {
                    String s = new String(bytes);
                    JSONObject object = new JSONObject(s);
                    UIUtils.showToastSafe(object.optString("error"));

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 拿到图片
     */
    public void getCaptchaImg() {
        // Posts with no parameters and expects a JSON reply holding the picture url and its
        // captcha_key.
        TaskMgr.doPost(BindingBikeCardActivity.this, PageViewURL.CAPTCHA, null, new DjHttpRespHandler(false) {
            @Override
            public void onSuccess(String str) {
                super.onSuccess(str);
                try {
                    JSONObject jo = new JSONObject(str);
                    String imgUrl = jo.optString("url");
                    // The key is replaced only when a url came back, so a reply without one leaves
                    // the previous key and picture in place.
                    if (!StringUtils.isEmpty(imgUrl)) {
                        captcha_key = jo.optString("captcha_key");
                        Glide.with(mBaseAct).load(imgUrl).asBitmap().placeholder(R.drawable.img_n_bg).into(ivCaptchaImg);

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable ex) {
                super.onFailure(ex);
                UIUtils.showToastSafe(R.string.load_captcha_fail);
            }
        });
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * Any non-empty captcha text restores the normal line color and hides the error; an empty
     * field changes nothing.
     */
    @Override
    public void afterTextChanged(Editable s) {
        if (s.length() > 0) {
            topViewLine.setBackgroundColor(getResources().getColor(R.color.text_common_low));
            tvCaptchaError.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        // Removes the pending countdown tick so the handler stops updating the button after the
        // screen is destroyed.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Reads the SMS code and posts it with the phone and card number; an empty code only shows a
     * toast and sends nothing.
     */
    private void startBindCardTask() {
        token = etInputCode.getText().toString().trim();
        if (StringUtils.isEmpty(token)) {
            UIUtils.showToastSafe(R.string.input_receive_num);
            return;
        }

        RequestParams rps = new RequestParams();
        rps.put("consignee_phone", consignee_phone);
        rps.put("card_number", card_number);
        rps.put("token", token);
        TaskMgr.doPost(this, PageViewURL.BINDING_BIKE_CARD, rps, new DjHttpRespHandler(false) {
            @Override
            public void onNetworkError(Context context, ErrorType error) {
                super.onNetworkError(context, error);
                tvSure.setEnabled(true);
            }

            @Override
            public void onFailure(Throwable ex) {
                super.onFailure(ex);
                tvSure.setEnabled(true);
            }

            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jo = new JSONObject(result);
                    // A true bind_success closes the screen and broadcasts the action
                    // binding.success through the intent built in initView. Otherwise an "error"
                    // field, if present, is shown as a toast, and a reply that can't be parsed is
                    // only logged.
                    if (jo.optBoolean("bind_success")) {
                        finish();
                        intent.setAction("binding.success");
                        sendBroadcast(intent);
                    } else if (jo != null && jo.has("error")) {
                        UIUtils.showToastSafe(jo.optString("error"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Drives the resend countdown. Message 1 restarts it at 60, message 2 ends it, and message 0
     * is a plain tick. Each tick with time above zero shows the remaining seconds on a gray
     * button, lowers time by one and schedules the next tick one second later. Starting from
     * message 1, the button shows 60, 59 and so on down to 1. The tick sixty seconds later finds
     * time at 0, restores the main background and label, enables the button and schedules nothing
     * more.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 2) {
                time = 0;
            }
            if (msg.what == 1) {
                time = 60;
            }
            if (time == 0) {
                btnBikeGetCode.setText(getString(R.string.get_bike_code_again));
                btnBikeGetCode.setBackgroundDrawable(getResources()
                        .getDrawable(R.drawable.btn_main_bg));
                btnBikeGetCode.setEnabled(true);
            } else {
                btnBikeGetCode.setText(String.format(getString(R.string.bind_bike_card_token), time));
                btnBikeGetCode.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_gray_bg));
                time--;
                handler.sendEmptyMessageDelayed(0, 1000);
            }
        }
    };
}
