/*
 * Starting from the results for "人民", the destination bar opens SearchKeywordActivity with that
 * keyword already filled in. Replacing the text and pressing the keyboard's search action starts a
 * new results screen with the new keyword. That screen lists the stations near the new place and
 * names the place in its header.
 */
package com.alterex.eagle.amap;

import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.alterex.eagle.R;
import com.alterex.eagle.frgaments.MapTestCase;
import com.alterex.eagle.model.ParkBatt;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** The stations near another place, asked from the search results. */
public class SearchDestinationTest extends MapTestCase {

    @Test
    public void asksAnotherPlaceFromTheResultsAndListsTheStationsThere() {
        SearchResultActivity result = launch(searched("人民"));

        result.findViewById(R.id.rl_destination).performClick();
        Intent asked = nextStarted();
        assertEquals(SearchKeywordActivity.class.getName(), asked.getComponent().getClassName());
        SearchKeywordActivity destination = launch(asked);
        EditText place = (EditText) destination.findViewById(R.id.et_search_des);
        // The keyword screen opens with the last keyword in its input.
        assertEquals("人民", place.getText().toString());
        place.setText("陆家嘴");
        // Calling onEditorAction with IME_ACTION_SEARCH behaves like pressing search on the soft
        // keyboard.
        place.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Intent again = nextStarted();
        assertEquals("陆家嘴", again.getStringExtra("keyword"));
        SearchResultActivity there = launch(again);
        ListView list = (ListView) there.findViewById(R.id.find_park_list_search);
        waitUntil("the stations there", () -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        // The list items are ParkBatt.ParkItem objects, so the first result can be checked by its
        // name.
        assertEquals("陆家嘴中心充电站", ((ParkBatt.ParkItem) list.getItemAtPosition(0)).name);
        assertEquals("“陆家嘴”附近的充电站", text(there, R.id.tv_destination));
    }
}
