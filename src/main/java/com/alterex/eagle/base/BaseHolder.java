/*
 * Inflates an item view from the layout id a subclass returns and binds its annotated views, then
 * takes items to display through assingDatasAndEvents.
 */
package com.alterex.eagle.base;

import android.app.Activity;
import android.support.annotation.LayoutRes;
import android.view.View;

import butterknife.ButterKnife;

import java.util.List;

// BaseHolder的泛型抽象类
public abstract class BaseHolder<T> {
    // 根布局view
    public View rootView;

    /**
     * setLayoutRes runs inside this constructor, before subclass field initialisers, so it must
     * return a constant and not depend on instance fields.
     */
    public BaseHolder(Activity context) {
        // 通过setLayoutRes方法获取子类的布局id
        rootView = View.inflate(context, setLayoutRes(), null);
        // 绑定后子类不需要自己findViewById
        ButterKnife.bind(this, rootView);
    }

    // 子类提供布局id
    @LayoutRes
    protected abstract int setLayoutRes();

    /**
     * By default this long overload ignores position, last-item and scrolling flags, the list and
     * the adapter, and passes on only context and item; override it when a row needs them.
     */
    public void assingDatasAndEvents(Activity context, T t, int position, boolean isLastItem, boolean isScrolling, List datas, BaseAdapter baseAdapter) {
        assingDatasAndEvents(context, t);
    }

    public abstract void assingDatasAndEvents(Activity context, T t);
}
