/*
 * Shows a map around a searched place passed in the intent's "point" extra, marks it, and lists
 * nearby charging stations both as map markers with a swipeable card pager and in a slide-in list
 * panel sorted by distance. Startup runs onCreate, initView, setUpMap and searchResult; once the
 * map loads, onMapLoaded asks for one location fix, and onLocationGet starts searchParkPile, which
 * builds a PoiOverlay and pager and then starts searchParkPiles to fill the list. Pager swipes
 * (fillData, refreshMarker) and marker taps (onMarkerClick) keep one enlarged marker in sync
 * through preMarker and sawMarker. Camera callbacks read the shared flags isFirst, isMarkClick,
 * isLocation and isShowRed to decide whether markers and the pager are rebuilt after a move.
 */
package com.alterex.eagle.amap;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.alterex.eagle.model.BaseViewModel;
import com.pelnodor.task.http.EightAsyncHttpResponseHandler;
import com.pelnodor.utils.CDLog;
import com.pelnodor.utils.ErrorType;
import com.google.gson.Gson;
import com.alterex.eagle.PageViewURL;
import com.alterex.eagle.R;
import com.alterex.eagle.tools.RemoteConfigHelper;
import com.alterex.eagle.account.UserUtils;
import com.alterex.eagle.aslide.SlideMenuAdapterCycle;
import com.alterex.eagle.aslide.SlideMenuParkPagerAdapter;
import com.alterex.eagle.base.BaseBroadReceiver;
import com.alterex.eagle.constants.EdConstants;
import com.alterex.eagle.findpark.SearchFindParkAdapter;
import com.alterex.eagle.model.ChargeOrders;
import com.alterex.eagle.model.ParkBatt;
import com.alterex.eagle.model.SortMarker;
import com.alterex.eagle.model.User;
import com.alterex.eagle.personal.scancharge.ChargeStyleAct;
import com.alterex.eagle.personal.scancharge.ChargingAct;
import com.alterex.eagle.personal.scancharge.DialogCharge;
import com.alterex.eagle.personal.scancharge.ScanChargeAct;
import com.alterex.eagle.pulltorefresh.PullToRefreshLayout;
import com.alterex.eagle.pulltorefresh.pullableview.PullableListView;
import com.alterex.eagle.task.DjHttpRespHandler;
import com.alterex.eagle.task.TaskMgr;
import com.alterex.eagle.tools.FileUtils;
import com.alterex.eagle.tools.ImageUtils;
import com.alterex.eagle.tools.SPUtils;
import com.alterex.eagle.tools.UIHelper;
import com.alterex.eagle.tools.UIUtils;
import com.alterex.eagle.tools.ViewUtils;
import com.alterex.eagle.view.AnimScalLinearLayout;
import com.alterex.eagle.view.AnimScalRelativeLayout;
import com.alterex.eagle.view.CheckView;
import com.alterex.eagle.view.CheckViewGroup;
import com.alterex.eagle.view.FontsTextView;
import com.alterex.eagle.view.InterceptRelativeLayout;
import com.alterex.eagle.view.UpdateDialog;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity itself implements the location, map, touch, panel-fling and sort callbacks, so each
 * handler reads and writes the same fields directly; only HTTP handlers, the refresh listener and
 * the pager use separate anonymous objects.
 */
public class SearchResultAct extends Activity implements
		OnLocationGetListener, AMap.OnMapLoadedListener, AMap.OnMarkerClickListener,
		AMap.OnCameraChangeListener, AMap.OnMapTouchListener, View.OnClickListener,
		InterceptRelativeLayout.OnFlingListener, AnimScalLinearLayout.OnUpclickListener,
		AnimScalRelativeLayout.OnUpclickListeners, CheckViewGroup.OnDataNotifyListener {

	private InterceptRelativeLayout inter_flag;
	private RelativeLayout rl_flag;
	private SearchFindParkAdapter parkAdapter;

	private OnBackListener mBackListener;

	public interface OnBackListener {
		public void onExitBackClick();
	}

	private OnMenuOpenListener menuOpenListener;

	public interface OnMenuOpenListener {
		public void onMenuOpen();

		public void onMenuClose();
	}

	private MapView mapView;
	/**
	 * Red circle for the searched point, added by searchResult; onMarkerClick ignores taps on it
	 * and compares every other marker against it.
	 */
	public AMap aMap;
	public Marker mPositionMark;
	/**
	 * Second red circle, drawn by isService at mLatLngSearch; while it exists, searchResult resets
	 * the sort and list flags before redrawing.
	 */
	public Marker mPositionMarkRed;
	/**
	 * Station marker currently drawn large; refreshMarker and resetCount replace it, and
	 * initPreMarker shrinks the old one back to the small icon.
	 */
	private Marker preMarker;
	/**
	 * Marker for the device's own position; addLocationMarker removes the old one before adding a
	 * new one, so at most one is on the map.
	 */
	private Marker mLocationMark;

	private FontsTextView tv_mine_location;
	private FontsTextView searchText;

	protected View left;
	protected View right;
	private ImageButton gl_left;
	private View gl_right;

	private PullableListView find_park_list;
	private SlideMenuParkPagerAdapter adapter;

	private ImageView btn_camera;

	public NetworkInfo info;
	public ConnectivityManager mConnectivity;

	private PullToRefreshLayout pullToRefreshLayout;

	public boolean hasCharging;
	private CheckBox cb_road;
	private ViewPager parkView;
	private LocationTask mLocationTask;
	private CheckView rl_sort_distance;
	private CheckView rl_sort_score;
	private ImageView iv_show_pager;
	private RelativeLayout rl_pager_parent;
	private RelativeLayout rl_park_view;

	private ImageView iv_move_rod;
	private AnimationDrawable animationDrawable;
	/**
	 * Set by onTouch once a drag passes the move threshold; cleared on ACTION_UP, which also hides
	 * the centre animation.
	 */
	private boolean showCenter;
	/**
	 * Red marker dropped at the camera target after a user drag; onCameraChange removes it when
	 * the next move starts.
	 */
	private Marker mCenterMarker;
	/**
	 * One-shot flag: set before camera moves caused by marker selection so the next
	 * onCameraChangeFinish skips rebuilding markers and the pager.
	 */
	private boolean isMarkClick;
	/**
	 * Markers visible around lat, in pager order; onMarkerClick looks up a tapped marker here to
	 * turn it into a pager index.
	 */
	private ArrayList<SortMarker> sawMarker;
	private RelativeLayout loadmore_view;

	private LatLng resultLat;

	private MarkerOptions markerOptionRed;

	private PositionEntity searchEntity;
	private MarkerOptions markerOption;

	private LinearLayout ll_scale_control;

	private ImageView iv_spring_logo;
	private User user;
	private ImageView iv_map_shot;
	private boolean isLocation;
	private boolean isVisible;
	private Bundle bundle;
	private ViewFlipper viewfli;

	public static Marker myloc;
	private final String TAG = "FindParkFm";
	private LatLng myLocation;
	private View view_act;

	private ImageView iv_acts_close;

	private RelativeLayout rl_acts_bar;
	private final int SEARCH = Integer.MAX_VALUE;
	/**
	 * Bottom margin, in dp, given to the zoom buttons while the pager is showing so they sit above
	 * the cards.
	 */
	private final double LOCATE_HEIGHT = 180d;
	private boolean pullDown;
	private List<ParkBatt.ParkItem> parkList;
	/**
	 * Either "mIsShow" or "mNotShow"; once searchResult has a search entity it is "mNotShow",
	 * which stops camera moves and drags from refreshing markers or dropping a centre marker.
	 */
	private String isShowRed;
	/**
	 * Tilt in degrees applied in onMapLoaded, even though tilt gestures are turned off in
	 * setUpMap.
	 */
	private int mapTile = 30;
	private boolean isNetError;
	UiSettings mUiSettings;
	private LinearLayout mLinearLayout;
	private PoiOverlay mPoiCloudOverlay;
	/**
	 * Marker state handed to PoiOverlay.addAll; refreshIcon persists it only for PARK (0) or
	 * BATTARY (1). It starts at 5, matching the default onResume reads from "parkbatstate", so
	 * with nothing stored, the first resume finds 5 == 5 and does not rebuild.
	 */
	private int parkBat = 5;
	private final int PARK = 0;
	public boolean mSortFlag;
	public boolean mShowSearchDistance;
	private final int BATTARY = 1;
	private boolean isFirstInit = true;
	private LatLng mLatLngSearch;
	private View mloading;
	private RelativeLayout.LayoutParams params;
	private View netView;
	private LatLng latlng;

	public CheckViewGroup sort_flag;
	protected boolean userHide;
	private View emptyView;
	public boolean mIsRefreshList;

	/**
	 * Value sent as kms_range for any endpoint other than PARKING_AREAS_ALL; that endpoint uses
	 * the range argument instead.
	 */
	private int RAIDUS = 10;
	/**
	 * Zoom level used by onMapLoaded and getLocateCameraUpdate; getLocateCameraUpdateAllMarkers
	 * uses 11.9 instead.
	 */
	private int zoom = 12;

	public Class<? extends Activity> mScanCharge = ScanChargeAct.class;
	public Bundle recordBundle;
	/**
	 * Counts selections of pager position 1 since the last showViewPager. refreshMarker skips the
	 * camera pan for the first station until it exceeds 1, and onCameraChange keeps the centre
	 * marker once it does.
	 */
	private int twice = 0;
	private boolean mIsNoStation;
	private List<ParkBatt.ParkItem> parkAllList;
	private boolean fillFirst = false;
	private CameraUpdate mCameraUpdate;
	private LatLng mStartPosition;
	/**
	 * True until the first location fix moves the camera; onCameraChangeFinish ignores every move
	 * before then.
	 */
	private boolean isFirst = true;
	private String fomartTime;
	private AnimationDrawable animationCharging;

	private LatLng lat;
	private Bundle avatarIntent;

	/**
	 * Anonymous subclass with no overrides, so its reaction to the actions below comes entirely
	 * from BaseBroadReceiver.
	 */
	private BaseBroadReceiver broadReceiver = new BaseBroadReceiver() {
	};
	private boolean receiverRegistered;

	/**
	 * Called from onCreate and again from every result path of searchParkPile; the
	 * receiverRegistered guard turns all calls after the first into no-ops until unRegistReceiver
	 * clears it.
	 */
	protected void registReceiver() {
		if (receiverRegistered) {
			return;
		}
		receiverRegistered = true;
		IntentFilter filter = new IntentFilter();
		// 用户个人信息更新
		filter.addAction("com.alterex.edgle.action.nick_update");
		// 用户登录
		filter.addAction("com.alterex.edgle.action.login");
		// 用户退出
		filter.addAction("com.alterex.edgle.action.logout");
		// 头像更新
		filter.addAction("com.alterex.edgle.action.avatar_update");
		filter.addAction("com.alterex.edgle.action.scan_charge");
		filter.addAction("com.alterex.edgle.action.charge_end");

		filter.addAction("com.alterex.edgle.action.shield_notify");
		filter.addAction("com.alterex.edgle.eyecount");
		filter.addAction("com.alterex.edgle.charge");
		filter.addAction("com.alterex.edgle.new.message");
		filter.addAction("com.alterex.edgle.new.act.message");
		registerReceiver(broadReceiver, filter);

	}

	/**
	 * Clears the guard so a later registReceiver registers again; onDestroy is the only caller
	 * shown.
	 */
	protected void unRegistReceiver() {
		unregisterReceiver(broadReceiver);
		receiverRegistered = false;

	}

	/**
	 * Starts the version check, then asks for the current user only when the stored user's isAny()
	 * is false. A success clears the maintenance flag, and a body carrying a "code" or "error" key
	 * logs the user out.
	 */
	private void startCurrTask() {
		showUpdateDialog();
		if (!UserUtils.loadUserFromSp().isAny())
			TaskMgr.doGet(this, PageViewURL.CURRENT_USER, null,
					new DjHttpRespHandler(false) {
						@Override
						public void onSuccess(JSONObject jo) {
							super.onSuccess(jo);
							EightAsyncHttpResponseHandler.mIsService = false;
							if (jo.has("code") || jo.has("error")) {
								UserUtils.logout(SearchResultAct.this);
							}
						}
					});
	}

	/**
	 * Runs the version-update check; the confirm callback is empty, so nothing here reacts to the
	 * user's choice.
	 */
	private void showUpdateDialog() {
		UIHelper.startTask(PageViewURL.SETTING_VERSION_UDPATE,
				SearchResultAct.this, new UpdateDialog.ConfirmListener() {

					@Override
					public void onConfirm(boolean isBefore, boolean hasNewVersion) {

					}
				});

	}

	/**
	 * MapView.onCreate has to run before getMap and the UI-settings calls, as the map SDK
	 * requires. loadmore_view is looked up only after initView; searchResult, reached through
	 * initView, touches it only when mPositionMarkRed exists, and at creation it does not.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CDLog.e("onCreate=============");
		Log.v("onCreate=============",
				"SearchResultAct======================onCreate");
		setContentView(R.layout.activity_search_result);
		mapView = (MapView) findViewById(R.id.slide_map_search);
		iv_map_shot = (ImageView) findViewById(R.id.iv_map_shot_search);
		iv_map_shot.setVisibility(View.GONE);
		mapView.onCreate(savedInstanceState);
		aMap = mapView.getMap();
		mUiSettings = aMap.getUiSettings();
		initView();
		registReceiver();
		aMap.getScalePerPixel();
		
		loadmore_view = (RelativeLayout) findViewById(R.id.loadmore_view);
		// Schedules a delayed connectivity and maintenance toast on a worker thread.
		showNetError();
		
	}

	/**
	 * setUpMap must stay last: it calls searchResult, which needs searchText from assignEvent and
	 * the list, flag and sort views bound by initRight.
	 */
	private void initView() {
		assignEvent(0, 0, "search_input");
		initRight();
		initError();
		setUpMap();
	}

	/**
	 * Builds the network-error and no-data views once; both get the same retry button behaviour
	 * from getEmptyView.
	 */
	private void initError() {
		netView = getEmptyView(R.layout.loading_page_error);
		emptyView = getEmptyView(R.layout.no_data_list);
	}

	/**
	 * A retry click puts a loading view in the list and asks for a single fix; the station search
	 * then re-runs through onLocationGet. The list null check covers clicks that arrive before
	 * initRight has run.
	 */
	protected View getEmptyView(int layoutId) {
		View mEmpty = ViewUtils.getErrorNetView(layoutId);
		TextView page_bt = (TextView) mEmpty.findViewById(R.id.page_bt);
		page_bt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (find_park_list != null) {
					find_park_list.setEmptyView(ViewUtils.getLoadingView());
					startSingleLocate();
				}
			}
		});
		return mEmpty;
	}

	/**
	 * Requests the given page with type=3; the success override only passes the list to the base
	 * handler.
	 */
	private void startCarActsTask(final PageViewURL pvu) {
		RequestParams params = new RequestParams();
		params.put("type", 3);
		TaskMgr.doGet(this, pvu, params,
				new DjHttpRespHandler(true) {
					@Override
					public void onSuccess(List<? extends BaseViewModel> list) {
						super.onSuccess(list);

					}

				}

		);

	}

	/**
	 * 设置页面监听
	 */
	private void setUpMap() {
		// LocationTask is fetched once and this activity is set as its listener; onDestroy removes
		// the listener and destroys the task. Tilt and rotate gestures are off, so only code
		// changes tilt or bearing.
		mLocationTask = LocationTask.getInstance(this);
		mLocationTask.setOnLocationGetListener(this);
		mUiSettings.setTiltGesturesEnabled(false);
		mUiSettings.setRotateGesturesEnabled(false);
		aMap.setOnMapLoadedListener(this);
		aMap.setOnMarkerClickListener(this);
		aMap.setOnCameraChangeListener(this);
		aMap.setOnMapTouchListener(this);
		aMap.getUiSettings().setZoomControlsEnabled(false);
		// Placing the searched-point marker here means it exists before onMapLoaded asks for a
		// location fix.
		searchResult();
		
		
	}

	@Override
	public LayoutInflater getLayoutInflater() {

		return super.getLayoutInflater();
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);

	}

	/**
	 * 初始化右侧侧滑
	 */
	private void initRight() {
		// Binds the list panel, sort controls, pager and map buttons; nearly every other method
		// dereferences these fields, so this must run before setUpMap.
		pullToRefreshLayout = (PullToRefreshLayout) findViewById(R.id.rl_slide_parent_search);
		gl_right = findViewById(R.id.gl_right_search);
		sort_flag = (CheckViewGroup) findViewById(R.id.sort_flag_search);
		sort_flag.setonDataChangedListener(this);
		cb_road = (CheckBox) findViewById(R.id.cb_road_search);
		gl_left = (ImageButton) findViewById(R.id.gl_left_search);
		rl_sort_distance = (CheckView) findViewById(R.id.rl_sort_distance_search);
		rl_target_distance = (CheckView) findViewById(R.id.rl_target_distance_search);
		rl_sort_score = (CheckView) findViewById(R.id.rl_sort_score_search);
		rl_flag = (RelativeLayout) findViewById(R.id.rl_flag_search);
		inter_flag = (InterceptRelativeLayout) findViewById(R.id.inter_flag_search);
		view_act = findViewById(R.id.view_act_search);
		rl_pager_parent = (RelativeLayout) findViewById(R.id.rl_pager_parent_search);
		parkView = (ViewPager) findViewById(R.id.vp_parkView_search);
		// Page margin and an offscreen limit of 3 keep neighbouring station cards built, so
		// swiping does not recreate them.
		parkView.setPageMargin(getDimens(R.dimen.page_margin));
		parkView.setOffscreenPageLimit(3);

		iv_spring_logo = (ImageView) findViewById(R.id.iv_spring_logo_search);
		// A remote property "resource_charge_below" set to "true" (case-insensitive, default
		// "false") hides the logo; otherwise a remote bitmap is shown only if one is available.
		if ("true".equalsIgnoreCase(FileUtils.readProperties(
				RemoteConfigHelper.RESOURCE_PROPERTIES,
				"resource_charge_below", "false"))) {
			iv_spring_logo.setVisibility(View.GONE);
		} else {
			Bitmap springLogo = RemoteConfigHelper.getInstance().getHomeByname(
					"resource_charge");
			if (springLogo != null) {
				iv_spring_logo.setImageBitmap(springLogo);
			}
		}

		ll_scale_control = (LinearLayout) findViewById(R.id.ll_scale_control_search);
		final ImageButton ib_scale_add = (ImageButton) findViewById(R.id.ib_scale_add_search);
		final ImageButton ib_scale_desc = (ImageButton) findViewById(R.id.ib_scale_desc_search);
		iv_show_pager = (ImageView) findViewById(R.id.iv_show_pager_search);
		iv_move_rod = (ImageView) findViewById(R.id.iv_move_rod_search);
		find_park_list = (PullableListView) findViewById(R.id.find_park_list_search);
		tv_mine_location = (FontsTextView) findViewById(R.id.tv_mine_location_search);
		rl_location = (RelativeLayout) findViewById(R.id.rl_location_search);
		rl_park_view = (RelativeLayout) findViewById(R.id.rl_park_view_search);
		iv_show_pager.setOnClickListener(this);

		cb_road.setOnClickListener(this);
		ib_scale_add.setOnClickListener(this);
		ib_scale_desc.setOnClickListener(this);
		// Traffic layer state comes back from the "open" preference, which finish() resets to
		// false whenever the box is checked.
		cb_road.setChecked(SPUtils.getBoolean(this, "open", false));
		iv_move_rod.setImageResource(R.drawable.map_centre_anim);
		// The cast needs map_centre_anim to be an animation-list drawable; onTouch starts and
		// stops this animation during drags.
		animationDrawable = (AnimationDrawable) iv_move_rod.getDrawable();
		iv_move_rod.setVisibility(View.GONE);
		inter_flag.setVisibility(View.GONE);
		inter_flag.setOrientationListener(this);

		find_park_list.getListView().setDividerHeight(0);
		find_park_list.getListView().setPadding(0, 0, 0, 0);

		// Adding the loading view with MATCH_PARENT params and then detaching it leaves those
		// params on the view. When it is re-added to rl_park_view with no params argument, it
		// fills that layout.
		params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		mloading = ViewUtils.getLoadingView();
		find_park_list.addView(mloading, params);
		ViewUtils.removeSelfFromParent(mloading);
		rl_park_view.addView(mloading);

		pullToRefreshLayout
				.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {

					@Override
					public void onRefreshTime(
							PullToRefreshLayout pullToRefreshLayout) {

					}

					@Override
					public void onRefresh(
							PullToRefreshLayout pullToRefreshLayout) {

					}

					// Paging is the only refresh action wired up: after a 1 s delay the adapter
					// loads the next page into this layout, and nothing happens if no adapter
					// exists yet.
					@Override
					public void onLoadMore(
							final PullToRefreshLayout pullToRefreshLayout) {
						pullToRefreshLayout.postDelayed(new Runnable() {
							@Override
							public void run() {
								if (parkAdapter != null) {
									parkAdapter.loadNext(pullToRefreshLayout);
								}

							}
						}, 1000);
					}
				});
	}

	/**
	 * Converts a dimension resource to whole pixels for the margin and layout calls.
	 */
	public int getDimens(int rsId) {
		return getResources().getDimensionPixelOffset(rsId);
	}

	/**
	 * Binds the title bar back and list buttons to onClick. The title text comes from the
	 * "searchaddress" extra, and searchResult later replaces it with the search entity's address.
	 * A non-zero remote title colour is painted on the bar's parent.
	 */
	public void assignEvent(int leftResId, int rightResId, String title) {
		left = findViewById(R.id.gl_left_search);
		right = findViewById(R.id.gl_right_search);
		if (RemoteConfigHelper.getInstance().COLOR_PAGE_TITLE != 0
				&& right.getParent() != null) {
			((View) right.getParent())
					.setBackgroundColor(RemoteConfigHelper.getInstance().COLOR_PAGE_TITLE);
		}

		searchText = (FontsTextView) findViewById(R.id.tv_search_search);
		searchText.setText(getIntent().getStringExtra("searchaddress"));

		left.setOnClickListener(this);

		if (right != null && right instanceof ImageButton) {
			right.setOnClickListener(this);

		}

		// Only the "search_input" title shows the clickable search text; any other title hides it
		// and becomes the activity title.
		if ("search_input".equals(title)) {
			searchText.setVisibility(View.VISIBLE);
			searchText.setOnClickListener(this);
		} else {
			searchText.setVisibility(View.GONE);
			setTitle(title);
		}
	}

	/**
	 * Removes both red markers, draws a 30 dp red circle at mLatLngSearch when one is known, and
	 * animates to myLocation at the zoom field's level.
	 */
	public void isService() {
		if (mPositionMark != null) {
			mPositionMark.remove();
			mPositionMark = null;
		}
		if (mPositionMarkRed != null) {
			mPositionMarkRed.remove();
			mPositionMarkRed=null;
		}
		
		if (mLatLngSearch != null) {
			markerOptionRed = new MarkerOptions();
			markerOptionRed.anchor(0.5f, 0.5f);
			markerOptionRed.position(mLatLngSearch);
			Bitmap locationBitmaps = ImageUtils.drawableToBitmap(getResources()
					.getDrawable(R.drawable.red_current_position_circle));
			markerOptionRed.icon(BitmapDescriptorFactory.fromBitmap(ImageUtils.zoomBitmap(
					locationBitmaps, UIUtils.dip2px(30), UIUtils.dip2px(30))));
			mPositionMarkRed = aMap.addMarker(markerOptionRed);
		}
		aMap.animateCamera(getLocateCameraUpdate(myLocation));
	}

	/**
	 * Connectivity is read fresh on every click. Either no active network or disabled background
	 * data counts as offline in the branches below.
	 */
	@Override
	public void onClick(View view) {
		mConnectivity= (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);//判断连接状态
		info= mConnectivity.getActiveNetworkInfo();
		switch (view.getId()) {
		case R.id.ib_scale_add_search: {
			scaleControl(1);
		}
			break;
		case R.id.ib_scale_desc_search: {
			scaleControl(0);
		}
			break;
		case R.id.cb_road_search: {
			// Offline or under maintenance, the checkbox is forced off with a toast; otherwise the
			// traffic layer follows the box and the choice is saved to "open".
			if (info == null||!mConnectivity.getBackgroundDataSetting()) {
			 	   
			 	    UIUtils.showToastSafe("请检查网络连接");
			 	   cb_road.setChecked(false);
			 	}else{
			 		
			if (EightAsyncHttpResponseHandler.mIsService) {
				UIUtils.showToastSafe("服务器正在维护，请稍后再试");
				cb_road.setChecked(false);
			} else {
				aMap.setTrafficEnabled(cb_road.isChecked());
				SPUtils.saveBoolean(this, "open", cb_road.isChecked());
			}}
		}
			break;
		case R.id.iv_show_pager_search: {
			reShowPager();
		}
			break;

		case R.id.iv_acts_close:
		{
			view_act.setVisibility(View.INVISIBLE);
			rl_acts_bar.setVisibility(View.GONE);
		}
			break;

		case R.id.gl_left_search:
		{
			finish();
			overridePendingTransition(R.anim.push_menu_in, R.anim.push_left_out);
		}
			break;

		// The offline and maintenance checks only change the empty view and show toasts. After
		// them the panel toggles either way: if it is visible it slides away and the
		// target-distance flag clears, otherwise it opens.
		case R.id.gl_right_search:
		{
			if (info == null||!mConnectivity.getBackgroundDataSetting()) {
		 	   
		 	    UIUtils.showToastSafe("请检查网络连接");
		 	   
		 	   if (parkList == null || parkList.size() == 0) {
					if (mloading != null) {
						find_park_list.removeView(mloading);
						find_park_list.setEmptyView(netView);
					}
				} else {
					if (mloading != null) {
						find_park_list.removeView(mloading);
					}
					
				}
		 	 
		 	    
		 	} else{
		 		 if (EightAsyncHttpResponseHandler.mIsService) {
			 		 if (mloading != null) {
							find_park_list.removeView(mloading);
							find_park_list.setEmptyView(netView);
						}
						UIUtils.showToastSafe("服务器正在维护，请稍后再试");
			 	}
		 	    
		 	}
			
			if (inter_flag.getVisibility() == View.VISIBLE) {
				hideList();
				mShowSearchDistance = false;

			} else {
				showList();
			}
		}
			break;
		// Closes the screen, then redraws the red markers and recentres through isService.
		case R.id.tv_search_search: {
			if (mloading != null) {
				
				find_park_list.removeView(mloading);
			}
			finish();
			isService();
			overridePendingTransition(R.anim.push_menu_in, R.anim.push_left_out);
		}
			break;
		case R.id.tv_helper_call: {
			UIUtils.call();
		}
			break;
		case R.id.iv_hide_pager: {
			hideViewPager();
		}

		default:
			break;
		}

	}

	/**
	 * Acts only while the pager parent is visible. It drops the zoom buttons to their lower margin
	 * and shows the restore button only if stations exist, so an empty result leaves no way back
	 * to an empty pager.
	 */
	private void hideViewPager() {
		CDLog.e("hideViewPager==>>>");
		if (parkView != null && rl_pager_parent.getVisibility() == View.VISIBLE) {
			rl_pager_parent.setVisibility(View.GONE);
			parkView.setVisibility(View.GONE);
			ViewUtils.setMargins(ll_scale_control, 0, 0,
					getDimens(R.dimen.margin_locate_icon),
					getDimens(R.dimen.margin_scale_icon_40));
			rl_park_view.invalidate();
			if (parkList != null && parkList.size() > 0) {
				iv_show_pager.setVisibility(View.VISIBLE);
			} else {
				iv_show_pager.setVisibility(View.GONE);
			}

		}
	}

	/**
	 * Rebuilds the card pager from parkList and resets the twice counter; an empty parkList takes
	 * the hide branch. With needShow false the current visibility is kept, but a fresh adapter is
	 * still installed.
	 */
	private void showViewPager(boolean needShow) {
		twice = 0;
		if (needShow && parkList == null || parkList.size() == 0) {
			CDLog.e("showViewPager==>>" + parkList.size());
			hideViewPager();
			iv_show_pager.setVisibility(View.GONE);
		} else {
			if (parkView != null && needShow) {
				if (userHide) {
					userHide = !userHide;
				}
				rl_pager_parent.setVisibility(View.VISIBLE);
				parkView.setVisibility(View.VISIBLE);
				parkView.removeAllViewsInLayout();
				iv_show_pager.setVisibility(View.GONE);
				ViewUtils.setMargins(ll_scale_control, 0, 0, getDimens(R.dimen.margin_locate_icon),
						UIUtils.dip2px(LOCATE_HEIGHT));
			}

			// Cards are the screen width minus 50 dp, centred, so neighbouring pages peek in at
			// the sides.
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					UIUtils.getScreenWidth() - UIUtils.dip2px(50),
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.CENTER_HORIZONTAL);

			parkView.setLayoutParams(params);

			adapter = new SlideMenuParkPagerAdapter(this, parkView, parkList);
			adapter.setOnHidePagerListener(new SlideMenuAdapterCycle.OnHidePagerListener() {

				@Override
				public void hidePager() {
					userHide = true;
					hideViewPager();
				}
			});
			// Every call builds a new adapter. Its hide callback sets userHide, which
			// onCameraChangeFinish passes on so camera moves do not reopen a pager the user
			// closed.
			parkView.setAdapter(adapter);

			parkView.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

				@Override
				public void onPageSelected(int position) {
					adapter.onPageSelected(position);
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
			// fillData maps pager position p to station p−1, so with several stations item 1 is
			// the first one. A single station uses item 0 and highlights it at once.
			if (parkList.size() == 1) {
				parkView.setCurrentItem(0);
				fillData(0);

			} else {
				parkView.setCurrentItem(1);

			}
		}
	}

	/**
	 * Replaces parkList with the overlay's stations in view and rebuilds sawMarker around lat. The
	 * pager and list then work on this subset and not on the full server result. The zoom value is
	 * only logged.
	 */
	private void refreshViewMarker() {
		float zoom = aMap.getCameraPosition().zoom;
		if (mPoiCloudOverlay != null) {
			sawMarker = mPoiCloudOverlay.getSawMarker(lat);

			parkList = mPoiCloudOverlay.mPoisInView;
			Log.e("ZOOM", zoom + "");
			Log.i("TAG", "parkList----" + parkList.size());

		}

		if (parkList != null && parkList.size() > 0
				&& parkView.getVisibility() == View.GONE) {
			iv_show_pager.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Turns a pager position into a station index and highlights it. Position 0 and 1 both give
	 * index 0, and p gives p−1, clamped to the last entry: with 3 stations, position 4 gives 3,
	 * clamped to 2. Each selection of position 1 also increments twice.
	 */
	private void fillData(int position) {
		int index = 0;
		
			if (position == 1) {
				twice++;

			}
			if (position == 0)
				index = 0;
			else
				index = position - 1;
			ParkBatt.ParkItem cloudItem = parkList.get(index >= parkList.size() ? parkList.size() - 1 : index);
			Bundle bundle = new Bundle();
			bundle.putSerializable("edconstants.extra", cloudItem);

			refreshMarker(index);

	}

	/**
	 * Toggles the pager; when it becomes visible the restore button is hidden, since it is only
	 * needed while the pager is hidden.
	 */
	private void refreshPager() {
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

	/**
	 * Shrinks the previous marker back to the small icon when it holds a different station. A
	 * z-index of −1 puts it below the enlarged marker, which refreshMarker sets to 1.
	 */
	private void initPreMarker(Marker marker) {
		if (preMarker != null && mPoiCloudOverlay != null && marker != null
				&& preMarker.getObject() != null
				&& preMarker.getObject() != marker.getObject()) {

			View markView = mPoiCloudOverlay.createSmallMarker((ParkBatt.ParkItem) preMarker
					.getObject());
			CDLog.e("=========createSmallMarker====");
			preMarker.setIcon(BitmapDescriptorFactory.fromView(markView));
			preMarker.setZIndex(-1f);
			CDLog.e("zIndex=>>>>" + (preMarker.getZIndex() - 1f));

		}

	}

	/**
	 * Asks the overlay for the marker at the index and enlarges it. The camera pans only when the
	 * index is not 0 or twice already exceeds 1, so the first automatic highlight of the nearest
	 * station leaves the view alone. isMarkClick stops that pan from rebuilding the pager.
	 */
	private void refreshMarker(int position) {
		if (mPoiCloudOverlay != null) {
			Marker marker = mPoiCloudOverlay.refreshMarker(position, preMarker);
			if (marker != null) {
				if (position != 0 || twice > 1) {
					isMarkClick = true;
					aMap.animateCamera(getCameraUpdate(marker.getPosition()));
				}
				View markView = mPoiCloudOverlay.createBigMarker((ParkBatt.ParkItem) marker
						.getObject());
				CDLog.e("createBigMarker=============");
				marker.setIcon(BitmapDescriptorFactory.fromView(markView));
				marker.setZIndex(1f);
				initPreMarker(marker);
				preMarker = marker;
			}

		}
	}

	/**
	 * One-shot fix; the result arrives in onLocationGet or onLocationFailed.
	 */
	public void startSingleLocate() {
		mLocationTask.startSingleLocate();
	}

	public void startLocate() {
		LocationTask locationTask = LocationTask.getInstance(this);
		locationTask.startLocate();
	}

	public void stopLocate() {
		mLocationTask.stopLocate();
	}

	/**
	 * A previous network error shows its error view as soon as the panel opens. moveToDest(0)
	 * slides the panel in, and index 0 turns the title button into the map icon.
	 */
	private void showList() {

		if (isNetError) {
			find_park_list.setEmptyView(netView);
		}
		inter_flag.setVisibility(View.VISIBLE);
		inter_flag.moveToDest(0);
		rightIcon(0);
	}

	/**
	 * Index 0 means the list is open (map icon). Any other index means closed: the panel is hidden
	 * 400 ms later so its slide-out can finish first, and the list icon is shown.
	 */
	private void rightIcon(int index) {
		if (index == 0) {
			((ImageButton) right).setImageResource(R.drawable.map_icon);
		} else {
			inter_flag.postDelayed(new Runnable() {

				@Override
				public void run() {
					inter_flag.setVisibility(View.GONE);
				}
			}, 400);
			((ImageButton) right).setImageResource(R.drawable.list_icon);
		}

	}

	public void hideList() {
		inter_flag.moveToDest(-1);
		rightIcon(-1);
	}

	/**
	 * Builds the list adapter on first data and afterwards swaps in the new data and distance
	 * origin. An empty or null parkList only sets the no-data view and leaves any existing adapter
	 * untouched.
	 */
	private void resetRightList() {

		if (parkList == null || parkList.size() == 0) {
			find_park_list.setEmptyView(emptyView);
			return;
		}
		CDLog.e("find_park_list====>>"+parkList.size());
		if (parkAdapter == null) {
			parkAdapter = new SearchFindParkAdapter(this, find_park_list,
					parkList, myLocation);
			find_park_list.setAdapter(parkAdapter);
		} else {
			parkAdapter.setLocation(myLocation);
			Log.e("myLocation", myLocation+"");
			parkAdapter.setmDatas(parkList, true);
			parkAdapter.notifyDataSetChanged();
			find_park_list.notifyUI();
		}

	}

	/**
	 * The zoom is cut to an integer before stepping. Example: zoom 12.7 becomes 12, so zooming in
	 * goes to 13. Zoom-out stops at anything below 5 (4 stays 4), and zoom-in stops above 19 (20
	 * stays 20).
	 */
	private void scaleControl(int type) {
		int currZoom = (int) aMap.getCameraPosition().zoom;
		switch (type) {
		case 0:// 缩
		{
			aMap.animateCamera(CameraUpdateFactory
					.zoomTo(currZoom < 5 ? currZoom : currZoom - 1));
		}
			break;
		case 1: // 放
		{
			aMap.animateCamera(CameraUpdateFactory
					.zoomTo(currZoom > 19 ? currZoom : currZoom + 1));
		}
			break;

		default:
			break;
		}

	}

	/**
	 * Draws the location icon scaled to 30×30 dp, anchored at its centre, replacing any previous
	 * location marker.
	 */
	public void addLocationMarker(LatLng latlng) {
		addLocationMarker(R.drawable.location_marker, latlng);
	}

	public void addLocationMarker(int rsId, LatLng latlng) {
		MarkerOptions markerOptions = new MarkerOptions();
		markerOptions.anchor(0.5f, 0.5f);
		markerOptions.position(latlng);
		Bitmap locationBitmap = ImageUtils.drawableToBitmap(getResources().getDrawable(
				R.drawable.location_marker));
		markerOptions.icon(BitmapDescriptorFactory.fromBitmap(ImageUtils.zoomBitmap(
				locationBitmap, UIUtils.dip2px(30), UIUtils.dip2px(30))));
		if (mLocationMark != null) {
			mLocationMark.remove();
		}
		mLocationMark = aMap.addMarker(markerOptions);
	}

	/**
	 * Parses the "lat&lng" form that getLocation produces. Text without '&' throws
	 * ArrayIndexOutOfBoundsException, and non-numeric parts throw NumberFormatException.
	 */
	private LatLng getLatlng(String lastLocation) {
		String[] locationStr = lastLocation.split("&");
		return new LatLng(Double.valueOf(locationStr[0]),
				Double.valueOf(locationStr[1]));
	}

	/**
	 * Recentres while keeping the current zoom, tilt and bearing, so a marker selection pans
	 * without zooming.
	 */
	private CameraUpdate getCameraUpdate(LatLng latlng) {
		return CameraUpdateFactory
				.newCameraPosition(new CameraPosition(latlng, aMap
						.getCameraPosition().zoom, aMap.getCameraPosition().tilt,
						aMap.getCameraPosition().bearing));
	}

	/**
	 * Recentres at the fixed zoom field (12) and keeps the current tilt and bearing.
	 */
	private CameraUpdate getLocateCameraUpdate(LatLng latlng) {
		return CameraUpdateFactory
				.newCameraPosition(new CameraPosition(latlng, zoom, aMap
						.getCameraPosition().tilt, aMap.getCameraPosition().bearing));
	}

	/**
	 * Fixed zoom of 11.9 for the first view of the searched point, a little wider than the usual
	 * level of 12.
	 */
	private CameraUpdate getLocateCameraUpdateAllMarkers(LatLng latlng) {
		return CameraUpdateFactory
				.newCameraPosition(new CameraPosition(latlng, 11.9f, aMap
						.getCameraPosition().tilt, aMap.getCameraPosition().bearing));
	}

	/**
	 * Persists the state only for PARK or BATTARY, then rebuilds the overlay markers and reopens
	 * the pager in that state.
	 */
	private void refreshIcon() {
		switch (parkBat) {
		case PARK:
			SPUtils.saveInt(this, "parkbatstate", PARK);
			break;
		case BATTARY:
			SPUtils.saveInt(this, "parkbatstate", BATTARY);
			break;

		default:
			break;
		}
		resetCount(parkBat, false);
	}

	/**
	 * 清除聚合点,重新填充聚合点
	 * 
	 * @param state
	 */
	private void resetCount(int state, boolean seted) {
		if (mPoiCloudOverlay != null) {
			mPoiCloudOverlay.removeAll();
			if (sawMarker != null && sawMarker.size() > 0) {
				preMarker = sawMarker
						.get(adapter.currPosition == 0 ? 0
								: adapter.currPosition - 1).marker;
			}
			mPoiCloudOverlay.addAll(state,
					preMarker == null ? null : (ParkBatt.ParkItem) preMarker.getObject(), lat,
					false);
			preMarker = mPoiCloudOverlay.getCurrMarker();

			refreshViewMarker();
			if (!seted) {
				showViewPager(true);
			}
		}
	}

	/**
	 * Only logs; without setIntent, getIntent keeps returning the intent that created the
	 * activity.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		CDLog.e("onnewintent");
	}

	public void showFm(int position) {
		showFm(position, null);

	}

	/**
	 * Empty, so both showFm overloads do nothing.
	 */
	public void showFm(int position, Bundle extras) {

	}

	public OnMenuOpenListener getMenuOpenListener() {
		return menuOpenListener;
	}

	public void setOnMenuOpenListener(OnMenuOpenListener menuOpenListener) {
		this.menuOpenListener = menuOpenListener;
	}

	/**
	 * Sort callback from sort_flag. It replaces the list data and scrolls to the top, and does
	 * nothing before resetRightList has created the adapter.
	 */
	@Override
	public void onDataChange(List<ParkBatt.ParkItem> data) {
		if (parkAdapter != null) {
			parkAdapter.setmDatas(data);
			parkAdapter.notifyDataSetChanged();
			find_park_list.setSelection(0);
		}
	}

	/**
	 * Back finishes with the slide-out animation, like the title back button; the event still goes
	 * on to super.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			finish();
			overridePendingTransition(R.anim.push_menu_in, R.anim.push_left_out);
			break;

		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Gives "lat&lng" from the cached location, or null when none is cached.
	 */
	private String getLocation() {
		return UIHelper.CACHELOCATION == null ? null
				: (UIHelper.CACHELOCATION.latitude + "&" + UIHelper.CACHELOCATION.longitude);
	}

	public OnBackListener getmBackListener() {
		return mBackListener;
	}

	public void setOnBackListener(OnBackListener mBackListener) {
		this.mBackListener = mBackListener;
	}

	/**
	 * Reads the "point" extra, drops the red marker there, and moves the camera to it at zoom
	 * 11.9. The point becomes lat, resultLat and mLatLngSearch. The first block only resets flags
	 * and labels when a red marker from isService already exists.
	 */
	public void searchResult() {
		find_park_list.setCanPullDown(false);
		if (rl_flag.getVisibility() == View.VISIBLE) {
			hideList();
		}
		if (mPositionMarkRed != null) {
			mSortFlag = false;
			mShowSearchDistance = false;

			loadmore_view.setVisibility(View.VISIBLE);
			mIsRefreshList = false;
			isShowRed = "mIsShow";
			searchText.setText("");
			
			iv_move_rod.setVisibility(View.GONE);
			findViewById(R.id.line_target).setVisibility(
					View.GONE);
			rl_sort_distance.setVisibility(View.GONE);
			rl_target_distance
					.setText(R.string.by_distance_home);

		}
		searchEntity = (PositionEntity) getIntent().getExtras()
				.getSerializable("point");
		SPUtils.getString("address",searchEntity.address);
		if (searchEntity == null) {
			isShowRed = "mIsShow";
		} else {
			isShowRed = "mNotShow";
			searchText.setText(searchEntity.address);
		}
		
		// lat starts at the searched point; after that onCameraChangeFinish keeps it equal to the
		// latest camera target, and the overlay uses it to decide which markers are in view.
		lat = resultLat = new LatLng(searchEntity.latitue, searchEntity.longitude);
		markerOption = new MarkerOptions();
		markerOption.anchor(0.5f, 0.5f);
		markerOption.position(resultLat);
		Bitmap locationBitmaps = ImageUtils.drawableToBitmap(getResources().getDrawable(
				R.drawable.red_current_position_circle));
		markerOption.icon(BitmapDescriptorFactory.fromBitmap(ImageUtils.zoomBitmap(
				locationBitmaps, UIUtils.dip2px(30), UIUtils.dip2px(30))));
		mPositionMark = aMap.addMarker(markerOption);
		Log.e("mPositionMark", "+" + markerOption.getPosition()
				+ markerOption.getIcon());
		Log.e("mPositionMark", "+" + resultLat);
		aMap.moveCamera(getLocateCameraUpdateAllMarkers(lat));
		findViewById(R.id.line_target_search).setVisibility(
				View.VISIBLE);
		rl_sort_distance.setVisibility(View.VISIBLE);
		rl_target_distance
				.setText(R.string.by_target_distance);
		find_park_list.setCanPullDown(false);
		mLatLngSearch = resultLat;
		Log.i("TAG", "myLocation======>>" + myLocation
				+ "   mLatLngSearch======>>" + mLatLngSearch + "lat======>>"
				+ lat);
		
		if (rl_flag.getVisibility() == View.VISIBLE) {
			hideList();
		}
	}

	public Bundle getAvatarIntent() {
		return avatarIntent;
	}

	public void setAvatarIntent(Bundle avatarIntent) {
		this.avatarIntent = avatarIntent;
	}

	public void mShowMelocation() {
	}

	/**
	 * Distances and the station query are anchored at the searched point in searchEntity. The fix
	 * in entity only places the location marker. The first fix moves the camera at once; later
	 * ones animate. Each fix ends by asking for stations within 10 km.
	 */
	@Override
	public void onLocationGet(PositionEntity entity) {
		myLocation = lat = new LatLng(searchEntity.latitue, searchEntity.longitude);

		LatLng centerLocation = new LatLng(31.230416, 121.473701);
		isLocation = true;
		Log.i("tag", " " + EdConstants.mProvice + " " + searchEntity.city + " "
				+ searchEntity.district + ":  " + myLocation);
		tv_mine_location.setText(EdConstants.mLocalState);

			mStartPosition = new LatLng(searchEntity.latitue,searchEntity.longitude);

		CameraUpdate cameraUpate = getLocateCameraUpdate(mStartPosition);
		addLocationMarker(new LatLng(entity.latitue, entity.longitude));

		if (isFirst) {
			aMap.moveCamera(cameraUpate);
			isFirst = false;
		} else {
			aMap.animateCamera(cameraUpate);
		}

		if (parkAdapter != null) {
			parkAdapter.setLocation(lat);
		}
		searchParkPile(lat, PageViewURL.PARKING_AREAS_ALL, 10);

	}

	/**
	 * Code 4 shows a network toast. Codes 12 and 32 open a location-access dialog, and only while
	 * the activity is visible. Any other non-zero code removes the loading overlay and shows a
	 * failure toast.
	 */
	@Override
	public void onLocationFailed(int resCode) {
		if (resCode == 4) {
			UIUtils.showToastSafe(getString(R.string.location_no_good_network));
		  
		} else if (resCode == 12 || resCode == 32) {
			Log.i("TAG", "---rej");
			DialogCharge dialog = new DialogCharge(SearchResultAct.this) {
				@Override
				public void onConfirm() {
					
				}

				@Override
				public void onCancel() {
					
				}
			};
			dialog.setCanceledOnTouchOutside(false);

			if (!dialog.isShowing() && isVisible) {
				dialog.setContent(getString(R.string.locate_access),
						getString(R.string.locate_access_msg),
						getString(R.string.confirm), "");
				dialog.show();
			}

		} else if (resCode != 0) {
			rl_park_view.removeView(mloading);
			UIUtils.showToastSafe(getString(R.string.location_failed));
		}

		// Whatever the failure code, the location marker is removed and the label shows the
		// failure. latlng, if set, gets a marker back.
		if (mLocationMark != null) {
			mLocationMark.remove();
		}
		tv_mine_location.setText(getString(R.string.location_failed));
		if (latlng != null) {
			addLocationMarker(latlng);
		}
	}

	@Override
	public void onRegecodeGet(PositionEntity entity) {

	}

	/**
	 * The camera set-up happens only once the map has loaded, and the first location request waits
	 * for it, so later camera moves and markers go onto a ready map.
	 */
	@Override
	public void onMapLoaded() {
		
		mCameraUpdate = CameraUpdateFactory.zoomTo(zoom);
		aMap.moveCamera(mCameraUpdate);
		aMap.moveCamera(CameraUpdateFactory.changeTilt(mapTile));
		aMap.setTrafficEnabled(cb_road.isChecked());
		startSingleLocate();
	}

	/**
	 * Decides which charging screen mScanCharge opens. A "code" of 404 or 401 resets it to
	 * ScanChargeAct; a body without "code" is read as ChargeOrders, and its first order picks the
	 * screen. Any parsed reply clears the maintenance flag.
	 */
	private void startTask(PageViewURL pvu) {
		TaskMgr.doGet(this, pvu, null, new DjHttpRespHandler(false) {
			@Override 
			public void onSuccess(String str) {
				super.onSuccess(str);
				EightAsyncHttpResponseHandler.mIsService = false;
				try {
					JSONObject jo = new JSONObject(str);
					if (jo.has("code")) {
						if (jo.optInt("code") == 404
								|| jo.optInt("code") == 401) {
							mScanCharge = ScanChargeAct.class;
						}

					} else {
						Gson gson = new Gson();
						recordBundle = new Bundle();
						ChargeOrders.ChargeOrder mOrder;
						ChargeOrders mCharging = gson.fromJson(str,
								ChargeOrders.class);
						if (mCharging.items != null
								&& mCharging.items.size() > 0) {
							mOrder = mCharging.items.get(0);
							CDLog.e(mOrder.current_time + "curr");
							CDLog.e(mOrder.started_at + "start");
							setScanClass(mOrder);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Throwable ex) {
				super.onFailure(ex);
			}

			@Override
			public void onNetworkError(Context context, ErrorType error) {
				super.onNetworkError(context, error);
			}

			@Override
			public void onServerError() {
			}
		});
	}

	/**
	 * Request or ready states open ChargeStyleAct, ending or charging open ChargingAct, and any
	 * other state keeps the previous class. The order is stored in recordBundle either way, so
	 * startTask must create the bundle first.
	 */
	protected void setScanClass(ChargeOrders.ChargeOrder mOrder) {
		if (getString(R.string.charge_order_request).equals(mOrder.state)
				|| getString(R.string.charge_order_ready).equals(mOrder.state)) {
			mScanCharge = ChargeStyleAct.class;
		} else if (getString(R.string.charge_order_ending).equals(mOrder.state)
				|| getString(R.string.charge_order_charging)
						.equals(mOrder.state)) {
			mScanCharge = ChargingAct.class;
		}
		recordBundle.putSerializable("edconstants.extra.charge", mOrder);
	}

	/**
	 * Taps on the red search marker do nothing. Another marker is looked up in sawMarker by exact
	 * position. If found at i, the pager goes to i+1, which fillData maps back to station i: the
	 * third marker, i=2, opens page 3 and then index 2. A marker not in sawMarker rebuilds the
	 * list and pager so the page index stays within range. Returning true consumes the tap.
	 */
	@Override
	public boolean onMarkerClick(Marker marker) {

		if (!mPositionMark.equals(marker)) {
			int currMarkPos = 0;
			if (parkView != null && sawMarker != null && sawMarker.size() > 0) {
				Log.e("marker", marker + "");
				boolean contains = false;
				for (int i = 0; i < sawMarker.size(); i++) {// 与之前的 sawMarker 比较
					if (isEquals(sawMarker.get(i).marker, marker)) {// 位置相同
						currMarkPos = i;
						contains = true;
						break;
					}

				}
				if (!contains) {// 不在之前遍历的集合之内，防止viewPager的position越界
					refreshViewMarker();
					showViewPager(true);

				} else {
					parkView.setCurrentItem(currMarkPos + 1);
					reShowPager();
				}

			}
			if (preMarker != marker) {
				if (preMarker != null && preMarker.getZIndex() != -1f) {
					initPreMarker(preMarker);
				}
				preMarker = marker;
				isMarkClick = true;
			}

		}
		return true;

	}

	/**
	 * Only reopens a hidden pager, and moves the zoom buttons above the cards, 20 dp from the
	 * right.
	 */
	private void reShowPager() {
		if (parkView.getVisibility() == View.GONE) {
			refreshPager();
			ViewUtils.setMargins(ll_scale_control, 0, 0,  UIUtils.dip2px(20),
					UIUtils.dip2px(LOCATE_HEIGHT));
		}
	}

	/**
	 * Exact double comparison is enough here because both positions come from the same marker
	 * objects the overlay created.
	 */
	private boolean isEquals(Marker marker, Marker mCenterMark) {
		return marker.getPosition().latitude == mCenterMark.getPosition().latitude
				&& marker.getPosition().longitude == mCenterMark
						.getPosition().longitude;
	}

	/**
	 * A camera move removes the drag centre marker, except after the first station has been
	 * selected more than once.
	 */
	@Override
	public void onCameraChange(CameraPosition arg0) {
		
		if (mCenterMarker != null && twice <= 1) {
			mCenterMarker.remove();
			mCenterMarker = null;
		}

	}

	/**
	 * lat always follows the camera target, but nothing else happens before the first fix. After
	 * that, a move caused by a marker selection only clears isMarkClick. Other moves rebuild the
	 * overlay and pager when the search marker is not showing. They also drop a red centre marker,
	 * unless the move came from a location fix, which consumes isLocation instead.
	 */
	@Override
	public void onCameraChangeFinish(CameraPosition position) {
		lat = position.target;
		if (!isFirst) {
			if (fillFirst) {
				fillFirst = false;
			}
			if (isMarkClick) {
				isMarkClick = false;
			} else {
				if (mPositionMark == null ) {
					addLocationMarker(myLocation);
				}
				if (mPoiCloudOverlay != null && !"mNotShow".equals(isShowRed)) {
					refreshViewMarker();
					showViewPager(!userHide);
				}
				if (isLocation) {

					isLocation = false;
				} else {
					if (!"mNotShow".equals(isShowRed) && mCenterMarker == null
							&& !isFirst) {
						mCenterMarker = aMap.addMarker(new MarkerOptions()
								.anchor(0.5f, 0.5f)
								.icon(BitmapDescriptorFactory
										.fromBitmap(ImageUtils.zoomBitmap(
												SearchResultAct.this,
												R.drawable.red_current_position_circle,
												30, 30)))
								.position(lat));

					}

				}

			}

		}

	}

	/**
	 * Request without a pull-to-refresh layout, so no refresh-finish calls are made.
	 */
	private void searchParkPile(final LatLng destLat, PageViewURL pvu,
			int range) {
		searchParkPile(destLat, pvu, null, range);
	}

	/**
	 * With no destination, a fixed fallback coordinate is used and the camera and location marker
	 * move there. The PARKING_AREAS_ALL endpoint sends only the current point and the given range.
	 * Others add longitude/latitude and RAIDUS as kms_range.
	 */
	private void searchParkPile(final LatLng destLat, final PageViewURL pvu,
			final PullToRefreshLayout pullToRefreshLayout, final int range) {
		fomartTime = UIUtils.getCurrTimeStr();
		LatLng latLng = destLat;
		if (destLat == null) {
			latLng = new LatLng(31.230416, 121.473701);
			aMap.animateCamera(getCameraUpdate(latLng));
			addLocationMarker(latLng);
			Log.i("TAG", "-----11");
		}
		RequestParams params = new RequestParams();
		params.put("current_lng", latLng.longitude);
		params.put("current_lat", latLng.latitude);
		if (PageViewURL.PARKING_AREAS_ALL.equals(pvu)) {
			params.put("kms_range", range);
			Log.i("TAG", "-----22");
		} else {
			params.put("longitude", latLng.longitude);
			params.put("latitude", latLng.latitude);
			params.put("kms_range", getRAIDUS());
		}
		// latLng may be reassigned above, so it is not effectively final; this final copy lets the
		// anonymous handler pass it on to searchParkPiles.
		final LatLng finalDest = latLng;
		TaskMgr.doGet(this, pvu, params,
				new DjHttpRespHandler(true) {
					@Override
					public void onSuccess(List<? extends BaseViewModel> list) {
						super.onSuccess(list);
						EightAsyncHttpResponseHandler.mIsService = false;
						Log.i("TAG", "success>>" + list);
						isNetError = false;
						if (pullToRefreshLayout != null) {
							pullToRefreshLayout.refreshFinish(0);
						}
						// A non-empty result is sorted and replaces the overlay. The map and pager
						// are rebuilt, and a second request to the same endpoint fills the list
						// panel. A result from any other endpoint is ignored here. Every outcome,
						// errors included, calls registReceiver again, and the guard keeps it at
						// one registration.
						if (list != null && list.size() > 0) {
							if (PageViewURL.PARKING_AREAS_ALL.equals(pvu)) {
								
									parkList = (List<ParkBatt.ParkItem>) list;
									sort(parkList);
									gl_right.setVisibility(View.VISIBLE);

									if (mPoiCloudOverlay != null) {
										mPoiCloudOverlay.removeAll();
									}

									mPoiCloudOverlay = new PoiOverlay(aMap,
											parkList, false);
										mPoiCloudOverlay.addAll(parkBat,
												(ParkBatt.ParkItem) null,
												lat, false);
									CDLog.e("parkBat============"+parkBat);
									refreshViewMarker();
									showViewPager(true);
									rl_park_view.removeView(mloading);
									searchParkPiles(finalDest,
											PageViewURL.PARKING_AREAS_ALL,
											pullToRefreshLayout, range);
									resetRightList();
									find_park_list.setEmptyView(null, true);
									registReceiver();
									
								  
							}
						} else {
							// An empty result clears the markers and pager, shows the no-data
							// view, and tells the user with a toast that there are no stations
							// nearby.
							if (mPoiCloudOverlay != null) {
								mPoiCloudOverlay.removeAll();
							}
							hideViewPager();
							find_park_list.setEmptyView(emptyView,false);
							if (mloading != null)
								find_park_list.removeView(mloading);
							iv_show_pager.setBackgroundResource(0);
							Toast.makeText(SearchResultAct.this, "附近没有充电站点", Toast.LENGTH_SHORT).show();
							rl_park_view.removeView(mloading);
							registReceiver();
						}
					}

					@Override
					public void onNetworkError(Context context,
							ErrorType error) {
						super.onNetworkError(context, error);
						find_park_list.removeView(mloading);
						isNetError = true;
						if (pullDown) {
							pullToRefreshLayout.refreshFinish(1);
						}
						find_park_list.setEmptyView(netView);

						registReceiver();
					}

					@Override
					public void onServerError() {
						super.onServerError();
						find_park_list.removeView(mloading);
						if (!isFirst && pullToRefreshLayout != null) {
							pullToRefreshLayout.refreshFinish(1);
						}
						find_park_list.setEmptyView(getServerErrowView());
						registReceiver();
					}

					@Override
					public void onFailure(Throwable ex) {
						super.onFailure(ex);
						if (pullDown && pullToRefreshLayout != null) {
							pullToRefreshLayout.refreshFinish(1);
							find_park_list.setEmptyView(emptyView);
						}
						registReceiver();
					}
				});
	}

	/**
	 * Sorts ascending by current_distance, with ties kept as equal; for example 1.2 and 0.8 come
	 * out as 0.8, 1.2.
	 */
	private void sort(List<ParkBatt.ParkItem> parkLists) {
		Collections.sort(parkLists, new Comparator<ParkBatt.ParkItem>() {
			@Override
			public int compare(ParkBatt.ParkItem parkCurr, ParkBatt.ParkItem parkNext) {
				return (parkCurr.current_distance == parkNext.current_distance ? 0
						: (parkCurr.current_distance > parkNext.current_distance ? 1
								: -1));
			}
		});
	}

	/**
	 * Same query as searchParkPile, but a success only refreshes the list panel and the sort
	 * control's data and leaves the map markers and pager alone. An empty result shows the no-data
	 * view and hides the pager.
	 */
	private void searchParkPiles(final LatLng destLat, final PageViewURL pvu,
			final PullToRefreshLayout pullToRefreshLayout, int range) {
		fomartTime = UIUtils.getCurrTimeStr();
		LatLng latLng = destLat;
		if (destLat == null) {
			latLng = new LatLng(31.230416, 121.473701);
			aMap.animateCamera(getCameraUpdate(latLng));
			addLocationMarker(latLng);
		}
		RequestParams params = new RequestParams();
		params.put("current_lng", latLng.longitude);
		params.put("current_lat", latLng.latitude);
		if (PageViewURL.PARKING_AREAS_ALL.equals(pvu)) {
			params.put("kms_range", range);
		} else {
			params.put("longitude", latLng.longitude);
			params.put("latitude", latLng.latitude);
			params.put("kms_range", getRAIDUS());
		}
		TaskMgr.doGet(this, pvu, params,
				new DjHttpRespHandler(true) {
					@Override
					public void onSuccess(List<? extends BaseViewModel> list) {
						super.onSuccess(list);
						find_park_list.removeView(mloading);
						EightAsyncHttpResponseHandler.mIsService = false;
						isNetError = false;
						if (pullToRefreshLayout != null) {
							pullToRefreshLayout.refreshFinish(0);
						}
						if (list != null && list.size() > 0) {
							find_park_list.setVisibility(View.VISIBLE);
							if (PageViewURL.PARKING_AREAS_ALL.equals(pvu)) {
								
									parkList = (List<ParkBatt.ParkItem>) list;
									sort(parkList);
									gl_right.setVisibility(View.VISIBLE);
									resetRightList();
									sort_flag.bindData(parkList);

							}
						} else {
							find_park_list.setEmptyView(emptyView);
							hideViewPager();
						}

					}

					@Override
					public void onNetworkError(Context context,
							ErrorType error) {
						super.onNetworkError(context, error);
						find_park_list.removeView(mloading);
						isNetError = true;
						if (pullDown) {
							pullToRefreshLayout.refreshFinish(1);
						}
						find_park_list.setEmptyView(netView);

					}

					@Override
					public void onServerError() {
						super.onServerError();
						find_park_list.removeView(mloading);
						if (!isFirst && pullToRefreshLayout != null) {
							pullToRefreshLayout.refreshFinish(1);
						}
						find_park_list.setEmptyView(getServerErrowView());

					}

					@Override
					public void onFailure(Throwable ex) {
						super.onFailure(ex);
						if (pullDown && pullToRefreshLayout != null) {
							pullToRefreshLayout.refreshFinish(1);
							find_park_list.setEmptyView(emptyView);
						}
					}
				});
	}

	/**
	 * A new server-error view is inflated for each call.
	 */
	protected View getServerErrowView() {
		return ViewUtils.getErrorNetView(R.layout.no_server_error);
	}

	/**
	 * Drag tracking for the centre animation: the ACTION_DOWN point and a 5 px threshold on either
	 * axis.
	 */
	int downX = 0;
	int downY = 0;
	int mMinDis = 5;

	/**
	 * downTime counts ACTION_DOWN events since the last ACTION_UP. The centre animation starts
	 * only when a move passes 5 px while that count is exactly 1: a 3 px move does nothing, and 7
	 * px sets showCenter. While the search marker is showing ("mNotShow"), drags never show it.
	 */
	@Override
	public void onTouch(MotionEvent event) {

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			iv_move_rod.setVisibility(View.GONE);
			animationDrawable.stop();
			downX = (int) event.getX();
			downY = (int) event.getY();
			downTime++;
			break;

		case MotionEvent.ACTION_UP:
			downTime = 0;
			iv_move_rod.setVisibility(View.GONE);
			animationDrawable.stop();
			showCenter = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if ("mNotShow".equals( isShowRed)) {
				iv_move_rod.setVisibility(View.GONE);
				break;
			}
			int moveX = (int) (event.getX() - downX);// 表示在X轴的方向移动
			int moveY = (int) (event.getY() - downY);
			if (Math.abs(moveY) > mMinDis || Math.abs(moveX) > mMinDis) {// 移动超过一定的距离才算滑动
				if (downTime != 1) {
					break;
				}
				showCenter = true;
			}
			if (iv_move_rod.getVisibility() != View.VISIBLE && showCenter) {
				iv_move_rod.setVisibility(View.VISIBLE);
				animationDrawable.start();
			}
			break;
		default:
			break;
		}
	}

	public int getRAIDUS() {
		return RAIDUS;
	}

	public void setRAIDUS(int rAIDUS) {
		this.RAIDUS = rAIDUS;
	}

	/**
	 * Repeats the connectivity and maintenance toasts on every resume. It then rebuilds markers
	 * only if "parkbatstate" (default 5) differs from parkBat, and forwards the resume to the map
	 * after super, following the map SDK's lifecycle.
	 */
	@Override
	protected void onResume() {
		ConnectivityManager mConnectivity= (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);//判断连接状态
		  NetworkInfo info= mConnectivity.getActiveNetworkInfo();
		  if (info == null||!mConnectivity.getBackgroundDataSetting()) {
			   
			    UIUtils.showToastSafe("请检查网络连接");
			} else{
				if (EightAsyncHttpResponseHandler.mIsService) {
					UIUtils.showToastSafe("服务器正在维护，请稍后再试");
				}
			}
		isVisible = true;
		CDLog.e("onResume==========");
		Log.v("onCreate=============",
				"SearchResultAct======================onResume");
		int newParkBat = SPUtils.getInt(this, "parkbatstate", 5);
		if (parkBat != newParkBat) {
			parkBat = newParkBat;
			refreshIcon();
		}

		super.onResume();
		mapView.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		isVisible = false;
		Log.i("sysss", "act onPause");
		Log.v("onCreate=============",
				"SearchResultAct======================onPause");
		super.onPause();
		mapView.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * Unregisters the broadcast receiver and the location listener before the map and location
	 * task are destroyed, so no callback reaches torn-down views.
	 */
	@Override
	protected void onDestroy() {
		Log.i("sysss", "act onDestroy");
		Log.v("onCreate=============",
				"SearchResultAct======================onDestroy");
		unRegistReceiver();
		mLocationTask.removeOnLocationGetListener(this);
		super.onDestroy();
		mapView.onDestroy();
		mLocationTask.onDestroy();
	}

	/**
	 * A checked traffic box writes false to "open", so the next instance of this screen starts
	 * with traffic off even though the layer was on here.
	 */
	@Override
	public void finish() {
		if (cb_road.isChecked()) {
			SPUtils.saveBoolean(this, "open", false);
		}
		super.finish();
		Log.v("onCreate=============",
				"SearchResultAct======================onFinish");
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		return super.dispatchTouchEvent(ev);
	}

	private RelativeLayout rl_location;
	/**
	 * Label swapped between target-distance and home-distance text by searchResult.
	 */
	private CheckView rl_target_distance;
	private int downTime;
	private MotionEvent firstTouchEv;

	/**
	 * Fling callback from the list panel; the index goes to rightIcon, where 0 means open and
	 * anything else closes it.
	 */
	@Override
	public void onScrollFling(int index) {
		rightIcon(index);

	}

	@Override
	public void onUp(View v) {

	}
	/**
	 * A worker thread waits 3.5 s, then shows a connectivity toast when offline, or a maintenance
	 * toast when the service flag is set, through UIUtils.showToastSafe. An interrupt only prints
	 * the stack trace.
	 */
	public void showNetError() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(3500);
					ConnectivityManager mConnectivity= (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);//判断连接状态
						  NetworkInfo info= mConnectivity.getActiveNetworkInfo();
						  if (info == null||!mConnectivity.getBackgroundDataSetting()) {
						 	   
						 	    UIUtils.showToastSafe("请检查网络连接");
						} else{
							if (EightAsyncHttpResponseHandler.mIsService) {
								UIUtils.showToastSafe("服务器正在维护，请稍后再试");
							}
						}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

			}
		}).start();
	}
}
