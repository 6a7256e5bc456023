/*
 * Callback for location results: a located PositionEntity, a failure reported as an int type, or a
 * further PositionEntity through onRegecodeGet.
 */
package com.alterex.eagle.amap;

/**
 * 获得定位信息的接口
 */
public interface OnLocationGetListener {
    public void onLocationGet(PositionEntity addressInfo);

    public void onLocationFailed(int type);
    
    public void onRegecodeGet(PositionEntity info);
}
