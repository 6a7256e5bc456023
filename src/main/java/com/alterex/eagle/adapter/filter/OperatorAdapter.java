/*
 * Creates an OperatorHolder for every row and ignores the view type. Each holder gets the
 * constructor's key, so all rows check their labels against the same stored selection set.
 */
package com.alterex.eagle.adapter.filter;

import android.app.Activity;
import android.support.annotation.NonNull;

import com.alterex.eagle.adapter.filter.holder.OperatorHolder;
import com.alterex.eagle.base.BaseAdapter;
import com.alterex.eagle.base.BaseHolder;

import java.util.List;

public class OperatorAdapter extends BaseAdapter {
    private final String KEY;

    public OperatorAdapter(@NonNull List datas, Activity context,String key) {
        super(datas, context);
        this.KEY = key;
    }

    @Override
    protected BaseHolder generateNewHolder(Activity context, int type) {
        return new OperatorHolder(context,KEY);
    }
}
