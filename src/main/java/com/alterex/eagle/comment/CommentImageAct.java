/*
 * Full-screen viewer for the photos of one comment. It reads the serialized comment and the
 * starting position from the intent, builds the list of original-size image URLs, and pages
 * through them in a GalleryViewPager. The pager's adapter reports each page change; that callback
 * updates the "n/total" counter and currPosition. currPosition gates a swipe-to-close gesture that
 * works only on the first image, and tapping any image also closes the viewer.
 */
package com.alterex.eagle.comment;

import android.app.Activity;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alterex.eagle.R;
import com.alterex.eagle.adapter.BasePagerAdapter;
import com.alterex.eagle.adapter.UrlPagerAdapter;
import com.alterex.eagle.details.ErrorCommitAct;
import com.alterex.eagle.model.CommentItems;
import com.alterex.eagle.tools.UIUtils;
import com.alterex.eagle.view.FontsTextView;
import com.alterex.eagle.view.GalleryViewPager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 描述:查看评价图片的大图
 */
public class CommentImageAct extends Activity implements GalleryViewPager.OnItemClickListener{

    protected GalleryViewPager mViewPager;
    private String[] urls;
    private FontsTextView curr_image;
    private TextView tv_current_pager;
    private RelativeLayout relative_curr_pager;
    protected GestureDetector mGestureDetector;
    private FontsTextView curr_image_desc;
    private CommentItems.Comment mComment;
    /**
     * Minimum rightward travel, in pixels, for a fling to close the viewer.
     */
    private int horizontalMinDistance = 150;
    /**
     * Minimum horizontal fling speed, in pixels per second, for closing.
     */
    private int minVelocitx = 50;
    /**
     * Stays -1 until the adapter reports a page, so the close gesture is off until then.
     */
    private int currPosition = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.article_image_pager);
        initGesture();
        initView();
    }
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Touch events reach the gesture detector only while the first image is showing; on other
        // images the default handling applies.
        if(currPosition==0){
            try {
                return mGestureDetector.onTouchEvent(ev);
            } catch (Exception e) {
            }
        }
        return super.onTouchEvent(ev);
    }

    public void initGesture() {
        mGestureDetector = new GestureDetector(
                new GestureDetector.OnGestureListener() {
                    @Override
                    public boolean onSingleTapUp(MotionEvent e) {
                        return false;
                    }

                    @Override
                    public void onShowPress(MotionEvent e) {}

                    @Override
                    public boolean onScroll(MotionEvent e1, MotionEvent e2,
                                            float distanceX, float distanceY) {
                        return false;
                    }

                    @Override
                    public void onLongPress(MotionEvent e) {}

                    @Override
                    public boolean onFling(MotionEvent e1, MotionEvent e2,
                                           float velocityX, float velocityY) {
                        // All four conditions must hold. A start at x=100 that ends at x=300 with
                        // 40 px of vertical drift has moved 200 px right (more than 150) and is
                        // mostly horizontal (200 > 40). It closes the viewer if its speed exceeds
                        // 50 and the first image is current.
                        try {
                            // 在第一张图片上向右滑动时关闭页面
                            if (e2.getX() - e1.getX() > horizontalMinDistance
                                    && Math.abs(velocityX) > minVelocitx
                                    && Math.abs(e1.getX() - e2.getX()) > Math
                                    .abs(e1.getY() - e2.getY()) && currPosition==0) {
                                finish();
                                return true;
                            }
                        } catch (Exception e) {
                        }
                        return false;
                    }

                    @Override
                    public boolean onDown(MotionEvent e) {
                        return false;
                    }

                });
    }

    /**
     * 描述:点击跳转到纠错提交页面
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.gl_right:
            case R.id.curr_image:
                // Forwards this activity's own extras (position and comment) unchanged to the
                // error-report screen.
                UIUtils.startActivity(this, ErrorCommitAct.class, false, getIntent().getExtras());
                break;
        }
    }


    /**
     * 描述:初始化控件和事件
     */
    public void initView() {

        Bundle bundle = getIntent().getExtras();

        mViewPager = (GalleryViewPager) findViewById(R.id.viewer);
        findViewById(R.id.gl_title_bar_img).setVisibility(View.INVISIBLE);
        curr_image = (FontsTextView) findViewById(R.id.curr_image);
        tv_current_pager = (TextView) findViewById(R.id.tv_current_pager);
        tv_current_pager.setVisibility(View.GONE);

        mComment = (CommentItems.Comment) bundle
                .getSerializable("edconstants.extra.arround");

        curr_image_desc = (FontsTextView) findViewById(R.id.curr_image_desc);
        curr_image_desc.setVisibility(View.GONE);

        relative_curr_pager = (RelativeLayout) findViewById(R.id.relative_curr_pager);
        relative_curr_pager.setVisibility(View.GONE);

        int currentItem = bundle.getInt("position");
        // Uses org_url, the full-size image, where the detail grid uses small_url. The order
        // follows message_photos, so the grid position indexes the same photo here.
        urls = new String[mComment.message_photos.size()];
        for (int i = 0; i < mComment.message_photos.size(); i++) {
            urls[i] = mComment.message_photos.get(i).org_url;
        }
        final List<String> items = new ArrayList<String>();
        Collections.addAll(items, urls);
        UrlPagerAdapter pagerAdapter = new UrlPagerAdapter(this, items);
        pagerAdapter.setOnItemChangeListener(new BasePagerAdapter.OnItemChangeListener() {
            @Override
            public void onItemChange(int currentPosition) {
                // The int addition runs before the string concatenation, so position 0 of 3 images
                // reads "1/3".
                curr_image.setText(currentPosition+1+"/"+items.size());
                currPosition = currentPosition;
            }
        });
        mViewPager = (GalleryViewPager) findViewById(R.id.viewer);
        // Keeps one page loaded on each side of the current one.
        mViewPager.setOffscreenPageLimit(1);
        mViewPager.setAdapter(pagerAdapter);
        // Opens on the photo that was tapped in the grid.
        mViewPager.setCurrentItem(currentItem);
        mViewPager.setOnItemClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * 描述:点击图片关闭页面
     */
    @Override
    public void onItemClicked(View view, int position) {
        // A tap on any image closes the viewer.
        finish();
    }

    @Override
    public void finish() {
        super.finish();
    }
}
