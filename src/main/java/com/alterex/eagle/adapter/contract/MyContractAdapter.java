/*
 * List adapter for contract rows that returns a new MyContractHolder for every item view type,
 * passing the list and activity on to BaseAdapter.
 */
package com.alterex.eagle.adapter.contract;

import android.app.Activity;
import android.support.annotation.NonNull;

import com.alterex.eagle.adapter.contract.holder.MyContractHolder;
import com.alterex.eagle.base.BaseAdapter;
import com.alterex.eagle.base.BaseHolder;

import java.util.List;

/**
 * 用于我的合同
 */
public class MyContractAdapter extends BaseAdapter {

    /**
     * context 上下文与数据
     *
     * @param datas   数据
     * @param context 上下文
     */
    public MyContractAdapter(@NonNull List datas, Activity context) {
        super(datas, context);
    }

    @Override
    protected BaseHolder generateNewHolder(Activity context, int itemViewType) {
        // itemViewType is ignored, so all rows share one holder type and layout.
        return new MyContractHolder(context);
    }
}
