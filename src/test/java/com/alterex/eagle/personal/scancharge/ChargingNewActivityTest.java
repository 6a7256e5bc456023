package com.alterex.eagle.personal.scancharge;

import android.content.Intent;

import com.alterex.eagle.PageViewURL;
import com.alterex.eagle.R;

import backend.Backend;

import org.json.JSONObject;
import org.junit.Test;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Watching the live charge and stopping it, and the result it ends on. */
public class ChargingNewActivityTest extends ChargeCase {

    @Test
    public void stopTheChargeAndSeeItsResult() {
        login("13800000000", "123456");
        JSONObject running = charging(202);
        ChargingNewActivity charging = open(ChargingNewActivity.class,
                new Intent().putExtra("edconstants.extra.charge", order(running)));
        waitUntil("the live values", () -> texts(charging).contains("已充电量"));
        assertTrue(texts(charging).contains("桩编号：P0005"));
        assertTrue(texts(charging).contains("充电方式：立即充电"));
        assertFalse(texts(charging).contains("开启支付密码")); // the tip is for a user without a pay password

        // within its first minute a charge cannot be stopped
        click(charging, R.id.btn_charge_stop);
        press("我知道了");
        // two minutes later the screen, refreshing each minute, shows what the pile has given
        Backend.passTime(120);
        seconds(60);
        assertTrue(texts(charging), texts(charging).contains("02分 已充时长"));
        click(charging, R.id.btn_charge_stop);
        assertTrue(dialogTexts().contains("确定结束充电吗？"));
        press("确定");
        forResult(charging, OverstoryActivity.class);
        assertEquals(Arrays.asList("正在结束充电"), shown);

        ChargeEndActivity end = next(ChargeEndActivity.class);
        waitUntil("the result", () -> texts(end).contains("共消费"));
        JSONObject ended = call(PageViewURL.CHARGE_SINGLE, false, "id", running.optInt("id"));
        assertEquals("已完成", ended.optString("state"));
        assertTrue(texts(end).contains("共消费" + ended.optJSONObject("order").optString("shield") + "盾"));
        assertTrue(texts(end).contains("充电量" + ended.optString("electricity") + "度，"));
        click(end, R.id.tv_look_charge_detail);
        assertEquals(running.optInt("id"), started(OrderDetailsActivity.class).getIntExtra("edconstants.extra.message.what", 0));
    }

    /** With the server failing, the result is asked for again only while its screen is up. */
    @Test
    public void resultIsNotAskedForOnceClosed() throws Exception {
        login("13800000000", "123456");
        int id = endedUnpaid(201).optInt("id");
        com.sun.net.httpserver.HttpServer server = failing();
        try {
            ChargeEndActivity end = open(ChargeEndActivity.class, new Intent().putExtra("chargingrecodeid", id));
            waitUntil("the result to fail", () -> asked("id=" + id) > 0);
            end.finish();
            assertAskedNoMore("id=" + id);
        } finally {
            server.stop(0);
        }
    }

    /** A booked charge's end reads 今天 when it falls on today's date and 明天 when not. */
    @Test
    public void bookedEndDay() {
        login("13800000000", "123456");
        ChargingNewActivity charging = open(ChargingNewActivity.class,
                new Intent().putExtra("edconstants.extra.charge", order(booked(202))));
        waitUntil("the end time", () -> texts(charging).contains("预定结束时间"));
        java.text.SimpleDateFormat day = new java.text.SimpleDateFormat("yyyyMMdd");
        boolean today = day.format(new java.util.Date()).equals(day.format(new java.util.Date(System.currentTimeMillis() + 7200_000)));
        assertTrue(texts(charging), texts(charging).contains("预定结束时间：" + (today ? "今天" : "明天")));
    }
}
