/*
 * Runs the main map screen of the app: an AMap map showing parking and charging sites as clustered
 * markers, a slide-out drawer menu, a pull-to-refresh list of sites and a floating card for one
 * selected site. After onCreate has set up the views, onMapLoaded asks for a single location fix.
 * onLocationGet then recentres the map and calls searchParkPile, which fetches every site, sorts
 * them by distance and rebuilds the PoiOverlay cluster layer. It then highlights the nearest site
 * in the card and chains searchParkPiles, which fills the list and the sort control. Much of the
 * state is shared through fields: parkAllList, parkList, preMarker, mPoiCloudOverlay, lat and
 * myLocation, plus the static aMap, dl and the position markers. A broadcast receiver and onResume
 * keep the drawer's user header and the scan-to-charge button in step with login and charging
 * state.
 */
package com.alterex.eagle.aslide;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.TextAppearanceSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import cn.jpush.android.api.JPushInterface;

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
import com.amap.api.services.core.LatLonPoint;
import com.alterex.eagle.model.BaseViewModel;
import com.pelnodor.task.http.EightAsyncHttpResponseHandler;
import com.pelnodor.utils.CDLog;
import com.pelnodor.utils.ErrorType;
import com.google.gson.Gson;
import com.alterex.eagle.PageViewURL;
import com.alterex.eagle.R;
import com.alterex.eagle.tools.RemoteConfigHelper;
import com.alterex.eagle.account.LoginAct;
import com.alterex.eagle.account.UserUtils;
import com.alterex.eagle.activities.ActsDetailsAct;
import com.alterex.eagle.activities.AnnounceDetailAct;
import com.alterex.eagle.activities.RecomActivityAct;
import com.alterex.eagle.amap.DestinationActivity;
import com.alterex.eagle.amap.LocationTask;
import com.alterex.eagle.amap.OnLocationGetListener;
import com.alterex.eagle.amap.PoiOverlay;
import com.alterex.eagle.amap.PositionEntity;
import com.alterex.eagle.amap.RouteTask;
import com.alterex.eagle.amap.ParkCluster;
import com.alterex.eagle.amap.pointculster.ClusterChangeListener;
import com.alterex.eagle.amap.pointculster.ClusterParkOverlay.ClusterClickListener;
import com.alterex.eagle.arround.ArroundPicsAct;
import com.alterex.eagle.base.BaseBroadReceiver;
import com.alterex.eagle.community.CommunityListAct;
import com.alterex.eagle.constants.EdConstants;
import com.alterex.eagle.details.ParkDetailsAct;
import com.alterex.eagle.findpark.FindParkAdapter;
import com.alterex.eagle.holder.UserHolder;
import com.alterex.eagle.model.ActivityItems;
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
import com.alterex.eagle.service.ServiceAct;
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
import com.alterex.eagle.view.AnimScalRelativeLayout;
import com.alterex.eagle.view.CheckView;
import com.alterex.eagle.view.CheckViewGroup;
import com.alterex.eagle.view.CircleImageViewB;
import com.alterex.eagle.view.DragLayout;
import com.alterex.eagle.view.FontsTextView;
import com.alterex.eagle.view.InterceptRelativeLayout;
import com.alterex.eagle.view.UpdateDialog;
import com.loopj.android.http.RequestParams;
import com.nineoldandroids.view.ViewHelper;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 抽屉式
 */
public class SlideMenuAct extends Activity implements OnLocationGetListener, AMap.OnMapLoadedListener, ClusterChangeListener, AMap.OnMapTouchListener, View.OnClickListener, InterceptRelativeLayout.OnFlingListener, AnimScalLinearLayout.OnUpclickListener, AnimScalRelativeLayout.OnUpclickListeners, CheckViewGroup.OnDataNotifyListener, ClusterClickListener {

    // 浮动界面显示时，定位按钮和缩放控件的底边距(dp)
    private final static double LOCATE_HEIGHT = 180;
    /**
     * Request code passed to startActivityForResult for DestinationActivity; onActivityResult
     * switches on the result code 10086 and does not look at this value.
     */
    private static final int SEARCH = Integer.MAX_VALUE;
    private static final String TAG = "FindParkFm";

    /**
     * This field is static, so it outlives the activity. onCreate assigns it from the map view of
     * each new instance.
     */
    public static AMap aMap;
    public static Marker myloc;
    /**
     * Held only through getAvatarIntent and setAvatarIntent; nothing in this class reads it
     * otherwise.
     */
    private Bundle avatarIntent;
    private CameraUpdate mCameraUpdate;
    /**
     * showViewPager flips this back to false whenever it shows the floating card.
     */
    protected boolean userHide;
    private UserHolder mUser;
    private ImageView btn_camera;
    private ImageView iv_charge_icon;
    private ImageView iv_map_shot;
    private ImageView iv_acts_close;
    /**
     * Set to true by onTouch once a finger has moved more than mMinDis pixels over the map;
     * onCameraChangeFinish uses it up to drop one centre marker for that drag and then clears it.
     */
    private boolean showCenter;
    UiSettings mUiSettings;
    private Bundle extras;
    /**
     * Latest camera target, updated by onCameraChange, onCameraChangeFinish and each location fix;
     * the overlay uses it to work out which markers are in view, and the "eyecount" broadcast uses
     * it when no fix has been stored.
     */
    private LatLng lat;
    private String isShowRed;
    private String imgUrl;
    public boolean mSortFlag;
    public NetworkInfo info;
    public ConnectivityManager mConnectivity;
    /**
     * Activity the scan button opens for a logged-in user. setScanClass switches it to
     * ChargeStyleAct or ChargingAct from the current order state, and it is reset to ScanChargeAct
     * after each launch and when a charge ends.
     */
    public Class<? extends Activity> mScanCharge = ScanChargeAct.class;

    /**
     * Static flag that chooses the pull-to-refresh query: true searches around mLatLngSearch with
     * a range of 10, false searches around myLocation with the widest range. It is also forwarded
     * to ParkDetailsAct as "isrefresh".
     */
    public static boolean mIsRefreshList;

    /**
     * Dispatches on the intent action; each action string handled here must also be added in
     * registReceiver, or this receiver is never called for it.
     */
    private BaseBroadReceiver broadReceiver = new BaseBroadReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Nickname change and login both reload the stored user into the drawer header and
            // redraw the title-bar avatar from its saved default.
            if ("com.alterex.edgle.action.nick_update".equals(intent.getAction())
                    || "com.alterex.edgle.action.login".equals(intent.getAction())) {
                mUser.setData(UserUtils.loadUserFromSp());
                UserUtils.saveAvartarDefault(gl_left);
            } else if ("com.alterex.edgle.action.logout".equals(intent.getAction())) {
                mUser.setData(UserUtils.loadUserFromSp());
                mUser.setAvatar();
                mUser.setNewMsgCircle(false);
                UserUtils.saveAvartarDefault(gl_left);
            } else if ("com.alterex.edgle.action.avatar_update".equals(intent.getAction())) {
                // The new avatar comes as a Bitmap parcelable under the "data" extra; with no
                // extras the header is left as it was.
                extras = intent.getExtras();
                if (extras != null) {
                    Bitmap photo = (Bitmap) extras.getParcelable("data");
                    mUser.setAvatar(photo);
                    gl_left.setImageBitmap(photo);
                }
            } else if ("com.alterex.edgle.action.shield_notify".equals(intent.getAction())) {
                // Reads the stored user again so the check follows the current login state.
                if (mUser != null && !UserUtils.loadUserFromSp().isAny()) {
                    mUser.startWalletTask();
                }
            } else if ("com.alterex.edgle.action.charge_end".equals(intent.getAction())) {
                // When a charge ends, the scan button goes back to opening the scanner with a
                // static icon; the message dot and wallet refresh follow only when the stored
                // user's isAny() is false.
                mScanCharge = ScanChargeAct.class;
                setCharingIcon(false);
                if (mUser != null && !UserUtils.loadUserFromSp().isAny()) {
                    mUser.setNewMsgCircle(true);
                    mUser.startWalletTask();
                }
            } else if ("com.alterex.edgle.eyecount".equals(intent.getAction())) {
                // Reruns the full-range site search around the last stored fix, or around the
                // current camera target if no fix is stored yet.
                searchParkPile(EdConstants.mLoacation == null ? lat : EdConstants.mLoacation, PageViewURL.PARKING_MAP_ALL, Integer.MAX_VALUE);
            } else if ("com.alterex.edgle.charge".equals(intent.getAction())) {
                if (mUser != null && !UserUtils.loadUserFromSp().isAny()) {
                    mUser.startChargeCountTask();
                }
            } else if ("com.alterex.edgle.new.message".equals(intent.getAction())) {
                if (mUser != null && !UserUtils.loadUserFromSp().isAny()) {
                    mUser.setNewMsgCircle(true);
                }
            } else if ("com.alterex.edgle.new.act.message".equals(intent.getAction())) {
                if (mUser != null && !UserUtils.loadUserFromSp().isAny()) {
                    mUser.setNewMsgCircle(true);
                }
                // Runs whatever the login state is, so the activity badge in the drawer follows
                // the stored "id" preference.
                setNewActMsg();
            }
        }

    };
    /**
     * Static markers for the user's position (blue) and for a searched point (red); several
     * methods remove them and set them to null, so null means "not on the map".
     */
    public static Marker mPositionMark;
    public static Marker mPositionMarkRed;
    /**
     * Centre of the 10 km refresh search and of the red marker drawn by isService.
     */
    private LatLng mLatLngSearch;
    /**
     * Camera tilt applied once in onMapLoaded.
     */
    private int mapTile = 30;

    /**
     * Marker filter handed to the overlay; PARK (0) and BATTARY (1) are the values that
     * refreshIcon persists. The starting value 5 matches the default that onResume reads from
     * "parkbatstate", so no rebuild takes place until one of them is stored.
     */
    private int parkBat = 5;
    private final int PARK = 0;
    private final int BATTARY = 1;

    private View emptyView, netView;
    /**
     * Makes setUpMap restore the saved last location only once per instance.
     */
    private boolean isFirstInit = true;
    private MapView mapView;
    private FontsTextView searchText, parkName, parkDistance, battCount, parkCash, parkAddress, tv_total_operator, tv_park_operator, tv_charge_extra, cashType;
    private ImageView hidePager, park_state;
    private CircleImageViewB gl_left;
    protected View right;
    /**
     * Static, so dispatchTouchEvent and onUp reach the same drawer that initDragLayout wires up.
     */
    public static DragLayout dl;
    public CheckViewGroup sort_flag;
    public static int LOCATION = 0;
    private View gl_right, mloading;
    private CheckBox cb_road;

    private RelativeLayout.LayoutParams params;
    private LinearLayout navi, ll_operator, ll_self_operator, ll_charge, parkAct, ll_scale_control, parkArround;
    private RelativeLayout rl_location, rl_pager_parent, rl_park_view, rl_acts_bar,
            suspend_View, rl_flag, loadmore_view;
    private InterceptRelativeLayout inter_flag;
    private PullableListView find_park_list;
    private CheckView rl_sort_distance, rl_target_distance, rl_sort_score;
    private ImageView btn_location, iv_car_privi;
    private ImageView iv_move_rod, iv_acts_new;
    protected View left;
    private PullToRefreshLayout pullToRefreshLayout;
    private LinearLayout mLinearLayout;
    private LocationTask mLocationTask;
    /**
     * Set when the user pulls the list down; the failure handlers finish the refresh with a
     * failure code only once this is true.
     */
    private boolean pullDown;
    private TextView tv_helper_call;
    private Bundle bundle;
    private FontsTextView tv_mine_location;
    private AnimationDrawable animationDrawable;
    private List<ActivityItems.Acts> carActs;
    private boolean isClick;
    /**
     * Set by the zoom buttons; nothing in this class reads it back.
     */
    private boolean isScale;
    private View view_act;
    /**
     * Extras for the charge activity chosen by setScanClass; startTask builds a new one for every
     * charging-state response that carries orders.
     */
    public Bundle recordBundle;
    private FindParkAdapter parkAdapter;
    private ImageView iv_spring_logo;
    /**
     * Nearest site, computed in suspendMenu and used by setParkName to show the "nearest" badge.
     */
    private ParkBatt.ParkItem recentPark;

    /**
     * Registered in onCreate after initView, because the branches use mUser and gl_left;
     * unRegistReceiver undoes it in onDestroy.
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
     * Shows the drawer's new-activity dot when the stored "id" string is not empty; visibility is
     * set before startNewAnima, which refuses to animate a view that is GONE.
     */
    public void setNewActMsg() {
        String id = SPUtils.getString("id", "");
        if (StringUtils.isEmpty(id)) {
            iv_acts_new.clearAnimation();
            iv_acts_new.setVisibility(View.GONE);
        } else {
            iv_acts_new.setVisibility(View.VISIBLE);
            startNewAnima();
        }
    }

    /**
     * Called once the map has loaded. The update check runs for every user; the profile request is
     * sent only when the stored user's isAny() is false.
     */
    private void startCurrTask() {
        showUpdateDialog();
        if (!UserUtils.loadUserFromSp().isAny()) {
            TaskMgr.doGet(this, PageViewURL.CURRENT_USER, null, new DjHttpRespHandler(false) {

                @Override
                public void onSuccess(JSONObject jo) {
                    super.onSuccess(jo);
                    // A successful reply clears the shared maintenance flag that the traffic and
                    // location buttons test before warning about server maintenance.
                    EightAsyncHttpResponseHandler.mIsService = false;
                    // A JSON body with neither "code" nor "error" is taken as the user profile and
                    // saved to preferences; any other body just redraws the header from the
                    // existing data.
                    if (!jo.has("code") && !jo.has("error")) {
                        UserUtils.saveUserToSp(jo.toString());
                        if (mUser != null) {
                            mUser.setData(UserUtils.loadUserFromSp());
                        }
                    } else {
                        if (mUser != null) {
                            mUser.refreshView();
                        }
                    }
                }

            });
        }
    }

    /**
     * The confirm listener is empty, so the result of the version dialog changes nothing on this
     * screen.
     */
    private void showUpdateDialog() {
        UIHelper.startTask(PageViewURL.SETTING_VERSION_UDPATE, this, new UpdateDialog.ConfirmListener() {
            @Override
            public void onConfirm(boolean isBefore, boolean hasNewVersion) {
            }
        });
    }

    public SlideMenuAct() {
    }

    /**
     * mapView.onCreate must run before getMap. aMap is static and is fetched from each new map
     * view, together with mUiSettings; setUpMap, called from initView,
     * reads mUiSettings. The receiver is registered after initView because its branches use mUser
     * and gl_left, which initView creates.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CDLog.e("onCreate=============");
        Log.v("onCreate=============", "SlideMenuAct======================onCreate");
        setContentView(R.layout.activity_slide_menu);
        mapView = (MapView) findViewById(R.id.slide_map);
        iv_map_shot = (ImageView) findViewById(R.id.iv_map_shot);
        iv_map_shot.setVisibility(View.GONE);
        mapView.onCreate(savedInstanceState);
        aMap = mapView.getMap();
        mUiSettings = aMap.getUiSettings();
        initDragLayout();
        initView();
        registReceiver();
        // Looked up after initView and not used anywhere else in this class.
        loadmore_view = (RelativeLayout) findViewById(R.id.loadmore_view);
        // myLocation is assigned in onLocationGet, so while no fix has arrived searchThirdMarker
        // falls back to its fixed coordinate and moves the camera and the location marker there.
        searchThirdMarker(myLocation, PageViewURL.PARKING_MAP_ALL, null, Integer.MAX_VALUE);
    }

    /**
     *  抽屉截屏
     *
     */
    private void initDragLayout() {
        // Stored in the static dl so that touch dispatch and the drawer menu items can open, close
        // and query it.
        dl = (DragLayout) findViewById(R.id.dl);
        dl.setDragListener(new DragLayout.DragListener() {

            @Override
            public void onOpen() {
                // While the drawer is open, a bitmap snapshot of the map is shown in iv_map_shot;
                // onClose hides the image again.
                iv_map_shot.setVisibility(View.VISIBLE);
                if (aMap != null) {
                    // The screenshot arrives asynchronously; a null bitmap leaves whatever image
                    // iv_map_shot already held.
                    aMap.getMapScreenShot(new AMap.OnMapScreenShotListener() {
                        @Override
                        public void onMapScreenShot(Bitmap bitmap) {
                            if (bitmap != null) {
                                iv_map_shot.setImageBitmap(bitmap);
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
                // Fades the title-bar avatar as the drawer slides: percent 0 gives alpha 1, 0.5
                // gives 0.5 and a fully open drawer gives 0.
                ViewHelper.setAlpha(gl_left, 1 - percent);
            }
        });
    }

    /**
     * Opens the help overlay with what = 0 and overridePendingTransition(0, 0), so it appears
     * without an animation on top of the drawer.
     */
    protected void initHelpLeft() {
        Intent intent = new Intent(this, SlideHelpAct.class);
        intent.putExtra("edconstants.extra.what", 0);
        this.startActivity(intent);
        this.overridePendingTransition(0, 0);
    }

    /**
     * The order matters: initLeft creates mUser, which the avatar load callback in assignEvent and
     * the receiver use; assignEvent finds gl_left and gl_right, which initRight and rightIcon
     * need; setUpMap reads mUiSettings, fetched in onCreate.
     */
    private void initView() {
        RemoteConfigHelper.getInstance().loadHome();
        initLeft();
        assignEvent(R.drawable.user_icon_x, 0, "search_input");
        initRight();
        initError();
        setUpMap();
    }

    /**
     * netView is shown after a network failure and emptyView when a search returns no sites; the
     * retry button of each asks for a new location fix.
     */
    private void initError() {
        netView = getEmptyView(R.layout.loading_page_error);
        emptyView = getEmptyView(R.layout.no_data_list);
    }

    /**
     * Each call inflates a new view through ViewUtils and wires its page_bt button to
     * startSingleLocate, which leads to onLocationGet and a new search.
     */
    protected View getEmptyView(int layoutId) {
        View mEmpty = ViewUtils.getErrorNetView(layoutId);
        TextView page_bt = (TextView) mEmpty.findViewById(R.id.page_bt);
        page_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startSingleLocate();
            }
        });
        return mEmpty;
    }

    /**
     * Skips the animation when the dot is missing or GONE; setNewActMsg clears the animation
     * before hiding the dot.
     */
    private void startNewAnima() {
        if (iv_acts_new != null && iv_acts_new.getVisibility() != View.GONE) {
            Animation animation = AnimationUtils.loadAnimation(this, R.anim.activity_translate);
            iv_acts_new.startAnimation(animation);
        }
    }

    private User user;

    /** 初始化左边菜单 */
    private void initLeft() {
        // The user is read from shared preferences once here; later updates go through
        // mUser.setData from the receiver and startCurrTask.
        user = UserUtils.loadUserFromSp();
        FrameLayout fl_user = (FrameLayout) findViewById(R.id.fl_user);
        // UserHolder builds the drawer header view, which is attached to fl_user on the next
        // lines.
        mUser = new UserHolder(this);
        mUser.setData(user);
        fl_user.addView(mUser.getRootView());
        AnimScalRelativeLayout tv_park_community = (AnimScalRelativeLayout) findViewById(R.id.tv_park_community);// 社区
        AnimScalLinearLayout tv_park_service = (AnimScalLinearLayout) findViewById(R.id.tv_park_service);
        AnimScalRelativeLayout tv_park_activity = (AnimScalRelativeLayout) findViewById(R.id.tv_park_activity);// 活动
        AnimScalLinearLayout tv_park_home = (AnimScalLinearLayout) findViewById(R.id.tv_park_home);// 首页
        tv_helper_call = (TextView) findViewById(R.id.tv_helper_call);// 客服
        iv_acts_new = (ImageView) findViewById(R.id.iv_acts_new);// 新活动红点
        iv_car_privi = (ImageView) findViewById(R.id.iv_car_privi);
        // The drawer panel is four fifths of the screen wide and full height; on a 1080-pixel-wide
        // screen that is 864 pixels.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(UIUtils.getScreenWidth() * 4 / 5, UIUtils.getScreenHeight());
        fl_user.setLayoutParams(params);
        // The drawer items report through onUp; the hotline entry goes through onClick instead.
        tv_park_community.setOnUpListeners(this);
        tv_park_service.setOnUpListener(this);
        tv_park_activity.setOnUpListeners(this);
        tv_park_home.setOnUpListener(this);
        tv_helper_call.setOnClickListener(this);
    }

    /** 小汽车特权 */
    private void startCarActsTask(PageViewURL pvu) {
        // Requests the list with type 3 and shows iv_car_privi only when the reply holds at least
        // one item; an empty or null list hides it.
        RequestParams params = new RequestParams();
        params.put("type", 3);
        TaskMgr.doGet(this, pvu, params, new DjHttpRespHandler(true) {

            public void onSuccess(List<? extends BaseViewModel> list) {
                super.onSuccess(list);
                carActs = (List<ActivityItems.Acts>) list;
                if (carActs != null && carActs.size() != 0) {
                    iv_car_privi.setVisibility(View.VISIBLE);
                } else {
                    iv_car_privi.setVisibility(View.GONE);
                }
            }

        });
    }

    /** 地图 */
    private void setUpMap() {
        // This activity becomes the listener of the LocationTask singleton, so onLocationGet and
        // onLocationFailed receive its results.
        mLocationTask = LocationTask.getInstance(this);
        mLocationTask.setOnLocationGetListener(this);
        mUiSettings.setTiltGesturesEnabled(false);
        mUiSettings.setRotateGesturesEnabled(false);
        aMap.setOnMapLoadedListener(this);
        aMap.setOnMapTouchListener(this);
        aMap.getUiSettings().setZoomControlsEnabled(false);
        // The "lastlocation" preference holds "latitude&longitude", written by onPause and finish
        // from UIHelper.CACHELOCATION.
        String lastLocation = SPUtils.getString(this, "lastlocation", null);
        // On the first start with a saved location, the camera and the location marker go there at
        // once, before a fresh fix arrives.
        if (isFirstInit && lastLocation != null) {
            isFirstInit = false;
            latlng = getLatlng(lastLocation);
            aMap.animateCamera(getCameraUpdate(latlng));
            addLocationMarker(latlng);
        }
    }

    public android.view.LayoutInflater getLayoutInflater() {
        return super.getLayoutInflater();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    /**
     * Acts shown in the top banner; setActData adds one flipper page per entry in list order, so a
     * flipper child index is also an index into this list.
     */
    private List<ActivityItems.Acts> mapActs;
    private ViewFlipper viewfli;

    /**
     * With at least one act, each gets a page whose tag label is hidden when tag_name is empty,
     * and the banner starts flipping with push-up animations; with no acts both the banner and
     * view_act are hidden.
     */
    private void setActData() {
        if (mapActs != null && mapActs.size() != 0) {
            for (ActivityItems.Acts act : mapActs) {
                View actView = UIUtils.inflate(R.layout.item_activities_map_top);
                TextView tv = (TextView) actView.findViewById(R.id.tv_activity_map);
                TextView tv_tag_map = (TextView) actView.findViewById(R.id.tv_tag_map);
                if (StringUtils.isEmpty(act.tag_name)) {
                    tv_tag_map.setVisibility(View.GONE);
                } else {
                    tv_tag_map.setVisibility(View.VISIBLE);
                    tv_tag_map.setText(act.tag_name);
                }
                tv.setPivotX(13);// 动画支点
                tv.setText(act.title);
                viewfli.addView(actView);
            }
            rl_acts_bar.setVisibility(View.VISIBLE);
            viewfli.setInAnimation(this, R.anim.push_up_in);
            viewfli.setOutAnimation(this, R.anim.push_up_out);
            viewfli.startFlipping();
        } else {
            rl_acts_bar.setVisibility(View.GONE);
            view_act.setVisibility(View.INVISIBLE);
        }
    }

    /** 初始化右边 */
    private void initRight() {
        // Finds the map-side widgets, starts the activity banner request and wires the buttons,
        // the list and the pull-to-refresh callbacks.
        pullToRefreshLayout = (PullToRefreshLayout) findViewById(R.id.rl_slide_parent);
        gl_right = findViewById(R.id.gl_right);// 打开列表
        sort_flag = (CheckViewGroup) findViewById(R.id.sort_flag);
        // The sort bar calls back onDataChange with re-sorted data; it is given data by
        // searchParkPiles through bindData.
        sort_flag.setonDataChangedListener(this);
        cb_road = (CheckBox) findViewById(R.id.cb_road);
        gl_left = (CircleImageViewB) findViewById(R.id.gl_left);
        rl_sort_distance = (CheckView) findViewById(R.id.rl_sort_distance);
        rl_target_distance = (CheckView) findViewById(R.id.rl_target_distance);
        rl_sort_score = (CheckView) findViewById(R.id.rl_sort_score);
        rl_flag = (RelativeLayout) findViewById(R.id.rl_flag);
        inter_flag = (InterceptRelativeLayout) findViewById(R.id.inter_flag);
        view_act = findViewById(R.id.view_act);
        cashType = (FontsTextView) findViewById(R.id.park_flag);
        tv_charge_extra = (FontsTextView) findViewById(R.id.tv_charge_extra);// 免费剩余
        navi = (LinearLayout) findViewById(R.id.ll_navi);
        // 停车场信息
        parkName = (FontsTextView) findViewById(R.id.tv_park_name);
        parkAct = (LinearLayout) findViewById(R.id.ll_park_detail);
        parkDistance = (FontsTextView) findViewById(R.id.tv_park_distance);
        battCount = (FontsTextView) findViewById(R.id.tv_charge_common);
        parkCash = (FontsTextView) findViewById(R.id.tv_park_cash);
        parkAddress = (FontsTextView) findViewById(R.id.tv_park_address);
        tv_park_operator = (FontsTextView) findViewById(R.id.tv_park_operator);// 运营商
        tv_total_operator = (FontsTextView) findViewById(R.id.tv_total_operator);// 快充总数
        parkArround = (LinearLayout) findViewById(R.id.tv_arround_pics);// 周边环境
        ll_charge = (LinearLayout) findViewById(R.id.ll_charge);// 充电信息
        ll_self_operator = (LinearLayout) findViewById(R.id.ll_self_operator);// 停车场自营
        ll_operator = (LinearLayout) findViewById(R.id.ll_operator);// 第三方运营商
        iv_charge_icon = (ImageView) findViewById(R.id.iv_charge_icon);
        park_state = (ImageView) findViewById(R.id.tv_park_state);// 建设中
        ImageView iv_acts_horn = (ImageView) findViewById(R.id.iv_acts_horn);// 喇叭
        // The horn icon is animated only when its drawable is an AnimationDrawable; any other
        // drawable stays still.
        Drawable drawableAct = iv_acts_horn.getDrawable();
        if (drawableAct instanceof AnimationDrawable) {
            ((AnimationDrawable) drawableAct).start();
        }
        viewfli = (ViewFlipper) findViewById(R.id.viewfli);
        viewfli.setOnClickListener(this);
        // setActData touches rl_acts_bar, which is assigned on the next line, so this relies on
        // the response being handled after initRight has returned.
        startActsTask(PageViewURL.ACTS_LIST);
        rl_acts_bar = (RelativeLayout) findViewById(R.id.rl_acts_bar);
        iv_acts_close = (ImageView) findViewById(R.id.iv_acts_close);
        iv_acts_close.setOnClickListener(this);
        // 摄像头、
        btn_camera = (ImageView) findViewById(R.id.iv_scan_charge);
        iv_spring_logo = (ImageView) findViewById(R.id.iv_spring_logo);
        // When the "resource_charge_below" property is "true" the spring logo is hidden; otherwise
        // a remote "resource_charge" bitmap replaces its image if one has been loaded.
        if ("true".equalsIgnoreCase(
                FileUtils.readProperties(RemoteConfigHelper.RESOURCE_PROPERTIES, "resource_charge_below", "false"))) {
            iv_spring_logo.setVisibility(View.GONE);
        } else {
            Bitmap homeCharge = RemoteConfigHelper.getInstance().getHomeByname("resource_charge");
            if (homeCharge != null) {
                iv_spring_logo.setImageBitmap(homeCharge);
            }
        }
        btn_camera.setOnClickListener(this);// 扫一扫充电
        ll_scale_control = (LinearLayout) findViewById(R.id.ll_scale_control);// 缩放控制
        ImageButton ib_scale_add = (ImageButton) findViewById(R.id.ib_scale_add);
        ImageButton ib_scale_desc = (ImageButton) findViewById(R.id.ib_scale_desc);
        iv_move_rod = (ImageView) findViewById(R.id.iv_move_rod);// 中心点
        find_park_list = (PullableListView) findViewById(R.id.find_park_list);// 列表
        tv_mine_location = (FontsTextView) findViewById(R.id.tv_mine_location);// 我的位置
        rl_location = (RelativeLayout) findViewById(R.id.rl_location);// 我的位置
        rl_park_view = (RelativeLayout) findViewById(R.id.rl_park_view);// 停车场浮动界面
        rl_pager_parent = (RelativeLayout) findViewById(R.id.rl_pager_parent);
        suspend_View = (RelativeLayout) findViewById(R.id.suspend_view);
        hidePager = (ImageView) findViewById(R.id.iv_hide_pager);// 浮动界面关闭按钮
        btn_location = (ImageView) findViewById(R.id.iv_btn_location);// 定位按钮
        btn_location.setVisibility(View.VISIBLE);
        btn_location.setOnClickListener(this);
        rl_location.setOnClickListener(this);
        cb_road.setOnClickListener(this);
        ib_scale_add.setOnClickListener(this);
        ib_scale_desc.setOnClickListener(this);
        // The traffic checkbox comes back from the "isroadopen" preference; onMapLoaded then
        // applies it to the map.
        cb_road.setChecked(SPUtils.getBoolean(this, "isroadopen", false));
        iv_move_rod.setImageResource(R.drawable.map_centre_anim);
        // The centre pin's frame animation, started and stopped by onTouch while the map is
        // dragged.
        animationDrawable = (AnimationDrawable) iv_move_rod.getDrawable();
        iv_move_rod.setVisibility(View.GONE);
        inter_flag.setVisibility(View.GONE);
        inter_flag.setOrientationListener(this);
        // Removes dividers and padding from the inner list so the adapter's item layout controls
        // the spacing.
        find_park_list.getListView().setDividerHeight(0);
        find_park_list.getListView().setPadding(0, 0, 0, 0);
        // The loading view is first added to the list and then detached and put into rl_park_view,
        // so it ends up over the map card area; beginLocation moves it back there before each new
        // search.
        params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        mloading = ViewUtils.getLoadingView();
        find_park_list.addView(mloading, params);// 列表加载
        ViewUtils.removeSelfFromParent(mloading);
        rl_park_view.addView(mloading);
        pullToRefreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                // Marks a user-driven refresh, which the failure handlers check.
                pullDown = true;
                // With mIsRefreshList set, refresh searches within 10 around mLatLngSearch;
                // otherwise it searches everything around myLocation.
                if (mIsRefreshList) {
                    searchParkPiles(mLatLngSearch, PageViewURL.PARKING_AREAS_ALL, pullToRefreshLayout, 10);
                    Log.i("FLAG", "10km   " + mIsRefreshList);
                } else {
                    // With no fix yet, the spinner is closed with code 0 and a new fix is
                    // requested; onLocationGet then runs the search.
                    if (myLocation == null) {
                        if (pullToRefreshLayout != null) {
                            pullToRefreshLayout.refreshFinish(0);
                        }
                        startSingleLocate();
                    } else {
                        searchParkPiles(myLocation, PageViewURL.PARKING_AREAS_ALL, pullToRefreshLayout,
                                Integer.MAX_VALUE);
                    }
                    Log.i("FLAG", "all-km    " + mIsRefreshList);
                }
            }

            @Override
            public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
                // Waits 1000 ms and then asks the adapter for its next page; before the first list
                // load there is no adapter and nothing happens.
                pullToRefreshLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (parkAdapter != null) {
                            parkAdapter.loadNext(pullToRefreshLayout);
                        }
                    }
                }, 1000);
            }

            @Override
            public void onRefreshTime(PullToRefreshLayout pullToRefreshLayout) {
                // Shows the time recorded at the start of the most recent search.
                pullToRefreshLayout.setRefreshTime(fomartTime);
            }
        });
    }

    /** 获取活动 */
    private void startActsTask(PageViewURL pvu) {
        // Same endpoint pattern as startCarActsTask but with type 0; the reply fills mapActs and
        // builds the banner.
        RequestParams params = new RequestParams();
        params.put("type", 0);
        TaskMgr.doGet(this, pvu, params, new DjHttpRespHandler(true) {

            public void onSuccess(List<? extends BaseViewModel> list) {
                super.onSuccess(list);
                mapActs = (List<ActivityItems.Acts>) list;
                setActData();
            }

        });
    }

    public int getDimens(int rsId) {
        return getResources().getDimensionPixelOffset(rsId);
    }

    /**
     * leftResId and rightResId are not read here. A title of "search_input" shows the search box;
     * any other title goes to setTitle and hides it.
     */
    public void assignEvent(int leftResId, int rightResId, String title) {
        left = findViewById(R.id.gl_left);
        right = findViewById(R.id.gl_right);
        // A non-zero remote title colour paints the title bar, the parent of the right button.
        if (RemoteConfigHelper.getInstance().COLOR_PAGE_TITLE != 0 && right.getParent() != null) {
            ((View) right.getParent()).setBackgroundColor(RemoteConfigHelper.getInstance().COLOR_PAGE_TITLE);
        }
        searchText = (FontsTextView) findViewById(R.id.tv_search);
        // When the avatar image finishes loading, the drawer header avatar is synced through
        // mUser; tapping it opens the drawer via onClick.
        if (left != null && left instanceof CircleImageViewB) {
            ((CircleImageViewB) left).setOnLoadListener(new CircleImageViewB.OnLoadedListener() {
                @Override
                public void onLoaded(Bitmap loadedImage) {
                    if (mUser != null) {
                        mUser.setAvatar();
                    }
                }
            });
            UserUtils.saveAvartarDefault(((CircleImageViewB) left));
            left.setOnClickListener(this);
        }
        // The list toggle is wired only when it is an ImageButton, which rightIcon also casts it
        // to.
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
     * Handles taps on the title bar, the map controls, the banner, the scan button and the
     * hotline, using the view id to choose the case.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        // The help overlay opens whenever the "com.alterex.page.help.main" preference is
        // false; nothing here sets it to true.
        case R.id.gl_left:// 左边菜单
            dl.open();
            boolean main = SPUtils.getBoolean(this.getApplicationContext(), "com.alterex.page.help.main", false);
            if (!main) {
                initHelpLeft();
            }
            break;
        // Toggles the site list; closing it also clears mShowSearchDistance.
        case R.id.gl_right:// 右列表
            if (inter_flag.getVisibility() == View.VISIBLE) {
                hideList();
                mShowSearchDistance = false;
            } else {
                showList();
            }
            break;
        // Traffic stays off, with a toast, when there is no active network, background data is
        // disabled or the server is marked as under maintenance; otherwise the map layer follows
        // the checkbox and the choice is saved.
        case R.id.cb_road:// 路况
            ConnectivityManager mConnectivity = (ConnectivityManager) getSystemService(
                    Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = mConnectivity.getActiveNetworkInfo();
            if (info == null || !mConnectivity.getBackgroundDataSetting()) {
                UIUtils.showToastSafe("请检查网络连接");
                cb_road.setChecked(false);
                break;
            }
            if (EightAsyncHttpResponseHandler.mIsService) {
                UIUtils.showToastSafe("服务器正在维护，请稍后再试");
                cb_road.setChecked(false);
                break;
            }
            aMap.setTrafficEnabled(cb_road.isChecked());
            SPUtils.saveBoolean(this, "isroadopen", cb_road.isChecked());
            break;
        // Opens the destination search and clears both static position markers and the list's
        // loading view before the user picks a place.
        case R.id.tv_search:
            Intent intent = new Intent(this, DestinationActivity.class);
            startActivityForResult(intent, SEARCH);
            overridePendingTransition(R.anim.push_left_in, R.anim.push_menu_out);
            if (mPositionMark != null) {
                mPositionMark.remove();
                mPositionMark = null;
            }
            if (mPositionMarkRed != null) {
                mPositionMarkRed.remove();
                mPositionMarkRed = null;
            }
            if (mloading != null) {
                find_park_list.removeView(mloading);
            }
            break;
        // beginLocation runs before the network check, so the map is cleared and a search is sent
        // even when offline; both offline branches show the same toast.
        case R.id.iv_btn_location:
            beginLocation();
            if (EightAsyncHttpResponseHandler.mIsService) {
                Toast.makeText(this, "服务器正在维护，请稍后再试", Toast.LENGTH_SHORT).show();
            }
            this.mConnectivity = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            this.info = this.mConnectivity.getActiveNetworkInfo();
            if (this.info == null || !this.mConnectivity.getBackgroundDataSetting()) {
                if (myLocation == null) {
                    UIUtils.showToastSafe("请检查网络连接");
                } else {
                    UIUtils.showToastSafe("请检查网络连接");
                }
                break;
            }
            break;
        // Zoom buttons first hide the floating card so it does not cover the map, then step the
        // zoom by one level; the scale read afterwards is not used.
        case R.id.ib_scale_add:
            isScale = true;
            hideViewPager();
            suspend_View.setVisibility(View.GONE);
            rl_pager_parent.setVisibility(View.GONE);
            scaleControl(1);// 放大
            aMap.getScalePerPixel();
            break;
        case R.id.ib_scale_desc:
            isScale = true;
            hideViewPager();
            suspend_View.setVisibility(View.GONE);
            rl_pager_parent.setVisibility(View.GONE);
            scaleControl(0);// 缩小
            aMap.getScalePerPixel();
            break;
        // The shown flipper child picks the act by index, which relies on setActData adding one
        // child per act in list order; types other than "activity" and "announcement" open
        // nothing.
        case R.id.viewfli:// 活动顶部条
            int indexAct = viewfli.getDisplayedChild();
            Bundle bundle = new Bundle();
            bundle.putInt("edconstants.extra.message.what", mapActs.get(indexAct).id);
            bundle.putString("title", mapActs.get(indexAct).title);
            bundle.putString("flags", "acts");
            if (mapActs.get(indexAct).type.equals("activity")) {
                UIUtils.startActivity(this, ActsDetailsAct.class, false, bundle);
            } else if (mapActs.get(indexAct).type.equals("announcement")) {
                UIUtils.startActivity(this, AnnounceDetailAct.class, false, bundle);
            }
            break;
        case R.id.iv_acts_close:// 关闭活动
            view_act.setVisibility(View.INVISIBLE);
            rl_acts_bar.setVisibility(View.GONE);
            break;
        // When UserUtils.isAny() is true the login screen opens with a "screen" extra; otherwise
        // the current charge target opens with recordBundle, and the target is reset so that it
        // points to the scanner until onResume's check changes it again.
        case R.id.iv_scan_charge:// 充电
            if (UserUtils.isAny()) {
                Bundle bundle2 = new Bundle();
                bundle2.putString("screen", "screen");
                UIUtils.startActivity(this, LoginAct.class, false, bundle2);// 首页充电登录
            } else {
                UIUtils.startActivity(this,
                        mScanCharge, false, recordBundle);
                mScanCharge = ScanChargeAct.class;
            }
            break;
        // Closes the list and relocates; when offline, the location label shows a failure text
        // and, if a previous fix exists, isService recentres on it.
        case R.id.rl_location:// 找到位置
            hideList();
            beginLocation();
            if (EightAsyncHttpResponseHandler.mIsService) {
                Toast.makeText(this, "服务器正在维护，请稍后再试", Toast.LENGTH_SHORT).show();
            }
            this.mConnectivity = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            this.info = this.mConnectivity.getActiveNetworkInfo();
            if (this.info == null || !this.mConnectivity.getBackgroundDataSetting()) {
                tv_mine_location.setText("定位失败");
                if (myLocation == null) {
                    UIUtils.showToastSafe("请检查网络连接");
                } else {
                    UIUtils.showToastSafe("请检查网络连接");
                    isService();
                }
                break;
            }
            break;
        case R.id.tv_helper_call:// 客服热线
            UIUtils.call();
            break;
        default:
            break;
        }
    }

    /** 启动定位找到当前停车场 */
    public void showFristLocation() {
        // Expects a non-empty parkAllList, because getRecentPark reads its first distance;
        // searchParkPile calls this only after a non-empty reply.
        ParkBatt.ParkItem parkItem = getRecentPark(parkAllList);
        aMap.moveCamera(CameraUpdateFactory.changeLatLng(parkItem.getLatLon()));
        // Highlights overlay position 0; refreshMarker does not move the camera for position 0, so
        // the camera stays on the nearest site set above.
        refreshMarker(0);
        addClickLocationMarker();
        rl_pager_parent.setVisibility(View.VISIBLE);
        suspend_View.setVisibility(View.VISIBLE);
        // The card shows the first marker in view, or the nearest site when nothing is in view.
        suspendMenu(0, parkList.isEmpty() ? parkItem : parkList.get(0));
        // Raises the location button and zoom controls to LOCATE_HEIGHT dp so they sit above the
        // card; hideViewPager lowers them again.
        ViewUtils.setMargins(btn_location, getResources().getDimensionPixelOffset(R.dimen.page_margin), 0, 0, UIUtils.dip2px(LOCATE_HEIGHT));
        ViewUtils.setMargins(ll_scale_control, 0, 0, getDimens(R.dimen.margin_locate_icon), UIUtils.dip2px(LOCATE_HEIGHT));
        rl_park_view.invalidate();
    }

    private MarkerOptions markerOption, markerOptionRed;

    public void addClickLocationMarker() {
        // Draws a 30 by 30 location icon on the nearest site and centres the camera on it;
        // beginLocation and onCameraChangeFinish remove it.
        ParkBatt.ParkItem item = getRecentPark(parkAllList);
        clickLocationMarker = aMap
                .addMarker(new MarkerOptions().anchor(0.5f, 0.5f)
                        .icon(BitmapDescriptorFactory
                                .fromBitmap(ImageUtils.zoomBitmap(SlideMenuAct.this, R.drawable.location_marker, 30.0, 30.0)))
                        .position(item.getLatLon()));

        aMap.moveCamera(CameraUpdateFactory.changeLatLng(clickLocationMarker.getPosition()));
    }

    /**
     * Hides the card and moves the location button and zoom controls back to their resting
     * margins.
     */
    private void hideViewPager() {
        CDLog.e("hideViewPager==>>>");
        rl_pager_parent.setVisibility(View.GONE);
        suspend_View.setVisibility(View.GONE);
        ViewUtils.setMargins(btn_location, getDimens(R.dimen.margin_locate_icon), 0, 0, getDimens(R.dimen.margin_scale_icon));
        ViewUtils.setMargins(ll_scale_control, 0, 0, getDimens(R.dimen.margin_locate_icon), getDimens(R.dimen.margin_scale_icon_40));
        rl_park_view.invalidate();
    }

    /**
     * && binds tighter than ||, so an empty parkList hides the card whatever needShow is; with
     * needShow true and a non-empty list the card and raised margins are shown, and with needShow
     * false nothing else changes after refreshViewMarker.
     */
    private void showViewPager(boolean needShow) {
        refreshViewMarker();
        if (needShow && parkList == null || parkList.size() == 0) {
            CDLog.e("showViewPager==>>" + parkList.size());
            hideViewPager();
        } else if (needShow) {
            if (userHide) {
                userHide = !userHide;
            }
            rl_pager_parent.setVisibility(View.VISIBLE);
            suspend_View.setVisibility(View.VISIBLE);
            ViewUtils.setMargins(btn_location, getResources().getDimensionPixelOffset(R.dimen.page_margin), 0, 0, UIUtils.dip2px(LOCATE_HEIGHT));
            ViewUtils.setMargins(ll_scale_control, 0, 0, getDimens(R.dimen.margin_locate_icon), UIUtils.dip2px(LOCATE_HEIGHT));
        }
    }

    /**
     * Refreshes parkList from the overlay's markers in view around lat; with at least one, the
     * first is enlarged and shown in the card, otherwise the card is hidden.
     */
    private void refreshViewMarker() {
        if (mPoiCloudOverlay != null) {
            sawMarker = mPoiCloudOverlay.getSawMarker(lat);
            parkList = mPoiCloudOverlay.mPoisInView;
            Log.i("TAG", "parkList----" + parkList.size());
        }
        if (parkList != null && parkList.size() > 0) {
            refreshMarker(0);
            suspend_View.setVisibility(View.VISIBLE);
            suspendMenu(0, parkList.get(0));
        } else {
            hideViewPager();
        }
    }

    /**
     * Hides the card, clears every map overlay, jumps to the last fix at zoom 15 and reruns the
     * full-range search, which rebuilds the markers.
     */
    public void beginLocation() {
        hideViewPager();
        try {
            if (clickLocationMarker != null) {
                clickLocationMarker.remove();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Puts the loading view back over the card area; the success path of searchParkPile
        // removes it.
        ViewUtils.removeSelfFromParent(mloading);
        rl_park_view.addView(mloading);
        aMap.clear();
        CameraUpdate cameraUpate = getLocateCameraUpdate(mStartPosition);
        aMap.moveCamera(cameraUpate);
        searchParkPile(myLocation, PageViewURL.PARKING_MAP_ALL, null, Integer.MAX_VALUE);
    }

    /**
     * Marker currently drawn large; initPreMarker shrinks it when another marker is highlighted.
     */
    private Marker preMarker;

    /**
     * Shrinks the previously highlighted marker to its small icon with z-index -1 when it holds a
     * different item; the new one is drawn at z-index 1 so it stays on top.
     */
    private void initPreMarker(Marker marker) {
        if (preMarker != null && mPoiCloudOverlay != null && marker != null) {
            if (preMarker.getObject() != null && preMarker.getObject() != marker.getObject()) {
                View markView = mPoiCloudOverlay.createSmallMarker((ParkBatt.ParkItem) preMarker.getObject());
                preMarker.setIcon(BitmapDescriptorFactory.fromView(markView));
                preMarker.setZIndex(-1.0f);
                CDLog.e("zIndex=>>>>" + (preMarker.getZIndex() - 1.0f));
            }
        }
    }

    /**
     * Used for a tapped single-site cluster: animates the camera to the marker, keeping zoom, tilt
     * and bearing, enlarges it and records it as preMarker.
     */
    private void refreshMarker(Marker marker, ParkBatt.ParkItem item) {
        aMap.animateCamera(getCameraUpdate(marker.getPosition()));
        View markView = mPoiCloudOverlay.createBigMarker(item);
        CDLog.e("createBigMarker=============");
        marker.setIcon(BitmapDescriptorFactory.fromView(markView));
        marker.setZIndex(1);
        initPreMarker(marker);
        preMarker = marker;
    }

    /**
     * The overlay maps the list position to a marker. Position 0 keeps the camera where it is,
     * while any other position sets isMarkClick and animates to the marker before enlarging it.
     */
    private void refreshMarker(int position) {
        if (mPoiCloudOverlay != null) {
            Marker marker = mPoiCloudOverlay.refreshMarker(position, preMarker);
            if (marker != null) {
                if (position != 0) {
                    isMarkClick = true;
                    aMap.animateCamera(getCameraUpdate(marker.getPosition()));
                }
                View markView = mPoiCloudOverlay.createBigMarker((ParkBatt.ParkItem) marker.getObject());
                CDLog.e("createBigMarker=============");
                marker.setIcon(BitmapDescriptorFactory.fromView(markView));
                marker.setZIndex(1);
                initPreMarker(marker);
                preMarker = marker;
            }
        }
    }

    /**
     * One-shot fix through the task held since setUpMap; its result arrives in onLocationGet or
     * onLocationFailed.
     */
    public void startSingleLocate() {
        mLocationTask.startSingleLocate();
    }

    public void startLocate() {
        LocationTask locationTask = LocationTask.getInstance(this);
        locationTask.startLocate();
    }

    /**
     * When the last search failed with a network error, the list shows netView; the panel then
     * slides to position 0 and the title icon switches to the map symbol.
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
     * Index 0 means the list is shown and gets the map icon. Any other index gets the list icon
     * and sets inter_flag to GONE 400 ms later, keeping it visible for that interval while it
     * moves away.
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

    /**
     * Slides the list out to -1 and schedules it to be hidden through rightIcon.
     */
    public void hideList() {
        inter_flag.moveToDest(-1);
        rightIcon(-1);
    }

    private void resetRightList() {
        // An empty or null result shows emptyView and keeps any existing adapter data.
        if (parkAllList == null || parkAllList.size() == 0) {
            find_park_list.setEmptyView(emptyView);
            return;
        }
        CDLog.e("find_park_list====>>" + parkAllList.size());
        // The first non-empty result creates the adapter; later results update its location and
        // data in place and refresh the list view.
        if (parkAdapter == null) {
            parkAdapter = new FindParkAdapter(this, find_park_list, parkAllList, myLocation);
            find_park_list.setAdapter(parkAdapter);
        } else {
            parkAdapter.setLocation(myLocation);
            parkAdapter.setmDatas(parkAllList, true);
            parkAdapter.notifyDataSetChanged();
            find_park_list.notifyUI();
        }
    }

    private void scaleControl(int i) {
        // Zoom is truncated to an int before stepping: at 15.7, zooming out animates to 14 and
        // zooming in to 16; at the minimum or maximum level the zoom stays as it is.
        int currZoom = (int) aMap.getCameraPosition().zoom;
        switch (i) {
        case 0:// 缩小
            aMap.animateCamera(CameraUpdateFactory.zoomTo(currZoom <= aMap.getMinZoomLevel() ? currZoom
                    : currZoom - 1));
            break;
        case 1:// 放大
            aMap.animateCamera(CameraUpdateFactory
                    .zoomTo(currZoom >= aMap.getMaxZoomLevel() ? currZoom : currZoom + 1));
            break;
        default:
            break;
        }
    }

    /**
     * Draws the blue marker with the default location icon.
     */
    public void addLocationMarker(LatLng location) {
        addLocationMarker(R.drawable.location_marker, location);
    }

    public void addLocationMarker(int rsId, LatLng location) {
        // The marker is anchored at its centre, scaled to 30 dp and drawn at z-index -1 below the
        // site markers; it replaces the static mPositionMark reference.
        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.anchor(0.5f, 0.5f).zIndex(-1.0f);
        markerOptions.position(location);
        Bitmap locationBitmap = ImageUtils.drawableToBitmap(getResources().getDrawable(R.drawable.location_marker));
        markerOptions.icon(BitmapDescriptorFactory.fromBitmap(
                ImageUtils.zoomBitmap(locationBitmap, UIUtils.dip2px(30.0), UIUtils.dip2px(30.0))));
        mPositionMark = aMap.addMarker(markerOptions);
    }

    private LatLng latlng;

    private LatLng getLatlng(String lastLocation) {
        // Parses the "latitude&longitude" format from getLocation: "30.5&114.3" gives LatLng(30.5,
        // 114.3).
        String[] locationStr = lastLocation.split("&");
        return new LatLng(Double.valueOf(locationStr[0]), Double.valueOf(locationStr[1]));
    }

    private CameraUpdate getCameraUpdate(LatLng latlng) {
        // Only the target changes; the current zoom, tilt and bearing are kept.
        return CameraUpdateFactory.newCameraPosition(new CameraPosition(latlng,
                aMap.getCameraPosition().zoom, aMap.getCameraPosition().tilt, aMap.getCameraPosition().bearing));
    }

    private CameraUpdate getLocateCameraUpdate(LatLng latlng) {
        // Same as getCameraUpdate but with the zoom fixed at 15, used when the view jumps to a
        // location fix.
        return CameraUpdateFactory.newCameraPosition(new CameraPosition(latlng, 15f,
                aMap.getCameraPosition().tilt, aMap.getCameraPosition().bearing));
    }

    /** 切换充电和泊位 */
    private void refreshIcon() {
        // Only PARK (0) and BATTARY (1) are saved to "parkbatstate"; any other value is not
        // stored, and the overlay is rebuilt in every case.
        switch (parkBat) {
        case PARK:
            SPUtils.saveInt(this, "parkbatstate", PARK);
            break;
        case BATTARY:
            SPUtils.saveInt(this, "parkbatstate", BATTARY);
            break;
        }
        resetCount(parkBat, false);
    }

    private void resetCount(int parkBat, boolean flag) {
        // Rebuilds the overlay from parkAllList with the parkBat filter, passing the item of the
        // old highlighted marker so the overlay can keep it selected; preMarker then takes the
        // overlay's current marker.
        if (mPoiCloudOverlay != null) {
            mPoiCloudOverlay.removeAll();
            initClusterOverlay(parkAllList);
            mPoiCloudOverlay.addAll(parkBat, preMarker == null ? null : (ParkBatt.ParkItem) preMarker.getObject(), lat,
                    false);
            preMarker = mPoiCloudOverlay.getCurrMarker();
            refreshViewMarker();
            // With flag false the card is shown for the refreshed markers; true leaves it to
            // refreshViewMarker's decision.
            if (!flag) {
                showViewPager(true);
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // The new intent is only logged; it is not passed to setIntent, so getIntent keeps
        // returning the launching intent.
        CDLog.e("onnewintent");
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

    private OnMenuOpenListener menuOpenListener;
    private ArrayList<SortMarker> sawMarker;

    public interface OnMenuOpenListener {
        public void onMenuOpen();

        public void onMenuClose();
    }

    @Override
    public void onDataChange(List<ParkBatt.ParkItem> data) {
        if (parkAdapter != null) {
            parkAdapter.setmDatas(data);
            parkAdapter.notifyDataSetChanged();
            find_park_list.setSelection(0);
        }
    }

    /**
     * Position of the last fix; beginLocation returns the camera here.
     */
    private LatLng mStartPosition;
    private Marker clickLocationMarker;
    private boolean isMarkClick;
    private boolean isCombine;
    private boolean hasDown;

    @Override
    public void onClick(Marker marker, ParkCluster cluster) {
        /** 聚合点包含两个以上停车桩时放大地图，否则显示该停车场 */
        aMap.animateCamera(CameraUpdateFactory.changeLatLng(marker.getPosition()));
        // A tap on a single site, or on a cluster of one, highlights it and fills the card; a
        // cluster with more items removes the blue marker and zooms in by two levels, capped at
        // the map maximum, for example from 13 to 15.
        if (cluster == null || cluster.getClusterItems().size() <= 1) {
            refreshMarker(marker, cluster == null ? (ParkBatt.ParkItem) marker.getObject() : cluster.getClusterItems().get(0));
            suspendMenu(cluster == null ? (ParkBatt.ParkItem) marker.getObject() : cluster.getClusterItems().get(0));
        } else {
            if (mPositionMark != null) {
                mPositionMark.remove();
                mPositionMark = null;
            }
            // The zoom is posted 500 ms after the pan to the tapped marker begins.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    aMap.animateCamera(CameraUpdateFactory
                            .zoomTo(Math.min(aMap.getCameraPosition().zoom + 2, aMap.getMaxZoomLevel())));
                }
            }, 500);
        }

    }

    /**
     * Created while the activity is constructed, so its posts run on the main thread.
     */
    Handler handler = new Handler();

    public void addClickMarker(Marker marker) {
        // Red 30 by 30 circle on the marker's position; onCameraChangeFinish removes it.
        clickMarker = aMap
                .addMarker(new MarkerOptions().anchor(0.5f, 0.5f)
                        .icon(BitmapDescriptorFactory.fromBitmap(ImageUtils.zoomBitmap(SlideMenuAct.this,
                                R.drawable.red_current_position_circle, 30.0, 30.0)))
                        .position(marker.getPosition()));
    }

    // 监听返回键
    @Override
    public void onBackPressed() {
        // A first back press closes the list if it is open; otherwise it shows a toast and arms
        // isQuit. A second press within 2000 ms finishes, sends the user to the home screen and
        // ends the process.
        if (!isQuit) {
            if (inter_flag.getVisibility() == View.VISIBLE) {
                hideList();
            } else {
                isQuit = true;
                UIUtils.showToastSafe("再按一次退出程序");
                TimerTask task = new TimerTask() {
                    @Override
                    public void run() {
                        isQuit = false;
                    }
                };
                // The timer thread disarms isQuit after 2000 ms; the static Boolean is shared
                // across instances.
                timer.schedule(task, 2000);
            }
        } else {
            finish();
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            System.exit(0);
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }

    /**
     * Position of the last centre marker dropped after a drag; onActivityResult moves the camera
     * back here.
     */
    private LatLng mCenterLat;
    /**
     * Cancelled in onDestroy.
     */
    private Timer timer = new Timer();
    private static Boolean isQuit = false;
    /**
     * The first fix moves the camera at once and later fixes animate. Until that fix arrives,
     * drags drop no centre marker and server errors do not close the refresh spinner.
     */
    private boolean isFirst = true;

    private String getLocation() {
        // Serialises the cached fix as "latitude&longitude", the format getLatlng parses; with no
        // cached fix it returns null and nothing is saved.
        return UIHelper.CACHELOCATION == null ? null : UIHelper.CACHELOCATION.latitude + "&"
                + UIHelper.CACHELOCATION.longitude;
    }

    private OnBackListener mBackListener;
    public boolean mShowSearchDistance;
    private Marker mCenterMarker;
    private Marker clickMyLocation;
    private Marker clickMarker;
    private MotionEvent firstTouchEv;
    private LatLng resultLat;
    private boolean mIsNoStation;
    private boolean isNetError;

    public OnBackListener getmBackListener() {
        return mBackListener;
    }

    public void setOnBackListener(OnBackListener mBackListener) {
        this.mBackListener = mBackListener;
    }

    public interface OnBackListener {
        public void onExitBackClick();
    }

    public Bundle getAvatarIntent() {
        return avatarIntent;
    }

    public void setAvatarIntent(Bundle avatarIntent) {
        this.avatarIntent = avatarIntent;
    }

    public void mShowMelocation() {
    }

    public void isService() {
        // Removes both static position markers and, when mLatLngSearch is set, redraws the red
        // search marker at it before animating to myLocation at zoom 15.
        if (mPositionMark != null) {
            mPositionMark.remove();
            mPositionMark = null;
        }
        if (mPositionMarkRed != null) {
            mPositionMarkRed.remove();
            mPositionMarkRed = null;
        }
        if (mLatLngSearch != null) {
            markerOptionRed = new MarkerOptions();
            markerOptionRed.anchor(0.5f, 0.5f);
            markerOptionRed.position(mLatLngSearch);
            Bitmap locationBitmaps = ImageUtils.drawableToBitmap(getResources().getDrawable(
                    R.drawable.red_current_position_circle));
            markerOptionRed.icon(BitmapDescriptorFactory.fromBitmap(
                    ImageUtils.zoomBitmap(locationBitmaps, UIUtils.dip2px(30.0), UIUtils.dip2px(30.0))));
            mPositionMarkRed = aMap.addMarker(markerOptionRed);
        }
        aMap.animateCamera(getLocateCameraUpdate(myLocation));
        Log.e("myLocation", "" + myLocation);
    }

    /** 定位成功回调 */
    @Override
    public void onLocationGet(PositionEntity entity) {
        LatLng lng;
        // The fix is written to lat, myLocation, EdConstants and UIHelper.CACHELOCATION, so other
        // screens and onPause see the same position.
        lng = new LatLng(entity.latitue, entity.longitude);
        lat = lng;
        myLocation = lng;
        EdConstants.mLoacation = lng;
        EdConstants.mLocalState = entity.address;
        EdConstants.mSlideLocalState = entity.district + "，" + entity.city;
        Log.i("tag", " " + EdConstants.mProvice + " " + entity.city + " " + entity.district + ":  " + myLocation);
        // The route planner takes this fix as its start point.
        RouteTask.getInstance(this).setStartPoint(entity);
        UIHelper.CACHELOCATION = myLocation;
        tv_mine_location.setText(EdConstants.mLocalState);// 我的位置
        if (mUser != null) {
            mUser.setLocate(entity.getLocateCity());
        }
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
        // When a blue marker exists, the whole map is cleared, which also drops the site markers
        // until the search below rebuilds them.
        if (mPositionMark != null) {
            aMap.clear();
        }
        addLocationMarker(myLocation);
        // The first fix jumps the camera; later fixes animate to the new position.
        if (isFirst) {
            aMap.moveCamera(cameraUpate);
            isFirst = false;
        } else {
            aMap.animateCamera(cameraUpate);// 动画
        }
        if (parkAdapter != null) {
            parkAdapter.setLocation(myLocation);
        }
        // Every fix starts a full-range site search around the new position.
        searchParkPile(myLocation, PageViewURL.PARKING_MAP_ALL, null, Integer.MAX_VALUE);
    }

    private LatLng myLocation;

    /**
     * Code 4 shows the weak-network message and code 12 or 32 the permission dialog; any other
     * non-zero code shows the general failure text, and 0 shows no toast. In every case the
     * location label is reset and a search runs around latlng, the saved last location, or around
     * the fixed fallback when that is null.
     */
    @Override
    public void onLocationFailed(int resCode) {
        String msg = "";
        if (resCode == 4) {
            msg = getString(R.string.location_no_good_network);
            UIUtils.showToastSafe(msg);
            rl_park_view.removeView(mloading);
        } else if (resCode == 12 || resCode == 32) {// 无定位权限
            Log.i("TAG", "---rej");
            DialogCharge dialog = new DialogCharge(SlideMenuAct.this) {

                @Override
                public void onConfirm() {

                }

                @Override
                public void onCancel() {

                }
            };
            // The dialog's confirm and cancel handlers are empty; its text is filled only while
            // the activity is visible, but show is called in both cases.
            dialog.setCanceledOnTouchOutside(false);
            if (!dialog.isShowing() && isVisible) {
                dialog.setContent(getString(R.string.locate_access), getString(R.string.locate_access_msg),
                        getString(R.string.confirm), "");
            }
            dialog.show();
        } else if (resCode != 0) {
            msg = getString(R.string.location_failed);
            UIUtils.showToastSafe(msg);
            rl_park_view.removeView(mloading);
        }
        if (mPositionMark != null) {
            mPositionMark.remove();
        }
        tv_mine_location.setText(getString(R.string.location_failed));
        if (mUser != null) {
            mUser.setLocate("");
        }
        searchParkPile(latlng, PageViewURL.PARKING_MAP_ALL, Integer.MAX_VALUE);
        if (latlng != null) {
            addLocationMarker(latlng);
        }
    }

    @Override
    public void onRegecodeGet(PositionEntity entity) {

    }

    /**
     * True between onResume and onPause; onLocationFailed reads it before filling the permission
     * dialog.
     */
    private boolean isVisible;

    @Override
    public void onMapLoaded() {
        mCameraUpdate = CameraUpdateFactory.zoomTo(15);
        aMap.moveCamera(mCameraUpdate);
        aMap.moveCamera(CameraUpdateFactory.changeTilt(mapTile));
        aMap.setTrafficEnabled(cb_road.isChecked());
        startSingleLocate();
        startCurrTask();
    }

    private void startTask(PageViewURL pvu) {
        // The scan button is hidden until the charging check answers; each handled outcome ends in
        // setCharingIcon, which makes it visible again.
        btn_camera.setVisibility(View.GONE);
        TaskMgr.doGet(this, pvu, null, new DjHttpRespHandler(false) {
            @Override
            public void onSuccess(String str) {
                super.onSuccess(str);
                EightAsyncHttpResponseHandler.mIsService = false;
                try {
                    JSONObject jo = new JSONObject(str);

                    // A body with "code" means no order data: 404, 401 or 995 switch the icon to
                    // static, other codes leave the icon as it was, and the target goes back to
                    // the scanner.
                    if (jo.has("code")) {
                        if (jo.optInt("code") == 404 || jo.optInt("code") == 401 || jo.optInt("code") == 995) {
                            setCharingIcon(false);
                        }
                        mScanCharge = ScanChargeAct.class;
                    } else {
                        // Otherwise the body is parsed as ChargeOrders; the first order decides
                        // which activity the button opens and turns on the animated icon, while an
                        // empty list means not charging.
                        Gson gson = new Gson();
                        recordBundle = new Bundle();
                        ChargeOrders mCharging = gson.fromJson(str, ChargeOrders.class);
                        if (mCharging.items != null && mCharging.items.size() > 0) {
                            ChargeOrders.ChargeOrder mOrder = mCharging.items.get(0);
                            CDLog.e(mOrder.current_time + "curr");
                            CDLog.e(mOrder.started_at + "start");
                            setScanClass(mOrder);
                            setCharingIcon(true);
                        } else {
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
            public void onNetworkError(Context context, ErrorType error) {
                super.onNetworkError(context, error);
                setCharingIcon(false);
            }

            public void onServerError() {
                setCharingIcon(false);
            }
        });
    }

    protected void setScanClass(ChargeOrders.ChargeOrder mOrder) {
        // Request and ready states open ChargeStyleAct, ending and charging states open
        // ChargingAct, and any other state keeps the current target; recordBundle must already
        // exist, as startTask creates it just before calling this.
        if ((getString(R.string.charge_order_request).equals(mOrder.state)
                || getString(R.string.charge_order_ready).equals(mOrder.state))) {
            mScanCharge = ChargeStyleAct.class;
        } else if ((getString(R.string.charge_order_ending).equals(mOrder.state)
                || getString(R.string.charge_order_charging).equals(mOrder.state))) {
            mScanCharge = ChargingAct.class;
        }
        recordBundle.putSerializable("edconstants.extra.charge", mOrder);
    }

    protected void setCharingIcon(boolean isCharging) {
        // Records the state in hasCharging and keeps the animation so onResume and onPause can
        // start and stop it.
        hasCharging = isCharging;
        btn_camera.setVisibility(View.VISIBLE);
        if (isCharging) {
            btn_camera.setImageResource(R.drawable.map_charing_anim);
            animationCharging = (AnimationDrawable) btn_camera.getDrawable();
            animationCharging.start();
        } else {
            btn_camera.setImageResource(R.drawable.map_scan_selector);
        }
    }

    public boolean hasCharging;
    private AnimationDrawable animationCharging;

    private boolean isEquals(Marker marker, Marker mCenterMark) {
        // Compares coordinates with exact double equality, so positions that differ in the last
        // digit count as different.
        return marker.getPosition().latitude == mCenterMark.getPosition().latitude
                && marker.getPosition().longitude == mCenterMark.getPosition().longitude;
    }

    @Override
    public void onCameraChange(CameraPosition position) {
        // Tracks the moving target; during a drag an old centre marker is removed so it does not
        // follow the stale position.
        lat = position.target;
        if (showCenter && mCenterMarker != null) {
            mCenterMarker.remove();
            mCenterMarker = null;
        }
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
    }

    @Override
    public void onCameraChangeFinish(CameraPosition position) {
        // After a drag, and once the first fix has arrived, clears the helper markers, drops a red
        // centre marker at the new target, stores it in mCenterLat and hides the card; clearing
        // showCenter first keeps it to one marker per drag.
        lat = position.target;
        if (!isFirst && showCenter) {
            showCenter = false;
            try {
                if (mCenterMarker != null) {
                    mCenterMarker.remove();
                }
                if (clickMarker != null) {
                    clickMarker.remove();
                }
                if (clickLocationMarker != null) {
                    clickLocationMarker.remove();
                }
                if (clickMyLocation != null) {
                    clickMyLocation.remove();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            mCenterMarker = aMap
                    .addMarker(new MarkerOptions().anchor(0.5f, 0.5f)
                            .icon(BitmapDescriptorFactory.fromBitmap(ImageUtils.zoomBitmap(SlideMenuAct.this,
                                    R.drawable.red_current_position_circle, 30.0, 30.0)))
                            .position(lat));
            mCenterLat = mCenterMarker.getPosition();
            hideMarkerAndView();
        }
    }

    /** 隐藏 */
    public void hideMarkerAndView() {
        // Shrinks the highlighted marker back to its small icon; when that marker carries no
        // object the method returns before hideViewPager, so the card stays open.
        if (preMarker != null && mPoiCloudOverlay != null) {
            if (preMarker.getObject() == null) {
                return;
            }
            View markView = mPoiCloudOverlay.createSmallMarker((ParkBatt.ParkItem) preMarker.getObject());
            preMarker.setIcon(BitmapDescriptorFactory.fromView(markView));
        }
        hideViewPager();
    }

    private void searchParkPile(LatLng destLat, PageViewURL pvu, int range) {
        // Runs the search without a refresh layout, so no pull spinner is closed.
        searchParkPile(destLat, pvu, null, range);
    }

    /**
     * Used once from onCreate: with a null position it falls back to a fixed coordinate and moves
     * the camera and blue marker there. The full-map endpoint sends the given range and any other
     * endpoint sends RAIDUS plus explicit coordinates; a non-empty reply rebuilds the overlay and
     * then chains searchParkPiles.
     */
    private void searchThirdMarker(LatLng destLat, final PageViewURL pvu,
            final PullToRefreshLayout pullToRefreshLayout, final int range) {
        fomartTime = UIUtils.getCurrTimeStr();
        if (destLat == null) {
            destLat = new LatLng(31.230416, 121.473701);
            aMap.animateCamera(getCameraUpdate(destLat));
            addLocationMarker(destLat);
            Log.i("TAG", "-----11");
        }
        RequestParams params = new RequestParams();
        params.put("current_lng", destLat.longitude);
        params.put("current_lat", destLat.latitude);
        if (PageViewURL.PARKING_MAP_ALL.equals(pvu)) {
            params.put("kms_range", range);// 全部停车场
            Log.i("TAG", "-----22");
        } else {
            params.put("longitude", destLat.longitude);
            params.put("latitude", destLat.latitude);
            params.put("kms_range", getRAIDUS());
        }
        final LatLng finalDestLat = destLat;
        TaskMgr.doGet(this, pvu, params, new DjHttpRespHandler(true) {
            @SuppressWarnings("unchecked")
            @Override
            public void onSuccess(List<? extends BaseViewModel> list) {
                super.onSuccess(list);
                EightAsyncHttpResponseHandler.mIsService = false;
                Log.i("TAG", "success>>" + list);
                isNetError = false;
                // Closes the pull spinner with code 0 on any successful reply, empty or not.
                if (pullToRefreshLayout != null) {
                    pullToRefreshLayout.refreshFinish(0);
                }
                if (list != null && list.size() > 0) {
                    if (PageViewURL.PARKING_MAP_ALL.equals(pvu)) {
                        parkAllList = (List<ParkBatt.ParkItem>) list;
                        sort(parkAllList);
                        gl_right.setVisibility(View.VISIBLE);
                        if (mPoiCloudOverlay != null) {
                            mPoiCloudOverlay.removeAll();
                        }
                        initClusterOverlay(parkAllList);
                        mPoiCloudOverlay.addAll(parkBat, null, lat, false);
                        sawMarker = mPoiCloudOverlay.getSawMarker(lat);
                        parkList = mPoiCloudOverlay.mPoisInView;
                        searchParkPiles(finalDestLat, PageViewURL.PARKING_AREAS_ALL, pullToRefreshLayout, range);
                    }
                } else {
                    if (mPoiCloudOverlay != null) {
                        mPoiCloudOverlay.removeAll();
                    }
                    hideViewPager();
                    // An empty reply clears the overlay, hides the card and shows emptyView, and
                    // mIsNoStation records it.
                    find_park_list.setEmptyView(emptyView, true);
                    mIsNoStation = true;
                }
            }

            @Override
            public void onNetworkError(Context context, ErrorType error) {
                super.onNetworkError(context, error);
                // This variant only swaps in netView; it neither sets isNetError nor removes the
                // loading view.
                find_park_list.setEmptyView(netView);
            }

            @Override
            public void onServerError() {
                super.onServerError();
                find_park_list.setEmptyView(getServerErrowView());
            }

            @Override
            public void onFailure(Throwable ex) {
                super.onFailure(ex);
                if (pullDown) {
                    if (pullToRefreshLayout != null) {
                        pullToRefreshLayout.refreshFinish(1);
                        find_park_list.setEmptyView(emptyView);
                    }
                }
            }

        });
    }

    /**
     * Main map search: same parameters and fallback as searchThirdMarker, but a non-empty reply
     * also highlights the nearest site, fills the list and removes the loading view.
     */
    private void searchParkPile(LatLng destLat, final PageViewURL pvu, final PullToRefreshLayout pullToRefreshLayout,
            final int range) {
        fomartTime = UIUtils.getCurrTimeStr();
        if (destLat == null) {
            destLat = new LatLng(31.230416, 121.473701);
            aMap.animateCamera(getCameraUpdate(destLat));
            addLocationMarker(destLat);
            Log.i("TAG", "-----11");
        }
        RequestParams params = new RequestParams();
        params.put("current_lng", destLat.longitude);
        params.put("current_lat", destLat.latitude);
        if (PageViewURL.PARKING_MAP_ALL.equals(pvu)) {
            params.put("kms_range", range);// 全部停车场
            Log.i("TAG", "-----22");
        } else {
            params.put("longitude", destLat.longitude);
            params.put("latitude", destLat.latitude);
            params.put("kms_range", getRAIDUS());
        }
        final LatLng finalDestLat = destLat;
        TaskMgr.doGet(this, pvu, params, new DjHttpRespHandler(true) {
            @SuppressWarnings("unchecked")
            @Override
            public void onSuccess(List<? extends BaseViewModel> list) {
                super.onSuccess(list);
                EightAsyncHttpResponseHandler.mIsService = false;
                Log.i("TAG", "success>>" + list);
                isNetError = false;
                if (pullToRefreshLayout != null) {
                    pullToRefreshLayout.refreshFinish(0);
                }
                if (list != null && list.size() > 0) {
                    if (PageViewURL.PARKING_MAP_ALL.equals(pvu)) {
                        // The reply is sorted by distance before the overlay is built, so list and
                        // map share one ordering.
                        parkAllList = (List<ParkBatt.ParkItem>) list;
                        sort(parkAllList);
                        gl_right.setVisibility(View.VISIBLE);
                        if (mPoiCloudOverlay != null) {
                            mPoiCloudOverlay.removeAll();
                        }
                        initClusterOverlay(parkAllList);
                        mPoiCloudOverlay.addAll(parkBat, null, lat, false);
                        sawMarker = mPoiCloudOverlay.getSawMarker(lat);
                        parkList = mPoiCloudOverlay.mPoisInView;
                        CDLog.e("parkBat============" + parkBat);
                        // Placed after parkList is refreshed, because showFristLocation reads it
                        // and getRecentPark reads parkAllList.
                        showFristLocation();
                        // Chains the list search with the same range; its reply replaces
                        // parkAllList again and binds it to the sort bar.
                        searchParkPiles(finalDestLat, PageViewURL.PARKING_AREAS_ALL, pullToRefreshLayout, range);
                        resetRightList();
                        rl_park_view.removeView(mloading);
                    }
                } else {
                    if (mPoiCloudOverlay != null) {
                        mPoiCloudOverlay.removeAll();
                    }
                    hideViewPager();
                    find_park_list.setEmptyView(emptyView, true);
                    mIsNoStation = true;
                }
            }

            @Override
            public void onNetworkError(Context context, ErrorType error) {
                super.onNetworkError(context, error);
                find_park_list.removeView(mloading);
                rl_park_view.removeView(mloading);
                // Read by showList, which then shows netView in the list.
                isNetError = true;
                if (pullDown && pullToRefreshLayout != null) {
                    pullToRefreshLayout.refreshFinish(1);
                }
                find_park_list.setEmptyView(netView);
            }

            @Override
            public void onServerError() {
                super.onServerError();
                find_park_list.removeView(mloading);
                rl_park_view.removeView(mloading);
                // Before the first fix, a server error leaves the spinner as it is.
                if (!isFirst && pullToRefreshLayout != null) {
                    pullToRefreshLayout.refreshFinish(1);
                }
                find_park_list.setEmptyView(getServerErrowView());
            }

            @Override
            public void onFailure(Throwable ex) {
                super.onFailure(ex);
                if (pullDown) {
                    if (pullToRefreshLayout != null) {
                        pullToRefreshLayout.refreshFinish(1);
                        find_park_list.setEmptyView(emptyView);
                    }
                }
            }

        });
    }

    private void initClusterOverlay(List<ParkBatt.ParkItem> clusters) {
        // Builds the overlay over parkAllList, which is the list every caller passes, and
        // registers this activity for cluster taps and cluster changes.
        mPoiCloudOverlay = new PoiOverlay(this, aMap, parkAllList);
        mPoiCloudOverlay.setOnClusterClickListener(this);
        mPoiCloudOverlay.setOnClusterChangeListener(this);
    }

    private PoiOverlay mPoiCloudOverlay;
    /**
     * parkList holds the sites whose markers are in view, taken from the overlay; parkAllList
     * holds the whole last reply, sorted by distance.
     */
    private List<ParkBatt.ParkItem> parkList;
    private List<ParkBatt.ParkItem> parkAllList;
    /**
     * Time text recorded at the start of each search and shown as the last refresh time.
     */
    private String fomartTime;

    private void sort(List<ParkBatt.ParkItem> parkLists) {
        // Sorts ascending by current_distance, with equal distances returning 0: 2.5, 0.8, 1.2
        // becomes 0.8, 1.2, 2.5.
        Collections.sort(parkLists, new Comparator<ParkBatt.ParkItem>() {
            @Override
            public int compare(ParkBatt.ParkItem car, ParkBatt.ParkItem cat) {
                return car.current_distance == cat.current_distance ? 0
                        : (car.current_distance > cat.current_distance ? 1 : -1);
            }
        });
    }

    /**
     * List search: the PARKING_AREAS_ALL endpoint sends the given range and any other sends RAIDUS
     * with explicit coordinates. It does not touch the map overlay; a non-empty reply refreshes
     * the list and the sort bar.
     */
    private void searchParkPiles(LatLng destLat, final PageViewURL pvu, final PullToRefreshLayout pullToRefreshLayout,
            final int range) {
        fomartTime = UIUtils.getCurrTimeStr();
        if (destLat == null) {
            destLat = new LatLng(31.230416, 121.473701);
            aMap.animateCamera(getCameraUpdate(destLat));
            addLocationMarker(destLat);
        }
        RequestParams params = new RequestParams();
        params.put("current_lng", destLat.longitude);
        params.put("current_lat", destLat.latitude);
        if (PageViewURL.PARKING_AREAS_ALL.equals(pvu)) {
            params.put("kms_range", range);
        } else {
            params.put("longitude", destLat.longitude);
            params.put("latitude", destLat.latitude);
            params.put("kms_range", getRAIDUS());
        }
        TaskMgr.doGet(this, pvu, params, new DjHttpRespHandler(true) {
            @SuppressWarnings("unchecked")
            @Override
            public void onSuccess(List<? extends BaseViewModel> list) {
                super.onSuccess(list);
                // Removes the loading view from the list whatever the reply holds.
                find_park_list.removeView(mloading);
                EightAsyncHttpResponseHandler.mIsService = false;
                isNetError = false;
                if (pullToRefreshLayout != null) {
                    pullToRefreshLayout.refreshFinish(0);
                }
                if (list != null && list.size() > 0) {
                    find_park_list.setVisibility(View.VISIBLE);
                    if (PageViewURL.PARKING_AREAS_ALL.equals(pvu)) {
                        parkAllList = (List<ParkBatt.ParkItem>) list;
                        sort(parkAllList);
                        gl_right.setVisibility(View.VISIBLE);
                        resetRightList();
                        // Hands the sorted list to the sort bar, whose later reorders come back
                        // through onDataChange.
                        sort_flag.bindData(parkAllList);
                    }
                } else {
                    // An empty reply keeps the old list data behind emptyView and hides the card.
                    find_park_list.setEmptyView(emptyView);
                    hideViewPager();
                }
            }

            @Override
            public void onNetworkError(Context context, ErrorType error) {
                super.onNetworkError(context, error);
                find_park_list.removeView(mloading);
                isNetError = true;
                if (pullDown && pullToRefreshLayout != null) {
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
                if (pullDown) {
                    if (pullToRefreshLayout != null) {
                        pullToRefreshLayout.refreshFinish(1);
                        find_park_list.setEmptyView(emptyView);
                    }
                }
            }

        });
    }

    protected View getServerErrowView() {
        // Inflates a new error view on each call.
        return ViewUtils.getErrorNetView(R.layout.no_server_error);
    }

    /**
     * Finger-down position and the 5-pixel threshold that separates a tap from a drag in onTouch.
     */
    int downX = 0, downY = 0;
    int mMinDis = 5;

    @Override
    public void onTouch(MotionEvent event) {
        // Down records the start and hides the pin. Move beyond 5 pixels on either axis sets
        // showCenter and shows the animated pin; for example a move of (3, 6) passes because 6 >
        // 5. Up hides the pin and the card.
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            Log.i("345", "ACTION_DOWNffffffffffffff");
            iv_move_rod.setVisibility(View.GONE);
            animationDrawable.stop();
            downX = (int) event.getX();
            downY = (int) event.getY();
            break;
        case MotionEvent.ACTION_UP:
            iv_move_rod.setVisibility(View.GONE);
            animationDrawable.stop();
            hideMarkerAndView();
            Log.i("345", "ACTION_UPdddddddddddddd");
            break;
        case MotionEvent.ACTION_MOVE:
            Log.i("345", "ACTION_MOVEccccccccccccccc");
            int moveX = (int) (event.getX() - downX);
            int moveY = (int) (event.getY() - downY);
            if (Math.abs(moveY) > mMinDis || Math.abs(moveX) > mMinDis) {
                showCenter = true;
                if (iv_move_rod.getVisibility() != View.VISIBLE && showCenter) {
                    iv_move_rod.setVisibility(View.VISIBLE);
                    animationDrawable.start();
                }
            }
            break;
        }
    }

    /**
     * Default kms_range of 1 for searches that do not use their explicit range.
     */
    private int RAIDUS = 1;

    public int getRAIDUS() {
        return RAIDUS;
    }

    public void setRAIDUS(int rAIDUS) {
        RAIDUS = rAIDUS;
    }

    @Override
    protected void onResume() {
        isVisible = true;
        CDLog.e("onResume==========");
        Log.i("sysss", "act onResume:");
        Log.v("onCreate=============", "SlideMenuAct======================onResume");
        // The stored filter defaults to 5, the field's starting value; for example, if 1 is stored
        // while the field holds 5, parkBat becomes 1 and refreshIcon rebuilds the overlay.
        int newParkBat = SPUtils.getInt(this, "parkbatstate", 5);
        if (parkBat != newParkBat) {
            parkBat = newParkBat;
            refreshIcon();
        }
        if (animationCharging != null && !animationCharging.isRunning()) {
            animationCharging.start();
        }
        // Checks the charging state each time the screen returns, but only when the stored user's
        // isAny() is false; otherwise the button is reset to the static scan icon.
        if (mUser != null && !UserUtils.loadUserFromSp().isAny()) {
            startTask(PageViewURL.CHECK_IS_CHARING);
            mUser.setNewMsgCircle();
            mUser.setExtra();
        } else {
            setCharingIcon(false);
        }
        // super.onResume runs after the checks above; the map view's onResume follows it.
        super.onResume();
        mapView.onResume();
        MobclickAgent.onResume(this);
        setNewActMsg();
        JPushInterface.onResume(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Switches on the result code, not the request code, so 10086 from any launched activity
        // closes the list when rl_flag is visible and recentres on the last centre marker.
        switch (resultCode) {
        case 10086:
            if (rl_flag.getVisibility() == View.VISIBLE) {
                hideList();
            }
            Log.e("mCenterLat", "" + mCenterLat);
            if (mCenterLat != null) {
                aMap.moveCamera(CameraUpdateFactory.changeLatLng(mCenterLat));
            }
            break;
        }
    }

    @Override
    protected void onPause() {
        isVisible = false;
        Log.i("sysss", "act onPause:");
        Log.v("onCreate=============", "SlideMenuAct======================onPause");
        super.onPause();
        // Saves the cached fix so setUpMap can restore it on the next start.
        if (getLocation() != null) {
            SPUtils.saveString(SlideMenuAct.this, "lastlocation", getLocation());
        }
        if (animationCharging != null && animationCharging.isRunning()) {
            animationCharging.stop();
        }
        mapView.onPause();
        MobclickAgent.onPause(this);
        JPushInterface.onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.v("onCreate=============", "SlideMenuAct======================onStop");
    }

    @Override
    protected void onDestroy() {
        Log.i("sysss", "act onDestroy");
        Log.v("onCreate=============", "SlideMenuAct======================onDestroy");
        // Pairs with registReceiver in onCreate; the map view and the location task are released
        // after super.onDestroy.
        unRegistReceiver();
        super.onDestroy();
        mapView.onDestroy();
        mLocationTask.onDestroy();
        // Stops the back-press timer thread; nothing is scheduled after this.
        timer.cancel();
    }

    @Override
    protected void onRestart() {
        Log.v("onCreate=============", "SlideMenuAct======================onRestart");
        super.onRestart();
    }

    @Override
    public void finish() {
        Log.v("onCreate=============", "SlideMenuAct======================onRestart");
        // Also saves the location here because onBackPressed ends the process right after finish,
        // which may be before onPause runs.
        if (getLocation() != null) {
            SPUtils.saveString(SlideMenuAct.this, "lastlocation", getLocation());
        }
        super.finish();
        // Releases the remote splash and guide resources once the main screen finishes.
        RemoteConfigHelper.getInstance().recycleSplash();
        RemoteConfigHelper.getInstance().recyleGuides();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // While the drawer is open, actions with a value above 3 are consumed; DOWN (0), UP (1),
        // MOVE (2) and CANCEL (3) pass, while pointer actions such as a second finger down (261
        // with pointer index 1) are dropped.
        if (dl.isOpen() && ev.getAction() > 3) {
            CDLog.e("dispatchTouchEvent: -----------------------------------" + ev.getAction());
            return true;
        }
        switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN:
            firstTouchEv = ev;
            break;
        case MotionEvent.ACTION_UP:
            firstTouchEv = null;
            break;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onScrollFling(int index) {
        // Keeps the title icon in step when the user flings the list panel.
        rightIcon(index);
    }

    @Override
    public void onUp(View v) {
        // Home closes the drawer; activities, community and service open their screens, with
        // service given "empty" = "order".
        switch (v.getId()) {
        case R.id.tv_park_home:
            Log.i("TAG", "shouye--");
            dl.close();
            break;
        case R.id.tv_park_activity:// 活动
            UIUtils.startActivity(this, RecomActivityAct.class, false, null);
            break;
        case R.id.tv_park_community:// 社区
            UIUtils.startActivity(this, CommunityListAct.class, false, null);
            break;
        case R.id.tv_park_service:// 服务
            bundle = new Bundle();
            bundle.putString("empty", "order");
            UIUtils.startActivity(this, ServiceAct.class, false, bundle);
            break;
        }
    }

    /**
     * Shows the card at position 0 for one site.
     */
    public void suspendMenu(ParkBatt.ParkItem mCloudItem) {
        suspendMenu(0, mCloudItem);
    }

    /**
     * Fills the floating card for one site and raises the map controls above it. recentPark is
     * worked out before setParkName, which compares ids against it.
     */
    public void suspendMenu(int position, final ParkBatt.ParkItem mCloudItem) {
        rl_pager_parent.setVisibility(View.VISIBLE);
        suspend_View.setVisibility(View.VISIBLE);
        ViewUtils.setMargins(btn_location, getResources().getDimensionPixelOffset(R.dimen.page_margin), 0, 0, UIUtils.dip2px(LOCATE_HEIGHT));
        ViewUtils.setMargins(ll_scale_control, 0, 0, getDimens(R.dimen.margin_locate_icon), UIUtils.dip2px(LOCATE_HEIGHT));
        recentPark = getRecentPark(parkAllList);
        final Bundle bundle = new Bundle();
        bundle.putSerializable("edconstants.extra", mCloudItem);
        setParkName(mCloudItem);// 停车场名字
        parkDistance.setText(mCloudItem.getParkDistance());
        parkAddress.setText(mCloudItem.street_address);
        if (mCloudItem.current_display_operator != null) {
            // A non-third-party operator with piles shows free over total slots, green when free
            // is above 0: 3 free of 10 shows "3" in green and " / 10".
            if (!mCloudItem.current_display_operator.is_thirdparty) {// 自建桩
                tv_park_operator.setText(R.string.self_operator);
                if (mCloudItem.is_has_pile) {// 自建停车场，有充电桩
                    ll_charge.setVisibility(View.VISIBLE);
                    ll_self_operator.setVisibility(View.VISIBLE);
                    ll_operator.setVisibility(View.GONE);
                    tv_charge_extra.setText(mCloudItem.free_charing_space + "");
                    tv_charge_extra.setTextColor(mCloudItem.free_charing_space > 0 ? getResColor(R.color.map_green)
                            : getResColor(R.color.map_red));
                    battCount.setText(" / " + mCloudItem.total_charing_space);
                } else {
                    ll_charge.setVisibility(View.INVISIBLE);
                }
            } else {
                // A third-party operator shows its name and only the total slots; without piles
                // the charge row is INVISIBLE, so it keeps its space.
                tv_park_operator.setText(mCloudItem.current_display_operator.name);// 第三方
                ll_charge.setVisibility(View.VISIBLE);
                ll_self_operator.setVisibility(View.GONE);
                ll_operator.setVisibility(View.VISIBLE);
                if (mCloudItem.is_has_pile) {
                    tv_total_operator.setText(mCloudItem.total_charing_space + "");
                } else {
                    ll_charge.setVisibility(View.INVISIBLE);
                }
            }
        } else {
            // With no operator data the site is treated as self-operated, with the same free and
            // total display.
            ll_charge.setVisibility(View.VISIBLE);
            tv_park_operator.setText(R.string.self_operator);
            ll_self_operator.setVisibility(View.VISIBLE);
            ll_operator.setVisibility(View.GONE);
            if (mCloudItem.is_has_pile) {
                ll_charge.setVisibility(View.VISIBLE);
                tv_charge_extra.setText(mCloudItem.free_charing_space + "");
                tv_charge_extra.setTextColor(
                        getResColor(mCloudItem.free_charing_space > 0 ? R.color.map_green : R.color.map_red));
                battCount.setText("/"+mCloudItem.total_charing_space);
            } else {
                ll_charge.setVisibility(View.INVISIBLE);
            }
        }
        // The hour is only logged.
        Date date = new Date(System.currentTimeMillis());
        int hours = date.getHours();
        CDLog.debug("hours==>" + hours);
        // Priced charging needs piles, a non-empty fee list whose first total_price is not null
        // and is_charging_fee. Piles without charging fees show free; no piles shows the parking
        // fee or free. Piles with charging fees but no usable fee list show unknown.
        if (mCloudItem.is_has_pile && mCloudItem.pile_fees != null && mCloudItem.pile_fees.size() > 0 && mCloudItem.pile_fees.get(0).total_price != null && mCloudItem.is_charging_fee) {
            cashType.setText(getApplicationContext().getResources().getString(R.string.batt));
            parkCash.setText(getFeeMode(mCloudItem.pile_fees));
        } else if (mCloudItem.is_has_pile && !mCloudItem.is_charging_fee) {
            cashType.setText(getApplicationContext().getResources().getString(R.string.batt));
            parkCash.setText(getApplicationContext().getResources().getString(R.string.free));
        } else if (!mCloudItem.is_has_pile && mCloudItem.is_fee) {
            cashType.setText(getApplicationContext().getResources().getString(R.string.park_car));
            parkCash.setText(getParkFeeMode(mCloudItem));
        } else if (!mCloudItem.is_has_pile && !mCloudItem.is_fee) {
            cashType.setText(getApplicationContext().getResources().getString(R.string.park_car));
            parkCash.setText(getApplicationContext().getResources().getString(R.string.free));
        } else {
            cashType.setText(getApplicationContext().getResources().getString(R.string.batt));
            parkCash.setText(getApplicationContext().getResources().getString(R.string.unknow));
        }
        // The click listeners are rebound on each call and capture this item; one bundle is
        // shared, so extras added by a details tap are also present when the surroundings screen
        // opens.
        parkAct.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bundle.putInt("edconstants.extra.message.what", mCloudItem.id);
                Log.e("id", "" + mCloudItem.id);
                bundle.putString("parkname", mCloudItem.name);
                bundle.putString("flags", "pager");
                bundle.putBoolean("isrefresh", mIsRefreshList);
                CDLog.e("轮播图======" + mCloudItem.name);
                UIUtils.startActivity(getApplicationContext(), ParkDetailsAct.class, false, bundle);
            }
        });
        parkArround.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UIUtils.startActivity(getApplicationContext(), ArroundPicsAct.class, false, bundle);
            }
        });
        hidePager.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideMarkerAndView();
            }
        });
        navi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Navigation starts from the site's stored address coordinates.
                LatLonPoint latLonPoint = new LatLonPoint(mCloudItem.address.latitude, mCloudItem.address.longitude);
                UIHelper.startNavi(SlideMenuAct.this, latLonPoint, mCloudItem);
            }
        });
    }

    private String getParkFeeMode(ParkBatt.ParkItem mCloudItem) {
        // Passes the day and night windows and fee texts to StringUtils.getCurrTimeFee, which
        // picks the text for the current time; an empty result becomes the unknown string.
        String parkFeeMode = StringUtils
                .getCurrTimeFee(new String[] { mCloudItem.day_start, mCloudItem.night_start },
                        new String[] { mCloudItem.daily_end, mCloudItem.night_end },
                        new String[] { mCloudItem.day_fee_mode, mCloudItem.night_fee_mode });
        if (StringUtils.isEmpty(parkFeeMode)) {
            parkFeeMode = getApplicationContext().getResources().getString(R.string.unknow);
        }

        return parkFeeMode;
    }

    private String getFeeMode(List<ParkBatt.ParkItem.PileFee> pile_fees) {
        // Builds parallel start, end and price arrays, one slot per fee period, for
        // getCurrTimeFee; a non-empty result gets the unit suffix and an empty one stays empty.
        String[] start = new String[pile_fees.size()];
        String[] end = new String[pile_fees.size()];
        String[] price = new String[pile_fees.size()];
        for (int i = 0; i < pile_fees.size(); i++) {
            start[i] = pile_fees.get(i).fee_start;
            end[i] = pile_fees.get(i).fee_end;
            price[i] = pile_fees.get(i).total_price;
        }
        String freeMode = StringUtils.getCurrTimeFee(start, end, price);
        return StringUtils.isEmpty(freeMode) ? "" : freeMode + "盾/度";
    }

    private int getResColor(int resId) {
        return getApplicationContext().getResources().getColor(resId);
    }

    /** 最近停车场距离 */
    private ParkBatt.ParkItem getRecentPark(List<ParkBatt.ParkItem> parkAllList) {
        // Copies the distances, sorts them and returns the first site whose distance equals the
        // smallest: distances 1.2, 0.4, 0.4 return the first 0.4 site. An empty list makes get(0)
        // throw, so callers pass a non-empty list.
        List<Double> doubleList = new ArrayList<Double>();
        for (int i = 0; i < parkAllList.size(); i++) {
            doubleList.add(parkAllList.get(i).current_distance);
        }
        Collections.sort(doubleList);
        double recentDistance = doubleList.get(0);
        for (ParkBatt.ParkItem iterable_element : parkAllList) {
            if (iterable_element != null) {
                if (iterable_element.current_distance == recentDistance) {
                    return iterable_element;
                }
            }
        }
        return null;
    }

    /**
     * Pads the name with leading spaces and is used only when the park_state badge is shown. A
     * non-empty open_range is appended in brackets and styled with styleInner: with padding of
     * length 3 and a one-character name, the span runs from 4 to the end.
     */
    private CharSequence getParkName(ParkBatt.ParkItem mCloudItem, boolean isBuilding) {
        int innerStartIndex = -1;
        StringBuffer buffer = new StringBuffer();
        if (isBuilding) {
            buffer.append(" 　");
        } else {
            buffer.append(" 　　");
        }
        buffer.append(mCloudItem.name);
        if (!StringUtils.isEmpty(mCloudItem.open_range)) {
            innerStartIndex = buffer.length();
            buffer.append("【").append(mCloudItem.open_range).append("】");
        }
        SpannableString styledText = new SpannableString(buffer);
        if (innerStartIndex != -1) {
            styledText.setSpan(new TextAppearanceSpan(this, R.style.styleInner), innerStartIndex, buffer.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return styledText;
    }

    /**
     * Same as the padded version without leading spaces, used when no badge is shown; for a
     * one-character name the bracket span starts at 1.
     */
    private SpannableString getParkName(ParkBatt.ParkItem mCloudItem) {
        int innerStartIndex = -1;
        StringBuffer buffer = new StringBuffer();
        buffer.append(mCloudItem.name);
        if (!StringUtils.isEmpty(mCloudItem.open_range)) {
            innerStartIndex = buffer.length();
            buffer.append("【").append(mCloudItem.open_range).append("】");
        }
        SpannableString styledText = new SpannableString(buffer);
        if (innerStartIndex != -1) {
            styledText.setSpan(new TextAppearanceSpan(this, R.style.styleInner), innerStartIndex, buffer.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return styledText;
    }

    /** 建设中，最近*/
    private void setParkName(ParkBatt.ParkItem mCloudItem) {
        // The under-construction status takes precedence; otherwise the nearest site gets its
        // badge and any other site shows the plain name with the badge hidden.
        boolean showBuilding = StringUtils.isEquals("建设中", mCloudItem.building_status);
        if (showBuilding) {// 建设中
            park_state.setBackgroundResource(R.drawable.list_construction);
            park_state.setVisibility(View.VISIBLE);
            parkName.setText(getParkName(mCloudItem, true), TextView.BufferType.SPANNABLE);
        } else {
            if ((recentPark != null && recentPark.id == mCloudItem.id)) {// 最近
                park_state.setBackgroundResource(R.drawable.list_recently);
                park_state.setVisibility(View.VISIBLE);
                parkName.setText(getParkName(mCloudItem, false), TextView.BufferType.SPANNABLE);
            } else {
                park_state.setVisibility(View.GONE);
                parkName.setText(getParkName(mCloudItem), TextView.BufferType.SPANNABLE);
            }
        }
    }
}
