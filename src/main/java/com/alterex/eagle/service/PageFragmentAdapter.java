/*
 * Serves fragments by position from the caller's list. The list is held, not copied, so later
 * changes to it change what the pager sees.
 */
package com.alterex.eagle.service;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * ViewPager 里的一组 Fragment
 */
public class PageFragmentAdapter extends FragmentPagerAdapter {

    private List<Fragment> fragments;

    public PageFragmentAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
