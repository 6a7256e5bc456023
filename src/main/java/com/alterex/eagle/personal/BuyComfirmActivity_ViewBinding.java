/*
 * Connects BuyComfirmActivity's view fields to the views of its layout and later clears them
 * again. The constructor looks up each view by id in the given source view and stores it, cast to
 * the field's type, directly in the target's field; unbind sets the same fields to null so the
 * activity stops holding the views. The fields handled here must match the activity's @BindView
 * annotations one for one.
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
 * The target is held from construction until unbind; a null target marks the bindings as cleared.
 */
public class BuyComfirmActivity_ViewBinding<T extends BuyComfirmActivity> implements Unbinder {
  protected T target;

  /**
   * Must run on the UI thread before the activity reads any bound field; findRequiredViewAsType
   * throws when an id is missing from source or the view is of another class, and the quoted field
   * name appears in that error.
   */
  @UiThread
  public BuyComfirmActivity_ViewBinding(T target, View source) {
    this.target = target;

    // Each assignment writes a package-private field directly, which is why this class sits in the
    // activity's package.
    target.btnBuyPackageCommit = Utils.findRequiredViewAsType(source, R.id.btn_buy_package_commit, "field 'btnBuyPackageCommit'", Button.class);
    target.tvTypeName = Utils.findRequiredViewAsType(source, R.id.tv_type_name, "field 'tvTypeName'", TextView.class);
    target.tvCar = Utils.findRequiredViewAsType(source, R.id.tv_car, "field 'tvCar'", TextView.class);
    target.tvBike = Utils.findRequiredViewAsType(source, R.id.tv_bike, "field 'tvBike'", TextView.class);
    target.tvEffectiveTime = Utils.findRequiredViewAsType(source, R.id.tv_effective_time, "field 'tvEffectiveTime'", TextView.class);
    target.tvPrice = Utils.findRequiredViewAsType(source, R.id.tv_price, "field 'tvPrice'", TextView.class);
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
    target.ll_consigness = Utils.findRequiredViewAsType(source, R.id.ll_consigness, "field 'll_consigness'", LinearLayout.class);
    target.edt_leave_message = Utils.findRequiredViewAsType(source, R.id.edt_leave_message, "field 'edt_leave_message'", XEditText.class);
    target.ivAvatar = Utils.findRequiredViewAsType(source, R.id.iv_avatar, "field 'ivAvatar'", ImageView.class);
    target.iv_line = Utils.findRequiredViewAsType(source, R.id.iv_line, "field 'iv_line'", ImageView.class);
    target.iv_hot = Utils.findRequiredViewAsType(source, R.id.iv_hot, "field 'iv_hot'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind call fails here with IllegalStateException rather than passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Each field assigned in the constructor is nulled here, so adding a bound field means adding
    // it in both places.
    target.btnBuyPackageCommit = null;
    target.tvTypeName = null;
    target.tvCar = null;
    target.tvBike = null;
    target.tvEffectiveTime = null;
    target.tvPrice = null;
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
    target.iv_hot = null;

    // Clearing the target last marks this binding as used, which the check above depends on.
    this.target = null;
  }
}
