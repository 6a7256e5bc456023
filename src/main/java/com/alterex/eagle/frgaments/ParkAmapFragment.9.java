package com.alterex.eagle.frgaments;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.Marker;
import com.alterex.eagle.R;
import com.alterex.eagle.activities.MainActivity;
import com.alterex.eagle.amap.BikePoiOverlay;
import com.alterex.eagle.amap.OnLocationGetListener;
import com.alterex.eagle.amap.pointculster.ClusterClickListener;
import com.alterex.eagle.amap.pointculster.ClusterOverlay;
import com.alterex.eagle.details.NewParkDetailsAct;
import com.alterex.eagle.model.NewParkItem;
import com.alterex.eagle.model.ParkBatt;
import com.alterex.eagle.model.map.ParkingFree;
import com.alterex.eagle.tools.DialogUtils;
import com.alterex.eagle.tools.StringUtils;
import com.alterex.eagle.tools.UIHelper;
import com.alterex.eagle.tools.UIUtils;
import com.alterex.eagle.view.FontsTextView;
import com.alterex.eagle.view.map.ArcMenu;
import com.tendcloud.tenddata.TCAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 高德地图View
 */
public class ParkAmapFragment extends Fragment implements OnLocationGetListener, AMap.OnMapLoadedListener
        , ClusterClickListener, View.OnClickListener, MainActivity.OnTouchAmapFragmentListener, BikePoiOverlay.OnBikeMarkerClickListener {
    private ImageView mIvParkIn;
    private TextView mTvCommonCount;
    private boolean isMapData = false;
    /**
     * 当前有停车场的所有数据
     **/
    private List<NewParkItem.ItemsBean> parkAllList = new ArrayList<NewParkItem.ItemsBean>();
    /**
     * 自行车停车场数据
     **/
    private List<NewParkItem.ItemsBean> bikeParkList;
    private Bundle bundlePage;
    /**
     * 最近停车
     **/
    private TextView tv_recently;
    /**
     * 建设中
     **/
    private TextView tv_build;
    private List<ParkBatt.ParkItem> parkItemList;
    private FindParkAdapterNew parkAdapter;
    /**
     * 列表底部的空白
     **/
    private View listBottomParkBlank;
    private ListView find_park_list;
    private LinearLayout rl_address_navi;
    private FontsTextView mTvParkName;
    private FontsTextView mTvParkDistance;
    private FontsTextView mTvParkAddress;
    private ImageButton ibtn_navi;
    private RatingBar mRbStarLevel;
    private LinearLayout ll_rating;
    private FontsTextView mTvChargeCommon;
    private FontsTextView mTvChargeExtra;
    private FontsTextView mTvParkOperator;
    private FontsTextView mTvParkCash;
    private RadioGroup rgTab;
    private LinearLayout mLlCharge;
    private LinearLayout mLlOperator;
    /**
     * 总桩数
     **/
    private FontsTextView mTvTotalOperator;
    private LinearLayout mLlSelfOperator;
    /**
     * 车位信息
     **/
    private RelativeLayout rl_car;
    /**
     * 自行车信息
     **/
    private RelativeLayout rl_bike;
    private LinearLayout ll_park_detail;

    /**
     * 自行车中间部分
     **/
    private LinearLayout ll_bike_detail;
    /**
     * 自行车点击详情
     **/
    private LinearLayout rl_park_detail;
    /**
     * 自行车点击充电桩
     **/
    private LinearLayout rl_park_pile;
    /**
     * 自行车或者车位的点击评论跳转
     **/
    private LinearLayout rl_park_comment;
    /**
     * 自行车或者车位的点击现场照片
     **/
    private LinearLayout rl_park_sence;
    /**
     * 自行车总桩数
     **/
    private FontsTextView tv_bike_pile_num;
    /**
     * 自行车空闲桩数
     **/
    private FontsTextView tv_bike_free_pile;
    /**
     * 自行车费用
     **/
    private FontsTextView tv_bike_cost;
    private RelativeLayout suspend_view;
    public static boolean mIsRefreshList;
    public int listFlag = 0;
    /**
     * 获取地图云图覆盖物
     **/
    private ClusterOverlay mPoiCloudOverlay;
    /**
     * 自行车图层
     **/
    private BikePoiOverlay mPoiOverlay;
    /**
     * 充电桩集合
     **/
    private List<ParkingFree.ItemsBean> itemsFree;
    /**
     * 主菜单
     **/
    private ArcMenu am_menu;
    /**
     * 是否是菜单的状态
     **/
    private boolean isAnMenu;
    /**
     * 每次改变都去加载数据的类型
     **/
    private String forchange = "";
    /**
     * 请求充电桩返回数据的字符串
     **/
    private String info = "";
    private Marker mFailedMark;
    private Marker mFirstMark;
    private Circle circle;
    private boolean showCenter;
    private boolean isForchange = false;

    private boolean isFilterData = false;
    /**
     * 免费充电桩返回的数据
     **/
    private String freeData = "";
    private Circle firstCircle;
    private boolean isFreeData = false;
    private Circle locationCircle;
    /**
     * 定位标识
     */
    public static Marker mPositionMark;

    /**
     * Every overlay item is null-checked before removal. The references are not cleared, so a
     * later call removes the same objects again.
     */
    private void removeLocation() {
        if (mFailedMark != null) {
            mFailedMark.remove();
        }
        if (circle != null) {
            circle.remove();
        }
        if (firstCircle != null) {
            firstCircle.remove();
        }
        if (locationCircle != null) {
            locationCircle.remove();
        }
        if (mPositionMark != null) {
            mPositionMark.remove();
        }
        if (mFirstMark != null) {
            mFirstMark.remove();
        }
    }
    /**
     * Resets every load flag, cached response string and both overlays' over counter, so the next
     * data load starts from an empty state. stopThreadHandler runs before anything is cleared.
     */
    private void initThreadIs() {
        stopThreadHandler();
        isMapData = false;
        isFilterData = false;
        isFreeData = false;
        isForchange = false;
        forchange = "";
        freeData = "";
        info = "";
        itemsFree = null;
        if (mPoiCloudOverlay != null) {
            mPoiCloudOverlay.over = 0;
        }
        if (mPoiOverlay != null) {
            mPoiOverlay.over = 0;
        }
    }

    /**
     * 菜单交互打开
     *
     * @param parkItem
     */
    public void suspendMenu(final ParkBatt.ParkItem parkItem) {

        mIvParkIn.setVisibility(View.VISIBLE);
        ll_rating.setVisibility(View.VISIBLE);
        ibtn_navi.setVisibility(View.VISIBLE);
        rl_address_navi.setVisibility(View.VISIBLE);
        mTvParkDistance.setVisibility(View.VISIBLE);

        // Which detail block shows depends on whether the bike or the car panel is visible. If
        // neither is, only the shared fields below are filled.
        if (rl_bike.getVisibility() == View.VISIBLE) {
            ll_bike_detail.setVisibility(View.VISIBLE);
            mTvParkOperator.setVisibility(View.GONE);
            mLlCharge.setVisibility(View.GONE);
        } else if (rl_car.getVisibility() == View.VISIBLE) {
            mTvParkOperator.setVisibility(View.VISIBLE);
            mLlCharge.setVisibility(View.VISIBLE);
            ll_bike_detail.setVisibility(View.GONE);
        }

        mTvParkDistance.setText(parkItem.getParkDistance());
        mTvParkAddress.setText(parkItem.street_address);
        mRbStarLevel.setRating(parkItem.score);
        // Compared as a string, so only exactly "0" hides the count.
        if (parkItem.charge_count.equals("0")) {
            mTvCommonCount.setVisibility(View.GONE);
        } else {
            mTvCommonCount.setVisibility(View.VISIBLE);
            mTvCommonCount.setText(String.format(getResources().getString(R.string.charge_count), parkItem.charge_count));
        }
        if (!StringUtils.isEmpty(parkItem.open_range)) {
            mIvParkIn.setVisibility(View.VISIBLE);
        } else {
            mIvParkIn.setVisibility(View.GONE);
        }


        /**
         * 停车场
         */
        if (rl_car.getVisibility() == View.VISIBLE) {

            if (parkItem.current_display_operator != null) {
                if (!parkItem.current_display_operator.is_thirdparty) {
                    mTvParkOperator.setText(R.string.self_operator);
                    if (parkItem.is_has_pile) {
                        mLlCharge.setVisibility(View.VISIBLE);
                        mLlSelfOperator.setVisibility(View.VISIBLE);
                        mLlOperator.setVisibility(View.GONE);
                        mTvChargeExtra.setText(String.format(getResources().getString(R.string.free_pile), parkItem.free_charing_space));
                        mTvChargeCommon.setText(String.format(getResources().getString(R.string.all_pile), parkItem.total_charing_space));
                    } else {
                        // INVISIBLE rather than GONE keeps the charge row's space in the layout
                        // when there is no pile.
                        mLlCharge.setVisibility(View.INVISIBLE);
                    }

                } else {
                    mTvParkOperator.setText(parkItem.current_display_operator.name);
                    mLlCharge.setVisibility(View.VISIBLE);
                    mLlSelfOperator.setVisibility(View.GONE);
                    mLlOperator.setVisibility(View.VISIBLE);
                    if (parkItem.is_has_pile) {
                        mTvTotalOperator.setText("" + parkItem.total_charing_space);
                    } else {
                        mLlCharge.setVisibility(View.INVISIBLE);
                    }

                }

            } else {
                mLlCharge.setVisibility(View.VISIBLE);
                mTvParkOperator.setText(R.string.self_operator);
                mLlSelfOperator.setVisibility(View.VISIBLE);
                mLlOperator.setVisibility(View.GONE);
                if (parkItem.is_has_pile) {
                    mLlCharge.setVisibility(View.VISIBLE);
                    mTvChargeExtra.setText(String.format(getResources().getString(R.string.free_pile), parkItem.free_charing_space));
                    mTvChargeCommon.setText(String.format(getResources().getString(R.string.all_pile), parkItem.total_charing_space));
                } else {
                    mLlCharge.setVisibility(View.INVISIBLE);
                }

            }
            // Fee text has a fixed order: a paid pile with a priced first fee shows the time-based
            // pile fee. A free pile shows free, and a paid lot without piles shows the current
            // parking fee. A free lot without piles shows free. A paid pile whose fee list is
            // empty or has no first total_price falls to unknown.
            if (parkItem.is_has_pile && parkItem.pile_fees != null && parkItem.pile_fees.size() > 0 && parkItem.pile_fees.get(0).total_price != null && parkItem.is_charging_fee) {
                mTvParkCash.setText(getFeeMode(parkItem.pile_fees));
            } else if (parkItem.is_has_pile && !parkItem.is_charging_fee) {
                mTvParkCash.setText(getActivity().getApplicationContext().getResources().getString(R.string.free));
            } else if (!parkItem.is_has_pile && parkItem.is_fee) {
                mTvParkCash.setText(getParkFeeMode(parkItem));
            } else if (!parkItem.is_has_pile && !parkItem.is_fee) {
                mTvParkCash.setText(getActivity().getApplicationContext().getResources().getString(R.string.free));
            } else {
                mTvParkCash.setText(getActivity().getApplicationContext().getResources().getString(R.string.unknow));
            }

        } else if (rl_bike.getVisibility() == View.VISIBLE) {
            if (parkItem.charging_piles != null)
                tv_bike_pile_num.setText(String.format(getResources().getString(R.string.all_pile), parkItem.charging_piles.size()));
            tv_bike_free_pile.setText(String.format(getResources().getString(R.string.free_pile_port), parkItem.charging_ports_idle_sum));
            // When charging is paid but pile_fees is null or empty, tv_bike_cost is not written
            // and keeps the previous item's text.
            if (parkItem.is_charging_fee) {
                if (parkItem.pile_fees != null && parkItem.pile_fees.size() > 0) {
                    if (parkItem.charging_piles != null) {
                        if (parkItem.charging_piles.size() > 0) {
                            // Uses the first fee's service_price and the first pile's fee type.
                            // "hour" picks the hourly suffix, and any other type picks the other
                            // suffix.
                            tv_bike_cost.setText(parkItem.pile_fees.get(0).service_price + (parkItem.charging_piles.get(0).pile_fee_type.equals("hour") ? getResources().getString(R.string.pile_fee_type_hour) : getResources().getString(R.string.pile_fee_type_shield)));
                        } else {
                            tv_bike_cost.setText(parkItem.service_price + (parkItem.pile_fee_type.equals("hour") ? getResources().getString(R.string.pile_fee_type_hour) : getResources().getString(R.string.pile_fee_type_shield)));
                        }
                    } else {
                        tv_bike_cost.setText(parkItem.service_price + (parkItem.pile_fee_type.equals("hour") ? getResources().getString(R.string.pile_fee_type_hour) : getResources().getString(R.string.pile_fee_type_shield)));
                    }
                }
            } else {
                tv_bike_cost.setText("充电免费");
            }
        }
        ibtn_navi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TCAgent.onEvent(getActivity(), "ZD_0010_button", "18");
                // Navigates at once only when the item has no open_range and the park-in icon is
                // hidden. Otherwise it asks first through the dialog and hides the tab group.
                if (StringUtils.isEmpty(parkItem.open_range) && mIvParkIn.getVisibility() != View.VISIBLE) {
                    UIHelper.startNavi(getActivity(), parkItem);
                } else {
                    showHintInsideCanNaviDialog(parkItem);
                    rgTab.setVisibility(View.GONE);
                }
            }
        });

        // A new bundle is made for each opened item and shared by all five listeners below.
        // ll_park_detail never writes PARK_DETAILS, so it sends whatever value the last tab click
        // left in this bundle, or none.
        bundlePage = new Bundle();
        bundlePage.putSerializable("edconstants.extra", parkItem);
        ll_park_detail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                strtParkDetails(bundlePage, parkItem);
            }
        });
        rl_park_detail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bundlePage.putInt("PARK_DETAILS", 0);
                strtParkDetails(bundlePage, parkItem);
            }
        });
        rl_park_pile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bundlePage.putInt("PARK_DETAILS", 1);
                strtParkDetails(bundlePage, parkItem);
            }
        });
        rl_park_comment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bundlePage.putInt("PARK_DETAILS", 2);
                strtParkDetails(bundlePage, parkItem);
            }
        });
        rl_park_sence.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bundlePage.putInt("PARK_DETAILS", 3);
                strtParkDetails(bundlePage, parkItem);
            }
        });
        suspend_view.invalidate();
        ll_park_detail.invalidate();
        suspend_view.setBackgroundColor(Color.WHITE);
    }

    /**
     * Writes into the caller's bundle, so "recentpark" stays set once added for this item. Which
     * list is checked and the "car" or "bike" value both follow whichever of rl_car or rl_bike is
     * visible.
     */
    private void strtParkDetails(Bundle bundlePage, ParkBatt.ParkItem parkItem) {
        bundlePage.putInt("edconstants.extra.message.what", parkItem.id);
        if (rl_car.getVisibility() == View.VISIBLE) {
            if (getRecentPark(parkAllList).id == parkItem.id) {
                bundlePage.putInt("recentpark", parkItem.id);
            }
            bundlePage.putString("bikeOrCar", "car");
        } else if (rl_bike.getVisibility() == View.VISIBLE) {
            if (getRecentPark(bikeParkList).id == parkItem.id) {
                bundlePage.putInt("recentpark", parkItem.id);
            }
            bundlePage.putString("bikeOrCar", "bike");
        }
        bundlePage.putString("parkname", parkItem.name);
        bundlePage.putString("flags", "pager");
        bundlePage.putBoolean("isrefresh", mIsRefreshList);
        UIUtils.startActivity(getActivity(), NewParkDetailsAct.class, false, bundlePage);
    }

    /**
     * 提示带打开高德的对话框（场内不可导航）
     */
    private void showHintInsideCanNaviDialog(final ParkBatt.ParkItem params) {
        DialogUtils.showMdDialog(getActivity(), null, UIUtils.getString(R.string.hint_navi), UIUtils.getString(R.string.cancel_navi), UIUtils.getString(R.string.continue_navi), new DialogUtils.OnClickConfirmListener() {
            @Override
            public void onConfirm() {
                UIHelper.startNavi(getActivity(), params);

            }

            @Override
            public void onCancel() {

            }
        });
    }


    /**
     * 显示停车场名称，并根据建设中或最近停车显示对应的小图标
     *
     * @param name
     * @param mCloudItem
     */
    private void setParkName(String name, String mCloudItem, int id) {
        // The building tag wins over the recent tag. The recent tag shows only when id matches the
        // recent park of the list for the visible panel.
        boolean showBuilding = StringUtils.isEquals("建设中", mCloudItem);
        if (rl_car.getVisibility() == View.VISIBLE) {
            if (showBuilding) {
                tv_recently.setVisibility(View.GONE);
                tv_build.setVisibility(View.VISIBLE);
                mTvParkName.setText(name);
            } else {
                if (getRecentPark(parkAllList).id == id) {
                    tv_build.setVisibility(View.GONE);
                    tv_recently.setVisibility(View.VISIBLE);
                    mTvParkName.setText(name);
                } else {
                    tv_recently.setVisibility(View.GONE);
                    tv_build.setVisibility(View.GONE);
                    mTvParkName.setText(name);
                }
            }
        } else if (rl_bike.getVisibility() == View.VISIBLE) {
            if (showBuilding) {
                tv_recently.setVisibility(View.GONE);
                tv_build.setVisibility(View.VISIBLE);
                mTvParkName.setText(name);
            } else {
                if (getRecentPark(bikeParkList).id == id) {
                    tv_build.setVisibility(View.GONE);
                    tv_recently.setVisibility(View.VISIBLE);
                    mTvParkName.setText(name);
                } else {
                    tv_recently.setVisibility(View.GONE);
                    tv_build.setVisibility(View.GONE);
                    mTvParkName.setText(name);

                }
            }
        }

    }

    /**
     * 停车场当前时段的收费方式
     */
    private String getParkFeeMode(ParkBatt.ParkItem mCloudItem) {
        String feeMode = "";
        String start1 = mCloudItem.day_start;
        String end1 = mCloudItem.daily_end;
        String start2 = mCloudItem.night_start;
        String end2 = mCloudItem.night_end;
        // Passes the day and night windows with their matching fee modes. An empty result falls
        // back to the unknown string.
        feeMode = StringUtils.getCurrTimeFee(new String[]{start1, end1}, new String[]{start2, end2}, new String[]{mCloudItem.day_fee_mode, mCloudItem.night_fee_mode});
        if (StringUtils.isEmpty(feeMode)) {
            feeMode = getActivity().getApplicationContext().getResources().getString(R.string.unknow);
        }
        return feeMode;
    }

    /**
     * 充电桩计费方式
     *
     * @param pile_fees
     */
    private String getFeeMode(List<ParkBatt.ParkItem.PileFee> pile_fees) {
        String feeMode = "";
        // Three parallel arrays keep fee_start, fee_end and total_price of the same fee at the
        // same index.
        String start[] = new String[pile_fees.size()];
        String end[] = new String[pile_fees.size()];
        String price[] = new String[pile_fees.size()];
        for (int i = 0; i < pile_fees.size(); i++) {
            start[i] = pile_fees.get(i).fee_start;
            end[i] = pile_fees.get(i).fee_end;
            price[i] = pile_fees.get(i).total_price;
        }

        feeMode = StringUtils.getCurrTimeFee(start, end, price);
        if (StringUtils.isEmpty(feeMode)) {
            feeMode = "";
        } else {
            // A non-empty result gets the "盾/度" suffix, so "1.5" becomes "1.5盾/度". An empty result
            // stays empty rather than unknown.
            feeMode = feeMode + "盾/度";
        }
        return feeMode;
    }


    /**
     * 重新改变给的数据
     *
     * @param parkItemList
     */
    private void resetRightList(List<ParkBatt.ParkItem> parkItemList) {
        // The adapter is made once with the first list; later calls swap its data and notify it.
        if (parkAdapter == null) {
            parkAdapter = new FindParkAdapterNew(find_park_list, parkItemList);
            find_park_list.setAdapter(parkAdapter);
            // The footer is always removed before the size check, so it is never added twice. Any
            // exception from the removal is ignored.
            try {
                find_park_list.removeFooterView(listBottomParkBlank);
            } catch (Exception e) {
            }
            // Under 10 items gets the blank footer and turns off further refresh; 10 or more turns
            // it on.
            if (parkItemList.size() < 10) {
                find_park_list.addFooterView(listBottomParkBlank);
                isrefresh = false;
            } else {
                isrefresh = true;
            }
        } else {
            // Data is replaced only when the bike or car panel is visible, but
            // notifyDataSetChanged runs in every case.
            if (rl_bike.getVisibility() == View.VISIBLE) {
                parkAdapter.setmDatas(parkItemList);
            } else if (rl_car.getVisibility() == View.VISIBLE) {
                parkAdapter.setmDatas(parkItemList);
            }
            try {
                find_park_list.removeFooterView(listBottomParkBlank);
            } catch (Exception e) {
            }

            if (parkItemList.size() < 10) {
                find_park_list.addFooterView(listBottomParkBlank);
                isrefresh = false;
            } else {
                isrefresh = true;
            }
            parkAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 是否进行页面刷新
     */
    private boolean isrefresh = true;
    /**
     * 按下的点
     */
    int downX = 0;
    int downY = 0;
    /**
     * 最小移动距离
     */
    int mMinDis = 5;

    @Override
    public void onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:

                downX = (int) event.getX();
                downY = (int) event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (mPoiCloudOverlay != null) {
                    // Any move event sets over to 6 on both overlays, even one under mMinDis;
                    // initThreadIs puts it back to 0.
                    mPoiCloudOverlay.over = 6;
                }
                if (mPoiOverlay != null) {
                    mPoiOverlay.over = 6;
                }
                int moveX = (int) (event.getX() - downX);
                int moveY = (int) (event.getY() - downY);
                // Dragging reacts only while listFlag is 0 or 2. A move counts once either axis
                // passes mMinDis; for example, down at (100,100) and a move to (104,106) gives
                // moveY 6, which is over 5 and triggers.
                if (listFlag == 2 || listFlag == 0) {
                    if (Math.abs(moveY) > mMinDis || Math.abs(moveX) > mMinDis) {
                        // A visible menu is closed through defaultAmMenu; otherwise the pager is
                        // hidden. Either way showCenter is set afterwards.
                        if (am_menu.getVisibility() == View.VISIBLE) {
                            if (!isAnMenu) {
                                defaultAmMenu();
                            }
                        } else {
                            hideViewPager();
                        }
                        showCenter = true;
                    }
                }
                break;
        }
    }

    /**
     * 默认的菜单
     */
    private void defaultAmMenu() {
        // isAnMenu is true only while the pager is hidden and the menu closed, and it is false
        // again on return.
        if (am_menu.getVisibility() == View.VISIBLE && !isAnMenu) {
            hideViewPager();
            isAnMenu = true;
            am_menu.setVisibility(View.GONE);
            isAnMenu = false;
        }
    }

}
