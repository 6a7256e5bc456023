/*
 * Plans driving routes through one shared RouteSearch. search() uses the stored start and end
 * points with the default mode, and searchAll sends one asynchronous query per mode. Each
 * successful answer comes back to onDriveRouteSearched, which reduces the first path to taxi cost,
 * kilometres and whole minutes and passes them to every registered listener. Answers carry no
 * mode, so a caller that sends several modes gets one callback per successful query and cannot
 * rely on their order.
 */
package com.alterex.eagle.amap;

import android.content.Context;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.RideRouteResult;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkRouteResult;

import java.util.ArrayList;
import java.util.List;

/**
 * 驾车路线规划：起点（一般是定位点）到终点，每种规划方式算一条，
 * 每条算好后交给所有 OnRouteCalculateListener（费用、公里、分钟）。
 */
public class RouteTask implements RouteSearch.OnRouteSearchListener {

    /**
     * Single shared instance, created on the first getInstance and never cleared.
     */
    private static RouteTask mRouteTask;
    private RouteSearch mRouteSearch;
    private PositionEntity mFromPoint;
    private PositionEntity mToPoint;
    private List<OnRouteCalculateListener> mListeners = new ArrayList<OnRouteCalculateListener>();

    public interface OnRouteCalculateListener {
        /**
         * @param cost     打车费用（元）
         * @param distance 距离（公里）
         * @param duration 时间（分钟）
         */
        void onRouteCalculate(DriveRouteResult driveRouteResult, float cost, float distance, int duration);
    }

    public static RouteTask getInstance(Context context) {
        if (mRouteTask == null) {
            mRouteTask = new RouteTask(context);
        }
        return mRouteTask;
    }

    private RouteTask(Context context) {
        // Uses the application context so the long-lived search object holds no screen.
        mRouteSearch = new RouteSearch(context.getApplicationContext());
        mRouteSearch.setRouteSearchListener(this);
    }

    public PositionEntity getStartPoint() {
        return mFromPoint;
    }

    public void setStartPoint(PositionEntity fromPoint) {
        mFromPoint = fromPoint;
    }

    public void setEndPoint(PositionEntity toPoint) {
        mToPoint = toPoint;
    }

    /**
     * 按起点、终点算一条默认方式的路线；缺一个点时不算
     */
    public void search() {
        if (mFromPoint == null || mToPoint == null) {
            return;
        }
        search(RouteSearch.DrivingDefault, new LatLonPoint(mFromPoint.latitue, mFromPoint.longitude),
                new LatLonPoint(mToPoint.latitue, mToPoint.longitude));
    }

    /**
     * 每种规划方式各算一条
     */
    public void searchAll(Integer[] modes, LatLonPoint from, LatLonPoint to) {
        for (Integer mode : modes) {
            search(mode, from, to);
        }
    }

    /**
     * Builds a drive query with no waypoints, no avoid areas and an empty avoid road; only the
     * mode and the two points vary.
     */
    private void search(int mode, LatLonPoint from, LatLonPoint to) {
        RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(from, to);
        mRouteSearch.calculateDriveRouteAsyn(new RouteSearch.DriveRouteQuery(fromAndTo, mode, null, null, ""));
    }

    public void addRouteCalculateListener(OnRouteCalculateListener listener) {
        synchronized (this) {
            // Adding the same listener twice has no effect, so it is notified once per route.
            if (!mListeners.contains(listener)) {
                mListeners.add(listener);
            }
        }
    }

    public void removeRouteCalculateListener(OnRouteCalculateListener listener) {
        synchronized (this) {
            mListeners.remove(listener);
        }
    }

    @Override
    public void onDriveRouteSearched(DriveRouteResult driveRouteResult, int resultCode) {
        if (resultCode != AMapException.CODE_AMAP_SUCCESS || driveRouteResult == null
                || driveRouteResult.getPaths() == null || driveRouteResult.getPaths().isEmpty()) {
            return;
        }
        // Only the first path is reported, even when the result holds more.
        DrivePath drivePath = driveRouteResult.getPaths().get(0);
        float cost = driveRouteResult.getTaxiCost();
        // Distance arrives in metres: 12345 m gives 12.345 km.
        float distance = drivePath.getDistance() / 1000f;
        // Duration arrives in seconds and is cut down to whole minutes: 150 s gives 2, and 59 s
        // gives 0.
        int duration = (int) (drivePath.getDuration() / 60);
        List<OnRouteCalculateListener> listeners;
        synchronized (this) {
            // Listeners are called on a copy taken under the lock, so a listener may add or remove
            // listeners inside its callback without breaking the loop.
            listeners = new ArrayList<OnRouteCalculateListener>(mListeners);
        }
        for (OnRouteCalculateListener listener : listeners) {
            listener.onRouteCalculate(driveRouteResult, cost, distance, duration);
        }
    }

    @Override
    public void onBusRouteSearched(BusRouteResult busRouteResult, int resultCode) {
    }

    @Override
    public void onWalkRouteSearched(WalkRouteResult walkRouteResult, int resultCode) {
    }

    @Override
    public void onRideRouteSearched(RideRouteResult rideRouteResult, int resultCode) {
    }
}
