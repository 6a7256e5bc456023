/*
 * Runs a map-and-list screen of parking or charging sites found around a search point, on an AMap
 * map. onCreate reads the intent extras and builds the views, then setUpMap drops a marker on the
 * search point. When the map loads, a location fix starts. Each fix re-centres the camera and
 * posts message 7 to initFilter. A filter click then triggers pull-to-refresh, which runs
 * startSearchTask (keyword mode) or searchThirdMarker (nearby mode). A successful page reaches the
 * list through resetRightList and the markers and pager through initPoiCloudOverlay. The shared
 * state across these steps is pageId, parkList, preMarker, mRequestFilter, lat and myLocation.
 */
package com.alterex.eagle.amap;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.AMap.OnCameraChangeListener;
import com.amap.api.maps.AMap.OnMapLoadedListener;
import com.amap.api.maps.AMap.OnMapTouchListener;
import com.amap.api.maps.AMap.OnMarkerClickListener;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.alterex.eagle.PageViewURL;
import com.alterex.eagle.R;
import com.alterex.eagle.adapter.slide.SlideMenuAdapterCycleNew.OnHidePagerListener;
import com.alterex.eagle.adapter.slide.SlideMenuParkPagerNewAdapter;
import com.alterex.eagle.amap.navi.MAMapNaviListener;
import com.alterex.eagle.base.DefaultAdapter;
import com.alterex.eagle.constants.EdConstants;
import com.pelnodor.utils.ErrorType;
import com.alterex.eagle.details.NewParkDetailsAct;
import com.pelnodor.task.http.EightAsyncHttpResponseHandler;
import com.alterex.eagle.http.task.DjHttpRespHandler;
import com.alterex.eagle.http.task.TaskMgr;
import com.alterex.eagle.model.BaseViewModel;
import com.alterex.eagle.model.ParkBatt;
import com.alterex.eagle.model.ParkBatt.ParkItem;
import com.alterex.eagle.model.SortMarker;
import com.alterex.eagle.model.map.Filter;
import com.alterex.eagle.model.map.RequestFilter;
import com.alterex.eagle.tools.DialogUtils;
import com.alterex.eagle.tools.ImageUtils;
import com.alterex.eagle.tools.RemoteConfigHelper;
import com.alterex.eagle.tools.SPUtils;
import com.alterex.eagle.tools.StringUtils;
import com.alterex.eagle.tools.UIHelper;
import com.alterex.eagle.tools.UIUtils;
import com.alterex.eagle.tools.ViewUtils;
import com.alterex.eagle.view.AnimScalLinearLayout.OnUpclickListener;
import com.alterex.eagle.view.AnimScalRelativeLayout.OnUpclickListeners;
import com.alterex.eagle.view.CheckViewGroupNew;
import com.alterex.eagle.view.CheckViewGroupNew.OnDataNotifyListener;
import com.alterex.eagle.view.FontsTextView;
import com.alterex.eagle.view.map.CheckViewNew;
import com.alterex.eagle.view.map.FilterView;
import com.alterex.eagle.view.map.FilterView.OnKeyClickListener;
import com.loopj.android.http.RequestParams;
import com.tendcloud.tenddata.TCAgent;

import in.srain.cube.views.ptr.PtrDefaultHandler2;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.header.MaterialHeader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * 搜索结果Activity
 */
@SuppressLint("HandlerLeak")
public class SearchResultActivity extends Activity implements
		OnLocationGetListener, OnMapLoadedListener, OnMarkerClickListener,
		OnCameraChangeListener, OnClickListener, OnUpclickListener,OnUpclickListeners,
		OnDataNotifyListener,OnMapTouchListener {
	/**
	 * The map obtained from mapView in onCreate; every camera move, marker and listener in this
	 * activity goes through it.
	 */
	public AMap aMap;

	private MapView mapView;

	/**
	 * Search point taken from the "point" extra in searchResult. onLocationGet uses its
	 * coordinates, not the device fix, as the list's reference location.
	 */
	private PositionEntity searchEntity;

	private CameraUpdate mCameraUpdate;

	public Marker mPositionMark;

	public Marker mPositionMarkRed;

	/**
	 * Set by onLocationGet and consumed by the next onCameraChangeFinish, so the camera move
	 * caused by a fix does not drop a centre marker.
	 */
	private boolean isLocation;
	private String address;
	/**
	 * Bottom margin in dp for the zoom controls while the pager is showing, converted through
	 * UIUtils.dip2px.
	 */
	private final double LOCATE_HEIGHT = 225;

	private ViewPager parkView; // ViewPager视图

	private SlideMenuParkPagerNewAdapter adapter; // ViewPager适配器

	private LatLng mMyPosition;// 定位当前位置

	private LatLng lat;

	private LatLng mStartPosition; // 定位起点

	private RelativeLayout rl_pager_parent;

	/**
	 * Dispatches on the message code. 0 runs a nearby search, 16 runs a keyword search, 1 shows or
	 * hides the list according to the "key" extra, and 7 rebuilds the filter panel. Messages 1 and
	 * 7 are posted from initFilter and onLocationGet.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {

			case 0:
				// intentKey 1 selects the car endpoint and 2 the bike endpoint; any other value
				// sends no request.
				if (intentKey == 1) {
					searchThirdMarker(myLocation,
							PageViewURL.PARKING_AREAS_ALL, RANGER);
				} else if (intentKey == 2) {
					searchThirdMarker(myLocation,
							PageViewURL.PARKING_AREAS_BIKE_ALL, RANGER);
				}

				break;
			case 1:
				if (key) {
					showList();
				} else {
					hideList();
				}
				break;
			case 16:
				if (intentKey == 1) {
					startSearchTask(myLocation, PageViewURL.PARKING_AREAS_ALL,
							RANGER);
				} else if (intentKey == 2) {
					startSearchTask(myLocation,
							PageViewURL.PARKING_AREAS_BIKE_ALL, RANGER);
				}

				break;
			case 7:
				initFilter();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Items behind the pager and markers; initPoiCloudOverlay replaces it only with a non-empty
	 * result, so an empty reply keeps the previous sites.
	 */
	private List<ParkBatt.ParkItem> parkList; // 停车场列表

	/**
	 * Taken from the "key" extra; after the filter is built it decides whether the list starts
	 * shown (true) or hidden.
	 */
	private boolean key;

	private ParkBatt.ParkItem recentPark;

	/**
	 * Set in onCreate to 5 for cars and 3 for bikes and passed to both search methods as their
	 * range argument.
	 */
	private int RANGER = 5; // 半径

	private Activity mAct;

	protected boolean userHide;

	private LatLng myLocation;

	private boolean isMarkClick;

	/**
	 * Markers the overlay reports around lat; onMarkerClick finds a tapped marker's index in this
	 * list to choose the pager page.
	 */
	private ArrayList<SortMarker> sawMarker;

	/**
	 * One-based page number sent as "offset". A refresh resets it to 1 and load-more adds 1. Every
	 * error callback steps it back when above 1, so a failed page can be retried: at page 3,
	 * load-more makes 4 and a network error returns it to 3.
	 */
	private int pageId = 1;

	private LatLng latlng;

	public boolean mIsRefreshList;

	private String carOrBike = "car";

	/**
	 * Latest filter chosen in FilterView; both searches build their ranges, order and optional
	 * filters from it, with the default instance used until the first filter click.
	 */
	private RequestFilter mRequestFilter = new RequestFilter();

	private boolean showCenter;

	public CheckViewGroupNew sort_flag;

	public boolean mSortFlag;

	final String KEY_WORD = "KEY_WORD";
	final String WHITHER = "WHITHER";
	/**
	 * KEY_WORD when a "keyword" extra exists and WHITHER otherwise; initRight and initFilter set
	 * it and hand it to the filter setting.
	 */
	private String DIVISION = KEY_WORD;

	public boolean mShowSearchDistance;

	/**
	 * From the "is.intent.key" extra: 1 means car sites and 2 means bike sites, choosing
	 * endpoints, icons, radius and adapter mode.
	 */
	private int intentKey;

	private RelativeLayout rl_refresh;

	private RelativeLayout.LayoutParams params;

	private View mloading;

	private View netView;

	public ConnectivityManager mConnectivity;

	public NetworkInfo info;

	private View emptyView;

	private PtrFrameLayout pfl_refresh;

	private ImageView iv_spring_logo;

	private RelativeLayout rl_park_view;

	private boolean isNetError;

	private boolean isVisible;

	protected View left;

	private RelativeLayout rl_flag;

	private RelativeLayout inter_flag;

	private boolean isSort;

	CheckViewNew rl_sort_filter;

	CheckViewNew rl_sort_score;

	private View view_act;

	/**
	 * "mNotShow" when the intent supplied a search point. In that case onCameraChangeFinish
	 * neither re-shows the pager nor drops a centre marker.
	 */
	private String isShowRed;

	private LocationTask mLocationTask;

	private LatLng resultLat;

	private MarkerOptions markerOption;

	private ImageView iv_show_pager;

	private ResultPoiOverlay mPoiCloudOverlay;

	private LinearLayout ll_scale_control;

	private Marker mCenterMarker;

	private ImageButton gl_left;

	private View serverErrowView;

	private ImageButton right;
	private ImageButton right_btn;

	private EditText searchText;

	private LatLng mLatLngSearch;

	/**
	 * Sent as "appraisal_order" when the filter is not a sort request; otherwise distance is sent
	 * as "distance_order". Only one of the two keys goes into a request.
	 */
	private int appraisal = 1;

	private int distance = 0;

	private LinearLayout mLlSearch;
	private RelativeLayout loadmore_view;

	UiSettings mUiSettings;

	private RadioButton filter_rb_one;

	private RelativeLayout rl_acts_bar;

	private boolean pullDown;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_result_new);
		mAct = this;
		mapView = (MapView) findViewById(R.id.slide_map_search);
		mapView.onCreate(savedInstanceState);// 此方法必须重写
		aMap = mapView.getMap();
		mUiSettings = aMap.getUiSettings();
		// initView reads the intent extras (through assignEvent) that set intentKey, so it has to
		// run before the car/bike branch below.
		initView();
		if (intentKey == 1) {
			carOrBike = "car";
			RANGER = 5;
		} else if (intentKey == 2) {
			carOrBike = "bike";
			RANGER = 3;
		}
		loadmore_view = (RelativeLayout) findViewById(R.id.loadmore_view);
	}

	private FilterView fv;
	private String keyword;

	/**
	 * Runs on message 7 after each location fix, so mMyPosition is set by the time the no-keyword
	 * branch reads it. It fills the filter setting, wires its click listener, requests filter
	 * data, and posts message 1 to show or hide the list.
	 */
	private void initFilter() {

		fv = (FilterView) findViewById(R.id.fv);

		Filter setting = fv.getSetting();

		setting.setmAct(this);
		setting.setKey(DIVISION);
		setting.setCarOrBike(carOrBike);
		setting.setAddres(address);
		setting.setSearchEntity(searchEntity);
		setting.setCity(EdConstants.mLocalCity);
		if (keyword != null) {

			DIVISION = KEY_WORD;
		} else {
			setting.setmMyPosition(new PositionEntity(mMyPosition.latitude,
					mMyPosition.longitude));
			setting.setSearchEntity(searchEntity);
			DIVISION = WHITHER;
		}

		fv.setFilterView(setting);

		// On a filter click, stores the filter and covers the park view with the loading view. In
		// nearby mode it also moves myLocation to the filter's position, then reloads from page 1
		// through autoRefresh and onRefreshBegin. Once the user has opened the keyword screen
		// (isDestination), no reload happens and the loading view is removed again.
		fv.setOnKeyClickListener(new OnKeyClickListener() {

			@Override
			public void onClick(RequestFilter requestFilter) {

				mRequestFilter = requestFilter;
				// The loading view is detached first because a view can have only one parent, and
				// it may still sit in rl_refresh.
				ViewUtils.removeSelfFromParent(mloading);
				rl_park_view.addView(mloading, params);
				if (keyword != null) {
					DIVISION = KEY_WORD;
				} else {
					DIVISION = WHITHER;

					myLocation = mRequestFilter.myLocation.getLatlng();
				}
				if (!isDestination) {

					pfl_refresh.autoRefresh();
				} else {
					rl_park_view.removeView(mloading);
				}

			}
		});

		fv.requestInitData();

		// Delayed by 100 ms so the list toggle happens after the filter view has been set up.
		handler.sendEmptyMessageDelayed(1, 100);

	}

	private void initView() {

		assignEvent("search_input");

		initBC();

		initRight();

		initError();

		setUpMap();

	}

	/**
	 * One receiver is registered for two actions and unregistered once in onDestroy. The back
	 * button broadcasts "is.filter.state.result", which this same receiver picks up to reset the
	 * stored filter state.
	 */
	private void initBC() {
		LocalBroadcastManager.getInstance(this).registerReceiver(
				freshenFilterState, new IntentFilter("is.filter.state.result"));
		LocalBroadcastManager.getInstance(this).registerReceiver(
				freshenFilterState, new IntentFilter("is.filter.state"));

	}

	/**
	 * 按关键字查询停车点列表
	 */
	private void startSearchTask(LatLng destLat, PageViewURL pvu, int range) {

		// A null destination falls back to a fixed coordinate and moves the camera there. A failed
		// camera move is ignored so the request still goes out.
		if (destLat == null) {
			destLat = new LatLng(31.230416, 121.473701);
			try {
				aMap.animateCamera(getCameraUpdate(destLat));
			} catch (Exception e) {

			}
		}

		// Builds the keyword query: name, the reference point, the filter's range, 10 items per
		// page, and pageId as offset.
		RequestParams requestParams = new RequestParams();

		requestParams.put("name", keyword);

		requestParams.put("current_lng", destLat.longitude);
		requestParams.put("current_lat", destLat.latitude);
		requestParams.put("kms_range",mRequestFilter.ranger);
		requestParams.put("limit", 10);
		requestParams.put("offset", pageId);
		// The sort-related keys sent depend on the filter's isSortRequest flag; the optional
		// filters below are added only when they are not empty strings.
		requestParams.put("order_type", mRequestFilter.order_type);
		// 判断排序方式
		if(mRequestFilter.isSortRequest)
		{
		
			requestParams.put("distance_order", distance);
		}else{
			requestParams.put("appraisal_order",appraisal);	
		}
		requestParams.put("pile_current_status",
				mRequestFilter.pile_current_status);

		if (!mRequestFilter.pile_charging_mode.equals("")) {
			requestParams.put("pile_charging_mode",
					mRequestFilter.pile_charging_mode);
		}
		if (!mRequestFilter.parking_area_open_range.equals("")) {
			requestParams.put("parking_area_open_range",
					mRequestFilter.parking_area_open_range);
		}
		if (!mRequestFilter.parking_area_is_fee.equals("")) {
			requestParams.put("parking_area_is_fee",
					mRequestFilter.parking_area_is_fee);
		}

		if (!mRequestFilter.parking_area_operator_id.equals("")) {
			requestParams.put("parking_area_operator_id",
					mRequestFilter.parking_area_operator_id);
		}

		// The response handler updates the list, markers and error overlays. Every failure path
		// steps pageId back, hides the list, ends the refresh spinner and shows an error view.
		TaskMgr.doGet(this, pvu, requestParams,

		new DjHttpRespHandler(true) {

			@Override
			public void onSuccess(List<? extends BaseViewModel> list) {
				super.onSuccess(list);
				// Ends the refresh spinner and removes the loading, error and empty overlays
				// before new content is laid out.
				defaultView();
				// Only the two site endpoints are handled; the list is copied into a fresh
				// ArrayList, which becomes the adapter data on page 1 and parkList in
				// initPoiCloudOverlay.
				if (PageViewURL.PARKING_AREAS_ALL.equals(pvu)
						|| PageViewURL.PARKING_AREAS_BIKE_ALL.equals(pvu)) {

					parkAllList = (List<ParkItem>) list;

					List<ParkBatt.ParkItem> itemList = new ArrayList<ParkBatt.ParkItem>();

					if (parkAllList != null && parkAllList.size() > 0) {
						for (int i = 0; i < parkAllList.size(); i++) {

							itemList.add(parkAllList.get(i));
						}
					} else {
						// An empty result still goes on to resetRightList, which shows the empty
						// view, and to initPoiCloudOverlay, which clears the markers. An empty
						// later page keeps the list and markers shown and only ends the list.
						UIUtils.showToastSafe("搜索不到的站点");
					}
					resetRightList(itemList);
					initPoiCloudOverlay(itemList);
				}

			}

			@Override
			public void onNetworkError(Context context, final ErrorType error) {
				super.onNetworkError(context, error);
				if (pageId > 1) pageId--;
				rl_park_view.removeView(mloading);
				find_park_list.setVisibility(View.GONE);
				// Removing before adding keeps the same error view from being attached twice;
				// removing a view that is not a child does nothing.
				rl_refresh.removeView(netView);
				rl_refresh.addView(netView, params);
				pfl_refresh.refreshComplete();

			}

			@Override
			public void onFailure(Throwable ex) {
				super.onFailure(ex);
				if (pageId > 1) pageId--;
				rl_park_view.removeView(mloading);
				find_park_list.setVisibility(View.GONE);
				rl_refresh.removeView(netView);
				rl_refresh.addView(netView, params);
				pfl_refresh.refreshComplete();
			}

			@Override
			public void onServerError() {
				super.onServerError();
				if (pageId > 1) pageId--;
				rl_park_view.removeView(mloading);
				find_park_list.setVisibility(View.GONE);
				// A server error shows its own view instead of netView, through the same
				// remove-then-add step.
				rl_refresh.removeView(serverErrowView);
				rl_refresh.addView(serverErrowView, params);
				pfl_refresh.refreshComplete();
			}
		}

		);

	}

	/**
	 * 普通搜索，获取停车点
	 */

	private void searchThirdMarker(LatLng destLat, PageViewURL pvu, int range) {

		// Nearby search: the same query as startSearchTask but without a "name" field, and the
		// fallback camera move is not wrapped in a try.
		if (destLat == null) {
			destLat = new LatLng(31.230416, 121.473701);
			aMap.animateCamera(getCameraUpdate(destLat));
		}

		RequestParams requestParams = new RequestParams();
		requestParams.put("current_lng", destLat.longitude);
		requestParams.put("current_lat", destLat.latitude);
		requestParams.put("limit", 10);
		requestParams.put("offset", pageId);

		requestParams.put("kms_range", mRequestFilter.ranger);
		// The range and order type come from the current filter, so a new filter only takes effect
		// on the next refresh or load-more.
		requestParams.put("order_type", mRequestFilter.order_type);

		// 判断排序方式
		if (mRequestFilter.isSortRequest) {

			requestParams.put("distance_order", distance);
		} else {
			requestParams.put("appraisal_order", appraisal);
		}

		requestParams.put("pile_current_status",
				mRequestFilter.pile_current_status);

		if (!mRequestFilter.pile_charging_mode.equals("")) {
			requestParams.put("pile_charging_mode",
					mRequestFilter.pile_charging_mode);
		}
		if (!mRequestFilter.parking_area_open_range.equals("")) {
			requestParams.put("parking_area_open_range",
					mRequestFilter.parking_area_open_range);
		}
		if (!mRequestFilter.parking_area_is_fee.equals("")) {
			requestParams.put("parking_area_is_fee",
					mRequestFilter.parking_area_is_fee);
		}

		if (!mRequestFilter.parking_area_operator_id.equals("")) {
			requestParams.put("parking_area_operator_id",
					mRequestFilter.parking_area_operator_id);
		}

		TaskMgr.doGet(this, pvu, requestParams,

		new DjHttpRespHandler(true) {

			@Override
			public void onSuccess(List<? extends BaseViewModel> list) {
				super.onSuccess(list);
				defaultView();
				List<ParkBatt.ParkItem> itemList = new ArrayList<ParkBatt.ParkItem>();

				if (PageViewURL.PARKING_AREAS_ALL.equals(pvu)
						|| PageViewURL.PARKING_AREAS_BIKE_ALL.equals(pvu)) {

					parkAllList = (List<ParkBatt.ParkItem>) list;
					// An empty or null reply still reaches resetRightList and initPoiCloudOverlay
					// with an empty list, which decide from pageId what stays on screen.
					if (list != null && list.size() > 0) {
						for (int i = 0; i < parkAllList.size(); i++) {

							itemList.add(parkAllList.get(i));
						}
					} else {
						UIUtils.showToastSafe("搜索不到的站点");

					}
					resetRightList(itemList);
					initPoiCloudOverlay(itemList);
				}

			}

			@Override
			public void onNetworkError(Context context, final ErrorType error) {
				super.onNetworkError(context, error);
				if (pageId > 1) pageId--;
				rl_park_view.removeView(mloading);
				find_park_list.setVisibility(View.GONE);
				rl_refresh.removeView(netView);
				rl_refresh.addView(netView, params);
				pfl_refresh.refreshComplete();
			}

			@Override
			public void onFailure(Throwable ex) {
				super.onFailure(ex);
				if (pageId > 1) pageId--;
				rl_park_view.removeView(mloading);
				find_park_list.setVisibility(View.GONE);
				rl_refresh.removeView(netView);
				rl_refresh.addView(netView, params);
				pfl_refresh.refreshComplete();
			}

			@Override
			public void onServerError() {
				super.onServerError();
				if (pageId > 1) pageId--;
				rl_park_view.removeView(mloading);
				find_park_list.setVisibility(View.GONE);
				rl_refresh.removeView(serverErrowView);
				rl_refresh.addView(serverErrowView, params);
				pfl_refresh.refreshComplete();
			}
		}

		);

	}

	/**
	 * Builds the three overlay views once. netView's retry button starts a new location fix, which
	 * leads through onLocationGet and initFilter to a fresh search.
	 */
	private void initError() {
		netView = View.inflate(this, R.layout.loading_page_error, null);
		netView.findViewById(R.id.page_bt).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {

						mLocationTask.startSingleLocate();
					}
				});
		emptyView = View.inflate(this, R.layout.no_data_new_park, null);

		serverErrowView = getServerErrowView();
	}

	/**
	 * Builds an error view whose button swaps in a new loading view on rl_refresh and starts a
	 * location fix, provided the list view exists.
	 */
	protected View getEmptyView(int layoutId) {
		View mEmpty = ViewUtils.getErrorNetView(layoutId);
		TextView page_bt = (TextView) mEmpty.findViewById(R.id.page_bt);
		page_bt.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (find_park_list != null) {
					ViewUtils.removeSelfFromParent(mloading);
					mloading = ViewUtils.getLoadingView();
					rl_refresh.addView(mloading, params);
					startSingleLocate();
				}
			}
		});
		return mEmpty;
	}

	// 设置地图基本信息
	private void setUpMap() {
		// LocationTask is a shared instance; this activity registers as its listener here and
		// removes itself in onDestroy.
		mLocationTask = LocationTask.getInstance(this);
		mLocationTask.setOnLocationGetListener(this);
		mUiSettings.setTiltGesturesEnabled(false);
		mUiSettings.setRotateGesturesEnabled(false);

		aMap.setOnMapLoadedListener(this);// 设置amap加载成功事件监听器
		aMap.setOnMarkerClickListener(this);// 设置点击marker事件监听器
		aMap.setOnCameraChangeListener(this);// 设置改变地图的可视区域)
		aMap.setOnMapTouchListener(this);

		aMap.getUiSettings().setZoomControlsEnabled(false);

		// Places the search-point marker and camera before the map finishes loading; onMapLoaded
		// then sets zoom and tilt and starts locating.
		searchResult();

	}

	private void initRight() {

		// Binds the refresh frame, title buttons, destination banner, pager, zoom controls and
		// list, then sets up pull-to-refresh.
		pfl_refresh = (PtrFrameLayout) findViewById(R.id.rl_slide_parent_search);

		gl_right = findViewById(R.id.ibtn_list);
		gl_right.setVisibility(View.VISIBLE);

		sort_flag = (CheckViewGroupNew) findViewById(R.id.sort_flag_search);

		// left
		gl_left = (ImageButton) findViewById(R.id.ibtn_back);
		gl_left.setVisibility(View.VISIBLE);

		rl_destination = (RelativeLayout) findViewById(R.id.rl_destination);
		tv_destination = (TextView) findViewById(R.id.tv_destination);
		rl_destination.setOnClickListener(this);

		// The destination banner appears only in keyword mode and shows the keyword through the
		// search_destination_tips format string.
		if (keyword != null) {
			DIVISION = KEY_WORD;
			rl_destination.setVisibility(View.VISIBLE);
			tv_destination
					.setText(String
							.format(getResources().getString(
									R.string.search_destination_tips), keyword));

		} else {
			DIVISION = WHITHER;
			rl_destination.setVisibility(View.GONE);
		}

		rl_flag = (RelativeLayout) findViewById(R.id.rl_flag_search);
		inter_flag = (RelativeLayout) findViewById(R.id.inter_flag_search);

		view_act = findViewById(R.id.view_act_search);

		rl_pager_parent = (RelativeLayout) findViewById(R.id.rl_pager_parent_search);
		parkView = (ViewPager) findViewById(R.id.vp_parkView_search);

		parkView.setPageMargin(getDimens(R.dimen.page_margin));
		parkView.setOffscreenPageLimit(3);

		ll_scale_control = (LinearLayout) findViewById(R.id.ll_scale_control_search);
		ImageButton ib_scale_add = (ImageButton) findViewById(R.id.ib_scale_add_search);
		ImageButton ib_scale_desc = (ImageButton) findViewById(R.id.ib_scale_desc_search);

		iv_show_pager = (ImageView) findViewById(R.id.iv_show_pager_search);

		find_park_list = (ListView) findViewById(R.id.find_park_list_search);

		rl_refresh = (RelativeLayout) findViewById(R.id.rl_refresh);

		rl_park_view = (RelativeLayout) findViewById(R.id.rl_park_view_search);

		ib_scale_add.setOnClickListener(this);
		ib_scale_desc.setOnClickListener(this);

		inter_flag.setVisibility(View.GONE);

		find_park_list.setDividerHeight(UIUtils.dip2px(0.33));
		find_park_list.setPadding(0, 0, 0, 0);

		// Shared full-size layout params used whenever the loading, error or empty view is laid
		// over rl_refresh or rl_park_view.
		params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.FILL_PARENT);

		// The loading view is first added to rl_refresh, then detached and added to rl_park_view,
		// so the first load covers the park view.
		mloading = ViewUtils.getLoadingView();
		rl_refresh.addView(mloading, params);
		ViewUtils.removeSelfFromParent(mloading);
		rl_park_view.addView(mloading);

		initRefresh();
	}

	/**
	 * The same MaterialHeader factory builds both header and footer; pulling down refreshes page
	 * 1, and pulling up loads the next page.
	 */
	private void initRefresh() {
		MaterialHeader header = UIUtils.getMdRefreshView(this, pfl_refresh);
		pfl_refresh.setHeaderView(header);
		pfl_refresh.addPtrUIHandler(header);

		MaterialHeader footer = UIUtils.getMdRefreshView(this, pfl_refresh);
		pfl_refresh.setFooterView(footer);
		pfl_refresh.addPtrUIHandler(footer);
		pfl_refresh.setKeepHeaderWhenRefresh(true);

		pfl_refresh.disableWhenHorizontalMove(true);

		pfl_refresh.setPtrHandler(new PtrDefaultHandler2() {
			@Override
			public void onLoadMoreBegin(PtrFrameLayout frame) {

				// Load-more raises pageId before searching, so the request asks for the following
				// offset; keyword mode uses startSearchTask and nearby mode uses
				// searchThirdMarker.
				pageId++;
				if(keyword!=null){
					if (intentKey == 1) {
						startSearchTask(myLocation,
								PageViewURL.PARKING_AREAS_ALL, RANGER);
					} else if (intentKey == 2) {
						startSearchTask(myLocation,
								PageViewURL.PARKING_AREAS_BIKE_ALL, RANGER);
					}
				}else{
					if (intentKey == 1) {
						searchThirdMarker(myLocation,
								PageViewURL.PARKING_AREAS_ALL, RANGER);
					} else if (intentKey == 2) {
						searchThirdMarker(myLocation,
								PageViewURL.PARKING_AREAS_BIKE_ALL, RANGER);
					}
				}

			}

			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {

				// A refresh always restarts at page 1, which makes the adapter replace its data
				// rather than append.
				pageId = 1;
				if(keyword!=null){
					if (intentKey == 1) {
						startSearchTask(myLocation,
								PageViewURL.PARKING_AREAS_ALL, RANGER);
					} else if (intentKey == 2) {
						startSearchTask(myLocation,
								PageViewURL.PARKING_AREAS_BIKE_ALL, RANGER);
					}
				}else{
					if (intentKey == 1) {
						searchThirdMarker(myLocation,
								PageViewURL.PARKING_AREAS_ALL, RANGER);
					} else if (intentKey == 2) {
						searchThirdMarker(myLocation,
								PageViewURL.PARKING_AREAS_BIKE_ALL, RANGER);

					}
				
				}
				
			}

			@Override
			public boolean checkCanDoLoadMore(PtrFrameLayout frame,
					View content, View footer) {
				// isrefresh is cleared by resetRightList when a page returns fewer than 10 items,
				// which disables pull-up until a full page arrives.
				if (isrefresh) {
					return PtrDefaultHandler2.checkContentCanBePulledUp(frame,
							content, footer);
				}
				return isrefresh;
			}

			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame,
					View content, View header) {
				return PtrDefaultHandler2.checkContentCanBePulledDown(frame,
						content, header);
			}
		});
	}

	private void refreshListData(final PtrFrameLayout pfl_refresh) {

		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				
			}
		}, 1000);

	}

	/**
	 * 返回缩放后的尺寸
	 * 
	 * @param rsId
	 * @return
	 */
	public int getDimens(int rsId) {
		// Returns the dimension resource converted to whole pixels.
		return getResources().getDimensionPixelOffset(rsId);
	}

	/**
	 * 事件监听
	 */
	public void assignEvent(String title) {

		// Binds the title bar and search box. initSerrchIcon also loads the intent extras here, so
		// the rest of setup sees intentKey and keyword.
		left = findViewById(R.id.ibtn_back);
		right = (ImageButton) findViewById(R.id.ibtn_list);
		right_btn = (ImageButton) findViewById(R.id.ibtn_park_map);
		// A non-zero remote title colour is painted on the buttons' parent bar; zero keeps the
		// layout's own colour.
		if (RemoteConfigHelper.getInstance().COLOR_PAGE_TITLE != 0
				&& right.getParent() != null) {
			((View) right.getParent())
					.setBackgroundColor(RemoteConfigHelper.getInstance().COLOR_PAGE_TITLE);
		}
		mLlSearch = (LinearLayout) findViewById(R.id.ll_search);
		mLlSearch.setVisibility(View.VISIBLE);
		searchText = (EditText) findViewById(R.id.edt_search);
		initSerrchIcon();

		// The box shows the "searchaddress" extra and cannot take focus, so a tap is handled by
		// onClick, which closes this screen.
		searchText.setText(getIntent().getStringExtra("searchaddress"));
		searchText.setFocusable(false);

		left.setOnClickListener(this);

		if (right != null && (right instanceof ImageButton)) {
			right.setOnClickListener(this);
			right_btn.setOnClickListener(this);
		}

		if ("search_input".equals(title)) {
			searchText.setVisibility(View.VISIBLE);
			searchText.setOnClickListener(this);
		} else {
			searchText.setVisibility(View.GONE);
			setTitle(title);
		}

	}

	private void initSerrchIcon() {
		// Reads intentKey, key, keyword and isHot from the extras; keyword and isHot keep their
		// defaults when the extra is absent.
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			intentKey = extras.getInt("is.intent.key", 0);
			key = extras.getBoolean("key");
			if (extras.getString("keyword") != null) {
				keyword = extras.getString("keyword");
			}
			if (extras.getString("isHot") != null) {
				isHot = extras.getString("isHot");
			}

		}
		// The icon is set only for intentKey 1 or 2 and is used right after, so this screen
		// expects one of those two values. setBounds is needed for setCompoundDrawables to draw
		// it.
		Drawable icon = null;
		if (intentKey == 1) {
			icon = UIUtils.getDrawable(R.drawable.car_icon_white);

		} else if (intentKey == 2) {
			icon = UIUtils.getDrawable(R.drawable.bike_icon_white);
		}

		// /这一步必须要做,否则不会显示.
		icon.setBounds(0, 0, icon.getMinimumWidth(), icon.getMinimumHeight());
		searchText.setCompoundDrawables(icon, null, null, null);
	}

	@Override
	public void onClick(final View view) {

		// Network state is read on each click; only the list-toggle case uses it.
		mConnectivity = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		info = mConnectivity.getActiveNetworkInfo();

		switch (view.getId()) {
		case R.id.ibtn_back:

			// Going back broadcasts a reset of the stored filter state before closing with a slide
			// animation.
			LocalBroadcastManager.getInstance(this).sendBroadcast(
					new Intent("is.filter.state.result"));
			finish();
			overridePendingTransition(R.anim.push_menu_in, R.anim.push_left_out);

			break;
		case R.id.ib_scale_add_search:
			TCAgent.onEvent(this, "ZD_0080_button", "02");
			scaleControl(1);

			break;
		case R.id.ib_scale_desc_search:
			TCAgent.onEvent(this, "ZD_0080_button", "04");
			scaleControl(0);

			break;
		case R.id.rl_destination:
			// Opens the keyword screen with the current mode and keyword. isDestination then stops
			// later filter clicks from reloading this list.
			Intent intentSearch = new Intent(this, SearchKeywordActivity.class);
			if (intentKey == 1) {
				intentSearch.putExtra("is.intent.key", 1);
			} else if (intentKey == 2) {
				intentSearch.putExtra("is.intent.key", 2);

			}
			intentSearch.putExtra("word", keyword);

			startActivity(intentSearch);

			isDestination = true;

			break;
		case R.id.iv_acts_close:
			view_act.setVisibility(View.INVISIBLE);
			rl_acts_bar.setVisibility(View.GONE);

			break;
		case R.id.iv_hide_pager:
			hideViewPager();
			break;

		case R.id.edt_search:

			if (mloading != null) {
				rl_refresh.removeView(mloading);
			}
			finish();
			break;

		case R.id.ibtn_park_map:
		case R.id.ibtn_list:
			// With an active network and background data on, the server-error view appears only if
			// EightAsyncHttpResponseHandler.mIsService is set. Without a network, the list stays
			// if parkList has items; otherwise netView replaces the loading view.
			if (info != null && mConnectivity.getBackgroundDataSetting()) {
				if (EightAsyncHttpResponseHandler.mIsService) {
					if (mloading != null) {
						rl_refresh.removeView(mloading);
						rl_refresh.removeView(netView);
						rl_refresh.addView(netView, params);
					}
					UIUtils.showToastSafe(R.string.net_service_error);
				}

			} else {
				if (parkList != null && parkList.size() != 0) {

					if (mloading != null) {
						rl_refresh.removeView(mloading);
					}

				} else {
					if (mloading != null) {
						rl_refresh.removeView(mloading);
						rl_refresh.removeView(netView);
						rl_refresh.addView(netView, params);
					}

				}
			}

			// The list panel's visibility decides the toggle; hiding it also clears
			// mShowSearchDistance.
			if (inter_flag.getVisibility() == View.VISIBLE) {
				hideList();
				mShowSearchDistance = false;
			} else {
				showList();
			}
			break;
		}
	}

	private void hideViewPager() {

		// The highlighted marker is shrunk back to the small icon and sent behind others with
		// z-index -1. If it carries no object, the method returns before hiding the pager.
		if (preMarker != null && mPoiCloudOverlay != null) {
			if (preMarker.getObject() == null) {
				return;
			}
			View markView = mPoiCloudOverlay
					.createSmallMarker((ParkBatt.ParkItem) preMarker
							.getObject());
			preMarker.setIcon(BitmapDescriptorFactory.fromView(markView));
			preMarker.setZIndex(-1f);

		}

		if (parkView != null) {
			if (rl_pager_parent.getVisibility() == View.VISIBLE) {
				rl_pager_parent.setVisibility(View.GONE);
				parkView.setVisibility(View.GONE);

				// With the pager gone, the zoom controls drop to the scale_icon_view margin.
				ViewUtils.setMargins(ll_scale_control,
						getDimens(R.dimen.margin_locate_icon), 0, 0,
						getDimens(R.dimen.scale_icon_view));
				rl_park_view.invalidate();

			}

		}

	}

	private void showViewPager(boolean needShow) {
	
		// twice restarts so the centre marker may be removed again on the next camera changes.
		twice = 0;
		// && binds tighter than ||, so an empty parkList hides the pager whatever needShow is; a
		// null list is handled only when needShow is true.
		if (needShow && parkList == null || parkList.size() == 0) {

			hideViewPager();

			iv_show_pager.setVisibility(View.GONE);

		} else {
			if (parkView != null && needShow) {

				
				// Showing the pager clears a user hide, so later camera moves can re-show it.
				if (userHide) {
					userHide = !userHide;

				}
				rl_pager_parent.setVisibility(View.VISIBLE);
				parkView.setVisibility(View.VISIBLE);

				parkView.removeAllViewsInLayout();

				iv_show_pager.setVisibility(View.GONE);
				ViewUtils.setMargins(ll_scale_control,
						getDimens(R.dimen.margin_locate_icon), 0, 0,
						UIUtils.dip2px(LOCATE_HEIGHT));

			}

			// 设置pager宽度

			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(UIUtils.getScreenWidth()
					- UIUtils.dip2px(50), RelativeLayout.LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.CENTER_HORIZONTAL);
			parkView.setLayoutParams(params);

			// A new adapter is built on every call, with pages sized to screen width minus 50 dp
			// and centred.
			adapter = new SlideMenuParkPagerNewAdapter(this, parkView, parkList,
					intentKey);

			adapter.setOnHidePagerListener(new OnHidePagerListener() {

				@Override
				public void hidePager() {
					userHide = true;
					hideViewPager();
				}
			});

			parkView.setAdapter(adapter);

			parkView.setOnPageChangeListener(new OnPageChangeListener() {

				@Override
				public void onPageSelected(int position) {
					adapter.onPageSelected(position);
					// Page positions are offset by one from list indexes; fillData maps the
					// adapter's current position back to an item and highlights its marker.
					fillData(adapter.currPosition);

				}

				@Override
				public void onPageScrolled(int position, float positionOffset,
						int positionOffsetPixels) {

					if (rl_pager_parent != null) {

						rl_pager_parent.invalidate();
					}

				}

				@Override
				public void onPageScrollStateChanged(int state) {

				}
			});

			// With one site, page 0 is selected and filled directly; otherwise page 1, which
			// fillData maps to the first item.
			if (parkList.size() == 1) {
				parkView.setCurrentItem(0);
				fillData(0);
			} else {
				parkView.setCurrentItem(1);
			}
		}
	}

	private void refreshViewMarker() {

		// Refreshes sawMarker from the overlay around the last camera target so marker taps can be
		// matched to pages.
		CameraPosition mCameraPosition = aMap.getCameraPosition();
		float zoom = mCameraPosition.zoom;

		if (mPoiCloudOverlay != null) {
			sawMarker = mPoiCloudOverlay.getSawMarker(lat);
		}
	}

	private int twice = 0;
	
	private void fillData(int position) {
		// Page 1 selections are counted in twice; onCameraChange removes the centre marker only
		// while twice is at most 1.
		if (position == 1) {
			twice++;
		}
		ParkItem cloudItem = null;
		// Page p maps to item p-1, page 0 to item 0, and the result is clamped to the last index.
		// With 3 sites, page 5 gives 4, clamped to 2.
		int i = position == 0 ? 0 : position - 1;
		i = i < parkList.size() ? i : parkList.size() - 1;
		cloudItem = parkList.get(i);

		Bundle bundle = new Bundle();
		bundle.putSerializable("edconstants.extra", cloudItem);

		refreshMarker(i);

	}

	/**
	 * 刷新viewpager状态
	 */
	private void refreshPager() {

		// Toggles the pager: a hidden pager is shown and the show button hidden, a visible one is
		// hidden.
		if (parkView != null) {
			if (parkView.getVisibility() == View.GONE) {

				rl_pager_parent.setVisibility(View.VISIBLE);
				parkView.setVisibility(View.VISIBLE);

				iv_show_pager.setVisibility(View.GONE);
			} else {
				rl_pager_parent.setVisibility(View.GONE);
				parkView.setVisibility(View.GONE);

			}

		}

	}

	private void initPreMarker(Marker marker) {
		// Shrinks the previously highlighted marker only when a different site is selected,
		// compared by object identity.
		if (preMarker != null && mPoiCloudOverlay != null && marker != null
				&& preMarker.getObject() != null
				&& preMarker.getObject() != marker.getObject()) {

			View markView = mPoiCloudOverlay
					.createSmallMarker((ParkBatt.ParkItem) preMarker
							.getObject());
			preMarker.setIcon(BitmapDescriptorFactory.fromView(markView));
			preMarker.setZIndex(-1f);
		}

	}

	/**
	 * 刷新当前的Marker
	 * 
	 * @param position
	 */
	private void refreshMarker(int position) {
		// The overlay returns the marker for this index. The camera pans to it at the current
		// zoom, it gets the big icon and z-index 1, and the old one is shrunk. initPreMarker must
		// run before preMarker is reassigned, or the old marker would keep its big icon.
		if (mPoiCloudOverlay != null) {
			Marker marker = mPoiCloudOverlay.refreshMarker(position, preMarker);
			if (marker != null) {
				aMap.animateCamera(getCameraUpdate(marker.getPosition()));
				View markView = mPoiCloudOverlay
						.createBigMarker((ParkBatt.ParkItem) marker.getObject());
				marker.setIcon(BitmapDescriptorFactory.fromView(markView));
				marker.setZIndex(1f);
				initPreMarker(marker);
				preMarker = marker;
			}
		}
	}

	private Marker preMarker;
	private RelativeLayout rl_destination;
	private TextView tv_destination;
	/**
	 * False after a short page, which blocks pull-up load-more in checkCanDoLoadMore.
	 */
	private boolean isrefresh = true; // 是否可以加载更多
	private boolean isShow = false;
	private Bundle avatarIntent;
	/**
	 * 开始单次定位
	 */
	public void startSingleLocate() {

		mLocationTask.startSingleLocate();
	}

	/**
	 * 显示列表
	 */
	private void showList() {
		// Opening the list shows inter_flag, swaps the list button for the map button, and starts
		// the list page analytics.
		if (isNetError) {
			rl_refresh.addView(netView, params);

		}
		inter_flag.setVisibility(View.VISIBLE);
		right.setVisibility(View.GONE);
		right_btn.setVisibility(View.VISIBLE);
		TCAgent.onPageStart(this, "ZD_0090_page");

	}

	/**
	 * 隐藏
	 */
	public void hideList() {

		// Reverses showList and ends the list page analytics.
		inter_flag.setVisibility(View.GONE);
		right.setVisibility(View.VISIBLE);
		right_btn.setVisibility(View.GONE);
		TCAgent.onPageEnd(this, "ZD_0090_page");

	}

	private ListView find_park_list;

	private SearchFindParkAdapterNew parkAdapter;

	private View gl_right;

	private View inflate;

	private List<ParkItem> parkAllList;

	private String isHot = "";

	private boolean fillFirst;

	private boolean isDestination;

	private boolean isFirst = true;

	/**
	 * 重新加载刷新页面
	 * 
	 * @param list
	 */
	private void resetRightList(List<ParkBatt.ParkItem> list) {

		// && binds tighter than ||: a null list, or an empty one on page 1 or with the list
		// hidden, shows the empty view. An empty later page with the list visible falls through,
		// only adds the footer and stops load-more.
		if (list == null || list.size() == 0
				&& (pageId == 1 || find_park_list.getVisibility() != View.VISIBLE)) {

			find_park_list.setVisibility(View.GONE);
			rl_refresh.removeView(emptyView);
			rl_refresh.addView(emptyView, params);

		} else {
			
			// Fewer than 10 items, the page size, marks the last page. The blank footer is removed
			// before it is added so it never appears twice.
			if (list.size() < 10) {
				if (inflate == null) {
					inflate = UIUtils.inflate(R.layout.list_bottom_blank);
				}
				find_park_list.removeFooterView(inflate);
				find_park_list.addFooterView(inflate);
				isrefresh = false;
			} else {
				isrefresh = true;
				if (find_park_list.getFooterViewsCount() > 0) {
					find_park_list.removeFooterView(inflate);
				}
			}

			// The first result creates the adapter in car or bike mode; later results go through
			// setmDatas, which replaces on page 1 and appends otherwise.
			if (parkAdapter == null) {
				if (intentKey == 1) {
					parkAdapter = new SearchFindParkAdapterNew(find_park_list,
							list, "car");
				} else if (intentKey == 2) {
					parkAdapter = new SearchFindParkAdapterNew(find_park_list,
							list, "bike");
				}
				find_park_list.setAdapter(parkAdapter);
			} else {
				parkAdapter.setLocation(myLocation);
				parkAdapter.setmDatas(list);
				parkAdapter.notifyDataSetChanged();

			}
			find_park_list.setVisibility(View.VISIBLE);
		}

	}

	private void scaleControl(int i) {
		// Zoom is truncated to a whole level before stepping. At 13.5, zoom-out goes to 12 and
		// zoom-in to 14. Zoom-out stays put below 5 and zoom-in stays put above 19.
		int currZoom = (int) aMap.getCameraPosition().zoom;
		switch (i) {
		case 0:
			aMap.animateCamera(CameraUpdateFactory.zoomTo(currZoom < 5 ? (float) currZoom : currZoom - 1));
			break;
		case 1:
			aMap.animateCamera(CameraUpdateFactory.zoomTo(currZoom > 19 ? (float) currZoom : currZoom + 1));
			break;
		default:
			break;
		}
	}

	/**
	 * Inner list adapter that reads the activity's pageId, recentPark, keyword, isHot, sort_flag
	 * and intentKey; flag chooses the car or bike row layout.
	 */
	@SuppressLint("NewApi")
	@TargetApi(5)
	class SearchFindParkAdapterNew extends
			DefaultAdapter<ParkBatt.ParkItem> {

		private LatLng mLocation;
		private String flag;
		private MAMapNaviListener listener;

		public SearchFindParkAdapterNew(ListView mListView,
				List<ParkItem> mDatas, String flag) {
			super(mListView, mDatas);
			// recentPark is the first item not under construction ("建设中"); setParkName labels that
			// row.
			recentPark = getRecentPark(mDatas);
			this.flag = flag;
		}

		public void setLocation(LatLng location) {
			this.mLocation = location;
		}

		@Override
		public void setmDatas(List<ParkBatt.ParkItem> mDatas) {
			// Page 1 replaces the data and recomputes recentPark; later pages append into the list
			// held since page 1, keeping recentPark.
			if (pageId == 1) {
				recentPark = getRecentPark(mDatas);
				this.mDatas = mDatas;
			} else {
				if (this.mDatas != null) {
					this.mDatas.addAll(mDatas);
				}
			}
		}

		private int mShowMorePopupWindowWidth;
		private int mShowMorePopupWindowHeight;
		private PopupWindow mMorePopupWindow;

		@SuppressLint("ResourceAsColor")
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			final ViewHolder holder;
			// Standard holder reuse: views are looked up once per new row and stored in its tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = UIUtils.inflate(R.layout.item_pager_park_list);

				holder.rl_address_navi = (RelativeLayout) convertView
						.findViewById(R.id.rl_address_navi);

				holder.tv_charge_extra = (FontsTextView) convertView
						.findViewById(R.id.tv_charge_extra);

				holder.parkName = (FontsTextView) convertView
						.findViewById(R.id.tv_park_name);
				holder.parkDistance = (FontsTextView) convertView
						.findViewById(R.id.tv_park_distance);
				holder.parkComment = (RatingBar) convertView
						.findViewById(R.id.tv_park_comment);

				holder.parkCommCount = (TextView) convertView
						.findViewById(R.id.tv_comm_count);

				holder.ll_charge = (LinearLayout) convertView
						.findViewById(R.id.ll_charge);

				holder.ll_self_operator = (LinearLayout) convertView
						.findViewById(R.id.ll_self_operator);
				holder.ll_operator = (LinearLayout) convertView
						.findViewById(R.id.ll_operator);

				holder.battCount = (FontsTextView) convertView
						.findViewById(R.id.tv_charge_common);

				holder.parkAddress = (FontsTextView) convertView
						.findViewById(R.id.tv_park_address);
				holder.parkCash = (FontsTextView) convertView
						.findViewById(R.id.tv_park_cash);

				holder.parkDetail = (LinearLayout) convertView
						.findViewById(R.id.ll_park_detail);

				holder.park_state = (TextView) convertView
						.findViewById(R.id.tv_park_state);

				holder.park_state1 = (TextView) convertView
						.findViewById(R.id.tv_park_state1);

				holder.tv_park_operator = (FontsTextView) convertView
						.findViewById(R.id.tv_park_operator);

				holder.tv_total_operator = (FontsTextView) convertView
						.findViewById(R.id.tv_total_operator);

				holder.mIvIntranetSite = (ImageView) convertView
						.findViewById(R.id.iv_intranet_site);

				holder.rl_pager_item = (RelativeLayout) convertView
						.findViewById(R.id.rl_pager_item);

				holder.ll_bike_detail = (LinearLayout) convertView
						.findViewById(R.id.ll_bike_detail);

				holder.tv_bike_cost = (FontsTextView) convertView
						.findViewById(R.id.tv_bike_cost);

				holder.tv_bike_free_pile = (FontsTextView) convertView
						.findViewById(R.id.tv_bike_free_pile);

				holder.tv_bike_pile_num = (FontsTextView) convertView
						.findViewById(R.id.tv_bike_pile_num);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			final ParkItem mCloudItem = getmDatas().get(position);

			setParkName(holder, mCloudItem);

			// The distance text comes from the sort control, which formats it for this item.
			holder.parkDistance.setText(sort_flag
					.getDistance(mCloudItem));

			// A charge count of "0" hides the count text; any other value is shown through the
			// charge_count format.
			if (mCloudItem.charge_count.equals("0")) {
				holder.parkCommCount.setVisibility(View.GONE);
			} else {
				holder.parkCommCount.setVisibility(View.VISIBLE);
				holder.parkCommCount
						.setText((String.format(getResources().getString(
								R.string.charge_count),
								mCloudItem.charge_count)));
			}

		
			holder.parkAddress.setText(mCloudItem.address.street);

			holder.parkComment.setRating(mCloudItem.score);
			// A non-empty open_range marks a restricted site with an icon, which also routes the
			// navigate button through a confirmation dialog.
			if (!StringUtils.isEmpty(mCloudItem.open_range)) {
				holder.mIvIntranetSite.setVisibility(View.VISIBLE);
			} else {
				holder.mIvIntranetSite.setVisibility(View.GONE);
			}

			if (flag.equals("car")) {
				holder.tv_park_operator.setVisibility(View.VISIBLE);
				holder.ll_charge.setVisibility(View.VISIBLE);
				holder.ll_bike_detail.setVisibility(View.GONE);
				// For sites with piles, an under-construction site shows a placeholder free count;
				// otherwise the free and total pile counts are filled in.
				if (mCloudItem.is_has_pile) {
					if ("建设中".equals(mCloudItem.building_status)) {

						holder.tv_charge_extra
								.setText(R.string.default_num);
					} else {
						holder.ll_charge.setVisibility(View.VISIBLE);
						holder.tv_charge_extra
								.setText(String.format(getResources()
										.getString(R.string.free_pile),
										mCloudItem.free_charing_space));
					}

					holder.battCount.setText(String.format(getResources()
							.getString(R.string.all_pile),
							mCloudItem.total_charing_space));

				} else {

					holder.ll_charge.setVisibility(View.INVISIBLE);
				}

				// Price choice. A pile with a charging fee and a priced first fee shows the
				// current time-slot price. A pile with no charging fee, or no pile and no parking
				// fee, shows free. No pile with a parking fee shows the parking rate. Anything
				// else, a charging fee with missing fee data, shows unknown.
				if ((mCloudItem.is_has_pile)
						&& (mCloudItem.pile_fees != null)
						&& (mCloudItem.pile_fees.size() > 0)
						&& (mCloudItem.pile_fees.get(0).total_price != null)
						&& (mCloudItem.is_charging_fee)) {
					holder.parkCash.setText(getFeeMode(mCloudItem.pile_fees));
				} else if ((mCloudItem.is_has_pile && !mCloudItem.is_charging_fee)) {
					holder.parkCash.setText(getContext().getResources()
							.getString(R.string.free));
				} else if (!mCloudItem.is_has_pile && mCloudItem.is_fee) {  
					holder.parkCash.setText(getParkFeeMode(mCloudItem));
				} else if (!mCloudItem.is_has_pile && !mCloudItem.is_fee) {
					holder.parkCash.setText(getContext().getResources()
							.getString(R.string.free));
				} else {
					holder.parkCash.setText(getContext().getResources()
							.getString(R.string.unknow));
				}

				// The operator block overrides the charge visibility set above. A missing or
				// first-party operator shows the self-operated layout with free and total counts;
				// a third party shows its name and only the total.
				if (mCloudItem.current_display_operator != null) {
					if (!mCloudItem.current_display_operator.is_thirdparty) {
						holder.tv_park_operator
								.setText(R.string.self_operator);
						holder.ll_charge.setVisibility(View.VISIBLE);
						holder.ll_self_operator.setVisibility(View.VISIBLE);
						holder.ll_operator.setVisibility(View.GONE);
						if (mCloudItem.is_has_pile) {
							if ("建设中"
									.equals(mCloudItem.building_status)) {

								holder.tv_charge_extra
										.setText(R.string.default_num);
							} else {

								holder.tv_charge_extra
										.setText(String.format(
												getResources().getString(
														R.string.free_pile),
												mCloudItem.free_charing_space));
							}

							holder.battCount.setText(String.format(
									getResources().getString(
											R.string.all_pile),
									mCloudItem.total_charing_space));

						} else {

							holder.ll_charge.setVisibility(View.INVISIBLE);
						}

					} else {

						holder.tv_park_operator
								.setText(mCloudItem.current_display_operator.name);
						holder.ll_charge.setVisibility(View.VISIBLE);

						holder.ll_self_operator.setVisibility(View.GONE);
						holder.ll_operator.setVisibility(View.VISIBLE);

						if (mCloudItem.is_has_pile) {

							holder.tv_total_operator
									.setText(mCloudItem.total_charing_space
											+ "");

						} else {
							holder.ll_charge.setVisibility(View.INVISIBLE);
						}
					}

				} else {
					holder.ll_charge.setVisibility(View.VISIBLE);

					holder.tv_park_operator.setText(R.string.self_operator);
					holder.ll_self_operator.setVisibility(View.VISIBLE);
					holder.ll_operator.setVisibility(View.GONE);
					if (mCloudItem.is_has_pile) {
						if ("建设中".equals(mCloudItem.building_status)) {

							holder.tv_charge_extra
									.setText(R.string.default_num);
						} else {
							holder.ll_charge.setVisibility(View.VISIBLE);
							holder.tv_charge_extra
									.setText(String.format(getResources()
											.getString(R.string.free_pile),
											mCloudItem.free_charing_space));
						}

						holder.battCount.setText(String.format(
								getResources().getString(R.string.all_pile),
								mCloudItem.total_charing_space));

					} else {

						holder.ll_charge.setVisibility(View.INVISIBLE);
					}
				}

			} else if (flag.equals("bike")) {
				holder.tv_park_operator.setVisibility(View.GONE);
				holder.ll_charge.setVisibility(View.GONE);
				holder.ll_bike_detail.setVisibility(View.VISIBLE);
				// Bike pricing takes the first fee's service price and the first pile's fee type.
				// Without pile entries it uses the item's own price and type. "hour" picks the
				// hourly unit string and any other type picks the other unit. With no fee entries
				// the price is unknown.
				if (mCloudItem.is_charging_fee) {
					if ((mCloudItem.pile_fees != null)
							&& (mCloudItem.pile_fees.size() > 0)) {
						if (mCloudItem.charging_piles != null) {
							if (mCloudItem.charging_piles.size() > 0) {
								holder.tv_bike_cost.setText(mCloudItem.pile_fees
										.get(0).service_price
										+ (mCloudItem.charging_piles.get(0).pile_fee_type
												.equals("hour") ? getResources()
												.getString(
														R.string.pile_fee_type_hour)
												: getResources()
														.getString(
																R.string.pile_fee_type_shield)));
							} else {
								holder.tv_bike_cost.setText(mCloudItem.service_price
										+ (mCloudItem.pile_fee_type
												.equals("hour") ? getResources()
												.getString(
														R.string.pile_fee_type_hour)
												: getResources()
														.getString(
																R.string.pile_fee_type_shield)));
							}
						} else {

							holder.tv_bike_cost.setText(mCloudItem.service_price
									+ (mCloudItem.pile_fee_type
											.equals("hour") ? getResources()
											.getString(
													R.string.pile_fee_type_hour)
											: getResources()
													.getString(
															R.string.pile_fee_type_shield)));
						}

					} else {
						holder.tv_bike_cost.setText(R.string.unknow);
					}

				} else {
					holder.tv_bike_cost.setText("充电免费");
				}
				// Bike rows always show total piles and idle ports, whatever the price branch
				// chose.
				holder.tv_bike_pile_num.setText(String.format(
						getResources().getString(R.string.all_pile),
						mCloudItem.total_charing_space));
				holder.tv_bike_free_pile.setText(String.format(
						getResources()
								.getString(R.string.free_pile_port),
						mCloudItem.charging_ports_idle_sum));

			}

			holder.parkDetail.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {

					// Opens the site details screen with the item and flags the details screen
					// reads, including the car/bike mode as search_input_bike.
					Bundle bundle = new Bundle();
					bundle.putInt("edconstants.extra.message.what",
							mCloudItem.id);
					bundle.putString("parkname", mCloudItem.name);
					bundle.putString("flags", "searchparklist");
					bundle.putBoolean("isrefresh", true);
					bundle.putSerializable("edconstants.extra", mCloudItem);
					bundle.putInt("recentpark", mCloudItem.id);
					bundle.putInt("isRefreshLayout", 1);
					bundle.putInt("search_input_bike", intentKey);

					UIUtils.startActivity(SearchResultActivity.this,NewParkDetailsAct.class,false,bundle);

				}
			});

			final ViewHolder holder2 = holder;
			holder.rl_address_navi.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					// Navigation starts directly only when open_range is empty and the restricted
					// icon is hidden; otherwise the user must confirm in a dialog.
					TCAgent.onEvent(getContext(), "ZD_0090_button", "08");
					// 是否在内网内可以进行导航
					if (StringUtils.isEmpty(mCloudItem.open_range)
							&& holder2.mIvIntranetSite.getVisibility() != View.VISIBLE) {

						UIHelper.startNavi(getContext(), mCloudItem);

					} else {

						showHintInsideCanNaviDialog(mCloudItem);

					}

				}
			});

			return convertView;
		}

		private AlertDialog hintNaviDialog;

		private void showHintInsideCanNaviDialog(final ParkItem item) {
			// Both buttons dismiss through the hintNaviDialog field, which is assigned before
			// either can be pressed. The custom view is set after show() so it replaces the
			// content the built dialog installs, and the window is dimmed to 0.6.
			AlertDialog.Builder builder = new AlertDialog.Builder(
					SearchResultActivity.this, R.style.progress_dialog);

			View view = getLayoutInflater()
					.inflate(R.layout.hint_iscan_navi, null);
			RelativeLayout rl_continue_navi = (RelativeLayout) view
					.findViewById(R.id.rl_continue_navi);

			RelativeLayout rl_cancel_navi = (RelativeLayout) view
					.findViewById(R.id.rl_cancel_navi);

			rl_continue_navi.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// 导航
					UIHelper.startNavi(getContext(), item);

					hintNaviDialog.dismiss();

				}
			});

			rl_cancel_navi.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					hintNaviDialog.dismiss();

				}
			});

			hintNaviDialog = builder.create();
			hintNaviDialog.show();
			hintNaviDialog.setContentView(view);
			WindowManager.LayoutParams lp = hintNaviDialog.getWindow()
					.getAttributes();
			lp.dimAmount = 0.6f;
			hintNaviDialog.getWindow().setAttributes(lp);
			hintNaviDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

		}

		private ParkItem getRecentPark(List<ParkItem> parkList) {
			// Returns the first non-null item whose status is not "建设中", or null for an empty list
			// or one with only such items.
			for (Iterator<ParkItem> iterator = parkList.iterator(); iterator
					.hasNext();) {
				ParkItem item = iterator.next();
				if (item != null
						&& !StringUtils.isEquals(
								"建设中",
								item.building_status)) {

					return item;
				}

			}
			return null;
		}

		private void setParkName(ViewHolder holder, ParkItem mCloudItem) {
			// An under-construction site shows the second state label, the recent site shows the
			// first, and other rows show neither.
			boolean showBuilding = StringUtils.isEquals(
					"建设中",
					mCloudItem.building_status);

			if (showBuilding) {
				holder.park_state.setVisibility(View.GONE);
				holder.park_state1.setVisibility(View.VISIBLE);
				holder.parkName.setText(mCloudItem.name);

			} else if (recentPark != null && recentPark.id == mCloudItem.id) {
				// 显示最近点的状态
				holder.park_state1.setVisibility(View.GONE);
				holder.park_state.setVisibility(View.VISIBLE);
				holder.parkName.setText(mCloudItem.name);

			} else {

				holder.park_state.setVisibility(View.GONE);
				holder.park_state1.setVisibility(View.GONE);
				holder.parkName.setText(mCloudItem.name);
			}

			// In keyword mode, except for hot searches, the first occurrence of the keyword in the
			// name turns red. For name "ABC Park" and keyword "Park", the span covers 4 to 8.
			if (keyword != null && !isHot.equals("isHot")) {

				SpannableStringBuilder style = new SpannableStringBuilder(mCloudItem.name);
				// 名称中的关键字高亮显示
				
					int index = mCloudItem.name.indexOf(keyword);

					if (index >= 0) {
						style.setSpan(new ForegroundColorSpan(Color.RED), index, index
								+ keyword.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					}
				

				
				holder.parkName.setText(style);

			}
		}

		private String getParkFeeMode(ParkBatt.ParkItem mCloudItem) {
			// Picks the parking fee for the current time from the day and night windows, falling
			// back to the unknown string when none applies.
			String strTime = StringUtils.getCurrTimeFee(new String[] {
					mCloudItem.day_start, mCloudItem.night_start }, new String[] {
					mCloudItem.daily_end, mCloudItem.night_end }, new String[] {
					mCloudItem.day_fee_mode, mCloudItem.night_fee_mode });
			if (StringUtils.isEmpty(strTime)) {
				strTime = getContext().getResources().getString(
						R.string.unknow);
			}

			return strTime;
		}

		private String getFeeMode(
				List<ParkBatt.ParkItem.PileFee> pile_fees) {
			String strTime;

			// Builds parallel start, end and price arrays, one slot per fee. The matched price
			// gets a per-unit suffix, and no match gives an empty string.
			String[] FeeStart = new String[pile_fees.size()];
			String[] FeeEnd = new String[pile_fees.size()];
			String[] FeeMode = new String[pile_fees.size()];

			for (int i = 0; i < pile_fees.size(); i++) {
				FeeStart[i] = pile_fees.get(i).fee_start;
				FeeEnd[i] = pile_fees.get(i).fee_end;
				FeeMode[i] = pile_fees.get(i).total_price;
			}

			strTime = StringUtils.getCurrTimeFee(FeeStart, FeeEnd, FeeMode);
			if (StringUtils.isEmpty(strTime)) {
				strTime = "";
			} else {
				strTime = strTime + "盾/度";
			}
			return strTime;
		}
		/**
		 * Cached row views filled by getView.
		 */
		class ViewHolder {
			private FontsTextView battCount;
			private FontsTextView parkAddress;
			private FontsTextView parkCash;
			private LinearLayout parkDetail;
			private FontsTextView parkName;
			private TextView parkCommCount;
			private RatingBar parkComment;
			private FontsTextView parkDistance;
			private RelativeLayout rl_address_navi;
			private LinearLayout ll_charge;
			private FontsTextView tv_charge_extra;
			private TextView park_state;

			private TextView park_state1;

			private FontsTextView tv_park_operator;

			private FontsTextView tv_total_operator;
			private LinearLayout ll_self_operator;
			private LinearLayout ll_operator;
			private ImageView mIvIntranetSite;
			private RelativeLayout rl_pager_item;
			private LinearLayout ll_park;
			private LinearLayout ll_bike_detail;
			private FontsTextView tv_bike_cost;
			private FontsTextView tv_bike_free_pile;
			private FontsTextView tv_bike_pile_num;

		}
	}

	/**
	 * 位置改变回调函数
	 */
	@Override
	public void onLocationGet(PositionEntity entity) {

		// The list keeps using the search point as reference; only mMyPosition,
		// EdConstants.mLoacation, address and city come from the device fix.
		myLocation = new LatLng(searchEntity.latitue, searchEntity.longitude);
		lat = new LatLng(searchEntity.latitue, searchEntity.longitude);

		isLocation = true;
		mStartPosition = new LatLng(searchEntity.latitue,
				searchEntity.longitude);

		EdConstants.mLoacation = mMyPosition = new LatLng(entity.latitue,
				entity.longitude);
		address = entity.address; // 当前位置

		city = entity.city; // 当前城市
        
		try {

			// The first fix jumps the camera to the search point at the default zoom and later
			// fixes animate. Camera errors are ignored so the filter still gets built.
			if (mStartPosition != null) {

				CameraUpdate cameraUpate = getLocateCameraUpdate(mStartPosition);
				if (isFirst) {

					aMap.moveCamera(cameraUpate);
					isFirst = false;

				} else {
					aMap.animateCamera(cameraUpate);
				}

			}
		} catch (Exception e) {

		}

		if (myLocation != null && parkAdapter != null) {
			parkAdapter.setLocation(lat);

		}
		// Each fix rebuilds the filter panel through message 7, which in turn shows or hides the
		// list.
		handler.sendEmptyMessage(7);

	}

	/**
	 * 定位失败回调函数
	 */
	@Override
	public void onLocationFailed(int resCode) {
		// Result code 4 shows the network toast, 12 and 32 open the location dialog, other
		// non-zero codes remove the loading view and show the failure toast, and 0 shows nothing.
		if (resCode == 4) {
			UIUtils.showToastSafe(getString(R.string.location_no_good_network));
		} else if (resCode == 12
				|| resCode == 32) {
			DialogUtils.showLocationDialog(this);
		} else if (resCode != 0) {
			rl_park_view.removeView(mloading);
			UIUtils.showToastSafe(getString(R.string.location_failed));
		}
		// The search-point marker is removed from the map here; a marker is re-added at latlng
		// only when that field is set.
		if (mPositionMark != null) {
			mPositionMark.remove();
		}

		if (latlng != null) {
			addLocationMarker(latlng);

		}
	}

	public void addLocationMarker(LatLng location) {
		addLocationMarker(R.drawable.location_marker, location);
	}

	/**
	 * 增加定位圈
	 * 
	 * @param location
	 */
	public void addLocationMarker(int rsId, LatLng location) {
		// Draws a 20 dp location dot centred on the point and stores it as mPositionMark.
		MarkerOptions markerOptions = new MarkerOptions();
		markerOptions.anchor(0.5f, 0.5f);
		markerOptions.position(location);

		Bitmap locationBitmap = ImageUtils
				.drawableToBitmap(getResources().getDrawable(
						R.drawable.location_marker_shape));

		markerOptions.icon(BitmapDescriptorFactory.fromBitmap(ImageUtils
				.zoomBitmap(locationBitmap, UIUtils.dip2px(20),
						UIUtils.dip2px(20))));
		mPositionMark = aMap.addMarker(markerOptions);

	}

	@Override
	public void onRegecodeGet(PositionEntity entity) {
	}

	/**
	 * 地图加载完成后，移动视图并开始定位
	 */
	@Override
	public void onMapLoaded() {
		// Applies the default zoom of 13.5 and tilt of 30 before the first fix, then starts
		// locating.
		mCameraUpdate = CameraUpdateFactory.zoomTo(zoom);
		aMap.moveCamera(mCameraUpdate);
		aMap.moveCamera(CameraUpdateFactory.changeTilt(mapTile));

		startSingleLocate();

	}

	@Override
	public boolean onMarkerClick(Marker m) {

		TCAgent.onEvent(this, "ZD_0080_button", "06");

		// Taps on the search-point marker are ignored. For site markers, the position in sawMarker
		// picks the pager page, offset by one as fillData expects. A marker outside that list
		// rebuilds the pager instead.
		if (!mPositionMark.equals(m)) { // 非定位点

			int currMarkPos = 0;
			if (parkView != null) {

				if (sawMarker != null && sawMarker.size() > 0) {
					boolean contains = false;

					for (int i = 0; i < sawMarker.size(); i++) {
						if (isEquals(sawMarker.get(i).marker, m)) {
							currMarkPos = i;
							contains = true;
							break;

						}

					}

					if (!contains) { // 不在地图视野中的marker
						refreshViewMarker();
						showViewPager(true);

					} else {

						refreshMarker(currMarkPos);
						parkView.setCurrentItem(currMarkPos + 1);// 设置当前page
						reShowPager();

					}

				}

			}
			// Makes the next onCameraChangeFinish skip pager refresh and the centre marker, since
			// this tap moved the camera itself.
			isMarkClick = true;
		}
		// Returning true consumes the tap, so the map does not apply its default marker behaviour.
		return true;
	}

	private void reShowPager() {

		// Only a hidden pager is reopened, with the zoom controls raised above it.
		if (parkView.getVisibility() == View.GONE) {

			refreshPager();
			ViewUtils.setMargins(ll_scale_control, UIUtils.dip2px(20), 0, 0,
					UIUtils.dip2px(LOCATE_HEIGHT));

		}
	}

	private boolean isEquals(Marker marker, Marker mCenterMark) {
		// Markers match only when both coordinates are exactly equal.
		return marker.getPosition().latitude == mCenterMark.getPosition().latitude
				&& marker.getPosition().longitude == mCenterMark.getPosition().longitude;

	}

	@Override
	public void onCameraChange(CameraPosition arg) {

		// A moving camera removes the temporary centre marker, but only while page 1 has been
		// selected at most once since the pager was last rebuilt.
		if (mCenterMarker != null&&twice<=1) {

			mCenterMarker.remove();
			mCenterMarker = null;

		}

	}

	@Override
	public void onCameraChangeFinish(CameraPosition position) {
		// lat follows the camera target, so later overlay refreshes and centre markers use where
		// the user has panned to.
		lat = position.target;

		if (!isFirst) {

			if (fillFirst) {
				fillFirst = false;
			}

			if (isMarkClick) {
				isMarkClick = false;
			} else {
				// The pager is refreshed from the new view only when no position marker exists, an
				// overlay is loaded, and the screen was not opened on a given search point. true ?
				// !userHide : userHide always yields !userHide.
				if (mPositionMark == null && mPoiCloudOverlay != null
						&& !"mNotShow".equals(isShowRed)) {
					refreshViewMarker();
					showViewPager(true ? !userHide : userHide);
				}

				// The camera move caused by a location fix skips the centre marker once; other
				// moves drop one at the new target if none is shown.
				if (isLocation) {
					isLocation = false;

				} else if (!"mNotShow".equals(isShowRed)
						&& mCenterMarker == null && !isFirst) {

					mCenterMarker = aMap.addMarker(new MarkerOptions()
							.anchor(0.5f, 0.5f)
							.icon(BitmapDescriptorFactory.fromBitmap(ImageUtils
									.zoomBitmap(this,
											R.drawable.red_current_position_circle,
											30, 30))).position(lat));

				}
			}

		}
	}

	/**
	 * Old markers are cleared, except by an empty later page, which keeps those already shown.
	 * An empty result leaves parkList and the old overlay reference unchanged, so only a non-empty
	 * result replaces the pager data.
	 */
	private void initPoiCloudOverlay(final List<ParkBatt.ParkItem> itemList) {
		// Old markers are removed for page 1 or a non-empty result.
		if (mPoiCloudOverlay != null && (pageId == 1 || itemList.size() > 0)) {
			mPoiCloudOverlay.removeAll();
		}

		if (itemList.size() > 0 && itemList != null) {
			parkList = itemList;
			// A non-empty result builds a fresh overlay from these items, adds up to parkBat
			// markers around lat, and rebuilds the pager.
			mPoiCloudOverlay = new ResultPoiOverlay(this, aMap, itemList,
					false, intentKey);
			mPoiCloudOverlay.addAll(parkBat, null, lat, false);
			refreshViewMarker();
			showViewPager(true);
		}

	}

	private void defaultView() {
		// Ends the refresh spinner and removes every overlay view from both containers; removing a
		// view that is not attached does nothing.
		pfl_refresh.refreshComplete();

		rl_refresh.removeView(mloading);
		rl_refresh.removeView(netView);
		rl_refresh.removeView(serverErrowView);
		rl_refresh.removeView(emptyView);
		rl_park_view.removeView(mloading);

	}

	/**
	 * Read from preferences key "parkbatstate" (default 5) on each resume and passed to the
	 * overlay's addAll.
	 */
	private int parkBat = 5;

	private int RAIDUS = 5;
	/**
	 * Default zoom for location moves; mapTile is the tilt applied when the map loads.
	 */
	private float zoom = 13.5f;

	private int mapTile = 30;

	/**
	 * 距离排序
	 * 
	 * @param parkLists
	 */
	private void sort(List<ParkItem> parkLists) {
		// Ascending by current_distance; equal distances compare as 0.
		Collections.sort(parkLists, new Comparator<ParkBatt.ParkItem>() {

			@Override
			public int compare(ParkItem parkCurr, ParkItem parkNext) {
				return parkCurr.current_distance == parkNext.current_distance ? 0
						: parkCurr.current_distance > parkNext.current_distance ? 1
								: -1;

			}
		});

	}

	protected View getServerErrowView() {
		return ViewUtils.getErrorNetView(R.layout.no_server_error);
	}

	@Override
	public void onUp(View view) {

	}

	@Override
	protected void onResume() {
		// Re-read on every resume so the next overlay built uses the current preference.
		int newParkBat = SPUtils.getInt(this,
				"parkbatstate", 5);

		if (parkBat != newParkBat) {
			parkBat = newParkBat;
		}

		super.onResume();
		// MapView needs the activity's lifecycle calls passed on, as in onCreate, onPause and
		// onDestroy.
		mapView.onResume();

		TCAgent.onPageStart(this, "ZD_0080_page");

	}

	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
		TCAgent.onPageEnd(this, "ZD_0080_page");
	}

	@Override
	protected void onDestroy() {
		// The listener is removed before the shared location task is destroyed, so no fix reaches
		// this finished activity.
		mLocationTask.removeOnLocationGetListener(this);
		super.onDestroy();
		mapView.onDestroy();
		mLocationTask.onDestroy();
		LocalBroadcastManager.getInstance(this).unregisterReceiver(
				freshenFilterState);

	}

	@Override
	public void onDataChange(List<ParkItem> data) {
		// New sort results go through setmDatas, so on page 1 they replace the list and past page
		// 1 they are appended. The list then scrolls to the top.
		if (parkAdapter != null) {
			parkAdapter.setmDatas(data);
			parkAdapter.notifyDataSetChanged();
			find_park_list.setBackgroundColor(Color.parseColor("#eeeeee"));
			find_park_list.setSelection(0);

		}

	}

	int downX = 0;
	int downY = 0;

	@Override
	public void onTouch(MotionEvent motionEvent) {
		int moveX;
		int moveY;
		switch (motionEvent.getAction()) {
		case MotionEvent.ACTION_DOWN:

			downX = (int) motionEvent.getX();
			downY = (int) motionEvent.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			moveX = (int) (motionEvent.getX() - downX);
			moveY = (int) (motionEvent.getY() - downY);
			if (Math.abs(moveY) > mMinDis || Math.abs(moveX) > mMinDis) {
				hideViewPager();
				showCenter = true;
			}
			break;
		case MotionEvent.ACTION_UP:

			hideViewPager();

			break;
		default:
			break;
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK: {
			// The back key closes with the same slide animation as the title button but sends no
			// filter-reset broadcast.
			finish();
			overridePendingTransition(R.anim.push_menu_in, R.anim.push_left_out);
			break;

		}
		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	int mMinDis = 5;
	/**
	 * Runs only after initFilter has created fv. Under fv's key prefixes it clears the temporary
	 * sort, resets temporary state to false and permanent state to true, and removes the default
	 * sort.
	 */
	private BroadcastReceiver freshenFilterState = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (fv != null) {
				SPUtils.removeOr(fv.DIVISION_TEMP + "SELECT_SORT");

				SPUtils.removeOr(fv.DIVISION_DEFAULT + "TEMP_STATE");
				SPUtils.saveBooleanOr(fv.DIVISION_DEFAULT + "TEMP_STATE",
						false); // 恢复默认
				SPUtils.removeOr(fv.DIVISION_DEFAULT + "FOREVER_STATE");
				SPUtils.saveBooleanOr(fv.DIVISION_DEFAULT + "FOREVER_STATE",
						true);
				SPUtils.removeOr(fv.DIVISION_DEFAULT + "SELECT_SORT");

			}

		}

	};

	public void searchResult() {

		// Hides the list panel when rl_flag is visible, both before and after the marker is
		// placed.
		if (rl_flag.getVisibility() == View.VISIBLE) {
			hideList(); // 隐藏列表
		}
		if (mPositionMarkRed != null) {
			mSortFlag = false;
			mShowSearchDistance = false;

			loadmore_view.setVisibility(View.VISIBLE);

			mIsRefreshList = false;
			isShowRed = "mIsShow";
			searchText.setText("");
		}
		// getExtras() is dereferenced directly, so this screen expects extras. Without a "point"
		// the fixed fallback coordinate is used and isShowRed allows pager and centre-marker
		// updates.
		searchEntity = (PositionEntity) getIntent().getExtras().getSerializable("point");

		if (searchEntity == null) {

			isShowRed = "mIsShow";
			searchEntity = new PositionEntity(31.230416, 121.473701);

		} else if (keyword != null) {

			isShowRed = "mNotShow";
			searchText.setText(keyword);

		} else {

			isShowRed = "mNotShow";
			searchText.setText(searchEntity.address);
		}

		resultLat = new LatLng(searchEntity.latitue, searchEntity.longitude);

		lat = resultLat;

		markerOption = new MarkerOptions();
		markerOption.anchor(0.5f, 0.5f);

		markerOption.position(resultLat);

		Bitmap locationBitmaps = ImageUtils.drawableToBitmap(getResources()
				.getDrawable(R.drawable.red_current_position_circle));
		markerOption.icon(BitmapDescriptorFactory.fromBitmap(ImageUtils
				.zoomBitmap(locationBitmaps, UIUtils.dip2px(30),
						UIUtils.dip2px(30))));
		// The search point gets a 30 dp red marker stored as mPositionMark, and the camera jumps
		// to it at a fixed zoom of 11.9.
		mPositionMark = aMap.addMarker(markerOption);

		// 移动地图中心到 目标坐标
		aMap.moveCamera(getLocateCameraUpdateAllMarkers(lat));
		
		mLatLngSearch = resultLat;

		if (rl_flag.getVisibility() == View.VISIBLE) {
			hideList(); // 隐藏列表
		}

	}

	private String city;

	private LatLng getLatlng(String lastLocation) {
		// Parses "lat&lng", so "10.5&20.25" gives LatLng(10.5, 20.25).
		String[] locationStr = lastLocation.split("&");
		return new LatLng(Double.valueOf(locationStr[0]),
				Double.valueOf(locationStr[1]));
	}

	private CameraUpdate getCameraUpdate(LatLng latlng) {
		// Pans to the point while keeping the current zoom, tilt and bearing.
		return CameraUpdateFactory
				.newCameraPosition(new CameraPosition(latlng, aMap
						.getCameraPosition().zoom, aMap.getCameraPosition().tilt,
						aMap.getCameraPosition().bearing));
	}

	private CameraUpdate getLocateCameraUpdate(LatLng latlng) {
		// Moves to the point at the default zoom while keeping the current tilt and bearing.
		return CameraUpdateFactory
				.newCameraPosition(new CameraPosition(latlng, zoom, aMap
						.getCameraPosition().tilt, aMap.getCameraPosition().bearing));
	}

	private CameraUpdate getLocateCameraUpdateAllMarkers(LatLng latlng) {
		// Moves to the point at fixed zoom 11.9, which is wider than the default zoom, while
		// keeping tilt and bearing.
		return CameraUpdateFactory
				.newCameraPosition(new CameraPosition(latlng, 11.9f, aMap
						.getCameraPosition().tilt, aMap.getCameraPosition().bearing));
	}

}
