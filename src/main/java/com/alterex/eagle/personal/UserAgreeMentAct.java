/*
 * Shows the user agreement in a WebView. getBundle reads the company flag, and initView uses it to
 * choose which of two agreement pages to load. A loading view covers rl_protocol until the page
 * reports that it has finished.
 */
package com.alterex.eagle.personal;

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
 * 用户协议（"COMPANY" 为 true 时为企业用户协议）
 */
public class UserAgreeMentAct extends BaseActivity {
	private View loading;
	private RelativeLayout rl_protocol;
	private boolean isCompany;

	@Override
	protected LoadingPage.LoadResult load() {
		// Nothing is fetched before the page is built, since the WebView loads the content itself,
		// so load reports success at once.
		return LoadingPage.LoadResult.SUCCEED;
	}

	@Override
	public int getLayout() {
		return R.layout.view_user_agreement_head;
	}

	@Override
	public void getBundle() {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// getBoolean returns false when the extra is missing, so without "COMPANY" the
			// personal agreement is loaded.
			isCompany = bundle.getBoolean("COMPANY");
		}
		super.getBundle();
	}

	@Override
	public View initView(View mLoadedView) {
		assignEvent(R.drawable.back_more_btn_nav, 0, "用户协议");
		WebView wv_user_ment = (WebView) mLoadedView.findViewById(R.id.wv_user_ment);
		rl_protocol = (RelativeLayout) mLoadedView.findViewById(R.id.rl_protocol);

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		loading = ViewUtils.getLoadingView();
		// The loading view is held in a field so that onPageFinished can remove exactly this
		// instance.
		rl_protocol.addView(loading, params);

		wv_user_ment.setVerticalScrollBarEnabled(false);
		WebSettings settings = wv_user_ment.getSettings();
		// A wide viewport together with overview mode zooms the page out to fit the screen width.
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);
		wv_user_ment.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				// This runs once the page has loaded; removing a view that is no longer a child of
				// rl_protocol has no effect, so a repeated call is harmless.
				rl_protocol.removeView(loading);
			}
		});
		if (isCompany) {
			wv_user_ment.loadUrl("http://admin.vendor.example/apps/company_user_agreement");
		} else {
			wv_user_ment.loadUrl("http://admin.vendor.example/apps/user_agreement");
		}
		return mLoadedView;
	}
}
