// Stand-in for the AMap search SDK: the answer of a ride route search (never searched by the app).
package com.amap.api.services.route;

public class RideRouteResult {
}
