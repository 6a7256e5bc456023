/*
 * Supplies rows to an AdapterView, one row per PackageGridListBean, and highlights the row whose
 * index equals selectItem. getView reuses recycled rows through a ViewHolder stored as the tag. It
 * rewrites the name, sale count, hot icon and colours on every call, so a reused row never keeps
 * another item's state.
 */
package com.alterex.eagle.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alterex.eagle.R;
import com.alterex.eagle.model.PackageGridListBean;
import com.alterex.eagle.tools.UIUtils;

import java.util.List;

public class PackageAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private List<PackageGridListBean> mList;
	/**
	 * Index of the highlighted row; -1 matches no position, so nothing is highlighted until
	 * setSelectItem is called.
	 */
	private int selectItem = -1;

	/**
	 * Only stores the index; a row shows the change the next time getView runs for it, such as
	 * after notifyDataSetChanged.
	 */
	public void setSelectItem(int selectItem) {
		this.selectItem = selectItem;
	}

	public PackageAdapter(Context context, List<PackageGridListBean> list) {
		mInflater = LayoutInflater.from(context);
		this.mList = list;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the view shows no rows instead of failing.
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// Inflates and tags a holder only for new rows; a recycled convertView already carries its
		// holder as its tag.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_package_gridview_adapter,
					null);
			viewHolder = new ViewHolder(convertView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.tv_taocan_name.setText(mList.get(position).name);
		viewHolder.tv_sale_num.setText(mList.get(position).saleNum);
		if(mList.get(position).isHot){
			viewHolder.iv_huo.setVisibility(View.VISIBLE);
		}else{
			viewHolder.iv_huo.setVisibility(View.GONE);
		}
		// Both branches set the background and both text colours, so a recycled row that was
		// selected loses its highlight.
		if (selectItem == position) {
			viewHolder.ll_layout.setBackgroundResource(R.drawable.package_selected_shape);
			viewHolder.tv_taocan_name.setTextColor(UIUtils.getColor(R.color.white));
			viewHolder.tv_sale_num.setTextColor(UIUtils.getColor(R.color.blackaa));
		} else {
			viewHolder.ll_layout.setBackgroundResource(R.drawable.package_not_selected_shape);
			viewHolder.tv_taocan_name.setTextColor(UIUtils.getColor(R.color.text_color));
			viewHolder.tv_sale_num.setTextColor(UIUtils.getColor(R.color.text_color));
		}
		return convertView;
	}

	public class ViewHolder {
		 public ViewHolder(View convertView) {
			 ll_layout = (LinearLayout) convertView.findViewById(R.id.ll_layout);
			 tv_taocan_name = (TextView) convertView.findViewById(R.id.tv_taocan_name);
			 iv_huo = (ImageView) convertView.findViewById(R.id.iv_huo);
			 tv_sale_num = (TextView) convertView.findViewById(R.id.tv_sale_num);
		 }
		 	private LinearLayout ll_layout;
			private TextView tv_taocan_name;
			private ImageView iv_huo;
			private TextView tv_sale_num;
	}
}
