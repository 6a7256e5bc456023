/*
 * Shows the signed-in user's charging orders as a paged list, with pull-to-refresh and load-more.
 * Each request goes through startTask to TaskMgr.doGet, asking for pages of 10, and the callback
 * hands the list to renderResult, which fills OrderAdapter. The adapter picks one of four row
 * holders from the order's state and wires each row's details, share and action buttons. The
 * shared pageId is set to 1 by a refresh, raised by load-more and lowered by a failed load-more,
 * and the adapter reads it to choose between replacing and appending. A share popup sits over the
 * list inside an InterceptorFrame, and while it shows it takes every touch and key.
 */
package com.alterex.eagle.personal;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alterex.eagle.model.BaseViewModel;
import com.pelnodor.utils.ErrorType;
import com.google.gson.Gson;
import com.alterex.eagle.PageViewURL;
import com.alterex.eagle.R;
import com.alterex.eagle.account.LoginAct;
import com.alterex.eagle.account.UserUtils;
import com.alterex.eagle.aslide.SlideMenuAct;
import com.alterex.eagle.base.DefaultAdapter;
import com.alterex.eagle.comment.CommentAct;
import com.alterex.eagle.holder.BaseViewHolder;
import com.alterex.eagle.model.ChargeOrders;
import com.alterex.eagle.pulltorefresh.PullToRefreshLayout;
import com.alterex.eagle.pulltorefresh.pullableview.PullableListView;
import com.alterex.eagle.task.DjHttpRespHandler;
import com.alterex.eagle.task.TaskMgr;
import com.alterex.eagle.tools.StringUtils;
import com.alterex.eagle.tools.UIHelper;
import com.alterex.eagle.tools.UIUtils;
import com.alterex.eagle.tools.ViewUtils;
import com.alterex.eagle.view.DiaplayOptionsPop;
import com.alterex.eagle.view.InterceptorFrame;
import com.alterex.eagle.view.LoadingPage;
import com.alterex.eagle.view.PopWindowController;
import com.loopj.android.http.RequestParams;

import java.util.List;

import org.json.JSONObject;

/**
 * Receives scroll-orientation callbacks from the InterceptorFrame and refresh, load-more and
 * refresh-time callbacks from the pull layout. The handler, mLoading, setOrder, showPayDialog and
 * showEndDialog are used here but are not declared in this class, so they are inherited.
 */
public class OrderAct extends BaseOrderAct implements InterceptorFrame.OrientationListener,
        PullToRefreshLayout.OnRefreshListener {

    private PullToRefreshLayout pullToRefreshLayout;
    private InterceptorFrame frame;
    private PopWindowController mPopwindow;
    private View shareView;
    private PullableListView lv_order_list;
    private Intent intent;
    /**
     * Set from the "chargeposition" extra only when that value is above 0; otherwise it stays 0.
     */
    private int mListIndex;
    private boolean isToSlide;
    private String flags;
    /**
     * One-based page number sent as the "offset" parameter. Refresh and restart set it to 1,
     * load-more raises it before the request, and a failed load-more lowers it again.
     */
    private int pageId = 1;
    private OrderAdapter mOrderAdapter;
    /**
     * Time string taken at the start of every startTask, so the refresh header shows when the
     * latest request began.
     */
    private String fomartTime;
    /**
     * Position of the row whose action button was last tapped, or -1 when none is pending.
     * getOrder clears it after one use.
     */
    private int end_click = -1;

    @Override
    protected LoadingPage.LoadResult load() {
        return LoadingPage.LoadResult.SUCCEED;
    }

    @Override
    public void getBundle() {
        // Sends the user to LoginAct and records this class in SKIP_CLASS. On this branch the
        // extras are not read and super.getBundle is not called.
        if (UserUtils.isAny()) {
            UIHelper.SKIP_CLASS = OrderAct.class;
            UIUtils.startActivity(mBaseAct, LoginAct.class, true, null);
        } else {

            Bundle bundle = getIntent().getExtras();
            // The slide flag is read only together with a positive chargeposition, so a bundle
            // without that extra leaves isToSlide false.
            if (bundle != null && bundle.getInt("chargeposition") > 0) {
                mListIndex = bundle.getInt("chargeposition");
                isToSlide = bundle.getBoolean("edconstants.extra.what", false);
            }
            if (bundle != null) {
                flags = bundle.getString("flags");
            }
            super.getBundle();
        }
    }

    @Override
    public int getLayout() {
        return R.layout.activity_order_list;
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 10011 reloads from page 1. It puts the loading view back as the empty view
        // and then takes the pull-refresh path. The null check skips this when initView has not
        // yet created the list.
        if (resultCode == 10011) {
            if (lv_order_list != null) {
                lv_order_list.setEmptyView(mLoading, true);
                onRefresh(pullToRefreshLayout);
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Any new intent delivered to this screen triggers the same page-1 reload as
        // onActivityResult.
        if (lv_order_list != null) {
            lv_order_list.setEmptyView(mLoading, true);
            onRefresh(pullToRefreshLayout);
        }
    }

    @Override
    public View initView(View mLoadedView) {
        super.initView(mLoadedView);
        assignEvent(R.drawable.back_icon, 0, getString(R.string.record_charge));
        pullToRefreshLayout = (PullToRefreshLayout) mLoadedView.findViewById(R.id.rl_order_parent);
        // The loaded layout is wrapped in an InterceptorFrame, and that frame, not mLoadedView, is
        // returned as the content. ll_root is registered with the value 12, and this class
        // receives its orientation callbacks.
        frame = new InterceptorFrame(UIUtils.getContext());
        frame.addInterceptorView(mLoadedView.findViewById(R.id.ll_root), 12);
        frame.addView(mLoadedView);
        frame.setOrientationListener(this);


        // 将分享视图添加到InterceptorFrame上
        shareView = UIUtils.inflate(R.layout.weixin_share_view);
        // The popup controller manages shareView with bottom animation. shareView is also added to
        // the frame as a full-size child, so the popup draws over the list.
        mPopwindow = new PopWindowController(this).init(new DiaplayOptionsPop(shareView,
                PopWindowController.ANIMATION_BOTTOM, true));
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        frame.addView(shareView, params);


        lv_order_list = (PullableListView) mLoadedView.findViewById(R.id.lv_order_list);
        lv_order_list.getListView().setPadding(0, 0, 0, 0);
        pullToRefreshLayout.setOnRefreshListener(this);
        // The loading view stands in as the empty view until the first response swaps in data, an
        // error view or the no-data layout.
        lv_order_list.setEmptyView(mLoading);
        // First load: isFirst is true, so success renders directly and errors only swap the empty
        // view without finishing any pull gesture.
        startTask(PageViewURL.CHARGE_RECODES);
        return frame;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (frame != null) {
            // shareView may still be attached from initView or an earlier resume, and Android
            // refuses to add a view that already has a parent. So it is detached, rebound to a
            // fresh popup and re-added. The frame check limits this to resumes after initView.
            ViewUtils.removeSelfFromParent(shareView);
            mPopwindow.init(new DiaplayOptionsPop(shareView,
                    PopWindowController.ANIMATION_BOTTOM, true));
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);
            frame.addView(shareView, params);
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Reloads from page 1 through the load-more path, so the result replaces the list, and an
        // empty response gives a toast instead of the empty view.
        lv_order_list.setEmptyView(mLoading);
        pageId = 1;
        startTask(PageViewURL.CHARGE_RECODES, false, false);
    }

    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        // Refresh resets to page 1 before requesting, so the adapter's setmDatas replaces the list
        // instead of appending.
        pageId = 1;
        startTask(PageViewURL.CHARGE_RECODES, false, true);
    }

    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
        // The page advances before the request. For example, after pages 1 and 2 have loaded,
        // pageId becomes 3 and the request sends offset=3.
        pageId++;
        startTask(PageViewURL.CHARGE_RECODES, false, false);
    }

    @Override
    public void onRefreshTime(PullToRefreshLayout pullToRefreshLayout) {
        // Shows the time taken at the start of the most recent startTask.
        pullToRefreshLayout.setRefreshTime(fomartTime);
    }

    @Override
    protected void onNetWork(View v) {
        // Retry from the error view runs as a first load. It sends the current pageId, which is
        // not reset here.
        lv_order_list.setEmptyView(mLoading);
        startTask(PageViewURL.CHARGE_RECODES);
    }

    @Override
    protected void onEmpty(View v) {
        // The empty-view action leaves this list for SlideMenuAct.
        UIUtils.startActivity(this, SlideMenuAct.class, true, null);

    }

    @Override
    public void startTask(PageViewURL pvu) {
        // The single-argument form is the first-load mode: isFirst is true and isPull is false.
        startTask(pvu, true, false);
    }

    public void startTask(PageViewURL pvu, final boolean isFirst, final boolean isPull) {
        fomartTime = UIUtils.getCurrTimeStr();
        RequestParams params = new RequestParams();
        params.put("limit", 10);
        // "offset" carries the page number, not an item count. Page 3 sends offset=3 with
        // limit=10.
        params.put("offset", pageId);
        // Records which page this request asked for, so the delayed render can tell whether pageId
        // has since moved back.
        final int requestPage = pageId;
        TaskMgr.doGet(this, pvu, params, new DjHttpRespHandler(true) {
            @Override
            public void onSuccess(final List<? extends BaseViewModel> t) {
                super.onSuccess(t);
                // Pull-refresh after the first load: the pull header is closed, then the code
                // falls through to renderResult, where pageId 1 makes the adapter replace its
                // rows.
                if (isPull && !isFirst) {
                    pullToRefreshLayout.refreshFinish(0);
                } else if (!isPull && !isFirst) {
                    pullToRefreshLayout.loadmoreFinish(0);
                    // An empty load-more page only shows a toast. The rows stay as they are and
                    // pageId keeps its raised value.
                    if (t == null || t.size() == 0) {
                        UIUtils.showToastSafe(getString(R.string.no_data_show));
                        return;
                    }
                    // Rendering waits 1000 ms. If pageId has dropped below the requested page by
                    // then, the result is thrown away. For example, a load-more for page 3
                    // followed by a refresh leaves pageId at 1, and 1 < 3 drops it.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (pageId < requestPage) {
                                return;
                            }
                            renderResult((List<ChargeOrders.ChargeOrder>) t, true);
                        }
                    }, 1000);
                    return;
                }

                // First loads and pull-refreshes render at once; a null or empty list leads to the
                // no-data view.
                renderResult((List<ChargeOrders.ChargeOrder>) t);
            }

            @Override
            public void onNetworkError(Context context, ErrorType error) {
                super.onNetworkError(context, error);
                finishWithError();
                // Network errors and failures both show the generic error view, whose retry runs
                // onNetWork.
                lv_order_list.setEmptyView(getErrowView());
            }

            @Override
            public void onFailure(Throwable error) {
                super.onFailure(error);
                finishWithError();
                lv_order_list.setEmptyView(getErrowView());
            }

            @Override
            public void onServerError() {
                super.onServerError();
                finishWithError();
                // Server errors get their own error view instead of the generic one.
                lv_order_list.setEmptyView(getServerErrowView());
            }

            // Error paths report loadmoreFinish(1) for a load-more request and refreshFinish(1)
            // for any other request after the first. The first load only swaps in the error view.
            private void finishWithError() {
                if (!isFirst) {
                    if (!isPull) {
                        // Lowering the page lets the next load-more ask for the same page again.
                        // For example, a failed request for page 3 returns pageId to 2, so the
                        // next pull asks for 3. The guard keeps the value from going below 1.
                        if (pageId > 1) {
                            pageId--;
                        }
                        pullToRefreshLayout.loadmoreFinish(1);
                    } else {
                        pullToRefreshLayout.refreshFinish(1);
                    }
                }
            }
        });
    }

    /**
     * Single-argument form used by first loads and refreshes.
     */
    protected void renderResult(List<ChargeOrders.ChargeOrder> t) {
        renderResult(t, false);
    }

    protected void renderResult(List<ChargeOrders.ChargeOrder> t, boolean loadmore) {
        if (t != null && t.size() != 0) {
            // The first non-empty result creates the adapter. Later results go through setmDatas,
            // which replaces or appends depending on pageId.
            if (mOrderAdapter == null) {
                mOrderAdapter = new OrderAdapter(lv_order_list, t);
                lv_order_list.setAdapter(mOrderAdapter);
            } else {
                mOrderAdapter.setmDatas(t);
                mOrderAdapter.notifyDataSetChanged();
                lv_order_list.notifyUI();
                if (pullToRefreshLayout != null) {
                    // The pull header is told to finish after every update to an existing adapter,
                    // including updates after a load-more.
                    pullToRefreshLayout.refreshFinish(0);
                }
            }
        } else {
            // A null or empty list swaps in the no-data layout as the empty view, whatever rows
            // the adapter already holds.
            lv_order_list.setEmptyView(getEmptyView(R.layout.no_data_charger));
        }
    }

    class OrderAdapter extends DefaultAdapter<ChargeOrders.ChargeOrder> {
        public OrderAdapter(PullableListView lv_order_list, List<ChargeOrders.ChargeOrder> mDatas) {
            super(lv_order_list, mDatas);
        }

        @Override
        public void setmDatas(List<ChargeOrders.ChargeOrder> mDatas) {
            // Reads pageId at render time, not at request time. On page 1 the new list replaces
            // the old one; on any later page its rows are added to the end of the current list.
            if (pageId == 1) {
                this.mDatas = mDatas;
            } else {
                // If the adapter has no list yet, a page after the first is dropped.
                if (this.mDatas != null) {
                    this.mDatas.addAll(mDatas);
                }
            }
        }

        @Override
        public int getViewTypeCount() {
            // Must match the four values 0 to 3 that getItemViewType returns, so ListView only
            // recycles rows between orders of the same kind.
            return 4;
        }

        @Override
        public int getItemViewType(int position) {
            // Maps order_state to a row kind by comparing it with string resources: charging → 0,
            // failure → 1, request or ready → 2, and any other state, null included → 3.
            return getString(R.string.charge_order_charging).equals(getmDatas().get(position).order_state) ? 0 : getString(R.string.charge_order_failure).equals(
                    getmDatas().get(position).order_state) ? 1 : getString(R.string.charge_order_request).equals(
                    getmDatas().get(position).order_state)
                    || getString(R.string.charge_order_ready).equals(getmDatas().get(position).order_state) ? 2 : 3;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            // For the row whose action was just tapped, this may return notifyOrder instead of the
            // list item.
            final ChargeOrders.ChargeOrder mOrder = getOrder(getmDatas(), position);
            BaseViewHolder mBaseHolder = null;
            if (convertView == null) {
                // A new row builds the holder for its kind and stores it as the view's tag.
                // ListView passes back only a recycled view of the same type, which the casts in
                // the reuse branch depend on.
                switch (getItemViewType(position)) {
                    case 0:
                        mBaseHolder = new ViewHoldCharging(mOrder);
                        convertView = mBaseHolder.convertView;
                        convertView.setTag(mBaseHolder);
                        break;
                    case 1:
                        mBaseHolder = new ViewHoldFailure(mOrder);
                        convertView = mBaseHolder.convertView;
                        convertView.setTag(mBaseHolder);
                        break;
                    case 2:
                        mBaseHolder = new ViewHoldRequest(mOrder);
                        convertView = mBaseHolder.convertView;
                        convertView.setTag(mBaseHolder);
                        break;
                    case 3:
                        mBaseHolder = new ViewHoldElse(mOrder);
                        convertView = mBaseHolder.convertView;
                        convertView.setTag(mBaseHolder);
                        break;
                }
            } else {
                // A recycled row keeps its holder and refreshes only the parts that change with
                // the order. The constructors of the four holders do the full setup.
                mBaseHolder = (BaseViewHolder) convertView.getTag();

                switch (getItemViewType(position)) {
                    case 0:
                        ((ViewHoldCharging) mBaseHolder).setChargingData(mOrder);
                        break;
                    case 1:
                        ((ViewHoldFailure) mBaseHolder).setState();
                        break;
                    case 2:
                        ((ViewHoldRequest) mBaseHolder).setImageState(mOrder);
                        break;
                    case 3:
                        ((ViewHoldElse) mBaseHolder).setElseData(mOrder);
                        break;
                }
            }

            // Shared binding in BaseViewHolder runs after the type-specific setup.
            mBaseHolder.setData(mOrder);

            // Both the pile area and the details area open OrderDetailsAct for the same order id.
            mBaseHolder.ll_pile_detail.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    goToDetails(mOrder);
                }
            });
            mBaseHolder.ll_order_details.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    goToDetails(mOrder);

                }
            });

            mBaseHolder.ll_order_share.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The share button toggles the popup. When opening, it passes a link built
                    // from the order's charging-station id.
                    if (mPopwindow.isShowing()) {
                        mPopwindow.hidePop();
                    } else {
                        mPopwindow.showPop(getUrl(mOrder.charging_station.id));
                    }
                }
            });
            // The action is chosen by the holder's orderState. Its values 0, 1 and 2 match the
            // last argument the holders pass to setImageState for comment, end charging and pay.
            final int orderState = mBaseHolder.orderState;
            mBaseHolder.ll_order_options.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Marks this row so that its next rebind shows notifyOrder once.
                    end_click = position;
                    Bundle bundle = new Bundle();
                    if (orderState == 0) {
                        // Comment action: opens CommentAct with the charging-station id, not the
                        // order id.
                        bundle.putInt("edconstants.extra.message.what", mOrder.charging_station.id);
                        UIUtils.startActivity(mBaseAct, CommentAct.class, false, bundle);

                    } else if (orderState == 2) {
                        // Pay action: hands the order to setOrder and then opens the pay dialog.
                        setOrder(mOrder);
                        showPayDialog();
                    } else if (orderState == 1) {
                        // End action: puts the record id as "rid" and the pile id as "pid" into
                        // params before showing the end dialog.
                        params = new RequestParams();
                        params.put("rid", mOrder.id);
                        params.put("pid", mOrder.charging_pile.id);
                        showEndDialog(0, "");

                    }
                }
            });
            return convertView;
        }

        protected String getUrl(int id) {
            // Places the station id between a fixed prefix and the "/show_details" suffix.
            return "http://admin.sample-charge.example/apps/" + id + "/show_details";
        }

    }

    public ChargeOrders.ChargeOrder getOrder(List<ChargeOrders.ChargeOrder> getmDatas, int position) {
        // One-shot substitution: a matching position clears end_click, so only the first rebind
        // after a tap can use notifyOrder. When notifyOrder is null, the list item is used.
        // notifyOrder is never written back into the list.
        if (end_click == position) {
            end_click = -1;
            if (notifyOrder != null) {
                return notifyOrder;
            } else {
                return getmDatas.get(position);
            }
        }
        return getmDatas.get(position);
    }

    private void goToDetails(final ChargeOrders.ChargeOrder mOrder) {
        Bundle bundle = new Bundle();
        bundle.putInt("edconstants.extra.message.what", mOrder.id);
        // Opens the details screen for a result, so a returning result code goes through
        // onActivityResult.
        UIUtils.startActivityForResult(mBaseAct, OrderDetailsAct.class, false, bundle);
    }

    /**
     * Row for orders in the request or ready state. Time, power and amount fields show the default
     * placeholder text.
     */
    private class ViewHoldRequest extends BaseViewHolder {
        public TextView tv_order_style;
        private TextView tv_charge_time;
        private TextView tv_charge_power;
        private TextView tv_charge_consume;
        private TextView tv_charge_consume1;
        private TextView tv_dun;
        private TextView tv_order_create;

        public ViewHoldRequest(ChargeOrders.ChargeOrder mOrder) {
            super(R.layout.item_list_order);
            tv_order_style = (TextView) convertView.findViewById(R.id.tv_order_style);
            tv_charge_time = (TextView) convertView.findViewById(R.id.tv_charge_time);
            tv_charge_power = (TextView) convertView.findViewById(R.id.tv_charge_power);
            tv_charge_consume = (TextView) convertView.findViewById(R.id.tv_charge_consume);
            tv_charge_consume1 = (TextView) convertView.findViewById(R.id.tv_charge_consume1);
            tv_dun = (TextView) convertView.findViewById(R.id.tv_dun);
            tv_order_create = (TextView) convertView.findViewById(R.id.tv_order_create);

            tv_order_create.setText(UIUtils.getTime(mOrder.created_at));
            tv_charge_time.setText(getString(R.string.charge_details_default));
            tv_charge_power.setText(getString(R.string.charge_details_default));
            tv_dun.setText(getString(R.string.charge_details_default));
            // Both amount fields are hidden, because a pending order has nothing to charge yet.
            convertView.findViewById(R.id.tv_charge_consume1).setVisibility(View.GONE);
            convertView.findViewById(R.id.tv_charge_consume).setVisibility(View.GONE);
            setImageState(mOrder);
        }

        public void setImageState(ChargeOrders.ChargeOrder mOrder) {

            // The ready state gets its own badge; every other state that reaches this holder uses
            // the request badge. The final 0 selects the comment action.
            setImageState(getString(R.string.charge_order_ready).equals(mOrder.order_state) ? R.drawable.state_ready
                    : R.drawable.state_request, R.string.comment, R.drawable.comment_icon_white, 0);
        }
    }

    /**
     * Row for orders whose charging failed to start. Only the creation time and placeholders are
     * shown.
     */
    private class ViewHoldFailure extends BaseViewHolder {

        private TextView tv_charge_time;
        private TextView tv_charge_power;
        private TextView tv_charge_consume;
        private TextView tv_charge_consume1;
        private TextView tv_dun;
        private TextView tv_order_create;

        public ViewHoldFailure(ChargeOrders.ChargeOrder mOrder) {
            super(R.layout.item_list_order);
            tv_charge_time = (TextView) convertView.findViewById(R.id.tv_charge_time);
            tv_charge_power = (TextView) convertView.findViewById(R.id.tv_charge_power);
            tv_charge_consume = (TextView) convertView.findViewById(R.id.tv_charge_consume);
            tv_charge_consume1 = (TextView) convertView.findViewById(R.id.tv_charge_consume1);
            tv_dun = (TextView) convertView.findViewById(R.id.tv_dun);
            tv_order_create = (TextView) convertView.findViewById(R.id.tv_order_create);
            tv_order_create.setText(UIUtils.getTime(mOrder.created_at));
            tv_charge_time.setText(getString(R.string.charge_details_default));
            tv_charge_power.setText(getString(R.string.charge_details_default));
            tv_charge_consume1.setText(getString(R.string.charge_details_default));
            tv_charge_consume1.setTextSize(16);
            // Hides the unit, original amount, dashed divider and ll_failure section for failed
            // orders.
            convertView.findViewById(R.id.tv_dun).setVisibility(View.GONE);
            convertView.findViewById(R.id.tv_charge_consume).setVisibility(View.GONE);
            convertView.findViewById(R.id.view_dash).setVisibility(View.GONE);
            convertView.findViewById(R.id.ll_failure).setVisibility(View.GONE);
            setState();
        }

        public void setState() {
            // A failed order always gets the failure badge with the comment action, code 0.
            setImageState(R.drawable.open_failure, R.string.comment, R.drawable.comment_icon_white, 0);
        }

    }

    /**
     * Row for every state not covered by the other three holders. It shows the final amount,
     * energy and duration.
     */
    private class ViewHoldElse extends BaseViewHolder {

        private TextView tv_order_style;
        private TextView tv_charge_time;
        private TextView tv_charge_power;
        private TextView tv_charge_consume;
        private TextView tv_charge_consume1;
        private TextView tv_dun;
        private TextView tv_order_create;

        public ViewHoldElse(ChargeOrders.ChargeOrder mOrder) {
            super(R.layout.item_list_order);
            tv_order_style = (TextView) convertView.findViewById(R.id.tv_order_style);
            tv_charge_time = (TextView) convertView.findViewById(R.id.tv_charge_time);
            tv_charge_power = (TextView) convertView.findViewById(R.id.tv_charge_power);
            tv_charge_consume = (TextView) convertView.findViewById(R.id.tv_charge_consume);
            tv_dun = (TextView) convertView.findViewById(R.id.tv_dun);
            tv_charge_consume1 = (TextView) convertView.findViewById(R.id.tv_charge_consume1);
            tv_order_create = (TextView) convertView.findViewById(R.id.tv_order_create);
            // The original-amount field is drawn with a line through it, so it reads as the price
            // before a change.
            tv_charge_consume.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
            setElseData(mOrder);

        }

        private void setState(ChargeOrders.ChargeOrder mOrder) {
            if (getString(R.string.charge_order_pay_wait).equals(mOrder.pay_state)
                    && !getString(R.string.charge_order_pay_wait).equals(mOrder.pay_state)) {
                setImageState(R.drawable.state_of_pay, R.string.pay_order, R.drawable.go_pay_icon,
                        2);
            } else {
                // An ending order still waiting for payment gets the ending badge; any other state
                // gets the complete badge. Both use the comment action, code 0.
                if (getString(R.string.charge_order_ending).equals(mOrder.order_state)
                        && getString(R.string.charge_order_pay_wait).equals(mOrder.pay_state)) {
                    setImageState(R.drawable.state_ending, R.string.comment, R.drawable.comment_icon_white,
                            0);
                } else {
                    setImageState(R.drawable.state_complete, R.string.comment, R.drawable.comment_icon_white,
                            0);
                }
            }
        }

        public void setElseData(ChargeOrders.ChargeOrder mOrder) {

            setState(mOrder);
            tv_order_create.setText(UIUtils.getTime(mOrder.created_at));
            // When the order's shield value differs from the record's shield, the shipping_shield
            // value is shown struck through next to the final amount; when they are equal, only
            // the final amount shows.
            if (!StringUtils.isEquals(mOrder.order.shield, mOrder.shield)) {
                tv_charge_consume
                        .setText(mOrder.order.shipping_shield + getString(R.string.shield_end));
                tv_charge_consume.setVisibility(View.VISIBLE);
            } else {
                tv_charge_consume.setVisibility(View.GONE);
            }
            tv_charge_consume1.setVisibility(View.VISIBLE);
            tv_charge_consume1.setText(mOrder.order.shield);
            // Energy is shown with the unit suffix from R.string.du, and duration as the server's
            // charging_long text.
            tv_charge_power.setText(mOrder.electricity + getString(R.string.du));
            tv_charge_time.setText(mOrder.charging_long);
        }

    }

    /**
     * Row for an order that is charging now. It shows elapsed time, energy, the stop action and an
     * optional end code.
     */
    private class ViewHoldCharging extends BaseViewHolder {
        private TextView tv_charge_time;
        private TextView tv_charge_power;
        private TextView tv_charge_consume;
        private TextView tv_charge_consume1;
        public LinearLayout ll_end_pincode;
        private TextView tv_dun;
        public TextView tv_charge_end_code;
        public TextView tv_charge_tip;
        public TextView tv_order_create;

        public ViewHoldCharging(ChargeOrders.ChargeOrder mOrder) {
            super(R.layout.item_list_order);
            tv_charge_time = (TextView) convertView.findViewById(R.id.tv_charge_time);
            tv_charge_power = (TextView) convertView.findViewById(R.id.tv_charge_power);
            tv_charge_consume = (TextView) convertView.findViewById(R.id.tv_charge_consume);
            tv_charge_consume1 = (TextView) convertView.findViewById(R.id.tv_charge_consume1);
            tv_dun = (TextView) convertView.findViewById(R.id.tv_dun);
            ll_end_pincode = (LinearLayout) convertView.findViewById(R.id.ll_end_pincode);
            tv_charge_end_code = (TextView) convertView.findViewById(R.id.tv_charge_end_code);
            tv_charge_tip = (TextView) convertView.findViewById(R.id.tv_charge_tip);
            tv_order_create = (TextView) convertView.findViewById(R.id.tv_order_create);
            tv_charge_consume.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
            tv_order_create.setText(UIUtils.getTime(mOrder.created_at));
            setChargingData(mOrder);
        }

        public void setChargingData(ChargeOrders.ChargeOrder mOrder) {
            // The final amount is hidden while charging, and the unit field shows the placeholder.
            tv_charge_consume1.setVisibility(View.GONE);
            tv_dun.setText(R.string.charge_details_default);

            tv_charge_power.setText(mOrder.electricity + getString(R.string.du));
            tv_charge_time.setText(formartDatas(mOrder));
            // The final 1 selects the end-charging action in the options click handler.
            setImageState(R.drawable.state_charging, R.string.charge_end_order, R.drawable.stop_icon,
                    1);

            // With no check_id, the end-code row and the tip are hidden. With one, the code and
            // the code-specific tip are shown.
            if (StringUtils.isEmpty(mOrder.check_id)) {
                ll_end_pincode.setVisibility(View.GONE);
                tv_charge_tip.setVisibility(View.GONE);
                tv_charge_tip.setText(R.string.charge_charging_tips);
            } else {

                ll_end_pincode.setVisibility(View.VISIBLE);
                tv_charge_tip.setText(R.string.charge_charging_tips_code);
                tv_charge_tip.setVisibility(View.VISIBLE);
                tv_charge_end_code.setText(mOrder.check_id);
            }
            // Each bind posts a new CHARGE_SIXTY_SECOND message carrying the elapsed value,
            // current_time minus started_at, to the shared handler.
            Message msg = Message.obtain();
            msg.what = CHARGE_SIXTY_SECOND;
            msg.obj = (mOrder.current_time - mOrder.started_at);
            handler.sendMessage(msg);

        }

    }

    public CharSequence formartData(ChargeOrders.ChargeOrder mOrder) {
        // Treats ended_at minus started_at as seconds and drops leftover seconds. For example,
        // 7530 s → 7,530,000 ms → 2 hours, 330,000 ms left → 5 minutes. Under one hour, only the
        // minutes part is returned.
        long l = (mOrder.ended_at - mOrder.started_at) * 1000L;
        long hourc = l / 3600000;
        long minuec = (l - hourc * 3600000) / 60000;
        return hourc == 0 ? minuec + getString(R.string.charge_minute) : hourc
                + getString(R.string.charge_hour) + minuec + getString(R.string.charge_minute);
    }

    public CharSequence formartDatas(ChargeOrders.ChargeOrder mOrder) {
        // Same formatting as formartData, but over current_time minus started_at, giving the time
        // charged so far.
        long l = (mOrder.current_time - mOrder.started_at) * 1000L;
        long hourc = l / 3600000;
        long minuec = (l - hourc * 3600000) / 60000;
        return hourc == 0 ? minuec + getString(R.string.charge_minute) : hourc
                + getString(R.string.charge_hour) + minuec + getString(R.string.charge_minute);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.gl_left:
                // The back icon returns to SlideMenuAct when the screen was opened with the slide
                // flag; otherwise it finishes.
                if (isToSlide) {
                    UIUtils.startActivity(this, SlideMenuAct.class, true, null);
                } else {
                    if ("notification".equals(flags)) {
                        finish();
                    } else {
                        finish();
                    }

                }
                break;
        }
    }

    @Override
    public void onScrollOrientation(int orientation) {
        // Closes the screen only when the frame reports orientation 8.
        if (8 == orientation) {
            finish();
        }
    }

    private ChargeOrders.ChargeOrder notifyOrder;

    public ChargeOrders.ChargeOrder getNotifyOrder() {
        return notifyOrder;
    }

    /**
     * Parses the JSON with Gson into a ChargeOrder that getOrder can show on the next rebind of
     * the tapped row.
     */
    public void setNotifyOrder(JSONObject jo) {
        Gson gson = new Gson();
        notifyOrder = gson.fromJson(jo.toString(), ChargeOrders.ChargeOrder.class);
    }

    // 系统返回监听事件
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // An open share popup takes any key, not only back, and closes itself.
        if (mPopwindow.isShowing()) {
            mPopwindow.hidePop();
            return true;
        } else {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                // With the slide flag, back goes to SlideMenuAct and is consumed.
                if (isToSlide) {
                    UIUtils.startActivity(this, SlideMenuAct.class, true, null);
                    return true;
                }
            }


            // Opened from a notification, back calls finish and then still passes the key to the
            // superclass.
            if (keyCode == KeyEvent.KEYCODE_BACK && "notification".equals(flags)) {
                finish();
            }
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public Class<? extends BaseOrderAct> getDestActClazz() {
        return OrderAct.class;
    }

    @Override
    protected void paySuccess() {
        if (lv_order_list != null) {
            // A completed payment reloads from page 1 through the refresh path, provided the list
            // view exists.
            lv_order_list.setEmptyView(mLoading, true);
            onRefresh(pullToRefreshLayout);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // While the popup shows, every touch goes to the popup controller and never reaches the
        // list.
        if (mPopwindow.isShowing()) {
            return mPopwindow.dispatchTouchEvent(ev);
        } else {
            return super.dispatchTouchEvent(ev);
        }
    }


}
