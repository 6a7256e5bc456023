/*
 * Shows the user's recharge-card orders as a paged list inside MyOrderActivity, loaded from
 * CARD_LIST with pull-down refresh and pull-up load-more. The root view is inflated once and
 * reused, and onActivityCreated wires up the views and registers for the activity's touch events.
 * onResume then either makes the first request or clears the adapter and reloads page 1. Each
 * request sends limit 10 and the current pageId. The response goes to renderResult, which creates
 * or updates CardAdapter, and the adapter replaces or appends its data by reading pageId. For that
 * reason pageId must be set before a request is sent, and the shared isrefresh flag decides
 * whether pull-up loading is allowed.
 */
package com.alterex.eagle.frgaments.personal;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alterex.eagle.PageViewURL;
import com.alterex.eagle.R;
import com.alterex.eagle.base.DefaultAdapter;
import com.alterex.eagle.base.NewBaseFragment;
import com.pelnodor.utils.ErrorType;
import com.alterex.eagle.http.task.DjHttpRespHandler;
import com.alterex.eagle.http.task.TaskMgr;
import com.alterex.eagle.model.BaseViewModel;
import com.alterex.eagle.model.CardOrder;
import com.alterex.eagle.personal.card.CardOrderDetailAct;
import com.alterex.eagle.personal.coupon.MyOrderActivity;
import com.alterex.eagle.service.BuyCardsActivity;
import com.alterex.eagle.tools.UIUtils;
import com.alterex.eagle.tools.ViewUtils;
import com.alterex.eagle.view.AnimAlphaTextView;
import com.alterex.eagle.view.FontsTextView;
import com.loopj.android.http.RequestParams;

import in.srain.cube.views.ptr.PtrDefaultHandler2;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.header.MaterialHeader;

import java.util.List;

/**
 * 充值卡订单列表
 */
public class CardOrderFragment extends NewBaseFragment implements MyOrderActivity.MyOnTouchListener{

    /**
     * rl_card_order hosts the loading spinner; rl_empty is cleared and refilled with the empty,
     * network-error or server-error view.
     */
    private RelativeLayout rl_card_order, rl_empty;
    private ListView lv_card_order_list;
    private View mMyOrder; // 根布局

    /**
     * 1-based page number sent as the "offset" parameter; CardAdapter.setmDatas also reads it to
     * choose between replacing and appending.
     */
    private int pageId = 1; // 定义一个页码id
    /**
     * Cleared once a short or empty page shows the end of the list, and set again by a full
     * pull-down page or by onResume.
     */
    private boolean isrefresh = true;// 判断是否允许刷新

	private View loading;
	private PtrFrameLayout ptrFrameLayout;
    private CardAdapter cardAdapter;
    /**
     * listBottom marks the end after load-more; listBottomBlank pads a first page that holds fewer
     * than 10 orders.
     */
    private View listBottom, listBottomBlank; // listview的脚刷新、空白

    private RelativeLayout.LayoutParams params;
    private GestureDetector mGestureDetector;

    private MyOrderActivity activity;

    public class CardViewHolder {
        public FontsTextView cardSendState;
        public TextView tv_card_type;
        public ImageView iv_card_type;
        public LinearLayout card_details;
        public TextView card_pay, card_denomination;
        public FontsTextView card_handsel;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The cached root is reused on later calls; it must be detached from its old parent first,
        // because a View that already has a parent cannot be added to another one.
        if (mMyOrder != null) {
            ViewGroup parent = (ViewGroup) mMyOrder.getParent();
            if (parent != null) parent.removeView(mMyOrder);
        } else {
            mMyOrder = inflater.inflate(R.layout.fragment_mycoupon, null);
        }
        return mMyOrder;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The cast assumes the fragment is hosted only by MyOrderActivity, which also supplies the
        // touch-listener registration.
        activity = (MyOrderActivity) getActivity();

        initView();

        // Touch events forwarded by the activity through onTouch are fed to this detector, which
        // uses the default no-op listener.
        mGestureDetector = new GestureDetector(getActivity(), new GestureDetector.SimpleOnGestureListener());
        activity.registerMyOnTouchListener(this);
    }
    private void initView() {
        listBottom = UIUtils.inflate(R.layout.list_bottom);
        listBottomBlank = UIUtils.inflate(R.layout.list_bottom_blank);

        lv_card_order_list = (ListView) mMyOrder.findViewById(R.id.lv_mycoupon_list);

        rl_card_order = (RelativeLayout) mMyOrder.findViewById(R.id.rl_my_coupon);
        rl_empty = (RelativeLayout) mMyOrder.findViewById(R.id.rl_empty);

        // Shared layout params keep the spinner centred whenever it is re-added in onResume.
        params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        loading = ViewUtils.getLoadingView();
        rl_card_order.addView(loading, params);

        ptrFrameLayout = (PtrFrameLayout) mMyOrder.findViewById(R.id.rl_mycoupon_parent);
        final MaterialHeader header = UIUtils.getMdRefreshView(getActivity(), ptrFrameLayout);
        ptrFrameLayout.setHeaderView(header);
        ptrFrameLayout.addPtrUIHandler(header);

        MaterialHeader footer = UIUtils.getMdRefreshView(getActivity(), ptrFrameLayout);
        ptrFrameLayout.setFooterView(footer);
        ptrFrameLayout.addPtrUIHandler(footer);
        // The header stays visible while refreshing, and horizontal drags do not start a pull.
        ptrFrameLayout.setKeepHeaderWhenRefresh(true);
        ptrFrameLayout.disableWhenHorizontalMove(true);
        ptrFrameLayout.setPtrHandler(new PtrDefaultHandler2() {
            @Override
            public void onLoadMoreBegin(PtrFrameLayout frame) {
                // The page is advanced before the request; the error handlers in startTask step it
                // back if the request fails.
                ++pageId;
                startTask(PageViewURL.CARD_LIST, false, false);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Resetting to page 1 makes CardAdapter.setmDatas replace the list instead of
                // appending.
                pageId = 1;
                startTask(PageViewURL.CARD_LIST, false, true);
            }

            @Override
            public boolean checkCanDoLoadMore(PtrFrameLayout frame, View content, View footer) {
                // 判断是否允许上拉加载
                return isrefresh ? PtrDefaultHandler2.checkContentCanBePulledUp(frame, content, footer) : false;
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                return PtrDefaultHandler2.checkContentCanBePulledDown(frame, content, header);
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registration in onActivityCreated so the activity stops forwarding
        // touches to a destroyed view.
        activity.unregisterMyOnTouchListener(this);
    }

    public void startTask(PageViewURL pvu) {
        // First-load form: isFirst is true and isPull is false, so a successful response goes
        // straight to renderResult(list).
        startTask(pvu, true, false);
    }

    /**
     * 获取充值卡订单数据
     *
     */
    public void startTask(PageViewURL pvu, final boolean isFirst, final boolean isPull) {
        // Asks for 10 orders per page; the checks against 10 in the handler and in renderResult
        // depend on this page size.
        RequestParams rps = new RequestParams();
        rps.put("limit", 10);
        rps.put("offset", pageId);

        TaskMgr.doGet(getActivity(), pvu, rps,
                new DjHttpRespHandler(true) {
                    @Override
                    public void onSuccess(List<? extends BaseViewModel> list) {
                        super.onSuccess(list);
                        ptrFrameLayout.refreshComplete();
                        rl_empty.setVisibility(View.GONE);

                        List<CardOrder> mCardOrders = (List<CardOrder>) list;
                        try {
                            rl_card_order.removeView(loading);
                            // Routes by call type: a first load goes to renderResult(list), a
                            // load-more (neither flag set) appends with renderResult(list, true),
                            // and a pull refresh (isPull without isFirst) takes the else branch.
                            if (!(isPull && !isFirst)) {
                                if (isPull || isFirst) {
                                    renderResult(mCardOrders);
                                } else {
                                    renderResult(mCardOrders, true);
                                }
                            } else {// 下拉刷新
                                // A pull-down that returns a full page of 10 removes the
                                // end-of-list footer and turns pull-up loading back on.
                                if (mCardOrders.size() >= 10) {
                                    lv_card_order_list.removeFooterView(listBottom);
                                    isrefresh = true;
                                    renderResult(mCardOrders);
                                } else {
                                    renderResult(mCardOrders);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onNetworkError(Context context, ErrorType error) {
                        super.onNetworkError(context, error);
                        // Only load-more incremented pageId, so only it rolls back; for example, a
                        // failed request for page 3 returns pageId to 2, and the next pull-up asks
                        // for 3 again.
                        if (!isFirst && !isPull) --pageId;
                        defaultView();
                        rl_empty.addView(getErrowView());
                    }

                    @Override
                    public void onFailure(Throwable ex) {
                        super.onFailure(ex);
                        if (!isFirst && !isPull) --pageId;
                        defaultView();
                        rl_empty.addView(getErrowView());
                    }

                    @Override
                    public void onServerError() {
                        super.onServerError();
                        if (!isFirst && !isPull) --pageId;
                        defaultView();
                        rl_empty.addView(getServerErrowView());
                    }
                });
    }

    /**
     * Shared error setup: stops the refresh animation, shows an emptied rl_empty and removes the
     * spinner, after which the caller adds the matching error view.
     */
    private void defaultView() {
        ptrFrameLayout.refreshComplete();
        rl_empty.setVisibility(View.VISIBLE);
        rl_empty.removeAllViews();
        rl_card_order.removeView(loading);
    }

    @Override
    protected void onServiceWork(View v) {
        super.onServiceWork(v);
        rl_empty.setVisibility(View.GONE);
        rl_card_order.addView(loading);
        startTask(PageViewURL.CARD_LIST);
    }

    @Override
    protected void onNetWork(View v) {
        rl_empty.setVisibility(View.GONE);
        rl_card_order.addView(loading);
        startTask(PageViewURL.CARD_LIST);
    }

    protected void renderResult(List<CardOrder> list) {
        renderResult(list, false);
    }

    protected void renderResult(List<CardOrder> list, boolean isLoadMore) {
        // A null or empty result stops further pull-up loading. An empty appended page adds the
        // end-of-list footer; otherwise the "no cards" view is shown.
        if (null == list || 0 == list.size()) {
            if (isLoadMore && null != cardAdapter) {
                lv_card_order_list.addFooterView(listBottom);
            } else {
                rl_empty.setVisibility(View.VISIBLE);
                rl_empty.removeAllViews();
                rl_empty.addView(getEmptyView(R.layout.no_data_card));
            }
            isrefresh = false;
            return;
        }
        // On the first result an adapter is created; fewer than 10 orders means there is only one
        // page, so for example 7 orders add the blank footer and turn pull-up off.
        if (null == cardAdapter) {
            cardAdapter = new CardAdapter(lv_card_order_list, list);
            lv_card_order_list.setAdapter(cardAdapter);
            if (list.size() < 10) {
                lv_card_order_list.addFooterView(listBottomBlank);
                isrefresh = false;
            }
        } else {
            // An appended page of fewer than 10 is the last one, so the end-of-list footer is
            // shown and pull-up loading stops.
            if (list.size() < 10 && isLoadMore) {
                lv_card_order_list.addFooterView(listBottom);
                isrefresh = false;
            }
            // The data must be set before the notify; whether it replaces or appends depends on
            // pageId at that moment.
            cardAdapter.setmDatas(list);
            cardAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected View getEmptyView(int layoutId) {
        // When the inflated layout has a page_bt button, tapping it opens BuyCardsActivity so the
        // user can buy a card.
        View mEmpty = ViewUtils.getErrorNetView(layoutId);
        AnimAlphaTextView page_bt = (AnimAlphaTextView) mEmpty.findViewById(R.id.page_bt);
        if (page_bt != null) {
            page_bt.setOnUpListener(new AnimAlphaTextView.OnUpclickListener() {
                @Override
                public void onUpClick(View v) {
                    UIUtils.startActivity(getActivity(), BuyCardsActivity.class, false, null);
                }
            });
        }
        return mEmpty;
    }

    /**
     * Binds CardOrder rows and opens the order detail screen when a row is tapped; the list it
     * holds grows page by page.
     */
    private class CardAdapter extends DefaultAdapter<CardOrder> {


        public CardAdapter(ListView mXListView, List<CardOrder> mDatas) {
            super(mXListView, mDatas);
        }


        @Override
        public void setmDatas(List<CardOrder> mDatas) {
            // Page 1 replaces the held list and later pages are appended to it; if nothing is held
            // yet, a later page is dropped.
            if (pageId == 1) {
                this.mDatas = mDatas;
            } else if (this.mDatas != null) {
                this.mDatas.addAll(mDatas);
            }

        }

        /**
         * Called by onResume to empty the list before page 1 is reloaded.
         */
        public void deleteAll() {
            mDatas.clear();
            notifyDataSetChanged();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CardViewHolder holder;
            CardOrder info = getmDatas().get(position);

            // Views are looked up once for each new row and cached in the tag; recycled rows reuse
            // the holder.
            if (convertView == null) {
                holder = new CardViewHolder();

                convertView = UIUtils.inflate(R.layout.item_buy_card_new);
                holder.card_pay = (TextView) convertView
                        .findViewById(R.id.tv_card_pay);
                holder.card_handsel = (FontsTextView) convertView
                        .findViewById(R.id.tv_card_handsel);
                holder.card_denomination = (TextView) convertView
                        .findViewById(R.id.tv_card_denomination);
                holder.cardSendState = (FontsTextView) convertView
                        .findViewById(R.id.tv_order_state);
                holder.card_details = (LinearLayout) convertView
                        .findViewById(R.id.ll_pile_detail);
                holder.tv_card_type = (TextView) convertView
                        .findViewById(R.id.tv_card_type);
                holder.iv_card_type = (ImageView) convertView
                        .findViewById(R.id.iv_card_type);
                convertView.setTag(holder);
            }
            holder = (CardViewHolder) convertView.getTag();

            // "Product" gets the car card image and label, "BikeProduct" the bike ones, and a null
            // type falls back to the car style; any other type keeps whatever the recycled row
            // showed.
            if (null != info.order_type_name) {
                if (info.order_type_name.equals("Product")) {
                    holder.iv_card_type.setImageResource(R.drawable.car_captain_card_list_bg);
                    holder.tv_card_type.setText(R.string.car_card_list);
                } else if (info.order_type_name.equals("BikeProduct")) {
                    holder.iv_card_type.setImageResource(R.drawable.bike_captain_card_list_bg);
                    holder.tv_card_type.setText(R.string.bike_card_list);
                }
            }else{
                holder.iv_card_type.setImageResource(R.drawable.car_captain_card_list_bg);
                holder.tv_card_type.setText(R.string.car_card_list);
            }

            holder.card_pay.setText(String.format("¥%s", info.amount));
            // A bonus of exactly "0.0" hides the gift label; any other value shows "赠送" (gift)
            // followed by the formatted charge_shield text.
            if (info.shield.equals("0.0")) {
                holder.card_handsel.setVisibility(View.GONE);
            } else {
                holder.card_handsel.setVisibility(View.VISIBLE);
                holder.card_handsel.setText("赠送"
                        + String.format(getString(R.string.charge_shield),
                            info.shield));
            }
            holder.card_denomination.setText("面额·" + info.face_value + "元");
            // The state text is set first and then compared: pending shipment turns yellow,
            // shipped sends the notify broadcast and uses the details colour, and cancelled uses
            // the normal text colour.
            holder.cardSendState.setText("" + info.shipments_state); // 发货状态
            if (holder.cardSendState.getText().equals("待发货")) {
                holder.cardSendState.setTextColor(getResources().getColor(
                        R.color.pile_yellow));
            } else if (holder.cardSendState.getText().equals("已发货")) {
                Intent intent = new Intent();
                intent.setAction("com.alterex.edgle.action.shield_notify");
                // This broadcast is sent each time a shipped row is bound, including when it is
                // rebound during scrolling.
                this.getContext().sendBroadcast(intent);
                holder.cardSendState.setTextColor(getResources().getColor(
                        R.color.park_details_lately));
            } else if (holder.cardSendState.getText().equals("已取消")) {
                holder.cardSendState.setTextColor(getResources().getColor(
                        R.color.text_color));
            }


            return convertView;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            super.onItemClick(parent, view, position, id);
            // The detail screen receives the order number under "extra.card.order.id" along with
            // the "card" flag.
            CardOrder info = getmDatas().get(position);
            Bundle bundle = new Bundle();
            bundle.putString("extra.card.order.id", info.number);
            bundle.putString("flags", "card");
            UIUtils.startActivity(getActivity(), CardOrderDetailAct.class,
                    false, bundle);
        }
    }

    @Override
    public boolean onTouch(MotionEvent ev) {
        // Hands the forwarded event to the gesture detector and returns its result to the
        // activity.
        return mGestureDetector.onTouchEvent(ev);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The list view is null until initView has run, and nothing is loaded before then.
        if (lv_card_order_list != null) {
            // With no adapter yet this is the first load; otherwise the list is cleared and page 1
            // is fetched again as a pull refresh.
            if (cardAdapter == null) {
                startTask(PageViewURL.CARD_LIST);
            } else {
                // The end-of-list footer can be present only after loading past page 1; removing
                // it and setting isrefresh turns pull-up loading back on.
                if (lv_card_order_list.getFooterViewsCount() > 0 && pageId > 1) {
                    lv_card_order_list.removeFooterView(listBottom);
                    isrefresh = true;
                }
                // The spinner is detached first so re-adding it cannot fail if it is still
                // attached from an earlier load.
                ViewUtils.removeSelfFromParent(loading);
                rl_card_order.addView(loading, params);
                cardAdapter.deleteAll();

                // Page 1 with isPull set makes the handler take its pull branch and makes
                // setmDatas replace the now-empty list.
                pageId = 1;
                startTask(PageViewURL.CARD_LIST, false, true);
            }
        }
    }
}
