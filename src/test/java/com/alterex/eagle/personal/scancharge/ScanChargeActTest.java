package com.alterex.eagle.personal.scancharge;

import android.content.Intent;
import android.widget.EditText;

import com.alterex.eagle.model.ScanBikeDone;
import com.alterex.eagle.model.ScanBikePay;
import com.alterex.eagle.model.ScanDone;
import com.alterex.eagle.personal.AccountSaleAct;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A scanned or typed code takes the user to the screen for that pile, port or code. */
public class ScanChargeActTest extends ChargeCase {

    private ScanChargeAct scan(String code) {
        return open(ScanChargeAct.class, new Intent().putExtra("SCAN_CODE", code));
    }

    @Test
    public void eachCodeOpensItsScreen() {
        login("13800000000", "123456");
        // a car pile offering only "charge until full": the connector screen
        scan("http://api.example/qr/P0005");
        ScanDone car = (ScanDone) started(ChargeStyleActivity.class).getSerializableExtra("edconstants.extra.scan");
        assertEquals("P0005", car.items.get(0).third_party_pile_id);
        // a car pile offering charging by time, energy or amount
        scan("http://api.example/qr/P0001");
        ScanDone styled = (ScanDone) started(ChargeStyleFunction.class).getSerializableExtra("edconstants.extra.scan");
        assertEquals(4, styled.items.get(0).charging_styles.size());
        // an e-bike pile: ports to pick from
        scan("http://api.example/qr/B0001");
        ScanBikeDone bike = (ScanBikeDone) started(ChargeStyleActivity.class).getSerializableExtra("edconstants.extra.scan.bike");
        assertEquals(10, bike.getItems().get(0).getCharging_ports().size());
        // one port of a pay-per-use e-bike pile
        scan("http://api.example/qr/B0001-03");
        ScanBikePay.ItemsBean port = (ScanBikePay.ItemsBean) started(ChargeBikeStyleActivity.class)
                .getSerializableExtra("edconstants.extra.scan.bike.pay");
        assertEquals("03", port.getPort_number());
        // a promo code: the exchange screen with the code
        scan("http://api.example/promo?code=WELCOME050");
        assertEquals("WELCOME050", started(AccountSaleAct.class).getStringExtra("edconstants.extra.what"));
        // a pile number typed into the scanner's input panel
        ScanChargeAct typed = open(ScanChargeAct.class, new Intent());
        click(typed, "输入桩编号");
        EditText number = first(typed.getWindow().getDecorView(), EditText.class);
        number.setText("P0005");
        click(typed, "确定");
        car = (ScanDone) started(ChargeStyleActivity.class).getSerializableExtra("edconstants.extra.scan");
        assertEquals("P0005", car.items.get(0).third_party_pile_id);
    }

    @Test
    public void unknownCodeAndUnpaidOrderStopAtTheScanner() {
        login("13800000000", "123456");
        ScanChargeAct unknown = scan("http://example.org/nothing/XYZ");
        waitUntil("the scanner to close", unknown::isFinishing);
        assertEquals("无法识别的二维码", ShadowToast.getTextOfLatestToast());

        // a charge ended and left unpaid: the scanner sends the user to the charge orders
        endedUnpaid(201);
        ScanChargeAct unpaid = scan("http://api.example/qr/P0005");
        waitUntil("the unpaid order dialog", () -> dialogTexts().contains("未支付"));
        press("去支付");
        assertEquals("scancharge", started(ChargeOrderActivity.class).getStringExtra("flags"));
        assertTrue(unpaid.isFinishing());
    }
}
