/*
 * Shows an announcement page in a WebView that is wrapped in a loading-page activity. getBundle
 * reads the announcement id, an origin flag and the title from the launching intent. initView
 * wires the views, lays a centered loading view over rl_announce, builds the page address from the
 * id and calls startTask. When that request succeeds, the WebView loads the address and the
 * loading view is dropped once the page finishes; network or server failures drop it and show an
 * error view, which onNetWork can retry. A button toggles tv_go_list with a scale animation, and
 * lifting a finger outside the button hides it again.
 */
package com.alterex.eagle.activities;

import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.alterex.eagle.model.BaseViewModel;
import com.pelnodor.task.http.EightAsyncHttpResponseHandler;
import com.pelnodor.utils.CDLog;
import com.pelnodor.utils.ErrorType;
import com.alterex.eagle.PageViewURL;
import com.alterex.eagle.R;
import com.alterex.eagle.base.BaseActivity;
import com.alterex.eagle.task.DjHttpRespHandler;
import com.alterex.eagle.task.TaskMgr;
import com.alterex.eagle.tools.SPUtils;
import com.alterex.eagle.tools.ViewUtils;
import com.alterex.eagle.view.DiaplayOptionsPop;
import com.alterex.eagle.view.FontsTextView;
import com.alterex.eagle.view.LoadingPage;
import com.alterex.eagle.view.PopWindowController;
import com.loopj.android.http.RequestParams;

import java.util.List;

public class AnnounceDetailAct extends BaseActivity {
    private PopWindowController mPopwindow;
    private Intent intent;
    private FontsTextView tv_go_list;
    private Button bt_acts_list;
    private ImageButton gl_left;

    private String url;
    private WebView wv_user_ment;
    private int id;
    private String flags;
    private RelativeLayout rl_announce;
    private String title;
    private RelativeLayout.LayoutParams params;
    private View loading;

    @Override
    public void getBundle() {
        super.getBundle();
        SPUtils.saveString("id", "");
        // getExtras() returns null when the intent carries no extras, so the launcher must always
        // supply them; flags in particular must be non-null because back, onClick and onKeyDown
        // call equals on it.
        id = getIntent().getExtras().getInt("edconstants.extra.message.what");
        flags = getIntent().getExtras().getString("flags");
        title = getIntent().getExtras().getString("title");
        // dispatchTouchEvent hands every touch to this popup controller while it is showing,
        // instead of normal dispatch.
        mPopwindow = new PopWindowController(this).init(new DiaplayOptionsPop(tv_go_list, 3, true));
        CDLog.e("getBundle==========" + id + title);
    }

    @Override
    protected LoadingPage.LoadResult load() {
        return LoadingPage.LoadResult.SUCCEED;
    }

    @Override
    public int getLayout() {
        return R.layout.activity_announce;
    }

    @Override
    public View initView(View mLoadedView) {
        assignEvent(R.drawable.back_icon, 0, title);
        rl_announce = (RelativeLayout) mLoadedView.findViewById(R.id.rl_announce);
        wv_user_ment = (WebView) mLoadedView.findViewById(R.id.wv_coup_detail);
        tv_go_list = (FontsTextView) mLoadedView.findViewById(R.id.tv_go_list);
        bt_acts_list = (Button) mLoadedView.findViewById(R.id.bt_acts_list);
        gl_left = (ImageButton) mLoadedView.findViewById(R.id.gl_left);
        bt_acts_list.setOnClickListener(this);
        tv_go_list.setOnClickListener(this);
        gl_left.setOnClickListener(this);
        // These full-size, centered params are shared by the loading view and by the error view
        // from showNetWorkErrorView, so either one covers rl_announce.
        params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        loading = ViewUtils.getLoadingView();
        rl_announce.addView(loading, params);
        CDLog.e("initView==========");
        // The id is placed between the apps segment and announcement, so an id of 42 gives a path
        // ending in /apps/42/announcement.
        url = "http://admin.evstation.example/apps/" + (id) + "/announcement";
        startTask();
        return mLoadedView;
    }

    /**
     * Decides from the handler's static flags: on a network error it shows the error view,
     * otherwise it loads the page; separately, if mIsService is set it also shows the server-error
     * page.
     */
    private void setNetData() {
        if (DjHttpRespHandler.onNetworkError) {
            rl_announce.removeView(loading);
            showNetWorkErrorView();
        } else {
            if (!DjHttpRespHandler.onNetworkError) {
                wv_user_ment.loadUrl(url);
                wv_user_ment.setWebViewClient(new WebViewClient() {
                    @Override
                    public void onPageFinished(WebView view, String url) {
                        rl_announce.removeView(loading);
                    }

                });
            }
        }
        if (EightAsyncHttpResponseHandler.mIsService) {
            rl_announce.removeView(loading);
            refreshPage(LoadingPage.LoadResult.SERVER_ERO);
        }
    }

    public void startTask() {
        RequestParams params = new RequestParams();
        // The GET is sent with empty params, and its returned models are not read here; success
        // only triggers loading the announcement address.
        TaskMgr.doGet(this, PageViewURL.COMMUNITY_LIST, params, new DjHttpRespHandler(true) {
            @Override
            public void onSuccess(List<? extends BaseViewModel> sysmsg) {
                super.onSuccess(sysmsg);
                wv_user_ment.loadUrl(url);
                // The loading overlay stays in place until the WebView reports that the page has
                // finished, not merely until the request returns.
                wv_user_ment.setWebViewClient(new WebViewClient() {
                    @Override
                    public void onPageFinished(WebView view, String url) {
                        rl_announce.removeView(loading);
                    }

                });
            }

            @Override
            public void onNetworkError(Context context, ErrorType errorType) {
                super.onNetworkError(context, errorType);
                rl_announce.removeView(loading);
                showNetWorkErrorView();
            }


            @Override
            public void onServerError() {
                super.onServerError();
                rl_announce.removeView(loading);
                refreshPage(LoadingPage.LoadResult.SERVER_ERO);
                // After refreshPage swaps in the server-error page, the title is applied to the
                // content view again.
                mContentView.initTitleText(title);
            }
        });
    }

    @Override
    protected void back() {
        if (flags.equals("notification")) {
            finish();
        } else {
            finish();
        }
    }

    /**
     * Relies on the error view, which showNetWorkErrorView appends, sitting at child index 3 of
     * rl_announce; a RelativeLayout at that index is left in place.
     */
    private void removeEmptyView() {
        if (!(rl_announce.getChildAt(3) instanceof RelativeLayout)) {
            rl_announce.removeViewAt(3);
        }
    }

    protected void showNetWorkErrorView() {
        rl_announce.addView(getErrowView(), params);
    }

    @Override
    protected void onNetWork(View v) {
        removeEmptyView();
        rl_announce.addView(loading);
        startTask();
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_go_list:
                // When the flag says the screen was opened from this same announcement flow,
                // finishing returns there; any other origin opens RecomActivityAct instead.
                if (flags.equals("announcedetailAct")) {
                    finish();
                } else {
                    intent = new Intent(this, RecomActivityAct.class);
                    startActivity(intent);
                }
                break;
            case R.id.bt_acts_list:
                // Toggles on the current visibility, so each tap alternates between hiding and
                // showing.
                if (tv_go_list.getVisibility() == View.VISIBLE) {
                    hidePopAct();
                } else {
                    showPopAct();
                }
                break;
            case R.id.gl_left:
                if (flags.equals("notification")) {
                    finish();
                } else {
                    finish();
                }

                break;
            default:
                break;

        }

    }

    private void hidePopAct() {
        // The pivot is the right edge (x 1.0 of its own width) at mid-height (y 0.5), so the list
        // shrinks toward its right-middle over 200 ms, and fill-after keeps the final frame.
        ScaleAnimation scaleAnimation = new ScaleAnimation(1, 0, 1, 0,
                Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0.5f);//参数1,2表示水平缩放的开始和结束
        scaleAnimation.setDuration(200);
        scaleAnimation.setFillAfter(true);
        tv_go_list.startAnimation(scaleAnimation);
        tv_go_list.setVisibility(View.GONE);
    }

    private void showPopAct() {
        ScaleAnimation scaleAnimation = new ScaleAnimation(0, 1, 0, 1,
                Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(200);
        scaleAnimation.setFillAfter(true);
        // Visibility is set before the animation starts, so the growing list is drawn from its
        // first frame.
        tv_go_list.setVisibility(View.VISIBLE);
        tv_go_list.startAnimation(scaleAnimation);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_UP:

                // Touches that end on bt_acts_list are excluded so that the button's own click
                // does the toggle; the null check covers touches that arrive before initView has
                // bound the view.
                if (tv_go_list != null && tv_go_list.getVisibility() == View.VISIBLE && !ViewUtils.isTouchInView(ev, bt_acts_list)) {
                    hidePopAct();
                }
                break;
        }
        if (mPopwindow.isShowing()) {
            return mPopwindow.dispatchTouchEvent(ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key finishes the activity whatever the flag, and the key is still passed on to
        // super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (flags.equals("notification")) {
                finish();
            } else {
                finish();
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}
