/*
 * Binds the nine view fields of a MyCheckHolder to views in its inflated row and clears them
 * again. The constructor looks up each view by id under source and assigns it to the holder.
 * unbind nulls the same fields and then drops the holder reference.
 */
package com.alterex.eagle.adapter.contract.holder;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.alterex.eagle.R;

public class MyCheckHolder_ViewBinding<T extends MyCheckHolder> implements Unbinder {
  protected T target;

  @UiThread
  public MyCheckHolder_ViewBinding(T target, View source) {
    // Kept so that unbind can later clear the same holder's fields.
    this.target = target;

    // findRequiredViewAsType fails, naming the field in its message, if the id is missing under
    // source or the view has another type.
    target.tvContractMoneyOther = Utils.findRequiredViewAsType(source, R.id.tv_contract_money_other, "field 'tvContractMoneyOther'", TextView.class);
    target.rlContractMoneyOther = Utils.findRequiredViewAsType(source, R.id.rl_contract_money_other, "field 'rlContractMoneyOther'", RelativeLayout.class);
    target.tvCheckTime = Utils.findRequiredViewAsType(source, R.id.tv_check_time, "field 'tvCheckTime'", TextView.class);
    target.tvCheckState = Utils.findRequiredViewAsType(source, R.id.tv_check_state, "field 'tvCheckState'", TextView.class);
    target.tvContractName = Utils.findRequiredViewAsType(source, R.id.tv_contract_name, "field 'tvContractName'", TextView.class);
    target.tvContractContent = Utils.findRequiredViewAsType(source, R.id.tv_contract_content, "field 'tvContractContent'", TextView.class);
    target.tvContractMoney = Utils.findRequiredViewAsType(source, R.id.tv_contract_money, "field 'tvContractMoney'", TextView.class);
    target.rlContractPay = Utils.findRequiredViewAsType(source, R.id.rl_contract_pay, "field 'rlContractPay'", RelativeLayout.class);
    target.tvContractPay = Utils.findRequiredViewAsType(source, R.id.tv_contract_pay, "field 'tvContractPay'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind throws instead of doing nothing, because target is set to null at the end of
    // the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.tvContractMoneyOther = null;
    target.rlContractMoneyOther = null;
    target.tvCheckTime = null;
    target.tvCheckState = null;
    target.tvContractName = null;
    target.tvContractContent = null;
    target.tvContractMoney = null;
    target.rlContractPay = null;
    target.tvContractPay = null;

    this.target = null;
  }
}
