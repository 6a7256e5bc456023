/*
 * Lists the user's delivery addresses, where a null item is an empty slot that shows an add prompt
 * and opens the address editor. Each filled row shows the name, phone and address, an edit icon,
 * and a radio button whose checked state comes from getCheckedPosition. Choosing a row goes
 * through onChoose. In personal mode it posts SET_DEFAULT_ADDRESS and marks the row as the default
 * once the server answers. Otherwise it returns the address to the calling activity with result
 * code 10011 and finishes it.
 */
package com.alterex.eagle.adapter.personal;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alterex.eagle.PageViewURL;
import com.alterex.eagle.R;
import com.alterex.eagle.http.task.DjHttpRespHandler;
import com.alterex.eagle.http.task.TaskMgr;
import com.alterex.eagle.model.AddressList;
import com.alterex.eagle.personal.card.DeliveryAddressAct;
import com.alterex.eagle.tools.UIHelper;
import com.alterex.eagle.tools.UIUtils;
import com.loopj.android.http.RequestParams;

import java.util.List;

/**
 * 收货地址管理：最多三个位置，空位置（null）点一下去新增地址。
 * 从个人资料进来（personal）时单选框标出默认地址，选另一条就把它设为默认；
 * 从下单页进来时单选框标出正在用的地址，选另一条就把它带回下单页（结果码 10011）。
 */
public class AddressManageAdapter extends BaseAdapter {

    /**
     * Used to inflate rows, start the editor and return a result.
     */
    private Activity mActivity;
    private List<AddressList.ItemsBean> mDatas;
    // 默认地址的位置
    private int mDefaultPosition;
    /**
     * True makes choosing a row set the default; false returns the chosen address to the caller.
     */
    private boolean mPersonal;
    // 是否有默认地址
    private boolean mHasDefault;
    // 下单页正在用的地址的位置
    private int mSelectItem = -1;

    public AddressManageAdapter(Activity activity, List<AddressList.ItemsBean> datas, int defaultPosition,
                                boolean personal, boolean hasDefault) {
        mActivity = activity;
        mDatas = datas;
        mDefaultPosition = defaultPosition;
        mPersonal = personal;
        mHasDefault = hasDefault;
    }

    /**
     * Marks the address in use in order mode and notifies the adapter so the radio buttons redraw.
     */
    public void setSelectItem(int selectItem) {
        mSelectItem = selectItem;
        notifyDataSetChanged();
    }

    private int getCheckedPosition() {
        // In order mode a selected row takes priority; otherwise the default row is checked, and
        // -1 checks nothing. Examples: personal with a default at 1 gives 1; order mode with
        // selectItem 2 gives 2; order mode with selectItem -1 falls back to the default.
        if (!mPersonal && mSelectItem >= 0) {
            return mSelectItem;
        }
        return mHasDefault ? mDefaultPosition : -1;
    }

    @Override
    public int getCount() {
        return mDatas == null ? 0 : mDatas.size();
    }

    @Override
    public AddressList.ItemsBean getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(mActivity, R.layout.item_address_manage, null);
            holder = new ViewHolder();
            holder.rbSetDefault = (RadioButton) convertView.findViewById(R.id.rb_set_default);
            holder.tvName = (TextView) convertView.findViewById(R.id.tv_receiver_name);
            holder.tvPhone = (TextView) convertView.findViewById(R.id.tv_receiver_phone);
            holder.tvAddress = (TextView) convertView.findViewById(R.id.tv_address);
            holder.ivEdit = (ImageView) convertView.findViewById(R.id.iv_edit_address);
            holder.tvAdd = (TextView) convertView.findViewById(R.id.tv_add_address);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final AddressList.ItemsBean item = getItem(position);
        // An empty slot hides every field except the add prompt; its radio becomes INVISIBLE
        // rather than GONE, so the row keeps its spacing.
        boolean empty = item == null;
        holder.tvAdd.setVisibility(empty ? View.VISIBLE : View.GONE);
        holder.rbSetDefault.setVisibility(empty ? View.INVISIBLE : View.VISIBLE);
        holder.tvName.setVisibility(empty ? View.GONE : View.VISIBLE);
        holder.tvPhone.setVisibility(empty ? View.GONE : View.VISIBLE);
        holder.tvAddress.setVisibility(empty ? View.GONE : View.VISIBLE);
        holder.ivEdit.setVisibility(empty ? View.GONE : View.VISIBLE);
        // Text and the edit listener are set only for filled rows.
        if (!empty) {
            holder.tvName.setText(item.name);
            holder.tvPhone.setText(item.phone);
            holder.tvAddress.setText(item.getAddress());
            holder.ivEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    editAddress(item);
                }
            });
        }
        // 先去掉监听再按当前状态设置，复用的行不会误触发
        holder.rbSetDefault.setOnCheckedChangeListener(null);
        // The checked state is recomputed from the data on every bind and is never kept in the
        // view.
        holder.rbSetDefault.setChecked(position == getCheckedPosition());
        holder.rbSetDefault.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Fires on any change of the radio button; onChoose ignores isChecked.
                onChoose(position, item);
            }
        });
        return convertView;
    }

    /**
     * 点了一行（行点击会切换它的单选框）
     */
    private void onChoose(int position, AddressList.ItemsBean item) {
        // An empty slot opens the editor in add mode.
        if (item == null) {
            editAddress(null);
        } else if (position != getCheckedPosition()) {
            if (mPersonal) {
                setDefault(position, item);
            } else {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putSerializable("extra.card.address", item);
                intent.putExtras(bundle);
                // The address goes back in the result intent under extra.card.address with result
                // code 10011, and the activity then closes.
                mActivity.setResult(10011, intent);
                mActivity.finish();
            }
        }
        // 单选框的状态由数据决定
        notifyDataSetChanged();
    }

    /**
     * 编辑一条地址，item 为 null 时新增；保存后地址页收到广播重新加载
     */
    private void editAddress(AddressList.ItemsBean item) {
        // Opens DeliveryAddressAct with is_address_manage set to true and bikeOrcar set to car; an
        // existing item is passed for editing, and no item means a new address.
        Bundle bundle = new Bundle();
        bundle.putBoolean("is_address_manage", true);
        bundle.putString("bikeOrcar", "car");
        if (item != null) {
            bundle.putSerializable("edconstants.extra.list.address", item);
        }
        UIUtils.startActivity(mActivity, DeliveryAddressAct.class, false, bundle);
    }

    private void setDefault(final int position, AddressList.ItemsBean item) {
        RequestParams params = new RequestParams();
        params.put("consignee_id", item.id);
        TaskMgr.doPost(mActivity, PageViewURL.SET_DEFAULT_ADDRESS, params, new DjHttpRespHandler(false) {
            @Override
            public void onSuccess(String str) {
                super.onSuccess(str);
                // Local state changes only after the server answers with success, so a failed
                // request leaves the previous default checked.
                mDefaultPosition = position;
                mHasDefault = true;
                notifyDataSetChanged();
                // Tells other screens, through UIHelper, that the addresses changed.
                UIHelper.sendUpdateAddress(mActivity);
            }
        });
    }

    public static class ViewHolder {
        public RadioButton rbSetDefault;
        TextView tvName;
        TextView tvPhone;
        TextView tvAddress;
        ImageView ivEdit;
        TextView tvAdd;
    }
}
