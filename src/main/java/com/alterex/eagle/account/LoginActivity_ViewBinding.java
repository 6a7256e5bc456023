/*
 * Fills the view fields of a login activity from its root view and later clears them. The
 * constructor looks up each view by id, casts it to the type its field expects, assigns it and
 * keeps the activity in target. unbind sets every one of those fields back to null and then drops
 * target, so each call happens once, constructor first.
 */
package com.alterex.eagle.account;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.alterex.eagle.R;
import com.alterex.eagle.view.XEditText;

public class LoginActivity_ViewBinding<T extends LoginActivity> implements Unbinder {
  /**
   * The activity whose fields are filled; it is null after unbind, which is how a repeated unbind
   * is detected.
   */
  protected T target;

  /**
   * Must run on the UI thread; source is the view tree searched for every id below. Each lookup is
   * required, so a missing id or a view of the wrong class fails the whole binding, and the quoted
   * field name appears in the error text.
   */
  @UiThread
  public LoginActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.btnLogin = Utils.findRequiredViewAsType(source, R.id.btn_login, "field 'btnLogin'", Button.class);
    target.tvRegister = Utils.findRequiredViewAsType(source, R.id.tv_register, "field 'tvRegister'", TextView.class);
    target.ivClose = Utils.findRequiredViewAsType(source, R.id.iv_close, "field 'ivClose'", ImageView.class);
    target.tvWelcomeLetscharge = Utils.findRequiredViewAsType(source, R.id.tv_welcome_letscharge, "field 'tvWelcomeLetscharge'", TextView.class);
    target.xedtInputTelNumber = Utils.findRequiredViewAsType(source, R.id.xedt_input_tel_number, "field 'xedtInputTelNumber'", XEditText.class);
    target.xedtInputSecret = Utils.findRequiredViewAsType(source, R.id.xedt_input_secret, "field 'xedtInputSecret'", XEditText.class);
    target.ivCloseOrOpenEyes = Utils.findRequiredViewAsType(source, R.id.iv_close_or_open_eyes, "field 'ivCloseOrOpenEyes'", ImageView.class);
    target.rlInputSecrectNumber = Utils.findRequiredViewAsType(source, R.id.rl_input_secrect_number, "field 'rlInputSecrectNumber'", RelativeLayout.class);
    target.rbUserProtocol = Utils.findRequiredViewAsType(source, R.id.rb_user_protocol, "field 'rbUserProtocol'", RadioButton.class);
    target.tvUserProtocol = Utils.findRequiredViewAsType(source, R.id.tv_user_protocol, "field 'tvUserProtocol'", TextView.class);
    target.llUserProtocol = Utils.findRequiredViewAsType(source, R.id.ll_user_protocol, "field 'llUserProtocol'", LinearLayout.class);
    target.btnUsePwdLogin = Utils.findRequiredViewAsType(source, R.id.btn_use_pwd_login, "field 'btnUsePwdLogin'", Button.class);
    target.btnForgetPwd = Utils.findRequiredViewAsType(source, R.id.btn_forget_pwd, "field 'btnForgetPwd'", Button.class);
    // Looked up without a type cast; the field receives a plain View.
    target.forgetPwdLine = Utils.findRequiredView(source, R.id.view_forget_pwd_line, "field 'forgetPwdLine'");
    target.tvWeixinLogin = Utils.findRequiredViewAsType(source, R.id.tv_weixin_login, "field 'tvWeixinLogin'", TextView.class);
    target.tvQqLogin = Utils.findRequiredViewAsType(source, R.id.tv_qq_login, "field 'tvQqLogin'", TextView.class);
    target.rlLogin = Utils.findRequiredViewAsType(source, R.id.rl_login, "field 'rlLogin'", RelativeLayout.class);
    target.btnCompanyUserLogin = Utils.findRequiredViewAsType(source, R.id.btn_company_user_login, "field 'btnCompanyUserLogin'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Calling unbind a second time throws here rather than doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.btnLogin = null;
    target.tvRegister = null;
    target.ivClose = null;
    target.tvWelcomeLetscharge = null;
    target.xedtInputTelNumber = null;
    target.xedtInputSecret = null;
    target.ivCloseOrOpenEyes = null;
    target.rlInputSecrectNumber = null;
    target.rbUserProtocol = null;
    target.tvUserProtocol = null;
    target.llUserProtocol = null;
    target.btnUsePwdLogin = null;
    target.btnForgetPwd = null;
    target.forgetPwdLine = null;
    target.tvWeixinLogin = null;
    target.tvQqLogin = null;
    target.rlLogin = null;
    target.btnCompanyUserLogin = null;

    // Clearing target last lets the null check above catch any later call.
    this.target = null;
  }
}
