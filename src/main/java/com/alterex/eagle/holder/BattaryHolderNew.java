/*
 * Shows a station's charging piles as rows of a non-scrolling list, one row per pile with its
 * location, number, connector standard, current type, gun count and colour-coded status.
 * refreshView chooses which list to show and builds a new BattAdapter over it on every call. The
 * adapter reads the holder's isBuilding flag to decide how many rows it has. A null list stands
 * for a station still being built and yields one placeholder row, while an empty list leaves the
 * list's previous adapter in place.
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
 * 电池
 * 
 */
public class BattaryHolderNew extends
		BaseHolder<List<ParkBatt.ParkItem.Piles>> {
	private int mBattCount;
	/**
	 * Set by refreshView and read by BattAdapter.getCount, so it must be assigned before the
	 * adapter is attached to the list.
	 */
	private boolean isBuilding;

	public BattaryHolderNew(int battCount) {
		this.mBattCount = battCount;
	}

	@Override
	public int getColor(int resId) {
		return BaseApplication.getApplication().getResources()
				.getColor(resId);
	}

	@Override
	protected View initView() {
		return UIUtils.inflate(R.layout.holder_battary);
	}

	/**
	 * When this holds at least one pile, refreshView shows these piles instead of the bound data.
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
			// An empty list returns before any adapter is set, so whatever the list showed before
			// stays on screen.
			if (data.size() == 0) {
				return;
			}
		}
		// 有匹配的桩时优先显示
		if (matchPiles != null && matchPiles.size() > 0) {
			data = matchPiles;
		}
		// A new adapter on each refresh, so the row count and contents always follow the latest
		// data and the isBuilding flag.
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
			// Placeholder mode reports one row even though mDatas is null, and getView then
			// returns that row unfilled.
			return isBuilding ? 1 : mDatas.size();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated on every call rather than taken from convertView, so every
			// field below starts from the layout's defaults.
			View battView = UIUtils.inflate(R.layout.holder_battary_item_new);
			LinearLayout layout = (LinearLayout) battView
					.findViewById(R.id.ll_batt_view);

			TextView iv_stand = (TextView) battView
					.findViewById(R.id.iv_stand);
			TextView tv_pile_state = (TextView) battView
					.findViewById(R.id.tv_pile_state);
			
			TextView iv_battary_gun = (TextView) battView
					.findViewById(R.id.iv_battary_gun);
			FontsTextView iv_battary_num = (FontsTextView) battView
					.findViewById(R.id.iv_battary_num);
			TextView iv_battary_categary = (TextView) battView
					.findViewById(R.id.iv_battary_categary);
			TextView tv_battary_number = (TextView) battView
					.findViewById(R.id.tv_battary_number);
			FontsTextView iv_battary_local = (FontsTextView) battView
					.findViewById(R.id.iv_battary_local);

			// Reached in placeholder mode: the bare layout is returned with its default texts.
			if (mDatas == null) {
				return battView;
			}
			ParkBatt.ParkItem.Piles piles = mDatas.get(position);
			iv_battary_local.setText(piles.location);
			// Example: pile number 12 is shown as "#12".
			iv_battary_num.setText("#"+piles.no);
			if (piles.interface_standards != null
					&& piles.interface_standards.size() > 0) {
				// Only the first listed standard is shown; a null or empty list falls back to the
				// unknown string.
				iv_stand.setText(piles.interface_standards.get(0).name);
			} else {
				iv_stand.setText(UIUtils.getString(R.string.unknow));
			}
			iv_battary_categary.setText(piles.dc_ac);
			
			/**
			 * 枪口数
			 */
			if (piles.gun_amount == 1) {
				// Exactly one gun selects the gun string; zero, two or more all select the other
				// string.
				iv_battary_gun.setText(UIUtils.getString(R.string.park_details_pile_gun));
			}else{
				iv_battary_gun.setText(UIUtils.getString(R.string.park_details_pile_no_gun));
			}
			/**
			 * 充电桩状态
			 */
			tv_pile_state.setText(StringUtils.isEmpty(piles.current_status) ? UIUtils.getString(R.string.park_details_pile_not_active):piles.current_status);
			// Icon and colour are chosen from the raw status, not from the text shown above: idle
			// is green, occupied is red, offline, fault, unknown and not activated are grey with
			// the normal text colour, and any other value is yellow.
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
				// Any status text not matched by the literals above lands here.
				tv_pile_state.setCompoundDrawablesWithIntrinsicBounds(null, getDrawable(R.drawable.charging_pile_icon_yellow), null, null);
				tv_pile_state.setTextColor(getColor(R.color.pile_yellow));
			}
			
			return battView;
		}
	}
}
