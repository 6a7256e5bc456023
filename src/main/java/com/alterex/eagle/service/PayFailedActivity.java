/*
 * Shows a payment-failed screen with a close icon in the title bar and a pay-again button that
 * closes it. When the launching intent's flags equal 4, it sets result code 10 first.
 */
package com.alterex.eagle.service;

import android.view.View;
import android.widget.Button;

import com.alterex.eagle.R;
import com.alterex.eagle.base.BaseActivity;
import com.alterex.eagle.view.LoadingPage;

public class PayFailedActivity extends BaseActivity {

    private Button btn_pay_again;
    private int flags;

    @Override
    protected LoadingPage.LoadResult load() {
        // Nothing is loaded, so success is reported at once.
        return LoadingPage.LoadResult.SUCCEED;
    }

    @Override
    public int getLayout() {
        return R.layout.activity_pay_failed;
    }

    @Override
    public void getBundle() {
        super.getBundle();
        try {
            // If reading the flags throws, the exception is swallowed and flags stays 0, which
            // closes without a result.
            flags = getIntent().getFlags();
        } catch (Exception e) {

        }

    }

    @Override
    public View initView(View mLoadedView) {
        assignEvent(R.drawable.close_btn_nav, 0, getResources().getString(R.string.pay_failed));
        btn_pay_again = (Button) mLoadedView.findViewById(R.id.btn_pay_again);
        btn_pay_again.setOnClickListener(this);
        return mLoadedView;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_pay_again:
               if (flags == 4){
                   // The result is set before finish so that the caller receives code 10.
                   setResult(10);
                   finish();
               }else{
                   finish();
               }
                break;
        }
    }
}
