package com.alterex.eagle.frgaments;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.google.gson.Gson;
import com.alterex.eagle.PageViewURL;
import com.alterex.eagle.R;
import com.alterex.eagle.activities.MainActivity;
import com.alterex.eagle.amap.BikePoiOverlay;
import com.alterex.eagle.amap.OnLocationGetListener;
import com.alterex.eagle.amap.pointculster.ClusterClickListener;
import com.alterex.eagle.amap.pointculster.ClusterOverlay;
import com.alterex.eagle.constants.EdConstants;
import com.pelnodor.utils.ErrorType;
import com.pelnodor.task.http.EightAsyncHttpResponseHandler;
import com.alterex.eagle.http.task.DjHttpRespHandler;
import com.alterex.eagle.http.task.TaskMgr;
import com.alterex.eagle.model.NewParkItem;
import com.alterex.eagle.model.map.IdsFilter;
import com.alterex.eagle.model.map.ParkingFree;
import com.alterex.eagle.model.map.RequestFilter;
import com.alterex.eagle.tools.SPUtils;
import com.alterex.eagle.tools.UIUtils;
import com.alterex.eagle.tools.ViewUtils;
import com.alterex.eagle.view.map.ArcMenu;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ParkAmapFragment extends Fragment implements OnLocationGetListener, AMap.OnMapLoadedListener,
        ClusterClickListener, View.OnClickListener, MainActivity.OnTouchAmapFragmentListener, BikePoiOverlay.OnBikeMarkerClickListener {


    private List<NewParkItem.ItemsBean> parkAllList = new ArrayList<>();

    private List<NewParkItem.ItemsBean> bikeParkList;



    /**
     * Set true when a bike marker opens its detail, and false when it is hidden.
     */
    public boolean isShow = false;


    private TimeHandler timeHandler;

    /**
     * Collects timing lines shown through showIsToastSafe. Nothing shown here clears it.
     */
    private String info = "";


    private List<NewParkItem.ItemsBean> newParkItem;

    private List<ParkingFree.ItemsBean> itemsFree;

    private boolean flag;
    private int flags = 0;
    private boolean isResultShow = false;


    /**
     * Closes the detail view, or resets the arc menu when it is shown, then shrinks the selected
     * car or bike marker back to its small icon.
     */
    public void hideMarkerAndView(){
        if(am_menu.getVisibility() == View.VISIBLE){
            if(!isAnMenu){
                defaultAmMenu();
            }
        }else{
            hideViewPager();
        }
        isShow = false;
        if(rl_car.getVisibility() == View.VISIBLE){
            if (preMarker != null && mPoiCloudOverlay != null) {
                // Returning here also skips the overlay flag reset below.
                if(null == lastItem){
                    return;
                }
                View markView = mPoiCloudOverlay.createSmallMarker(currentItem);
                preMarker.setIcon(BitmapDescriptorFactory.fromView(markView));
            }
            if(mPoiCloudOverlay != null)
            {
                // A flags value of 1 keeps the overlay's current flag.
                if(flags != 1){
                    mPoiCloudOverlay.flag =0;
                }
            }
        }else if(rl_bike.getVisibility() == View.VISIBLE){
            if(bikeMarker != null && mPoiOverlay != null){
                if(bikeMarker.getObject() == null){
                    return;
                }
                View markView = mPoiOverlay.createSmallMarker((NewParkItem.ItemsBean) bikeMarker.getObject());
                bikeMarker.setIcon(BitmapDescriptorFactory.fromView(markView));
                bikeMarker.setZIndex(-1);
            }
        }

    }

    /**
     * Restores the button margins and tab bar used when no detail pager is shown.
     */
    private void hideViewPager(){
        if(mPoiCloudOverlay != null)
        {
            mPoiCloudOverlay.flag =0;
        }
        fm_pager_item.setVisibility(View.GONE);
        ViewUtils.setMargins(btnChargeBg, 0, 0, 60, UIUtils.dip2px(80));
        ViewUtils.setMargins(llLeftImage, UIUtils.dip2px(20), 0, 0, UIUtils.dip2px(70));
        rgTab.setVisibility(View.VISIBLE);
    }

    @Override
    public void onBikeMarkerClick(Marker marker) {
        isShow = true;
        refreshBikeMarker(marker, (NewParkItem.ItemsBean) marker.getObject());
        showPagerAnim((NewParkItem.ItemsBean) marker.getObject());
    }

    private Marker bikeMarker;
    /**
     * initPreBikeMarker must run before bikeMarker is reassigned, because it still needs the
     * previous marker to shrink it. Z-index 1 keeps the enlarged marker above small ones, which
     * use -1.
     */
    private void refreshBikeMarker(Marker marker, NewParkItem.ItemsBean item) {
        aMap.animateCamera(getCameraUpdate(marker.getPosition()));

        View markView = mPoiOverlay.createBigMarker(item);
        marker.setIcon(BitmapDescriptorFactory.fromView(markView));
        marker.setZIndex(1);

        initPreBikeMarker(marker);
        bikeMarker = marker;
    }


    private void initPreBikeMarker(Marker marker) {
        // Skipped when the same item is clicked again, so its big icon stays.
        if (bikeMarker != null && mPoiOverlay != null && marker != null && bikeMarker.getObject() != null && bikeMarker.getObject() != marker.getObject()) {
            View markView = mPoiOverlay.createSmallMarker((NewParkItem.ItemsBean) bikeMarker.getObject());
            bikeMarker.setIcon(BitmapDescriptorFactory.fromView(markView));
            bikeMarker.setZIndex(-1);

        }
    }
    /**
     * Same reset as the bike branch of hideMarkerAndView, done regardless of which panel is
     * visible.
     */
    public void hideBikeMarker() {
        isShow = false;
        if (bikeMarker != null && mPoiOverlay != null) {
            if (bikeMarker.getObject() == null) {
                return;
            }
            View markView = mPoiOverlay.createSmallMarker((NewParkItem.ItemsBean) bikeMarker.getObject());
            bikeMarker.setIcon(BitmapDescriptorFactory.fromView(markView));
            bikeMarker.setZIndex(-1);
        }
        if(am_menu.getVisibility() == View.VISIBLE){
            if(!isAnMenu){
                defaultAmMenu();
            }
        }else{
            hideViewPager();
        }

    }


    /**
     * Default camera used as the fallback in zoomMap.
     */
    private CameraUpdate cameraSixteen;
    /**
     * isMapData and isFilterData must both be true before MANAGE_DATA sorts.
     */
    private boolean isMapData = false;

    /**
     * Keeps only the items of the active list (car list when carOrBike is "car", bike list
     * otherwise) whose id is in idsFilter, in the list's own order, and posts them to the main
     * handler as what 19. It is called from TimeHandler's MANAGE_DATA, so it runs on that
     * handler's looper. A null idsFilter posts nothing.
     */
    private void initSort(IdsFilter idsFilter) {
        startTimeinitSort = System.currentTimeMillis();
        if (null == parkAllList) {
            // parkAllList is null here, so the toast and location restart are posted to the main
            // handler instead of running on this thread.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    UIUtils.showToastSafe(UIUtils.getString(R.string.location_ing));
                    beginLocation();
                }
            });
        } else {
            List<NewParkItem.ItemsBean> parkItemTemp = new ArrayList<>();
            if (null != idsFilter) {
                List<IdsFilter.ItemsBean> idsFilterItems = idsFilter.getItems();
                if (carOrBike.equals("car")) {
                    for (int i = 0; i < parkAllList.size(); i++) {
                        // Stops once as many items are kept as there are ids. With 500 items and 3
                        // ids, the scan ends at the third match. An id with no matching item
                        // forces a full scan.
                        if ((parkItemTemp.size() == idsFilterItems.size())) {
                            break;
                        }
                        NewParkItem.ItemsBean itemsBean = parkAllList.get(i);
                        for (IdsFilter.ItemsBean idsFilterItem : idsFilterItems) {
                            if (idsFilterItem.getId() == itemsBean.id) {
                                parkItemTemp.add(itemsBean);
                                break;
                            }
                        }
                    }
                    Message message = handler.obtainMessage();
                    message.what = 19;
                    message.obj = parkItemTemp;
                    handler.sendMessage(message);
                } else {
                    for (int i = 0; i < bikeParkList.size(); i++) {
                        if ((parkItemTemp.size() == idsFilterItems.size())) {
                            break;
                        }
                        NewParkItem.ItemsBean itemsBean = bikeParkList.get(i);
                        for (IdsFilter.ItemsBean idsFilterItem : idsFilterItems) {
                            if (idsFilterItem.getId() == itemsBean.id) {
                                parkItemTemp.add(itemsBean);
                                break;
                            }
                        }
                    }
                    Message message = handler.obtainMessage();
                    message.what = 19;
                    message.obj = parkItemTemp;
                    handler.sendMessage(message);
                }
            }

        }
    }

    private int distance = 0, appraisal = 0;
    private LinearLayout llLeftImage;

    private boolean isSortRequest = true;
    /**
     * Only one of distance_order and appraisal_order is sent, chosen by
     * mRequestFilter.isSortRequest. Filters holding an empty string are left out of the request.
     */
    private void requestSort(PageViewURL pvu, int range) {
        final long startTimeSort = System.currentTimeMillis();
        RequestParams requestParams = new RequestParams();
        // fall back to central Shanghai when no location is known
        if (myLocation == null) {
            myLocation = new LatLng(31.230416, 121.473701);
        }

        requestParams.put("current_lng", myLocation.longitude);
        requestParams.put("current_lat", myLocation.latitude);
        requestParams.put("kms_range", range);
        requestParams.put("order_type", mRequestFilter.order_type);
        if (mRequestFilter.isSortRequest) {
            requestParams.put("distance_order", distance);
        } else {
            requestParams.put("appraisal_order", appraisal);
        }
        requestParams.put("city_name", mRequestFilter.city_name);
        requestParams.put("pile_current_status", mRequestFilter.pile_current_status);
        if (!mRequestFilter.pile_charging_mode.equals("")) {
            requestParams.put("pile_charging_mode", mRequestFilter.pile_charging_mode);
        }
        if (!mRequestFilter.parking_area_open_range.equals("")) {
            requestParams.put("parking_area_open_range", mRequestFilter.parking_area_open_range);
        }
        if (!mRequestFilter.parking_area_is_fee.equals("")) {
            requestParams.put("parking_area_is_fee", mRequestFilter.parking_area_is_fee);
        }
        if (!mRequestFilter.parking_area_operator_id.equals("")) {
            requestParams.put("parking_area_operator_id", mRequestFilter.parking_area_operator_id);
        }
        TaskMgr.doGet(getActivity(), pvu, requestParams, new DjHttpRespHandler(false) {
            @Override
            public void onSuccess(String responseBody) {
                super.onSuccess(responseBody);
                long endTimeSort = System.currentTimeMillis();
                info = info + "请求ids变化桩信息:" + (endTimeSort - startTimeSort) + "ms" + "\n";
                UIUtils.showIsToastSafe(info);
                EightAsyncHttpResponseHandler.mIsService = false;
                Gson gson = new Gson();
                idsFilter = gson.fromJson(responseBody, IdsFilter.class);
                isFilterData = true;
                List<IdsFilter.ItemsBean> items = idsFilter.getItems();
                if (items == null || items.size() == 0) {
                    UIUtils.showToastSafe(UIUtils.getString(R.string.not_data_list_park));
                    isResultShow = false;
                    defaultView();
                    if(isToday){
                        startCityFilter();
                    }
                    if(null != mPoiOverlay)
                    {
                        mPoiOverlay.removeAll();
                        // clear() also removes the location marker, which is why it is added back
                        // below.
                        aMap.clear();
                    }
                    if(null != mPoiCloudOverlay)
                    {
                        mPoiCloudOverlay.flag =3;
                        mPoiCloudOverlay.onDestroy();
                        aMap.clear();
                    }
                    if(null != myLocation)
                    {
                        addLocationMarker(myLocation);
                    }
                } else {
                    // The thread handler is created on first use so that MANAGE_DATA always has a
                    // receiver.
                    if(null != timeHandler){
                        Message message = timeHandler.obtainMessage();
                        message.what = timeHandler.MANAGE_DATA;
                        timeHandler.sendMessage(message);
                    }else{
                        initThreadHandler();
                        Message message = timeHandler.obtainMessage();
                        message.what = timeHandler.MANAGE_DATA;
                        timeHandler.sendMessage(message);
                    }


                }
            }

            @Override
            public void onNetworkError(Context context, ErrorType error) {
                super.onNetworkError(context, error);
                defaultView();
            }

            @Override
            public void onServerError() {
                super.onServerError();
                defaultView();
            }

            @Override
            public void onFailure(Throwable error) {
                super.onFailure(error);
                defaultView();
            }
        });
    }

    private AMap aMap;
    private ClusterOverlay mPoiCloudOverlay;
    private BikePoiOverlay mPoiOverlay;
    public RelativeLayout btnChargeBg;
    private LatLng myLocation;
    private Marker preMarker;
    private NewParkItem.ItemsBean currentItem = new NewParkItem.ItemsBean();
    private NewParkItem.ItemsBean lastItem = new NewParkItem.ItemsBean();
    private boolean isAnMenu;
    private ArcMenu am_menu;
    private IdsFilter idsFilter;
    private String carOrBike;
    private long startTimeinitSort;
    private RadioGroup rgTab;
    private RelativeLayout rl_car,rl_bike;
    private LinearLayout fm_pager_item;








    private boolean isFilterData = false;
    private RequestFilter mRequestFilter = new RequestFilter();
    /**
     * Falls back to cameraSixteen when the list is empty, when there is no city with ranger
     * 999999, when the filter city matches the local city, or on any exception. Otherwise the
     * camera fits all items plus myLocation with 100dp padding.
     */
    private void zoomMap(List<NewParkItem.ItemsBean> clusters) {
        if (clusters == null || clusters.size() == 0) {
            UIUtils.showToastSafe(UIUtils.getString(R.string.not_data_list_park));
            aMap.animateCamera(cameraSixteen);
            return;
        } else {
            if (mRequestFilter.city_name.equals("") && mRequestFilter.ranger == 999999) {
                aMap.animateCamera(cameraSixteen);
                return;
            } else {
                String mLocalCity = EdConstants.mLocalCity;
                try {
                    String orForever = mRequestFilter.city_name;
                    int foreverLength = orForever.length();
                    int localLength = mLocalCity.length();
                    if (!orForever.equals("")) {
                        // Appends the suffix to whichever name is shorter. A 2-character name
                        // against a 3-character one matches only if the longer one is the shorter
                        // plus that suffix. An empty filter city skips this step.
                        if (foreverLength > localLength) {
                            mLocalCity = mLocalCity + "市";
                        } else if (localLength > foreverLength) {
                            orForever = orForever + "市";
                        }
                    }
                    if (orForever.equals(mLocalCity)) {
                        aMap.animateCamera(cameraSixteen);
                    } else {
                        LatLngBounds.Builder latlngbounds = new LatLngBounds.Builder();
                        for (int i = 0; i < clusters.size(); i++) {
                            latlngbounds.include(clusters.get(i).getPosition());
                        }
                        latlngbounds.include(myLocation);
                        aMap.animateCamera(CameraUpdateFactory.newLatLngBounds(latlngbounds.build(), UIUtils.dip2px(100)));
                    }
                } catch (Exception e) {
                    aMap.animateCamera(cameraSixteen);
                }
            }
        }
    }


    private String forchange = "";
    private String freeData = "";

    private boolean isToday = false;


    /**
     * Runs on the looper it is given. Results go back through the main handler as what 3 (GET_SP),
     * 5 (NEW_DATA_SAVE) and 19 (initSort).
     */
    class TimeHandler extends Handler {
        final int GET_SP = 17;
        final int MANAGE_FREE = 18;
        final int NEW_DATA_SAVE = 19;
        final int MANAGE_DATA = 20;

        public TimeHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            long startTime = System.currentTimeMillis();
            long startTimeFree;
            long endTimeFree;
            // Obtained up front but sent only by GET_SP and NEW_DATA_SAVE.
            Message message = handler.obtainMessage();
            long endTime ;
            String str;
            switch (msg.what) {
                case GET_SP:
                    // Two-step lookup: msg.obj names a key whose stored value is itself the key of
                    // the JSON. A missing entry ends at "{}", which yields null items.
                    String isTime = SPUtils.getStringOr((String) msg.obj, "");
                    String timeInfo = SPUtils.getStringOr(isTime, "{}");
                    idsFilter = new Gson().fromJson(timeInfo, IdsFilter.class);
                    isFilterData = true;

                    // The same JSON is parsed both as the id filter and as the park list.
                    NewParkItem parkItem = new Gson().fromJson(timeInfo, NewParkItem.class);
                    List<NewParkItem.ItemsBean> items = parkItem.items;

                    endTime = System.currentTimeMillis();
                    info = info + "解析SP程序运行时间：" + (endTime - startTime) + "ms" + "\n";
                    UIUtils.showIsToastSafe(info);

                    message.what = 3;
                    message.obj = items;
                    handler.sendMessage(message);
                    break;

                // itemsFree is parsed from freeData only while it is null. Later calls reuse the
                // leftover list, not a fresh parse of freeData.
                case MANAGE_FREE:
                    str = freeData;
                    startTimeFree = System.currentTimeMillis();
                    ParkingFree parkingFree = new Gson().fromJson(str, ParkingFree.class);
                    if(null == itemsFree){
                        itemsFree = parkingFree.getItems();
                    }
                    if(null != itemsFree && itemsFree.size()>0){
                        // Walks backwards so that removing the matched entry at i leaves the
                        // indices still to visit unchanged. Matched entries are removed, so what
                        // remains are ids absent from newParkItem. With 3 free entries and 2
                        // matches, 1 remains.
                        for(int i = itemsFree.size()-1;i>=0;i--){
                            ParkingFree.ItemsBean item = itemsFree.get(i);
                            for(int j = newParkItem.size()-1;j>=0;j--){
                                NewParkItem.ItemsBean itemsBean = newParkItem.get(j);
                                int id = itemsBean.id;
                                if(id == item.getId()){
                                    int free_charing_space = item.getFree_charing_space();
                                    itemsBean.free_charing_space = free_charing_space;
                                    itemsBean.created_at = item.getCreated_at();
                                    itemsBean.updated_at = item.getUpdated_at();
                                    itemsFree.remove(item);
                                    break;
                                }
                            }
                        }
                    }

                    endTimeFree = System.currentTimeMillis();
                    info = info + "封装请求到的空闲信息："+(endTimeFree - startTimeFree)+"ms" + "\n";
                    UIUtils.showIsToastSafe(info);
                    break;
                // Merges changed items into newParkItem. Items with a changed id are removed,
                // deleted ones are dropped, and the rest are appended. With ids {1,2,3} and
                // changes {2 updated, 3 deleted}, the result is {1, 2'}, with updated items moved
                // to the end.
                case NEW_DATA_SAVE:
                    str = forchange;
                    NewParkItem newParkItemNew = new Gson().fromJson(str, NewParkItem.class);
                    List<NewParkItem.ItemsBean> itemsFor = newParkItemNew.items;
                    if(null != itemsFor && itemsFor.size()>0){
                        for (NewParkItem.ItemsBean item : itemsFor) {
                            int id = item.id;
                            Iterator<NewParkItem.ItemsBean> it = newParkItem.iterator();
                            while (it.hasNext()) {
                                NewParkItem.ItemsBean value = it.next();
                                if (id == value.id) {
                                    it.remove();
                                }
                            }
                        }

                        // updated_at is read from the first changed item before deleted items are
                        // filtered out, so a deleted first item still supplies it.
                        int updated_at = itemsFor.get(0).updated_at;
                        if (null != itemsFor && itemsFor.size() > 0) {
                            Iterator<NewParkItem.ItemsBean> tempIt = itemsFor.iterator();
                            while (tempIt.hasNext()) {
                                NewParkItem.ItemsBean temp = tempIt.next();
                                if (temp.is_deleted) {
                                    tempIt.remove();
                                }
                            }
                        }

                        if (null != itemsFor && itemsFor.size() > 0) {
                            newParkItem.addAll(itemsFor);
                        }
                        initJsonData(newParkItem, updated_at);
                    }
                    endTime = System.currentTimeMillis();
                    info = info + "封装发生变化的桩信息："+(endTime-startTime)+"ms" + "\n";
                    UIUtils.showIsToastSafe(info);

                    // Sent even when there were no changes, in which case it carries newParkItem
                    // unchanged.
                    message.what = 5;
                    message.obj = newParkItem;
                    handler.sendMessage(message);

                    break;
                // Sorting waits until both the map data and the filter response have arrived.
                // Whichever arrives second triggers it.
                case MANAGE_DATA:
                    if(isMapData && isFilterData){
                        initSort(idsFilter);
                    }
                    break;

            }
        }
    }
}
