/*
 * Drives the map's filter screen as a user would and checks which stations the map then shows.
 * openFilter presses the filter button and returns the intent it started, and launch builds
 * FilterActivity from that intent. The test then picks grid items, an operator, a range or a city,
 * and answer waits for the screen to close and hands its result back to the map. onScreen reads
 * the station ids behind the map's markers after zoomOut has widened the view, so assertions
 * compare sorted id sets. drag and touch build raw motion events with rising timestamps.
 */
package com.alterex.eagle.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

import com.alterex.eagle.R;
import com.alterex.eagle.frgaments.MapTestCase;
import com.amap.api.maps.AMap;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Set;
import java.util.TreeSet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Filtering the map's stations and choosing a city. */
public class FilterActivityTest extends MapTestCase {

    /**
     * Stations 1 and 2 are both on the map before filtering, so the later absence of 2 comes from
     * the filter and not from a view that never showed it.
     */
    @Test
    public void showsOnlyTheStationsOfTheChosenOperatorFeeAndPileType() {
        MainActivity main = startMap();
        AMap map = map(main);
        zoomOut(main);
        waitUntil("the stations around", () -> onScreen(map).containsAll(java.util.Arrays.asList(1, 2)));

        FilterActivity filter = launch(openFilter(main));
        clickItem(filter, R.id.gv_charge_type, "快充（直流）");
        clickItem(filter, R.id.gv_stop_cost, "停车收费");
        onlyOperator(filter, "鹰眼充电");
        assertEquals("鹰眼充电", text(filter, R.id.tv_business_serve));
        filter.findViewById(R.id.btn_confirm).performClick();
        answer(main, filter);

        // Of the nearby ones only People's Square is the own operator's, with fast piles and paid parking.
        waitUntil("the filtered map", () -> !onScreen(map).contains(2) && onScreen(map).contains(1));
        // Zooming out again after the redraw lets any station the filter kept just outside the
        // view appear, so the exact set can be checked.
        zoomOut(main);
        assertEquals("[1]", onScreen(map).toString());
    }

    @Test
    public void aRangeOfOneKilometreKeepsOnlyTheNearest() {
        MainActivity main = startMap();
        AMap map = map(main);
        zoomOut(main);
        waitUntil("the stations around", () -> onScreen(map).containsAll(java.util.Arrays.asList(1, 2)));
        FilterActivity filter = launch(openFilter(main));
        // The slider is let go a little past its first stop: it snaps there.
        View slider = filter.findViewById(R.id.sb_progress);
        // The gesture starts near the slider's right end and is let go at 30% of its width.
        drag(slider, slider.getWidth() * 0.3f);
        assertEquals("站点查看范围   1km", text(filter, R.id.scope_info));
        filter.findViewById(R.id.btn_confirm).performClick();
        answer(main, filter);
        waitUntil("the filtered map", () -> !onScreen(map).contains(2) && onScreen(map).contains(1));
        zoomOut(main);
        assertEquals("[1]", onScreen(map).toString());
    }

    /**
     * Free parking together with that one operator matches nothing, so the map says so by toast
     * and, even zoomed out, shows no station.
     */
    @Test
    public void aFilterNoStationMatchesLeavesTheMapEmptyAndSaysSo() {
        MainActivity main = startMap();
        AMap map = map(main);
        FilterActivity filter = launch(openFilter(main));
        clickItem(filter, R.id.gv_stop_cost, "停车免费");
        onlyOperator(filter, "城市能源");
        filter.findViewById(R.id.btn_confirm).performClick();
        answer(main, filter);
        // 城市能源 has no station with free parking.
        waitUntil("the answer", () -> "附近暂无充电站".equals(ShadowToast.getTextOfLatestToast()));
        zoomOut(main);
        assertEquals("[]", onScreen(map).toString());
    }

    /** Picks this operator alone in the filter's operator choice (not all operators, then only this one). */
    private static void onlyOperator(FilterActivity filter, String operator) {
        filter.findViewById(R.id.rl_business_serve).performClick();
        // The choice is a panel inside FilterActivity rather than a dialog, so the wait reads its
        // visibility. The 100 ms idle lets the s_hot press take effect before the operator is
        // tapped.
        waitUntil("the operator choice", () -> view(filter, R.id.whole_pop_layout).getVisibility() == View.VISIBLE);
        filter.findViewById(R.id.s_hot).performClick();
        idleFor(100);
        clickItem(filter, R.id.gv_servic_firm, operator);
        filter.findViewById(R.id.tv_confirm).performClick();
    }

    /**
     * The city screen is asked for with charging_pile set to car. Picking a city closes it and
     * names the city on the filter, confirming moves the map to that city's stations, and
     * relocating later offers to switch back to the located city.
     */
    @Test
    public void picksACityByItsIndexLetterThenSwitchesBackToTheLocatedOne() {
        MainActivity main = startMap();
        AMap map = map(main);
        FilterActivity filter = launch(openFilter(main));
        assertEquals("全国", text(filter, R.id.tv_city_info));
        filter.findViewById(R.id.rl_city_info).performClick();
        Intent cityAsked = nextStarted();
        assertEquals("car", cityAsked.getStringExtra("charging_pile"));
        CityActivity city = launch(cityAsked);
        RecyclerView rv = view(city, R.id.rv);
        // Seven rows in all: three come ahead of the four city rows that the next comment lists.
        waitUntil("the cities", () -> rv.getAdapter().getItemCount() == 3 + 4);
        // The letters follow the located and hot groups: B(eijing) H(angzhou) N(anjing) S(hanghai).
        assertNull(cityRow(rv, "南京市"));
        View bar = city.findViewById(R.id.index_bar);
        // The touch lands midway in the sixth of seven equal bands of the index bar. The following
        // lookup finds Nanjing only if the list scrolled there, since it was absent before.
        touch(bar, bar.getHeight() * 5.5f / 7);
        idleFor(100);
        View nanjing = cityRow(rv, "南京市");
        assertNotNull("南京市 scrolled into view", nanjing);
        nanjing.performClick();
        assertTrue(city.isFinishing());
        idleFor(100);
        assertEquals("南京市", text(filter, R.id.tv_city_info));
        // Another city than the located one has no range to choose.
        assertEquals(View.GONE, filter.findViewById(R.id.rl_scope).getVisibility());
        filter.findViewById(R.id.btn_confirm).performClick();
        answer(main, filter);

        // A camera target north of latitude 31.5 shows the map has moved to the chosen city before
        // the ids are read.
        waitUntil("the Nanjing stations", () -> map.getCameraPosition().target.latitude > 31.5);
        zoomOut(main);
        assertTrue(onScreen(map).toString(), onScreen(map).containsAll(java.util.Arrays.asList(13, 14, 15)));
        assertTrue(onScreen(map).toString(), !onScreen(map).contains(1));

        // Back at People's Square, the map asks to switch to the located city (once the day's events were shown).
        main.findViewById(R.id.ibtn_activity).performClick();
        main.findViewById(R.id.ibtn_relocation).performClick();
        waitUntil("the city question", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertNotNull(withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "定位到您在上海市,是否切换至该城市?"));
        clickInDialog("切换");
        waitUntil("the Shanghai stations", () -> onScreen(map).contains(1));
        FilterActivity again = launch(openFilter(main));
        assertEquals("上海市", text(again, R.id.tv_city_info));
    }

    private static Intent openFilter(MainActivity main) {
        main.findViewById(R.id.ibtn_filter).performClick();
        Intent asked = nextStarted();
        assertEquals(FilterActivity.class.getName(), asked.getComponent().getClassName());
        return asked;
    }

    /** The filter screen closes with its choice, which goes back to the map. */
    private static void answer(MainActivity main, FilterActivity filter) {
        waitUntil("the filter's choice", filter::isFinishing);
        result(main, filter);
    }

    private static void zoomOut(MainActivity main) {
        for (int i = 0; i < 4; i++) {
            main.findViewById(R.id.ibtn_scale_desc).performClick();
            idleFor(300);
        }
    }

    /**
     * A TreeSet keeps the ids sorted and unique, so toString gives stable text such as "[1]" even
     * when several markers carry the same id.
     */
    private static Set<Integer> onScreen(AMap map) {
        Set<Integer> ids = new TreeSet<>();
        for (java.util.List<Integer> station : stations(map).values()) ids.addAll(station);
        return ids;
    }

    /** The row of the full city list (not the located or hot buttons) that shows this city. */
    private static View cityRow(RecyclerView rv, String name) {
        // Only rows currently laid out are children, so a city scrolled out of view gives null;
        // the city test relies on this to tell that the index bar scrolled.
        for (int i = 0; i < rv.getChildCount(); i++) {
            View row = rv.getChildAt(i);
            if (row.getId() == R.id.tv_city && withText(row, name) != null) return row;
        }
        return null;
    }

    private static void drag(View v, float x) {
        long t = SystemClock.uptimeMillis();
        float y = v.getHeight() / 2f;
        // Down near the right edge, a move through the middle, then to x, and up at x, 20 ms
        // apart, so the view sees one continuous gesture ending at x.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, v.getWidth() - 2, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, v.getWidth() / 2f, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x, y, 0));
    }

    private static void touch(View v, float y) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, v.getWidth() / 2f, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, v.getWidth() / 2f, y, 0));
    }

    /** Clicks the grid's item that shows this text, as a tap on it does. */
    private static void clickItem(Activity act, int grid, String text) {
        GridView gv = (GridView) act.findViewById(grid);
        // Like cityRow, this sees only laid-out items. performItemClick passes the position and id
        // as a tap would, and a text not found fails the test.
        for (int i = 0; i < gv.getChildCount(); i++) {
            if (withText(gv.getChildAt(i), text) != null) {
                gv.performItemClick(gv.getChildAt(i), i, gv.getItemIdAtPosition(i));
                return;
            }
        }
        throw new AssertionError(text + " not in the grid");
    }

    /**
     * A choice left by tapping the dim panel must be dropped. After picking the other operator and
     * leaving through the panel, reopening and confirming keeps the operator that was confirmed
     * before.
     */
    @Test
    public void anOperatorChoiceLeftByTheDimAreaIsNotTakenByTheNextConfirm() {
        MainActivity main = startMap();
        FilterActivity filter = launch(openFilter(main));
        onlyOperator(filter, "鹰眼充电");
        View choice = view(filter, R.id.whole_pop_layout);
        waitUntil("the choice closed", () -> choice.getVisibility() == View.GONE);
        filter.findViewById(R.id.rl_business_serve).performClick();
        waitUntil("the operator choice", () -> choice.getVisibility() == View.VISIBLE);
        clickItem(filter, R.id.gv_servic_firm, "城市能源");
        choice.performClick();
        waitUntil("the choice left", () -> choice.getVisibility() == View.GONE);
        filter.findViewById(R.id.rl_business_serve).performClick();
        waitUntil("the operator choice again", () -> choice.getVisibility() == View.VISIBLE);
        filter.findViewById(R.id.tv_confirm).performClick();
        assertEquals("鹰眼充电", text(filter, R.id.tv_business_serve));
    }
}
