/*
 * Runs the first-launch guide: a three-page ViewPager whose last page can hold an arrow button.
 * The user leaves the guide in one of three ways: a message fires 5 seconds after the last page is
 * selected, a leftward swipe is released on page index 2, or the arrow is tapped. Each way saves
 * "is_first" as true and then opens CompanyHomeActivity when CompanyUserUtils.isAny() is false, or
 * MainActivity with a "flag" bundle when it is true. Pages use RemoteConfigHelper's guide bitmaps
 * when that list is non-empty, and the bundled drawables otherwise.
 */
package com.alterex.eagle.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.alterex.eagle.R;
import com.alterex.eagle.company.CompanyHomeActivity;
import com.alterex.eagle.tools.CompanyUserUtils;
import com.alterex.eagle.tools.RemoteConfigHelper;
import com.alterex.eagle.tools.SPUtils;
import com.alterex.eagle.tools.UIUtils;
import com.alterex.eagle.view.IndicatorView;

import java.util.ArrayList;
import java.util.List;

/**
 * App首次启动应用取得activity
 */

public class LaunchAct extends Activity implements View.OnClickListener, ViewPager.OnPageChangeListener {

    private RelativeLayout mHeader;//头部导航区,添加指示器
    private IndicatorView mIndicator;//指示器
    /**
     * Its length of 3 drives the last-page check in onPageSelected and the indicator count. When
     * no remote guides exist, the adapter shows a layout at position 2 instead of guide_res[2].
     */
    private int[] guide_res = new int[]{R.drawable.guide_page1, R.drawable.guide_page2, R.drawable.guide_page3};
    private LaunchAct launchAct;
    String flag;
    /**
     * Receives the delayed auto-exit message (what 0) posted by onPageSelected. The branch follows
     * the same isAny() choice as onLeft and onClick.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (!CompanyUserUtils.isAny()) {
                SPUtils.saveBoolean(getApplicationContext(), "is_first", true);
                UIUtils.startActivity(launchAct, CompanyHomeActivity.class, false, null);
                finish();
                return;
            }
            SPUtils.saveBoolean(getApplicationContext(), "is_first", true);
            Bundle bundle = new Bundle();
            bundle.putString("flag", flag);
            bundle.putBoolean("app.config.update", true);
            UIUtils.startActivity(launchAct, MainActivity.class, true, bundle);
        }
    };
    private boolean left = false;
    private boolean right = false;
    /**
     * downX holds the x of the most recent touch event, not of the initial press.
     */
    private int downX;
    /**
     * moveX is the delta of the latest ACTION_MOVE only, not the total distance of the drag.
     */
    private int moveX;
    private int currIndex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.launchAct = this;
        setContentView(R.layout.activity_lanuch);
        RemoteConfigHelper.getInstance().loadGuide();
        initView();

    }


    /**
     * 初始化视图
     */
    private void initView() {
        ViewPager view_pager = (ViewPager) findViewById(R.id.lanuch_pager);
        ViewPagerAdapter adapter = new ViewPagerAdapter();
        view_pager.setAdapter(adapter);
        view_pager.setOnPageChangeListener(this);
    }

    /**
     * 初始化指示器
     */
    private void initIndicator() {
        // Builds an indicator with one entry per guide_res item and pins it horizontally centred,
        // 60dp above the bottom of the launch_head layout.
        mHeader = (RelativeLayout) findViewById(R.id.launch_head);

        mIndicator = new IndicatorView(UIUtils.getContext());
        mIndicator.setInterval(UIUtils.dip2px(10));
        mIndicator.setIndicatorDrawable(UIUtils.getDrawable(R.drawable.indicator));
        RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        rl.addRule(RelativeLayout.CENTER_HORIZONTAL);
        rl.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        rl.setMargins(20, 0, 0, UIUtils.dip2px(60));
        mIndicator.setLayoutParams(rl);
        mIndicator.setCount(guide_res.length);
        mIndicator.setSelection(0);
        mHeader.addView(mIndicator);

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // currIndex changes only here, so the swipe check in dispatchTouchEvent sees the page that
        // was last selected.
        currIndex = position;
        if (position == guide_res.length - 1) {
            // Selecting the last page (index 2) schedules the auto-exit after 5000 ms. Any other
            // page clears every pending message, so swiping back cancels the exit.
            handler.sendEmptyMessageDelayed(0, 5000);

        } else {
            handler.removeCallbacksAndMessages(null);
        }
    }

    public boolean getMoveLeft() {
        return left;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // State 0 is ViewPager.SCROLL_STATE_IDLE; both flags are reset once scrolling settles on
        // index 1.
        if (currIndex == 1 && state == 0) {
            left = false;
            right = false;
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Each touch is seen here before the pager gets it, and it is always passed on through
        // super so paging keeps working.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = (int) ev.getX();
                moveX = 0;
                break;
            case MotionEvent.ACTION_UP:
                /*手指已经抬了起来，松开，手指要走了*/
                if (moveX < 0 && currIndex == 2) {
                    onLeft();
                }
                if (moveX < 0 && currIndex == 0) {
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // The delta is taken from the previous event, and downX is then moved forward, so
                // each MOVE measures only its own step.
                moveX = (int) ev.getX() - downX;
                downX = (int) ev.getX();
                break;
            default:
        }

        return super.dispatchTouchEvent(ev);
    }


    /**
     * 最后手动滑动到指定位置 是跳转到主页面
     */
    public void onLeft() {
        // The pending auto-exit is cancelled first so the handler cannot start a second activity
        // after this one.
        if (handler.hasMessages(0)) {
            handler.removeMessages(0);
        }
        if(!CompanyUserUtils.isAny()){
            SPUtils.saveBoolean(getApplicationContext(),"is_first",true);
            UIUtils.startActivity(this,CompanyHomeActivity.class,false,null);
            finish();
        }else{
            SPUtils.saveBoolean(getApplicationContext(), "is_first", true);
            Bundle bundle = new Bundle();
            bundle.putString("flag", flag);
            UIUtils.startActivity(this, MainActivity.class, false, bundle);
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onDestroy() {
        // Clears the delayed exit message so it cannot fire after the activity is gone.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // This arrow exists only in the start_home layout, which is inflated for position 2
            // when no remote guides are present.
            case R.id.iv_arrow_alpha:
                //点击最后一个图片的小箭头，执行的操作
                if (handler.hasMessages(0)) {
                    handler.removeMessages(0);
                }
                if (!CompanyUserUtils.isAny()) {
                    SPUtils.saveBoolean(getApplicationContext(), "is_first", true);
                    UIUtils.startActivity(this, CompanyHomeActivity.class, false, null);
                    finish();
                } else {
                    SPUtils.saveBoolean(getApplicationContext(), "is_first", true);
                    Bundle bundle = new Bundle();
                    bundle.putString("flag", flag);
                    bundle.putBoolean("app.config.update", true);
                    UIUtils.startActivity(launchAct, MainActivity.class, true, bundle);
                }
                break;
        }
    }

    /**
     * Always reports 3 pages, matching guide_res. With remote guides, the bitmaps are looked up as
     * link_page_1 to link_page_3.
     */
    private class ViewPagerAdapter extends PagerAdapter {
        List<ImageView> mViewCache = new ArrayList<>();

        @Override
        public int getCount() {
            return 3;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes whichever view instantiateItem returned: an ImageView for image pages, or
            // the inflated start_home layout.
            if (object != null && object instanceof ImageView) {
                ImageView imageView = (ImageView) object;
                container.removeView(imageView);
                mViewCache.add(imageView);
            } else if (object instanceof View) {
                container.removeView((View) object);
            }
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView imageView = null;
            View inflate = null;
            // A null or empty remote list selects the bundled drawables plus the arrow layout.
            // Otherwise every position, including 2, shows the bitmap "link_page_" + (position +
            // 1); for example, position 0 loads "link_page_1".
            if (RemoteConfigHelper.mGuideRes == null || RemoteConfigHelper.mGuideRes.size() <= 0) {
                if (position == 2) {
                    inflate = UIUtils.inflate(R.layout.start_home);
                    ImageView iv_arrow_alpha = (ImageView) inflate.findViewById(R.id.iv_arrow_alpha);
                    iv_arrow_alpha.setOnClickListener(LaunchAct.this);
                    container.addView(inflate, 0);
                } else {
                    imageView = new ImageView(launchAct);
                    imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                    imageView.setImageResource(guide_res[position]);
                    if (imageView.getParent() != null) {
                        ((ViewGroup) imageView.getParent()).removeView(imageView);
                    }
                    container.addView(imageView, 0);
                }
            } else {
                imageView = new ImageView(launchAct);
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                imageView.setImageBitmap(RemoteConfigHelper.getInstance().getGuideByName("link_page_" + (position + 1)));
                container.addView(imageView, 0);
            }

            // The view itself is the page key, which is why isViewFromObject can compare by
            // identity.
            return inflate == null ? imageView : inflate;
        }
    }

    @Override
    public void finish() {
        super.finish();
    }
}
