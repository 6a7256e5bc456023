/*
 * Shows parking results for a keyword passed in the intent bundle, together with a position. It
 * searches PARKING_AREAS_ALL within RANGER kilometres in pages of ten. onCreate binds the views
 * first, then reads the bundle, which fills the input and the position. Next it starts the first
 * request and wires pull-down refresh and pull-up load-more. Each request response clears the
 * overlays through defaultView. It then either fills or extends the list, or shows a network or
 * server error page whose retry button reloads from page 1. pageId and isrefresh are shared by
 * every request: pageId picks the page, and isrefresh allows or blocks further load-more.
 */
package com.alterex.eagle.company;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.amap.api.maps.model.LatLng;
import com.alterex.eagle.PageViewURL;
import com.alterex.eagle.R;
import com.alterex.eagle.adapter.park.CompanyParkAdapter;
import com.alterex.eagle.amap.PositionEntity;
import com.alterex.eagle.constants.EdConstants;
import com.pelnodor.utils.ErrorType;
import com.alterex.eagle.http.task.DjHttpRespHandler;
import com.alterex.eagle.http.task.TaskMgr;
import com.alterex.eagle.model.BaseViewModel;
import com.alterex.eagle.model.ParkBatt;
import com.alterex.eagle.tools.UIUtils;
import com.alterex.eagle.tools.ViewUtils;
import com.loopj.android.http.RequestParams;

import in.srain.cube.views.ptr.PtrDefaultHandler2;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.header.MaterialHeader;

import java.util.ArrayList;
import java.util.List;

public class SearchCompanyResultActivity extends Activity implements View.OnClickListener {

    @BindView(R.id.ibtn_back)
    ImageButton ibtnBack;
    @BindView(R.id.et_search_des)
    EditText etSearchDes;
    @BindView(R.id.tv_location)
    TextView tvLocation;
    @BindView(R.id.lv_company_park_list)
    ListView lvCompanyParkList;
    @BindView(R.id.ptr_layout)
    PtrFrameLayout pfl_refresh; // 下拉刷新控件
    @BindView(R.id.rl_search_company_result)
    RelativeLayout rlSearchCompanyResult;

    private PositionEntity searchEntity;
    private String keyword;
    /**
     * Search radius sent as kms_range.
     */
    private int RANGER = 5; // 搜索范围
    /**
     * Page number starting at 1; load-more raises it and refresh or retry resets it to 1.
     */
    private int pageId = 1;// 第几页
    private List<ParkBatt.ParkItem> parkAllList;
    private CompanyParkAdapter parkAdapter;
    private View listBottomPark;  //底布局

    private MaterialHeader refreshFooter; // 刷新底部布局
    /**
     * Cleared when a page returns fewer than ten items, which turns off pull-up loading.
     */
    private boolean isrefresh = true;
    private View netView;
    private View loadingView;
    private View emptyView;
    private LinearLayout.LayoutParams params;
    private View serverErrowView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_company_result);
        // Must run before getBundle, which writes into the bound input field.
        ButterKnife.bind(this);
        // Sets searchEntity, which initView's first request reads, so it has to come first.
        getBundle();
        initView();
        initParkRefresh();
        initListener();
        tvLocation.setText(EdConstants.mLocalState);

    }


    private void initParkRefresh() {

        // Header and footer are separate views from the same factory. Each is registered as a UI
        // handler so it follows the pull state.
        MaterialHeader refreshHead = UIUtils.getRefreshView(this, pfl_refresh);
        pfl_refresh.setHeaderView(refreshHead);
        pfl_refresh.addPtrUIHandler(refreshHead);

        refreshFooter = UIUtils.getRefreshView(this, pfl_refresh);
        pfl_refresh.setFooterView(refreshFooter);
        pfl_refresh.addPtrUIHandler(refreshFooter);


        pfl_refresh.setPtrHandler(new PtrDefaultHandler2() {

            @Override
            public void onLoadMoreBegin(PtrFrameLayout frame) {
                // Asks for the next page. The error handlers step pageId back, so a failed page is
                // requested again on the next pull.
                pageId = pageId + 1;
                startSearchTask(searchEntity.getLatlng(), PageViewURL.PARKING_AREAS_ALL, RANGER);//底部刷新

            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                pageId = 1;
                startSearchTask(searchEntity.getLatlng(), PageViewURL.PARKING_AREAS_ALL, RANGER);//顶部刷新
            }

            @Override
            public boolean checkCanDoLoadMore(PtrFrameLayout frame, View content, View footer) {
                // Blocks pull-up entirely once the last short page has arrived.
                return isrefresh ? PtrDefaultHandler2.checkContentCanBePulledUp(frame, content, footer) : false;
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                return PtrDefaultHandler2.checkContentCanBePulledDown(frame, content, header);
            }

        });
    }


    private void initView() {

        listBottomPark = UIUtils.inflate(R.layout.list_bottom_park);//底布局
        // Network error page; its retry button restarts from page 1.
        netView = View.inflate(SearchCompanyResultActivity.this, R.layout.loading_page_error, null);
        netView.findViewById(R.id.page_bt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pageId = 1;
                startSearchTask(searchEntity.getLatlng(), PageViewURL.PARKING_AREAS_ALL, RANGER);//重新加载
            }
        });
        emptyView = View.inflate(SearchCompanyResultActivity.this, R.layout.no_data_new_park, null);
        // Server error page, with the same page-1 retry as the network error page.
        serverErrowView = View.inflate(SearchCompanyResultActivity.this, R.layout.no_server_error, null);
        serverErrowView.findViewById(R.id.page_bt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pageId = 1;
                startSearchTask(searchEntity.getLatlng(), PageViewURL.PARKING_AREAS_ALL, RANGER);//重新加载
            }
        });
        params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        loadingView = ViewUtils.getLoadingView();
        // Covers the result area with a loading view until the first response; defaultView removes
        // it.
        rlSearchCompanyResult.addView(loadingView, params);
        startSearchTask(searchEntity.getLatlng(), PageViewURL.PARKING_AREAS_ALL, RANGER);//首次加载
    }

    private void getBundle() {
        // getExtras() is assumed non-null; the search screen always starts this activity with a
        // bundle.
        searchEntity = (PositionEntity) getIntent().getExtras().getSerializable("point");
        keyword = getIntent().getExtras().getString("keyword");
        if (searchEntity == null) {
            // A missing position, such as when the search screen had no location fix, falls back
            // to a fixed coordinate.
            searchEntity = new PositionEntity(31.230416, 121.473701);
        }
        etSearchDes.setText(keyword);
        // Puts the cursor at the end of the keyword; a null keyword leaves the cursor where it is.
        if (keyword != null) {
            etSearchDes.setSelection(keyword.length());
        }

    }

    private void initListener() {
        ibtnBack.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ibtn_back:
                finish();
                break;
        }
    }


    private void startSearchTask(LatLng destLat, final PageViewURL pvu, int range) {
        if (destLat == null) {
            // Same fixed fallback as getBundle, used when the entity has no LatLng.
            destLat = new LatLng(31.230416, 121.473701);
        }
        RequestParams requestParams = new RequestParams();
        requestParams.put("name", keyword);
        requestParams.put("current_lng", destLat.longitude);
        requestParams.put("current_lat", destLat.latitude);
        requestParams.put("kms_range", range);
        requestParams.put("limit", 10);
        // "offset" carries the page number, not an item count. Page 3 sends offset=3 with
        // limit=10.
        requestParams.put("offset", pageId);
        TaskMgr.doGet(this, pvu, requestParams, new
                DjHttpRespHandler(true) {

                    @Override
                    public void onSuccess(List<? extends BaseViewModel> list) {
                        super.onSuccess(list);
                        // Clears every overlay and ends any running refresh animation before the
                        // list is updated.
                        defaultView();
                        if (PageViewURL.PARKING_AREAS_ALL.equals(pvu) || PageViewURL.PARKING_AREAS_BIKE_ALL.equals(pvu)) {
                            // Other endpoints leave the list untouched; only the two parking URLs
                            // are handled. The items are copied into a new list before being
                            // passed to resetRightList.
                            parkAllList = (List<ParkBatt.ParkItem>) list;
                            List<ParkBatt.ParkItem> itemList = new ArrayList<>();
                            if (parkAllList != null && parkAllList.size() > 0) {
                                for (int i = 0; i < parkAllList.size(); i++) {
                                    itemList.add(parkAllList.get(i));
                                }
                            } else if (pageId == 1) {
                                // Only an empty first page shows the no-results toast. An empty
                                // later page just ends paging in resetRightList.
                                UIUtils.showToastSafe("搜索不到的站点");
                            }

                            resetRightList(itemList);
                        }
                    }

                    @Override
                    public void onNetworkError(Context context, ErrorType error) {
                        super.onNetworkError(context, error);
                        // Steps back a failed load-more, so a failure on page 3 leaves pageId at
                        // 2. Page 1 is never lowered.
                        if (pageId > 1) pageId = pageId - 1;
                        defaultView();
                        // Removing before adding keeps the error view from being added twice.
                        rlSearchCompanyResult.removeView(netView);
                        rlSearchCompanyResult.addView(netView, params);
                    }

                    @Override
                    public void onFailure(Throwable ex) {
                        super.onFailure(ex);
                        if (pageId > 1) pageId = pageId - 1;
                        defaultView();
                        rlSearchCompanyResult.removeView(netView);
                        rlSearchCompanyResult.addView(netView, params);
                    }

                    @Override
                    public void onServerError() {
                        super.onServerError();
                        if (pageId > 1) pageId = pageId - 1;
                        defaultView();
                        rlSearchCompanyResult.removeView(serverErrowView);
                        // The server error page replaces the list area, like the network error
                        // page, but with its own layout.
                        rlSearchCompanyResult.addView(serverErrowView, params);
                    }
                });
    }

    private void defaultView() {
        // Each removeView is a no-op for a view that is not attached, so this is safe to call
        // after any response.
        rlSearchCompanyResult.removeView(loadingView);
        rlSearchCompanyResult.removeView(netView);
        rlSearchCompanyResult.removeView(serverErrowView);
        rlSearchCompanyResult.removeView(emptyView);
        pfl_refresh.refreshComplete();
    }


    /**
     * 刷新右侧列表
     */
    private void resetRightList(List<ParkBatt.ParkItem> parkItemList) {

        // An empty first page shows the empty view. An empty later page goes to the else branch,
        // which adds nothing, shows the footer and stops load-more.
        if (parkItemList.size() == 0 && pageId == 1) {
            rlSearchCompanyResult.addView(emptyView);
        } else {
            // A refresh or the first load replaces the adapter, which drops earlier pages; later
            // pages are appended below.
            if (parkAdapter == null || pageId == 1) {
                parkAdapter = new CompanyParkAdapter(parkItemList, this, keyword);
                lvCompanyParkList.setAdapter(parkAdapter);
                try {
                    // Removing first keeps the end-of-list footer from being added twice across
                    // pages.
                    lvCompanyParkList.removeFooterView(listBottomPark);//底布局
                } catch (Exception ex) {

                }
                // A page shorter than the limit of 10 is taken as the last one. For example, 7
                // items show the footer and set isrefresh false, and 10 items keep load-more on.
                if (parkItemList.size() < 10) {
                    lvCompanyParkList.addFooterView(listBottomPark);
                    isrefresh = false;
                } else {
                    isrefresh = true;
                }
            } else {
                parkAdapter.addAll(parkItemList);
                try {
                    lvCompanyParkList.removeFooterView(listBottomPark);//底布局
                } catch (Exception ex) {

                }
                if (parkItemList.size() < 10) {
                    lvCompanyParkList.addFooterView(listBottomPark);
                    isrefresh = false;
                } else {
                    isrefresh = true;
                }
            }

        }

    }


}
