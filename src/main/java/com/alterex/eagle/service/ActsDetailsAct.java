/*
 * Shows the photos of one activity record in a grid. getBundle reads the record id and title from
 * the launching intent, and initView lays the loading view over rl_act_detail and calls
 * startActDetailTask, which GETs the record by id. A successful body is parsed into acts, and its
 * photo URLs feed MyGridAdapter, which loads each image through ImageLoader and scales it to the
 * screen. Server and network failures swap the loading view for an error view, and both retry
 * callbacks rebuild the container and send the request again. Page timing is reported to TCAgent
 * from onResume and onPause under one page name.
 */
package com.alterex.eagle.service;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.alterex.eagle.PageViewURL;
import com.alterex.eagle.R;
import com.alterex.eagle.base.BaseActivity;
import com.alterex.eagle.base.DBaseAdapter;
import com.alterex.eagle.constants.EdConstants;
import com.pelnodor.utils.ErrorType;
import com.alterex.eagle.http.task.DjHttpRespHandler;
import com.alterex.eagle.http.task.TaskMgr;
import com.alterex.eagle.model.ActivityItems;
import com.alterex.eagle.tools.ImageUtils;
import com.alterex.eagle.tools.JSONUtils;
import com.alterex.eagle.tools.SPUtils;
import com.alterex.eagle.tools.UIUtils;
import com.alterex.eagle.view.LoadingPage;
import com.alterex.eagle.view.MarqueeTextView;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.tendcloud.tenddata.TCAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ActsDetailsAct extends BaseActivity {

    private RelativeLayout rl_acts_details;

    private RelativeLayout.LayoutParams params;
    private MarqueeTextView gl_title;

    private int actId;

    private ImageButton gl_left;
    private RelativeLayout rl_act_detail;
    private ActivityItems.Acts acts;
    private GridView gv_act_detail;


    private ArrayList<String> list;
    private MyGridAdapter actsAdapter;
    private String actTitle;

    @Override
    public void getBundle() {
        // The launching intent must carry extras; if the key is missing, Bundle.getInt yields 0
        // and that id is requested.
        actId = getIntent().getExtras().getInt("edconstants.extra.message.what");
        actTitle = getIntent().getExtras().getString("title");
        SPUtils.saveString("id", "");
        super.getBundle();
    }

    @Override
    protected LoadingPage.LoadResult load() {
        // Always reports success, so the layout is shown at once; the real fetch starts from
        // initView.
        return LoadingPage.LoadResult.SUCCEED;
    }

    @Override
    public int getLayout() {
        return R.layout.activity_acts_details;
    }

    @Override
    public View initView(View mLoadedView) {
        assignEvent(R.drawable.back_more_btn_nav, 0, actTitle);
        // Kept in a field so the error views added later get the same full-size, centred placement
        // as the loading view.
        params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        // Looked up on the activity rather than on mLoadedView, so it finds the title bar view
        // that assignEvent set up.
        gl_title = (MarqueeTextView) findViewById(R.id.gl_title);
        rl_acts_details = (RelativeLayout) mLoadedView.findViewById(R.id.rl_acts_details);
        rl_act_detail = (RelativeLayout) mLoadedView.findViewById(R.id.rl_act_detail);
        gv_act_detail = (GridView) mLoadedView.findViewById(R.id.gv_act_detail);
        // A fully transparent selector hides the pressed highlight on grid cells.
        gv_act_detail.setSelector(new ColorDrawable(Color.parseColor("#00000000")));
        gl_left = (ImageButton) mLoadedView.findViewById(R.id.gl_left);
        gl_left.setOnClickListener(this);

        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        // The loading view covers the grid until the first image finishes loading or an error view
        // replaces it.
        rl_act_detail.addView(mLoading, params);


        startActDetailTask();
        return mLoadedView;
    }

    public void startActDetailTask() {
        // This local params holds the request query and hides the layout params field inside this
        // method.
        RequestParams params = new RequestParams();
        params.put("id", actId);
        TaskMgr.doGet(this, PageViewURL.ACTS_SINGLE, params, new DjHttpRespHandler(false) {
            @Override
            public void onSuccess(JSONObject jo) {
                super.onSuccess(jo);
                if (jo != null) {
                    try {
                        // Only a body without a "code" key is treated as a record; a body with one
                        // is ignored here.
                        if (!jo.has("code")) {
                            acts = JSONUtils.fromJson(jo.toString(), ActivityItems.Acts.class);
                            setData();
                            // The server's title replaces the one passed in the intent.
                            gl_title.setText(acts.title);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        showServerErrorView();
                    }
                }
            }

            @Override
            public void onServerError() {
                super.onServerError();
                showServerErrorView();
            }

            @Override
            public void onNetworkError(Context context, ErrorType error) {
                super.onNetworkError(context, error);
                showNetWorkErrorView();
            }
        });
    }

    protected void showServerErrorView() {
        // The loading view comes off first so the error view is the only overlay, centred through
        // the shared params.
        rl_act_detail.removeView(mLoading);
        rl_act_detail.addView(getServerErrowView(), params);
    }

    protected void showNetWorkErrorView() {
        rl_act_detail.removeView(mLoading);
        rl_act_detail.addView(getErrowView(), params);
    }

    @Override
    public void onServiceWork(View v) {
        super.onServiceWork(v);
        // A retry clears everything inside rl_act_detail, including an error view or the grid,
        // then puts the grid back and shows the loading view again.
        rl_act_detail.removeAllViews();
        rl_act_detail.addView(gv_act_detail);
        rl_act_detail.addView(mLoading);
        startActDetailTask();
    }

    @Override
    protected void onNetWork(View v) {
        rl_act_detail.removeAllViews();
        rl_act_detail.addView(gv_act_detail);
        rl_act_detail.addView(mLoading);
        startActDetailTask();
    }
    @Override
    public void onClick(View v) {
            switch (v.getId()) {
                case R.id.gl_left:
                    finish();
                    break;
            }
            super.onClick(v);
        }

    private void setData() {
        // With no photos there is nothing to load, so only the loading view is removed and the
        // grid stays empty.
        if(acts.photos==null||acts.photos.length==0){
            rl_act_detail.removeView(mLoading);
        }else{
            // A fresh list is built on each success; getCount reads this field, so the count
            // follows the latest response.
            list = new ArrayList<>();
            for (String photo : acts.photos) {
                list.add(photo);
            }
            // The adapter is built once; on later successes it is only notified, while getView
            // still reads the data list it was built with.
            if (actsAdapter == null) {
                actsAdapter = new MyGridAdapter(gv_act_detail, list);
                gv_act_detail.setAdapter(actsAdapter);
            } else {
                actsAdapter.notifyDataSetChanged();
            }
        }

    }

    private class MyGridAdapter extends DBaseAdapter<String> {

        public MyGridAdapter(GridView mGridView, List<String> mDatas) {
            super(mGridView, mDatas);
        }

        @Override
        public int getCount() {
            // Counts the outer list field, not the adapter's own data list.
            return list.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder;
            // Rows are inflated once and recycled, with the ViewHolder stored as the view's tag to
            // skip repeated lookups.
            if (convertView == null) {
                convertView = UIUtils.inflate(R.layout.item_acts_photo);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            String photo = getmDatas().get(position);
            // The listener is an anonymous class, so it needs a final reference to the holder.
            final ViewHolder finalHolder = holder;

            try {
                ImageLoader.getInstance().displayImage(photo, holder.iv_act_detail, EdConstants.OPTIONS, new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        super.onLoadingComplete(imageUri, view, loadedImage);
                        // Every completed load tries to remove the loading view, so the first
                        // finished image reveals the grid.
                        rl_act_detail.removeView(mLoading);
                        // The loader's bitmap is replaced by a copy scaled by
                        // ImageUtils.zoomBitmapByScreen.
                        finalHolder.iv_act_detail.setImageBitmap(ImageUtils.zoomBitmapByScreen(mBaseAct, loadedImage));
                    }
                });
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            }
            return convertView;
        }

        public class ViewHolder {

            public ImageView iv_act_detail;

            public ViewHolder(View view) {
                iv_act_detail = (ImageView) view.findViewById(R.id.iv_act_detail);

            }
        }

    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the page, and the event still goes on to the base class.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.finish();
        }
        return super.onKeyDown(keyCode, event);
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Paired with onPageEnd in onPause under the same page name to time each visit.
        TCAgent.onPageStart(this,"FW_0100_page");

    }
    @Override
    protected void onPause() {
        super.onPause();
        TCAgent.onPageEnd(this,"FW_0100_page");
    }


}
