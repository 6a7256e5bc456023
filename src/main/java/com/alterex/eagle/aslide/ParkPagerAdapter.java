/*
 * Same looping park-card carousel as AdapterCycle, with the constructor arguments passed straight
 * through and nothing added.
 */
package com.alterex.eagle.aslide;

import android.support.v4.view.ViewPager;

import com.alterex.eagle.model.ParkBatt;

import java.util.List;

public class ParkPagerAdapter extends AdapterCycle {
	public ParkPagerAdapter(SlideMenuAct mContext, ViewPager viewPager,
			List<ParkBatt.ParkItem> mList) {
		super(mContext, viewPager, mList);
	}
}
