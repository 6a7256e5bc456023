/*
 * Lists the comments for one parking area in a pull-to-refresh list. The area id comes from the
 * intent extras, and onRefresh and startTask send it to COMMENT_LIST. The response handler ends
 * the refresh animation and passes the rows to rendResult, which sorts them newest first and feeds
 * CommentAdapter. Empty, network-error and server-error outcomes each swap in a different empty
 * view. CommentAdapter shows the comments one page at a time and grows the visible list on
 * load-more, and each row can hold a photo grid that opens CommentImageAct. A right swipe caught
 * by InterceptorFrame closes the screen, and result code 200 from another screen reloads the list.
 */
package com.alterex.eagle.comment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RatingBar;

import com.alterex.eagle.model.BaseViewModel;
import com.pelnodor.utils.CDLog;
import com.pelnodor.utils.ErrorType;
import com.pelnodor.utils.ResUtils;
import com.alterex.eagle.PageViewURL;
import com.alterex.eagle.R;
import com.alterex.eagle.base.BaseActivity;
import com.alterex.eagle.base.DBaseAdapter;
import com.alterex.eagle.base.DefaultAdapter;
import com.alterex.eagle.http.ImageLoader;
import com.alterex.eagle.model.CommentItems;
import com.alterex.eagle.pulltorefresh.PullToRefreshLayout;
import com.alterex.eagle.pulltorefresh.pullableview.PullableListView;
import com.alterex.eagle.task.DjHttpRespHandler;
import com.alterex.eagle.task.TaskMgr;
import com.alterex.eagle.tools.UIHelper;
import com.alterex.eagle.tools.UIUtils;
import com.alterex.eagle.view.FontsTextView;
import com.alterex.eagle.view.InterceptorFrame;
import com.alterex.eagle.view.LoadingPage;
import com.alterex.eagle.view.WrapGridView;
import com.loopj.android.http.RequestParams;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

@SuppressWarnings("rawtypes")
public class CommentListAct extends BaseActivity implements InterceptorFrame.OrientationListener,
        PullToRefreshLayout.OnRefreshListener {

    /**
     * Sent as parking_area_id; stays 0 when the intent has no extras, because getParkId only logs.
     */
    private int parkId;
    private CommentAdapter mCommAdapter;
    private PullableListView commentList;
    private PullToRefreshLayout pullToRefreshLayout;
    /**
     * Request start time, captured in startTask and shown later by onRefreshTime.
     */
    private String formatTime;
    /**
     * No-data view built once in initView and shown when the server returns no comments.
     */
    private View mEmpty;


    @Override
    public void getBundle() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // getInt returns 0 if the key is absent, so a bundle without this key also queries
            // area 0.
            parkId = extras.getInt("edconstants.extra.message.what");
        } else {
            getParkId();
        }
        super.getBundle();
    }

    /**
     * Reads the parts of a deep-link URI and logs them; no field is assigned.
     */
    private void getParkId() {
        Uri uri = getIntent().getData();
        if (uri != null) {
            String host = uri.getHost();
            String dataString = getIntent().getDataString();
            String id = uri.getQueryParameter("d");
            String path = uri.getPath();

            String path1 = uri.getEncodedPath();
            String queryString = uri.getQuery();
            CDLog.e("host:" + host);
            CDLog.e("dataString:" + dataString);
            CDLog.e("id:" + id);
            CDLog.e("path:" + path);
            CDLog.e("path1:" + path1);
            CDLog.e("queryString:" + queryString);
        }
    }

    @Override
    protected LoadingPage.LoadResult load() {
        // Reports success at once; the real fetch starts asynchronously from initView through
        // onRefresh.
        return LoadingPage.LoadResult.SUCCEED;
    }

    @Override
    public int getLayout() {
        return R.layout.activity_comment_list;
    }

    @Override
    public View initView(View mLoadedView) {
        assignEvent(R.drawable.back_icon, R.string.mine_comm, getString(R.string.comment));
        mEmpty = getEmptyView(R.layout.no_data_comment);
        commentList = (PullableListView) mLoadedView.findViewById(R.id.lv_comment_list);
        // The loading view stands in as the empty view until the first response replaces it.
        commentList.setEmptyView(mLoading);
        commentList.getListView().setDividerHeight(UIUtils.dip2px(10));
        pullToRefreshLayout = (PullToRefreshLayout) mLoadedView.findViewById(R.id.rl_comm_parent);
        pullToRefreshLayout.setOnRefreshListener(this);
        // Passing null makes the response handler skip refreshFinish, since no pull gesture
        // started this first load.
        onRefresh(null);
        // Wraps the loaded view so that horizontal swipes over the list reach onScrollOrientation.
        InterceptorFrame frame = new InterceptorFrame(UIUtils.getContext());
        frame.addInterceptorView(commentList.getRootView(), 12);
        frame.addView(mLoadedView);
        frame.setOrientationListener(this);
        return frame;
    }

    @Override
    protected void onNetWork(View v) {
        // Retry from the error view: shows loading again, then refetches.
        commentList.setEmptyView(mLoading);
        startTask(PageViewURL.COMMENT_LIST, pullToRefreshLayout);
    }

    @Override
    public void onScrollOrientation(int orientation) {
        switch (orientation) {
            case InterceptorFrame.ORIENTATION_RIGHT:
                this.finish();
                break;

            default:
                break;
        }
    }

    public void startTask(PageViewURL pvu, final PullToRefreshLayout pullToRefreshLayout) {
        formatTime = UIUtils.getCurrTimeStr();
        RequestParams params = new RequestParams();
        params.put("parking_area_id", parkId);
        // Each callback of this handler picks which empty view the list falls back to.
        TaskMgr.doGet(this, pvu, params, new DjHttpRespHandler(true) {

            @Override
            public void onSuccess(List<? extends BaseViewModel> list) {
                super.onSuccess(list);
                if (pullToRefreshLayout != null) {
                    pullToRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
                }
                rendResult(list);
                // Scrolls back to the top after a reload that brought rows.
                if (list != null && list.size() > 0) {
                    commentList.setSelection(0);
                }
            }

            @Override
            public void onNetworkError(Context context, ErrorType error) {
                super.onNetworkError(context, error);
                if (pullToRefreshLayout != null) {
                    pullToRefreshLayout.refreshFinish(PullToRefreshLayout.FAIL);
                }
                commentList.setEmptyView(getErrowView());
            }

            @Override
            public void onFailure(Throwable ex) {
                super.onFailure(ex);
                commentList.setEmptyView(getErrowView());
            }

            @Override
            public void onServerError() {
                super.onServerError();
                if (pullToRefreshLayout != null) {
                    pullToRefreshLayout.refreshFinish(PullToRefreshLayout.FAIL);
                }
                commentList.setEmptyView(getServerErrowView());
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the result code is checked; any returning activity that reports 200 triggers a
        // reload, whatever its request code.
        switch (resultCode) {
            case 200:
                onRefresh(pullToRefreshLayout);
                break;

            default:
                break;
        }
    }

    @Override
    public void rendResult(List<? extends BaseViewModel> result) {
        // With no rows only the empty view changes, and an existing adapter keeps its earlier
        // data.
        if (result == null || result.size() == 0) {
            commentList.setEmptyView(mEmpty);
        } else {
            // Unchecked cast that relies on the handler delivering CommentItems.Comment elements.
            List<CommentItems.Comment> comments = (List<CommentItems.Comment>) result;
            sortComments(comments);
            // The first non-empty result creates the adapter; later results go through setmDatas,
            // which resets paging.
            if (mCommAdapter == null) {
                mCommAdapter = new CommentAdapter(commentList, comments);
                commentList.setAdapter(mCommAdapter);
            } else {
                mCommAdapter.setmDatas(comments);
                mCommAdapter.notifyDataSetChanged();
                commentList.notifyUI();
                pullToRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
            }
        }
    }

    private void sortComments(List<CommentItems.Comment> comments) {
        // Newest first: for created_at 100 and 200, compare(100, 200) returns 1, so 100 sorts
        // after 200; equal times return 0.
        Collections.sort(comments, new Comparator<CommentItems.Comment>() {
            @Override
            public int compare(CommentItems.Comment lhs, CommentItems.Comment rhs) {
                // newest first
                if (lhs.created_at == rhs.created_at) {
                    return 0;
                }
                return lhs.created_at < rhs.created_at ? 1 : -1;
            }
        });
    }

    @Override
    protected void onEmpty(View v) {
        //去写评论
        if (!UIHelper.NotAuthClick(v, CommentAct.class, getIntent().getExtras())) {
            ResUtils.skipToActForResult(this, CommentAct.class, getIntent().getExtras(), 11100);
            this.overridePendingTransition(R.anim.push_left_in, R.anim.push_menu_out);
        }
    }

    /**
     * Pages over mDatas; when isPageLoad is true, rows come from mVisibleData, which grows one
     * page per load-more.
     */
    class CommentAdapter extends DefaultAdapter<CommentItems.Comment> {

        public CommentAdapter(PullableListView commentList, List<CommentItems.Comment> mDatas) {
            super(commentList, mDatas);
        }

        @Override
        public int getCount() {
            // Counts whatever getmDatas returns, so the row count matches the pages shown so far.
            return getmDatas().size();
        }

        public void loadNext(final PullToRefreshLayout pullToRefreshLayout) {
            if (mDatas != null && mDatas.size() > 0) {
                int nextIndex = currPage + 1;
                getCurrPageData(nextIndex);
                // While fewer rows are visible than exist, the staged page is appended and
                // currPage advances; otherwise a no-more-data toast is shown.
                if (mVisibleData.size() < mDatas.size()) {
                    mVisibleData.addAll(mPageDatas);
                    currPage++;
                } else {
                    UIUtils.showToastSafe(getString(R.string.no_data_show));
                }
            }
            // Staging is cleared on every call, because getCurrPageData appends to it without
            // clearing.
            mPageDatas.clear();
            notifyDataSetChanged();
            // Always ends the load-more animation, even when nothing was added.
            pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
        }

        protected List<CommentItems.Comment> getCurrPageData(int nextIndex) {
            // Collects items from currPage*offset up to, but not including, offset*nextIndex, or
            // up to the list end; e.g. offset 10, currPage 1, nextIndex 2 gives indices 10 to 19.
            for (int i = currPage * getOffset(); i < mDatas.size(); i++) {
                if (getOffset() * nextIndex == i) {
                    break;
                }
                mPageDatas.add(mDatas.get(i));
            }
            return mPageDatas;
        }

        @Override
        public List<CommentItems.Comment> getmDatas() {
            return isPageLoad() ? mVisibleData : mDatas;
        }

        @Override
        public void setmDatas(List<CommentItems.Comment> mDatas) {
            // Replacing the data resets paging: currPage returns to 0 and the visible list is
            // emptied before the first page is staged.
            this.mDatas = mDatas;
            currPage = 0;
            mVisibleData.clear();
            if (mDatas != null && mDatas.size() > 0) {
                getCurrPageData(1);
                // With offset 10, 25 comments stage 10 rows and currPage becomes 1; 7 comments
                // stage all 7 and currPage stays 0, so the next loadNext finds 7 visible of 7 and
                // shows the toast.
                if (mPageDatas.size() < mDatas.size()) {
                    currPage++;
                }
            }
            mVisibleData.addAll(mPageDatas);
            mPageDatas.clear();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates a fresh row each time, ignoring convertView, so each row's click listener
            // holds its own comment.
            final View itemView = UIUtils.inflate(R.layout.comment_list_item);
            RatingBar rt_info_score = (RatingBar) itemView.findViewById(R.id.rt_info_score);
            RatingBar rt_enter_score = (RatingBar) itemView.findViewById(R.id.rt_enter_score);
            RatingBar rt_navi_score = (RatingBar) itemView.findViewById(R.id.rt_navi_score);
            FontsTextView et_comm_content = (FontsTextView) itemView.findViewById(R.id.et_comm_content);
            FontsTextView tv_comment_name = (FontsTextView) itemView.findViewById(R.id.tv_comment_name);
            FontsTextView tv_comment_time = (FontsTextView) itemView.findViewById(R.id.tv_comment_time);
            WrapGridView gv_comment_pics = (WrapGridView) itemView.findViewById(R.id.gv_comment_pics);
            // Indexes the visible pages, not necessarily the full list.
            final CommentItems.Comment comment = getmDatas().get(position);
            rt_info_score.setRating(comment.information_score);
            rt_enter_score.setRating(comment.entrance_score);
            rt_navi_score.setRating(comment.navigation_score);
            //gridview和imageView搭配使用
            if (comment.message_photos != null && comment.message_photos.size() > 0) {
                gv_comment_pics.setVisibility(View.VISIBLE);
                CommPicsAdapter picsAdapter = new CommPicsAdapter(gv_comment_pics, comment.message_photos);
                gv_comment_pics.setAdapter(picsAdapter);
                gv_comment_pics.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        Bundle extras = new Bundle();
                        // This position is the photo's index in the grid, which shadows the row
                        // position.
                        extras.putInt("position", position);
                        extras.putSerializable("edconstants.extra.arround", comment);
                        Intent intent = new Intent(mBaseAct, CommentImageAct.class);
                        intent.putExtras(extras);
                        mBaseAct.startActivity(intent);
                    }
                });
            } else {
                gv_comment_pics.setVisibility(View.GONE);
            }
            et_comm_content.setText(comment.content);
            // Reads sender directly, so each comment must carry a non-null sender.
            tv_comment_name.setText(comment.sender.nick_name);
            tv_comment_time.setText(UIUtils.getTime(comment.created_at));
            return itemView;
        }
    }


    /**
     * Builds one new view per photo and loads its small_url into the ImageView.
     */
    public class CommPicsAdapter extends DBaseAdapter<CommentItems.Comment.CommPic> {

        public CommPicsAdapter(GridView mGridView, List<CommentItems.Comment.CommPic> mDatas) {
            super(mGridView, mDatas);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = UIUtils.inflate(R.layout.view_comment_pic);
            String imgUrl = getmDatas().get(position).small_url;
            ImageView iv_comm_pic = (ImageView) view.findViewById(R.id.iv_comm_pic);
            iv_comm_pic.setTag(imgUrl);
            ImageLoader.load(iv_comm_pic, imgUrl);
            return view;
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            // A click on gl_right goes to the same write-comment flow as onEmpty.
            case R.id.gl_right:
                onEmpty(v);
                break;
            default:
                break;
        }
    }

    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        startTask(PageViewURL.COMMENT_LIST, pullToRefreshLayout);
    }


    @Override
    public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
        // Pages in the next batch after a 1000 ms delay on the view's thread; nothing runs until
        // an adapter exists, that is, until one non-empty load has arrived.
        pullToRefreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mCommAdapter != null) {
                    mCommAdapter.loadNext(pullToRefreshLayout);
                }
            }
        }, 1000);
    }

    @Override
    public void onRefreshTime(PullToRefreshLayout pullToRefreshLayout) {
        // Shows the time captured when the last request started.
        pullToRefreshLayout.setRefreshTime(formatTime);
    }
}
