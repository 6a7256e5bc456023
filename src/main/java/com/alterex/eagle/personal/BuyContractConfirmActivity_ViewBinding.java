/*
 * Links each view field of BuyContractConfirmActivity to its view in the layout and clears those
 * links again. The constructor looks up each resource ID under source, checks the view against the
 * expected class and stores it on target. unbind sets the same fields, and then target, back to
 * null. The fields that setData, startPackageBuyTask and the click handlers read are null before
 * the constructor runs and after unbind.
 */
package com.alterex.eagle.personal;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.alterex.eagle.R;
import com.alterex.eagle.view.FontsTextView;
import com.alterex.eagle.view.VerticalListView;
import com.alterex.eagle.view.XEditText;

/**
 * T lets a subclass of the activity reuse these bindings.
 */
public class BuyContractConfirmActivity_ViewBinding<T extends BuyContractConfirmActivity> implements Unbinder {
  /**
   * Held only until unbind. A null value marks the bindings as cleared.
   */
  protected T target;

  @UiThread
  public BuyContractConfirmActivity_ViewBinding(final T target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the ID is missing or the view is of another class, and the
    // quoted description names the field in that error.
    target.btnBuyPackageCommit = Utils.findRequiredViewAsType(source, R.id.btn_buy_package_commit, "field 'btnBuyPackageCommit'", Button.class);
    target.tvTypeName = Utils.findRequiredViewAsType(source, R.id.tv_type_name, "field 'tvTypeName'", TextView.class);
    target.tvCar = Utils.findRequiredViewAsType(source, R.id.tv_car, "field 'tvCar'", TextView.class);
    target.tvBike = Utils.findRequiredViewAsType(source, R.id.tv_bike, "field 'tvBike'", TextView.class);
    target.tv_month_shield = Utils.findRequiredViewAsType(source, R.id.tv_month_shield, "field 'tv_month_shield'", TextView.class);
    target.tvEffectiveTime = Utils.findRequiredViewAsType(source, R.id.tv_effective_time, "field 'tvEffectiveTime'", TextView.class);
    target.tvPrice = Utils.findRequiredViewAsType(source, R.id.tv_price, "field 'tvPrice'", TextView.class);
    target.tv_total_price = Utils.findRequiredViewAsType(source, R.id.tv_total_price, "field 'tv_total_price'", TextView.class);
    // Both lists are custom VerticalListView types, so the layout must declare that class for
    // these IDs.
    target.lv_coupon = Utils.findRequiredViewAsType(source, R.id.lv_coupon, "field 'lv_coupon'", VerticalListView.class);
    target.lv_entity = Utils.findRequiredViewAsType(source, R.id.lv_entity, "field 'lv_entity'", VerticalListView.class);
    target.tvCouponDetail = Utils.findRequiredViewAsType(source, R.id.tv_coupon_detail, "field 'tvCouponDetail'", TextView.class);
    target.tvReceiverName = Utils.findRequiredViewAsType(source, R.id.tv_receiver_name, "field 'tvReceiverName'", TextView.class);
    target.tvReceiverPhone = Utils.findRequiredViewAsType(source, R.id.tv_receiver_phone, "field 'tvReceiverPhone'", TextView.class);
    target.tvAddress = Utils.findRequiredViewAsType(source, R.id.tv_address, "field 'tvAddress'", TextView.class);
    target.tvRechargeAccount = Utils.findRequiredViewAsType(source, R.id.tv_recharge_account, "field 'tvRechargeAccount'", FontsTextView.class);
    target.tvRechargePayCost = Utils.findRequiredViewAsType(source, R.id.tv_recharge_pay_cost, "field 'tvRechargePayCost'", FontsTextView.class);
    target.cbPayAlipay = Utils.findRequiredViewAsType(source, R.id.cb_pay_alipay, "field 'cbPayAlipay'", CheckBox.class);
    target.llAlipay = Utils.findRequiredViewAsType(source, R.id.ll_alipay, "field 'llAlipay'", RelativeLayout.class);
    target.cbPayWeixin = Utils.findRequiredViewAsType(source, R.id.cb_pay_weixin, "field 'cbPayWeixin'", CheckBox.class);
    target.llWeixin = Utils.findRequiredViewAsType(source, R.id.ll_weixin, "field 'llWeixin'", RelativeLayout.class);
    // Bound as a LinearLayout, which must match the type of the consignee block in the layout.
    target.ll_consigness = Utils.findRequiredViewAsType(source, R.id.ll_consigness, "field 'll_consigness'", LinearLayout.class);
    target.edt_leave_message = Utils.findRequiredViewAsType(source, R.id.edt_leave_message, "field 'edt_leave_message'", XEditText.class);
    target.ivAvatar = Utils.findRequiredViewAsType(source, R.id.iv_avatar, "field 'ivAvatar'", ImageView.class);
    target.iv_line = Utils.findRequiredViewAsType(source, R.id.iv_line, "field 'iv_line'", ImageView.class);
    target.tv_recharge_duration = Utils.findRequiredViewAsType(source, R.id.tv_recharge_duration, "field 'tv_recharge_duration'", FontsTextView.class);
  }

  @CallSuper
  @Override
  public void unbind() {
    T target = this.target;
    // A second call throws, because the first call nulled target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Clears exactly the fields the constructor set, in the same order.
    target.btnBuyPackageCommit = null;
    target.tvTypeName = null;
    target.tvCar = null;
    target.tvBike = null;
    target.tv_month_shield = null;
    target.tvEffectiveTime = null;
    target.tvPrice = null;
    target.tv_total_price = null;
    target.lv_coupon = null;
    target.lv_entity = null;
    target.tvCouponDetail = null;
    target.tvReceiverName = null;
    target.tvReceiverPhone = null;
    target.tvAddress = null;
    target.tvRechargeAccount = null;
    target.tvRechargePayCost = null;
    target.cbPayAlipay = null;
    target.llAlipay = null;
    target.cbPayWeixin = null;
    target.llWeixin = null;
    target.ll_consigness = null;
    target.edt_leave_message = null;
    target.ivAvatar = null;
    target.iv_line = null;
    target.tv_recharge_duration = null;

    // Dropping target last is what makes a repeated unbind fail.
    this.target = null;
  }
}
