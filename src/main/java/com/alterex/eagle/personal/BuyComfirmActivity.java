/*
 * Shows a confirmation screen for buying a discount package and drives its payment. getBundle
 * reads the package, an optional delivery address and a hot-package id from the launching intent;
 * initView then fills the views through setData and attaches the click handling. Tapping the buy
 * button posts the package id, the chosen channel, an optional consignee and an optional note to
 * the package-pay endpoint; on success the response body is handed to a payment activity started
 * for result. onActivityResult then either opens the success page with the order number and
 * finishes, or re-enables and recolours the button; it also swaps in a new address when the
 * address manager replies.
 */
package com.alterex.eagle.personal;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.bumptech.glide.Glide;
import com.alterex.eagle.PageViewURL;
import com.alterex.eagle.R;
import com.alterex.eagle.adapter.personal.PackageCouponOrEntityAdapter;
import com.alterex.eagle.base.BaseActivity;
import com.pelnodor.utils.ErrorType;
import com.alterex.eagle.http.task.DjHttpRespHandler;
import com.alterex.eagle.http.task.TaskMgr;
import com.alterex.eagle.model.AddressList;
import com.alterex.eagle.model.DiscountPackageList;
import com.alterex.eagle.tools.StringUtils;
import com.alterex.eagle.tools.UIUtils;
import com.alterex.eagle.tools.UserUtils;
import com.alterex.eagle.view.FontsTextView;
import com.alterex.eagle.view.LoadingPage;
import com.alterex.eagle.view.VerticalListView;
import com.alterex.eagle.view.XEditText;
import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 购买优惠套餐
 */
public class BuyComfirmActivity extends BaseActivity {

    @BindView(R.id.btn_buy_package_commit)
    Button btnBuyPackageCommit;
    @BindView(R.id.tv_type_name)
    TextView tvTypeName;
    @BindView(R.id.tv_car)
    TextView tvCar;
    @BindView(R.id.tv_bike)
    TextView tvBike;
    @BindView(R.id.tv_effective_time)
    TextView tvEffectiveTime;
    @BindView(R.id.tv_price)
    TextView tvPrice;
    @BindView(R.id.lv_coupon)
    VerticalListView lv_coupon;
    @BindView(R.id.lv_entity)
    VerticalListView lv_entity;
    @BindView(R.id.tv_coupon_detail)
    TextView tvCouponDetail;
    @BindView(R.id.tv_receiver_name)
    TextView tvReceiverName;
    @BindView(R.id.tv_receiver_phone)
    TextView tvReceiverPhone;
    @BindView(R.id.tv_address)
    TextView tvAddress;
    @BindView(R.id.tv_recharge_account)
    FontsTextView tvRechargeAccount;
    @BindView(R.id.tv_recharge_pay_cost)
    FontsTextView tvRechargePayCost;
    @BindView(R.id.cb_pay_alipay)
    CheckBox cbPayAlipay;
    @BindView(R.id.ll_alipay)
    RelativeLayout llAlipay;

    @BindView(R.id.cb_pay_weixin)
    CheckBox cbPayWeixin;
    @BindView(R.id.ll_weixin)
    RelativeLayout llWeixin;
    @BindView(R.id.ll_consigness)
    LinearLayout ll_consigness;
    @BindView(R.id.edt_leave_message)
    XEditText edt_leave_message;
    @BindView(R.id.iv_avatar)
    ImageView ivAvatar;
    @BindView(R.id.iv_line)
    ImageView iv_line;
    @BindView(R.id.iv_hot)
    ImageView iv_hot;

    /**
     * Package being bought; read once in getBundle and used for the displayed details, the price
     * and the pid sent in the buy request.
     */
    private DiscountPackageList.ItemsBean packageData;
    private static final String PAY_ALIPAY = "alipay";
    private static final String PAY_WEIXIN = "wx";
    private static final int REQUEST_CODE_PAYMENT = 1;
    /**
     * Channel sent as the request's channel parameter; it starts as the alipay value and is
     * changed only by the two channel rows, so it always holds one of the two constants.
     */
    private String mPayStyle = PAY_ALIPAY;
    /**
     * Delivery address, or null when the intent carried none; in that case setData hides the
     * consignee panel and the request sends no consignee_id.
     */
    private AddressList.ItemsBean address;
    /**
     * setData shows the hot badge only when this equals the package id; getInt yields 0 when the
     * extra is absent.
     */
    private int hotPackageId;
    /**
     * Written only when a buy response contains is_zero, so a value from an earlier response
     * persists otherwise; when true, any RESULT_OK payment result leads to the success page
     * whatever pay_result says.
     */
    private boolean is_zero = false;
    /**
     * Order number from the buy response, forwarded to the success page.
     */
    private String orderNo;
    private String payWay;

    @Override
    protected LoadingPage.LoadResult load() {
        // Nothing is fetched before display, since all data comes from the intent, so the page
        // reports success at once.
        return LoadingPage.LoadResult.SUCCEED;
    }

    @Override
    public int getLayout() {
        return R.layout.activity_buy_comfirm;
    }

    @Override
    public void getBundle() {
        super.getBundle();
        // getExtras is dereferenced directly, so the activity must be started with an extras
        // bundle; the three keys must match those the caller puts.
        packageData = (DiscountPackageList.ItemsBean) getIntent().getExtras().getSerializable("edconstants.extra.package.list.message");
        address = (AddressList.ItemsBean) getIntent().getExtras().getSerializable("extra.card.address");
        hotPackageId = getIntent().getExtras().getInt("isPackageHot");
    }

    @Override
    public View initView(View mLoadedView) {
        assignEvent(R.drawable.back_more_btn_nav, 0, getString(R.string.buy_confirm));
        setData();
        initListener();
        return mLoadedView;
    }

    /**
     * All four areas route clicks to this activity's onClick, which dispatches on view id.
     */
    private void initListener() {
        btnBuyPackageCommit.setOnClickListener(this);
        llAlipay.setOnClickListener(this);
        llWeixin.setOnClickListener(this);
        ll_consigness.setOnClickListener(this);
    }

    private void setData() {
        if (packageData.avatar != null) {
            // 头像
            Glide.with(getApplicationContext()).load(packageData.avatar.large_url)
                    .into(ivAvatar);
        }
        // The badge also stays hidden when no hot id was passed, as long as the package id is not
        // 0.
        if (hotPackageId == packageData.id) {
            iv_hot.setVisibility(View.VISIBLE);
        } else {
            iv_hot.setVisibility(View.GONE);
        }
        // 车禁
        if (packageData.car_only.equals("yes")) {
            tvCar.setVisibility(View.VISIBLE);
            // The shield count fills the placeholder of the resource string; car_only must be
            // non-null, because equals is called on it.
            tvCar.setText(String.format(UIUtils.getString(R.string.taocan_car_shield_num), packageData.car_shield));
        } else {
            tvCar.setVisibility(View.GONE);
        }
        // 电禁
        if (packageData.bike_only.equals("yes")) {
            tvBike.setVisibility(View.VISIBLE);
            tvBike.setText(String.format(UIUtils.getString(R.string.taocan_bike_shield_num), packageData.bike_shield));
        } else {
            tvBike.setVisibility(View.GONE);
        }
        // 有效期
        if (packageData.actived_type.equals("guding")) {
            tvEffectiveTime.setText("有效期" + packageData.actived_time_start + "-" + packageData.actived_time_end);
        } else if (packageData.actived_type.equals("goumai")) {
            // With actived_num 3 and unit 月 this reads 有效期3月（购买成功后生效）; an actived_type other than
            // the three leaves the layout's own text.
            tvEffectiveTime.setText("有效期" + packageData.actived_num + packageData.actived_num_unit + "（购买成功后生效）");
        } else if (packageData.actived_type.equals("shiyong")) {
            tvEffectiveTime.setText("有效期" + packageData.actived_num + packageData.actived_num_unit + "（第一次使用后生效）");
        }
        // 价格
        tvPrice.setText("￥" + packageData.amount);
        // 套餐名称
        tvTypeName.setText(packageData.name);
        // 优惠券
        if (packageData.discount_package_promo_coupons.size() != 0) {
            lv_coupon.setVisibility(View.VISIBLE);
            // The coupon list gets the boolean flag true; the gift list below gets false, with the
            // other two arguments passed unchanged.
            PackageCouponOrEntityAdapter packageCouponOrEntityAdapter = new PackageCouponOrEntityAdapter(packageData.discount_package_promo_coupons, this, true, 2, "");
            lv_coupon.setAdapter(packageCouponOrEntityAdapter);
        } else {
            lv_coupon.setVisibility(View.GONE);
        }
        // 实体券
        if (packageData.discount_package_gifts.size() != 0) {
            lv_entity.setVisibility(View.VISIBLE);
            PackageCouponOrEntityAdapter packageCouponOrEntityAdapter = new PackageCouponOrEntityAdapter(packageData.discount_package_gifts, this, false, 2, "");
            lv_entity.setAdapter(packageCouponOrEntityAdapter);
        } else {
            lv_entity.setVisibility(View.GONE);
        }
        // 立即购买
        btnBuyPackageCommit.setText(String.format(getResources().getString(R.string.card_pay_confirm), packageData.amount));
        // 收货地址
        if (address != null) {
            ll_consigness.setVisibility(View.VISIBLE);
            tvReceiverName.setText(address.name);
            tvReceiverPhone.setText(address.phone);
            tvAddress.setText(address.getAddress());
        } else {
            ll_consigness.setVisibility(View.GONE);
        }
        // 充值账户
        tvRechargeAccount.setText(UserUtils.loadUserFromSp().getPhone()+ "");
        // 支付费用
        tvRechargePayCost.setText("¥" + packageData.amount);
        // desc must be non-null; an empty description hides the detail view.
        if (!packageData.desc.equals("")) {
            tvCouponDetail.setVisibility(View.VISIBLE);
            tvCouponDetail.setText(packageData.desc);
        } else {
            tvCouponDetail.setVisibility(View.GONE);
        }
        // This runs after the separate list checks and overrides them: no coupons, no gifts and no
        // description hide the divider and both lists; otherwise all three are made visible.
        if (packageData.discount_package_promo_coupons.size() == 0 && packageData.discount_package_gifts.size() == 0 && packageData.desc.equals("")) {
            iv_line.setVisibility(View.GONE);
            lv_coupon.setVisibility(View.GONE);
            lv_entity.setVisibility(View.GONE);
        } else {
            iv_line.setVisibility(View.VISIBLE);
            lv_coupon.setVisibility(View.VISIBLE);
            lv_entity.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.ll_consigness:// 收货地址
                Bundle bundle = new Bundle();
                // The current address id goes to the address manager, started for result; a reply
                // carrying result code 10011 and data replaces the address in onActivityResult.
                bundle.putInt("id", address.id);
                UIUtils.startActivityForResult(this, AddressManageActivity.class, false, bundle);
                break;
            case R.id.ll_alipay:// 支付宝支付
                mPayStyle = PAY_ALIPAY;
                // refreshPay brings the two check boxes in line with the new channel.
                refreshPay();
                break;
            case R.id.ll_weixin:// 微信支付
                mPayStyle = PAY_WEIXIN;
                refreshPay();
                break;
            case R.id.btn_buy_package_commit:// 立即支付

                //判断是否安装微信
                if (!UIUtils.isAvailable(this, "com.tencent.mm") && cbPayWeixin.isChecked()){
                    UIUtils.showToastSafe(R.string.weixin_uninstall);
                }else{
                    // Disabling the button before the request blocks repeat taps; onFailure and
                    // onNetworkError re-enable it, as do fail, cancel and non-OK payment results.
                    btnBuyPackageCommit.setClickable(false);
                    startPackageBuyTask();
                }
                break;

        }
    }

    /**
     * 请求网络，获取charge后进行支付
     */
    private void startPackageBuyTask() {
        // The note is trimmed, so a note of only whitespace is not sent.
        String leave_message = edt_leave_message.getText().toString().trim();
        RequestParams params = new RequestParams();
        params.put("pid", packageData.id);
        params.put("channel", mPayStyle);
        // The consignee is sent only while the panel is shown, which setData ties to an address
        // having been passed in.
        if (ll_consigness.getVisibility() == View.VISIBLE) {
            params.put("consignee_id", address.id);
        }
        if (!StringUtils.isEmpty(leave_message)) {
            params.put("etc", leave_message);
        }
        TaskMgr.doPost(this, PageViewURL.DISCOUNT_PACKAGE_PAY, params, new DjHttpRespHandler(false) {
            @Override
            public void onSuccess(String msg) {
                super.onSuccess(msg);
                try {
                    JSONObject jo = new JSONObject(msg);
                    // optString yields an empty string when a key is missing, so orderNo is never
                    // null after a parsed response.
                    orderNo = jo.optString("order_no");
                    payWay = jo.optString("channel");
                    if (jo.has("is_zero")) {
                        // getBoolean throws JSONException when the value is not a boolean; the
                        // catch below then shows the failure toast and stops before payment
                        // starts.
                        is_zero = jo.getBoolean("is_zero");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    UIUtils.showToastSafe(R.string.recharge_failed);
                    return;
                }
                // The grey background stays until a fail or cancel result restores the blue one.
                // Clickability is restored together with it when the payment result comes back.
                btnBuyPackageCommit.setClickable(false);
                btnBuyPackageCommit.setBackgroundColor(Color.GRAY);
                Intent intent = new Intent();
                String packageName = getPackageName();
                // The payment screen is resolved inside this app's own package rather than through
                // an intent filter.
                ComponentName componentName = new ComponentName(packageName, packageName + ".wxapi.WXPayEntryActivity");
                intent.setComponent(componentName);
                // The whole response body, not only the parsed fields, is passed on as the charge.
                intent.putExtra("com.pingplusplus.android.PaymentActivity.CHARGE", msg);
                // The reply comes back to onActivityResult under REQUEST_CODE_PAYMENT.
                startActivityForResult(intent, REQUEST_CODE_PAYMENT);
            }

            @Override
            public void onFailure(Throwable error) {
                super.onFailure(error);
                btnBuyPackageCommit.setClickable(true);
            }

            @Override
            public void onNetworkError(Context context, ErrorType errorType) {
                super.onNetworkError(context, errorType);
                btnBuyPackageCommit.setClickable(true);
            }
        });
    }

    private void refreshPay() {
        // Reference comparison matches here because mPayStyle is only ever assigned one of these
        // two constants; with PAY_WEIXIN the Weixin box is checked and the alipay box cleared.
        cbPayWeixin.setChecked(mPayStyle == PAY_WEIXIN);
        cbPayAlipay.setChecked(mPayStyle == PAY_ALIPAY);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // This check does not look at requestCode, so any reply with code 10011 and data replaces
        // the address and its texts.
        if (resultCode == 10011 && data != null) {
            address = (AddressList.ItemsBean) data.getExtras().getSerializable("extra.card.address");
            setAddressData();
        }

        if (requestCode == REQUEST_CODE_PAYMENT) {
            if (resultCode == Activity.RESULT_OK) {
                // Only a RESULT_OK reply is read for pay_result; the other results go straight to
                // the branch that restores the button.
                String result = data.getExtras().getString("pay_result");

                /* 处理返回值
                 * "success" - payment succeed
                 * "fail"    - payment failed
                 * 其他       - 按取消处理
                 */
                String errorMsg = data.getExtras().getString("error_msg"); // 错误信息
                String extraMsg = data.getExtras().getString("extra_msg"); // 额外信息
                // A zero-amount purchase counts as complete whatever pay_result holds.
                if (is_zero) {
                    Bundle bundles = new Bundle();
                    bundles.putString("orderNo", orderNo);
                    UIUtils.startActivity(this, BuyPackageSuccessActivity.class, false, bundles);
                    // Finishing removes the confirmation screen, so going back from the success
                    // page does not return to it.
                    finish();
                } else {
                    if ("success".equalsIgnoreCase(result)) {
                        Bundle bundles = new Bundle();
                        bundles.putString("orderNo", orderNo);
                        UIUtils.startActivity(this, BuyPackageSuccessActivity.class, false, bundles);
                        finish();
                    } else if ("fail".equalsIgnoreCase(result)) {
                        UIUtils.showToastSafe(R.string.recharge_failed);
                        btnBuyPackageCommit.setClickable(true);
                        btnBuyPackageCommit.setBackground(getResources().getDrawable(R.drawable.btn_blue_bg));
                    } else {
                        UIUtils.showToastSafe(R.string.recharge_cancel);
                        btnBuyPackageCommit.setClickable(true);
                        btnBuyPackageCommit.setBackground(getResources().getDrawable(R.drawable.btn_blue_bg));
                    }
                }
            } else {
                // A reply other than RESULT_OK restores the button just like a cancel, but without
                // a toast.
                btnBuyPackageCommit.setClickable(true);
                btnBuyPackageCommit.setBackground(getResources().getDrawable(R.drawable.btn_blue_bg));
            }
        }
    }

    /**
     * Updates only the three texts; the panel's visibility, and with it whether consignee_id is
     * sent, stays as setData left it.
     */
    private void setAddressData() {
        tvReceiverName.setText(address.name);
        tvReceiverPhone.setText(address.phone);
        tvAddress.setText(address.getAddress());
    }
}
