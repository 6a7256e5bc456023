/*
 * Groups the stations shown as one point on the map: a fixed centre set at construction, the
 * stations added to it, and the marker drawn for it.
 */
package com.alterex.eagle.amap.pointculster;

import com.alterex.eagle.model.NewParkItem;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;

import java.util.ArrayList;
import java.util.List;

/**
 * 地图上聚合在一个点的站点（同 ParkCluster，站点是 NewParkItem.ItemsBean）
 */
public class Cluster {

    /**
     * The centre is never recalculated as stations are added.
     */
    private LatLng mLatLng;
    private List<NewParkItem.ItemsBean> mClusterItems;
    private Marker mMarker;

    public Cluster(LatLng latLng) {
        mLatLng = latLng;
        mClusterItems = new ArrayList<NewParkItem.ItemsBean>();
    }

    public void addClusterItem(NewParkItem.ItemsBean clusterItem) {
        mClusterItems.add(clusterItem);
    }

    public int getClusterCount() {
        return mClusterItems.size();
    }

    public LatLng getCenterLatLng() {
        return mLatLng;
    }

    public void setMarker(Marker marker) {
        mMarker = marker;
    }

    public Marker getMarker() {
        return mMarker;
    }

    /**
     * Returns the live list, not a copy, so changes made by callers also change getClusterCount.
     */
    public List<NewParkItem.ItemsBean> getClusterItems() {
        return mClusterItems;
    }
}
