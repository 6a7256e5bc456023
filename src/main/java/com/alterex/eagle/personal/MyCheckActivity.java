/*
 * Shows the user's bills page by page and lets one be paid through Alipay or WeChat. startBillTask
 * fetches the page for pageId, and its success handler calls setData, which builds a new adapter
 * or appends to the existing one and adds the end-of-list footers. The isrefresh flag is cleared
 * when a page has fewer than 10 items, and it gates pull-up loading. When the adapter reports a
 * bill to pay, a popup posts a pay request and opens the payment screen with the server's reply. A
 * successful result triggers a delayed refresh and a local broadcast.
 */
package com.alterex.eagle.personal;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.google.gson.Gson;
import com.alterex.eagle.PageViewURL;
import com.alterex.eagle.R;
import com.alterex.eagle.adapter.contract.MyCheckAdapter;
import com.alterex.eagle.base.BaseActivity;
import com.pelnodor.utils.ErrorType;
import com.alterex.eagle.http.task.DjHttpRespHandler;
import com.alterex.eagle.http.task.TaskMgr;
import com.alterex.eagle.model.ContractBillBean;
import com.alterex.eagle.tools.UIUtils;
import com.alterex.eagle.view.LoadingPage;
import com.loopj.android.http.RequestParams;

import in.srain.cube.views.ptr.PtrDefaultHandler2;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.header.MaterialHeader;

import java.math.BigDecimal;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的账单
 */
public class MyCheckActivity extends BaseActivity {
    @BindView(R.id.lv_my_check)
    ListView lvMyCheck;
    @BindView(R.id.ptrFrameLayout)
    PtrFrameLayout ptrFrameLayout;
    @BindView(R.id.rl_empty)
    RelativeLayout rlEmpty;
    @BindView(R.id.rl_my_check)
    RelativeLayout rlMyCheck;
    @BindView(R.id.gl_left)
    ImageButton glLeft;
    /**
     * Footer added after a load-more page with fewer than 10 items; listBottomBlank is the footer
     * used when the first page itself is short.
     */
    private View listBottom;
    private View listBottomBlank;
    private MyCheckAdapter adapter;
    /**
     * Replaced by a new window each time showTopPopuwindow runs; the click handlers dismiss
     * whichever window is current.
     */
    private PopupWindow popupWindow;

    private String mPayStyle = "";//支付方式


    /**
     * Matched in onActivityResult to recognise the return from the payment screen.
     */
    private static final int REQUEST_CODE_PAYMENT = 1;

    private final String PAY_WEIXIN = "wx";//微信支付
    private final String PAY_ALIPAY = "alipay";//支付宝
    private RelativeLayout.LayoutParams params;
    private String orderNo;
    private String payWay;
    private boolean pacakges;//关闭的位置是哪里过来的
    private boolean is_zero;

    /**
     * Reports success at once; the bill data is fetched by startBillTask from initView instead.
     */
    @Override
    protected LoadingPage.LoadResult load() {
        return LoadingPage.LoadResult.SUCCEED;
    }

    @Override
    public int getLayout() {
        return R.layout.activity_my_check;
    }

    @Override
    public void getBundle() {
        super.getBundle();
        if (getIntent().getExtras() != null) {
            pacakges = getIntent().getExtras().getBoolean("pacakges");
        }
    }

    @Override
    public View initView(View mLoadedView) {

        assignEvent(R.drawable.back_more_btn_nav, 0, getResources().getString(R.string.my_check));
        listBottom = UIUtils.inflate(R.layout.list_bottom);
        listBottomBlank = UIUtils.inflate(R.layout.list_bottom_blank);
        glLeft.setOnClickListener(this);
        // Kept in a field because onNetWork and onServiceWork re-add the loading view with the
        // same centred full-size layout.
        params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        rlMyCheck.addView(mLoading, params);
        // First request: isFirst true, so the reply always goes to setData with showBottom false.
        startBillTask(true, false);
        MaterialHeader header = UIUtils.getMdRefreshView(this, ptrFrameLayout);
        ptrFrameLayout.setHeaderView(header);
        ptrFrameLayout.addPtrUIHandler(header);
        MaterialHeader footer = UIUtils.getMdRefreshView(this, ptrFrameLayout);
        ptrFrameLayout.setFooterView(footer);
        ptrFrameLayout.addPtrUIHandler(footer);
        ptrFrameLayout.setKeepHeaderWhenRefresh(true);
        ptrFrameLayout.disableWhenHorizontalMove(true);
        ptrFrameLayout.setPtrHandler(new PtrDefaultHandler2() {
            @Override
            public void onLoadMoreBegin(PtrFrameLayout frame) {
                // 加载更多
                pageId++;
                // pageId has already been advanced, so from page 1 this requests page 2, and the
                // reply is appended with showBottom true.
                MyCheckActivity.this.startBillTask(false, false);

            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                //下拉刷新
                pageId = 1;
                // With pageId back at 1, setData skips the append branch and replaces the adapter
                // with a fresh one.
                MyCheckActivity.this.startBillTask(false, true);
            }

            @Override
            public boolean checkCanDoLoadMore(PtrFrameLayout frame, View content, View footer) {
                // Pull-up is allowed only while isrefresh is true, which setData clears once a
                // short page shows the list has ended.
                return isrefresh ? PtrDefaultHandler2.checkContentCanBePulledUp(frame, content, footer) : false;
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                return PtrDefaultHandler2.checkContentCanBePulledDown(frame, content, header);
            }
        });
        return mLoadedView;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.gl_left://关闭进行跳转
                // When opened with pacakges true, closing goes to the packages screen instead of
                // returning to the previous one.
                if (pacakges) {
                    UIUtils.startActivity(this, MyPackagesActivity.class, false, null);
                } else {
                    finish();
                }
                break;
            default:
                break;
        }
    }

    /**
     * isFirst and isPull select one of three paths: first load (true, false), pull refresh (false,
     * true) or load-more (false, false). The page sent is the current pageId.
     */
    private void startBillTask(final boolean isFirst, final boolean isPull) {
        RequestParams params = new RequestParams();
        params.put("pg", pageId);
        TaskMgr.doGet(this, PageViewURL.CONTRACT_MY_CONTRACT_BILL_LIST, params, new DjHttpRespHandler(false) {
            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                // Stops the header or footer spinner and drops the loading view whichever path
                // started the request.
                ptrFrameLayout.refreshComplete();
                rlMyCheck.removeView(mLoading);
                rlEmpty.setVisibility(View.GONE);
                try {
                    Gson gson = new Gson();
                    ContractBillBean contractBillBean = gson.fromJson(response, ContractBillBean.class);
                    // Pull refresh: a full page of 10 or more items removes both footers and
                    // re-enables pull-up; a shorter page only removes footers if any exist and
                    // leaves isrefresh as it was.
                    if (isPull && !isFirst) {
                        if (contractBillBean.items.size() >= 10) {
                            lvMyCheck.removeFooterView(listBottom);
                            lvMyCheck.removeFooterView(listBottomBlank);
                            isrefresh = true;
                        } else if (lvMyCheck.getFooterViewsCount() > 0) {
                            lvMyCheck.removeFooterView(listBottom);
                            lvMyCheck.removeFooterView(listBottomBlank);
                        }
                    } else if (!isPull && !isFirst) {//如果不是下拉也不是第一次进来就加数据

                        // Load-more appends, and returns so the replace call below is skipped.
                        setData(contractBillBean.items, true);
                        return;
                    }
                    // First load and pull refresh both end here; with pageId 1 this always builds
                    // a new adapter or shows the empty view.
                    setData(contractBillBean.items, false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable ex) {
                super.onFailure(ex);
                // Clears the loading state and shows an error view in rlEmpty in place of the
                // list.
                defaultView();
                rlEmpty.addView(getErrowView());
            }

            @Override
            public void onNetworkError(Context context, ErrorType error) {
                super.onNetworkError(context, error);
                defaultView();
                rlEmpty.addView(getErrowView());

            }

            @Override
            public void onServerError() {
                super.onServerError();
                defaultView();
                rlEmpty.addView(getServerErrowView());
            }
        });
    }

    @Override
    protected void onNetWork(View v) {
        // Retry after a network error: shows the loading view again and repeats the request for
        // the current pageId as a first load.
        super.onNetWork(v);
        rlEmpty.setVisibility(View.GONE);
        rlMyCheck.addView(mLoading, params);
        startBillTask(true, false);

    }

    @Override
    public void onServiceWork(View v) {
        super.onServiceWork(v);
        rlEmpty.setVisibility(View.GONE);
        rlMyCheck.addView(mLoading, params);
        startBillTask(true, false);
    }

    /**
     * The append branch runs only when an adapter exists and pageId is past 1; otherwise a
     * non-empty list replaces the adapter, and an empty or null list shows the no-data view.
     */
    private void setData(List<ContractBillBean.ItemsBean> list, boolean showBottom) {
        if (adapter != null && pageId != 1) {
            adapter.addAll(list);
            adapter.registerStartReceiveTask(new MyCheckAdapter.OnStartReceiveTask() {
                @Override
                public void receiveTask(int id, String date, String amount, String otherAmount) {
                    showTopPopuwindow(date, amount, otherAmount, id);
                }
            });
            // Example: a load-more page of 4 items with showBottom true adds listBottom and
            // disables pull-up; an empty page (size 0) does the same.
            if (list.size() < 10 && showBottom) {
                lvMyCheck.addFooterView(listBottom);
                isrefresh = false;
            }
        } else if (list != null && list.size() != 0) {
            // Each new adapter gets the pay callback registered again, since the callback is held
            // by the adapter object.
            adapter = new MyCheckAdapter(list, this);
            adapter.registerStartReceiveTask(new MyCheckAdapter.OnStartReceiveTask() {
                @Override
                public void receiveTask(int id, String date, String amount, String otherAmount) {
                    showTopPopuwindow(date, amount, otherAmount, id);
                }
            });
            lvMyCheck.setAdapter(adapter);
            // A first page under 10 items means there is nothing more to load, so the blank footer
            // is shown and pull-up is turned off.
            if (list.size() < 10) {
                lvMyCheck.addFooterView(listBottomBlank);
                isrefresh = false;
            }
        } else {
            // The no-data view replaces whatever rlEmpty held, such as an earlier error view.
            rlEmpty.setVisibility(View.VISIBLE);
            rlEmpty.removeAllViews();
            rlEmpty.addView(UIUtils.getBikeNoDataView(R.drawable.bill_icon_que, getString(R.string.no_check_data), 0));
            isrefresh=false;
        }

    }

    /**
     * Shared by all three error callbacks before each adds its own error view.
     */
    private void defaultView() {
        ptrFrameLayout.refreshComplete();
        rlMyCheck.removeView(mLoading);
        rlEmpty.setVisibility(View.VISIBLE);
        rlEmpty.removeAllViews();
    }

    /**
     * Builds a full-screen popup showing the bill date and amount, with one button per payment
     * channel; id is the bill passed to startBillPayTask.
     */
    private void showTopPopuwindow(String time, String amount, String otherAmount, final int id) {
        popupWindow = new PopupWindow(this);
        popupWindow.setHeight(WindowManager.LayoutParams.MATCH_PARENT);
        popupWindow.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        // A non-null background together with outside-touchable lets taps outside the content
        // dismiss the window.
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        View view = getLayoutInflater().inflate(R.layout.view_weixin_alipay, null);
        TextView tv_bill_time = (TextView) view.findViewById(R.id.tv_bill_time);
        TextView tv_bill_money = (TextView) view.findViewById(R.id.tv_bill_money);
        TextView tv_alipay = (TextView) view.findViewById(R.id.tv_alipay);
        TextView tv_weixin = (TextView) view.findViewById(R.id.tv_weixin);
        tv_bill_time.setText(String.format(UIUtils.getString(R.string.pay_bill_time), time));
        // An otherAmount of exactly "0" or "0.0" shows amount unchanged. Any other value, "0.00"
        // included, needs both strings to parse as decimal numbers, and the sum is shown. For example,
        // "12.5" and "3" give "15.5".
        if (otherAmount.equals("0") || otherAmount.equals("0.0")) {
            tv_bill_money.setText(String.format(UIUtils.getString(R.string.pay_bill_money), amount));
        } else {
            BigDecimal total = new BigDecimal(amount.trim()).add(new BigDecimal(otherAmount.trim()));
            tv_bill_money.setText(String.format(UIUtils.getString(R.string.pay_bill_money), total.toPlainString()));
        }

        view.findViewById(R.id.rl_parent).setOnClickListener(new View.OnClickListener() {//点击popu消失
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        view.findViewById(R.id.ll_one).setOnClickListener(new View.OnClickListener() {//不让点击消失
            @Override
            public void onClick(View v) {
            }
        });
        tv_alipay.setOnClickListener(new View.OnClickListener() {//支付宝支付
            @Override
            public void onClick(View v) {
                mPayStyle = PAY_ALIPAY;
                // The channel string sent is "alipay" here and "wx" for WeChat.
                startBillPayTask(id, mPayStyle);
                popupWindow.dismiss();
            }
        });
        tv_weixin.setOnClickListener(new View.OnClickListener() {//微信支付
            @Override
            public void onClick(View v) {
                mPayStyle = PAY_WEIXIN;
                startBillPayTask(id, mPayStyle);
                popupWindow.dismiss();
            }
        });
        popupWindow.setContentView(view);
        popupWindow.setOutsideTouchable(true); // 点其他地方消失
        popupWindow.setFocusable(true);
        // Anchored to the decor view at the bottom-left corner; with match-parent width and height
        // it covers the whole window.
        popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM | Gravity.START, -1, -1);

    }

    /**
     * Posts the bill id and channel; the server's JSON reply is used as the charge handed to the
     * payment screen.
     */
    private void startBillPayTask(int id, String mPayStyle) {
        RequestParams params = new RequestParams();
        params.put("id", id);
        params.put("channel", mPayStyle);
        TaskMgr.doPost(this, PageViewURL.CONTRACT_MY_CONTRACT_BILL_PAY, params, new DjHttpRespHandler(false) {
            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                try {
                    // A reply that is not valid JSON shows the failure toast and the payment
                    // screen is not opened.
                    JSONObject jo = new JSONObject(response);
                    orderNo = jo.optString("order_no");
                    payWay = jo.optString("channel");
                } catch (JSONException e) {
                    e.printStackTrace();
                    UIUtils.showToastSafe(R.string.recharge_failed);
                    return;
                }
                //支付
                Intent intent = new Intent();
                String packageName = getPackageName();
                // The payment activity is named inside this app's own package, so the intent is
                // explicit and no other app can receive the charge.
                ComponentName componentName = new ComponentName(packageName, packageName + ".wxapi.WXPayEntryActivity");
                intent.setComponent(componentName);
                intent.putExtra("com.pingplusplus.android.PaymentActivity.CHARGE", response);
                // Its result returns through onActivityResult with REQUEST_CODE_PAYMENT.
                startActivityForResult(intent, REQUEST_CODE_PAYMENT);

            }

            @Override
            public void onFailure(Throwable ex) {
                super.onFailure(ex);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        /** 支付页面返回处理 */
        if (requestCode == REQUEST_CODE_PAYMENT) {
            // Any result other than RESULT_OK is ignored with no message.
            if (resultCode == Activity.RESULT_OK) {
                String result = data.getExtras().getString("pay_result");
                String errorMsg = data.getExtras().getString("error_msg"); // 错误信息
                String extraMsg = data.getExtras().getString("extra_msg"); // 额外信息
                // The result text is compared ignoring case; any value other than success or fail,
                // null included, is treated as a cancel.
                if ("success".equalsIgnoreCase(result)) {
                    // Waits one second before refreshing so the list is reloaded after the
                    // payment.
                    handler.sendEmptyMessageDelayed(0, 1000);
                } else if ("fail".equalsIgnoreCase(result)) {
                    UIUtils.showToastSafe(R.string.recharge_failed);
                } else {
                    UIUtils.showToastSafe(R.string.recharge_cancel);
                }
            }
        }
    }

    /**
     * True while more pages may exist; read by checkCanDoLoadMore.
     */
    private boolean isrefresh = true;

    /**
     * Page number sent as "pg": 1 on first load and on refresh, then increased by one for each
     * load-more.
     */
    private int pageId = 1;
    /**
     * Runs on the main thread, so the refresh and the broadcast can touch the views directly.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    pageId = 1;
                    // autoRefresh goes through onRefreshBegin, which reloads page 1 as a pull
                    // refresh.
                    ptrFrameLayout.autoRefresh();
                    Intent inte = new Intent();
                    inte.setAction("com.alterex.eagle.action.refresh.my.packages");
                    // Sent through LocalBroadcastManager, so only receivers inside this app get
                    // the refresh action.
                    LocalBroadcastManager.getInstance(MyCheckActivity.this).sendBroadcast(inte);
                    break;
            }
        }
    };
}
