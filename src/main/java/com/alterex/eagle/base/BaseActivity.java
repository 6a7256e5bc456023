/*
 * Gives each screen a base that wraps its layout in a LoadingPage, which calls back into the
 * activity to load data, build the loaded view, set up the title and handle taps on error pages.
 * In onCreate, unless the saved state carries the SlideMenuAct flag, the LoadingPage is built and
 * set as content, and getBundle then calls show to start it. Subclasses supply getLayout, initView
 * and load. A static list shared by all instances keeps activities in resume order, and static
 * fields hold the foreground and last-paused screens, so finishAll and getCurrentActivity work
 * across screens. Title-bar helpers, call dialogs and a horizontal fling detector that calls
 * onTouchRight or onTouchLeft complete it.
 */
package com.alterex.eagle.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.alterex.eagle.PageViewURL;
import com.alterex.eagle.R;
import com.pelnodor.utils.CDLog;
import com.pelnodor.task.http.EightAsyncHttpResponseHandler;
import com.alterex.eagle.model.BaseViewModel;
import com.alterex.eagle.tools.DialogUtils;
import com.alterex.eagle.tools.RemoteConfigHelper;
import com.alterex.eagle.tools.SPUtils;
import com.alterex.eagle.tools.UIUtils;
import com.alterex.eagle.tools.ViewUtils;
import com.alterex.eagle.view.AnimAlphaTextView;
import com.alterex.eagle.view.FontsTextView;
import com.alterex.eagle.view.LoadingPage;
import com.alterex.eagle.view.MarqueeTextView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 1、支持侧滑
 */

public abstract class BaseActivity extends FragmentActivity implements
        View.OnClickListener {

    /**
     * This class only sets this to true, after a fling in initGesture passes the horizontal swipe
     * test.
     */
    protected boolean isLeftRight = false;

    /**
     * Set true in onResume and false in onPause.
     */
    protected boolean isActVisible;// act是否在显示
    /**
     * Activities in order of their last resume, most recent last; onResume adds entries and
     * onDestroy removes them, and readers copy the list under its lock before iterating.
     */
    private static final List<BaseActivity> mActivities = new LinkedList<BaseActivity>();
    /**
     * Set to the resuming activity and cleared to null on pause, so it is null between one screen
     * pausing and the next resuming.
     */
    protected static BaseActivity mForegroundActivity = null;
    /**
     * Written in onPause with the pausing activity.
     */
    protected static BaseActivity mLastActivity = null;

    protected InputMethodManager inputManager;

    /**
     * Refilled from ViewUtils.getLoadingView on each createLoadedView call.
     */
    protected View mLoading;

    /**
     * Always this activity; the anonymous LoadingPage uses it to reach the overridable hooks
     * below.
     */
    protected BaseActivity mBaseAct;

    /**
     * Assigned only in the non-SlideMenuAct branch of onCreate; show, refreshPage and the last
     * fallback of findViewById read it.
     */
    public LoadingPage mContentView;

    /**
     * Inflated from getLayout; findViewById searches it first.
     */
    private View mLoadedView;

    /**
     * The view handed to initTitle by the LoadingPage; findViewById searches it when mLoadedView
     * is still null.
     */
    private View mCurrView;

    /**
     * Found by assignCall inside the view it is given, not through findViewById.
     */
    protected Button btn_call;

    /**
     * Set true whenever a call dialog is shown; only the cancel path of showCallThirdDialog resets
     * it.
     */
    protected boolean isCall;

    public AlertDialog alertDialog;


    /**
     * Layout resource inflated by createLoadedView; 0 means nothing is inflated.
     */
    public abstract int getLayout();

    /**
     * Receives the view inflated from getLayout after ButterKnife binding, and returns the view
     * the LoadingPage shows once loading succeeds.
     */
    public abstract View initView(View view);

    /**
     * The LoadingPage's own load override delegates here, and the page acts on the LoadResult
     * returned.
     */
    protected abstract LoadingPage.LoadResult load();

    /**
     * 开始请求数据
     */
    public void startTask(PageViewURL pvu) {

    }

    /**
     * Passing null as the token drops every pending callback and message of this handler, so
     * queued work does not run after the call.
     */
    protected void removeHandler(Handler handler) {
        handler.removeCallbacksAndMessages(null);// 清除message进行管理
    }


    public int getResColor(int res) {
        return getResources().getColor(res);
    }

    /**
     * 请求结果返回
     *
     * @param result
     */
    public void rendResult(List<? extends BaseViewModel> result) {
    }

    /**
     * Single-model overload; both rendResult versions do nothing unless overridden.
     */
    public void rendResult(BaseViewModel result) {
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        mBaseAct = this;
        // Title removal has to be requested before any content is set, so it comes ahead of
        // setContentView below.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // Builds the detector that onTouchEvent relies on.
        initGesture();
        inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // A restored state flagged SlideMenuAct skips building the LoadingPage and skips
        // getBundle.
        if (savedInstanceState != null
                && savedInstanceState.getBoolean("SlideMenuAct")) {

        } else {
            mBaseAct = this;
            // Each LoadingPage callback forwards through mBaseAct to a hook of this activity, so a
            // subclass changes the page by overriding those hooks.
            mContentView = new LoadingPage(this) {

                @Override
                public LoadingPage.LoadResult load() {
                    return mBaseAct.load();
                }

                @Override
                public View titleView() {
                    return null;
                }

                @Override
                protected void netErrorListener() {
                    mBaseAct.netErrorListener();
                }

                @Override
                protected void netClickRight() {
                    mBaseAct.netClickRight();
                }

                @Override
                public void initTitle(View loadingView) {
                    // Keeps the loading view so findViewById can search it before the loaded
                    // layout exists, then lets the subclass fill in its title.
                    mCurrView = loadingView;
                    mBaseAct.initTitleView();

                }

                @Override
                public View createLoadedView() {
                    return mBaseAct.createLoadedView();
                }

                @Override
                public void finishAct() {
                    finish();
                }

                @Override
                public void backs() {
                    // A tap on the error page's back control goes to the back hook.
                    mBaseAct.back();
                    CDLog.e("无网络点击=========");
                }

                @Override
                public int setShowRight() {
                    CDLog.e("无网络点击=========");
                    // The value comes from this activity's setShowRight, which returns 0 unless
                    // overridden.
                    return mBaseAct.setShowRight();
                }

            };
            setContentView(mContentView);
            // getBundle by default calls show, which starts the page now that it is the content
            // view; a subclass overriding getBundle without calling super gets no show from here.
            getBundle();

        }
    }

    protected void netClickRight() {
    }

    protected int setShowRight() {
        return 0;
    }

    protected void netErrorListener() {

    }

    /**
     * 按错误页返回键时
     */
    protected void back() {

    }

    public void show() {
        mContentView.show();
    }

    /**
     * Hands the given result to the LoadingPage so it can redraw accordingly.
     */
    public void refreshPage(LoadingPage.LoadResult load_result) {
        mContentView.refreshPage(load_result);
    }

    public void getBundle() {
        show();
    }

    public void getExtras() {
    }

    /**
     * 创建成功页  固定不变部分
     */
    protected View createLoadedView() {
        // With getLayout returning 0 nothing is inflated, and mLoadedView keeps its earlier value,
        // null on the first call, which is then bound and passed to initView.
        if (getLayout() != 0) {
            mLoadedView = getLayoutInflater().inflate(getLayout(), null);
        }
        mLoading = ViewUtils.getLoadingView();
        // 获得子View
        ButterKnife.bind(mBaseAct, mLoadedView);
        // initView runs after binding, so the subclass's ButterKnife fields are already set when
        // it is called.
        return initView(mLoadedView);
    }

    /**
     * page_type is used as the layout to inflate; the retry control is optional and, when present,
     * calls onNetWork on release.
     */
    protected View getErrowView(int page_type) {
        View mNetError = ViewUtils.getErrorNetView(page_type);
        AnimAlphaTextView page_bt = (AnimAlphaTextView) mNetError.findViewById(R.id.page_bt);
        if (page_bt != null) {
            page_bt.setOnUpListener(new AnimAlphaTextView.OnUpclickListener() {
                @Override
                public void onUpClick(View v) {
                    onNetWork(v);
                }
            });
        }

        return mNetError;
    }

    /**
     * Uses the fixed loading_page_error layout and a plain click listener that calls onNetWork.
     */
    protected View getErrowView() {
        View mNetError = ViewUtils.getErrorNetView(R.layout.loading_page_error);
        TextView page_bt = (TextView) mNetError.findViewById(R.id.page_bt);
        page_bt.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onNetWork(v);
            }
        });
        return mNetError;
    }

    /**
     * 服务器异常
     */
    protected View getServerErrowView() {
        // Taps on this page's button go to onServiceWork.
        View mServiceError = ViewUtils.getErrorNetView(R.layout.no_server_error);
        AnimAlphaTextView page_bt = (AnimAlphaTextView) mServiceError.findViewById(R.id.page_bt);
        page_bt.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onServiceWork(v);
            }
        });
        return mServiceError;
    }

    /**
     * Shows the server-error toast only while the HTTP handler's static mIsService flag is set;
     * otherwise the tap does nothing.
     */
    public void onServiceWork(View v) {
        if (EightAsyncHttpResponseHandler.mIsService) {
            UIUtils.showToastSafe(R.string.net_service_error);
        }
    }

    /**
     * 数据为空时
     */
    protected View getEmptyView(int page_type) {
        // Same pattern as getErrowView(int), but a release on the button calls onEmpty.
        View mEmpty = ViewUtils.getErrorNetView(page_type);
        AnimAlphaTextView page_bt = (AnimAlphaTextView) mEmpty.findViewById(R.id.page_bt);
        if (page_bt != null) {
            page_bt.setOnUpListener(new AnimAlphaTextView.OnUpclickListener() {
                @Override
                public void onUpClick(View v) {
                    onEmpty(v);
                }
            });
        }
        return mEmpty;
    }

    protected void monClick(View v) {

    }

    protected void onEmpty(View v) {

    }

    /**
     * 重试请求数据
     */
    protected void onNetWork(View v) {
    }

    /**
     * 加载头布局！！
     */
    protected void initTitleView() {

    }

    /**
     * Searches only the first container that exists: the subclass layout, then the loading view
     * from initTitle, then the LoadingPage. Once mLoadedView is set, an id that lives only outside
     * it returns null.
     */
    @Override
    public View findViewById(int id) {
        View view = null;
        if (mLoadedView != null) {
            view = mLoadedView.findViewById(id);
        } else if (mCurrView != null) {
            view = mCurrView.findViewById(id);
        } else {
            view = mContentView.findViewById(id);
        }
        return view;
    }

    /**
     * Sets up the title bar. A zero resource id leaves that button untouched, and the right button
     * is handled as an image or as text depending on the runtime type of gl_right.
     */
    public void assignEvent(int res_left_btn_icon, int right_btn_info_type, String title) {

        ImageButton left = (ImageButton) findViewById(R.id.gl_left);
        // A non-zero remote title colour is painted on the left button's parent, which is the bar
        // background.
        if (RemoteConfigHelper.getInstance().COLOR_PAGE_TITLE != 0) {
            ((View) left.getParent()).setBackgroundColor(RemoteConfigHelper.getInstance().COLOR_PAGE_TITLE);
        }
        View gl_txt_right = findViewById(R.id.gl_txt_right);
        View right = findViewById(R.id.gl_right);
        FontsTextView searchText = (FontsTextView) findViewById(R.id.tv_search);
        if (left != null && res_left_btn_icon != 0) {
            left.setImageResource(res_left_btn_icon);
            left.setOnClickListener(this);
        }

        // An ImageButton on the right hides the text button gl_txt_right; a FontsTextView takes
        // the same value as a string resource id.
        if (right != null && right instanceof ImageButton
                && right_btn_info_type != 0) {
            gl_txt_right.setVisibility(View.GONE);
            ImageButton right_ = (ImageButton) right;
            right_.setImageResource(right_btn_info_type);
            right.setOnClickListener(this);

        }
        if (right != null && right instanceof FontsTextView
                && right_btn_info_type != 0) {

            FontsTextView right_ = (FontsTextView) right;
            right_.setText(right_btn_info_type);
            right.setOnClickListener(this);

        }
        // The literal title "search_input" shows and wires the search field instead of a title;
        // any other title, null included, goes to setTitle and hides the search field.
        if ("search_input".equals(title)) {
            if (searchText != null) {
                searchText.setVisibility(View.VISIBLE);
                searchText.setOnClickListener(this);
            }
        } else {
            setTitle(title);
            if (searchText != null) searchText.setVisibility(View.GONE);
        }
    }


    /**
     * Like assignEvent, but the right slot always uses gl_txt_right as a text button from a string
     * resource id and hides gl_right.
     */
    public void assignTextEvent(int res_left_btn_icon, int right_btn_info_type, String title) {

        ImageButton left = (ImageButton) findViewById(R.id.gl_left);
        if (RemoteConfigHelper.getInstance().COLOR_PAGE_TITLE != 0) {
            ((View) left.getParent()).setBackgroundColor(RemoteConfigHelper.getInstance().COLOR_PAGE_TITLE);
        }
        View gl_txt_right = findViewById(R.id.gl_txt_right);
        View gl_right = findViewById(R.id.gl_right);
        FontsTextView searchText = (FontsTextView) findViewById(R.id.tv_search);
        if (left != null && res_left_btn_icon != 0) {
            left.setImageResource(res_left_btn_icon);
            left.setOnClickListener(this);
        }

        if (gl_txt_right != null && gl_txt_right instanceof FontsTextView
                && right_btn_info_type != 0) {
            gl_right.setVisibility(View.GONE);
            FontsTextView txt_right = (FontsTextView) gl_txt_right;
            txt_right.setText(right_btn_info_type);
            gl_txt_right.setOnClickListener(this);
        }
        if ("search_input".equals(title)) {
            if (searchText != null) {
                searchText.setVisibility(View.VISIBLE);
                searchText.setOnClickListener(this);
            }
        } else {
            setTitle(title);
            if (searchText != null) searchText.setVisibility(View.GONE);
        }
    }
    /**
     * Unlike the other title helpers, both side containers always get this activity as click
     * listener, the right text is a plain string, and six specific titles get the bike icon drawn
     * left of the text.
     */
    public void assignLeftImageRightText(int res_left_btn_icon, String right_btn_info_type, String title) {
        Drawable drawable = getResources().getDrawable(R.drawable.bike_icon_white);
        // setCompoundDrawables draws with the drawable's own bounds, so they are set to its
        // minimum size first; without this the icon has zero size.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        RelativeLayout rl_left = (RelativeLayout) findViewById(R.id.rl_left);
        RelativeLayout rl_right = (RelativeLayout) findViewById(R.id.rl_right);
        ImageButton left = (ImageButton) findViewById(R.id.gl_left);
        if (RemoteConfigHelper.getInstance().COLOR_PAGE_TITLE != 0) {
            ((View) left.getParent()).setBackgroundColor(RemoteConfigHelper.getInstance().COLOR_PAGE_TITLE);
        }
        FontsTextView text_title = (FontsTextView) findViewById(R.id.text_title);
        FontsTextView gl_right = (FontsTextView) findViewById(R.id.gl_right);
        rl_left.setOnClickListener(this);
        rl_right.setOnClickListener(this);
        if (res_left_btn_icon != 0) {
            left.setImageResource(res_left_btn_icon);
            left.setOnClickListener(this);
        }
        // A null title leaves the title text as it was; the same holds for a null right text
        // below.
        if (title != null) {
            if (title.equals(getResources().getString(R.string.bike_pay_confirm))) {
                setTitltImage(title, text_title, drawable);
            } else if (title.equals(getResources().getString(R.string.my_card_title))) {
                setTitltImage(title, text_title, drawable);
            } else if (title.equals(getResources().getString(R.string.bike_account_recharge))) {
                setTitltImage(title, text_title, drawable);
            } else if (title.equals(getResources().getString(R.string.bike_card_expense_detail))) {
                setTitltImage(title, text_title, drawable);
            } else if (title.equals(getResources().getString(R.string.active_bike_card))) {
                setTitltImage(title, text_title, drawable);
            } else if (title.equals(getResources().getString(R.string.active_card_success))) {
                setTitltImage(title, text_title, drawable);
            } else {
                text_title.setText(title);
            }
        }
        if (right_btn_info_type != null) {
            gl_right.setText(right_btn_info_type);
        }
    }

    /**
     * Sets the title, puts the icon on its left with 20 px padding.
     */
    private void setTitltImage(String title, FontsTextView text_title, Drawable drawable) {
        text_title.setText(title);
        text_title.setCompoundDrawables(drawable, null, null, null);
        text_title.setCompoundDrawablePadding(20);
    }

    public View getBlankGrayView() {
        return this.getLayoutInflater().inflate(R.layout.blank_gray_view, null);
    }

    /**
     * Enables btn_call in the given view and sends its clicks to onClick, which opens the service
     * call dialog.
     */
    public void assignCall(View loading) {
        btn_call = (Button) loading.findViewById(R.id.btn_call);
        if (btn_call != null) {
            btn_call.setEnabled(true);
            btn_call.setFocusable(true);
            btn_call.setOnClickListener(mBaseAct);
        }

    }

    /**
     * Writes to the gl_title marquee view only if findViewById finds it.
     */
    public void setTitle(String title) {
        MarqueeTextView textView = (MarqueeTextView) findViewById(R.id.gl_title);
        if (textView != null) {
            textView.setText(title);
        }
    }


    /**
     * Works on a snapshot so that removals by onDestroy while screens finish cannot disturb the
     * loop; only activities that have resumed and are not yet destroyed are finished.
     */
    public void finishAll() {
        List<BaseActivity> copy;
        /**
         * 消除迭代器以同步列表
         */
        synchronized (mActivities) {
            copy = new ArrayList<BaseActivity>(mActivities);
        }
        for (BaseActivity activity : copy) {
            activity.finish();
        }
    }

    /**
     * Checked on each ACTION_DOWN in dispatchTouchEvent; its return value does not change
     * dispatch.
     */
    public boolean reInputState(MotionEvent ev) {
        return false;

    }

    /**
     * 设置软键盘状态
     *
     * @param searchInput
     */
    public void setMethodState(final View searchInput) {
        // Makes the view focusable and requests focus for it again on every click.
        searchInput.setFocusable(true);
        searchInput.setFocusableInTouchMode(true);
        searchInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                searchInput.setFocusableInTouchMode(true);
                searchInput.setFocusable(true);
                searchInput.requestFocus();
            }
        });
    }

    /**
     * Calls FragmentActivity.finish directly, skipping any finish override in this class or
     * subclasses.
     */
    public void finishItSelf() {
        super.finish();
    }

    /**
     * Null while no BaseActivity is resumed.
     */
    public static BaseActivity getForegroundActivity() {
        return mForegroundActivity;
    }

    /**
     * Returns the most recently resumed activity still listed, which may be paused, unlike
     * getForegroundActivity; null when empty. If A then B resumed, B is returned, and after B is
     * destroyed, A.
     */
    public static BaseActivity getCurrentActivity() {
        List<BaseActivity> copy;
        /**
         * 消除迭代器以同步列表
         */
        synchronized (mActivities) {
            copy = new ArrayList<BaseActivity>(mActivities);
        }
        return (copy.size() > 0 ? copy.get(copy.size() - 1) : null);
    }

    @Override
    protected void onResume() {
        mForegroundActivity = this;
        isActVisible = true;
        // The activity is moved to the end on every resume, so each instance is listed once.
        mActivities.remove(mForegroundActivity);
        mActivities.add(mForegroundActivity);
        super.onResume();
        // The analytics resume call pairs with the pause call in onPause.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        isActVisible = false;
        // Foreground is cleared here, so getForegroundActivity is null until another screen
        // resumes.
        mForegroundActivity = null;
        setmLastActivity(this);
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dropping the entry here is what keeps finishAll and getCurrentActivity from reaching
        // destroyed screens.
        mActivities.remove(this);
    }

    @Override
    public void finish() {
        super.finish();
    }

    public void finishSelf() {
        finish();
        // Called after finish so the given animations replace the default exit transition.
        overridePendingTransition(R.anim.push_menu_in, R.anim.push_left_out);
    }

    /**
     * Default handling for the title's left button, which closes the screen, and btn_call; a
     * subclass overriding onClick must call super to keep both.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.gl_left:
                finish();
                break;
            case R.id.btn_call:
                showCallDialog();
                break;
        }
    }

    protected void showCallDialog() {
        isCall = true;
        // The number stored under servicePhone in preferences, or empty if none, is passed on to
        // the dialog helper.
        String phone = SPUtils.getString("servicePhone", "");
        DialogUtils.showCallTelDialog(mBaseAct, phone, getResources().getString(R.string.call_service_phone), getResources().getString(R.string.cancel),
                getResources().getString(R.string.call), 1);
    }


    /**
     * 打电话到第三方
     */
    protected void showCallThirdDialog(String title, String phone) {
        // Builds the prompt from a fixed prefix, the title, a fixed suffix, two spaces and the
        // number; confirming dials the number and cancelling clears isCall.
        StringBuilder sb = new StringBuilder();

        sb.append("确定拨打").append(title).append("客服").append("  ").append(phone);
        DialogUtils.showMdDialog(mBaseAct, null, sb.toString(), getResources().getString(R.string.cancel), getResources().getString(R.string.call), new DialogUtils.OnClickConfirmListener() {
            @Override
            public void onConfirm() {
                UIUtils.call(phone);
            }

            @Override
            public void onCancel() {
                isCall = false;
            }
        });
    }


    /**
     * 充电弹出对话框
     */
    protected void showChargeDialog(Activity context, String content, String cancel, String confirm) {
        // Confirm goes to the dialogContinue hook; cancel does nothing.
        DialogUtils.showMdDialog(context, null, content, cancel, confirm, new DialogUtils.OnClickConfirmListener() {
            @Override
            public void onConfirm() {
                dialogContinue();
            }

            @Override
            public void onCancel() {
            }
        });
    }

    protected void dialogContinue() {
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every event still goes to super; the ACTION_DOWN check only lets reInputState see each
        // press.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (reInputState(ev)) {
                }
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * 手势识别
     */

    private GestureDetector mGestureDetector;
    /**
     * A fling must travel more than this many pixels along x to count.
     */
    private int horizontalMinDistance = 150;
    /**
     * Minimum horizontal speed, compared against velocityX in pixels per second.
     */
    private int minVelocitx = 80;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only touches no child view consumed reach here, and the detector's verdict is returned.
        return mGestureDetector.onTouchEvent(event);
    }

    private void initGesture() {
        mGestureDetector = new GestureDetector(
                new GestureDetector.OnGestureListener() {
                    @Override
                    public boolean onDown(MotionEvent e) {
                        return false;
                    }

                    @Override
                    public void onShowPress(MotionEvent e) {

                    }

                    @Override
                    public boolean onSingleTapUp(MotionEvent e) {
                        return false;
                    }

                    @Override
                    public boolean onScroll(MotionEvent e1, MotionEvent e2,
                                            float distanceX, float distanceY) {
                        return false;
                    }

                    @Override
                    public void onLongPress(MotionEvent e) {

                    }

                    @Override
                    public boolean onFling(MotionEvent e1, MotionEvent e2,
                                           float velocityX, float velocityY) {

                        // A fling counts when it travels more than horizontalMinDistance along x,
                        // faster than minVelocitx, with x travel over five times y travel. Start
                        // (100,300), end (300,330): dx 200 > 150 and 200 > 30*5 = 150, so a fast
                        // enough fling is a right swipe and calls onTouchRight.
                        try {

                            if (e2.getX() - e1.getX() > horizontalMinDistance
                                    && Math.abs(velocityX) > minVelocitx
                                    && Math.abs(e1.getX() - e2.getX()) > Math
                                    .abs((e1.getY() - e2.getY()) * 5)) {
                                onTouchRight();
                                isLeftRight = true;
                                return true;
                            } else if (e1.getX() - e2.getX() > horizontalMinDistance
                                    && Math.abs(velocityX) > minVelocitx
                                    && Math.abs(e1.getX() - e2.getX()) > Math
                                    .abs((e1.getY() - e2.getY()) * 5)) {
                                // Finger moved toward smaller x, so this is a left swipe.
                                onTouchLeft();
                                isLeftRight = true;
                                return true;
                            }
                        } catch (Exception e) {

                        }
                        // Flings that fail the test, or throw during it, are reported as not
                        // handled.
                        return false;
                    }
                });
    }

    protected void onTouchRight() {

    }

    protected void onTouchLeft() {

    }

    interface OnResult {

        void onActivityResult();

    }

    /**
     * Set in onPause; nothing in this class clears it when that activity is destroyed.
     */
    public static BaseActivity getLastActivity() {
        return mLastActivity;
    }

    public static void setmLastActivity(BaseActivity mLastActivity) {
        BaseActivity.mLastActivity = mLastActivity;
    }
}
