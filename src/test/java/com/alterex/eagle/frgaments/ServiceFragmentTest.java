/*
 * Drives the Service tab of the main screen, opened with the "splash" flag, through its coupon
 * list, its grid of third-party services and its four tiles. Most clicks are checked by the
 * activity they start: some through the next helper, the tiles straight from the application's
 * queue of started intents. One service stops first at a dialog whose "去登录" button leads to login.
 */
package com.alterex.eagle.frgaments;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alterex.eagle.R;
import com.alterex.eagle.account.LoginActivity;
import com.alterex.eagle.activities.MainActivity;
import com.alterex.eagle.adapter.community.CommunityListAct;
import com.alterex.eagle.service.ActsActivity;
import com.alterex.eagle.service.BusCaptainActivity;
import com.alterex.eagle.service.CouponActivity;
import com.alterex.eagle.service.CouponDetailActivity;
import com.alterex.eagle.service.ThirdServiceActivity;
import com.alterex.eagle.service.UserTestCase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The Service tab, and a third-party service opened from it (a guest is asked to log in where the service needs it). */
public class ServiceFragmentTest extends UserTestCase {

    @Test
    public void serviceTabAndItsPages() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("flag", "splash");
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        ((RadioButton) ((RadioGroup) main.findViewById(R.id.rg_tab)).getChildAt(1)).performClick();
        // The coupon list is counted only after this coupon title shows, so the tab's data has
        // arrived first.
        waitText(main, "精品洗车券");
        ListView coupons = main.findViewById(R.id.coupon_list_view);
        assertEquals(3, coupons.getCount());
        assertEquals("已过期", ((TextView) row(coupons, 2).findViewById(R.id.tv_coupon_state)).getText().toString());
        // The expired third row is handed back as the recycled view for the first coupon. This
        // checks that the adapter hides the state label again rather than keeping the reused row's
        // "已过期".
        assertEquals(View.GONE, coupons.getAdapter().getView(0, row(coupons, 2), coupons).findViewById(R.id.tv_coupon_state).getVisibility());
        GridView services = main.findViewById(R.id.the_third_grid_view);
        assertEquals(2, services.getCount());

        // performItemClick takes the row view, its position and its id. The first tile's screen
        // must load its service URL in the web view.
        services.performItemClick(row(services, 0), 0, 0);
        ThirdServiceActivity driver = next(ThirdServiceActivity.class);
        assertEquals("http://api.example/services/driver",
                shadowOf((WebView) driver.findViewById(R.id.webView)).getLastLoadedUrl());
        services.performItemClick(row(services, 1), 1, 1);
        press("去登录");
        next(LoginActivity.class);

        row(coupons, 0).findViewById(R.id.ll_coupon_item).performClick();
        next(CouponDetailActivity.class);
        // The two arrays run in step: ids[i] is the tile clicked and tiles[i] the screen it must
        // start. A new tile needs an entry at the same place in both.
        Class<?>[] tiles = {BusCaptainActivity.class, ActsActivity.class, CouponActivity.class, CommunityListAct.class};
        int[] ids = {R.id.rl_bus_captain, R.id.rl_service_activity, R.id.rl_look_more_coupon, R.id.rl_service_community};
        for (int i = 0; i < ids.length; i++) {
            click(main, ids[i]);
            assertEquals(tiles[i].getName(),
                    shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
