/*
 * Covers keyword search from the map. SearchKeywordNewActivity shows hot stations as tags and
 * refuses empty input. It passes the keyword to SearchResultActivity, which lists the stations,
 * opens a station's details, switches to a map with markers and a card, and keeps the keyword in
 * the search history. The other tests check four cases: the loading page on both search screens
 * when the backend is stopped, the error page across a switch while offline, a next page that
 * comes back empty after a filter, and each marker drawing its operator's landmark after Picasso's
 * memory cache is cleared. Each test reads started intents through nextStarted and launches them
 * itself.
 */
package com.alterex.eagle.amap;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.alterex.eagle.R;
import com.alterex.eagle.activities.MainActivity;
import com.alterex.eagle.details.NewParkDetailsAct;
import com.alterex.eagle.frgaments.MapTestCase;
import com.alterex.eagle.model.ParkBatt;
import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.Marker;
import com.squareup.picasso.Picasso;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Searching the stations by a keyword. */
public class SearchKeywordTest extends MapTestCase {

    @Test
    public void searchesAKeywordShowsTheResultsAndKeepsItInTheHistory() {
        MainActivity main = startMap();
        main.findViewById(R.id.ll_search_park).performClick();
        Intent asked = nextStarted();
        // The map's search button sends 1 in this extra, the same value hotStationsFailToComeTo
        // passes below.
        assertEquals(1, asked.getIntExtra("is.intent.key", 0));
        SearchKeywordNewActivity search = launch(asked);
        // The hot stations come as tags.
        waitUntil("the hot stations", () -> withText(search.findViewById(R.id.ll_hot_area), "人民广场充电站") != null);
        assertNotNull(withText(search.findViewById(R.id.ll_hot_area), "国贸充电站"));

        // Nothing typed: the screen asks for a place and searches nothing.
        EditText input = (EditText) search.findViewById(R.id.et_search_des);
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("请输入目的地", ShadowToast.getTextOfLatestToast());
        // A null here means the empty search started no screen at all.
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
        // A row built with a null convertView is not on screen, but its click handler still starts
        // the details screen.
        View row = list.getAdapter().getView(0, null, list);
        row.findViewById(R.id.ll_park_detail).performClick();
        Intent details = nextStarted();
        assertEquals(NewParkDetailsAct.class.getName(), details.getComponent().getClassName());
        // The details screen gets the found station's id, not its list position.
        assertEquals(found.id, details.getIntExtra("edconstants.extra.message.what", 0));

        // From the list to the map: its markers and the station's card.
        result.findViewById(R.id.ibtn_park_map).performClick();
        // Switching to the map hides inter_flag_search.
        assertEquals(View.GONE, result.findViewById(R.id.inter_flag_search).getVisibility());
        AMap resultMap = ((MapView) result.findViewById(R.id.slide_map_search)).getMap();
        // Some marker must map to exactly the list [1], a marker for that one station alone; on
        // failure the message prints the whole marker map.
        assertTrue(stations(resultMap).toString(), stations(resultMap).containsValue(java.util.Collections.singletonList(1)));
        waitUntil("the card", () -> withText(result.findViewById(R.id.vp_parkView_search), "人民广场充电站") != null);

        // The keyword is kept: the next search offers it.
        SearchKeywordNewActivity again = launch(asked);
        ListView history = (ListView) again.findViewById(R.id.recommend_list);
        // The history list puts the latest keyword first.
        assertEquals("人民", history.getItemAtPosition(0));
        // Tapping the history entry repeats the search with that keyword.
        history.performItemClick(history.getChildAt(0), 0, 0);
        assertEquals("人民", nextStarted().getStringExtra("keyword"));
    }

    @Test
    public void theHotStationsFailingToComeTakesTheLoadingPageAway() {
        // The same failure is checked on both search screens, since each one loads hot stations on
        // its own.
        hotStationsFailToComeTo(SearchKeywordNewActivity.class);
    }

    @Test
    public void theDestinationSearchTakesItsLoadingPageAwayWhenTheHotStationsFail() {
        hotStationsFailToComeTo(SearchKeywordActivity.class);
    }

    /** The car search screen opened with the backend down: its hot stations fail, and its loading page goes. */
    private void hotStationsFailToComeTo(Class<? extends Activity> screen) {
        // With the backend stopped, the hot-station request fails, so the loading page can only go
        // if the failure path removes it.
        Backend.stop();
        Activity search = launch(new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("is.intent.key", 1));
        // The test passes only once the loading text is gone from rl_search.
        waitUntil("the loading page to go", () -> withText(search.findViewById(R.id.rl_search), "加载中…") == null);
    }

    @Test
    public void switchingToTheMapOfflineAfterTheSearchFailedKeepsTheErrorPage() {
        // The results intent is built before the network is removed, so only the launched screen
        // sees no connection.
        Intent results = searched("人民");
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        // Launched with no active network, the screen shows its error page instead of results.
        SearchResultActivity result = launch(results);
        waitUntil("the error page", () -> withText(result.findViewById(R.id.rl_refresh), "网络连接失败") != null);

        // Switching views here must not replace the error page with an empty map.
        result.findViewById(R.id.ibtn_list).performClick();
        assertEquals(View.GONE, result.findViewById(R.id.inter_flag_search).getVisibility());
        assertNotNull(find(result.findViewById(R.id.rl_refresh), "网络连接失败"));
    }

    @Test
    public void anEmptyPageAfterAFullOneKeepsTheStationsListedAndOnTheMap() {
        SearchResultActivity result = launch(searched("充电站"));
        ListView list = (ListView) result.findViewById(R.id.find_park_list_search);
        waitUntil("the results", () -> list.getAdapter() != null && list.getAdapter().getCount() > 0);

        // Public stations only: ten of the eleven car stations, a page in full.
        View bar = result.findViewById(R.id.fv);
        // Opening the sort and filter bar shows the filter panel, which is then waited for.
        bar.findViewById(R.id.rl_sort_filter).performClick();
        waitUntil("the filter", () -> bar.findViewById(R.id.filter).isShown());
        GridView kinds = (GridView) bar.findViewById(R.id.gv_style);
        // Two station kinds are offered, and the second, at position 1, is chosen.
        waitUntil("the kinds", () -> kinds.getChildCount() == 2);
        kinds.performItemClick(kinds.getChildAt(1), 1, 1);
        bar.findViewById(R.id.btn_confirm).performClick();
        // Station 3 leaving the list marks the filter as applied.
        waitUntil("the public ones", () -> stations(list).stream().noneMatch(s -> s.id == 3));
        assertEquals(10, stations(list).size());
        AMap resultMap = ((MapView) result.findViewById(R.id.slide_map_search)).getMap();
        waitUntil("their markers", () -> !stations(resultMap).isEmpty());

        // Scrolling to the end of the list and then pulling up asks for the next page.
        scrollToEnd(list);
        pullUp(result.findViewById(R.id.rl_slide_parent_search));
        // The next page comes empty: nothing more to add, and the list ends with its blank footer.
        waitUntil("the next page", () -> "搜索不到的站点".equals(toast()));
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(10, stations(list).size());
        // One footer means the blank footer is the only one, with no loading footer left behind.
        assertEquals(1, list.getFooterViewsCount());
        // The markers from the full first page stay on the map.
        assertFalse(stations(resultMap).isEmpty());
    }

    @Test
    public void everyStationMarkerShowsItsOperatorsLandmarkOnceItHasCome() {
        // As on a fresh start, no landmark is held in memory yet.
        for (int operator = 1; operator <= 3; operator++) {
            // Each operator's landmark URL is removed from Picasso's memory cache, so every marker
            // has to wait for its image to load.
            Picasso.with(RuntimeEnvironment.getApplication()).invalidate("http://api.example/img/operator-" + operator + ".png");
        }
        SearchResultActivity result = launch(searched("充电站"));
        AMap resultMap = ((MapView) result.findViewById(R.id.slide_map_search)).getMap();
        waitUntil("the first marker", () -> !stations(resultMap).isEmpty());
        // Out to the neighbouring stations too.
        for (int i = 0; i < 3; i++) click(result, R.id.ib_scale_desc_search);
        // Three taps on the zoom-out button bring more than one marker into view.
        waitUntil("the markers", () -> stations(resultMap).size() > 1);
        // The landmark is drawn under the marker's count line, 41 px high.
        waitUntil("the landmarks", () -> {
            for (Marker m : stations(resultMap).keySet()) {
                // Any marker without the landmark drawn at (0,41) makes the check fail and the
                // wait poll again.
                if (!icon(m).contains("Bitmap at (0,41)")) return false;
            }
            return true;
        });
    }
}
