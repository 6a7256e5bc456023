/*
 * Wires a search history row's name text and show button to views found by id in the row's view.
 * unbind nulls both fields and then target, so it can be called only once.
 */
package com.alterex.eagle.adapter.search.holder;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.alterex.eagle.R;
import com.alterex.eagle.view.FontsTextView;

/**
 * Binds the name and the show button to their views in the inflated row.
 */
public class SearchHistoryHolder_ViewBinding<T extends SearchHistoryHolder> implements Unbinder {
  protected T target;

  @UiThread
  public SearchHistoryHolder_ViewBinding(T target, View source) {
    this.target = target;

    target.name = Utils.findRequiredViewAsType(source, R.id.name, "field 'name'", FontsTextView.class);
    // ibtnShow is bound as a plain ImageView; each lookup throws, naming the field, when the id is
    // missing or the type differs.
    target.ibtnShow = Utils.findRequiredViewAsType(source, R.id.ibtn_show, "field 'ibtnShow'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.name = null;
    target.ibtnShow = null;

    this.target = null;
  }
}
