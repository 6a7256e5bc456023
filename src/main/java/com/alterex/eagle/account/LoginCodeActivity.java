/*
 * Verifies a phone number with an SMS code and logs the user in. When the code view reports a
 * complete code, loginByToken posts it with the phone from the intent, the device type and the
 * IMEI. It reads one of three response shapes, stores the returned user and calls beforeLogin,
 * which uploads the push registration id and then always calls login to broadcast the sign-in and
 * pick the next screen. A one-second countdown handler owns the resend button text, while the
 * response callbacks also enable or disable that button. login reads and then clears the static
 * UIHelper.SKIP_CLASS and SKIP_BUNDLE.
 */
package com.alterex.eagle.account;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import cn.jpush.android.api.JPushInterface;

import com.alterex.eagle.PageViewURL;
import com.alterex.eagle.R;
import com.alterex.eagle.activities.MainActivity;
import com.alterex.eagle.base.BaseActivity;
import com.pelnodor.utils.CDLog;
import com.alterex.eagle.constants.EdConstants;
import com.pelnodor.utils.ErrorType;
import com.pelnodor.utils.ResUtils;
import com.alterex.eagle.http.task.DjHttpRespHandler;
import com.alterex.eagle.http.task.TaskMgr;
import com.alterex.eagle.model.AccountLock;
import com.alterex.eagle.personal.AccountRechargeActivity;
import com.alterex.eagle.personal.carinfo.CarInfoShowAct;
import com.alterex.eagle.tools.DialogUtils;
import com.alterex.eagle.tools.JSONUtils;
import com.alterex.eagle.tools.PermissionUtils;
import com.alterex.eagle.tools.RemoteConfigHelper;
import com.alterex.eagle.tools.SPUtils;
import com.alterex.eagle.tools.UIHelper;
import com.alterex.eagle.tools.UIUtils;
import com.alterex.eagle.tools.UserUtils;
import com.alterex.eagle.view.LoadingPage;
import com.alterex.eagle.view.MessageCodeView;
import com.loopj.android.http.RequestParams;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 验证码登录，注册成功；
 */
public class LoginCodeActivity extends BaseActivity {

    private String phone;//手机号；
    private boolean isFirst; //是否是第一次进来；
    /**
     * Sign-in count parsed from the returned user's sign_in_count; a value of 1 makes login open
     * RegisterSuccessActivity instead of the usual targets.
     */
    private int signCount;

    @BindView(R.id.iv_close)
    ImageView ivClose;
    @BindView(R.id.tv_phone)
    TextView tvPhone; //手机号；
    @BindView(R.id.mcv_messge_code)
    MessageCodeView mcvMessgeCode; //验证码输入框；
    @BindView(R.id.btn_send_message_code)
    Button btnSendMessageCode;//重新发送验证码；
    @BindView(R.id.tv_register_or_login)
    TextView tvRegisterOrLogin;//注册或者登录；

    /**
     * Handles only message 16, posted once 200 ms after initView, which focuses the code input and
     * opens its pop view; other codes are ignored.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 16:
                    mcvMessgeCode.requestFocus();
                    mcvMessgeCode.showPopView();
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Seconds left before resend is allowed; 0 means the countdown is over and the button is
     * enabled again.
     */
    private int time = 60; //初始时间；

    /**
     * Countdown driver: message 1 restarts at 60, message 2 ends it at once, and the self-posted
     * message 0 just continues. Each tick with time above zero shows the value, decrements it and
     * reposts after one second. So after message 1 the button shows 60, 59 … 1, and the 61st tick,
     * about 60 seconds later, finds time at 0 and restores the resend text.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 2) {
                //设置为0；
                time = 0;
            }
            if (msg.what == 1) {
                //初始化为60秒；
                time = 60;
            }
            // Only this branch enables the button; the counting branch changes text and background
            // but leaves the enabled state as the caller set it.
            if (time == 0) {
                btnSendMessageCode.setText(getString(R.string.btn_send_message_code));
                btnSendMessageCode.setTextColor(getResources().getColor(R.color.text_title));
                btnSendMessageCode.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_orange_radius4));
                btnSendMessageCode.setEnabled(true);
            } else {
                btnSendMessageCode.setText(String.format(getString(R.string.send_message_code_time), time));
                btnSendMessageCode.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_gray_radius4));
                time--;
                // Reposts with what 0, so later ticks apply neither the reset to 60 nor the jump
                // to 0.
                handler.sendEmptyMessageDelayed(0, 1000);
            }
        }
    };

    @Override
    protected LoadingPage.LoadResult load() {
        return LoadingPage.LoadResult.SUCCEED;
    }

    @Override
    public int getLayout() {
        return R.layout.activity_login_code;
    }

    @Override
    public void getBundle() {
        super.getBundle();
        // The intent must carry extras with a phone string; a missing isFirst reads as false,
        // which labels the screen as a login rather than a registration.
        phone = getIntent().getExtras().getString("phone");
        isFirst = getIntent().getExtras().getBoolean("isFirst");
    }

    @Override
    public View initView(View mLoadedView) {
        // Order here: schedule focus of the code input, disable resend, start the countdown from
        // 60, then attach listeners and fill the texts.
        mHandler.sendEmptyMessageDelayed(16, 200);
        btnSendMessageCode.setEnabled(false);
        handler.sendEmptyMessage(1);
        initListener();
        initData();
        return mLoadedView;
    }

    /**
     * 初始化页面；
     */
    private void initData() {
        // Splits the number as 3, 4 and the rest, so it needs at least 7 characters: 13812345678
        // shows as 138 1234 5678, and a shorter string throws StringIndexOutOfBoundsException.
        tvPhone.setText(phone.substring(0, 3) + " " + phone.substring(3, 7) + " " + phone.substring(7));
        if (isFirst) {
            tvRegisterOrLogin.setText(R.string.register_ing);
        } else {
            tvRegisterOrLogin.setText(R.string.login_ing);
        }
    }

    private void initListener() {
        ivClose.setOnClickListener(this);
        btnSendMessageCode.setOnClickListener(this);
        // A fully entered code goes straight to loginByToken; deletions are ignored.
        mcvMessgeCode.setInputCompleteListener(new MessageCodeView.InputCompleteListener() {

            @Override
            public void inputComplete(String code) {
                loginByToken(code);
            }

            @Override
            public void deleteContent(boolean isDelete) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.iv_close:
                finish();
                overridePendingTransition(0, R.anim.push_bottom_out);
                break;
            case R.id.btn_send_message_code:
                // Both branches open the captcha dialog for the same phone and button and differ
                // only in a flag that equals isFirst.
                if (isFirst)
                    DialogUtils.showCaptachDialog(LoginCodeActivity.this, phone, true, btnSendMessageCode);
                else
                    DialogUtils.showCaptachDialog(LoginCodeActivity.this, phone, false, btnSendMessageCode);
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes with the slide-down exit animation and still returns the superclass
        // result.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            overridePendingTransition(0, R.anim.push_bottom_out);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // Dropping pending countdown messages keeps the handler from updating the button after the
        // activity is gone.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * 使用验证码登录；
     *
     * @param token 验证码
     */
    private void loginByToken(final String token) {

        //校验读取手机设备信息权限；
        if (!PermissionUtils.isGrantedAllPermission(LoginCodeActivity.this,
                EdConstants.readPhonePer, "获取手机设备信息", false)) {
            // Without the phone-state permission no request is sent; confirm hands this activity
            // to PermissionUtils and calls startAppSettings, and cancel does nothing.
            DialogUtils.showMdDialog(
                    LoginCodeActivity.this,
                    UIUtils.getString(R.string.read_phone_title),
                    UIUtils.getString(R.string.read_phone_msg),
                    UIUtils.getString(R.string.update_version_waiting),
                    UIUtils.getString(R.string.car_info_set),
                    new DialogUtils.OnClickConfirmListener() {
                        @Override
                        public void onConfirm() {
                            PermissionUtils.setmActivity(LoginCodeActivity.this);
                            PermissionUtils.startAppSettings();
                        }

                        @Override
                        public void onCancel() {


                        }
                    });
            return;
        }
        final RequestParams params = new RequestParams();
        params.put("device_type", "android");
        params.put("imei", RemoteConfigHelper.getImei(LoginCodeActivity.this));
        params.put("phone", phone);
        params.put("token", token);
        TaskMgr.doPost(LoginCodeActivity.this, PageViewURL.LOGIN_BY_TOKEN, params, new DjHttpRespHandler(false) {

            @Override
            public void onNetworkError(Context context, ErrorType error) {
                // A network error re-enables resend even while the countdown is still running.
                super.onNetworkError(context, error);
                btnSendMessageCode.setEnabled(true);
            }

            @Override
            public void onFailure(Throwable ex) {
                super.onFailure(ex);
                UIUtils.showToastSafe(R.string.login_failed);
                btnSendMessageCode.setEnabled(true);
            }

            @Override
            public void onSuccess(String result) {
                // Three response shapes are handled: an object with code for known rejections, an
                // object with error carrying a message, and otherwise an items array whose first
                // element is the signed-in user.
                try {

                    JSONObject jo = new JSONObject(result);
                    if (jo.has("code")) {
                        // Codes other than 612, 610, 410 and 4000 show nothing and leave the
                        // entered code in place.
                        if (jo.optInt("code") == 612) {  //验证码错误；
                            UIUtils.showToastSafe(R.string.token_error);
                            mcvMessgeCode.clearEditText();
                        } else if (jo.optInt("code") == 610) {  //验证码过期；
                            UIUtils.showToastSafe(R.string.token_error_time);
                            mcvMessgeCode.clearEditText();
                        } else if (jo.optInt("code") == 410) {
                            // For 410 the server's own message text is shown.
                            UIUtils.showToastSafe(jo.optString("message"));
                            mcvMessgeCode.clearEditText();
                        } else if (jo.optInt("code") == 4000) {  //账号锁定
                            // The whole response is parsed as AccountLock; confirm dials the
                            // digits that UIHelper.getNumbers pulls from the lock message.
                            final AccountLock accountLock = JSONUtils.fromJson(jo.toString(), AccountLock.class);
                            DialogUtils.showMdDialog(
                                    LoginCodeActivity.this,
                                    accountLock.title,
                                    accountLock.message,
                                    accountLock.right_btn,
                                    accountLock.left_btn,
                                    new DialogUtils.OnClickConfirmListener() {
                                        @Override
                                        public void onConfirm() {
                                            UIUtils.call(UIHelper.getNumbers(accountLock.message).toString());
                                        }

                                        @Override
                                        public void onCancel() {
                                        }
                                    });
                        }
                        if (time == 0) {
                            //倒计时结束后才允许重新发送验证码；
                            btnSendMessageCode.setEnabled(true);
                        }
                    } else if (jo != null && jo.has("error")) {
                        // Error responses re-enable resend at once, unlike the code branch above,
                        // which waits for the countdown.
                        UIUtils.showToastSafe(jo.optString("error"));
                        mcvMessgeCode.clearEditText();
                        btnSendMessageCode.setEnabled(true);
                    } else {
                        JSONArray ja = jo.optJSONArray("items");
                        // A response with neither code, error nor items is treated as a wrong
                        // code.
                        if (ja == null) {
                            UIUtils.showToastSafe(R.string.token_error);
                            mcvMessgeCode.clearEditText();
                            btnSendMessageCode.setEnabled(true);
                        } else {
                            // Resend stays disabled from here on while the remaining login steps
                            // run.
                            btnSendMessageCode.setEnabled(false);
                            //保存用户信息；
                            jo = ja.optJSONObject(0);
                            String count = jo.optString("sign_in_count");
                            // parseInt throws when sign_in_count is missing or not numeric; the
                            // catch below then logs it, and the user is neither saved nor logged
                            // in.
                            signCount = Integer.parseInt(count);
                            UserUtils.saveUserToSp(jo.toString());
                            if (jo.optString("phone") != null) {
                                SPUtils.saveString("userPhone", jo.optString("phone"));
                            } else {
                                SPUtils.saveString("userPhone", "1");
                            }
                            if (UIHelper.SKIP_BUNDLE != null) {
                                UIHelper.SKIP_BUNDLE.putBoolean("exit", true); //标记从登录页面跳转；
                            }
                            beforeLogin();
                        }
                    }
                } catch (Exception e) {
                    // Any exception, including a JSON parse error, is only logged: no toast is
                    // shown and the resend button keeps its last state.
                    CDLog.debug("login decodeResp::JSONException" + e);
                }
            }
        });
    }

    /**
     * Extras for CarInfoShowAct, built only in login's side-menu branch.
     */
    private Bundle bundle;

    /**
     * 登陆之前，上传jpush_id
     */
    public synchronized void beforeLogin() {
        // Uploads the JPush registration id with a PUT and sets the push alias to the user id;
        // UserUtils.user must be non-null here. login runs on success, network error and failure
        // alike, so the upload result never blocks sign-in, and an exception from login is only
        // printed.
        RequestParams params = new RequestParams();
        params.put("registration_id", JPushInterface.getRegistrationID(LoginCodeActivity.this));
        // 给极光推送设置别名
        JPushInterface.setAlias(LoginCodeActivity.this, "" + UserUtils.user.getId(), null);
        TaskMgr.doPut(LoginCodeActivity.this, PageViewURL.JPUSH_ID, params, new DjHttpRespHandler(false) {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                try {
                    login();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onNetworkError(Context context, ErrorType error) {
                super.onNetworkError(context, error);
                try {
                    login();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable ex) {
                super.onFailure(ex);
                try {
                    login();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 保存信息，跳转页面；
     */
    private synchronized void login() {
        // Broadcasts the login and a count update before choosing where to go.
        UserUtils.setAny(false);
        UIHelper.sendLoginBroad(this); // 发出登录广播
        UIHelper.sendCountBroad(this);
        // signCount 1 means a first sign-in: sign_in_count "1" opens RegisterSuccessActivity and
        // closes this screen, skipping every redirect below.
        if (signCount == 1) {
            UIUtils.startActivity(this, RegisterSuccessActivity.class, false);
            finish();
        } else {
            // A screen extra equal to "screen" closes this activity, but the redirect checks below
            // still run; these lookups assume the intent has extras, as getBundle already did.
            if ("screen".equals(getIntent().getExtras().getString("screen"))) {
                finish();
            }
            // 登陆成功后跳转
            if (UIHelper.SKIP_CLASS != null) {
                // 对侧边栏登陆的特殊处理
                if (getIntent().getExtras() != null && getIntent().getExtras().getString("slidecar") != null) {
                    // With a pending SKIP_CLASS, a slidecar extra sends users without a stored car
                    // to SKIP_CLASS and all others to CarInfoShowAct with flags=login.
                    if (UserUtils.loadUserFromSp().getCar() == null) {
                        UIUtils.startActivity(this, UIHelper.SKIP_CLASS, true, null);
                    } else {
                        bundle = new Bundle();
                        bundle.putString("flags", "login");// 车辆信息页面注册标记
                        UIUtils.startActivity(this, CarInfoShowAct.class, true, bundle);
                    }
                } else {
                    // Otherwise the saved target is opened for result with request code 11100 and
                    // the saved bundle, then this screen closes.
                    ResUtils.skipToActForResult(LoginCodeActivity.this, UIHelper.SKIP_CLASS, UIHelper.SKIP_BUNDLE, 11100);
                    finish();
                }
                // Both static redirect fields are cleared once used, so a later login does not
                // reuse them.
                UIHelper.SKIP_CLASS = null;
                UIHelper.SKIP_BUNDLE = null;
            } else {
                // With no pending target, a COMPANY extra sends the user to MainActivity; either
                // way the screen closes.
                if (getIntent().getExtras() != null && getIntent().getExtras().getString("COMPANY") != null) {
                    Intent intent = new Intent(this, MainActivity.class);
                    startActivity(intent);
                    finish();
                } else {
                    finish();
                }
            }

            // These three checks are independent of the branches above and of each other, so one
            // login can start MainActivity more than once or also open AccountRechargeActivity.
            if (getIntent().getExtras() != null && getIntent().getExtras().getString("nickname") != null) {
                Intent intent = new Intent(this, MainActivity.class);
                startActivity(intent);
            }

            if (getIntent().getExtras() != null && getIntent().getExtras().getString("myloginout") != null) {
                Intent intent = new Intent(this, MainActivity.class);
                startActivity(intent);
            }

            if (getIntent().getExtras() != null && getIntent().getExtras().getString("info_screen") != null) {
                Intent intent = new Intent(this, AccountRechargeActivity.class);
                startActivity(intent);
            }
        }
    }
}
