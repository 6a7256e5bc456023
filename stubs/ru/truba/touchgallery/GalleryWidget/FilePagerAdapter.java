// Small replacement for TouchGallery's FilePagerAdapter: photo pages loaded from local files (by Picasso).
package ru.truba.touchgallery.GalleryWidget;

import android.content.Context;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.List;

public class FilePagerAdapter extends BasePagerAdapter {
    public FilePagerAdapter(Context context, List<String> resources) {
        super(context, resources);
    }

    @Override
    protected void load(ImageView view, String path) {
        if (path != null && path.length() > 0) {
            Picasso.with(mContext).load(new File(path)).into(view);
        }
    }
}
