/*
 * Shows a paged list of announcements, ten items per request, with pull-down refresh and pull-up
 * load-more. onCreateView inflates the layout once and reuses it, and onActivityCreated runs
 * initView only on the first pass; initView wires the pull handler and fires the first request.
 * startTask sends the page number and routes each response by its isFirst/isPull flags into
 * renderResult, which either builds a new adapter for page 1 or appends later pages. The pageId
 * counter and the isrefresh flag are shared by the pull handler, the callbacks and renderResult,
 * and together decide which page comes next and whether load-more is still allowed.
 */
package com.alterex.eagle.personal.message;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.alterex.eagle.PageViewURL;
import com.alterex.eagle.R;
import com.alterex.eagle.adapter.personal.AnnounceAdapter;
import com.alterex.eagle.base.NewBaseFragment;
import com.pelnodor.utils.ErrorType;
import com.alterex.eagle.http.task.DjHttpRespHandler;
import com.alterex.eagle.http.task.TaskMgr;
import com.alterex.eagle.model.ActivityItems;
import com.alterex.eagle.model.BaseViewModel;
import com.alterex.eagle.tools.UIUtils;
import com.alterex.eagle.tools.ViewUtils;
import com.loopj.android.http.RequestParams;

import in.srain.cube.views.ptr.PtrDefaultHandler2;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.header.MaterialHeader;

import java.util.List;

public class AnnouncementFragment extends NewBaseFragment {
    /**
     * Page number, starting at 1; reset to 1 for first loads and refreshes, raised before each
     * load-more and lowered again when that request fails.
     */
    private int pageId=1;
    private View view;
    private Bundle bundle;
    private ListView lv_announce_act;
    private RelativeLayout rl_annonuce;
    private PtrFrameLayout ptrFrameLayout;
    private View  listBottom,listBottomBlank,loading;
    private RelativeLayout  rl_empty;
    private AnnounceAdapter actAdapter;
    /**
     * Gates pull-up in checkCanDoLoadMore; turned off when a page returns fewer than 10 items or
     * nothing, and back on when a refresh returns a full page.
     */
    private boolean isrefresh=true;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // A cached view is detached from its old parent before being returned, since a view can
        // have only one parent; otherwise it is inflated once here.
        if(view!=null){
            ViewGroup parent=(ViewGroup)view.getParent();
            if(parent!=null){
                parent.removeView(view);
            }
        }else{
            view = inflater.inflate(R.layout.fragment_activity, null);
        }
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // ptrFrameLayout is assigned only in initView, so a reused view skips setup and keeps its
        // list, adapter and listeners.
        if(ptrFrameLayout==null){
            initView();
        }
    }

    private void initView() {
        listBottom = UIUtils.inflate(R.layout.list_bottom);
        listBottomBlank = UIUtils.inflate(R.layout.list_bottom_blank);
        lv_announce_act=(ListView) view.
                findViewById(R.id.lv_announce_act);
        rl_annonuce=(RelativeLayout)view.findViewById(R.id.ll_activity);
        rl_empty=(RelativeLayout) view.findViewById(R.id.rl_empty);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
                RelativeLayout.LayoutParams.FILL_PARENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        loading=ViewUtils.getLoadingView();
        rl_annonuce.addView(loading, params);
        ptrFrameLayout = (PtrFrameLayout) view.findViewById(R.id.rl_act_parent);
        MaterialHeader header = UIUtils.getMdRefreshView(getActivity(),ptrFrameLayout);
        ptrFrameLayout.setHeaderView(header);
        ptrFrameLayout.addPtrUIHandler(header);
        MaterialHeader footer=UIUtils.getMdRefreshView(getActivity(),ptrFrameLayout);
        ptrFrameLayout.setFooterView(footer);
        ptrFrameLayout.addPtrUIHandler(footer);
        ptrFrameLayout.setKeepHeaderWhenRefresh(true);
        ptrFrameLayout.disableWhenHorizontalMove(true);
        ptrFrameLayout.setPtrHandler(new PtrDefaultHandler2() {
            /**
             * 加载更多
             */
            @Override
            public void onLoadMoreBegin(PtrFrameLayout frame) {
                // Asks for the next page; e.g. after the first page, pageId goes from 1 to 2 and
                // offset=2 is sent.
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
                // Pull-up is refused outright once isrefresh is false, even if the list could
                // still scroll.
                return isrefresh?PtrDefaultHandler2.checkContentCanBePulledUp(frame, content, footer):false;
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                return PtrDefaultHandler2.checkContentCanBePulledDown(frame, content, header);
            }
        });
        startTask(PageViewURL.ANNOUNCE_LIST,true,false);
    }

    /**
     * 请求
     */
    public void startTask(PageViewURL pvu, final boolean isFirst, final boolean isPull){
        if (isFirst) pageId = 1;
        RequestParams params = new RequestParams();
        // The page size is fixed at 10, matching the size checks in the callbacks and in
        // renderResult; pageId is sent under the offset key.
        params.put("limit", 10);
        params.put("offset", pageId);
        TaskMgr.doGet(getActivity(), pvu, params,
                new DjHttpRespHandler(true) {
                    @Override
                    public void onSuccess(List<? extends BaseViewModel> list) {
                        super.onSuccess(list);
                        rl_empty.setVisibility(View.GONE);
                        ptrFrameLayout.refreshComplete();
                        // Every success path hides the error panel, ends the pull animation and
                        // removes the loading view before rendering.
                        rl_annonuce.removeView(loading);
                        // A pull-down refresh (isPull and not isFirst) reloads page 1. A full page
                        // of 10 takes the "no more" footer off and re-enables load-more; the blank
                        // footer comes off, as renderResult adds it again for a short page.
                        if(isPull && !isFirst){
                            if(list.size()>=10){
                                lv_announce_act.removeFooterView(listBottom);
                                isrefresh=true;
                            }
                            lv_announce_act.removeFooterView(listBottomBlank);
                            renderResult((List<ActivityItems.Acts>) list, false);
                        }else if(!isPull && !isFirst){
                            // A load-more page with items is appended; an empty or null page
                            // instead adds the no-more footer and stops load-more, leaving pageId
                            // at the page that was requested.
                            if(list!=null&&list.size()!=0){
                                renderResult((List<ActivityItems.Acts>) list, true);
                            }else{
                                lv_announce_act.addFooterView(listBottom);
                                isrefresh=false;
                            }
                        }else{
                            renderResult((List<ActivityItems.Acts>) list, false);
                        }
                    }

                    @Override
                    public void onNetworkError(Context context, ErrorType errorType) {
                        super.onNetworkError(context, errorType);
                        // Only a failed load-more undoes its increment, so the next pull-up asks
                        // for the same page again; e.g. pageId 3 fails and drops back to 2.
                        if(!isPull && !isFirst) pageId--;
                        defaultView();
                        rl_empty.addView(getErrowView());
                    }

                    @Override
                    public void onServerError() {
                        super.onServerError();
                        if(!isPull && !isFirst) pageId--;
                        defaultView();
                        rl_empty.addView(getServerErrowView());
                    }
                });
    }

    /**
     * Shared error cleanup: shows rl_empty after clearing what it held, stops the pull animation
     * and removes the loading view, so the caller can add a single error view.
     */
    private void defaultView() {
        rl_empty.setVisibility(View.VISIBLE);
        rl_empty.removeAllViews();
        ptrFrameLayout.refreshComplete();
        rl_annonuce.removeView(loading);
    }

    @Override
    public void onServiceWork(View v) {
        super.onServiceWork(v);
        rl_empty.setVisibility(View.GONE);
        // Retries from page 1 like the first load, adding back the loading view that defaultView
        // removed.
        rl_annonuce.addView(loading);
        startTask(PageViewURL.ANNOUNCE_LIST,true,false);
    }

    @Override
    protected void onNetWork(View v) {
        super.onNetWork(v);
        rl_empty.setVisibility(View.GONE);
        rl_annonuce.addView(loading);
        startTask(PageViewURL.ANNOUNCE_LIST,true,false);
    }

    protected void renderResult(List<ActivityItems.Acts> list,boolean loadmore) {
        // Appends only when an adapter exists and pageId is past 1; page 1, or no adapter yet,
        // takes the else branch, which builds a new adapter or shows the no-data view.
        if(actAdapter!=null&&pageId!=1){
            // A short load-more page, e.g. 7 items on page 3, is taken as the last one: the
            // no-more footer is added and load-more stops, and the items are still appended.
            if(loadmore&&list.size()<10&&loadmore){
                lv_announce_act.addFooterView(listBottom);
                isrefresh=false;
            }
            actAdapter.addAll(list);
        }else{
            // An empty first page shows the no-data view in rl_empty and disables load-more.
            if(list==null||list.size()==0 ){
                rl_empty.setVisibility(View.VISIBLE);
                rl_empty.removeAllViews();
                rl_empty.addView(UIUtils.getBikeNoDataView(R.drawable.gonggao_tub, getString(R.string.no_data_announcement),0));
                isrefresh=false;
            }else{
                actAdapter = new AnnounceAdapter(list,getActivity());
                lv_announce_act.setAdapter(actAdapter);
                // Fewer than 10 items on page 1 means nothing more to fetch, so the blank footer
                // is added and load-more is turned off.
                if(list.size()<10){
                    lv_announce_act.addFooterView(listBottomBlank);
                    isrefresh=false;
                }
            }
        }

    }
}
