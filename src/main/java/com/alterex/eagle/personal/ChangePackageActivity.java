/*
 * Lets the user choose Alipay or WeChat as the payment method for a discount monthly package.
 * Tapping either row stores the choice in mPayStyle, and refreshPay ticks the matching checkbox
 * and clears the other. The confirm button shows a toast and stops when the WeChat box is ticked
 * but UIUtils.isAvailable reports com.tencent.mm unavailable.
 */
package com.alterex.eagle.personal;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.BindView;

import com.alterex.eagle.R;
import com.alterex.eagle.base.BaseActivity;
import com.alterex.eagle.tools.UIUtils;
import com.alterex.eagle.view.FontsTextView;
import com.alterex.eagle.view.LoadingPage;

/**
 * 修改优惠包月的支付方式
 */
public class ChangePackageActivity extends BaseActivity {
    /**
     * 微信支付标识
     */
    private static final String PAY_WEIXIN = "wx";
    /**
     * 支付宝支付标识
     */
    private static final String PAY_ALIPAY = "alipay";
    @BindView(R.id.cb_pay_alipay)
    CheckBox cbPayAlipay;
    @BindView(R.id.cb_pay_weixin)
    CheckBox cbPayWeixin;
    @BindView(R.id.btn_confirm_update)
    Button btnConfirmUpdate;
    @BindView(R.id.ll_alipay)
    RelativeLayout llAlipay;
    @BindView(R.id.ll_weixin)
    RelativeLayout llWeixin;
    @BindView(R.id.osl_layout)
    ScrollView oslLayout;
    @BindView(R.id.tv_content_a)
    TextView tvContentA;
    @BindView(R.id.tv_content_b)
    TextView tvContentB;
    @BindView(R.id.tv_desc_a)
    TextView tvDescA;
    @BindView(R.id.tv_desc_b)
    TextView tvDescB;
    @BindView(R.id.tv_package_name_a)
    TextView tvPackageNameA;
    @BindView(R.id.tv_package_name_b)
    TextView tvPackageNameB;
    @BindView(R.id.tv_price_a)
    TextView tvPriceA;
    @BindView(R.id.tv_price_b)
    TextView tvPriceB;
    @BindView(R.id.tv_recharge_account)
    FontsTextView tvRechargeAccount;
    @BindView(R.id.tv_recharge_duration)
    FontsTextView tvRechargeDuration;
    @BindView(R.id.tv_recharge_pay_cost)
    FontsTextView tvRechargePayCost;
    /**
     * 支付方式
     */
    private String mPayStyle = PAY_ALIPAY;

    @Override
    protected LoadingPage.LoadResult load() {
        return LoadingPage.LoadResult.SUCCEED;
    }

    @Override
    public int getLayout() {
        return R.layout.activity_change_package;
    }

    @Override
    public View initView(View mLoadedView) {
        assignEvent(R.drawable.back_more_btn_nav, 0, getResources().getString(R.string.contract_pay_confirm));
        // refreshPay is not called here, so the checkboxes start in the layout's state even though
        // mPayStyle starts as alipay.
        initListener();
        return mLoadedView;
    }

    /**
     * 点击事件
     */
    private void initListener() {
        llAlipay.setOnClickListener(this);
        llWeixin.setOnClickListener(this);
        btnConfirmUpdate.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Row taps set mPayStyle first so that refreshPay reads the new choice.
        switch (v.getId()) {
            case R.id.ll_alipay:
                mPayStyle = PAY_ALIPAY;
                refreshPay();
                break;

            case R.id.ll_weixin:
                mPayStyle = PAY_WEIXIN;
                refreshPay();
                break;

            case R.id.btn_confirm_update:
                // This reads the checkbox, not mPayStyle. The two agree once either row has been
                // tapped.
                if (!UIUtils.isAvailable(this, "com.tencent.mm") && cbPayWeixin.isChecked()) {
                    UIUtils.showToastSafe(R.string.weixin_uninstall);
                    return;
                }
                break;
        }
    }

    /**
     * 支付方式的切换
     */
    private void refreshPay() {
        // == compares references. It matches here because mPayStyle is only ever assigned the two
        // constants.
        cbPayWeixin.setChecked(mPayStyle == PAY_WEIXIN);
        cbPayAlipay.setChecked(mPayStyle == PAY_ALIPAY);
    }
}
