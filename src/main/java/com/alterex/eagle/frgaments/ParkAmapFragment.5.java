package com.alterex.eagle.frgaments;
import android.content.Context;
import android.graphics.Color;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.alterex.eagle.PageViewURL;
import com.alterex.eagle.R;
import com.alterex.eagle.activities.MainActivity;
import com.alterex.eagle.amap.BikePoiOverlay;
import com.alterex.eagle.amap.OnLocationGetListener;
import com.alterex.eagle.amap.pointculster.ClusterClickListener;
import com.alterex.eagle.amap.pointculster.ClusterOverlay;
import com.pelnodor.utils.ErrorType;
import com.pelnodor.task.http.EightAsyncHttpResponseHandler;
import com.alterex.eagle.http.task.DjHttpRespHandler;
import com.alterex.eagle.http.task.TaskMgr;
import com.alterex.eagle.model.BaseViewModel;
import com.alterex.eagle.model.NewParkItem;
import com.alterex.eagle.model.ParkBatt;
import com.alterex.eagle.model.map.IdsFilter;
import com.alterex.eagle.model.map.RequestFilter;
import com.alterex.eagle.tools.SPUtils;
import com.alterex.eagle.tools.UIUtils;
import com.alterex.eagle.tools.ViewUtils;
import com.alterex.eagle.view.AnimAlphaTextView;
import com.loopj.android.http.RequestParams;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Map tab fragment that loads charging piles and bike parks, shows them as clustered or single
 * markers, and fills the side list page by page. It also draws a location marker with a 100 m
 * circle for the first fix or a failed fix.
 */
public class ParkAmapFragment extends Fragment implements OnLocationGetListener, AMap.OnMapLoadedListener,
		ClusterClickListener, View.OnClickListener, MainActivity.OnTouchAmapFragmentListener, BikePoiOverlay.OnBikeMarkerClickListener {
	private boolean isLocation = false;

	private View initMapView;

	private boolean isMapData = false;
	
	private AMap aMap;
	private LatLng myLocation;
	private int clusterSize = 80;//点的合并距离
	private Marker mFirstMark;/*标记*/
	private Marker mFailedMark;
	private Circle circle;
	private Circle firstCircle;

	private List<NewParkItem.ItemsBean> parkAllList = new ArrayList<>();/*数据*/
	private List<NewParkItem.ItemsBean> newParkItem;
	private int pageId = 1;
	private int distance = 0;
	private boolean isSortRequest = true;/*排序*/
	private NewParkItem.ItemsBean lastItem = new NewParkItem.ItemsBean();
	private boolean isrefresh = true;
	private long startTimeSort;
	private CameraUpdate cameraUpate;

    private List<NewParkItem.ItemsBean> bikeParkList;
	private TimeHandler timeHandler;/*定时器*/

	private IdsFilter idsFilter;

	private boolean isFilterData = false;
	private RequestFilter mRequestFilter = new RequestFilter();
    private NewParkItem.ItemsBean recentParkItem;//最近车桩

	private View bikeNoDataView;
	private View emptyView;
	private ListView find_park_list;
	private ImageButton gl_right;
	private View listBottomPark;
	private View mListLoading;
	private View mLoading;
	private ClusterOverlay mPoiCloudOverlay;
	private BikePoiOverlay mPoiOverlay;
	private View netView;
	private RelativeLayout.LayoutParams params;
	private List<ParkBatt.ParkItem> parkItemList;
	private RelativeLayout rl_bike;
	private RelativeLayout rl_car;
	private RelativeLayout rl_main;
	private RelativeLayout rl_refresh;
	private View serverErrowView;
	private View transparentView;

	/**
	 * Key 1 keeps Java field names. Key 2 converts them, so "cityName" becomes "city_name". Any
	 * other key returns "".
	 */
	private String toJson(Object json,int key){
		String jsonResult = "";
		switch (key){
			case 1:
				Gson gson = new Gson();
				//转换成json
				jsonResult = gson.toJson(json);
				break;
			case 2:
				Gson mGson = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create();
				jsonResult = mGson.toJson(json);
				break;
		}
		return  jsonResult;

	}

	private void searchParkPile(PageViewURL pvu){
		TaskMgr.doGet(getActivity(), pvu, null, new DjHttpRespHandler(false) {
			@Override
			public void onSuccess(String result) {
				super.onSuccess(result);
				showUpdateDialog();
				EightAsyncHttpResponseHandler.mIsService = false;
				// The same JSON is read twice, once as the filter id model and once as the item
				// list.
				idsFilter = new Gson().fromJson(result, IdsFilter.class);
				isFilterData = true;

				NewParkItem mPark = new Gson().fromJson(result,
						NewParkItem.class);
				List<NewParkItem.ItemsBean> mItems = mPark.items;
				// An empty or missing item list changes no cache, list or timer. Only the filter
				// data above is updated.
				if (mItems != null && mItems.size() > 0) {
					String oldTime = SPUtils.getStringOr("LOCAL_TIME", "");
					SPUtils.removeOr(oldTime);
					String tempKey = mItems.get(0).updated_at + "";
					SPUtils.removeOr("LOCAL_TIME");
					SPUtils.saveStringOr("LOCAL_TIME", tempKey);
					SPUtils.removeOr(tempKey);
					// Only one response is cached. The entry named by the previous LOCAL_TIME is
					// dropped, and the raw JSON is stored under the first item's updated_at, which
					// becomes the new LOCAL_TIME.
					SPUtils.saveStringOr(tempKey, result);

					isMapData = true;
					parkAllList = mItems;
					gl_right.setVisibility(View.VISIBLE);
                    recentParkItem = getRecentPark(parkAllList);
					lastItem = recentParkItem;
					// Both branches send message 20. The handler is created on first use if it
					// does not exist yet.
					if (timeHandler != null) {
						Message msg = timeHandler.obtainMessage();
						msg.what = 20;
						timeHandler.sendMessage(msg);
					} else {
						initThreadHandler();
						Message msg = timeHandler.obtainMessage();
						msg.what = 20;
						timeHandler.sendMessage(msg);
					}
				}
			}

			@Override
			public void onFailure(Throwable error) {
				super.onFailure(error);
				UIUtils.showToastSafe(R.string.load_park_error);
				defaultView();
			}

			@Override
			public void onNetworkError(Context c, ErrorType errorType) {
				super.onNetworkError(c, errorType);
				defaultView();
			}

			@Override
			public void onServerError() {
				super.onServerError();
				defaultView();
			}
		});
	}

	//    获取共享单车的停车桩
    private void searchBikeParkPile(PageViewURL pvu) {
        TaskMgr.doGet(getActivity(), pvu, null, new DjHttpRespHandler(true) {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);

                showUpdateDialog();
                EightAsyncHttpResponseHandler.mIsService = false;
                // The old bike list is cleared before parsing. An empty response therefore leaves
                // it empty rather than stale.
                if (bikeParkList != null) {
                    bikeParkList.clear();
                }
                idsFilter = new Gson().fromJson(result, IdsFilter.class);
                isFilterData = true;

                NewParkItem mPark = new Gson().fromJson(result,
                        NewParkItem.class);
                List<NewParkItem.ItemsBean> mItems = mPark.items;
                if (mItems != null && mItems.size() > 0) {
                    String tempKey = mItems.get(0).updated_at + "";
                    String oldTime = SPUtils.getStringOr("LOCAL_TIME", "");
                    SPUtils.removeOr(oldTime);
                    SPUtils.removeOr("LOCAL_TIME");
                    SPUtils.saveStringOr("LOCAL_TIME", tempKey);
                    SPUtils.removeOr(tempKey);
                    SPUtils.saveStringOr(tempKey, result);
                    isMapData = true;
                    bikeParkList = mItems;
                    if (timeHandler != null) {
                        Message msg = timeHandler.obtainMessage();
                        msg.what = 20;
                        timeHandler.sendMessage(msg);
                    } else {
                        initThreadHandler();
                        Message msg = timeHandler.obtainMessage();
                        msg.what = 20;
                        timeHandler.sendMessage(msg);
                    }
                }
            }

            @Override
            public void onFailure(Throwable error) {
                super.onFailure(error);
                defaultView();
                UIUtils.showToastSafe(getResources().getString(
                        R.string.net_Error));
            }

            @Override
            public void onServerError() {
                super.onServerError();
                defaultView();
                UIUtils.showToastSafe(getResources().getString(
                        R.string.net_service_error));
            }


            @Override
            public void onNetworkError(Context c, ErrorType errorType) {
                super.onNetworkError(c, errorType);
                defaultView();
                UIUtils.showToastSafe(getResources().getString(
                        R.string.net_Error));
            }
        });
    }

    //移动地图并查找最近停车点的标记
    private void showBikeMarkerAndPager() {
        // The camera move uses cameraUpate as already set. It must be non-null before this is
        // called.
        rl_main.removeView(transparentView);
        aMap.moveCamera(cameraUpate);
        NewParkItem.ItemsBean recentPark = getRecentPark(bikeParkList);
        if (mPoiOverlay.mAllPoiMarks.size() > 0) {
            for (int i = 0; i < mPoiOverlay.mAllPoiMarks.size(); i++) {
                if (((NewParkItem.ItemsBean) (mPoiOverlay.mAllPoiMarks.get(i)
                        .getObject())).id == recentPark.id) {
                    Marker mMarker = mPoiOverlay.mAllPoiMarks.get(i);
                    return;
                }
            }
        } else {
            return;
        }
    }
    //获取附近的车桩
    public NewParkItem.ItemsBean getRecentPark(List<NewParkItem.ItemsBean> parkAllList){
        for (int i = 0; i < parkAllList.size(); i++) {
            NewParkItem.ItemsBean tempBean = parkAllList.get(i);
            float current = AMapUtils.calculateLineDistance(myLocation, tempBean.getPosition());
            tempBean.setCurrentDistance(current);
        }
		NewParkItem.ItemsBean recentBean = null;
		try {
			recentBean = getSortCurrentDistance(parkAllList);
		}catch (Exception e){

		}
       return recentBean;
    }
	private void searchParkPiles(LatLng locat, final PageViewURL pvu, final PtrFrameLayout pfl_refresh, final boolean isFirst, final boolean isPull) {
		RequestParams requestParams = new RequestParams();
		// Without a location, the search falls back to this fixed latitude and longitude so the
		// request still has coordinates.
		if(locat == null)
		locat = new LatLng(31.230416, 121.473701);
		requestParams.put("current_lng", locat.longitude);
		requestParams.put("current_lat", locat.latitude);
		requestParams.put("limit", 10);
		// The page index goes into offset with 10 rows per page, so pageId must be advanced by the
		// caller between loads.
		requestParams.put("offset", pageId);
		requestParams.put("kms_range", mRequestFilter.ranger);
		requestParams.put("order_type", mRequestFilter.order_type);
		// Only one ordering key is sent: distance_order=0 when sorting by distance, otherwise
		// appraisal_order=1.
		if (mRequestFilter.isSortRequest) {//按距离或按评价排序
			requestParams.put("distance_order", 0);
		} else {
			requestParams.put("appraisal_order", 1);
		}
		requestParams.put("city_name", mRequestFilter.city_name);
		requestParams.put("pile_current_status", mRequestFilter.pile_current_status);
		// These filter strings must be non-null. An empty string means "no filter" and the
		// parameter is left out.
		if (!mRequestFilter.pile_charging_mode.equals("")) {
			requestParams.put("pile_charging_mode", mRequestFilter.pile_charging_mode);
		}

		if (!mRequestFilter.parking_area_open_range.equals("")) {
			requestParams.put("parking_area_open_range", mRequestFilter.parking_area_open_range);
		}

		if (!mRequestFilter.parking_area_is_fee.equals("")) {
			requestParams.put("parking_area_is_fee", mRequestFilter.parking_area_is_fee);
		}
		if (!mRequestFilter.parking_area_operator_id.equals("")) {
			requestParams.put("parking_area_operator_id", mRequestFilter.parking_area_operator_id);
		}
		TaskMgr.doGet(getActivity(), pvu, requestParams, new DjHttpRespHandler(true) {
			// Every state view is detached before one is added. Adding a view that already has a
			// parent throws IllegalStateException.
			@Override
			public void onNetworkError(Context c, ErrorType errorType) {
				super.onNetworkError(c, errorType);
				pfl_refresh.refreshComplete();
				ViewUtils.removeSelfFromParent(netView);
				ViewUtils.removeSelfFromParent(emptyView);
				ViewUtils.removeSelfFromParent(bikeNoDataView);
				ViewUtils.removeSelfFromParent(serverErrowView);
				ViewUtils.removeSelfFromParent(mListLoading);
				rl_refresh.removeView(mListLoading);
				rl_refresh.addView(netView, params);
			}

			@Override
			public void onSuccess(List<? extends BaseViewModel> result) {
				super.onSuccess(result);
				rl_refresh.removeView(mListLoading);
				ViewUtils.removeSelfFromParent(mLoading);
				// The pull-to-refresh header is closed after 500 ms rather than at once.
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						pfl_refresh.refreshComplete();
					}
				}, 500);
				EightAsyncHttpResponseHandler.mIsService = false;

				try {
					if (pvu == PageViewURL.PARKING_AREAS_ALL) {
						parkItemList = (List<ParkBatt.ParkItem>) result;
					} else if (pvu == PageViewURL.BIKE_PARKING_AREAS_ALL) {
						parkItemList = (List<ParkBatt.ParkItem>) result;
					}
					// Pull-down refresh: the list is replaced. An empty result shows the empty
					// view of whichever tab, car or bike, is visible, and clears the list.
					if (isPull && !isFirst) {//下拉
						if (result != null && result.size() != 0) {
							ViewUtils.removeSelfFromParent(netView);
							ViewUtils.removeSelfFromParent(emptyView);
							ViewUtils.removeSelfFromParent(bikeNoDataView);
							ViewUtils.removeSelfFromParent(serverErrowView);
							resetRightList(parkItemList);
						} else {
							if (rl_car.getVisibility() == View.VISIBLE) {
								rl_refresh.addView(emptyView, params);
							} else if (rl_bike.getVisibility() == View.VISIBLE) {
								rl_refresh.addView(bikeNoDataView, params);
							}
							resetRightList(new ArrayList<ParkBatt.ParkItem>());

						}
					} else if (!isPull && !isFirst) {//上拉加载更多
						if (find_park_list.getFooterViewsCount() > 0) {
							find_park_list.removeFooterView(listBottomPark);
							isrefresh = true;
						}
						if (result != null && result.size() != 0) {//有数据
							isrefresh = true;
							resetRightList(parkItemList);

						} else {//没有数据
							find_park_list.removeFooterView(listBottomPark);
							find_park_list.addFooterView(listBottomPark);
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
				pfl_refresh.refreshComplete();
				ViewUtils.removeSelfFromParent(netView);
				ViewUtils.removeSelfFromParent(emptyView);
				ViewUtils.removeSelfFromParent(bikeNoDataView);
				ViewUtils.removeSelfFromParent(serverErrowView);
				ViewUtils.removeSelfFromParent(mListLoading);
				rl_refresh.removeView(mListLoading);

				// Server errors show the retry page. Its button re-requests the list only when
				// mIsService is false.
				rl_refresh.addView(serverErrowView, params);
			}

			@Override
			public void onFailure(Throwable error) {
				super.onFailure(error);
				pfl_refresh.refreshComplete();
				ViewUtils.removeSelfFromParent(netView);
				ViewUtils.removeSelfFromParent(emptyView);
				ViewUtils.removeSelfFromParent(bikeNoDataView);
				ViewUtils.removeSelfFromParent(serverErrowView);
				ViewUtils.removeSelfFromParent(mListLoading);
				rl_refresh.removeView(mListLoading);
				// A generic failure shows the empty view rather than the network view.
				rl_refresh.addView(emptyView, params);
			}
		});
	}

	/**
	 * Stops the timer and removes every loading cover, so the map stays usable after any load
	 * error.
	 */
	private void defaultView() {
		stopThreadHandler();
		ViewUtils.removeSelfFromParent(mLoading);
		ViewUtils.removeSelfFromParent(transparentView);
		if(initMapView != null){
			ViewUtils.removeSelfFromParent(initMapView);
		}

	}

	//服务器错误页面，点击重试
	protected View getServerErrowView() {
		View view = UIUtils.inflate(R.layout.no_server_error);
		AnimAlphaTextView page_bt = (AnimAlphaTextView) view.findViewById(R.id.page_bt);
		page_bt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A set mIsService flag is consumed by one toast instead of a retry. The next tap
				// retries.
				if (EightAsyncHttpResponseHandler.mIsService) {
					EightAsyncHttpResponseHandler.mIsService = false;
					UIUtils.showToastSafe(R.string.net_service_error);
				} else {
					requesrListData();
				}
			}
		});
		return view;
	}

	//点聚合图层
	private void initClusterOverlay(List<NewParkItem.ItemsBean> clusters) {
		if (initMapView != null) {
			rl_main.removeView(initMapView);
		}
		try {
			// The time and the isLocation flag are set before the overlay is built, even if
			// building it throws.
			startTimeSort = System.currentTimeMillis();
			isLocation = true;
			// The cluster overlay is created once with a merge distance of clusterSize. Later
			// calls only swap its items.
			if (mPoiCloudOverlay == null) {
				mPoiCloudOverlay = new ClusterOverlay(aMap, clusters, clusterSize, getActivity(), myLocation);
				mPoiCloudOverlay.setOnClusterClickListener(this);
			} else {
				mPoiCloudOverlay.setMarkerItem(aMap, clusters);
			}
		} catch (Exception e) {

		}
	}

	//默认地图
	public void addFirstLocationMarker(LatLng latLng) {
		// The old marker and circle are removed first, so at most one first-location pair stays on
		// the map.
		if (mFirstMark != null) {
			mFirstMark.remove();
		}
		if(firstCircle != null){
			firstCircle.remove();
		}
		MarkerOptions markerOptions = initOpitions(latLng);
		mFirstMark = aMap.addMarker(markerOptions);
		// The radius is in metres. The fill alpha is 10 of 255, so the area is almost transparent
		// while the ring stays visible.
		firstCircle = aMap.addCircle(new CircleOptions().center(latLng).radius(100)
				.strokeColor(Color.argb(180, 3, 145, 255))
				.fillColor(Color.argb(10, 0, 0, 180)).strokeWidth(2));
	}

	//错误
	public void addFailedLocationMarker(LatLng latLng) {
		// The failed-fix marker and circle use their own fields, so they never remove the
		// first-location pair.
		if (mFailedMark != null) {
			mFailedMark.remove();
		}
		if(circle != null){
			circle.remove();
		}
		MarkerOptions markerOptions = initOpitions(latLng);
		mFailedMark = aMap.addMarker(markerOptions);
		circle = aMap.addCircle(new CircleOptions().center(latLng).radius(100)
				.strokeColor(Color.argb(180, 3, 145, 255))
				.fillColor(Color.argb(10, 0, 0, 180)).strokeWidth(2));
	}


}
