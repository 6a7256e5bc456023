/*
 * Connects SearchCompanyResultActivity's six annotated fields to views looked up by id in a source
 * view. Each lookup fails with the field name when the view is missing or has the wrong type.
 * unbind sets the same fields back to null and forgets the target. Calling it a second time throws
 * IllegalStateException, because target is already null.
 */
package com.alterex.eagle.company;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.alterex.eagle.R;

import in.srain.cube.views.ptr.PtrFrameLayout;

public class SearchCompanyResultActivity_ViewBinding<T extends SearchCompanyResultActivity> implements Unbinder {
    protected T target;

    @UiThread
    public SearchCompanyResultActivity_ViewBinding(T target, View source) {
        this.target = target;

        target.ibtnBack = Utils.findRequiredViewAsType(source, R.id.ibtn_back, "field 'ibtnBack'", ImageButton.class);
        target.etSearchDes = Utils.findRequiredViewAsType(source, R.id.et_search_des, "field 'etSearchDes'", EditText.class);
        target.tvLocation = Utils.findRequiredViewAsType(source, R.id.tv_location, "field 'tvLocation'", TextView.class);
        target.lvCompanyParkList = Utils.findRequiredViewAsType(source, R.id.lv_company_park_list, "field 'lvCompanyParkList'", ListView.class);
        target.pfl_refresh = Utils.findRequiredViewAsType(source, R.id.ptr_layout, "field 'pfl_refresh'", PtrFrameLayout.class);
        target.rlSearchCompanyResult = Utils.findRequiredViewAsType(source, R.id.rl_search_company_result, "field 'rlSearchCompanyResult'", RelativeLayout.class
        );
    }

    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        // Guards against a second unbind after the target reference has been cleared.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.ibtnBack = null;
        target.etSearchDes = null;
        target.tvLocation = null;
        target.lvCompanyParkList = null;
        target.pfl_refresh = null;
        target.rlSearchCompanyResult = null;

        this.target = null;
    }
}
