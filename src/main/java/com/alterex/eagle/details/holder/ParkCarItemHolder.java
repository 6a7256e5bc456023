/*
 * Fills one car charging-pile row with location, number, AC/DC type, "voltage V·current A·power
 * KW", the first interface standard, a gun flag and the pile state. Icon and text colour come from
 * matching current_status against fixed Chinese state names. The views are bound by Butter Knife
 * from the @BindView fields, and assingDatasAndEvents is called with the pile to show.
 */
package com.alterex.eagle.details.holder;

import android.app.Activity;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.alterex.eagle.R;
import com.alterex.eagle.base.BaseHolder;
import com.alterex.eagle.model.ParkBatt;
import com.alterex.eagle.tools.StringUtils;
import com.alterex.eagle.tools.UIUtils;
import com.alterex.eagle.view.FontsTextView;

public class ParkCarItemHolder extends BaseHolder<ParkBatt.ParkItem.Piles> {
    @BindView(R.id.iv_battary_local)
    FontsTextView iv_battary_local;//桩名
    @BindView(R.id.iv_battary_categary)
    TextView iv_battary_categary;//交流直流
    @BindView(R.id.iv_battary_num)
    FontsTextView iv_battary_num;//桩编号
    @BindView(R.id.iv_stand)
    TextView iv_stand;//充电标准
    @BindView(R.id.iv_battary_gun)
    TextView iv_battary_gun;//是否带枪
    @BindView(R.id.iv_point1)
    TextView iv_point1;
    @BindView(R.id.tv_battary_number)
    TextView tv_battary_number;//电压·电流·功率
    @BindView(R.id.tv_pile_state)
    FontsTextView tv_pile_state;//充电状态
    @BindView(R.id.ll_batt_view)
    LinearLayout ll_batt_view;
    @BindView(R.id.ll_batt_construction)
    LinearLayout ll_batt_construction;

    public ParkCarItemHolder(Activity context) {
        super(context);
    }

    @Override
    protected int setLayoutRes() {
        return R.layout.holder_battary_item_new;
    }

    @Override
    public void assingDatasAndEvents(Activity context, ParkBatt.ParkItem.Piles piles) {
        iv_battary_local.setText(piles.location);
        iv_battary_num.setText("#" + piles.no);
        iv_battary_categary.setText(piles.dc_ac);
        // With volta 220, ampere 32 and power 7, this shows "220V·32A·7KW".
        tv_battary_number.setText(piles.volta + "V·" + piles.ampere + "A·" + piles.power + "KW");
        // Only the first listed standard is shown. A null or empty list shows the unknow string.
        if (piles.interface_standards != null && piles.interface_standards.size() > 0) {
            iv_stand.setText(piles.interface_standards.get(0).name);
        } else {
            iv_stand.setText(UIUtils.getString(R.string.unknow));
        }
        // Any gun_amount of 1 or more shows "带枪" (with gun). A value of 0 or below shows "不带枪"
        // (without gun).
        if (piles.gun_amount >= 1) {
            iv_battary_gun.setText("带枪");
        } else {
            iv_battary_gun.setText("不带枪");
        }
        // An empty status is displayed as "未激活" (not activated). The colour branches below test
        // the raw field rather than this displayed text.
        tv_pile_state.setText(StringUtils.isEmpty(piles.current_status) ? "未激活" : piles.current_status);
        // "空闲" (idle) is green and "占用" (occupied) is red. Offline, fault, unknown and not
        // activated are grey with the normal text colour. Any other value is yellow.
        if (StringUtils.isEquals("空闲", piles.current_status)) {
            tv_pile_state.setCompoundDrawablesWithIntrinsicBounds(null, UIUtils.getDrawable(R.drawable.charging_pile_icon_green), null, null);
            tv_pile_state.setTextColor(UIUtils.getColor(R.color.pile_green));
        } else if (StringUtils.isEquals("占用", piles.current_status)) {
            tv_pile_state.setCompoundDrawablesWithIntrinsicBounds(null, UIUtils.getDrawable(R.drawable.charging_pile_icon_red), null, null);
            tv_pile_state.setTextColor(UIUtils.getColor(R.color.pile_red));
        } else if (StringUtils.isEquals("离线", piles.current_status) || StringUtils.isEquals("故障", piles.current_status) ||
                StringUtils.isEquals("未知", piles.current_status) || StringUtils.isEquals("未激活", piles.current_status)) {
            tv_pile_state.setCompoundDrawablesWithIntrinsicBounds(null, UIUtils.getDrawable(R.drawable.charging_pile_icon_gray), null, null);
            tv_pile_state.setTextColor(UIUtils.getColor(R.color.text_color));
        } else {
            tv_pile_state.setCompoundDrawablesWithIntrinsicBounds(null, UIUtils.getDrawable(R.drawable.charging_pile_icon_yellow), null, null);
            tv_pile_state.setTextColor(UIUtils.getColor(R.color.pile_yellow));
        }


    }

}
