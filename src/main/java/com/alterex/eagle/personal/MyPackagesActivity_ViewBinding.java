/*
 * Looks up the page's views by id, assigns each one to the matching activity field, and unbind
 * nulls them all so the activity no longer refers to the layout. The tabs, pager, empty view and
 * package view are only bound here; any link between them is left to the activity.
 */
package com.alterex.eagle.personal;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.alterex.eagle.R;
import com.alterex.eagle.view.FontsTextView;
import com.alterex.eagle.view.MarqueeTextView;

/**
 * Binds the annotated views of MyPackagesActivity to the views in its layout.
 */
public class MyPackagesActivity_ViewBinding<T extends MyPackagesActivity> implements Unbinder {
  protected T target;

  @UiThread
  public MyPackagesActivity_ViewBinding(T target, View source) {
    this.target = target;

    // Each lookup throws an exception that names the field when its id is missing or the view has
    // another type, so the activity never receives a null field from a successful bind.
    target.glLeft = Utils.findRequiredViewAsType(source, R.id.gl_left, "field 'glLeft'", ImageButton.class);
    target.glTitle = Utils.findRequiredViewAsType(source, R.id.gl_title, "field 'glTitle'", MarqueeTextView.class);
    target.glTxtRight = Utils.findRequiredViewAsType(source, R.id.gl_txt_right, "field 'glTxtRight'", FontsTextView.class);
    // tabLayout and viewPager are bound as two separate views; nothing here connects the tabs to
    // the pages.
    target.tabLayout = Utils.findRequiredViewAsType(source, R.id.tabLayout, "field 'tabLayout'", TabLayout.class);
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.viewPager, "field 'viewPager'", ViewPager.class);
    target.rlEmpty = Utils.findRequiredViewAsType(source, R.id.rl_empty, "field 'rlEmpty'", RelativeLayout.class);
    target.rlMyPackage = Utils.findRequiredViewAsType(source, R.id.rl_my_package, "field 'rlMyPackage'", RelativeLayout.class);
  }

  /**
   * The target field is cleared last, so a second call finds it null and throws rather than
   * passing silently.
   */
  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.glLeft = null;
    target.glTitle = null;
    target.glTxtRight = null;
    target.tabLayout = null;
    target.viewPager = null;
    target.rlEmpty = null;
    target.rlMyPackage = null;

    this.target = null;
  }
}
