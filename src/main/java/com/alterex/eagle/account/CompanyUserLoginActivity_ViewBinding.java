/*
 * Connects the login activity's view fields to the inflated layout and later clears them. The
 * constructor finds each of the nine views by id and checks its type. unbind nulls the same nine
 * fields and may run once per binding.
 */
package com.alterex.eagle.account;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.alterex.eagle.R;
import com.alterex.eagle.view.XEditText;

public class CompanyUserLoginActivity_ViewBinding<T extends CompanyUserLoginActivity> implements Unbinder {
  protected T target;

  @UiThread
  public CompanyUserLoginActivity_ViewBinding(T target, View source) {
    this.target = target;

    // The description string names the field in the exception thrown when the id is missing or the
    // view has another type.
    target.tvSelectCompanyName = Utils.findRequiredViewAsType(source, R.id.tv_select_company_name, "field 'tvSelectCompanyName'", TextView.class);
    target.rlSelectCompanyName = Utils.findRequiredViewAsType(source, R.id.rl_select_company_name, "field 'rlSelectCompanyName'", RelativeLayout.class);
    target.xedtInputLoginAccount = Utils.findRequiredViewAsType(source, R.id.xedt_input_login_account, "field 'xedtInputLoginAccount'", XEditText.class);
    target.xedtInputLoginSecret = Utils.findRequiredViewAsType(source, R.id.xedt_input_login_secret, "field 'xedtInputLoginSecret'", XEditText.class);
    target.btnLogin = Utils.findRequiredViewAsType(source, R.id.btn_login, "field 'btnLogin'", Button.class);
    target.btnForgetPwd = Utils.findRequiredViewAsType(source, R.id.btn_forget_pwd, "field 'btnForgetPwd'", Button.class);
    target.rbUserProtocol = Utils.findRequiredViewAsType(source, R.id.rb_user_protocol, "field 'rbUserProtocol'", RadioButton.class);
    target.tvUserProtocol = Utils.findRequiredViewAsType(source, R.id.tv_user_protocol, "field 'tvUserProtocol'", TextView.class);
    target.rlCompanyUserLogin = Utils.findRequiredViewAsType(source, R.id.rl_company_user_login, "field 'rlCompanyUserLogin'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // target is null only after an earlier unbind, so a second call fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.tvSelectCompanyName = null;
    target.rlSelectCompanyName = null;
    target.xedtInputLoginAccount = null;
    target.xedtInputLoginSecret = null;
    target.btnLogin = null;
    target.btnForgetPwd = null;
    target.rbUserProtocol = null;
    target.tvUserProtocol = null;
    target.rlCompanyUserLogin = null;

    // Dropping the activity reference makes any later unbind call throw.
    this.target = null;
  }
}
