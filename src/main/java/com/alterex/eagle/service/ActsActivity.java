/*
 * Shows three fragment pages in a ViewPager under a radio group and a sliding underline, keeping
 * them in step. Checking a radio button moves the pager, selecting a page checks its button, and
 * scrolling moves the underline. It also lets registered listeners see every touch on the
 * activity.
 */
package com.alterex.eagle.service;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.alterex.eagle.R;
import com.alterex.eagle.frgaments.service.ClosedFragement;
import com.alterex.eagle.frgaments.service.NotStartFragement;
import com.alterex.eagle.frgaments.service.ProcessingFragement;
import com.alterex.eagle.tools.UIUtils;
import com.alterex.eagle.view.MarqueeTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 活动列表：进行中、未开始、已结束三页，单选标签与滑动保持一致
 */
public class ActsActivity extends FragmentActivity {

	private MarqueeTextView mGl_title;
	private ImageButton gl_left;
	private RadioButton mRadio01, mRadio02, mRadio03;
	private RadioGroup mRadioGroup;
	private ImageView mTabLine;
	private ViewPager mViewPager;
	private List<Fragment> mFragments = new ArrayList<Fragment>();
	/**
	 * The underline's params are kept, so each scroll only changes leftMargin.
	 */
	private LinearLayout.LayoutParams lp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_acts);
		initView();
		initEvent();
	}

	private void initView() {
		mGl_title = (MarqueeTextView) findViewById(R.id.gl_title);
		mGl_title.setText(R.string.acts_list);
		gl_left = (ImageButton) findViewById(R.id.gl_left);
		gl_left.setImageResource(R.drawable.back_more_btn_nav);
		gl_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mRadioGroup = (RadioGroup) findViewById(R.id.rg_acts);
		mRadio01 = (RadioButton) findViewById(R.id.rb_acts_processing);
		mRadio02 = (RadioButton) findViewById(R.id.rb_acts_notstart);
		mRadio03 = (RadioButton) findViewById(R.id.rb_acts_closed);
		mTabLine = (ImageView) findViewById(R.id.id_tab_line);
		lp = (LinearLayout.LayoutParams) mTabLine.getLayoutParams();
		// One tab of three; onPageScrolled uses the same third.
		lp.width = UIUtils.getScreenWidth(this) / 3;
		mTabLine.setLayoutParams(lp);
		// The order fixes the page indexes: 0 processing, 1 not started, 2 closed.
		mFragments.add(new ProcessingFragement());
		mFragments.add(new NotStartFragement());
		mFragments.add(new ClosedFragement());
		mViewPager = (ViewPager) findViewById(R.id.viewpager);
		mViewPager.setAdapter(new PageFragmentAdapter(getSupportFragmentManager(), mFragments));
	}

	private void initEvent() {
		mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Setting the page leads to onPageSelected checking this same button again. That
				// changes nothing, so the two listeners do not call each other endlessly.
				switch (checkedId) {
				case R.id.rb_acts_processing:
					mViewPager.setCurrentItem(0);
					break;
				case R.id.rb_acts_notstart:
					mViewPager.setCurrentItem(1);
					break;
				case R.id.rb_acts_closed:
					mViewPager.setCurrentItem(2);
					break;
				default:
					break;
				}
			}
		});
		mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				// Example: on a 1080 px screen, position 1 with offset 0.5 gives (1.5 × 1080) / 3
				// = 540.
				lp.leftMargin = (int) ((position + positionOffset) * UIUtils.getScreenWidth(ActsActivity.this) / 3);
				mTabLine.setLayoutParams(lp);
			}

			@Override
			public void onPageSelected(int position) {
				switch (position) {
				case 0:
					mRadio01.setChecked(true);
					break;
				case 1:
					mRadio02.setChecked(true);
					break;
				case 2:
					mRadio03.setChecked(true);
					break;
				default:
					break;
				}
			}
		});
	}

	/**
	 * The returned value is ignored by dispatchTouchEvent, so a listener cannot stop an event.
	 */
	public interface MyOnTouchListener {
		public boolean onTouch(MotionEvent ev);
	}

	/**
	 * Listeners are called in registration order. One added twice gets each event twice, and
	 * remove drops only one copy.
	 */
	private ArrayList<MyOnTouchListener> onTouchListeners = new ArrayList<MyOnTouchListener>(10);

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Each page registered here sees every touch before the normal dispatch.
		for (MyOnTouchListener listener : onTouchListeners) {
			listener.onTouch(ev);
		}
		return super.dispatchTouchEvent(ev);
	}

	public void registerMyOnTouchListener(MyOnTouchListener myOnTouchListener) {
		onTouchListeners.add(myOnTouchListener);
	}

	public void unregisterMyOnTouchListener(MyOnTouchListener myOnTouchListener) {
		onTouchListeners.remove(myOnTouchListener);
	}
}
