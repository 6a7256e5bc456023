/*
 * Lists cars with a thumbnail and a name. Tapping a car sends a GET with the car's id to the
 * category page. When it succeeds, the returned category list is handed to the listener together
 * with the car's name, id and small image URL. Nothing in this adapter keeps the result; the
 * listener decides what to show.
 */
package com.alterex.eagle.adapter.carinfo;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.alterex.eagle.PageViewURL;
import com.alterex.eagle.R;
import com.alterex.eagle.base.DefaultAdapter;
import com.alterex.eagle.constants.EdConstants;
import com.alterex.eagle.http.task.DjHttpRespHandler;
import com.alterex.eagle.http.task.TaskMgr;
import com.alterex.eagle.model.BaseViewModel;
import com.alterex.eagle.model.CarCategory;
import com.alterex.eagle.model.CarInfo;
import com.alterex.eagle.tools.UIUtils;
import com.alterex.eagle.view.FontsTextView;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 车信息Adapter
 */

public class CarInfoAdapter extends DefaultAdapter<CarInfo.Car> {


    /**
     * Read when the response arrives, not when the request starts, so setting or clearing it in
     * between takes effect.
     */
    private CarInfoListener infoListener;

    public CarInfoAdapter(AbsListView mListView, List<CarInfo.Car> mDatas) {
        super(mListView, mDatas);
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        // Lets the base adapter handle the click first; the category request follows.
        super.onItemClick(parent, view, position, id);
        final int carId = getmDatas().get(position).id;
        final String carName = getmDatas().get(position).name;
        // A car without an avatar passes a null image URL instead of dereferencing the missing
        // avatar.
        if (getmDatas().get(position).avatar == null) {
            startTask(PageViewURL.CAR_INFO_CATEGORY, carId, carName, null);
        } else {
            final String carImg = getmDatas().get(position).avatar.small_url;
            startTask(PageViewURL.CAR_INFO_CATEGORY, carId, carName, carImg);
        }
    }

    /**
     * The request runs asynchronously through TaskMgr, using the list view's context. The listener
     * is called only from onSuccess, so a failed request produces no callback here. The parameters
     * are final so the anonymous handler can capture them.
     */
    public void startTask(PageViewURL pvu, final int carId, final String carName, final String carImg) {

        RequestParams params = new RequestParams();
        params.put("id", carId);
        // 启动异步加载车辆信息任务
        TaskMgr.doGet(mListView.getContext(), pvu, params, new DjHttpRespHandler(true) {
            @Override
            public void onSuccess(List<? extends BaseViewModel> list) {
                super.onSuccess(list);
                // Unchecked cast: it relies on the handler having parsed this page into
                // CarCateInfo items. A wrong element type would fail where an element is used, not
                // at this line.
                List<CarCategory.CarCateInfo> categories = (List<CarCategory.CarCateInfo>) list;
                if (infoListener != null) {
                    infoListener.showChild(categories, carName, carId, carImg);
                }
            }
        });
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = UIUtils.inflate(R.layout.view_car_info);
        }
        CarInfo.Car carinfo = getmDatas().get(position);
        // 设置图片
        ImageView iv_car_icon = (ImageView) convertView.findViewById(R.id.iv_car_icon);
        // getUrl turns a missing avatar into an empty string, which is what the loader receives in
        // that case.
        ImageLoader.getInstance().displayImage(getUrl(carinfo), iv_car_icon, EdConstants.OPTIONS);

        // 设置车辆描述
        FontsTextView tv_car_name = (FontsTextView) convertView.findViewById(R.id.tv_car_name);
        tv_car_name.setText(carinfo.name);
        return convertView;
    }

    private String getUrl(CarInfo.Car carinfo) {
        return carinfo.avatar == null ? "" : carinfo.avatar.small_url;
    }

    public CarInfoListener getInfoListener() {
        return infoListener;
    }

    /**
     * Replaces any previous listener; pass null to stop receiving categories.
     */
    public void setOnInfoListener(CarInfoListener infoListener) {this.infoListener = infoListener;}

    public interface CarInfoListener {
        void showChild(List<CarCategory.CarCateInfo> categories, String carName, int carId,
                       String carImg);
    }
}
