package com.alterex.eagle.frgaments;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alterex.eagle.AppTestCase;
import com.alterex.eagle.R;
import com.alterex.eagle.activities.MainActivity;
import com.alterex.eagle.amap.SearchKeywordNewActivity;
import com.alterex.eagle.amap.pointculster.Cluster;
import com.alterex.eagle.model.NewParkItem;
import com.alterex.eagle.model.ParkBatt;
import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.Marker;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** The map area's tests: the app's main screen on the map tab, with location granted, and finding views by their text. */
public abstract class MapTestCase extends AppTestCase {

    /** As on any phone since Android 4, background data is on (Robolectric starts with it off). */
    @Before
    public void backgroundDataOn() {
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setBackgroundDataSetting(true);
    }

    @After
    public void locateAtDefault() {
        System.clearProperty("amap.location");
    }

    /** MainActivity as the splash screen starts it, once a station marker stands on its map. */
    protected MainActivity startMap() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        MainActivity act = launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("flag", "splash"));
        final AMap map = map(act);
        waitUntil("station markers", () -> !stations(map).isEmpty());
        idleFor(1000);
        return act;
    }

    /** From the map, the search screen asked for this keyword: the results screen that it starts. */
    protected Intent searched(String keyword) {
        MainActivity main = startMap();
        SearchKeywordNewActivity search = launch(new Intent(main, SearchKeywordNewActivity.class).putExtra("is.intent.key", 1));
        EditText input = (EditText) search.findViewById(R.id.et_search_des);
        input.setText(keyword);
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        return nextStarted();
    }

    /** Starts the activity that the intent names, as Android does. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T launch(Intent intent) {
        try {
            return Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    protected static AMap map(Activity act) {
        return ((MapView) act.findViewById(R.id.mapView)).getMap();
    }

    /** Ids of the stations behind each marker on screen (a cluster's items, or a single station's). */
    protected static java.util.Map<Marker, java.util.List<Integer>> stations(AMap map) {
        java.util.Map<Marker, java.util.List<Integer>> out = new java.util.LinkedHashMap<>();
        for (Marker m : map.getMapScreenMarkers()) {
            java.util.List<Integer> ids = new java.util.ArrayList<>();
            if (m.getObject() instanceof Cluster) {
                for (NewParkItem.ItemsBean item : ((Cluster) m.getObject()).getClusterItems()) ids.add(item.id);
            } else if (m.getObject() instanceof NewParkItem.ItemsBean) {
                ids.add(((NewParkItem.ItemsBean) m.getObject()).id);
            } else if (m.getObject() instanceof ParkBatt.ParkItem) {
                ids.add(((ParkBatt.ParkItem) m.getObject()).id);
            }
            if (!ids.isEmpty()) out.put(m, ids);
        }
        return out;
    }

    /** The marker standing for this one station alone. */
    protected static Marker marker(AMap map, int station) {
        for (java.util.Map.Entry<Marker, java.util.List<Integer>> e : stations(map).entrySet()) {
            if (e.getValue().equals(java.util.Collections.singletonList(station))) return e.getKey();
        }
        return null;
    }

    /** What the marker's picture was drawn from (resource names), as the legacy graphics record it. */
    protected static String icon(Marker m) {
        return shadowOf(m.getIcons().get(0).getBitmap()).getDescription();
    }

    /** Clicks the button of this text in the dialog shown last. */
    protected static void clickInDialog(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("a dialog", dialog);
        View button = withText(dialog.getWindow().getDecorView(), text);
        assertNotNull("'" + text + "' in the dialog", button);
        // A tap lands on the first view under the finger that takes clicks: the text or its row.
        while (!button.isClickable() && button.getParent() instanceof View) button = (View) button.getParent();
        button.performClick();
    }

    protected static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    protected static String text(Activity act, int id) {
        return ((TextView) view(act, id)).getText().toString();
    }

    /** The user scrolls down until the last row shows whole. */
    protected static void scrollToEnd(ListView list) {
        for (int i = 0; i < 50 && list.canScrollList(1); i++) {
            list.scrollListBy(list.getHeight());
            idleFor(50);
        }
    }

    /** The stations the list holds, in its order. */
    protected static java.util.List<ParkBatt.ParkItem> stations(ListView list) {
        java.util.List<ParkBatt.ParkItem> out = new java.util.ArrayList<>();
        for (int i = 0; list != null && list.getAdapter() != null && i < list.getCount(); i++) {
            if (list.getItemAtPosition(i) instanceof ParkBatt.ParkItem) out.add((ParkBatt.ParkItem) list.getItemAtPosition(i));
        }
        return out;
    }

    /** A finger drags the content up from near the bottom and lets go. */
    protected static void pullUp(View frame) {
        long t = SystemClock.uptimeMillis();
        float x = frame.getWidth() / 2f, y = frame.getHeight() - 5;
        frame.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            frame.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y - i * 40, 0));
        }
        frame.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, y - 400, 0));
    }
}
