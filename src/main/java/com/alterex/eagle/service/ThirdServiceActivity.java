/*
 * Loads the intent's "url" in a WebView with JavaScript and DOM storage on. A centered loading
 * view shows until a page finishes, and the back key steps through the WebView's history.
 * getBundle must run before initView, which uses url and serviceName.
 */
package com.alterex.eagle.service;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.alterex.eagle.R;
import com.alterex.eagle.base.BaseActivity;
import com.alterex.eagle.tools.ViewUtils;
import com.alterex.eagle.view.LoadingPage;

/**
 * 第三方服务页面：在 WebView 中打开 "url"，标题为 "service_name"（没有时用网页标题）
 */
public class ThirdServiceActivity extends BaseActivity {

    private WebView webView;
    private RelativeLayout rl_service;
    private View loading;
    private String url;
    private String serviceName;

    @Override
    protected LoadingPage.LoadResult load() {
        return LoadingPage.LoadResult.SUCCEED;
    }

    @Override
    public int getLayout() {
        return R.layout.activity_skip;
    }

    @Override
    public void getBundle() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            url = bundle.getString("url");
            serviceName = bundle.getString("service_name");
        }
        super.getBundle();
    }

    @Override
    public View initView(View v) {
        // With no service_name this passes null, and onReceivedTitle later sets the page's own
        // title.
        assignEvent(R.drawable.back_more_btn_nav, 0, serviceName);
        rl_service = (RelativeLayout) v.findViewById(R.id.rl_service);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        loading = ViewUtils.getLoadingView();
        rl_service.addView(loading, params);
        webView = (WebView) v.findViewById(R.id.webView);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        // A wide viewport with overview mode makes the page fit the screen width.
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        // Links open inside this page, not in a browser.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // This can run once per finished page; removing a view that is already gone does
                // nothing.
                rl_service.removeView(loading);
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                if (serviceName == null) {
                    setTitle(title);
                }
            }
        });
        // With no url the page stays blank and the loading view stays.
        if (url != null) {
            webView.loadUrl(url);
        }
        return v;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key walks back through the pages opened here before it closes the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
