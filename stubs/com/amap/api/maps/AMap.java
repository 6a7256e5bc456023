// Stand-in for the AMap map SDK: the map of a MapView, keeping its overlays and camera.
package com.amap.api.maps;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps the markers, circles and polylines added to it and its camera, answers from that state, and
 * calls the listeners it is given on the main looper (loaded, camera change, marker and map clicks, touches).
 */
public class AMap {
    private static final float MIN_ZOOM = 3, MAX_ZOOM = 20;

    final MapView view;
    final List<Marker> markers = new CopyOnWriteArrayList<Marker>();
    final List<Circle> circles = new CopyOnWriteArrayList<Circle>();
    final List<Polyline> polylines = new CopyOnWriteArrayList<Polyline>();
    private final Handler main = new Handler(Looper.getMainLooper());
    private final UiSettings uiSettings = new UiSettings();
    private final Projection projection = new Projection(this);
    /** Starts over Beijing at zoom 10, as the SDK's map does. */
    private volatile CameraPosition camera = new CameraPosition(new LatLng(39.90923, 116.397428), 10, 0, 0);
    private boolean loaded;
    private OnCameraChangeListener cameraChangeListener;
    private OnMapClickListener mapClickListener;
    private OnMapLoadedListener mapLoadedListener;
    private OnMapTouchListener mapTouchListener;
    private OnMarkerClickListener markerClickListener;

    AMap(MapView view) {
        this.view = view;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(this, options);
        markers.add(marker);
        view.postInvalidate();
        return marker;
    }

    public Circle addCircle(CircleOptions options) {
        Circle circle = new Circle(this, options);
        circles.add(circle);
        view.postInvalidate();
        return circle;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(this, options);
        polylines.add(polyline);
        view.postInvalidate();
        return polyline;
    }

    /** Not in the SDK: an overlay's remove() takes it off the map through this. */
    public void removeOverlay(Object overlay) {
        markers.remove(overlay);
        circles.remove(overlay);
        polylines.remove(overlay);
        view.postInvalidate();
    }

    /** Not in the SDK: an overlay that changes asks for a redraw through this. */
    public void overlayChanged() {
        view.postInvalidate();
    }

    public void clear() {
        markers.clear();
        circles.clear();
        polylines.clear();
        view.postInvalidate();
    }

    public void moveCamera(CameraUpdate update) {
        CameraPosition c = update.change.apply(this, camera);
        final CameraPosition next = new CameraPosition(c.target,
                Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, c.zoom)), c.tilt, c.bearing);
        if (next.equals(camera)) {
            return;
        }
        camera = next;
        view.postInvalidate();
        main.post(new Runnable() {
            @Override
            public void run() {
                OnCameraChangeListener l = cameraChangeListener;
                if (l != null) {
                    l.onCameraChange(next);
                    l.onCameraChangeFinish(next);
                }
            }
        });
    }

    /** Moves at once: the stand-in does not animate. */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    /** The markers whose positions lie in the visible region. */
    public List<Marker> getMapScreenMarkers() {
        LatLngBounds visible = projection.getVisibleRegion().latLngBounds;
        List<Marker> result = new ArrayList<Marker>();
        for (Marker m : markers) {
            if (visible.contains(m.getPosition())) {
                result.add(m);
            }
        }
        return result;
    }

    public void getMapScreenShot(final OnMapScreenShotListener listener) {
        main.post(new Runnable() {
            @Override
            public void run() {
                listener.onMapScreenShot(view.snapshot());
            }
        });
    }

    public float getMaxZoomLevel() {
        return MAX_ZOOM;
    }

    public float getMinZoomLevel() {
        return MIN_ZOOM;
    }

    public Projection getProjection() {
        return projection;
    }

    /** Ground metres per screen pixel at the camera, as the projection maps them. */
    public float getScalePerPixel() {
        return projection.metresPerPixel();
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    /** There is no traffic data here. */
    public void setTrafficEnabled(boolean enabled) {
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        cameraChangeListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public void setOnMapLoadedListener(OnMapLoadedListener listener) {
        mapLoadedListener = listener;
    }

    public void setOnMapTouchListener(OnMapTouchListener listener) {
        mapTouchListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    /**
     * Not in the SDK: clicks a marker as a tap on it does, calling the marker click listener.
     * Returns what the listener returns, false without one.
     */
    public boolean performMarkerClick(Marker marker) {
        OnMarkerClickListener l = markerClickListener;
        return l != null && l.onMarkerClick(marker);
    }

    /** The map loads once its view is attached or resumed; the listener hears it once, on the main looper. */
    void load() {
        main.post(new Runnable() {
            @Override
            public void run() {
                if (!loaded) {
                    loaded = true;
                    if (mapLoadedListener != null) {
                        mapLoadedListener.onMapLoaded();
                    }
                }
            }
        });
    }

    void touched(MotionEvent event) {
        if (mapTouchListener != null) {
            mapTouchListener.onTouch(event);
        }
    }

    /** A tap clicks the topmost marker under it, else the map at that point. */
    void tapped(int x, int y) {
        Marker hit = null;
        for (Marker m : markers) {
            if (MapView.markerRect(m, projection.toScreenLocation(m.getPosition())).contains(x, y)
                    && (hit == null || m.getZIndex() >= hit.getZIndex())) {
                hit = m;
            }
        }
        if (hit != null) {
            performMarkerClick(hit);
        } else if (mapClickListener != null) {
            mapClickListener.onMapClick(projection.fromScreenLocation(new Point(x, y)));
        }
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);

        void onCameraChangeFinish(CameraPosition position);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface OnMapLoadedListener {
        void onMapLoaded();
    }

    public interface OnMapScreenShotListener {
        void onMapScreenShot(Bitmap bitmap);
    }

    public interface OnMapTouchListener {
        void onTouch(MotionEvent event);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }
}
