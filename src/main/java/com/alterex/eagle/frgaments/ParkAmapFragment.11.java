package com.alterex.eagle.frgaments;
import android.app.AlertDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.alterex.eagle.R;
import com.alterex.eagle.activities.MainActivity;
import com.alterex.eagle.amap.BikePoiOverlay;
import com.alterex.eagle.amap.OnLocationGetListener;
import com.alterex.eagle.amap.navi.MAMapNaviListener;
import com.alterex.eagle.amap.pointculster.ClusterClickListener;
import com.alterex.eagle.base.DefaultAdapter;
import com.alterex.eagle.details.NewParkDetailsAct;
import com.alterex.eagle.model.ParkBatt;
import com.alterex.eagle.tools.StringUtils;
import com.alterex.eagle.tools.UIHelper;
import com.alterex.eagle.tools.UIUtils;
import com.alterex.eagle.view.FontsTextView;
import com.tendcloud.tenddata.TCAgent;
import java.util.HashMap;
import java.util.List;

public class ParkAmapFragment extends Fragment implements OnLocationGetListener, AMap.OnMapLoadedListener, ClusterClickListener, View.OnClickListener, MainActivity.OnTouchAmapFragmentListener, BikePoiOverlay.OnBikeMarkerClickListener {


    /**
     * A value of 1 means the first page, and setmDatas relies on this to replace rather than
     * append.
     */
    private int pageId = 1;
    private int distance = 0;
    private boolean isScoreClick = true;

    /**
     * This flag is static, so its value is shared by every instance of this fragment.
     */
    public static boolean mIsRefreshList = false;
    private HashMap<Integer, View> hashMap = new HashMap<Integer, View>();
    private int latelyId;
    private Bundle bundle;
    private AlertDialog hintNaviDialog;
    private LinearLayout ll_bike_detail;
    private LinearLayout ll_park_detail;
    private LinearLayout rl_address_navi;
    private RelativeLayout rl_bike;
    private RelativeLayout rl_car;
    private FontsTextView tv_bike_cost;
    private FontsTextView tv_bike_free_pile;
    private FontsTextView tv_bike_pile_num;

    /**
     * This adapter binds park items for both the car and the bike tab. Fields of the enclosing
     * fragment decide the layout and the first-item badge.
     */
    class FindParkAdapterNew extends DefaultAdapter<ParkBatt.ParkItem> {

        private MAMapNaviListener listener;

        public FindParkAdapterNew(ListView mListView,
                                  List<ParkBatt.ParkItem> mDatas) {
            super(mListView, mDatas);
        }

        @Override
        public void setmDatas(List<ParkBatt.ParkItem> mDatas) {
            // Page 1 replaces the list with the caller's own list object, so clear() later empties
            // that same list. Any other page appends to the current list, which therefore must
            // already be non-null.
            if (pageId == 1) {
                this.mDatas = mDatas;
            } else if (pageId != 1) {
                this.mDatas.addAll(mDatas);
            }
        }

        public void clear() {
            if (mDatas != null) {
                mDatas.clear();
                this.notifyDataSetChanged();
            }
        }

        @Override
        public View getView(final int position, View convertView,
                            ViewGroup parent) {
            final ViewHolder mParkHolder;

            // Rows are cached per list position for the life of the adapter, so the convertView
            // passed in is ignored and each position keeps the same inflated row. Any field not
            // rebound below keeps whatever this position last showed.
            if (hashMap.get(position) == null) {
                mParkHolder = new ViewHolder();
                convertView = UIUtils.inflate(R.layout.item_pager_park_list);
                mParkHolder.rl_address_navi = (RelativeLayout) convertView.findViewById(R.id.rl_address_navi);
                mParkHolder.tv_charge_extra = (FontsTextView) convertView
                        .findViewById(R.id.tv_charge_extra);
                mParkHolder.parkName = (FontsTextView) convertView
                        .findViewById(R.id.tv_park_name);
                mParkHolder.parkDistance = (FontsTextView) convertView
                        .findViewById(R.id.tv_park_distance);
                mParkHolder.parkComment = (RatingBar) convertView
                        .findViewById(R.id.tv_park_comment);
                mParkHolder.parkCommCount = (TextView) convertView
                        .findViewById(R.id.tv_comm_count);
                mParkHolder.ll_charge = (LinearLayout) convertView.findViewById(R.id.ll_charge);
                mParkHolder.ll_self_operator = (LinearLayout) convertView.findViewById(R.id.ll_self_operator);
                mParkHolder.ll_operator = (LinearLayout) convertView.findViewById(R.id.ll_operator);
                mParkHolder.battCount = (FontsTextView) convertView
                        .findViewById(R.id.tv_charge_common);
                mParkHolder.parkAddress = (FontsTextView) convertView
                        .findViewById(R.id.tv_park_address);
                mParkHolder.parkCash = (FontsTextView) convertView
                        .findViewById(R.id.tv_park_cash);
                mParkHolder.parkDetail = (LinearLayout) convertView
                        .findViewById(R.id.ll_park_detail);
                mParkHolder.park_state = (TextView) convertView.findViewById(R.id.tv_park_state);
                mParkHolder.park_state1 = (TextView) convertView.findViewById(R.id.tv_park_state1);
                mParkHolder.tv_park_operator = (FontsTextView) convertView.findViewById(R.id.tv_park_operator);
                mParkHolder.tv_total_operator = (FontsTextView) convertView.findViewById(R.id.tv_total_operator);
                mParkHolder.mIvIntranetSite = (ImageView) convertView.findViewById(R.id.iv_intranet_site);
                mParkHolder.rl_pager_item = (RelativeLayout) convertView.findViewById(R.id.rl_pager_item);
                mParkHolder.ll_bike_detail = (LinearLayout) convertView.findViewById(R.id.ll_bike_detail);
                mParkHolder.tv_bike_cost = (FontsTextView) convertView.findViewById(R.id.tv_bike_cost);
                mParkHolder.tv_bike_free_pile = (FontsTextView) convertView.findViewById(R.id.tv_bike_free_pile);
                mParkHolder.tv_bike_pile_num = (FontsTextView) convertView.findViewById(R.id.tv_bike_pile_num);
                hashMap.put(position, convertView);
                convertView.setTag(mParkHolder);
            } else {
                convertView = hashMap.get(position);
                convertView.requestFocus();
                convertView.findFocus();
                mParkHolder = (ViewHolder) convertView.getTag();
            }

            // Positions beyond the data are returned as the cached or new row without binding or
            // click listeners.
            if (getmDatas().size() > position) {
                final ParkBatt.ParkItem mCloudItem = getmDatas().get(position);

                // The car or bike layout is chosen by which tab container is visible. If neither
                // is visible, the three views keep their previous visibility.
                if (rl_car.getVisibility() == View.VISIBLE) {
                    mParkHolder.ll_charge.setVisibility(View.VISIBLE);
                    mParkHolder.tv_park_operator.setVisibility(View.VISIBLE);
                    mParkHolder.ll_bike_detail.setVisibility(View.GONE);
                } else if (rl_bike.getVisibility() == View.VISIBLE) {
                    mParkHolder.ll_charge.setVisibility(View.GONE);
                    mParkHolder.tv_park_operator.setVisibility(View.GONE);
                    mParkHolder.ll_bike_detail.setVisibility(View.VISIBLE);
                }


                setParkName(mParkHolder, mCloudItem);
                mParkHolder.parkDistance.setText(mCloudItem.getParkDistance());
                // charge_count must be non-null. The exact string "0" hides the count and any
                // other value is formatted into the label.
                if (mCloudItem.charge_count.equals("0")) {
                    mParkHolder.parkCommCount.setVisibility(View.GONE);
                } else {
                    mParkHolder.parkCommCount.setVisibility(View.VISIBLE);
                    mParkHolder.parkCommCount.setText(String.format(getResources()
                            .getString(R.string.charge_count), mCloudItem.charge_count));
                }
                mParkHolder.parkComment.setRating(mCloudItem.score);
                mParkHolder.parkAddress.setText(mCloudItem.street_address);

                if (rl_car.getVisibility() == View.VISIBLE) {//显示汽车界面
                    if (mCloudItem.current_display_operator != null) {
                        if (!mCloudItem.current_display_operator.is_thirdparty) {//自有运营商
                            mParkHolder.tv_park_operator.setText(R.string.self_operator);
                            mParkHolder.ll_charge.setVisibility(View.VISIBLE);
                            mParkHolder.ll_self_operator.setVisibility(View.VISIBLE);
                            mParkHolder.ll_operator.setVisibility(View.GONE);
                            if (mCloudItem.is_has_pile) {
                                // For a site with status "建设中" the free-pile count is replaced by
                                // the default placeholder, and the total is still shown.
                                if ("建设中".equals(mCloudItem.building_status)) {
                                    mParkHolder.tv_charge_extra.setText(R.string.default_num);
                                } else {
                                    mParkHolder.tv_charge_extra.setText(String.format(getResources().getString(R.string.free_pile), mCloudItem.free_charing_space));
                                }
                                mParkHolder.battCount.setText(String.format(getResources().getString(R.string.all_pile), mCloudItem.total_charing_space));
                            } else {
                                // With no piles the charge area becomes INVISIBLE rather than
                                // GONE, so it keeps its space in the row.
                                mParkHolder.ll_charge.setVisibility(View.INVISIBLE);
                            }
                        } else {//第三方运营商直接显示名字
                            // Third-party operators show only their name and total pile count. The
                            // self-operated free/total block is hidden.
                            mParkHolder.tv_park_operator.setText(mCloudItem.current_display_operator.name);
                            mParkHolder.ll_charge.setVisibility(View.VISIBLE);
                            mParkHolder.ll_self_operator.setVisibility(View.GONE);
                            mParkHolder.ll_operator.setVisibility(View.VISIBLE);
                            if (mCloudItem.is_has_pile) {
                                mParkHolder.tv_total_operator.setText(mCloudItem.total_charing_space + "");
                            } else {
                                mParkHolder.ll_charge.setVisibility(View.INVISIBLE);
                            }
                        }
                    } else {
                        // With no display operator the row is treated as self-operated.
                        mParkHolder.ll_charge.setVisibility(View.VISIBLE);
                        mParkHolder.tv_park_operator.setText(R.string.self_operator);
                        mParkHolder.ll_self_operator.setVisibility(View.VISIBLE);
                        mParkHolder.ll_operator.setVisibility(View.GONE);
                        if (mCloudItem.is_has_pile) {
                            if ("建设中".equals(mCloudItem.building_status)) {
                                mParkHolder.tv_charge_extra.setText(R.string.default_num);
                            } else {
                                mParkHolder.ll_charge.setVisibility(View.VISIBLE);
                                mParkHolder.tv_charge_extra.setText(String.format(getResources().getString(R.string.free_pile), mCloudItem.free_charing_space));
                            }
                            mParkHolder.battCount.setText(String.format(getResources().getString(R.string.all_pile), mCloudItem.total_charing_space));
                        } else {
                            mParkHolder.ll_charge.setVisibility(View.INVISIBLE);
                        }
                    }

                    // Branch order decides the fee text. For example, a site with piles, charging
                    // enabled and an empty pile_fees list matches none of the first four branches
                    // and shows the unknown text.
                    if (mCloudItem.is_has_pile && mCloudItem.pile_fees != null && mCloudItem.pile_fees.size() > 0 && mCloudItem.pile_fees.get(0).total_price != null && mCloudItem.is_charging_fee) {
                        mParkHolder.parkCash.setText(getFeeMode(mCloudItem.pile_fees));
                    } else if (mCloudItem.is_has_pile && !mCloudItem.is_charging_fee) {
                        mParkHolder.parkCash.setText(getContext().getResources().getString(R.string.free));
                    } else if (!mCloudItem.is_has_pile && mCloudItem.is_fee) {
                        mParkHolder.parkCash.setText(getParkFeeMode(mCloudItem));
                    } else if (!mCloudItem.is_has_pile && !mCloudItem.is_fee) {
                        mParkHolder.parkCash.setText(getContext().getResources().getString(R.string.free));
                    } else {
                        mParkHolder.parkCash.setText(getContext().getResources().getString(R.string.unknow));
                    }
                } else if (rl_bike.getVisibility() == View.VISIBLE) {
                    // The bike cost is set only when charging is paid and pile_fees is non-empty.
                    // A paid site with no fees leaves the previous text of this cached row.
                    if(mCloudItem.is_charging_fee){
                        if(mCloudItem.pile_fees != null && mCloudItem.pile_fees.size() > 0){
                            if(mCloudItem.charging_piles != null){
                                if(mCloudItem.charging_piles.size() > 0){
                                    // The price comes from the first fee's service_price, and the
                                    // unit from the first pile's pile_fee_type. "hour" selects the
                                    // hourly suffix and any other value selects the other one.
                                    // pile_fee_type must be non-null here.
                                    mParkHolder.tv_bike_cost.setText(new StringBuilder().append(mCloudItem.pile_fees.get(0).service_price).append(mCloudItem.charging_piles.get(0).pile_fee_type.equals("hour") ? getResources().getString(R.string.pile_fee_type_hour) : getResources().getString(R.string.pile_fee_type_shield)).toString());
                                }else{
                                    mParkHolder.tv_bike_cost.setText(new StringBuilder().append(mCloudItem.service_price).append(mCloudItem.pile_fee_type.equals("hour") ? getResources().getString(R.string.pile_fee_type_hour) : getResources().getString(R.string.pile_fee_type_shield)).toString());
                                }
                            }else{
                                mParkHolder.tv_bike_cost.setText(new StringBuilder().append(mCloudItem.service_price).append(mCloudItem.pile_fee_type.equals("hour") ? getResources().getString(R.string.pile_fee_type_hour) : getResources().getString(R.string.pile_fee_type_shield)).toString());
                            }
                        }
                    }else{
                        // Bike rows with charging not billed show fixed free-charging text in
                        // place of a price.
                        mParkHolder.tv_bike_cost.setText("充电免费");
                    }

                    mParkHolder.tv_bike_pile_num.setText(String.format(getResources().getString(R.string.all_pile), mCloudItem.total_charing_space));
                    mParkHolder.tv_bike_free_pile.setText(String.format(getResources().getString(R.string.free_pile_port), mCloudItem.charging_ports_idle_sum));
                }

                if (!StringUtils.isEmpty(mCloudItem.open_range)) {

                    mParkHolder.mIvIntranetSite.setVisibility(View.VISIBLE);
                } else {
                    mParkHolder.mIvIntranetSite.setVisibility(View.GONE);
                }

                final ViewHolder holder = mParkHolder;
                mParkHolder.rl_address_navi
                        .setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                TCAgent.onEvent(getActivity(), "ZD_0020_button", "06");
                                // Navigation starts directly only when the item has no open_range.
                                // Otherwise the user must confirm in the hint dialog. The icon was
                                // set from the same field above, so both checks agree.
                                if (StringUtils.isEmpty(mCloudItem.open_range) && holder.mIvIntranetSite.getVisibility() != View.VISIBLE) {
                                    UIHelper.startNavi(getContext(), mCloudItem);
                                } else {
                                    showHintInsideCanNaviDialog(mCloudItem);
                                }
                            }
                        });
                mParkHolder.parkDetail
                        .setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View arg0) {
                                // "bikeOrCar" is left out when neither tab is visible.
                                // mIsRefreshList is read at click time, not at bind time.
                                Bundle bundle = new Bundle();
                                if (rl_car.getVisibility() == View.VISIBLE) {
                                    bundle.putString("bikeOrCar", "car");
                                } else if (rl_bike.getVisibility() == View.VISIBLE) {
                                    bundle.putString("bikeOrCar", "bike");
                                }
                                bundle.putInt("edconstants.extra.message.what",
                                        mCloudItem.id);
                                bundle.putInt("recentpark", latelyId);
                                bundle.putString("parkname", mCloudItem.name);
                                bundle.putString("flags", "parklist");
                                bundle.putBoolean("isrefresh", mIsRefreshList);
                                bundle.putSerializable("edconstants.extra",
                                        mCloudItem);
                                UIUtils.startActivity(getContext(), NewParkDetailsAct.class, false, bundle);
                            }
                        });

                // The empty listener makes the row body clickable, so taps on it are consumed
                // there. Only the navigation and detail areas act.
                mParkHolder.rl_pager_item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });

            }
            return convertView;
        }

        /**
         * 展示不能导航dialog
         */
        private void showHintInsideCanNaviDialog(final ParkBatt.ParkItem item) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.progress_dialog);
            final View view = getActivity().getLayoutInflater().inflate(R.layout.hint_iscan_navi, null);

            final RelativeLayout rl_continue_navi = (RelativeLayout) view.findViewById(R.id.rl_continue_navi);
            final RelativeLayout rl_cancel_navi = (RelativeLayout) view.findViewById(R.id.rl_cancel_navi);

            rl_continue_navi.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UIHelper.startNavi(getContext(), item);
                    // This dismisses whichever dialog the field holds. That is the one just
                    // created, because the field is assigned before the dialog is shown.
                    hintNaviDialog.dismiss();
                }
            });

            rl_cancel_navi.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hintNaviDialog.dismiss();
                }
            });

            // show() runs before setContentView() so the custom layout replaces the dialog's
            // default content. The dim settings are applied afterwards to the live window.
            hintNaviDialog = builder.create();
            hintNaviDialog.show();
            hintNaviDialog.setContentView(view);

            WindowManager.LayoutParams lp = hintNaviDialog.getWindow().getAttributes();
            lp.dimAmount = 0.6f;
            hintNaviDialog.getWindow().setAttributes(lp);
            hintNaviDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }


        private void setParkName(ViewHolder mParkHolder, ParkBatt.ParkItem mCloudItem) {
            // Status "建设中" shows the second state label and never the first-item badge.
            boolean showBuilding = StringUtils.isEquals("建设中", mCloudItem.building_status);
            if (showBuilding) {
                mParkHolder.park_state.setVisibility(View.GONE);
                mParkHolder.park_state1.setVisibility(View.VISIBLE);
                mParkHolder.parkName.setText(mCloudItem.name);
            } else {
                // The badge goes only to the first item in the list, compared by reference. The
                // list is non-empty here because getView checked the position.
                if (mCloudItem == getmDatas().get(0)) {
                    // latelyId changes only when distance is 0 and isScoreClick is true. Otherwise
                    // it keeps the id from an earlier bind, and that id is passed as "recentpark".
                    if (distance == 0 && isScoreClick) {
                        latelyId = mCloudItem.id;
                        mParkHolder.park_state1.setVisibility(View.GONE);
                        mParkHolder.park_state.setVisibility(View.VISIBLE);
                        mParkHolder.parkName.setText(mCloudItem.name);
                    } else {
                        mParkHolder.park_state.setVisibility(View.GONE);
                        mParkHolder.park_state1.setVisibility(View.GONE);
                        mParkHolder.parkName.setText(mCloudItem.name);
                    }
                } else {
                    mParkHolder.park_state.setVisibility(View.GONE);
                    mParkHolder.park_state1.setVisibility(View.GONE);
                    mParkHolder.parkName.setText(mCloudItem.name);
                }
            }
        }

        /**
         * This picks the day or night fee mode from the two time windows. An empty result falls
         * back to the unknown text.
         */
        private String getParkFeeMode(ParkBatt.ParkItem mCloudItem) {
            String parkFeeMode = StringUtils.getCurrTimeFee(new String[]{mCloudItem.day_start, mCloudItem.daily_end}, new String[]{mCloudItem.night_start, mCloudItem.night_end}, new String[]{mCloudItem.day_fee_mode, mCloudItem.night_fee_mode});
            if (StringUtils.isEmpty(parkFeeMode)) {
                parkFeeMode = getContext().getResources().getString(R.string.unknow);
            }
            return parkFeeMode;
        }

        /**
         * The three arrays are filled index by index, so start[i], end[i] and price[i] describe
         * the same fee. For example, three fees give three arrays of length 3.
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
            // The unit suffix is added only when a current fee was found. Otherwise the result is
            // the empty string.
            return StringUtils.isEmpty(freeMode) ? "" : freeMode + "盾/度";
        }

        class ViewHolder {
            private FontsTextView parkName;
            private FontsTextView tv_charge_extra;
            private FontsTextView parkDistance;
            private TextView parkCommCount;
            private RatingBar parkComment;
            private LinearLayout ll_charge;
            private LinearLayout ll_self_operator;
            private LinearLayout ll_operator;
            private FontsTextView battCount;
            private FontsTextView parkAddress;
            private FontsTextView parkCash;
            private LinearLayout parkDetail;
            private LinearLayout ll_park;
            private RelativeLayout rl_address_navi;
            private TextView park_state;
            private TextView park_state1;
            private FontsTextView tv_park_operator;
            private FontsTextView tv_total_operator;
            private ImageView mIvIntranetSite;
            private RelativeLayout rl_pager_item;
            private LinearLayout ll_bike_detail;
            private FontsTextView tv_bike_cost;
            private FontsTextView tv_bike_free_pile;
            private FontsTextView tv_bike_pile_num;
        }
    }

}
