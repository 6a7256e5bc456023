/*
 * Finds each view the holder needs in the row by id and stores it in the matching holder field,
 * and unbind sets those fields back to null so the holder stops referring to the row. Each binding
 * is used once: after unbind it has no target, and a second unbind throws.
 */
package com.alterex.eagle.holder.charge;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.alterex.eagle.R;

/**
 * Binds the annotated views of ChargeStyleMoneyHolder to the views in the inflated row.
 */
public class ChargeStyleMoneyHolder_ViewBinding<T extends ChargeStyleMoneyHolder> implements Unbinder {
  protected T target;

  @UiThread
  public ChargeStyleMoneyHolder_ViewBinding(T target, View source) {
    this.target = target;

    // findRequiredViewAsType throws an exception that names the field when the id is missing from
    // the layout or the view has another class, so a layout change shows up here at bind time
    // rather than later.
    target.rb = Utils.findRequiredViewAsType(source, R.id.rb, "field 'rb'", RadioButton.class);
    target.tv_contract_name = Utils.findRequiredViewAsType(source, R.id.tv_contract_name, "field 'tv_contract_name'", TextView.class);
    target.rl = Utils.findRequiredViewAsType(source, R.id.rl, "field 'rl'", RelativeLayout.class);
    target.tvInfo = Utils.findRequiredViewAsType(source, R.id.tv_info, "field 'tvInfo'", TextView.class);
    target.rl_cant_use = Utils.findRequiredViewAsType(source, R.id.rl_cant_use, "field 'rl_cant_use'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.rb = null;
    target.tv_contract_name = null;
    target.rl = null;
    target.tvInfo = null;
    target.rl_cant_use = null;

    this.target = null;
  }
}
