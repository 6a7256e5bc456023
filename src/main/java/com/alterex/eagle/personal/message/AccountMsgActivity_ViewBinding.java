/*
 * Binds eight views found inside a source view to fields of an AccountMsgActivity target, and
 * clears them on unbind. Each lookup uses Utils.findRequiredViewAsType, so a missing id or a view
 * of the wrong class fails at once instead of leaving a null field. unbind may run only once per
 * binding: it nulls every bound field and the target, and a second call throws
 * IllegalStateException.
 */
package com.alterex.eagle.personal.message;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.alterex.eagle.R;
import com.alterex.eagle.view.MarqueeTextView;

public class AccountMsgActivity_ViewBinding<T extends AccountMsgActivity> implements Unbinder {
  /**
   * Set only between construction and unbind; null afterwards marks the binding as cleared.
   */
  protected T target;

  @UiThread
  public AccountMsgActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.glLeft = Utils.findRequiredViewAsType(source, R.id.gl_left, "field 'glLeft'", ImageButton.class);
    target.glTitle = Utils.findRequiredViewAsType(source, R.id.gl_title, "field 'glTitle'", MarqueeTextView.class);
    target.mRadio01 = Utils.findRequiredViewAsType(source, R.id.rb_msg_notification, "field 'mRadio01'", RadioButton.class);
    target.mRadio02 = Utils.findRequiredViewAsType(source, R.id.rb_msg_announce, "field 'mRadio02'", RadioButton.class);
    target.mRadio03 = Utils.findRequiredViewAsType(source, R.id.rb_msg_remind, "field 'mRadio03'", RadioButton.class);
    target.mRadioGroup = Utils.findRequiredViewAsType(source, R.id.rg_msg, "field 'mRadioGroup'", RadioGroup.class);
    target.mTabLine = Utils.findRequiredViewAsType(source, R.id.id_tab_line, "field 'mTabLine'", ImageView.class);
    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.viewpager, "field 'mViewPager'", ViewPager.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.glLeft = null;
    target.glTitle = null;
    target.mRadio01 = null;
    target.mRadio02 = null;
    target.mRadio03 = null;
    target.mRadioGroup = null;
    target.mTabLine = null;
    target.mViewPager = null;

    // Dropping the reference frees the activity and makes any later unbind call fail the null
    // check.
    this.target = null;
  }
}
