package com.alterex.eagle.frgaments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ViewFlipper;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.LatLng;
import com.alterex.eagle.PageViewURL;
import com.alterex.eagle.R;
import com.alterex.eagle.account.LoginActivity;
import com.alterex.eagle.activities.FilterActivity;
import com.alterex.eagle.activities.MainActivity;
import com.alterex.eagle.amap.BikePoiOverlay;
import com.alterex.eagle.amap.OnLocationGetListener;
import com.alterex.eagle.amap.SearchKeywordNewActivity;
import com.alterex.eagle.amap.pointculster.ClusterClickListener;
import com.alterex.eagle.amap.pointculster.ClusterOverlay;
import com.pelnodor.task.http.EightAsyncHttpResponseHandler;
import com.alterex.eagle.model.ActivityItems;
import com.alterex.eagle.model.ChargeOrders;
import com.alterex.eagle.model.NewParkItem;
import com.alterex.eagle.model.ParkBatt;
import com.alterex.eagle.model.map.RequestFilter;
import com.alterex.eagle.personal.scancharge.ScanChargeAct;
import com.alterex.eagle.service.ActsDetailsAct;
import com.alterex.eagle.service.AnnounceDetailAct;
import com.alterex.eagle.tools.DialogUtils;
import com.alterex.eagle.tools.SPUtils;
import com.alterex.eagle.tools.UIUtils;
import com.alterex.eagle.tools.UserUtils;
import com.alterex.eagle.tools.Utils;
import com.alterex.eagle.tools.ViewUtils;
import com.alterex.eagle.view.ActSwitchAnimTool;
import com.alterex.eagle.view.FontsTextView;
import com.alterex.eagle.view.map.ArcMenu;
import com.alterex.eagle.view.map.FilterView;
import com.tendcloud.tenddata.TCAgent;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Map screen with a car mode and a bike mode. Which of rl_car or rl_bike is visible decides the
 * mode, and most branches below read that visibility instead of the flags field.
 */
public class ParkAmapFragment extends Fragment implements OnLocationGetListener,
        AMap.OnMapLoadedListener, ClusterClickListener, 
        View.OnClickListener, MainActivity.OnTouchAmapFragmentListener, BikePoiOverlay.OnBikeMarkerClickListener {

    private MainActivity mAct;

    private RelativeLayout rl_car;//用来存放小汽车按钮的布局
    private RelativeLayout rl_bike;//用来存放单车按钮的布局
    private LinearLayout ll_search_park;
    public LinearLayout ll_search; //点击搜索直接弹出搜索对话框

    private List<ParkBatt.ParkItem> parkItemList; //停车数据类

    private List<NewParkItem.ItemsBean> parkAllList = new ArrayList<NewParkItem.ItemsBean>(); //停车数据类

    private View actView;//显示活动信息的气泡
    private ViewFlipper viewfli;//活动信息

    private FindParkAdapterNew parkAdapter;
	public RelativeLayout btnChargeBg; // 切换背景
	private ImageButton btnChargeBolt; // 充电按钮
	private ImageButton ibtn_help;
	private ImageButton ibtn_filter;//筛选，用来显示车库和充电价格
    private ImageButton btnActivities;
    private Bundle bundle;
    private Bundle recordBundle;
    private ChargeOrders.ChargeOrder order;
    private Class<? extends Activity> mScanCharge = ScanChargeAct.class;// 充电页面
    private List<ActivityItems.Acts> mapActs;// 地图上活动数据
    /** 当前定位位置 */
    private LatLng myLocation;
    private boolean flag;

    private ClusterOverlay mPoiCloudOverlay;
    private BikePoiOverlay mPoiOverlay;
    
    //加载过程的view
    private View mLoading;
    private View mListLoading;

    private boolean isChargeState; // 是否是充电验证状态

    private boolean isAnMenu = false;//更多菜单是否显示
    private ArcMenu am_menu; //更多菜单
    private RelativeLayout.LayoutParams params;
    private ImageButton gl_right;//显示列表按钮
    private RelativeLayout rl_refresh;//列表加载视图的容器

    private AMap aMap;//地图控制器

    private View transparentView;

    private RelativeLayout rl_close, rl_main, rl_park_view;
    private ImageView iv_park_list;
    private RelativeLayout rl_acts_bar;
    private FontsTextView mTvSearch;
    
    public ActSwitchAnimTool parkListTool;
    public View parkListView;
    private ListView find_park_list;// 获取列表数据
    private PtrFrameLayout pfl_refresh; // 下拉刷新上滑加载框架布局

    //选择充电桩还是自行车
    private String carOrBike;
    private int pageId = 1;//加载的页码 
	public ConnectivityManager mConnectivity;
	public NetworkInfo networkInfo;

    private boolean isResultShow = false;//返回的结果显示
    private int flags = 0;  //判断车还是单车界面 为0 车 flags=1单车 
    public int listFlag = 0; //地图到列表的标识，为0时表示正常，列表到地图的标识
    
    // 用于选择默认状态的数据样式
    private RequestFilter mRequestFilter = new RequestFilter();
    private RadioGroup rgTab;
    public FilterView fv;

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.ibtn_activity://切换到活动页面
            	setActsLayout();
                if (EightAsyncHttpResponseHandler.mIsService) {
                	actView.setVisibility(View.INVISIBLE);
                    UIUtils.showToastSafe(getString(R.string.net_service_error)); //您的网络无法连接到服务器
                }
            	mConnectivity = (ConnectivityManager) getActivity().getSystemService(
                        Context.CONNECTIVITY_SERVICE);
                networkInfo = mConnectivity
                        .getActiveNetworkInfo();
                // The activity bar is hidden when there is no active network or background data is
                // off. The analytics event fires only when the network is available.
                if (networkInfo == null || !mConnectivity.getBackgroundDataSetting()) {
                	actView.setVisibility(View.INVISIBLE);
                    UIUtils.showToastSafe(getString(R.string.net_Error)); // 请检查网络
                } else {
                	TCAgent.onEvent(getActivity(), "ZD_0010_button", "06");
                }
                break;

            case R.id.ll_search_park: case R.id.ftv_search: //搜索
            	Intent intentSearch = new Intent(getActivity(),
						SearchKeywordNewActivity.class);
            	// The extra is 1 for car and 2 for bike. If neither layout is visible, no extra is
            	// sent. Request code 17 is used by both search buttons.
            	if (rl_car.getVisibility() == View.VISIBLE) {
            		intentSearch.putExtra("is.intent.key", 1);
            	}else if (rl_bike.getVisibility() == View.VISIBLE) {
            		intentSearch.putExtra("is.intent.key", 2);
            	}
				startActivityForResult(intentSearch, 17);
				break;
            //点击滚动条 在地图上显示活动的具体信息
            case R.id.viewfli: // 地图活动滚动条
            	// getDisplayedChild indexes into mapActs. An index past the list end or a null
            	// type is caught here. Types other than "activity" and "announcement" open
            	// nothing.
            	try {
            		int indexAct = viewfli.getDisplayedChild();
                	if (mapActs!=null) {
                		Bundle bundle = new Bundle();
						bundle.putInt("edconstants.extra.message.what", mapActs.get(indexAct).id);
						bundle.putString("title", mapActs.get(indexAct).title);
						bundle.putString("flags", "acts");
						if (mapActs.get(indexAct).type.equals("activity")) {
							UIUtils.startActivity(getActivity(), ActsDetailsAct.class, false,bundle);
						}else if (mapActs.get(indexAct).type.equals("announcement")) {
							UIUtils.startActivity(getActivity(), AnnounceDetailAct.class, false,bundle);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
                break;
                
            case R.id.rl_close: // 关闭地图上活动条
            	rl_acts_bar.setVisibility(View.GONE);
            	TCAgent.onEvent(getActivity(), "ZD_0010_button","02");
                break;
                
            case R.id.ibtn_relocation: //点击地图上重新定位
            	if (Utils.getAPNType(getActivity()) == -1) {
            		UIUtils.showToastSafe(getResources().getString(R.string.net_Error));// 请检查网络
				} else {
					TCAgent.onEvent(getActivity(), "ZD_0010_button","14");//点击地图上重新定位的事件监听	
					beginLocation();
				}
                break;
                
            case R.id.ibtn_scale_add: //增加
            	TCAgent.onEvent(getActivity(), "ZD_0010_button","10");//增加手势缩放的事件监听
            	scaleControl(1);
            	hideMarkerAndView();
                break;
                
            case R.id.ibtn_scale_desc: //减少
            	TCAgent.onEvent(getActivity(), "ZD_0010_button","12");//减少手势缩放的事件监听
            	scaleControl(0);
            	hideMarkerAndView();
                break;

            //切换到列表
			case R.id.gl_right:
				listFlag = 1;
				// listFlag is 1 going from map to list and 2 going back. The loading view is
				// attached first so it shows while page 1 loads.
				initLoading(mListLoading);
				if (rl_car.getVisibility() == View.VISIBLE) {
					if (parkItemList != null) {
						parkItemList.clear();
					}
					if (parkAdapter != null) {
						parkAdapter.clear();
						parkAdapter = null;
					}
					carOrBike = "car";
					// "charging_pile" stores the list mode, "car" or "bike". carOrBike holds the
					// same string and is later passed to FilterActivity.
					SPUtils.remove("charging_pile");
					SPUtils.saveString("charging_pile", "car");
					pageId = 1;
					find_park_list.smoothScrollToPosition(0);
					ViewUtils.removeSelfFromParent(mListLoading);
					rl_refresh.addView(mListLoading, params);
				} else if (rl_bike.getVisibility() == View.VISIBLE) {

                    // If parkItemList is null, the exception lands here before parkAdapter is
                    // reset, so the old adapter is kept.
                    try {
                        parkItemList.clear();
                        parkAdapter = null;
                    } catch (Exception e) {
                    }

					carOrBike = "bike";
					SPUtils.remove("charging_pile");
					SPUtils.saveString("charging_pile", "bike");
					pageId = 1;
					find_park_list.smoothScrollToPosition(0);
					ViewUtils.removeSelfFromParent(mListLoading);
					rl_refresh.addView(mListLoading, params);
					// Only the bike list triggers the pull-to-refresh animation. The car list
					// relies on the searchParkPiles call below.
					pfl_refresh.autoRefresh();
				}
				
				// pageId was reset to 1 above, so this fetch starts the list from the first page
				// for the current mode.
				if (rl_car.getVisibility() == View.VISIBLE) {
					searchParkPiles(myLocation, PageViewURL.PARKING_AREAS_ALL,pfl_refresh, false, true);	
				}else if (rl_bike.getVisibility() == View.VISIBLE) {
					searchParkPiles(myLocation, PageViewURL.BIKE_PARKING_AREAS_ALL,pfl_refresh, false, true);	
				}
				btnChargeBg.setVisibility(View.GONE);
				TCAgent.onPageStart(getActivity(),"ZD_0020_page");
				parkListTool.setAnimType(0).addContainerView(parkListView, new ActSwitchAnimTool.SwitchAnimCallback() {
	    			@Override
	    			public void onAnimationUpdate(int value) {
	    			}
	    			
	    			@Override
	    			public void onAnimationStart() {
	    			}
	    			
	    			@Override
	    			public void onAnimationEnd() {
	    				// The switch-animation view is hidden only once the list is on screen. The
	    				// reverse path at ibtn_park_map shows it again before animating out.
	    				parkListTool.mSwitchAnimView.setVisibility(View.GONE);
	    				find_park_list.setVisibility(View.VISIBLE);
	    	        }
	    			
	    		}).build();
                break;

            case R.id.ibtn_park_map: //点击把列表切换成地图
            	if (fv != null) {
            		fv.initDefaultState();
				}
            	ll_search.setVisibility(View.VISIBLE);
				btnChargeBg.setVisibility(View.VISIBLE);
				listFlag = 2;
            	if (parkAdapter != null) {
            		parkAdapter.clear();
            		parkAdapter = null;
				}
				find_park_list.setVisibility(View.GONE);
				TCAgent.onPageEnd(getActivity(),"ZD_0020_page");
				parkListTool.mSwitchAnimView.setVisibility(View.VISIBLE);
				parkListTool.setAnimType(1).removeContainerView(parkListView).build();
				rgTab.setVisibility(View.VISIBLE);
                break;
                
            case R.id.ibtn_search_icon: //点击搜索
            	if (fv != null) {
            		fv.initDefaultState();
				}
            	Intent intent = new Intent(getActivity(),
						SearchKeywordNewActivity.class);
            	if (rl_car.getVisibility() == View.VISIBLE) {
            		intent.putExtra("is.intent.key", 1);
				} else if (rl_bike.getVisibility() == View.VISIBLE) {
					intent.putExtra("is.intent.key", 2);
				}
            	startActivityForResult(intent, 17);
                //弹出搜索框
                break;

            case R.id.ibtn_help://弹出帮助对话框
            	showHelpDialog();
            	TCAgent.onEvent(getActivity(), "ZD_0010_button","04");//地图添加帮助的事件监听	
                break;

            // rl_car is visible only in car mode, so tapping it switches to bike mode, hides
            // itself and shows rl_bike.
            case R.id.rl_car: //切换到单车界面
            	if (fv != null) {
            		// The saved sort choice is removed on every mode switch, so a car sort doesn't
            		// carry over to bike mode and vice versa.
            		SPUtils.removeOr(fv.DIVISION_TEMP + "SELECT_SORT");
            	}
                if (Utils.getAPNType(getActivity()) == -1) {
                    UIUtils.showToastSafe(getResources().getString(R.string.net_Error));
				} else {
					if (parkAllList == null) {
                		UIUtils.showToastSafe("数据正在加载");	
					} else {
						rl_main.addView(transparentView, params);
						// Message 7 is sent on both mode switches. 8 is sent only when entering
						// bike mode, and 9 only when entering car mode.
						handler.sendEmptyMessage(7);
						handler.sendEmptyMessage(8);
						flags = 1;
						// Markers from car mode are cleared before bike mode relocates. The
						// cluster overlay flag becomes 3 here and goes back to 0 in the car
						// branch.
						aMap.clear();
						if (mPoiCloudOverlay != null) {
							mPoiCloudOverlay.flag = 3;
						}
						rl_car.setVisibility(View.GONE);
						rl_bike.setVisibility(View.VISIBLE);
						btnActivities.setVisibility(View.GONE);
						// When am_menu is visible and isAnMenu is false, the menu is reset. When
						// am_menu is hidden, the view pager is hidden instead.
						if (am_menu.getVisibility() == View.VISIBLE) {
							if (!isAnMenu) {
								defaultAmMenu();
							}
						} else {
							hideViewPager();
						}
						mTvSearch.setHint(getResources().getString(R.string.search_bike_hint));
						iv_park_list.setImageResource(R.drawable.bike_icon_white);
						beginLocation(); //重新定位
					}
				}
                break;
                
            case R.id.rl_bike: //切换到汽车界面
            	if (fv != null) {
            		SPUtils.removeOr(fv.DIVISION_TEMP + "SELECT_SORT");
            	}
                // Unlike the switch to bike mode, returning to car mode doesn't check the network
                // or parkAllList.
                handler.sendEmptyMessage(7);
                handler.sendEmptyMessage(9);
                rl_car.setVisibility(View.VISIBLE);
				rl_bike.setVisibility(View.GONE);
				if (am_menu.getVisibility() == View.VISIBLE) {
					if (!isAnMenu) {
						defaultAmMenu();
					}
				} else {
					hideViewPager();
				}
				aMap.clear();
				if (mPoiCloudOverlay!=null) {
					mPoiCloudOverlay.flag = 0;
				}
				flags = 0;
				mTvSearch.setHint(getResources().getString(R.string.search_car_hint));
				btnActivities.setVisibility(View.VISIBLE);
				beginLocation(); //重新定位
				iv_park_list.setImageResource(R.drawable.car_icon_white);
                break;

            case R.id.ibtn_charge_bg: // 检查充电状态
                if (Utils.getAPNType(getActivity()) == -1) {
                    UIUtils.showToastSafe(getString(R.string.net_Error));
                    isChargeState = true;
                } else {
                    if (UserUtils.isAny()) {
						startLoginActivity();
					}else {
						// A phone that is null, empty or the literal "null" counts as unbound and
						// opens the bind dialog instead of the charge check.
						if (UserUtils.loadUserFromSp().getPhone()==null||UserUtils.loadUserFromSp().getPhone().isEmpty()||UserUtils.loadUserFromSp().getPhone().equals("null")) {
						  	DialogUtils.showBindDialog(getActivity(),getResources().getString(R.string.bind_phone_charge));//提示绑定手机跳转绑定页面
						} else {
							ViewUtils.removeSelfFromParent(mLoading);
							// mLoading is created lazily, and the same view is reused for every
							// charge check.
							if (mLoading==null) {
								initLoad();
							}
							rl_park_view.addView(mLoading, params);
							startTask(PageViewURL.CHECK_IS_CHARING, true);
						} 
                    }
                }
                break;

            case R.id.ibtn_charge: //点击充电框
                if (UserUtils.isAny()) {
					startLoginActivity();
				} else {
					btnChargeBolt.setVisibility(View.GONE);
	            	checkStateTaskCharging();
					return;
				}
                break;

            case R.id.ibtn_charge_bolt: // 充电按钮
                // 判断网络
                if (Utils.getAPNType(getActivity()) == -1) {
                    UIUtils.showToastSafe(getString(R.string.net_Error));
                    isChargeState = true;
                } else {
                    if (UserUtils.isAny()) {
						startLoginActivity();
					} else {
		                if (UserUtils.loadUserFromSp().getPhone()==null||UserUtils.loadUserFromSp().getPhone().isEmpty()||UserUtils.loadUserFromSp().getPhone().equals("null")) {
						  	DialogUtils.showBindDialog(getActivity(),getResources().getString(R.string.bind_phone_charge));//提示绑定手机跳转绑定页面
						} else {
							// An existing order skips the status check and opens the scan page
							// directly. recordBundle must already exist at this point.
							if (order != null) {
								recordBundle.
										putSerializable("edconstants.extra.charge", order);
								UIUtils.startActivity(getActivity(), mScanCharge, false,
										recordBundle);
							} else {
	                            // 检测充电状态，检测成功后，直接执行充电任务
	                            if (!isChargeState) {
	                            	isChargeState = true;
	                            	ViewUtils.removeSelfFromParent(mLoading);
									if (mLoading==null) {
										initLoad();
									}
									rl_park_view.addView(mLoading, params);
	                                startTask(PageViewURL.CHECK_IS_CHARING, true);
	                            }
	                            return;
	                        }	
						}
					}
                }
                break;
            
            case R.id.ibtn_filter: //筛选，用来显示车库和充电价格
            	//进入筛选界面
            	Intent mFilterIntent = new Intent(mAct,
						FilterActivity.class);
            	Bundle mBundel = new Bundle();
				// carOrBike is set when switching to the list, so the filter page receives the
				// mode last used there.
				mBundel.putString("charging_pile", carOrBike);
				mFilterIntent.putExtras(mBundel);
            	startActivityForResult(mFilterIntent, 2);	
                break;

            default:
                break;
        }

    }
    
 
	/**
	 * The stored phone defaults to "" when none is saved. bottomEnter runs after the start call to
	 * apply the entry transition.
	 */
	private void startLoginActivity() {
		Bundle bundle = new Bundle();
		bundle.putString("screen", "screen");
		bundle.putString("phone", SPUtils.getString("userPhone", ""));
		UIUtils.startActivity(getActivity(), LoginActivity.class, false, bundle);
		UIUtils.bottomEnter(getActivity());		
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// This switches on resultCode, not requestCode. 3 refreshes the city name on fv, and 6
		// brings back a RequestFilter under "FILTER_DATA". Result 6 assumes data and its extras
		// are non-null.
		switch (resultCode) {
			case 3:
				fv.initCityName();
				break;
			case 6: // 筛选结果
				RequestFilter requestFilter = (RequestFilter) data.getExtras().getSerializable("FILTER_DATA");
				if (requestFilter != null) {
					isResultShow = true;
					mRequestFilter = requestFilter;
					if (rl_car.getVisibility() == View.VISIBLE) {
						if (mPoiCloudOverlay != null) {
							// The car overlay is reset (over=0, flag=3, destroyed) and the map
							// cleared before the filtered ids are requested. If no overlay exists
							// yet, the map is left as it is.
							mPoiCloudOverlay.over = 0;
							mPoiCloudOverlay.flag = 3;
							mPoiCloudOverlay.onDestroy();
							aMap.clear();
						}
						requestSort(PageViewURL.SEARCH_CAR_IDS, mRequestFilter.ranger);
					} else if (rl_bike.getVisibility() == View.VISIBLE) {
						if (mPoiOverlay != null) {
							mPoiOverlay.over = 0;
							mPoiOverlay.removeAll();
							aMap.clear();
						}
						requestSort(PageViewURL.SEARCH_BIKE_IDS, mRequestFilter.ranger);
					}
				}
				break;
			default:
				break;
		}
	}

	private void initLoading(View mListLoading) {
		// A View that still has a parent can't be added again; addView would throw
		// IllegalStateException. The parameter shadows the field of the same name.
		ViewUtils.removeSelfFromParent(mListLoading);
		rl_refresh.addView(mListLoading, params);
	}
}
