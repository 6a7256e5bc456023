/*
 * Connects a MyPackageHolder's nine view fields to views looked up by id in the row's root view,
 * and releases them again in unbind. Construction belongs on the UI thread and must come before
 * any bind, since MyPackageHolder dereferences these fields without null checks.
 */
package com.alterex.eagle.adapter.personal.holder;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.alterex.eagle.R;

public class MyPackageHolder_ViewBinding<T extends MyPackageHolder> implements Unbinder {
  protected T target;

  @UiThread
  public MyPackageHolder_ViewBinding(T target, View source) {
    this.target = target;

    // A missing id or a view of another class makes the lookup throw, naming the field quoted
    // here.
    target.tvType = Utils.findRequiredViewAsType(source, R.id.tv_type, "field 'tvType'", TextView.class);
    target.tvCar = Utils.findRequiredViewAsType(source, R.id.tv_car, "field 'tvCar'", TextView.class);
    target.tvCarSheild = Utils.findRequiredViewAsType(source, R.id.tv_car_sheild, "field 'tvCarSheild'", TextView.class);
    target.tvBike = Utils.findRequiredViewAsType(source, R.id.tv_bike, "field 'tvBike'", TextView.class);
    target.tvBikeSheild = Utils.findRequiredViewAsType(source, R.id.tv_bike_sheild, "field 'tvBikeSheild'", TextView.class);
    target.tvTaocanTime = Utils.findRequiredViewAsType(source, R.id.tv_taocan_time, "field 'tvTaocanTime'", TextView.class);
    target.ivTime = Utils.findRequiredViewAsType(source, R.id.iv_time, "field 'ivTime'", ImageView.class);
    target.rlCar = Utils.findRequiredViewAsType(source, R.id.rl_car, "field 'rlCar'", RelativeLayout.class);
    target.rlBike = Utils.findRequiredViewAsType(source, R.id.rl_bike, "field 'rlBike'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Unbinding is one-shot: the target reference is nulled at the end, so a repeat call throws
    // IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Clearing the fields lets the holder drop its views; binding data to the holder after this
    // would dereference nulls.
    target.tvType = null;
    target.tvCar = null;
    target.tvCarSheild = null;
    target.tvBike = null;
    target.tvBikeSheild = null;
    target.tvTaocanTime = null;
    target.ivTime = null;
    target.rlCar = null;
    target.rlBike = null;

    this.target = null;
  }
}
