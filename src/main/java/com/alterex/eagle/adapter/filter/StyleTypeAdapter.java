/*
 * Creates StyleTypeHolder rows for the list, all sharing the key fixed at construction. Each
 * holder uses that key to read the saved selection that decides whether its button is highlighted.
 */
package com.alterex.eagle.adapter.filter;

import android.app.Activity;
import android.support.annotation.NonNull;

import com.alterex.eagle.adapter.filter.holder.StyleTypeHolder;
import com.alterex.eagle.base.BaseAdapter;
import com.alterex.eagle.base.BaseHolder;

import java.util.List;

public class StyleTypeAdapter extends BaseAdapter {
    private final String KEY;

    public StyleTypeAdapter(@NonNull List datas, Activity context,String key) {
        super(datas, context);
        this.KEY = key;
    }

    @Override
    protected BaseHolder generateNewHolder(Activity context, int type) {
        return new StyleTypeHolder(context,KEY);
    }
}
