/*
 * Full-screen viewer for one park's pictures, opened with the park item under the
 * "edconstants.extra" extra and a start index under "position". Each picture entry is a string
 * whose part before the first "&&" is the image URL and whose part after it, if any, is a caption.
 * initView passes the URLs to the pager adapter. The adapter's page-change callback updates the
 * "n/total" counter, the caption and currPosition. Tapping a page toggles that overlay, and a
 * rightward fling on the first picture closes the screen through the shared gesture detector.
 */
package com.alterex.eagle.arround;

import android.app.Activity;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;

import com.alterex.eagle.R;
import com.alterex.eagle.details.ErrorCommitAct;
import com.alterex.eagle.model.ParkBatt;
import com.alterex.eagle.tools.UIUtils;
import com.alterex.eagle.view.FontsTextView;
import com.alterex.eagle.view.MarqueeTextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ru.truba.touchgallery.GalleryWidget.BasePagerAdapter;
import ru.truba.touchgallery.GalleryWidget.GalleryViewPager;
import ru.truba.touchgallery.GalleryWidget.UrlPagerAdapter;

public class ImagePager extends Activity implements
        GalleryViewPager.OnItemClickListener {
    private GalleryViewPager mViewPager;
    private String[] urls;
    private ImageButton gl_left;
    private MarqueeTextView gl_title;
    private FontsTextView curr_image, curr_image_desc;
    private ParkBatt.ParkItem park;
    private GestureDetector mGestureDetector;
    /**
     * Swipe-back thresholds: the finger must travel more than 150 px rightward and move faster
     * than 50 px/s horizontally.
     */
    private int horizontalMinDistance = 150;
    private int minVelocitx = 50;
    /**
     * Index of the picture last reported by the adapter. It stays -1 until the first report, so
     * swipe-back stays off until then.
     */
    private int currPosition = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.article_image_pager);
        initGesture();
        initView();
    }

    /**
     * Touches reach the gesture detector only on the first picture, so the fling-to-close check
     * never runs on other pages. Any exception from it is ignored and the event falls through to
     * the default handling.
     */
    public boolean onTouchEvent(MotionEvent event) {
        if (currPosition == 0) {
            try {
                return mGestureDetector.onTouchEvent(event);
            } catch (Exception e) {
            }
        }
        return super.onTouchEvent(event);
    }

    private void initGesture() {
        mGestureDetector = new GestureDetector(
                new GestureDetector.OnGestureListener() {

                    @Override
                    public boolean onSingleTapUp(MotionEvent e) {
                        return false;
                    }

                    @Override
                    public void onShowPress(MotionEvent e) {
                    }

                    @Override
                    public boolean onScroll(MotionEvent e1, MotionEvent e2,
                            float distanceX, float distanceY) {
                        return false;
                    }

                    @Override
                    public void onLongPress(MotionEvent e) {
                    }

                    @Override
                    public boolean onFling(MotionEvent e1, MotionEvent e2,
                            float velocityX, float velocityY) {
                        // 返回动画
                        try {
                            // Only a left-to-right fling passes: a move from x=100 to x=300 (200 >
                            // 150) at 400 px/s, with less vertical than horizontal travel, closes
                            // the screen. The same move leftward gives a negative difference and
                            // fails.
                            if (e2.getX() - e1.getX() > horizontalMinDistance
                                    && Math.abs(velocityX) > minVelocitx
                                    && Math.abs(e1.getX() - e2.getX()) > Math
                                            .abs(e1.getY() - e2.getY())) {
                                // The pager also receives this detector, so the first-picture
                                // check is repeated here instead of relying on onTouchEvent alone.
                                if (currPosition == 0) {
                                    finish();
                                    return true;
                                }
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
     * gl_left and the counter both close the viewer; gl_right forwards the same extras, park item
     * included, to ErrorCommitAct.
     */
    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.gl_left:
        case R.id.curr_image:
            finish();
            break;
        case R.id.gl_right:
            Bundle mData = getIntent().getExtras();
            UIUtils.startActivity(ImagePager.this, ErrorCommitAct.class, false,
                    mData);
            break;
        default:
            break;
        }
    }

    private void initView() {
        Bundle mData = getIntent().getExtras();
        // The extras must carry the park item, because every later step reads park.imgs.
        park = (ParkBatt.ParkItem) mData.getSerializable("edconstants.extra");
        mViewPager = (GalleryViewPager) findViewById(R.id.viewer);
        mViewPager.setGestureDetector(mGestureDetector);
        gl_left = (ImageButton) findViewById(R.id.gl_left);
        gl_title = (MarqueeTextView) findViewById(R.id.gl_title);
        curr_image = (FontsTextView) findViewById(R.id.curr_image);
        curr_image_desc = (FontsTextView) findViewById(R.id.curr_image_desc);
        int currentItem = mData.getInt("position");
        gl_left.setImageResource(R.drawable.back_icon_white);
        // Keeps only the URL part of each entry in park.imgs order, so a pager index also indexes
        // park.imgs for the caption lookup.
        urls = new String[park.imgs.size()];
        for (int i = 0; i < park.imgs.size(); i++) {
            urls[i] = park.imgs.get(i).split("&&")[0];
        }
        final List<String> items = new ArrayList<String>();
        Collections.addAll(items, urls);
        final UrlPagerAdapter pagerAdapter = new UrlPagerAdapter(this, items);
        pagerAdapter
                .setOnItemChangeListener(new BasePagerAdapter.OnItemChangeListener() {
                    @Override
                    public void onItemChange(int currentPosition) {
                        // The counter is 1-based: the third of five pictures shows 3/5.
                        curr_image.setText(currentPosition + 1 + "/"
                                + items.size());
                        String[] split = park.imgs.get(currentPosition).split(
                                "&&");
                        // An entry without "&&" has no caption, so the caption view is hidden
                        // rather than left showing the previous text.
                        if (split.length > 1) {
                            curr_image_desc.setVisibility(View.VISIBLE);
                            curr_image_desc.setText(split[1]);
                        } else {
                            curr_image_desc.setVisibility(View.GONE);
                        }
                        ImagePager.this.currPosition = currentPosition;
                    }
                });
        mViewPager = (GalleryViewPager) findViewById(R.id.viewer);
        mViewPager.setOffscreenPageLimit(3);
        mViewPager.setAdapter(pagerAdapter);
        // With no "position" key, getInt gives 0, the first picture.
        mViewPager.setCurrentItem(currentItem);
        mViewPager.setOnItemClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onItemClicked(View view, final int position) {
        // The counter's visibility stands for the whole overlay. One tap hides the title bar,
        // caption and counter together, and the next tap restores them, showing the caption only
        // when the tapped entry has one.
        if (View.VISIBLE == curr_image.getVisibility()) {
            findViewById(R.id.gl_title_bar_img).setVisibility(View.GONE);
            curr_image_desc.setVisibility(View.GONE);
            curr_image.setVisibility(View.GONE);
        } else {
            if (park.imgs.get(position).split("&&").length > 1) {
                curr_image_desc.setVisibility(View.VISIBLE);
            } else {
                curr_image_desc.setVisibility(View.GONE);
            }
            findViewById(R.id.gl_title_bar_img).setVisibility(View.VISIBLE);
            curr_image.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Every close path goes through here, so each one plays the same exit animation.
        overridePendingTransition(R.anim.push_menu_in, R.anim.push_left_out);
    }
}
