/*
 * Lets the user set a new six-digit payment password, authorised by a token passed in the intent.
 * Commit first checks both fields with checkEdittext and, if they pass, PUTs the token with an MD5
 * hash of the password. A reply of exactly "true" shows a toast, closes the activity that was last
 * before this one and this one, then opens PayPwdsetAct. Any other reply shows a message decoded
 * from the reply. The title back button and the back key both ask for confirmation before leaving.
 */
package com.alterex.eagle.personal.pay;

import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import com.alterex.eagle.JSONParser;
import com.alterex.eagle.PageViewURL;
import com.alterex.eagle.R;
import com.alterex.eagle.base.BaseActivity;
import com.alterex.eagle.http.task.DjHttpRespHandler;
import com.alterex.eagle.http.task.TaskMgr;
import com.alterex.eagle.tools.DialogUtils;
import com.alterex.eagle.tools.StringUtils;
import com.alterex.eagle.tools.UIUtils;
import com.alterex.eagle.tools.ViewUtils;
import com.alterex.eagle.view.LoadingPage;
import com.alterex.eagle.view.MaxPayLengthEditText;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

public class ResetPayPwdAct extends BaseActivity {

    private MaxPayLengthEditText et_pay_password;
    private MaxPayLengthEditText et_pay_password_confirm;
    /**
     * Taken from BaseActivity.getLastActivity() in getBundle; closed on success unless it is
     * already finishing.
     */
    private BaseActivity mLastAct;
    /**
     * Null when the intent has no extras; it is sent as-is.
     */
    private String token;
    
    @Override
    protected LoadingPage.LoadResult load() {
        return LoadingPage.LoadResult.SUCCEED;
    }

    @Override
    public int getLayout() {
        return R.layout.activity_pay_password;
    }
    
    @Override
    public void getBundle() {
        if (getIntent().getExtras() != null) {
            token = getIntent().getExtras().getString("token");
        }
        mLastAct = BaseActivity.getLastActivity();
        super.getBundle();
    }

    @Override
    public View initView(View mLoadedView) {
        ImageButton gl_left = (ImageButton) mLoadedView
                .findViewById(R.id.reset_pay_gl_left);

        et_pay_password = (MaxPayLengthEditText) mLoadedView
                .findViewById(R.id.et_pay_password);
        et_pay_password_confirm = (MaxPayLengthEditText) mLoadedView
                .findViewById(R.id.et_pay_password_confirm);

        Button btn_commit = (Button) mLoadedView.findViewById(R.id.btn_commit);
        btn_commit.setOnClickListener(this);
        
        gl_left.setOnClickListener(this);
        setMethodState(et_pay_password);
        return mLoadedView;
    }
    
    @Override
    public boolean reInputState(MotionEvent ev){
        if (null != et_pay_password
                && !ViewUtils.isTouchInView(ev, et_pay_password)
                && !ViewUtils.isTouchInView(ev, et_pay_password_confirm)) {
            if(inputManager.isActive(et_pay_password))
                inputManager.hideSoftInputFromWindow(
                        et_pay_password.getWindowToken(), 0);
            else if(inputManager.isActive(et_pay_password_confirm)){
                inputManager.hideSoftInputFromWindow(
                        et_pay_password_confirm.getWindowToken(), 0);
            }
            else return false;
            return true;
        }
        return false;
    }
    

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_commit :
                if (checkEdittext()) {
                    startResetPayTask();
                }
                break;
            case R.id.reset_pay_gl_left:
                // Only onConfirm closes the page; cancel keeps the user on it with the typed input
                // intact.
                DialogUtils.showResetPassword(this, getResources().getString(R.string.reset_pay_password_dialog), new DialogUtils.OnClickConfirmListener() {
                    @Override
                    public void onConfirm() {
                        finish();
                    }
                    @Override
                    public void onCancel() {
                    }
                });
                break;

            default :
                break;
        }
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK){
            DialogUtils.showResetPassword(this, getResources().getString(R.string.reset_pay_password_dialog), new DialogUtils.OnClickConfirmListener() {
                
                @Override
                public void onConfirm() {
                    finish();
                }
                @Override
                public void onCancel() {
                }
            });
            // Consuming the back key stops the default close, so the dialog alone decides whether
            // the page finishes.
            return true;
        }
        return super.onKeyDown(keyCode, event);
        
    }

    private void startResetPayTask() {
        
        RequestParams params = new RequestParams();
        params.put("token", token);
        // The password is trimmed exactly as in checkEdittext, so the hashed value is the one that
        // was validated; the plain text is never sent.
        params.put("new_password", StringUtils.getMD5(et_pay_password.getText().toString().trim()));
        
        TaskMgr.doPut(this, PageViewURL.PAY_RESET, params,
                new DjHttpRespHandler(false) {
                    @Override
                    public void onSuccess(String resp) {
                        super.onSuccess(resp);
                        try {
                            // Success is signalled only by a body of exactly "true". Both
                            // activities are closed before PayPwdsetAct starts, so back from there
                            // does not return to this form.
                            if (StringUtils.isEquals(resp, "true")) {
                                UIUtils.showToastSafe(R.string.reset_pay_password_success);
                                if (mLastAct != null && !mLastAct.isFinishing())
                                    mLastAct.finishItSelf();
                                finish();
                                UIUtils.startActivity(PayPwdsetAct.class, true);
                            } else {
                                JSONObject jo = JSONParser.decodeResp(resp,
                                        getContext());
                                if (jo != null) {
                                    // Shows the server's message when the decoded JSON has a
                                    // "code" field; otherwise it shows the
                                    // set_pay_password_success string.
                                    UIUtils.showToastSafe(jo.has("code") ? jo.optString("message")
                                                    : getString(R.string.set_pay_password_success));
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Checks run in order and only the first failure shows a toast; the method returns true only
     * if every check passes. For example, "12345" in both fields fails the length check
     * (password_pay_less), and "123456" against "123457" fails the match (password_not_equals).
     */
    private boolean checkEdittext() {
        boolean valid = false;
        String pay_pwd = et_pay_password.getText().toString().trim();// 支付密码
        String pay_pwd_confirm = et_pay_password_confirm.getText().toString()
                .trim();// 支付密码确认

        if (StringUtils.isEmpty(pay_pwd)) {
            UIUtils.showToastSafe(R.string.password_none);
        } else if (StringUtils.isEmpty(pay_pwd_confirm)) {
            UIUtils.showToastSafe(R.string.password_none_confirm);
        } else if (pay_pwd.length()!=6||pay_pwd_confirm.length()!=6) {
            UIUtils.showToastSafe(R.string.password_pay_less);
        } else if (!StringUtils.isEquals(pay_pwd, pay_pwd_confirm)) {
            UIUtils.showToastSafe(R.string.password_not_equals);
        } else {
            valid = true;
        }
        return valid;

    }
}
