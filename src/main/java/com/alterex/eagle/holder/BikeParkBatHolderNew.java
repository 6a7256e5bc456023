/*
 * Fills a bike station's summary card with opening hours, daily fee cap, pile and port counts,
 * charging and parking fees, and optional notes on each fee. initView inflates the layout once and
 * caches the views. findViewById is redirected to that layout, so initView must run before
 * refreshView. refreshView passes the same bound item through five steps in a fixed order, and
 * each step writes only its own views. The item must be non-null, because every step reads its
 * fields directly.
 */
package com.alterex.eagle.holder;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.alterex.eagle.R;
import com.alterex.eagle.model.ParkBatt;
import com.alterex.eagle.tools.StringUtils;
import com.alterex.eagle.tools.UIUtils;
import com.alterex.eagle.view.FontsTextView;

/**
 * 场站信息
 *
 */
public class BikeParkBatHolderNew extends BaseHolder<ParkBatt.ParkItem> {
	private View mParkView;
	private FontsTextView tv_daily;
	private FontsTextView tv_holiday;
	private FontsTextView tv_bike_pile;
	private FontsTextView tv_bike_port;
	private FontsTextView tv_free_bike_port;
	private FontsTextView tv_bike_charge_fee;
	private FontsTextView tv_bike_park_fee;
	private FontsTextView tv_daily_title;
	private ParkBatt.ParkItem parkItem;
	private LinearLayout ll_daily;
	private LinearLayout ll_holiday;
	private FontsTextView tv_batt_etc;
	private FontsTextView tv_park_etc;
	private FontsTextView day_max_cost;

	public BikeParkBatHolderNew(Context context) {
		super(context);
	}

	@Override
	protected View initView() {
		// Kept in a field because findViewById below searches only this view.
		mParkView = UIUtils.inflate(R.layout.holder_bike_park_bat);
		ll_daily = (LinearLayout) mParkView.findViewById(R.id.ll_daily);
		tv_daily_title = (FontsTextView) mParkView.findViewById(R.id.tv_daily_title);
		tv_daily = (FontsTextView) mParkView.findViewById(R.id.tv_daily);
		ll_holiday = (LinearLayout) mParkView.findViewById(R.id.ll_holiday);
		tv_holiday = (FontsTextView) mParkView.findViewById(R.id.tv_holiday);
		tv_bike_pile = (FontsTextView) mParkView.findViewById(R.id.tv_bike_pile);
		tv_bike_port = (FontsTextView) mParkView.findViewById(R.id.tv_bike_port);
		tv_free_bike_port = (FontsTextView) mParkView.findViewById(R.id.tv_free_bike_port);
		tv_bike_charge_fee = (FontsTextView) mParkView.findViewById(R.id.tv_bike_charge_fee);
		tv_batt_etc = (FontsTextView) mParkView.findViewById(R.id.tv_batt_etc);
		tv_bike_park_fee = (FontsTextView) mParkView.findViewById(R.id.tv_bike_park_fee);
		day_max_cost = (FontsTextView) mParkView.findViewById(R.id.day_max_cost);
		tv_park_etc = (FontsTextView) mParkView.findViewById(R.id.tv_park_etc);
		return mParkView;
	}

	@Override
	public void refreshView() {
		// Stored so the whole item is available to every step that follows.
		parkItem = getData();
		refreshPark(parkItem);
		refreshPort(parkItem);
		refreshFee(parkItem);
		setParkEtc(parkItem);
		setBattEtc(parkItem);
	}

	private void refreshFee(ParkBatt.ParkItem parkItem) {
		// Charging is priced only when is_charging_fee is true. When it is true but pile_fees is
		// empty, the charge fee text is left as it was.
		if(parkItem.is_charging_fee){
			if(parkItem.pile_fees.size() > 0){
				if(parkItem.charging_piles != null){
					if(parkItem.charging_piles.size() > 0){
						// With piles present, the price comes from the first fee entry and the
						// unit from the first pile's pile_fee_type. For example, service_price 1.5
						// with type "hour" gives "1.5" followed by the hour-unit string, and any
						// other type gives the other unit string.
						tv_bike_charge_fee.setText(parkItem.pile_fees.get(0).service_price + (parkItem.charging_piles.get(0).pile_fee_type.equals("hour") ? UIUtils.getResources().getString(R.string.pile_fee_type_hour) : UIUtils.getResources().getString(R.string.pile_fee_type_shield)));
					}else{
						// Without piles, the item-level service_price and pile_fee_type are used,
						// prefixed with the charging-fee label.
						tv_bike_charge_fee.setText("充电费用·" + parkItem.service_price + (parkItem.pile_fee_type.equals("hour") ? UIUtils.getResources().getString(R.string.pile_fee_type_hour) : UIUtils.getResources().getString(R.string.pile_fee_type_shield)));
					}
				}else{
					tv_bike_charge_fee.setText("充电费用·" + parkItem.service_price + (parkItem.pile_fee_type.equals("hour") ? UIUtils.getResources().getString(R.string.pile_fee_type_hour) : UIUtils.getResources().getString(R.string.pile_fee_type_shield)));
				}
			}
		}else{
			tv_bike_charge_fee.setText("免费");
		}
		// is_fee_new must be non-null: "2" means the parking fee is unknown, "1" shows
		// day_c_price, and anything else shows free.
		if(parkItem.is_fee_new.equals("2")){
			tv_bike_park_fee.setText("停车费未知");
		}else if(parkItem.is_fee_new.equals("1")){
			tv_bike_park_fee.setText(parkItem.day_c_price);
		}else{
			tv_bike_park_fee.setText("免费");
		}
	}

	private void refreshPort(ParkBatt.ParkItem parkItem) {
		// A null charging_piles counts as no piles; otherwise its size is the pile count.
		tv_bike_pile.setText((parkItem.charging_piles == null ? 0 : parkItem.charging_piles.size())+"");
		// The total and idle port counts are formatted into their string resource templates.
		tv_bike_port.setText(String.format(getString(R.string.bike_port),parkItem.charging_ports_sum));
		tv_free_bike_port.setText(String.format(getString(R.string.free_bike_port),parkItem.charging_ports_idle_sum));
	}

	/**
	 * 充电费用说明信息
	 */
	private void setBattEtc(ParkBatt.ParkItem parkItem) {
		// The note is hidden when empty, so a note from an earlier bind does not stay visible.
		if (!StringUtils.isEmpty(parkItem.charge_fee_etc)){
			tv_batt_etc.setVisibility(View.VISIBLE);
			tv_batt_etc.setText(String.format(getString(R.string.ect),parkItem.charge_fee_etc));
		}else{
			tv_batt_etc.setVisibility(View.GONE);
		}
	}

	/**
	 * 其他费用说明信息
	 */
	private void setParkEtc(ParkBatt.ParkItem parkItem) {
		// Follows the same show-or-hide rule as setBattEtc, for the parking-fee note.
		if (!StringUtils.isEmpty(parkItem.parking_fee_etc)){
			tv_park_etc.setVisibility(View.VISIBLE);
			tv_park_etc.setText(String.format(getString(R.string.ect),parkItem.parking_fee_etc));
		}else{
			tv_park_etc.setVisibility(View.GONE);
		}
	}

	private void refreshPark(ParkBatt.ParkItem parkItem) {
		// A time range counts as valid only when both ends are non-null and neither contains the
		// "_:_" pattern.
		boolean hasHoliday = parkItem.holiday_start != null && parkItem.holiday_end != null && !parkItem.holiday_start.contains("_:_") && !parkItem.holiday_end.contains("_:_");
		boolean hasDaily = parkItem.daily_start != null && parkItem.daily_end != null && !parkItem.daily_start.contains("_:_") && !parkItem.daily_end.contains("_:_");
		// This test matches hasDaily. For example, start "08:00" and end "20:00" display as
		// "08:00—20:00". The holiday text is written only when its range is also valid; otherwise
		// it keeps its previous value.
		if(parkItem.daily_start != null && parkItem.daily_end != null && !parkItem.daily_start.contains("_:_") && !parkItem.daily_end.contains("_:_")){
			tv_daily.setText(parkItem.daily_start + "—" + parkItem.daily_end);
			if(hasHoliday){
				tv_holiday.setText(parkItem.holiday_start + "—" + parkItem.holiday_end);
			}
		}else{
			if(hasDaily && !hasHoliday){
				tv_daily.setText(parkItem.daily_start + "—" + parkItem.daily_end);
				tv_holiday.setText(R.string.unknow);
			}else if(!hasDaily && !hasHoliday){
				// With no valid daily range, the daily text becomes the unknown string and the
				// holiday text follows hasHoliday.
				tv_daily.setText(R.string.unknow);
				tv_holiday.setText(R.string.unknow);
			}else if(!hasDaily && hasHoliday){
				tv_daily.setText(R.string.unknow);
				tv_holiday.setText(parkItem.holiday_start + "—" + parkItem.holiday_end);
			}
		}

		int total_parking_space = parkItem.total_parking_space;

		//每日费用上限
		if(parkItem.daliy_fee_cap == 0){
			// A zero cap hides the line. Otherwise the cap is formatted into the day_max_cost
			// template, so a cap of 20 fills its placeholder with 20.
			day_max_cost.setVisibility(View.GONE);
		}else{
			day_max_cost.setVisibility(View.VISIBLE);
			day_max_cost.setText(String.format(getString(R.string.day_max_cost), parkItem.daliy_fee_cap));
		}
	}

	@Override
	public View findViewById(int id) {
		// Lookups go to the cached layout, so this works only after initView has run.
		return mParkView.findViewById(id);
	}
}
