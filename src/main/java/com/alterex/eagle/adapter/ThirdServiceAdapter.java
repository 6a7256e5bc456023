/*
 * Fills a grid with third-party service cells, one per AccessTripartiteListBean, each showing the
 * service name and its small avatar image. Rows are recycled through a ViewHolder kept in the
 * view's tag. The data list can be swapped with setmDatas.
 */
package com.alterex.eagle.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alterex.eagle.R;
import com.alterex.eagle.model.ServiceRecommend.ItemsBean.AccessTripartiteListBean;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 服务页的第三方服务宫格：图标和服务名
 */
public class ThirdServiceAdapter extends BaseAdapter {

	private Context mContext;
	private List<AccessTripartiteListBean> mDatas;

	public ThirdServiceAdapter(Context context, List<AccessTripartiteListBean> datas) {
		mContext = context;
		mDatas = datas;
	}

	/**
	 * Only replaces the reference, so the grid shows the new data after notifyDataSetChanged is
	 * called.
	 */
	public void setmDatas(List<AccessTripartiteListBean> datas) {
		mDatas = datas;
	}

	@Override
	public int getCount() {
		// A null list shows as an empty grid rather than throwing.
		return mDatas == null ? 0 : mDatas.size();
	}

	@Override
	public AccessTripartiteListBean getItem(int position) {
		return mDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mHolder;
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.item_third_service, null);
			mHolder = new ViewHolder();
			mHolder.iv_third_service = (ImageView) convertView.findViewById(R.id.iv_third_service);
			mHolder.tv_third_service = (TextView) convertView.findViewById(R.id.tv_third_service);
			convertView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}
		AccessTripartiteListBean service = getItem(position);
		mHolder.tv_third_service.setText(service.service_name);
		if (service.avatar != null) {
			ImageLoader.getInstance().displayImage(service.avatar.small_url, mHolder.iv_third_service);
		} else {
			// Without this, a recycled cell would keep the previous service's icon when this
			// service has no avatar.
			mHolder.iv_third_service.setImageDrawable(null);
		}
		return convertView;
	}

	static class ViewHolder {
		ImageView iv_third_service;
		TextView tv_third_service;
	}
}
