/*
 * Exposes the gallery library's pager for local image files in this package, passing the context
 * and paths straight through.
 */
package com.alterex.eagle.adapter;

import android.content.Context;

import java.util.List;

/**
 * 看本机图片，即 TouchGallery 的 FilePagerAdapter
 */
public class FilePagerAdapter extends ru.truba.touchgallery.GalleryWidget.FilePagerAdapter {

    public FilePagerAdapter(Context context, List<String> resources) {
        super(context, resources);
    }
}
