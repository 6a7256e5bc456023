/*
 * Shows a charging session in progress for either a car pile or a bike pile, and decides when to
 * hand off to the end-of-charge screen. The order comes from the launching intent. If it is
 * absent, the order is fetched with CHECK_IS_CHARING, and the pile type chooses the car or bike
 * layout. One Handler runs two loops: message 222 (car) or 666 (bike) counts one tick per second
 * and polls the order every 60 ticks, while 777 adds one second to the elapsed time and redraws
 * it. A poll whose state equals the end string opens ChargeEndActivity; any other poll replaces
 * mOrder and restarts both loops. Broadcast receivers, dialogs and activity results can also
 * refresh the screen, end it or stop the charge.
 */
package com.alterex.eagle.personal.scancharge;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.google.gson.Gson;
import com.alterex.eagle.PageViewURL;
import com.alterex.eagle.R;
import com.alterex.eagle.account.LoginActivity;
import com.alterex.eagle.activities.MainActivity;
import com.alterex.eagle.base.BaseActivity;
import com.alterex.eagle.company.CompanyHomeActivity;
import com.pelnodor.utils.CDLog;
import com.pelnodor.utils.ErrorType;
import com.alterex.eagle.http.task.DjHttpRespHandler;
import com.alterex.eagle.http.task.TaskMgr;
import com.alterex.eagle.model.ChargeOrders;
import com.alterex.eagle.model.DialogContent;
import com.alterex.eagle.model.User;
import com.alterex.eagle.personal.pay.PayPwdsetAct;
import com.alterex.eagle.tools.DialogUtils;
import com.alterex.eagle.tools.SPUtils;
import com.alterex.eagle.tools.StringUtils;
import com.alterex.eagle.tools.TimeUtils;
import com.alterex.eagle.tools.UIUtils;
import com.alterex.eagle.tools.UserUtils;
import com.alterex.eagle.tools.ViewUtils;
import com.alterex.eagle.view.FontsTextView;
import com.alterex.eagle.view.LoadingPage;
import com.alterex.eagle.view.MarqueeTextView;
import com.loopj.android.http.RequestParams;
import com.tendcloud.tenddata.TCAgent;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONObject;

/**
 * 文件描述：正在充电
 */
public class ChargingNewActivity extends BaseActivity {
    // left right_title
    @BindView(R.id.gl_left)
    ImageButton glLeft;
    @BindView(R.id.gl_title)
    MarqueeTextView glTitle;
    @BindView(R.id.gl_txt_right)
    FontsTextView glTxtRight;
    @BindView(R.id.gl_title_bar)
    RelativeLayout glTitleBar;
    @BindView(R.id.tv_search)
    FontsTextView tvSearch;

    @BindView(R.id.gl_right)
    ImageButton glRight;
    @BindView(R.id.iv_car_or_bike)
    ImageView ivCarOrBike;

    @BindView(R.id.tv_name)
    TextView tvName;
    @BindView(R.id.tv_number)
    TextView tvNumber;

    @BindView(R.id.setting_check_update_circle)
    ImageView settingCheckUpdateCircle;
    @BindView(R.id.iv_charging_bg)
    ImageView ivChargingBg;
    @BindView(R.id.iv_charging_drop)
    ImageView ivChargingDrop;
    @BindView(R.id.tv_info_time)
    TextView tv_info_time;

    @BindView(R.id.tv_info)
    TextView tvInfo;
    @BindView(R.id.tv_style)
    TextView tvStyle;
    @BindView(R.id.tv_current)
    TextView tvCurrent;
    @BindView(R.id.tv_voltage)
    TextView tvVoltage;
    @BindView(R.id.tv_power)
    TextView tvPower;

    @BindView(R.id.tv_quantity)
    TextView tvQuantity;
    @BindView(R.id.tv_consume)
    TextView tvConsume;
    @BindView(R.id.line_one)
    View line_one;
    @BindView(R.id.line_two)
    View line_two;
    @BindView(R.id.tv_duration)
    TextView tvDuration;

    @BindView(R.id.btn_charge_stop)
    Button btnChargeStop;
    @BindView(R.id.btn_bike_charge_stop)
    Button btnBikeChargeStop;
    @BindView(R.id.rl_parent)
    RelativeLayout rlParent;
    @BindView(R.id.iv_close_crop)
    ImageView ivCloseCrop;
    @BindView(R.id.tv_open_pay_pwd)
    TextView tvOpenPayPwd;
    @BindView(R.id.ll_open_pay_tip)
    RelativeLayout llOpenPayTip;

    /**
     * Either "car" or "bike", chosen from charging_pile.type ("bike_pile" gives bike, anything
     * else gives car); null means no order was passed, so initData fetches one first.
     */
    private String type;
    /**
     * Current order; replaced by every successful poll that is not finished, by the
     * CHECK_IS_CHARING response and by activity result 8.
     */
    private ChargeOrders.ChargeOrder mOrder;
    /**
     * Poll tick counter for messages 222 and 666. onResume sets it to 60, so the first tick makes
     * it 61 and requests at once; a request resets it to 0, and the next request follows 60 ticks
     * later.
     */
    private int timer;
    // 充电时间
    private long chargeTime;

    private LocalBroadcastManager localBroadcastManager;
    private View loading;
    private FrameLayout.LayoutParams flLayout;
    private DialogUtils.ChargeDialogInfo chargeDialogInfo;
    private FrameLayout fl_charge_endpop;
    /**
     * Reused bundle that carries the order and the IsEndTask flag to OverstoryActivity when the
     * stop dialog is confirmed.
     */
    private Bundle overstoryBundle;
    /**
     * True from onResume until onPause; it limits network-triggered refreshes and the opening of
     * OverstoryActivity to while the screen is shown.
     */
    private boolean isVisible;

    /**
     * Registered in initView and again in each onResume, unregistered in onPause; it sends the
     * charge-end broadcast's record id to the end page.
     */
    private BroadcastReceiver freshenChargingState=new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            CDLog.e("接收到了结束的广播");
            // The "chargingrecodeid" extra must be a decimal integer string, because
            // Integer.parseInt throws NumberFormatException for null or non-numeric text.
            int recodeId = Integer.parseInt(intent.getStringExtra("chargingrecodeid"));
            startEndAct(recodeId);
        }
    };

    /**
     * Local receiver for "send.activity.finish.charging", registered in initView and removed in
     * onDestroy; it closes this screen.
     */
    private  BroadcastReceiver finishStop=new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    /**
     * 网络变化时重新刷新
     */
    private BroadcastReceiver netWorkBroadCast = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Looks at the Wi-Fi and mobile states separately; when either NetworkInfo is null,
            // only the Wi-Fi-connected branch can match, and if it doesn't, nothing happens.
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo wifiInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            NetworkInfo mobileInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            NetworkInfo.State wifiState = wifiInfo == null ? null : wifiInfo.getState();
            NetworkInfo.State mobileState = mobileInfo == null ? null : mobileInfo.getState();
            // Mobile connected without Wi-Fi: refresh if the screen is shown.
            if (wifiState != null && mobileState != null && NetworkInfo.State.CONNECTED != wifiState
                    && NetworkInfo.State.CONNECTED == mobileState) {
                if (isVisible) {
                    // Calling onResume directly reuses its restart steps: it registers the end
                    // receiver again, rechecks the pay password, sets timer to 60 and sends the
                    // poll message, so a poll is requested at once.
                    onResume();
                }
            } else if (wifiState != null && mobileState != null && NetworkInfo.State.CONNECTED != wifiState
                    && NetworkInfo.State.CONNECTED != mobileState) {
                // Wi-Fi and mobile both present but neither connected: only a toast is shown, and
                // no refresh happens.
                UIUtils.showToastSafe("网络不可用！");
            } else if (wifiState != null && NetworkInfo.State.CONNECTED == wifiState) {
                if (isVisible) {
                    onResume();
                }
            }
        }
    };

    @Override
    protected LoadingPage.LoadResult load() {
        // Nothing is loaded through the loading page; data arrives from the tasks started in
        // initView and onResume.
        return LoadingPage.LoadResult.SUCCEED;
    }

    @Override
    public int getLayout() {
        return R.layout.activity_charging;
    }

    @Override
    public void getBundle() {
        // Broadcasts "send.activity.finish" and "is.charging.icon" before any extras are read.
        LocalBroadcastManager.getInstance(mBaseAct).sendBroadcast(new Intent("send.activity.finish"));
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("is.charging.icon"));
        Bundle bundle = getIntent().getExtras();
        overstoryBundle=new Bundle();
        mBaseAct=this;
        if (bundle != null) {
            //1、获取Bundle中的数据，注意类型和key
            mOrder = (ChargeOrders.ChargeOrder) getIntent().getExtras().getSerializable("edconstants.extra.charge");
            //是否接听了电话
            boolean isCall=SPUtils.getBoolean(mBaseAct,"is.call",false);
            // If the "is.call" preference is set, an already open alertDialog is dismissed first
            // so that only the call dialog stays on screen.
            if(isCall){
                if(alertDialog!=null){
                    alertDialog.dismiss();
                }
                showCallDialog();
            }
            // Exact match on "bike_pile"; the bike case also clears the "is.intent.key.bike.sp"
            // preference.
            if (mOrder.charging_pile.type.equals("bike_pile")) {
                SPUtils.saveBoolean(mBaseAct, "is.intent.key.bike.sp", false);
                type = "bike";
            } else {
                type = "car";
            }
            // COMPANY decides whether the consumed-shield view is hidden, where the back button
            // leads, and the flag passed to the end page.
            isCompany = bundle.getBoolean("COMPANY");
        }
        // While the "is.intent.key.bike.charge" preference is true, the port tip shows on every
        // open, using mOrder.port_new; only the right button clears the preference, so mOrder must
        // be set here.
        if(SPUtils.getBoolean(getApplication(),"is.intent.key.bike.charge", false)){
            SPUtils.saveBoolean(getApplication(),"is.intent.key.bike.charge", true);
            DialogContent dialogContent=new DialogContent();
            dialogContent.title = UIUtils.getString(R.string.tips);
            dialogContent.message = String.format(UIUtils.getString(R.string.connection_bike_radom), mOrder.port_new);
            dialogContent.right_btn = getString(R.string.confirm);
            DialogUtils.showChargeDialog(mBaseAct, dialogContent, null, new DialogUtils.ChargeDialogInfo() {
                @Override
                public void leftResultCode(int resultCode) {

                }
                @Override
                public void rightResultCode(int resultCode) {
                    SPUtils.saveBoolean(getApplication(),"is.intent.key.bike.charge", false);
                }
            });
        }
        super.getBundle();
    }

    @Override
    public View initView(final View mLoadedView) {
        // The network and end receivers are registered with the activity context, and finishStop
        // with the local manager; each is unregistered in a different callback, as noted on them.
        registerReceiver(netWorkBroadCast,new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        registerReceiver(freshenChargingState,new IntentFilter("com.alterex.edgle.action.charge_end"));
        localBroadcastManager=LocalBroadcastManager.getInstance(mBaseAct);
        localBroadcastManager.registerReceiver(finishStop,new IntentFilter("send.activity.finish.charging"));
        assignEvent(R.drawable.homepage_btn_nv, 0, getString(R.string.charge_charging));
        fl_charge_endpop = (FrameLayout) mLoadedView.findViewById(R.id.fl_charge_endpop);
        //企业用户不显示消耗盾
        if (isCompany){
            line_two.setVisibility(View.GONE);
            tvConsume.setVisibility(View.GONE);
        }else{
            line_two.setVisibility(View.VISIBLE);
            tvConsume.setVisibility(View.VISIBLE);
            startCurrTask(PageViewURL.CURRENT_USER);
        }
        // initData comes before initClick, and both come after the company check, so that the
        // views and the request choice are settled before listeners are attached.
        initData();
        initClick();
        return mLoadedView;
    }

    private void initData() {
        // The full-size mLoading overlay covers the content and is removed only in startTask's
        // onSuccess.
        rlParent.addView(mLoading, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        //如果type为空，需要重新请求订单数据
        if (type == null) {
            startTask(PageViewURL.CHECK_IS_CHARING);
        }else{
            // Car: shows the fixed pile data (station name, pile id, mode, amps, volts, kW), shows
            // the car stop button and requests the live order.
            if ("car".equals(type)) {
                tvName.setText(getResources().getString(R.string.charge_name) + (mOrder.charging_station == null ? "" : mOrder.charging_station.name));
                tvNumber.setText(getResources().getString(R.string.pile_num1) + mOrder.charging_pile.third_party_pile_id);
                tvStyle.setText(getResources().getString(R.string.charge_style_info) + getChargeStyle());
                tvCurrent.setText(getResources().getString(R.string.charge_current) + mOrder.charging_pile.ampere + "A");
                tvVoltage.setText(getResources().getString(R.string.charge_voltage) + mOrder.charging_pile.volta + "V");
                tvPower.setText(getResources().getString(R.string.charge_power_info) + mOrder.charging_pile.power + "KW");
                btnBikeChargeStop.setVisibility(View.GONE);
                btnChargeStop.setVisibility(View.VISIBLE);
                startTask(PageViewURL.CHARGE_REFRESH_CHARGING);
                ivChargingBg.setBackgroundResource(R.drawable.charging_bg);
                ivChargingBg.setVisibility(View.VISIBLE);
                tvInfo.setVisibility(View.VISIBLE);
                ivChargingDrop.setVisibility(View.VISIBLE);
            } else if ("bike".equals(type)) {
                SPUtils.saveBoolean(mBaseAct, "is.intent.key.bike.sp", false);
                User user = UserUtils.loadUserFromSp();
                if (user!=null&&!user.isAny()){
                    startWalletTask();
                }
                String port_number = mOrder.port_number;
                tvName.setText(getResources().getString(R.string.charge_name) + (mOrder.charging_station == null ? "" : mOrder.charging_station.name));
                tvNumber.setText(getResources().getString(R.string.pile_num1) + mOrder.charging_pile.third_party_pile_id);
                // Reads as charging hours, then service price, then a unit label: the hour label
                // when pile_fee_type is "hour", otherwise the shield label.
                tvStyle.setText(getResources().getString(R.string.charging_time) + mOrder.quantity + "小时     "
                        + getResources().getString(R.string.order_details_new_cost) + mOrder.charging_pile.service_price +
                        (mOrder.charging_pile.pile_fee_type.equals("hour") ? getResources().getString(R.string.pile_fee_type_hour) : getResources().getString(R.string.pile_fee_type_shield)));
                // Shows only the last two characters of port_number, so "A0107" gives "07"; a
                // non-null value needs at least two characters, or substring throws.
                tvCurrent.setText(getResources().getString(R.string.pile_num5) + (port_number == null ? "" : port_number.substring(port_number.length() - 2, port_number.length())));
                tvVoltage.setText(getResources().getString(R.string.order_details_new_charge_way) + mOrder.charging_pile.charging_mode);
                tvPower.setVisibility(View.GONE);
                btnChargeStop.setVisibility(View.GONE);
                btnBikeChargeStop.setVisibility(View.VISIBLE);
                startTask(PageViewURL.CHARGE_SINGLE);
                ivChargingBg.setBackgroundResource(R.drawable.bike_charging_bg);
                ivChargingBg.setVisibility(View.VISIBLE);
                ivChargingDrop.setVisibility(View.VISIBLE);
                // The bike layout hides tvInfo and polls CHARGE_SINGLE instead of the car refresh
                // URL.
                tvInfo.setVisibility(View.GONE);
            }
        }
    }

    /**
     * timing_mode 0 and 1 each map to a fixed label. Mode 2 looks at charge_type: 0 charges
     * directly, while 1, 2 and 3 add charge_value with the unit hours, kWh or shields. For
     * example, charge_type 1 with charge_value 2 gives "<by time>-2小时". Any other combination
     * keeps the default label.
     */
    private String getChargeStyle() {
        String charge_type = UIUtils.getString(R.string.charge_details_default);
        if (mOrder.timing_mode == 0) {
            charge_type = UIUtils.getString(R.string.connection_now);
        } else if (mOrder.timing_mode == 1) {
            charge_type = UIUtils.getString(R.string.charge_timing);
        } else if (mOrder.timing_mode == 2) {
            switch (mOrder.charge_type) {
                case 0:
                    charge_type = UIUtils.getString(R.string.direct_charge_now);
                    break;
                case 1:
                    charge_type = UIUtils.getString(R.string.charge_by_time) + "-" + mOrder.charge_value + "小时";
                    break;
                case 2:
                    charge_type = UIUtils.getString(R.string.charge_by_quantity) + "-" + mOrder.charge_value + "度";
                    break;
                case 3:
                    charge_type = UIUtils.getString(R.string.charge_by_money) + "-" + mOrder.charge_value + "盾";
                    break;
                default:
                    break;
            }
        }
        return charge_type;
    }

    /**
     * Fetches the wallet and stores its "shield" value under "edconstants.extra.shield", but only
     * when that value is not empty; failures are left to the base handler.
     */
    private void startWalletTask() {
        TaskMgr.doGet(mBaseAct, PageViewURL.WALLET_CURRENT, null, new DjHttpRespHandler(false) {
            @Override
            public void onSuccess(JSONObject jo) {
                super.onSuccess(jo);
                if(jo.toString()!=null){
                    String extraShield = jo.optString("shield");
                    if(!StringUtils.isEmpty(extraShield)){
                        SPUtils.saveString("edconstants.extra.shield", extraShield);
                    }
                }
            }
        });
    }

    /**
     * 更新车充和电充数据
     */
    private void refreshData() {
        if ("bike".equals(type)) {
            tvQuantity.setVisibility(View.GONE);
            tvConsume.setVisibility(View.GONE);
            line_one.setVisibility(View.GONE);
            line_two.setVisibility(View.GONE);
        } else if ("car".equals(type)) {
            if (mOrder.timing_mode == 1) {
                tv_info_time.setVisibility(View.VISIBLE);
                // ended_at is in epoch seconds; formatting it and parsing it back gives the Date
                // used for the today/tomorrow label.
                String etime_long = paserTime(mOrder.ended_at, "yyyy-MM-dd HH:mm:ss");
                Date etime = TimeUtils.parseString("yyyy-MM-dd HH:mm:ss", etime_long);
                tv_info_time.setText("预定结束时间："+(TimeUtils.isNotToday(etime) ? "明天" : "今天") + paserTime(mOrder.ended_at, "HH:mm"));
            }
            tvQuantity.setText(Html.fromHtml("<big><big><font color=#000000>" + mOrder.electricity + "</font></big></big><font color=#727272 size=13>度<br/>已充电量</font>"));
            tvConsume.setText(Html.fromHtml("<big><big><font color=#000000>" +mOrder.shield + "</font></big></big><font color=#727272 size=13>盾<br/>已消耗盾</font>"));
        }
        // The drop turns 6 degrees per second, one full turn per 60 s, starting from the current
        // second within the minute. With chargeTime 125, m = 2 and s = 5, so it starts at 30° and
        // goes to 389°. Up to 60 s, the start is simply chargeTime × 6.
        if (chargeTime <= 60) {
            float toDegrees = (float) (chargeTime) * 6;
            RotateAnimation anim = new RotateAnimation(toDegrees, toDegrees + 359, Animation.RELATIVE_TO_SELF, (float) 0.5, Animation.RELATIVE_TO_SELF, (float) 0.5);
            anim.setFillAfter(true);
            anim.setDuration(60 * 1000);
            // An infinite 60 s repeat keeps the drop in step with the seconds until the next poll
            // restarts the animation from the new offset.
            anim.setRepeatCount(Animation.INFINITE);
            ivChargingDrop.startAnimation(anim);
        } else {
            long m = chargeTime / 60;
            long s = chargeTime - 60 * m;
            float toDegrees = s * 6;
            RotateAnimation anim = new RotateAnimation(toDegrees, toDegrees + 359, Animation.RELATIVE_TO_SELF, (float) 0.5, Animation.RELATIVE_TO_SELF, (float) 0.5);
            anim.setFillAfter(true);
            anim.setDuration(60 * 1000);
            anim.setRepeatCount(Animation.INFINITE);
            ivChargingDrop.startAnimation(anim);
        }
    }

    /**
     * Filled from the COMPANY extra in getBundle; false when that extra is absent.
     */
    private boolean isCompany = false;
    //绑定点击事件

    private void initClick() {
        // All four views go to this activity's onClick.
        btnChargeStop.setOnClickListener(this);
        btnBikeChargeStop.setOnClickListener(this);
        llOpenPayTip.setOnClickListener(this);
        tvOpenPayPwd.setOnClickListener(this);
    }


    /**
     * 加载服务器获得的数据
     *
     * @param pvu to get data
     */
    private void startCurrTask(PageViewURL pvu) {
        // Shows the pay-password tip when has_pay_password is false or missing (optBoolean gives
        // false for a missing key), and hides it otherwise.
        TaskMgr.doGet(this, pvu, null, new DjHttpRespHandler(false) {
            @Override
            public void onSuccess(JSONObject jo) {
                super.onSuccess(jo);
                if (jo != null) {
                    boolean has_pay_password = jo.optBoolean("has_pay_password");
                    if (!has_pay_password) {
                        llOpenPayTip.setVisibility(View.VISIBLE);
                    } else {
                        llOpenPayTip.setVisibility(View.GONE);
                    }
                }
            }
        });
    }


    /**
     * Restarts work each time the screen comes back. Both branches set timer to 60, so the first
     * 222 or 666 message requests fresh data at once. If type is still null, no poll starts here;
     * the CHECK_IS_CHARING path starts it later. The 777 clock is not sent here and restarts after
     * the next successful poll.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if(freshenChargingState!=null) {
            registerReceiver(freshenChargingState, new IntentFilter("com.alterex.edgle.action.charge_end"));
        }
        User currentUser = UserUtils.loadUserFromSp();
        // The pay-password check runs only when a stored user has an auth token.
        if (currentUser != null && currentUser.getAuth_token()!=null) {
            startCurrTask(PageViewURL.CURRENT_USER);
        }
        isVisible=true;
        if ("car".equals(type)) {
            timer = 60;
            if (handler != null) {
                handler.sendEmptyMessage(222);
            }
        } else if ("bike".equals(type)) {
            timer = 60;
            if (handler != null) {
                handler.sendEmptyMessage(666);
            }
        }
        TCAgent.onPageStart(this,"CD_0070_page");
    }

    /**
     * Stops every loop while the screen is hidden: both posted runnables and all queued messages
     * are cleared, and the end receiver is unregistered; onResume registers and restarts them.
     */
    @Override
    protected void onPause() {
        if(freshenChargingState!=null){
            unregisterReceiver(freshenChargingState);
        }
        handler.removeCallbacks(runnable);
        handler.removeCallbacks(runnableTime);
        isVisible=false;
        handler.removeCallbacksAndMessages(null);
        TCAgent.onPageEnd(this,"CD_0070_page");
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // removeHandler runs first, then the network receiver and the local finish receiver are
        // unregistered.
        removeHandler();
        unregisterReceiver(netWorkBroadCast);
        if(finishStop!=null){
            localBroadcastManager.unregisterReceiver(finishStop);
        }
        finish();
        super.onDestroy();
    }

    /**
     * 跳转到结束的页面
     *
     * @param recodeId
     */
    private void startEndAct(int recodeId) {
        if (isActVisible) {
            Bundle bundle = new Bundle();
            bundle.putInt("chargingrecodeid", recodeId);
            bundle.putBoolean("isCall",isCall);
            if (isCompany) {
                bundle.putBoolean("COMPANY", true);
            } else {
                bundle.putBoolean("COMPANY", false);
            }
            UIUtils.startActivity(mBaseAct, ChargeEndActivity.class, true, bundle);
            finish();
        }
    }

    @Override
    public void startTask(PageViewURL pvu) {
        // The car refresh sends pid and rid, and the bike single request sends id;
        // CHECK_IS_CHARING sends no parameters, so mOrder may still be null for it.
        RequestParams params = new RequestParams();
        if (PageViewURL.CHARGE_REFRESH_CHARGING.equals(pvu)) {
            params.put("pid", mOrder.charging_pile.id);
            params.put("rid", mOrder.id);
        } else if (PageViewURL.CHARGE_SINGLE.equals(pvu)) {
            params.put("id", mOrder.id);
        }
        TaskMgr.doGet(this, pvu, params, new DjHttpRespHandler(false) {
            @Override
            public void onSuccess(JSONObject jo) {
                super.onSuccess(jo);
                // Removes the initial overlay on any successful response, including one that
                // carries an error code.
                rlParent.removeView(mLoading);
                // A code of 500 is only logged; processing continues with the branches below.
                if (jo.has("code") && jo.optInt("code") == 500) {
                    CDLog.debug("wsy", jo.optString("message"));
                }
                if (PageViewURL.CHECK_IS_CHARING.equals(pvu)) {
                    CDLog.e("开始进来订单对象为空，开始请求最新订单数据！");
                    Gson json = new Gson();
                    // The whole response is the order; its pile type sets the layout type in the
                    // same way getBundle does.
                    mOrder = json.fromJson(jo.toString(), ChargeOrders.ChargeOrder.class);
                    if (mOrder.charging_pile.type.equals("bike_pile")) {
                        type = "bike";
                    } else {
                        type = "car";
                    }
                    initData();
                } else {
                    //充电中状态，每分钟轮询刷新充电中的状态
                    if (!jo.has("code")) {
                        Gson json = new Gson();
                        ChargeOrders.ChargeOrder mCharging = json.fromJson(jo.toString(), ChargeOrders.ChargeOrder.class);
                        CDLog.e("一分钟轮询，开始请求最新订单数据！订单状态"+mCharging.state);
                        // The end check compares state with the localized charge_order_end string
                        // and passes the polled order's id on.
                        if (mCharging != null && StringUtils.isEquals(getString(R.string.charge_order_end), mCharging.state)) {
                            startEndAct(mCharging.id);
                        } else {
                            mOrder = mCharging;
                            if ("bike".equals(type)) {
                                removeHandler();
                                // The expected end comes from started_at plus the whole-number
                                // part of quantity ("2.5" becomes 2, via Float then an int cast),
                                // measured in seconds from current_time.
                                Date date = TimeUtils.reviseTime(0, (int)Float.parseFloat(mCharging.quantity), 0, new Date(mCharging.started_at * 1000));
                                chargeBikeEnd = TimeUtils.dateDiff(new Date(mCharging.current_time * 1000), date, Calendar.SECOND);
                                // started_at 0 means the charge has not reported a start, so
                                // created_at is used: current_time 5000 with created_at 4880 gives
                                // chargeTime 120.
                                chargeTime = mCharging.current_time - (mCharging.started_at == 0 ? mCharging.created_at : mCharging.started_at);
                                // removeHandler drops queued ticks first, so sending 666 or 222
                                // again keeps a single poll chain; timer was reset to 0 when this
                                // request was made.
                                handler.sendEmptyMessage(666);

                            } else if ("car".equals(type)) {
                                removeHandler();
                                long start_time = mCharging.started_at == 0 ? mCharging.created_at : mCharging.started_at;
                                chargeTime = mCharging.current_time - start_time;
                                handler.sendEmptyMessage(222);
                            }
                            refreshData();
                            // Starts the clock again after every poll; refreshTime removes the
                            // pending runnableTime before posting it, so repeated 777 messages
                            // never run two clocks at once.
                            handler.sendEmptyMessage(777);
                        }
                    }
                }
            }

            /**
             * 用户因为网路原因服务器请求失败就失败了
             */
            @Override
            public void onNetworkError(Context context, ErrorType error) {
                super.onNetworkError(context, error);
                // Network, request and server failures all drop the queued ticks, so no new poll
                // is requested until onResume or the network receiver runs.
                removeHandler();
            }

            @Override
            public void onFailure(Throwable ex) {
                super.onFailure(ex);
                removeHandler();
            }

            @Override
            public void onServerError() {
                super.onServerError();
                removeHandler();
            }
        });
    }

    /**
     * Removes only the messages with what 222, 666 or 777; runnables posted with postDelayed are
     * separate and stay queued.
     */
    protected void removeHandler() {
        if (handler != null) {
            handler.removeMessages(666);
            handler.removeMessages(777);
            handler.removeMessages(222);
        }
    }

    /**
     * Draws the elapsed time, and for bikes the remaining time too, then schedules the next 777
     * tick one second later. Both values pass through Integer.parseInt, so they must fit in an
     * int.
     */
    private void refreshTime(long chargetime) {
        if ("bike".equals(type)) {
            tv_info_time.setVisibility(View.VISIBLE);
            int restime = Integer.parseInt("" + chargeBikeEnd);
            // Under 60 seconds, the remaining time is shown as seconds with 秒; otherwise secToTime
            // formats it.
            if (restime < 60) {
                String timec = TimeUtils.unitFormat(restime);

                tv_info_time.setText("剩余充电时长：" + timec + "秒");
            } else {
                tv_info_time.setText("剩余充电时长：" + TimeUtils.secToTime(restime));
            }
            int time = Integer.parseInt("" + chargetime);
            if (time < 60) {
                String timec = TimeUtils.unitFormat(time);
                String str = "已充时长：";
                tvDuration.setText(str + timec + "秒");
                CharSequence text = tvDuration.getText();

                int length = str.length();
                Spannable spanText = new SpannableString(text);
                // The two characters after the label are drawn at 27 dp in black, and the rest at
                // 14 dp in grey; this assumes unitFormat returns two characters.
                spanText.setSpan(new AbsoluteSizeSpan(UIUtils.dip2px(27)), length + 0, length + 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);            //设置字号
                spanText.setSpan(new ForegroundColorSpan(Color.BLACK), length + 0, length + 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spanText.setSpan(new AbsoluteSizeSpan(UIUtils.dip2px(14)), length + 2, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spanText.setSpan(new ForegroundColorSpan(Color.parseColor("#727272")), length + 2, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);


                tvDuration.setText(spanText);
            } else {
                String str = "已充时长：";
                String timec = TimeUtils.secToTime(time);
                tvDuration.setText(str + timec);
                CharSequence text = tvDuration.getText();

                int length = str.length();
                Spannable spanText = new SpannableString(text);
                // A three-character value highlights only its first two characters. Longer values
                // highlight positions 0–1 and 3–4 and draw position 2 and everything from 5 small
                // and grey; the offsets count from the end of the label.
                if (timec.length() == 3) {
                    spanText.setSpan(new AbsoluteSizeSpan(UIUtils.dip2px(27)), length + 0, length + 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);            //设置字号
                    spanText.setSpan(new ForegroundColorSpan(Color.BLACK), length + 0, length + 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    spanText.setSpan(new AbsoluteSizeSpan(UIUtils.dip2px(14)), length + 2, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    spanText.setSpan(new ForegroundColorSpan(Color.parseColor("#727272")), length + 2, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else {
                    spanText.setSpan(new AbsoluteSizeSpan(UIUtils.dip2px(27)), length + 0, length + 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);            //设置字号
                    spanText.setSpan(new ForegroundColorSpan(Color.BLACK), length + 0, length + 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    spanText.setSpan(new AbsoluteSizeSpan(UIUtils.dip2px(14)), length + 2, length + 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    spanText.setSpan(new ForegroundColorSpan(Color.parseColor("#727272")), length + 2, length + 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    spanText.setSpan(new AbsoluteSizeSpan(UIUtils.dip2px(27)), length + 3, length + 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    spanText.setSpan(new ForegroundColorSpan(Color.BLACK), length + 3, length + 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    spanText.setSpan(new AbsoluteSizeSpan(UIUtils.dip2px(14)), length + 5, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    spanText.setSpan(new ForegroundColorSpan(Color.parseColor("#727272")), length + 5, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                tvDuration.setText(spanText);
            }
        } else if ("car".equals(type)) {
            // The car text puts the value first and the label after a line break, so the span
            // offsets start at 0 instead of after a label.
            int time = Integer.parseInt("" + chargetime);
            if (time < 60) {
                String timec = TimeUtils.unitFormat(time);

                tvDuration.setText(timec + "秒\n已充时长");
                CharSequence text = tvDuration.getText();

                Spannable spanText = new SpannableString(text);
                spanText.setSpan(new AbsoluteSizeSpan(UIUtils.dip2px(27)), 0, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);            //设置字号
                spanText.setSpan(new ForegroundColorSpan(Color.BLACK), 0, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spanText.setSpan(new AbsoluteSizeSpan(UIUtils.dip2px(14)), 2, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spanText.setSpan(new ForegroundColorSpan(Color.parseColor("#727272")), 2, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                tvDuration.setText(spanText);
            } else {
                String timec = TimeUtils.secToTime(time);

                tvDuration.setText(timec + "\n已充时长");
                CharSequence text = tvDuration.getText();

                Spannable spanText = new SpannableString(text);
                // Same split as for bikes: three characters highlight 0–1; otherwise 0–1 and 3–4
                // are large, with 2 and the tail grey.
                if (timec.length() == 3) {
                    spanText.setSpan(new AbsoluteSizeSpan(UIUtils.dip2px(27)), 0, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);            //设置字号
                    spanText.setSpan(new ForegroundColorSpan(Color.BLACK), 0, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    spanText.setSpan(new AbsoluteSizeSpan(UIUtils.dip2px(14)), 2, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    spanText.setSpan(new ForegroundColorSpan(Color.parseColor("#727272")), 2, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    spanText.setSpan(new AbsoluteSizeSpan(UIUtils.dip2px(14)), 3, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    spanText.setSpan(new ForegroundColorSpan(Color.parseColor("#727272")), 3, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else {
                    spanText.setSpan(new AbsoluteSizeSpan(UIUtils.dip2px(27)), 0, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);            //设置字号
                    spanText.setSpan(new ForegroundColorSpan(Color.BLACK), 0, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    spanText.setSpan(new AbsoluteSizeSpan(UIUtils.dip2px(14)), 2, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    spanText.setSpan(new ForegroundColorSpan(Color.parseColor("#727272")), 2, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    spanText.setSpan(new AbsoluteSizeSpan(UIUtils.dip2px(27)), 3, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);            //设置字号
                    spanText.setSpan(new ForegroundColorSpan(Color.BLACK), 3, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    spanText.setSpan(new AbsoluteSizeSpan(UIUtils.dip2px(14)), 5, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    spanText.setSpan(new ForegroundColorSpan(Color.parseColor("#727272")), 5, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                tvDuration.setText(spanText);
            }
        }
        // Removing before posting keeps one pending clock tick however often 777 arrives.
        handler.removeCallbacks(runnableTime);
        handler.postDelayed(runnableTime, 1000);
    }

    /**
     * The one-second clock tick that sends 777 back into the handler.
     */
    private Runnable runnableTime = new Runnable() {
        public void run() {
            handler.sendEmptyMessage(777);
        }
    };

    /**
     * Turns epoch seconds into milliseconds and formats them in the default time zone; a null
     * argument throws on unboxing.
     */
    public String paserTime(Long l, String mode) {
        SimpleDateFormat sdf = new SimpleDateFormat(mode);
        String times = sdf.format(new Date(l * 1000));
        return times;
    }

    /**
     * Bike seconds left, set by each bike poll; 777 counts it down but never below 0.
     */
    private Long chargeBikeEnd = 0L;
    /**
     * The poll tick, posted once per second; it re-sends 666 or 222 according to type.
     */
    Runnable runnable = new Runnable() {
        public void run() {
            if ("bike".equals(type)) {
                handler.sendEmptyMessage(666);
            } else if ("car".equals(type)) {
                handler.sendEmptyMessage(222);
            }
        }
    };
    /**
     * Created on the main thread, so every tick and UI update runs there.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 222:
                    // Example: after onResume, timer goes from 60 to 61, which requests at once
                    // and resets to 0. Ticks 1 to 59 each post the runnable; tick 60 requests
                    // again and posts nothing, so the next chain starts only when the response
                    // sends 222.
                    timer++;
                    if (timer >= 60) {
                        timer = 0;
                        // The car request needs mOrder for pid and rid, so the poll is skipped
                        // while mOrder is null.
                        if (mOrder != null) {
                            startTask(PageViewURL.CHARGE_REFRESH_CHARGING);
                        }
                    } else {
                        handler.postDelayed(runnable, 1000);
                    }
                    break;
                case 666:
                    timer++;
                    if (timer >= 60) {
                        timer = 0;
                        // The bike branch requests without a null check, since it uses mOrder.id
                        // in startTask.
                        startTask(PageViewURL.CHARGE_SINGLE);
                    } else {
                        handler.postDelayed(runnable, 1000);
                    }
                    break;
                case 777:
                    // Each tick adds one second to the elapsed time before redrawing; refreshTime
                    // then posts the next tick.
                    chargeTime++;

                    if (chargeBikeEnd > 0) {
                        chargeBikeEnd--;
                    }
                    refreshTime(chargeTime);
                    break;
            }
        }

    };




    /**
     * dialog 提示结束充电
     * 连接失败
     *
     * @param style
     *            0 充电结束 其他 连接失败
     */
    private void showEndDialog(int style, String code) {
        DialogContent dialog = new DialogContent();
        switch (style) {
            case 0:
                dialog.title = getString(R.string.tips);
                dialog.message = getString(R.string.charge_end_msg);
                dialog.right_btn = getString(R.string.confirm);
                dialog.left_btn = getString(R.string.charge_end_left);
                break;
            default:
                dialog.title = getString(R.string.tips);
                dialog.message = StringUtils.isEmpty(code) ? getString(R.string.charge_end_outtime) :
                        String.format(getString(R.string.charge_end_outtime_code), code);
                dialog.right_btn = getString(R.string.charge_end_again);
                dialog.left_btn = getString(R.string.charge_end_late);
                break;
        }
        if (BaseActivity.getCurrentActivity() instanceof ChargingNewActivity) {
            DialogUtils.showChargeDialog(mBaseAct, dialog, null, new DialogUtils.ChargeDialogInfo() {
                @Override
                public void leftResultCode(int resultCode) {

                }

                @Override
                public void rightResultCode(int resultCode) {
                    if(isVisible){
                        overstoryBundle.putSerializable("edconstants.extra.charge", mOrder);
                        overstoryBundle.putBoolean("IsEndTask", true);
                        UIUtils.startActivityForResult(mBaseAct, OverstoryActivity.class, false, overstoryBundle);
                    }
                }
            });
        }

    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.gl_left:
                if (isCompany) {
                    LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("is.intent.key.company.start.charge"));
                    UIUtils.startActivity(this,CompanyHomeActivity.class,false,null);
                    finish();
                }else {
                    LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("send.activity.finish"));
                    UIUtils.startActivity(mBaseAct, MainActivity.class, true);
                }
                break;
            case R.id.ll_open_pay_tip:
            case R.id.tv_open_pay_pwd:
                UIUtils.startActivity(this, PayPwdsetAct.class,false,null);
                break;
            case R.id.iv_close_crop:
                llOpenPayTip.setVisibility(View.GONE);
                break;
            case R.id.btn_charge_stop://这是车充的停止
                // tips 1分钟后再来停止
                if (chargeTime < 60) {
                    DialogContent dialogContent=new DialogContent();
                    dialogContent.message = getString(R.string.charge_end_msgs);
                    dialogContent.left_btn = UIUtils.getString(R.string.know_btn);
                    DialogUtils.showChargeDialog(mBaseAct, dialogContent, null, new DialogUtils.ChargeDialogInfo() {
                        @Override
                        public void leftResultCode(int resultCode) {

                        }
                        @Override
                        public void rightResultCode(int resultCode) {

                        }
                    });
                } else {
                    showEndDialog(0, "");
                }

                break;
            case R.id.btn_bike_charge_stop://这是电充的停止
                DialogUtils.showStartNewCharging(this, new DialogUtils.OnClickConfirmListener() {
                    @Override
                    public void onConfirm() {
                        // UserUtils.isAny() true sends the user to login with the stored phone;
                        // otherwise the bike flag is set and the scan screen replaces this one.
                        if (UserUtils.isAny()) {
                            Bundle bundleActs = new Bundle();
                            bundleActs.putString("screen", "screen");
                            bundleActs.putString("phone", SPUtils.getString("userPhone", ""));
                            UIUtils.startActivity(mBaseAct, LoginActivity.class, false,
                                    bundleActs);
                            UIUtils.bottomEnter(ChargingNewActivity.this);
                        } else {
                            SPUtils.saveBoolean(mBaseAct, "is.intent.key.bike.sp", true);
                            UIUtils.startActivity(mBaseAct, ScanChargeAct.class, true);
                        }
                    }

                    @Override
                    public void onCancel() {

                    }
                });
                break;
            default:
                break;
        }
    }
    /**
     * key--KEYCODE_BACK 返回键
     */

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Broadcasts the company start-charge action on back, and the default back handling still
        // runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("is.intent.key.company.start.charge"));
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 返回的数据 1 网络错误 2 服务器错误 3 连接失败 4 服务器的提示 8 更新订单 9 跳转结束页 11 停止失败
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Branches only on resultCode; requestCode is ignored. Codes 8 and 9 read data's extras
        // directly, so those results must carry an Intent.
        super.onActivityResult(requestCode, resultCode, data);
        switch (resultCode) {
            case 1:
                UIUtils.showToastSafe(UIUtils.getString(R.string.net_Error));
                break;
            case 2:
                UIUtils.showToastSafe(UIUtils.getString(R.string.net_service_error));
                break;
            case 3:
                showEndDialog(1, null);
                break;
            case 4:
                if (data != null) {
                    String end_note = data.getStringExtra("end_note");
                    if (end_note != null) {
                        UIUtils.showToastSafe(end_note);
                    }
                }
                break;
            // Code 8 replaces the order and isCall; the UI refreshes at the next poll.
            case 8:
                Bundle bundle=data.getExtras();
                mOrder = (ChargeOrders.ChargeOrder) bundle.getSerializable("edconstants.extra.charge");
                isCall=bundle.getBoolean("isCall");
                break;
            case 9:
                Bundle bundles=data.getExtras();
                // An "ID" extra that is missing gives 0, and that id is passed to the end page.
                int id=data.getIntExtra("ID",0);
                isCall=bundles.getBoolean("isCall",false);
                startEndAct(id);
                break;
            case 11:
                showDialog(UIUtils.getString(R.string.charge_stop_failure));
                break;
        }
    }

    /**
     * 根据服务器返回的信息弹出充电状态对话框
     */
    protected void showDialog(final String str) {
        handler.removeCallbacksAndMessages(null);
        fl_charge_endpop.removeAllViews();
        fl_charge_endpop.setVisibility(View.GONE);
        chargeDialogInfo = new DialogUtils.ChargeDialogInfo() {
            @Override
            public void leftResultCode(int resultCode) {
                switch (resultCode) {
                    case 520:
                        stopCharge("start", str);
                        break;
                    case 620:
                        stopCharge("stop", str);
                        break;
                    case 5200:
                        finish();
                        break;
                }
            }

            @Override
            public void rightResultCode(int resultCode) {
                switch (resultCode) {
                    case 444:
                        if (mOrder != null) {
                            startEndAct(mOrder.id);
                        }
                        break;
                }
            }
        };
        DialogUtils.setChargeDialogInfoListener(mBaseAct, str, chargeDialogInfo);
    }

    /**
     * 停止充电 1、请求启动 2、请求停止
     */
    private void stopCharge(String force_type, String str) {
        // Shows the lazily created loading view in the popup container and reuses the same view
        // and layout params on later calls.
        fl_charge_endpop.removeAllViews();
        if (loading == null) {
            loading = ViewUtils.getLoadingView();
            flLayout = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        }
        fl_charge_endpop.addView(loading, flLayout);
        fl_charge_endpop.setVisibility(View.VISIBLE);
        RequestParams params = new RequestParams();
        params.put("force_type", force_type);
        try {
            Gson json = new Gson();
            // The dialog text is parsed as DialogContent, and more_info gives rid; an empty value
            // falls back to mOrder.id. Any exception here, such as null more_info, leaves rid out
            // of the request.
            DialogContent content = json.fromJson(str, DialogContent.class);
            String rid = content.more_info;
            if (rid.equals("") && mOrder != null) {
                rid = mOrder.id + "";
            }
            params.put("rid", rid);
        } catch (Exception e) {
        }
        TaskMgr.doPost(mBaseAct, PageViewURL.STOP_CHARGE_FORCE, params, new DjHttpRespHandler(false) {
            @Override
            public void onSuccess(JSONObject jo) {
                super.onSuccess(jo);
                fl_charge_endpop.removeView(loading);
                fl_charge_endpop.setVisibility(View.GONE);
                // A response with a code goes straight back into showDialog, so the user can
                // retry; one without a code ends the screen.
                if (jo.has("code")) {
                    showDialog(jo.toString());
                } else {
                    finish();
                }
            }

            @Override
            public void onNetworkError(Context context, ErrorType error) {
                // On network, request or server failure, the loading view is only hidden; no
                // dialog follows, and the loops stay stopped from showDialog.
                super.onNetworkError(context, error);
                fl_charge_endpop.removeView(loading);
                fl_charge_endpop.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(Throwable ex) {
                super.onFailure(ex);
                fl_charge_endpop.removeView(loading);
                fl_charge_endpop.setVisibility(View.GONE);
            }

            @Override
            public void onServerError() {
                super.onServerError();
                fl_charge_endpop.removeView(loading);
                fl_charge_endpop.setVisibility(View.GONE);
            }
        });
    }
}
