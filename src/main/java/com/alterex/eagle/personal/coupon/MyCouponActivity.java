/*
 * Hosts two coupon tabs, valid then expired, as fragments in a ViewPager, and keeps a radio group
 * and a sliding underline in step with the pager. The valid and invalid flags record the current
 * tab, so TCAgent page-start and page-end events stay paired across tab switches and across resume
 * and pause. Each touch event is also handed to registered listeners before normal dispatch.
 */
package com.alterex.eagle.personal.coupon;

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
import com.alterex.eagle.frgaments.personal.MyCouponInvalidFragment;
import com.alterex.eagle.frgaments.personal.MyCouponValidFragment;
import com.alterex.eagle.service.PageFragmentAdapter;
import com.alterex.eagle.tools.UIUtils;
import com.alterex.eagle.view.MarqueeTextView;
import com.tendcloud.tenddata.TCAgent;

import java.util.ArrayList;
import java.util.List;

public class MyCouponActivity extends FragmentActivity {

	
	private MarqueeTextView mGl_title;
	private ImageButton gl_left;
	private RadioButton mRadio01,mRadio02;
	private RadioGroup mRadioGroup;
	private ImageView mTabLine;
	private ViewPager mViewPager;
	private List<Fragment> mFragments = new ArrayList<Fragment>();
	private PageFragmentAdapter mAdapter;
	private LinearLayout.LayoutParams lp;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, so this order matters.
		requestWindowFeature(Window.FEATURE_NO_TITLE);//去标题
		setContentView(R.layout.activity_mycoupon);
		initView();
		initEvent();
	}

	private void initView() {	
		mGl_title = (MarqueeTextView) findViewById(R.id.gl_title);
		mGl_title.setText(R.string.my_coupon_title);
		
		gl_left = (ImageButton) findViewById(R.id.gl_left);
		gl_left.setImageResource(R.drawable.back_more_btn_nav);
		gl_left.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mRadioGroup = (RadioGroup) findViewById(R.id.rg_mycoupon);
		mRadio01 = (RadioButton) findViewById(R.id.rb_mycoupon_valid);
		mRadio02 = (RadioButton) findViewById(R.id.rb_mycoupon_invalid);
		
		mTabLine = (ImageView) findViewById(R.id.id_tab_line);
		initAdapter();
	}

	/**
	 * Must run after mTabLine is found; the layout params kept in lp are reused by the pager
	 * listener to move the underline.
	 */
	private void initAdapter() {
		lp = (LinearLayout.LayoutParams) mTabLine
				.getLayoutParams();
		// The underline spans half the screen, one tab's width.
		lp.width = UIUtils.getScreenWidth(this) / 2;
		mTabLine.setLayoutParams(lp);
		// The order of the fragments fixes the page indexes used below: 0 is valid, 1 is expired.
		mFragments.add(new MyCouponValidFragment());// 可用优惠劵
		mFragments.add(new MyCouponInvalidFragment());//过期优惠劵
		mViewPager = (ViewPager) findViewById(R.id.viewpager);
		mAdapter = new PageFragmentAdapter(getSupportFragmentManager(),
				mFragments);
		mViewPager.setAdapter(mAdapter);
	}
	
	/**
	 * The valid tab shows first, so valid starts true and invalid false.
	 */
	private boolean valid = true,invalid;
	private void initEvent() {
		mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedid) {
				// Checking a radio button updates the flags at once and moves the pager; the page
				// selection that follows sends the TCAgent events.
				switch (checkedid) {
				case R.id.rb_mycoupon_valid://可用优惠券-0180
					valid = true;
					invalid = false;
					mViewPager.setCurrentItem(0);
					
					break;
				case R.id.rb_mycoupon_invalid://过期优惠券-0181
					valid = false;
					invalid = true;
					mViewPager.setCurrentItem(1);

					break;
				default:
					break;
				}
				
			}
		});
		mViewPager.setOnPageChangeListener(new TabOnPageChangeListener());
	}

	  protected void onResume() {
	        super.onResume();
	        // Starts the event for whichever tab is current, and onPause ends that same one, so
	        // each start has a matching end.
	        if(valid){
	        	TCAgent.onPageStart(getApplicationContext(), "WD_0180_page");
	        }else if(invalid){
	        	TCAgent.onPageStart(getApplicationContext(), "WD_0181_page");
	        }
	    }
	  protected void onPause() {
	        super.onPause();
	        if(valid){
	        	 TCAgent.onPageEnd(getApplicationContext(), "WD_0180_page");
	        }else if(invalid){
	        	TCAgent.onPageEnd(getApplicationContext(), "WD_0181_page");
	        }
	       
	    }
	
public class TabOnPageChangeListener implements ViewPager.OnPageChangeListener {

		
		@Override
		public void onPageScrollStateChanged(int state) {

		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			// The underline follows the scroll: on a 1080-pixel screen, position 0 with offset 0.5
			// gives (0.5 × 1080) / 2 = 270 pixels, halfway across the first tab.
			lp.leftMargin = (int) ((position + positionOffset) * UIUtils
					.getScreenWidth(MyCouponActivity.this) / 2);
			mTabLine.setLayoutParams(lp);

		}

		@Override
		public void onPageSelected(int position) {
			// Ends the event of the tab being left, starts the new one, and checks the matching
			// radio button, so a swipe updates the tabs too.
			switch (position) {
			case 0:
				mRadio01.setChecked(true);
				valid = true;
				invalid = false;
				TCAgent.onPageEnd(getApplicationContext(), "WD_0181_page");
				TCAgent.onPageStart(getApplicationContext(), "WD_0180_page");
				break;
			case 1:
				mRadio02.setChecked(true);
				TCAgent.onPageEnd(getApplicationContext(), "WD_0180_page");
				TCAgent.onPageStart(getApplicationContext(), "WD_0181_page");
				valid = false;
				invalid = true;
				break;

			default:
				break;
			}
		}
	}

public interface MyOnTouchListener {
	public boolean onTouch(MotionEvent ev);
}

/**
 * Listeners are kept in registration order; the same one may be added twice, and unregister
 * removes a single occurrence.
 */
private ArrayList<MyOnTouchListener> onTouchListeners = new ArrayList<MyCouponActivity.MyOnTouchListener>(
		10);

@Override
public boolean dispatchTouchEvent(MotionEvent ev) {
	// Each registered listener sees every event before normal dispatch; their return values are
	// ignored, so none can consume the event.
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
