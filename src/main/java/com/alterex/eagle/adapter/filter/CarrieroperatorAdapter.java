/*
 * Supplies rows built as CarrieroperatorHolder instances. The key passed to the constructor is
 * handed to every holder, so all rows compare their values against one stored string set.
 */
package com.alterex.eagle.adapter.filter;

import android.app.Activity;
import android.support.annotation.NonNull;

import com.alterex.eagle.adapter.filter.holder.CarrieroperatorHolder;
import com.alterex.eagle.base.BaseAdapter;
import com.alterex.eagle.base.BaseHolder;

import java.util.List;

public class CarrieroperatorAdapter extends BaseAdapter {

    private final String KEY;

    public CarrieroperatorAdapter(@NonNull List datas, Activity context,String key) {
        super(datas, context);
        this.KEY = key;
    }

    @Override
    protected BaseHolder generateNewHolder(Activity context, int type) {
        return new CarrieroperatorHolder(context,KEY);
    }
}
