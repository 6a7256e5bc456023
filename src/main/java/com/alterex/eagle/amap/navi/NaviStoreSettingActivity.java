package com.alterex.eagle.amap.navi;

import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;

import com.alterex.eagle.R;
import com.alterex.eagle.base.BaseActivity;
import com.alterex.eagle.tools.SPUtils;
import com.alterex.eagle.tools.UIHelper;
import com.alterex.eagle.view.LoadingPage;

/**
 * Route preferences for the way to a merchant's store, as NaviSettingActivity keeps them for
 * stations, stored as booleans under "store_" keys. UIHelper reads "store_time" when it plans a
 * store route; a change plans the open route again.
 */
public class NaviStoreSettingActivity extends BaseActivity implements
		CompoundButton.OnCheckedChangeListener {

	private CheckBox road_fastest;
	private CheckBox road_time;
	private CheckBox road_distance;
	private CheckBox road_traffic;
	private CheckBox road_cash;

	private boolean mFast;
	private boolean mTime;
	private boolean mDistance;
	private boolean mTraffic;
	private boolean mCash;
	private boolean mChanged;
	private RelativeLayout rl_left;

	@Override
	public int getLayout() {
		return R.layout.activity_navi_setting;
	}

	@Override
	public View initView(View mLoadedView) {
		road_fastest = (CheckBox) mLoadedView.findViewById(R.id.road_fastest);
		road_time = (CheckBox) mLoadedView.findViewById(R.id.road_time);
		road_distance = (CheckBox) mLoadedView.findViewById(R.id.road_distance);
		road_traffic = (CheckBox) mLoadedView.findViewById(R.id.road_traffic);
		road_cash = (CheckBox) mLoadedView.findViewById(R.id.road_cash);
		rl_left = (RelativeLayout) mLoadedView.findViewById(R.id.rl_left);

		// The boxes are set before the listeners, so this first pass leaves mChanged false.
		getState();
		road_fastest.setChecked(mFast);
		road_time.setChecked(mTime);
		road_distance.setChecked(mDistance);
		road_traffic.setChecked(mTraffic);
		road_cash.setChecked(mCash);

		road_fastest.setOnCheckedChangeListener(this);
		road_time.setOnCheckedChangeListener(this);
		road_distance.setOnCheckedChangeListener(this);
		road_traffic.setOnCheckedChangeListener(this);
		road_cash.setOnCheckedChangeListener(this);
		rl_left.setOnClickListener(this);
		return mLoadedView;
	}

	private void getState() {
		mFast = SPUtils.getBoolean(this, "store_fast", false);
		mTime = SPUtils.getBoolean(this, "store_time", false);
		mDistance = SPUtils.getBoolean(this, "store_distance", false);
		mTraffic = SPUtils.getBoolean(this, "store_traffic", false);
		mCash = SPUtils.getBoolean(this, "store_cash", false);
	}

	/**
	 * Writes the flags, then plans the store route again with the mode they give: 0 with
	 * "store_time", else 10, as UIHelper's first planning does.
	 */
	private void saveState() {
		SPUtils.saveBoolean(this, "store_fast", mFast);
		SPUtils.saveBoolean(this, "store_time", mTime);
		SPUtils.saveBoolean(this, "store_distance", mDistance);
		SPUtils.saveBoolean(this, "store_traffic", mTraffic);
		SPUtils.saveBoolean(this, "store_cash", mCash);
		UIHelper.setStoreMode(new Integer[] { mTime ? 0 : 10 });
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.gl_left:
		case R.id.rl_left:
			if (mChanged) {
				saveState();
			}
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onTouchRight() {
		if (mChanged) {
			saveState();
		}
		super.onTouchRight();
	}

	@Override
	protected LoadingPage.LoadResult load() {
		return LoadingPage.LoadResult.SUCCEED;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()) {
		case R.id.road_fastest:
			mFast = isChecked;
			break;
		case R.id.road_time:
			mTime = isChecked;
			break;
		case R.id.road_distance:
			mDistance = isChecked;
			break;
		case R.id.road_traffic:
			mTraffic = isChecked;
			break;
		case R.id.road_cash:
			mCash = isChecked;
			break;
		default:
			break;
		}
		mChanged = true;
	}
}
