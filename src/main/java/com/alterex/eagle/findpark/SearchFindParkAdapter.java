/*
 * Binds park and charging-station search results to list rows for SearchResultAct and pages them
 * on the client side. The full result list is held in mDatas. setmDatas fills mVisibleData with
 * the first page, and loadNext appends later pages by way of the scratch list mPageDatas, using
 * currPage and the base class's getOffset() as the page size. getView reads whichever list
 * getmDatas returns and fills a cached ViewHolder with the name, availability counts, fee,
 * operator and rating. It also wires per-row buttons that open details, surrounding pictures or
 * navigation for the bound item. setmDatas resets paging, and each loadNext continues from the
 * page that setmDatas or the previous loadNext left behind.
 */
package com.alterex.eagle.findpark;

import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.TextAppearanceSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import com.pelnodor.utils.CDLog;
import com.alterex.eagle.R;
import com.alterex.eagle.amap.SearchResultAct;
import com.alterex.eagle.arround.ArroundPicsAct;
import com.alterex.eagle.base.BaseApplication;
import com.alterex.eagle.base.DefaultAdapter;
import com.alterex.eagle.details.ParkDetailsAct;
import com.alterex.eagle.model.ParkBatt;
import com.alterex.eagle.pulltorefresh.PullToRefreshLayout;
import com.alterex.eagle.pulltorefresh.pullableview.PullableListView;
import com.alterex.eagle.tools.StringUtils;
import com.alterex.eagle.tools.UIHelper;
import com.alterex.eagle.tools.UIUtils;
import com.alterex.eagle.view.FontsTextView;

import java.util.Date;
import java.util.List;

/**
 * Uses three lists from DefaultAdapter: mDatas holds every result, mVisibleData holds the pages
 * shown so far, and mPageDatas is a scratch buffer that setmDatas and loadNext leave empty when
 * they return.
 */
public class SearchFindParkAdapter extends
        DefaultAdapter<ParkBatt.ParkItem> {
    /**
     * The activity is also read for sort_flag and mIsRefreshList, and it serves as the context for
     * text spans and for starting the detail, pictures and navigation screens.
     */
    private SearchResultAct mContext;
    private boolean mSetFlag;
    /**
     * Created on the first navigation tap and then kept for later taps.
     */
    private MAMapNaviListener listener;
    /**
     * Stays null after the first constructor until setLocation is called.
     */
    private LatLng mLocation;
    private AbsListView mListView;
    private int sortDistance = 0;
    public static double searchDis;

    public SearchFindParkAdapter(SearchResultAct context, AbsListView listView, List<ParkBatt.ParkItem> data) {
        super(listView, data);
        mContext = context;
        mListView = listView;

    }

    /**
     * location must be non-null, because its coordinates are read for the log line. The base class
     * gets the pullable view, while mListView keeps its inner list.
     */
    public SearchFindParkAdapter(SearchResultAct context, PullableListView xListView, List<ParkBatt.ParkItem> data, LatLng location) {
        super(xListView, data);
        mLocation = location;
        mContext = context;
        mListView = xListView.getListView();
        CDLog.e("locate==" + mLocation.longitude + "," + mLocation.latitude);

    }

    /**
     * Only replaces the stored location; nothing is redrawn here.
     */
    public void setLocation(LatLng mLocation) {
        this.mLocation = mLocation;
    }

    /**
     * With 25 items and offset 10, setmDatas leaves currPage at 1. Successive calls then add items
     * 10 to 19, then 20 to 24 (currPage becomes 3), and the next call finds nothing new and shows
     * the no-more-data toast.
     */
    public void loadNext(final PullToRefreshLayout pullToRefreshLayout) {
        if (mDatas != null && mDatas.size() > 0) {
            // currPage counts the pages already in mVisibleData, so the next page number is one
            // past it.
            int page = currPage + 1;// 加载下一页
            getCurrPageData(page);
            // The check runs after collecting. When everything is already visible, the items just
            // collected are discarded by the clear below instead of being shown twice.
            if (mVisibleData.size() < mDatas.size()) {
                mVisibleData.addAll(mPageDatas);
                currPage++;
            } else {
                UIUtils.showToastSafe("没有数据了");
            }
        }
        // The buffer is cleared on every path, so the next getCurrPageData call does not append on
        // top of stale items.
        mPageDatas.clear();
        notifyDataSetChanged();
        // Called unconditionally, so the pull-up indicator stops even when mDatas is null or
        // empty.
        pullToRefreshLayout.loadmoreFinish(0);
    }

    /**
     * Left empty: row actions go through the child listeners set in getView.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {

    }

    /**
     * 从所有数据中获取当前页所拥有的数据等各参数
     */
    protected List<ParkBatt.ParkItem> getCurrPageData(int nextIndex) {
        // Collects from the start of the page held in the field currPage up to the end of the page
        // given as nextIndex. With offset 10, currPage 1 and nextIndex 2 this copies indices 10 to
        // 19. Items are appended to mPageDatas, so callers must clear it afterwards.
        for (int i = this.currPage * getOffset(); i < mDatas.size(); i++) {
            // With 25 items, offset 10, currPage 2 and nextIndex 3, i runs from 20 to 24 and the
            // loop ends at the list size before reaching 30, so a short last page is copied whole.
            if (getOffset() * nextIndex == i) {
                break;
            }
            mPageDatas.add(mDatas.get(i));
        }
        // Returns the shared mPageDatas buffer itself, not a copy.
        return mPageDatas;
    }

    @Override
    public List<ParkBatt.ParkItem> getmDatas() {
        // getView indexes this list, so when paging is on, a position counts only within the pages
        // loaded so far.
        return isPageLoad() ? mVisibleData : mDatas;
    }

    /**
     * Returns the full result list regardless of paging mode.
     */
    public List<ParkBatt.ParkItem> getAllmDatas() {
        return mDatas;
    }

    @Override
    public void setmDatas(List<ParkBatt.ParkItem> mDatas) {
        setmDatas(mDatas, false);
    }

    /**
     * Resets paging to the first page but does not call notifyDataSetChanged. With 25 items and
     * offset 10, 10 become visible and currPage becomes 1. With 7 items, all 7 are visible and
     * currPage stays 0, so loadNext reports no more data. A null or empty list leaves nothing
     * visible.
     */
    public void setmDatas(List<ParkBatt.ParkItem> mDatas, boolean refresh) {
        this.mDatas = mDatas;
        currPage = 0;
        mVisibleData.clear();
        if (mDatas != null && mDatas.size() > 0) {
            getCurrPageData(1);
            if (mPageDatas.size() < mDatas.size())
                currPage++;
        }
        // The page is added to the visible list before the buffer is cleared; reversing these two
        // steps would show nothing.
        mVisibleData.addAll(mPageDatas);
        mPageDatas.clear();
    }

    /**
     * Binding runs in this order: name and badge, distance, comment count, address, charge counts,
     * parking counts, fee, click listeners, rating, then the operator section. The operator
     * section runs last, so it overrides the charge visibility set earlier.
     */
    @Override
    public View getView(final int position, View convertView,
                        ViewGroup parent) {
        final ViewHolder mParkHolder;
        // A row is inflated and its views are looked up only when no recycled row is given. A
        // recycled row still shows its previous item's values until each one is set again below.
        if (convertView == null) {
            mParkHolder = new ViewHolder();
            convertView = UIUtils.inflate(R.layout.pager_park_item);
            mParkHolder.tv_park_extra = (FontsTextView) convertView.findViewById(R.id.tv_park_extra);
            mParkHolder.cashType = (FontsTextView) convertView.findViewById(R.id.tv_cash_type);
            mParkHolder.tv_charge_extra = (FontsTextView) convertView.findViewById(R.id.tv_charge_extra);
            mParkHolder.parkNavi = (LinearLayout) convertView.findViewById(R.id.ll_navi);
            mParkHolder.ll_park = (LinearLayout) convertView.findViewById(R.id.ll_park);
            mParkHolder.parkName = (FontsTextView) convertView.findViewById(R.id.tv_park_name);
            mParkHolder.parkCount = (FontsTextView) convertView.findViewById(R.id.tv_park_common);
            mParkHolder.parkDistance = (FontsTextView) convertView.findViewById(R.id.tv_park_distance);
            mParkHolder.parkComment = (RatingBar) convertView.findViewById(R.id.tv_park_comment);
            mParkHolder.parkCommCount = (TextView) convertView.findViewById(R.id.tv_comm_count);//评论
            mParkHolder.parkArround = (LinearLayout) convertView.findViewById(R.id.tv_arround_pics);//周边
            mParkHolder.ll_charge = (LinearLayout) convertView.findViewById(R.id.ll_charge);
            mParkHolder.ll_self_operator = (LinearLayout) convertView.findViewById(R.id.ll_self_operator);
            mParkHolder.ll_operator = (LinearLayout) convertView.findViewById(R.id.ll_operator);
            mParkHolder.battCount = (FontsTextView) convertView.findViewById(R.id.tv_charge_common);
            mParkHolder.parkAddress = (FontsTextView) convertView.findViewById(R.id.tv_park_address);
            mParkHolder.parkCash = (FontsTextView) convertView.findViewById(R.id.tv_park_cash);
            mParkHolder.parkDetail = (LinearLayout) convertView.findViewById(R.id.ll_park_detail);
            mParkHolder.iv_charge_icon = (ImageView) convertView.findViewById(R.id.iv_charge_icon);
            mParkHolder.iv_park_icon = (ImageView) convertView.findViewById(R.id.iv_park_icon);
            mParkHolder.park_state = (ImageView) convertView.findViewById(R.id.tv_park_state);
            mParkHolder.tv_park_operator = (FontsTextView) convertView.findViewById(R.id.tv_park_operator);
            mParkHolder.tv_total_operator = (FontsTextView) convertView.findViewById(R.id.tv_total_operator);
            convertView.setTag(mParkHolder);
        } else
            mParkHolder = (ViewHolder) convertView.getTag();

        // Declared final so the click listeners below capture the item bound to this row at the
        // time of binding.
        final ParkBatt.ParkItem mCloudItem = this.getmDatas().get(position);
        setParkName(mParkHolder, mCloudItem);
        // The distance text comes from the activity's current sort_flag object, not from
        // mLocation.
        mParkHolder.parkDistance.setText(mContext.sort_flag.getDistance(mCloudItem));
        CDLog.e("mSetFlag==" + mSetFlag);
        mParkHolder.parkCommCount.setText("(" + mCloudItem.comment_sum + ")");
        mParkHolder.parkAddress.setText(mCloudItem.address.street);
        // First pass at the charge counts. A building_status equal to the construction literal
        // shows default_num in red instead of a free count.
        if (mCloudItem.is_has_pile) {
            if ("建设中".equals(mCloudItem.building_status)) {
                mParkHolder.tv_charge_extra.setText(R.string.default_num);
                mParkHolder.tv_charge_extra.setTextColor(getColor(R.color.map_red));
            } else {
                mParkHolder.ll_charge.setVisibility(View.VISIBLE);
                mParkHolder.tv_charge_extra.setText("" + mCloudItem.free_charing_space);
                mParkHolder.tv_charge_extra.setTextColor(getColor(mCloudItem.free_charing_space > 0 ?
                        R.color.map_green : R.color.map_red));
            }
            mParkHolder.battCount.setText("/" + mCloudItem.total_charing_space);
        } else {
            mParkHolder.ll_charge.setVisibility(View.INVISIBLE);
        }
        mParkHolder.parkCount.setText("/" + mCloudItem.total_parking_space);
        int parkcount = mCloudItem.total_parking_space;
        // A total of zero means the count is unknown. Charging stations hide the parking section
        // entirely, while other types show the unknown string with an empty free count.
        if (parkcount == 0) {
            if ("ChargingStation".equals(mCloudItem.type)) {
                mParkHolder.ll_park.setVisibility(View.GONE);
            } else {
                mParkHolder.ll_park.setVisibility(View.VISIBLE);
                mParkHolder.tv_park_extra.setText("");
                mParkHolder.parkCount.setText(getContext().getResources().getString(
                        R.string.unknow));
            }
        } else {
            mParkHolder.ll_park.setVisibility(View.VISIBLE);
            // A positive free count is green, zero is gray and a negative value is red. For
            // example, -1 shows "-1" in red.
            mParkHolder.tv_park_extra.setText("" + mCloudItem.free_parking_space);
            mParkHolder.tv_park_extra.setTextColor(getColor(mCloudItem.free_parking_space > 0 ?
                    R.color.map_green : (mCloudItem.free_parking_space == 0 ?
                    R.color.map_gray : R.color.map_red)));
        }

        Date date = new Date(System.currentTimeMillis());
        int hours = date.getHours();
        CDLog.debug("hours==>" + hours);
        // Chooses the fee label in order. A pile with a priced first fee and is_charging_fee shows
        // the charge fee; a pile without charging fee shows free; no pile shows the parking fee or
        // free depending on is_fee.
        if (mCloudItem.is_has_pile && mCloudItem.pile_fees != null && mCloudItem.pile_fees.size() > 0
                && mCloudItem.pile_fees.get(0).total_price != null && mCloudItem.is_charging_fee) {
            mParkHolder.cashType.setText(getContext().getResources().getString(R.string.batt));
            mParkHolder.parkCash.setText(getFeeMode(mCloudItem.pile_fees));
        } else if (mCloudItem.is_has_pile && !mCloudItem.is_charging_fee) {
            mParkHolder.cashType.setText(getContext().getResources().getString(R.string.batt));
            mParkHolder.parkCash.setText(getContext().getResources().getString(R.string.free));
        } else if (!mCloudItem.is_has_pile && mCloudItem.is_fee) {//停车收费
            mParkHolder.cashType.setText(getContext().getResources().getString(R.string.park_car));
            mParkHolder.parkCash.setText(getParkFeeMode(mCloudItem));
        } else if (!mCloudItem.is_has_pile && !mCloudItem.is_fee) {
            mParkHolder.cashType.setText(getContext().getResources().getString(R.string.park_car));
            mParkHolder.parkCash.setText(getContext().getResources().getString(R.string.free));
        } else {
            // Reached only when there is a pile and is_charging_fee is true but pile_fees is null
            // or empty, or its first total_price is null. For example, an empty fee list shows the
            // unknown string.
            mParkHolder.cashType.setText(getContext().getResources().getString(R.string.batt));
            mParkHolder.parkCash.setText(getContext().getResources().getString(R.string.unknow));
        }
        // Listeners are replaced on every bind, so a recycled row opens the item it currently
        // shows.
        mParkHolder.parkDetail.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Bundle bundle = new Bundle();
                // The details screen receives the item id under the message key, the name, a
                // "searchparklist" source flag, the activity's current refresh flag, the whole
                // serialized item and isRefreshLayout set to 1.
                bundle.putInt("edconstants.extra.message.what", mCloudItem.id);
                bundle.putString("parkname", mCloudItem.name);
                bundle.putString("flags", "searchparklist");
                bundle.putBoolean("isrefresh", mContext.mIsRefreshList);
                bundle.putSerializable("edconstants.extra", mCloudItem);
                bundle.putInt("isRefreshLayout", 1);
                UIUtils.startActivity(mContext,
                        ParkDetailsAct.class, false, bundle);
            }
        });
        mParkHolder.parkArround.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putSerializable("edconstants.extra", mCloudItem);
                UIUtils.startActivity(mContext, ArroundPicsAct.class, false, bundle);
            }
        });
        mParkHolder.parkNavi.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The navigation target comes from the item's own coordinates, not from the
                // adapter's mLocation.
                LatLonPoint latLonPoint = mCloudItem.getLatLonPoint();
                if (listener == null)
                    listener = new MAMapNaviListener(getContext());
                UIHelper.startNavi(mContext, latLonPoint, mCloudItem);
            }
        });

        mParkHolder.parkComment.setRating(mCloudItem.score);
        // Each branch of this section sets ll_charge explicitly, so this block decides its final
        // visibility: visible when the item has a pile, invisible otherwise.
        if (mCloudItem.current_display_operator != null) {
            // Self-operated items show the self-operator section and write the charge counts again
            // with the same rules as the first pass.
            if (!mCloudItem.current_display_operator.is_thirdparty) {
                mParkHolder.tv_park_operator.setText(R.string.self_operator);
                mParkHolder.ll_charge.setVisibility(View.VISIBLE);
                mParkHolder.ll_self_operator.setVisibility(View.VISIBLE);
                mParkHolder.ll_operator.setVisibility(View.GONE);
                if (mCloudItem.is_has_pile) {
                    if ("建设中".equals(mCloudItem.building_status)) {
                        mParkHolder.tv_charge_extra.setText(R.string.default_num);
                        mParkHolder.tv_charge_extra.setTextColor(getColor(R.color.map_red));
                    } else {
                        mParkHolder.tv_charge_extra.setText("" + mCloudItem.free_charing_space);
                        mParkHolder.tv_charge_extra.setTextColor(getColor(mCloudItem.free_charing_space > 0 ?
                                R.color.map_green : R.color.map_red));
                    }
                    mParkHolder.battCount.setText("/" + mCloudItem.total_charing_space);
                } else {
                    mParkHolder.ll_charge.setVisibility(View.INVISIBLE);
                }
            } else {
                // Third-party items show the operator name and put only the total charging spaces
                // in tv_total_operator. The free charge count here keeps whatever the first pass
                // wrote.
                mParkHolder.tv_park_operator.setText(mCloudItem.current_display_operator.name);
                mParkHolder.ll_charge.setVisibility(View.VISIBLE);
                mParkHolder.ll_self_operator.setVisibility(View.GONE);
                mParkHolder.ll_operator.setVisibility(View.VISIBLE);
                if (mCloudItem.is_has_pile) {
                    mParkHolder.tv_total_operator.setText("" + mCloudItem.total_charing_space);
                } else {
                    mParkHolder.ll_charge.setVisibility(View.INVISIBLE);
                }
            }
        } else {
            // A missing operator is shown the same way as a self-operated one.
            mParkHolder.ll_charge.setVisibility(View.VISIBLE);
            mParkHolder.tv_park_operator.setText(R.string.self_operator);
            mParkHolder.ll_self_operator.setVisibility(View.VISIBLE);
            mParkHolder.ll_operator.setVisibility(View.GONE);
            if (mCloudItem.is_has_pile) {
                if ("建设中".equals(mCloudItem.building_status)) {
                    mParkHolder.tv_charge_extra.setText(R.string.default_num);
                    mParkHolder.tv_charge_extra.setTextColor(getColor(R.color.map_red));
                } else {
                    mParkHolder.ll_charge.setVisibility(View.VISIBLE);
                    mParkHolder.tv_charge_extra.setText("" + mCloudItem.free_charing_space);
                    mParkHolder.tv_charge_extra.setTextColor(getColor(mCloudItem.free_charing_space > 0 ?
                            R.color.map_green : R.color.map_red));
                }
                mParkHolder.battCount.setText("/" + mCloudItem.total_charing_space);
            } else {
                mParkHolder.ll_charge.setVisibility(View.INVISIBLE);
            }
        }
        return convertView;
    }

    /**
     * The construction status takes precedence over isRecent. Each branch sets the badge
     * visibility explicitly, so a recycled row never keeps a stale badge.
     */
    private void setParkName(final ViewHolder mParkHolder,
                             final ParkBatt.ParkItem mCloudItem) {
        boolean showBuilding = StringUtils.isEquals("建设中",
                mCloudItem.building_status);
        if (showBuilding) {
            mParkHolder.park_state
                    .setBackgroundResource(R.drawable.list_construction);
            mParkHolder.park_state.setVisibility(View.VISIBLE);
            mParkHolder.parkName.setText(getParkName(mCloudItem, true),
                    TextView.BufferType.SPANNABLE);
        } else {
            if (mCloudItem.isRecent) {
                CDLog.e(mCloudItem.name + "--" + mCloudItem.isRecent);
                mParkHolder.park_state
                        .setBackgroundResource(R.drawable.list_recently);
                mParkHolder.park_state.setVisibility(View.VISIBLE);
                mParkHolder.parkName.setText(getParkName(mCloudItem, false),
                        TextView.BufferType.SPANNABLE);
            } else {
                mParkHolder.park_state.setVisibility(View.GONE);
                mParkHolder.parkName.setText(getParkName(mCloudItem),
                        TextView.BufferType.SPANNABLE);
            }
        }
    }

    private CharSequence getParkName(ParkBatt.ParkItem mCloudItem, boolean isBuilding) {
        int innerStartIndex = -1;
        StringBuffer buffer = new StringBuffer();
        if (isBuilding)
            buffer.append(" 　");
        else
            buffer.append(" 　　");
        buffer.append(mCloudItem.name);
        if (!StringUtils.isEmpty(mCloudItem.open_range)) {
            // The styled range starts at the opening bracket, after the prefix and the name.
            innerStartIndex = buffer.length();
            buffer.append("【").append(mCloudItem.open_range).append("】");
        }
        SpannableString styledText = new SpannableString(buffer);
        if (innerStartIndex != -1)
            styledText.setSpan(
                    new TextAppearanceSpan(mContext, R.style.styleInner),
                    innerStartIndex, buffer.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return styledText;
    }

    /**
     * Same as the two-argument version but with no leading spaces, used when no badge is shown.
     */
    private SpannableString getParkName(ParkBatt.ParkItem mCloudItem) {
        int innerStartIndex = -1;
        StringBuffer buffer = new StringBuffer();
        buffer.append(mCloudItem.name);
        if (!StringUtils.isEmpty(mCloudItem.open_range)) {
            innerStartIndex = buffer.length();
            buffer.append("【").append(mCloudItem.open_range).append("】");
        }
        SpannableString styledText = new SpannableString(buffer);
        if (innerStartIndex != -1)
            styledText.setSpan(
                    new TextAppearanceSpan(mContext, R.style.styleInner),
                    innerStartIndex, buffer.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return styledText;
    }

    private String getParkFeeMode(ParkBatt.ParkItem mCloudItem) {
        // Passes parallel arrays, index 0 for day and index 1 for night, so each start, end and
        // fee mode stays paired with its own period.
        String parkFeeMode = StringUtils.getCurrTimeFee(new String[]{mCloudItem.day_start,
                        mCloudItem.night_start}, new String[]{mCloudItem.daily_end,
                        mCloudItem.night_end},
                new String[]{mCloudItem.day_fee_mode, mCloudItem.night_fee_mode});
        // An empty result shows the unknown string rather than a blank fee.
        if (!StringUtils.isEmpty(parkFeeMode))
            return parkFeeMode;
        else
            return getContext().getResources().getString(R.string.unknow);
    }

    /**
     * Builds parallel arrays so that index i of start, end and price all come from the same
     * PileFee entry before StringUtils.getCurrTimeFee picks among them.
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
        // The unit suffix is appended only to a non-empty result. An empty result yields an empty
        // string, so the fee cell stays blank, unlike the parking path, which shows unknown.
        if (!StringUtils.isEmpty(freeMode))
            return freeMode + "盾/度";
        else
            return "";
    }

    /**
     * Colors are resolved through the application's resources rather than the activity's.
     */
    private int getColor(int resId) {
        return BaseApplication.getApplication().getResources()
                .getColor(resId);
    }


    /**
     * Holds the row's view lookups and is stored as the row's tag, so recycled rows skip the
     * findViewById calls.
     */
    class ViewHolder {
        FontsTextView cashType;
        FontsTextView parkName, parkCount, battCount, parkDistance, parkAddress, parkCash, tv_charge_extra, tv_park_extra, park_range, tv_park_operator, tv_total_operator;
        TextView parkCommCount;
        LinearLayout parkArround, parkNavi, ll_park, ll_charge, ll_self_operator, ll_operator;
        public ImageView park_construction, park_rencently, park_state, iv_park_icon, iv_charge_icon;
        LinearLayout parkDetail;
        RatingBar parkComment;
    }


}
