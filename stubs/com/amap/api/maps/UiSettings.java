// Stand-in for the AMap map SDK: the map's gesture and control switches.
package com.amap.api.maps;

/** The stand-in map draws no controls and takes only taps, so the switches change nothing. */
public class UiSettings {
    public void setRotateGesturesEnabled(boolean enabled) {
    }

    public void setTiltGesturesEnabled(boolean enabled) {
    }

    public void setZoomControlsEnabled(boolean enabled) {
    }

    public void setCompassEnabled(boolean enabled) {
    }
}
