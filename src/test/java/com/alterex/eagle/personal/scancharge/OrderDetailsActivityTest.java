/*
 * Checks the charge-order detail screen against orders set up by calling the backend directly, not
 * through the charging screens. The first test starts, ends and pays a charge on pile 202, then
 * checks the detail texts and the station and comment links. The second test only starts a charge.
 * It checks that a pause and resume makes the screen fetch the order again and show it charging.
 */
package com.alterex.eagle.personal.scancharge;

import android.content.Intent;

import com.alterex.eagle.PageViewURL;
import com.alterex.eagle.R;
import com.alterex.eagle.comment.CommentAct;
import com.alterex.eagle.details.NewParkDetailsAct;
import com.alterex.eagle.tools.StringUtils;

import backend.Backend;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A charge order in detail, with its station and its comment. */
public class OrderDetailsActivityTest extends ChargeCase {

    @Test
    public void paidOrderInDetail() {
        login("13800000000", "123456");
        JSONObject record = charging(202);
        // Ten minutes of backend time pass before the charge is ended, which is where the 10分钟
        // duration checked below comes from.
        Backend.passTime(600);
        call(PageViewURL.CHARGE_END, true, "rid", record.optInt("id"), "pid", 202);
        JSONObject ended = call(PageViewURL.CHARGE_SINGLE, false, "id", record.optInt("id"));
        String number = ended.optJSONObject("order").optString("number");
        // Paying from the wallet with the MD5-hashed pay password settles the order, so the detail
        // screen is expected to show the wallet payment and the completed state.
        call(PageViewURL.PAY_CHARGE_ORDER, true, "order_num", number, "payment_type", "wallet",
                "password", StringUtils.getMD5("123456"));

        OrderDetailsActivity details = open(OrderDetailsActivity.class,
                new Intent().putExtra("edconstants.extra.message.what", record.optInt("id")));
        // The order number appears only once the fetched order has been drawn, so waiting for it
        // means the other texts are already in place.
        waitUntil("the order", () -> texts(details).contains(number));
        String shown = texts(details);
        for (String part : new String[] {"已完成", "静安寺充电站", "P0005", "10分钟", ended.optString("electricity") + "度",
                ended.optString("amount") + "盾", "余额支付"}) {
            assertTrue(part + " in " + shown, shown.contains(part));
        }
        click(details, R.id.order_details_new_site);
        // Both the station link and the comment link are expected to carry station id 2, the
        // station of pile P0005 in this backend.
        assertEquals(2, started(NewParkDetailsAct.class).getIntExtra("id", 0));
        click(details, R.id.order_details_new_discuss);
        Intent comment = started(CommentAct.class);
        assertEquals(2, comment.getIntExtra("edconstants.extra.message.what", 0));
        assertEquals("静安寺充电站", comment.getStringExtra("park_name"));
    }

    @Test
    public void chargeRowsFilledWhenTheOrderStartsCharging() {
        login("13800000000", "123456");
        // The charge is started straight on the server with wallet payment, so when the detail
        // screen first loads, the order is not yet charging.
        JSONObject record = call(PageViewURL.CHARGE_START, true, "pid", 202, "sid", 1, "pincode", "1234",
                "record_source", "app", "payment_method", "wallet", "password", StringUtils.getMD5("123456"));
        // The screen is built through an ActivityController so the test can later pause and resume
        // this same instance.
        ActivityController<OrderDetailsActivity> page = Robolectric.buildActivity(OrderDetailsActivity.class,
                new Intent(app, OrderDetailsActivity.class).putExtra("edconstants.extra.message.what", record.optInt("id"))).setup();
        OrderDetailsActivity details = page.get();
        waitUntil("the order, ready to charge", () -> texts(details).contains("P0005"));
        // back on the page, the refetched order is charging and its charge rows are filled
        page.pause().resume();
        waitUntil("the charging order", () -> texts(details).contains("充电中"));
        assertTrue(texts(details), texts(details).contains("立即充电"));
    }
}
