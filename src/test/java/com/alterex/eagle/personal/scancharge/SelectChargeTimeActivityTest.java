/*
 * Exercises the timed-charge booking screen of pile P0005 at chosen wall-clock times by moving the
 * default time zone instead of the clock. openBookingAt sets the zone, signs in and walks from the
 * scanner through the connector screen to the booking screen. restoreZone puts the saved zone back
 * after each test so later tests see the real one. The tests book the night charge with the pay
 * password, roll a custom start past midnight, and back out of the pay pad to charge four hours
 * later instead.
 */
package com.alterex.eagle.personal.scancharge;

import android.content.Intent;

import com.alterex.eagle.PageViewURL;
import com.alterex.eagle.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;

import java.util.Calendar;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Book a timed charge; here the night charge, 22:00 to 06:00. */
public class SelectChargeTimeActivityTest extends ChargeCase {

    /**
     * Captured when the test instance is built, before any test changes the default zone, so it
     * holds the zone to restore.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    @Test
    public void bookTheNightCharge() {
        // mid-morning: the night charge is not offered after 22:00
        SelectChargeTimeActivity time = openBookingAt(10, 0);
        assertTrue(view(time, R.id.et_select_begin_time).requestFocus()); // as a phone focuses it on opening
        click(time, R.id.rb_timing_tomorrow_eight);
        click(time, R.id.btn_timing_sure);
        // The pad's parent view may not exist until the request behind it returns, hence the null
        // check before isShown.
        waitUntil("the pay password pad", () -> time.findViewById(R.id.ll_whole_parent) != null
                && time.findViewById(R.id.ll_whole_parent).isShown());
        typePayPassword(time, "123456");
        idleFor(1100);
        started(AppointmentChargeActivity.class);
        assertTrue(time.isFinishing());

        // The booking is read back from the server. Its times are in seconds, so started_at is
        // scaled by 1000 for Calendar. A span of 8 × 3600 = 28800 seconds is 22:00 to 06:00.
        JSONObject booked = call(PageViewURL.CHARGE_CHARGING, false);
        assertEquals("预约成功", booked.optString("state"));
        Calendar start = Calendar.getInstance();
        start.setTimeInMillis(booked.optLong("started_at") * 1000);
        assertEquals(22, start.get(Calendar.HOUR_OF_DAY));
        assertEquals(8 * 3600, booked.optLong("ended_at") - booked.optLong("started_at"));
    }

    @Test
    public void customStartAtTenToMidnightRollsToTomorrow() {
        // At 23:53 the picker's default start falls in the next day, so confirming it unchanged
        // shows midnight tomorrow.
        SelectChargeTimeActivity time = openBookingAt(23, 53);
        click(time, R.id.rb_custom_timing);
        click(time, R.id.et_select_begin_time);
        click(dialog().getWindow().getDecorView(), "确定");
        assertEquals("明天00:00", ((android.widget.TextView) time.findViewById(R.id.et_select_begin_time)).getText().toString());
    }

    @Test
    public void fourHoursAfterAnUnfinishedNightBookingChargesNow() {
        SelectChargeTimeActivity time = openBookingAt(10, 0);
        click(time, R.id.rb_timing_tomorrow_eight);
        click(time, R.id.btn_timing_sure);
        waitUntil("the pay password pad", () -> time.findViewById(R.id.ll_whole_parent) != null
                && time.findViewById(R.id.ll_whole_parent).isShown());
        // A back press while the pay pad is up closes it without booking. The half-second idle
        // lets that finish before another mode is chosen.
        time.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
        idleFor(500);
        click(time, R.id.rb_timing_four);
        click(time, R.id.btn_timing_sure);
        // After the abandoned night booking, choosing the four-hours option goes to the connecting
        // screen with timing_mode 1 in its extras.
        assertEquals(1, started(OverstoryActivity.class).getExtras().getInt("timing_mode"));
    }

    /** Puts the phone in a zone where it is now hour:minute and opens the booking screen of pile P0005, signed in. */
    private SelectChargeTimeActivity openBookingAt(int hour, int minute) {
        Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        int now = utc.get(Calendar.HOUR_OF_DAY) * 60 + utc.get(Calendar.MINUTE);
        // The offset is target minus UTC now in minutes, folded into −720..719 so the zone stays
        // within twelve hours. For example, UTC 03:30 (210) and a 10:00 target (600) give
        // floorMod(1110, 1440) − 720 = 390, which is GMT+06:30. UTC 20:00 (1200) gives
        // floorMod(120, 1440) − 720 = −600, which is GMT−10:00.
        int offset = Math.floorMod(hour * 60 + minute - now + 720, 1440) - 720;
        // The sign is written separately, and hours and minutes come from the absolute offset, so
        // −600 formats as GMT-10:00.
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%s%02d:%02d", offset < 0 ? "-" : "+",
                Math.abs(offset) / 60, Math.abs(offset) % 60)));
        login("13800000000", "123456");
        open(ScanChargeAct.class, new Intent().putExtra("SCAN_CODE", "http://api.example/qr/P0005"));
        ChargeStyleActivity style = next(ChargeStyleActivity.class);
        waitUntil("the booking button", () -> view(style, R.id.ll_charge_timing).isShown());
        click(style, R.id.ll_charge_timing);
        SelectChargeTimeActivity time = next(SelectChargeTimeActivity.class);
        waitUntil("the pile", () -> texts(time).contains("电桩编号：P0005"));
        return time;
    }
}
