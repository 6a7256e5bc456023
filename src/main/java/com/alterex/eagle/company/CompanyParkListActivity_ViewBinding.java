/*
 * Finds the six views of the company park list screen in a root view by resource id and stores
 * each, cast to its widget type, in the matching field of a CompanyParkListActivity. unbind nulls
 * those fields again and may run only once per instance, since a second call finds the target
 * cleared and throws.
 */
package com.alterex.eagle.company;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.alterex.eagle.R;
import com.alterex.eagle.view.FontsTextView;

import in.srain.cube.views.ptr.PtrFrameLayout;

public class CompanyParkListActivity_ViewBinding<T extends CompanyParkListActivity> implements Unbinder {
  /**
   * Activity being filled. It becomes null after unbind, and the guard there relies on that.
   */
  protected T target;

  /**
   * Each lookup throws IllegalStateException if the id is missing from source or the view has a
   * different class. The quoted text is used only in that message.
   */
  @UiThread
  public CompanyParkListActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.gl_txt_right = Utils.findRequiredViewAsType(source, R.id.gl_txt_right, "field 'gl_txt_right'", FontsTextView.class);
    target.glRight = Utils.findRequiredViewAsType(source, R.id.gl_right, "field 'glRight'", ImageButton.class);
    target.tvLocation = Utils.findRequiredViewAsType(source, R.id.tv_location, "field 'tvLocation'", TextView.class);
    target.lvCompanyParkList = Utils.findRequiredViewAsType(source, R.id.lv_company_park_list, "field 'lvCompanyParkList'", ListView.class);
    target.pfl_refresh = Utils.findRequiredViewAsType(source, R.id.ptr_layout, "field 'pfl_refresh'", PtrFrameLayout.class);
    target.rlCompany = Utils.findRequiredViewAsType(source, R.id.rl_company, "field 'rlCompany'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Reached on a second unbind, because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.gl_txt_right = null;
    target.glRight = null;
    target.tvLocation = null;
    target.lvCompanyParkList = null;
    target.pfl_refresh = null;
    target.rlCompany = null;

    // Releases the activity and makes any later unbind call fail at the check above.
    this.target = null;
  }
}
