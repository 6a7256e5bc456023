/*
 * Drives the company-account home screen: it shows the signed-in user, the company's charge
 * balance and usage, and a two-page pager of charging and recent-parking fragments. onCreate binds
 * views, registers two receivers, reuses a location cached in EdConstants or requests a new one,
 * then fires the charge-info and account requests. Pull-to-refresh and both charge broadcasts
 * rerun the charge-info request, which rewrites the header. Scrolling moves the tab RadioGroup
 * between an in-page bar and a pinned bottom container and fades in a top toolbar. The isStop
 * flag, set from the company balance, gates both entries to scan charging.
 */
package com.alterex.eagle.company;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.amap.api.maps.model.LatLng;
import com.bumptech.glide.Glide;
import com.alterex.eagle.PageViewURL;
import com.alterex.eagle.R;
import com.alterex.eagle.account.LoginActivity;
import com.alterex.eagle.amap.LocationTask;
import com.alterex.eagle.amap.OnLocationGetListener;
import com.alterex.eagle.amap.PositionEntity;
import com.alterex.eagle.company.fragment.CompanyChargingFragment;
import com.alterex.eagle.company.fragment.CompanyRecentParkFragment;
import com.alterex.eagle.constants.EdConstants;
import com.pelnodor.utils.ErrorType;
import com.alterex.eagle.http.task.DjHttpRespHandler;
import com.alterex.eagle.http.task.TaskMgr;
import com.alterex.eagle.model.CompanyHomeInfoBean;
import com.alterex.eagle.model.DialogContent;
import com.alterex.eagle.model.User;
import com.alterex.eagle.personal.AccountMsgAct;
import com.alterex.eagle.personal.NickNameAct;
import com.alterex.eagle.personal.scancharge.ScanChargeAct;
import com.alterex.eagle.personal.settings.SettingsAct;
import com.alterex.eagle.service.PageFragmentAdapter;
import com.alterex.eagle.tools.CompanyUserUtils;
import com.alterex.eagle.tools.DialogUtils;
import com.alterex.eagle.tools.JSONUtils;
import com.alterex.eagle.tools.PermissionUtils;
import com.alterex.eagle.tools.SPUtils;
import com.alterex.eagle.tools.UIHelper;
import com.alterex.eagle.tools.UIUtils;
import com.alterex.eagle.tools.ViewUtils;
import com.alterex.eagle.view.CircleImageView;
import com.alterex.eagle.view.CustomViewPager;
import com.alterex.eagle.view.FontsTextView;
import com.alterex.eagle.view.MyScrollView;
import com.alterex.eagle.view.UpdateDialog;

import in.srain.cube.views.ptr.PtrDefaultHandler2;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.header.MaterialHeader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Acts as its own scroll, click and location listener, so initEvent and initLocation register this
 * instance directly.
 */
public class CompanyHomeActivity extends FragmentActivity implements MyScrollView.OnScrollListener, View.OnClickListener, OnLocationGetListener {

    @BindView(R.id.tv_user_name)
    FontsTextView tvUserName;

    @BindView(R.id.tv_user_phone)
    FontsTextView tvUserPhone;

    @BindView(R.id.tv_company_name)
    FontsTextView tvCompanyName;

    @BindView(R.id.civ_user_portrait)
    CircleImageView civUserPortrait;

    @BindView(R.id.rl_start_charge)
    RelativeLayout rlStartCharge;

    @BindView(R.id.tv_location)
    TextView tvLocation;

    @BindView(R.id.tv_remain_quantity)
    TextView tvRemainQuantity;

    @BindView(R.id.tv_used_quantity)
    TextView tvUsedQuantity;

    @BindView(R.id.tv_record)
    TextView tvRecord;

    @BindView(R.id.rl_new_msg)
    RelativeLayout rlNewMsg;

    @BindView(R.id.rl_setting)
    RelativeLayout rlSetting;

    @BindView(R.id.rb_company_charging)
    RadioButton rbCompanyCharging;

    @BindView(R.id.rb_company_park)
    RadioButton rbCompanyPark;

    @BindView(R.id.rg_company)
    RadioGroup rgCompany;

    @BindView(R.id.viewpager)
    CustomViewPager viewpager;

    @BindView(R.id.ll_top)
    LinearLayout llTop;

    @BindView(R.id.rl_login)
    RelativeLayout rlLogin;

    @BindView(R.id.iv_new_msg_crirle)
    ImageView ivNewMsgCrirle;

    @BindView(R.id.iv_new_msg)
    ImageView ivNewMsg;

    @BindView(R.id.iv_slide_setting)
    ImageView ivSlideSetting;

    @BindView(R.id.sv_company_home)
    MyScrollView svCompanyHome;

    @BindView(R.id.rl_company_home)
    RelativeLayout rlCompanyHome;

    /**
     * 顶部toolbar部分
     */
    @BindView(R.id.rl_top_temp)
    RelativeLayout rl_top_temp;
    @BindView(R.id.iv_new_msg_crirle_temp)
    ImageView iv_new_msg_crirle_temp;
    @BindView(R.id.rl_new_msg_temp)
    RelativeLayout rl_new_msg_temp;
    @BindView(R.id.rl_setting_temp)
    RelativeLayout rl_setting_temp;
    @BindView(R.id.iv_saoyisao)
    ImageView iv_saoyisao;
    @BindView(R.id.tv_scan)
    TextView tv_scan;
    /**
     * 底部toolbar添加的一层透明的容器
     */
    @BindView(R.id.ll_bottom)
    LinearLayout ll_bottom;
    /**
     * Holds rgCompany while the page is scrolled above the threshold computed in onScroll;
     * ll_bottom receives it once that threshold is passed.
     */
    @BindView(R.id.ll_bar)
    LinearLayout ll_bar;

    /**
     * Pull-to-refresh container; its handler is set in initRefreshView, and the autoRefresh calls
     * from both receivers go through that same handler.
     */
    @BindView(R.id.ptrFrameLayout)
    PtrFrameLayout ptrFrameLayout;

    /**
     * 扫一扫停止标识
     */
    @BindView(R.id.ll_scan_stop)
    LinearLayout ll_scan_stop;

    /**
     * Bottom edge of llTop in pixels, captured once after the first layout pass in initData; it
     * stays 0 until then.
     */
    private int topHeight;
    /**
     * Scroll offset at which the tab bar pins and the toolbar becomes fully opaque, recomputed on
     * every scroll event.
     */
    private int topHeightTemp;
    private ViewTreeObserver mTreeObserver;
    private LocationTask mLocationTask;
    /**
     * Filled by initFragment in a fixed order, so index 0 is the charging page and index 1 the
     * parking page, matching the radio buttons and TabOnPageChangeListener.
     */
    private List<Fragment> mFragments = new ArrayList<>();
    private PageFragmentAdapter mAdapter;
    private CompanyChargingFragment companyChargingFragment;
    private CompanyRecentParkFragment companyRecentParkFragment;
    private RelativeLayout.LayoutParams params;
    /**
     * Spinner laid over the whole screen in onCreate and removed by whichever charge-info callback
     * runs first.
     */
    private View loadingView;

    /**
     * Points at the live instance between onCreate and onDestroy; onDestroy clears it only if it
     * still refers to this instance, so a newer instance created before the old one is destroyed
     * keeps its reference.
     */
    public static CompanyHomeActivity companyInstance = null;


    /**
     * 注册广播
     */
    protected void registReceiver() {
        // Both actions go to one receiver and are told apart by action; this uses the context's
        // registerReceiver while startChargeBr uses LocalBroadcastManager, so each must be
        // unregistered the same way in onDestroy.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.alterex.edgle.action.avatar_update");
        filter.addAction("com.alterex.edgle.action.charge_end");
        registerReceiver(broadcastReceiver, filter);
    }

    /**
     * 广播的注销，这个放到destory中
     */
    protected void unRegistReceiver() {
        unregisterReceiver(broadcastReceiver);
    }

    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.alterex.edgle.action.avatar_update".equals(intent.getAction())) {
                // Reads the avatar from the stored user rather than from the intent, so the stored
                // user must already hold the new avatar when this broadcast is sent.
                Glide.with(CompanyHomeActivity.this).load(CompanyUserUtils.loadUserFromSp().getAvatar()).into(civUserPortrait);
            } else if ("com.alterex.edgle.action.charge_end".equals(intent.getAction())) {
                // autoRefresh runs onRefreshBegin, which reloads the charge info and asks both
                // fragments to refresh.
                ptrFrameLayout.autoRefresh();
            }
        }
    };

    /**
     * Listens only on the local broadcast manager and reacts exactly like the charge-end action
     * above.
     */
    private BroadcastReceiver startChargeBr = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("is.intent.key.company.start.charge".equals(intent.getAction())) {
                ptrFrameLayout.autoRefresh();
            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The translucent status flag exists from API 19, so older devices keep the normal status
        // bar.
        if (Build.VERSION.SDK_INT >= 19) {
            getWindow().addFlags(
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        setContentView(R.layout.activity_company_home);
        // Must run right after setContentView and before any bound field is touched below.
        ButterKnife.bind(this);
        companyInstance = this;
        registReceiver();
        LocalBroadcastManager.getInstance(this).registerReceiver(startChargeBr, new IntentFilter("is.intent.key.company.start.charge"));
        //更新对话框
        showUpdateDialog();
        // A location cached by an earlier onLocationGet lets this screen build its fragments at
        // once; otherwise the fragments wait for the location callback and stay absent if locating
        // fails.
        if (EdConstants.mLoacation != null) {
            tvLocation.setText(EdConstants.mLocalState);
            //已有定位，直接初始化Fragment
            initFragment();
        } else {
            // 定位
            initLocation();
        }

        // Shows a count of 0 until the charge-info response replaces it in initCompanyChargeInfo.
        rbCompanyCharging.setText(String.format(getResources().getString(R.string.company_charging_num), 0));

        //加载进度条相关的
        params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        loadingView = ViewUtils.getLoadingView();
        // Added before the first request so the callbacks in startCompanyChargeInfoTask have a
        // view to remove.
        rlCompanyHome.addView(loadingView, params);

        // The refresh handler has to be in place before the first charge request, whose callbacks
        // call refreshComplete.
        initRefreshView();
        startCompanyChargeInfoTask();
        initData();
        initEvent();

        // The account check runs last; if the company is locked, its callback leaves this screen.
        startCurrentAccountInfoTask();
    }

    private void initLocation() {
        // Asks for a single fix only; the result arrives in onLocationGet or onLocationFailed on
        // this instance.
        mLocationTask = new LocationTask(this);
        mLocationTask.setOnLocationGetListener(this);
        mLocationTask.startSingleLocate();
    }

    private void showUpdateDialog() {
        // The confirm listener ignores both flags, so this screen takes no action after the update
        // dialog.
        UIHelper.startTask(this, new UpdateDialog.ConfirmListener() {
            @Override
            public void onConfirm(boolean isBefore, boolean hasNewVersion) {

            }
        });
    }

    private void startCurrentAccountInfoTask() {
        TaskMgr.doGet(this, PageViewURL.CURRENT_USER, null, new DjHttpRespHandler(false) {
            @Override
            public void onSuccess(JSONObject jo) {
                super.onSuccess(jo);
                // optInt yields 0 when "lock" is absent, so only an explicit 1 forces the logout
                // path.
                if (jo.optInt("lock") == 1) {
                    CompanyUserUtils.logout(CompanyHomeActivity.this);
                    Bundle bundle = new Bundle();
                    // The login screen gets a COMPANY marker and the phone saved under
                    // "userPhone", defaulting to an empty string.
                    bundle.putString("COMPANY", "COMPANY");
                    bundle.putString("phone", SPUtils.getString("userPhone", ""));
                    UIUtils.startActivity(CompanyHomeActivity.this, LoginActivity.class, false, bundle);
                    UIUtils.bottomEnter(CompanyHomeActivity.this);
                    UIUtils.showToastSafe(R.string.company_lock_tips_toast);
                    // Finishing after starting login removes this screen from the back stack.
                    CompanyHomeActivity.this.finish();
                }
            }
        });
    }


    /**
     * 初始化刷新，还有刷新事件编写
     */
    private void initRefreshView() {
        final MaterialHeader header = UIUtils.getRefreshView(this, ptrFrameLayout);
        ptrFrameLayout.setHeaderView(header);
        ptrFrameLayout.addPtrUIHandler(header);
        //刷新事件
        ptrFrameLayout.setPtrHandler(new PtrDefaultHandler2() {
            @Override
            public void onLoadMoreBegin(PtrFrameLayout frame) {

            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Each pull reloads the charge info, snaps the pager back to the charging page,
                // then refreshes the fragments.
                startCompanyChargeInfoTask();
                viewpager.setCurrentItem(0);
                // 定位失败时Fragment尚未创建
                if (companyChargingFragment != null) {
                    companyChargingFragment.setRefreshData();
                    companyRecentParkFragment.setRefreshData();
                }
            }

            @Override
            public boolean checkCanDoLoadMore(PtrFrameLayout frame, View content, View footer) {
                // Load-more is disabled; only a pull-down refresh can start.
                return false;
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                return PtrDefaultHandler2.checkContentCanBePulledDown(frame, content, header);
            }
        });
    }

    /**
     * 注销广播
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        unRegistReceiver();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(startChargeBr);
        if (companyInstance == this) {
            companyInstance = null;
        }
    }

    private void startCompanyChargeInfoTask() {
        TaskMgr.doGet(this, PageViewURL.COMPANY_CHARGE_INFO, null, new DjHttpRespHandler(false) {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                // Each of the four outcomes removes the spinner and ends the refresh animation, so
                // the header stops spinning whatever happens. After the first response the spinner
                // is no longer a child, and removing it again changes nothing.
                rlCompanyHome.removeView(loadingView);
                ptrFrameLayout.refreshComplete();
                // Parse errors, and errors thrown while filling the header (a number that fails to
                // parse included), are caught here and only printed, leaving the earlier values on
                // screen.
                try {
                    CompanyHomeInfoBean companyHomeInfoBean = JSONUtils.fromJson(result, CompanyHomeInfoBean.class);
                    // An empty list keeps whatever the header showed before; only the first item
                    // is ever displayed.
                    if (companyHomeInfoBean.items.size() == 0) {
                        return;
                    } else {
                        initCompanyChargeInfo(companyHomeInfoBean.items.get(0));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable ex) {
                super.onFailure(ex);
                rlCompanyHome.removeView(loadingView);
                ptrFrameLayout.refreshComplete();
            }

            @Override
            public void onNetworkError(Context context, ErrorType error) {
                super.onNetworkError(context, error);
                rlCompanyHome.removeView(loadingView);
                ptrFrameLayout.refreshComplete();
            }

            @Override
            public void onServerError() {
                super.onServerError();
                rlCompanyHome.removeView(loadingView);
                ptrFrameLayout.refreshComplete();
            }
        });
    }

    /**
     * True when the company balance is zero or negative; onClick then shows a dialog instead of
     * opening scan charging.
     */
    private boolean isStop = false;

    /**
     * 初始化数据
     */
    private void initCompanyChargeInfo(CompanyHomeInfoBean.ItemsBean data) {
        rbCompanyCharging.setText(String.format(getResources().getString(R.string.company_charging_num), data.charging_size));
        // gongsi_ye is parsed as a decimal: "0" or "-3.5" set the stopped look and flag, while
        // "12.0" sets the normal one.
        if (Double.parseDouble(data.gongsi_ye) <= 0) {
            isStop = true;
            rlStartCharge.setBackgroundResource(R.drawable.hong_bth);
            tv_scan.setVisibility(View.GONE);
            ll_scan_stop.setVisibility(View.VISIBLE);
        } else {
            isStop = false;
            rlStartCharge.setBackgroundResource(R.drawable.huangse_bth);
            tv_scan.setVisibility(View.VISIBLE);
            ll_scan_stop.setVisibility(View.GONE);
        }

        // An is_limit of "no" shows the unlimited label and skips today_remaining entirely; any
        // other value shows the remaining amount over the daily balance.
        if (data.is_limit.equals("no")) {
            tvRemainQuantity.setText(Html.fromHtml("<font color='#212121'>无限制</font>" +
                    "<br/>" + "<font color='#212121'>" + UIUtils.getString(R.string.company_remain_charge) + "</font>"));
        } else {
            // Remaining above zero is drawn green, zero or below red; e.g. remaining "5" with
            // balance "20" renders a large 5 followed by "/20度".
            if (Double.parseDouble(data.today_remaining) > 0) {
                tvRemainQuantity.setText(Html.fromHtml("<font color='#2ac35c'><big>" + data.today_remaining + "</big></font>" +
                        "<font color='#212121'>/" + data.today_balance + "度</font>" +
                        "<br/>" + "<font color='#212121'>" + UIUtils.getString(R.string.company_remain_charge) + "</font>"));
            } else {
                tvRemainQuantity.setText(Html.fromHtml("<font color='#f34235'><big>" + data.today_remaining + "</big></font>" +
                        "<font color='#212121'>/" + data.today_balance + "度</font>" +
                        "<br/>" + "<font color='#212121'>" + UIUtils.getString(R.string.company_remain_charge) + "</font>"));
            }
        }

        // These values come from the server as strings and are inserted into the markup unchanged.
        tvUsedQuantity.setText(Html.fromHtml("<font color='#333333'><big>" + data.today_already + "</big>度</font>" +
                "<br/>" + "<font color='#212121'>" + UIUtils.getString(R.string.company_used_charge) + "</font>"));

        tvRecord.setText(Html.fromHtml("<font color='#333333'><big>" + data.charged_size + "</big>条</font>" +
                "<br/>" + "<font color='#212121'>" + UIUtils.getString(R.string.record_charge) + "</font>"));
    }

    private void initEvent() {
        rgCompany.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The checked radio id picks the pager page, and onPageSelected checks the
                // matching button in return. Selecting the page that is already current, or
                // checking a button that is already checked, does not fire again, so the two
                // listeners do not loop.
                switch (checkedId) {
                    case R.id.rb_company_charging:
                        viewpager.setCurrentItem(0);
                        break;
                    case R.id.rb_company_park:
                        viewpager.setCurrentItem(1);
                        break;
                }
            }
        });

        viewpager.setOnPageChangeListener(new TabOnPageChangeListener());
        svCompanyHome.setOnScrollListener(this);
        rlStartCharge.setOnClickListener(this);
        iv_saoyisao.setOnClickListener(this);
        civUserPortrait.setOnClickListener(this);
        rlSetting.setOnClickListener(this);
        rl_setting_temp.setOnClickListener(this);
        rlNewMsg.setOnClickListener(this);
        rl_new_msg_temp.setOnClickListener(this);
        tvRecord.setOnClickListener(this);
    }

    /**
     * 初始化数据
     */
    private void initData() {
        User user = CompanyUserUtils.loadUserFromSp();
        // The fields are filled only when isAny() is false; otherwise the bound views keep their
        // layout defaults.
        if (!user.isAny()) {
            tvUserName.setText(user.getLogin_name());
            tvUserPhone.setText(user.getPhone());
            tvCompanyName.setText(user.getGongsi().name);
            if (user.getAvatar() != null) {
                Glide.with(this).load(user.getAvatar()).into(civUserPortrait);
            } else {
                // Without an avatar URL the default drawable is set as the background and Glide is
                // not called.
                civUserPortrait.setBackgroundResource(R.drawable.default_avatar_bg);
            }
        }

        mTreeObserver = llTop.getViewTreeObserver();
        mTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removes itself after the first layout pass so topHeight is captured once; a
                // later change in llTop's height is not picked up.
                if (mTreeObserver.isAlive()) {
                    mTreeObserver.removeGlobalOnLayoutListener(this);
                }
                topHeight = llTop.getBottom();
            }
        });
    }


    @Override
    public void onScroll(int scrollY) {
        // The threshold is llTop's bottom minus UIUtils.dip2px(48); e.g. a topHeight of 600 and a
        // 144-pixel offset give 456.
        topHeightTemp = topHeight - UIUtils.dip2px(48);

        // At or past the threshold the RadioGroup moves into ll_bottom, and below it moves back to
        // ll_bar. The parent checks make repeated scroll events in the same zone do nothing, and
        // removing before adding keeps the view with a single parent.
        if (scrollY >= topHeightTemp) {
            if (rgCompany.getParent() != ll_bottom) {
                ll_bar.removeView(rgCompany);
                ll_bottom.addView(rgCompany);
            }
        } else {
            if (rgCompany.getParent() != ll_bar) {
                ll_bottom.removeView(rgCompany);
                ll_bar.addView(rgCompany);
            }
        }

        // At the top, the temporary toolbar icons are hidden and its yellow background is fully
        // transparent.
        if (scrollY <= 0) {
            iv_saoyisao.setVisibility(View.GONE);
            rl_new_msg_temp.setVisibility(View.GONE);
            rl_setting_temp.setVisibility(View.GONE);
            rl_top_temp.setBackgroundColor(Color.argb(0, 255, 199, 0));

        } else if (scrollY > 0 && scrollY <= topHeightTemp) {
            // Alpha rises linearly with scroll: with a threshold of 456 and a scrollY of 228,
            // scale is 0.5 and alpha is 127.5, cast to 127. A threshold of 0 or less never reaches
            // this branch, so the division is never by zero.
            float scale = (float) scrollY / topHeightTemp;
            float alpha = (255 * scale);
            iv_saoyisao.setVisibility(View.GONE);
            rl_new_msg_temp.setVisibility(View.VISIBLE);
            rl_setting_temp.setVisibility(View.VISIBLE);
            rl_top_temp.setBackgroundColor(Color.argb((int) alpha, 255, 199, 0));
        } else {
            // Beyond the threshold the scan icon shows and the background is opaque.
            iv_saoyisao.setVisibility(View.VISIBLE);
            rl_top_temp.setBackgroundColor(Color.argb(255, 255, 199, 0));
        }
    }

    @Override
    public void onClick(View view) {
        Bundle bundle;
        switch (view.getId()) {
            case R.id.civ_user_portrait:
                Bundle nicknameBundle = new Bundle();
                nicknameBundle.putBoolean("COMPANY", true);
                UIUtils.startActivity(this, NickNameAct.class, false, nicknameBundle);
                break;
            case R.id.rl_new_msg:
            case R.id.rl_new_msg_temp:
                UIUtils.startActivity(this, AccountMsgAct.class, false, null);
                break;
            case R.id.rl_setting:
            case R.id.rl_setting_temp:
                Bundle setBundle = new Bundle();
                setBundle.putBoolean("COMPANY", true);
                UIUtils.startActivity(this, SettingsAct.class, false, setBundle);
                break;
            // The large charge button and the toolbar scan icon share one path, so the isStop
            // check covers both ways into scan charging.
            case R.id.rl_start_charge:
            case R.id.iv_saoyisao:
                //扫码按钮的一切操做
                if (isStop) {
                    DialogUtils.showMdDialog(CompanyHomeActivity.this, null,
                            UIUtils.getString(R.string.company_money_not_remain), "", null, new DialogUtils.OnClickConfirmListener() {
                                @Override
                                public void onConfirm() {
                                }

                                @Override
                                public void onCancel() {
                                }
                            });
                    return;
                }
                bundle = new Bundle();
                // COMPANY is passed as a boolean here, while the lock-logout path passes it to
                // login as a string.
                bundle.putBoolean("COMPANY", true);
                UIUtils.startActivity(this, ScanChargeAct.class, false, bundle);
                break;
            case R.id.tv_record:
                UIUtils.startActivity(this, CompanyChargeListActivity.class, false, null);
                break;
        }
    }

    /**
     * 定位完成回调
     */
    @Override
    public void onLocationGet(PositionEntity entity) {
        //更新定位的地址
        EdConstants.mLoacation = new LatLng(entity.latitue, entity.longitude);
        // Caching the location and address in EdConstants lets a later onCreate skip locating.
        EdConstants.mLocalState = entity.address;
        tvLocation.setText(EdConstants.mLocalState);
        // Fragments are built only after a successful location, so a failure leaves the pager
        // empty.
        initFragment();
    }

    /**
     * 加载Viewpager
     */
    private void initFragment() {
        // New fragments are appended to mFragments in a fixed order before the adapter is built
        // over that list.
        companyChargingFragment = new CompanyChargingFragment();
        companyRecentParkFragment = new CompanyRecentParkFragment();
        mFragments.add(companyChargingFragment);
        mFragments.add(companyRecentParkFragment);
        mAdapter = new PageFragmentAdapter(getSupportFragmentManager(), mFragments);
        viewpager.setAdapter(mAdapter);
        // resetHeight(0) sizes the pager for the first page; onPageSelected repeats this for
        // whichever page is chosen.
        viewpager.resetHeight(0);
    }


    @Override
    public void onLocationFailed(int resCode) {
        // Code 4 shows the network toast, 12 or 32 opens the location dialog, and any other value,
        // zero included, shows the generic failure toast.
        if (resCode == 4) {
            UIUtils.showToastSafe(getString(R.string.location_no_good_network));
        } else if (resCode == 12 || resCode == 32) {
            DialogUtils.showLocationDialog(CompanyHomeActivity.this);
        } else if (resCode != 0) {
            UIUtils.showToastSafe(getString(R.string.location_failed));
        } else {
            UIUtils.showToastSafe(getString(R.string.location_failed));
        }
        // The failure text is cached as the address, but mLoacation stays null, so the next
        // onCreate tries locating again.
        EdConstants.mLocalState = getString(R.string.location_failed);
        // Without all location permissions, the settings dialog is shown instead of writing the
        // failure text into tvLocation.
        boolean result = PermissionUtils.isGrantedAllPermission(this, EdConstants.locationPer, "定位", false);
        if (!result) {
            showChargeDialog(this, getString(R.string.locate_access_msg),
                    getString(R.string.cancel), getString(R.string.confirm));
        } else {
            tvLocation.setText(EdConstants.mLocalState);
        }
    }

    /**
     * 逆地理编码回调，不需要
     */
    @Override
    public void onRegecodeGet(PositionEntity entity) {

    }

    /**
     * 定位权限未开启时的对话框，确认后跳转到应用设置
     *
     * @param info  信息
     * @param left  左侧点击内容
     * @param right 右侧点击内容
     */
    protected void showChargeDialog(Context context, String info, String left, String right) {
        final DialogContent content = new DialogContent();
        content.message = info;
        content.left_btn = left;
        content.right_btn = right;
        DialogUtils.ChargeDialogInfo chargeDialogInfo = new DialogUtils.ChargeDialogInfo() {
            @Override
            public void leftResultCode(int code) {
            }

            @Override
            public void rightResultCode(int code) {
                // Order matters: PermissionUtils receives this activity before startAppSettings
                // opens the app settings page.
                PermissionUtils.setmActivity(CompanyHomeActivity.this);
                PermissionUtils.startAppSettings();
            }
        };
        DialogUtils.showChargeDialog(this, content, null, chargeDialogInfo);
    }

    public class TabOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // The selected position is passed to resetHeight so the pager fits that page;
            // positions other than 0 and 1 change no button.
            viewpager.resetHeight(position);
            switch (position) {
                case 0:
                    rbCompanyCharging.setChecked(true);
                    break;
                case 1:
                    rbCompanyPark.setChecked(true);
                    break;
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }

    /**
     * Counts back presses within the current two-second window; message 0 resets it.
     */
    private int count = 0;
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    // Message 0, sent 2000 ms after the first press, clears the counter, so a
                    // second press must come within that time.
                    count = 0;
                    break;

            }
        }
    };

    @Override
    public void onBackPressed() {
        // The first press shows the toast and schedules the reset; a second press before the reset
        // kills the process.
        count++;
        if (count < 2) {
            Toast.makeText(this, "再按一次退出应用程序", Toast.LENGTH_SHORT).show();
            handler.sendEmptyMessageDelayed(0, 2000);
        } else {
            // 用户退出处理
            android.os.Process.killProcess(android.os.Process.myPid());
            handler.removeMessages(0);
            super.onBackPressed();
        }
    }
}
