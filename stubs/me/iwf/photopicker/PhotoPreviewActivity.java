// Small replacement for PhotoPicker's preview screen: pages through the given photo files, starting at the given one.
package me.iwf.photopicker;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Shows each file in a plain ImageView fitted to the screen, with no pinch zoom, delete button or
 * result, whereas the library's preview pages zoomable photo views.
 */
public class PhotoPreviewActivity extends Activity {
    private ArrayList<String> mPhotos;
    private TextView mTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPhotos = getIntent().getStringArrayListExtra(PhotoPreview.EXTRA_PHOTOS);
        if (mPhotos == null) {
            mPhotos = new ArrayList<String>();
        }
        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);
        ViewPager pager = new ViewPager(this);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return mPhotos.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView image = new ImageView(PhotoPreviewActivity.this);
                image.setScaleType(ImageView.ScaleType.FIT_CENTER);
                container.addView(image, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                Glide.with(PhotoPreviewActivity.this).load(new File(mPhotos.get(position))).into(image);
                return image;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateTitle(position);
            }
        });
        root.addView(pager, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mTitle = new TextView(this);
        mTitle.setTextColor(Color.WHITE);
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        mTitle.setPadding(pad, pad, pad, pad);
        root.addView(mTitle, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL));
        setContentView(root);
        int current = getIntent().getIntExtra(PhotoPreview.EXTRA_CURRENT_ITEM, 0);
        pager.setCurrentItem(current);
        updateTitle(pager.getCurrentItem());
    }

    private void updateTitle(int position) {
        mTitle.setText(String.format(Locale.US, "%d/%d", position + 1, mPhotos.size()));
    }
}
