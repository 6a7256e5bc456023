package com.alterex.eagle.personal;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.alterex.eagle.AppTestCase;
import com.alterex.eagle.PageViewURL;
import com.alterex.eagle.R;
import com.alterex.eagle.http.task.DjHttpRespHandler;
import com.alterex.eagle.http.task.TaskMgr;
import com.alterex.eagle.personal.coupon.MyOrderActivity;
import com.alterex.eagle.tools.UserUtils;
import backend.TestBackend;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/** The wallet area's test base: a user logged in through the app's LOGIN request, screens started, followed and clicked. */
public abstract class WalletCase extends AppTestCase {

    protected Application app;

    /** Logs in as the login screen does: the LOGIN request, then UserUtils stores the answer. */
    protected void login(String phone, String password) {
        app = RuntimeEnvironment.getApplication();
        UserUtils.saveUserToSp("{}");
        RequestParams params = new RequestParams();
        params.put("device_type", "android");
        params.put("phone", phone);
        params.put("password", password);
        TaskMgr.doPost(app, PageViewURL.LOGIN, params, new DjHttpRespHandler(false) {
            @Override
            public void onSuccess(String result) {
                try {
                    UserUtils.saveUserToSp(new JSONObject(result).getJSONArray("items").getJSONObject(0).toString());
                } catch (Exception e) {
                    throw new IllegalStateException(result, e);
                }
            }
        });
        waitUntil("login", () -> !UserUtils.loadUserFromSp().isAny());
    }

    protected <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent.setClass(app, type)).setup().get();
    }

    /** Opens the buy record and leaves it by its back button, which tells the screens that list purchases to reload. */
    protected void leaveTheBuyRecord() {
        click(open(MyOrderActivity.class, new Intent().putExtra("empty", "record")), R.id.gl_left);
    }

    /**
     * Runs the Ping++ stand-in that the caller started for a result and hands its answer back (always unpaid);
     * with {@code paid}, the test answers "success" instead and the backend books the order paid, as Ping++ would.
     */
    protected void pay(Activity caller, boolean paid) {
        pay(caller, paid, paid);
    }

    /** As {@link #pay(Activity, boolean)}; {@code success} alone: the answer says success but nothing was paid. */
    protected void pay(Activity caller, boolean success, boolean paid) {
        Intent charge = started(com.alterex.eagle.wxapi.WXPayEntryActivity.class);
        Activity ping = Robolectric.buildActivity(com.alterex.eagle.wxapi.WXPayEntryActivity.class, charge).setup().get();
        Intent answer = shadowOf(ping).getResultIntent();
        if (paid) {
            TestBackend.pay(charge.getStringExtra("com.pingplusplus.android.PaymentActivity.CHARGE"));
        }
        if (success) {
            answer.putExtra("pay_result", "success");
        }
        shadowOf(caller).receiveResult(charge, shadowOf(ping).getResultCode(), answer);
        idleFor(100);
    }

    protected static void click(View root, int id) {
        root.findViewById(id).performClick();
        idleFor(100);
    }

    /** Taps row `position` of the list view `id`. */
    protected static void row(Activity a, int id, int position) {
        row((AdapterView<?>) view(a, id), position);
    }

    protected static void row(AdapterView<?> list, int position) {
        waitUntil("rows in list", () -> list.getAdapter() != null && list.getAdapter().getCount() > position);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        idleFor(100);
    }

    /** The texts of every row of the list view `id`, once it has `count` rows at least. */
    protected static String rows(Activity a, int id, int count) {
        return rows(view(a, id), count);
    }

    protected static String rows(AdapterView<?> list, int count) {
        waitUntil(count + " rows in list", () -> list.getAdapter() != null && list.getAdapter().getCount() >= count);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) out.add(texts(list.getAdapter().getView(i, null, list)));
        return String.join(" / ", out);
    }

    /** Taps the view `id` in row `position` of the list, as bound by its adapter. */
    protected static void clickInRow(AdapterView<?> list, int position, int id) {
        rows(list, position + 1);
        list.getAdapter().getView(position, null, list).findViewById(id).performClick();
        idleFor(100);
    }

    /** Types digits on the app's pay-password keyboard found under root, one key at a time. */
    protected static void keys(View root, String digits) {
        EditText keyboard = root.findViewById(R.id.edt_pwd_edit_simple);
        for (char c : digits.toCharArray()) keyboard.setText(String.valueOf(c));
        idleFor(500);
    }

    /** Taps the button of the dialog shown last that reads `text`. */
    protected static void press(String text) {
        waitUntil("a dialog", () -> dialog() != null && dialog().isShowing());
        View button = find(dialog().getWindow().getDecorView(), text);
        if (button == null) throw new AssertionError("no \"" + text + "\" in " + texts(dialog().getWindow().getDecorView()));
        button.performClick();
        idleFor(100);
    }

    /** Fills a delivery address on the address screen (the first district of the list) and saves it. */
    protected void fillAddress(com.alterex.eagle.personal.card.DeliveryAddressAct address) {
        type(address, R.id.et_recipient, "Tom");
        type(address, R.id.et_tel, "13800000000");
        type(address, R.id.et_address, "人民大道1号");
        click(address, R.id.tv_pcd);
        com.alterex.eagle.personal.card.PcdListAct pcd = next(com.alterex.eagle.personal.card.PcdListAct.class);
        for (int level = 0; level < 3; level++) row(pcd, R.id.lv_province, 0);
        result(address, pcd);
        click(address, R.id.bt_continue);
    }

    /** The visible texts under a view, joined with " | ". */
    protected static String texts(View view) {
        List<String> into = new ArrayList<>();
        collect(view, into);
        return String.join(" | ", into);
    }

    private static void collect(View view, List<String> into) {
        // a view shows when it and its parents are visible (a list row built for the test has no window yet)
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            into.add(((TextView) view).getText().toString().replace('\n', ' '));
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            collect(((ViewGroup) view).getChildAt(i), into);
        }
    }

    protected static String texts(Activity a) {
        return texts(a.getWindow().getDecorView());
    }

    /** Waits until the activity shows the given text. */
    protected static void waitText(Activity a, String text) {
        waitUntil("\"" + text + "\" on " + a.getClass().getSimpleName(), () -> texts(a).contains(text));
    }
}
