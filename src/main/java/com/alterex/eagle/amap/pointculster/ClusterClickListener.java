/*
 * Callback for cluster marker taps that also receives camera changes.
 */
package com.alterex.eagle.amap.pointculster;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.Marker;

public interface ClusterClickListener {
    /**
     * Gets the tapped marker together with the cluster it shows.
     */
    void onClick(Marker marker,Cluster cluster);

    void onCameraChange(CameraPosition cameraPos);
}
