/*
 * Adapter for search history rows: the list given to the constructor is handed to BaseAdapter, and
 * every item view type is rendered by a new SearchHistoryHolder.
 */
package com.alterex.eagle.adapter.search;

import android.app.Activity;
import android.support.annotation.NonNull;

import com.alterex.eagle.adapter.search.holder.SearchHistoryHolder;
import com.alterex.eagle.base.BaseAdapter;
import com.alterex.eagle.base.BaseHolder;

import java.util.List;

public class SearchHistoryAdapter extends BaseAdapter {

    public SearchHistoryAdapter(@NonNull List datas, Activity context) {
        super(datas, context);
    }

    @Override
    protected BaseHolder generateNewHolder(Activity context, int itemViewType) {
        return new SearchHistoryHolder(context);
    }
}
