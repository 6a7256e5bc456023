/*
 * Follows a first sign-in with two choices, skipping or setting up car info, and checks whether a
 * registration gift applies. initView requests the current gift for event user_reg. When the
 * server reports a gift that is a direct award, a gift dialog is shown and showAwardFirst reports
 * that it was shown. onResume and onPause bracket the page for TCAgent analytics under one page
 * name.
 */
package com.alterex.eagle.account;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.alterex.eagle.PageViewURL;
import com.alterex.eagle.R;
import com.alterex.eagle.base.BaseActivity;
import com.alterex.eagle.http.task.DjHttpRespHandler;
import com.alterex.eagle.http.task.TaskMgr;
import com.alterex.eagle.model.GiveShieldsInfo;
import com.alterex.eagle.personal.carinfo.CarInfoAct;
import com.alterex.eagle.tools.DialogUtils;
import com.alterex.eagle.tools.JSONUtils;
import com.alterex.eagle.tools.UIUtils;
import com.alterex.eagle.view.LoadingPage;
import com.loopj.android.http.RequestParams;
import com.tendcloud.tenddata.TCAgent;

import org.json.JSONObject;

public class RegisterSuccessActivity extends BaseActivity {

    private TextView tv_skip;
    private Button btn_set_car_info;
    private GiveShieldsInfo giveShieldsInfo;

    @Override
    protected LoadingPage.LoadResult load() {
        return  LoadingPage.LoadResult.SUCCEED;
    }

    @Override
    public int getLayout() {
        return R.layout.activity_register_success;
    }

    @Override
    public View initView(View mLoadedView) {
        tv_skip = (TextView) mLoadedView.findViewById(R.id.tv_skip);
        btn_set_car_info = (Button) mLoadedView.findViewById(R.id.btn_set_car_info);
        // The gift request starts before the click listeners are set; its result only affects
        // dialogs, not the buttons.
        hasGiveShields();
        tv_skip.setOnClickListener(this);
        btn_set_car_info.setOnClickListener(this);
        return mLoadedView;
    }

    private void hasGiveShields(){
        RequestParams params = new RequestParams();
        params.put("event_type", "user_reg");
        TaskMgr.doGet(this, PageViewURL.USER_CURRENT_GIVE_SHIELD, params, new DjHttpRespHandler(false) {
            @Override
            public void onSuccess(JSONObject jo) {
                super.onSuccess(jo);
               giveShieldsInfo = JSONUtils.fromJson(jo.toString(), GiveShieldsInfo.class);
                // Flags are compared as strings: has_give_shields must be "1", and both it and
                // give_shields_type must be present, since equals is called on them. An html award
                // type is matched but nothing is done for it, and any other type is ignored.
                if (giveShieldsInfo.has_give_shields.equals("1")) {
                    //用户有赠送屏蔽器
                    if (giveShieldsInfo.give_shields_type.equals("direct")) {
                        //如果是直接奖励
                        DialogUtils.showGiveShieldsDialog(RegisterSuccessActivity.this, giveShieldsInfo);
                        // Reports the shown award right after opening the dialog, using
                        // user_income_detail_id from the same response kept in giveShieldsInfo.
                        showAwardFirst();
                    } else if (giveShieldsInfo.give_shields_type.equals("html")) {
                        //如果是跳转到H5界面
                    }
                }
            }
        });
    }

    /**
     * 首次弹出中奖提示界面，保存至WebServer
     */
    private void showAwardFirst(){
        RequestParams params = new RequestParams();
        params.put("user_income_detail_id", giveShieldsInfo.user_income_detail_id);
        TaskMgr.doPost(RegisterSuccessActivity.this, PageViewURL.USER_CURRENT_GIVE_SHIELD_SHOW, params, new DjHttpRespHandler(false){
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                try{
                    // The reply is only checked as JSON and then discarded; parse errors are
                    // swallowed.
                    new JSONObject(result);
                }catch (Exception e){

                }
            }

            @Override
            public void onFailure(Throwable ex) {
                super.onFailure(ex);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Clicks are handled here without calling the base class's onClick; ids other than the two
        // buttons are ignored.
        switch (v.getId()){
            case R.id.tv_skip:
                finish();
                break;
            case R.id.btn_set_car_info:
                UIUtils.startActivity(this, CarInfoAct.class, false);
                finish();
                break;
        }
    }
    /**
     * The page name passed to onPageStart here is also passed to onPageEnd in onPause, so each
     * span from resume to pause counts as one page view.
     */
    @Override
    protected void onResume() {
        super.onResume();
      //打点--屏幕浏览页
        TCAgent.onPageStart( this, "WD_0030_page" );
    }
    @Override
    protected void onPause() {
        super.onPause();
      // 打点--屏幕关闭页
        TCAgent.onPageEnd( this, "WD_0030_page" );
    }
}
