/*
 * Displays one driving-license image full screen in a GalleryViewPager, using the path passed
 * under "edconstants.extra.arround". The boolean "edconstants.extra.what" picks a FilePagerAdapter
 * for a local file; otherwise a UrlPagerAdapter loads it as a URL. The left button just finishes.
 * The right button, hidden when "delete" is "delete1", finishes with RESULT_OK, which a caller
 * started through startActivityForResult can act on.
 */
package com.alterex.eagle.carinfo;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.widget.ImageButton;

import com.alterex.eagle.R;
import com.alterex.eagle.base.BaseImageAct;
import com.alterex.eagle.tools.ViewUtils;
import com.alterex.eagle.view.GalleryViewPager;

import java.util.ArrayList;
import java.util.List;

import ru.truba.touchgallery.GalleryWidget.FilePagerAdapter;
import ru.truba.touchgallery.GalleryWidget.UrlPagerAdapter;

/**
 * 行驶证大图
 */
public class DrivePhotoAct extends BaseImageAct {

    private Intent intent;

    /**
     * False unless the caller sets "edconstants.extra.what", so a remote URL is the default.
     */
    private boolean islocal;

    private PagerAdapter pagerAdapter;

    private String driving_photo;

    /**
     * CarInfoShowAct sets this to "delete1" to hide the delete button.
     */
    private String delete;

    private ImageButton gl_right, gl_left;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void initView() {
        intent = getIntent();
        // 获取Bundle中的数据
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            delete=bundle.getString("delete");
            driving_photo = bundle.getString("edconstants.extra.arround");
            islocal = bundle.getBoolean("edconstants.extra.what", false);
        }
        if("delete1".equals(delete)){
            findViewById(R.id.gl_right).setVisibility(View.GONE);
        }
       
        findViewById(R.id.gl_left).setBackgroundResource(
                R.drawable.back_icon_white);
        findViewById(R.id.gl_right).setBackgroundResource(
                R.drawable.plugin_camera_del_state);
        mViewPager = (GalleryViewPager) findViewById(R.id.viewer);
        mViewPager.setGestureDetector(mGestureDetector);
        // Removes the pager's margins.
        ViewUtils.setMargins(mViewPager, 0, 0, 0, 0);
        findViewById(R.id.gl_title_bar_img).setVisibility(View.VISIBLE);
        findViewById(R.id.curr_image_desc).setVisibility(View.GONE);
        // The pager holds a single page built from the one photo path.
        List<String> plas = new ArrayList<String>();
        plas.add(driving_photo);
        if (!islocal) {
            pagerAdapter = new UrlPagerAdapter(this, plas);
        } else {
            pagerAdapter = new FilePagerAdapter(this, plas);
        }
        mViewPager = (GalleryViewPager) findViewById(R.id.viewer);
        mViewPager.setOffscreenPageLimit(1);
        mViewPager.setAdapter(pagerAdapter);
        mViewPager.setOnItemClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.gl_left:
            finish();
                break;
            // RESULT_OK reaches the caller only if it used startActivityForResult; CarInfoShowAct
            // opens this screen with plain startActivity.
            case R.id.gl_right:
                // It tells the caller to delete the photo.
                setResult(RESULT_OK);
                finish();
                break;

        }

    }

}
