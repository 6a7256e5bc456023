/*
 * Checks the charge order list against backend data made by calls after login. The car tab shows
 * ten orders a page and loads the next page through a pull-up gesture. The tests also cover the
 * e-bike tab, a row's detail link, and a recycled row that must show a booked order's times. The
 * list screen is opened with the "person" flag and polled until it has rows.
 */
package com.alterex.eagle.frgaments.charge;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.alterex.eagle.PageViewURL;
import com.alterex.eagle.R;
import com.alterex.eagle.personal.scancharge.ChargeCase;
import com.alterex.eagle.personal.scancharge.ChargeOrderActivity;
import com.alterex.eagle.personal.scancharge.OrderDetailsActivity;

import org.json.JSONObject;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** My charge orders, car and e-bike tabs, ten a page, with their row actions. */
public class ChargeOrdersTest extends ChargeCase {

    private ChargeOrderActivity orders() {
        ChargeOrderActivity orders = open(ChargeOrderActivity.class, new Intent().putExtra("flags", "person"));
        // Polls until the list exists and has laid out at least one row view.
        waitUntil("the car orders", () -> list(orders) != null && list(orders).getChildCount() > 0);
        return orders;
    }

    private static ListView list(ChargeOrderActivity orders) {
        return (ListView) orders.findViewById(R.id.lv_order_list);
    }

    /** Pulls the list up from its end, as a finger does, to load the next page. */
    private static void pullUp(View frame) {
        // Every event carries the same time t. The finger goes down at y 150, moves up in 30 steps
        // of 10 pixels to y -150 and lifts there, a drag of 300 pixels.
        long t = SystemClock.uptimeMillis();
        frame.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 150, 0));
        for (int y = 140; y >= -150; y -= 10) {
            frame.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        frame.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, -150, 0));
    }

    @Test
    public void ordersByKindTenAPage() {
        login("13800000000", "123456");
        // Eleven charges, each stopped at once, make one order more than a page. The first page
        // shows ten, and the pull-up must bring in the eleventh.
        for (int i = 0; i < 11; i++) {
            JSONObject record = charging(202);
            call(PageViewURL.STOP_CHARGE_FORCE, true, "rid", record.optInt("id"), "force_type", "stop");
        }
        // This wallet-paid parking charge is the order the e-bike tab is expected to list at the
        // end. The pay password goes in as its MD5 hash.
        call(PageViewURL.PARKING_START_PAY, true, "pid", 501, "port_number", 2, "pincode", "5678", "quantity", 1,
                "pile_fee_type", "hour", "pile_fee_current", "1.00", "payment_method", "wallet", "password",
                com.alterex.eagle.tools.StringUtils.getMD5("123456"));
        ChargeOrderActivity orders = orders();
        ListView list = list(orders);
        // Footer views are part of the adapter's count, so they are subtracted to count orders
        // only.
        assertEquals(10, list.getAdapter().getCount() - list.getFooterViewsCount());
        list.setSelection(list.getAdapter().getCount() - 1);
        idleFor(200);
        // Scrolling stops once the pull-to-refresh handler reports that the content can be pulled
        // up, or after 20 steps of 150 pixels.
        for (int i = 0; i < 20 && !in.srain.cube.views.ptr.PtrDefaultHandler2.checkContentCanBePulledUp(null, list, null); i++) {
            list.scrollListBy(150);
            idleFor(50);
        }
        pullUp(orders.findViewById(R.id.prl_refresh));
        waitUntil("the second page", () -> list.getAdapter().getCount() - list.getFooterViewsCount() == 11);

        // a row opens its order in detail
        click(list.getChildAt(0), "查看详情");
        // A positive value shows that the row passed its record along to the detail screen.
        assertTrue(started(OrderDetailsActivity.class).getIntExtra("edconstants.extra.message.what", 0) > 0);

        // the e-bike tab lists the e-bike charge
        click(orders, "电单车");
        assertEquals(1, ((android.support.v4.view.ViewPager) orders.findViewById(R.id.vp_main)).getCurrentItem());
        waitUntil("the e-bike orders", () -> texts(orders).contains("徐家汇电单车充电站"));
    }

    @Test
    public void reusedRowShowsTheBookedTimes() {
        login("13800000000", "123456");
        JSONObject record = charging(202);
        call(PageViewURL.STOP_CHARGE_FORCE, true, "rid", record.optInt("id"), "force_type", "stop");
        booked(101);
        ListView list = list(orders());
        waitUntil("both orders", () -> list.getAdapter().getCount() - list.getFooterViewsCount() == 2);
        // the list hands the ended order's row, whose time rows are hidden, to the booked order
        View ended = list.getAdapter().getView(1, null, list);
        View row = list.getAdapter().getView(0, ended, list);
        assertTrue(texts(row), texts(row).contains("定时充电"));
        assertTrue(row.findViewById(R.id.rl_two_ll_two).getVisibility() == View.VISIBLE
                && row.findViewById(R.id.rl_two_ll_three).getVisibility() == View.VISIBLE);
    }
}
