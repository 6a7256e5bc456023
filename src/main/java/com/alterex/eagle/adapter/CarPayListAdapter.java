/*
 * Shows each payment source for a car, either the wallet or a package, as one list row with its
 * remaining shield balance. getCount and getView read the list given to the constructor, and
 * getView reuses recycled rows through the ViewHolder stored in the row's tag. A state of "不可用"
 * decides which of two views shows the text.
 */
package com.alterex.eagle.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alterex.eagle.R;
import com.alterex.eagle.model.MyPackageListBean;
import com.alterex.eagle.tools.UIUtils;

import java.util.List;

/**
 * 车的支付列表
 */
public class CarPayListAdapter extends BaseAdapter {
    /**
     * Taken as given and not copied, so changes the caller makes show only after the list is
     * redrawn.
     */
    private List<MyPackageListBean.ItemsBean> mList;
    private LayoutInflater mInflater;

    public CarPayListAdapter(Context context, List<MyPackageListBean.ItemsBean> list) {
        mInflater = LayoutInflater.from(context);
        mList = list;
    }

    /**
     * Starts at -1, meaning no row is selected; getView never reads it.
     */
    private int selectItem = -1;

    public void setSelectItem(int position) {
        selectItem = position;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list shows no rows instead of failing.
        return mList == null ? 0 : mList.size();
    }

    @Override
    public Object getItem(int position) {
        // Unlike getCount, there is no null check, so this needs a non-null list and a position
        // within 0..getCount() - 1.
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;
        if (convertView == null) {
            // The row is inflated without a parent, so the root layout parameters from the item
            // layout are not applied.
            convertView = mInflater.inflate(R.layout.item_car_pay_list, null);
            holder = new ViewHolder(convertView);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Recycled holders keep old text and visibility, so both branches below set the visibility
        // of both views.
        final MyPackageListBean.ItemsBean data = mList.get(position);

        // An unusable source puts its text in tv_contract_name inside rl_cant_use and hides
        // tv_contract; any other state, null included, does the reverse.
        if (data.state != null && data.state.equals("不可用")) {
            holder.rl_cant_use.setVisibility(View.VISIBLE);
            holder.tv_contract.setVisibility(View.GONE);
            // The wallet row uses its own label, while a package row appends the package name and
            // a closing parenthesis to the taocan_used string; both add the grey remaining-balance
            // line.
            if (data.name.equals("钱包")) {
                holder.tv_contract_name.setText(Html.fromHtml(UIUtils.getString(R.string.park_details_wallet) + "<br/><font color='#727272'>剩余：" + data.car_shield + "盾</font>"));
            } else {
                holder.tv_contract_name.setText(Html.fromHtml(UIUtils.getString(R.string.taocan_used) + data.name + ")<br/><font color='#727272'>剩余：" + data.car_shield + "盾</font>"));
            }
        } else {
            holder.tv_contract.setVisibility(View.VISIBLE);
            holder.rl_cant_use.setVisibility(View.GONE);
            if (data.name.equals("钱包")) {
                holder.tv_contract.setText(Html.fromHtml(UIUtils.getString(R.string.park_details_wallet) + "<br/><font color='#727272'>剩余：" + data.car_shield + "盾</font>"));
            } else {
                holder.tv_contract.setText(Html.fromHtml(UIUtils.getString(R.string.taocan_used) + data.name + ")<br/><font color='#727272'>剩余：" + data.car_shield + "盾</font>"));
            }
        }
        // The same view that came in is returned when it is reused.
        return convertView;
    }

    /**
     * Keeps the lookups from findViewById so a recycled row does not search its tree again.
     */
    public class ViewHolder {

        private TextView tv_contract;
        private RelativeLayout rl_cant_use;
        private TextView tv_contract_name;

        public ViewHolder(View view) {
            tv_contract = (TextView) view.findViewById(R.id.tv_contract);
            rl_cant_use = (RelativeLayout) view.findViewById(R.id.rl_cant_use);
            tv_contract_name = (TextView) view.findViewById(R.id.tv_contract_name);
        }
    }
}
