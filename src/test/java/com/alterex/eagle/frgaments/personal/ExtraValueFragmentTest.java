/*
 * For both the package and the contract tab of the recharge screen, buying with a negative balance
 * must show a top-up dialog. Its button starts the account top-up and closes the screen.
 */
package com.alterex.eagle.frgaments.personal;

import android.content.Intent;

import com.alterex.eagle.R;
import com.alterex.eagle.personal.AccountRechargeActivity;
import com.alterex.eagle.personal.WalletCase;

import org.junit.Test;

import static org.junit.Assert.assertTrue;

public class ExtraValueFragmentTest extends WalletCase {

    /** A balance below zero stops buying a package or signing a contract and offers the top-up tab instead. */
    @Test
    public void negativeBalanceSendsToTopUp() {
        login("13300000001", "123456");
        for (Class<?> tab : new Class<?>[] {ExtraValueFragment.class, ContractFragment.class}) {
            AccountRechargeActivity recharge = open(AccountRechargeActivity.class, new Intent().putExtra("edconstants.extra.what", true));
            // Only the package tab needs a click; the contract tab is tested as the screen opens.
            if (tab == ExtraValueFragment.class) click(recharge, R.id.rb_extra_value);
            waitText(recharge, "标准合约");
            waitText(recharge, "月度畅充套餐");
            click(page(recharge, tab), R.id.btn_buy_now);
            assertTrue(texts(dialog().getWindow().getDecorView()).contains("您的账户余额不足，请先充值"));
            press("去充值");
            assertTrue(started(AccountRechargeActivity.class).getBooleanExtra("EXTRA_SELECT_ACCOUNT_RECHARGE", false));
            assertTrue(recharge.isFinishing());
        }
    }
}
