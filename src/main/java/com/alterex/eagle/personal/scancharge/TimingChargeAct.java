/*
 * Shows the countdown for a timed charge and lets the user start charging now or cancel the
 * booking. The order comes either from the launching intent or from a CHARGE_CHARGING request. The
 * seconds left come from the gap between the order's current_time and started_at. setTimeCharging
 * and the handler then tick that value down once a second and resync with the server each whole
 * minute. When it reaches zero, or the server reports another state, the screen hands over to
 * OverstoryActivity through one shared Bundle. That activity's result codes, and the buttons of
 * the charge dialogs, decide the next screen.
 */
package com.alterex.eagle.personal.scancharge;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.alterex.eagle.PageViewURL;
import com.alterex.eagle.R;
import com.alterex.eagle.activities.MainActivity;
import com.alterex.eagle.base.BaseActivity;
import com.pelnodor.utils.ErrorType;
import com.alterex.eagle.http.task.DjHttpRespHandler;
import com.alterex.eagle.http.task.TaskMgr;
import com.alterex.eagle.model.ChargeOrders;
import com.alterex.eagle.model.DialogContent;
import com.alterex.eagle.personal.AccountRechargeActivity;
import com.alterex.eagle.personal.pay.FindPayPwdAct;
import com.alterex.eagle.tools.DialogUtils;
import com.alterex.eagle.tools.SPUtils;
import com.alterex.eagle.tools.StringUtils;
import com.alterex.eagle.tools.UIHelper;
import com.alterex.eagle.tools.UIUtils;
import com.alterex.eagle.tools.ViewUtils;
import com.alterex.eagle.view.FontStyleTextView;
import com.alterex.eagle.view.FontsTextView;
import com.alterex.eagle.view.LoadingPage;
import com.alterex.eagle.view.PayPasswordView;
import com.loopj.android.http.RequestParams;
import com.tendcloud.tenddata.TCAgent;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONObject;

/**
 * 定时充电倒计时界面
 */
public class TimingChargeAct extends BaseActivity implements View.OnClickListener {
    /**
     * Root layout; the shared loading view is added to it and removed from it as requests start
     * and finish.
     */
    private RelativeLayout rl_parent;
    private TextView tv_info;
    private TextView tv_storey;
    private TextView tv_number;
    private TextView tv_style;
    private TextView tv_promptly;
    private TextView tv_cancel;
    private LinearLayout db_promptly;
    private LinearLayout db_cancel;
    private ImageView img_cancel;
    private ImageView img_promptly;
    /**
     * Holds the pay password view while it is shown; showDialog empties and hides it so only one
     * overlay is visible at a time.
     */
    private FrameLayout fl_box;
    private DialogContent dialog;
    private Bundle bundle;
    private ChargeOrders.ChargeOrder order;
    private ChargeOrders.ChargeOrder.PileInfo pileInfo;
    /**
     * A single Bundle reused for every OverstoryActivity launch, so keys set earlier
     * (IsCheckState, IsOnTime, SID and others) stay in it until overwritten.
     */
    private Bundle overstoryBundle;
    private FontStyleTextView tv_hour;
    private FontStyleTextView tv_nimute;
    private FontStyleTextView tv_second;
    private AlertDialog dialogPromptly;// 即充对话框
    private AlertDialog alertDialog; // 取消对话框
    private String parkname;
    private RelativeLayout.LayoutParams params;
    /**
     * Seconds left before charging starts: started_at minus current_time, both from the order.
     * setTimeCharging lowers it by one on each tick.
     */
    private Long currenTime; // 距开始充电的剩余秒数
    /**
     * started_at formatted as "yyyy-MM-dd HH:mm:ss", kept only so formatDate can parse it back for
     * dateDiff; currentTempTime does the same for current_time.
     */
    private String tempTime;
    private String currentTempTime;// 当前时间
    /**
     * Counts the one-second ticks of messages 100 and 101; showDialog resets it to zero.
     */
    private int postCount;
    /**
     * Set to 1 or 0 by the two buttons of the charge-now dialog and passed on to OverstoryActivity
     * as CLEAR_STOP_ONTIME.
     */
    private int clear_stop_ontime;
    /**
     * Set to 4 or 1 together with clear_stop_ontime, and passed on as SID; it starts at 1.
     */
    private int SID = 1;

    /**
     * Posted with a one-second delay to run the next countdown step; removeHandler sets it to
     * null.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            setTimeCharging(currenTime);
        }
    };
    /**
     * Delay in milliseconds between countdown steps.
     */
    private long refreshTime = 1000;
    /**
     * Runs the countdown loop: setTimeCharging sends 666 while time is left and 777 when it is
     * used up.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Polls every second. Once postCount reaches 10, showDialog clears the queue and
                // resets the counter. The re-send below runs after that, so polling goes on and
                // the dialog comes back every ten ticks.
                case 100:
                    postCount++;
                    if (postCount >= 10)
                        showDialog(null);
                    handler.sendEmptyMessageDelayed(100, 1000);
                    break;
                // Works like 100, but the dialog appears after 30 ticks.
                case 101:
                    postCount++;
                    if (postCount >= 30)
                        showDialog(null);
                    handler.sendEmptyMessageDelayed(101, 1000);
                    break;
                // After each step, either resync or wait one second.
                case 666:
                    // A whole minute left resyncs: it redraws now and asks the server again, and a
                    // successful reply clears the queue and restarts the loop from server time.
                    // For example, 120 resyncs, while 119 gives 119 % 60 = 59 and only schedules
                    // the next step.
                    if (currenTime % 60 == 0 && currenTime >= 0) {
                        getRealTime();
                        checkStateTaskCharging();
                    } else {

                        // Any other value just waits refreshTime and redraws through runnable.
                        handler.postDelayed(runnable, refreshTime);
                    }
                    break;
                case 777: // 倒计时结束
                    // The countdown has ended; the order is handed to OverstoryActivity with a
                    // state check requested.
                    currenTime = 0L;
                    overstoryBundle.putSerializable("edconstants.extra.charge", order);
                    overstoryBundle.putBoolean("IsCheckState", true);
                    overstoryBundle.putString("PWD", pwd);
                    overstoryBundle.putInt("SID", SID);
                    overstoryBundle.putInt("CLEAR_STOP_ONTIME", clear_stop_ontime);
                    UIUtils.startActivityForResult(mBaseAct, OverstoryActivity.class, false, overstoryBundle);
                    break;
            }
        }

    };

    /**
     * Reads the order and the password from the intent extras and seeds overstoryBundle. When
     * isPwd is false, the given password is stored under TempPassWord. The password is then read
     * back from that store, with the extra as the fallback. This lets a later launch without a
     * password still pass one on to OverstoryActivity.
     */
    @Override
    public void getBundle() {
        mBaseAct = this;
        overstoryBundle = new Bundle();
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            order = (ChargeOrders.ChargeOrder) extras.getSerializable("Order");
            pwd = extras.getString("Pwd");
            boolean isPwd = extras.getBoolean("isPwd");
            if (!isPwd) {
                SPUtils.saveString("TempPassWord", pwd);
            }
        }
        pwd = SPUtils.getString("TempPassWord", pwd);
        overstoryBundle.putSerializable("edconstants.extra.charge", order);
        overstoryBundle.putString("PWD", pwd);
        super.getBundle();
    }

    /**
     * No initial loading step; the screen draws at once and fetches its data from initView and
     * onResume.
     */
    @Override
    protected LoadingPage.LoadResult load() {
        return LoadingPage.LoadResult.SUCCEED;
    }

    @Override
    public int getLayout() {
        return R.layout.activity_timing_charge;
    }

    @Override
    public View initView(View mLoadedView) {

        // The title and parkname share one string, which is put back as the title each time an
        // error page replaces the content.
        assignEvent(R.drawable.homepage_btn_nv, 0, getString(R.string.charge_timing));
        parkname = UIUtils.getString(R.string.charge_timing);

        rl_parent = (RelativeLayout) mLoadedView.findViewById(R.id.timing_charge_parent_rl);
        tv_hour = (FontStyleTextView) mLoadedView.findViewById(R.id.tv_charge_hour);
        tv_nimute = (FontStyleTextView) mLoadedView.findViewById(R.id.tv_charge_nimute);
        tv_second = (FontStyleTextView) mLoadedView.findViewById(R.id.tv_charge_second);
        tv_info = (TextView) mLoadedView.findViewById(R.id.timing_charge_info);
        tv_storey = (TextView) mLoadedView.findViewById(R.id.timing_charge_storey);
        tv_number = (TextView) mLoadedView.findViewById(R.id.timing_charge_number);
        tv_style = (TextView) mLoadedView.findViewById(R.id.timing_charge_style);
        tv_promptly = (TextView) mLoadedView.findViewById(R.id.tv_promptly);
        tv_cancel = (TextView) mLoadedView.findViewById(R.id.tv_cancel);
        img_cancel = (ImageView) mLoadedView.findViewById(R.id.img_cancel);
        img_promptly = (ImageView) mLoadedView.findViewById(R.id.img_promptly);
        db_promptly = (LinearLayout) mLoadedView.findViewById(R.id.timing_charge_promptly);
        db_cancel = (LinearLayout) mLoadedView.findViewById(R.id.timing_charge_cancel);
        fl_box = (FrameLayout) mLoadedView.findViewById(R.id.fl_box);

        // These match-parent params are reused each time the loading view is added back to
        // rl_parent.
        params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mLoading = ViewUtils.getLoadingView();
        // A View can have only one parent, so the shared loading view is detached before it is
        // added here.
        ViewUtils.removeSelfFromParent(mLoading);
        rl_parent.addView(mLoading, params);

        // When a password is confirmed, it is kept in pwd. About one second later it is copied
        // into overstoryBundle, the popup is hidden and a charge starts.
        payPwdView = new PayPasswordView(this) {

            @Override
            public void onConfirm(String pwd) {
                super.onConfirm(pwd);

                TimingChargeAct.this.pwd = pwd;

                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        overstoryBundle.putString("PWD", TimingChargeAct.this.pwd);
                        overstoryBundle.putBoolean("FLAG", false);
                        hidePopView();
                        startCharge();
                    }
                }, 1000);

            }
        };
        // Passes what = 10 to the pay view through createBundle.
        payPwdView.setBundle(createBundle());

        // Without an order from the intent, the order is fetched from the server; initData then
        // fills only the static button texts.
        if (order == null) {
            checkStateTaskCharging();
        }
        initData();

        db_promptly.setOnClickListener(this);
        db_cancel.setOnClickListener(this);

        return mLoadedView;
    }

    /**
     * While the pay password popup is shown, a finger-up event it handles is consumed here and
     * goes no further. All other events follow the normal dispatch.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                break;
            case MotionEvent.ACTION_UP:
                if (payPwdView != null) {
                    if (payPwdView.isShow() && payPwdView.dispatchTouchEvent(ev)) {
                        return true;
                    }
                }
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    // 即充状态
    protected void checkStateTaskCharging() {
        // Fetches the current charging record. Network and server errors swap the content for an
        // error page. Other failures open the generic charge dialog. On success, the order is
        // rebuilt from the reply and the countdown restarts, or control goes to OverstoryActivity
        // when the state is no longer a timed charge.
        RequestParams params = new RequestParams();
        TaskMgr.doGet(this, PageViewURL.CHARGE_CHARGING, params, new DjHttpRespHandler(false) {

            @Override
            public void onNetworkError(Context context, ErrorType error) {
                super.onNetworkError(context, error);
                // The pay view is dropped along with the loading view, and the error page resets
                // the title, so parkname is applied again.
                fl_box.removeAllViews();
                rl_parent.removeView(mLoading);
                refreshPage(LoadingPage.LoadResult.ERROR);
                mContentView.initTitleText(parkname);
            }

            @Override
            public void onServerError() {
                super.onServerError();
                fl_box.removeAllViews();
                rl_parent.removeView(mLoading);
                refreshPage(LoadingPage.LoadResult.SERVER_ERO);
                mContentView.initTitleText(parkname);
            }

            @Override
            public void onFailure(Throwable ex) {
                super.onFailure(ex);
                fl_box.removeAllViews();
                rl_parent.removeView(mLoading);
                showDialog(null);
            }

            @Override
            public void onSuccess(JSONObject jo) {
                super.onSuccess(jo);
                rl_parent.removeView(mLoading);
                int end_state = jo.optInt("end_state");
                String state = jo.optString("state");
                String code = jo.optString("code");
                // Code "404" is only logged, so the screen and the countdown stay as they were.
                if ("404".equals(code)) {
                    Log.i("dbg", jo.optString("message"));
                } else {
                    Gson gson = new Gson();
                    // The whole reply is the order itself, and it replaces any order taken from
                    // the intent.
                    order = gson.fromJson(jo.toString(), ChargeOrders.ChargeOrder.class);
                    tempTime = paserTime(order.started_at, "yyyy-MM-dd HH:mm:ss");
                    currentTempTime = paserTime(order.current_time, "yyyy-MM-dd HH:mm:ss");
                    // current_time is the start of the span and started_at its end, so a later
                    // start gives a positive count. For example, a start at 10:05:30 and a current
                    // time of 10:00:00 give 330 seconds.
                    currenTime = dateDiff(formatDate(currentTempTime), formatDate(tempTime), Calendar.SECOND);
                    // The state is compared with the same string resource used as the page title.
                    if (!StringUtils.isEmpty(state) && state.equals(getString(R.string.charge_timing))) {
                        if (TextUtils.isEmpty(tv_storey.getText())) {
                            // The labels are filled only once; later resyncs leave the text alone.
                            readResult();
                        }
                        // 重新计算时间
                        if (handler != null) {
                            // Clears any queued tick first, so two countdown loops never run
                            // together.
                            handler.removeCallbacksAndMessages(null);
                        }
                        getRealTime();
                    }// 检查即充状态
                    else {
                        // Any other state means the booking is over or has moved on, so
                        // OverstoryActivity is told to check it.
                        overstoryBundle.putBoolean("IsCheckState", true);
                        overstoryBundle.putSerializable("edconstants.extra.charge", order);
                        overstoryBundle.putString("PWD", pwd);
                        overstoryBundle.putInt("SID", SID);
                        overstoryBundle.putInt("CLEAR_STOP_ONTIME", clear_stop_ontime);
                        Log.i("1", "check onSuccess");
                        UIUtils.startActivityForResult(mBaseAct, OverstoryActivity.class, false, overstoryBundle);

                    }
                }
            }
        });
    }

    /**
     * Created once in initView and reused by showPayView, the 535/551 dialog buttons and result
     * code 5.
     */
    private PayPasswordView payPwdView;

    /**
     * Replaces whatever fl_box holds with the password popup and shows it.
     */
    private void showPayView() {
        fl_box.removeAllViews();
        fl_box.addView(payPwdView);
        fl_box.setVisibility(View.VISIBLE);
        payPwdView.showPopView();
    }

    /**
     * Shows the charge dialog for the server message str, or the default text when str is null.
     * Showing it first stops the countdown and removes every overlay. The listener maps the
     * dialog's right and left buttons to the next action by result code.
     */
    private void showDialog(final String str) {
        postCount = 0;
        if (handler != null)
            handler.removeCallbacksAndMessages(null);
        rl_parent.removeView(mLoading);
        fl_box.removeAllViews();
        fl_box.setVisibility(View.GONE);

        // Kept in a field so onDestroy can unregister it from DialogUtils.
        chargeDialogInfo = new DialogUtils.ChargeDialogInfo() {

            @Override
            public void rightResultCode(int code) {
                switch (code) {
                    // These codes reopen OverstoryActivity with a state check, carrying the latest
                    // password, SID and stop option.
                    case 100:
                    case 200:
                    case 523:
                        overstoryBundle.putBoolean("IsCheckState", true);
                        overstoryBundle.putString("PWD", pwd);
                        overstoryBundle.putInt("SID", SID);
                        overstoryBundle.putInt("CLEAR_STOP_ONTIME", clear_stop_ontime);
                        overstoryBundle.putSerializable("edconstants.extra.charge", order);
                        UIUtils.startActivityForResult(mBaseAct, OverstoryActivity.class, false, overstoryBundle);
                        break;
                    // Retries the charge with FLAG cleared.
                    case 222:
                        flag = false;
                        overstoryBundle.putBoolean("FLAG", flag);
                        startCharge();
                        break;
                    case 333:
                        finish();
                        break;
                    case 505: // 充电选项
                        // Opens ChargeOrderActivity with flags = "chargestyle", without a result.
                        bundle = new Bundle();
                        bundle.putString("flags", "chargestyle");
                        UIUtils.startActivity(mBaseAct, ChargeOrderActivity.class, false, bundle);
                        break;
                    case 509:// 充值
                    case 511:// 充值
                    case 513: // 充值
                    {
                        // SKIP_CLASS names this screen for UIHelper before the recharge page
                        // opens.
                        UIHelper.SKIP_CLASS = TimingChargeAct.class;
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("EXTRA_SELECT_ACCOUNT_RECHARGE", true);
                        UIUtils.startActivityForResult(mBaseAct, AccountRechargeActivity.class, false, bundle);
                    }
                    break;
                    case 535:
                    case 551: // 忘记密码
                        // The stored password is cleared before the reset page opens, so the next
                        // charge needs a fresh entry.
                        pwd = "";
                        UIHelper.SKIP_CLASS = TimingChargeAct.class;
                        UIUtils.startActivity(mBaseAct, FindPayPwdAct.class, false, null);
                        payPwdView.hidePopView();
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void leftResultCode(int code) {
                switch (code) {
                    // These codes all leave for MainActivity and close this screen.
                    case 100:
                    case 200:
                    case 503:
                    case 517:
                    case 519:
                    case 521:
                    case 523:
                        UIUtils.startActivity(mBaseAct, MainActivity.class, false, null);
                        finishItSelf();
                        break;
                    // Reopens OverstoryActivity with FLAG cleared. IsCheckState and SID keep
                    // whatever overstoryBundle already holds.
                    case 511:
                    case 513:
                        overstoryBundle.putString("PWD", pwd);
                        overstoryBundle.putBoolean("FLAG", false);
                        overstoryBundle.putSerializable("edconstants.extra.charge", order);
                        UIUtils.startActivityForResult(mBaseAct, OverstoryActivity.class, false, overstoryBundle);
                        break;
                    case 535:
                    case 551:// 重新输入支付密码
                        // The old password is cleared and the popup shown again to collect a new
                        // one.
                        pwd = "";
                        showPayView();
                        break;
                    // Both codes send the force-stop request, using the record id carried in the
                    // dialog's JSON.
                    case 520: // 结束充电
                    case 620:
                        stopCharge(str);
                        break;
                    default:
                        // Any other left-button code only hides the password popup.
                        payPwdView.hidePopView();
                        break;
                }
            }
        };
        // DialogUtils is given the text and the listener and decides which buttons call back with
        // which code.
        DialogUtils.setChargeDialogInfoListener(mBaseAct, str, chargeDialogInfo);
    }

    /**
     * Sends a force-stop POST with force_type = "start". str must be the DialogContent JSON behind
     * the dialog, since its more_info field becomes the rid parameter.
     */
    private void stopCharge(String str) {
        RequestParams params = new RequestParams();
        params.put("force_type", "start");
        DialogContent dialogContent = new Gson().fromJson(str, DialogContent.class);
        params.put("rid", dialogContent.more_info);

        TaskMgr.doPost(mBaseAct, PageViewURL.STOP_CHARGE_FORCE, params, new DjHttpRespHandler(false) {
            @Override
            public void onSuccess(JSONObject jo) {
                super.onSuccess(jo);
                if (jo.has("code")) {
                }
            }
        });
    }

    /**
     * Turns Unix seconds into text in the given pattern after making Asia/Shanghai the JVM's
     * default time zone. Other date code in the process is affected too, including formatDate,
     * isToday and the date helpers here. dateBean is unboxed, so it must not be null.
     */
    public String paserTime(Long dateBean, String pattern) {
        System.setProperty("user.timezone", "Asia/Shanghai");
        final TimeZone tz = TimeZone.getTimeZone("Asia/Shanghai");
        TimeZone.setDefault(tz);
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        // The seconds are multiplied by 1000 because Date takes milliseconds.
        String times = format.format(new Date(dateBean * 1000));
        return times;
    }

    /**
     * Opens ChargingNewActivity with the order and the isCall flag. pileInfo fills in the station
     * only when the order lacks one.
     */
    private void goCharging() {
        Bundle bundle = new Bundle();
        if (order.charging_station == null && pileInfo != null) {
            order.charging_station = pileInfo;
        }
        bundle.putSerializable("edconstants.extra.charge", order);
        bundle.putBoolean("isCall", isCall);
        UIUtils.startActivity(mBaseAct, ChargingNewActivity.class, true, bundle);
    }

    /**
     * Extras for the pay password view; what is set to 10.
     */
    private Bundle createBundle() {
        Bundle bundle = new Bundle();
        bundle.putInt("edconstants.extra.what", 10);
        return bundle;
    }

    /**
     * Expects a two-character day word followed by a time. For example, "今天08:30" becomes today's
     * "yyyy-MM-dd " prefix plus "08:30" plus ":00"; any other day word gets tomorrow's date.
     */
    private String interceptString(String info) {
        String day = info.substring(0, 2);
        String time = info.substring(2);
        if ("今天".equals(day)) {
            return getCurrentTime() + time + ":00";
        } else {
            return getPresentTime(1) + time + ":00";
        }
    }

    // 计算时间差
    public static Long dateDiff(Date sDate, Date eDate, int diffType) {
        // Returns eDate minus sDate in the unit given by diffType. Integer division truncates
        // toward zero, so 90,500 ms in SECOND gives 90.
        Calendar calst = Calendar.getInstance();
        Calendar caled = Calendar.getInstance();
        calst.setTime(sDate);
        caled.setTime(eDate);
        // 得到两个日期相差的毫秒数
        long diffMill = caled.getTime().getTime() - calst.getTime().getTime();
        // Any diffType not handled below gives 0.
        long rtn = 0;
        switch (diffType) {
            case Calendar.DATE:
                rtn = diffMill / 1000 / 60 / 60 / 24;
                break;
            case Calendar.MONTH:
                // Months count as 30 days and years as 365.
                rtn = diffMill / 1000 / 60 / 60 / 24 / 30;
                break;
            case Calendar.YEAR:
                rtn = diffMill / 1000 / 60 / 60 / 24 / 365;
                break;
            case Calendar.HOUR:
                rtn = diffMill / 1000 / 3600;
                break;
            case Calendar.MINUTE:
                rtn = diffMill / 1000 / 60;
                break;
            case Calendar.SECOND:
                rtn = diffMill / 1000;
                break;
            case Calendar.MILLISECOND:
                rtn = diffMill;
                break;
        }
        return rtn;

    }

    /*
     * 字符串转化成日期
     */
    private Date formatDate(String strs) {
        // Parses "yyyy-MM-dd HH:mm:ss" in the default time zone. On a parse error it prints the
        // trace and returns null.
        Date d = null;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        try {
            d = sdf.parse(strs);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return d;
    }

    /**
     * Sets the fixed texts and icons of the two buttons. Then, when an order is present, it works
     * out the seconds left, fills the station labels once and starts the countdown.
     */
    private void initData() {
        img_promptly.setImageResource(R.drawable.little_plug_bth_black);
        tv_promptly.setText(getResources().getString(R.string.timing_charge_promptly));
        tv_promptly.setTextColor(getResources().getColor(R.color.text_title));
        img_cancel.setImageResource(R.drawable.cancel_timing_little_bth_write);
        tv_cancel.setTextColor(getResources().getColor(R.color.bg_title));
        tv_cancel.setText(getResources().getString(R.string.timing_charge_cancel));

        // A null order leaves the labels and timer empty until checkStateTaskCharging answers.
        if (order != null) {
            tempTime = paserTime(order.started_at, "yyyy-MM-dd HH:mm:ss");
            currentTempTime = paserTime(order.current_time, "yyyy-MM-dd HH:mm:ss");
            currenTime = dateDiff(formatDate(currentTempTime), formatDate(tempTime), Calendar.SECOND);
            if (TextUtils.isEmpty(tv_storey.getText())) {
                readResult();
            }
            getRealTime();
        }
    }

    /**
     * Cleared and passed on as FLAG when the right button of a dialog retries the charge.
     */
    private boolean flag = false;


    /**
     * The payment password passed on to OverstoryActivity; it is cleared when a dialog asks for a
     * new one.
     */
    private String pwd;

    // 将剩余时间实时显示在倒计时里
    private void getRealTime() {
        // Starts one countdown step from the current value; each step schedules the next one
        // through the handler.
        setTimeCharging(currenTime);
    }

    /**
     * Today's date in "yyyy-MM-dd " form, with a trailing space so a time can follow it.
     */
    private String getCurrentTime() {
        Date date = new Date();
        DateFormat format = new SimpleDateFormat("yyyy-MM-dd ");
        return format.format(date);
    }

    /**
     * The date that many days from now, in the same "yyyy-MM-dd " form.
     */
    private String getPresentTime(int day) {
        Date date = new Date();
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        c.add(Calendar.DATE, day);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
                "yyyy-MM-dd ");
        return simpleDateFormat.format(c.getTime());
    }

    /**
     * Fills the start text and the station and pile labels from the order. The order's
     * charging_station and charging_pile must be set. Any start date that is not today is shown as
     * tomorrow.
     */
    private void readResult() {
        String time = paserTime(order.started_at, "yyyy-MM-dd HH:mm:ss");
        Date date = formatDate(time);
        // started_at is formatted twice: a full timestamp for the today check and "HH点mm分" for
        // display.
        tv_info.setText("开始充电时间为" + (isToday(date) ? "今天" : "明天") + paserTime(Long.valueOf(order.started_at), "HH点mm分"));
        tv_storey.setText("" + order.charging_station.name);
        tv_number.setText("电桩编号·" + order.charging_pile.third_party_pile_id);
        tv_style.setText("电桩类型·" + order.charging_pile.dc_ac);
    }

    /**
     * True when the date falls on the current calendar day, comparing year, month and day in the
     * default time zone.
     */
    public static boolean isToday(Date day) {
        Calendar c1 = Calendar.getInstance();
        c1.setTime(day);
        int year1 = c1.get(Calendar.YEAR);
        int month1 = c1.get(Calendar.MONTH) + 1;
        int day1 = c1.get(Calendar.DAY_OF_MONTH);

        Date date = new Date();
        Calendar c2 = Calendar.getInstance();
        c2.setTime(date);
        int year2 = c2.get(Calendar.YEAR);
        int month2 = c2.get(Calendar.MONTH) + 1;
        int day2 = c2.get(Calendar.DAY_OF_MONTH);

        return year1 == year2 && month1 == month2 && day1 == day2;
    }

    /**
     * Shows second as hours, minutes and seconds, then moves the countdown on. For example, 3725
     * shows 01:02:05: 3725 / 3600 = 1 hour, 125 / 60 = 2 minutes, 5 seconds left over.
     */
    private void setTimeCharging(long second) {
        long hourc = second / 3600;
        String hour;
        // Hours are padded only when they have one digit, so 100 hours or more still show in full.
        if (String.valueOf(hourc).length() == 1) {
            hour = "0" + hourc;
        } else {
            hour = String.valueOf(hourc);
        }
        tv_hour.setText(hour);
        long minuec = (second - 3600 * hourc) / 60;
        String minue = "0" + minuec;
        // Adding "0" and keeping the last two characters pads 5 to "05" and leaves 42 as "42".
        minue = minue.substring(minue.length() - 2, minue.length());
        tv_nimute.setText(minue);
        long secc = second - 3600 * hourc - 60 * minuec;
        String sec = "0" + secc;
        sec = sec.substring(sec.length() - 2, sec.length());
        tv_second.setText(sec);

        // After removeHandler has run, only the display is updated and no further step is
        // scheduled.
        if (handler == null) {
            return;
        }
        // At zero or below, the queue is emptied and 777 ends the countdown once. Otherwise the
        // count drops by one and 666 picks the next step.
        if (currenTime <= 0) {
            if (handler != null) {
                handler.removeCallbacksAndMessages(null);
            }
            handler.sendEmptyMessage(777);
        } else {
            currenTime--;
            handler.sendEmptyMessage(666);
        }
    }

    /**
     * Stops the countdown and closes the charge-now dialog when the screen leaves the foreground;
     * onResume restarts both from server data.
     */
    @Override
    protected void onPause() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        if (dialogPromptly != null) {
            dialogPromptly.dismiss();
        }
        super.onPause();
        TCAgent.onPageEnd(this, "CD_0050_page");
    }

    /**
     * Reloads the charging state each time the screen returns, so the countdown matches the server
     * after any time spent away.
     */
    @Override
    protected void onResume() {
        super.onResume();

        checkStateTaskCharging();
        TCAgent.onPageStart(this, "CD_0050_page");
    }

    /**
     * Handles the back icon, the charge-now button and the cancel button.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);

        switch (v.getId()) {
            case R.id.gl_left:
                UIUtils.startActivity(this, MainActivity.class, true);
                break;
            // Builds the charge-now dialog. Its two visible choices pick the stop option and then
            // start a charge; the confirm button is relabelled "取消" and only closes the dialog.
            case R.id.timing_charge_promptly:
                TCAgent.onEvent(this, "CD_0050_button", "02");
                AlertDialog.Builder builder = new AlertDialog.Builder(
                        this, R.style.progress_dialog);
                View inflate = View.inflate(this, R.layout.cancel_dialog, null);
                Button btn_waiting = (Button) inflate.findViewById(R.id.cancel);
                Button btn_former = (Button) inflate.findViewById(R.id.former);
                Button btn_stop = (Button) inflate.findViewById(R.id.stop);
                Button btn_instance = (Button) inflate
                        .findViewById(R.id.confirm);
                btn_former.setVisibility(View.VISIBLE);
                btn_stop.setVisibility(View.VISIBLE);
                btn_waiting.setVisibility(View.GONE);
                btn_instance.setText("取消");
                FontsTextView tv_content = (FontsTextView) inflate
                        .findViewById(R.id.cancel_charge_dialog);
                FontsTextView tv_title = (FontsTextView) inflate
                        .findViewById(R.id.text_title);
                tv_title.setText("立即充电");
                tv_content.setText("您需要什么时候结束充电？");
                btn_former.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        TCAgent.onEvent(TimingChargeAct.this, "CD_0050_button", "08");
                        // The charge starts only when NotAuthClick returns false; the dialog
                        // closes either way.
                        if (!UIHelper.NotAuthClick(v, TimingChargeAct.class, null)) {
                            // This choice sends clear_stop_ontime 1 and SID 4, and the other
                            // button sends 0 and 1.
                            clear_stop_ontime = 1;
                            SID = 4;
                            Log.i("1", "SID = 4");
                            startCharge();
                        }
                        dialogPromptly.dismiss();
                    }
                });
                btn_stop.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        TCAgent.onEvent(TimingChargeAct.this, "CD_0050_button", "06");
                        if (!UIHelper.NotAuthClick(v, TimingChargeAct.class, null)) {
                            clear_stop_ontime = 0;
                            SID = 1;
                            Log.i("1", "SID = 1");
                            startCharge();
                        }
                        dialogPromptly.dismiss();
                    }
                });
                btn_instance.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialogPromptly.dismiss();
                    }
                });
                dialogPromptly = builder.create();
                dialogPromptly.setCanceledOnTouchOutside(false);
                // setContentView follows show() because AlertDialog installs its own layout when
                // first shown, which would replace a view set before.
                dialogPromptly.show();
                dialogPromptly.setContentView(inflate);
                android.view.WindowManager.LayoutParams lp = dialogPromptly
                        .getWindow().getAttributes();
                lp.dimAmount = 0.6f;
                dialogPromptly.getWindow().setAttributes(lp);
                dialogPromptly.getWindow().addFlags(
                        WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                break;
            case R.id.timing_charge_cancel: // 取消即充
                TCAgent.onEvent(this, "CD_0050_button", "04");
                showCancelDialog();
                break;
        }
    }

    /**
     * Copies the current order, password, SID and stop option into overstoryBundle, sets IsOnTime
     * and clears FLAG. OverstoryActivity then starts the charge, and its result comes back through
     * onActivityResult.
     */
    private void startCharge() {
        overstoryBundle.putSerializable("edconstants.extra.charge", order);
        overstoryBundle.putString("PWD", pwd);
        overstoryBundle.putInt("SID", SID);
        overstoryBundle.putInt("CLEAR_STOP_ONTIME", clear_stop_ontime);
        overstoryBundle.putBoolean("IsOnTime", true);
        overstoryBundle.putBoolean("FLAG", false);
        UIUtils.startActivityForResult(mBaseAct, OverstoryActivity.class, false, overstoryBundle);
    }

    // 点击了对话框按钮回调
    @Override
    protected void dialogContinue() {
        // The base activity's continue button retries the charge with the current settings.
        startCharge();
    }

    /**
     * The current dialog listener, replaced on each showDialog call.
     */
    private DialogUtils.ChargeDialogInfo chargeDialogInfo;



    // 取消即充
    private void showCancelDialog() {
        // Asks for confirmation before cancelling the booking. The confirm button sends the cancel
        // request, and the other button just closes the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(
                this, R.style.progress_dialog);
        View inflate = View.inflate(this, R.layout.cancel_dialog, null);
        Button btn_waiting = (Button) inflate.findViewById(R.id.cancel);

        Button btn_instance = (Button) inflate.findViewById(R.id.confirm);
        FontsTextView view = (FontsTextView) inflate
                .findViewById(R.id.cancel_charge_dialog);
        FontsTextView view1 = (FontsTextView) inflate
                .findViewById(R.id.text_title);
        btn_instance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startTaskCancel(PageViewURL.CHARGE_ON_TIME_CANCEL);
                alertDialog.dismiss();
            }
        });
        btn_waiting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        alertDialog = builder.create();
        alertDialog.setCanceledOnTouchOutside(false);
        // Shown before setContentView, as in the charge-now dialog, so the custom layout stays in
        // place.
        alertDialog.show();
        alertDialog.setContentView(inflate);
        android.view.WindowManager.LayoutParams lp = alertDialog
                .getWindow().getAttributes();
        lp.dimAmount = 0.6f;
        alertDialog.getWindow().setAttributes(lp);
        alertDialog.getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_DIM_BEHIND);

    }

    // 取消即充任务
    public void startTaskCancel(PageViewURL pvu) {
        // Shows the loading overlay, detaching it first because it may still hold a parent.
        ViewUtils.removeSelfFromParent(mLoading);
        rl_parent.addView(mLoading, params);
        RequestParams params = new RequestParams();
        int id = order.id;
        // The record id is sent only when non-zero; with id 0 the request goes out without rid.
        if (id != 0) {
            params.put("rid", id);
        }
        TaskMgr.doPost(this, pvu, params, new DjHttpRespHandler(false) {

            @Override
            public void onNetworkError(Context context, ErrorType error) {
                super.onNetworkError(context, error);
                rl_parent.removeView(mLoading);
                refreshPage(LoadingPage.LoadResult.ERROR);
                mContentView.initTitleText(parkname);
            }

            @Override
            public void onFailure(Throwable ex) {
                super.onFailure(ex);
                rl_parent.removeView(mLoading);
                showDialog(ex.toString());
            }

            // On success, CancelCharge is opened with the order.
            @Override
            public void onSuccess(JSONObject jo) {
                super.onSuccess(jo);
                rl_parent.removeView(mLoading);
                bundle = new Bundle();
                bundle.putSerializable("Order", order);
                UIUtils.startActivity(TimingChargeAct.this,
                        CancelCharge.class, true, bundle);
            }
        });
    }

    /**
     * Stops the countdown for good. With handler null, setTimeCharging no longer schedules steps
     * and showDialog skips clearing the queue.
     */
    protected void removeHandler() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
            runnable = null;
        }
    }

    @Override
    protected void onDestroy() {
        removeHandler();
        // Unregisters the last dialog listener so DialogUtils holds no callback into this finished
        // screen.
        if (chargeDialogInfo != null) {
            DialogUtils.removeChargeDialogInfoListener(chargeDialogInfo);
        }
        super.onDestroy();
    }

    /**
     * Maps OverstoryActivity's result codes to the next step. Codes 5, 6, 8 and 9 read the
     * returned Intent, so those results must carry data.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result code is switched on, not the request code.
        switch (resultCode) {
            case 1:
                refreshPage(LoadingPage.LoadResult.ERROR);
                mContentView.initTitleText(parkname);
                mContentView.initRightImg(R.drawable.call_btn_nav);
                break;
            case 2:
                refreshPage(LoadingPage.LoadResult.SERVER_ERO);
                mContentView.initTitleText(parkname);
                mContentView.initRightImg(R.drawable.call_btn_nav);
                break;
            case 3:
                Log.i("1", "case = 3");
                overstoryBundle.putString("PWD", pwd);
                overstoryBundle.putBoolean("FLAG", false);
                overstoryBundle.putSerializable("edconstants.extra.charge", order);
                UIUtils.startActivityForResult(mBaseAct, OverstoryActivity.class, false, overstoryBundle);
                break;
            case 4:
                startStopInfoTask();
                break;
            case 5: {
                // This local pwd shadows the field, so the stored password stays as it was. The
                // popup is only told whether a password came back.
                String pwd = data.getStringExtra("PWD");
                payPwdView.loaded(StringUtils.isEmpty(pwd) ? false : true);
                break;
            }
            case 6: {
                // The SIX extra is passed to showDialog as its message.
                String six = data.getStringExtra("SIX");
                showDialog(six);
                break;
            }
            case 7:
                showPayView();
                break;

            case 404:
                showDialog(null);
                break;
            case 8: {
                // The returned order replaces the current one before the charging screen opens.
                Bundle bundle = data.getExtras();
                order = (ChargeOrders.ChargeOrder) bundle.getSerializable("edconstants.extra.charge");
                isCall = bundle.getBoolean("isCall");
                goCharging(); // 去充电页面
            }
            break;
            case 9: {
                // rid defaults to 0 when no ID extra is present.
                int rid = data.getIntExtra("ID", 0); // 跳转到结束页面
                isCall = data.getExtras().getBoolean("isCall", false);
                startEndAct(rid);
            }
            break;
            // Shows the start-failure text from resources in the charge dialog.
            case 10:
            {
                showDialog(UIUtils.getString(R.string.charge_start_failure));
            }
        }
    }

    /**
     * Set to false after the first jump, so later results never open a second end screen.
     */
    private boolean isJumpEnd = true;

    /**
     * Opens ChargeEndActivity for the given record and closes this screen, once per instance.
     */
    private void startEndAct(int rid) {
        if (isJumpEnd) {
            Bundle bundle = new Bundle();
            bundle.putInt("chargingrecodeid", rid);
            bundle.putBoolean("isCall", isCall);
            UIUtils.startActivity(mBaseAct, ChargeEndActivity.class, false, bundle);
            mBaseAct.finishItSelf();
            isJumpEnd = false;
        }
    }

    // 获取515提示信息并弹出充电对话框
    public void startStopInfoTask() {
        // Fetches the message text for code 515. When it is present, the pay view is removed and a
        // two-button dialog shows that text.
        RequestParams params = new RequestParams();
        params.put("code", 515);
        TaskMgr.doGet(this, PageViewURL.MESSAGES_INFO, params,
                new DjHttpRespHandler(false) {

                    @Override
                    public void onSuccess(JSONObject jo) {
                        super.onSuccess(jo);
                        // The reply carries the text under the key "515"; an empty or missing
                        // value shows nothing.
                        String s = jo.optString("515");
                        if (!TextUtils.isEmpty(s)) {
                            fl_box.removeAllViews();
                            fl_box.setVisibility(View.GONE);
                            showChargeDialog(mBaseAct, s, "稍后再试", "马上重试");
                        }
                    }

                    @Override
                    public void onNetworkError(Context context, ErrorType error) {
                        super.onNetworkError(context, error);
                        fl_box.removeAllViews();
                    }

                    @Override
                    public void onFailure(Throwable ex) {
                        super.onFailure(ex);
                        fl_box.removeAllViews();
                    }

                });

    }
}
