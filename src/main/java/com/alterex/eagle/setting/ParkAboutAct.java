/*
 * Shows the about page. No data is loaded, and initView fills a text view with the installed
 * package's version name. The left title button closes the screen and the right one shows a toast.
 * The lifecycle overrides only log under the "sysss" tag and then call the base class.
 */
package com.alterex.eagle.setting;

import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.alterex.eagle.R;
import com.alterex.eagle.base.BaseActivity;
import com.alterex.eagle.tools.PackageUtils;
import com.alterex.eagle.tools.UIUtils;
import com.alterex.eagle.view.FontsTextView;
import com.alterex.eagle.view.LoadingPage;

/**
 * 关于我们
 * 
 */
public class ParkAboutAct extends BaseActivity {

	@Override
	protected LoadingPage.LoadResult load() {
		return LoadingPage.LoadResult.SUCCEED;
	}

	@Override
	public int getLayout() {
		return R.layout.activity_about;
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.gl_left:
			finishSelf();
			break;
		case R.id.gl_right:
			UIUtils.showToastSafe("right");

			break;
		default:
			break;
		}
	}

	@Override
	public View initView(View mLoadedView) {
		assignEvent(R.drawable.back_icon, 0, "关于我们");
		FontsTextView tv_curr_level=(FontsTextView)mLoadedView.findViewById(R.id.tv_curr_level);
		// Example: a version name of 1.2.0 shows as "当前版本：V1.2.0".
		tv_curr_level.setText("当前版本：V"+PackageUtils.getVersionName());
		return mLoadedView;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.i("sysss", "pmf onCreate");
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onResume() {
		Log.i("sysss", "pmf onResume");
		super.onResume();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		Log.i("sysss", "pmf onSaveInstanceState");
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onDestroy() {
		Log.i("sysss", "pmf onDestroy");
		super.onDestroy();
	}

}
