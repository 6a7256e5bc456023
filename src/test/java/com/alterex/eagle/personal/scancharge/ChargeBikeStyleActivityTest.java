/*
 * Tests e-bike charging from scan to payment. A pile QR leads to a choice of port and duration,
 * and then to a pay screen listing wallet, card or package sources. Checks that the port and price
 * carry through, that a wallet or package short of the price is not accepted, and that a failing
 * server stops being asked once the pay screen closes.
 */
package com.alterex.eagle.personal.scancharge;

import android.content.Intent;

import com.alterex.eagle.PageViewURL;
import com.alterex.eagle.R;
import com.alterex.eagle.model.ChargeOrders;

import backend.TestBackend;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Charge an e-bike: a port and a duration, paid from the wallet (or a card or package). */
public class ChargeBikeStyleActivityTest extends ChargeCase {

    /** Scans an e-bike pile, picks a port and a duration, and confirms them. */
    private ChargeBikeStyleActivity choose(int port, int hours) {
        open(ScanChargeAct.class, new Intent().putExtra("SCAN_CODE", "http://api.example/qr/B0001"));
        ChargeStyleActivity ports = next(ChargeStyleActivity.class);
        click(ports, R.id.ll_charge_fee_sle);
        // With one int argument this resolves to the inherited dialog picker, not to this helper;
        // the value is the port's index in the list.
        choose(port);
        click(ports, R.id.ll_charge_style_time);
        // The duration list starts at one hour, so its index is hours - 1. For example, 2 hours
        // picks item 1, and the assertion below checks that 2小时 is shown.
        choose(hours - 1);
        idleFor(100);
        assertTrue(texts(ports).contains(hours + "小时"));
        click(ports, R.id.ll_charge_confirm);
        ChargeBikeStyleActivity pay = next(ChargeBikeStyleActivity.class);
        // The pay sources come from the server, so the screen is used only once the wallet entry
        // is listed.
        waitUntil("the pay sources", () -> texts(pay).contains("钱包"));
        return pay;
    }

    @Test
    public void chargeAnEbikeOnThePortChosen() {
        login("13800000000", "123456");
        // Port index 2 is shown as port 03. Two hours cost 2.0, taken from a wallet that starts at
        // 100.00, which leaves the 98.00 checked below.
        ChargeBikeStyleActivity pay = choose(2, 2);
        assertTrue(texts(pay).contains("充电口：03"));
        assertTrue(texts(pay).contains("确认支付2.0盾"));
        click(pay, R.id.ll_charge_confirm);
        // The pad's view is checked for null because it may not exist until confirm has been
        // clicked.
        waitUntil("the pay password pad", () -> pay.findViewById(R.id.ll_whole_parent) != null
                && pay.findViewById(R.id.ll_whole_parent).isShown());
        typePayPassword(pay, "123456");
        idleFor(1100);
        forResult(pay, OverstoryActivity.class);
        ChargeOrders.ChargeOrder order = (ChargeOrders.ChargeOrder) started(ChargingNewActivity.class)
                .getSerializableExtra("edconstants.extra.charge");
        // E-bike orders carry their state in order_state_bike rather than in state.
        assertEquals("充电中", order.order_state_bike);
        assertEquals("03", order.port_number);
        // paid up front from the wallet
        assertEquals("98.00", call(PageViewURL.WALLET_CURRENT, false).optString("shield"));
    }

    @Test
    public void walletShortOfThePriceIsNotOffered() {
        login("13900000000", "abc123");
        // Six hours on this account's wallet is marked as short, so confirming with no source
        // selected gives the choose-a-method toast. The empty bike record list shows that no
        // charge was created.
        ChargeBikeStyleActivity pay = choose(0, 6);
        assertTrue(texts(pay), texts(pay).contains("余额不足"));
        click(pay, R.id.ll_charge_confirm);
        idleFor(500);
        assertEquals("请选择充电方式", ShadowToast.getTextOfLatestToast());
        assertEquals(0, call(PageViewURL.CHARGE_RECODES, false, "type", "bike").optJSONArray("items").length());
    }

    /** A pay-per-use port (4 hours at 1 盾) with the bike package down to 2 盾: picking the package asks for another way to pay. */
    @Test
    public void packageShortOfAPayPerUsePortIsNotTaken() {
        login("13800000000", "123456");
        // Buys package 3 through alipay and settles it with TestBackend.pay, then reads the
        // package id from the bike pay list.
        TestBackend.pay(call(PageViewURL.DISCOUNT_PACKAGE_PAY, true, "pid", 3, "channel", "alipay").toString());
        int pkg = call(PageViewURL.BIKE_CHARGE_PAY_LIST, false).optInt("id");
        // A charge paid from the package draws it down, so the pay screen shows 2.0 left.
        call(PageViewURL.PARKING_START_PAY, true, "pid", 501, "port_number", 1, "quantity", 28,
                "payment_method", "discount_package", "payment_method_id", pkg);
        // The QR suffix names a port, so the scan skips the port screen and goes straight to the
        // pay screen.
        open(ScanChargeAct.class, new Intent().putExtra("SCAN_CODE", "http://api.example/qr/B0001-03"));
        ChargeBikeStyleActivity pay = next(ChargeBikeStyleActivity.class);
        waitUntil("the pay sources", () -> texts(pay).contains("钱包"));
        assertTrue(texts(pay), texts(pay).contains("剩余：2.0盾"));
        // Row 0 of the source list is the package; even with its radio ticked, confirming is
        // refused with the same toast.
        clickInRow(view(pay, R.id.lv_style_money), 0, R.id.rb);
        click(pay, R.id.ll_charge_confirm);
        idleFor(500);
        assertEquals("请选择充电方式", ShadowToast.getTextOfLatestToast());
    }

    /** With the server failing, the pay sources are asked for again only while the screen is up. */
    @Test
    public void paySourcesAreNotAskedForOnceClosed() throws Exception {
        login("13800000000", "123456");
        open(ScanChargeAct.class, new Intent().putExtra("SCAN_CODE", "http://api.example/qr/B0001-03"));
        // The pay screen's intent is captured while the real backend is still up, so that screen
        // can then be opened against the failing server.
        Intent port = started(ChargeBikeStyleActivity.class);
        com.sun.net.httpserver.HttpServer server = failing();
        try {
            ChargeBikeStyleActivity pay = open(ChargeBikeStyleActivity.class, port);
            // asked counts the recorded requests whose path or query contains the given text.
            waitUntil("the pay sources to fail", () -> asked("my_bike_pay_list") > 0);
            pay.finish();
            // After the screen finishes, answers still on their way are allowed to land; the count
            // of package requests must then stay the same.
            assertAskedNoMore("/api/discount_packages/");
        } finally {
            // The failing server is stopped in finally, so its port is freed even when an
            // assertion fails.
            server.stop(0);
        }
    }
}
