/*
 * Shows the result of a discount monthly package purchase. Once the view is built, a loading view
 * covers the success area and a message is posted to fire three seconds later. The handler then
 * asks the server about the order named by orderNo from the launching intent. Any reply removes
 * the loading view. A parsed success fills the car and bike shield rows, the coupon and gift
 * lists, the payment method and the amount from the first returned item. onDestroy drops the
 * pending message so that no request starts after the screen is gone.
 */
package com.alterex.eagle.personal;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.alterex.eagle.PageViewURL;
import com.alterex.eagle.R;
import com.alterex.eagle.adapter.personal.PackageCouponOrEntityAdapter;
import com.alterex.eagle.base.BaseActivity;
import com.alterex.eagle.broadcast.ListenerManager;
import com.pelnodor.utils.ErrorType;
import com.alterex.eagle.http.task.DjHttpRespHandler;
import com.alterex.eagle.http.task.TaskMgr;
import com.alterex.eagle.model.BuyPackageSuccessBean;
import com.alterex.eagle.tools.JSONUtils;
import com.alterex.eagle.view.LoadingPage;
import com.alterex.eagle.view.MyScrollView;
import com.loopj.android.http.RequestParams;

import java.util.List;

/**
 * 购买优惠包月成功界面
 */
public class BuyPackageSuccessActivity extends BaseActivity {
    @BindView(R.id.gl_left)
    ImageButton glLeft;
    @BindView(R.id.ll_success)
    LinearLayout llSuccess;
    @BindView(R.id.lv_coupon)
    ListView lv_coupon;
    @BindView(R.id.lv_entity)
    ListView lv_entity;
    @BindView(R.id.osl_layout)
    MyScrollView oslLayout;
    @BindView(R.id.rl_success)
    RelativeLayout rlSuccess;
    @BindView(R.id.tv_bike_num)
    TextView tvBikeNum;
    @BindView(R.id.tv_car_num)
    TextView tvCarNum;
    @BindView(R.id.tv_change_shield)
    TextView tvChangeShield;
    @BindView(R.id.tv_recharge_cost)
    TextView tvRechargeCost;
    @BindView(R.id.tv_coupon_tips)
    TextView tv_coupon_tips;
    @BindView(R.id.tv_entity_tips)
    TextView tv_entity_tips;
    @BindView(R.id.rl_car_num)
    RelativeLayout rlCarNum;
    @BindView(R.id.rl_bike_num)
    RelativeLayout rlBikeNum;
    /**
     * Full-size layout params used to place the loading view over rlSuccess.
     */
    private RelativeLayout.LayoutParams params;
    /**
     * Set in getBundle before the delayed request sends it as order_number.
     */
    private String orderNo;
    /**
     * Only message 0 is handled. initView posts it with a 3000 ms delay, and it starts the result
     * request.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    startBuySuccess();
                    break;
            }
        }
    };

    @Override
    protected LoadingPage.LoadResult load() {
        return LoadingPage.LoadResult.SUCCEED;
    }

    @Override
    protected void onDestroy() {
        // Clearing every pending message keeps a still-queued message 0 from calling
        // startBuySuccess after the activity is destroyed.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void getBundle() {
        super.getBundle();
        // getExtras() must be non-null, so the activity has to be started with extras. A missing
        // orderNo key just leaves orderNo null.
        orderNo = getIntent().getExtras().getString("orderNo");
    }

    @Override
    public int getLayout() {
        return R.layout.activity_buy_package_success;
    }

    @Override
    public View initView(View mLoadedView) {
        assignEvent(R.drawable.close_btn_nav, 0, getString(R.string.paid_success));
        params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The loading view stays over the success area until one of the four callbacks in
        // startBuySuccess removes it.
        rlSuccess.addView(mLoading, params);
        glLeft.setOnClickListener(this);
        //延时后请求购买结果
        handler.sendEmptyMessageDelayed(0, 3000);
        return mLoadedView;
    }

    private void startBuySuccess() {
        RequestParams params = new RequestParams();
        params.put("order_number", orderNo);
        TaskMgr.doGet(BuyPackageSuccessActivity.this, PageViewURL.BUY_DISCOUNT_PACKAGE_SUCCESS, params, new DjHttpRespHandler(false) {
            @Override
            public void onSuccess(String str) {
                super.onSuccess(str);
                // The loading view is removed before parsing, so it goes away even when parsing
                // fails.
                rlSuccess.removeView(mLoading);
                // setData runs inside this try, so any exception from parsing or filling the views
                // is only printed. Examples are an empty items list, where get(0) throws, or a
                // null car_only, where equals throws. The layout's default contents then stay
                // visible.
                try {
                    BuyPackageSuccessBean buyPackageSuccessBean = JSONUtils.fromJson(str, BuyPackageSuccessBean.class);
                    List<BuyPackageSuccessBean.ItemsBean> data = buyPackageSuccessBean.items;
                    setData(data.get(0));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable ex) {
                super.onFailure(ex);
                rlSuccess.removeView(mLoading);
            }

            @Override
            public void onNetworkError(Context context, ErrorType error) {
                super.onNetworkError(context, error);
                rlSuccess.removeView(mLoading);
            }

            @Override
            public void onServerError() {
                super.onServerError();
                rlSuccess.removeView(mLoading);
            }
        });
    }

    /**
     * 设置数据
     */
    private void setData(BuyPackageSuccessBean.ItemsBean itemsBean) {
        // A row appears only when its flag is exactly the string yes; any other value hides it. A
        // car total of 5 is shown as 5盾.
        if (itemsBean.car_only.equals("yes")) {
            rlCarNum.setVisibility(View.VISIBLE);
            tvCarNum.setText(itemsBean.car_shield_total + "盾");
        } else {
            rlCarNum.setVisibility(View.GONE);
        }

        if (itemsBean.bike_only.equals("yes")) {
            rlBikeNum.setVisibility(View.VISIBLE);
            tvBikeNum.setText(itemsBean.bike_shield_total + "盾");
        } else {
            rlBikeNum.setVisibility(View.GONE);
        }

        // A null or empty list hides both the tip and the list, so no empty section is shown.
        // Coupons pass true as the adapter's third argument and gifts pass false.
        if (itemsBean.my_discount_package_promo_coupons != null && itemsBean.my_discount_package_promo_coupons.size() != 0) {
            tv_coupon_tips.setVisibility(View.VISIBLE);
            lv_coupon.setVisibility(View.VISIBLE);
            PackageCouponOrEntityAdapter adapter = new PackageCouponOrEntityAdapter(itemsBean.my_discount_package_promo_coupons, this, true, 4, "");
            lv_coupon.setAdapter(adapter);
        } else {
            tv_coupon_tips.setVisibility(View.GONE);
            lv_coupon.setVisibility(View.GONE);
        }

        if (itemsBean.my_discount_package_gifts != null && itemsBean.my_discount_package_gifts.size() != 0) {
            tv_entity_tips.setVisibility(View.VISIBLE);
            lv_entity.setVisibility(View.VISIBLE);
            PackageCouponOrEntityAdapter adapter = new PackageCouponOrEntityAdapter(itemsBean.my_discount_package_gifts, this, false, 4, "");
            lv_entity.setAdapter(adapter);
        } else {
            tv_entity_tips.setVisibility(View.GONE);
            lv_entity.setVisibility(View.GONE);
        }

        tvChangeShield.setText(itemsBean.zhifu_fangshi);
        tvRechargeCost.setText(itemsBean.amount + "元");
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            // The base class handles the click first, and then ListenerManager broadcasts.
            case R.id.gl_left:
                ListenerManager.getInstance().sendBroadInfo();
                break;
        }
    }
}
