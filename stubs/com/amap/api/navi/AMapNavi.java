// Stand-in for the AMap navigation SDK: route calculation from the two points, with no guidance.
package com.amap.api.navi;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.amap.api.navi.model.AMapNaviPath;
import com.amap.api.navi.model.NaviLatLng;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * There is no routing engine here. A drive route is the straight line from the last start point through
 * the way points to the last end point, its time from that distance at a plain city speed; results
 * reach the listeners on the main looper.
 */
public class AMapNavi {
    public static final int DrivingAvoidCongestion = 4;
    public static final int GPSNaviMode = 1;
    public static final int EmulatorNaviMode = 2;
    /** Average driving speed in metres per second (40 km/h). */
    private static final float SPEED = 40f / 3.6f;
    /** Failure code for a route without start or end point. */
    private static final int ERROR_NO_POINTS = 3;

    private static AMapNavi instance;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<AMapNaviListener> listeners = new CopyOnWriteArrayList<AMapNaviListener>();
    private AMapNaviPath path;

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
        NaviLatLng start = from.get(from.size() - 1), end = to.get(to.size() - 1);
        NaviLatLng prev = start;
        float length = 0;
        if (wayPoints != null) {
            for (NaviLatLng p : wayPoints) {
                length += distance(prev, p);
                prev = p;
            }
        }
        length += distance(prev, end);
        final AMapNaviPath result = new AMapNaviPath(Math.round(length), Math.round(length / SPEED));
        handler.post(new Runnable() {
            @Override
            public void run() {
                path = result;
                for (AMapNaviListener l : listeners) {
                    l.onCalculateRouteSuccess();
                }
            }
        });
        return true;
    }

    public AMapNaviPath getNaviPath() {
        return path;
    }

    public boolean startNavi(final int type) {
        if (path == null) {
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

    public void stopNavi() {
    }

    private static float distance(NaviLatLng a, NaviLatLng b) {
        return AMapUtils.calculateLineDistance(new LatLng(a.getLatitude(), a.getLongitude()),
                new LatLng(b.getLatitude(), b.getLongitude()));
    }
}
