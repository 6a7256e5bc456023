/*
 * Walks from the list of community stores to one store's parks, then to a park's details. Both
 * lists load after their screens open, so each wait holds until an adapter is set and has rows.
 * The details screen must receive the park's id 1 in "edconstants.extra.message.what".
 */
package com.alterex.eagle.adapter.community;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TextView;

import com.alterex.eagle.R;
import com.alterex.eagle.details.NewParkDetailsAct;
import com.alterex.eagle.service.CommuParkActivity;
import com.alterex.eagle.service.UserTestCase;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** The community stores and the parks of one. */
public class CommunityListActTest extends UserTestCase {

    @Test
    public void communityStoresAndTheirParks() {
        Activity stores = start(CommunityListAct.class, null);
        ListView list = view(stores, R.id.lv_community);
        // Both conditions are needed, since the adapter can be set before any rows arrive.
        waitUntil("the community stores", () -> list.getAdapter() != null && list.getCount() > 0);
        assertEquals("上海城区社区店", ((TextView) row(list, 0).findViewById(R.id.community_name)).getText().toString());
        row(list, 0).findViewById(R.id.ll_community_list).performClick();
        Activity parks = next(CommuParkActivity.class);
        ListView parkList = view(parks, R.id.lv_park_list);
        waitUntil("its parks", () -> parkList.getAdapter() != null && parkList.getCount() > 0);
        assertEquals("人民广场充电站", ((TextView) row(parkList, 0).findViewById(R.id.tv_park_name)).getText().toString());
        row(parkList, 0).findViewById(R.id.ll_park_detail).performClick();
        Activity park = next(NewParkDetailsAct.class);
        // The default of 0 makes a missing extra fail, not pass.
        assertEquals(1, park.getIntent().getIntExtra("edconstants.extra.message.what", 0));
    }
}
