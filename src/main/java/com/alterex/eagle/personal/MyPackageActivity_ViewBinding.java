/*
 * Binds the activity's four view fields to views found by id under the given root, failing if any
 * view is missing or of the wrong type. unbind sets those fields back to null and drops the
 * target, so it can run only once.
 */
package com.alterex.eagle.personal;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.alterex.eagle.R;

import in.srain.cube.views.ptr.PtrFrameLayout;

public class MyPackageActivity_ViewBinding<T extends MyPackageActivity> implements Unbinder {
  protected T target;

  @UiThread
  public MyPackageActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.lvMyPackage = Utils.findRequiredViewAsType(source, R.id.lv_my_package, "field 'lvMyPackage'", ListView.class);
    target.ptrFrameLayout = Utils.findRequiredViewAsType(source, R.id.ptr_my_package, "field 'ptrFrameLayout'", PtrFrameLayout.class);
    target.rlEmpty = Utils.findRequiredViewAsType(source, R.id.rl_empty, "field 'rlEmpty'", RelativeLayout.class);
    target.rlMyPackage = Utils.findRequiredViewAsType(source, R.id.rl_my_package, "field 'rlMyPackage'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.lvMyPackage = null;
    target.ptrFrameLayout = null;
    target.rlEmpty = null;
    target.rlMyPackage = null;

    this.target = null;
  }
}
