/*
 * Builds list rows as PackageCouponEntityHolder instances, each given the isCoupon, flag and state
 * values fixed at construction; itemViewType is not consulted.
 */
package com.alterex.eagle.adapter.personal;

import android.app.Activity;
import android.support.annotation.NonNull;

import com.alterex.eagle.adapter.personal.holder.PackageCouponEntityHolder;
import com.alterex.eagle.base.BaseAdapter;
import com.alterex.eagle.base.BaseHolder;

import java.util.List;

public class PackageCouponOrEntityAdapter extends BaseAdapter {

    private boolean isCoupon;
    private int flag;
    private String state;

    public PackageCouponOrEntityAdapter(@NonNull List datas, Activity context, boolean isCoupon, int flag, String state) {
        super(datas, context);
        this.isCoupon=isCoupon;
        this.flag=flag;
        this.state=state;
    }

    /**
     * A new holder is made on each call, and all of them share these three values, which this
     * class never changes after construction.
     */
    @Override
    protected BaseHolder generateNewHolder(Activity context, int itemViewType) {
        return new PackageCouponEntityHolder(context,isCoupon,flag,state);
    }




}
