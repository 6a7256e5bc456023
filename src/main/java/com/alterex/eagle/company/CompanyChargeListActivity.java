/*
 * Shows a paged, pull-to-refresh list of car charging orders and reacts to actions on its rows.
 * initView registers the broadcast receiver, adds the loading overlay and requests page 1. Pulling
 * down resets pageId to 1 and pulling up increments it; both call startTask, whose callbacks clear
 * the overlay and then either pass the rows to renderResult or put an error, empty or retry view
 * into fl_charge_endpop. The isrefresh flag is shared by startTask, renderResult and the pull
 * handler, and it decides whether pull-up loading is allowed. Row actions arrive as local
 * broadcasts, and results from launched screens come back through onActivityResult.
 */
package com.alterex.eagle.company;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;

import butterknife.BindView;

import com.alterex.eagle.PageViewURL;
import com.alterex.eagle.R;
import com.alterex.eagle.comment.CommentAct;
import com.alterex.eagle.company.adpter.CompanyChargeCarOrderAdapter;
import com.pelnodor.utils.ErrorType;
import com.alterex.eagle.http.task.DjHttpRespHandler;
import com.alterex.eagle.http.task.TaskMgr;
import com.alterex.eagle.model.BaseViewModel;
import com.alterex.eagle.model.ChargeOrders;
import com.alterex.eagle.personal.scancharge.BaseOrderAct;
import com.alterex.eagle.personal.scancharge.OverstoryActivity;
import com.alterex.eagle.tools.StringUtils;
import com.alterex.eagle.tools.UIUtils;
import com.alterex.eagle.view.FontsTextView;
import com.alterex.eagle.view.LoadingPage;
import com.loopj.android.http.RequestParams;

import in.srain.cube.views.ptr.PtrDefaultHandler2;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.header.MaterialHeader;

import java.util.List;

public class CompanyChargeListActivity extends BaseOrderAct {

    @BindView(R.id.gl_right)
    ImageButton glRight;
    @BindView(R.id.gl_txt_right)
    FontsTextView gl_txt_right;
    @BindView(R.id.lv_company_charge)
    ListView lvCompanyCharge;
    @BindView(R.id.ptr_company_charge)
    PtrFrameLayout ptrFrameLayout;
    @BindView(R.id.rl_company_charge)
    RelativeLayout rlCompanyCharge;

    /**
     * Page counter sent as the offset parameter. It starts at 1, is reset to 1 on pull-down
     * refresh and on retries, and is incremented before each load-more request; renderResult
     * checks pageId == 1 to choose between replacing the rows and appending them.
     */
    private int pageId = 1;
    /**
     * While true, pulling up may trigger load-more. It is set false when a page returns fewer than
     * 10 rows or none, and back to true when a refresh returns 10 or more.
     */
    private boolean isrefresh = true;

    /**
     * Full-size params used when the no-data view is placed in fl_charge_endpop.
     */
    private FrameLayout.LayoutParams layoutParams;
    /**
     * End footer, added when a load-more page comes back empty.
     */
    private View listBottom;
    /**
     * Blank footer, added when a newly created list holds fewer than 10 rows.
     */
    private View listBottomBlank;
    /**
     * Full-size, centered params for putting the inherited mLoading overlay into rlCompanyCharge;
     * the same params are reused on every retry.
     */
    private RelativeLayout.LayoutParams param;
    private CompanyChargeCarOrderAdapter adapter;
    private RequestParams params;
    public int SID = 1;
    protected int clear_stop_ontime;
    private int end_click;
    private Intent intent;
    private LocalBroadcastManager broadcastManager;

    /**
     * Order taken from the latest row broadcast, deserialized from that intent's extras.
     */
    private ChargeOrders.ChargeOrder mOrder;

    /**
     * Reports success at once so the loaded layout is shown; the orders are fetched afterwards by
     * initView and the pull handler.
     */
    @Override
    protected LoadingPage.LoadResult load() {
        return LoadingPage.LoadResult.SUCCEED;
    }

    @Override
    public int getLayout() {
        return R.layout.activity_company_charge_list;
    }

    @Override
    public Class<? extends BaseOrderAct> getDestActClazz() {
        return null;
    }

    @Override
    public View initView(View mLoadedView) {
        super.initView(mLoadedView);
        // Broadcasts with this action are handled by br; the matching unregister is in onDestroy.
        broadcastManager = LocalBroadcastManager.getInstance(this);
        broadcastManager.registerReceiver(br, new IntentFilter("is.intent.key.right.broad.cast"));

        assignEvent(R.drawable.back_more_btn_nav, 0, getString(R.string.record_charge));
        // Both right-hand title bar buttons are hidden on this screen.
        gl_txt_right.setVisibility(View.GONE);
        glRight.setVisibility(View.GONE);
        // fl_charge_endpop is inherited and must be looked up here, before any startTask callback
        // writes error or empty views into it.
        fl_charge_endpop = (FrameLayout) mLoadedView.findViewById(R.id.fl_charge_endpop);
        listBottom = UIUtils.inflate(R.layout.list_bottom);
        listBottomBlank = UIUtils.inflate(R.layout.list_bottom_blank);
        param = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        param.addRule(RelativeLayout.CENTER_IN_PARENT);
        // The overlay stays up until defult removes it in the first response callback.
        rlCompanyCharge.addView(mLoading, param);
        layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        // First load runs as a refresh (isFirst false, isPull true), so an empty reply shows the
        // no-data view.
        startTask(PageViewURL.CHARGE_RECODES, false, true);
        initRereshView();
        return mLoadedView;
    }

    /**
     * Branches on resultCode, not requestCode, so any launched screen returning one of these codes
     * triggers the same action; unmatched codes do nothing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (resultCode) {
            case 404:
                showDialog(UIUtils.getString(R.string.charge_loop_over));
                break;
            case 8:
                // Code 8 copies the order and the isCall flag from the returned extras into
                // inherited fields before goCharging uses them.
                Bundle extras = data.getExtras();
                order = (ChargeOrders.ChargeOrder) extras.getSerializable("edconstants.extra.charge");
                isCall = extras.getBoolean("isCall", false);
                goCharging();
                break;
            case 4:
                showDialog(UIUtils.getString(R.string.charge_order_failure));
                break;
            case 11:// 充电停止失败
                showDialog(UIUtils.getString(R.string.charge_stop_failure));
                break;
            case 10:// 充电启动失败
                showDialog(UIUtils.getString(R.string.charge_start_failure));
                break;
            case 3:
                // Code 3 opens OverstoryActivity with the stored PWD, timing_mode 1 and FLAG true,
                // using request code 1102.
                overstoryBundle.putString("PWD", mPwd);
                overstoryBundle.putInt("timing_mode", 1);
                overstoryBundle.putBoolean("FLAG", true);
                intent = new Intent(mBaseAct, OverstoryActivity.class);
                intent.putExtras(overstoryBundle);
                startActivityForResult(intent, 1102);
                break;
            case 5:
                String pwd = data.getStringExtra("PWD");
                // Code 5 marks the payment password view as loaded only when a non-empty PWD came
                // back.
                payPwdView.loaded(StringUtils.isEmpty(pwd) ? false : true);
                break;
            case 7:
                showPayView();
                break;
            case 6:
                String six = data.getStringExtra("SIX");
                showDialog(six);
                break;
            case 9:
                // Code 9 passes the returned ID, or 0 if it is absent, to startCompanyEndAct.
                int id = data.getIntExtra("ID", 0);
                startCompanyEndAct(id);
                break;
            default:
                break;
        }
    }

    @Override
    protected void paySuccess() {

    }

    private void initRereshView() {
        // Header and footer are both material-style, and each is also registered as a UI handler
        // so that it animates with the pull.
        MaterialHeader header = UIUtils.getMdRefreshView(this, ptrFrameLayout);
        ptrFrameLayout.setHeaderView(header);
        ptrFrameLayout.addPtrUIHandler(header);
        MaterialHeader footer = UIUtils.getMdRefreshView(this, ptrFrameLayout);
        ptrFrameLayout.setFooterView(footer);
        ptrFrameLayout.addPtrUIHandler(footer);
        // The header stays visible while refreshing, and horizontal drags do not start a pull.
        ptrFrameLayout.setKeepHeaderWhenRefresh(true);
        ptrFrameLayout.disableWhenHorizontalMove(true);
        ptrFrameLayout.setPtrHandler(new PtrDefaultHandler2() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                return PtrDefaultHandler2.checkContentCanBePulledDown(frame, content, header);
            }

            @Override
            public boolean checkCanDoLoadMore(PtrFrameLayout frame, View content, View footer) {
                // Load-more is allowed only while isrefresh is true and the content can still be
                // pulled up at its end.
                return isrefresh ? PtrDefaultHandler2.checkContentCanBePulledUp(frame, content, footer) : false;
            }

            @Override
            public void onLoadMoreBegin(PtrFrameLayout frame) {
                // pageId is advanced before the request so the new offset is sent; isPull false
                // selects startTask's load-more branch.
                pageId++;
                startTask(PageViewURL.CHARGE_RECODES, false, false); // 上拉加载更多
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                pageId = 1;
                startTask(PageViewURL.CHARGE_RECODES, false, true);
            }
        });
    }

    /**
     * Requests 10 car orders at offset pageId and handles the reply by mode. isPull true with
     * isFirst false is a refresh, isPull false with isFirst false is a load-more, and isFirst true
     * renders the rows directly. Every callback calls defult first, so the overlay and the pull
     * animation end whatever the outcome.
     */
    public void startTask(PageViewURL pvu, final boolean isFirst, final boolean isPull) {
        RequestParams params = new RequestParams();
        params.put("type", "car");
        params.put("limit", 10);
        params.put("offset", pageId);
        TaskMgr.doGet(mBaseAct, pvu, params, new DjHttpRespHandler(true) {
            @Override
            public void onSuccess(List<? extends BaseViewModel> list) {
                super.onSuccess(list);
                defult();
                // A successful reply hides any earlier error or empty view.
                fl_charge_endpop.setVisibility(View.GONE);
                try {
                    if (isPull && !isFirst) {
                        // An empty refresh shows the no-data view and turns off load-more.
                        if (list == null || list.size() == 0) {
                            initNotData();
                            isrefresh = false;
                        } else {
                            // Old footers are removed before rendering so none is left from an
                            // earlier short list. For example, a refresh returning 7 rows removes
                            // them, then renderResult (pageId 1) builds a new adapter, adds the
                            // blank footer and sets isrefresh false.
                            if (list.size() >= 10) {
                                lvCompanyCharge.removeFooterView(listBottom);
                                lvCompanyCharge.removeFooterView(listBottomBlank);
                                isrefresh = true;
                            } else if (list.size() < 10) {
                                lvCompanyCharge.removeFooterView(listBottom);
                                lvCompanyCharge.removeFooterView(listBottomBlank);
                            }
                            renderResult((List<ChargeOrders.ChargeOrder>) list);
                        }
                    } else if (!isPull && !isFirst) {
                        // An empty load-more page adds the end footer and stops further load-more.
                        if (list == null || list.size() == 0) {
                            lvCompanyCharge.addFooterView(listBottom);
                            isrefresh = false;
                        } else {
                            renderResult((List<ChargeOrders.ChargeOrder>) list);
                        }
                    } else {
                        renderResult((List<ChargeOrders.ChargeOrder>) list);
                    }
                } catch (Exception e) {
                    // show the error view; its retry button reloads from the first page
                    fl_charge_endpop.setVisibility(View.VISIBLE);
                    fl_charge_endpop.removeAllViews();
                    fl_charge_endpop.addView(getServerErrowView());
                }
            }

            // Network errors and request failures show the network retry view, while server errors
            // show the server retry view.
            @Override
            public void onNetworkError(Context context, ErrorType error) {
                super.onNetworkError(context, error);
                defult();
                fl_charge_endpop.setVisibility(View.VISIBLE);
                fl_charge_endpop.removeAllViews();
                fl_charge_endpop.addView(getErrowView());
            }

            @Override
            public void onFailure(Throwable ex) {
                super.onFailure(ex);
                defult();
                fl_charge_endpop.setVisibility(View.VISIBLE);
                fl_charge_endpop.removeAllViews();
                fl_charge_endpop.addView(getErrowView());
            }

            @Override
            public void onServerError() {
                super.onServerError();
                defult();
                fl_charge_endpop.setVisibility(View.VISIBLE);
                fl_charge_endpop.removeAllViews();
                fl_charge_endpop.addView(getServerErrowView());
            }
        });
    }

    @Override
    protected void onNetWork(View v) {
        super.onNetWork(v);
        fl_charge_endpop.removeAllViews();
        fl_charge_endpop.setVisibility(View.GONE);
        rlCompanyCharge.addView(mLoading, param);
        pageId = 1;
        startTask(PageViewURL.CHARGE_RECODES, false, true);
    }

    @Override
    public void onServiceWork(View v) {
        super.onServiceWork(v);
        fl_charge_endpop.removeAllViews();
        fl_charge_endpop.setVisibility(View.GONE);
        rlCompanyCharge.addView(mLoading, param);
        pageId = 1;
        startTask(PageViewURL.CHARGE_RECODES, false, true);
    }

    /**
     * Removes the loading overlay and ends any running pull animation.
     */
    private void defult() {
        rlCompanyCharge.removeView(mLoading);
        ptrFrameLayout.refreshComplete();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // autoRefresh starts the pull-down animation, which calls onRefreshBegin and reloads page
        // 1 each time the screen returns; the null check skips this while the frame is not bound.
        if (ptrFrameLayout != null) {
            ptrFrameLayout.autoRefresh();
        }
    }

    private void initNotData() {
        fl_charge_endpop.removeAllViews();
        fl_charge_endpop.setVisibility(View.VISIBLE);
        fl_charge_endpop.addView(getEmptyView(R.layout.no_data_charger), layoutParams);
    }

    @Override
    protected void onEmpty(View v) {
        super.onEmpty(v);
        finish();
    }

    /**
     * Appends to the existing adapter for pages after the first. On page 1, or when there is no
     * adapter yet, it builds a new adapter, so a refresh replaces the old rows; a new list shorter
     * than 10 also gets the blank footer and turns off load-more.
     */
    protected void renderResult(List<ChargeOrders.ChargeOrder> list) {
        if (adapter != null && pageId != 1) {
            adapter.addAll(list);
        } else {
            adapter = new CompanyChargeCarOrderAdapter(list, this);
            lvCompanyCharge.setAdapter(adapter);
            if (list.size() < 10) {
                lvCompanyCharge.addFooterView(listBottomBlank);
                isrefresh = false;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in initView.
        broadcastManager.unregisterReceiver(br);
    }

    /**
     * Handles row actions keyed by is.intent.key: 2 picks an action from the order state, 3
     * reports elapsed time, and other keys are ignored.
     */
    private BroadcastReceiver br = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int key = intent.getIntExtra("is.intent.key", 0);
            switch (key) {
                case 2:
                    end_click = intent.getIntExtra("is.intent.key.right", 0);
                    int orderState = intent.getIntExtra("com.alterex.edgle.action.car.state", 0);
                    mOrder = (ChargeOrders.ChargeOrder) intent.getExtras().getSerializable("is.intent.key.right.bundle");
                    Bundle bundle = new Bundle();
                    // State 0 with a known station opens CommentAct with the station id, name and
                    // type car. State 1 keeps the order, prepares rid and pid params, sets
                    // EXTRA_WHAT to 1 and shows the end dialog.
                    if (orderState == 0 && mOrder.charging_station != null) {
                        bundle.putInt("edconstants.extra.message.what", mOrder.charging_station.id);
                        bundle.putString("bikeOrcar", "car");
                        bundle.putString("park_name", mOrder.charging_station.name);
                        UIUtils.startActivity(CompanyChargeListActivity.this, CommentAct.class, false, bundle);
                    } else if (orderState == 1) {
                        order = mOrder;
                        params = new RequestParams();
                        params.put("rid", mOrder.id);
                        params.put("pid", mOrder.charging_pile.id);
                        setEXTRA_WHAT(1);
                        showEndDialog(0, "");
                    }
                    break;
                case 3:
                    mOrder = (ChargeOrders.ChargeOrder) intent.getExtras().getSerializable("is.intent.key.right.bundle");
                    Message msg = Message.obtain();
                    msg.what = 1000;
                    // Elapsed value sent to the inherited handler as message 1000; for example,
                    // started_at 100 and current_time 460 give 360.
                    msg.obj = mOrder.current_time - mOrder.started_at;
                    handler.sendMessage(msg);
                    break;
                default:
                    break;
            }
        }
    };
}
