/*
 * Shows the card purchase agreement in a WebView, with a loading view laid over it until the page
 * finishes loading. The page address depends on the bikeOrcar extra: one page for "car" and
 * another for "bike".
 */
package com.alterex.eagle.personal.card;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.alterex.eagle.R;
import com.alterex.eagle.base.BaseActivity;
import com.alterex.eagle.tools.ViewUtils;
import com.alterex.eagle.view.LoadingPage;

/**
 * 购卡协议
 */
public class CardAgreeAct extends BaseActivity{
	private View loading;
	private RelativeLayout.LayoutParams params;
	private RelativeLayout rl_protocol;
	private String bikeOrCar;
	@Override
	protected LoadingPage.LoadResult load() {
		return LoadingPage.LoadResult.SUCCEED;
	}

	@Override
	public int getLayout() {
		return R.layout.view_user_agreement_head;
	}

	@Override
	public void getBundle() {
		super.getBundle();
		Bundle bundle = getIntent().getExtras();
		// Requires extras carrying bikeOrcar; both getExtras and the later equals checks
		// dereference without null checks.
		bikeOrCar = bundle.getString("bikeOrcar");
	}

	@Override
	public View initView(View mLoadedView) {
		assignEvent(R.drawable.back_more_btn_nav, 0, getResources().getString(R.string.card_argeement));
		WebView wv_user_ment = (WebView) mLoadedView.findViewById(R.id.wv_user_ment);
		rl_protocol = (RelativeLayout) mLoadedView.findViewById(R.id.rl_protocol);
		
		params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		loading = ViewUtils.getLoadingView();
		rl_protocol.addView(loading, params);
		
		wv_user_ment.setVerticalScrollBarEnabled(false);
		WebSettings settings = wv_user_ment.getSettings();
		// A wide viewport together with overview mode lays the page out at its own viewport width
		// and zooms out to fit the screen width.
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);
		// A type other than "car" or "bike" loads no page, so onPageFinished never fires and the
		// loading view stays.
		if(bikeOrCar.equals("car")){
			wv_user_ment.loadUrl("http://admin.vendor.example/apps/gouka_file");
		}else if(bikeOrCar.equals("bike")){
			wv_user_ment.loadUrl("http://admin.vendor.example/apps/bike_gouka_file");
		}
		
		wv_user_ment.setWebViewClient(new WebViewClient(){  
	         @Override    
	         public void onPageFinished(WebView view, String url) {   
	        	 // Removes the loading view once the page has loaded.
	        	 rl_protocol.removeView(loading);
	         }  

		});
		return mLoadedView;
	}
}
