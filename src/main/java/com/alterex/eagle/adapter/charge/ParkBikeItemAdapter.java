/*
 * Lists parked bike items by giving the base adapter a new ParkBikeItemHolder for every row it
 * requests.
 */
package com.alterex.eagle.adapter.charge;

import android.app.Activity;
import android.support.annotation.NonNull;

import com.alterex.eagle.base.BaseAdapter;
import com.alterex.eagle.base.BaseHolder;
import com.alterex.eagle.details.holder.ParkBikeItemHolder;

import java.util.List;

public class ParkBikeItemAdapter extends BaseAdapter {
    public ParkBikeItemAdapter(@NonNull List datas, Activity context) {
        super(datas, context);
    }

    @Override
    protected BaseHolder generateNewHolder(Activity context, int itemViewType) {
        return new ParkBikeItemHolder(context);
    }
}
