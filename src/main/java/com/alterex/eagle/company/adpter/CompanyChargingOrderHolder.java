/*
 * Binds one company charging order to a reusable list row and routes the row's taps.
 * assingDatasAndEvents first undoes view changes left by a previous bind. It then classifies the
 * order with getItemViewType and passes it to one of four fillers. After that it fills the
 * station, pile and charge-mode text shared by every row. The fillers usually finish in the int
 * setImageState overload, which paints the status marker and stores orderState for the options
 * button to send later. Row taps open OrderDetailsActivity, while share, option and in-progress
 * charging events go out as local broadcasts carrying the serialized order.
 */
package com.alterex.eagle.company.adpter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.alterex.eagle.R;
import com.alterex.eagle.base.BaseAdapter;
import com.alterex.eagle.base.BaseHolder;
import com.alterex.eagle.model.ChargeOrders;
import com.alterex.eagle.personal.scancharge.OrderDetailsActivity;
import com.alterex.eagle.tools.StringUtils;
import com.alterex.eagle.tools.UIUtils;
import com.alterex.eagle.view.FontsTextView;

import java.util.List;

public class CompanyChargingOrderHolder extends BaseHolder<ChargeOrders.ChargeOrder> {


    @BindView(R.id.item_order_details_begin_time)
    FontsTextView tv_begin_time;
    @BindView(R.id.item_order_details_end_time)
    FontsTextView tv_end_time;
    @BindView(R.id.item_order_details_pocket)
    FontsTextView tv_pocket;
    @BindView(R.id.item_order_details_duration)
    FontsTextView tv_duration;
    @BindView(R.id.item_order_details_consume)
    FontsTextView tv_consume;
    /**
     * Text label of the share button; its text and colour are set again at the end of every bind.
     */
    @BindView(R.id.tv_share)
    TextView ll_order_shares;
    @BindView(R.id.item_order_details_share)
    LinearLayout ll_order_share;
    @BindView(R.id.img_share)
    ImageView img_share;
    /**
     * Label of the option button; setImageState sets its text from the string resource passed as
     * options.
     */
    @BindView(R.id.tv_discuss)
    TextView tv_order_options;
    @BindView(R.id.img_discuss)
    ImageView imgDiscuss;

    @BindView(R.id.item_order_details_discuss)
    LinearLayout ll_order_options;
    @BindView(R.id.item_list_order_time)
    TextView tv_order_create;
    @BindView(R.id.item_order_details_charge_way)
    FontsTextView tv_pile_style;
    @BindView(R.id.item_list_order_charge_name)
    TextView tv_charge_name;
    @BindView(R.id.rl_two)
    RelativeLayout ll_order_details;
    @BindView(R.id.rl_two_line)
    View ll_order_detailsLine;
    @BindView(R.id.rl_three_ll_five)
    LinearLayout rlThreeLlFive;
    @BindView(R.id.view_line)
    View view_line;
    @BindView(R.id.rl_parent_click)
    RelativeLayout rl_parent_click;
    @BindView(R.id.item_order_details_percent)
    FontsTextView tv_charge_power;
    @BindView(R.id.tv_dun)
    FontsTextView tv_dun;
    // 充电桩编号
    @BindView(R.id.tv_pile_id)
    TextView tvPileId;


    /**
     * Milliseconds in one second; formartDatas scales it by 60 and by 3600 to get one minute and
     * one hour in milliseconds.
     */
    protected final int CHARGE_SIXTY_SECOND = 1000;
    @BindView(R.id.item_order_details_icon)
    ImageView itemOrderDetailsIcon;
    @BindView(R.id.item_order_details_marking)
    TextView itemOrderDetailsMarking;
    @BindView(R.id.rl_one)
    RelativeLayout rlOne;
    @BindView(R.id.rl_one_line)
    View rlOneLine;
    @BindView(R.id.rl_two_ll_two)
    LinearLayout rl_two_ll_two;
    @BindView(R.id.rl_two_ll_three)
    LinearLayout rl_two_ll_three;
    @BindView(R.id.item_order_details_check)
    FontsTextView itemOrderDetailsCheck;
    @BindView(R.id.ll_end_check_info)
    LinearLayout llEndCheckInfo;
    @BindView(R.id.ll_end_pincode)
    LinearLayout ll_end_pincode;
    @BindView(R.id.rl_three_ll_two)
    LinearLayout rlThreeLlTwo;
    @BindView(R.id.rl_three_ll_three)
    LinearLayout rlThreeLlThree;
    @BindView(R.id.rl_three_ll_four)
    LinearLayout rlThreeLlFour;
    @BindView(R.id.rl_three)
    RelativeLayout rlThree;
    @BindView(R.id.ll_tv_charge_tip)
    LinearLayout llTvChargeTip;
    @BindView(R.id.tv_charge_tip)
    FontsTextView tv_charge_tip;
    @BindView(R.id.rl_bottom)
    RelativeLayout rl_bottom;

    protected long CHARGING_CURR_TIME = 0;
    /**
     * Action code last stored by setImageState: 1 charging, 2 awaiting payment, 3 timed charge, 0
     * for the other markers. The options click sends it so the receiver knows what the button
     * stood for.
     */
    private int orderState;
    private Activity mAct;
    /**
     * Order from the latest bind; getChargeStyle reads it, so it must be assigned before
     * setTimeState runs.
     */
    private ChargeOrders.ChargeOrder chargeOrder;
    /**
     * Created on the first bind and kept for later binds. Every charging filler sends a broadcast
     * through it, so it must exist before the dispatch switch.
     */
    private LocalBroadcastManager broadcastManager;
    public CompanyChargingOrderHolder(Activity context) {
        super(context);
    }

    @Override
    protected int setLayoutRes() {
        return R.layout.item_list_company_order_new;
    }

    /**
     * Left empty; all binding happens in the seven-argument overload below.
     */
    @Override
    public void assingDatasAndEvents(Activity context, ChargeOrders.ChargeOrder bean) {

    }

    /**
     * Steps here depend on their order. mAct must be set before getItemViewType and the fillers,
     * because getString reads it. chargeOrder must be set before setTimeState, and
     * broadcastManager before any filler broadcasts. The fillers run before the shared station
     * section, so anything they write into tv_charge_name can be replaced there.
     */
    @Override
    public void assingDatasAndEvents(final Activity context, final ChargeOrders.ChargeOrder bean, final int position, boolean isLast, boolean isListViewFling, List datas, BaseAdapter baseAdapter) {
        this.mAct = context;
        // Holders are recycled, so visibility, strike-through and pocket text set for a previous
        // order are reset here before the filler decides again.
        ll_order_share.setVisibility(View.GONE);
        rlThreeLlFive.setVisibility(View.GONE);
        view_line.setVisibility(View.GONE);
        rl_two_ll_two.setVisibility(View.VISIBLE);
        rl_two_ll_three.setVisibility(View.VISIBLE);
        tv_pocket.setVisibility(View.VISIBLE);
        // Clears only the strike-through bit; fillers turn it back on through setFlags when the
        // order carries an activity.
        tv_pocket.setPaintFlags(tv_pocket.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
        tv_pocket.setText("");
        tv_charge_power.setVisibility(View.VISIBLE);
        chargeOrder = bean;
        if (broadcastManager == null){
            broadcastManager = LocalBroadcastManager.getInstance(context);
        }
        // Type 0 is a charging direct-start order and 1 a charging appointment order. Type 2
        // covers appointment-success or ready cases, and 3 everything else; each gets its own
        // filler.
        switch (getItemViewType(bean)) {

            case 0:
                setChargingData(bean);
                break;
            case 1:
                setState(bean);
                break;
            case 2:
                setTimeState(bean);
                break;
            case 3:
                setImageState(bean);
                break;


        }

        // 充电桩编号
        if (bean.charging_pile != null) {
            tvPileId.setText("桩号  " + bean.charging_pile.third_party_pile_id);
        }

        // Runs after the filler, so when a station is present its name overwrites the elapsed time
        // the filler wrote into tv_charge_name.
        if (bean.charging_station != null) {
            tv_charge_name.setText(bean.charging_station.name);

            // Stays empty when timing_mode is outside 0 to 2, or when charge_type is outside 0 to
            // 3 in mode 2. In mode 2 the label carries the target and a unit: charge_type 1 with
            // charge_value 2 gives the by-time text followed by "-2" and the hour suffix.
            String charge_type = "";

            if (bean.timing_mode == 0) {
                charge_type = UIUtils.getString(R.string.connection_now);
            } else if (bean.timing_mode == 1) {
                charge_type = UIUtils.getString(R.string.charge_timing);
            } else if (bean.timing_mode == 2) {
                switch (bean.charge_type) {
                    case 0:
                        charge_type = UIUtils.getString(R.string.direct_charge_now);

                        break;
                    case 1:
                        charge_type = UIUtils.getString(R.string.charge_by_time) + "-" + bean.charge_value + "小时";
                        break;
                    case 2:
                        charge_type = UIUtils.getString(R.string.charge_by_quantity) + "-" + bean.charge_value + "度";

                        break;
                    case 3:
                        charge_type = UIUtils.getString(R.string.charge_by_money) + "-" + bean.charge_value + "盾";

                        break;
                }
            }
            tv_pile_style.setText(charge_type);
        }

        // The whole row and the details block both open the same detail screen.
        this.rl_parent_click.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToDetails(bean);
            }
        });

        this.ll_order_details.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToDetails(bean);
            }
        });
        this.ll_order_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Share request: broadcast key 1 with the order serialized in the bundle; the
                // receiver is registered elsewhere with the same local manager.
                Intent in = new Intent("is.intent.key.share.broad.cast");
                in.putExtra("is.intent.key", 1);
                Bundle mBundle = new Bundle();
                mBundle.putSerializable("is.intent.key.right.bundle", bean);
                in.putExtras(mBundle);
                broadcastManager.sendBroadcast(in);
            }
        });


        this.ll_order_options.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Option request: key 2, the adapter position captured at bind time, and
                // orderState from the last setImageState call, plus the serialized order.
                Intent in = new Intent("is.intent.key.company.charging");
                in.putExtra("is.intent.key", 2);
                in.putExtra("is.intent.key.right", position);
                in.putExtra("com.alterex.edgle.action.car.state", orderState);
                Bundle mBundle = new Bundle();
                mBundle.putSerializable("is.intent.key.right.bundle", bean);
                in.putExtras(mBundle);
                broadcastManager.sendBroadcast(in);
            }
        });
        img_share.setImageResource(R.drawable.share_little_bth_black);
        ll_order_shares.setText(UIUtils.getString(R.string.share));
        ll_order_shares.setTextColor(Color.parseColor("#212121"));
        tv_order_options.setTextColor(Color.parseColor("#212121"));
        broadcastManager = LocalBroadcastManager.getInstance(context);
    }

    /**
     * Opens the detail screen for this order id with the COMPANY flag set. The result returns to
     * the hosting activity under request code 1102.
     */
    private void goToDetails(ChargeOrders.ChargeOrder mOrder) {
        Bundle bundle = new Bundle();
        bundle.putInt("edconstants.extra.message.what", mOrder.id);
        bundle.putBoolean("COMPANY", true);
        Intent intent = new Intent(mAct, OrderDetailsActivity.class);
        intent.putExtras(bundle);
        mAct.startActivityForResult(intent, 1102);
    }

    /**
     * Filler for type 3, the catch-all. It shows duration, creation time, consumption and the
     * shield amounts when an order record exists, then picks the marker from the order state.
     */
    public void setImageState(ChargeOrders.ChargeOrder mOrder) {
        rl_two_ll_three.setVisibility(View.GONE);
        rl_two_ll_two.setVisibility(View.GONE);
        tv_duration.setText(mOrder.charging_long);
        tv_order_create.setText(UIUtils.getTime(mOrder.created_at));
        // Without an order the pocket and power fields are hidden. With an order but no activity,
        // the pocket text is left empty and not struck out.
        if (mOrder.order != null) {
            if (mOrder.order.activity != null) {
                tv_pocket.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
                tv_pocket.setText(String.format(getString(R.string.charge_shield), mOrder.amount));
            }
        } else {
            tv_pocket.setVisibility(View.GONE);
        }
        if (mOrder.order != null) {
            tv_charge_power.setText(String.format(getString(R.string.charge_shield), mOrder.order.shield));
        } else {
            tv_charge_power.setVisibility(View.GONE);
        }

        tv_consume.setText(mOrder.electricity + getString(R.string.du));

        // Checks run top to bottom and the first match wins. Because the ended branch excludes the
        // pay-wait order_state, an ended order awaiting payment falls to the payment marker. If
        // nothing matches, the marker, option label and orderState keep whatever the last call on
        // this recycled holder set.
        if (getString(R.string.charge_order_ready).equals(mOrder.state)) {
            rl_bottom.setVisibility(View.GONE);
            setImageState(R.drawable.charging_pile_icon_yellow, R.string.comment, R.drawable.evaluate_little_bth_black, 2);
        } else if (getString(R.string.charge_order_request).equals(mOrder.state)) {
            rl_bottom.setVisibility(View.GONE);
            setImageState(R.drawable.charging_pile_icon_yellow, R.string.comment, R.drawable.evaluate_little_bth_black, 3);
        } else if (getString(R.string.charge_order_ending).equals(mOrder.state)) {
            rl_bottom.setVisibility(View.GONE);
            setImageState(R.drawable.charging_pile_icon_yellow, R.string.comment, R.drawable.evaluate_little_bth_black, 4);
        } else if (getString(R.string.charge_order_charging).equals(mOrder.state)) {
            // Only the charging case shows the bottom bar and announces the order with broadcast
            // key 3.
            rl_bottom.setVisibility(View.VISIBLE);
            Intent in = new Intent("is.intent.key.company.charging");
            in.putExtra("is.intent.key", 3);
            Bundle mBundle = new Bundle();
            mBundle.putSerializable("is.intent.key.right.bundle", mOrder);
            in.putExtras(mBundle);
            broadcastManager.sendBroadcast(in);
            setImageState(R.drawable.charging_pile_icon_green, R.string.charge_end_order, R.drawable.settings_power_little_btn, 1);
        } else if (getString(R.string.charge_order_end).equals(mOrder.state) && !getString(R.string.charge_order_pay_wait).equals(mOrder.order_state)) {
            rl_bottom.setVisibility(View.GONE);
            setImageState(R.drawable.charging_pile_icon_gray, R.string.comment, R.drawable.evaluate_little_bth_black, 6);
        } else if (getString(R.string.charge_order_pay_wait).equals(mOrder.order_state)) {
            rl_bottom.setVisibility(View.GONE);
            setImageState(R.drawable.obligation_icon, R.string.charge_order_pay, R.drawable.pay_little_bth_black, 5);
        } else if (getString(R.string.charge_order_failure).equals(mOrder.state)) {
            rl_bottom.setVisibility(View.GONE);
            setImageState(R.drawable.charging_pile_icon_red, R.string.comment, R.drawable.evaluate_little_bth_black, 0);
        } else if (mOrder.timing_mode == 1) {
            rl_bottom.setVisibility(View.GONE);
            setImageState(R.drawable.timing_icon_green, R.string.connection_now, R.drawable.little_plug_bth_black, 7);
        }
    }

    /**
     * Filler for type 2. It shows start and end times, elapsed time and placeholder figures, and
     * sets a marker only for timed appointment or ready orders.
     */
    private void setTimeState(ChargeOrders.ChargeOrder mOrder) {
        // A zero timestamp means the time is not known yet, so its row is hidden instead of
        // showing a formatted epoch.
        if (mOrder.started_at != 0) {
            tv_begin_time.setText(UIUtils.getTime(mOrder.started_at, "yyyy-MM-dd HH:mm:ss"));
        } else {
            rl_two_ll_two.setVisibility(View.GONE);
        }

        if (mOrder.ended_at != 0) {
            tv_end_time.setText(UIUtils.getTime(mOrder.ended_at, "yyyy-MM-dd HH:mm:ss"));
        } else {
            rl_two_ll_three.setVisibility(View.GONE);
        }


        if (mOrder.order != null) {
            if (mOrder.order.activity != null) {
                tv_pocket.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
            }
        } else {
            tv_pocket.setVisibility(View.GONE);
        }
        tv_order_create.setText(UIUtils.getTime(mOrder.created_at));
        tv_charge_name.setText(formartDatas(mOrder));

        // No figures exist yet for this kind of order, so power, duration, dun and consumption all
        // show the default placeholder.
        tv_charge_power.setText(getString(R.string.charge_details_default));
        tv_duration.setText(getString(R.string.charge_details_default));
        tv_dun.setText(getString(R.string.charge_details_default));
        tv_consume.setText(getString(R.string.charge_details_default));

        tv_dun.setVisibility(View.GONE);
        // Compares the state with a literal text rather than a resource, and also needs
        // getChargeStyle to return the timed label, which timing_mode 1 yields. If neither
        // condition pair holds, no marker is set here.
        if ("预约成功".equals(mOrder.state) && UIUtils.getString(R.string.charge_timing).equals(getChargeStyle())) {
            setImageState(R.drawable.timing_icon_green, R.string.connection_now, R.drawable.little_plug_bth_black, 7);
        } else if (getString(R.string.charge_order_ready).equals(mOrder.state) && UIUtils.getString(R.string.charge_timing).equals(getChargeStyle())) {
            setImageState(R.drawable.charging_pile_icon_yellow, R.string.comment, R.drawable.evaluate_little_bth_black, 2);
        }
    }

    /**
     * Filler for type 1, a charging appointment order. It always hides the start-time row and the
     * pocket, shows the end time only when it is nonzero, and marks the row as charging.
     */
    public void setState(ChargeOrders.ChargeOrder mOrder) {
        rl_two_ll_two.setVisibility(View.GONE);

        if (mOrder.ended_at != 0) {
            tv_end_time.setText(UIUtils.getTime(mOrder.ended_at, "yyyy-MM-dd HH:mm:ss"));
        } else {
            rl_two_ll_three.setVisibility(View.GONE);
        }
        tv_consume.setText(mOrder.electricity + getString(R.string.du));


        tv_duration.setText(mOrder.charging_long);
        tv_order_create.setText(UIUtils.getTime(mOrder.created_at));
        tv_charge_name.setText(formartDatas(mOrder));

        tv_charge_power.setText(getString(R.string.charge_details_default));

        tv_pocket.setVisibility(View.GONE);
        tv_dun.setVisibility(View.GONE);


        // Marks the row as charging, which stores orderState 1, then announces the order with
        // broadcast key 3.
        setImageState(R.drawable.charging_pile_icon_green, R.string.charge_end_order, R.drawable.settings_power_little_btn, 1);
        Intent in = new Intent("is.intent.key.company.charging");
        in.putExtra("is.intent.key", 3);
        Bundle mBundle = new Bundle();
        mBundle.putSerializable("is.intent.key.right.bundle", mOrder);
        in.putExtras(mBundle);
        broadcastManager.sendBroadcast(in);
    }

    /**
     * Filler for type 0, a charging direct-start order. It hides both time rows and the pocket
     * when there is no order record, and marks the row as charging.
     */
    public void setChargingData(final ChargeOrders.ChargeOrder mOrder) {
        rl_two_ll_two.setVisibility(View.GONE);
        rl_two_ll_three.setVisibility(View.GONE);
        ll_end_pincode.setVisibility(View.VISIBLE);
        tv_duration.setText(mOrder.charging_long);
        tv_charge_power.setText(mAct.getString(R.string.charge_details_default));
        if (mOrder.order != null){
            if (mOrder.order.activity != null){
                tv_pocket.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
            }
        }else {
            tv_pocket.setVisibility(View.GONE);
        }

        tv_dun.setVisibility(View.GONE);
        tv_consume.setText(mOrder.electricity + mAct.getString(R.string.du));
        tv_order_create.setText(UIUtils.getTime(mOrder.created_at));
        tv_charge_name.setText(mOrder.charging_long);
        tv_charge_name.setText(formartDatas(mOrder));

        setImageState(R.drawable.charging_pile_icon_green, R.string.charge_end_order, R.drawable.settings_power_little_btn, 1);
        // The end-pincode row is visible only when the order has a check_id.
        if (StringUtils.isEmpty(mOrder.check_id)){
            ll_end_pincode.setVisibility(View.GONE);
        }else {
            ll_end_pincode.setVisibility(View.VISIBLE);
        }
        // This key-3 broadcast goes out on every bind of a charging row, including rebinds while
        // the list scrolls.
        Intent in = new Intent("is.intent.key.company.charging");
        in.putExtra("is.intent.key", 3);
        Bundle mBundle = new Bundle();
        mBundle.putSerializable("is.intent.key.right.bundle", mOrder);

        in.putExtras(mBundle);
        broadcastManager.sendBroadcast(in);
    }


    /**
     * Elapsed time from started_at to current_time, with the seconds difference turned into
     * milliseconds. Example: a difference of 5430 gives 5430000 ms, so 1 hour, and the remaining
     * 1830000 ms gives 30 minutes after truncation. With zero hours only the minutes part is
     * returned.
     */
    public CharSequence formartDatas(ChargeOrders.ChargeOrder mOrder) {
        long delat = (mOrder.current_time - mOrder.started_at) * 1000;
        long hourc = delat / (CHARGE_SIXTY_SECOND * 60 * 60);
        long minuec = (delat - (hourc * (CHARGE_SIXTY_SECOND * 60 * 60))) / (CHARGE_SIXTY_SECOND * 60);
        return hourc != 0 ? hourc + getString(R.string.charge_hour) + minuec + getString(R.string.charge_minute) : minuec + getString(R.string.charge_minute);
    }


    /**
     * Classifies an order for the switch in assingDatasAndEvents. tempStartCharging is the
     * direct-start text when charge_type is 0 and the appointment-success text otherwise. A
     * charging state then picks type 0 or 1 depending on which text it holds. An
     * appointment-success state, or a tempStartCharging equal to the ready text, gives type 2, and
     * anything else stays type 3.
     */
    public int getItemViewType(ChargeOrders.ChargeOrder chargeOrder) {
        String tempStartCharging = "";
        if (chargeOrder.charge_type == 0) {
            tempStartCharging = UIUtils.getString(R.string.direct_charge_now);
        } else {
            tempStartCharging = UIUtils.getString(R.string.charge_appointment_success);
        }
        int type = 3;
        if (getString(R.string.charge_order_charging).equals(chargeOrder.state) && getString(R.string.connection_now).equals(tempStartCharging)) {
            type = 0;
        } else if (getString(R.string.charge_order_charging).equals(chargeOrder.state) && UIUtils.getString(R.string.charge_appointment_success).equals(tempStartCharging)) {
            type = 1;
        } else if (UIUtils.getString(R.string.charge_appointment_success).equals(chargeOrder.state) || getString(R.string.charge_order_ready).equals(tempStartCharging)){
            type = 2;
        }
        return type;
    }

    /**
     * Paints the status icon, marker text and colour, option label and option icon. It then
     * rewrites the marker code into the action code kept in orderState.
     */
    public void setImageState(int stateImg, int options, int drawableLeft, int orderState) {
        itemOrderDetailsIcon.setBackgroundResource(stateImg);
        // Codes map as 0 failed, 1 charging, 2 ready, 3 requesting, 4 ending, 5 awaiting payment,
        // 6 completed and 7 timed. Only 1, 5 and 7 keep a nonzero action code (1, 2 and 3); the
        // rest store 0.
        switch (orderState) {
            case 0:
                itemOrderDetailsMarking.setText("开启失败");
                itemOrderDetailsMarking.setTextColor(Color.parseColor("#F34235"));
                orderState = 0;
                break;
            case 1:
                itemOrderDetailsMarking.setText("充电中");
                itemOrderDetailsMarking.setTextColor(Color.parseColor("#4BAE4F"));
                break;
            case 2:
                itemOrderDetailsMarking.setText("准备就绪");
                itemOrderDetailsMarking.setTextColor(Color.parseColor("#FE9700"));
                orderState = 0;
                break;
            case 3:
                itemOrderDetailsMarking.setText("请求中");
                itemOrderDetailsMarking.setTextColor(Color.parseColor("#FE9700"));
                orderState = 0;
                break;
            case 4:
                itemOrderDetailsMarking.setText("结束中");
                itemOrderDetailsMarking.setTextColor(Color.parseColor("#FE9700"));
                orderState = 0;
                break;
            case 5:
                itemOrderDetailsMarking.setText("待付款");
                itemOrderDetailsMarking.setTextColor(Color.parseColor("#F34235"));
                orderState = 2;
                break;
            case 6:
                itemOrderDetailsMarking.setText("已完成");
                itemOrderDetailsMarking.setTextColor(Color.parseColor("#727272"));
                orderState = 0;
                break;
            case 7:
                itemOrderDetailsMarking.setText("定时充电");
                itemOrderDetailsMarking.setTextColor(Color.parseColor("#4BAE4F"));
                orderState = 3;
                break;

        }

        tv_order_options.setText(UIUtils.getString(options));
        imgDiscuss.setImageResource(drawableLeft);
        this.orderState = orderState;
    }

    /**
     * Reads through mAct, which is null until the first bind assigns it.
     */
    private String getString(int id) {
        return mAct.getString(id);
    }

    /**
     * Same mode ladder as the label in assingDatasAndEvents but without the value and unit suffix.
     * It returns the default placeholder when timing_mode is outside 0 to 2, or when charge_type
     * is outside 0 to 3 in mode 2.
     */
    private String getChargeStyle() {
        String charge_type = UIUtils.getString(R.string.charge_details_default);

        if (chargeOrder.timing_mode == 0) {
            charge_type = UIUtils.getString(R.string.connection_now);
        } else if (chargeOrder.timing_mode == 1) {
            charge_type = UIUtils.getString(R.string.charge_timing);
        } else if (chargeOrder.timing_mode == 2) {
            switch (chargeOrder.charge_type) {
                case 0:
                    charge_type = UIUtils.getString(R.string.direct_charge_now);
                    break;
                case 1:
                    charge_type = UIUtils.getString(R.string.charge_by_time);
                    break;
                case 2:
                    charge_type = UIUtils.getString(R.string.charge_by_quantity);

                    break;
                case 3:
                    charge_type = UIUtils.getString(R.string.charge_by_money);

                    break;
            }
        }
        return charge_type;
    }
}
