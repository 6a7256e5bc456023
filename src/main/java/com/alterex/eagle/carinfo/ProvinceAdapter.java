/*
 * Shows the single-character province abbreviations as a grid of square cells, taking either the
 * built-in 31-entry array or one passed by the caller. The constructor reads the default display
 * width once and derives the cell side from it. getView then reuses or inflates an item_province
 * view, forces its TextView to that square size and sets the abbreviation for the position.
 */
package com.alterex.eagle.carinfo;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alterex.eagle.R;
import com.alterex.eagle.tools.UIUtils;

public class ProvinceAdapter extends BaseAdapter {
    private Context mContext;
    private int viewWidth;
    private WindowManager manager;
    private int width;

    public ProvinceAdapter(Context context) {
        this.mContext = context;
        manager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        width = manager.getDefaultDisplay().getWidth();
        // Subtracts 30dp of margin and splits the rest into nine cells, with integer division
        // dropping any remainder; e.g. a 1080px screen where 30dp is 90px gives (1080 - 90) / 9 =
        // 110px per cell.
        viewWidth = (width - UIUtils.dip2px(30)) / 9;
    }

    public String[] mProvinces = {"京", "沪", "豫", "云", "辽", "黑", "湘", "皖", "鲁", "新", "苏", "浙", "赣", "鄂", "桂",
            "甘", "晋", "蒙", "陕", "宁", "闽", "贵", "粤", "川", "青", "藏", "琼", "渝", "津", "冀", "吉"};

    public ProvinceAdapter(Context context, String[] provinces) {
        this(context);
        // Runs after this(context) has already filled in the default array, so the caller's array
        // replaces it; passing null gives a count of 0.
        this.mProvinces = provinces;
    }

    @Override
    public int getCount() {
        // A null array and an empty array both report 0 items.
        return mProvinces == null || mProvinces.length == 0 ? 0 : mProvinces.length;
    }

    @Override
    public Object getItem(int position) {
        return mProvinces[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = UIUtils.inflate(R.layout.item_province);
        }
        TextView tv_province = (TextView) convertView.findViewById(R.id.tv_province);
        // Sized again on every bind, so a recycled view still gets the square size; the
        // LinearLayout params type means the parent in item_province must be a LinearLayout.
        tv_province.setLayoutParams(new LinearLayout.LayoutParams(viewWidth, viewWidth));
        tv_province.setText(mProvinces[position]);
        return convertView;
    }
}
