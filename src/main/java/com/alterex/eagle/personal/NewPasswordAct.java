/*
 * Handles the last step of a password reset. The phone and token from the extras, together with a
 * new password typed twice, are checked in onClick and sent by startTask as a PUT. A reply without
 * a "code" key counts as success: the user is logged out and the company or personal login screen
 * opens, depending on the COMPANY extra. Company accounts may take their company and login name
 * from the extras or, at click time, from shared preferences. Leaving through the left button or
 * the back key first asks for confirmation in a dialog.
 */
package com.alterex.eagle.personal;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import com.alterex.eagle.PageViewURL;
import com.alterex.eagle.R;
import com.alterex.eagle.account.CompanyUserLoginActivity;
import com.alterex.eagle.account.LoginActivity;
import com.alterex.eagle.base.BaseActivity;
import com.alterex.eagle.http.task.DjHttpRespHandler;
import com.alterex.eagle.http.task.TaskMgr;
import com.alterex.eagle.model.CompanyList;
import com.alterex.eagle.tools.CompanyUserUtils;
import com.alterex.eagle.tools.DialogUtils;
import com.alterex.eagle.tools.SPUtils;
import com.alterex.eagle.tools.StringUtils;
import com.alterex.eagle.tools.UIUtils;
import com.alterex.eagle.tools.UserUtils;
import com.alterex.eagle.tools.ViewUtils;
import com.alterex.eagle.view.LoadingPage;
import com.alterex.eagle.view.MaxLengthEditText;
import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

public class NewPasswordAct extends BaseActivity {


    private ImageButton gl_left;
    private MaxLengthEditText et_new_password, et_password_confirm;
    private String newWord, confirmWord;
    /**
     * phone and token come from the extras and are sent unchanged together with the new password.
     */
    private String phone, token, notify, loginName;
    /**
     * Set from the COMPANY extra; it selects the company login flow and adds identity_type to the
     * request.
     */
    private boolean isCompany = false;
    private CompanyList.ItemsBean gongsi;

    @Override
    protected LoadingPage.LoadResult load() {
        return LoadingPage.LoadResult.SUCCEED;
    }

    @Override
    public int getLayout() {
        return R.layout.activity_reset_password_new;
    }

    @Override
    public void getBundle() {
        phone = getIntent().getExtras().getString("phone");
        token = getIntent().getExtras().getString("token");
        notify = getIntent().getExtras().getString("notify");
        // The optional company extras are read only when present; otherwise loginName and gongsi
        // stay null.
        if (getIntent().getExtras() != null) {
            isCompany = getIntent().getExtras().getBoolean("COMPANY");
            if (getIntent().getExtras().getString("loginName") != null) {
                loginName = getIntent().getExtras().getString("loginName");
            }
            if (getIntent().getExtras().getSerializable("gongsi") != null) {
                gongsi = (CompanyList.ItemsBean) getIntent().getExtras().getSerializable("gongsi");
            }
        }
        super.getBundle();

    }

    @Override
    public View initView(View view) {
        gl_left = (ImageButton) view.findViewById(R.id.reset_gl_left);
        et_new_password = (MaxLengthEditText) view.findViewById(R.id.et_pay_password);
        et_password_confirm = (MaxLengthEditText) view.findViewById(R.id.et_password_confirm);
        Button btn_commit = (Button) view.findViewById(R.id.btn_commit);
        btn_commit.setOnClickListener(this);
        gl_left.setOnClickListener(this);
        setMethodState(et_new_password);
        return view;
    }

    @Override
    public boolean reInputState(MotionEvent ev) {
        // Returns true only when it hid a keyboard, unlike the certification screen's version,
        // which always returns false. It is null-guarded for touches before initView.
        if (et_new_password != null) {
            if (!(ViewUtils.isTouchInView(ev, et_new_password) || ViewUtils.isTouchInView(ev, et_password_confirm))) {
                if (inputManager.isActive(et_new_password)) {
                    inputManager.hideSoftInputFromWindow(et_new_password.getWindowToken(), 0);
                    return true;
                }
                if (inputManager.isActive(et_password_confirm)) {
                    inputManager.hideSoftInputFromWindow(et_password_confirm.getWindowToken(), 0);
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Both fields are read on every click, the left button included, so startTask always sends
        // the latest text.
        newWord = et_new_password.getText().toString().trim();
        confirmWord = et_password_confirm.getText().toString().trim();
        if (isCompany) {
            // 企业用户时从sp中取公司和登录名
            if(!CompanyUserUtils.isAny()){
                gongsi = CompanyUserUtils.loadUserFromSp().getGongsi();
                loginName = CompanyUserUtils.loadUserFromSp().getLogin_name();
            }
        }
        switch (v.getId()) {
            case R.id.btn_commit:
                // A break inside the do-while leaves only the loop, so validation stops at the
                // first failing check and startTask runs only when every check passes. The break
                // after the loop then leaves the switch.
                do {

                    if (StringUtils.isEmpty(newWord)) {
                        UIUtils.showToastSafe(R.string.password_less);
                        break;
                    }
                    if (StringUtils.isEmpty(confirmWord)) {
                        UIUtils.showToastSafe(R.string.password_none_confirm);
                        break;
                    }
                    // Together with the equality check below, this rejects matching passwords
                    // shorter than 6 characters. "12345"/"12345" fails here, while
                    // "12345"/"123456" passes this check and then fails as a mismatch.
                    if (newWord.length() < 6 && confirmWord.length() < 6) {
                        UIUtils.showToastSafe(R.string.password_less);
                        break;
                    }

                    if (!newWord.equals(confirmWord)) {
                        UIUtils.showToastSafe(R.string.password_not_equals);
                        break;
                    }
                    startTask(PageViewURL.MODIFY_NEW_PASSWORD);
                } while (false);
                break;
            case R.id.reset_gl_left:
                // Same dialog as the back key: only onConfirm closes the screen, and cancel leaves
                // it open.
                DialogUtils.showResetPassword(this, getResources().getString(R.string.reset_login_password_dialog), new DialogUtils.OnClickConfirmListener() {
                    @Override
                    public void onConfirm() {
                        finish();
                    }

                    @Override
                    public void onCancel() {
                    }
                });
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back opens a confirmation dialog and consumes the key event, so only the dialog can
        // close this screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            DialogUtils.showResetPassword(this, getResources().getString(R.string.reset_login_password_dialog), new DialogUtils.OnClickConfirmListener() {
                @Override
                public void onConfirm() {
                    finish();
                }

                @Override
                public void onCancel() {

                }
            });
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void startTask(PageViewURL pvu) {
        RequestParams params = new RequestParams();
        params.put("phone", phone);
        params.put("token", token);
        params.put("new_password", newWord);
        // Company resets add identity_type with the value "Operation"; personal resets send only
        // phone, token and new_password.
        if (isCompany) {
            params.put("identity_type", "Operation");
        }

        TaskMgr.doPut(this, pvu, params, new DjHttpRespHandler(false) {
            @Override
            public void onSuccess(String str) {
                super.onSuccess(str);
                JSONObject jo;
                try {
                    jo = new JSONObject(str);
                    // Any reply with a "code" key is a failure. Only code 704 shows the server's
                    // message, and other codes show nothing. A reply without "code" is taken as
                    // success.
                    if (jo != null && jo.has("code")) {
                        if (jo.optInt("code") == 704) {
                            UIUtils.showToastSafe(jo.optString("message"));
                        }
                    } else {
                        UIUtils.showToastSafe(R.string.reset_pay_password_success);

                        if (isCompany) {
                            // Company path: logs out the company user, opens the company login
                            // screen with the company and login name, then calls finishAll().
                            CompanyUserUtils.logout(mBaseAct);
                            Bundle bundle = new Bundle();
                            if (gongsi != null) {
                                bundle.putSerializable("gongsi", gongsi);
                            }
                            bundle.putString("loginName", loginName);
                            UIUtils.startActivity(NewPasswordAct.this, CompanyUserLoginActivity.class, true, bundle);
                            finishAll();
                        } else {
                            // Personal path: logs out, opens LoginActivity with a marker extra and
                            // the phone stored under "userPhone", plays the bottom-enter
                            // transition and closes this screen.
                            UserUtils.logout(mBaseAct);

                            Bundle bundle = new Bundle();
                            bundle.putString("newpassword", "newpassword");
                            bundle.putString("phone", SPUtils.getString("userPhone", ""));
                            UIUtils.startActivity(NewPasswordAct.this, LoginActivity.class, true, bundle);
                            UIUtils.bottomEnter(NewPasswordAct.this);
                            finish();
                        }
                    }
                } catch (JSONException e) {
                    // A body that is not JSON is only printed, and the user sees no toast.
                    e.printStackTrace();
                }
            }
        });
    }
}
