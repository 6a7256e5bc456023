/*
 * Binds the five view fields of CompanyChargeListActivity from a root view in the constructor, and
 * sets them back to null in unbind. The activity relies on those fields being bound before it uses
 * them.
 */
package com.alterex.eagle.company;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.alterex.eagle.R;
import com.alterex.eagle.view.FontsTextView;

import in.srain.cube.views.ptr.PtrFrameLayout;

public class CompanyChargeListActivity_ViewBinding<T extends CompanyChargeListActivity> implements Unbinder {
  protected T target;

  @UiThread
  public CompanyChargeListActivity_ViewBinding(T target, View source) {
    this.target = target;

    // Each lookup finds the id under source and casts the view to the given type; the quoted text
    // names the field in the error raised when the view is missing.
    target.glRight = Utils.findRequiredViewAsType(source, R.id.gl_right, "field 'glRight'", ImageButton.class);
    target.gl_txt_right = Utils.findRequiredViewAsType(source, R.id.gl_txt_right, "field 'gl_txt_right'", FontsTextView.class);
    target.lvCompanyCharge = Utils.findRequiredViewAsType(source, R.id.lv_company_charge, "field 'lvCompanyCharge'", ListView.class);
    target.ptrFrameLayout = Utils.findRequiredViewAsType(source, R.id.ptr_company_charge, "field 'ptrFrameLayout'", PtrFrameLayout.class);
    target.rlCompanyCharge = Utils.findRequiredViewAsType(source, R.id.rl_company_charge, "field 'rlCompanyCharge'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind throws, because target is cleared at the end of the first one.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.glRight = null;
    target.gl_txt_right = null;
    target.lvCompanyCharge = null;
    target.ptrFrameLayout = null;
    target.rlCompanyCharge = null;

    this.target = null;
  }
}
