// Stand-in for the AMap navigation SDK: a route succeeds when both ends are given, with no guidance.
package com.amap.api.navi;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.navi.model.NaviLatLng;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * There is no routing engine here, and nothing reads a calculated route's length or time: a drive
 * route succeeds when there are start and end points and fails otherwise, and navigation starts once
 * a route has succeeded; results reach the listeners on the main looper.
 */
public class AMapNavi {
    public static final int DrivingAvoidCongestion = 4;
    public static final int GPSNaviMode = 1;
    public static final int EmulatorNaviMode = 2;
    /** Failure code for a route without start or end point. */
    private static final int ERROR_NO_POINTS = 3;

    private static AMapNavi instance;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<AMapNaviListener> listeners = new CopyOnWriteArrayList<AMapNaviListener>();
    private boolean routed;

    private AMapNavi() {
    }

    public static synchronized AMapNavi getInstance(Context context) {
        if (instance == null) {
            instance = new AMapNavi();
        }
        return instance;
    }

    public void setAMapNaviListener(AMapNaviListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeAMapNaviListener(AMapNaviListener listener) {
        listeners.remove(listener);
    }

    public boolean calculateDriveRoute(List<NaviLatLng> from, List<NaviLatLng> to,
                                       List<NaviLatLng> wayPoints, int strategy) {
        if (from == null || from.isEmpty() || to == null || to.isEmpty()) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    for (AMapNaviListener l : listeners) {
                        l.onCalculateRouteFailure(ERROR_NO_POINTS);
                    }
                }
            });
            return false;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                routed = true;
                for (AMapNaviListener l : listeners) {
                    l.onCalculateRouteSuccess();
                }
            }
        });
        return true;
    }

    public boolean startNavi(final int type) {
        if (!routed) {
            return false;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (AMapNaviListener l : listeners) {
                    l.onStartNavi(type);
                }
            }
        });
        return true;
    }
}
