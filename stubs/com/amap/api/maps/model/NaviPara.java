// Stand-in for the AMap map SDK: the target and style for opening navigation in the AMap app.
package com.amap.api.maps.model;

/** There is no AMap app to open here (AMapUtils.openAMapNavi always throws), so nothing reads these. */
public final class NaviPara {
    public void setTargetPoint(LatLng targetPoint) {
    }

    public void setNaviStyle(int naviStyle) {
    }
}
