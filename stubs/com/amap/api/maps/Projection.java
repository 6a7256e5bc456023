// Stand-in for the AMap map SDK: the projection between the map's coordinates and screen points.
package com.amap.api.maps;

import android.graphics.Point;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.VisibleRegion;

/**
 * Web Mercator around the camera target at the camera zoom (a 256 px world at zoom 0), so screen points,
 * visible region and metres per pixel agree.
 */
public class Projection {
    private static final double MAX_LAT = 85.05112878;
    private static final double EQUATOR = 2 * Math.PI * 6378137;

    private final AMap map;

    Projection(AMap map) {
        this.map = map;
    }

    static double worldSize(double zoom) {
        return 256 * Math.pow(2, zoom);
    }

    static double worldX(LatLng p, double zoom) {
        return (p.longitude + 180) / 360 * worldSize(zoom);
    }

    static double worldY(LatLng p, double zoom) {
        double s = Math.sin(Math.toRadians(Math.max(-MAX_LAT, Math.min(MAX_LAT, p.latitude))));
        return (0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI)) * worldSize(zoom);
    }

    int width() {
        int w = map.view.getWidth();
        return w > 0 ? w : map.view.getResources().getDisplayMetrics().widthPixels;
    }

    int height() {
        int h = map.view.getHeight();
        return h > 0 ? h : map.view.getResources().getDisplayMetrics().heightPixels;
    }

    public Point toScreenLocation(LatLng p) {
        CameraPosition c = map.getCameraPosition();
        double x = worldX(p, c.zoom) - worldX(c.target, c.zoom) + width() / 2.0;
        double y = worldY(p, c.zoom) - worldY(c.target, c.zoom) + height() / 2.0;
        return new Point((int) Math.round(x), (int) Math.round(y));
    }

    public LatLng fromScreenLocation(Point p) {
        CameraPosition c = map.getCameraPosition();
        double size = worldSize(c.zoom);
        double x = worldX(c.target, c.zoom) + p.x - width() / 2.0;
        double y = worldY(c.target, c.zoom) + p.y - height() / 2.0;
        double lat = Math.toDegrees(2 * Math.atan(Math.exp(2 * Math.PI * (0.5 - y / size))) - Math.PI / 2);
        return new LatLng(lat, x / size * 360 - 180);
    }

    public VisibleRegion getVisibleRegion() {
        LatLng nearLeft = fromScreenLocation(new Point(0, height()));
        LatLng farRight = fromScreenLocation(new Point(width(), 0));
        return new VisibleRegion(new LatLngBounds(nearLeft, farRight));
    }

    /** Ground metres that one screen pixel spans at the camera target. */
    float metresPerPixel() {
        CameraPosition c = map.getCameraPosition();
        return (float) (EQUATOR * Math.cos(Math.toRadians(c.target.latitude)) / worldSize(c.zoom));
    }
}
