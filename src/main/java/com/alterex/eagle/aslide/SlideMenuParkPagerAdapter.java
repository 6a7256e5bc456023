/*
 * The same looping park-card pager as SlideMenuAdapterCycle; it passes the search result activity,
 * pager and item list straight to it.
 */
package com.alterex.eagle.aslide;

import android.support.v4.view.ViewPager;

import com.alterex.eagle.amap.SearchResultAct;
import com.alterex.eagle.model.ParkBatt;

import java.util.List;

public class SlideMenuParkPagerAdapter extends SlideMenuAdapterCycle {

	public SlideMenuParkPagerAdapter(SearchResultAct context,
			ViewPager viewPager, List<ParkBatt.ParkItem> list) {
		super(context, viewPager, list);
	}

}
