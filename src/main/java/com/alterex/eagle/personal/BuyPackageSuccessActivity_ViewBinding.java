/*
 * Binds the fourteen views of the package purchase success screen to fields of
 * BuyPackageSuccessActivity and clears them again. The constructor resolves each view by id under
 * the given root and writes it into the target. unbind nulls the same fields and forgets the
 * target. Outside the span between binding and unbind, the activity's view fields are null.
 */
package com.alterex.eagle.personal;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.alterex.eagle.R;
import com.alterex.eagle.view.MyScrollView;

/**
 * 购买优惠包月成功界面
 */
public class BuyPackageSuccessActivity_ViewBinding<T extends BuyPackageSuccessActivity> implements Unbinder {
  protected T target;

  @UiThread
  public BuyPackageSuccessActivity_ViewBinding(T target, View source) {
    this.target = target;

    // Every lookup is required. A missing id, or a view of another class, throws with the quoted
    // field name, so the layout must hold all these ids with matching types.
    target.tvCarNum = Utils.findRequiredViewAsType(source, R.id.tv_car_num, "field 'tvCarNum'", TextView.class);
    target.rlCarNum = Utils.findRequiredViewAsType(source, R.id.rl_car_num, "field 'rlCarNum'", RelativeLayout.class);
    target.tvBikeNum = Utils.findRequiredViewAsType(source, R.id.tv_bike_num, "field 'tvBikeNum'", TextView.class);
    target.rlBikeNum = Utils.findRequiredViewAsType(source, R.id.rl_bike_num, "field 'rlBikeNum'", RelativeLayout.class);
    target.lv_coupon = Utils.findRequiredViewAsType(source, R.id.lv_coupon, "field 'lv_coupon'", ListView.class);
    target.lv_entity = Utils.findRequiredViewAsType(source, R.id.lv_entity, "field 'lv_entity'", ListView.class);
    target.tvRechargeCost = Utils.findRequiredViewAsType(source, R.id.tv_recharge_cost, "field 'tvRechargeCost'", TextView.class);
    target.tvChangeShield = Utils.findRequiredViewAsType(source, R.id.tv_change_shield, "field 'tvChangeShield'", TextView.class);
    // osl_layout is cast to the app's MyScrollView, so that layout element must be that class or a
    // subclass of it.
    target.oslLayout = Utils.findRequiredViewAsType(source, R.id.osl_layout, "field 'oslLayout'", MyScrollView.class);
    target.llSuccess = Utils.findRequiredViewAsType(source, R.id.ll_success, "field 'llSuccess'", LinearLayout.class);
    target.rlSuccess = Utils.findRequiredViewAsType(source, R.id.rl_success, "field 'rlSuccess'", RelativeLayout.class);
    target.tv_coupon_tips = Utils.findRequiredViewAsType(source, R.id.tv_coupon_tips, "field 'tv_coupon_tips'", TextView.class);
    target.tv_entity_tips = Utils.findRequiredViewAsType(source, R.id.tv_entity_tips, "field 'tv_entity_tips'", TextView.class);
    target.glLeft = Utils.findRequiredViewAsType(source, R.id.gl_left, "field 'glLeft'", ImageButton.class);
  }

  @Override
  @CallSuper public void unbind() {
    T target = this.target;
    // Calling unbind twice throws, because the first call already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.tvCarNum = null;
    target.rlCarNum = null;
    target.tvBikeNum = null;
    target.rlBikeNum = null;
    target.lv_coupon = null;
    target.lv_entity = null;
    target.tvRechargeCost = null;
    target.tvChangeShield = null;
    target.oslLayout = null;
    target.llSuccess = null;
    target.rlSuccess = null;
    target.tv_coupon_tips = null;
    target.tv_entity_tips = null;
    target.glLeft = null;

    // Dropping the target last makes later calls fail at once instead of nulling fields of a
    // released activity.
    this.target = null;
  }
}
