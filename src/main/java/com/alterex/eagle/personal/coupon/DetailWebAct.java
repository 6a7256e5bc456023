/*
 * Shows a coupon's detail web page in a WebView, with a loading view overlaid in ll_announce until
 * the page finishes. A request to the coupon-list endpoint is made first, and only its success
 * loads the page address built from the passed id. A network error swaps the loading view for an
 * error view, while a server error switches the whole page to the server-error state. onNetWork
 * retries by clearing the error view, adding the loading view again and repeating the request.
 */
package com.alterex.eagle.personal.coupon;

import android.content.Context;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.alterex.eagle.PageViewURL;
import com.alterex.eagle.R;
import com.alterex.eagle.base.BaseActivity;
import com.pelnodor.utils.ErrorType;
import com.alterex.eagle.http.task.DjHttpRespHandler;
import com.alterex.eagle.http.task.TaskMgr;
import com.alterex.eagle.model.BaseViewModel;
import com.alterex.eagle.tools.ViewUtils;
import com.alterex.eagle.view.LoadingPage;
import com.loopj.android.http.RequestParams;

import java.util.List;

public class DetailWebAct extends BaseActivity {
    private WebView wv_user_ment;
    private View loading;
    private RelativeLayout ll_announce;
    private RelativeLayout.LayoutParams params;
    private String url;
    /**
     * Read from the extras, or 0 when absent, and placed in the page address.
     */
    private int id;

    @Override
    public void getBundle() {
        super.getBundle();
        id = getIntent().getExtras().getInt("edconstants.detail.extra");
    }

    @Override
    protected LoadingPage.LoadResult load() {
        // 加载数据
        return LoadingPage.LoadResult.SUCCEED;
    }

    @Override
    public int getLayout() {
        // 返回视图的资源
        return R.layout.activity_detail_web;
    }

    @Override
    public View initView(View mLoadedView) {
        assignEvent(R.drawable.back_more_btn_nav, 0, getString(R.string.more_detail));
        wv_user_ment = (WebView) mLoadedView.findViewById(R.id.wv_coup_detail);
        ll_announce = (RelativeLayout) mLoadedView.findViewById(R.id.ll_announce);
        // Shared by the loading view and the error view, so both fill ll_announce and are centered
        // in it.
        params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        loading = ViewUtils.getLoadingView();
        ll_announce.addView(loading, params);
        // For example, id 7 gives a path ending in /apps/7/promo_coupon.
        url = "http://admin.coupon-host.example/apps/" + id + "/promo_coupon";
        startTask();
        return mLoadedView;
    }

    public void startTask() {
        RequestParams params = new RequestParams();
        // The returned list is not read; success only gates loading the page.
        TaskMgr.doGet(this, PageViewURL.MY_COUPON_LIST, params, new DjHttpRespHandler(true) {

            @Override
            public void onSuccess(List<? extends BaseViewModel> list) {
                super.onSuccess(list);
                wv_user_ment.loadUrl(url);
                // onPageFinished removes the loading overlay once the WebView has finished the
                // page.
                wv_user_ment.setWebViewClient(new WebViewClient() {
                    @Override
                    public void onPageFinished(WebView view, String url) {
                        ll_announce.removeView(loading);
                    }
                });
            }

            @Override
            public void onNetworkError(Context context, ErrorType error) {
                // Unlike onServerError, this does not call super and keeps the page itself,
                // putting the error view inside ll_announce.
                ll_announce.removeView(loading);
                showNetWorkErrorView();
            }

            @Override
            public void onServerError() {
                super.onServerError();
                ll_announce.removeView(loading);
                refreshPage(LoadingPage.LoadResult.SERVER_ERO);
                mContentView.initTitleText(getString(R.string.more_detail));
            }
        });
    }

    @Override
    protected void back() {
        finish();
    }

    protected void showNetWorkErrorView() {
        ll_announce.removeView(loading);
        ll_announce.addView(getErrowView(), params);
    }

    private void removeEmptyView() {
        // Removes the third child of ll_announce unless that child is a LinearLayout.
        if (!(ll_announce.getChildAt(2) instanceof LinearLayout)) {
            ll_announce.removeViewAt(2);
        }
    }

    @Override
    protected void onNetWork(View v) {
        // Drops the error view first, then shows the loading view again and repeats the request.
        removeEmptyView();
        ll_announce.addView(loading);
        startTask();
    }

}
