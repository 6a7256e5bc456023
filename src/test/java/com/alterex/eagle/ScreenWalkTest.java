package com.alterex.eagle;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Rect;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alterex.eagle.account.LoginActivity;
import com.alterex.eagle.activities.LaunchAct;
import com.alterex.eagle.activities.MainActivity;
import com.alterex.eagle.activities.SplashAct;
import com.alterex.eagle.amap.SearchKeywordNewActivity;
import com.alterex.eagle.personal.coupon.MyOrderActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import host.AppHost;

import java.io.File;
import java.io.IOException;
import java.util.LinkedHashSet;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app on a phone of 360 by 740 dp, walked from its start by touch: each screen's views are printed with their
 * size and place, pictured under target/walk/, and a control that is 0 px, off the screen or out of a touch's reach fails.
 */
@Config(qualifiers = "w360dp-h740dp-port-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreenWalkTest extends AppTestCase {

    protected final Set<String> faults = new LinkedHashSet<>();
    private int screens;

    @Test
    public void walkFromTheStartByTouch() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE); // as the user answers Android's question
        Activity splash = Robolectric.buildActivity(SplashAct.class, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup().get();
        look(splash);
        LaunchAct guide = next(LaunchAct.class);
        ViewPager pages = view(guide, R.id.lanuch_pager);
        while (pages.getCurrentItem() < pages.getAdapter().getCount() - 1) {
            look(guide);
            swipe(guide, pages);
        }
        look(guide);
        tap(guide, view(guide, R.id.iv_arrow_alpha));
        MainActivity main = next(MainActivity.class);
        look(main);
        // The map tab: close the day's activities, open the map's help and close it, open the station search.
        tap(main, view(main, R.id.image_acts_close));
        look(main);
        tap(main, view(main, R.id.ibtn_help));
        Dialog help = ShadowDialog.getLatestDialog();
        look("help", help.getWindow().getDecorView());
        tap(help, help.findViewById(R.id.iv_close_btn));
        assertFalse(help.isShowing());
        tap(main, view(main, R.id.ll_search_park));
        look(next(SearchKeywordNewActivity.class));
        // The service tab, then the mine tab: sign in by password, then the orders list.
        tap(main, withText(main.getWindow().getDecorView(), "服务"));
        look(main);
        tap(main, withText(main.getWindow().getDecorView(), "我的"));
        look(main);
        tap(main, view(main, R.id.rl_login));
        LoginActivity login = next(LoginActivity.class);
        look(login);
        tap(login, view(login, R.id.btn_use_pwd_login));
        typeByTouch(login, R.id.xedt_input_tel_number, "13800000000");
        typeByTouch(login, R.id.xedt_input_secret, "123456");
        look(login);
        tap(login, view(login, R.id.btn_login));
        waitUntil("signed in", login::isFinishing);
        look(main);
        tap(main, view(main, R.id.rl_my_order));
        look(next(MyOrderActivity.class));
        assertEquals("", String.join("\n", faults));
    }

    /** Prints the screen's views with their size and place, saves its picture, and notes each control it cannot show. */
    protected void look(Activity activity) {
        look(activity.getClass().getSimpleName(), activity.getWindow().getDecorView());
    }

    protected void look(String name, View root) {
        idleFor(500);
        System.out.println("== " + name + " " + root.getWidth() + "x" + root.getHeight());
        visit(name, root, root, "", false);
        File dir = new File("target/walk");
        dir.mkdirs();
        try {
            AppHost.picture(root, new File(dir, ++screens + "-" + name + ".png"));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private void visit(String screen, View root, View view, String indent, boolean scrolled) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        int[] at = new int[2];
        view.getLocationInWindow(at);
        String id = view.getId() > 0 && view.getId() >>> 24 == 0x7f ? "#" + view.getResources().getResourceEntryName(view.getId()) : "";
        String text = view instanceof TextView ? ((TextView) view).getText().toString().replace('\n', ' ') : "";
        String quoted = text.isEmpty() ? "" : " \"" + text + "\"";
        System.out.println(indent + view.getClass().getSimpleName() + id + " " + at[0] + "," + at[1] + " " + view.getWidth() + "x" + view.getHeight() + quoted);
        boolean control = view.isClickable() || !text.isEmpty();
        String what = screen + ": " + view.getClass().getSimpleName() + id + quoted;
        if (control && (view.getWidth() == 0 || view.getHeight() == 0)) {
            faults.add(what + " is 0 px");
        } else if (control && !scrolled && (at[0] < 0 || at[1] < 0 || at[0] + view.getWidth() > root.getWidth() || at[1] + view.getHeight() > root.getHeight())) {
            faults.add(what + " is off the screen");
        }
        boolean scrolls = scrolled || view instanceof ScrollView || view instanceof HorizontalScrollView || view instanceof AbsListView || view instanceof ViewPager
                || view.getClass().getSimpleName().contains("Recycler");
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            visit(screen, root, ((ViewGroup) view).getChildAt(i), indent + "  ", scrolls);
        }
    }

    /** Touches the field, which takes the focus if the touch reaches it, and types the text. */
    protected void typeByTouch(Activity activity, int id, String text) {
        tap(activity, view(activity, id));
        assertTrue("a touch reaches " + activity.getResources().getResourceEntryName(id), activity.findViewById(id).hasFocus());
        type(activity, id, text);
    }

    /** Drags a finger from right to left across the view, as a user turns a page. */
    protected void swipe(Window.Callback activity, View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float y = at[1] + view.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, at[0] + view.getWidth() - 10, y, 0));
        for (int step = 1; step <= 10; step++) {
            activity.dispatchTouchEvent(MotionEvent.obtain(down, down + step * 10, MotionEvent.ACTION_MOVE, at[0] + view.getWidth() - 10 - step * view.getWidth() / 12f, y, 0));
        }
        activity.dispatchTouchEvent(MotionEvent.obtain(down, down + 110, MotionEvent.ACTION_UP, at[0] + view.getWidth() / 6f, y, 0));
        idleFor(1000);
    }

    /** Touches the view's middle as a finger does; a view that covers it takes the touch instead. */
    protected void tap(Window.Callback activity, View view) {
        waitUntil("a listener on " + view, () -> view.hasOnClickListeners() || view instanceof CompoundButton || view instanceof EditText);
        view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true); // scrolled to, as a user does
        idleFor(100);
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        View top = under(view.getRootView(), x, y);
        for (View v = top; v != view; v = (View) v.getParent()) {
            assertTrue("a touch on " + view + " reaches " + top + " instead", v != null && v.getParent() instanceof View);
        }
        long down = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x, y, 0));
        idleFor(300);
    }

    /** The view that takes a touch at this place of the window: the last drawn that can take it, as a ViewGroup hands it on. */
    private static View under(View view, float x, float y) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        if (view.getVisibility() != View.VISIBLE || x < at[0] || y < at[1] || x >= at[0] + view.getWidth() || y >= at[1] + view.getHeight()) {
            return null;
        }
        for (int i = view instanceof ViewGroup ? ((ViewGroup) view).getChildCount() - 1 : -1; i >= 0; i--) {
            View found = under(((ViewGroup) view).getChildAt(i), x, y);
            if (found != null) {
                return found;
            }
        }
        return view.isClickable() || view.isLongClickable() || view instanceof EditText ? view : null;
    }
}
