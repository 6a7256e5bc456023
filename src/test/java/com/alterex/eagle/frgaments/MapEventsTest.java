/*
 * Checks the map's event UI: the day's events pop-up, whose dot indicators must match its pages,
 * whose page and more button open an event's details and the event list, and whose close removes
 * it; then the scrolling banner, which opens its event and hides on close. The second case taps
 * the events button while the pop-up is showing and checks that one close leaves no pop-up pager
 * behind.
 */
package com.alterex.eagle.frgaments;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ViewFlipper;

import com.alterex.eagle.R;
import com.alterex.eagle.activities.MainActivity;
import com.alterex.eagle.service.ActsActivity;
import com.alterex.eagle.service.ActsDetailsAct;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

/** Events on the map: the day's events pop-up and the scrolling banner. */
public class MapEventsTest extends MapTestCase {

    @Test
    public void theDaysEventsPopUpAndTheBannerOpenTheirDetails() {
        MainActivity main = startMap();
        // The pop-up is added to the view tree only when the events arrive, so the pager's id is
        // absent until then.
        waitUntil("the day's events", () -> main.findViewById(R.id.acts_viewpager) != null);
        ViewPager events = (ViewPager) main.findViewById(R.id.acts_viewpager);
        int count = events.getAdapter().getCount();
        // One indicator dot for each page of events.
        assertEquals(count, ((ViewGroup) main.findViewById(R.id.ll_view_dot)).getChildCount());
        ((ViewGroup) events).getChildAt(0).performClick();
        Intent event = nextStarted();
        assertEquals(ActsDetailsAct.class.getName(), event.getComponent().getClassName());
        assertEquals("车主专享洗车", event.getStringExtra("title"));
        // The first page is event 3, passed under the message-what extra.
        assertEquals(3, event.getIntExtra("edconstants.extra.message.what", 0));
        main.findViewById(R.id.btn_look_more).performClick();
        assertEquals(ActsActivity.class.getName(), nextStarted().getComponent().getClassName());
        main.findViewById(R.id.image_acts_close).performClick();
        // Closing removes the pop-up from the view tree rather than hiding it, so the lookup
        // returns null.
        assertNull(main.findViewById(R.id.acts_viewpager));

        ViewFlipper banner = (ViewFlipper) main.findViewById(R.id.viewfli);
        assertEquals(View.VISIBLE, main.findViewById(R.id.rl_acts_bar).getVisibility());
        assertNotNull(withText(banner, "人民广场站开业"));
        // The banner opens the details of the event it shows.
        banner.performClick();
        Intent shown = nextStarted();
        assertEquals(ActsDetailsAct.class.getName(), shown.getComponent().getClassName());
        assertEquals("人民广场站开业", shown.getStringExtra("title"));
        main.findViewById(R.id.rl_close).performClick();
        // Closing the banner bar hides it as GONE.
        assertEquals(View.GONE, main.findViewById(R.id.rl_acts_bar).getVisibility());
    }

    @Test
    public void theEventsButtonOverTheDaysEventsLeavesOnePopUpToClose() {
        MainActivity main = startMap();
        waitUntil("the day's events", () -> main.findViewById(R.id.acts_viewpager) != null);
        // The events button is tapped while the day's pop-up is still open.
        main.findViewById(R.id.ibtn_activity).performClick();
        // One second lets the button's pop-up appear before the close is tapped.
        idleFor(1000);
        main.findViewById(R.id.image_acts_close).performClick();
        assertNull(main.findViewById(R.id.acts_viewpager));
    }
}
