/*
 * Pages through announcements ten at a time in a pull-to-refresh list and opens a tapped one in
 * AnnounceDetailAct. The first load and pull-down both start again at page 1. Pull-up asks for the
 * next page. All three go through startTask, whose success handler picks a path from the isFirst
 * and isPull flags and feeds renderResult. The fields pageId and isrefresh are shared between the
 * pull handler, the response handlers and the adapter. pageId decides whether new rows replace or
 * extend the list, and isrefresh decides whether pull-up is allowed. Network and server errors
 * swap in an error view whose retry hooks reload page 1.
 */
package com.alterex.eagle.service;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.alterex.eagle.PageViewURL;
import com.alterex.eagle.R;
import com.alterex.eagle.base.BaseActivity;
import com.alterex.eagle.base.DefaultAdapter;
import com.pelnodor.utils.ErrorType;
import com.alterex.eagle.http.task.DjHttpRespHandler;
import com.alterex.eagle.http.task.TaskMgr;
import com.alterex.eagle.model.ActivityItems;
import com.alterex.eagle.model.BaseViewModel;
import com.alterex.eagle.tools.StringUtils;
import com.alterex.eagle.tools.UIUtils;
import com.alterex.eagle.tools.ViewUtils;
import com.alterex.eagle.view.CustomShapeImageView;
import com.alterex.eagle.view.FontsTextView;
import com.alterex.eagle.view.LoadingPage;
import com.loopj.android.http.RequestParams;
import com.squareup.picasso.Picasso;
import com.tendcloud.tenddata.TCAgent;

import in.srain.cube.views.ptr.PtrDefaultHandler2;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.header.MaterialHeader;

import java.util.List;

public class AnnouncementActivity extends BaseActivity {

    private RelativeLayout rl_annonuce;
    private ListView lv_announce_act;
    private PtrFrameLayout ptrFrameLayout;
    /**
     * 1-based page counter sent as "offset". It is reset to 1 by the first load and by pull-down,
     * and raised by one per load-more. It is lowered again when a load-more fails.
     * ActsAdapter.setmDatas reads it to choose between replacing and appending.
     */
    private int pageId = 1;
    private Bundle bundle;
    private ActsAdapter actAdapter;
    private View loading;
    private RelativeLayout rl_empty;
    /**
     * Gates pull-up in checkCanDoLoadMore; cleared when a page comes back short or empty, set
     * again when a refresh returns a full page of ten.
     */
    private boolean isrefresh = true;
    /**
     * listBottom marks the end after a short or empty load-more page; listBottomBlank is added
     * when the very first page has fewer than ten rows.
     */
    private View listBottom;
    private View listBottomBlank;

    @Override
    protected LoadingPage.LoadResult load() {
        return LoadingPage.LoadResult.SUCCEED;
    }

    @Override
    public int getLayout() {
        return R.layout.activity_announce_list;
    }

    @Override
    public View initView(View mLoadedView) {
        assignEvent(R.drawable.back_more_btn_nav, 0, getResources().getString(R.string.announcement));
        listBottom = UIUtils.inflate(R.layout.list_bottom);
        listBottomBlank = UIUtils.inflate(R.layout.list_bottom_blank);

        lv_announce_act = (ListView) mLoadedView.findViewById(R.id.lv_announce_act);
        rl_annonuce = (RelativeLayout) mLoadedView.findViewById(R.id.rl_annonuce);
        rl_empty = (RelativeLayout) mLoadedView.findViewById(R.id.rl_empty);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        loading = ViewUtils.getLoadingView();
        rl_annonuce.addView(loading, params);

        ptrFrameLayout = (PtrFrameLayout) mLoadedView.findViewById(R.id.rl_act_parent);
        // Header and footer are both MaterialHeader views; registering each as a UI handler lets
        // it animate for pull-down and pull-up respectively.
        final MaterialHeader header = UIUtils.getMdRefreshView(this, ptrFrameLayout);
        ptrFrameLayout.setHeaderView(header);
        ptrFrameLayout.addPtrUIHandler(header);

        MaterialHeader footer = UIUtils.getMdRefreshView(this, ptrFrameLayout);
        ptrFrameLayout.setFooterView(footer);
        ptrFrameLayout.addPtrUIHandler(footer);


        ptrFrameLayout.setKeepHeaderWhenRefresh(true);
        ptrFrameLayout.disableWhenHorizontalMove(true);
        ptrFrameLayout.setPtrHandler(new PtrDefaultHandler2() {
            @Override
            public void onLoadMoreBegin(PtrFrameLayout frame) {
                // Raised before the request so "offset" names the next page: after the first page
                // pageId is 1, so the first pull-up sends 2.
                pageId++;
                startTask(PageViewURL.ANNOUNCE_LIST, false, false);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                pageId = 1;
                startTask(PageViewURL.ANNOUNCE_LIST, false, true);
            }

            @Override
            public boolean checkCanDoLoadMore(PtrFrameLayout frame, View content, View footer) {
                // With isrefresh false pull-up is refused outright, so no request is made once the
                // end footer is shown.
                return isrefresh ? PtrDefaultHandler2.checkContentCanBePulledUp(frame, content, footer) : false;
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // 默认实现，根据实际情况做改动
                return PtrDefaultHandler2.checkContentCanBePulledDown(frame, content, header);
            }
        });

        // The single-argument overload resets pageId to 1 and marks the call as the first load.
        startTask(PageViewURL.ANNOUNCE_LIST);
        return mLoadedView;
    }

    @Override
    public void startTask(PageViewURL pvu) {
        pageId = 1;
        startTask(pvu, true, false);
    }

    /**
     * Flag pairs used: (true, false) for the first load and retries, (false, true) for pull-down,
     * (false, false) for load-more.
     */
    public void startTask(PageViewURL pvu, final boolean isFirst, final boolean isPull) {
        RequestParams params = new RequestParams();
        params.put("limit", 10);
        // Example: the first load sends limit=10, offset=1; two pull-ups later the request is
        // limit=10, offset=3.
        params.put("offset", pageId);
        TaskMgr.doGet(this, pvu, params, new DjHttpRespHandler(true) {
            @Override
            public void onSuccess(List<? extends BaseViewModel> list) {
                super.onSuccess(list);
                rl_empty.setVisibility(View.GONE);
                // Every success ends the pull animation and drops the spinner before branching, so
                // neither stays visible whichever path follows.
                ptrFrameLayout.refreshComplete();
                rl_annonuce.removeView(loading);
                if (isPull && !isFirst) {
                    // After a refresh, a full page of 10 or more takes the end and blank footers
                    // off and re-enables load-more.
                    if (list.size() >= 10) {
                        lv_announce_act.removeFooterView(listBottom);
                        lv_announce_act.removeFooterView(listBottomBlank);
                        isrefresh = true;
                    }
                    renderResult((List<ActivityItems.Acts>) list);
                } else if (!isPull && !isFirst) {
                    // An empty load-more page adds the end footer, turns pull-up off and returns
                    // without touching the adapter, so the rows already shown stay.
                    if (list != null && list.size() != 0) {
                        renderResult((List<ActivityItems.Acts>) list, true);
                    } else {
                        lv_announce_act.addFooterView(listBottom);
                        isrefresh = false;
                        return;
                    }
                } else {
                    // First load or retry; if an adapter already exists, setmDatas replaces its
                    // rows because pageId is 1 here.
                    renderResult((List<ActivityItems.Acts>) list);
                }
            }

            @Override
            public void onNetworkError(Context context, ErrorType error) {
                super.onNetworkError(context, error);
                // Only load-more moved pageId, so only it is rolled back: a failed request for
                // page 3 leaves pageId at 2, and the next pull-up asks for 3 again.
                if (!isPull && !isFirst) pageId--;
                defaultView();
                rl_empty.addView(getErrowView());
            }

            @Override
            public void onServerError() {
                super.onServerError();
                if (!isPull && !isFirst) pageId--;
                defaultView();
                rl_empty.addView(getServerErrowView());
            }
        });
    }

    /**
     * 错误默认界面
     */
    private void defaultView() {
        // Shared by both error handlers: shows the emptied error area and stops the pull animation
        // and spinner; the caller then adds its own error view.
        rl_empty.setVisibility(View.VISIBLE);
        rl_empty.removeAllViews();
        ptrFrameLayout.refreshComplete();
        rl_annonuce.removeView(loading);
    }


    @Override
    public void onServiceWork(View v) {
        super.onServiceWork(v);
        rl_empty.setVisibility(View.GONE);
        // Retry hooks from the error views: hide the error area, put the spinner back and reload
        // from page 1 through the single-argument startTask.
        rl_annonuce.addView(loading);
        startTask(PageViewURL.ANNOUNCE_LIST);
    }

    @Override
    protected void onNetWork(View v) {
        super.onNetWork(v);
        rl_empty.setVisibility(View.GONE);
        rl_annonuce.addView(loading);
        startTask(PageViewURL.ANNOUNCE_LIST);
    }

    protected void renderResult(List<ActivityItems.Acts> list) {
        renderResult(list, false);
    }

    /**
     * With no adapter yet, an empty list shows the no-data view and turns pull-up off. Otherwise
     * it creates the adapter, and fewer than ten rows (say 7) also add the blank footer and turn
     * pull-up off. With an adapter, a short load-more page (say 4 rows) adds the end footer and
     * turns pull-up off. The list then goes to setmDatas before the list view is notified.
     */
    protected void renderResult(List<ActivityItems.Acts> list, boolean loadmore) {
        if (actAdapter == null) {
            if (list == null || list.size() == 0) {
                rl_empty.setVisibility(View.VISIBLE);
                rl_empty.removeAllViews();
                rl_empty.addView(UIUtils.getBikeNoDataView(R.drawable.inform_empty_icon, getString(R.string.no_data_announcement), 0));
                isrefresh =false;
            } else {
                actAdapter = new ActsAdapter(lv_announce_act, list);
                lv_announce_act.setAdapter(actAdapter);
                if (list.size() < 10) {
                    lv_announce_act.addFooterView(listBottomBlank);
                    isrefresh = false;
                }
            }
        } else {
            if (loadmore) {
                if (list.size() < 10) {
                    if (loadmore) {
                        lv_announce_act.addFooterView(listBottom);
                        isrefresh = false;
                    }
                }
            }
            actAdapter.setmDatas(list);
            actAdapter.notifyDataSetChanged();
        }
    }

    class ActsAdapter extends DefaultAdapter<ActivityItems.Acts> {
        public ActsAdapter(ListView mListView, List<ActivityItems.Acts> mDatas) {
            super(mListView, mDatas);
        }

        @Override
        public void setmDatas(List<ActivityItems.Acts> mDatas) {
            // Page 1 replaces the rows outright; any later page appends to the current rows, and
            // nothing is appended when there are none yet.
            if (pageId == 1) {
                this.mDatas = mDatas;
            } else {
                if (this.mDatas != null) {
                    this.mDatas.addAll(mDatas);
                }
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Views are inflated and looked up only for new rows; recycled rows reuse the
            // ViewHolder stored in the tag.
            if (convertView == null) {
                convertView = UIUtils.inflate(R.layout.item_recommend_list_new);
                ViewHolder mHolder = new ViewHolder();
                mHolder.ll_act_lists = (LinearLayout) convertView.findViewById(R.id.ll_act_lists);
                mHolder.tv_act_hui = (FontsTextView) convertView.findViewById(R.id.tv_act_hui);
                mHolder.tv_act_title = (FontsTextView) convertView.findViewById(R.id.tv_act_title);
                mHolder.tv_popularity = (FontsTextView) convertView.findViewById(R.id.tv_popularity);
                mHolder.iv_act_sale = (CustomShapeImageView) convertView.findViewById(R.id.iv_act_sale);
                mHolder.iv_act_state = (FontsTextView) convertView.findViewById(R.id.iv_act_state);
                mHolder.tv_details = (FontsTextView) convertView.findViewById(R.id.tv_details);
                mHolder.tv_details.setVisibility(View.VISIBLE);
                convertView.setTag(mHolder);
            }
            ViewHolder mHolder = (ViewHolder) convertView.getTag();
            final ActivityItems.Acts mActs = getmDatas().get(position);
            mHolder.tv_act_title.setText(mActs.title);
            // Both visibility branches are set because a recycled row may still carry the tag
            // state of an earlier item.
            if (StringUtils.isEmpty(mActs.tag_name)) {
                mHolder.tv_act_hui.setVisibility(View.GONE);
            } else {
                mHolder.tv_act_hui.setVisibility(View.VISIBLE);
                mHolder.tv_act_hui.setText(mActs.tag_name);
            }
            mHolder.tv_popularity.setText(mActs.browse_amounts + " ");
            mHolder.tv_details.setText(mActs.desc);
            Picasso.with(getContext()).load(mActs.cover_url).placeholder(R.drawable.img_loading).into(mHolder.iv_act_sale);
            // The state label shows only when become_state equals the end_activity string; the
            // will_activity value and anything else hide it.
            if(getString(R.string.end_activity).equals(mActs.become_state)){
                mHolder.iv_act_state.setVisibility(View.VISIBLE);
                mHolder.iv_act_state.setText(mActs.become_state);
            }else if(getString(R.string.will_activity).equals(mActs.become_state)){
                mHolder.iv_act_state.setVisibility(View.GONE);
            }else{
                mHolder.iv_act_state.setVisibility(View.GONE);
            }

            mHolder.ll_act_lists.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Keys match those AnnounceDetailAct.getBundle reads: the item id, its title,
                    // and "acts" as flags.
                    bundle = new Bundle();
                    bundle.putInt("edconstants.extra.message.what", mActs.id);
                    bundle.putString("title", mActs.title);
                    bundle.putString("flags", "acts");
                    UIUtils.startActivity(AnnouncementActivity.this, AnnounceDetailAct.class, false, bundle);
                }
            });
            return convertView;
        }

        public class ViewHolder {
            public LinearLayout ll_act_lists;
            public FontsTextView tv_act_hui;
            public FontsTextView tv_act_title;
            public FontsTextView tv_popularity;
            public CustomShapeImageView iv_act_sale;
            public FontsTextView iv_act_state;
            public FontsTextView tv_details;
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Paired with onPageEnd in onPause to bound the analytics page span to the foreground
        // time.
        TCAgent.onPageStart(this,"FW_0110_page");
    }

    @Override
    protected void onPause() {
        super.onPause();
        TCAgent.onPageEnd(this,"FW_0110_page");
    }
}
