/*
 * Fills the tabs and vpMain fields of a ChargeOrderActivity from a view tree and clears them
 * again. The constructor must run before unbind, and unbind may run only once per binding.
 */
package com.alterex.eagle.personal.scancharge;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.alterex.eagle.R;

import net.lucode.hackware.magicindicator.MagicIndicator;

/**
 * Binds the tab indicator and the pager of ChargeOrderActivity.
 */
public class ChargeOrderActivity_ViewBinding<T extends ChargeOrderActivity> implements Unbinder {
  protected T target;

  @UiThread
  public ChargeOrderActivity_ViewBinding(T target, View source) {
    this.target = target;

    // Both views must exist in source under these ids and have these types, or binding fails here
    // rather than at first use.
    target.tabs = Utils.findRequiredViewAsType(source, R.id.tabs, "field 'tabs'", MagicIndicator.class);
    target.vpMain = Utils.findRequiredViewAsType(source, R.id.vp_main, "field 'vpMain'", ViewPager.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind finds target already cleared and throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.tabs = null;
    target.vpMain = null;

    this.target = null;
  }
}
