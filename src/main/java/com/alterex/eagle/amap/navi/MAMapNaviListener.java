/*
 * Logs the navigation callbacks. Creating it registers it with the shared AMapNavi, which then
 * reports route success, route failure with its error code, and the start of navigation with its
 * type.
 */
package com.alterex.eagle.amap.navi;

import android.content.Context;

import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.AMapNaviListener;
import com.pelnodor.utils.CDLog;

/**
 * 导航回调：创建时注册到 AMapNavi，记录路线规划和导航的进展（播报由 TTSController 负责）
 */
public class MAMapNaviListener implements AMapNaviListener {

    public MAMapNaviListener(Context context) {
        AMapNavi.getInstance(context).setAMapNaviListener(this);
    }

    @Override
    public void onCalculateRouteSuccess() {
        CDLog.debug("MAMapNaviListener", "route calculated");
    }

    @Override
    public void onCalculateRouteFailure(int errorInfo) {
        CDLog.e("route calculation failed: " + errorInfo);
    }

    @Override
    public void onStartNavi(int type) {
        CDLog.debug("MAMapNaviListener", "navi started, type " + type);
    }
}
