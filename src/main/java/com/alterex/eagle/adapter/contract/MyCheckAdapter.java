/*
 * List adapter for bill rows: it creates a MyCheckHolder for every item view type and keeps one
 * optional pay callback. Holders fetch the callback through getClick each time they bind, so a
 * newly registered callback takes effect on the next bind.
 */
package com.alterex.eagle.adapter.contract;

import android.app.Activity;
import android.support.annotation.NonNull;

import com.alterex.eagle.adapter.contract.holder.MyCheckHolder;
import com.alterex.eagle.base.BaseAdapter;
import com.alterex.eagle.base.BaseHolder;

import java.util.List;

/**
 * 用于我的账单
 */
public class MyCheckAdapter extends BaseAdapter {

    /**
     * context 上下文与数据
     *
     * @param datas   数据
     * @param context 上下文
     */
    public MyCheckAdapter(@NonNull List datas, Activity context) {
        super(datas, context);
    }

    @Override
    protected BaseHolder generateNewHolder(Activity context, int itemViewType) {
        return new MyCheckHolder(context);
    }

    private OnStartReceiveTask onStartReceiveTask;

    /**
     * Replaces any earlier callback; passing null makes pay clicks do nothing, because the holder
     * checks for null before calling it.
     */
    public void registerStartReceiveTask(OnStartReceiveTask onStartReceiveTask) {
        this.onStartReceiveTask = onStartReceiveTask;
    }

    public interface OnStartReceiveTask {
        /**
         * Receives the bill's id, date, amount and other_amount exactly as they are stored in the
         * bound item, without parsing.
         */
        void receiveTask(int id,String date,String amount,String other_amount);
    }

    public OnStartReceiveTask getClick(){
        return onStartReceiveTask;
    }
}
