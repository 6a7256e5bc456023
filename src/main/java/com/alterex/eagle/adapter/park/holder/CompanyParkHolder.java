/*
 * Binds one park row of a company park list. assingDatasAndEvents fills the name, distance,
 * rating, address and pile counts from a ParkBatt.ParkItem, then wires a details tap and a
 * navigation tap. On each bind it reads recentPark and keyword by casting its adapter to
 * CompanyParkAdapter. The name carries a state label for an under-construction park or for the
 * recent park, and the first keyword match is painted red. Navigation to a park with an open_range
 * goes through a confirmation dialog kept in hintNaviDialog.
 */
package com.alterex.eagle.adapter.park.holder;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.alterex.eagle.R;
import com.alterex.eagle.adapter.park.CompanyParkAdapter;
import com.alterex.eagle.base.BaseAdapter;
import com.alterex.eagle.base.BaseHolder;
import com.alterex.eagle.details.NewParkDetailsAct;
import com.alterex.eagle.model.ParkBatt;
import com.alterex.eagle.tools.StringUtils;
import com.alterex.eagle.tools.UIHelper;
import com.alterex.eagle.tools.UIUtils;
import com.alterex.eagle.view.FontsTextView;

import java.util.List;

public class CompanyParkHolder extends BaseHolder {
    /**
     * Dialog from the latest showHintInsideCanNaviDialog call; its button listeners dismiss
     * whatever this field holds when they are clicked.
     */
    private AlertDialog hintNaviDialog;
    /**
     * Two state labels, and setParkName shows at most one of them: tv_park_state1 for an
     * under-construction park, tv_park_state for the recent park.
     */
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
    /**
     * Field name differs from the view id; it shows the total pile count, while tv_charge_extra
     * shows the free count.
     */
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
    @BindView(R.id.rl_pager_item)
    RelativeLayout rl_pager_item;

    @BindView(R.id.iv_intranet_site)
    ImageView iv_intranet_site;

    @BindView(R.id.tv_park_distance)
    FontsTextView parkDistance;

    @BindView(R.id.rl_address_navi)
    RelativeLayout rl_address_navi;

    @BindView(R.id.ll_park_detail)
    LinearLayout ll_park_detail;
    /**
     * Copied from the adapter on each bind; setParkName reads it, and the details listener reads
     * it when tapped.
     */
    private ParkBatt.ParkItem recentPark;

    public CompanyParkHolder(Activity context) {
        super(context);
    }

    @Override
    protected int setLayoutRes() {
        return R.layout.item_pager_park_list;
    }

    /**
     * Short overload left empty; this holder fills its views only through the seven-argument
     * version.
     */
    @Override
    public void assingDatasAndEvents(Activity context, Object bean) {

    }

    /**
     * Calls super first. bean must be a ParkBatt.ParkItem and baseAdapter a CompanyParkAdapter, or
     * the casts below throw ClassCastException.
     */
    @Override
    public void assingDatasAndEvents(final Activity context, Object  bean, int position, boolean isLast, boolean isListViewFling, List datas, BaseAdapter baseAdapter) {
        super.assingDatasAndEvents(context, bean, position, isLast, isListViewFling, datas, baseAdapter);
        final ParkBatt.ParkItem mCloudItem = ((ParkBatt.ParkItem) bean);
        CompanyParkAdapter companyParkAdapter = ((CompanyParkAdapter) baseAdapter);
        // Must be set before setParkName, which compares ids against it.
        recentPark = companyParkAdapter.recentPark;
        //显示标签
        setParkName(mCloudItem,companyParkAdapter.keyword);
        parkDistance.setText(mCloudItem.getParkDistance());
        // charge_count is compared as a string: exactly "0" hides the counter, while any other
        // value, e.g. "12", is formatted into the charge_count resource and shown.
        if(mCloudItem.charge_count.equals("0")){
            tv_comm_count.setVisibility(View.GONE);
        }else{
            tv_comm_count.setVisibility(View.VISIBLE);
            tv_comm_count.setText(String.format(UIUtils.getResources().getString(R.string.charge_count),mCloudItem.charge_count));
        }
        tv_park_address.setText(mCloudItem.address.street);
        tv_park_comment.setRating(mCloudItem.score);
        // The intranet icon follows open_range; the navigation listener below checks both.
        if(!StringUtils.isEmpty(mCloudItem.open_range)){
            iv_intranet_site.setVisibility(View.VISIBLE);
        }else{
            iv_intranet_site.setVisibility(View.GONE);
        }
        // The operator if/else below runs on every bind and sets ll_charge and the charge texts
        // again. What lasts from this block is the operator label visibility, the hidden bike
        // detail, and the free and total texts in the third-party case, where their container is
        // hidden.
        tv_park_operator.setVisibility(View.VISIBLE);
        ll_charge.setVisibility(View.VISIBLE);
        ll_bike_detail.setVisibility(View.GONE);
        if(mCloudItem.is_has_pile){
            // An under-construction park shows the default_num placeholder instead of a free
            // count; the total count is still filled in.
            if("建设中".equals(mCloudItem.building_status)){
                tv_charge_extra.setText(R.string.default_num);
            }else{
                ll_charge.setVisibility(View.VISIBLE);
                tv_charge_extra.setText(String.format(UIUtils.getResources().getString(R.string.free_pile), mCloudItem.free_charing_space));
            }
            battCount.setText(String.format(UIUtils.getResources().getString(R.string.all_pile), mCloudItem.total_charing_space));
        }else{
            // INVISIBLE rather than GONE keeps the charge area's space in the layout, so rows
            // without piles keep their shape.
            ll_charge.setVisibility(View.INVISIBLE);
        }

        // The cash field is hidden on every bind.
        parkCash.setVisibility(View.GONE);

        // A null operator is handled like a self-operated park: same label, same self-operator
        // block, same charge texts.
        if(mCloudItem.current_display_operator!=null){
            if(!mCloudItem.current_display_operator.is_thirdparty){//自营
                tv_park_operator.setText(R.string.self_operator);
                ll_charge.setVisibility(View.VISIBLE);

                ll_self_operator.setVisibility(View.VISIBLE);
                ll_operator.setVisibility(View.GONE);
                if(mCloudItem.is_has_pile){
                    if("建设中".equals(mCloudItem.building_status)){
                        tv_charge_extra.setText(R.string.default_num);
                    }else{
                        tv_charge_extra.setText(String.format(UIUtils.getResources().getString(R.string.free_pile), mCloudItem.free_charing_space));
                    }
                    battCount.setText(String.format(UIUtils.getResources().getString(R.string.all_pile), mCloudItem.total_charing_space));
                }else{
                    ll_charge.setVisibility(View.INVISIBLE);
                }

            }else{
                // Third-party parks show the operator's name and only the total pile count in
                // ll_operator; the free and total texts remain set, but their container
                // ll_self_operator is hidden.
                tv_park_operator.setText(mCloudItem.current_display_operator.name);
                ll_charge.setVisibility(View.VISIBLE);

                ll_self_operator.setVisibility(View.GONE);
                ll_operator.setVisibility(View.VISIBLE);
                if(mCloudItem.is_has_pile){
                    // Appending "" yields a String, so setText always treats the count as text and
                    // never as a resource id.
                    tv_total_operator.setText(mCloudItem.total_charing_space+"");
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
                    tv_charge_extra.setText(String.format(UIUtils.getResources().getString(R.string.free_pile), mCloudItem.free_charing_space));
                }
                battCount.setText(String.format(UIUtils.getResources().getString(R.string.all_pile), mCloudItem.total_charing_space));
            }else{
                ll_charge.setVisibility(View.INVISIBLE);
            }
        }
        // The listener captures this bind's mCloudItem but reads the recentPark field at tap time.
        // The recentpark key is added only when a recent park exists, so it is missing when the
        // list had none.
        ll_park_detail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Bundle bundle = new Bundle();
                bundle.putString("bikeOrCar","car");
                // The park id goes under edconstants.extra.message.what, and the whole item, as a
                // Serializable, goes under edconstants.extra.
                bundle.putInt("edconstants.extra.message.what",mCloudItem.id);
                if(recentPark!=null){
                    bundle.putInt("recentpark",recentPark.id);
                }
                bundle.putString("parkname", mCloudItem.name);
                bundle.putString("flags","parklist");
                bundle.putBoolean("isrefresh",false);
                bundle.putSerializable("edconstants.extra",mCloudItem);
                bundle.putBoolean("COMPANY",true);
                UIUtils.startActivity(context, NewParkDetailsAct.class,false,bundle);
            }
        });
        rl_address_navi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both tests follow open_range, because the icon's visibility was set from it at
                // bind time. Either one sends the tap through the confirmation dialog; otherwise
                // navigation starts directly.
                if(!StringUtils.isEmpty(mCloudItem.open_range)||iv_intranet_site.getVisibility()==View.VISIBLE){
                    showHintInsideCanNaviDialog(context,mCloudItem);
                }else{
                    UIHelper.startNavi(context,mCloudItem);
                }
            }
        });
    }
    /**
     * 显示内部站点的导航提示框
     */
    private void showHintInsideCanNaviDialog(final Activity context, final ParkBatt.ParkItem item) {
        // Builds the dialog with the progress_dialog style and inflates hint_iscan_navi with no
        // parent, so the view is attached only by setContentView below.
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.progress_dialog);
        LayoutInflater factory = context.getLayoutInflater();
        View view = factory.inflate(R.layout.hint_iscan_navi, null);
        RelativeLayout rl_continue_navi = (RelativeLayout) view.findViewById(R.id.rl_continue_navi);
        RelativeLayout rl_cancel_navi = (RelativeLayout) view.findViewById(R.id.rl_cancel_navi);

        // The listeners use the hintNaviDialog field, which create() assigns before any click can
        // arrive.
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
        // setContentView comes after show() because an AlertDialog installs its own layout when
        // first shown, and that would replace a view set earlier.
        hintNaviDialog.setContentView(view);
        WindowManager.LayoutParams lp = hintNaviDialog.getWindow()
                .getAttributes();
        // Sets the dim to 0.6 on the 0 (none) to 1 (full) scale; FLAG_DIM_BEHIND makes the dim
        // apply.
        lp.dimAmount = 0.6f;
        hintNaviDialog.getWindow().setAttributes(lp);
        hintNaviDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }
    /**
     * Chooses at most one state label. Under construction wins over recent, and the recent park is
     * matched by equal id, not by reference. The plain name set in each branch is replaced
     * whenever keyword is non-null.
     */
    private void setParkName(ParkBatt.ParkItem mCloudItem,String keyword) {
        boolean showBuilding = StringUtils.isEquals("建设中", mCloudItem.building_status);
        if(showBuilding){
            tv_park_state.setVisibility(View.GONE);
            tv_park_state1.setVisibility(View.VISIBLE);
            tv_park_name.setText(mCloudItem.name);
        }else if(recentPark!=null&&recentPark.id==mCloudItem.id){
            tv_park_state1.setVisibility(View.GONE);
            tv_park_state.setVisibility(View.VISIBLE);
            tv_park_name.setText(mCloudItem.name);
        }else{
            tv_park_state.setVisibility(View.GONE);
            tv_park_state1.setVisibility(View.GONE);
            tv_park_name.setText(mCloudItem.name);
        }
        if(keyword!=null){
            SpannableStringBuilder builder = new SpannableStringBuilder(mCloudItem.name);
            // Only the first occurrence is coloured. For the name "East Park" and the keyword
            // "Park", index is 5 and the span covers 5 to 9. A keyword not found leaves the name
            // uncoloured.
            int index = mCloudItem.name.indexOf(keyword);
            if(index >= 0){
                ForegroundColorSpan redSpan = new ForegroundColorSpan(Color.RED);
                builder.setSpan(redSpan, index, index+keyword.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            tv_park_name.setText(builder);
        }
    }
    /**
     * Splits the fee list by index into three parallel arrays (start, end, total price) for
     * StringUtils.getCurrTimeFee; two fee entries give three arrays of length two. An empty result
     * returns "", otherwise the 盾/度 suffix is appended.
     */
    private String getFeeMode(List<ParkBatt.ParkItem.PileFee> pile_fees) {
        String[] start = new String[pile_fees.size()];
        String[] end = new String[pile_fees.size()];
        String[] price = new String[pile_fees.size()];
        for(int i = 0;i<pile_fees.size();i++) {
            start[i] = pile_fees.get(i).fee_start;
            end[i] = pile_fees.get(i).fee_end;
            price[i] = pile_fees.get(i).total_price;
        }
        String freeMode = StringUtils.getCurrTimeFee(start,end,price);
        if(StringUtils.isEmpty(freeMode)){
            return "";
        }else{
            return freeMode+"盾/度";
        }
    }
    /**
     * Same selection as CompanyParkAdapter.getRecentPark: the first non-null item not under
     * construction, or null.
     */
    private ParkBatt.ParkItem getRecentPark(List<ParkBatt.ParkItem> datas) {
        for(ParkBatt.ParkItem mParkItem : datas){
            if(mParkItem == null){
                continue;
            }
            if(!StringUtils.isEquals("建设中",mParkItem.building_status)){
                return mParkItem;
            }
        }
        return null;
    }
}
