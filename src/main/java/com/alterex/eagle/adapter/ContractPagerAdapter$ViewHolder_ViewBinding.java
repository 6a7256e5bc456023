/*
 * Connects the views of one contract page to a ContractPagerAdapter.ViewHolder and later
 * disconnects them. The constructor looks up every field's view by id in the page's view and casts
 * it to the field type. unbind sets the same fields to null and then drops the holder. Calls must
 * come in that order: unbind works once, and a second call throws.
 */
package com.alterex.eagle.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.alterex.eagle.R;

public class ContractPagerAdapter$ViewHolder_ViewBinding<T extends ContractPagerAdapter.ViewHolder> implements Unbinder {
  /**
   * Set in the constructor and cleared at the end of unbind; null means the bindings were already
   * released.
   */
  protected T target;

  /**
   * Each lookup is required, so a page layout that lacks any of these ids, or holds a view of
   * another type, makes Butter Knife throw here, naming the field in the message.
   */
  @UiThread
  public ContractPagerAdapter$ViewHolder_ViewBinding(T target, View source) {
    this.target = target;

    // The quoted text names the field for that error message and must match the holder's field
    // name.
    target.tvTypeName = Utils.findRequiredViewAsType(source, R.id.tv_type_name, "field 'tvTypeName'", TextView.class);
    target.tvCar = Utils.findRequiredViewAsType(source, R.id.tv_car, "field 'tvCar'", TextView.class);
    target.tvBike = Utils.findRequiredViewAsType(source, R.id.tv_bike, "field 'tvBike'", TextView.class);
    target.tv_month_shield = Utils.findRequiredViewAsType(source, R.id.tv_month_shield, "field 'tv_month_shield'", TextView.class);
    target.tvEffectiveTime = Utils.findRequiredViewAsType(source, R.id.tv_effective_time, "field 'tvEffectiveTime'", TextView.class);
    target.tvPrice = Utils.findRequiredViewAsType(source, R.id.tv_price, "field 'tvPrice'", TextView.class);
    target.tvTotalPrice = Utils.findRequiredViewAsType(source, R.id.tv_total_price, "field 'tvTotalPrice'", TextView.class);
    target.tv_remark = Utils.findRequiredViewAsType(source, R.id.tv_remark, "field 'tv_remark'", TextView.class);
    target.iv_avatar = Utils.findRequiredViewAsType(source, R.id.iv_avatar, "field 'iv_avatar'", ImageView.class);
    target.iv_package_status = Utils.findRequiredViewAsType(source, R.id.iv_package_status, "field 'iv_package_status'", ImageView.class);
    target.lv_coupon = Utils.findRequiredViewAsType(source, R.id.lv_coupon, "field 'lv_coupon'", ListView.class);
    target.lv_entity = Utils.findRequiredViewAsType(source, R.id.lv_entity, "field 'lv_entity'", ListView.class);
    target.iv_line = Utils.findRequiredViewAsType(source, R.id.iv_line, "field 'iv_line'", ImageView.class);
    // The two row layouts, checkboxes and date labels come in pairs, one for starting now and one
    // for starting next month; the field names keep the spelling of their ids.
    target.rl_contract_effective_now = Utils.findRequiredViewAsType(source, R.id.rl_contract_effective_now, "field 'rl_contract_effective_now'", RelativeLayout.class);
    target.tv_contract_effect_time_now = Utils.findRequiredViewAsType(source, R.id.tv_contract_effect_time_now, "field 'tv_contract_effect_time_now'", TextView.class);
    target.cb_contract_effective_now = Utils.findRequiredViewAsType(source, R.id.cb_contract_effective_now, "field 'cb_contract_effective_now'", CheckBox.class);
    target.rl_contract_effectice_next_month = Utils.findRequiredViewAsType(source, R.id.rl_contract_effectice_next_month, "field 'rl_contract_effectice_next_month'", RelativeLayout.class);
    target.tv_contract_effect_time_next_month = Utils.findRequiredViewAsType(source, R.id.tv_contract_effect_time_next_month, "field 'tv_contract_effect_time_next_month'", TextView.class);
    target.cb_contract_effective_next_month = Utils.findRequiredViewAsType(source, R.id.cb_contract_effective_next_month, "field 'cb_contract_effective_next_month'", CheckBox.class);
    target.tv_package_desc = Utils.findRequiredViewAsType(source, R.id.tv_package_desc, "field 'tv_package_desc'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind fails here, because target was set to null by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Setting each field to null lets the holder stop holding views from a page that is gone.
    target.tvTypeName = null;
    target.tvCar = null;
    target.tvBike = null;
    target.tv_month_shield = null;
    target.tvEffectiveTime = null;
    target.tvPrice = null;
    target.tvTotalPrice = null;
    target.tv_remark = null;
    target.iv_avatar = null;
    target.iv_package_status = null;
    target.lv_coupon = null;
    target.lv_entity = null;
    target.iv_line = null;
    target.rl_contract_effective_now = null;
    target.tv_contract_effect_time_now = null;
    target.cb_contract_effective_now = null;
    target.rl_contract_effectice_next_month = null;
    target.tv_contract_effect_time_next_month = null;
    target.cb_contract_effective_next_month = null;
    target.tv_package_desc = null;

    // target is cleared last, so the null check above guards only a finished unbind.
    this.target = null;
  }
}
