/*
 * Attaches an AnnounceHolder's eight view fields to views found by id inside a row's root view,
 * and clears them later. The constructor must run on the UI thread before the holder binds data;
 * unbind nulls every field and can succeed only once.
 */
package com.alterex.eagle.adapter.personal.holder;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.alterex.eagle.R;
import com.alterex.eagle.view.CustomShapeImageView;
import com.alterex.eagle.view.FontsTextView;

public class AnnounceHolder_ViewBinding<T extends AnnounceHolder> implements Unbinder {
    protected T target;

    @UiThread
    public AnnounceHolder_ViewBinding(T target, View source) {
        this.target = target;

        // Each lookup throws if the id is missing or the view is not of the requested class, and
        // the quoted field name goes into that error message.
        target.iv_act_sale = Utils.findRequiredViewAsType(source, R.id.iv_act_sale, "field 'iv_act_sale'", CustomShapeImageView.class);
        target.iv_act_state = Utils.findRequiredViewAsType(source, R.id.iv_act_state, "field 'iv_act_state'", FontsTextView.class);
        target.tv_popularity = Utils.findRequiredViewAsType(source, R.id.tv_popularity, "field 'tv_popularity'", FontsTextView.class);
        target.tv_act_hui = Utils.findRequiredViewAsType(source, R.id.tv_act_hui, "field 'tv_act_hui'", FontsTextView.class);
        target.tv_act_title = Utils.findRequiredViewAsType(source, R.id.tv_act_title, "field 'tv_act_title'", FontsTextView.class);
        target.tvTimeAct = Utils.findRequiredViewAsType(source, R.id.tv_time_act, "field 'tvTimeAct'", FontsTextView.class);
        target.tv_details = Utils.findRequiredViewAsType(source, R.id.tv_details, "field 'tv_details'", FontsTextView.class);
        target.ll_act_lists = Utils.findRequiredViewAsType(source, R.id.ll_act_lists, "field 'll_act_lists'", LinearLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        // A second unbind throws, because target is cleared at the end of the first.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.iv_act_sale = null;
        target.iv_act_state = null;
        target.tv_popularity = null;
        target.tv_act_hui = null;
        target.tv_act_title = null;
        target.tvTimeAct = null;
        target.tv_details = null;
        target.ll_act_lists = null;

        // Dropping the reference lets the holder be released and marks this binding as cleared.
        this.target = null;
    }
}
