/*
 * Builds a looping horizontal pager of park cards for a search-results map screen. The constructor
 * inflates one card per park plus two extra cards: a copy of the last park in front and a copy of
 * the first park at the end. Each card is set up by initView and then fillData. The pager shows
 * these prebuilt views directly, moving them between parents as needed, and onPageSelected jumps
 * without animation from either extra card to its real twin so swiping wraps around. fillData lays
 * out a card for car parking (state 1) or bicycles (state 2), picks the fee text, wires the card
 * to open the park details screen, and wires the navigation button to start navigation, asking for
 * confirmation first when the park has an open range. recentPark, the first park not under
 * construction, is shared by the card name labels and the details screen extras.
 */
package com.alterex.eagle.adapter.slide;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alterex.eagle.R;
import com.alterex.eagle.amap.SearchResultActivity;
import com.alterex.eagle.amap.navi.MAMapNaviListener;
import com.alterex.eagle.details.NewParkDetailsAct;
import com.alterex.eagle.model.ParkBatt;
import com.alterex.eagle.tools.FileUtils;
import com.alterex.eagle.tools.RemoteConfigHelper;
import com.alterex.eagle.tools.StringUtils;
import com.alterex.eagle.tools.UIHelper;
import com.alterex.eagle.tools.UIUtils;
import com.alterex.eagle.view.FontsTextView;
import com.tendcloud.tenddata.TCAgent;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

/**
 * Nothing here registers this adapter as a page-change listener, so the caller must add it to the
 * ViewPager for onPageSelected's wrap-around to run.
 */
public class SlideMenuAdapterCycleNew extends PagerAdapter implements ViewPager.OnPageChangeListener {
    private OnHidePagerListener mHidePagerListener;

    /**
     * Used only by onPageSelected to jump from a wrap-around card to the matching real card.
     */
    private ViewPager mViewPager;
    /**
     * Prebuilt card views in pager order; for N parks with N greater than 1 it holds N + 2 views,
     * and for a single park it holds just one; getCount reports its size.
     */
    public LinkedList<View> mViews;
    private LayoutInflater mInflater;

    //第一个非建设中的车场
    private ParkBatt.ParkItem recentPark;

    /**
     * After construction only its size is read, by onPageSelected, as the count N of real cards.
     */
    private List<ParkBatt.ParkItem> mList;
    /**
     * Last park of the list, shown on the leading wrap-around card; parameters named the same in
     * fillData and getParkFeeMode shadow it.
     */
    private ParkBatt.ParkItem mCloudItem;

    private MAMapNaviListener listener;
    private SearchResultActivity mContext;
    /**
     * Holds the dialog from the most recent showHintInsideCanNaviDialog call; that dialog's button
     * handlers dismiss it through this field.
     */
    private AlertDialog hintNaviDialog;

    //区分是车位停车还是哦自行车
    private int state;

    /**
     * Overwritten by every initView call that takes the remote background path.
     */
    private Drawable pageBg;

    /**
     * All card views are built here up front, so later changes to the list's contents do not
     * change the cards. The list must hold at least one park, because its last element is read
     * first. Example: parks A, B, C give mViews C, A, B, C, A, while a single park A gives only A,
     * with no wrap-around cards.
     */
    public SlideMenuAdapterCycleNew(SearchResultActivity context, ViewPager viewPager, List<ParkBatt.ParkItem> list, int state) {
        setmContext(context);
        this.mList = list;
        this.state = state;
        mInflater = LayoutInflater.from(context);
        mViewPager = viewPager;

        if (list != null) {
            // Computed before any fillData call, because setParkName and the details click handler
            // both read it.
            recentPark = getRecentPark(list);
            mViews = new LinkedList<>();
            //首位放最后一项，用于循环
            View view = mInflater.inflate(R.layout.item_pager_park_map_new, null);
            mCloudItem = list.get(list.size()-1);
            initView(view);
            fillData(view.getTag(), mCloudItem);
            mViews.add(view);
            // With one park the leading card already shows it, so no real or trailing cards are
            // added.
            if (list.size() > 1) {
                for (ParkBatt.ParkItem item : list) {
                    view = mInflater.inflate(R.layout.item_pager_park_map_new, null);
                    initView(view);
                    fillData(view.getTag(), item);
                    mViews.add(view);
                }
                // Trailing copy of the first park, the card reached by swiping forward past the
                // last real card.
                view = mInflater.inflate(R.layout.item_pager_park_map_new, null);
                ParkBatt.ParkItem cloudItem = list.get(0);
                initView(view);
                fillData(view.getTag(), cloudItem);
                mViews.add(view);
            }
        }
    }


    /**
     * Loads a nine-patch image from the remote-config resource folder; initView treats a null
     * result by keeping the layout's own background.
     */
    private Drawable getPageBg() {
        return RemoteConfigHelper.getInstance().getNinePatchBypath(RemoteConfigHelper.RESOURCE_HOME + File.separator + "pager_bg.9.png");
    }

    /**
     * Reads home_bg_show from the remote properties file; a missing key defaults to "true", and
     * any value other than "true" in any letter case turns the remote background off.
     */
    private boolean isShowPageBg() {
        return "true".equalsIgnoreCase(FileUtils.readProperties(RemoteConfigHelper.RESOURCE_PROPERTIES, "home_bg_show", "true"));

    }

    /**
     * Returns the first non-null park whose building_status is not the under-construction value,
     * or null when every entry is null or under construction.
     */
    private ParkBatt.ParkItem getRecentPark(List<ParkBatt.ParkItem> data) {
        for (ParkBatt.ParkItem item : data) {
            if (item != null && !StringUtils.isEquals("建设中", item.building_status)) {
                return item;
            }
        }
        return null;
    }

    @Override
    public int getCount() {
        return mViews.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /**
     * Removes by position from mViews rather than using the object passed in; they are the same
     * view, because instantiateItem returns mViews.get(position).
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ((ViewPager) container).removeView(mViews.get(position));
    }

    /**
     * Card views are reused across instantiations, so any previous parent is detached first;
     * Android will not add a view that already has a parent.
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = mViews.get(position);
        ViewGroup vg = (ViewGroup) view.getParent();
        if (vg != null) {
            vg.removeView(view);
        }
        container.addView(view);
        return view;
    }

    /**
     * Holds per-card child views, looked up once in initView and stored as the view's tag so
     * fillData can reach them.
     */
    public class ViewHolder {
        FontsTextView parkDistance;
        FontsTextView cashType;
        public RelativeLayout hidePager;
        LinearLayout parkArround;
        LinearLayout parkAct;
        public ImageButton ibtn_navi;
        FontsTextView parkName;    //停车场名称
        FontsTextView parkAddress;
        FontsTextView battCount;  //电池个数
        FontsTextView parkCash;  //价格
        public RatingBar mRbStarLevel;    //评价星级
        public TextView mTvCommonCount;   //评价总数
        public ImageView  iv_park_in; //已开放标志
        public LinearLayout ll_self_operator;//内部运营布局
        public LinearLayout ll_operator;//外部布局
        public LinearLayout ll_charge; // 充电桩以及总车位布局
        FontsTextView tv_park_operator; //外部运营商显示
        FontsTextView tv_total_operator; // 外部运营商充电桩总车位
        FontsTextView tv_charge_extra; //空闲车位
        public LinearLayout ll_bike_detail;
        public TextView park_state;
        public TextView park_state1;
        public FontsTextView tv_bike_cost;//单车充电费用
        public FontsTextView tv_bike_free_pile;//空闲充电口
        public FontsTextView tv_bike_pile_num;//充电桩数与车位数

        public FontsTextView tv_bike_total_pile;//总充电桩数
    }

    /**
     * Pager index that onPageSelected last settled on, after any wrap-around jump; with more than
     * one park it lies between 1 and N.
     */
    public int currPosition;

    /**
     * Looks up the card's child views into a new ViewHolder, chooses the background of the details
     * area, and tags the view with the holder; fillData depends on that tag being set.
     */
    private View initView(View view) {
        ViewHolder mParkHolder = new ViewHolder();
        mParkHolder.tv_charge_extra = (FontsTextView) view.findViewById(R.id.tv_charge_extra);
        mParkHolder.ibtn_navi = (ImageButton) view.findViewById(R.id.ibtn_navi);
        mParkHolder.parkName = (FontsTextView) view.findViewById(R.id.tv_park_name);
        mParkHolder.parkAct = (LinearLayout) view.findViewById(R.id.ll_park_detail);
        mParkHolder.parkDistance = (FontsTextView) view.findViewById(R.id.tv_park_distance);
        mParkHolder.battCount = (FontsTextView) view.findViewById(R.id.tv_charge_common);
        mParkHolder.parkCash = (FontsTextView) view.findViewById(R.id.tv_park_cash);
        mParkHolder.parkAddress = (FontsTextView) view.findViewById(R.id.tv_park_address);
        mParkHolder.tv_park_operator = (FontsTextView) view.findViewById(R.id.tv_park_operator);
        mParkHolder.tv_total_operator = (FontsTextView) view.findViewById(R.id.tv_total_operator);
        mParkHolder.ll_charge = (LinearLayout) view.findViewById(R.id.ll_charge);
        mParkHolder.ll_self_operator = (LinearLayout) view.findViewById(R.id.ll_self_operator);
        mParkHolder.ll_operator = (LinearLayout) view.findViewById(R.id.ll_operator);
        mParkHolder.park_state = (TextView) view.findViewById(R.id.tv_park_state);
        mParkHolder.park_state1 = (TextView) view.findViewById(R.id.tv_park_state1);
        mParkHolder.mRbStarLevel = (RatingBar) view.findViewById(R.id.rb_star_level);
        mParkHolder.mTvCommonCount = (TextView) view.findViewById(R.id.tv_comm_count);
        mParkHolder.iv_park_in = (ImageView) view.findViewById(R.id.iv_park_in);
        mParkHolder.tv_bike_cost = (FontsTextView) view.findViewById(R.id.tv_bike_cost);
        mParkHolder.tv_bike_free_pile = (FontsTextView) view.findViewById(R.id.tv_bike_free_pile);
        mParkHolder.tv_bike_pile_num = (FontsTextView) view.findViewById(R.id.tv_bike_pile_num);
        mParkHolder.ll_bike_detail = (LinearLayout) view.findViewById(R.id.ll_bike_detail);
        // When remote backgrounds are off, a fixed drawable is used; otherwise the remote
        // nine-patch replaces the layout background only if it loaded.
        if (!isShowPageBg()) {
            mParkHolder.parkAct.setBackgroundResource(R.drawable.contact_park_normal);
        } else {
            pageBg = getPageBg();
            if (pageBg != null)
                mParkHolder.parkAct.setBackgroundDrawable(pageBg);
        }

        view.setTag(mParkHolder);
        return view;
    }

    /**
     * Shows at most one of two labels beside the name: park_state1 for a park under construction,
     * park_state for the recent park matched by id, and neither otherwise. Example: if A is under
     * construction and B is not, B becomes recentPark, so B's card shows park_state and A's card
     * shows park_state1.
     */
    private void setParkName(ViewHolder mParkHolder, ParkBatt.ParkItem mCloudItem) {
        boolean showBuilding = StringUtils.isEquals("建设中", mCloudItem.building_status);
        if (showBuilding) {
            mParkHolder.park_state.setVisibility(View.GONE);
            mParkHolder.park_state1.setVisibility(View.VISIBLE);
            mParkHolder.parkName.setText(mCloudItem.name);
        } else {
            if (recentPark != null && recentPark.id == mCloudItem.id) {
                mParkHolder.park_state1.setVisibility(View.GONE);
                mParkHolder.park_state.setVisibility(View.VISIBLE);
                mParkHolder.parkName.setText(mCloudItem.name);
            } else {
                mParkHolder.park_state.setVisibility(View.GONE);
                mParkHolder.park_state1.setVisibility(View.GONE);
                mParkHolder.parkName.setText(mCloudItem.name);
            }
        }
    }

    /**
     * object must be the ViewHolder tag set by initView. State 1 shows the charging-pile layout
     * and state 2 the bicycle layout; any other state leaves those sections as inflated and fills
     * only the shared fields.
     */
    private void fillData(Object object, final ParkBatt.ParkItem mCloudItem) {
        ViewHolder mParkHolder = (ViewHolder) object;

        if (state == 1) {
            mParkHolder.ll_bike_detail.setVisibility(View.GONE);
            mParkHolder.tv_park_operator.setVisibility(View.VISIBLE);
            mParkHolder.ll_charge.setVisibility(View.VISIBLE);
        } else if (state == 2) {
            mParkHolder.ll_bike_detail.setVisibility(View.VISIBLE);
            mParkHolder.tv_park_operator.setVisibility(View.GONE);
            mParkHolder.ll_charge.setVisibility(View.GONE);
        }

        // Created once per card and captured by the details click handler, which adds the
        // remaining extras to this same bundle on every click.
        final Bundle bundle = new Bundle();
        bundle.putSerializable("edconstants.extra", mCloudItem);
        setParkName(mParkHolder, mCloudItem);
        mParkHolder.parkDistance.setText(mCloudItem.getParkDistance());
        mParkHolder.parkAddress.setText(mCloudItem.street_address);
        mParkHolder.mRbStarLevel.setRating(mCloudItem.score);
        // A charge_count of "0" hides the count text; charge_count is compared by calling equals
        // on it, so it must be non-null.
        if (mCloudItem.charge_count.equals("0")) {
            mParkHolder.mTvCommonCount.setVisibility(View.GONE);
        } else {
            mParkHolder.mTvCommonCount.setVisibility(View.VISIBLE);
            mParkHolder.mTvCommonCount.setText(String.format(UIUtils.getResources().getString(R.string.charge_count), mCloudItem.charge_count));
        }

        // A non-empty open_range shows the open-park marker, and it also makes the navigation
        // button ask for confirmation first.
        if (!StringUtils.isEmpty(mCloudItem.open_range)) {
            mParkHolder.iv_park_in.setVisibility(View.VISIBLE);
        } else {
            mParkHolder.iv_park_in.setVisibility(View.GONE);
        }

        // A park with no display operator is laid out like a self-operated park. Self-operated
        // parks show free and total pile counts, with a placeholder in place of the free count
        // while under construction. Third-party parks show the operator name and the total number
        // of spaces. Without piles, the charge row is made INVISIBLE, so it keeps its space in the
        // layout.
        if (state == 1) {
            if (mCloudItem.current_display_operator != null) {
                if (!mCloudItem.current_display_operator.is_thirdparty) {
                    mParkHolder.tv_park_operator.setText(R.string.self_operator);
                    mParkHolder.ll_charge.setVisibility(View.VISIBLE);
                    mParkHolder.ll_self_operator.setVisibility(View.VISIBLE);
                    mParkHolder.ll_operator.setVisibility(View.GONE);
                    if (mCloudItem.is_has_pile) {
                        if ("建设中".equals(mCloudItem.building_status))
                            mParkHolder.tv_charge_extra.setText(R.string.default_num);
                        else
                            mParkHolder.tv_charge_extra.setText(String.format(UIUtils.getResources().getString(R.string.free_pile), mCloudItem.free_charing_space));
                        mParkHolder.battCount.setText(String.format(UIUtils.getResources().getString(R.string.all_pile), mCloudItem.total_charing_space));
                    } else {
                        mParkHolder.ll_charge.setVisibility(View.INVISIBLE);
                    }
                } else {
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
                mParkHolder.ll_charge.setVisibility(View.VISIBLE);
                mParkHolder.tv_park_operator.setText(R.string.self_operator);
                mParkHolder.ll_self_operator.setVisibility(View.VISIBLE);
                mParkHolder.ll_operator.setVisibility(View.GONE);
                if (mCloudItem.is_has_pile) {
                    if ("建设中".equals(mCloudItem.building_status))
                        mParkHolder.tv_charge_extra.setText(R.string.default_num);
                    else {
                        mParkHolder.ll_charge.setVisibility(View.VISIBLE);
                        mParkHolder.tv_charge_extra.setText(String.format(UIUtils.getResources().getString(R.string.free_pile), mCloudItem.free_charing_space));
                    }
                    mParkHolder.battCount.setText(String.format(UIUtils.getResources().getString(R.string.all_pile), mCloudItem.total_charing_space));
                } else {
                    mParkHolder.ll_charge.setVisibility(View.INVISIBLE);
                }
            }

            // The conditions are tried in order. Example: a park with piles and is_charging_fee
            // true but no pile_fees fails the first test and also the next three, since each of
            // those needs either no charging fee or no pile, so it shows the unknown text.
            if (mCloudItem.is_has_pile && mCloudItem.pile_fees != null && mCloudItem.pile_fees.size() > 0 && mCloudItem.pile_fees.get(0).total_price != null && mCloudItem.is_charging_fee) {
                // Passes every pile fee period to getFeeMode, although only the first one is
                // checked for a non-null price.
                mParkHolder.parkCash.setText(getFeeMode(mCloudItem.pile_fees));
            } else if (mCloudItem.is_has_pile && !mCloudItem.is_charging_fee) {//有桩
                mParkHolder.parkCash.setText(getContext().getResources().getString(R.string.free));
            } else if (!mCloudItem.is_has_pile && mCloudItem.is_fee) {//无桩
                mParkHolder.parkCash.setText(getParkFeeMode(mCloudItem));
            } else if (!mCloudItem.is_has_pile && !mCloudItem.is_fee) {//无桩无费
                mParkHolder.parkCash.setText(getContext().getResources().getString(R.string.free));
            } else {
                mParkHolder.parkCash.setText(getContext().getResources().getString(R.string.unknow));
            }
        } else if (state == 2) {
            // The bike cost text is set only when charging costs money and pile_fees is non-empty;
            // with an empty fee list, the text keeps whatever it already held. The price comes
            // from the first pile fee when charging_piles has entries, and otherwise from the
            // park's own service_price and pile_fee_type. The suffix is the per-hour string for
            // "hour" and the other unit string for any other type.
            if (mCloudItem.is_charging_fee) {
                if (mCloudItem.pile_fees != null && mCloudItem.pile_fees.size() > 0) {
                    if (mCloudItem.charging_piles != null) {
                        if (mCloudItem.charging_piles.size() > 0) {
                            mParkHolder.tv_bike_cost.setText(mCloudItem.pile_fees.get(0).service_price
                                    + (mCloudItem.charging_piles.get(0).pile_fee_type.equals("hour") ?
                                    UIUtils.getResources().getString(R.string.pile_fee_type_hour) : UIUtils.getResources().getString(R.string.pile_fee_type_shield)));

                        } else {
                            mParkHolder.tv_bike_cost.setText(mCloudItem.service_price + (mCloudItem.pile_fee_type.equals("hour") ?
                                    UIUtils.getResources().getString(R.string.pile_fee_type_hour) : UIUtils.getResources().getString(R.string.pile_fee_type_shield)));
                        }
                    } else {
                        mParkHolder.tv_bike_cost.setText(mCloudItem.service_price + (mCloudItem.pile_fee_type.equals("hour") ?
                                UIUtils.getResources().getString(R.string.pile_fee_type_hour) : UIUtils.getResources().getString(R.string.pile_fee_type_shield)));

                    }
                }
            } else {
                mParkHolder.tv_bike_cost.setText("充电免费");
            }
            mParkHolder.tv_bike_pile_num.setText(String.format(UIUtils.getResources().getString(R.string.all_pile), mCloudItem.total_charing_space));
            mParkHolder.tv_bike_free_pile.setText(String.format(UIUtils.getResources().getString(R.string.free_pile_port), mCloudItem.charging_ports_idle_sum));
        }
        // Opens the park details screen with the park id, name and state, plus the recent park id
        // when one exists.
        mParkHolder.parkAct.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bundle.putInt("edconstants.extra.message.what", mCloudItem.id);
                bundle.putString("parkname", mCloudItem.name);
                bundle.putString("flags", "pager");
                bundle.putBoolean("isrefresh", true);
                bundle.putInt("isRefreshLayout", 1);
                if (recentPark != null)
                    bundle.putInt("recentpark", recentPark.id);
                bundle.putSerializable("edconstants.extra", mCloudItem);
                bundle.putInt("search_input_bike", state);
                UIUtils.startActivity(getContext(), NewParkDetailsAct.class, false, bundle);
            }
        });

        mParkHolder.ibtn_navi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Records an analytics event before deciding how to navigate.
                TCAgent.onEvent(getContext(), "ZD_0080_button", "08");
                if (!StringUtils.isEmpty(mCloudItem.open_range)) {
                    showHintInsideCanNaviDialog(mCloudItem);
                    return;
                } else {
                    // Created only once and kept in the field; navigation itself is started by
                    // UIHelper.startNavi.
                    if (listener == null) {
                        listener = new MAMapNaviListener(getContext());
                    }
                    UIHelper.startNavi(getContext(), mCloudItem);
                }
            }
        });

    }

    /**
     * 提示是否继续导航的对话框
     */
    private void showHintInsideCanNaviDialog(final ParkBatt.ParkItem item) {
        // The content view is set after show(), and the dim settings are then applied to the shown
        // dialog's window. Continue starts navigation to item, while cancel only dismisses the
        // dialog.
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(mContext, R.style.progress_dialog);
        View view = mContext.getLayoutInflater().inflate(R.layout.hint_iscan_navi, null);
        RelativeLayout mRlContinueNavi = (RelativeLayout) view.findViewById(R.id.rl_continue_navi);
        RelativeLayout mRlCancelNavi = (RelativeLayout) view.findViewById(R.id.rl_cancel_navi);
        mRlContinueNavi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UIHelper.startNavi(getContext(), item);
                hintNaviDialog.dismiss();
            }
        });

        mRlCancelNavi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hintNaviDialog.dismiss();
            }
        });

        // Stored in the field so that both click handlers, which are created before it, can
        // dismiss it.
        hintNaviDialog=alertDialog.create();
        hintNaviDialog.show();
        hintNaviDialog.setContentView(view);
        WindowManager.LayoutParams lp = hintNaviDialog.getWindow().getAttributes();
        // Dims the screen behind the dialog with a dim amount of 0.6.
        lp.dimAmount = 0.6f;
        hintNaviDialog.getWindow().setAttributes(lp);
        hintNaviDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }


    /**
     * 无桩车位消耗油费和收费
     */
    private String getParkFeeMode(ParkBatt.ParkItem mCloudItem) {
        // Passes the day and night start times, the day and night end times and the two fee
        // modes, in that order. An empty result becomes the "unknow" string.
        String fee = StringUtils.getCurrTimeFee(new String[]{mCloudItem.day_start, mCloudItem.night_start},
                new String[]{mCloudItem.daily_end, mCloudItem.night_end},
                new String[]{mCloudItem.day_fee_mode, mCloudItem.night_fee_mode});
        if (StringUtils.isEmpty(fee))
            fee = getContext().getResources().getString(R.string.unknow);
        return fee;
    }

    /**
     * 有桩收费列表
     */
    private String getFeeMode(List<ParkBatt.ParkItem.PileFee> pileFees) {
        // Splits the fee list into three parallel arrays indexed alike, so entry i's start, end
        // and price stay together for StringUtils.getCurrTimeFee. Example: two periods give
        // startTimes {s0, s1}, endTimes {e0, e1} and prices {p0, p1}.
        String[] startTimes = new String[pileFees.size()];
        String[] endTimes = new String[pileFees.size()];
        String[] prices = new String[pileFees.size()];
        for (int i = 0; i < pileFees.size(); i++) {
            startTimes[i] = pileFees.get(i).fee_start;
            endTimes[i] = pileFees.get(i).fee_end;
            prices[i] = pileFees.get(i).total_price;
        }
        String fee = StringUtils.getCurrTimeFee(startTimes, endTimes, prices);
        // An empty result gives an empty string without the per-unit suffix.
        return StringUtils.isEmpty(fee) ? "" : fee + "盾/度";
    }

    private int getColor(int resId) {
        return getContext().getResources().getColor(resId);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * Example with three parks, whose five views are C, A, B, C, A: selecting 0 jumps to 3, the
     * real C, and selecting 4 jumps to 1, the real A; indexes 1 to 3 are kept as they are. With a
     * single view no jump happens and currPosition is 0.
     */
    @Override
    public void onPageSelected(int selected) {
        int position = selected;
        if (mViews.size() > 1) { // 多于1，才会循环跳转
            if (selected < 1) { // 首位之前，跳转到末尾（N）
                position = mList.size();
                mViewPager.setCurrentItem(position, false);
            } else if (selected > mList.size()) { // 末位之后，跳转到首位（1）
                position = 1;
                mViewPager.setCurrentItem(1, false); // false:不显示跳转过程的动画
            }
        }
        currPosition = position;
    }

    /**
     * This class only stores and returns the listener; nothing here calls hidePager.
     */
    public interface OnHidePagerListener {
        void hidePager();
    }

    public OnHidePagerListener getHidePagerListener() {
        return mHidePagerListener;
    }

    public void setOnHidePagerListener(OnHidePagerListener pagerListener) {
        this.mHidePagerListener = pagerListener;
    }

    /**
     * Returns the activity passed to the constructor.
     */
    public Context getContext() {
        return mContext;
    }

    public void setmContext(SearchResultActivity context) {
        this.mContext = context;
    }
}
