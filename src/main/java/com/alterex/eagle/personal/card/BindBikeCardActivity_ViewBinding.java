/*
 * Connects the views of an inflated layout to five fields of a BindBikeCardActivity and later
 * releases them. The constructor finds each view by resource ID in source and assigns it to the
 * target, and unbind sets the same fields and its own target reference back to null.
 */
package com.alterex.eagle.personal.card;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.alterex.eagle.R;
import com.alterex.eagle.view.XEditText;

public class BindBikeCardActivity_ViewBinding<T extends BindBikeCardActivity> implements Unbinder {
  protected T target;

  @UiThread
  public BindBikeCardActivity_ViewBinding(T target, View source) {
    this.target = target;

    // Each required lookup throws an exception naming the field when the ID is absent or the view
    // has another class, so a layout mismatch surfaces here rather than later.
    target.tvBikePhone = Utils.findRequiredViewAsType(source, R.id.tv_bike_phone, "field 'tvBikePhone'", TextView.class);
    target.btnBindCard = Utils.findRequiredViewAsType(source, R.id.btn_bind_card, "field 'btnBindCard'", Button.class);
    target.ivCarOrBike = Utils.findRequiredViewAsType(source, R.id.iv_car_or_bike, "field 'ivCarOrBike'", ImageView.class);
    target.edtBikeCardNumber = Utils.findRequiredViewAsType(source, R.id.edt_bike_card_number, "field 'edtBikeCardNumber'", XEditText.class);
    target.llParent = Utils.findRequiredViewAsType(source, R.id.ll_parent, "field 'llParent'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.tvBikePhone = null;
    target.btnBindCard = null;
    target.ivCarOrBike = null;
    target.edtBikeCardNumber = null;
    target.llParent = null;

    this.target = null;
  }
}
