/*
 * Shows the parking and charging sites of one community as a pull-to-refresh list, fetched ten at
 * a time from the community park list endpoint. initView wraps the inflated layout in a gesture
 * frame that closes the screen on a right swipe, reads the last saved location and fires the first
 * request. Pull-down and load-more reuse startTask with two flags that decide which refresh
 * indicator to finish and whether to step pageId back on failure. Results go through renderResult
 * into the inner adapter, which replaces or appends rows by pageId, sorts them by distance and
 * badges the nearest open site. Each row shows free spaces, operator, fees and rating, and links
 * to the detail screen, surrounding photos and navigation.
 */
package com.alterex.eagle.community;

import android.content.Context;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.TextAppearanceSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import com.alterex.eagle.model.BaseViewModel;
import com.pelnodor.utils.CDLog;
import com.pelnodor.utils.ErrorType;
import com.alterex.eagle.PageViewURL;
import com.alterex.eagle.R;
import com.alterex.eagle.arround.ArroundPicsAct;
import com.alterex.eagle.base.BaseActivity;
import com.alterex.eagle.base.DefaultAdapter;
import com.alterex.eagle.constants.EdConstants;
import com.alterex.eagle.details.ParkDetailsAct;
import com.alterex.eagle.findpark.MAMapNaviListener;
import com.alterex.eagle.model.ParkBatt;
import com.alterex.eagle.pulltorefresh.PullToRefreshLayout;
import com.alterex.eagle.pulltorefresh.pullableview.PullableListView;
import com.alterex.eagle.task.DjHttpRespHandler;
import com.alterex.eagle.task.TaskMgr;
import com.alterex.eagle.tools.SPUtils;
import com.alterex.eagle.tools.StringUtils;
import com.alterex.eagle.tools.UIHelper;
import com.alterex.eagle.tools.UIUtils;
import com.alterex.eagle.view.FontsTextView;
import com.alterex.eagle.view.InterceptorFrame;
import com.alterex.eagle.view.LoadingPage;
import com.loopj.android.http.RequestParams;

import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * Implements the orientation callback so the InterceptorFrame built in initView can report swipes
 * back to this screen.
 */
public class CommuParkAct extends BaseActivity implements InterceptorFrame.OrientationListener {

    private PullableListView lv_park_list;
    /**
     * 1-based page number sent as the offset parameter; refresh resets it to 1, load-more
     * increments it before the request, the failure handlers step it back, and the adapter's
     * setmDatas replaces rows when it is 1 and appends otherwise.
     */
    private int pageId = 1;
    private CommunParkAdapter parkAdapter;
    private List<ParkBatt.ParkItem> list;
    private LatLng latlng;
    private MAMapNaviListener listener;
    /**
     * Timestamp taken at the start of every request and shown by the pull layout as the last
     * refresh time.
     */
    private String formatTime;
    private PullToRefreshLayout pullToRefreshLayout;
    /**
     * Guards the saved-location read so it runs only the first time initView runs on this
     * instance.
     */
    private boolean isFirstInit = true;
    private int communityId;
    private String name;
    /**
     * Nearest site that is not under construction, picked when the adapter is created and used by
     * setParkName to badge that row.
     */
    private ParkBatt.ParkItem recentPark;

    @Override
    public void getBundle() {
        // The community id is sent as the id parameter of every list request, and name becomes the
        // title in initView.
        communityId = getIntent().getExtras().getInt("extra.community.what");
        name = getIntent().getExtras().getString("name");
        super.getBundle();
    }

    @Override
    protected LoadingPage.LoadResult load() {
        // Reports success right away; the list data is fetched by startTask from initView, not
        // here.
        return LoadingPage.LoadResult.SUCCEED;
    }

    @Override
    public int getLayout() {
        return R.layout.activity_commu_details;
    }

    @Override
    protected void onNetWork(View v) {
        // Shows the loading view again, then retries in first-load mode with the current pageId
        // and location.
        lv_park_list.setEmptyView(mLoading);
        startTask(latlng, PageViewURL.COMMUNITY_PARK_LIST);
    }

    @Override
    public View initView(View mLoadedView) {
        //自定义标题框
        assignEvent(R.drawable.back_icon, 0, name);
        // The frame wraps the whole loaded layout and is what initView returns, so swipes over the
        // screen reach onScrollOrientation through the listener set below.
        InterceptorFrame frame = new InterceptorFrame(UIUtils.getContext());
        //获取拦截的手势事件视图，注册轻扫手势监听
        View park_detail = mLoadedView.findViewById(R.id.ll_park);
        frame.addInterceptorView(park_detail, 12);
        frame.addView(mLoadedView);
        frame.setOrientationListener(this);

        lv_park_list = (PullableListView) mLoadedView.findViewById(R.id.lv_park_list);
        lv_park_list.setEmptyView(mLoading);
        lv_park_list.getListView().setPadding(0, 0, 0, 0);

        pullToRefreshLayout = (PullToRefreshLayout) mLoadedView.findViewById(R.id.rl_park_parent);
        pullToRefreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                // A pull-down starts over at page 1 so setmDatas replaces the list instead of
                // appending to it.
                pageId = 1;
                startTask(latlng, PageViewURL.COMMUNITY_PARK_LIST, false, true);
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                // Advanced before the request; if it fails, the error handlers step it back so the
                // next load-more asks for the same page again.
                pageId++;
                startTask(latlng, PageViewURL.COMMUNITY_PARK_LIST, false, false);
            }

            @Override
            public void onRefreshTime(PullToRefreshLayout pullToRefreshLayout) {
                pullToRefreshLayout.setRefreshTime(formatTime);
            }
        });

        // The saved value is parsed by getLatlng as latitude and longitude joined by an ampersand;
        // with nothing saved latlng stays null and startTask falls back to a fixed coordinate.
        String lastLocation = SPUtils.getString(this, "lastlocation", null);
        if (isFirstInit && lastLocation != null) {
            isFirstInit = false;
            latlng = getLatlng(lastLocation);
        }

        // Initial request in first-load mode, so no pull indicator is finished when it returns.
        startTask(latlng, PageViewURL.COMMUNITY_PARK_LIST);

        return frame;
    }

    public void startTask(LatLng destLat, PageViewURL pvu) {
        // isFirst true and isPull false mark an initial or retry load: the response renders
        // directly and sets the empty or error view without touching the pull layout.
        startTask(destLat, pvu, true, false);
    }

    /**
     * Builds the paged request for one community around destLat and routes the response by the
     * flags: refresh (isPull, not isFirst), load-more (neither) or first load (isFirst). The flags
     * are final so the anonymous handler can read them.
     */
    public void startTask(LatLng destLat, PageViewURL pvu, final boolean isFirst, final boolean isPull) {
        formatTime = UIUtils.getCurrTimeStr();
        // Fallback position when no location is known, so the current_lng and current_lat
        // parameters are always filled.
        if (destLat == null) destLat = new LatLng(31.230416, 121.473701);
        RequestParams params = new RequestParams();
        params.put("id", communityId);
        //每次请求十条数据
        params.put("limit", 10);
        //当前页码，从1开始
        params.put("offset", pageId);
        params.put("current_lng", destLat.longitude);
        params.put("current_lat", destLat.latitude);
        params.put("kms_range", 999999);

        TaskMgr.doGet(this, pvu, params, new DjHttpRespHandler(true) {
            @Override
            public void onSuccess(List<? extends BaseViewModel> list) {
                super.onSuccess(list);
                // A refresh finishes its indicator with 0 and then falls through to the same
                // rendering as a first load.
                if (isPull && !isFirst) {
                    pullToRefreshLayout.refreshFinish(0);
                } else if (!isPull && !isFirst) {
                    pullToRefreshLayout.loadmoreFinish(0);
                    if (list == null || list.size() == 0) {
                        UIUtils.showToastSafe(getString(R.string.no_data_show));
                    } else {
                        renderResult((List<ParkBatt.ParkItem>) list, true);
                    }
                    return;
                }
                // First load and refresh both end here; an empty result also installs the no-data
                // layout as the list's empty view.
                renderResult((List<ParkBatt.ParkItem>) list);
                if (list == null || list.size() == 0) {
                    lv_park_list.setEmptyView(getEmptyView(R.layout.no_data_park));
                }
            }

            @Override
            public void onNetworkError(Context context, ErrorType error) {
                super.onNetworkError(context, error);
                if (!isFirst && isPull) {
                    pullToRefreshLayout.refreshFinish(1);
                } else if (!isFirst) {
                    // Undoes the increment from onLoadMore so the failed page is requested again;
                    // 1 is the value every failure path passes to the pull layout, against 0 on
                    // success.
                    pageId--;
                    pullToRefreshLayout.loadmoreFinish(1);
                }
                // Set for every request mode, not only the first load.
                lv_park_list.setEmptyView(getErrowView());
            }

            @Override
            public void onFailure(Throwable ex) {
                super.onFailure(ex);
                if (!isFirst && isPull) {
                    pullToRefreshLayout.refreshFinish(1);
                } else if (!isFirst) {
                    pageId--;
                    pullToRefreshLayout.loadmoreFinish(1);
                }
                lv_park_list.setEmptyView(getErrowView());
            }

            @Override
            public void onServerError() {
                // Same rollback as the other failure paths, but installs the server-error view
                // instead of the network-error one.
                super.onServerError();
                if (!isFirst && isPull) {
                    pullToRefreshLayout.refreshFinish(1);
                } else if (!isFirst) {
                    pageId--;
                    pullToRefreshLayout.loadmoreFinish(1);
                }
                lv_park_list.setEmptyView(getServerErrowView());
            }
        });

    }

    @Override
    protected void onEmpty(View v) {
        // Same retry as onNetWork: back to the loading view, then a first-load request for the
        // current pageId.
        lv_park_list.setEmptyView(mLoading);
        startTask(latlng, PageViewURL.COMMUNITY_PARK_LIST);
    }

    /**
     * 渲染给定的数据集合
     *
     * @param list
     */
    protected void renderResult(List<ParkBatt.ParkItem> list) {
        renderResult(list, false);
    }

    //手势方向为8时关闭当前页面
    @Override
    public void onScrollOrientation(int orientation) {
        // Any other direction reported by the frame is ignored.
        if (InterceptorFrame.ORIENTATION_RIGHT == orientation) {
            finish();
        }
    }

    /**
     * Creates the adapter on the first non-empty result and keeps it afterwards; later calls hand
     * the page to setmDatas, which replaces or appends depending on pageId, then sort and refresh
     * the list. Until an adapter exists an empty result only shows the no-data view.
     */
    protected void renderResult(List<ParkBatt.ParkItem> list, boolean loadmore) {
        if (parkAdapter == null) {
            if (list == null || list.size() == 0) {
                lv_park_list.setEmptyView(getEmptyView(R.layout.no_data_park));
            } else {
                this.parkAdapter = new CommunParkAdapter(lv_park_list, list);
                lv_park_list.setAdapter(parkAdapter);
                // The adapter constructor has already sorted this list once through getRecentPark.
                parkAdapter.sortByDistance(list);
            }
        } else {
            // With pageId 1 the new page replaces the rows; otherwise it is added after the
            // existing ones.
            parkAdapter.setmDatas(list);
            parkAdapter.notifyDataSetChanged();
            parkAdapter.sortByDistance(list);
            lv_park_list.notifyUI();
            if (pullToRefreshLayout != null) {
                pullToRefreshLayout.refreshFinish(0);
            }
        }
    }

    private LatLng getLatlng(String lastLocation) {
        // Example: "31.2&121.5" gives latitude 31.2 and longitude 121.5; a value without an
        // ampersand or with a non-numeric part throws.
        String[] locationStr = lastLocation.split("&");
        return new LatLng(Double.valueOf(locationStr[0]), Double.valueOf(locationStr[1]));
    }

    /**
     * Row adapter for the park list; it reads pageId and listener from the activity and sets the
     * activity's recentPark when built.
     */
    class CommunParkAdapter extends DefaultAdapter<ParkBatt.ParkItem> {
        private int end_click = -1;
        private ParkBatt.ParkItem notifyOrder;

        public CommunParkAdapter(PullableListView mListView, List<ParkBatt.ParkItem> mDatas) {
            super(mListView, mDatas);
            // Since the adapter is created only once, the badged site is chosen from the first
            // non-empty result.
            recentPark = getRecentPark(mDatas);
        }

        /**
         * Sorts the given list in place, then returns the first entry whose building_status is not
         * the under-construction value; null for a null or empty list or when every entry is under
         * construction. Example: an under-construction site at 0.5 and an open one at 0.9 yield
         * the 0.9 site.
         */
        private ParkBatt.ParkItem getRecentPark(List<ParkBatt.ParkItem> getmDatas) {
            if (getmDatas == null || getmDatas.size() == 0) {
                return null;
            }
            CDLog.e("最近站点size==========" + getmDatas.size());
            sortByDistance(getmDatas);
            for (int i = 0; i < getmDatas.size(); i++) {
                if (!StringUtils.isEquals("建设中", getmDatas.get(i).building_status)) {
                    return getmDatas.get(i);
                }
                CDLog.e("站点==========" + i + String.valueOf(getmDatas.get(i)));
            }
            return null;
        }

        /**
         * Sorts the given list in place by ascending current_distance, and on equal distance puts
         * the higher score first. For example, distances 0.8 and 1.2 give 0.8 first, and two parks
         * at 1.0 with scores 4 and 3 give the score-4 park first. Parks with equal distance and
         * equal score compare as equal.
         */
        private void sortByDistance(List<ParkBatt.ParkItem> list) {
            if (list != null) {
                CDLog.e("mdatas======" + mDatas.size());
                Collections.sort(list, new Comparator<ParkBatt.ParkItem>() {
                    @Override
                    public int compare(ParkBatt.ParkItem parkCurr, ParkBatt.ParkItem parkNext) {
                        // Exact == comparison means only identical distances fall through to the
                        // score tiebreak.
                        if (parkCurr.current_distance == parkNext.current_distance) {
                            return parkCurr.score == parkNext.score ? 0 : (parkCurr.score < parkNext.score ? 1 : -1);
                        } else {
                            return parkCurr.current_distance > parkNext.current_distance ? 1 : -1;
                        }
                    }
                });
            }
        }

        @Override
        public void setmDatas(List<ParkBatt.ParkItem> mDatas) {
            // Page 1 swaps in the new list; later pages are added to the current one, and if none
            // is held yet the page is dropped.
            if (pageId == 1) {
                this.mDatas = mDatas;
            } else {
                if (this.mDatas != null) {
                    this.mDatas.addAll(mDatas);
                }
            }
        }

        /**
         * end_click starts at -1, so unless it is set to a row position this is a plain lookup of
         * position in getmDatas.
         */
        public ParkBatt.ParkItem getPark(List<ParkBatt.ParkItem> getmDatas, int position) {
            if (end_click == position) {
                end_click = -1;
                if (notifyOrder != null)
                    return notifyOrder;
            }
            return getmDatas.get(position);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            ViewHolder mParkHolder;
            // Looks up the row's child views once per new row view and keeps them in a ViewHolder
            // tag so recycled rows skip findViewById.
            if (convertView == null) {
                convertView = UIUtils.inflate(R.layout.pager_park_item);
                mParkHolder = new ViewHolder();
                mParkHolder.tv_park_extra = (FontsTextView) convertView.findViewById(R.id.tv_park_extra);
                mParkHolder.cashType = (FontsTextView) convertView.findViewById(R.id.tv_cash_type);
                mParkHolder.tv_charge_extra = (FontsTextView) convertView.findViewById(R.id.tv_charge_extra);
                mParkHolder.parkNavi = (LinearLayout) convertView.findViewById(R.id.ll_navi);
                mParkHolder.ll_park = (LinearLayout) convertView.findViewById(R.id.ll_park);
                mParkHolder.parkName = (FontsTextView) convertView.findViewById(R.id.tv_park_name);
                mParkHolder.parkCount = (FontsTextView) convertView.findViewById(R.id.tv_park_common);
                mParkHolder.parkDistance = (FontsTextView) convertView.findViewById(R.id.tv_park_distance);
                mParkHolder.tv_total_operator = (FontsTextView) convertView.findViewById(R.id.tv_total_operator);
                mParkHolder.tv_park_operator = (FontsTextView) convertView.findViewById(R.id.tv_park_operator);
                mParkHolder.parkComment = (RatingBar) convertView.findViewById(R.id.tv_park_comment);
                mParkHolder.parkCommCount = (TextView) convertView.findViewById(R.id.tv_comm_count);
                mParkHolder.parkArround = (LinearLayout) convertView.findViewById(R.id.tv_arround_pics);
                mParkHolder.ll_charge = (LinearLayout) convertView.findViewById(R.id.ll_charge);
                mParkHolder.battCount = (FontsTextView) convertView.findViewById(R.id.tv_charge_common);
                mParkHolder.parkAddress = (FontsTextView) convertView.findViewById(R.id.tv_park_address);
                mParkHolder.parkCash = (FontsTextView) convertView.findViewById(R.id.tv_park_cash);
                mParkHolder.parkDetail = (LinearLayout) convertView.findViewById(R.id.ll_park_detail);
                mParkHolder.ll_operator = (LinearLayout) convertView.findViewById(R.id.ll_operator);
                mParkHolder.ll_self_operator = (LinearLayout) convertView.findViewById(R.id.ll_self_operator);
                mParkHolder.ll_charge = (LinearLayout) convertView.findViewById(R.id.ll_charge);
                mParkHolder.iv_charge_icon = (ImageView) convertView.findViewById(R.id.iv_charge_icon);

                mParkHolder.iv_park_icon = (ImageView) convertView.findViewById(R.id.iv_park_icon);
                mParkHolder.park_state = (ImageView) convertView.findViewById(R.id.tv_park_state);
                convertView.setTag(mParkHolder);
            } else {
                mParkHolder = (ViewHolder) convertView.getTag();
            }

            final ParkBatt.ParkItem mPark = getPark(getmDatas(), position);

            setParkName(mParkHolder, mPark);
            // Distance text is computed against the shared location in EdConstants, not the latlng
            // sent with the request.
            mParkHolder.parkDistance.setText(mPark.getDistance(EdConstants.mLoacation));
            mParkHolder.parkCommCount.setText("(" + mPark.comment_sum + ")");
            mParkHolder.parkAddress.setText(mPark.address.street);

            // A first-party operator and a missing operator both use the self-operated layout with
            // free and total charging counts; a third-party operator shows its name and only the
            // total. Sites without piles hide the charging block with INVISIBLE, which keeps its
            // space in the row.
            if (mPark.current_display_operator != null) {
                if (mPark.current_display_operator.is_thirdparty == false) {
                    // 自营
                    mParkHolder.tv_park_operator.setText(R.string.self_operator);
                    mParkHolder.ll_charge.setVisibility(View.VISIBLE);
                    mParkHolder.ll_self_operator.setVisibility(View.VISIBLE);
                    mParkHolder.ll_operator.setVisibility(View.GONE);

                    if (mPark.is_has_pile) {
                        // An under-construction site shows the default placeholder in red instead
                        // of a free count; otherwise more than 0 free charging spaces is green and
                        // 0 or less red, e.g. 3 free of 8 shows a green "3" followed by "/8".
                        if ("建设中".equals(mPark.building_status)) {
                            mParkHolder.tv_charge_extra.setText(R.string.default_num);
                            mParkHolder.tv_charge_extra.setTextColor(CommuParkAct.this.getResColor(R.color.map_red));
                        } else {
                            mParkHolder.tv_charge_extra.setText("" + mPark.free_charing_space);
                            int colorRes = mPark.free_charing_space > 0 ? R.color.map_green : R.color.map_red;
                            mParkHolder.tv_charge_extra.setTextColor(CommuParkAct.this.getResColor(colorRes));
                        }
                        mParkHolder.battCount.setText("/" + mPark.total_charing_space);
                    } else {
                        mParkHolder.ll_charge.setVisibility(View.INVISIBLE);
                    }

                } else {
                    //有运营商
                    mParkHolder.tv_park_operator.setText(mPark.current_display_operator.name);
                    mParkHolder.ll_charge.setVisibility(View.VISIBLE);
                    mParkHolder.ll_self_operator.setVisibility(View.GONE);
                    mParkHolder.ll_operator.setVisibility(View.VISIBLE);

                    if (mPark.is_has_pile) {
                        mParkHolder.tv_total_operator.setText("" + mPark.total_charing_space);
                    } else {
                        mParkHolder.ll_charge.setVisibility(View.INVISIBLE);
                    }

                }
            } else {
                // 无运营商信息，按自营显示
                mParkHolder.ll_charge.setVisibility(View.VISIBLE);
                mParkHolder.tv_park_operator.setText(R.string.self_operator);
                mParkHolder.ll_self_operator.setVisibility(View.VISIBLE);
                mParkHolder.ll_operator.setVisibility(View.GONE);
                if (mPark.is_has_pile) {
                    if ("建设中".equals(mPark.building_status)) {
                        mParkHolder.tv_charge_extra.setText(R.string.default_num);
                        mParkHolder.tv_charge_extra.setTextColor(CommuParkAct.this.getResColor(R.color.map_red));
                    } else {
                        mParkHolder.ll_charge.setVisibility(View.VISIBLE);
                        mParkHolder.tv_charge_extra.setText("" + mPark.free_charing_space);
                        int colorRes = mPark.free_charing_space > 0 ? R.color.map_green : R.color.map_red;
                        mParkHolder.tv_charge_extra.setTextColor(CommuParkAct.this.getResColor(colorRes));
                    }
                    mParkHolder.battCount.setText("/" + mPark.total_charing_space);
                } else {
                    mParkHolder.ll_charge.setVisibility(View.INVISIBLE);
                }
            }

            // With no parking total, charging-station sites hide the parking block and others show
            // the unknown text. Otherwise free parking spaces color the count: 2 is green, 0 gray,
            // and a negative value red.
            int parkcount = mPark.total_parking_space;
            if (parkcount == 0) {
                if ("ChargingStation".equals(mPark.type)) {
                    mParkHolder.ll_park.setVisibility(View.GONE);
                } else {
                    mParkHolder.ll_park.setVisibility(View.VISIBLE);
                    mParkHolder.tv_park_extra.setText("");
                    mParkHolder.parkCount.setText(getContext().getResources().getString(R.string.unknow));
                }
            } else {
                mParkHolder.ll_park.setVisibility(View.VISIBLE);
                mParkHolder.tv_park_extra.setText("" + mPark.free_parking_space);
                int color = mPark.free_parking_space > 0 ? CommuParkAct.this.getResColor(R.color.map_green) : (mPark.free_parking_space == 0 ? CommuParkAct.this.getResColor(R.color.map_gray) : CommuParkAct.this.getResColor(R.color.map_red));
                mParkHolder.tv_park_extra.setTextColor(color);
            }
            Date date = new Date(System.currentTimeMillis());
            int hours = date.getHours();
            CDLog.debug("hours==>" + hours);
            // Fee text, checked in order: piles with a charging fee and a first price give the
            // current charging price; piles without a charging fee show free; no piles use the
            // parking fee mode or free; the remaining case, piles with a charging fee but no first
            // price, shows charging with unknown.
            if (mPark.is_has_pile && mPark.pile_fees != null && mPark.pile_fees.size() > 0
                    && mPark.pile_fees.get(0).total_price != null && mPark.is_charging_fee) {
                mParkHolder.cashType.setText(CommuParkAct.this.getResources().getString(R.string.batt));
                mParkHolder.parkCash.setText(getFeeMode(mPark.pile_fees));
            } else if (mPark.is_has_pile && !mPark.is_charging_fee) {
                mParkHolder.cashType.setText(CommuParkAct.this.getResources().getString(R.string.batt));
                mParkHolder.parkCash.setText(CommuParkAct.this.getResources().getString(R.string.free));
            } else if (!mPark.is_has_pile && mPark.is_fee) {
                mParkHolder.cashType.setText(CommuParkAct.this.getResources().getString(R.string.park_car));
                mParkHolder.parkCash.setText(getParkFeeMode(mPark));
            } else if (!mPark.is_has_pile && !mPark.is_fee) {
                mParkHolder.cashType.setText(CommuParkAct.this.getResources().getString(R.string.park_car));
                mParkHolder.parkCash.setText(CommuParkAct.this.getResources().getString(R.string.free));
            } else {
                mParkHolder.cashType.setText(CommuParkAct.this.getResources().getString(R.string.batt));
                mParkHolder.parkCash.setText(CommuParkAct.this.getResources().getString(R.string.unknow));
            }
            // The rating bar shows the same score the sort uses as its tiebreak.
            mParkHolder.parkComment.setRating(mPark.score);

            // Listeners are set again on every bind, so a recycled row always opens the park it
            // currently shows.
            mParkHolder.parkDetail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    Bundle bundle = new Bundle();
                    // The detail screen gets the id, the name, a parklist flag and the whole
                    // serialized park.
                    bundle.putInt("edconstants.extra.message.what", mPark.id);
                    bundle.putString("parkname", mPark.name);
                    bundle.putString("flags", "parklist");
                    bundle.putSerializable("edconstants.extra", mPark);
                    UIUtils.startActivity(CommuParkAct.this, ParkDetailsAct.class, false, bundle);
                }
            });

            mParkHolder.parkArround.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("edconstants.extra", mPark);
                    UIUtils.startActivity(CommuParkAct.this, ArroundPicsAct.class, false, bundle);
                }
            });

            //停车点进行导航
            mParkHolder.parkNavi.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Navigation targets the park's own coordinates through UIHelper.startNavi.
                    LatLonPoint latLonPoint = mPark.getLatLonPoint();
                    if (listener == null) {
                        listener = new MAMapNaviListener(getContext());
                    }
                    UIHelper.startNavi(CommuParkAct.this, latLonPoint, mPark);
                }
            });

            return convertView;
        }

        private String getParkFeeMode(ParkBatt.ParkItem mPark) {

            // Passes the day and night start, end and fee-mode values as parallel arrays to
            // StringUtils.getCurrTimeFee and falls back to the unknown string when that returns
            // empty.
            String mParkFeeMode = StringUtils.getCurrTimeFee(new String[]{mPark.day_start, mPark.night_start}, new String[]{mPark.daily_end, mPark.night_end}, new String[]{mPark.day_fee_mode, mPark.night_fee_mode});
            if (StringUtils.isEmpty(mParkFeeMode)) {
                mParkFeeMode = getContext().getResources().getString(R.string.unknow);
            }
            return mParkFeeMode;
        }

        /**
         * Copies the pile fee entries into parallel start, end and price arrays, index by index,
         * for StringUtils.getCurrTimeFee; an empty result gives an empty string, anything else
         * gets the unit suffix appended. getView only calls this after checking the list is
         * non-empty.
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
         * @param mParkHolder 重新设置站点信息
         * @param mPark       站点
         */
        private void setParkName(ViewHolder mParkHolder, ParkBatt.ParkItem mPark) {
            // Under construction takes priority over the recent badge, so one row never shows
            // both; the plain case hides the badge and uses the name with no leading padding.
            boolean showBuilding = StringUtils.isEquals("建设中", mPark.building_status);
            if (showBuilding) {
                mParkHolder.park_state.setBackgroundResource(R.drawable.list_construction);
                mParkHolder.park_state.setVisibility(View.VISIBLE);
                mParkHolder.parkName.setText(getParkName(mPark, true), TextView.BufferType.SPANNABLE);
            } else if (recentPark != null && recentPark.id == mPark.id) {
                mParkHolder.park_state.setBackgroundResource(R.drawable.list_recently);
                mParkHolder.park_state.setVisibility(View.VISIBLE);
                mParkHolder.parkName.setText(getParkName(mPark, false), TextView.BufferType.SPANNABLE);
            } else {
                mParkHolder.park_state.setVisibility(View.GONE);
                mParkHolder.parkName.setText(getParkName(mPark), TextView.BufferType.SPANNABLE);
            }

        }

        /**
         * Leads the name with an ordinary space plus one full-width space for the construction
         * badge or two for the recent badge, then adds open_range in corner brackets styled with
         * styleInner. Example: a 2-char prefix and name "A" give innerStartIndex 3, and open_range
         * "24h" makes the span cover characters 3 to 8.
         */
        private CharSequence getParkName(ParkBatt.ParkItem mPark, boolean isBuilding) {
            int innerStartIndex = -1;
            StringBuffer buffer = new StringBuffer();
            if (isBuilding) {
                buffer.append(" 　");
            } else {
                buffer.append(" 　　");
            }
            buffer.append(mPark.name);
            if (!StringUtils.isEmpty(mPark.open_range)) {
                innerStartIndex = buffer.length();
                buffer.append("【").append(mPark.open_range).append("】");
            }
            SpannableString styledText = new SpannableString(buffer);
            if (innerStartIndex != -1) {
                styledText.setSpan(new TextAppearanceSpan(CommuParkAct.this, R.style.styleInner), innerStartIndex, buffer.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            return styledText;
        }

        /**
         * Same as the badge version but without leading padding, so with name "A" and open_range
         * "24h" the styled span starts at index 1.
         */
        private SpannableString getParkName(ParkBatt.ParkItem mPark) {
            int innerStartIndex = -1;
            StringBuffer buffer = new StringBuffer();
            buffer.append(mPark.name);
            if (!StringUtils.isEmpty(mPark.open_range)) {
                innerStartIndex = buffer.length();
                buffer.append("【").append(mPark.open_range).append("】");
            }
            SpannableString styledText = new SpannableString(buffer);
            if (innerStartIndex != -1) {
                styledText.setSpan(new TextAppearanceSpan(CommuParkAct.this, R.style.styleInner), innerStartIndex, buffer.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            return styledText;
        }

        /**
         * Holds the child views of one row, stored as the row view's tag so getView can rebind
         * without new lookups.
         */
        public class ViewHolder {
            FontsTextView cashType;
            FontsTextView tv_park_extra;
            FontsTextView tv_charge_extra;
            LinearLayout parkNavi;
            FontsTextView parkName;
            FontsTextView parkCount;
            FontsTextView parkDistance;
            FontsTextView tv_total_operator;
            FontsTextView tv_park_operator;
            RatingBar parkComment;
            TextView parkCommCount;
            LinearLayout parkArround;
            FontsTextView battCount;
            FontsTextView parkAddress;
            FontsTextView parkCash;
            LinearLayout parkDetail;
            LinearLayout ll_charge;
            LinearLayout ll_operator;
            LinearLayout ll_self_operator;
            public LinearLayout ll_park;
            FontsTextView park_range;
            public ImageView iv_park_icon;
            public ImageView iv_charge_icon;
            public ImageView park_state;
            public ImageView park_rencently;
            public ImageView park_construction;
        }
    }

}
