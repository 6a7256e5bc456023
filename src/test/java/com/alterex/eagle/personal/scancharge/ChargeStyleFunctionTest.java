/*
 * Drives the charge-style screen reached by scanning pile P0001, through the connecting and pay
 * steps to the live charging screen and the result screen. Each test signs in, opens the scanner
 * with a scanned code and takes the screen it starts. The amount test checks the order handed to
 * the charging screen, then moves backend time until the pile stops on its own. The second test
 * fakes the connecting screen's answer to check that a finished charge goes straight to its
 * result.
 */
package com.alterex.eagle.personal.scancharge;

import android.content.Intent;

import com.alterex.eagle.R;
import com.alterex.eagle.model.ChargeOrders;

import backend.Backend;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Charge by amount (or energy, or time) on a pile that offers it; the charge stops itself there. */
public class ChargeStyleFunctionTest extends ChargeCase {

    @Test
    public void chargeByAmountStopsAtIt() {
        login("13800000000", "123456");
        open(ScanChargeAct.class, new Intent().putExtra("SCAN_CODE", "http://api.example/qr/P0001"));
        ChargeStyleFunction style = next(ChargeStyleFunction.class);
        // Picking the amount style shows a starting quantity of 20. One press of plus gives the 30
        // that the order is expected to carry, so each step here adds 10.
        click(style, R.id.bt_money);
        assertEquals("20", ((android.widget.TextView) style.findViewById(R.id.tv_quantity)).getText().toString());
        click(style, R.id.ib_plus);
        click(style, R.id.ll_charge_now);
        // The connecting screen is answered twice: once to bring up the pay password pad, and
        // again after the password is typed and a little over a second has passed.
        forResult(style, OverstoryActivity.class);
        typePayPassword(style, "123456");
        idleFor(1100);
        forResult(style, OverstoryActivity.class);
        ChargeOrders.ChargeOrder order = (ChargeOrders.ChargeOrder) started(ChargingNewActivity.class)
                .getSerializableExtra("edconstants.extra.charge");
        assertEquals(3, order.charge_type);
        assertEquals(30f, order.charge_value, 0);

        ChargingNewActivity charging = open(ChargingNewActivity.class, new Intent().putExtra("edconstants.extra.charge", order));
        waitUntil("the live values", () -> texts(charging).contains("已充电量"));
        assertTrue(texts(charging), texts(charging).contains("充电方式：按金额充-30.0盾"));
        // an hour later the pile has stopped at the amount, and the screen goes to the result
        Backend.passTime(3600);
        // The extra minute of app time lets the screen's periodic refresh run and notice the
        // stopped charge before the result screen is expected.
        seconds(60);
        ChargeEndActivity end = next(ChargeEndActivity.class);
        waitUntil("the result", () -> texts(end).contains("共消费30.00盾"));
    }

    /** The connecting screen comes back saying the charge has finished: its result opens. */
    @Test
    public void aFinishedChargeOpensItsResult() {
        login("13800000000", "123456");
        open(ScanChargeAct.class, new Intent().putExtra("SCAN_CODE", "http://api.example/qr/P0001"));
        ChargeStyleFunction style = next(ChargeStyleFunction.class);
        click(style, R.id.ll_charge_now);
        Intent connecting = started(OverstoryActivity.class);
        // An ended, unpaid charge on pile 201 supplies a real record id, so the result screen
        // opened below has a record to load.
        int id = endedUnpaid(201).optInt("id");
        // The connecting screen's answer is faked with request code 9 and that id in the ID extra.
        // The result screen must receive the same id.
        shadowOf(style).receiveResult(connecting, 9, new Intent().putExtra("ID", id));
        assertEquals(id, started(ChargeEndActivity.class).getIntExtra("chargingrecodeid", 0));
    }
}
