/*
 * Generated ButterKnife binder for ForgetCompanyPwdActivity. The constructor finds each of the
 * twelve bound ids in the source view and casts it to the type of its field, then assigns it to
 * the activity. unbind sets those same twelve fields back to null and then drops its own
 * reference, so a binder can be unbound only once.
 */
package com.alterex.eagle.account;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.alterex.eagle.R;
import com.alterex.eagle.view.FontsTextView;
import com.alterex.eagle.view.XEditText;

public class ForgetCompanyPwdActivity_ViewBinding<T extends ForgetCompanyPwdActivity> implements Unbinder {
  protected T target;

  /**
   * findRequiredViewAsType fails with an exception if an id is missing or has the wrong view type;
   * the quoted field name is used in that message.
   */
  @UiThread
  public ForgetCompanyPwdActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.xedtInputLoginAccount = Utils.findRequiredViewAsType(source, R.id.xedt_input_login_account, "field 'xedtInputLoginAccount'", XEditText.class);
    target.xedtInputBindPhone = Utils.findRequiredViewAsType(source, R.id.xedt_input_bind_phone, "field 'xedtInputBindPhone'", XEditText.class);
    target.etPicToken = Utils.findRequiredViewAsType(source, R.id.et_pic_token, "field 'etPicToken'", XEditText.class);
    target.ivImgCode = Utils.findRequiredViewAsType(source, R.id.iv_img_code, "field 'ivImgCode'", ImageView.class);
    target.btnGetCode = Utils.findRequiredViewAsType(source, R.id.btn_get_code, "field 'btnGetCode'", Button.class);
    target.etTokenInput = Utils.findRequiredViewAsType(source, R.id.et_token_input, "field 'etTokenInput'", XEditText.class);
    target.btnLogin = Utils.findRequiredViewAsType(source, R.id.btn_login, "field 'btnLogin'", Button.class);
    target.llLoginBefore = Utils.findRequiredViewAsType(source, R.id.ll_login_before, "field 'llLoginBefore'", LinearLayout.class);
    target.llLoginAfter = Utils.findRequiredViewAsType(source, R.id.ll_login_after, "field 'llLoginAfter'", LinearLayout.class);
    target.tvPhone = Utils.findRequiredViewAsType(source, R.id.tv_phone, "field 'tvPhone'", FontsTextView.class);
    target.tvPhoneAfter = Utils.findRequiredViewAsType(source, R.id.tv_phone_after, "field 'tvPhoneAfter'", TextView.class);
    target.rlCompanyForgetPwd = Utils.findRequiredViewAsType(source, R.id.rl_company_forget_pwd, "field 'rlCompanyForgetPwd'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.xedtInputLoginAccount = null;
    target.xedtInputBindPhone = null;
    target.etPicToken = null;
    target.ivImgCode = null;
    target.btnGetCode = null;
    target.etTokenInput = null;
    target.btnLogin = null;
    target.llLoginBefore = null;
    target.llLoginAfter = null;
    target.tvPhone = null;
    target.tvPhoneAfter = null;
    target.rlCompanyForgetPwd = null;

    // Dropping the reference lets the activity be collected and marks this binder as already used.
    this.target = null;
  }
}
