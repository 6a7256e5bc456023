/*
 * Follows the launcher from the splash screen: on a first run it goes to the LaunchAct guide, and
 * leaving the guide from its last page opens MainActivity with "app.config.update" set and stores
 * "is_first" as true. A second splash run then goes straight to MainActivity with the "splash"
 * flag. This later part only holds because the first part has stored the flag, so the two parts
 * cannot be reordered.
 */
package com.alterex.eagle.activities;

import android.app.Application;
import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.alterex.eagle.AppTestCase;
import com.alterex.eagle.R;
import com.alterex.eagle.tools.SPUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The launcher's splash leads to the guide on a first run, and to the main screen after it. */
public class StartTest extends AppTestCase {

    @Test
    public void launcherShowsTheGuideOnAFirstRunAndTheMainScreenAfterIt() {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The launch intent the package manager resolves must point at SplashAct, so the test
        // starts from what a real launch opens.
        assertEquals(SplashAct.class.getName(), launch.getComponent().getClassName());

        Robolectric.buildActivity(SplashAct.class, launch).setup();
        Intent guide = nextStartedActivity();
        assertEquals(LaunchAct.class.getName(), guide.getComponent().getClassName());

        LaunchAct launchAct = Robolectric.buildActivity(LaunchAct.class, guide).setup().get();
        ((ViewPager) launchAct.findViewById(R.id.lanuch_pager)).setCurrentItem(2);
        // The pager is first moved to index 2, the third page, where this arrow leaves the guide.
        launchAct.findViewById(R.id.iv_arrow_alpha).performClick();
        Intent main = nextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(main.getBooleanExtra("app.config.update", false));
        assertTrue(launchAct.isFinishing());
        // The flag is stored as the guide closes; the splash run below reads it to skip the guide.
        assertTrue(SPUtils.getBoolean(app, "is_first", false));

        // The next start of the same version skips the guide.
        SplashAct splash = Robolectric.buildActivity(SplashAct.class, launch).setup().get();
        main = nextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("splash", main.getStringExtra("flag"));
        // The splash finishes itself after handing over, so back does not return to it.
        assertTrue(splash.isFinishing());
    }
}
