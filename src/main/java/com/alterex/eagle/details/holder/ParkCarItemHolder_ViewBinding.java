/*
 * Binds ten view fields of a ParkCarItemHolder to child views of a row layout, and clears them
 * again. The constructor looks up each view by resource id under source and casts it to the
 * field's declared type. unbind nulls every field and then the target reference, so each binding
 * can be released only once.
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

public class ParkCarItemHolder_ViewBinding<T extends ParkCarItemHolder> implements Unbinder {
  /**
   * Holds the holder so unbind can reach its fields; null after unbind, which marks the bindings
   * as cleared.
   */
  protected T target;

  @UiThread
  public ParkCarItemHolder_ViewBinding(T target, View source) {
    this.target = target;

    // findRequiredViewAsType throws when the id is missing from source or the view has another
    // type; the quoted field name is used in that error message.
    target.tv_pile_state = Utils.findRequiredViewAsType(source, R.id.tv_pile_state, "field 'tv_pile_state'", FontsTextView.class);
    target.iv_battary_num = Utils.findRequiredViewAsType(source, R.id.iv_battary_num, "field 'iv_battary_num'", FontsTextView.class);
    target.iv_battary_local = Utils.findRequiredViewAsType(source, R.id.iv_battary_local, "field 'iv_battary_local'", FontsTextView.class);
    target.iv_battary_categary = Utils.findRequiredViewAsType(source, R.id.iv_battary_categary, "field 'iv_battary_categary'", TextView.class);
    target.tv_battary_number = Utils.findRequiredViewAsType(source, R.id.tv_battary_number, "field 'tv_battary_number'", TextView.class);
    target.iv_stand = Utils.findRequiredViewAsType(source, R.id.iv_stand, "field 'iv_stand'", TextView.class);
    target.iv_point1 = Utils.findRequiredViewAsType(source, R.id.iv_point1, "field 'iv_point1'", TextView.class);
    target.iv_battary_gun = Utils.findRequiredViewAsType(source, R.id.iv_battary_gun, "field 'iv_battary_gun'", TextView.class);
    target.ll_batt_view = Utils.findRequiredViewAsType(source, R.id.ll_batt_view, "field 'll_batt_view'", LinearLayout.class);
    target.ll_batt_construction = Utils.findRequiredViewAsType(source, R.id.ll_batt_construction, "field 'll_batt_construction'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind call finds target already null and throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.tv_pile_state = null;
    target.iv_battary_num = null;
    target.iv_battary_local = null;
    target.iv_battary_categary = null;
    target.tv_battary_number = null;
    target.iv_stand = null;
    target.iv_point1 = null;
    target.iv_battary_gun = null;
    target.ll_batt_view = null;
    target.ll_batt_construction = null;

    this.target = null;
  }
}
