/*
 * Feeds push broadcasts to the receiver and checks what each does. A received message is stored
 * unread in the message database, and in the foreground it opens a dialog screen. Opening a
 * message marks it read and starts the screen its extras name. Each received broadcast is tied to
 * its later opened one by the message id under which it is stored.
 */
package com.alterex.eagle.jpush;

import android.app.Activity;
import android.content.Intent;

import com.alterex.eagle.R;
import com.alterex.eagle.db.MessageDBHelper;
import com.alterex.eagle.model.NotificationInfo;
import com.alterex.eagle.service.ActsDetailsAct;
import com.alterex.eagle.service.UserTestCase;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import cn.jpush.android.api.JPushInterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Push notifications: stored, shown in the foreground, and a tap opens the screen the message names. */
public class JPushReceiverTest extends UserTestCase {

    /**
     * Looks a message up in the app's message database by the id given at push time.
     */
    private static NotificationInfo stored(String msgId) {
        return MessageDBHelper.getInstance(RuntimeEnvironment.getApplication()).selectByMsgId(msgId);
    }

    @Test
    public void notificationInTheForegroundOpensItsEvent() {
        login();
        // The extras JSON names the screen to open: an activity with id 1 and its title.
        push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, "m1", "新活动", "夏日充电季开始了",
                "{\"type\":\"activity\",\"id\":1,\"a_title\":\"夏日充电季\"}");
        NotificationInfo info = stored("m1");
        assertNotNull(info);
        assertFalse(info.isRead());
        // A message received while the app is in the foreground opens this dialog screen.
        PushInfoActivity dialog = next(PushInfoActivity.class);
        waitText(dialog, "夏日充电季开始了");
        click(dialog, R.id.confirm);
        Activity event = next(ActsDetailsAct.class);
        // The event screen gets its id from the push extras, 1 here.
        assertEquals(1, event.getIntent().getIntExtra("edconstants.extra.message.what", 0));
        assertTrue(stored("m1").isRead());
        assertTrue(dialog.isFinishing());
    }

    @Test
    public void eachPushTypeOpensItsScreen() {
        login();
        // In the background a received message must start nothing, which the loop checks before
        // each open.
        toBackground();
        // Each row pairs a push's extras JSON with the activity it must open. The two promo_coupon
        // rows differ by notice_from "hand" and a string id, and lead to different screens. Only
        // the link_outer row carries a URL that must be passed on.
        String[][] pushes = {
                {"{\"type\":\"activity\",\"id\":1}", "com.alterex.eagle.service.ActsDetailsAct"},
                {"{\"type\":\"announcement\",\"id\":6}", "com.alterex.eagle.service.AnnounceDetailAct"},
                {"{\"type\":\"pc_refund\",\"id\":11}", "com.alterex.eagle.personal.coupon.RefunddetailsAct"},
                {"{\"type\":\"promo_coupon\",\"id\":11}", "com.alterex.eagle.personal.coupon.MyCoupDetailAct"},
                {"{\"type\":\"charging_record\",\"id\":5}", "com.alterex.eagle.personal.scancharge.OrderDetailsActivity"},
                {"{\"type\":\"station_detail\",\"id\":1}", "com.alterex.eagle.details.NewParkDetailsAct"},
                {"{\"type\":\"gouka\",\"order_number\":\"GO1\"}", "com.alterex.eagle.personal.card.CardOrderDetailAct"},
                {"{\"type\":\"car\",\"id\":1}", "com.alterex.eagle.personal.carinfo.CarInfoShowAct"},
                {"{\"type\":\"user_authentication\",\"id\":1}", "com.alterex.eagle.personal.NameCertificationActivity"},
                {"{\"type\":\"reply_comment\",\"id\":1}", "com.alterex.eagle.comment.CommentDetailActivity"},
                {"{\"type\":\"user_package_bill\",\"id\":1}", "com.alterex.eagle.personal.MyCheckActivity"},
                {"{\"type\":\"free_promo_coupon\",\"id\":1}", "com.alterex.eagle.personal.coupon.MyCouponActivity"},
                {"{\"type\":\"discount_package_work\",\"id\":1}", "com.alterex.eagle.personal.MyPackagesActivity"},
                {"{\"link_type\":\"link_outer\",\"url\":\"http://api.example/news\"}", "com.alterex.eagle.jpush.OutLinkActivity"},
                {"{\"link_type\":\"link_nil\"}", "com.alterex.eagle.personal.message.AccountMsgActivity"},
                {"{\"type\":\"promo_coupon\",\"id\":\"2\",\"notice_from\":\"hand\"}", "com.alterex.eagle.service.CouponDetailActivity"},
                {"{\"type\":\"recharge\",\"notice_from\":\"auto\"}", "com.alterex.eagle.personal.AccountRechargeActivity"},
        };
        for (int i = 0; i < pushes.length; i++) {
            // A fresh message id per row keeps each stored message apart, so the read check finds
            // this row's message.
            String id = "p" + i;
            push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, id, "通知", "内容", pushes[i][0]);
            // peekNextStartedActivity leaves the queue unchanged, while getNextStartedActivity
            // below takes the intent off it.
            assertEquals("no dialog in the background", null, shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
            push(JPushInterface.ACTION_NOTIFICATION_OPENED, id, null, null, pushes[i][0]);
            Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertNotNull(pushes[i][0], opened);
            assertEquals(pushes[i][0], pushes[i][1], opened.getComponent().getClassName());
            assertTrue(stored(id).isRead());
            if (pushes[i][1].endsWith("OutLinkActivity")) {
                assertEquals("http://api.example/news", opened.getStringExtra("url"));
            }
            // Clearing the queue keeps any extra started intent from being read as the next row's
            // result.
            shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        }
        // a message the app never stored, with no extras, opens the message center
        push(JPushInterface.ACTION_NOTIFICATION_OPENED, "unknown", null, null, "{}");
        assertEquals("com.alterex.eagle.personal.message.AccountMsgActivity",
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }
}
