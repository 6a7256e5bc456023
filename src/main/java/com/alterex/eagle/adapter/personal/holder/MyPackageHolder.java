/*
 * Fills one item_my_package row with a package's car and bike shield balances, validity period and
 * status. It reads the item as a ContractMyPackageListBean.ItemsBean.PackagesBean when isContract
 * is set, and as a MyPackageListBean.ItemsBean otherwise. The flag is fixed at construction, so
 * the item list handed to the adapter must match it or the cast fails. Both branches work in the
 * same order: title, which vehicle rows show and their balance text, the validity line, then
 * status colors that override the earlier title and label colors.
 */
package com.alterex.eagle.adapter.personal.holder;

import android.app.Activity;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.alterex.eagle.R;
import com.alterex.eagle.base.BaseAdapter;
import com.alterex.eagle.base.BaseHolder;
import com.alterex.eagle.model.ContractMyPackageListBean;
import com.alterex.eagle.model.MyPackageListBean;
import com.alterex.eagle.tools.UIUtils;

import java.util.List;

public class MyPackageHolder extends BaseHolder {
    @BindView(R.id.tv_type)
    TextView tvType;
    @BindView(R.id.tv_car)
    TextView tvCar;
    @BindView(R.id.tv_car_sheild)
    TextView tvCarSheild;
    @BindView(R.id.tv_bike)
    TextView tvBike;
    @BindView(R.id.tv_bike_sheild)
    TextView tvBikeSheild;
    @BindView(R.id.tv_taocan_time)
    TextView tvTaocanTime;
    @BindView(R.id.iv_time)
    ImageView ivTime;
    @BindView(R.id.rl_car)
    RelativeLayout rlCar;
    @BindView(R.id.rl_bike)
    RelativeLayout rlBike;
    /**
     * Picks the bean type and the field names every bind uses; it is not reassigned after
     * construction.
     */
    private boolean isContract;

    public MyPackageHolder(Activity context, boolean isContract) {
        super(context);
        this.isContract = isContract;
    }

    @Override
    protected int setLayoutRes() {
        return R.layout.item_my_package;
    }

    /**
     * Left empty; rows are filled only by the seven-argument overload below.
     */
    @Override
    public void assingDatasAndEvents(Activity context, Object bean) {
    }

    @Override
    public void assingDatasAndEvents(Activity context, Object bean, int position, boolean isLast, boolean isListViewFling, List datas, BaseAdapter baseAdapter) {
        // The base version runs first, so anything it does to the row happens before this method
        // overwrites the views.
        super.assingDatasAndEvents(context, bean, position, isLast, isListViewFling, datas, baseAdapter);
        if (isContract) {
            //契约-----------------------------------------
            ContractMyPackageListBean.ItemsBean.PackagesBean data = (ContractMyPackageListBean.ItemsBean.PackagesBean) bean;
            tvType.setText(data.name);
            // Contract items show exactly one vehicle row: type 1 shows the car row, type 2 the
            // bike row, and any other type leaves both rows' visibility as it was.
            if (data.type == 1) {//汽车
                rlCar.setVisibility(View.VISIBLE);
                rlBike.setVisibility(View.GONE);
                // An item in the 已过期 state shows plain left/total text in blackaa; otherwise Html
                // font tags color the left amount, e.g. left 0.0 of 10 renders 0.0 in #f34235
                // followed by /10盾 in #212121.
                if (data.state.equals("已过期")) {
                    tvCarSheild.setTextColor(UIUtils.getResources().getColor(R.color.blackaa));
                    tvCarSheild.setText(data.left_shield + "/" + data.total_shield + "盾");
                } else {
                    // The zero test uses equals against the literal "0.0", so only a value equal
                    // to that string, not 0 or 0.00, gets the first color.
                    if (data.left_shield.equals("0.0")) {
                        tvCarSheild.setText(Html.fromHtml("<font color=\'#f34235\'>"  + data.left_shield +  "</font><font color=\'#212121\'>"   + "/" + data.total_shield + "盾" + "</font>"));
                    } else {
                        tvCarSheild.setText(Html.fromHtml("<font color=\'#2ebe36\'>"  + data.left_shield +  "</font><font color=\'#212121\'>"   + "/" + data.total_shield + "盾" + "</font>"));
                    }
                }
            } else if (data.type == 2) {//自行车
                rlCar.setVisibility(View.GONE);
                rlBike.setVisibility(View.VISIBLE);
                if (data.state.equals("已过期")) {
                    tvBikeSheild.setTextColor(UIUtils.getResources().getColor(R.color.blackaa));
                    tvBikeSheild.setText(data.left_shield + "/" + data.total_shield + "盾");
                } else {
                    if (data.left_shield.equals("0.0")) {
                        tvBikeSheild.setText(Html.fromHtml("<font color=\'#f34235\'>"  + data.left_shield +  "</font><font color=\'#212121\'>"   + "/" + data.total_shield + "盾" + "</font>"));
                    } else {
                        tvBikeSheild.setText(Html.fromHtml("<font color=\'#2ebe36\'>"  + data.left_shield +  "</font><font color=\'#212121\'>"   + "/" + data.total_shield + "盾" + "</font>"));
                    }
                }
            }
            // Contract items always show date as the validity text, prefixed with 有效期.
            tvTaocanTime.setText("有效期" + data.date);
            // Status styling: 已过期 shows the yiguoqi_tu badge and greys all text with blackaa, 不可用
            // shows the bukeyong_bq badge with normal colors, and any other state hides the badge;
            // state must be non-null because equals is called on it.
            if (data.state.equals("已过期")) {
                ivTime.setVisibility(View.VISIBLE);
                ivTime.setImageResource(R.drawable.yiguoqi_tu);
                tvType.setTextColor(UIUtils.getResources().getColor(R.color.blackaa));
                tvCar.setTextColor(UIUtils.getResources().getColor(R.color.blackaa));
                tvBike.setTextColor(UIUtils.getResources().getColor(R.color.blackaa));
                tvTaocanTime.setTextColor(UIUtils.getResources().getColor(R.color.blackaa));
            } else if (data.state.equals("不可用")) {
                ivTime.setVisibility(View.VISIBLE);
                ivTime.setImageResource(R.drawable.bukeyong_bq);
                tvType.setTextColor(UIUtils.getResources().getColor(R.color.text_title));
                tvCar.setTextColor(UIUtils.getResources().getColor(R.color.text_title));
                tvBike.setTextColor(UIUtils.getResources().getColor(R.color.text_title));
                tvTaocanTime.setTextColor(UIUtils.getResources().getColor(R.color.text_color));
            } else {
                ivTime.setVisibility(View.GONE);
                tvType.setTextColor(UIUtils.getResources().getColor(R.color.text_title));
                tvCar.setTextColor(UIUtils.getResources().getColor(R.color.text_title));
                tvBike.setTextColor(UIUtils.getResources().getColor(R.color.text_title));
                tvTaocanTime.setTextColor(UIUtils.getResources().getColor(R.color.text_color));
            }
        } else {
            // Plain items can show both rows at once, since car_only and bike_only are each
            // checked independently for the exact value yes and must be non-null.
            MyPackageListBean.ItemsBean data = (MyPackageListBean.ItemsBean) bean;
            tvType.setText(data.name);
            if (data.car_only.equals("yes")) {
                rlCar.setVisibility(View.VISIBLE);
                // Here an expired item is one whose active_status equals yiguo; the balance
                // coloring otherwise mirrors the contract branch, using car_shield over
                // car_shield_total.
                if (data.active_status.equals("yiguo")) {
                    tvCarSheild.setTextColor(UIUtils.getResources().getColor(R.color.blackaa));
                    tvCarSheild.setText(data.car_shield + "/" + data.car_shield_total + "盾");
                } else {
                    if (data.car_shield.equals("0.0")) {
                        tvCarSheild.setText(Html.fromHtml("<font color=\'#f34235\'>"  + data.car_shield +  "</font><font color=\'#212121\'>"   + "/" + data.car_shield_total + "盾" + "</font>"));
                    } else {
                        tvCarSheild.setText(Html.fromHtml("<font color=\'#2ebe36\'>"  + data.car_shield +  "</font><font color=\'#212121\'>"   + "/" + data.car_shield_total + "盾" + "</font>"));
                    }
                }
            } else {
                rlCar.setVisibility(View.GONE);
            }
            // Same rules for the bike row, using bike_shield and bike_shield_total.
            if (data.bike_only.equals("yes")) {
                rlBike.setVisibility(View.VISIBLE);
                if (data.active_status.equals("yiguo")) {
                    tvBikeSheild.setTextColor(UIUtils.getResources().getColor(R.color.blackaa));
                    tvBikeSheild.setText(data.bike_shield + "/" + data.bike_shield_total + "盾");
                } else {
                    if (data.bike_shield.equals("0.0")) {
                        tvBikeSheild.setText(Html.fromHtml("<font color=\'#f34235\'>"  + data.bike_shield +  "</font><font color=\'#212121\'>"   + "/" + data.bike_shield_total + "盾" + "</font>"));
                    } else {
                        tvBikeSheild.setText(Html.fromHtml("<font color=\'#2ebe36\'>"  + data.bike_shield +  "</font><font color=\'#212121\'>"   + "/" + data.bike_shield_total + "盾" + "</font>"));
                    }
                }
            } else {
                rlBike.setVisibility(View.GONE);
            }
            // guding and goumai both show start-end; shiyong shows count and unit plus the
            // first-use note while actived_time_start is null, and the range once it is set, e.g.
            // actived_num 30 with unit 天 gives 有效期30天（第一次使用后生效）; any other actived_type leaves the
            // text unchanged.
            if (data.actived_type.equals("guding")) {
                tvTaocanTime.setText("有效期" + data.actived_time_start + "-" + data.actived_time_end);
            } else if (data.actived_type.equals("goumai")) {
                tvTaocanTime.setText("有效期" + data.actived_time_start + "-" + data.actived_time_end);
            } else if (data.actived_type.equals("shiyong")) {
                if (data.actived_time_start == null) {
                    tvTaocanTime.setText("有效期" + data.actived_num + data.actived_num_unit + "（第一次使用后生效）");
                } else {
                    tvTaocanTime.setText("有效期" + data.actived_time_start + "-" + data.actived_time_end);
                }
            }
            // yiguo shows the badge and greys every text view with blackaa; any other status hides
            // the badge and restores text_title and text_color.
            if (data.active_status.equals("yiguo")) {
                ivTime.setVisibility(View.VISIBLE);
                tvType.setTextColor(UIUtils.getResources().getColor(R.color.blackaa));
                tvCar.setTextColor(UIUtils.getResources().getColor(R.color.blackaa));
                tvBike.setTextColor(UIUtils.getResources().getColor(R.color.blackaa));
                tvTaocanTime.setTextColor(UIUtils.getResources().getColor(R.color.blackaa));
            } else {
                ivTime.setVisibility(View.GONE);
                tvType.setTextColor(UIUtils.getResources().getColor(R.color.text_title));
                tvCar.setTextColor(UIUtils.getResources().getColor(R.color.text_title));
                tvBike.setTextColor(UIUtils.getResources().getColor(R.color.text_title));
                tvTaocanTime.setTextColor(UIUtils.getResources().getColor(R.color.text_color));
            }
        }
    }
}
