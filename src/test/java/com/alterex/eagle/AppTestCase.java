package com.alterex.eagle;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.alterex.eagle.http.task.DjHttpRespHandler;
import com.alterex.eagle.http.task.TaskMgr;
import com.alterex.eagle.tools.CompanyUserUtils;
import com.alterex.eagle.tools.UIHelper;
import com.alterex.eagle.tools.UserUtils;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import backend.Backend;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the app's tests: the backend stand-in runs in this JVM (api.example is 127.0.0.1 through
 * -Djdk.net.hosts.file=stubs/hosts) and starts each test from its seed data.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    protected Backend backend;

    @Before
    public void startBackend() {
        backend = Backend.start();
        Backend.reset();
    }

    /** A test class in another sandbox (ScreenWalkTest's native graphics) starts its own backend on the same port. */
    @AfterClass
    public static void stopBackend() {
        Backend.stop();
    }

    /** The app keeps the signed-in user in static caches that outlive Robolectric's per-test reset. */
    @Before
    @After
    public void forgetSession() {
        UserUtils.user = null;
        CompanyUserUtils.user = null;
        UIHelper.SKIP_CLASS = null;
        UIHelper.SKIP_BUNDLE = null;
    }

    /** Runs the main looper (its clock moving) until the condition holds; answers from the backend arrive meanwhile. */
    protected static void waitUntil(String what, BooleanSupplier condition) {
        // At least 15 s of the looper's clock and 20 s of real time, so a slow machine still gets the answers.
        long deadline = System.currentTimeMillis() + 20000;
        for (int ms = 0; ms < 15000 || System.currentTimeMillis() < deadline; ms += 50) {
            if (condition.getAsBoolean()) {
                return;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        assertTrue("timed out waiting for " + what, condition.getAsBoolean());
    }

    /** Runs the main looper for the given time. */
    protected static void idleFor(long millis) {
        for (long ms = 0; ms < millis; ms += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** The next activity the app starts (the main looper runs meanwhile). */
    protected static Intent nextStartedActivity() {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        Intent[] next = new Intent[1];
        waitUntil("an activity to start", () -> (next[0] = app.getNextStartedActivity()) != null);
        return next[0];
    }

    /** Sends one request as the screens do (TaskMgr, the user's token) and returns the first item of its answer (null: none). */
    protected static JSONObject call(PageViewURL url, boolean post, Object... params) {
        RequestParams rp = new RequestParams();
        for (int i = 0; i < params.length; i += 2) {
            if (params[i + 1] instanceof Object[]) rp.put((String) params[i], params[i + 1]);
            else rp.put((String) params[i], String.valueOf(params[i + 1]));
        }
        JSONObject[] answer = new JSONObject[1];
        boolean[] done = new boolean[1];
        DjHttpRespHandler handler = new DjHttpRespHandler(false) {
            @Override
            public void onSuccess(JSONObject jo) {
                answer[0] = jo;
                done[0] = true;
            }
        };
        if (post) TaskMgr.doPost(RuntimeEnvironment.getApplication(), url, rp, handler);
        else TaskMgr.doGet(RuntimeEnvironment.getApplication(), url, rp, handler);
        waitUntil(url.name(), () -> done[0]);
        return answer[0];
    }

    /** Waits for the app to start this screen (passing over others it starts meanwhile), and returns the intent it was started with. */
    protected static Intent started(Class<? extends Activity> type) {
        Intent[] found = new Intent[1];
        waitUntil(type.getSimpleName() + " to start", () -> {
            for (Intent i; found[0] == null && (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                if (i.getComponent() != null && i.getComponent().getClassName().equals(type.getName())) found[0] = i;
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** Follows the app to this screen: waits for it to be started, and brings it up with that intent as Android would. */
    protected static <T extends Activity> T next(Class<T> type) {
        return Robolectric.buildActivity(type, started(type)).setup().get();
    }

    /** The view `id` of the activity, once its page has loaded it (BaseActivity builds its page after a background load). */
    protected static <V extends View> V view(Activity a, int id) {
        waitUntil("view " + a.getResources().getResourceEntryName(id), () -> a.findViewById(id) != null);
        return a.findViewById(id);
    }

    protected static void click(Activity a, int id) {
        view(a, id).performClick();
        idleFor(100);
    }

    protected static void type(Activity a, int id, String text) {
        ((EditText) view(a, id)).setText(text);
    }

    /** Hands the result that `callee` finished with back to `caller`, which started it for a result. */
    protected static void result(Activity caller, Activity callee) {
        shadowOf(caller).receiveResult(callee.getIntent(), shadowOf(callee).getResultCode(), shadowOf(callee).getResultIntent());
        idleFor(100);
    }

    /** The view of the page (a fragment of this type, such as a tab of its pager) that the activity shows. */
    protected static View page(Activity activity, Class<?> type) {
        for (Fragment page : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
            if (type.isInstance(page)) {
                return page.getView();
            }
        }
        throw new AssertionError("no page " + type.getSimpleName());
    }

    /** The first view under root, root included, whose text is `text` (null: none). */
    protected static View find(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) return root;
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = find(((ViewGroup) root).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    /** As find, among the views that are shown. */
    protected static View withText(View root, String text) {
        if (root instanceof TextView && root.isShown() && text.contentEquals(((TextView) root).getText())) return root;
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = withText(((ViewGroup) root).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    /** The first view of this type under root, root included (null: none). */
    protected static <V extends View> V first(View root, Class<V> type) {
        if (type.isInstance(root)) return type.cast(root);
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            V found = first(((ViewGroup) root).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }

    protected static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }
}
