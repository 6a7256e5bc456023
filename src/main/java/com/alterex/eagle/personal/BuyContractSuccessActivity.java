/*
 * Confirms a completed package purchase and lets the user close the page or view the contract.
 * getBundle reads the contract name, the period flag and the order number sent from the confirm
 * page. initView chooses the success message by that flag, and onClick either broadcasts a
 * contract-refresh action and finishes, or opens ContractWebviewActivity with the order number.
 */
package com.alterex.eagle.personal;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.BindView;

import com.alterex.eagle.R;
import com.alterex.eagle.base.BaseActivity;
import com.alterex.eagle.tools.UIUtils;
import com.alterex.eagle.view.LoadingPage;

/**
 * 购买服务包成功页
 */
public class BuyContractSuccessActivity extends BaseActivity {

    @BindView(R.id.tv_buy_contract_success)
    TextView tvBuyContractSuccess;
    @BindView(R.id.btn_preview_contract)
    Button btnPreviewContract;
    @BindView(R.id.gl_left)
    ImageButton glLeft;
    @BindView(R.id.tv_buy_success_tips)
    TextView tvBuySuccessTips;
    @BindView(R.id.tv_buy_success_state)
    TextView tvBuySuccessState;
    @BindView(R.id.tv_change_success_tips)
    TextView tvChangeSuccessTips;
    /**
     * When the extras are missing, contract_name and orderNo stay null and nowOrNext stays 0.
     */
    private String contract_name;
    private int nowOrNext;
    private String orderNo;

    @Override
    protected LoadingPage.LoadResult load() {
        // Always reports success, so the content appears without any loading.
        return LoadingPage.LoadResult.SUCCEED;
    }

    @Override
    public int getLayout() {
        return R.layout.activity_buy_contract_success;
    }

    @Override
    public void getBundle() {
        super.getBundle();
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            contract_name = bundle.getString("contract_name");
            nowOrNext = bundle.getInt("contract_now_or_next");
            orderNo = bundle.getString("orderNo");
        }
    }

    @Override
    public View initView(View mLoadedView) {
        assignEvent(R.drawable.close_btn_nav, 0, getString(R.string.contract_buy_success_title));
        // 0 means the contract applies to the current period and uses the "now" message. Any other
        // value uses the "next" message. Both format in contract_name.
        if (nowOrNext == 0) {
            tvBuyContractSuccess.setText(String.format(getResources().getString(R.string.contract_sign_success_now), contract_name));
        } else {
            tvBuyContractSuccess.setText(String.format(getResources().getString(R.string.contract_sign_success_next), contract_name));
        }
        initListener();
        return mLoadedView;
    }

    private void initListener() {
        glLeft.setOnClickListener(this);
        btnPreviewContract.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.gl_left:
                Intent intent = new Intent();
                // Sends a local broadcast with the contract-refresh action before finishing, so
                // receivers in this app can reload contract data.
                intent.setAction("com.alterex.eagle.action.refresh.contract");
                LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
                finish();
                break;
            case R.id.btn_preview_contract:
                // Passes on the order number received from the confirm page. It may be empty or
                // null if the order reply lacked it.
                Bundle bundle = new Bundle();
                bundle.putString("orderNo", orderNo);
                UIUtils.startActivity(this, ContractWebviewActivity.class, false, bundle);
                break;
        }
    }
}
