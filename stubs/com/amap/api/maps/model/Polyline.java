// Stand-in for the AMap map SDK: a line on the stand-in map.
package com.amap.api.maps.model;

import com.amap.api.maps.AMap;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {
    private final AMap map;
    private final List<LatLng> points;
    private final float width;
    private volatile int color;
    private volatile float zIndex;

    /** Not in the SDK: AMap.addPolyline makes lines. */
    public Polyline(AMap map, PolylineOptions options) {
        this.map = map;
        // Points and width are fixed once the line is made, since this stub has no setPoints or
        // setWidth, unlike AMap's Polyline, which offers both.
        points = new ArrayList<LatLng>(options.getPoints());
        width = options.getWidth();
        color = options.getColor();
        zIndex = options.getZIndex();
    }

    public void remove() {
        map.removeOverlay(this);
    }

    public List<LatLng> getPoints() {
        return points;
    }

    public float getWidth() {
        return width;
    }

    public void setColor(int color) {
        this.color = color;
        map.overlayChanged();
    }

    public int getColor() {
        return color;
    }

    public void setZIndex(float zIndex) {
        this.zIndex = zIndex;
        map.overlayChanged();
    }

    public float getZIndex() {
        return zIndex;
    }
}
