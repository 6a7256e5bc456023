/*
 * Drives the main map through MapTestCase helpers: marker icons chosen by station state, the zoom
 * buttons, relocation to a spot set through the amap.location system property, the marker card
 * with its detail and navigation actions, and the switch to e-bike stations. The second case puts
 * two stations at one spot so they share a marker, opens them as an arc and checks that the arc
 * folds once a station is picked.
 */
package com.alterex.eagle.frgaments;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.alterex.eagle.R;
import com.alterex.eagle.activities.MainActivity;
import com.alterex.eagle.amap.navi.NaviRouteActivity;
import com.alterex.eagle.details.NewParkDetailsAct;
import com.alterex.eagle.view.map.ArcLayout;
import com.amap.api.maps.AMap;
import com.amap.api.maps.model.Marker;

import org.junit.Test;

import backend.TestBackend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Browsing the stations on the map. */
public class MapBrowseTest extends MapTestCase {

    @Test
    public void browsesStationsByStateZoomsRelocatesOpensTheCardAndSwitchesToBikes() {
        MainActivity act = startMap();
        AMap map = map(act);
        // People's Square: the own station there has free piles, so its marker is the green one.
        assertTrue(icon(marker(map, 1)), icon(marker(map, 1)).contains("site_mark_green"));

        // The zoom buttons move by whole levels from the truncated zoom: from 15.4, plus gives 16
        // and minus gives 15.
        float zoom = map.getCameraPosition().zoom;
        act.findViewById(R.id.ibtn_scale_add).performClick();
        idleFor(200);
        assertEquals((int) zoom + 1, map.getCameraPosition().zoom, 0);
        act.findViewById(R.id.ibtn_scale_desc).performClick();
        idleFor(200);
        assertEquals((int) zoom, map.getCameraPosition().zoom, 0);

        // The user has moved to Xinjiekou, Nanjing: relocating brings the map there, where one own station has
        // no free pile (red) and the other is being built.
        System.setProperty("amap.location", "32.0415,118.784,南京市");
        act.findViewById(R.id.ibtn_relocation).performClick();
        // Both Xinjiekou stations must have markers before their icons are checked.
        waitUntil("the Xinjiekou stations", () -> marker(map, 13) != null && marker(map, 14) != null);
        // The camera is centred on the new longitude to within 1e-6.
        assertEquals(118.784, map.getCameraPosition().target.longitude, 1e-6);
        assertTrue(icon(marker(map, 13)), icon(marker(map, 13)).contains("site_mark_red"));
        assertTrue(icon(marker(map, 14)), icon(marker(map, 14)).contains("site_mark_construction"));

        // A marker click fills the card; the address is the last field awaited before the checks.
        map.performMarkerClick(marker(map, 13));
        waitUntil("the marker card", () -> text(act, R.id.tv_park_address).equals("玄武区中山路1号"));
        assertEquals(View.VISIBLE, act.findViewById(R.id.fm_pager_item).getVisibility());
        assertEquals("新街口充电站", text(act, R.id.tv_park_name));
        assertEquals("空闲0个", text(act, R.id.tv_charge_extra));
        act.findViewById(R.id.rl_park_detail).performClick();
        Intent details = nextStarted();
        assertEquals(NewParkDetailsAct.class.getName(), details.getComponent().getClassName());
        // The details screen receives station 13's id under the message-what extra.
        assertEquals(13, details.getIntExtra("edconstants.extra.message.what", 0));
        // An open-range station asks before navigating.
        act.findViewById(R.id.ibtn_navi).performClick();
        clickInDialog("继续");
        assertEquals(NaviRouteActivity.class.getName(), nextStarted().getComponent().getClassName());

        // To the e-bikes, standing at Xujiahui.
        System.setProperty("amap.location", "31.1951,121.4365,上海市");
        act.findViewById(R.id.rl_car).performClick();
        assertEquals(View.VISIBLE, act.findViewById(R.id.rl_bike).getVisibility());
        waitUntil("the Xujiahui e-bike station", () -> marker(map, 5) != null);
        // Only one e-bike station has a marker there.
        assertEquals(1, stations(map).size());
        map.performMarkerClick(marker(map, 5));
        // The card's name and free-pile count must both be filled before the count is read.
        waitUntil("the e-bike card", () -> text(act, R.id.tv_park_name).equals("徐家汇电单车充电站") && !text(act, R.id.tv_bike_free_pile).isEmpty());
        assertEquals("空闲18个", text(act, R.id.tv_bike_free_pile));
    }

    @Test
    public void aStationPickedFromTheArcOfOnePlaceFoldsTheArc() {
        // Two stations in one building at Xinjiekou share a marker, and close up it opens them as an arc.
        TestBackend.placeAt(14, 13);
        MainActivity act = startMap();
        AMap map = map(act);
        System.setProperty("amap.location", "32.0415,118.784,南京市");
        act.findViewById(R.id.ibtn_relocation).performClick();
        // A one-element array lets the lambda hand the found marker out.
        Marker[] both = new Marker[1];
        waitUntil("the Xinjiekou marker", () -> {
            // stations(map) maps each marker to its station ids; the marker listing both 13 and 14
            // is the shared one.
            for (java.util.Map.Entry<Marker, java.util.List<Integer>> e : stations(map).entrySet()) {
                if (e.getValue().containsAll(java.util.Arrays.asList(13, 14))) both[0] = e.getKey();
            }
            return both[0] != null;
        });
        map.performMarkerClick(both[0]);
        waitUntil("the arc", () -> act.findViewById(R.id.am_menu).getVisibility() == View.VISIBLE);
        ArcLayout arc = act.findViewById(R.id.item_layout);
        View control = act.findViewById(R.id.control_layout);
        long t = SystemClock.uptimeMillis();
        // A down then an up at (5,5), 50 ms apart, is a tap on the control that expands the arc.
        control.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        control.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        idleFor(500);
        assertTrue(arc.isExpanded());

        // Child 1 of the arc is station 13, whose card shows the Xinjiekou name.
        arc.getChildAt(1).performClick();
        waitUntil("the Xinjiekou card", () -> text(act, R.id.tv_park_name).equals("新街口充电站"));
        // One second lets the arc's fold finish before it is checked.
        idleFor(1000);
        assertFalse(arc.isExpanded());
    }
}
