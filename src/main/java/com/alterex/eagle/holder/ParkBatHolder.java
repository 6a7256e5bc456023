/*
 * Binds one ParkBatt.ParkItem to the holder_park layout, showing opening hours, parking space
 * counts, parking fees, charging pile counts and per-slot charging fees. initView inflates the
 * layout once and caches its child views in fields. refreshView reads the current item from
 * getData, removes fee rows added by the previous refresh, then runs setLocate, refreshPark,
 * setParkCashView, setBattCashView, setParkEtc and setBattEtc in that order. Steps that run later
 * can change visibility set by earlier ones, because setLocate and setBattCashView both toggle
 * ll_charge_layout.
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

import java.util.List;

/**
 * Description: 停车场
 */
public class ParkBatHolder extends BaseHolder<ParkBatt.ParkItem> {

    /**
     * Root of the inflated layout; the findViewById override searches inside it, so it must be
     * assigned before any lookup.
     */
    private View mParkView;
    private FontsTextView tv_daily, tv_daily_title,day_max_cost,tv_park_etc, tv_batt_etc, tv_holiday, tv_park_common, tv_charge_common, tv_charge_ac,
            tv_charge_dc, tv_charge_area, tv_day_time, tv_night_time, tv_park_cash1, tv_park_cash2, tv_park_extra, tv_charge_extra, tv_total_operator;
    private LinearLayout ll_daily, ll_charge_locate, ll_charge, ll_holiday, ll_park_count_display, ll_night_mode, ll_self_operator, ll_operator;

    private LinearLayout ll_batt_charge;
    private LinearLayout ll_charge_layout;
    /**
     * Title text as inflated, captured so refreshPark can restore it after a holiday-only item
     * replaced it with R.string.holiday on this reused view.
     */
    private CharSequence mDailyTitle;

    public ParkBatHolder(Context context) {
        super(context);
    }

    @Override
    protected View initView() {
        // Assigned first because every findViewById call below delegates to mParkView.
        mParkView = UIUtils.inflate(R.layout.holder_park);
        tv_daily = (FontsTextView) findViewById(R.id.tv_daily);
        tv_daily_title = (FontsTextView) findViewById(R.id.tv_daily_title);
        mDailyTitle = tv_daily_title.getText();
        day_max_cost = (FontsTextView) findViewById(R.id.day_max_cost);
        tv_park_etc = (FontsTextView) findViewById(R.id.tv_park_etc);
        tv_batt_etc = (FontsTextView) findViewById(R.id.tv_batt_etc);
        tv_holiday = (FontsTextView) findViewById(R.id.tv_holiday);
        tv_park_common = (FontsTextView) findViewById(R.id.tv_park_common);
        tv_charge_common = (FontsTextView) findViewById(R.id.tv_charge_common);
        tv_charge_ac = (FontsTextView) findViewById(R.id.tv_charge_ac);//交流
        tv_charge_dc = (FontsTextView) findViewById(R.id.tv_charge_dc);//直流

        tv_charge_area = (FontsTextView) findViewById(R.id.tv_charge_area);
        tv_day_time = (FontsTextView) findViewById(R.id.tv_day_time);

        tv_night_time = (FontsTextView) findViewById(R.id.tv_night_time);
        tv_park_cash1 = (FontsTextView) findViewById(R.id.tv_park_cash1);
        tv_park_cash2 = (FontsTextView) findViewById(R.id.tv_park_cash2);
        tv_park_extra = (FontsTextView) findViewById(R.id.tv_park_extra);
        tv_charge_extra = (FontsTextView) findViewById(R.id.tv_charge_extra);
        tv_total_operator = (FontsTextView) findViewById(R.id.tv_total_operator);

        ll_charge = (LinearLayout) findViewById(R.id.ll_charge);
        ll_daily = (LinearLayout) findViewById(R.id.ll_daily);
        ll_holiday = (LinearLayout) findViewById(R.id.ll_holiday);
        ll_charge_locate = (LinearLayout) findViewById(R.id.ll_charge_locate);
        ll_park_count_display = (LinearLayout) findViewById(R.id.ll_park_count_display);
        ll_night_mode = (LinearLayout) findViewById(R.id.ll_night_mode);
        // ll_charge_layout is the container whose visibility is toggled, and ll_batt_charge holds
        // the view with id ll_batt_charge_first that receives the fee rows.
        ll_charge_layout = (LinearLayout) findViewById(R.id.ll_charge_layout);
        ll_batt_charge = (LinearLayout) findViewById(R.id.ll_batt_charge_first);
        ll_self_operator = (LinearLayout) findViewById(R.id.ll_self_operator);
        ll_operator = (LinearLayout) findViewById(R.id.ll_operator);
        return mParkView;
    }

    @Override
    public void refreshView() {

        // setBattCashView appends rows to this container on every refresh, so without clearing it
        // first, rows from earlier items would pile up.
        if (ll_batt_charge != null) {
            ll_batt_charge.removeAllViews();
        }
        ParkBatt.ParkItem parkInfo = getData();

        setLocate(parkInfo);

        refreshPark(parkInfo);

        setParkCashView(parkInfo);

        setBattCashView(parkInfo);

        setParkEtc(parkInfo);

        setBattEtc(parkInfo);

    }

    /**
     * Shows the charging section only when the item has piles. A non-empty pile_location also
     * shows the location row, otherwise that row is GONE. refreshPiles then fills the pile counts;
     * items without piles hide all three containers.
     */
    private void setLocate(ParkBatt.ParkItem parkInfo) {
        if (parkInfo.is_has_pile) {
            if (!(StringUtils.isEmpty(parkInfo.pile_location))) {
                this.showLocate();
                tv_charge_area.setText(parkInfo.pile_location);
            } else {
                ll_charge_layout.setVisibility(View.VISIBLE);
                ll_charge.setVisibility(View.VISIBLE);
                ll_charge_locate.setVisibility(View.GONE);
            }
            this.refreshPiles(parkInfo);
        } else {
            this.hideLocate();
        }
    }

    /**
     * Chooses one of four cases. Fees listed and charged: one row per fee. Charging free: a single
     * row reading R.string.free. Charged but no fee list: a single row reading R.string.unknow. No
     * piles: the whole charging layout is hidden. For example, three pile_fees entries with
     * is_charging_fee true add three rows.
     */
    private void setBattCashView(ParkBatt.ParkItem parkInfo) {
        if (parkInfo.is_has_pile && parkInfo.pile_fees != null && parkInfo.pile_fees.size() > 0 && parkInfo.is_charging_fee) {
            for (int i = 0; i < parkInfo.pile_fees.size(); i++) {
                ParkBatt.ParkItem.PileFee pileFee = parkInfo.pile_fees.get(i);

                View chargeItemView = UIUtils.inflate(R.layout.view_charge_item);
                FontsTextView tv_night_charge = (FontsTextView) chargeItemView.findViewById(R.id.tv_night_charge);

                // The label shows only on the first row; INVISIBLE rather than GONE keeps its
                // width, so the time ranges of later rows stay aligned.
                if (i == 0) {
                    chargeItemView.findViewById(R.id.tv_charge_text).setVisibility(View.VISIBLE);
                } else {
                    chargeItemView.findViewById(R.id.tv_charge_text).setVisibility(View.INVISIBLE);
                }

                FontsTextView tv_charge_cash2 = (FontsTextView) chargeItemView.findViewById(R.id.tv_charge_cash2);

                tv_night_charge.setText(pileFee.fee_start + "—" + pileFee.fee_end);
                // An empty total_price shows R.string.unknow; otherwise the price is followed by
                // the fixed unit suffix.
                if (StringUtils.isEmpty(pileFee.total_price)) {
                    tv_charge_cash2.setText(R.string.unknow);

                } else {
                    tv_charge_cash2.setText(pileFee.total_price + "盾/度");
                }

                ll_batt_charge.addView(chargeItemView);
            }

        } else if (parkInfo.is_has_pile && !parkInfo.is_charging_fee) {
            View chargeItemView = UIUtils.inflate(R.layout.view_charge_item);
            FontsTextView tv_night_charge = (FontsTextView) chargeItemView.findViewById(R.id.tv_night_charge);
            FontsTextView tv_charge_cash2 = (FontsTextView) chargeItemView.findViewById(R.id.tv_charge_cash2);
            tv_night_charge.setVisibility(View.INVISIBLE);
            tv_charge_cash2.setText(getString(R.string.free));
            ll_batt_charge.addView(chargeItemView);
        } else if (parkInfo.is_has_pile && parkInfo.is_charging_fee && (parkInfo.pile_fees == null || parkInfo.pile_fees.size() == 0)) {
            View chargeItemView = UIUtils.inflate(R.layout.view_charge_item);
            FontsTextView tv_night_charge = (FontsTextView) chargeItemView.findViewById(R.id.tv_night_charge);
            FontsTextView tv_charge_cash2 = (FontsTextView) chargeItemView.findViewById(R.id.tv_charge_cash2);
            tv_night_charge.setVisibility(View.INVISIBLE);
            tv_charge_cash2.setText(getString(R.string.unknow));
            ll_batt_charge.addView(chargeItemView);
        }
        else {
            ll_charge_layout.setVisibility(View.GONE);
        }


        // Items whose type is "ChargingStation" hide the parking count row, whichever fee branch
        // ran above.
        if ("ChargingStation".equals(parkInfo.type)) {

            ll_park_count_display.setVisibility(View.GONE);
        } else {

            ll_park_count_display.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows the charging fee note through the R.string.ect format when it is non-empty, and
     * removes the view when it is empty.
     */
    private void setBattEtc(ParkBatt.ParkItem parkInfo) {
        if (!(StringUtils.isEmpty(parkInfo.charge_fee_etc))) {
            tv_batt_etc.setVisibility(View.VISIBLE);
            tv_batt_etc.setText(String.format(getString(R.string.ect), parkInfo.charge_fee_etc));
        } else {
            tv_batt_etc.setVisibility(View.GONE);
        }
    }

    /**
     * Same rule as setBattEtc, applied to parking_fee_etc and tv_park_etc.
     */
    private void setParkEtc(ParkBatt.ParkItem parkInfo) {
        if (!(StringUtils.isEmpty(parkInfo.parking_fee_etc))) {
            tv_park_etc.setVisibility(View.VISIBLE);
            tv_park_etc.setText(String.format(getString(R.string.ect), parkInfo.parking_fee_etc));
        } else {
            tv_park_etc.setVisibility(View.GONE);
        }
    }

    /**
     * Charging stations and non-fee parks put charging_fee_etc, or R.string.free when it is empty,
     * into the day price slot, and hide the night row and day time. Fee parks show the day time
     * only when both day bounds are non-empty, and the night row only when both night bounds are
     * non-empty. Missing fee modes show R.string.unknow.
     */
    private void setParkCashView(ParkBatt.ParkItem parkInfo) {
        if ("ChargingStation".equals(parkInfo.type)) {
            ll_night_mode.setVisibility(View.GONE);
            // INVISIBLE keeps the time column's space, so the price does not shift left.
            tv_day_time.setVisibility(View.INVISIBLE);
            tv_park_cash1.setText(StringUtils.isEmpty(parkInfo.charging_fee_etc) ? getString(R.string.free) : parkInfo.charging_fee_etc);
        } else {
            if (parkInfo.is_fee) {
                //日间模式
                if (StringUtils.isEmpty(parkInfo.day_start) || StringUtils.isEmpty(parkInfo.day_end)) {

                    tv_day_time.setVisibility(View.INVISIBLE);

                } else {
                    tv_day_time.setVisibility(View.VISIBLE);

                    tv_day_time.setText(parkInfo.day_start + "—" + parkInfo.day_end);

                }
                if (StringUtils.isEmpty(parkInfo.night_start) || StringUtils.isEmpty(parkInfo.night_end)) {
                    ll_night_mode.setVisibility(View.GONE);
                } else {
                    ll_night_mode.setVisibility(View.VISIBLE);
                    tv_night_time.setText(parkInfo.night_start + "—" + parkInfo.night_end);
                    // tv_park_cash2 is written only when the night row is visible, so a hidden row
                    // may still hold the previous item's text.
                    tv_park_cash2.setText(StringUtils.isEmpty(parkInfo.night_fee_mode) ? getString(R.string.unknow) : parkInfo.night_fee_mode);
                }
                tv_park_cash1.setText(StringUtils.isEmpty(parkInfo.day_fee_mode) ? getString(R.string.unknow) : parkInfo.day_fee_mode);
            } else {
                ll_night_mode.setVisibility(View.GONE);
                tv_day_time.setVisibility(View.INVISIBLE);
                tv_park_cash1.setText(StringUtils.isEmpty(parkInfo.charging_fee_etc) ? getString(R.string.free) : parkInfo.charging_fee_etc);
            }
        }
    }

    /**
     * Shows all three charging containers together: the outer layout, the location row and the
     * count row.
     */
    private void showLocate() {
        ll_charge_layout.setVisibility(View.VISIBLE);
        ll_charge_locate.setVisibility(View.VISIBLE);
        ll_charge.setVisibility(View.VISIBLE);
    }

    /**
     * Hides all three charging containers together.
     */
    private void hideLocate() {
        ll_charge_layout.setVisibility(View.GONE);
        ll_charge_locate.setVisibility(View.GONE);
        ll_charge.setVisibility(View.GONE);
    }

    /**
     * Picks the count row by operator. When current_display_operator is non-null and not
     * third-party, the self-operated row shows free charging spaces; this branch does not set
     * ll_charge and relies on setLocate having shown it. A third-party operator shows the operator
     * row with the total. With no operator, the self-operated row is shown and ll_charge is forced
     * visible.
     */
    private void refreshPiles(ParkBatt.ParkItem parkInfo) {
        List<ParkBatt.ParkItem.Piles> piles = parkInfo.charging_piles;
        if (parkInfo.current_display_operator != null) {
            if (!parkInfo.current_display_operator.is_thirdparty) {
                ll_self_operator.setVisibility(View.VISIBLE);
                ll_operator.setVisibility(View.GONE);

                // A building_status equal to the fixed literal shows R.string.default_num in red
                // instead of a count. Otherwise the free count is green when above zero and red at
                // zero; for example, 0 free spaces shows "0" in red.
                if ("建设中".equals(parkInfo.building_status)) {
                    tv_charge_extra.setText(R.string.default_num);
                    tv_charge_extra.setTextColor(getColor(R.color.map_red));
                } else {
                    tv_charge_extra.setText(parkInfo.free_charing_space + "");
                    tv_charge_extra.setTextColor(
                            parkInfo.free_charing_space > 0 ? getColor(R.color.map_green) : getColor(R.color.map_red));
                }
            } else {
                ll_charge.setVisibility(View.VISIBLE);
                ll_self_operator.setVisibility(View.GONE);
                ll_operator.setVisibility(View.VISIBLE);
                if (parkInfo.is_has_pile) {
                    tv_total_operator.setText(parkInfo.total_charing_space + "");
                } else {
                    ll_charge.setVisibility(View.INVISIBLE);
                }
            }
        } else {
            ll_charge.setVisibility(View.VISIBLE);
            ll_self_operator.setVisibility(View.VISIBLE);
            ll_operator.setVisibility(View.GONE);
            if (parkInfo.is_has_pile) {
                if ("建设中".equals(parkInfo.building_status)) {
                    tv_charge_extra.setText(R.string.default_num);
                    tv_charge_extra.setTextColor(getColor(R.color.map_red));
                } else {
                    tv_charge_extra.setText(parkInfo.free_charing_space + "");
                    tv_charge_extra.setTextColor(
                            parkInfo.free_charing_space > 0 ? getColor(R.color.map_green) : getColor(R.color.map_red));

                }
            } else {
                ll_charge.setVisibility(View.INVISIBLE);
            }
        }
        // Written in every branch: the total count with a " / " prefix, then the DC and AC counts.
        tv_charge_common.setText(" / " + parkInfo.total_charing_space);
        tv_charge_dc.setText(parkInfo.volta_dc + "");
        tv_charge_ac.setText(parkInfo.volta_ac + "");
    }

    /**
     * Fills the hours rows, parking counts and daily cap. A range is usable only when both ends
     * are non-null and neither contains "_:_". With usable daily and holiday ranges, the daily row
     * keeps its original title and a separate holiday row appears. With neither range usable,
     * R.string.unknow shows and the title is hidden. With only holiday hours, they go into the
     * daily row under R.string.holiday.
     */
    private void refreshPark(ParkBatt.ParkItem parkInfo) {
        boolean isHasHoliday = false;

        //是否有节假日
        if (parkInfo.holiday_start != null && parkInfo.holiday_end != null) {
            if (!parkInfo.holiday_start.contains("_:_") && !parkInfo.holiday_end.contains("_:_"))
                isHasHoliday = true;
        }

        // Reset first so a reused view does not keep the previous item's holiday row; only the
        // first branch below shows it again.
        ll_holiday.setVisibility(View.GONE);
        //判断平日
        if (parkInfo.daily_start != null && parkInfo.daily_end != null && !parkInfo.daily_start.contains("_:_") && !parkInfo.daily_end.contains("_:_")) {
            ll_daily.setVisibility(View.VISIBLE);
            tv_daily_title.setVisibility(View.VISIBLE);
            tv_daily_title.setText(mDailyTitle);
            tv_daily.setText(parkInfo.daily_start + "—" + parkInfo.daily_end);
            if (isHasHoliday) {
                ll_holiday.setVisibility(View.VISIBLE);
                tv_holiday.setText(parkInfo.holiday_start + "—" + parkInfo.holiday_end);
            }
        } else if (!isHasHoliday) {
            tv_daily.setText(R.string.unknow);
            ll_daily.setVisibility(View.VISIBLE);
            tv_daily_title.setVisibility(View.GONE);
        } else {
            tv_daily_title.setVisibility(View.VISIBLE);
            tv_daily_title.setText(R.string.holiday);
            tv_daily.setText(parkInfo.holiday_start + "—" + parkInfo.holiday_end);
            ll_daily.setVisibility(View.VISIBLE);
        }
        int total_parking_space = parkInfo.total_parking_space;
        // A total of 0 means unknown: the free count is blanked and the total reads
        // R.string.unknow. For example, 50 total and 3 free shows "3" in green and "50".
        if (total_parking_space == 0) {
            tv_park_extra.setText("");
            tv_park_common.setText(getString(R.string.unknow));
        } else {
            tv_park_extra.setText(parkInfo.free_parking_space + "");
            tv_park_extra.setTextColor(
                    parkInfo.free_parking_space > 0 ? getColor(R.color.map_green) : getColor(R.color.map_red));
            tv_park_common.setText(total_parking_space + "");
        }
        //日最高费用
        if(parkInfo.daliy_fee_cap==0){
            day_max_cost.setVisibility(View.GONE);
        }else {
            day_max_cost.setVisibility(View.VISIBLE);
            day_max_cost.setText(String.format(getString(R.string.day_max_cost),parkInfo.daliy_fee_cap));
        }
    }

    /**
     * Scopes lookups to this holder's inflated root, not to a window or activity.
     */
    @Override
    public View findViewById(int viewId) {
        return mParkView.findViewById(viewId);
    }
}
