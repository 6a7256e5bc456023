/*
 * Pages a list of fragments through PageFragmentAdapter and titles page n with entry n of titles,
 * which TabLayout reads for its tab labels.
 */
package com.alterex.eagle.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.alterex.eagle.service.PageFragmentAdapter;

import java.util.List;

/**
 * TabLayout.setupWithViewPager 用的 Fragment 页，标题从 getPageTitle 取
 */
public class TabViewPagerAdapter extends PageFragmentAdapter {

    private List<String> titles;

    public TabViewPagerAdapter(FragmentManager fm, List<Fragment> fragments, List<String> titles) {
        super(fm, fragments);
        this.titles = titles;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Throws IndexOutOfBoundsException if titles is shorter than the fragment list.
        return titles.get(position);
    }
}
