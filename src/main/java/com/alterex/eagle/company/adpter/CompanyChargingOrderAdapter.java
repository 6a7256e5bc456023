/*
 * Supplies BaseAdapter with a list of charging orders and builds each row's holder; BaseAdapter
 * owns the data list and calls generateNewHolder when it needs a row.
 */
package com.alterex.eagle.company.adpter;

import android.app.Activity;
import android.support.annotation.NonNull;

import com.alterex.eagle.base.BaseAdapter;
import com.alterex.eagle.base.BaseHolder;

import java.util.List;

public class CompanyChargingOrderAdapter extends BaseAdapter{

    public CompanyChargingOrderAdapter(@NonNull List datas, Activity context) {
        super(datas, context);
    }

    /**
     * itemViewType is ignored, so every row type gets a CompanyChargingOrderHolder created with
     * the activity.
     */
    @Override
    protected BaseHolder generateNewHolder(Activity context, int itemViewType) {
        return new CompanyChargingOrderHolder(context);
    }
}
