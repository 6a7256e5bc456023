// Stand-in for the AMap search SDK: the answer of a drive route search.
package com.amap.api.services.route;

import com.amap.api.services.core.LatLonPoint;

import java.util.List;

public class DriveRouteResult {
    private final RouteSearch.DriveRouteQuery query;
    private final List<DrivePath> paths;

    DriveRouteResult(RouteSearch.DriveRouteQuery query, List<DrivePath> paths) {
        this.query = query;
        this.paths = paths;
    }

    public RouteSearch.DriveRouteQuery getDriveQuery() {
        return query;
    }

    public List<DrivePath> getPaths() {
        return paths;
    }

    public LatLonPoint getStartPos() {
        return query.getFromAndTo().getFrom();
    }

    public LatLonPoint getTargetPos() {
        return query.getFromAndTo().getTo();
    }

    /** Taxi fare in yuan for the first path: 14 for the first 3 km, then 2.5 a kilometre. */
    public float getTaxiCost() {
        float km = paths.isEmpty() ? 0 : paths.get(0).getDistance() / 1000f;
        return 14f + 2.5f * Math.max(0f, km - 3f);
    }
}
