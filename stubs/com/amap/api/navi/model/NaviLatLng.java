// Stand-in for the AMap navigation SDK: a navigation point.
package com.amap.api.navi.model;

public class NaviLatLng {
    public NaviLatLng(double latitude, double longitude) {
    }
}
