/*
 * List adapter for cars, where each row shows the car's small avatar image, loaded through
 * Universal Image Loader, and its name. Tapping a row sends a GET request for that car's
 * categories, keyed by its id. On success, the returned list is handed to a registered
 * CarInfoListener together with the car's name, id and avatar URL. The receiver can then show the
 * category level, for example with CarCateAdapter.
 */
package com.alterex.eagle.carinfo;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.alterex.eagle.model.BaseViewModel;
import com.alterex.eagle.PageViewURL;
import com.alterex.eagle.R;
import com.alterex.eagle.base.DefaultAdapter;
import com.alterex.eagle.constants.EdConstants;
import com.alterex.eagle.model.CarCategory;
import com.alterex.eagle.model.CarInfo;
import com.alterex.eagle.task.DjHttpRespHandler;
import com.alterex.eagle.task.TaskMgr;
import com.alterex.eagle.tools.UIUtils;
import com.alterex.eagle.view.FontsTextView;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class CarInfoAdapter extends DefaultAdapter<CarInfo.Car> {
    public CarInfoAdapter(AbsListView mListView, List<CarInfo.Car> mDatas) {
        super(mListView, mDatas);
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        super.onItemClick(parent, view, position, id);
        final int carId = getmDatas().get(position).id;
        final String carName = getmDatas().get(position).name;
        String carImg;
        // A car without an avatar sends a null image URL, so avatar.small_url is never read.
        if (getmDatas().get(position).avatar == null) {
            startTask(PageViewURL.CAR_INFO_CATEGORY, carId, carName, null);
        }
        else {
            carImg = getmDatas().get(position).avatar.small_url;
            startTask(PageViewURL.CAR_INFO_CATEGORY, carId, carName, carImg);
        }
    }

    /**
     * The request carries a single "id" parameter and uses the list view's context; the captured
     * name, id and image are returned unchanged through the listener.
     */
    public void startTask(PageViewURL pvu, final int carId, final String carName, final String carImg) {
        RequestParams params = new RequestParams();
        params.put("id", carId);
        TaskMgr.doGet(mListView.getContext(), pvu, params, new DjHttpRespHandler(true) {

            @Override
            public void onSuccess(List<? extends BaseViewModel> list) {
                super.onSuccess(list);
                // The cast is unchecked, so this code relies on the requested endpoint returning
                // CarCateInfo items.
                List<CarCategory.CarCateInfo> categories = (List<CarCategory.CarCateInfo>) list;
                // Without a registered listener, the fetched categories are dropped.
                if (CarInfoAdapter.this.infoListener != null) {
                    CarInfoAdapter.this.infoListener.showChild(categories, carName, carId, carImg);
                }
            }
        });
    }

    public interface CarInfoListener {
        void showChild(List<CarCategory.CarCateInfo> list, String carName, int carId, String carImg);
    }

    /**
     * Set through setOnInfoListener and read only when a category request succeeds.
     */
    private CarInfoListener infoListener;

    public CarInfoListener getInfoListener() {
        return infoListener;
    }

    public void setOnInfoListener(CarInfoListener infoListener) {
        this.infoListener = infoListener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = UIUtils.inflate(R.layout.view_car_info);
        } CarInfo.Car carinfo = getmDatas().get(position);
        ImageView iv_car_icon = (ImageView) convertView.findViewById(R.id.iv_car_icon);
        // getUrl returns an empty string for cars without an avatar, so the loader gets "" rather
        // than null and EdConstants.OPTIONS decides what is shown.
        ImageLoader.getInstance().displayImage(getUrl(carinfo), iv_car_icon, EdConstants.OPTIONS);
        FontsTextView tv_car_name = (FontsTextView) convertView.findViewById(R.id.tv_car_name);
        tv_car_name.setText(carinfo.name);
        return convertView;
    }

    private String getUrl(CarInfo.Car carinfo) {
        return carinfo.avatar == null ? "" : carinfo.avatar.small_url;
    }
}
