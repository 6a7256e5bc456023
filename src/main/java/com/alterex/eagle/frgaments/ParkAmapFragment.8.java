package com.alterex.eagle.frgaments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.LatLng;
import com.google.gson.Gson;
import com.alterex.eagle.PageViewURL;
import com.alterex.eagle.R;
import com.alterex.eagle.activities.MainActivity;
import com.alterex.eagle.amap.BikePoiOverlay;
import com.alterex.eagle.amap.OnLocationGetListener;
import com.alterex.eagle.amap.pointculster.ClusterClickListener;
import com.alterex.eagle.amap.pointculster.ClusterOverlay;
import com.alterex.eagle.constants.EdConstants;
import com.pelnodor.utils.ErrorType;
import com.alterex.eagle.http.task.DjHttpRespHandler;
import com.alterex.eagle.http.task.TaskMgr;
import com.alterex.eagle.model.BaseViewModel;
import com.alterex.eagle.model.ChargeOrders;
import com.alterex.eagle.model.DialogContent;
import com.alterex.eagle.model.RecommendActs;
import com.alterex.eagle.personal.scancharge.ScanChargeAct;
import com.alterex.eagle.service.ActsActivity;
import com.alterex.eagle.service.ActsDetailsAct;
import com.alterex.eagle.tools.DialogUtils;
import com.alterex.eagle.tools.PermissionUtils;
import com.alterex.eagle.tools.SPUtils;
import com.alterex.eagle.tools.StringUtils;
import com.alterex.eagle.tools.UIUtils;
import com.alterex.eagle.tools.ViewUtils;
import com.alterex.eagle.view.FontsTextView;
import com.alterex.eagle.view.RecommendActsViewPager;
import com.alterex.eagle.view.map.FilterView;
import com.loopj.android.http.RequestParams;
import com.tendcloud.tenddata.TCAgent;
import java.util.List;
import org.json.JSONObject;

/**
 * 地图Fragment
 */

public class ParkAmapFragment extends Fragment implements OnLocationGetListener, AMap.OnMapLoadedListener, ClusterClickListener, View.OnClickListener, MainActivity.OnTouchAmapFragmentListener, BikePoiOverlay.OnBikeMarkerClickListener {

    private AMap aMap;
    private View actView;
    private List<RecommendActs.ItemsBean> actsList;
    private RecommendActsViewPager acts_viewpager;
    private AlertDialog alertDialog;
    private Button btn_look_more;
    private boolean flag;
    public FilterView fv;
    private ImageView image_acts_close;
    private LinearLayout ll_view_dot;
    private View mLoading;
    private ClusterOverlay mPoiCloudOverlay;
    private BikePoiOverlay mPoiOverlay;
    private LatLng myLocation;
    private ChargeOrders.ChargeOrder order;
    private RelativeLayout.LayoutParams params;
    private Bundle recordBundle;
    private RelativeLayout rl_acts_empty;
    private RelativeLayout rl_acts_view;
    private RelativeLayout rl_bike;
    private RelativeLayout rl_car;
    private RelativeLayout rl_main;
    private RelativeLayout rl_park_view;
    private boolean isFirst = true;
    private Class<? extends Activity> mScanCharge = ScanChargeAct.class;
    private int bikeFlag = 0;
    private boolean isLocation = false;
    private boolean isToday = false;

    /**
     * 检查f当前充电状态-----充电
     */

    protected void checkStateTaskCharging() {
        // Detach the loading view first. Each poll re-adds it, and adding a view that still has a
        // parent throws.
        ViewUtils.removeSelfFromParent(mLoading);
        if (mLoading == null) {
            initLoad();
        }
        // This uses the RelativeLayout.LayoutParams field. The local RequestParams declared on the
        // next line shadows it only from that point on.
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
                int end_state = jo.optInt("end_state");
                String state = jo.optString("state");
                // && binds tighter than ||, so the ready state enters this branch whatever the
                // empty check says. optString does not return null, so equals is never called on
                // null.
                if (StringUtils.isEmpty(state) == false && state.equals(getString(R.string.charge_order_request)) || state.equals(getString(R.string.charge_order_ready))) {
                    // When ready arrives while flag is set, clear the flag and drop any pending
                    // poll, so only the one posted below remains.
                    if (state.equals(getString(R.string.charge_order_ready))) {
                        if (flag) {
                            flag = false;
                            handler.removeCallbacksAndMessages(null);
                        }
                    } else {
                        UIUtils.showToastSafe("2131165724");
                    }
                    // Request and ready are transient states, so poll again every 3000 ms until
                    // another state stops it.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            checkStateTaskCharging();
                        }
                    }, 3000);
                } else if (StringUtils.isEmpty(state) == false && state.equals("预约成功")) {
                    // A successful reservation hands the parsed order to the scan-charge screen.
                    // recordBundle must be assigned before this state can arrive. Nothing is
                    // re-posted here, so polling ends.
                    Gson gson = new Gson();
                    order = gson.fromJson(jo.toString(), ChargeOrders.ChargeOrder.class);
                    recordBundle.putSerializable("Order", order);
                    recordBundle.putBoolean("isPwd", true);
                    UIUtils.startActivity(getActivity(), mScanCharge, false, recordBundle);
                } else if (end_state != 6 && getString(R.string.charge_order_end).equals(state)) {
                    // An end with end_state other than 6 stops polling. An end with end_state 6
                    // matches none of the later branches, so nothing is shown and no new poll is
                    // posted.
                    handler.removeCallbacksAndMessages(null);
                    UIUtils.showToastSafe(R.string.connection_exception);
                } else if (getString(R.string.charge_order_charging).equals(state)) {
                    UIUtils.showToastSafe(R.string.charge_ing);
                    // Charging has begun: keep the parsed order and stop polling.
                    Gson gson = new Gson();
                    order = gson.fromJson(jo.toString(), ChargeOrders.ChargeOrder.class);
                    handler.removeCallbacksAndMessages(null);
                } else if (flag == false && getString(R.string.charge_order_failure).equals(state)) {
                    // Failure splits on flag. While flag is false a generic connection message is
                    // shown; otherwise the server's end_note is shown, and only when it is
                    // non-empty.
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
        // isToday is set whenever this overlay is built; startCityFilter resets it.
        isToday = true;
        actView = getActivity().getLayoutInflater().inflate(R.layout.acts_viewpager, null);
        actView.setLayoutParams(new RelativeLayout.LayoutParams(getScreenWidth(), getScreenHeight()));
        // ARGB with alpha 0xb3 = 179 of 255, roughly 70 % opaque black behind the cards.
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
        // The list is already in hand, so the card pager is shown directly, without the empty
        // placeholder.
        rl_acts_empty.setVisibility(View.GONE);
        acts_viewpager.setVisibility(View.VISIBLE);
        actsList = (List) list;
        renderResultActs(actsList);
        // Tapping the backdrop or the close icon removes the overlay. Each call inflates a new
        // overlay and adds it to rl_main.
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
     * Same overlay as setFirstLayout, but it is added at once and filled in when the
     * recommendation request returns.
     */
    public void setActsLayout() {
        isToday = true;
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
     * Compares the saved filter city with the located city and sends message 20 only when they
     * differ.
     */
    private void startCityFilter() {
        isToday = false;
        String cityString = SPUtils.getStringOr(FilterView.DIVISION_DEFAULT + "city_name", EdConstants.mLocalCity);
        int cityLength = cityString.length();
        String localCityName = EdConstants.mLocalCity;
        int newCityLength = localCityName.length();
        // An empty saved name skips the comparison. The lengths above are computed before this
        // check.
        if (cityString.equals("")) {
            return;
        } else {
            // The names may differ only by the "市" suffix, so it is appended to the shorter one:
            // "北京" and "北京市" then compare equal. Names of equal length are compared as they are.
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

    public void startRecommendActsTask(PageViewURL pvu) {
        TaskMgr.doGet(getActivity(), pvu, null, new DjHttpRespHandler(true) {
            @Override
            public void onSuccess(List<? extends BaseViewModel> list) {
                super.onSuccess(list);
                // A null or empty result shows the empty placeholder instead of the pager.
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
     * Does nothing for a null or empty list. Dots are added one per item, so ll_view_dot is
     * expected to start empty, which holds for a freshly inflated overlay.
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
                    // Keep exactly the dot at the selected page index highlighted.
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
                    // Only items whose kind is "Activity" open a detail screen; kind must not be
                    // null.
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
     * Adds one indicator dot per item, with the first one selected. The 20 px left padding spaces
     * the dots apart.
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
     * Car or bike help text is chosen by which panel is visible. If neither is visible, the
     * layout's own text stays.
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
        // The custom view is set after show(), replacing the content AlertDialog installs when it
        // is shown.
        alertDialog.setContentView(view);
        WindowManager.LayoutParams lp = alertDialog.getWindow().getAttributes();
        lp.dimAmount = 0.6f;
        // The dialog takes 80 % of the screen width, e.g. 1080 px gives 864 px.
        lp.width = (int) (getScreenWidth() * 0.8);
        alertDialog.getWindow().setAttributes(lp);
        alertDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        getActivity().getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    }

    /**
     * 0 zooms out and 1 zooms in by one whole level, clamped to the map's min and max; any other
     * value only resets the menu. Zoom is truncated first: 12.7 gives 11 out or 13 in.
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
     * The right button opens the app settings page so location permission can be granted. The left
     * button has no action here.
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
                PermissionUtils.setmActivity(getActivity());
                PermissionUtils.startAppSettings();
            }
        };
        DialogUtils.showChargeDialog(getActivity(), content, null, chargeDialogInfo);
    }

    /**
     * Without all location permissions it only shows the settings prompt. Otherwise overlays and
     * markers are cleared before a new single fix is requested.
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
            // With a previous fix and isLocation set, relocate for the active mode (bike or car)
            // and refresh the activity list. Otherwise just locate again.
            if (myLocation != null && isLocation) {
                removeLocation();
                if (rl_bike.getVisibility() == View.VISIBLE) {
                    if (mPoiOverlay != null) {
                        mPoiOverlay.removeAll();
                        aMap.clear();
                    }
                    hideBikeMarker();
                    bikeFlag = 1;
                    startSingleLocate();
                } else if (rl_car.getVisibility() == View.VISIBLE) {
                    if (mPoiCloudOverlay != null) {
                        mPoiCloudOverlay.flag = 3;
                        mPoiCloudOverlay.onDestroy();
                        aMap.clear();
                    }
                    hideMarkerAndView();
                    isFirst = true;
                    startSingleLocate();
                    handler.sendEmptyMessage(6);
                }
                startActsTask(PageViewURL.ACTS_LIST);
            } else {
                removeLocation();
                startSingleLocate();
            }
        }
    }
}
