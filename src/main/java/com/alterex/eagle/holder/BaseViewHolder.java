/*
 * Holds the views of one charging-order row. The int constructor inflates that layout and looks up
 * every child by id. setImageState and setData then fill those views, and orderState records the
 * state the caller passes in. The no-argument constructor leaves every view field null, so the
 * fields must be assigned before either setter is used.
 */
package com.alterex.eagle.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alterex.eagle.R;
import com.alterex.eagle.model.ChargeOrders;
import com.alterex.eagle.tools.UIUtils;
import com.alterex.eagle.view.FontsTextView;

public class BaseViewHolder {

    public View convertView;
    public TextView tv_order_options;
    public TextView tv_pile_name;//桩名称
    public TextView tv_pile_num;
    public TextView tv_pile_style;
    public TextView tv_pile_locate;
    public LinearLayout ll_order_share;
    public LinearLayout ll_order_options;
    public ImageView iv_order_state;
    public int orderState = 0;
	public LinearLayout ll_pile_detail;//桩详情布局
	public LinearLayout ll_order_details;//订单明细布局

	public BaseViewHolder (){};
	
	public BaseViewHolder (int id){
		convertView = UIUtils.inflate(id);
		// The view is cast to FontsTextView, which requires the layout to use that class, but it
		// is stored as a plain TextView.
		tv_order_options = (FontsTextView) convertView.findViewById(R.id.tv_order_options);
		tv_pile_name = (TextView) convertView.findViewById(R.id.tv_pile_name);
		tv_pile_num = (TextView) convertView.findViewById(R.id.tv_pile_num);
		tv_pile_style = (TextView) convertView.findViewById(R.id.tv_pile_style);
		tv_pile_locate = (TextView) convertView.findViewById(R.id.tv_pile_locate);
		ll_order_share = (LinearLayout) convertView
				.findViewById(R.id.ll_order_share);
		ll_order_options = (LinearLayout) convertView
				.findViewById(R.id.ll_order_options);
		iv_order_state = (ImageView) convertView
				.findViewById(R.id.iv_order_state);
		ll_pile_detail = (LinearLayout) convertView
				.findViewById(R.id.ll_pile_detail);
		ll_order_details = (LinearLayout) convertView
				.findViewById(R.id.ll_order_details);
	}

	/**
     * 设置标签图片和按钮显示状态
     *
     * @param stateImg 标签图片
     * @param options  选择状态
     * @param drag	   图标
     * @param state    订单状态
     */
	public void setImageState(int stateImg, int options, int drag, int state) {
		// stateImg and options are resource ids. drag goes to the left compound drawable, and 0 on
		// the other three sides means no drawable there.
		iv_order_state.setImageResource(stateImg);
		tv_order_options.setText(options);
		tv_order_options.setCompoundDrawablesWithIntrinsicBounds(drag, 0, 0, 0);
		orderState = state;
	}
	
	/**
	 * 设置数据
	 */
	public void setData(ChargeOrders.ChargeOrder mOrder) {
		// When the order has no charging_station, the name is left unchanged, so a reused holder
		// keeps showing its previous text.
		if (null != mOrder.charging_station) {
			tv_pile_name.setText(mOrder.charging_station.name);
		}
	}
}
