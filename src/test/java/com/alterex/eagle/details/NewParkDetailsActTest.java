/*
 * Opens the station details screen as the map card does, with the station id under the
 * message-what extra, and checks its header, its pile, comment and photo tabs, the full-screen
 * photo pager and its save, and the title-bar menu's navigation, operator call and scan entries.
 * An id the server doesn't know must show the error page instead. openStation and menu are
 * package-visible, while tab is private.
 */
package com.alterex.eagle.details;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.PopupWindow;

import com.alterex.eagle.R;
import com.alterex.eagle.account.LoginActivity;
import com.alterex.eagle.amap.navi.NaviRouteActivity;
import com.alterex.eagle.frgaments.MapTestCase;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import static org.robolectric.Shadows.shadowOf;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** A station's details, its tabs, its photos and its menu. */
public class NewParkDetailsActTest extends MapTestCase {

    /** The station as the map's marker card opens it. */
    static NewParkDetailsAct openStation(int id) {
        // The extras match what the map's marker card sends; isrefresh false is passed as the card
        // passes it.
        NewParkDetailsAct act = launch(new Intent(RuntimeEnvironment.getApplication(), NewParkDetailsAct.class)
                .putExtra("edconstants.extra.message.what", id).putExtra("bikeOrCar", "car").putExtra("flags", "pager")
                .putExtra("isrefresh", false));
        // The station's name fills in only after it loads, so a non-empty name marks a loaded
        // screen.
        waitUntil("the station", () -> !text(act, R.id.park_details_position).isEmpty());
        return act;
    }

    @Test
    public void showsTheStationWithItsPilesCommentsAndPhotosAndSavesAPhoto() {
        NewParkDetailsAct act = openStation(1);
        assertEquals("人民广场充电站", text(act, R.id.park_details_position));
        assertEquals("充电运营商：自营", text(act, R.id.park_details_autotrophy));
        assertEquals("钱包", text(act, R.id.park_details_wallet));
        View pages = act.findViewById(R.id.vp_main);
        // The station's event shows on the first page of the pager before any tab is picked.
        waitUntil("the station's event", () -> withText(pages, "人民广场站开业") != null);

        tab(act, "充电桩");
        assertNotNull(withText(pages, "B1-03"));
        tab(act, "评价");
        waitUntil("the comments", () -> withText(pages, "入口有点难找") != null);
        tab(act, "实景");
        GridView photos = (GridView) act.findViewById(R.id.arround_grid_view);
        // Station 1 has two photos.
        assertEquals(2, photos.getCount());
        // Clicking position 1, the second photo, starts the pager on it.
        photos.performItemClick(photos.getChildAt(1), 1, 1);
        Intent shown = nextStarted();
        assertEquals(ImagePager.class.getName(), shown.getComponent().getClassName());
        ImagePager pager = launch(shown);
        // 2/2 is position 1 shown as a 1-based index over 2 photos.
        assertEquals("2/2", text(pager, R.id.tv_current_pager));
        pager.findViewById(R.id.image_btn_download).performClick();
        // The toast text is a fixed prefix followed by the saved file's path, which the next line
        // cuts out.
        waitUntil("the saved photo", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("图片的保存路径"));
        String path = ShadowToast.getTextOfLatestToast().substring("图片的保存路径".length());
        // The file name carries station 1 and photo 2, and a non-zero length shows bytes were
        // written.
        assertTrue(path, path.endsWith("station-1-2.png") && new File(path).length() > 0);
    }

    @Test
    public void itsMenuNavigatesCallsTheOperatorAndAsksToSignInBeforeScanning() {
        // Station 2 belongs to a third-party operator.
        NewParkDetailsAct act = openStation(2);
        menu(act, R.id.ll_pw_navi);
        // Navigation asks for confirmation before starting the route screen.
        clickInDialog("继续导航");
        assertEquals(NaviRouteActivity.class.getName(), nextStarted().getComponent().getClassName());

        // A third-party station's service line is its operator's.
        menu(act, R.id.ll_pw_service);
        assertNotNull(withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定拨打城市能源客服  400-100-0001"));
        clickInDialog("呼叫");
        Intent dial = nextStarted();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // ACTION_DIAL only fills the dialer with the operator's number; it places no call.
        assertEquals("tel:400-100-0001", dial.getDataString());

        menu(act, R.id.ll_pw_scan);
        // With no user logged in, the scan entry leads to login.
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void aStationGoneFromTheServerShowsTheErrorPageWithRetry() {
        // Station 999 is absent from the server.
        NewParkDetailsAct act = launch(new Intent(RuntimeEnvironment.getApplication(), NewParkDetailsAct.class)
                .putExtra("edconstants.extra.message.what", 999).putExtra("bikeOrCar", "car").putExtra("flags", "pager"));
        View page = act.getWindow().getDecorView();
        waitUntil("the error page", () -> withText(page, "重试") != null);
        assertNotNull(withText(page, "网络连接失败"));
        // The tabs are never built, so no pile tab label appears.
        assertEquals(null, withText(page, "充电桩"));
    }

    private static void tab(NewParkDetailsAct act, String title) {
        withText(act.findViewById(R.id.tabs), title).performClick();
        // 300 ms lets the pager settle on the picked tab.
        idleFor(300);
    }

    /** Opens the title bar's menu and picks one of its entries. */
    static void menu(NewParkDetailsAct act, int entry) {
        act.findViewById(R.id.gl_right).performClick();
        // The popup is read from the application's shadow, since the menu is not part of the
        // activity's view tree.
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(menu.isShowing());
        menu.getContentView().findViewById(entry).performClick();
    }
}
