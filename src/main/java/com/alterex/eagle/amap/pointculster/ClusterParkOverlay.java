/*
 * Shows park items on an AMap as markers, grouping items that sit within mClusterSize screen
 * pixels of each other into one cluster marker. When the camera stops at a new zoom,
 * assignClusters copies the items and groups them on a single background thread, then posts the
 * result to the handler. The handler replaces mClusters, clears the map, redraws the location
 * marker and circle, and adds one marker per cluster. Marker icons come from getBitmapDes, which
 * returns null here and is meant to be overridden. Marker clicks reach the click listener together
 * with the cluster that owns the marker.
 */
package com.alterex.eagle.amap.pointculster;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.amap.api.maps.AMap;
import com.amap.api.maps.Projection;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.alterex.eagle.R;
import com.alterex.eagle.amap.ParkCluster;
import com.pelnodor.utils.CDLog;
import com.alterex.eagle.model.ParkBatt;
import com.alterex.eagle.tools.ImageUtils;
import com.alterex.eagle.tools.UIUtils;
import com.squareup.picasso.Callback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 点聚合绘制的载体
 */
public class ClusterParkOverlay implements AMap.OnCameraChangeListener, AMap.OnMarkerClickListener {

    private ClusterRender mClusterRender;

    /**
     * Every marker made by getMarker is appended here; redrawWhenLoaded searches this list to find
     * an item's marker.
     */
    protected ArrayList<Marker> mAllPoiMarks = new ArrayList<Marker>();
    protected Context mContext;
    // The view each item's marker was last drawn from, by item id.
    protected Map<Integer, View> iconViews = new HashMap<Integer, View>();
    private AMap mAMap;
    private ClusterClickListener mClusterClickListener;
    /**
     * Zoom level the clusters were last built for; starting at 15 means a first camera stop at
     * zoom 15 triggers no regrouping.
     */
    private float level = 15;
    /**
     * Holds the previous value of level at each camera stop, and is stamped onto clusters that
     * gain a second item.
     */
    private float clusterChangedLevel = 15;

    private ClusterChangeListener mClusterChangeListener;
    private Projection mProjection;
    /**
     * Stays false until the first background pass is delivered; until then clicks reach the
     * listener with a null cluster.
     */
    private boolean isCluster = false;
    private Marker mLocationPosition;
    private LatLng myLocation;
    private ExecutorService executor;
    private List<ParkBatt.ParkItem> mPoints;
    private int mClusterSize;
    /**
     * Created without a looper argument, so it runs handleMessage on the creating thread's looper;
     * the background pass hands its list here so that mClusters and the map are touched only on
     * that thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            mClusters = (List<ParkCluster>) msg.obj;
            isCluster = true;
            addClusterToMap();
        };
    };

    private List<ParkCluster> mClusters;

    public ClusterParkOverlay() {
    }

    /**
     * 构造方法。
     *
     * @param AMap
     * @param clusterSize 聚合范围的大小（指点像素单位距离内的点会聚合到一个点显示）
     * @param context
     */
    public ClusterParkOverlay(AMap AMap, List<ParkBatt.ParkItem> points, int clusterSize, Context context, LatLng myLoc) {
        // A null list is replaced by an empty one so that addClusterItem can always append.
        if (points != null) {
            mPoints = points;
        } else {
            mPoints = new ArrayList<ParkBatt.ParkItem>();
        }
        mContext = context;
        mClusters = new ArrayList<ParkCluster>();

        mAMap = AMap;
        this.myLocation = myLoc;
        // Registers this overlay as the map's camera and marker-click listener, so regrouping is
        // driven by camera movement.
        AMap.setOnCameraChangeListener(this);
        AMap.setOnMarkerClickListener(this);
        // The projection is taken once here, and every later pixel conversion uses this object.
        mProjection = mAMap.getProjection();
        mClusterSize = clusterSize;
        // A single worker thread makes grouping passes run one at a time, in the order they were
        // submitted.
        executor = Executors.newSingleThreadExecutor();
    }

    public ClusterParkOverlay(AMap AMap, int clusterSize, Context context) {
        this(AMap, null, clusterSize, context, null);
    }

    /**
     * 设置聚合点的点击事件
     */
    public interface ClusterClickListener {
        public void onClick(Marker marker, ParkCluster clusters);
    }

    /**
     * 设置聚合点的点击事件
     *
     * @param clusterClickListener
     */
    public void setOnClusterClickListener(ClusterClickListener clusterClickListener) {
        mClusterClickListener = clusterClickListener;
    }

    /**
     * 添加一个聚合点。
     *
     * @param clusterItem
     */
    public void addClusterItem(ParkBatt.ParkItem clusterItem) {
        mPoints.add(clusterItem);
        assignSingleCluster(clusterItem);
    }

    /**
     * 设置渲染监听对象
     *
     * @param clusterRender
     */
    public void setClusterRenderer(ClusterRender clusterRender) {
        mClusterRender = clusterRender;
    }

    /**
     * 响应地图更改事件
     */
    private void addClusterToMap() {
        // clear removes every overlay, including the location marker and circle, so they are added
        // again before the clusters.
        mAMap.clear();
        if (myLocation != null) {
            addLocationMarker(myLocation);
        }
        for (ParkCluster cluster : mClusters) {
            addSingleClusterToMap(cluster);
        }
    }

    public void addLocationMarker(LatLng location) {
        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.anchor(0.5f, 0.5f);
        markerOptions.position(location);

        //获得了当前位置信息
        Bitmap locationBitmap = ImageUtils.drawableToBitmap(mContext.getResources().getDrawable(R.drawable.location_marker_shape));
        // The location icon is scaled to a 20dp square.
        markerOptions.icon(BitmapDescriptorFactory.fromBitmap(ImageUtils.zoomBitmap(locationBitmap, UIUtils.dip2px(20.0), UIUtils.dip2px(20.0))));

        mLocationPosition = mAMap.addMarker(markerOptions);

        //画圆
        mAMap.addCircle(new CircleOptions().center(location).radius(100).strokeColor(Color.parseColor("#00B2EE"))
                .fillColor(Color.parseColor("#4000BFFF")).strokeWidth(2));
    }

    protected void removeAll() {
    }

    private void addSingleClusterToMap(ParkCluster cluster) {
        LatLng latlng = cluster.getCenterLatLng();
        Marker marker = getMarker(cluster, latlng);
        cluster.setMarker(marker);
    }

    /**
     * 获取当前的Marker。
     *
     * @param cluster
     * @param latlng
     * @return Marker
     */
    private Marker getMarker(ParkCluster cluster, LatLng latlng) {

        MarkerOptions markerOptions = new MarkerOptions();
        // The 0.5 anchor centres the icon on the cluster's position.
        markerOptions.anchor(0.5f, 0.5f).icon(getBitmapDes(cluster)).position(latlng);
        Marker marker = mAMap.addMarker(markerOptions);
        // Only single-item clusters carry their item as the marker object; redrawWhenLoaded
        // matches on it.
        if (cluster.getClusterItems().size() == 1) {
            marker.setObject(cluster.getClusterItems().get(0));
        }
        mAllPoiMarks.add(marker);
        return marker;
    }

    /*
     * 添加自定义的聚合Icon。
     * 默认返回null，由子类提供图标。
     * @param cluster
     * @return 更新的图片描述
     */
    protected BitmapDescriptor getBitmapDes(ParkCluster cluster) {
        return null;
    }

    private void updateCluster(ParkCluster cluster) {
        Marker marker = cluster.getMarker();
        // Assumes the cluster already has a marker from addSingleClusterToMap.
        marker.setIcon(getBitmapDes(cluster));
    }

    /**
     * 对marker进行聚合的算法。
     */
    protected void assignClusters() {
        // The list is emptied on the calling thread; the background pass builds a new one that
        // replaces it.
        mClusters.clear();
        // A snapshot, so the worker iterates a fixed copy even while addClusterItem keeps
        // appending to mPoints.
        final List<ParkBatt.ParkItem> points = new ArrayList<ParkBatt.ParkItem>(mPoints);

        executor.submit(new Runnable() {

            @Override
            public void run() {
                List<ParkCluster> clusters = new ArrayList<ParkCluster>();
                for (ParkBatt.ParkItem clusterItem : points) {
                    LatLng latlng = clusterItem.getPosition();
                    // Item positions become pixels for the current view. With mClusterSize 100 and
                    // a cluster centred at (0,0), an item at (50,0) joins it, while an item at
                    // (100,0) starts a new cluster.
                    Point point = mProjection.toScreenLocation(latlng);
                    ParkCluster cluster = getCluster(point, clusters);
                    if (cluster != null) {
                        cluster.addClusterItem(clusterItem);
                        // Clusters that gain an item are tagged with the zoom level in force
                        // before this camera change.
                        cluster.setLevel(clusterChangedLevel);
                    } else {
                        cluster = new ParkCluster(point, latlng);
                        clusters.add(cluster);
                        cluster.addClusterItem(clusterItem);
                    }

                }
                // The new list goes to the handler instead of being assigned here, which keeps map
                // work off the worker thread.
                handler.obtainMessage(0, clusters).sendToTarget();
            }
        });
    }

    /**
     * 将一个item添加到aMap上展示
     *
     * @param clusterItem
     */
    private void assignSingleCluster(ParkBatt.ParkItem clusterItem) {
        LatLng latlng = clusterItem.getPosition();
        Point point = mProjection.toScreenLocation(latlng);
        // Works on the live mClusters on the calling thread: the item either joins a cluster and
        // that cluster's icon is refreshed, or it gets a new cluster and marker.
        ParkCluster cluster = getCluster(point);
        if (cluster != null) {
            cluster.addClusterItem(clusterItem);
            updateCluster(cluster);
        } else {
            cluster = new ParkCluster(point, latlng);
            mClusters.add(cluster);
            cluster.addClusterItem(clusterItem);
            addSingleClusterToMap(cluster);
        }
    }

    /**
     * 根据一个点获取是否可以依附的一个cluster
     *
     * @param clusterCenterPoint
     * @return
     */
    private ParkCluster getCluster(Point clusterCenterPoint) {
        return getCluster(clusterCenterPoint, mClusters);
    }

    private ParkCluster getCluster(Point clusterCenterPoint, List<ParkCluster> clusters) {

        ParkCluster clusterInfo;
        Point poiCenterPoint;

        // The first cluster in list order that is close enough wins, not the nearest one; centres
        // at (90,0) and (10,0) with size 100 send a point at (10,0) to the first.
        for (Iterator<ParkCluster> iterator = clusters.iterator(); iterator.hasNext(); ) {
            clusterInfo = iterator.next();

            poiCenterPoint = clusterInfo.getCenterPoint();
            double distance = getDistanceBetweenTwoPoints(clusterCenterPoint.x, clusterCenterPoint.y, poiCenterPoint.x, poiCenterPoint.y);


            // The comparison is strict, so a point exactly mClusterSize pixels away does not join.
            if (distance < mClusterSize) {
                return clusterInfo;

            }
        }

        return null;
    }


    /**
     * 根据两点算距离
     *
     * @param x1
     * @param y1
     * @param x2
     * @param y2
     * @return
     */
    private double getDistanceBetweenTwoPoints(double x1, double y1, double x2, double y2) {

        // Straight-line pixel distance; (0,0) and (3,4) give 5.
        double distance = Math.sqrt((x1 - x2) * (x1 - x2) + (y1 - y2) * (y1 - y2));
        return distance;
    }

    /*
     * 监听地图更新事件
     */
    @Override
    public void onCameraChange(CameraPosition position) {
        if (mClusterChangeListener != null) {
            mClusterChangeListener.onCameraChange(position);
        }
    }

    @Override
    public void onCameraChangeFinish(CameraPosition position) {

        CDLog.e( "onCameraChangeFinish: " + this.getClass().getSimpleName());
        // clusterChangedLevel must take the old level before level is overwritten below, so the
        // worker sees the previous zoom.
        clusterChangedLevel = level;
        float leveltemp = mAMap.getCameraPosition().zoom;
        CDLog.e("level: " + level + "==" + leveltemp);
        // Only a change in zoom regroups; panning at the same zoom leaves the clusters as they
        // are.
        if (leveltemp != level) {
            assignClusters();
            level = leveltemp;
        }
        if (mClusterChangeListener != null) {
            mClusterChangeListener.onCameraChangeFinish(position);
        }
    }

    public void setOnClusterChangeListener(ClusterChangeListener changeListener) {
        this.mClusterChangeListener = changeListener;
    }

    /*
     * 监听Marker的点击事件
     */
    @Override
    public boolean onMarkerClick(final Marker marker) {
        if (mClusterClickListener != null) {
            // After clustering, the listener fires only for a marker that belongs to a cluster; a
            // click on any other marker, such as the location marker, calls nothing.
            if (isCluster) {
                for (Iterator<ParkCluster> iterator = mClusters.iterator(); iterator.hasNext(); ) {
                    ParkCluster cluster = iterator.next();
                    if (marker.equals(cluster.getMarker())) {
                        mClusterClickListener.onClick(marker, cluster);
                        break;
                    }
                }
            } else {
                mClusterClickListener.onClick(marker, null);
            }
            // The click counts as handled whenever a listener is set, even if no cluster matched.
            return true;
        }
        return false;

    }

    public boolean isCluster() {
        return isCluster;
    }

    /**
     * A marker's icon is a picture of its view taken at once, so once the landmark image has come
     * the item's marker is drawn again, if this view is still the one it shows.
     */
    protected Callback redrawWhenLoaded(final ParkBatt.ParkItem item, final View markerView) {
        // A view-based icon is a snapshot, so a Picasso load that finishes later must push the
        // view into the marker again.
        return new Callback.EmptyCallback() {
            @Override
            public void onSuccess() {
                for (Marker mark : mAllPoiMarks) {
                    // Both checks compare references: if iconViews now holds a newer view for this
                    // item's id, the older load is ignored and does not overwrite the current
                    // icon.
                    if (mark.getObject() == item && iconViews.get(item.id) == markerView)
                        mark.setIcon(BitmapDescriptorFactory.fromView(markerView));
                }
            }
        };
    }
}
