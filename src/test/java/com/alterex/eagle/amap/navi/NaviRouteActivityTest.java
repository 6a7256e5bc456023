package com.alterex.eagle.amap.navi;

import android.content.Intent;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.alterex.eagle.R;
import com.alterex.eagle.activities.MainActivity;
import com.alterex.eagle.amap.TTSController;
import com.alterex.eagle.frgaments.MapTestCase;
import com.alterex.eagle.tools.UIHelper;
import com.amap.api.services.core.LatLonPoint;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The route to a station, its preferences, and navigating in the app or in a map app. */
public class NaviRouteActivityTest extends MapTestCase {

    @Test
    public void plansTheRouteKeepsItsPreferencesAndNavigates() {
        MainActivity main = startMap();
        map(main).performMarkerClick(marker(map(main), 1));
        waitUntil("the marker card", () -> "人民广场充电站".equals(text(main, R.id.tv_park_name)) && view(main, R.id.ibtn_navi).isShown());
        main.findViewById(R.id.ibtn_navi).performClick();
        clickInDialog("继续");
        NaviRouteActivity route = launch(nextStarted());
        assertEquals("人民广场充电站", text(route, R.id.tv_park_name));
        RadioGroup routes = (RadioGroup) route.findViewById(R.id.rg_route_item);
        waitUntil("the route", () -> routes.getChildCount() > 0);
        assertTrue(((RadioButton) routes.getChildAt(0)).isChecked());

        route.findViewById(R.id.gl_right).performClick();
        Intent settings = nextStarted();
        assertEquals(NaviSettingActivity.class.getName(), settings.getComponent().getClassName());
        NaviSettingActivity prefs = launch(settings);
        prefs.findViewById(R.id.road_cash).performClick();
        prefs.findViewById(R.id.rl_left).performClick();
        assertTrue(((CheckBox) ((NaviSettingActivity) launch(settings)).findViewById(R.id.road_cash)).isChecked());

        // No map app here: the app navigates itself, and says so once the device's speech engine is up.
        route.findViewById(R.id.rl_navi).performClick();
        idleFor(200);
        TextToSpeech voice = ShadowTextToSpeech.getLastTextToSpeechInstance();
        shadowOf(voice).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertEquals("开始导航", shadowOf(voice).getLastSpokenText());

        // With the AMap app there, the user may hand over to it; the stand-in refuses and the route stays.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addPackage("com.autonavi.minimap");
        route.findViewById(R.id.rl_navi).performClick();
        assertEquals(View.VISIBLE, route.findViewById(R.id.route_map_ll_whole).getVisibility());
        route.findViewById(R.id.rl_gaode_navi).performClick();
        idleFor(500);
        assertNull(nextStarted());
        assertTrue(!route.isFinishing());
    }

    /** The route to a partner store, as the store maps ask for it: the route found can be chosen. */
    @Test
    public void plansTheRouteToAStore() {
        MainActivity main = startMap();
        UIHelper.startNaviStore(main, new LatLonPoint(31.2397, 121.4998), 31.2397, 121.4998, "陆家嘴商户", "世纪大道1号", 3.2f);
        NaviStoreRouteActivity route = launch(nextStarted());
        RadioGroup routes = (RadioGroup) route.findViewById(R.id.rg_route_item);
        waitUntil("the route", () -> routes.getChildCount() > 0);
        assertTrue(((RadioButton) routes.getChildAt(0)).isChecked());
        // The speech singleton keeps this test's engine; the next test needs its own.
        ReflectionHelpers.setStaticField(TTSController.class, "ttsManager", null);
    }
}
