/*
 * Full-screen pager over the coupon images passed in the coupon_img extra, where each entry is an
 * image url optionally followed by "&&" and a caption. initView splits off the urls for
 * UrlPagerAdapter. It keeps the raw entries so the page-change listener and the tap handler can
 * show the caption and counter for the current page. Tapping an image toggles the overlay
 * controls, onClick saves the image on screen to external storage, and finish adds a closing
 * animation.
 */
package com.alterex.eagle.service;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alterex.eagle.R;
import com.alterex.eagle.adapter.BasePagerAdapter;
import com.alterex.eagle.adapter.UrlPagerAdapter;
import com.alterex.eagle.tools.ImageUtils;
import com.alterex.eagle.tools.UIUtils;
import com.alterex.eagle.view.FontsTextView;
import com.alterex.eagle.view.GalleryViewPager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 优惠券图片浏览
 *
 */
public class CouponImagePagerNew extends Activity implements
        GalleryViewPager.OnItemClickListener {

    /**
     * Image urls, each being the part of an entry before its first "&&".
     */
    private String[] urls;
    /**
     * Raw entries from the intent; any text after "&&" is the caption.
     */
    private String[] img;
    private GalleryViewPager mViewPager;
    /**
     * Last position reported by onItemChange; it stays -1 until the first change.
     */
    private int currPosition = -1;
    private TextView tv_current_pager;
    private FontsTextView curr_image;
    private FontsTextView curr_image_desc;
    private RelativeLayout relative_curr_pager;
    private TextView tv_park_name;
    private String name;
    private String filePath;
    private ImageButton gl_left;
    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.article_image_pager);
        initView();
    }

    private ImageButton image_btn_download;

    private void initView() {
        // Expects the extras to hold a non-empty coupon_img array, since img[0] is read below.
        Bundle extras = getIntent().getExtras();
        img = extras.getStringArray("coupon_img");
        name = extras.getString("name");
        int currentItem = 0;
        // ViewPager
        mViewPager = (GalleryViewPager) findViewById(R.id.viewer);
        gl_left = (ImageButton) findViewById(R.id.gl_left);
        tv_current_pager = (TextView) findViewById(R.id.tv_current_pager);
        curr_image = (FontsTextView) findViewById(R.id.curr_image);
        curr_image_desc = (FontsTextView) findViewById(R.id.curr_image_desc);
        tv_park_name = (TextView) findViewById(R.id.tv_park_name);
        relative_curr_pager = (RelativeLayout) findViewById(R.id.relative_curr_pager);
        image_btn_download =(ImageButton) findViewById(R.id.image_btn_download);
        tv_park_name.setText(getResources().getString(R.string.picture));
        gl_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CouponImagePagerNew.this.finish();
            }
        });
        /* urls */
        urls = new String[img.length];
        for (int i = 0; i < img.length; i++) {
            // Example: "a.jpg&&Front" gives url a.jpg with caption Front, while "b.jpg" gives url
            // b.jpg and no caption.
            String[] strings = img[i].split("&&");
            urls[i] = strings[0];
        }
        List<String> string = new ArrayList<String>();
        Collections.addAll(string, urls);
        final UrlPagerAdapter pagerAdapter = new UrlPagerAdapter(
                CouponImagePagerNew.this, string);
        pagerAdapter.setOnItemChangeListener(new BasePagerAdapter.OnItemChangeListener() {
            @Override
            public void onItemChange(int currentPosition) {
                // The counter is 1-based, so position 0 of 3 shows 1/3. The caption and its bar
                // show only when the entry has text after "&&".
                tv_current_pager.setText((currentPosition + 1) + "/"
                        + string.size());
                String[] strings = img[currentPosition].split("&&");
                if (strings.length>1){
                    relative_curr_pager.setVisibility(View.VISIBLE);
                    curr_image_desc.setVisibility(View.VISIBLE);
                    curr_image_desc.setText(strings[1]);
                }else{
                    curr_image_desc.setVisibility(View.GONE);
                    relative_curr_pager.setVisibility(View.GONE);
                }

                currPosition = currentPosition;
            }
        });

        // Sets the initial caption visibility from the first entry. A plain url still splits into
        // one part, so in that case the caption view starts visible.
        if (img[0].split("&&").length<1){
            curr_image_desc.setVisibility(View.GONE);
        }else{
            curr_image_desc.setVisibility(View.VISIBLE);
        }

        mViewPager = (GalleryViewPager) findViewById(R.id.viewer);
        // Keeps three pages on each side of the current one attached.
        mViewPager.setOffscreenPageLimit(3);
        mViewPager.setAdapter(pagerAdapter);
        // Always opens on the first image.
        mViewPager.setCurrentItem(currentItem);
        mViewPager.setOnItemClickListener(this);
    }

    /**
     * Saves the image on screen. It builds a path under download_eagle on external storage, named
     * by ImageUtils.parseSuffix of the url. It fetches the bitmap over HTTP within this call and
     * writes it with ImageUtils.saveImageToSD. The path toast appears before the save is tried,
     * and an IOException shows an error toast.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.image_btn_download:
            case R.id.curr_image:
                if (urls == null) {
                    UIUtils.showToastSafe("图片正在获取中。。。");
                } else {
                    filePath = Environment.getExternalStorageDirectory() + "/download_eagle/";
                    // Saves the url of the page that is showing.
                    String imgUrl = urls[mViewPager.getCurrentItem()];
                    Bitmap bitmap = ImageUtils.getHttpBitmap(imgUrl);
                    filePath = filePath + ImageUtils.parseSuffix(imgUrl);
                    UIUtils.showToastSafe("图片的保存路径" + filePath);
                    try {
                        ImageUtils.saveImageToSD(this, filePath, bitmap, 80);
                    } catch (IOException e) {
                        UIUtils.showToastSafe("保存出错！");
                        e.printStackTrace();
                    }
                }
            default:
                break;
        }
    }

    @Override
    public void onItemClicked(View view, int position) {
        // A tap toggles the overlay. When curr_image is showing, the title bar, caption, counter
        // and curr_image all hide. Otherwise they come back, with the caption and counter only
        // when the tapped entry has a caption.
        if (curr_image.getVisibility() == View.VISIBLE) {
            findViewById(R.id.gl_title_bar_img).setVisibility(View.GONE);
            curr_image_desc.setVisibility(View.GONE);
            curr_image.setVisibility(View.GONE);
            relative_curr_pager.setVisibility(View.GONE);
        } else {
            String[] strings = img[position].split("&&");
            if (strings.length>1){
                curr_image_desc.setVisibility(View.VISIBLE);
                relative_curr_pager.setVisibility(View.VISIBLE);
            }else{
                curr_image_desc.setVisibility(View.GONE);
                relative_curr_pager.setVisibility(View.GONE);
            }

            findViewById(R.id.gl_title_bar_img).setVisibility(View.VISIBLE);

            curr_image.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void finish() {
        // Plays the push-out animation in place of the default transition when leaving.
        super.finish();
        overridePendingTransition(R.anim.push_menu_in,
                R.anim.push_left_out);
    }
}
