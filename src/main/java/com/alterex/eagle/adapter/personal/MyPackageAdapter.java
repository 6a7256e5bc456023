/*
 * Supplies MyPackageHolder rows for a package list, passing one isContract flag on so every holder
 * reads its item as either the contract bean or the plain package bean.
 */
package com.alterex.eagle.adapter.personal;

import android.app.Activity;
import android.support.annotation.NonNull;

import com.alterex.eagle.adapter.personal.holder.MyPackageHolder;
import com.alterex.eagle.base.BaseAdapter;
import com.alterex.eagle.base.BaseHolder;

import java.util.List;

public class MyPackageAdapter extends BaseAdapter {
    private boolean isContract;

    /**
     * The two-argument form defaults isContract to false, so holders cast items to
     * MyPackageListBean.ItemsBean.
     */
    public MyPackageAdapter(@NonNull List datas, Activity context) {
        this(datas, context, false);
    }

    public MyPackageAdapter(@NonNull List datas, Activity context,boolean isContract) {
        super(datas, context);
        this.isContract=isContract;
    }

    @Override
    protected BaseHolder generateNewHolder(Activity context, int itemViewType) {
        return new MyPackageHolder(context,isContract);
    }



}
