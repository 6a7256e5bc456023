package com.alterex.eagle.adapter;

import android.content.Context;

import java.util.List;

/**
 * 看图的 ViewPager 的 Adapter，即 TouchGallery 的 BasePagerAdapter（含 OnItemChangeListener）
 */
public abstract class BasePagerAdapter extends ru.truba.touchgallery.GalleryWidget.BasePagerAdapter {

    public BasePagerAdapter(Context context, List<String> resources) {
        super(context, resources);
    }
}
