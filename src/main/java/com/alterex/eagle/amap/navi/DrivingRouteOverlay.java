/*
 * Draws a set of driving paths on an AMap. addToMap walks the TreeMap in its key order and turns
 * each path into a grey polyline running from the start, through every step point, to the end. It
 * places a label marker at the middle point and stores the points, polyline and marker back in the
 * RouteLine. Because the index counts in iteration order, the marker object, the "路线n" label and
 * the position in mRouteLines all agree. zoomToSpan reads the stored points, so it belongs after
 * addToMap.
 */
package com.alterex.eagle.amap.navi;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

import com.alterex.eagle.model.RouteLine;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.DriveStep;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * 把几条驾车路线画到地图上：每条一根灰线和一个标出用时、距离的标签（marker 的 object 是路线下标），
 * 路线按 RouteLine 的顺序（用时短的在前）放进 mRouteLines。选中哪条由路线页改线的颜色和标签。
 */
public class DrivingRouteOverlay {

    private static final int LINE_COLOR = Color.parseColor("#A0A0A0");
    private static final int SELECTED_COLOR = Color.parseColor("#4BAE4F");

    private Context mContext;
    private AMap mAMap;
    private TreeMap<RouteLine, DrivePath> mDrivePaths;
    private LatLng mStart;
    private LatLng mEnd;
    /**
     * Filled by addToMap in the map's key order, so entry i here matches the marker whose object
     * is i.
     */
    public List<RouteLine> mRouteLines = new ArrayList<RouteLine>();

    public DrivingRouteOverlay(Context context, AMap amap, TreeMap<RouteLine, DrivePath> drivePaths,
                               LatLonPoint start, LatLonPoint end) {
        mContext = context;
        mAMap = amap;
        mDrivePaths = drivePaths;
        mStart = toLatLng(start);
        mEnd = toLatLng(end);
    }

    public void addToMap() {
        int index = 0;
        for (Map.Entry<RouteLine, DrivePath> entry : mDrivePaths.entrySet()) {
            RouteLine routeLine = entry.getKey();
            List<LatLng> points = new ArrayList<LatLng>();
            // The start and end points bracket the step points, so each line is drawn from the
            // start all the way to the end.
            points.add(mStart);
            for (DriveStep step : entry.getValue().getSteps()) {
                for (LatLonPoint point : step.getPolyline()) {
                    points.add(toLatLng(point));
                }
            }
            points.add(mEnd);
            routeLine.points = points;
            Polyline polyline = mAMap.addPolyline(new PolylineOptions().addAll(points).width(18)
                    .color(LINE_COLOR).zIndex(1));
            routeLine.polyLines.add(polyline);
            // The label sits at the middle point of the list: with 101 points it is
            // points.get(50). It is anchored by its bottom centre above that point, and zIndex 3
            // keeps it above the lines at zIndex 1.
            Marker caseMarker = mAMap.addMarker(new MarkerOptions().position(points.get(points.size() / 2))
                    .icon(getCaseBitmapDescriptor(routeLine, index, false)).anchor(0.5f, 1f).zIndex(3));
            // The index stored here lets a marker click find its RouteLine in mRouteLines.
            caseMarker.setObject(index);
            routeLine.caseMarker = caseMarker;
            mRouteLines.add(routeLine);
            index++;
        }
    }

    /**
     * 移动地图，让所有路线都在屏幕内
     */
    public void zoomToSpan() {
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        builder.include(mStart);
        builder.include(mEnd);
        for (RouteLine routeLine : mRouteLines) {
            for (LatLng point : routeLine.points) {
                builder.include(point);
            }
        }
        // 100 pixels of padding keep the lines off the screen edge.
        mAMap.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 100));
    }

    /**
     * 路线标签：第 index + 1 条路线的用时和距离，选中时为绿底白字
     */
    public BitmapDescriptor getCaseBitmapDescriptor(RouteLine routeLine, int index, boolean selected) {
        TextView label = new TextView(mContext);
        // Index 0 gives "路线1", with the route's info on a second line.
        label.setText("路线" + (index + 1) + "\n" + routeLine.info);
        label.setGravity(Gravity.CENTER);
        label.setPadding(12, 8, 12, 8);
        label.setTextColor(selected ? Color.WHITE : Color.DKGRAY);
        label.setBackgroundColor(selected ? SELECTED_COLOR : Color.WHITE);
        // Each call renders a new TextView into a new bitmap, so changing the selection means
        // calling this again and setting the result on the marker.
        return BitmapDescriptorFactory.fromView(label);
    }

    private static LatLng toLatLng(LatLonPoint point) {
        return new LatLng(point.getLatitude(), point.getLongitude());
    }
}
