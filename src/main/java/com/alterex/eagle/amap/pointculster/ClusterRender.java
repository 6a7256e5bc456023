package com.alterex.eagle.amap.pointculster;

import android.graphics.drawable.Drawable;

/**
 * 聚合点样式的渲染接口
 */
public interface ClusterRender {

    /**
     * 回调此方法绘制聚合点样式
     * @param clusterNum
     * @return
     */
    Drawable getDrawAble(int clusterNum);
}
