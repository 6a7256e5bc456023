/*
 * Full-screen image pager screen that sends taps on its image or right-side control to the error
 * feedback screen, and closes itself when a pager item is clicked. onCreate sets the layout, then
 * builds the gesture detector, then calls the initView hook, so subclasses can look up views
 * there. Touch events on the activity go to that detector.
 */
package com.alterex.eagle.base;

import android.app.Activity;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.alterex.eagle.R;
import com.alterex.eagle.details.ErrorCommitAct;
import com.alterex.eagle.tools.UIUtils;
import com.alterex.eagle.view.GalleryViewPager;

public class BaseImageAct extends Activity implements
		GalleryViewPager.OnItemClickListener {
	protected GalleryViewPager mViewPager;
	protected GestureDetector mGestureDetector;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_big_image_pager);

		// Must run before any touch arrives, because onTouchEvent uses mGestureDetector without a
		// null check.
		initGesture();

		initView();

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return mGestureDetector.onTouchEvent(event);
	}

	public void initGesture() {
		// Every callback returns false, so the detector reports no gesture as handled.
		mGestureDetector = new GestureDetector(
				new GestureDetector.OnGestureListener() {
					@Override
					public boolean onSingleTapUp(MotionEvent arg0) {
						return false;
					}

					@Override
					public void onShowPress(MotionEvent arg0) {
					}

					@Override
					public boolean onScroll(MotionEvent e1, MotionEvent e2,
							float distanceX, float distanceY) {
						return false;
					}

					@Override
					public void onLongPress(MotionEvent arg0) {
					}

					@Override
					public boolean onFling(MotionEvent e1, MotionEvent e2,
							float velocityX, float velocityY) {
						return false;
					}

					@Override
					public boolean onDown(MotionEvent arg0) {
						return false;
					}
				});
	}

	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.gl_right:
		case R.id.curr_image:// 图片点击跳转到错误反馈界面
			// Passes on this activity's own intent extras, so the feedback screen gets the same
			// data this screen was started with.
			UIUtils.startActivity(BaseImageAct.this, ErrorCommitAct.class,
					false, getIntent().getExtras());
			break;

		default:
			break;
		}
	}

	public void initView() {
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onItemClicked(View view, int position) {
		finish();
	}

	@Override
	public void finish() {
		super.finish();
	}

}
