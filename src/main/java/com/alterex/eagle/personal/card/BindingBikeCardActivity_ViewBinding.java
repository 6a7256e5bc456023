/*
 * Binds ten views of the inflated layout onto the matching fields of a BindingBikeCardActivity and
 * clears them again on unbind. The constructor must run before the activity uses any of these
 * fields, since they stay null until it assigns them.
 */
package com.alterex.eagle.personal.card;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.alterex.eagle.R;
import com.alterex.eagle.view.MaxLengthEditText;

public class BindingBikeCardActivity_ViewBinding<T extends BindingBikeCardActivity> implements Unbinder {
  protected T target;

  @UiThread
  public BindingBikeCardActivity_ViewBinding(T target, View source) {
    this.target = target;

    // Each required lookup throws when the ID is missing from source or the view has the wrong
    // class, and the message names the field.
    target.tvBikeBindingPhone = Utils.findRequiredViewAsType(source, R.id.tv_bike_binding_phone, "field 'tvBikeBindingPhone'", TextView.class);
    target.etBikeCaptcha = Utils.findRequiredViewAsType(source, R.id.et_bike_captcha, "field 'etBikeCaptcha'", EditText.class);
    target.ivCaptchaImg = Utils.findRequiredViewAsType(source, R.id.iv_captcha_img, "field 'ivCaptchaImg'", ImageView.class);
    target.tvCaptchaError = Utils.findRequiredViewAsType(source, R.id.tv_captcha_error, "field 'tvCaptchaError'", TextView.class);
    target.etInputCode = Utils.findRequiredViewAsType(source, R.id.et_input_code, "field 'etInputCode'", MaxLengthEditText.class);
    target.btnBikeGetCode = Utils.findRequiredViewAsType(source, R.id.btn_bike_get_code, "field 'btnBikeGetCode'", Button.class);
    target.tvSure = Utils.findRequiredViewAsType(source, R.id.tv_sure, "field 'tvSure'", TextView.class);
    target.tvCancel = Utils.findRequiredViewAsType(source, R.id.tv_cancel, "field 'tvCancel'", TextView.class);
    // The divider is looked up without a class check because its field is declared as a plain
    // View.
    target.topViewLine = Utils.findRequiredView(source, R.id.top_view_line, "field 'topViewLine'");
    target.llParent = Utils.findRequiredViewAsType(source, R.id.ll_parent, "field 'llParent'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind throws instead of passing silently, because the first one has already
    // cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.tvBikeBindingPhone = null;
    target.etBikeCaptcha = null;
    target.ivCaptchaImg = null;
    target.tvCaptchaError = null;
    target.etInputCode = null;
    target.btnBikeGetCode = null;
    target.tvSure = null;
    target.tvCancel = null;
    target.topViewLine = null;
    target.llParent = null;

    this.target = null;
  }
}
