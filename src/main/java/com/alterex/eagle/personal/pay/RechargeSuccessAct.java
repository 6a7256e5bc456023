/*
 * Shows the outcome of one recharge order once payment is done, keyed by the order number passed
 * in the intent. initView sets the title bar from the "car"/"bike" extra, covers the result area
 * with a loading view and starts two independent GET requests. One request fetches the order,
 * fills the result fields and stores it in order. The other asks whether shields were given for
 * this recharge and, for the "direct" kind, shows a dialog and reports that it was shown. Leaving
 * through the close button, back key or page buttons sends broadcasts that tell other screens to
 * continue or refresh. Every pause sends the wallet balance over a local broadcast.
 */
package com.alterex.eagle.personal.pay;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.alterex.eagle.PageViewURL;
import com.alterex.eagle.R;
import com.alterex.eagle.base.BaseActivity;
import com.alterex.eagle.broadcast.ListenerManager;
import com.pelnodor.utils.CDLog;
import com.alterex.eagle.http.task.DjHttpRespHandler;
import com.alterex.eagle.http.task.TaskMgr;
import com.alterex.eagle.model.GiveShieldsInfo;
import com.alterex.eagle.model.Orders;
import com.alterex.eagle.personal.AccountRechargeActivity;
import com.alterex.eagle.tools.DialogUtils;
import com.alterex.eagle.tools.JSONUtils;
import com.alterex.eagle.tools.UIHelper;
import com.alterex.eagle.tools.UIUtils;
import com.alterex.eagle.tools.ViewUtils;
import com.alterex.eagle.view.LoadingPage;
import com.loopj.android.http.RequestParams;
import com.tendcloud.tenddata.TCAgent;

import org.json.JSONObject;

/** 充值成功页 */
public class RechargeSuccessAct extends BaseActivity implements View.OnClickListener{
    
    
    /**
     * Only assigned in the "bike" branch of initView; it stays null for "car".
     */
    private ImageView ivCarOrBike;  //单车图标
    private LinearLayout ll_success; //加载成功之后的内容
    private TextView tv_account_extra;  //账户余额
    private TextView tv_change_shield; //支付方式
    private TextView tv_recharge_cost; //充值费用
    private RelativeLayout rl_success; //放置加载视图的容器
    private View loading; //加载
    private LinearLayout ll_user_recharge_success; //用户充值的状态
    private TextView tv_list_price; //充值详情充盾的列表价格
    private Button btn_card_recharge_success; //单车卡充值成功的按钮
    private Button btn_recharge_record; //充值记录
    /**
     * Null until the order request succeeds; the close button, the back key and onPause all check
     * it before reading items.get(0).
     */
    private Orders order; //充值信息
    private String orderNo; //订单号
    private String bikeOrCard; //"car" 或 "bike"
    private RelativeLayout rl_charge_num;
    private RelativeLayout rl_charge_money;
    private TextView tv_charge_num;
    private TextView tv_charge_money; // 充值的盾牌数目
    private TextView tv_car_or_bike_extras; //汽车或单车的附加说明
    /**
     * True when the caller set the "edconstants.extra.what" flag; it decides whether closing a
     * "Product" order sends sendBroadInfo or finishes the recharge screen as well.
     */
    private boolean isToSlide;
    /**
     * Set by the give-shields response and later read by showAwardFirst for the id to report.
     */
    private GiveShieldsInfo giveShieldsInfo;

    private ListenerManager listenerManager;
    @Override
    public void getBundle() {
        // With no extras, orderNo and bikeOrCard stay null; initView and onPause call equals on
        // bikeOrCard, so callers must pass the "bikeOrcar" string.
        Bundle bundle = getIntent().getExtras();

        if (bundle != null) {
            isToSlide = bundle.getBoolean("edconstants.extra.what");
            orderNo = bundle.getString("edconstants.extra.recharge.no");
            bikeOrCard = bundle.getString("bikeOrcar");
        }
        super.getBundle();
    }
    
    @Override
    protected LoadingPage.LoadResult load() {
        // Reports success at once; the page's real data comes later from startTask, with its own
        // loading view.
        return LoadingPage.LoadResult.SUCCEED;
    }

    @Override
    public int getLayout() {
        return R.layout.activity_recharge_success;
    }

    @Override
    public View initView(View mLoadedView) {
        listenerManager = ListenerManager.getInstance();
        // Both kinds get the same close icon and title; "bike" also shows a white bike icon, and
        // any other value leaves the title bar unset.
        if(bikeOrCard.equals("car")){
            assignEvent(R.drawable.close_btn_nav, 0, getString(R.string.recharge_title));
        }else if(bikeOrCard.equals("bike")){
            assignEvent(R.drawable.close_btn_nav, 0, getString(R.string.recharge_title));
            ivCarOrBike=(ImageView) mLoadedView.findViewById(R.id.iv_car_or_bike);
            ivCarOrBike.setVisibility(View.VISIBLE);
            ivCarOrBike.setImageResource(R.drawable.bike_icon_white);
        }
        // These match-parent, centred params are used only to place the loading view over
        // rl_success.
        RelativeLayout.LayoutParams layoutParams=new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        loading = ViewUtils.getLoadingView();
        
        
        tv_change_shield = (TextView)mLoadedView.findViewById(R.id.tv_change_shield);
        tv_recharge_cost = (TextView)mLoadedView.findViewById(R.id.tv_recharge_cost);
        tv_account_extra = (TextView)mLoadedView.findViewById(R.id.tv_account_extra);
        ll_success = (LinearLayout)mLoadedView.findViewById(R.id.ll_success);
        tv_list_price = (TextView)mLoadedView.findViewById(R.id.tv_list_price);
        
        rl_success = (RelativeLayout)mLoadedView.findViewById(R.id.rl_success);
        rl_charge_num = (RelativeLayout)mLoadedView.findViewById(R.id.rl_charge_num);
        rl_charge_money = (RelativeLayout)mLoadedView.findViewById(R.id.rl_charge_money);
        tv_charge_num = (TextView)mLoadedView.findViewById(R.id.tv_recharge_num);
        tv_charge_money = (TextView)mLoadedView.findViewById(R.id.tv_recharge_money);
        tv_car_or_bike_extras = (TextView)mLoadedView.findViewById(R.id.tv_car_or_bike_extras);
        
        // The content stays hidden and the loading view covers it until the order response
        // arrives; startTask's success handler swaps them back.
        ll_success.setVisibility(View.GONE);
        rl_success.addView(loading, layoutParams);
        startTask(PageViewURL.RECHARGE_RECODE_SINGLE);
        
        ll_user_recharge_success = (LinearLayout)mLoadedView.findViewById(R.id.ll_user_recharge_success);
        btn_card_recharge_success = (Button)mLoadedView.findViewById(R.id.btn_card_recharge_success);
        
        Button btn_recharge_continue = (Button)mLoadedView.findViewById(R.id.btn_recharge_continue);
        btn_recharge_record = (Button)mLoadedView.findViewById(R.id.btn_recharge_record);
        
        btn_recharge_record.setOnClickListener(this);
        btn_recharge_continue.setOnClickListener(this);
        btn_card_recharge_success.setOnClickListener(this);
        
        
        UIHelper.sendRechargeBroad(mBaseAct);
        
        // A separate request from the order request, so its dialog does not wait for the order
        // data.
        hasGiveShields();
        return mLoadedView;
    }

    /**
     * Sends the order number as "order_no" with event type "chongzhi". Only has_give_shields "1"
     * together with type "direct" does anything: it shows the dialog and then calls
     * showAwardFirst. The "html" type is accepted but ignored, and any other value is ignored too.
     */
    private void hasGiveShields(){
        RequestParams params = new RequestParams();
        params.put("event_type", "chongzhi");
        params.put("order_no", orderNo);
        TaskMgr.doGet(RechargeSuccessAct.this, PageViewURL.USER_CURRENT_GIVE_SHIELD, params, new DjHttpRespHandler(false) {
            @Override
            public void onSuccess(JSONObject jo) {
                super.onSuccess(jo);
                giveShieldsInfo = JSONUtils.fromJson(jo.toString(), GiveShieldsInfo.class);
                if(giveShieldsInfo.has_give_shields.equals("1")){
                    if(giveShieldsInfo.give_shields_type.equals("direct")){
                        DialogUtils.showGiveShieldsDialog(RechargeSuccessAct.this, giveShieldsInfo);
                        showAwardFirst();
                    }else if(giveShieldsInfo.give_shields_type.equals("html")){
                        
                    }
                }
            }
        });
    }
    
    /**
     * Posts giveShieldsInfo.user_income_detail_id, so it may only run after hasGiveShields has
     * filled giveShieldsInfo. The reply is only parsed to check that it is JSON; a parse error is
     * logged and nothing else changes.
     */
    private void showAwardFirst(){
        RequestParams params=new RequestParams();
        params.put("user_income_detail_id", giveShieldsInfo.user_income_detail_id);
        TaskMgr.doPost(RechargeSuccessAct.this, PageViewURL.USER_CURRENT_GIVE_SHIELD_SHOW, params, new DjHttpRespHandler(false) {
            @Override
            public void onSuccess(String resp) {
                super.onSuccess(resp);
                try {
                    new JSONObject(resp);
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
    
    /**
     * Requests the order with the key "order_number", which differs from the "order_no" key used
     * by hasGiveShields.
     */
    @Override
    public void startTask(PageViewURL pageViewURL) {
        RequestParams params=new RequestParams();
        params.put("order_number", orderNo);
        TaskMgr.doGet(mBaseAct, pageViewURL, params, new DjHttpRespHandler(false) {
            @Override
            public void onSuccess(String resp) {
                super.onSuccess(resp);
                try {
                    // The loading view is removed and the content shown before parsing, so a parse
                    // error or an empty items list (which makes get(0) throw) leaves the layout's
                    // default text visible. The exception is printed and swallowed.
                    rl_success.removeView(loading);
                    ll_success.setVisibility(View.VISIBLE);
                    // Only the first order item is shown.
                    order = new Gson().fromJson(resp, Orders.class);
                    if(order != null){
                        initJson(order.items.get(0));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // On failure the loading view stays and order stays null. The close button then does
            // nothing, and the back key falls through to the default handling.
            @Override
            public void onFailure(Throwable ex) {
                super.onFailure(ex);

            }
        });
    }

    /**
     * Sets the layout by order type. "Product" shows the user-recharge block and hides the
     * bike-card button and the card and money rows; "BikeProduct" does the opposite and fills
     * those rows. Any other type keeps the layout's defaults. All types fill the balance, payment
     * type and amount; for example, with shield 100, wallet_shield 250 and amount 50, a "Product"
     * shows "兑换队长盾：100盾", "250盾" and "50元".
     */
    private void initJson(Orders.Order item){
        
        if(item.order_type_name.equals("Product")){
            ll_user_recharge_success.setVisibility(View.VISIBLE);
            btn_card_recharge_success.setVisibility(View.GONE);
            rl_charge_num.setVisibility(View.GONE);
            rl_charge_money.setVisibility(View.GONE);
            tv_car_or_bike_extras.setText(getResources().getString(R.string.account_extra_dun_new));
            
            tv_list_price.setText("兑换队长盾：" + item.shield + "盾");
        }else if(item.order_type_name.equals("BikeProduct")){
            btn_card_recharge_success.setVisibility(View.VISIBLE);
            ll_user_recharge_success.setVisibility(View.GONE);
            rl_charge_money.setVisibility(View.VISIBLE);
            rl_charge_num.setVisibility(View.VISIBLE);
            tv_charge_money.setText(item.shield + "盾");
            tv_list_price.setText("充值队长盾" + item.shield + "盾");
            tv_car_or_bike_extras.setText(getResources().getString(R.string.bike_card_extras));
            // For bike orders card_number must be present; a null throws, and startTask catches
            // it, leaving the last three fields unset.
            tv_charge_num.setText(item.card_number.toUpperCase());
        }
        
        tv_account_extra.setText(item.wallet_shield + "盾");
        tv_change_shield.setText(item.payment_type);
        tv_recharge_cost.setText(item.amount + "元");
        
    }
    
    @Override
    public void onClick(View v) {
        switch(v.getId()){
            // The close button. For a "Product" opened with isToSlide, it notifies listeners and
            // closes. Otherwise it also finishes the live AccountRechargeActivity instance, so the
            // user does not land back on the recharge form. "BikeProduct" always notifies
            // listeners and closes.
            case R.id.gl_left:
                if(order!=null){
                    if(order.items.get(0).order_type_name.equals("Product")){
                        if(isToSlide){
                            listenerManager.sendBroadInfo();
                            finish();
                        }else{
                            if (AccountRechargeActivity.instance != null) {
                                AccountRechargeActivity.instance.finish();
                            }
                            finish();
                        }
                    }else if(order.items.get(0).order_type_name.equals("BikeProduct")){
                        listenerManager.sendBroadInfo();
                        finish();
                    }
                }
                break;
            case R.id.btn_recharge_continue:
                listenerManager.sendBroadInfo();
                finish();
                break;
            case R.id.btn_recharge_record:
                UIUtils.startActivity(mBaseAct, RechargeCardAct.class, true, null);
                break;
            // Sends a global broadcast, not a local one, so other bike-recharge screens can pick
            // it up and continue.
            case R.id.btn_card_recharge_success:
                Intent intent = new Intent();
                intent.setAction("com.alterex.edgle.action.continue.bike.recharge");
                sendBroadcast(intent);
                finish();
                break;
            default:
                // SKIP_CLASS is cleared after use, so the queued screen opens only once; with
                // nothing queued, the page simply closes.
                if (UIHelper.SKIP_CLASS != null) {
                    UIUtils.startActivity(mBaseAct, UIHelper.SKIP_CLASS, true,
                            null);
                    UIHelper.SKIP_CLASS = null;
                } else {
                    finish();
                }
                break;
        }
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // Paired with onPageEnd in onPause under the same page name, so each visible period is
        // timed.
        TCAgent.onPageStart(this, "WD_0150_page");
    }

    @Override
    protected void onPause() {
        super.onPause();
        TCAgent.onPageEnd(this, "WD_0150_page");
        // Runs on every pause, not only on exit. For "car" it sends the wallet balance under
        // "edconstants.extra.shield", or an empty bundle if the order has not loaded. For "bike"
        // it sends a refresh intent with no extras.
        Bundle b = new Bundle();
        // 订单可能尚未加载完成
        Orders.Order item = order != null ? order.items.get(0) : null;
        if(item != null){
            b.putFloat("edconstants.extra.shield", item.wallet_shield);
        }

        if (bikeOrCard.equals("car")) {
            LocalBroadcastManager.getInstance(this).sendBroadcast(
                    new Intent("edconstants.extra.shield.refresh").putExtras(b));
        } else if (bikeOrCard.equals("bike")) {
            LocalBroadcastManager.getInstance(this).sendBroadcast(
                    new Intent("edconstants.extra.shield.refresh.bike"));
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Unlike the close button, back on a "Product" order without isToSlide does not finish
        // AccountRechargeActivity. The event is still passed to super afterwards, whatever branch
        // ran.
        if(keyCode==KeyEvent.KEYCODE_BACK&&order!=null){
            if(order.items.get(0).order_type_name.equals("Product")){
                if(isToSlide){
                    listenerManager.sendBroadInfo();
                    finish();
                }else{
                    finish();
                }
            }else if(order.items.get(0).order_type_name.equals("BikeProduct")){
                listenerManager.sendBroadInfo();
                finish();
            }
        }
        
        
        return super.onKeyDown(keyCode, event);
    }
}
