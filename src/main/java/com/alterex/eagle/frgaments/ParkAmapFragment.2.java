package com.alterex.eagle.frgaments;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.alterex.eagle.PageViewURL;
import com.alterex.eagle.R;
import com.alterex.eagle.activities.MainActivity;
import com.alterex.eagle.amap.BikePoiOverlay;
import com.alterex.eagle.amap.OnLocationGetListener;
import com.alterex.eagle.amap.pointculster.ClusterClickListener;
import com.alterex.eagle.http.task.DjHttpRespHandler;
import com.alterex.eagle.http.task.TaskMgr;
import com.alterex.eagle.model.BaseViewModel;
import com.alterex.eagle.model.NewParkItem;
import com.alterex.eagle.model.map.RequestFilter;
import com.alterex.eagle.tools.SPUtils;
import com.alterex.eagle.tools.TimeUtils;
import com.alterex.eagle.tools.UIUtils;
import com.alterex.eagle.tools.UserUtils;
import com.alterex.eagle.tools.ViewUtils;
import com.alterex.eagle.view.ActSwitchAnimTool;
import com.alterex.eagle.view.FontsTextView;
import com.alterex.eagle.view.map.ArcMenu;
import com.alterex.eagle.view.map.FilterView;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import org.json.JSONObject;

/**
 * Map screen for parks and bikes. It receives location updates, map-loaded, cluster and
 * bike-marker clicks, and touch events forwarded by MainActivity.
 */
public class ParkAmapFragment extends Fragment implements OnLocationGetListener, AMap.OnMapLoadedListener,
        ClusterClickListener, View.OnClickListener, MainActivity.OnTouchAmapFragmentListener, BikePoiOverlay.OnBikeMarkerClickListener
{
    private AMap aMap;
    private UiSettings mUiSettings;//定义一个UiSettings对象
    private RadioGroup rgTab;
    private View mView;
    private RelativeLayout rl_main;
    private List<NewParkItem.ItemsBean> newParkItem;
    //各种View
    private View mLoading, listBottomPark, listBottomParkBlank;
    private RelativeLayout rl_park_view, rl_close, rl_acts_bar, suspend_view, rl_acts_pager;
    private LinearLayout llLeftImage, rl_park_detail, rl_park_comment, ll_search_park, ll_search, rl_park_pile, rl_park_sence;
    private LinearLayout ll_rating, ll_park_detail, ll_bike_detail, fm_pager_item;
    private ImageButton gl_right, btnActivities, ibtn_filter, btnScaleAdd, btnScaleDesc, ibtn_help, btnReLocation, btnCharge, ibtn_navi, btnChargeBolt;
    public RelativeLayout btnChargeBg;
    public View parkListView;
    private RelativeLayout rl_car, rl_bike;
    private ViewFlipper viewfli;
    private ImageView iv_map_park_loading, mIvSite, mIvParkIn;
    private TextView tv_recently, tv_build, tv_map_park_net_error, tv_map_park_server_error, mTvCommonCount;
    private FontsTextView mTvSearch;
    private FontsTextView mTvParkName, mTvParkOperator, mTvParkDistance, mTvParkCash, mTvChargeExtra, mTvChargeCommon, mTvTotalOperator, mTvParkAddress, tv_bike_cost, tv_bike_free_pile, tv_bike_pile_num;
    private RatingBar mRbStarLevel;
    private LinearLayout mLlCharge, mLlSelfOperator, mLlOperator;

    private List<NewParkItem.ItemsBean> bikeParkList;
    private ArcMenu am_menu;
    //动画ActSwitchAnimTool
    public ActSwitchAnimTool parkListTool;
    public FilterView fv;
    private Bundle recordBundle;
    private MainActivity mAct;
    private MapView mapView;
    private boolean isUser = false;
    /**
     * Registered twice in initBC: locally for "is.charging.icon" and on the activity context for
     * the charge-end action. Both paths run the same code. The charging check only runs while
     * ll_search is visible.
     */
    private BroadcastReceiver freshenChargingState = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            showUpdateDialog();
            if (ll_search.getVisibility() == View.VISIBLE) {
                // When UserUtils.isAny() is false, the charging state is fetched from the server.
                // Otherwise the icon is reset directly without a request.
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
    private BroadcastReceiver freshenFilterState = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Resets the filter preferences under the fv prefixes. The temporary and default sorts
            // are dropped, TEMP_STATE becomes false and FOREVER_STATE becomes true. Each key is
            // removed before it is saved again.
            SPUtils.removeOr(fv.DIVISION_TEMP + "SELECT_SORT");
            SPUtils.removeOr(fv.DIVISION_DEFAULT + "TEMP_STATE");
            SPUtils.saveBooleanOr(fv.DIVISION_DEFAULT + "TEMP_STATE", false);
            SPUtils.removeOr(fv.DIVISION_DEFAULT + "FOREVER_STATE");
            SPUtils.saveBooleanOr(fv.DIVISION_DEFAULT + "FOREVER_STATE", true);
            SPUtils.removeOr(fv.DIVISION_DEFAULT + "SELECT_SORT");
            boolean booleanExtra = intent.getBooleanExtra("EDIT_OVER", false);
            if (booleanExtra) {
                // The preference resets above are all issued before this point. When EDIT_OVER is
                // true the app's own process is killed, so nothing after this runs.
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        }
    };
    private BroadcastReceiver closeBikeOrCarHelp = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            isToady();
        }
    };
    /**
     * An empty string means no timing report is pending. markerOver checks this before it filters,
     * zooms or shows a toast.
     */
    private String info = "";
    private long startTimeSort;
    /**
     * Runs once all markers have been added. The city filter, zoom and timing toast run only while
     * info is non-empty. Resetting info to "" at the end means a repeated broadcast without new
     * timing text only restores the default view.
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
                removeLocation();
                zoomMap(newParkItem);
                // The elapsed time is measured from startTimeSort up to the moment this broadcast
                // arrives. For example, a start of 1000 ms and an arrival at 1450 ms appends
                // "450ms".
                info += "添加聚合和缩放所用时间:" + (endTimeOverlay - startTimeSort) + "ms\n";
                UIUtils.showIsToastSafe(info);
                info = "";
            }
        }
    };
    private int flags = 0;
    public boolean isShow = false;
    public int listFlag = 0;
    private int bikeFlag = 0;
    private RelativeLayout.LayoutParams params;
    private LinearLayout rl_address_navi;
    private boolean isLocation = false;
    private boolean isFilterData = false, isFreeData = false;
    private boolean isForchange = false;
    private String forchange = "";
    private String freeData = "";
    private boolean isToday = false;
    private boolean isResultShow = false;
    private int oldVisibleItem = 0;
    private boolean isUp = false;
    private boolean isDown = false;
    private RequestFilter mRequestFilter = new RequestFilter();
    private int clusterSize = 80;
    int downX = 0;
    int downY = 0;
    int mMinDis = 5;
    private HashMap<Integer, View> hashMap = new HashMap<>();
    private View transparentView, initMapView;
    private Long aLong;
    private boolean today;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // mAct must be set before initData, because initData reads the activity's intent.
        mAct = (MainActivity) getActivity();
        initData();
        mView = inflater.inflate(R.layout.park_fragment, null);
        initMap(savedInstanceState);
        return mView;
    }

    /**
     * mapView.onCreate must receive the saved state before the map is used. aMap and mUiSettings
     * are fetched only once per fragment instance, even if the view is created again.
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
     * This runs after onCreateView, so mView and aMap already exist. Views are bound before
     * setUpMap and the receivers, because the receivers read ll_search and fv.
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
     * bikeParkList stays null when the intent has no extras. The "bike" extra must hold an
     * ArrayList of ItemsBean for the cast to succeed.
     */
    private void initData() {
        recordBundle = new Bundle();
        if (mAct.getIntent().getExtras() != null) {
            bikeParkList = (ArrayList<NewParkItem.ItemsBean>) mAct.getIntent().getExtras().getSerializable("bike");
        }
    }

    private void initView() {
        rgTab = (RadioGroup) ((MainActivity) getActivity()).findViewById(R.id.rg_tab);
        rl_main = (RelativeLayout) ((MainActivity) getActivity()).findViewById(R.id.rl_main);
        // initLoad must run before the addView calls below, because it creates the params they
        // use.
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
        String localTime = SPUtils.getStringOr("LOCAL_TIME", "");
        // With no stored LOCAL_TIME, the initial map view covers rl_main. Otherwise the loading
        // view covers only rl_park_view. Both use the shared MATCH_PARENT params.
        if ("".equals(localTime)) {
            initMapView = ViewUtils.getInitMapView();
            rl_main.addView(initMapView, params);
        } else {
            // mLoading survives view recreation because initLoad only runs while it is null. It
            // must be detached from any earlier parent before being added, otherwise addView would
            // fail because the child already has a parent.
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
        handler.sendEmptyMessage(7);
    }

    /**
     * 活动接口的调用
     */
    private void isToady() {
        TaskMgr.doGet(getActivity(), PageViewURL.RECOMMEND_ACTIVITIES, null, new DjHttpRespHandler(true) {
            @Override
            public void onSuccess(List<? extends BaseViewModel> list) {
                super.onSuccess(list);
                // The frequency request is only sent when at least one recommended activity came
                // back. An empty or null list ends here.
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
        TaskMgr.doGet(getActivity(), PageViewURL.GET_ACTIVITY_FREQUENCY, null, new DjHttpRespHandler(false) {
            @Override
            public void onSuccess(JSONObject jo) {
                super.onSuccess(jo);
                // "0" shows the layout once per day and "1" on every response with a non-empty
                // list. A missing "val" or any other value shows nothing.
                if (jo.has("val")) {
                    //val=0,每天首次；val=1，每时段首次
                    if ((jo.optString("val")).equals("0")) {
                        // A stored value of 0 means the activity layout has never been shown. In
                        // that case it is shown at once and the current time in milliseconds is
                        // stored.
                        if (SPUtils.getLong(getActivity(), "is.acts.layout", 0L) == 0L && (list != null || list.size() != 0 || !list.isEmpty())) {
                            setFirstLayout(list);
                            SPUtils.remove("is.acts.layout");
                            SPUtils.saveLong(getActivity(), "is.acts.layout", new Date().getTime());
                        } else {
                            // today is a field, so when the first branch runs it keeps whatever
                            // value an earlier response left in it.
                            aLong = SPUtils.getLong(getActivity(), "is.acts.layout", 0L);
                            today = TimeUtils.isToday(new Date(aLong));
                        }
                        if (today && (list != null || list.size() != 0 || !list.isEmpty())) {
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

    private void initParkList() {
        parkListView = LayoutInflater.from(getActivity()).inflate(R.layout.amp_park_list, null);
        initParkListView(parkListView);
        // The start and end colours are both white, so the switch animation that starts from
        // gl_right does not change colour.
        parkListTool = new ActSwitchAnimTool(getActivity(), rl_park_view).target(gl_right)
                .setmColorStart(getResources().getColor(R.color.white)).setmColorEnd(getResources().getColor(R.color.white));
    }

    /**
     * freshenChargingState is registered on two different registries, so each registration is
     * separate from the other.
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
}
