package com.alterex.eagle.frgaments;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.alterex.eagle.PageViewURL;
import com.alterex.eagle.R;
import com.alterex.eagle.activities.MainActivity;
import com.alterex.eagle.amap.BikePoiOverlay;
import com.alterex.eagle.amap.LocationTask;
import com.alterex.eagle.amap.OnLocationGetListener;
import com.alterex.eagle.amap.pointculster.ClusterClickListener;
import com.alterex.eagle.amap.pointculster.ClusterOverlay;
import com.alterex.eagle.constants.EdConstants;
import com.alterex.eagle.http.task.DjHttpRespHandler;
import com.alterex.eagle.http.task.TaskMgr;
import com.alterex.eagle.model.ActivityItems;
import com.alterex.eagle.model.BaseViewModel;
import com.alterex.eagle.model.ParkBatt;
import com.alterex.eagle.model.map.Filter;
import com.alterex.eagle.model.map.RequestFilter;
import com.alterex.eagle.tools.ImageUtils;
import com.alterex.eagle.tools.SPUtils;
import com.alterex.eagle.tools.StringUtils;
import com.alterex.eagle.tools.UIUtils;
import com.alterex.eagle.tools.Utils;
import com.alterex.eagle.tools.ViewUtils;
import com.alterex.eagle.view.map.CheckViewNew;
import com.alterex.eagle.view.map.FilterView;
import com.loopj.android.http.RequestParams;

import in.srain.cube.views.ptr.PtrDefaultHandler2;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.header.MaterialHeader;
import java.util.List;

public class ParkAmapFragment extends Fragment implements OnLocationGetListener, AMap.OnMapLoadedListener, ClusterClickListener, View.OnClickListener, MainActivity.OnTouchAmapFragmentListener, BikePoiOverlay.OnBikeMarkerClickListener {
	private MapView mapView;
	private AMap aMap;
	private UiSettings mUiSettings;
	private MainActivity mAct;
	private boolean isVisible;
	private boolean flag;
	private LocationTask mLocationTask;
	private RelativeLayout.LayoutParams params;
	private RelativeLayout rl_car, rl_bike;
	//server error view / empty data view / net error view / list loading
	private View serverErrowView, emptyView, netView, listLoading;
	private View bikeNoDataView;
	private LatLng latlng, myLocation;
	// 自定义搜索页面组件
	private View title_park_list;
	private ImageButton mBtnSearchIcon;
	private TextView mTvParkTitle;
	private RelativeLayout rl_refresh;
	private View mListLoading;
	private ListView find_park_list;
	private MaterialHeader refreshFooter;
	private boolean isStop = false;
	private ImageView iv_park_list;
	private CheckViewNew rl_sort_score;
	private PtrFrameLayout pfl_refresh;
	private int pageId = 1;
	private boolean isrefresh = true;
	private ImageButton mBtnParkMap;
	// Amap组件
	private ClusterOverlay mPoiCloudOverlay;
	private BikePoiOverlay mPoiOverlay;
	private String carOrBike;
	private List<ParkBatt.ParkItem> parkItemList;
	private String info = "";
	private boolean isResultShow = false;
	// activity bar on the map
	private RelativeLayout rl_acts_bar;
	private RelativeLayout rl_close;
	private ViewFlipper viewfli;
	private List<ActivityItems.Acts> mapActs;
	// filter
	public FilterView fv;
	public long startTimeFv;
	private RequestFilter mRequestFilter = new RequestFilter();
	private boolean isUp = false, isDown = false;
	// car and bike switch tabs
	private RadioGroup rgTab;
	private View actView;
	// first visible list item of the last scroll event
	private int oldVisibleItem = 0;

	/**
	 * Requires the fragment to be attached; getActivity() is null otherwise.
	 */
	public int getScreenHeight() {
        @SuppressWarnings("deprecation")
		DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindow().getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.heightPixels;
    }
	/**
	 * Requires the fragment to be attached; getActivity() is null otherwise.
	 */
	public int getScreenWidth() {
		@SuppressWarnings("deprecation")
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindow().getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;
    }
	private void initError() {
		netView = getEmptyView(R.layout.loading_page_error);
		/** 刷新按钮 **/
		netView.findViewById(R.id.page_bt).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pfl_refresh.autoRefresh();
			}
		});
		emptyView = View.inflate(this.mAct, R.layout.no_data_new_park, null);
		serverErrowView = getServerErrowView();
		bikeNoDataView = UIUtils.getBikeNoDataView(R.drawable.default_page_nostation_icon, getString(R.string.not_data_list_park), 0);
	}
	private void requesrListData() {
		// A view can have only one parent, so mListLoading is detached before being added again;
		// adding a view that still has a parent throws.
		ViewUtils.removeSelfFromParent(mListLoading);
		rl_refresh.addView(mListLoading, params);
		if (rl_car.getVisibility() == View.VISIBLE) {
			searchParkPiles(myLocation, PageViewURL.PARKING_AREAS_ALL, pfl_refresh, true, false);
		} else if (rl_bike.getVisibility() == View.VISIBLE) {
			// Any exception from clearing the bike list is ignored so that the reload below still
			// runs.
			try {
				parkItemList.clear();
			} catch (Exception e) {
			}
			// Bike reload always restarts from the first page and scrolls the list back to the
			// top.
			pageId = 1;
			find_park_list.smoothScrollToPosition(0);
			searchParkPiles(myLocation, PageViewURL.BIKE_PARKING_AREAS_ALL, pfl_refresh, false, true);
		}
	}
	/**
	 * Builds the error view; its button starts a single location fix
	 */
	protected View getEmptyView(int layoutId) {
		//init the empty view
		View mEmpty = ViewUtils.getErrorNetView(layoutId);
		TextView page_bt = (TextView) mEmpty.findViewById(R.id.page_bt);
		// The button is made visible here whatever its visibility in the layout.
		page_bt.setVisibility(View.VISIBLE);
		page_bt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startSingleLocate();
			}
		});
		return mEmpty;
	}
	private void initParkListView(View mView) {
		/* 列表 */
		mBtnSearchIcon = (ImageButton) mView.findViewById(R.id.ibtn_search_icon);
		title_park_list = mView.findViewById(R.id.title_park_list);
		title_park_list.setOnClickListener(this);
		mBtnSearchIcon.setVisibility(View.VISIBLE);
		mTvParkTitle = (TextView) mView.findViewById(R.id.tv_park_title);
		mTvParkTitle.setVisibility(View.VISIBLE);
		iv_park_list = (ImageView) mView.findViewById(R.id.iv_park_list);
		iv_park_list.setVisibility(View.VISIBLE);
		mBtnParkMap = (ImageButton) mView.findViewById(R.id.ibtn_park_map);
		mBtnParkMap.setVisibility(View.VISIBLE);
		pfl_refresh = (PtrFrameLayout) mView.findViewById(R.id.rl_slide_parent);
		rl_sort_score = (CheckViewNew) mView.findViewById(R.id.rl_sort_score);
		find_park_list = (ListView) mView.findViewById(R.id.find_park_list);
		rl_refresh = (RelativeLayout) mView.findViewById(R.id.rl_refresh);
		// filter view
		fv = (FilterView) mView.findViewById(R.id.fv);
		// carOrBike follows whichever panel is visible now and is later passed to the filter
		// setting; if neither panel is visible it keeps its previous value.
		if (rl_car.getVisibility() == View.VISIBLE) {
			carOrBike = "car";
		} else if (rl_bike.getVisibility() == View.VISIBLE) {
			carOrBike = "bike";
		}
		initParkListView();
		initParkLoadingView();
		initParkScroll();
		initParkRefresh();
		mBtnSearchIcon.setOnClickListener(this);
		mBtnParkMap.setOnClickListener(this);
	}
	private void initFilter() {
		Filter setting = fv.getSetting();
		setting.setmAct(mAct);
		setting.setKey("HOME");
		setting.setCarOrBike(carOrBike);
		setting.setAddres(EdConstants.mLocalState);
		setting.setCity(EdConstants.mLocalCity);
		fv.setFilterView(setting);
		// 筛选点击事件回调接口
		fv.setOnKeyClickListener(new FilterView.OnKeyClickListener() {
			@Override
			public void onClick(RequestFilter requestFilter) {
				long endTime = System.currentTimeMillis();
				info += "筛选SP所用时间:"+(endTime-startTimeFv)+"ms\n";
				UIUtils.showIsToastSafe(info);
				// The new filter is stored before message 17 is sent and before the refresh or
				// sort request starts.
				mRequestFilter = requestFilter;
				handler.sendEmptyMessage(17);
				if (rl_refresh.getVisibility() == View.VISIBLE) {
					pfl_refresh.autoRefresh();
				}
				// 车模式下
				if (rl_car.getVisibility() == View.VISIBLE) {
					if (mPoiCloudOverlay != null) {
						mPoiCloudOverlay.over = 0;
						mPoiCloudOverlay.flag = 3;
						mPoiCloudOverlay.onDestroy();
						aMap.clear();
					}
					requestSort(PageViewURL.SEARCH_CAR_IDS, mRequestFilter.ranger);
				}
				// bike mode
				else if (rl_bike.getVisibility() == View.VISIBLE) {
					if (mPoiOverlay != null) {
						mPoiOverlay.over = 0;
						mPoiOverlay.removeAll();
						aMap.clear();
						
					}
					requestSort(PageViewURL.SEARCH_BIKE_IDS, mRequestFilter.ranger);
				}
			}
		});
		// 筛选标题页码监听器
		fv.setOnKeyMappingClickListener(new FilterView.OnKeyMappingClickListener() {
			@Override
			public void onKeyMapping(int visible) {
				// VISIBLE hides the tabs and rebuilds the filter setting with the current mode and
				// location; GONE shows the tabs again; any other value is ignored.
				switch (visible) {
					case View.VISIBLE:
						rgTab.setVisibility(View.GONE);
						Filter setting = fv.getSetting();
						setting.setmAct(mAct);
						setting.setKey("HOME");
						setting.setCarOrBike(carOrBike);
						setting.setAddres(EdConstants.mLocalState);
						setting.setCity(EdConstants.mLocalCity);
						fv.setFilterView(setting);
						break;
					case View.GONE:
						rgTab.setVisibility(View.VISIBLE);
						break;
				}
			}
		});
	}
	private void initParkRefresh() {
		// Header and footer are separate MaterialHeader views, and each is registered as a UI
		// handler so it follows the pull state.
		MaterialHeader refreshHead = UIUtils.getRefreshView(getActivity(), pfl_refresh);
		pfl_refresh.setHeaderView(refreshHead);
		pfl_refresh.addPtrUIHandler(refreshHead);
		refreshFooter = UIUtils.getRefreshView(getActivity(), pfl_refresh);
		pfl_refresh.setFooterView(refreshFooter);
		pfl_refresh.addPtrUIHandler(refreshFooter);
		pfl_refresh.setPtrHandler(new PtrDefaultHandler2() {
			@Override
			public void onLoadMoreBegin(PtrFrameLayout frame) {
				// pageId is increased before the request, so the load-more request asks for the
				// next page.
				pageId++;
				if (rl_car.getVisibility() == View.VISIBLE) {
					searchParkPiles(myLocation, PageViewURL.PARKING_AREAS_ALL, pfl_refresh, false, false);
				} else if (rl_bike.getVisibility() == View.VISIBLE) {
					searchParkPiles(myLocation, PageViewURL.BIKE_PARKING_AREAS_ALL, pfl_refresh, false, false);
				}
			}
			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				// A pull-down refresh always restarts at page 1.
				pageId = 1;
				if (rl_car.getVisibility() == View.VISIBLE) {
					searchParkPiles(myLocation, PageViewURL.PARKING_AREAS_ALL, pfl_refresh, false, true);
				} else if (rl_bike.getVisibility() == View.VISIBLE) {
					searchParkPiles(myLocation, PageViewURL.BIKE_PARKING_AREAS_ALL, pfl_refresh, false, true);
				}
			}
			@Override
			public boolean checkCanDoLoadMore(PtrFrameLayout frame, View content, View footer) {
				// Load-more is allowed only while isrefresh is true and the list can still be
				// pulled up.
				return isrefresh ? PtrDefaultHandler2.checkContentCanBePulledUp(frame, content, footer) : false;
			}
			@Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Refresh is allowed only when the content can be pulled down.
                return PtrDefaultHandler2.checkContentCanBePulledDown(frame, content, header);
            }
		});
	}
	/**
	 * Hides or shows the car/bike tabs as the park list scrolls
	 */
	private void initParkScroll () {
		find_park_list.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// These flags are only set here and never reset in this class.
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN :
						isDown = true;
						break;
					case MotionEvent.ACTION_UP :
						isUp = true;
						break;
				}
				return false;
			}
		});
		find_park_list.setOnScrollListener(new AbsListView.OnScrollListener(){
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
					case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
						isStop = true;
						break;
					case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
						isStop = false;
						break;
				}
			}
			@Override
			public void onScroll (AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Direction is judged against the first visible item of the previous event:
				// scrolling down hides the tabs, scrolling up shows them, and no change leaves
				// them as they are.
				if(firstVisibleItem > oldVisibleItem) {
					rgTab.setVisibility(View.GONE);
				} else if ( firstVisibleItem < oldVisibleItem) {
					rgTab.setVisibility(View.VISIBLE);
				} else if (firstVisibleItem > oldVisibleItem && (isUp || isDown)) {
					rgTab.setVisibility(View.GONE);
				} else if (firstVisibleItem > oldVisibleItem && isStop) {
					rgTab.setVisibility(View.GONE);
				}
				// Updated after the comparison so the next event compares against this one.
				oldVisibleItem = firstVisibleItem;
			}
		});
	}
	private void initParkLoadingView() {
		// Two separate loading views are kept because one view cannot sit in two parents at once.
		listLoading = ViewUtils.getLoadingView();
		mListLoading = ViewUtils.getLoadingView();
	}
	/**
	 * list style for parkList listview
	 */
	private void initParkListView() {
		find_park_list.setVisibility(View.GONE);
		// Dividers are 0.33dp thick and the list has no padding.
		find_park_list.setDividerHeight(UIUtils.dip2px(0.33));
		find_park_list.setPadding(0, 0, 0, 0);
	}
	/**
	 * 初始化地图及参数配置
	 */
	public void setUpMap() {
		// 初始化单次定位类
		mLocationTask = new LocationTask(getActivity());
		mLocationTask.setOnLocationGetListener(this);
		aMap.setOnMapLoadedListener(this);
		aMap.setOnMapClickListener(new AMap.OnMapClickListener() {
			@Override
			public void onMapClick(LatLng latLng) {
				if (rl_bike.getVisibility() == View.VISIBLE) {
					hideBikeMarker();
				} else if (rl_car.getVisibility() == View.VISIBLE) {
					hideMarkerAndView();
				}
			}
		});
		// Tilt, rotate and the built-in zoom buttons are turned off.
		mUiSettings.setTiltGesturesEnabled(false);
		mUiSettings.setRotateGesturesEnabled(false);
		mUiSettings.setZoomControlsEnabled(false);
		String lastLocation = SPUtils.getString(getActivity(), "lastlocation", null);
		// The camera is positioned here only when getAPNType returns -1; in that case the saved
		// "lastlocation" is used if present, otherwise a fixed coordinate.
		if (Utils.getAPNType(getActivity()) == -1) {
			if (lastLocation != null) {
				latlng = getLatlng(lastLocation);
				aMap.animateCamera(getCameraUpdate(latlng));
			} else {
				// The fallback jumps without animation and also places the location marker there,
				// while the saved-location branch adds no marker.
				aMap.moveCamera(getCameraUpdate(new LatLng(31.230416, 121.473701)));
				addFirstLocationMarker(new LatLng(31.230416, 121.473701));
			}
		}
	}
	/**
	 * 自定义定位Marker MarkerOptions
	 */
	private MarkerOptions initOpitions(LatLng location) {
		MarkerOptions markerOptions = new MarkerOptions();
		markerOptions.position(location);
		Bitmap locationBitmap = ImageUtils.drawableToBitmap(getResources().getDrawable(R.drawable.location_marker_shape));
		// The location icon is scaled to a 20dp by 20dp square.
		markerOptions.icon(BitmapDescriptorFactory.fromBitmap(ImageUtils.zoomBitmap(locationBitmap, (int) UIUtils.dip2px(20), (int) UIUtils.dip2px(20))));
		return markerOptions;
	}
	/**
	 * 设置地图页面显示Activity
	 */
	private void startActsTask(PageViewURL pvu) {
		// The bar stays hidden until the response has been bound by setActData.
		rl_acts_bar.setVisibility(View.GONE);
		RequestParams params = new RequestParams();
		params.put("type", 0);
		TaskMgr.doGet(getActivity(), pvu, params, new DjHttpRespHandler(true) {
			@Override
			public void onSuccess(List<? extends BaseViewModel> list) {
				super.onSuccess(list);
				// Any exception while storing or binding the list is ignored.
				try {
					mapActs = (List<ActivityItems.Acts>) list;
					setActData();
				} catch (Exception e) {

				}
			}
		});
	}
	/**
	 * 绑定换地图页面显示Activity
	 */
	private void setActData() {
		// A null or empty list keeps the bar hidden and adds no views.
		if (mapActs == null || mapActs.size() == 0) {
			rl_acts_bar.setVisibility(View.GONE);
			return;
		}
		rl_acts_bar.setVisibility(View.VISIBLE);
		// The flipper click listener is cleared while items are added and set again after the
		// loop.
		viewfli.setOnClickListener(null);
		for (ActivityItems.Acts act : mapActs) {
			View actView = UIUtils.inflate(R.layout.item_activities_map_top);
			TextView tv = (TextView) actView.findViewById(R.id.tv_activity_map);
			// tag_name（可能有值，可能没值）。
			TextView tv_tag_map  = (TextView) actView.findViewById(R.id.tv_tag_map);
			// The tag label is shown only when tag_name is non-empty.
			if (StringUtils.isEmpty(act.tag_name)) {
				tv_tag_map.setVisibility(View.GONE);
			} else {
				tv_tag_map.setVisibility(View.VISIBLE);
				tv_tag_map.setText(act.tag_name);
			}
			tv.setPivotX(13);
			tv.setText(act.title);
			viewfli.addView(actView);
		}
		rl_acts_bar.setVisibility(View.VISIBLE);
		rl_close.setOnClickListener(this);
		viewfli.setOnClickListener(this);
		viewfli.setInAnimation(getActivity(), R.anim.push_up_in);
		viewfli.setOutAnimation(getActivity(), R.anim.push_up_out);
		// Flipping starts only after every item has been added and the animations have been set.
		viewfli.startFlipping();
	}
	@Override
	public void onStart() {
		super.onStart();
		// isVisible is set on every start, before the broadcast is sent.
		isVisible = true;
		LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent("is.charging.icon"));
	}
	@Override
	public void onResume() {
		super.onResume();
		// Message 17 is sent again on resume only when isResultShow is true.
		if (isResultShow) {
			handler.sendEmptyMessage(17);
		}
		getActivity().sendBroadcast(new Intent("com.alterex.edgle.action.charge_end.one"));
		// The AMap MapView needs the host's lifecycle calls forwarded to it to resume drawing.
		mapView.onResume();
	}
}
