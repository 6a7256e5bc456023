/*
 * Feeds a list of charge orders to the base adapter and, whatever the item view type, creates a
 * CompanyChargeCarOrderHolder, so every row uses the same layout and binding.
 */
package com.alterex.eagle.company.adpter;

import android.app.Activity;
import android.support.annotation.NonNull;

import com.alterex.eagle.base.BaseAdapter;
import com.alterex.eagle.base.BaseHolder;

import java.util.List;

public class CompanyChargeCarOrderAdapter extends BaseAdapter{
    public CompanyChargeCarOrderAdapter(@NonNull List datas, Activity context) {
        super(datas, context);
    }

    @Override
    protected BaseHolder generateNewHolder(Activity context, int itemViewType) {
        return new CompanyChargeCarOrderHolder(context);
    }
}
