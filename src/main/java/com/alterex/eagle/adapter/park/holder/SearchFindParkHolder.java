/*
 * Fills one park search-result row, inflated from item_pager_park_list, from a ParkBatt.ParkItem.
 * The flag string given at construction picks the layout: "car" shows pile counts, operator and a
 * fee, and "bike" shows a bike charging cost and pile and idle-port counts. The seven-argument
 * assingDatasAndEvents does all the binding. It calls setParkName, takes the distance text from
 * the shared sort_flag, builds fee text through getFeeMode or getParkFeeMode, and sets click
 * listeners that open NewParkDetailsAct or start navigation, sometimes after a confirmation dialog
 * kept in hintNaviDialog. The constructor fields (flag, keyword, recentPark, isHot,
 * searchInputBike) are the same for every item this holder binds.
 */
package com.alterex.eagle.adapter.park.holder;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.alterex.eagle.R;
import com.alterex.eagle.base.BaseAdapter;
import com.alterex.eagle.base.BaseHolder;
import com.alterex.eagle.details.NewParkDetailsAct;
import com.alterex.eagle.model.ParkBatt;
import com.alterex.eagle.tools.StringUtils;
import com.alterex.eagle.tools.UIHelper;
import com.alterex.eagle.tools.UIUtils;
import com.alterex.eagle.view.CheckViewGroupNew;
import com.alterex.eagle.view.FontsTextView;
import com.tendcloud.tenddata.TCAgent;

import java.util.List;

public class SearchFindParkHolder extends BaseHolder{

    @BindView(R.id.tv_park_state)
    TextView tv_park_state;
    @BindView(R.id.tv_park_state1)
    TextView tv_park_state1;
    @BindView(R.id.tv_park_name)
    FontsTextView tv_park_name;
    @BindView(R.id.tv_park_address)
    FontsTextView tv_park_address;
    @BindView(R.id.tv_park_operator)
    FontsTextView tv_park_operator;
    @BindView(R.id.tv_park_comment)
    RatingBar tv_park_comment;
    @BindView(R.id.tv_comm_count)
    TextView tv_comm_count;
    @BindView(R.id.tv_bike_free_pile)
    FontsTextView tv_bike_free_pile;
    @BindView(R.id.tv_bike_pile_num)
    FontsTextView tv_bike_pile_num;
    @BindView(R.id.tv_bike_cost)
    FontsTextView tv_bike_cost;
    @BindView(R.id.ll_bike_detail)
    LinearLayout ll_bike_detail;
    @BindView(R.id.tv_charge_extra)
    FontsTextView tv_charge_extra;
    @BindView(R.id.tv_charge_common)
    FontsTextView battCount;
    @BindView(R.id.ll_self_operator)
    LinearLayout ll_self_operator;
    @BindView(R.id.tv_total_operator)
    FontsTextView tv_total_operator;
    @BindView(R.id.ll_operator)
    LinearLayout ll_operator;
    @BindView(R.id.tv_park_cash)
    FontsTextView parkCash;
    @BindView(R.id.ll_charge)
    LinearLayout ll_charge;
    @BindView(R.id.iv_intranet_site)
    ImageView iv_intranet_site;
    @BindView(R.id.tv_park_distance)
    FontsTextView parkDistance;
    @BindView(R.id.rl_address_navi)
    RelativeLayout rl_address_navi;
    @BindView(R.id.ll_park_detail)
    LinearLayout ll_park_detail;
    @BindView(R.id.rl_pager_item)
    RelativeLayout rl_pager_item;

    /**
     * Only the values "car" and "bike" change which sections are shown; with any other value the
     * charge and bike sections keep the visibility the layout or an earlier bind gave them.
     */
    private String flag;
    /**
     * Substring shown in red inside the park name; null turns highlighting off.
     */
    private String keyword;
    /**
     * Used only to format the distance text for each item.
     */
    private CheckViewGroupNew sort_flag;
    /**
     * Not read here except to pass it unchanged to the details screen under "search_input_bike".
     */
    private int searchInputBike;
    /**
     * Compared by id with each bound item, so the item with the same id gets the tv_park_state
     * marker.
     */
    private ParkBatt.ParkItem recentPark;
    /**
     * Holds the most recently created navigation hint dialog; both of its buttons dismiss through
     * this field, so opening a new dialog replaces the reference.
     */
    private AlertDialog hintNaviDialog;
    /**
     * When equal to "isHot", keyword highlighting in setParkName is skipped even if keyword is
     * set.
     */
    private String isHot;

    public SearchFindParkHolder(Activity context,String flag,String keyword,CheckViewGroupNew sort_flag
            ,int searchInputBike, ParkBatt.ParkItem recentPark,String isHot) {
        super(context);
        this.flag = flag;
        this.keyword = keyword;
        this.sort_flag = sort_flag;
        this.searchInputBike = searchInputBike;
        this.recentPark = recentPark;
        this.isHot = isHot;
    }

    @Override
    protected int setLayoutRes() {
        return R.layout.item_pager_park_list;
    }


    /**
     * This overload binds nothing; rows are filled only through the seven-argument overload below.
     */
    @Override
    public void assingDatasAndEvents(Activity context, Object bean) {

    }


    /**
     * Only context and bean are read; position, isLast, isListViewFling, datas and baseAdapter are
     * ignored. Every view whose visibility depends on the item is set again on each call, so a
     * reused row does not keep the previous item's state.
     */
    @Override
    public void assingDatasAndEvents(final Activity context, Object bean, int position, boolean isLast, boolean isListViewFling, List datas, BaseAdapter baseAdapter) {
        // bean must be a ParkBatt.ParkItem, otherwise the cast throws ClassCastException.
        final ParkBatt.ParkItem mCloudItem = (ParkBatt.ParkItem) bean;
        setParkName(mCloudItem);
        parkDistance.setText(sort_flag.getDistance(mCloudItem));
        // charge_count is compared as a string, so only exactly "0" hides the count; a value such
        // as "00" would still be shown.
        if(mCloudItem.charge_count.equals("0")){
            tv_comm_count.setVisibility(View.GONE);
        }else{
            tv_comm_count.setVisibility(View.VISIBLE);
            tv_comm_count.setText(String.format(UIUtils.getResources().getString(R.string.charge_count),mCloudItem.charge_count));
        }
        tv_park_address.setText(mCloudItem.address.street);
        tv_park_comment.setRating(mCloudItem.score);
        // The navigation click listener below reads this icon's visibility as well as open_range.
        if(!StringUtils.isEmpty(mCloudItem.open_range)){
            iv_intranet_site.setVisibility(View.VISIBLE);
        }else{
            iv_intranet_site.setVisibility(View.GONE);
        }
        if(flag.equals("car")){
            tv_park_operator.setVisibility(View.VISIBLE);
            ll_charge.setVisibility(View.VISIBLE);
            ll_bike_detail.setVisibility(View.GONE);
            // First pass over the pile texts. The operator block further down sets
            // tv_charge_extra, battCount and ll_charge again, so its result is what finally shows.
            // For a 建设中 site the free count is replaced by default_num.
            if(mCloudItem.is_has_pile){
                if("建设中".equals(mCloudItem.building_status)){
                    tv_charge_extra.setText(R.string.default_num);
                }else{
                    ll_charge.setVisibility(View.VISIBLE);
                    tv_charge_extra.setText(String.format(UIUtils.getResources().getString(R.string.free_pile),mCloudItem.free_charing_space));
                }
                battCount.setText(String.format(UIUtils.getResources().getString(R.string.all_pile),mCloudItem.total_charing_space));
            }else{
                ll_charge.setVisibility(View.INVISIBLE);
            }
            // Fee cascade, checked in order: pile with is_charging_fee and a first pile_fee whose
            // total_price is set gives getFeeMode; pile without is_charging_fee gives free; no
            // pile with is_fee gives getParkFeeMode; no pile without is_fee gives free. Only a
            // pile with is_charging_fee but no usable pile_fees reaches unknow.
            if(mCloudItem.is_has_pile && mCloudItem.pile_fees != null && mCloudItem.pile_fees.size() > 0 && mCloudItem.pile_fees.get(0).total_price != null && mCloudItem.is_charging_fee){
                parkCash.setText(getFeeMode(mCloudItem.pile_fees));
            }else if(mCloudItem.is_has_pile && !mCloudItem.is_charging_fee){
                parkCash.setText(context.getResources().getString(R.string.free));
            }else if(!mCloudItem.is_has_pile && mCloudItem.is_fee){
                parkCash.setText(getParkFeeMode(mCloudItem));
            }else if(!mCloudItem.is_has_pile && !mCloudItem.is_fee){
                parkCash.setText(context.getResources().getString(R.string.free));
            }else{
                parkCash.setText(context.getResources().getString(R.string.unknow));
            }
            // A null operator and a non-third-party operator both get the self-operated layout
            // with free and total counts. A third-party operator shows its name and only the total
            // count in ll_operator. ll_charge is set VISIBLE before the pile check because an
            // earlier bind of this row may have left it INVISIBLE.
            if(mCloudItem.current_display_operator != null){
                if(!mCloudItem.current_display_operator.is_thirdparty){
                    tv_park_operator.setText(R.string.self_operator);
                    ll_charge.setVisibility(View.VISIBLE);
                    ll_self_operator.setVisibility(View.VISIBLE);
                    ll_operator.setVisibility(View.GONE);
                    if(mCloudItem.is_has_pile){
                        if("建设中".equals(mCloudItem.building_status)){
                            tv_charge_extra.setText(R.string.default_num);
                        }else{
                            tv_charge_extra.setText(String.format(UIUtils.getResources().getString(R.string.free_pile),mCloudItem.free_charing_space));
                        }
                        battCount.setText(String.format(UIUtils.getResources().getString(R.string.all_pile),mCloudItem.total_charing_space));
                    }else{
                        ll_charge.setVisibility(View.INVISIBLE);
                    }
                }else{
                    tv_park_operator.setText(mCloudItem.current_display_operator.name);
                    ll_charge.setVisibility(View.VISIBLE);
                    ll_self_operator.setVisibility(View.GONE);
                    ll_operator.setVisibility(View.VISIBLE);
                    if(mCloudItem.is_has_pile){
                        // The empty-string concatenation turns the count into a String, so setText
                        // shows it as text.
                        tv_total_operator.setText(""+mCloudItem.total_charing_space);
                    }else{
                        ll_charge.setVisibility(View.INVISIBLE);
                    }
                }
            }else{
                ll_charge.setVisibility(View.VISIBLE);
                tv_park_operator.setText(R.string.self_operator);
                ll_self_operator.setVisibility(View.VISIBLE);
                ll_operator.setVisibility(View.GONE);
                if(mCloudItem.is_has_pile){
                    if("建设中".equals(mCloudItem.building_status)){
                        tv_charge_extra.setText(R.string.default_num);
                    }else{
                        ll_charge.setVisibility(View.VISIBLE);
                        tv_charge_extra.setText(String.format(UIUtils.getResources().getString(R.string.free_pile),mCloudItem.free_charing_space));
                    }
                    battCount.setText(String.format(UIUtils.getResources().getString(R.string.all_pile),mCloudItem.total_charing_space));
                }else{
                    ll_charge.setVisibility(View.INVISIBLE);
                }
            }
        }else if(flag.equals("bike")){
            tv_park_operator.setVisibility(View.GONE);
            ll_charge.setVisibility(View.GONE);
            ll_bike_detail.setVisibility(View.VISIBLE);
            // With is_charging_fee true but no pile_fees, tv_bike_cost shows the "unknow" text.
            if(mCloudItem.is_charging_fee){
                if(mCloudItem.pile_fees != null && mCloudItem.pile_fees.size()>0){
                    // Pile-level pricing is used when charging_piles has entries: the first
                    // pile_fee's service_price plus a unit chosen from the first pile's
                    // pile_fee_type. Otherwise the item-level service_price and pile_fee_type are
                    // used. A type of "hour" picks the hourly unit string; any other value picks
                    // the shield unit string.
                    if(mCloudItem.charging_piles != null){
                        if(mCloudItem.charging_piles.size()>0){
                            tv_bike_cost.setText(mCloudItem.pile_fees.get(0).service_price+
                                    (mCloudItem.charging_piles.get(0).pile_fee_type.equals("hour")?
                                            UIUtils.getResources().getString(R.string.pile_fee_type_hour):
                                            UIUtils.getResources().getString(R.string.pile_fee_type_shield)));
                        }else{
                            tv_bike_cost.setText(mCloudItem.service_price+
                                    (mCloudItem.pile_fee_type.equals("hour")?
                                            UIUtils.getResources().getString(R.string.pile_fee_type_hour):
                                            UIUtils.getResources().getString(R.string.pile_fee_type_shield)));
                        }
                    }else{
                        tv_bike_cost.setText(mCloudItem.service_price+
                                (mCloudItem.pile_fee_type.equals("hour")?
                                        UIUtils.getResources().getString(R.string.pile_fee_type_hour):
                                        UIUtils.getResources().getString(R.string.pile_fee_type_shield)));
                    }
                }else{
                    tv_bike_cost.setText(R.string.unknow);
                }
            }else{
                // When is_charging_fee is false, the cost is the fixed literal "充电免费" rather than
                // a string resource.
                tv_bike_cost.setText("充电免费");
            }
            // Both counts are set whatever the fee branch was, with total_charing_space and
            // charging_ports_idle_sum formatted into their resources.
            tv_bike_pile_num.setText(String.format(UIUtils.getResources().getString(R.string.all_pile),mCloudItem.total_charing_space));
            tv_bike_free_pile.setText(String.format(UIUtils.getResources().getString(R.string.free_pile_port),mCloudItem.charging_ports_idle_sum));
        }
        // A new listener is set on each bind, so it always refers to the item currently in the
        // row. The item id goes under two keys, and the whole item is passed as a Serializable
        // under "edconstants.extra".
        ll_park_detail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                bundle.putInt("edconstants.extra.message.what",mCloudItem.id);
                bundle.putString("parkname",mCloudItem.name);
                bundle.putString("flags","searchparklist");
                bundle.putBoolean("isrefresh",true);
                bundle.putSerializable("edconstants.extra",mCloudItem);
                bundle.putInt("recentpark", mCloudItem.id);
                bundle.putInt("isRefreshLayout",1);
                bundle.putInt("search_input_bike",searchInputBike);
                UIUtils.startActivity(context, NewParkDetailsAct.class,false,bundle);
            }
        });

        rl_address_navi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The TalkingData event is logged on every tap, before deciding which navigation
                // path to take.
                TCAgent.onEvent(context, "ZD_0090_button", "08");
                // Navigation starts at once only when open_range is empty and the intranet icon is
                // not visible. Any site with an open_range first goes through the confirmation
                // dialog.
                if(StringUtils.isEmpty(mCloudItem.open_range)&& iv_intranet_site.getVisibility()!=View.VISIBLE){
                    UIHelper.startNavi(context,mCloudItem);
                }else{
                    showHintInsideCanNaviDialog(context,mCloudItem);
                }
            }
        });
    }

    /**
     * Builds the dialog from hint_iscan_navi. The continue button starts navigation for the given
     * item and then dismisses. The cancel button only dismisses. Both reach the dialog through the
     * hintNaviDialog field, which is assigned before any button can be tapped.
     */
    private void showHintInsideCanNaviDialog(final Activity context, final ParkBatt.ParkItem item) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context,R.style.progress_dialog);
        View view = context.getLayoutInflater().inflate(R.layout.hint_iscan_navi,null);
        RelativeLayout rl_continue_navi = (RelativeLayout) view.findViewById(R.id.rl_continue_navi);
        RelativeLayout rl_cancel_navi = (RelativeLayout) view.findViewById(R.id.rl_cancel_navi);
        rl_continue_navi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UIHelper.startNavi(context,item);
                hintNaviDialog.dismiss();
            }
        });
        rl_cancel_navi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hintNaviDialog.dismiss();
            }
        });

        hintNaviDialog = builder.create();
        hintNaviDialog.show();
        // AlertDialog sets up its own content when first shown, so the custom view is set after
        // show() to replace it.
        hintNaviDialog.setContentView(view);

        WindowManager.LayoutParams lp = hintNaviDialog.getWindow().getAttributes();
        // 设置背景变暗程度为0.6
        lp.dimAmount = 0.6f;
        hintNaviDialog.getWindow().setAttributes(lp);
        // FLAG_DIM_BEHIND is what makes the dimAmount set above take effect.
        hintNaviDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }

    /**
     * A 建设中 status wins over the recent-park check: such a site shows tv_park_state1 even if it is
     * recentPark. The recent park shows tv_park_state, and every other item shows neither.
     */
    private void setParkName(ParkBatt.ParkItem mCloudItem) {
        boolean showBuilding =  StringUtils.isEquals("建设中",mCloudItem.building_status);
        if(showBuilding){
            tv_park_state.setVisibility(View.GONE);
            tv_park_state1.setVisibility(View.VISIBLE);
            tv_park_name.setText(mCloudItem.name);
        }else if(recentPark != null &&  recentPark.id == mCloudItem.id){
            tv_park_state1.setVisibility(View.GONE);
            tv_park_state.setVisibility(View.VISIBLE);
            tv_park_name.setText(mCloudItem.name);
        } else{
            tv_park_state.setVisibility(View.GONE);
            tv_park_state1.setVisibility(View.GONE);
            tv_park_name.setText(mCloudItem.name);
        }
        // Only the first occurrence is coloured. For example, name "Central Park" with keyword
        // "Park" gives index 8, so the span covers characters 8 to 12. The styled text replaces
        // the plain name set above; if the keyword is not found, the plain name stays.
        if(keyword != null && !isHot.equals("isHot")){
            SpannableStringBuilder style = new SpannableStringBuilder(mCloudItem.name);
            int index = mCloudItem.name.indexOf(keyword);
            // 名称中不含关键字时不做高亮
            if(index >= 0){
                style.setSpan(new ForegroundColorSpan(Color.RED), index , index + keyword.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                tv_park_name.setText(style);
            }
        }
    }

    /**
     * Passes the day and night periods to StringUtils.getCurrTimeFee as two-element parallel
     * arrays: index 0 is the day start, end and fee mode, and index 1 is the night ones. An empty
     * result becomes the unknow string.
     */
    private String getParkFeeMode(ParkBatt.ParkItem item) {
        String feeMode = StringUtils.getCurrTimeFee(new String[]{item.day_start,item.night_start},
                new String[]{item.daily_end,item.night_end},
                new String[]{item.day_fee_mode,item.night_fee_mode});
        if(StringUtils.isEmpty(feeMode)){
            feeMode = UIUtils.getResources().getString(R.string.unknow);
        }
        return feeMode;

    }

    /**
     * Builds three parallel arrays in which index i holds the start, end and total_price of the
     * same PileFee. A non-empty result from getCurrTimeFee gets the "盾/度" suffix, and an empty one
     * is returned as "". The only caller first checks that the list is non-empty.
     */
    private String getFeeMode(List<ParkBatt.ParkItem.PileFee> fees) {
        String[] startTimes = new String[fees.size()];
        String[] endTimes = new String[fees.size()];
        String[] money = new String[fees.size()];
        for(int i=0;i<fees.size();i++){
            startTimes[i] = fees.get(i).fee_start;
            endTimes[i] = fees.get(i).fee_end;
            money[i] = fees.get(i).total_price;
        }
        String feeMode = StringUtils.getCurrTimeFee(startTimes,endTimes,money);
        if(!StringUtils.isEmpty(feeMode)){
            feeMode = feeMode + "盾/度";
        }else{
            feeMode = "";
        }
        return feeMode;
    }

    /**
     * Returns the first non-null item whose status is not 建设中, scanning in list order, or null
     * when the list has no such item.
     */
    private ParkBatt.ParkItem getRecentPark(final List<ParkBatt.ParkItem> datas) {
        ParkBatt.ParkItem recentPark = null;
        for (ParkBatt.ParkItem parkItem : datas) {
            if(parkItem != null){
                if(!StringUtils.isEquals("建设中",parkItem.building_status)){
                    recentPark = parkItem;
                    return recentPark;
                }
            }
        }
        return recentPark;
    }
}
