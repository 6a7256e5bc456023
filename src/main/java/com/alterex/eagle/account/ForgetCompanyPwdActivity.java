/*
 * Runs the company-account password reset: it shows a captcha image, sends an SMS code to a phone,
 * then checks that code and opens NewPasswordAct. initData picks one of two layouts. When
 * CompanyUserUtils.isAny() is false or the screen was opened with isFirst, the login name and
 * phone are shown read-only, taken from the extras or the stored user; otherwise the user types
 * both. onClick copies every input into fields before dispatching, and startMsgTask and
 * startForgetTask read those copies. A Handler runs the 60-second resend countdown on btnGetCode,
 * and onDestroy removes its pending messages.
 */
package com.alterex.eagle.account;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.bumptech.glide.Glide;
import com.alterex.eagle.PageViewURL;
import com.alterex.eagle.R;
import com.alterex.eagle.base.BaseActivity;
import com.alterex.eagle.http.task.DjHttpRespHandler;
import com.alterex.eagle.http.task.TaskMgr;
import com.alterex.eagle.model.CompanyList;
import com.alterex.eagle.model.User;
import com.alterex.eagle.personal.NewPasswordAct;
import com.alterex.eagle.tools.CompanyUserUtils;
import com.alterex.eagle.tools.DialogUtils;
import com.alterex.eagle.tools.StringUtils;
import com.alterex.eagle.tools.UIUtils;
import com.alterex.eagle.view.EditLengthFilter;
import com.alterex.eagle.view.FontsTextView;
import com.alterex.eagle.view.LoadingPage;
import com.alterex.eagle.view.XEditText;
import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgetCompanyPwdActivity extends BaseActivity {

    /**
     * The bound view fields below are assigned by ForgetCompanyPwdActivity_ViewBinding and set
     * back to null by its unbind.
     */
    @BindView(R.id.xedt_input_login_account)
    XEditText xedtInputLoginAccount;
    @BindView(R.id.xedt_input_bind_phone)
    XEditText xedtInputBindPhone;
    @BindView(R.id.et_pic_token)
    XEditText etPicToken;
    @BindView(R.id.iv_img_code)
    ImageView ivImgCode;
    @BindView(R.id.btn_get_code)
    Button btnGetCode;
    @BindView(R.id.et_token_input)
    XEditText etTokenInput;
    @BindView(R.id.btn_login)
    Button btnLogin;
    @BindView(R.id.ll_login_before)
    LinearLayout llLoginBefore;
    @BindView(R.id.ll_login_after)
    LinearLayout llLoginAfter;
    @BindView(R.id.tv_phone)
    FontsTextView tvPhone;
    @BindView(R.id.tv_phone_after)
    TextView tvPhoneAfter;
    @BindView(R.id.rl_company_forget_pwd)
    RelativeLayout rlCompanyForgetPwd;
    private RelativeLayout.LayoutParams params;
    /**
     * Trimmed text copies taken at the start of every onClick: phone comes from the editable phone
     * field, and phoneAfter comes from the read-only label.
     */
    private String companyLoginAccount;
    private String phone;
    private String phoneAfter;
    private String captcha;
    private String msgCode;
    /**
     * Both are set only by a captcha response whose url is non-empty; captcha_key is sent along
     * with the typed captcha when the SMS code is requested.
     */
    private String captchaUrl;
    private String captcha_key;
    /**
     * Defaults to false when the extra is absent; when true it forces the read-only layout, and
     * loginName, bindPhone and gongsi supply the identity.
     */
    private boolean isFirst = false;
    private String loginName;
    private String bindPhone;
    /**
     * Not read here except to be passed on to NewPasswordAct when isFirst is set.
     */
    private CompanyList.ItemsBean gongsi;


    /**
     * Reports success straight away, so nothing is fetched before initView; the captcha request
     * starts from there.
     */
    @Override
    protected LoadingPage.LoadResult load() {
        return LoadingPage.LoadResult.SUCCEED;
    }

    @Override
    public int getLayout() {
        return R.layout.activity_forget_company_pwd;
    }

    /**
     * Each string or serializable extra is copied only when present, so a missing key leaves its
     * field null; Bundle.getBoolean returns false for a missing isFirst.
     */
    @Override
    public void getBundle() {
        super.getBundle();
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            isFirst = bundle.getBoolean("isFirst");
            if (bundle.getString("loginName")!=null){
                loginName = bundle.getString("loginName");
            }
            if (bundle.getString("phone")!=null){
                bindPhone = bundle.getString("phone");
            }
            if (bundle.getSerializable("gongsi")!=null){
                gongsi = (CompanyList.ItemsBean) bundle.getSerializable("gongsi");
            }
        }
    }

    @Override
    public View initView(View mLoadedView) {
        assignEvent(R.drawable.back_more_btn_nav, 0, getString(R.string.find_login_password));
        params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        // setFilters replaces any filters already on each field, so these length filters are the
        // only ones applied.
        xedtInputBindPhone.setFilters(new InputFilter[]{new EditLengthFilter(11, this, 3)});
        xedtInputLoginAccount.setFilters(new InputFilter[]{new EditLengthFilter(20, this, 1)});
        initData();
        // Fetched on every open because both the SMS request and the reset refuse to proceed with
        // an empty captcha.
        getCaptchaImgTask();
        initListener();
        return mLoadedView;
    }

    /**
     * In the read-only layout tvPhone holds the login name and tvPhoneAfter the phone; with
     * isFirst they come from the extras, otherwise from the stored user. The editable layout hides
     * tvPhoneAfter and shows the typed phone field.
     */
    private void initData() {
        if (!CompanyUserUtils.isAny()||isFirst) {
            llLoginAfter.setVisibility(View.VISIBLE);
            tvPhoneAfter.setVisibility(View.VISIBLE);
            xedtInputBindPhone.setVisibility(View.GONE);
            llLoginBefore.setVisibility(View.GONE);
            if (isFirst){
                tvPhone.setText(loginName);
                tvPhoneAfter.setText(bindPhone);
            }else {
                User user = CompanyUserUtils.loadUserFromSp();
                tvPhone.setText(user.getLogin_name());
                tvPhoneAfter.setText(user.getPhone());
            }
        } else {
            llLoginAfter.setVisibility(View.GONE);
            xedtInputBindPhone.setVisibility(View.VISIBLE);
            tvPhoneAfter.setVisibility(View.GONE);
            llLoginBefore.setVisibility(View.VISIBLE);
        }
    }

    private void initListener() {
        // All three views report to this activity's onClick.
        btnGetCode.setOnClickListener(this);
        btnLogin.setOnClickListener(this);
        ivImgCode.setOnClickListener(this);
    }

    /**
     * Posts with no parameters and reads "url" and "captcha_key" from the reply; Glide shows the
     * placeholder until the image arrives.
     */
    private void getCaptchaImgTask() {
        TaskMgr.doPost(ForgetCompanyPwdActivity.this, PageViewURL.CAPTCHA, null, new DjHttpRespHandler(false) {
            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                try {
                    JSONObject json = new JSONObject(response);
                    captchaUrl = json.optString("url");
                    // An empty or absent url leaves the previous key and image in place, so the
                    // key always matches the last image that loaded.
                    if (!StringUtils.isEmpty(captchaUrl)) {
                        captcha_key = json.optString("captcha_key");
                        Glide.with(getApplicationContext()).load(captchaUrl).asBitmap().placeholder(R.drawable.img_n_bg).into(ivImgCode);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable ex) {
                super.onFailure(ex);
                // Only a toast; the old image and key stay, and tapping the image retries.
                UIUtils.showToastSafe(R.string.load_captcha_fail);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Inputs are read before super.onClick and the switch, so whichever task runs sees the
        // values as they were at the moment of the tap.
        companyLoginAccount = xedtInputLoginAccount.getText().toString().trim();
        phone = xedtInputBindPhone.getText().toString().trim();
        phoneAfter = tvPhoneAfter.getText().toString().trim();
        captcha = etPicToken.getText().toString().trim();
        msgCode = etTokenInput.getText().toString().trim();
        super.onClick(v);
        switch (v.getId()) {
            case R.id.iv_img_code:
                getCaptchaImgTask();
                break;
            case R.id.btn_get_code:
                startMsgTask();
                break;
            case R.id.btn_login:
                startForgetTask();
                break;
        }
    }

    private void startForgetTask() {
        // The account and phone checks apply only to the editable layout; in the read-only layout
        // those values come from the extras or the stored user.
        if (CompanyUserUtils.isAny() && !isFirst) {
            if (StringUtils.isEmpty(companyLoginAccount)) {
                UIUtils.showToastSafe(R.string.please_input_company_login_account);
                return;
            } else if (companyLoginAccount.length() < 6) {
                UIUtils.showToastSafe(R.string.please_input_company_account);
                return;
            } else if (StringUtils.isEmpty(phone)) {
                UIUtils.showToastSafe(R.string.login_phone_empty);
                return;
            } else if (phone.length() < 11) {
                UIUtils.showToastSafe(R.string.elven_phone_number);
                return;
            }
        }
        // Both codes are checked only for emptiness here; whether they are correct is left to the
        // server.
        if (StringUtils.isEmpty(captcha)) {
            UIUtils.showToastSafe(R.string.input_token_pic);
        } else if (StringUtils.isEmpty(msgCode)) {
            UIUtils.showToastSafe(R.string.please_input_msg_code);
        } else {
            RequestParams params = new RequestParams();
            // The read-only layout sends the phone shown in the label, and the editable layout
            // sends the typed phone.
            if (!CompanyUserUtils.isAny()&&!isFirst) {
                params.put("phone", phoneAfter);
            }else if (isFirst){
                params.put("phone", phoneAfter);
            }else {
                params.put("phone", phone);
            }
            params.put("token", msgCode);
            params.put("identity_type","Operation");
            // PUT to MODIFY_PASSWORD_STEP with the SMS code as "token"; a passing reply leads to
            // NewPasswordAct, which receives the same token.
            TaskMgr.doPut(ForgetCompanyPwdActivity.this, PageViewURL.MODIFY_PASSWORD_STEP, params, new DjHttpRespHandler(false) {

                @Override
                public void onSuccess(String response) {
                    super.onSuccess(response);
                    try {
                        JSONObject json = new JSONObject(response);
                        // Dispatch order is status, then code, then error. A "status" other than
                        // "0" stops here; a body with none of the others opens NewPasswordAct.
                        if (json.has("status") && !json.optString("status").equals("0")) {
                        } else if (json.has("code")) {
                            // 604 and 606/611 show toasts; any other code leaves the screen
                            // unchanged with no message.
                            if (json.optInt("code") == 604) {
                                UIUtils.showToastSafe(getString(R.string.already_regist_no));
                            } else if (json.optInt("code") == 606||json.optInt("code") == 611) {
                                UIUtils.showToastSafe(R.string.input_token_pic_error);
                            }
                        } else if ("NOT valid token".equals(json.optString("error"))) {
                            UIUtils.showToastSafe(getString(R.string.token_error));
                        } else if (json.has("error")) {
                            UIUtils.showToastSafe(getString(R.string.token_error));
                        }else {
                            // The bundle always holds phone, token and COMPANY=true; loginName is
                            // added from the extras (isFirst) or the typed account (editable
                            // layout), and gongsi only with isFirst.
                            Bundle bundle = new Bundle();
                            if (!CompanyUserUtils.isAny()&&!isFirst){
                                bundle.putString("phone",phoneAfter);
                            }else if (isFirst){
                                bundle.putString("phone", phoneAfter);
                                bundle.putString("loginName",loginName);
                                bundle.putSerializable("gongsi",gongsi);
                            }else {
                                bundle.putString("phone",phone);
                                bundle.putString("loginName",companyLoginAccount);
                            }
                            bundle.putString("token", msgCode);
                            bundle.putBoolean("COMPANY",true);
                            UIUtils.startActivity(mBaseAct, NewPasswordAct.class, true, bundle);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Throwable ex) {
                    // Only the base handler runs; this screen adds no message of its own.
                    super.onFailure(ex);
                }
            });
        }
    }

    private void startMsgTask() {
        // Same account and phone checks as startForgetTask; after them only the captcha is
        // required, since the SMS code does not exist yet.
        if (CompanyUserUtils.isAny() && !isFirst) {
            if (StringUtils.isEmpty(companyLoginAccount)) {
                UIUtils.showToastSafe(R.string.please_input_company_login_account);
                return;
            } else if (companyLoginAccount.length() < 6) {
                UIUtils.showToastSafe(R.string.please_input_company_account);
                return;
            } else if (StringUtils.isEmpty(phone)) {
                UIUtils.showToastSafe(R.string.login_phone_empty);
                return;
            } else if (phone.length() < 11) {
                UIUtils.showToastSafe(R.string.elven_phone_number);
                return;
            }
        }
        if (StringUtils.isEmpty(captcha)) {
            UIUtils.showToastSafe(R.string.input_token_pic);
        } else {
            RequestParams params = new RequestParams();
            // The editable layout sends the typed phone; every other case sends the label's phone.
            if (CompanyUserUtils.isAny()&&!isFirst) {
                params.put("phone", phone);
            } else {
                params.put("phone", phoneAfter);
            }
            params.put("captcha_key", captcha_key);
            params.put("captcha", captcha);
            params.put("verify_code","YOUR_VERIFY_CODE");
            params.put("identity_type","Operation");
            // login_name comes from the stored user in the read-only non-first case, from the
            // extras with isFirst, and from the typed account otherwise.
            if (!CompanyUserUtils.isAny()&&!isFirst) {
                params.put("login_name",CompanyUserUtils.loadUserFromSp().getLogin_name());
            }else if (isFirst){
                params.put("login_name",loginName);
            }else {
                params.put("login_name",companyLoginAccount);
            }
            TaskMgr.doPost(ForgetCompanyPwdActivity.this, PageViewURL.TOKEN_PASSWORD_OVER, params, new DjHttpRespHandler(false) {

                @Override
                public void onSuccess(String response) {
                    super.onSuccess(response);
                    try {
                        JSONObject json = new JSONObject(response);
                        // A success is status "0", or code 0 or 200; each one restarts the
                        // countdown with message 1 and disables the button so no second request
                        // can be sent while it runs.
                        if (json.has("status")) {
                            if (json.optString("status").equals("0")) {
                                handler.sendEmptyMessage(1);
                                btnGetCode.setEnabled(false);
                            }
                        } else if (json.has("code")) {
                            if (json.optInt("code") == 0) {
                                handler.sendEmptyMessage(1);
                                btnGetCode.setEnabled(false);
                            } else if (json.optInt("code") == 200) {
                                handler.sendEmptyMessage(1);
                                btnGetCode.setEnabled(false);
                            } else if (json.optInt("code") == 603) {
                                UIUtils.showToastSafe(R.string.already_regist);
                                btnGetCode.setEnabled(true);
                                return;
                            } else if (json.optInt("code") == 618||json.optInt("code") == 619||json.optInt("code") == 622||json.optInt("code") == 623) {
                                UIUtils.showToastSafe(json.optString("message"));
                                btnGetCode.setEnabled(true);
                                return;
                            } else if (json.optInt("code") == 620||json.optInt("code") == 621) {
                                btnGetCode.setEnabled(true);
                                DialogUtils.showMdDialog(ForgetCompanyPwdActivity.this, json.optString("title"), json.optString("message"), json.optString("right_btn"), json.optString("left_btn"), new DialogUtils.OnClickConfirmListener() {
                                    @Override
                                    public void onConfirm() {

                                    }

                                    @Override
                                    public void onCancel() {

                                    }
                                });
                                return;
                            }else if (json.optInt("code") == 690) {
                                UIUtils.showToastSafe(json.optString("message"));
                                btnGetCode.setEnabled(true);
                                return;
                            } else if (json.optInt("code") == 606||json.optInt("code") == 611) {
                                UIUtils.showToastSafe(R.string.input_token_pic_error);
                                btnGetCode.setEnabled(true);
                                getCaptchaImgTask();
                                etPicToken.setText("");
                                return;
                            }
                        }
                        // Reached after any status reply and after code 0, 200 or an unlisted
                        // code. A non-empty error re-enables the button and reloads the captcha
                        // even if the countdown has already started.
                        if (!json.optString("error").equals("")&&json.optString("error")!=null){
                            UIUtils.showToastSafe(json.optString("error"));
                            btnGetCode.setEnabled(true);
                            getCaptchaImgTask();
                            etPicToken.setText("");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        handler.sendEmptyMessage(1);
                        btnGetCode.setEnabled(false);
                    }
                }

                @Override
                public void onFailure(Throwable ex) {
                    super.onFailure(ex);
                    // The network failure and server error paths both only re-enable the button,
                    // so another request can be made.
                    btnGetCode.setEnabled(true);
                }

                @Override
                public void onServerError() {
                    super.onServerError();
                    btnGetCode.setEnabled(true);
                }

                @Override
                public void onFailureResult(byte[] responseBody) {
                    super.onFailureResult(responseBody);
                    btnGetCode.setEnabled(true);
                    try {
                        // Decodes with the platform default charset; a null body or non-JSON text
                        // throws, and the catch below swallows it, so no toast appears.
                        String result = new String(responseBody);
                        JSONObject response = new JSONObject(result);
                        UIUtils.showToastSafe(response.optString("error"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    private int time = 60;// countdown in seconds before the SMS code can be requested again

    /**
     * Each tick shows the remaining seconds, decrements them, then posts the next tick with what 0
     * one second later.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Only what 1, sent on a successful request, resets the count to 60; ticks use 0, so
            // they keep counting down.
            if (msg.what == 1) {
                time = 60;
            }
            // Trace from 60: the button shows 60, 59, … 1 at one-second steps; the next tick finds
            // 0 and restores the label, the main background and the enabled state, about 60
            // seconds after the request.
            if (time == 0) {
                btnGetCode.setText(getString(R.string.check_code));
                btnGetCode.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_main_bg));
                btnGetCode.setEnabled(true);
            } else {
                btnGetCode.setText(String.format(getString(R.string.token_get_time), time));
                btnGetCode.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_gray_bg));
                time -= 1;
                this.sendEmptyMessageDelayed(0, 1000);
            }
        }
    };

    @Override
    protected void onDestroy() {
        // Removing every pending tick stops the handler from touching views after the activity is
        // gone.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

}
