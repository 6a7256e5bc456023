/*
 * Shows a blocking wait screen while a charging order is started, resumed, ended or opened from a
 * scanned bike code, then polls the order until it reaches a settled state and finishes with a
 * numeric result code, sometimes with order data for the caller. onCreate copies the intent extras
 * into fields, binds the views and calls startCharge, which picks one request path. Each path's
 * success handler starts the handler's message 101 loop and a first state poll (checkStateTask, or
 * checkBikeStateTask for bike codes). Message 101 counts polls against sumCount and gives up with
 * a result chosen from the last order, while a Timer-driven 35-second countdown (messages 102, 103
 * and 105) can end a start or end request first. The order field is replaced by each server
 * response and is what most results carry back, and a charge-end broadcast can finish the screen
 * at any time.
 */
package com.alterex.eagle.personal.scancharge;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.alterex.eagle.PageViewURL;
import com.alterex.eagle.R;
import com.pelnodor.utils.CDLog;
import com.pelnodor.utils.ErrorType;
import com.alterex.eagle.http.task.DjHttpRespHandler;
import com.alterex.eagle.http.task.TaskMgr;
import com.alterex.eagle.model.ChargeOrders;
import com.alterex.eagle.model.ScanDone;
import com.alterex.eagle.tools.CompanyUserUtils;
import com.alterex.eagle.tools.DialogUtils;
import com.alterex.eagle.tools.SPUtils;
import com.alterex.eagle.tools.StringUtils;
import com.alterex.eagle.tools.TimeUtils;
import com.alterex.eagle.tools.UIUtils;
import com.alterex.eagle.view.CTextView;
import com.loopj.android.http.RequestParams;

import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnClickListener only for the service-call button wired up in assignCall.
 */
public class OverstoryActivity extends Activity implements View.OnClickListener {

    /**
     * Set to this in onCreate; the end receiver and both poll methods use it.
     */
    private OverstoryActivity mAct;
    private ScanDone.ScanDoneItem parkItem;                                       // 电桩信息
    private ChargeOrders.ChargeOrder order;                                       // 充电信息
    /**
     * When true, start requests go out without a password and without go_on. When false, the
     * stored password is sent, go_on is set, and a failed order finishes with FOUR and no extras.
     */
    private boolean flag = true;
    /**
     * When set, startCharge sends no start or end request and only polls an existing order.
     */
    private boolean isCheckState = false;                                        // 是否需要二次状态扫描
    /**
     * In end mode this selects checkBikeStateTask polling and makes it reschedule itself 3 s after
     * every response.
     */
    private boolean isCheckStateBike = false;                                  // 自行车状态
    /**
     * Selects the end path. It also changes how poll responses are read and turns on the
     * checkCount limit in the bike poll.
     */
    private boolean isEndTask = false;                                            // 是否是结束
    private String mPwd;                                                          // 充电密码
    /**
     * Read together with SID in startTask to choose which amount goes into quantity. Defaults to 1
     * when extras exist.
     */
    private int STYLE_CHARGE;                                                      // 充电类型
    /**
     * Values passed to setResult: ONE network error, TWO server error, FOUR failed order, SIX a
     * response carrying a code, SEVEN code 536, EIGHT charging reached, NINE order ended, TEN
     * start not confirmed, TEN_ONE end not confirmed, TWELVE code 555, THIRTEEN code "alert", and
     * NOT as the fallback.
     */
    private int NOT = 404, ONE = 1, TWO = 2, THREE = 3, FOUR = 4, FIVE = 5, SIX = 6, SEVEN = 7, EIGHT = 8, NINE = 9,
            TEN = 10, TEN_ONE = 11, TWELVE = 12, THIRTEEN = 13;                  // 返回结果标识
    /**
     * Copied from the order's charging_station after each successful start or bike response.
     */
    private ChargeOrders.ChargeOrder.PileInfo pileInfo;                           // 充电桩信息
    /**
     * Either passed in, or computed in startTask for time-based charges. Whenever it is non-null
     * it is sent together with from_ontime.
     */
    private String charge_end_time;                                              // 充电预计结束时间
    private String pile_timing_start;                                            // 充电桩开始充电时间
    /**
     * charge_time, charge_money and charge_quantity are each sent as quantity. Which one is used
     * depends on STYLE_CHARGE and SID in startTask.
     */
    private int charge_time;                                                    // 充电时长
    private int charge_money;                                                   // 充电金额
    private int charge_quantity;                                                // 充电量
    /**
     * Sent unchanged by startTaskNew.
     */
    private int clear_stop_ontime;                                             // 停充标识
    private int timing_mode;                                                   // 计费标识
    /**
     * Sent as from_ontime, but only when charge_end_time is set.
     */
    private int FROM_ONTIME;                                                   // 默认0 是否是从充电继续过来的
    /**
     * Selects startTaskNew, which takes the pile, pincode and connector from the existing order
     * instead of parkItem.
     */
    private boolean isOnTime;                                                   // 从充电继续过来的充电启动
    /**
     * Sent as sid and also used to pick the quantity source. Defaults to 1 when extras exist.
     */
    private int SID;
    private TextView tv_LoadInfo;                                              // loading文本
    private CTextView tv_Ctext;                                              // loading文本
    private TextView tv_linking_bike;                                        // loading上面的文本
    private ImageView loading_page_task_new_icon;                          // 动画icon
    /**
     * Current status text. Message 102 writes it into tv_LoadInfo together with the remaining
     * seconds, so assigning it without setText still shows up on the next tick.
     */
    private String tv_info;
    /**
     * timerBegin and timerOver run once a second on the Timer thread. startCharge schedules only
     * the one that matches the chosen path.
     */
    private TimerTask timerBegin;
    private TimerTask timerOver;
    /**
     * Created on every startCharge call and cancelled by 103, 105 and onDestroy. A cancelled
     * java.util.Timer cannot schedule tasks again.
     */
    private Timer timer;
    private Button btn_call;
    /**
     * Time at which the bike-code request was sent. Message 106 uses it to hold processing until 4
     * s have passed.
     */
    private long freeTime;
    /**
     * Number of 101 messages handled in the current poll run. It is reset when a request succeeds
     * or when the pile first becomes ready.
     */
    private int postCount = 0;
    /**
     * Seconds left on the start or end countdown. Decremented by 102 and reset to 35 by 103 and
     * 105.
     */
    private int SECOND = 35;
    /**
     * isRequestBegin and isRequestOver are set true when their countdown is scheduled and false
     * when 103 or 105 stops it.
     */
    private boolean isRequestBegin = true;
    private boolean isRequestOver = true;
    /**
     * One-shot guard so the ready-state reset in checkStateTask runs only once.
     */
    private boolean isRequestPoll = true;
    /**
     * 扫车牌
     */
    private String key_bike;//车牌跳转详情所需要的数据
    /**
     * Together with a non-null key_bike, this selects the bike-code start path in startCharge.
     */
    private boolean KEY_PAY;//车牌跳转详情所需要的数据
    /**
     * port_new taken from the first bike response. Later polls replace order, so this value is
     * copied back onto the order before results are returned.
     */
    private String portNew;
    /**
     * carPackageID and carPackageType are sent as the payment method when isChargeNow and
     * isPackagePay are both set.
     */
    private int carPackageID;
    private String carPackageType;
    private boolean isPackagePay;
    /**
     * Payment fields are added to the start request only when this is true.
     */
    private boolean isChargeNow;
    private boolean isNotActive;//假如包月不生效就去选择支付
    private boolean isCompany;//企业版本

    private Runnable checkRunnable = new Runnable() {

        @Override
        public void run() {
        }
    };

    /**
     * One step of the 101 loop. It starts an asynchronous checkStateTask and sends the next 101,
     * which schedules this runnable again 3 s later unless the limit is reached.
     */
    Runnable runnable = new Runnable() {

        @Override
        public void run() {
            checkStateTask();
            handler.sendEmptyMessage(101);
        }
    };

    /**
     * Limit for postCount: 10 by default, raised to 20 after a successful start in startTask.
     * Example: with 10, the eleventh 101 finishes the screen, which gives 10 polls 3 s apart,
     * roughly 30 s.
     */
    private int sumCount = 10;
    /**
     * Created on the main thread with its looper. The Timer thread sends 102 here, so label
     * updates run on the main thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Counts one poll. Past sumCount it picks a result from the last order and
                // finishes; otherwise it schedules the next poll 3 s later.
                case 101:/** 开始循环扫描**/
                    postCount++;
                    if (postCount > sumCount) {
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("edconstants.extra.charge", order);
                        Intent intent = new Intent();
                        intent.putExtras(bundle);
                        // A missing order or pile type gives NOT. For type "charging_pile",
                        // request gives TEN, ending gives TEN_ONE and every other state gives NOT.
                        // Any other type gives NOT.
                        if (order == null || order.charging_pile == null || order.charging_pile.type == null) {
                            setResult(NOT, intent);
                            finish();
                        } else if (order.charging_pile.type.equals("charging_pile")) {
                            if (getString(R.string.charge_timing).equals(order.state)) {
                                setResult(NOT, intent);
                                finish();
                            } else if (getString(R.string.charge_order_request).equals(order.state)) {
                                setResult(TEN, intent);
                                finish();
                            } else if (getString(R.string.charge_order_ready).equals(order.state)) {//再次扫描就跳转充电中界面
                                setResult(NOT, intent);
                                finish();
                            } else if (getString(R.string.charge_order_ending).equals(order.state)) {
                                setResult(TEN_ONE, intent);
                                finish();
                            } else {
                                setResult(NOT, intent);
                                finish();
                            }
                        } else {
                            setResult(NOT, intent);
                            finish();
                        }
                        // Leaves the switch so no further poll is scheduled after finishing.
                        break;
                    }
                    handler.postDelayed(runnable, 3 * 1000);
                    break;
                // Countdown tick from the Timer. Starting from 35, the first tick shows the status
                // text followed by "(34)".
                case 102:
                    SECOND--;
                    tv_LoadInfo.setText(tv_info + "(" + SECOND + ")");
                    break;
                // Stops the start countdown: SECOND is reset, queued ticks are dropped and the
                // timer is cancelled, so timerBegin can no longer finish with TEN.
                case 103:
                    SECOND = 35;
                    isRequestBegin = false;
                    handler.removeMessages(102);
                    timer.cancel();
                    break;
                // Same as 103, but for the end countdown.
                case 105:
                    SECOND = 35;
                    isRequestOver = false;
                    handler.removeMessages(104);
                    timer.cancel();
                    break;
                // Delays the bike response until 4000 ms after the request. Example: a response
                // arriving 1500 ms after freeTime runs startBikeState 2500 ms later, while one
                // arriving after 5000 ms runs at once. An exception from a direct call causes one
                // more attempt.
                case 106://扫车牌bike的handlermessage
                    final JSONObject jo = (JSONObject) msg.obj;
                    long time = new Date().getTime();
                    long tempLong = time - freeTime;
                    if (tempLong >= 4000) {
                        try {
                            startBikeState(jo);
                        } catch (Exception e) {
                            startBikeState(jo);
                        }
                    } else {
                        if (tempLong < 4000) {
                            try {
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        startBikeState(jo);
                                    }
                                }, 4000 - tempLong);
                            } catch (Exception e) {
                                startBikeState(jo);
                            }
                        }
                    }

                    break;

            }
        }
    };

    /**
     * Finishes with NINE and the record id when a charge-end broadcast carries chargingrecodeid.
     * Broadcasts without that extra are ignored.
     */
    private BroadcastReceiver freshenChargingState = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            CDLog.e("接收到了结束的广播");
            if (intent.getStringExtra("chargingrecodeid") == null) {
                return;
            }
            Intent intentTemp = new Intent();
            // The extra arrives as a string and is parsed into the int "ID", the same key the poll
            // methods use for NINE.
            intentTemp.putExtra("ID", Integer.parseInt(intent.getStringExtra("chargingrecodeid")));
            mAct.setResult(NINE, intentTemp);
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_overstory);
        // Both actions go to one receiver, and only senders holding the given permission are
        // delivered. The single unregisterReceiver call in onDestroy removes both filters.
        registerReceiver(freshenChargingState, new IntentFilter("com.alterex.edgle.action.charge_end"), "com.alterex.eagle.permission.CHARGE_END", null);
        registerReceiver(freshenChargingState, new IntentFilter("com.alterex.edgle.action.charge_end.one"), "com.alterex.eagle.permission.CHARGE_END", null);
        mAct = this;
        // When extras exist, missing keys fall back to flag true, STYLE_CHARGE and SID 1, and
        // amounts 0. Without extras, every field keeps its Java default.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.getSerializable("edconstants.extra.scan") != null) {
                parkItem = (ScanDone.ScanDoneItem) extras.getSerializable("edconstants.extra.scan");
            }
            order = (ChargeOrders.ChargeOrder) extras.getSerializable("edconstants.extra.charge");
            flag = extras.getBoolean("FLAG", true);
            isCheckState = extras.getBoolean("IsCheckState", false);
            isCheckStateBike = extras.getBoolean("IsCheckStateBike", false);
            mPwd = extras.getString("PWD", null);
            STYLE_CHARGE = extras.getInt("STYLE_CHARGE", 1);
            charge_end_time = extras.getString("CHARGE_END_TIME", null);
            pile_timing_start = extras.getString("pile_timing_start", null);
            charge_time = extras.getInt("CHARGE_TIME", 0);
            charge_money = extras.getInt("CHARGE_MONEY", 0);
            charge_quantity = extras.getInt("CHARGE_QUANTITY", 0);
            timing_mode = extras.getInt("timing_mode", 0);
            FROM_ONTIME = extras.getInt("FROM_ONTIME", 0);
            clear_stop_ontime = extras.getInt("CLEAR_STOP_ONTIME", 0);
            isOnTime = extras.getBoolean("IsOnTime", false);
            isEndTask = extras.getBoolean("IsEndTask", false);
            SID = extras.getInt("SID", 1);
            key_bike = extras.getString("is.intent.key.bike", null);
            KEY_PAY = extras.getBoolean("is.intent.key.pay", false);
            carPackageID = extras.getInt("EXTRA_CAR_PACKAGE_ID");
            carPackageType = extras.getString("EXTRA_CAR_PACKAGE_TYPE");
            isPackagePay = extras.getBoolean("EXTRA_IS_PACKAGE_PAY");
            isChargeNow = extras.getBoolean("EXTRA_IS_CHARGE_NOW");
            isNotActive = extras.getBoolean("edconstants.extra.not.active.package");
            isCompany = extras.getBoolean("COMPANY");
        }
        // Must run before startCharge, which writes to these views on every path.
        initLoadingView();
        startCharge();
    }

    private void startCharge() {
        // Finishes from the Timer thread once SECOND is below 1. Scheduled at period 1 s from 35,
        // the ticks bring SECOND to 0 after 35 ticks and the next tick, about 35 s in, ends with
        // TEN.
        timerBegin = new TimerTask() {

            @Override
            public void run() {
                if (SECOND >= 1) {
                    handler.sendEmptyMessage(102);
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("edconstants.extra.charge", order);
                    Intent intent = new Intent();
                    intent.putExtras(bundle);
                    setResult(TEN, intent);
                    finish();
                }
            }
        };
        // The end-path twin of timerBegin; it finishes with TEN_ONE instead.
        timerOver = new TimerTask() {

            @Override
            public void run() {
                if (SECOND >= 1) {
                    handler.sendEmptyMessage(102);
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("edconstants.extra.charge", order);
                    Intent intent = new Intent();
                    intent.putExtras(bundle);
                    setResult(TEN_ONE, intent);
                    finish();
                }
            }
        };

        timer = new Timer();
        /**
         * 合并扫到车牌也扫到电桩的情况
         * 说明:当不为空是进入到这个界面的
         */
        if (key_bike != null && KEY_PAY) {
            loading_page_task_new_icon.setImageResource(R.drawable.recharge_success_bg_white);
            tv_info = UIUtils.getString(R.string.connection_pile_moment_bike_loading);
            tv_LoadInfo.setText(tv_info);
            tv_linking_bike.setVisibility(View.VISIBLE);
            tv_linking_bike.setText(R.string.connection_pile_moment);
            tv_Ctext.setText("...", AnimationUtils.loadAnimation(this, R.anim.charge_translate), 800);
            UIUtils.startAnimationAlpha(tv_Ctext);
            startTask(PageViewURL.CHARGE_BIKE, key_bike);

        } else {
            // Start mode only sets the text here; the request is chosen further down.
            if (!isEndTask) {/** 开始充电 **/
                tv_info = UIUtils.getString(R.string.connection_pile_moment_bike);
                tv_LoadInfo.setText(tv_info);
                tv_Ctext.setText("...", AnimationUtils.loadAnimation(this, R.anim.charge_translate), 800);
                UIUtils.startAnimationAlpha(tv_Ctext);
            } else {/** 结束充电 **/
                // Ending with bike polling and a known order: it only polls through
                // checkBikeStateTask, with no end request and no countdown.
                if (isCheckStateBike && order != null) {// 结束充电后轮询状态(先轮询电桩的状态)
                    tv_info = UIUtils.getString(R.string.charging_end);
                    tv_LoadInfo.setText(tv_info);
                    tv_Ctext.setText("...", AnimationUtils.loadAnimation(this, R.anim.charge_translate), 800);
                    UIUtils.startAnimationAlpha(tv_Ctext);
                    checkBikeStateTask();
                    return;
                } else if (isCheckStateBike && key_bike != null) {//扫车牌结束轮询
                    loading_page_task_new_icon.setImageResource(R.drawable.recharge_success_bg_white);
                    tv_info = UIUtils.getString(R.string.connection_pile_moment_bike_loading);
                    tv_LoadInfo.setText(tv_info);
                    tv_linking_bike.setVisibility(View.VISIBLE);
                    tv_linking_bike.setText(R.string.connection_pile_moment);
                    tv_Ctext.setText("...", AnimationUtils.loadAnimation(this, R.anim.charge_translate), 800);
                    UIUtils.startAnimationAlpha(tv_Ctext);
                    handler.sendEmptyMessage(101);
                    checkBikeStateTask();
                    return;
                }

            }
            // Poll only, and only when there is an order or a scan item. checkStateTask returns at
            // once while order is null.
            if (isCheckState) {// 二次状态扫描
                if (order != null || parkItem != null) {
                    handler.sendEmptyMessage(101);
                    checkStateTask();
                }
            } else {
                // Resume request. No countdown is scheduled on this path.
                if (isOnTime) {
                    startTaskNew(PageViewURL.CHARGE_START, !flag, flag ? null : mPwd);
                } else {
                    // End request with the timerOver countdown. It reads order and its
                    // charging_pile.
                    if (isEndTask) {/** 结束充电 **/
                        isRequestOver = true;
                        timer.schedule(timerOver, 0, 1 * 1000);
                        startEndTask(PageViewURL.CHARGE_END);
                    } else {
                        // New start with the timerBegin countdown. It reads parkItem.
                        isRequestBegin = true;
                        timer.schedule(timerBegin, 0, 1 * 1000);
                        startTask(PageViewURL.CHARGE_START, !flag, flag ? null : mPwd);
                    }
                }
            }
        }
    }

    /**
     * 初始化控件
     */
    private void initLoadingView() {
        tv_LoadInfo = (TextView) findViewById(R.id.tv_linking);
        tv_linking_bike = (TextView) findViewById(R.id.tv_linking_bike);
        loading_page_task_new_icon = (ImageView) findViewById(R.id.loading_page_task_new_icon);
        tv_Ctext = (CTextView) findViewById(R.id.tv_speck);
        // Wires up the call button after the loading views are bound.
        assignCall();
    }

    /**
     * 分配电话
     */
    public void assignCall() {
        btn_call = (Button) findViewById(R.id.btn_call);
        // The button is wired only when the layout contains it.
        if (btn_call != null) {
            btn_call.setEnabled(true);
            btn_call.setFocusable(true);
            btn_call.setOnClickListener(this);
        }
    }

    /**
     * Returns true only when the top activity of the newest running task belongs to another
     * package. An empty task list gives false. The polls return early in that case, which stops
     * their self-rescheduling chains.
     */
    public static boolean isApplicationBroughtToBackground(final Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        if (!tasks.isEmpty()) {
            ComponentName topActivity = tasks.get(0).topActivity;
            if (!topActivity.getPackageName().equals(context.getPackageName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Polls CHARGE_SINGLE by order id, reads the state from order_state_bike, and reschedules
     * itself every 3 s until a terminal state. Each response replaces order.
     */
    protected void checkBikeStateTask() {
        if (isApplicationBroughtToBackground(mAct)) {
            return;
        }

        // End-mode limit: the tenth call finishes with NOT before sending anything, so at most
        // nine requests go out.
        if (isEndTask) {
            checkCount++;
            if (checkCount >= 10) {
                checkCount = 0;
                setResult(NOT);
                finish();
                return;
            }
        }
        RequestParams params = new RequestParams();
        int id = 0;
        // The id comes from order, or else from the "order_id" field in the key_bike JSON. If that
        // JSON fails to parse, the id stays 0.
        if (order != null) {
            id = order.id;
        } else if (key_bike != null) {
            try {
                id = Integer.parseInt(new JSONObject(key_bike).optString("order_id"));
            } catch (JSONException e) {

            }
        }
        params.put("id", id);
        TaskMgr.doGet(this, PageViewURL.CHARGE_SINGLE, params, new DjHttpRespHandler(false) {
            @Override
            public void onNetworkError(final Context context, final ErrorType error) {
                super.onNetworkError(context, error);
                // Network and server errors end the screen at once with ONE or TWO.
                setResult(ONE);
                finish();
            }

            @Override
            public void onServerError() {
                super.onServerError();
                setResult(TWO);
                finish();
            }

            @Override
            public void onFailure(final Throwable ex) {
                super.onFailure(ex);
                // Other failures retry 3 s later. The null check covers a handler that onDestroy
                // has already cleared.
                if (OverstoryActivity.this.handler != null) {
                    OverstoryActivity.this.handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            checkBikeStateTask();
                        }
                    }, 3 * 1000);
                }
            }

            @Override
            public void onSuccess(JSONObject jo) {
                super.onSuccess(jo);
                int end_state = jo.optInt("end_state");
                String state = jo.optString("order_state_bike");
                Gson gson = new Gson();
                order = gson.fromJson(jo.toString(), ChargeOrders.ChargeOrder.class);
                // End mode retries on request or ending, and otherwise retries whenever
                // isCheckStateBike is set. A retry posted here is removed below if a terminal
                // state follows.
                if (isEndTask) {

                    if (getString(R.string.charge_order_request).equals(state)
                            ||
                            getString(R.string.charge_order_ending).equals(state))
                    {
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                checkBikeStateTask();
                            }
                        }, 3 * 1000);
                    } else if (isCheckStateBike) {
                        handler.postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                checkBikeStateTask();
                            }
                        }, 3 * 1000);
                    }
                } else {
                    // && binds before ||, so this reads as (non-empty request) or ready. optString
                    // never returns null, so the equals call cannot throw.
                    if (!StringUtils.isEmpty(state) && state.equals(getString(R.string.charge_order_request))
                            || state.equals(getString(R.string.charge_order_ready))) {
                        handler.postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                checkBikeStateTask();
                            }
                        }, 3 * 1000);
                    } else if (!StringUtils.isEmpty(state) && state.equals(getString(R.string.charge_timing))) {
                        handler.postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                checkBikeStateTask();
                            }
                        }, 3 * 1000);
                    } else if (getString(R.string.charge_order_charging).equals(state)) {
                        // Charging: copies back the port_new saved in startBikeState and finishes
                        // with EIGHT and the order.
                        order.port_new = portNew;//设置车牌的port_new
                        handler.removeCallbacksAndMessages(null);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("edconstants.extra.charge", order);
                        Intent intent = new Intent();
                        intent.putExtras(bundle);
                        setResult(EIGHT, intent);
                        finish();
                        return;
                    }
                }
                // An end state whose end_state is 6 is not treated as final here, so polling goes
                // on if a retry was posted above.
                if (end_state != 6 && getString(R.string.charge_order_end).equals(state)) {
                    handler.removeCallbacksAndMessages(null);
                    int recodeId = jo.optInt("id");
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    if (order != null) {
                        order.port_new = portNew;
                    }
                    bundle.putSerializable("edconstants.extra.charge", order);
                    intent.putExtra("ID", recodeId);
                    intent.putExtras(bundle);
                    setResult(NINE, intent);
                    finish();

                } else if (!flag && getString(R.string.charge_order_failure).equals(state)) {
                    // 扫描失败
                    handler.removeCallbacksAndMessages(null);
                    setResult(FOUR);
                    finish();
                } else if (getString(R.string.charge_order_failure).equals(state)) {
                    // Failure when flag is true: FOUR, with the server's end_note attached only
                    // when it is non-empty.
                    handler.removeCallbacksAndMessages(null);
                    // 充电发生异常
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    intent.putExtras(bundle);
                    if (!StringUtils.isEmpty(jo.optString("end_note"))) {
                        String end_note = jo.optString("end_note");
                        intent.putExtra("end_note", end_note);
                    }
                    setResult(FOUR, intent);
                    finish();
                }
            }
        });
    }

    /**
     * Polls CHARGE_SINGLE for order.id and reads "state". It does not reschedule itself except in
     * the unpaid CEC end case, so it relies on the 101 loop. Failures other than network and
     * server errors are ignored until the next loop step.
     */
    protected void checkStateTask() {
        if (isApplicationBroughtToBackground(mAct)) {
            return;
        }
        if (order == null) {
            return;
        }
        RequestParams params = new RequestParams();
        int id = order.id;
        params.put("id", id);
        TaskMgr.doGet(this, PageViewURL.CHARGE_SINGLE, params, new DjHttpRespHandler(false) {
            @Override
            public void onNetworkError(final Context context, final ErrorType error) {
                super.onNetworkError(context, error);
                setResult(ONE);
                finish();
            }

            @Override
            public void onServerError() {
                super.onServerError();
                setResult(TWO);
                finish();
            }

            @Override
            public void onFailure(final Throwable ex) {
                super.onFailure(ex);
            }

            @Override
            public void onSuccess(JSONObject jo) {
                super.onSuccess(jo);
                int end_state = jo.optInt("end_state");
                String state = jo.optString("state");
                Gson gson = new Gson();
                // The response replaces order, so every later result carries the latest server
                // copy.
                order = gson.fromJson(jo.toString(), ChargeOrders.ChargeOrder.class);
                // In end mode nothing happens here; the 101 loop keeps polling until a terminal
                // branch below runs or the limit is reached.
                if (isEndTask) {
                    if (getString(R.string.charge_order_request).equals(state) || getString(R.string.charge_order_ending).equals(state)
                            || isCheckStateBike) {

                    }
                } else {
                    if (!StringUtils.isEmpty(state) && state.equals(getString(R.string.charge_order_request)) || state.equals(getString(R.string.charge_order_ready))) {
                        if (state.equals(getString(R.string.charge_order_ready))) {
                            tv_info = UIUtils.getString(R.string.charge_order_ready_tip);
                            tv_LoadInfo.setText(tv_info);
                            // On the first ready only: remove all queued work, stop the start
                            // countdown with 103, and restart the 101 loop with a fresh budget of
                            // 10. Removing first is needed, because clearing after sending 103 and
                            // 101 would drop those messages too.
                            if (isRequestPoll) {
                                isRequestPoll = false;
                                tv_Ctext.setText("...", AnimationUtils.loadAnimation(OverstoryActivity.this, R.anim.charge_translate), 800);
                                UIUtils.startAnimationAlpha(tv_Ctext);
                                postCount = 0;
                                sumCount = 10;
                                handler.removeCallbacksAndMessages(null);
                                handler.sendEmptyMessage(103);
                                handler.sendEmptyMessage(101);
                            }
                        } else {
                            // For the request state only tv_info changes; the label shows it on
                            // the next 102 tick.
                            tv_info = UIUtils.getString(R.string.connection_pile1);
                        }
                    } else if (!StringUtils.isEmpty(state) && state.equals(getString(R.string.charge_timing))) {

                    } else if (getString(R.string.charge_order_charging).equals(state)) {
                        // Charging: clears the loop and finishes with EIGHT and the order.
                        handler.removeCallbacksAndMessages(null);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("edconstants.extra.charge", order);
                        Intent intent = new Intent();
                        intent.putExtras(bundle);
                        setResult(EIGHT, intent);
                        finish();
                        return;
                    }
                }
                // Ended on a CEC pile whose pay_state is not the paid value: the counted loop is
                // cleared and replaced by a 3-second self-poll with no limit, which runs until the
                // pay state changes.
                if (getString(R.string.charge_order_end).equals(state) && order.charging_pile != null && order.charging_pile.is_cec
                        && !getString(R.string.charge_order_pay_yes).equals(order.pay_state)) {
                    handler.removeCallbacksAndMessages(null);
                    // This second check compares state, not pay_state, against the paid value
                    // before showing the end-complete text.
                    if (order.charging_pile.is_cec && !getString(R.string.charge_order_pay_yes).equals(state)) {
                        tv_info = UIUtils.getString(R.string.end_complete);
                        tv_LoadInfo.setText(tv_info);
                        tv_Ctext.setText("...", AnimationUtils.loadAnimation(OverstoryActivity.this, R.anim.charge_translate), 800);
                        UIUtils.startAnimationAlpha(tv_Ctext);
                    }
                    handler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            checkStateTask();
                        }
                    }, 3 * 1000);

                } else if (end_state != 6 && getString(R.string.charge_order_end).equals(state)) {
                    // A final end returns NINE, with the response id under "ID" and the order.
                    handler.removeCallbacksAndMessages(null);
                    int recodeId = jo.optInt("id");
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("edconstants.extra.charge", order);
                    intent.putExtra("ID", recodeId);
                    intent.putExtras(bundle);
                    setResult(NINE, intent);
                    finish();

                } else if (!flag && getString(R.string.charge_order_failure).equals(state)) {
                    // 扫描失败
                    handler.removeCallbacksAndMessages(null);
                    setResult(FOUR);
                    finish();
                } else if (getString(R.string.charge_order_failure).equals(state)) {
                    // Failure when flag is true: FOUR, with end_note attached only when it is
                    // non-empty.
                    handler.removeCallbacksAndMessages(null);
                    // 充电发生异常
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    intent.putExtras(bundle);
                    if (!StringUtils.isEmpty(jo.optString("end_note"))) {
                        String end_note = jo.optString("end_note");
                        intent.putExtra("end_note", end_note);
                    }
                    setResult(FOUR, intent);
                    finish();
                }
            }
        });
    }

    /**
     * Sends the start request for the scanned pile, so parkItem must be set. Success starts
     * polling; error paths map to ONE, TWO or TEN.
     */
    public void startTask(PageViewURL pvu, boolean isCheck, String pwd) {
        postCount = 0;
        RequestParams params = new RequestParams();
        params.put("pid", parkItem.id);
        params.put("sid", SID);
        params.put("pincode", parkItem.pincode);
        params.put("record_source", "app");
        params.put("timing_mode", timing_mode);
        params.put("connector_id", parkItem.connector_id);
        if (pile_timing_start != null) {
            params.put("pile_timing_start", pile_timing_start);
        }
        // The first matching branch wins. Example: STYLE_CHARGE 1 and SID 3 send charge_quantity;
        // STYLE_CHARGE 2 with SID 4 sends charge_time; when no branch matches, no quantity is
        // sent.
        if (STYLE_CHARGE == 2 || SID == 2) {
            params.put("quantity", charge_time);
            // Replaces any passed-in end time with the current time revised by charge_time,
            // formatted as yyyy-MM-dd HH:mm:ss.
            charge_end_time = TimeUtils.getFormat("yyyy-MM-dd HH:mm:ss",
                    TimeUtils.reviseTime(0, charge_time, 0, new java.util.Date()));
            params.put("charge_end_time", charge_end_time);
        } else if (STYLE_CHARGE == 3 || SID == 4) {
            params.put("quantity", charge_money);
        } else if (SID == 3) {
            params.put("quantity", charge_quantity);
        }

        // from_ontime goes out whenever an end time exists, whether it was passed in or computed
        // above.
        if (charge_end_time != null) {
            params.put("charge_end_time", charge_end_time);
            params.put("from_ontime", FROM_ONTIME);
        }
        if (isCheck) {
            params.put("go_on", Boolean.valueOf(true));
        }
        if (!StringUtils.isEmpty(pwd)) {
            params.put("password", pwd);
        }

        if (isChargeNow) {
            if (isPackagePay) {
                params.put("payment_method", carPackageType);
                params.put("payment_method_id", carPackageID);

            } else {
                params.put("payment_method", "wallet");
            }
        }
        if (isNotActive){
            params.put("tc_guoqi_panduan","no");
        }
        // The braceless if covers only the put, so the company name is added only when
        // CompanyUserUtils.isAny() is false.
        if (isCompany){
            if (!CompanyUserUtils.isAny())
            params.put("company_name", CompanyUserUtils.loadUserFromSp().gongsi.name);
        }
        TaskMgr.doPost(this, pvu, params, new DjHttpRespHandler(false) {
            @Override
            public void onNetworkError(final Context context, final ErrorType error) {
                super.onNetworkError(context, error);
                setResult(ONE);
                finish();
            }

            @Override
            public void onServerError() {
                super.onServerError();
                setResult(TWO);
                finish();
            }

            @Override
            public void onFailure(final Throwable ex) {
                super.onFailure(ex);
                Bundle bundle = new Bundle();
                bundle.putSerializable("edconstants.extra.charge", order);
                Intent intent = new Intent();
                intent.putExtras(bundle);
                setResult(TEN, intent);
                finish();
            }

            @Override
            public void onSuccess(JSONObject jo) {
                super.onSuccess(jo);
                // Drops queued countdown ticks and poll steps. The Timer keeps running, so
                // timerBegin can still end with TEN unless a ready state sends 103.
                handler.removeCallbacksAndMessages(null);
                postCount = 0;
                // optInt returns 0 for a non-numeric code such as "alert", so the numeric tests
                // fail and the string test is reached. Any other code maps to SIX.
                if (jo.has("code")) {
                    if (jo.optInt("code") == 536) {
                        setResult(SEVEN);
                        finish();
                    } else if (jo.optInt("code") == 515) {
                        Intent intent = new Intent();
                        intent.putExtra("SIX", jo.toString());
                        setResult(SIX, intent);
                        finish();
                    } else if (jo.optInt("code") == 555) {
                        Intent intent = new Intent();
                        intent.putExtra("TWELVE", jo.toString());
                        setResult(TWELVE, intent);
                        finish();
                    } else if (jo.optString("code").equals("alert")) {
                        Intent intent = new Intent();
                        intent.putExtra("THIRTEEN", jo.toString());
                        setResult(THIRTEEN, intent);
                        finish();
                    } else {
                        Intent intent = new Intent();
                        intent.putExtra("SIX", jo.toString());
                        setResult(SIX, intent);
                        finish();
                    }
                } else {
                    Gson gson = new Gson();
                    order = gson.fromJson(jo.toString(), ChargeOrders.ChargeOrder.class);
                    if (order.charging_station != null) {
                        pileInfo = order.charging_station;
                    }
                    if (UIUtils.getString(R.string.charge_order_charging).equals(jo.optString("state"))) {
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("edconstants.extra.charge", order);
                        Intent intent = new Intent();
                        intent.putExtras(bundle);
                        setResult(EIGHT, intent);
                        finish();
                    } else {
                        // A longer poll budget: 20 steps of 3 s, about 60 s.
                        sumCount = 20;
                        handler.sendEmptyMessage(101);
                        // The first poll and a global broadcast of com.alterex.edgle.charge run
                        // just after the 101 message is queued.
                        handler.post(new Runnable() {

                            @Override
                            public void run() {
                                checkStateTask();
                                Intent intent = new Intent();
                                intent.setAction("com.alterex.edgle.charge");
                                sendBroadcast(intent);
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * Resumes charging using ids from the existing order, so order and order.charging_pile must be
     * set. flag is reset to true after the caller has already built isCheck and pwd, so a later
     * failed state takes the FOUR-with-note branch.
     */
    public void startTaskNew(PageViewURL pvu, boolean isCheck, String pwd) {
        flag = true;
        postCount = 0;
        RequestParams params = new RequestParams();
        params.put("pid", order.charging_pile.id);
        params.put("sid", SID);
        params.put("pincode", order.check_id);
        params.put("connector_id", order.connector_id);
        params.put("record_source", "app");
        params.put("rid", order.id);
        params.put("clear_stop_ontime", clear_stop_ontime);
        // Quantity is always 0 on resume; clear_stop_ontime is passed through from the extras.
        params.put("quantity", 0);
        params.put("connector_id", order.connector_id);
        params.put("timing_mode", timing_mode);
        if (!StringUtils.isEmpty(pwd)) {
            params.put("password", pwd);
        }
        if (isCheck) {
            params.put("go_on", Boolean.valueOf(true));
        }
        TaskMgr.doPost(this, pvu, params, new DjHttpRespHandler(false) {
            @Override
            public void onNetworkError(final Context context, final ErrorType error) {
                super.onNetworkError(context, error);
                setResult(ONE);
                finish();
            }

            @Override
            public void onServerError() {
                super.onServerError();
                setResult(TWO);
                finish();
            }

            @Override
            public void onFailure(final Throwable ex) {
                super.onFailure(ex);
                Bundle bundle = new Bundle();
                bundle.putSerializable("edconstants.extra.charge", order);
                Intent intent = new Intent();
                intent.putExtras(bundle);
                // A failure here returns NOT rather than TEN.
                setResult(NOT, intent);
                finish();
            }

            @Override
            public void onSuccess(JSONObject jo) {
                super.onSuccess(jo);
                handler.removeCallbacksAndMessages(null);
                postCount = 0;
                if (jo.has("code")) {
                    if (jo.optInt("code") == 536) {
                        setResult(SEVEN);
                        finish();
                    } else if (jo.optInt("code") == 515) {
                        Intent intent = new Intent();
                        intent.putExtra("SIX", jo.toString());
                        setResult(SIX, intent);
                        finish();
                    } else {
                        Intent intent = new Intent();
                        intent.putExtra("SIX", jo.toString());
                        setResult(SIX, intent);
                        finish();
                    }
                } else {
                    Gson gson = new Gson();
                    order = gson.fromJson(jo.toString(), ChargeOrders.ChargeOrder.class);
                    if (order.charging_station != null) {
                        pileInfo = order.charging_station;
                    }
                    if (getString(R.string.charge_order_charging).equals(jo.optString("state"))) {
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("edconstants.extra.charge", order);
                        Intent intent = new Intent();
                        intent.putExtras(bundle);
                        setResult(EIGHT, intent);
                        finish();

                    } else {
                        // Same follow-up as startTask, except that sumCount is left unchanged and
                        // the broadcast goes through LocalBroadcastManager, which delivers only to
                        // receivers registered there.
                        handler.sendEmptyMessage(101);
                        handler.post(new Runnable() {

                            @Override
                            public void run() {
                                checkStateTask();
                                Intent intent = new Intent();
                                intent.setAction("com.alterex.edgle.charge");
                                LocalBroadcastManager.getInstance(OverstoryActivity.this).sendBroadcast(intent);
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * Sends the end request with the record id and pile id, showing the ending text first. A
     * response with a code gives SIX; otherwise the 101 loop and checkStateTask begin. A failure
     * gives TEN_ONE.
     */
    private void startEndTask(PageViewURL pvu) {

        tv_info = UIUtils.getString(R.string.charging_end);
        tv_LoadInfo.setText(tv_info);
        tv_Ctext.setText("...", AnimationUtils.loadAnimation(this, R.anim.charge_translate), 800);
        UIUtils.startAnimationAlpha(tv_Ctext);

        RequestParams params = new RequestParams();
        params.put("rid", order.id);
        params.put("pid", order.charging_pile.id);
        TaskMgr.doPost(this, pvu, params, new DjHttpRespHandler(false) {
            @Override
            public void onSuccess(final JSONObject jo) {
                super.onSuccess(jo);
                if (jo.has("code")) {
                    Intent intent = new Intent();
                    intent.putExtra("SIX", jo.toString());
                    setResult(SIX, intent);
                    finish();
                } else {
                    handler.sendEmptyMessage(101);
                    checkStateTask();
                }
            }

            @Override
            public void onNetworkError(final Context context, final ErrorType error) {
                super.onNetworkError(context, error);
                setResult(ONE);
                finish();
            }

            @Override
            public void onFailure(final Throwable ex) {
                super.onFailure(ex);
                Bundle bundle = new Bundle();
                bundle.putSerializable("edconstants.extra.charge", order);
                Intent intent = new Intent();
                intent.putExtras(bundle);
                setResult(TEN_ONE, intent);
                finish();
            }

            @Override
            public void onServerError() {
                super.onServerError();
                setResult(TWO);
                finish();
            }
        });
    }

    /**
     * 扫车牌
     *
     * @param pvu
     * @param key_bike
     */
    private void startTask(PageViewURL pvu, String key_bike) {
        // Timestamp taken before sending, for the 4-second hold in message 106.
        freeTime = new Date().getTime();
        RequestParams params = new RequestParams();
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(key_bike);
        } catch (JSONException e) {
        }
        // order_id and pincode are sent as strings taken from the key_bike JSON.
        params.add("order_id", jsonObject.optString("order_id"));
        params.add("pincode", jsonObject.optString("pincode"));
        TaskMgr.doPost(this, pvu, params, new DjHttpRespHandler(false) {


            @Override
            public void onSuccess(JSONObject jo) {
                super.onSuccess(jo);
                // The response goes through message 106 instead of being handled here, so the
                // 4-second hold applies.
                Message message = handler.obtainMessage();
                message.what = 106;
                message.obj = jo;
                handler.sendMessage(message);

            }

            @Override
            public void onNetworkError(final Context context, final ErrorType error) {
                super.onNetworkError(context, error);
                setResult(ONE);
                finish();
            }

            @Override
            public void onFailure(final Throwable ex) {
                super.onFailure(ex);
                Bundle bundle = new Bundle();
                bundle.putSerializable("edconstants.extra.charge", order);
                Intent intent = new Intent();
                intent.putExtras(bundle);
                setResult(NOT, intent);
                finish();
            }

            @Override
            public void onServerError() {
                super.onServerError();
                setResult(TWO);
                finish();
            }
        });

    }

    /**
     * 扫车牌检测状态
     *
     * @param jo
     */
    private void startBikeState(final JSONObject jo) {
        // A response with a code finishes with SIX and the raw JSON.
        if (jo.has("code")) {
            Intent intent = new Intent();
            intent.putExtra("SIX", jo.toString());
            setResult(SIX, intent);
            finish();
        } else {
            try {

                Gson gson = new Gson();
                order = gson.fromJson(jo.toString(), ChargeOrders.ChargeOrder.class);

                // Saves port_new, because later bike polls replace order with responses whose
                // port_new is overwritten from this value.
                if (order != null && order.port_new != null) {
                    portNew = order.port_new;
                }
                if (order.charging_station != null) {
                    pileInfo = order.charging_station;
                }
                // Already charging: finishes with EIGHT and the order.
                if (getString(R.string.charge_order_charging).equals(jo.optString("state"))) {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("edconstants.extra.charge", order);
                    Intent intent = new Intent();
                    intent.putExtras(bundle);
                    setResult(EIGHT, intent);
                    finish();
                } else {
                    // Starts the 101 loop, whose runnable polls through checkStateTask, and
                    // separately starts the checkBikeStateTask chain plus a local charge
                    // broadcast.
                    handler.sendEmptyMessage(101);
                    handler.post(new Runnable() {

                        @Override
                        public void run() {
                            checkBikeStateTask();
                            Intent intent = new Intent();
                            intent.setAction("com.alterex.edgle.charge");
                            LocalBroadcastManager.getInstance(OverstoryActivity.this).sendBroadcast(intent);
                        }
                    });
                }
            } catch (Exception e) {

            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Every key, including back, is consumed, so the screen closes only through the finish
        // calls above.
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The call button opens the service-call dialog.
            case R.id.btn_call:
                showCallDialog();
                break;

            default:
                break;
        }

    }

    /**
     * 打电话
     */
    protected void showCallDialog() {
        // The stored service number is used, or an empty string when none is saved.
        String tel = SPUtils.getString("servicePhone", "");
        DialogUtils.showCallTelDialog(this,
                tel, getResources().getString(R.string.call_service_phone),
                getResources().getString(R.string.cancel),
                getResources().getString(R.string.call),
                1);
    }

    /**
     * Counts bike polls in end mode and is reset to 0 when the limit is hit.
     */
    private int checkCount;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the countdown and drops every pending poll. Nulling the handler also stops the
        // bike poll's failure retry, which checks for null.
        if (handler != null) {
            timer.cancel();
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }

        if (freshenChargingState != null) {
            // One call removes the receiver for both registered actions.
            unregisterReceiver(freshenChargingState);
        }
    }
}
