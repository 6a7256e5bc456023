/*
 * Drives two share entry points as a signed-in user and expects each to report that WeChat is
 * missing. The first is the station details screen, through its top-right menu's share item and
 * then the friend option tapped by raw touch events. The second is the end screen of an unpaid
 * finished charge, whose moments button is clicked. The toast is reset between them so the second
 * check reads only the second toast.
 */
package com.alterex.eagle.personal.scancharge;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;

import com.alterex.eagle.R;
import com.alterex.eagle.details.NewParkDetailsAct;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Sharing a station or a finished charge to WeChat, which this device does not have. */
public class WeChatShareTest extends ChargeCase {

    @Test
    public void sharingAStationOrAChargeSaysWeChatIsNotInstalled() {
        login("13800000000", "123456");
        // As on any phone since Android 4: background data is on.
        shadowOf((android.net.ConnectivityManager) app.getSystemService(android.content.Context.CONNECTIVITY_SERVICE)).setBackgroundDataSetting(true);
        NewParkDetailsAct station = open(NewParkDetailsAct.class, new Intent().putExtra("edconstants.extra.message.what", 1)
                .putExtra("bikeOrCar", "car").putExtra("flags", "pager").putExtra("isrefresh", false));
        // Waits for the station name so that the menu acts on loaded details.
        waitUntil("the station", () -> "人民广场充电站".equals(((android.widget.TextView) view(station, R.id.park_details_position)).getText().toString()));
        click(station, R.id.gl_right);
        // The menu is a popup outside the activity's views, so its share item is found in the
        // popup's own content view.
        PopupWindow menu = shadowOf(app).getLatestPopupWindow();
        menu.getContentView().findViewById(R.id.ll_pw_share).performClick();
        View friend = view(station, R.id.tv_weixin_share_friend);
        assertEquals(true, friend.isShown());
        tap(station, friend);
        assertEquals("您还没有安装微信", ShadowToast.getTextOfLatestToast());

        JSONObject record = endedUnpaid(101);
        ChargeEndActivity end = open(ChargeEndActivity.class, new Intent().putExtra("chargingrecodeid", record.optInt("id")));
        ShadowToast.reset();
        click(end, R.id.tv_share_wx_circle);
        assertEquals("您还没有安装微信", ShadowToast.getTextOfLatestToast());
    }

    /** A finger on the view, as the screen gets it. */
    private static void tap(android.app.Activity a, View v) {
        int[] at = new int[2];
        v.getLocationOnScreen(at);
        // Aims at the view's centre: a view at (0, 100) that is 200 by 80 is hit at (100, 140).
        float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        a.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // The up event keeps down time t and comes 50 ms later. The idle that follows lets the
        // click the view posts on release run before the toast is read.
        a.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        idleFor(100);
    }
}
