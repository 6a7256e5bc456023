/*
 * Covers the company side: each case logs in as a company, often starts a charge on pile 101
 * through the backend first, then drives the company home tabs, scan-to-charge with its daily
 * quota, the park list with its keyword search and pull-to-refresh, and the charge records.
 * charging leaves a record in the charging state; scan takes the intent the home just fired and
 * rebuilds the scanner with a scanned code. The last case reuses one record's row view for another
 * to check that an order in no known state does nothing when tapped.
 */
package com.alterex.eagle.company;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alterex.eagle.PageViewURL;
import com.alterex.eagle.R;
import com.alterex.eagle.company.fragment.CompanyChargingFragment;
import com.alterex.eagle.company.fragment.CompanyRecentParkFragment;
import com.alterex.eagle.model.ChargeOrders;
import com.alterex.eagle.personal.AccountMsgAct;
import com.alterex.eagle.personal.scancharge.ChargeStyleFunction;
import com.alterex.eagle.personal.scancharge.OrderDetailsActivity;
import com.alterex.eagle.personal.scancharge.ScanChargeAct;
import com.alterex.eagle.service.UserTestCase;

import backend.Backend;
import in.srain.cube.views.ptr.PtrFrameLayout;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Company home, the company's parks and their search, and its charge records. */
public class CompanyHomeTest extends UserTestCase {

    /** A charge the employee started on this pile (as the charge screen requests it), polled until it charges. */
    private static void charging(int pile) {
        // CHARGE_START returns the new record; the loop then re-reads it by id until its state is
        // charging.
        JSONObject record = call(PageViewURL.CHARGE_START, true, "pid", pile, "sid", 1, "pincode", "1234", "record_source", "app");
        // At most three polls, and none if the start response already reports charging; the assert
        // below fails the case if it never does.
        for (int i = 0; i < 3 && !"充电中".equals(record.optString("state")); i++) {
            record = call(PageViewURL.CHARGE_SINGLE, false, "id", record.optInt("id"));
        }
        assertEquals("充电中", record.optString("state"));
    }

    @Test
    public void companyHome() {
        loginCompany("ACME 新能源", "acme01");
        charging(101);
        Activity home = start(CompanyHomeActivity.class, null);
        // This company's home shows an unlimited daily quota.
        waitText(home, "无限制");
        // The charging tab's count of 1 is the charge started above.
        waitText(home, "充电中(1)");
        // Both fragments use the same list id, so page() scopes the lookup to the fragment that
        // owns it.
        ListView now = page(home, CompanyChargingFragment.class).findViewById(R.id.lv_announce_act);
        waitUntil("the current charge", () -> now.getAdapter() != null && now.getCount() == 1);
        click(home, R.id.rb_company_park);
        ListView parks = page(home, CompanyRecentParkFragment.class).findViewById(R.id.lv_announce_act);
        waitUntil("recent parks", () -> parks.getAdapter() != null && parks.getCount() > 0);
        assertEquals("人民广场充电站", ((TextView) row(parks, 0).findViewById(R.id.tv_park_name)).getText().toString());
        // The message entry opens the account messages screen.
        click(home, R.id.rl_new_msg);
        next(AccountMsgAct.class);
        // Start-charge fires the scanner; scan() below consumes that intent and builds the screen.
        click(home, R.id.rl_start_charge);
        ScanChargeAct scan = scan("http://api.example/qr/P0001");
        // The scanner shows the same unlimited quota the home showed.
        waitText(scan, "当日剩余可用电量无限制");
        ChargeStyleFunction style = next(ChargeStyleFunction.class);
        // The COMPANY flag set by the home must survive the scanner into the charge style screen.
        assertTrue(style.getIntent().getBooleanExtra("COMPANY", false));
    }

    /** The scan screen the home opened, its camera seeing this code. */
    private static ScanChargeAct scan(String code) {
        // getNextStartedActivity removes the intent from the queue, so later checks of started
        // activities don't see it.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ScanChargeAct.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getBooleanExtra("COMPANY", false));
        // SCAN_CODE stands in for the camera's result; setup() runs the activity through create,
        // start and resume.
        return Robolectric.buildActivity(ScanChargeAct.class, intent.putExtra("SCAN_CODE", code)).setup().get();
    }

    @Test
    public void dailyQuotaUsedUp() {
        loginCompany("速达物流", "swift01");
        charging(101);
        // 60 kW for 3 s is 60 × 3 / 3600 = 0.05 kWh, so the quota is exactly used up.
        Backend.passTime(3); // 0.05 kWh of the company's daily quota at 60 kW
        Activity home = start(CompanyHomeActivity.class, null);
        // Shows 0.00 left of the 0.05 daily quota.
        waitText(home, "0.00/0.05度");
        click(home, R.id.rl_start_charge);
        ScanChargeAct scan = scan("http://api.example/qr/P0002");
        waitText(scan, "当日剩余可用电量0.00度");
        ChargeStyleFunction style = next(ChargeStyleFunction.class);
        // Charge-now starts an activity for result; forResult captures it and result() hands its
        // answer back to the style screen once it finishes.
        click(style, R.id.ll_charge_now);
        Activity start = forResult(style);
        waitUntil("the start's answer", start::isFinishing);
        result(style, start);
        // The refusal appears as a dialog, and no further screen is started.
        assertTrue(dialogTexts(), dialogTexts().contains("今日可用电量已用完"));
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
    }

    @Test
    public void companyParksAndSearch() {
        loginCompany("ACME 新能源", "acme01");
        Activity list = start(CompanyParkListActivity.class, null);
        ListView parks = view(list, R.id.lv_company_park_list);
        waitUntil("the company's parks", () -> parks.getAdapter() != null && parks.getCount() > 0);
        assertEquals("人民广场充电站", ((TextView) row(parks, 0).findViewById(R.id.tv_park_name)).getText().toString());
        // The title bar's right button opens the company park search.
        click(list, R.id.gl_right);
        Activity search = next(SearchCompanyActivity.class);
        EditText field = view(search, R.id.et_search_des);
        field.setText("陆家嘴");
        // The search runs from the keyboard's search action, which opens the result screen.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Activity result = next(SearchCompanyResultActivity.class);
        ListView found = view(result, R.id.lv_company_park_list);
        waitUntil("found parks", () -> found.getAdapter() != null && found.getCount() > 0);
        assertEquals("陆家嘴中心充电站", ((TextView) row(found, 0).findViewById(R.id.tv_park_name)).getText().toString());
    }

    @Test
    public void searchResultRefresh() {
        loginCompany("ACME 新能源", "acme01");
        // The result screen is opened directly with its keyword extra.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchCompanyResultActivity.class).putExtra("keyword", "陆家嘴");
        Activity result = Robolectric.buildActivity(SearchCompanyResultActivity.class, intent).setup().get();
        ListView found = view(result, R.id.lv_company_park_list);
        waitUntil("found parks", () -> found.getAdapter() != null && found.getCount() > 0);
        Object before = found.getAdapter();
        int rows = found.getCount();
        ((PtrFrameLayout) view(result, R.id.ptr_layout)).autoRefresh();
        // The wait ends on a new adapter or a changed count; the assert then demands the same
        // count, so only a new adapter lets the case pass.
        waitUntil("the refresh", () -> found.getAdapter() != before || found.getCount() != rows);
        assertEquals(rows, found.getCount());
    }

    @Test
    public void chargeRecords() {
        loginCompany("ACME 新能源", "acme01");
        charging(101);
        Activity records = start(CompanyChargeListActivity.class, null);
        ListView list = view(records, R.id.lv_company_charge);
        waitUntil("the records", () -> list.getAdapter() != null && list.getCount() > 0);
        assertTrue(texts(records).contains("人民广场充电站"));
        assertTrue(texts(records).contains("充电中"));
        // The row's click area opens the order details, still flagged as a company order.
        row(list, 0).findViewById(R.id.rl_parent_click).performClick();
        Activity detail = next(OrderDetailsActivity.class);
        assertTrue(detail.getIntent().getBooleanExtra("COMPANY", false));
    }

    @Test
    public void bookingOfNoKnownStateOnAReusedRowAsksNothing() {
        loginCompany("ACME 新能源", "acme01");
        charging(101);
        // Stops the running charge so the pile is free for the booking below.
        call(PageViewURL.STOP_CHARGE_FORCE, true, "force_type", "stop");
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // Books pile 101 from one to two hours ahead, with quantity 0; the times use the device's
        // default time zone.
        call(PageViewURL.CHARGE_ON_TIME, true, "pid", 101, "sid", 1, "pincode", "1234", "record_source", "app", "quantity", 0,
                "charge_start_time", format.format(new Date(System.currentTimeMillis() + 3600_000)),
                "charge_end_time", format.format(new Date(System.currentTimeMillis() + 7200_000)));
        Activity records = start(CompanyChargeListActivity.class, null);
        ListView list = view(records, R.id.lv_company_charge);
        // Two records: the stopped charge and the booking, with footers excluded from the count.
        waitUntil("both records", () -> list.getAdapter() != null && list.getCount() - list.getFooterViewsCount() == 2);
        // the booking as a server sends one that charges by time: it matches none of the row's states
        ((ChargeOrders.ChargeOrder) list.getAdapter().getItem(0)).timing_mode = 2;
        // the list hands the ended record's row, whose option is to comment, to the booking
        View row = list.getAdapter().getView(0, list.getAdapter().getView(1, null, list), list);
        // Tapping the reused row's comment option must open no screen and show no dialog.
        row.findViewById(R.id.item_order_details_discuss).performClick();
        // 100 ms of idle time lets any posted reaction to the click run before the checks.
        idleFor(100);
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
        assertEquals("", dialogTexts());
    }
}
