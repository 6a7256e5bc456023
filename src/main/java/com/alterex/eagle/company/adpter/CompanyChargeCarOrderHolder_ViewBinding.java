/*
 * Binds a charging-order list row to its holder: the constructor looks up each child view of the
 * row's root by resource id and stores it in the matching holder field, and unbind() later clears
 * those fields. All lookups go through ButterKnife's Utils, so a layout missing any listed id
 * fails at construction rather than leaving a field null. The binding keeps its holder in target
 * until unbind() runs, after which target is null and a second unbind() call throws.
 */
package com.alterex.eagle.company.adpter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.alterex.eagle.R;
import com.alterex.eagle.view.FontsTextView;

/**
 * T is bounded by CompanyChargeCarOrderHolder, so the same binding can fill the fields of that
 * holder or of any subclass that shares its layout.
 */
public class CompanyChargeCarOrderHolder_ViewBinding<T extends CompanyChargeCarOrderHolder> implements Unbinder {
  /**
   * Non-null from construction until unbind(); unbind() uses null as the marker that the bindings
   * are already gone.
   */
  protected T target;

  @UiThread
  public CompanyChargeCarOrderHolder_ViewBinding(T target, View source) {
    this.target = target;

    // The quoted field description is only used to build the error message when the id is absent
    // or the view is not a TextView.
    target.tv_charge_name = Utils.findRequiredViewAsType(source, R.id.item_list_order_charge_name, "field 'tv_charge_name'", TextView.class);
    target.tv_order_create = Utils.findRequiredViewAsType(source, R.id.item_list_order_time, "field 'tv_order_create'", TextView.class);
    target.rlOne = Utils.findRequiredViewAsType(source, R.id.rl_one, "field 'rlOne'", RelativeLayout.class);
    // Divider-style entries use findRequiredView, so they are typed as plain View and no cast is
    // checked.
    target.rlOneLine = Utils.findRequiredView(source, R.id.rl_one_line, "field 'rlOneLine'");
    target.tv_begin_time = Utils.findRequiredViewAsType(source, R.id.item_order_details_begin_time, "field 'tv_begin_time'", FontsTextView.class);
    target.rl_two_ll_two = Utils.findRequiredViewAsType(source, R.id.rl_two_ll_two, "field 'rl_two_ll_two'", LinearLayout.class);
    target.tv_end_time = Utils.findRequiredViewAsType(source, R.id.item_order_details_end_time, "field 'tv_end_time'", FontsTextView.class);
    target.rl_two_ll_three = Utils.findRequiredViewAsType(source, R.id.rl_two_ll_three, "field 'rl_two_ll_three'", LinearLayout.class);
    // The id and the field name do not match here: the RelativeLayout with id rl_two is stored in
    // ll_order_details, so search by id, not by field name, when editing the layout.
    target.ll_order_details = Utils.findRequiredViewAsType(source, R.id.rl_two, "field 'll_order_details'", RelativeLayout.class);
    target.tv_pile_style = Utils.findRequiredViewAsType(source, R.id.item_order_details_charge_way, "field 'tv_pile_style'", FontsTextView.class);
    target.rlThreeLlTwo = Utils.findRequiredViewAsType(source, R.id.rl_three_ll_two, "field 'rlThreeLlTwo'", LinearLayout.class);
    target.tv_duration = Utils.findRequiredViewAsType(source, R.id.item_order_details_duration, "field 'tv_duration'", FontsTextView.class);
    target.rlThreeLlThree = Utils.findRequiredViewAsType(source, R.id.rl_three_ll_three, "field 'rlThreeLlThree'", LinearLayout.class);
    target.tv_consume = Utils.findRequiredViewAsType(source, R.id.item_order_details_consume, "field 'tv_consume'", FontsTextView.class);
    target.rlThreeLlFour = Utils.findRequiredViewAsType(source, R.id.rl_three_ll_four, "field 'rlThreeLlFour'", LinearLayout.class);
    target.tv_charge_power = Utils.findRequiredViewAsType(source, R.id.item_order_details_percent, "field 'tv_charge_power'", FontsTextView.class);
    target.tv_pocket = Utils.findRequiredViewAsType(source, R.id.item_order_details_pocket, "field 'tv_pocket'", FontsTextView.class);
    target.tv_dun = Utils.findRequiredViewAsType(source, R.id.tv_dun, "field 'tv_dun'", FontsTextView.class);
    target.rlThreeLlFive = Utils.findRequiredViewAsType(source, R.id.rl_three_ll_five, "field 'rlThreeLlFive'", LinearLayout.class);
    target.itemOrderDetailsCheck = Utils.findRequiredViewAsType(source, R.id.item_order_details_check, "field 'itemOrderDetailsCheck'", FontsTextView.class);
    target.ll_end_pincode = Utils.findRequiredViewAsType(source, R.id.ll_end_pincode, "field 'll_end_pincode'", LinearLayout.class);
    target.llEndCheckInfo = Utils.findRequiredViewAsType(source, R.id.ll_end_check_info, "field 'llEndCheckInfo'", LinearLayout.class);
    target.tv_charge_tip = Utils.findRequiredViewAsType(source, R.id.tv_charge_tip, "field 'tv_charge_tip'", FontsTextView.class);
    target.llTvChargeTip = Utils.findRequiredViewAsType(source, R.id.ll_tv_charge_tip, "field 'llTvChargeTip'", LinearLayout.class);
    target.itemOrderDetailsIcon = Utils.findRequiredViewAsType(source, R.id.item_order_details_icon, "field 'itemOrderDetailsIcon'", ImageView.class);
    target.itemOrderDetailsMarking = Utils.findRequiredViewAsType(source, R.id.item_order_details_marking, "field 'itemOrderDetailsMarking'", TextView.class);
    target.rlThree = Utils.findRequiredViewAsType(source, R.id.rl_three, "field 'rlThree'", RelativeLayout.class);
    target.rl_parent_click = Utils.findRequiredViewAsType(source, R.id.rl_parent_click, "field 'rl_parent_click'", RelativeLayout.class);
    target.ll_order_detailsLine = Utils.findRequiredView(source, R.id.rl_two_line, "field 'll_order_detailsLine'");
    target.img_share = Utils.findRequiredViewAsType(source, R.id.img_share, "field 'img_share'", ImageView.class);
    // Another id/field mismatch: the TextView tv_share fills ll_order_shares, while the
    // LinearLayout item_order_details_share on the next line fills ll_order_share.
    target.ll_order_shares = Utils.findRequiredViewAsType(source, R.id.tv_share, "field 'll_order_shares'", TextView.class);
    target.ll_order_share = Utils.findRequiredViewAsType(source, R.id.item_order_details_share, "field 'll_order_share'", LinearLayout.class);
    target.imgDiscuss = Utils.findRequiredViewAsType(source, R.id.img_discuss, "field 'imgDiscuss'", ImageView.class);
    // The TextView tv_discuss is stored as tv_order_options, and its container
    // item_order_details_discuss as ll_order_options.
    target.tv_order_options = Utils.findRequiredViewAsType(source, R.id.tv_discuss, "field 'tv_order_options'", TextView.class);
    target.ll_order_options = Utils.findRequiredViewAsType(source, R.id.item_order_details_discuss, "field 'll_order_options'", LinearLayout.class);
    target.rl_bottom = Utils.findRequiredViewAsType(source, R.id.rl_bottom, "field 'rl_bottom'", RelativeLayout.class);
    target.view_line = Utils.findRequiredView(source, R.id.view_line, "field 'view_line'");
    target.tvPileId = Utils.findRequiredViewAsType(source, R.id.tv_pile_id, "field 'tvPileId'", TextView.class);
  }

  @CallSuper
  @Override
  public void unbind() {
    // The holder is copied to a local first because this.target is cleared only at the end, after
    // every field has been reset through it.
    T target = this.target;
    // For example, calling unbind() twice on the same binding makes the second call reach this
    // check with target null and throw.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Each field set in the constructor is reset here, so the holder stops referring to the row's
    // views.
    target.tv_charge_name = null;
    target.tv_order_create = null;
    target.rlOne = null;
    target.rlOneLine = null;
    target.tv_begin_time = null;
    target.rl_two_ll_two = null;
    target.tv_end_time = null;
    target.rl_two_ll_three = null;
    target.ll_order_details = null;
    target.tv_pile_style = null;
    target.rlThreeLlTwo = null;
    target.tv_duration = null;
    target.rlThreeLlThree = null;
    target.tv_consume = null;
    target.rlThreeLlFour = null;
    target.tv_charge_power = null;
    target.tv_pocket = null;
    target.tv_dun = null;
    target.rlThreeLlFive = null;
    target.itemOrderDetailsCheck = null;
    target.ll_end_pincode = null;
    target.llEndCheckInfo = null;
    target.tv_charge_tip = null;
    target.llTvChargeTip = null;
    target.itemOrderDetailsIcon = null;
    target.itemOrderDetailsMarking = null;
    target.rlThree = null;
    target.rl_parent_click = null;
    target.ll_order_detailsLine = null;
    target.img_share = null;
    target.ll_order_shares = null;
    target.ll_order_share = null;
    target.imgDiscuss = null;
    target.tv_order_options = null;
    target.ll_order_options = null;
    target.rl_bottom = null;
    target.view_line = null;
    target.tvPileId = null;

    // Clearing target releases the binding's hold on the holder and arms the double-unbind check
    // above.
    this.target = null;
  }
}
