package com.alterex.eagle.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 图片浏览ViewPager: the own name of TouchGallery's GalleryViewPager, which it is, so one
 * picture layout serves the screens that cast it to either name. GalleryViewPager.OnItemClickListener
 * is TouchGallery's: a tap on a page is reported with the page's view and position.
 */
public class GalleryViewPager extends ru.truba.touchgallery.GalleryWidget.GalleryViewPager {

    public GalleryViewPager(Context context) {
        super(context);
    }

    public GalleryViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
