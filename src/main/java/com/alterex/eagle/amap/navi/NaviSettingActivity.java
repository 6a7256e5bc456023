/*
 * Lets the user toggle five route-planning preferences, stored as booleans in shared preferences
 * under the route_* keys. initView loads the stored values into fields, mirrors them onto the
 * check boxes, and only then attaches listeners. Each toggle updates its field and marks the
 * screen changed. Leaving by the back row or a right swipe writes all five keys back only if
 * something changed.
 */
package com.alterex.eagle.amap.navi;

import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;

import com.alterex.eagle.R;
import com.alterex.eagle.base.BaseActivity;
import com.alterex.eagle.tools.SPUtils;
import com.alterex.eagle.view.LoadingPage;

import java.util.ArrayList;
import java.util.List;

public class NaviSettingActivity extends BaseActivity implements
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
	/**
	 * Set by any check change and never reset here; it gates saveState on exit so untouched
	 * settings are not rewritten.
	 */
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

		// Order matters: setState runs before the listeners are attached, so restoring stored
		// values fires no onCheckedChanged and leaves mChanged false.
		getState();
		setState();

		road_fastest.setOnCheckedChangeListener(this);
		road_time.setOnCheckedChangeListener(this);
		road_distance.setOnCheckedChangeListener(this);
		road_traffic.setOnCheckedChangeListener(this);
		road_cash.setOnCheckedChangeListener(this);
		rl_left.setOnClickListener(this);
		return mLoadedView;
	}
	/**
	 * 设置CheckState
	 */
	private void setState() {
		
        road_fastest.setChecked(mFast);
		
		road_time.setChecked(mTime);
		
		road_distance.setChecked(mDistance);

		road_traffic.setChecked(mTraffic);
		
		road_cash.setChecked(mCash);
		
	}
	/**
	 * 得到CheckState
	 */
	private void getState() {
		// Missing keys default to false, so on first run every box starts unchecked.
		mFast = SPUtils.getBoolean(this, "route_fast", false);
		mTime = SPUtils.getBoolean(this, "route_time", false);
		mDistance = SPUtils.getBoolean(this, "route_distance", false);
		mTraffic = SPUtils.getBoolean(this, "route_traffic", false);
		mCash = SPUtils.getBoolean(this, "route_cash", false);
	}
	private void setViewContent() {
			
		}

	/**
	 * 保存新的规划状态
	 */
	private void saveState() {
		
		// All five keys are written together, so a single toggle rewrites every stored value from
		// the current fields.
		SPUtils.saveBoolean(this,"route_fast",mFast);
		SPUtils.saveBoolean(this,"route_time",mTime);
		SPUtils.saveBoolean(this,"route_distance",mDistance);
		SPUtils.saveBoolean(this,"route_traffic",mTraffic);
		SPUtils.saveBoolean(this,"route_cash",mCash);
	}
	private Integer[] resetModes() {
		List<Integer> modeList = new ArrayList<Integer>();
		if (mTime) {
			modeList.add(0);
		}
		
		Integer[] modes = new Integer[modeList.size()];
		modes = modeList.toArray(modes);
		return modes;
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.gl_left:
		case R.id.rl_left:
			// Saves only when a box was toggled, then closes; gl_left and rl_left share this path.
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
		// Uses the same save-if-changed rule as the back row, and saves before the base class
		// handles the right swipe.
		if (mChanged) {
			saveState();
		}
		super.onTouchRight();
	}

	@Override
	public void onResume() {
		super.onResume();
		setViewContent();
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
		// Runs for every toggle, including ids not matched above, and even when a box is turned
		// back to its stored value.
		mChanged = true;
	}
}
