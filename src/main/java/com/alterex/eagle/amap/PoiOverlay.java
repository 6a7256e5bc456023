/*
 * Places one map marker per ParkItem on an AMap and keeps a distance-sorted list of the markers
 * now on screen. Each marker's icon is an inflated view, coloured and labelled by the parkBat mode
 * and the item's free spaces. addAll adds a marker for every item and, when asked, calls
 * getSawMarker, which measures each on-screen item marker from a center point and hands off to
 * sortMarker to order them, fill mPoisInView and pick mCurrMarker. mCurrItem and parkBat must be
 * set before icons are built, because getBaseView and saveMarker read them. getBitmapDes draws a
 * cluster as its single item's icon or as a total of free charging spaces.
 */
package com.alterex.eagle.amap;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.pelnodor.utils.CDLog;
import com.alterex.eagle.R;
import com.alterex.eagle.amap.pointculster.ClusterParkOverlay;
import com.alterex.eagle.model.ParkBatt;
import com.alterex.eagle.model.ParkBatt.ParkItem;
import com.alterex.eagle.model.SortMarker;
import com.alterex.eagle.tools.UIUtils;
import com.alterex.eagle.view.FontsTextView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 
 * 浮层覆盖物
 */
public class PoiOverlay extends ClusterParkOverlay {
	private List<ParkItem> mPois;
	/**
	 * Items behind the on-screen markers, nearest first, each with currdistance filled in; rebuilt
	 * on every getSawMarker call.
	 */
	public List<ParkItem> mPoisInView = new ArrayList<ParkItem>();
	public ArrayList<SortMarker> markerOptionsListInView = new ArrayList<SortMarker>();
	private AMap mAMap;
	private Marker mCurrMarker;
	private ParkItem mCurrItem;
	private MarkHolder markHolder;
	private Map<Integer, View> markViews = new HashMap<Integer, View>();
	private Map<Integer, View> markBigViews = new HashMap<Integer, View>();
	/**
	 * Display mode read by saveMarker: 0 shows free_parking_space, while 1 and 5 show
	 * free_charing_space or fixed red/zero states.
	 */
	private int parkBat = 0;
	public PoiOverlay(AMap amap, List<ParkItem> pois,
			int clusterRadius, Context context) {
		super(amap,pois,clusterRadius,context,null);
		mAMap = amap;
		mPois = pois;
	}
	public Marker getCurrMarker() {
		return mCurrMarker;
	}
	/**
	 * Stores only the map and item list; no superclass constructor is called explicitly, so
	 * clusterRadius and context are not passed up.
	 */
	public PoiOverlay(AMap amap, List<ParkItem> pois,boolean isCluster) {
		mAMap = amap;
		mPois = pois;
	}

	public PoiOverlay(Context context,AMap amap, List<ParkItem> pois) {
		// Fixes the cluster radius at 80.
		this(amap, pois, 80,context);
	}

	/**
	 * Removes the previous markers first so repeated calls do not stack duplicate markers, then
	 * always rebuilds the in-view list.
	 */
	public void addAll(int parkBat,ParkItem mCurrItem,LatLng sCenterLatLng){
		removeAll();
		addAll(parkBat,mCurrItem, sCenterLatLng,true);
	}
	/**
	 * mCurrItem and parkBat are assigned before the loop because getMarkerOptions reaches
	 * getBaseView and saveMarker, which read both while drawing each icon. With isResaw false the
	 * in-view list keeps its previous contents.
	 */
	public void addAll(int parkBat,ParkItem mCurrItem,LatLng sCenterLatLng,boolean isResaw) {
		this.mCurrItem = mCurrItem;
		this.parkBat = parkBat;
		Log.i("TAG", "mPois--->>>>"+mPois.size());
		for (int i = 0; i < mPois.size(); i++) {
			Marker marker = mAMap.addMarker(getMarkerOptions(i));
			// The attached item marks this as a POI marker for getSawMarker and is cast back to
			// ParkItem in sortMarker.
			marker.setObject(mPois.get(i));
			mAllPoiMarks.add(marker);
		}
		if(isResaw)
			getSawMarker(sCenterLatLng);
	}

	public ArrayList<SortMarker> getSawMarker(LatLng sCenterLatLng) {

		mPoisInView.clear();
		markerOptionsListInView.clear();
		// Markers without an attached object, such as those not added by addAll, are skipped
		// below.
		List<Marker> markerList = mAMap.getMapScreenMarkers();
		for (Marker marker:markerList) {
			if(marker.getObject()!=null){
				SortMarker sortMarker = new SortMarker();
				if(sCenterLatLng!=null){
					// Straight-line metres truncated to int, so 152.8 m becomes 152; with a null
					// center no distance is assigned and sorting uses SortMarker's default value.
					sortMarker.distance = (int) AMapUtils.calculateLineDistance(sCenterLatLng, marker.getPosition());
				}
				sortMarker.marker = marker;
				markerOptionsListInView.add(sortMarker);
			}
		}
		sortMarker();
		return markerOptionsListInView;
	}
	private void sortMarker() {
		Collections.sort(markerOptionsListInView, new Comparator<SortMarker>() {
			@Override
			public int compare(SortMarker lhs, SortMarker rhs) {
				// Ascending by distance; Collections.sort is stable, so equal distances keep the
				// map's order.
				return lhs.distance > rhs.distance ? 1 : (lhs.distance < rhs.distance ? -1 : 0);
			}
		});
		for (SortMarker sortMarker:markerOptionsListInView) {
			// Identity comparison; if the current item has no marker on screen, mCurrMarker keeps
			// its earlier value.
			if(sortMarker.marker.getObject() == mCurrItem){
				mCurrMarker = sortMarker.marker;
			}
			ParkItem item = (ParkItem) sortMarker.marker.getObject();
			// Writes the distance back onto the shared item so consumers of mPoisInView can show
			// it.
			item.currdistance = sortMarker.distance;
			mPoisInView.add(item);
		}
	}

	@Override
	public void removeAll() {
		// Only markers recorded in mAllPoiMarks are removed, and only the small-view map is
		// cleared; markBigViews keeps its entries.
		for (Marker mark : mAllPoiMarks) {
			mark.remove();
		}
		mAllPoiMarks.clear();
		markViews.clear();
	}

	protected MarkerOptions getMarkerOptions(ParkBatt.ParkItem poiItem) {
		// Anchor (0.5, 1.0) puts the icon's bottom center on the coordinate.
		return new MarkerOptions().anchor(0.5f, 1.0f)

		.position(new LatLng(poiItem.address.latitude, poiItem.address.longitude)).icon(getBitmapDescriptor(poiItem));

	}

	private MarkerOptions getMarkerOptions(int index) {
		return getMarkerOptions(mPois.get(index));
	}

	/**
	 * Maps each icon kind to a drawable resource id, returned by getValue; several kinds share the
	 * same drawable.
	 */
	enum MarkerIcon {
		 PARK_GREEN(R.drawable.green_mark), PARK_GRAY(R.drawable.gray_mark), PARK_RED(
				R.drawable.red_mark_big), PARK_GREEN_BIG(R.drawable.green_mark), PARK_GRAY_BIG(
				R.drawable.green_mark), PARK_RED_BIG(R.drawable.green_mark), BATT_GREEN(
				R.drawable.green_mark_s), BATT_GRAY(R.drawable.gray_mark_s), BATT_RED(
				R.drawable.red_mark_s), BATT_GREEN_BIG(
						R.drawable.green_mark), BATT_GRAY_BIG(R.drawable.green_mark), BATT_RED_BIG(
						R.drawable.green_mark),BATT_BUILD(R.drawable.construction_mark_big),PARK_BULE(R.drawable.blue_mark_small);
		int value;

		private MarkerIcon(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}
	};
	public View getBaseView(ParkItem marker) {
		// The big layout is used only for the item equal to mCurrItem; all others get the small
		// layout.
		boolean currMark = marker.equals(mCurrItem);
		View markView = currMark ? createBigMarker(marker) : createSmallMarker(marker);
		return markView;
	}
	
	public class MarkHolder {
		public ImageView markBg;
		public FontsTextView parkCount;
	}
	/**
	 * Styles only items whose operator name equals the literal below; other operators keep the
	 * image loaded by Picasso. The view is stored under the item id.
	 */
	private void saveMarker(ParkItem marker, int position, View parkView,MarkHolder holder,Map<Integer, View> markViewsData) {
		String itemName = marker.current_display_operator.name;
		String portraitUrl = marker.current_display_operator.landmark_img_url;
		if (itemName.equals("充电队长")) {
			if(marker.is_has_pile){
				CDLog.e("=====parkItem.is_has_pile============");
				// The building-status literal in mode 1 or 5 shows BATT_BUILD and leaves the count
				// text untouched.
				if("建设中".equals(marker.building_status)&&(parkBat==1||parkBat==5)){
					holder.markBg.setBackgroundResource(MarkerIcon.BATT_BUILD.getValue());
				}else if(parkBat==1||parkBat==0||parkBat==5){
					// Example: mode 0 with free_parking_space 3 gives BATT_GREEN and "3"; mode 1
					// with free_charing_space 0 gives BATT_RED and "0".
					holder.markBg
					.setBackgroundResource(parkBat==0?(marker.free_parking_space > 0?MarkerIcon.BATT_GREEN.getValue():MarkerIcon.BATT_RED.getValue()):(marker.free_charing_space > 0?MarkerIcon.BATT_GREEN.getValue():MarkerIcon.BATT_RED.getValue()));
					holder.parkCount.setText(parkBat==0?""+marker.free_parking_space:""+marker.free_charing_space);
					holder.parkCount.setTextColor(getColor(parkBat==0?marker.free_parking_space:marker.free_charing_space));
				}
			}else{
				if(parkBat==5){//如果没有电桩 且为车位则显示红色
				CDLog.e("else====parkItem.is_has_pile============"+parkBat);
				// Without a pile, mode 5 always shows "0" on PARK_RED; the text colour still comes
				// from free_charing_space.
				holder.parkCount.setText(parkBat==5?"0":""+marker.free_charing_space);
				holder.parkCount.setTextColor(getColor(parkBat==5?marker.free_charing_space:0));
				holder.markBg.setBackgroundResource(parkBat==5?MarkerIcon.PARK_RED.getValue():(marker.free_charing_space > 0?MarkerIcon.PARK_GREEN.getValue():MarkerIcon.PARK_RED.getValue()));
				}else{
					// Mode 1 shows "0" on PARK_RED; mode 0 shows free_parking_space, green when
					// positive; text colour uses that count only in mode 0, otherwise getColor(0),
					// which is red.
					holder.parkCount.setText(parkBat==1?"0":""+marker.free_parking_space);
					holder.parkCount.setTextColor(getColor(parkBat==0?marker.free_parking_space:0));
					holder.markBg.setBackgroundResource(parkBat==1?MarkerIcon.PARK_RED.getValue():(marker.free_parking_space > 0?MarkerIcon.PARK_GREEN.getValue():MarkerIcon.PARK_RED.getValue()));
				}	
			}
		}
		markViewsData.put(position, parkView);
	}

	private int getColor(Integer freeParkingSpace) {
		// A positive count gives map_green; zero or negative gives map_red. A null argument throws
		// when unboxed.
		return UIUtils.getColor(freeParkingSpace>0?R.color.map_green:R.color.map_red);
	}
	public View createBigMarker(ParkItem marker) {
		int position = marker.id;
		String itemName = marker.current_display_operator.name;
		String portraitUrl = marker.current_display_operator.landmark_img_url;
		// Assigns the field markHolder, whereas createSmallMarker uses a local holder.
		markHolder = new MarkHolder();
		View parkView = UIUtils.inflate(R.layout.view_marker_gray_batt);
		// Keyed by item id, so a later view for the same id replaces the earlier one.
		iconViews.put(position, parkView);
		markHolder.parkCount = (FontsTextView) parkView.findViewById(R.id.tv_count);
		markHolder.markBg = (ImageView) parkView.findViewById(R.id.iv_mark_bg);
		parkView.setTag(markHolder);
		// For other operators the background is cleared and the landmark image is loaded
		// asynchronously into it.
		if (!itemName.equals("充电队长")) {
			markHolder.markBg.setBackground(null);
			Picasso.with(mContext).load(portraitUrl).into(markHolder.markBg, redrawWhenLoaded(marker, parkView));
		}
		saveMarker(marker, position, parkView,markHolder,markBigViews);
		return parkView;
	}
	public View createSmallMarker(ParkItem marker) {
		CDLog.e("marker-->"+marker+"==mpois-->"+mPois.size());
		int position = marker.id;
		String itemName = marker.current_display_operator.name;
		String portraitUrl = marker.current_display_operator.landmark_img_url;
		MarkHolder markHolder = new MarkHolder();
		View parkView = UIUtils.inflate(R.layout.view_marker_green);
		iconViews.put(position, parkView);
		markHolder.parkCount = (FontsTextView) parkView.findViewById(R.id.tv_count);
		markHolder.markBg = (ImageView) parkView.findViewById(R.id.iv_mark_bg);
		parkView.setTag(markHolder);
		if (!itemName.equals("充电队长")) {
			markHolder.markBg.setBackground(null);
			Picasso.with(mContext).load(portraitUrl).into(markHolder.markBg, redrawWhenLoaded(marker, parkView));
		}
		saveMarker(marker, position, parkView,markHolder,markViews);
		return parkView;
	}

	protected BitmapDescriptor getBitmapDescriptor(ParkItem marker) {
		// The view is rendered to a bitmap now, so the icon reflects mCurrItem and parkBat at this
		// moment.
		return BitmapDescriptorFactory.fromView(getBaseView(marker));

	}
	public Marker refreshMarker(int position,Marker preMarker){
		// Ignores preMarker and returns the marker at that index of the sorted in-view list; an
		// index outside the list throws.
		return markerOptionsListInView.get(position).marker;
	}
	@Override
	protected BitmapDescriptor getBitmapDes(ParkCluster cluster) {

		BitmapDescriptor mBitmapDes = null;
		// A null or empty cluster yields a null descriptor.
		if (cluster.getClusterItems() == null) {
			return mBitmapDes;
		}
		if(cluster.getClusterItems().size()==0){
			return mBitmapDes;
		}
		if (cluster.getClusterItems().size() == 1) {

			mBitmapDes = getBitmapDescriptor(cluster.getClusterItems().get(0));
		} else {
			View inflate = View.inflate(mContext, R.layout.view_marker_point, null);
			TextView tv_count = (TextView) inflate.findViewById(R.id.tv_count);
			// Example: piled items with 2 and 5 free charging spaces plus one item without a pile
			// give "7".
			tv_count.setText(caculateParks(cluster.getClusterItems()));
			mBitmapDes = BitmapDescriptorFactory.fromView(inflate);
		}
		return mBitmapDes;
	
	}
	private String caculateParks(List<ParkItem> clusterItems) {
		int parks = 0;
		for (ParkItem item:clusterItems) {
			if(item.is_has_pile){
				parks+=item.free_charing_space;
			}
		}
		
		return String.valueOf(parks);
	}
}
