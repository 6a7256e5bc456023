/*
 * Connects ParkBikeItemHolder's fields to views in a row layout and clears them again. The
 * constructor looks up each id under source through Butter Knife's Utils.findRequiredViewAsType.
 * That call fails when a view is missing or has another type, and the quoted field name is used in
 * its message. unbind sets every field back to null and drops the target.
 */
package com.alterex.eagle.details.holder;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.alterex.eagle.R;
import com.alterex.eagle.view.FontsTextView;

public class ParkBikeItemHolder_ViewBinding<T extends ParkBikeItemHolder> implements Unbinder {
  /**
   * Holds the holder between binding and unbind. Null means the bindings are already cleared.
   */
  protected T target;

  @UiThread
  public ParkBikeItemHolder_ViewBinding(T target, View source) {
    this.target = target;

    target.tv_pile_state = Utils.findRequiredViewAsType(source, R.id.tv_pile_state, "field 'tv_pile_state'", FontsTextView.class);
    target.iv_battary_num = Utils.findRequiredViewAsType(source, R.id.iv_battary_num, "field 'iv_battary_num'", FontsTextView.class);
    target.iv_battary_local = Utils.findRequiredViewAsType(source, R.id.iv_battary_local, "field 'iv_battary_local'", FontsTextView.class);
    target.iv_stand = Utils.findRequiredViewAsType(source, R.id.iv_stand, "field 'iv_stand'", TextView.class);
    target.iv_point1 = Utils.findRequiredViewAsType(source, R.id.iv_point1, "field 'iv_point1'", TextView.class);
    target.tv_bike_detail_port = Utils.findRequiredViewAsType(source, R.id.tv_bike_detail_port, "field 'tv_bike_detail_port'", TextView.class);
    target.tv_bike_detail_free_port = Utils.findRequiredViewAsType(source, R.id.tv_bike_detail_free_port, "field 'tv_bike_detail_free_port'", TextView.class);
    target.ll_batt_view = Utils.findRequiredViewAsType(source, R.id.ll_batt_view, "field 'll_batt_view'", LinearLayout.class);
    target.ll_batt_construction = Utils.findRequiredViewAsType(source, R.id.ll_batt_construction, "field 'll_batt_construction'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind call throws instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.tv_pile_state = null;
    target.iv_battary_num = null;
    target.iv_battary_local = null;
    target.iv_stand = null;
    target.iv_point1 = null;
    target.tv_bike_detail_port = null;
    target.tv_bike_detail_free_port = null;
    target.ll_batt_view = null;
    target.ll_batt_construction = null;

    // Cleared last, so the check above catches any later call.
    this.target = null;
  }
}
