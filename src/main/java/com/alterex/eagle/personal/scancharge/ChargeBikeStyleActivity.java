/*
 * Lets the user pay for a bike charging session at a scanned pile, then hands off to the charging
 * screens. Pile data arrives either as a ScanBikeDone item with a chosen duration and port index,
 * or as a ScanBikePay item with a fixed duration, and initView works out the price (money) from
 * it. The payment list is built by a chain: startPackageListTask fetches packages, then
 * startCardListTask appends the "钱包" entry and the unlocked cards and binds the adapter. Tapping
 * confirm runs requestPay, which either offers a shorter duration, posts the payment, or asks for
 * a password through payPwdView, which then calls requestPay again. Server codes go through
 * showDialog, and result codes from the screens it opens drive onActivityResult toward
 * ChargingNewActivity or ChargeEndActivity.
 */
package com.alterex.eagle.personal.scancharge;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alterex.eagle.PageViewURL;
import com.alterex.eagle.R;
import com.alterex.eagle.activities.SlideHelpAct;
import com.alterex.eagle.adapter.charge.ChargeStyleMoneyAdapter;
import com.alterex.eagle.base.BaseActivity;
import com.alterex.eagle.constants.EdConstants;
import com.pelnodor.utils.ErrorType;
import com.alterex.eagle.http.task.DjHttpRespHandler;
import com.alterex.eagle.http.task.TaskMgr;
import com.alterex.eagle.model.BikeCardItem;
import com.alterex.eagle.model.ChargeOrders;
import com.alterex.eagle.model.DialogContent;
import com.alterex.eagle.model.MyPackageListBean;
import com.alterex.eagle.model.ScanBikeDone;
import com.alterex.eagle.model.ScanBikePay;
import com.alterex.eagle.personal.AccountRechargeActivity;
import com.alterex.eagle.personal.pay.FindPayPwdAct;
import com.alterex.eagle.service.PayFailedActivity;
import com.alterex.eagle.tools.DialogUtils;
import com.alterex.eagle.tools.JSONUtils;
import com.alterex.eagle.tools.SPUtils;
import com.alterex.eagle.tools.StringUtils;
import com.alterex.eagle.tools.UIHelper;
import com.alterex.eagle.tools.UIUtils;
import com.alterex.eagle.tools.UserUtils;
import com.alterex.eagle.tools.ViewUtils;
import com.alterex.eagle.view.FontsTextView;
import com.alterex.eagle.view.LoadingPage;
import com.alterex.eagle.view.NoScrollListView;
import com.alterex.eagle.view.PayPasswordView;
import com.loopj.android.http.RequestParams;
import com.tendcloud.tenddata.TCAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Acts as its own click listener: initStyleBike and initView attach it to ll_charge_confirm, and
 * onClick also switches on the ll_charge_now and gl_right ids.
 */
public class ChargeBikeStyleActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Password typed into payPwdView. requestPay sends it, and the password-error codes 551 and
     * 534 reset it to the empty string before asking again.
     */
    private String mPwd;
    private LinearLayout ll_charge_confirm;
    private TextView tv_check_confirm;
    private LinearLayout ll_charge_style;
    private TextView tv_pile_info;
    private LinearLayout ll_charge_fee;
    FontsTextView tv_charge_fee;
    private String parkname;
    private PayPasswordView payPwdView;
    /**
     * Fixed value that startCharge forwards to OverstoryActivity under the "STYLE_CHARGE" key, as
     * SID is under "SID".
     */
    private int STYLE_CHARGE = 1;
    private ChargeStyleMoneyAdapter adapter;
    /**
     * datasTmep is the list bound to the adapter, and requestPay indexes it with
     * adapter.getPosition(). datas is reassigned to whichever list was built most recently.
     */
    private List<BikeCardItem.ItemsBean> datas, datasTmep;
    /**
     * Screen coordinates taken from treeReceiver's "X" and "Y" extras, which startHelpAct passes
     * on to SlideHelpAct.
     */
    private int x;
    private int y;

    /**
     * Stores the broadcast's X and Y extras, defaulting each to 0 when absent.
     */
    private BroadcastReceiver treeReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            x = intent.getIntExtra("X", 0);
            y = intent.getIntExtra("Y", 0);
            isInit();
        }
    };

    private void isInit() {

    }

    /**
     * Charge order handed back by OverstoryActivity with result code 8 and passed to
     * ChargingNewActivity by goCharging.
     */
    private ChargeOrders.ChargeOrder order;
    private List<ScanBikeDone.ItemsBean.ChargingPortsBean> charging_ports;
    private int SID = 1;
    private boolean flag = true;
    private Bundle bundle;
    private LocalBroadcastManager localBroadcastManager;

    /**
     * Exactly one of these two is expected to be non-null. itemsBike takes precedence in every
     * branch that checks both, and it is the path on which the user picks the duration.
     */
    private ScanBikeDone.ItemsBean itemsBike;
    private ScanBikePay.ItemsBean itemsBikePay;
    /**
     * Raw JSON of the last successful payment response, forwarded to OverstoryActivity under
     * "is.intent.key.bike".
     */
    private String rquestInfo;

    /**
     * One bundle is reused for every OverstoryActivity launch, so keys put by earlier launches
     * (PWD, FLAG, the pay flags, IsCheckStateBike) are still present on later ones.
     */
    private Bundle overstoryBundle;
    private FrameLayout fl_box;
    private RelativeLayout rl_parent;
    private FrameLayout.LayoutParams frameParams;
    private RelativeLayout.LayoutParams params;
    private BroadcastReceiver refrshShieled;
    private NoScrollListView lv_style_money;
    private boolean isShow;
    private TextView mTv_pile_name;
    private RequestParams requestParams;
    private BikeCardItem.ItemsBean element;
    /**
     * timePosition indexes EdConstants.BIKE_TIME for "hour" piles or EdConstants.fee_type_shield
     * for "shield" piles, and the price is derived from timePosition + 1. timePositionTemp keeps
     * the previous choice while the shorter-duration dialog is open. freePosition indexes
     * itemsBike's charging ports.
     */
    private int timePosition, timePositionTemp, freePosition;

    @Override
    protected LoadingPage.LoadResult load() {
        return LoadingPage.LoadResult.SUCCEED;
    }

    /**
     * Price of the selected duration. It is shown on the confirm button, given to the adapter, and
     * compared with each payment entry's list_price.
     */
    private double money;
    private Double chargeTime;
    /**
     * Set true in onResume and false in onPause. Responses that arrive while the screen is not in
     * front therefore do not open OverstoryActivity.
     */
    private boolean isVisible;
    /**
     * bike_time is the label of the requested duration. bike_time_temp is the shorter label
     * offered when a package cannot cover it.
     */
    private String bike_time, bike_time_temp;

    @Override
    protected void onNewIntent(Intent intent) {


        super.onNewIntent(intent);
    }

    /**
     * 获取上个页面传来的bundle数据
     */
    @Override
    public void getBundle() {
        // Created fresh here so that later puts into overstoryBundle never hit null. initView
        // depends on the fields read below being set first.
        overstoryBundle = new Bundle();
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            itemsBike = (ScanBikeDone.ItemsBean) extras.getSerializable("edconstants.extra.scan.bike");
            itemsBikePay = (ScanBikePay.ItemsBean) extras.getSerializable("edconstants.extra.scan.bike.pay");
            // Bundle.getInt returns 0 when a key is missing, so without these extras the first
            // duration and the first port are used.
            timePosition = extras.getInt("edconstants.extra.scan.bike.time");
            freePosition = extras.getInt("edconstants.extra.scan.bike.fee");

        }
        super.getBundle();
    }


    @Override
    public int getLayout() {

        return R.layout.activity_charge_bike_style_new;
    }

    private String extraShield;
    /**
     * Closes this screen when the "send.activity.finish.charging" local broadcast arrives.
     * initView registers it and onDestroy unregisters it.
     */
    private BroadcastReceiver finishStop = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            finish();
        }
    };
    private Intent intentSlideHelp;
    private LinearLayout ll_batt_charge;
    private LinearLayout ll_batt_charge_first;

    /**
     * Builds the screen from whichever pile item was passed in. It starts three requests: the
     * default package, the package list, and, through the package list, the card list.
     */
    @Override
    public View initView(View mLoadedView) {
        localBroadcastManager = LocalBroadcastManager.getInstance(mBaseAct);
        localBroadcastManager.registerReceiver(finishStop, new IntentFilter("send.activity.finish.charging"));
        assignEvent(R.drawable.back_more_btn_nav, R.drawable.call_btn_nav, getString(R.string.charge_bike_name));
        parkname = UIUtils.getString(R.string.charge_bike_name);
        // Runs before the views are bound. Its result only lands in packageDefaultElement, which
        // startCardListTask reads if the response has arrived by then.
        startDefaultBikePackagePay();


        ll_charge_fee = (LinearLayout) mLoadedView.findViewById(R.id.ll_charge_fee);

        mTv_pile_name = (TextView) mLoadedView.findViewById(R.id.tv_pile_name1);
        tv_pile_info = (TextView) mLoadedView.findViewById(R.id.tv_pile_info);
        tv_check_confirm = (TextView) mLoadedView.findViewById(R.id.tv_check_confirm);
        fl_box = (FrameLayout) mLoadedView.findViewById(R.id.fl_box);
        rl_parent = (RelativeLayout) mLoadedView.findViewById(R.id.rl_parent);
        params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        // The loading view fills fl_box until defultState or hidePayView clears it once the
        // payment list is ready.
        fl_box.setVisibility(View.VISIBLE);
        mLoading = ViewUtils.getLoadingView();
        ViewUtils.removeSelfFromParent(mLoading);
        fl_box.addView(mLoading, params);
        // On confirm the password is stored, and after a one-second delay the popup is hidden and
        // the payment request is sent again with that password.
        payPwdView = new PayPasswordView(this) {
            @Override
            public void onConfirm(String pwd) {
                super.onConfirm(pwd);
                ChargeBikeStyleActivity.this.mPwd = pwd;
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        hidePopView();
                        ChargeBikeStyleActivity.this.requestPay();
                    }
                }, 1000L);
            }
        };

        payPwdView.setBundle(createBundle());

        tv_charge_fee = (FontsTextView) mLoadedView.findViewById(R.id.tv_charge_fee);
        ll_charge_style = (LinearLayout) mLoadedView.findViewById(R.id.ll_charge_style);
        ll_charge_confirm = (LinearLayout) mLoadedView.findViewById(R.id.ll_charge_confirm);
        lv_style_money = (NoScrollListView) mLoadedView.findViewById(R.id.lv_style_money);
        // Must run before startPackageListTask, because it creates the "钱包" element that
        // startCardListTask appends to the list.
        initRefreshShield();
        //请求所有套餐
        startPackageListTask();
        if (itemsBike != null) {
            charging_ports = itemsBike.getCharging_ports();
            // initDirect reads charging_ports at freePosition, so it needs the assignment just
            // above.
            initDirect();
            initStyleBike(itemsBike);
        } else if (itemsBikePay != null) {
            String port_number = itemsBikePay.getPort_number();
            // Only the last two characters of the port number are shown; for example "A107"
            // displays as "07". The port number must be at least two characters long.
            tv_pile_info.setText(getResources().getString(R.string.pile_num1) + itemsBikePay.getThird_party_pile_id() + "\n"
                    + getResources().getString(R.string.pile_num5) + port_number.substring(port_number.length() - 2, port_number.length()));
            // For this path the duration is fixed by charge_shichang, and the user cannot change
            // it here.
            chargeTime = Double.parseDouble(itemsBikePay.charge_shichang);
            String service_price = itemsBikePay.getService_price();
            // Hourly price: duration times price. For example, 2 hours at "1.5" gives money = 3.0.
            if (itemsBikePay.pile_fee_type.equals("hour")) {
                money = chargeTime * Double.parseDouble(service_price);
            } else if (itemsBikePay.pile_fee_type.equals("shield")) {
                // Rewrites the shared static label array with multiples of the service price; for
                // example "0.5" gives "0.5小时" through "2.5小时". Every later reader of
                // EdConstants.fee_type_shield sees these labels.
                for (int i = 1; i <= 5; i++) {
                    EdConstants.fee_type_shield[i - 1] = ((Float.parseFloat(itemsBikePay.service_price)) * (i)) + "小时";
                }
                // Shield price: duration divided by service price. For example, 2 hours at "0.5"
                // gives money = 4.0.
                money = chargeTime / Double.parseDouble(service_price);
            }
            tv_charge_fee.setText(UIUtils.getString(R.string.order_details_new_cost) + service_price +
                    (itemsBikePay.pile_fee_type.equals("hour") ? getResources().getString(R.string.pile_fee_type_hour) : getResources().getString(R.string.pile_fee_type_shield)) + "\n" +
                    UIUtils.getString(R.string.charging_time) + chargeTime + "小时");
            mTv_pile_name.setText(itemsBikePay.getArea_name());
            tv_check_confirm.setText(String.format(UIUtils.getString(R.string.card_pay_confirm), money) + "盾");
            ll_charge_confirm.setOnClickListener(this);
        }


        return mLoadedView;
    }

    /**
     * Fetches the pile's default package and keeps it as a "套餐" entry, so startCardListTask can
     * preselect the entry with the same id.
     */
    private void startDefaultBikePackagePay() {
        RequestParams params = new RequestParams();
        // The pile id comes from whichever item is present; with neither, the request carries no
        // pile_id.
        if (itemsBike != null) {
            params.put("pile_id", itemsBike.getThird_party_pile_id());
        } else if (itemsBikePay != null) {
            params.put("pile_id", itemsBikePay.getThird_party_pile_id());
        }
        TaskMgr.doGet(this, PageViewURL.BIKE_CHARGE_DEFAULT_PAY, params, new DjHttpRespHandler(false) {
            @Override
            public void onSuccess(String str) {
                super.onSuccess(str);
                try {
                    MyPackageListBean bikePackagePayList = JSONUtils.fromJson(str, MyPackageListBean.class);
                    if (bikePackagePayList.items != null) {
                        // Each item overwrites packageDefaultElement, so the last item in the
                        // response becomes the default.
                        for (MyPackageListBean.ItemsBean data : bikePackagePayList.items) {
                            packageDefaultElement = new BikeCardItem.ItemsBean();
                            packageDefaultElement.list_price = Float.parseFloat(data.bike_shield);
                            packageDefaultElement.card_number = data.name;
                            packageDefaultElement.type = "套餐";
                            packageDefaultElement.id = data.id;
                            packageDefaultElement.payment_method = data.payment_method;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable ex) {
                super.onFailure(ex);
                // Retries every 500 ms for as long as the request fails and the screen is open;
                // there is no attempt limit.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!isFinishing()) {
                            startDefaultBikePackagePay();
                        }
                    }
                }, 500L);
            }
        });
    }

    /**
     * Creates the "钱包" list entry with the stored user's balance and registers one receiver for
     * three local actions, each of which rebuilds the payment list.
     */
    private void initRefreshShield() {
        element = new BikeCardItem.ItemsBean();
        refrshShieled = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                if ("edconstants.extra.shield.refresh".equals(intent.getAction())) {
                    Bundle extras = intent.getExtras();

                    // A wallet refresh first updates the entry's balance from the broadcast, using
                    // 0 when the extra is missing, so the rebuilt list shows the new amount.
                    element.list_price = extras.getFloat("edconstants.extra.shield", 0);
                    element.type = "钱包";

                    if (fl_box != null) {
                        startPackageListTask();
                    }

                } else if ("edconstants.extra.shield.refresh.bike".equals(intent.getAction())) {

                    if (fl_box != null) {

                        startPackageListTask();
                    }
                } else if ("com.alterex.eagle.action.refresh.my.packages".equals(intent.getAction()))

                {
                    if (fl_box != null) {

                        startPackageListTask();
                    }
                }
            }
        };
        element.type = "钱包";
        element.list_price = Float.parseFloat(UserUtils.loadUserFromSp().getShield());
        LocalBroadcastManager.getInstance(this).registerReceiver(refrshShieled,
                new IntentFilter("edconstants.extra.shield.refresh"));
        LocalBroadcastManager.getInstance(this).registerReceiver(refrshShieled,
                new IntentFilter("edconstants.extra.shield.refresh.bike"));
        LocalBroadcastManager.getInstance(this).registerReceiver(refrshShieled,
                new IntentFilter("com.alterex.eagle.action.refresh.my.packages"));

    }

    /**
     * Prices and labels the itemsBike path from timePosition. For an "hour" pile at price "2" with
     * timePosition 1, money = 2 × 2 = 4. For a "shield" pile with timePosition 1, money = 2 and
     * the label is fee_type_shield[1].
     */
    private void initStyleBike(ScanBikeDone.ItemsBean bike) {
        String shieldTime = "";
        // pile_fee_type must be "hour" or "shield"; for any other value money keeps its previous
        // value and the label is empty.
        if (itemsBike.pile_fee_type.equals("hour")) {
            money = (timePosition + 1) * Double.parseDouble(bike.getService_price());
        } else if (itemsBike.pile_fee_type.equals("shield")) {
            shieldTime = EdConstants.fee_type_shield[timePosition];
            money = timePosition + 1;
        }
        tv_charge_fee.setText(UIUtils.getString(R.string.order_details_new_cost) + bike.getService_price() + (itemsBike.pile_fee_type.equals("hour") ? getResources().getString(R.string.pile_fee_type_hour) : getResources().getString(R.string.pile_fee_type_shield)) + "\n" + UIUtils.getString(R.string.charging_time) + (itemsBike.pile_fee_type.equals("hour") ? EdConstants.BIKE_TIME[timePosition] : shieldTime));
        tv_check_confirm.setText(String.format(UIUtils.getString(R.string.card_pay_confirm), money) + "盾");
        mTv_pile_name.setText(bike.getArea_name());
        ll_charge_confirm.setOnClickListener(this);
    }

    /**
     * Bundle given to payPwdView, carrying edconstants.extra.what = 10.
     */
    private Bundle createBundle() {
        Bundle bundle = new Bundle();
        bundle.putInt("edconstants.extra.what", 10);
        return bundle;
    }

    /**
     * Shows the pile id and the last two characters of the chosen port, taken from charging_ports
     * at freePosition. charging_ports must have more than freePosition entries.
     */
    private void initDirect() {
        String port_number = charging_ports.get(freePosition).getPort_number();
        tv_pile_info.setText(getResources().getString(R.string.pile_num1) + itemsBike.getThird_party_pile_id() + "\n"
                + getResources().getString(R.string.pile_num5) + port_number.substring(port_number.length() - 2, port_number.length()));
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.ll_charge_now:
                // startCharge runs only when UIHelper.NotAuthClick returns false, while the
                // analytics event is logged either way.
                if (!UIHelper.NotAuthClick(v, ChargeBikeStyleActivity.class, null)) {
                    startCharge();
                }

                TCAgent.onEvent(this, "CD_0030_button", "02");
                break;
            case R.id.ll_charge_confirm:
                // 判断是否为空
                if (adapter != null) {
                    if (isRequestPay) {
                        requestPay();

                    } else {
                        UIUtils.showToastSafe("正在支付...");
                    }
                }

                break;

            case R.id.gl_right:
                showCallDialog();
                TCAgent.onEvent(this, "CD_0030_button", "04");
                break;

        }
    }

    private BikeCardItem.ItemsBean packageDefaultElement;
    private BikeCardItem.ItemsBean packageElement;

    /**
     * Sends the charge payment with the selected list entry. It sets isRequestPay to false and
     * shows a loading view on rl_parent, and every exit path that calls hidePayView undoes both.
     */
    private void requestPay() {
        isRequestPay = false;
        mLoading = ViewUtils.getLoadingView();
        rl_parent.addView(mLoading, params);
        requestParams = new RequestParams();
        if (itemsBike != null) {
            requestParams.add("pid", itemsBike.getId() + "");
            // The port comes from the same freePosition index that initDirect used for display.
            requestParams.add("port_number", itemsBike.getCharging_ports().get(freePosition).getPort_number());
            // A missing pincode is sent as an empty value rather than being omitted.
            if (itemsBike.getPincode() != null) {
                requestParams.add("pincode", itemsBike.getPincode());
            } else {
                requestParams.add("pincode", "");
            }
            if (itemsBike.pile_fee_type.equals("hour")) {
                bike_time = EdConstants.BIKE_TIME[timePosition];

            } else if (itemsBike.pile_fee_type.equals("shield")) {
                bike_time = EdConstants.fee_type_shield[timePosition];
            }
            // Sends the label without its last two characters; the "小时" suffix on the shield
            // labels built in initView is two characters, so "1.0小时" becomes "1.0".
            requestParams.add("quantity", bike_time.substring(0, bike_time.length() - 2));

            requestParams.add("pile_fee_type", itemsBike.pile_fee_type);

            requestParams.add("pile_fee_current", itemsBike.service_price);

        } else if (itemsBikePay != null) {
            requestParams.add("pid", itemsBikePay.getId() + "");
            requestParams.add("port_number", itemsBikePay.getPort_number());
            if (itemsBikePay.getPincode() != null) {
                requestParams.add("pincode", itemsBikePay.getPincode());
            } else {
                requestParams.add("pincode", "");
            }
            // On the itemsBikePay path the raw charge_shichang value is sent, with no label
            // trimming.
            requestParams.add("quantity", itemsBikePay.charge_shichang);

            requestParams.add("pile_fee_type", itemsBikePay.pile_fee_type);

            requestParams.add("pile_fee_current", itemsBikePay.service_price);

        }
        Double.parseDouble(UserUtils.loadUserFromSp().getShield());

        int position = adapter.getPosition();
        // Only the selected entry's balance decides which branch runs; the user's stored shield is
        // not compared.
        float list_price = datasTmep.get(position).list_price;
        // An entry that cannot cover money never reaches the server. A package offers a shorter
        // duration when the duration was picked here; any other entry, or a pay-per-use port's
        // fixed duration, just asks the user to pick another.
        if (list_price < money) {
            if (itemsBike != null && datasTmep.get(position).type.equals("套餐")) {
                hidePayView();
                // Saves the current choice so that onCancel in the dialog below can restore it.
                timePositionTemp = timePosition;
                if (itemsBike.pile_fee_type.equals("hour")) {

                    // Picks the largest whole number of hours, at most 10, that the package
                    // balance covers. For example, list_price 3.5 at price 1 gives day_nom 3.5, so
                    // timePosition = 2 and money = 3. If day_nom is below 1, no step matches and
                    // timePosition stays as it was.
                    double day_nom = list_price / Double.parseDouble(itemsBike.getService_price());
                    for (double i = 1; i <= 10; i++) {
                        if (day_nom >= i) {
                            timePosition = (int) i - 1;
                        }
                    }
                    bike_time_temp = EdConstants.BIKE_TIME[timePosition];
                    money = (timePosition + 1) * Double.parseDouble(itemsBike.getService_price());

                } else if (itemsBike.pile_fee_type.equals("shield")) {
                    // The same idea in shield units, at most 5. For example, list_price 2.7 gives
                    // money = 2 and timePosition = 1.
                    for (float i = 1; i <= 5; i++) {
                        if (list_price >= i) {
                            money = i;
                            timePosition = (int) i - 1;
                        }

                    }
                    bike_time_temp = EdConstants.fee_type_shield[timePosition];
                }
                // Confirming only updates the displayed fee and button; the user must tap confirm
                // again to pay the reduced amount. Cancelling restores the earlier timePosition
                // and recomputes money.
                DialogUtils.showMdDialog(this, null, "套餐余额不足支付" + bike_time + ",是否将选择时长改为" + bike_time_temp + "?", null, null, new DialogUtils.OnClickConfirmListener() {
                    @Override
                    public void onConfirm() {
                        tv_charge_fee.setText(UIUtils.getString(R.string.order_details_new_cost) + itemsBike.getService_price() +
                                (itemsBike.pile_fee_type.equals("hour") ? getResources().getString(R.string.pile_fee_type_hour) : getResources().getString(R.string.pile_fee_type_shield)) + "\n"
                                + UIUtils.getString(R.string.charging_time) + (itemsBike.pile_fee_type.equals("hour") ? EdConstants.BIKE_TIME[timePosition] : bike_time_temp));
                        tv_check_confirm.setText(String.format(UIUtils.getString(R.string.card_pay_confirm), money) + "盾");
                    }

                    @Override
                    public void onCancel() {
                        timePosition = timePositionTemp;
                        if (itemsBike.pile_fee_type.equals("hour")) {
                            money = (timePosition + 1) * Double.parseDouble(itemsBike.getService_price());
                        } else if (itemsBike.pile_fee_type.equals("shield")) {
                            money = timePosition + 1;
                        }
                    }
                });
            } else {
                UIUtils.showToastSafe(UIUtils.getString(R.string.bike_charge_select));
                hidePayView();
            }

        } else {
            String value;
            //判断是否为钱包
            //1)钱包
            if (datasTmep.get(position).type.equals("钱包") || datasTmep.get(position).type.equals("套餐")) {
                value = "wallet";

            } else {
                value = "bike_card";
            }
            requestParams.add("payment_type", value);
            requestParams.add("record_source", "app");
            if ("bike_card".equals(value)) {
                requestParams.add("card_number", datasTmep.get(position).card_number);

            }
            if (StringUtils.isEquals(mPwd)) {
                requestParams.add("password", mPwd);
            }
            //如果是钱包,就要进行钱包的支付,
            if (datasTmep.get(position).type.equals("钱包")) {
                requestParams.add("payment_method", "wallet");
            } else if (datasTmep.get(position).type.equals("套餐")) {
                requestParams.add("payment_method", datasTmep.get(position).payment_method);
                requestParams.add("payment_method_id", String.valueOf(datasTmep.get(position).id));
            } else {
                requestParams.add("payment_method", "bike_card");

            }

            // Every callback path calls hidePayView first, which re-enables the confirm button and
            // removes the loading view.
            TaskMgr.doPost(mBaseAct, PageViewURL.PARKING_START_PAY, requestParams, new DjHttpRespHandler(false) {
                @Override
                public void onNetworkError(Context context, ErrorType error) {
                    super.onNetworkError(context, error);
                    hidePayView();


                    UIUtils.showToastSafe(UIUtils.getString(R.string.net_Error));
                }

                @Override
                public void onFailure(Throwable ex) {
                    super.onFailure(ex);
                    hidePayView();
                    UIUtils.showToastSafe(UIUtils.getString(R.string.net_Error));
                }

                @Override
                public void onSuccess(JSONObject jo) {
                    super.onSuccess(jo);
                    hidePayView();
                    if (jo.has("code")) {
                        int code = jo.optInt("code");
                        // Code 536 opens the password popup, whose confirm calls requestPay again
                        // with the typed password. Any other code goes to showDialog.
                        if (code == 536) {
                            showPayView(0);
                        } else {
                            showDialog(jo.toString());
                        }
                    } else {

                        // A response without a code counts as a successful payment. The response
                        // is stored and forwarded to OverstoryActivity with is.intent.key.pay set
                        // to true.
                        if (isVisible) {
                            rquestInfo = jo.toString();
                            overstoryBundle.putString("is.intent.key.bike", rquestInfo);
                            overstoryBundle.putBoolean("is.intent.key.pay", true);
                            UIUtils.startActivityForResult(mBaseAct, OverstoryActivity.class,
                                    false, overstoryBundle);
                        }
                    }
                }

                @Override
                public void onServerError() {
                    super.onServerError();
                    hidePayView();
                    UIUtils.showToastSafe(UIUtils.getString(R.string.server_error_text));
                }
            });
        }
    }


    /**
     * Opens PayFailedActivity for a result under request code 11100.
     */
    private void startPayFailed() {
        Intent intent = new Intent(this, PayFailedActivity.class);
        intent.setFlags(4);
        startActivityForResult(intent, 11100);
    }


    /**
     * Called when the user retries after a network error; it just shows the page in the succeeded
     * state.
     */
    @Override
    protected void netErrorListener() {
        refreshPage(LoadingPage.LoadResult.SUCCEED);
    }

    @Override
    protected void back() {
        finishSelf();
    }

    @Override
    protected int setShowRight() {
        return 0;
    }


    /**
     * True when no payment request is in flight. requestPay clears it and hidePayView sets it
     * again.
     */
    private boolean isRequestPay = true;

    /**
     * Builds the final payment list: the packages in temp, then the "钱包" element, then every card
     * whose lock_status is 0. It binds this list to a new adapter with one entry preselected.
     */
    private void startCardListTask(final List<BikeCardItem.ItemsBean> temp) {

        TaskMgr.doGet(this, PageViewURL.MY_BIEK_CARD_LIST, null, new DjHttpRespHandler(false) {
            @Override
            public void onSuccess(String str) {
                super.onSuccess(str);
                // Empties the previous list before a rebuild. datasTmep is then replaced by temp
                // once the response parses.
                if (datasTmep != null) {
                    datasTmep.clear();
                }
                try {
                    BikeCardItem bikeCardItem = JSONUtils.fromJson(str, BikeCardItem.class);

                    if (bikeCardItem.items != null) {
                        // The wallet's position is remembered as the number of packages. For
                        // example, with two packages the wallet is at index 2 and the cards start
                        // at index 3.
                        qianbaoIndex = temp.size();
                        temp.add(temp.size(), element);
                        datas = bikeCardItem.items;

                        BikeCardItem itemsBean = new BikeCardItem();
                        itemsBean.items = new ArrayList<BikeCardItem.ItemsBean>();
                        for (BikeCardItem.ItemsBean data : datas) {
                            if (data.lock_status == 0) {
                                temp.add(data);
                            }
                        }
                        datasTmep = temp;
                        // Preselects the entry whose id matches the default package. With several
                        // matches the last one wins, and with none, index keeps its value from an
                        // earlier build.
                        if (packageDefaultElement != null) {
                            for (int i = 0; i < datasTmep.size(); i++) {
                                if ((packageDefaultElement.id == datasTmep.get(i).id)) {
                                    index = i;
                                }
                            }
                        }

                        // If the preselected entry cannot cover money, the wallet is selected
                        // instead. For example, a package with list_price 2 and money 3 falls back
                        // to qianbaoIndex.
                        if (datasTmep.get(index).list_price < money) {
                            index = qianbaoIndex;
                        }
                        // The adapter gets money as well, and the preselection is applied through
                        // its holder after the adapter is attached.
                        adapter = new ChargeStyleMoneyAdapter(datasTmep, mBaseAct, money);
                        lv_style_money.setAdapter(adapter);
                        adapter.chargeStyleMoneyHolder.setSelectItem(index);

                        defultState();

                    }


                } catch (Exception e) {

                    e.printStackTrace();
                    // A parse failure restarts the whole chain after 500 ms: the default package,
                    // then the package list, which calls back into this method.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            startDefaultBikePackagePay();
                            startPackageListTask();
                        }
                    }, 500L);
                }


            }


            @Override
            public void onFailure(Throwable ex) {
                super.onFailure(ex);
                // Retries every second with no limit while the request fails and the screen is
                // open, passing the same package list.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!isFinishing()) {
                            startCardListTask(temp);
                        }
                    }
                }, 1000L);
            }

            // On a server error only the loading overlay is removed. adapter stays as it was, so
            // on a first load the confirm button still does nothing.
            @Override
            public void onServerError() {
                super.onServerError();

                defultState();


            }
        });
    }

    /**
     * Fetches the pile's packages, converts each one into a "套餐" list entry, and passes the new
     * list to startCardListTask. The card list is never requested before this succeeds.
     */
    private void startPackageListTask() {
        RequestParams params = new RequestParams();
        if (itemsBike != null) {
            params.put("pile_id", itemsBike.getThird_party_pile_id());
        } else if (itemsBikePay != null) {
            params.put("pile_id", itemsBikePay.getThird_party_pile_id());
        }
        TaskMgr.doGet(this, PageViewURL.BIKE_CHARGE_PAY_LIST, params, new DjHttpRespHandler(false) {
            @Override
            public void onSuccess(String str) {
                super.onSuccess(str);
                try {
                    MyPackageListBean bikePackagePayList = JSONUtils.fromJson(str, MyPackageListBean.class);

                    if (bikePackagePayList.items != null) {
                        BikeCardItem itemsBean = new BikeCardItem();
                        itemsBean.items = new ArrayList<BikeCardItem.ItemsBean>();
                        for (MyPackageListBean.ItemsBean data : bikePackagePayList.items) {
                            packageElement = new BikeCardItem.ItemsBean();
                            packageElement.list_price = Float.parseFloat(data.bike_shield);
                            packageElement.card_number = data.name;
                            packageElement.type = "套餐";
                            packageElement.id = data.id;
                            packageElement.payment_method = data.payment_method;
                            packageElement.state = data.state;
                            itemsBean.items.add(packageElement);
                        }
                        // A new ArrayList is made on each call, so each rebuild starts from a list
                        // that contains only packages.
                        datas = itemsBean.items;
                        startCardListTask(datas);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(Throwable ex) {
                super.onFailure(ex);
                // Retries every second for as long as the request fails and the screen is open;
                // there is no attempt limit.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!isFinishing()) {
                            startPackageListTask();
                        }
                    }
                }, 1000L);
            }
        });
    }

    /**
     * index is the entry to preselect and persists between rebuilds. qianbaoIndex is the position
     * of the "钱包" entry in datasTmep.
     */
    private int index = 0, qianbaoIndex = 0;

    /**
     * Clears the startup loading overlay from fl_box and hides it, and also detaches mLoading from
     * any other parent.
     */
    private void defultState() {
        fl_box.removeAllViews();
        fl_box.setVisibility(View.GONE);
        ViewUtils.removeSelfFromParent(mLoading);
    }


    /**
     * 开始充电,跳转到 OverstoryActivity
     */
    private void startCharge() {


        // Only opens OverstoryActivity while the screen is in front, passing the password and the
        // two fixed values in the shared overstoryBundle.
        if (isVisible) {
            overstoryBundle.putString("PWD", mPwd);
            overstoryBundle.putInt("STYLE_CHARGE", STYLE_CHARGE);
            overstoryBundle.putInt("SID", SID);
            UIUtils.startActivityForResult(mBaseAct, OverstoryActivity.class, false, overstoryBundle);

        }

    }

    /**
     * 跳转到充电界面
     */

    private void goCharging() {
        // Passes the order and isCall to ChargingNewActivity and then finishes this screen.
        Bundle bundle = new Bundle();
        bundle.putSerializable("edconstants.extra.charge", order);
        bundle.putBoolean("isCall", isCall);
        UIUtils.startActivity(mBaseAct, ChargingNewActivity.class, true, bundle);
        finishItSelf();
    }

    @Override
    protected void netClickRight() {
        showCallDialog();
    }

    private void startHelpAct() {
        // intentSlideHelp is only created once, so SlideHelpAct opens at most once per instance of
        // this screen, with the x and y coordinates last received.
        if (intentSlideHelp == null) {
            intentSlideHelp = new Intent(this, SlideHelpAct.class);
            intentSlideHelp.putExtra("edconstants.extra.what", 7);
            intentSlideHelp.putExtra("X", x);
            intentSlideHelp.putExtra("Y", y);
            startActivity(intentSlideHelp);
        }
    }

    private int postCount;
    private DialogUtils.ChargeDialogInfo chargeDialogInfo;

    /**
     * 这个是负责弹出提示的dialog对话框
     */
    private void showDialog(String str) {
        // Clears any overlay in fl_box before deciding anything, so the password view is gone even
        // when no dialog follows.
        postCount = 0;
        fl_box.removeAllViews();
        fl_box.setVisibility(View.GONE);
        try {
            JSONObject jo = new JSONObject(str);
            // Codes 200 and 553 in the JSON end here without a dialog. A null or non-JSON str,
            // such as the string resource passed for result code 4 or null for code 404, falls
            // through to the dialog.
            switch (jo.optInt("code")) {
                case 200://正常的情况
                case 553:
                    return;
            }
        } catch (Exception e) {

        }
        // DialogUtils chooses the dialog from str. The left and right buttons report a code back,
        // and that code is routed below.
        chargeDialogInfo = new DialogUtils.ChargeDialogInfo() {
            @Override
            public void leftResultCode(int code) {
                switch (code) {
                    case 514:
                    case 802:
                        // Opens OverstoryActivity again with FLAG false and the current password.
                        overstoryBundle.putString("PWD", mPwd);
                        overstoryBundle.putBoolean("FLAG", false);
                        UIUtils.startActivityForResult(mBaseAct, OverstoryActivity.class, false, overstoryBundle);
                        break;
                    case 551://PAY_PASSWORD_ERROR
                    case 534://PAY_PASSWORD_ERROR
                        mPwd = "";
                        showPayView(1);
                        break;
                    case 800:
                        // Reopens OverstoryActivity to check state with the stored response
                        // instead of paying again.
                        overstoryBundle.putString("is.intent.key.bike", rquestInfo);
                        overstoryBundle.putBoolean("is.intent.key.pay", false);
                        overstoryBundle.putBoolean("IsCheckStateBike", true);
                        UIUtils.startActivityForResult(mBaseAct, OverstoryActivity.class,
                                false, overstoryBundle);

                        break;
                }
            }

            @Override
            public void rightResultCode(int code) {
                switch (code) {
                    case 200:
                    case 222:
                    case 553:
                        overstoryBundle.putString("is.intent.key.bike", rquestInfo);
                        overstoryBundle.putBoolean("is.intent.key.pay", false);
                        overstoryBundle.putBoolean("IsCheckStateBike", true);
                        UIUtils.startActivityForResult(mBaseAct, OverstoryActivity.class,
                                false, overstoryBundle);
                        break;
                    case 509:
                    case 511:
                    case 513:
                        // Records this class in UIHelper.SKIP_CLASS and opens
                        // AccountRechargeActivity in recharge-selection mode.
                        UIHelper.SKIP_CLASS = ChargeBikeStyleActivity.class;
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("EXTRA_SELECT_ACCOUNT_RECHARGE", true);
                        UIUtils.startActivityForResult(mBaseAct, AccountRechargeActivity.class, false, bundle);
                        break;
                    case 801:
                    case 514:
                    case 802:
                    case 803:
                    case 518:
                    case 519:
                    case 520:
                    case 522:
                    case 700:
                    case 800:
                        finishAll();
                        break;
                    case 551://PAY_PASSWORD_ERROR
                    case 534://PAY_PASSWORD_ERROR
                        mPwd = "";
                        // Unlike the left button, which asks for the password again, the right
                        // button clears it and opens FindPayPwdAct.
                        UIHelper.SKIP_CLASS = ChargeBikeStyleActivity.class;
                        UIUtils.startActivity(mBaseAct, FindPayPwdAct.class, false, null);
                        payPwdView.hidePopView();
                        break;
                }
            }
        };

        // The listener is kept in chargeDialogInfo so that onDestroy can remove it from
        // DialogUtils.
        DialogUtils.setChargeDialogInfoListener(mBaseAct, str, chargeDialogInfo);


    }

    /**
     * 显隐showPayView
     */
    private void showPayView(int type) {
        fl_box.setBackgroundColor(UIUtils.getColor(R.color.transparent));
        fl_box.removeAllViews();
        fl_box.addView(payPwdView);
        fl_box.setVisibility(View.VISIBLE);
        if (type == 0) {
            payPwdView.showPopView();
        } else if (type == 1) {
            LinearLayout ll_whole_parent = (LinearLayout) payPwdView.findViewById(R.id.ll_whole_parent);
            ll_whole_parent.setVisibility(View.VISIBLE);

        }
    }

    /**
     * Undoes what requestPay and showPayView set up, and is the only place in this class that sets
     * isRequestPay back to true.
     */
    private void hidePayView() {
        isRequestPay = true;
        rl_parent.removeView(mLoading);

        payPwdView.hidePopView();
        fl_box.removeAllViews();

        fl_box.setVisibility(View.GONE);
    }

    @Override
    protected void onPause() {
        super.onPause();
        isVisible = false;
        TCAgent.onPageEnd(this, "CD_0030_page");
    }

    @Override
    protected void onResume() {
        super.onResume();
        isVisible = true;
        TCAgent.onPageStart(this, "CD_0030_page");
    }

    /**
     * Dispatches on resultCode, not requestCode, so any screen opened from here that returns one
     * of these codes triggers the matching branch.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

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

            case 3://支付
                // Re-enters OverstoryActivity with FLAG true and the current password.
                overstoryBundle.putString("PWD", mPwd);
                overstoryBundle.putBoolean("FLAG", true);
                UIUtils.startActivityForResult(mBaseAct, OverstoryActivity.class, false, overstoryBundle);
                break;
            case 4:
                showDialog(UIUtils.getString(R.string.charge_order_failure));
                break;
            case 5:
                // Tells payPwdView whether the returned PWD extra is non-empty.
                String pwd = data.getStringExtra("PWD");
                payPwdView.loaded(!StringUtils.isEmpty(pwd));
                break;
            case 6:
                String six = data.getStringExtra("SIX");
                showDialog(six);
                break;
            case 7:
                showPayView(0);
                break;
            case 8://从overstory的充电请求
                Bundle extras = data.getExtras();
                // If the order reports a new port, a flag is saved as true and a notice dialog is
                // shown, and its confirm button sets the flag back to false. goCharging then
                // finishes this screen right away in either case.
                order = (ChargeOrders.ChargeOrder) extras.getSerializable("edconstants.extra.charge");
                isCall = extras.getBoolean("isCall");
                if (order != null) {
                    if (order.port_new != null && !order.port_new.equals("")) {
                        SPUtils.saveBoolean(getApplication(), "is.intent.key.bike.charge", true);
                        DialogContent dialogContent = new DialogContent();
                        dialogContent.title = UIUtils.getString(R.string.tips);
                        dialogContent.message = String.format(UIUtils.getString(R.string.connection_bike_radom), order.port_new);
                        dialogContent.right_btn = getString(R.string.confirm);
                        DialogUtils.showChargeDialog(mBaseAct, dialogContent, null
                                , new DialogUtils.ChargeDialogInfo() {
                                    @Override
                                    public void leftResultCode(int code) {
                                    }

                                    @Override
                                    public void rightResultCode(int code) {
                                        SPUtils.saveBoolean(getApplication(), "is.intent.key.bike.charge", false);
                                    }
                                });
                    }
                    goCharging();
                }
                break;
            case 9://停止充电
                // A missing ID extra gives 0, which is still passed to ChargeEndActivity.
                int id = data.getIntExtra("ID", 0);
                isCall = data.getExtras().getBoolean("isCall", false);
                startEndAct(id);
                break;
            case 10:
                requestPay();
                break;


            case 404:
                showDialog(null);
                break;
        }

    }

    private boolean isJumpEnd = true;

    /**
     * 结束充电的页面跳转以及传值
     */
    private void startEndAct(int recodeID) {
        // isJumpEnd makes the end screen open only once, even if result code 9 arrives again.
        if (isJumpEnd) {
            Bundle bundle = new Bundle();
            bundle.putInt("chargingrecodeid", recodeID);
            bundle.putBoolean("isCall", isCall);

            UIUtils.startActivity(mBaseAct, ChargeEndActivity.class, false, bundle);
            mBaseAct.finishItSelf();
            isJumpEnd = false;
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back first closes an open password popup and consumes the key. Otherwise the screen
            // finishes itself and the key still reaches super.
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
                // While the password popup is showing, ACTION_UP goes to it first, and a handled
                // event stops there.
                if (payPwdView != null && payPwdView.isShow()) {
                    if (payPwdView.dispatchTouchEvent(ev)) {
                        return true;
                    }
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the dialog listener and both local receivers registered in initView and
        // initRefreshShield.
        if (chargeDialogInfo != null) {
            DialogUtils.removeChargeDialogInfoListener(chargeDialogInfo);
        }
        if (refrshShieled != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(refrshShieled);
        }
        if (finishStop != null) {
            localBroadcastManager.unregisterReceiver(finishStop);
        }
        finishSelf();
    }


    @Override
    public void finishSelf() {


        super.finishSelf();

    }
}
