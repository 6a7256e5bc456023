/*
 * Shows one parking area's comments as a paged, pull-to-refresh list, loading 10 per request
 * through TaskMgr.doGet with the area id taken from the launching intent. The pageId field is
 * shared state: pull-down resets it to 1, pull-up increments it, and a failed pull-up rolls it
 * back. CommentAdapter.setmDatas reads pageId to decide whether to replace or append rows. The
 * isrefresh flag gates further pull-ups once a short or empty page arrives. Error callbacks swap
 * in error views, and the comment button leads either to login or to CommentAct, whose result code
 * 200 triggers a reload from page 1.
 */
package com.alterex.eagle.adapter.comment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alterex.eagle.PageViewURL;
import com.alterex.eagle.R;
import com.alterex.eagle.account.LoginActivity;
import com.alterex.eagle.base.BaseActivity;
import com.alterex.eagle.base.DBaseAdapter;
import com.alterex.eagle.base.DefaultAdapter;
import com.alterex.eagle.comment.CommentAct;
import com.alterex.eagle.comment.CommentImageAct;
import com.pelnodor.utils.ErrorType;
import com.pelnodor.utils.ResUtils;
import com.alterex.eagle.http.task.DjHttpRespHandler;
import com.alterex.eagle.http.task.TaskMgr;
import com.alterex.eagle.model.BaseViewModel;
import com.alterex.eagle.model.CommentItems;
import com.alterex.eagle.tools.SPUtils;
import com.alterex.eagle.tools.UIHelper;
import com.alterex.eagle.tools.UIUtils;
import com.alterex.eagle.tools.UserUtils;
import com.alterex.eagle.view.CustomShapeImageView;
import com.alterex.eagle.view.FontsTextView;
import com.alterex.eagle.view.LoadingPage;
import com.alterex.eagle.view.WrapGridView;
import com.loopj.android.http.RequestParams;
import com.squareup.picasso.Picasso;
import com.tendcloud.tenddata.TCAgent;

import in.srain.cube.views.ptr.PtrDefaultHandler2;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.header.MaterialHeader;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The content layout is built in initView, which also issues the first request, so load() can
 * report success without fetching anything.
 */
public class CommentListAct extends BaseActivity {

    private ListView commentList;
    private CommentAdapter mCommAdapter;
    private View mEmpty;
    private PtrFrameLayout ptrFrameLayout;
    /**
     * Gates pull-up loading: true while more pages may exist, set false once a page with fewer
     * than 10 items or an empty page is seen.
     */
    private boolean isrefresh = true;
    /**
     * 1-based page counter sent as the offset parameter; the adapter also reads it to decide
     * between replacing and appending.
     */
    private int pageId = 1;
    private View listBottom;
    private int parkId;
    private RelativeLayout rl_comment_list,rl_empty;
    private Button btn_comment;
    private String park_name;

    /**
     * Reads the area id and name before the view is built, so startTask already has parkId;
     * without extras parkId stays 0 and park_name stays null.
     */
    @Override
    public void getBundle() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            parkId = bundle.getInt("edconstants.extra.message.what");
            park_name = getIntent().getExtras().getString("park_name");
        }
        super.getBundle();
    }

    @Override
    protected LoadingPage.LoadResult load() {
        return LoadingPage.LoadResult.SUCCEED;
    }

    @Override
    public int getLayout() {
        return R.layout.activity_comment_list;
    }

    @Override
    public View initView(View mLoadedView) {
        assignEvent(R.drawable.back_more_btn_nav, 0, getResources().getString(R.string.comment_list));
        listBottom = UIUtils.inflate(R.layout.list_bottom);
        mEmpty = getEmptyView(R.layout.no_data_comment);
        rl_comment_list = (RelativeLayout) mLoadedView.findViewById(R.id.rl_comment_list);
        rl_empty = (RelativeLayout) mLoadedView.findViewById(R.id.rl_empty);

        commentList = (ListView) mLoadedView.findViewById(R.id.lv_comment_list);
        btn_comment = (Button) mLoadedView.findViewById(R.id.btn_comment);
        btn_comment.setOnClickListener(CommentListAct.this);

        // mLoading is shown both as the list's empty view and as a centered child of
        // rl_comment_list; every success or error path removes it again from the layout.
        commentList.setEmptyView(mLoading); // 从服务器加载前显示加载圆圈
        commentList.setDividerHeight(UIUtils.dip2px(0.33));
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        rl_comment_list.addView(mLoading, params);

        ptrFrameLayout = (PtrFrameLayout) mLoadedView.findViewById(R.id.rl_comm_parent);
        MaterialHeader header = UIUtils.getMdRefreshView(this, ptrFrameLayout);
        ptrFrameLayout.setHeaderView(header);
        ptrFrameLayout.addPtrUIHandler(header);

        MaterialHeader footer = UIUtils.getMdRefreshView(this, ptrFrameLayout);
        ptrFrameLayout.setFooterView(footer);
        ptrFrameLayout.addPtrUIHandler(footer);

        // Header and footer are separate MaterialHeader instances, so pull-down (refresh) and
        // pull-up (load more) each get their own indicator.
        ptrFrameLayout.setKeepHeaderWhenRefresh(true);
        ptrFrameLayout.disableWhenHorizontalMove(true);
        ptrFrameLayout.setPtrHandler(new PtrDefaultHandler2() {

            // 上拉加载更多
            @Override
            public void onLoadMoreBegin(PtrFrameLayout frame) {
                // Advances before the request so the request asks for the next page; the error
                // handlers undo this increment when the load fails.
                pageId++;
                startTask(PageViewURL.COMMENT_LIST, false, false);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Resetting to 1 also makes CommentAdapter.setmDatas replace the list instead of
                // appending to it.
                pageId = 1;
                startTask(PageViewURL.COMMENT_LIST, false, true);
            }

            @Override
            public boolean checkCanDoLoadMore(PtrFrameLayout frame, View content, View footer) {
                // Once isrefresh is false, pull-up is refused even if the content could scroll
                // further.
                return isrefresh ? PtrDefaultHandler2.checkContentCanBePulledUp(frame, content, footer) : false;
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                return PtrDefaultHandler2.checkContentCanBePulledDown(frame, content, header);
            }
        });
        // First load uses isFirst=true and isPull=false, so any non-empty result goes straight to
        // rendResult.
        startTask(PageViewURL.COMMENT_LIST,true, false);
        return mLoadedView;
    }

    /**
     * Retry after a network error: restores the list state and reloads from page 1.
     */
    @Override
    protected void onNetWork(View v) {
        btn_comment.setVisibility(View.VISIBLE);
        rl_empty.setVisibility(View.GONE);
        rl_comment_list.addView(mLoading);
        pageId = 1;
        startTask(PageViewURL.COMMENT_LIST,true, false);
    }

    /**
     * Description 启动获取数据
     */
    public void startTask(PageViewURL pvu,final boolean isFirst,final boolean isPull) {
        // The two flags pick the branch in onSuccess: (true,false) for first load or reload,
        // (false,true) for pull-down refresh, (false,false) for pull-up load more.
        RequestParams params = new RequestParams();
        params.put("parking_area_id", parkId);
        params.put("limit", 10);
        params.put("offset", pageId);
        TaskMgr.doGet(this, pvu, params,
                new DjHttpRespHandler(true) {
                    public void onSuccess(List<? extends com.alterex.eagle.model.BaseViewModel> list) {
                        super.onSuccess(list);
                        rl_comment_list.removeView(mLoading);
                        rl_empty.setVisibility(View.GONE);
                        btn_comment.setVisibility(View.VISIBLE);
                        ptrFrameLayout.refreshComplete();
                        try {
                            // Pull-down refresh: a full page of 10 or more means more data may
                            // follow, so the end-of-list footer is taken off and pull-up is
                            // enabled again.
                            if (isPull && !isFirst) {
                                if (commentList.getFooterViewsCount()>0 && list.size() >= 10) {
                                    commentList.removeFooterView(listBottom);
                                    isrefresh = true;
                                }
                                rendResult(list);
                            } else if (!isPull && !isFirst){
                                if (list == null ||list.size() ==0) {
                                    commentList.addFooterView(listBottom);
                                    isrefresh = false;
                                    return;
                                }else {
                                    rendResult(list);
                                }
                            } else {
                                // First load or reload from page 1.
                                rendResult(list);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onNetworkError(Context context, ErrorType error) {
                        super.onNetworkError(context, error);
                        // Only a pull-up moved pageId forward, so only that case steps it back; a
                        // retry of the same pull-up then asks for the same page again.
                        if (!isFirst && !isPull) pageId--;
                        defaultView();
                        rl_empty.addView(getErrowView());
                    }

                    @Override
                        public void onFailure(Throwable ex) {
                            super.onFailure(ex);
                        if (!isFirst && !isPull) pageId--;
                        defaultView();
                    rl_empty.addView(getErrowView());
                    }

                    @Override
                        public void onServerError() {
                            super.onServerError();
                        if (!isFirst && !isPull) pageId--;
                        defaultView();
                    rl_empty.addView(getServerErrowView());
                    }
                });
    }

    /**
     * Shared by the three error handlers: removes the spinner, hides the comment button, clears
     * any earlier error view so only one is shown, and ends the pull animation.
     */
    private void defaultView() {
        rl_comment_list.removeView(mLoading);
        btn_comment.setVisibility(View.GONE);
        rl_empty.setVisibility(View.VISIBLE);
        rl_empty.removeAllViews();
        ptrFrameLayout.refreshComplete();
    }
    /**
     * Retry after a server error, with the same steps as onNetWork: restores the spinner and
     * button, hides the error area and reloads from page 1.
     */
    @Override
    public void onServiceWork(View v) {
        btn_comment.setVisibility(View.VISIBLE);
        rl_empty.setVisibility(View.GONE);
        rl_comment_list.addView(mLoading);
        pageId = 1;
        startTask(PageViewURL.COMMENT_LIST,true,false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the result code is checked, not the request code; any returning activity that sets
        // 200 makes the list reload from page 1.
        if (resultCode ==200){
            pageId = 1;
            startTask(PageViewURL.COMMENT_LIST,true,false);
        }
    }

    /**
     * Description 渲染页面
     */
    @Override
    public void rendResult(List<? extends BaseViewModel> result) {
        // An empty result leaves the adapter untouched and only sets the empty view; a pull-up
        // never reaches here with an empty page because onSuccess returns first.
        if (result == null || result.size() == 0) {
            commentList.setEmptyView(mEmpty);
            return;
        } else {
            // The unchecked cast assumes the handler parses COMMENT_LIST responses into
            // CommentItems.Comment objects.
            List<CommentItems.Comment> comments = (List<CommentItems.Comment>) result;
            // Each page is sorted on its own before it is stored or appended, so order is
            // newest-first within a page but not merged across pages.
            sortComments(comments);

            if (mCommAdapter == null) {
                mCommAdapter = new CommentAdapter(commentList, comments);
                commentList.setAdapter(mCommAdapter);
                // A first page shorter than 10 means no further pages, so a blank footer is added
                // and pull-up is turned off.
                if (comments.size() < 10) {
                    commentList.addFooterView(UIUtils.inflate(R.layout.list_bottom_blank));
                    isrefresh = false;
                }
            } else {
                // Whether this replaces or appends depends on pageId, checked inside setmDatas.
                mCommAdapter.setmDatas(comments);
                mCommAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Sorts in place by created_at, newest first: for created_at 100 and 200, compare(100, 200)
     * returns 1, so 200 comes first.
     */
    private void sortComments(List<CommentItems.Comment> comments) {
        Collections.sort(comments, new Comparator<CommentItems.Comment>() {
            @Override
            public int compare(CommentItems.Comment lhs, CommentItems.Comment rhs) {
                return lhs.created_at == rhs.created_at ? 0 : (lhs.created_at < rhs.created_at ? 1 : -1);
            }
        });
    }

    /**
     * Binds each comment to a recycled row through ViewHolder; its row list is the adapter's
     * mDatas, which setmDatas either replaces or extends.
     */
    class CommentAdapter extends DefaultAdapter<CommentItems.Comment> {

        public CommentAdapter(ListView commentList, List<CommentItems.Comment> mDatas) {
            super(commentList, mDatas);
        }

        @Override
        public int getCount() {
            return getmDatas().size();
        }

        @Override
        public void setmDatas(List<CommentItems.Comment> mDatas) {
            // Page 1 takes the new list as-is; a later page is appended to the current list, and
            // nothing happens if mDatas is null.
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
            ViewHolder viewHolder;
            // Child views are looked up only when a row is first inflated; recycled rows reuse the
            // holder stored in the tag.
            if (convertView == null) {
                convertView = UIUtils.inflate(R.layout.comment_list_item);
                viewHolder = new ViewHolder();
                viewHolder.ratingBar = (RatingBar) convertView.findViewById(R.id.rating_average_comment_list);
                // 评论内容
                viewHolder.et_comm_content = (FontsTextView) convertView.findViewById(R.id.et_comm_content);
                // 评论人
                viewHolder.tv_comment_name = (FontsTextView) convertView.findViewById(R.id.tv_comment_name);
                //评论时间
                viewHolder.tv_comment_time = (FontsTextView) convertView.findViewById(R.id.tv_comment_time);
                // 评论图片列表
                viewHolder.gv_comment_pics = (WrapGridView) convertView.findViewById(R.id.gv_comment_pics);

                viewHolder.civ_user_img = (CustomShapeImageView) convertView.findViewById(R.id.civ_user_img);
                viewHolder.tv_service_reply = (TextView) convertView.findViewById(R.id.tv_service_reply);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            final CommentItems.Comment comment = getmDatas().get(position);
            // Averages the three scores as a float: entrance 5, information 4, navigation 3 give
            // 12 / 3.0 = 4.0 stars.
            float score = (comment.entrance_score + comment.information_score + comment.navigation_score) / 3.0F;
            viewHolder.ratingBar.setRating(score);
            if (comment.message_photos != null && comment.message_photos.size() > 0) {
                viewHolder.gv_comment_pics.setVisibility(View.VISIBLE);
                // A new picture adapter and click listener are built for every bind, so a recycled
                // row never shows another comment's pictures.
                CommPicsAdapter picsAdapter = new CommPicsAdapter(viewHolder.gv_comment_pics, comment.message_photos);
                viewHolder.gv_comment_pics.setAdapter(picsAdapter);
                viewHolder.gv_comment_pics.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        Bundle bundle = new Bundle();
                        bundle.putInt("position", position);
                        // The whole comment goes to CommentImageAct along with the tapped
                        // picture's position; the inner position shadows the row position.
                        bundle.putSerializable("edconstants.extra.arround", comment);
                        Intent intent = new Intent(mBaseAct, CommentImageAct.class);
                        intent.putExtras(bundle);
                        mBaseAct.startActivity(intent);
                        overridePendingTransition(R.anim.skip_activity_anim_in, R.anim.skip_acticity_anim_out);
                    }
                });
            } else {
                viewHolder.gv_comment_pics.setVisibility(View.GONE);
            }


            viewHolder.et_comm_content.setText(comment.content);
            if (comment.sender != null) {
                viewHolder.tv_comment_name.setText(comment.sender.nick_name);
            } else {
                viewHolder.tv_comment_name.setText("");
            }
            viewHolder.tv_comment_time.setText(UIUtils.getTime(comment.created_at));

            // Cancelling the pending load and clearing the drawable stops an image requested for
            // an earlier comment from landing in this recycled row.
            Picasso.with(CommentListAct.this).cancelRequest(viewHolder.civ_user_img);
            viewHolder.civ_user_img.setImageDrawable(null);
            if (comment.sender != null) {
                if (comment.sender.avatar != null) {
                    Picasso.with(CommentListAct.this).load(comment.sender.avatar.small_url).placeholder(R.drawable.img_loading).into(viewHolder.civ_user_img);
                } else {
                    viewHolder.civ_user_img.setBackgroundResource(R.drawable.default_avatar_bg);
                }
            } else {
                viewHolder.civ_user_img.setBackgroundResource(R.drawable.default_avatar_bg);
            }

            if (comment.reply_content != null) {
                viewHolder.tv_service_reply.setVisibility(View.VISIBLE);
                viewHolder.tv_service_reply.setText(String.format(getResources().getString(R.string.comment_service_reply), comment.reply_content));
            } else {
                // recycled rows must not keep a previous comment's reply
                viewHolder.tv_service_reply.setVisibility(View.GONE);
            }
            return convertView;
        }


        /**
         * Holds one row's child views so getView avoids repeated findViewById calls.
         */
        public class ViewHolder {
            RatingBar ratingBar;
            FontsTextView tv_comment_name;
            FontsTextView et_comm_content;
            FontsTextView tv_comment_time;
            WrapGridView gv_comment_pics;
            CustomShapeImageView civ_user_img;
            TextView tv_service_reply;
        }
    }


    /**
     * Fills a comment's picture grid: each cell gets a fresh view, the small_url stored as the
     * image tag, and a Picasso load of that URL.
     */
    public class CommPicsAdapter extends DBaseAdapter<CommentItems.Comment.CommPic> {

        public CommPicsAdapter(GridView mGridView, List<CommentItems.Comment.CommPic> message_photos) {
            super(mGridView, message_photos);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = UIUtils.inflate(R.layout.view_comment_pic);
            String imgUrl = getmDatas().get(position).small_url;
            ImageView iv_comm_pic = (ImageView) view.findViewById(R.id.iv_comm_pic);
            iv_comm_pic.setTag(imgUrl);
            Picasso.with(mBaseAct).load(imgUrl).into(iv_comm_pic);
            return view;
        }
    }

    /**
     * Called from the comment button. When UserUtils.isAny() is true it opens LoginActivity with
     * the saved phone and a bottom-enter animation. Otherwise, if UIHelper.NotAuthClick handles
     * the click it stops there. If not, it opens CommentAct for a result with request code 11100
     * and the same extras, so that screen gets the same area id.
     */
    @Override
    protected void onEmpty(View v) {
        if (UserUtils.isAny()) {
            Bundle bundleCharge = new Bundle();
            bundleCharge.putString("screen", "screen");
            bundleCharge.putString("phone", SPUtils.getString("userPhone", ""));
            UIUtils.startActivity(this, LoginActivity.class, false, bundleCharge);
            UIUtils.bottomEnter(this);
        } else {
            if (UIHelper.NotAuthClick(v, CommentAct.class, getIntent().getExtras())) {
                return;
            }
            ResUtils.skipToActForResult(this,CommentAct.class,getIntent().getExtras(),11100);
            overridePendingTransition(R.anim.push_left_in, R.anim.push_menu_out);
        }

    }

    /**
     * Calls the base handler first, then handles the nav bar's left button (closes the screen) and
     * the comment button.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.gl_left:
                finish();
                break;
            case R.id.btn_comment:
                onEmpty(v);
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Page start and end are reported in onResume and onPause, so each visible stretch of the
        // screen is recorded once under the same page key.
        TCAgent.onPageStart(this, "ZD_0040_page");
    }

    @Override
    protected void onPause() {
        super.onPause();
        TCAgent.onPageEnd(this, "ZD_0040_page");
    }

}
