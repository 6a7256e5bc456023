/*
 * Shows one announcement: it reads the id, title and flags extras and builds an announcement page
 * address from the id. It loads that page into a WebView behind a centered loading view. A
 * separate GET to ACTS_SINGLE with the same id fetches the item so its title can replace the
 * header text. The loading view comes off when the page finishes loading, not when the GET
 * returns. The header back button, the hardware back key and back() all end in finish().
 */
package com.alterex.eagle.service;

import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.alterex.eagle.PageViewURL;
import com.alterex.eagle.R;
import com.alterex.eagle.base.BaseActivity;
import com.alterex.eagle.http.task.DjHttpRespHandler;
import com.alterex.eagle.http.task.TaskMgr;
import com.alterex.eagle.model.ActivityItems;
import com.alterex.eagle.tools.JSONUtils;
import com.alterex.eagle.tools.SPUtils;
import com.alterex.eagle.tools.ViewUtils;
import com.alterex.eagle.view.LoadingPage;
import com.alterex.eagle.view.MarqueeTextView;
import com.loopj.android.http.RequestParams;
import com.tendcloud.tenddata.TCAgent;

import org.json.JSONObject;

public class AnnounceDetailAct extends BaseActivity {
    private WebView wv_user_ment;
    private MarqueeTextView gl_title;
    private String url;
    private ImageButton gl_left;
    private int id;
    /**
     * Filled from the "flags" extra (the list screen passes "acts"); the back paths call equals on
     * it, so getBundle must have set it before any of them run.
     */
    private String flags;
    private RelativeLayout.LayoutParams params;
    private RelativeLayout rl_announce;
    private View loading;
    private String title;
    private ActivityItems.Acts acts;

    @Override
    public void getBundle() {
        super.getBundle();
        // Overwrites the stored "id" preference each time this screen reads its extras.
        SPUtils.saveString("id","");
        // Same key AnnouncementActivity puts the item id under; the id feeds both the page address
        // and the "id" request parameter.
        id = getIntent().getExtras().getInt("edconstants.extra.message.what");
        flags = getIntent().getExtras().getString("flags");
        title = getIntent().getExtras().getString("title");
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
        // Uses the extras title for the header so a title shows before the GET returns and
        // possibly replaces it.
        assignEvent(R.drawable.back_more_btn_nav, 0, title);
        gl_title = (MarqueeTextView) findViewById(R.id.gl_title);
        rl_announce = (RelativeLayout) mLoadedView.findViewById(R.id.rl_announce);
        wv_user_ment = (WebView) mLoadedView.findViewById(R.id.wv_coup_detail);
        gl_left = (ImageButton) mLoadedView.findViewById(R.id.gl_left);
        gl_left.setOnClickListener(this);

        // Full-size centered params make the loading view cover the whole container until
        // onPageFinished removes it.
        params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        loading = ViewUtils.getLoadingView();
        rl_announce.addView(loading, params);

        url = "http://admin.vendor.example/apps/" + id + "/announcement";
        setNetData();
        startTask();
        return mLoadedView;
    }

    private void setNetData() {
        // The client set next only removes the loading view when the page finishes; the GET in
        // startTask runs independently of it.
        wv_user_ment.loadUrl(url);
        wv_user_ment.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                rl_announce.removeView(loading);
            }
        });
    }

    public void startTask() {
        RequestParams params = new RequestParams();
        params.put("id", id);
        TaskMgr.doGet(this, PageViewURL.ACTS_SINGLE, params, new DjHttpRespHandler(false) {
            @Override
            public void onSuccess(JSONObject jo) {
                super.onSuccess(jo);
                // A body carrying "code" leaves the header title from the extras; any other body
                // is parsed as Acts and its title is shown. refreshPage runs in every case, even
                // for a null body.
                if (jo != null) {
                    if (jo.has("code")) {

                    } else {
                        acts = JSONUtils.fromJson(jo.toString(), ActivityItems.Acts.class);
                        gl_title.setText(acts.title);
                    }
                }
                refreshPage(LoadingPage.LoadResult.SUCCEED);
            }
        });
    }

    @Override
    protected void back() {
        if (flags.equals("notification")){
            finish();
        }else{
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.gl_left:
                if (flags.equals("notification")) {
                    finish();
                } else {
                    finish();
                }
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the screen here and is still passed on to super.onKeyDown.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (flags.equals("notification")) {
                finish();
            } else {
                finish();
            }
        }
        return super.onKeyDown(keyCode, event);
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Paired with onPageEnd in onPause so the analytics page span covers only the time the
        // screen is in the foreground.
        TCAgent.onPageStart(this,"FW_0120_page");
    }

    @Override
    protected void onPause() {
        super.onPause();
        TCAgent.onPageEnd(this,"FW_0120_page");
    }
}
