/*
 * Shows the details page for one parking or charging site and launches navigation, sharing,
 * service calls and scan-to-charge from it. getBundle reads the site id, the car or bike mode and
 * an optional preloaded item from the intent. initView binds the views and calls requestData,
 * which either renders the preloaded item or fetches it through startTask. readResult then fills
 * the header and passes the item to four pager fragments through initData. The scan path runs
 * startScanTask, then setScanClass and startCharing, and may poll checkStateTaskCharging every
 * three seconds on handler. Shared state is kept in parkItem, bikeOrCar, STATE, mScanCharge,
 * recordBundle and the reusable mLoading view.
 */
package com.alterex.eagle.details;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.TextAppearanceSpan;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.alterex.eagle.PageViewURL;
import com.alterex.eagle.R;
import com.alterex.eagle.account.LoginActivity;
import com.alterex.eagle.activities.SlideHelpAct;
import com.alterex.eagle.adapter.TabLayoutPagerAdapter;
import com.alterex.eagle.adapter.charge.IndicatorAdapter;
import com.alterex.eagle.base.BaseActivity;
import com.alterex.eagle.constants.EdConstants;
import com.pelnodor.utils.ErrorType;
import com.alterex.eagle.frgaments.details.CommentFragment;
import com.alterex.eagle.frgaments.details.DetailsFragment;
import com.alterex.eagle.frgaments.details.PileFragment;
import com.alterex.eagle.frgaments.details.SceneFragment;
import com.pelnodor.task.http.EightAsyncHttpResponseHandler;
import com.alterex.eagle.http.task.DjHttpRespHandler;
import com.alterex.eagle.http.task.TaskMgr;
import com.alterex.eagle.model.BaseViewModel;
import com.alterex.eagle.model.ChargeOrders;
import com.alterex.eagle.model.DialogContent;
import com.alterex.eagle.model.ParkBatt;
import com.alterex.eagle.personal.scancharge.AppointmentChargeActivity;
import com.alterex.eagle.personal.scancharge.ChargeStyleActivity;
import com.alterex.eagle.personal.scancharge.ChargingNewActivity;
import com.alterex.eagle.personal.scancharge.ScanChargeAct;
import com.alterex.eagle.tools.DialogUtils;
import com.alterex.eagle.tools.SPUtils;
import com.alterex.eagle.tools.StringUtils;
import com.alterex.eagle.tools.UIHelper;
import com.alterex.eagle.tools.UIUtils;
import com.alterex.eagle.tools.UserUtils;
import com.alterex.eagle.tools.Utils;
import com.alterex.eagle.tools.ViewUtils;
import com.alterex.eagle.view.DiaplayOptionsPop;
import com.alterex.eagle.view.FontsTextView;
import com.alterex.eagle.view.LoadingPage;
import com.alterex.eagle.view.PopWindowController;
import com.alterex.eagle.view.TabScrollView;
import com.alterex.eagle.view.change.WrapContentHeightViewPager;
import com.loopj.android.http.RequestParams;
import com.squareup.picasso.Picasso;
import com.tendcloud.tenddata.TCAgent;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;
import in.srain.cube.views.ptr.header.MaterialHeader;

import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered as the scroll listener of ts_slide, so every scroll of the page body reaches
 * onScroll, which pins the tab bar once the header has scrolled away.
 */
public class NewParkDetailsAct extends BaseActivity implements TabScrollView.OnScrollListener {
    private RelativeLayout.LayoutParams params;
    private FrameLayout.LayoutParams paramsFl;
    private ImageView iv_car_or_bike;
    private FontsTextView tx_lately;
    private FontsTextView tx_position;
    private ImageView img_inside;
    private FontsTextView tx_position_info;
    private String parkname;
    private FontsTextView tx_autotrophy;
    private LinearLayout park_details_ll_two;
    private RatingBar rb_progress_bar;
    private FontsTextView tx_number;
    private FontsTextView tx_bus;
    private FontsTextView tx_weixin;
    private FontsTextView tx_cc_card;
    private FontsTextView tx_alipay;
    private FontsTextView tx_wallet;
    private FontsTextView tv_distance;
    private PopupWindow popupWindow;
    private PopWindowController mPopwindow;
    private WrapContentHeightViewPager vp_main;
    /**
     * Fallback site id that startTask uses only when parkId is 0. It is assigned only when the
     * intent flags equal 1638.
     */
    private int id;
    /**
     * Holds "car", "bike" or null. It picks the request endpoint, the share path and which labels
     * readResult shows. While it is null, no fetch is ever issued.
     */
    private String bikeOrCar;
    /**
     * The item currently shown. Each successful fetch replaces it, and the click handlers read it
     * directly, so they expect it to be non-null.
     */
    public ParkBatt.ParkItem parkItem;
    private RelativeLayout rl_all_park_details;
    private RelativeLayout rl_popup_window, rl_address_navi;
    private FrameLayout temp_fl;
    private VgAdapter mVgAdapter;
    /**
     * Activity class that startCharing launches. It starts as ScanChargeAct and setScanClass
     * switches it according to the state of the current charge order.
     */
    private Class<? extends Activity> mScanCharge = ScanChargeAct.class;
    private ImageButton gl_right;
    private ChargeOrders.ChargeOrder order;
    /**
     * Extras for the launched charge screen. A new bundle is created only when startScanTask
     * parses an order list; checkStateTaskCharging adds to whichever bundle is current.
     */
    private Bundle recordBundle;
    private Intent intent;
    private Bundle bundle;
    /**
     * Site id that marks a site as recent. readResult compares it, together with recentpark,
     * against the loaded item's id to show the tx_lately badge.
     */
    private int latelyId;
    private AlertDialog hintNaviDialog;
    private DialogContent dialog;
    private boolean isCompany = false;
    private int state;
    /**
     * Charge-flow state string, written by startScanTask and setScanClass and read by startCharing
     * to decide where to go next.
     */
    private String STATE;
    /**
     * Index of the pager tab to open first, read from the "PARK_DETAILS" extra with a default of
     * 0.
     */
    private int page;
    private LinearLayout park_details_ll_four;
    private TabScrollView ts_slide;
    private GridView park_details_ll_gv;
    private MagicIndicator tabs;
    private MagicIndicator tabs_one;
    /**
     * When true, requestData renders the item from the intent without any network call, and
     * dispatchTouchEvent keeps pull-to-refresh disabled.
     */
    private boolean isrefresh;
    private int parkId;
    private int recentpark;
    private PtrFrameLayout prl_refresh;
    private LinearLayout ll_down_parent_batt;
    private View shareView;
    /**
     * Tab labels. Their order must match ING and the fragments array built in initData: details,
     * piles, comments, scene.
     */
    private static final String[] TITLE = {"详情", "充电桩", "评价", "实景"};
    private boolean isLocation;
    private boolean flag;
    private ViewTreeObserver viewTreeObserver;
    private View head;
    /**
     * Header height in pixels, captured once by mesureHead. Until the first layout it is 0, so
     * onScroll treats any positive scroll as being past the header.
     */
    private int head_height;
    private TabLayoutPagerAdapter adapter;
    private CommentFragment commentFragment;
    private SceneFragment sceneFragment;
    private DetailsFragment detailsFragment;
    private PileFragment pileFragment;
    /**
     * Stays null until the first initData. Once set, later loads push new data into the existing
     * fragments instead of rebuilding the pager.
     */
    private Fragment[] fragments;
    private boolean isNetError;

    /**
     * Icon for each tab, index-aligned with TITLE. Both indicators receive it through
     * IndicatorAdapter.
     */
    private static final int[] ING = new int[]{
            R.drawable.details_icon_btn,
            R.drawable.charging_pile_btn,
            R.drawable.import_btns,
            R.drawable.album_bth
    };
    private static final int[] ING_BACK = new int[]{
            R.drawable.details_icon_btn_checked,
            R.drawable.charging_pile_btn_checked,
            R.drawable.import_btn_checked,
            R.drawable.album_bth_checked
    };
    private View view_margin;


    /**
     * Reads all launch parameters. It assumes the intent carries extras; the first bundle.getInt
     * call would throw on a null bundle.
     */
    @Override
    public void getBundle() {
        intent = getIntent();
        bundle = intent.getExtras();
        parkId = bundle.getInt("edconstants.extra.message.what");
        page = bundle.getInt("PARK_DETAILS", 0);
        parkItem = (ParkBatt.ParkItem) intent.getSerializableExtra("edconstants.extra");
        latelyId = intent.getExtras().getInt("recentpark", 0);
        recentpark = bundle.getInt("recentpark", 0);
        isrefresh = intent.getExtras().getBoolean("isrefresh");
        // Compares the whole flags value, not a bit mask, so only an intent whose flags equal
        // exactly 1638 re-reads "id" and "recentpark" as plain int extras.
        switch (intent.getFlags()) {
            case 1638:
                id = intent.getIntExtra("id", 0);
                latelyId = intent.getIntExtra("recentpark", 0);
                break;
            default:
                break;
        }
        // An explicit "bikeOrCar" extra wins. Only when it is absent does the numeric
        // search_input_bike value below decide the mode.
        if (getIntent().getExtras().getString("bikeOrCar") != null) {
            bikeOrCar = getIntent().getExtras().getString("bikeOrCar");
        }
        // Maps search_input_bike 1 to "car" and 2 to "bike". Any other value, including the
        // default 0, leaves the mode null.
        if (bikeOrCar == null) {
            state = bundle.getInt("search_input_bike", 0);
            if (state == 1) {
                bikeOrCar = "car";
            } else if (state == 2) {
                bikeOrCar = "bike";
            }
        }
        if (getIntent().getExtras() != null) {
            isCompany = getIntent().getExtras().getBoolean("COMPANY");
        }
        super.getBundle();
    }

    /**
     * Reports success at once, because the page handles its own loading: requestData, called from
     * initView, shows and removes mLoading itself.
     */
    @Override
    protected LoadingPage.LoadResult load() {
        return LoadingPage.LoadResult.SUCCEED;
    }

    @Override
    public int getLayout() {
        return R.layout.activity_new_park_details;
    }

    /**
     * Binds every view, wires listeners and starts the first load. Company launches hide the
     * right-hand menu button and its text.
     */
    @Override
    public View initView(View mLoadedView) {
        gl_right = (ImageButton) mLoadedView.findViewById(R.id.gl_right);
        if (isCompany) {
            assignEvent(R.drawable.back_more_btn_nav, 0, getString(R.string.park_details));
            gl_right.setVisibility(View.GONE);
            mLoadedView.findViewById(R.id.gl_txt_right).setVisibility(View.GONE);
        } else {
            assignEvent(R.drawable.back_more_btn_nav, R.drawable.more_btn_nav_x, getString(R.string.park_details));
        }
        // Title that the error branches restore after refreshPage switches to the error state.
        this.parkname = UIUtils.getString(R.string.park_details);
        iv_car_or_bike = (ImageView) mLoadedView.findViewById(R.id.iv_car_or_bike);
        iv_car_or_bike.setVisibility(View.VISIBLE);
        if (bikeOrCar != null) {
            if (bikeOrCar.equals("car")) {
                iv_car_or_bike.setImageResource(R.drawable.car_icon_white);
            } else if (bikeOrCar.equals("bike")) {
                iv_car_or_bike.setImageResource(R.drawable.bike_icon_white);
            }
        }
        rl_all_park_details = (RelativeLayout) mLoadedView.findViewById(R.id.rl_all_park_details);
        rl_address_navi = (RelativeLayout) mLoadedView.findViewById(R.id.rl_address_navi);
        temp_fl = (FrameLayout) mLoadedView.findViewById(R.id.temp_fl);
        rl_popup_window = (RelativeLayout) mLoadedView.findViewById(R.id.rl_popup_window);
        tx_lately = (FontsTextView) mLoadedView.findViewById(R.id.park_details_lately);
        tx_position = (FontsTextView) mLoadedView.findViewById(R.id.park_details_position);
        img_inside = (ImageView) mLoadedView.findViewById(R.id.park_details_img_inside);
        tx_position_info = (FontsTextView) mLoadedView.findViewById(R.id.park_details_position_info);
        tx_autotrophy = (FontsTextView) mLoadedView.findViewById(R.id.park_details_autotrophy);
        park_details_ll_two = (LinearLayout) mLoadedView.findViewById(R.id.park_details_ll_two);
        rb_progress_bar = (RatingBar) mLoadedView.findViewById(R.id.rb_star_level);
        tx_number = (FontsTextView) mLoadedView.findViewById(R.id.park_details_number);
        tx_bus = (FontsTextView) mLoadedView.findViewById(R.id.park_details_bus);
        tx_weixin = (FontsTextView) mLoadedView.findViewById(R.id.park_details_weixin);
        tx_cc_card = (FontsTextView) mLoadedView.findViewById(R.id.park_details_cc_card);
        tx_alipay = (FontsTextView) mLoadedView.findViewById(R.id.park_details_alipay);
        tx_wallet = (FontsTextView) mLoadedView.findViewById(R.id.park_details_wallet);
        tv_distance = (FontsTextView) mLoadedView.findViewById(R.id.tv_distance);
        prl_refresh = (PtrFrameLayout) mLoadedView.findViewById(R.id.prl_refresh);
        tabs = (MagicIndicator) mLoadedView.findViewById(R.id.tabs);
        tabs_one = (MagicIndicator) mLoadedView.findViewById(R.id.tabs_one);
        vp_main = (WrapContentHeightViewPager) mLoadedView.findViewById(R.id.vp_main);
        park_details_ll_four = (LinearLayout) mLoadedView.findViewById(R.id.park_details_ll_four);
        park_details_ll_gv = (GridView) mLoadedView.findViewById(R.id.park_details_ll_gv);
        ll_down_parent_batt = (LinearLayout) mLoadedView.findViewById(R.id.ll_down_parent_batt);
        ts_slide = (TabScrollView) mLoadedView.findViewById(R.id.sc_slide);
        // The share view is added full-size over rl_all_park_details and also serves as the
        // content of mPopwindow, which toggles it.
        shareView = UIUtils.inflate(R.layout.weixin_share_view);
        head = mLoadedView.findViewById(R.id.head);
        view_margin = mLoadedView.findViewById(R.id.view_margin);
        // Links the wrap-content pager to the outer scroll view so the two can coordinate nested
        // scrolling.
        vp_main.setNestedpParent(ts_slide);
        mPopwindow = new PopWindowController(this).init(new DiaplayOptionsPop(shareView, 3, true));
        params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // The loading view is shared, so it is detached from any earlier parent first. Adding a
        // view that already has a parent throws IllegalStateException on Android.
        mLoading = ViewUtils.getLoadingView();
        ViewUtils.removeSelfFromParent(mLoading);
        paramsFl = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        temp_fl.setVisibility(View.VISIBLE);
        rl_all_park_details.addView(shareView, params);
        temp_fl.addView(mLoading, paramsFl);
        ts_slide.setOnScrollListener(this);
        park_details_ll_two.setOnClickListener(this);
        rl_address_navi.setOnClickListener(this);
        // Refresh, indicators and header measurement are set up before requestData because
        // requestData may render synchronously, and readResult touches these views.
        initRefresh();
        initIndicator();
        mesureHead();
        requestData();
        return mLoadedView;
    }

    /**
     * Builds two identical tab navigators, both bound to vp_main and starting at tab 0. The
     * page-change listener in initData forwards pager events to both, which keeps them in sync.
     */
    private void initIndicator() {
        CommonNavigator cn_intor = new CommonNavigator(this);
        cn_intor.setAdjustMode(true);
        cn_intor.setAdapter(new IndicatorAdapter(TITLE, ING, vp_main, 0));
        tabs.setNavigator(cn_intor);
        CommonNavigator cn_intor_one = new CommonNavigator(this);
        cn_intor_one.setAdjustMode(true);
        cn_intor_one.setAdapter(new IndicatorAdapter(TITLE, ING, vp_main, 0));
        tabs_one.setNavigator(cn_intor_one);
    }

    /**
     * Registers a one-shot layout listener that captures the header height after the first layout
     * pass, when getMeasuredHeight is valid.
     */
    private void mesureHead() {
        viewTreeObserver = head.getViewTreeObserver();
        viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself so the height is taken only once. The isAlive check
                // is needed because removing a listener from a dead ViewTreeObserver throws.
                if (viewTreeObserver.isAlive()) {
                    viewTreeObserver.removeOnGlobalLayoutListener(this);
                }
                head_height = head.getMeasuredHeight();
            }
        });
    }


    /**
     * getAPNType returning -1 is treated as no network, here and in every other check in this
     * activity. Offline, the error page is shown with the title and menu icon restored.
     */
    private void requestData() {
        if (Utils.getAPNType(this) != -1) {
            // In refresh mode, a null parkItem renders nothing and leaves the loading view in
            // place, because no fetch is attempted on this branch.
            if (isrefresh) {
                if (parkItem != null) {
                    removeLoading();
                    rendResult(parkItem);
                }
            } else {
                isLocation = true;
                if ("car".equals(bikeOrCar)) {
                    startTask(PageViewURL.PARKING_AREAS_ID);
                } else if ("bike".equals(bikeOrCar)) {
                    startTask(PageViewURL.BIKE_PARKING_MAP_BY_ID);
                }
            }
        } else {
            refreshPage(LoadingPage.LoadResult.ERROR);
            mContentView.initTitleText(parkname);
            mContentView.initRightImg(R.drawable.more_btn_nav);
        }
    }

    /**
     * Handles the title bar, the address row and the header row. Every navigation case reads
     * parkItem, so these clicks rely on a completed load.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.gl_left:
                finish();
                break;
            case R.id.gl_right:
                TCAgent.onEvent(this, "ZD_0030_button", "02");
                showPopupWindow();
                break;
            case R.id.rl_address_navi:
                TCAgent.onEvent(this, "ZD_0020_button", "06");
                // A non-empty open_range asks for confirmation through
                // showHintInsideCanNaviDialog; otherwise navigation starts directly.
                if (!StringUtils.isEmpty(parkItem.open_range)) {
                    showHintInsideCanNaviDialog(parkItem);
                } else {
                    UIHelper.startNavi(this, parkItem);
                }
                break;
            case R.id.park_details_ll_two:
                // Navigates directly only when open_range is empty and the inside marker is
                // hidden. getParkName shows that marker whenever open_range is non-empty.
                if (StringUtils.isEmpty(parkItem.open_range) && img_inside.getVisibility() != View.VISIBLE) {
                    UIHelper.startNavi(this, parkItem);
                } else {
                    showHintInsideCanNaviDialog(parkItem);
                }
                break;
            case R.id.rl_popup_window:
                showPopupWindow();
                break;
        }
    }

    /**
     * Pull-down starts the same endpoint request as requestData's network branch. Every startTask
     * callback calls removeLoading, and that call ends the refresh animation.
     */
    private void initRefresh() {
        MaterialHeader refreshHead = UIUtils.getRefreshView(mBaseAct, prl_refresh);
        prl_refresh.setHeaderView(refreshHead);
        prl_refresh.addPtrUIHandler(refreshHead);
        prl_refresh.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Allows a pull only when the content is scrolled to its top, using the library's
                // default check.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                if ("car".equals(bikeOrCar)) {
                    startTask(PageViewURL.PARKING_AREAS_ID);
                } else if ("bike".equals(bikeOrCar)) {
                    startTask(PageViewURL.BIKE_PARKING_MAP_BY_ID);
                }
            }
        });
    }

    /**
     * The right icon on the error page opens the same menu as the title-bar button.
     */
    @Override
    protected void netClickRight() {
        showPopupWindow();
    }

    /**
     * Any message starts the help screen. The same handler also queues the three-second polling
     * runnables of checkStateTaskCharging, so removeCallbacksAndMessages(null) cancels both the
     * help message and the polling.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            startHelpAct();
        }
    };

    /**
     * Called on every load outcome. Calling it again does nothing harmful, because removeView
     * ignores a view that is not a child.
     */
    private void removeLoading() {
        prl_refresh.refreshComplete();
        temp_fl.setVisibility(View.GONE);
        temp_fl.removeView(mLoading);
    }

    private void startHelpAct() {
        Intent intent = new Intent(NewParkDetailsAct.this,
                SlideHelpAct.class);
        intent.putExtra("edconstants.extra.what", 4);
        startActivity(intent);
        // Passing 0 and 0 suppresses the transition animation for the help screen.
        NewParkDetailsAct.this.overridePendingTransition(0, 0);
    }

    /**
     * Fetches one site. The id sent is parkId, or id when parkId is 0; for example, parkId 0 and
     * id 57 send id=57. The current longitude and latitude are added only when a location is
     * known.
     */
    @Override
    public void startTask(PageViewURL pvu) {
        RequestParams params = new RequestParams();
        if (EdConstants.mLoacation == null) {
            params.put("id", parkId == 0 ? id : parkId);
        } else {
            params.put("id", parkId == 0 ? id : parkId);
            params.put("current_lng", EdConstants.mLoacation.longitude);
            params.put("current_lat", EdConstants.mLoacation.latitude);
        }
        TaskMgr.doGet(this, pvu, params, new DjHttpRespHandler(true) {
            @Override
            public void onSuccess(List<? extends BaseViewModel> list) {
                super.onSuccess(list);
                removeLoading();
                isNetError = false;
                // Takes the first element of the result, so the response must contain at least one
                // item.
                parkItem = (ParkBatt.ParkItem) list.get(0);
                readResult(parkItem);
                refreshPage(LoadingPage.LoadResult.SUCCEED);
            }

            @Override
            public void onNetworkError(Context context, ErrorType error) {
                super.onNetworkError(context, error);
                removeLoading();
                // After switching to the error state, the title and right icon are set again, so
                // the error page keeps its header.
                refreshPage(LoadingPage.LoadResult.ERROR);
                mContentView.initTitleText(parkname);
                mContentView.initRightImg(R.drawable.more_btn_nav);
            }

            @Override
            public void onFailure(Throwable ex) {
                super.onFailure(ex);
                removeLoading();
                refreshPage(LoadingPage.LoadResult.ERROR);
                mContentView.initTitleText(parkname);
                mContentView.initRightImg(R.drawable.more_btn_nav);
            }

            @Override
            public void onServerError() {
                super.onServerError();
                removeLoading();
                // Server errors get their own SERVER_ERO result, which keeps them apart from
                // network and client failures.
                refreshPage(LoadingPage.LoadResult.SERVER_ERO);
                mContentView.initTitleText(parkname);
                mContentView.initRightImg(R.drawable.more_btn_nav);
            }
        });
    }


    /**
     * Renders the given model as a site item.
     */
    @Override
    public void rendResult(BaseViewModel result) {
        readResult(result);
    }

    /**
     * Fills the header from the item and then updates the pager. The charge count and distance are
     * read from the parkItem field, while the other values come from the argument.
     */
    private void readResult(BaseViewModel parkItemArgo) {
        removeLoading();
        ParkBatt.ParkItem mItem = (ParkBatt.ParkItem) parkItemArgo;
        tx_position.setText(getParkName(mItem));
        rb_progress_bar.setRating(mItem.score);
        // A count of "0" hides the badge. Any other value is formatted into the charge_count
        // string resource.
        if (parkItem.charge_count.equals("0")) {
            tx_number.setVisibility(View.GONE);
        } else {
            tx_number.setVisibility(View.VISIBLE);
            tx_number.setText(String.format(getResources().getString(R.string.charge_count), parkItem.charge_count));
        }
        if (parkItem != null) {
            tv_distance.setText(parkItem.getParkDistance());
            tx_position_info.setText(mItem.address.street);
        } else {
            tv_distance.setText(mItem.getParkDistance());
            tx_position_info.setText(mItem.address.street);
        }
        // The recent badge shows when the id matches latelyId or recentpark, or when the item
        // flags itself as recent. Sites still under construction skip it here.
        if ((mItem != null && mItem.id == latelyId) || mItem.id == recentpark || mItem.isRecent) {
            if (!StringUtils.isEquals("建设中", mItem.building_status)) {
                tx_lately.setVisibility(View.VISIBLE);
            }
        }
        // A site under construction reuses tx_lately, with the building background and text, so
        // its status replaces the recent badge.
        boolean showBuilding = StringUtils.isEquals("建设中", mItem.building_status);
        if (showBuilding) {
            tx_lately.setVisibility(View.VISIBLE);
            tx_lately.setBackgroundDrawable(getResources().getDrawable(R.drawable.building_bg));
            tx_lately.setText(getResources().getString(R.string.park_details_building_state));
        }
        // Car mode and unknown mode both show the operator line, and bike mode hides it. A
        // third-party operator shows its own name; anything else shows the self_operator string.
        if (bikeOrCar != null) {
            if (bikeOrCar.equals("car")) {
                tx_autotrophy.setVisibility(View.VISIBLE);
                if (mItem.current_display_operator != null) {
                    if (!mItem.current_display_operator.is_thirdparty) {
                        tx_autotrophy.setText("充电运营商：" + UIUtils.getString(R.string.self_operator));
                    } else {
                        tx_autotrophy.setText("充电运营商：" + mItem.current_display_operator.name);
                    }
                } else {
                    // In car mode without an operator the label is the bare self_operator string,
                    // while the unknown-mode branch below adds the same prefix as the other cases.
                    tx_autotrophy.setText(R.string.self_operator);
                }
            } else if (bikeOrCar.equals("bike")) {
                tx_autotrophy.setVisibility(View.GONE);
            }
        } else {
            tx_autotrophy.setVisibility(View.VISIBLE);
            if (mItem.current_display_operator != null) {
                if (!mItem.current_display_operator.is_thirdparty) {
                    tx_autotrophy.setText("充电运营商：" + UIUtils.getString(R.string.self_operator));
                } else {
                    tx_autotrophy.setText("充电运营商：" + mItem.current_display_operator.name);
                }
            } else {
                tx_autotrophy.setText("充电运营商：" + UIUtils.getString(R.string.self_operator));
            }
        }
        // Runs before the operator check below, because that check can override the visibility of
        // park_details_ll_four that setChargePayment set for bike stations.
        setChargePayment(mItem);
        // A first-party operator uses the fixed payment row. A third-party operator swaps in the
        // grid, built from the operator's pay_type list. With no operator, neither view is
        // changed.
        if (mItem.current_display_operator != null) {
            if (!mItem.current_display_operator.is_thirdparty) {
                park_details_ll_four.setVisibility(View.VISIBLE);
                park_details_ll_gv.setVisibility(View.GONE);
            } else {
                park_details_ll_four.setVisibility(View.GONE);
                park_details_ll_gv.setVisibility(View.VISIBLE);
                mVgAdapter = new VgAdapter();
                park_details_ll_gv.setAdapter(mVgAdapter);
            }
        }
        // Runs last so the fragments receive the same item the header now shows.
        initData(mItem);
    }

    /**
     * Ignores the list argument and re-renders whatever parkItem currently holds.
     */
    @Override
    public void rendResult(List<? extends BaseViewModel> result) {
        readResult(parkItem);
    }

    /**
     * Grid adapter for third-party payment methods. It is created only when
     * current_display_operator is third-party, so the operator is non-null while the grid is in
     * use.
     */
    class VgAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // One cell for each entry in the operator's pay_type array.
            return parkItem.current_display_operator.pay_type.length;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * Builds a new cell on every call. Each cell shows the operator's small avatar, loaded by
         * Picasso, next to its pay type name with a fixed suffix appended.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View inflate = View.inflate(mBaseAct, R.layout.item_park_vg, null);
            ImageView item_park_vg_img = (ImageView) inflate.findViewById(R.id.item_park_vg_img);
            TextView item_park_vg_tv = (TextView) inflate.findViewById(R.id.item_park_vg_tv);
            Picasso.with(mBaseAct).load(parkItem.current_display_operator.avatar.small_url).into(item_park_vg_img);
            item_park_vg_tv.setText(parkItem.current_display_operator.pay_type[position] + "支付");
            return inflate;
        }
    }

    /**
     * With head_height 300, scrollY 100 gives a tab offset of 0, shows tabs and hides
     * ll_down_parent_batt. scrollY 450 gives an offset of 150, hides tabs and shows the pinned
     * bar. At exactly 300 the first branch wins and the bar is pinned.
     */
    @Override
    public void onScroll(int scrollY) {
        float tabsTranslationY;
        if (scrollY <= head_height) {
            tabsTranslationY = 0;
        } else {
            tabsTranslationY = scrollY - head_height;
        }
        if (scrollY >= head_height) {
            tabs.setVisibility(View.GONE);
            ll_down_parent_batt.setVisibility(View.VISIBLE);
        } else if (scrollY <= head_height) {
            tabs.setVisibility(View.VISIBLE);
            ll_down_parent_batt.setVisibility(View.GONE);
        }
        tabs.setTranslationY(tabsTranslationY);
        // The header moves by half the scroll distance, using integer division, so it scrolls at
        // half speed; scrollY 101 moves it 50 pixels.
        head.setTranslationY((scrollY / 2));
    }

    /**
     * Shows one badge per payment type. A null or empty list hides all five badges. bike_card and
     * captain_card share tx_cc_card, so the later entry's name wins. Unknown types are ignored,
     * and badges for types missing from a non-empty list keep their earlier visibility.
     */
    private void setChargePayment(ParkBatt.ParkItem parkItem) {
        if (parkItem == null || parkItem.charge_payments == null || parkItem.charge_payments.size() == 0) {
            tx_bus.setVisibility(View.GONE);
            tx_weixin.setVisibility(View.GONE);
            tx_cc_card.setVisibility(View.GONE);
            tx_alipay.setVisibility(View.GONE);
            tx_wallet.setVisibility(View.GONE);
        } else {
            // Bike stations always get the payment row shown. readResult may still change its
            // visibility afterwards, based on the operator.
            if ("BikeStation".equals(parkItem.type)) {
                park_details_ll_four.setVisibility(View.VISIBLE);
            }
            for (ParkBatt.ParkItem.ChargePayment payment : parkItem.charge_payments) {
                switch (payment.charge_payment_type) {
                    case "bus_card":
                        tx_bus.setText(payment.name);
                        tx_bus.setVisibility(View.VISIBLE);
                        break;
                    case "bike_card":
                        tx_cc_card.setText(payment.name);
                        tx_cc_card.setVisibility(View.VISIBLE);
                        break;
                    case "captain_card":
                        tx_cc_card.setText(payment.name);
                        tx_cc_card.setVisibility(View.VISIBLE);
                        break;
                    case "we_chat":
                        tx_weixin.setText(payment.name);
                        tx_weixin.setVisibility(View.VISIBLE);
                        break;
                    case "alipay":
                        tx_alipay.setText(payment.name);
                        tx_alipay.setVisibility(View.VISIBLE);
                        break;
                    case "wallet":
                        tx_wallet.setText(payment.name);
                        tx_wallet.setVisibility(View.VISIBLE);
                        break;
                }
            }
        }
    }

    /**
     * Returns the site name as a SpannableString. As a side effect it shows img_inside when
     * open_range is non-empty, and the click handlers later test that marker.
     */
    private SpannableString getParkName(ParkBatt.ParkItem mCloudItem) {

        int innerStartIndex = -1;

        StringBuffer buffer = new StringBuffer();
        buffer.append(mCloudItem.name);
        if (!StringUtils.isEmpty(mCloudItem.open_range)) {
            img_inside.setVisibility(View.VISIBLE);
        }

        SpannableString styledText = new SpannableString(buffer);
        if (innerStartIndex != -1) {
            styledText.setSpan(new TextAppearanceSpan(this, R.style.styleInnerDetail),
                    innerStartIndex, buffer.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return styledText;
    }

    /**
     * Retry from the error page. It re-requests with the endpoint for the current mode, or shows a
     * network-error toast when offline.
     */
    @Override
    protected void netErrorListener() {
        if (Utils.getAPNType(this) != -1) {
            if ("car".equals(bikeOrCar)) {
                startTask(PageViewURL.PARKING_AREAS_ID);
            } else if ("bike".equals(bikeOrCar)) {
                startTask(PageViewURL.BIKE_PARKING_MAP_BY_ID);
            }
        } else {
            UIUtils.showToastSafe(getResources().getString(R.string.net_Error));
        }
    }

    @Override
    protected void back() {
        finish();
    }

    /**
     * While the share popup is showing, every touch goes to it and never reaches the activity.
     * Otherwise pull-to-refresh is turned off in refresh mode or while the loading view is on
     * screen, and turned on again in all other cases.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        if (mPopwindow != null && mPopwindow.isShowing()) {
            return mPopwindow.dispatchTouchEvent(ev);
        } else {
            if ((prl_refresh != null && isrefresh) || mLoading.isShown()) {
                prl_refresh.setPullToRefresh(false);
            } else if (prl_refresh != null) {
                prl_refresh.setPullToRefresh(true);
            }
            return super.dispatchTouchEvent(ev);
        }
    }

    /**
     * Builds a new menu popup on every call and stores it in popupWindow, so each item's handler
     * can dismiss it after acting.
     */
    public void showPopupWindow() {
        DisplayMetrics outMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
        int[] location = new int[2];
        gl_right.getLocationOnScreen(location);
        int x = location[0];
        int y = location[1];

        Rect rect = new Rect();
        getWindow().findViewById(android.R.id.content).getDrawingRect(rect);
        rect.height();
        popupWindow = new PopupWindow(this);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0xffffffff));
        View view = getLayoutInflater().inflate(R.layout.info_popucp_window, null);
        LinearLayout ll_navi = (LinearLayout) view.findViewById(R.id.ll_pw_navi);
        LinearLayout ll_scan = (LinearLayout) view.findViewById(R.id.ll_pw_scan);
        LinearLayout ll_service = (LinearLayout) view.findViewById(R.id.ll_pw_service);
        LinearLayout ll_share = (LinearLayout) view.findViewById(R.id.ll_pw_share);
        // Navigation follows the same rule as the header row: it goes direct only without an
        // open_range and without the inside marker.
        ll_navi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TCAgent.onEvent(NewParkDetailsAct.this, "ZD_0030_button", "04");
                if (StringUtils.isEmpty(parkItem.open_range) && img_inside.getVisibility() != View.VISIBLE) {
                    UIHelper.startNavi(NewParkDetailsAct.this, parkItem);
                } else {
                    showHintInsideCanNaviDialog(parkItem);
                }
                popupWindow.dismiss();
            }
        });
        // In car mode, a named operator other than the fixed literal, on a site whose type is not
        // "bike", gets a call dialog for its cs_phone. Other car cases and all bike cases get the
        // default call dialog. In unknown mode the menu only closes.
        ll_service.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TCAgent.onEvent(NewParkDetailsAct.this, "ZD_0030_button", "08");
                if ("car".equals(bikeOrCar)) {
                    if (parkItem.current_display_operator != null && !parkItem.current_display_operator.name.equals("充电队长") && !parkItem.type.equals("bike")) {
                        showCallThirdDialog(parkItem.current_display_operator.name, parkItem.current_display_operator.cs_phone);
                    } else {
                        showCallDialog();
                    }
                } else if ("bike".equals(bikeOrCar)) {
                    showCallDialog();
                }
                popupWindow.dismiss();
            }
        });
        // Sharing needs an active network and the background-data setting. The global mIsService
        // flag blocks it with a maintenance toast. Otherwise the share popup is toggled, with a
        // URL built from the site id and a path chosen by mode.
        ll_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TCAgent.onEvent(NewParkDetailsAct.this, "ZD_0030_button", "10");
                ConnectivityManager mConnectivity = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo info = mConnectivity.getActiveNetworkInfo();
                if (info != null && mConnectivity.getBackgroundDataSetting()) {
                    if (EightAsyncHttpResponseHandler.mIsService) {
                        UIUtils.showToastSafe("服务器正在维护，请稍后再试");
                    } else {
                        if (mPopwindow.isShowing()) {
                            mPopwindow.hidePop();
                        } else {
                            if ("car".equals(bikeOrCar)) {
                                mPopwindow.showPop(UIHelper.getShareUrl(parkItem.id, "/show_details"));
                            } else if ("bike".equals(bikeOrCar)) {
                                mPopwindow.showPop(UIHelper.getShareUrl(parkItem.id, "/bike_details"));
                            }
                        }
                    }
                } else {
                    UIUtils.showToastSafe("请检查网络连接");
                }
                popupWindow.dismiss();
            }
        });
        // Checks run in this order: network, then the service flag, then whether a login is
        // needed, then whether a phone is bound. A stored phone that is null, empty or the text
        // "null" counts as unbound. Only when every check passes does the charging check run.
        ll_scan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TCAgent.onEvent(NewParkDetailsAct.this, "ZD_0030_button", "06");
                if (Utils.getAPNType(NewParkDetailsAct.this) == -1) {
                    UIUtils.showToastSafe(getString(R.string.net_Error));
                } else if (EightAsyncHttpResponseHandler.mIsService) {
                    UIUtils.showToastSafe(getString(R.string.net_service_error));
                } else if (UserUtils.isAny()) {
                    Bundle bundle = new Bundle();
                    bundle.putString("screen", "screen");
                    bundle.putString("phone", SPUtils.getString("userPhone", ""));
                    UIUtils.startActivity(NewParkDetailsAct.this, LoginActivity.class, false, bundle);
                    UIUtils.bottomEnter(NewParkDetailsAct.this);
                } else if (UserUtils.loadUserFromSp().getPhone() == null || UserUtils.loadUserFromSp().getPhone().isEmpty() || UserUtils.loadUserFromSp().getPhone().equals("null")) {
                    DialogUtils.showBindDialog(NewParkDetailsAct.this, getResources().getString(R.string.bind_phone_hint));
                } else {
                    startScanTask(PageViewURL.CHECK_IS_CHARING);
                }
                popupWindow.dismiss();
            }
        });
        popupWindow.setContentView(view);
        popupWindow.setAnimationStyle(R.style.park_popupwindow_anim);
        popupWindow.setOutsideTouchable(true);
        // The popup is placed at a fixed x of 680 pixels. Its y is the menu button's screen top
        // plus the status bar height, which lines it up under the title bar.
        popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.TOP | Gravity.START, 680, y + UIUtils.getStatusBarHeight(this));
    }


    /**
     * Asks whether the user has an order in progress, with the shared loading view laid over the
     * page. Any outcome removes the overlay. Failures show only a toast.
     */
    private void startScanTask(PageViewURL pvu) {
        ViewUtils.removeSelfFromParent(mLoading);
        rl_all_park_details.addView(mLoading, this.params);
        RequestParams params = new RequestParams();
        TaskMgr.doGet(this, pvu, params, new DjHttpRespHandler(false) {
            @Override
            public void onSuccess(String str) {
                super.onSuccess(str);
                rl_all_park_details.removeView(mLoading);
                // A successful reply clears the global maintenance flag that the scan and share
                // handlers check.
                EightAsyncHttpResponseHandler.mIsService = false;
                try {
                    JSONObject jo = new JSONObject(str);
                    if (jo.has("code")) {
                        // A reply with "code" 404, 401 or 995 resets STATE to the initial literal.
                        // Any other code keeps the previous STATE, and startCharing is still
                        // called. For example, {"code":401} leads to ScanChargeAct after the login
                        // checks.
                        if (jo.optInt("code") == 404 || jo.optInt("code") == 401 || jo.optInt("code") == 995) {
                            STATE = "初始化";
                        }
                        startCharing(STATE);
                    } else {
                        Gson gson = new Gson();
                        recordBundle = new Bundle();
                        ChargeOrders mCharging = gson.fromJson(str, ChargeOrders.class);
                        // An order list picks its first order and lets setScanClass choose the
                        // target screen. An empty list, or a parse failure below, falls back to
                        // the initial state.
                        if (mCharging.items != null && mCharging.items.size() > 0) {
                            order = mCharging.items.get(0);
                            STATE = order.state;
                            recordBundle.putSerializable("edconstants.extra.charge", order);
                            setScanClass(order);
                        } else {
                            STATE = "初始化";
                            startCharing(STATE);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    STATE = "初始化";
                    startCharing(STATE);
                }
            }

            @Override
            public void onFailure(Throwable ex) {
                super.onFailure(ex);
                rl_all_park_details.removeView(mLoading);
                UIUtils.showToastSafe(UIUtils.getString(R.string.net_Error));
            }

            @Override
            public void onNetworkError(Context context, ErrorType error) {
                super.onNetworkError(context, error);
                rl_all_park_details.removeView(mLoading);
                UIUtils.showToastSafe(UIUtils.getString(R.string.net_Error));
            }

            @Override
            public void onServerError() {
                super.onServerError();
                rl_all_park_details.removeView(mLoading);
                UIUtils.showToastSafe(UIUtils.getString(R.string.net_service_error));
            }
        });
    }


    /**
     * Routes the charge flow from STATE. The initial literal resets the target to ScanChargeAct. A
     * state equal to the charge_timing string starts polling instead of launching anything.
     */
    private void startCharing(String state) {
        if ("初始化".equals(state)) {
            mScanCharge = ScanChargeAct.class;
        }
        if (UIUtils.getString(R.string.charge_timing).equals(state)) {
            checkStateTaskCharging();
        } else {
            // The login branch opens the login screen and still falls through to start
            // mScanCharge. Only the bind-phone branch returns early.
            if (UserUtils.isAny()) {
                Bundle bundleActs = new Bundle();
                bundleActs.putString("screen", "screen");
                bundleActs.putString("phone", SPUtils.getString("userPhone", ""));
                UIUtils.startActivity(this, LoginActivity.class, false, bundleActs);
                UIUtils.bottomEnter(this);
            } else if (UserUtils.loadUserFromSp().getPhone() == null || UserUtils.loadUserFromSp().getPhone().isEmpty() || UserUtils.loadUserFromSp().getPhone().equals("null")) {
                DialogUtils.showBindDialog(this, getResources().getString(R.string.bind_phone_hint));
                return;
            }
            UIUtils.startActivity(this, mScanCharge, false, recordBundle);
        }
    }

    /**
     * Polls the charging endpoint and acts on the returned order state. Each response removes the
     * loading overlay, which is added again on the next poll.
     */
    protected void checkStateTaskCharging() {
        ViewUtils.removeSelfFromParent(mLoading);
        rl_all_park_details.addView(mLoading, this.params);
        RequestParams params = new RequestParams();
        TaskMgr.doGet(this, PageViewURL.CHARGE_CHARGING, params, new DjHttpRespHandler(false) {
            @Override
            public void onNetworkError(Context context, ErrorType error) {
                super.onNetworkError(context, error);
                rl_all_park_details.removeView(mLoading);
            }

            @Override
            public void onFailure(Throwable ex) {
                super.onFailure(ex);
                rl_all_park_details.removeView(mLoading);
            }

            @Override
            public void onSuccess(JSONObject jo) {
                super.onSuccess(jo);
                rl_all_park_details.removeView(mLoading);
                int end_state = jo.optInt("end_state");
                String state = jo.optString("state");
                // The condition holds for the request state, when state is non-empty, or for the
                // ready state. On the ready state, if flag is set, it is cleared and all queued
                // work on the handler is dropped before the next poll is scheduled.
                if (!StringUtils.isEmpty(state) && state.equals(getString(R.string.charge_order_request)) || state.equals(getString(R.string.charge_order_ready))) {
                    if (state.equals(getString(R.string.charge_order_ready))) {
                        if (flag) {
                            flag = false;
                            handler.removeCallbacksAndMessages(null);
                        }
                    } else {
                        UIUtils.showToastSafe("2131165724");
                    }
                    // poll the order state again until it leaves the request/ready phase
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (!NewParkDetailsAct.this.isFinishing()) {
                                checkStateTaskCharging();
                            }
                        }
                    }, 3000);
                } else if (!StringUtils.isEmpty(state) && state.equals(getString(R.string.charge_timing))) {
                    Gson gson = new Gson();
                    order = gson.fromJson(jo.toString(), ChargeOrders.ChargeOrder.class);
                    recordBundle.putSerializable("Order", order);
                    recordBundle.putBoolean("isPwd", true);
                    UIUtils.startActivity(NewParkDetailsAct.this, mScanCharge, false, recordBundle);
                } else if (end_state != 6 && getString(R.string.charge_order_end).equals(state)) {
                    handler.removeCallbacksAndMessages(null);
                    UIUtils.showToastSafe(R.string.connection_exception);
                    rl_all_park_details.removeAllViews();
                } else if (getString(R.string.charge_order_charging).equals(state)) {
                    UIUtils.showToastSafe("检测到正在充电状态！");
                    Gson gson = new Gson();
                    order = gson.fromJson(jo.toString(), ChargeOrders.ChargeOrder.class);
                    handler.removeCallbacksAndMessages(null);
                } else if (!flag && getString(R.string.charge_order_failure).equals(state)) {
                    handler.removeCallbacksAndMessages(null);
                    UIUtils.showToastSafe(R.string.connection_exception);
                    rl_all_park_details.removeAllViews();
                } else if (getString(R.string.charge_order_failure).equals(state)) {
                    handler.removeCallbacksAndMessages(null);
                    rl_all_park_details.removeAllViews();
                    if (!StringUtils.isEmpty(jo.optString("end_note"))) {
                        UIUtils.showToastSafe(jo.optString("end_note"));
                    }
                }
            }
        });
    }

    /**
     * Maps the order state to the next screen. request or ready goes to ChargeStyleActivity,
     * ending or charging goes to ChargingNewActivity, and charge_timing goes to
     * AppointmentChargeActivity. Any other state keeps the current target, with STATE left as the
     * order's own state.
     */
    protected void setScanClass(ChargeOrders.ChargeOrder mOrder) {
        if (getString(R.string.charge_order_request).equals(mOrder.state) || getString(R.string.charge_order_ready).equals(mOrder.state)) {
            STATE = "请求中";
            mScanCharge = ChargeStyleActivity.class;
        } else if (getString(R.string.charge_order_ending).equals(mOrder.state) || getString(R.string.charge_order_charging).equals(mOrder.state)) {
            // For a bike pile with the "is.intent.key.bike.sp" preference set, STATE becomes
            // "default" and the method returns without calling startCharing, so nothing is
            // launched.
            if (mOrder.charging_pile.type.equals("bike_pile")) {
                boolean bool = SPUtils.getBoolean(mBaseAct, "is.intent.key.bike.sp", false);
                if (bool) {
                    STATE = "default";
                    return;
                }
            }
            STATE = "充电中";
            mScanCharge = ChargingNewActivity.class;
        } else if (getString(R.string.charge_timing).equals(mOrder.state)) {
            STATE = "定时充电";
            mScanCharge = AppointmentChargeActivity.class;
        }
        startCharing(STATE);
    }

    /**
     * Asks the user to confirm navigation to a site with an open_range. Continue starts navigation
     * with the given item; cancel only closes the dialog.
     */
    private void showHintInsideCanNaviDialog(final ParkBatt.ParkItem item) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.progress_dialog);
        View view = getLayoutInflater().inflate(R.layout.hint_iscan_navi, null);
        RelativeLayout rl_continue_navi = (RelativeLayout) view.findViewById(R.id.rl_continue_navi);
        RelativeLayout rl_cancel_navi = (RelativeLayout) view.findViewById(R.id.rl_cancel_navi);
        rl_continue_navi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UIHelper.startNavi(NewParkDetailsAct.this, item);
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
        // The custom view is set after show(), because AlertDialog installs its own layout while
        // it is first created, and that would replace a view set earlier.
        hintNaviDialog.setContentView(view);
        WindowManager.LayoutParams lp = hintNaviDialog.getWindow().getAttributes();
        // Dims the activity behind the dialog to 60 percent; FLAG_DIM_BEHIND is what makes
        // dimAmount take effect.
        lp.dimAmount = 0.6f;
        hintNaviDialog.getWindow().setAttributes(lp);
        hintNaviDialog.getWindow().
                addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }

    /**
     * The first call builds the four fragments, each with the item, the mode and the pager, and
     * installs the adapter. Later calls only push the new item into the existing fragments through
     * setData.
     */
    public void initData(ParkBatt.ParkItem parkItemArgo) {
        if (fragments == null) {
            detailsFragment = new DetailsFragment(parkItemArgo, bikeOrCar, vp_main, isCompany);
            pileFragment = new PileFragment(parkItemArgo, bikeOrCar, vp_main);
            commentFragment = new CommentFragment(parkItemArgo, bikeOrCar, vp_main, isCompany);
            sceneFragment = new SceneFragment(parkItemArgo, bikeOrCar, vp_main);
            vp_main.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    tabs.onPageScrolled(position, positionOffset, positionOffsetPixels);
                    tabs_one.onPageScrolled(position, positionOffset, positionOffsetPixels);
                }

                @Override
                public void onPageSelected(int position) {
                    // Changing page resets the scroll-linked layout as if at the top, and resizes
                    // the wrap-content pager to the new page's height before the indicators
                    // update.
                    onScroll(0);
                    vp_main.resetHeight(position);
                    tabs.onPageSelected(position);
                    tabs_one.onPageSelected(position);
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                    tabs.onPageScrollStateChanged(state);
                    tabs_one.onPageScrollStateChanged(state);
                }
            });
            fragments = new Fragment[]{detailsFragment, pileFragment, commentFragment, sceneFragment};
            adapter = new TabLayoutPagerAdapter(getSupportFragmentManager(), mBaseAct, fragments, TITLE);
            vp_main.setAdapter(adapter);
            // Keeps all four pages alive, so switching tabs does not recreate fragments that
            // setData updates in place.
            vp_main.setOffscreenPageLimit(4);
            vp_main.resetHeight(0);
            // Opens the tab requested by the "PARK_DETAILS" extra; for example, page 2 opens the
            // comments tab. ViewPager clamps out-of-range values into 0 to 3.
            vp_main.setCurrentItem(page);
        } else {
            if (bikeOrCar != null) {
                detailsFragment.setData(parkItemArgo,bikeOrCar);
                pileFragment.setData(parkItemArgo,bikeOrCar);
            } else {
                detailsFragment.setData(parkItemArgo,bikeOrCar);
                pileFragment.setData(parkItemArgo,bikeOrCar);
            }
            commentFragment.setData(parkItemArgo,bikeOrCar);
            sceneFragment.setData(parkItemArgo,bikeOrCar);
        }
    }


}
