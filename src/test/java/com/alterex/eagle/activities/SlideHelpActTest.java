/*
 * Checks the map's help button and the first-run help on the Mine tab, starting from the map
 * screen opened by startMap. The legend dialog changes with the map's mode: first the car legend,
 * then the e-bike legend with its tips row after rl_car is tapped. While signed out, opening the
 * Mine tab starts SlideHelpAct with what=10; three taps then step through its overlays and close
 * it. A second visit to the tab must start nothing, so the order of these steps matters.
 */
package com.alterex.eagle.activities;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.alterex.eagle.R;
import com.alterex.eagle.frgaments.MapTestCase;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The map's legend for cars and e-bikes, and the one-time help overlays. */
public class SlideHelpActTest extends MapTestCase {

    @Test
    public void showsTheMapLegendAndTheMineTabHelpOnce() {
        MainActivity main = startMap();
        main.findViewById(R.id.ibtn_help).performClick();
        // The legend is read from the most recently shown dialog, so it is taken again after each
        // tap on the help button.
        Dialog legend = ShadowDialog.getLatestDialog();
        assertNotNull(withText(legend.getWindow().getDecorView(), "汽车充电站图例"));
        assertNotNull(withText(legend.getWindow().getDecorView(), "注：绿色为有空闲充电桩，红色为无空闲充电桩"));
        legend.findViewById(R.id.iv_close_btn).performClick();
        assertTrue(!legend.isShowing());
        // Tapping this switches the map to e-bikes, which is why the next legend is the e-bike
        // one.
        main.findViewById(R.id.rl_car).performClick();
        main.findViewById(R.id.ibtn_help).performClick();
        legend = ShadowDialog.getLatestDialog();
        assertNotNull(withText(legend.getWindow().getDecorView(), "电单车充电站图例"));
        assertEquals(View.VISIBLE, legend.findViewById(R.id.rl_bike_tips).getVisibility());
        legend.findViewById(R.id.iv_close_btn).performClick();

        // Signed out, the Mine tab first explains recharging, packages and bills, a tap each.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        // The started-activity queue was cleared just before this click, so the next intent read
        // can only come from this tab.
        main.findViewById(R.id.rb_tab3).performClick();
        idleFor(100);
        Intent asked = nextStarted();
        // A missing extra reads as 0, so the assertion also fails when the extra is absent.
        assertEquals(10, asked.getIntExtra("edconstants.extra.what", 0));
        SlideHelpAct help = launch(asked);
        help.findViewById(R.id.iv_account_recharge_know).performClick();
        assertEquals(View.VISIBLE, help.findViewById(R.id.rl_mypackage_help).getVisibility());
        help.findViewById(R.id.iv_my_package_know).performClick();
        assertEquals(View.VISIBLE, help.findViewById(R.id.rl_my_check_help).getVisibility());
        help.findViewById(R.id.iv_my_check_know).performClick();
        // The third overlay's tap ends the help screen itself.
        assertTrue(help.isFinishing());
        // Seen once, it does not come again.
        ((android.view.ViewGroup) main.findViewById(R.id.rg_tab)).getChildAt(0).performClick();
        // The map tab is selected first so that this click is a real change of tab again.
        main.findViewById(R.id.rb_tab3).performClick();
        idleFor(100);
        assertNull(nextStarted());
    }
}
