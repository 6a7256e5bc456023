/*
 * Shows one photo, received as a string extra, full screen in a gallery pager with a back button
 * and an optional right button. initView reads the extras and picks a URL-backed or file-backed
 * adapter from the boolean extra. The right button returns RESULT_OK to the caller before
 * finishing, so the opener can tell it apart from leaving via back.
 */
package com.alterex.eagle.personal.carinfo;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.widget.ImageButton;

import com.alterex.eagle.R;
import com.alterex.eagle.adapter.FilePagerAdapter;
import com.alterex.eagle.adapter.UrlPagerAdapter;
import com.alterex.eagle.base.BaseImageAct;
import com.alterex.eagle.tools.ViewUtils;
import com.alterex.eagle.view.GalleryViewPager;

import java.util.ArrayList;
import java.util.List;

public class DrivePhotoAct extends BaseImageAct {
    private String driving_photo;
    private ImageButton gl_left;
    private ImageButton gl_right;
    /**
     * True when driving_photo is a local file path; false, which is also the default when the
     * extra is absent, loads it as a URL.
     */
    private boolean islocal;
    private String delete;
    private PagerAdapter pagerAdapter;
    
    private Intent intent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initView() {
        intent = getIntent();
        Bundle bundle = intent.getExtras();
        if(bundle != null){
            delete = bundle.getString("delete");
            driving_photo = bundle.getString("edconstants.extra.arround");
            islocal = bundle.getBoolean("edconstants.extra.what", false);
        }
        // The value "delete1" hides the right button, which leaves only the back button on screen.
        if("delete1".equals(delete)){
            findViewById(R.id.gl_right).setVisibility(View.GONE);
        }  
        findViewById(R.id.gl_left).setBackgroundResource(R.drawable.back_more_btn_nav);
        findViewById(R.id.gl_right).setBackgroundResource(R.drawable.plugin_camera_del_state);
        mViewPager = (GalleryViewPager) findViewById(R.id.viewer);
        mViewPager.setGestureDetector(mGestureDetector);
        ViewUtils.setMargins(mViewPager, 0, 0, 0, 0);
        findViewById(R.id.gl_title_bar_img).setVisibility(View.VISIBLE);
        findViewById(R.id.curr_image_desc).setVisibility(View.GONE);
        // The adapters take a list, so the single photo is wrapped in a one-element list; a
        // missing extra gives a list holding one null.
        List<String> driving_photos = new ArrayList<String>();
        driving_photos.add(driving_photo);
        if (!islocal) {
            pagerAdapter = new UrlPagerAdapter(DrivePhotoAct.this, driving_photos);
        } else {
            pagerAdapter = new FilePagerAdapter(DrivePhotoAct.this, driving_photos);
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
            case R.id.gl_right:
                // This is the only place a result is set; leaving via gl_left returns the default
                // cancelled result.
                setResult(RESULT_OK);
                finish();
                break;
            default:
                break;
        }
    }
}
