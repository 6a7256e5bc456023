/*
 * Feeds a grid of one-character province abbreviations. Each cell is a square whose side is a
 * ninth of the screen width after subtracting 30dp. The item at clickStatus gets a yellow oval
 * background and every other item a white one. Selection starts at position 1, so the second entry
 * is highlighted before any tap.
 */
package com.alterex.eagle.adapter.carinfo;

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
    /**
     * 上下文
     */
    private Context mContext;

    /**
     * Used only in the constructor to read the display width.
     */
    private WindowManager manager;
    private int width;
    private int viewWidth;


    public String[] mProvinces = {"京", "沪", "豫", "云", "辽", "黑", "湘", "皖",
            "鲁", "新", "苏", "浙", "赣", "鄂", "桂", "甘", "晋", "蒙",
            "陕", "宁", "闽", "贵", "粤", "川", "青", "藏", "琼", "渝",
            "津", "冀", "吉"};

    /**
     * 点击状态
     */
    public int clickStatus = 1;

    /**
     * 初始化
     */
    public ProvinceAdapter(Context context) {
        mContext = context;
        //服务与窗口之间的桥梁
        manager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        //宽度像素参数值
        width = manager.getDefaultDisplay().getWidth();
        // Integer division truncates. For example, a width of 1080 px and a 30dp margin of 90 px
        // give (1080 - 90) / 9 = 110 px per side.
        viewWidth = (width - UIUtils.dip2px(30)) / 9;


    }

    /**
     * Replaces the default list. Passing null makes getCount return 0.
     */
    public ProvinceAdapter(Context context, String[] provinces) {
        this(context);
        mProvinces = provinces;
    }

    /**
     * Only stores the index; the caller must refresh the adapter to repaint the highlight.
     */
    public void setSeclection(int position) {
        clickStatus = position;
    }

    @Override
    public int getCount() {
        // Both null and empty arrays count as zero items.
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
        // Stored in a shared field that each bind overwrites, so it only ever refers to the last
        // bound row.
        tv_province = (TextView) convertView.findViewById(R.id.tv_province);
        // 设置textview的变量
        tv_province.setLayoutParams(new LinearLayout.LayoutParams(viewWidth, viewWidth));
        // 设置textview显示的值
        tv_province.setText(mProvinces[position]);

        // A position outside the list, such as -1, leaves every cell white.
        if (clickStatus == position) {
            tv_province.setBackgroundResource(R.drawable.oval_yellow_bg);
        } else {
            tv_province.setBackgroundResource(R.drawable.oval_white_bg);
        }

        return convertView;
    }

    /**
     * 控件
     */
    private TextView tv_province;
}
