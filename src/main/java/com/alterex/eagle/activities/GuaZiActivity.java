/*
 * Opens one fixed remote page in a WebView; the back key steps back through the WebView's history
 * and only falls through to normal handling when there is no earlier page.
 */
package com.alterex.eagle.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.alterex.eagle.R;

public class GuaZiActivity extends Activity{

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_skip);

        webView = (WebView) findViewById(R.id.webView);
        webView.loadUrl("http://www.rabbitpre.com/m/A3iiauJ");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Stays true when the key is spent on history navigation, which marks it as consumed.
        boolean ret = true;
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
        } else {
            ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        this.finish();
    }
}
