package host;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start command (mvn test -Dtest=AppHost): the host's part of starting the app under Robolectric.
 * It starts the backend stand-in, launches the manifest's launcher activity, follows the activities the app starts,
 * and for each screen prints its visible texts and saves a screenshot under target/screens/. A guide that waits for
 * the user to swipe is paged to its end.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppHost {

    @Test
    public void start() throws Exception {
        backend.Backend.start();
        Application app = RuntimeEnvironment.getApplication();
        Intent next = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        File dir = new File("target/screens");
        dir.mkdirs();
        for (int i = 1; next != null && i <= 8; i++) {
            Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(type, next).setup().get();
            View root = activity.getWindow().getDecorView();
            next = waitForNext(app);
            ViewPager guide = pager(root);
            if (next == null && guide != null && guide.getAdapter() != null) {
                // A guide that waits for the user: page through it as a user swipes, and wait again.
                guide.setCurrentItem(guide.getAdapter().getCount() - 1);
                next = waitForNext(app);
            }
            System.out.println("== " + i + ". " + type.getName() + ": " + String.join(" | ", texts(root, new ArrayList<>())));
            picture(root, new File(dir, i + "-" + type.getSimpleName() + ".png"));
        }
    }

    /** Draws the view as the screen shows it and saves it as a PNG. */
    public static void picture(View root, File file) throws IOException {
        Bitmap shot = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        try (FileOutputStream out = new FileOutputStream(file)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static Intent waitForNext(Application app) throws InterruptedException {
        Intent next = null;
        for (int ms = 0; ms < 15000 && next == null; ms += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
            next = shadowOf(app).getNextStartedActivity();
        }
        return next;
    }

    private static ViewPager pager(View view) {
        if (view instanceof ViewPager) {
            return (ViewPager) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ViewPager found = pager(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static List<String> texts(View view, List<String> into) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            into.add(((TextView) view).getText().toString().replace('\n', ' '));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), into);
            }
        }
        return into;
    }
}
