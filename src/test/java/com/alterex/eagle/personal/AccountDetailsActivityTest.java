/*
 * Reads the balance ledger and the top-up records list, and checks that a top-up left unpaid is
 * not among the records.
 */
package com.alterex.eagle.personal;

import android.content.Intent;
import android.widget.ListView;

import com.alterex.eagle.PageViewURL;
import com.alterex.eagle.R;
import com.alterex.eagle.personal.pay.RechargeCardAct;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class AccountDetailsActivityTest extends WalletCase {

    /** The balance ledger from the Mine tab's balance, and the top-up records from the recharge screen's title. */
    @Test
    public void ledgerAndTopUpRecords() {
        login("13800000000", "123456");
        AccountDetailsActivity ledger = open(AccountDetailsActivity.class, new Intent());
        String lines = rows(ledger, R.id.lv_account_detail, 4);
        waitText(ledger, "当前余额：100.00盾");
        // The ledger's 110.00 top-up less its 10.00 charge gives the 100.00 balance checked above.
        assertTrue(lines, lines.contains("充电消费 | 10.00") && lines.contains("充值 | +110.00"));

        AccountRechargeActivity recharge = open(AccountRechargeActivity.class, new Intent().putExtra("edconstants.extra.what", true));
        // The unpaid top-up exists before the records screen opens, so the list it loads could
        // include it.
        call(PageViewURL.PAY_CHARGE, true, "pid", 1, "vid", 0, "channel", "alipay"); // a top-up left unpaid
        click(recharge, R.id.gl_txt_right);
        RechargeCardAct records = next(RechargeCardAct.class);
        String orders = rows(records, R.id.lv_recharge_record, 1);
        // Two items means one paid top-up plus the list's end row, with the unpaid one left out.
        assertEquals("the paid top-up and the list's end: " + orders, 2, this.<ListView>view(records, R.id.lv_recharge_record).getCount());
        assertTrue(orders, orders.contains("110.00盾") && orders.contains("￥100.00"));
    }
}
