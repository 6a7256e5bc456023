/*
 * Adapter for a company's park list that creates one CompanyParkHolder per row and gives those
 * holders two shared values: recentPark, picked once from the list at construction and then fixed,
 * and the search keyword. The holder reads both back by casting its adapter, which is why they are
 * public.
 */
package com.alterex.eagle.adapter.park;

import android.app.Activity;
import android.support.annotation.NonNull;

import com.alterex.eagle.adapter.park.holder.CompanyParkHolder;
import com.alterex.eagle.base.BaseAdapter;
import com.alterex.eagle.base.BaseHolder;
import com.alterex.eagle.model.ParkBatt;
import com.alterex.eagle.tools.StringUtils;

import java.util.List;

public class CompanyParkAdapter extends BaseAdapter{

    public final ParkBatt.ParkItem recentPark;
    public String keyword = "";
    public CompanyParkAdapter(@NonNull List datas, Activity context,String keyword) {
        super(datas, context);
        recentPark = getRecentPark(datas);
        this.keyword = keyword;
    }

    @Override
    protected BaseHolder generateNewHolder(Activity context, int itemViewType) {
        return new CompanyParkHolder(context);
    }
    /**
     * Returns the first non-null item whose building_status is not 建设中 (under construction). An
     * empty list, or one where every park is under construction, gives null, and then no row gets
     * the recent label.
     */
    private ParkBatt.ParkItem getRecentPark(List<ParkBatt.ParkItem> parkList) {

        for(ParkBatt.ParkItem mParkItem : parkList){
            if(mParkItem == null){
                continue;
            }
            if(!StringUtils.isEquals("建设中",mParkItem.building_status)){
                return mParkItem;
            }
        }
        return null;
    }
}
