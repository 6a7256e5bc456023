/*
 * Shows a paged, pull-to-refresh list of discount packages fetched over HTTP. initView puts a
 * loading view in place, issues the first request and wires the pull handler: refresh resets
 * pageId to 1, and load-more increments it, before either calls startMyPackageList. Each
 * successful response goes through setData, which builds or extends the adapter and sets isrefresh
 * to decide whether more pages may be pulled. Failures go through defaultView and then add an
 * error view to rlEmpty. pageId and isrefresh are shared between the pull handlers and the
 * response callbacks.
 */
package com.alterex.eagle.personal;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;

import butterknife.BindView;

import com.google.gson.Gson;
import com.alterex.eagle.PageViewURL;
import com.alterex.eagle.R;
import com.alterex.eagle.adapter.personal.MyPackageAdapter;
import com.alterex.eagle.base.BaseActivity;
import com.pelnodor.utils.ErrorType;
import com.alterex.eagle.http.task.DjHttpRespHandler;
import com.alterex.eagle.http.task.TaskMgr;
import com.alterex.eagle.model.MyPackageListBean;
import com.alterex.eagle.tools.UIUtils;
import com.alterex.eagle.view.LoadingPage;
import com.loopj.android.http.RequestParams;

import in.srain.cube.views.ptr.PtrDefaultHandler2;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.header.MaterialHeader;

import java.util.List;

/**
 * Desc ${我的优惠礼包}
 */
public class MyPackageActivity extends BaseActivity {
    @BindView(R.id.lv_my_package)
    ListView lvMyPackage;
    @BindView(R.id.ptr_my_package)
    PtrFrameLayout ptrFrameLayout;
    @BindView(R.id.rl_empty)
    RelativeLayout rlEmpty;
    @BindView(R.id.rl_my_package)
    RelativeLayout rlMyPackage;
    /**
     * Current page number, starting at 1; it is sent as the offset request parameter.
     */
    private int pageId = 1;
    /**
     * Load-more is allowed only while this is true; it is cleared when a page comes back with
     * fewer than 10 items.
     */
    private boolean isrefresh = true;
    private MyPackageAdapter myPackageAdapter;
    private RelativeLayout.LayoutParams params;

    @Override
    protected LoadingPage.LoadResult load() {
        // Reports success at once, because the list is loaded by the request that initView starts.
        return LoadingPage.LoadResult.SUCCEED;
    }

    @Override
    public int getLayout() {
        return R.layout.activity_my_package;
    }

    @Override
    public View initView(View mLoadedView) {
        assignEvent(R.drawable.back_more_btn_nav, 0, getString(R.string.my_package));
        params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        // The loading view sits centered over the list until the first response of any kind
        // removes it.
        rlMyPackage.addView(mLoading, params);
        startMyPackageList(true, false);
        //设置刷新头
        MaterialHeader header = UIUtils.getMdRefreshView(this, ptrFrameLayout);
        ptrFrameLayout.setHeaderView(header);
        ptrFrameLayout.addPtrUIHandler(header);
        MaterialHeader footer = UIUtils.getMdRefreshView(this, ptrFrameLayout);
        ptrFrameLayout.setFooterView(footer);
        ptrFrameLayout.addPtrUIHandler(footer);
        ptrFrameLayout.setKeepHeaderWhenRefresh(true);
        ptrFrameLayout.disableWhenHorizontalMove(true);
        // Pull-down resets to page 1 and replaces the list; pull-up requests the next page, which
        // setData appends.
        ptrFrameLayout.setPtrHandler(new PtrDefaultHandler2() {
            @Override
            public void onLoadMoreBegin(PtrFrameLayout frame) {
                pageId++;
                startMyPackageList(false,false);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                pageId = 1;
                startMyPackageList(false,true);
            }

            @Override
            public boolean checkCanDoLoadMore(PtrFrameLayout frame, View content, View footer) {
                // Once a short or empty page has cleared isrefresh, pull-up is blocked until a
                // refresh that returns a full page sets it again.
                return isrefresh ? PtrDefaultHandler2.checkContentCanBePulledUp(frame, content, footer) : false;
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                return PtrDefaultHandler2.checkContentCanBePulledDown(frame, content, header);
            }
        });
        return mLoadedView;
    }

    //我的优惠礼包
    private void startMyPackageList(final boolean isFirst, final boolean isPull) {
        RequestParams params = new RequestParams();
        params.put("limit", 10);
        // offset carries the page number, not an item count; for example, the third page is
        // requested with limit 10 and offset 3.
        params.put("offset", pageId);
        // Records the page this request asked for, so a failed load-more rolls pageId back only if
        // nothing changed it in the meantime.
        final int page = pageId;
        TaskMgr.doGet(this, PageViewURL.MY_DISCOUNT_PACKAGE_LIST, params, new DjHttpRespHandler(false) {
            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                ptrFrameLayout.refreshComplete();
                rlMyPackage.removeView(mLoading);
                rlEmpty.setVisibility(View.GONE);
                try {
                    Gson gson = new Gson();
                    MyPackageListBean myPackageListBean = gson.fromJson(response, MyPackageListBean.class);
                    // Only a pull-down refresh that returns a full page of 10 or more re-enables
                    // load-more; the first load relies on the initial true.
                    if (isPull && !isFirst && myPackageListBean.items != null && myPackageListBean.items.size() >= 10) {
                        isrefresh = true;
                    }
                    setData(myPackageListBean.items);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable ex) {
                super.onFailure(ex);
                // Only a failed load-more undoes its increment; for example, if pageId 3 fails it
                // returns to 2, so the next pull asks for 3 again.
                if (!isFirst && !isPull && pageId == page) pageId--;
                defaultView();
                rlEmpty.addView(getErrowView());
            }

            @Override
            public void onServerError() {
                super.onServerError();
                if (!isFirst && !isPull && pageId == page) pageId--;
                defaultView();
                rlEmpty.addView(getServerErrowView());
            }

            @Override
            public void onNetworkError(Context context, ErrorType error) {
                super.onNetworkError(context, error);
                if (!isFirst && !isPull && pageId == page) pageId--;
                defaultView();
                rlEmpty.addView(getErrowView());
            }
        });
    }

    /**
     * Null or empty pages disable load-more; on the first page they also show the empty view. With pageId above 1 and an
     * existing adapter, items are appended; otherwise a new adapter replaces the list.
     */
    private void setData(List<MyPackageListBean.ItemsBean> items) {
        if (items == null || items.size() == 0) {
            isrefresh = false;
            if (myPackageAdapter == null || pageId == 1) {
                rlEmpty.setVisibility(View.VISIBLE);
                rlEmpty.removeAllViews();
                rlEmpty.addView(getEmptyView(R.layout.no_data_my_package));
            }
        } else if (myPackageAdapter != null && pageId != 1) {
            myPackageAdapter.addAll(items);
            if (items.size() < 10) {
                isrefresh = false;
            }
        } else {
            myPackageAdapter = new MyPackageAdapter(items, this);
            lvMyPackage.setAdapter(myPackageAdapter);
            if (items.size() < 10) {
                isrefresh = false;
            }
        }
    }

    /**
     * Shared failure cleanup: stops the pull indicator, drops the loading view and shows an
     * emptied rlEmpty, ready for the caller to add its error view.
     */
    private void defaultView() {
        ptrFrameLayout.refreshComplete();
        rlMyPackage.removeView(mLoading);
        rlEmpty.setVisibility(View.VISIBLE);
        rlEmpty.removeAllViews();
    }

    @Override
    protected void onEmpty(View v) {
        // Opens AccountRechargeActivity from the empty state and then closes this screen.
        super.onEmpty(v);
        UIUtils.startActivity(this, AccountRechargeActivity.class, false, null);
        finish();
    }
}
