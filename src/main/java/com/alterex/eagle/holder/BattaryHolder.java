/*
 * Shows a pile list in a non-scrolling ListView by giving it a new BattAdapter on each refresh.
 * Null data switches to building mode, which has a single construction placeholder row. An empty
 * list returns early and sets no adapter. Otherwise matchPiles replaces the data whenever it holds
 * items. Each row shows a pile's location, number, first interface standard, AC/DC type and a
 * status label whose background colour depends on the status text.
 */
package com.alterex.eagle.holder;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelnodor.utils.CDLog;
import com.alterex.eagle.R;
import com.alterex.eagle.base.DefaultAdapter;
import com.alterex.eagle.constants.EdConstants;
import com.alterex.eagle.model.ParkBatt;
import com.alterex.eagle.tools.StringUtils;
import com.alterex.eagle.tools.UIUtils;
import com.alterex.eagle.view.FontsTextView;
import com.alterex.eagle.view.NoScrollListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class BattaryHolder extends BaseHolder<List<ParkBatt.ParkItem.Piles>> {

    private boolean isBuilding;
	private int mBattCount;
	private List<ParkBatt.ParkItem.Piles> matchPiles;
	public BattaryHolder(int count) {
		mBattCount = count;
	}
	
	@Override
	protected View initView() {
		return UIUtils.inflate(R.layout.holder_battary);
	}

	@Override
	public void refreshView() {
		NoScrollListView battInfo = (NoScrollListView) findViewById(R.id.lv_battary_info);
		List<ParkBatt.ParkItem.Piles> data = getData();
		// isBuilding is settled before the matchPiles substitution below, so with null data the
		// count stays 1 even if matchPiles is used.
		isBuilding = false;
		if(data == null){
			isBuilding = true;
		}else if(data.size() == 0){
			//关闭桩,不显示电池参数
			return;
		}
		if(matchPiles!=null && matchPiles.size()>0){
			data = matchPiles;
		}
		BattAdapter adapter = new BattAdapter(battInfo, data);
		battInfo.setAdapter(adapter);
	}
	
	class BattAdapter extends DefaultAdapter<ParkBatt.ParkItem.Piles>{

		private List<ParkBatt.ParkItem.Piles> mDatas;

		public BattAdapter(AbsListView mListView, List<ParkBatt.ParkItem.Piles> mDatas) {
			super(mListView, mDatas);
			this.mDatas = mDatas;
		}
		
		/**
		 * The drawable is looked up through the holder's context resources; it backs the status
		 * label backgrounds.
		 */
		private Drawable getDrawable(int rsId){
			return getContext().getResources().getDrawable(rsId);
		}
		
		@Override
		public int getCount() {
			// In building mode mDatas may be null, so its size is not read and the list gets
			// exactly one row.
			return isBuilding ? 1 : mDatas.size();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Each call inflates a new row and does not reuse convertView.
			View battView = UIUtils.inflate(R.layout.holder_battary_item);
			LinearLayout ll_batt_construction = (LinearLayout) battView.findViewById(R.id.ll_batt_construction);
			LinearLayout ll_batt_view = (LinearLayout) battView.findViewById(R.id.ll_batt_view);
			if(isBuilding){
				ll_batt_construction.setVisibility(View.VISIBLE);
				ll_batt_view.setVisibility(View.GONE);
				CDLog.e("mBattCount==>>"+mBattCount);
			}else{
				TextView iv_stand = (TextView) battView.findViewById(R.id.iv_stand);
				TextView tv_pile_state = (TextView) battView.findViewById(R.id.tv_pile_state);
				FontsTextView iv_battary_num = (FontsTextView) battView.findViewById(R.id.iv_battary_num);
				TextView iv_battary_categary = (TextView) battView.findViewById(R.id.iv_battary_categary);
				FontsTextView iv_battary_local = (FontsTextView) battView.findViewById(R.id.iv_battary_local);
				ImageView ib_car_cate_icon = (ImageView) battView.findViewById(R.id.ib_car_cate_icon);
				ParkBatt.ParkItem.Piles piles = mDatas.get(position);
				iv_battary_local.setText(piles.location);//快充桩
				iv_battary_num.setText(piles.no+"");//1号
				// Only the first standard is shown; a null or empty list shows "未知".
				if(piles.interface_standards!=null && piles.interface_standards.size()>0){
					iv_stand.setText(piles.interface_standards.get(0).name);//国标
				}else{
					iv_stand.setText("未知");
				}
				// Only the exact text "交流" gives the AC label; any other value, including null,
				// gives DC.
				if("交流".equals(piles.dc_ac)){
					iv_battary_categary.setText(R.string.ac);//交流
				}else{
					iv_battary_categary.setText(R.string.dc);//直流
				}
				//图标
				if(piles.car_brand!=null && piles.car_brand.avatar!=null){
					ImageLoader.getInstance().displayImage(piles.car_brand.avatar.large_url, ib_car_cate_icon, EdConstants.OPTIONS);
					ib_car_cate_icon.setVisibility(View.GONE);
				}else{
					ib_car_cate_icon.setVisibility(View.GONE);//不显示车标
				}
				//state
				tv_pile_state.setText(StringUtils.isEmpty(piles.current_status) ? "未激活" : piles.current_status);
				// "空闲" gives green, "占用" red and "离线" yellow; any other text, including the "未激活"
				// fallback, gives gray.
				if(StringUtils.isEquals("空闲",piles.current_status)){
					tv_pile_state.setBackgroundDrawable(getDrawable(R.drawable.btn_green_state));//空闲
				}else if(StringUtils.isEquals("占用",piles.current_status)){
					tv_pile_state.setBackgroundDrawable(getDrawable(R.drawable.btn_red_state));//占用
				}else if(StringUtils.isEquals("离线",piles.current_status)){
					tv_pile_state.setBackgroundDrawable(getDrawable(R.drawable.btn_yellow_state));//离线
				}else{
					tv_pile_state.setBackgroundDrawable(getDrawable(R.drawable.btn_gray_state));//未激活
				}
			}
			return battView;
		}
		
	}

}
