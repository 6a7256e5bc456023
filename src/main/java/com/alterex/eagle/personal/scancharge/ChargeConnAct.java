/*
 * Shows a connecting animation for three seconds, then opens ChargingAct with this activity's own
 * intent extras and finishes itself. The back key is swallowed in the meantime, so the user cannot
 * leave before the handoff.
 */
package com.alterex.eagle.personal.scancharge;

import android.view.KeyEvent;
import android.view.View;

import com.pelnodor.view.loadlistview.GifMovieView;
import com.alterex.eagle.R;
import com.alterex.eagle.base.BaseActivity;
import com.alterex.eagle.tools.UIUtils;
import com.alterex.eagle.view.LoadingPage;

/**
 * 连接电桩
 */
public class ChargeConnAct extends BaseActivity {

	@Override
	protected LoadingPage.LoadResult load() {
		return LoadingPage.LoadResult.SUCCEED;
	}

	@Override
	public int getLayout() {
		return R.layout.loading_page_loading;
	}

	@Override
	public View initView(View mLoadedView) {
		assignEvent(0, R.string.home, getString(R.string.charge_charging_conne));
		mLoadedView.findViewById(R.id.tv_connection_pile).setVisibility(View.VISIBLE);
		final GifMovieView gifView = (GifMovieView) mLoadedView.findViewById(R.id.gifView);
		gifView.setMovieResource(R.drawable.linking);
		// The 3000 ms delay is posted on the gif view, so the switch runs on the main thread once
		// the delay has passed.
		gifView.postDelayed(new Runnable() {

			@Override
			public void run() {
				UIUtils.startActivity(mBaseAct, ChargingAct.class, false,getIntent().getExtras());
				mBaseAct.finishItSelf();
			}
		}, 3000);

		return mLoadedView;
	}
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				return true;
		}
		return super.onKeyDown(keyCode, event);
	};

}
