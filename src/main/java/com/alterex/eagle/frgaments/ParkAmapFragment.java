/*
 * Shows charging and bike parking sites on an AMap map inside MainActivity, with a car mode and a
 * bike mode chosen by which of rl_car and rl_bike is visible. A location fix from LocationTask
 * moves the camera and starts loading: either the cached site JSON named by the LOCAL_TIME
 * preference is read on a background HandlerThread, or the point endpoint for the mode is
 * requested and cached. The main-thread handler and the background TimeHandler pass numbered
 * messages back and forth to merge free-space and changed-site updates, keep only the sites whose
 * ids the server returns, and draw clusters or bike markers. Tapping a marker fills a bottom
 * detail panel, gl_right slides in a paged list, and the charge button follows the state of the
 * user's latest charge order. Receivers registered in onActivityCreated and removed in onDestroy
 * tie it to charge, filter and marker-drawing broadcasts.
 */
package com.alterex.eagle.frgaments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.alterex.eagle.PageViewURL;
import com.alterex.eagle.R;
import com.alterex.eagle.account.LoginActivity;
import com.alterex.eagle.activities.FilterActivity;
import com.alterex.eagle.activities.MainActivity;
import com.alterex.eagle.amap.BikePoiOverlay;
import com.alterex.eagle.amap.LocationTask;
import com.alterex.eagle.amap.OnLocationGetListener;
import com.alterex.eagle.amap.PositionEntity;
import com.alterex.eagle.amap.RouteTask;
import com.alterex.eagle.amap.SearchKeywordNewActivity;
import com.alterex.eagle.amap.navi.MAMapNaviListener;
import com.alterex.eagle.amap.pointculster.Cluster;
import com.alterex.eagle.amap.pointculster.ClusterClickListener;
import com.alterex.eagle.amap.pointculster.ClusterOverlay;
import com.alterex.eagle.base.DefaultAdapter;
import com.pelnodor.utils.CDLog;
import com.alterex.eagle.constants.EdConstants;
import com.alterex.eagle.details.NewParkDetailsAct;
import com.pelnodor.task.http.EightAsyncHttpResponseHandler;
import com.alterex.eagle.http.task.DjHttpRespHandler;
import com.alterex.eagle.http.task.TaskMgr;
import com.alterex.eagle.model.ActivityItems;
import com.alterex.eagle.model.BaseViewModel;
import com.alterex.eagle.model.ChargeOrders;
import com.alterex.eagle.model.DialogContent;
import com.alterex.eagle.model.EntitySort;
import com.alterex.eagle.model.NewParkItem;
import com.alterex.eagle.model.NewParkItem.ItemsBean;
import com.alterex.eagle.model.ParkBatt;
import com.alterex.eagle.model.RecommendActs;
import com.alterex.eagle.model.map.Filter;
import com.alterex.eagle.model.map.IdsFilter;
import com.alterex.eagle.model.map.ParkingFree;
import com.alterex.eagle.model.map.RequestFilter;
import com.alterex.eagle.personal.scancharge.AppointmentChargeActivity;
import com.alterex.eagle.personal.scancharge.ChargeStyleActivity;
import com.alterex.eagle.personal.scancharge.ChargingNewActivity;
import com.alterex.eagle.personal.scancharge.ScanChargeAct;
import com.alterex.eagle.service.ActsActivity;
import com.alterex.eagle.service.ActsDetailsAct;
import com.alterex.eagle.service.AnnounceDetailAct;
import com.alterex.eagle.tools.DialogUtils;
import com.alterex.eagle.tools.ImageUtils;
import com.alterex.eagle.tools.JSONUtils;
import com.alterex.eagle.tools.PermissionUtils;
import com.alterex.eagle.tools.SPUtils;
import com.alterex.eagle.tools.StringUtils;
import com.alterex.eagle.tools.TimeUtils;
import com.alterex.eagle.tools.UIHelper;
import com.alterex.eagle.tools.UIUtils;
import com.alterex.eagle.tools.UserUtils;
import com.alterex.eagle.tools.Utils;
import com.alterex.eagle.tools.ViewUtils;
import com.alterex.eagle.view.ActSwitchAnimTool;
import com.alterex.eagle.view.AnimAlphaTextView;
import com.alterex.eagle.view.FontsTextView;
import com.alterex.eagle.view.RecommendActsViewPager;
import com.alterex.eagle.view.UpdateDialog;
import com.alterex.eagle.view.map.ArcMenu;
import com.alterex.eagle.view.map.CheckViewNew;
import com.alterex.eagle.view.map.FilterView;
import com.pelnodor.utils.ErrorType;
import com.loopj.android.http.RequestParams;
import com.tendcloud.tenddata.TCAgent;
import in.srain.cube.views.ptr.PtrDefaultHandler2;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.header.MaterialHeader;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Map screen for parking and bike points. Most UI changes arrive as messages on the main-thread
 * handler below, and background steps go through timeHandler.
 *
 * Map screen for parks and bikes. It receives location updates, map-loaded, cluster and
 * bike-marker clicks, and touch events forwarded by MainActivity.
 *
 * A map fragment that shows parking and charging points on an AMap MapView. Its charge button icon
 * and target activity follow the state of the user's latest charge order, and location updates
 * drive the camera and the choice between car and bike requests.
 *
 * Map tab fragment that loads charging piles and bike parks, shows them as clustered or single
 * markers, and fills the side list page by page. It also draws a location marker with a 100 m
 * circle for the first fix or a failed fix.
 *
 * Map fragment that shows station clusters, the user's position and a bottom detail panel for the
 * selected station.
 *
 * Map screen with a car mode and a bike mode. Which of rl_car or rl_bike is visible decides the
 * mode, and most branches below read that visibility instead of the flags field.
 *
 * 地图Fragment
 *
 * 高德地图View
 */
@SuppressWarnings("deprecation")
public class ParkAmapFragment extends Fragment implements OnLocationGetListener, AMap.OnMapLoadedListener, ClusterClickListener, View.OnClickListener, MainActivity.OnTouchAmapFragmentListener, BikePoiOverlay.OnBikeMarkerClickListener {

    // 信息
    /**
     * An empty string means no timing report is pending. markerOver checks this before it filters,
     * zooms or shows a toast.
     */
    //记录各请求的耗时信息
    /**
     * 请求充电桩返回数据的字符串
     **/
    private String info = "";
    /**
     * Set once the free-space response has been stored in freeData. Message 4 forwards that body
     * to the background MANAGE_FREE step only while this is true, and initThreadIs clears it at
     * the start of each location round.
     */
    private boolean isFreeData = false;
    /**
     * Set once the changed-site response has been stored in forchange. Message 4 passes its value
     * along as the MANAGE_FREE message object, and initThreadIs clears it together with the other
     * round flags.
     */
    private boolean isForchange = false;


    /**
     * Bottom margins in dp for the charge button and the left button column while the detail panel
     * is closed; hideViewPager converts them with dip2px and applies them.
     */
    private static final double BACK_CHARGE_HEIGHT = 80.0;
    private static final double BACK_LOCATION_HEIGHT = 70.0;


    /**
     * Raised bottom margins in dp applied by showPagerAnim while the detail panel is open, so the
     * charge button and the location buttons sit above the panel instead of under it.
     */
    private static final double CHARGE_HEIGHT = 195.0;
    private static final double LOCATE_HEIGHT = 205.0;
    /**
     * Request code of the keyword search screen.
     */
    private static final int SEARCH = 17;
    /**
     * Timestamp read back from the is.acts.layout preference; the daily popup rule passes it to
     * TimeUtils.isNotToday to decide whether the popup already showed on the current day.
     */
    private Long aLong;
    private View actView;//显示活动信息的气泡
    /**
     * Recommended activities currently shown in the popup pager. The pager's item-click listener
     * reads the list passed to renderResultActs, so this field and that list are the same object
     * after a render.
     */
    private List<RecommendActs.ItemsBean> actsList;
    private RecommendActsViewPager acts_viewpager;
    /**
     * The help dialog, held in a field because the close button's listener is created before the
     * dialog and has to dismiss it later.
     */
    private AlertDialog alertDialog;
    /**
     * 主菜单
     **/
    private ArcMenu am_menu; //更多菜单
    /**
     * Spinning animation for the detail panel's loading icon, built on the first marker tap and
     * reused afterwards: one turn per 1000 ms, restarting forever until clearAnimation is called.
     */
    private RotateAnimation animation;
    /**
     * Sent to NewParkDetailsAct under the isrefresh key by both the detail panel and the list
     * rows. It is public and static, so its value is shared by every instance of this fragment.
     */
    public static boolean mIsRefreshList = false;
    private AMap aMap;//地图控制器
    /**
     * No-data view for bike mode; a pull-to-refresh page that comes back empty adds it to the list
     * area, while car mode adds emptyView in the same place.
     */
    private View bikeNoDataView;
    /**
     * 自行车停车场数据
     **/
    private List<NewParkItem.ItemsBean> bikeParkList;
    private Bundle bundle;
    /**
     * Extras for NewParkDetailsAct, rebuilt by suspendMenu for each site shown in the panel. The
     * tab buttons each add their PARK_DETAILS index to this same bundle before opening the screen.
     */
    private Bundle bundlePage;
    private ImageButton btnActivities;
    //充电桩相关
    private ImageButton btnCharge;
	/**
	 * Background container of the charge button. setCharingIcon swaps its drawable by charge
	 * state, it is itself clickable to run a charge check, and it is hidden while the list covers
	 * the map.
	 */
	public RelativeLayout btnChargeBg; // 切换背景
	private ImageButton btnChargeBolt; // 充电按钮
    private ImageButton btnReLocation;
    private ImageButton btnScaleAdd;
    private ImageButton btnScaleDesc;
    private Button btn_look_more;
    /**
     * Camera at the latest fix with zoom 16.5, keeping current tilt and bearing. The first fix
     * jumps to it, and zoomMap falls back to it when there are no sites, no city filter, or the
     * filter city is the located one.
     */
    private CameraUpdate cameraSixteen;
    /**
     * Camera at the latest fix with zoom 15; later fixes animate to it and showBikeMarkerAndPager
     * moves to it before looking for the nearest bike marker.
     */
    private CameraUpdate cameraUpate;
    /**
     * Accuracy circle that belongs to mFailedMark; both are removed together by
     * addFailedLocationMarker and removeLocation.
     */
    private Circle circle;
    /**
     * List-area view shown when a car pull-to-refresh returns no rows and when any list request
     * ends in onFailure.
     */
    private View emptyView;
    private ListView find_park_list;// 获取列表数据
    /**
     * Bottom detail panel for the selected site. showPagerAnim makes it visible in its loading
     * state, and hideViewPager hides it and restores the button margins.
     */
    private LinearLayout fm_pager_item;
	// filter
    public FilterView fv;// 过滤的中间布局view
    //选择充电桩还是自行车
    private String carOrBike;// "car" 或 "bike"，取决于底部当前显示的是停车还是自行车
    private ImageButton gl_right;//显示列表按钮
    /**
     * Background thread named TIME_CONSUMING whose looper runs timeHandler. It exists only between
     * initThreadHandler and stopThreadHandler; quitting it discards whatever work is still queued
     * on it.
     */
    private HandlerThread handlerThread;
    /**
     * Warning dialog opened from a list row's navigation button; it is held here so the dialog's
     * own buttons can dismiss it.
     */
    private AlertDialog hintNaviDialog;
	private ImageButton ibtn_filter;//筛选，用来显示车库和充电价格
    private ImageButton ibtn_help;
    private ImageButton ibtn_navi;
    private ImageView image_acts_close;
    /**
     * Full-screen placeholder added over the map when no cache timestamp exists yet; defaultView
     * and initClusterOverlay remove it once points arrive or a request fails.
     */
    private View initMapView;
    /**
     * 是否是菜单的状态
     **/
    private boolean isAnMenu = false;//更多菜单是否显示
    /**
     * Guard for the charge bolt: while true, a new status check is not started. It is set when a
     * check starts and also when the bolt is tapped offline, and cleared by startTask's failure
     * callbacks and whenever a charge screen is launched.
     */
    private boolean isChargeState; // 是否是充电验证状态
    private boolean isChargingAct;
    /**
     * Busy flag for startTask. A user-started check (showLoading true) is dropped while it is set;
     * each completed request clears it. onPause sets it, so a tap-started check is skipped until
     * some background check finishes.
     */
    private boolean isScan;
    private boolean isVisible;
    public NetworkInfo networkInfo;
    public ConnectivityManager mConnectivity;// 网络请求状态
    /**
     * 充电桩集合
     **/
    private List<ParkingFree.ItemsBean> itemsFree;
    private ImageView iv_map_park_loading;
    private ImageView iv_park_list;
    /**
     * Id of the first list row when the list is sorted by distance; the adapter's setParkName
     * records it, and each row's detail click sends it as recentpark.
     */
    private int latelyId;//ids 接口 车id
    /**
     * Location parsed from the lastlocation preference when the fragment starts offline.
     * onLocationFailed places an extra failed-location marker there when it is set.
     */
    private LatLng latlng;// 当前位置经纬度
    /**
     * End-of-list footer; added when a load-more page comes back empty and removed before the next
     * load-more result is applied.
     */
    private View listBottomPark;
    /**
     * 列表底部的空白
     **/
    private View listBottomParkBlank;
    /**
     * Loading view created with mListLoading; only mListLoading is placed into the list area by
     * the code here.
     */
    private View listLoading;
    private LinearLayout llLeftImage;
    /**
     * 自行车中间部分
     **/
    private LinearLayout ll_bike_detail;
    private LinearLayout ll_park_detail;
    private LinearLayout ll_rating;
    public LinearLayout ll_search; // 点击隐藏list按钮 所在的布局
    private LinearLayout ll_search_park;
    private LinearLayout ll_view_dot; // 轮播图底下布局
    /**
     * Accuracy circle for mPositionMark; addLocationMarker replaces both together and
     * removeLocation clears both.
     */
    private Circle locationCircle;
    private MainActivity mAct;
    private RatingBar mRbStarLevel;
    private FontsTextView mTvDetails;
    private View mView;
    private MapView mapView;
    /** 当前定位位置 */
    private LatLng myLocation;
    private View netView;
    /**
     * Working list of map sites for the current round. Message 3 sets it from the cache, the
     * background MANAGE_FREE and NEW_DATA_SAVE steps edit it in place, and message 19 replaces it
     * with the id-filtered subset that is drawn.
     */
    private List<NewParkItem.ItemsBean> newParkItem;
    /**
     * Latest charge order from startTask or checkStateTaskCharging. The charge bolt passes it
     * straight to mScanCharge when it is set and runs a status check instead when it is null.
     */
    private ChargeOrders.ChargeOrder order;
    /**
     * Match-parent layout params shared by every overlay added here. initLoad creates them, so
     * initLoad has to run before any of the addView calls that use params.
     */
    private RelativeLayout.LayoutParams params;
    /**
     * Adapter of the slide-in list. It is set to null whenever the list is opened or closed so
     * that resetRightList builds a fresh adapter for the next first page.
     */
    private FindParkAdapterNew parkAdapter;
    /**
     * Rows of the most recent list response; requesrListData and the list button clear it before a
     * new first page is loaded.
     */
    private List<ParkBatt.ParkItem> parkItemList; //停车数据类
    //动画ActSwitchAnimTool
    public ActSwitchAnimTool parkListTool;
    public View parkListView; // list的view
    private PtrFrameLayout pfl_refresh; // 下拉刷新上滑加载框架布局
    private int postCount;
    /**
     * Marker whose cluster's nearest member is the nearest site overall; showLocationMarker finds
     * it among the on-screen markers and makes it preMarker.
     */
    private Marker recentMarker; // 最新车位 图标
    /**
     * Nearest car site to the user, recomputed by getRecentPark whenever a new car list arrives;
     * it also becomes lastItem so the next selection can shrink its marker.
     */
    private NewParkItem.ItemsBean recentParkItem;//最新车位bean
    /**
     * Extras passed to the charge screens. The order goes in under edconstants.extra.charge; the
     * appointment path of checkStateTaskCharging also adds it as Order together with isPwd.
     */
    private Bundle recordBundle;
    private MaterialHeader refreshFooter;
	// activity bar on the map
    private RelativeLayout rl_acts_bar;
    private RelativeLayout rl_acts_empty;
    private RelativeLayout rl_acts_pager;
    private RelativeLayout rl_acts_view;
    private LinearLayout rl_address_navi;
    /**
     * 自行车信息
     **/
    private RelativeLayout rl_bike;//用来存放单车按钮的布局
    /**
     * 车位信息
     **/
    private RelativeLayout rl_car;//用来存放小汽车按钮的布局
    private RelativeLayout rl_close;
    private RelativeLayout rl_hide_pager;
    private RelativeLayout rl_main;
    /**
     * 自行车或者车位的点击评论跳转
     **/
    private LinearLayout rl_park_comment;
    /**
     * 自行车点击详情
     **/
    private LinearLayout rl_park_detail;
    /**
     * 自行车点击充电桩
     **/
    private LinearLayout rl_park_pile;
    /**
     * 自行车或者车位的点击现场照片
     **/
    private LinearLayout rl_park_sence;
    private RelativeLayout rl_park_view;
    private RelativeLayout rl_refresh;//列表加载视图的容器
    private CheckViewNew rl_sort_score;
    /**
     * Id of the site whose details were last requested. startParkDetails ignores any reply whose
     * first item has another id, so when taps come quickly only the last-tapped site fills the
     * panel.
     */
    private int saveId;//最后一次点击id
	//server error view / empty data view / net error view / list loading
    private View serverErrowView; // 服务器异常
    /**
     * Start times for the timing text collected in info: startTimeFv for filter-bar init,
     * startTimeSort for cluster drawing and startTimeinitSort for the id-filter pass.
     */
    public long startTimeFv;
    private long startTimeSort;
    private long startTimeinitSort;
    private RelativeLayout suspend_view;
	/**
	 * Handler on handlerThread. It is null whenever no background round is active, which is why
	 * callers either post to it directly or call initThreadHandler first to recreate it.
	 */
	private TimeHandler timeHandler;/*定时器*/
	// 自定义搜索页面组件
    private View title_park_list;
    /**
     * Whether the stored popup timestamp lies on an earlier day. Being a field, it keeps the value
     * computed by an earlier response until the daily branch recomputes it.
     */
    private boolean notToday;
    private View transparentView;
    /**
     * 自行车费用
     **/
    private FontsTextView tv_bike_cost;
    /**
     * 自行车空闲桩数
     **/
    private FontsTextView tv_bike_free_pile;
    /**
     * 自行车总桩数
     **/
    private FontsTextView tv_bike_pile_num;
    /**
     * 建设中
     **/
    private TextView tv_build;
    private TextView tv_map_park_net_error;
    private TextView tv_map_park_server_error;
    /**
     * 最近停车
     **/
    private TextView tv_recently;
    /**
     * 定位标识
     */
    public static Marker mPositionMark;// 定位图标
    private ViewFlipper viewfli;//活动信息
    private boolean isFirst = true;
    private int RANGER = 999999;// 请求距离暂时写死
    private boolean flag;
    /**
     * Accuracy circle paired with mFirstMark, the marker drawn at the fallback point or the
     * offline start point.
     */
    private Circle firstCircle;
    private int mapTile = 30;
    private boolean pullDown;
    /**
     * Number of timeout ticks counted by message 6 while waiting for a fix after a car-mode
     * relocate; it is reset to 0 when the count reaches 30.
     */
    private int timer = 0;
	// car and bike switch tabs
    private RadioGroup rgTab;
    private boolean showCenter;
    /**
     * Posts message 6 each time it runs; message 6 re-posts it after 1000 ms, and onLocationGet
     * removes both the runnable and pending 6 messages when a fix arrives.
     */
    private Runnable runnable = new Runnable() {

        @Override
        public void run() {
            handler.sendEmptyMessage(6);
        }
    };
    /**
     * Car marker currently drawn with the big icon. initPreMarker and hideMarkerAndView turn it
     * back into a small marker when another site is picked or the panel closes.
     */
    private Marker preMarker;
    /**
     * Set once a site list for the current mode has been stored; the background MANAGE_DATA step
     * needs it and isFilterData both set before it filters by ids.
     */
    private boolean isMapData = false; // 判断请求车位数据完成标志

    /**
     * Main-thread handler for every UI step. Network callbacks and the background TimeHandler post
     * numbered messages here; these numbers are local to this handler and unrelated to the
     * TimeHandler constants that share some of the same values.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1://定位成功
                    showLocationMarker();
                    break;
                // Clears the loading overlays and sets the cluster overlay's flag back to 0 when
                // the overlay exists.
                case 2:// 加载聚合点
                    ViewUtils.removeSelfFromParent(mLoading);
                    ViewUtils.removeSelfFromParent(transparentView);

                    if (mPoiCloudOverlay != null) {
                        mPoiCloudOverlay.flag = 0;
                    }

                    break;
                // Receives the site list read from the cache on the background thread. A non-empty
                // list is queued as message 5 and then both refresh requests start; a missing or
                // empty cache falls back to a full point request for the current mode.
                case 3:
                    newParkItem = (List<NewParkItem.ItemsBean>) msg.obj;
                    if (newParkItem != null && newParkItem.size() > 0) {

                        Message message = handler.obtainMessage();
                        message.what = 5;
                        message.obj = newParkItem;
                        handler.sendMessage(message);
                        requestFree();
                        requestForchange();

                    } else {
                        if (rl_bike.getVisibility() == View.VISIBLE) { // 单车
                            searchBikeParkPile(PageViewURL.BIKE_PARKING_MAP_ONLY_POINT);
                        } else if (rl_car.getVisibility() == View.VISIBLE) { // 车位
                            searchParkPile(PageViewURL.PARKING_MAP_ONLY_POINT);
                        }
                    }

                    break;
                // Runs after the free-space body arrives. It queues MANAGE_FREE on the background
                // thread, recreating the thread first if a failure or finished round had stopped
                // it.
                case 4:
                    if (isFreeData) {
                        if (timeHandler != null) {
                            Message message = timeHandler.obtainMessage();
                            message.what = timeHandler.MANAGE_FREE;
                            message.obj = isForchange;
                            timeHandler.sendMessage(message);
                        } else {
                            initThreadHandler();
                            Message message = timeHandler.obtainMessage();
                            message.what = timeHandler.MANAGE_FREE;
                            message.obj = isForchange;
                            timeHandler.sendMessage(message);
                        }
                    }

                    break;
                // Stores the newest site list for the current mode and marks map data ready, then
                // asks the background thread to try MANAGE_DATA. In car mode it also shows the
                // list button and recomputes the nearest site. When timeHandler is null at this
                // point, the MANAGE_DATA attempt is skipped.
                case 5:
                    if (carOrBike.equals("car")) {
                        parkAllList = (List<NewParkItem.ItemsBean>) msg.obj;
                        gl_right.setVisibility(View.VISIBLE);
                        //获取最新车位
                        recentParkItem = getRecentPark(parkAllList);
                        lastItem = recentParkItem;
                    } else if (carOrBike.equals("bike")) {
                        bikeParkList = (List<NewParkItem.ItemsBean>) msg.obj;
                    }
                    isMapData = true;
                    if (timeHandler != null) {
                        timeHandler.sendEmptyMessage(timeHandler.MANAGE_DATA);
                    }
                    break;
                // Location timeout tick. With timer starting at 0, ticks 1 to 29 each re-post
                // runnable after 1000 ms; the 30th tick, about 29 seconds after the first, resets
                // the count, removes the overlays and shows the location failure toast.
                case 6:
                    timer++;
                    if (timer < 30) {
                        handler.postDelayed(runnable, 1000);
                    } else {
                        timer = 0;
                        ViewUtils.removeSelfFromParent(mLoading);
                        ViewUtils.removeSelfFromParent(transparentView);
                        UIUtils.showToastSafe(getString(R.string.location_failed));
                    }
                    break;
                // Refreshes the filter bar settings with the current mode, address and located
                // city.
                case 7:
                    initFilter();

                    break;
                case 8:// 切换提示（单车）
                    UIUtils.showChangeToast(R.drawable.home_bike, UIUtils.getString(R.string.change_loading_info_bike), rl_main, transparentView);
                    break;
                case 9:// 切换提示（车）
                    UIUtils.showChangeToast(R.drawable.home_car, UIUtils.getString(R.string.change_loading_info_car), rl_main, transparentView);
                    break;
                // Shows the blocking layer over rl_main and the spinner over the map. Both views
                // are detached first because Android refuses to add a view that still has a
                // parent.
                case 16:// 显示遮罩和加载动画
                    ViewUtils.removeSelfFromParent(transparentView);
                    ViewUtils.removeSelfFromParent(mLoading);
                    if (mLoading == null) {
                        initLoad();
                    }
                    rl_main.addView(transparentView, params);
                    rl_park_view.addView(mLoading, params);
                    break;

                // Same spinner as 16 but without the transparent blocking layer, so the map stays
                // usable while a filter result or refresh loads.
                case 17:// refresh 刷新map动画
                    ViewUtils.removeSelfFromParent(mLoading);
                    if (mLoading == null) {
                        initLoad();
                    }
                    rl_park_view.addView(mLoading, params);
                    break;
                case 18:
                    startTimeFv = System.currentTimeMillis();
                    fv.requestInitData();
                    break;
                // Receives the id-filtered list from initSort and draws it: clusters in car mode,
                // bike markers in bike mode. Because the list also replaces newParkItem, later
                // free-space or change merges act on this filtered subset.
                case 19:// ids 数据处理完成
                    long endTimeSort = System.currentTimeMillis();
                    info += "ids数据处理时间（替换）:" + (endTimeSort - startTimeinitSort) + "ms" + "\n";
                    UIUtils.showIsToastSafe(info);
                    newParkItem = (List<NewParkItem.ItemsBean>) msg.obj;
                    if (rl_car.getVisibility() == View.VISIBLE) {
                        if (mPoiCloudOverlay != null) {
                            mPoiCloudOverlay.flag = 0;
                        }
                        initClusterOverlay(newParkItem);
                    } else if (rl_bike.getVisibility() == View.VISIBLE) {
                        addStoreMapMarker(newParkItem);
                    }
                    break;
                // Offered when the saved city differs from the located one. Choosing the right
                // button rewrites the city keys under the TEMP, DEFAULT and FOREVER filter
                // prefixes to the located city, then starts a new location round.
                case 20://弹框确认是否切换城市
                    DialogContent dialogContent = new DialogContent();
                    dialogContent.message = "定位到您在" + EdConstants.mLocalCity + ",是否切换至该城市?";
                    dialogContent.left_btn = "取消";
                    dialogContent.right_btn = "切换";

                    DialogUtils.showChargeDialog(getActivity(), dialogContent, null,
                            new DialogUtils.ChargeDialogInfo() {
                                @Override
                                public void rightResultCode(int code) {
                                    // 默认城市
                                    SPUtils.removeOr(fv.DIVISION_TEMP + "city_name_temp_temp");
                                    SPUtils.removeOr(fv.DIVISION_DEFAULT + "city_name_temp_temp");
                                    // 当前置顶城市
                                    SPUtils.removeOr(fv.DIVISION_TEMP + "city_name");
                                    SPUtils.removeOr(fv.DIVISION_DEFAULT + "city_name");
                                    SPUtils.removeOr(fv.DIVISION_FOREVER + "city_name");

                                    // Each key is removed before it is saved again, so the located
                                    // city replaces any old value rather than being merged with
                                    // it.
                                    SPUtils.saveStringOr(fv.DIVISION_TEMP + "city_name", EdConstants.mLocalCity);
                                    SPUtils.saveStringOr(fv.DIVISION_DEFAULT + "city_name", EdConstants.mLocalCity);
                                    SPUtils.saveStringOr(fv.DIVISION_FOREVER + "city_name", EdConstants.mLocalCity);

                                    SPUtils.saveStringOr(fv.DIVISION_TEMP + "city_name_temp_temp", EdConstants.mLocalCity);
                                    SPUtils.saveStringOr(fv.DIVISION_DEFAULT + "city_name_temp_temp", EdConstants.mLocalCity);
                                    // 重新定位
                                    beginLocation();
                                }

                                @Override
                                public void leftResultCode(int code) {

                                }
                            });
                    break;
                // Fills the detail panel with the site fetched by startParkDetails; the panel is
                // filled on the main thread because the reply handler posts it here.
                case 21:
                    suspendMenu((ParkBatt.ParkItem) msg.obj);

                    break;
                // Changed-site data arrived; queues NEW_DATA_SAVE on the background thread,
                // recreating the thread when it is gone, so the changes are merged and written
                // back to the cache.
                case 22:
                    if (timeHandler != null) {// 用户数据完成
                        Message message = timeHandler.obtainMessage();
                        message.what = timeHandler.NEW_DATA_SAVE;
                        timeHandler.sendMessage(message);
                    } else {
                        initThreadHandler();
                        Message message = timeHandler.obtainMessage();
                        message.what = timeHandler.NEW_DATA_SAVE;
                        timeHandler.sendMessage(message);
                    }
                    break;
            }
        }

    };


    /**
     * 当前有停车场的所有数据
     **/
    private List<NewParkItem.ItemsBean> parkAllList = new ArrayList<NewParkItem.ItemsBean>(); //停车数据类
    /**
     * Bike marker currently drawn big. Its attached object is the site bean, which
     * initPreBikeMarker and hideBikeMarker use to rebuild the small icon.
     */
    private Marker bikeMarker;
    /**
     * Latest list of matching ids, parsed from the cached body, from a point response, or from
     * requestSort's reply. initSort keeps only the sites whose ids appear in it.
     */
    private IdsFilter idsFilter;
    private ImageButton mBtnParkMap;
    private ImageButton mBtnSearchIcon;
    private CameraUpdate mCameraUpdate;
    /**
     * Screen the charge buttons open. setCharingIcon and setScanClass switch it by order state,
     * and it falls back to ScanChargeAct when there is no active order.
     */
    private Class<? extends Activity> mScanCharge = ScanChargeAct.class;// 充电页面
    private Marker mFailedMark;
	/**
	 * Marker at the fallback or offline start point; it and mFailedMark share the location icon
	 * built by initOpitions but live in separate fields so each can be removed on its own.
	 */
	private Marker mFirstMark;/*标记*/
    private ImageView mIvChargeIcon;
    private ImageButton mIvHidePager;
    private ImageView mIvParkIn;
    private ImageView mIvSite;
    private View mListLoading;
    private LinearLayout mLlCharge;
    private LinearLayout mLlOperator;
    private LinearLayout mLlSelfOperator;
    //加载过程的view
    //各种View
    private View mLoading;
    /**
     * Single-shot location source created in setUpMap; results come back through onLocationGet and
     * onLocationFailed, and onDestroyView releases it.
     */
    private LocationTask mLocationTask;
    public PopupWindow mMorePopupWindow;
    private UiSettings mUiSettings;//定义一个UiSettings对象
    private List<ActivityItems.Acts> mapActs;// 地图上活动数据
	// Amap组件
    /**
     * 获取地图云图覆盖物
     **/
    private ClusterOverlay mPoiCloudOverlay;
    /**
     * 自行车图层
     **/
    private BikePoiOverlay mPoiOverlay;
    private LatLng mStartPosition;
    private TextView mTvCommonCount;
    private FontsTextView mTvChargeCommon;
    private FontsTextView mTvChargeExtra;
    private TextView mTvParkTitle;
    private FontsTextView mTvSearch;
    private String mPwd;
    private FontsTextView mTvParkOperator;
    private FontsTextView mTvParkCash;
    private FontsTextView mTvParkDistance;
    private FontsTextView mTvParkAddress;
    private FontsTextView mTvParkName;
    /**
     * 总桩数
     **/
    private FontsTextView mTvTotalOperator;
    /**
     * State text of the latest charge order, or default when there is none or the check failed.
     * setCharingIcon picks the button look and target from it.
     */
    private String STATE = "default";
    /**
     * Set by the charge broadcast from UserUtils.isAny(): true when it holds, false otherwise.
     * When true, setCharingIcon shows the plain scan button without looking at STATE.
     */
    private boolean isUser = false;// 判断服务器返回ids数据接口
    private boolean isStop = false;
    /**
     * List page counter sent as offset. Pull-to-refresh and the list button reset it to 1,
     * load-more raises it before the request, and a failed load-more lowers it again. The adapter
     * replaces its rows on page 1 and appends on any other page.
     */
    private int pageId = 1;  // 显示在在地图上面的车位第一页
    /**
     * Ordering values sent by requestSort as distance_order or appraisal_order; both stay at 0
     * here. A distance of 0 also lets the list adapter mark its first row as the nearest site.
     */
    private int distance = 0;
    private int appraisal = 0;

    /**
     * Together with distance being 0, lets the adapter tag the first list row as the nearest site
     * and record its id in latelyId.
     */
    private boolean isScoreClick = true;
	private boolean isSortRequest = true;/*排序*/
    /**
     * Both beans start as empty instances rather than null.
     */
    // 当前资源
    private NewParkItem.ItemsBean currentItem = new NewParkItem.ItemsBean();
    // 上次资源
    private NewParkItem.ItemsBean lastItem = new NewParkItem.ItemsBean();

    /**
     * 是否进行页面刷新
     */
    private boolean isrefresh = true;  // 车位接口 不进入 list判断

    /**
     * Registered twice: on the local broadcast manager for is.charging.icon, sent from onStart and
     * beginLocation, and on the activity for the charge-end action. It only acts while the search
     * bar is showing. In every case, showUpdateDialog is called first.
     */
    private BroadcastReceiver freshenChargingState = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            showUpdateDialog();
            if (ll_search.getVisibility() == View.VISIBLE) {
                // When isAny does not hold, a background check with showLoading false fetches the
                // order and updates the icon; otherwise the icon is reset to the plain scan state
                // without a request.
                if (!UserUtils.isAny()) {
                    isUser = false;
                    startTask(PageViewURL.CHECK_IS_CHARING, false);
                } else {
                    isUser = true;
                    setCharingIcon(false);
                }
            }
        }
    };
    /**
     * Puts the stored filter keys back to their defaults: sort removed, TEMP_STATE false and
     * FOREVER_STATE true. With EDIT_OVER set in the intent it then ends the whole app process.
     */
    private BroadcastReceiver freshenFilterState = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            SPUtils.removeOr(fv.DIVISION_TEMP + "SELECT_SORT");
            SPUtils.removeOr(fv.DIVISION_DEFAULT + "TEMP_STATE");
            SPUtils.saveBooleanOr(fv.DIVISION_DEFAULT + "TEMP_STATE", false);
            SPUtils.removeOr(fv.DIVISION_DEFAULT + "FOREVER_STATE");
            SPUtils.saveBooleanOr(fv.DIVISION_DEFAULT + "FOREVER_STATE", true);
            SPUtils.removeOr(fv.DIVISION_DEFAULT + "SELECT_SORT");
            // The process is killed only after the preferences above have been written, so the
            // next start begins with the default filter state.
            boolean booleanExtra = intent.getBooleanExtra("EDIT_OVER", false);
            if (booleanExtra) {
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        }
    };
    /**
     * Re-runs the recommended-activity check, so the popup can appear again after the car or bike
     * help is closed.
     */
    private BroadcastReceiver closeBikeOrCarHelp = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            isToady();
        }
    };
    /**
     * Runs when an overlay reports that all markers are added. It always clears the result flag
     * and the overlays; the city check, location cleanup, zoom and timing toast run only for a
     * round that left text in info, and clearing info afterwards makes later broadcasts skip that
     * part.
     */
    private BroadcastReceiver markerOver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            isResultShow = false;
            defaultView();
            long endTimeOverlay = System.currentTimeMillis();
            if (!(info.equals(""))) {
                if (isToday) {
                    startCityFilter();
                }
                // The location markers and circles are removed before zoomMap runs, so the camera
                // ends on the sites drawn for this round.
                removeLocation();
                zoomMap(newParkItem);
                info += "添加聚合和缩放所用时间:" + (endTimeOverlay - startTimeSort) + "ms\n";
                UIUtils.showIsToastSafe(info);
                info = "";
            }
        }
    };
    /**
     * Set to 1 by the switch to bike and to 0 by the switch to car. Of the shown methods,
     * hideMarkerAndView is the one that reads it, to leave the cluster flag alone while it is 1.
     */
    private int flags = 0;  //判断车还是单车界面 为0 车 flags=1单车 
    /**
     * Set when a panel or the arc menu opens for a site and cleared when the marker is shrunk
     * again.
     */
    public boolean isShow = false;
    /**
     * 0 before the list was used, 1 while the list is open, 2 after it was closed. onTouchEvent
     * hides the panel on map drags only for 0 or 2.
     */
    public int listFlag = 0; //地图到列表的标识，为0时表示正常，列表到地图的标识
    /**
     * Set by beginLocation in bike mode; the next addStoreMapMarker call runs
     * showBikeMarkerAndPager once and resets it to 0.
     */
    private int bikeFlag = 0;
    /**
     * Set the first time clusters are drawn; after that beginLocation takes the path that clears
     * the overlays for the mode and restarts location with mode-specific state.
     */
    private boolean isLocation = false;
    /**
     * 每次改变都去加载数据的类型
     **/
    private String forchange = "";
    /**
     * 免费充电桩返回的数据
     **/
    private String freeData = "";
    /**
     * Set when the activity popup is built. The next marker round or empty id reply then runs
     * startCityFilter once, which clears it again.
     */
    private boolean isToday = false;

    /**
     * Set when the filter screen returns a filter. While it stays set, onResume shows the map
     * spinner again; markerOver and an empty id reply clear it.
     */
    private boolean isResultShow = false;//返回的结果显示
	// first visible list item of the last scroll event
    private int oldVisibleItem = 0;
    /**
     * Touch flags written by the list's touch listener and read by its scroll listener together
     * with isStop.
     */
    private boolean isUp = false;
    private boolean isDown = false;
    // 用于选择默认状态的数据样式
    private RequestFilter mRequestFilter = new RequestFilter();
	/**
	 * Cluster merge distance handed to the ClusterOverlay constructor; the overlay groups markers
	 * that lie within this distance of each other.
	 */
	private int clusterSize = 80;//点的合并距离
    /**
     * 按下的点
     */
    int downX = 0;
    /**
     * The start point of the current map touch; onTouchEvent subtracts it from each move to
     * measure the drag.
     */
    int downY = 0;
    /**
     * 最小移动距离
     */
    int mMinDis = 5;
    /**
     * Row views cached by list position for FindParkAdapterNew. Once a position has been inflated,
     * the same view is returned for it on every later call, whatever convertView Android passes.
     */
    private HashMap<Integer, View> hashMap = new HashMap<Integer, View>();

	/**
	 * Set when an id list is available; MANAGE_DATA needs it together with isMapData before
	 * running initSort.
	 */
	private boolean isFilterData = false;

    /**
     * initData runs before inflation because it only reads the activity's intent. The view is
     * inflated with a null parent, and initMap must run here so the MapView gets the saved state
     * before getMap is used.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mAct = (MainActivity) getActivity();
        initData();
        mView = inflater.inflate(R.layout.park_fragment, null);
        initMap(savedInstanceState);
        return mView;
    }

    /**
     * MapView needs its lifecycle forwarded. onCreate here is matched by onResume, onPause,
     * onSaveInstanceState and onDestroy in the lifecycle methods below; aMap and its UI settings
     * are fetched once.
     */
    private void initMap(Bundle savedInstanceState) {
        mapView = (MapView) mView.findViewById(R.id.mapView);
        mapView.onCreate(savedInstanceState);
        if (aMap == null) {
            aMap = mapView.getMap();
            mUiSettings = aMap.getUiSettings();//实例化UiSettings类对象
        }
    }

    /**
     * Runs after the activity exists because initView looks up rg_tab and rl_main in
     * MainActivity's layout. setUpMap needs aMap from onCreateView, and registering the touch
     * listener lets MainActivity forward map touches to onTouchEvent.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView();
        setUpMap();
        initBC();

        ((MainActivity) getActivity()).registerOnAmapFragmentTouchListener(this);
        initError();
    }

    /**
     * Seeds the bike list from a serializable bike extra when the activity was started with
     * extras; the cast expects an ArrayList of site beans.
     */
    private void initData() {
        recordBundle = new Bundle();
        if (mAct.getIntent().getExtras() != null) {
            bikeParkList = (ArrayList<NewParkItem.ItemsBean>) mAct.getIntent().getExtras().getSerializable("bike");
        }
    }

    /**
     * Binds the map screen's buttons, shows either the first-launch placeholder or the spinner,
     * builds the list and panel, and starts the activity requests. initLoad must run first because
     * params and mLoading are used below.
     */
    private void initView() {
        rgTab = (RadioGroup) ((MainActivity) getActivity()).findViewById(R.id.rg_tab);
        rl_main = (RelativeLayout) ((MainActivity) getActivity()).findViewById(R.id.rl_main);
        if (mLoading == null) initLoad();

        listBottomPark = UIUtils.inflate(R.layout.list_bottom_park);
        listBottomParkBlank = UIUtils.inflate(R.layout.list_bottom_blank_park);
        rl_park_view = (RelativeLayout) mView.findViewById(R.id.rl_park_view);
        gl_right = (ImageButton) mView.findViewById(R.id.gl_right);
        rl_car = (RelativeLayout) mView.findViewById(R.id.rl_car);
        rl_bike = (RelativeLayout) mView.findViewById(R.id.rl_bike);
        rl_park_pile = (LinearLayout) mView.findViewById(R.id.rl_park_pile);
        rl_park_detail = (LinearLayout) mView.findViewById(R.id.rl_park_detail);
        rl_park_comment = (LinearLayout) mView.findViewById(R.id.rl_park_comment);
        rl_park_sence = (LinearLayout) mView.findViewById(R.id.rl_park_sence);
        btnActivities = (ImageButton) mView.findViewById(R.id.ibtn_activity);
        ibtn_filter = (ImageButton) mView.findViewById(R.id.ibtn_filter);
        btnScaleAdd = (ImageButton) mView.findViewById(R.id.ibtn_scale_add);
        btnScaleDesc = (ImageButton) mView.findViewById(R.id.ibtn_scale_desc);
        btnReLocation = (ImageButton) mView.findViewById(R.id.ibtn_relocation);
        btnCharge = (ImageButton) mView.findViewById(R.id.ibtn_charge);
        btnChargeBolt = (ImageButton) mView.findViewById(R.id.ibtn_charge_bolt);
        btnChargeBg = (RelativeLayout) mView.findViewById(R.id.ibtn_charge_bg);
        llLeftImage = (LinearLayout) mView.findViewById(R.id.ll_left_image);
        rl_acts_bar = (RelativeLayout) mView.findViewById(R.id.rl_acts_bar);
        viewfli = (ViewFlipper) mView.findViewById(R.id.viewfli);
        rl_close = (RelativeLayout) mView.findViewById(R.id.rl_close);
        fm_pager_item = (LinearLayout) mView.findViewById(R.id.fm_pager_item);
        suspend_view = (RelativeLayout) mView.findViewById(R.id.suspend_view);
        ibtn_help = (ImageButton) mView.findViewById(R.id.ibtn_help);
        rl_acts_pager = (RelativeLayout) mView.findViewById(R.id.rl_acts_viewpager);
        ll_search_park = (LinearLayout) mView.findViewById(R.id.ll_search_park);
        ll_search = (LinearLayout) mView.findViewById(R.id.ll_search);
        mTvSearch = (FontsTextView) mView.findViewById(R.id.ftv_search);
        am_menu = (ArcMenu) mView.findViewById(R.id.am_menu);
        // An empty LOCAL_TIME means there is no cached site list yet, so the full-screen
        // placeholder covers the map until the first points arrive; otherwise only the spinner is
        // shown.
        String localTime = SPUtils.getStringOr("LOCAL_TIME", "");
        if ("".equals(localTime)) {
            initMapView = ViewUtils.getInitMapView();
            rl_main.addView(initMapView, params);
        } else {
            ViewUtils.removeSelfFromParent(mLoading);
            rl_park_view.addView(mLoading, params);
        }
        //先判断是否是活动时段，然后发送查询请求
        isToady();
        initParkList();
        initParkGeneral();
        gl_right.setOnClickListener(this);
        ll_search_park.setOnClickListener(this);
        mTvSearch.setOnClickListener(this);
        btnScaleAdd.setOnClickListener(this);
        btnScaleDesc.setOnClickListener(this);
        btnReLocation.setOnClickListener(this);
        ibtn_help.setOnClickListener(this);
        btnActivities.setOnClickListener(this);
        am_menu.setOnClickListener(this);
        ibtn_filter.setOnClickListener(this);
        btnCharge.setOnClickListener(this);
        btnChargeBg.setOnClickListener(this);
        btnChargeBolt.setOnClickListener(this);
        rl_car.setOnClickListener(this);
        rl_bike.setOnClickListener(this);
        //去获取ACTS列表
        startActsTask(PageViewURL.ACTS_LIST);
        // Filter-bar setup is posted as message 7, so it runs on a later main-loop pass after this
        // method and the rest of onActivityCreated have finished.
        handler.sendEmptyMessage(7);
    }

    /**
     * 活动接口的调用
     */
    private void isToady() {
        // Fetches recommended activities; only a non-empty list goes on to the frequency check, so
        // an empty or failed reply shows no popup.
        TaskMgr.doGet(getActivity(), PageViewURL.RECOMMEND_ACTIVITIES, null, new DjHttpRespHandler(true) {
            @Override
            public void onSuccess(List<? extends BaseViewModel> list) {
                super.onSuccess(list);
                if (list != null && list.size() != 0) {
                    startGetActivityFrenquency(list);
                }
            }
        });
    }

    /**
     * 获取活动的频率接口调用
     */
    private void startGetActivityFrenquency(final List<? extends BaseViewModel> list) {
        // Decides whether to show the popup: val 0 shows it at most once per calendar day using
        // the is.acts.layout timestamp, val 1 shows it on every call with a non-empty list, and
        // any other value or a missing val shows nothing.
        TaskMgr.doGet(getActivity(), PageViewURL.GET_ACTIVITY_FREQUENCY, null, new DjHttpRespHandler(false) {
            @Override
            public void onSuccess(JSONObject jo) {
                super.onSuccess(jo);
                if (jo.has("val")) {
                    //val=0,每天首次；val=1，每时段首次
                    if ((jo.optString("val")).equals("0")) {
                        // A stored timestamp of 0 means the popup has not been shown yet, so it
                        // shows now and the current time is saved as the new timestamp.
                        if (SPUtils.getLong(getActivity(), "is.acts.layout", 0L) == 0L && (list != null || list.size() != 0 || !list.isEmpty())) {
                            setFirstLayout(list);
                            SPUtils.remove("is.acts.layout");
                            SPUtils.saveLong(getActivity(), "is.acts.layout", new Date().getTime());
                        } else {
                            // notToday is a field, so when the first branch runs it keeps whatever
                            // value an earlier response left in it.
                            aLong = SPUtils.getLong(getActivity(), "is.acts.layout", 0L);
                            notToday = TimeUtils.isNotToday(new Date(aLong));
                        }
                        // A timestamp from an earlier day shows the popup again and replaces the
                        // stored time; for example a timestamp from yesterday makes isNotToday
                        // true, and after saving, later calls today find it false.
                        if (notToday && (list != null || list.size() != 0 || !list.isEmpty())) {
                            setFirstLayout(list);
                            SPUtils.remove("is.acts.layout");
                            SPUtils.saveLong(getActivity(), "is.acts.layout", new Date().getTime());
                        }
                    } else if ((jo.optString("val")).equals("1")) {
                        if (list.size() != 0) {
                            setFirstLayout(list);
                        }
                    }
                }
            }

            @Override
            public void onFailure(Throwable ex) {
                super.onFailure(ex);
            }
        });
    }

    //初始化Loading和透明frameLayout
    private void initLoad() {
        // Creates the spinner, the shared match-parent params and the transparent layer. The
        // layer's root has a click listener, which makes it consume touches so the map underneath
        // does not react while the layer is shown.
        mLoading = ViewUtils.getLoadingView();
        params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        transparentView = LayoutInflater.from(getActivity()).inflate(R.layout.tranparent_view, null);
        RelativeLayout rl_parent = (RelativeLayout) transparentView.findViewById(R.id.rl_parent);
        rl_parent.setOnClickListener(this);
        rl_parent.setFocusable(true);
    }

    /**
     * 初始化停车场详情
     */
    private void initParkGeneral() {
        // Binds the detail panel's views once; showPagerAnim and suspendMenu later toggle and fill
        // them for each selected site.
        iv_map_park_loading = (ImageView) mView.findViewById(R.id.iv_map_park_loading);
        tv_map_park_net_error = (TextView) mView.findViewById(R.id.tv_map_park_net_error);
        tv_map_park_server_error = (TextView) mView.findViewById(R.id.tv_map_park_server_error);
        ll_rating = (LinearLayout) mView.findViewById(R.id.ll_rating);
        rl_address_navi = (LinearLayout) mView.findViewById(R.id.rl_address_navi);
        ll_park_detail = (LinearLayout) mView.findViewById(R.id.ll_park_detail);
        tv_recently = (TextView) mView.findViewById(R.id.tv_park_state);
        tv_build = (TextView) mView.findViewById(R.id.tv_park_state1);
        mTvParkName = (FontsTextView) mView.findViewById(R.id.tv_park_name);
        mTvParkOperator = (FontsTextView) mView.findViewById(R.id.tv_park_operator);
        mRbStarLevel = (RatingBar) mView.findViewById(R.id.rb_star_level);
        mTvCommonCount = (TextView) mView.findViewById(R.id.tv_comm_count);
        mIvSite = (ImageView) mView.findViewById(R.id.iv_site);
        mTvParkDistance = (FontsTextView) mView.findViewById(R.id.tv_park_distance);
        mTvParkAddress = (FontsTextView) mView.findViewById(R.id.tv_park_address);
        mLlCharge = (LinearLayout) mView.findViewById(R.id.ll_charge);
        mLlSelfOperator = (LinearLayout) mView.findViewById(R.id.ll_self_operator);
        mTvChargeExtra = (FontsTextView) mView.findViewById(R.id.tv_charge_extra);
        mTvChargeCommon = (FontsTextView) mView.findViewById(R.id.tv_charge_common);
        mLlOperator = (LinearLayout) mView.findViewById(R.id.ll_operator);
        mTvTotalOperator = (FontsTextView) mView.findViewById(R.id.tv_total_operator);
        mTvParkCash = (FontsTextView) mView.findViewById(R.id.tv_park_cash);
        ibtn_navi = (ImageButton) mView.findViewById(R.id.ibtn_navi);
        mIvParkIn = (ImageView) mView.findViewById(R.id.iv_park_in);

        ll_bike_detail = (LinearLayout) mView.findViewById(R.id.ll_bike_detail);
        tv_bike_pile_num = (FontsTextView) mView.findViewById(R.id.tv_bike_pile_num);
        tv_bike_free_pile = (FontsTextView) mView.findViewById(R.id.tv_bike_free_pile);
        tv_bike_cost = (FontsTextView) mView.findViewById(R.id.tv_bike_cost);
    }

    /**
     * Inflates the list layout off-screen. ActSwitchAnimTool later adds it to rl_park_view with an
     * animation anchored on gl_right, using white as both start and end colour.
     */
    private void initParkList() {
        parkListView = LayoutInflater.from(getActivity()).inflate(R.layout.amp_park_list, null);
        initParkListView(parkListView);
        parkListTool = new ActSwitchAnimTool(getActivity(), rl_park_view).target(gl_right)
                .setmColorStart(getResources().getColor(R.color.white)).setmColorEnd(getResources().getColor(R.color.white));
    }

    /**
     * Four receivers go on the local broadcast manager, and freshenChargingState is registered a
     * second time with the activity for the charge-end action. onDestroy unregisters all five
     * registrations, one call per registration.
     */
    private void initBC() {
        //广播接收 充电图标状态
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(freshenChargingState, new IntentFilter("is.charging.icon"));
        //广播接收 筛选状态
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(freshenFilterState, new IntentFilter("is.filter.state"));
        //广播接收 关闭车/桩帮助
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(closeBikeOrCarHelp, new IntentFilter("com.alterex.edgle.close.map.bike.car.help"));
        //广播接收之添加所有点
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(markerOver, new IntentFilter("MARKER_OVER"));
        //充电结束广播
        getActivity().registerReceiver(freshenChargingState, new IntentFilter("com.alterex.edgle.action.charge_end"));
    }

	/**
	 * Display size in pixels from the window's default display; used to size the activity popup to
	 * the full screen and the help dialog to 80% of its width.
	 */
	public int getScreenHeight() {
        @SuppressWarnings("deprecation")
		DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindow().getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.heightPixels;
    }
	public int getScreenWidth() {
		@SuppressWarnings("deprecation")
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindow().getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;
    }
	/**
	 * Builds the list's error and empty views once. The refresh button on netView is wired here to
	 * pull-to-refresh, replacing the relocate listener that getEmptyView put on the same button.
	 */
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
	/**
	 * Retry path of the server error view: shows the list spinner and reloads the first page for
	 * the current mode. In bike mode the rows are cleared and the list scrolled to the top first;
	 * the empty catch covers parkItemList still being null.
	 */
	private void requesrListData() {
		ViewUtils.removeSelfFromParent(mListLoading);
		rl_refresh.addView(mListLoading, params);
		if (rl_car.getVisibility() == View.VISIBLE) {
			// Called with isFirst true and isPull false, a combination that neither rendering
			// branch in searchParkPiles' success handler matches, so the reply updates
			// parkItemList and removes the spinners.
			searchParkPiles(myLocation, PageViewURL.PARKING_AREAS_ALL, pfl_refresh, true, false);
		} else if (rl_bike.getVisibility() == View.VISIBLE) {
			try {
				parkItemList.clear();
			} catch (Exception e) {
			}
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
		page_bt.setVisibility(View.VISIBLE);
		page_bt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startSingleLocate();
			}
		});
		return mEmpty;
	}
	/**
	 * Binds the list header and controls. carOrBike is first derived here from which mode button
	 * is visible, before the filter bar is configured with it.
	 */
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
	/**
	 * Pushes the mode, address and located city into the filter bar and wires its callbacks. The
	 * key callback stores the chosen filter, shows the map spinner, reloads an open list, and for
	 * the current mode tears down the overlay and clears the map before requesting the matching
	 * ids.
	 */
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
				mRequestFilter = requestFilter;
				handler.sendEmptyMessage(17);
				// rl_refresh being visible is taken as the list being on screen, so the list also
				// reloads with the new filter.
				if (rl_refresh.getVisibility() == View.VISIBLE) {
					pfl_refresh.autoRefresh();
				}
				// 车模式下
				if (rl_car.getVisibility() == View.VISIBLE) {
					// aMap.clear removes every marker and circle, including the location marker;
					// the empty-reply path of requestSort draws the location marker again.
					if (mPoiCloudOverlay != null) {
						mPoiCloudOverlay.over = 0;
						mPoiCloudOverlay.flag = 3;
						mPoiCloudOverlay.onDestroy();
						aMap.clear();
					}
					// The filter's ranger is sent as kms_range; the reply feeds MANAGE_DATA, which
					// filters the cached sites by the returned ids.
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
				// While the filter dropdown is open the car and bike tabs are hidden and the
				// setting is refreshed for the current mode; closing it shows the tabs again.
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
	/**
	 * Header and footer both use the material refresh view, so pulling down reloads page one and
	 * pulling up loads the next page for the current mode.
	 */
	private void initParkRefresh() {
		MaterialHeader refreshHead = UIUtils.getRefreshView(getActivity(), pfl_refresh);
		pfl_refresh.setHeaderView(refreshHead);
		pfl_refresh.addPtrUIHandler(refreshHead);
		refreshFooter = UIUtils.getRefreshView(getActivity(), pfl_refresh);
		pfl_refresh.setFooterView(refreshFooter);
		pfl_refresh.addPtrUIHandler(refreshFooter);
		pfl_refresh.setPtrHandler(new PtrDefaultHandler2() {
			@Override
			public void onLoadMoreBegin(PtrFrameLayout frame) {
				// pageId is raised before the request; if it fails, searchParkPiles lowers it
				// again because both isFirst and isPull are false for load-more.
				pageId++;
				if (rl_car.getVisibility() == View.VISIBLE) {
					searchParkPiles(myLocation, PageViewURL.PARKING_AREAS_ALL, pfl_refresh, false, false);
				} else if (rl_bike.getVisibility() == View.VISIBLE) {
					searchParkPiles(myLocation, PageViewURL.BIKE_PARKING_AREAS_ALL, pfl_refresh, false, false);
				}
			}
			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				pageId = 1;
				if (rl_car.getVisibility() == View.VISIBLE) {
					searchParkPiles(myLocation, PageViewURL.PARKING_AREAS_ALL, pfl_refresh, false, true);
				} else if (rl_bike.getVisibility() == View.VISIBLE) {
					searchParkPiles(myLocation, PageViewURL.BIKE_PARKING_AREAS_ALL, pfl_refresh, false, true);
				}
			}
			@Override
			public boolean checkCanDoLoadMore(PtrFrameLayout frame, View content, View footer) {
				// Load-more is armed only while isrefresh is true, i.e. after a full page of 10
				// rows; a shorter page or an empty load-more turns it off.
				return isrefresh ? PtrDefaultHandler2.checkContentCanBePulledUp(frame, content, footer) : false;
			}
			@Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                return PtrDefaultHandler2.checkContentCanBePulledDown(frame, content, header);
            }
		});
	}
	/**
	 * Hides or shows the car/bike tabs as the park list scrolls
	 */
	private void initParkScroll () {
		// Tabs hide when the first visible row index grows and reappear when it shrinks, with
		// equal indexes leaving them alone; scrolling from row 3 to 4 hides them, from 4 to 2
		// shows them. The touch listener returns false so the list still scrolls normally.
		find_park_list.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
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
				if(firstVisibleItem > oldVisibleItem) {
					rgTab.setVisibility(View.GONE);
				} else if ( firstVisibleItem < oldVisibleItem) {
					rgTab.setVisibility(View.VISIBLE);
				} else if (firstVisibleItem > oldVisibleItem && (isUp || isDown)) {
					rgTab.setVisibility(View.GONE);
				} else if (firstVisibleItem > oldVisibleItem && isStop) {
					rgTab.setVisibility(View.GONE);
				}
				oldVisibleItem = firstVisibleItem;
			}
		});
	}
	/**
	 * Two separate spinners are created; mListLoading is the one placed in the list area by the
	 * list requests.
	 */
	private void initParkLoadingView() {
		listLoading = ViewUtils.getLoadingView();
		mListLoading = ViewUtils.getLoadingView();
	}
	/**
	 * list style for parkList listview
	 */
	private void initParkListView() {
		// The list starts hidden; the open animation's end callback in onClick makes it visible.
		find_park_list.setVisibility(View.GONE);
		find_park_list.setDividerHeight(UIUtils.dip2px(0.33));
		find_park_list.setPadding(0, 0, 0, 0);
	}
	/**
	 * 初始化地图及参数配置
	 */
	public void setUpMap() {
		// 初始化单次定位类
		mLocationTask = new LocationTask(getActivity());
		// Wires location and map callbacks and locks tilt, rotation and the built-in zoom buttons.
		// When the fragment starts offline, the camera moves to the last saved fix, or to a fixed
		// default point with a marker when none is saved.
		mLocationTask.setOnLocationGetListener(this);
		aMap.setOnMapLoadedListener(this);
		// A tap on empty map shrinks the selected marker and hides the panel for the current mode.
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
		mUiSettings.setTiltGesturesEnabled(false);
		mUiSettings.setRotateGesturesEnabled(false);
		mUiSettings.setZoomControlsEnabled(false);
		String lastLocation = SPUtils.getString(getActivity(), "lastlocation", null);
		// Every branch in this class that finds getAPNType equal to -1 reacts with the net_Error
		// toast or a network fallback, so -1 is treated here as no connection.
		if (Utils.getAPNType(getActivity()) == -1) {
			if (lastLocation != null) {
				latlng = getLatlng(lastLocation);
				aMap.animateCamera(getCameraUpdate(latlng));
			} else {
				aMap.moveCamera(getCameraUpdate(new LatLng(31.230416, 121.473701)));
				addFirstLocationMarker(new LatLng(31.230416, 121.473701));
			}
		}
	}
	/**
	 * 自定义定位Marker MarkerOptions
	 */
	private MarkerOptions initOpitions(LatLng location) {
		// Location icon used by the first, failed and current-position markers: the shape drawable
		// is rendered to a bitmap and scaled to 20 by 20 dp.
		MarkerOptions markerOptions = new MarkerOptions();
		markerOptions.position(location);
		Bitmap locationBitmap = ImageUtils.drawableToBitmap(getResources().getDrawable(R.drawable.location_marker_shape));
		markerOptions.icon(BitmapDescriptorFactory.fromBitmap(ImageUtils.zoomBitmap(locationBitmap, UIUtils.dip2px(20), UIUtils.dip2px(20))));
		return markerOptions;
	}
	/**
	 * 设置地图页面显示Activity
	 */
	private void startActsTask(PageViewURL pvu) {
		// The bar stays hidden until a type 0 list arrives. The cast to ActivityItems.Acts runs
		// inside a try, so a payload of another type leaves the bar hidden.
		rl_acts_bar.setVisibility(View.GONE);
		RequestParams params = new RequestParams();
		params.put("type", 0);
		TaskMgr.doGet(getActivity(), pvu, params, new DjHttpRespHandler(true) {
			@Override
			public void onSuccess(List<? extends BaseViewModel> list) {
				super.onSuccess(list);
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
		// Adds one flipper page per activity, showing its tag only when tag_name is not empty,
		// then starts flipping with the push-up animations. The click listener is removed first
		// and set again only after the pages are added.
		if (mapActs == null || mapActs.size() == 0) {
			rl_acts_bar.setVisibility(View.GONE);
			return;
		}
		rl_acts_bar.setVisibility(View.VISIBLE);
		viewfli.setOnClickListener(null);
		for (ActivityItems.Acts act : mapActs) {
			View actView = UIUtils.inflate(R.layout.item_activities_map_top);
			TextView tv = (TextView) actView.findViewById(R.id.tv_activity_map);
			// tag_name（可能有值，可能没值）。
			TextView tv_tag_map  = (TextView) actView.findViewById(R.id.tv_tag_map);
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
		viewfli.startFlipping();
	}
	/**
	 * Sending is.charging.icon here makes freshenChargingState refresh the charge button each time
	 * the fragment starts.
	 */
	@Override
	public void onStart() {
		super.onStart();
		isVisible = true;
		LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent("is.charging.icon"));
	}
	/**
	 * A pending filter result shows the map spinner again; the charge_end.one broadcast is sent
	 * system-wide, and mapView must get onResume to resume drawing.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if (isResultShow) {
			handler.sendEmptyMessage(17);
		}
		getActivity().sendBroadcast(new Intent("com.alterex.edgle.action.charge_end.one"));
		mapView.onResume();
	}

    /**
     * Checks the user's charge orders. showLoading marks a tap-started check: it is dropped while
     * another is in flight, its spinner is removed when it ends, and setCharingIcon or
     * setScanClass may then open the matching charge screen. Background checks pass false and only
     * update the icon.
     */
    private void startTask(final PageViewURL pvu, final boolean showLoading) {
        if (showLoading && isScan) {
            return;
        }

        isScan = true;
        TaskMgr.doGet(getActivity(), pvu, null, new DjHttpRespHandler(false) {

            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                isScan = false;
                if (myLocation != null && showLoading) {
                    ViewUtils.removeSelfFromParent(mLoading);
                }
                // Any successful reply clears the shared mIsService flag, so the server error
                // view's retry button reloads on the next tap instead of only showing a toast.
                EightAsyncHttpResponseHandler.mIsService = false;
                try {
                    JSONObject jo = new JSONObject(response);
                    // A body with a code field is treated as an error reply: codes 404, 401 and
                    // 995 reset STATE to default, other codes keep the previous state, and the
                    // icon is refreshed in both cases.
                    if (jo.has("code")) {
                        if (jo.optInt("code") == 404
                                || jo.optInt("code") == 401
                                || jo.optInt("code") == 995) {
                            STATE = "default";
                        }
                        setCharingIcon(showLoading);
                    } else {
                        // Without a code field the body is parsed as an order list, and its first
                        // item is taken as the user's latest order.
                        Gson gson = new Gson();
                        recordBundle = new Bundle();
                        ChargeOrders mCharging = gson.fromJson(response,
                                ChargeOrders.class);
                        // setCharingIcon runs with false so the icon updates without opening
                        // anything; setScanClass then chooses the target and opens it when
                        // showLoading was set.
                        if (null != mCharging.items
                                && mCharging.items.size() > 0) {
                            order = mCharging.items.get(0);
                            STATE = order.state;
                            setCharingIcon(false);
                            setScanClass(order, showLoading);

                        } else {
                            STATE = "default";
                            setCharingIcon(showLoading);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    STATE = "default";
                    setCharingIcon(showLoading);
                }
            }

            // The failure paths leave STATE and the icon unchanged. Like onSuccess, they clear isScan
            // and remove the loading view; they also clear isChargeState.
            @Override
            public void onFailure(Throwable ex) {
                super.onFailure(ex);
                UIUtils.showToastSafe(getString(R.string.net_Error));
                isChargeState = false;
                isScan = false;
                if (myLocation != null && showLoading) ViewUtils.removeSelfFromParent(mLoading);
            }

            @Override
            public void onNetworkError(Context context, ErrorType error) {
                super.onNetworkError(context, error);
                UIUtils.showToastSafe(getString(R.string.net_Error));
                isChargeState = false;
                isScan = false;
                if (myLocation != null && showLoading) ViewUtils.removeSelfFromParent(mLoading);
            }

            @Override
            public void onServerError() {
                super.onServerError();
                UIUtils.showToastSafe(getString(R.string.net_service_error));
                isChargeState = false;
                isScan = false;
                if (myLocation != null && showLoading) ViewUtils.removeSelfFromParent(mLoading);
            }

        });
    }

    /**
     * 扫码按钮状态显示
     *
     * @param openScreen
     */
    protected void setCharingIcon(boolean openScreen) {
        // Chooses the charge button's look and target from isUser and STATE, and with openScreen
        // true starts that target. Request and ready states leave the button untouched, and any
        // other state besides default changes nothing either.
        if (myLocation != null) {
            ViewUtils.removeSelfFromParent(mLoading);
        }
        if (find_park_list.getVisibility() == View.GONE) {
            btnChargeBg.setVisibility(View.VISIBLE);
        }
        if (isUser) {
            mScanCharge = ScanChargeAct.class;
            btnCharge.setVisibility(View.GONE);
            btnChargeBolt.setVisibility(View.GONE);
            // 清除按钮动画
            btnCharge.clearAnimation();
            btnChargeBolt.clearAnimation();
            btnChargeBg.setBackground(getResources().getDrawable(
                    R.drawable.charge_map_btn));
        } else {
            if (find_park_list.getVisibility() == View.GONE) {
                btnChargeBg.setVisibility(View.VISIBLE);
            }
            // The charging state shows the flashing bolt with the alpha animation; orders whose
            // pile type is bike_pile get their own background.
            if (STATE.equals(getResources().getString(
                    R.string.charge_order_charging
            ))) {
                mScanCharge = ChargingNewActivity.class;
                btnCharge.clearAnimation();
                btnCharge.setVisibility(View.GONE);
                btnChargeBolt.setVisibility(View.VISIBLE);
                if("bike_pile".equals(order.charging_pile.type)){//bike_pile 充电中使用单独的背景
                    btnChargeBg.setBackgroundResource(R.drawable.juniorcaptain_map_btn);
                }else{
                    btnChargeBg.setBackgroundResource(R.drawable.charging_map_bg);
                }
                btnChargeBolt.setImageResource(R.drawable.flash_gif_bg);
                // 加载动画
                Animation operatingAnim = AnimationUtils.loadAnimation(
                        getActivity(),
                        R.anim.charge_alpha
                );
                LinearInterpolator lin = new LinearInterpolator();
                operatingAnim.setInterpolator(lin);
                btnChargeBolt.setAnimation(operatingAnim);
            } else if (STATE.equals("预约成功")) {
                mScanCharge = AppointmentChargeActivity.class;
                btnChargeBolt.clearAnimation();
                btnChargeBolt.setVisibility(View.GONE);
                btnCharge.setVisibility(View.VISIBLE);
                btnChargeBg
                        .setBackgroundResource(R.drawable.timing_hover_btn);
                btnCharge.setImageResource(R.drawable.pointer_sport);
                // 加载动画
                Animation operatingAnim = AnimationUtils.loadAnimation(
                        getActivity(),
                        R.anim.rotate_anim
                );
                LinearInterpolator lin = new LinearInterpolator();
                operatingAnim.setInterpolator(lin);
                btnCharge.setAnimation(operatingAnim);
            } else if (STATE.equals(getResources().getString(
                    R.string.charge_order_request
            ))
                    || STATE.equals(getResources().getString(
                    R.string.charge_order_ready
            ))) {
                // 请求中或就绪状态不改变按钮

            } else {
                // Only default resets the button to the plain scan look with ScanChargeAct as its
                // target.
                if ("default".equals(STATE)) {
                    mScanCharge = ScanChargeAct.class;
                    btnCharge.setVisibility(View.GONE);
                    btnChargeBolt.setVisibility(View.GONE);
                    btnCharge.clearAnimation();
                    btnChargeBolt.clearAnimation();
                    btnChargeBg.setBackground(getResources().getDrawable(
                            R.drawable.charge_map_btn));

                }
            }
            // Targets other than the scan screen open without a permission check; once a screen is
            // launched isChargeState is cleared so the bolt can start a new check later.
            if (openScreen) {
                // 扫码页需要摄像头权限，没有权限时先弹框
                if (!mScanCharge.equals(ScanChargeAct.class)
                        || PermissionUtils.isGrantedAllPermission(
                        getActivity(),
                        EdConstants.cameraPer,
                        "摄像",
                        false
                )) {
                    UIUtils.startActivity(getActivity(), mScanCharge, false);
                    isChargeState = false;
                } else {
                    showChargeDialog(
                            getActivity(), getString(R.string.camera_access_msg),
                            getString(R.string.cancel), getString(R.string.confirm)
                    );
                }
            }
        }

    }

    /**
     * 扫码按钮 点击事件判断
     *
     * @param mOrder
     * @param openScreen
     */
    protected void setScanClass(ChargeOrders.ChargeOrder mOrder, boolean openScreen) {
        // Maps the order state to a screen and stores the order in recordBundle. Request or ready:
        // bike piles go to the charging screen with STATE promoted to charging, other piles to
        // ChargeStyleActivity. Ending or charging: bike piles go to the charging screen unless
        // is.intent.key.bike.sp is set, other piles go there directly. The appointment state goes
        // to AppointmentChargeActivity.
        recordBundle.putSerializable(
                "edconstants.extra.charge", mOrder
        );
        if (getString(R.string.charge_order_request).equals(mOrder.state)
                || getString(R.string.charge_order_ready).equals(mOrder.state)) {
            if (order.charging_pile.type.equals("bike_pile")) {

                isChargingAct = true;
                mScanCharge = ChargingNewActivity.class;
                STATE = getResources().getString(R.string.charge_order_charging);
                if (openScreen) {
                    UIUtils.startActivity(getActivity(), mScanCharge, false,
                            recordBundle);
                    isChargeState = false;
                }
            } else {
                mScanCharge = ChargeStyleActivity.class;
                if (openScreen) {
                    UIUtils.startActivity(getActivity(), mScanCharge, false,
                            recordBundle);
                    isChargeState = false;
                }
            }
        } else if (getString(R.string.charge_order_ending)
                .equals(mOrder.state)
                || getString(R.string.charge_order_charging).equals(mOrder.state)) {

            if (mOrder.charging_pile.type.equals("bike_pile")) {
                // With the preference set, STATE becomes default and setCharingIcon(false) points
                // mScanCharge at ScanChargeAct, so openScreen then opens the scan screen with the
                // order bundle.
                boolean isBikeIntent = SPUtils.getBoolean(getActivity(), "is.intent.key.bike.sp", false);

                if (isBikeIntent) {
                    STATE = "default";
                    setCharingIcon(false);
                    if (openScreen) {
                        UIUtils.startActivity(getActivity(), mScanCharge,
                                false, recordBundle);
                        isChargeState = false;
                    }
                } else {
                    isChargingAct = true;
                    mScanCharge = ChargingNewActivity.class;
                    if (openScreen) {
                        UIUtils.startActivity(getActivity(), mScanCharge,
                                false, recordBundle);
                        isChargeState = false;
                    }
                }

            } else {
                isChargingAct = true;
                mScanCharge = ChargingNewActivity.class;
                if (openScreen) {
                    UIUtils.startActivity(getActivity(), mScanCharge, false,
                            recordBundle);
                    isChargeState = false;
                }
            }

        } else if ("预约成功".equals(mOrder.state)) {
            mScanCharge = AppointmentChargeActivity.class;
            if (openScreen) {
                UIUtils.startActivity(getActivity(), mScanCharge, false,
                        recordBundle);
                isChargeState = false;
            }
        }
    }

    /**
     * mapView.onPause mirrors the onResume call above; setting isScan keeps a tap-started check
     * from running while the fragment is paused.
     */
    @Override
    public void onPause() {
        super.onPause();
        // 暂停时不再查询充电状态
        isScan = true;
        mapView.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        /**
         * 保存地图当前的状态
         */
        mapView.onSaveInstanceState(outState);
    }

    /**
     * Releases the map, the location client and the cluster overlay together with the view;
     * handlers, the background thread and receivers stay until onDestroy.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mapView.onDestroy();
        if (mLocationTask != null) {
            mLocationTask.onDestroy();
        }
        if (mPoiCloudOverlay != null)
            mPoiCloudOverlay.onDestroy();
    }

    /**
     * Drops pending main-thread work, stops the background thread, puts the filter preferences
     * back to their defaults and unregisters every receiver that initBC registered.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        stopThreadHandler();
        if (fv != null) {
            SPUtils.removeOr(fv.DIVISION_TEMP + "SELECT_SORT");


            SPUtils.removeOr(fv.DIVISION_DEFAULT + "TEMP_STATE");
            SPUtils.saveBooleanOr(fv.DIVISION_DEFAULT + "TEMP_STATE", false);
            SPUtils.removeOr(fv.DIVISION_DEFAULT + "FOREVER_STATE");
            SPUtils.saveBooleanOr(fv.DIVISION_DEFAULT + "FOREVER_STATE", true);

            SPUtils.removeOr(fv.DIVISION_DEFAULT + "SELECT_SORT");

        }

        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(freshenChargingState);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(freshenFilterState);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(closeBikeOrCarHelp);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(markerOver);
        getActivity().unregisterReceiver(freshenChargingState);

    }
    /**
     * Each fix updates the shared constants and the lastlocation preference, redraws the location
     * marker, moves the camera and starts loading sites for the current mode. The first fix jumps
     * straight to zoom 16.5; later fixes animate to zoom 15.
     */
    @Override
    public void onLocationGet(PositionEntity entity) {

        rl_main.removeView(transparentView);// 去除遮罩层
        handler.removeMessages(6);// 移除定位超时的消息
        handler.removeCallbacks(runnable);// 移除定位超时的回调

        // EdConstants carries the fix, address and city for other screens; mSlideLocalState joins
        // district and city with a full-width comma.
        EdConstants.mLoacation = myLocation = new LatLng(entity.latitue,
                entity.longitude);
        EdConstants.mLocalState = entity.address;
        EdConstants.mLocalCity = entity.city;

        if (myLocation != null) {
            addLocationMarker(myLocation);
        }
        EdConstants.mSlideLocalState = entity.district + "，" + entity.city;

        // 缓存起点，以便重新请求路径使用
        RouteTask.getInstance(getActivity()).setStartPoint(entity);
        // 存储定位的经纬度
        SPUtils.remove(mAct, "lastlocation");
        // Saved as latitude&longitude, the form getLatlng splits on & to read back; a fix at 31.2,
        // 121.4 is stored as 31.2&121.4.
        SPUtils.saveString(
                getActivity(), "lastlocation",
                myLocation.latitude + "&" + myLocation.longitude
        );
        mStartPosition = new LatLng(entity.latitue, entity.longitude);
        cameraUpate = getLocateCameraUpdate(mStartPosition, 15);
        // 缩放级别16.5
        cameraSixteen = getLocateCameraUpdate(myLocation, 16.5f);
        // 首次定位直接移动镜头
        if (this.isFirst) {
            // On the first fix the cluster overlay flag is set to 1 before the camera jumps;
            // isFirst is then cleared so later fixes animate instead.
            if (mPoiCloudOverlay != null)
                mPoiCloudOverlay.flag = 1;
            aMap.moveCamera(cameraSixteen);

            this.isFirst = false;
        } else {
            aMap.animateCamera(cameraUpate);
        }

        // The mode is re-derived from the visible button and saved as charging_pile so other
        // screens can read it.
        if (rl_bike.getVisibility() == View.VISIBLE) {
            carOrBike = "bike";
        } else {
            carOrBike = "car";
        }
        SPUtils.remove("charging_pile");
        SPUtils.saveString("charging_pile", carOrBike);


        handler.sendEmptyMessage(7);


        // With a cache timestamp the sites come from the cache on the background thread, and
        // message 3 falls back to the network only when that cache is empty.
        String localTime = SPUtils.getStringOr("LOCAL_TIME", "");
        if ("".equals(localTime)) {
            //没有本地缓存时，直接请求附近的点
            if (rl_bike.getVisibility() == View.VISIBLE) {
                searchBikeParkPile(PageViewURL.BIKE_PARKING_MAP_ONLY_POINT);
            } else if (rl_car.getVisibility() == View.VISIBLE) {
                searchParkPile(PageViewURL.PARKING_MAP_ONLY_POINT);
            }
        } else {
            initHistory("LOCAL_TIME");
        }


    }

    /**
     * Starts a fresh background thread, resets info and asks GET_SP to read the cache. The key
     * passed is LOCAL_TIME itself: its value is the timestamp, and the timestamp is the key of the
     * cached JSON.
     */
    private void initHistory(String localTime) {//初始化缓存线程，再交给它读取缓存
        initThreadHandler();
        info = "开启了新的线程,旧事件停止\n";
        Message message = timeHandler.obtainMessage();
        message.what = timeHandler.GET_SP;
        message.obj = localTime;
        timeHandler.sendMessage(message);
    }

    /**
     * Tears down any previous thread first, so work still queued from an older round is dropped;
     * after that both fields are null and a new thread and handler are created.
     */
    private void initThreadHandler() {
        stopThreadHandler();
        if (handlerThread == null) {
            handlerThread = new HandlerThread("TIME_CONSUMING");
            handlerThread.start();
        }
        if(timeHandler == null){
            timeHandler = new TimeHandler(handlerThread.getLooper());
        }
    }

    /**
     * Setting timeHandler to null is what tells the other methods that no round is active;
     * quitting the thread drops any messages it had not yet processed.
     */
    private void stopThreadHandler() {
        if(timeHandler != null){
            timeHandler.removeCallbacksAndMessages(null);
            timeHandler = null;
        }
        if(handlerThread != null){
            handlerThread.quit();
            handlerThread = null;
        }
    }

    /**
     * Fetches the current free space per site for the mode. The body is kept in freeData and
     * merged into the site list on the background thread via message 4; network, server and other
     * failures clear the overlays and stop the background round.
     */
    private void requestFree() {



        long startTimeRequestFree = System.currentTimeMillis();





        RequestParams params = new RequestParams();
        TaskMgr.doGet(getActivity(), carOrBike.equals("car") ? PageViewURL.PARKING_FREE : PageViewURL.BIKE_PARKING_FREE, params, new DjHttpRespHandler(false) {
            @Override
            public void onNetworkError(Context context, ErrorType error) {
                super.onNetworkError(context, error);
                UIUtils.showToastSafe(R.string.load_park_error);
                defaultView();
            }

            @Override
            public void onFailure(Throwable error) {
                super.onFailure(error);
                UIUtils.showToastSafe(R.string.load_park_error);
                defaultView();
            }

            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);

                // Several responses call showUpdateDialog before using their body, so it runs
                // again each time one of them succeeds.
                showUpdateDialog();

                long endTime = System.currentTimeMillis();
                info = info + "请求最新的空闲端口数时间：" + (endTime - startTimeRequestFree) + "ms\n";

                UIUtils.showIsToastSafe(info);


                // freeData must be stored before message 4 is sent, because MANAGE_FREE reads the
                // field instead of the message.
                isFreeData = true;
                freeData = content;
                handler.sendEmptyMessage(4);
            }

            @Override
            public void onServerError() {
                super.onServerError();
                defaultView();
            }

        });
    }

    private void requestForchange() {
        long startTime = System.currentTimeMillis();
        RequestParams params = new RequestParams();
        // The cached timestamp is sent as change_dt so the server returns only sites changed after
        // it; with no cache the value is an empty string.
        params.put("change_dt", SPUtils.getStringOr("LOCAL_TIME",""));
        TaskMgr.doGet(
                getActivity(), carOrBike.equals("car") ? PageViewURL.PARKING_FORCHANGE : PageViewURL.BIKE_PARKING_FORCHANGE, params,
                new DjHttpRespHandler(false) {
                    @Override
                    public void onNetworkError(Context context, ErrorType error) {
                        super.onNetworkError(context, error);
                        UIUtils.showToastSafe(R.string.load_park_error);
                        defaultView();
                    }

                    @Override
                    public void onFailure(Throwable error) {
                        super.onFailure(error);
                        UIUtils.showToastSafe(R.string.load_park_error);
                        defaultView();
                    }

                    @Override
                    public void onSuccess(String content) {
                        super.onSuccess(content);
                        long endTime = System.currentTimeMillis();
                        info = info + "请求发生变化的桩时间：" + (endTime - startTime) + "ms\n";
                        UIUtils.showIsToastSafe(info);
                        EightAsyncHttpResponseHandler.mIsService = false;
                        isForchange = true;
                        forchange = content;

                        // Only a non-empty change list triggers message 22, which merges the
                        // changes and rewrites the cache; an empty list leaves the cache as it
                        // was.
                        NewParkItem temp = new Gson().fromJson(content, NewParkItem.class);
                        if(temp.items.size() != 0){
                            handler.sendEmptyMessage(22);// 数据开始变动了
                        }

                    }

                    @Override
                    public void onServerError() {
                        super.onServerError();
                        defaultView();
                    }
                });
    }


    /**
     * 将数据以 JSON 存入缓存，并以 updated_at 作为新的 LOCAL_TIME
     *
     * @param newParkItem
     * @param updated_at
     */
    private void initJsonData(List<NewParkItem.ItemsBean> newParkItem, int updated_at) {

            // Replaces the cache: drops the JSON stored under the old timestamp key, stores the
            // new timestamp under LOCAL_TIME and writes the list under that new key.
            String key = SPUtils.getStringOr("LOCAL_TIME","");
            SPUtils.removeOr(key);
            SPUtils.removeOr("LOCAL_TIME");

            String keyNew = updated_at + "";
            SPUtils.saveStringOr("LOCAL_TIME", keyNew);
            // Serialized with lower-case-with-underscores naming, so a camelCase field such as
            // freeSpace would be written as free_space, while fields already written with
            // underscores keep their names. The list is wrapped in an items object with empty meta
            // and references so GET_SP can parse it back as NewParkItem.
            String toJson = toJson(newParkItem, 2);
            SPUtils.saveStringOr(keyNew, "{\n    \"items\": " + toJson + ",\n    \"meta\": {},\n    \"references\": []\n}");

    }

	/**
	 * Key 1 uses default Gson field names, key 2 converts camelCase names to lower case with
	 * underscores, and any other key returns an empty string.
	 */
	private String toJson(Object json,int key){
		String jsonResult = "";
		switch (key){
			case 1:
				Gson gson = new Gson();
				//转换成json
				jsonResult = gson.toJson(json);
				break;
			case 2:
				Gson mGson = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create();
				jsonResult = mGson.toJson(json);
				break;
		}
		return  jsonResult;

	}

	/**
	 * Fetches all car points. The same body is parsed twice, once as the id list and once as
	 * sites, so a successful reply makes both MANAGE_DATA conditions true and the filter runs on
	 * this reply alone.
	 */
	private void searchParkPile(PageViewURL pvu){
		TaskMgr.doGet(getActivity(), pvu, null, new DjHttpRespHandler(false) {
			@Override
			public void onSuccess(String result) {
				super.onSuccess(result);
				showUpdateDialog();
				EightAsyncHttpResponseHandler.mIsService = false;
				idsFilter = new Gson().fromJson(result, IdsFilter.class);
				isFilterData = true;

				NewParkItem mPark = new Gson().fromJson(result,
						NewParkItem.class);
				List<NewParkItem.ItemsBean> mItems = mPark.items;
				if (mItems != null && mItems.size() > 0) {
					String oldTime = SPUtils.getStringOr("LOCAL_TIME", "");
					SPUtils.removeOr(oldTime);
					// The first item's updated_at becomes the cache key: with updated_at 1500 the
					// body is stored under key 1500 and LOCAL_TIME becomes 1500, after the entry
					// of the previous timestamp is deleted.
					String tempKey = mItems.get(0).updated_at + "";
					SPUtils.removeOr("LOCAL_TIME");
					SPUtils.saveStringOr("LOCAL_TIME", tempKey);
					SPUtils.removeOr(tempKey);
					SPUtils.saveStringOr(tempKey, result);

					isMapData = true;
					parkAllList = mItems;
					gl_right.setVisibility(View.VISIBLE);
                    recentParkItem = getRecentPark(parkAllList);
					lastItem = recentParkItem;
					if (timeHandler != null) {
						Message msg = timeHandler.obtainMessage();
						msg.what = timeHandler.MANAGE_DATA;
						timeHandler.sendMessage(msg);
					} else {
						initThreadHandler();
						Message msg = timeHandler.obtainMessage();
						msg.what = timeHandler.MANAGE_DATA;
						timeHandler.sendMessage(msg);
					}
				}
			}

			@Override
			public void onFailure(Throwable error) {
				super.onFailure(error);
				UIUtils.showToastSafe(R.string.load_park_error);
				defaultView();
			}

			@Override
			public void onNetworkError(Context c, ErrorType errorType) {
				super.onNetworkError(c, errorType);
				defaultView();
			}

			@Override
			public void onServerError() {
				super.onServerError();
				defaultView();
			}
		});
	}

	//    获取共享单车的停车桩
    private void searchBikeParkPile(PageViewURL pvu) {
        // Bike counterpart of searchParkPile. It empties bikeParkList before parsing, so the
        // previous bike list is gone even when the reply has no items.
        TaskMgr.doGet(getActivity(), pvu, null, new DjHttpRespHandler(true) {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);

                showUpdateDialog();
                EightAsyncHttpResponseHandler.mIsService = false;
                if (bikeParkList != null) {
                    bikeParkList.clear();
                }
                idsFilter = new Gson().fromJson(result, IdsFilter.class);
                isFilterData = true;

                NewParkItem mPark = new Gson().fromJson(result,
                        NewParkItem.class);
                List<NewParkItem.ItemsBean> mItems = mPark.items;
                if (mItems != null && mItems.size() > 0) {
                    String tempKey = mItems.get(0).updated_at + "";
                    String oldTime = SPUtils.getStringOr("LOCAL_TIME", "");
                    SPUtils.removeOr(oldTime);
                    SPUtils.removeOr("LOCAL_TIME");
                    SPUtils.saveStringOr("LOCAL_TIME", tempKey);
                    SPUtils.removeOr(tempKey);
                    SPUtils.saveStringOr(tempKey, result);
                    isMapData = true;
                    bikeParkList = mItems;
                    if (timeHandler != null) {
                        Message msg = timeHandler.obtainMessage();
                        msg.what = timeHandler.MANAGE_DATA;
                        timeHandler.sendMessage(msg);
                    } else {
                        initThreadHandler();
                        Message msg = timeHandler.obtainMessage();
                        msg.what = timeHandler.MANAGE_DATA;
                        timeHandler.sendMessage(msg);
                    }
                }
            }

            @Override
            public void onFailure(Throwable error) {
                super.onFailure(error);
                defaultView();
                UIUtils.showToastSafe(getResources().getString(
                        R.string.net_Error));
            }

            @Override
            public void onServerError() {
                super.onServerError();
                defaultView();
                UIUtils.showToastSafe(getResources().getString(
                        R.string.net_service_error));
            }


            @Override
            public void onNetworkError(Context c, ErrorType errorType) {
                super.onNetworkError(c, errorType);
                defaultView();
                UIUtils.showToastSafe(getResources().getString(
                        R.string.net_Error));
            }
        });
    }

    //移动地图并查找最近停车点的标记
    private void showBikeMarkerAndPager() {
        // Removes the blocking layer, moves to the zoom 15 camera and finds the nearest bike site;
        // it then scans the bike markers for the one carrying that site's id and stops at the
        // first match.
        rl_main.removeView(transparentView);
        aMap.moveCamera(cameraUpate);
        NewParkItem.ItemsBean recentPark = getRecentPark(bikeParkList);
        if (mPoiOverlay.mAllPoiMarks.size() > 0) {
            for (int i = 0; i < mPoiOverlay.mAllPoiMarks.size(); i++) {
                if (((NewParkItem.ItemsBean) (mPoiOverlay.mAllPoiMarks.get(i)
                        .getObject())).id == recentPark.id) {
                    Marker mMarker = mPoiOverlay.mAllPoiMarks.get(i);
                    return;
                }
            }
        } else {
            return;
        }
    }
    //获取附近的车桩
    public NewParkItem.ItemsBean getRecentPark(List<NewParkItem.ItemsBean> parkAllList){
        // Writes each site's straight-line distance from myLocation into the bean and returns the
        // nearest one by sorting on CurrentDistance. An empty list or a sort failure is caught and
        // returns null.
        for (int i = 0; i < parkAllList.size(); i++) {
            NewParkItem.ItemsBean tempBean = parkAllList.get(i);
            float current = AMapUtils.calculateLineDistance(myLocation, tempBean.getPosition());
            tempBean.setCurrentDistance(current);
        }
		NewParkItem.ItemsBean recentBean = null;
		try {
			recentBean = getSortCurrentDistance(parkAllList);
		}catch (Exception e){

		}
       return recentBean;
    }
	/**
	 * Requests one list page of 10 rows at offset pageId, filtered by mRequestFilter. isPull with
	 * isFirst false replaces the rows (pull-to-refresh), both false appends (load more). Errors
	 * lower pageId again only for load more and replace the list area with the net, server or
	 * empty view.
	 */
	private void searchParkPiles(LatLng locat, final PageViewURL pvu, final PtrFrameLayout pfl_refresh, final boolean isFirst, final boolean isPull) {
		RequestParams requestParams = new RequestParams();
		// Without a fix the request uses the fixed fallback coordinate, but only for this call;
		// myLocation itself is not changed here.
		if(locat == null)
		locat = new LatLng(31.230416, 121.473701);
		requestParams.put("current_lng", locat.longitude);
		requestParams.put("current_lat", locat.latitude);
		requestParams.put("limit", 10);
		requestParams.put("offset", pageId);
		requestParams.put("kms_range", mRequestFilter.ranger);
		requestParams.put("order_type", mRequestFilter.order_type);
		// One ordering flag is sent: distance_order 0 when sorting by distance, appraisal_order 1
		// otherwise.
		if (mRequestFilter.isSortRequest) {//按距离或按评价排序
			requestParams.put("distance_order", 0);
		} else {
			requestParams.put("appraisal_order", 1);
		}
		requestParams.put("city_name", mRequestFilter.city_name);
		requestParams.put("pile_current_status", mRequestFilter.pile_current_status);
		// Filter fields that are empty strings are left out of the query entirely.
		if (!mRequestFilter.pile_charging_mode.equals("")) {
			requestParams.put("pile_charging_mode", mRequestFilter.pile_charging_mode);
		}

		if (!mRequestFilter.parking_area_open_range.equals("")) {
			requestParams.put("parking_area_open_range", mRequestFilter.parking_area_open_range);
		}

		if (!mRequestFilter.parking_area_is_fee.equals("")) {
			requestParams.put("parking_area_is_fee", mRequestFilter.parking_area_is_fee);
		}
		if (!mRequestFilter.parking_area_operator_id.equals("")) {
			requestParams.put("parking_area_operator_id", mRequestFilter.parking_area_operator_id);
		}
		TaskMgr.doGet(getActivity(), pvu, requestParams, new DjHttpRespHandler(true) {
			@Override
			public void onNetworkError(Context c, ErrorType errorType) {
				super.onNetworkError(c, errorType);
				// Only load-more lowers pageId; after a pull-to-refresh failure it stays at 1.
				if (!isFirst && !isPull) pageId--;
				pfl_refresh.refreshComplete();
				ViewUtils.removeSelfFromParent(netView);
				ViewUtils.removeSelfFromParent(emptyView);
				ViewUtils.removeSelfFromParent(bikeNoDataView);
				ViewUtils.removeSelfFromParent(serverErrowView);
				ViewUtils.removeSelfFromParent(mListLoading);
				rl_refresh.removeView(mListLoading);
				rl_refresh.addView(netView, params);
			}

			@Override
			public void onSuccess(List<? extends BaseViewModel> result) {
				super.onSuccess(result);
				rl_refresh.removeView(mListLoading);
				ViewUtils.removeSelfFromParent(mLoading);
				// The pull indicator is closed 500 ms after the reply, while the rows are rendered
				// right away.
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						pfl_refresh.refreshComplete();
					}
				}, 500);
				EightAsyncHttpResponseHandler.mIsService = false;

				try {
					if (pvu == PageViewURL.PARKING_AREAS_ALL) {
						parkItemList = (List<ParkBatt.ParkItem>) result;
					} else if (pvu == PageViewURL.BIKE_PARKING_AREAS_ALL) {
						parkItemList = (List<ParkBatt.ParkItem>) result;
					}
					// Pull-to-refresh: a non-empty page removes any error view and replaces the
					// rows; an empty one shows the mode's empty view and an empty list.
					if (isPull && !isFirst) {//下拉
						if (result != null && result.size() != 0) {
							ViewUtils.removeSelfFromParent(netView);
							ViewUtils.removeSelfFromParent(emptyView);
							ViewUtils.removeSelfFromParent(bikeNoDataView);
							ViewUtils.removeSelfFromParent(serverErrowView);
							resetRightList(parkItemList);
						} else {
							if (rl_car.getVisibility() == View.VISIBLE) {
								rl_refresh.addView(emptyView, params);
							} else if (rl_bike.getVisibility() == View.VISIBLE) {
								rl_refresh.addView(bikeNoDataView, params);
							}
							resetRightList(new ArrayList<ParkBatt.ParkItem>());

						}
					} else if (!isPull && !isFirst) {//上拉加载更多
						// Load more: the end footer is taken off first; a non-empty page appends
						// and keeps load-more armed, an empty page puts the footer back and
						// disables further loading without lowering pageId.
						if (find_park_list.getFooterViewsCount() > 0) {
							find_park_list.removeFooterView(listBottomPark);
							isrefresh = true;
						}
						if (result != null && result.size() != 0) {//有数据
							isrefresh = true;
							resetRightList(parkItemList);

						} else {//没有数据
							find_park_list.removeFooterView(listBottomPark);
							find_park_list.addFooterView(listBottomPark);
							isrefresh = false;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onServerError() {
				super.onServerError();
				if (!isFirst && !isPull) pageId--;
				pfl_refresh.refreshComplete();
				ViewUtils.removeSelfFromParent(netView);
				ViewUtils.removeSelfFromParent(emptyView);
				ViewUtils.removeSelfFromParent(bikeNoDataView);
				ViewUtils.removeSelfFromParent(serverErrowView);
				ViewUtils.removeSelfFromParent(mListLoading);
				rl_refresh.removeView(mListLoading);

				rl_refresh.addView(serverErrowView, params);
			}

			@Override
			public void onFailure(Throwable error) {
				super.onFailure(error);
				if (!isFirst && !isPull) pageId--;
				pfl_refresh.refreshComplete();
				ViewUtils.removeSelfFromParent(netView);
				ViewUtils.removeSelfFromParent(emptyView);
				ViewUtils.removeSelfFromParent(bikeNoDataView);
				ViewUtils.removeSelfFromParent(serverErrowView);
				ViewUtils.removeSelfFromParent(mListLoading);
				rl_refresh.removeView(mListLoading);
				rl_refresh.addView(emptyView, params);
			}
		});
	}

	/**
	 * Shared cleanup for failed requests and finished rounds: stops the background thread and
	 * removes every view covering the map.
	 */
	private void defaultView() {
		stopThreadHandler();
		ViewUtils.removeSelfFromParent(mLoading);
		ViewUtils.removeSelfFromParent(transparentView);
		if(initMapView != null){
			ViewUtils.removeSelfFromParent(initMapView);
		}

	}

	//服务器错误页面，点击重试
	protected View getServerErrowView() {
		// When mIsService is set, a tap only clears it and shows the server error toast; the next
		// tap then retries the list.
		View view = UIUtils.inflate(R.layout.no_server_error);
		AnimAlphaTextView page_bt = (AnimAlphaTextView) view.findViewById(R.id.page_bt);
		page_bt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (EightAsyncHttpResponseHandler.mIsService) {
					EightAsyncHttpResponseHandler.mIsService = false;
					UIUtils.showToastSafe(R.string.net_service_error);
				} else {
					requesrListData();
				}
			}
		});
		return view;
	}

	//点聚合图层
	private void initClusterOverlay(List<NewParkItem.ItemsBean> clusters) {
		// The first call builds the overlay with clusterSize as the merge distance and this
		// fragment as the click listener; later calls only hand it the new items. Exceptions from
		// the overlay are swallowed, and isLocation is set before either path.
		if (initMapView != null) {
			rl_main.removeView(initMapView);
		}
		try {
			startTimeSort = System.currentTimeMillis();
			isLocation = true;
			if (mPoiCloudOverlay == null) {
				mPoiCloudOverlay = new ClusterOverlay(aMap, clusters, clusterSize, getActivity(), myLocation);
				mPoiCloudOverlay.setOnClusterClickListener(this);
			} else {
				mPoiCloudOverlay.setMarkerItem(aMap, clusters);
			}
		} catch (Exception e) {

		}
	}

	//默认地图
	public void addFirstLocationMarker(LatLng latLng) {
		// Same icon and 100 m circle as addLocationMarker, but kept in their own fields so the
		// fallback marker can be replaced without touching the current-position marker.
		if (mFirstMark != null) {
			mFirstMark.remove();
		}
		if(firstCircle != null){
			firstCircle.remove();
		}
		MarkerOptions markerOptions = initOpitions(latLng);
		mFirstMark = aMap.addMarker(markerOptions);
		firstCircle = aMap.addCircle(new CircleOptions().center(latLng).radius(100)
				.strokeColor(Color.argb(180, 3, 145, 255))
				.fillColor(Color.argb(10, 0, 0, 180)).strokeWidth(2));
	}

	//错误
	public void addFailedLocationMarker(LatLng latLng) {
		// Draws the marker at the location saved before a failed fix, replacing any earlier one,
		// with the same 100 m circle.
		if (mFailedMark != null) {
			mFailedMark.remove();
		}
		if(circle != null){
			circle.remove();
		}
		MarkerOptions markerOptions = initOpitions(latLng);
		mFailedMark = aMap.addMarker(markerOptions);
		circle = aMap.addCircle(new CircleOptions().center(latLng).radius(100)
				.strokeColor(Color.argb(180, 3, 145, 255))
				.fillColor(Color.argb(10, 0, 0, 180)).strokeWidth(2));
	}


    /**
     * Replaces the previous position marker and circle with new ones at the fix; mPositionMark is
     * public and static.
     */
    public void addLocationMarker(LatLng location) {
        if (null != mPositionMark) {
            mPositionMark.remove();
        }
        if (null != locationCircle) {
            locationCircle.remove();
        }
        MarkerOptions options = initOpitions(location);
        mPositionMark = aMap.addMarker(options);
        locationCircle = aMap.addCircle(new CircleOptions().center(location).radius(100).strokeColor(Color.argb(180, 3, 145, 255)).fillColor(Color.argb(10, 0, 0, 180)).strokeWidth(2));
    }

    /**
     * Parses the latitude&longitude text that onLocationGet saves; 31.2&121.4 gives (31.2, 121.4).
     */
    private LatLng getLatlng(String text) {
        String[] latlngStr = text.split("&");
        double latitude = Double.valueOf(latlngStr[0]);
        double longitude = Double.valueOf(latlngStr[1]);
        return new LatLng(latitude, longitude);
    }

    /**
     * 按指定缩放级别获取CameraUpdate
     */
	private CameraUpdate getLocateCameraUpdate(LatLng latlng, float zoom) {
        // Keeps the map's current tilt and bearing so only the target and zoom change.
        return CameraUpdateFactory.newCameraPosition(new CameraPosition(latlng, zoom, aMap.getCameraPosition().tilt, aMap.getCameraPosition().bearing));
    }

    /**
     * 获取CameraUpdate 使用 current zoom
     */
	private CameraUpdate getCameraUpdate(LatLng latlng) {
        // Recentres on the point without changing zoom, tilt or bearing.
        return CameraUpdateFactory.newCameraPosition(new CameraPosition(latlng, aMap.getCameraPosition().zoom, aMap.getCameraPosition().tilt, aMap.getCameraPosition().bearing));
    }

    /**
     * Clears location markers, falls back to the fixed default point with its marker, then reports
     * by error code: 4 shows the network toast, 12 and 32 open the location dialog, anything else
     * the generic failure toast. It also offers app settings when location permission is missing.
     */
    @Override
    public void onLocationFailed(int errorCode) {
        removeLocation();
        aMap.moveCamera(getCameraUpdate(new LatLng(31.230416, 121.473701)));
        addFirstLocationMarker(new LatLng(31.230416, 121.473701));
        switch (errorCode) {
            case 4:
                UIUtils.showToastSafe(getString(R.string.location_no_good_network));
                break;
            case 12:
            case 32:
                DialogUtils.showLocationDialog(getActivity());
                break;
            default:
                if (errorCode != 0) {
                    UIUtils.showToastSafe(getString(R.string.location_failed));
                } else {
                    UIUtils.showToastSafe(getString(R.string.location_failed));
                }
                break;
        }
        // The old position marker is removed as well; the marker just placed lives in mFirstMark,
        // a separate field, so it stays.
        if (null != mPositionMark) {
            mPositionMark.remove();
        }
        EdConstants.mLocalState = getString(R.string.location_failed);
        try {
            ViewUtils.removeSelfFromParent(mLoading);
            ViewUtils.removeSelfFromParent(transparentView);
        } catch (Exception e) {
        }
        if (Utils.getAPNType(getActivity()) == -1) {
            UIUtils.showToastSafe(getString(R.string.net_Error));
        }
        // When a location was loaded from preferences at start, a second marker is drawn there.
        if (latlng != null) {
            addFailedLocationMarker(latlng);
        }
        if (!PermissionUtils.isGrantedAllPermission(getActivity(), EdConstants.locationPer, "定位", false)) {
            //没有权限少权限
            showChargeDialog(getActivity(), getString(R.string.locate_access_msg), getString(R.string.cancel), getString(R.string.confirm));
        }
    }

    @Override
    public void onRegecodeGet(PositionEntity mCurrentLocationInfo) {

    }

    /**
     * Sets zoom 15 once the map is ready and requests the first fix, so location work waits until
     * the map can draw.
     */
    @Override
    public void onMapLoaded() {
        mCameraUpdate = CameraUpdateFactory.zoomTo(15f);
        aMap.moveCamera(mCameraUpdate);
        startSingleLocate();
    }

    private void showUpdateDialog() {
        UIHelper.startTask(getActivity(), new UpdateDialog.ConfirmListener() {
            @Override
            public void onConfirm(boolean isNeedRegister, boolean isForceUpdate) {
            }
        });
    }

    public void startSingleLocate() {
        mLocationTask.startSingleLocate();
    }

    /**
     * Shrinks the previously selected car marker to the small icon built from lastItem and pushes
     * it below others with z-index -1. Nothing changes when there is no earlier marker or when
     * lastItem is the same object as currentItem.
     */
    private void initPreMarker(ItemsBean mcurrentItem) {
        if (preMarker != null && mPoiCloudOverlay!=null && mcurrentItem != null && lastItem != null && lastItem != currentItem) {
            View smallMarkerView = mPoiCloudOverlay.createSmallMarker(lastItem);
            preMarker.setIcon(BitmapDescriptorFactory.fromView(smallMarkerView));
            preMarker.setZIndex(-1);
        }
    }

    /**
     * 景点markerClick事件
     */
    private void refreshMarker(final Marker currentMarker, final ItemsBean item) {
        // Centres on the tapped marker, draws it big on top with z-index 1, then shrinks the
        // previous one. lastItem and preMarker move to the new selection only after initPreMarker
        // has used the old values, so this order must stay.
        aMap.moveCamera(getCameraUpdate(currentMarker.getPosition()));
        mPoiCloudOverlay.setBegin(true);
        View bigMarkerView = mPoiCloudOverlay.createBigMarker(item);
        currentMarker.setIcon(BitmapDescriptorFactory.fromView(bigMarkerView));
        currentMarker.setZIndex(1);
        initPreMarker(currentItem);
        lastItem = currentItem;
        preMarker = currentMarker;
    }

    /**
     * 定位地图上最近marker(图标移动)
     */
    private void showLocationMarker() {
        // Finds the on-screen marker whose cluster's nearest member is the nearest site overall
        // and makes that site the selection. A screen with no markers clears the overlays and
        // shows a no-station toast.
        if (recentParkItem != null) {
            if (mPoiCloudOverlay != null) {
                mPoiCloudOverlay.flag = 1;
                List<Marker> listMarker = aMap.getMapScreenMarkers();
                if (listMarker != null) {
                    if (listMarker.size() > 0) {
                        for (int i = 0; i < listMarker.size(); i++) {
                            Cluster cluster = (Cluster) listMarker.get(i).getObject();
                            if (cluster != null) {
                                Marker marker = listMarker.get(i);
                                List<NewParkItem.ItemsBean> itemsBeans = cluster.getClusterItems();
                                NewParkItem.ItemsBean item = getSortCurrentDistance(itemsBeans);
                                // The cluster members already carry distances written by
                                // getRecentPark, so sorting them yields each cluster's nearest
                                // site.
                                if (item.id == recentParkItem.id) {
                                    recentMarker = marker;
                                    break;
                                }
                            }
                        }
                        currentItem = recentParkItem;
                        initPreMarker(currentItem);
                        lastItem = currentItem;
                        preMarker = recentMarker;
                    } else {
                        defaultView();
                        UIUtils.showToastSafe("当前屏幕内没有站点");
                    }
                }
            }
        }
    }

    /**
     * Sorts on the CurrentDistance property in ascending order and returns the first bean; an
     * empty list throws, which getRecentPark catches.
     */
    private NewParkItem.ItemsBean getSortCurrentDistance(List<NewParkItem.ItemsBean> itemsBeans) {
        EntitySort<NewParkItem.ItemsBean> sort = new EntitySort<NewParkItem.ItemsBean>(itemsBeans, "CurrentDistance", Boolean.valueOf(EntitySort.ASC));
        List<NewParkItem.ItemsBean> beanList = sort.sort();
        return beanList.get(0);
    }

    /**
     * A cluster of one site selects it: closes the menu, enlarges the marker and opens the panel.
     * For several sites at distinct points the camera fits them all; when all share one point, the
     * map zooms in one level below zoom 15, and at 15 or more an arc menu lists each site.
     */
    @Override
    public void onClick(final Marker marker, Cluster clusterItems) {
        TCAgent.onEvent(getActivity(), "ZD_0010_button", "16");
        //1.当点击项目个数只有一个时
        if (clusterItems.getClusterItems().size() == 1) {
            // The cluster flag becomes 3 and currentItem the tapped site before refreshMarker
            // runs, since refreshMarker reads currentItem.
            defaultAmMenu();
            isShow = true;
            if (mPoiCloudOverlay != null) {
                mPoiCloudOverlay.flag = 3;
            }
            currentItem = clusterItems.getClusterItems().get(0);
            //图标更新提前到 pager出现之前
            refreshMarker(marker, clusterItems.getClusterItems().get(0));
            showPagerAnim(clusterItems.getClusterItems().get(0));
        } else {//2.点击一组点的时候
            boolean isCoincide = true;
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            NewParkItem.ItemsBean clusterItem_temp = null;
            final List<NewParkItem.ItemsBean> items_temp = clusterItems.getClusterItems();
            for (int i = 0; i < items_temp.size(); i++) {
                NewParkItem.ItemsBean clusterItem = items_temp.get(i);
                if (clusterItem_temp != null) {
                    LatLng Coordinate1 = clusterItem_temp.getPosition();
                    LatLng Coordinate2 = clusterItem.getPosition();
                    // Each item is compared with the one before it; a single difference in
                    // latitude or longitude marks the group as not coincident.
                    if ((Coordinate1.latitude != Coordinate2.latitude) || (Coordinate1.longitude != Coordinate2.longitude)) {//存在不重合的坐标
                        isCoincide = false;
                    }
                }
                clusterItem_temp = clusterItem;
                builder.include(clusterItem.getPosition());
            }
            //当一组坐标信息完全重合时
            if (isCoincide) {
                // The zoom is truncated before the comparison: 14.8 counts as 14 and zooms in one
                // step, while 15.2 counts as 15 and opens the arc menu.
                int currentZoom = (int) aMap.getCameraPosition().zoom;
                CDLog.debug("缩放级别" + currentZoom);
                if (currentZoom < 15) {
                    scaleControl(1);
                } else {
                    am_menu.cleanItem();
                    hideMarkerAndView();
                    isShow = true;
                    aMap.animateCamera(getCameraUpdate(marker.getPosition()));
                    // The menu becomes visible 300 ms after the camera animation starts.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            am_menu.setVisibility(View.VISIBLE);
                        }
                    }, 300);
                    am_menu.setPoiCloudOverlay(mPoiCloudOverlay);
                    am_menu.setClusterItems(clusterItems);
                    am_menu.setBackground(new BitmapDrawable(UIUtils.convertViewToBitmap(mPoiCloudOverlay.getBitmapView(clusterItems, true))));
                    for (int i = 0; i < items_temp.size(); i++) {
                        NewParkItem.ItemsBean itemsBean = items_temp.get(i);
                        View itemSmallView = mPoiCloudOverlay.createSmallMarker(itemsBean);
                        mPoiCloudOverlay.setDistance(false);
                        ImageView childView = new ImageView(mAct);
                        childView.setBackgroundResource(R.drawable.arrows_icon);
                        am_menu.addItem(itemsBean, itemSmallView, childView, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                showPagerAnim(am_menu.getmData());
                            }
                        });
                    }
                    mPoiCloudOverlay.setDistance(true);
                }

            } else {
                // A padding of 0 lets the bounds fill the whole map view.
                LatLngBounds latLngBounds = builder.build();
                aMap.animateCamera(CameraUpdateFactory.newLatLngBounds(latLngBounds, 0));
            }

        }
    }

    /**
     * Any camera change closes the arc menu together with the panel.
     */
    @Override
    public void onCameraChange(CameraPosition arg0) {
        defaultAmMenu();
    }


    /**
     * 底部信息栏相关内容
     */
    private void showPagerAnim(NewParkItem.ItemsBean itemsBean) {
        // Shows the panel in its loading state: content hidden, spinner running, charge and
        // location buttons raised, tabs hidden. Details are requested only when a fix exists, so
        // without myLocation the spinner keeps running.
        fm_pager_item.setVisibility(View.VISIBLE);
        setParkName(itemsBean.name, itemsBean.building_status, itemsBean.id);
        ll_rating.setVisibility(View.INVISIBLE);
        mLlCharge.setVisibility(View.INVISIBLE);
        rl_address_navi.setVisibility(View.INVISIBLE);
        mIvParkIn.setVisibility(View.INVISIBLE);
        ibtn_navi.setVisibility(View.INVISIBLE);
        ll_bike_detail.setVisibility(View.INVISIBLE);
        mTvParkDistance.setVisibility(View.INVISIBLE);
        iv_map_park_loading.setVisibility(View.VISIBLE);
        if (animation == null) {
            animation = new RotateAnimation(0, 360, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
            animation.setRepeatMode(Animation.RESTART);
            animation.setDuration(1000);
            animation.setRepeatCount(Animation.INFINITE);
        }
        iv_map_park_loading.startAnimation(animation);

        // The raised margins keep the buttons above the open panel; hideViewPager restores the
        // lower values.
        ViewUtils.setMargins(btnChargeBg, 0, 0, 20, UIUtils.dip2px(CHARGE_HEIGHT));
        ViewUtils.setMargins(llLeftImage, UIUtils.dip2px(20f), 0, 0, UIUtils.dip2px(LOCATE_HEIGHT));
        if (rl_car.getVisibility() == View.VISIBLE) {
            if (myLocation != null) {
                startParkDetails(myLocation, PageViewURL.PARKING_MAP_BY_ID, itemsBean.id);
            }
        } else if (rl_bike.getVisibility() == View.VISIBLE) {
            if (myLocation != null) {
                startParkDetails(myLocation, PageViewURL.BIKE_PARKING_MAP_BY_ID, itemsBean.id);
            }
        }
        rgTab.setVisibility(View.GONE);
    }

    /**
     * Fetches one site's details near the current position. saveId makes a late reply for an
     * earlier tap drop out; server and network errors stop the spinner and show the matching error
     * text in the panel.
     */
    private void startParkDetails(LatLng latlng, PageViewURL pvu, int id) {
        saveId = id;
        RequestParams params = new RequestParams();
        params.put("id", id);
        params.put("current_lng", latlng.longitude);
        params.put("current_lat", latlng.latitude);
        TaskMgr.doGet(getActivity(), pvu, params, new DjHttpRespHandler(false) {
            @Override
            public void onSuccess(String responseBodyString) {
                super.onSuccess(responseBodyString);
                ParkBatt parkBatt = JSONUtils.fromJson(responseBodyString, ParkBatt.class);
                // The reply's first item is taken as the requested site, and its id is checked
                // against saveId before the panel is filled.
                ParkBatt.ParkItem parkItem = parkBatt.items.get(0);
                if (saveId == parkItem.id) {
                    iv_map_park_loading.clearAnimation();
                    iv_map_park_loading.setVisibility(View.GONE);
                    tv_map_park_server_error.setVisibility(View.GONE);
                    tv_map_park_net_error.setVisibility(View.GONE);
                    Message message = handler.obtainMessage();
                    message.what = 21;
                    message.obj = parkItem;
                    handler.sendMessage(message);
                }
            }

            @Override
            public void onServerError() {
                super.onServerError();
                iv_map_park_loading.clearAnimation();
                iv_map_park_loading.setVisibility(View.GONE);
                ll_rating.setVisibility(View.INVISIBLE);
                mLlCharge.setVisibility(View.INVISIBLE);
                rl_address_navi.setVisibility(View.INVISIBLE);
                mIvParkIn.setVisibility(View.INVISIBLE);
                tv_map_park_server_error.setVisibility(View.VISIBLE);
                tv_map_park_net_error.setVisibility(View.GONE);
            }

            @Override
            public void onNetworkError(Context context, ErrorType errorType) {
                super.onNetworkError(context, errorType);
                iv_map_park_loading.clearAnimation();
                iv_map_park_loading.setVisibility(View.GONE);
                ll_rating.setVisibility(View.INVISIBLE);
                mLlCharge.setVisibility(View.INVISIBLE);
                rl_address_navi.setVisibility(View.INVISIBLE);
                mIvParkIn.setVisibility(View.INVISIBLE);
                tv_map_park_server_error.setVisibility(View.GONE);
                tv_map_park_net_error.setVisibility(View.VISIBLE);
            }
        });
    }


    /**
     * 根据站点列表添加Marker
     */
    public void addStoreMapMarker(List<ItemsBean> list) {
        // Refreshes distances, then creates the bike overlay on first use or hands it the new
        // items. An empty list changes nothing, leaving any old markers in place.
        if (list.size() > 0) {
            getRecentPark(list);
            if (mPoiOverlay == null) {
                mPoiOverlay = new BikePoiOverlay(aMap, list, myLocation);
                mPoiOverlay.addAll();
                mPoiOverlay.setOnBikeMarkerClick(this);
            } else {
                mPoiOverlay.setMarkerItem(aMap, list);
            }
            // After a bike-mode relocate, the nearest-marker step runs once and the flag is reset.
            if (bikeFlag == 1) {
                showBikeMarkerAndPager();
                bikeFlag = 0;
            }
        }
    }

    /**
     * Handles every button wired in initView and the list header. Mode switching, opening the
     * list, search and the charge buttons all branch on the currently visible mode button.
     */
    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.ibtn_activity://切换到活动页面
            	// The popup is built and added first; it is then made invisible when the server
            	// flag is set or the network is down.
            	setActsLayout();
                if (EightAsyncHttpResponseHandler.mIsService) {
                	actView.setVisibility(View.INVISIBLE);
                    UIUtils.showToastSafe(getString(R.string.net_service_error)); //您的网络无法连接到服务器
                }
            	mConnectivity = (ConnectivityManager) getActivity().getSystemService(
                        Context.CONNECTIVITY_SERVICE);
                networkInfo = mConnectivity
                        .getActiveNetworkInfo();
                // A disabled background data setting is treated the same as having no active
                // network.
                if (networkInfo == null || !mConnectivity.getBackgroundDataSetting()) {
                	actView.setVisibility(View.INVISIBLE);
                    UIUtils.showToastSafe(getString(R.string.net_Error)); // 请检查网络
                } else {
                	TCAgent.onEvent(getActivity(), "ZD_0010_button", "06");
                }
                break;

            case R.id.ll_search_park: case R.id.ftv_search: //搜索
            	Intent intentSearch = new Intent(getActivity(),
						SearchKeywordNewActivity.class);
            	// The search screen learns the mode from is.intent.key: 1 for car, 2 for bike;
            	// requestCode SEARCH is 17.
            	if (rl_car.getVisibility() == View.VISIBLE) {
            		intentSearch.putExtra("is.intent.key", 1);
            	}else if (rl_bike.getVisibility() == View.VISIBLE) {
            		intentSearch.putExtra("is.intent.key", 2);
            	}
				startActivityForResult(intentSearch, SEARCH);
				break;
            //点击滚动条 在地图上显示活动的具体信息
            case R.id.viewfli: // 地图活动滚动条
            	try {
            		// The flipper's displayed page index is used as the index into mapActs; the
            		// catch covers an index with no matching item.
            		int indexAct = viewfli.getDisplayedChild();
                	if (mapActs!=null) {
                		Bundle bundle = new Bundle();
						bundle.putInt("edconstants.extra.message.what", mapActs.get(indexAct).id);
						bundle.putString("title", mapActs.get(indexAct).title);
						bundle.putString("flags", "acts");
						if (mapActs.get(indexAct).type.equals("activity")) {
							UIUtils.startActivity(getActivity(), ActsDetailsAct.class, false,bundle);
						}else if (mapActs.get(indexAct).type.equals("announcement")) {
							UIUtils.startActivity(getActivity(), AnnounceDetailAct.class, false,bundle);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
                break;
                
            case R.id.rl_close: // 关闭地图上活动条
            	rl_acts_bar.setVisibility(View.GONE);
            	TCAgent.onEvent(getActivity(), "ZD_0010_button","02");
                break;
                
            case R.id.ibtn_relocation: //点击地图上重新定位
            	if (Utils.getAPNType(getActivity()) == -1) {
            		UIUtils.showToastSafe(getResources().getString(R.string.net_Error));// 请检查网络
				} else {
					TCAgent.onEvent(getActivity(), "ZD_0010_button","14");//点击地图上重新定位的事件监听	
					beginLocation();
				}
                break;
                
            case R.id.ibtn_scale_add: //增加
            	TCAgent.onEvent(getActivity(), "ZD_0010_button","10");//增加手势缩放的事件监听
            	scaleControl(1);
            	hideMarkerAndView();
                break;
                
            case R.id.ibtn_scale_desc: //减少
            	TCAgent.onEvent(getActivity(), "ZD_0010_button","12");//减少手势缩放的事件监听
            	scaleControl(0);
            	hideMarkerAndView();
                break;

            //切换到列表
			case R.id.gl_right:
				// listFlag 1 keeps map drags from hiding the panel while the list is open.
				listFlag = 1;
				initLoading(mListLoading);
				// Car: clears rows and the adapter so resetRightList builds a new one, saves the
				// mode, goes back to page 1 and shows the list spinner.
				if (rl_car.getVisibility() == View.VISIBLE) {
					if (parkItemList != null) {
						parkItemList.clear();
					}
					if (parkAdapter != null) {
						parkAdapter.clear();
						parkAdapter = null;
					}
					carOrBike = "car";
					SPUtils.remove("charging_pile");
					SPUtils.saveString("charging_pile", "car");
					pageId = 1;
					find_park_list.smoothScrollToPosition(0);
					ViewUtils.removeSelfFromParent(mListLoading);
					rl_refresh.addView(mListLoading, params);
				} else if (rl_bike.getVisibility() == View.VISIBLE) {

                    // Bike does the same clearing, with the empty catch covering a null row list,
                    // and also calls autoRefresh, which leads to onRefreshBegin and its own
                    // page-one request.
                    try {
                        parkItemList.clear();
                        parkAdapter = null;
                    } catch (Exception e) {
                    }

					carOrBike = "bike";
					SPUtils.remove("charging_pile");
					SPUtils.saveString("charging_pile", "bike");
					pageId = 1;
					find_park_list.smoothScrollToPosition(0);
					ViewUtils.removeSelfFromParent(mListLoading);
					rl_refresh.addView(mListLoading, params);
					pfl_refresh.autoRefresh();
				}
				
				// Both modes then request page one as a pull, which replaces the rows; the charge
				// button is hidden while the list covers the map.
				if (rl_car.getVisibility() == View.VISIBLE) {
					searchParkPiles(myLocation, PageViewURL.PARKING_AREAS_ALL,pfl_refresh, false, true);	
				}else if (rl_bike.getVisibility() == View.VISIBLE) {
					searchParkPiles(myLocation, PageViewURL.BIKE_PARKING_AREAS_ALL,pfl_refresh, false, true);	
				}
				btnChargeBg.setVisibility(View.GONE);
				TCAgent.onPageStart(getActivity(),"ZD_0020_page");
				parkListTool.setAnimType(0).addContainerView(parkListView, new ActSwitchAnimTool.SwitchAnimCallback() {
	    			@Override
	    			public void onAnimationUpdate(int value) {
	    			}
	    			
	    			@Override
	    			public void onAnimationStart() {
	    			}
	    			
	    			@Override
	    			public void onAnimationEnd() {
	    				// When the opening animation ends, the animation view is hidden and the
	    				// list itself becomes visible.
	    				parkListTool.mSwitchAnimView.setVisibility(View.GONE);
	    				find_park_list.setVisibility(View.VISIBLE);
	    	        }
	    			
	    		}).build();
                break;

            case R.id.ibtn_park_map: //点击把列表切换成地图
            	// Closing the list resets the filter bar to its default state, shows the search
            	// bar, charge button and tabs again, and sets listFlag to 2 so map drags can hide
            	// the panel.
            	if (fv != null) {
            		fv.initDefaultState();
				}
            	ll_search.setVisibility(View.VISIBLE);
				btnChargeBg.setVisibility(View.VISIBLE);
				listFlag = 2;
            	if (parkAdapter != null) {
            		parkAdapter.clear();
            		parkAdapter = null;
				}
				find_park_list.setVisibility(View.GONE);
				TCAgent.onPageEnd(getActivity(),"ZD_0020_page");
				parkListTool.mSwitchAnimView.setVisibility(View.VISIBLE);
				parkListTool.setAnimType(1).removeContainerView(parkListView).build();
				rgTab.setVisibility(View.VISIBLE);
                break;
                
            case R.id.ibtn_search_icon: //点击搜索
            	if (fv != null) {
            		fv.initDefaultState();
				}
            	Intent intent = new Intent(getActivity(),
						SearchKeywordNewActivity.class);
            	if (rl_car.getVisibility() == View.VISIBLE) {
            		intent.putExtra("is.intent.key", 1);
				} else if (rl_bike.getVisibility() == View.VISIBLE) {
					intent.putExtra("is.intent.key", 2);
				}
            	startActivityForResult(intent, SEARCH);
                //弹出搜索框
                break;

            case R.id.ibtn_help://弹出帮助对话框
            	showHelpDialog();
            	TCAgent.onEvent(getActivity(), "ZD_0010_button","04");//地图添加帮助的事件监听	
                break;

            case R.id.rl_car: //切换到单车界面
            	if (fv != null) {
            		SPUtils.removeOr(fv.DIVISION_TEMP + "SELECT_SORT");
            	}
                // Switching car to bike needs a network and a loaded car list; it blocks the map
                // with the transparent layer, posts filter setup and the switch toast, clears the
                // map and relocates.
                if (Utils.getAPNType(getActivity()) == -1) {
                    UIUtils.showToastSafe(getResources().getString(R.string.net_Error));
				} else {
					if (parkAllList == null) {
                		UIUtils.showToastSafe("数据正在加载");	
					} else {
						rl_main.addView(transparentView, params);
						handler.sendEmptyMessage(7);
						handler.sendEmptyMessage(8);
						// flags 1 marks bike mode for hideMarkerAndView; the visible buttons are
						// swapped right after, and the rest of the code reads those.
						flags = 1;
						aMap.clear();
						if (mPoiCloudOverlay != null) {
							mPoiCloudOverlay.flag = 3;
						}
						rl_car.setVisibility(View.GONE);
						rl_bike.setVisibility(View.VISIBLE);
						btnActivities.setVisibility(View.GONE);
						if (am_menu.getVisibility() == View.VISIBLE) {
							if (!isAnMenu) {
								defaultAmMenu();
							}
						} else {
							hideViewPager();
						}
						mTvSearch.setHint(getResources().getString(R.string.search_bike_hint));
						iv_park_list.setImageResource(R.drawable.bike_icon_white);
						beginLocation(); //重新定位
					}
				}
                break;
                
            case R.id.rl_bike: //切换到汽车界面
            	if (fv != null) {
            		SPUtils.removeOr(fv.DIVISION_TEMP + "SELECT_SORT");
            	}
                // Switching bike to car has no network check; it posts filter setup and the car
                // toast, swaps the buttons, clears the map and relocates.
                handler.sendEmptyMessage(7);
                handler.sendEmptyMessage(9);
                rl_car.setVisibility(View.VISIBLE);
				rl_bike.setVisibility(View.GONE);
				if (am_menu.getVisibility() == View.VISIBLE) {
					if (!isAnMenu) {
						defaultAmMenu();
					}
				} else {
					hideViewPager();
				}
				aMap.clear();
				if (mPoiCloudOverlay!=null) {
					mPoiCloudOverlay.flag = 0;
				}
				flags = 0;
				mTvSearch.setHint(getResources().getString(R.string.search_car_hint));
				btnActivities.setVisibility(View.VISIBLE);
				beginLocation(); //重新定位
				iv_park_list.setImageResource(R.drawable.car_icon_white);
                break;

            case R.id.ibtn_charge_bg: // 检查充电状态
                // Offline it only toasts and sets isChargeState. Otherwise a user for whom isAny
                // holds goes to login, one without a usable phone, including the text null, gets
                // the bind dialog, and anyone else gets a tap-started status check with the
                // spinner.
                if (Utils.getAPNType(getActivity()) == -1) {
                    UIUtils.showToastSafe(getString(R.string.net_Error));
                    isChargeState = true;
                } else {
                    if (UserUtils.isAny()) {
						startLoginActivity();
					}else {
						if (UserUtils.loadUserFromSp().getPhone()==null||UserUtils.loadUserFromSp().getPhone().isEmpty()||UserUtils.loadUserFromSp().getPhone().equals("null")) {
						  	DialogUtils.showBindDialog(getActivity(),getResources().getString(R.string.bind_phone_charge));//提示绑定手机跳转绑定页面
						} else {
							ViewUtils.removeSelfFromParent(mLoading);
							if (mLoading==null) {
								initLoad();
							}
							rl_park_view.addView(mLoading, params);
							startTask(PageViewURL.CHECK_IS_CHARING, true);
						} 
                    }
                }
                break;

            case R.id.ibtn_charge: //点击充电框
                if (UserUtils.isAny()) {
					startLoginActivity();
				} else {
					// Hides the bolt and polls the charging endpoint; the early return skips the
					// break below.
					btnChargeBolt.setVisibility(View.GONE);
	            	checkStateTaskCharging();
					return;
				}
                break;

            case R.id.ibtn_charge_bolt: // 充电按钮
                // 判断网络
                if (Utils.getAPNType(getActivity()) == -1) {
                    UIUtils.showToastSafe(getString(R.string.net_Error));
                    isChargeState = true;
                } else {
                    if (UserUtils.isAny()) {
						startLoginActivity();
					} else {
		                if (UserUtils.loadUserFromSp().getPhone()==null||UserUtils.loadUserFromSp().getPhone().isEmpty()||UserUtils.loadUserFromSp().getPhone().equals("null")) {
						  	DialogUtils.showBindDialog(getActivity(),getResources().getString(R.string.bind_phone_charge));//提示绑定手机跳转绑定页面
						} else {
							// With a known order, the bolt opens mScanCharge directly with the
							// order; otherwise one tap-started check runs at a time, guarded by
							// isChargeState.
							if (order != null) {
								recordBundle.
										putSerializable("edconstants.extra.charge", order);
								UIUtils.startActivity(getActivity(), mScanCharge, false,
										recordBundle);
							} else {
	                            // 检测充电状态，检测成功后，直接执行充电任务
	                            if (!isChargeState) {
	                            	isChargeState = true;
	                            	ViewUtils.removeSelfFromParent(mLoading);
									if (mLoading==null) {
										initLoad();
									}
									rl_park_view.addView(mLoading, params);
	                                startTask(PageViewURL.CHECK_IS_CHARING, true);
	                            }
	                            return;
	                        }	
						}
					}
                }
                break;
            
            case R.id.ibtn_filter: //筛选，用来显示车库和充电价格
            	//进入筛选界面
            	Intent mFilterIntent = new Intent(mAct,
						FilterActivity.class);
            	Bundle mBundel = new Bundle();
				mBundel.putString("charging_pile", carOrBike);
				mFilterIntent.putExtras(mBundel);
            	// Opens the filter screen with the current mode; its result comes back in
            	// onActivityResult with resultCode 6.
            	startActivityForResult(mFilterIntent, 2);	
                break;

            default:
                break;
        }

    }
    
 
	/**
	 * Opens login with a screen flag and the saved phone number, then applies the bottom-enter
	 * transition.
	 */
	private void startLoginActivity() {
		Bundle bundle = new Bundle();
		bundle.putString("screen", "screen");
		bundle.putString("phone", SPUtils.getString("userPhone", ""));
		UIUtils.startActivity(getActivity(), LoginActivity.class, false, bundle);
		UIUtils.bottomEnter(getActivity());		
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Switches on resultCode, not requestCode: 3 refreshes the city name in the filter bar, 6
		// carries a RequestFilter under FILTER_DATA and re-requests ids for the current mode, as
		// the filter bar callback does.
		switch (resultCode) {
			case 3:
				fv.initCityName();
				break;
			case 6: // 筛选结果
				RequestFilter requestFilter = (RequestFilter) data.getExtras().getSerializable("FILTER_DATA");
				if (requestFilter != null) {
					// isResultShow keeps the map spinner coming back in onResume until the marker
					// round or an empty reply clears it.
					isResultShow = true;
					mRequestFilter = requestFilter;
					if (rl_car.getVisibility() == View.VISIBLE) {
						if (mPoiCloudOverlay != null) {
							mPoiCloudOverlay.over = 0;
							mPoiCloudOverlay.flag = 3;
							mPoiCloudOverlay.onDestroy();
							aMap.clear();
						}
						requestSort(PageViewURL.SEARCH_CAR_IDS, mRequestFilter.ranger);
					} else if (rl_bike.getVisibility() == View.VISIBLE) {
						if (mPoiOverlay != null) {
							mPoiOverlay.over = 0;
							mPoiOverlay.removeAll();
							aMap.clear();
						}
						requestSort(PageViewURL.SEARCH_BIKE_IDS, mRequestFilter.ranger);
					}
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Detaches the given spinner and adds it to the list area; the parameter has the same name as
	 * the field it is usually called with.
	 */
	private void initLoading(View mListLoading) {
		ViewUtils.removeSelfFromParent(mListLoading);
		rl_refresh.addView(mListLoading, params);
	}

    /**
     * 检查f当前充电状态-----充电
     */

    protected void checkStateTaskCharging() {
        // Polls the current charge. Request or ready repeat the check every 3 seconds; the
        // appointment state opens mScanCharge with the order and isPwd. End with end_state not 6,
        // charging, and failure stop the polling through removeCallbacksAndMessages(null), which
        // drops every pending message and runnable on the main handler, not only this poll.
        ViewUtils.removeSelfFromParent(mLoading);
        if (mLoading == null) {
            initLoad();
        }
        rl_park_view.addView(mLoading, params);
        RequestParams params = new RequestParams();
        TaskMgr.doGet(getActivity(), PageViewURL.CHARGE_CHARGING, params, new DjHttpRespHandler(false) {
            @Override
            public void onNetworkError(Context context, ErrorType error) {
                super.onNetworkError(context, error);
                ViewUtils.removeSelfFromParent(mLoading);
            }

            @Override
            public void onFailure(Throwable ex) {
                super.onFailure(ex);
                ViewUtils.removeSelfFromParent(mLoading);
            }

            @Override
            public void onSuccess(JSONObject jo) {
                super.onSuccess(jo);
                ViewUtils.removeSelfFromParent(mLoading);
                // end_state defaults to 0 and state to an empty string when the fields are
                // missing.
                int end_state = jo.optInt("end_state");
                String state = jo.optString("state");
                if (StringUtils.isEmpty(state) == false && state.equals(getString(R.string.charge_order_request)) || state.equals(getString(R.string.charge_order_ready))) {
                    if (state.equals(getString(R.string.charge_order_ready))) {
                        if (flag) {
                            flag = false;
                            handler.removeCallbacksAndMessages(null);
                        }
                    } else {
                        UIUtils.showToastSafe("2131165724");
                    }
                    // The next check is posted on the main handler, so any later
                    // removeCallbacksAndMessages(null) on that handler also cancels it.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            checkStateTaskCharging();
                        }
                    }, 3000);
                } else if (StringUtils.isEmpty(state) == false && state.equals("预约成功")) {
                    Gson gson = new Gson();
                    // The reply object itself is parsed as the order and passed to the appointment
                    // screen.
                    order = gson.fromJson(jo.toString(), ChargeOrders.ChargeOrder.class);
                    recordBundle.putSerializable("Order", order);
                    recordBundle.putBoolean("isPwd", true);
                    UIUtils.startActivity(getActivity(), mScanCharge, false, recordBundle);
                } else if (end_state != 6 && getString(R.string.charge_order_end).equals(state)) {
                    handler.removeCallbacksAndMessages(null);
                    UIUtils.showToastSafe(R.string.connection_exception);
                } else if (getString(R.string.charge_order_charging).equals(state)) {
                    UIUtils.showToastSafe(R.string.charge_ing);
                    Gson gson = new Gson();
                    order = gson.fromJson(jo.toString(), ChargeOrders.ChargeOrder.class);
                    handler.removeCallbacksAndMessages(null);
                } else if (flag == false && getString(R.string.charge_order_failure).equals(state)) {
                    handler.removeCallbacksAndMessages(null);
                    UIUtils.showToastSafe(R.string.connection_exception);
                } else if (getString(R.string.charge_order_failure).equals(state)) {
                    handler.removeCallbacksAndMessages(null);
                    if (!StringUtils.isEmpty(jo.optString("end_note"))) {
                        UIUtils.showToastSafe(jo.optString("end_note"));
                    }
                }
            }
        });
    }

    /**
     * 用已获取的活动列表显示活动弹层
     */
    private void setFirstLayout(List<? extends BaseViewModel> list) {
        // Builds a full-screen overlay from the list already fetched, with a dark translucent
        // background, and adds it to rl_main; tapping the backdrop or the close icon removes it
        // and the more button opens ActsActivity. Setting isToday here makes the next marker round
        // run the city check.
        isToday = true;
        rl_main.removeView(actView);
        actView = getActivity().getLayoutInflater().inflate(R.layout.acts_viewpager, null);
        actView.setLayoutParams(new RelativeLayout.LayoutParams(getScreenWidth(), getScreenHeight()));
        actView.setBackgroundColor(Color.parseColor("#b3000000"));
        rl_acts_empty = (RelativeLayout) actView.findViewById(R.id.rl_acts_empty);
        rl_acts_view = (RelativeLayout) actView.findViewById(R.id.rl_acts_viewpager);
        image_acts_close = (ImageView) actView.findViewById(R.id.image_acts_close);
        btn_look_more = (Button) actView.findViewById(R.id.btn_look_more);
        acts_viewpager = (RecommendActsViewPager) actView.findViewById(R.id.acts_viewpager);
        ll_view_dot = (LinearLayout) actView.findViewById(R.id.ll_view_dot);
        try {
            rl_main.removeView(actView);
            acts_viewpager.imageUrls.clear();
        } catch (Exception e) {
        }
        rl_acts_empty.setVisibility(View.GONE);
        acts_viewpager.setVisibility(View.VISIBLE);
        actsList = (List) list;
        renderResultActs(actsList);
        rl_acts_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rl_main.removeView(actView);
            }
        });
        image_acts_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rl_main.removeView(actView);
            }
        });
        btn_look_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TCAgent.onEvent(getActivity(), "ZD_0010_button", "08");
                UIUtils.startActivity(getActivity(), ActsActivity.class, false);
            }
        });
        rl_main.addView(actView);
    }

    /**
     * Same overlay as setFirstLayout, but the pager content is fetched fresh, and an empty reply
     * shows the empty view instead of the pager.
     */
    public void setActsLayout() {
        isToday = true;
        rl_main.removeView(actView);
        actView = getActivity().getLayoutInflater().inflate(R.layout.acts_viewpager, null);
        actView.setLayoutParams(new RelativeLayout.LayoutParams(getScreenWidth(), getScreenHeight()));
        actView.setBackgroundColor(Color.parseColor("#b3000000"));
        rl_acts_empty = (RelativeLayout) actView.findViewById(R.id.rl_acts_empty);
        rl_acts_view = (RelativeLayout) actView.findViewById(R.id.rl_acts_viewpager);
        image_acts_close = (ImageView) actView.findViewById(R.id.image_acts_close);
        btn_look_more = (Button) actView.findViewById(R.id.btn_look_more);
        acts_viewpager = (RecommendActsViewPager) actView.findViewById(R.id.acts_viewpager);
        ll_view_dot = (LinearLayout) actView.findViewById(R.id.ll_view_dot);
        try {
            rl_main.removeView(actView);
            acts_viewpager.imageUrls.clear();
        } catch (Exception e) {
        }
        startRecommendActsTask(PageViewURL.RECOMMEND_ACTIVITIES);
        rl_acts_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rl_main.removeView(actView);
            }
        });
        image_acts_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rl_main.removeView(actView);
            }
        });
        btn_look_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TCAgent.onEvent(getActivity(), "ZD_0010_button", "08");
                UIUtils.startActivity(getActivity(), ActsActivity.class, false);
            }
        });
        rl_main.addView(actView);
    }

    /**
     * Compares the saved city with the located one, appending 市 to the shorter name so both use
     * the same form; a saved 上海市 and a located 上海 both become 上海市 and no prompt appears. A real
     * difference posts message 20. Clearing isToday first makes it run once per popup.
     */
    private void startCityFilter() {
        isToday = false;
        String cityString = SPUtils.getStringOr(fv.DIVISION_DEFAULT + "city_name", EdConstants.mLocalCity);
        int cityLength = cityString.length();
        String localCityName = EdConstants.mLocalCity;
        int newCityLength = localCityName.length();
        // A missing key falls back to the located city, so only an explicitly saved empty city
        // skips the check.
        if (cityString.equals("")) {
            return;
        } else {
            if (cityLength > newCityLength) {
                localCityName = localCityName + "市";
            } else if (newCityLength > cityLength) {
                cityString = cityString + "市";
            }
            if (!localCityName.equals(cityString)) {
                handler.sendEmptyMessage(20);
            }
        }
    }

    /**
     * Fills the popup built by setActsLayout: an empty or missing list shows the empty view,
     * otherwise the pager renders the items.
     */
    public void startRecommendActsTask(PageViewURL pvu) {
        TaskMgr.doGet(getActivity(), pvu, null, new DjHttpRespHandler(true) {
            @Override
            public void onSuccess(List<? extends BaseViewModel> list) {
                super.onSuccess(list);
                if (list == null || list.size() == 0 || list.isEmpty()) {
                    rl_acts_empty.setVisibility(View.VISIBLE);
                    acts_viewpager.setVisibility(View.GONE);
                } else {
                    rl_acts_empty.setVisibility(View.GONE);
                    acts_viewpager.setVisibility(View.VISIBLE);
                    actsList = (List) list;
                    renderResultActs(actsList);
                }
            }
        });
    }

    /**
     * Adds one dot per item with the first selected, and moves the selected dot with the page. A
     * tap opens ActsDetailsAct only for items whose kind is Activity.
     */
    private void renderResultActs(final List<RecommendActs.ItemsBean> actsList) {
        if (actsList != null && actsList.size() != 0) {
            initImageView(actsList);
            acts_viewpager.setImageUrls(actsList);
            acts_viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int i, float v, int i1) {
                }

                @Override
                public void onPageSelected(int position) {
                    for (int i = 0; i < ll_view_dot.getChildCount(); i++) {
                        ImageView iv = (ImageView) ll_view_dot.getChildAt(i);
                        if (i == position) {
                            iv.setImageResource(R.drawable.image_dot_selected);
                        } else {
                            iv.setImageResource(R.drawable.image_dot);
                        }
                    }
                }

                @Override
                public void onPageScrollStateChanged(int i) {
                }
            });
            acts_viewpager.setOnItemClickListener(new RecommendActsViewPager.OnItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    if (actsList.get(position).kind.equals("Activity")) {
                        Intent intent = new Intent(getActivity(), ActsDetailsAct.class);
                        intent.putExtra("edconstants.extra.message.what", actsList.get(position).act_id);
                        intent.putExtra("title", actsList.get(position).title);
                        startActivity(intent);
                    }
                }
            });
        }
    }

    /**
     * Each dot gets a 20 px left padding. Dots are appended to ll_view_dot, so the layout has to
     * be freshly inflated, which both popup builders do before rendering.
     */
    public void initImageView(List<RecommendActs.ItemsBean> list) {
        for (int i = 0; i < list.size(); i++) {
            ImageView imageDot = new ImageView(getActivity());
            imageDot.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            imageDot.setPadding(20, 0, 0, 0);
            if (i == 0) {
                imageDot.setImageResource(R.drawable.image_dot_selected);
            } else {
                imageDot.setImageResource(R.drawable.image_dot);
            }
            ll_view_dot.addView(imageDot);
        }
    }

    /**
     * Fills the help text for the current mode and shows it as a custom dialog. The content view
     * is set after show, then the window is dimmed by 0.6 and sized to 80% of the screen width,
     * e.g. 864 px on a 1080 px screen. It also makes the activity window background transparent.
     */
    private void showHelpDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.progress_dialog);
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.help_dialog, null);
        LinearLayout ll_cluster_park = (LinearLayout) view.findViewById(R.id.cluster_park);
        final TextView tv_help_title = (TextView) view.findViewById(R.id.tv_help_title);
        final TextView tv_free_charge = (TextView) view.findViewById(R.id.tv_free_charge);
        final TextView tv_no_charge = (TextView) view.findViewById(R.id.tv_no_charge);
        final FontsTextView tv_annotation = (FontsTextView) view.findViewById(R.id.tv_annotation);

        RelativeLayout rl_bike_tips = (RelativeLayout) view.findViewById(R.id.rl_bike_tips);
        ImageView iv_close_btn = (ImageView) view.findViewById(R.id.iv_close_btn);
        if (rl_car.getVisibility() == View.VISIBLE) {
            rl_bike_tips.setVisibility(View.GONE);
            ll_cluster_park.setVisibility(View.VISIBLE);
            tv_help_title.setText(getResources().getString(R.string.help_car_title));
            tv_free_charge.setText(R.string.free_charge);
            tv_no_charge.setText(R.string.no_charge);
            tv_annotation.setText(R.string.annotation);
        } else if (rl_bike.getVisibility() == View.VISIBLE) {
            rl_bike_tips.setVisibility(View.VISIBLE);
            ll_cluster_park.setVisibility(View.GONE);
            tv_help_title.setText(getResources().getString(R.string.help_bike_title));
            tv_free_charge.setText(R.string.free_charge_bike);
            tv_no_charge.setText(R.string.no_charge_bike);
            tv_annotation.setText(R.string.annotation_bike);
        }
        iv_close_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });
        alertDialog = builder.create();
        alertDialog.show();
        alertDialog.setContentView(view);
        WindowManager.LayoutParams lp = alertDialog.getWindow().getAttributes();
        lp.dimAmount = 0.6f;
        lp.width = (int) (getScreenWidth() * 0.8);
        alertDialog.getWindow().setAttributes(lp);
        alertDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        getActivity().getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    }

    /**
     * Zooms by one integer level after truncating, clamped to the map's limits: from 14.6, zooming
     * in (1) goes to 15 and zooming out (0) to 13.
     */
    private void scaleControl(int orientation) {
        defaultAmMenu();
        int currZoom = (int) aMap.getCameraPosition().zoom;
        switch (orientation) {
            case 0:
                aMap.animateCamera(CameraUpdateFactory.zoomTo(currZoom <= aMap.getMinZoomLevel() ? currZoom : --currZoom));
                break;
            case 1:
                aMap.animateCamera(CameraUpdateFactory.zoomTo(currZoom >= aMap.getMaxZoomLevel() ? currZoom : ++currZoom));
                break;
        }
    }

    /**
     * Two-button dialog for missing permissions; the left button does nothing, and the right one
     * opens this app's system settings page.
     */
    protected void showChargeDialog(Context context, String info, String left, String right) {
        DialogContent content = new DialogContent();
        content.message = info;
        content.left_btn = left;
        content.right_btn = right;
        DialogUtils.ChargeDialogInfo chargeDialogInfo = new DialogUtils.ChargeDialogInfo() {
            @Override
            public void leftResultCode(int code) {
            }

            @Override
            public void rightResultCode(int code) {
                // PermissionUtils is given the current activity before it opens the settings page.
                PermissionUtils.setmActivity(getActivity());
                PermissionUtils.startAppSettings();
            }
        };
        DialogUtils.showChargeDialog(getActivity(), content, null, chargeDialogInfo);
    }

    /**
     * Restarts a location round: resets round state, refreshes the charge icon, closes the menu
     * and, with location permission, shows the blocking spinner and clears every overlay before
     * asking for a single fix. Without permission only the settings dialog appears.
     */
    public void beginLocation() {
        initThreadIs();
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent("is.charging.icon"));
        defaultAmMenu();
        if (!PermissionUtils.isGrantedAllPermission(getActivity(), EdConstants.locationPer, "定位", false)) {
            showChargeDialog(getActivity(), getString(R.string.locate_access_msg), getString(R.string.cancel), getString(R.string.confirm));
        } else {
            handler.sendEmptyMessage(16);
            if (mPoiCloudOverlay != null) {
                mPoiCloudOverlay.removeLocationMarker();
            }
            if (mPoiOverlay != null) {
                mPoiOverlay.removeLocationMarker();
            }
            if (mPoiOverlay != null) {
                mPoiOverlay.removeAll();
                aMap.clear();
            }
            if (mPoiCloudOverlay != null) {
                mPoiCloudOverlay.flag = 3;
                mPoiCloudOverlay.onDestroy();
                aMap.clear();
            }
            // After clusters have been drawn and with a fix known, each mode resets its own
            // selection state before the new fix; otherwise only the location markers are removed.
            if (myLocation != null && isLocation) {
                removeLocation();
                if (rl_bike.getVisibility() == View.VISIBLE) {
                    if (mPoiOverlay != null) {
                        mPoiOverlay.removeAll();
                        aMap.clear();
                    }
                    hideBikeMarker();
                    // bikeFlag makes the next bike marker drawing run showBikeMarkerAndPager once.
                    bikeFlag = 1;
                    startSingleLocate();
                } else if (rl_car.getVisibility() == View.VISIBLE) {
                    if (mPoiCloudOverlay != null) {
                        mPoiCloudOverlay.flag = 3;
                        mPoiCloudOverlay.onDestroy();
                        aMap.clear();
                    }
                    hideMarkerAndView();
                    // isFirst true makes the next fix jump the camera to zoom 16.5 instead of
                    // animating to 15.
                    isFirst = true;
                    startSingleLocate();
                    // Message 6 starts the roughly 30-tick location timeout, in car mode only.
                    handler.sendEmptyMessage(6);
                }
                // The activity bar is reloaded as part of this relocate.
                startActsTask(PageViewURL.ACTS_LIST);
            } else {
                removeLocation();
                startSingleLocate();
            }
        }
    }

    /**
     * Removes all three marker and circle pairs, leaving the map with no location indicator until
     * a new one is drawn.
     */
    private void removeLocation() {
        if (mFailedMark != null) {
            mFailedMark.remove();
        }
        if (circle != null) {
            circle.remove();
        }
        if (firstCircle != null) {
            firstCircle.remove();
        }
        if (locationCircle != null) {
            locationCircle.remove();
        }
        if (mPositionMark != null) {
            mPositionMark.remove();
        }
        if (mFirstMark != null) {
            mFirstMark.remove();
        }
    }
    /**
     * Resets to the start of a loading round: stops the background thread, clears the readiness
     * flags and stored bodies, and sets both overlays' over field to 0. info is emptied too, so
     * markerOver skips its zoom until new timing text is written.
     */
    private void initThreadIs() {
        stopThreadHandler();
        isMapData = false;
        isFilterData = false;
        isFreeData = false;
        isForchange = false;
        forchange = "";
        freeData = "";
        info = "";
        itemsFree = null;
        if (mPoiCloudOverlay != null) {
            mPoiCloudOverlay.over = 0;
        }
        if (mPoiOverlay != null) {
            mPoiOverlay.over = 0;
        }
    }

    /**
     * 菜单交互打开
     *
     * @param parkItem
     */
    public void suspendMenu(final ParkBatt.ParkItem parkItem) {

        // Fills the panel from a detail reply. Shared fields are set first; car mode then shows
        // the operator, free and total piles and a fee chosen from pile or parking fees, bike mode
        // shows pile counts and a service price. Finally the navigation and four detail buttons
        // get listeners bound to this item.
        mIvParkIn.setVisibility(View.VISIBLE);
        ll_rating.setVisibility(View.VISIBLE);
        ibtn_navi.setVisibility(View.VISIBLE);
        rl_address_navi.setVisibility(View.VISIBLE);
        mTvParkDistance.setVisibility(View.VISIBLE);

        if (rl_bike.getVisibility() == View.VISIBLE) {
            ll_bike_detail.setVisibility(View.VISIBLE);
            mTvParkOperator.setVisibility(View.GONE);
            mLlCharge.setVisibility(View.GONE);
        } else if (rl_car.getVisibility() == View.VISIBLE) {
            mTvParkOperator.setVisibility(View.VISIBLE);
            mLlCharge.setVisibility(View.VISIBLE);
            ll_bike_detail.setVisibility(View.GONE);
        }

        mTvParkDistance.setText(parkItem.getParkDistance());
        mTvParkAddress.setText(parkItem.street_address);
        mRbStarLevel.setRating(parkItem.score);
        // A charge_count of "0" hides the count text.
        if (parkItem.charge_count.equals("0")) {
            mTvCommonCount.setVisibility(View.GONE);
        } else {
            mTvCommonCount.setVisibility(View.VISIBLE);
            mTvCommonCount.setText(String.format(getResources().getString(R.string.charge_count), parkItem.charge_count));
        }
        // A non-empty open_range shows the park-in icon, which sends navigation through the
        // warning dialog.
        if (!StringUtils.isEmpty(parkItem.open_range)) {
            mIvParkIn.setVisibility(View.VISIBLE);
        } else {
            mIvParkIn.setVisibility(View.GONE);
        }


        /**
         * 停车场
         */
        if (rl_car.getVisibility() == View.VISIBLE) {

            // A null operator is shown as self-operated, with the free and total pile counts.
            if (parkItem.current_display_operator != null) {
                if (!parkItem.current_display_operator.is_thirdparty) {
                    mTvParkOperator.setText(R.string.self_operator);
                    if (parkItem.is_has_pile) {
                        mLlCharge.setVisibility(View.VISIBLE);
                        mLlSelfOperator.setVisibility(View.VISIBLE);
                        mLlOperator.setVisibility(View.GONE);
                        mTvChargeExtra.setText(String.format(getResources().getString(R.string.free_pile), parkItem.free_charing_space));
                        mTvChargeCommon.setText(String.format(getResources().getString(R.string.all_pile), parkItem.total_charing_space));
                    } else {
                        mLlCharge.setVisibility(View.INVISIBLE);
                    }

                } else {
                    mTvParkOperator.setText(parkItem.current_display_operator.name);
                    mLlCharge.setVisibility(View.VISIBLE);
                    mLlSelfOperator.setVisibility(View.GONE);
                    mLlOperator.setVisibility(View.VISIBLE);
                    if (parkItem.is_has_pile) {
                        mTvTotalOperator.setText("" + parkItem.total_charing_space);
                    } else {
                        mLlCharge.setVisibility(View.INVISIBLE);
                    }

                }

            } else {
                mLlCharge.setVisibility(View.VISIBLE);
                mTvParkOperator.setText(R.string.self_operator);
                mLlSelfOperator.setVisibility(View.VISIBLE);
                mLlOperator.setVisibility(View.GONE);
                if (parkItem.is_has_pile) {
                    mLlCharge.setVisibility(View.VISIBLE);
                    mTvChargeExtra.setText(String.format(getResources().getString(R.string.free_pile), parkItem.free_charing_space));
                    mTvChargeCommon.setText(String.format(getResources().getString(R.string.all_pile), parkItem.total_charing_space));
                } else {
                    mLlCharge.setVisibility(View.INVISIBLE);
                }

            }
            // Fee order: the current window's pile price when piles exist and charging is paid,
            // free when piles exist and charging is free, the time-of-day parking fee when there
            // are no piles and parking is paid, free when neither applies, otherwise unknown.
            if (parkItem.is_has_pile && parkItem.pile_fees != null && parkItem.pile_fees.size() > 0 && parkItem.pile_fees.get(0).total_price != null && parkItem.is_charging_fee) {
                mTvParkCash.setText(getFeeMode(parkItem.pile_fees));
            } else if (parkItem.is_has_pile && !parkItem.is_charging_fee) {
                mTvParkCash.setText(getActivity().getApplicationContext().getResources().getString(R.string.free));
            } else if (!parkItem.is_has_pile && parkItem.is_fee) {
                mTvParkCash.setText(getParkFeeMode(parkItem));
            } else if (!parkItem.is_has_pile && !parkItem.is_fee) {
                mTvParkCash.setText(getActivity().getApplicationContext().getResources().getString(R.string.free));
            } else {
                mTvParkCash.setText(getActivity().getApplicationContext().getResources().getString(R.string.unknow));
            }

        } else if (rl_bike.getVisibility() == View.VISIBLE) {
            // The total comes from the size of charging_piles, and it is set only when that list
            // is present.
            if (parkItem.charging_piles != null)
                tv_bike_pile_num.setText(String.format(getResources().getString(R.string.all_pile), parkItem.charging_piles.size()));
            tv_bike_free_pile.setText(String.format(getResources().getString(R.string.free_pile_port), parkItem.charging_ports_idle_sum));
            // When charging is paid but pile_fees is null or empty, tv_bike_cost shows the
            // unknown text.
            if (parkItem.is_charging_fee) {
                if (parkItem.pile_fees != null && parkItem.pile_fees.size() > 0) {
                    // The price is the first fee's service price plus an hour or other unit chosen
                    // from the first pile's pile_fee_type; without piles the item-level price and
                    // type are used.
                    if (parkItem.charging_piles != null) {
                        if (parkItem.charging_piles.size() > 0) {
                            tv_bike_cost.setText(parkItem.pile_fees.get(0).service_price + (parkItem.charging_piles.get(0).pile_fee_type.equals("hour") ? getResources().getString(R.string.pile_fee_type_hour) : getResources().getString(R.string.pile_fee_type_shield)));
                        } else {
                            tv_bike_cost.setText(parkItem.service_price + (parkItem.pile_fee_type.equals("hour") ? getResources().getString(R.string.pile_fee_type_hour) : getResources().getString(R.string.pile_fee_type_shield)));
                        }
                    } else {
                        tv_bike_cost.setText(parkItem.service_price + (parkItem.pile_fee_type.equals("hour") ? getResources().getString(R.string.pile_fee_type_hour) : getResources().getString(R.string.pile_fee_type_shield)));
                    }
                } else {
                    tv_bike_cost.setText(R.string.unknow);
                }
            } else {
                tv_bike_cost.setText("充电免费");
            }
        }
        ibtn_navi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TCAgent.onEvent(getActivity(), "ZD_0010_button", "18");
                // Navigation starts directly only when open_range is empty and the park-in icon is
                // hidden; otherwise a confirm dialog comes first.
                if (StringUtils.isEmpty(parkItem.open_range) && mIvParkIn.getVisibility() != View.VISIBLE) {
                    UIHelper.startNavi(getActivity(), parkItem);
                } else {
                    showHintInsideCanNaviDialog(parkItem);
                    rgTab.setVisibility(View.GONE);
                }
            }
        });

        // One bundle is shared by all buttons, so PARK_DETAILS keeps the last value written;
        // ll_park_detail sends whatever value is left, or none if no tab button has been pressed
        // for this site.
        bundlePage = new Bundle();
        bundlePage.putSerializable("edconstants.extra", parkItem);
        ll_park_detail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                strtParkDetails(bundlePage, parkItem);
            }
        });
        rl_park_detail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The indexes 0 to 3 select the details, pile, comment and photo tabs of the
                // details screen, matching the four buttons.
                bundlePage.putInt("PARK_DETAILS", 0);
                strtParkDetails(bundlePage, parkItem);
            }
        });
        rl_park_pile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bundlePage.putInt("PARK_DETAILS", 1);
                strtParkDetails(bundlePage, parkItem);
            }
        });
        rl_park_comment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bundlePage.putInt("PARK_DETAILS", 2);
                strtParkDetails(bundlePage, parkItem);
            }
        });
        rl_park_sence.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bundlePage.putInt("PARK_DETAILS", 3);
                strtParkDetails(bundlePage, parkItem);
            }
        });
        // The panel is redrawn with a white background once all fields are set.
        suspend_view.invalidate();
        ll_park_detail.invalidate();
        suspend_view.setBackgroundColor(Color.WHITE);
    }

    /**
     * Adds the id, mode, name and source to the bundle and opens NewParkDetailsAct; recentpark is
     * added when this site is the nearest in the mode's full list.
     */
    private void strtParkDetails(Bundle bundlePage, ParkBatt.ParkItem parkItem) {
        bundlePage.putInt("edconstants.extra.message.what", parkItem.id);
        if (rl_car.getVisibility() == View.VISIBLE) {
            if (getRecentPark(parkAllList).id == parkItem.id) {
                bundlePage.putInt("recentpark", parkItem.id);
            }
            bundlePage.putString("bikeOrCar", "car");
        } else if (rl_bike.getVisibility() == View.VISIBLE) {
            if (getRecentPark(bikeParkList).id == parkItem.id) {
                bundlePage.putInt("recentpark", parkItem.id);
            }
            bundlePage.putString("bikeOrCar", "bike");
        }
        bundlePage.putString("parkname", parkItem.name);
        bundlePage.putString("flags", "pager");
        bundlePage.putBoolean("isrefresh", mIsRefreshList);
        UIUtils.startActivity(getActivity(), NewParkDetailsAct.class, false, bundlePage);
    }

    /**
     * 提示带打开高德的对话框（场内不可导航）
     */
    private void showHintInsideCanNaviDialog(final ParkBatt.ParkItem item) {
        // Confirm starts navigation to the site; cancel only closes the dialog.
        DialogUtils.showMdDialog(getActivity(), null, UIUtils.getString(R.string.hint_navi), UIUtils.getString(R.string.cancel_navi), UIUtils.getString(R.string.continue_navi), new DialogUtils.OnClickConfirmListener() {
            @Override
            public void onConfirm() {
                UIHelper.startNavi(getActivity(), item);

            }

            @Override
            public void onCancel() {

            }
        });
    }


    /**
     * 显示停车场名称，并根据建设中或最近停车显示对应的小图标
     *
     * @param name
     * @param buildingStatus
     */
    private void setParkName(String name, String buildingStatus, int id) {
        // Shows the 建设中 tag for sites under construction, the nearest tag when the id matches the
        // nearest site of the mode's list, or neither; the name is set in every branch.
        boolean showBuilding = StringUtils.isEquals("建设中", buildingStatus);
        if (rl_car.getVisibility() == View.VISIBLE) {
            if (showBuilding) {
                tv_recently.setVisibility(View.GONE);
                tv_build.setVisibility(View.VISIBLE);
                mTvParkName.setText(name);
            } else {
                if (getRecentPark(parkAllList).id == id) {
                    tv_build.setVisibility(View.GONE);
                    tv_recently.setVisibility(View.VISIBLE);
                    mTvParkName.setText(name);
                } else {
                    tv_recently.setVisibility(View.GONE);
                    tv_build.setVisibility(View.GONE);
                    mTvParkName.setText(name);
                }
            }
        } else if (rl_bike.getVisibility() == View.VISIBLE) {
            if (showBuilding) {
                tv_recently.setVisibility(View.GONE);
                tv_build.setVisibility(View.VISIBLE);
                mTvParkName.setText(name);
            } else {
                if (getRecentPark(bikeParkList).id == id) {
                    tv_build.setVisibility(View.GONE);
                    tv_recently.setVisibility(View.VISIBLE);
                    mTvParkName.setText(name);
                } else {
                    tv_recently.setVisibility(View.GONE);
                    tv_build.setVisibility(View.GONE);
                    mTvParkName.setText(name);

                }
            }
        }

    }

    /**
     * 停车场当前时段的收费方式
     */
    private String getParkFeeMode(ParkBatt.ParkItem mCloudItem) {
        // Passes the day and night windows with their fee modes to getCurrTimeFee, which picks the
        // text for the current time; an empty result falls back to unknown.
        String feeMode = "";
        String start1 = mCloudItem.day_start;
        String end1 = mCloudItem.daily_end;
        String start2 = mCloudItem.night_start;
        String end2 = mCloudItem.night_end;
        feeMode = StringUtils.getCurrTimeFee(new String[]{start1, start2}, new String[]{end1, end2}, new String[]{mCloudItem.day_fee_mode, mCloudItem.night_fee_mode});
        if (StringUtils.isEmpty(feeMode)) {
            feeMode = getActivity().getApplicationContext().getResources().getString(R.string.unknow);
        }
        return feeMode;
    }

    /**
     * 充电桩计费方式
     *
     * @param pile_fees
     */
    private String getFeeMode(List<ParkBatt.ParkItem.PileFee> pile_fees) {
        // Builds parallel start, end and price arrays with one slot per fee window; the price of
        // the window covering the current time gets the 盾/度 unit, and no match gives an empty
        // string.
        String feeMode = "";
        String start[] = new String[pile_fees.size()];
        String end[] = new String[pile_fees.size()];
        String price[] = new String[pile_fees.size()];
        for (int i = 0; i < pile_fees.size(); i++) {
            start[i] = pile_fees.get(i).fee_start;
            end[i] = pile_fees.get(i).fee_end;
            price[i] = pile_fees.get(i).total_price;
        }

        feeMode = StringUtils.getCurrTimeFee(start, end, price);
        if (StringUtils.isEmpty(feeMode)) {
            feeMode = "";
        } else {
            feeMode = feeMode + "盾/度";
        }
        return feeMode;
    }


    /**
     * 重新改变给的数据
     *
     * @param parkItemList
     */
    private void resetRightList(List<ParkBatt.ParkItem> parkItemList) {
        // Builds the adapter on first use or passes it the page, where setmDatas replaces on page
        // 1 and appends otherwise. The blank footer goes back on when this page has fewer than 10
        // rows: a 7-row page ends the list and disables load-more, while a 10-row page keeps it
        // armed.
        if (parkAdapter == null) {
            parkAdapter = new FindParkAdapterNew(find_park_list, parkItemList);
            find_park_list.setAdapter(parkAdapter);
            try {
                find_park_list.removeFooterView(listBottomParkBlank);
            } catch (Exception e) {
            }
            if (parkItemList.size() < 10) {
                find_park_list.addFooterView(listBottomParkBlank);
                isrefresh = false;
            } else {
                isrefresh = true;
            }
        } else {
            if (rl_bike.getVisibility() == View.VISIBLE) {
                parkAdapter.setmDatas(parkItemList);
            } else if (rl_car.getVisibility() == View.VISIBLE) {
                parkAdapter.setmDatas(parkItemList);
            }
            try {
                find_park_list.removeFooterView(listBottomParkBlank);
            } catch (Exception e) {
            }

            if (parkItemList.size() < 10) {
                find_park_list.addFooterView(listBottomParkBlank);
                isrefresh = false;
            } else {
                isrefresh = true;
            }
            parkAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:

                // Down records the start point; moves are measured against it.
                downX = (int) event.getX();
                downY = (int) event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Every move sets the over field of both overlays to 6.
                if (mPoiCloudOverlay != null) {
                    mPoiCloudOverlay.over = 6;
                }
                if (mPoiOverlay != null) {
                    mPoiOverlay.over = 6;
                }
                int moveX = (int) (event.getX() - downX);
                int moveY = (int) (event.getY() - downY);
                // While the list is open (listFlag 1) drags do not touch the panel; otherwise a
                // drag of more than 5 px on either axis closes the menu or the panel, so a move of
                // (3, 6) closes it and (4, 4) does not.
                if (listFlag == 2 || listFlag == 0) {
                    if (Math.abs(moveY) > mMinDis || Math.abs(moveX) > mMinDis) {
                        if (am_menu.getVisibility() == View.VISIBLE) {
                            if (!isAnMenu) {
                                defaultAmMenu();
                            }
                        } else {
                            hideViewPager();
                        }
                        showCenter = true;
                    }
                }
                break;
        }
    }

    /**
     * 默认的菜单
     */
    private void defaultAmMenu() {
        // Hides the arc menu and the panel only when the menu is showing; isAnMenu is true only
        // during the hide itself.
        if (am_menu.getVisibility() == View.VISIBLE && !isAnMenu) {
            hideViewPager();
            isAnMenu = true;
            am_menu.setVisibility(View.GONE);
            isAnMenu = false;
        }
    }


    /**
     * Closes the menu or panel, then shrinks the selected marker for the mode. In car mode the
     * small icon is built from currentItem, and the cluster flag goes back to 0 unless flags is 1.
     */
    public void hideMarkerAndView(){
        if(am_menu.getVisibility() == View.VISIBLE){
            if(!isAnMenu){
                defaultAmMenu();
            }
        }else{
            hideViewPager();
        }
        isShow = false;
        if(rl_car.getVisibility() == View.VISIBLE){
            if (preMarker != null && mPoiCloudOverlay != null) {
                // A null lastItem ends the method before the flag reset below.
                if(null == lastItem){
                    return;
                }
                View markView = mPoiCloudOverlay.createSmallMarker(currentItem);
                preMarker.setIcon(BitmapDescriptorFactory.fromView(markView));
            }
            if(mPoiCloudOverlay != null)
            {
                if(flags != 1){
                    mPoiCloudOverlay.flag =0;
                }
            }
        }else if(rl_bike.getVisibility() == View.VISIBLE){
            if(bikeMarker != null && mPoiOverlay != null){
                if(bikeMarker.getObject() == null){
                    return;
                }
                View markView = mPoiOverlay.createSmallMarker((NewParkItem.ItemsBean) bikeMarker.getObject());
                bikeMarker.setIcon(BitmapDescriptorFactory.fromView(markView));
                bikeMarker.setZIndex(-1);
            }
        }

    }

    /**
     * Hides the panel, lowers the charge and location buttons to the BACK_ heights, shows the tabs
     * and sets the cluster flag to 0.
     */
    private void hideViewPager(){
        if(mPoiCloudOverlay != null)
        {
            mPoiCloudOverlay.flag =0;
        }
        fm_pager_item.setVisibility(View.GONE);
        ViewUtils.setMargins(btnChargeBg, 0, 0, 60, UIUtils.dip2px(BACK_CHARGE_HEIGHT));
        ViewUtils.setMargins(llLeftImage, UIUtils.dip2px(20), 0, 0, UIUtils.dip2px(BACK_LOCATION_HEIGHT));
        rgTab.setVisibility(View.VISIBLE);
    }

    /**
     * Selects a bike site: enlarges its marker, shrinks the previous one and opens the panel for
     * it.
     */
    @Override
    public void onBikeMarkerClick(Marker marker) {
        isShow = true;
        refreshBikeMarker(marker, (NewParkItem.ItemsBean) marker.getObject());
        showPagerAnim((NewParkItem.ItemsBean) marker.getObject());
    }
    /**
     * initPreBikeMarker must run before bikeMarker is replaced, because it shrinks the old
     * selection still held there.
     */
    private void refreshBikeMarker(Marker marker, NewParkItem.ItemsBean item) {
        aMap.animateCamera(getCameraUpdate(marker.getPosition()));

        View markView = mPoiOverlay.createBigMarker(item);
        marker.setIcon(BitmapDescriptorFactory.fromView(markView));
        marker.setZIndex(1);

        initPreBikeMarker(marker);
        bikeMarker = marker;
    }


    private void initPreBikeMarker(Marker marker) {
        // Tapping the same site again skips the shrink; the comparison is made on the attached
        // site objects.
        if (bikeMarker != null && mPoiOverlay != null && marker != null && bikeMarker.getObject() != null && bikeMarker.getObject() != marker.getObject()) {
            View markView = mPoiOverlay.createSmallMarker((NewParkItem.ItemsBean) bikeMarker.getObject());
            bikeMarker.setIcon(BitmapDescriptorFactory.fromView(markView));
            bikeMarker.setZIndex(-1);

        }
    }
    public void hideBikeMarker() {
        isShow = false;
        if (bikeMarker != null && mPoiOverlay != null) {
            // A marker without an attached object returns early, leaving the menu and panel as
            // they are.
            if (bikeMarker.getObject() == null) {
                return;
            }
            View markView = mPoiOverlay.createSmallMarker((NewParkItem.ItemsBean) bikeMarker.getObject());
            bikeMarker.setIcon(BitmapDescriptorFactory.fromView(markView));
            bikeMarker.setZIndex(-1);
        }
        if(am_menu.getVisibility() == View.VISIBLE){
            if(!isAnMenu){
                defaultAmMenu();
            }
        }else{
            hideViewPager();
        }

    }

    /**
     * Runs on the background thread. Keeps the sites of the current mode whose ids appear in
     * idsFilter, in site-list order, and posts them as message 19; a null id list posts nothing.
     */
    private void initSort(IdsFilter idsFilter) {
        startTimeinitSort = System.currentTimeMillis();
        // A null car list instead restarts location on the main thread with a toast.
        if (null == parkAllList) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    UIUtils.showToastSafe(UIUtils.getString(R.string.location_ing));
                    beginLocation();
                }
            });
        } else {
            List<NewParkItem.ItemsBean> parkItemTemp = new ArrayList<>();
            if (null != idsFilter) {
                List<IdsFilter.ItemsBean> idsFilterItems = idsFilter.getItems();
                if (carOrBike.equals("car")) {
                    for (int i = 0; i < parkAllList.size(); i++) {
                        // The scan stops once as many matches as ids have been found; with 3 ids
                        // over 500 sites it can end right after the third match.
                        if ((parkItemTemp.size() == idsFilterItems.size())) {
                            break;
                        }
                        NewParkItem.ItemsBean itemsBean = parkAllList.get(i);
                        for (IdsFilter.ItemsBean idsFilterItem : idsFilterItems) {
                            if (idsFilterItem.getId() == itemsBean.id) {
                                parkItemTemp.add(itemsBean);
                                break;
                            }
                        }
                    }
                    Message message = handler.obtainMessage();
                    message.what = 19;
                    message.obj = parkItemTemp;
                    handler.sendMessage(message);
                } else {
                    for (int i = 0; i < bikeParkList.size(); i++) {
                        if ((parkItemTemp.size() == idsFilterItems.size())) {
                            break;
                        }
                        NewParkItem.ItemsBean itemsBean = bikeParkList.get(i);
                        for (IdsFilter.ItemsBean idsFilterItem : idsFilterItems) {
                            if (idsFilterItem.getId() == itemsBean.id) {
                                parkItemTemp.add(itemsBean);
                                break;
                            }
                        }
                    }
                    Message message = handler.obtainMessage();
                    message.what = 19;
                    message.obj = parkItemTemp;
                    handler.sendMessage(message);
                }
            }

        }
    }
    private void requestSort(PageViewURL pvu, int range) {
        // Asks the server for the ids of sites matching the current filter within range. An empty
        // answer clears the overlays and draws only the location marker; otherwise MANAGE_DATA
        // filters the cached sites by these ids. The local start time leaves the startTimeSort
        // field untouched.
        final long startTimeSort = System.currentTimeMillis();
        RequestParams requestParams = new RequestParams();
        // fall back to central Shanghai when no location is known
        if (myLocation == null) {
            // The fallback coordinate is written into myLocation itself, so later requests and
            // markers use it until a real fix arrives.
            myLocation = new LatLng(31.230416, 121.473701);
        }

        requestParams.put("current_lng", myLocation.longitude);
        requestParams.put("current_lat", myLocation.latitude);
        requestParams.put("kms_range", range);
        requestParams.put("order_type", mRequestFilter.order_type);
        if (mRequestFilter.isSortRequest) {
            requestParams.put("distance_order", distance);
        } else {
            requestParams.put("appraisal_order", appraisal);
        }
        requestParams.put("city_name", mRequestFilter.city_name);
        requestParams.put("pile_current_status", mRequestFilter.pile_current_status);
        if (!mRequestFilter.pile_charging_mode.equals("")) {
            requestParams.put("pile_charging_mode", mRequestFilter.pile_charging_mode);
        }
        if (!mRequestFilter.parking_area_open_range.equals("")) {
            requestParams.put("parking_area_open_range", mRequestFilter.parking_area_open_range);
        }
        if (!mRequestFilter.parking_area_is_fee.equals("")) {
            requestParams.put("parking_area_is_fee", mRequestFilter.parking_area_is_fee);
        }
        if (!mRequestFilter.parking_area_operator_id.equals("")) {
            requestParams.put("parking_area_operator_id", mRequestFilter.parking_area_operator_id);
        }
        TaskMgr.doGet(getActivity(), pvu, requestParams, new DjHttpRespHandler(false) {
            @Override
            public void onSuccess(String responseBody) {
                super.onSuccess(responseBody);
                long endTimeSort = System.currentTimeMillis();
                info = info + "请求ids变化桩信息:" + (endTimeSort - startTimeSort) + "ms" + "\n";
                UIUtils.showIsToastSafe(info);
                EightAsyncHttpResponseHandler.mIsService = false;
                Gson gson = new Gson();
                idsFilter = gson.fromJson(responseBody, IdsFilter.class);
                isFilterData = true;
                List<IdsFilter.ItemsBean> items = idsFilter.getItems();
                // An empty id list ends the round here: no MANAGE_DATA, no markerOver, so the city
                // check and location marker are handled directly.
                if (items == null || items.size() == 0) {
                    UIUtils.showToastSafe(UIUtils.getString(R.string.not_data_list_park));
                    isResultShow = false;
                    defaultView();
                    if(isToday){
                        startCityFilter();
                    }
                    if(null != mPoiOverlay)
                    {
                        mPoiOverlay.removeAll();
                        aMap.clear();
                    }
                    if(null != mPoiCloudOverlay)
                    {
                        mPoiCloudOverlay.flag =3;
                        mPoiCloudOverlay.onDestroy();
                        aMap.clear();
                    }
                    if(null != myLocation)
                    {
                        addLocationMarker(myLocation);
                    }
                } else {
                    // The background thread is recreated when an earlier failure or round stopped
                    // it.
                    if(null != timeHandler){
                        Message message = timeHandler.obtainMessage();
                        message.what = timeHandler.MANAGE_DATA;
                        timeHandler.sendMessage(message);
                    }else{
                        initThreadHandler();
                        Message message = timeHandler.obtainMessage();
                        message.what = timeHandler.MANAGE_DATA;
                        timeHandler.sendMessage(message);
                    }


                }
            }

            @Override
            public void onNetworkError(Context context, ErrorType error) {
                super.onNetworkError(context, error);
                defaultView();
            }

            @Override
            public void onServerError() {
                super.onServerError();
                defaultView();
            }

            @Override
            public void onFailure(Throwable error) {
                super.onFailure(error);
                defaultView();
            }
        });
    }
    private void zoomMap(List<NewParkItem.ItemsBean> clusters) {
        // Chooses the final camera after markers are drawn: the zoom 16.5 view when there are no
        // sites, when there is no city filter and the range equals RANGER, or when the filter city
        // matches the located one; for another city it fits every site plus the user's location.
        // Any exception falls back to the zoom 16.5 view.
        if (clusters == null || clusters.size() == 0) {
            UIUtils.showToastSafe(UIUtils.getString(R.string.not_data_list_park));
            aMap.animateCamera(cameraSixteen);
            return;
        } else {
            if (mRequestFilter.city_name.equals("") && mRequestFilter.ranger == 999999) {
                aMap.animateCamera(cameraSixteen);
                return;
            } else {
                String mLocalCity = EdConstants.mLocalCity;
                try {
                    String orForever = mRequestFilter.city_name;
                    int foreverLength = orForever.length();
                    int localLength = mLocalCity.length();
                    if (!orForever.equals("")) {
                        // Same 市 adjustment as startCityFilter, applied only when a filter city is
                        // set.
                        if (foreverLength > localLength) {
                            mLocalCity = mLocalCity + "市";
                        } else if (localLength > foreverLength) {
                            orForever = orForever + "市";
                        }
                    }
                    if (orForever.equals(mLocalCity)) {
                        aMap.animateCamera(cameraSixteen);
                    } else {
                        LatLngBounds.Builder latlngbounds = new LatLngBounds.Builder();
                        for (int i = 0; i < clusters.size(); i++) {
                            latlngbounds.include(clusters.get(i).getPosition());
                        }
                        latlngbounds.include(myLocation);
                        // The bounds are padded by 100 dp so edge markers stay inside the view.
                        aMap.animateCamera(CameraUpdateFactory.newLatLngBounds(latlngbounds.build(), UIUtils.dip2px(100)));
                    }
                } catch (Exception e) {
                    aMap.animateCamera(cameraSixteen);
                }
            }
        }
    }


    /**
     * Runs the heavy steps on handlerThread: reading the cache (GET_SP), merging free space
     * (MANAGE_FREE), merging changed sites and rewriting the cache (NEW_DATA_SAVE) and filtering
     * by ids (MANAGE_DATA). Results go back to the main handler as messages 3, 5 and 19.
     */
    class TimeHandler extends Handler {
        final int GET_SP = 17;
        final int MANAGE_FREE = 18;
        final int NEW_DATA_SAVE = 19;
        final int MANAGE_DATA = 20;

        public TimeHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            long startTime = System.currentTimeMillis();
            long startTimeFree;
            long endTimeFree;
            // The reply message is obtained up front; GET_SP and NEW_DATA_SAVE are the steps that
            // send it.
            Message message = handler.obtainMessage();
            long endTime ;
            String str;
            switch (msg.what) {
                case GET_SP:
                    // Two lookups: the key in msg.obj gives the timestamp, and the timestamp gives
                    // the JSON. A missing entry parses {} into a null item list, and message 3
                    // then falls back to the network.
                    String isTime = SPUtils.getStringOr((String) msg.obj, "");
                    String timeInfo = SPUtils.getStringOr(isTime, "{}");
                    // The cached body is parsed both as ids and as sites, so a cache hit also
                    // supplies idsFilter and makes isFilterData true.
                    idsFilter = new Gson().fromJson(timeInfo, IdsFilter.class);
                    isFilterData = true;

                    NewParkItem parkItem = new Gson().fromJson(timeInfo, NewParkItem.class);
                    List<NewParkItem.ItemsBean> items = parkItem.items;

                    endTime = System.currentTimeMillis();
                    info = info + "解析SP程序运行时间：" + (endTime - startTime) + "ms" + "\n";
                    UIUtils.showIsToastSafe(info);

                    message.what = 3;
                    message.obj = items;
                    handler.sendMessage(message);
                    break;

                case MANAGE_FREE:
                    str = freeData;
                    startTimeFree = System.currentTimeMillis();
                    ParkingFree parkingFree = new Gson().fromJson(str, ParkingFree.class);
                    // itemsFree is parsed from freeData only when it is null, so entries left over
                    // from an earlier pass are reused until initThreadIs clears them.
                    if(null == itemsFree){
                        itemsFree = parkingFree.getItems();
                    }
                    if(null != itemsFree && itemsFree.size()>0){
                        // Copies free space and timestamps onto the matching sites of newParkItem,
                        // walking both lists from the end. Each applied entry is removed from
                        // itemsFree, so entries with no matching site are what remains.
                        for(int i = itemsFree.size()-1;i>=0;i--){
                            ParkingFree.ItemsBean item = itemsFree.get(i);
                            for(int j = newParkItem.size()-1;j>=0;j--){
                                NewParkItem.ItemsBean itemsBean = newParkItem.get(j);
                                int id = itemsBean.id;
                                if(id == item.getId()){
                                    int free_charing_space = item.getFree_charing_space();
                                    itemsBean.free_charing_space = free_charing_space;
                                    itemsBean.created_at = item.getCreated_at();
                                    itemsBean.updated_at = item.getUpdated_at();
                                    itemsFree.remove(item);
                                    break;
                                }
                            }
                        }
                    }

                    endTimeFree = System.currentTimeMillis();
                    info = info + "封装请求到的空闲信息："+(endTimeFree - startTimeFree)+"ms" + "\n";
                    UIUtils.showIsToastSafe(info);
                    break;
                case NEW_DATA_SAVE:
                    str = forchange;
                    NewParkItem newParkItemNew = new Gson().fromJson(str, NewParkItem.class);
                    List<NewParkItem.ItemsBean> itemsFor = newParkItemNew.items;
                    if(null != itemsFor && itemsFor.size()>0){
                        // Removes every cached site whose id appears in the change list, including
                        // duplicates of that id.
                        for (NewParkItem.ItemsBean item : itemsFor) {
                            int id = item.id;
                            Iterator<NewParkItem.ItemsBean> it = newParkItem.iterator();
                            while (it.hasNext()) {
                                NewParkItem.ItemsBean value = it.next();
                                if (id == value.id) {
                                    it.remove();
                                }
                            }
                        }

                        // The first change entry's updated_at is read before deleted entries are
                        // dropped, so it becomes the new cache key even if that entry was deleted.
                        int updated_at = itemsFor.get(0).updated_at;
                        if (null != itemsFor && itemsFor.size() > 0) {
                            // Changes flagged is_deleted are dropped, the rest are appended; with
                            // id 5 updated and id 9 deleted, both leave the cache and only 5 comes
                            // back.
                            Iterator<NewParkItem.ItemsBean> tempIt = itemsFor.iterator();
                            while (tempIt.hasNext()) {
                                NewParkItem.ItemsBean temp = tempIt.next();
                                if (temp.is_deleted) {
                                    tempIt.remove();
                                }
                            }
                        }

                        if (null != itemsFor && itemsFor.size() > 0) {
                            newParkItem.addAll(itemsFor);
                        }
                        // The merged list is written back as the new cache under the new
                        // timestamp.
                        initJsonData(newParkItem, updated_at);
                    }
                    endTime = System.currentTimeMillis();
                    info = info + "封装发生变化的桩信息："+(endTime-startTime)+"ms" + "\n";
                    UIUtils.showIsToastSafe(info);

                    // The merged list is sent to message 5, which stores it for the mode and
                    // triggers MANAGE_DATA.
                    message.what = 5;
                    message.obj = newParkItem;
                    handler.sendMessage(message);

                    break;
                case MANAGE_DATA:
                    // Both flags must be set, so whichever of the site list or the id list arrives
                    // last starts the filter.
                    if(isMapData && isFilterData){
                        initSort(idsFilter);
                    }
                    break;

            }
        }
    }

    /**
     * Adapter of the slide-in list. Row views are cached per position in the fragment's hashMap
     * instead of using convertView, and the same row layout serves both modes by toggling the car
     * and bike sections on the visible mode button.
     */
    class FindParkAdapterNew extends DefaultAdapter<ParkBatt.ParkItem> {

        private MAMapNaviListener listener;

        public FindParkAdapterNew(ListView mListView,
                                  List<ParkBatt.ParkItem> mDatas) {
            super(mListView, mDatas);
        }

        @Override
        public void setmDatas(List<ParkBatt.ParkItem> mDatas) {
            // Page 1 takes the given list as the backing list; any other page appends to it, so
            // after two full pages the adapter holds 20 rows.
            if (pageId == 1) {
                this.mDatas = mDatas;
            } else if (pageId != 1) {
                this.mDatas.addAll(mDatas);
            }
        }

        public void clear() {
            if (mDatas != null) {
                // Empties the backing list in place and redraws; after a page-1 setmDatas that
                // list is parkItemList itself, so both are emptied.
                mDatas.clear();
                this.notifyDataSetChanged();
            }
        }

        @Override
        public View getView(final int position, View convertView,
                            ViewGroup parent) {
            final ViewHolder mParkHolder;

            // The first call for a position inflates a row and stores it in hashMap; later calls
            // for that position return the same row with its holder from the tag.
            if (hashMap.get(position) == null) {
                mParkHolder = new ViewHolder();
                convertView = UIUtils.inflate(R.layout.item_pager_park_list);
                mParkHolder.rl_address_navi = (RelativeLayout) convertView.findViewById(R.id.rl_address_navi);
                mParkHolder.tv_charge_extra = (FontsTextView) convertView
                        .findViewById(R.id.tv_charge_extra);
                mParkHolder.parkName = (FontsTextView) convertView
                        .findViewById(R.id.tv_park_name);
                mParkHolder.parkDistance = (FontsTextView) convertView
                        .findViewById(R.id.tv_park_distance);
                mParkHolder.parkComment = (RatingBar) convertView
                        .findViewById(R.id.tv_park_comment);
                mParkHolder.parkCommCount = (TextView) convertView
                        .findViewById(R.id.tv_comm_count);
                mParkHolder.ll_charge = (LinearLayout) convertView.findViewById(R.id.ll_charge);
                mParkHolder.ll_self_operator = (LinearLayout) convertView.findViewById(R.id.ll_self_operator);
                mParkHolder.ll_operator = (LinearLayout) convertView.findViewById(R.id.ll_operator);
                mParkHolder.battCount = (FontsTextView) convertView
                        .findViewById(R.id.tv_charge_common);
                mParkHolder.parkAddress = (FontsTextView) convertView
                        .findViewById(R.id.tv_park_address);
                mParkHolder.parkCash = (FontsTextView) convertView
                        .findViewById(R.id.tv_park_cash);
                mParkHolder.parkDetail = (LinearLayout) convertView
                        .findViewById(R.id.ll_park_detail);
                mParkHolder.park_state = (TextView) convertView.findViewById(R.id.tv_park_state);
                mParkHolder.park_state1 = (TextView) convertView.findViewById(R.id.tv_park_state1);
                mParkHolder.tv_park_operator = (FontsTextView) convertView.findViewById(R.id.tv_park_operator);
                mParkHolder.tv_total_operator = (FontsTextView) convertView.findViewById(R.id.tv_total_operator);
                mParkHolder.mIvIntranetSite = (ImageView) convertView.findViewById(R.id.iv_intranet_site);
                mParkHolder.rl_pager_item = (RelativeLayout) convertView.findViewById(R.id.rl_pager_item);
                mParkHolder.ll_bike_detail = (LinearLayout) convertView.findViewById(R.id.ll_bike_detail);
                mParkHolder.tv_bike_cost = (FontsTextView) convertView.findViewById(R.id.tv_bike_cost);
                mParkHolder.tv_bike_free_pile = (FontsTextView) convertView.findViewById(R.id.tv_bike_free_pile);
                mParkHolder.tv_bike_pile_num = (FontsTextView) convertView.findViewById(R.id.tv_bike_pile_num);
                hashMap.put(position, convertView);
                convertView.setTag(mParkHolder);
            } else {
                convertView = hashMap.get(position);
                convertView.requestFocus();
                convertView.findFocus();
                mParkHolder = (ViewHolder) convertView.getTag();
            }

            // Positions beyond the data return the row unchanged.
            if (getmDatas().size() > position) {
                final ParkBatt.ParkItem mCloudItem = getmDatas().get(position);

                // Car rows show the charge and operator sections, bike rows the bike section.
                if (rl_car.getVisibility() == View.VISIBLE) {
                    mParkHolder.ll_charge.setVisibility(View.VISIBLE);
                    mParkHolder.tv_park_operator.setVisibility(View.VISIBLE);
                    mParkHolder.ll_bike_detail.setVisibility(View.GONE);
                } else if (rl_bike.getVisibility() == View.VISIBLE) {
                    mParkHolder.ll_charge.setVisibility(View.GONE);
                    mParkHolder.tv_park_operator.setVisibility(View.GONE);
                    mParkHolder.ll_bike_detail.setVisibility(View.VISIBLE);
                }


                setParkName(mParkHolder, mCloudItem);
                mParkHolder.parkDistance.setText(mCloudItem.getParkDistance());
                if (mCloudItem.charge_count.equals("0")) {
                    mParkHolder.parkCommCount.setVisibility(View.GONE);
                } else {
                    mParkHolder.parkCommCount.setVisibility(View.VISIBLE);
                    mParkHolder.parkCommCount.setText(String.format(getResources()
                            .getString(R.string.charge_count), mCloudItem.charge_count));
                }
                mParkHolder.parkComment.setRating(mCloudItem.score);
                mParkHolder.parkAddress.setText(mCloudItem.street_address);

                if (rl_car.getVisibility() == View.VISIBLE) {//显示汽车界面
                    if (mCloudItem.current_display_operator != null) {
                        if (!mCloudItem.current_display_operator.is_thirdparty) {//自有运营商
                            mParkHolder.tv_park_operator.setText(R.string.self_operator);
                            mParkHolder.ll_charge.setVisibility(View.VISIBLE);
                            mParkHolder.ll_self_operator.setVisibility(View.VISIBLE);
                            mParkHolder.ll_operator.setVisibility(View.GONE);
                            if (mCloudItem.is_has_pile) {
                                // A site under construction shows the default placeholder instead
                                // of a free count.
                                if ("建设中".equals(mCloudItem.building_status)) {
                                    mParkHolder.tv_charge_extra.setText(R.string.default_num);
                                } else {
                                    mParkHolder.tv_charge_extra.setText(String.format(getResources().getString(R.string.free_pile), mCloudItem.free_charing_space));
                                }
                                mParkHolder.battCount.setText(String.format(getResources().getString(R.string.all_pile), mCloudItem.total_charing_space));
                            } else {
                                mParkHolder.ll_charge.setVisibility(View.INVISIBLE);
                            }
                        } else {//第三方运营商直接显示名字
                            mParkHolder.tv_park_operator.setText(mCloudItem.current_display_operator.name);
                            mParkHolder.ll_charge.setVisibility(View.VISIBLE);
                            mParkHolder.ll_self_operator.setVisibility(View.GONE);
                            mParkHolder.ll_operator.setVisibility(View.VISIBLE);
                            if (mCloudItem.is_has_pile) {
                                mParkHolder.tv_total_operator.setText(mCloudItem.total_charing_space + "");
                            } else {
                                mParkHolder.ll_charge.setVisibility(View.INVISIBLE);
                            }
                        }
                    } else {
                        mParkHolder.ll_charge.setVisibility(View.VISIBLE);
                        mParkHolder.tv_park_operator.setText(R.string.self_operator);
                        mParkHolder.ll_self_operator.setVisibility(View.VISIBLE);
                        mParkHolder.ll_operator.setVisibility(View.GONE);
                        if (mCloudItem.is_has_pile) {
                            if ("建设中".equals(mCloudItem.building_status)) {
                                mParkHolder.tv_charge_extra.setText(R.string.default_num);
                            } else {
                                mParkHolder.ll_charge.setVisibility(View.VISIBLE);
                                mParkHolder.tv_charge_extra.setText(String.format(getResources().getString(R.string.free_pile), mCloudItem.free_charing_space));
                            }
                            mParkHolder.battCount.setText(String.format(getResources().getString(R.string.all_pile), mCloudItem.total_charing_space));
                        } else {
                            mParkHolder.ll_charge.setVisibility(View.INVISIBLE);
                        }
                    }

                    // Same fee order as the panel in suspendMenu.
                    if (mCloudItem.is_has_pile && mCloudItem.pile_fees != null && mCloudItem.pile_fees.size() > 0 && mCloudItem.pile_fees.get(0).total_price != null && mCloudItem.is_charging_fee) {
                        mParkHolder.parkCash.setText(getFeeMode(mCloudItem.pile_fees));
                    } else if (mCloudItem.is_has_pile && !mCloudItem.is_charging_fee) {
                        mParkHolder.parkCash.setText(getContext().getResources().getString(R.string.free));
                    } else if (!mCloudItem.is_has_pile && mCloudItem.is_fee) {
                        mParkHolder.parkCash.setText(getParkFeeMode(mCloudItem));
                    } else if (!mCloudItem.is_has_pile && !mCloudItem.is_fee) {
                        mParkHolder.parkCash.setText(getContext().getResources().getString(R.string.free));
                    } else {
                        mParkHolder.parkCash.setText(getContext().getResources().getString(R.string.unknow));
                    }
                } else if (rl_bike.getVisibility() == View.VISIBLE) {
                    // The bike cost comes from the fees when charging is paid and pile_fees is
                    // non-empty. A paid site with no fees shows the unknown text.
                    if(mCloudItem.is_charging_fee){
                        if(mCloudItem.pile_fees != null && mCloudItem.pile_fees.size() > 0){
                            if(mCloudItem.charging_piles != null){
                                if(mCloudItem.charging_piles.size() > 0){
                                    mParkHolder.tv_bike_cost.setText(new StringBuilder().append(mCloudItem.pile_fees.get(0).service_price).append(mCloudItem.charging_piles.get(0).pile_fee_type.equals("hour") ? getResources().getString(R.string.pile_fee_type_hour) : getResources().getString(R.string.pile_fee_type_shield)).toString());
                                }else{
                                    mParkHolder.tv_bike_cost.setText(new StringBuilder().append(mCloudItem.service_price).append(mCloudItem.pile_fee_type.equals("hour") ? getResources().getString(R.string.pile_fee_type_hour) : getResources().getString(R.string.pile_fee_type_shield)).toString());
                                }
                            }else{
                                mParkHolder.tv_bike_cost.setText(new StringBuilder().append(mCloudItem.service_price).append(mCloudItem.pile_fee_type.equals("hour") ? getResources().getString(R.string.pile_fee_type_hour) : getResources().getString(R.string.pile_fee_type_shield)).toString());
                            }
                        }else{
                            mParkHolder.tv_bike_cost.setText(R.string.unknow);
                        }
                    }else{
                        mParkHolder.tv_bike_cost.setText("充电免费");
                    }

                    // Bike rows show total_charing_space as the pile count, while the panel uses
                    // the size of charging_piles.
                    mParkHolder.tv_bike_pile_num.setText(String.format(getResources().getString(R.string.all_pile), mCloudItem.total_charing_space));
                    mParkHolder.tv_bike_free_pile.setText(String.format(getResources().getString(R.string.free_pile_port), mCloudItem.charging_ports_idle_sum));
                }

                // open_range shows the intranet icon, which sends navigation through the warning
                // dialog.
                if (!StringUtils.isEmpty(mCloudItem.open_range)) {

                    mParkHolder.mIvIntranetSite.setVisibility(View.VISIBLE);
                } else {
                    mParkHolder.mIvIntranetSite.setVisibility(View.GONE);
                }

                final ViewHolder holder = mParkHolder;
                mParkHolder.rl_address_navi
                        .setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                TCAgent.onEvent(getActivity(), "ZD_0020_button", "06");
                                // Direct navigation only when open_range is empty and the intranet
                                // icon is hidden.
                                if (StringUtils.isEmpty(mCloudItem.open_range) && holder.mIvIntranetSite.getVisibility() != View.VISIBLE) {
                                    UIHelper.startNavi(getContext(), mCloudItem);
                                } else {
                                    showHintInsideCanNaviDialog(mCloudItem);
                                }
                            }
                        });
                mParkHolder.parkDetail
                        .setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View arg0) {
                                Bundle bundle = new Bundle();
                                if (rl_car.getVisibility() == View.VISIBLE) {
                                    bundle.putString("bikeOrCar", "car");
                                } else if (rl_bike.getVisibility() == View.VISIBLE) {
                                    bundle.putString("bikeOrCar", "bike");
                                }
                                bundle.putInt("edconstants.extra.message.what",
                                        mCloudItem.id);
                                // recentpark carries latelyId, the first row's id recorded while
                                // rendering, not this row's id.
                                bundle.putInt("recentpark", latelyId);
                                bundle.putString("parkname", mCloudItem.name);
                                bundle.putString("flags", "parklist");
                                bundle.putBoolean("isrefresh", mIsRefreshList);
                                bundle.putSerializable("edconstants.extra",
                                        mCloudItem);
                                UIUtils.startActivity(getContext(), NewParkDetailsAct.class, false, bundle);
                            }
                        });

                // The row body has an empty click listener.
                mParkHolder.rl_pager_item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });

            }
            return convertView;
        }

        /**
         * 展示不能导航dialog
         */
        private void showHintInsideCanNaviDialog(final ParkBatt.ParkItem item) {
            // Custom-layout dialog: continue starts navigation and closes it, cancel only closes
            // it. It is stored in the fragment's hintNaviDialog so its buttons can dismiss it.
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.progress_dialog);
            final View view = getActivity().getLayoutInflater().inflate(R.layout.hint_iscan_navi, null);

            final RelativeLayout rl_continue_navi = (RelativeLayout) view.findViewById(R.id.rl_continue_navi);
            final RelativeLayout rl_cancel_navi = (RelativeLayout) view.findViewById(R.id.rl_cancel_navi);

            rl_continue_navi.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UIHelper.startNavi(getContext(), item);
                    hintNaviDialog.dismiss();
                }
            });

            rl_cancel_navi.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hintNaviDialog.dismiss();
                }
            });

            hintNaviDialog = builder.create();
            hintNaviDialog.show();
            // The content view is set after show, then the window is dimmed by 0.6.
            hintNaviDialog.setContentView(view);

            WindowManager.LayoutParams lp = hintNaviDialog.getWindow().getAttributes();
            lp.dimAmount = 0.6f;
            hintNaviDialog.getWindow().setAttributes(lp);
            hintNaviDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }


        /**
         * The nearest tag appears only on the first row while distance is 0 and isScoreClick is
         * set, which also records that row's id in latelyId; the first-row test compares object
         * identity.
         */
        private void setParkName(ViewHolder mParkHolder, ParkBatt.ParkItem mCloudItem) {
            boolean showBuilding = StringUtils.isEquals("建设中", mCloudItem.building_status);
            if (showBuilding) {
                mParkHolder.park_state.setVisibility(View.GONE);
                mParkHolder.park_state1.setVisibility(View.VISIBLE);
                mParkHolder.parkName.setText(mCloudItem.name);
            } else {
                if (mCloudItem == getmDatas().get(0)) {
                    if (distance == 0 && isScoreClick) {
                        latelyId = mCloudItem.id;
                        mParkHolder.park_state1.setVisibility(View.GONE);
                        mParkHolder.park_state.setVisibility(View.VISIBLE);
                        mParkHolder.parkName.setText(mCloudItem.name);
                    } else {
                        mParkHolder.park_state.setVisibility(View.GONE);
                        mParkHolder.park_state1.setVisibility(View.GONE);
                        mParkHolder.parkName.setText(mCloudItem.name);
                    }
                } else {
                    mParkHolder.park_state.setVisibility(View.GONE);
                    mParkHolder.park_state1.setVisibility(View.GONE);
                    mParkHolder.parkName.setText(mCloudItem.name);
                }
            }
        }

        /**
         * Same rule as the fragment's getParkFeeMode: day and night windows give the current fee
         * text, or unknown when none matches.
         */
        private String getParkFeeMode(ParkBatt.ParkItem mCloudItem) {
            String parkFeeMode = StringUtils.getCurrTimeFee(new String[]{mCloudItem.day_start, mCloudItem.night_start}, new String[]{mCloudItem.daily_end, mCloudItem.night_end}, new String[]{mCloudItem.day_fee_mode, mCloudItem.night_fee_mode});
            if (StringUtils.isEmpty(parkFeeMode)) {
                parkFeeMode = getContext().getResources().getString(R.string.unknow);
            }
            return parkFeeMode;
        }

        /**
         * Same rule as the fragment's getFeeMode: the current window's price with the 盾/度 unit, or
         * an empty string.
         */
        private String getFeeMode(List<ParkBatt.ParkItem.PileFee> pile_fees) {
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

        /**
         * Views of one list row, stored as the row's tag so a cached row can be refilled without
         * new lookups.
         */
        class ViewHolder {
            private FontsTextView parkName;
            private FontsTextView tv_charge_extra;
            private FontsTextView parkDistance;
            private TextView parkCommCount;
            private RatingBar parkComment;
            private LinearLayout ll_charge;
            private LinearLayout ll_self_operator;
            private LinearLayout ll_operator;
            private FontsTextView battCount;
            private FontsTextView parkAddress;
            private FontsTextView parkCash;
            private LinearLayout parkDetail;
            private LinearLayout ll_park;
            private RelativeLayout rl_address_navi;
            private TextView park_state;
            private TextView park_state1;
            private FontsTextView tv_park_operator;
            private FontsTextView tv_total_operator;
            private ImageView mIvIntranetSite;
            private RelativeLayout rl_pager_item;
            private LinearLayout ll_bike_detail;
            private FontsTextView tv_bike_cost;
            private FontsTextView tv_bike_free_pile;
            private FontsTextView tv_bike_pile_num;
        }
    }
}
