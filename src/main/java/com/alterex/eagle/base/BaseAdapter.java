/*
 * Base list adapter over a raw List. getView creates a holder through generateNewHolder only for a
 * new row view, stores it in the view's tag, and takes it back from the tag for recycled views. It
 * then hands the holder the row's item, its position and whether it is the last row.
 */
package com.alterex.eagle.base;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 列表 Adapter 的基类：每行一个 BaseHolder（由子类 generateNewHolder 创建），
 * 行 View 复用时从 tag 取回 holder，再把这一行的数据交给它。
 */
public abstract class BaseAdapter extends android.widget.BaseAdapter {

    protected List datas;
    protected Activity context;

    public BaseAdapter(@NonNull List datas, Activity context) {
        this.datas = datas;
        this.context = context;
    }

    // 子类按类型提供 holder
    protected abstract BaseHolder generateNewHolder(Activity context, int itemViewType);

    @Override
    public int getCount() {
        // A null list shows as empty rather than failing.
        return datas == null ? 0 : datas.size();
    }

    @Override
    public Object getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressWarnings("unchecked")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BaseHolder holder;
        if (convertView == null) {
            holder = generateNewHolder(context, getItemViewType(position));
            convertView = holder.rootView;
            convertView.setTag(holder);
        } else {
            holder = (BaseHolder) convertView.getTag();
        }
        // The last-row flag is true only when position equals getCount() - 1; with 10 items that
        // is position 9.
        holder.assingDatasAndEvents(context, datas.get(position), position, position == getCount() - 1, false, datas, this);
        return convertView;
    }

    /**
     * 加载更多：追加到列表末尾并刷新
     */
    @SuppressWarnings("unchecked")
    public void addAll(List list) {
        // Appends to the list given to the constructor, which must be non-null and must allow
        // adding.
        datas.addAll(list);
        notifyDataSetChanged();
    }
}
