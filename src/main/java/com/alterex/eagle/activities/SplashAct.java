/*
 * Splash screen that checks for updated remote resources and then routes to the first-run, company
 * or main screen. onCreate resets the first-run key when the app version changes and registers
 * itself as the progress listener of the RemoteConfigHelper singleton. Each of that listener's
 * callbacks is forwarded to one Handler as a message carrying the callback's what code. The
 * handler shows download progress, builds the splash through initView, and starts the next
 * activity on message 0. Message 0 is posted with a delay; onPause drops all pending messages,
 * onResume re-posts message 0 once initView has run, and onDestroy clears the messages and the
 * listener.
 */
package com.alterex.eagle.activities;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.alterex.eagle.PageViewURL;
import com.alterex.eagle.R;
import com.alterex.eagle.company.CompanyHomeActivity;
import com.pelnodor.utils.ErrorType;
import com.alterex.eagle.http.task.DjHttpRespHandler;
import com.alterex.eagle.http.task.TaskMgr;
import com.alterex.eagle.model.NewParkItem;
import com.alterex.eagle.model.StartPageInfo;
import com.alterex.eagle.tools.CompanyUserUtils;
import com.alterex.eagle.tools.JSONUtils;
import com.alterex.eagle.tools.PackageUtils;
import com.alterex.eagle.tools.RemoteConfigHelper;
import com.alterex.eagle.tools.SPUtils;
import com.alterex.eagle.tools.StringUtils;
import com.alterex.eagle.tools.UIUtils;
import com.alterex.eagle.view.VerticalRatingBar;
import com.loopj.android.http.RequestParams;
import com.squareup.picasso.Picasso;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class SplashAct extends Activity implements RemoteConfigHelper.DownUnzipProgressListener {
    /**
     * 下载进度提示
     **/
    private VerticalRatingBar rt_update_bar;
    /**
     * These progress views stay null until showDownLoadProgress inflates the update stub, which is
     * why the handler null-checks them.
     */
    private TextView tv_update_state;
    private TextView tv_update_progress;
    private TextView tv_copy_right;
    private View update_view;
    /**
     * Message code that scrolls iv_translate by default_scrollx and re-posts itself every scroll_delay
     * ms until the handler is cleared.
     */
    private final int ANIM_SPRING = 100;

    private boolean isFirst = false;

    private int time = 6;
    private int default_scrollx = 1;
    private TextView tv_skip;
    private ImageView iv_default_pic;
    private RelativeLayout rl_second_start_page;
    private HorizontalScrollView iv_translate;


    private int scroll_delay = 1;
    private ArrayList<NewParkItem.ItemsBean> bikeParkList;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        // Resets "is_first" before the remote config starts, so the message 0 that follows a
        // version change routes to LaunchAct.
        checkVersionCode();
        // The listener is set before initRemoteConfig so that callbacks raised by that call reach
        // this activity; onDestroy sets it back to null.
        RemoteConfigHelper.getInstance().setOnProgressListener(this);
        RemoteConfigHelper.getInstance().initRemoteConfig();
    }

    /**
     * app开屏图
     */
    private void initSplashView() {
        // A ViewStub can be inflated only once; after that it leaves the hierarchy and
        // findViewById no longer finds it.
        ViewStub vstub_default_splash = (ViewStub) findViewById(R.id.vstub_default_splash);

        View default_splash = vstub_default_splash.inflate();
        //计时3秒还未显示开屏图，隐藏默认开屏图
        tv_skip = (TextView) default_splash.findViewById(R.id.tv_skip);
        iv_default_pic = (ImageView) default_splash.findViewById(R.id.iv_default_pic);
        rl_second_start_page = (RelativeLayout) default_splash.findViewById(R.id.rl_second_start_page);
        ImageView iv_after_start_page = (ImageView) default_splash.findViewById(R.id.iv_after_start_page);

        // For a returning user, the start page value saved by startTask decides the path. A real
        // URL keeps the default picture for 3 s, then message 17 swaps in the second page while
        // Picasso loads its image. The literal "null" hides the second page and posts navigation
        // message 0 after 3 s. A null or empty value schedules nothing here.
        if (SPUtils.getBoolean(this, "is_first", false) == true) {
            //1.显示默认图片
            //2.显示第二页
            String url = SPUtils.getString(this,"extra.start.page",null);
            if (url != null && !url.isEmpty()){
                if (!url.equals("null")){
                    handler.sendEmptyMessageDelayed(17, 3000);
                    Picasso.with(this).load(url).into(iv_after_start_page);
                }else {
                    handler.removeCallbacksAndMessages(0);
                    handler.sendEmptyMessageDelayed(0, 3000);
                    rl_second_start_page.setVisibility(View.GONE);
                }
            }

        } else {
            //显示默认图片
            handler.removeCallbacksAndMessages(0);
            handler.sendEmptyMessageDelayed(0, 3000);
            rl_second_start_page.setVisibility(View.GONE);
        }
        // Skip goes straight to MainActivity with flag "splash" and bypasses the first-run and
        // company checks that message 0 makes.
        tv_skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("flag", "splash");
                UIUtils.startActivity(SplashAct.this, MainActivity.class, true, bundle);
            }
        });

    }


    /**
     * The handler is created on the main thread when the activity is constructed. Every message,
     * including those posted by RemoteConfigHelper callbacks, is therefore handled on the thread
     * that owns the views.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case ANIM_SPRING: {
                    iv_translate.scrollBy(default_scrollx, 0);
                    // Re-posting itself keeps the scroll running until
                    // removeCallbacksAndMessages(null) in onPause or onDestroy clears it.
                    handler.sendEmptyMessageDelayed(ANIM_SPRING, scroll_delay);
                    break;
                }
                case 0: {
                    // When "is_first" is false (never saved, or reset by checkVersionCode), the
                    // route is LaunchAct. Otherwise CompanyUserUtils.isAny() returning false leads
                    // to CompanyHomeActivity, and true leads to MainActivity with flag "splash".
                    if (!SPUtils.getBoolean(SplashAct.this, "is_first", false)) {
                        UIUtils.startActivity(SplashAct.this, LaunchAct.class, true, null);
                    } else {

                        if (!CompanyUserUtils.isAny()) {
                            UIUtils.startActivity(SplashAct.this, CompanyHomeActivity.class, false, null);
                            // This branch passes false to UIUtils.startActivity and closes the
                            // splash with its own finish() call.
                            finish();
                        } else {
                            Bundle bundle = new Bundle();
                            bundle.putString("flag", "splash");
                            if (bikeParkList != null) {
                                bundle.putSerializable("bike", bikeParkList);
                            }
                            UIUtils.startActivity(SplashAct.this, MainActivity.class, true, bundle);
                        }
                    }
                    if (iv_translate != null) {
                        iv_translate.clearAnimation();
                    }
                    break;
                }
                case 1: {
                    if (tv_update_state != null) {
                        tv_update_state.setText(R.string.update_resource_state);
                    }
                    break;
                }
                case 2: {
                    if (rt_update_bar != null) {
                        // obj is the boxed float posted by onProgress; the same value sets the bar
                        // rating and, through StringUtils.decimal2Percent, the percent text.
                        rt_update_bar.setRating((Float) msg.obj);
                    }
                    if (tv_update_progress != null) {
                        tv_update_progress.setText(StringUtils.decimal2Percent(msg.obj));
                    }
                    break;
                }

                case 17: {
                    iv_default_pic.setVisibility(View.GONE);
                    rl_second_start_page.setVisibility(View.VISIBLE);
                    break;
                }
                // Codes 4, 6 and 7 all build the splash through initView.
                case 7:
                case 4: {
                    initView();
                    break;
                }
                case 6: {
                    initView();
                    break;
                }
                case 8: {
                    // obj is the Boolean from onCheckVersion. A new version shows the download
                    // progress view; no new version builds the splash right away.
                    boolean b = (boolean) msg.obj;
                    if (b) {
                        showDownLoadProgress();
                    } else {
                        initView();
                    }
                    break;
                }
            }
        }
    };

    private void startTask() {
        // Requests the start page for device_type "android". The result is kept only in SPUtils
        // under "extra.start.page", where initSplashView reads it.
        RequestParams paramsx = new RequestParams();
        paramsx.put("device_type", "android");
        TaskMgr.doGet(this, PageViewURL.START_PAGE, paramsx,
                new DjHttpRespHandler(true) {
                    @Override
                    public void onSuccess(String result) {
                        super.onSuccess(result);
                        isFirst = true;
                        // A null body or the text "null" is stored as it is, which initSplashView
                        // treats as no second page. Otherwise only the picture_url of the first
                        // parsed item is kept.
                        if (result == null || result.equals("null")) {
                            SPUtils.saveString(SplashAct.this,"extra.start.page",result); // 当获取不到数据的时候存本地的为null
                        }else {
                            StartPageInfo startPageInfo = JSONUtils.fromJson(result, StartPageInfo.class);
                            SPUtils.saveString(SplashAct.this,"extra.start.page",startPageInfo.items.get(0).picture_url);  // 保存第一个启动页的信息图
                        }
                        Log.i("123456", "onSuccess: "+result);
                    }

                    @Override
                    public void onNetworkError(Context context, ErrorType error) {
                        super.onNetworkError(context, error);
                    }

                    @Override
                    public void onServerError() {
                        super.onServerError();
                    }
                });
    }

    private void checkVersionCode() {
        // A stored 0 (nothing saved yet) differs from any nonzero current version code, so a fresh
        // install also takes the reset branch.
        int preVersionCode = SPUtils.getInt(this, "package_version", 0);
        int newVersionCode = PackageUtils.getVersionCode();
        if (newVersionCode != preVersionCode) {
            // Resetting "is_first" on every version change makes message 0 route to LaunchAct
            // again after an update.
            SPUtils.saveBoolean(this, "is_first", false);
            SPUtils.saveBoolean(this, "com.alterex.page.help.main", false);
            SPUtils.saveInt(this, "package_version", PackageUtils.getVersionCode());

        }
    }


    /**
     * Set by initView. Once it is true, each onResume re-posts navigation, because onPause removes
     * all pending messages.
     */
    private boolean isPause = false;

    /**
     * Inflates the update stub and keeps the view references, so messages 1 and 2 can update the
     * state text, the progress bar and the percent.
     */
    protected void showDownLoadProgress() {
        ViewStub vstub_update_splash = (ViewStub) findViewById(R.id.vstub_update_splash);
        update_view = vstub_update_splash.inflate();
        tv_update_state = (TextView) update_view.findViewById(R.id.tv_update_state);
        tv_update_progress = (TextView) update_view.findViewById(R.id.tv_update_progress);
        tv_copy_right = (TextView) update_view.findViewById(R.id.tv_copy_right);
        rt_update_bar = (VerticalRatingBar) update_view.findViewById(R.id.rt_update_bar);
        tv_copy_right.setVisibility(View.VISIBLE);
    }

    private void initView() {
        isPause = true;
        RemoteConfigHelper.getInstance().InitRes();
        //无开屏界面。只有一张图片
        if (RemoteConfigHelper.mSplashRes != null && RemoteConfigHelper.mSplashRes.size() == 1) {
            if (tv_copy_right != null) {
                tv_copy_right.setVisibility(View.GONE);
            }
            ImageView singleSplash = (ImageView) findViewById(R.id.iv_splash_single);
            singleSplash.setImageBitmap(RemoteConfigHelper.mSplashRes.get(0));
            singleSplash.setVisibility(View.VISIBLE);
            handler.sendEmptyMessageDelayed(0, 4000);
        } else {
            try {
                ViewStub vstub_default_splash = (ViewStub) findViewById(R.id.vstub_default_splash);
                View default_splash = vstub_default_splash.inflate();
                loadDefault(default_splash);

            } catch (Exception e) {

            }
        }
    }





    private void loadDefault(View default_splash) {
        // Removing first leaves a single pending message 0, so navigation happens 4 s after the
        // latest call.
        handler.removeMessages(0);
        handler.sendEmptyMessageDelayed(0, 4000);
        if (RemoteConfigHelper.mSplashRes != null && RemoteConfigHelper.mSplashRes.size() >= 3) {

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Navigation is re-posted only after initView has run, so resuming during the remote
        // config check does not navigate early; here it comes 1 s after the resume.
        if (isPause) {
            if (handler != null) {
                handler.sendEmptyMessageDelayed(0, 1000);
            }
        }
        MobclickAgent.onResume(this);
        JPushInterface.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        // Clears every pending message, including navigation and the scroll loop, so nothing
        // starts an activity while the splash is paused.
        handler.removeCallbacksAndMessages(null);
        JPushInterface.onPause(this);
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onProgress(int what, float progress) {
        // Each callback forwards its what code unchanged. The handler's switch decides what the
        // code means and ignores codes it has no case for.
        Message msg = Message.obtain();
        msg.obj = progress;
        msg.what = what;
        handler.sendMessage(msg);
    }

    @Override
    public void onDownStart(int what, long fileLength) {
        Message msg = Message.obtain();
        // fileLength goes into obj as a boxed Long.
        msg.obj = fileLength;
        msg.what = what;
        handler.sendMessage(msg);
    }

    @Override
    public void onDownFinsih(int what) {
        handler.sendEmptyMessage(what);
    }

    @Override
    public void onDownFail(int what) {

        handler.sendEmptyMessage(what);

    }

    @Override
    public void onUnzipStart(int what) {
        handler.sendEmptyMessage(what);
    }

    @Override
    public void onUnzipFinish(int what) {
        handler.sendEmptyMessage(what);
    }

    @Override
    public void onUnzipFail(int what) {
        handler.sendEmptyMessage(what);
    }


    @Override
    public void onCheckVersion(int what, boolean hasNewVersion) {
        Message msg = Message.obtain();
        msg.obj = hasNewVersion;
        msg.what = what;
        handler.sendMessage(msg);
    }

    @Override
    public void finish() {
        super.finish();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops any still-queued messages and detaches from the singleton, so it stops calling
        // back into a destroyed activity.
        handler.removeCallbacksAndMessages(null);
        RemoteConfigHelper.getInstance().setOnProgressListener(null);
    }
}
