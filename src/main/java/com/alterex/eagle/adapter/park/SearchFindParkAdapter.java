/*
 * Adapter for park search results that stores six display settings at construction and passes the
 * same values unchanged into every SearchFindParkHolder it creates. The holder decides how they
 * are used. Unlike CompanyParkAdapter, the recent park is supplied by the caller rather than
 * computed from the list.
 */
package com.alterex.eagle.adapter.park;

import android.app.Activity;
import android.support.annotation.NonNull;

import com.alterex.eagle.adapter.park.holder.SearchFindParkHolder;
import com.alterex.eagle.base.BaseAdapter;
import com.alterex.eagle.base.BaseHolder;
import com.alterex.eagle.model.ParkBatt;
import com.alterex.eagle.view.CheckViewGroupNew;

import java.util.List;

public class SearchFindParkAdapter extends BaseAdapter{
    private String flag;
    private String keyword;
    private CheckViewGroupNew sort_flag;
    private int searchInputBike;
    private ParkBatt.ParkItem recentPark;
    private String isHot;

    public SearchFindParkAdapter(@NonNull List datas, Activity context,String flag,String keyword,CheckViewGroupNew sort_flag,int searchInputBike,ParkBatt.ParkItem recentPark,String isHot) {
        super(datas, context);
        this.flag = flag;
        this.keyword = keyword;
        this.sort_flag = sort_flag;
        this.searchInputBike = searchInputBike;
        this.recentPark = recentPark;
        this.isHot = isHot;
    }

    /**
     * itemViewType is ignored, so every row uses the same holder type and the same settings.
     */
    @Override
    protected BaseHolder generateNewHolder(Activity context, int itemViewType) {
        return new SearchFindParkHolder(context,flag,keyword,sort_flag,searchInputBike,recentPark,isHot);
    }
}
