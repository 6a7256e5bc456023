/*
 * Groups site items into map clusters and draws one marker per cluster on an AMap. The work runs
 * on two background threads. SignClusterHandler, on the calculateCluster thread, groups the items
 * that lie in the visible region by distance in metres and sends a copy of the result to
 * MarkerHandler. MarkerHandler, on the addMarker thread, removes the old markers and adds new
 * ones. A camera stop (unless flag is 1, 2 or 3), a new item list or a single added item starts
 * this path, and the shared mIsCanceled flag lets a newer request stop a pass that is already
 * running.
 */
package com.alterex.eagle.amap.pointculster;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.util.LruCache;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.alterex.eagle.R;
import com.alterex.eagle.model.NewParkItem;
import com.alterex.eagle.model.SortMarker;
import com.alterex.eagle.tools.ImageUtils;
import com.alterex.eagle.tools.UIUtils;
import com.alterex.eagle.view.FontsTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 聚合效果
 * 地图中添加ClusterOverlay，相当于一个图层，为地图添加聚合功能，管理聚合元素的添加、删除、聚合等
 */

public class ClusterOverlay implements AMap.OnCameraChangeListener,
        AMap.OnMarkerClickListener {
    private Context mContext;
    /**
     * Every marker currently drawn, including the location marker; a copy-on-write list so callers
     * can iterate it while the addMarker thread adds and removes entries.
     */
    public List<Marker> mAddMarkers = new CopyOnWriteArrayList<Marker>();
    /**
     * Merge radius in metres: metres per pixel times mClusterSize pixels, recomputed on each
     * camera stop and map change. Example: 2 m/px × 80 px gives 160 m.
     */
    private double mClusterDistance;
    private LruCache<Integer, BitmapDescriptor> mLruCache;
    private List<NewParkItem.ItemsBean> mClusterItems; //聚合元素
    private AMap mAMap;
    private boolean isMove;
    public List<Cluster> mClusters; //聚合元素聚合后的结果
    private int mClusterSize; //聚合范围的大小
    private ClusterClickListener mClusterClickListener;
    private NewParkItem.ItemsBean mCurrItem;

    private ClusterRender mClusterRender; //聚合点的渲染样式

    private Marker markerLocation;//我的位置Marker
    private Circle circle;//定位范围
    private LatLng myLocation;
    private Handler mMarkerhandler;//创建pointmarker用
    private Handler mSignClusterHandler;//计算聚合元素
    private HandlerThread mMarkerHandlerThread = new HandlerThread(
            "addMarker");
    private HandlerThread mSignClusterThread = new HandlerThread(
            "calculateCluster");
    /**
     * Set to true to stop a running calculateClusters pass at its next item and keep it from
     * posting results; calculateClusters sets it back to false when a pass starts.
     */
    private boolean mIsCanceled = false;
    private float mPXInMeters;
    /**
     * When 1, 2 or 3, a finished camera move does not start a new clustering pass.
     */
    public int flag;
    /**
     * Marker views keyed by item id, filled by saveMarker; a later view for the same id replaces
     * the earlier one.
     */
    private Map<Integer, View> markViews = new HashMap<>();//保存所有的Marker的view
    /**
     * Below 4 it selects the wider 200 px merge size and the fixed repositioning in
     * addClusterToMap.
     */
    private float level = 15;//默认缩放比
    public ArrayList<SortMarker> markerOptionsListInView = new ArrayList<>();
    /**
     * While 0, each finished full marker pass sends the local "MARKER_OVER" broadcast.
     */
    public int over = 0;
    /**
     * Set to true by every camera move; together with isDistance it allows the nearest-site button
     * in createSmallMarker.
     */
    private boolean isBegin = true;
    private boolean isDistance =true;
    /**
     * Item of the last clicked cluster that held exactly one item.
     */
    private NewParkItem.ItemsBean currentItem = new NewParkItem.ItemsBean();
    /**
     * One holder reused for every marker view built by createSmallMarker and createBigMarker; each
     * call points its fields at the newest view.
     */
    private MarkHolder markHolder = new MarkHolder();

    /**
     * Starts with an empty item list and no location marker.
     */
    public ClusterOverlay(AMap amap, int clusterSize, Context context) {
        this(amap, null, clusterSize, context, null);
    }

    /**
     * 构造函数
     *
     * @param amap        amap 地图对象
     * @param clusterSize 聚合的范围，直径为dp *
     */
    public ClusterOverlay(AMap amap, List<NewParkItem.ItemsBean> clusterItems,
                          int clusterSize, Context context, LatLng location) {

        int maxMemory = (int) Runtime.getRuntime().maxMemory();
        // On eviction or evictAll (called from onDestroy), the bitmap of the removed descriptor is
        // recycled.
        mLruCache = new LruCache<Integer, BitmapDescriptor>(maxMemory / 5) {
            @Override
            protected void entryRemoved(boolean evicted, Integer key, BitmapDescriptor oldValue, BitmapDescriptor newValue) {
                oldValue.getBitmap().recycle();
            }
        };

        if (clusterItems != null) {
            mClusterItems = clusterItems;
        } else {
            mClusterItems = new ArrayList<>();
        }
        mContext = context;
        myLocation = location;
        mClusters = new ArrayList<>();
        mAMap = amap;
        mClusterSize = clusterSize;
        // The scale is read before clustering so that the merge radius matches the current zoom;
        // registering both listeners makes this object receive camera and marker events.
        mPXInMeters = mAMap.getScalePerPixel();
        mClusterDistance = mPXInMeters * mClusterSize;
        amap.setOnCameraChangeListener(this);
        amap.setOnMarkerClickListener(this);
        // The handlers must exist before assignClusters posts its first message.
        initThreadHandler();
        assignClusters();
    }

    /**
     * 设置聚合元素
     *
     * @param clusterItems
     */
    public void setMarkerItem(AMap amap, List<NewParkItem.ItemsBean> clusterItems) {
        if (clusterItems != null) {
            mClusterItems = clusterItems;
        } else {
            mClusterItems = new ArrayList<>();
        }
        // Stops a pass still running on the old item list before the threads are replaced.
        mIsCanceled = true;

        removeMarkerAll();
        initThreadHandler();
        assignClusters();

        mAMap = amap;
        // Recomputes the merge radius from the given map's current scale.
        mPXInMeters = mAMap.getScalePerPixel();
        mClusterDistance = mPXInMeters * mClusterSize;
        amap.setOnCameraChangeListener(this);
        amap.setOnMarkerClickListener(this);


    }

    /**
     * 删除所有在地图的Maker
     * remove all marker form map
     */
    public void removeMarkerAll() {
        if (circle != null) {
            circle.remove();
        }
        // Markers are removed from the map but stay in mAddMarkers; the next addClusterToMap pass
        // removes them again and drops them from the list.
        if (mAddMarkers == null || mAddMarkers.size() == 0) {
            return;
        }
        for (Marker marker : mAddMarkers) {
            marker.remove();
        }
    }

    /**
     * 设置聚合点的点击事件
     *
     * @param clusterClickListener
     */

    public void setOnClusterClickListener(
            ClusterClickListener clusterClickListener) {
        mClusterClickListener = clusterClickListener;
    }

    /**
     * 添加一个聚合元素
     *
     * @param item
     */
    public void addClusterItem(NewParkItem.ItemsBean item) {
        // The item is appended to mClusterItems on the calculateCluster thread, so it is processed
        // after any full pass already queued there.
        Message message = Message.obtain();
        message.what = SignClusterHandler.CALCULATE_SINGLE_CLUSTER;
        message.obj = item;
        mSignClusterHandler.sendMessage(message);
    }

    public void setClusterRenderer(ClusterRender render) {
        mClusterRender = render;
    }

    public void setmCurrItem(NewParkItem.ItemsBean item) {
        mCurrItem = item;
    }

    /**
     * 释放资源
     */
    public void onDestroy() {
        // The flag ends a running pass first; then queued messages are dropped and both threads
        // quit, so no further markers are drawn until setMarkerItem starts new threads.
        mIsCanceled = true;
        if (mAddMarkers != null && mAddMarkers.size() != 0) {
            for (Marker marker : mAddMarkers) {
                marker.remove();
            }
        }
        if (mSignClusterHandler != null)
            mSignClusterHandler.removeCallbacksAndMessages(null);
        if (mMarkerhandler != null)
            mMarkerhandler.removeCallbacksAndMessages(null);
        if (mSignClusterThread != null)
            mSignClusterThread.quit();
        if (mMarkerHandlerThread != null)
            mMarkerHandlerThread.quit();
        if (mAddMarkers != null)
            mAddMarkers.clear();
        if (mLruCache != null)
            mLruCache.evictAll();
    }

    private void initThreadHandler() {
        // stopThread first quits and discards any existing threads and handlers, so each call
        // creates and starts a fresh pair.
        stopThread();
        if (mMarkerHandlerThread == null) {
            mMarkerHandlerThread = new HandlerThread("addMarker");
        }

        if (mSignClusterThread == null) {
            mSignClusterThread = new HandlerThread("calculateCluster");
        }
        mMarkerHandlerThread.start();
        mSignClusterThread.start();
        mMarkerhandler = new MarkerHandler(mMarkerHandlerThread.getLooper());
        mSignClusterHandler = new SignClusterHandler(
                mSignClusterThread.getLooper());
    }

    private void stopThread() {
        // Fields are set to null because a Java thread that has been started cannot be started
        // again, so initThreadHandler must build new ones.
        if (mMarkerHandlerThread != null) {
            mMarkerHandlerThread.quit();
            mMarkerHandlerThread = null;
        }

        if (mSignClusterThread != null) {
            mSignClusterThread.quit();
            mSignClusterThread = null;
        }

        if (mMarkerhandler != null) {
            mMarkerhandler.removeCallbacksAndMessages(null);
            mMarkerhandler = null;
        }

        if (mSignClusterHandler != null) {
            mSignClusterHandler.removeCallbacksAndMessages(null);
            mSignClusterHandler = null;
        }
    }


    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
        if (mClusterClickListener != null)
            mClusterClickListener.onCameraChange(cameraPosition);
        // Any camera move re-arms isBegin, so the nearest-site button may show again on the next
        // redraw.
        isBegin = true;
        isMove=true;
    }

    @Override
    public void onCameraChangeFinish(CameraPosition cameraPosition) {
        // Below zoom 4 the merge size is 200 px, otherwise 80 px. Example: at zoom 3 with 1000
        // m/px the radius is 200 000 m; at zoom 15 with 2 m/px it is 160 m.
        level = cameraPosition.zoom;
        if (level < 4) {
            mClusterSize = 200;
        } else {
            mClusterSize = 80;
        }
        mPXInMeters = mAMap.getScalePerPixel();
        mClusterDistance = mPXInMeters * mClusterSize;
        // Flags 1, 2 and 3 keep the current markers and skip reclustering.
        if (flag != 1 && flag != 2 && flag!=3) {
            assignClusters();
        }


    }

    @Override
    public boolean onMarkerClick(Marker marker) {

        // Without a listener the click is consumed and nothing else happens.
        if (mClusterClickListener == null) {
            return true;
        }
        // Markers that carry no cluster object, such as the location marker, return false so the
        // map handles the click itself.
        Cluster cluster = (Cluster) marker.getObject();
        if(cluster != null && cluster.getClusterItems().size()==1){
            currentItem=cluster.getClusterItems().get(0);
        }
        if (cluster != null) {
            mClusterClickListener.onClick(marker, cluster);
            return true;
        } else {
            return false;
        }
    }

    /**
     * 将聚合元素添加至地图上
     */
    private void addClusterToMap(List<Cluster> clusters) {
        // A snapshot is removed from the map and then from the list in one removeAll, so the list
        // stays consistent for readers on other threads.
        ArrayList<Marker> removeMarkers = new ArrayList<>();
        removeMarkers.addAll(mAddMarkers);
        for (Marker marker : removeMarkers) {
            marker.remove();
        }
        mAddMarkers.removeAll(removeMarkers);
        removeMarkers.clear();
        for (int i = 0; i < clusters.size(); i++) {
            addSingleClusterToMap(clusters.get(i));
            // At zoom below 4, a cluster containing any item whose country_name is "中国" and whose
            // free_charing_space is not 0 has its marker moved to a fixed coordinate.
            if (level < 4) {
                Cluster cluster = clusters.get(i);
                for (int j = 0; j < cluster.getClusterItems().size(); j++) {
                    if (cluster.getClusterItems().get(j).address.country_name.equals("中国") && cluster.getClusterItems().get(j).free_charing_space != 0) {
                        cluster.getMarker().setPosition(new LatLng(39.5427, 116.2317));
                    }
                }
            }
        }
        // When a location is known, the location marker and circle are redrawn after every full
        // cluster pass, so they stay on the map after the clearing above.
        if (myLocation != null)
            addLocationMarker(myLocation);
        // The broadcast tells local receivers that a full marker pass has been drawn.
        if (over == 0)
            LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent("MARKER_OVER"));

    }

    public void addLocationMarker(LatLng location) {
        // Removing the previous marker and circle first keeps only one location marker on the map.
        this.removeLocationMarker();
        MarkerOptions markerOptions = initOpitions(location);
        markerLocation = mAMap.addMarker(markerOptions);

        circle = mAMap.addCircle(new CircleOptions().center(location)
                .radius(100)
                .strokeColor(Color.argb(180, 3, 145, 255))
                .fillColor(Color.argb(10, 0, 0, 180))
                .strokeWidth(2));
        // Only the marker joins mAddMarkers, so the next full pass removes it; the circle is
        // removed only through removeLocationMarker or removeMarkerAll.
        mAddMarkers.add(markerLocation);
    }

    public void removeLocationMarker() {
        if (markerLocation != null)
            markerLocation.remove();
        if (circle != null)
            circle.remove();
    }

    /**
     * Builds the location marker options: the location shape drawable scaled to a 20 dp square.
     */
    private MarkerOptions initOpitions(LatLng location) {
        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.position(location);
        Bitmap locationBitmap = ImageUtils.drawableToBitmap(UIUtils.getResources().getDrawable(R.drawable.location_marker_shape));
        markerOptions.icon(BitmapDescriptorFactory.fromBitmap(ImageUtils.zoomBitmap(locationBitmap, UIUtils.dip2px(20), UIUtils.dip2px(20))));
        return markerOptions;
    }

    /**
     * 将单个聚合元素添加至地图显示
     *
     * @param cluster
     */
    private void addSingleClusterToMap(Cluster cluster) {

        // Marker and cluster reference each other, so a click can find the cluster and
        // updateCluster can change the icon of the drawn marker.
        LatLng latlng = cluster.getCenterLatLng();
        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.anchor(0.5f, 0.5f).icon(getBitmapDes(cluster))
                .position(latlng);
        Marker marker = mAMap.addMarker(markerOptions);

        marker.setObject(cluster);
        cluster.setMarker(marker);
        mAddMarkers.add(marker);
    }

    /**
     * 获取聚合点文字的颜色
     */
    private int getColor(Integer i) {
        // Returns the title text colour whatever the count is.
        if (i > 0) {

        }
        return UIUtils.getColor(R.color.text_title);
    }

    /**
     * 对marker进行聚合逻辑操作
     */
    private void calculateClusters() {
        // Greedy grouping: items are taken in list order, and each item inside the visible bounds
        // joins the first cluster within mClusterDistance or starts a new one, so the result
        // depends on item order.
        mIsCanceled = false;
        mClusters.clear();
        LatLngBounds visibleBounds = mAMap.getProjection().getVisibleRegion().latLngBounds;
        for (NewParkItem.ItemsBean clusterItem : mClusterItems) {
            // Checked on every item so that a newer assignClusters or setMarkerItem call ends this
            // pass quickly.
            if (mIsCanceled) {
                return;
            }
            LatLng latlng = clusterItem.getPosition();
            if (visibleBounds.contains(latlng)) {
                Cluster cluster = getCluster(latlng, mClusters);
                if (cluster != null) {
                    cluster.addClusterItem(clusterItem);
                } else {
                    cluster = new Cluster(
                            latlng);
                    mClusters.add(cluster);
                    cluster.addClusterItem(clusterItem);
                }
            }
        }

        // The marker thread gets a copy, so a later mClusters.clear() on this thread does not
        // empty the list it is drawing.
        List<Cluster> clusters = new ArrayList<>();
        clusters.addAll(mClusters);
        Message message = Message.obtain();
        message.what = MarkerHandler.ADD_CLUSTER_LIST;
        message.obj = clusters;
        if (!mIsCanceled) {
            mMarkerhandler.sendMessage(message);
        }
    }

    /**
     * 取消正在进行的计算，并重新发送聚合计算的消息
     */
    private void assignClusters() {
        // Cancels the running pass and collapses any queued full passes into one fresh one.
        mIsCanceled = true;
        mSignClusterHandler.removeMessages(SignClusterHandler.CALCULATE_CLUSTER);
        mSignClusterHandler.sendEmptyMessage(SignClusterHandler.CALCULATE_CLUSTER);


    }

    /**
     * 计算单个添加的点
     */
    private void calculateSingleCluster(NewParkItem.ItemsBean clusterItem) {
        // Items outside the visible bounds are kept in mClusterItems but not drawn until the next
        // full pass.
        LatLngBounds visibleBounds = mAMap.getProjection().getVisibleRegion().latLngBounds;
        LatLng latlng = clusterItem.getPosition();
        if (visibleBounds.contains(latlng)) {
            Cluster cluster = getCluster(latlng, mClusters);
            if (cluster != null) {
                cluster.addClusterItem(clusterItem);
                // The icon is updated here at once, and the delayed message below updates it again
                // on the addMarker thread.
                updateCluster(cluster);
                Message message = Message.obtain();
                message.what = MarkerHandler.UPDATE_SINGLE_CLUSTER;
                message.obj = cluster;
                // Removing the earlier pending update means a burst of added items collapses to
                // one update message, sent 5 ms after the last item.
                mMarkerhandler.removeMessages(MarkerHandler.UPDATE_SINGLE_CLUSTER);
                mMarkerhandler.sendMessageDelayed(message, 5);
            } else {
                cluster = new Cluster(latlng);
                mClusters.add(cluster);
                cluster.addClusterItem(clusterItem);
                // 绘制一个新Marker
                Message message = Message.obtain();
                message.what = MarkerHandler.ADD_SINGLE_CLUSTER;
                message.obj = cluster;
                mMarkerhandler.sendMessage(message);
            }

        }
    }

    /**
     * 查找中心点与latlng距离小于聚合距离的Cluster
     *
     * @param latlng
     * @param clusters
     * @return 找不到时返回null
     */
    private Cluster getCluster(LatLng latlng, List<Cluster> clusters) {
        // Returns the first cluster in list order whose centre lies strictly closer than
        // mClusterDistance metres, or null when none does or the list is empty.
        Cluster findCluster = null;
        for (Cluster cluster : clusters) {
            LatLng clusterCenterPoint = cluster.getCenterLatLng();
            double distance = AMapUtils.calculateLineDistance(latlng, clusterCenterPoint);

            if (distance < mClusterDistance) {
                findCluster = cluster;
                break;
            }
        }
        return findCluster;
    }

    /**
     * 获取每个marker的图标
     *
     * @param cluster
     * @return
     */
    public BitmapDescriptor getBitmapDes(Cluster cluster) {
        // Returns null for a cluster with no items. One item gives its site marker view; several
        // give the summed free spaces. Example: spaces 3, 0 and 12 give "15" (2 characters), drawn
        // at text size 15 with 5 dp top padding; a 4-character sum uses size 10 with 10 dp
        // padding; 5 or more characters keep the layout defaults.
        BitmapDescriptor bitmapDes = null;
        if (cluster.getClusterItems() == null || cluster.getClusterItems().size() == 0)
            return null;
        if (cluster.getClusterCount() == 1) {
            View view = createSmallMarker(cluster.getClusterItems().get(0));
            bitmapDes = BitmapDescriptorFactory.fromView(view);
            return bitmapDes;
        }

        View markerView = View.inflate(mContext, R.layout.view_marker_point, null);
        TextView tv_count = (TextView) markerView.findViewById(R.id.tv_count);
        tv_count.setText(caculateParks(cluster.getClusterItems()));
        int count = tv_count.getText().length();
        if (count == 4) {
            tv_count.setPadding(0, UIUtils.dip2px(10), 0, 0);
            tv_count.setTextSize(10);
        } else if (count < 4) {
            tv_count.setPadding(0, UIUtils.dip2px(5), 0, 0);
            tv_count.setTextSize(15);
        }
        bitmapDes = BitmapDescriptorFactory.fromView(markerView);
        return bitmapDes;
    }

    /**
     * With merge the fork background is hidden and the summed free spaces are shown with the same
     * sizing as getBitmapDes; without merge the fork background shows and the count text keeps its
     * layout value.
     */
    public View getBitmapView(Cluster cluster, boolean merge) {
        View view = null;
        if (cluster.getClusterItems() == null || cluster.getClusterItems().size() == 0)
            return null;
        if (cluster.getClusterCount() == 1) {
             view = createSmallMarker(cluster.getClusterItems().get(0));
            return view;
        }

        view = View.inflate(mContext, R.layout.view_marker_point, null);
        TextView tv_count = (TextView) view.findViewById(R.id.tv_count);
        ImageView iv_fork_bg = (ImageView) view.findViewById(R.id.iv_fork_bg);
        if (merge) {
            iv_fork_bg.setVisibility(View.GONE);
            tv_count.setText(caculateParks(cluster.getClusterItems()));
            int count = tv_count.getText().length();
            if (count == 4) {
                tv_count.setPadding(0, UIUtils.dip2px(10), 0, 0);
                tv_count.setTextSize(10);
            } else if (count < 4) {
                tv_count.setPadding(0, UIUtils.dip2px(5), 0, 0);
                tv_count.setTextSize(15);
            }
        } else {
            iv_fork_bg.setVisibility(View.VISIBLE);
        }
        return view;
    }

    /**
     * Sums free_charing_space over all items; an empty list gives "0".
     */
    private String caculateParks(List<NewParkItem.ItemsBean> list) {
        int parks = 0;
        for (NewParkItem.ItemsBean item : list) {
            parks = parks + item.free_charing_space;
        }
        return String.valueOf(parks);
    }

   /**
    * Together with isBegin, controls whether createSmallMarker may show the nearest-site button.
    */
   public void setDistance(boolean isDistance){
        this.isDistance=isDistance;

   }

    /**
     * The button is shown only when this item's current distance equals that of the first item in
     * mClusterItems and both isBegin and isDistance are true. Items with a nonzero is_thirdparty
     * get a background picked by construction status or operator name, falling back to
     * site_mark_m; other items get their badge from saveMarker.
     */
    public View createSmallMarker(NewParkItem.ItemsBean parkItem) {
        int key = parkItem.id;
        View smallView = UIUtils.inflate(R.layout.view_marker_green);
        markHolder.parkCount = (FontsTextView) smallView.findViewById(R.id.tv_count);
        markHolder.markBg = (ImageView) smallView.findViewById(R.id.iv_mark_small);
        markHolder.ib_recently = (ImageButton) smallView.findViewById(R.id.ib_recently);
        NewParkItem.ItemsBean nearest = mClusterItems.get(0);
        if (nearest.getCurrentDistance()==parkItem.getCurrentDistance()&&isBegin&&isDistance)
           markHolder.ib_recently.setVisibility(View.VISIBLE);

        if(parkItem.current_display_operator.is_thirdparty!=0) {
            if (parkItem.building_status.equals("建设中")) {
                markHolder.markBg.setImageResource(R.drawable.site_mark_construction);
            }else if (parkItem.current_display_operator.operator_name.equals("充电网")) {
                markHolder.markBg.setImageResource(R.drawable.chongdianwang);
            } else if (parkItem.current_display_operator.operator_name.equals("特斯拉")) {
                markHolder.markBg.setImageResource(R.drawable.tesila);
            } else if (parkItem.current_display_operator.operator_name.equals("爱跑")) {
                markHolder.markBg.setImageResource(R.drawable.ipower);
            } else if (parkItem.current_display_operator.operator_name.equals("安悦")) {
                markHolder.markBg.setImageResource(R.drawable.anyue);
            } else if (parkItem.current_display_operator.operator_name.equals("普天")) {
                markHolder.markBg.setImageResource(R.drawable.putian);
            } else if (parkItem.current_display_operator.operator_name.equals("易充网")) {
                markHolder.markBg.setImageResource(R.drawable.yichongwang);
            } else if (parkItem.current_display_operator.operator_name.equals("特来电")) {
                markHolder.markBg.setImageResource(R.drawable.telaidian);
            }else {
                markHolder.markBg.setImageResource(R.drawable.site_mark_m);
            }
        }else {
           saveMarker(parkItem, key, smallView, markHolder, markViews);
        }

        smallView.setTag(markHolder);
        return smallView;
    }

    /**
     * Same icon choice as createSmallMarker but with the larger layout and no nearest-site button.
     */
    public View createBigMarker(NewParkItem.ItemsBean parkItem) {
        int key = parkItem.id;
        View largeView = UIUtils.inflate(R.layout.view_marker_gray_batt);
        markHolder.parkCount = (FontsTextView) largeView.findViewById(R.id.tv_count);
        markHolder.markBg = (ImageView) largeView.findViewById(R.id.iv_mark_big);

        if(parkItem.current_display_operator.is_thirdparty!=0) {
           if (parkItem.building_status.equals("建设中")) {
                markHolder.markBg.setImageResource(R.drawable.site_mark_construction);
            }else if (parkItem.current_display_operator.operator_name.equals("充电网")) {
                markHolder.markBg.setImageResource(R.drawable.chongdianwang);
            } else if (parkItem.current_display_operator.operator_name.equals("特斯拉")) {
                markHolder.markBg.setImageResource(R.drawable.tesila);
            } else if (parkItem.current_display_operator.operator_name.equals("爱跑")) {
                markHolder.markBg.setImageResource(R.drawable.ipower);
            } else if (parkItem.current_display_operator.operator_name.equals("安悦")) {
                markHolder.markBg.setImageResource(R.drawable.anyue);
            } else if (parkItem.current_display_operator.operator_name.equals("普天")) {
                markHolder.markBg.setImageResource(R.drawable.putian);
            } else if (parkItem.current_display_operator.operator_name.equals("易充网")) {
                markHolder.markBg.setImageResource(R.drawable.yichongwang);
            } else if (parkItem.current_display_operator.operator_name.equals("特来电")) {
                markHolder.markBg.setImageResource(R.drawable.telaidian);
            }else{
               markHolder.markBg.setImageResource(R.drawable.site_mark_m);
           }
       } else {
           saveMarker(parkItem, key, largeView, markHolder, markViews);
       }
        largeView.setTag(markHolder);
        return largeView;
    }

    /**
     * Maps marker states to drawables; several states share the same image.
     */
    enum MarkerIcon {
        PARK_GREEN(R.drawable.site_mark_green), PARK_RED(R.drawable.site_mark_red), PARK_RED_BIG(R.drawable.site_mark_green)
        , BATT_GREEN(R.drawable.site_mark_green), BATT_GRAY(R.drawable.site_mark_green), BATT_RED(R.drawable.site_mark_red),PARK_BULE(R.drawable.site_mark_merge),BATT_BUILD(R.drawable.site_mark_construction);
        int value;

        MarkerIcon(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * For items with is_thirdparty equal to 0, a site under construction gets the construction
     * background with no count; otherwise the count of free spaces is shown on a red background at
     * 0 and a green one above 0.
     */
    private void saveMarker(NewParkItem.ItemsBean parkItem, int key, View view, MarkHolder markHolder, Map<Integer, View> markViews) {
        if (parkItem.current_display_operator.is_thirdparty == 0) {
            if ("建设中".equals(parkItem.building_status)) {
                markHolder.markBg.setBackgroundResource(MarkerIcon.BATT_BUILD.getValue());
            } else {
                markHolder.parkCount.setText(String.valueOf(parkItem.free_charing_space));
                if (parkItem.free_charing_space == 0) {
                    markHolder.markBg.setBackgroundResource(MarkerIcon.BATT_RED.getValue());
                } else {
                    markHolder.markBg.setBackgroundResource(MarkerIcon.BATT_GREEN.getValue());
                }
            }
        }
        // Runs for every call, so markViews also holds views whose background was chosen
        // elsewhere.
        markViews.put(key, view);
    }



    /**
     * Called on the calculateCluster thread right after an item joins a cluster, and again by the
     * debounced message on the addMarker thread.
     */
    private void updateCluster(Cluster cluster) {
        Marker marker = cluster.getMarker();
        // A cluster not yet drawn gets its icon when addSingleClusterToMap draws it.
        if (marker != null)
            marker.setIcon(getBitmapDes(cluster));

    }

    /**
     * Runs on the addMarker thread and performs every marker change made by the clustering passes.
     */
    class MarkerHandler extends Handler {

        static final int ADD_CLUSTER_LIST = 0;
        static final int ADD_SINGLE_CLUSTER = 1;
        static final int UPDATE_SINGLE_CLUSTER = 2;

        MarkerHandler(Looper looper) {
            super(looper);
        }

        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case ADD_CLUSTER_LIST:
                    List<Cluster> clusters = (List<Cluster>) message.obj;
                    addClusterToMap(clusters);
                    break;
                case ADD_SINGLE_CLUSTER:
                    Cluster cluster = (Cluster) message.obj;
                    addSingleClusterToMap(cluster);
                    break;
                case UPDATE_SINGLE_CLUSTER:
                    updateCluster((Cluster) message.obj);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Runs on the calculateCluster thread, so full and single-item passes never run at the same
     * time.
     */
    class SignClusterHandler extends Handler {
        static final int CALCULATE_CLUSTER = 0;
        static final int CALCULATE_SINGLE_CLUSTER = 1;

        SignClusterHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case CALCULATE_CLUSTER:
                    calculateClusters();
                    break;
                case CALCULATE_SINGLE_CLUSTER:
                    NewParkItem.ItemsBean item = (NewParkItem.ItemsBean) message.obj;
                    // Appending the item before placing it means later full passes include it as
                    // well.
                    mClusterItems.add(item);
                    calculateSingleCluster(item);
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * References to the count text, background image and nearest-site button of one marker view.
     */
    public class MarkHolder {
        public FontsTextView parkCount;
        public ImageView markBg;
        public ImageButton ib_recently;

    }

    public boolean isBegin() {
        return isBegin;
    }

    /**
     * Lets callers switch off the nearest-site button until the next camera move sets isBegin back
     * to true.
     */
    public void setBegin(boolean begin) {
        isBegin = begin;
    }
}
