/*
 * Binds one charging order into a list row. assingDatasAndEvents resets the reused views, picks
 * one of four render paths through getItemViewType, then adds the station name and charging-mode
 * label and attaches click handlers. Each render path fills the duration, energy, shield and time
 * rows and ends by calling the four-int setImageState, which sets the status icon, status text and
 * option button and stores an action code in orderState. The option button's click sends that
 * code, the row position and the order in a local broadcast; the share button also broadcasts the
 * order, and the charging paths broadcast it on every bind. mAct, chargeOrder and broadcastManager
 * are set at the start of each bind, before any render path runs, because getString,
 * getChargeStyle and the broadcasts read them.
 */
package com.alterex.eagle.personal.scancharge.holder;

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
import com.alterex.eagle.model.ChargeOrders.ChargeOrder;
import com.alterex.eagle.personal.scancharge.OrderDetailsActivity;
import com.alterex.eagle.tools.StringUtils;
import com.alterex.eagle.tools.UIUtils;
import com.alterex.eagle.view.FontsTextView;

import java.util.List;

/**
 * View fields are bound from the item_list_order_new layout by ButterKnife ids. The render paths
 * differ in which views they hide or restyle, so the seven-argument bind resets the shared ones
 * before it chooses a path.
 */
public class ChargeCarOrderHolder extends BaseHolder<ChargeOrder> {

    @BindView(R.id.item_list_order_charge_name)
    TextView tv_charge_name;

    @BindView(R.id.item_order_details_icon)
    ImageView itemOrderDetailsIcon; //状态图标

    @BindView(R.id.item_order_details_marking)
    TextView itemOrderDetailsMarking; //状态标示

    @BindView(R.id.item_order_details_percent)
    FontsTextView tv_charge_power;
    @BindView(R.id.item_order_details_check)
    FontsTextView itemOrderDetailsCheck;
    @BindView(R.id.item_order_details_duration)
    FontsTextView tv_duration;

    @BindView(R.id.item_list_order_time)
    TextView tv_order_create;

    @BindView(R.id.item_order_details_pocket)
    FontsTextView tv_pocket;

    @BindView(R.id.item_order_details_consume)
    FontsTextView tv_consume;
    @BindView(R.id.tv_dun)
    FontsTextView tv_dun;

    @BindView(R.id.ll_end_check_info)
    LinearLayout llEndCheckInfo;

    @BindView(R.id.ll_tv_charge_tip)
    LinearLayout llTvChargeTip;

    @BindView(R.id.tv_charge_tip)
    FontsTextView tv_charge_tip;

    @BindView(R.id.item_order_details_charge_way)
    FontsTextView tv_pile_style;

    @BindView(R.id.item_order_details_begin_time)
    FontsTextView tv_begin_time;

    @BindView(R.id.item_order_details_end_time)
    FontsTextView tv_end_time;

    @BindView(R.id.img_share)
    ImageView img_share;

    @BindView(R.id.img_discuss)
    ImageView imgDiscuss;

    @BindView(R.id.item_order_details_share)
    LinearLayout ll_order_share;

    @BindView(R.id.tv_share)
    TextView ll_order_shares;

    @BindView(R.id.item_order_details_discuss)
    LinearLayout ll_order_options;

    @BindView(R.id.rl_one)
    RelativeLayout rlOne;

    @BindView(R.id.rl_two)
    RelativeLayout ll_order_details;

    @BindView(R.id.rl_three)
    RelativeLayout rlThree;

    @BindView(R.id.rl_three_ll_five)
    LinearLayout rlThreeLlFive;

    @BindView(R.id.rl_three_ll_four)
    LinearLayout rlThreeLlFour;

    @BindView(R.id.rl_three_ll_three)
    LinearLayout rlThreeLlThree;

    @BindView(R.id.rl_three_ll_two)
    LinearLayout rlThreeLlTwo;

    @BindView(R.id.ll_end_pincode)
    LinearLayout ll_end_pincode;

    @BindView(R.id.tv_discuss)
    TextView tv_order_options;

    @BindView(R.id.rl_two_ll_three)
    LinearLayout rl_two_ll_three;

    @BindView(R.id.rl_two_ll_two)
    LinearLayout rl_two_ll_two;

    @BindView(R.id.rl_parent_click)
    RelativeLayout rl_parent_click;

    @BindView(R.id.rl_two_line)
    View ll_order_detailsLine;

    @BindView(R.id.rl_one_line)
    View rlOneLine;


    /**
     * Activity from the latest bind; getString, goToDetails and setChargingData read it, so none
     * of them work before the first bind.
     */
    private Activity mAct;

    protected final int CHARGE_SIXTY_SECOND = 1000;
    protected long CHARGING_CURR_TIME = 0;

    /**
     * Action code sent by the option button: -1 after each bind until setImageState stores 0
     * (ready, requesting, ending, completed or failed), 1 (charging), 2 (pay) or 3 (timed).
     */
    private int orderState;

    private LocalBroadcastManager broadcastManager;

    /**
     * Order from the latest bind; only getChargeStyle reads it, so its result follows whichever
     * order was bound last.
     */
    private ChargeOrder chargeOrder;

    public ChargeCarOrderHolder(Activity context) {
        super(context);
    }

    @Override
    protected int setLayoutRes() {
        return R.layout.item_list_order_new;
    }

    @Override
    public void assingDatasAndEvents(Activity context, ChargeOrder bean) {

    }

    @Override
    public void assingDatasAndEvents(Activity context, final ChargeOrder bean, final int position, boolean
            isLast, boolean isListViewFling, List datas, BaseAdapter baseAdapter) {

        // These assignments come first because getItemViewType and every render path call
        // getString through mAct.
        this.mAct = context;
        this.chargeOrder = bean;
        // Reset so that a path that never reaches setImageState leaves the option button with no
        // action code, rather than the code of a previously bound order.
        this.orderState = -1;

        // Obtained before the switch because the charging paths send a broadcast during the bind
        // itself.
        if (broadcastManager == null) {
            broadcastManager = LocalBroadcastManager.getInstance(context);
        }
        // Render paths may hide these two views with GONE, so both are shown again before the new
        // path decides.
        tv_charge_power.setVisibility(View.VISIBLE);
        tv_pocket.setVisibility(View.VISIBLE);
        // Clears only the strike-through bit and keeps the other paint flags. Render paths turn
        // strike-through on when the order has an activity, and without this the strike would
        // carry over to an order that has none.
        tv_pocket.getPaint().setFlags(tv_pocket.getPaint().getFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
        tv_pocket.setText("");
        // Types 0 and 1 are the charging paths, 2 the timed path and 3 the general state path;
        // getItemViewType returns only these four values.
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
            default:
                break;
        }

        // This runs after the switch on purpose. The set* methods write the duration into
        // tv_charge_name, and a non-null station replaces it with the station name. With no
        // station, the name keeps the duration and the mode label is cleared.
        if (bean.charging_station != null) {
            tv_charge_name.setText(bean.charging_station.name);
            String charge_type = "";
            // Example: timing_mode 2 with charge_type 1 and charge_value 3 gives the by-time label
            // followed by "-3小时". A timing_mode other than 0, 1 or 2, or a charge_type outside 0
            // to 3, leaves the label empty.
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
                    default:
                        break;
                }
            }
            tv_pile_style.setText(charge_type);

        } else {
            tv_pile_style.setText("");
        }

        // The whole row and the rl_two block open the same details screen for the order captured
        // in this bind.
        rl_parent_click.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToDetails(bean);
            }
        });

        ll_order_details.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToDetails(bean);
            }
        });

        ll_order_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sharing is sent as a local broadcast with key 1 and the order serialized in the
                // bundle; the receiver of that action does the actual sharing.
                Intent intent = new Intent("is.intent.key.share.broad.cast");
                intent.putExtra("is.intent.key", 1);
                Bundle bundle = new Bundle();
                bundle.putSerializable("is.intent.key.right.bundle", bean);
                intent.putExtras(bundle);
                broadcastManager.sendBroadcast(intent);
            }
        });
        // orderState is read when the click happens, so it carries the action code setImageState
        // stored for this bind, or -1 (no action) if no state matched. position is the one captured
        // at bind time.
        ll_order_options.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent("is.intent.key.right.broad.cast");
                // Key 2 marks an option action, separate from share (1) and the charging notice
                // (3) sent by the render paths.
                intent.putExtra("is.intent.key", 2);
                intent.putExtra("is.intent.key.right", position);
                intent.putExtra("com.alterex.edgle.action.car.state", orderState);
                Bundle bundle = new Bundle();
                bundle.putSerializable("is.intent.key.right.bundle", bean);
                intent.putExtras(bundle);
                broadcastManager.sendBroadcast(intent);
            }
        });
        // Share button styling is set to the same black icon and dark text on every bind, whatever
        // the order's state.
        img_share.setImageResource(R.drawable.share_little_bth_black);
        ll_order_shares.setText(UIUtils.getString(R.string.share));
        ll_order_shares.setTextColor(Color.parseColor("#212121"));
        tv_order_options.setTextColor(Color.parseColor("#212121"));
        broadcastManager = LocalBroadcastManager.getInstance(context);

    }

    /**
     * Opens OrderDetailsActivity through mAct with only the order id in the extras, started for a
     * result with request code 1102.
     */
    private void goToDetails(ChargeOrder mOrder) {
        Bundle bundle = new Bundle();
        bundle.putInt("edconstants.extra.message.what", mOrder.id);
        Intent intent = new Intent(mAct, OrderDetailsActivity.class);
        intent.putExtras(bundle);
        mAct.startActivityForResult(intent, 1102);
    }

    /**
     * 根据充电订单设置状态
     *
     * @param mOrder
     */
    public void setImageState(ChargeOrder mOrder) {
        // Render path for view type 3. Both time rows are hidden, and the real duration, creation
        // time, energy and shield figures are shown.
        rl_two_ll_three.setVisibility(View.GONE);
        rl_two_ll_two.setVisibility(View.GONE);
        tv_duration.setText(mOrder.charging_long);
        tv_order_create.setText(UIUtils.getTime(mOrder.created_at));
        // With an activity on the order, the amount is shown struck through; setFlags replaces all
        // paint flags with strike-through plus anti-alias. With an order but no activity,
        // tv_pocket stays visible with the empty text set at bind. With no order it is hidden.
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
        // Checked in order and the first match wins; each match passes a code that the four-int
        // setImageState turns into a status label and an action code. An order in the end state
        // whose order_state is pay-wait skips the completed branch and reaches the pay branch.
        if (getString(R.string.charge_order_ready).equals(mOrder.state)) {
            setImageState(R.drawable.charging_pile_icon_yellow, R.string.comment, R.drawable.evaluate_little_bth_black,
                    2);
        } else if (getString(R.string.charge_order_request).equals(mOrder.state)) {
            setImageState(R.drawable.charging_pile_icon_yellow, R.string.comment, R.drawable.evaluate_little_bth_black,
                    3);
        } else if (getString(R.string.charge_order_ending).equals(mOrder.state)) {
            setImageState(R.drawable.charging_pile_icon_yellow, R.string.comment, R.drawable.evaluate_little_bth_black,
                    4);
        } else if (getString(R.string.charge_order_charging).equals(mOrder.state)) {
            // A charging order also sends a key-3 broadcast carrying the order, before its status
            // is drawn.
            Intent intent = new Intent("is.intent.key.right.broad.cast");
            intent.putExtra("is.intent.key", 3);
            Bundle bundle = new Bundle();
            bundle.putSerializable("is.intent.key.right.bundle", mOrder);
            intent.putExtras(bundle);
            broadcastManager.sendBroadcast(intent);

            setImageState(R.drawable.charging_pile_icon_green, R.string.charge_end_order, R.drawable
                            .settings_power_little_btn,
                    1);
        } else if (getString(R.string.charge_order_end).equals(mOrder.state) && !getString(R.string
                .charge_order_pay_wait).equals(mOrder
                .order_state)) {
            setImageState(R.drawable.charging_pile_icon_gray, R.string.comment, R.drawable.evaluate_little_bth_black,
                    6);
        } else if (getString(R.string.charge_order_pay_wait).equals(mOrder.order_state)) {

            setImageState(R.drawable.obligation_icon, R.string.charge_order_pay, R.drawable.pay_little_bth_black,
                    5);
        } else if (getString(R.string.charge_order_failure).equals(mOrder.state)) {
            setImageState(R.drawable.charging_pile_icon_red, R.string.comment, R.drawable.evaluate_little_bth_black,
                    0);
        } else if (mOrder.timing_mode == 1) {
            setImageState(R.drawable.timing_icon_green, R.string.connection_now, R.drawable.little_plug_bth_black,
                    7);
        }
    }

    /**
     * 获取预约充电状态
     *
     * @param mOrder
     */
    private void setTimeState(ChargeOrder mOrder) {

        //==========================显示充电桩时间 开始======================
        if (mOrder.started_at != 0) {
            // Render path for view type 2. A zero started_at or ended_at hides the matching time
            // row, since there is no time to show.
            tv_begin_time.setText(UIUtils.getTime(mOrder.started_at,"yyyy-MM-dd HH:mm:ss"));
            rl_two_ll_two.setVisibility(View.VISIBLE);
        } else {
            rl_two_ll_two.setVisibility(View.GONE);

        }
        if (mOrder.ended_at != 0) {
            tv_end_time.setText(UIUtils.getTime(mOrder.ended_at,"yyyy-MM-dd HH:mm:ss"));
            rl_two_ll_three.setVisibility(View.VISIBLE);
        } else {
            rl_two_ll_three.setVisibility(View.GONE);
        }
        // Only the paint is set here, not the text, so tv_pocket keeps the empty text set at bind
        // even when it is struck through.
        if (mOrder.order != null) {
            if (mOrder.order.activity != null) {
                tv_pocket.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
            }
        } else {
            //没有优惠盾的时候tv_pocket隐藏
            tv_pocket.setVisibility(View.GONE);
        }
        tv_order_create.setText(UIUtils.getTime(mOrder.created_at));
        tv_charge_name.setText(formartDatas(mOrder));
        // This path has no figures to show, so every figure field gets the default placeholder and
        // tv_dun is hidden.
        tv_charge_power.setText(getString(R.string.charge_details_default));
        tv_duration.setText(getString(R.string.charge_details_default));
        tv_dun.setText(getString(R.string.charge_details_default));
        tv_consume.setText(getString(R.string.charge_details_default));
        tv_dun.setVisibility(View.GONE);
        // Status is set only when getChargeStyle returns the timed label; the first test compares
        // state with a literal rather than a resource. When neither test matches, orderState stays
        // -1 and the option button sends no action code.
        if ("预约成功".equals(mOrder.state) && UIUtils.getString(R.string.charge_timing).equals(getChargeStyle())) {
            setImageState(R.drawable.timing_icon_green, R.string.connection_now, R.drawable.little_plug_bth_black,
                    7);
        } else if (getString(R.string.charge_order_ready).equals(mOrder.state) && UIUtils.getString(R.string
                .charge_timing).equals(getChargeStyle())) {
            setImageState(R.drawable.charging_pile_icon_yellow, R.string.comment, R.drawable.evaluate_little_bth_black,
                    2);
        }

        //==========================显示充电桩时间 结束======================
    }

    /**
     * 获取充电中状态
     *
     * @param mOrder
     */
    public void setState(ChargeOrder mOrder) {
        // Render path for view type 1. It shows the end time only when ended_at is non-zero, shows
        // the real energy and duration, and always ends with the charging status and action code
        // 1.
        rl_two_ll_two.setVisibility(View.GONE);
        if (mOrder.ended_at != 0) {
            tv_end_time.setText(UIUtils.getTime(mOrder.ended_at,"yyyy-MM-dd HH:mm:ss"));
            rl_two_ll_three.setVisibility(View.VISIBLE);
        } else {
            rl_two_ll_three.setVisibility(View.GONE);
        }
        //===================显示电量=======================
        tv_consume.setText(mOrder.electricity + getString(R.string.du));

        tv_duration.setText(mOrder.charging_long);
        tv_order_create.setText(UIUtils.getTime(mOrder.created_at));

        tv_charge_name.setText(formartDatas(mOrder));
        tv_charge_power.setText(getString(R.string.charge_details_default));
        tv_pocket.setVisibility(View.GONE);
        tv_dun.setVisibility(View.GONE);


        setImageState(R.drawable.charging_pile_icon_green, R.string.charge_end_order, R.drawable
                        .settings_power_little_btn,
                1);

        // As in the other charging paths, a key-3 broadcast with the order is sent on every bind
        // of this row.
        Intent intent = new Intent("is.intent.key.right.broad.cast");
        intent.putExtra("is.intent.key", 3);
        Bundle bundle = new Bundle();
        bundle.putSerializable("is.intent.key.right.bundle", mOrder);
        intent.putExtras(bundle);
        broadcastManager.sendBroadcast(intent);


    }

    /**
     * 充电中的数据
     *
     * @param mOrder
     */
    public void setChargingData(ChargeOrder mOrder) {
        // Render path for view type 0. Both time rows are hidden, and the verification-code row
        // depends on check_id further down.
        rl_two_ll_two.setVisibility(View.GONE);
        rl_two_ll_three.setVisibility(View.GONE);
        // Shown here, but check_id decides the visibility again below, so only that later call
        // takes effect.
        ll_end_pincode.setVisibility(View.VISIBLE);
        tv_duration.setText(mOrder.charging_long);

        tv_charge_power.setText(mAct.getString(R.string.charge_details_default));
        if (mOrder.order != null) {
            if (mOrder.order.activity != null) {
                tv_pocket.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
            }
        } else {
            //没有优惠盾的时候tv_pocket隐藏
            tv_pocket.setVisibility(View.GONE);
        }

        tv_dun.setVisibility(View.GONE);
        tv_consume.setText(mOrder.electricity + mAct.getString(R.string.du));

        tv_order_create.setText(UIUtils.getTime(mOrder.created_at));
        // The next line overwrites this, so tv_charge_name ends up with the elapsed time from
        // formartDatas, unless the bind later replaces it with the station name.
        tv_charge_name.setText(mOrder.charging_long);
        tv_charge_name.setText(formartDatas(mOrder));

        setImageState(R.drawable.charging_pile_icon_green, R.string.charge_end_order, R.drawable
                        .settings_power_little_btn,
                1);
        if (StringUtils.isEmpty(mOrder.check_id)) {
            //没有验证码的时候 隐藏验证码View
            ll_end_pincode.setVisibility(View.GONE);
        } else {
            ll_end_pincode.setVisibility(View.VISIBLE);
        }


        Intent intent = new Intent("is.intent.key.right.broad.cast");
        intent.putExtra("is.intent.key", 3);
        Bundle bundle = new Bundle();
        bundle.putSerializable("is.intent.key.right.bundle", mOrder);
        intent.putExtras(bundle);
        broadcastManager.sendBroadcast(intent);

    }

    /**
     * 充电时长转换为H:m
     *
     * @param mOrder
     * @return
     */
    public CharSequence formartDatas(ChargeOrder mOrder) {
        // A zero started_at means charging has not started, so the placeholder is returned instead
        // of a duration.
        if (mOrder.started_at == 0) {
            return getString(R.string.charge_details_default);
        }

        // The difference is taken as seconds and scaled to milliseconds. Example: started_at 1000
        // and current_time 5580 give 4580 s = 4,580,000 ms, so hourc = 1; the remaining 980,000 ms
        // give minuec = 16, and the result is 1 hour 16 minutes in the resource units. 125 s gives
        // only 2 minutes, since leftover seconds are dropped.
        long times = mOrder.current_time - mOrder.started_at;
        long ms = times * 1000;

        long hourc = ms / (60 * 60 * 1000);
        long minuec = ((ms - hourc * (60 * 60 * 1000)) / (1000 * 60));
        if (hourc == 0) {
            return minuec + getString(R.string.charge_minute);
        } else {
            return hourc + getString(R.string.charge_hour) + minuec + getString(R.string.charge_minute);
        }

    }

    /**
     * Picks the render path from state and charge_type. tempStartCharging is the direct-charge
     * label when charge_type is 0 and the appointment label otherwise. A charging order is type 0
     * when that label equals the connection_now text, and type 1 when it equals the appointment
     * text. Every other order is type 3, unless its state equals the appointment text or the label
     * equals the ready text, which gives type 2.
     */
    public int getItemViewType(ChargeOrder chargeOrder) {

        final String tempStartCharging;
        if (chargeOrder.charge_type == 0) {
            tempStartCharging = UIUtils.getString(R.string.direct_charge_now);
        } else {
            tempStartCharging = UIUtils.getString(R.string.charge_appointment_success);
        }

        int typeCount;
        if (getString(R.string.charge_order_charging).equals(chargeOrder.state) && getString(R.string
                .connection_now).equals
                (tempStartCharging)) {
            typeCount = 0;
        } else if (getString(R.string.charge_order_charging).equals(chargeOrder.state) && UIUtils.getString(R
                .string.charge_appointment_success).equals(tempStartCharging)) {
            typeCount = 1;
        } else if (!UIUtils.getString(R.string.charge_appointment_success).equals(chargeOrder.state) &&
                !getString(R.string.charge_order_ready).equals(tempStartCharging)) {
            typeCount = 3;
        } else {
            typeCount = 2;
        }
        return typeCount;
    }

    /**
     * 事件状态的转换
     */
    public void setImageState(int stateImg, int options, int drawableLeft, int orderState) {
        // Codes 0 to 7 each set the status text and colour. The code is then rewritten into the
        // action code stored in orderState: 1 stays 1, 5 becomes 2, 7 becomes 3, and 0, 2, 3, 4
        // and 6 become 0. For example, the pay-wait call passes 5, shows 待付款 in red and stores 2.
        // A code outside 0 to 7 leaves the status text unchanged and is stored as given.
        itemOrderDetailsIcon.setBackgroundResource(stateImg);
        switch (orderState) {
            case 0:
                itemOrderDetailsMarking.setText("开启失败");
                itemOrderDetailsMarking.setTextColor(Color.parseColor("#F34235"));
                break;
            case 1:
                itemOrderDetailsMarking.setText("充电中");
                itemOrderDetailsMarking.setTextColor(Color.parseColor("#4BAE4F"));
                break;
            case 2:
                orderState = 0;
                itemOrderDetailsMarking.setText("准备就绪");
                itemOrderDetailsMarking.setTextColor(Color.parseColor("#FE9700"));
                break;
            case 3:
                orderState = 0;
                itemOrderDetailsMarking.setText("请求中");
                itemOrderDetailsMarking.setTextColor(Color.parseColor("#FE9700"));
                break;
            case 4:
                orderState = 0;
                itemOrderDetailsMarking.setText("结束中");
                itemOrderDetailsMarking.setTextColor(Color.parseColor("#FE9700"));
                break;
            case 5:
                orderState = 2;
                itemOrderDetailsMarking.setText("待付款");
                itemOrderDetailsMarking.setTextColor(Color.parseColor("#F34235"));
                break;
            case 6:
                orderState = 0;
                itemOrderDetailsMarking.setText("已完成");
                itemOrderDetailsMarking.setTextColor(Color.parseColor("#727272"));
                break;
            case 7:
                orderState = 3;
                itemOrderDetailsMarking.setText("定时充电");
                itemOrderDetailsMarking.setTextColor(Color.parseColor("#4BAE4F"));
                break;
        }
        // options is a string resource id for the option button text, and drawableLeft is its
        // icon; both are applied for every code.
        tv_order_options.setText(UIUtils.getString(options));
        imgDiscuss.setImageResource(drawableLeft);
        this.orderState = orderState;
    }

    /**
     * 通过Activity获取String
     *
     * @param id String的Id
     * @return
     */
    private String getString(int id) {
        // Resolves through the Activity from the latest bind, so it throws NullPointerException if
        // called before mAct has been set.
        return mAct.getString(id);
    }

    /**
     * 获取充电方式
     *
     * @return
     */
    private String getChargeStyle() {

        // Uses the same mode mapping as the label built during the bind, without the charge_value
        // suffix. A timing_mode outside 0 to 2, or a charge_type outside 0 to 3, leaves the
        // default placeholder.
        String tempChargeStyle = UIUtils.getString(R.string.charge_details_default);
        if (chargeOrder.timing_mode == 0) {
            tempChargeStyle = UIUtils.getString(R.string.connection_now);
        } else if (chargeOrder.timing_mode == 1) {
            tempChargeStyle = UIUtils.getString(R.string.charge_timing);
        } else if (chargeOrder.timing_mode == 2) {
            switch (chargeOrder.charge_type) {
                case 0:
                    tempChargeStyle = UIUtils.getString(R.string.direct_charge_now);
                    break;
                case 1:
                    tempChargeStyle = UIUtils.getString(R.string.charge_by_time);
                    break;
                case 2:
                    tempChargeStyle = UIUtils.getString(R.string.charge_by_quantity);
                    break;
                case 3:
                    tempChargeStyle = UIUtils.getString(R.string.charge_by_money);
                    break;
                default:
                    break;
            }
        }
        return tempChargeStyle;
    }
}
