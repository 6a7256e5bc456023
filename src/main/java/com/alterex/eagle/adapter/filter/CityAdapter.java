/*
 * Shows the full city list in a RecyclerView, one CityBean per row. CommonAdapter inflates
 * layoutId for each row, and convert writes the city name into its tv_city text view.
 */
package com.alterex.eagle.adapter.filter;

import android.content.Context;

import com.alterex.eagle.R;
import com.alterex.eagle.adapter.filter.bean.CityBean;
import com.alterex.eagle.adapter.filter.utils.CommonAdapter;
import com.alterex.eagle.adapter.filter.utils.ViewHolder;

import java.util.List;

/**
 * 全部城市列表：每行一个城市名
 */
public class CityAdapter extends CommonAdapter<CityBean> {

    public CityAdapter(Context context, int layoutId, List<CityBean> datas) {
        super(context, layoutId, datas);
    }

    @Override
    public void convert(ViewHolder holder, CityBean cityBean) {
        holder.setText(R.id.tv_city, cityBean.getCity());
    }
}
