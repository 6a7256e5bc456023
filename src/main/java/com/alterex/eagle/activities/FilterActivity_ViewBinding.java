/*
 * Wires FilterActivity's single fv field to the FilterView with id fv under a source view; unbind
 * nulls it and then target, so a second unbind throws.
 */
package com.alterex.eagle.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.alterex.eagle.R;
import com.alterex.eagle.view.map.FilterView;

/**
 * Binds fv to the filter view in the layout.
 */
public class FilterActivity_ViewBinding<T extends FilterActivity> implements Unbinder {
  protected T target;

  @UiThread
  public FilterActivity_ViewBinding(T target, View source) {
    this.target = target;

    // Throws, naming fv, if the layout has no such view or it is not a FilterView.
    target.fv = Utils.findRequiredViewAsType(source, R.id.fv, "field 'fv'", FilterView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.fv = null;

    this.target = null;
  }
}
