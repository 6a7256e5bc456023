/*
 * Puts one map marker per store on an AMap, then takes the markers now on screen, sorts them by
 * straight-line distance from a given point and writes each store's distance in kilometres back
 * onto the store. Each store is attached to its marker as the marker object, and that is how the
 * screen scan finds the stores again. The store passed to addAll as the current one gets the big
 * marker view, and its on-screen marker is kept in mCurrMarker. Every marker icon is made by
 * inflating a layout and turning the view into a bitmap.
 */
package com.alterex.eagle.service;

import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.alterex.eagle.R;
import com.alterex.eagle.model.MyCouponDetail;
import com.alterex.eagle.model.StoreSortMarker;
import com.alterex.eagle.tools.UIUtils;
import com.alterex.eagle.view.FontsTextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 商户管理,覆盖物
 */
public class MineStorePoiOverlay {
    private AMap mAMap;
    /**
     * The caller's list, not a copy; index i of this list gives marker i in addAll.
     */
    private List<MyCouponDetail.Store> mPois;
    /**
     * Rebuilt on every getSawMarker in the same distance order as markerOptionsListInView.
     */
    public List<MyCouponDetail.Store> mPoisInView = new ArrayList<>();
    public ArrayList<StoreSortMarker> markerOptionsListInView = new ArrayList<>();
    private Map<Integer, View> markViews = new HashMap<Integer, View>();
    private MarkHolder markHolder;
    /**
     * Holds every marker added by addAll so that removeAll can take them off the map again.
     */
    protected ArrayList<Marker> mAllPoiMarks = new ArrayList<>();// 所有marker对象
    private Marker mCurrMarker;
    /**
     * The store drawn with the big marker, and the store whose on-screen marker is saved in
     * mCurrMarker.
     */
    private MyCouponDetail.Store mCurrItem;

    public class MarkHolder {
        public ImageView markBg;
        public FontsTextView parkCount;
    }

    public MineStorePoiOverlay(AMap amap, List<MyCouponDetail.Store> parkList) {
        this.mAMap = amap;
        this.mPois = parkList;
    }

    /**
     * 当前点
     *
     * @param latLonPoint
     */
    public void addAll(MyCouponDetail.Store store, LatLng latLonPoint) {
        // Old markers are removed first so that repeated calls do not stack duplicate markers on
        // the map.
        removeAll();
        addAll(store, latLonPoint, true);
    }

    /**
     * @param latLonPoint
     * @param isResaw
     */
    public void addAll(MyCouponDetail.Store store, LatLng latLonPoint, boolean isResaw) {
        // This must be set before the loop, because getBaseView reads it while each marker icon is
        // built.
        mCurrItem = store;
        for (int i = 0; i < mPois.size(); i++) {
            Marker marker = mAMap.addMarker(getMarkerOptions(i));
            // The store object on the marker is what getSawMarker uses to pick these markers out
            // of all the map's markers.
            marker.setObject(mPois.get(i));
            mAllPoiMarks.add(marker);
        }
        if (isResaw) {
            getSawMarker(latLonPoint);
        }
    }

    public ArrayList<StoreSortMarker> getSawMarker(LatLng latLonPoint) {
        // 清除可视区的商户
        mPoisInView.clear();
        markerOptionsListInView.clear();
        // Only the markers inside the current screen bounds are returned, so the result depends on
        // the camera position at call time.
        List<Marker> markers = mAMap.getMapScreenMarkers();
        for (Marker mp : markers) {
            if (mp.getObject() != null) {
                StoreSortMarker marker = new StoreSortMarker();
                // With a null point no distance is computed and the field keeps its default value.
                if (latLonPoint != null) {
                    marker.distance = AMapUtils.calculateLineDistance(latLonPoint, mp.getPosition());
                }
                marker.marker = mp;
                markerOptionsListInView.add(marker);
            }
        }
        sortMarker();
        return markerOptionsListInView;
    }

	/*
     * 重新给可视区的商户排序
	 */

    private void sortMarker() {
        Collections.sort(markerOptionsListInView, new Comparator<StoreSortMarker>() {

            @Override
            public int compare(StoreSortMarker lhs, StoreSortMarker rhs) {
                // Nearest first: stores at 1500 m and 300 m sort as the 300 m store, then the 1500
                // m store.
                return Double.compare(lhs.distance, rhs.distance);
            }

        });

        for (StoreSortMarker marker : markerOptionsListInView) {
            // This is a reference comparison, unlike the equals check in getBaseView.
            if (marker.marker.getObject() == mCurrItem) {
                mCurrMarker = marker.marker;
            }
            // Every on-screen marker that carries an object is cast to Store here.
            MyCouponDetail.Store itemPark = (MyCouponDetail.Store) marker.marker.getObject();
            // calculateLineDistance gives metres, so 1500 m is stored as 1.5.
            itemPark.current_distance=marker.distance/1000f;
            Log.i("3",""+marker.distance/1000f);
            Log.i("3",""+itemPark.current_distance);
            mPoisInView.add(itemPark);
        }

    }

    public void removeAll() {
        for (Marker mark : mAllPoiMarks) {
            mark.remove();
        }
        mAllPoiMarks.clear();
        markViews.clear();
    }

    protected MarkerOptions getMarkerOptions(MyCouponDetail.Store item) {
        return new MarkerOptions().anchor(0.5f, 1f)
                .position(new LatLng(item.latitude, item.longitude))
                .icon(getBitmapDescriptor(item));
    }

    private MarkerOptions getMarkerOptions(int position) {
        return getMarkerOptions(mPois.get(position));
    }

    public View getBaseView(MyCouponDetail.Store item) {
        // When the current item is null this is always false and every store gets the small
        // marker.
        if (item.equals(mCurrItem)) {
            return createBigMarker(item);
        } else {
            return createSmallMarker(item);
        }
    }

    private int getColor(Integer price) {
        if (price > 0) {
        }
        return UIUtils.getColor(R.color.text_title);
    }

    public View createBigMarker(MyCouponDetail.Store item) {
        // The big marker's holder is also kept in the markHolder field; the small marker's holder
        // stays local.
        markHolder = new MarkHolder();
        // The big and small markers differ only in layout and image view id. Both hide the count
        // text and show the same merchant drawable.
        View markerView = UIUtils.inflate(R.layout.view_marker_gray_batt);
        markHolder.parkCount = (FontsTextView) markerView
                .findViewById(R.id.tv_count);
        markHolder.markBg = (ImageView) markerView
                .findViewById(R.id.iv_mark_big);
        markHolder.parkCount.setVisibility(View.GONE);
        markHolder.markBg.setImageResource(R.drawable.site_mark_merchant);
        markerView.setTag(markHolder);
        return markerView;
    }

    /*
    小marker
     */
    public View createSmallMarker(MyCouponDetail.Store item) {
        MarkHolder markHolder = new MarkHolder();
        View markerView = UIUtils.inflate(R.layout.view_marker_green);

        markHolder.parkCount = (FontsTextView) markerView
                .findViewById(R.id.tv_count);
        markHolder.markBg = (ImageView) markerView
                .findViewById(R.id.iv_mark_small);
        markHolder.parkCount.setVisibility(View.GONE);
        markHolder.markBg.setImageResource(R.drawable.site_mark_merchant);
        markerView.setTag(markHolder);
        return markerView;
    }

    protected BitmapDescriptor getBitmapDescriptor(MyCouponDetail.Store item) {
        return BitmapDescriptorFactory.fromView(getBaseView(item));
    }

    public Marker refreshMarker(int position, Marker preMarker) {
        // The position indexes the distance-sorted list from the last getSawMarker call. A
        // position outside that list throws IndexOutOfBoundsException.
        return markerOptionsListInView.get(position).marker;
    }


}
