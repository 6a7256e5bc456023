/*
 * Lets a personal or company user either set a first login password or change an existing one,
 * choosing the layout from the saved user's password flag. getBundle sets isCompany from the
 * COMPANY extra, getLayout then reads the matching saved user and fixes hasPassword, and initView,
 * onClick and the request methods all branch on that flag. A tap on the commit button validates
 * the fields and sends a PUT to SET_PASSWORD or MODIFY_PASSWORD. A successful change logs the user
 * out and opens the matching login screen, while a successful set updates the saved flag and
 * closes the page.
 */
package com.alterex.eagle.personal;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.alterex.eagle.PageViewURL;
import com.alterex.eagle.R;
import com.alterex.eagle.account.CompanyUserLoginActivity;
import com.alterex.eagle.account.ForgetCompanyPwdActivity;
import com.alterex.eagle.account.LoginActivity;
import com.alterex.eagle.base.BaseActivity;
import com.alterex.eagle.http.task.DjHttpRespHandler;
import com.alterex.eagle.http.task.TaskMgr;
import com.alterex.eagle.model.CompanyList;
import com.alterex.eagle.tools.CompanyUserUtils;
import com.alterex.eagle.tools.SPUtils;
import com.alterex.eagle.tools.StringUtils;
import com.alterex.eagle.tools.UIUtils;
import com.alterex.eagle.tools.UserUtils;
import com.alterex.eagle.tools.ViewUtils;
import com.alterex.eagle.view.LoadingPage;
import com.alterex.eagle.view.MaxLengthEditText;
import com.loopj.android.http.RequestParams;
import com.tendcloud.tenddata.TCAgent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 密码修改的页面
 */
public class NotifyPasswordAct extends BaseActivity {
    private MaxLengthEditText et_old_password;
    private MaxLengthEditText et_new_password;
    private MaxLengthEditText et_password_confirm;
    private Button btn_commit;
    private String old_password;
    private String new_password;
    private String confirm_password;
    /**
     * True when the saved user already has a login password. It is fixed in getLayout and decides
     * the layout, which fields exist, the checks in onClick and which request is sent.
     */
    private boolean hasPassword;
    //表示是哪个登陆页面使用的修改密码页面
    private boolean isCompany;
    /**
     * Company and login name of the saved company user, handed to the company login screen after a
     * change. Both stay null when CompanyUserUtils.isAny() is true.
     */
    private CompanyList.ItemsBean gongsi;
    private String loginName;

    @Override
    protected LoadingPage.LoadResult load() {
        return LoadingPage.LoadResult.SUCCEED;
    }

    @Override
    public int getLayout() {
        // isCompany is read here, so it only reflects the COMPANY extra if getBundle has already
        // run; otherwise the personal user is read.
        if (isCompany) {
            hasPassword = CompanyUserUtils.loadUserFromSp().isPassword();
            if (!CompanyUserUtils.isAny()) {
                gongsi = CompanyUserUtils.loadUserFromSp().getGongsi();
                loginName = CompanyUserUtils.loadUserFromSp().getLogin_name();
            }
        } else {
            hasPassword = UserUtils.loadUserFromSp().isPassword();
        }
        // With no password yet, the set-password layout is used, which has only the new and
        // confirm fields. With an existing password, the modify layout is used, which also has the
        // old-password field and the forgot link.
        return !hasPassword ? R.layout.activity_change_password_new : R.layout.activity_change_password_notify;
    }

    @Override
    public void getBundle() {
        super.getBundle();
        if (getIntent().getExtras() != null) {
            // A missing COMPANY key reads as false, so the page then works on the personal user.
            isCompany = getIntent().getExtras().getBoolean("COMPANY");
        }
    }

    @Override
    public View initView(View mLoadedView) {
        // Only the modify layout holds et_old_pay_password and tv_forget_pwd, so those views are
        // bound only when a password exists.
        if (!hasPassword) {
            //设置登录密码
            setLoginPwd(mLoadedView);
        } else {
            //填写原密码验证身份
            notifyPwd(mLoadedView);
        }
        // Both layouts must hold btn_commit, et_pay_password and et_password_confirm, because
        // these are looked up whatever hasPassword is. The new-password field uses the id
        // et_pay_password.
        btn_commit = (Button) mLoadedView.findViewById(R.id.btn_commit);
        et_new_password = (MaxLengthEditText) mLoadedView.findViewById(R.id.et_pay_password);
        et_password_confirm = (MaxLengthEditText) mLoadedView.findViewById(R.id.et_password_confirm);
        btn_commit.setOnClickListener(this);
        return mLoadedView;
    }

    /**
     * 修改原有密码的控件
     */
    private void notifyPwd(View mLoadedView) {
        //原密码
        et_old_password = (MaxLengthEditText) mLoadedView.findViewById(R.id.et_old_pay_password);
        ImageButton gl_left = (ImageButton) mLoadedView.findViewById(R.id.gl_left);
        TextView tv_forget_pwd = (TextView) mLoadedView.findViewById(R.id.tv_forget_pwd);
        tv_forget_pwd.setOnClickListener(this);
        gl_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        setMethodState(et_old_password);
    }

    /**
     * 设置登录密码页面的控件
     */
    private void setLoginPwd(View mLoadedView) {

        ImageButton gl_left = (ImageButton) mLoadedView.findViewById(R.id.gl_left);
        gl_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * 在各个控件之间点击时的时候隐藏输入法的方法
     */
    @Override
    public boolean reInputState(MotionEvent ev) {
        // Hides the soft keyboard when a touch lands outside all three password fields. It returns
        // true after closing the keyboard for the first active field found, checked in the order
        // new, old, confirm. A touch inside a field, or no active field, returns false. The null
        // check skips all of this before initView has bound the fields.
        if (et_new_password != null && !ViewUtils.isTouchInView(ev, et_new_password)
                && !ViewUtils.isTouchInView(ev, et_password_confirm) &&
                !ViewUtils.isTouchInView(ev, et_old_password)) {
            if (inputManager.isActive(et_new_password)) {
                inputManager.hideSoftInputFromWindow(
                        et_new_password.getWindowToken(),
                        0);
                return true;
            }
            if (inputManager.isActive(et_old_password)) {
                inputManager.hideSoftInputFromWindow(
                        et_old_password.getWindowToken(),
                        0);
                return true;
            }

            if (inputManager.isActive(et_password_confirm)) {
                inputManager.hideSoftInputFromWindow(
                        et_password_confirm.getWindowToken(),
                        0);
                return true;
            }
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Every click reads the fields, including a click on the forgot-password link.
        // et_old_password exists only in the modify layout, so it is read only when hasPassword is true.
        if (hasPassword) {
            old_password = et_old_password.getText().toString().trim();
        }
        new_password = et_new_password.getText().toString().trim();
        confirm_password = et_password_confirm.getText().toString().trim();
        switch (v.getId()) {
            case R.id.tv_forget_pwd:
                //忘记密码,跳转到密码找回页面
                if (isCompany) {
                    UIUtils.startActivity(this, ForgetCompanyPwdActivity.class, false, null);
                }else {
                    UIUtils.startActivity(this, ResetPasswordAct.class, false, null);
                }

                break;
            case R.id.btn_commit:
                // Checks run in order and stop at the first failure: old password present (modify
                // layout only), new and confirm present, both 6 to 20 characters after trimming,
                // then equal. For example, a new value "abc12" (5 characters) stops at the length
                // check with the password_less toast even when confirm matches.
                if (hasPassword) {
                    if (StringUtils.isEmpty(old_password)) {
                        UIUtils.showToastSafe(R.string.password_less);
                        break;
                    }
                }
                if (StringUtils.isEmpty(new_password)) {
                    UIUtils.showToastSafe(R.string.password_none_new);
                    break;
                } else if (StringUtils.isEmpty(confirm_password)) {
                    UIUtils.showToastSafe(R.string.password_none_confirm);
                    break;
                } else if (new_password.length() < 6 || new_password.length() > 20 || confirm_password.length() < 6 || confirm_password.length() > 20) {
                    UIUtils.showToastSafe(R.string.password_less);
                    break;
                } else if (!new_password.equals(confirm_password)) {
                    UIUtils.showToastSafe(R.string.password_not_equals);
                    break;
                } else {
                    if (hasPassword) {
                        startTask(PageViewURL.MODIFY_PASSWORD);
                    } else {
                        startSetTask(PageViewURL.SET_PASSWORD);
                    }
                }
                break;
        }
    }

    /**
     * 设置登录密码的方法
     */
    private void startSetTask(PageViewURL pvu) {
        RequestParams params = new RequestParams();
        // confirm_password equals new_password once onClick's checks have passed, so this is the
        // chosen password.
        params.put("password", confirm_password);
        TaskMgr.doPut(this, pvu, params, new DjHttpRespHandler(false) {
            @Override
            public void onSuccess(JSONObject jo) {
                super.onSuccess(jo);
                if (jo != null) {
                    UIUtils.showToastSafe("设置成功");
                    // Marks the saved user as having a password, so the next getLayout for
                    // this user picks the modify layout. Nothing happens when jo is null.
                    if (isCompany) {
                        CompanyUserUtils.saveLoginPwd(true);
                    } else {
                        UserUtils.saveLoginPwd(true);
                    }
                    finishItSelf();
                }
            }
        });
    }

    @Override
    public void startTask(PageViewURL pvu) {
        RequestParams params = new RequestParams();
        // The old password and its replacement go together in one PUT, so the server can check the
        // first before applying the second.
        params.put("password", old_password);
        params.put("new_password", new_password);
        TaskMgr.doPut(this, pvu, params, new DjHttpRespHandler(false) {
            @Override
            public void onSuccess(String str) {
                super.onSuccess(str);
                try {
                    // Any reply holding a code key is a failure. Code 605 toasts a
                    // wrong-old-password message, 704 shows the server's message, and other codes
                    // show nothing. Only a reply without code counts as success.
                    JSONObject jo = new JSONObject(str);
                    if (jo.has("code")) {
                        if (jo.optInt("code") == 605) {
                            UIUtils.showToastSafe("原始密码错误");
                        } else if (jo.optInt("code") == 704) {
                            UIUtils.showToastSafe(jo.optString("message"));
                        }
                    } else {
                        UIUtils.showToastSafe("密码修改成功");
                        // The button is greyed and disabled so a second change cannot be sent
                        // while the login screen opens.
                        btn_commit.setBackgroundColor(getResources().getColor(R.color.text_color));
                        btn_commit.setEnabled(false);
                        // After a change the stored session is dropped and the matching login
                        // screen opens. Company users get their company and login name back.
                        // Personal users get a notify flag and the phone saved under userPhone,
                        // which defaults to an empty string.
                        if (isCompany){
                            CompanyUserUtils.logout(mBaseAct);
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("gongsi", gongsi);
                            bundle.putString("loginName", loginName);
                            UIUtils.startActivity(NotifyPasswordAct.this, CompanyUserLoginActivity.class, true,bundle);
                        }else {
                            UserUtils.logout(mBaseAct);
                            Bundle bundle = new Bundle();
                            bundle.putString("notify", "notify");
                            bundle.putString("phone", SPUtils.getString("userPhone", ""));
                            UIUtils.startActivity(mBaseAct, LoginActivity.class, true, bundle);
                            UIUtils.bottomEnter(NotifyPasswordAct.this);
                        }

                    }
                } catch (JSONException e) {
                    // A reply that is not JSON only prints the stack trace. The user sees no
                    // message and the button stays enabled.
                    e.printStackTrace();
                }
            }

        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Page start here and page end in onPause use the same page name, so the analytics tool
        // can pair them into one visit.
        TCAgent.onPageStart(this, "WD_0100_page");
    }

    @Override
    protected void onPause() {
        super.onPause();
        TCAgent.onPageEnd(this, "WD_0100_page");
    }
}
