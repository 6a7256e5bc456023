/*
 * Binds three required views of the address screen onto the activity's fields by id and clears
 * them again on unbind.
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

public class AddressManageActivity_ViewBinding<T extends AddressManageActivity> implements Unbinder {
  protected T target;

  @UiThread
  public AddressManageActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.lvAddressManage = Utils.findRequiredViewAsType(source, R.id.lv_address_manage, "field 'lvAddressManage'", ListView.class);
    target.rlEmpty = Utils.findRequiredViewAsType(source, R.id.rl_empty, "field 'rlEmpty'", RelativeLayout.class);
    target.rlManageAddress = Utils.findRequiredViewAsType(source, R.id.rl_manage_address, "field 'rlManageAddress'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind throws, because the target is nulled below after the first one.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.lvAddressManage = null;
    target.rlEmpty = null;
    target.rlManageAddress = null;

    this.target = null;
  }
}
