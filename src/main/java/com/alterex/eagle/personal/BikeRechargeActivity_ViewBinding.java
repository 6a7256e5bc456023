/*
 * Connects the activity's four @BindView fields to views in the inflated layout and clears them
 * again on unbind. The constructor looks up each required id and casts it to the field's type.
 * unbind sets the fields and the target to null, so a second call throws.
 */
package com.alterex.eagle.personal;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.alterex.eagle.R;
import com.alterex.eagle.view.MarqueeTextView;
import com.alterex.eagle.view.VerticalListView;

public class BikeRechargeActivity_ViewBinding<T extends BikeRechargeActivity> implements Unbinder {
  protected T target;

  @UiThread
  public BikeRechargeActivity_ViewBinding(T target, View source) {
    this.target = target;

    // findRequiredViewAsType throws when the id is missing or has the wrong type, and its message
    // uses the quoted field description.
    target.tvRemarkInfo = Utils.findRequiredViewAsType(source, R.id.tv_remark_info, "field 'tvRemarkInfo'", MarqueeTextView.class);
    target.lvRechargeList = Utils.findRequiredViewAsType(source, R.id.lv_recharge_list, "field 'lvRechargeList'", VerticalListView.class);
    target.btnAccountRechargeCommit = Utils.findRequiredViewAsType(source, R.id.btn_account_recharge_commit, "field 'btnAccountRechargeCommit'", Button.class);
    target.rlRecharge = Utils.findRequiredViewAsType(source, R.id.rl_recharge, "field 'rlRecharge'", RelativeLayout.class);
  }

  @Override
  @CallSuper public void unbind() {
    T target = this.target;
    // Guards against unbinding twice, because target is set to null at the end of the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.tvRemarkInfo = null;
    target.lvRechargeList = null;
    target.btnAccountRechargeCommit = null;
    target.rlRecharge = null;

    this.target = null;
  }
}
