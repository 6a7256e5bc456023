package com.alterex.eagle.amap;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.alterex.eagle.R;
import com.alterex.eagle.activities.MainActivity;
import com.alterex.eagle.details.NewParkDetailsAct;
import com.alterex.eagle.frgaments.MapTestCase;
import com.alterex.eagle.model.ParkBatt;
import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Searching the stations by a keyword. */
public class SearchKeywordTest extends MapTestCase {

    @Test
    public void searchesAKeywordShowsTheResultsAndKeepsItInTheHistory() {
        MainActivity main = startMap();
        main.findViewById(R.id.ll_search_park).performClick();
        Intent asked = nextStarted();
        assertEquals(1, asked.getIntExtra("is.intent.key", 0));
        SearchKeywordNewActivity search = launch(asked);
        // The hot stations come as tags.
        waitUntil("the hot stations", () -> withText(search.findViewById(R.id.ll_hot_area), "人民广场充电站") != null);
        assertNotNull(withText(search.findViewById(R.id.ll_hot_area), "国贸充电站"));

        // Nothing typed: the screen asks for a place and searches nothing.
        EditText input = (EditText) search.findViewById(R.id.et_search_des);
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("请输入目的地", ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted());

        input.setText("人民");
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Intent results = nextStarted();
        assertEquals("人民", results.getStringExtra("keyword"));
        SearchResultActivity result = launch(results);
        ListView list = (ListView) result.findViewById(R.id.find_park_list_search);
        waitUntil("the results", () -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        assertEquals("“人民”附近的充电站", text(result, R.id.tv_destination));
        ParkBatt.ParkItem found = (ParkBatt.ParkItem) list.getItemAtPosition(0);
        assertEquals("人民广场充电站", found.name);
        View row = list.getAdapter().getView(0, null, list);
        row.findViewById(R.id.ll_park_detail).performClick();
        Intent details = nextStarted();
        assertEquals(NewParkDetailsAct.class.getName(), details.getComponent().getClassName());
        assertEquals(found.id, details.getIntExtra("edconstants.extra.message.what", 0));

        // From the list to the map: its markers and the station's card.
        result.findViewById(R.id.ibtn_park_map).performClick();
        assertEquals(View.GONE, result.findViewById(R.id.inter_flag_search).getVisibility());
        AMap resultMap = ((MapView) result.findViewById(R.id.slide_map_search)).getMap();
        assertTrue(stations(resultMap).toString(), stations(resultMap).containsValue(java.util.Collections.singletonList(1)));
        waitUntil("the card", () -> withText(result.findViewById(R.id.vp_parkView_search), "人民广场充电站") != null);

        // The keyword is kept: the next search offers it.
        SearchKeywordNewActivity again = launch(asked);
        ListView history = (ListView) again.findViewById(R.id.recommend_list);
        assertEquals("人民", history.getItemAtPosition(0));
        history.performItemClick(history.getChildAt(0), 0, 0);
        assertEquals("人民", nextStarted().getStringExtra("keyword"));
    }
}
