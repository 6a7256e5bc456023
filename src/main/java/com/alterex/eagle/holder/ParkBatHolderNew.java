/*
 * Shows the parking-fee and charging-pile details of one ParkItem inside a reusable holder view.
 * initView inflates the layout and caches its child views, and refreshView then fills them from
 * getData() on each refresh. refreshView clears the dynamic charge rows and runs, in order, the
 * pile counts, opening hours, parking fee, charging fee and the two extra-fee notes. The company
 * flag, fixed at construction, only decides whether the charging-fee block is shown at all.
 */
package com.alterex.eagle.holder;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.alterex.eagle.R;
import com.alterex.eagle.model.ParkBatt;
import com.alterex.eagle.tools.StringUtils;
import com.alterex.eagle.tools.UIUtils;
import com.alterex.eagle.view.FontsTextView;

import java.util.List;

/**
 * 车位与电桩
 */
public class ParkBatHolderNew extends BaseHolder<ParkBatt.ParkItem> {

    private View mParkView;
    /**
     * Views cached once by initView through this holder's findViewById, so initView must run
     * before any refresh method touches them.
     */
    private FontsTextView tv_daily, tv_daily_title, day_max_cost, tv_park_etc, tv_batt_etc, tv_holiday;
    private FontsTextView tv_charge_common, tv_charge_ac, tv_charge_dc;
    private FontsTextView tv_day_time, tv_night_time, tv_park_cash1, tv_park_cash2;
    private FontsTextView tv_total_operator, tv_charge_extra;
    private RelativeLayout ll_charge, rl_charge_fee;
    private LinearLayout ll_self_operator, ll_operator;
    private LinearLayout ll_daily, ll_holiday, ll_night_mode;
    private LinearLayout ll_batt_charge;
    private LinearLayout ll_charge_money, ll_batt_charge_first;
    private ParkBatt.ParkItem parkItem;
    /**
     * When true, refreshView hides rl_charge_fee on every refresh; it is set only in the
     * constructor.
     */
    private boolean company;


    public ParkBatHolderNew(Context context,boolean company) {
        super(context);
        this.company=company;
    }

    @Override
    protected View initView() {
        // mParkView must be assigned first, because every findViewById call below searches inside
        // it.
        mParkView = UIUtils.inflate(R.layout.holder_park_bat);
        tv_daily = (FontsTextView) findViewById(R.id.tv_daily);
        tv_daily_title = (FontsTextView) findViewById(R.id.tv_daily_title);
        day_max_cost = (FontsTextView) findViewById(R.id.day_max_cost);
        tv_park_etc = (FontsTextView) findViewById(R.id.tv_park_etc);
        tv_batt_etc = (FontsTextView) findViewById(R.id.tv_batt_etc);
        tv_holiday = (FontsTextView) findViewById(R.id.tv_holiday);
        tv_charge_common = (FontsTextView) findViewById(R.id.tv_charge_common);
        tv_charge_ac = (FontsTextView) findViewById(R.id.tv_charge_ac);
        tv_charge_dc = (FontsTextView) findViewById(R.id.tv_charge_dc);
        tv_day_time = (FontsTextView) findViewById(R.id.tv_day_time);
        tv_night_time = (FontsTextView) findViewById(R.id.tv_night_time);
        tv_park_cash1 = (FontsTextView) findViewById(R.id.tv_park_cash1);
        tv_park_cash2 = (FontsTextView) findViewById(R.id.tv_park_cash2);
        tv_total_operator = (FontsTextView) findViewById(R.id.tv_total_operator);
        tv_charge_extra = (FontsTextView) findViewById(R.id.tv_charge_extra);
        ll_charge = (RelativeLayout) findViewById(R.id.ll_charge);
        ll_daily = (LinearLayout) findViewById(R.id.ll_daily);
        ll_holiday = (LinearLayout) findViewById(R.id.ll_holiday);
        ll_night_mode = (LinearLayout) findViewById(R.id.ll_night_mode);
        ll_batt_charge = (LinearLayout) findViewById(R.id.ll_batt_charge_first);
        ll_self_operator = (LinearLayout) findViewById(R.id.ll_self_operator);
        ll_operator = (LinearLayout) findViewById(R.id.ll_operator);
        ll_charge_money = (LinearLayout) findViewById(R.id.ll_charge_money);
        rl_charge_fee = (RelativeLayout) findViewById(R.id.rl_charge_fee);
        return mParkView;
    }



    @Override
    public void refreshView() {
        // Cached in a field, but each helper below receives the item as a parameter.
        parkItem = getData();
        if (company){
            rl_charge_fee.setVisibility(View.GONE);
        }else {
            rl_charge_fee.setVisibility(View.VISIBLE);
        }
        //清除添加的充电计费
        ll_batt_charge.removeAllViews();
        if (parkItem != null) {
            setLocate(parkItem);
            refreshPark(parkItem);
            //普通车位计费
            setParkCashView(parkItem);
            //电桩计费
            setBattCashView(parkItem);
            //车位其他
            setParkEtc(parkItem);
            //电桩其他
            setBattEtc(parkItem);
        }
    }

    /**
     * refreshPiles runs only for items that have piles, so its own is_has_pile checks are always
     * true on this path.
     */
    private void setLocate(ParkBatt.ParkItem parkItem) {
        if (parkItem.is_has_pile) {
            refreshPiles(parkItem);
        }
    }

    //设置电桩计费view
    private void setBattCashView(ParkBatt.ParkItem parkItem) {
        //当有电桩 有计费并且不为空时
        if (parkItem.is_has_pile && parkItem.pile_fees != null && parkItem.pile_fees.size() > 0 && parkItem.is_charging_fee) {
            // Adds one inflated row per fee entry; for example, two entries give two rows under
            // ll_batt_charge.
            for (int i = 0; i < parkItem.pile_fees.size(); i++) {
                ll_charge_money.setVisibility(View.VISIBLE);
                ParkBatt.ParkItem.PileFee pileFee = parkItem.pile_fees.get(i);
                View chargeItemView = UIUtils.inflate(R.layout.view_charge_item);
                FontsTextView tv_night_charge = (FontsTextView) chargeItemView.findViewById(R.id.tv_night_charge);
                // Only the first row shows the label; later rows use INVISIBLE rather than GONE,
                // so they keep its space and their values stay aligned under the first.
                if (i == 0) {
                    chargeItemView.findViewById(R.id.tv_charge_text).setVisibility(View.VISIBLE);
                } else {
                    chargeItemView.findViewById(R.id.tv_charge_text).setVisibility(View.INVISIBLE);
                }
                FontsTextView tv_charge_cash2 = (FontsTextView) chargeItemView.findViewById(R.id.tv_charge_cash2);
                // For example, fee_start "08:00" and fee_end "22:00" produce "08:00—22:00".
                tv_night_charge.setText(pileFee.fee_start + "—" + pileFee.fee_end);
                // An empty price shows the charge_unknow text instead of a bare unit suffix.
                if (StringUtils.isEmpty(pileFee.total_price)) {
                    tv_charge_cash2.setText(R.string.charge_unknow);
                } else {
                    tv_charge_cash2.setText(pileFee.total_price + "盾/度");
                }
                ll_batt_charge.addView(chargeItemView);
            }
        } else if (parkItem.is_has_pile && parkItem.is_charging_fee == false) {// 当有电桩 没有计费时
            View chargeItemView = UIUtils.inflate(R.layout.view_charge_item);
            ll_charge_money.setVisibility(View.VISIBLE);
            FontsTextView tv_night_charge = (FontsTextView) chargeItemView.findViewById(R.id.tv_night_charge);
            FontsTextView tv_charge_cash2 = (FontsTextView) chargeItemView.findViewById(R.id.tv_charge_cash2);
            tv_night_charge.setVisibility(View.GONE);
            tv_charge_cash2.setText("免费");
            ll_batt_charge.addView(chargeItemView);
        } else if (parkItem.is_has_pile && parkItem.is_charging_fee && (parkItem.pile_fees == null || parkItem.pile_fees.size() == 0)) {// 当有电桩 有计费但没有计费明细时
            View chargeItemView = UIUtils.inflate(R.layout.view_charge_item);
            ll_charge_money.setVisibility(View.VISIBLE);
            FontsTextView tv_night_charge = (FontsTextView) chargeItemView.findViewById(R.id.tv_night_charge);
            FontsTextView tv_charge_cash2 = (FontsTextView) chargeItemView.findViewById(R.id.tv_charge_cash2);
            tv_night_charge.setVisibility(View.GONE);
            tv_charge_cash2.setText(getString(R.string.charge_unknow));
            ll_batt_charge.addView(chargeItemView);
        } else {
            // With no pile, the whole charge-money block is hidden.
            ll_charge_money.setVisibility(View.GONE);
        }
    }

    //电桩其他
    private void setBattEtc(ParkBatt.ParkItem parkItem) {
        if (!StringUtils.isEmpty(parkItem.charge_fee_etc)) {
            tv_batt_etc.setVisibility(View.VISIBLE);
            // The ect format string wraps the note text; empty notes hide the view instead.
            tv_batt_etc.setText(String.format(getString(R.string.ect), parkItem.charge_fee_etc));
        } else {
            tv_batt_etc.setVisibility(View.GONE);
        }
    }

    //车位其他
    private void setParkEtc(ParkBatt.ParkItem parkItem) {
        if (!StringUtils.isEmpty(parkItem.parking_fee_etc)) {
            tv_park_etc.setVisibility(View.VISIBLE);
            tv_park_etc.setText(String.format(getString(R.string.ect), parkItem.parking_fee_etc));
        } else {
            tv_park_etc.setVisibility(View.GONE);
        }
    }

    //普通车位设置屏幕view
    private void setParkCashView(ParkBatt.ParkItem parkItem) {
        // Charging-station items skip the day/night split and show charging_fee_etc, or 免费 when it
        // is empty.
        if ("ChargingStation".equals(parkItem.type)) {//充电站
            ll_night_mode.setVisibility(View.GONE);
            tv_day_time.setVisibility(View.INVISIBLE);
            Log.i("1234567", "setParkCashView: ccccc"+parkItem.charging_fee_etc);
            tv_park_cash1.setText(StringUtils.isEmpty(parkItem.charging_fee_etc) ? "免费" : parkItem.charging_fee_etc);
        } else if (parkItem.is_fee_new.equals("1")) {
            // 当有白天时间段时
            if (!StringUtils.isEmpty(parkItem.day_start) && !StringUtils.isEmpty(parkItem.day_end)) {
                tv_day_time.setVisibility(View.VISIBLE);
                tv_day_time.setText(parkItem.day_start + "—" + parkItem.day_end);
            } else {
                tv_day_time.setVisibility(View.INVISIBLE);
            }
            //当有晚上时间段时
            if (!StringUtils.isEmpty(parkItem.night_start) && !StringUtils.isEmpty(parkItem.night_end)) {
                ll_night_mode.setVisibility(View.VISIBLE);
                tv_night_time.setText(parkItem.night_start + "—" + parkItem.night_end);
                // A night period with no night_fee_mode still shows its times, but the price reads
                // as unknown.
                tv_park_cash2.setText(StringUtils.isEmpty(parkItem.night_fee_mode) ? getString(R.string.charge_unknow) : parkItem.night_fee_mode);
            } else {
                ll_night_mode.setVisibility(View.GONE);
            }
            //白天屏幕
            if (StringUtils.isEmpty(parkItem.day_fee_mode)) {
                // An empty day_fee_mode overrides the earlier day-time visibility with GONE, so
                // the unknown label appears without a time range.
                tv_day_time.setVisibility(View.GONE);
                tv_park_cash1.setText(getString(R.string.park_unknow));
            } else {
                // Repeats the day-time check above, so a set fee with missing times keeps the
                // range's space but hides it.
                tv_day_time.setVisibility(StringUtils.isEmpty(parkItem.day_start) || StringUtils.isEmpty(parkItem.day_end) ? View.INVISIBLE : View.VISIBLE);
                tv_park_cash1.setText(parkItem.day_fee_mode);
            }
        } else if (parkItem.is_fee_new.equals("0")) {//免费
            ll_night_mode.setVisibility(View.GONE);
            tv_day_time.setVisibility(View.GONE);
            tv_park_cash1.setText("免费");
        } else if (parkItem.is_fee_new.equals("2")) {//未知
            ll_night_mode.setVisibility(View.GONE);
            tv_day_time.setVisibility(View.GONE);
            tv_park_cash1.setText(R.string.park_unknow);
        }
    }

    //刷新充电桩信息
    private void refreshPiles(ParkBatt.ParkItem parkItem) {
        List<ParkBatt.ParkItem.Piles> piles = parkItem.charging_piles;
        // A display operator, when present, chooses between the own-operator counts (free spaces)
        // and the third-party total.
        if (parkItem.current_display_operator != null) {
            if (parkItem.current_display_operator.is_thirdparty == false) {//不是第三方
                ll_self_operator.setVisibility(View.VISIBLE);
                ll_operator.setVisibility(View.GONE);
                //建设中
                if ("建设中".equals(parkItem.building_status)) {
                    // Piles under construction show the default_num placeholder instead of a
                    // count.
                    tv_charge_extra.setText(R.string.default_num);
                } else {
                    // Appending "" turns the count into a string; passing the int to setText would
                    // be read as a string resource id.
                    tv_charge_extra.setText(parkItem.free_charing_space + "");//可使用个数
                }
            } else {//第三方
                ll_charge.setVisibility(View.VISIBLE);
                ll_self_operator.setVisibility(View.GONE);
                ll_operator.setVisibility(View.VISIBLE);
                if (parkItem.is_has_pile) {
                    tv_total_operator.setText(parkItem.total_charing_space + "");//所有桩
                } else {
                    ll_charge.setVisibility(View.INVISIBLE);
                }

            }
        } else {
            // Without an operator, the own-operator view is used.
            ll_charge.setVisibility(View.VISIBLE);
            ll_self_operator.setVisibility(View.VISIBLE);
            ll_operator.setVisibility(View.GONE);
            if (parkItem.is_has_pile) {
                //建设中
                if ("建设中".equals(parkItem.building_status)) {
                    tv_charge_extra.setText(R.string.default_num);
                } else {
                    tv_charge_extra.setText(parkItem.free_charing_space + "");//剩余
                }
            } else {
                ll_charge.setVisibility(View.INVISIBLE);
            }

        }
        // These three counts are written in every case, whichever operator branch ran above.
        tv_charge_common.setText(parkItem.total_charing_space + "");//总计
        tv_charge_dc.setText(parkItem.volta_dc + "");
        tv_charge_ac.setText(parkItem.volta_ac + "");
    }

    //刷新车位信息
    private void refreshPark(ParkBatt.ParkItem parkItem) {
        // 是否有节日服务时间
        boolean isHasHoliserive = (parkItem.holiday_start != null && parkItem.holiday_end != null)
                && !(parkItem.holiday_start.contains("_:_") || parkItem.holiday_end.contains("_:_")) ? true : false;
        //是否有周一周日时间
        boolean isHasTimeIn7Day = ((parkItem.daily_start != null && parkItem.daily_end != null)
                && !parkItem.daily_start.contains("_:_")
                && !parkItem.daily_end.contains("_:_")) ? true : false;
        // This is the same test as isHasTimeIn7Day, so the branches below run only when the daily
        // hours are missing; in effect each range shows its times when valid and the unknow text
        // otherwise.
        if ((parkItem.daily_start != null && parkItem.daily_end != null) && !parkItem.daily_start.contains("_:_")
                && !parkItem.daily_end.contains("_:_")) {//都不为空才赋值
            //周一周日服务时间段
            tv_daily.setText(parkItem.daily_start + "—" + parkItem.daily_end);
            if (isHasHoliserive) {
                tv_holiday.setText(parkItem.holiday_start + "—" + parkItem.holiday_end);
            } else {
                tv_holiday.setText(R.string.unknow);
            }
        } else if (isHasTimeIn7Day && isHasHoliserive == false) {//有一天不为空，节日服务为空
            tv_daily.setText(parkItem.daily_start + "—" + parkItem.daily_end);
            tv_holiday.setText(R.string.unknow);
        } else if (isHasTimeIn7Day == false && isHasHoliserive == false) {
            tv_daily.setText(R.string.unknow);
            tv_holiday.setText(R.string.unknow);
        } else if (isHasTimeIn7Day == false && isHasHoliserive == true) {
            tv_daily.setText(R.string.unknow);
            tv_holiday.setText(parkItem.holiday_start + "—" + parkItem.holiday_end);
        }
        // A cap of 0 means no daily cap and hides the line; for example, a cap of 50 is formatted
        // into the day_max_cost string.
        if (parkItem.daliy_fee_cap == 0) {
            day_max_cost.setVisibility(View.GONE);
        } else {
            day_max_cost.setVisibility(View.VISIBLE);
            day_max_cost.setText(String.format(getString(R.string.day_max_cost), parkItem.daliy_fee_cap));
        }
    }


    @Override
    public View findViewById(int _id) {
        // Searches only inside the inflated root, so it returns null for ids outside
        // holder_park_bat.
        return mParkView.findViewById(_id);
    }

}
