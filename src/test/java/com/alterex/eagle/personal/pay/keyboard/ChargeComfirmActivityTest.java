package com.alterex.eagle.personal.pay.keyboard;

import android.content.Intent;

import com.alterex.eagle.R;
import com.alterex.eagle.personal.AccountRechargeActivity;
import com.alterex.eagle.personal.WalletCase;
import com.alterex.eagle.service.PayFailedActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class ChargeComfirmActivityTest extends WalletCase {

    /**
     * A top-up that Ping++ leaves unpaid keeps the confirm screen with a cancel notice; a "success" answer that the
     * backend does not confirm as paid ends on the failed screen, and the balance is unchanged.
     */
    @Test
    public void unpaidTopUps() {
        login("13800000000", "123456");
        AccountRechargeActivity recharge = open(AccountRechargeActivity.class, new Intent().putExtra("edconstants.extra.what", true));
        click(recharge, R.id.rb_account_recharge);
        row(recharge, R.id.lv_recharge_list, 2);
        click(recharge.findViewById(R.id.viewpager), R.id.btn_account_recharge_commit);
        ChargeComfirmActivity confirm = next(ChargeComfirmActivity.class);
        click(confirm, R.id.btn_account_recharge_commit);
        pay(confirm, false);
        assertEquals("已取消支付", toast());
        assertFalse(confirm.isFinishing());

        click(confirm, R.id.btn_account_recharge_commit);
        pay(confirm, true, false);
        started(PayFailedActivity.class);
        assertFalse(confirm.isFinishing());
        com.alterex.eagle.personal.AccountDetailsActivity ledger = open(com.alterex.eagle.personal.AccountDetailsActivity.class, new Intent());
        waitText(ledger, "当前余额：100.00盾");
    }
}
