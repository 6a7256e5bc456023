/*
 * Shows the promotion's branch stores on an AMap map around the user's current position. onCreate
 * reads the store list from the intent, binds the views and configures the map; once the map has
 * loaded it sets zoom and tilt and requests a single location fix. Each fix, through
 * onLocationGet, redraws the location marker and accuracy circle and then the store overlay,
 * selecting one store and filling the details panel. preMarker holds the enlarged selected marker,
 * which marker clicks, touches and camera moves enlarge or shrink. The last known position is
 * saved in finish and restored on the next launch.
 */
package com.alterex.eagle.service;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.alterex.eagle.R;
import com.alterex.eagle.amap.LocationTask;
import com.alterex.eagle.amap.OnLocationGetListener;
import com.alterex.eagle.amap.PositionEntity;
import com.alterex.eagle.amap.RouteTask;
import com.alterex.eagle.constants.EdConstants;
import com.alterex.eagle.model.PromoCouponDetail;
import com.alterex.eagle.tools.DialogUtils;
import com.alterex.eagle.tools.ImageUtils;
import com.alterex.eagle.tools.SPUtils;
import com.alterex.eagle.tools.UIHelper;
import com.alterex.eagle.tools.UIUtils;
import com.alterex.eagle.tools.ViewUtils;
import com.alterex.eagle.view.FontsTextView;
import com.alterex.eagle.view.MarqueeTextView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 显示所有分店地址的地图界面
 */
public class AllStoreMapActivity extends Activity implements View.OnClickListener,
        AMap.OnMapLoadedListener, AMap.OnMapTouchListener
        , OnLocationGetListener, AMap.OnCameraChangeListener, AMap.OnMarkerClickListener {

    /**
     * Position restored from the saved "lastlocation" preference; it stays null when nothing was
     * saved, and onLocationFailed then draws no fallback marker.
     */
    private LatLng latlng;
    private AMap aMap;
    private MapView mapView;
    private UiSettings mUiSettings;
    /**
     * Makes setUpMap restore the saved position at most once per activity instance.
     */
    private boolean isFirstInit = true;
    private CameraUpdate mCameraUpdate;
    private PromoCouponDetail promoDetail;
    /**
     * True until the first location fix; that fix moves the camera instantly, later fixes animate
     * it, and onCameraChangeFinish places no centre marker before it.
     */
    private boolean isFirst = true;
    private LatLng mStartPosition;
    /**
     * Static, so it outlives this instance; onLocationGet checks it to decide whether the whole
     * map must be cleared before redrawing.
     */
    public static Marker mPositionMark;
    public static Marker mPositionMarkRed;
    private LatLng myLocation;
    private Marker mCenterMarker;
    private LatLng mCenterLat;
    /**
     * Set by onTouch when a finger moves more than mMinDis pixels, so that the next finished
     * camera change is treated as a user drag.
     */
    private boolean showCenter;
    /**
     * Follows the camera target on every camera change and is overwritten with the fix in
     * onLocationGet; the store overlay receives it as its second argument.
     */
    private LatLng lat;
    private StorePoiOverlay mPoiOverlay;
    private RelativeLayout rl_left;
    private RelativeLayout rl_right;
    private RelativeLayout rl_store_view;
    /**
     * The store marker currently drawn large; it is shrunk when another marker is chosen or the
     * map is touched.
     */
    private Marker preMarker;
    private View mLoading;
    private RelativeLayout.LayoutParams params;
    private LocationTask mLocationTask;
    private RelativeLayout rl_shop_location;
    private MarqueeTextView tv_shop_location;
    private ImageButton gl_right;
    private ImageButton gl_left;
    private RelativeLayout rl_store_park_details;
    private RelativeLayout rl_navi;
    private FontsTextView tv_park_name;
    private FontsTextView tv_park_distance_and_address;
    private RelativeLayout rl_call_phone;
    private ImageView iv_call_store;
    private RelativeLayout fm_pager_item;
    private RelativeLayout rl_hide_pager;
    /**
     * Applied as the camera tilt in onMapLoaded even though tilt gestures are disabled for the
     * user.
     */
    private int mapTile = 30; // 地图倾斜度
    /**
     * True only between onResume and onPause.
     */
    private boolean isVisible;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_store_map);
        // The extras must carry the key or getExtras() and the cast fail; promoDetail is used
        // later without a null check when store markers are drawn.
        promoDetail = (PromoCouponDetail) getIntent().getExtras()
                .getSerializable("edconstants.shop.list.extra");
        mapView = (MapView) findViewById(R.id.all_shop_map_view);
        // The MapView has to receive onCreate before getMap() is called on the next lines.
        mapView.onCreate(savedInstanceState);
        if (aMap == null) {
            aMap = mapView.getMap();
            mUiSettings = aMap.getUiSettings();
        }
        // initView runs before setUpMap because setUpMap relies on mUiSettings and aMap obtained
        // above, and the views must exist before any location callback writes to them.
        initView();
        setUpMap();
    }

    public void initView() {
        rl_left = (RelativeLayout) findViewById(R.id.rl_left);
        rl_right = (RelativeLayout) findViewById(R.id.rl_right);
        rl_store_view = (RelativeLayout) findViewById(R.id.rl_store_view);
        rl_shop_location = (RelativeLayout) findViewById(R.id.rl_shop_location);
        tv_shop_location = (MarqueeTextView) findViewById(R.id.tv_shop_location);
        gl_right = (ImageButton) findViewById(R.id.gl_right);
        gl_left = (ImageButton) findViewById(R.id.gl_left);
        rl_store_park_details = (RelativeLayout) findViewById(R.id.rl_store_park_details);
        rl_call_phone = (RelativeLayout) findViewById(R.id.rl_call_phone);
        fm_pager_item = (RelativeLayout) findViewById(R.id.fm_pager_item);
        tv_park_name = (FontsTextView) findViewById(R.id.tv_park_name);
        tv_park_distance_and_address = (FontsTextView) findViewById(R.id.tv_park_distance_and_address);
        rl_navi = (RelativeLayout) findViewById(R.id.rl_navi);
        rl_hide_pager = (RelativeLayout) findViewById(R.id.rl_hide_pager);
        iv_call_store = (ImageView) findViewById(R.id.iv_call_store);
        // The loading view fills rl_store_view and is removed only when addStoreMapMarker finds at
        // least one store.
        params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        mLoading = ViewUtils.getLoadingView();
        rl_store_view.addView(mLoading, params);
        rl_left.setOnClickListener(this);
        rl_right.setOnClickListener(this);
        rl_shop_location.setOnClickListener(this);
        gl_left.setOnClickListener(this);
        gl_right.setOnClickListener(this);
        iv_call_store.setOnClickListener(this);
        rl_hide_pager.setOnClickListener(this);
    }

    /**
     * 设置一些amap的属性
     */
    private void setUpMap() {
        // The location task is only created here; the first fix is requested later from
        // onMapLoaded.
        mLocationTask = new LocationTask(this);
        mLocationTask.setOnLocationGetListener(this);
        mUiSettings.setTiltGesturesEnabled(false);
        mUiSettings.setRotateGesturesEnabled(false);
        aMap.setOnMapLoadedListener(this); // 地图加载完成的回调
        aMap.setOnCameraChangeListener(this);
        aMap.setOnMapTouchListener(this); // 地图触点接收过程中的回调
        aMap.setOnMarkerClickListener(this); // 对marker标注点点击响应事件
        aMap.getUiSettings().setZoomControlsEnabled(false); // 隐藏默认的放大缩小按钮
        String lastLocation = SPUtils.getString(this,
                "lastlocation", null);
        // The saved value has the form "lat&lng", written by finish through getLocation.
        if (isFirstInit && lastLocation != null) {
            isFirstInit = false;
            latlng = getLatlng(lastLocation);
            // Recentres on the saved position while keeping the camera's current zoom, tilt and
            // bearing.
            aMap.animateCamera(getCameraUpdate(latlng));
        }
    }

    private LatLng getLatlng(String lastLocation) {
        // Index 0 is the latitude and index 1 the longitude, so "31.23&121.47" becomes
        // LatLng(31.23, 121.47); a string without "&" throws ArrayIndexOutOfBoundsException.
        String[] locationStr = lastLocation.split("&");
        return new LatLng(java.lang.Double.valueOf(locationStr[0]),
                java.lang.Double.valueOf(locationStr[1]));
    }

    private CameraUpdate getCameraUpdate(LatLng latlng) {
        // Only the target changes; zoom, tilt and bearing are copied from the current camera,
        // unlike getLocateCameraUpdate which forces zoom 11.5.
        return CameraUpdateFactory
                .newCameraPosition(new CameraPosition(latlng, aMap
                        .getCameraPosition().zoom,
                        aMap.getCameraPosition().tilt,
                        aMap.getCameraPosition().bearing));
    }

    /**
     * 在地图上添加当前定位Marker
     * 添加定位精度圆
     */
    public void addLocationMarker(LatLng location) {
        MarkerOptions markerOptions = new MarkerOptions();
        // Centred anchor and z-index -1 keep the location dot beneath selected store markers,
        // which get z-index 1.
        markerOptions.anchor(0.5f, 0.5f).zIndex(-1);
        markerOptions.position(location);
        Bitmap locationBitmap = ImageUtils.drawableToBitmap(getResources().getDrawable(R.drawable.location_marker_shape));
        // The drawable is converted to a bitmap and scaled to 20x20 dp before becoming the marker
        // icon.
        markerOptions.icon(BitmapDescriptorFactory.fromBitmap(ImageUtils.zoomBitmap(locationBitmap, UIUtils.dip2px(20), UIUtils.dip2px(20))));
        mPositionMark = aMap.addMarker(markerOptions);
        // AMap circle radius is in metres, so a 200 m ring with a faint blue fill is drawn around
        // the position.
        aMap.addCircle(new CircleOptions().center(location).radius(200)
                .strokeColor(Color.argb(180, 3, 145, 255))
                .fillColor(Color.argb(10, 0, 0, 180)).strokeWidth(2));
    }

    @Override
    protected void onResume() {
        isVisible = true;
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        isVisible = false;
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
        mLocationTask.onDestroy();

    }

    @Override
    public void finish() {
        // Saves the cached position that onLocationGet stored in UIHelper.CACHELOCATION; when no
        // fix arrived the previous saved value is left as it was.
        if (getLocation() != null) {
            SPUtils.saveString(this, "lastlocation", getLocation());
        }
        super.finish();
    }

    private String getLocation() {
        return UIHelper.CACHELOCATION == null ? null
                : (UIHelper.CACHELOCATION.latitude + "&" + UIHelper.CACHELOCATION.longitude);
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Markers without a store object, such as the location dot and the red centre marker, are
        // ignored; myLocation must be set because refreshMarker reads it. Returning true consumes
        // the click so AMap's default marker handling does not run.
        if (marker.getObject() == null || myLocation == null) {
            return true;
        }
        refreshMarker(marker, (PromoCouponDetail.Store) marker.getObject());
        showStoreDetailsView((PromoCouponDetail.Store) marker.getObject());
        return true;
    }

    /**
     * 添加商家地址的marker
     */
    public void addStoreMapMarker() {
        // With a null or empty list a toast is shown and the loading view stays on screen.
        if (promoDetail.branch_store_list != null
                && promoDetail.branch_store_list.size() > 0) {
            // A previous overlay is removed first so repeated fixes do not stack duplicate store
            // markers.
            if (mPoiOverlay != null) {
                mPoiOverlay.removeAll();
            }
            mPoiOverlay = new StorePoiOverlay(aMap,
                    promoDetail.branch_store_list);
            mPoiOverlay.addAll(null, lat);
            showFristLocation();
            rl_store_view.removeView(mLoading);
        } else {
            Toast.makeText(this, "附近没有商家", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 刷新选择地址的marker样式
     */
    public void showFristLocation() {
        // The details panel shows the nearest store by current_distance, while refreshMarker(0)
        // enlarges the overlay's first marker.
        PromoCouponDetail.Store parkItem = getRecentStore(promoDetail.branch_store_list);
        refreshMarker(0);
        showStoreDetailsView(parkItem);
        fm_pager_item.setVisibility(View.VISIBLE);
        rl_store_park_details.setVisibility(View.VISIBLE);
        fm_pager_item.invalidate();
    }

    private void refreshMarker(int position) {
        if (mPoiOverlay != null) {
            Marker marker = mPoiOverlay.refreshMarker(position, preMarker);
            if (marker != null) {
                // Position 0 is only used for the initial selection, where onLocationGet has
                // already placed the camera on the user, so only other positions recentre the map.
                if (position != 0) {
                    aMap.animateCamera(getCameraUpdate(marker.getPosition()));
                }
                View markView = mPoiOverlay.createBigMarker((PromoCouponDetail.Store) marker.getObject());
                marker.setIcon(BitmapDescriptorFactory.fromView(markView));
                marker.setZIndex(1);
                // initPreMarker must run before preMarker is replaced, since it shrinks the marker
                // held in preMarker.
                initPreMarker(marker);
                preMarker = marker;
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Both the left and right controls close the screen; rl_hide_pager only hides the details
        // panel and the map stays.
        switch (v.getId()) {
            case R.id.rl_left:
            case R.id.gl_left:
                finish();
                break;
            case R.id.rl_right:
            case R.id.gl_right:
                finish();
                break;
            case R.id.rl_hide_pager:
                fm_pager_item.setVisibility(View.GONE);
                rl_store_park_details.setVisibility(View.GONE);
                break;

            default:
                break;
        }
    }

    @Override
    public void onMapLoaded() {
        // Zoom 11.5 matches getLocateCameraUpdate, so the first fix keeps the same zoom.
        mCameraUpdate = CameraUpdateFactory.zoomTo(11.5f);
        aMap.moveCamera(mCameraUpdate);
        aMap.moveCamera(CameraUpdateFactory.changeTilt(mapTile));
        // Location is requested only after the map has loaded, so onLocationGet always has a ready
        // map to draw on.
        startSingleLocate();
    }

    /**
     * 启动单点定位。
     */
    public void startSingleLocate() {
        mLocationTask.startSingleLocate();
    }

    /**
     * Touch-down coordinates in pixels; mMinDis is the movement threshold for treating a touch as
     * a drag.
     */
    int downX = 0;
    int downY = 0;
    int mMinDis = 5;

    @Override
    public void onTouch(MotionEvent motionEvent) {
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = (int) motionEvent.getX();
                downY = (int) motionEvent.getY();
                break;
            case MotionEvent.ACTION_UP:
                hideMarkerAndView();
                break;
            case MotionEvent.ACTION_MOVE:
                int moveX = (int) (motionEvent.getX() - downX);
                int moveY = (int) (motionEvent.getY() - downY);
                // Either axis is enough: down at (100,100) and move to (104,107) gives dy 7 > 5,
                // so showCenter becomes true.
                if (Math.abs(moveY) > mMinDis || Math.abs(moveX) > mMinDis) {
                    showCenter = true;
                }
                break;
            default:
                break;
        }
    }

    /**
     * 隐藏当前点击marker源和视图
     */
    public void hideMarkerAndView() {
        // Only the icon is reset; preMarker keeps its reference and z-index, so the next selection
        // still shrinks it through initPreMarker.
        if (preMarker != null && mPoiOverlay != null
                && preMarker.getObject() != null) {
            View markView = mPoiOverlay
                    .createSmallMarker((PromoCouponDetail.Store) preMarker
                            .getObject());
            preMarker.setIcon(BitmapDescriptorFactory.fromView(markView));
        }
    }

    @Override
    public void onLocationGet(PositionEntity entity) {
        // Besides this activity, the fix is written to EdConstants, RouteTask's start point and
        // UIHelper.CACHELOCATION for other screens.
        LatLng lng = new LatLng(entity.latitue, entity.longitude);
        lat = lng;
        myLocation = lng; // 当前地址
        EdConstants.mLoacation = lng;
        EdConstants.mLocalState = entity.address;
        EdConstants.mSlideLocalState = entity.district + "，" + entity.city;
        RouteTask.getInstance(this).setStartPoint(entity);
        UIHelper.CACHELOCATION = myLocation;
        tv_shop_location.setText("我的位置：" + entity.address);
        if (mPositionMarkRed != null) {
            mPositionMarkRed.remove();
            mPositionMarkRed = null;
        }
        try {
            if (mCenterMarker != null) {
                mCenterMarker.remove();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        mStartPosition = new LatLng(entity.latitue, entity.longitude);
        CameraUpdate cameraUpate = getLocateCameraUpdate(mStartPosition);
        // Once a location marker exists, clear() removes every marker, circle and overlay drawing,
        // so the dot, circle and stores are redrawn from scratch below.
        if (mPositionMark != null) {
            aMap.clear();
        }
        addLocationMarker(myLocation);
        if (isFirst) {
            aMap.moveCamera(cameraUpate);
            isFirst = false;
        } else {
            aMap.animateCamera(cameraUpate);
        }
        // Store markers are drawn only after a fix, so the loading view remains until one arrives.
        addStoreMapMarker();
    }

    @Override
    public void onLocationFailed(int resCode) {
        // The numeric codes come from the location task; 0 shows no message, 4 shows the network
        // toast, 12 and 32 open the location dialog, and any other code shows the generic failure
        // toast.
        if (resCode == 4) {
            UIUtils.showToastSafe(getString(R.string.location_no_good_network));
        } else if (resCode == 12 || resCode == 32) {
            DialogUtils.showLocationDialog(this);
        } else if (resCode != 0) {
            UIUtils.showToastSafe(getString(R.string.location_failed));
        }

        if (mPositionMark != null) {
            mPositionMark.remove();
        }
        tv_shop_location.setText(getString(R.string.location_failed));

        // Falls back to the position restored from preferences, if there was one, for the location
        // marker.
        if (latlng != null) {
            addLocationMarker(latlng);
        }

    }

    @Override
    public void onRegecodeGet(PositionEntity entity) {

    }

    /**
     * Unlike getCameraUpdate, the zoom is forced to 11.5, so each fix resets the zoom while
     * keeping tilt and bearing.
     */
    private CameraUpdate getLocateCameraUpdate(LatLng latlng) {
        return CameraUpdateFactory
                .newCameraPosition(new CameraPosition(latlng, 11.5f,
                        aMap.getCameraPosition().tilt,
                        aMap.getCameraPosition().bearing));
    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
        lat = cameraPosition.target;
        // While a drag is moving the camera, the previous red centre marker is removed.
        if (showCenter && mCenterMarker != null) {
            mCenterMarker.remove();
            mCenterMarker = null;
        }
    }

    @Override
    public void onCameraChangeFinish(CameraPosition cameraPosition) {
        lat = cameraPosition.target;
        // After the first fix and only for a camera move that followed a drag, a red 30x30 marker
        // is dropped at the new centre and the selected store marker is shrunk.
        if (!isFirst && showCenter) {
            showCenter = false;
            try {
                if (mCenterMarker != null) {
                    mCenterMarker.remove();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            mCenterMarker = aMap.addMarker(new MarkerOptions().anchor(0.5f, 0.5f).icon(BitmapDescriptorFactory.fromBitmap(ImageUtils.zoomBitmap(this, R.drawable.red_current_position_circle, 30, 30))).position(lat));
            mCenterLat = mCenterMarker.getPosition();
            hideMarkerAndView();
        }
    }

    /**
     * Truncates the current location to 8 characters of latitude and 10 of longitude before
     * comparing, e.g. 31.2304167 becomes 31.23041 and 121.4737010 becomes 121.473701. A match on
     * either coordinate clears the icon; otherwise the marker is enlarged and becomes the
     * selection. myLocation must already be set by onLocationGet, and a shorter decimal string
     * is used whole.
     */
    private void refreshMarker(Marker marker, PromoCouponDetail.Store item) {
        // 获取当前位置的地位
        double latitude = myLocation.latitude;
        double longitude = myLocation.longitude;
        // 将数值转换成字符串
        String sLat = Double.toString(latitude);
        String sLon = Double.toString(longitude);
        // 截取固定长度后再转回数值
        String shortLon = sLon.substring(0, Math.min(10, sLon.length()));
        String shortLat = sLat.substring(0, Math.min(8, sLat.length()));
        double mLatitude = Double.parseDouble(shortLat);
        double mLongitude = Double.parseDouble(shortLon);
        if (marker.getPosition().latitude == mLatitude
                || marker.getPosition().longitude == mLongitude) {
            marker.setIcon(null);
        } else {
            aMap.animateCamera(getCameraUpdate(marker.getPosition()));
            View markView = mPoiOverlay.createBigMarker(item);
            marker.setIcon(BitmapDescriptorFactory.fromView(markView));
            marker.setZIndex(1);
            initPreMarker(marker);
            preMarker = marker;
        }
    }

    private void initPreMarker(Marker marker) {
        // Nothing happens when there is no earlier selection or the same store is picked again, so
        // a reselected marker stays large.
        if (preMarker != null && mPoiOverlay != null && marker != null) {
            if (preMarker.getObject() != null
                    && preMarker.getObject() != marker.getObject()) {
                View markView = mPoiOverlay
                        .createSmallMarker((PromoCouponDetail.Store) preMarker
                                .getObject());
                preMarker.setIcon(BitmapDescriptorFactory.fromView(markView));
                // The shrunk marker drops to z-index -1 so the newly selected marker, at 1, draws
                // above it.
                preMarker.setZIndex(-1);
            }
        }
    }

    /**
     * 显示当前点击商家地址信息
     *
     */
    public void showStoreDetailsView(final PromoCouponDetail.Store item) {
        rl_store_park_details.setVisibility(View.VISIBLE);
        fm_pager_item.setVisibility(View.VISIBLE);
        tv_park_name.setText(item.name);
        getFormatDistance(item);
        // Listeners are set again on every call so each one captures the store now shown, not an
        // earlier one.
        iv_call_store.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                DialogUtils.showCallTelDialog(AllStoreMapActivity.this, item.phone, AllStoreMapActivity.this.getResources().getString(R.string.call_phone_content), AllStoreMapActivity.this.getResources().getString(R.string.cancel), AllStoreMapActivity.this.getResources().getString(R.string.call), 1);
            }
        });
        rl_call_phone.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                DialogUtils.showCallTelDialog(AllStoreMapActivity.this, item.phone, AllStoreMapActivity.this.getResources().getString(R.string.call_phone_content), AllStoreMapActivity.this.getResources().getString(R.string.cancel), AllStoreMapActivity.this.getResources().getString(R.string.call), 1);
            }
        });

        rl_navi.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Navigation receives the store's coordinates, name, address and current distance.
                LatLonPoint latLonPoint = new LatLonPoint(item.latitude, item.longitude);
                UIHelper.startNaviStore(AllStoreMapActivity.this, latLonPoint, item.latitude, item.longitude, item.name, item.address, item.current_distance);
            }
        });

        fm_pager_item.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Tapping the panel makes the map view neither focusable nor clickable, and
                // nothing shown restores these flags.
                AllStoreMapActivity.this.mapView.setFocusable(false);
                AllStoreMapActivity.this.mapView.setClickable(false);

            }
        });

    }

    /**
     * 获取指定单位距离
     */
    public void getFormatDistance(PromoCouponDetail.Store item) {
        // Distance is in kilometres. Below 1 it is shown in whole metres (0.356 gives "356m"),
        // from 1 up to 100 with one decimal (12.345 gives "12.3km"), and from 100 up truncated
        // ("153.9" gives "153km").
        float dis = item.current_distance;
        // The three ranges do not overlap, and a NaN distance matches none of them, leaving the
        // text unchanged.
        if (dis < 1) {
            int m = (int) (dis * 1000);
            tv_park_distance_and_address.setText(m + "m" + " · " + item.address);
        }
        if (dis >= 1 && dis < 100) {
            // DecimalFormat rounds to one decimal using HALF_EVEN by default, so the km value is
            // rounded while the metre and 100+ km values are truncated by the int casts.
            DecimalFormat fnum = new DecimalFormat("##0.0");
            String dstr = fnum.format(dis);
            tv_park_distance_and_address.setText(dstr + "km" + " · " + item.address);
        }
        if (dis >= 100) {
            int km = (int) dis;
            tv_park_distance_and_address.setText(km + "km" + " · " + item.address);
        }
    }

    /**
     * 获取距离当前位置在最近的商家，传入当前商家列表
     */
    public PromoCouponDetail.Store getRecentStore(List<PromoCouponDetail.Store> list) {
        // An empty list throws at get(0) below; addStoreMapMarker only reaches this with a
        // non-empty list.
        List<Float> floatList = new ArrayList<Float>();
        for (int i = 0; i < list.size(); i++) {
            floatList.add(list.get(i).current_distance);
        }
        // After sorting ascending, index 0 holds the smallest distance.
        Collections.sort(floatList);
        double recentDistance = floatList.get(0);
        // The float distance widened to double compares exactly with the same widened value, and
        // ties go to the first store in list order: distances [2.5, 0.8, 0.8] return the second
        // store.
        for (PromoCouponDetail.Store store : list) {
            if (store != null && store.current_distance == recentDistance) {
                return store;
            }
        }
        return null;
    }


}
