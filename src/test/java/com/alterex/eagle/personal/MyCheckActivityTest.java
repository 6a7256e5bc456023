/*
 * Pays the unpaid 500.00 contract bill of user 13300000000 from the bills screen. The pay row
 * opens a popup to choose WeChat or Alipay. A first attempt comes back unpaid and is reported as
 * cancelled, and a second is booked paid, after which the row reads 已支付.
 */
package com.alterex.eagle.personal;

import android.content.Intent;
import android.view.View;

import com.alterex.eagle.R;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MyCheckActivityTest extends WalletCase {

    /** The unpaid contract bill goes to Ping++ by WeChat (cancelled there), is paid by Alipay and then reads paid. */
    @Test
    public void payContractBill() {
        login("13300000000", "123456");
        MyCheckActivity bills = open(MyCheckActivity.class, new Intent());
        String rows = rows(bills, R.id.lv_my_check, 1);
        assertTrue(rows, rows.contains("待付款") && rows.contains("500.00元"));
        waitText(bills, "500.00元");
        click(bills, R.id.rl_contract_pay);
        View choose = shadowOf(app).getLatestPopupWindow().getContentView();
        assertTrue(texts(choose), texts(choose).contains("500.00"));
        click(choose, R.id.tv_weixin);
        // pay(bills, false) hands back an answer without a success result, which the screen
        // reports with the cancelled toast.
        pay(bills, false);
        assertEquals("已取消支付", toast());
        click(bills, R.id.rl_contract_pay);
        choose = shadowOf(app).getLatestPopupWindow().getContentView();
        click(choose, R.id.tv_alipay);
        pay(bills, true);
        idleFor(1500);
        // The paid state arrives asynchronously after the payment answer, so the row is re-read
        // until it changes.
        waitUntil("bill paid", () -> rows(bills, R.id.lv_my_check, 1).contains("已支付"));
    }
}
