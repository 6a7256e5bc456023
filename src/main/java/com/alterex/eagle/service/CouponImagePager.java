/*
 * Full-screen gallery for the coupon_img string array, where each entry is an image URL,
 * optionally followed by && and a caption. initView splits the entries and feeds the URLs to a
 * UrlPagerAdapter. On each page change it updates the n/total title, the caption and currPosition.
 * The gesture detector from initGesture goes both to the pager and to onTouchEvent, and a
 * rightward fling on the first image closes the screen. Tapping an image toggles the title bar and
 * captions; the close paths go through finish, which adds a slide animation.
 */
package com.alterex.eagle.service;

import android.app.Activity;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;

import com.alterex.eagle.R;
import com.alterex.eagle.view.FontsTextView;
import com.alterex.eagle.view.MarqueeTextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ru.truba.touchgallery.GalleryWidget.BasePagerAdapter;
import ru.truba.touchgallery.GalleryWidget.GalleryViewPager;
import ru.truba.touchgallery.GalleryWidget.UrlPagerAdapter;

/**
 * 优惠券图片浏览
 */
public class CouponImagePager extends Activity implements
		GalleryViewPager.OnItemClickListener {
	private FontsTextView curr_image, curr_image_desc;
	private ImageButton gl_left;
	private MarqueeTextView gl_title;
	private String[] urls;
	private String[] img;
	/* 顶部状态标签 */
	private View gl_title_bar;
	/**
	 * Fling thresholds: the swipe must move more than 150 pixels horizontally, at more than 50
	 * pixels per second.
	 */
	private int horizontalMinDistance = 150;
	private int minVelocitx = 50;
	private GestureDetector mGestureDetector;
	private GalleryViewPager mViewPager;
	/**
	 * Stays -1 until the adapter reports a page change; the touch and fling handlers act only when
	 * it is 0.
	 */
	private int currPosition = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		/* 布局文件 */
		setContentView(R.layout.article_image_pager);
		// initGesture must run first, because initView passes mGestureDetector to the pager.
		initGesture();
		initView();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches go to the detector only on the first image; on other pages the Activity's
		// default handling applies.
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
					public boolean onSingleTapUp(MotionEvent event) {

						return false;
					}

					@Override
					public void onShowPress(MotionEvent event) {

					}

					@Override
					public boolean onScroll(MotionEvent e1, MotionEvent e2,
							float distanceX, float distanceY) {

						return false;
					}

					@Override
					public void onLongPress(MotionEvent event) {

					}

					@Override
					public boolean onFling(MotionEvent e1, MotionEvent e2,
							float velocityX, float velocityY) {
						try {
							// Closes only on a rightward swipe that is more horizontal than
							// vertical, e.g. 200 px right with 40 px drift qualifies, while 200 px
							// left does not.
							if (e2.getX() - e1.getX() > horizontalMinDistance
									&& Math.abs(velocityX) > minVelocitx
									&& Math.abs(e1.getX() - e2.getX()) > Math
											.abs(e1.getY() - e2.getY())) {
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
					public boolean onDown(MotionEvent event) {

						return false;
					}

				});
	}

	/**
	 * The back button and curr_image both close the gallery.
	 */
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.gl_left:
			this.finish();
			break;
		case R.id.curr_image:
			this.finish();
			break;
		default:
			break;
		}
	}

	/**
	 * 初始化View组件
	 */
	private void initView() {
		img = getIntent().getExtras().getStringArray("coupon_img");
		mViewPager = (GalleryViewPager) findViewById(R.id.viewer);
		mViewPager.setGestureDetector(mGestureDetector);
		curr_image = (FontsTextView) findViewById(R.id.curr_image);
		gl_left = (ImageButton) findViewById(R.id.gl_left);
		gl_title = (MarqueeTextView) findViewById(R.id.gl_title);
		curr_image_desc = (FontsTextView) findViewById(R.id.curr_image_desc);
		gl_title_bar = findViewById(R.id.gl_title_bar_img);
		gl_left.setImageResource(R.drawable.back_icon_white);
		// Only the part before the first && reaches the pager, e.g. an entry "a.jpg&&Front" yields
		// "a.jpg".
		urls = new String[img.length];
		for (int i = 0; i < img.length; i++) {
			urls[i] = img[i].split("&&")[0];
		}
		final List<String> items = new ArrayList<String>();
		Collections.addAll(items, urls);
		UrlPagerAdapter pagerAdapter = new UrlPagerAdapter(this, items);
		pagerAdapter
				.setOnItemChangeListener(new BasePagerAdapter.OnItemChangeListener() {
					@Override
					public void onItemChange(int currentPosition) {
						// Positions are zero-based, so the second image shows 2/N.
						gl_title.setText((currentPosition + 1) + "/"
								+ items.size());
						// The caption is the text after the first &&; an entry without one hides
						// the caption view.
						String[] split = img[currentPosition].split("&&");
						if (split.length > 1) {
							curr_image_desc.setVisibility(View.VISIBLE);
							curr_image_desc.setText(split[1]);
						} else {
							curr_image_desc.setText("");
							curr_image_desc.setVisibility(View.GONE);
						}
						// Stored for the touch and fling handlers.
						CouponImagePager.this.currPosition = currentPosition;
					}
				});
		if (img[0].split("&&").length < 1) {
			curr_image_desc.setVisibility(View.GONE);
		} else {
			curr_image_desc.setVisibility(View.VISIBLE);
		}
		mViewPager = (GalleryViewPager) findViewById(R.id.viewer);
		// Keeps three pages on each side of the current one alive.
		mViewPager.setOffscreenPageLimit(3);
		mViewPager.setAdapter(pagerAdapter);
		mViewPager.setOnItemClickListener(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onItemClicked(View view, int position) {
		// The chrome counts as shown only when curr_image and the title bar are both visible. In
		// that case all three views are hidden; otherwise they are shown again, with the caption
		// only if this entry has one.
		if ((curr_image.getVisibility() == View.VISIBLE)
				&& (gl_title_bar.getVisibility() == View.VISIBLE)) {
			curr_image_desc.setVisibility(View.GONE);
			gl_title_bar.setVisibility(View.GONE);
			curr_image.setVisibility(View.GONE);
		} else {
			if (img[position].split("&&").length > 1) {
				curr_image_desc.setVisibility(View.VISIBLE);
			} else {
				curr_image_desc.setVisibility(View.GONE);
			}
			curr_image.setVisibility(View.VISIBLE);
			gl_title_bar.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void finish() {
		super.finish();
		// Runs after super.finish, so the back button, curr_image taps and the fling all close
		// with the same animation.
		overridePendingTransition(R.anim.push_menu_in, R.anim.push_left_out);
	}
}
