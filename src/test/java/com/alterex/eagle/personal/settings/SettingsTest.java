package com.alterex.eagle.personal.settings;

import android.content.Intent;
import android.os.Bundle;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alterex.eagle.R;
import com.alterex.eagle.account.AccountCase;
import com.alterex.eagle.activities.MainActivity;
import com.alterex.eagle.constants.EdConstants;
import com.alterex.eagle.personal.UserAgreeMentAct;
import com.alterex.eagle.tools.UserUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import backend.AccountProbe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Settings from the Mine tab (clear the cache, about, log out), the service numbers and the agreement. */
public class SettingsTest extends AccountCase {

    private static SettingsAct openSettings() {
        Bundle extras = new Bundle();
        extras.putString("flag", "splash");
        // The splash flag is the only extra MainActivity is started with here.
        MainActivity main = start(MainActivity.class, extras);
        ((RadioButton) ((RadioGroup) view(main, R.id.rg_tab)).getChildAt(2)).performClick();
        click(main, R.id.rl_setting);
        return next(SettingsAct.class);
    }

    @Test
    public void settingsClearTheCacheAndLogOut() throws Exception {
        login("13800000000", "123456");
        // A 4096-byte file in the cache directory gives a known size: 4096 / 1024 = 4.0, shown as
        // 4.0KB and repeated in the clearing toast.
        new File(EdConstants.DATA_CACHE_DIR).mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(EdConstants.DATA_CACHE_DIR, "pic.cache"))) {
            // The file is closed by try-with-resources before settings opens, so its full size is
            // on disk when measured.
            out.write(new byte[4096]);
        }
        SettingsAct settings = openSettings();
        assertEquals("4.0KB", this.<TextView>view(settings, R.id.tv_cache).getText().toString());
        click(settings, R.id.ib_clear_cache);
        press("确定");
        assertEquals("已清除4.0KB缓存", toast());
        assertEquals("0KB", this.<TextView>view(settings, R.id.tv_cache).getText().toString());
        assertFalse(new File(EdConstants.DATA_CACHE_DIR, "pic.cache").exists());

        click(settings, R.id.btn_quit_login);
        press("是");
        assertTrue(UserUtils.isAny());
        assertTrue(settings.isFinishing());
        // Local sign-out and closing the screen happen at once, but the server session ends later,
        // so only this check waits.
        waitUntil("session ended on the server", () -> !AccountProbe.signedIn("13800000000"));
    }

    @Test
    public void aboutCallsTheServiceNumbersAndShowsTheAgreement() {
        login("13800000000", "123456");
        SettingsAct settings = openSettings();
        click(settings, R.id.ib_park_about);
        ParkAboutAct about = next(ParkAboutAct.class);
        // Each pair is a button id and an index choosing the expected number: 0 for the first
        // service number, 1 for the second.
        for (int[] call : new int[][] {{R.id.btn_call_hour, 0}, {R.id.btn_call_work_day, 1}}) {
            click(about, call[0]);
            press("呼叫");
            // Confirming the dialog starts an ACTION_DIAL intent with a tel: URI rather than
            // placing the call.
            Intent dial = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(Intent.ACTION_DIAL, dial.getAction());
            assertEquals(call[1] == 0 ? "tel:400-000-0000" : "tel:400-000-0001", dial.getDataString());
        }
        click(about, R.id.ll_user_protocol);
        next(UserAgreeMentAct.class);
    }
}
