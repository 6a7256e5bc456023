/*
 * Shows a paged list of company parks in a pull-to-refresh ListView, fetched over HTTP around
 * EdConstants.mLoacation. initView puts a loading overlay in rlCompany, requests page 1 and wires
 * the refresh handler. Pulling down resets pageId to 1 and replaces the list, while pulling up
 * increments pageId and appends. The shared pageId and isrefresh fields tie these paths together:
 * a page shorter than 10 items clears isrefresh, which blocks further pull-ups until a refresh
 * returns a full page. On any failure the overlay is swapped for an error view, and a failed
 * pull-up gives back its page number.
 */
package com.alterex.eagle.company;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.amap.api.maps.model.LatLng;
import com.alterex.eagle.PageViewURL;
import com.alterex.eagle.R;
import com.alterex.eagle.adapter.park.CompanyParkAdapter;
import com.alterex.eagle.base.BaseActivity;
import com.alterex.eagle.constants.EdConstants;
import com.pelnodor.utils.ErrorType;
import com.pelnodor.task.http.EightAsyncHttpResponseHandler;
import com.alterex.eagle.http.task.DjHttpRespHandler;
import com.alterex.eagle.http.task.TaskMgr;
import com.alterex.eagle.model.BaseViewModel;
import com.alterex.eagle.model.ParkBatt;
import com.alterex.eagle.tools.UIUtils;
import com.alterex.eagle.tools.ViewUtils;
import com.alterex.eagle.view.FontsTextView;
import com.alterex.eagle.view.LoadingPage;
import com.loopj.android.http.RequestParams;

import in.srain.cube.views.ptr.PtrDefaultHandler2;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.header.MaterialHeader;

import java.util.ArrayList;
import java.util.List;

public class CompanyParkListActivity extends BaseActivity {
    @BindView(R.id.gl_txt_right)
    FontsTextView gl_txt_right;
    @BindView(R.id.gl_right)
    ImageButton glRight;
    @BindView(R.id.tv_location)
    TextView tvLocation;
    @BindView(R.id.lv_company_park_list)
    ListView lvCompanyParkList;
    @BindView(R.id.ptr_layout)
    PtrFrameLayout pfl_refresh;
    @BindView(R.id.rl_company)
    RelativeLayout rlCompany;


    /**
     * Footer indicator kept in a field, while the header stays local to initParkRefresh; both are
     * built the same way.
     */
    private MaterialHeader refreshFooter;
    /**
     * Makes the loading overlay and the error views fill rlCompany. It is created in initView, so
     * it is null before that runs.
     */
    private LinearLayout.LayoutParams params;
    /**
     * Last page received, taken from the response list by an unchecked cast.
     */
    private List<ParkBatt.ParkItem> parkItemList;
    /**
     * Built for page 1 and reused to append later pages.
     */
    private CompanyParkAdapter parkAdapter;
    /**
     * One-based page counter that is sent to the server as offset.
     */
    private int pageId = 1;
    /**
     * Gates pull-up loading. It is true while the last page held at least 10 items.
     */
    private boolean isrefresh = true;
    /**
     * Used only to delay refreshComplete through postDelayed; handleMessage adds nothing to the
     * default.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    /**
     * Returns SUCCEED at once; this screen shows its own loading state through mLoading, added to
     * rlCompany in initView.
     */
    @Override
    protected LoadingPage.LoadResult load() {
        return LoadingPage.LoadResult.SUCCEED;
    }

    @Override
    public int getLayout() {
        return R.layout.activity_company_park_list;
    }

    @Override
    public View initView(View mLoadedView) {
        // Back icon and title; 0 is passed for the second icon argument.
        assignEvent(R.drawable.back_more_btn_nav, 0,
                getResources().getString(R.string.company_park_list_title));
        glRight.setVisibility(View.GONE);
        gl_txt_right.setVisibility(View.GONE);
        params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        // mLoading covers rlCompany until a response removes it.
        rlCompany.addView(mLoading, params);
        // The first load is sent as a pull (isPull true) while pageId is still 1, so onSuccess
        // takes the replace branch and resetRightList builds a new adapter.
        searchParkPiles(EdConstants.mLoacation, PageViewURL.COMPANY_PARK_LIST, pfl_refresh,
                false, true);
        initParkRefresh();
        tvLocation.setText(EdConstants.mLocalState);
        initListener();
        return mLoadedView;
    }

    private void initListener() {
        // gl_right is the only view given this listener. onClick opens SearchCompanyActivity with
        // "is.intent.key" set to 1 when it is tapped.
        glRight.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        // The base activity's click handling runs first, and then the right-button case.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.gl_right:
                Bundle bundle = new Bundle();
                bundle.putInt("is.intent.key", 1);
                UIUtils.startActivity(this, SearchCompanyActivity.class, false, bundle);
                break;

        }
    }

    /**
     * 下拉刷新和上拉加载
     */
    private void initParkRefresh() {
        // Header and footer are separate MaterialHeader instances. Each is also registered as a UI
        // handler so that it reacts to the pull progress.
        MaterialHeader refreshHead = UIUtils.getRefreshView(this, pfl_refresh);
        pfl_refresh.setHeaderView(refreshHead);
        pfl_refresh.addPtrUIHandler(refreshHead);
        refreshFooter = UIUtils.getRefreshView(this, pfl_refresh);
        pfl_refresh.setFooterView(refreshFooter);
        pfl_refresh.addPtrUIHandler(refreshFooter);
        pfl_refresh.setPtrHandler(new PtrDefaultHandler2() {
            @Override
            public void onLoadMoreBegin(PtrFrameLayout frame) {
                // The page is advanced before the request. If the request fails, the error
                // callbacks decrement it again: for example, pageId goes from 2 to 3 on pull-up,
                // the request fails, and pageId is back at 2 for the next try.
                pageId++;
                searchParkPiles(EdConstants.mLoacation, PageViewURL.COMPANY_PARK_LIST,
                        pfl_refresh, false, false);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Going back to page 1 makes resetRightList build a new adapter instead of
                // appending.
                pageId = 1;
                searchParkPiles(EdConstants.mLoacation, PageViewURL.COMPANY_PARK_LIST,
                        CompanyParkListActivity.this.pfl_refresh, false, true);
            }

            @Override
            public boolean checkCanDoLoadMore(PtrFrameLayout frame, View content, View footer) {
                // Pull-up starts only while isrefresh is true and the content can scroll up no
                // further.
                return isrefresh ? PtrDefaultHandler2.checkContentCanBePulledUp(frame, content, footer) : false;
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                return PtrDefaultHandler2.checkContentCanBePulledDown(frame, content, header);
            }
        });
    }

    /**
     * 网络连接和返回的网络数据
     *
     * @param destLat
     * @param pvu
     * @param pfl_refresh
     * @param isFirst
     * @param isPull
     */
    private void searchParkPiles(LatLng destLat, PageViewURL pvu, final PtrFrameLayout pfl_refresh,
                                 final boolean isFirst, final boolean isPull) {
        RequestParams requestParams = new RequestParams();
        // Without a known location, a fixed coordinate is used so that the request is still sent.
        if (destLat == null) {
            destLat = new LatLng(31.230416, 121.473701);
        }
        requestParams.put("current_lng", destLat.longitude);
        requestParams.put("current_lat", destLat.latitude);
        // A limit of 10 matches the threshold in resetRightList, where a page of fewer than 10
        // items is taken as the last one.
        requestParams.put("limit", 10);
        // offset carries the page number itself, not an item count: page 3 sends 3.
        requestParams.put("offset", pageId);
        requestParams.put("kms_range", "9999");
        requestParams.put("distance_order", "0");
        TaskMgr.doGet(this, pvu, requestParams, new DjHttpRespHandler(true) {
            @Override
            public void onNetworkError(Context context, ErrorType error) {
                super.onNetworkError(context, error);
                // Every call in this class passes isFirst false, so this rollback happens only
                // after a failed pull-up, where isPull is false.
                if (!isFirst && !isPull) pageId--;
                pfl_refresh.refreshComplete();
                rlCompany.removeView(mLoading);
                rlCompany.addView(getErrowView(), params);
            }

            @Override
            public void onSuccess(List<? extends BaseViewModel> list) {
                super.onSuccess(list);
                // Removes the overlay from rlCompany and then from whatever other parent still
                // holds it, so mLoading can be added again later.
                rlCompany.removeView(mLoading);
                ViewUtils.removeSelfFromParent(mLoading);
                // The refresh indicator stops 500 ms after the data arrives, not at once.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        pfl_refresh.refreshComplete();
                    }
                }, 500);
                // Static flag on EightAsyncHttpResponseHandler, cleared on every successful
                // response before the list is handled.
                EightAsyncHttpResponseHandler.mIsService = false;
                try {
                    // Any exception thrown in this block, including one from resetRightList, is
                    // printed and swallowed, and the list is left as it was.
                    parkItemList = (List<ParkBatt.ParkItem>) list;
                    //下拉刷新的ListView滑动，有数据或无数据
                    if (isPull && !isFirst) {
                        // A refresh that returns nothing still resets the list with an empty one.
                        // Because pageId is 1, this builds a new empty adapter, clears the shown
                        // parks and sets isrefresh false, since 0 is less than 10.
                        if (list != null && list.size() != 0) {
                            resetRightList(parkItemList);
                        } else {
                            resetRightList(new ArrayList<ParkBatt.ParkItem>());
                        }
                        //上拉加载的ListView滑动，有数据或无数据
                    } else if (!isPull && !isFirst) {
                        if (lvCompanyParkList.getFooterViewsCount() > 0) {
                            isrefresh = true;
                        }
                        // A non-empty page is appended. An empty page leaves the rows untouched
                        // and turns pull-up off, and pageId keeps the value that was sent.
                        if (list != null && list.size() != 0) {
                            isrefresh = true;
                            resetRightList(parkItemList);
                        } else {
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
                // Same rollback as for a network error, but the server-error view is shown
                // instead.
                if (!isFirst && !isPull) pageId--;
                pfl_refresh.refreshComplete();
                rlCompany.removeView(mLoading);
                rlCompany.addView(getServerErrowView(), params);
            }

            @Override
            public void onFailure(Throwable ex) {
                super.onFailure(ex);
                // Same rollback and error view as for a network error, for any other request
                // failure.
                if (!isFirst && !isPull) pageId--;
                pfl_refresh.refreshComplete();
                rlCompany.removeView(mLoading);
                rlCompany.addView(getErrowView(), params);
            }
        });
    }

    @Override
    protected void onNetWork(View v) {
        super.onNetWork(v);
        // mLoading is detached from any parent first, because a View can have only one parent and
        // addView throws if it already has one.
        ViewUtils.removeSelfFromParent(mLoading);
        rlCompany.addView(mLoading, params);
        // Reloads from page 1 as a pull, so the list is rebuilt instead of appended to.
        pageId = 1;
        searchParkPiles(EdConstants.mLoacation, PageViewURL.COMPANY_PARK_LIST, pfl_refresh,
                false, true);
    }

    @Override
    public void onServiceWork(View v) {
        super.onServiceWork(v);
        rlCompany.addView(mLoading, params);
        // Same reload as in onNetWork: page 1, taking the replace path.
        pageId = 1;
        searchParkPiles(EdConstants.mLoacation, PageViewURL.COMPANY_PARK_LIST, pfl_refresh,
                false, true);
    }

    /**
     * 用返回的数据刷新列表
     *
     * @param parkItemList
     */
    private void resetRightList(List<ParkBatt.ParkItem> parkItemList) {
        // Appends when an adapter exists and this is not page 1. Otherwise a new adapter is
        // created and set on the ListView, which discards the old rows.
        if (parkAdapter != null && pageId != 1) {
            parkAdapter.addAll(parkItemList);
            // For example, a page of 10 items sets isrefresh true and leaves pull-up enabled,
            // while a page of 7 sets it false and stops further pull-ups.
            if (parkItemList.size() < 10) {
                isrefresh = false;
            } else {
                isrefresh = true;
            }
        } else {
            parkAdapter = new CompanyParkAdapter(parkItemList, this, null);
            lvCompanyParkList.setAdapter(parkAdapter);
            // The same size rule applies to a freshly built list, so a first page of fewer than 10
            // items disables pull-up at once.
            if (parkItemList.size() < 10) {
                isrefresh = false;
            } else {
                isrefresh = true;
            }
        }
    }

}
