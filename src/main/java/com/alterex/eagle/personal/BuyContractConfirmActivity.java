/*
 * Shows the confirmation screen for buying a service package, posts the order, passes the server
 * reply to a payment screen and then acts on its result. getBundle loads the package, an optional
 * delivery address and a current-or-next period flag. setData fills the views from them, and
 * onClick handles changing the address, choosing a payment channel and submitting.
 * startPackageBuyTask stores orderNo, payWay and is_zero from the reply, and onActivityResult
 * later reads orderNo and is_zero, so the order reply has to arrive before a payment result can be
 * handled. The commit button is disabled while a request is pending and re-enabled on failure, on
 * network error, and after a failed or cancelled payment.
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
import com.alterex.eagle.model.ContractPackageListBean;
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
 * 购买服务包确认页
 */
public class BuyContractConfirmActivity extends BaseActivity {

    /**
     * Channel codes sent as the "channel" parameter. refreshPay compares mPayStyle to them by
     * reference, which works because mPayStyle is only ever assigned one of these two constants.
     */
    private static final String PAY_WEIXIN = "wx";
    private static final String PAY_ALIPAY = "alipay";
    //当前选择的支付渠道
    private String mPayStyle = PAY_ALIPAY;
    /**
     * Tags the payment screen's result in onActivityResult. The address picker's result is
     * recognised by its result code instead.
     */
    private static final int REQUEST_CODE_PAYMENT = 1;

    @BindView(R.id.btn_buy_package_commit)
    Button btnBuyPackageCommit;
    @BindView(R.id.tv_type_name)
    TextView tvTypeName;
    @BindView(R.id.tv_car)
    TextView tvCar;
    @BindView(R.id.tv_bike)
    TextView tvBike;
    @BindView(R.id.tv_month_shield)
    TextView tv_month_shield;
    @BindView(R.id.tv_effective_time)
    TextView tvEffectiveTime;
    @BindView(R.id.tv_price)
    TextView tvPrice;
    @BindView(R.id.tv_total_price)
    TextView tv_total_price;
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

    /**
     * Its visibility also decides whether startPackageBuyTask sends a consignee_id with the order.
     */
    @BindView(R.id.ll_consigness)
    LinearLayout ll_consigness;
    @BindView(R.id.edt_leave_message)
    XEditText edt_leave_message;
    @BindView(R.id.iv_avatar)
    ImageView ivAvatar;
    @BindView(R.id.iv_line)
    ImageView iv_line;
    /**
     * Delivery address. When it is null the consignee block is hidden. It is replaced when the
     * address manager returns with result code 10011.
     */
    private AddressList.ItemsBean address;
    private ContractPackageListBean.ItemsBean packageData;
    /**
     * 0 selects the current contract period (valid_range.current) and any other value selects the
     * next one. The value is sent to the server as "type" and forwarded to the success page.
     */
    private int nowOrNext;

    @BindView(R.id.tv_recharge_duration)
    FontsTextView tv_recharge_duration;
    /**
     * orderNo, payWay and is_zero are filled from the order reply. If a later reply lacks
     * "is_zero", is_zero keeps its earlier value.
     */
    private String orderNo;
    private String payWay;
    private boolean is_zero = false;
    @Override
    protected LoadingPage.LoadResult load() {
        return LoadingPage.LoadResult.SUCCEED;
    }

    @Override
    public int getLayout() {
        return R.layout.activity_buy_contract_confirm;
    }

    /**
     * setData reads packageData without a null check, so the package extra is required. The
     * address extra is optional, and nowOrNext defaults to 0 when it is missing.
     */
    @Override
    public void getBundle() {
        super.getBundle();
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            packageData = (ContractPackageListBean.ItemsBean) bundle.getSerializable("edconstants.extra.package.list.message");
            address = (AddressList.ItemsBean) bundle.getSerializable("extra.card.address");
            nowOrNext = bundle.getInt("contract_now_or_next");
        }
    }

    @Override
    public View initView(View mLoadedView) {
        // setData depends on the fields that getBundle fills.
        assignEvent(R.drawable.back_more_btn_nav, 0, getResources().getString(R.string.contract_pay_confirm));
        setData();
        initListener();
        return mLoadedView;
    }

    private void initListener() {
        // All four clicks go to this activity's onClick.
        btnBuyPackageCommit.setOnClickListener(this);
        llAlipay.setOnClickListener(this);
        llWeixin.setOnClickListener(this);
        ll_consigness.setOnClickListener(this);
    }

    private void setData() {
        if (packageData.avatar != null) {
            Glide.with(getApplicationContext()).load(packageData.avatar.large_url).into(ivAvatar);
        }
        tvTypeName.setText(packageData.name);
        // package_type 0 shows both the car and bike labels, 1 shows only car, and 2 shows only
        // bike. Any other value leaves both labels as the layout sets them.
        if (packageData.package_type == 0) {
            tvCar.setVisibility(View.VISIBLE);
            tvBike.setVisibility(View.VISIBLE);
        } else if (packageData.package_type == 1) {
            tvCar.setVisibility(View.VISIBLE);
            tvBike.setVisibility(View.GONE);
        } else if (packageData.package_type == 2) {
            tvCar.setVisibility(View.GONE);
            tvBike.setVisibility(View.VISIBLE);
        }

        // Example: shield 10 and giving_shield 5 give a total of 15, followed by "(10盾+送5盾)". With
        // no gift, only the total is shown.
        int totalShield = packageData.shield + packageData.giving_shield;
        if (packageData.giving_shield == 0) {
            tv_month_shield.setText(String.format(UIUtils.getString(R.string.contract_package_shield), totalShield));
        } else {
            tv_month_shield.setText(String.format(UIUtils.getString(R.string.contract_package_shield), totalShield) + "(" + packageData.shield + "盾+"
                    + "送" + packageData.giving_shield + "盾)");
        }

        tvPrice.setText("￥" + packageData.price + "/月");
        // price is a string that is parsed as a double and multiplied by the number of months, so
        // "30" over 12 months shows "(总价:￥360.0)".
        tv_total_price.setText("(总价:￥" + Double.parseDouble(packageData.price) * packageData.valid_time + ")");
        // Whole years are shown in years: 24 becomes "合约期限2年", while 18 becomes "合约期限18个月".
        if (packageData.valid_time % 12 == 0) {
            tvEffectiveTime.setText("合约期限" + packageData.valid_time / 12 + "年");
        } else {
            tvEffectiveTime.setText("合约期限" + packageData.valid_time + "个月");
        }
        if (packageData.has_coupon == 0) {
            lv_coupon.setVisibility(View.GONE);
        } else {
            lv_coupon.setVisibility(View.VISIBLE);
            PackageCouponOrEntityAdapter packageCouponOrEntityAdapter = new PackageCouponOrEntityAdapter(packageData.coupons, BuyContractConfirmActivity.this, true, 6, "");
            lv_coupon.setAdapter(packageCouponOrEntityAdapter);
        }
        if (packageData.has_gift == 0) {
            lv_entity.setVisibility(View.GONE);
        } else {
            lv_entity.setVisibility(View.VISIBLE);
            PackageCouponOrEntityAdapter packageCouponOrEntityAdapter = new PackageCouponOrEntityAdapter(packageData.gifts, BuyContractConfirmActivity.this, false, 6, "");
            lv_entity.setAdapter(packageCouponOrEntityAdapter);
        }

        if (address != null) {
            ll_consigness.setVisibility(View.VISIBLE);
            tvReceiverName.setText(address.name);
            tvReceiverPhone.setText(address.phone);
            tvAddress.setText(address.getAddress());
        } else {
            ll_consigness.setVisibility(View.GONE);
        }

        tvRechargeAccount.setText(UserUtils.loadUserFromSp().getPhone() + "");
        // margin is the amount actually charged. It appears both as the pay cost and in the commit
        // button's label.
        tvRechargePayCost.setText("¥" + packageData.margin);
        btnBuyPackageCommit.setText(String.format(getResources().getString(R.string.card_pay_confirm), packageData.margin));

        if (!packageData.desc.equals("")) {
            tvCouponDetail.setVisibility(View.VISIBLE);
            tvCouponDetail.setText(packageData.desc);
        } else {
            tvCouponDetail.setVisibility(View.GONE);
        }
        // This block runs after the has_coupon and has_gift checks and overrides them. Both lists
        // and the divider are hidden only when desc is empty and coupons and gifts are either both
        // null or both empty. In every other case both lists are shown.
        if (packageData.coupons == null && packageData.gifts == null && packageData.desc.equals("")) {
            iv_line.setVisibility(View.GONE);
            lv_coupon.setVisibility(View.GONE);
            lv_entity.setVisibility(View.GONE);
        } else if (packageData.coupons != null && packageData.gifts != null && packageData.coupons.size() == 0 && packageData.gifts.size() == 0 && packageData.desc.equals("")) {
            iv_line.setVisibility(View.GONE);
            lv_coupon.setVisibility(View.GONE);
            lv_entity.setVisibility(View.GONE);
        } else {
            iv_line.setVisibility(View.VISIBLE);
            lv_coupon.setVisibility(View.VISIBLE);
            lv_entity.setVisibility(View.VISIBLE);
        }
        if (nowOrNext == 0) {
            // For example, nowOrNext 1 shows valid_range.next.
            tv_recharge_duration.setText(packageData.valid_range.current);
        } else {
            tv_recharge_duration.setText(packageData.valid_range.next);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        boolean weixinExist;
        switch (v.getId()) {
            case R.id.ll_consigness:
                Bundle bundle = new Bundle();
                // address is non-null here because this block is visible only when an address was
                // supplied. The chosen address comes back with result code 10011.
                bundle.putInt("id", address.id);
                UIUtils.startActivityForResult(this, AddressManageActivity.class, false, bundle);
                break;
            case R.id.ll_alipay:
                mPayStyle = PAY_ALIPAY;
                refreshPay();
                break;
            case R.id.ll_weixin:
                mPayStyle = PAY_WEIXIN;
                refreshPay();
                break;
            case R.id.btn_buy_package_commit:
                // Submission is blocked only when the Weixin checkbox is checked and the
                // com.tencent.mm package is not installed. The button is disabled before posting,
                // so a second tap cannot send another order.
                weixinExist = UIUtils.isAvailable(this, "com.tencent.mm");
                if (!weixinExist && cbPayWeixin.isChecked()) {
                    UIUtils.showToastSafe(R.string.weixin_uninstall);
                } else {
                    btnBuyPackageCommit.setClickable(false);
                    startPackageBuyTask();
                }
                break;
        }
    }

    private void startPackageBuyTask() {
        // Builds the order with pid, type and channel. It adds consignee_id only when the
        // consignee block is visible, and remark only when the trimmed message is non-empty.
        String message = edt_leave_message.getText().toString().trim();
        RequestParams params = new RequestParams();
        params.put("pid", packageData.id);
        params.put("type", nowOrNext);
        params.put("channel", mPayStyle);
        if (ll_consigness.getVisibility() == View.VISIBLE) {
            params.put("consignee_id", address.id);
        }
        if (!StringUtils.isEmpty(message)) {
            params.put("remark", message);
        }

        // Posts to SIGN_CONTRACT. The failure and network-error callbacks re-enable the button so
        // the user can retry.
        TaskMgr.doPost(this, PageViewURL.SIGN_CONTRACT, params, new DjHttpRespHandler(false) {
            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                try {
                    JSONObject jo = new JSONObject(t);
                    // optString yields an empty string for a missing key, so orderNo may be empty
                    // on the success page. A body that is not JSON opens no payment screen.
                    orderNo = jo.optString("order_no");
                    payWay = jo.optString("channel");
                    if (jo.has("is_zero")) {
                        is_zero = jo.getBoolean("is_zero");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    UIUtils.showToastSafe(R.string.recharge_failed);
                    return;
                }

                // Greys the button to show that an order was placed. The button becomes clickable
                // again once the payment screen is launched, and a failed or cancelled payment
                // restores the blue background.
                btnBuyPackageCommit.setClickable(false);
                btnBuyPackageCommit.setBackgroundColor(Color.GRAY);

                // The whole reply body t is passed as the charge extra to WXPayEntryActivity in
                // this app's own package. Its result returns under REQUEST_CODE_PAYMENT.
                Intent intent = new Intent();
                String packageName = getPackageName();
                ComponentName componentName = new ComponentName(packageName, packageName + ".wxapi.WXPayEntryActivity");
                intent.setComponent(componentName);
                intent.putExtra("com.pingplusplus.android.PaymentActivity.CHARGE", t);
                startActivityForResult(intent, REQUEST_CODE_PAYMENT);

                btnBuyPackageCommit.setClickable(true);
            }

            @Override
            public void onFailure(Throwable ex) {
                super.onFailure(ex);
                btnBuyPackageCommit.setClickable(true);
            }

            @Override
            public void onNetworkError(Context ctx, ErrorType errorType) {
                super.onNetworkError(ctx, errorType);
                btnBuyPackageCommit.setClickable(true);
            }
        });
    }

    private void refreshPay() {
        // Because mPayStyle always holds one of the two constants, exactly one checkbox ends up
        // checked.
        cbPayWeixin.setChecked(mPayStyle == PAY_WEIXIN);
        cbPayAlipay.setChecked(mPayStyle == PAY_ALIPAY);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The address-picker result is matched by result code alone, whatever the request code.
        // Only the receiver texts are refreshed.
        if (resultCode == 10011 && data != null) {
            Bundle args = data.getExtras();
            address = (AddressList.ItemsBean) args.getSerializable("extra.card.address");
            setAddressData();
        }

        //支付页面返回处理
        if (requestCode == REQUEST_CODE_PAYMENT) {
            // Any result other than RESULT_OK is ignored, and the button stays grey.
            if (resultCode == Activity.RESULT_OK) {

                String result = data.getExtras().getString("pay_result");
                String errorMsg = data.getExtras().getString("error_msg"); // 错误信息
                String extraMsg = data.getExtras().getString("extra_msg"); // 附加信息

                // When the order costs nothing, any OK return counts as success whatever
                // pay_result says. finish() removes this page, so going back does not return to
                // it.
                if (is_zero) {
                    Bundle bundle = new Bundle();
                    bundle.putString("orderNo", orderNo);
                    bundle.putString("contract_name", packageData.name);
                    bundle.putInt("contract_now_or_next", nowOrNext);
                    UIUtils.startActivity(this, BuyContractSuccessActivity.class, false, bundle);
                    finish();
                } else {
                    // pay_result is compared without regard to case. "fail" shows the failure
                    // toast, and any other value, including null, is treated as a cancellation.
                    if ("success".equalsIgnoreCase(result)) {
                        Bundle bundle = new Bundle();
                        bundle.putString("orderNo", orderNo);
                        bundle.putString("contract_name", packageData.name);
                        bundle.putInt("contract_now_or_next", nowOrNext);
                        UIUtils.startActivity(this, BuyContractSuccessActivity.class, false, bundle);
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

            }
        }
    }

    private void setAddressData() {
        // Updates only the three text views. The consignee block's visibility is left unchanged.
        tvReceiverName.setText(address.name);
        tvReceiverPhone.setText(address.phone);
        tvAddress.setText(address.getAddress());
    }

}
