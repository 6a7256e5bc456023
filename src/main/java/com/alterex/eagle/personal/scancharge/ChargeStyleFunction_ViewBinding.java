/*
 * Connects 37 views from an inflated layout to fields of a ChargeStyleFunction and clears them
 * again. The constructor looks up each id inside the given source view, checks that the view
 * exists and has the declared type, and assigns it to the target. unbind sets those same fields
 * back to null and then drops the target. A second call to unbind fails instead of running twice.
 */
package com.alterex.eagle.personal.scancharge;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.alterex.eagle.R;
import com.alterex.eagle.view.FontsTextView;
import com.alterex.eagle.view.MarqueeTextView;

/**
 * The type parameter lets the same binding serve ChargeStyleFunction or any subclass, since it
 * only writes fields the base type declares.
 */
public class ChargeStyleFunction_ViewBinding<T extends ChargeStyleFunction> implements Unbinder {
    /**
     * Non-null from construction until unbind; unbind uses null here to tell that the bindings are
     * already cleared.
     */
    protected T target;

    /**
     * Must run on the UI thread after the layout holding every listed id has been inflated into
     * source. ButterKnife's findRequiredView methods throw when an id is missing or the view has
     * another type, and the quoted field text names the field in that error.
     */
    @UiThread
    public ChargeStyleFunction_ViewBinding(T target, View source) {
        this.target = target;

        // The first eight lookups cover the title bar views, ending with the bar container itself.
        target.glLeft = Utils.findRequiredViewAsType(source, R.id.gl_left, "field 'glLeft'", ImageButton.class);
        target.ivCarOrBike = Utils.findRequiredViewAsType(source, R.id.iv_car_or_bike, "field 'ivCarOrBike'", ImageView.class);
        target.glTitle = Utils.findRequiredViewAsType(source, R.id.gl_title, "field 'glTitle'", MarqueeTextView.class);
        target.glRight = Utils.findRequiredViewAsType(source, R.id.gl_right, "field 'glRight'", ImageButton.class);
        target.glTxtRight = Utils.findRequiredViewAsType(source, R.id.gl_txt_right, "field 'glTxtRight'", FontsTextView.class);
        target.settingCheckUpdateCircle = Utils.findRequiredViewAsType(source, R.id.setting_check_update_circle, "field 'settingCheckUpdateCircle'", ImageView.class);
        target.tvSearch = Utils.findRequiredViewAsType(source, R.id.tv_search, "field 'tvSearch'", FontsTextView.class);
        target.glTitleBar = Utils.findRequiredViewAsType(source, R.id.gl_title_bar, "field 'glTitleBar'", RelativeLayout.class);
        target.tvPileName1 = Utils.findRequiredViewAsType(source, R.id.tv_pile_name1, "field 'tvPileName1'", TextView.class);
        target.tvPileInfo = Utils.findRequiredViewAsType(source, R.id.tv_pile_info, "field 'tvPileInfo'", TextView.class);
        // These four radio buttons are bound on their own as well as through their group rgStyle
        // on the next lines, so the target can reach each choice directly.
        target.btAbound = Utils.findRequiredViewAsType(source, R.id.bt_abound, "field 'btAbound'", RadioButton.class);
        target.btTime = Utils.findRequiredViewAsType(source, R.id.bt_time, "field 'btTime'", RadioButton.class);
        target.btMoney = Utils.findRequiredViewAsType(source, R.id.bt_money, "field 'btMoney'", RadioButton.class);
        target.btQuantity = Utils.findRequiredViewAsType(source, R.id.bt_quantity, "field 'btQuantity'", RadioButton.class);
        target.rgStyle = Utils.findRequiredViewAsType(source, R.id.rg_style, "field 'rgStyle'", RadioGroup.class);
        target.tvInfo = Utils.findRequiredViewAsType(source, R.id.tv_info, "field 'tvInfo'", TextView.class);
        // The container and the delete button, quantity text and plus button inside it are each
        // bound separately.
        target.rl_delete_plus = Utils.findRequiredViewAsType(source, R.id.rl_delete_plus, "field 'rl_delete_plus'", RelativeLayout.class);
        target.ibDelete = Utils.findRequiredViewAsType(source, R.id.ib_delete, "field 'ibDelete'", ImageButton.class);
        target.tvQuantity = Utils.findRequiredViewAsType(source, R.id.tv_quantity, "field 'tvQuantity'", TextView.class);
        target.ibPlus = Utils.findRequiredViewAsType(source, R.id.ib_plus, "field 'ibPlus'", ImageButton.class);
        target.rlPitchOn = Utils.findRequiredViewAsType(source, R.id.rl_pitch_on, "field 'rlPitchOn'", RelativeLayout.class);
        target.tvCheckConfirm = Utils.findRequiredViewAsType(source, R.id.tv_check_confirm, "field 'tvCheckConfirm'", TextView.class);
        target.llChargeConfirm = Utils.findRequiredViewAsType(source, R.id.ll_charge_confirm, "field 'llChargeConfirm'", LinearLayout.class);
        target.ll_style = Utils.findRequiredViewAsType(source, R.id.ll_style, "field 'll_style'", LinearLayout.class);
        target.tvCheckConnGun = Utils.findRequiredViewAsType(source, R.id.tv_check_conn_gun, "field 'tvCheckConnGun'", TextView.class);
        target.llChargeNow = Utils.findRequiredViewAsType(source, R.id.ll_charge_now, "field 'llChargeNow'", LinearLayout.class);
        target.tvTimingConn = Utils.findRequiredViewAsType(source, R.id.tv_timing_conn, "field 'tvTimingConn'", TextView.class);
        target.llChargeTiming = Utils.findRequiredViewAsType(source, R.id.ll_charge_timing, "field 'llChargeTiming'", LinearLayout.class);
        target.ll_charge_fee = Utils.findRequiredViewAsType(source, R.id.ll_charge_fee, "field 'll_charge_fee'", LinearLayout.class);
        target.tvChargeFee = Utils.findRequiredViewAsType(source, R.id.tv_charge_fee, "field 'tvChargeFee'", TextView.class);
        target.tv_time_select = Utils.findRequiredViewAsType(source, R.id.tv_time_select, "field 'tv_time_select'", TextView.class);
        target.ll_time = Utils.findRequiredViewAsType(source, R.id.ll_time, "field 'll_time'", LinearLayout.class);
        // rg_time and its two radio buttons are bound as a group and as single buttons, like
        // rgStyle above.
        target.rg_time = Utils.findRequiredViewAsType(source, R.id.rg_time, "field 'rg_time'", RadioGroup.class);
        target.rb_bespeak = Utils.findRequiredViewAsType(source, R.id.rb_bespeak, "field 'rb_bespeak'", RadioButton.class);
        target.rb_immediately = Utils.findRequiredViewAsType(source, R.id.rb_immediately, "field 'rb_immediately'", RadioButton.class);
        // The scroll view and the frame box are the last lookups; a missing id here still fails
        // the whole constructor.
        target.sl_parent = Utils.findRequiredViewAsType(source, R.id.sl_parent, "field 'sl_parent'", ScrollView.class);
        target.fl_box = Utils.findRequiredViewAsType(source, R.id.fl_box, "field 'fl_box'", FrameLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        // Guards against a second unbind: the target is null once a first call has finished.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        // Setting every bound field to null releases the view references, so the target object no
        // longer holds the views after unbinding.
        target.glLeft = null;
        target.ivCarOrBike = null;
        target.glTitle = null;
        target.glRight = null;
        target.glTxtRight = null;
        target.settingCheckUpdateCircle = null;
        target.tvSearch = null;
        target.glTitleBar = null;
        target.tvPileName1 = null;
        target.tvPileInfo = null;
        target.btAbound = null;
        target.btTime = null;
        target.btMoney = null;
        target.btQuantity = null;
        target.rgStyle = null;
        target.tvInfo = null;
        target.rl_delete_plus = null;
        target.ibDelete = null;
        target.tvQuantity = null;
        target.ibPlus = null;
        target.rlPitchOn = null;
        target.tvCheckConfirm = null;
        target.llChargeConfirm = null;
        target.ll_style = null;
        target.tvCheckConnGun = null;
        target.llChargeNow = null;
        target.tvTimingConn = null;
        target.llChargeTiming = null;
        target.ll_charge_fee = null;
        target.tvChargeFee = null;
        target.tv_time_select = null;
        target.ll_time = null;
        target.rg_time = null;
        target.rb_bespeak = null;
        target.rb_immediately = null;
        target.sl_parent = null;
        target.fl_box = null;

        // Cleared last, only after every field was reset, so an exception partway through leaves
        // the target set and the binding not marked as cleared.
        this.target = null;
    }
}
