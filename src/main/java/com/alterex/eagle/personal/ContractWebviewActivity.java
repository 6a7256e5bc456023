/*
 * Shows a contract agreement page in a WebView and lets that page hand control back to the app.
 * initView relies on getBundle having already filled the fields from the intent extras. It picks
 * one of three server URLs, always ending with the stored user's auth token, and shows a loading
 * view until a page finishes. The page's script calls AgreementContractClick through the
 * "JsToAndroid" bridge, which forwards the same extras to BuyContractConfirmActivity. onDestroy
 * clears cookies and tears the WebView down.
 */
package com.alterex.eagle.personal;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.alterex.eagle.R;
import com.alterex.eagle.base.BaseActivity;
import com.alterex.eagle.model.ContractPackageListBean;
import com.alterex.eagle.tools.UIUtils;
import com.alterex.eagle.tools.UserUtils;
import com.alterex.eagle.tools.ViewUtils;
import com.alterex.eagle.view.LoadingPage;

public class ContractWebviewActivity extends BaseActivity {

    private WebView webView;
    private boolean writeContract;
    private int nowOrNext;
    private ContractPackageListBean.ItemsBean packageData;
    private String orderNo;
    private int contract_id;
    private RelativeLayout rl_service;
    private RelativeLayout.LayoutParams params;
    private View loading;
    private ImageButton gl_left;

    @Override
    protected LoadingPage.LoadResult load() {
        // Returns SUCCEED unconditionally; the progress the user sees comes from the loading view
        // that initView adds.
        return LoadingPage.LoadResult.SUCCEED;
    }

    @Override
    public int getLayout() {
        return R.layout.activity_skip;
    }

    @Override
    public void getBundle() {
        super.getBundle();
        Bundle bundle = getIntent().getExtras();
        // With no extras at all, every field keeps its default (writeContract false, orderNo null,
        // contract_id 0), so initView falls through to the contract-id URL with id 0.
        if(bundle != null) {
            writeContract = bundle.getBoolean("WRITE_CONTRACT");
            nowOrNext = bundle.getInt("contract_now_or_next");
            packageData = (ContractPackageListBean.ItemsBean) bundle.getSerializable("edconstants.extra.package.list.message");
            orderNo = bundle.getString("orderNo");
            contract_id = bundle.getInt("contract_id");
        }
    }

    @Override
    public View initView(View v) {
        assignEvent(R.drawable.back_more_btn_nav, 0, getResources().getString(R.string.write_contract));
        rl_service = (RelativeLayout) v.findViewById(R.id.rl_service);
        gl_left = (ImageButton) v.findViewById(R.id.gl_left);
        // The loading view fills rl_service and covers the page until onPageFinished removes it.
        params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        loading = ViewUtils.getLoadingView();
        rl_service.addView(loading, params);
        webView = (WebView) v.findViewById(R.id.webView);
        WebSettings webSettings = webView.getSettings();
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(true); //将图片调整到适合webview的大小
        webSettings.setLoadWithOverviewMode(true); // 缩放至屏幕的大小

        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setDomStorageEnabled(true);
        gl_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toolbar back button steps back through the WebView's history first and
                // closes the activity only when there is no earlier page.
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    finish();
                }
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                return super.onJsAlert(view, url, message, result);
            }
        });

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // This fires for every page load; after the first load the loading view is no
                // longer a child, and removeView on a non-child does nothing.
                rl_service.removeView(loading);
            }


        });
        // When writeContract is set, the URL uses packageData.id and nowOrNext, so packageData
        // must be present in the extras. Otherwise orderNo takes priority over contract_id, and
        // both of those URLs put -1 in the middle segment.
        if(writeContract) {
            webView.loadUrl("http://wx.charge.example:81/contract_agreement/contract_package_id/" + packageData.id + "/" + nowOrNext + "/" + UserUtils.loadUserFromSp().getAuth_token());
        } else {
            if(orderNo != null) {
                webView.loadUrl("http://wx.charge.example:81/contract_agreement/contract_order_id/" + orderNo + "/-1/" + UserUtils.loadUserFromSp().getAuth_token());
            } else {
                webView.loadUrl("http://wx.charge.example:81/contract_agreement/contract_contract_id/" + contract_id + "/-1/" + UserUtils.loadUserFromSp().getAuth_token());
            }
        }
        // Exposes a JavaScriptInterface instance to page scripts as the global JsToAndroid; only
        // its methods annotated with @JavascriptInterface are callable from JavaScript.
        webView.addJavascriptInterface(new JavaScriptInterface(this), "JsToAndroid");
        return v;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key mirrors the toolbar button: step back in history and consume the event,
        // otherwise finish and still pass the key on to the superclass.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            if (webView.canGoBack()) {
                webView.goBack();
                return true;
            } else {
                finish();
            }
        }
        return super.onKeyDown(keyCode, event);

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cookies are wiped on every exit so that whatever the pages set does not persist;
        // createInstance has to run before CookieSyncManager.getInstance can be used.
        CookieSyncManager.createInstance(getApplicationContext());
        CookieManager.getInstance().removeAllCookie();
        CookieSyncManager.getInstance().sync();


        // Detaching both clients, disabling JavaScript and removing the bridge stop callbacks into
        // the finished activity. The WebView is taken out of its parent before destroy so that
        // destroy works on a detached view.
        webView.setWebChromeClient(null);
        webView.setWebViewClient(null);
        webView.getSettings().setJavaScriptEnabled(false);
        webView.clearCache(true);
        webView.removeJavascriptInterface("JsToAndroid");
        if (webView.getParent() instanceof ViewGroup) {
            ((ViewGroup) webView.getParent()).removeView(webView);
        }
        webView.destroy();

    }


    /**
     * An inner, non-static class, so its method can reach the outer activity's intent and finish
     * it.
     */
    public class JavaScriptInterface {
        Activity mContext = null;

        public JavaScriptInterface(Activity c) {
            mContext = c;
        }

        @JavascriptInterface
        public void AgreementContractClick() {
            Bundle bundle = getIntent().getExtras();
            UIUtils.startActivity(ContractWebviewActivity.this, BuyContractConfirmActivity.class, false, bundle);
            ContractWebviewActivity.this.finish();
        }
    }
}
