/*
 * Connects the views of the contract purchase success screen to its activity's fields, then
 * releases them. The constructor finds each view by id under the given root and stores it on the
 * target. unbind nulls the same fields and drops the target, so it may be called only once, after
 * the constructor.
 */
package com.alterex.eagle.personal;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.alterex.eagle.R;

public class BuyContractSuccessActivity_ViewBinding<T extends BuyContractSuccessActivity> implements Unbinder {
  protected T target;

  @UiThread
  public BuyContractSuccessActivity_ViewBinding(T target, View source) {
    this.target = target;

    // Each lookup throws, naming the quoted field, when the id is missing from source or the view
    // is of another class. The layout must therefore hold all six views with these types.
    target.btnPreviewContract = Utils.findRequiredViewAsType(source, R.id.btn_preview_contract, "field 'btnPreviewContract'", Button.class);
    target.tvBuySuccessState = Utils.findRequiredViewAsType(source, R.id.tv_buy_success_state, "field 'tvBuySuccessState'", TextView.class);
    target.tvChangeSuccessTips = Utils.findRequiredViewAsType(source, R.id.tv_change_success_tips, "field 'tvChangeSuccessTips'", TextView.class);
    target.tvBuyContractSuccess = Utils.findRequiredViewAsType(source, R.id.tv_buy_contract_success, "field 'tvBuyContractSuccess'", TextView.class);
    target.tvBuySuccessTips = Utils.findRequiredViewAsType(source, R.id.tv_buy_success_tips, "field 'tvBuySuccessTips'", TextView.class);
    target.glLeft = Utils.findRequiredViewAsType(source, R.id.gl_left, "field 'glLeft'", ImageButton.class);
  }

  @Override
  @CallSuper public void unbind() {
    T target = this.target;
    // A second unbind finds target already null and throws instead of doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.btnPreviewContract = null;
    target.tvBuySuccessState = null;
    target.tvChangeSuccessTips = null;
    target.tvBuyContractSuccess = null;
    target.tvBuySuccessTips = null;
    target.glLeft = null;

    this.target = null;
  }
}
