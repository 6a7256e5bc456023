/*
 * Looks up the filter button by id in the row view and stores it in the holder's btnFilter. unbind
 * clears that field and then the target itself, so a repeated unbind throws IllegalStateException.
 */
package com.alterex.eagle.adapter.filter.holder;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.alterex.eagle.R;
import com.alterex.eagle.view.map.FilterButton;

public class StopCostHolder_ViewBinding<T extends StopCostHolder> implements Unbinder {
  protected T target;

  @UiThread
  public StopCostHolder_ViewBinding(T target, View source) {
    this.target = target;

    target.btnFilter = Utils.findRequiredViewAsType(source, R.id.btn_filter, "field 'btnFilter'", FilterButton.class);
  }

  @Override
  @CallSuper public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.btnFilter = null;

    this.target = null;
  }
}
