/*
 * Binds one charging-order record to a list row and wires the row's three actions. The adapter
 * calls the seven-argument assingDatasAndEvents for each row. It fills the text views, derives the
 * status icon and label through initState and setImageState, and installs click listeners. Tapping
 * the row opens OrderDetailsActivity for a result. The share and evaluate buttons send local
 * broadcasts carrying the order, so another component registered on the same LocalBroadcastManager
 * handles them. The holder keeps the Activity, the broadcast manager and an order-state code in
 * fields across binds.
 */
package com.alterex.eagle.personal.scancharge.holder;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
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
import com.alterex.eagle.tools.UIUtils;
import com.alterex.eagle.view.FontsTextView;

import java.util.List;

public class ChargeBikeOrderHolder extends BaseHolder<ChargeOrder> {
    @BindView(R.id.item_list_order_charge_name)
    TextView tv_charge_name;
    @BindView(R.id.item_list_order_time)
    TextView tv_order_create;
    @BindView(R.id.rl_one)
    RelativeLayout rlOne;
    @BindView(R.id.rl_one_line)
    View rlOneLine;

    @BindView(R.id.rl_three_ll_two)
    LinearLayout rlThreeLlTwo;
    @BindView(R.id.item_order_details_percent)
    FontsTextView tv_charge_power;
    @BindView(R.id.item_order_details_pocket)
    FontsTextView tv_pocket;
    @BindView(R.id.rl_three_ll_five)
    LinearLayout rlThreeLlFive;
    @BindView(R.id.item_order_details_check)
    FontsTextView itemOrderDetailsCheck;
    @BindView(R.id.ll_end_check_info)
    LinearLayout llEndCheckInfo;
    @BindView(R.id.ll_tv_charge_tip)
    LinearLayout llTvChargeTip;


    @BindView(R.id.item_order_details_icon)
    ImageView itemOrderDetailsIcon;
    @BindView(R.id.item_order_details_marking)
    TextView itemOrderDetailsMarking;
    @BindView(R.id.rl_three)
    RelativeLayout rlThree;

    @BindView(R.id.rl_parent_click)
    RelativeLayout rl_parent_click;
    @BindView(R.id.img_share)
    ImageView img_share;
    @BindView(R.id.tv_share)
    TextView ll_order_shares;


    @BindView(R.id.img_discuss)
    ImageView imgDiscuss;
    @BindView(R.id.tv_discuss)
    TextView tv_order_options;
    @BindView(R.id.tv_meal)
    TextView tv_meal;
    @BindView(R.id.tv_past_time)
    TextView tv_past_time;
    @BindView(R.id.item_order_details_share)
    LinearLayout ll_order_share;
    @BindView(R.id.item_order_details_discuss)
    LinearLayout ll_order_options;
    /**
     * Stored on every bind so that goToDetails, which runs later from a click, has an Activity to
     * start the details screen from and to receive its result.
     */
    private Activity mAct;
    /**
     * Sent as an extra with the evaluate broadcast, so the receiver gets whatever value this field
     * holds when the button is tapped.
     */
    private int orderState;
    private LocalBroadcastManager broadcastManager;

    public ChargeBikeOrderHolder(Activity context) {
        super(context);
    }

    @Override
    protected int setLayoutRes() {
        return R.layout.item_list_order_bike;
    }

    @Override
    public void assingDatasAndEvents(Activity context, final ChargeOrder bean) {

    }

    @Override
    public void assingDatasAndEvents(final Activity context, final ChargeOrder bean, final int position, boolean isLast, boolean isListViewFling, List datas, BaseAdapter baseAdapter) {
        mAct = context;
        // The manager is fetched only once per holder and then reused by both broadcast listeners.
        if (broadcastManager == null) {
            broadcastManager = LocalBroadcastManager.getInstance(context);
        }
        // For bike piles the generic state is overwritten with the bike-specific one before
        // initState reads it. This mutates the bean itself, so the change persists in the data
        // list.
        if (bean.charging_pile.type.equals("bike_pile")) {
            bean.state = bean.order_state_bike;
        }
        tv_charge_name.setText(bean.charging_pile.area_name);
        tv_order_create.setText(UIUtils.getTime(bean.created_at));
        // The duration is shown as the quantity followed by the literal suffix 小时, so a quantity
        // of 3 displays as "3小时".
        tv_meal.setText(bean.quantity + "小时");
        tv_past_time.setText(bean.charging_long_bike);
        // This must run after tv_past_time is set just above, because a cancelled order (code 8)
        // replaces that text with a default string.
        initState(bean);
        // The charge_shield format string receives bean.order.shield, which reaches through the
        // nested order object.
        tv_charge_power.setText(String.format(UIUtils.getString(R.string.charge_shield), bean.order.shield));
        tv_pocket.setVisibility(View.GONE);
        //普通订单跳转详情页面
        rl_parent_click.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToDetails(bean);
            }
        });
        //分享
        ll_order_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Share sends a local broadcast with key value 1 and the whole order serialized
                // into the bundle; no position is included.
                Intent intent = new Intent("is.intent.key.share.broad.cast");
                intent.putExtra("is.intent.key",1);
                Bundle bundle = new Bundle();
                bundle.putSerializable("is.intent.key.right.bundle",bean);
                intent.putExtras(bundle);
                broadcastManager.sendBroadcast(intent);
            }
        });
        //评价
        ll_order_options.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Evaluate uses a different action and key value 2, and adds the row position and
                // orderState so the receiver can locate and update this row.
                Intent intent = new Intent("is.intent.key.bike");
                intent.putExtra("is.intent.key", 2);
                intent.putExtra("is.intent.key.right",  position);
                intent.putExtra("com.alterex.edgle.action.car.state",orderState);
                Bundle bundle = new Bundle();
                bundle.putSerializable("is.intent.key.right.bundle",bean);
                intent.putExtras(bundle);
                broadcastManager.sendBroadcast(intent);
            }
        });

        img_share.setImageResource(R.drawable.share_little_bth_black);
        ll_order_shares.setText("分享");
        ll_order_shares.setTextColor(Color.parseColor("#212121"));

        tv_order_options.setTextColor(Color.parseColor("#212121"));
        broadcastManager = LocalBroadcastManager.getInstance(context);
    }

    /**
     * 不同订单状态下 不同的UI显示
     *
     * @param mOrder mOrder
     */
    private void initState(ChargeOrder mOrder) {
        // Each branch compares the order's state text with a localized string resource. A state
        // that matches none of them skips setImageState entirely, leaving the icon, label and
        // options text as they were from the previous bind. Example: a state equal to
        // charge_order_charging selects the green icon and code 1.
        if (UIUtils.getString(R.string.charge_order_ready).equals(mOrder.state)) {
            setImageState(R.drawable.charging_pile_icon_yellow, R.string.comment, R.drawable.evaluate_little_bth_black, 2);
        } else if (UIUtils.getString(R.string.charge_order_request).equals(mOrder.state)) {
            setImageState(R.drawable.charging_pile_icon_yellow, R.string.comment, R.drawable.evaluate_little_bth_black, 3);
        } else if (UIUtils.getString(R.string.charge_order_ending).equals(mOrder.state)) {
            setImageState(R.drawable.charging_pile_icon_yellow, R.string.comment, R.drawable.evaluate_little_bth_black, 4);
        } else if (UIUtils.getString(R.string.charge_order_charging).equals(mOrder.state)) {
            setImageState(R.drawable.charging_pile_icon_green, R.string.comment, R.drawable.evaluate_little_bth_black, 1);
        } else if (UIUtils.getString(R.string.charge_order_charged).equals(mOrder.state)) {
            setImageState(R.drawable.charging_pile_icon_gray, R.string.comment, R.drawable.evaluate_little_bth_black, 6);
        } else if (UIUtils.getString(R.string.item_order_details_cance).equals(mOrder.state)) {
            setImageState(R.drawable.charging_pile_icon_gray, R.string.comment, R.drawable.evaluate_little_bth_black, 8);
        }
    }

    /**
     * 订单详情
     *
     * @param mOrder mOrder
     */
    private void goToDetails(ChargeOrder mOrder) {
        // The order id travels as an int extra. The result comes back to mAct's onActivityResult
        // under request code 1102.
        Bundle bundle = new Bundle();
        bundle.putInt("edconstants.extra.message.what", mOrder.id);
        Intent intent = new Intent(mAct, OrderDetailsActivity.class);
        intent.putExtras(bundle);
        mAct.startActivityForResult(intent, 1102);
    }


    /**
     * 订单状态 UI 修改状态
     *
     * @param stateImg     状态图标
     * @param options      操作任务
     * @param drawableLeft 操作图标
     * @param orderState   订单状态
     */
    public void setImageState(int stateImg, int options, int drawableLeft, int orderState) {
        // The icon is always replaced, while the label text and color depend on the code.
        // initState passes only 1, 2, 3, 4, 6 and 8. Codes 0, 5 and 7 are reachable only if other
        // code calls this public method, and any other value leaves the label unchanged.
        itemOrderDetailsIcon.setBackgroundResource(stateImg);
        switch (orderState) {
            case 0:
                itemOrderDetailsMarking.setText(UIUtils.getString(R.string.charge_order_failure));
                itemOrderDetailsMarking.setTextColor(Color.parseColor("#F34235"));
                break;
            case 1:
                itemOrderDetailsMarking.setText(UIUtils.getString(R.string.charge_order_charging));
                itemOrderDetailsMarking.setTextColor(Color.parseColor("#4BAE4F"));
                break;
            case 2:
                itemOrderDetailsMarking.setText(UIUtils.getString(R.string.charge_order_ready));
                itemOrderDetailsMarking.setTextColor(Color.parseColor("#FE9700"));
                break;
            case 3:
                itemOrderDetailsMarking.setText(UIUtils.getString(R.string.charge_order_request));
                itemOrderDetailsMarking.setTextColor(Color.parseColor("#FE9700"));
                break;
            case 4:
                itemOrderDetailsMarking.setText(UIUtils.getString(R.string.charge_order_ending));
                itemOrderDetailsMarking.setTextColor(Color.parseColor("#FE9700"));
                break;
            case 5:
                itemOrderDetailsMarking.setText(UIUtils.getString(R.string.charge_order_pay_wait));
                itemOrderDetailsMarking.setTextColor(Color.parseColor("#F34235"));
                break;
            case 6:
                itemOrderDetailsMarking.setText(UIUtils.getString(R.string.charge_order_charged));
                itemOrderDetailsMarking.setTextColor(Color.parseColor("#727272"));
                break;
            case 7:
                itemOrderDetailsMarking.setText(UIUtils.getString(R.string.charge_by_time_styles));
                itemOrderDetailsMarking.setTextColor(Color.parseColor("#4BAE4F"));
                break;
            case 8:
                itemOrderDetailsMarking.setText(UIUtils.getString(R.string.item_order_details_cance));
                itemOrderDetailsMarking.setTextColor(Color.parseColor("#727272"));
                // Cancelled orders also replace the charging duration, overriding the value set
                // earlier in assingDatasAndEvents.
                tv_past_time.setText(UIUtils.getString(R.string.charge_details_default));
                break;
            default:
                break;
        }
        // The options text and icon are set after the switch, so every call updates them whatever
        // the code was.
        tv_order_options.setText(UIUtils.getString(options));

        imgDiscuss.setImageResource(drawableLeft);
        this.orderState = 0;
    }
}
