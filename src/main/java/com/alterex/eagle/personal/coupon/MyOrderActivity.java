/*
 * Shows three order lists in a ViewPager, with a RadioGroup of tabs and an indicator line one
 * third of the screen wide that slides under them. Checking a tab moves the pager, and a page
 * change checks the matching tab, so the two stay in step. The valid and invalid flags record
 * whether page 1 or page 2 is current, so that onResume and onPause can start and end the matching
 * TCAgent page timing. If the launch extras carry "empty" equal to "record", leaving by the title
 * back button or the back key first sends a ListenerManager broadcast. Every touch event is also
 * relayed to registered MyOnTouchListener instances before normal dispatch.
 */
package com.alterex.eagle.personal.coupon;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.alterex.eagle.R;
import com.alterex.eagle.broadcast.ListenerManager;
import com.alterex.eagle.frgaments.personal.CardOrderFragment;
import com.alterex.eagle.frgaments.personal.ContractOrderFragment;
import com.alterex.eagle.frgaments.personal.CouponOrderFragment;
import com.alterex.eagle.service.PageFragmentAdapter;
import com.alterex.eagle.tools.UIUtils;
import com.alterex.eagle.view.MarqueeTextView;
import com.tendcloud.tenddata.TCAgent;

import java.util.ArrayList;
import java.util.List;

public class MyOrderActivity extends FragmentActivity {

    private ViewPager mViewPager;
    /**
     * Holds the pages in the order initAdapter adds them, and a page's index in this list is the
     * ViewPager page index that both listeners use.
     */
    private List<Fragment> mFragments = new ArrayList<Fragment>();
    private PageFragmentAdapter mAdapter;
    private RadioButton mRadio01, mRadio02, rb_my_check;
    private RadioGroup mRadioGroup;
    /**
     * valid and invalid mark whether page 1 or page 2 is current, and both false means page 0;
     * onResume and onPause read them so each analytics start call is paired with an end call.
     */
    private boolean valid;
    private boolean invalid;
    private int screenWidth;
    private ImageView mTabLine;
    private LinearLayout.LayoutParams lp;
    /**
     * Starts as an empty string, not null, so the equals checks in the back handlers still work
     * when no extras arrive.
     */
    private String flag = "";
    private MarqueeTextView mGl_title;
    private ImageButton gl_left;
    private ListenerManager listenerManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_myorder);
        // initView must run before initEvent, because initAdapter creates mViewPager, initView
        // finds mRadioGroup and initEvent attaches listeners to both; getBundle can run last
        // because flag is only read on back navigation.
        initView();
        initEvent();
        getBundle();
    }

    private void getBundle() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // The "" default also covers a missing key or a null value, so flag never becomes null
            // here.
            flag = bundle.getString("empty", "");
        }
    }

    private void initView() {
        listenerManager = ListenerManager.getInstance();
        ImageButton gl_right = (ImageButton) findViewById(R.id.gl_right);
        gl_right.setVisibility(View.GONE);
        mGl_title = (MarqueeTextView) findViewById(R.id.gl_title);
        mGl_title.setText(R.string.my_order);
        gl_left = (ImageButton) findViewById(R.id.gl_left);
        // Mirrors the back-key handling in onKeyDown: a "record" flag sends the broadcast before
        // finishing, and any other flag just finishes.
        gl_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (flag.equals("record")) {
                    listenerManager.sendBroadInfo();
                    finish();
                } else {
                    finish();
                }
            }
        });
        mRadioGroup = (RadioGroup) findViewById(R.id.rg_mycoupon);
        mRadio01 = (RadioButton) findViewById(R.id.rb_mycoupon_valid);
        mRadio02 = (RadioButton) findViewById(R.id.rb_mycoupon_invalid);
        rb_my_check = (RadioButton) findViewById(R.id.rb_my_check);
        mTabLine = (ImageView) findViewById(R.id.id_tab_line);
        initAdapter();
    }

    // 初始化Adapter
    private void initAdapter() {
        // 得到屏幕大小
        screenWidth = UIUtils.getScreenWidth(this);
        // 获取控件的LayoutParams
        lp = (LinearLayout.LayoutParams) mTabLine.getLayoutParams();
        // 初始化
        lp.width = screenWidth / 3;
        // 动态的设置他的布局
        mTabLine.setLayoutParams(lp);
        // Page indices follow this order: 0 contract orders, 1 card orders, 2 coupon orders, which
        // matches the radio mapping in initEvent and onPageSelected.
        mFragments.add(new ContractOrderFragment());
        mFragments.add(new CardOrderFragment());
        mFragments.add(new CouponOrderFragment());
        mViewPager = (ViewPager) findViewById(R.id.viewpager);
        mAdapter = new PageFragmentAdapter(getSupportFragmentManager(), mFragments);
        mViewPager.setAdapter(mAdapter);
    }

    // 注册控件的事件
    private void initEvent() {
        // 监听RadioGroup一起
        mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Maps rb_my_check to page 0, rb_mycoupon_valid to page 1 and rb_mycoupon_invalid
                // to page 2. Changing the page fires onPageSelected, which checks the same button
                // again, and checking a button that is already checked fires no new change, so the
                // two listeners do not loop.
                switch (checkedId) {
                    case R.id.rb_mycoupon_valid:
                        valid = true;
                        invalid = false;
                        mViewPager.setCurrentItem(1);
                        break;

                    case R.id.rb_mycoupon_invalid:
                        valid = false;
                        invalid = true;
                        mViewPager.setCurrentItem(2);
                        break;

                    case R.id.rb_my_check:
                        valid = false;
                        invalid = false;
                        mViewPager.setCurrentItem(0);
                        break;

                }
            }
        });

        mViewPager.setOnPageChangeListener(new TabOnPageChangeListener());
    }

    /**
     * The back key finishes the activity, broadcasting first when flag is "record", and the event
     * is still passed on to the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (flag.equals("record")) {
                listenerManager.sendBroadInfo();
                finish();
            } else {
                finish();
            }

        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Keeps the indicator line and the checked radio button following the pager while the user
     * swipes.
     */
    public class TabOnPageChangeListener implements ViewPager.OnPageChangeListener {
        /**
         * state滑动中的状态： 有三种状态（0，1，2） 1：正在滑动 2：滑动完毕 0：什么都没做。
         **/
        @Override
        public void onPageScrollStateChanged(int state) {
        }

        /**
         * position :当前页面，及你点击滑动的页面 offset:当前页面偏移的百分比 offsetPx:当前页面偏移的像素位置
         */
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            /**
             * position这里表示当前位置，从0开始，取值范围0,1,2;
             * positionOffset这里表示当前偏移量,取值范围0到1；
             * 两者相加表示总的偏移量；
             */
            lp.leftMargin = (int) ((position + positionOffset) * screenWidth / 3);
            // The margin is (position + offset) thirds of the screen: with screenWidth 1080, a
            // half swipe from page 1 gives (1 + 0.5) * 1080 / 3 = 540 px, so the 360 px line sits
            // halfway between the second and third tabs.
            mTabLine.setLayoutParams(lp);
        }

        /**
         * Checks the tab for the new page and switches analytics timing: page 1 ends
         * "WD_0221_page" and starts "WD_0220_page", page 2 does the reverse, and page 0 ends both
         * and starts none. The flags are updated so that onPause and onResume later end and
         * restart the same page.
         */
        @Override
        public void onPageSelected(int position) {
            switch (position) {
                case 0:
                    rb_my_check.setChecked(true);
                    TCAgent.onPageEnd(getApplicationContext(), "WD_0220_page");
                    TCAgent.onPageEnd(getApplicationContext(), "WD_0221_page");
                    valid = false;
                    invalid = false;
                    break;

                case 1:
                    mRadio01.setChecked(true);
                    valid = true;
                    invalid = false;
                    TCAgent.onPageEnd(getApplicationContext(), "WD_0221_page");
                    TCAgent.onPageStart(getApplicationContext(), "WD_0220_page");
                    break;

                case 2:
                    mRadio02.setChecked(true);
                    TCAgent.onPageEnd(getApplicationContext(), "WD_0220_page");
                    TCAgent.onPageStart(getApplicationContext(), "WD_0221_page");
                    valid = false;
                    invalid = true;
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Restarts the timing for page 1 or page 2 if one of them was current when the activity
     * paused; page 0 has no timing, so nothing starts.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (valid) {
            TCAgent.onPageStart(getApplicationContext(), "WD_0220_page");
        } else if (invalid) {
            TCAgent.onPageStart(getApplicationContext(), "WD_0221_page");
        }
    }

    /**
     * Ends the timing that onResume or onPageSelected started, chosen by the same flags.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (valid) {
            TCAgent.onPageEnd(getApplicationContext(), "WD_0220_page");
        } else if (invalid) {
            TCAgent.onPageEnd(getApplicationContext(), "WD_0221_page");
        }
    }

    //触屏listener
    public interface MyOnTouchListener {
        boolean onTouch(MotionEvent ev);
    }

    /**
     * The capacity of 10 is only an initial size, and the list grows as listeners register.
     */
    private ArrayList<MyOnTouchListener> onTouchListeners = new ArrayList<MyOnTouchListener>(10);

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every registered listener sees each event before normal dispatch, and their return
        // values are ignored, so no listener can consume an event.
        for (MyOnTouchListener listener : onTouchListeners) {
            listener.onTouch(ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Registering the same listener twice makes it run twice per event, and each unregister call
     * removes only one occurrence.
     */
    public void registerMyOnTouchListener(MyOnTouchListener myOnTouchListener) {
        onTouchListeners.add(myOnTouchListener);
    }

    public void unregisterMyOnTouchListener(MyOnTouchListener myOnTouchListener) {
        onTouchListeners.remove(myOnTouchListener);
    }

}
