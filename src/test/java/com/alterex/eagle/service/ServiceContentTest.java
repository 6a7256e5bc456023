/*
 * Drives two service screens as a user would, through the helpers of UserTestCase. After signing
 * in, buying a bus ticket must show a ticket number. On the events screen, each of the three tabs
 * must list the expected count and first titles, and tapping the third ongoing event must open a
 * detail screen that shows one picture and the same title.
 */
package com.alterex.eagle.service;

import android.app.Activity;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.alterex.eagle.R;
import com.alterex.eagle.frgaments.service.ClosedFragement;
import com.alterex.eagle.frgaments.service.NotStartFragement;
import com.alterex.eagle.frgaments.service.ProcessingFragement;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** The bus ticket, browsing events and reading one. */
public class ServiceContentTest extends UserTestCase {

    @Test
    public void buyBusTicket() {
        login();
        Activity bus = start(BusCaptainActivity.class, null);
        click(bus, R.id.btn_buy_bus_ticket);
        // waitText matches a substring of all visible texts joined together, so only the fixed
        // start of the ticket number is checked and any suffix passes.
        waitText(bus, "车票号：BT");
    }

    /**
     * row first scrolls the list to the position and idles, so a row that was off screen still has
     * a view; the test fails when no view exists at that position.
     */
    private static String title(ListView list, int position) {
        return ((TextView) row(list, position).findViewById(R.id.tv_act_title)).getText().toString();
    }

    @Test
    public void browseEventsAndReadOne() {
        Activity acts = start(ActsActivity.class, null);
        ListView processing = page(acts, ProcessingFragement.class).findViewById(R.id.lv_announce_act);
        // The count is awaited because the list fills only after the events load; four items must
        // arrive, though only the first three titles are compared.
        waitUntil("events going on", () -> processing.getCount() == 4);
        assertEquals("车主专享洗车 人民广场站开业 夏日充电季", title(processing, 0) + " " + title(processing, 1) + " " + title(processing, 2));
        click(acts, R.id.rb_acts_notstart);
        ListView coming = page(acts, NotStartFragement.class).findViewById(R.id.lv_announce_act);
        waitUntil("events to come", () -> coming.getCount() == 2);
        assertEquals("新年充电节", title(coming, 0));
        click(acts, R.id.rb_acts_closed);
        ListView closed = page(acts, ClosedFragement.class).findViewById(R.id.lv_announce_act);
        waitUntil("events over", () -> closed.getCount() == 2);
        assertEquals("国庆充电狂欢", title(closed, 0));

        // The test returns to the first tab before tapping a row of the list that belongs to that
        // tab.
        click(acts, R.id.rb_acts_processing);
        row(processing, 2).findViewById(R.id.ll_act_lists).performClick();
        Activity detail = next(ActsDetailsAct.class);
        GridView photos = view(detail, R.id.gv_act_detail);
        waitUntil("the event's pictures", () -> photos.getAdapter() != null && photos.getCount() == 1);
        // Position 2 was asserted above to be this same title, so a match shows the detail opened
        // for the tapped row.
        assertEquals("夏日充电季", ((TextView) detail.findViewById(R.id.gl_title)).getText().toString());
    }
}
