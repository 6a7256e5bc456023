/*
 * Shows two card-purchase fragments in a ViewPager, a car card at index 0 and a bike card at index
 * 1. A RadioGroup and an underline image act as the tabs. Checking a radio moves the pager.
 * Selecting a page checks the matching radio. Scrolling slides the underline, which is half the
 * screen wide, by the scroll fraction. The screen opens on the bike tab. The right header button
 * opens a call-service dialog after network and service-state checks.
 */
package com.alterex.eagle.service;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.alterex.eagle.R;
import com.alterex.eagle.frgaments.service.BuyBikeCardFragment;
import com.alterex.eagle.frgaments.service.BuyCarCardFragment;
import com.pelnodor.task.http.EightAsyncHttpResponseHandler;
import com.alterex.eagle.tools.DialogUtils;
import com.alterex.eagle.tools.SPUtils;
import com.alterex.eagle.tools.UIUtils;
import com.alterex.eagle.tools.Utils;
import com.tendcloud.tenddata.TCAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 套餐购买界面
 *
 */
public class BuyCardsActivity extends FragmentActivity implements View.OnClickListener {

    private ImageButton gl_left;
    private ImageButton gl_right;
    private ViewPager mViewPager;
    private PageFragmentAdapter mAdapter;
    /**
     * Order matters: index 0 is the car fragment and index 1 the bike fragment, matching the radio
     * switch and onPageSelected.
     */
    private List<Fragment> mFragments = new ArrayList<Fragment>();
    private RadioButton mRadio02;
    private RadioButton mRadio01;
    /**
     * Layout params of the underline, kept so onPageScrolled can change only leftMargin on each
     * scroll event.
     */
    private LinearLayout.LayoutParams lp;
    private ImageView mTabLine;
    private RadioGroup mRadioGroup;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_buy_cards);
        initView();
        initEvent();
    }

    private void initView() {
        gl_right = (ImageButton) findViewById(R.id.gl_right);
        gl_right.setOnClickListener(this);
        gl_left = (ImageButton) findViewById(R.id.gl_left);
        gl_left.setOnClickListener(this);
        mRadioGroup = (RadioGroup) findViewById(R.id.rg_buy_card);
        mRadio01 = (RadioButton) findViewById(R.id.rb_buy_car_card);
        mRadio02 = (RadioButton) findViewById(R.id.rb_buy_bike_card);
        mTabLine = (ImageView) findViewById(R.id.id_tab_line);
        initAdapter();
    }

    private void initAdapter() {
        lp = (LinearLayout.LayoutParams) mTabLine.getLayoutParams();
        // 初始化滑动下标的宽
        lp.width = UIUtils.getScreenWidth() / 2;
        mTabLine.setLayoutParams(lp);
        mFragments.add(new BuyCarCardFragment());
        mFragments.add(new BuyBikeCardFragment());

        mViewPager = (ViewPager) findViewById(R.id.viewpager);
        mAdapter = new PageFragmentAdapter(getSupportFragmentManager(), mFragments);
        mViewPager.setAdapter(mAdapter);

        // Opens on the bike page. The listeners are attached later in initEvent, so onPageSelected
        // does not fire here, and the bike radio is checked by hand.
        mViewPager.setCurrentItem(1);
        mRadio02.setChecked(true);

    }

    private void initEvent() {

        /**
         * RadioButton的选中状态的监听
         */
        mRadioGroup
                .setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
                {
                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId)
                    {
                        switch (checkedId)
                        {
                            case R.id.rb_buy_car_card:
                                // Radio to pager; onPageSelected then checks the same radio again,
                                // which only sets the page that is already shown.
                                mViewPager.setCurrentItem(0);
                                break;
                            case R.id.rb_buy_bike_card:
                                mViewPager.setCurrentItem(1);
                                break;
                        }
                    }
                });

        /**
         * 设置ViewPager的滑动监听
         */
        mViewPager.setOnPageChangeListener(new TabOnPageChangeListener());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.gl_left:
                finish();
                break;
            case R.id.gl_right:
                // The dialog opens only if getAPNType does not return -1 and
                // EightAsyncHttpResponseHandler.mIsService is not set. Either failed check shows a
                // toast and stops. The dialog uses the number stored under "servicePhone".
                if (Utils.getAPNType(this) == -1) {
                    UIUtils.showToastSafe(getResources().getString(R.string.net_Error));
                    return;
                }
                if (EightAsyncHttpResponseHandler.mIsService) {
                    UIUtils.showToastSafe(getString(R.string.net_service_error));
                    return;
                }
                DialogUtils.showCallTelDialog(this, SPUtils.getString("servicePhone", ""),
                        getResources().getString(R.string.call_service_phone), getResources().getString(R.string.cancel),
                        getResources().getString(R.string.call), 1);
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        TCAgent.onPageStart(this, "FW_0060_page");
    }

    @Override
    protected void onPause() {
        super.onPause();
        TCAgent.onPageEnd(this, "FW_0060_page");
    }

    public class TabOnPageChangeListener implements ViewPager.OnPageChangeListener
    {
        @Override
        public void onPageScrolled(int position, float positionOffset,
                                   int positionOffsetPixels)
        {

              // Margin = (position + offset) × screenWidth / 2; on a 1080-pixel screen halfway
              // from page 0 to 1 this is 0.5 × 1080 / 2 = 270.
              lp.leftMargin = (int) ((position + positionOffset) * UIUtils
                    .getScreenWidth(BuyCardsActivity.this) / 2);
              mTabLine.setLayoutParams(lp);

        }

        @Override
        public void onPageScrollStateChanged(int arg0)
        {

        }

        @Override
        public void onPageSelected(int position)
        {
            // Pager to radio, keeping the tab state in step after a swipe.
            switch (position)
            {
                case 0:
                    mRadio01.setChecked(true);
                    break;
                case 1:
                    mRadio02.setChecked(true);
                    break;
            }

        }
    }
}
