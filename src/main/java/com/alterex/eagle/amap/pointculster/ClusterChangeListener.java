/*
 * Callback pair for camera events: one per map movement, one after movement finishes.
 */
package com.alterex.eagle.amap.pointculster;

import com.amap.api.maps.model.CameraPosition;

public interface ClusterChangeListener {
    /**
     * 对地图变化时重新进行聚合的处理
     */
    void onCameraChange(CameraPosition cameraPos);

    void onCameraChangeFinish(CameraPosition position);
}
