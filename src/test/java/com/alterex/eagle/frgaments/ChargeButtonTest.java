/*
 * Checks that the main map's charge button opens the scanner when the user has no order, the
 * charging screen when a charge runs and the booking screen when one is booked, each with the
 * matching order. A second case stops the backend so the button's check fails, then asserts that
 * the park container's child count is back to where it was and that a later tap, after a restart
 * and a fresh login, reaches the scanner.
 */
package com.alterex.eagle.frgaments;

import android.Manifest;
import android.content.Intent;
import android.view.ViewGroup;

import com.alterex.eagle.PageViewURL;
import com.alterex.eagle.R;
import com.alterex.eagle.activities.MainActivity;
import com.alterex.eagle.model.ChargeOrders;
import com.alterex.eagle.personal.scancharge.AppointmentChargeActivity;
import com.alterex.eagle.personal.scancharge.ChargeCase;
import com.alterex.eagle.personal.scancharge.ChargingNewActivity;
import com.alterex.eagle.personal.scancharge.ScanChargeAct;

import org.json.JSONObject;
import org.junit.Test;

import backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The map's charge button goes to the scanner, the running charge or the booked one. */
public class ChargeButtonTest extends ChargeCase {

    @Test
    public void chargeButtonResumesTheCurrentCharge() {
        login("13800000000", "123456");
        // Granting the camera up front lets the tap go straight to the scanner.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        MainActivity main = open(MainActivity.class, new Intent().putExtra("flag", "splash"));
        // 500 ms lets the map screen finish starting before the first tap.
        idleFor(500);
        click(main, R.id.ibtn_charge_bg);
        started(ScanChargeAct.class);

        // With a charge running on pile 202, the same button must open the charging screen
        // instead.
        JSONObject running = charging(202);
        click(main, R.id.ibtn_charge_bg);
        ChargeOrders.ChargeOrder order = (ChargeOrders.ChargeOrder) started(ChargingNewActivity.class)
                .getSerializableExtra("edconstants.extra.charge");
        // The order passed as a serializable extra must be the running record.
        assertEquals(running.optInt("id"), order.id);

        // Stopping by rid ends the charge, so the next tap finds only the booking on pile 101.
        call(PageViewURL.STOP_CHARGE_FORCE, true, "rid", order.id, "force_type", "stop");
        JSONObject booked = booked(101);
        click(main, R.id.ibtn_charge_bg);
        order = (ChargeOrders.ChargeOrder) started(AppointmentChargeActivity.class).getSerializableExtra("edconstants.extra.charge");
        assertEquals(booked.optInt("id"), order.id);
    }

    @Test
    public void aChargeCheckThatFailsTakesItsLoadingViewDownAndTheNextTapChecksAgain() {
        login("13800000000", "123456");
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        MainActivity main = open(MainActivity.class, new Intent().putExtra("flag", "splash"));
        // Markers on the map show that the screen's first loads are done before the child count is
        // taken.
        waitUntil("station markers", () -> !MapTestCase.stations(MapTestCase.map(main)).isEmpty());
        idleFor(1000);
        ViewGroup park = (ViewGroup) main.findViewById(R.id.rl_park_view);
        int children = park.getChildCount();

        // With the backend down, the button's check fails with the network error toast.
        Backend.stop();
        click(main, R.id.ibtn_charge_bg);
        waitUntil("the network error", () -> main.getString(R.string.net_Error).equals(toast()));
        idleFor(500);
        // An equal child count shows that whatever the check added to the park view was removed
        // after the failure.
        assertEquals(children, park.getChildCount());

        Backend.start();
        // The user logs in again on the restarted backend before the second tap.
        login("13800000000", "123456");
        click(main, R.id.ibtn_charge_bg);
        started(ScanChargeAct.class);
    }
}
