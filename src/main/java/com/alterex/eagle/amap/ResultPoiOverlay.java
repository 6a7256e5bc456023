/*
 * Builds AMap markers for a list of park items, drawing each item into an inflated marker view
 * that becomes the marker icon. addAll must run before getSawMarker, because getSawMarker reads
 * the shared mAllPoiMarks list that addAll fills. getSawMarker then measures each marker's
 * distance to a location and sorts the markers nearest first, filling the in-view lists and
 * finding the marker of the current item. The state field picks the marker styling, and parkBat
 * picks whether counts come from parking or charging spaces. Clusters that hold more than one item
 * show the total of their free charging spaces.
 */
package com.alterex.eagle.amap;

import android.content.Context;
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
import com.alterex.eagle.R;
import com.alterex.eagle.amap.pointculster.ClusterParkOverlay;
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

public class ResultPoiOverlay extends ClusterParkOverlay
{

	private Context mContext;
	private AMap mAMap;
	private List<ParkItem> mPois;
	private LatLng location;
	/**
	 * Refilled by sortMarker in nearest-first order, and cleared on every getSawMarker call.
	 */
	public List<ParkItem> mPoisInView = new ArrayList<>();
	/**
	 * Sorted by ascending distance; refreshMarker reads its entries by index.
	 */
	public ArrayList<SortMarker> markerOptionsListInView = new ArrayList<>();
	private Marker mCurrMarker;
	private ParkItem mCurrItem;
	private Map<Integer, View> markViews = new HashMap<>();
	private Map<Integer, View> markBigViews = new HashMap<>();
	/**
	 * 1 gives operator-aware styling, 2 gives charging-only styling, and any other value leaves
	 * the inflated layout unstyled.
	 */
	private int state;

	private MarkHolder markHolder;

	/**
	 * In saveMarker, 0 shows parking counts, while 1 and 5 show charging counts.
	 */
	private int parkBat = 0;

	public Marker getCurrMarker()
	{
		return mCurrMarker;
	}

	public ResultPoiOverlay(Context context, AMap amap, List<ParkItem> parkList, boolean isCluster)
	{
		this.mContext = context;
		this.mAMap = amap;
		this.mPois = parkList;
	}

	public ResultPoiOverlay(Context context, AMap amap, List<ParkItem> parkList, boolean isCluster, int state)
	{
		this.mContext = context;
		this.mAMap = amap;
		this.mPois = parkList;
		this.state = state;

	}

	public ResultPoiOverlay(AMap amap, List<ParkItem> parkList, int clusterSize, Context context, LatLng location)
	{
		super(amap, parkList, clusterSize, context, location);
		this.mContext = context;
		this.mAMap = amap;
		this.mPois = parkList;
		this.location = location;
	}

	/**
	 * Passes a fixed cluster size of 80 to the cluster overlay constructor.
	 */
	public ResultPoiOverlay(Context context, AMap amap, List<ParkItem> parkList, LatLng location)
	{
		this(amap, parkList, 80, context, location);
	}

	/**
	 * Removes the existing markers first so that repeated calls do not stack duplicates, then
	 * always re-sorts by distance.
	 */
	public void addAll(int parkBat, ParkItem currItem, LatLng location)
	{
		removeAll();
		addAll(parkBat, currItem, location, true);

	}

	/**
	 * Adds one marker per item, in mPois order. Attaching the item with setObject lets the sort
	 * and lookups recover it later. When isResaw is false, the in-view lists keep their previous
	 * contents.
	 */
	public void addAll(int parkBat, ParkItem currItem, LatLng location, boolean isResaw)
	{

		mCurrItem = currItem;
		this.parkBat = parkBat;
		for (int i = 0; i < mPois.size(); i++)
		{
			Marker marker = mAMap.addMarker(getMarkerOptions(i));
			marker.setObject(mPois.get(i));
			mAllPoiMarks.add(marker);

		}

		if (isResaw)
			getSawMarker(location);

	}

	public ArrayList<SortMarker> getSawMarker(LatLng location)
	{
		mPoisInView.clear();
		markerOptionsListInView.clear();
		for (Marker mp : mAllPoiMarks)
		{

			// Markers with no attached item are left out, so the ParkItem cast in sortMarker
			// always gets an item.
			if (mp.getObject() != null)
			{
				SortMarker marker = new SortMarker();

				// With a null location every distance keeps SortMarker's default value, and the
				// stable sort then keeps insertion order.
				if (location != null)
				{
					// Truncates the distance in metres to an int, so 152.9 becomes 152.
					marker.distance = (int) AMapUtils.calculateLineDistance(location, mp.getPosition());

				}

				marker.marker = mp;
				markerOptionsListInView.add(marker);
			}
		}

		sortMarker();
		return markerOptionsListInView;
	}

	private void sortMarker()
	{

		Collections.sort(markerOptionsListInView, new Comparator<SortMarker>()
		{
			@Override
			public int compare(SortMarker m1, SortMarker m2)
			{
				// Sorts ascending, so distances 30, 10, 20 become 10, 20, 30.
				return m1.distance > m2.distance ? 1 : (m1.distance < m2.distance ? -1 : 0);
			}
		});

		for (SortMarker marker : markerOptionsListInView)
		{
			// Compares by identity. If no entry matches, mCurrMarker keeps its previous value.
			if (marker.marker.getObject() == mCurrItem)
			{
				this.mCurrMarker = marker.marker;
			}

			ParkItem item = ((ParkItem) marker.marker.getObject());
			// Writes the computed distance back onto the item so that readers of mPoisInView can
			// see it.
			item.currdistance = marker.distance;
			mPoisInView.add(item);
		}

	}

	@Override
	public void removeAll()
	{
		for (Marker mark : mAllPoiMarks)
		{
			mark.remove();
		}
		mAllPoiMarks.clear();
		// Empties the tracked markers and small views so the next addAll starts from nothing.
		markViews.clear();
	}

	protected MarkerOptions getMarkerOptions(ParkItem item)
	{
		MarkerOptions optons = new MarkerOptions();
		// The bottom-centre anchor puts the tip of the pin on the coordinate.
		optons.anchor(0.5f, 1);
		optons.position(new LatLng(item.address.latitude, item.address.longitude));
		optons.icon(getBitmapDescriptor(item));
		return optons;
	}

	private MarkerOptions getMarkerOptions(int index)
	{
		return getMarkerOptions(mPois.get(index));

	}
	
	public View getBaseView(ParkItem item)
	{
		return createSmallMarker(item);
	}

	/**
	 * Restyles the view only for items whose display operator has the specific name checked below.
	 * In every case it stores the view under the item id, replacing any earlier view with that id.
	 */
	private void saveMarker(ParkItem item, int id, View markerView, MarkHolder markHolder,Map<Integer, View> marks)
	{
		//if desplayName is 充电队长，使用充电数字路标，有建设中的路标，根据停车还是充电显示红色还是绿色的路标 
		if (item.current_display_operator != null && item.current_display_operator.name.equals("充电队长" )) { 
			// When parkBat is 1 or 5, the construction status takes precedence over the counts.
			if ("建设中".equals(item.building_status) && (parkBat == 1 || parkBat == 5)) { 
			//建设中，且 parkBat 为 1 或 5 时显示建设中的路标 
				markHolder.markBg.setBackgroundResource(R.drawable.site_mark_construction); 
			} else if (parkBat == 1 || parkBat == 0 || parkBat == 5) {
				//parkBat 为 0 时按停车显示，否则按充电显示
				markHolder.markBg.setBackgroundResource(parkBat == 0 ? (item.free_parking_space > 0 ? R.drawable.site_mark_green : R.drawable.site_mark_red) : (item.free_charing_space > 0 ? R.drawable.site_mark_green : R.drawable.site_mark_red));
				// With parkBat 0 and free_parking_space 3, the marker is green with "3". With
				// parkBat 1 and free_charing_space 0, it is red with "0".
				markHolder.parkCount.setText(parkBat == 0 ? "" + item.free_parking_space : "" + item.free_charing_space);
				markHolder.parkCount.setTextColor(getColor(parkBat == 0 ? item.free_parking_space : item.free_charing_space)); 
			} else if (parkBat == 5) { 
				markHolder.parkCount.setText(parkBat == 5? "0": "" + item.free_charing_space);
				markHolder.parkCount.setTextColor(getColor(parkBat == 5? item.free_charing_space : 0)); 
			markHolder.markBg.setBackgroundResource(parkBat == 5? R.drawable.site_mark_red : (item.free_charing_space > 0 ? R.drawable.site_mark_green: R.drawable.site_mark_red));
			} else {
				markHolder.parkCount.setText(parkBat == 1 ? "0": "" + item.free_parking_space);
				markHolder.parkCount.setTextColor(getColor(parkBat == 0? item.free_parking_space : 0)); 
				markHolder.markBg.setBackgroundResource(parkBat != 1 && item.free_parking_space > 0 ? R.drawable.site_mark_green : R.drawable.site_mark_red);
			}
		}
		marks.put(id, markerView);
	}

	private int getColor(Integer num) { 
		return UIUtils.getColor(R.color.text_title);
	}

	/**
	 * Uses the gray layout and keeps its holder in the markHolder field. Unlike the small marker,
	 * in state 1 it calls saveMarker even when the operator is null.
	 */
	public View createBigMarker(ParkItem item)
	{
		int id = item.id;
		markHolder = new MarkHolder();
		View markerView = UIUtils.inflate(R.layout.view_marker_gray_batt); 
		iconViews.put(id, markerView);
		markHolder.parkCount = (FontsTextView) markerView.findViewById(R.id.tv_count);
		markHolder.markBg = (ImageView) markerView.findViewById(R.id.iv_mark_big);
		markerView.setTag(markHolder);
		if (state == 1)
		{
			if (item.current_display_operator != null)
			{

				if (!item.current_display_operator.name.equals("充电队长"))
				{
					markHolder.markBg.setBackground(null);
					// The background is cleared first so that only the operator's landmark image,
					// which Picasso loads asynchronously, shows on the marker.
					Picasso.with(mContext).load(item.current_display_operator.landmark_img_url).into(markHolder.markBg, redrawWhenLoaded(item, markerView));
				}

			}
			saveMarker(item,id,markerView,markHolder,markBigViews);
		} else if (state == 2)
		{
			saveMarker(item,markHolder);
		}
		return markerView;
	}

	/**
	 * State 2 styling: a construction background, or otherwise a red or green image by free
	 * charging spaces, with the idle charging port total as the text. For example,
	 * free_charing_space 0 gives red.
	 */
	private void saveMarker(ParkItem item, MarkHolder markHolder)
	{
		if ("建设中".equals(item.building_status))
			markHolder.markBg.setBackgroundResource(R.drawable.site_mark_construction);
		else
		{

			markHolder.markBg.setImageResource(item.free_charing_space == 0 ? R.drawable.site_mark_red
					: R.drawable.site_mark_green); 
			markHolder.parkCount.setText(""+item.charging_ports_idle_sum);

		}
	}

	/**
	 * Uses the green layout. In state 1 the view is styled and stored only when the item has a
	 * display operator.
	 */
	public View createSmallMarker(ParkItem item)
	{
		int id = item.id;
		MarkHolder markHolder = new MarkHolder();
		View markerView= UIUtils.inflate(R.layout.view_marker_green);
		iconViews.put(id, markerView);
		markHolder.parkCount = (FontsTextView) markerView.findViewById(R.id.tv_count);
		markHolder.markBg = (ImageView) markerView.findViewById(R.id.iv_mark_small);
		markerView.setTag(markHolder);
		if (state == 1)
		{
			if (item.current_display_operator != null)
			{

				if (!item.current_display_operator.name.equals("充电队长"))
				{
					markHolder.markBg.setBackground(null);
					Picasso.with(mContext).load(item.current_display_operator.landmark_img_url).into(markHolder.markBg, redrawWhenLoaded(item, markerView));
				}
				
				saveMarker(item,id,markerView,markHolder,markViews);

			}
		} else if (state == 2)
		{
			saveMarker(item,markHolder);
		}
		return markerView;
	}

	public class MarkHolder
	{
		public FontsTextView parkCount;
		public ImageView markBg;

	}

	/**
	 * Renders the small marker view into the icon for an individual marker.
	 */
	protected BitmapDescriptor getBitmapDescriptor(ParkItem item)
	{
		return BitmapDescriptorFactory.fromView(getBaseView(item));
	}

	/**
	 * Returns the marker at position batt in the sorted list, and throws IndexOutOfBoundsException
	 * when batt is past the end.
	 */
	public Marker refreshMarker(int batt, Marker preMarker)
	{
		return markerOptionsListInView.get(batt).marker;
	}

	@Override
	protected BitmapDescriptor getBitmapDes(ParkCluster num)
	{
		BitmapDescriptor des = null;
		// A missing or empty cluster gets no descriptor.
		if(num.getClusterItems() == null || num.getClusterItems().size() == 0){
			return null;
		}else if(num.getClusterItems().size() == 1){
       		// A cluster with a single item is drawn like an individual park marker.
       		des =  getBitmapDescriptor(num.getClusterItems().get(0));
		}else{
			// A cluster with several items shows the total of their free charging spaces.
			View clusterView = View.inflate(mContext,
					R.layout.view_marker_point, null);
			TextView tv = (TextView) clusterView.findViewById(R.id.tv_count);
			tv.setText(caculateParks(num.getClusterItems()));
			des = (BitmapDescriptorFactory.fromView(clusterView));
		}
		return des;
	}

	/**
	 * Adds up free_charing_space, so items with 2, 0 and 5 give "7".
	 */
	private String caculateParks(List<ParkItem> clusterItems) {
		int parks = 0;
		for (ParkItem item : clusterItems) {
			parks += item.free_charing_space;
		}
		return String.valueOf(parks);
	}

}
