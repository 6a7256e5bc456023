/*
 * Looks up each view of the company home screen inside a root view by its resource id and stores
 * it, cast to its declared widget type, in the matching field of a CompanyHomeActivity. unbind
 * later sets every one of those fields back to null. The constructor must run before the activity
 * reads any of these fields. unbind may run only once per instance, because a second call finds
 * the target already cleared and throws.
 */
package com.alterex.eagle.company;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.alterex.eagle.R;
import com.alterex.eagle.view.CircleImageView;
import com.alterex.eagle.view.CustomViewPager;
import com.alterex.eagle.view.FontsTextView;
import com.alterex.eagle.view.MyScrollView;

import in.srain.cube.views.ptr.PtrFrameLayout;

public class CompanyHomeActivity_ViewBinding<T extends CompanyHomeActivity> implements Unbinder {
  /**
   * Activity whose fields are filled. It is held until unbind sets it to null, and that null is
   * what marks the binding as spent.
   */
  protected T target;

  /**
   * ButterKnife's findRequiredViewAsType throws IllegalStateException when an id is absent from
   * source or the view is not of the requested class. The quoted field text only feeds that error
   * message. A layout missing any of these 32 ids therefore fails here at construction, not later
   * with a NullPointerException on first use.
   */
  @UiThread
  public CompanyHomeActivity_ViewBinding(T target, View source) {
    // Stored before any lookup so that unbind can later reach the same activity whose fields were
    // set here.
    this.target = target;

    target.civUserPortrait = Utils.findRequiredViewAsType(source, R.id.civ_user_portrait, "field 'civUserPortrait'", CircleImageView.class);
    target.tvUserName = Utils.findRequiredViewAsType(source, R.id.tv_user_name, "field 'tvUserName'", FontsTextView.class);
    target.tvUserPhone = Utils.findRequiredViewAsType(source, R.id.tv_user_phone, "field 'tvUserPhone'", FontsTextView.class);
    target.tvCompanyName = Utils.findRequiredViewAsType(source, R.id.tv_company_name, "field 'tvCompanyName'", FontsTextView.class);
    target.ivNewMsg = Utils.findRequiredViewAsType(source, R.id.iv_new_msg, "field 'ivNewMsg'", ImageView.class);
    target.ivNewMsgCrirle = Utils.findRequiredViewAsType(source, R.id.iv_new_msg_crirle, "field 'ivNewMsgCrirle'", ImageView.class);
    target.rlNewMsg = Utils.findRequiredViewAsType(source, R.id.rl_new_msg, "field 'rlNewMsg'", RelativeLayout.class);
    target.ivSlideSetting = Utils.findRequiredViewAsType(source, R.id.iv_slide_setting, "field 'ivSlideSetting'", ImageView.class);
    target.rlSetting = Utils.findRequiredViewAsType(source, R.id.rl_setting, "field 'rlSetting'", RelativeLayout.class);
    target.rlLogin = Utils.findRequiredViewAsType(source, R.id.rl_login, "field 'rlLogin'", RelativeLayout.class);
    target.tvLocation = Utils.findRequiredViewAsType(source, R.id.tv_location, "field 'tvLocation'", TextView.class);
    target.rlStartCharge = Utils.findRequiredViewAsType(source, R.id.rl_start_charge, "field 'rlStartCharge'", RelativeLayout.class);
    target.tvRemainQuantity = Utils.findRequiredViewAsType(source, R.id.tv_remain_quantity, "field 'tvRemainQuantity'", TextView.class);
    target.tvUsedQuantity = Utils.findRequiredViewAsType(source, R.id.tv_used_quantity, "field 'tvUsedQuantity'", TextView.class);
    target.tvRecord = Utils.findRequiredViewAsType(source, R.id.tv_record, "field 'tvRecord'", TextView.class);
    target.rbCompanyCharging = Utils.findRequiredViewAsType(source, R.id.rb_company_charging, "field 'rbCompanyCharging'", RadioButton.class);
    target.rbCompanyPark = Utils.findRequiredViewAsType(source, R.id.rb_company_park, "field 'rbCompanyPark'", RadioButton.class);
    target.rgCompany = Utils.findRequiredViewAsType(source, R.id.rg_company, "field 'rgCompany'", RadioGroup.class);
    target.viewpager = Utils.findRequiredViewAsType(source, R.id.viewpager, "field 'viewpager'", CustomViewPager.class);
    target.svCompanyHome = Utils.findRequiredViewAsType(source, R.id.sv_company_home, "field 'svCompanyHome'", MyScrollView.class);
    target.llTop = Utils.findRequiredViewAsType(source, R.id.ll_top, "field 'llTop'", LinearLayout.class);
    // The underscore-named fields are bound exactly like the camel-case ones; only the resource id
    // and the target field have to match the layout and the activity.
    target.ll_bar = Utils.findRequiredViewAsType(source, R.id.ll_bar, "field 'll_bar'", LinearLayout.class);
    target.ll_bottom = Utils.findRequiredViewAsType(source, R.id.ll_bottom, "field 'll_bottom'", LinearLayout.class);
    target.rl_top_temp = Utils.findRequiredViewAsType(source, R.id.rl_top_temp, "field 'rl_top_temp'", RelativeLayout.class);
    target.rl_setting_temp = Utils.findRequiredViewAsType(source, R.id.rl_setting_temp, "field 'rl_setting_temp'", RelativeLayout.class);
    target.iv_saoyisao = Utils.findRequiredViewAsType(source, R.id.iv_saoyisao, "field 'iv_saoyisao'", ImageView.class);
    target.tv_scan = Utils.findRequiredViewAsType(source, R.id.tv_scan, "field 'tv_scan'", TextView.class);
    target.ll_scan_stop = Utils.findRequiredViewAsType(source, R.id.ll_scan_stop, "field 'll_scan_stop'", LinearLayout.class);
    target.rl_new_msg_temp = Utils.findRequiredViewAsType(source, R.id.rl_new_msg_temp, "field 'rl_new_msg_temp'", RelativeLayout.class);
    target.iv_new_msg_crirle_temp = Utils.findRequiredViewAsType(source, R.id.iv_new_msg_crirle_temp, "field 'iv_new_msg_crirle_temp'", ImageView.class);
    target.rlCompanyHome = Utils.findRequiredViewAsType(source, R.id.rl_company_home, "field 'rlCompanyHome'", RelativeLayout.class);
    target.ptrFrameLayout = Utils.findRequiredViewAsType(source, R.id.ptrFrameLayout, "field 'ptrFrameLayout'", PtrFrameLayout.class);
  }

  /**
   * CallSuper obliges any overriding subclass to call this method, so that these view references
   * are still dropped.
   */
  @Override
  @CallSuper
  public void unbind() {
    // Read once into a local, so the null check and all the assignments below act on the same
    // activity.
    T target = this.target;
    // A second unbind on the same instance ends here, because the first call left the field null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.civUserPortrait = null;
    target.tvUserName = null;
    target.tvUserPhone = null;
    target.tvCompanyName = null;
    target.ivNewMsg = null;
    target.ivNewMsgCrirle = null;
    target.rlNewMsg = null;
    target.ivSlideSetting = null;
    target.rlSetting = null;
    target.rlLogin = null;
    target.tvLocation = null;
    target.rlStartCharge = null;
    target.tvRemainQuantity = null;
    target.tvUsedQuantity = null;
    target.tvRecord = null;
    target.rbCompanyCharging = null;
    target.rbCompanyPark = null;
    target.rgCompany = null;
    target.viewpager = null;
    target.svCompanyHome = null;
    target.llTop = null;
    target.ll_bar = null;
    target.ll_bottom = null;
    target.rl_top_temp = null;
    target.rl_setting_temp = null;
    target.iv_saoyisao = null;
    target.tv_scan = null;
    target.ll_scan_stop = null;
    target.rl_new_msg_temp = null;
    target.iv_new_msg_crirle_temp = null;
    target.rlCompanyHome = null;
    target.ptrFrameLayout = null;

    // Clearing the binding's own reference releases the activity and arms the guard above against
    // a repeated call.
    this.target = null;
  }
}
