/*
 * Butter Knife binding for CompanyParkHolder. The constructor finds each of the 23 views annotated
 * in the holder by id within source and stores it in the matching field, and unbind clears them
 * again. Binding must finish before the holder touches its views. unbind may run only once, since
 * a second call finds target null and throws IllegalStateException.
 */
package com.alterex.eagle.adapter.park.holder;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.alterex.eagle.R;
import com.alterex.eagle.view.FontsTextView;

public class CompanyParkHolder_ViewBinding<T extends CompanyParkHolder> implements Unbinder {
    /**
     * The holder being bound; unbind sets it to null, and that null doubles as the already-unbound
     * marker.
     */
    protected T target;

    @UiThread
    public CompanyParkHolder_ViewBinding(T target, View source) {
        this.target = target;

        // findRequiredViewAsType throws, naming the field through the quoted description, when the
        // id is absent from source or the view has another type, so source must contain every id
        // below with the stated type.
        target.tv_park_state = Utils.findRequiredViewAsType(source, R.id.tv_park_state, "field 'tv_park_state'", TextView.class);
        target.tv_park_state1 = Utils.findRequiredViewAsType(source, R.id.tv_park_state1, "field 'tv_park_state1'", TextView.class);
        target.tv_park_name = Utils.findRequiredViewAsType(source, R.id.tv_park_name, "field 'tv_park_name'", FontsTextView.class);
        target.tv_park_address = Utils.findRequiredViewAsType(source, R.id.tv_park_address, "field 'tv_park_address'", FontsTextView.class);
        target.tv_park_operator = Utils.findRequiredViewAsType(source, R.id.tv_park_operator, "field 'tv_park_operator'", FontsTextView.class);
        target.tv_park_comment = Utils.findRequiredViewAsType(source, R.id.tv_park_comment, "field 'tv_park_comment'", RatingBar.class);
        target.tv_comm_count = Utils.findRequiredViewAsType(source, R.id.tv_comm_count, "field 'tv_comm_count'", TextView.class);
        target.tv_bike_free_pile = Utils.findRequiredViewAsType(source, R.id.tv_bike_free_pile, "field 'tv_bike_free_pile'", FontsTextView.class);
        target.tv_bike_pile_num = Utils.findRequiredViewAsType(source, R.id.tv_bike_pile_num, "field 'tv_bike_pile_num'", FontsTextView.class);
        target.tv_bike_cost = Utils.findRequiredViewAsType(source, R.id.tv_bike_cost, "field 'tv_bike_cost'", FontsTextView.class);
        target.ll_bike_detail = Utils.findRequiredViewAsType(source, R.id.ll_bike_detail, "field 'll_bike_detail'", LinearLayout.class);
        target.tv_charge_extra = Utils.findRequiredViewAsType(source, R.id.tv_charge_extra, "field 'tv_charge_extra'", FontsTextView.class);
        // Field names need not match ids: battCount reads tv_charge_common, parkCash reads
        // tv_park_cash and parkDistance reads tv_park_distance.
        target.battCount = Utils.findRequiredViewAsType(source, R.id.tv_charge_common, "field 'battCount'", FontsTextView.class);
        target.ll_self_operator = Utils.findRequiredViewAsType(source, R.id.ll_self_operator, "field 'll_self_operator'", LinearLayout.class);
        target.tv_total_operator = Utils.findRequiredViewAsType(source, R.id.tv_total_operator, "field 'tv_total_operator'", FontsTextView.class);
        target.ll_operator = Utils.findRequiredViewAsType(source, R.id.ll_operator, "field 'll_operator'", LinearLayout.class);
        target.parkCash = Utils.findRequiredViewAsType(source, R.id.tv_park_cash, "field 'parkCash'", FontsTextView.class);
        target.ll_charge = Utils.findRequiredViewAsType(source, R.id.ll_charge, "field 'll_charge'", LinearLayout.class);
        target.iv_intranet_site = Utils.findRequiredViewAsType(source, R.id.iv_intranet_site, "field 'iv_intranet_site'", ImageView.class);
        target.parkDistance = Utils.findRequiredViewAsType(source, R.id.tv_park_distance, "field 'parkDistance'", FontsTextView.class);
        target.rl_address_navi = Utils.findRequiredViewAsType(source, R.id.rl_address_navi, "field 'rl_address_navi'", RelativeLayout.class);
        target.ll_park_detail = Utils.findRequiredViewAsType(source, R.id.ll_park_detail, "field 'll_park_detail'", LinearLayout.class);
        // rl_pager_item is looked up last although it is declared earlier in the holder; lookup
        // order does not change the result.
        target.rl_pager_item = Utils.findRequiredViewAsType(source, R.id.rl_pager_item, "field 'rl_pager_item'", RelativeLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        // Nulling each field drops the holder's references to the view tree, so the holder no
        // longer keeps those views alive.
        target.tv_park_state = null;
        target.tv_park_state1 = null;
        target.tv_park_name = null;
        target.tv_park_address = null;
        target.tv_park_operator = null;
        target.tv_park_comment = null;
        target.tv_comm_count = null;
        target.tv_bike_free_pile = null;
        target.tv_bike_pile_num = null;
        target.tv_bike_cost = null;
        target.ll_bike_detail = null;
        target.tv_charge_extra = null;
        target.battCount = null;
        target.ll_self_operator = null;
        target.tv_total_operator = null;
        target.ll_operator = null;
        target.parkCash = null;
        target.ll_charge = null;
        target.iv_intranet_site = null;
        target.parkDistance = null;
        target.rl_address_navi = null;
        target.ll_park_detail = null;
        target.rl_pager_item = null;

        // Clearing target last is what makes a repeat call hit the guard above.
        this.target = null;
    }
}
