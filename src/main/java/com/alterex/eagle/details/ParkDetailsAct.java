/*
 * Shows one station's detail page. It reads the station id and launch flags from the intent, then
 * either renders a station handed over by the caller or fetches it by id, and runs a second
 * request for the station's activities into a lazily inflated list. Rendering fills the title,
 * rating, address, description and parking holders and, for stations with charging piles, a pile
 * holder plus operator, phone and payment details. Scrolling moves the parking and pile section
 * headers between their in-content parents and pinned parents so they stick at the top. A failed
 * load sets isNetError, so later taps refetch first and replay the tap through an option code.
 */
package com.alterex.eagle.details;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.TextAppearanceSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.services.core.LatLonPoint;
import com.alterex.eagle.model.BaseViewModel;
import com.pelnodor.task.http.EightAsyncHttpResponseHandler;
import com.pelnodor.utils.CDLog;
import com.pelnodor.utils.ErrorType;
import com.alterex.eagle.PageViewURL;
import com.alterex.eagle.R;
import com.alterex.eagle.activities.ActsDetailsAct;
import com.alterex.eagle.activities.AnnounceDetailAct;
import com.alterex.eagle.arround.ArroundPicsAct;
import com.alterex.eagle.base.BaseActivity;
import com.alterex.eagle.base.BaseBroadReceiver;
import com.alterex.eagle.base.DBaseAdapter;
import com.alterex.eagle.base.DefaultAdapter;
import com.alterex.eagle.comment.CommentListAct;
import com.alterex.eagle.constants.EdConstants;
import com.alterex.eagle.findpark.MAMapNaviListener;
import com.alterex.eagle.holder.BattaryHolder;
import com.alterex.eagle.holder.ParkBatHolder;
import com.alterex.eagle.holder.ParkDescHolder;
import com.alterex.eagle.model.ActivityItems;
import com.alterex.eagle.model.ParkBatt;
import com.alterex.eagle.pulltorefresh.PullToRefreshLayout;
import com.alterex.eagle.task.DjHttpRespHandler;
import com.alterex.eagle.task.TaskMgr;
import com.alterex.eagle.tools.StringUtils;
import com.alterex.eagle.tools.UIHelper;
import com.alterex.eagle.tools.UIUtils;
import com.alterex.eagle.tools.ViewUtils;
import com.alterex.eagle.view.DiaplayOptionsPop;
import com.alterex.eagle.view.FontsTextView;
import com.alterex.eagle.view.InterceptorFrame;
import com.alterex.eagle.view.ItemLinearTextView;
import com.alterex.eagle.view.LoadingPage;
import com.alterex.eagle.view.MarqueeTextView;
import com.alterex.eagle.view.MyScrollView;
import com.alterex.eagle.view.PopWindowController;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 电站详情页
 */
public class ParkDetailsAct extends BaseActivity implements MyScrollView.OnScrollListener,
        InterceptorFrame.OrientationListener, PullToRefreshLayout.OnRefreshListener {

    /**
     * Payment labels that setChargePayment only ever makes visible, one per known payment id.
     */
    private TextView tv_pay_alipay, tv_pay_duizhang, tv_pay_weixin, tv_pay_bus_card;
    private FontsTextView tv_park_operator;
    private PullToRefreshLayout pullToRefreshLayout;//下拉刷新控件
    /**
     * Compared with the station's building_status; a non-empty status other than this value makes
     * the pile holder render with null data.
     */
    private String BUILD_FINISHED = "已完成";//建设完成的状态
    /**
     * Set only by a network error on launches whose flag is not "pager" and cleared on success;
     * while true, comment, surroundings and navigation taps refetch first.
     */
    private boolean isNetError;
    /**
     * Read only from the launch extras; when true, dispatchTouchEvent calls releasePull(false,
     * false) instead of releasePull(true, true) before every event.
     */
    private boolean isRefresh;

    /**
     * Station currently shown; on a "searchparklist" launch it comes from the extras so the first
     * render needs no request, and each successful fetch replaces it.
     */
    private ParkBatt.ParkItem parkItem;
    private FontsTextView parkTel, parkDis, parkName, tv_batt_list, parkCommCount, tv_no_tel, tv_type;
    private RatingBar parklevel;
    /**
     * Launch flag: "searchparklist" carries a serialized station, and "pager" makes network and
     * server errors switch the page to an error state instead of only setting isNetError.
     */
    private String pflag;
    private ImageView parkTelview, battView, parkView;
    private ViewStub vstub_park_acts;
    private View view_margin, view_stub;
    private LinearLayout parkArround, mComment, parkNavi, ll_level, rl_park_down, rl_batt_down, rl_down_parent_batt, rl_batt_down_parent, rl_park_down_parent, rl_down_parent, ll_bottom;
    private LinearLayout ll_tel_park, ll_pop_layout;
    private Intent intent;
    private MyScrollView osl_layout;
    private FrameLayout mDetailDes, mDetailPark, mDetailBat;
    private ParkDescHolder mDescHolder;
    private ParkBatHolder mParkHolder;
    private BattaryHolder mBattHolder;
    private GridView gv_park_pay;
    private ListView lv_park_acts;

    /**
     * Sent as "id" for the station request and as "mode_id" for the activities request.
     */
    private int parkId;
    /**
     * battBottom is the scroll offset at which the pile header pins and stays 0 until the park
     * header first pins; absPark caches the park header height once measured; topBatt holds the
     * last getBattState result.
     */
    private int battBottom, absPark, topBatt;
    /**
     * True while rl_park_down sits in the pinned parent rl_down_parent; set by topAddPark and
     * cleared by topRemovePark.
     */
    private boolean topPark;

    private View shareView;
    private RelativeLayout root_view;
    private RelativeLayout.LayoutParams params;
    private PopWindowController mPopwindow;

    private String formatTime;
    private MAMapNaviListener listener;
    /**
     * Bottom of view_04 captured after the first layout pass; scroll offsets at or past it pin the
     * park header.
     */
    private int searchLayoutTop;
    /**
     * First child of the last section frame toggled; when a frame has no child the previous value
     * is kept, and it is null until a frame with a child is seen.
     */
    private LinearLayout childAt;
    /**
     * Set by onClick before checkView runs, so checkView knows whether the pile section or the
     * parking section is being toggled.
     */
    private boolean isPileClick;

    /**
     * Pay type strings shared with MyGridAdapter; setDatas clears and refills this same instance
     * so the adapter keeps seeing it.
     */
    private ArrayList<String> list;
    private MyGridAdapter payAdapter;


    private String parkname;

    /**
     * Last activities response; ActsAdapter reads this field for its count and rows, so assigning
     * it before notifying is enough to change the list.
     */
    private List<ActivityItems.Acts> detailsActs;
    private ActsAdapter actsAdapter;


    /**
     * Any matching broadcast refetches the station without a pull-to-refresh layout and with
     * option 0, so no tap is replayed.
     */
    private BaseBroadReceiver receiver = new BaseBroadReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            ParkDetailsAct.this.startTask(PageViewURL.PARKING_AREAS_ID);
        }
    };

    @Override
    public void getBundle() {
        // Extras must be present and "flags" must be set, since equals is called on it directly; a
        // missing flag throws NullPointerException here.
        parkId = getIntent().getExtras().getInt("edconstants.extra.message.what");
        parkname = getIntent().getExtras().getString("parkname");
        pflag = getIntent().getExtras().getString("flags");
        // Only this launch passes a ready ParkItem, which initView renders without a request.
        if (pflag.equals("searchparklist")) {
            parkItem = (ParkBatt.ParkItem) getIntent().getExtras().getSerializable("edconstants.extra");
            isRefresh = getIntent().getExtras().getBoolean("isrefresh");
        }
        if (pflag.equals("pager")) {
            isRefresh = getIntent().getExtras().getBoolean("isrefresh");
        }
        super.getBundle();
    }

    @Override
    protected LoadingPage.LoadResult load() {
        // Reports success at once; the real data arrives through startTask, started from initView.
        return LoadingPage.LoadResult.SUCCEED;
    }

    @Override
    public void startTask(PageViewURL pvu) {
        startTask(pvu, null, 0);
    }

    /**
     * 获取网络数据
     *
     * @param pvu                 请求地址
     * @param pullToRefreshLayout 刷新控件，可为空
     * @param option              请求成功后要执行的点击操作
     */
    public void startTask(final PageViewURL pvu, final PullToRefreshLayout pullToRefreshLayout, final int option) {
        // Time captured at each request start; onRefreshTime shows it as the last refresh time.
        formatTime = UIUtils.getCurrTimeStr();
        RequestParams params = new RequestParams();
        params.put("id", parkId);
        TaskMgr.doGet(this, pvu, params, new DjHttpRespHandler(true) {
            @Override
            public void onSuccess(List<? extends BaseViewModel> list) {
                super.onSuccess(list);
                isNetError = false;
                // Uses only the first model of the response, so a successful response must hold at
                // least one item; the flag marks whether a pull refresh started the request.
                rendResult(list.get(0), pullToRefreshLayout != null);
                // Replays a tap that was deferred by showNetError; option 0 does nothing.
                dispatchClick(option);
                if (pullToRefreshLayout != null) {
                    // refreshFinish gets 0 on success and 1 in every failure callback below.
                    pullToRefreshLayout.refreshFinish(0);
                }
                refreshPage(LoadingPage.LoadResult.SUCCEED);
            }

            @Override
            public void onNetworkError(Context context, ErrorType error) {
                super.onNetworkError(context, error);
                if (pullToRefreshLayout != null) {
                    pullToRefreshLayout.refreshFinish(1);
                }
                // Pager launches switch to an error page and re-set the title with the intent's
                // name, since no station was rendered; other launches only mark the error so later
                // taps retry.
                if (pflag.equals("pager")) {
                    refreshPage(LoadingPage.LoadResult.ERROR);
                    mContentView.initTitleText(parkname);
                } else {
                    isNetError = true;
                }
            }

            @Override
            public void onFailure(Throwable ex) {
                // Unlike the other failure paths, a plain failure only ends the pull and leaves
                // isNetError and the page state unchanged.
                super.onFailure(ex);
                if (pullToRefreshLayout != null) {
                    pullToRefreshLayout.refreshFinish(1);
                }
            }

            @Override
            public void onServerError() {
                super.onServerError();
                if (pullToRefreshLayout != null) {
                    pullToRefreshLayout.refreshFinish(1);
                }
                // On non-pager launches a server error changes no page state and leaves isNetError
                // as it was.
                if (pflag.equals("pager")) {
                    refreshPage(LoadingPage.LoadResult.SERVER_ERO);
                    mContentView.initTitleText(parkname);
                }
            }
        });
    }


    @Override
    protected void netErrorListener() {
        // Retrying from the error page reloads both the station and its activities, ending the
        // pull when that layout exists.
        startTask(PageViewURL.PARKING_AREAS_ID, pullToRefreshLayout, 0);
        startActsTask(PageViewURL.ACTS_LIST);
    }

    @Override
    protected void back() {
        finish();
    }


    @Override
    public int getLayout() {
        return R.layout.activity_park_detail;
    }

    //给电站活动初始化 viewstub
    protected void initViewStub() {
        // A ViewStub can be inflated only once, so view_stub guards against a second inflate on
        // later successful loads.
        if (view_stub == null) {
            vstub_park_acts = (ViewStub) findViewById(R.id.vstub_park_acts);
            view_stub = vstub_park_acts.inflate();
            lv_park_acts = (ListView) view_stub.findViewById(R.id.lv_park_acts);
        }

    }

    //    请求电站活动的数据
    private void startActsTask(PageViewURL pvu) {
        RequestParams params = new RequestParams();
        // Asks for activities of the fixed type 2 belonging to this station id.
        params.put("type", 2);
        params.put("mode_id", parkId);
        TaskMgr.doGet(this, pvu, params, new DjHttpRespHandler(true) {
            @Override
            public void onSuccess(List<? extends BaseViewModel> list) {
                super.onSuccess(list);
                // Unchecked cast; the activities response is expected to hold ActivityItems.Acts
                // models.
                detailsActs = (List<ActivityItems.Acts>) list;
                if (detailsActs != null && detailsActs.size() != 0) {
                    initViewStub();

                    // After inflation the stub forwards setVisibility to the inflated view, so
                    // this shows the activities list.
                    vstub_park_acts.setVisibility(View.VISIBLE);
                    CDLog.e("=====停车场活动");
                    setActData(detailsActs);
                    findViewById(R.id.view_03).setVisibility(View.GONE);
                } else {

                    CDLog.e("停车场活动=====");
                    // For an empty result the stub is looked up if needed and hidden; if it was
                    // already inflated, hiding it hides the inflated list.
                    if (vstub_park_acts == null) {
                        vstub_park_acts = (ViewStub) findViewById(R.id.vstub_park_acts);
                    }
                    vstub_park_acts.setVisibility(View.GONE);
                }

            }

            @Override
            public void onNetworkError(Context context, ErrorType error) {
                super.onNetworkError(context, error);
                CDLog.e("停车场活动=====");
                // detailsActs stays null until a success, so the stub has not been inflated yet
                // and the lookup finds it; after any success a network error leaves the section as
                // it is.
                if (detailsActs == null) {
                    vstub_park_acts = (ViewStub) findViewById(R.id.vstub_park_acts);
                    vstub_park_acts.setVisibility(View.GONE);
                }

            }

            @Override
            public void onFailure(Throwable ex) {
                super.onFailure(ex);
                CDLog.e("停车场活动=====onFailure");

            }

        });
    }

    protected void setActData(List<ActivityItems.Acts> detailsActs) {
        // The first call creates the adapter and binds it; later calls rebind the same adapter and
        // notify it, since it reads detailsActs directly. In both paths the list height is
        // recomputed after the adapter is set.
        if (actsAdapter == null) {
            actsAdapter = new ActsAdapter(lv_park_acts, detailsActs);
            lv_park_acts.setAdapter(actsAdapter);
            UIUtils.setListViewHeightBasedOnChildren(lv_park_acts);
        } else {
            lv_park_acts.setAdapter(actsAdapter);
            UIUtils.setListViewHeightBasedOnChildren(lv_park_acts);
            actsAdapter.notifyDataSetChanged();
        }

    }

    /**
     * Rows are drawn from the outer detailsActs field rather than the base class's data, so the
     * count and the rows follow whatever list was assigned last.
     */
    class ActsAdapter extends DefaultAdapter<ActivityItems.Acts> {

        public ActsAdapter(AbsListView mListView, List<ActivityItems.Acts> mDatas) {
            super(mListView, mDatas);
        }

        @Override
        public int getCount() {
            return detailsActs != null ? detailsActs.size() : 0;
        }

        @Override
        public void setmDatas(List<ActivityItems.Acts> mDatas) {
            // Appends to the existing base list instead of replacing it, and does nothing when
            // that list is null.
            if (this.mDatas != null) {
                this.mDatas.addAll(mDatas);
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ActivityItems.Acts acts = detailsActs.get(position);
            ActsHolder holder;
            if (convertView == null) {
                holder = new ActsHolder();
                convertView = UIUtils.inflate(R.layout.item_park_acts);
                holder.iv_car_label = (ImageView) convertView.findViewById(R.id.iv_car_label);
                holder.tv_title = (ItemLinearTextView) convertView.findViewById(R.id.tv_title);
                holder.tv_car_vip = (FontsTextView) convertView.findViewById(R.id.tv_car_vip);
                holder.ll_park_acts = (LinearLayout) convertView.findViewById(R.id.ll_park_acts);
                // The click listener is attached only when a row view is first created; it sends
                // the item id, title and an "acts" flag, and opens the activity or announcement
                // screen by type, doing nothing for any other type.
                holder.ll_park_acts.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle dBundle = new Bundle();
                        dBundle.putInt("edconstants.extra.message.what", acts.id);
                        dBundle.putString("title", acts.title);
                        dBundle.putString("flags", "acts");
                        if (acts.type.equals("activity")) {
                            UIUtils.startActivity(mBaseAct, ActsDetailsAct.class, false, dBundle);
                        } else if (acts.type.equals("announcement")) {
                            UIUtils.startActivity(mBaseAct, AnnounceDetailAct.class, false, dBundle);
                        }
                    }
                });
                convertView.setTag(holder);
            }
            holder = (ActsHolder) convertView.getTag();


            // The tag label is shown only for a non-empty tag name; recycled rows must reset it
            // both ways.
            if (StringUtils.isEmpty(acts.tag_name)) {
                holder.tv_car_vip.setVisibility(View.GONE);
            } else {
                holder.tv_car_vip.setVisibility(View.VISIBLE);
                holder.tv_car_vip.setText(acts.tag_name);
            }

            // The title is padded so its text starts after the tag label and brand icon that sit
            // over the same line.
            holder.tv_title.setText(getActTitle(acts));
            // A brand, when present, shows its small avatar image; otherwise the icon is hidden so
            // a recycled row does not keep an old image.
            if (acts.car_brand != null) {
                holder.iv_car_label.setVisibility(View.VISIBLE);
                ImageLoader.getInstance().displayImage(acts.car_brand.avatar.small_url, holder.iv_car_label, EdConstants.OPTIONS);
            } else {
                holder.iv_car_label.setVisibility(View.GONE);
            }

            return convertView;
        }

        /**
         * Prepends one full-width space per tag character plus one, then three more for a brand
         * icon, and styles that padding smaller. Example: tag "VIP" with a brand gives 4 + 3 = 7
         * spaces, a small style over indexes 0 to 7, then the title.
         */
        private CharSequence getActTitle(ActivityItems.Acts acts) {
            StringBuffer buffer = new StringBuffer();


            if (acts != null) {
                if (!StringUtils.isEmpty(acts.tag_name)) {
                    for (int i = 0; i < acts.tag_name.length() + 1; i++) {
                        buffer.append("　");
                    }
                }
            }

            if (acts.car_brand != null) {
                buffer.append("　　　");
            }

            int spaceIndex = buffer.length();

            buffer.append(acts.title);

            SpannableString span = new SpannableString(buffer);
            if (spaceIndex != -1) {
                span.setSpan(new TextAppearanceSpan(mBaseAct, R.style.styleXStext), 0, spaceIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            return span;
        }
    }

    /**
     * Row views cached on each convertView through setTag so recycled rows skip findViewById.
     */
    private class ActsHolder {
        public ImageView iv_car_label;
        public ItemLinearTextView tv_title;
        public FontsTextView tv_car_vip;
        public LinearLayout ll_park_acts;
    }


    @Override
    public View initView(View mLoadedView) {
        //注册刷新广播
        IntentFilter filter = new IntentFilter();
        // Receiver registered here must be unregistered in onDestroy; unregistering a receiver
        // that was never registered throws IllegalArgumentException.
        filter.addAction("com.alterex.edgle.eyecount");
        registerReceiver(receiver, filter);
        assignEvent(R.drawable.back_icon, R.drawable.share_select, parkname);

        pullToRefreshLayout = (PullToRefreshLayout) mLoadedView.findViewById(R.id.refresh_view);

        pullToRefreshLayout.setOnRefreshListener(this);
        osl_layout = (MyScrollView) mLoadedView.findViewById(R.id.osl_layout);
        root_view = (RelativeLayout) mLoadedView.findViewById(R.id.root_view);
        // The share view is added full size to the root and also handed to the popup controller
        // that shows it.
        shareView = UIUtils.inflate(R.layout.weixin_share_view);
        params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        mPopwindow = new PopWindowController(this).init(new DiaplayOptionsPop(shareView, 3, true));
        root_view.addView(shareView, params);
        tv_type = (FontsTextView) mLoadedView.findViewById(R.id.tv_type);
        parkName = (FontsTextView) mLoadedView.findViewById(R.id.tv_park_name);
        parkTel = (FontsTextView) mLoadedView.findViewById(R.id.tv_park_tel);
        parkDis = (FontsTextView) mLoadedView.findViewById(R.id.tv_distance);
        tv_no_tel = (FontsTextView) mLoadedView.findViewById(R.id.tv_no_tel);
        tv_park_operator = (FontsTextView) mLoadedView.findViewById(R.id.tv_park_operator);
        tv_pay_bus_card = (TextView) mLoadedView.findViewById(R.id.tv_pay_bus_card);
        tv_pay_duizhang = (TextView) mLoadedView.findViewById(R.id.tv_pay_duizhang);
        tv_pay_weixin = (TextView) mLoadedView.findViewById(R.id.tv_pay_weixin);
        tv_pay_alipay = (TextView) mLoadedView.findViewById(R.id.tv_pay_alipay);
        gv_park_pay = (GridView) mLoadedView.findViewById(R.id.gv_park_pay);
        // The activities request starts here, independent of the station request started at the
        // end of this method.
        startActsTask(PageViewURL.ACTS_LIST);
        parklevel = (RatingBar) mLoadedView.findViewById(R.id.rb_star_level);
        parkCommCount = (FontsTextView) mLoadedView.findViewById(R.id.tv_comm_count);
        tv_batt_list = (FontsTextView) mLoadedView.findViewById(R.id.tv_batt_list);
        parkTelview = (ImageView) mLoadedView.findViewById(R.id.iv_tel_btn);
        parkView = (ImageView) mLoadedView.findViewById(R.id.iv_park_down);
        battView = (ImageView) mLoadedView.findViewById(R.id.iv_batt_down);
        View view_04 = mLoadedView.findViewById(R.id.view_04);
        view_margin = mLoadedView.findViewById(R.id.view_margin);
        parkNavi = (LinearLayout) mLoadedView.findViewById(R.id.ll_park_navi);
        ll_tel_park = (LinearLayout) mLoadedView.findViewById(R.id.ll_tel_park);
        ll_level = (LinearLayout) mLoadedView.findViewById(R.id.ll_level);
        rl_down_parent_batt = (LinearLayout) mLoadedView.findViewById(R.id.rl_down_parent_batt);

        rl_batt_down = (LinearLayout) mLoadedView.findViewById(R.id.rl_batt_down);
        rl_park_down = (LinearLayout) mLoadedView.findViewById(R.id.rl_park_down);
        rl_batt_down_parent = (LinearLayout) mLoadedView.findViewById(R.id.rl_batt_down_parent);
        rl_park_down_parent = (LinearLayout) mLoadedView.findViewById(R.id.rl_park_down_parent);
        rl_down_parent = (LinearLayout) mLoadedView.findViewById(R.id.rl_down_parent);
        ll_bottom = (LinearLayout) mLoadedView.findViewById(R.id.ll_bottom);
        // One-shot layout listener: it removes itself on the first layout and records view_04's
        // bottom as the park header's pin threshold, so later layouts do not move it.
        ViewTreeObserver parkObserver = view_04.getViewTreeObserver();
        parkObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // A ViewTreeObserver can be replaced and die; calling remove on a dead one throws
                // IllegalStateException, hence the isAlive check.
                if (parkObserver.isAlive()) {
                    parkObserver.removeGlobalOnLayoutListener(this);
                }
                searchLayoutTop = view_04.getBottom();
            }
        });
        parkArround = (LinearLayout) mLoadedView.findViewById(R.id.ll_park_arround);
        mComment = (LinearLayout) mLoadedView.findViewById(R.id.ll_park_comment);
        ll_pop_layout = (LinearLayout) mLoadedView.findViewById(R.id.ll_pop_layout);
        FontsTextView tv_error = (FontsTextView) mLoadedView.findViewById(R.id.tv_error);
        FontsTextView tv_share = (FontsTextView) mLoadedView.findViewById(R.id.tv_share);
        // All these views route taps to onClick, which switches on the view id.
        ll_level.setOnClickListener(this);
        parkDis.setOnClickListener(this);
        tv_error.setOnClickListener(this);
        tv_share.setOnClickListener(this);
        parkNavi.setOnClickListener(this);
        parkArround.setOnClickListener(this);
        mComment.setOnClickListener(this);
        parkTelview.setOnClickListener(this);
        rl_park_down.setOnClickListener(this);
        rl_batt_down.setOnClickListener(this);
        osl_layout.setOnScrollListener(this);

        // The description and parking holders are attached now; the pile holder is attached in
        // rendResult because it needs the station's pile count.
        mDetailDes = (FrameLayout) mLoadedView.findViewById(R.id.detail_des);
        mDescHolder = new ParkDescHolder(this);
        mDetailDes.addView(mDescHolder.getRootView());


        mDetailPark = (FrameLayout) mLoadedView.findViewById(R.id.detail_park);
        mParkHolder = new ParkBatHolder(this);
        mDetailPark.addView(mParkHolder.getRootView());



        mDetailBat = (FrameLayout) mLoadedView.findViewById(R.id.detail_battary);
        // The loaded view is wrapped in an InterceptorFrame whose swipe directions arrive in
        // onScrollOrientation.
        InterceptorFrame frame = new InterceptorFrame(UIUtils.getContext());
        frame.addInterceptorView(osl_layout.getRootView(), 12);
        frame.addView(mLoadedView);
        frame.setOrientationListener(this);

        // A preloaded station renders without a request; otherwise the station is fetched by id.
        if (parkItem != null) {
            rendResult(parkItem);
        } else {
            startTask(PageViewURL.PARKING_AREAS_ID);
        }

        // The wrapper frame, not the loaded view, becomes the page content.
        return frame;
    }

    /**
     * 根据mCloudItem里的信息设置标题栏的标题，有营业时间时追加营业时间
     *
     * @param mCloudItem
     * @return
     */
    private SpannableString getParkName(ParkBatt.ParkItem mCloudItem) {
        // Example: name "A" with open_range "8:00-22:00" gives "A【8:00-22:00】", styled from index
        // 1 to the end; an empty range leaves just the name unstyled.
        StringBuffer buffer = new StringBuffer();
        int innerStartIndex = -1;
        buffer.append(mCloudItem.name);
        //如果有营业时间，显示营业时间
        if (!StringUtils.isEmpty(mCloudItem.open_range)) {
            innerStartIndex = buffer.length();
            buffer.append("【").append(mCloudItem.open_range).append("】");
        }
        SpannableString styledText = new SpannableString(buffer);
        if (innerStartIndex != -1) {
            styledText.setSpan(new TextAppearanceSpan(this, R.style.styleInnerDetail), innerStartIndex, buffer.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return styledText;
    }


    public void rendResult(BaseViewModel result, boolean isPullRefresh) {
        // The result must be a ParkItem; it replaces the station used by every later tap.
        parkItem = (ParkBatt.ParkItem) result;

        MarqueeTextView gl_title = (MarqueeTextView) findViewById(R.id.gl_title);
        gl_title.setText(getParkName(parkItem));
        // The distance is computed from the location held in EdConstants.
        parkDis.setText(parkItem.getDistance(EdConstants.mLoacation));
        // Type "ParkingCar" shows the parking label; any other type, including null, shows the
        // charging label.
        tv_type.setText("ParkingCar".equals(parkItem.type) ? getString(R.string.park_car) : getString(R.string.batt));

        parklevel.setRating(parkItem.score);
        // Zero comments shows a "no comments yet" text; otherwise the count appears in
        // parentheses, for example "(12)".
        parkCommCount.setText(parkItem.comment_sum == 0 ? "(暂无评论)" : "(" + parkItem.comment_sum + ")");
        parkName.setText(parkItem.address.street);
        //电站简介
        mDescHolder.setData(parkItem);
        //充电车位
        mParkHolder.setData(parkItem);


        // Stations without piles hide the pile header and frame; the operator, phone and payment
        // views are then left as they were.
        if (!parkItem.is_has_pile) {
            rl_batt_down_parent.setVisibility(View.GONE);
            rl_batt_down.setVisibility(View.GONE);
            mDetailBat.setVisibility(View.GONE);
        } else {
            // The pile holder is built once with the first rendered station's total_charing_space
            // and reused on later renders.
            if (mBattHolder == null) {
                mBattHolder = new BattaryHolder(parkItem.total_charing_space);
            }

            // An empty or null status counts as finished; only a different non-empty status feeds
            // null to the holder.
            if (!StringUtils.isEmpty(parkItem.building_status) && !BUILD_FINISHED.equals(parkItem.building_status)) {
                mBattHolder.setData(null);
            } else {
                mBattHolder.setData(parkItem.charging_piles);
            }
            // charging_piles must be non-null here, since its size builds the header text, for
            // example "(3)" for three piles.
            tv_batt_list.setText(getString(R.string.battry) + "(" + parkItem.charging_piles.size() + ")");
            mDetailBat.setVisibility(View.VISIBLE);
            rl_batt_down.setVisibility(View.VISIBLE);
            // Re-renders add the same holder root again, and a view that already has a parent
            // cannot be added (IllegalStateException), so it is detached first.
            checkParent(mBattHolder.getRootView());
            mDetailBat.addView(mBattHolder.getRootView());

            // No display operator: the station's own contact_phone and payment ids are used with
            // the self-operated label.
            if (parkItem.current_display_operator == null) {
                tv_park_operator.setText(R.string.self_operator);
                setChargePayment(parkItem);
                if (StringUtils.isEmpty(parkItem.contact_phone)) {
                    ll_tel_park.setVisibility(View.INVISIBLE);
                    tv_no_tel.setVisibility(View.VISIBLE);
                } else {
                    parkTel.setText(parkItem.contact_phone);
                    ll_tel_park.setVisibility(View.VISIBLE);
                    tv_no_tel.setVisibility(View.INVISIBLE);
                }
            } else {
                // A non-third-party operator keeps the self-operated label and payment labels but
                // uses the operator's service phone.
                if (!parkItem.current_display_operator.is_thirdparty) {
                    tv_park_operator.setText(R.string.self_operator);
                    setChargePayment(parkItem);
                    if (StringUtils.isEmpty(parkItem.current_display_operator.cs_phone)) {
                        // Shows a "no contact info" text while the dial row is made invisible,
                        // keeping its layout space.
                        parkTel.setText("暂无联系方式");
                        ll_tel_park.setVisibility(View.INVISIBLE);
                        tv_no_tel.setVisibility(View.VISIBLE);
                    } else {
                        parkTel.setText(parkItem.current_display_operator.cs_phone);
                        ll_tel_park.setVisibility(View.VISIBLE);
                        tv_no_tel.setVisibility(View.INVISIBLE);
                    }

                } else {
                    // A third-party operator shows its own name and its pay types in the grid
                    // instead of the payment labels.
                    tv_park_operator.setText(parkItem.current_display_operator.name);
                    setDatas();
                    if (StringUtils.isEmpty(parkItem.current_display_operator.cs_phone)) {
                        parkTel.setText("暂无联系方式");
                        ll_tel_park.setVisibility(View.INVISIBLE);
                        tv_no_tel.setVisibility(View.VISIBLE);
                    } else {
                        parkTel.setText(parkItem.current_display_operator.cs_phone);
                        ll_tel_park.setVisibility(View.VISIBLE);
                        tv_no_tel.setVisibility(View.INVISIBLE);
                    }

                }
            }
        }
    }

    @Override
    public void rendResult(BaseViewModel result) {
        rendResult(result, false);

    }

    //设置服务商的支付方式 给图
    private void setChargePayment(ParkBatt.ParkItem parkItem) {
        // A missing or empty payment list only hides ll_tel_park; the payment labels keep their
        // current visibility.
        if (parkItem == null || parkItem.charge_payments == null || parkItem.charge_payments.size() == 0) {
            ll_tel_park.setVisibility(View.GONE);
        } else {
            for (ParkBatt.ParkItem.ChargePayment payment : parkItem.charge_payments) {
                // Ids 1 to 4 map to the bus card, duizhang, weixin and alipay labels; other ids
                // are ignored, and labels shown earlier stay shown.
                switch (payment.id) {
                    case 1:
                        tv_pay_bus_card.setVisibility(View.VISIBLE);
                        break;
                    case 2:
                        tv_pay_duizhang.setVisibility(View.VISIBLE);
                        break;
                    case 3:
                        tv_pay_weixin.setVisibility(View.VISIBLE);
                        break;
                    case 4:
                        tv_pay_alipay.setVisibility(View.VISIBLE);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Only a FrameLayout parent is detached; any other parent leaves the view attached.
     */
    private void checkParent(View rootView) {
        ViewParent parent = rootView.getParent();
        if (parent != null && parent instanceof FrameLayout) {
            ((FrameLayout) parent).removeView(rootView);
        }

    }

    @Override
    public void onScroll(int scrollY) {
        CDLog.e("scrolly-->>" + scrollY);
        // Example with searchLayoutTop 400 and battBottom 1200: at 300 the pile header unpins and,
        // being below 400, the park header unpins too; at 500 the pile header unpins and the third
        // block pins the park header; at 1300 the pile header pins because the park header is
        // pinned.
        if (scrollY <= battBottom && scrollY > 0) {
            topRemoveBatt();
            if (scrollY < searchLayoutTop) {
                topRemovePark();
            }
        }

        // battBottom is 0 until the park header first pins, so the pile header cannot pin before
        // that.
        if (battBottom != 0 && scrollY >= battBottom) {
            if (topPark) {
                topAddBatt();
            }
        }

        if (scrollY >= searchLayoutTop) {
            topAddPark();

            if (absPark == 0) {
                // The park header height is measured once, on the first scroll past the threshold,
                // and reused.
                absPark = Math.abs(rl_park_down.getMeasuredHeight());
            }
            // The pile threshold is view_margin's bottom minus the pinned park header height,
            // recomputed on every scroll past searchLayoutTop.
            battBottom = view_margin.getBottom() - absPark;
        }

    }

    private void topAddPark() {
        // Moves the park header into the pinned parent at index 0 and marks it pinned; the parent
        // check makes repeat calls no-ops.
        if (rl_park_down.getParent() != rl_down_parent) {
            topPark = true;
            rl_park_down_parent.removeView(rl_park_down);
            rl_down_parent.addView(rl_park_down, 0);
        }
    }

    private void topAddBatt() {
        // The pile header is appended to its pinned parent, after anything already there.
        if (rl_batt_down.getParent() != rl_down_parent_batt) {
            rl_batt_down_parent.removeView(rl_batt_down);
            rl_down_parent_batt.addView(rl_batt_down);
        }

    }

    private void topRemoveBatt() {
        // The pile header goes back to index 0 of its in-content parent; the parent check makes
        // repeat calls no-ops.
        if (rl_batt_down.getParent() != rl_batt_down_parent) {
            rl_down_parent_batt.removeView(rl_batt_down);
            rl_batt_down_parent.addView(rl_batt_down, 0);
        }


    }


    @Override
    public void onClick(View v) {
        // Connectivity is read before the switch; only navigation and share use it, with no active
        // network meaning a null info.
        ConnectivityManager mConnectivity = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo info = mConnectivity.getActiveNetworkInfo();
        super.onClick(v);
        switch (v.getId()) {
            case R.id.ll_level:
            case R.id.ll_park_comment:
                // After a network error, the tap refetches with option 3, and dispatchClick opens
                // the comments only if that fetch succeeds.
                if (isNetError) {
                    showNetError(3);
                    return;
                }

                // The comments screen receives this page's own launch extras, station id included.
                UIUtils.startActivity(this, CommentListAct.class, false, getIntent().getExtras());
                break;
            case R.id.iv_tel_btn:
                // The number is chosen the same way rendering chose it; ACTION_DIAL only opens the
                // dialer with it filled in.
                if (parkItem.current_display_operator == null) {
                    intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + parkItem.contact_phone));
                } else {
                    intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + parkItem.current_display_operator.cs_phone));
                }

                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                break;
            case R.id.ll_park_navi:
            case R.id.tv_distance:
                // Navigation needs an active network with background data enabled, and is blocked
                // while the shared maintenance flag is set.
                if (info != null && mConnectivity.getBackgroundDataSetting()) {

                    if (EightAsyncHttpResponseHandler.mIsService) {
                        UIUtils.showToastSafe("服务器正在维护，请稍后再试");
                        return;
                    }

                    if (isNetError) {
                        // Option 1 makes dispatchClick start navigation after a successful
                        // refetch.
                        showNetError(1);
                        return;
                    }

                    LatLonPoint latLonPoint = parkItem.getLatLonPoint();
                    if (listener == null) {
                        listener = new MAMapNaviListener(mBaseAct);
                    }
                    UIHelper.startNavi(this, latLonPoint, parkItem);

                } else {
                    UIUtils.showToastSafe("请检查网络连接");
                }
                break;
            case R.id.rl_park_down:
                // isPileClick is set before checkView, which reads it when collapsing a section.
                isPileClick = false;
                checkView(mDetailPark, parkView);
                break;
            case R.id.rl_batt_down:
                isPileClick = true;
                checkView(mDetailBat, battView);
                break;
            case R.id.ll_park_arround:
                if (isNetError) {
                    // Option 2 opens the surroundings pictures after a successful refetch.
                    showNetError(2);
                    return;
                }
                Bundle bundle = new Bundle();
                bundle.putSerializable("edconstants.extra", parkItem);
                UIUtils.startActivity(this, ArroundPicsAct.class, false, bundle);
                break;
            case R.id.gl_left:
                finish();
                break;
            case R.id.gl_right:
                if (info != null && mConnectivity.getBackgroundDataSetting()) {

                    if (EightAsyncHttpResponseHandler.mIsService) {
                        UIUtils.showToastSafe("服务器正在维护，请稍后再试");
                        return;
                    }
                    // The share button toggles the popup, building the share URL only when opening
                    // it.
                    if (mPopwindow.isShowing()) {
                        mPopwindow.hidePop();
                    } else {
                        mPopwindow.showPop(getShareUrl());
                    }
                } else {
                    UIUtils.showToastSafe("请检查网络连接");
                }

                break;

        }
    }

    private String getShareUrl() {
        // Uses the loaded station's id when present, falling back to the id from the intent.
        return "http://admin.station-share.example/apps/" + (parkItem != null ? parkItem.id : parkId) + "/show_details";
    }

    /**
     * Option codes match the showNetError callers: 1 navigation, 2 surroundings pictures, 3
     * comments; 0 and any other value do nothing.
     */
    protected void dispatchClick(int option) {

        switch (option) {
            case 0:
                break;
            case 1:
                LatLonPoint latLonPoint = parkItem.getLatLonPoint();
                if (listener == null) {
                    listener = new MAMapNaviListener(mBaseAct);
                }
                UIHelper.startNavi(this, latLonPoint, parkItem);
                break;
            case 2:
                Bundle bundle = new Bundle();
                bundle.putSerializable("edconstants.extra", parkItem);
                UIUtils.startActivity(this, ArroundPicsAct.class, false, bundle);
                break;
            case 3:
                UIUtils.startActivity(this, CommentListAct.class, false, getIntent().getExtras());
                break;
        }
    }

    private void showNetError(int option) {
        // No error is shown here; the station is refetched without a pull layout and the option is
        // replayed on success.
        startTask(PageViewURL.PARKING_AREAS_ID, null, option);
    }

    private boolean checkView(ViewGroup park, ImageView view) {

        // Pile list state is measured before any visibility change so it reflects the current
        // layout.
        topBatt = getBattState();

        if (park != null && park.getChildAt(0) != null) {
            childAt = (LinearLayout) park.getChildAt(0);
        }

        // Returns false without toggling when no section content has been seen yet.
        if (childAt == null) {
            return false;
        }

        // Expanding: list content scrolls to its first row, and when the pile list is taller than
        // the room left (state 1) both headers are pinned; returns true.
        if (park.getVisibility() == View.GONE) {
            if (childAt.getChildAt(0) instanceof ListView) {
                ((ListView) childAt.getChildAt(0)).setSelection(0);
                if (topBatt == 1) {
                    topAddPark();
                    topAddBatt();
                }
            }
            park.setVisibility(View.VISIBLE);
            childAt.getChildAt(0).setVisibility(View.VISIBLE);
            view.setImageResource(R.drawable.up_arrow);
            return true;
        } else {
            // Collapsing the pile section unpins both headers; collapsing the parking section
            // keeps the pile header pinned when its list is tall and the park header is pinned,
            // otherwise unpins the park header.
            if (isPileClick) {
                topRemoveBatt();
                topRemovePark();
            } else if (topBatt == 1 && topPark) {
                topAddBatt();
            } else {
                topRemovePark();
            }
            park.setVisibility(View.GONE);
            childAt.getChildAt(0).setVisibility(View.GONE);
            view.setImageResource(R.drawable.down_arrow);
            // Redraw the refresh layout after the content height changes.
            pullToRefreshLayout.invalidate();
            return false;
        }

    }

    /**
     * 获取充电桩列表的状态 0-不存在 1-列表高度超过预留滚动距离 2-未超过
     *
     * @return
     */
    private int getBattState() {
        // Returns 0 when the pile frame is empty or its inner first child is not a ListView;
        // otherwise compares an estimated list height with the space above ll_bottom.
        int state = 0;
        if (mDetailBat.getChildAt(0) == null) {
            return state;
        }

        // The holder's root is expected to be a LinearLayout whose first child is the pile list.
        View childBatt = ((LinearLayout) mDetailBat.getChildAt(0)).getChildAt(0);
        if (childBatt instanceof ListView) {
            int battY = ViewUtils.getViewY(ll_bottom);
            // Height is estimated as last visible position times 70dp. Example at density 2:
            // position 5 gives 700px; with ll_bottom at Y 1000, preScroll is 1000 minus 296 = 704,
            // so 700 is not greater and the state is 2.
            int listHeight = ((ListView) childBatt).getLastVisiblePosition() * UIUtils.dip2px(70.0);

            int preScroll = battY - UIUtils.dip2px(148.0);
            if (listHeight > preScroll) {
                state = 1;
            } else {
                state = 2;
            }
        }

        return state;
    }


    private void topRemovePark() {
        // Moves the park header back to index 0 of its in-content parent and clears topPark;
        // repeat calls are no-ops.
        if (rl_park_down.getParent() != rl_park_down_parent) {
            topPark = false;
            rl_down_parent.removeView(rl_park_down);
            rl_park_down_parent.addView(rl_park_down, 0);
        }

    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Launch extras must be present; a missing "isRefreshLayout" reads as 0.
        int isRefreshLayout = getIntent().getExtras().getInt("isRefreshLayout");
        // While the share popup is open every touch goes to it and the page underneath receives
        // none.
        if (mPopwindow != null && mPopwindow.isShowing()) {
            return mPopwindow.dispatchTouchEvent(ev);
        } else {
            // Before each event the pull layout gets releasePull(false, false) when either refresh
            // flag is set, and releasePull(true, true) otherwise.
            if (pullToRefreshLayout != null && (isRefresh || isRefreshLayout == 1)) {
                pullToRefreshLayout.releasePull(false, false);
            } else {
                if (pullToRefreshLayout != null) {
                    pullToRefreshLayout.releasePull(true, true);
                }

            }
            return super.dispatchTouchEvent(ev);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // With the popup open any key only closes it and is consumed; back otherwise finishes the
        // page and still passes the event to the base class.
        if (mPopwindow.isShowing()) {
            mPopwindow.hidePop();
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onScrollOrientation(int orientation) {
        switch (orientation) {
            // A left swipe opens the surroundings pictures for the current station, which is null
            // if no station has loaded yet.
            case InterceptorFrame.ORIENTATION_LEFT:
                Bundle bundle = new Bundle();
                bundle.putSerializable("edconstants.extra", parkItem);
                UIUtils.startActivity(this, ArroundPicsAct.class, false, bundle);
                break;
            case InterceptorFrame.ORIENTATION_RIGHT:
                finish();
                break;
            case 0:
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in initView.
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        // Both requests are reloaded, but only the station request receives the layout, so the
        // pull ends when the station arrives.
        startTask(PageViewURL.PARKING_AREAS_ID, pullToRefreshLayout, 0);
        startActsTask(PageViewURL.ACTS_LIST);
    }

    /**
     * Load-more does nothing on this page.
     */
    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
    }

    @Override
    public void onRefreshTime(PullToRefreshLayout pullToRefreshLayout) {
        // Shows the time at which the last station request started.
        pullToRefreshLayout.setRefreshTime(formatTime);
    }

    /**
     * 给gridveiw设置数据
     */
    private void setDatas() {
        // Without a third-party operator's pay types the grid is hidden; the list instance is
        // reused, and the adapter is created once with the grid disabled, then later renders only
        // notify it.
        if (parkItem.current_display_operator == null || parkItem.current_display_operator.pay_type == null
                || parkItem.current_display_operator.pay_type.length == 0) {
            gv_park_pay.setVisibility(View.GONE);
        } else {
            if (list == null) {
                list = new ArrayList<String>();
            } else {
                list.clear();
            }
            for (String pay : parkItem.current_display_operator.pay_type) {
                list.add(pay);
            }
            if (payAdapter == null) {
                payAdapter = new MyGridAdapter(gv_park_pay, list);
                gv_park_pay.setEnabled(false);
                gv_park_pay.setAdapter(payAdapter);
            } else {
                payAdapter.notifyDataSetChanged();
            }
        }

    }

    /**
     * 电站支付方式的gridview
     */
    private class MyGridAdapter extends DBaseAdapter<String> {
        /**
         * Grid cells read each label from the adapter data, which is the same list that setDatas
         * refills.
         */
        public MyGridAdapter(GridView mGridView, List<String> mDatas) {
            super(mGridView, mDatas);
        }

        /**
         * One holder field is shared by all getView calls and reassigned on each call, so it only
         * ever refers to the row being bound.
         */
        private ViewHolder holder = null;

        @Override
        public int getCount() {
            return list == null && list.size() == 0 ? 0 : list.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            String payStyle = getmDatas().get(position);
            if (convertView == null) {
                convertView = UIUtils.inflate(R.layout.item_park_pay);
                holder = new ViewHolder();
                holder.iv_pay = (ImageView) convertView.findViewById(R.id.iv_pay);
                holder.tv_pay_style = (FontsTextView) convertView.findViewById(R.id.tv_pay_style);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Every cell shows the same operator avatar; only the label differs, being the pay
            // type followed by the word for "payment".
            ImageLoader.getInstance().displayImage(parkItem.current_display_operator.avatar.org_url, holder.iv_pay, EdConstants.OPTIONS);
            holder.tv_pay_style.setText(payStyle + "支付");
            return convertView;
        }

        /**
         * Per-cell views cached on convertView through setTag.
         */
        public class ViewHolder {
            public ImageView iv_pay;
            public FontsTextView tv_pay_style;
        }

    }

}
