// Stand-in for the AMap map SDK: makes camera changes (target, zoom, tilt, fitting bounds).
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;

public class CameraUpdateFactory {
    public static CameraUpdate zoomTo(final float zoom) {
        return new CameraUpdate(new CameraUpdate.Change() {
            public CameraPosition apply(AMap map, CameraPosition c) {
                return new CameraPosition(c.target, zoom, c.tilt, c.bearing);
            }
        });
    }

    public static CameraUpdate changeLatLng(final LatLng target) {
        return new CameraUpdate(new CameraUpdate.Change() {
            public CameraPosition apply(AMap map, CameraPosition c) {
                return new CameraPosition(target, c.zoom, c.tilt, c.bearing);
            }
        });
    }

    public static CameraUpdate changeTilt(final float tilt) {
        return new CameraUpdate(new CameraUpdate.Change() {
            public CameraPosition apply(AMap map, CameraPosition c) {
                return new CameraPosition(c.target, c.zoom, tilt, c.bearing);
            }
        });
    }

    public static CameraUpdate newCameraPosition(final CameraPosition position) {
        return new CameraUpdate(new CameraUpdate.Change() {
            public CameraPosition apply(AMap map, CameraPosition c) {
                return position;
            }
        });
    }

    /** Centres the bounds and takes the largest zoom at which they fit the view less the padding. */
    public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int padding) {
        return new CameraUpdate(new CameraUpdate.Change() {
            public CameraPosition apply(AMap map, CameraPosition c) {
                LatLng center = new LatLng((bounds.southwest.latitude + bounds.northeast.latitude) / 2,
                        (bounds.southwest.longitude + bounds.northeast.longitude) / 2);
                Projection p = map.getProjection();
                double w = Math.max(1, p.width() - 2 * padding), h = Math.max(1, p.height() - 2 * padding);
                double dx = Projection.worldX(bounds.northeast, 0) - Projection.worldX(bounds.southwest, 0);
                double dy = Projection.worldY(bounds.southwest, 0) - Projection.worldY(bounds.northeast, 0);
                double zoom = Math.min(log2(w / Math.max(dx, 1e-9)), log2(h / Math.max(dy, 1e-9)));
                return new CameraPosition(center, (float) zoom, c.tilt, c.bearing);
            }
        });
    }

    private static double log2(double v) {
        return Math.log(v) / Math.log(2);
    }
}
