/*
 * Shows the user's signed contracts as a paged list fetched from MY_SIGN_CONTRACT_LIST, with
 * pull-down to reload from page 1 and pull-up to fetch the next page. Every fetch goes through
 * startContractListTask, whose success callback hands the parsed items to setData. setData either
 * replaces the adapter or appends to it, and clears isrefresh once a page comes back short or
 * empty, which stops further pull-up. Failures swap the loading view for an error view in
 * rl_empty, and the retry callbacks reissue the first-load request. Two local broadcast actions
 * force a reload from page 1.
 */
package com.alterex.eagle.frgaments.personal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.alterex.eagle.PageViewURL;
import com.alterex.eagle.R;
import com.alterex.eagle.adapter.contract.MyContractAdapter;
import com.alterex.eagle.base.NewBaseFragment;
import com.pelnodor.utils.ErrorType;
import com.alterex.eagle.http.task.DjHttpRespHandler;
import com.alterex.eagle.http.task.TaskMgr;
import com.alterex.eagle.model.ContractListBean;
import com.alterex.eagle.personal.AccountRechargeActivity;
import com.alterex.eagle.tools.UIUtils;
import com.alterex.eagle.tools.ViewUtils;
import com.loopj.android.http.RequestParams;

import in.srain.cube.views.ptr.PtrDefaultHandler2;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.header.MaterialHeader;

import java.util.List;

/**
 * 我的订单-签约合同Fragement
 */

public class ContractOrderFragment extends NewBaseFragment {

    private ListView lv_my_check;
    private View mMyOrder;
    private RelativeLayout rl_my_check, rl_empty;
    private PtrFrameLayout ptrFrameLayout;
    private MyContractAdapter adapter;
    private View listBottom;
    private View listBottomBlank;
    /**
     * Gates pull-up loading in checkCanDoLoadMore; setData sets it false once a page is empty or
     * holds fewer than 10 items, and the pull-down path sets it back to true.
     */
    private boolean isrefresh = true;
    /**
     * One-based page number sent as "pg"; pull-up increments it before its request, and setData
     * replaces rather than appends only while it is 1.
     */
    private int pageId = 1;
    /**
     * Centering layout params used when the loading view is first added in initView.
     */
    private RelativeLayout.LayoutParams params;
    private View loading;

    //注册广播
    protected void registReceiver() {
        // Both actions get the same handling in the receiver below.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.alterex.eagle.action.refresh.contract");
        filter.addAction("com.alterex.eagle.action.wether.auto.renew.contract");
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(broadcastReceiver, filter);
    }

    //解注册广播
    protected void unRegisterReceiver() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(broadcastReceiver);
    }

    //广播接收器的实例
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Either action resets to page 1 and calls autoRefresh, which starts a pull-down
            // refresh through the handler set in initView, so the list reloads as if the user had
            // pulled down.
            if ("com.alterex.eagle.action.wether.auto.renew.contract".equals(intent.getAction())) {
                pageId = 1;
                ptrFrameLayout.autoRefresh();
            } else if ("com.alterex.eagle.action.refresh.contract".equals(intent.getAction())) {
                pageId = 1;
                ptrFrameLayout.autoRefresh();
            }
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated view is kept across view re-creation; a view that still has a parent cannot
        // be added to another, so it is detached from its old container before being returned.
        if (mMyOrder != null) {
            ViewGroup parent = (ViewGroup) mMyOrder.getParent();
            if (parent != null) {
                parent.removeView(mMyOrder);
            }
        } else {
            mMyOrder = inflater.inflate(R.layout.fragment_mycoupon, null);
        }
        return mMyOrder;
    }

    //接收广播
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // ptrFrameLayout is only assigned in initView, so this check limits receiver registration
        // and setup to once per fragment instance even when onActivityCreated runs again; the
        // matching unregister is in onDestroy.
        if (ptrFrameLayout == null) {
            registReceiver();
            initView();
        }
    }

    //解注册广播
    @Override
    public void onDestroy() {
        super.onDestroy();
        unRegisterReceiver();
    }

    private void initView() {
        //listView的footView
        listBottom = UIUtils.inflate(R.layout.list_bottom);
        // Both footers are inflated once and reused, so removeFooterView in the pull-refresh path
        // finds the same instances that setData added.
        listBottomBlank = UIUtils.inflate(R.layout.list_bottom_blank);
        //布局文件
        lv_my_check = (ListView) mMyOrder.findViewById(R.id.lv_mycoupon_list);
        rl_my_check = (RelativeLayout) mMyOrder.findViewById(R.id.rl_my_coupon);
        rl_empty = (RelativeLayout) mMyOrder.findViewById(R.id.rl_empty);
        //设置是否显示loading样式
        params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        loading = ViewUtils.getLoadingView();
        // The loading view stays in rl_my_check until a success or error callback removes it.
        rl_my_check.addView(loading, params);
        //获取请求网络并设置数据
        startContractListTask(true, false);

        //设置下拉刷新
        ptrFrameLayout = (PtrFrameLayout) mMyOrder.findViewById(R.id.rl_mycoupon_parent);
        // header
        final MaterialHeader header = UIUtils.getMdRefreshView(getActivity(), ptrFrameLayout);
        ptrFrameLayout.setHeaderView(header);
        ptrFrameLayout.addPtrUIHandler(header);
        // footer
        final MaterialHeader footer = UIUtils.getMdRefreshView(getActivity(), ptrFrameLayout);
        ptrFrameLayout.setFooterView(footer);
        ptrFrameLayout.addPtrUIHandler(footer);
        ptrFrameLayout.setKeepHeaderWhenRefresh(true);
        ptrFrameLayout.disableWhenHorizontalMove(true);
        ptrFrameLayout.setPtrHandler(new PtrDefaultHandler2() {
            @Override
            public void onLoadMoreBegin(PtrFrameLayout frame) {
                // Advanced before the request; onNetWork and onServiceWork leave pageId unchanged,
                // so a retry after a failed load-more asks for this same page.
                pageId++;
                //获取网络并刷新数据
                startContractListTask(false, false);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                pageId = 1;
                //获取网络并刷新数据
                startContractListTask(false, true);
            }

            @Override
            public boolean checkCanDoLoadMore(PtrFrameLayout frame, View content, View footer) {
                // Pull-up starts only while isrefresh is true and the list is scrolled to its end.
                return isrefresh ? PtrDefaultHandler2.checkContentCanBePulledUp(frame, content, footer) : false;
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                return PtrDefaultHandler2.checkContentCanBePulledDown(frame, content, header);
            }
        });
    }

    /**
     * isFirst marks the first load and retries, isPull marks a pull-down refresh, and (false,
     * false) is a load-more; the pair picks the branch in onSuccess and whether setData appends.
     */
    private void startContractListTask(final boolean isFirst, final boolean isPull) {
        RequestParams params = new RequestParams();
        params.put("pg", pageId);
        TaskMgr.doGet(getActivity(), PageViewURL.MY_SIGN_CONTRACT_LIST, params, new DjHttpRespHandler(false) {
            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                // The pull animation ends and the loading view is removed before parsing, so an
                // exception caught below leaves the list as it was without a spinner.
                ptrFrameLayout.refreshComplete();
                rl_my_check.removeView(loading);
                rl_empty.setVisibility(View.GONE);
                try {
                    Gson gson = new Gson();
                    ContractListBean contractListBean = gson.fromJson(response, ContractListBean.class);
                    List<ContractListBean.ItemsBean> items = contractListBean.items;
                    // Pull-refresh path. Both footers are removed and load-more is enabled again;
                    // setData disables it and adds the blank footer for a short page.
                    if (isPull && !isFirst) {
                        if (lv_my_check.getFooterViewsCount() > 0) {
                            lv_my_check.removeFooterView(listBottom);
                            lv_my_check.removeFooterView(listBottomBlank);
                        }
                        isrefresh = true;
                        setData(items, false);
                    } else if (!isPull && !isFirst) {
                        //加载更多跑这里
                        setData(items, true);
                    } else {
                        //首次进入界面跑这里
                        setData(items, false);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable ex) {
                super.onFailure(ex);
                // defaultView empties rl_empty before each error view is added, so repeated
                // failures show one error view, not a stack of them.
                defaultView();
                rl_empty.addView(getErrowView());
            }

            @Override
            public void onServerError() {
                super.onServerError();
                defaultView();
                rl_empty.addView(getServerErrowView());
            }

            @Override
            public void onNetworkError(Context context, ErrorType error) {
                super.onNetworkError(context, error);
                defaultView();
                rl_empty.addView(getErrowView());
            }
        });
    }

    private void setData(List<ContractListBean.ItemsBean> contractListBean, boolean loadmore) {
        // A null or empty page stops further load-more; unless appending, it also replaces any
        // overlay with the empty view.
        if (contractListBean == null || contractListBean.size() == 0) {
            if (!loadmore) {
                rl_empty.setVisibility(View.VISIBLE);
                rl_empty.removeAllViews();
                rl_empty.addView(getEmptyView(R.layout.no_data_my_package));
            }
            isrefresh = false;
            return;
        }
        //第一次进入界面或者刷新时候
        if (adapter == null || pageId == 1) {
            // Replaces the list when no adapter exists yet or page 1 was requested. Example: page
            // 1 with 10 items gets a new adapter, no footer, and pull-up stays on; if page 2 then
            // returns 4 items they are appended, the list_bottom footer is added and isrefresh
            // turns false. A first page of 3 items instead gets the blank footer and stops pull-up
            // at once.
            adapter = new MyContractAdapter(contractListBean, getActivity());
            lv_my_check.setAdapter(adapter);
            if (contractListBean.size() < 10) {
                lv_my_check.addFooterView(listBottomBlank);
                isrefresh = false;
            }
        } else {
            //加载更多时候
            adapter.addAll(contractListBean);
            // The footer and the stop apply only on a real load-more; a retry that reaches this
            // branch with pageId above 1 appends without touching them.
            if (contractListBean.size() < 10 && loadmore) {
                lv_my_check.addFooterView(listBottom);
                isrefresh = false;
            }
        }
    }

    private void defaultView() {
        // Shared by the three error callbacks: ends the pull animation, shows rl_empty cleared of
        // any earlier overlay, and drops the loading view; each caller then adds its own error
        // view.
        ptrFrameLayout.refreshComplete();
        rl_empty.setVisibility(View.VISIBLE);
        rl_empty.removeAllViews();
        rl_my_check.removeView(loading);
    }

    @Override
    protected void onEmpty(View v) {
        super.onEmpty(v);
        // Opens AccountRechargeActivity through UIUtils.
        UIUtils.startActivity(getActivity(), AccountRechargeActivity.class, false, null);
    }

    @Override
    protected void onNetWork(View v) {
        super.onNetWork(v);
        // Retry after an error: hides the overlay, puts the loading view back without the
        // centering params used in initView, and reissues the first-load request for the current
        // pageId.
        rl_empty.setVisibility(View.GONE);
        rl_my_check.addView(loading);
        startContractListTask(true, false);
    }

    @Override
    protected void onServiceWork(View v) {
        super.onServiceWork(v);
        // Same retry as onNetWork, for the server-error view.
        rl_empty.setVisibility(View.GONE);
        rl_my_check.addView(loading);
        startContractListTask(true, false);
    }
}
