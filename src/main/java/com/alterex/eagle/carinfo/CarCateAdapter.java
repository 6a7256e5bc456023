/*
 * List adapter for the categories of one car, where each row shows only the category name with the
 * icon and arrow hidden. Tapping a row passes the car name and category name, plus both ids, to a
 * registered CateClickListener. setCar should be called before rows are tapped, because each click
 * combines the stored car name and id with the tapped item.
 */
package com.alterex.eagle.carinfo;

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

public class CarCateAdapter extends DefaultAdapter<CarCategory.CarCateInfo> {
    private String carName;
    private int carId;

    public CarCateAdapter(AbsListView mListView, List<CarCategory.CarCateInfo> mDatas) {
        super(mListView, mDatas);
    }

    public void setCar(String carName, int carId) {
        this.carName = carName;
        this.carId = carId;
    }

    /**
     * The label is carName and the category name joined by a newline, so car "A4" and category
     * "Sedan" give "A4\nSedan"; if setCar was never called, the prefix is the string "null" and
     * carId is 0.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (cateClickListener != null) {
            cateClickListener.itemSelect(carName + "\n" + getmDatas().get(position).name,
                    carId, getmDatas().get(position).id);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = UIUtils.inflate(R.layout.view_car_info);
        }
        ImageView iv_right = (ImageView) convertView.findViewById(R.id.iv_right);
        ImageView iv_car_icon = (ImageView) convertView.findViewById(R.id.iv_car_icon);
        // Both image views are hidden on every bind, so a recycled row of the view_car_info layout
        // never shows an icon or arrow for a category.
        iv_car_icon.setVisibility(View.GONE);
        iv_right.setVisibility(View.GONE);
        FontsTextView tv_car_name = (FontsTextView) convertView.findViewById(R.id.tv_car_name);
        tv_car_name.setText(getmDatas().get(position).name);
        return convertView;
    }

    public interface CateClickListener {
        void itemSelect(String carCateInfo, int carId, int cateId);
    }

    /**
     * Stays null until setOnCateClickListener is called, and taps are ignored while it is null.
     */
    private CateClickListener cateClickListener;

    public CateClickListener getCateClickListener() {
        return cateClickListener;
    }

    public void setOnCateClickListener(CateClickListener cateClickListener) {
        this.cateClickListener = cateClickListener;
    }

}
