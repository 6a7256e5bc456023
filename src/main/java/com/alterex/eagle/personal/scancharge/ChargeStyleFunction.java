/*
 * Lets the user choose how to start charging at a scanned pile: immediately, timed, fixed money,
 * fixed quantity, and optionally at a scheduled start time. getBundle takes the first scanned pile
 * item and the company flag. initView builds the payment-password view and calls initData, which
 * fills in the pile details, the fee text and the style buttons. The confirm and charge-now clicks
 * go to startCharge, which packs the choices into the shared overstoryBundle and starts
 * OverstoryActivity for a result. onActivityResult then turns each result code into a dialog, the
 * payment view, the charging screen or the end screen.
 */
package com.alterex.eagle.personal.scancharge;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.BindView;

import com.google.gson.Gson;
import com.alterex.eagle.PageViewURL;
import com.alterex.eagle.R;
import com.alterex.eagle.base.BaseActivity;
import com.pelnodor.utils.ErrorType;
import com.alterex.eagle.http.task.DjHttpRespHandler;
import com.alterex.eagle.http.task.TaskMgr;
import com.alterex.eagle.model.ChargeOrders;
import com.alterex.eagle.model.DialogContent;
import com.alterex.eagle.model.ParkBatt;
import com.alterex.eagle.model.ScanDone;
import com.alterex.eagle.personal.AccountRechargeActivity;
import com.alterex.eagle.personal.pay.FindPayPwdAct;
import com.alterex.eagle.tools.DialogUtils;
import com.alterex.eagle.tools.StringUtils;
import com.alterex.eagle.tools.TimeUtils;
import com.alterex.eagle.tools.UIHelper;
import com.alterex.eagle.tools.UIUtils;
import com.alterex.eagle.tools.ViewUtils;
import com.alterex.eagle.view.FontsTextView;
import com.alterex.eagle.view.LoadingPage;
import com.alterex.eagle.view.LoopScrollListener;
import com.alterex.eagle.view.LoopView;
import com.alterex.eagle.view.MarqueeTextView;
import com.alterex.eagle.view.PayPasswordView;
import com.loopj.android.http.RequestParams;
import com.tendcloud.tenddata.TCAgent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述  选择充电方式activity
 */

public class ChargeStyleFunction extends BaseActivity implements LoopScrollListener {
    /**
     * Written into overstoryBundle as "FLAG" before startCharge is re-run from a dialog button; it
     * is always set to false there.
     */
    private boolean flag;
    private ChargeOrders.ChargeOrder order;
    /**
     * Password from the payment view's onConfirm; it is passed on as "PWD" and cleared to "" by
     * the dialog codes that send the user back to password entry.
     */
    private String mPwd;
    @BindView(R.id.gl_left)
    ImageButton glLeft;
    @BindView(R.id.gl_right)
    ImageButton glRight;
    @BindView(R.id.tv_search)
    FontsTextView tvSearch;
    @BindView(R.id.ll_charge_now)
    LinearLayout llChargeNow;
    @BindView(R.id.gl_txt_right)
    FontsTextView glTxtRight;
    @BindView(R.id.iv_car_or_bike)
    ImageView ivCarOrBike;
    @BindView(R.id.tv_pile_info)
    TextView tvPileInfo;
    @BindView(R.id.bt_abound)
    RadioButton btAbound;
    @BindView(R.id.bt_time)
    RadioButton btTime;
    @BindView(R.id.bt_money)
    RadioButton btMoney;
    @BindView(R.id.bt_quantity)
    RadioButton btQuantity;
    @BindView(R.id.gl_title)
    MarqueeTextView glTitle;
    @BindView(R.id.tv_check_conn_gun)
    TextView tvCheckConnGun;
    @BindView(R.id.tv_check_confirm)
    TextView tvCheckConfirm;
    @BindView(R.id.ll_charge_fee)
    LinearLayout ll_charge_fee;
    @BindView(R.id.tv_charge_fee)
    TextView tvChargeFee;
    @BindView(R.id.tv_info)
    TextView tvInfo;
    @BindView(R.id.tv_quantity)
    TextView tvQuantity;
    @BindView(R.id.ib_delete)
    ImageButton ibDelete;
    @BindView(R.id.ib_plus)
    ImageButton ibPlus;
    @BindView(R.id.rl_delete_plus)
    RelativeLayout rl_delete_plus;
    @BindView(R.id.tv_pile_name1)
    TextView tvPileName1;
    @BindView(R.id.tv_timing_conn)
    TextView tvTimingConn;
    @BindView(R.id.ll_charge_timing)
    LinearLayout llChargeTiming;
    @BindView(R.id.ll_time)
    LinearLayout ll_time;
    @BindView(R.id.rb_immediately)
    RadioButton rb_immediately;
    @BindView(R.id.rg_time)
    RadioGroup rg_time;
    @BindView(R.id.rb_bespeak)
    RadioButton rb_bespeak;
    @BindView(R.id.tv_time_select)
    TextView tv_time_select;
    @BindView(R.id.gl_title_bar)
    RelativeLayout glTitleBar;
    @BindView(R.id.fl_box)
    FrameLayout fl_box;
    @BindView(R.id.setting_check_update_circle)
    ImageView settingCheckUpdateCircle;
    @BindView(R.id.sl_parent)
    ScrollView sl_parent;
    @BindView(R.id.ll_charge_confirm)
    LinearLayout llChargeConfirm;
    @BindView(R.id.rl_pitch_on)
    RelativeLayout rlPitchOn;
    @BindView(R.id.rg_style)
    RadioGroup rgStyle;
    @BindView(R.id.ll_style)
    LinearLayout ll_style;
    /**
     * Reset to 0 on every showDialog call; nothing else in this class reads it.
     */
    private int postCount;
    private DialogUtils.ChargeDialogInfo chargeDialogInfo;
    private PayPasswordView payPwdView;
    private boolean isVisible;
    /**
     * Created once in getBundle and reused for every OverstoryActivity launch, so each key stays
     * in the bundle until it is overwritten.
     */
    private Bundle overstoryBundle;
    private FrameLayout.LayoutParams flLayout;
    private RelativeLayout.LayoutParams params;
    private View loading;
    /**
     * Guards startEndAct so the end screen is opened and this activity finished at most once, even
     * if result 9 arrives again.
     */
    private boolean isJumpEnd = true;
    private String parkname;
    /**
     * Set when the minute rollover in setMinuteList moves the only selectable day to tomorrow.
     */
    private boolean isDay = false;
    /**
     * True after setMinuteList has moved the hour list on by one hour; the day picker's "today"
     * branch then starts today's hours one later, and the confirm button resets it.
     */
    private boolean isHours = false;
    /**
     * Style id sent as "SID"; the style listener sets 1 for immediate, 2 for timed, 4 for money
     * and 3 for quantity, and the plus/minus buttons branch on it.
     */
    private int SID = 1;
    /**
     * Sent as "STYLE_CHARGE"; only the timed (2) and money (3) buttons change it, so selecting
     * immediate or quantity afterwards keeps the last value.
     */
    private int STYLE_CHARGE = 1;
    private int FROM_ONTIME = 1;
    private String days;
    private String hours;
    private int hours_figure;
    private String minute;
    private String presentHours;
    private String presentMinute;
    /**
     * Largest number of entries an hour list may hold; getHourList stops earlier at hour 23.
     */
    private final int HOUR_SUM = 12;
    private final int MINUTE_SUM = 60;
    private String sTempHour;
    private LoopView lv_time_day;
    private LoopView lv_time_hour;
    private LoopView lv_time_minute;
    private View view;
    private View tv_time_cancel;
    private ArrayList<String> mDayList;
    private ArrayList<String> mHourList;
    private ArrayList<String> mMinuteList;
    private TextView tv_dialog_title;
    private TextView tv_time_sure;
    private ScanDone.ScanDoneItem parkItem;
    /**
     * Chosen amounts for the adjustable styles, changed in onClick: time 1..12 in steps of 1,
     * money 10..100 in steps of 10, quantity 5..50 in steps of 5.
     */
    private int timeSum = 4;
    private int moneySum = 20;
    private int quantitySum = 10;
    private ChargeOrders.ChargeOrder.PileInfo pileInfo;
    /**
     * True for an immediate start, false once the scheduled-start radio button was clicked;
     * startCharge adds a start time only when it is false.
     */
    private boolean isCharge = true;
    /**
     * Read from the "COMPANY" extra; when true, the fee block and the fixed-money style are
     * hidden, and the flag is passed on to the next screens.
     */
    private boolean isCompany = false;

    @Override
    protected LoadingPage.LoadResult load() {
        return LoadingPage.LoadResult.SUCCEED;
    }

    @Override
    public int getLayout() {
        return R.layout.activity_charge_style_function;
    }

    @Override
    public void getBundle() {
        super.getBundle();
        // The bundle is created even when the intent has no extras, so later code can always write
        // into it.
        overstoryBundle = new Bundle();
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // Only the first scanned item is used. initData reads parkItem directly, so this
            // screen needs the scan extra to hold at least one item.
            if (bundle.getSerializable("edconstants.extra.scan") != null) {
                ScanDone scanDone = (ScanDone) bundle.getSerializable("edconstants.extra.scan");
                List<ScanDone.ScanDoneItem> items = scanDone.items;
                if (items != null && items.size() > 0)
                    parkItem = items.get(0);
            }
            isCompany = bundle.getBoolean("COMPANY");

        }
        overstoryBundle.putSerializable("edconstants.extra.scan", parkItem);
    }


    @Override
    public View initView(View mLoadedView) {
        // After the user confirms the password, OverstoryActivity is started one second later with
        // the password, FLAG false and timing_mode 2, and the popup is hidden just before the
        // launch.
        payPwdView = new PayPasswordView(mBaseAct) {
            @Override
            public void onConfirm(final String pwd) {
                super.onConfirm(pwd);
                mPwd = pwd;
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        overstoryBundle.putString("PWD", pwd);
                        overstoryBundle.putBoolean("FLAG", false);
                        overstoryBundle.putInt("timing_mode", 2);
                        hidePopView();
                        UIUtils.startActivityForResult(mBaseAct, OverstoryActivity.class, false, overstoryBundle);

                    }
                }, 1000);
            }
        };
        // Marks the payment view's requests with what = 10, built by createBundle.
        payPwdView.setBundle(createBundle());

        params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        mLoading = ViewUtils.getLoadingView();
        // Detaches the shared loading view from any earlier parent, so it can be added to another
        // layout later without an already-has-parent error.
        ViewUtils.removeSelfFromParent(mLoading);
        if (isCompany) {
            ll_charge_fee.setVisibility(View.GONE);
        } else {
            ll_charge_fee.setVisibility(View.VISIBLE);
        }
        initData();


        return mLoadedView;
    }

    private void initData() {
        // A missing area name shows as empty text instead of the literal "null" that string
        // concatenation would produce.
        tvPileName1.setText(parkItem.area_name != null ? parkItem.area_name : "");
        tvPileInfo.setText(getResources().getString(R.string.pile_num1) + parkItem.third_party_pile_id +
                "    " + getResources().getString(R.string.pile_power1) + parkItem.power + "KW" +
                "\n" + getResources().getString(R.string.charge_current) + parkItem.ampere + "A" +
                "    " + getResources().getString(R.string.charge_voltage) + parkItem.volta + "V" +
                "    " + getResources().getString(R.string.charge_style_one) + parkItem.dc_ac);
        initChargeFee();
        // Counts how many listed styles got their button shown; more than one switches the title
        // from the immediate-charge text to the choose-connection text.
        int visibleInt=0;
        for (ScanDone.ScanDoneItem.ChargeStyle item : parkItem.charging_styles) {
            if (item.id == 1) {
                visibleInt++;
                btAbound.setVisibility(View.VISIBLE);// 立即充电可见
            } else if (item.id == 2) {
                visibleInt++;
                btTime.setVisibility(View.VISIBLE);// 定时充电可见
            } else if (item.id == 3&&!isCompany) {
                visibleInt++;
                btMoney.setVisibility(View.VISIBLE);// 定额充电可见
            } else if (item.id == 4) {
                visibleInt++;
                btQuantity.setVisibility(View.VISIBLE);// 定量充电
            }
            // Runs on every loop pass, so the immediate button shows whenever the pile lists at
            // least one style, even if style 1 is not among them.
            btAbound.setVisibility(View.VISIBLE);// 立即充电可见
        }
        // The chosen style's button gets full background alpha (255) and the others 40. For the
        // three adjustable styles the plus/minus row is shown and tvQuantity is loaded with that
        // style's current amount.
        rgStyle.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                switch (checkedId) {
                    case R.id.bt_abound:// 立即充电
                        SID = 1;
                        rlPitchOn.setVisibility(View.INVISIBLE);
                        btAbound.getBackground().setAlpha(255);
                        btTime.getBackground().setAlpha(40);
                        btMoney.getBackground().setAlpha(40);
                        btQuantity.getBackground().setAlpha(40);
                        break;
                    case R.id.bt_time:// 定时充电
                        SID = 2;
                        STYLE_CHARGE = 2;
                        btTime.getBackground().setAlpha(255);
                        btAbound.getBackground().setAlpha(40);
                        btMoney.getBackground().setAlpha(40);
                        btQuantity.getBackground().setAlpha(40);
                        tvQuantity.setText(timeSum + "");
                        tvInfo.setText(UIUtils.getString(R.string.charge_style_time));
                        rlPitchOn.setVisibility(View.VISIBLE);
                        break;
                    case R.id.bt_money: // 定额充电
                        SID = 4;
                        STYLE_CHARGE = 3;
                        btMoney.getBackground().setAlpha(255);
                        btTime.getBackground().setAlpha(40);
                        btAbound.getBackground().setAlpha(40);
                        btQuantity.getBackground().setAlpha(40);
                        tvQuantity.setText(moneySum + "");
                        tvInfo.setText(UIUtils.getString(R.string.charge_style_money));
                        rlPitchOn.setVisibility(View.VISIBLE);
                        break;
                    case R.id.bt_quantity://定量充电
                        SID = 3;
                        btQuantity.getBackground().setAlpha(255);
                        btTime.getBackground().setAlpha(40);
                        btMoney.getBackground().setAlpha(40);
                        btAbound.getBackground().setAlpha(40);
                        tvQuantity.setText(quantitySum + "");
                        tvInfo.setText(UIUtils.getString(R.string.charge_style_quantity));
                        rlPitchOn.setVisibility(View.VISIBLE);
                        break;
                }
            }
        });
        // Checking this in code fires the listener above, so the screen starts in the immediate
        // state with SID 1 and the adjuster hidden.
        rgStyle.check(R.id.bt_abound);
        /**
         * 定时充电功能
         */
        if (parkItem.timing_mode == 2) {
            ll_time.setVisibility(View.VISIBLE);
            // Each click on the scheduled button opens the time picker again and shows the
            // chosen-time label.
            rb_bespeak.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    isCharge = false;
                    tv_time_select.setVisibility(View.VISIBLE);
                    showSelectStartTimeDialog();
                }
            });
            // Runs on any check change, including the uncheck caused by choosing the scheduled
            // button. Android toggles the checked state before it calls the click listener, so the
            // scheduled button's onClick runs afterwards and leaves isCharge false.
            rb_immediately.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    isCharge = true;
                }
            });
            // Starts in immediate mode, which makes isCharge true through the listener above.
            rg_time.check(R.id.rb_immediately);
            llChargeConfirm.setVisibility(View.VISIBLE);
            llChargeNow.setVisibility(View.GONE);
            llChargeConfirm.setOnClickListener(this);
            assignEvent(R.drawable.back_more_btn_nav, R.drawable.call_btn_nav, UIUtils.getString(R.string.choose_connection));
            // parkname keeps the title so onActivityResult can put it back after refreshPage shows
            // an error page.
            parkname = UIUtils.getString(R.string.choose_connection);
        } else {    // 立即充电条件
            assignEvent(R.drawable.back_more_btn_nav, R.drawable.call_btn_nav, UIUtils.getString(R.string.timing_charge_promptly));
            parkname = UIUtils.getString(R.string.timing_charge_promptly);
            // With more than one style to choose from, the immediate-only title set just above is
            // replaced.
            if (visibleInt>1){
                assignEvent(R.drawable.back_more_btn_nav, R.drawable.call_btn_nav, UIUtils.getString(R.string.choose_connection));
                parkname = UIUtils.getString(R.string.choose_connection);
            }
            llChargeNow.setVisibility(View.VISIBLE);
            llChargeConfirm.setVisibility(View.GONE);
            llChargeNow.setOnClickListener(this);
        }

        ibPlus.setOnClickListener(this);
        ibDelete.setOnClickListener(this);
    }

    /**
     * 显示开始充电时间选择Dialog
     */
    private void showSelectStartTimeDialog() {
        // Each call inflates a new picker and rebinds the three wheels, so no wheel state carries
        // over from an earlier opening.
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.progress_dialog);
        view = getLayoutInflater().inflate(R.layout.select_time_dialog, null);
        tv_time_sure = (TextView) view.findViewById(R.id.tv_time_sure);
        tv_time_cancel = view.findViewById(R.id.tv_time_cancel);
        lv_time_day = (LoopView) view.findViewById(R.id.lv_time_day);
        // Today is always offered; tomorrow is added only from 13:00 on, because getDayList
        // requires HOUR_OF_DAY > 12.
        lv_time_day.setDataList(getDayList());
        days = "今天";
        Calendar now = Calendar.getInstance();
        hours = (now.get(Calendar.HOUR_OF_DAY) + "");
        // 12-hour clock value, used as the length of tomorrow's hour list; at 15:xx it is 3, which
        // gives "00", "1", "2".
        int hour_default = now.get(Calendar.HOUR);
        presentHours = hours;
        // Rounds up to the next multiple of ten: 14:23 gives 30, 14:30 gives 40, and 14:55 gives
        // 60, which setMinuteList turns into a rollover to the next hour.
        int tempTime = getMinuteTime(now);
        minute = tempTime + "";
        presentMinute = minute;
        lv_time_day.setLoopListener(new LoopScrollListener() {
            @Override
            public void onItemSelect(int item) {
                // Switching back to today rebuilds today's hours from the current hour, one hour
                // later if the minutes have already rolled over, and refreshes the minutes when
                // the top hour is selected.
                if (item == 0) {
                    days = "今天";
                    if (!isHours) {
                        lv_time_hour.setDataList(getHourList(Integer.parseInt(presentHours), HOUR_SUM));
                    } else {
                        lv_time_hour.setDataList(getHourList(Integer.parseInt(presentHours) + 1, HOUR_SUM));
                        hours = (Integer.parseInt(hours) + 1) + "";
                    }
                    if (lv_time_hour.getSelectedItem() == 0) {
                        runItemSelect();
                    }
                } else if (item == 1) {
                    days = "明天";
                    lv_time_hour.setDataList(getHourList(0, hour_default));
                    lv_time_minute.setDataList(getMinuteList(0, 60));
                }
            }
        });
        lv_time_hour = (LoopView) view.findViewById(R.id.lv_time_hour);
        // Needs the rounded minute to be set first, because setMinuteList below reads both hours
        // and minute.
        lv_time_hour.setDataList(getHourList(Integer.parseInt(hours), HOUR_SUM));
        lv_time_minute = (LoopView) view.findViewById(R.id.lv_time_minute);
        // Offset 0 keeps the list starting at the rounded minute.
        setMinuteList(0);// 分钟初始列表，从下一个整十分钟开始
        // The activity's own onItemSelect handles hour changes, so it shares mHourList, hours and
        // sTempHour with the code below.
        lv_time_hour.setLoopListener(this);
        lv_time_minute.setLoopListener(new LoopScrollListener() {
            @Override
            public void onItemSelect(int item) {
                // mMinuteList is whichever list getMinuteList built last, so the index matches the
                // list now shown on the minute wheel.
                String sMinute = mMinuteList.get(item);
                minute = sMinute;
            }
        });
        alertDialog = builder.create();
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
        // The content is set after show(), because AlertDialog installs its own layout when it is
        // first shown and would otherwise replace the inflated view.
        alertDialog.setContentView(view);
        tv_time_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar now = Calendar.getInstance();
                int minuteTime = now.get(Calendar.MINUTE);
                // When today's current hour is held and the clock has meanwhile reached the
                // chosen minute, the choice is refused and the dialog stays open.
                if ("今天".equals(days) && Integer.parseInt(hours) == Integer.parseInt(presentHours)
                        && minuteTime >= Integer.parseInt(minute)) {
                    minute = minuteTime + "";
                    UIUtils.showToastSafe("当前分钟数已经超过你设置的开始时间");
                } else {
                    // Confirming reads the wheels' current positions rather than the tracked
                    // strings, so the text shows exactly what is on screen, for example "今天14:30".
                    minute = mMinuteList.get(lv_time_minute.getSelectedItem());
                    hours = mHourList.get(lv_time_hour.getSelectedItem());
                    if (minute == null || hours == null || days == null) {
                        return;
                    }
                    tv_time_select.setText(days + hours + ":" + minute);
                    // Resets the hour-change cache and the rollover flag so the next opening
                    // starts fresh.
                    sTempHour = null;
                    isHours = false;
                    alertDialog.dismiss();
                }
            }
        });
        tv_time_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });

    }

    private void setMinuteList(int minuteTemp) {
        // Lists the ten-minute slots from the rounded minute to 59. At 14:55 the start is 60, the
        // list is empty, and the wheels move to 15 with minutes from "00".
        List<String> minutelist = getMinuteList(Integer.parseInt(minute) + minuteTemp, MINUTE_SUM);
        if (minutelist.size() == 0) {
            /**
             * 跳转到下一个小时
             */
            lv_time_minute.setDataList(getMinuteList(0, MINUTE_SUM));
            // The next hours of today are hours+1 through 23. At 23:55 nothing remains, so the
            // hours restart at "00" and the day wheel is replaced by a list that holds only
            // tomorrow.
            List<String> lists = getHourList(Integer.parseInt(hours) + 1, HOUR_SUM);
            if (lists.isEmpty() || lists.get(0).equals("00")) {// 跳转一天
                lv_time_hour.setDataList(getHourList(0, HOUR_SUM));
                List<String> dayList = getDayList();
                // getDayList also replaces mDayList, so after this mDayList holds only "明天", and
                // the today check in onItemSelect no longer matches.
                dayList.clear();
                dayList.add("明天");
                isDay = true;
                days = "明天";
                lv_time_day.setDataList(dayList);

            } else {// 当前那天

                lv_time_hour.setDataList(lists);
            }
            isHours = true;
        } else {
            lv_time_minute.setDataList(minutelist);
        }

    }

    /**
     * 获取分钟列表数据
     */
    private List<String> getMinuteList(int min, int minute) {
        // Keeps only multiples of ten in [min, minute), with 0 shown as "00": (30, 60) gives 30,
        // 40, 50. The list is also stored in mMinuteList for the wheel listeners.
        mMinuteList = new ArrayList();
        for (int i = min; i < minute; i++) {
            if (i % 10 == 0) {
                if (i == 0) {
                    mMinuteList.add("00");
                } else {
                    mMinuteList.add(i + "");
                }
            }
        }
        return mMinuteList;
    }

    /**
     * Behaves as if the first hour entry had been picked, so the minute list matches the hour now
     * shown.
     */
    public void runItemSelect() {
        onItemSelect(0);
    }

    @Override
    public void onItemSelect(int item) {
        // A minute list is rebuilt only when the picked hour differs from the cached sTempHour. A
        // later hour gets all six slots, and today's present hour gets slots from presentMinute
        // on. In every case, the selection is stored in hours.
        String sHour = mHourList.get(item);
        if (sTempHour == null || sTempHour != sHour) {
            if (Integer.parseInt(sHour) > Integer.parseInt(hours)) {
                lv_time_minute.setDataList(getMinuteList(0, MINUTE_SUM));
            } else {
                /**
                 *  今天的当前小时，分钟从当前可选分钟开始
                 */
                if (mHourList.get(lv_time_hour.getSelectedItem()).equals(presentHours) && mDayList.get(lv_time_day.getSelectedItem()).equals("今天")) {

                    lv_time_minute.setDataList(getMinuteList(Integer.parseInt(presentMinute), MINUTE_SUM));

                }
            }

            sTempHour = sHour;
        }
        hours = sHour;
    }

    /**
     * 获取小时列表
     */
    private List<String> getHourList(int min, int hour) {
        // With min 0 the list is "00", "1" .. hour-1. Otherwise it runs from min upward and stops
        // before 24: (20, 12) gives 20, 21, 22, 23. Only hour 0 is zero-padded.
        mHourList = new ArrayList();
        for (int i = 0; i < hour; i++) {
            if (min == 0) {
                if (i == 0) {
                    mHourList.add("00");
                } else {
                    mHourList.add(i + "");
                }
            } else {
                if (min != 0) {
                    int minSum = min + i;
                    if (minSum >= 24) {
                        return mHourList;
                    }
                    mHourList.add(minSum + "");
                }
            }
        }
        return mHourList;
    }

    /**
     * 获取day列表数据
     */
    private List<String> getDayList() {
        Calendar now = Calendar.getInstance();
        // Also stores the current 24-hour value in hours_figure as a side effect.
        hours_figure = now.get(Calendar.HOUR_OF_DAY);
        mDayList = new ArrayList();
        mDayList.add("今天");
        if (hours_figure > 12) {
            mDayList.add("明天");
        }
        return mDayList;
    }

    /**
     * 获取开始计算时间，并格式化（最小为10）
     */
    private int getMinuteTime(Calendar now) {
        // Tries minute+1 up to minute+10 and takes the first multiple of ten. The result can be
        // 60, but never 0, because 60 is reached before 70.
        int tempTime = now.get(Calendar.MINUTE);
        int i = 1;
        while (i < 11) {
            int nextMinute = tempTime + i;
            boolean isfull = nextMinute % 10 == 0;
            if (isfull) {
                if (nextMinute == 70) {
                    nextMinute = 0;
                }
                tempTime = nextMinute;
                break;
            }
            i++;
        }
        return tempTime;
    }

    /**
     * 获取充电费用信息并显示在界面
     */
    private void initChargeFee() {
        // Each fee period becomes one line, "start—end——price盾/度", and the substring drops the
        // last trailing newline.
        if (parkItem.pile_fees != null && parkItem.pile_fees.size() > 0) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < parkItem.pile_fees.size(); i++) {
                ParkBatt.ParkItem.PileFee fee = parkItem.pile_fees.get(i);
                sb.append(fee.fee_start).append("—").append(fee.fee_end).append("——")
                        .append(fee.total_price).append("盾/度").append("\n");
            }
            tvChargeFee.setText(
                    sb.substring(0, sb.length() - 1)
            );
        } else if (parkItem.pile_fees != null && parkItem.pile_fees.size() == 0) {
            tvChargeFee.setVisibility(View.INVISIBLE);
            tvChargeFee.setText(getResources().getString(R.string.free));
        } else {
            tvChargeFee.setVisibility(View.INVISIBLE);
            tvChargeFee.setText(getResources().getString(R.string.unknow));
        }
    }

    private Bundle createBundle() {
        Bundle bundle = new Bundle();
        bundle.putInt("edconstants.extra.what", 10);
        return bundle;
    }

    private void startCharge() {
        // Does nothing while the activity is paused, so a dialog or payment result that arrives in
        // the background cannot start OverstoryActivity.
        if (isVisible) {
            overstoryBundle.putString("PWD", mPwd);
            overstoryBundle.putInt("STYLE_CHARGE", STYLE_CHARGE);
            overstoryBundle.putInt("SID", SID);
            overstoryBundle.putInt("timing_mode", 2);
            overstoryBundle.putInt("CHARGE_TIME", timeSum);
            overstoryBundle.putInt("CHARGE_MONEY", moneySum);
            overstoryBundle.putInt("CHARGE_QUANTITY", quantitySum);
            // A scheduled start needs the picker to have been opened, because minute, hours and
            // days are first set there; the start is sent as the date, a space, then hours:minute,
            // for example "…-… 9:00".
            if (!isCharge) {
                if (minute == null || hours == null || days == null) {
                    UIUtils.showToastSafe(UIUtils.getString(R.string.charge_select_timing));
                    return;
                }
                String startTime = null;
                if ("今天".equals(days)) {
                    String format = TimeUtils.getFormat("yyyy-MM-dd", new Date());
                    startTime = format + " " + hours + ":" + minute;
                } else if ("明天".equals(days)) {
                    // For tomorrow, the date comes from TimeUtils.reviseTime(1, 0, 0, now) instead
                    // of the current date.
                    Date date = TimeUtils.reviseTime(1, 0, 0, new Date());
                    String format = TimeUtils.getFormat("yyyy-MM-dd", date);
                    startTime = format + " " + hours + ":" + minute;
                }
                overstoryBundle.putString("pile_timing_start", startTime);
            }
            overstoryBundle.putBoolean("COMPANY", isCompany);
            UIUtils.startActivityForResult(mBaseAct, OverstoryActivity.class, false, overstoryBundle);

        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        isVisible = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        isVisible = true;
    }

    /**
     * Clears fl_box first, so a loading view or payment popup does not stay on top of the dialog.
     * DialogUtils shows str and reports each button press as a code: left codes either close, do
     * nothing, restart charging, or reopen password entry. Right codes either restart charging
     * with FLAG false, go to account recharge or password reset, force a start or stop, or finish.
     */
    private void showDialog(final String str) {
        postCount = 0;
        fl_box.removeAllViews();
        fl_box.setVisibility(View.GONE);
        chargeDialogInfo = new DialogUtils.ChargeDialogInfo() {
            @Override
            public void leftResultCode(int code) {
                switch (code) {
                    case 200:
                        finishSelf();
                        break;
                    case 509:
                    case 512:
                    case 515:
                    case 523:
                    case 537:
                    case 553:
                    case 555:
                        break;
                    case 511:
                    case 513:
                        flag = false;
                        overstoryBundle.putBoolean("FLAG", flag);
                        startCharge();
                        break;
                    case 534:
                    case 535:
                    case 551:
                        mPwd = "";
                        showPayView();
                        break;
                    default:
                        // Any left-button code not listed above hides the payment popup.
                        payPwdView.hidePopView();
                        break;
                }
            }

            @Override
            public void rightResultCode(int code) {
                switch (code) {
                    case 200:
                        flag = false;
                        overstoryBundle.putBoolean("FLAG", flag);
                        overstoryBundle.putBoolean("IsCheckState", true);
                        startCharge();
                        break;
                    case 222:
                        flag = false;
                        overstoryBundle.putBoolean("FLAG", flag);
                        startCharge();
                        break;
                    case 333:
                        finish();
                        break;
                    case 509:
                    case 511:
                    case 512:
                    case 513:
                        // Sets UIHelper.SKIP_CLASS to ChargeStyleActivity before opening account
                        // recharge in select mode, so the later flow has a target screen.
                        UIHelper.SKIP_CLASS = ChargeStyleActivity.class;
                        Bundle bundle1 = new Bundle();
                        bundle1.putBoolean("EXTRA_SELECT_ACCOUNT_RECHARGE", true);
                        UIUtils.startActivityForResult(mBaseAct, AccountRechargeActivity.class, false, bundle1);
                        break;
                    case 515:
                        flag = false;
                        overstoryBundle.putBoolean("FLAG", flag);
                        startCharge();
                        break;
                    case 520:
                        // Codes 520 and 620 send a forced request with force_type "start" or
                        // "stop", using the same dialog text to find the record id.
                        stopCharge("start", str);
                        break;
                    case 523:
                        flag = false;
                        overstoryBundle.putBoolean("FLAG", flag);
                        overstoryBundle.putBoolean("IsCheckState", true);
                        startCharge();
                        break;
                    case 534:
                    case 535:
                    case 537:
                    case 551:
                        mPwd = "";
                        UIHelper.SKIP_CLASS = ChargeStyleActivity.class;
                        UIUtils.startActivity(mBaseAct, FindPayPwdAct.class, false, null);
                        payPwdView.hidePopView();
                        break;
                    case 553:
                        flag = false;
                        overstoryBundle.putBoolean("FLAG", flag);
                        overstoryBundle.putBoolean("IsCheckState", true);
                        startCharge();
                        break;
                    case 555:
                        finish();
                        break;
                    case 620:
                        stopCharge("stop", str);
                        break;
                    case 5200:
                        finish();
                        break;
                }

            }
        };
        DialogUtils.setChargeDialogInfoListener(mBaseAct, str, chargeDialogInfo);
    }

    private void stopCharge(String force_type, String str) {
        fl_box.removeAllViews();
        // The loading view and its full-size layout params are created once and reused on later
        // calls.
        if (loading == null) {
            loading = ViewUtils.getLoadingView();
            flLayout = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        }
        fl_box.addView(loading, flLayout);
        fl_box.setVisibility(View.VISIBLE);
        String id;
        RequestParams params = new RequestParams();
        params.put("force_type", force_type);
        try {
            // The record id comes from the dialog JSON's more_info, or from the current order's id
            // when more_info is empty. Any exception while parsing is swallowed, and the request
            // is then sent without rid.
            DialogContent dialogContent = new Gson().fromJson(str, DialogContent.class);
            id = dialogContent.more_info;
            if (id.equals("") && order != null) {
                id = order.id + "";
            }
            params.put("rid", id);
        } catch (Exception e) {
        }

        TaskMgr.doPost(mBaseAct, PageViewURL.STOP_CHARGE_FORCE, params, new DjHttpRespHandler(false) {
            @Override
            public void onSuccess(JSONObject jo) {
                super.onSuccess(jo);
                fl_box.removeView(loading);
                fl_box.setVisibility(View.GONE);
                // A reply that contains "code" opens another dialog through showDialog; any other
                // reply closes this screen.
                if (jo.has("code")) {
                    showDialog(jo.toString());
                } else {
                    finish();
                }
            }

            @Override
            public void onNetworkError(Context context, ErrorType error) {
                super.onNetworkError(context, error);
                fl_box.removeView(loading);
                fl_box.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(Throwable ex) {
                super.onFailure(ex);
                fl_box.removeView(loading);
                fl_box.setVisibility(View.GONE);
            }

            @Override
            public void onServerError() {
                super.onServerError();
                fl_box.removeView(loading);
                fl_box.setVisibility(View.GONE);
            }
        });
    }

    private void showPayView() {
        // Replaces whatever fl_box held with the payment view before showing it.
        fl_box.removeAllViews();
        fl_box.addView(payPwdView);
        fl_box.setVisibility(View.VISIBLE);
        payPwdView.showPopView();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result codes come from the screens started here, mainly OverstoryActivity. They either
        // show an error page, re-run the charge start, open a message dialog, or move to the
        // charging or end screen.
        switch (resultCode) {
            case 1:
                refreshPage(LoadingPage.LoadResult.ERROR);
                // refreshPage swaps in an error page, so the title and right icon are set again
                // from parkname.
                mContentView.initTitleText(parkname);
                mContentView.initRightImg(R.drawable.call_btn_nav);
                break;
            case 2:// server_ero
                refreshPage(LoadingPage.LoadResult.SERVER_ERO);
                mContentView.initTitleText(parkname);
                mContentView.initRightImg(R.drawable.call_btn_nav);
                break;
            case 3:
                if (isVisible) {
                    overstoryBundle.putString("PWD", mPwd);
                    // Starts OverstoryActivity again with FLAG true and the saved password, but
                    // only while this screen is in the foreground.
                    overstoryBundle.putBoolean("FLAG", true);
                    overstoryBundle.putInt("timing_mode", 2);
                    UIUtils.startActivityForResult(mBaseAct, OverstoryActivity.class, false, overstoryBundle);
                }
                break;
            case 4:
                showDialog(UIUtils.getString(R.string.charge_order_failure));
                break;
            case 5:
                String pwd = data.getStringExtra("PWD");
                // The payment view is told whether the returned "PWD" extra is non-empty.
                payPwdView.loaded(!StringUtils.isEmpty(pwd));
                break;
            case 6: // 返回错误信息.
                String six = data.getStringExtra("SIX");
                showDialog(six);
                break;
            case 7:
                showPayView();
                break;
            case 8:
                Bundle bundle = data.getExtras();
                // The returned order and isCall flag are needed by goCharging, which forwards
                // both.
                order = (ChargeOrders.ChargeOrder) bundle.getSerializable("edconstants.extra.charge");
                isCall = bundle.getBoolean("isCall");
                goCharging();
                break;
            case 9://机器充电完成.
                int ID = data.getIntExtra("ID", 0);
                isCall = data.getExtras().getBoolean("isCall", false);
                startEndAct(ID);
                break;
            case 10:// 启动充电失败
                showDialog(UIUtils.getString(R.string.charge_start_failure));
                break;
            case 11:
                showDialog(UIUtils.getString(R.string.charge_stop_failure));
                break;
            case 13:
                String thirteen = data.getStringExtra("THIRTEEN");
                try {
                    // The "THIRTEEN" extra is JSON whose "message" is shown in a dialog with no-op
                    // buttons; malformed JSON is only logged.
                    JSONObject ob = new JSONObject(thirteen);
                    String message = ob.optString("message");
                    DialogUtils.showMdDialog(this, null, message, "", null, new DialogUtils.OnClickConfirmListener() {
                        @Override
                        public void onConfirm() {
                        }

                        @Override
                        public void onCancel() {
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case 404:
                showDialog(UIUtils.getString(R.string.charge_loop_over));
                break;
        }
    }

    private void startEndAct(int chargingrecodeid) {
        // Opens the end screen with the record id and isCall, finishes this screen, and then
        // blocks any repeat.
        if (isJumpEnd) {
            Bundle bundle = new Bundle();
            bundle.putInt("chargingrecodeid", chargingrecodeid);
            bundle.putBoolean("isCall", isCall);
            UIUtils.startActivity(mBaseAct, ChargeEndActivity.class, false, bundle);
            mBaseAct.finishItSelf();
            isJumpEnd = false;
        }
    }

    private void goCharging() {
        Bundle bundle = new Bundle();
        // Fills in the station from pileInfo only when the order lacks one and pileInfo has been
        // set.
        if (order.charging_station == null && pileInfo != null) {
            order.charging_station = pileInfo;
        }
        bundle.putSerializable("edconstants.extra.charge", order);
        bundle.putBoolean("isCall", isCall);
        bundle.putBoolean("COMPANY", isCompany);
        // finishItSelf follows the launch, so returning from the charging screen skips this
        // screen.
        UIUtils.startActivity(mBaseAct, ChargingNewActivity.class, true, bundle);
        finishItSelf();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back first closes an open payment popup and consumes the key; otherwise the screen
            // finishes and the key is still passed on to the base class.
            if (payPwdView != null && payPwdView.isShow()) {
                payPwdView.hidePopView();
                return true;
            } else {
                finishItSelf();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_UP:
                // On a finger-up while the payment popup is open, the popup gets the event first.
                // If it does not consume it, the case falls through to default, so normal dispatch
                // still happens.
                if (payPwdView != null && payPwdView.isShow()) {
                    if (payPwdView.dispatchTouchEvent(ev)) {
                        return true;
                    }
                }
            default:
                return super.dispatchTouchEvent(ev);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.gl_right:
                showCallDialog();
                // Records an analytics event for the call button; both charge-start buttons below
                // report the same event id with "02".
                TCAgent.onEvent(this, "CD_0030_button", "04");
                break;
            case R.id.ll_charge_confirm:
                // startCharge runs only when UIHelper.NotAuthClick returns false for this click.
                if (!UIHelper.NotAuthClick(v, ChargeStyleFunction.class, null))
                    startCharge();
                TCAgent.onEvent(this, "CD_0030_button", "02");
                break;
            case R.id.ib_delete:
                // Decrease keeps each style within its range: time stops at 1, quantity at 5,
                // money at 10. For example, money at 20 becomes 10, and a further press is
                // ignored.
                if (SID == 2) {
                    if (timeSum > 1) {
                        timeSum--;
                        tvQuantity.setText(timeSum + "");
                    }
                } else if (SID == 3) {

                    if (quantitySum > 5) {
                        quantitySum -= 5;
                        if (quantitySum < 5) {
                            quantitySum = 5;
                        }
                        tvQuantity.setText(quantitySum + "");
                    }
                } else if (SID == 4) {
                    if (moneySum > 10) {
                        moneySum -= 10;
                        if (moneySum < 10) {
                            moneySum = 10;
                        }
                        tvQuantity.setText(moneySum + "");
                    }
                }
                break;
            case R.id.ib_plus:
                // Increase is capped only by the check before the step: time goes up to 12,
                // quantity reaches 50 from 45, and money reaches 100 from 90.
                if (SID == 2) {
                    if (timeSum < 12) {
                        timeSum++;
                        tvQuantity.setText(timeSum + "");
                    }
                } else if (SID == 3) {
                    if (quantitySum < 50) {
                        quantitySum += 5;
                        tvQuantity.setText(quantitySum + "");
                    }
                } else if (SID == 4) {
                    if (moneySum < 100) {
                        moneySum += 10;
                        tvQuantity.setText(moneySum + "");
                    }
                }
                break;
            case R.id.ll_charge_now:

                // The charge-now button runs the same authorisation gate and startCharge as the
                // confirm button.
                if (!UIHelper.NotAuthClick(v, ChargeStyleFunction.class, null))
                    startCharge();
                TCAgent.onEvent(this, "CD_0030_button", "02");
                break;
        }
    }
}
