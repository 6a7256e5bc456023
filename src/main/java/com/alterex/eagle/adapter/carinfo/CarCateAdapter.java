/*
 * Lists the categories of one car as plain name rows and reports a tapped row to a listener. The
 * report gives a label made of the car name and the category name, plus the car id and category
 * id. The car comes from setCar, which should run before any click, because the fields default to
 * null and 0.
 */
package com.alterex.eagle.adapter.carinfo;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.alterex.eagle.R;
import com.alterex.eagle.base.DefaultAdapter;
import com.alterex.eagle.model.CarCategory;
import com.alterex.eagle.tools.UIUtils;
import com.alterex.eagle.view.FontsTextView;

import java.util.List;

/**
 * 选择车辆型号Adapter
 */
public class CarCateAdapter extends DefaultAdapter<CarCategory.CarCateInfo> {

    /**
     * When null, clicks are silently ignored.
     */
    private CateClickListener cateClickListener;
    private String carName;
    private int carId;

    public CarCateAdapter(AbsListView mListView, List<CarCategory.CarCateInfo> mDatas) {
        super(mListView, mDatas);
    }

    /**
     * Stores the parent car that each click callback reports; it does not redraw the list.
     */
    public void setCar(String carName, int carId) {
        this.carName = carName;
        this.carId = carId;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        if (cateClickListener != null) {
            // For example, carName "A" and category "B" give "A\nB". An unset carName yields
            // "null\nB". The position indexes the data list directly.
            cateClickListener.itemSelect(carName + "\n" + getmDatas().get(position).name, carId,
                    getmDatas().get(position).id);
        }

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = UIUtils.inflate(R.layout.view_car_info);
        }
        ImageView iv_right = (ImageView) convertView.findViewById(R.id.iv_right);
        ImageView iv_car_icon = (ImageView) convertView.findViewById(R.id.iv_car_icon);
        // The shared row layout has icons that this list hides. It hides them on every bind
        // because a recycled row might otherwise keep an earlier state.
        iv_car_icon.setVisibility(View.GONE);
        iv_right.setVisibility(View.GONE);
        FontsTextView tv_car_name = (FontsTextView) convertView.findViewById(R.id.tv_car_name);
        tv_car_name.setText(getmDatas().get(position).name);
        return convertView;
    }

    public CateClickListener getCateClickListener() {
        return cateClickListener;
    }

    public void setOnCateClickListener(CateClickListener cateClickListener) {
        this.cateClickListener = cateClickListener;
    }

    public interface CateClickListener {
        void itemSelect(String carName, int carId, int cateId);
    }
}
