/*
 * Wires LoginCodeActivity's five view fields to views found by id under a source view, and clears
 * them again. The constructor looks up each field by its layout id, so it must run after the
 * layout exists; unbind nulls every field and then target, so it works only once per binding.
 */
package com.alterex.eagle.account;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.alterex.eagle.R;
import com.alterex.eagle.view.MessageCodeView;

/**
 * Binds the annotated views of LoginCodeActivity to the views in its layout.
 */
public class LoginCodeActivity_ViewBinding<T extends LoginCodeActivity> implements Unbinder {
  /**
   * Set to null at the end of unbind, and that null is what makes a second unbind fail.
   */
  protected T target;

  @UiThread
  public LoginCodeActivity_ViewBinding(T target, View source) {
    this.target = target;

    // Each lookup throws at once, naming the field, when the id is absent or the view has another
    // class, instead of leaving the field null.
    target.ivClose = Utils.findRequiredViewAsType(source, R.id.iv_close, "field 'ivClose'", ImageView.class);
    target.tvPhone = Utils.findRequiredViewAsType(source, R.id.tv_phone, "field 'tvPhone'", TextView.class);
    target.mcvMessgeCode = Utils.findRequiredViewAsType(source, R.id.mcv_messge_code, "field 'mcvMessgeCode'", MessageCodeView.class);
    target.btnSendMessageCode = Utils.findRequiredViewAsType(source, R.id.btn_send_message_code, "field 'btnSendMessageCode'", Button.class);
    target.tvRegisterOrLogin = Utils.findRequiredViewAsType(source, R.id.tv_register_or_login, "field 'tvRegisterOrLogin'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.ivClose = null;
    target.tvPhone = null;
    target.mcvMessgeCode = null;
    target.btnSendMessageCode = null;
    target.tvRegisterOrLogin = null;

    this.target = null;
  }
}
