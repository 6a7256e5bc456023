// Stand-in for the AMap map SDK: a marker on the stand-in map.
package com.amap.api.maps.model;

import com.amap.api.maps.AMap;

import java.util.ArrayList;

public final class Marker {
    private final AMap map;
    private volatile LatLng position;
    private volatile ArrayList<BitmapDescriptor> icons;
    private final float anchorU, anchorV;
    private String title;
    private String snippet;
    private Object object;
    private float zIndex;

    /** Not in the SDK: AMap.addMarker makes markers. */
    public Marker(AMap map, MarkerOptions options) {
        this.map = map;
        position = options.getPosition();
        icons = new ArrayList<BitmapDescriptor>(options.getIcons());
        anchorU = options.getAnchorU();
        anchorV = options.getAnchorV();
        title = options.getTitle();
        snippet = options.getSnippet();
        zIndex = options.getZIndex();
    }

    public void remove() {
        map.removeOverlay(this);
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
        map.overlayChanged();
    }

    public void setIcon(BitmapDescriptor icon) {
        ArrayList<BitmapDescriptor> list = new ArrayList<BitmapDescriptor>();
        if (icon != null) {
            list.add(icon);
        }
        icons = list;
        map.overlayChanged();
    }

    public ArrayList<BitmapDescriptor> getIcons() {
        return icons;
    }

    /** Not in the SDK: where the icon hangs from the position, as a fraction of its width. */
    public float getAnchorU() {
        return anchorU;
    }

    /** Not in the SDK: where the icon hangs from the position, as a fraction of its height. */
    public float getAnchorV() {
        return anchorV;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    public void setObject(Object object) {
        this.object = object;
    }

    public Object getObject() {
        return object;
    }

    public void setZIndex(float zIndex) {
        this.zIndex = zIndex;
        map.overlayChanged();
    }

    public float getZIndex() {
        return zIndex;
    }
}
