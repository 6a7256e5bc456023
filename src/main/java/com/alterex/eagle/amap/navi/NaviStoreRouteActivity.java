/*
 * Shows candidate driving routes to a chosen place on an AMap map and starts navigation along the
 * selected one. onCreate reads name, address, distance and the expected route count from the
 * intent; initView builds the map, header and app-chooser panel and registers with the RouteTask
 * singleton. Each onRouteCalculate result goes into mDrivePaths; once modeSize results exist, an
 * overlay draws them, radio buttons are built, and the map zooms to fit whichever of map load and
 * route arrival comes last. Checking a button highlights its route and sets mCurrRoute for the
 * navigation button.
 */
package com.alterex.eagle.amap.navi;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.TextAppearanceSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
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
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.DriveRouteResult;
import com.alterex.eagle.R;
import com.alterex.eagle.amap.RouteTask;
import com.alterex.eagle.amap.TTSController;
import com.alterex.eagle.constants.EdConstants;
import com.alterex.eagle.model.RouteLine;
import com.alterex.eagle.tools.DialogUtils;
import com.alterex.eagle.tools.SPUtils;
import com.alterex.eagle.tools.UIHelper;
import com.alterex.eagle.tools.UIUtils;
import com.alterex.eagle.tools.ViewUtils;
import com.alterex.eagle.view.FontsTextView;
import com.umeng.analytics.MobclickAgent;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public class NaviStoreRouteActivity extends Activity implements
		View.OnClickListener,
		AMap.OnMapLoadedListener,
		TTSController.OnCalculateRouteListener,
		RouteTask.OnRouteCalculateListener, CompoundButton.OnCheckedChangeListener {
	private AMap mAmap;
	private Button mStartNaviButton;
	private DrivingRouteOverlay drivingOverlay;
	private LatLonPoint startPoint;
	private LatLonPoint endPoint;
	/**
	 * Number of route results to wait for before anything is drawn; read from the intent extras
	 * and 0 if none were passed.
	 */
	private int modeSize;
	private MapView mMapView;
	private FontsTextView text_title;
	private RelativeLayout rl_left;
	private RelativeLayout rl_right;
	private RelativeLayout rl_header_navi;
	private RelativeLayout rl_baidu_navi;
	private RelativeLayout rl_gaode_navi;
	private LinearLayout ll_layout_chose;
	private ImageButton gl_left;
	private FontsTextView gl_right;
	/**
	 * Raw intent flags; a value of exactly 1 picks the alternate external-app launcher in onClick.
	 */
	private int flags;
	private FontsTextView tv_park_name, tv_park_distance, tv_park_address;
	private String name;
	private String address;
	private ImageButton btn_scale_add, btn_scale_desc, ibtn_relocation;
	private RelativeLayout rl_navi;// 导航按钮
	
	/**
	 * Distance read from the extras and rendered by getFormatDistance; values under 1 are shown
	 * multiplied by 1000 with an "m" suffix.
	 */
	private float current_distance;
	private FrameLayout fl_map_select;
	private LinearLayout routeMapWhole, ll_info;
	private LatLng lat;
	/**
	 * Keyed by RouteLine, so iteration follows RouteLine's ordering, and two results that compare
	 * equal replace each other rather than both being kept.
	 */
	private TreeMap<RouteLine, DrivePath> mDrivePaths = new TreeMap<RouteLine, DrivePath>();
	/**
	 * Tracks whether onMapLoaded has fired, so zoomToSpan runs once the overlay and the loaded map
	 * both exist, in either arrival order.
	 */
	private boolean mIsMapLoaded = false;
	private TTSController ttsController;
	/** 用于显示当前路线方案. */
	private RouteLine mCurrRoute;

	public List<RouteLine> mRouteLines = new ArrayList<RouteLine>();
	private AlertDialog alertDialog;
	/**
	 * Distances of routes already given a button, used to skip routes whose distance repeats.
	 */
	private List<Float> distances = new ArrayList<Float>();
	public List<RadioButton> radioGroup = new ArrayList<RadioButton>();

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_navi_store_route);
		// Publishes this instance in a static field; onDestroy clears it only if it still points
		// here.
		EdConstants.STOREROUTETASK = this;
		Intent interIntent = this.getIntent();
		Bundle extras = interIntent.getExtras();
		flags = interIntent.getFlags();
		
		if (extras != null) {
			modeSize = extras.getInt(EdConstants.modesize);
			name = extras.getString("name");
			address = extras.getString("address");
			current_distance = extras.getFloat("current_distance", 0);
		}
		// extras may be null, leaving name, address and the distance at their defaults before
		// initView uses them.
		initView(savedInstanceState);
	}

	/**
	 * 初始化AmapNaviPage
	 */
	private void initView(Bundle savedInstanceState) {
		rl_left = (RelativeLayout) findViewById(R.id.rl_left);
		rl_right = (RelativeLayout) findViewById(R.id.rl_right);

		gl_left = (ImageButton) findViewById(R.id.gl_left);
		text_title = (FontsTextView) findViewById(R.id.text_title);
		gl_right = (FontsTextView) findViewById(R.id.gl_right);
		gl_left.setImageResource(R.drawable.back_more_btn_nav);
		text_title.setText(getResources().getString(R.string.route_show));
		gl_right.setText(getResources().getString(R.string.favourite));

		ll_info = (LinearLayout) findViewById(R.id.ll_info);
		tv_park_name = (FontsTextView) findViewById(R.id.tv_park_name);
		tv_park_distance = (FontsTextView) findViewById(R.id.tv_park_distance);
		tv_park_address = (FontsTextView) findViewById(R.id.tv_park_address);
		rl_navi = (RelativeLayout) findViewById(R.id.rl_navi);

		btn_scale_add = (ImageButton) findViewById(R.id.ibtn_scale_add);
		btn_scale_desc = (ImageButton) findViewById(R.id.ibtn_scale_desc);
		ibtn_relocation = (ImageButton) findViewById(R.id.ibtn_relocation);
		
		tv_park_name.setText(name);
		tv_park_address.setText(address);
		getFormatDistance();

		fl_map_select = (FrameLayout) findViewById(R.id.fl_map_select);
		View mChoseMap = UIUtils.inflate(R.layout.view_chose_map);
		routeMapWhole = (LinearLayout) mChoseMap
				.findViewById(R.id.route_map_ll_whole);
		ll_layout_chose = (LinearLayout) mChoseMap
				.findViewById(R.id.ll_layout_chose);
		rl_header_navi = (RelativeLayout) mChoseMap
				.findViewById(R.id.rl_header_navi);
		rl_baidu_navi = (RelativeLayout) mChoseMap
				.findViewById(R.id.rl_baidu_navi);
		rl_gaode_navi = (RelativeLayout) mChoseMap
				.findViewById(R.id.rl_gaode_navi);
		fl_map_select.addView(mChoseMap);
		// The chooser panel starts hidden; showPopView and hidePopView toggle it, and
		// dispatchTouchEvent closes it on outside touches.
		routeMapWhole.setVisibility(View.GONE);

		mMapView = (MapView) findViewById(R.id.routemap);
		mMapView.onCreate(savedInstanceState);// 此方法必须重写
		mAmap = mMapView.getMap();
		mAmap.getUiSettings().setZoomControlsEnabled(true);
		mAmap.getUiSettings().setCompassEnabled(true);
		
		boolean currState=SPUtils.getBoolean(this, "isrouteroadopen",false);
		// Traffic overlay follows a stored preference that defaults to off.
		mAmap.setTrafficEnabled(currState);
		mAmap.setOnMapLoadedListener(this);
		mAmap.getUiSettings().setRotateGesturesEnabled(false);

		rl_left.setOnClickListener(this);
		gl_left.setOnClickListener(this);
		gl_right.setOnClickListener(this);
		rl_gaode_navi.setOnClickListener(this);
		rl_header_navi.setOnClickListener(this);
		rl_baidu_navi.setOnClickListener(this);
		btn_scale_add.setOnClickListener(this);
		btn_scale_desc.setOnClickListener(this);
		ibtn_relocation.setOnClickListener(this);
		rl_navi.setOnClickListener(this);
		
		 ttsController = TTSController.getInstance(this);// 导航播报实例
		 ttsController.init();
		 ttsController.setBundle(this.getIntent().getExtras());

		 // The shared navigation instance reports to the speech controller, which also receives
		 // this screen's extras.
		 AMapNavi.getInstance(this).setAMapNaviListener(ttsController);
		 // Registration that delivers onRouteCalculate and onRouteFailed; it is removed in
		 // onDestroy.
		 RouteTask.getInstance(this).addRouteCalculateListener(this);
	}

	public void getFormatDistance() {
		float dis = current_distance;
		// Example: 0.35 gives "350m", 12.34 gives "12.3km", and 150.7 gives "150km" because the
		// int cast truncates.
		if (dis < 1) {
			tv_park_distance.setText((int) (1000 * dis) + "m");
		}
		if (dis >= 1 && dis < 100) {
			DecimalFormat fnum = new DecimalFormat("##0.0");
			String dstr = fnum.format(dis);
			tv_park_distance.setText(dstr + "km");
		}
		if (dis >= 100) {
			tv_park_distance.setText((int) dis + "km");
		}
	}


	/**
	 * 初始化默认路线方案选择的radiogroup.
	 */
	private void initGroup() {
		RadioGroup rg_route_item = (RadioGroup) findViewById(R.id.rg_route_item);
		// Rebuilds from scratch, so clearing the old views and both lists keeps buttons, tags and
		// the distance list aligned.
		rg_route_item.removeAllViews();
		
		radioGroup.clear();
		distances.clear();
		
		List<RouteLine> mRoutes = drivingOverlay.mRouteLines;

		if (mRoutes != null && mRoutes.size() > 0) {
			// At most the first three routes are considered; a route is skipped when its distance
			// equals one already shown, so fewer than three buttons can appear.
			for (int i = 0; i < mRoutes.size() && i <= 2; i++) {

				RouteLine routeLine = mRoutes.get(i);

				if (distances.contains(routeLine.distance)) {
					continue;
				}
				distances.add(routeLine.distance);

				RadioButton button = new RadioButton(this);
				button.setLines(2);
				button.setButtonDrawable(android.R.color.transparent);
				button.setTextColor(getResources().getColor(R.color.selector_radio_color));
				button.setPadding(5, 5, 5, 5);
				button.setBackgroundResource(R.drawable.route_bg);
				button.setGravity(Gravity.CENTER);
				SpannableString styledText = new SpannableString(routeLine.info);
				// Styles only the first bigLength characters of the route text; bigLength must not
				// exceed the text length.
				styledText.setSpan(new TextAppearanceSpan(this,
						R.style.style1), 0, routeLine.bigLength,
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				
				button.setText(styledText, TextView.BufferType.SPANNABLE);
				button.setTag(routeLine);
				// The listener is attached before setChecked, so checking the first button
				// immediately highlights its route and sets mCurrRoute.
				button.setOnCheckedChangeListener(this);
				if (i == 0) {
					button.setChecked(true);
				}

				rg_route_item.addView(button, getParams_2());
				radioGroup.add(button);
			}
		}
	}

	/**
	 * 获取默认LayoutParams.
	 */
	private RadioGroup.LayoutParams getParams_2() {
		// Width 0 with weight 1 splits the row evenly among the buttons; the height is 60dp
		// converted to pixels.
		RadioGroup.LayoutParams layoutParams = new RadioGroup.LayoutParams(0, UIUtils.dip2px(60), 1);
		layoutParams.gravity=Gravity.CENTER;
		return layoutParams;
	}

	private void initNavi(DriveRouteResult driveRouteResult, float cost,
			float distance, int duration) {
		// Overwritten by each result; the overlay uses the values from the result that completed
		// the set.
		startPoint = driveRouteResult.getStartPos();
		endPoint = driveRouteResult.getTargetPos();

		RouteLine routeLine = new RouteLine(driveRouteResult.getDriveQuery()
				.getMode(), cost, distance, duration);
		// Only the first path of each result is kept, paired with a RouteLine built from the query
		// mode and the passed cost, distance and duration.
		DrivePath drivePath = driveRouteResult.getPaths().get(0);

		mDrivePaths.put(routeLine, drivePath);

		// Fires once enough distinct keys exist; any later result builds a new overlay and button
		// group again.
		if (modeSize <= mDrivePaths.size()) {
			drivingOverlay = new DrivingRouteOverlay(this, mAmap, mDrivePaths,
					startPoint, endPoint);
			drivingOverlay.addToMap();
			initGroup();

			// If the map is still loading, onMapLoaded performs the zoom instead.
			if (mIsMapLoaded)
				drivingOverlay.zoomToSpan();
			
			this.ttsController.startSpeaking();
			this.ttsController.playText(getString(R.string.road_finish));
		}
	}


	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.rl_left:
		case R.id.gl_left:
			finish();
			break;
		case R.id.rl_right:
		case R.id.gl_right:
			intent = new Intent(NaviStoreRouteActivity.this, NaviStoreSettingActivity.class);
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
			CameraUpdate cameraUpate = getLocateCameraUpdate(EdConstants.mLoacation);
			mAmap.moveCamera(cameraUpate);
			break;
		case R.id.rl_navi:
			boolean isShow = false;
			// Each external navigation app that is not installed has its row hidden; the chooser
			// opens only if at least one is present, otherwise local navigation starts directly.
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
			if (isShow) {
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
			if (flags == 1) {
				UIHelper.startGaoDeNavi();
			}else{
				UIHelper.startAMapNavi();
			}
			break;
		default:
			break;
		}
	}

	private void scaleControl(int i) {
		CameraUpdate updateLatlong = null;
		// Zoom is truncated before stepping: at 12.7, zooming in targets 13 and zooming out
		// targets 11; at a limit, the level is reapplied unchanged.
		int currZoom = (int) mAmap.getCameraPosition().zoom;
		switch (i) {
		case 0:
			// 向内缩放
			if (currZoom > mAmap.getMinZoomLevel()) {
				currZoom -= 1;
			}
			updateLatlong = CameraUpdateFactory.zoomTo(currZoom);
			mAmap.animateCamera(updateLatlong);
			break;
		case 1:
			// 向外放大
			if (currZoom < mAmap.getMaxZoomLevel()) {
				currZoom += 1;
			}
			updateLatlong = CameraUpdateFactory.zoomTo(currZoom);
			mAmap.animateCamera(updateLatlong);
			break;

		default:
			break;
		}
	}

	/**
	 * 返回到我的位置
	 */
	private CameraUpdate getLocateCameraUpdate(LatLng latlng) {
		CameraUpdate cameraUpate = null;
		// Centres on the given point at a fixed zoom of 11.5 while keeping the current tilt and
		// bearing.
		cameraUpate = CameraUpdateFactory.newCameraPosition(new CameraPosition(
				latlng, 11.5f, mAmap.getCameraPosition().tilt, mAmap
						.getCameraPosition().bearing));
		return cameraUpate;
	}

	private void startLocalNavi() {
		// mCurrRoute is set only by checking a route button, so this fails until routes have
		// arrived.
		if (mCurrRoute == null) {
			UIUtils.showToastSafe(R.string.route_show_error);
		} else {
			if (UIHelper.getGPSState(this) == 0) {
				// Uses the point lists held by UIHelper rather than this screen's start and end
				// fields; a stored mode of 4 becomes the library's congestion-avoiding strategy,
				// and other modes pass through unchanged.
				AMapNavi.getInstance(this).calculateDriveRoute(
						UIHelper.mStartPoints,
						UIHelper.mEndPoints,
						null,//此处不添加途径点
						mCurrRoute.mode == 4 ? AMapNavi.DrivingAvoidCongestion : mCurrRoute.mode);
			}else{
				showGPSdialog();
			}
		}
	}

	private void hidePopView(final View view) {
		Animation animation = AnimationUtils.loadAnimation(this,
				R.anim.push_bottom_out);
		ll_layout_chose.startAnimation(animation);

		animation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Hiding waits for the slide-out to finish, so the panel stays visible while
				// animating.
				view.setVisibility(View.GONE);
			}
		});
	}

	private void showPopView(View view) {
		view.setVisibility(View.VISIBLE);
		Animation animation = AnimationUtils.loadAnimation(this,
				R.anim.push_bottom_in);
		animation.setDuration(300);
		// fillAfter keeps the panel at the end position of the slide-in animation.
		animation.setFillAfter(true);
		ll_layout_chose.startAnimation(animation);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (routeMapWhole != null) {
			if (routeMapWhole.getVisibility() == View.VISIBLE) {
				// While the chooser is showing, a touch outside its content is consumed and closes
				// it; touches inside pass through normally.
				if (!ViewUtils.isTouchInView(ev, ll_layout_chose)) {
					hidePopView(routeMapWhole);
					return true;
				}
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	private void showGPSdialog() {
		DialogUtils.showMdDialog(this, null, getResources().getString(R.string.gps_version_content_end), 
				getResources().getString(R.string.update_version_waiting), getResources().getString(R.string.gps_version_instance), new DialogUtils.OnClickConfirmListener() {
			
			@Override
			public void onConfirm() {
				Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
				startActivity(intent);
			}
			
			@Override
			public void onCancel() {
				
			}
		});
	}
	/**
	 * 拦截返回键
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// finish is called here, and the key is still passed to the superclass.
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 方法必须重写
	 */
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mMapView.onSaveInstanceState(outState);
	}

	/**
	 * 方法必须重写
	 */
	@Override
	public void onResume() {
		super.onResume();
		mMapView.onResume();
		MobclickAgent.onResume(this);
	}

	/**
	 * 方法必须重写
	 */
	@Override
	public void onPause() {
		super.onPause();
		mMapView.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * 方法必须重写
	 */
	@Override
	public void onDestroy() {
		RouteTask.getInstance(this).removeRouteCalculateListener(this);
		// Clears the global only if no newer instance has replaced it.
		if (EdConstants.STOREROUTETASK == this) {
			EdConstants.STOREROUTETASK = null;
		}
		mDrivePaths.clear();
		super.onDestroy();
		// The map view is destroyed after the superclass, mirroring the other lifecycle forwards.
		mMapView.onDestroy();
	}

	@Override
	public void finish() {
		super.finish();
		// Exit transition is applied after every finish, including the back key and header
		// buttons.
		UIUtils.rightExit(this);
	}

	@Override
	public void onMapLoaded() {
		mIsMapLoaded = true;
		if (drivingOverlay != null)
			drivingOverlay.zoomToSpan();
	}

	@Override
	public void onCalculateRouted() {
		
	}

	@Override
	public void onRouteCalculate(DriveRouteResult driveRouteResult, float cost,
			float distance, int duration) {
		 initNavi(driveRouteResult, cost, distance, duration);
	}

	@Override
	public void onRouteFailed() {
		Toast.makeText(this, getResources().getString(R.string.route_failed), Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		RouteLine routeLine = (RouteLine) buttonView.getTag();
		Marker caseMarker = routeLine.caseMarker;
		// Each route's marker must carry an Integer index, set by the overlay, for choosing its
		// icon.
		int index = (Integer) caseMarker.getObject();

		if (isChecked) {
			mCurrRoute = routeLine;
			buttonView.setTextColor(getResources().getColor(
					R.color.main_color));

			for (Polyline polyline : routeLine.polyLines) {
				polyline.setColor(Color.parseColor("#4BAE4F"));
				// Checking raises every segment by one and unchecking lowers it by one, so a
				// select and deselect pair restores the original stacking.
				polyline.setZIndex(polyline.getZIndex() + 1f);
			}

			// The arrow line is drawn two levels above the first segment, so it needs at least one
			// polyline, and it is stored so that unchecking can remove it.
			Polyline driveLineArrow = mAmap.addPolyline(new PolylineOptions()
					.addAll(routeLine.points)
					.zIndex(routeLine.polyLines.get(0).getZIndex() + 2)
					.setCustomTexture(
							BitmapDescriptorFactory
									.fromResource(R.drawable.map_arrow)));
			routeLine.driveArrow = driveLineArrow;

			caseMarker.setIcon(drivingOverlay.getCaseBitmapDescriptor(
					routeLine, index, true));
		} else {
			buttonView.setTextColor(getResources().getColor(R.color.text_title));

			for (Polyline polyline : routeLine.polyLines) {
				polyline.setColor(Color.parseColor("#D8D8D8"));
				polyline.setZIndex(polyline.getZIndex() - 1f);
			}

			if (routeLine.driveArrow != null) {
				routeLine.driveArrow.remove();
			}
			caseMarker.setIcon(drivingOverlay.getCaseBitmapDescriptor(
					routeLine, index, false));
		}
	}

	/**
	 * 获取路线规划步骤.
	 * @return 路线规划步骤
	 */
	private String getRoadStep(RouteLine routeLine) {
		List<String> roads = routeLine.roads;

		if (roads == null||roads.size()==0) {
			return getString(R.string.no_road_info);
		} else {
			StringBuffer sb = new StringBuffer();
			sb.append(getString(R.string.point_road));
			for (int i = 0; i < roads.size(); i++) {
				sb.append(roads.get(i));
				if (i >= 2) {
					break;
				} else {
					sb.append(getString(R.string.arrow_right));
				}
			}
			if(roads.size()<=2){
				sb.append("目的地");
			}
			return sb.toString();
		}

	}

}
