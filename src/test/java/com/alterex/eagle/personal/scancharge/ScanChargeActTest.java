package com.alterex.eagle.personal.scancharge;

import android.content.Intent;
import android.os.Looper;

import com.alterex.eagle.R;

import org.junit.Test;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

public class ScanChargeActTest extends ChargeCase {

    @Test
    public void probe() {
        login("13800000000", "123456");
        open(ScanChargeAct.class, new Intent().putExtra("SCAN_CODE", "http://api.example/qr/P0005"));
        ChargeStyleActivity style = follow(ChargeStyleActivity.class);
        click(style, R.id.ll_charge_now);
        forResult(style, OverstoryActivity.class);
        typePayPassword(style, "123456");
        idleFor(1200);
        forResult(style, OverstoryActivity.class);
        ChargingNewActivity charging = follow(ChargingNewActivity.class);
        idleFor(500);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        idleFor(500);
        System.out.println("CHARGING " + texts(charging));
        click(charging, R.id.btn_charge_stop);
        System.out.println("DIALOG " + dialogTexts());
        press("确定");
        OverstoryActivity o = forResult(charging, OverstoryActivity.class);
        System.out.println("OVER " + shadowOf(o).getResultCode());
        ChargeEndActivity end = follow(ChargeEndActivity.class);
        idleFor(1000);
        System.out.println("END " + texts(end));
    }
}
