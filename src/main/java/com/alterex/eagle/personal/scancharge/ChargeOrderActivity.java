/*
 * Shows a user's charge records in two swipeable tabs, car at index 0 and bike at index 1, and
 * lays a share popup over the whole page. getBundle either sends a user for whom UserUtils.isAny()
 * is true to the login screen, or copies the launch extras into fields. initView then passes those
 * fields on to CarFragment, builds the pager and tab strip, and wraps the loaded view in an
 * InterceptorFrame with the share view stacked on top. A local broadcast with key 1 opens or
 * closes the share popup for the order it carries. While the popup is showing, touches and the
 * back key go to it first.
 */
package com.alterex.eagle.personal.scancharge;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import butterknife.BindView;

import com.alterex.eagle.R;
import com.alterex.eagle.account.LoginActivity;
import com.alterex.eagle.adapter.TabLayoutPagerAdapter;
import com.alterex.eagle.adapter.charge.IndicatorAdapter;
import com.alterex.eagle.base.BaseActivity;
import com.alterex.eagle.frgaments.charge.BikeFragment;
import com.alterex.eagle.frgaments.charge.CarFragment;
import com.alterex.eagle.model.ChargeOrders;
import com.alterex.eagle.tools.SPUtils;
import com.alterex.eagle.tools.UIHelper;
import com.alterex.eagle.tools.UIUtils;
import com.alterex.eagle.tools.UserUtils;
import com.alterex.eagle.tools.ViewUtils;
import com.alterex.eagle.view.DiaplayOptionsPop;
import com.alterex.eagle.view.InterceptorFrame;
import com.alterex.eagle.view.LoadingPage;
import com.alterex.eagle.view.PopWindowController;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;

/**
 * 充电记录页面, 分为汽车和电动车两个标签页, 并带有分享弹窗.
 */
public class ChargeOrderActivity extends BaseActivity implements InterceptorFrame.OrientationListener {
    /**
     * Kept in step with fragments: the title at each index labels the fragment at the same index,
     * and both arrays go to the pager adapter; titles also goes to the tab indicator.
     */
    private String[] titles;
    private Fragment[] fragments;
    private CarFragment carFragment;
    private BikeFragment bikeFragment;
    private String pwd = "";
    /**
     * List position taken from the "chargeposition" extra, or 0 when the extra is missing or not
     * positive; it is forwarded only to the car fragment.
     */
    private int mListIndex;
    /**
     * Starts as "charging_pile"; when the extra "bike_pile" holds the string "bike_pile",
     * initIndicator moves the tab strip to the second tab.
     */
    private String selectKey = "charging_pile";
    private boolean isToSlide;
    private String flags;
    private TabLayoutPagerAdapter adapter;

    @BindView(R.id.tabs)
    MagicIndicator tabs;
    @BindView(R.id.vp_main)
    ViewPager vpMain;
    private FrameLayout fl_root;
    /**
     * Created on first registration; stays null until setOnDispatchTouchEvent is called.
     */
    private List<OnDispatchTouchEvent> touchEvent;
    private InterceptorFrame frame;
    private LocalBroadcastManager broadcastManager;
    private PopWindowController mPopwindow;
    private View shareView;
    /**
     * Match-parent in both directions, so the share view covers the frame; kept so onResume can
     * re-add the view with the same size.
     */
    private FrameLayout.LayoutParams layoutParams;
    /**
     * The order from the latest share broadcast that got as far as the cast.
     */
    private ChargeOrders.ChargeOrder mOrder;

    @Override
    protected LoadingPage.LoadResult load() {
        return LoadingPage.LoadResult.SUCCEED;
    }

    @Override
    public int getLayout() {
        return R.layout.activity_charge_order;
    }

    @Override
    public void getBundle() {
        // In this branch the user is sent to the login screen with the stored phone number.
        // UIHelper.SKIP_CLASS is set to this class, and super.getBundle is not called.
        if (UserUtils.isAny()) {
            UIHelper.SKIP_CLASS = ChargeOrderActivity.class;
            Bundle bundle = new Bundle();
            bundle.putString("phone", SPUtils.getString("userPhone", ""));
            UIUtils.startActivity(mBaseAct, LoginActivity.class, true, bundle);
        } else {
            Intent intent = getIntent();
            Bundle extras = intent.getExtras();
            if (extras != null) {
                // Bundle.getInt returns 0 for a missing key, so a missing, zero or negative
                // position leaves mListIndex, selectKey and isToSlide at their defaults; flags is
                // read either way.
                if (extras.getInt("chargeposition") > 0) {
                    mListIndex = extras.getInt("chargeposition");
                    selectKey = extras.getString("bike_pile");
                    isToSlide = extras.getBoolean("edconstants.extra.what", false);
                }
                flags = extras.getString("flags");
            }
            super.getBundle();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // frame is null until initView has run. After that, the share view is taken out of its
        // parent and a new popup option set is built before it is added back. Android's addView
        // throws if the child still has a parent.
        if (frame != null) {
            ViewUtils.removeSelfFromParent(shareView);
            mPopwindow.init(new DiaplayOptionsPop(shareView, 3, true));
            frame.addView(shareView, layoutParams);
        }
    }

    @Override
    protected void onDestroy() {
        // broadcastManager is null if initView never ran, and then there is no receiver to
        // unregister.
        if (broadcastManager != null) {
            broadcastManager.unregisterReceiver(br);
        }
        super.onDestroy();
    }

    @Override
    public View initView(View mLoadedView) {
        assignEvent(R.drawable.back_more_btn_nav, 0, getString(R.string.record_charge));
        broadcastManager = LocalBroadcastManager.getInstance(mBaseAct);
        // Registered here and unregistered in onDestroy; a sender must use this exact action
        // string for br to receive it.
        broadcastManager.registerReceiver(br, new IntentFilter("is.intent.key.share.broad.cast"));
        pwd = SPUtils.getString("TempPassWord", pwd);
        // initCarBundle reads mListIndex, isToSlide, flags and pwd, so the car fragment's
        // arguments hold whatever getBundle and the line above stored before this point.
        carFragment = CarFragment.newInstance();
        initCarBundle();
        bikeFragment = BikeFragment.newInstance();
        initBikeBundle();

        fragments = new Fragment[]{carFragment, bikeFragment};
        titles = new String[]{UIUtils.getString(R.string.charge_car), UIUtils.getString(R.string.charge_bike)};
        adapter = new TabLayoutPagerAdapter(getSupportFragmentManager(), mBaseAct, fragments, titles);
        vpMain.setAdapter(adapter);
        initIndicator();

        fl_root = (FrameLayout) findViewById(R.id.fl_root);
        // The frame becomes the content this method returns; fl_root is registered with it through
        // addInterceptorView, and this activity is set as its scroll-orientation listener.
        frame = new InterceptorFrame(mBaseAct);
        frame.addInterceptorView(fl_root, 12);
        frame.addView(mLoadedView);
        frame.setOrientationListener(this);

        // 分享弹窗视图, 覆盖在整个页面之上
        shareView = UIUtils.inflate(R.layout.weixin_share_view);
        // The inflated view is detached first, because the frame's addView below would throw if it
        // already had a parent.
        ViewUtils.removeSelfFromParent(shareView);
        mPopwindow = new PopWindowController(mBaseAct).init(new DiaplayOptionsPop(shareView, 3, true));
        layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        // It is added after mLoadedView, and a FrameLayout draws later children on top, so the
        // share view lies over the page content.
        frame.addView(shareView, layoutParams);
        return frame;
    }

    private void initIndicator() {
        CommonNavigator cn_intor = new CommonNavigator(this);
        cn_intor.setAdjustMode(true);
        cn_intor.setAdapter(new IndicatorAdapter(titles, vpMain, getResources().getColor(R.color.white)));
        tabs.setNavigator(cn_intor);
        // Every pager callback is forwarded so the tab strip follows both swipes and tab
        // selection.
        vpMain.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                tabs.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                tabs.onPageSelected(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                tabs.onPageScrollStateChanged(state);
            }
        });
        // This moves only the indicator to index 1; the pager's current item is not changed here.
        if ("bike_pile".equals(selectKey)) {
            tabs.onPageSelected(1);
        }
    }

    public void setOnDispatchTouchEvent(OnDispatchTouchEvent touchEvent) {
        // The list accepts duplicates, so a listener added twice is called twice per touch; remove
        // drops only one occurrence.
        if (this.touchEvent == null) this.touchEvent = new LinkedList<OnDispatchTouchEvent>();
        this.touchEvent.add(touchEvent);
    }

    public void removeOnDispatchTouchEvent(OnDispatchTouchEvent touchEvent) {
        if (this.touchEvent != null) this.touchEvent.remove(touchEvent);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every registered listener sees each event, and their return values are ignored.
        // Iterating with an Iterator means a listener that adds or removes a listener during the
        // loop causes a ConcurrentModificationException.
        if (touchEvent != null) {
            Iterator<OnDispatchTouchEvent> iterator = touchEvent.iterator();
            while (iterator.hasNext()) {
                OnDispatchTouchEvent event = iterator.next();
                event.dispatchTouchEvent(ev);
            }
        }
        // While the popup is showing, the popup receives the event instead of the normal view
        // hierarchy, and its result is what the activity reports.
        return ((mPopwindow != null) && mPopwindow.isShowing()) ? mPopwindow.dispatchTouchEvent(ev) : super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes a showing popup instead of leaving; otherwise it finishes the activity. In
        // both cases the key is reported as handled by returning true.
        if (keyCode == KeyEvent.KEYCODE_BACK && mPopwindow != null && mPopwindow.isShowing()) {
            mPopwindow.hidePop();
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            mBaseAct.finish();
        } else {
            return super.onKeyDown(keyCode, event);
        }
        return true;
    }

    @Override
    public void onScrollOrientation(int orientation) {

    }

    private void initCarBundle() {
        Bundle bundle = new Bundle();
        bundle.putInt("chargeposition", mListIndex);
        bundle.putBoolean("edconstants.extra.what", isToSlide);
        bundle.putString("flags", flags);
        bundle.putString("TempPassWord", pwd);
        carFragment.setArguments(bundle);
    }

    private void initBikeBundle() {
    }

    /**
     * This activity calls only dispatchTouchEvent on registered listeners; they are added and
     * removed through setOnDispatchTouchEvent and removeOnDispatchTouchEvent.
     */
    public interface OnDispatchTouchEvent {
        boolean dispatchTouchEvent(MotionEvent ev);

        boolean onKeyDown(int keyCode, KeyEvent event);
    }

    private BroadcastReceiver br = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast without the key reads as 0 and matches no case, so it is ignored.
            int key = intent.getIntExtra("is.intent.key", 0);
            switch (key) {
                case 1:
                    // The same broadcast toggles the popup: when the popup is already showing, the
                    // broadcast hides it and reads no order.
                    if (mPopwindow.isShowing()) {
                        mPopwindow.hidePop();
                    } else try {
                        // If the extras or fields are null, or the extra is not a ChargeOrder, the
                        // empty catch swallows the exception and no popup appears.
                        mOrder = (ChargeOrders.ChargeOrder) intent.getExtras().getSerializable("is.intent.key.right.bundle");
                        // The share link is the station id plus "/show_details" for car piles or
                        // "/bike_details" for bike piles; any other pile type shows nothing.
                        if (mOrder.charging_pile.type.equals("charging_pile")) {
                            mPopwindow.showPop(UIHelper.getShareUrl(mOrder.charging_station.id, "/show_details"));
                        } else if (mOrder.charging_pile.type.equals("bike_pile")) {
                            mPopwindow.showPop(UIHelper.getShareUrl(mOrder.charging_station.id, "/bike_details"));
                        }
                    } catch (Exception e) {
                    }
                    break;
            }
        }
    };

}
