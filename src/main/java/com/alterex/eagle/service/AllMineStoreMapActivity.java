/*
 * Shows the branch stores of a coupon detail on an AMap map around the user's position. onCreate
 * reads the MyCouponDetail extra and obtains the map, initView wires the views, and setUpMap
 * registers listeners and moves the camera to the location saved on a previous run. Once the map
 * has loaded, a single location request starts. onLocationGet writes the fix into shared statics
 * (EdConstants, UIHelper.CACHELOCATION, RouteTask) and redraws the map, then addStoreMapMarker
 * builds the store overlay and opens the detail panel for the nearest store. Marker taps, touches
 * and camera moves swap big and small icons through preMarker, and finish saves the cached
 * location for the next launch.
 */
package com.alterex.eagle.service;

import android.app.Activity;
import android.app.AlertDialog;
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
import com.alterex.eagle.model.MyCouponDetail;
import com.alterex.eagle.model.MyCouponDetail.Store;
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
import java.util.Iterator;
import java.util.List;

/**
 * The activity is its own listener for clicks, map load, map touches, location results, camera
 * changes and marker clicks. setUpMap and initView register these.
 */
public class AllMineStoreMapActivity extends Activity implements
		View.OnClickListener, AMap.OnMapLoadedListener, AMap.OnMapTouchListener,
		OnLocationGetListener, AMap.OnCameraChangeListener, AMap.OnMarkerClickListener {
	private MapView mapView;
	private AMap aMap;
	private UiSettings mUiSettings;
	private LocationTask mLocationTask;
	private CameraUpdate mCameraUpdate;
	/**
	 * Set by onTouch when a drag passes mMinDis. The camera callbacks clear it and replace the red
	 * centre marker.
	 */
	private boolean showCenter;
	/**
	 * The first location fix moves the camera instantly and later fixes animate it. While this is
	 * true, onCameraChangeFinish places no centre marker.
	 */
	private boolean isFirst = true;
	private RelativeLayout rl_left;
	private ImageButton gl_left;
	private RelativeLayout rl_right;
	private ImageButton gl_right;
	private RelativeLayout rl_store_view;
	private RelativeLayout rl_shop_location;
	/**
	 * Static and only removed here, in onLocationGet.
	 */
	public static Marker mPositionMarkRed;
	private LatLng mStartPosition;
	/**
	 * Static. A non-null value makes onLocationGet clear the whole map before it redraws.
	 */
	public static Marker mPositionMark;
	private MarqueeTextView tv_shop_location;
	private Marker mCenterMarker;
	/**
	 * Tilt passed to changeTilt in onMapLoaded.
	 */
	private int mapTile = 30;
	private View mLoading;
	/**
	 * Touch start in pixels. A later move of more than 5 px on either axis (for example 6 px)
	 * counts as a drag, while exactly 5 px does not.
	 */
	int downX = 0, downY = 0;
	int mMinDis = 5;
	private LatLng mCenterLat;
	private LatLng myLocation;
	private boolean isVisible;
	private MyCouponDetail promoDetail;
	private RelativeLayout rl_store_park_details;
	private RelativeLayout rl_call_phone;
	private RelativeLayout fm_pager_item;
	private FontsTextView tv_park_name;
	private FontsTextView tv_park_distance_and_address;
	private RelativeLayout rl_navi;
	/**
	 * Location restored from preferences. onLocationFailed uses it as a fallback for the location
	 * marker.
	 */
	private LatLng latlng;
	private ImageView iv_call_store;
	private RelativeLayout rl_hide_pager;
	private RelativeLayout.LayoutParams params;
	/**
	 * Latest camera target, or the latest fix, whichever came last. It is handed to the overlay
	 * when markers are added.
	 */
	private LatLng lat;
	private MineStorePoiOverlay mPoiOverlay;
	private Bundle bundle;
	private AlertDialog limitDialog;
	private AlertDialog alertDialog;
	private String formatTime;
	/**
	 * Marker that currently shows the big icon. initPreMarker shrinks it when another store is
	 * selected.
	 */
	private Marker preMarker;
	private boolean isFirstInit = true;

	/**
	 * mapView.onCreate must receive savedInstanceState before getMap is used. mUiSettings is set
	 * here because setUpMap needs it. The intent must carry extras, since getExtras() is
	 * dereferenced directly.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_all_store_map);
		promoDetail = (MyCouponDetail) this.getIntent().getExtras()
				.getSerializable("edconstants.shop.list.extra");
		mapView = (MapView) findViewById(R.id.all_shop_map_view);
		mapView.onCreate(savedInstanceState);
		if (aMap == null) {
			aMap = mapView.getMap();
			mUiSettings = aMap.getUiSettings();
		}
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
		// The loading view fills rl_store_view until addStoreMapMarker removes it. If the store
		// list is empty, it stays.
		params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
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
	 * Gestures and listeners are set on every call. The camera jump to the saved location happens
	 * at most once per instance, guarded by isFirstInit.
	 */
	private void setUpMap() {
		mLocationTask = new LocationTask(this);
		mLocationTask.setOnLocationGetListener(this);
		mUiSettings.setTiltGesturesEnabled(false);
		mUiSettings.setRotateGesturesEnabled(false);
		aMap.setOnMapLoadedListener(this);
		aMap.setOnCameraChangeListener(this);
		aMap.setOnMapTouchListener(this);
		aMap.setOnMarkerClickListener(this);
		aMap.getUiSettings().setZoomControlsEnabled(false);

		// The stored value has the form "lat&lng", as written by finish through getLocation.
		String lastLocation = SPUtils.getString(this, "lastlocation", null);
		if (isFirstInit && lastLocation != null) {
			isFirstInit = false;
			latlng = getLatlng(lastLocation);
			aMap.animateCamera(getCameraUpdate(latlng));
		}
	}

	/**
	 * Splits on "&", so "39.9&116.4" becomes LatLng(39.9, 116.4). A value without two numeric
	 * parts throws.
	 */
	private LatLng getLatlng(String lastLocation) {
		String[] locationStr = lastLocation.split("&");
		return new LatLng(
				Double.valueOf(locationStr[0]).doubleValue(),
				Double.valueOf(locationStr[1]).doubleValue());
	}

	/**
	 * 以当前缩放、倾斜和旋转移动到指定位置
	 */
	private CameraUpdate getCameraUpdate(LatLng latlng) {
		// Only the target changes; zoom, tilt and bearing are copied from the current camera.
		return CameraUpdateFactory
				.newCameraPosition(new CameraPosition(latlng, aMap
						.getCameraPosition().zoom, aMap.getCameraPosition().tilt,
						aMap.getCameraPosition().bearing));
	}

	/**
	 * 添加定位点
	 *
	 * @param location 当前位置
	 */
	public void addLocationMarker(LatLng location) {
		// A z-index of -1 keeps the location dot below selected store markers, which are raised to
		// 1. A 200 m circle is drawn around it.
		MarkerOptions markerOptions = new MarkerOptions();
		markerOptions.anchor(0.5f, 0.5f).zIndex(-1);
		markerOptions.position(location);
		Bitmap dragBitmap = ImageUtils.drawableToBitmap(getResources()
				.getDrawable(R.drawable.location_marker_shape));
		markerOptions.icon(BitmapDescriptorFactory.fromBitmap(ImageUtils
				.zoomBitmap(dragBitmap, UIUtils.dip2px(20), UIUtils.dip2px(20))));
		mPositionMark = aMap.addMarker(markerOptions);
		aMap.addCircle(new CircleOptions().center(location).radius(200)
				.strokeColor(Color.argb(180, 3, 145, 255))
				.fillColor(Color.argb(10, 0, 0, 180)).strokeWidth(2));
	}

	@Override
	protected void onResume() {
		// isVisible is set before the super call. Forwarding each lifecycle call to mapView is
		// required for the MapView to render and release resources.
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
		// Also shuts down the location task created in setUpMap.
		mLocationTask.onDestroy();
	}

	@Override
	public void finish() {
		// Every header button ends up here, so the last cached location is persisted whenever the
		// user leaves through them.
		if (getLocation() != null) {
			SPUtils.saveString(this, "lastlocation", getLocation());
		}
		super.finish();
	}

	private String getLocation() {
		// Returns null until onLocationGet has cached a fix. The "lat&lng" format is the one
		// getLatlng parses.
		return UIHelper.CACHELOCATION == null ? null
				: (UIHelper.CACHELOCATION.latitude + "&"
				+ UIHelper.CACHELOCATION.longitude);
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		// Markers without a Store object, such as the location dot or the red centre marker, are
		// ignored. Returning true tells the map the click was handled.
		if (marker.getObject() == null) {
			return true;
		}
		refreshMarker(marker, (Store) marker.getObject());
		showStoreDetailsView((Store) marker.getObject());
		return true;
	}

	/**
	 * 添加Marker到地图中
	 *
	 */
	public void addStoreMapMarker() {
		// The overlay is rebuilt on every location fix, and the old one is removed first so
		// markers don't pile up. An empty list only shows a toast.
		if (promoDetail.branch_store_list != null
				&& promoDetail.branch_store_list.size() > 0) {
			if (mPoiOverlay != null) {
				mPoiOverlay.removeAll();
			}
			mPoiOverlay = new MineStorePoiOverlay(aMap,
					promoDetail.branch_store_list);
			mPoiOverlay.addAll(null, lat);
			showFristLocation();
			rl_store_view.removeView(mLoading);
		} else {
			Toast.makeText(this, "附近没有商家", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 默认选中第一个标记并显示最近的商家
	 */
	public void showFristLocation() {
		Store parkItem = getRecentStore(promoDetail.branch_store_list);
		refreshMarker(0);
		showStoreDetailsView(parkItem);
		fm_pager_item.setVisibility(View.VISIBLE);
		rl_store_park_details.setVisibility(View.VISIBLE);
		fm_pager_item.invalidate();
	}

	/**
	 * 刷新地图标记
	 *
	 * @param position
	 */
	private void refreshMarker(int position) {
		// The overlay returns the marker at this position and is given the previous one. The
		// camera is not moved for position 0, so the move made for the location fix stands.
		// initPreMarker must run before preMarker is reassigned, because it compares the old
		// marker with the new one.
		if (mPoiOverlay != null) {
			Marker marker = mPoiOverlay.refreshMarker(position, preMarker);
			if (marker != null) {
				if (position != 0) {
					aMap.animateCamera(getCameraUpdate(marker.getPosition()));
				}
				View markView = mPoiOverlay.createBigMarker((Store) marker
						.getObject());
				marker.setIcon(BitmapDescriptorFactory.fromView(markView));
				marker.setZIndex(1.0f);
				initPreMarker(marker);
				preMarker = marker;
			}
		}
	}

	@Override
	public void onClick(View v) {
		// All four header controls close the screen, and rl_hide_pager hides the detail panel.
		// iv_call_store has no case here; showStoreDetailsView gives it its own listener.
		switch (v.getId()) {
		case R.id.rl_left:
			finish();
			break;
		case R.id.gl_left:
			finish();
			break;
		case R.id.rl_right:
			finish();
			break;
		case R.id.gl_right:
			finish();
			break;
		case R.id.rl_hide_pager:
			fm_pager_item.setVisibility(View.GONE);
			rl_store_park_details.setVisibility(View.GONE);
			break;
		}

	}

	@Override
	public void onMapLoaded() {
		// The zoom of 11.5 matches getLocateCameraUpdate. Locating starts only after the map has
		// loaded, so onLocationGet always has a ready map to draw on.
		mCameraUpdate = CameraUpdateFactory.zoomTo(11.5f);
		aMap.moveCamera(mCameraUpdate);
		aMap.moveCamera(CameraUpdateFactory.changeTilt(mapTile));
		startSingleLocate();
	}

	public void startSingleLocate() {
		mLocationTask.startSingleLocate();
	}

	@Override
	public void onTouch(MotionEvent motionEvent) {
		switch (motionEvent.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = (int) motionEvent.getX();
			downY = (int) motionEvent.getY();
			break;
		// Lifting the finger always shrinks the selected marker, whether or not it was a drag.
		case MotionEvent.ACTION_UP:
			hideMarkerAndView();
			break;
		case MotionEvent.ACTION_MOVE:
			int moveX = (int) (motionEvent.getX() - downX);
			int moveY = (int) (motionEvent.getY() - downY);
			if (Math.abs(moveY) > mMinDis || Math.abs(moveX) > mMinDis) {
				showCenter = true;
			}
			break;
		}
	}

	/**
	 * Only the icon changes. preMarker, its z-index and the detail panel are left as they are.
	 */
	public void hideMarkerAndView() {
		if (preMarker != null && mPoiOverlay != null) {
			if (preMarker.getObject() != null) {
				View markView = mPoiOverlay.createSmallMarker((Store) preMarker
						.getObject());
				preMarker.setIcon(BitmapDescriptorFactory.fromView(markView));
			}
		}
	}

	@Override
	public void onLocationGet(PositionEntity entity) {
		// Writes the fix into shared statics read elsewhere, and into the RouteTask start point.
		LatLng lng = new LatLng(entity.latitue, entity.longitude);
		lat = lng;
		myLocation = lng;
		EdConstants.mLoacation = lng;
		EdConstants.mLocalState = entity.address;
		// District and city are joined with a full-width comma.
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
		if (mPositionMark != null) {
			// clear() removes every marker and circle, store markers included. The location marker
			// and the store overlay are then added again below.
			aMap.clear();
		}
		addLocationMarker(myLocation);
		if (isFirst) {
			aMap.moveCamera(cameraUpate);
			isFirst = false;
		} else {
			aMap.animateCamera(cameraUpate);
		}
		addStoreMapMarker();
	}

	@Override
	public void onLocationFailed(int resCode) {
		// Result code 0 shows nothing. Each branch shows a different message, and the label always
		// switches to the failure text.
		if (resCode == 4) {
			UIUtils.showToastSafe(getString(R.string.location_no_good_network));
		} else if (resCode == 12
				|| resCode == 32) {
			DialogUtils.showLocationDialog(this);
		} else if (resCode != 0) {
			UIUtils.showToastSafe(getString(R.string.location_failed));
		}
		if (mPositionMark != null) {
			mPositionMark.remove();
		}
		tv_shop_location.setText(getString(R.string.location_failed));
		// Falls back to the location restored in setUpMap, if there was one.
		if (latlng != null) {
			addLocationMarker(latlng);
		}
	}

	@Override
	public void onRegecodeGet(PositionEntity entity) {
	}

	/**
	 * Unlike getCameraUpdate, this resets the zoom to 11.5 and keeps only tilt and bearing.
	 */
	private CameraUpdate getLocateCameraUpdate(LatLng latlng) {
		return CameraUpdateFactory
				.newCameraPosition(new CameraPosition(latlng, 11.5f, aMap
						.getCameraPosition().tilt, aMap.getCameraPosition().bearing));
	}

	@Override
	public void onCameraChange(CameraPosition cameraPosition) {
		// lat follows the camera continuously. A user drag removes the centre marker while the map
		// is moving.
		lat = cameraPosition.target;
		if (showCenter && mCenterMarker != null) {
			mCenterMarker.remove();
			mCenterMarker = null;
		}
	}

	@Override
	public void onCameraChangeFinish(CameraPosition cameraPosition) {
		lat = cameraPosition.target;
		// Only after a user drag, and after the first fix, is a 30×30 red marker dropped at the
		// new centre. Programmatic camera moves leave showCenter false, so they add no marker.
		if (!isFirst && showCenter) {
			showCenter = false;
			try {
				if (mCenterMarker != null) {
					mCenterMarker.remove();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			mCenterMarker = aMap.addMarker(new MarkerOptions()
					.anchor(0.5f, 0.5f)
					.icon(BitmapDescriptorFactory.fromBitmap(ImageUtils
							.zoomBitmap(this,
									R.drawable.red_current_position_circle,
									30, 30))).position(lat));
			mCenterLat = mCenterMarker.getPosition();
			hideMarkerAndView();
		}
	}

	private void refreshMarker(Marker marker, Store item) {
		double latitude = myLocation.latitude;
		double longitude = myLocation.longitude;
		String lat = Double.toString(latitude);
		String lon = Double.toString(longitude);
		// Only the first 8 characters of the latitude and 9 of the longitude are kept, e.g.
		// 39.904211 gives 39.90421 and 116.407395 gives 116.40739. Shorter strings are kept
		// whole, and myLocation must already be set by onLocationGet.
		String shortLon = lon.substring(0, Math.min(9, lon.length()));
		String shortLat = lat.substring(0, Math.min(8, lat.length()));
		double mLatitude = Double.parseDouble(shortLat);
		double mLongitude = Double.parseDouble(shortLon);
		// If either coordinate equals the truncated user location, the icon is cleared. Otherwise
		// the camera pans to the store, which gets the big icon and a z-index of 1.
		if ((marker.getPosition().latitude == mLatitude || marker.getPosition().longitude == mLongitude)) {
			marker.setIcon(null);
		} else {
			aMap.animateCamera(getCameraUpdate(marker.getPosition()));
			View markView = mPoiOverlay.createBigMarker(item);
			marker.setIcon(BitmapDescriptorFactory.fromView(markView));
			marker.setZIndex(1.0f);
			initPreMarker(marker);
			preMarker = marker;
		}
	}

	/**
	 * 初始化前一个用过的marker
	 */
	private void initPreMarker(Marker marker) {
		// Compares the Store objects by identity. Reselecting the same store changes nothing.
		// Otherwise the old marker gets the small icon and a z-index of -1, which puts it below
		// the new selection.
		if (preMarker != null && mPoiOverlay != null && marker != null) {
			if ((preMarker != null && preMarker.getObject() != null)) {
				if (preMarker.getObject() == marker.getObject()) {

				} else {
					View markView = mPoiOverlay
							.createSmallMarker((Store) preMarker.getObject());
					preMarker.setIcon(BitmapDescriptorFactory.fromView(markView));
					preMarker.setZIndex(-1.0f);
				}
			}
		}
	}

	/**
	 * 显示商家详情
	 *
	 * @param item
	 */
	public void showStoreDetailsView(final Store item) {
		// Each call replaces the three click listeners, so they always act on the store last
		// shown.
		rl_store_park_details.setVisibility(View.VISIBLE);
		fm_pager_item.setVisibility(View.VISIBLE);
		tv_park_name.setText(item.name);
		getFormatDistance(item);

		iv_call_store.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DialogUtils.showCallTelDialog(
						AllMineStoreMapActivity.this,
						item.phone,
						getResources().getString(
								R.string.call_phone_content),
						getResources().getString(R.string.cancel),
						getResources().getString(R.string.call), 1);

			}
		});

		rl_call_phone.setOnClickListener(new View.OnClickListener() {// 拨打电话
			@Override
			public void onClick(View v) {
				DialogUtils.showCallTelDialog(
						AllMineStoreMapActivity.this,
						item.phone,
						getResources().getString(
								R.string.call_phone_content),
						getResources().getString(R.string.cancel),
						getResources().getString(R.string.call), 1);
			}
		});

		rl_navi.setOnClickListener(new View.OnClickListener() {// 立即导航
					@Override
					public void onClick(View v) {
						LatLonPoint latLonPoint = new LatLonPoint(
								item.latitude, item.longitude);
						UIHelper.startNaviStore(AllMineStoreMapActivity.this,
								latLonPoint, item.latitude, item.longitude,
								item.name, item.address,
								item.current_distance);
					}
				});

		fm_pager_item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the panel makes the map view non-focusable and non-clickable. Nothing in
				// this class turns these back on.
				mapView.setFocusable(false);
				mapView.setClickable(false);
			}
		});
	}

	/**
	 * 根据距离显示商家距离和地址
	 */
	public void getFormatDistance(Store item) {
		// current_distance is in kilometres. 0.35 shows "350m", 12.34 shows "12.3km", and 150.7
		// shows "150km", each followed by " · " and the address. A NaN distance matches no range
		// and leaves the text unchanged.
		float dis = item.current_distance;
		// 小于1公里，以米为单位显示
		if (dis < 1) {
			tv_park_distance_and_address.setText((int) (1000 * dis) + "m" + " · "
					+ item.address);
		}
		// 大于或等于1公里，小于或等于100公里，以公里为单位显示一位小数
		if (dis >= 1 && dis <= 100) {
			DecimalFormat fnum = new DecimalFormat("##0.0");
			String dstr = fnum.format(dis);
			tv_park_distance_and_address.setText(
					dstr + "km" + " · " + item.address);

		}
		// 大于100公里，以公里为单位显示
		if (dis > 100) {
			tv_park_distance_and_address.setText((int) (dis) + "km" + " · "
					+ item.address);
		}
	}

	/**
	 *
	 * 获取距离当前位置最近的商家
	 * @param branchStoreList
	 * @return
	 */
	public Store getRecentStore(List<Store> branchStoreList){
		// Sorts a copy of the distances and takes the smallest, then returns the first store in
		// list order with that distance. For distances [2.5, 0.8, 0.8], the second store is
		// returned. An empty list throws at get(0), which is why addStoreMapMarker checks the size
		// first.
		Store store = null;
		ArrayList<Float> floatList = new ArrayList<Float>();
		for (int i = 0;i< branchStoreList.size();i++) {
			floatList.add(branchStoreList.get(i).current_distance);
		}

		Collections.sort(floatList);
		double recentDistance = floatList.get(0);
		Iterator<Store> iterator = branchStoreList.iterator();
		while (iterator.hasNext()) {
			store = iterator.next();
			if (store!=null) {
				if (store.current_distance == recentDistance) {
					return store;
				}
			}
		}
		return null;
	}


}
