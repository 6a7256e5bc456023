/*
 * Injects the two TextViews of PackageCouponEntityHolder from an inflated row view and later
 * clears them.
 */
package com.alterex.eagle.adapter.personal.holder;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.alterex.eagle.R;

public class PackageCouponEntityHolder_ViewBinding<T extends PackageCouponEntityHolder> implements Unbinder {
  protected T target;

  @UiThread
  public PackageCouponEntityHolder_ViewBinding(T target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing or the view is not a TextView, and the quoted field
    // name appears in that error.
    target.tvCoupon = Utils.findRequiredViewAsType(source, R.id.tv_coupon, "field 'tvCoupon'", TextView.class);
    target.tvCouponDetails = Utils.findRequiredViewAsType(source, R.id.tv_coupon_details, "field 'tvCouponDetails'", TextView.class);
  }

  @Override
  @CallSuper public void unbind() {
    T target = this.target;
    // Unbinding twice throws, because the first call nulls target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.tvCoupon = null;
    target.tvCouponDetails = null;

    this.target = null;
  }
}
