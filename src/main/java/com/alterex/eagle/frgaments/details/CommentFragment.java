/*
 * Shows a preview of a park's comments inside the park details screen and reloads it each time the
 * fragment starts. The view is inflated once, then wired up in initView from onActivityCreated.
 * startTask fetches the comment list for parkId, and its HTTP callback swaps a loading view, a
 * network-error view or a server-error view inside ll_parent and shows or hides the list, comment
 * button and "more" link to match. Loaded comments are sorted by created_at and bound through
 * CommentAdapter, whose rows use ViewHolder and a nested CommPicsAdapter for photo grids. Tab
 * visibility is routed to onResume/onPause so page analytics follow the visible page.
 */
package com.alterex.eagle.frgaments.details;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alterex.eagle.PageViewURL;
import com.alterex.eagle.R;
import com.alterex.eagle.account.LoginActivity;
import com.alterex.eagle.adapter.comment.CommentListAct;
import com.alterex.eagle.base.DBaseAdapter;
import com.alterex.eagle.base.NewBaseFragment;
import com.alterex.eagle.comment.CommentAct;
import com.alterex.eagle.comment.CommentImageAct;
import com.pelnodor.utils.ErrorType;
import com.alterex.eagle.details.NewParkDetailsAct;
import com.pelnodor.utils.ResUtils;
import com.alterex.eagle.http.task.DjHttpRespHandler;
import com.alterex.eagle.http.task.TaskMgr;
import com.alterex.eagle.model.BaseViewModel;
import com.alterex.eagle.model.CommentItems;
import com.alterex.eagle.model.ParkBatt;
import com.alterex.eagle.pulltorefresh.PullToRefreshLayout;
import com.alterex.eagle.tools.SPUtils;
import com.alterex.eagle.tools.UIHelper;
import com.alterex.eagle.tools.UIUtils;
import com.alterex.eagle.tools.UserUtils;
import com.alterex.eagle.tools.ViewUtils;
import com.alterex.eagle.view.AnimAlphaTextView;
import com.alterex.eagle.view.CustomShapeImageView;
import com.alterex.eagle.view.FontsTextView;
import com.alterex.eagle.view.VerticalListView;
import com.alterex.eagle.view.WrapGridView;
import com.alterex.eagle.view.change.WrapContentHeightViewPager;
import com.loopj.android.http.RequestParams;
import com.squareup.picasso.Picasso;
import com.tendcloud.tenddata.TCAgent;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

@SuppressLint("ValidFragment")
public class CommentFragment extends NewBaseFragment {
    /**
     * Sent as parking_area_id in every list request and put into the extras of the comment editor
     * and full comment list.
     */
    private int parkId;
    private String bikeOrCar;
    /**
     * Read from the host activity's intent in onActivityCreated; when it is null, the park name
     * comes from parkItemArgo instead.
     */
    private ParkBatt.ParkItem parkItem;
    private View loadingView;
    /**
     * The network-error view and the server-error view are inflated without a parent in initView,
     * and the request callbacks attach them to ll_parent only when needed.
     */
    private View errowView;
    private View serverErrorView;

    private Button btn_comment;
    private VerticalListView comment_list_view;
    private TextView tv_look_more_comment;
    private RelativeLayout rl_bottom;
    private View line_view2;
    private LinearLayout rl_comment;
    private RelativeLayout ll_parent;
    private LinearLayout tv_no_comment;

    private AnimAlphaTextView page_bt;
    private TextView page_bt_er;
    private CommentAdapter mCommAdapter;
    private List<CommentItems.Comment> comments;
    private View commentView;
    private View emptyView;
    /**
     * Square 400dp layout parameters used only when adding loadingView to ll_parent.
     */
    private RelativeLayout.LayoutParams params;
    /**
     * Optional pager; when set, this fragment's root view is registered with it as position 2.
     */
    private WrapContentHeightViewPager vp_main;
    /**
     * When true, onEmpty skips the login branch and goes straight to the comment editor path.
     */
    private boolean isCompany;
    private ParkBatt.ParkItem parkItemArgo;

    /**
     * Leaves vp_main, isCompany and parkItemArgo at their defaults, so no pager registration
     * happens with this constructor.
     */
    public CommentFragment(ParkBatt.ParkItem parkItemArgo, String bikeOrCar) {
        this.parkId = parkItemArgo.id;
        this.bikeOrCar = bikeOrCar;
    }

    public CommentFragment(ParkBatt.ParkItem parkItemArgo, String bikeOrCar, WrapContentHeightViewPager vp_main,
                           boolean isCompany) {
        this.parkId = parkItemArgo.id;
        this.bikeOrCar = bikeOrCar;
        this.vp_main = vp_main;
        this.isCompany = isCompany;
        this.parkItemArgo = parkItemArgo;
    }

    /**
     * Reloads only once initView has run (rl_comment non-null), because startTask uses ll_parent
     * and loadingView, which are still null before that.
     */
    public void setData(ParkBatt.ParkItem parkItemArgo, String bikeOrCar) {
        this.parkId = parkItemArgo.id;
        this.bikeOrCar = bikeOrCar;
        this.parkItemArgo = parkItemArgo;
        if (rl_comment != null) {
            startTask(PageViewURL.COMMENT_LIST, null);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        commentView = inflater.inflate(R.layout.fragment_comment, null);
        if (vp_main != null) {
            // Lets the wrap-content pager measure page 2 against this view's height.
            vp_main.setObjectForPosition(commentView, 2);
        }
        return commentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Requires the host to be NewParkDetailsAct; the parked item is taken from its launch
        // extras under "edconstants.extra".
        parkItem = (ParkBatt.ParkItem) ((NewParkDetailsAct) getActivity()).getIntent().getExtras()
                .getSerializable("edconstants.extra");
        initView();
    }

    private void initView() {
        loadingView = ViewUtils.getLoadingView();
        params = new RelativeLayout.LayoutParams(UIUtils.dip2px(400),
                UIUtils.dip2px(400));
        rl_comment = (LinearLayout) commentView.findViewById(R.id.rl_comment);
        ll_parent = (RelativeLayout) commentView.findViewById(R.id.ll_parent);
        // Each error layout has its own retry button with id page_bt, so each one is looked up
        // inside its own inflated view below.
        errowView = getActivity().getLayoutInflater().inflate(R.layout.loading_page_error, null);
        serverErrorView = getActivity().getLayoutInflater().inflate(R.layout.no_server_error, null);
        btn_comment = (Button) commentView.findViewById(R.id.btn_comment);
        page_bt = (AnimAlphaTextView) serverErrorView.findViewById(R.id.page_bt);
        page_bt_er = (TextView) errowView.findViewById(R.id.page_bt);
        tv_look_more_comment = (TextView) commentView.findViewById(R.id.tv_look_more_comment);
        comment_list_view = (VerticalListView) commentView.findViewById(R.id.comment_list_view);
        line_view2 = commentView.findViewById(R.id.line_view2);
        tv_no_comment = (LinearLayout) commentView.findViewById(R.id.tv_no_comment);
        rl_bottom = (RelativeLayout) commentView.findViewById(R.id.rl_bottom);
        // The comment button uses the same login/editor routing as onEmpty.
        btn_comment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onEmpty(v);
            }
        });
        tv_look_more_comment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds the same extras as onEmpty: park id, bikeOrCar and a park name taken from
                // parkItem or, failing that, parkItemArgo.
                Bundle bundle = new Bundle();
                bundle.putInt("edconstants.extra.message.what", parkId);
                bundle.putString("bikeOrcar", bikeOrCar);
                if (parkItem != null) {
                    bundle.putString("park_name", parkItem.name);
                } else {
                    bundle.putString("park_name", parkItemArgo.name);
                }
                UIUtils.startActivity(getActivity(), CommentListAct.class, false, bundle);
            }
        });
        // Both retry buttons rerun the list request without a pull-to-refresh layout to finish.
        page_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startTask(PageViewURL.COMMENT_LIST, null);
            }
        });
        page_bt_er.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startTask(PageViewURL.COMMENT_LIST, null);
            }
        });
    }
    @Override
    protected void onEmpty(View v) {
        // When UserUtils.isAny() holds and the fragment is not in company mode, the login screen
        // opens with the stored phone number and a bottom-enter animation instead of the editor.
        if (UserUtils.isAny() && !isCompany) {
            Bundle bundleCharge = new Bundle();
            bundleCharge.putString("screen", "screen");
            bundleCharge.putString("phone", SPUtils.getString("userPhone", ""));
            UIUtils.startActivity(getActivity(), LoginActivity.class, false, bundleCharge);
            UIUtils.bottomEnter(getActivity());
        } else {
            // The editor is opened here only when UIHelper.NotAuthClick returns false for this
            // click and the activity's extras.
            if (!UIHelper.NotAuthClick(v, CommentAct.class,
                    ((NewParkDetailsAct) getActivity()).getIntent().getExtras())) {
                Bundle bundle = new Bundle();
                bundle.putInt("edconstants.extra.message.what", parkId);
                bundle.putString("bikeOrcar", bikeOrCar);
                if (parkItem != null) {
                    bundle.putString("park_name", parkItem.name);
                } else {
                    bundle.putString("park_name", parkItemArgo.name);
                }
                // Started for a result with request code 11100, followed by a slide-in transition.
                ResUtils.skipToActForResult(getActivity(), CommentAct.class, bundle,
                        11100);
                getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_menu_out);
            }
        }
    }

    public void startTask(PageViewURL pvu, final PullToRefreshLayout pullToRefreshLayout) {
        // loadingView is one shared instance; removing it from any previous parent first avoids
        // the IllegalStateException addView throws for a view that already has a parent.
        UIUtils.removeParent(loadingView);
        ll_parent.addView(loadingView, params);
        // This local RequestParams shadows the layout-params field, which was already used on the
        // line above.
        RequestParams params = new RequestParams();
        params.put("parking_area_id", parkId);
        TaskMgr.doGet(getActivity(), pvu, params, new DjHttpRespHandler(true) {
            @Override
            public void onSuccess(List<? extends BaseViewModel> results) {
                super.onSuccess(results);
                ll_parent.removeView(loadingView);
                ll_parent.removeView(errowView);
                ll_parent.removeView(serverErrorView);
                comment_list_view.setVisibility(View.VISIBLE);
                btn_comment.setVisibility(View.VISIBLE);
                tv_look_more_comment.setVisibility(View.VISIBLE);
                line_view2.setVisibility(View.VISIBLE);
                // A null or empty result shows the "no comment" block and keeps only the comment
                // button visible.
                if (results == null || results.size() == 0) {
                    hideCommentListAndShowEmptyView();
                } else {
                    showCommentListAndShowEmptyView();
                    rendResult(results);
                    // On success the refresh layout is finished with 0; the failure callbacks
                    // below pass 1.
                    if (pullToRefreshLayout != null){
                        pullToRefreshLayout.refreshFinish(0);
                    }
                }
            }

            @Override
            public void onNetworkError(Context context, ErrorType errorType) {
                super.onNetworkError(context, errorType);
                btn_comment.setVisibility(View.GONE);
                tv_look_more_comment.setVisibility(View.GONE);
                line_view2.setVisibility(View.GONE);
                ll_parent.removeView(loadingView);
                // The minimum height keeps enough room for the error layout once the list is gone.
                rl_comment.setMinimumHeight(UIUtils.dip2px(400));
                // The error view may still be attached from an earlier failed attempt, so it is
                // detached before being added again.
                UIUtils.removeParent(errowView);
                ll_parent.removeView(serverErrorView);
                comment_list_view.setVisibility(View.GONE);
                ll_parent.addView(errowView);
                if (pullToRefreshLayout != null){
                    pullToRefreshLayout.refreshFinish(1);
                }
            }

            @Override
            public void onFailure(Throwable error) {
                super.onFailure(error);
                btn_comment.setVisibility(View.GONE);
                tv_look_more_comment.setVisibility(View.GONE);
                line_view2.setVisibility(View.GONE);
                ll_parent.removeView(loadingView);
                rl_comment.setMinimumHeight(UIUtils.dip2px(400));
                UIUtils.removeParent(errowView);
                ll_parent.removeView(serverErrorView);
                comment_list_view.setVisibility(View.GONE);
                ll_parent.addView(errowView);
                if (pullToRefreshLayout != null){
                    pullToRefreshLayout.refreshFinish(1);
                }
            }

            @Override
            public void onServerError() {
                super.onServerError();
                btn_comment.setVisibility(View.GONE);
                tv_look_more_comment.setVisibility(View.GONE);
                line_view2.setVisibility(View.GONE);
                ll_parent.removeView(loadingView);
                rl_comment.setMinimumHeight(UIUtils.dip2px(400));
                UIUtils.removeParent(serverErrorView);
                ll_parent.removeView(errowView);
                comment_list_view.setVisibility(View.GONE);
                ll_parent.addView(serverErrorView);
                if (pullToRefreshLayout != null){
                    pullToRefreshLayout.refreshFinish(1);
                }
            }
        });
    }


    /**
     * Despite its name, this hides the "no comment" block and shows the list controls.
     */
    private void showCommentListAndShowEmptyView() {
        btn_comment.setVisibility(View.VISIBLE);
        tv_look_more_comment.setVisibility(View.VISIBLE);
        line_view2.setVisibility(View.VISIBLE);
        ll_parent.removeView(loadingView);
        tv_no_comment.setVisibility(View.GONE);
    }

    public void rendResult(List<? extends BaseViewModel> results) {
        // Assumes the comment-list endpoint yields CommentItems.Comment models; the list is then
        // sorted in place.
        comments = (List<CommentItems.Comment>) results;
        sortComments(comments);
        // A new adapter is made on each load, so the preview always reflects the latest sorted
        // list.
        mCommAdapter = new CommentAdapter(getActivity(), comments);
        comment_list_view.setAdapter(mCommAdapter);
        line_view2.setVisibility(View.VISIBLE);
        rl_bottom.setVisibility(View.VISIBLE);
        tv_look_more_comment.setVisibility(View.VISIBLE);
        mCommAdapter.notifyDataSetChanged();
    }

    public void hideCommentListAndShowEmptyView() {
        btn_comment.setVisibility(View.VISIBLE);
        tv_look_more_comment.setVisibility(View.GONE);
        line_view2.setVisibility(View.GONE);
        ll_parent.removeView(loadingView);
        comment_list_view.setVisibility(View.GONE);
        tv_no_comment.setVisibility(View.VISIBLE);
    }

    @Override
    public void onStart() {
        super.onStart();
        startTask(PageViewURL.COMMENT_LIST, null);
    }

    // Newest comments first
    private void sortComments(List<CommentItems.Comment> comments) {
        Collections.sort(comments, new Comparator<CommentItems.Comment>() {
            @Override
            public int compare(CommentItems.Comment lhs, CommentItems.Comment rhs) {
                // Orders by created_at descending: for lhs 100 and rhs 200 it returns 1, so the
                // comment created at 200 comes first.
                return lhs.created_at<rhs.created_at?1:(lhs.created_at==rhs.created_at?0:-1);
            }
        });
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && isResumed()){
            onResume();
        }else if (!isVisibleToUser && isResumed()){
            onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Page timing starts only while visible; onPause ends it in every case.
        if (getUserVisibleHint()){
            TCAgent.onPageStart(getActivity(), "ZD_0032_page");
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        TCAgent.onPageEnd(getActivity(), "ZD_0032_page");
    }

    /**
     * Caches a row's child views once per inflated row; the comment text is capped at two lines
     * with an end ellipsis.
     */
    class ViewHolder {
        private WrapGridView gv_comment_pics;
        private CustomShapeImageView civ_user_img;
        private RatingBar ratingBar;
        private FontsTextView et_comm_content;
        private FontsTextView tv_comment_name;
        private FontsTextView tv_comment_time;
        private TextView tv_service_reply;

        public ViewHolder(View convertView) {
            civ_user_img = (CustomShapeImageView) convertView.findViewById(R.id.civ_user_img);
            ratingBar = (RatingBar) convertView.findViewById(R.id.rating_average_comment_list);
            et_comm_content = (FontsTextView) convertView.findViewById(R.id.et_comm_content);
            tv_comment_name = (FontsTextView) convertView.findViewById(R.id.tv_comment_name);
            tv_comment_time = (FontsTextView) convertView.findViewById(R.id.tv_comment_time);
            gv_comment_pics = (WrapGridView) convertView.findViewById(R.id.gv_comment_pics);
            tv_service_reply = (TextView) convertView.findViewById(R.id.tv_service_reply);
            et_comm_content.setEllipsize(TextUtils.TruncateAt.END);
            et_comm_content.setMaxLines(2);
        }
    }

    /**
     * Feeds one comment's photos into its grid; each cell is inflated fresh, tagged with its
     * small_url, and loaded by Picasso with a placeholder.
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
            Picasso.with(getActivity()).load(imgUrl).placeholder(R.drawable.img_n_bg).into(iv_comm_pic);
            return view;
        }
    }


    /**
     * Binds comments to the preview list; the rows are recycled through ViewHolder tags.
     */
    class CommentAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        private List<CommentItems.Comment> list;

        public CommentAdapter(Context context, List<CommentItems.Comment> list) {
            this.mInflater = LayoutInflater.from(context);
            this.list = list;
        }

        // Only a preview of at most two comments is shown here
        @Override
        public int getCount() {
            return Math.min(2, list.size());
        }

        @Override
        public Object getItem(int position) {
            // Indexes the full list, while getCount limits how many rows the view asks for.
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // The first use of a row inflates it and stores its holder as the tag; later uses
            // reuse that holder.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.comment_list_item, null);
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            final CommentItems.Comment comment = list.get(position);
            // Star rating is the mean of three scores, computed in float: scores 5, 4 and 4 give
            // 13 / 3.0f ≈ 4.33.
            float score = (comment.entrance_score + comment.information_score + comment.navigation_score) / 3.0f;
            viewHolder.ratingBar.setRating(score);
            if (comment.message_photos != null && comment.message_photos.size() > 0) {
                viewHolder.gv_comment_pics.setVisibility(View.VISIBLE);
                // A new grid adapter and click listener are set on each bind, so a recycled row
                // never shows another comment's photos.
                final CommPicsAdapter picsAdapter = new CommPicsAdapter(viewHolder.gv_comment_pics, comment.message_photos);
                viewHolder.gv_comment_pics.setAdapter(picsAdapter);
                viewHolder.gv_comment_pics.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        Bundle bundle = new Bundle();
                        bundle.putInt("position", position);
                        bundle.putSerializable("edconstants.extra.arround", comment);
                        bundle.putSerializable("edconstants.extra", parkItem);
                        Intent intent = new Intent(getActivity(), CommentImageAct.class);
                        intent.putExtras(bundle);
                        getActivity().startActivity(intent);
                        getActivity().overridePendingTransition(R.anim.skip_activity_anim_in, R.anim.skip_acticity_anim_out);
                    }
                });
            } else {
                // Rows without photos hide the grid so a recycled row doesn't show earlier images.
                viewHolder.gv_comment_pics.setVisibility(View.GONE);
            }
            viewHolder.et_comm_content.setText(comment.content);
            // Missing sender or nick name clears the text, so a reused row never keeps an earlier
            // author.
            if (comment.sender != null) {
                if (comment.sender.nick_name != null) {
                    viewHolder.tv_comment_name.setText(comment.sender.nick_name);
                } else {
                    viewHolder.tv_comment_name.setText("");
                }
            } else {
                viewHolder.tv_comment_name.setText("");
            }
            viewHolder.tv_comment_time.setText(UIUtils.getTime(comment.created_at));
            if (comment.sender != null) {
                if (comment.sender.avatar != null) {
                    Picasso.with(getActivity()).load(comment.sender.avatar.small_url).placeholder
                            (R.drawable.img_loading).into(viewHolder.civ_user_img);
                } else {
                    // Cancels any pending avatar load on this recycled view before showing the
                    // default background, so a late image can't replace it.
                    Picasso.with(getActivity()).cancelRequest(viewHolder.civ_user_img);
                    viewHolder.civ_user_img.setImageDrawable(null);
                    viewHolder.civ_user_img.setBackgroundResource(R.drawable.default_avatar_bg);
                }
            } else {
                Picasso.with(getActivity()).cancelRequest(viewHolder.civ_user_img);
                viewHolder.civ_user_img.setImageDrawable(null);
                viewHolder.civ_user_img.setBackgroundResource(R.drawable.default_avatar_bg);
            }
            // The service reply is shown through the comment_service_reply format string only when
            // reply_content is present; otherwise the view is hidden.
            if (comment.reply_content != null){
                viewHolder.tv_service_reply.setVisibility(View.VISIBLE);
                viewHolder.tv_service_reply.setText(String.format(getResources().getString(R.string.comment_service_reply),
                        comment.reply_content));
            } else {
                viewHolder.tv_service_reply.setVisibility(View.GONE);
            }
            return convertView;
        }

    }
}
