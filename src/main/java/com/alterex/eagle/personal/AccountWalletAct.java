/*
 * Wallet screen that shows a stored value from SPUtils under "edconstants.extra.shield",
 * defaulting to "0". load reports success at once, so the loading page goes straight to the layout
 * bound in initView. onResume rereads the same key so the shown value refreshes when the user
 * returns, for example from the charge screen. Clicks on the recharge or sale rows open those
 * screens.
 */
package com.alterex.eagle.personal;

import android.view.View;
import android.widget.TextView;

import com.alterex.eagle.R;
import com.alterex.eagle.base.BaseActivity;
import com.alterex.eagle.personal.pay.AccountChargeAct;
import com.alterex.eagle.tools.SPUtils;
import com.alterex.eagle.tools.UIUtils;
import com.alterex.eagle.view.LoadingPage;

public class AccountWalletAct extends BaseActivity {

    private TextView tv_user_extra, tv_ticket_count;

    @Override
    protected LoadingPage.LoadResult load() {
        return LoadingPage.LoadResult.SUCCEED;
    }

    @Override
    public int getLayout() {
        return R.layout.activity_wallet;
    }

    @Override
    public View initView(View mLoadedView) {
        assignEvent(R.drawable.back_icon, 0, getString(R.string.account_wallet));
        tv_user_extra = (TextView) mLoadedView.findViewById(R.id.tv_user_extra);
        tv_ticket_count = (TextView) mLoadedView.findViewById(R.id.tv_ticket_count);
        tv_user_extra.setText(SPUtils.getString("edconstants.extra.shield", "0"));
        return mLoadedView;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // tv_user_extra stays null until initView has bound it, so this guard skips the refresh
        // before then.
        if (tv_user_extra != null) tv_user_extra.setText(SPUtils.getString("edconstants.extra.shield", "0"));
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.ll_account_recharge: //充值
                // Opening the charge screen leaves this activity running, and onResume shows the
                // updated value on return.
                UIUtils.startActivity(this, AccountChargeAct.class, false, null);
                break;
            case R.id.ll_account_sale: //转让
                UIUtils.startActivity(this, AccountSaleAct.class, false, null);
                break;
            default:
                break;
        }
    }
}
