/*
 * Runs the home map screen: a map of parking and charging areas, a swipeable pager of the areas in
 * view, a pull-to-refresh list that slides over the map, and a drag-out side menu with the user
 * panel. Control starts in onMapLoaded, which requests one location fix; onLocationGet stores the
 * position, moves the camera and calls searchParkPile, whose response is sorted by distance and
 * turned into PoiOverlay markers, the pager and the list adapter. Camera moves and marker clicks
 * recompute the in-view areas and rebuild the pager, and selecting a page enlarges its marker and
 * shrinks the previous one. The fields lat, preMarker, twice, isMarkClick, userHide and isFirst
 * are shared between these callbacks and decide whether a camera move rebuilds the pager.
 * Broadcasts keep the user panel, the charging icon and the activity badge in step with other
 * screens.
 */
package com.alterex.eagle.aslide;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.amap.api.maps.AMap;
import com.amap.api.maps.AMap.OnCameraChangeListener;
import com.amap.api.maps.AMap.OnMapLoadedListener;
import com.amap.api.maps.AMap.OnMapScreenShotListener;
import com.amap.api.maps.AMap.OnMapTouchListener;
import com.amap.api.maps.AMap.OnMarkerClickListener;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.alterex.eagle.model.BaseViewModel;
import com.pelnodor.utils.CDLog;
import com.pelnodor.utils.ErrorType;
import com.google.gson.Gson;
import com.alterex.eagle.PageViewURL;
import com.alterex.eagle.R;
import com.alterex.eagle.tools.RemoteConfigHelper;
import com.alterex.eagle.account.UserUtils;
import com.alterex.eagle.activities.ActsDetailsAct;
import com.alterex.eagle.activities.RecomActivityAct;
import com.alterex.eagle.amap.DestinationActivity;
import com.alterex.eagle.amap.LocationTask;
import com.alterex.eagle.amap.OnLocationGetListener;
import com.alterex.eagle.amap.PoiOverlay;
import com.alterex.eagle.amap.PositionEntity;
import com.alterex.eagle.amap.RouteTask;
import com.alterex.eagle.aslide.AdapterCycle.OnHidePagerListener;
import com.alterex.eagle.base.BaseBroadReceiver;
import com.alterex.eagle.carinfo.CarInfoAct;
import com.alterex.eagle.carinfo.CarInfoShowAct;
import com.alterex.eagle.constants.EdConstants;
import com.alterex.eagle.findpark.FindParkAdapter;
import com.alterex.eagle.helper.ParkHelpAct;
import com.alterex.eagle.holder.UserHolder;
import com.alterex.eagle.model.ActivityItems.Acts;
import com.alterex.eagle.model.ChargeOrders;
import com.alterex.eagle.model.ChargeOrders.ChargeOrder;
import com.alterex.eagle.model.ParkBatt.ParkItem;
import com.alterex.eagle.model.SortMarker;
import com.alterex.eagle.model.User;
import com.alterex.eagle.personal.scancharge.ChargeStyleAct;
import com.alterex.eagle.personal.scancharge.ChargingAct;
import com.alterex.eagle.personal.scancharge.DialogCharge;
import com.alterex.eagle.personal.scancharge.ScanChargeAct;
import com.alterex.eagle.pulltorefresh.PullToRefreshLayout;
import com.alterex.eagle.pulltorefresh.PullToRefreshLayout.OnRefreshListener;
import com.alterex.eagle.pulltorefresh.pullableview.PullableListView;
import com.alterex.eagle.setting.SettingAct;
import com.alterex.eagle.task.DjHttpRespHandler;
import com.alterex.eagle.task.TaskMgr;
import com.alterex.eagle.tools.FileUtils;
import com.alterex.eagle.tools.ImageUtils;
import com.alterex.eagle.tools.SPUtils;
import com.alterex.eagle.tools.StringUtils;
import com.alterex.eagle.tools.UIHelper;
import com.alterex.eagle.tools.UIUtils;
import com.alterex.eagle.tools.ViewUtils;
import com.alterex.eagle.view.AnimScalLinearLayout;
import com.alterex.eagle.view.AnimScalLinearLayout.OnUpclickListener;
import com.alterex.eagle.view.AnimScalRelativeLayout;
import com.alterex.eagle.view.AnimScalRelativeLayout.OnUpclickListeners;
import com.alterex.eagle.view.CircleImageViewB;
import com.alterex.eagle.view.CircleImageViewB.OnLoadedListener;
import com.alterex.eagle.view.DragLayout;
import com.alterex.eagle.view.DragLayout.DragListener;
import com.alterex.eagle.view.FontsTextView;
import com.alterex.eagle.view.InterceptRelativeLayout;
import com.alterex.eagle.view.InterceptRelativeLayout.OnFlingListener;
import com.alterex.eagle.view.UpdateDialog.ConfirmListener;
import com.loopj.android.http.RequestParams;
import com.nineoldandroids.view.ViewHelper;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself as the handler for location results, map load, marker clicks, camera changes,
 * map touches, view clicks, list flings and the press-release callbacks of the side-menu entries,
 * so every one of those callbacks lands in this single Activity.
 */
public class SlideMenuAct2 extends Activity implements OnLocationGetListener,
		OnMapLoadedListener, OnMarkerClickListener, OnCameraChangeListener, OnMapTouchListener, OnClickListener,
		OnFlingListener, OnUpclickListener, OnUpclickListeners {
	/**
	 * Tag used by the Log calls in the location callbacks.
	 */
	private final static String TAG = "FindParkFm";
	private AMap aMap;
	private MapView mapView;
	/**
	 * Written only by setCharingIcon, so it mirrors whether the last charging check found an
	 * active order.
	 */
	public boolean hasCharging;
	/**
	 * Created in the charging check's success path and filled by setScanClass with the first
	 * charge order under "edconstants.extra.charge"; it is passed to whichever screen the scan
	 * button opens.
	 */
	public Bundle recordBundle;
	/**
	 * Set when the pager's own hide callback fires; onCameraChangeFinish passes !userHide to
	 * showViewPager so that later map pans do not reopen a pager the user closed, and
	 * showViewPager clears it once the pager is shown again.
	 */
	protected boolean userHide;
	public interface OnBackListener {
		public void onExitBackClick();
	}

	private OnBackListener mBackListener;

	private ImageView btn_location;
	protected View left;
	private CircleImageViewB gl_left;
	private View gl_right;
	private CameraUpdate mCameraUpdate;
	private CheckBox cb_road;
	private ImageView btn_camera;
	/**
	 * Map tilt applied once in onMapLoaded through CameraUpdateFactory.changeTilt.
	 */
	private int mapTile = 30;
	/**
	 * Bottom margin in dp for the locate button and the zoom controls while the pager is visible;
	 * it is converted with dip2px, so 180 dp becomes 540 px at density 3.
	 */
	private final static double LOCATE_HEIGHT = 180;
	/**
	 * Used for two things: as the request code of the destination search started from the search
	 * field, and as the kms_range value sent with every PARKING_AREAS_ALL query.
	 */
	private static final int SEACH = Integer.MAX_VALUE;
	public DragLayout dl;
	private LocationTask mLocationTask;
	/**
	 * Full result of the last PARKING_AREAS_ALL query, sorted by ascending current_distance; it
	 * feeds the marker overlay and the list.
	 */
	private List<ParkItem> parkAllList;
	/**
	 * Areas currently in view, taken from the overlay's mPoisInView in refreshViewMarker; the
	 * pager is built from this list.
	 */
	private List<ParkItem> parkList;

	/**
	 * Filter values passed to the overlay and persisted under "parkbatstate" by refreshIcon.
	 */
	private final int PARK = 0;
	private final int BATTARY = 1;
	private PoiOverlay mPoiCloudOverlay;
	/**
	 * Starts at 5, the same default onResume reads from preferences, so the first resume calls
	 * refreshIcon only when a different filter was stored; 5 matches neither PARK nor BATTARY, so
	 * refreshIcon saves nothing for it.
	 */
	private int parkBat = 5;
	private Marker mPositionMark;
	private ImageView iv_move_rod;
	private boolean showCenter;
	private AnimationDrawable animationDrawable;
	private AnimationDrawable animationCharging;
	/**
	 * Counts ACTION_DOWN events since the last ACTION_UP; onTouch shows the crosshair animation
	 * only while it equals 1.
	 */
	private int downTime;
	/**
	 * Ensures the location saved by finish is restored onto the map only once, before any live fix
	 * arrives.
	 */
	private boolean isFirstInit = true;
	/**
	 * Red marker placed at the camera target after a pan; onCameraChange removes it again while
	 * twice is at most 1.
	 */
	private Marker mCenterMarker;
	/**
	 * Raised by onLocationGet so that the camera move caused by the fix does not drop a centre
	 * marker in onCameraChangeFinish.
	 */
	private boolean isLocation;
	private FontsTextView tv_mine_location;
	private LinearLayout ll_scale_control;
	private PullToRefreshLayout pullToRefreshLayout;
	private PullableListView find_park_list;
	private FindParkAdapter parkAdapter;
	private FontsTextView tv_sort_score;
	private FontsTextView tv_sort_distance;

	private RelativeLayout rl_sort_distance;
	private RelativeLayout rl_sort_score;

	private RelativeLayout rl_acts_bar;

	private ImageView iv_arrow_score;

	private ImageView iv_arrow_dis;
	private View emptyView;
	private RelativeLayout rl_park_view;
	private ImageView iv_show_pager;
	private ViewPager parkView;
	private boolean pullDown;
	private View netView;
	private ImageView iv_map_shot;
	private InterceptRelativeLayout inter_flag;

	private RelativeLayout rl_pager_parent;

	private ViewFlipper viewfli;
	
	private ImageView iv_spring_logo;

	private RelativeLayout rl_flag;

	private TextView tv_helper_call;
	
	private ImageView iv_acts_close;

	/**
	 * kms_range sent by searchParkPile for any request other than PARKING_AREAS_ALL.
	 */
	private int RAIDUS = 1;
	/**
	 * Zoom level applied in onMapLoaded before the first fix.
	 */
	private int zoom = 16;

	private ParkPagerAdapter adapter;
	private Bundle extras;
	/**
	 * Screen opened by the scan/charge button. setScanClass switches it to ChargeStyleAct or
	 * ChargingAct by order state; it returns to ScanChargeAct after each launch, on a charge_end
	 * broadcast and when the charging check answers with a code.
	 */
	public Class<? extends Activity> mScanCharge = ScanChargeAct.class;

	private OnMenuOpenListener menuOpenListener;
	private UserHolder mUser;

	/**
	 * Dispatches on the action string of each broadcast registered in registReceiver and updates
	 * the user panel, charging icon, area markers or activity badge to match.
	 */
	private BaseBroadReceiver broadReceiver = new BaseBroadReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if ("com.alterex.edgle.action.login".equals(intent.getAction())
					|| "com.alterex.edgle.action.nick_update".equals(intent.getAction())) {
				if (searchText != null) {
					searchText.setText("");
				}
				// Reloads the user from shared preferences so the panel shows the new login or
				// nickname, then resets the title-bar avatar.
				mUser.setData(UserUtils.loadUserFromSp());
				UserUtils.saveAvartarDefault(gl_left);
			}else if("com.alterex.edgle.action.logout".equals(intent.getAction())){
				if (searchText != null) {
					searchText.setText("");
				}
				mUser.setData(UserUtils.loadUserFromSp());
				// Logout also clears the panel avatar, the unread-message dot and the
				// car-privilege icon.
				mUser.setAvatar();
				mUser.setNewMsgCircle(false);
				if (iv_car_privi != null) {
					iv_car_privi.setVisibility(View.GONE);
				}
				UserUtils.saveAvartarDefault(gl_left);
			}else if ("com.alterex.edgle.action.avatar_update".equals(intent.getAction())) {
				// The new avatar bitmap arrives in the extras under "data" and is applied to both
				// the panel and the title-bar button.
				extras = intent.getExtras();
				if (extras != null) {
					Bitmap photo = extras.getParcelable("data"); 
					mUser.setAvatar(photo);
					gl_left.setImageBitmap(photo);
				}
			} else if ("com.alterex.edgle.action.shield_notify".equals(intent.getAction())) {
				// The wallet refresh runs only when the stored user's isAny() is false, the same
				// guard used by every other user-specific branch here.
				if (mUser != null && !UserUtils.loadUserFromSp().isAny()) {
					mUser.startWalletTask();
				}
			}else if ("com.alterex.edgle.action.charge_end".equals(intent.getAction())) {
				mScanCharge = ScanChargeAct.class;
				setCharingIcon(false);
				if (mUser != null && !UserUtils.loadUserFromSp().isAny()) {
					mUser.setNewMsgCircle(true);
					mUser.startWalletTask();
				}
			}else if ("com.alterex.edgle.eyecount".equals(intent.getAction())) {
				// Re-queries all areas around the last published location, or around the camera
				// target held in lat when none has been published yet.
				searchParkPile(EdConstants.mLoacation == null ? lat : EdConstants.mLoacation, PageViewURL.PARKING_AREAS_ALL);
			}else if ("com.alterex.edgle.charge".equals(intent.getAction())) {
				if (mUser != null && !UserUtils.loadUserFromSp().isAny()) {
					mUser.startChargeCountTask();
				}
			}else if ("com.alterex.edgle.new.message".equals(intent.getAction())) {
				if (mUser != null && !UserUtils.loadUserFromSp().isAny()) {
					mUser.setNewMsgCircle(true);
				}
			}else if ("com.alterex.edgle.new.act.message".equals(intent.getAction())) {
				if (mUser != null && !UserUtils.loadUserFromSp().isAny()) {
					mUser.setNewMsgCircle(true);
				}
				setNewActMsg();
			}
		}
	};
	private ImageView iv_car_privi;
	private List<Acts> carActs;
	private List<Acts> mapActs;
	private User user;
	private View view_act;
	private ArrayList<SortMarker> sawMarker;
	private Marker preMarker;
	private LatLng lat;
	private int twice;
	private boolean isFirst = true;
	private boolean fillFirst;

	/**
	 * Must stay paired with unRegistReceiver in onDestroy; onCreate calls it last because the
	 * handlers touch views that initView looks up.
	 */
	protected void registReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.alterex.edgle.action.nick_update");
		filter.addAction("com.alterex.edgle.action.login");
		filter.addAction("com.alterex.edgle.action.logout");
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
	
	protected void unRegistReceiver() {
		unregisterReceiver(broadReceiver);
	}
	
	/**
	 * The badge is shown whenever the preference "id" is non-empty; visibility is set before
	 * startNewAnima because that method skips a GONE view.
	 */
	public void setNewActMsg() {
		String id = SPUtils.getString("id", "");
		if (StringUtils.isEmpty(id)) {
			iv_acts_new.clearAnimation();
			iv_acts_new.setVisibility(View.GONE);
		}else{
			iv_acts_new.setVisibility(View.VISIBLE);
			startNewAnima();
		}
	}

	/**
	 * Always runs the version check first; then, for a stored user whose isAny() is false, fetches
	 * the current user and treats a reply containing "code" or "error" as an invalid session,
	 * logging out, while any other reply replaces the cached user JSON.
	 */
	private void startCurrTask() {
		showUpdateDialog();
		
		if (!UserUtils.loadUserFromSp().isAny()) {
			TaskMgr.doGet(SlideMenuAct2.this, PageViewURL.CURRENT_USER, null, new DjHttpRespHandler(false) {

				@Override
				public void onSuccess(JSONObject jo) {
					super.onSuccess(jo);
					if (jo.has("code") || jo.has("error")) {
						UserUtils.logout(SlideMenuAct2.this);
						if (mUser != null) {
							mUser.refreshView();
						}
					}else{
						UserUtils.saveUserToSp(jo.toString());
						if (mUser != null) {
							mUser.setData(UserUtils.loadUserFromSp());
						}
					}
				}

			});
		}
		
	}

	/**
	 * Starts the version-update check; the confirm callback is empty, so the result is not acted
	 * on here.
	 */
	private void showUpdateDialog() {
		SettingAct.startTask(PageViewURL.SETTING_VERSION_UDPATE,
				this, new ConfirmListener() {

				@Override
				public void onConfirm(boolean isBefore, boolean hasNewVersion) { }
				});
	}

	/**
	 * The order matters: mapView.onCreate must receive the saved state before getMap is called,
	 * and the receiver is registered only after every view it updates exists.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_slide_menu);
		mapView = (MapView) findViewById(R.id.slide_map);
		iv_map_shot = (ImageView) findViewById(R.id.iv_map_shot);
		// The screenshot overlay stays hidden until the side menu opens.
		iv_map_shot.setVisibility(View.GONE);
		mapView.onCreate(savedInstanceState);
		if (aMap == null) {
			aMap = mapView.getMap();
		}
		initDragLayout();
		initView();
		registReceiver();
	}

	/**
	 * While the side menu is open the live map is covered by a static screenshot in iv_map_shot,
	 * hidden again on close; dragging fades the avatar button as 1 - percent, so 25% open gives
	 * alpha 0.75 and a fully open menu gives 0.
	 */
	private void initDragLayout() {
		dl = (DragLayout) findViewById(R.id.dl);
		dl.setDragListener(new DragListener() {

			@Override
			public void onOpen() {
				iv_map_shot.setVisibility(View.VISIBLE);
				if (aMap != null) {
					aMap.getMapScreenShot(new OnMapScreenShotListener() {

						@Override
						public void onMapScreenShot(Bitmap bm) {
							if (bm != null) {
								iv_map_shot.setImageBitmap(bm);
							}
						}
					});
				}
			}

			@Override
			public void onClose() {
				if (iv_map_shot.getVisibility() == View.VISIBLE) {
					iv_map_shot.setVisibility(View.GONE);
				}
			}

			@Override
			public void onDrag(float percent) {
				ViewHelper.setAlpha(gl_left, 1 - percent);
			}
		});
	}

	/**
	 * initLeft runs first because it creates mUser and iv_car_privi, which the car-activity
	 * callback and the receiver use; setUpMap runs last because it registers the map listeners
	 * that start the data flow.
	 */
	private void initView() {
		RemoteConfigHelper.getInstance().loadHome();
		initLeft();
        startCarActsTask(PageViewURL.ACTS_LIST);
		assignEvent(R.drawable.user_icon_x, 0, "search_input");
		initRight();
		initError();
		setUpMap();
	}

	private void initError() {
		netView = getEmptyView(R.layout.loading_page_error);
		emptyView = getEmptyView(R.layout.no_data_list);
	}

	/**
	 * Builds an error or empty placeholder whose retry button swaps the list's empty view for a
	 * loading view and re-queries all areas around the last fix, or around the camera target if
	 * there was none.
	 */
	protected View getEmptyView(int layoutId) {
		View mEmpty = ViewUtils.getErrorNetView(layoutId);
		TextView page_bt = (TextView) mEmpty.findViewById(R.id.page_bt);
		page_bt.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (find_park_list != null) {
					find_park_list.setEmptyView(ViewUtils.getLoadingView());
				}
				pullDown = true;
				searchParkPile(myLocation == null ? lat : myLocation, PageViewURL.PARKING_AREAS_ALL, pullToRefreshLayout);
			}
		});
		return mEmpty;
	}

	/**
	 * Requests activities of type 3; the car-privilege icon in the menu is shown only when the
	 * reply holds at least one item. onResume repeats the call, so the icon tracks the server on
	 * each return.
	 */
	private void startCarActsTask(PageViewURL pvu) {
		/** 车生活活动 */
		RequestParams params = new RequestParams();
		params.put("type", 3);
	
		TaskMgr.doGet(SlideMenuAct2.this, pvu,
				params, new DjHttpRespHandler(true) {
	
					@Override
					public void onSuccess(List<? extends BaseViewModel> list) {
						super.onSuccess(list);
						carActs = (List<Acts>) list;
						if (carActs != null && carActs.size() != 0) {
							iv_car_privi.setVisibility(View.VISIBLE);
						}else{
							iv_car_privi.setVisibility(View.GONE);
						}
					}
	
				});
	
	}

	/**
	 * Plays the slide animation on the new-activity badge, but only while the badge is not GONE.
	 */
	private void startNewAnima() {
		if (iv_acts_new != null && iv_acts_new.getVisibility() != View.GONE) {
			Animation animation = AnimationUtils.loadAnimation(this, R.anim.activity_translate);
			iv_acts_new.startAnimation(animation);
		}
	}

	/**
	 * Sets up the side menu: the user panel held by mUser is inserted into fl_user, and each entry
	 * reports its release to onUp.
	 */
	private void initLeft() {

		// 第一步：获取SharedPreferences对象
		user = UserUtils.loadUserFromSp();
		FrameLayout fl_user = (FrameLayout) findViewById(R.id.fl_user);
	
		mUser = new UserHolder(this);
		mUser.setData(user);
		fl_user.addView(mUser.getRootView());
		AnimScalRelativeLayout tv_park_mine_car = (AnimScalRelativeLayout) findViewById(R.id.tv_park_mine_car);
		AnimScalLinearLayout tv_park_helper = (AnimScalLinearLayout) findViewById(R.id.tv_park_helper);
		AnimScalRelativeLayout tv_park_activity = (AnimScalRelativeLayout) findViewById(R.id.tv_park_activity);
		AnimScalLinearLayout tv_park_home = (AnimScalLinearLayout) findViewById(R.id.tv_park_home);
		tv_helper_call = (TextView) findViewById(R.id.tv_helper_call);
		iv_acts_new = (ImageView) findViewById(R.id.iv_acts_new);
		iv_car_privi = (ImageView) findViewById(R.id.iv_car_privi);
		
		// The panel takes four fifths of the screen width, e.g. 864 px on a 1080 px wide screen,
		// at full screen height.
		RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(UIUtils.getScreenWidth() * 4 / 5, UIUtils.getScreenHeight());
		fl_user.setLayoutParams(params2);
		
		tv_park_mine_car.setOnUpListeners(this);
		tv_park_helper.setOnUpListener(this);
		tv_park_activity.setOnUpListeners(this);
		tv_park_home.setOnUpListener(this);
		
		tv_helper_call.setOnClickListener(this);
	}

	/**
	 * Routes every location and map callback to this activity, then, once only, restores the last
	 * location saved by finish in "latitude&longitude" form so the map starts there before a live
	 * fix.
	 */
	private void setUpMap() {
		mLocationTask = LocationTask.getInstance(this);
		mLocationTask.setOnLocationGetListener(this);
		aMap.setOnMapLoadedListener(this);
		aMap.setOnMarkerClickListener(this);
		aMap.setOnCameraChangeListener(this);
		aMap.setOnMapTouchListener(this);

		aMap.getUiSettings().setZoomControlsEnabled(false);
		// 定位上一次的位置
		String lastLocation = SPUtils.getString(this, "lastlocation", null);
		if (isFirstInit && lastLocation != null) {
			isFirstInit = false;
			latlng = getLatlng(lastLocation);
			aMap.animateCamera(getCameraUpdate(latlng));
			addLocationMarker(latlng);
		}
	}
	

	/**
	 * Adds one flipper page per map activity in list order, so the displayed child index equals
	 * the index into mapActs that onClick relies on. With no activities the bar is removed and
	 * view_act becomes INVISIBLE, keeping its space in the layout.
	 */
	private void setActData() {
		if (mapActs != null && mapActs.size() != 0) {
			// 设置活动数据
			for (Acts act : mapActs) {
				View view = UIUtils.inflate(R.layout.item_activities_map_top);
				TextView tv = (TextView) view.findViewById(R.id.tv_activity_map);
				TextView tv_tag_map = (TextView) view.findViewById(R.id.tv_tag_map);
				if (StringUtils.isEmpty(act.tag_name)) {
					tv_tag_map.setVisibility(View.GONE);
				}else {
					tv_tag_map.setVisibility(View.VISIBLE);
					tv_tag_map.setText(act.tag_name);
				}
				// Rotation pivot of the title text, in pixels.
				tv.setPivotX(13);
				tv.setText(act.title);
				viewfli.addView(view);
			}

			// 设置动画
			rl_acts_bar.setVisibility(View.VISIBLE);
			viewfli.setInAnimation(this, R.anim.push_up_in);
			viewfli.setOutAnimation(this, R.anim.push_up_out);

			// 开始动画
			viewfli.startFlipping();
		}else{
			rl_acts_bar.setVisibility(View.GONE);
			view_act.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Looks up the map overlay controls, the pager and the sliding list and wires them to onClick;
	 * it also starts the map-activities request.
	 */
	private void initRight() {
		pullToRefreshLayout = (PullToRefreshLayout) this.findViewById(R.id.rl_slide_parent);
		gl_right = findViewById(R.id.gl_right);
		cb_road = (CheckBox) findViewById(R.id.cb_road);
		gl_left = (CircleImageViewB) findViewById(R.id.gl_left);
		rl_sort_distance = (RelativeLayout) findViewById(R.id.rl_sort_distance);
		rl_sort_score = (RelativeLayout) findViewById(R.id.rl_sort_score);
		rl_flag = (RelativeLayout) findViewById(R.id.rl_flag);
		inter_flag = (InterceptRelativeLayout) findViewById(R.id.inter_flag);
		tv_sort_score = (FontsTextView) findViewById(R.id.tv_sort_score);
		tv_sort_distance = (FontsTextView) findViewById(R.id.tv_sort_distance);
		view_act = findViewById(R.id.view_act);
		
		parkView = (ViewPager) findViewById(R.id.vp_parkView);
		parkView.setPageMargin(getDimens(R.dimen.page_margin));
		// Keeps three pages on each side of the current page alive, so nearby cards are not
		// rebuilt while swiping.
		parkView.setOffscreenPageLimit(3);
		
		// The horn icon is animated only when its drawable is an AnimationDrawable.
		ImageView iv_acts_horn = (ImageView) findViewById(R.id.iv_acts_horn);
		Drawable drawableAct = iv_acts_horn.getDrawable();
		if (drawableAct instanceof AnimationDrawable) {
			((AnimationDrawable) drawableAct).start();
		}
		viewfli = (ViewFlipper) findViewById(R.id.viewfli);
		viewfli.setOnClickListener(this);
		startActsTask(PageViewURL.ACTS_LIST);
		rl_acts_bar = (RelativeLayout) findViewById(R.id.rl_acts_bar);
		iv_acts_close = (ImageView) findViewById(R.id.iv_acts_close);
		iv_acts_close.setOnClickListener(this);

		btn_camera = (ImageView) findViewById(R.id.iv_scan_charge);
		
		iv_spring_logo = (ImageView) findViewById(R.id.iv_spring_logo);
		// The remote charge logo is hidden when the property "resource_charge_below" reads "true"
		// in any letter case, with "false" as the default; otherwise the remote bitmap replaces
		// the icon only if it loaded.
		if ("true".equalsIgnoreCase(FileUtils.readProperties(RemoteConfigHelper.RESOURCE_PROPERTIES, "resource_charge_below", "false"))) {
			iv_spring_logo.setVisibility(View.GONE);
		}else{
			Bitmap homeCharge = RemoteConfigHelper.getInstance().getHomeByname("resource_charge");
			if (homeCharge != null) {
				iv_spring_logo.setImageBitmap(homeCharge);
			}
		}
		btn_camera.setOnClickListener(this);
		
		ll_scale_control = (LinearLayout) findViewById(R.id.ll_scale_control);
		ImageButton ib_scale_add = (ImageButton) findViewById(R.id.ib_scale_add);
		ImageButton ib_scale_desc = (ImageButton) findViewById(R.id.ib_scale_desc);
		iv_show_pager = (ImageView) findViewById(R.id.iv_show_pager);
		iv_arrow_dis = (ImageView) findViewById(R.id.iv_arrow_dis);
		iv_arrow_score = (ImageView) findViewById(R.id.iv_arrow_score);
		
		iv_move_rod = (ImageView) findViewById(R.id.iv_move_rod);
		find_park_list = (PullableListView) findViewById(R.id.find_park_list);
		tv_mine_location = (FontsTextView) findViewById(R.id.tv_mine_location);
		
		rl_park_view = (RelativeLayout) findViewById(R.id.rl_park_view);
		rl_pager_parent = (RelativeLayout) findViewById(R.id.rl_pager_parent);
		// Touches on the parent are passed to the pager, so swipes in the margins beside the
		// narrower pager still move it.
		rl_pager_parent.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return parkView.dispatchTouchEvent(event);
			}
		});
		
		btn_location = (ImageView) findViewById(R.id.iv_btn_location);
		btn_location.setOnClickListener(this);
		iv_show_pager.setOnClickListener(this);
		tv_mine_location.setOnClickListener(this);
		cb_road.setOnClickListener(this);
		ib_scale_add.setOnClickListener(this);
		rl_sort_distance.setOnClickListener(this);
		rl_sort_score.setOnClickListener(this);
		ib_scale_desc.setOnClickListener(this);
		cb_road.setChecked(SPUtils.getBoolean(this, "isroadopen", false));

		// The crosshair animation is taken from the drawable and stays hidden until onTouch
		// detects a drag.
		iv_move_rod.setImageResource(R.drawable.map_centre_anim);
		animationDrawable = (AnimationDrawable)iv_move_rod.getDrawable();
		iv_move_rod.setVisibility(View.GONE);
		inter_flag.setVisibility(View.GONE);
		inter_flag.setOrientationListener(this);
		find_park_list.getListView().setDividerHeight(0);
		find_park_list.getListView().setPadding(0, 0, 0, 0);
		// 刷新监听
		pullToRefreshLayout.setOnRefreshListener(new OnRefreshListener() {

			// A pull-down refresh marks pullDown and re-queries all areas around the last fix,
			// handing the layout through so the response can end the refresh.
			@Override
			public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
				pullDown = true;
				searchParkPile(myLocation, PageViewURL.PARKING_AREAS_ALL, pullToRefreshLayout);
			}

			// Loading more waits 1000 ms and then lets the list adapter append its next page;
			// nothing happens before the first results create that adapter.
			@Override
			public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
				// 加载操作
				pullToRefreshLayout.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						if(parkAdapter != null){
							parkAdapter.loadNext(pullToRefreshLayout);
						}
					}
				}, 1000L);
			}

			@Override
			public void onRefreshTime(PullToRefreshLayout pullToRefreshLayout) {
				pullToRefreshLayout.setRefreshTime(fomartTime);
			}
		});
	}
	/**
	 * Time string taken at the start of each searchParkPile call and shown as the refresh time.
	 */
	private String fomartTime;

	/**
	 * Position picked in the destination search; the camera centres on it.
	 */
	private LatLng resultLat;
	private Bundle avatarIntent;
	private ImageView iv_acts_new;

	protected View right;

	private FontsTextView searchText;
	private LatLng myLocation;
	private LatLng latlng;


	/**
	 * Requests activities of type 0 and fills the scrolling activity bar above the map.
	 */
	private void startActsTask(PageViewURL pvu) {
		RequestParams params = new RequestParams();
		params.put("type", 0);

		TaskMgr.doGet(SlideMenuAct2.this, pvu,
				params, new DjHttpRespHandler(true) {

					@Override
					public void onSuccess(List<? extends BaseViewModel> list) {
						super.onSuccess(list);
						mapActs = (List<Acts>) list;
						setActData();
					}

				});

	}

	/**
	 * Returns the dimension as a pixel offset, truncated to an int.
	 */
	public int getDimens(int rsId) {
		return getResources().getDimensionPixelOffset(rsId);
	}

	/** 标题栏设置 */
	public void assignEvent(int leftResId, int rightResId, String title) {
		left = findViewById(R.id.gl_left);
		right = findViewById(R.id.gl_right);
		if (RemoteConfigHelper.getInstance().COLOR_PAGE_TITLE != 0 && right.getParent() != null) {
			((View) right.getParent()).setBackgroundColor(RemoteConfigHelper.getInstance().COLOR_PAGE_TITLE);
		}
		searchText = (FontsTextView) findViewById(R.id.tv_search);
		// The instanceof check already rules out null; a finished avatar load refreshes the panel
		// avatar as well.
		if (left != null && left instanceof CircleImageViewB) {
			((CircleImageViewB) left).setOnLoadListener(new OnLoadedListener() {
				
				@Override
				public void onLoaded(Bitmap loadedImage) {
					if (mUser != null) {
						mUser.setAvatar();
					}
				}
			});
			UserUtils.saveAvartarDefault((CircleImageViewB) left);
			((CircleImageViewB) left).setOnClickListener(this);
		}
		if (right != null && right instanceof ImageButton) {
			right.setOnClickListener(this);
		}

		if ("search_input".equals(title)) {
			searchText.setVisibility(View.VISIBLE);
			searchText.setOnClickListener(this);
		} else {
			searchText.setVisibility(View.GONE);
			setTitle(title);
		}
	}

	/**
	 * Single dispatch point for the clicks registered in initRight, initLeft and assignEvent.
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.gl_left:
			dl.open();

			if (!SPUtils.getBoolean(getApplicationContext(), "com.alterex.page.help.main",false)) {
			}
			break;
		case R.id.gl_right:
			if (inter_flag.getVisibility() == View.VISIBLE) {
				hideList();
			} else {
				showList();
			}
			break;
		case R.id.cb_road: // 实时路况
			aMap.setTrafficEnabled(cb_road.isChecked());
			SPUtils.saveBoolean(this, "isroadopen", cb_road.isChecked());
			break;
		case R.id.tv_search: // 搜索
			// 进入开始搜索页面
			Intent intent = new Intent(SlideMenuAct2.this, DestinationActivity.class);
			intent.putExtra("searchaddress", searchText.getText());
			startActivityForResult(intent, SEACH);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_menu_out);
			break;
		case R.id.iv_btn_location: // 定位
			startSingleLocate();
			break;
		case R.id.ib_scale_add:
			scaleControl(1);
			break;
		case R.id.ib_scale_desc:
			scaleControl(0);
			break;
		case R.id.viewfli:
			// Works because setActData adds one page per entry of mapActs in the same order.
			int indexAct = viewfli.getDisplayedChild();
			Bundle bundle = new Bundle();
			bundle.putInt("extra.acts.what", mapActs.get(indexAct).id);
			UIUtils.startActivity(SlideMenuAct2.this, ActsDetailsAct.class, false, bundle);
			break;
		case R.id.iv_acts_close:
			view_act.setVisibility(View.INVISIBLE);
			rl_acts_bar.setVisibility(View.GONE);
			break;
		case R.id.iv_scan_charge:
			// Launches only when UIHelper.NotAuthClick returns false; mScanCharge is then reset,
			// so the next tap opens the scanner unless a later charging check switches it again.
			if (!UIHelper.NotAuthClick(view, SlideMenuAct2.class, recordBundle)) {
				UIUtils.startActivity(SlideMenuAct2.this, mScanCharge, false, recordBundle);
				mScanCharge = ScanChargeAct.class;
			}
			break;
		case R.id.iv_show_pager:
			reShowPager();
			break;
		case R.id.tv_mine_location:
			hideList();
			startSingleLocate();
			break;
		case R.id.rl_sort_distance:
			if (parkAdapter != null) {
				parkAdapter.sortByDistance(iv_arrow_dis);
			}
			// Sorting by one column resets the other column's arrow and swaps the highlight colour
			// between the two labels.
			iv_arrow_score.setImageResource(R.drawable.sort_icon_n);
			tv_sort_distance.setTextColor(UIUtils.getColor(R.color.main_color));
			tv_sort_score.setTextColor(UIUtils.getColor(R.color.text_common));
			break;
		case R.id.rl_sort_score:
			if (parkAdapter != null) {
				parkAdapter.sortByScore(iv_arrow_score);
			}
			iv_arrow_dis.setImageResource(R.drawable.sort_icon_n);
			tv_sort_distance.setTextColor(UIUtils.getColor(R.color.text_common));
			tv_sort_score.setTextColor(UIUtils.getColor(R.color.main_color));
			break;
		case R.id.tv_helper_call:
			UIUtils.call();
			break;
		case R.id.iv_hide_pager:
			hideViewPager();
			break;
		default:
			break;
		}
	}

	/**
	 * Moves the locate button and zoom controls back to their lower margins; the reopen icon
	 * appears only when the last query returned areas.
	 */
	private void hideViewPager() {
		CDLog.e("hideViewPager==>>>");
		if (parkView != null) {
			if (rl_pager_parent.getVisibility() == View.VISIBLE) {
				rl_pager_parent.setVisibility(View.GONE);
				parkView.setVisibility(View.GONE);
				ViewUtils.setMargins(btn_location, getDimens(R.dimen.margin_locate_icon), 0, 0, getDimens(R.dimen.margin_scale_icon));
				ViewUtils.setMargins(ll_scale_control, 0, 0, getDimens(R.dimen.margin_locate_icon), getDimens(R.dimen.margin_scale_icon_40));
				rl_park_view.invalidate();
			}
		}
		// Shown even when the pager was already hidden, as long as areas exist.
		if (parkAllList != null && parkAllList.size() > 0) {
			iv_show_pager.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Rebuilds the pager from the in-view areas; needShow false refreshes the adapter without
	 * forcing the pager visible. twice is reset so the first page selection does not move the
	 * camera.
	 */
	private void showViewPager(boolean needShow) {
		twice = 0;
		refreshViewMarker();
		if ((needShow && parkList == null) || parkList.size() == 0) {
			CDLog.e("showViewPager==>>");
			hideViewPager();
			iv_show_pager.setVisibility(View.GONE);
		}else{
			if (parkView != null && needShow) {
				if (userHide) {
					userHide = !userHide;
				}
				rl_pager_parent.setVisibility(View.VISIBLE);
				parkView.setVisibility(View.VISIBLE);
				parkView.removeAllViewsInLayout();
				iv_show_pager.setVisibility(View.GONE);
				// With the pager visible the locate button and zoom controls sit 180 dp above the
				// bottom so the cards do not cover them.
				ViewUtils.setMargins(btn_location, getResources().getDimensionPixelOffset(R.dimen.page_margin), 0, 0, UIUtils.dip2px(LOCATE_HEIGHT));
				ViewUtils.setMargins(ll_scale_control, 0, 0, getDimens(R.dimen.margin_locate_icon), UIUtils.dip2px(LOCATE_HEIGHT));
			}
			
			// The pager is 50 dp narrower than the screen and centred; on a 1080 px screen at
			// density 3 that is 1080 - 150 = 930 px.
			LayoutParams params = new LayoutParams(UIUtils.getScreenWidth() - UIUtils.dip2px(50), LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.CENTER_HORIZONTAL);
			parkView.setLayoutParams(params);
			adapter = new ParkPagerAdapter(this, parkView, parkList);
			// Hiding through the card marks the hide as the user's, so later camera moves keep the
			// pager hidden.
			adapter.setOnHidePagerListener(new OnHidePagerListener() {
				
				@Override
				public void hidePager() {
					userHide = true;
					hideViewPager();
				}
			});
			parkView.setAdapter(adapter);
			// Each selection lets the adapter update its currPosition and then highlights the
			// matching marker through fillData.
			parkView.setOnPageChangeListener(new OnPageChangeListener() {
				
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
			
			// Pager positions are offset by one from list indices, as fillData shows; a single
			// area is selected and filled directly, otherwise page 1, the first area, is selected.
			if (parkList.size() == 1) {
				parkView.setCurrentItem(0);
				fillData(0);
			}else{
				parkView.setCurrentItem(1);
			}
		}
	}

	/**
	 * Asks the overlay for the in-view markers ordered around the camera target lat and for the
	 * matching area list; when there are areas and the pager is GONE, the reopen icon is shown.
	 */
	private void refreshViewMarker() {
		if (mPoiCloudOverlay != null) {
			sawMarker = mPoiCloudOverlay.getSawMarker(lat);
			parkList = mPoiCloudOverlay.mPoisInView;
		}
		if (parkList != null && parkList.size() > 0) {
			if (parkView.getVisibility() == View.GONE) {
				iv_show_pager.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * When the selection moves to a marker with a different object, the old marker is redrawn with
	 * the small icon from its Integer object and pushed down to z-index -1.
	 */
	private void initPreMarker(Marker marker) {
		if (preMarker != null && mPoiCloudOverlay != null && marker != null) {
			if (preMarker.getObject() != null && preMarker.getObject() != marker.getObject()) {
				View marketV = mPoiCloudOverlay.createSmallMarker((Integer) preMarker.getObject());
				preMarker.setIcon(BitmapDescriptorFactory.fromView(marketV));
				preMarker.setZIndex(-1);
				CDLog.e("zIndex="+ ">>>>"+ (preMarker.getZIndex() - 1));
			}
		}
	}

	/**
	 * Maps pager position p to list index p - 1, with 0 staying 0, and clamps to the last index:
	 * with 3 areas, position 4 gives 3, clamped to 2.
	 */
	private void fillData(int position) {
		// Counts selections of the first area; refreshMarker skips the camera move while this
		// count is at most 1.
		if (position == 1) {
			twice += 1;
		}
		position = position == 0 ? 0 : position - 1;
		ParkItem cloudItem = parkList.get(position >= parkList.size() ? parkList.size() - 1 : position);
		
		Bundle bundle = new Bundle();
		bundle.putSerializable("edconstants.extra", cloudItem);
		refreshMarker(position);
	}

	/**
	 * Flips the pager between shown and hidden; showing it also hides the reopen icon.
	 */
	private void refreshPager() {
		if (parkView != null) {
			if (parkView.getVisibility() == View.GONE) {
				rl_pager_parent.setVisibility(View.VISIBLE);
				parkView.setVisibility(View.VISIBLE);
				iv_show_pager.setVisibility(View.GONE);
			}else{
				rl_pager_parent.setVisibility(View.GONE);
				parkView.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Highlights the overlay marker for a list index: enlarged icon, z-index raised by one, and
	 * the previous marker restored.
	 */
	private void refreshMarker(int position) {
		if (mPoiCloudOverlay != null) {
			Marker marker = mPoiCloudOverlay.refreshMarker(position, preMarker);
			// The first selection of the first area leaves the camera in place; any other
			// selection animates to the marker, and isMarkClick makes the following
			// onCameraChangeFinish skip its rebuild.
			if (marker != null) {
				//第一个岛角数据，不需要移动
				if (position == 0 && twice <= 1) {
					
				}else{
					isMarkClick = true;
					aMap.animateCamera(getCameraUpdate(marker.getPosition()));
				}
				
				//当前标记显示为大图标
				View markV = mPoiCloudOverlay.createBigMarker((Integer) marker.getObject());
				marker.setIcon(BitmapDescriptorFactory.fromView(markV));
				marker.setZIndex(marker.getZIndex() + 1);
				
				//再恢复上一个标记
				initPreMarker(marker);
				// Recorded after initPreMarker so the next selection knows which marker to shrink.
				preMarker = marker;
			}
		}
	}
	
	/**
	 * One-shot fix through the shared LocationTask; the result arrives in onLocationGet or
	 * onLocationFailed.
	 */
	public void startSingleLocate() {
		mLocationTask.startSingleLocate();
	}

	/**
	 * Starts location updates on the shared LocationTask instance rather than a single fix.
	 */
	public void startLocate() {
		LocationTask locationTask = LocationTask.getInstance(this);
		locationTask.startLocate();
	}

	/**
	 * After a network error the list shows the network placeholder; the list then slides in and
	 * the right button switches to the map icon.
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
	 * Index 0 means the list is showing; any other value switches to the list icon and hides the
	 * list view 400 ms later instead of at once.
	 */
	private void rightIcon(int index) {
		if (index == 0) {
			((ImageButton) right).setImageResource(R.drawable.map_icon);
		}else{
			inter_flag.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					inter_flag.setVisibility(View.GONE);
				}
			}, 400);
			((ImageButton) right).setImageResource(R.drawable.list_icon);
		}
	}

	/**
	 * Slides the list out and restores the list icon.
	 */
	public void hideList() {
		inter_flag.moveToDest(-1);
		rightIcon(-1);
	}

	/**
	 * The adapter is created once with the current position; later results replace its data and
	 * refresh the list. An empty or null result shows the empty placeholder instead.
	 */
	private void resetRightList() {
		if (parkAllList != null && parkAllList.size() != 0) {
			CDLog.e("find_park_list====>>" + parkAllList.size());
			if (parkAdapter == null) {
				parkAdapter = new FindParkAdapter(this, find_park_list, parkAllList);
				parkAdapter.setLocation(myLocation);
				find_park_list.setAdapter(parkAdapter);
			}else{
				parkAdapter.setmDatas(parkAllList, true);
				parkAdapter.notifyDataSetChanged();
				find_park_list.notifyUI();
			}
		}else{
			find_park_list.setEmptyView(emptyView);
		}
	}

	/**
	 * 调整地图缩放比例
	 * @param i 1为放大，0为缩小
	 */
	private void scaleControl(int i) {
		// The zoom is truncated first, so 16.7 becomes 16 and zooming in goes to 17 while zooming
		// out goes to 15.
		int currZoom = (int) aMap.getCameraPosition().zoom;
		switch (i) {
		case 0:
			// Zooming out stops at 4: from 5 it goes to 4, below 5 it stays put; zooming in
			// likewise stops at 20.
			aMap.animateCamera(CameraUpdateFactory.zoomTo(currZoom < 5 ? currZoom : currZoom - 1));
			break;
		case 1:
			aMap.animateCamera(CameraUpdateFactory.zoomTo(currZoom > 19 ? currZoom : currZoom + 1));
			break;
		default:
			break;
		}
		
	}

	/**
	 * 显示定位位置图标
	 */
	public void addLocationMarker(LatLng latLng) {
		addLocationMarker(R.drawable.location_marker, latLng);
	}
	/**
	 * 显示定位位置图标
	 */
	public void addLocationMarker(int resId, LatLng latLng) {
		MarkerOptions markerOptions = new MarkerOptions();
		// Anchored at its centre, so the icon's middle sits on the coordinate.
		markerOptions.anchor(0.5f, 0.5f);
		markerOptions.position(latLng);
		Bitmap locationBitmap = ImageUtils.drawableToBitmap(getResources().getDrawable(R.drawable.location_marker));
		// The location_marker drawable is scaled to 30 dp square, 90 px at density 3, and the
		// marker is kept so onLocationGet and onLocationFailed can clear or remove it.
		markerOptions.icon(BitmapDescriptorFactory.fromBitmap(ImageUtils.zoomBitmap(locationBitmap, UIUtils.dip2px(30), UIUtils.dip2px(30))));
		mPositionMark = aMap.addMarker(markerOptions);
	}

	private LatLng getLatlng(String lastLocation) {
		// Expects the "latitude&longitude" form written by getLocation; a missing part or a
		// non-numeric value throws.
		String[] locationStr = lastLocation.split("&");
		return new LatLng(Double.valueOf(locationStr[0]), Double.valueOf(locationStr[1]));
	}

	private CameraUpdate getCameraUpdate(LatLng latlng) {
		// Keeps the current zoom, tilt and bearing and changes only the target.
		CameraUpdate cameraUpate = CameraUpdateFactory.newCameraPosition(new CameraPosition(latlng, aMap.getCameraPosition().zoom, aMap.getCameraPosition().tilt, aMap.getCameraPosition().bearing));
		return cameraUpate;
	}

	private CameraUpdate getLocateCameraUpdate(LatLng latlng) {
		// Same as getCameraUpdate but with zoom fixed at 16, used for location fixes and search
		// results.
		CameraUpdate cameraUpate = CameraUpdateFactory.newCameraPosition(new CameraPosition(latlng, 16, aMap.getCameraPosition().tilt, aMap.getCameraPosition().bearing));
		return cameraUpate;
	}

	// 保存筛选状态并刷新标记
	private void refreshIcon() {
		// Only PARK and BATTARY are persisted; any other filter value just rebuilds the markers.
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
	 * Rebuilds all overlay markers with the given filter, trying to keep the previous selection;
	 * flag false also rebuilds the pager.
	 */
	private void resetCount(int parkBat2, boolean flag) {
		if (mPoiCloudOverlay != null) {
			mPoiCloudOverlay.removeAll();
			if (sawMarker != null && sawMarker.size() > 0) {
				// Uses the same one-position pager offset as fillData to pick the selected marker:
				// adapter position 3 selects sawMarker index 2.
				preMarker = sawMarker.get(adapter.currPosition == 0 ? 0 : adapter.currPosition - 1).marker;
			}
			// The selected marker's Integer object is handed to the overlay, or 0 when nothing was
			// selected, and the overlay's current marker becomes the new selection.
			mPoiCloudOverlay.addAll(parkBat2, preMarker == null ? 0 : (Integer) preMarker.getObject(), lat, false);
			preMarker = mPoiCloudOverlay.getCurrMarker();
			
			refreshViewMarker();
			if (!flag) {
				showViewPager(true);
			}
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		Bundle bundle = intent.getExtras();
		// An intent carrying the boolean extra "isLocate" triggers a fresh single fix.
		if (bundle != null && bundle.getBoolean("isLocate")) {
			startSingleLocate();
		}
	}

	public void showFm(int position) {
		showFm(position, null);
	}

	public void showFm(int position, Bundle extras) {
	}

	public OnMenuOpenListener getMenuOpenListener() {
		return menuOpenListener;
	}

	public void setOnMenuOpenListener(OnMenuOpenListener menuOpenListener) {
		this.menuOpenListener = menuOpenListener;
	}

	public interface OnMenuOpenListener {
		public void onMenuOpen();
		public void onMenuClose();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Back first closes the sliding list, and only when the list is hidden does it finish
			// the screen, which also saves the location.
			if (inter_flag.getVisibility() == View.VISIBLE) {
				hideList();
				return true;
			}else{
				finish();
				return true;
			}

		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	// 缓存的定位，格式为“纬度&经度”
	private String getLocation() {
		// Returns null until a fix has filled UIHelper.CACHELOCATION.
		return UIHelper.CACHELOCATION == null ? null : UIHelper.CACHELOCATION.latitude + "&" + UIHelper.CACHELOCATION.longitude;
	}
	
	public OnBackListener getmBackListener() {
		return mBackListener;
	}
	
	public void setOnBackListener(OnBackListener mBackListener) {
		this.mBackListener = mBackListener;
	}

	@Override
	protected void onActivityResult(int requestCode, final int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any returning screen, whatever the request code, closes the list first.
		if (rl_flag.getVisibility() == View.VISIBLE) {
			hideList();
		}
		// A result without data means the search was cancelled, so the search field is cleared.
		if (data == null) {
			// 取消搜索的话搜索框不显示
			searchText.setText("");
		} else {
			// The field shows the chosen address, or stays empty when resultCode is 10086, and the
			// camera centres on the point at zoom 16.
			PositionEntity entity = (PositionEntity) data.getSerializableExtra("point");
			if (entity != null) { //那么就搜索赋值
				// 第一步：设置界面选择位置的location
				// 根据选择的定位到地点 改变搜索框的名字
				searchText.setText(resultCode == 10086 ? "" : entity.address);
				// 第二步：根据给空则更改地图的定位
				resultLat = new LatLng(entity.latitue, entity.longitude);
				aMap.animateCamera(getLocateCameraUpdate(resultLat));

				// 第二步：根据经纬度更改附近车位的定位
				if (parkAllList == null || parkAllList.size() == 0) {
					// Areas are queried around the chosen point only when none are loaded yet;
					// isFirst is cleared so later camera moves are handled normally.
					isFirst = false;
					searchParkPile(resultLat, PageViewURL.PARKING_AREAS_ALL);
				}
				// 第三步：搜索框结束
				if (rl_flag.getVisibility() == View.VISIBLE) {
					hideList();
				}
			}
		}
	}

	public Bundle getAvatarIntent() {
		return avatarIntent;
	}

	public void setAvatarIntent(Bundle avatarIntent) {
		this.avatarIntent = avatarIntent;
	}

	/**
	 * Publishes each fix to the static EdConstants fields, the route start point and
	 * UIHelper.CACHELOCATION, which finish saves for the next launch.
	 */
	@Override
	public void onLocationGet(PositionEntity entity) {
		Log.e(TAG, "onLocationGet=====>");
		isLocation = true;
		lat = new LatLng(entity.latitue, entity.longitude);
		myLocation = lat;
		EdConstants.mLoacation = lat;
		EdConstants.mLocalState = entity.address;
		RouteTask.getInstance(this).setStartPoint(entity);
		UIHelper.CACHELOCATION = myLocation;
		tv_mine_location.setText(EdConstants.mLocalState);
		if (mUser != null) {
			mUser.setLocate(entity.getLocateCity());
		}
		mStartPosition = new LatLng(entity.latitue, entity.longitude);
		CameraUpdate cameraUpate = getLocateCameraUpdate(mStartPosition);
		
		Log.e(TAG, entity.latitue + "===" + entity.longitude);
		if(mPositionMark != null){
			// When a location marker already exists the whole map is cleared, overlay markers
			// included, before the new location marker is added.
			aMap.clear();
		}
		addLocationMarker(myLocation);
		// The first fix jumps the camera; later fixes animate to the new position.
		if (isFirst) {
			aMap.moveCamera(cameraUpate);
			isFirst = false;
		}else{
			aMap.animateCamera(cameraUpate);
		}
		if (parkAdapter != null) {
			parkAdapter.setLocation(myLocation);
		}
		// Every fix triggers a full area query around it.
		searchParkPile(lat, PageViewURL.PARKING_AREAS_ALL);
	}
	
	/**
	 * resCode 4 shows the network toast, 12 and 32 show the location-access dialog, any other
	 * non-zero code shows the failure toast, and 0 shows nothing.
	 */
	@Override
	public void onLocationFailed(int resCode){
		if (resCode == 4) {
			UIUtils.showToastSafe(getString(R.string.location_no_good_network));
		}else if (resCode == 12 || resCode == 32) {
			final DialogCharge dialog = new DialogCharge(this) {

				@Override
				public void onConfirm() {
					
				}

				@Override
				public void onCancel() {
					
				}

			};
			dialog.setCanceledOnTouchOutside(false);
			// The dialog is shown only while the screen is resumed, as tracked by isVisible.
			if (!dialog.isShowing() && isVisible) {
				dialog.setContent(getString(R.string.locate_access), getString(R.string.locate_access_msg), getString(R.string.confirm), "");
				dialog.show();
			}
		}else if(resCode != 0){
			UIUtils.showToastSafe(getString(R.string.location_failed));
		}
		if (mPositionMark != null) {
			mPositionMark.remove();
		}
		tv_mine_location.setText(getString(R.string.location_failed));
		if (mUser != null) {
			mUser.setLocate("");
		}
		// Falls back to the location restored in setUpMap; if that is null too, searchParkPile
		// uses its fixed fallback coordinate.
		searchParkPile(latlng, PageViewURL.PARKING_AREAS_ALL);
		if (latlng != null) {
			addLocationMarker(latlng);
		}
	}

	@Override
	public void onRegecodeGet(PositionEntity entity) {

	}
	/**
	 * 对地图初始化
	 */
	@Override
	public void onMapLoaded() {
		// Applies the starting zoom and tilt, restores the traffic layer from the checkbox, then
		// requests the first fix and refreshes the user, which starts the whole data path.
		mCameraUpdate = CameraUpdateFactory.zoomTo(zoom);
		aMap.moveCamera(mCameraUpdate);
		aMap.moveCamera(CameraUpdateFactory.changeTilt(mapTile));
		
		aMap.setTrafficEnabled(cb_road.isChecked());
		startSingleLocate();
		startCurrTask();
	}

	/**
	 * Checks whether the user has an active charge and updates the scan button; the button is
	 * hidden while the request runs.
	 */
	private void startTask(PageViewURL pvu) {
		btn_camera.setVisibility(View.GONE);
		TaskMgr.doGet(SlideMenuAct2.this, pvu, null, new DjHttpRespHandler(false) {

			@Override
			public void onSuccess(String jsonStr) {
				super.onSuccess(jsonStr);
				
		         try {
		        	 JSONObject jo= new JSONObject(jsonStr);
		        	 // A JSON reply with "code" resets the target screen to the scanner and turns
		        	 // the charging icon off for 404 and 401.
		        	 if (jo.has("code")) {
		        		 if (jo.optInt("code") == 404 || jo.optInt("code") == 401) {
		        			 setCharingIcon(false);
		        		 }
		        		 mScanCharge = ScanChargeAct.class;
		        	 }else{
		        		 // Only the first order in the list decides the target screen and switches
		        		 // on the animated charging icon; an empty list shows the plain icon.
		        		 Gson gson = new Gson();
		        		 recordBundle = new Bundle();
		        		 ChargeOrders mCharging = gson.fromJson(jsonStr, ChargeOrders.class);
		        		 if (mCharging.items != null && mCharging.items.size() > 0) {
		        			 ChargeOrder mOrder = mCharging.items.get(0);
		        			 CDLog.e(mOrder.current_time+ "curr");
		        			 CDLog.e(mOrder.started_at+ "start");
		        			 setScanClass(mOrder);
		        			 setCharingIcon(true);
		        		 }else{
		        			 setCharingIcon(false);
		        		 }
		        	 } 
		         } catch (JSONException e) { 
		             e.printStackTrace(); 
		             setCharingIcon(false);
		         }
			}

			@Override
			public void onFailure(Throwable ex) {
				super.onFailure(ex);
				setCharingIcon(false);
			}

			@Override
			public void onNetworkError(Context mContext, ErrorType error) {
				super.onNetworkError(mContext, error);
				setCharingIcon(false);
			}

			@Override
			public void onServerError() {
				setCharingIcon(false);
			}

		});
	}

	/**
	 * Maps the order state to a screen: request or ready opens ChargeStyleAct, ending or charging
	 * opens ChargingAct, and any other state keeps the current target. recordBundle must already
	 * exist, as startTask creates it just before calling.
	 */
	protected void setScanClass(ChargeOrder mOrder) {
		if (getString(R.string.charge_order_request).equals(mOrder.state) || getString(R.string.charge_order_ready).equals(mOrder.state)) {
			mScanCharge = ChargeStyleAct.class;
		}else if (getString(R.string.charge_order_ending).equals(mOrder.state) || getString(R.string.charge_order_charging).equals(mOrder.state)) {
			mScanCharge = ChargingAct.class;
		}
		// The order is stored whatever its state.
		recordBundle.putSerializable("edconstants.extra.charge", mOrder);
	}

	/**
	 * The button becomes visible in both cases; the charging animation is kept in a field so
	 * onResume and onPause can restart and stop it.
	 */
	protected void setCharingIcon(boolean isCharging) {
		hasCharging = isCharging;
		btn_camera.setVisibility(View.VISIBLE);
		if (isCharging) {
			btn_camera.setImageResource(R.drawable.map_charing_anim);
			animationCharging = (AnimationDrawable)btn_camera.getDrawable();
			animationCharging.start();
		}else{
			btn_camera.setImageResource(R.drawable.map_scan_selector);
		}
	}

	/**当前定位排除**/
	@Override
	public boolean onMarkerClick(final Marker marker) {
		// Clicks on the user's own location marker are ignored; markers are compared by position.
		if (!isEquals(marker, mPositionMark)) {
			//将list中的数据替换
			int currMarkPos = 0;
			// A marker among the in-view markers selects its page, index + 1 because of the pager
			// offset; any other marker becomes the new centre in lat and the pager is rebuilt
			// around it.
			if (parkView != null && sawMarker != null && sawMarker.size() > 0) {
				boolean contains = false;
				for (int i = 0; i < sawMarker.size(); i++) {
					if (isEquals(sawMarker.get(i).marker, marker)) {
						currMarkPos = i;
						contains = true;
						break;
					}
				}
				if (!contains) {
					lat = marker.getPosition();
					showViewPager(true);
				}else{
					parkView.setCurrentItem(currMarkPos + 1);
					reShowPager();
				}
			}
			// isMarkClick makes the next camera-move completion skip rebuilding the pager.
			if (preMarker != marker) {
				preMarker = marker;
				isMarkClick = true;
			}
		}
		// Returning true consumes the click for every marker, including the location marker.
		return true;
	}

	/**
	 * Reopens a hidden pager and moves the locate button and zoom controls to 20 dp from the side
	 * and 180 dp from the bottom.
	 */
	private void reShowPager() {
		if (parkView.getVisibility() == View.GONE) {
			refreshPager();
			ViewUtils.setMargins(btn_location, UIUtils.dip2px(20), 0, 0, UIUtils.dip2px(LOCATE_HEIGHT));
			ViewUtils.setMargins(ll_scale_control, 0, 0, UIUtils.dip2px(20), UIUtils.dip2px(LOCATE_HEIGHT));
		}
	}
	
	private boolean isEquals(Marker marker1, Marker marker2) {
		// Two markers count as equal when both coordinates match exactly as doubles, so distinct
		// markers at the same spot are treated as one.
		return marker1.getPosition().latitude == marker2.getPosition().latitude && marker1.getPosition().longitude == marker2.getPosition().longitude;
	}
	
	@Override
	public void onCameraChange(CameraPosition cameraPosition) {
		// Any camera change removes the centre marker, but only while twice is at most 1.
		if (mCenterMarker != null && twice <= 1) {
			mCenterMarker.remove();
			mCenterMarker = null;
		}
	}

	/**
	 * The camera target becomes the new centre in lat. Before the first fix nothing else happens;
	 * a move flagged by isMarkClick only clears the flag, and any other move recomputes the
	 * in-view areas and rebuilds the pager unless the user hid it.
	 */
	@Override
	public void onCameraChangeFinish(CameraPosition cameraPosition) {
		//解决容错
		lat = cameraPosition.target;
		if (!isFirst) {
			if (fillFirst) {
				fillFirst = false;
			}
			
			if (isMarkClick) {
				isMarkClick = false;
			}else{
				// Restores the location marker if none exists, for example after aMap.clear.
				if (mPositionMark == null) {
					addLocationMarker(myLocation);
				}
				refreshViewMarker();
				//显示
				if (mPoiCloudOverlay != null) {
					showViewPager(!userHide);
				}
				//刷新流程
				if (isLocation) {
					// A move caused by a location fix only resets the flag and adds no centre
					// marker.
					isLocation = false;
				}else{
					if (mCenterMarker == null && !isFirst) {
						// A user pan drops a 30 by 30 red circle at the new centre, unless one is
						// already shown.
						mCenterMarker = aMap.addMarker(
								new MarkerOptions()
								.anchor(0.5f, 0.5f)
								.icon(BitmapDescriptorFactory.fromBitmap(ImageUtils.zoomBitmap(this, R.drawable.red_current_position_circle, 30, 30)))
								.position(lat)
								);
					}
				}
			}
		}
	}

	private LatLng mStartPosition;
	private boolean isNetError;
	/**
	 * Query without a refresh layout, so there is no refresh to finish.
	 */
	private void searchParkPile(LatLng destLat, PageViewURL pvu) {
		searchParkPile(destLat, pvu, null);
	}
	
	private void searchParkPile(LatLng destLat, final PageViewURL pvu, final PullToRefreshLayout pullToRefreshLayout) {
		fomartTime = UIUtils.getCurrTimeStr();
		// With no position at all the query, camera and location marker use a fixed fallback
		// coordinate.
		if (destLat == null) {
			destLat = new LatLng(31.230416, 121.473701);
			aMap.animateCamera(getCameraUpdate(destLat));
			addLocationMarker(destLat);
		}
		RequestParams params = new RequestParams();
		params.put("current_lng", destLat.longitude);
		params.put("current_lat", destLat.latitude);
		// PARKING_AREAS_ALL sends only the current position and kms_range SEACH; any other
		// endpoint also sends longitude and latitude and uses RAIDUS as kms_range.
		if (PageViewURL.PARKING_AREAS_ALL.equals(pvu)) {
			params.put("kms_range", SEACH);
		}else{
			params.put("longitude", destLat.longitude);
			params.put("latitude", destLat.latitude);
			params.put("kms_range", getRAIDUS());
		}

		TaskMgr.doGet(SlideMenuAct2.this, pvu,
				params, new DjHttpRespHandler(true) {

					@Override
					public void onSuccess(List<? extends BaseViewModel> list) {
						super.onSuccess(list);
						isNetError = false;
						// refreshFinish(0) ends the pull on success, and the error paths pass 1.
						if (pullToRefreshLayout != null) {
							pullToRefreshLayout.refreshFinish(0);
						}
						if (list != null &&list.size() > 0) {
							// PARKING_AREAS results only replace and sort parkList;
							// PARKING_AREAS_ALL results replace the full list, rebuild every
							// marker with the current filter and no selection (-1) around lat,
							// then rebuild the pager and the list.
							if (PageViewURL.PARKING_AREAS.equals(pvu)) {
								parkList = (List<ParkItem>) list;
								sort(parkList);
							}else if(PageViewURL.PARKING_AREAS_ALL.equals(pvu)){
								parkAllList = (List<ParkItem>) list;
								sort(parkAllList);
								gl_right.setVisibility(View.VISIBLE);
								if (mPoiCloudOverlay != null) {
									mPoiCloudOverlay.removeAll();
								}
								mPoiCloudOverlay = new PoiOverlay(aMap, parkAllList);
								mPoiCloudOverlay.addAll(parkBat, -1, lat);
								refreshViewMarker();
								showViewPager(true);
								resetRightList();
							}
						} else {
							// An empty or null reply shows the empty placeholder and hides the
							// pager.
							find_park_list.setEmptyView(emptyView);
							hideViewPager();
						}
					}

					private void sort(List<ParkItem> parkLists) { 
						   Collections.sort(parkLists, new Comparator<ParkItem>() {
							    @Override
							    public int compare(ParkItem parkCurr, ParkItem parkNext) {
									// Ascending by current_distance: distances 2.5, 0.8 and 1.2
									// come out as 0.8, 1.2, 2.5, and equal distances compare as 0.
									return parkCurr.current_distance == parkNext.current_distance ? 0 : parkCurr.current_distance > parkNext.current_distance ? 1 : -1;
							    }
							}); 
					}
					
					@Override
					public void onNetworkError(Context mContext, ErrorType error) {
						super.onNetworkError(mContext, error);
						// Remembered so showList can show the network placeholder later.
						isNetError = true;
						if (pullDown && pullToRefreshLayout != null) {
							pullToRefreshLayout.refreshFinish(1);
						}
						find_park_list.setEmptyView(netView);
					}
					
					@Override
					public void onServerError() {
						super.onServerError();
						// A server error ends the pull only after the first fix has been handled.
						if (!isFirst) {
							if (pullToRefreshLayout != null) {
								pullToRefreshLayout.refreshFinish(1);
							}
						}
						find_park_list.setEmptyView(getServerErrowView());
					}

					@Override
					public void onFailure(Throwable ex) {
						super.onFailure(ex);
						// A failure ends the pull and shows the empty placeholder only for
						// refreshes that set pullDown and passed a layout.
						if (pullDown && pullToRefreshLayout != null) {
							pullToRefreshLayout.refreshFinish(1);
							find_park_list.setEmptyView(emptyView);
						}
					}

				});

	}

	protected View getServerErrowView() {
		return ViewUtils.getErrorNetView(R.layout.no_server_error);
	}

	private MotionEvent firstTouchEv;
	int downX = 0;
	int downY = 0;
	/**
	 * Drag threshold in pixels before the crosshair animation appears.
	 */
	int mMinDis = 5;
	private boolean isMarkClick;
	/**
	 * Shows the animated crosshair while one finger drags the map and hides it on release or on
	 * the next press.
	 */
	@Override
	public void onTouch(MotionEvent event) {
		switch(event.getAction()){
		case MotionEvent.ACTION_DOWN:
			iv_move_rod.setVisibility(View.GONE);
			animationDrawable.stop();
			downX = (int) event.getX();
			downY = (int) event.getY();
			// Incremented on each press and reset on release, so the drag check below passes only
			// while it is 1.
			downTime++;
			break ;
		case MotionEvent.ACTION_UP:
			downTime = 0;
			iv_move_rod.setVisibility(View.GONE);
			animationDrawable.stop();
			if (showCenter) {
				showCenter = false;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			int moveX = (int) (event.getX() - downX);
			int moveY = (int) (event.getY() - downY);
			// Down at (100, 100) and a move to (104, 107) gives dy = 7 > 5, so showCenter is set
			// when downTime is 1; with any other downTime the case ends here.
			if(Math.abs(moveY) > mMinDis || Math.abs(moveX) > mMinDis){
				if(downTime != 1) break;
				showCenter = true;
			}
			
			// Starts the animation once; later moves leave it running.
			if(iv_move_rod.getVisibility() != View.VISIBLE && showCenter){
				iv_move_rod.setVisibility(View.VISIBLE);
				animationDrawable.start();
			}
			break;
		}
	}

	public int getRAIDUS() {
		return RAIDUS;
	}

	public void setRAIDUS(int rAIDUS) {
		RAIDUS = rAIDUS;
	}


	private boolean isVisible;
	/**
	 * On every return it refreshes the car activities, picks up a filter changed elsewhere under
	 * "parkbatstate" (default 5), restarts the charging animation, and for a user whose isAny() is
	 * false re-checks charging, the message dot and the extra info; otherwise the plain scan icon
	 * is shown.
	 */
	@Override
	protected void onResume() {
		isVisible = true;
		Log.i("sysss", "act onResume");
		
		startCarActsTask(PageViewURL.ACTS_LIST);
		int newParkBat = SPUtils.getInt(this, "parkbatstate", 5);
		if (parkBat != newParkBat) {
			parkBat = newParkBat;
			refreshIcon();
		}
		
		if (animationCharging != null && !animationCharging.isRunning()) {
			animationCharging.start();
		}
		if (mUser != null && !UserUtils.loadUserFromSp().isAny()) {
			startTask(PageViewURL.CHECK_IS_CHARING);
			
			mUser.setNewMsgCircle();
			mUser.setExtra();
		}else{
			setCharingIcon(false);
		}
		// The MapView and analytics lifecycle calls follow super.onResume.
		super.onResume();
		mapView.onResume();
		MobclickAgent.onResume(this);
		
		setNewActMsg();
	}

	/**
	 * Stops the charging animation and forwards the pause to the MapView and the analytics agent.
	 */
	@Override
	protected void onPause() {
		isVisible = false;
		Log.i("sysss", "act onPause");
		super.onPause();
		
		if (animationCharging != null && animationCharging.isRunning()) {
			animationCharging.stop();
		}
		
		mapView.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		Log.i("sysss", "act onDestroy");
		// Unregisters the receiver added in onCreate, then tears down the MapView and the location
		// task.
		unRegistReceiver();
		super.onDestroy();
		mapView.onDestroy();
		mLocationTask.onDestroy();
	}

	@Override
	public void finish() {
		// Saves the cached fix as "latitude&longitude" so setUpMap can restore it on the next
		// launch; the remote splash and guide images are released after finishing.
		if (getLocation() != null) {
			SPUtils.saveString(this, "lastlocation", getLocation());
		}
		super.finish();
		RemoteConfigHelper.getInstance().recycleSplash();
		RemoteConfigHelper.getInstance().recyleGuides();
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// While the side menu is open, events whose raw action exceeds ACTION_CANCEL (3) are
		// swallowed, e.g. ACTION_OUTSIDE (4) or a second-pointer press (5, higher with pointer
		// bits); down, up, move and cancel still pass through.
		if(dl.isOpen() && ev.getAction() > MotionEvent.ACTION_CANCEL){
			return true;
		}
		switch (ev.getAction()) {
		// The last press event is kept until release.
		case MotionEvent.ACTION_DOWN:
			firstTouchEv = ev;
			break;
		case MotionEvent.ACTION_UP:
			firstTouchEv = null;
			break;
		default:
			break;
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * A fling on the list container updates the right button with the same index rule as
	 * rightIcon.
	 */
	@Override
	public void onScrollFling(int index) {
		rightIcon(index);
	}

	/**
	 * Menu entries respond when released: home closes the menu, the others open their screens.
	 */
	@Override
	public void onUp(View v) {
		switch (v.getId()) {
		case R.id.tv_park_home:
			dl.close();
			break;
		case R.id.tv_park_activity:
			UIUtils.startActivity(SlideMenuAct2.this, RecomActivityAct.class, false, null);
			break;
		case R.id.tv_park_mine_car:
			Bundle bundle2 = new Bundle();
			bundle2.putString("slidecar", "slidecar");
			// When UIHelper.NotAuthClick returns false, a stored user with a car opens
			// CarInfoShowAct and one without opens CarInfoAct.
			if (!UIHelper.NotAuthClick(v, CarInfoAct.class, bundle2)) {
				if (UserUtils.loadUserFromSp().getCar() != null) {
					UIUtils.startActivity(SlideMenuAct2.this, CarInfoShowAct.class, false, null);
				}else{
					UIUtils.startActivity(SlideMenuAct2.this, CarInfoAct.class, false, null);
				}
			}
			break;
		case R.id.tv_park_helper:
			UIUtils.startActivity(SlideMenuAct2.this, ParkHelpAct.class, false, null);
			break;
		default:
			break;
		}
	}
}
