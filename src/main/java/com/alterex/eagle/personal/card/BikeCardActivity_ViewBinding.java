/*
 * Fills BikeCardActivity's view fields from its layout when constructed, and nulls them again in
 * unbind. The constructor needs the inflated root as source; unbind works once, since it clears
 * target and a second call throws IllegalStateException.
 */
package com.alterex.eagle.personal.card;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.alterex.eagle.R;

/**
 * Binds the annotated views of BikeCardActivity to the views in its layout.
 */
public class BikeCardActivity_ViewBinding<T extends BikeCardActivity> implements Unbinder {
  /**
   * Set to null by unbind, which is how a repeated unbind is detected.
   */
  protected T target;

  @UiThread
  public BikeCardActivity_ViewBinding(T target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if source has no view with this id or the view is not of the
    // given class; the quoted field name goes into that error message.
    target.bikeCardListView = Utils.findRequiredViewAsType(source, R.id.bike_card_list_view, "field 'bikeCardListView'", ListView.class);
    target.btnBindNewCard = Utils.findRequiredViewAsType(source, R.id.btn_bind_new_card, "field 'btnBindNewCard'", Button.class);
    target.btnActivationCard = Utils.findRequiredViewAsType(source, R.id.btn_activation_card, "field 'btnActivationCard'", Button.class);
    target.rlHint = Utils.findRequiredViewAsType(source, R.id.rl_hint, "field 'rlHint'", RelativeLayout.class);
    target.llBottom = Utils.findRequiredViewAsType(source, R.id.ll_bottom, "field 'llBottom'", LinearLayout.class);
    target.rlParent = Utils.findRequiredViewAsType(source, R.id.rl_parent, "field 'rlParent'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.bikeCardListView = null;
    target.btnBindNewCard = null;
    target.btnActivationCard = null;
    target.rlHint = null;
    target.llBottom = null;
    target.rlParent = null;

    this.target = null;
  }
}
