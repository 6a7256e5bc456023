/*
 * Adapts a list of items for display by making each row's holder an AnnounceHolder; every row uses
 * the same holder type whatever view type is asked for.
 */
package com.alterex.eagle.adapter.personal;

import android.app.Activity;
import android.support.annotation.NonNull;

import com.alterex.eagle.adapter.personal.holder.AnnounceHolder;
import com.alterex.eagle.base.BaseAdapter;
import com.alterex.eagle.base.BaseHolder;

import java.util.List;

public class AnnounceAdapter extends BaseAdapter {
    public AnnounceAdapter(@NonNull List datas, Activity context) {
        super(datas, context);
    }

    @Override
    protected BaseHolder generateNewHolder(Activity context, int itemViewType) {
        return new AnnounceHolder(context);
    }

}
