/*
 * Books a charge through the backend, opens the booking screen with that record and checks both
 * exits. Cancelling goes through a confirm dialog. Starting now runs the overlay screen twice
 * around the pay password before the charging screen is started. Screens that are only started are
 * opened by hand from their captured intents.
 */
package com.alterex.eagle.personal.scancharge;

import android.content.Intent;

import com.alterex.eagle.PageViewURL;
import com.alterex.eagle.R;
import com.alterex.eagle.model.ChargeOrders;

import org.json.JSONObject;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Watch a booked charge count down, cancel it, or start it at once. */
public class AppointmentChargeActivityTest extends ChargeCase {

    /**
     * Turns the booking record into the order the screen reads from the charge extra, then waits
     * until the pile code is shown, which means the booking's details have loaded.
     */
    private AppointmentChargeActivity appointment(JSONObject booked) {
        AppointmentChargeActivity screen = open(AppointmentChargeActivity.class,
                new Intent().putExtra("edconstants.extra.charge", order(booked)));
        waitUntil("the booking", () -> texts(screen).contains("P0001"));
        return screen;
    }

    @Test
    public void cancelOrStartTheBookedCharge() {
        login("13800000000", "123456");
        AppointmentChargeActivity screen = appointment(booked(101));
        assertTrue(texts(screen), texts(screen).contains("人民广场充电站"));
        // The booking starts an hour after it is made, so the countdown's minute text depends on
        // how much time has passed by the time it is read; either reading is accepted.
        assertTrue(texts(screen), texts(screen).contains("59分钟") || texts(screen).contains("00分钟"));
        click(screen, R.id.ll_timing_charge_cancel);
        press("确定");
        // The cancel screen is only started, not run, so the test opens it itself with the order
        // taken from that intent.
        ChargeOrders.ChargeOrder cancelled = (ChargeOrders.ChargeOrder) started(CancelCharge.class).getSerializableExtra("Order");
        CancelCharge done = open(CancelCharge.class, new Intent().putExtra("Order", cancelled));
        waitUntil("the cancelled booking", () -> texts(done).contains("P0001"));
        // Once the booking is cancelled, no charge is current, so the charging query answers with
        // code 404.
        assertEquals(404, call(PageViewURL.CHARGE_CHARGING, false).optInt("code"));

        AppointmentChargeActivity second = appointment(booked(101));
        click(second, R.id.ll_timing_charge_promptly);
        click(dialog().getWindow().getDecorView(), "手动结束");
        // The first overlay run ends by showing the pay password pad. The second, after the
        // password and a pause of over a second, follows the record until it is charging.
        forResult(second, OverstoryActivity.class);
        typePayPassword(second, "123456");
        idleFor(1100);
        forResult(second, OverstoryActivity.class);
        ChargeOrders.ChargeOrder order = (ChargeOrders.ChargeOrder) started(ChargingNewActivity.class)
                .getSerializableExtra("edconstants.extra.charge");
        assertEquals("充电中", order.state);
    }
}
