package com.alterex.eagle.frgaments;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alterex.eagle.R;
import com.alterex.eagle.activities.MainActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

public class ProbeTest extends MapTestCase {
    @Test
    public void probe() {
        System.setProperty("backend.trace", "true");
        MainActivity act = startMap();
        ShadowLog.stream = System.out;
        act.findViewById(R.id.gl_right).performClick();
        idleFor(3000);
        ListView list = act.findViewById(R.id.find_park_list);
        System.out.println("list vis " + list.isShown() + " count " + list.getCount() + " adapter " + list.getAdapter());
        for (int i = 0; i < list.getCount(); i++) { Object o = list.getItemAtPosition(i); System.out.println(" item " + o); }
        for (View p = list; p != null && p instanceof View; p = p.getParent() instanceof View ? (View) p.getParent() : null) System.out.println(p.getClass().getSimpleName() + " " + p.getWidth() + "x" + p.getHeight() + " shown " + p.isShown());
        dump(list, "");
    }
    static void dump(View v, String ind) {
        String id = ""; try { id = v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : ""; } catch (Exception e) { }
        System.out.println(ind + v.getClass().getSimpleName() + " " + id + (v.isShown() ? "" : " (hidden)") + (v instanceof TextView ? " '" + ((TextView) v).getText() + "'" : ""));
        if (v instanceof ViewGroup) for (int k = 0; k < ((ViewGroup) v).getChildCount(); k++) dump(((ViewGroup) v).getChildAt(k), ind + " ");
    }
}
