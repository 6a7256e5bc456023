/*
 * Groups park items into one cluster. The screen point and map position are fixed when the cluster
 * is built, the item list grows through addClusterItem, and the marker that draws the cluster and
 * a level value are set from outside.
 */
package com.alterex.eagle.amap;

import android.graphics.Point;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.alterex.eagle.model.ParkBatt;

import java.util.ArrayList;
import java.util.List;

public class ParkCluster {
    private Point mPoint;
    private LatLng mLatLng;
    private List<ParkBatt.ParkItem> mClusterItems;
    private Marker mMarker;
    /**
     * Starts at 15 and stays so until setLevel is called.
     */
    private float level=15;

    /**
     * 点集合
     * @param point
     * @param latLng
     */
    public ParkCluster(Point point, LatLng latLng) {
        super();
        this.mPoint = point;
        this.mLatLng = latLng;
        // Starts empty, so getClusterCount is 0 until the first item is added.
        mClusterItems = new ArrayList<ParkBatt.ParkItem>();
    }

    /**
     * 一份点集合里放的点
     * @param clusterItem
     */
    public void addClusterItem(ParkBatt.ParkItem clusterItem) {
        mClusterItems.add(clusterItem);
    }
    public int getClusterCount() {
        return mClusterItems.size();
    }

    public Point getCenterPoint() {
        return mPoint;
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
    public List<ParkBatt.ParkItem> getClusterItems() {
        // Returns the live list rather than a copy, so changes a caller makes also change
        // getClusterCount.
        return mClusterItems;
    }
    public float getLevel() {
        return level;
    }
    public void setLevel(float level) {
        this.level = level;
    }
    
}
