/*
 * Full-screen pager over one park's images, with a counter, a description bar and a download
 * button. Each park.imgs entry has the form "url&&description". The URL parts go to a
 * UrlPagerAdapter, and its page-change listener updates the counter and description and records
 * currPosition. Tapping a page toggles all overlays. Download fetches the current URL on a
 * background thread, saves it under external storage and stores the path in filePath. The
 * receiver, registered in initView and unregistered in onDestroy, reads filePath when a
 * media-scanner intent arrives, toasts it and asks the scanner to index that file.
 */
package com.alterex.eagle.details;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alterex.eagle.R;
import com.alterex.eagle.adapter.BasePagerAdapter;
import com.alterex.eagle.adapter.UrlPagerAdapter;
import com.alterex.eagle.base.BaseActivity;
import com.alterex.eagle.model.ParkBatt;
import com.alterex.eagle.tools.ImageUtils;
import com.alterex.eagle.tools.UIUtils;
import com.alterex.eagle.view.FontsTextView;
import com.alterex.eagle.view.GalleryViewPager;
import com.alterex.eagle.view.LoadingPage;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ImagePager extends BaseActivity implements GalleryViewPager.OnItemClickListener, View.OnClickListener {
    private UrlPagerAdapter pagerAdapter;
    private GalleryViewPager mViewPager;
    private FontsTextView curr_image, curr_image_desc;
    private String[] urls;
    private TextView tv_current_pager, tv_park_name;
    private RelativeLayout rl_title, relative_curr_pager;
    private ImageButton gl_left, image_btn_download;
    private ParkBatt.ParkItem park;
    /**
     * volatile because the download thread writes it and the receiver reads it on the main thread.
     * The receiver uses this last saved path, not the data of the intent it received.
     */
    private volatile String filePath;
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String path = filePath;
            UIUtils.showToastSafe("图片的保存路径" + path);
            Intent intentSys = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            File file = new File(path);
            Uri uri = Uri.fromFile(file);
            intentSys.setData(uri);
            context.sendBroadcast(intentSys);
        }
    };
    /**
     * Stays -1 until the adapter's listener reports a page. The download thread uses it to index
     * items.
     */
    private int currPosition = -1;

    private void registerBroad() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        registerReceiver(broadcastReceiver, intentFilter);
    }

    /**
     * Starting page taken from the "position" extra. getInt yields 0 when the key is absent.
     */
    private int currentItem = 0;
    private List<String> items = new ArrayList<>();

    @Override
    public void getBundle() {
        super.getBundle();
        Bundle args = getIntent().getExtras();
        if (args != null) {
            currentItem = args.getInt("position");
            // park stays null when there are no extras, and initView dereferences it.
            park = (ParkBatt.ParkItem) args.getSerializable("edconstants.extra");
        }
    }

    @Override
    protected LoadingPage.LoadResult load() {
        return LoadingPage.LoadResult.SUCCEED;
    }

    @Override
    public int getLayout() {
        return R.layout.article_image_pager;
    }

    @Override
    public View initView(View mLoadedView) {
        registerBroad();
        mViewPager = (GalleryViewPager) mLoadedView.findViewById(R.id.viewer);
        gl_left = (ImageButton) mLoadedView.findViewById(R.id.gl_left);
        rl_title = (RelativeLayout) mLoadedView.findViewById(R.id.gl_title_bar_img);
        tv_current_pager = (TextView) mLoadedView.findViewById(R.id.tv_current_pager);
        curr_image = (FontsTextView) mLoadedView.findViewById(R.id.curr_image);
        curr_image_desc = (FontsTextView) mLoadedView.findViewById(R.id.curr_image_desc);
        tv_park_name = (TextView) mLoadedView.findViewById(R.id.tv_park_name);
        relative_curr_pager = (RelativeLayout) mLoadedView.findViewById(R.id.relative_curr_pager);
        image_btn_download = (ImageButton) mLoadedView.findViewById(R.id.image_btn_download);
        tv_park_name.setText(getString(R.string.arround));

        if (park.imgs.size() > 0) {
            for (int i = 0; i < park.imgs.size(); i++) {
                // Keeps the text before the first "&&". For example, "a.jpg&&Main gate" gives
                // "a.jpg", and an entry without "&&" is kept whole. items and park.imgs therefore
                // share indices, which the listener and onItemClicked rely on.
                String s = park.imgs.get(i).split("&&")[0];
                items.add(s);
            }
        }
        pagerAdapter = new UrlPagerAdapter(this, items);
        pagerAdapter.setOnItemChangeListener(new BasePagerAdapter.OnItemChangeListener() {
            @Override
            public void onItemChange(int currentPosition) {
                // The position is zero-based, so page 2 of 5 shows "3/5".
                tv_current_pager.setText((currentPosition + 1) + "/" + items.size());
                rl_title.setVisibility(View.VISIBLE);
                // split[1] is the text between the first and second "&&". It is shown only when
                // present, together with its bar.
                String[] split = park.imgs.get(currentPosition).split("&&");
                if (split.length > 1) {
                    relative_curr_pager.setVisibility(View.VISIBLE);
                    curr_image_desc.setVisibility(View.VISIBLE);
                    curr_image_desc.setText(split[1]);
                } else {
                    curr_image_desc.setVisibility(View.GONE);
                    relative_curr_pager.setVisibility(View.GONE);
                }
                currPosition = currentPosition;
            }
        });
        mViewPager.setAdapter(pagerAdapter);
        mViewPager.setCurrentItem(currentItem);
        // Keeps up to three pages on each side of the current one alive.
        mViewPager.setOffscreenPageLimit(3);

        mViewPager.setOnItemClickListener(this);
        image_btn_download.setOnClickListener(this);
        gl_left.setOnClickListener(this);

        return mLoadedView;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.gl_left:
                finish();
                break;
            case R.id.image_btn_download:
                // The network fetch and file write run off the main thread. filePath is set before
                // saving so the receiver can report where the file went.
                new Thread() {
                    @Override
                    public void run() {
                        super.run();
                        if (items.size() > 0) {
                            String path = Environment.getExternalStorageDirectory() + "/download_eagle/";
                            String url = items.get(currPosition);
                            Bitmap httpBitmap = ImageUtils.getHttpBitmap(url);
                            // The file name comes from ImageUtils.parseSuffix applied to the URL,
                            // inside the download_eagle folder of external storage.
                            path = path + ImageUtils.parseSuffix(url);
                            filePath = path;
                            try {
                                ImageUtils.saveImageToSD(ImagePager.this, path, httpBitmap, 80);
                            } catch (IOException e) {
                                UIUtils.showToastSafe("保存出错！");
                                e.printStackTrace();
                            }
                        }
                    }
                }.start();

                break;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDestroy() {
        // Pairs with registerBroad in initView and runs before super.onDestroy.
        unregisterReceiver(broadcastReceiver);
        super.onDestroy();
    }

    @Override
    public void onItemClicked(View view, int position) {
        // curr_image's visibility serves as the flag for the whole overlay. When it is shown,
        // every overlay view is hidden together.
        if (curr_image.getVisibility() == View.VISIBLE) {
            rl_title.setVisibility(View.GONE);
            curr_image_desc.setVisibility(View.GONE);
            curr_image.setVisibility(View.GONE);
            relative_curr_pager.setVisibility(View.GONE);
        } else {
            // Restores the overlay. The description and its bar reappear only if the entry has
            // text after "&&". The text itself was set earlier by onItemChange.
            String[] split = park.imgs.get(position).split("&&");
            if (split.length > 1) {
                curr_image_desc.setVisibility(View.VISIBLE);
                relative_curr_pager.setVisibility(View.VISIBLE);
            } else {
                curr_image_desc.setVisibility(View.GONE);
                relative_curr_pager.setVisibility(View.GONE);
            }
            rl_title.setVisibility(View.VISIBLE);
            curr_image.setVisibility(View.VISIBLE);
        }
    }
}
