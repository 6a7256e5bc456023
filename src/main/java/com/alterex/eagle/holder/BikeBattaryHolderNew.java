/*
 * Lists a bike charging station's piles in a non-scrolling list, one row per pile showing its
 * location, number, connector standard and colour-coded status. refreshView chooses which list to
 * show and installs a new BattAdapter on every call. The adapter's row count depends on the
 * holder's isBuilding flag. A null list stands for a station under construction and gives one
 * unfilled row, while an empty list returns early and leaves the list's existing adapter
 * untouched.
 */
package com.alterex.eagle.holder;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alterex.eagle.R;
import com.alterex.eagle.base.BaseApplication;
import com.alterex.eagle.base.DefaultAdapter;
import com.alterex.eagle.model.ParkBatt;
import com.alterex.eagle.tools.StringUtils;
import com.alterex.eagle.tools.UIUtils;
import com.alterex.eagle.view.FontsTextView;
import com.alterex.eagle.view.NoScrollListView;

import java.util.List;

/**
 * 自行车电池
 * 
 */
public class BikeBattaryHolderNew extends
		BaseHolder<List<ParkBatt.ParkItem.Piles>> {
	private int mBattCount;
	/**
	 * Written in refreshView before the adapter is created and read by BattAdapter.getCount.
	 */
	private boolean isBuilding;

	public BikeBattaryHolderNew(int bikePortCount) {
		this.mBattCount = bikePortCount;
	}

	@Override
	public int getColor(int resId) {
		return BaseApplication.getApplication().getResources()
				.getColor(resId);
	}

	@Override
	protected View initView() {
		return UIUtils.inflate(R.layout.bike_holder_battary);
	}

	/**
	 * Non-empty contents take priority over the bound list in refreshView.
	 */
	private List<ParkBatt.ParkItem.Piles> matchPiles;

	@Override
	public void refreshView() {
		NoScrollListView battInfo = (NoScrollListView) findViewById(R.id.lv_battary_info);
		List<ParkBatt.ParkItem.Piles> data = getData();
		// 正在建设中，给默认界面
		if (data == null) {
			// Cleared again when a real list arrives, so the single-row mode lasts only while the
			// list is null.
			isBuilding = true;
		} else {
			isBuilding = false;
			// Returning here means no adapter is set, so the rows shown before remain.
			if (data.size() == 0) {
				return;
			}
		}
		// 有匹配的桩时优先显示
		if (matchPiles != null && matchPiles.size() > 0) {
			data = matchPiles;
		}
		// Rebuilt on each refresh so the adapter sees the current list and the current flag.
		BattAdapter adapter = new BattAdapter(battInfo, data);
		battInfo.setAdapter(adapter);
	}

	class BattAdapter extends DefaultAdapter<ParkBatt.ParkItem.Piles> {

		private List<ParkBatt.ParkItem.Piles> mDatas;

		public BattAdapter(AbsListView mListView,
				List<ParkBatt.ParkItem.Piles> datas) {
			super(mListView, datas);
			mDatas = datas;
		}

		@SuppressWarnings("deprecation")
		private Drawable getDrawable(int resId) {

			return getContext().getResources().getDrawable(resId);
		}

		@Override
		public int getCount() {
			// In placeholder mode mDatas is null, so a fixed count of one avoids calling size on
			// it.
			return isBuilding ? 1 : mDatas.size();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Each call inflates a new bike row layout without using convertView, so no values
			// carry over from an earlier row.
			View battView = UIUtils.inflate(R.layout.bike_holder_battary_item_new);
			LinearLayout layout = (LinearLayout) battView
					.findViewById(R.id.ll_batt_view);

			TextView iv_stand = (TextView) battView
					.findViewById(R.id.iv_stand);
			TextView tv_pile_state = (TextView) battView
					.findViewById(R.id.tv_pile_state);
			FontsTextView iv_battary_num = (FontsTextView) battView
					.findViewById(R.id.iv_battary_num);
			FontsTextView iv_battary_local = (FontsTextView) battView
					.findViewById(R.id.iv_battary_local);
			TextView tv_bike_detail_port = (TextView) battView.findViewById(R.id.tv_bike_detail_port);
			TextView tv_bike_detail_free_port = (TextView) battView.findViewById(R.id.tv_bike_detail_free_port);

			// Placeholder path: the row goes out with the layout's default texts only.
			if (mDatas == null) {
				return battView;
			}
			ParkBatt.ParkItem.Piles piles = mDatas.get(position);
			iv_battary_local.setText(piles.location);
			
			// Example: pile number 5 becomes "#5".
			iv_battary_num.setText("#" + piles.no);
			if (piles.interface_standards != null
					&& piles.interface_standards.size() > 0) {
				iv_stand.setText(piles.interface_standards.get(0).name);
			} else {
				iv_stand.setText(UIUtils.getString(R.string.unknow));
			}
			// An empty status shows the not-active string, but the colour logic below still tests
			// the raw value.
			if(StringUtils.isEmpty(piles.current_status)){
				tv_pile_state.setText(UIUtils.getString(R.string.park_details_pile_not_active));
			}else{
				tv_pile_state.setText(piles.current_status);
			}
			// Idle maps to green, occupied to red, and the four inactive states (offline, fault,
			// unknown, not activated) to grey with the normal text colour. Everything else maps to
			// yellow.
			if(StringUtils.isEquals("空闲", piles.current_status)){
				tv_pile_state.setCompoundDrawablesWithIntrinsicBounds(null, getDrawable(R.drawable.charging_pile_icon_green), null, null);
				tv_pile_state.setTextColor(getColor(R.color.pile_green));
			}else if(StringUtils.isEquals("占用", piles.current_status)){
				tv_pile_state.setCompoundDrawablesWithIntrinsicBounds(null, getDrawable(R.drawable.charging_pile_icon_red), null, null);
				tv_pile_state.setTextColor(getColor(R.color.pile_red));
			}else if(StringUtils.isEquals("离线", piles.current_status) || StringUtils.isEquals("故障", piles.current_status) || StringUtils.isEquals("未知", piles.current_status) || StringUtils.isEquals("未激活", piles.current_status)){
				tv_pile_state.setCompoundDrawablesWithIntrinsicBounds(null, getDrawable(R.drawable.charging_pile_icon_gray), null, null);
				tv_pile_state.setTextColor(getColor(R.color.text_color));
			}else{
				tv_pile_state.setCompoundDrawablesWithIntrinsicBounds(null, getDrawable(R.drawable.charging_pile_icon_yellow), null, null);
				tv_pile_state.setTextColor(getColor(R.color.pile_yellow));
			}
			return battView;
		}
	}
}
