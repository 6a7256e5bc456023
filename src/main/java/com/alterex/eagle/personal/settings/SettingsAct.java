/*
 * Settings screen. It shows the cache size and app version and handles four actions: clearing the
 * cache after confirmation, checking for updates, opening the about screen, and logging out after
 * confirmation. getBundle sets isCompany from the intent. onClick then reads that flag when it
 * opens the about screen and when it picks between the company and personal logout paths.
 */
package com.alterex.eagle.personal.settings;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.alterex.eagle.R;
import com.alterex.eagle.account.LoginActivity;
import com.alterex.eagle.base.BaseActivity;
import com.alterex.eagle.company.CompanyHomeActivity;
import com.alterex.eagle.tools.CompanyUserUtils;
import com.alterex.eagle.tools.DialogUtils;
import com.alterex.eagle.tools.PackageUtils;
import com.alterex.eagle.tools.SPUtils;
import com.alterex.eagle.tools.StringUtils;
import com.alterex.eagle.tools.UIHelper;
import com.alterex.eagle.tools.UIUtils;
import com.alterex.eagle.tools.UserUtils;
import com.alterex.eagle.tools.Utils;
import com.alterex.eagle.view.FontsTextView;
import com.alterex.eagle.view.LoadingPage;
import com.alterex.eagle.view.UpdateDialog;
import com.tendcloud.tenddata.TCAgent;

/**
 * 车位资产-设置
 *
 */
public class SettingsAct extends BaseActivity {

    private FontsTextView tv_cache,tv_version;
    private Button btn_quit_login;
    /**
     * Defaults to false when the intent carries no extras, which selects the personal logout path
     * and a false flag for the about screen.
     */
    private boolean isCompany = false;

    @Override
    protected LoadingPage.LoadResult load() {
        return LoadingPage.LoadResult.SUCCEED;
    }

    @Override
    public int getLayout() {
        return R.layout.activity_setting;
    }

    @Override
    public void getBundle() {
        super.getBundle();
        if (getIntent().getExtras() != null){

            isCompany = getIntent().getExtras().getBoolean("COMPANY");

        }
    }

    @Override
    public View initView(View mLoadedView) {
        assignLeftImageRightText(R.drawable.back_more_btn_nav, null, getResources().getString(R.string.setting));
        tv_cache = (FontsTextView)mLoadedView.findViewById(R.id.tv_cache);
        tv_version = (FontsTextView)mLoadedView.findViewById(R.id.tv_version);
        // Shows the size string from UIHelper. The confirm handler below compares that same kind
        // of string against "0KB".
        tv_cache.setText(UIHelper.getCacheSize(this));
        tv_version.setText("V"+PackageUtils.getVersionName());
        LinearLayout ib_clear_cache = (LinearLayout)mLoadedView.findViewById(R.id.ib_clear_cache);
        LinearLayout ib_check_update = (LinearLayout)mLoadedView.findViewById(R.id.ib_check_update);
        LinearLayout ib_park_about = (LinearLayout)mLoadedView.findViewById(R.id.ib_park_about);
        btn_quit_login = (Button)mLoadedView.findViewById(R.id.btn_quit_login);
        ib_clear_cache.setOnClickListener(this);
        ib_check_update.setOnClickListener(this);
        ib_park_about.setOnClickListener(this);
        btn_quit_login.setOnClickListener(this);
        return mLoadedView;
    }

    @Override
    public void onClick(View v) {
        // The base class handles the click first, and then the switch acts on the ids of this
        // screen.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.rl_left://返回
            case R.id.gl_left://返回
                this.finish();
                break;
            case R.id.ib_clear_cache: //清除缓存
                DialogUtils.showMdDialog(this, getResources().getString(R.string.clear_cache), getResources().getString(R.string.sure_clear),getResources().getString(R.string.cancel), getResources().getString(R.string.confirm), new DialogUtils.OnClickConfirmListener() {
                    @Override
                    public void onConfirm() {
                        // The size is read before clearing so that the toast reports how much was
                        // removed. Reading it afterwards would report the emptied cache instead.
                        String size = UIHelper.getCacheSize(SettingsAct.this);
                        UIHelper.clearCache(SettingsAct.this);
                        // Only the exact string "0KB" counts as empty. Any other string, such as
                        // "1.2MB", is formatted into the clear_cache_size message.
                        if (StringUtils.isEquals("0KB", size))
                            UIUtils.showToastSafe(R.string.no_cache_data);
                        else
                            UIUtils.showToastSafe(String.format(SettingsAct.this.getString(R.string.clear_cache_size), size));
                        // The label is set to "0KB" directly instead of measuring the cache again.
                        tv_cache.setText("0KB");
                    }

                    @Override
                    public void onCancel() {

                    }
                });
                // The analytics event is sent as soon as the dialog is shown, so it counts taps
                // whether the user confirms or cancels.
                TCAgent.onEvent(this, "WD_0290_button", "02");
                break;
            case R.id.ib_check_update: //检查更新
                // Without a network the update check is skipped and only a toast appears.
                if (Utils.getAPNType(this) == -1) {
                    UIUtils.showToastSafe(getResources().getString(R.string.net_Error));
                    return;
                }
                // The listener ignores the result, so this screen does nothing more after the
                // update dialog closes.
                UIHelper.startTask(SettingsAct.this, new UpdateDialog.ConfirmListener() {
                    @Override
                    public void onConfirm(boolean flag, boolean metaIsUpdate) {
                    }


                });
                break;
            case R.id.ib_park_about: // 关于车位资产
                // Forwards isCompany as a boolean under COMPANY, which ParkAboutAct reads back
                // with getBoolean.
                Bundle bundle = new Bundle();
                bundle.putBoolean("COMPANY",isCompany);
                UIUtils.startActivity(this, ParkAboutAct.class, false, bundle);
                break;
            case R.id.btn_quit_login: // 退出登录
                // The cancel and confirm buttons use literal labels here instead of string
                // resources.
                DialogUtils.showMdDialog(this,getResources().getString(R.string.logout),getResources().getString(R.string.sure_logout),"否","是",new DialogUtils.OnClickConfirmListener() {
                    @Override
                    public void onConfirm() {
                        // The company logout starts the login screen before finishing the others.
                        if (isCompany) {
                            CompanyUserUtils.logout(SettingsAct.this);
                            Bundle bundle = new Bundle();
                            // Unlike the about-screen bundle, COMPANY is sent here as a String
                            // whose value is "COMPANY", not as a boolean.
                            bundle.putString("COMPANY", "COMPANY");
                            // Passes the stored userPhone, or an empty string, on to the login
                            // screen.
                            bundle.putString("phone", SPUtils.getString("userPhone",""));
                            UIUtils.startActivity(SettingsAct.this, LoginActivity.class, false, bundle);
                            UIUtils.bottomEnter(SettingsAct.this);
                            // companyInstance is a static reference that may be null, so it is
                            // checked before the company home screen is closed.
                            if (CompanyHomeActivity.companyInstance != null) CompanyHomeActivity.companyInstance.finish();
                            finishAll();
                        } else{
                            // The personal path logs out, broadcasts the logout, and closes only
                            // this activity without opening the login screen.
                            UserUtils.logout(SettingsAct.this);
                            UIHelper.sendLogoutBroad(mBaseAct);
                            finish();
                        }

                    }

                    @Override
                    public void onCancel() {

                    }
                });
                break;
        }
    }


}
