/*
 * Exercises the message center. Pushes arrive while the app is in the background and are kept per
 * user by MessageDBHelper. They are split into notification and reminder pages, and tapping one
 * clears its unread mark. Announcements come from the backend, and getCount includes a list-end
 * row. A company user's messages use the separate AccountMsgAct screen. Tests that push clear the
 * application's started activities afterwards, so later navigation checks see only taps made in
 * the test.
 */
package com.alterex.eagle.personal.message;

import android.app.Activity;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.alterex.eagle.R;
import com.alterex.eagle.db.MessageDBHelper;
import com.alterex.eagle.personal.AccountMsgAct;
import com.alterex.eagle.personal.MyPackagesActivity;
import com.alterex.eagle.personal.scancharge.OrderDetailsActivity;
import com.alterex.eagle.service.ActsDetailsAct;
import com.alterex.eagle.service.AnnounceDetailAct;
import com.alterex.eagle.service.UserTestCase;
import com.alterex.eagle.tools.CompanyUserUtils;
import com.alterex.eagle.tools.UserUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import cn.jpush.android.api.JPushInterface;
import in.srain.cube.views.ptr.PtrFrameLayout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The message center (notifications and reminders from the local store, unread mark, tap to jump; a company user's list), and announcements. */
public class AccountMsgActivityTest extends UserTestCase {

    /**
     * Reads the title from a row view freshly built for the given position.
     */
    private static String title(ListView list, int position) {
        return ((TextView) row(list, position).findViewById(R.id.tv_msg_title)).getText().toString();
    }

    @Test
    public void notificationsAndReminders() {
        login();
        toBackground();
        push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, "a1", "新活动", "夏日充电季开始了", "{\"type\":\"activity\",\"id\":1}");
        push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, "a2", "套餐生效", "您的套餐已生效", "{\"type\":\"discount_package_work\",\"id\":1}");
        // Pushes may start screens; clearing them keeps later next() and null checks aimed at this
        // test's taps.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        MessageDBHelper store = MessageDBHelper.getInstance(RuntimeEnvironment.getApplication());
        int me = UserUtils.loadUserFromSp().getId();
        // Both pushes start unread for this user.
        assertTrue(store.hasNoReadMsg(me));

        Activity center = start(AccountMsgActivity.class, null);
        ListView notices = page(center, NotificationFragment.class).findViewById(R.id.lv_announce_act);
        waitUntil("notifications", () -> notices.getAdapter() != null);
        // Only the activity push lands in notifications; the package push goes to reminders.
        assertEquals("the package message is a reminder", "新活动", title(notices, 0));
        // The unread title colour is kept so its change after the tap can be seen.
        int unread = ((TextView) row(notices, 0).findViewById(R.id.tv_msg_title)).getCurrentTextColor();
        notices.performItemClick(row(notices, 0), 0, 0);
        ActsDetailsAct event = next(ActsDetailsAct.class);
        // The activity push's payload id arrives as the message extra.
        assertEquals(1, event.getIntent().getIntExtra("edconstants.extra.message.what", 0));
        assertFalse("read now", unread == ((TextView) row(notices, 0).findViewById(R.id.tv_msg_title)).getCurrentTextColor());

        click(center, R.id.rb_msg_remind);
        ListView reminders = page(center, RemindFragment.class).findViewById(R.id.lv_announce_act);
        waitUntil("reminders", () -> reminders.getAdapter() != null);
        assertEquals("套餐生效", title(reminders, 0));
        reminders.performItemClick(row(reminders, 0), 0, 0);
        next(MyPackagesActivity.class);
        // After both messages are opened, none is unread for this user.
        assertFalse("all read", store.hasNoReadMsg(me));
    }

    @Test
    public void announcements() {
        login();
        Activity center = start(AccountMsgActivity.class, null);
        click(center, R.id.rb_msg_announce);
        ListView list = page(center, AnnouncementFragment.class).findViewById(R.id.lv_announce_act);
        waitUntil("announcements", () -> list.getAdapter() != null);
        // Two announcements plus the list-end row give 3.
        assertEquals("two announcements and the list's end", 3, list.getCount());
        assertEquals("系统升级公告", ((TextView) row(list, 0).findViewById(R.id.tv_act_title)).getText().toString());
        row(list, 0).findViewById(R.id.ll_act_lists).performClick();
        AnnounceDetailAct page = next(AnnounceDetailAct.class);
        // The detail page loads the announcement URL at once; its title is filled later, so it is
        // awaited.
        assertEquals("http://admin.vendor.example/apps/6/announcement",
                shadowOf((WebView) view(page, R.id.wv_coup_detail)).getLastLoadedUrl());
        waitUntil("its title", () -> "系统升级公告".equals(((TextView) view(page, R.id.gl_title)).getText().toString()));
    }

    @Test
    public void companyMessages() {
        Activity messages = openCompanyMessages();
        ListView list = view(messages, R.id.lv_account_message);
        assertEquals("充电结束", title(list, 0));
        list.performItemClick(row(list, 0), 0, 0);
        Activity order = next(OrderDetailsActivity.class);
        // The payload id 7 of the charge-end push reaches the order screen, with the COMPANY flag
        // set.
        assertEquals(7, order.getIntent().getIntExtra("edconstants.extra.message.what", 0));
        assertTrue(order.getIntent().getBooleanExtra("COMPANY", false));
        messages.finish();
        // The unread check uses the company user's id, not a personal user's.
        assertFalse(MessageDBHelper.getInstance(messages).hasNoReadMsg(CompanyUserUtils.loadUserFromSp().getId()));
    }

    @Test
    public void tapOnTheListEndOfACompanysMessages() {
        Activity messages = openCompanyMessages();
        ListView list = view(messages, R.id.lv_account_message);
        // The last position is the list-end row, which carries no message.
        int end = list.getCount() - 1;
        list.performItemClick(row(list, end), end, end);
        // Tapping the list end starts no screen.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /** A company user's charge-end push arrives in the background; the message screen lists it. */
    private Activity openCompanyMessages() {
        loginCompany("ACME 新能源", "acme01");
        toBackground();
        push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, "c1", "充电结束", "您的充电已结束", "{\"type\":\"charging_record\",\"id\":7}");
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        Activity messages = start(AccountMsgAct.class, null);
        ListView list = view(messages, R.id.lv_account_message);
        waitUntil("the company's messages", () -> list.getAdapter() != null && list.getCount() > 0);
        return messages;
    }

    @Test
    public void refreshAShortAnnouncementList() {
        login();
        Activity center = start(AccountMsgActivity.class, null);
        click(center, R.id.rb_msg_announce);
        ListView list = page(center, AnnouncementFragment.class).findViewById(R.id.lv_announce_act);
        waitUntil("announcements", () -> list.getAdapter() != null);
        // The adapter is kept because a refresh installs a new one, which is what the wait
        // detects.
        Object before = list.getAdapter();
        ((PtrFrameLayout) page(center, AnnouncementFragment.class).findViewById(R.id.rl_act_parent)).autoRefresh();
        waitUntil("the refresh", () -> list.getAdapter() != before);
        // Refreshing a short list still adds exactly one end row.
        assertEquals("two announcements and one list end", 3, list.getCount());
    }

    @Test
    public void refreshNotificationsTwiceAfterAnEmptyStart() {
        // This account starts with no notifications.
        login("13300000000", "123456");
        toBackground();
        Activity center = start(AccountMsgActivity.class, null);
        ListView notices = page(center, NotificationFragment.class).findViewById(R.id.lv_announce_act);
        PtrFrameLayout frame = page(center, NotificationFragment.class).findViewById(R.id.rl_act_parent);
        push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, "a1", "新活动", "夏日充电季开始了", "{\"type\":\"activity\",\"id\":1}");
        frame.autoRefresh();
        // Counted right after autoRefresh without waiting, so the pull must show the new message
        // at once.
        assertEquals(1, notices.getCount());
        push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, "a2", "新活动", "秋季充电季开始了", "{\"type\":\"activity\",\"id\":2}");
        frame.autoRefresh();
        assertEquals("the second pull refreshes too", 2, notices.getCount());
    }
}
