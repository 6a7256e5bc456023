/*
 * Shows the user's bike charging orders in a paged pull-to-refresh list and reacts to actions sent
 * from the list rows. onCreateView builds the view tree: an InterceptorFrame around the inflated
 * layout with the share overlay on top. It also registers a local broadcast receiver for row
 * actions and installs the refresh handler. onResume calls autoRefresh, which resets pageId to 1
 * and calls startTask. startTask's response callback either replaces or extends the adapter, and
 * adjusts footers and isrefresh so load-more stops after a short or empty page. onActivityResult
 * routes result codes from started activities to payment, dialogs or the charging screen.
 */
package com.alterex.eagle.frgaments.charge;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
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
import com.alterex.eagle.adapter.charge.ChargeBikeOrderAdapter;
import com.alterex.eagle.comment.CommentAct;
import com.pelnodor.utils.ErrorType;
import com.alterex.eagle.http.task.DjHttpRespHandler;
import com.alterex.eagle.http.task.TaskMgr;
import com.alterex.eagle.model.BaseViewModel;
import com.alterex.eagle.model.ChargeOrders.ChargeOrder;
import com.alterex.eagle.personal.scancharge.ChargeOrderActivity;
import com.alterex.eagle.personal.scancharge.ChargingNewActivity;
import com.alterex.eagle.personal.scancharge.OverstoryActivity;
import com.alterex.eagle.tools.DialogUtils;
import com.alterex.eagle.tools.StringUtils;
import com.alterex.eagle.tools.UIHelper;
import com.alterex.eagle.tools.UIUtils;
import com.alterex.eagle.tools.ViewUtils;
import com.alterex.eagle.view.DiaplayOptionsPop;
import com.alterex.eagle.view.InterceptorFrame;
import com.alterex.eagle.view.PopWindowController;
import com.loopj.android.http.RequestParams;
import com.tendcloud.tenddata.TCAgent;

import in.srain.cube.views.ptr.PtrDefaultHandler2;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.header.MaterialHeader;

import java.util.List;

//bikeview
public class BikeFragment extends OrderFragmentBase implements InterceptorFrame.OrientationListener {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private String mParam1;
    private String mParam2;
    /**
     * Read from the arguments only when the "chargeposition" extra is positive.
     */
    private boolean isToSlide;
    private ChargeBikeOrderAdapter adapter;
    private String fomartTime;
    private PopWindowController mPopwindow;
    private int index;
    /**
     * True while more pages may follow; it gates checkCanDoLoadMore and is turned off once a page
     * returns fewer than 10 rows or none.
     */
    private boolean isrefresh = true;

    /**
     * 1-based page counter, sent to the server as "offset"; 1 makes renderResult build a fresh
     * adapter instead of appending.
     */
    private int pageId = 1;
    private PtrFrameLayout prl_refresh;
    private LocalBroadcastManager broadcastManager;
    private InterceptorFrame frame;
    private FrameLayout.LayoutParams layoutParams;
    private FrameLayout fl_root;
    private View shareView;
    /**
     * Set from the receiver's case 2 broadcast.
     */
    private int end_click;
    private ListView lv_order_list;
    private RequestParams params;
    private String flags;
    /**
     * Error views are created once on first failure and reused for later failures.
     */
    private View errowView;
    private View serverErrowView;
    private MaterialHeader headerFooter;
    private PtrDefaultHandler2 ptrHandler;
    private ChargeOrderActivity.OnDispatchTouchEvent touchEvent;

    /**
     * The two strings travel in the arguments bundle and are read back in onCreate.
     */
    public static BikeFragment newInstance(String param1, String param2) {
        BikeFragment fragment = new BikeFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Creates the fragment with no arguments, so onCreate skips initStartData and every start
     * value keeps its default.
     */
    public static BikeFragment newInstance() {
        return new BikeFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
            initStartData(getArguments());
        }
    }

    protected String getUrl(int id) {
        return "http://admin.station-portal.example/apps/" + id + "/bike_details";
    }

    private void initStartData(Bundle arguments) {
        // Bundle.getInt returns 0 for a missing key, so without "chargeposition" both index and
        // isToSlide keep their defaults.
        if (arguments.getInt("chargeposition") > 0) {
            index = arguments.getInt("chargeposition");
            isToSlide = arguments.getBoolean("edconstants.extra.what", false);
        }
        // Unlike the fields above, flags and mPwd are read on every call and become null when
        // their extras are absent.
        flags = arguments.getString("flags");
        mPwd = arguments.getString("TempPassWord");
    }

    /**
     * Handles row actions by the int extra "is.intent.key". Case 1 toggles the share pop: it hides
     * the pop if showing, otherwise it picks the share page from the order's pile type. A pile
     * type other than the two checked shows nothing. Case 2 opens the comment screen.
     */
    private BroadcastReceiver br = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int key = intent.getIntExtra("is.intent.key", 0);
            switch (key) {
                case 1:
                    // mPopwindow is created in onCreateView, after the receiver is registered
                    // there.
                    if (mPopwindow.isShowing()) {
                        mPopwindow.hidePop();
                    } else {
                        try {
                            mOrder = (ChargeOrder) intent.getExtras().getSerializable(
                                    "is.intent.key.right.bundle");
                            if (mOrder.charging_pile.type.equals("charging_pile")) {
                                mPopwindow.showPop(UIHelper.getShareUrl(mOrder.charging_station.id, "/show_details"));
                            } else if (mOrder.charging_pile.type.equals("bike_pile")) {
                                mPopwindow.showPop(UIHelper.getShareUrl(mOrder.charging_station.id, "/bike_details"));
                            }
                        } catch (Exception e) {
                        }
                    }

                    break;
                case 2:
                    end_click = intent.getIntExtra("is.intent.key.right", 0);
                    int orderState = intent.getIntExtra("com.alterex.edgle.action.car.state", 0);
                    mOrder = (ChargeOrder) intent.getExtras().getSerializable(
                            "is.intent.key.right.bundle");
                    Bundle bundle = new Bundle();
                    // The state extra defaults to 0, so a broadcast without it also opens
                    // CommentAct with the station id and name, marked as "bike".
                    if (orderState == 0) {
                        TCAgent.onEvent(mBaseAct, "CD_0090_button", "10");
                        bundle.putInt("edconstants.extra.message.what", mOrder.charging_station.id);
                        bundle.putString("bikeOrcar", "bike");
                        bundle.putString("park_name", mOrder.charging_station.name);
                        UIUtils.startActivity(mBaseAct, CommentAct.class, false,
                                bundle);

                    }
                    break;

                default:
                    break;
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        broadcastManager = LocalBroadcastManager.getInstance(getActivity());
        // Registered here and unregistered in onDestroy.
        broadcastManager.registerReceiver(br, new IntentFilter("is.intent.key.bike"));
        View inflate = inflater.inflate(R.layout.fragment_bike, container, false);
        prl_refresh = (PtrFrameLayout) inflate.findViewById(R.id.prl_refresh);
        lv_order_list = (ListView) inflate.findViewById(R.id.lv_order_list);
        fl_charge_endpop = (FrameLayout) inflate.findViewById(R.id.fl_charge_endpop);
        fl_root = (FrameLayout) inflate.findViewById(R.id.fl_root);
        lv_order_list.setPadding(0, 0, 0, 0);
        mLoading = ViewUtils.getLoadingView();
        // The InterceptorFrame becomes the fragment's root view: it holds the inflated layout,
        // then the share view, and reports scroll orientation back through onScrollOrientation.
        frame = new InterceptorFrame(UIUtils.getContext());
        frame.addInterceptorView(fl_root, 12);
        frame.addView(inflate);
        frame.setOrientationListener(this);
        // The share view is inflated once here and re-attached on top of the frame in every
        // onResume.
        shareView = UIUtils.inflate(R.layout.weixin_share_view);
        mPopwindow = new PopWindowController(mBaseAct).init(new DiaplayOptionsPop(
                shareView, 3, true));
        // These match-parent params are shared by the share view and by every view put into
        // fl_charge_endpop. They must exist before onActivityCreated calls loading().
        layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        frame.addView(shareView, layoutParams);
        initRefresh();
        return frame;
    }

    private void initRefresh() {
        // Two separate MaterialHeaders are used: one as the pull-down header, and headerFooter as
        // the pull-up footer, whose visibility the response code toggles.
        MaterialHeader refreshHead = UIUtils.getRefreshView(getActivity(), prl_refresh);
        prl_refresh.setHeaderView(refreshHead);
        prl_refresh.addPtrUIHandler(refreshHead);
        // 设置上拉刷新
        headerFooter = UIUtils.getRefreshView(getActivity(), prl_refresh);
        prl_refresh.setFooterView(headerFooter);
        prl_refresh.addPtrUIHandler(headerFooter);
        ptrHandler = new PtrDefaultHandler2() {

            @Override
            public void onLoadMoreBegin(PtrFrameLayout frame) {
                // Load-more calls startTask with isFirst and isPull both false, so results are
                // appended. On failure pageId is decremented again; for example, a pull-up moves
                // page 2 to 3, and a network error sets it back to 2.
                pageId++;//设置拉加载！
                startTask(PageViewURL.CHARGE_RECODES, false, false);
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content,
                                             View header) {
                return PtrDefaultHandler2.checkContentCanBePulledDown(frame, content,
                        header);
            }

            @Override
            public boolean checkCanDoLoadMore(PtrFrameLayout frame, View content,
                                              View footer) {
                // Pull-up loading is allowed only while isrefresh is true.
                return isrefresh ? PtrDefaultHandler2.checkContentCanBePulledUp(frame,
                        content, footer) : false;
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // A pull-down always restarts at page 1, so renderResult replaces the adapter.
                pageId = 1;
                startTask(PageViewURL.CHARGE_RECODES, false, true);
            }
        };
        prl_refresh.setPtrHandler(ptrHandler);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The activity's touch hook is installed by setUserVisibleHint only while this page is
        // visible; touchEvent is null until here, so earlier visibility calls do nothing.
        touchEvent = new ChargeOrderActivity.OnDispatchTouchEvent() {

            @Override
            public boolean onKeyDown(int keyCode, KeyEvent event) {
                return false;
            }

            @Override
            public boolean dispatchTouchEvent(MotionEvent ev) {
                boolean flag = false;
                // The touch counts as handled only when payPwdView exists, isShow() is false and
                // the view itself consumes the event; otherwise the event is left to the activity.
                if (payPwdView != null && !payPwdView.isShow()
                        && payPwdView.dispatchTouchEvent(ev)) {
                    flag = true;
                    return flag;
                }
                // Sets the pull-to-refresh mode from isrefresh on every unhandled touch: false
                // while more pages may load, true otherwise.
                if (prl_refresh != null && isrefresh) {
                    prl_refresh.setPullToRefresh(false);
                } else if (prl_refresh != null) {
                    prl_refresh.setPullToRefresh(true);
                }
                return flag;

            }
        };
        mLoading = ViewUtils.getLoadingView();
        loading(mLoading);
    }

    /**
     * Detaches the view from any old parent first, because Android's addView throws when a child
     * already has one. Clearing the container keeps only one of the loading, error or empty views
     * shown at a time.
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
        // The host must be a ChargeOrderActivity; the cast fails for any other activity.
        if (isVisibleToUser) {
            if (touchEvent != null && mBaseAct != null) {
                ((ChargeOrderActivity) mBaseAct)
                        .setOnDispatchTouchEvent(touchEvent);
            }
        } else {
            if (touchEvent != null && mBaseAct != null) {
                ((ChargeOrderActivity) mBaseAct)
                        .removeOnDispatchTouchEvent(touchEvent);
            }
        }
    }

    /**
     * Starts OverstoryActivity with request code 1102 for an on-time stop; its answer comes back
     * through onActivityResult, which switches on resultCode.
     */
    @Override
    protected void dialogContinue() {
        overstoryBundle.putSerializable("edconstants.extra.charge", order);
        overstoryBundle.putBoolean("FLAG", false);
        overstoryBundle.putInt("SID", SID);
        overstoryBundle.putInt("CLEAR_STOP_ONTIME", clear_stop_ontime);
        overstoryBundle.putBoolean("IsOnTime", true);
        intent = new Intent(mBaseAct, OverstoryActivity.class);
        intent.putExtras(overstoryBundle);
        startActivityForResult(intent, 1102);
    }


    /**
     * Scroll orientation from the InterceptorFrame is ignored here.
     */
    @Override
    public void onScrollOrientation(int orientation) {

    }

    @Override
    public void onResume() {
        TCAgent.onPageStart(mBaseAct, "CD_0090_page");
        super.onResume();
        if (prl_refresh != null) {
            // autoRefresh runs onRefreshBegin, so every resume reloads page 1.
            prl_refresh.autoRefresh();
        }
        if (frame != null) {
            // The share view is detached, the pop is re-initialised with it, and it is added back
            // to the frame on top of the list.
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
     * Retry from the server-error view; startTask(pvu) restarts at page 1 behind a fresh loading
     * view.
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

    /**
     * Sends "send.activity.finish" to local listeners before finishing the host activity itself.
     */
    @Override
    protected void onEmpty(View v) {
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(
                new Intent("send.activity.finish"));
        mBaseAct.finish();
    }

    /**
     * Always a pull-style reload of page 1.
     */
    public void startTask(final PageViewURL pvu) {
        this.pageId = 1;
        startTask(pvu, false, true);
    }

    /**
     * Flag combinations select the handling: isPull without isFirst is a refresh, neither flag is
     * load-more, and isFirst renders the list as given. The local params shadows the field of the
     * same name, which stays unused.
     */
    public void startTask(final PageViewURL pvu, final boolean isFirst, final boolean isPull) {
        RequestParams params = new RequestParams();
        params.put("type", "bike");
        params.put("limit", 10);
        // The offset is the page number, not a row count; the third page sends offset 3 with limit
        // 10.
        params.put("offset", pageId);
        TaskMgr.doGet(mBaseAct, pvu, params, new DjHttpRespHandler(true) {
            @Override
            public void onSuccess(List<? extends BaseViewModel> list) {
                super.onSuccess(list);
                fl_charge_endpop.removeView(mLoading);
                // Every success first hides the container and ends the refresh animation, then
                // renders.
                defult();
                try {
                    if (isPull && !isFirst) {
                        if (list != null && list.size() != 0) {
                            // A full refresh page (10 or more rows) removes the end-of-list footer
                            // and re-enables load-more; a shorter page removes the blank footer
                            // instead. Both apply only when the list already has footers.
                            if (lv_order_list.getFooterViewsCount() > 0 && list.size() >= 10) {
                                headerFooter.setVisibility(View.VISIBLE);
                                lv_order_list.removeFooterView(listBottom);
                                isrefresh = true;
                            } else if (lv_order_list.getFooterViewsCount() > 0 && list.size() < 10) {//显示空白
                                headerFooter.setVisibility(View.VISIBLE);
                                lv_order_list.removeFooterView(listBottomBlank);
                            }
                        } else {
                            // An empty refresh shows the no-data view and stops load-more, but
                            // still passes the list to renderResult.
                            initNotData();
                            isrefresh = false;
                        }
                        renderResult((List<ChargeOrder>) list);
                    } else if (!isPull && !isFirst) {
                        if (list != null && list.size() != 0) {
                            renderResult((List<ChargeOrder>) list, true);
                        } else {
                            // An empty load-more page hides the pull-up footer, adds the
                            // end-of-list footer and stops further load-more.
                            headerFooter.setVisibility(View.GONE);
                            lv_order_list.addFooterView(listBottom);
                            isrefresh = false;
                        }
                    } else {
                        renderResult((List<ChargeOrder>) list);
                    }
                } catch (Exception e) {
                    // Any exception while rendering schedules a fresh page-1 request 3000 ms later
                    // on the shared handler.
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
            public void onNetworkError(Context context, ErrorType errorType) {
                super.onNetworkError(context, errorType);
                // Only a load-more request rolls pageId back, so the next pull-up asks for the
                // same page again.
                if (!isFirst && !isPull) pageId--;
                fl_charge_endpop.removeView(mLoading);
                defult();
                if (errowView == null) {
                    errowView = getErrowView();
                } else {
                    fl_charge_endpop.removeView(errowView);
                }
                loading(errowView);
            }

            @Override
            public void onFailure(Throwable error) {
                super.onFailure(error);
                if (!isFirst && !isPull) pageId--;
                fl_charge_endpop.removeView(mLoading);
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
                if (!isFirst && !isPull) pageId--;
                fl_charge_endpop.removeView(mLoading);
                defult();
                // Server errors use their own cached view, separate from the network and failure
                // view.
                if (serverErrowView == null) {
                    serverErrowView = getServerErrowView();
                } else {
                    fl_charge_endpop.removeView(serverErrowView);
                }
                loading(serverErrowView);
            }

        });
    }

    private void initNotData() {
        // Turns pull-to-refresh mode off and places the no-data layout in fl_charge_endpop, which
        // defult has just hidden and this method shows again.
        prl_refresh.setPullToRefresh(false);
        fl_charge_endpop.removeView(mLoading);
        fl_charge_endpop.setVisibility(View.VISIBLE);
        fl_charge_endpop.addView(getEmptyView(R.layout.no_data_charger), layoutParams);
    }

    /**
     * Called at the start of every response, successful or not, so the refresh indicator always
     * stops.
     */
    private void defult() {
        fl_charge_endpop.removeView(mLoading);
        fl_charge_endpop.setVisibility(View.GONE);
        prl_refresh.refreshComplete();
    }

    protected void renderResult(List<ChargeOrder> list) {
        renderResult(list, false);
    }

    protected void renderResult(List<ChargeOrder> list, boolean loadmore) {
        // Rows are appended only when an adapter exists and pageId is past 1; otherwise a new
        // adapter replaces the old one.
        if (adapter != null && pageId != 1) {
            adapter.addAll(list);
        } else {
            adapter = new ChargeBikeOrderAdapter(list, getActivity());
            lv_order_list.setAdapter(adapter);
            // A first page under 10 rows means there is nothing more to load. For example, 7 rows
            // add the blank footer, hide the pull-up footer and set isrefresh to false.
            if (list.size() < 10) {//显示空白

                lv_order_list.addFooterView(listBottomBlank);
                headerFooter.setVisibility(View.GONE);
                isrefresh = false;
            }
        }
    }

    /**
     * 当支付成功之后调用此方法重新刷新
     */
    @Override
    protected void paySuccess() {
        if (lv_order_list != null) {
            // A loading view is set as the list's empty view while autoRefresh reloads page 1.
            mLoading = ViewUtils.getLoadingView();
            lv_order_list.setEmptyView(mLoading);
            prl_refresh.autoRefresh();
        }
    }

    protected void goCharging() {
        fl_charge_endpop.setVisibility(View.GONE);
        isOnTime = false;
        Bundle bundle = new Bundle();
        // Fills a missing station on the order from pileInfo before handing the order to
        // ChargingNewActivity; the host activity then finishes.
        if (order.charging_station == null && pileInfo != null) {
            order.charging_station = pileInfo;
        }
        bundle.putSerializable("edconstants.extra.charge", order);
        bundle.putBoolean("isCall", isCall);
        UIUtils.startActivity(mBaseAct, ChargingNewActivity.class,
                true, bundle);
        mBaseAct.finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (broadcastManager != null) {
            broadcastManager.unregisterReceiver(br);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The switch is on resultCode, not requestCode, so a matching code from any activity
        // started here takes the same path.
        switch (resultCode) {
            case 3:
                // Code 3 reopens OverstoryActivity with the stored password and FLAG set to true,
                // again under request code 1102.
                overstoryBundle.putString("PWD", mPwd);
                overstoryBundle.putBoolean("FLAG", true);
                intent = new Intent(mBaseAct, OverstoryActivity.class);
                intent.putExtras(overstoryBundle);
                startActivityForResult(intent, 1102);
                break;

            case 404:
                // Code 404 shows a stop-info dialog. The right button retries startCharge with
                // FLAG false and IsCheckState true; the left button closes the host activity.
                DialogUtils.startStopInfoTask(515, getActivity(), new DialogUtils.ChargeDialogInfo() {

                    @Override
                    public void rightResultCode(int resultCode) {
                        overstoryBundle.putBoolean("FLAG", false);
                        overstoryBundle.putBoolean("IsCheckState", true);
                        startCharge();
                    }

                    @Override
                    public void leftResultCode(int resultCode) {
                        mBaseAct.finish();

                    }
                });
                break;
            case 4:
                showDialog(UIUtils.getString(R.string.charge_order_failure));
                break;
            case 5:

                String pwd = data.getStringExtra("PWD");
                // payPwdView.loaded receives true only when the returned PWD extra is non-empty.
                payPwdView.loaded(StringUtils.isEmpty(pwd) ? false : true);
                break;
            case 6:
                // Code 6 shows the returned "SIX" text as the dialog message.
                String six = data.getStringExtra("SIX");
                showDialog(six);
                break;
            case 7:
                showPayView();
                break;
            case 8:
                Bundle extras = data.getExtras();
                // Code 8 takes the order and isCall from the result, then goCharging opens the
                // charging screen and finishes the host.
                order = (ChargeOrder) extras.getSerializable("edconstants.extra.charge");
                isCall = extras.getBoolean("isCall", false);
                goCharging();
                break;
            case 9:
                // ID defaults to 0 when the result carries no "ID" extra.
                int id = data.getIntExtra("ID", 0);
                isCall = data.getExtras().getBoolean("isCall", false);
                startEndAct(id);
                break;
            default:
                break;
        }
    }


}
