/*
 * Exposes the gallery library's pager for images loaded from URLs in this package, passing the
 * context and URL list straight through.
 */
package com.alterex.eagle.adapter;

import android.content.Context;

import java.util.List;

/**
 * 看网络图片，即 TouchGallery 的 UrlPagerAdapter
 */
public class UrlPagerAdapter extends ru.truba.touchgallery.GalleryWidget.UrlPagerAdapter {

    public UrlPagerAdapter(Context context, List<String> resources) {
        super(context, resources);
    }
}
