// Stand-in for the AMap navigation SDK: the navigation callbacks that the stand-in AMapNavi gives.
package com.amap.api.navi;

public interface AMapNaviListener {
    void onCalculateRouteSuccess();

    void onCalculateRouteFailure(int errorInfo);

    void onStartNavi(int type);
}
