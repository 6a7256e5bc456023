package com.alterex.eagle.frgaments;

import android.app.Activity;
import android.app.AlertDialog;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.animation.RotateAnimation;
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
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.alterex.eagle.PageViewURL;
import com.alterex.eagle.R;
import com.alterex.eagle.activities.MainActivity;
import com.alterex.eagle.amap.BikePoiOverlay;
import com.alterex.eagle.amap.LocationTask;
import com.alterex.eagle.amap.OnLocationGetListener;
import com.alterex.eagle.amap.pointculster.ClusterClickListener;
import com.alterex.eagle.amap.pointculster.ClusterOverlay;
import com.alterex.eagle.constants.EdConstants;
import com.alterex.eagle.model.ActivityItems;
import com.alterex.eagle.model.ChargeOrders;
import com.alterex.eagle.model.DialogContent;
import com.alterex.eagle.model.NewParkItem;
import com.alterex.eagle.model.ParkBatt;
import com.alterex.eagle.model.RecommendActs;
import com.alterex.eagle.model.map.IdsFilter;
import com.alterex.eagle.model.map.ParkingFree;
import com.alterex.eagle.personal.scancharge.ScanChargeAct;
import com.alterex.eagle.tools.DialogUtils;
import com.alterex.eagle.tools.SPUtils;
import com.alterex.eagle.tools.UIUtils;
import com.alterex.eagle.tools.ViewUtils;
import com.alterex.eagle.view.ActSwitchAnimTool;
import com.alterex.eagle.view.FontsTextView;
import com.alterex.eagle.view.RecommendActsViewPager;
import com.alterex.eagle.view.map.ArcMenu;
import com.alterex.eagle.view.map.CheckViewNew;
import com.alterex.eagle.view.map.FilterView;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.header.MaterialHeader;

import java.util.ArrayList;
import java.util.List;

/**
 * Map screen for parking and bike points. Most UI changes arrive as messages on the main-thread
 * handler below, and background steps go through timeHandler.
 */
public class ParkAmapFragment extends Fragment implements OnLocationGetListener, AMap.OnMapLoadedListener, ClusterClickListener, View.OnClickListener, MainActivity.OnTouchAmapFragmentListener, BikePoiOverlay.OnBikeMarkerClickListener {

    // 信息
    private String info = "";
    /**
     * Case 4 does nothing until this is true.
     */
    private boolean isFreeData = false;
    /**
     * Passed as the message object of the 18 sent to timeHandler, so the receiver gets the value
     * from the moment of sending.
     */
    private boolean isForchange = false;


    private static final double BACK_CHARGE_HEIGHT = 80.0;
    private static final double BACK_LOCATION_HEIGHT = 70.0;


    private static final double CHARGE_HEIGHT = 195.0;
    private static final double LOCATE_HEIGHT = 205.0;
    /**
     * Same value as the what code that case 17 of the handler treats as the refresh animation.
     */
    private static final int SEARCH = 17;
    private Long aLong;
    private View actView;
    private List<RecommendActs.ItemsBean> actsList;
    private RecommendActsViewPager acts_viewpager;
    private AlertDialog alertDialog;
    private ArcMenu am_menu;
    private RotateAnimation animation;
    /**
     * Static, so one value is shared by every instance of this fragment.
     */
    public static boolean mIsRefreshList;
    private AMap aMap;
    private View bikeNoDataView;
    private List<NewParkItem.ItemsBean> bikeParkList;
    private Bundle bundle;
    private Bundle bundlePage;
    private ImageButton btnActivities;
    private ImageButton btnCharge;
    public RelativeLayout btnChargeBg;
    private ImageButton btnChargeBolt;
    private ImageButton btnReLocation;
    private ImageButton btnScaleAdd;
    private ImageButton btnScaleDesc;
    private Button btn_look_more;
    private CameraUpdate cameraSixteen;
    private CameraUpdate cameraUpate;
    private Circle circle;
    private View emptyView;
    private ListView find_park_list;
    private LinearLayout fm_pager_item;
    public FilterView fv;// 过滤的中间布局view
    private String carOrBike;
    private ImageButton gl_right;
    private HandlerThread handlerThread;
    private AlertDialog hintNaviDialog;
    private ImageButton ibtn_filter;
    private ImageButton ibtn_help;
    private ImageButton ibtn_navi;
    private ImageView image_acts_close;
    private View initMapView;
    private boolean isAnMenu;
    private boolean isChargeState;
    private boolean isChargingAct;
    private boolean isScan;
    private boolean isVisible;
    public NetworkInfo networkInfo;
    public ConnectivityManager mConnectivity;// 网络请求状态
    private List<ParkingFree.ItemsBean> itemsFree;
    private ImageView iv_map_park_loading;
    private ImageView iv_park_list;
    private int latelyId;//ids 接口 车id
    private LatLng latlng;// 当前位置经纬度
    private View listBottomPark;
    private View listBottomParkBlank;
    private View listLoading;
    private LinearLayout llLeftImage;
    private LinearLayout ll_bike_detail;
    private LinearLayout ll_park_detail;
    private LinearLayout ll_rating;
    public LinearLayout ll_search; // 点击隐藏list按钮 所在的布局
    private LinearLayout ll_search_park;
    private LinearLayout ll_view_dot; // 轮播图底下布局
    private Circle locationCircle;
    private MainActivity mAct;
    private RatingBar mRbStarLevel;
    private FontsTextView mTvDetails;
    private View mView;
    private MapView mapView;
    private LatLng myLocation;
    private View netView;
    private List<NewParkItem.ItemsBean> newParkItem;
    private ChargeOrders.ChargeOrder order;
    private RelativeLayout.LayoutParams params;
    private FindParkAdapterNew parkAdapter;
    private List<ParkBatt.ParkItem> parkItemList;
    public ActSwitchAnimTool parkListTool;
    public View parkListView; // list的view
    private PtrFrameLayout pfl_refresh;
    private int postCount;
    private Marker recentMarker; // 最新车位 图标
    private NewParkItem.ItemsBean recentParkItem;//最新车位bean
    private Bundle recordBundle;
    private MaterialHeader refreshFooter;
    private RelativeLayout rl_acts_bar;
    private RelativeLayout rl_acts_empty;
    private RelativeLayout rl_acts_pager;
    private RelativeLayout rl_acts_view;
    private LinearLayout rl_address_navi;
    private RelativeLayout rl_bike;
    private RelativeLayout rl_car;
    private RelativeLayout rl_close;
    private RelativeLayout rl_hide_pager;
    private RelativeLayout rl_main;
    private LinearLayout rl_park_comment;
    private LinearLayout rl_park_detail;
    private LinearLayout rl_park_pile;
    private LinearLayout rl_park_sence;
    private RelativeLayout rl_park_view;
    private RelativeLayout rl_refresh;
    private CheckViewNew rl_sort_score;
    private int saveId;//最后一次点击id
    private View serverErrowView; // 服务器异常
    public long startTimeFv;
    private long startTimeSort;
    private long startTimeinitSort;
    private RelativeLayout suspend_view;
    private TimeHandler timeHandler;
    private View title_park_list;
    private boolean today;
    private View transparentView;
    private FontsTextView tv_bike_cost;
    private FontsTextView tv_bike_free_pile;
    private FontsTextView tv_bike_pile_num;
    private TextView tv_build;
    private TextView tv_map_park_net_error;
    private TextView tv_map_park_server_error;
    private TextView tv_recently;
    /**
     * Static, so the marker reference outlives any single fragment instance.
     */
    public static Marker mPositionMark;// 定位图标
    private ViewFlipper viewfli;
    private boolean isFirst = true;
    private int RANGER = 999999;// 请求距离暂时写死
    private boolean flag;
    private Circle firstCircle;
    private int mapTile = 30;
    private boolean pullDown;
    private int timer = 0;
    private RadioGroup rgTab;
    private boolean showCenter;
    /**
     * Each run posts message 6. Together with case 6 this forms a one-second retry tick.
     */
    private Runnable runnable = new Runnable() {

        @Override
        public void run() {
            handler.sendEmptyMessage(6);
        }
    };
    private Marker preMarker;
    private boolean isMapData = false; // 判断请求车位数据完成标志

    /**
     * Dispatches on msg.what. Codes used here are 1 to 9 and 16 to 22, and any other value is
     * ignored.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1://定位成功
                    showLocationMarker();
                    break;
                case 2:// 加载聚合点
                    ViewUtils.removeSelfFromParent(mLoading);
                    ViewUtils.removeSelfFromParent(transparentView);

                    if (mPoiCloudOverlay != null) {
                        // Resets the overlay's flag to 0 once clustering has loaded, so the next
                        // load starts from that state.
                        mPoiCloudOverlay.flag = 0;
                    }

                    break;
                case 3:
                    newParkItem = (List<NewParkItem.ItemsBean>) msg.obj;
                    // A non-empty list is forwarded as message 5 before the free and forchange
                    // requests start. A null or empty list falls back to a points-only search for
                    // whichever tab is visible, with bike checked first.
                    if (newParkItem != null && newParkItem.size() > 0) {

                        Message message = handler.obtainMessage();
                        message.what = 5;
                        message.obj = (List<NewParkItem.ItemsBean>) newParkItem;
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
                case 4:
                    // timeHandler is created on demand, so message 18 is never dropped because the
                    // background handler is not ready yet.
                    if (isFreeData) {
                        if (timeHandler != null) {
                            Message message = timeHandler.obtainMessage();
                            message.what = 18;
                            message.obj = isForchange;
                            timeHandler.sendMessage(message);
                        } else {
                            initThreadHandler();
                            Message message = timeHandler.obtainMessage();
                            message.what = 18;
                            message.obj = isForchange;
                            timeHandler.sendMessage(message);
                        }
                    }

                    break;
                case 5:
                    // carOrBike must be set before this message arrives, because equals is called
                    // on it. Any value other than "car" or "bike" only marks the map data as done.
                    if (carOrBike.equals("car")) {
                        parkAllList = (List<NewParkItem.ItemsBean>) msg.obj;
                        gl_right.setVisibility(View.VISIBLE);
                        //获取最新车位
                        recentParkItem = getRecentPark(parkAllList);
                        lastItem = recentParkItem;
                    } else if (carOrBike.equals("bike")) {
                        bikeParkList = (List<NewParkItem.ItemsBean>) msg.obj;
                    }
                    // Set whatever the mode, so it means a map list has been received, not that it
                    // was non-empty.
                    isMapData = true;
                    if (timeHandler != null) {
                        // Without a background handler, message 20 is skipped here rather than
                        // created on demand.
                        timeHandler.sendEmptyMessage(20);
                    }
                    break;
                case 6:
                    // The counter counts ticks, and each tick below 30 schedules the next one
                    // after 1000 ms. The first message sets timer to 1, and the 30th gives up,
                    // about 29 seconds after the first. Then the counter is reset to 0 so a later
                    // attempt starts fresh.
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
                case 7:
                    initFilter();

                    break;
                case 8:// 切换提示（单车）
                    UIUtils.showChangeToast(R.drawable.home_bike, UIUtils.getString(R.string.change_loading_info_bike), rl_main, transparentView);
                    break;
                case 9:// 切换提示（车）
                    UIUtils.showChangeToast(R.drawable.home_car, UIUtils.getString(R.string.change_loading_info_car), rl_main, transparentView);
                    break;
                case 16:// 显示遮罩和加载动画
                    // Both views are detached first because addView on a view that already has a
                    // parent throws IllegalStateException. A repeated 16 would crash without this.
                    ViewUtils.removeSelfFromParent(transparentView);
                    ViewUtils.removeSelfFromParent(mLoading);
                    // The loading view is built lazily the first time it is shown.
                    if (mLoading == null) {
                        initLoad();
                    }
                    // The mask goes into rl_main while the spinner goes into rl_park_view, both
                    // with the shared params.
                    rl_main.addView(transparentView, params);
                    rl_park_view.addView(mLoading, params);
                    break;

                case 17:// refresh 刷新map动画
                    // Unlike 16, this shows only the loading animation without adding the mask.
                    ViewUtils.removeSelfFromParent(mLoading);
                    if (mLoading == null) {
                        initLoad();
                    }
                    rl_park_view.addView(mLoading, params);
                    break;
                case 18:
                    // Start time for the filter data request, read later to measure how long it
                    // took.
                    startTimeFv = System.currentTimeMillis();
                    fv.requestInitData();
                    break;
                case 19:// ids 数据处理完成
                    long endTimeSort = System.currentTimeMillis();
                    // The timing line is appended, so info grows with every 19 and the toast shows
                    // all earlier entries too.
                    info += "ids数据处理时间（替换）:" + (endTimeSort - startTimeinitSort) + "ms" + "\n";
                    UIUtils.showIsToastSafe(info);
                    newParkItem = (List<NewParkItem.ItemsBean>) msg.obj;
                    if (rl_car.getVisibility() == View.VISIBLE) {
                        if (mPoiCloudOverlay != null) {
                            // The flag is reset before clustering, as in case 2, so the new list
                            // is clustered from that state.
                            mPoiCloudOverlay.flag = 0;
                        }
                        initClusterOverlay(newParkItem);
                    } else if (rl_bike.getVisibility() == View.VISIBLE) {
                        addStoreMapMarker(newParkItem);
                    }
                    break;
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

                                    SPUtils.saveStringOr(fv.DIVISION_TEMP + "city_name", EdConstants.mLocalCity);
                                    SPUtils.saveStringOr(fv.DIVISION_DEFAULT + "city_name", EdConstants.mLocalCity);
                                    SPUtils.saveStringOr(fv.DIVISION_FOREVER + "city_name", EdConstants.mLocalCity);

                                    SPUtils.saveStringOr(fv.DIVISION_TEMP + "city_name_temp_temp", EdConstants.mLocalCity);
                                    SPUtils.saveStringOr(fv.DIVISION_DEFAULT + "city_name_temp_temp", EdConstants.mLocalCity);
                                    // 重新定位
                                    beginLocation();
                                }

                                // Cancel leaves the stored city unchanged.
                                @Override
                                public void leftResultCode(int code) {

                                }
                            });
                    break;
                case 21:
                    suspendMenu((ParkBatt.ParkItem) msg.obj);

                    break;
                case 22:
                    // Same lazy creation as case 4, so message 19 reaches timeHandler even when it
                    // did not exist yet.
                    if (timeHandler != null) {// 用户数据完成
                        Message message = timeHandler.obtainMessage();
                        message.what = 19;
                        timeHandler.sendMessage(message);
                    } else {
                        initThreadHandler();
                        Message message = timeHandler.obtainMessage();
                        message.what = 19;
                        timeHandler.sendMessage(message);
                    }
                    break;
            }
        }

    };


    /**
     * Starts non-null and empty. Case 5 replaces the whole list in car mode.
     */
    private List<NewParkItem.ItemsBean> parkAllList = new ArrayList<NewParkItem.ItemsBean>();
    private Marker bikeMarker;
    private IdsFilter idsFilter;
    private ImageButton mBtnParkMap;
    private ImageButton mBtnSearchIcon;
    private CameraUpdate mCameraUpdate;
    private Class<? extends Activity> mScanCharge = ScanChargeAct.class;
    private Marker mFailedMark;
    private Marker mFirstMark;
    private ImageView mIvChargeIcon;
    private ImageButton mIvHidePager;
    private ImageView mIvParkIn;
    private ImageView mIvSite;
    private View mListLoading;
    private LinearLayout mLlCharge;
    private LinearLayout mLlOperator;
    private LinearLayout mLlSelfOperator;
    private View mLoading;
    private LocationTask mLocationTask;
    public PopupWindow mMorePopupWindow;
    private UiSettings mUiSettings;
    private List<ActivityItems.Acts> mapActs;
    private ClusterOverlay mPoiCloudOverlay;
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
    private FontsTextView mTvTotalOperator;
    private String STATE = "default";
    private boolean isUser = false;// 判断服务器返回ids数据接口
    private boolean isStop = false;
    /**
     * Pages are counted from 1.
     */
    private int pageId = 1;  // 显示在在地图上面的车位第一页
    private int distance = 0;
    private int appraisal = 0;

    private boolean isScoreClick = true;
    private boolean isSortRequest = true;
    /**
     * Both beans start as empty instances rather than null.
     */
    private NewParkItem.ItemsBean currentItem = new NewParkItem.ItemsBean();
    private NewParkItem.ItemsBean lastItem = new NewParkItem.ItemsBean();

    private boolean isrefresh = true;  // 车位接口 不进入 list判断
}
