package com.alterex.eagle.personal.scancharge;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.alterex.eagle.PageViewURL;
import com.alterex.eagle.R;
import com.alterex.eagle.model.ChargeOrders;
import com.alterex.eagle.tools.StringUtils;

import org.json.JSONObject;
import org.junit.Test;

import java.time.Duration;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Charge an EV now from the connector screen. */
public class ChargeStyleActivityTest extends ChargeCase {

    private ChargeStyleActivity connector(String pile) {
        open(ScanChargeAct.class, new Intent().putExtra("SCAN_CODE", "http://api.example/qr/" + pile));
        ChargeStyleActivity style = next(ChargeStyleActivity.class);
        waitUntil("the pay source", () -> texts(style).contains("余额:100.00盾"));
        return style;
    }

    /** Charge now: the overlay asks for the pay password, then follows the record until it charges. */
    private void chargeNow(ChargeStyleActivity style, String password) {
        click(style, R.id.ll_charge_now);
        forResult(style, OverstoryActivity.class);
        waitUntil("the pay password pad", () -> view(style, R.id.ll_whole_parent).isShown());
        typePayPassword(style, password);
        idleFor(1100);
        forResult(style, OverstoryActivity.class);
    }

    /** Charge now with the pay password on a pile that does not answer: the connecting overlay that is left waiting. */
    private Intent chargeNowUnanswered(ChargeStyleActivity style) {
        click(style, R.id.ll_charge_now);
        forResult(style, OverstoryActivity.class);
        typePayPassword(style, "123456");
        idleFor(1100);
        return started(OverstoryActivity.class);
    }

    @Test
    public void chargeNowWithThePayPassword() {
        login("13800000000", "123456");
        ChargeStyleActivity style = connector("P0005");
        assertTrue(texts(style).contains("桩编号：P0005"));
        chargeNow(style, "123456");
        // the record went 请求中 -> 准备就绪 -> 充电中 as the overlay polled it
        assertEquals(Arrays.asList("正在开启充电口，请稍候", "充电桩已就绪，请插好充电枪"), shown);
        ChargeOrders.ChargeOrder order = (ChargeOrders.ChargeOrder) started(ChargingNewActivity.class)
                .getSerializableExtra("edconstants.extra.charge");
        assertEquals("充电中", order.state);
        assertEquals("P0005", order.charging_pile.third_party_pile_id);
        assertTrue(style.isFinishing());
    }

    @Test
    public void wrongPayPasswordIsAskedAgain() {
        login("13800000000", "123456");
        ChargeStyleActivity style = connector("P0005");
        chargeNow(style, "654321");
        waitUntil("the refusal", () -> dialogTexts().contains("支付密码错误，请重试"));
        press("重试");
        assertTrue(style.findViewById(R.id.ll_whole_parent).isShown());
        typePayPassword(style, "123456");
        idleFor(1100);
        forResult(style, OverstoryActivity.class);
        started(ChargingNewActivity.class);
    }

    @Test
    public void overlayWaitsThroughTheChargeEndNoticeWithoutARecord() {
        login("13800000000", "123456");
        ChargeStyleActivity style = connector("P0011");
        OverstoryActivity waiting = open(OverstoryActivity.class, chargeNowUnanswered(style));
        // the scanner (as it pauses) and the map (as it resumes) send this notice with no record
        app.sendBroadcast(new Intent("com.alterex.edgle.action.charge_end.one"));
        idleFor(100);
        assertFalse(waiting.isFinishing());
        // a charge-end push names its record, and the overlay hands it on
        app.sendBroadcast(new Intent("com.alterex.edgle.action.charge_end").putExtra("chargingrecodeid", "7"));
        idleFor(100);
        assertEquals(9, shadowOf(waiting).getResultCode());
        assertEquals(7, shadowOf(waiting).getResultIntent().getIntExtra("ID", 0));
    }

    @Test
    public void startThatNeverAnswersIsForceEnded() {
        login("13800000000", "123456");
        // the pile does not answer: the overlay gives up and the start is ended by force
        ChargeStyleActivity style = connector("P0011");
        Intent overlay = chargeNowUnanswered(style);
        OverstoryActivity waiting = open(OverstoryActivity.class, overlay);
        for (int i = 0; i < 40 && !waiting.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            idleFor(100);
        }
        assertEquals("the overlay gives up", 10, shadowOf(waiting).getResultCode());
        shadowOf(style).receiveResult(overlay, shadowOf(waiting).getResultCode(), shadowOf(waiting).getResultIntent());
        waitUntil("the start failure", () -> dialogTexts().contains("充电桩启动失败"));
        press("确定");
        waitUntil("the connector screen to close", style::isFinishing);
        assertEquals(404, call(PageViewURL.CHECK_IS_CHARING, false).optInt("code"));

        // an earlier start left waiting: the next start offers to end it first
        JSONObject stuck = call(PageViewURL.CHARGE_START, true, "pid", 702, "sid", 1, "pincode", "1234",
                "record_source", "app", "payment_method", "wallet", "password", StringUtils.getMD5("123456"));
        style = connector("P0005");
        click(style, R.id.ll_charge_now);
        forResult(style, OverstoryActivity.class);
        waitUntil("the stuck order", () -> dialogTexts().contains("未能正常开启"));
        press("结束订单");
        waitUntil("the connector screen to close", style::isFinishing);
        JSONObject ended = call(PageViewURL.CHARGE_SINGLE, false, "id", stuck.optInt("id"));
        assertEquals("已完成", ended.optString("state"));
        assertEquals("开启失败，已强制结束", ended.optString("end_note"));
    }
}
