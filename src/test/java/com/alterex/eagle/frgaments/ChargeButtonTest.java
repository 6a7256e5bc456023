package com.alterex.eagle.frgaments;

import android.Manifest;
import android.content.Intent;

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


import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The map's charge button goes to the scanner, the running charge or the booked one. */
public class ChargeButtonTest extends ChargeCase {

    @Test
    public void chargeButtonResumesTheCurrentCharge() {
        login("13800000000", "123456");
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        MainActivity main = open(MainActivity.class, new Intent().putExtra("flag", "splash"));
        idleFor(500);
        click(main, R.id.ibtn_charge_bg);
        started(ScanChargeAct.class);

        JSONObject running = charging(202);
        click(main, R.id.ibtn_charge_bg);
        ChargeOrders.ChargeOrder order = (ChargeOrders.ChargeOrder) started(ChargingNewActivity.class)
                .getSerializableExtra("edconstants.extra.charge");
        assertEquals(running.optInt("id"), order.id);

        call(PageViewURL.STOP_CHARGE_FORCE, true, "rid", order.id, "force_type", "stop");
        JSONObject booked = booked(101);
        click(main, R.id.ibtn_charge_bg);
        order = (ChargeOrders.ChargeOrder) started(AppointmentChargeActivity.class).getSerializableExtra("edconstants.extra.charge");
        assertEquals(booked.optInt("id"), order.id);
    }
}
