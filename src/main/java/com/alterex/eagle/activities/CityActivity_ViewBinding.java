/*
 * Wires CityActivity's six view fields (the list, location text, hot switch, side bar hint, index
 * bar and parent layout) to views found by id under a source view. unbind reverses this by nulling
 * each field and then target, so a binding can be cleared only once.
 */
package com.alterex.eagle.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.alterex.eagle.R;

import com.mcxtzhang.indexlib.IndexBar.widget.IndexBar;

/**
 * Binds the annotated views of CityActivity to the views in its layout.
 */
public class CityActivity_ViewBinding<T extends CityActivity> implements Unbinder {
  /**
   * Kept so that unbind can reach the fields; cleared to null at the end of unbind.
   */
  protected T target;

  @UiThread
  public CityActivity_ViewBinding(T target, View source) {
    this.target = target;

    // Each lookup throws, naming the field, when a view is missing or has another type.
    target.rv = Utils.findRequiredViewAsType(source, R.id.rv, "field 'rv'", RecyclerView.class);
    target.tvLocation = Utils.findRequiredViewAsType(source, R.id.tv_location, "field 'tvLocation'", TextView.class);
    target.sHot = Utils.findRequiredViewAsType(source, R.id.s_hot, "field 'sHot'", Switch.class);
    target.tvSideBarHint = Utils.findRequiredViewAsType(source, R.id.tv_side_bar_hint, "field 'tvSideBarHint'", TextView.class);
    target.indexBar = Utils.findRequiredViewAsType(source, R.id.index_bar, "field 'indexBar'", IndexBar.class);
    target.llParent = Utils.findRequiredViewAsType(source, R.id.ll_parent, "field 'llParent'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind finds target null and throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.rv = null;
    target.tvLocation = null;
    target.sHot = null;
    target.tvSideBarHint = null;
    target.indexBar = null;
    target.llParent = null;

    this.target = null;
  }
}
