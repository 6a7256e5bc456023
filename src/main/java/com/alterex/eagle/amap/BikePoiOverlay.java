/*
 * Draws park items on an AMap as markers whose icons are snapshots of inflated views, and adds a
 * location marker with a 100 m circle around the user's position. setMarkerItem clears everything
 * and calls addAll, which creates one marker per item, tags it with its item, and then adds the
 * location marker. Every marker, the location one included, is kept in mAllPoiMarks so that
 * removeAll can take them all off the map. A marker tap is passed to the registered
 * OnBikeMarkerClickListener.
 */
package com.alterex.eagle.amap;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.alterex.eagle.R;
import com.alterex.eagle.model.NewParkItem;
import com.alterex.eagle.tools.ImageUtils;
import com.alterex.eagle.tools.UIUtils;
import com.alterex.eagle.view.FontsTextView;
import com.tendcloud.tenddata.ab;

import java.util.ArrayList;
import java.util.List;

/**
 * poi图层管理类
 *
 */
public class BikePoiOverlay implements AMap.OnMarkerClickListener{
    private MarkHolder markHolder;
    private List<NewParkItem.ItemsBean> mPois;
    private AMap mAMap;
    /**
     * Holds the park markers plus the current location marker, in the order they were added.
     */
    public ArrayList<Marker> mAllPoiMarks = new ArrayList<Marker>();
    /**
     * Public flag: while it stays 0, each addAll ends by broadcasting MARKER_OVER locally.
     */
    public int over =0;
    private LatLng myLocation;
    private Marker markerLocation;
    private Circle circle;

    /**
     * 通过此构造函数创建图层。
     *
     * @param amap
     */
    public BikePoiOverlay(AMap amap, List<NewParkItem.ItemsBean> pois, LatLng latlng) {
        mPois=pois;
        myLocation = latlng;
        mAMap = amap;
        // Registering here means that every marker tap on this map comes to onMarkerClick, not
        // only taps on markers from this overlay.
        mAMap.setOnMarkerClickListener(this);
    }
    public void setMarkerItem(AMap amap,List<NewParkItem.ItemsBean> pois){
        // removeAll removes the old markers and the circle before the new list is drawn, so
        // markers do not pile up across calls.
        removeAll();
        mPois = pois;
        addAll();
        mAMap = amap;
        mAMap.setOnMarkerClickListener(this);
    }


    /**
     * 添加所有Marker到地图中。
     */
    public void addAll() {
        for (int i = 0; i < mPois.size(); i++) {
            NewParkItem.ItemsBean item=mPois.get(i);
            Marker marker = mAMap.addMarker(getMarkerOptions(item));
            
            // The item is stored on the marker so that a click handler can find the park behind
            // the tapped marker.
            marker.setObject(item);
            mAllPoiMarks.add(marker);
            
        }
        // Added after the park markers, so the location marker is always the last entry in
        // mAllPoiMarks after addAll.
        addLocationMarker(myLocation);
        if(over==0){
            LocalBroadcastManager.getInstance(ab.mContext).sendBroadcast(new Intent("MARKER_OVER"));
        }
    }
    public void removeLocationMarker(){
        if(markerLocation!=null){
            markerLocation.remove();
        }
        if(circle!=null)
        circle.remove();
    }
    public void addLocationMarker(LatLng latlng) {
        // The previous location marker and circle are removed first, so only one of each stays on
        // the map.
        removeLocationMarker();
        MarkerOptions markerOptions =  initOpitions(latlng);
        markerLocation = mAMap.addMarker(markerOptions);
        // The radius is in metres; the stroke alpha is 0xB4 (180 of 255) and the fill alpha is
        // 0x0A (10 of 255), so the disc is nearly transparent.
        circle = mAMap.addCircle(new CircleOptions().
                center(latlng).
                radius(100).
                strokeColor(Color.argb(0xB4, 0x03, 0x91, 0xFF)).
                fillColor(Color.argb(0x0A, 0x00, 0x00, 0xB4)).
                strokeWidth(2));
        mAllPoiMarks.add(markerLocation);
    }
    private MarkerOptions initOpitions(LatLng latlng) {
        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.position(latlng);
        Bitmap bitmap = ImageUtils.drawableToBitmap(UIUtils.getResources().getDrawable(R.drawable.location_marker_shape));
        // The drawable is turned into a bitmap and scaled to 20 dp by 20 dp before it becomes the
        // icon.
        markerOptions.icon(BitmapDescriptorFactory.fromBitmap(ImageUtils.zoomBitmap(bitmap, UIUtils.dip2px(20), UIUtils.dip2px(20))));
        return markerOptions;
    }

    private OnBikeMarkerClickListener listener;

    public void setOnBikeMarkerClick(OnBikeMarkerClickListener listener){
        this.listener=listener;
    }

    /**
     * 删除所有Marker。
     */
    public void removeAll() {
        removeLocationMarker();
        for (Marker mark : mAllPoiMarks) {
            mark.remove();
        }
        mAllPoiMarks.clear();
    }


    /**
     * 获取PoiItem对应的MarkerOption对象。
     *
     * @param item
     * @return
     */
    protected MarkerOptions getMarkerOptions(NewParkItem.ItemsBean item) {
        // Anchor 0.5/0.5 centres the icon on the park's coordinates, which are read from the
        // item's address latitude and longitude.
        return new MarkerOptions()
                    .anchor(0.5f, 0.5f)
                    .position(new LatLng(Double.valueOf(item.address.latitude), Double.valueOf(item.address.longitude)))
                    .icon(getBitmapDescriptor(item));
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        if (listener!=null)
            listener.onBikeMarkerClick(marker);

        // Returning true tells AMap that the tap was handled, so its default marker behaviour does
        // not run.
        return true;
    }
    public interface OnBikeMarkerClickListener{
        void onBikeMarkerClick(Marker marker);
        
    }
    /**
     * 生成Marker的View。
     *
     * @param item
     * @return view
     */
    public View getBaseView(NewParkItem.ItemsBean item) {
        return createSmallMarker(item);
    }
    /**
     * 大景区放大
     * @param index
     * @return
     */
    public View createBigMarker(NewParkItem.ItemsBean index) {
        // Unlike createSmallMarker, the holder here is stored in the field, and ib_recently is
        // left null because the layout lookup does not set it.
        markHolder = new MarkHolder();
        View markerView = UIUtils.inflate(R.layout.view_marker_gray_batt);
        markHolder.parkCount = (FontsTextView) markerView.findViewById(R.id.tv_count);
        markHolder.markBg = (ImageView) markerView.findViewById(R.id.iv_mark_big);
        markerView.setTag(markHolder);
        saveMarker(index,markHolder);
        return markerView;

    }
    public class MarkHolder {
        public FontsTextView parkCount;
        public ImageView markBg;
        public ImageButton ib_recently;
    }
    /**
     * 生成景区缩小
     * @param index
     * @return
     */
    public View createSmallMarker(NewParkItem.ItemsBean index) {
        MarkHolder markHolder = new MarkHolder();
        View markerView = UIUtils.inflate(R.layout.view_marker_green);
        markHolder.parkCount = (FontsTextView) markerView.findViewById(R.id.tv_count);
        markHolder.markBg = (ImageView) markerView.findViewById(R.id.iv_mark_small);
        markHolder.ib_recently = (ImageButton) markerView.findViewById(R.id.ib_recently);
        // The first item's distance is the reference: the first item, and any item whose
        // getCurrentDistance() matches it under ==, shows the ib_recently button. mPois must not
        // be empty, which holds when this runs from addAll's loop.
        if (mPois.get(0).getCurrentDistance()==index.getCurrentDistance()){
            markHolder.ib_recently.setVisibility(View.VISIBLE);
        }
        markerView.setTag(markHolder);
        saveMarker(index,markHolder);
        return markerView;
    }

    private void saveMarker(NewParkItem.ItemsBean parkItem,MarkHolder markHolder) {
        // For an item whose status equals the construction text, only the background is set and
        // the count is left as the layout's default.
        if ("建设中".equals(parkItem.building_status)){
            markHolder.markBg.setBackgroundResource(R.drawable.site_mark_construction);
        }else {
            // Zero free spaces gives the red mark and any other count the green one; for example 3
            // gives green with the text "3".
            markHolder.markBg.setImageResource(parkItem.free_charing_space == 0 ? R.drawable.site_mark_red : R.drawable.site_mark_green);
            markHolder.parkCount.setText(String.valueOf(parkItem.free_charing_space));
        }
    }
    /**
     * 生成Marker中的View。
     *
     * @param item
     * @return
     */
    protected BitmapDescriptor getBitmapDescriptor(NewParkItem.ItemsBean item) {


        View view = getBaseView(item);
        // fromView renders the view into a bitmap, so later changes to the view or its holder do
        // not alter a marker that already exists.
        return BitmapDescriptorFactory.fromView(view);

    }
}
