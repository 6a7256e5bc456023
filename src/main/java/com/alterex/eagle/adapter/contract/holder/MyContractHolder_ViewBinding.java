/*
 * Binds the ten view fields of a MyContractHolder to the views under its row and clears them
 * again. The constructor looks up each view by id under source. unbind nulls the same fields and
 * then drops the holder reference.
 */
package com.alterex.eagle.adapter.contract.holder;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.alterex.eagle.R;
import com.alterex.eagle.view.VerticalListView;

public class MyContractHolder_ViewBinding<T extends MyContractHolder> implements Unbinder {
  protected T target;

  @UiThread
  public MyContractHolder_ViewBinding(T target, View source) {
    // Kept so that unbind can later clear the same holder's fields.
    this.target = target;

    // Each lookup fails with a message naming the field if its id is missing under source or the
    // view is of another type.
    target.tvSignContractTime = Utils.findRequiredViewAsType(source, R.id.tv_sign_contract_time, "field 'tvSignContractTime'", TextView.class);
    target.tvContractState = Utils.findRequiredViewAsType(source, R.id.tv_contract_state, "field 'tvContractState'", TextView.class);
    target.tvContractNumber = Utils.findRequiredViewAsType(source, R.id.tv_contract_number, "field 'tvContractNumber'", TextView.class);
    target.tvContractDuration = Utils.findRequiredViewAsType(source, R.id.tv_contract_duration, "field 'tvContractDuration'", TextView.class);
    target.tvContractName = Utils.findRequiredViewAsType(source, R.id.tv_contract_name, "field 'tvContractName'", TextView.class);
    target.tvContractDeposit = Utils.findRequiredViewAsType(source, R.id.tv_contract_deposit, "field 'tvContractDeposit'", TextView.class);
    target.tvLookContract = Utils.findRequiredViewAsType(source, R.id.tv_look_contract, "field 'tvLookContract'", TextView.class);
    // viewLine is a plain View, so it is fetched without a type check.
    target.viewLine = Utils.findRequiredView(source, R.id.view_line, "field 'viewLine'");
    target.tvCancelContract = Utils.findRequiredViewAsType(source, R.id.tv_cancel_contract, "field 'tvCancelContract'", TextView.class);
    // lvGift must be a VerticalListView, because the holder sets an adapter on it during binding.
    target.lvGift = Utils.findRequiredViewAsType(source, R.id.lv_gift, "field 'lvGift'", VerticalListView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Guards against a second unbind, because target is nulled at the end of the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.tvSignContractTime = null;
    target.tvContractState = null;
    target.tvContractNumber = null;
    target.tvContractDuration = null;
    target.tvContractName = null;
    target.tvContractDeposit = null;
    target.tvLookContract = null;
    target.viewLine = null;
    target.tvCancelContract = null;
    target.lvGift = null;

    this.target = null;
  }
}
