/*
 * Abstract FrameLayout that stacks one full-size child view per load state and shows only the one
 * that matches the current state. show() switches the page to loading and runs the subclass's
 * load() on a worker pool. The LoadResult it returns is written to mState on the main thread, and
 * showPage() then sets visibility, building the success view the first time the page succeeds. The
 * loading, error, server-error and empty views are built once in the constructor through
 * overridable factories. show(), reset(), refreshPage() and the title and image setters all read
 * or write mState, and the setters change only the view of the state that is current when they are
 * called.
 */
package com.alterex.eagle.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.alterex.eagle.R;
import com.alterex.eagle.base.ThreadManager;
import com.alterex.eagle.tools.UIUtils;
import com.alterex.eagle.tools.ViewUtils;

/**
 * 网络状态管理类框架
 *
 */
public abstract class LoadingPage extends FrameLayout {

    /**
     * State codes compared by showPage(); LoadResult reuses codes 2 to 5 so a load outcome can be
     * stored straight into mState.
     */
    private static final int STATE_UNLOADED = 0;// 还没加载数据
    private static final int STATE_LOADING = 1;// 加载中
    private static final int STATE_ERROR = 3;// 加载失败
    private static final int STATE_EMPTY = 4;// 空时
    private static final int STATE_SUCCEED = 5;// 加载成功
    private static final int STATE_ERROR_SERVER = 2;// 服务器错误
    private View mLoadingView;// loading对应的视图
    private View mErrorView;// 失败对应的视图
    private View mErrorServerView;// 服务器失败对应的视图
    private View mEmptyView;// 空时对应的视图
    /**
     * Null until the first SUCCEED state reaches showPage(); after that it is kept and only shown
     * or hidden.
     */
    private View mSucceedView;// 成功对应的视图
    /**
     * Written by show() on the caller's thread and inside main-thread runnables; showPage() reads
     * it to pick the visible view.
     */
    private int mState;// 当前页面状态

    /**
     * Captured from titleView() in the constructor; when non-null it is used as the loading view
     * instead of createLoadingView().
     */
    private View mTitleView;

    /**
     * Default returns null so the stock loading view is built. An override runs from this class's
     * constructor, before the subclass's own field initializers and constructor body, so it can't
     * rely on them.
     */
    public View titleView() {
        return null;
    }

    public LoadingPage(Context context) {
        super(context);
        // Must come before init(), because init() chooses the loading view from this value.
        this.mTitleView = titleView();
        init();
    }

    //初始化所有布局
    private void init() {
        setBackgroundColor(UIUtils.getColor(R.color.bg_page));
        mState = STATE_UNLOADED;//此时所有页面都是不可见
        // loading视图的创建
        if (mTitleView != null) {
            this.mLoadingView = mTitleView;
        } else {
            this.mLoadingView = createLoadingView();
        }

        if (mLoadingView != null) {
            addView(mLoadingView, new FrameLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        // 错误视图
        mErrorView = createErrorView();

        if (mErrorView != null) {
            addView(mErrorView, new FrameLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        mErrorServerView = createErrorServerView();
        if (mErrorServerView != null) {
            addView(mErrorServerView, new FrameLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        // 空视图的创建
        mEmptyView = createEmptyView();
        if (mEmptyView != null) {
            addView(mEmptyView, new FrameLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
            // Goes through UIUtils.runInMainThread; because mState is STATE_UNLOADED here, the
            // first refresh shows only the loading view.
            showPageSafe();
    }

    // 在主线程安全地刷新页面
    private void showPageSafe() {
        // showPage() touches views and may add a child, so every refresh outside the main-thread
        // runnables is routed through here.
        UIUtils.runInMainThread(new Runnable() {

            @Override
            public void run() {
                showPage();// 刷新页面
            }
        });
    }

    /**
     * Decide then show which page.
     */
    // 刷新页面
    private void showPage() {
        // The loading view is visible for both UNLOADED and LOADING, and every other view only for
        // its own code. Hidden layers are INVISIBLE rather than GONE, so they still take part in
        // layout.
        if (mLoadingView != null) {// 加载视图刷新
            mLoadingView
                    .setVisibility((mState == STATE_UNLOADED || mState == STATE_LOADING) ? View.VISIBLE
                            : View.INVISIBLE);
        }
        if (mErrorView != null) {
            mErrorView.setVisibility(mState == STATE_ERROR ? View.VISIBLE : View.INVISIBLE);
        }
        if (mEmptyView != null) {
            mEmptyView.setVisibility(mState == STATE_EMPTY ? View.VISIBLE : View.INVISIBLE);
        }
        if (mErrorServerView != null) {
            mErrorServerView.setVisibility((mState == STATE_ERROR_SERVER) ? View.VISIBLE : View.INVISIBLE);
        }
        // The success view is built only after a load has reported success. Later SUCCEED states
        // reuse it, and other states just hide it.
        if (mState == STATE_SUCCEED && mSucceedView == null) {
            mSucceedView = createLoadedView();
            addView(mSucceedView, new LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        if (mSucceedView != null) {// 成功
            mSucceedView.setVisibility(mState == STATE_SUCCEED ? View.VISIBLE : View.INVISIBLE);
        }
    }

    // 当状态变为未加载
    public void reset() {
        // The loading view shows again and the next show() starts a new load.
        mState = STATE_UNLOADED;
        showPageSafe();//页面进行刷新
    }

    /**
     * Only ERROR (3) and EMPTY (4) qualify. After a server error (2) or a success (5), show()
     * starts no new load and only refreshes. Subclasses may override this to widen the set.
     */
    protected boolean needReset() {
        return mState == STATE_ERROR|| mState == STATE_EMPTY;
    }

    // 需要时在子线程加载数据，并刷新页面
    public synchronized void show() {
        // Example: from ERROR the state drops to UNLOADED here, and the next check turns it into
        // LOADING and submits one task. From LOADING or SUCCEED neither branch runs, and only
        // visibility is refreshed.
        if (needReset()) {//错误或空状态时，把状态置为未加载
            mState = STATE_UNLOADED;
        }
        if (mState == STATE_UNLOADED) {//当状态是未加载时候，就开始执行加载任务
            // LOADING is set before the task is submitted, inside this synchronized method, so a
            // second show() while the first load is pending submits no further task.
            mState = STATE_LOADING;
            LoadingTask task = new LoadingTask();
            ThreadManager.getLongPool().execute(task);
        }
        showPageSafe();
    }

    // 需要运行在子线程
    public abstract LoadResult load();

    /**
     * Calls load() on the worker thread, then hands the result to the main thread. There it
     * becomes mState, and showPage() picks the matching view.
     */
    class LoadingTask implements Runnable {

        @Override
        public void run() {
            final LoadResult loadResult = load();//执行子类的加载，并把结果封装在LoadResult中
            UIUtils.runInMainThread(new Runnable() {

                @Override
                public void run() {
                    mState = loadResult.getValue();
                    showPage();//刷新页面
                }
            });
        }

    }

    /**
     * Each constant carries one state code: SERVER_ERO 2, ERROR 3, EMPTY 4, SUCCEED 5. None maps
     * to UNLOADED or LOADING, so any result of load() leaves the loading view.
     */
    public enum LoadResult {

        // 定义枚举的属性值以及方法
        SERVER_ERO(STATE_ERROR_SERVER), ERROR(STATE_ERROR), EMPTY(STATE_EMPTY), SUCCEED(
                STATE_SUCCEED);

        int value;

        private LoadResult(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    // 创建成功视图
    public abstract View createLoadedView();

    // 创建loading的视图
    protected View createLoadingView() {
        // Runs inside the constructor's init(). The left control is optional in this layout, hence
        // the null check; when present it calls finishAct().
        View view= ViewUtils.getBaseLoadingView();//初始化加载
        View left = view.findViewById(R.id.gl_left);
        if (left != null) {
            left.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finishAct();
                }
            });
        }
        return view;
    }

    //加载空视图
    protected View createEmptyView() {
        // No listeners are attached here, but initTitleText and the image setters look up
        // gl_title, gl_left and gl_right in this view while the state is EMPTY.
        return UIUtils.inflate(R.layout.loading_page_empty);
    }
    //加载错误页面
    protected View createErrorView() {
        // gl_left, page_bt and gl_right are used without null checks, so this layout must contain
        // all three. Left calls finishAct(), page_bt calls netErrorListener(), and the right
        // button calls netClickRight().
        View view = UIUtils.inflate(R.layout.loading_page_error_title);
        View left = view.findViewById(R.id.gl_left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishAct();
            }
        });
        View btn = view.findViewById(R.id.page_bt);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                netErrorListener();
            }
        });
        ImageButton igr = (ImageButton) view.findViewById(R.id.gl_right);
        // setShowRight() runs here during the constructor, before the subclass is fully built, and
        // its result is used as a View visibility value.
        igr.setVisibility(setShowRight());
        view.findViewById(R.id.gl_right).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                netClickRight();
            }
        });
        return view;
    }

    protected View createErrorServerView() {
        // Same wiring as createErrorView() on the server-error layout, so both error screens use
        // the same three callbacks.
        View view = UIUtils.inflate(R.layout.loading_server_error);
        View left = view.findViewById(R.id.gl_left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishAct();
            }
        });
        View btn = view.findViewById(R.id.page_bt);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                netErrorListener();
            }
        });
        ImageButton igr = (ImageButton) view.findViewById(R.id.gl_right);
        igr.setVisibility(setShowRight());
        view.findViewById(R.id.gl_right).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                netClickRight();
            }
        });
        return view;
    }

    /**
     * Invoked when page_bt on either error view is tapped.
     */
    protected abstract void netErrorListener();

    /**
     * Invoked when gl_right on either error view is tapped.
     */
    protected abstract void netClickRight();

    //得到相应的结果页面
    public void refreshPage(final LoadResult result) {
        // Sets the state directly without calling load(). It can be called from any thread,
        // because the write and showPage() both run in the posted runnable; passing SUCCEED builds
        // the success view on first use.
        UIUtils.runInMainThread(new Runnable() {
            @Override
            public void run() {
                mState = result.getValue();
                showPage();//刷新页面
            }
        });

    }
    //初始总的标题
    public abstract void initTitle(View bv);

    /**
     * Called by gl_left on the loading and error views as the default factories wire them.
     */
    public abstract void finishAct();

    //加载标题文本
    public void initTitleText(String title) {
        // Null or empty titles are ignored. Only the view for the state at call time is updated: a
        // title set right after show() (state LOADING) reaches only the loading view and must be
        // set again after the state changes.
        if (!TextUtils.isEmpty(title)) {
            switch (mState) {
                case STATE_LOADING:
                    MarqueeTextView tv = (MarqueeTextView) mLoadingView.findViewById(R.id.gl_title);
                    tv.setText(title);
                    break;
                case STATE_UNLOADED:
                    MarqueeTextView tv2 = (MarqueeTextView) mLoadingView.findViewById(R.id.gl_title);
                    tv2.setText(title);
                    break;
                case STATE_EMPTY:
                    MarqueeTextView tv3 = (MarqueeTextView) mEmptyView.findViewById(R.id.gl_title);
                    tv3.setText(title);
                    break;
                case STATE_ERROR:
                    MarqueeTextView tv4 = (MarqueeTextView) mErrorView.findViewById(R.id.gl_title);
                    tv4.setText(title);
                    ImageButton igl = (ImageButton) mErrorView.findViewById(R.id.gl_right);
                    igl.setVisibility(setShowRight());
                    ImageButton igls = (ImageButton) mErrorView.findViewById(R.id.gl_left);
                    // Replaces the finishAct() listener set in createErrorView() with one that
                    // calls backs(), and re-applies setShowRight() to the right button.
                    igls.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            backs();
                        }
                    });
                    break;
                case STATE_ERROR_SERVER:
                    MarqueeTextView tv5 = (MarqueeTextView) mErrorServerView.findViewById(R.id.gl_title);
                    tv5.setText(title);
                    ImageButton ig2 = (ImageButton) mErrorServerView.findViewById(R.id.gl_right);
                    ig2.setVisibility(setShowRight());
                    ImageButton ig3 = (ImageButton) mErrorServerView.findViewById(R.id.gl_left);
                    ig3.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            backs();
                        }
                    });
                    break;
                // On the main thread mSucceedView exists whenever mState is SUCCEED, because each
                // assignment of SUCCEED is followed by showPage() in the same runnable.
                case STATE_SUCCEED:
                    MarqueeTextView tv6 = (MarqueeTextView) mSucceedView.findViewById(R.id.gl_title);
                    tv6.setText(title);
                    break;
            }

        }
    }

    /**
     * Called by gl_left on an error view after initTitleText has rebound it.
     */
    public abstract void backs();

    /**
     * Must return a View visibility constant; it is applied to gl_right on both error views.
     */
    public abstract int setShowRight();

    //加载右侧的图片
    public void initRightImg(int res) {
        // 0 is treated as no image and ignored. As in initTitleText, only the current state's view
        // changes, through its gl_right ImageButton.
        if (res != 0) {
            switch (mState) {
                case STATE_LOADING:
                    ImageButton tv = (ImageButton) mLoadingView.findViewById(R.id.gl_right);
                    tv.setImageResource(res);
                    break;
                case STATE_UNLOADED:
                    ImageButton tv2 = (ImageButton) mLoadingView.findViewById(R.id.gl_right);
                    tv2.setImageResource(res);
                    break;
                case STATE_EMPTY:
                    ImageButton tv3 = (ImageButton) mEmptyView.findViewById(R.id.gl_right);
                    tv3.setImageResource(res);
                    break;
                case STATE_ERROR:
                    ImageButton tv4 = (ImageButton) mErrorView.findViewById(R.id.gl_right);
                    tv4.setImageResource(res);
                    break;
                case STATE_ERROR_SERVER:
                    ImageButton tv5 = (ImageButton) mErrorServerView.findViewById(R.id.gl_right);
                    tv5.setImageResource(res);
                    break;
                case STATE_SUCCEED:
                    ImageButton tv6 = (ImageButton) mSucceedView.findViewById(R.id.gl_right);
                    tv6.setImageResource(res);
                    break;
            }
        }
    }
    //加载左侧的图片
    public void initLeftImg(int res) {
        // Same rule as initRightImg, applied to each view's gl_left ImageButton.
        if (res != 0) {
            switch (mState) {
                case STATE_LOADING:
                    ImageButton tv = (ImageButton) mLoadingView.findViewById(R.id.gl_left);
                    tv.setImageResource(res);
                    break;
                case STATE_UNLOADED:
                    ImageButton tv2 = (ImageButton) mLoadingView.findViewById(R.id.gl_left);
                    tv2.setImageResource(res);
                    break;
                case STATE_EMPTY:
                    ImageButton tv3 = (ImageButton) mEmptyView.findViewById(R.id.gl_left);
                    tv3.setImageResource(res);
                    break;
                case STATE_ERROR:
                    ImageButton tv4 = (ImageButton) mErrorView.findViewById(R.id.gl_left);
                    tv4.setImageResource(res);
                    break;
                case STATE_ERROR_SERVER:
                    ImageButton tv5 = (ImageButton) mErrorServerView.findViewById(R.id.gl_left);
                    tv5.setImageResource(res);
                    break;
                case STATE_SUCCEED:
                    ImageButton tv6 = (ImageButton) mSucceedView.findViewById(R.id.gl_left);
                    tv6.setImageResource(res);
                    break;
            }

        }
    }
}
