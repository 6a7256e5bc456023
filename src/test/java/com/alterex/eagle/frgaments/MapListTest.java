/*
 * Checks the map screen's list mode, opened from the title bar's right button: rows ordered by
 * distance with the nearest marked as the recent station, a row opening its details, the way back
 * to the map, paging by pulling up at the end, and switching from best-rated back to smart sort. A
 * page holds 10 stations; the second page brings one more and ends paging.
 */
package com.alterex.eagle.frgaments;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.alterex.eagle.R;
import com.alterex.eagle.activities.MainActivity;
import com.alterex.eagle.details.NewParkDetailsAct;
import com.alterex.eagle.model.ParkBatt;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The nearby stations as a list, nearest first, a page at a time. */
public class MapListTest extends MapTestCase {

    @Test
    public void listsTheNearestFirstAndOpensAStation() {
        MainActivity act = startMap();
        act.findViewById(R.id.gl_right).performClick();
        // At least a full first page of 10 rows must load.
        waitUntil("the list", () -> stations(act.findViewById(R.id.find_park_list)).size() >= 10);
        ListView list = act.findViewById(R.id.find_park_list);
        List<ParkBatt.ParkItem> rows = stations(list);
        assertEquals("人民广场充电站", rows.get(0).name);
        // Distances never decrease; equal neighbours pass.
        for (int i = 1; i < rows.size(); i++) {
            assertTrue(rows.get(i - 1).current_distance <= rows.get(i).current_distance);
        }
        // The nearest row is marked as the recent station and opens its details.
        View first = list.getAdapter().getView(0, null, list);
        assertEquals(View.VISIBLE, first.findViewById(R.id.tv_park_state).getVisibility());
        first.findViewById(R.id.ll_park_detail).performClick();
        Intent details = nextStarted();
        assertEquals(NewParkDetailsAct.class.getName(), details.getComponent().getClassName());
        // Details get the row's id and the parklist flag that marks where they were opened from.
        assertEquals(rows.get(0).id, details.getIntExtra("edconstants.extra.message.what", 0));
        assertEquals("parklist", details.getStringExtra("flags"));

        // The map button hides the list and brings back the map's charge button.
        act.findViewById(R.id.ibtn_park_map).performClick();
        assertEquals(View.GONE, list.getVisibility());
        assertEquals(View.VISIBLE, act.findViewById(R.id.ibtn_charge_bg).getVisibility());
    }

    @Test
    public void pullingUpAtTheEndLoadsTheNextPageUntilThereIsNoMore() {
        MainActivity act = startMap();
        act.findViewById(R.id.gl_right).performClick();
        // Exactly 10 rows is one full page.
        waitUntil("the first page", () -> stations(act.findViewById(R.id.find_park_list)).size() == 10);
        ListView list = act.findViewById(R.id.find_park_list);
        // Pulling up loads more only once the list is scrolled to its end.
        scrollToEnd(list);
        pullUp(act.findViewById(R.id.rl_slide_parent));
        // The second page brings one station, for 11 rows.
        waitUntil("the second page", () -> stations(list).size() == 11);
        List<Integer> ids = new ArrayList<>();
        // Each id is listed once, so the second page repeats no row from the first.
        for (ParkBatt.ParkItem row : stations(list)) {
            assertTrue(row.id + " listed once", !ids.contains(row.id));
            ids.add(row.id);
        }
        // Fewer than a page came: the list ends with its blank footer and no further pull loads.
        assertEquals(1, list.getFooterViewsCount());
        // After the waits, a further pull must leave the count at 11.
        idleFor(1000);
        pullUp(act.findViewById(R.id.rl_slide_parent));
        idleFor(1000);
        assertEquals(11, stations(list).size());
    }

    @Test
    public void smartSortAfterTheBestRatedListsTheNearestFirstAgain() {
        MainActivity act = startMap();
        act.findViewById(R.id.gl_right).performClick();
        waitUntil("the list", () -> stations(act.findViewById(R.id.find_park_list)).size() >= 10);
        ListView list = act.findViewById(R.id.find_park_list);
        // The third choice sorts by rating, which moves People's Square off the top.
        sortBy(act, R.id.filter_rb_three);
        waitUntil("the best rated first", () -> !stations(list).isEmpty() && !"人民广场充电站".equals(stations(list).get(0).name));
        // The first choice, smart sort, puts the nearest station back at the top.
        sortBy(act, R.id.filter_rb_one);
        waitUntil("the nearest first", () -> !stations(list).isEmpty() && "人民广场充电站".equals(stations(list).get(0).name));
    }

    /** Opens the filter bar's sort tab and picks this choice. */
    private static void sortBy(MainActivity act, int choice) {
        View bar = act.findViewById(R.id.fv);
        bar.findViewById(R.id.rl_sort_score).performClick();
        // The choices are clickable only once their panel is visible.
        waitUntil("the sort choices", () -> bar.findViewById(R.id.ll_rg).getVisibility() == View.VISIBLE);
        bar.findViewById(choice).performClick();
    }
}
