/*
 * Loads parks within 3 km of the stored location and shows them in a vertical list, or fills the
 * FrameLayout rl_empty with a no-data, network-error or server-error view instead. The view is
 * inflated once and reused. onActivityCreated must follow onCreateView, because initView looks up
 * every child in that view and then sends the first request. setRefreshData sends the request
 * again. The parse and each failure callback decide which of the list, the more link and the
 * divider line are visible. Tapping the more link or the empty view opens CompanyParkListActivity.
 */
package com.alterex.eagle.company.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.maps.model.LatLng;
import com.alterex.eagle.PageViewURL;
import com.alterex.eagle.R;
import com.alterex.eagle.adapter.park.CompanyParkAdapter;
import com.alterex.eagle.base.NewBaseFragment;
import com.alterex.eagle.company.CompanyParkListActivity;
import com.alterex.eagle.constants.EdConstants;
import com.pelnodor.utils.ErrorType;
import com.alterex.eagle.http.task.DjHttpRespHandler;
import com.alterex.eagle.http.task.TaskMgr;
import com.alterex.eagle.model.ParkBatt;
import com.alterex.eagle.tools.JSONUtils;
import com.alterex.eagle.tools.UIUtils;
import com.alterex.eagle.view.VerticalListView;
import com.loopj.android.http.RequestParams;

import java.util.List;

/**
 * 附近桩碑界面
 *
 */
public class CompanyRecentParkFragment extends NewBaseFragment implements View.OnClickListener {

    /**
     * Kept across onCreateView calls so the fragment reuses one inflated layout; initView finds
     * every child view in it.
     */
    private View view;
    private VerticalListView lv_charging;
    private RelativeLayout rl_activity;
    private FrameLayout rl_empty;

    private CompanyParkAdapter parkAdapter;

    /**
     * Holds the most recently parsed items, which may be null or empty.
     */
    private List<ParkBatt.ParkItem> parkItemList;
    /**
     * Every state view added to rl_empty is given these params so it fills the container in both
     * directions.
     */
    private FrameLayout.LayoutParams layoutParams;
    private TextView tv_look_more_park;
    private View view_line;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // A View can have only one parent, so a reused view is first detached from its old
        // container; re-adding it while still attached would throw an IllegalStateException.
        if (view != null) {
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null) {
                parent.removeView(view);
            }
        } else {
            // A null root means the layout is not attached here, and its root layout params from
            // the container are not applied.
            view = inflater.inflate(R.layout.fragment_compant_charging, null);
        }
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initView has to run first, since initListener uses tv_look_more_park, which initView
        // finds.
        initView();
        initListener();
    }

    /**
     * This works only after onActivityCreated has run; before that, the views the callbacks touch
     * are still null.
     */
    public void setRefreshData() {
        requestCompanyParkList();
    }

    private void initListener() {
        tv_look_more_park.setOnClickListener(this);
    }

    private void initView() {
        lv_charging = (VerticalListView) view.findViewById(R.id.lv_announce_act);
        rl_activity = (RelativeLayout) view.findViewById(R.id.ll_activity);
        rl_empty = (FrameLayout) view.findViewById(R.id.fl_charge_endpop);
        view_line = view.findViewById(R.id.view_line);
        tv_look_more_park = (TextView) view.findViewById(R.id.tv_look_more_park);
        lv_charging.setPadding(0, 0, 0, 0);

        // This is created before the request is sent, because every callback that adds a state
        // view uses it.
        layoutParams = new FrameLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        requestCompanyParkList();
    }

    @Override
    protected void onEmpty(View v) {
        super.onEmpty(v);
        // Opens the same list screen as the more link.
        UIUtils.startActivity(getActivity(), CompanyParkListActivity.class, false, null);
    }

    /**
     * 请求右侧的数据
     */
    private void requestCompanyParkList() {
        // mLoacation is a shared static, so setting the default here also changes what other code
        // reads from it.
        if (EdConstants.mLoacation == null) {//默认为上海
            EdConstants.mLoacation = new LatLng(31.230416, 121.473701);
        }
        RequestParams params = new RequestParams();
        params.put("current_lng", EdConstants.mLoacation.longitude);
        params.put("current_lat", EdConstants.mLoacation.latitude);
        // Results are limited to 3 km around the point, and the distance_order flag is sent as the
        // string "0".
        params.put("kms_range", 3);
        params.put("distance_order", "0");//是否根据距离由近到远排序
        TaskMgr.doGet(getActivity(), PageViewURL.COMPANY_PARK_LIST, params, new DjHttpRespHandler(false) {
            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                // The placeholder is hidden before parsing. If parsing throws, the server error
                // view is shown in the placeholder.
                rl_empty.setVisibility(View.GONE);
                // A null parkBatt causes an exception when items is read, which also ends in the
                // server error view.
                try {
                    ParkBatt parkBatt = JSONUtils.fromJson(response, ParkBatt.class);
                    List<ParkBatt.ParkItem> list = parkBatt.items;
                    parkItemList = list;
                    // When the list is null or has no items, the more link and divider are hidden
                    // and the no-park layout is shown instead.
                    if (list != null && list.size() != 0) {
                        view_line.setVisibility(View.VISIBLE);
                        tv_look_more_park.setVisibility(View.VISIBLE);
                        resetRightList(parkItemList);
                    } else {
                        tv_look_more_park.setVisibility(View.GONE);
                        view_line.setVisibility(View.GONE);
                        rl_empty.setVisibility(View.VISIBLE);
                        // The container is cleared before each add so that repeated refreshes
                        // never stack several state views.
                        rl_empty.removeAllViews();
                        rl_empty.addView(getEmptyView(R.layout.no_park_data_company), layoutParams);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    rl_empty.setVisibility(View.VISIBLE);
                    rl_empty.removeAllViews();
                    rl_empty.addView(getServerErrowView(), layoutParams);
                }

            }


            @Override
            public void onFailure(Throwable ex) {
                super.onFailure(ex);
                // A general failure and a network error both show the plain error view; only
                // onServerError and a parse failure show the server error view.
                rl_empty.setVisibility(View.VISIBLE);
                rl_empty.removeAllViews();
                rl_empty.addView(getErrowView(), layoutParams);
            }

            @Override
            public void onServerError() {
                super.onServerError();
                rl_empty.setVisibility(View.VISIBLE);
                rl_empty.removeAllViews();
                rl_empty.addView(getServerErrowView(), layoutParams);
            }

            @Override
            public void onNetworkError(Context context, ErrorType error) {
                super.onNetworkError(context, error);
                rl_empty.setVisibility(View.VISIBLE);
                rl_empty.removeAllViews();
                rl_empty.addView(getErrowView(), layoutParams);

            }
        });

    }

    /**
     * 加载附近桩碑列表数据
     * @param parkBatt
     */
    private void resetRightList(List<ParkBatt.ParkItem> parkBatt) {
        // Each successful response builds a new adapter from the latest list instead of updating
        // the old one.
        parkAdapter = new CompanyParkAdapter(parkBatt,
                getActivity(), null);

        lv_charging.setAdapter(parkAdapter);
    }

    @Override
    public void onClick(View view) {
        // Only the more link is handled; clicks from any other view are ignored.
        switch (view.getId()) {
            case R.id.tv_look_more_park:
                UIUtils.startActivity(getActivity(), CompanyParkListActivity.class, false, null);
                break;
            default:
                break;
        }
    }
}
