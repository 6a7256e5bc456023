/*
 * About screen for the app. It shows the current version, opens the user agreement, and offers two
 * call buttons that start a dialog to phone a number held in SPUtils. getBundle reads the COMPANY
 * flag from the intent, initView sets the title and registers this activity as the click listener,
 * and onClick passes the flag on when it opens the agreement screen.
 */
package com.alterex.eagle.personal.settings;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.alterex.eagle.R;
import com.alterex.eagle.base.BaseActivity;
import com.pelnodor.task.http.EightAsyncHttpResponseHandler;
import com.alterex.eagle.personal.UserAgreeMentAct;
import com.alterex.eagle.tools.DialogUtils;
import com.alterex.eagle.tools.PackageUtils;
import com.alterex.eagle.tools.SPUtils;
import com.alterex.eagle.tools.UIUtils;
import com.alterex.eagle.tools.Utils;
import com.alterex.eagle.view.FontsTextView;
import com.alterex.eagle.view.LoadingPage;

/**
 * 车位资产-关于我们
 *
 */
public class ParkAboutAct extends BaseActivity{

    private LinearLayout ll_user_protocol;
    private Button btn_call_hour,btn_call_work_day;
    /**
     * Stays false when the intent has no extras, and is only forwarded to UserAgreeMentAct.
     */
    private boolean isCompany;

    @Override
    protected LoadingPage.LoadResult load() {
        // No data is fetched, so the loading page reports success at once and goes straight to
        // initView.
        return LoadingPage.LoadResult.SUCCEED;
    }

    @Override
    public int getLayout() {
        return R.layout.activity_about;
    }

    @Override
    public void getBundle() {
        super.getBundle();
        if (getIntent().getExtras() != null){
            // Bundle.getBoolean returns false when the COMPANY key is absent, so a caller that
            // sends extras without the flag gets the non-company agreement.
            isCompany = getIntent().getExtras().getBoolean("COMPANY");
        }
    }

    @Override
    public View initView(View mLoadedView) {
        assignLeftImageRightText(R.drawable.back_more_btn_nav,null,getResources().getString(R.string.park_about));
        FontsTextView tv_curr_level = (FontsTextView) mLoadedView.findViewById(R.id.tv_curr_level);
        btn_call_hour      = (Button)mLoadedView.findViewById(R.id.btn_call_hour);
        btn_call_work_day  = (Button)mLoadedView.findViewById(R.id.btn_call_work_day);
        ll_user_protocol   = (LinearLayout)mLoadedView.findViewById(R.id.ll_user_protocol);

        // The version name from PackageUtils is appended after the literal prefix and the letter
        // V.
        tv_curr_level.setText("当前版本：V" + PackageUtils.getVersionName());

        ll_user_protocol.setOnClickListener(this);
        btn_call_hour.setOnClickListener(this);
        btn_call_work_day.setOnClickListener(this);



        return mLoadedView;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.ll_user_protocol:
                Bundle bundle = new Bundle();
                bundle.putBoolean("COMPANY",isCompany);
                UIUtils.startActivity(this, UserAgreeMentAct.class, false, bundle);
                break;
            case R.id.btn_call_hour:
                // A return value of -1 from getAPNType is treated as no network: the user gets a
                // toast and no dialog opens.
                if(Utils.getAPNType(this) == -1) {
                    UIUtils.showToastSafe(getResources().getString(R.string.net_Error));
                    return;
                }
                // The static mIsService flag on the HTTP handler blocks the call with a
                // service-error toast, checked only after the network check passes.
                if(EightAsyncHttpResponseHandler.mIsService){
                    UIUtils.showToastSafe(getString(R.string.net_service_error));
                    return;
                }
                // The number comes from the stored servicePhone value, or an empty string if none
                // was stored. The trailing 1 is passed through unchanged to DialogUtils.
                DialogUtils.showCallTelDialog(this, SPUtils.getString("servicePhone",""),getResources().getString(R.string.call_service_phone),getResources().getString(R.string.cancel),getResources().getString(R.string.call), 1);
                break;
            case R.id.btn_call_work_day:
                if(Utils.getAPNType(this) == -1) {
                    UIUtils.showToastSafe(getResources().getString(R.string.net_Error));
                    return;
                }
                if(EightAsyncHttpResponseHandler.mIsService){
                    UIUtils.showToastSafe(getString(R.string.net_service_error));
                    return;
                }
                // Same checks as the hour button, but it dials the stored dayPhone value.
                DialogUtils.showCallTelDialog(this,SPUtils.getString("dayPhone",""),getResources().getString(R.string.call_service_phone),getResources().getString(R.string.cancel),getResources().getString(R.string.call),1);
                break;
            // Both back ids share one branch that closes the screen.
            case R.id.rl_left://返回
            case R.id.gl_left://返回
                finishSelf();
                break;

        }
    }
}
