// Small replacement for TouchGallery's BasePagerAdapter: one page per photo path, reporting the page that comes into view.
package ru.truba.touchgallery.GalleryWidget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;

public abstract class BasePagerAdapter extends PagerAdapter {
    protected final Context mContext;
    protected final List<String> mResources;
    private OnItemChangeListener mOnItemChangeListener;
    private int mCurrentPosition = -1;

    public BasePagerAdapter(Context context, List<String> resources) {
        mContext = context;
        mResources = resources;
    }

    public void setOnItemChangeListener(OnItemChangeListener listener) {
        mOnItemChangeListener = listener;
    }

    /** Shows the photo at path in view. */
    protected abstract void load(ImageView view, String path);

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Pages are plain ImageViews that cannot pinch-zoom, unlike TouchGallery, whose pages are
        // zoomable image views that are reset to normal scale when another page becomes current.
        ImageView view = new ImageView(mContext);
        view.setScaleType(ImageView.ScaleType.FIT_CENTER);
        load(view, mResources.get(position));
        container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        if (mCurrentPosition != position) {
            mCurrentPosition = position;
            if (mOnItemChangeListener != null) {
                mOnItemChangeListener.onItemChange(position);
            }
        }
    }

    @Override
    public int getCount() {
        return mResources == null ? 0 : mResources.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    public interface OnItemChangeListener {
        void onItemChange(int currentPosition);
    }
}
