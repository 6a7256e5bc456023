/*
 * Shows the parking points of one community in a paged list with pull-down refresh and pull-up
 * load-more. initView builds the views and starts the first request. Every request goes through
 * startTask, whose isFirst and isPull flags decide in the response handler whether a page starts,
 * refreshes or extends the list; renderResult then feeds the items to the inner adapter. The
 * shared pageId counter must be set before a request, because the adapter's setmDatas reads it
 * when the response arrives. The shared isrefresh flag turns off load-more once an empty page, or
 * a short page from the first load or a load-more, marks the end. The adapter sorts items by
 * distance and score and builds each row's name, fee, operator and charge-pile text.
 */
package com.alterex.eagle.service;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.maps.model.LatLng;
import com.alterex.eagle.PageViewURL;
import com.alterex.eagle.R;
import com.alterex.eagle.amap.navi.MAMapNaviListener;
import com.alterex.eagle.base.BaseActivity;
import com.alterex.eagle.base.DefaultAdapter;
import com.pelnodor.utils.CDLog;
import com.pelnodor.utils.ErrorType;
import com.alterex.eagle.details.ImagePager;
import com.alterex.eagle.details.NewParkDetailsAct;
import com.pelnodor.task.http.EightAsyncHttpResponseHandler;
import com.alterex.eagle.http.task.DjHttpRespHandler;
import com.alterex.eagle.http.task.TaskMgr;
import com.alterex.eagle.model.BaseViewModel;
import com.alterex.eagle.model.ParkBatt;
import com.alterex.eagle.tools.SPUtils;
import com.alterex.eagle.tools.StringUtils;
import com.alterex.eagle.tools.UIHelper;
import com.alterex.eagle.tools.UIUtils;
import com.alterex.eagle.tools.ViewUtils;
import com.alterex.eagle.view.FontsTextView;
import com.alterex.eagle.view.LoadingPage;
import com.loopj.android.http.RequestParams;
import com.tendcloud.tenddata.TCAgent;

import in.srain.cube.views.ptr.PtrDefaultHandler2;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.header.MaterialHeader;

import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/** 社区停车点列表  */
public class CommuParkActivity extends BaseActivity

{

    /**
     * Position sent with each request; it stays null unless a saved "lastlocation" is found, and
     * startTask then substitutes a fixed default coordinate.
     */
    private LatLng latlng;
    private ListView lv_park_list;
    /**
     * Page number sent as the "offset" parameter. It is 1 for the first load and for refresh, is
     * incremented before each load-more, and is decremented again when that load-more fails, so
     * the next pull asks for the same page.
     */
    private int pageId=1;
    private View loading;

    private CommunParkAdapter parkAdapter;
    private RelativeLayout ll_park,rl_empty;
    private PtrFrameLayout ptrFrameLayout;
    private MAMapNaviListener listener;
    /**
     * Makes only the first initView call restore the saved location.
     */
    private boolean isFirstInit=true;
    /**
     * Gate for pull-up load-more, checked in checkCanDoLoadMore. It is cleared when an empty page,
     * or a short page from the first load or a load-more, arrives, and set again when a refresh
     * returns a full page.
     */
    private boolean isrefresh=true;
    private AlertDialog hintNaviDialog;
    private int communityId;
    /**
     * Sent as "kms_range" on every request.
     */
    private int range=999999;
    private String name;
    private List<ParkBatt.ParkItem> list;
    /**
     * Assigned by the adapter constructor with the nearest park not in the "建设中" state, or null.
     */
    private ParkBatt.ParkItem recentPark;

    @Override
    public void getBundle() {
        // getExtras() is used without a null check, so the starting intent must carry a bundle; a
        // missing "extra.community.what" key reads as 0.
        communityId=getIntent().getExtras().getInt("extra.community.what");
        name=getIntent().getExtras().getString("name");
        super.getBundle();
    }

    /**
     * Footer added when a load-more returns a short or empty page, marking the end of the list.
     */
    private View listBottom;
    /**
     * Footer added when the very first page holds fewer than 10 items.
     */
    private View listBottomBlank;
    @Override
    protected LoadingPage.LoadResult load() {
        // Always reports success so the loaded view is shown at once; the data arrives later
        // through startTask while the loading view added in initView is visible.
        return LoadingPage.LoadResult.SUCCEED;
    }

    @Override
    public int getLayout() {
        return R.layout.activity_commu_details;

    }

    @Override
    protected void onNetWork(View v) {
        // Retry from the network-error view: hides the error area, puts the spinner back and
        // reloads page 1.
        rl_empty.setVisibility(View.GONE);
        ll_park.addView(loading);
        startTask(latlng, PageViewURL.COMMUNITY_PARK_LIST);
    }
    //发送网络请求
    @Override
    public View initView(View mLoadedView) {

        assignEvent(R.drawable.back_more_btn_nav, 0,name);

        listBottom = UIUtils.inflate(R.layout.list_bottom);
        listBottomBlank = UIUtils.inflate(R.layout.list_bottom_blank);
        lv_park_list = (ListView) mLoadedView.findViewById(R.id.lv_park_list);
        lv_park_list.setDividerHeight(UIUtils.dip2px(.33));
        ptrFrameLayout= (PtrFrameLayout) mLoadedView.findViewById(R.id.rl_park_parent);
        ll_park= (RelativeLayout) mLoadedView.findViewById(R.id.ll_park);
        rl_empty= (RelativeLayout) mLoadedView.findViewById(R.id.rl_empty);
        // The spinner fills and centers in ll_park; onSuccess and defaultView remove it, and
        // onNetWork and onEmpty add it back for a retry.
        RelativeLayout.LayoutParams laparams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        laparams.addRule(RelativeLayout.CENTER_IN_PARENT);
        loading = ViewUtils.getLoadingView();
        ll_park.addView(loading, laparams);

        // 下拉刷新
        final MaterialHeader mHeader = UIUtils.getMdRefreshView(this,ptrFrameLayout);
        // The header serves pull-down refresh and a second MaterialHeader instance serves as the
        // pull-up footer; each is registered as a UI handler so it animates with the pull.
        ptrFrameLayout.setHeaderView(mHeader);
        ptrFrameLayout.addPtrUIHandler(mHeader);
        //上拉加载更多
        MaterialHeader footer= UIUtils.getMdRefreshView(this,ptrFrameLayout);
        ptrFrameLayout.setFooterView(footer);
        ptrFrameLayout.addPtrUIHandler(footer);

        ptrFrameLayout.setKeepHeaderWhenRefresh(true);
        ptrFrameLayout.disableWhenHorizontalMove(true);
        // Refresh passes isPull=true and load-more passes both flags false; the response handler
        // in startTask branches on this pair.
        ptrFrameLayout.setPtrHandler(new PtrDefaultHandler2() {
            @Override
            public void onLoadMoreBegin(PtrFrameLayout frame) {
                // Incremented before the request so setmDatas appends; the failure callbacks roll
                // it back.
                pageId++;
                startTask(latlng, PageViewURL.COMMUNITY_PARK_LIST, false, false);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                pageId=1;
                startTask(latlng, PageViewURL.COMMUNITY_PARK_LIST,false,true);
            }
            //UI 控制 是否能刷新
            @Override
            public boolean checkCanDoLoadMore(PtrFrameLayout frame, View content, View footer) {

                // While isrefresh is false the footer cannot be pulled, so no page past the end is
                // requested until a full refresh sets the flag again.
                if (isrefresh){
                    return PtrDefaultHandler2.checkContentCanBePulledUp(frame, content, footer);
                }
                return false;
            }
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {

                return PtrDefaultHandler2.checkContentCanBePulledDown(frame, content, header);
            }
        });

        // Stored as "lat&lng" and parsed by getLatlng.
        String lastLocation= SPUtils.getString(this, "lastlocation", null);
        if(isFirstInit&&lastLocation!=null){
            isFirstInit=false;
        latlng=getLatlng(lastLocation);
        }
        startTask(latlng, PageViewURL.COMMUNITY_PARK_LIST);
        return mLoadedView;
    }

    /**
     * Entry for the first load and for retries: resets to page 1 and marks the request as first,
     * so the response goes through renderResult without the load-more flag.
     */
    public void startTask(LatLng destLat, PageViewURL pvu){
        pageId=1;
        startTask(destLat,pvu,true,false);
    }


    public void startTask(LatLng destLat, PageViewURL pvu,final boolean isFirst,final boolean isPull) {
        // Without a location a fixed coordinate is used, so the request always carries current_lat
        // and current_lng.
        if(destLat==null) {
            destLat = new LatLng(31.230416, 121.473701);
        }
        RequestParams params=new RequestParams();
        params.put("id",communityId);
        params.put("limit",10);
        // The page number itself goes in "offset", with 10 items per page in "limit".
        params.put("offset",pageId);
        params.put("current_lng",destLat.longitude);
        params.put("current_lat",destLat.latitude);
        params.put("kms_range",range);
        TaskMgr.doGet(this,pvu,params,new DjHttpRespHandler(true) {
            @Override
            public void onSuccess(List<?extends BaseViewModel> list){
                super.onSuccess(list);
                rl_empty.setVisibility(View.GONE);
                ll_park.removeView(loading);
                ptrFrameLayout.refreshComplete();
                // The flag pair picks one of three paths: first load (true,false) renders
                // directly, load-more (false,false) appends or ends the list, and refresh
                // (false,true) takes the else branch. Example: a load-more returning 4 items
                // reaches renderResult(list,true), which adds listBottom and turns off load-more.
                if(!isPull||isFirst){
                    if(!isPull&&!isFirst){
                        // An empty load-more page adds the end footer and stops further load-more
                        // without touching the adapter; pageId keeps its incremented value here.
                        if(list==null||list.size()==0){
                            lv_park_list.addFooterView(listBottom);
                            isrefresh=false;
                            return;
                        }
                        renderResult((List)list,true);
                    }else{
                        renderResult((List) list);
                    }
                }else{
                    // After a refresh, a full page of 10 means more may follow, so the end and
                    // blank footers are dropped and load-more is re-enabled. A short page leaves both as they
                    // were.
                    if(list.size()>=10){
                        lv_park_list.removeFooterView(listBottom);
                        lv_park_list.removeFooterView(listBottomBlank);
                        isrefresh=true;
                    }
                    renderResult((List) list);
                }

            }

            //网络错误
            @Override
            public void onNetworkError(Context context,ErrorType errorType) {
                super.onNetworkError(context,errorType);
                // Only a failed load-more rolls pageId back, since first load and refresh already
                // set it to 1. Example: a failed request for page 3 leaves pageId at 2, so the
                // next pull asks for 3 again.
                if(!isPull&&!isFirst) pageId--;
                defaultView();
                rl_empty.addView(getErrowView());
            }
            @Override
            public void onFailure(Throwable ex) {
                super.onFailure(ex);
                if(!isPull&&!isFirst) pageId--;
                defaultView();
                rl_empty.addView(getErrowView());
            }
           //服务器错误
            @Override
            public void onServerError() {
                super.onServerError();
                if(!isPull&&!isFirst) pageId--;
                defaultView();
                rl_empty.addView(getServerErrowView());
            }
        });
    }


    /**
     * Shared by all three failure callbacks: shows the error area cleared of any earlier view,
     * ends the pull animation and removes the spinner, so the caller adds exactly one error view.
     */
    private void defaultView() {
        rl_empty.setVisibility(View.VISIBLE);
        rl_empty.removeAllViews();
        ptrFrameLayout.refreshComplete();
        ll_park.removeView(loading);
    }

    @Override
    protected void onEmpty(View v) {
        // Retry from the no-data view; same steps as onNetWork.
        rl_empty.setVisibility(View.GONE);
        ll_park.addView(loading);
        startTask(latlng, PageViewURL.COMMUNITY_PARK_LIST);

    }
    //页面渲染
    protected void renderResult(List<ParkBatt.ParkItem> list){
        // Used for first loads and refreshes, so the update path adds no end footer.
        renderResult(list,false);
    }
    protected void renderResult(List<ParkBatt.ParkItem> list,boolean loadmore){
        // The adapter is created on the first non-empty result. An empty first result leaves it
        // null and shows the no-data view, so a later successful request takes this branch again.
        if(parkAdapter==null) {
            if (list == null || list.size() == 0) {
                rl_empty.setVisibility(View.VISIBLE);
                rl_empty.removeAllViews();
                rl_empty.addView(UIUtils.getBikeNoDataView( R.drawable.record_empty_icon,getString(R.string.park_list_no_data), 0));
                isrefresh = false;
                return;
            }
            parkAdapter = new CommunParkAdapter(lv_park_list,list);
            lv_park_list.setAdapter(parkAdapter);
            parkAdapter.sortByDistance(list);
            // A first page of fewer than 10 items has nothing after it, so the blank footer is
            // shown and load-more is turned off. Example: 7 items give the blank footer and
            // isrefresh false.
            if (list.size()<10) {
                    lv_park_list.addFooterView(listBottomBlank);
                isrefresh=false;
            }
        } else{
            // Only load-more adds the end footer for a short page; a short refresh page leaves the
            // footers and isrefresh as they were.
            if(list.size()<10&&loadmore){
                lv_park_list.addFooterView(listBottom);
                isrefresh=false;
            }
            // setmDatas replaces or appends depending on pageId. sortByDistance then sorts the
            // list passed in, which is the adapter's own list on page 1 and only the new page on
            // later pages.
            parkAdapter.setmDatas(list);
            parkAdapter.notifyDataSetChanged();
            parkAdapter.sortByDistance(list);
        }
    }

    /**
     * Row adapter over the community's parking items; it reads the outer activity's pageId in
     * setmDatas and writes the outer recentPark.
     */
    class CommunParkAdapter extends DefaultAdapter<ParkBatt.ParkItem> {
        private MAMapNaviListener listener;
        /**
         * Sorts the list in place, then returns the first item whose building_status is not "建设中".
         * It returns null for a null or empty list, or when every item is in that state.
         */
        private ParkBatt.ParkItem getRecentPark(List<ParkBatt.ParkItem> parks) {
            if(parks == null || parks.size()==0)
                return null;
            sortByDistance(parks);
            for(int i=0; i< parks.size(); i++){
                if(!StringUtils.isEquals("建设中",parks.get(i).building_status)) {
                    return parks.get(i);
                }else{
                    CDLog.e("站点=========="+i+String.valueOf(parks.get(i)));
                }
            }
            return null;
        }
        /**
         * -1 means no position is marked for getPark.
         */
        private int end_click =-1;
        private ParkBatt.ParkItem notifyOrder;

        public CommunParkAdapter(ListView mListView, List<ParkBatt.ParkItem> mDatas) {
            super(mListView, mDatas);
            // getRecentPark sorts mDatas in place, so the list is already in distance order before
            // it is shown.
            recentPark = getRecentPark(mDatas);
        }

        /**
         * Sorts in place with nearer current_distance first, and on equal distance the higher
         * score first; Collections.sort is stable, so full ties keep their order. Example:
         * (2.0,4),(1.5,3),(2.0,5) become (1.5,3),(2.0,5),(2.0,4). A null list is ignored.
         */
        private void sortByDistance(List<ParkBatt.ParkItem> mdatas) {
            if(mdatas!=null){
                CDLog.e("mdatas======"+mDatas.size());
                Collections.sort(mdatas, new Comparator<ParkBatt.ParkItem>() {
                    @Override
                    public int compare(ParkBatt.ParkItem park1, ParkBatt.ParkItem park2) {
                        return (park1.current_distance==park2.current_distance)?(park1.score==park2.score?0:(park1.score<park2.score?1:-1)):(park1.current_distance>park2.current_distance?1:-1);
                    }
                });
            }
        }

        //  上下拉刷新数据的判断处理；
        @Override
        public void setmDatas(List<ParkBatt.ParkItem> mDatas) {
            // Page 1 takes the new list as the data, for a first page or a refresh; later pages
            // are appended to the existing list, and nothing happens if no list exists yet. The
            // pageId set before the request therefore decides the outcome.
            if(pageId==1){
                this.mDatas = mDatas;
            }else{
                if(this.mDatas!=null){
                    this.mDatas.addAll(mDatas);
                }
            }

        }
        /**
         * 获取指定位置的停车点
         */
        public ParkBatt.ParkItem getPark(List<ParkBatt.ParkItem> parks, int position) {
            // A match on end_click is used once: the slot resets to -1 even when notifyOrder is
            // null, and in that case the normal item is returned.
            if(end_click ==position){
                end_click =-1;
                if(notifyOrder!=null) {
                    return notifyOrder;
                }
            }
            return parks.get(position);
        }

        /**
         * Caches a row's child views in the row's tag so recycled rows skip findViewById.
         */
        class ViewHolder {
            FontsTextView parkName;
            FontsTextView parkDistance;
            FontsTextView parkAddress;
            FontsTextView parkCash;
            RatingBar parkComment;
            TextView parkCommCount;
            LinearLayout ll_charge;
            LinearLayout ll_self_operator;
            LinearLayout ll_operator;
            FontsTextView battCount;
            FontsTextView tv_charge_extra;
            LinearLayout parkDetail;
            RelativeLayout btnMoreWindow;
            public ImageButton btn_more_window;
            public ImageView iv_charge_icon;
            TextView park_state;
            TextView park_state1;
            FontsTextView tv_park_operator;
            FontsTextView tv_total_operator;
            ImageView mIvIntranetSite;
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder mParkHolder=null;
            // A fresh row is inflated and its views looked up once; a recycled row brings its
            // holder back through getTag.
            if(convertView==null){
                mParkHolder=new ViewHolder();
                convertView= UIUtils.inflate(R.layout.item_pager_park_list);

                mParkHolder.tv_charge_extra = (FontsTextView) convertView.findViewById(R.id.tv_charge_extra);
                mParkHolder.parkName = (FontsTextView) convertView.findViewById(R.id.tv_park_name);
                mParkHolder.parkDistance = (FontsTextView) convertView.findViewById(R.id.tv_park_distance);
                mParkHolder.parkComment = (RatingBar) convertView.findViewById(R.id.tv_park_comment);
                mParkHolder.parkCommCount = (TextView) convertView.findViewById(R.id.tv_comm_count);
                mParkHolder.ll_charge = (LinearLayout) convertView.findViewById(R.id.ll_charge);
                mParkHolder.ll_self_operator = (LinearLayout) convertView.findViewById(R.id.ll_self_operator);
                mParkHolder.ll_operator = (LinearLayout) convertView.findViewById(R.id.ll_operator);
                mParkHolder.battCount = (FontsTextView) convertView.findViewById(R.id.tv_charge_common);
                mParkHolder.parkAddress = (FontsTextView) convertView.findViewById(R.id.tv_park_address);
                mParkHolder.parkCash = (FontsTextView) convertView.findViewById(R.id.tv_park_cash);
                mParkHolder.parkDetail = (LinearLayout) convertView.findViewById(R.id.ll_park_detail);
                mParkHolder.park_state = (TextView)convertView.findViewById(R.id.tv_park_state);
                mParkHolder.park_state1 = (TextView)convertView.findViewById(R.id.tv_park_state1);
                mParkHolder.tv_park_operator = (FontsTextView)convertView.findViewById(R.id.tv_park_operator);
                mParkHolder.tv_total_operator = (FontsTextView)convertView.findViewById(R.id.tv_total_operator);
                mParkHolder.mIvIntranetSite = (ImageView) convertView.findViewById(R.id.iv_intranet_site);
                convertView.setTag(mParkHolder);
            }else {
                mParkHolder = (ViewHolder) convertView.getTag();
            }
            // Rows read straight from the adapter data, so the list order is the sorted order.
            final ParkBatt.ParkItem mCloudItem=getmDatas().get(position);
            //设置名称
            setParkName(mParkHolder, mCloudItem);
            mParkHolder.parkDistance.setText(mCloudItem.getParkDistance());
            mParkHolder.parkCommCount.setText(String.format(getResources().getString(R.string.charge_count),mCloudItem.charge_count));
            mParkHolder.parkAddress.setText(mCloudItem.street_address);
            //手机当前时间
            Date date = new Date(System.currentTimeMillis());
            date.getHours();

            // Fee text is chosen among five cases. A pile site whose fee list has a total_price in
            // its first entry and is_charging_fee set shows the pile prices, and a pile site
            // without a charging fee shows free. A site without piles shows the parking fee mode
            // when is_fee is set, otherwise free. Only a pile site with charging fees but no
            // usable fee list falls to unknown.
            if(mCloudItem.is_has_pile && mCloudItem.pile_fees!=null && mCloudItem.pile_fees.size()>0 && mCloudItem.pile_fees.get(0).total_price!=null && mCloudItem.is_charging_fee){
                mParkHolder.parkCash.setText(getFeeMode(mCloudItem.pile_fees));
            }else if (mCloudItem.is_has_pile && !mCloudItem.is_charging_fee){
                mParkHolder.parkCash.setText(getContext().getResources().getString(R.string.free));
            }else if(!mCloudItem.is_has_pile && mCloudItem.is_fee){
                mParkHolder.parkCash.setText(getParkFeeMode(mCloudItem));
            }else if (!mCloudItem.is_has_pile && !mCloudItem.is_fee){
                mParkHolder.parkCash.setText(getContext().getResources().getString(R.string.free));
            }else{
                mParkHolder.parkCash.setText(getContext().getResources().getString(R.string.unknow));
            }

            // A new listener on each bind captures this row's item, so a recycled row opens the
            // item it currently shows.
            mParkHolder.parkDetail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("edconstants.extra.message.what",mCloudItem.id);
                    bundle.putString("parkname",mCloudItem.name);
                    bundle.putString("flags","parklist");
                    bundle.putSerializable("edconstants.extra", mCloudItem);
                    bundle.putString("bikeOrCar","car");
                    UIUtils.startActivity(getContext(), NewParkDetailsAct.class, false, bundle);
                }
            });

            mParkHolder.parkComment.setRating(mCloudItem.score);

            // A non-empty open_range shows the intranet icon; the same field makes navigation ask
            // for confirmation first.
            if (!StringUtils.isEmpty(mCloudItem.open_range)) {
                mParkHolder.mIvIntranetSite.setVisibility(View.VISIBLE);
            } else {
                mParkHolder.mIvIntranetSite.setVisibility(View.GONE);
            }
            // Each branch sets the visibility of ll_charge, ll_self_operator and ll_operator,
            // because recycled rows keep the previous item's state. Self-operated sites and items
            // with no operator show free and total pile counts, while third-party sites show only
            // the total. INVISIBLE rather than GONE for a site without piles keeps its space in
            // the layout.
            if (mCloudItem.current_display_operator != null) {
                if (!mCloudItem.current_display_operator.is_thirdparty) {
                    mParkHolder.tv_park_operator.setText(R.string.self_operator);
                    mParkHolder.ll_charge.setVisibility(View.VISIBLE);
                    mParkHolder.ll_self_operator.setVisibility(View.VISIBLE);
                    mParkHolder.ll_operator.setVisibility(View.GONE);
                    if(mCloudItem.is_has_pile) {
                        // A site in the "建设中" state shows the default_num placeholder instead of a
                        // free count.
                        if ("建设中".equals(mCloudItem.building_status)) {
                            mParkHolder.tv_charge_extra.setText(R.string.default_num);
                        } else {
                            mParkHolder.tv_charge_extra.setText(String.format(getResources().getString(R.string.free_pile),mCloudItem.free_charing_space));//空闲充电桩
                        }
                        mParkHolder.battCount.setText(String.format(getResources().getString(R.string.all_pile),mCloudItem.total_charing_space));//全部充电桩
                    } else {
                        mParkHolder.ll_charge.setVisibility(View.INVISIBLE);
                    }


                } else {
                    mParkHolder.tv_park_operator.setText(mCloudItem.current_display_operator.name);
                    mParkHolder.ll_charge.setVisibility(View.VISIBLE);
                    mParkHolder.ll_self_operator.setVisibility(View.GONE);
                    mParkHolder.ll_operator.setVisibility(View.VISIBLE);
                    if(mCloudItem.is_has_pile) {
                        mParkHolder.tv_total_operator.setText(""+mCloudItem.total_charing_space);
                    } else {
                        mParkHolder.ll_charge.setVisibility(View.INVISIBLE);
                    }

                }

            } else {
                mParkHolder.ll_charge.setVisibility(View.VISIBLE);
                mParkHolder.tv_park_operator.setText(R.string.self_operator);
                mParkHolder.ll_self_operator.setVisibility(View.VISIBLE);
                mParkHolder.ll_operator.setVisibility(View.GONE);
                if(mCloudItem.is_has_pile) {
                    if ("建设中".equals(mCloudItem.building_status)) {
                        mParkHolder.tv_charge_extra.setText(R.string.default_num);
                    } else {
                        mParkHolder.ll_charge.setVisibility(View.VISIBLE);
                        mParkHolder.tv_charge_extra.setText(String.format(getResources().getString(R.string.free_pile),mCloudItem.free_charing_space));//空闲充电桩
                    }
                    mParkHolder.battCount.setText(String.format(getResources().getString(R.string.all_pile),mCloudItem.total_charing_space));//全部充电桩
                } else {
                    mParkHolder.ll_charge.setVisibility(View.INVISIBLE);
                }
            }

            return convertView;
        }

        /**
         * Inflates the popup with a navigation entry and a pictures entry. The empty
         * BitmapDrawable background together with setOutsideTouchable lets a touch outside dismiss
         * it. measure(0,0) measures the content unconstrained, so its size is known before showing
         * and can be used for the offsets below.
         */
        private void showPoupupWindow(View arg0, final ParkBatt.ParkItem mCloudItem) {
            View content = ((LayoutInflater) getContext().getSystemService("layout_inflater")).inflate(
                    R.layout.popupwindow_dialog, null, false);

            mMorePopupWindow = new PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            mMorePopupWindow.setAnimationStyle(R.style.popwindow_anim_style);
            mMorePopupWindow.setBackgroundDrawable(new BitmapDrawable());
            mMorePopupWindow.setOutsideTouchable(true);
            mMorePopupWindow.setTouchable(true);
            content.measure(0, 0);
            mShowMorePopupWindowWidth = content.getMeasuredWidth();
            mShowMorePopupWindowHeight = content.getMeasuredHeight();
            View parent = mMorePopupWindow.getContentView();
            FontsTextView tvNavi = (FontsTextView) parent.findViewById(R.id.tv_navi);
            FontsTextView tvPicture = (FontsTextView) parent.findViewById(R.id.tv_picture);

            tvNavi.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TCAgent.onEvent(CommuParkActivity.this, "FW_0140_button", "06");

                    // The service-error toast does not stop navigation; the checks below still
                    // run.
                    if (EightAsyncHttpResponseHandler.mIsService) {
                        UIUtils.showToastSafe(UIUtils.getString(R.string.net_service_error));
                    }
                    // Sites with an open_range go through a confirmation dialog and leave this
                    // popup open; others start navigation at once and dismiss it.
                    if (!StringUtils.isEmpty(mCloudItem.open_range)) {
                        showHintInsideCanNaviDialog(mCloudItem);
                    } else {
                        if (listener == null) {
                            listener = new MAMapNaviListener(getContext());
                        }
                        UIHelper.startNavi(getContext(),mCloudItem);
                        mMorePopupWindow.dismiss();
                    }
                }
            });
            tvPicture.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Pictures open only when imgs is non-null and non-empty; otherwise a no-scene
                    // toast appears. The popup is dismissed in every case.
                    if (mCloudItem != null) {
                        if (mCloudItem.imgs != null) {
                            if (mCloudItem.imgs.size() != 0) {
                                Bundle bundle = new Bundle();
                                bundle.putSerializable("edconstants.extra", mCloudItem);
                                UIUtils.startActivity(getContext(), ImagePager.class, false, bundle);
                            } else {
                                UIUtils.showToastSafe(R.string.nearby_no_scene);
                            }
                        } else {
                            UIUtils.showToastSafe(R.string.nearby_no_scene);
                        }
                    }
                    mMorePopupWindow.dismiss();
                }
            });
            if (mMorePopupWindow.isShowing()) {
                mMorePopupWindow.dismiss();
            } else {
                // The offsets put the popup to the left of the anchor and about level with its
                // middle. Example: with width 300 px, height 200 px, an anchor of 100 px,
                // dip2px(20)=40 and dip2px(10)=20, x = -300+40 = -260 and y = -(200+100)/2+20 =
                // -130.
                int heightMoreBtnView = arg0.getHeight();
                mMorePopupWindow.showAsDropDown(arg0, -mShowMorePopupWindowWidth + UIUtils.dip2px(20),
                        -(mShowMorePopupWindowHeight + heightMoreBtnView) / 2 + UIUtils.dip2px(10));
            }
        }

        /**
         * 显示在园区内可导航弹框
         */
        private void showHintInsideCanNaviDialog(final ParkBatt.ParkItem item) {
            // Continue starts navigation and cancel only closes. The dialog is kept in
            // hintNaviDialog so both click listeners can dismiss it.
            AlertDialog.Builder builder = new AlertDialog.Builder(CommuParkActivity.this, R.style.progress_dialog);
            View view = getLayoutInflater().inflate(R.layout.hint_iscan_navi, null);
            RelativeLayout rl_continue_navi = (RelativeLayout) view.findViewById(R.id.rl_continue_navi);
            RelativeLayout rl_cancel_navi = (RelativeLayout) view.findViewById(R.id.rl_cancel_navi);

            rl_continue_navi.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UIHelper.startNavi(getContext(),item);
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
            // setContentView comes after show because show builds the alert layout, which the
            // custom view then replaces; the window attributes are changed last to dim the screen
            // behind the dialog by 0.6.
            hintNaviDialog.setContentView(view);
            WindowManager.LayoutParams lp = hintNaviDialog.getWindow().getAttributes();
            lp.dimAmount = 0.6f;
            hintNaviDialog.getWindow().setAttributes(lp);
            hintNaviDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }


        /**
         * The two state labels never show together: park_state1 appears for a site in the "建设中"
         * state and park_state for an item marked isRecent. The construction check comes first, so
         * such a site never shows the recent label.
         */
        private void setParkName( ViewHolder mParkHolder, ParkBatt.ParkItem mCloudItem) {
            boolean showBuilding = StringUtils.isEquals("建设中",mCloudItem.building_status);
            if(showBuilding){
                mParkHolder.park_state.setVisibility(View.GONE);
                mParkHolder.park_state1.setVisibility(View.VISIBLE);
                mParkHolder.parkName.setText(mCloudItem.name);
            }else{
                if (mCloudItem.isRecent) {
                    CDLog.e(mCloudItem.name+"--"+mCloudItem.isRecent);
                    mParkHolder.park_state1.setVisibility(View.GONE);
                    mParkHolder.park_state.setVisibility(View.VISIBLE);
                    mParkHolder.parkName.setText(mCloudItem.name);

                }else{
                    mParkHolder.park_state.setVisibility(View.GONE);
                    mParkHolder.park_state1.setVisibility(View.GONE);
                    mParkHolder.parkName.setText(mCloudItem.name);
                }
            }

        }


        /**
         * Builds parallel arrays with the day values at index 0 and the night values at index 1
         * and passes them to StringUtils.getCurrTimeFee; an empty result becomes the unknown
         * string.
         */
        private String getParkFeeMode( ParkBatt.ParkItem mCloudItem) {
            String parkFeeMode = StringUtils.getCurrTimeFee(new String[]{mCloudItem.day_start,mCloudItem.night_start},new String[]{mCloudItem.daily_end,mCloudItem.night_end},new String[]{mCloudItem.day_fee_mode,mCloudItem.night_fee_mode});
            if(StringUtils.isEmpty(parkFeeMode)) {
                parkFeeMode = getContext().getResources().getString(R.string.unknow);
            }
            return parkFeeMode;
        }

        /**
         * Copies each pile fee's fee_start, fee_end and total_price into parallel arrays at the
         * same index. An empty result gives an empty string; otherwise the "盾/度" unit is appended.
         * The fee branch in getView checks for a non-empty list before calling.
         */
        private String  getFeeMode( List<ParkBatt.ParkItem.PileFee> pile_fees) {
            String[] start = new String[pile_fees.size()];
            String[] end = new String[pile_fees.size()];
            String[] price = new String[pile_fees.size()];

            for(int i = 0;i<pile_fees.size();i++){
                start[i] = pile_fees.get(i).fee_start;
                end[i] = pile_fees.get(i).fee_end;
                price[i] = pile_fees.get(i).total_price;

            }
            String freeMode = StringUtils.getCurrTimeFee(start, end, price);
            return StringUtils.isEmpty(freeMode)?"":(freeMode+"盾/度");
        }

    }
    /**
     * Popup size measured in showPoupupWindow and used for its offsets.
     */
    private int mShowMorePopupWindowWidth;
    private int mShowMorePopupWindowHeight;
    private PopupWindow mMorePopupWindow;
    /**
     * Expects "latitude&longitude": the first part becomes the latitude and the second the
     * longitude. Example: "10.5&20.25" gives LatLng(10.5, 20.25); a value without "&" or with
     * non-numeric parts throws.
     */
    private LatLng getLatlng(String lastLocation) {
        String[] locationStr = lastLocation.split("&");
        return new LatLng(Double.valueOf(locationStr[0]),Double.valueOf(locationStr[1]));
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Page start and end events are paired on resume and pause under the same page name, so
        // the analytics library can time the visit.
        TCAgent.onPageStart(this,"FW_0140_page");
    }

    @Override
    protected void onPause() {
        super.onPause();
        TCAgent.onPageEnd(this,"FW_0140_page");
    }
}
