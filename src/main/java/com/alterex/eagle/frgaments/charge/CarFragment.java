/*
 * Shows the user's car charging orders in a paged pull-to-refresh list and reacts to row actions
 * that arrive through a local broadcast. onCreateView registers the receiver, wraps the layout in
 * an InterceptorFrame with a share popup layered on top, and wires pull-down and pull-up to
 * startTask. startTask fetches records of type "car" ten at a time and hands them to renderResult.
 * The fields pageId and isrefresh carry paging state between these methods, and isrefresh decides
 * whether pull-up loading is offered. Row actions open dialogs or activities whose results return
 * through onActivityResult, and the host must be a ChargeOrderActivity, which receives a touch and
 * back-key hook.
 */
package com.alterex.eagle.frgaments.charge;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.alterex.eagle.PageViewURL;
import com.alterex.eagle.R;
import com.alterex.eagle.adapter.charge.ChargeCarOrderAdapter;
import com.alterex.eagle.comment.CommentAct;
import com.pelnodor.utils.ErrorType;
import com.alterex.eagle.http.task.DjHttpRespHandler;
import com.alterex.eagle.http.task.TaskMgr;
import com.alterex.eagle.model.BaseViewModel;
import com.alterex.eagle.model.ChargeOrders;
import com.alterex.eagle.personal.scancharge.ChargeOrderActivity;
import com.alterex.eagle.personal.scancharge.ChargingNewActivity;
import com.alterex.eagle.personal.scancharge.OverstoryActivity;
import com.alterex.eagle.tools.StringUtils;
import com.alterex.eagle.tools.UIHelper;
import com.alterex.eagle.tools.UIUtils;
import com.alterex.eagle.tools.ViewUtils;
import com.alterex.eagle.view.DiaplayOptionsPop;
import com.alterex.eagle.view.InterceptorFrame;
import com.alterex.eagle.view.MarqueeTextView;
import com.alterex.eagle.view.PopWindowController;
import com.loopj.android.http.RequestParams;
import com.tendcloud.tenddata.TCAgent;

import in.srain.cube.views.ptr.PtrDefaultHandler2;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.header.MaterialHeader;

import java.util.List;

/**
 * Fragment listing car charging orders; it handles broadcasts sent from list rows and results
 * coming back from the order activities.
 */
public class CarFragment extends OrderFragmentBase implements InterceptorFrame.OrientationListener, View.OnClickListener {

    private FrameLayout.LayoutParams layoutParams;
    /**
     * True while more pages may exist. checkCanDoLoadMore refuses pull-up when it is false, and it
     * is cleared when a request returns nothing or a first page is short.
     */
    private boolean isrefresh = true;
    private ChargeCarOrderAdapter adapter;
    private MaterialHeader headerFooter;
    private PtrDefaultHandler2 ptrHandler;
    private PtrFrameLayout prl_refresh;
    private ListView lv_order_list;
    private int end_click;//1未充满 0已充满
    /**
     * Page number sent as the "offset" request parameter. It starts at 1, is reset to 1 by
     * pull-down refresh and by startTask(pvu), and is incremented by load-more. renderResult
     * appends only when it is not 1.
     */
    private int pageId = 1;
    private MarqueeTextView tv_marquee;
    private String flags;
    /**
     * Holds rid and pid for the end-of-reservation action; startTask declares its own local params
     * and does not touch this field.
     */
    private RequestParams params;
    private LocalBroadcastManager broadcastManager;
    /**
     * Listens on "is.intent.key.right.broad.cast"; the int extra "is.intent.key" selects the
     * action: 1 toggles the share popup, 2 handles a row button by order state, 3 starts the
     * timing message.
     */
    private BroadcastReceiver br = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            int orderState = 0;
            // A missing key defaults to 0, which falls to the default branch and does nothing.
            int key = intent.getIntExtra("is.intent.key", 0);
            switch (key) {
                case 1:
                    // A second key-1 broadcast while the popup is open only closes it.
                    if (mPopwindow.isShowing()) {
                        mPopwindow.hidePop();
                    } else {
                        // Any exception here, such as a null extras bundle or a null pile type, is
                        // swallowed, so the popup simply stays closed.
                        try {
                            mOrder = (ChargeOrders.ChargeOrder) intent.getExtras().getSerializable("is.intent.key.right.bundle");
                            // The share address is built from the station id plus a path chosen by
                            // pile type; any other type shows nothing.
                            if (mOrder.charging_pile.type.equals("charging_pile")) {
                                mPopwindow.showPop(UIHelper.getShareUrl(mOrder.charging_station.id, "/show_details"));
                            } else if (mOrder.charging_pile.type.equals("bike_pile")) {
                                mPopwindow.showPop(UIHelper.getShareUrl(mOrder.charging_station.id, "/bike_details"));
                            }
                        } catch (Exception e) {

                        }
                    }
                    break;
                case 2://按钮回调
                    end_click = intent.getIntExtra("is.intent.key.right", 0);
                    // Without the state extra the value is 0, so such a broadcast takes the first
                    // branch and opens the comment screen.
                    orderState = intent.getIntExtra("com.alterex.edgle.action.car.state", 0);
                    mOrder = (ChargeOrders.ChargeOrder) intent.getExtras().getSerializable("is.intent.key.right.bundle");
                    Bundle bundle = new Bundle();
                    if (orderState == 0) {//支付结束
                        TCAgent.onEvent(mBaseAct, "CD_0090_button", "10");
                        // CommentAct receives the station id, the marker "car" and the station
                        // name.
                        bundle.putInt("edconstants.extra.message.what", mOrder.charging_station.id);
                        bundle.putString("bikeOrcar", "car");
                        bundle.putString("park_name", mOrder.charging_station.name);
                        UIUtils.startActivity(mBaseAct, CommentAct.class, false, bundle);
                    } else if (orderState == 1) {// -预约结束
                        TCAgent.onEvent(mBaseAct, "CD_0090_button", "08");
                        order = mOrder;
                        // The end request carries the order id as rid and the pile id as pid, and
                        // setEXTRA_WHAT(1) is set before showEndDialog runs.
                        params = new RequestParams();
                        params.put("rid", mOrder.id);
                        params.put("pid", mOrder.charging_pile.id);
                        setEXTRA_WHAT(1);
                        showEndDialog(0x000000, "");
                    } else if (orderState == 2) {//-去支付
                        order = mOrder;
                        setOrder(mOrder);
                        showPayDialog();
                    } else if (orderState == 3) {//-- 开始充电
                        TCAgent.onEvent(mBaseAct, "CD_0090_button", "06");
                        order = mOrder;
                        // isOnTime is set here for the charging dialog; goCharging sets it back to
                        // false.
                        isOnTime = true;
                        showChargingDialog();
                    }
                    break;
                // Posts CHARGE_SIXTY_SECOND with the elapsed value current_time minus started_at;
                // for example 1000 and 940 give 60 as msg.obj.
                case 3:
                    mOrder = (ChargeOrders.ChargeOrder) intent.getExtras().getSerializable("is.intent.key.right.bundle");
                    Message msg = Message.obtain();
                    msg.what = CHARGE_SIXTY_SECOND;
                    msg.obj = (mOrder.current_time - mOrder.started_at);
                    handler.sendMessage(msg);
                    break;
                default:
                    break;
            }
        }
    };
    private View errowView;
    private View serverErrowView;
    private PopWindowController mPopwindow;
    private InterceptorFrame frame;
    private FrameLayout fl_root;
    private View shareView;
    private ChargeOrderActivity.OnDispatchTouchEvent touchEvent;
    private int index;
    private boolean isToSlide;

    /**
     * Both factories return a fragment without arguments; the two parameters are not used.
     */
    public static CarFragment newInstance(String param1, String param2) {
        return new CarFragment();
    }

    public static CarFragment newInstance() {
        return new CarFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Arguments are read before super.onCreate, so the fields are already filled when
        // base-class creation runs.
        if (getArguments() != null) {
            initStartData(getArguments());
        }
        super.onCreate(savedInstanceState);

    }

    private void initStartData(Bundle arguments) {
        // A missing or zero position leaves index at 0 and isToSlide false; flags and mPwd are
        // read in every case.
        if (arguments.getInt("chargeposition") > 0) {
            index = arguments.getInt("chargeposition");
            isToSlide = arguments.getBoolean("edconstants.extra.what", false);
        }
        flags = arguments.getString("flags");
        // mPwd is sent back to OverstoryActivity when result code 3 arrives.
        mPwd = arguments.getString("TempPassWord");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        broadcastManager = LocalBroadcastManager.getInstance(getActivity());
        // Unregistering first means that recreating the view does not register the same receiver
        // twice.
        broadcastManager.unregisterReceiver(br);
        broadcastManager.registerReceiver(br, new IntentFilter("is.intent.key.right.broad.cast"));
        View inflate = inflater.inflate(R.layout.fragment_car, container, false);
        prl_refresh = (PtrFrameLayout) inflate.findViewById(R.id.prl_refresh);
        lv_order_list = (ListView) inflate.findViewById(R.id.lv_order_list);
        tv_marquee = (MarqueeTextView) inflate.findViewById(R.id.tv_marquee);
        fl_charge_endpop = (FrameLayout) inflate.findViewById(R.id.fl_charge_endpop);
        fl_root = (FrameLayout) inflate.findViewById(R.id.fl_root);
        lv_order_list.setPadding(0, 0, 0, 0);
        mLoading = ViewUtils.getLoadingView();
        frame = new InterceptorFrame(UIUtils.getContext());
        // fl_root is registered with the intercepting frame, and the inflated layout becomes its
        // child.
        frame.addInterceptorView(fl_root, 12);
        frame.addView(inflate);
        frame.setOrientationListener(this);
        //for the share
        shareView = UIUtils.inflate(R.layout.weixin_share_view);
        // shareView is added after the content so it draws above the list.
        mPopwindow = new PopWindowController(mBaseAct).init(new DiaplayOptionsPop(shareView, 3, true));
        // Full-size params reused by loading() and initNotData; they are set here, before
        // onActivityCreated first calls loading().
        layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        frame.addView(shareView, layoutParams);
        initRefresh();
        return frame;
    }

    private void initRefresh() {
        // Header and footer are two separate refresh views; the footer is kept in headerFooter so
        // the load callbacks can hide or show it.
        MaterialHeader refreshHead = UIUtils.getRefreshView(getActivity(), prl_refresh);
        prl_refresh.setHeaderView(refreshHead);
        prl_refresh.addPtrUIHandler(refreshHead);
        // set mHeaderFooter
        headerFooter = UIUtils.getRefreshView(getActivity(), prl_refresh);
        prl_refresh.setFooterView(headerFooter);
        prl_refresh.addPtrUIHandler(headerFooter);
        ptrHandler = new PtrDefaultHandler2() {
            @Override
            public void onLoadMoreBegin(PtrFrameLayout frame) {
                // Load-more advances the page and calls with isPull false, which takes the append
                // branch in onSuccess.
                pageId++;
                startTask(PageViewURL.CHARGE_RECODES, false, false);
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                return PtrDefaultHandler2.checkContentCanBePulledDown(frame, content, header);
            }

            @Override
            public boolean checkCanDoLoadMore(PtrFrameLayout frame, View content, View footer) {
                // Pull-up is only allowed while isrefresh is true and the content can scroll up.
                return isrefresh ? PtrDefaultHandler2.checkContentCanBePulledUp(frame, content, footer) : false;
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Pull-down restarts from page 1, so renderResult rebuilds the adapter instead of
                // appending.
                pageId = 1;
                startTask(PageViewURL.CHARGE_RECODES, false, true);
            }
        };
        prl_refresh.setPtrHandler(ptrHandler);
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Hook the host activity calls for touch and key events.
        touchEvent = new ChargeOrderActivity.OnDispatchTouchEvent() {

            @Override
            public boolean dispatchTouchEvent(MotionEvent ev) {
                // When a password view exists and isShow() returns false, it sees the touch first;
                // if it consumes it, the hook returns true at once.
                if (payPwdView != null) {
                    if (!payPwdView.isShow()) {
                        boolean diss = payPwdView.dispatchTouchEvent(ev);
                        if (diss) {
                            return true;
                        }
                    }
                }
                // Pull-to-refresh mode is switched on every touch according to isrefresh: off
                // while more pages may load, on otherwise.
                if (prl_refresh != null && isrefresh) {
                    prl_refresh.setPullToRefresh(false);
                } else if (prl_refresh != null) {
                    prl_refresh.setPullToRefresh(true);
                }
                return false;
            }

            @Override
            public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
                // Back closes an open share popup first; with no popup it finishes the host
                // activity. Other keys are not handled.
                if (keyCode == KeyEvent.KEYCODE_BACK && mPopwindow != null && mPopwindow.isShowing()) {
                    mPopwindow.hidePop();
                    return true;
                } else if (keyCode == KeyEvent.KEYCODE_BACK) {
                    mBaseAct.finish();
                    return true;
                } else {
                    return false;
                }
            }
        };
        
        if (touchEvent != null)
            ((ChargeOrderActivity) mBaseAct).setOnDispatchTouchEvent(touchEvent);
        // A fresh loading view fills the overlay until the first response arrives; the fetch
        // itself starts from autoRefresh in onResume.
        mLoading = ViewUtils.getLoadingView();
        loading(mLoading);
    }

    /**
     * Detaches the view from any parent, then makes it the only child of the visible overlay; used
     * for loading and error views alike.
     */
    private void loading(View loading) {
        UIUtils.removeParent(loading);
        fl_charge_endpop.removeAllViews();
        fl_charge_endpop.setVisibility(View.VISIBLE);
        fl_charge_endpop.addView(loading, layoutParams);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && touchEvent != null) {
            if (mBaseAct != null) {
                // onActivityCreated installed the hook already; removing it first keeps one copy.
                ((ChargeOrderActivity) mBaseAct).removeOnDispatchTouchEvent(touchEvent);
                ((ChargeOrderActivity) mBaseAct).setOnDispatchTouchEvent(touchEvent);
            }
        }
    }

    @Override
    protected void dialogContinue() {
        // Opens OverstoryActivity with FLAG false, timing_mode 1 and IsOnTime true under request
        // code 1102; result code 3 reopens it with FLAG true and the password.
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
    public void onScrollOrientation(int orientation) {

    }

    @Override
    public void onResume() {
        // Page start and end are recorded in onResume and onPause as a pair.
        TCAgent.onPageStart(mBaseAct, "CD_0090_page");
        super.onResume();
        // Each resume reloads the list from the first page.
        if (prl_refresh != null) {
            prl_refresh.autoRefresh();
        }
        if (frame != null) {
            // frame is null until onCreateView; shareView is detached and added again so it stays
            // on top, and the popup is rebuilt around it.
            ViewUtils.removeSelfFromParent(shareView);
            mPopwindow.init(new DiaplayOptionsPop(shareView, 3, true));
            frame.addView(shareView, layoutParams);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        TCAgent.onPageEnd(mBaseAct, "CD_0090_page");
    }

    /**
     * Retry action from the server error view: show loading again, then fetch page 1.
     */
    @Override
    public void onServiceWork(View v) {
        super.onServiceWork(v);
        mLoading = ViewUtils.getLoadingView();
        loading(mLoading);
        startTask(PageViewURL.CHARGE_RECODES);
    }

    @Override
    protected void onNetWork(View v) {
        mLoading = ViewUtils.getLoadingView();
        loading(mLoading);
        startTask(PageViewURL.CHARGE_RECODES);
    }

    @Override
    protected void onEmpty(View v) {
        // The empty view's action broadcasts "send.activity.finish" and then closes the host.
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent("send.activity.finish"));
        mBaseAct.finish();
    }


    /**
     * Resets paging and fetches as a pull-down refresh.
     */
    public void startTask(PageViewURL pvu) {
        pageId = 1;
        startTask(pvu, false, true);
    }

    /**
     * Every call in this class passes false for isFirst, so isPull alone picks refresh handling
     * (true) or load-more handling (false).
     */
    public void startTask(PageViewURL pvu, final boolean isFirst, final boolean isPull) {
        RequestParams params = new RequestParams();
        params.put("type", "car");
        params.put("limit", 10);
        // The page number goes out as offset, so the second page sends offset 2 with limit 10.
        params.put("offset", pageId);
        TaskMgr.doGet(mBaseAct, pvu, params, new DjHttpRespHandler(true) {
            @Override
            public void onSuccess(List<? extends BaseViewModel> list) {
                super.onSuccess(list);
                // defult runs before any branch: it removes the loading view, hides the overlay
                // and ends the refresh animation.
                defult();
                try {
                    if (isPull && !isFirst) {
                        // An empty refresh shows the no-data layout and turns load-more off;
                        // renderResult still runs afterwards.
                        if (list == null || list.size() == 0) {
                            initNotData();
                            isrefresh = false;
                        } else if (list != null) {
                            // With footers present, a full page of 10 or more removes the end
                            // marker and re-enables load-more; a short page removes the blank
                            // footer.
                            if (lv_order_list.getFooterViewsCount() > 0 && list.size() >= 10) {
                                headerFooter.setVisibility(View.VISIBLE);
                                lv_order_list.removeFooterView(listBottom);
                                isrefresh = true;
                            } else if (lv_order_list.getFooterViewsCount() > 0 && list.size() < 10) {
                                headerFooter.setVisibility(View.VISIBLE);
                                lv_order_list.removeFooterView(listBottomBlank);
                            }
                        }
                        renderResult((List<ChargeOrders.ChargeOrder>) list);
                    } else if (!isPull && !isFirst) {
                        // An empty load-more hides the footer indicator, appends the end marker
                        // and stops further loading.
                        if (list == null || list.size() == 0) {
                            headerFooter.setVisibility(View.GONE);
                            lv_order_list.addFooterView(listBottom);

                            isrefresh = false;
                        } else if (list != null) {
                            // A non-empty later page is appended, since pageId is above 1 here.
                            renderResult((List<ChargeOrders.ChargeOrder>) list, true);
                        }
                    } else {
                        renderResult((List<ChargeOrders.ChargeOrder>) list);
                    }

                } catch (Exception e) {
                    // Any exception while handling the result schedules a page-1 reload after 3000
                    // ms.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            pageId = 1;
                            startTask(PageViewURL.CHARGE_RECODES, false, true);
                        }
                    }, 3000);
                }

            }

            @Override
            public void onNetworkError(Context context, ErrorType error) {
                super.onNetworkError(context, error);
                defult();
                // Each error view is created once and reused; removing it first keeps it from
                // being added twice.
                if (errowView == null) {
                    errowView = getErrowView();
                } else {
                    fl_charge_endpop.removeView(errowView);
                }
                loading(errowView);
            }

            @Override
            public void onFailure(Throwable ex) {
                super.onFailure(ex);
                defult();
                if (errowView == null) {
                    errowView = getErrowView();
                } else {
                    fl_charge_endpop.removeView(errowView);
                }
                loading(errowView);
            }

            @Override
            public void onServerError() {
                super.onServerError();
                defult();
                if (serverErrowView == null) {
                    serverErrowView = getServerErrowView();
                } else {
                    fl_charge_endpop.removeView(serverErrowView);
                }
                loading(serverErrowView);
            }
        });
    }

    /**
     * Turns pull-down off and replaces the loading view with the no-data layout at full size.
     */
    private void initNotData() {
        prl_refresh.setPullToRefresh(false);
        fl_charge_endpop.removeView(mLoading);
        fl_charge_endpop.setVisibility(View.VISIBLE);
        fl_charge_endpop.addView(getEmptyView(R.layout.no_data_charger), layoutParams);
    }

    private void defult() {
        fl_charge_endpop.removeView(mLoading);
        fl_charge_endpop.setVisibility(View.GONE);
        prl_refresh.refreshComplete();
    }

    /**
     * Builds a station details address by inserting the id into a fixed path.
     */
    protected String getUrl(int id) {
        return "http://portal.evstation.example/apps/" + id + "/show_details";
    }

    protected void renderResult(List<ChargeOrders.ChargeOrder> list) {
        renderResult(list, false);
    }

    /**
     * Appends when an adapter exists and this is not page 1; otherwise builds a new adapter. A new
     * adapter with 7 rows hides the footer indicator, adds the blank footer and sets isrefresh
     * false.
     */
    protected void renderResult(List<ChargeOrders.ChargeOrder> list, boolean loadmore) {
        if (adapter != null && pageId != 1) {
            adapter.addAll(list);
        } else {
            adapter = new ChargeCarOrderAdapter(list, getActivity());
            lv_order_list.setAdapter(adapter);
            if (list.size() >= 0 && list.size() < 10) {
                headerFooter.setVisibility(View.GONE);
                lv_order_list.addFooterView(listBottomBlank);

                isrefresh = false;
            }
        }
    }

    @Override
    protected void paySuccess() {
        // After payment the loading view becomes the list's empty view and a refresh reloads page
        // 1.
        if (null != lv_order_list) {
            mLoading = ViewUtils.getLoadingView();
            lv_order_list.setEmptyView(mLoading);
            prl_refresh.autoRefresh();
        }
    }

    protected void goCharging() {
        fl_charge_endpop.setVisibility(View.GONE);
        isOnTime = false;
        Bundle bundle = new Bundle();
        // If the order has no station, pileInfo is used in its place when available.
        if (order.charging_station == null && null != pileInfo) {
            order.charging_station = pileInfo;
        }
        bundle.putSerializable("edconstants.extra.charge", order);
        bundle.putBoolean("isCall", isCall);
        // Opens the charging screen with the order and isCall, then finishes the host.
        UIUtils.startActivity(mBaseAct, ChargingNewActivity.class, true, bundle);
        mBaseAct.finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the receiver and the activity hook registered in onCreateView and
        // onActivityCreated.
        broadcastManager.unregisterReceiver(br);
        ((ChargeOrderActivity) mBaseAct).removeOnDispatchTouchEvent(touchEvent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Switches on resultCode, not requestCode; codes not listed are ignored.
        switch (resultCode) {
            case 6:
                String six = data.getStringExtra("SIX");
                showDialog(six);
                break;
            case 7:
                showPayView();
                break;
            case 8:
                Bundle extras = data.getExtras();
                // Code 8 brings back the order and isCall, then moves straight to the charging
                // screen.
                order = (ChargeOrders.ChargeOrder) extras.getSerializable("edconstants.extra.charge");
                isCall = extras.getBoolean("isCall", false);
                goCharging();
                break;
            case 9:
                int id = data.getIntExtra("ID", 0);
                startEndAct(id);
                break;
            case 3:
                // Code 3 reopens OverstoryActivity with the saved password and FLAG true, reusing
                // overstoryBundle.
                overstoryBundle.putString("PWD", mPwd);
                overstoryBundle.putInt("timing_mode", 1);
                overstoryBundle.putBoolean("FLAG", true);
                intent = new Intent(mBaseAct, OverstoryActivity.class);
                intent.putExtras(overstoryBundle);
                startActivityForResult(intent, 1102);
                break;
            case 4:
                showDialog(UIUtils.getString(R.string.charge_order_failure));
                break;
            case 5:
                String pwd = data.getStringExtra("PWD");
                // Code 5 tells the password view whether a non-empty password came back.
                payPwdView.loaded(StringUtils.isEmpty(pwd) ? false : true);
                break;
            case 404://轮桩失败
                showDialog(UIUtils.getString(R.string.charge_loop_over));
                break;
            case 10://充电启动失败
                showDialog(UIUtils.getString(R.string.charge_start_failure));
                break;
            case 11://充电停止失败
                showDialog(UIUtils.getString(R.string.charge_stop_failure));
                break;
        }
    }


    @Override
    public void onClick(View v) {

    }

}
