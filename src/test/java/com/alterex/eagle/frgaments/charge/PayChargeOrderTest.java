/*
 * Tests the pay and stop actions on the car orders list, with the backend's state set through its
 * calls and its clock. Each test logs in, creates an order, opens the list and acts on its first
 * row. It then follows the dialogs, the pay password pad or the stop overlay by their texts.
 * Afterwards it checks both the screen and the backend's record or wallet.
 */
package com.alterex.eagle.frgaments.charge;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.alterex.eagle.PageViewURL;
import com.alterex.eagle.R;
import com.alterex.eagle.personal.AccountRechargeActivity;
import com.alterex.eagle.personal.scancharge.ChargeCase;
import com.alterex.eagle.personal.scancharge.ChargeOrderActivity;
import com.alterex.eagle.personal.scancharge.OverstoryActivity;

import backend.Backend;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Pay an unpaid charge order from the wallet with the pay password, or force-stop one that will not stop. */
public class PayChargeOrderTest extends ChargeCase {

    private ChargeOrderActivity orders() {
        ChargeOrderActivity orders = open(ChargeOrderActivity.class, new Intent().putExtra("flags", "person"));
        waitUntil("the car orders", () -> row(orders) != null);
        return orders;
    }

    /**
     * Returns null while the list is absent or has no laid-out row yet, which lets orders() poll
     * on it.
     */
    private static View row(ChargeOrderActivity orders) {
        ListView list = (ListView) orders.findViewById(R.id.lv_order_list);
        return list == null ? null : list.getChildAt(0);
    }

    /**
     * isShown is true only when the pad and every ancestor are visible, so a pad that is inflated
     * but hidden counts as not shown.
     */
    private static boolean padShown(ChargeOrderActivity orders) {
        View pad = orders.findViewById(R.id.ll_whole_parent);
        return pad != null && pad.isShown();
    }

    @Test
    public void payAnUnpaidOrderWithThePayPassword() {
        login("13800000000", "123456");
        JSONObject unpaid = endedUnpaid(201);
        // The amount is read from the order's shield field, so the dialog text and the balance
        // check follow whatever the backend charged.
        String amount = unpaid.optJSONObject("order").optString("shield");
        ChargeOrderActivity orders = orders();
        assertTrue(texts(row(orders)).contains("待付款"));
        click(row(orders), "去付款");
        waitUntil("the pay dialog", () -> dialogTexts().contains("本次充电需支付" + amount + "盾"));
        press("确定");
        waitUntil("the pay password pad", () -> padShown(orders));
        typePayPassword(orders, "123456");
        idleFor(1100);
        waitUntil("the payment", () -> "支付成功".equals(ShadowToast.getTextOfLatestToast()));
        waitUntil("the paid order", () -> row(orders) != null && texts(row(orders)).contains("已完成"));
        // The wallet is taken to start at 100, so an amount of 12.50 must leave "87.50"; the
        // format keeps two decimals to match the backend's string.
        assertEquals(String.format("%.2f", 100 - Double.parseDouble(amount)), call(PageViewURL.WALLET_CURRENT, false).optString("shield"));
    }

    @Test
    public void wrongPasswordOrShortWalletIsRefused() {
        login("13800000000", "123456");
        endedUnpaid(201);
        ChargeOrderActivity orders = orders();
        click(row(orders), "去付款");
        press("确定");
        waitUntil("the pay password pad", () -> padShown(orders));
        // A six-digit password other than the account's brings the refusal dialog. After "重试" the
        // pad must still be shown for another try.
        typePayPassword(orders, "654321");
        idleFor(1100);
        waitUntil("the refusal", () -> dialogTexts().contains("支付密码错误，请重试"));
        press("重试");
        assertTrue(padShown(orders));

        // Jerry's charge used up his wallet, and an e-bike charge took a part of it since
        login("13900000000", "abc123");
        JSONObject record = call(PageViewURL.CHARGE_START, true, "pid", 202, "sid", 1, "pincode", "1234",
                "record_source", "app", "payment_method", "wallet");
        for (int i = 0; i < 2; i++) call(PageViewURL.CHARGE_SINGLE, false, "id", record.optInt("id"));
        Backend.passTime(3600);
        assertEquals("5.00", call(PageViewURL.CHARGE_SINGLE, false, "id", record.optInt("id")).optJSONObject("order").optString("shield"));
        call(PageViewURL.PARKING_START_PAY, true, "pid", 501, "port_number", 1, "pincode", "5678", "quantity", 1,
                "pile_fee_type", "hour", "pile_fee_current", "1.00", "payment_method", "wallet");
        ChargeOrderActivity jerrys = orders();
        click(row(jerrys), "去付款");
        press("确定");
        // With too little in the wallet, confirming brings the "账户余额不足" dialog instead of the pad.
        // Its "去充值" button starts the recharge screen with the account top-up selected by its
        // extra.
        waitUntil("the short wallet", () -> dialogTexts().contains("账户余额不足"));
        press("去充值");
        assertTrue(started(AccountRechargeActivity.class).getBooleanExtra("EXTRA_SELECT_ACCOUNT_RECHARGE", false));
    }

    @Test
    public void orderThatWillNotStopIsForceStopped() {
        login("13800000000", "123456");
        JSONObject record = charging(802);
        // Two minutes of backend time make the row's charging time read "2分钟".
        Backend.passTime(120);
        ChargeOrderActivity orders = orders();
        waitUntil("the charging time", () -> texts(row(orders)).contains("2分钟"));
        click(row(orders), "结束充电");
        press("确定");
        Intent overlay = started(OverstoryActivity.class);
        // The overlay is opened by hand with the intent the stop confirmation queued.
        OverstoryActivity stopping = open(OverstoryActivity.class, overlay);
        // Each round moves the main looper on by 3 seconds. Up to 20 rounds give the overlay about
        // 60 seconds to give up and finish.
        for (int i = 0; i < 20 && !stopping.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            idleFor(100);
        }
        assertEquals("the overlay gives up", 11, shadowOf(stopping).getResultCode());
        CarFragment cars = (CarFragment) orders.getSupportFragmentManager().getFragments().get(0);
        // The overlay's result code 11 and its intent are passed to the car tab by hand, under
        // request code 1102.
        cars.onActivityResult(1102, 11, shadowOf(stopping).getResultIntent());
        waitUntil("the stop failure", () -> dialogTexts().contains("充电桩停止失败"));
        press("确定");
        waitUntil("the orders to close", orders::isFinishing);
        // Even though the pile failed to stop, the backend must record the order as done and
        // force-ended.
        JSONObject ended = call(PageViewURL.CHARGE_SINGLE, false, "id", record.optInt("id"));
        assertEquals("已完成", ended.optString("state"));
        assertEquals("已强制结束", ended.optString("end_note"));
    }
}
