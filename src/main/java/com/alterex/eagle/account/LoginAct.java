/*
 * Drives a phone-number login screen with two modes, password login and SMS-code login, which
 * refreshLogin switches between and stores in LOGIN_STYLE. Every click passes through onClick,
 * which reads the trimmed phone number and hands off to loginByCommon, loginByToken or
 * startTokenTask. startTokenTask requests an SMS code or a picture captcha. After a code 609 reply
 * it sets reqOverTime and remembertel, so the next code request for that same number must carry
 * captcha_key and the typed captcha. A successful login stores the user, then beforeLogin
 * registers the push id, and its success callback calls login, which routes to the saved
 * UIHelper.SKIP_CLASS page or finishes.
 */
package com.alterex.eagle.account;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.pelnodor.utils.CDLog;
import com.pelnodor.utils.ErrorType;
import com.pelnodor.utils.ResUtils;
import com.alterex.eagle.PageViewURL;
import com.alterex.eagle.R;
import com.alterex.eagle.tools.RemoteConfigHelper;
import com.alterex.eagle.aslide.SlideMenuAct;
import com.alterex.eagle.base.BaseActivity;
import com.alterex.eagle.carinfo.CarInfoShowAct;
import com.alterex.eagle.http.ImageLoader;
import com.alterex.eagle.personal.RegistAct;
import com.alterex.eagle.personal.ResetPasswordAct;
import com.alterex.eagle.task.DjHttpRespHandler;
import com.alterex.eagle.task.TaskMgr;
import com.alterex.eagle.tools.StringUtils;
import com.alterex.eagle.tools.UIHelper;
import com.alterex.eagle.tools.UIUtils;
import com.alterex.eagle.tools.ViewUtils;
import com.alterex.eagle.view.LoadingPage;
import com.alterex.eagle.view.XEditText;
import com.loopj.android.http.RequestParams;
import com.tencent.bugly.crashreport.CrashReport;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录
 */

/** 登录步骤： 1：获取传递过来的参数 2：获取用户输入的账号和密码，进行格式判断 3：进行登录操作（网络访问） 4：对返回的数据进行解析 5：成功-保存用户信息到sp中 6：返回该页面（LoginAct登录Act显示时） 7：返回”找回密码“跳转后的页面 （ResetPasswordAct找回密码Act显示） */

public class LoginAct extends BaseActivity implements TextWatcher {

    /**
     * Used only to log the raw reply of LOGIN_TOKEN_OVER requests in startTokenTask.
     */
    protected static final String TAG = "LoginAct";

    /** 用户名输入框 */
    private XEditText userNameEt, passwordEt;

    /** 登录按钮 */
    private Button btn_login;
    /** 记录用户名 */
    private String userName;
    /** 获取传递过来的数据 */
    private Bundle bundle;
    private TextView cb_login_common;
    private TextView cb_login_token;
    /**
     * 0 means password login and 1 means SMS-code login; only refreshLogin writes it, and the
     * login button click reads it to pick loginByCommon or loginByToken.
     */
    private int LOGIN_STYLE = 0x00;
    private XEditText passwordEtToken;
    private Button btn_get_code;
    private LinearLayout ll_password_token_input;
    private LinearLayout ll_image_code;
    private ImageView iv_img_code;
    private XEditText et_pic_token;
    /**
     * Text of the picture captcha, read from et_pic_token before a LOGIN_TOKEN_OVER request and
     * sent as the "captcha" parameter.
     */
    private String captcha;
    
    /**
     * Set to "isShow" on a code 609 reply and to "isNotShow" on a code 0 reply.
     */
    private String isShow;
    /**
     * Taken from a captcha reply together with its image url, and sent back beside the typed
     * captcha in LOGIN_TOKEN_OVER requests.
     */
    private String captcha_key;
    private LinearLayout flag;
    /**
     * Phone number that was in the field when code 609 arrived; the captcha path is taken only
     * while the current number equals it, and a code 0 reply clears it.
     */
    public String remembertel;
    /**
     * True after a code 609 reply and false after a code 0 reply; while true, afterTextChanged
     * leaves the captcha row alone.
     */
    protected boolean reqOverTime;
    private View img_code_line;
    /**
     * Seconds left on the get-code countdown, counting down from 60 to 0 in the handler.
     */
    private int time = 60;
    /**
     * Message 1 restarts the count at 60, message 2 forces it to 0, and message 0 is the
     * self-posted tick. Example: after message 1 the button shows 60, then 59 and so on down to 1,
     * and the tick that finds time at 0 restores the label and enables the button, about 60
     * seconds later.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 2) {
                time = 0;
            }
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
                // The decrement comes after the label is set, so the first label shows 60 rather
                // than 59, and each tick posts the next one 1000 ms later.
                time--;
                handler.sendEmptyMessageDelayed(0, 1000);
            }

        };
    };

    @Override
    public void getBundle() {
        // Extras are kept before calling super so that later code can use them: the reset-password
        // and register pages receive this bundle, and its "settingAct" entry changes what back
        // does.
        bundle = getIntent().getExtras();
        super.getBundle();
    }

    @Override
    protected LoadingPage.LoadResult load() {

        // This screen has nothing to fetch before showing, so loading reports success at once.
        return LoadingPage.LoadResult.SUCCEED;
    }

    @Override
    public int getLayout() {
        return R.layout.activity_login;
    }

    @Override
    public View initView(View mLoadedView) {
        // Stores this instance in the static UIHelper.LOGINACT.
        UIHelper.LOGINACT = this;
        assignEvent(R.drawable.back_icon, R.string.regist, getString(R.string.login_page));
        CDLog.e("MAC：" + RemoteConfigHelper.getMac() + "=======IMEI：" + RemoteConfigHelper.getImei(this));
        cb_login_common = (TextView) mLoadedView.findViewById(R.id.cb_login_common);
        cb_login_token = (TextView) mLoadedView.findViewById(R.id.cb_login_token);
        ll_password_token_input = (LinearLayout) mLoadedView.findViewById(R.id.ll_password_token_input);
        ll_image_code = (LinearLayout) mLoadedView.findViewById(R.id.ll_image_code);
        flag = (LinearLayout) mLoadedView.findViewById(R.id.flag);
        img_code_line = mLoadedView.findViewById(R.id.img_code_line);
        iv_img_code = (ImageView) mLoadedView.findViewById(R.id.iv_img_code);
        et_pic_token = (XEditText) mLoadedView.findViewById(R.id.et_pic_token);
        userNameEt = (XEditText) mLoadedView.findViewById(R.id.et_tel_num);
        passwordEt = (XEditText) mLoadedView.findViewById(R.id.et_password_input);
        passwordEtToken = (XEditText) mLoadedView.findViewById(R.id.et_token_input);
        userNameEt.requestFocus();
        btn_login = (Button) mLoadedView.findViewById(R.id.btn_login);
        btn_get_code = (Button) mLoadedView.findViewById(R.id.btn_get_code);
        Button btn_forget_password = (Button) mLoadedView.findViewById(R.id.btn_forget_password);
        // The activity itself is the watcher on the phone field; of its three callbacks, only
        // afterTextChanged does any work.
        userNameEt.addTextChangedListener(this);
        btn_login.setOnClickListener(this);
        btn_get_code.setOnClickListener(this);
        cb_login_common.setOnClickListener(this);
        cb_login_token.setOnClickListener(this);
        iv_img_code.setOnClickListener(this);
        btn_forget_password.setOnClickListener(this);
        // The screen opens in SMS-code mode, with the code input row shown and the password field
        // hidden.
        refreshLogin(1);
        setMethodState(userNameEt);
        return mLoadedView;
    }

    @Override
    public boolean reInputState(MotionEvent ev) {
        boolean isHiss = true;
        if (userNameEt == null)
            return false;
        if (!ViewUtils.isTouchInView(ev, userNameEt) && !ViewUtils.isTouchInView(ev, passwordEt) && !ViewUtils.isTouchInView(ev, passwordEtToken)) {
            boolean showSoftInput = inputManager.isActive(userNameEt);
            if (showSoftInput) {
                inputManager.hideSoftInputFromWindow(userNameEt.getWindowToken(), 0);
                return isHiss;
            }
            showSoftInput = inputManager.isActive(passwordEt);
            if (showSoftInput) {
                inputManager.hideSoftInputFromWindow(passwordEt.getWindowToken(), 0);
                return isHiss;
            }
            if (!ViewUtils.isTouchInView(ev, et_pic_token)) {
                showSoftInput = inputManager.isActive(et_pic_token);
                if (showSoftInput) {
                    inputManager.hideSoftInputFromWindow(et_pic_token.getWindowToken(), 0);
                    return isHiss;
                }
            }
            showSoftInput = inputManager.isActive(passwordEtToken);
            if (showSoftInput) {
                inputManager.hideSoftInputFromWindow(passwordEtToken.getWindowToken(), 0);
                return isHiss;
            }
        }
        return false;
    }

    /**
     * Style 0 hides the flag row and the code input and shows the password field; style 1 does the
     * opposite. The selected tab label gets bold title colour and the other gets normal common
     * colour. Switching to 1 leaves the captcha row as it was.
     */
    private synchronized void refreshLogin(int style) {
        LOGIN_STYLE = style;
        flag.setVisibility(style == 0 ? View.GONE : View.VISIBLE);
        // 切换到普通登录时隐藏图片验证码控件
		if (ll_image_code.getVisibility() == View.VISIBLE && style == 0) {
			ll_image_code.setVisibility(View.GONE);
			img_code_line.setVisibility(View.GONE);
		}
        ll_password_token_input.setVisibility(style == 0 ? View.GONE : View.VISIBLE);
        passwordEt.setVisibility(style == 1 ? View.GONE : View.VISIBLE);
        cb_login_common.setTextColor(getResources().getColor(style == 0 ? R.color.text_title : R.color.text_common));
        cb_login_common.setTypeface(Typeface.defaultFromStyle(style == 0 ? Typeface.BOLD : Typeface.NORMAL));
        cb_login_token.setTextColor(getResources().getColor(style == 1 ? R.color.text_title : R.color.text_common));
        cb_login_token.setTypeface(Typeface.defaultFromStyle(style == 1 ? Typeface.BOLD : Typeface.NORMAL));
    }

    @Override
    public void onClick(View v) {
        // userName is refreshed on every click, so each branch and startTokenTask work with the
        // field's current text.
        userName = userNameEt.getText().toString().trim();
        switch (v.getId()) {
		case R.id.btn_get_code:
			// The divider is shown on any code request, even when the number check below fails.
			img_code_line.setVisibility(View.VISIBLE);
			// Accepts exactly 11 characters starting with "1": a "1" followed by ten digits
			// passes, while ten characters, or eleven starting with "2", get the num_wrong toast.
			if (userName != null && userName.length() == 11 && userName.startsWith("1")) {
				// Both conditions are needed; after a 609 reply for one number, a different number
				// goes to the plain LOGIN_TOKEN request.
				if (reqOverTime && StringUtils.isEquals(userName, remembertel)) {// 同一个手机号获取密码次数超过3次
					ll_image_code.setVisibility(View.VISIBLE);
					captcha = et_pic_token.getText().toString().trim();
					if (StringUtils.isEmpty(captcha)) {
						UIUtils.showToastSafe(R.string.input_token_pic);
						return;
					}
					// The over-limit request also sends captcha_key from the last captcha reply,
					// so a captcha image must have been loaded first.
					startTokenTask(PageViewURL.LOGIN_TOKEN_OVER);
				} else {
					ll_image_code.setVisibility(View.GONE);
					startTokenTask(PageViewURL.LOGIN_TOKEN);
				}
			} else {
				UIUtils.showToastSafe(R.string.num_wrong);
			}
			break;
		case R.id.iv_img_code:
			// Tapping the image fetches a new captcha; startTokenTask handles its reply in the
			// branch that has no "code".
			startTokenTask(PageViewURL.CAPTCHA);
			break;
        case R.id.cb_login_common:
            refreshLogin(0);
            break;
        case R.id.cb_login_token:
            refreshLogin(1);
            break;
        case R.id.btn_login:
            // A fresh parameter set is built for each attempt, so fields from an earlier attempt
            // are never reused.
            RequestParams rps = new RequestParams();
            if (LOGIN_STYLE == 0) {
                loginByCommon(userName, rps);
            } else {
                loginByToken(rps);
            }
            break;
        case R.id.btn_forget_password:
            /** 打开忘记密码界面 */
            UIUtils.startActivity(this, ResetPasswordAct.class, false, bundle);
            break;

        // With a "settingAct" extra, back opens SlideMenuAct with the true flag; with a nickname,
        // newpassword or notify extra, it starts SlideMenuAct without finishing here; otherwise it
        // just finishes.
        case R.id.gl_left:
            if (bundle != null && !StringUtils.isEmpty(bundle.getString("settingAct"))) {
                UIUtils.startActivity(this, SlideMenuAct.class, true, null);
            } else if (getIntent().getExtras() != null && getIntent().getExtras().getString("nickname") != null) {
                Intent intent = new Intent(this, SlideMenuAct.class);
                startActivity(intent);
            } else if (getIntent().getExtras() != null && getIntent().getExtras().getString("newpassword") != null) {
                Intent intent = new Intent(this, SlideMenuAct.class);
                startActivity(intent);
            } else if (getIntent().getExtras() != null && getIntent().getExtras().getString("notify") != null) {
                Intent intent = new Intent(this, SlideMenuAct.class);
                startActivity(intent);
            } else {
                finish();
            }
            break;
        case R.id.gl_right:
            // The register page receives the same bundle this screen got.
            UIUtils.startActivity(this, RegistAct.class, false, bundle);
            break;
        }

    }

    /**
     * Needs a non-empty phone and SMS code; unlike password mode, it does not check the phone
     * length here. It posts device type, IMEI, phone and code, and the reply handling matches
     * loginByCommon apart from the error codes.
     */
    private void loginByToken(RequestParams rps) {
        String token = passwordEtToken.getText().toString().trim();
        if (StringUtils.isEmpty(userName)) {
            // 账号为空，返回：手机号参数不能为空
            UIUtils.showToastSafe(R.string.login_phone_empty);
        } else {
            if (StringUtils.isEmpty(token)) {
                // 验证码为空，返回：请输入您的验证码
                UIUtils.showToastSafe(R.string.input_receive_num);
            } else {
                rps.put("device_type", "android");
                rps.put("imei", RemoteConfigHelper.getImei(this));
                rps.put("phone", userName);
                rps.put("token", token);
                TaskMgr.doPost(this, PageViewURL.LOGIN_BY_TOKEN, rps, new DjHttpRespHandler(false) {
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
                    public void onSuccess(String result) {

                        try {
                            JSONObject jo = new JSONObject(result);
                            // Any reply with "code" is treated as a failure: 612 and 610 get their
                            // own toasts, other codes only re-enable the button.
                            if (jo.has("code")) {
                                if (jo.optInt("code") == 612) {
                                    // token错误
                                    Toast.makeText(LoginAct.this, R.string.token_error, Toast.LENGTH_SHORT).show();
                                } else if (jo.optInt("code") == 610) {
                                    // token超时
                                    Toast.makeText(LoginAct.this, R.string.token_error_time, Toast.LENGTH_SHORT).show();
                                }
                                btn_login.setEnabled(true);
                            } else if (jo != null && jo.has("error")) {
                                Toast.makeText(LoginAct.this, jo.optString("error"), Toast.LENGTH_SHORT).show();
                                btn_login.setEnabled(true);
                            } else {
                                // Success means an "items" array whose first element is an object;
                                // an empty or missing array shows token_error.
                                JSONArray ja = jo.optJSONArray("items");
                                if (ja == null || ja.optJSONObject(0) == null) {
                                    Toast.makeText(LoginAct.this, R.string.token_error, Toast.LENGTH_SHORT).show();
                                    btn_login.setEnabled(true);
                                } else {
                                    // The user JSON is stored, and the pending skip bundle is
                                    // marked with "exit", before beforeLogin continues the login
                                    // flow.
                                    UserUtils.saveUserToSp(ja.optJSONObject(0).toString());
                                    if (UIHelper.SKIP_BUNDLE != null) {
                                        UIHelper.SKIP_BUNDLE.putBoolean("exit", true);
                                    }
                                    beforeLogin();
                                }
                            }
                        } catch (Exception e) {
                            // A reply that cannot be parsed is only logged, and the button state
                            // is left as it was.
                            CDLog.debug("login decodeResp::JSONException" + e);
                        }
                    }
                });
            }
        }
    }

    /** 使用普通方式进行登录 */
    private void loginByCommon(String username, RequestParams rps) {
        // Checks run in order: empty phone, phone shorter than 11 characters, then empty password;
        // for example, a seven-digit entry gets num_wrong. Only the length is checked, so 12
        // characters pass.
        String password = passwordEt.getText().toString().trim();

        if (StringUtils.isEmpty(userName)) {
            // 账号为空，返回：手机号参数不能为空
            UIUtils.showToastSafe(R.string.login_phone_empty);
        } else {
            if (userName.length() < 11) {
                UIUtils.showToastSafe(R.string.num_wrong);
            } else {
                if (StringUtils.isEmpty(password)) {
                    // 密码为空
                    UIUtils.showToastSafe(R.string.password_none);
                } else {
                    rps.put("device_type", "android");
                    rps.put("imei", RemoteConfigHelper.getImei(this));
                    rps.put("phone", userName);
                    rps.put("password", password);
                    TaskMgr.doPost(this, PageViewURL.LOGIN, rps, new DjHttpRespHandler(false) {

                        @Override
                        public void onPrepare() {
                            // The button stays disabled while the request is in flight, and every
                            // error path below enables it again.
                            btn_login.setEnabled(false);
                        }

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
                        public void onServerError() {
                            super.onServerError();
                            btn_login.setEnabled(true);
                        }

                        @Override
                        public void onSuccess(String result) {

                            try {
                                JSONObject jo = new JSONObject(result);
                                if (jo.has("code")) {
                                    // Codes 601 and 602 also clear the password field so the user
                                    // types it again; other codes only re-enable the button.
                                    if (jo.optInt("code") == 601) {
                                        Toast.makeText(LoginAct.this, R.string.login_phone_none, Toast.LENGTH_SHORT).show();
                                        passwordEt.setText("");
                                    } else if (jo.optInt("code") == 602) {
                                        Toast.makeText(LoginAct.this, R.string.login_phone_pwd_wrong, Toast.LENGTH_SHORT).show();
                                        passwordEt.setText("");
                                    }
                                    btn_login.setEnabled(true);
                                } else if (jo != null && jo.has("error")) {
                                    Toast.makeText(LoginAct.this, jo.optString("error"), Toast.LENGTH_SHORT).show();
                                    btn_login.setEnabled(true);
                                } else if (jo.optJSONArray("items") == null || jo.optJSONArray("items").optJSONObject(0) == null) {
                                    Toast.makeText(LoginAct.this, R.string.login_failed, Toast.LENGTH_SHORT).show();
                                    btn_login.setEnabled(true);
                                } else {
                                    UserUtils.saveUserToSp(jo.optJSONArray("items").optJSONObject(0).toString());
                                    if (UIHelper.SKIP_BUNDLE != null) {
                                        UIHelper.SKIP_BUNDLE.putBoolean("exit", true);
                                    }

                                    beforeLogin();

                                }
                            } catch (Exception e) {
                                // A reply that cannot be parsed is only logged, so the button
                                // stays disabled from onPrepare.
                                CDLog.debug("login decodeResp::JSONException" + e);
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * Three endpoints share one reply handler here. LOGIN_TOKEN sends the phone; LOGIN_TOKEN_OVER
     * adds captcha_key and captcha; any other endpoint, such as CAPTCHA, is posted with null
     * parameters. Replies with "code" are dispatched by value. Replies without it count as an
     * SMS-code error for the two SMS endpoints, and as a captcha image reply for anything else.
     */
    public void startTokenTask(final PageViewURL pvu) {
        super.startTask(pvu);
        RequestParams params = null;
        if (pvu.equals(PageViewURL.LOGIN_TOKEN)) {
            params = new RequestParams();
            params.put("phone", userName);
        } else if (pvu.equals(PageViewURL.LOGIN_TOKEN_OVER)) {
            params = new RequestParams();
            params.put("phone", userName);
            params.put("captcha_key", captcha_key);
            params.put("captcha", captcha);
        }
        TaskMgr.doPost(this, pvu, params, new DjHttpRespHandler(false) {

            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                if (pvu.equals(PageViewURL.LOGIN_TOKEN_OVER)) {
                    Log.e(TAG, result);
                }
                try {
                    JSONObject jo = new JSONObject(result);
                    if (jo.has("code")) {
                        // Code 609 switches to the captcha path: it loads a new captcha image and
                        // remembers the current number in remembertel.
                        if (jo.optInt("code") == 609) {

                            reqOverTime = true;
                            // This recursive call fetches the image the user must type for the
                            // next LOGIN_TOKEN_OVER request.
                            startTokenTask(PageViewURL.CAPTCHA);

                            isShow = "isShow";
                            captcha = et_pic_token.getText().toString().trim();
                            if (StringUtils.isEmpty(captcha)) {
                                UIUtils.showToastSafe(R.string.input_token_pic);
                            }
                            remembertel = userNameEt.getText().toString().trim();
                            // 返回609----超过3次
                            Log.i("TAG", "609----超过3次");
                        } else if (jo.optInt("code") == 200) {
                            if (pvu.equals(PageViewURL.LOGIN_TOKEN_OVER)) {
                                // Message 1 starts the 60-second countdown; the button is also
                                // disabled here, before the first tick runs.
                                handler.sendEmptyMessage(1);
                                btn_get_code.setEnabled(false);
                            }
                        } else if (jo.optInt("code") == 603) {
                            // 已注册
                            UIUtils.showToastSafe(R.string.already_regist);
                        } else if (jo.optInt("code") == 606 || jo.optInt("code") == 611) {
                            // 输入的验证码图片有误
                            UIUtils.showToastSafe(R.string.input_token_pic_error);
                            // A wrong captcha (code 606 or 611) loads a fresh image and clears the
                            // typed text, so an old answer is not sent again.
                            startTokenTask(PageViewURL.CAPTCHA);
                            et_pic_token.setText("");
                        } else if (jo.optInt("code") == 0) {
                            // Code 0 ends the captcha path: both flags are reset, the countdown
                            // starts, and the captcha row is hidden.
                            reqOverTime = false;
							remembertel = "";
                            handler.sendEmptyMessage(1);
                            btn_get_code.setEnabled(false);

                            isShow = "isNotShow";
                            flag.setVisibility(View.VISIBLE);
                            ll_image_code.setVisibility(View.GONE);
                        }

                    } else if (pvu.equals(PageViewURL.LOGIN_TOKEN) || pvu.equals(PageViewURL.LOGIN_TOKEN_OVER)) {
                        // optString returns an empty string rather than null when the key is
                        // absent, so this toast shows for every reply without "code" from the SMS
                        // endpoints.
                        if (jo.optString("error") != null) {
                            UIUtils.showToastSafe(getString(R.string.token_error));
                        }
                    } else {
                        // Only a non-empty url updates captcha_key and shows the image row; a
                        // reply without a url changes nothing.
                        String imgUrl = jo.optString("url");
                        if (!StringUtils.isEmpty(imgUrl)) {
                            captcha_key = jo.optString("captcha_key");
                            ImageLoader.load(iv_img_code, imgUrl);
                            ll_image_code.setVisibility(View.VISIBLE);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // On an unparseable reply, pending ticks are dropped before restarting at 60,
                    // so only one tick chain runs, and the button is disabled.
                    handler.removeMessages(0);
                    handler.sendEmptyMessage(1);
                    btn_get_code.setEnabled(false);
                }
			}
        });

    }

    /**
     * 登录方法<br>
     */
    private synchronized void login() {
        // Runs only from beforeLogin's success callback, after the user has been saved.
        CDLog.e("UIHelper.SKIP_CLASS!=null " + (UIHelper.SKIP_CLASS != null));
        UserUtils.setAny(false);
        // A "screen" extra finishes this screen at once, but the routing below still runs.
        if (getIntent().getExtras() != null && "screen".equals(getIntent().getExtras().getString("screen"))) {
            super.finish();
        }
        try {
            // Failures while tagging crash reports with the user's phone are ignored, so they
            // cannot stop the login.
            CrashReport.setUserId(UserUtils.loadUserFromSp().getPhone());
        } catch (Exception e) {
        }
        if (UIHelper.SKIP_CLASS != null) {
            CDLog.e("UIHelper.SKIP_CLASS!=null");
            // With a "slidecar" extra, a user who has a car goes to CarInfoShowAct with flags
            // "login"; otherwise the user goes to the saved skip class.
            if (getIntent().getExtras() != null && getIntent().getExtras().getString("slidecar") != null) {
                if (UserUtils.loadUserFromSp().getCar() != null) {
                    bundle = new Bundle();
                    bundle.putString("flags", "login");
                    UIUtils.startActivity(this, CarInfoShowAct.class, true, bundle);
                } else {
                    UIUtils.startActivity(this, UIHelper.SKIP_CLASS, true, null);
                }
            } else {
                // 跳回登录前的页面
                ResUtils.skipToActForResult(this, UIHelper.SKIP_CLASS, UIHelper.SKIP_BUNDLE, 11100);
                finish();

            }
            // The static skip target is cleared after use so that a later login screen does not
            // route to it again.
            UIHelper.SKIP_CLASS = null;
            UIHelper.SKIP_BUNDLE = null;
        } else {
            finish();
        }
        // Each of these extras opens SlideMenuAct after the routing above, so more than one extra
        // can start it more than once.
        if (getIntent().getExtras() != null && getIntent().getExtras().getString("newpassword") != null) {
            Intent intent = new Intent(this, SlideMenuAct.class);
            startActivity(intent);
        }
        if (getIntent().getExtras() != null && getIntent().getExtras().getString("nickname") != null) {
            Intent intent = new Intent(this, SlideMenuAct.class);
            startActivity(intent);
        }
        if (getIntent().getExtras() != null && getIntent().getExtras().getString("myloginout") != null) {
            Intent intent = new Intent(this, SlideMenuAct.class);
            startActivity(intent);
        }
        // The login broadcast is sent last, after routing, whichever path was taken.
        UIHelper.sendLoginBroad(this);
    }

    public synchronized void beforeLogin() {
        // Sends the push registration id with a PUT and sets the push alias to the user id.
        // login() is called only from the success callback, so the screen moves on only after the
        // PUT succeeds.
        RequestParams params = new RequestParams();
        params.put("registration_id", JPushInterface.getRegistrationID(this));
        JPushInterface.setAlias(this, "" + UserUtils.user.getId(), null);
        Log.e("==========", UserUtils.user.getId() + "");
        TaskMgr.doPut(this, PageViewURL.JPUSH_ID, params, new DjHttpRespHandler(false) {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                login();
            }
        });
    }

    @Override
    public void finish() {
        // Every exit clears the static skip target and bundle, so a login screen closed without
        // logging in leaves neither behind.
        if (UIHelper.SKIP_CLASS != null || UIHelper.SKIP_BUNDLE != null) {
            UIHelper.SKIP_BUNDLE = null;
            UIHelper.SKIP_CLASS = null;
        }
        super.finish();
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key with a "settingAct" extra does the same as the title bar back branch for
        // that extra and consumes the key.
        if (keyCode == KeyEvent.KEYCODE_BACK && bundle != null && !StringUtils.isEmpty(bundle.getString("settingAct"))) {
            UIUtils.startActivity(this, SlideMenuAct.class, true, null);
            Log.i("TAG", "-----aa");
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
	public void afterTextChanged(Editable s) {
		// userName holds the value from the last click, so nothing happens here before the first
		// click. Typing outside the over-limit state shows the flag row and hides the captcha row.
		if (userName != null && !reqOverTime) {
			flag.setVisibility(View.VISIBLE);
			ll_image_code.setVisibility(View.GONE);
		}
    }

}
