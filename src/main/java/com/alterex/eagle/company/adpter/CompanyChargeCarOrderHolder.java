/*
 * Binds one charge order to a list row. The bind method resets the row's shared views, picks one
 * of four renderers by getItemViewType, then fills the station name and charge-mode text and wires
 * the click handlers. The renderers set the status icon, label and options button through the
 * four-argument setImageState, which also stores the action code that the options button sends.
 * Row clicks open OrderDetailsActivity from the bound Activity. Share and options clicks, and the
 * renderers for charging orders, post local broadcasts that carry the serialized order. The bind
 * method must run before the renderers, because it sets mAct, chargeOrder and broadcastManager,
 * which they read.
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
import com.alterex.eagle.model.ChargeOrders.ChargeOrder;
import com.alterex.eagle.personal.scancharge.OrderDetailsActivity;
import com.alterex.eagle.tools.StringUtils;
import com.alterex.eagle.tools.UIUtils;
import com.alterex.eagle.view.FontsTextView;

import java.util.List;

public class CompanyChargeCarOrderHolder extends BaseHolder<ChargeOrder> {
    @BindView(R.id.tv_pile_id)
    TextView tvPileId;
    @BindView(R.id.item_order_details_icon)
    ImageView itemOrderDetailsIcon;
    @BindView(R.id.item_order_details_marking)
    TextView itemOrderDetailsMarking;
    @BindView(R.id.item_order_details_check)
    FontsTextView itemOrderDetailsCheck;
    @BindView(R.id.rl_one)
    RelativeLayout rlOne;
    @BindView(R.id.rl_one_line)
    View rlOneLine;
    @BindView(R.id.item_list_order_charge_name)
    TextView tv_charge_name;
    @BindView(R.id.item_order_details_end_time)
    FontsTextView tv_end_time;
    @BindView(R.id.item_order_details_begin_time)
    FontsTextView tv_begin_time;
    @BindView(R.id.rl_two_ll_two)
    LinearLayout rl_two_ll_two;
    @BindView(R.id.rl_two_ll_three)
    LinearLayout rl_two_ll_three;
    @BindView(R.id.rl_two)
    RelativeLayout ll_order_details;
    @BindView(R.id.rl_two_line)
    View ll_order_detailsLine;
    @BindView(R.id.item_order_details_share)
    LinearLayout ll_order_share;
    @BindView(R.id.img_share)
    ImageView img_share;
    @BindView(R.id.tv_share)
    TextView ll_order_shares;

    @BindView(R.id.item_order_details_discuss)
    LinearLayout ll_order_options;

    @BindView(R.id.img_discuss)
    ImageView imgDiscuss;
    @BindView(R.id.tv_discuss)
    TextView tv_order_options;
    @BindView(R.id.item_order_details_pocket)
    FontsTextView tv_pocket;
    @BindView(R.id.rl_three)
    RelativeLayout rlThree;
    @BindView(R.id.tv_dun)
    FontsTextView tv_dun;
    @BindView(R.id.item_order_details_percent)
    FontsTextView tv_charge_power;
    @BindView(R.id.item_order_details_duration)
    FontsTextView tv_duration;
    @BindView(R.id.item_order_details_consume)
    FontsTextView tv_consume;
    private LocalBroadcastManager broadcastManager;
    /**
     * Order from the latest bind. getChargeStyle reads it, so it must be assigned before the
     * renderers run.
     */
    private ChargeOrder chargeOrder;
    /**
     * Action code sent with the options broadcast. Each bind resets it to -1, which the receiver
     * ignores, and setImageState sets it for the current bean.
     */
    private int orderState;
    /**
     * Activity from the latest bind. getString and goToDetails resolve through it, so neither
     * works before the first bind.
     */
    private Activity          mAct;
    @BindView(R.id.rl_three_ll_two)
    LinearLayout              rlThreeLlTwo;
    @BindView(R.id.rl_three_ll_three)
    LinearLayout              rlThreeLlThree;
    @BindView(R.id.rl_three_ll_four)
    LinearLayout              rlThreeLlFour;
    @BindView(R.id.rl_three_ll_five)
    LinearLayout              rlThreeLlFive;
    @BindView(R.id.rl_bottom)
    RelativeLayout            rl_bottom;
    @BindView(R.id.view_line)
    View                      view_line;
    @BindView(R.id.item_list_order_time)
    TextView                  tv_order_create;
    @BindView(R.id.rl_parent_click)
    RelativeLayout                  rl_parent_click;
    @BindView(R.id.ll_tv_charge_tip)
    LinearLayout              llTvChargeTip;
    @BindView(R.id.tv_charge_tip)
    FontsTextView             tv_charge_tip;

    @BindView(R.id.item_order_details_charge_way)
    FontsTextView  tv_pile_style;
    @BindView(R.id.ll_end_pincode)
    LinearLayout   ll_end_pincode;
    @BindView(R.id.ll_end_check_info)
    LinearLayout   llEndCheckInfo;


    public CompanyChargeCarOrderHolder(Activity context) {
        super(context);
    }

    @Override
    protected int setLayoutRes() {
        return R.layout.item_list_order_new;
    }

    @Override
    public void assingDatasAndEvents(Activity context, ChargeOrder bean) {

    }

    protected final int CHARGE_SIXTY_SECOND = 1000;
    protected long         CHARGING_CURR_TIME = 0;

    /**
     * Binds one row. Views that the renderers may hide or strike through are first made visible
     * and cleared, so each bind starts from the same view state whatever an earlier bind hid.
     */
    @Override
    public void assingDatasAndEvents(final Activity context, final ChargeOrder bean, final int position, boolean isLast, boolean isListViewFling, List datas, BaseAdapter baseAdapter) {
        mAct=context;
        tvPileId.setVisibility(View.VISIBLE);
        ll_order_share.setVisibility(View.GONE);
        rlThreeLlFive.setVisibility(View.GONE);
        view_line.setVisibility(View.GONE);
        rl_two_ll_two.setVisibility(View.VISIBLE);
        rl_two_ll_three.setVisibility(View.VISIBLE);
        tv_pocket.setVisibility(View.VISIBLE);
        // Clears only the strike-through bit that the renderers set for orders with an activity,
        // and keeps the other paint flags.
        tv_pocket.setPaintFlags(tv_pocket.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
        tv_charge_power.setVisibility(View.VISIBLE);
        chargeOrder = bean;
        orderState = -1;
        // Must be set before the switch, because setChargingData, setState and the charging branch
        // of setImageState send through it.
        if (broadcastManager == null) {
            broadcastManager = LocalBroadcastManager.getInstance(context);
        }
        // The codes come from getItemViewType, which returns only 0 to 3. Codes 0 and 1 are
        // charging orders, 2 is the appointment path and 3 is every other state, so the switch
        // needs no default.
        switch (this.getItemViewType(bean)) {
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
                //普通充电数据源
                setImageState(bean);
                break;
        }

        // The renderers may have put the elapsed time in tv_charge_name. When a station is
        // present, its name overwrites that text, so the elapsed time remains only for orders
        // without a station.
        if (bean.charging_pile != null) {
            tvPileId.setText("桩号  " + bean.charging_pile.third_party_pile_id);
        }
        if (bean.charging_station != null) {
            tv_charge_name.setText(bean.charging_station.name);
            String charge_type = "";
            // Example: timing_mode 2, charge_type 1 and charge_value 2 give the by-time string
            // followed by "-2小时". A timing_mode outside 0 to 2, or a charge_type outside 0 to 3
            // under mode 2, leaves the label empty.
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
                        charge_type = UIUtils.getString(R.string.charge_by_time) + "-" + bean.charge_value+"小时";
                        break;
                    case 2:
                        charge_type = UIUtils.getString(R.string.charge_by_quantity) + "-" + bean.charge_value+"度";
                        break;
                    case 3:
                        charge_type = UIUtils.getString(R.string.charge_by_money) + "-" + bean.charge_value+"盾";
                        break;
                }
            }
            tv_pile_style.setText(charge_type);
        }


        // Both the whole row and the middle section open the details screen for this bean.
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

        // Share posts key 1 with only the serialized bean, on the share action rather than the
        // options action.
        ll_order_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent("is.intent.key.share.broad.cast");
                intent.putExtra("is.intent.key", 1);
                Bundle bundle = new Bundle();
                bundle.putSerializable("is.intent.key.right.bundle", bean);
                intent.putExtras(bundle);
                broadcastManager.sendBroadcast(intent);
            }
        });
        // Options posts key 2 with the row position and the action code. orderState is read when
        // the click happens, so it holds the value the renderer left for this bind, or -1 when no
        // state branch matched.
        ll_order_options.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent("is.intent.key.right.broad.cast");
                intent.putExtra("is.intent.key", 2);
                intent.putExtra("is.intent.key.right", position);
                intent.putExtra("com.alterex.edgle.action.car.state", orderState);
                Bundle bundle = new Bundle();
                bundle.putSerializable("is.intent.key.right.bundle", bean);
                intent.putExtras(bundle);
                broadcastManager.sendBroadcast(intent);
            }
        });
        img_share.setImageResource(R.drawable.share_little_bth_black);
        ll_order_shares.setText(UIUtils.getString(R.string.share));
        ll_order_shares.setTextColor(Color.parseColor("#212121"));

        tv_order_options.setTextColor(Color.parseColor("#212121"));
        broadcastManager = LocalBroadcastManager.getInstance(context);

    }

    /**
     * Passes the order id and a company flag, then starts the details screen from mAct with
     * request code 1102, so the result returns to that Activity's onActivityResult.
     */
    private void goToDetails(ChargeOrder mOrder) {
        Bundle bundle = new Bundle();

        bundle.putInt("edconstants.extra.message.what", mOrder.id);
        bundle.putBoolean("COMPANY", true);

        Intent intent = new Intent(mAct, OrderDetailsActivity.class);
        intent.putExtras(bundle);
        mAct.startActivityForResult(intent, 1102);
    }

    /**
     * The state checks run in order and the first match wins. An ended order whose order_state is
     * pay-wait is excluded from the completed branch, so it falls through to the pay branch. If
     * nothing matches, the icon and label are left as they were and orderState stays -1.
     */
    public void setImageState(ChargeOrder mOrder) {

        rl_two_ll_three.setVisibility(View.GONE);
        rl_two_ll_two.setVisibility(View.GONE);
        tv_duration.setText(mOrder.charging_long);
        tv_order_create.setText(UIUtils.getTime(mOrder.created_at));
        // When the order carries an activity, the amount is struck through. setFlags replaces
        // every paint flag with strike-through plus anti-alias, and the next bind clears only the
        // strike-through bit.
        if (mOrder.order != null) {
            if (mOrder.order.activity!=null) {
                tv_pocket.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
                tv_pocket.setText(String.format(getString(R.string.charge_shield),mOrder.amount));
            }

        } else {
            // Without an order there is no price to show, so both price fields are hidden.
            tv_pocket.setVisibility(View.GONE);
        }

        if (mOrder.order != null) {
            tv_charge_power.setText(String.format(getString(R.string.charge_shield), mOrder.order.shield));
        } else {
            tv_charge_power.setVisibility(View.GONE);
        }

        tv_consume.setText(mOrder.electricity + getString(R.string.du));
        // State to display code: ready 2, request 3, ending 4, charging 1, ended 6, pay-wait 5,
        // failure 0, and otherwise timing_mode 1 gives 7.
        if (getString(R.string.charge_order_ready).equals(mOrder.state)) {
            rl_bottom.setVisibility(View.GONE);
            setImageState(R.drawable.charging_pile_icon_yellow, R.string.comment, R.drawable.evaluate_little_bth_black,2);
        } else if (getString(R.string.charge_order_request).equals(mOrder.state)) {
            rl_bottom.setVisibility(View.GONE);
            setImageState(R.drawable.charging_pile_icon_yellow, R.string.comment, R.drawable.evaluate_little_bth_black,3);
        } else if (getString(R.string.charge_order_ending).equals(mOrder.state)) {
            rl_bottom.setVisibility(View.GONE);
            setImageState(R.drawable.charging_pile_icon_yellow, R.string.comment, R.drawable.evaluate_little_bth_black,4);
        } else if (getString(R.string.charge_order_charging).equals(mOrder.state)) {
            // Only the charging state shows the bottom bar and posts the key-3 broadcast with the
            // order, as setState and setChargingData also do.
            rl_bottom.setVisibility(View.VISIBLE);

            Intent intent = new Intent("is.intent.key.right.broad.cast");
            intent.putExtra("is.intent.key", 3);
            Bundle bundle = new Bundle();
            bundle.putSerializable("is.intent.key.right.bundle", mOrder);
            intent.putExtras(bundle);
            broadcastManager.sendBroadcast(intent);
            setImageState(R.drawable.charging_pile_icon_green, R.string.charge_end_order, R.drawable.settings_power_little_btn,1);
        } else if (getString(R.string.charge_order_end).equals(mOrder.state) && !getString(R.string.charge_order_pay_wait).equals(mOrder.order_state)) {
            rl_bottom.setVisibility(View.GONE);
            setImageState(R.drawable.charging_pile_icon_gray, R.string.comment, R.drawable.evaluate_little_bth_black,6);
        } else if (getString(R.string.charge_order_pay_wait).equals(mOrder.order_state)) {
            rl_bottom.setVisibility(View.GONE);
            setImageState(R.drawable.obligation_icon, R.string.charge_order_pay, R.drawable.pay_little_bth_black,5);
        } else if (getString(R.string.charge_order_failure).equals(mOrder.state)) {
            rl_bottom.setVisibility(View.GONE);
            setImageState(R.drawable.charging_pile_icon_red, R.string.comment, R.drawable.evaluate_little_bth_black,0);
        }
        else if (mOrder.timing_mode ==1){
            rl_bottom.setVisibility(View.GONE);
            setImageState(R.drawable.timing_icon_green, R.string.connection_now, R.drawable.little_plug_bth_black,7);
        }
    }

    /**
     * 预约成功状态
     * @param mOrder
     */
    private void setTimeState(ChargeOrder mOrder) {
        // A zero timestamp means the time was never set, so its row is hidden instead of showing a
        // formatted zero.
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
            if (mOrder.order.activity!=null) {
                tv_pocket.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
            }

        } else {
            tv_pocket.setVisibility(View.GONE);
        }

        tv_order_create.setText(UIUtils.getTime(mOrder.created_at));
        tv_charge_name.setText(formartDatas(mOrder));

        // No charging figures exist yet, so each field shows the default placeholder and tv_dun is
        // hidden.
        tv_charge_power.setText(getString(R.string.charge_details_default));
        tv_duration.setText(getString(R.string.charge_details_default));
        tv_dun.setText(getString(R.string.charge_details_default));
        tv_consume.setText(getString(R.string.charge_details_default));
        tv_dun.setVisibility(View.GONE);

        // Both branches need getChargeStyle to return the timing string, which depends on the
        // chargeOrder set during bind. Any other combination leaves the status area as it was and
        // orderState at -1.
        if ("预约成功".equals(mOrder.state) && UIUtils.getString(R.string.charge_timing).equals(this.getChargeStyle())) {
            setImageState(R.drawable.timing_icon_green, R.string.connection_now, R.drawable.little_plug_bth_black,7);
        } else if (getString(R.string.charge_order_ready).equals(mOrder.state) && UIUtils.getString(R.string.charge_timing).equals(this.getChargeStyle())) {
            setImageState(R.drawable.charging_pile_icon_yellow, R.string.comment, R.drawable.evaluate_little_bth_black,2);
        }
    }


    /**
     * Renders a charging order of view type 1. It hides the start-time row, shows the end time
     * only when ended_at is nonzero, shows status code 1 and then posts the key-3 broadcast with
     * the order.
     */
    public void setState(ChargeOrder mOrder) {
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


        setImageState(R.drawable.charging_pile_icon_green, R.string.charge_end_order, R.drawable.settings_power_little_btn,1);

        Intent intent = new Intent("is.intent.key.right.broad.cast");
        intent.putExtra("is.intent.key", 3);
        Bundle bundle = new Bundle();
        bundle.putSerializable("is.intent.key.right.bundle", mOrder);
        intent.putExtras(bundle);
        broadcastManager.sendBroadcast(intent);

    }

    /**
     * Renders a charging order of view type 0, like setState but with both time rows hidden and
     * the end-pincode row depending on check_id.
     */
    public void setChargingData(ChargeOrder mOrder) {
        rl_two_ll_two.setVisibility(View.GONE);
        rl_two_ll_three.setVisibility(View.GONE);
        ll_end_pincode.setVisibility(View.VISIBLE);
        tv_duration.setText(mOrder.charging_long);
        tv_charge_power.setText(mAct.getString(R.string.charge_details_default));

        if (mOrder.order != null) {
            if (mOrder.order.activity!=null) {
                tv_pocket.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
            }

        } else {
            tv_pocket.setVisibility(View.GONE);
        }
        tv_dun.setVisibility(View.GONE);


        tv_consume.setText(mOrder.electricity + mAct.getString(R.string.du));
        tv_order_create.setText(UIUtils.getTime(mOrder.created_at));
        tv_charge_name.setText(mOrder.charging_long);

        tv_charge_name.setText(formartDatas(mOrder));

        setImageState(R.drawable.charging_pile_icon_green, R.string.charge_end_order, R.drawable.settings_power_little_btn,1);

        // The visibility follows StringUtils.isEmpty on check_id and overrides the VISIBLE set at
        // the top of this method.
        if (StringUtils.isEmpty(mOrder.check_id)){
            ll_end_pincode.setVisibility(View.GONE);
        }else {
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
     * Treats current_time and started_at as seconds, converts their gap to milliseconds and splits
     * it into whole hours and leftover minutes, dropping seconds. Example: a 5400-second gap is
     * 5,400,000 ms, which gives 1 hour and 30 minutes. A 600-second gap gives 0 hours, so only
     * "10" plus the minute string is returned.
     */
    public CharSequence formartDatas(ChargeOrder mOrder) {
        long time = (mOrder.current_time - mOrder.started_at) * 1000;
        long hourc = time / 3600000;
        long minuec = (time - (hourc * 3600000)) / 60000;
        return hourc == 0 ? (minuec + getString(R.string.charge_minute)) : (hourc + getString(R.string.charge_hour) + minuec + getString(R.string.charge_minute));
    }

    /**
     * tempStartCharging is the direct-charge string for charge_type 0 and the appointment-success
     * string otherwise. Code 0 needs a charging state and tempStartCharging equal to the
     * connection_now string. Code 1 needs a charging state and any nonzero charge_type once code 0
     * failed. Code 3 needs a state other than appointment success and tempStartCharging unequal to
     * the ready string. Everything else is 2.
     */
    public int getItemViewType(ChargeOrder chargeOrder) {
        String tempStartCharging;
        if (chargeOrder.charge_type == 0) {
            tempStartCharging = UIUtils.getString(R.string.direct_charge_now);
        } else {
            tempStartCharging = UIUtils.getString(R.string.charge_appointment_success);
        }
        if (getString(R.string.charge_order_charging).equals(chargeOrder.state) && getString(R.string.connection_now).equals(tempStartCharging)) {
            return 0;
        } else if (getString(R.string.charge_order_charging).equals(chargeOrder.state) && UIUtils.getString(R.string.charge_appointment_success).equals(tempStartCharging)) {
            return 1;
        } else if (!UIUtils.getString(R.string.charge_appointment_success).equals(chargeOrder.state) && !getString(R.string.charge_order_ready).equals(tempStartCharging)) {
            return 3;
        }
        return 2;
    }

    /**
     * st sets the status icon background, and op and charge_marking set the options label and
     * image. The orderState parameter shadows the field: it first picks the status text and
     * colour, then is rewritten to the action code that the options button sends. Display codes 2,
     * 3, 4 and 6 send 0, 5 sends 2, 7 sends 3, and 0 and 1 send themselves. Example: pay-wait
     * passes 5, shows its red label and stores 2.
     */
    public void setImageState(int st, int op, int charge_marking,int orderState) {
        itemOrderDetailsIcon.setBackgroundResource(st);
        switch (orderState){
            // Codes outside 0 to 7 leave the label text and colour as they were and are stored
            // unchanged.
            default:
                break;
            case 0:
                itemOrderDetailsMarking.setText("开启失败");
                itemOrderDetailsMarking.setTextColor(Color.parseColor("#F34235"));
                break;
            case 1:
                itemOrderDetailsMarking.setText("充电中");
                itemOrderDetailsMarking.setTextColor(Color.parseColor("#4BAE4F"));
                break;
            case 2:
                itemOrderDetailsMarking.setText("准备就绪");
                itemOrderDetailsMarking.setTextColor(Color.parseColor("#FE9700"));
                orderState=0;
                break;
            case 3:
                itemOrderDetailsMarking.setText("请求中");
                itemOrderDetailsMarking.setTextColor(Color.parseColor("#FE9700"));
                orderState=0;
                break;
            case 4:
                itemOrderDetailsMarking.setText("结束中");
                itemOrderDetailsMarking.setTextColor(Color.parseColor("#FE9700"));
                orderState=0;
                break;
            case 5:
                itemOrderDetailsMarking.setText("待付款");
                itemOrderDetailsMarking.setTextColor(Color.parseColor("#F34235"));
                orderState=2;
                break;
            case 6:
                itemOrderDetailsMarking.setText("已完成");
                itemOrderDetailsMarking.setTextColor(Color.parseColor("#727272"));
                orderState=0;
                break;
            case 7:
                itemOrderDetailsMarking.setText("定时充电");
                itemOrderDetailsMarking.setTextColor(Color.parseColor("#4BAE4F"));
                orderState=3;
                break;
        }
        tv_order_options.setText(UIUtils.getString(op));
        imgDiscuss.setImageResource(charge_marking);
        // Runs last so that the field gets the converted action code, not the display code.
        this.orderState = orderState;
    }

    /**
     * Resolves through mAct, so it needs the bind method to have run first.
     */
    private String getString(int id) {
        return mAct.getString(id);
    }

    /**
     * Uses the same mapping as the label built in the bind method, but without the value and unit,
     * and returns the default placeholder when nothing matches. setTimeState compares its result
     * with the timing string.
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
