/*
 * Runs a company-account login screen. It fetches a company list from the server, lets the user
 * pick one in a single-choice dialog, checks the account, password and agreement box, and then
 * posts the login. getBundle reads an optional login name and company from the intent, and
 * initData needs those fields set first. The list callback, the dialog and the login request all
 * share selectPosition, which decides which company id is sent. After a successful login, the user
 * is stored and the push id is registered. Then the user either goes on to set a new password or
 * lands on the company home screen.
 */
package com.alterex.eagle.account;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputFilter;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;

import cn.jpush.android.api.JPushInterface;

import com.alterex.eagle.PageViewURL;
import com.alterex.eagle.R;
import com.alterex.eagle.activities.MainActivity;
import com.alterex.eagle.base.BaseActivity;
import com.alterex.eagle.company.CompanyHomeActivity;
import com.alterex.eagle.constants.EdConstants;
import com.pelnodor.utils.ErrorType;
import com.alterex.eagle.http.task.DjHttpRespHandler;
import com.alterex.eagle.http.task.TaskMgr;
import com.alterex.eagle.model.AccountLock;
import com.alterex.eagle.model.CompanyList;
import com.alterex.eagle.personal.UserAgreeMentAct;
import com.alterex.eagle.tools.CompanyUserUtils;
import com.alterex.eagle.tools.DialogUtils;
import com.alterex.eagle.tools.JSONUtils;
import com.alterex.eagle.tools.PermissionUtils;
import com.alterex.eagle.tools.RemoteConfigHelper;
import com.alterex.eagle.tools.StringUtils;
import com.alterex.eagle.tools.UIUtils;
import com.alterex.eagle.view.EditLengthFilter;
import com.alterex.eagle.view.LoadingPage;
import com.alterex.eagle.view.XEditText;
import com.loopj.android.http.RequestParams;

import java.io.Serializable;
import java.util.List;

import org.json.JSONObject;

public class CompanyUserLoginActivity extends BaseActivity {

    @BindView(R.id.tv_select_company_name)
    TextView tvSelectCompanyName;
    @BindView(R.id.rl_select_company_name)
    RelativeLayout rlSelectCompanyName;
    @BindView(R.id.xedt_input_login_account)
    XEditText xedtInputLoginAccount;
    @BindView(R.id.xedt_input_login_secret)
    XEditText xedtInputLoginSecret;
    @BindView(R.id.btn_login)
    Button btnLogin;
    @BindView(R.id.btn_forget_pwd)
    Button btnForgetPwd;
    @BindView(R.id.rb_user_protocol)
    RadioButton rbUserProtocol;
    @BindView(R.id.tv_user_protocol)
    TextView tvUserProtocol;
    @BindView(R.id.rl_company_user_login)
    RelativeLayout rlCompanyUserLogin;
    /**
     * Stays null until a list response parses. The company row checks for null to decide whether
     * it must fetch the list again.
     */
    private List<CompanyList.ItemsBean> companyListBean;
    /**
     * Company names in the same order as companyListBean, so an index into one also selects the
     * other. These are the rows of the choice dialog.
     */
    private String[] company;
    private String loginAccount;
    private String loginSecret;
    /**
     * Index of the chosen company, starting at 0. The dialog sets it on each row tap, and a
     * successful list load sets it by matching the passed-in company's id.
     */
    private int selectPosition = 0;
    /**
     * Flipped on each tap of the agreement button and written back to it, so a second tap unchecks
     * the button.
     */
    private boolean isSelect = true;
    private String companyName;
    private String loginName;
    /**
     * Company passed in through the intent. It supplies the shown name and is the fallback for the
     * company id when no list has loaded.
     */
    private CompanyList.ItemsBean gongsi;
    /**
     * Set when the user taps the company row before any list exists, so the next parsed list opens
     * the dialog by itself.
     */
    private boolean isClick = false;
    /**
     * Kept so the loading view can be added again with the same centered, full-size layout when
     * the list is fetched again.
     */
    private RelativeLayout.LayoutParams params;

    @Override
    protected LoadingPage.LoadResult load() {
        return LoadingPage.LoadResult.SUCCEED;
    }

    @Override
    public int getLayout() {
        return R.layout.activity_company_user_login;
    }


    @Override
    public void getBundle() {
        super.getBundle();
        // Both extras are optional, and each field stays null when its extra is missing.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            if (bundle.getString("loginName") != null) {
                loginName = bundle.getString("loginName");
            }
            if (bundle.getSerializable("gongsi") != null) {
                gongsi = (CompanyList.ItemsBean) bundle.getSerializable("gongsi");
            }
        }
    }

    @Override
    public View initView(View mLoadedView) {
        assignEvent(R.drawable.back_more_btn_nav, 0, getString(R.string.company_login));
        // The company row cannot be tapped while the first list request is in flight. Each
        // callback of that request turns the row back on.
        rlSelectCompanyName.setEnabled(false);
        // The loading view covers the layout centered. Every list callback removes it again.
        params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        rlCompanyUserLogin.addView(mLoading, params);
        // Both inputs use EditLengthFilter with a limit of 20, and the last argument is 1 for the
        // account and 2 for the secret.
        xedtInputLoginAccount.setFilters(new InputFilter[]{new EditLengthFilter(20, this, 1)});
        xedtInputLoginSecret.setFilters(new InputFilter[]{new EditLengthFilter(20, this, 2)});
        startCompanyListTask();
        initListener();
        initData();
        return mLoadedView;
    }

    /**
     * The account is filled in only when both a name and a company came in, so a name alone is
     * ignored. The company name is shown whenever a company came in, which lets the empty-name
     * check in startLoginTask pass without opening the dialog.
     */
    private void initData() {
        if (loginName != null && gongsi != null) {
            xedtInputLoginAccount.setText(loginName);
        }
        if (gongsi != null) {
            tvSelectCompanyName.setText(gongsi.name);
        }
    }

    /**
     * 获取合作公司列表
     */
    private void startCompanyListTask() {
        // GET with no parameters. Each outcome removes the loading view and enables the company
        // row. Only a parse exception or a request failure retries by itself.
        TaskMgr.doGet(this, PageViewURL.COMPANY_LIST, null, new DjHttpRespHandler(false) {
            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                rlCompanyUserLogin.removeView(mLoading);
                rlSelectCompanyName.setEnabled(true);
                try {
                    CompanyList companyList = JSONUtils.fromJson(t, CompanyList.class);
                    if (companyList != null) {
                        companyListBean = companyList.items;
                        // An empty list leaves company empty while companyListBean is non-null. A
                        // tap on the row then shows the no-company toast instead of fetching
                        // again.
                        company = new String[companyListBean.size()];
                        if (companyListBean.size() != 0) {
                            for (int i = 0; i < companyListBean.size(); i++) {
                                company[i] = companyListBean.get(i).name;
                            }
                            if (isClick) {
                                isClick = false;
                                showSingleChoiceDialog(company);
                            }
                            // Keeps the last index whose id equals the passed-in company's id.
                            // With list ids 3, 7, 9 and a passed-in id of 7, selectPosition
                            // becomes 1. If nothing matches, selectPosition keeps its previous
                            // value.
                            if (gongsi != null) {
                                for (int i = 0; i < companyListBean.size(); i++) {
                                    if (gongsi.id == companyListBean.get(i).id) {
                                        selectPosition = i;
                                    }
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            startCompanyListTask();
                        }
                    }, 500);
                }
            }

            @Override
            public void onFailure(Throwable error) {
                super.onFailure(error);
                rlCompanyUserLogin.removeView(mLoading);
                rlSelectCompanyName.setEnabled(true);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        startCompanyListTask();
                    }
                }, 500);
            }

            @Override
            public void onServerError() {
                super.onServerError();
                rlCompanyUserLogin.removeView(mLoading);
                rlSelectCompanyName.setEnabled(true);
            }

            @Override
            public void onNetworkError(Context context, ErrorType type) {
                super.onNetworkError(context, type);
                rlCompanyUserLogin.removeView(mLoading);
                rlSelectCompanyName.setEnabled(true);
            }
        });
    }

    private void initListener() {
        rlSelectCompanyName.setOnClickListener(this);
        btnLogin.setOnClickListener(this);
        btnForgetPwd.setOnClickListener(this);
        rbUserProtocol.setOnClickListener(this);
        tvUserProtocol.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_user_protocol:
                Bundle bundle = new Bundle();
                bundle.putBoolean("COMPANY", true);
                UIUtils.startActivity(this, UserAgreeMentAct.class, false, bundle);
                break;
            case R.id.btn_login:
                // Disabled to block double submits. Every outcome of startLoginTask turns the
                // button back on, except the one that opens the company home.
                btnLogin.setEnabled(false);
                startLoginTask();
                break;
            case R.id.rl_select_company_name:
                // With no list yet, the overlay is shown again before refetching. removeView comes
                // first because adding a view that already has a parent throws.
                if (companyListBean == null) {
                    isClick = true;
                    rlCompanyUserLogin.removeView(mLoading);
                    rlCompanyUserLogin.addView(mLoading, params);
                    startCompanyListTask();
                } else if (companyListBean != null && companyListBean.size() == 0) {
                    // The list loaded but was empty, so there is nothing to choose.
                    UIUtils.showToastSafe(R.string.no_company_cooperate);
                } else {
                    showSingleChoiceDialog(company);
                }
                break;
            case R.id.rb_user_protocol:
                // The radio button is driven from isSelect on each tap, which lets the user
                // uncheck it.
                if (isSelect) {
                    isSelect = false;
                    rbUserProtocol.setChecked(false);
                } else {
                    isSelect = true;
                    rbUserProtocol.setChecked(true);
                }
                break;
            case R.id.btn_forget_pwd:
                UIUtils.startActivity(this, ForgetCompanyPwdActivity.class, false, null);
                break;
        }
    }

    /**
     * 合作公司登录
     */
    private void startLoginTask() {
        /**拿不到读取手机状态权限时，提示去设置中开启**/
        if (!PermissionUtils.isGrantedAllPermission(this, EdConstants.readPhonePer, "获取手机设备信息", false)) {
            // Without the phone-state permission, the dialog's confirm button opens the app
            // settings, and the login goes no further than re-enabling the button.
            DialogUtils.showMdDialog(this, UIUtils.getString(R.string.read_phone_title), UIUtils.getString(R.string.read_phone_msg),
                    UIUtils.getString(R.string.update_version_waiting), UIUtils.getString(R.string.car_info_set), new DialogUtils.OnClickConfirmListener() {
                        @Override
                        public void onConfirm() {
                            PermissionUtils.setmActivity(CompanyUserLoginActivity.this);
                            PermissionUtils.startAppSettings();
                        }

                        @Override
                        public void onCancel() {

                        }
                    });
            btnLogin.setEnabled(true);
        } else {
            // The checks run in order and stop at the first failure, each showing its own toast.
            // For example, with account "abc12" (5 characters) and an empty password, only the
            // account-length toast appears.
            companyName = tvSelectCompanyName.getText().toString().trim();
            loginAccount = xedtInputLoginAccount.getText().toString().trim();
            loginSecret = xedtInputLoginSecret.getText().toString().trim();
            if (StringUtils.isEmpty(companyName)) {
                btnLogin.setEnabled(true);
                UIUtils.showToastSafe(R.string.please_select_company);
            } else if (StringUtils.isEmpty(loginAccount)) {
                btnLogin.setEnabled(true);
                UIUtils.showToastSafe(R.string.please_input_company_login_account);
            } else if (loginAccount.length() < 6) {
                btnLogin.setEnabled(true);
                UIUtils.showToastSafe(R.string.please_input_company_account);
            } else if (StringUtils.isEmpty(loginSecret)) {
                btnLogin.setEnabled(true);
                UIUtils.showToastSafe(R.string.password_none);
            } else if (loginSecret.length() < 6) {
                btnLogin.setEnabled(true);
                UIUtils.showToastSafe(R.string.company_secret_length);
            } else if (!rbUserProtocol.isChecked()) {
                btnLogin.setEnabled(true);
                UIUtils.showToastSafe(R.string.please_read_user_protocol);
            } else {
                RequestParams params = new RequestParams();
                params.put("login_name", loginAccount);
                params.put("password", loginSecret);
                // firm_id comes from selectPosition, not from the shown name, so the two stay
                // paired only through the company dialog or the id match after the list loads.
                // Until a list has loaded, the shown name is the passed-in company's, so its id is sent.
                params.put("firm_id", companyListBean == null || companyListBean.isEmpty() ? gongsi.id : companyListBean.get(selectPosition).id);
                // The device identifier and a fixed device type go out with every login.
                params.put("imei", RemoteConfigHelper.getImei(this));
                params.put("device_type", "android");
                // A response with a "code" or "error" field means the login was refused. Any other
                // JSON object counts as success.
                TaskMgr.doPost(this, PageViewURL.COMPANY_LOGIN, params, new DjHttpRespHandler(false) {
                    @Override
                    public void onSuccess(JSONObject jo) {
                        super.onSuccess(jo);
                        try {
                            // The button is re-enabled first. After showing the message, codes 601
                            // and 602 also clear the password box, while 613 only shows the
                            // message. Codes 4000 and 4001 show a server-worded dialog parsed into
                            // AccountLock, whose buttons do nothing. Any other code only
                            // re-enables the button.
                            if (jo.has("code")) {
                                btnLogin.setEnabled(true);
                                if (jo.optInt("code") == 601) {
                                    UIUtils.showToastSafe(jo.optString("message"));
                                    xedtInputLoginSecret.setText("");
                                } else if (jo.optInt("code") == 602) {
                                    UIUtils.showToastSafe(jo.optString("message"));
                                    xedtInputLoginSecret.setText("");
                                } else if (jo.optInt("code") == 613) {
                                    UIUtils.showToastSafe(jo.optString("message"));
                                } else if (jo.optInt("code") == 4000) {
                                    AccountLock accountLock = JSONUtils.fromJson(jo.toString(), AccountLock.class);
                                    DialogUtils.showMdDialog(CompanyUserLoginActivity.this, accountLock.title, accountLock.message, accountLock.right_btn, accountLock.left_btn, new DialogUtils.OnClickConfirmListener() {
                                        @Override
                                        public void onConfirm() {

                                        }

                                        @Override
                                        public void onCancel() {

                                        }
                                    });
                                } else if (jo.optInt("code") == 4001) {
                                    AccountLock accountLock = JSONUtils.fromJson(jo.toString(), AccountLock.class);
                                    DialogUtils.showMdDialog(CompanyUserLoginActivity.this, accountLock.title, accountLock.message, accountLock.right_btn, accountLock.left_btn, new DialogUtils.OnClickConfirmListener() {
                                        @Override
                                        public void onConfirm() {

                                        }

                                        @Override
                                        public void onCancel() {

                                        }
                                    });
                                }
                            } else if (jo != null && jo.has("error")) {
                                btnLogin.setEnabled(true);
                                UIUtils.showToastSafe(jo.optString("error"));
                            } else {
                                // The response is saved before beforeLogin, which reads
                                // CompanyUserUtils.user, and before the phone is loaded back from
                                // storage.
                                btnLogin.setBackgroundColor(getResources().getColor(R.color.text_color));
                                CompanyUserUtils.saveUserToSp(jo.toString());
                                beforeLogin();
                                String phone = CompanyUserUtils.loadUserFromSp().getPhone();
                                // org.json's optString returns an empty string for a missing key,
                                // not null, so a response without is_initpwd takes the branch that
                                // opens the company home.
                                if (jo.optString("is_initpwd") != null) {
                                    // For "yes", the session is logged out again and the button
                                    // restored. The dialog's confirm opens the password screen
                                    // with isFirst, the login name, the stored phone and the
                                    // chosen company.
                                    if (jo.optString("is_initpwd").equals("yes")) {
                                        btnLogin.setEnabled(true);
                                        btnLogin.setBackgroundColor(getResources().getColor(R.color.main_color));
                                        CompanyUserUtils.logout(CompanyUserLoginActivity.this);
                                        DialogUtils.showSingleDialog(CompanyUserLoginActivity.this, UIUtils.getString(R.string.company_init_pwd_tips), new DialogUtils.OnClickConfirmListener() {
                                            @Override
                                            public void onConfirm() {
                                                Bundle bundle = new Bundle();
                                                bundle.putBoolean("isFirst", true);
                                                bundle.putString("loginName", loginAccount);
                                                bundle.putString("phone", phone);
                                                // Picks the company the same way firm_id was picked:
                                                // the passed-in company when no list has loaded,
                                                // otherwise the one at selectPosition.
                                                bundle.putSerializable("gongsi", companyListBean == null || companyListBean.isEmpty() ? gongsi : (Serializable) companyListBean.get(selectPosition));
                                                UIUtils.startActivity(CompanyUserLoginActivity.this, ForgetCompanyPwdActivity.class, false, bundle);
                                            }

                                            @Override
                                            public void onCancel() {

                                            }
                                        });
                                    } else {
                                        // MainActivity.instance is null once the main screen is destroyed.
                                        UIUtils.startActivity(CompanyUserLoginActivity.this, CompanyHomeActivity.class, false, null);
                                        if (MainActivity.instance != null) {
                                            MainActivity.instance.finish();
                                        }
                                        finishAll();
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            btnLogin.setEnabled(true);
                        }
                    }

                    @Override
                    public void onFailure(Throwable error) {
                        super.onFailure(error);
                        btnLogin.setEnabled(true);
                    }

                    @Override
                    public void onServerError() {
                        super.onServerError();
                        btnLogin.setEnabled(true);
                    }

                    @Override
                    public void onNetworkError(Context context, ErrorType type) {
                        super.onNetworkError(context, type);
                        btnLogin.setEnabled(true);
                    }
                });
            }
        }
    }

    /**
     * Tapping a row sets selectPosition at once, before and regardless of Confirm. Only Confirm
     * copies that row's name into the company text view. The dialog opens on the current
     * selectPosition.
     */
    private void showSingleChoiceDialog(String[] items) {
        AlertDialog.Builder singleChoiceDialog =
                new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        singleChoiceDialog.setTitle(UIUtils.getString(R.string.select));
        // 第二个参数是默认选项
        singleChoiceDialog.setSingleChoiceItems(items, selectPosition,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        selectPosition = which;
                    }
                });
        singleChoiceDialog.setPositiveButton(UIUtils.getString(R.string.confirm),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        tvSelectCompanyName.setText(company[selectPosition]);
                    }
                });
        singleChoiceDialog.setNegativeButton(UIUtils.getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        singleChoiceDialog.show();
    }

    /**
     * Sends the JPush registration id with a PUT and sets the push alias to the stored user's id.
     * login runs only after the PUT succeeds. A failed PUT does nothing further.
     */
    private synchronized void beforeLogin() {
        RequestParams requestParams = new RequestParams();
        requestParams.put("registration_id", JPushInterface.getRegistrationID(this));
        JPushInterface.setAlias(this, CompanyUserUtils.user.getId() + "", null);
        TaskMgr.doPut(this, PageViewURL.JPUSH_ID, requestParams, new DjHttpRespHandler(false) {
            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                try {
                    login();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable error) {
                super.onFailure(error);
            }
        });

    }

    /**
     * Its only effect is clearing a flag through CompanyUserUtils.setAny(false).
     */
    private synchronized void login() {
        CompanyUserUtils.setAny(false);
    }
}
