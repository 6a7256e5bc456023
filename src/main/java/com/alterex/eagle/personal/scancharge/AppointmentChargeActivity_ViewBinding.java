/*
 * Looks up each view of an appointment-charge screen by resource id inside a source view hierarchy
 * and stores it in the matching field of the activity, then clears those fields again on unbind.
 * The constructor must run first; the target reference kept between the two calls is the only
 * state, and it lets unbind succeed only once per binding.
 */
package com.alterex.eagle.personal.scancharge;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.alterex.eagle.R;

/**
 * The type parameter lets the same binding fill the fields of any subclass of
 * AppointmentChargeActivity.
 */
public class AppointmentChargeActivity_ViewBinding<T extends AppointmentChargeActivity>
    implements Unbinder {
  /**
   * Non-null from construction until unbind; null is the marker that the bindings have been
   * cleared.
   */
  protected T target;

  /**
   * Views are read and assigned here, so construction belongs on the UI thread, normally right
   * after the layout is set.
   */
  @UiThread
  public AppointmentChargeActivity_ViewBinding(T target, View source) {
    this.target = target;

    // Butter Knife's findRequiredViewAsType throws if the id is absent from source or the view is
    // not of the given class; the quoted field name goes into that error message.
    target.tvHour = Utils.findRequiredViewAsType(source, R.id.tv_hour, "field 'tvHour'", TextView.class);
    target.tvMinute = Utils.findRequiredViewAsType(source, R.id.tv_minute, "field 'tvMinute'", TextView.class);
    target.tvAppointmentTime = Utils.findRequiredViewAsType(source, R.id.tv_appointment_time, "field 'tvAppointmentTime'", TextView.class);
    target.llAppointmentChargeTime = Utils.findRequiredViewAsType(source, R.id.ll_appointment_charge_time, "field 'llAppointmentChargeTime'", LinearLayout.class);
    target.tvChargePark = Utils.findRequiredViewAsType(source, R.id.tv_charge_park, "field 'tvChargePark'", TextView.class);
    target.tvChargeStyle = Utils.findRequiredViewAsType(source, R.id.tv_charge_style, "field 'tvChargeStyle'", TextView.class);
    target.tvPileNumber = Utils.findRequiredViewAsType(source, R.id.tv_pile_number, "field 'tvPileNumber'", TextView.class);
    target.tvChargeAmpere = Utils.findRequiredViewAsType(source, R.id.tv_charge_ampere, "field 'tvChargeAmpere'", TextView.class);
    target.tvChargeVoltage = Utils.findRequiredViewAsType(source, R.id.tv_charge_voltage, "field 'tvChargeVoltage'", TextView.class);
    target.tvChargePower = Utils.findRequiredViewAsType(source, R.id.tv_charge_power, "field 'tvChargePower'", TextView.class);
    target.imgPromptly = Utils.findRequiredViewAsType(source, R.id.img_promptly, "field 'imgPromptly'", ImageView.class);
    target.tvPromptly = Utils.findRequiredViewAsType(source, R.id.tv_promptly, "field 'tvPromptly'", TextView.class);
    target.llTimingChargePromptly = Utils.findRequiredViewAsType(source, R.id.ll_timing_charge_promptly, "field 'llTimingChargePromptly'", LinearLayout.class);
    target.imgCancel = Utils.findRequiredViewAsType(source, R.id.img_cancel, "field 'imgCancel'", ImageView.class);
    target.tvCancel = Utils.findRequiredViewAsType(source, R.id.tv_cancel, "field 'tvCancel'", TextView.class);
    target.llTimingChargeCancel = Utils.findRequiredViewAsType(source, R.id.ll_timing_charge_cancel, "field 'llTimingChargeCancel'", LinearLayout.class);
    // The field name does not follow the id here: rl_parent receives the view with id
    // rl_timing_charge_parent.
    target.rl_parent = Utils.findRequiredViewAsType(source, R.id.rl_timing_charge_parent, "field 'rl_parent'", RelativeLayout.class);
    target.fl_box = Utils.findRequiredViewAsType(source, R.id.fl_box, "field 'fl_box'", FrameLayout.class);
  }

  /**
   * Subclasses that override unbind must call this version, or these fields stay set and the
   * target stays referenced.
   */
  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind reaches this throw, because the first one nulled the target at its end.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Nulling every field drops the activity's references to its views once they should no longer
    // be used.
    target.tvHour = null;
    target.tvMinute = null;
    target.tvAppointmentTime = null;
    target.llAppointmentChargeTime = null;
    target.tvChargePark = null;
    target.tvChargeStyle = null;
    target.tvPileNumber = null;
    target.tvChargeAmpere = null;
    target.tvChargeVoltage = null;
    target.tvChargePower = null;
    target.imgPromptly = null;
    target.tvPromptly = null;
    target.llTimingChargePromptly = null;
    target.imgCancel = null;
    target.tvCancel = null;
    target.llTimingChargeCancel = null;
    target.rl_parent = null;
    target.fl_box = null;

    // Clearing the target last is what makes any later unbind call fail.
    this.target = null;
  }
}
