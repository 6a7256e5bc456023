/*
 * Represents one computed map route with its mode, cost, distance, duration and AMap drawing
 * objects. The four-argument constructor builds the display text info from duration and distance.
 * RouteLine objects sort by duration, then by distance, while equals compares distance alone.
 */
package com.alterex.eagle.model;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.Polyline;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class RouteLine extends BaseViewModel implements Comparable<RouteLine> {

    private static final long serialVersionUID = 8321841381950311111L;
    /**
     * Set by getInfo to the number of characters in the duration text, which is where the "分钟"
     * suffix begins.
     */
    public int bigLength;
    public String info;
    public List<String> roads;
    /**
     * Always starts as an empty list. polyLines is created only by the four-argument constructor,
     * so it stays null after the no-argument constructor.
     */
    public List<LatLng> points = new ArrayList<>();
    public List<Polyline> polyLines;
    /**
     * 用各种交通工具的默认枚举值 mode
     */
    public int mode;
    public float cost;
    public float distance;
    public long duration;
    public Marker caseMarker;
    public Polyline driveArrow;
    public String strategy;

    public RouteLine() {
    }

    public RouteLine(int mode, float cost, float distance, long duration) {
        this.mode = mode;
        this.cost = cost;
        this.distance = distance;
        this.duration = duration;
        // Runs after duration and distance are assigned, so the text reflects them. The
        // no-argument constructor leaves info and bigLength unset.
        this.info = getInfo();
        polyLines = new ArrayList<>();
    }

    private String getInfo() {
        StringBuffer sb = new StringBuffer();
        // For example, duration 25 and distance 3.46 give "25分钟\n3.5公里" with bigLength 2.
        sb.append(this.duration);
        bigLength = sb.length();
        sb.append("分钟");
        sb.append("\n");
        sb.append(formartDis());
        sb.append("公里");
        return sb.toString();
    }

    private String formartDis() {
        // Always prints at least one integer digit and exactly one decimal, so 0 becomes "0.0" and
        // 12.34 becomes "12.3".
        java.text.DecimalFormat fnum = new DecimalFormat("##0.0");
        return fnum.format(this.distance);
    }


    /**
     * 按距离判断两条路线是否相同
     *
     * @param o
     * @return
     */
    @Override
    public boolean equals(Object o) {
        // Two routes with equal float distance are equal even if mode, duration or cost differ. A
        // non-RouteLine argument falls back to the superclass equals.
        return o instanceof RouteLine ? this.distance == ((RouteLine) o).distance : super.equals(o);
    }

    @Override
    public int compareTo(RouteLine another) {
        // A shorter duration sorts first. Ties on duration fall to Float.compare on distance, so
        // 10/2.0 sorts before 10/3.0.
        return duration < another.duration ? -1 : duration == another.duration ? Float.compare(distance, another.distance) : 1;
    }
}
