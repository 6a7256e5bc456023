/*
 * Connects each widget field of ExtraValuePagerAdapter.ViewHolder to its view inside one inflated
 * page, and later clears those fields. ButterKnife.bind, called from the holder's constructor,
 * finds this class by the holder's class name and runs its constructor. That constructor fills all
 * fifteen fields from source. unbind nulls the same fifteen fields and then drops the holder, so a
 * second unbind call fails.
 */
package com.alterex.eagle.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.alterex.eagle.R;

public class ExtraValuePagerAdapter$ViewHolder_ViewBinding<T extends ExtraValuePagerAdapter.ViewHolder> implements Unbinder {
  /**
   * Holder that owns the bound fields; it stays referenced until unbind.
   */
  protected T target;

  @UiThread
  public ExtraValuePagerAdapter$ViewHolder_ViewBinding(T target, View source) {
    this.target = target;

    // Each lookup searches source by id and casts the view to the given class. The string names
    // the field in the error ButterKnife raises when the view is absent, so a layout lacking any
    // of these ids fails here rather than later.
    target.tvTypeName = Utils.findRequiredViewAsType(source, R.id.tv_type_name, "field 'tvTypeName'", TextView.class);
    target.tvCar = Utils.findRequiredViewAsType(source, R.id.tv_car, "field 'tvCar'", TextView.class);
    target.tvBike = Utils.findRequiredViewAsType(source, R.id.tv_bike, "field 'tvBike'", TextView.class);
    target.tvEffectiveTime = Utils.findRequiredViewAsType(source, R.id.tv_effective_time, "field 'tvEffectiveTime'", TextView.class);
    target.tvPrice = Utils.findRequiredViewAsType(source, R.id.tv_price, "field 'tvPrice'", TextView.class);
    target.tvClosePrice = Utils.findRequiredViewAsType(source, R.id.tv_close_price, "field 'tvClosePrice'", TextView.class);
    target.tvSaleNum = Utils.findRequiredViewAsType(source, R.id.tv_sale_num, "field 'tvSaleNum'", TextView.class);
    target.tv_remark = Utils.findRequiredViewAsType(source, R.id.tv_remark, "field 'tv_remark'", TextView.class);
    target.tvActsCloseTime = Utils.findRequiredViewAsType(source, R.id.tv_acts_close_time, "field 'tvActsCloseTime'", TextView.class);
    target.iv_avatar = Utils.findRequiredViewAsType(source, R.id.iv_avatar, "field 'iv_avatar'", ImageView.class);
    target.iv_package_status = Utils.findRequiredViewAsType(source, R.id.iv_package_status, "field 'iv_package_status'", ImageView.class);
    target.lv_coupon = Utils.findRequiredViewAsType(source, R.id.lv_coupon, "field 'lv_coupon'", ListView.class);
    target.lv_entity = Utils.findRequiredViewAsType(source, R.id.lv_entity, "field 'lv_entity'", ListView.class);
    target.iv_line = Utils.findRequiredViewAsType(source, R.id.iv_line, "field 'iv_line'", ImageView.class);
    target.iv_hot = Utils.findRequiredViewAsType(source, R.id.iv_hot, "field 'iv_hot'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.tvTypeName = null;
    target.tvCar = null;
    target.tvBike = null;
    target.tvEffectiveTime = null;
    target.tvPrice = null;
    target.tvClosePrice = null;
    target.tvSaleNum = null;
    target.tv_remark = null;
    target.tvActsCloseTime = null;
    target.iv_avatar = null;
    target.iv_package_status = null;
    target.lv_coupon = null;
    target.lv_entity = null;
    target.iv_line = null;
    target.iv_hot = null;

    // Cleared after the fields so that the null check at the start of unbind rejects any later
    // call with IllegalStateException.
    this.target = null;
  }
}
