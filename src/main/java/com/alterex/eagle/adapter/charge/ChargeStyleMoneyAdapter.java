/*
 * Overrides getView to build a new ChargeStyleMoneyHolder for each row with the stored money
 * value, so the base holder factory is never used here. Each holder receives its item, its index,
 * whether it is last, the whole list and this adapter. getPosition reads a static index from the
 * holder class, which is shared by every instance.
 */
package com.alterex.eagle.adapter.charge;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;

import com.alterex.eagle.base.BaseAdapter;
import com.alterex.eagle.base.BaseHolder;
import com.alterex.eagle.holder.charge.ChargeStyleMoneyHolder;
import com.alterex.eagle.model.BikeCardItem;

import java.util.List;

public class ChargeStyleMoneyAdapter extends BaseAdapter {
    public ChargeStyleMoneyHolder chargeStyleMoneyHolder;
    private Double money;
    public ChargeStyleMoneyAdapter(@NonNull List datas, Activity context,Double money) {
        super(datas, context);
        this.money = money;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // The passed-in view is ignored, so rows are never recycled. The field keeps only the most
        // recently built holder.
        chargeStyleMoneyHolder = new ChargeStyleMoneyHolder(context, this.money);
        View rootView = chargeStyleMoneyHolder.rootView;
        // Requires every element to be a BikeCardItem.ItemsBean, otherwise the cast throws.
        chargeStyleMoneyHolder.assingDatasAndEvents(context, (BikeCardItem.ItemsBean) datas.get(i), i,
                i == getCount() - 1, false, datas, this);
        return rootView;
    }


    @Override
    protected BaseHolder generateNewHolder(Activity context, int itemViewType) {
        return null;
    }

    public int getPosition(){
       return ChargeStyleMoneyHolder.getIndex();
    }
}
