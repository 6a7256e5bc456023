/*
 * Places one marker per store on an AMap map and draws each icon by rendering an inflated view to
 * a bitmap, with a larger layout for the store passed as the current item. After the markers are
 * added, getSawMarker scans the markers on screen and keeps those carrying a store object. It
 * sorts them by straight-line distance from a given point and writes each store's distance back in
 * kilometres. The two public lists are rebuilt on every scan, and refreshMarker indexes into the
 * sorted one, so a scan must run before it is used.
 */
package com.alterex.eagle.service;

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
import com.alterex.eagle.model.PromoCouponDetail;
import com.alterex.eagle.model.StoreSortMarker;
import com.alterex.eagle.tools.UIUtils;
import com.alterex.eagle.view.FontsTextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StorePoiOverlay {
	private AMap mAMap;
	private List<PromoCouponDetail.Store> mPois;
	/**
	 * Filled by sortMarker in the same nearest-first order as markerOptionsListInView.
	 */
	public List<PromoCouponDetail.Store> mPoisInView = new ArrayList<PromoCouponDetail.Store>();
	public ArrayList<StoreSortMarker> markerOptionsListInView=new ArrayList<>();
	private MarkHolder markHolder;
	public class MarkHolder
	{
		public FontsTextView parkCount;
		public ImageView markBg;
	}
	private Map<Integer, View> markViews = new HashMap<Integer, View>();
	private PromoCouponDetail.Store mCurrItem;
	/**
	 * Set only when the current store is among the scanned markers; otherwise it keeps the value
	 * from an earlier scan.
	 */
	private Marker mCurrMarker;
	protected ArrayList<Marker> mAllPoiMarks = new ArrayList<Marker>();

	public StorePoiOverlay(AMap aMap, List<PromoCouponDetail.Store> parkList) {
		mAMap = aMap;
		mPois=parkList;
	}

	/**
	 * Removes the markers from the previous call first, so repeated calls do not stack duplicate
	 * pins.
	 */
	public void addAll(PromoCouponDetail.Store mCurrItem, LatLng ll) {
		removeAll();
		addAll(mCurrItem, ll, true);
	}

	/**
	 * With needLoad false no screen scan runs, and the in-view lists keep their previous contents.
	 */
	public void addAll(PromoCouponDetail.Store mCurrItem, LatLng ll, boolean needLoad) {
		this.mCurrItem = mCurrItem;
		for (int i = 0; i < mPois.size(); i++) {
			final Marker marker = mAMap.addMarker(getMarkerOptions(i));
			// The attached store is what getSawMarker uses to pick out these markers; markers
			// without an object are skipped there.
			marker.setObject(mPois.get(i));
			mAllPoiMarks.add(marker);
		}
		if (needLoad) {
			getSawMarker(ll);
		}
	}

	public ArrayList<StoreSortMarker> getSawMarker(LatLng ll){
		mPoisInView.clear();
		markerOptionsListInView.clear();
		List<Marker> markers = mAMap.getMapScreenMarkers();
		for (Marker mp : markers) {
			if (mp.getObject() != null) {
				StoreSortMarker marker=new StoreSortMarker();
				// When ll is null the distance is left unset, so the later sort has no real
				// distances to order by.
				if (ll != null) {
					// calculateLineDistance returns the straight-line distance in metres.
					marker.distance = AMapUtils.calculateLineDistance(ll, mp.getPosition());
				}
				marker.marker=mp;
				markerOptionsListInView.add(marker);
			}
		}

		sortMarker();
		return markerOptionsListInView;
	}
	
	private void sortMarker()
	{
		Collections.sort(markerOptionsListInView, new Comparator<StoreSortMarker>()
		{

			@Override
			public int compare(StoreSortMarker lhs, StoreSortMarker rhs)
			{
				// Ascending order puts the nearest store first; explicit comparisons avoid casting
				// a float difference to int, which would turn 120.5 versus 120.2 into a tie.
				return lhs.distance > rhs.distance ? 1 : (lhs.distance < rhs.distance ? -1 : 0);
			}
		});;
		for(StoreSortMarker marker:markerOptionsListInView)
		{
			// Compares by reference, whereas getBaseView matches the current store with equals.
			if (marker.marker.getObject() == mCurrItem) {
				mCurrMarker = marker.marker;
			}
			PromoCouponDetail.Store storeItem=(PromoCouponDetail.Store) marker.marker.getObject();
			// Divides metres by 1000, so 2500 m is stored as a distance in kilometres.
			storeItem.current_distance=marker.distance/1000;
			mPoisInView.add(storeItem);
		}
	}

	public void removeAll() {
		for (Marker mark : mAllPoiMarks) {
			mark.remove();
		}
		mAllPoiMarks.clear();
		markViews.clear();
	}
	
	protected MarkerOptions getMarkerOptions(PromoCouponDetail.Store item) {
		// An anchor of (0.5, 1.0) puts the bottom-centre of the icon on the store's coordinate, so
		// the pin tip marks the spot.
		return new MarkerOptions().anchor(0.5F, 1.0F)
				.position(new LatLng(item.latitude, item.longitude))
				.icon(getBitmapDescriptor(item));
	}

	private MarkerOptions getMarkerOptions(int index) {
		return getMarkerOptions(mPois.get(index));
	}
	
	/**
	 * Only the current store, matched by equals, gets the big layout.
	 */
	public View getBaseView(PromoCouponDetail.Store item) {
		if(item.equals(mCurrItem))
		{
			return createBigMarker(item);
		}
		else
		{
			return createSmallMarker(item);
		}
		
	}

	//统计车位数字颜色
		private int getColor(Integer parkcount)
		{
			if(parkcount>0){
			}
			else
			{
				return UIUtils.getColor(R.color.text_title);
			}
			return UIUtils.getColor(R.color.text_title);
		}

		public View createBigMarker(PromoCouponDetail.Store item){
			// Unlike createSmallMarker, the holder goes into the shared field, which each call
			// overwrites.
			markHolder = new MarkHolder();
			View markerView = UIUtils.inflate(R.layout.view_marker_gray_batt);
			markHolder.parkCount = (FontsTextView) markerView.findViewById(R.id.tv_count);
			markHolder.markBg = (ImageView) markerView.findViewById(R.id.iv_mark_big);
			// Both layouts hide the count and show the same merchant drawable, so they differ only
			// in layout and image view.
			markHolder.parkCount.setVisibility(View.GONE);
			markHolder.markBg.setImageResource(R.drawable.site_mark_merchant);
			markerView.setTag(markHolder);
			return markerView;
		}

		public View createSmallMarker(PromoCouponDetail.Store item){
			MarkHolder markHolder = new MarkHolder();
			View markerView = UIUtils.inflate(R.layout.view_marker_green);
			markHolder.parkCount = (FontsTextView) markerView.findViewById(R.id.tv_count);
			markHolder.markBg = (ImageView) markerView.findViewById(R.id.iv_mark_small);
			markHolder.parkCount.setVisibility(View.GONE);
			markHolder.markBg.setImageResource(R.drawable.site_mark_merchant);
			markerView.setTag(markHolder);
			return markerView;
		}

		protected BitmapDescriptor getBitmapDescriptor(PromoCouponDetail.Store item) {
			// fromView renders the view to a bitmap, so a fresh view is inflated for every marker.
			return BitmapDescriptorFactory.fromView(getBaseView(item));
		}

		public Marker refreshMarker(int position, Marker preMarker) {
		// The position refers to the nearest-first list from the last scan; an index outside it
		// throws IndexOutOfBoundsException.
		return markerOptionsListInView.get(position).marker;

		}

}
