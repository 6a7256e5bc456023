package com.alterex.eagle.frgaments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.HandlerThread;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.google.gson.Gson;
import com.alterex.eagle.PageViewURL;
import com.alterex.eagle.R;
import com.alterex.eagle.activities.MainActivity;
import com.alterex.eagle.amap.BikePoiOverlay;
import com.alterex.eagle.amap.LocationTask;
import com.alterex.eagle.amap.OnLocationGetListener;
import com.alterex.eagle.amap.PositionEntity;
import com.alterex.eagle.amap.RouteTask;
import com.alterex.eagle.amap.pointculster.ClusterClickListener;
import com.alterex.eagle.amap.pointculster.ClusterOverlay;
import com.alterex.eagle.constants.EdConstants;
import com.pelnodor.utils.ErrorType;
import com.pelnodor.task.http.EightAsyncHttpResponseHandler;
import com.alterex.eagle.http.task.DjHttpRespHandler;
import com.alterex.eagle.http.task.TaskMgr;
import com.alterex.eagle.model.ChargeOrders;
import com.alterex.eagle.model.NewParkItem;
import com.alterex.eagle.personal.scancharge.AppointmentChargeActivity;
import com.alterex.eagle.personal.scancharge.ChargeStyleActivity;
import com.alterex.eagle.personal.scancharge.ChargingNewActivity;
import com.alterex.eagle.personal.scancharge.ScanChargeAct;
import com.alterex.eagle.tools.PermissionUtils;
import com.alterex.eagle.tools.SPUtils;
import com.alterex.eagle.tools.UIUtils;
import com.alterex.eagle.tools.ViewUtils;
import com.alterex.eagle.view.map.FilterView;
import com.loopj.android.http.RequestParams;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A map fragment that shows parking and charging points on an AMap MapView. Its charge button icon
 * and target activity follow the state of the user's latest charge order, and location updates
 * drive the camera and the choice between car and bike requests.
 */
public class ParkAmapFragment extends Fragment implements
        OnLocationGetListener, AMap.OnMapLoadedListener, ClusterClickListener, View.OnClickListener,
        MainActivity.OnTouchAmapFragmentListener, BikePoiOverlay.OnBikeMarkerClickListener {

    private boolean isFirst = true;

    /**
     * Posts message 6 to the main handler. onLocationGet removes both this runnable and any queued
     * message 6, so this path only matters when no location arrives first.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            handler.sendEmptyMessage(6);
        }
    };

    private ClusterOverlay mPoiCloudOverlay;

    private AMap aMap;

    private MapView mapView;

    private View mLoading;

    private LocationTask mLocationTask;
    private CameraUpdate cameraUpate;
    private CameraUpdate cameraSixteen;

    private RelativeLayout rl_car;
    private RelativeLayout rl_bike;
    private RelativeLayout rl_main;
    private MainActivity mAct;
    private boolean isScan;



    private LatLng mStartPosition;
    public FilterView fv;
    private ListView find_park_list;
    //充电桩相关
    private ImageButton btnCharge;
    private ImageButton btnChargeBolt;
    public RelativeLayout btnChargeBg;

    private ChargeOrders.ChargeOrder order;
    private Bundle recordBundle;
    private Class<? extends Activity> mScanCharge = ScanChargeAct.class;
    /**
     * STATE is either "default" or the state text of the latest order. setCharingIcon compares it
     * with resource strings and the literal "预约成功", so it must match those texts exactly.
     */
    private String STATE = "default";

    private boolean isChargingAct;
    private boolean isChargeState;
    private boolean isUser = false;
    private View transparentView;


    private String carOrBike;// "car" 或 "bike"，取决于底部当前显示的是停车还是自行车

    private boolean isFreeData = false;
    private boolean isForchange = false;
    private String forchange = "";
    private String freeData = "";
    private List<NewParkItem.ItemsBean> newParkItem;

    /**
     * Queries the user's charge orders and refreshes the charge button. When showLoading is true
     * and isScan is already set (a query is pending, or the fragment is paused), the call returns
     * without a request. Calls with showLoading false always go through.
     */
    private void startTask(final PageViewURL pvu, final boolean showLoading) {
        if (showLoading && isScan) {
            return;
        }

        isScan = true;
        TaskMgr.doGet(getActivity(), pvu, null, new DjHttpRespHandler(false) {

            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                isScan = false;
                if (myLocation != null && showLoading) {
                    ViewUtils.removeSelfFromParent(mLoading);
                }
                EightAsyncHttpResponseHandler.mIsService = false;
                try {
                    JSONObject jo = new JSONObject(response);
                    // A body with a "code" field is taken as an error reply, not an order list.
                    // Codes 404, 401 and 995 reset STATE to "default"; any other code keeps the
                    // previous STATE.
                    if (jo.has("code")) {
                        if (jo.optInt("code") == 404
                                || jo.optInt("code") == 401
                                || jo.optInt("code") == 995) {
                            STATE = "default";
                        }
                        setCharingIcon(showLoading);
                    } else {
                        Gson gson = new Gson();
                        recordBundle = new Bundle();
                        ChargeOrders mCharging = gson.fromJson(response,
                                ChargeOrders.class);
                        // Only the first order in items is used. A missing or empty list counts as
                        // no active order.
                        if (null != mCharging.items
                                && mCharging.items.size() > 0) {
                            order = mCharging.items.get(0);
                            STATE = order.state;
                            // setCharingIcon runs before setScanClass and gets false, so it only
                            // updates the icon. setScanClass then picks the target and decides on
                            // navigation with showLoading. It may change STATE afterwards, but it
                            // only calls setCharingIcon again in the bike-pile charging/ending
                            // branch.
                            setCharingIcon(false);
                            setScanClass(order, showLoading);

                        } else {
                            STATE = "default";
                            setCharingIcon(showLoading);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    STATE = "default";
                    setCharingIcon(showLoading);
                }
            }

            // The failure paths leave STATE and the icon unchanged and only clear isChargeState.
            @Override
            public void onFailure(Throwable ex) {
                super.onFailure(ex);
                UIUtils.showToastSafe(getString(R.string.net_Error));
                isChargeState = false;
            }

            @Override
            public void onNetworkError(Context context, ErrorType error) {
                super.onNetworkError(context, error);
                UIUtils.showToastSafe(getString(R.string.net_Error));
                isChargeState = false;
            }

            @Override
            public void onServerError() {
                super.onServerError();
                UIUtils.showToastSafe(getString(R.string.net_service_error));
                isChargeState = false;
            }

        });
    }

    /**
     * 扫码按钮状态显示
     *
     * @param mBool
     */
    protected void setCharingIcon(boolean mBool) {
        if (myLocation != null) {
            ViewUtils.removeSelfFromParent(mLoading);
        }
        if (find_park_list.getVisibility() == View.GONE) {
            btnChargeBg.setVisibility(View.VISIBLE);
        }
        if (isUser) {
            mScanCharge = ScanChargeAct.class;
            btnCharge.setVisibility(View.GONE);
            btnChargeBolt.setVisibility(View.GONE);
            // 清除按钮动画
            btnCharge.clearAnimation();
            btnChargeBolt.clearAnimation();
            btnChargeBg.setBackground(getResources().getDrawable(
                    R.drawable.charge_map_btn));
        } else {
            if (find_park_list.getVisibility() == View.GONE) {
                btnChargeBg.setVisibility(View.VISIBLE);
            }
            // This branch reads order.charging_pile.type, so STATE should only equal the charging
            // text after order has been set from a reply.
            if (STATE.equals(getResources().getString(
                    R.string.charge_order_charging
            ))) {
                mScanCharge = ChargingNewActivity.class;
                btnCharge.clearAnimation();
                btnCharge.setVisibility(View.GONE);
                btnChargeBolt.setVisibility(View.VISIBLE);
                if("bike_pile".equals(order.charging_pile.type)){//bike_pile 充电中使用单独的背景
                    btnChargeBg.setBackgroundResource(R.drawable.juniorcaptain_map_btn);
                }else{
                    btnChargeBg.setBackgroundResource(R.drawable.charging_map_bg);
                }
                btnChargeBolt.setImageResource(R.drawable.flash_gif_bg);
                // 加载动画
                Animation operatingAnim = AnimationUtils.loadAnimation(
                        getActivity(),
                        R.anim.charge_alpha
                );
                LinearInterpolator lin = new LinearInterpolator();
                operatingAnim.setInterpolator(lin);
                btnChargeBolt.setAnimation(operatingAnim);
            } else if (STATE.equals("预约成功")) {
                mScanCharge = AppointmentChargeActivity.class;
                btnChargeBolt.clearAnimation();
                btnChargeBolt.setVisibility(View.GONE);
                btnCharge.setVisibility(View.VISIBLE);
                btnChargeBg
                        .setBackgroundResource(R.drawable.timing_hover_btn);
                btnCharge.setImageResource(R.drawable.pointer_sport);
                // 加载动画
                Animation operatingAnim = AnimationUtils.loadAnimation(
                        getActivity(),
                        R.anim.rotate_anim
                );
                LinearInterpolator lin = new LinearInterpolator();
                operatingAnim.setInterpolator(lin);
                btnCharge.setAnimation(operatingAnim);
            } else if (STATE.equals(getResources().getString(
                    R.string.charge_order_request
            ))
                    || STATE.equals(getResources().getString(
                    R.string.charge_order_ready
            ))) {
                // 请求中或就绪状态不改变按钮

            } else {
                // Any state other than the listed ones and "default" leaves mScanCharge and the
                // button as they were.
                if ("default".equals(STATE)) {
                    mScanCharge = ScanChargeAct.class;
                    btnCharge.setVisibility(View.GONE);
                    btnChargeBolt.setVisibility(View.GONE);
                    btnCharge.clearAnimation();
                    btnChargeBolt.clearAnimation();
                    btnChargeBg.setBackground(getResources().getDrawable(
                            R.drawable.charge_map_btn));

                }
            }
            // isChargeState is cleared only when an activity is actually started. The permission
            // dialog path leaves it unchanged.
            if (mBool) {
                // 扫码页需要摄像头权限，没有权限时先弹框
                if (!mScanCharge.equals(ScanChargeAct.class)
                        || PermissionUtils.isGrantedAllPermission(
                        getActivity(),
                        EdConstants.cameraPer,
                        "摄像",
                        false
                )) {
                    UIUtils.startActivity(getActivity(), mScanCharge, false);
                    isChargeState = false;
                } else {
                    showChargeDialog(
                            getActivity(), getString(R.string.camera_access_msg),
                            getString(R.string.cancel), getString(R.string.confirm)
                    );
                }
            }
        }

    }

    /**
     * 扫码按钮 点击事件判断
     *
     * @param mOrder
     * @param mBool
     */
    protected void setScanClass(ChargeOrders.ChargeOrder mOrder, boolean mBool) {
        recordBundle.putSerializable(
                "edconstants.extra.charge", mOrder
        );
        if (getString(R.string.charge_order_request).equals(mOrder.state)
                || getString(R.string.charge_order_ready).equals(mOrder.state)) {
            // For bike piles, request and ready are treated as already charging. STATE is
            // rewritten to the charging text so later setCharingIcon calls show the charging look.
            // This branch reads order rather than mOrder; startTask passes order, so both are the
            // same there.
            if (order.charging_pile.type.equals("bike_pile")) {

                isChargingAct = true;
                mScanCharge = ChargingNewActivity.class;
                STATE = getResources().getString(R.string.charge_order_charging);
                if (mBool) {
                    UIUtils.startActivity(getActivity(), mScanCharge, false,
                            recordBundle);
                    isChargeState = false;
                }
            } else {
                mScanCharge = ChargeStyleActivity.class;
                if (mBool) {
                    UIUtils.startActivity(getActivity(), mScanCharge, false,
                            recordBundle);
                    isChargeState = false;
                }
            }
        } else if (getString(R.string.charge_order_ending)
                .equals(mOrder.state)
                || getString(R.string.charge_order_charging).equals(mOrder.state)) {

            if (mOrder.charging_pile.type.equals("bike_pile")) {
                // When the "is.intent.key.bike.sp" flag is true, the button is reset to default.
                // The activity started is then whatever setCharingIcon just chose, which is the
                // scan page, still with recordBundle. It is not the charging page.
                boolean isBikeIntent = SPUtils.getBoolean(getActivity(), "is.intent.key.bike.sp", false);

                if (isBikeIntent) {
                    STATE = "default";
                    setCharingIcon(false);
                    if (mBool) {
                        UIUtils.startActivity(getActivity(), mScanCharge,
                                false, recordBundle);
                        isChargeState = false;
                    }
                } else {
                    isChargingAct = true;
                    mScanCharge = ChargingNewActivity.class;
                    if (mBool) {
                        UIUtils.startActivity(getActivity(), mScanCharge,
                                false, recordBundle);
                        isChargeState = false;
                    }
                }

            } else {
                isChargingAct = true;
                mScanCharge = ChargingNewActivity.class;
                if (mBool) {
                    UIUtils.startActivity(getActivity(), mScanCharge, false,
                            recordBundle);
                    isChargeState = false;
                }
            }

        } else if ("预约成功".equals(mOrder.state)) {
            mScanCharge = AppointmentChargeActivity.class;
            if (mBool) {
                UIUtils.startActivity(getActivity(), mScanCharge, false,
                        recordBundle);
                isChargeState = false;
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // 暂停时不再查询充电状态
        isScan = true;
        mapView.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        /**
         * 保存地图当前的状态
         */
        mapView.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The MapView is destroyed with the fragment's view, not with the fragment itself.
        mapView.onDestroy();
        if (mLocationTask != null) {
            mLocationTask.onDestroy();
        }
        if (mPoiCloudOverlay != null)
            mPoiCloudOverlay.onDestroy();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops all pending main-handler messages, including the location timeout, and stops the
        // worker thread so neither runs after destruction. The filter preferences are then reset:
        // TEMP_STATE to false, FOREVER_STATE to true, and both sort choices removed.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        stopThreadHandler();
        if (fv != null) {
            SPUtils.removeOr(fv.DIVISION_TEMP + "SELECT_SORT");


            SPUtils.removeOr(fv.DIVISION_DEFAULT + "TEMP_STATE");
            SPUtils.saveBooleanOr(fv.DIVISION_DEFAULT + "TEMP_STATE", false);
            SPUtils.removeOr(fv.DIVISION_DEFAULT + "FOREVER_STATE");
            SPUtils.saveBooleanOr(fv.DIVISION_DEFAULT + "FOREVER_STATE", true);

            SPUtils.removeOr(fv.DIVISION_DEFAULT + "SELECT_SORT");

        }

        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(freshenChargingState);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(freshenFilterState);
        getActivity().unregisterReceiver(freshenChargingState);

    }


    private LatLng myLocation;
    @Override
    public void onLocationGet(PositionEntity entity) {

        rl_main.removeView(transparentView);// 去除遮罩层
        handler.removeMessages(6);// 移除定位超时的消息
        handler.removeCallbacks(runnable);// 移除定位超时的回调

        EdConstants.mLoacation = myLocation = new LatLng(entity.latitue,
                entity.longitude);
        EdConstants.mLocalState = entity.address;
        EdConstants.mLocalCity = entity.city;

        if (myLocation != null) {
            addLocationMarker(myLocation);
        }
        EdConstants.mSlideLocalState = entity.district + "，" + entity.city;

        // 缓存起点，以便重新请求路径使用
        RouteTask.getInstance(getActivity()).setStartPoint(entity);
        // 存储定位的经纬度
        SPUtils.remove(mAct, "lastlocation");
        // The location is stored as "lat&lng"; for example, 39.9 and 116.4 give "39.9&116.4".
        // Readers must split on "&".
        SPUtils.saveString(
                getActivity(), "lastlocation",
                myLocation.latitude + "&" + myLocation.longitude
        );
        mStartPosition = new LatLng(entity.latitue, entity.longitude);
        // The first location jumps to zoom 16.5 without animation, and only then is
        // mPoiCloudOverlay.flag set to 1. Later locations animate to zoom 15.
        cameraUpate = getLocateCameraUpdate(mStartPosition, 15);
        // 缩放级别16.5
        cameraSixteen = getLocateCameraUpdate(myLocation, 16.5f);
        // 首次定位直接移动镜头
        if (this.isFirst) {
            if (mPoiCloudOverlay != null)
                mPoiCloudOverlay.flag = 1;
            aMap.moveCamera(cameraSixteen);

            this.isFirst = false;
        } else {
            aMap.animateCamera(cameraUpate);
        }

        // carOrBike follows the visible bottom panel and is saved to "charging_pile". requestFree
        // and requestForchange use it to pick car or bike URLs, so this must be set before either
        // request runs.
        if (rl_bike.getVisibility() == View.VISIBLE) {
            carOrBike = "bike";
        } else {
            carOrBike = "car";
        }
        SPUtils.remove("charging_pile");
        SPUtils.saveString("charging_pile", carOrBike);


        handler.sendEmptyMessage(7);


        // The value of LOCAL_TIME is itself the key under which initJsonData stored the point
        // JSON. An empty value means there is no cache. If neither the bike nor the car panel is
        // visible, nothing is requested.
        String localTime = SPUtils.getStringOr("LOCAL_TIME", "");
        if ("".equals(localTime)) {
            //没有本地缓存时，直接请求附近的点
            if (rl_bike.getVisibility() == View.VISIBLE) {
                searchBikeParkPile(PageViewURL.BIKE_PARKING_MAP_ONLY_POINT);
            } else if (rl_car.getVisibility() == View.VISIBLE) {
                searchParkPile(PageViewURL.PARKING_MAP_ONLY_POINT);
            }
        } else {
            // This passes the preference name "LOCAL_TIME", not its value; the worker thread
            // receives it as message 17.
            initHistory("LOCAL_TIME");
        }


    }

    //记录各请求的耗时信息
    private String info = "";

    /**
     * Each call restarts the worker thread, which drops any pending cache work, and starts a new
     * timing log in info.
     */
    private void initHistory(String localTime) {//初始化缓存线程，再交给它读取缓存
        initThreadHandler();
        info = "开启了新的线程,旧事件停止\n";
        Message message = timeHandler.obtainMessage();
        message.what = 17;
        message.obj = localTime;
        timeHandler.sendMessage(message);
    }

    /**
     * stopThreadHandler has already set both fields to null, so the checks below always build a
     * new thread and handler.
     */
    private void initThreadHandler() {
        stopThreadHandler();
        if (handlerThread == null) {
            handlerThread = new HandlerThread("TIME_CONSUMING");
            handlerThread.start();
        }
        if(timeHandler == null){
            timeHandler = new TimeHandler(handlerThread.getLooper());
        }
    }

    /**
     * Pending messages are cleared before quit so queued cache work does not run. It can be called
     * repeatedly or before any thread exists.
     */
    private void stopThreadHandler() {
        if(timeHandler != null){
            timeHandler.removeCallbacksAndMessages(null);
            timeHandler = null;
        }
        if(handlerThread != null){
            handlerThread.quit();
            handlerThread = null;
        }
    }


    private HandlerThread handlerThread;
    private TimeHandler timeHandler;

    /**
     * Fetches free-port counts for the current mode. carOrBike must already be set, or the equals
     * call throws on null. On success the body is kept in freeData, isFreeData is set, and message
     * 4 is posted to the main handler.
     */
    private void requestFree() {



        long startTimeRequestFree = System.currentTimeMillis();





        RequestParams params = new RequestParams();
        TaskMgr.doGet(getActivity(), carOrBike.equals("car") ? PageViewURL.PARKING_FREE : PageViewURL.BIKE_PARKING_FREE, params, new DjHttpRespHandler(false) {
            @Override
            public void onNetworkError(Context context, ErrorType error) {
                super.onNetworkError(context, error);
                UIUtils.showToastSafe(R.string.load_park_error);
                defaultView();
            }

            @Override
            public void onFailure(Throwable error) {
                super.onFailure(error);
                UIUtils.showToastSafe(R.string.load_park_error);
                defaultView();
            }

            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);

                showUpdateDialog();

                long endTime = System.currentTimeMillis();
                // Adds a timing line; for example, 320 ms appends "请求最新的空闲端口数时间：320ms".
                info = info + "请求最新的空闲端口数时间：" + (endTime - startTimeRequestFree) + "ms\n";

                UIUtils.showIsToastSafe(info);


                isFreeData = true;
                freeData = content;
                handler.sendEmptyMessage(4);
            }

            @Override
            public void onServerError() {
                super.onServerError();
                defaultView();
            }

        });
    }

    /**
     * Asks only for points changed since the stored LOCAL_TIME value, sending an empty string when
     * there is no cache. The body is kept in forchange either way, but message 22 is posted only
     * when at least one item comes back.
     */
    private void requestForchange() {
        long startTime = System.currentTimeMillis();
        RequestParams params = new RequestParams();
        params.put("change_dt", SPUtils.getStringOr("LOCAL_TIME",""));
        TaskMgr.doGet(
                getActivity(), carOrBike.equals("car") ? PageViewURL.PARKING_FORCHANGE : PageViewURL.BIKE_PARKING_FORCHANGE, params,
                new DjHttpRespHandler(false) {
                    @Override
                    public void onNetworkError(Context context, ErrorType error) {
                        super.onNetworkError(context, error);
                        UIUtils.showToastSafe(R.string.load_park_error);
                        defaultView();
                    }

                    @Override
                    public void onFailure(Throwable error) {
                        super.onFailure(error);
                        UIUtils.showToastSafe(R.string.load_park_error);
                        defaultView();
                    }

                    @Override
                    public void onSuccess(String content) {
                        super.onSuccess(content);
                        long endTime = System.currentTimeMillis();
                        info = info + "请求发生变化的桩时间：" + (endTime - startTime) + "ms\n";
                        UIUtils.showIsToastSafe(info);
                        EightAsyncHttpResponseHandler.mIsService = false;
                        isForchange = true;
                        forchange = content;

                        NewParkItem temp = new Gson().fromJson(content, NewParkItem.class);
                        if(temp.items.size() != 0){
                            handler.sendEmptyMessage(22);// 数据开始变动了
                        }

                    }

                    @Override
                    public void onServerError() {
                        super.onServerError();
                        defaultView();
                    }
                });
    }


    /**
     * 将数据以 JSON 存入缓存，并以 updated_at 作为新的 LOCAL_TIME
     *
     * @param newParkItem
     * @param updated_at
     */
    private void initJsonData(List<NewParkItem.ItemsBean> newParkItem, int updated_at) {

            String key = SPUtils.getStringOr("LOCAL_TIME","");
            SPUtils.removeOr(key);
            SPUtils.removeOr("LOCAL_TIME");

            String keyNew = updated_at + "";
            SPUtils.saveStringOr("LOCAL_TIME", keyNew);
            String toJson = toJson(newParkItem, 2);
            // The list is wrapped in the items/meta/references layout so the cached text has the
            // same shape as the NewParkItem data read from replies.
            SPUtils.saveStringOr(keyNew, "{\n    \"items\": " + toJson + ",\n    \"meta\": {},\n    \"references\": []\n}");

    }





}
