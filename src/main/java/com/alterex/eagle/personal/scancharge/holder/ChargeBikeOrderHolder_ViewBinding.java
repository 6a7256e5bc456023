/*
 * Connects each view field of a ChargeBikeOrderHolder to a view in its inflated layout and later
 * releases those references. The constructor looks up every id in the source view, checks its type
 * and writes it straight into the holder's package-private fields. unbind then clears the same
 * fields and drops the holder, after which the object cannot be used again. The two methods must
 * stay in step: a field bound in one needs clearing in the other.
 */
package com.alterex.eagle.personal.scancharge.holder;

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
 * The generic bound lets the same binding fill a subclass of the holder.
 */
public class ChargeBikeOrderHolder_ViewBinding<T extends ChargeBikeOrderHolder> implements Unbinder {
  protected T target;

  @UiThread
  public ChargeBikeOrderHolder_ViewBinding(T target, View source) {
    this.target = target;

    // findRequiredViewAsType throws when the id is absent from source or the view is not of the
    // given class. The quoted field name is used in that error message.
    target.tv_charge_name = Utils.findRequiredViewAsType(source, R.id.item_list_order_charge_name, "field 'tv_charge_name'", TextView.class);
    target.tv_order_create = Utils.findRequiredViewAsType(source, R.id.item_list_order_time, "field 'tv_order_create'", TextView.class);
    target.rlOne = Utils.findRequiredViewAsType(source, R.id.rl_one, "field 'rlOne'", RelativeLayout.class);
    // The divider is kept as a plain View, so it is looked up without a type check.
    target.rlOneLine = Utils.findRequiredView(source, R.id.rl_one_line, "field 'rlOneLine'");
    target.rlThreeLlTwo = Utils.findRequiredViewAsType(source, R.id.rl_three_ll_two, "field 'rlThreeLlTwo'", LinearLayout.class);
    target.tv_charge_power = Utils.findRequiredViewAsType(source, R.id.item_order_details_percent, "field 'tv_charge_power'", FontsTextView.class);
    target.tv_pocket = Utils.findRequiredViewAsType(source, R.id.item_order_details_pocket, "field 'tv_pocket'", FontsTextView.class);
    target.rlThreeLlFive = Utils.findRequiredViewAsType(source, R.id.rl_three_ll_five, "field 'rlThreeLlFive'", LinearLayout.class);
    target.itemOrderDetailsCheck = Utils.findRequiredViewAsType(source, R.id.item_order_details_check, "field 'itemOrderDetailsCheck'", FontsTextView.class);
    target.llEndCheckInfo = Utils.findRequiredViewAsType(source, R.id.ll_end_check_info, "field 'llEndCheckInfo'", LinearLayout.class);
    target.llTvChargeTip = Utils.findRequiredViewAsType(source, R.id.ll_tv_charge_tip, "field 'llTvChargeTip'", LinearLayout.class);
    target.itemOrderDetailsIcon = Utils.findRequiredViewAsType(source, R.id.item_order_details_icon, "field 'itemOrderDetailsIcon'", ImageView.class);
    target.itemOrderDetailsMarking = Utils.findRequiredViewAsType(source, R.id.item_order_details_marking, "field 'itemOrderDetailsMarking'", TextView.class);
    target.rlThree = Utils.findRequiredViewAsType(source, R.id.rl_three, "field 'rlThree'", RelativeLayout.class);
    target.rl_parent_click = Utils.findRequiredViewAsType(source, R.id.rl_parent_click, "field 'rl_parent_click'", RelativeLayout.class);
    target.img_share = Utils.findRequiredViewAsType(source, R.id.img_share, "field 'img_share'", ImageView.class);
    target.ll_order_shares = Utils.findRequiredViewAsType(source, R.id.tv_share, "field 'll_order_shares'", TextView.class);
    target.imgDiscuss = Utils.findRequiredViewAsType(source, R.id.img_discuss, "field 'imgDiscuss'", ImageView.class);
    target.tv_order_options = Utils.findRequiredViewAsType(source, R.id.tv_discuss, "field 'tv_order_options'", TextView.class);
    target.tv_meal = Utils.findRequiredViewAsType(source, R.id.tv_meal, "field 'tv_meal'", TextView.class);
    target.tv_past_time = Utils.findRequiredViewAsType(source, R.id.tv_past_time, "field 'tv_past_time'", TextView.class);
    target.ll_order_share = Utils.findRequiredViewAsType(source, R.id.item_order_details_share, "field 'll_order_share'", LinearLayout.class);
    target.ll_order_options = Utils.findRequiredViewAsType(source, R.id.item_order_details_discuss, "field 'll_order_options'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind call fails here, because the first call nulls target at the end.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");


    // Nulling each field drops the holder's references to the row's views so they can be released
    // once unbound.
    target.tv_charge_name = null;
    target.tv_order_create = null;
    target.rlOne = null;
    target.rlOneLine = null;
    target.rlThreeLlTwo = null;
    target.tv_charge_power = null;
    target.tv_pocket = null;
    target.rlThreeLlFive = null;
    target.itemOrderDetailsCheck = null;
    target.llEndCheckInfo = null;
    target.llTvChargeTip = null;
    target.itemOrderDetailsIcon = null;
    target.itemOrderDetailsMarking = null;
    target.rlThree = null;
    target.rl_parent_click = null;
    target.img_share = null;
    target.ll_order_shares = null;
    target.imgDiscuss = null;
    target.tv_order_options = null;
    target.tv_meal = null;
    target.tv_past_time = null;
    target.ll_order_share = null;
    target.ll_order_options = null;

    // Clearing target is what makes this binding single-use and what triggers the guard above on
    // any repeat call.
    this.target = null;
  }
}
