/*
 * Runs an asynchronous keyword search for places in one city. On success it replaces the
 * recommendation adapter's list with one PositionEntity per place and refreshes the adapter; each
 * entity takes the place name as address, the snippet as district and the searched city. A failed
 * or empty search leaves the list as it was.
 */
package com.alterex.eagle.amap;

import android.content.Context;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;

import java.util.ArrayList;
import java.util.List;

/**
 * 按关键字在城市内搜索地点，结果（名称、地址）放进推荐列表
 */
public class PoiSearchTask implements PoiSearch.OnPoiSearchListener {

    private Context mContext;
    private RecomandAdapter mRecomandAdapter;
    /**
     * City of the latest search, stamped on every result. It is read when the results arrive, not
     * when the search starts.
     */
    private String mCity;

    public PoiSearchTask(Context context, RecomandAdapter recomandAdapter) {
        mContext = context;
        mRecomandAdapter = recomandAdapter;
    }

    public void search(String keyWord, String city) {
        mCity = city;
        PoiSearch.Query query = new PoiSearch.Query(keyWord, "", city);
        // Only the first page is requested, so at most 20 places come back.
        query.setPageSize(20);
        query.setPageNum(1);
        PoiSearch poiSearch = new PoiSearch(mContext, query);
        poiSearch.setOnPoiSearchListener(this);
        poiSearch.searchPOIAsyn();
    }

    @Override
    public void onPoiSearched(PoiResult poiResult, int resultCode) {
        if (resultCode != AMapException.CODE_AMAP_SUCCESS || poiResult == null || poiResult.getPois() == null) {
            return;
        }
        List<PositionEntity> entities = new ArrayList<PositionEntity>();
        for (PoiItem poiItem : poiResult.getPois()) {
            entities.add(new PositionEntity(poiItem.getLatLonPoint().getLatitude(),
                    poiItem.getLatLonPoint().getLongitude(), poiItem.getTitle(), mCity, poiItem.getSnippet()));
        }
        mRecomandAdapter.setPositionEntities(entities);
        mRecomandAdapter.notifyDataSetChanged();
    }

    @Override
    public void onPoiItemSearched(PoiItem poiItem, int resultCode) {
    }
}
