// Small replacement for TouchGallery's UrlPagerAdapter: photo pages loaded from URLs (by Picasso).
package ru.truba.touchgallery.GalleryWidget;

import android.content.Context;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import java.util.List;

public class UrlPagerAdapter extends BasePagerAdapter {
    public UrlPagerAdapter(Context context, List<String> resources) {
        super(context, resources);
    }

    @Override
    protected void load(ImageView view, String url) {
        if (url != null && url.length() > 0) {
            Picasso.with(mContext).load(url).into(view);
        }
    }
}
