/*
 * Passes the activity, pager, park list and mode straight to the looping park card adapter, adding
 * no behaviour of its own.
 */
package com.alterex.eagle.adapter.slide;

import android.support.v4.view.ViewPager;

import com.alterex.eagle.amap.SearchResultActivity;
import com.alterex.eagle.model.ParkBatt;

import java.util.List;

public class SlideMenuParkPagerNewAdapter extends SlideMenuAdapterCycleNew {

    public SlideMenuParkPagerNewAdapter(SearchResultActivity activity, ViewPager viewPager, List<ParkBatt.ParkItem> list, int state) {
        super(activity, viewPager, list, state);
    }

}
