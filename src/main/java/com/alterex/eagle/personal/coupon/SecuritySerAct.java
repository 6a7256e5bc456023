/*
 * Shows a security-service page in a WebView, loading one of two fixed web pages chosen by the
 * "security" extra read in getBundle. "anytime" and "offtime" each map to one page, and any other
 * value leaves the WebView empty.
 */
package com.alterex.eagle.personal.coupon;

import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.alterex.eagle.R;
import com.alterex.eagle.base.BaseActivity;
import com.alterex.eagle.view.LoadingPage.LoadResult;

public class SecuritySerAct extends BaseActivity {

	private WebView wv_coup_security;	
	private String security;
	
	@Override
	public void getBundle() {
		super.getBundle();
		// The extra must be present, because initView calls equals on it.
		security = getIntent().getExtras().getString("security");
	}

	@Override
	protected LoadResult load() {
		return LoadResult.SUCCEED;
	}

	@Override
	public int getLayout() {
		return R.layout.activity_securityservice;
	}

	@Override
	public View initView(View mLoadedView) {
		assignEvent(R.drawable.back_more_btn_nav, 0,
				getResources().getString(R.string.security_service));
		wv_coup_security = (WebView) mLoadedView.findViewById(R.id.wv_coup_security);
		
	        WebSettings webSettings = wv_coup_security.getSettings();  
	        // Wide viewport together with overview mode makes the page fit the screen width on
	        // load.
	        webSettings.setUseWideViewPort(true);
	        webSettings.setLoadWithOverviewMode(true);
	        if (security.equals("anytime")) {
	        	wv_coup_security .loadUrl("http://admin.sample-host.example/apps/ready_retire");
			}else if(security.equals("offtime")){
				wv_coup_security.loadUrl("http://admin.sample-host.example/apps/expired_retire");
			}
		
		return mLoadedView;
	}

	

}
