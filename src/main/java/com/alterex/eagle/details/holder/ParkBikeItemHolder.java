/*
 * Fills one bike charging-pile row with the pile's location, number, charging mode, power and port
 * counts. It then picks the state icon, colour and text from current_status and the idle-port
 * count. The views are bound by ParkBikeItemHolder_ViewBinding, and assingDatasAndEvents is called
 * with the item to show.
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

public class ParkBikeItemHolder extends BaseHolder<ParkBatt.ParkItem.Piles> {


    @BindView(R.id.tv_pile_state)
    FontsTextView tv_pile_state;
    @BindView(R.id.iv_battary_num)
    FontsTextView iv_battary_num;//桩编号
    @BindView(R.id.iv_battary_local)
    FontsTextView iv_battary_local;//桩名
    @BindView(R.id.iv_stand)
    TextView iv_stand;//充电方式
    @BindView(R.id.iv_point1)
    TextView iv_point1;//功率
    @BindView(R.id.tv_bike_detail_port)
    TextView tv_bike_detail_port;//充电口数量
    @BindView(R.id.tv_bike_detail_free_port)
    TextView tv_bike_detail_free_port;//空闲充电口数量
    @BindView(R.id.ll_batt_view)
    LinearLayout ll_batt_view;
    @BindView(R.id.ll_batt_construction)
    LinearLayout ll_batt_construction;

    public ParkBikeItemHolder(Activity context) {
        super(context);
    }

    @Override
    protected int setLayoutRes() {
        return R.layout.bike_holder_battary_item_new;
    }

    @Override
    public void assingDatasAndEvents(Activity context, ParkBatt.ParkItem.Piles item) {
        iv_battary_local.setText(item.location);
        iv_battary_num.setText("#" + item.no);
        iv_stand.setText(item.charging_mode);
        // With power 2, this gives a leading space, the pile_power2 string, then "2KW".
        iv_point1.setText(" " + UIUtils.getString(R.string.pile_power2) + item.power + "KW");//充电功率

        // Both counts are inserted into format strings from resources, such as bike_port with
        // charging_port_size.
        tv_bike_detail_port.setText(String.format(UIUtils.getString(R.string.bike_port), item.charging_port_size));
        tv_bike_detail_free_port.setText(String.format(UIUtils.getString(R.string.free_port), item.charging_port_idle_size));

        // Green styling applies only when current_status equals the free-port hint string
        // resource. Any other status shows the status text with red styling.
        if (StringUtils.isEquals(UIUtils.getString(R.string.free_port_hint), item.current_status)) {
            tv_pile_state.setCompoundDrawablesWithIntrinsicBounds(null, UIUtils.getDrawable(R.drawable.charging_pile_icon_green), null, null);
            tv_pile_state.setTextColor(UIUtils.getColor(R.color.pile_green));
            tv_pile_state.setText(UIUtils.getString(R.string.free_port_hint_have));
        } else {
            tv_pile_state.setCompoundDrawablesWithIntrinsicBounds(null, UIUtils.getDrawable(R.drawable.charging_pile_icon_red), null, null);
            tv_pile_state.setTextColor(UIUtils.getColor(R.color.pile_red));
            tv_pile_state.setText(item.current_status);
        }
        // Runs after the status branch and overrides it. When current_status equals the free-port
        // hint but charging_port_idle_size is 0, the row still ends red and shows
        // usable_port_hint_no instead of free_port_hint_have.
        if (item.charging_port_idle_size == 0) {
            tv_pile_state.setCompoundDrawablesWithIntrinsicBounds(null, UIUtils.getDrawable(R.drawable.charging_pile_icon_red), null, null);
            tv_pile_state.setTextColor(UIUtils.getColor(R.color.pile_red));
            tv_pile_state.setText(UIUtils.getString(R.string.usable_port_hint_no));
        }
    }


}
