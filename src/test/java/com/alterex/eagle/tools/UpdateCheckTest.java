/*
 * Tests the app's update prompt under Robolectric by changing the version name that the package
 * manager reports, before a screen starts the check. An install reported as 0.9.0 and launched
 * through the splash path must show a dialog with a title, the newer version and two buttons. The
 * settings check button with the unchanged version must show only a toast. An install reported as
 * 0.10.0 and checked from settings must still get the dialog. Dialog contents are read by walking
 * its view tree depth first.
 */
package com.alterex.eagle.tools;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alterex.eagle.AppTestCase;
import com.alterex.eagle.R;
import com.alterex.eagle.activities.MainActivity;
import com.alterex.eagle.personal.settings.SettingsAct;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** UIHelper.startTask asks the version endpoint and offers the update it names. */
public class UpdateCheckTest extends AppTestCase {

    @Test
    public void anOlderInstallIsOfferedTheServersVersionOnTheMap() {
        Application app = RuntimeEnvironment.getApplication();
        // The version is set before the activity is built, so the check reads 0.9.0 instead of the
        // installed value.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "0.9.0";
        // The test relies on MainActivity starting the update check when launched with this flag,
        // since it then waits for the dialog.
        Intent intent = new Intent(app, MainActivity.class).putExtra("flag", "splash");
        Robolectric.buildActivity(MainActivity.class, intent).setup();
        waitUntil("the update dialog", () -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        List<String> texts = texts(dialog.getWindow().getDecorView(), new java.util.ArrayList<>());
        assertEquals("[发现新版本, 最新版本：V1.0.0\n当前已是最新版本, 以后再说, 立即更新]", texts.toString());
    }

    @Test
    public void theSettingsCheckSaysWhenTheInstallIsCurrent() {
        SettingsAct settings = Robolectric.buildActivity(SettingsAct.class).setup().get();
        settings.findViewById(R.id.ib_check_update).performClick();
        // The expected notice comes from the app's own string resource, so the test follows any
        // change to its wording.
        String none = settings.getString(R.string.setting_no_update_version);
        waitUntil("the no-update notice", () -> none.equals(ShadowToast.getTextOfLatestToast()));
        // No dialog was shown at all during this test, not even one that was later dismissed.
        assertEquals(null, ShadowDialog.getLatestDialog());
    }

    @Test
    public void anInstallWithATwoDigitPartIsOfferedTheNewerVersion() {
        Application app = RuntimeEnvironment.getApplication();
        // The first part, 0, is below the 1 of the V1.0.0 named in the first test's dialog, so
        // this install is older and must be offered the update.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "0.10.0";
        SettingsAct settings = Robolectric.buildActivity(SettingsAct.class).setup().get();
        settings.findViewById(R.id.ib_check_update).performClick();
        waitUntil("the update dialog", () -> ShadowDialog.getLatestDialog() != null);
    }

    /**
     * Unlike the helper in UserTestCase, this one keeps hidden and empty TextViews, so the
     * asserted list shows every text view of the dialog in tree order.
     */
    private static List<String> texts(View view, List<String> into) {
        if (view instanceof TextView) {
            into.add(((TextView) view).getText().toString());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts(((ViewGroup) view).getChildAt(i), into);
        }
        return into;
    }
}
