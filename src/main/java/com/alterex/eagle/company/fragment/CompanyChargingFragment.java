/*
 * Shows the company's current charging orders in a list and keeps the list fresh.
 * startCompanyChargingTask fetches the orders over HTTP and passes them to setData. When there is
 * nothing to show or the request fails, an empty or error view appears in the fl_charge_endpop
 * overlay. A successful non-empty load also starts a once-a-second handler chain that reloads
 * after sixty ticks. A local broadcast receiver handles actions raised from the rows, and
 * onActivityResult continues the charging flow according to the result code that the opened
 * screens return.
 */
package com.alterex.eagle.company.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.alterex.eagle.PageViewURL;
import com.alterex.eagle.R;
import com.alterex.eagle.comment.CommentAct;
import com.alterex.eagle.company.adpter.CompanyChargingOrderAdapter;
import com.pelnodor.utils.ErrorType;
import com.alterex.eagle.frgaments.charge.OrderFragmentBase;
import com.alterex.eagle.http.task.DjHttpRespHandler;
import com.alterex.eagle.http.task.TaskMgr;
import com.alterex.eagle.model.ChargeOrders;
import com.alterex.eagle.personal.scancharge.ChargingNewActivity;
import com.alterex.eagle.personal.scancharge.OverstoryActivity;
import com.alterex.eagle.tools.JSONUtils;
import com.alterex.eagle.tools.StringUtils;
import com.alterex.eagle.tools.UIUtils;
import com.alterex.eagle.view.VerticalListView;
import com.loopj.android.http.RequestParams;
import com.tendcloud.tenddata.TCAgent;

import java.util.List;

/**
 * 充电订单页面
 */
public class CompanyChargingFragment extends OrderFragmentBase {
    private VerticalListView lv_charging;
    private RelativeLayout rl_activity;
    private LocalBroadcastManager broadcastManager;
    private CompanyChargingOrderAdapter adapter;
    private ChargeOrders chargeOrders;
    /**
     * Counts one-second ticks of the refresh chain; at 60 it resets to 0 and triggers a reload.
     * Reloads started any other way do not reset it, so the count carries over.
     */
    private int timer;
    /**
     * Inflated root kept across onCreateView calls, so the same view tree is returned whenever the
     * fragment's view is requested again.
     */
    private View view;
    /**
     * Filled with rid (the order id) and pid (the pile id) when the receiver gets an end-charging
     * action.
     */
    private RequestParams params;
    /**
     * Last value of the "is.intent.key.right" extra taken from an action broadcast.
     */
    private int end_click;
    /**
     * Match-parent parameters, so the empty view fills the whole overlay.
     */
    private FrameLayout.LayoutParams paramsLayout;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        broadcastManager = LocalBroadcastManager.getInstance(getActivity());
        // Unregistering before registering keeps the receiver attached once, even when
        // onCreateView runs again for the same fragment, so each broadcast is handled once.
        if (broadcastManager != null) {
            broadcastManager.unregisterReceiver(br);
            broadcastManager.registerReceiver(br, new IntentFilter("is.intent.key.company.charging"));
        }
        // On a repeat call the cached view is first detached from its old parent, because a view
        // that still has a parent cannot be added to a new container.
        if (view != null) {
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null) {
                parent.removeView(view);
            }
            return view;
        }
        view = inflater.inflate(R.layout.fragment_compant_charging, null);
        return view;
    }

    /**
     * Reload entry for other classes; it sends the same request as the first load, and a pending
     * tick chain is replaced when that request succeeds.
     */
    public void setRefreshData() {
        startCompanyChargingTask();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initView must run before the first load, because the response handlers and setData use
        // lv_charging, fl_charge_endpop and paramsLayout, which it assigns.
        initView();
        startCompanyChargingTask();
    }

    /**
     * Handles broadcasts sent to "is.intent.key.company.charging"; the "is.intent.key" extra picks
     * the action, and the order arrives as a serializable extra.
     */
    private BroadcastReceiver br = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent it) {
            // A missing key defaults to 0, which falls to the default branch and does nothing.
            int key = it.getIntExtra("is.intent.key", 0);
            switch (key) {
                case 2:
                    end_click = it.getIntExtra("is.intent.key.right", 0);
                    //用户操作 0 : 车主点评 1：车主结束 3：弹出充电框
                    int orderState = it.getIntExtra("com.alterex.edgle.action.car.state", 0);
                    mOrder = (ChargeOrders.ChargeOrder) it.getExtras().getSerializable("is.intent.key.right.bundle");
                    Bundle bundle = new Bundle();
                    // State 0 with no charging_station does nothing; with a station, the comment
                    // screen gets the station id, the station name and the "car" marker.
                    if (orderState == 0 && mOrder.charging_station != null) {//跳转车主评论界面
                        bundle.putInt("edconstants.extra.message.what", mOrder.charging_station.id);
                        bundle.putString("bikeOrcar", "car");
                        bundle.putString("park_name", mOrder.charging_station.name);
                        UIUtils.startActivity(getActivity(), CommentAct.class, false,
                                bundle);
                    } else if (orderState == 1) {//车主结束充电
                        // The order is copied into order and the rid/pid parameters are built
                        // before the extra is set to 1 and the end dialog opens.
                        order = mOrder;
                        params = new RequestParams();
                        params.put("rid", mOrder.id);
                        params.put("pid", mOrder.charging_pile.id);
                        setEXTRA_WHAT(1);
                        showEndDialog(0, "");

                    } else if (orderState == 3) {//弹出充电框
                        // Records an analytics event and sets isOnTime to true before the charging
                        // dialog opens.
                        TCAgent.onEvent(mBaseAct, "CD_0090_button", "06");
                        order = mOrder;
                        isOnTime = true;
                        showChargingDialog();
                    }
                    break;
                case 3:
                    mOrder = (ChargeOrders.ChargeOrder) it.getExtras().getSerializable("is.intent.key.right.bundle");
                    Message msg = Message.obtain();
                    msg.what = 1000;
                    // The elapsed value is current_time minus started_at; for example, 1500 and
                    // 900 give 600, which is sent as message 1000 to the inherited handler.
                    msg.obj = mOrder.current_time - mOrder.started_at;
                    handler.sendMessage(msg);
                    break;

                default:
                    break;
            }

        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Bundle extras;
        // Branches on the result code set by the screen that finished, not on the request code;
        // codes not listed are ignored.
        switch (resultCode) {
            case 7:
                showPayView();
                break;
            case 3:
                // Result 3 reopens OverstoryActivity with the stored password, timing_mode 1 and
                // FLAG true, under request code 1102.
                overstoryBundle.putString("PWD", mPwd);
                overstoryBundle.putInt("timing_mode", 1);
                overstoryBundle.putBoolean("FLAG", true);
                intent = new Intent(mBaseAct, OverstoryActivity.class);
                intent.putExtras(overstoryBundle);
                startActivityForResult(intent, 1102);
                break;
            case 6:
                String six = data.getStringExtra("SIX");
                showDialog(six);
                break;
            case 5:
                String pwd = data.getStringExtra("PWD");
                // Result 5 reports whether a password came back; an empty PWD gives false.
                boolean flag = !StringUtils.isEmpty(pwd);
                payPwdView.loaded(flag);
                break;
            case 8:
                // Result 8 restores the order and the isCall flag from the returned extras, then
                // hands off to goCharging.
                extras = data.getExtras();
                order = (ChargeOrders.ChargeOrder) extras
                        .getSerializable("edconstants.extra.charge");
                isCall = extras.getBoolean("isCall", false);
                goCharging();
                break;
            case 4://充电时出错
                showDialog(UIUtils.getString(R.string.charge_order_failure));
                break;
            case 10://开始充电出错
                showDialog(UIUtils.getString(R.string.charge_start_failure));
                break;
            case 11://结束接口出错
                showDialog(UIUtils.getString(R.string.charge_stop_failure));
                break;
            case 404://结束轮询超时
                showDialog(UIUtils.getString(R.string.charge_loop_over));
                break;
            case 9:
                // Result 9 passes the returned ID to startCompanyEndAct, or 0 when the extra is
                // absent.
                int id = data.getIntExtra("ID", 0);
                startCompanyEndAct(id);
                break;
            default:
                break;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Removing the posted runnable breaks the one-second chain while the fragment is paused;
        // the next successful load that returns orders starts it again.
        timerHandler.removeCallbacks(runnable);
    }

    /**
     * Leaves for the live charging screen: it hides the overlay, clears isOnTime, starts
     * ChargingNewActivity and finishes the host activity.
     */
    protected void goCharging() {
        fl_charge_endpop.setVisibility(View.GONE);
        isOnTime = false;
        Bundle bundle = new Bundle();
        // An order without station data takes pileInfo when pileInfo is set, so the charging
        // screen gets station details from whichever source has them.
        if (order.charging_station == null && pileInfo != null) {
            order.charging_station = pileInfo;
        }
        bundle.putSerializable("edconstants.extra.charge", order);
        bundle.putBoolean("isCall", isCall);
        UIUtils.startActivity(mBaseAct, ChargingNewActivity.class, true, bundle);
        mBaseAct.finish();
    }

    @Override
    protected void dialogContinue() {
        overstoryBundle.putSerializable("edconstants.extra.charge", order);
        overstoryBundle.putBoolean("FLAG", false);
        overstoryBundle.putInt("SID", SID);
        overstoryBundle.putInt("timing_mode", 1);
        overstoryBundle.putInt("CLEAR_STOP_ONTIME", clear_stop_ontime);
        overstoryBundle.putBoolean("IsOnTime", true);
        intent = new Intent(mBaseAct, OverstoryActivity.class);
        intent.putExtras(overstoryBundle);
        startActivityForResult(intent, 1102);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The receiver registered in onCreateView and any posted tick are released here, so
        // neither runs after the fragment is destroyed.
        broadcastManager.unregisterReceiver(br);
        timerHandler.removeCallbacks(runnable);
    }

    private void startCompanyChargingTask() {
        // Each outcome updates fl_charge_endpop: success hides it before parsing, and every
        // failure clears it and fills it with an error view.
        TaskMgr.doGet(getActivity(), PageViewURL.COMPANY_CHARGING_LIST, null, new DjHttpRespHandler(false) {
            @Override
            public void onSuccess(String str) {
                super.onSuccess(str);
                fl_charge_endpop.setVisibility(View.GONE);
                try {
                    chargeOrders = JSONUtils.fromJson(str, ChargeOrders.class);
                    // A null result or null items leaves the list and the timer as they were; only
                    // the overlay has been hidden.
                    if (chargeOrders != null && chargeOrders.items != null) {
                        // Old tick messages and posted runnables are cleared first, so a reload
                        // never leaves two chains counting at once.
                        if (timerHandler != null) {
                            timerHandler.removeMessages(666);
                            timerHandler.removeCallbacks(runnable);
                        }
                        // The chain starts only when orders exist; an empty list gets the empty
                        // view and no periodic refresh.
                        if (chargeOrders.items.size() != 0) {
                            timerHandler.sendEmptyMessage(666);
                        }
                        setData(chargeOrders.items);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // If parsing fails, the server error view is shown; its retry button reloads.
                    fl_charge_endpop.removeAllViews();
                    fl_charge_endpop.setVisibility(View.VISIBLE);
                    fl_charge_endpop.addView(getServerErrowView());
                }
            }

            @Override
            public void onFailure(Throwable ex) {
                super.onFailure(ex);
                // Request failures and network errors show the general error view, while
                // onServerError below shows the server error view, as a parse failure does.
                fl_charge_endpop.removeAllViews();
                fl_charge_endpop.setVisibility(View.VISIBLE);
                fl_charge_endpop.addView(getErrowView());
            }

            @Override
            public void onNetworkError(Context ctx, ErrorType refresh) {
                super.onNetworkError(ctx, refresh);
                fl_charge_endpop.removeAllViews();
                fl_charge_endpop.setVisibility(View.VISIBLE);
                fl_charge_endpop.addView(getErrowView());
            }

            @Override
            public void onServerError() {
                super.onServerError();
                fl_charge_endpop.removeAllViews();
                fl_charge_endpop.setVisibility(View.VISIBLE);
                fl_charge_endpop.addView(getServerErrowView());
            }
        });
    }

    @Override
    protected void onNetWork(View v) {
        // Both retry hooks run the base handling and then reload the list.
        super.onNetWork(v);
        startCompanyChargingTask();
    }

    @Override
    protected void onServiceWork(View v) {
        super.onServiceWork(v);
        startCompanyChargingTask();
    }

    /**
     * An empty list fills the overlay with the company no-charging layout; otherwise a new adapter
     * replaces the old one, and the overlay stays hidden as the success handler left it.
     */
    private void setData(List<ChargeOrders.ChargeOrder> list) {
        if (list.size() == 0) {
            fl_charge_endpop.setVisibility(View.VISIBLE);
            fl_charge_endpop.removeAllViews();
            fl_charge_endpop.addView(getEmptyView(R.layout.no_charging_data_company), paramsLayout);
        } else {
            adapter = new CompanyChargingOrderAdapter(list, getActivity());
            lv_charging.setAdapter(adapter);
        }
    }

    /**
     * Message 666 is one tick: the count goes up, ticks 1 to 59 each post the runnable one second
     * later, and tick 60 resets the count and reloads. Starting from 0, the first tick comes at
     * once and the reload about 59 seconds later.
     */
    Handler timerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 666: // 开启计时器
                    timer++;
                    if (timer >= 60) { // 每隔一分钟更新一次数据
                        timer = 0;
                        startCompanyChargingTask();
                    } else {
                        timerHandler.postDelayed(runnable, 1000);
                    }
                    break;
            }
        }
    };
    // 发送计时消息
    Runnable runnable = new Runnable() {
        public void run() {
            timerHandler.sendEmptyMessage(666);
        }
    };

    private void initView() {
        // Binds the list and the overlay from the inflated view and removes the list's padding;
        // paramsLayout is created here for later use by setData.
        lv_charging = (VerticalListView) view.findViewById(R.id.lv_announce_act);
        rl_activity = (RelativeLayout) view.findViewById(R.id.ll_activity);
        fl_charge_endpop = (FrameLayout) view.findViewById(R.id.fl_charge_endpop);
        lv_charging.setPadding(0, 0, 0, 0);
        paramsLayout = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

    }
}
