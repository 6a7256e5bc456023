/*
 * Hosts three message fragments in a ViewPager, with a radio group for tabs and an underline
 * image. Checking a radio moves the pager, selecting a page checks the radio, and scrolling slides
 * the underline. The two listeners call each other, but the loop stops: checking a radio that is
 * already checked fires no change, and moving to the current page fires no selection.
 */
package com.alterex.eagle.personal.message;

import android.os.Bundle;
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

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alterex.eagle.R;
import com.alterex.eagle.service.PageFragmentAdapter;
import com.alterex.eagle.tools.UIUtils;
import com.alterex.eagle.view.MarqueeTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息中心：通知、公告、提醒三页，单选标签与滑动保持一致
 */
public class AccountMsgActivity extends FragmentActivity {

    @BindView(R.id.gl_left)
    ImageButton glLeft;
    @BindView(R.id.gl_title)
    MarqueeTextView glTitle;
    @BindView(R.id.rb_msg_notification)
    RadioButton mRadio01;
    @BindView(R.id.rb_msg_announce)
    RadioButton mRadio02;
    @BindView(R.id.rb_msg_remind)
    RadioButton mRadio03;
    @BindView(R.id.rg_msg)
    RadioGroup mRadioGroup;
    @BindView(R.id.id_tab_line)
    ImageView mTabLine;
    @BindView(R.id.viewpager)
    ViewPager mViewPager;
    private List<Fragment> mFragments = new ArrayList<Fragment>();
    private LinearLayout.LayoutParams lp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_account_msg);
        // bind must come after setContentView because it finds the @BindView views in the inflated
        // layout; before it, those fields are null.
        ButterKnife.bind(this);
        glTitle.setText(R.string.pay_msg);
        glLeft.setImageResource(R.drawable.back_more_btn_nav);
        glLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // lp is kept as a field and changed in place, so the width set now and each later
        // leftMargin share one LayoutParams object, which is applied again with setLayoutParams
        // every time.
        lp = (LinearLayout.LayoutParams) mTabLine.getLayoutParams();
        // The underline is one third of the screen width, one slot for each tab; on a 1080 px
        // screen it is 360 px.
        lp.width = UIUtils.getScreenWidth(this) / 3;
        mTabLine.setLayoutParams(lp);
        // The order fixes the page indexes: 0 notifications, 1 announcements, 2 reminders.
        mFragments.add(new NotificationFragment());
        mFragments.add(new AnnouncementFragment());
        mFragments.add(new RemindFragment());
        mViewPager.setAdapter(new PageFragmentAdapter(getSupportFragmentManager(), mFragments));
        // The first radio is checked before its listener is attached, so this sets the first tab
        // without calling setCurrentItem, and the pager already starts on page 0.
        mRadio01.setChecked(true);
        mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rb_msg_notification:
                        mViewPager.setCurrentItem(0);
                        break;
                    case R.id.rb_msg_announce:
                        mViewPager.setCurrentItem(1);
                        break;
                    case R.id.rb_msg_remind:
                        mViewPager.setCurrentItem(2);
                        break;
                    default:
                        break;
                }
            }
        });
        // setOnPageChangeListener keeps a single listener, so setting another one later would
        // replace this one.
        mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // position plus positionOffset is how far the scroll has reached in pages; halfway
                // from page 0 to page 1 on a 1080 px screen gives 0.5 × 1080 / 3 = 180 px of left
                // margin.
                lp.leftMargin = (int) ((position + positionOffset) * UIUtils.getScreenWidth(AccountMsgActivity.this) / 3);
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
}
