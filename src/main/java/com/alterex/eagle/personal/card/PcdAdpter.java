/*
 * List adapter that steps down through a province, city and district tree held as its data,
 * showing one level at a time. curr_index selects the level: 0 for provinces, 1 for the cities of
 * curr_province_index and 2 for the districts of curr_city_index. Both getView and getCount read
 * the matching sublist, so setCity and setArea must set the indexes before their levels are shown.
 * refreshAreaList steps back one level and reports when it is already at the top.
 */
package com.alterex.eagle.personal.card;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.alterex.eagle.R;
import com.alterex.eagle.base.DefaultAdapter;
import com.alterex.eagle.model.Areas;
import com.alterex.eagle.tools.UIUtils;
import com.alterex.eagle.view.FontsTextView;

import java.util.List;

public class PcdAdpter extends DefaultAdapter<Areas.Province> {
	private int curr_index = 0;// 当前适配器显示项的索引值
	private int curr_province_index=0;
	private int curr_city_index=0;
	private FontsTextView tv_province;
	public PcdAdpter(AbsListView mListView, List<Areas.Province> mDatas) {
		super(mListView, mDatas);

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Only the province level reads its item up front; the other levels index through the
		// stored province and city.
		Areas.Province province = curr_index == 0 ? getmDatas().get(position) : null;
		if (convertView == null) {
			convertView = UIUtils.inflate(R.layout.view_province_item);
		}
		tv_province = (FontsTextView) convertView.findViewById(R.id.tv_province);

		switch (curr_index) {
		case 0:
			tv_province.setText(province.name);
			// The arrow shows on province and city rows, which lead deeper, and is hidden on
			// districts, the last level.
			convertView.findViewById(R.id.iv_right).setVisibility(View.VISIBLE);
			break;
		case 1:
			tv_province.setText(getmDatas().get(curr_province_index).city.get(position).name);
			convertView.findViewById(R.id.iv_right).setVisibility(View.VISIBLE);
			break;
		case 2:
			tv_province.setText(getmDatas().get(curr_province_index).city.get(curr_city_index).district.get(position).name);
			convertView.findViewById(R.id.iv_right).setVisibility(View.GONE);
			break;
		default:
			break;
		}

		return convertView;
	}
   /**返回激活城的对象*/
	public Areas.Province.City getCurrCity(){
		return getmDatas().get(curr_province_index).city.get(curr_city_index);
	}
	public int getCurrIndex() {
		return curr_index;
	}
	/** 设置显示省数据 */
	public void setProvince(){
		curr_index=0;
		notifyDataSetChanged();
	}

	/**设置显示市数据*/
	public String setCity(int provinceIndex){
		curr_province_index=provinceIndex;
		curr_index=1;
		notifyDataSetChanged();
		// Returns the chosen province's name so the caller can use it as the title.
		return getmDatas().get(curr_province_index).name;
	}

	/**设置显示区域数据*/
	public String setArea(int cityIndex){
		curr_city_index=cityIndex;
		curr_index=2;
		notifyDataSetChanged();
		return getmDatas().get(curr_province_index).city.get(curr_city_index).name;
	}

	/**重写此方法,将此类中存储的数量距离放入方法中被外部引用。
	 * 达到数据数量的灵活改变效果*/
	@Override
	public int getCount() {
		int size;
		switch (curr_index) {
		case 1:
			size=getmDatas().get(curr_province_index).city.size();
			break;
		case 2:
			size=getmDatas().get(curr_province_index).city.get(curr_city_index).district.size();
			break;
		default:
			size=super.getCount();
			break;
		}
		return size;
	}
	/**刷新省市区列表*/
	public boolean refreshAreaList(int provinceIndex){
		// At the city level it returns to provinces. At the district level it reloads the cities
		// of provinceIndex, which must be the province currently chosen. It returns true only at
		// the top level, meaning the caller may close.
		boolean isCanBack = false;
		switch (curr_index) {
		case 0:
			isCanBack = true;
			break;
		case 1:
			setProvince();
			break;
		case 2:
			setCity(provinceIndex);
			break;
		default:
			isCanBack = true;
			break;
		}
		return isCanBack;
	}

}
