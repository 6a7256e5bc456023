/*
 * Drives the redeem-code screen for a signed-in user through two redemptions, one typed and one
 * arriving from the scan screen, and checks that each appears in the history list as it grows from
 * one row to two. The second half depends on the scan screen, given a SCAN_CODE extra, opening a
 * fresh AccountSaleAct with that code already in the input.
 */
package com.alterex.eagle.personal;

import android.content.Intent;

import com.alterex.eagle.R;
import com.alterex.eagle.personal.scancharge.ScanChargeAct;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class AccountSaleActTest extends WalletCase {

    /** A typed code is redeemed into the balance, a scanned one comes back filled in; both show in the history. */
    @Test
    public void redeemTypedAndScannedCodes() {
        login("13800000000", "123456");
        AccountSaleAct sale = open(AccountSaleAct.class, new Intent());
        type(sale, R.id.et_sale_input, "welcome2017");
        click(sale, R.id.btn_sale_change);
        String history = rows(sale, R.id.lv_sale_list, 1);
        // The code was typed in lower case but appears upper-cased in the history row, next to its
        // 50.00 credit.
        assertTrue(history, history.contains("WELCOME2017") && history.contains("已兑换50.00盾到账户余额"));

        click(sale, R.id.gl_right);
        Intent scan = started(ScanChargeAct.class);
        open(ScanChargeAct.class, scan.putExtra("SCAN_CODE", "EAGLE2017GO"));
        AccountSaleAct scanned = next(AccountSaleAct.class);
        // The scanned code arrives filled in, so the same commit button redeems it without any
        // typing.
        assertEquals("EAGLE2017GO", ((android.widget.TextView) scanned.findViewById(R.id.et_sale_input)).getText().toString());
        click(scanned, R.id.btn_sale_change);
        // Waiting for at least two rows means the scanned redemption has been listed next to the
        // typed one.
        history = rows(scanned, R.id.lv_sale_list, 2);
        assertTrue(history, history.contains("EAGLE2017GO") && history.contains("已兑换20.00盾到账户余额"));
    }
}
