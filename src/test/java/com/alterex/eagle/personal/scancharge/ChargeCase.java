package com.alterex.eagle.personal.scancharge;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.alterex.eagle.PageViewURL;
import com.alterex.eagle.personal.WalletCase;
import com.alterex.eagle.model.ChargeOrders;
import com.google.gson.Gson;
import com.alterex.eagle.tools.StringUtils;

import backend.Backend;

import org.json.JSONObject;
import org.junit.Before;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The charging area's test base: the wallet base's login and screens, with charges made by request and the charging screens' helpers. */
public abstract class ChargeCase extends WalletCase {

    /** The lines the connecting overlay showed, in order, while the last screen run by forResult was up. */
    protected final List<String> shown = new ArrayList<>();

    /** The requests that reached the server started by failing, each as its path and query. */
    protected final List<String> asked = new java.util.concurrent.CopyOnWriteArrayList<>();

    /** In place of the backend, a server on its address that answers every request with HTTP 500 and notes it in asked; stop it when done. */
    protected com.sun.net.httpserver.HttpServer failing() throws java.io.IOException {
        Backend.stop();
        com.sun.net.httpserver.HttpServer server = com.sun.net.httpserver.HttpServer.create(
                new java.net.InetSocketAddress("127.0.0.1", Integer.getInteger("backend.port", 80)), 50);
        server.createContext("/", ex -> {
            asked.add(ex.getRequestURI().toString());
            ex.sendResponseHeaders(500, -1);
            ex.close();
        });
        server.start();
        return server;
    }

    /** How many of the requests in asked contain this text. */
    protected int asked(String text) {
        return (int) asked.stream().filter(u -> u.contains(text)).count();
    }

    /** Once the answers already on their way have come in, nothing more that contains this text is asked for. */
    protected void assertAskedNoMore(String text) throws InterruptedException {
        idleFor(1500);
        Thread.sleep(500);
        idleFor(1500);
        int before = asked(text);
        idleFor(3000);
        Thread.sleep(500);
        assertEquals(before, asked(text));
    }

    /** Frames come as the clock moves, so a screen's endless animation (the map's charging button) does not hold the looper. */
    @Before
    public void pauseFrames() {
        ShadowChoreographer.setPaused(true);
    }

    /** Lets this many seconds pass on the main looper, a second at a time, answers arriving between them. */
    protected static void seconds(int n) {
        for (int i = 0; i < n; i++) {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
            idleFor(50);
        }
    }

    /** A car charge running on this pile (id, pin code), started with Tom's pay password and polled until it charges. */
    protected JSONObject charging(int pile) {
        JSONObject record = call(PageViewURL.CHARGE_START, true, "pid", pile, "sid", 1, "pincode", "1234",
                "record_source", "app", "payment_method", "wallet", "password", StringUtils.getMD5("123456"));
        for (int i = 0; i < 3 && !"充电中".equals(record.optString("state")); i++) {
            record = call(PageViewURL.CHARGE_SINGLE, false, "id", record.optInt("id"));
        }
        assertEquals("充电中", record.optString("state"));
        return record;
    }

    /** A charge booked on this car pile, to start in an hour and end an hour later. */
    protected JSONObject booked(int pile) {
        java.text.SimpleDateFormat format = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return call(PageViewURL.CHARGE_ON_TIME, true, "pid", pile, "sid", 1, "pincode", "1234", "record_source", "app",
                "quantity", 0, "password", StringUtils.getMD5("123456"),
                "charge_start_time", format.format(new java.util.Date(System.currentTimeMillis() + 3600_000)),
                "charge_end_time", format.format(new java.util.Date(System.currentTimeMillis() + 7200_000)));
    }

    /** A car charge on this pile that ran a second and ended, its order left unpaid. */
    protected JSONObject endedUnpaid(int pile) {
        JSONObject record = charging(pile);
        try {
            Thread.sleep(1200);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
        call(PageViewURL.CHARGE_END, true, "rid", record.optInt("id"), "pid", pile);
        for (int i = 0; i < 3 && !"已完成".equals(record.optString("state")); i++) {
            record = call(PageViewURL.CHARGE_SINGLE, false, "id", record.optInt("id"));
        }
        assertEquals("待付款", record.optString("order_state"));
        return record;
    }

    /** A record as the screens hand it on (the map and the order lists put it under edconstants.extra.charge). */
    protected static ChargeOrders.ChargeOrder order(JSONObject record) {
        return new Gson().fromJson(record.toString(), ChargeOrders.ChargeOrder.class);
    }

    /** Runs a screen started for a result until it finishes, and hands its result back to the one that started it. */
    protected <T extends Activity> T forResult(Activity parent, Class<T> type) {
        Intent intent = started(type);
        T child = open(type, intent);
        shown.clear();
        waitUntil(type.getSimpleName() + " to finish", () -> {
            TextView line = child.findViewById(com.alterex.eagle.R.id.tv_linking);
            if (line != null && !shown.contains(line.getText().toString().replaceAll("\\(\\d+\\)", ""))) {
                shown.add(line.getText().toString().replaceAll("\\(\\d+\\)", ""));
            }
            return child.isFinishing();
        });
        return result(parent, intent, child);
    }

    /** Hands the result of a finished screen, started with this intent, back to the screen that started it. */
    protected static <T extends Activity> T result(Activity parent, Intent intent, T child) {
        shadowOf(parent).receiveResult(intent, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        return child;
    }

    /** Types the six digits of the pay password into the pay password view shown on the screen. */
    protected static void typePayPassword(Activity a, String digits) {
        android.widget.EditText field = a.findViewById(com.alterex.eagle.R.id.edt_pwd_edit_simple);
        for (char c : digits.toCharArray()) field.append(String.valueOf(c));
    }

    /** Clicks the shown view of the screen that carries this text. */
    protected static void click(Activity a, String text) {
        click(a.getWindow().getDecorView(), text);
    }

    /** Clicks the text as a finger does: the tap goes to the first view under it that takes clicks. */
    protected static void click(View root, String text) {
        View v = withText(root, text);
        if (v == null) throw new AssertionError("no " + text + " in " + texts(root));
        while (!v.hasOnClickListeners() && v.getParent() instanceof View && v != root) v = (View) v.getParent();
        v.performClick();
    }

    protected static void click(Activity a, int id) {
        view(a, id).performClick();
    }

    /** The dialog on top, with its texts. */
    protected static Dialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? d : null;
    }

    protected static String dialogTexts() {
        Dialog d = dialog();
        return d == null ? "" : texts(d.getWindow().getDecorView());
    }

    /** Presses the button of the dialog on top that carries this text. */
    protected static void press(String button) {
        View[] v = new View[1];
        try {
            waitUntil("a dialog with " + button, () -> dialog() != null && (v[0] = withText(dialog().getWindow().getDecorView(), button)) != null);
        } catch (AssertionError e) {
            throw new AssertionError("no button " + button + " in dialog: " + dialogTexts());
        }
        v[0].performClick();
    }

    /** Picks an item of the single-choice dialog on top and confirms it. */
    protected static void choose(int item) {
        android.app.AlertDialog d = (android.app.AlertDialog) dialog();
        if (d == null) throw new AssertionError("no choice dialog");
        shadowOf(d).clickOnItem(item);
        d.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
    }
}
