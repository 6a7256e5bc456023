/*
 * Shows an about page whose title is set through assignEvent and whose text view shows the
 * installed version name. Loading finishes at once because load() returns SUCCEED without fetching
 * anything, and initView then fills the inflated layout. The lifecycle overrides only log before
 * delegating to the base activity.
 */
package com.alterex.eagle.settings;

import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.alterex.eagle.R;
import com.alterex.eagle.base.BaseActivity;
import com.alterex.eagle.tools.PackageUtils;
import com.alterex.eagle.tools.UIUtils;
import com.alterex.eagle.view.FontsTextView;
import com.alterex.eagle.view.LoadingPage;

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
		// Handles only the two title-bar ids below and does not call super.onClick, so other
		// clicked views get no response from this method.
		switch (v.getId()) {
		case R.id.gl_left:
			finishSelf();
			break;
		case R.id.gl_right:
			UIUtils.showToastSafe("right");
			break;
		}
	}

	@Override
	public View initView(View mLoadedView) {
		assignEvent(R.drawable.back_icon, 0, "关于我们");
		FontsTextView tv_curr_level = (FontsTextView) mLoadedView
				.findViewById(R.id.tv_curr_level);

		tv_curr_level.setText("当前版本：V" + PackageUtils.getVersionName());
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
