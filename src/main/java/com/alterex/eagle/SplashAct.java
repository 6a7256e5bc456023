/*
 * Runs the splash screen. RemoteConfigHelper's version-check, download and unzip callbacks are
 * turned into messages on one Handler, and the message code picks the step. Depending on the
 * check, the screen either shows download progress and waits, or builds the splash view at once.
 * The splash view is a single downloaded image, or the default layout with optional remote images
 * and a scrolling animation. A delayed message 0 then opens LaunchAct or SlideMenuAct. The
 * listener is registered before initRemoteConfig and cleared in onDestroy.
 */
package com.alterex.eagle;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.alterex.eagle.activities.LaunchAct;
import com.alterex.eagle.aslide.SlideMenuAct;
import com.alterex.eagle.tools.ImageUtils;
import com.alterex.eagle.tools.PackageUtils;
import com.alterex.eagle.tools.RemoteConfigHelper;
import com.alterex.eagle.tools.SPUtils;
import com.alterex.eagle.tools.StringUtils;
import com.alterex.eagle.tools.UIUtils;
import com.alterex.eagle.view.VerticalRatingBar;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

/**
 * @ClassName: SplashAct
 * @Description: 启动屏界面
 */
public class SplashAct extends Activity implements RemoteConfigHelper.DownUnzipProgressListener {
    // 是否暂停
    private boolean isPause;
    // 加载启动页资源 的View
    private View update_view;
    /**
     * These stay null until showDownLoadProgress inflates the update stub, which is why every
     * handler case checks them first.
     */
    private TextView tv_update_state, tv_update_progress, tv_copy_right;
    /**
     * Used as the progress indicator: case 2 sets its rating to the float progress the helper
     * reports.
     */
    private VerticalRatingBar rt_update_bar;
    // 平移动画的View
    private HorizontalScrollView iv_translate;
    /**
     * Message code for one scroll frame, kept apart from the 0–8 codes the switch handles for the
     * helper callbacks.
     */
    private final int ANIM_SPRING = 100;
    // 逐帧动画 速度
    private int default_scrollx = 1, scroll_delay = 1;

    /**
     * Built with no looper argument, so it binds to the thread that creates the activity.
     * Callbacks can therefore post here from any thread and still touch views safely.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // The navigation step. An is_first of false (the default, and reset after an
                // upgrade) opens LaunchAct; true opens SlideMenuAct with flag "splash".
                case 0:
                    // 是否首次安装
                    boolean isFirst = SPUtils.getBoolean(SplashAct.this, "is_first",
                            false);
                    if (!isFirst) {
                        UIUtils.startActivity(SplashAct.this, LaunchAct.class,
                                true, null);
                    } else {
                        Bundle bundle = new Bundle();
                        bundle.putString("flag", "splash");
                        UIUtils.startActivity(SplashAct.this, SlideMenuAct.class,
                                true, bundle);
                    }
                    // iv_translate is only set on the default-layout path, so it is null after a
                    // single-image splash.
                    if (iv_translate != null){
                        iv_translate.clearAnimation();
                    }
                    break;
                // msg.obj must be the Float boxed by onProgress; any other payload under code 2
                // would fail the cast.
                case 2:
                    if (rt_update_bar != null)
                        rt_update_bar.setRating((Float) msg.obj);
                    if (tv_update_progress != null)
                        tv_update_progress.setText(StringUtils.decimal2Percent(msg.obj));
                    break;
                case 1:
                    if (tv_update_state != null)
                        tv_update_state.setText(R.string.update_resource_state);
                    break;
                // initView inflates a ViewStub, which works only once, so at most one of 4, 6, 7
                // or 8-false is expected per screen.
                case 4:
                case 6:
                    initView();
                    break;
                case 7:
                    initView();
                    break;
                // msg.obj is the Boolean from onCheckVersion. True shows the progress views and
                // leaves initView to a later code; false builds the splash now.
                case 8:
                    // 有新版本时显示下载进度
                    if ((Boolean) msg.obj) {
                        showDownLoadProgress();
                    } else {
                        initView();
                    }
                    break;
                case ANIM_SPRING:
                    // 逐帧动画的基本原理
                    iv_translate.scrollBy(default_scrollx, 0);
                    // Each frame scrolls default_scrollx pixels and re-posts itself after scroll_delay
                    // milliseconds, so this loops until the handler is cleared.
                    handler.sendEmptyMessageDelayed(ANIM_SPRING, scroll_delay);
                    break;
            }
        }
    };

    /**
     * checkVersionCode runs first, so the is_first reset is stored before any navigation reads it.
     * The listener is set before initRemoteConfig so no early callback is lost.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        checkVersionCode();

        // 设置监听器并初始化远程配置
        RemoteConfigHelper.getInstance().setOnProgressListener(this);
        RemoteConfigHelper.getInstance().initRemoteConfig();
    }

    /**
     * A fresh install reads 0, so it counts as changed. Example: stored 12, current 13 → both
     * flags reset to false and 13 saved; the next launch matches and skips this.
     */
    private void checkVersionCode() {
        int preVersionCode = SPUtils
                .getInt(this, "package_version", 0);
        if (PackageUtils.getVersionCode() != preVersionCode) {
            /*
            程序更新之后，用户需要在闪屏界面上重新为用户演示新功能的演示
             */
            SPUtils.saveBoolean(this, "is_first", false);
            SPUtils.saveBoolean(this, "com.alterex.page.help.main", false);
            SPUtils.saveInt(this, "package_version", PackageUtils.getVersionCode());
        }
    }

    // 显示加载 更新的ProgressBar
    protected void showDownLoadProgress() {

        // Called once, when a new version is reported; after this, codes 1 and 2 find non-null
        // views to update.
        ViewStub vstub_update_splash = (ViewStub) findViewById(R.id.vstub_update_splash);
        // ViewStub 只能 inflate 一次
        update_view = vstub_update_splash.inflate();

        tv_update_state = ((TextView) update_view.findViewById(R.id.tv_update_state));
        tv_update_progress = ((TextView) update_view.findViewById(R.id.tv_update_progress));
        tv_copy_right = (TextView) update_view.findViewById(R.id.tv_copy_right);
        rt_update_bar = (VerticalRatingBar) update_view.findViewById(R.id.rt_update_bar);
        // Shown during the download; initView hides it again on the single-image path.
        tv_copy_right.setVisibility(View.VISIBLE);
    }

    // 初始化View
    private void initView() {
        // Marks the splash as built, so onResume can reschedule navigation after onPause has
        // dropped the pending message.
        isPause = true;
        // 初始化资源文件
        RemoteConfigHelper.getInstance().InitRes();
        // 根据资源数量来加载不同的View
        if (RemoteConfigHelper.mSplashRes != null
                && RemoteConfigHelper.mSplashRes.size() == 1) {
            if (tv_copy_right != null)
                tv_copy_right.setVisibility(View.GONE);
            // 单一素材
            ImageView iv_splash_single = (ImageView) findViewById(R.id.iv_splash_single);
            iv_splash_single.setImageBitmap(RemoteConfigHelper.mSplashRes.get(0));
            iv_splash_single.setVisibility(View.VISIBLE);
            // The single image stays 1.5 s before message 0 navigates.
            handler.sendEmptyMessageDelayed(0, 1500);
        } else {
            // 设置启动时加载View
            ViewStub vstub_default_splash = (ViewStub) findViewById(R.id.vstub_default_splash);
            View default_splash = vstub_default_splash.inflate();
            // 加载View
            loadDefault(default_splash);
        }
    }

    private void loadDefault(View default_splash) {
        iv_translate = (HorizontalScrollView) default_splash
                .findViewById(R.id.iv_translate);
        handler.removeCallbacksAndMessages(0);
        // 2.5秒后启动
        handler.sendEmptyMessageDelayed(0, 2500);

        // 动态加载启动页
        if (RemoteConfigHelper.mSplashRes != null
                && RemoteConfigHelper.mSplashRes.size() >= 3) {
            // 设置动态资源图片
            ImageView iv_spring = (ImageView) default_splash
                    .findViewById(R.id.iv_spring);
            ImageView iv_icon = (ImageView) default_splash.findViewById(R.id.iv_icon);
            RelativeLayout rl_bottom = (RelativeLayout) default_splash
                    .findViewById(R.id.splash_bg);

            iv_spring.setImageURI(Uri.fromFile(new File(
                    RemoteConfigHelper.RESOURCE_SPLASH + File.separator + "splash_other.png")));
            iv_icon.setImageURI(Uri.fromFile(new File(
                    RemoteConfigHelper.RESOURCE_SPLASH + File.separator + "splash_other.png")));
            iv_icon.setImageBitmap(RemoteConfigHelper.getInstance().getSplashBitmapByname("splash_logo"));
            rl_bottom.setBackgroundDrawable(ImageUtils.bitmapToDrawable(RemoteConfigHelper
                    .getInstance().getSplashBitmapByname("splash_bg")));
        }
        // 加载平移动画
        Animation animation = AnimationUtils.loadAnimation(SplashAct.this,
                R.anim.splash_translate);
        // iv_translate was looked up above in the same inflated view, so it is non-null here.
        iv_translate.startAnimation(animation);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only after initView has run. Example: the user leaves 1 s into the 2.5 s wait, onPause
        // clears it, and on return navigation fires 1 s later. On the first resume isPause is
        // false, so nothing is posted.
        if (isPause && handler != null) {
            handler.sendEmptyMessageDelayed(0, 1000);
        }
        MobclickAgent.onResume(this);
        JPushInterface.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        // Drops all pending messages, stopping navigation and scroll frames while hidden; onResume
        // restores only navigation.
        handler.removeCallbacksAndMessages(null);
        JPushInterface.onPause(this);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onProgress(int casepro, float progress) {
        // The float is boxed to Float, matching the cast in case 2; the code passed by the helper
        // chooses the branch.
        Message msg = Message.obtain();
        msg.obj = progress;
        msg.what = casepro;
        handler.sendMessage(msg);
    }

    @Override
    public void onDownStart(int start, long filelength) {
        Message msg = Message.obtain();
        // The length is boxed as Long, but the switch reads obj only for codes 2 and 8.
        msg.obj = Long.valueOf(filelength);
        msg.what = start;
        handler.sendMessage(msg);
    }

    @Override
    public void onDownFinsih(int finish) {
        // Sends no payload; the code alone selects the handler branch, such as 4, 6 or 7 for
        // initView.
        handler.sendEmptyMessage(finish);
    }

    @Override
    public void onDownFail(int fail) {
        handler.sendEmptyMessage(fail);
    }

    @Override
    public void onUnzipStart(int unzip) {
        handler.sendEmptyMessage(unzip);
    }

    @Override
    public void onUnzipFinish(int unzipend) {
        handler.sendEmptyMessage(unzipend);
    }

    @Override
    public void onUnzipFail(int unzipfail) {
        handler.sendEmptyMessage(unzipfail);
    }

    @Override
    public void onCheckVersion(int check, boolean hasNewVersion) {
        // Boxed to Boolean for the cast in case 8.
        Message msg = Message.obtain();
        msg.obj = hasNewVersion;
        msg.what = check;
        handler.sendMessage(msg);
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    protected void onDestroy() {
        // The helper from getInstance outlives this activity, so the listener is cleared to stop
        // callbacks into a destroyed screen.
        RemoteConfigHelper.getInstance().setOnProgressListener(null);
        super.onDestroy();
    }

}
