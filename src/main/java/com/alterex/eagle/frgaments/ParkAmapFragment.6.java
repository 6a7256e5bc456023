package com.alterex.eagle.frgaments;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.alterex.eagle.PageViewURL;
import com.alterex.eagle.R;
import com.alterex.eagle.activities.MainActivity;
import com.alterex.eagle.amap.BikePoiOverlay;
import com.alterex.eagle.amap.LocationTask;
import com.alterex.eagle.amap.OnLocationGetListener;
import com.alterex.eagle.amap.PositionEntity;
import com.alterex.eagle.amap.pointculster.Cluster;
import com.alterex.eagle.amap.pointculster.ClusterClickListener;
import com.alterex.eagle.amap.pointculster.ClusterOverlay;
import com.pelnodor.utils.CDLog;
import com.alterex.eagle.constants.EdConstants;
import com.pelnodor.utils.ErrorType;
import com.alterex.eagle.http.task.DjHttpRespHandler;
import com.alterex.eagle.http.task.TaskMgr;
import com.alterex.eagle.model.EntitySort;
import com.alterex.eagle.model.NewParkItem;
import com.alterex.eagle.model.NewParkItem.ItemsBean;
import com.alterex.eagle.model.ParkBatt;
import com.alterex.eagle.tools.DialogUtils;
import com.alterex.eagle.tools.JSONUtils;
import com.alterex.eagle.tools.PermissionUtils;
import com.alterex.eagle.tools.UIHelper;
import com.alterex.eagle.tools.UIUtils;
import com.alterex.eagle.tools.Utils;
import com.alterex.eagle.tools.ViewUtils;
import com.alterex.eagle.view.FontsTextView;
import com.alterex.eagle.view.UpdateDialog;
import com.alterex.eagle.view.map.ArcMenu;
import com.loopj.android.http.RequestParams;
import com.tendcloud.tenddata.TCAgent;
import java.util.List;

/**
 * Map fragment that shows station clusters, the user's position and a bottom detail panel for the
 * selected station.
 */
@SuppressWarnings("deprecation")
public class ParkAmapFragment extends Fragment implements OnLocationGetListener,
        AMap.OnMapLoadedListener, ClusterClickListener, View.OnClickListener, MainActivity.OnTouchAmapFragmentListener, BikePoiOverlay.OnBikeMarkerClickListener {

    private MainActivity mAct;
    private LocationTask mLocationTask;
    private AMap aMap;
    public static Marker mPositionMark;
    private View mLoading;
    private View transparentView;
    private CameraUpdate mCameraUpdate;
    private ClusterOverlay mPoiCloudOverlay;
    private LatLng myLocation;
    private ImageButton ibtn_navi;
    private ImageView mIvParkIn;
    private Circle locationCircle;
    private LinearLayout rl_address_navi;
    private LinearLayout fm_pager_item;
    private Marker recentMarker;
    // 当前资源
    private ItemsBean currentItem = new ItemsBean();
    // 上次资源
    private ItemsBean lastItem = new ItemsBean();

    private LatLng latlng;
    private LinearLayout ll_rating;
    private LinearLayout mLlCharge;
    private FontsTextView mTvParkDistance;
    public RelativeLayout btnChargeBg;
    private TextView tv_map_park_server_error, tv_map_park_net_error;
    private Marker preMarker;

    private ImageView iv_map_park_loading;
    private RotateAnimation animation;
    private LinearLayout llLeftImage;
    private boolean flag;
    public boolean isShow = false;
    private ArcMenu am_menu;
    private LinearLayout ll_bike_detail;
    private BikePoiOverlay mPoiOverlay;
    private RelativeLayout rl_car;
    private RelativeLayout rl_bike;
    private List<ItemsBean> bikeParkList;
    private NewParkItem.ItemsBean  recentParkItem;
    private RadioGroup rgTab;
    private int bikeFlag = 0;
    private int saveId;


    public void addLocationMarker(LatLng location) {
        // The old marker and circle are removed first so only one of each stays on the map.
        // mPositionMark is static, so it is shared by every instance of this fragment.
        if (null != mPositionMark) {
            mPositionMark.remove();
        }
        if (null != locationCircle) {
            locationCircle.remove();
        }
        MarkerOptions options = initOpitions(location);
        mPositionMark = aMap.addMarker(options);
        // The accuracy circle has a radius of 100, in metres as AMap measures it.
        locationCircle = aMap.addCircle(new CircleOptions().center(location).radius(100).strokeColor(Color.argb(180, 3, 145, 255)).fillColor(Color.argb(10, 0, 0, 180)).strokeWidth(2));
    }

    private LatLng getLatlng(String text) {
        // Expects "lat&lng" with latitude first. For example, "31.2&121.4" gives LatLng(31.2,
        // 121.4). A missing '&' throws ArrayIndexOutOfBoundsException and a non-numeric part
        // throws NumberFormatException.
        String[] latlngStr = text.split("&");
        double latitude = Double.valueOf(latlngStr[0]);
        double longitude = Double.valueOf(latlngStr[1]);
        return new LatLng(latitude, longitude);
    }

    /**
     * 按指定缩放级别获取CameraUpdate
     */
	private CameraUpdate getLocateCameraUpdate(LatLng latlng, float zoom) {
        // Sets the given zoom but keeps the current tilt and bearing.
        CameraUpdate cameraUpate = CameraUpdateFactory.newCameraPosition(new CameraPosition(latlng, zoom, aMap.getCameraPosition().tilt, aMap.getCameraPosition().bearing));
        return cameraUpate;
    }

    /**
     * 获取CameraUpdate 使用 current zoom
     */
	private CameraUpdate getCameraUpdate(LatLng latlng) {
        // Only moves the centre; zoom, tilt and bearing stay as they are.
        CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(new CameraPosition(latlng, aMap.getCameraPosition().zoom, aMap.getCameraPosition().tilt, aMap.getCameraPosition().bearing));
        return cameraUpdate;
    }

    @Override
    public void onLocationFailed(int errorCode) {
        removeLocation();
        // The camera goes to a fixed fallback coordinate at the current zoom.
        aMap.moveCamera(getCameraUpdate(new LatLng(31.230416, 121.473701)));
        addFirstLocationMarker(new LatLng(31.230416, 121.473701));
        // Code 4 gets its own toast. Codes 12 and 32 open the location dialog instead of a toast.
        switch (errorCode) {
            case 4:
                UIUtils.showToastSafe(getString(R.string.location_no_good_network));
                break;
            case 12:
            case 32:
                DialogUtils.showLocationDialog(getActivity());
                break;
            default:
                if (errorCode != 0) {
                    UIUtils.showToastSafe(getString(R.string.location_failed));
                } else {
                    UIUtils.showToastSafe(getString(R.string.location_failed));
                }
                break;
        }
        if (null != mPositionMark) {
            mPositionMark.remove();
        }
        EdConstants.mLocalState = getString(R.string.location_failed);
        // Errors while removing the loading overlays are ignored so the rest of the failure
        // handling still runs.
        try {
            ViewUtils.removeSelfFromParent(mLoading);
            ViewUtils.removeSelfFromParent(transparentView);
        } catch (Exception e) {
        }
        // -1 from getAPNType adds the network error toast on top of the location message.
        if (Utils.getAPNType(getActivity()) == -1) {
            UIUtils.showToastSafe(getString(R.string.net_Error));
        }
        if (latlng != null) {
            addFailedLocationMarker(latlng);
        }
        if (!PermissionUtils.isGrantedAllPermission(getActivity(), EdConstants.locationPer, "定位", false)) {
            //没有权限少权限
            showChargeDialog(getActivity(), getString(R.string.locate_access_msg), getString(R.string.cancel), getString(R.string.confirm));
        }
    }

    @Override
    public void onRegecodeGet(PositionEntity mCurrentLocationInfo) {

    }

    @Override
    public void onMapLoaded() {
        // Zoom is set to 15 before the first locate, so location starts only after the map has
        // loaded.
        mCameraUpdate = CameraUpdateFactory.zoomTo(15f);
        aMap.moveCamera(mCameraUpdate);
        startSingleLocate();
    }

    private void showUpdateDialog() {
        UIHelper.startTask(getActivity(), new UpdateDialog.ConfirmListener() {
            @Override
            public void onConfirm(boolean isNeedRegister, boolean isForceUpdate) {
            }
        });
    }

    public void startSingleLocate() {
        mLocationTask.startSingleLocate();
    }

    private void initPreMarker(ItemsBean mcurrentItem) {
        // Shrinks the previously selected marker back to its small icon and sends it behind others
        // with z-index -1. lastItem != currentItem compares references, so tapping the same item
        // again leaves the big icon in place.
        if (preMarker != null && mPoiCloudOverlay!=null && mcurrentItem != null && lastItem != null && lastItem != currentItem) {
            View smallMarkerView = mPoiCloudOverlay.createSmallMarker(lastItem);
            preMarker.setIcon(BitmapDescriptorFactory.fromView(smallMarkerView));
            preMarker.setZIndex(-1);
        }
    }

    /**
     * 景点markerClick事件
     */
    private void refreshMarker(final Marker currentMarker, final ItemsBean item) {
        aMap.moveCamera(getCameraUpdate(currentMarker.getPosition()));
        mPoiCloudOverlay.setBegin(true);
        View bigMarkerView = mPoiCloudOverlay.createBigMarker(item);
        currentMarker.setIcon(BitmapDescriptorFactory.fromView(bigMarkerView));
        currentMarker.setZIndex(1);
        // Order matters here: initPreMarker must run while lastItem and preMarker still hold the
        // previous selection, and only then are they moved to the new one. The caller sets
        // currentItem before calling.
        initPreMarker(currentItem);
        lastItem = currentItem;
        preMarker = currentMarker;
    }

    /**
     * 定位地图上最近marker(图标移动)
     */
    private void showLocationMarker() {
        if (recentParkItem != null) {
            if (mPoiCloudOverlay != null) {
                mPoiCloudOverlay.flag = 1;
                List<Marker> listMarker = aMap.getMapScreenMarkers();
                if (listMarker != null) {
                    if (listMarker.size() > 0) {
                        for (int i = 0; i < listMarker.size(); i++) {
                            // Each on-screen marker is matched to recentParkItem by the id of its
                            // cluster's nearest item. The loop stops at the first match.
                            Cluster cluster = (Cluster) listMarker.get(i).getObject();
                            if (cluster != null) {
                                Marker marker = listMarker.get(i);
                                List<NewParkItem.ItemsBean> itemsBeans = cluster.getClusterItems();
                                NewParkItem.ItemsBean item = getSortCurrentDistance(itemsBeans);
                                if (item.id == recentParkItem.id) {
                                    recentMarker = marker;
                                    break;
                                }
                            }
                        }
                        currentItem = recentParkItem;
                        initPreMarker(currentItem);
                        lastItem = currentItem;
                        preMarker = recentMarker;
                    } else {
                        // With no markers on screen, the default view is restored and a toast is
                        // shown. A null list does nothing.
                        defaultView();
                        UIUtils.showToastSafe("当前屏幕内没有站点");
                    }
                }
            }
        }
    }

    private NewParkItem.ItemsBean getSortCurrentDistance(List<NewParkItem.ItemsBean> itemsBeans) {
        // Sorts by the field named "CurrentDistance" in ascending order and takes the nearest
        // item. An empty list makes get(0) throw.
        EntitySort<NewParkItem.ItemsBean> sort = new EntitySort<NewParkItem.ItemsBean>(itemsBeans, "CurrentDistance", Boolean.valueOf(EntitySort.ASC));
        List<NewParkItem.ItemsBean> beanList = sort.sort();
        return beanList.get(0);
    }

    @Override
    public void onClick(final Marker marker, Cluster clusterItems) {
        TCAgent.onEvent(getActivity(), "ZD_0010_button", "16");
        //1.当点击项目个数只有一个时
        if (clusterItems.getClusterItems().size() == 1) {
            defaultAmMenu();
            isShow = true;
            if (mPoiCloudOverlay != null) {
                mPoiCloudOverlay.flag = 3;
            }
            currentItem = clusterItems.getClusterItems().get(0);
            //图标更新提前到 pager出现之前
            refreshMarker(marker, clusterItems.getClusterItems().get(0));
            showPagerAnim(clusterItems.getClusterItems().get(0));
        } else {//2.点击一组点的时候
            boolean isCoincide = true;
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            NewParkItem.ItemsBean clusterItem_temp = null;
            final List<NewParkItem.ItemsBean> items_temp = clusterItems.getClusterItems();
            for (int i = 0; i < items_temp.size(); i++) {
                NewParkItem.ItemsBean clusterItem = items_temp.get(i);
                if (clusterItem_temp != null) {
                    LatLng Coordinate1 = clusterItem_temp.getPosition();
                    LatLng Coordinate2 = clusterItem.getPosition();
                    // Each item is compared with the one before it, which is enough to prove all
                    // positions are equal. Coordinates are compared with exact double equality.
                    if ((Coordinate1.latitude != Coordinate2.latitude) || (Coordinate1.longitude != Coordinate2.longitude)) {//存在不重合的坐标
                        isCoincide = false;
                    }
                }
                clusterItem_temp = clusterItem;
                builder.include(clusterItem.getPosition());
            }
            //当一组坐标信息完全重合时
            if (isCoincide) {
                // The zoom is truncated to an int, so 14.9 counts as 14. That is below 15, so the
                // map zooms in instead of opening the menu.
                int currentZoom = (int) aMap.getCameraPosition().zoom;
                CDLog.debug("缩放级别" + currentZoom);
                if (currentZoom < 15) {
                    scaleControl(1);
                } else {
                    am_menu.cleanItem();
                    hideMarkerAndView();
                    isShow = true;
                    aMap.animateCamera(getCameraUpdate(marker.getPosition()));
                    // The menu appears 300 ms later, giving the camera animation time to run
                    // first.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            am_menu.setVisibility(View.VISIBLE);
                        }
                    }, 300);
                    am_menu.setPoiCloudOverlay(mPoiCloudOverlay);
                    am_menu.setClusterItems(clusterItems);
                    am_menu.setBackground(new BitmapDrawable(UIUtils.convertViewToBitmap(mPoiCloudOverlay.getBitmapView(clusterItems, true))));
                    for (int i = 0; i < items_temp.size(); i++) {
                        NewParkItem.ItemsBean itemsBean = items_temp.get(i);
                        View itemSmallView = mPoiCloudOverlay.createSmallMarker(itemsBean);
                        mPoiCloudOverlay.setDistance(false);
                        ImageView childView = new ImageView(mAct);
                        childView.setBackgroundResource(R.drawable.arrows_icon);
                        am_menu.addItem(itemsBean, itemSmallView, childView, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                showPagerAnim(am_menu.getmData());
                            }
                        });
                    }
                    // Puts the distance flag back to true after the loop so later markers are
                    // drawn as usual.
                    mPoiCloudOverlay.setDistance(true);
                }

            } else {
                LatLngBounds latLngBounds = builder.build();
                // Points at different places are fitted into view with zero padding so the cluster
                // can split apart.
                aMap.animateCamera(CameraUpdateFactory.newLatLngBounds(latLngBounds, 0));
            }

        }
    }

    @Override
    public void onCameraChange(CameraPosition arg0) {
        // Any camera move closes the arc menu.
        defaultAmMenu();
    }


    /**
     * 底部信息栏相关内容
     */
    private void showPagerAnim(NewParkItem.ItemsBean itemsBean) {
        fm_pager_item.setVisibility(View.VISIBLE);
        setParkName(itemsBean.name, itemsBean.building_status, itemsBean.id);
        ll_rating.setVisibility(View.INVISIBLE);
        mLlCharge.setVisibility(View.INVISIBLE);
        rl_address_navi.setVisibility(View.INVISIBLE);
        mIvParkIn.setVisibility(View.INVISIBLE);
        ibtn_navi.setVisibility(View.INVISIBLE);
        ll_bike_detail.setVisibility(View.INVISIBLE);
        mTvParkDistance.setVisibility(View.INVISIBLE);
        iv_map_park_loading.setVisibility(View.VISIBLE);
        // The animation is built once and reused: one full turn every 1000 ms, repeating forever.
        if (animation == null) {
            animation = new RotateAnimation(0, 360, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
            animation.setRepeatMode(Animation.RESTART);
            animation.setDuration(1000);
            animation.setRepeatCount(Animation.INFINITE);
        }
        iv_map_park_loading.startAnimation(animation);

        // Lifts the charge button and the left images above the bottom panel, by 195 dp and 205
        // dp.
        ViewUtils.setMargins(btnChargeBg, 0, 0, 20, UIUtils.dip2px(195f));
        ViewUtils.setMargins(llLeftImage, UIUtils.dip2px(20f), 0, 0, UIUtils.dip2px(205f));
        // The visible tab, car or bike, decides which detail URL is requested. No request is sent
        // until myLocation is known.
        if (rl_car.getVisibility() == View.VISIBLE) {
            if (myLocation != null) {
                startParkDetails(myLocation, PageViewURL.PARKING_MAP_BY_ID, itemsBean.id);
            }
        } else if (rl_bike.getVisibility() == View.VISIBLE) {
            if (myLocation != null) {
                startParkDetails(myLocation, PageViewURL.BIKE_PARKING_MAP_BY_ID, itemsBean.id);
            }
        }
        rgTab.setVisibility(View.GONE);
    }

    private void startParkDetails(LatLng latlng, PageViewURL pvu, int id) {
        saveId = id;
        RequestParams params = new RequestParams();
        params.put("id", id);
        params.put("current_lng", latlng.longitude);
        params.put("current_lat", latlng.latitude);
        TaskMgr.doGet(getActivity(), pvu, params, new DjHttpRespHandler(false) {
            @Override
            public void onSuccess(String responseBodyString) {
                super.onSuccess(responseBodyString);
                ParkBatt parkBatt = JSONUtils.fromJson(responseBodyString, ParkBatt.class);
                ParkBatt.ParkItem parkItem = parkBatt.items.get(0);
                // saveId holds the id of the most recent request. A reply whose first item has
                // another id is dropped, so a slow answer for an earlier tap never fills the panel
                // of the station now selected.
                if (saveId == parkItem.id) {
                    iv_map_park_loading.clearAnimation();
                    iv_map_park_loading.setVisibility(View.GONE);
                    tv_map_park_server_error.setVisibility(View.GONE);
                    tv_map_park_net_error.setVisibility(View.GONE);
                    // Message 21 carries the ParkItem to the handler for display.
                    Message message = handler.obtainMessage();
                    message.what = 21;
                    message.obj = parkItem;
                    handler.sendMessage(message);
                }
            }

            @Override
            public void onServerError() {
                super.onServerError();
                iv_map_park_loading.clearAnimation();
                iv_map_park_loading.setVisibility(View.GONE);
                ll_rating.setVisibility(View.INVISIBLE);
                mLlCharge.setVisibility(View.INVISIBLE);
                rl_address_navi.setVisibility(View.INVISIBLE);
                mIvParkIn.setVisibility(View.INVISIBLE);
                // Server and network errors each show exactly one of the two error texts.
                tv_map_park_server_error.setVisibility(View.VISIBLE);
                tv_map_park_net_error.setVisibility(View.GONE);
            }

            @Override
            public void onNetworkError(Context context, ErrorType errorType) {
                super.onNetworkError(context, errorType);
                iv_map_park_loading.clearAnimation();
                iv_map_park_loading.setVisibility(View.GONE);
                ll_rating.setVisibility(View.INVISIBLE);
                mLlCharge.setVisibility(View.INVISIBLE);
                rl_address_navi.setVisibility(View.INVISIBLE);
                mIvParkIn.setVisibility(View.INVISIBLE);
                tv_map_park_server_error.setVisibility(View.GONE);
                tv_map_park_net_error.setVisibility(View.VISIBLE);
            }
        });
    }


    /**
     * 根据站点列表添加Marker
     */
    public void addStoreMapMarker(List<ItemsBean> list) {
        // An empty list changes nothing, and the markers already on the map stay.
        if (list.size() > 0) {
            getRecentPark(list);
            // The overlay is built once, using myLocation. Later calls give the existing overlay
            // the new list.
            if (mPoiOverlay == null) {
                mPoiOverlay = new BikePoiOverlay(aMap, list, myLocation);
                mPoiOverlay.addAll();
                mPoiOverlay.setOnBikeMarkerClick(this);
            } else {
                mPoiOverlay.setMarkerItem(aMap, list);
            }
            // bikeFlag is a one-shot request: it is cleared right after the bike pager is shown.
            if (bikeFlag == 1) {
                showBikeMarkerAndPager();
                bikeFlag = 0;
            }
        }
    }
}
