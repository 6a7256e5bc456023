/*
 * Shows the user's coupon orders as a paged, pull-to-refresh list and opens an order's detail
 * screen when a row is tapped. Every load goes through startTask, which sends the page counter
 * pageId with a page size of 10 and passes two flags to the response handler: first load, pull
 * refresh or load more. The handler finishes the matching pull-to-refresh animation, adjusts
 * pageId, and hands rows to renderResult. The inner adapter then replaces or appends its rows
 * depending on pageId. onResume reloads from the first page whenever the list view already exists.
 */
package com.alterex.eagle.personal.coupon;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.alterex.eagle.model.BaseViewModel;
import com.pelnodor.utils.ErrorType;
import com.alterex.eagle.PageViewURL;
import com.alterex.eagle.R;
import com.alterex.eagle.base.BaseActivity;
import com.alterex.eagle.base.DefaultAdapter;
import com.alterex.eagle.constants.EdConstants;
import com.alterex.eagle.model.MyShopingOrders;
import com.alterex.eagle.pulltorefresh.PullToRefreshLayout;
import com.alterex.eagle.pulltorefresh.pullableview.PullableListView;
import com.alterex.eagle.service.ServiceAct;
import com.alterex.eagle.task.DjHttpRespHandler;
import com.alterex.eagle.task.TaskMgr;
import com.alterex.eagle.tools.UIUtils;
import com.alterex.eagle.view.FontsTextView;
import com.alterex.eagle.view.InterceptorFrame;
import com.alterex.eagle.view.LoadingPage;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * Implements OrientationListener so that the InterceptorFrame built in initView can report scroll
 * orientation back to onScrollOrientation.
 */
public class CouponOrderAct extends BaseActivity implements InterceptorFrame.OrientationListener {

    private PullToRefreshLayout pullToRefreshLayout;
    private PullableListView lv_coupon_order;
    /**
     * Page counter sent to the server. Refresh and onResume reset it to 1, load more adds 1, and a
     * failed or empty load more subtracts 1 again. setmDatas reads it to choose between replacing
     * and appending rows.
     */
    private int pageId = 1;
    /**
     * Set at the start of every request and shown by onRefreshTime as the last refresh time.
     */
    private String pritime;

    /**
     * Stays null until the first non-empty result arrives; renderResult creates it then.
     */
    private Myadapter myadapter;

    @Override
    protected LoadingPage.LoadResult load() {
        // Reports success at once because the data is fetched later, by startTask in initView, not
        // here.
        return LoadingPage.LoadResult.SUCCEED;
    }

    @Override
    public int getLayout() {
        return R.layout.activity_coupon_order;
    }

    @Override
    public View initView(View mLoadedView) {
        assignEvent(R.drawable.back_icon, 0, "我的订单");
        // The loaded layout is wrapped in this frame, and the frame, not mLoadedView, is what
        // initView returns as the screen content.
        InterceptorFrame iff = new InterceptorFrame(UIUtils.getContext());
        iff.addInterceptorView(mLoadedView.findViewById(R.id.ll_coupon_order),
                12);
        iff.addView(mLoadedView);
        iff.setOrientationListener(this);
        lv_coupon_order = (PullableListView) mLoadedView
                .findViewById(R.id.lv_coupon_order);
        // The loading view serves as the empty view until a response swaps in an error or no-order
        // layout.
        lv_coupon_order.setEmptyView(mLoading);
        lv_coupon_order.getListView().setPadding(0, 0, 0, 0);
        pullToRefreshLayout = (PullToRefreshLayout) mLoadedView
                .findViewById(R.id.rl_order_parent);
        pullToRefreshLayout
                .setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {

                    @Override
                    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                        // 刷新是page_id=1
                        pageId = 1;
                        // isFirst false and isPull true: onSuccess calls refreshFinish and then
                        // renderResult, and because pageId is 1, setmDatas replaces the rows.
                        startTask(PageViewURL.MY_ORDERLIST, false, true);
                    }

                    @Override
                    public void onLoadMore(
                            PullToRefreshLayout pullToRefreshLayout) {
                        // 加载更多的时候加1
                        pageId++;
                        // Example: pageId goes from 1 to 2 and offset 2 is requested. If nothing
                        // comes back, a toast is shown and pageId returns to 1.
                        startTask(PageViewURL.MY_ORDERLIST, false, false);
                    }

                    @Override
                    public void onRefreshTime(
                            PullToRefreshLayout pullToRefreshLayout) {
                        pullToRefreshLayout.setRefreshTime(pritime);
                    }
                });
        // Initial load with isFirst true, so no refresh or load-more animation is finished for it.
        startTask(PageViewURL.MY_ORDERLIST);
        return iff;
    }

    @Override
    protected void onEmpty(View v) {
        Bundle bundle = new Bundle();
        bundle.putString("empty", "order");
        // With no orders, this opens ServiceAct and passes "empty" = "order".
        UIUtils.startActivity(this, ServiceAct.class, false, bundle);
    }

    @Override
    protected void onNetWork(View v) {
        lv_coupon_order.setEmptyView(mLoading);
        // Retry after a network error reloads with the current pageId; it does not reset it to 1.
        startTask(PageViewURL.MY_ORDERLIST);
    }

    @Override
    public void startTask(PageViewURL pvu) {
        // A plain load is treated as the first load: isFirst is true and isPull is false.
        startTask(pvu, true, false);
    }

    public void startTask(PageViewURL pvu, final boolean isFirst,
                          final boolean isPull) {
        pritime = UIUtils.getCurrTimeStr();
        RequestParams rps = new RequestParams();
        rps.put("limit", 10);
        // The page number goes in "offset", next to a fixed "limit" of 10.
        rps.put("offset", pageId);
        TaskMgr.doGet(this, pvu, rps, new DjHttpRespHandler(true) {

            @Override
            public void onSuccess(List<? extends BaseViewModel> list) {
                super.onSuccess(list);
                // Pull refresh finishes the refresh header, load more is handled in the next
                // branch, and the first load goes straight to renderResult.
                if (isPull && !isFirst) {
                    pullToRefreshLayout.refreshFinish(0);

                } else if (!isPull && !isFirst) {
                    pullToRefreshLayout.loadmoreFinish(0);
                    if (list == null || list.size() == 0) {
                        UIUtils.showToastSafe(getString(R.string.no_data_show));
                        // Undoes the increment from onLoadMore so the next load more asks for the
                        // same page again.
                        pageId--;
                        return;
                    }
                    // Unchecked cast: the handler is assumed to deliver MyShopingOrders.Shop items
                    // for this URL.
                    renderResult((List<MyShopingOrders.Shop>) list, true);
                    return;
                }
                // Reached by the first load and by pull refresh.
                renderResult((List<MyShopingOrders.Shop>) list);
            }


            @Override
            public void onNetworkError(Context context, ErrorType error) {
                super.onNetworkError(context, error);
                // All three error callbacks share this branching: refresh ends with status 1, load
                // more rolls pageId back and ends with status 1, and the first load changes
                // neither.
                if (isPull && !isFirst) {
                    pullToRefreshLayout.refreshFinish(1);
                } else if (!isFirst) {
                    pageId--;
                    pullToRefreshLayout.loadmoreFinish(1);
                }
                // Applies in every case. The error view only appears when the adapter has no rows
                // to show.
                lv_coupon_order.setEmptyView(getErrowView());
            }

            @Override
            public void onFailure(Throwable ex) {
                super.onFailure(ex);
                if (isPull && !isFirst) {
                    pullToRefreshLayout.refreshFinish(1);
                } else if (!isFirst) {
                    pageId--;
                    pullToRefreshLayout.loadmoreFinish(1);
                }
                lv_coupon_order.setEmptyView(getErrowView());
            }

            @Override
            public void onServerError() {
                super.onServerError();
                if (isPull && !isFirst) {
                    pullToRefreshLayout.refreshFinish(1);
                } else if (!isFirst) {
                    pageId--;
                    pullToRefreshLayout.loadmoreFinish(1);
                }
                // A server error shows its own layout instead of the network error view.
                lv_coupon_order.setEmptyView(getServerErrowView());
            }
        });
    }

    protected void renderResult(List<MyShopingOrders.Shop> list) {
        renderResult(list, false);
    }

    protected void renderResult(List<MyShopingOrders.Shop> list, boolean b) {
        // An empty result swaps in the no-order layout as the empty view. The adapter's data
        // is cleared.
        if (list == null || list.size() == 0) {
            // Rows already held by an earlier adapter are cleared so that this empty view becomes
            // visible.
            lv_coupon_order.setEmptyView(getEmptyView(R.layout.no_order_coupon));
            if (myadapter != null) {
                myadapter.getmDatas().clear();
                myadapter.notifyDataSetChanged();
            }
            return;
        }
        // The first non-empty result creates the adapter. Later results go through setmDatas,
        // which replaces or appends depending on pageId.
        if (myadapter == null) {
            myadapter = new Myadapter(lv_coupon_order, list);
            lv_coupon_order.setAdapter(myadapter);
        } else {
            myadapter.setmDatas(list);
            myadapter.notifyDataSetChanged();
            lv_coupon_order.notifyUI();
            if (pullToRefreshLayout != null) {
                // Closes the refresh header again; for load more the footer was already closed in
                // onSuccess.
                pullToRefreshLayout.refreshFinish(0);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The list is null until initView has run. Once it exists, every return to this screen
        // requests the order list again from pageId 1.
        if (lv_coupon_order != null) {
            pageId = 1;
            startTask(PageViewURL.MY_ORDERLIST);
        }
    }

    @Override
    public void onScrollOrientation(int orientationSense) {
        // Only the value 8 closes the screen; every other orientation value is ignored.
        if (8 == orientationSense) {
            finish();
        }
    }

    class Myadapter extends DefaultAdapter<MyShopingOrders.Shop> {

        private MyShopingOrders.Shop notifyOrder;
        private int end_click = -1;

        public Myadapter(PullableListView mListView,
                         List<MyShopingOrders.Shop> mDatas) {
            super(mListView, mDatas);

        }

        @Override
        public void setmDatas(List<MyShopingOrders.Shop> mDatas) {
            // Example: page 1 replaces the list outright, while page 2 adds its 10 rows after the
            // existing ones. If no list exists yet, later pages are dropped.
            if (pageId == 1) {
                this.mDatas = mDatas;
            } else {
                if (this.mDatas != null) {
                    this.mDatas.addAll(mDatas);
                }
            }
        }

        public MyShopingOrders.Shop getShop(
                final List<MyShopingOrders.Shop> getmDatas, int position) {
            // When position matches end_click, the marker is cleared to -1 and notifyOrder is
            // returned if it is set. Otherwise the row comes from the given list.
            if (end_click == position) {
                end_click = -1;
                if (notifyOrder != null) {
                    return notifyOrder;
                }
            }
            return getmDatas.get(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // A holder is built only when a new row is inflated. Recycled rows reuse the
                // holder stored in the tag.
                convertView = UIUtils.inflate(R.layout.item_coupon_order);
                MyHolder myHoler = new MyHolder();
                myHoler.tv_coupon_name = (FontsTextView) convertView
                        .findViewById(R.id.tv_coupon_name);
                myHoler.tv_coupon_state = (FontsTextView) convertView
                        .findViewById(R.id.tv_coupon_state);
                myHoler.tv_coupon_price = (FontsTextView) convertView
                        .findViewById(R.id.tv_coupon_price);
                myHoler.tv_valid_period = (FontsTextView) convertView
                        .findViewById(R.id.tv_valid_period);
                myHoler.iv_coupon = (ImageView) convertView
                        .findViewById(R.id.iv_coupon);
                myHoler.lb_order = (LinearLayout) convertView
                        .findViewById(R.id.lb_order);
                convertView.setTag(myHoler);
            }
            MyHolder myHoler = (MyHolder) convertView.getTag();
            final MyShopingOrders.Shop mso = getShop(getmDatas(), position);
            myHoler.tv_coupon_name.setText(mso.promo_coupon_name);
            myHoler.tv_valid_period.setText("有效期\n"
                    + mso.promo_coupon_effective_time);
            myHoler.tv_coupon_state.setText(mso.promo_coupon_state);
            // The colour is chosen by comparing the state text with four fixed strings. Any other
            // text leaves the colour as it was on the reused view.
            if (myHoler.tv_coupon_state.getText().equals("待消费")) {
                myHoler.tv_coupon_state
                        .setTextColor(getResources().getColor(R.color.text_blue));
            } else if (myHoler.tv_coupon_state.getText().equals("退款申请中")) {
                myHoler.tv_coupon_state
                        .setTextColor(getResources().getColor(R.color.text_red));
            } else if (myHoler.tv_coupon_state.getText().equals("已退款")) {
                myHoler.tv_coupon_state
                        .setTextColor(getResources().getColor(R.color.text_common));

            } else if (myHoler.tv_coupon_state.getText().equals("已完成")) {
                myHoler.tv_coupon_state
                        .setTextColor(getResources().getColor(R.color.text_common));
            }
            myHoler.tv_coupon_price.setText(mso.promo_coupon_price);
            // No image request is made when avatar is null.
            if (mso.avatar != null) {
                ImageLoader.getInstance().displayImage(mso.avatar.org_url,
                        myHoler.iv_coupon, EdConstants.OPTIONS);
            }
            // The listener is set again on every bind, so a recycled row opens the order it
            // currently shows.
            myHoler.lb_order.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    // The detail screen receives the order id under "extra.card.detail" and the
                    // origin flag "couponorder".
                    bundle.putInt("extra.card.detail", mso.id);
                    bundle.putString("flags", "couponorder");
                    UIUtils.startActivity(CouponOrderAct.this,
                            CouOrderDetailAct.class, false, bundle);
                }
            });
            return convertView;
        }

        /**
         * Caches the row's child views so getView skips findViewById on recycled rows.
         */
        class MyHolder {
            private FontsTextView tv_coupon_name;
            private FontsTextView tv_coupon_state;
            private FontsTextView tv_coupon_price;
            private FontsTextView tv_valid_period;
            private ImageView iv_coupon;
            private LinearLayout lb_order;
        }
    }
}
