/*
 * Butter Knife binding for MyCheckActivity: the constructor looks up each bound view in the source
 * view and assigns it to the activity's field, and unbind clears those fields again.
 */
package com.alterex.eagle.personal;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.alterex.eagle.R;

import in.srain.cube.views.ptr.PtrFrameLayout;

public class MyCheckActivity_ViewBinding<T extends MyCheckActivity> implements Unbinder {
  protected T target;

  @UiThread
  public MyCheckActivity_ViewBinding(T target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the view is absent or has another type, naming the field in
    // the message.
    target.lvMyCheck = Utils.findRequiredViewAsType(source, R.id.lv_my_check, "field 'lvMyCheck'", ListView.class);
    target.ptrFrameLayout = Utils.findRequiredViewAsType(source, R.id.ptrFrameLayout, "field 'ptrFrameLayout'", PtrFrameLayout.class);
    target.rlEmpty = Utils.findRequiredViewAsType(source, R.id.rl_empty, "field 'rlEmpty'", RelativeLayout.class);
    target.rlMyCheck = Utils.findRequiredViewAsType(source, R.id.rl_my_check, "field 'rlMyCheck'", RelativeLayout.class);
    target.glLeft = Utils.findRequiredViewAsType(source, R.id.gl_left, "field 'glLeft'", ImageButton.class);
  }

  @CallSuper
  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind throws because target was cleared to null by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.lvMyCheck = null;
    target.ptrFrameLayout = null;
    target.rlEmpty = null;
    target.rlMyCheck = null;
    target.glLeft = null;

    this.target = null;
  }
}
