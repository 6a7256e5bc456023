/*
 * Shows driving routes from the current location to a parking item passed in the intent, and lets
 * the user pick one and start navigation. After onCreate, a delayed handler message asks the
 * shared RouteTask to search routes for UIHelper.mode. Each result arrives through
 * onRouteCalculate and is collected in mDrivePaths until modeSize results exist; then
 * DrivingRouteOverlay draws them and initGroup builds one radio button per distinct route.
 * Checking a button restyles that route's polylines and marker and records it in mCurrRoute, which
 * startLocalNavi hands to AMapNavi along with the start and end points kept in UIHelper's shared
 * lists. The activity registers itself with RouteTask, AMapNavi (through TTSController) and
 * EdConstants.ROUTETASKACT on creation, and undoes these in onDestroy.
 */
package com.alterex.eagle.amap.navi;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.TextAppearanceSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.model.NaviLatLng;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.RideRouteResult;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkRouteResult;
import com.alterex.eagle.R;
import com.alterex.eagle.amap.RouteTask;
import com.alterex.eagle.amap.TTSController;
import com.alterex.eagle.constants.EdConstants;
import com.alterex.eagle.model.ParkBatt;
import com.alterex.eagle.model.RouteLine;
import com.alterex.eagle.tools.DialogUtils;
import com.alterex.eagle.tools.SPUtils;
import com.alterex.eagle.tools.UIHelper;
import com.alterex.eagle.tools.UIUtils;
import com.alterex.eagle.tools.ViewUtils;
import com.alterex.eagle.view.FontsTextView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/**
 * The activity itself is the callback target for clicks, map load, TTS route callbacks, RouteTask
 * results, radio check changes and RouteSearch results.
 */
public class NaviRouteActivity extends Activity implements View.OnClickListener,
		AMap.OnMapLoadedListener, TTSController.OnCalculateRouteListener,
		RouteTask.OnRouteCalculateListener, CompoundButton.OnCheckedChangeListener, RouteSearch.OnRouteSearchListener {
	public static int MROUTE_CODE = 0X99;
	private MapView mMapView;
	private RelativeLayout rl_left, rl_right;
	private ImageButton gl_left;
	private FontsTextView text_title, gl_right;
	private FontsTextView tv_park_distance;
	private FontsTextView tv_park_address;
	private FontsTextView tv_park_name;
	private LinearLayout ll_info;
	private RelativeLayout rl_navi;
	private ParkBatt.ParkItem mItem;
	private AMap mAmap;
	private ImageButton btn_scale_add, btn_scale_desc, ibtn_relocation;
	private AlertDialog alertDialog;
	private ProgressDialog progDialog;
	private LatLng lat;
	private FrameLayout fl_map_select;// 以弹出形式选择地图
	private LinearLayout routeMapWhole;
	private LinearLayout ll_layout_chose; // 选择地图的线性容器
	private RelativeLayout rl_header_navi;// 内置导航
	private RelativeLayout rl_gaode_navi;// 高德导航
	private RelativeLayout rl_baidu_navi;// 百度导航

	private TTSController ttsController;

	/**
	 * 用于显示当前路线的轨迹
	 */
	private DrivingRouteOverlay drivingOverlay;

	/**
	 * 路由结果的里程，路况等信息显示列表
	 */
	public List<RouteLine> mRouteLines = new ArrayList<RouteLine>();
	/**
	 * Distances of routes that already have a radio button; initGroup uses it to skip a route
	 * whose distance equals one already shown, and clears it on each rebuild.
	 */
	private List<Float> distances = new ArrayList<Float>();
	public List<RadioButton> radioGroup=new ArrayList<RadioButton>();
	private String data;
	private LatLonPoint startPoint;
	private LatLonPoint endPoint;
	/**
	 * 启动页面时的Intent标志
	 */
	private int flags;
	/**
	 * 需要规划完成的路线数量
	 */
	private int modeSize;
	private int index = 0;
	/**
	 * Holds one DrivePath per route result, keyed by its RouteLine; ordering and key equality come
	 * from RouteLine's comparison, so a key that compares equal to an existing one replaces it
	 * without raising the count that initNavi checks against modeSize.
	 */
	private TreeMap<RouteLine, DrivePath> mDrivePaths = new TreeMap<RouteLine, DrivePath>();
	/**
	 * 地图是否加载完毕
	 */
	private boolean mIsMapLoaded = false;
	/**
	 * Route of the currently checked radio button, set in onCheckedChanged; while it is null,
	 * startLocalNavi only shows an error toast.
	 */
	private RouteLine mCurrRoute;
	private DriveRouteResult mDriveRouteResult;
	/**
	 * 驾车路径规划类型
	 */
	private final int ROUTE_TYPE_DRIVE = 2;
	private RouteSearch mRouteSearch;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_route);
		// Registered before any search is started so results always have a listener; removed again
		// in onDestroy.
		RouteTask.getInstance(this).addRouteCalculateListener(this);
		// Static reference to the live instance; onDestroy clears it only if it still points to
		// this activity.
		EdConstants.ROUTETASKACT =this;
		// Extras must be read before initView, which dereferences mItem to fill the name, address
		// and distance fields.
		getExtra();
		initView(savedInstanceState);
		// The search is not started here but 500 ms later, through the handler, so startRoute runs
		// on the main thread once the message arrives.
		handler.sendEmptyMessageDelayed(ROUTE_CALCULATE_CODE,500);
	}

	private static final int ROUTE_CALCULATE_CODE = 1;
	/**
	 * Main-thread handler whose only message, ROUTE_CALCULATE_CODE, runs startRoute.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case ROUTE_CALCULATE_CODE:
				startRoute();
				break;
			}
		}

	};

	/**
	 * Searches the default driving mode through RouteSearch directly instead of RouteTask; the
	 * result comes back through onDriveRouteSearched. Like startRoute, it appends the current and
	 * destination points to UIHelper's shared lists.
	 */
	private void newNaviRoute() {
		startPoint = new LatLonPoint(EdConstants.mLoacation.latitude,
				EdConstants.mLoacation.longitude);
		endPoint = mItem.getLatLonPoint();

		LatLonPoint latLonPoint = new LatLonPoint(mItem.address.latitude,
				mItem.address.longitude);
		NaviLatLng mNaviStart = new NaviLatLng(
				EdConstants.mLoacation.latitude, EdConstants.mLoacation.longitude);
		NaviLatLng mNaviEnd = new NaviLatLng(latLonPoint.getLatitude(),
				latLonPoint.getLongitude());
		UIHelper.mStartPoints.add(mNaviStart);
		UIHelper.mEndPoints.add(mNaviEnd);

		mRouteSearch = new RouteSearch(this);
		mRouteSearch.setRouteSearchListener(this);
		searchRouteResult(ROUTE_TYPE_DRIVE, RouteSearch.DrivingDefault);
	}

	/**
	 * Starts an asynchronous drive query between the stored start and end points for the given
	 * mode, and shows the progress dialog until onDriveRouteSearched dismisses it. A null start
	 * point stops with a toast; only ROUTE_TYPE_DRIVE issues a query.
	 */
	public void searchRouteResult(int routeType, int mode) {
		if (startPoint == null) {
			UIUtils.showToastSafe(R.string.location_ing);
		} else {
			if (endPoint == null) {
				UIUtils.showToastSafe(R.string.not_set_end);
			}
			showProgressDialog();
			RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(startPoint, endPoint);
			if (routeType == ROUTE_TYPE_DRIVE) {// 驾车路径规划
				RouteSearch.DriveRouteQuery query = new RouteSearch.DriveRouteQuery(fromAndTo, mode,
						null, null, "");// 第一个参数表示路径规划的起点和终点，第二个参数表示驾车模式，第三个参数表示途经点，第四个参数表示避让区域，第五个参数表示避让道路
				mRouteSearch.calculateDriveRouteAsyn(query);// 异步路径规划驾车模式查询
			}
		}
	}
	/**
	 * 显示进度框
	 */
	private void showProgressDialog() {
		// The dialog is created once and reused; its settings are reapplied on each call.
		if (progDialog == null)
			progDialog = new ProgressDialog(this);
		progDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progDialog.setIndeterminate(false);
		progDialog.setCancelable(true);
		progDialog.setMessage(this.getResources().getString(R.string.searching));
		progDialog.show();
	}

	private void getExtra() {
		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		// Kept for onClick, where a value of 1 selects UIHelper.startGaoDeNavi over startAMapNavi.
		flags = intent.getFlags();
		if (extras != null) {
			// Bundle.getInt returns 0 when the key is absent, and with modeSize 0 the first route
			// result is enough to draw the overlay.
			modeSize = extras.getInt(EdConstants.modesize);
			mItem = (ParkBatt.ParkItem) extras.getSerializable("edconstants.extra");
		}

	}

	/**
	 * Needs EdConstants.mLoacation; without it only a failure toast appears and no search runs.
	 * Otherwise the current location and the park item's address become the start and end points.
	 * They are added to UIHelper's lists for later in-app navigation and passed to
	 * RouteTask.searchAll, whose results return through onRouteCalculate or onRouteFailed.
	 */
	private void startRoute() {
		if (EdConstants.mLoacation == null) {
			UIUtils.showToastSafe(this.getResources().getString(
					R.string.location_fail));
		} else {
			NaviLatLng mNaviStart = new NaviLatLng(
					EdConstants.mLoacation.latitude,
					EdConstants.mLoacation.longitude);
			LatLonPoint latLonPoint = new LatLonPoint(mItem.address.latitude,
					mItem.address.longitude);
			NaviLatLng mNaviEnd = new NaviLatLng(latLonPoint.getLatitude(),
					latLonPoint.getLongitude());
			UIHelper.mStartPoints.add(mNaviStart);
			UIHelper.mEndPoints.add(mNaviEnd);
			LatLonPoint from = new LatLonPoint(EdConstants.mLoacation.latitude,
					EdConstants.mLoacation.longitude);
			RouteTask.getInstance(this).searchAll(UIHelper.mode, from, latLonPoint);
		}
	}

	private void initView(Bundle savedInstanceState) {
		rl_left = (RelativeLayout) findViewById(R.id.rl_left);
		rl_right = (RelativeLayout) findViewById(R.id.rl_right);
		gl_left = (ImageButton) findViewById(R.id.gl_left);
		text_title = (FontsTextView) findViewById(R.id.text_title);
		gl_right = (FontsTextView) findViewById(R.id.gl_right);

		gl_left.setImageResource(R.drawable.back_more_btn_nav);

		text_title.setText(this.getResources().getString(R.string.route_show));
		gl_right.setText(this.getResources().getString(R.string.favourite));
		ll_info = (LinearLayout) findViewById(R.id.ll_info);
		tv_park_name = (FontsTextView) findViewById(R.id.tv_park_name);
		tv_park_distance = (FontsTextView) findViewById(R.id.tv_park_distance);
		tv_park_address = (FontsTextView) findViewById(R.id.tv_park_address);
		rl_navi = (RelativeLayout) findViewById(R.id.rl_navi);
		btn_scale_add = (ImageButton) findViewById(R.id.ibtn_scale_add);
		btn_scale_desc = (ImageButton) findViewById(R.id.ibtn_scale_desc);
		ibtn_relocation = (ImageButton) findViewById(R.id.ibtn_relocation);

		tv_park_name.setText(mItem.name);
		tv_park_address.setText(mItem.street_address);
		tv_park_distance.setText(mItem.getParkDistance());
		fl_map_select = (FrameLayout) findViewById(R.id.fl_map_select);
		View mChoseMap = UIUtils.inflate(R.layout.view_chose_map);
		routeMapWhole = (LinearLayout) mChoseMap.findViewById(R.id.route_map_ll_whole);
		ll_layout_chose = (LinearLayout) mChoseMap.findViewById(R.id.ll_layout_chose);
		rl_header_navi = (RelativeLayout) mChoseMap.findViewById(R.id.rl_header_navi);
		rl_gaode_navi = (RelativeLayout) mChoseMap.findViewById(R.id.rl_gaode_navi);
		rl_baidu_navi = (RelativeLayout) mChoseMap.findViewById(R.id.rl_baidu_navi);
		// The chooser popup is inflated from its own layout, placed inside fl_map_select and kept
		// hidden until the navigation button opens it.
		fl_map_select.addView(mChoseMap);
		routeMapWhole.setVisibility(View.GONE);

		mMapView = (MapView) findViewById(R.id.routemap);
		// MapView must receive onCreate with the saved state before getMap is used; the calls in
		// onResume, onPause, onSaveInstanceState and onDestroy pair with this one.
		mMapView.onCreate(savedInstanceState);
		mAmap = mMapView.getMap();
		mAmap.getUiSettings().setZoomControlsEnabled(true);
		mAmap.getUiSettings().setCompassEnabled(true);
		// Traffic layer state comes from this shared preference key and defaults to off.
		boolean currState = SPUtils.getBoolean(this,
				"isrouteroadopen", false);
		mAmap.setTrafficEnabled(currState);
		mAmap.setOnMapLoadedListener(this);
		mAmap.getUiSettings().setRotateGesturesEnabled(false);

		gl_right.setOnClickListener(this);
		rl_baidu_navi.setOnClickListener(this);
		rl_gaode_navi.setOnClickListener(this);
		rl_header_navi.setOnClickListener(this);
		btn_scale_add.setOnClickListener(this);
		btn_scale_desc.setOnClickListener(this);
		ibtn_relocation.setOnClickListener(this);
		rl_navi.setOnClickListener(this);

		rl_left.setOnClickListener(this);
		rl_right.setOnClickListener(this);
		gl_left.setOnClickListener(this);
		gl_right.setOnClickListener(this);
		ttsController = TTSController.getInstance(this);// 导航语音
		ttsController.init();
		ttsController.setBundle(getIntent().getExtras());
		// 将ttsController注册为导航回调监听器
		AMapNavi.getInstance(this).setAMapNaviListener(ttsController);

	}

	/**
	 * Rebuilds the route radio buttons from the overlay's route list. It takes at most the first
	 * three entries and skips any whose distance equals one already added; for example, distances
	 * 5.2, 5.2 and 6.0 give two buttons. Each button carries its RouteLine as tag, and its text is
	 * the route's info with style1 applied over the first bigLength characters.
	 */
	private void initGroup() {
		RadioGroup rg_route_item= (RadioGroup) findViewById(R.id.rg_route_item);
		rg_route_item.removeAllViews();
		radioGroup.clear();
		distances.clear();
		List<RouteLine> mRoutes = drivingOverlay.mRouteLines;
		if (mRoutes != null && mRoutes.size() > 0) {
			// 只支持三条路线
			for (int i = 0; i < mRoutes.size() && i <= 2; i++) {
				RouteLine routeLine = mRoutes.get(i);
				if (!distances.contains(routeLine.distance)) {
					distances.add(routeLine.distance);
					RadioButton radio = new RadioButton(this);
					radio.setLines(2);
					radio.setButtonDrawable(android.R.color.transparent);
					radio.setTextColor(this.getResources().getColor(R.color.selector_radio_color));
					radio.setPadding(5, 5, 5, 5);
					radio.setBackgroundResource(R.drawable.route_bg);
					radio.setGravity(Gravity.CENTER);
					SpannableString tips = new SpannableString(routeLine.info);
					tips.setSpan(
							new TextAppearanceSpan(this,
									R.style.style1),
							0,
							routeLine.bigLength,
							Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					radio.setText(tips, TextView.BufferType.SPANNABLE);
					radio.setTag(routeLine);
					radio.setOnCheckedChangeListener(this);
					// 默认选中第一
					if (i == 0) {
						// The listener is attached before this call, so checking the first button
						// runs onCheckedChanged and sets mCurrRoute.
						radio.setChecked(true);
					}
					radioGroup.add(radio);
					rg_route_item.addView(radio);
				}
			}
		}
		
	}

	/**
	 * Stores the first path of each result under a RouteLine built from the query mode, cost,
	 * distance and duration. Once the stored count reaches modeSize (for example, the third result
	 * with modeSize 3), it builds a new overlay from all stored paths, rebuilds the buttons, zooms
	 * if the map is loaded and plays a voice prompt. Each later result repeats this.
	 */
	private void initNavi(DriveRouteResult driveRouteResult, float cost, float distance, long duration) {
		startPoint = driveRouteResult.getStartPos();
		endPoint = driveRouteResult.getTargetPos();

		RouteLine routeLine = new RouteLine(driveRouteResult.getDriveQuery()
				.getMode(),cost,distance,duration);
		DrivePath drivePath = driveRouteResult.getPaths().get(0);
		mDrivePaths.put(routeLine, drivePath);
			if (modeSize <= mDrivePaths.size()) {
				drivingOverlay = new DrivingRouteOverlay(this, mAmap,
						mDrivePaths,
						startPoint, endPoint);
				drivingOverlay.addToMap();
				initGroup();
				// If the map has not loaded yet, onMapLoaded performs this zoom instead.
				if (mIsMapLoaded) {
					drivingOverlay.zoomToSpan();
				}
				ttsController.startSpeaking();
				ttsController.playText(getString(R.string.road_finish));
			}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_left:
		case R.id.gl_left:
			// close
			finish();
			break;
		case R.id.rl_right:
		case R.id.gl_right:
			Intent intent = new Intent(NaviRouteActivity.this,
					NaviSettingActivity.class);
			startActivity(intent);
			UIUtils.rightEnter(this);
			break;
		case R.id.ibtn_scale_add:
			scaleControl(1);
			break;
		case R.id.ibtn_scale_desc:
			scaleControl(0);
			break;
		case R.id.ibtn_relocation:
			// relocation
			if (EdConstants.mLoacation != null) {
				CameraUpdate cameraUpate = getLocateCameraUpdate(EdConstants.mLoacation);
				mAmap.moveCamera(cameraUpate);
			}
			break;
		case R.id.rl_navi:
			// The chooser opens only if at least one of the two external map apps is installed.
			// Rows for apps that are not found are hidden, and if neither app is present, in-app
			// navigation starts directly.
			boolean isShow = false;
			if (!UIUtils.isAvailable(this, "com.baidu.BaiduMap")) {
				rl_baidu_navi.setVisibility(View.GONE);
			}else{
				isShow = true;
			}
			if (!UIUtils.isAvailable(this, "com.autonavi.minimap")) {
				rl_gaode_navi.setVisibility(View.GONE);
			}else{
				isShow = true;
			}
			if(isShow){
				showPopView(routeMapWhole);
			}else{
				startLocalNavi();
			}
			break;
		case R.id.rl_header_navi:
			hidePopView(routeMapWhole);
			startLocalNavi();
			break;
		case R.id.rl_baidu_navi:
			hidePopView(routeMapWhole);
			UIHelper.startBaidu();
			break;
		case R.id.rl_gaode_navi:
			hidePopView(routeMapWhole);
			if(flags == 1){
				UIHelper.startGaoDeNavi();
			}else{
				UIHelper.startAMapNavi();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 定位至中心位置
	 */
	private CameraUpdate getLocateCameraUpdate(LatLng latlng) {
		// Centers on the point at zoom 11.5 while keeping the current tilt and bearing, so
		// relocating does not reset a tilted or rotated view.
		return CameraUpdateFactory.newCameraPosition(new CameraPosition(latlng, 11.5f, mAmap.getCameraPosition().tilt, mAmap.getCameraPosition().bearing));
	}

	// 使用内置导航进行导航
	private void startLocalNavi() {
		// Requires a checked route. When UIHelper.getGPSState returns 0, it asks AMapNavi to
		// calculate a drive route over UIHelper's start and end lists; otherwise it offers the
		// location settings. The route's mode becomes the strategy, except that mode 4 becomes
		// AMapNavi.DrivingAvoidCongestion; the navigation callbacks go to the TTSController
		// registered in initView.
		if(mCurrRoute == null) {
			UIUtils.showToastSafe(R.string.route_show_error);
		}else{
			//判断gps是否开启
			if (UIHelper.getGPSState(this) == 0)
			{
				AMapNavi.getInstance(this).calculateDriveRoute(UIHelper.mStartPoints,UIHelper.mEndPoints,null,mCurrRoute.mode == 4 ? AMapNavi.DrivingAvoidCongestion : mCurrRoute.mode);
			}else{
				showGPSdialog();
			}
		}
	}

	private void hidePopView(final View view){
		// Plays the slide-out animation on the inner chooser and hides the outer container only
		// when the animation ends, so the animation stays visible.
		Animation animShowIn = AnimationUtils.loadAnimation(this, R.anim.push_bottom_out);
		ll_layout_chose.startAnimation(animShowIn);
		animShowIn.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			@Override
			public void onAnimationEnd(Animation aniamtion) {
				view.setVisibility(View.GONE);
			}
		});
	}

	private void showPopView(final View view){
		// The container must be visible before the slide-in starts; fillAfter keeps the chooser at
		// its end position after the 300 ms animation.
		view.setVisibility(View.VISIBLE);
		Animation animShowIn = AnimationUtils.loadAnimation(this, R.anim.push_bottom_in);
		animShowIn.setDuration(300);
		animShowIn.setFillAfter(true);
		ll_layout_chose.startAnimation(animShowIn);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// While the chooser is open, a touch outside ll_layout_chose closes it and is consumed, so
		// it does not reach the map beneath. Touches inside the chooser, and all touches while it
		// is closed, dispatch normally.
		if(routeMapWhole != null
				&& routeMapWhole.getVisibility() == View.VISIBLE){
			if(!ViewUtils.isTouchInView(ev, ll_layout_chose)) {
				hidePopView(routeMapWhole);
				return true;
			}else{
				return super.dispatchTouchEvent(ev);
			}
		}else{
			return super.dispatchTouchEvent(ev);
		}
	}

	private void showGPSdialog() {
		DialogUtils.showMdDialog(this,
				null,
			this.getResources().getString(R.string.gps_version_content_end),
			this.getResources().getString(R.string.update_version_waiting),
			this.getResources().getString(R.string.gps_version_instance),
			new DialogUtils.OnClickConfirmListener() {
				@Override
				public void onConfirm() {
					// Opens the system location settings so the user can turn on GPS; navigation
					// is not retried on return.
					Intent intent = new Intent(
							Settings.ACTION_LOCATION_SOURCE_SETTINGS);
					startActivity(intent);
					// 开启
				}

				@Override
				public void onCancel() {
					// 不开启
				}
			});
	}

	/**
	 * 比例缩放 0缩小 1放大
	 */
	private void scaleControl(int i) {
		// The zoom is truncated to an integer before stepping, and it stays put at the min or max
		// level. Example: at zoom 14.7, zooming in goes to 15 and zooming out goes to 13.
		int currZoom = (int) mAmap.getCameraPosition().zoom;
		switch (i) {
		case 0:
			mAmap.animateCamera(CameraUpdateFactory
					.zoomTo(currZoom <= mAmap.getMinZoomLevel() ? currZoom
							: currZoom - 1));
			break;
		case 1:
			mAmap.animateCamera(CameraUpdateFactory
					.zoomTo(currZoom >= mAmap.getMaxZoomLevel() ? currZoom
							: currZoom + 1));
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back calls finish so the overridden exit transition runs, and then the default handling
		// continues.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mMapView.onSaveInstanceState(outState);
	}

	@Override
	public void onResume() {
		super.onResume();
		mMapView.onResume();
		MobclickAgent.onResume(this);
	}


	@Override
    public void onPause() {
        super.onPause();
        mMapView.onPause();
        MobclickAgent.onPause(this);
    }

	@Override
	public void onDestroy() {
		// Unregisters from the RouteTask and AMapNavi singletons so they keep no callbacks into a
		// destroyed activity.
		RouteTask.getInstance(this).removeRouteCalculateListener(this);
		AMapNavi.getInstance(this).removeAMapNaviListener(ttsController);
		// Another instance may have replaced the static reference since onCreate, so it is cleared
		// only if it still points here.
		if (EdConstants.ROUTETASKACT == this) {
			EdConstants.ROUTETASKACT = null;
		}
		mDrivePaths.clear();
        super.onDestroy();
        mMapView.onDestroy();
	}

	@Override
	public void onMapLoaded() {

		// Together with the check in initNavi, this makes the zoom to the routes happen once both
		// the map and the overlay exist, whichever comes last.
		mIsMapLoaded = true;
		if (drivingOverlay != null) {
			drivingOverlay.zoomToSpan();
		}
	}


	@Override
	public void onCalculateRouted() {

	}

	@Override
	public void onRouteCalculate(DriveRouteResult driveRouteResult, float cost,
								 float distance, int duration) {
		// Duration arrives as int and is widened to long for initNavi.
		initNavi(driveRouteResult,cost,distance,duration);
	}

	@Override
	public void onRouteFailed() {
		Toast.makeText(this, this.getResources().getString(R.string.route_failed), Toast.LENGTH_SHORT)
				.show();
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// The tag set in initGroup supplies the RouteLine. The object on its case marker must be
		// an Integer index, which is passed to the overlay to pick the marker icon.
		RouteLine routeLine  = (RouteLine) buttonView.getTag();
		Marker caseMarker = routeLine.caseMarker;
		int index = (Integer) caseMarker.getObject();
		if(isChecked){
			mCurrRoute = routeLine;
			buttonView.setTextColor(this.getResources().getColor(R.color.main_color));
			// 显示选中的路线轨迹
			for (Polyline polyline : routeLine.polyLines) {
				polyline.setColor(Color.parseColor("#4BAE4F"));
				polyline.setZIndex(polyline.getZIndex() + 1);
			}
			// 增加方向标
			Polyline driveLineArrow = mAmap.addPolyline(new PolylineOptions().addAll(routeLine.points)
							.zIndex(routeLine.polyLines.get(0).getZIndex() + 2)
							.setCustomTexture(BitmapDescriptorFactory.fromResource(R.drawable.map_arrow)));
			routeLine.driveArrow = driveLineArrow;
			// 获取选中标点
			caseMarker.setIcon(drivingOverlay.getCaseBitmapDescriptor(routeLine, index,true));
		}else{
			buttonView.setTextColor(this.getResources().getColor(R.color.text_title));
			// 未选中的路线轨迹置灰
			for (Polyline polyline : routeLine.polyLines) {
				polyline.setColor(Color.parseColor("#D8D8D8"));
				polyline.setZIndex(polyline.getZIndex() - 1);
			}
			// 移除方向标
			if(routeLine.driveArrow != null){
				routeLine.driveArrow.remove();
			}
			// 获取默认标点
			caseMarker.setIcon(drivingOverlay.getCaseBitmapDescriptor(routeLine, index,false));
		}
	}

	@Override
	public void finish() {
		super.finish();
		// Every finish, including back and the close button, applies the right-exit transition.
		UIUtils.rightExit(this);
	}

	/**
	 * 隐藏进度框
	 */
	private void dissmissProgressDialog() {
		if (progDialog != null) {
			progDialog.dismiss();
		}
	}

	@Override
	public void onBusRouteSearched(BusRouteResult busRouteResult, int errorCode) {
	}

	@Override
	public void onDriveRouteSearched(DriveRouteResult result, int errorCode) {
		// Dismisses the progress dialog and clears all overlays from the map before handling the
		// result. On success with at least one path, the first path's distance and duration are
		// truncated to int and passed to initNavi along with the taxi cost. An error hands its
		// code to UIUtils.showToastSafe.
		dissmissProgressDialog();
		mAmap.clear();// 清理地图上的所有覆盖物
		if (errorCode == AMapException.CODE_AMAP_SUCCESS) {
			if (result != null && result.getPaths() != null) {
				if (result.getPaths().size() > 0) {
					mDriveRouteResult = result;
					final DrivePath drivePath = mDriveRouteResult.getPaths()
							.get(0);
					int dis = (int) drivePath.getDistance();
					int dur = (int) drivePath.getDuration();
					initNavi(mDriveRouteResult, mDriveRouteResult.getTaxiCost(),
							dis, dur);
				} else if (result != null && result.getPaths() == null) {
					UIUtils.showToastSafe(R.string.no_result);
				}

			} else {
				UIUtils.showToastSafe(R.string.no_result);
			}
		} else {
			UIUtils.showToastSafe(errorCode);
		}

	}

	@Override
	public void onWalkRouteSearched(WalkRouteResult walkRouteResult,
			int errorCode) {
	}

	@Override
	public void onRideRouteSearched(RideRouteResult rideRouteResult,
			int errorCode) {
	}

}
