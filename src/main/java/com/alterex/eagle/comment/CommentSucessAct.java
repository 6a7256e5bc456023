/*
 * Screen shown after a comment is submitted. While reading its extras, it broadcasts a finish
 * notice, then records the parking area id and whether the area is for cars or bikes; the share
 * buttons use both. On start it asks the server whether the comment earned shields. For a "direct"
 * award it shows a dialog, tells the server the award was displayed and broadcasts a recharge
 * notice. TCAgent analytics record page start and end and each share tap.
 */
package com.alterex.eagle.comment;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.alterex.eagle.PageViewURL;
import com.alterex.eagle.R;
import com.alterex.eagle.base.BaseActivity;
import com.pelnodor.utils.CDLog;
import com.alterex.eagle.http.task.DjHttpRespHandler;
import com.alterex.eagle.http.task.TaskMgr;
import com.alterex.eagle.model.GiveShieldsInfo;
import com.alterex.eagle.tools.DialogUtils;
import com.alterex.eagle.tools.JSONUtils;
import com.alterex.eagle.tools.UIHelper;
import com.alterex.eagle.view.LoadingPage;
import com.loopj.android.http.RequestParams;
import com.tendcloud.tenddata.TCAgent;

import org.json.JSONObject;

/**
 * 描述:评论成功的界面
 */
public class CommentSucessAct extends BaseActivity {
    private String battUrl;
    private ImageButton gl_left;
    /**
     * Award data from the last check; showAwardFirst reads its user_income_detail_id.
     */
    private GiveShieldsInfo giveShieldsInfo;
    private int parkId;
    /**
     * "car" or "bike" selects the share link path; any other value makes the share buttons share
     * nothing.
     */
    private String bikeOrCar;

    @Override
    public void getBundle() {
        // The finish broadcast goes out before the extras are read.
        UIHelper.sendFinishBroad(mBaseAct);
        parkId = getIntent().getExtras().getInt("edconstants.extra.message.what");
        bikeOrCar = getIntent().getExtras().getString(
                "bikeOrcar");
        super.getBundle();
    }

    @Override
    protected LoadingPage.LoadResult load() {
        return LoadingPage.LoadResult.SUCCEED;
    }

    @Override
    public int getLayout() {
        return R.layout.activity_comm_commit_sucess;
    }

    @Override
    public View initView(View mLoadedView) {
        assignEvent(0, R.drawable.close_btn_nav, getResources().getString(R.string.comment_sucessful));
        gl_left = (ImageButton) mLoadedView.findViewById(R.id.gl_left);
        // The left title button is hidden, so the screen closes through the right button, handled
        // in onClick.
        gl_left.setVisibility(View.GONE);
        TextView tv_weixin_share_friend = (TextView) mLoadedView.findViewById(R.id.tv_weixin_share_friend);
        TextView tv_weixin_share_friend_circle = (TextView) mLoadedView.findViewById(R.id.tv_weixin_share_friend_circle);
        tv_weixin_share_friend.setOnClickListener(this);
        tv_weixin_share_friend_circle.setOnClickListener(this);

        hasGiveShields();
        return mLoadedView;
    }

    private void hasGiveShields() {
        RequestParams params = new RequestParams();
        // Asks only about awards tied to the comment event.
        params.put("event_type", "comment");
        TaskMgr.doGet(this, PageViewURL.USER_CURRENT_GIVE_SHIELD, params, new DjHttpRespHandler(false) {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                super.onSuccess(jsonObject);
                giveShieldsInfo = JSONUtils.fromJson(jsonObject.toString(), GiveShieldsInfo.class);
                // has_give_shields must be "1" and the type "direct"; any other type shows nothing
                // here.
                if (giveShieldsInfo.has_give_shields.equals("1")) {
                    if (giveShieldsInfo.give_shields_type.equals("direct")) {
                        DialogUtils.showGiveShieldsDialog(CommentSucessAct.this, giveShieldsInfo);
                        // Tells the server the award was shown, using the id from the same
                        // response, before the recharge broadcast.
                        showAwardFirst();
                        UIHelper.sendRechargeBroad(mBaseAct);
                    } else if (giveShieldsInfo.give_shields_type.equals("html")) {
                    }
                }
            }
        });
    }

    /**
     * 通知服务器赠送盾牌已展示（user_income_detail_id）
     */
    private void showAwardFirst() {
        RequestParams params = new RequestParams();
        params.put("user_income_detail_id", giveShieldsInfo.user_income_detail_id);
        TaskMgr.doPost(this, PageViewURL.USER_CURRENT_GIVE_SHIELD_SHOW, params, new DjHttpRespHandler(false) {
            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                try {
                    // The response is parsed only so that a malformed body is logged; its content
                    // is not used.
                    new JSONObject(content);
                } catch (Exception e) {
                    CDLog.debug("login decodeResp::JSONException" + e);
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
        super.onClick(v);
        switch (v.getId()) {
            case R.id.gl_right:
                finish();
                break;
            case R.id.tv_weixin_share_friend:
                // A car area shares a "/show_details" link and a bike area a "/bike_details" link,
                // both built from parkId.
                if (bikeOrCar.equals("car")) {
                    UIHelper.shareWeixin(this,
                            UIHelper.getShareUrl(parkId, "/show_details"));
                } else if (bikeOrCar.equals("bike")) {
                    UIHelper.shareWeixin(this,
                            UIHelper.getShareUrl(parkId, "/bike_details"));
                }
                // The tap is logged under the same event id as the circle share, with a different
                // label.
                TCAgent.onEvent(this, "ZD_0060_button", "02");
                break;
            case R.id.tv_weixin_share_friend_circle:
                if (bikeOrCar.equals("car")) {
                    // Same car/bike path choice as the friend share, but sent to the circle.
                    UIHelper.shareWeixinCircle(this,
                            UIHelper.getShareUrl(parkId, "/show_details"));
                } else if (bikeOrCar.equals("bike")) {
                    UIHelper.shareWeixinCircle(this,
                            UIHelper.getShareUrl(parkId, "/bike_details"));
                }
                TCAgent.onEvent(this, "ZD_0060_button", "04");
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with onPageEnd in onPause, so analytics time the period the page is visible.
        TCAgent.onPageStart(this, "ZD_0060_page");
    }

    @Override
    protected void onPause() {
        super.onPause();
        TCAgent.onPageEnd(this, "ZD_0060_page");
    }
}
