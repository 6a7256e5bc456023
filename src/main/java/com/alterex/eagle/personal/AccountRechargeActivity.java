/*
 * Hosts three fragments in a non-swipeable ViewPager, with a RadioGroup as the tab bar and an
 * image indicator sliding beneath it. Checking a radio moves the pager, and a page change checks
 * the matching radio and moves the indicator, so the two stay in step in either direction. The
 * boolean extra EXTRA_SELECT_ACCOUNT_RECHARGE opens the activity on the third page. The header's
 * right button leads either to the login screen or to RechargeCardAct, depending on the user's
 * state and network availability.
 */
package com.alterex.eagle.personal;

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
import com.alterex.eagle.account.LoginActivity;
import com.alterex.eagle.frgaments.personal.AccountRechargeFragment;
import com.alterex.eagle.frgaments.personal.ContractFragment;
import com.alterex.eagle.frgaments.personal.ExtraValueFragment;
import com.alterex.eagle.personal.pay.RechargeCardAct;
import com.alterex.eagle.service.PageFragmentAdapter;
import com.alterex.eagle.tools.SPUtils;
import com.alterex.eagle.tools.UIUtils;
import com.alterex.eagle.tools.UserUtils;
import com.alterex.eagle.tools.Utils;
import com.alterex.eagle.view.FontsTextView;
import com.alterex.eagle.view.MarqueeTextView;
import com.alterex.eagle.view.NoScrollViewPager;

import java.util.ArrayList;
import java.util.List;

public class AccountRechargeActivity extends FragmentActivity implements View.OnClickListener {


    private List<Fragment> mFragments = new ArrayList<>();
    private NoScrollViewPager mViewPager;

    private RadioGroup mRadioGroup;
    private RadioButton mRadio01, mRadio02, rb_contract_taocan;
    private LinearLayout.LayoutParams lp;//指示器移动的动画
    private ImageView mTabLine;//底部指示器,动画
    private PageFragmentAdapter mAdapter;
    /**
     * Static reference, replaced on every onCreate and cleared in onDestroy.
     */
    public static AccountRechargeActivity instance = null;
    private MarqueeTextView mGl_title;
    private ImageButton gl_left;
    private FontsTextView gl_txt_right;
    /**
     * Read from the intent extras; it stays false when there are no extras or the key is absent.
     */
    private boolean selectAccountRecharge;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_account_recharge);
        // Must run before initView, because initAdapter reads selectAccountRecharge to choose the
        // starting page.
        getBundle();
        instance = this;
        initView();
        initEvent();
    }

    @Override
    protected void onDestroy() {
        // The static reference is cleared only if it still points to this instance, so a newer
        // instance created before this one is destroyed keeps its reference.
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    private void getBundle() {
        if (getIntent().getExtras() != null) {
            selectAccountRecharge = getIntent().getExtras().getBoolean("EXTRA_SELECT_ACCOUNT_RECHARGE");
        }
    }

    private void initView() {
        mGl_title = (MarqueeTextView) findViewById(R.id.gl_title);
        mGl_title.setText(R.string.account_recharge);
        gl_left = (ImageButton) findViewById(R.id.gl_left);
        gl_txt_right = (FontsTextView) findViewById(R.id.gl_txt_right);
        gl_txt_right.setText(R.string.recharge_record);
        gl_left.setImageResource(R.drawable.back_more_btn_nav);
        gl_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mRadioGroup = (RadioGroup) findViewById(R.id.rg_recharge);
        mRadio01 = (RadioButton) findViewById(R.id.rb_extra_value);
        mRadio02 = (RadioButton) findViewById(R.id.rb_account_recharge);
        rb_contract_taocan = (RadioButton) findViewById(R.id.rb_contract_taocan);
        mTabLine = (ImageView) findViewById(R.id.id_tab_line);
        gl_txt_right.setOnClickListener(this);
        initAdapter();
    }

    private void initAdapter() {
        lp = (LinearLayout.LayoutParams) mTabLine.getLayoutParams();
        // The indicator is one third of the screen wide, one slot per tab.
        lp.width = UIUtils.getScreenWidth(this) / 3;
        mTabLine.setLayoutParams(lp);
        // This order fixes the page indices (0 contract, 1 extra value, 2 account recharge), and
        // both the radio switch and onPageSelected rely on it.
        mFragments.add(new ContractFragment());
        mFragments.add(new ExtraValueFragment());
        mFragments.add(new AccountRechargeFragment());
        mViewPager = (NoScrollViewPager) findViewById(R.id.viewpager);
        mViewPager.setNoScroll(true);
        mAdapter = new PageFragmentAdapter(getSupportFragmentManager(), mFragments);
        mViewPager.setAdapter(mAdapter);
        // Neither listener is registered yet (initEvent runs after initView), so the page and its
        // radio must both be set here by hand.
        if (selectAccountRecharge) {
            mViewPager.setCurrentItem(2);
            mRadio02.setChecked(true);
        }
    }

    private void initEvent() {
        mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rb_contract_taocan:
                        mViewPager.setCurrentItem(0);
                        break;
                    case R.id.rb_extra_value:
                        mViewPager.setCurrentItem(1);
                        break;
                    case R.id.rb_account_recharge:
                        mViewPager.setCurrentItem(2);
                        break;
                }
            }
        });
        // The round trip ends because setChecked on an already-checked button changes nothing and
        // fires no callback.
        mViewPager.setOnPageChangeListener(new TabOnPageChangeListener());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.gl_txt_right:
                // A user for whom isAny() is true is sent to login with the stored phone number.
                // Others open the recharge records, unless getAPNType returns -1, in which case a
                // network error toast is shown.
                if (UserUtils.loadUserFromSp().isAny()) {
                    Bundle mBundle = new Bundle();
                    mBundle.putString("screen", "screen");
                    mBundle.putString("phone", SPUtils.getString("userPhone", ""));
                    UIUtils.startActivity(AccountRechargeActivity.this, LoginActivity.class, false, mBundle);
                    UIUtils.bottomEnter(AccountRechargeActivity.this);
                } else {
                    if (Utils.getAPNType(this) == -1) {
                        UIUtils.showToastSafe(R.string.net_Error);
                    } else {
                        UIUtils.startActivity(AccountRechargeActivity.this, RechargeCardAct.class, false, null);
                    }
                }
                break;
        }
    }

    /**
     * 页卡切换监听
     */
    public class TabOnPageChangeListener implements ViewPager.OnPageChangeListener {


        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            // The indicator tracks the swipe fraction. For example, on a 1080-px screen, position
            // 1 with offset 0.5 gives leftMargin 1.5 × 1080 / 3 = 540.
            lp.leftMargin = (int) ((position + positionOffset) * UIUtils.getScreenWidth(AccountRechargeActivity.this) / 3.0F);
            mTabLine.setLayoutParams(lp);
        }

        @Override
        public void onPageSelected(int position) {
            // Keeps the checked radio in step with the visible page, using the fragment order from
            // initAdapter.
            switch (position) {
                case 0:
                    rb_contract_taocan.setChecked(true);
                    break;
                case 1:
                    mRadio01.setChecked(true);
                    break;
                case 2:
                    mRadio02.setChecked(true);
                    break;

            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    }

}
