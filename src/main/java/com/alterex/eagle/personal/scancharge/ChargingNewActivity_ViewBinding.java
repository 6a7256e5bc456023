/*
 * Connects 29 views from an inflated layout to fields of a ChargingNewActivity and clears them on
 * unbind. The constructor assigns each view found under source to the matching target field, and
 * unbind nulls the same fields and then the target. Calling unbind a second time throws.
 */
package com.alterex.eagle.personal.scancharge;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.alterex.eagle.R;
import com.alterex.eagle.view.FontsTextView;
import com.alterex.eagle.view.MarqueeTextView;

/**
 * The type parameter lets the binding fill a ChargingNewActivity or a subclass of it.
 */
public class ChargingNewActivity_ViewBinding<T extends ChargingNewActivity> implements Unbinder {
    /**
     * Serves as the cleared marker: it holds the target until unbind and null afterwards.
     */
    protected T target;

    /**
     * Runs on the UI thread after the layout is inflated. Each lookup throws if its id is absent
     * from source or, for the typed calls, if the view is not of the given class.
     */
    @UiThread
    public ChargingNewActivity_ViewBinding(T target, View source) {
        this.target = target;

        // The first eight bindings are the same title bar ids and types that
        // ChargeStyleFunction_ViewBinding binds.
        target.glLeft = Utils.findRequiredViewAsType(source, R.id.gl_left, "field 'glLeft'", ImageButton.class);
        target.ivCarOrBike = Utils.findRequiredViewAsType(source, R.id.iv_car_or_bike, "field 'ivCarOrBike'", ImageView.class);
        target.glTitle = Utils.findRequiredViewAsType(source, R.id.gl_title, "field 'glTitle'", MarqueeTextView.class);
        target.glRight = Utils.findRequiredViewAsType(source, R.id.gl_right, "field 'glRight'", ImageButton.class);
        target.glTxtRight = Utils.findRequiredViewAsType(source, R.id.gl_txt_right, "field 'glTxtRight'", FontsTextView.class);
        target.settingCheckUpdateCircle = Utils.findRequiredViewAsType(source, R.id.setting_check_update_circle, "field 'settingCheckUpdateCircle'", ImageView.class);
        target.tvSearch = Utils.findRequiredViewAsType(source, R.id.tv_search, "field 'tvSearch'", FontsTextView.class);
        target.glTitleBar = Utils.findRequiredViewAsType(source, R.id.gl_title_bar, "field 'glTitleBar'", RelativeLayout.class);
        target.ivCloseCrop = Utils.findRequiredViewAsType(source, R.id.iv_close_crop, "field 'ivCloseCrop'", ImageView.class);
        target.ivChargingBg = Utils.findRequiredViewAsType(source, R.id.iv_charging_bg, "field 'ivChargingBg'", ImageView.class);
        target.tvQuantity = Utils.findRequiredViewAsType(source, R.id.tv_quantity, "field 'tvQuantity'", TextView.class);
        target.tvDuration = Utils.findRequiredViewAsType(source, R.id.tv_duration, "field 'tvDuration'", TextView.class);
        target.tvConsume = Utils.findRequiredViewAsType(source, R.id.tv_consume, "field 'tvConsume'", TextView.class);
        target.tvName = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tvName'", TextView.class);
        target.tvStyle = Utils.findRequiredViewAsType(source, R.id.tv_style, "field 'tvStyle'", TextView.class);
        target.tvNumber = Utils.findRequiredViewAsType(source, R.id.tv_number, "field 'tvNumber'", TextView.class);
        target.tvCurrent = Utils.findRequiredViewAsType(source, R.id.tv_current, "field 'tvCurrent'", TextView.class);
        target.tvVoltage = Utils.findRequiredViewAsType(source, R.id.tv_voltage, "field 'tvVoltage'", TextView.class);
        target.tvPower = Utils.findRequiredViewAsType(source, R.id.tv_power, "field 'tvPower'", TextView.class);
        target.tvOpenPayPwd = Utils.findRequiredViewAsType(source, R.id.tv_open_pay_pwd, "field 'tvOpenPayPwd'", TextView.class);
        target.llOpenPayTip = Utils.findRequiredViewAsType(source, R.id.ll_open_pay_tip, "field 'llOpenPayTip'", RelativeLayout.class);
        target.rlParent = Utils.findRequiredViewAsType(source, R.id.rl_parent, "field 'rlParent'", RelativeLayout.class);
        target.ivChargingDrop = Utils.findRequiredViewAsType(source, R.id.iv_charging_drop, "field 'ivChargingDrop'", ImageView.class);
        // Both stop buttons are bound unconditionally, so the layout must contain both ids even if
        // only one of them is shown at a time.
        target.btnChargeStop = Utils.findRequiredViewAsType(source, R.id.btn_charge_stop, "field 'btnChargeStop'", Button.class);
        target.btnBikeChargeStop = Utils.findRequiredViewAsType(source, R.id.btn_bike_charge_stop, "field 'btnBikeChargeStop'", Button.class);
        target.tvInfo = Utils.findRequiredViewAsType(source, R.id.tv_info, "field 'tvInfo'", TextView.class);
        target.tv_info_time = Utils.findRequiredViewAsType(source, R.id.tv_info_time, "field 'tv_info_time'", TextView.class);
        // The two lines use findRequiredView without a type, so they need only exist, and the
        // target fields receive a plain View.
        target.line_one = Utils.findRequiredView(source, R.id.line_one, "field 'line_one'");
        target.line_two = Utils.findRequiredView(source, R.id.line_two, "field 'line_two'");
    }

    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        // Throws on a repeated call, because the first call left the target null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        // Every field set in the constructor is set back to null here, in the same order, so no
        // view stays referenced through the target.
        target.glLeft = null;
        target.ivCarOrBike = null;
        target.glTitle = null;
        target.glRight = null;
        target.glTxtRight = null;
        target.settingCheckUpdateCircle = null;
        target.tvSearch = null;
        target.glTitleBar = null;
        target.ivCloseCrop = null;
        target.ivChargingBg = null;
        target.tvQuantity = null;
        target.tvDuration = null;
        target.tvConsume = null;
        target.tvName = null;
        target.tvStyle = null;
        target.tvNumber = null;
        target.tvCurrent = null;
        target.tvVoltage = null;
        target.tvPower = null;
        target.tvOpenPayPwd = null;
        target.llOpenPayTip = null;
        target.rlParent = null;
        target.ivChargingDrop = null;
        target.btnChargeStop = null;
        target.btnBikeChargeStop = null;
        target.tvInfo = null;
        target.tv_info_time = null;
        target.line_one = null;
        target.line_two = null;

        // Dropping the target last marks this binding as cleared for the check at the top of
        // unbind.
        this.target = null;
    }
}
