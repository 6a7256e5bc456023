/*
 * Wires the views of a ChangePackageActivity layout into that activity's fields and clears them
 * again, following ButterKnife's Unbinder contract. The constructor looks up each id under the
 * given root view, checks it against the declared widget class, and stores it straight into the
 * target's fields. unbind() nulls those same fields and drops the target reference, so one binding
 * can be unbound only once.
 */
package com.alterex.eagle.personal;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.alterex.eagle.R;
import com.alterex.eagle.view.FontsTextView;

public class ChangePackageActivity_ViewBinding<T extends ChangePackageActivity> implements Unbinder {
  /**
   * Activity whose fields get filled; it becomes null after unbind, which is how a repeated unbind
   * is detected.
   */
  protected T target;

  @UiThread
  public ChangePackageActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.tvPackageNameA = Utils.findRequiredViewAsType(source, R.id.tv_package_name_a, "field 'tvPackageNameA'", TextView.class);
    target.tvPriceA = Utils.findRequiredViewAsType(source, R.id.tv_price_a, "field 'tvPriceA'", TextView.class);
    target.tvContentA = Utils.findRequiredViewAsType(source, R.id.tv_content_a, "field 'tvContentA'", TextView.class);
    target.tvDescA = Utils.findRequiredViewAsType(source, R.id.tv_desc_a, "field 'tvDescA'", TextView.class);
    target.tvPackageNameB = Utils.findRequiredViewAsType(source, R.id.tv_package_name_b, "field 'tvPackageNameB'", TextView.class);
    target.tvPriceB = Utils.findRequiredViewAsType(source, R.id.tv_price_b, "field 'tvPriceB'", TextView.class);
    target.tvContentB = Utils.findRequiredViewAsType(source, R.id.tv_content_b, "field 'tvContentB'", TextView.class);
    target.tvDescB = Utils.findRequiredViewAsType(source, R.id.tv_desc_b, "field 'tvDescB'", TextView.class);
    // These three views are the app's FontsTextView rather than plain TextView, so the class
    // passed here has to match what the layout actually declares, or the type check fails.
    target.tvRechargeAccount = Utils.findRequiredViewAsType(source, R.id.tv_recharge_account, "field 'tvRechargeAccount'", FontsTextView.class);
    target.tvRechargeDuration = Utils.findRequiredViewAsType(source, R.id.tv_recharge_duration, "field 'tvRechargeDuration'", FontsTextView.class);
    target.tvRechargePayCost = Utils.findRequiredViewAsType(source, R.id.tv_recharge_pay_cost, "field 'tvRechargePayCost'", FontsTextView.class);
    target.cbPayAlipay = Utils.findRequiredViewAsType(source, R.id.cb_pay_alipay, "field 'cbPayAlipay'", CheckBox.class);
    target.llAlipay = Utils.findRequiredViewAsType(source, R.id.ll_alipay, "field 'llAlipay'", RelativeLayout.class);
    target.cbPayWeixin = Utils.findRequiredViewAsType(source, R.id.cb_pay_weixin, "field 'cbPayWeixin'", CheckBox.class);
    target.llWeixin = Utils.findRequiredViewAsType(source, R.id.ll_weixin, "field 'llWeixin'", RelativeLayout.class);
    target.oslLayout = Utils.findRequiredViewAsType(source, R.id.osl_layout, "field 'oslLayout'", ScrollView.class);
    target.btnConfirmUpdate = Utils.findRequiredViewAsType(source, R.id.btn_confirm_update, "field 'btnConfirmUpdate'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second call fails loudly instead of passing silently, because the first call set target to
    // null at its end.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.tvPackageNameA = null;
    target.tvPriceA = null;
    target.tvContentA = null;
    target.tvDescA = null;
    target.tvPackageNameB = null;
    target.tvPriceB = null;
    target.tvContentB = null;
    target.tvDescB = null;
    target.tvRechargeAccount = null;
    target.tvRechargeDuration = null;
    target.tvRechargePayCost = null;
    target.cbPayAlipay = null;
    target.llAlipay = null;
    target.cbPayWeixin = null;
    target.llWeixin = null;
    target.oslLayout = null;
    target.btnConfirmUpdate = null;

    // This is cleared last so that the null check above catches any later call.
    this.target = null;
  }
}
