/*
 * Runs the first step of recovering a login password. The user proves control of a phone number
 * with an image captcha and an SMS code, then moves on to NewPasswordAct carrying the phone and
 * the code. initView fetches a captcha image at once, and its captcha_key is stored and sent back
 * with the typed captcha when an SMS code is requested. A successful SMS request starts a
 * 60-second countdown on the get-code button through handler. Failures re-enable the button and
 * may refresh the captcha. The phone comes from the saved profile when a user is saved, otherwise
 * from the typed field.
 */
package com.alterex.eagle.personal;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.alterex.eagle.PageViewURL;
import com.alterex.eagle.R;
import com.alterex.eagle.base.BaseActivity;
import com.alterex.eagle.http.task.DjHttpRespHandler;
import com.alterex.eagle.http.task.TaskMgr;
import com.alterex.eagle.tools.StringUtils;
import com.alterex.eagle.tools.UIUtils;
import com.alterex.eagle.tools.UserUtils;
import com.alterex.eagle.tools.ViewUtils;
import com.alterex.eagle.view.FontsTextView;
import com.alterex.eagle.view.LoadingPage;
import com.alterex.eagle.view.XEditText;
import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改登录密码
 */
public class ResetPasswordAct extends BaseActivity {
    private XEditText et_tel_num;
    private XEditText et_num_token;
    private String numToken;
    /**
     * telNum_before is the typed phone, used when no user is saved; telNum_after is the saved
     * phone shown to a logged-in user. Both are reread on every click.
     */
    private String telNum_before;
    private XEditText et_pic_token;
    private String telNum_after;
    private String TAG = "PasswordAct";
    private Button btn_get_code;
    private View img_code_line;
    private LinearLayout ll_image_code;
    private ImageView iv_img_code;
    /**
     * Typed captcha text, sent together with captcha_key, which holds whatever the most recent
     * CAPTCHA reply returned.
     */
    private String captcha = "";
    private String captcha_key;
    /**
     * Carries phone and token to NewPasswordAct; it is created in getBundle so it exists before
     * any request returns.
     */
    private Bundle bundle;
    /**
     * Seconds left on the get-code countdown; a what=1 message to handler resets it to 60.
     */
    private int time = 60;
    private FontsTextView tv_phone;

    @Override
    public void getBundle() {
        bundle = new Bundle();
        super.getBundle();
    }

    @Override
    protected LoadingPage.LoadResult load() {
        return LoadingPage.LoadResult.SUCCEED;
    }

    @Override
    public int getLayout() {
        return R.layout.activity_change_password_code;
    }

    @Override
    public View initView(View mLoadedView) {
        assignLeftImageRightText(R.drawable.back_more_btn_nav, null, getResources().getString(R.string.find_login_password));
        tv_phone = (FontsTextView) mLoadedView.findViewById(R.id.tv_phone);
        // UserUtils.isAny() being false means a user is saved, so the saved phone is shown instead
        // of the phone input. The phone source and the phone checks across this class follow this
        // same test.
        if (!UserUtils.isAny()) {
            //已经登录过了
            mLoadedView.findViewById(R.id.ll_login_after).setVisibility(View.VISIBLE);
            tv_phone.setText(UserUtils.loadUserFromSp().getPhone());
        } else {
            mLoadedView.findViewById(R.id.ll_login_before).setVisibility(View.VISIBLE);
        }
        img_code_line = mLoadedView.findViewById(R.id.img_code_line);
        et_tel_num = (XEditText) mLoadedView.findViewById(R.id.et_tel_num);
        et_num_token = (XEditText) mLoadedView.findViewById(R.id.et_num_token);
        et_pic_token = (XEditText) mLoadedView.findViewById(R.id.et_pic_token);
        ll_image_code = (LinearLayout) mLoadedView.findViewById(R.id.ll_image_code);
        iv_img_code = (ImageView) mLoadedView.findViewById(R.id.iv_img_code);
        btn_get_code = (Button) mLoadedView.findViewById(R.id.btn_get_code);
        Button btn_next_step = (Button) mLoadedView.findViewById(R.id.btn_next_step);
        // Requests the first captcha image as soon as the views are bound; the image row becomes
        // visible only when a reply carrying a url arrives.
        startTask(PageViewURL.CAPTCHA);
        iv_img_code.setOnClickListener(this);
        btn_next_step.setOnClickListener(this);
        btn_get_code.setOnClickListener(this);
        setMethodState(et_tel_num);
        return mLoadedView;
    }

    @Override
    public boolean reInputState(MotionEvent ev) {
        // Hides the keyboard when a touch misses the phone field, the SMS field, the get-code
        // button and the captcha image. The captcha field is closed only if the touch also missed
        // it. Returns true once a keyboard was hidden.
        if (et_tel_num != null && !ViewUtils.isTouchInView(ev, et_tel_num)
                && !ViewUtils.isTouchInView(ev, et_num_token) &&
                !ViewUtils.isTouchInView(ev, btn_get_code) &&
                !ViewUtils.isTouchInView(ev, iv_img_code)) {
            if (inputManager.isActive(et_tel_num)) {
                inputManager.hideSoftInputFromWindow(
                        et_tel_num.getWindowToken(),
                        0);
                return true;
            }
            if (!ViewUtils.isTouchInView(ev, et_pic_token)) {
                if (inputManager.isActive(et_pic_token)) {
                    inputManager.hideSoftInputFromWindow(
                            et_pic_token.getWindowToken(),
                            0);
                    return true;
                }
            }

            if (inputManager.isActive(et_num_token)) {
                inputManager.hideSoftInputFromWindow(
                        et_num_token.getWindowToken(),
                        0);
                return true;
            }
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        telNum_before = et_tel_num.getText().toString().trim();
        telNum_after = tv_phone.getText().toString().trim();
        switch (v.getId()) {
            case R.id.iv_img_code:
                //重新获取验证码
                startTask(PageViewURL.CAPTCHA);
                break;
            case R.id.btn_get_code:
                if (UserUtils.isAny()) {
                    // Only a typed phone is checked: it must be 11 characters starting with 1, so
                    // "1" followed by ten digits passes while a 10-digit value fails. A saved
                    // phone is not checked.
                    if (telNum_before == null || telNum_before.length() != 11 || !telNum_before.startsWith("1")) {
                        UIUtils.showToastSafe(R.string.num_wrong);
                        break;
                    }
                }
                getCheckCode();
                break;
            case R.id.rl_left:
            case R.id.gl_left:
                //返回
                finish();
                break;
            case R.id.btn_next_step:
                numToken = et_num_token.getText().toString().trim();
                // Without a saved user, the typed phone only has to be non-empty here, since its
                // format is not rechecked. The SMS code must be non-empty in every case.
                if (UserUtils.isAny()) {
                    if (StringUtils.isEmpty(telNum_before)) {
                        UIUtils.showToastSafe(R.string.num_wrong_input);
                        break;
                    }
                }
                if (StringUtils.isEmpty(numToken)) {
                    UIUtils.showToastSafe(R.string.input_receive_num);
                    break;
                } else {
                    startTastNext(PageViewURL.MODIFY_PASSWORD_STEP);
                }
                break;
        }
    }


    /**
     * 获取手机号验证码
     */
    public void getCheckCode() {
        // The captcha must be typed before an SMS code is requested. The button is disabled before
        // the POST so repeated taps send nothing more, and the handlers in startTask decide when
        // it is enabled again.
        captcha = et_pic_token.getText().toString().trim();
        if (StringUtils.isEmpty(captcha)) {
            UIUtils.showToastSafe(R.string.input_token_pic);
        } else {
            btn_get_code.setEnabled(false);
            startTask(PageViewURL.TOKEN_PASSWORD_OVER);
        }

    }

    /**
     * 校验手机的网络请求
     */
    public void startTastNext(PageViewURL pvu) {
        RequestParams params = new RequestParams();
        // The phone is chosen the same way as in the SMS request, so the code is checked against
        // the number it was sent to.
        if (!UserUtils.isAny()) {
            //登录过
            params.put("phone", telNum_after);
        } else {
            params.put("phone", telNum_before);
        }
        params.put("token", numToken);
        TaskMgr.doPut(this, pvu, params, new DjHttpRespHandler(false) {
            @Override
            public void onSuccess(String str) {
                super.onSuccess(str);
                try {
                    JSONObject jo = new JSONObject(str);
                    // Code 604, 606 or 611, or any error key, keeps the user on this page. Codes
                    // 606 and 611 also fetch a new captcha and clear the typed one. A reply with
                    // none of status, code or error counts as a pass and opens NewPasswordAct with
                    // phone and token in the bundle.
                    if (jo.has("status")) {
                        if (jo.optString("status").equals("0")) {
                            if (pvu.equals(PageViewURL.TOKEN_PASSWORD_OVER)) {
                                //请求重新获取验证码
                                handler.sendEmptyMessage(1);
                                btn_get_code.setEnabled(false);
                            }
                        }
                    } else if (jo.has("code")) {
                        if (jo.optInt("code") == 604) {
                            //已经注册*****不存在
                            UIUtils.showToastSafe(getString(R.string.already_regist_no));
                        } else if (jo.optInt("code") == 606 || jo.optInt("code") == 611) {
                            //图形验证码错误
                            UIUtils.showToastSafe(R.string.input_token_pic_error);
                            //重新获取图形验证码
                            startTask(PageViewURL.CAPTCHA);
                            et_pic_token.setText("");
                        }
                    } else if ("NOT valid token".equals(jo.optString("error"))) {
                        //短信验证失败
                        UIUtils.showToastSafe(getString(R.string.token_error));
                    } else if (jo.has("error")) {
                        //短信验证失败
                        UIUtils.showToastSafe(getString(R.string.token_error));
                    } else {
                        if (!UserUtils.isAny()) {
                            //登录过
                            bundle.putString("phone", telNum_after);
                        } else {
                            bundle.putString("phone", telNum_before);
                        }
                        bundle.putString("token", numToken);
                        UIUtils.startActivity(mBaseAct, NewPasswordAct.class, true, bundle);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * 请求获取验证码
     */
    @Override
    public void startTask(PageViewURL pvu) {
        // super.startTask runs first for every request. params stays null for any request other
        // than TOKEN_PASSWORD_OVER, so CAPTCHA is sent without fields.
        super.startTask(pvu);
        RequestParams params = null;
        if (pvu.equals(PageViewURL.TOKEN_PASSWORD_OVER)) {
            params = new RequestParams();
            if (!UserUtils.isAny()) {
                //登录过
                params.put("phone", telNum_after);
            } else {
                params.put("phone", telNum_before);
            }
            params.put("captcha_key", captcha_key);
            params.put("captcha", captcha);
            params.put("verify_code", "YOUR_VERIFY_CODE");
        } else if (pvu.equals(PageViewURL.MODIFY_PASSWORD_STEP)) {
        }
        TaskMgr.doPost(this, pvu, params, new DjHttpRespHandler(false) {
            @Override
            public void onSuccess(String str) {
                super.onSuccess(str);
                Log.e(TAG, str);
                try {
                    JSONObject jo = new JSONObject(str);
                    // A MODIFY_PASSWORD_STEP reply opens NewPasswordAct without inspecting the
                    // body, as long as the body parses as JSON.
                    if (pvu.equals(PageViewURL.MODIFY_PASSWORD_STEP)) {
                        UIUtils.startActivity(mBaseAct, NewPasswordAct.class, false, bundle);
                    } else if (jo.has("status")) {
                        if (jo.optString("status").equals("0")) {
                            if (pvu.equals(PageViewURL.TOKEN_PASSWORD_OVER)) {
                                //请求重新获取验证码
                                handler.sendEmptyMessage(1);
                                btn_get_code.setEnabled(false);
                            }
                        } else if (pvu.equals(PageViewURL.TOKEN_PASSWORD_OVER)) {
                            btn_get_code.setEnabled(true);
                        }
                    } else if (jo.has("code")) {
                        if (jo.optInt("code") == 0) {
                            if (pvu.equals(PageViewURL.TOKEN_PASSWORD_OVER)) {
                                //请求重新获取验证码
                                handler.sendEmptyMessage(1);
                                btn_get_code.setEnabled(false);
                            }
                        } else if (jo.optInt("code") == 200) {
                            if (pvu.equals(PageViewURL.TOKEN_PASSWORD_OVER)) {
                                //请求重新获取验证码
                                handler.sendEmptyMessage(1);
                                btn_get_code.setEnabled(false);
                            }
                        } else if (jo.optInt("code") == 604) {
                            btn_get_code.setEnabled(true);
                            //已经注册*****不存在
                            UIUtils.showToastSafe(R.string.already_regist_no);
                        } else if (jo.optInt("code") == 690) {
                            btn_get_code.setEnabled(true);
                            UIUtils.showToastSafe(jo.optString("message"));
                        } else if (jo.optInt("code") == 702) {
                            if (pvu.equals(PageViewURL.TOKEN_PASSWORD_OVER)) {
                                btn_get_code.setEnabled(true);
                                UIUtils.showToastSafe(jo.optString("message"));
                            }
                        } else if (jo.optInt("code") == 606 || jo.optInt("code") == 611) {
                            btn_get_code.setEnabled(true);
                            //图形验证码错误
                            UIUtils.showToastSafe(R.string.input_token_pic_error);
                            //重新获取图形验证码
                            startTask(PageViewURL.CAPTCHA);
                            et_pic_token.setText("");
                        } else if (pvu.equals(PageViewURL.TOKEN_PASSWORD_OVER)) {
                            btn_get_code.setEnabled(true);
                        }
                    } else {
                        // A reply with neither status nor code is read as a captcha image. A
                        // non-empty url stores the new captcha_key, loads the image with Glide and
                        // reveals the captcha row; an empty url changes nothing.
                        String imgUrl = jo.optString("url");
                        if (!StringUtils.isEmpty(imgUrl)) {
                            captcha_key = jo.optString("captcha_key");
                            Glide.with(mBaseAct).load(imgUrl).asBitmap().into(iv_img_code);
                            ll_image_code.setVisibility(View.VISIBLE);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    //请求重新获取验证码
                    handler.sendEmptyMessage(1);
                    btn_get_code.setEnabled(false);
                }
            }

            @Override
            public void onFailure(Throwable ex) {
                super.onFailure(ex);
                Log.e(TAG, ex.toString());
                // Network failures, server errors and failure bodies all re-enable the button so
                // the user can ask again.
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
                    // The failure body is decoded with the platform default charset and its error
                    // field is toasted; a body that is not JSON shows nothing.
                    String s = new String(arg2);
                    JSONObject jsonObject = new JSONObject(s);
                    UIUtils.showToastSafe(jsonObject.optString("error"));
                } catch (JSONException e) {
                    e.printStackTrace();

                }
            }
        });
    }

    /**
     * Drives the get-code countdown at one message per second. A what=1 message resets time to 60.
     * Each message with time above 0 shows the seconds left, decrements time and posts the next
     * message after 1000 ms. The button shows 60, 59 down to 1, then time reaches 0 and the next
     * message restores the label and background and enables the button, about 60 seconds after the
     * start.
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

    @Override
    protected void onDestroy() {
        // Drops pending countdown messages so the handler stops touching the button once the
        // activity is gone.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
