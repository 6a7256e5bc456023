/*
 * Connects a CarrieroperatorHolder to its row view by finding the image view and the radio button
 * by id and storing them in the holder's fields. unbind nulls both fields and the target. Calling
 * unbind a second time throws IllegalStateException, because target is already null.
 */
package com.alterex.eagle.adapter.filter.holder;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.RadioButton;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.alterex.eagle.R;
import com.alterex.eagle.view.CustomShapeImageView;

public class CarrieroperatorHolder_ViewBinding<T extends CarrieroperatorHolder> implements Unbinder {
  protected T target;

  @UiThread
  public CarrieroperatorHolder_ViewBinding(T target, View source) {
    this.target = target;

    target.iv = Utils.findRequiredViewAsType(source, R.id.iv, "field 'iv'", CustomShapeImageView.class);
    target.rb = Utils.findRequiredViewAsType(source, R.id.rb, "field 'rb'", RadioButton.class);
  }

  @Override
  @CallSuper public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.iv = null;
    target.rb = null;

    this.target = null;
  }
}
