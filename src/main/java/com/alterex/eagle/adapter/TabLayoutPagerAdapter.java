/*
 * Pages a fixed array of fragments through PageFragmentAdapter and gives each page the title at
 * the same index of titles.
 */
package com.alterex.eagle.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.alterex.eagle.service.PageFragmentAdapter;

import java.util.Arrays;

/**
 * 带标题的 Fragment 页：页和标题用同一个下标
 */
public class TabLayoutPagerAdapter extends PageFragmentAdapter {

    private String[] titles;

    public TabLayoutPagerAdapter(FragmentManager fm, Context context, Fragment[] fragments, String[] titles) {
        super(fm, Arrays.asList(fragments));
        this.titles = titles;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // titles must be at least as long as fragments, or a lookup past its end throws
        // ArrayIndexOutOfBoundsException.
        return titles[position];
    }
}
