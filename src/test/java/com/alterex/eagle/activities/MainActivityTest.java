/*
 * Drives MainActivity under Robolectric through three scenarios: switching the bottom tabs and
 * leaving with two back presses, placing the map at a position read from the "amap.location"
 * system property and reading the station clusters shown, and checking that destroying the screen
 * leaves no new ParkAmapFragment broadcast receivers. start() opens the screen with the "flag"
 * extra set to "splash", as the splash screen does in StartTest, and runs the full setup. The
 * system property is process-wide, so clearLocation must run after each test.
 */
package com.alterex.eagle.activities;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.alterex.eagle.AppTestCase;
import com.alterex.eagle.R;
import com.alterex.eagle.amap.pointculster.Cluster;
import com.alterex.eagle.frgaments.ParkAmapFragment;
import com.alterex.eagle.frgaments.PersonalFragment;
import com.alterex.eagle.frgaments.ServiceFragment;
import com.alterex.eagle.model.NewParkItem;
import com.alterex.eagle.tools.SPUtils;
import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The main screen's tabs and back-to-exit, and the map's stations around the reported position. */
public class MainActivityTest extends AppTestCase {

    @After
    public void clearLocation() {
        // Without this, the position set by one test would remain for every later test in the same
        // JVM; clearing a property that was never set does nothing.
        System.clearProperty("amap.location");
    }

    private static MainActivity start() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("flag", "splash");
        // setup() takes the activity through create, start and resume, so its fragments and views
        // exist once this returns.
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    @Test
    public void tabsSwitchAndBackTwiceLeaves() {
        MainActivity main = start();
        // The version answer leaves the service hotlines for the other screens.
        waitUntil("the hotlines", () -> "400-000-0000".equals(SPUtils.getString("servicePhone", null)));
        assertEquals("400-000-0001", SPUtils.getString("dayPhone", null));
        RadioGroup tabs = (RadioGroup) main.findViewById(R.id.rg_tab);
        Class<?>[] pages = {ParkAmapFragment.class, ServiceFragment.class, PersonalFragment.class};
        // The order 1, 2, 0 first moves away from the opening tab and ends by coming back to it,
        // so each page is checked once while shown and twice while hidden.
        for (int tab : new int[] {1, 2, 0}) {
            ((RadioButton) tabs.getChildAt(tab)).performClick();
            idleFor(200);
            for (int i = 0; i < pages.length; i++) {
                Fragment page = main.mList.get(i);
                assertEquals(pages[i], page.getClass());
                // Exactly one page must be visible: after tab 2 is clicked, page 2 must be
                // visible, and pages 0 and 1 must be hidden; the message names the pair that
                // failed.
                assertEquals("tab " + tab + ", page " + i, i == tab, page.isVisible());
            }
        }

        // The first back press only shows the exit prompt and keeps the screen open; the second
        // press, made while the prompt still applies, finishes it.
        main.onBackPressed();
        assertEquals("再按一次退出应用程序", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void mapShowsTheStationsAroundTheReportedPosition() {
        // The fields are latitude, longitude, then city, district, city and street address; only
        // the first two are checked, as the camera target below.
        System.setProperty("amap.location", "39.9087,116.461,北京市,朝阳区,北京市,建国门外大街1号");
        MainActivity main = start();
        AMap map = ((MapView) main.findViewById(R.id.mapView)).getMap();
        List<String> names = new ArrayList<>();
        // Each poll refills names from scratch, so after the wait it holds the stations from the
        // last poll only, not a mix across polls.
        waitUntil("station markers", () -> !stationsOnScreen(map, names).isEmpty());
        assertEquals(new LatLng(39.9087, 116.461), map.getCameraPosition().target);
        // Exactly one station is clustered on screen around this position.
        assertEquals("[国贸充电站]", names.toString());
    }

    @Test
    public void theClosedMapNoLongerListensForBroadcasts() throws Exception {
        // The broadcast manager is one per process, so receivers of earlier tests' screens are still there.
        java.lang.reflect.Field receivers = LocalBroadcastManager.class.getDeclaredField("mReceivers");
        // mReceivers is a private field of the support library's manager, so it can only be read
        // after this.
        receivers.setAccessible(true);
        Map<?, ?> registered = (Map<?, ?>) receivers.get(LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()));
        // registered is the live map, so its keys are copied here to keep a snapshot from before
        // this test's screen.
        List<Object> before = new ArrayList<Object>(registered.keySet());
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("flag", "splash")).setup();
        idleFor(500);
        // The screen is paused, stopped and destroyed in lifecycle order, which is when the map
        // fragment is expected to unregister.
        main.pause().stop().destroy();
        for (Object receiver : registered.keySet()) {
            // Only receivers added since the snapshot count, and the prefix test also matches
            // nested or anonymous classes such as ParkAmapFragment$1.
            assertFalse(receiver.getClass().getName(), !before.contains(receiver)
                    && receiver.getClass().getName().startsWith(ParkAmapFragment.class.getName()));
        }
    }

    /**
     * Fills names with the name of every station inside each Cluster marker currently on screen;
     * markers carrying any other object are skipped. It returns the same list it was given, so
     * callers can check it directly.
     */
    private static List<String> stationsOnScreen(AMap map, List<String> names) {
        names.clear();
        for (Marker marker : map.getMapScreenMarkers()) {
            if (marker.getObject() instanceof Cluster) {
                for (NewParkItem.ItemsBean station : ((Cluster) marker.getObject()).getClusterItems()) {
                    names.add(station.name);
                }
            }
        }
        return names;
    }
}
