/*
 * Shows the paged spending history of one card. The card number and an optional price arrive in
 * the launching intent. Each page of up to 10 records is fetched from CARD_ACCOUNT_DETAILS, turned
 * into date-header and record rows by CardPinnedSectionBean.getData, and shown through the inner
 * adapter. PtrFrameLayout drives two paths: pulling down resets pageId to 1 and replaces the list,
 * while pulling up increments pageId and appends. The fields pageId, isrefresh and pullDown carry
 * state between the pull handlers, the response handler, renderResult and the adapter's setmDatas.
 * A failed request swaps an error view into rl_empty, and a page shorter than 10 rows adds a
 * footer and stops further load-more.
 */
package com.alterex.eagle.personal.card;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alterex.eagle.PageViewURL;
import com.alterex.eagle.R;
import com.alterex.eagle.base.BaseActivity;
import com.pelnodor.utils.ErrorType;
import com.alterex.eagle.http.task.DjHttpRespHandler;
import com.alterex.eagle.http.task.TaskMgr;
import com.alterex.eagle.model.BaseViewModel;
import com.alterex.eagle.model.CardAccountDetail;
import com.alterex.eagle.model.CardPinnedSectionBean;
import com.alterex.eagle.tools.UIUtils;
import com.alterex.eagle.tools.ViewUtils;
import com.alterex.eagle.view.FontsTextView;
import com.alterex.eagle.view.LoadingPage;
import com.loopj.android.http.RequestParams;

import in.srain.cube.views.ptr.PtrDefaultHandler2;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.header.MaterialHeader;

import java.util.ArrayList;
import java.util.List;

/**
 * 小队长卡 - 卡消费详情
 *
 */
public class BikeCardExpenseDetailActivity extends BaseActivity{

    private PtrFrameLayout ptrFrameLayout;
    private ListView lv_expense_detail;
    private ExpenseDetailAdapter expenseDetailAdapter;
    private int pageId = 1;//页码Id，第1页为1，第2页为2，以此类推
    private String card_number;
    private RelativeLayout ll_card_expense_detail;
    private RelativeLayout rl_empty;
    private View listBottom;
    private View listBottomBlank;
    private View loading;
    /**
     * Gates pull-up loading through checkCanDoLoadMore; it is set false whenever a footer marks
     * the end of data and true again when that footer is removed.
     */
    private boolean isrefresh = true;
    /**
     * Centered full-size layout params, reused each time the loading spinner is added to
     * ll_card_expense_detail.
     */
    private RelativeLayout.LayoutParams params;
    private TextView tv_card_balance;
    private TextView tv_card_number;
    /**
     * Balance text used only when the server returns no records; otherwise the balance comes from
     * the first record.
     */
    private String card_price;
    /**
     * Set true by onLoadMoreBegin and false by the refresh paths; renderResult checks it to decide
     * whether the first new date header repeats the last one already shown.
     */
    private boolean pullDown;
    private int lock_status;
    private FontsTextView gl_txt_right;
    private RelativeLayout rl_expense_detail_head;

    /**
     * Returns SUCCEED without doing any work; the data request is started from initView instead.
     */
    @Override
    protected LoadingPage.LoadResult load() {
        return LoadingPage.LoadResult.SUCCEED;
    }


    /**
     * card_price is only assigned when its extra is present, so it stays null otherwise and an
     * empty result then leaves the balance text untouched.
     */
    @Override
    public void getBundle() {
        super.getBundle();
        Bundle extra = getIntent().getExtras();
        if (extra != null) {
            card_number = extra.getString("bike.card.number");
            if (extra.getString("card_price") != null) {
                card_price = extra.getString("card_price");
            }
        }
    }

    @Override
    public int getLayout() {
        return R.layout.activity_bike_card_expense_detail;
    }

    @Override
    public View initView(View mLoadedView) {
        assignEvent(R.drawable.back_more_btn_nav , 0 , getResources().getString(R.string.bike_card_expense_detail));
        listBottom = UIUtils.inflate(R.layout.list_bottom);//列表页底部
        listBottomBlank = UIUtils.inflate(R.layout.list_bottom_blank);//列表页底部
        ll_card_expense_detail = (RelativeLayout) mLoadedView.findViewById(R.id.ll_card_expense_detail);
        rl_expense_detail_head = (RelativeLayout) mLoadedView.findViewById(R.id.rl_expense_detail_head);
        tv_card_balance = (TextView) mLoadedView.findViewById(R.id.tv_card_balance);
        tv_card_number = (TextView) mLoadedView.findViewById(R.id.tv_card_number);
        tv_card_number.setText("卡号：" + card_number.toUpperCase());
        ptrFrameLayout = (PtrFrameLayout) mLoadedView.findViewById(R.id.pl_expense_detail);
        lv_expense_detail = (ListView) mLoadedView.findViewById(R.id.lv_expense_detail);
        rl_empty = (RelativeLayout) mLoadedView.findViewById(R.id.rl_empty);
        params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        loading = ViewUtils.getLoadingView();
        // The spinner stays in the layout until one of the response handlers removes it.
        ll_card_expense_detail.addView(loading , params);//显示动画

        //下拉刷新
        final MaterialHeader header = UIUtils.getMdRefreshView(this, ptrFrameLayout);
        ptrFrameLayout.setHeaderView(header);
        ptrFrameLayout.addPtrUIHandler(header);

        final MaterialHeader footer = UIUtils.getMdRefreshView(this, ptrFrameLayout);
        ptrFrameLayout.setFooterView(footer);
        ptrFrameLayout.addPtrUIHandler(footer);

        ptrFrameLayout.setKeepHeaderWhenRefresh(true);
        ptrFrameLayout.disableWhenHorizontalMove(true);
        ptrFrameLayout.setPtrHandler(new PtrDefaultHandler2() {
            @Override
            public void onLoadMoreBegin(PtrFrameLayout frame) {
                // Advances to the next page before requesting; the page number is sent as offset
                // with limit 10, so the second pull-up sends offset 3.
                pageId ++;
                startCardDetailTask(false, false);
                // Set after the request call; renderResult reads it when this page's response is
                // rendered.
                pullDown = true;
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                pageId = 1;//刷新从第一页开始
                // isPull true with isFirst false selects the pull-down branch in onSuccess, and
                // pageId 1 makes setmDatas replace the list.
                startCardDetailTask(false, true);
                pullDown = false;
            }

            @Override
            public boolean checkCanDoLoadMore(PtrFrameLayout frame, View content, View footer) {
                // Pull-up is refused once isrefresh is false, that is, after a short or empty page
                // has added an end footer.
                return isrefresh ? PtrDefaultHandler2.checkContentCanBePulledUp(frame, content, footer) : false;
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                return PtrDefaultHandler2.checkContentCanBePulledDown(frame, content, header);
            }
        });
        // The initial request passes isFirst true, so onSuccess goes straight to renderResult with
        // isLoadMore false.
        startCardDetailTask(true, false);
        return mLoadedView;
    }
    @Override
    protected void onResume() {
        super.onResume();
        // ll_card_expense_detail is only assigned in initView, so the reload is skipped while the
        // views are not built.
        if (ll_card_expense_detail != null) {
            startCardDetailTask(true, false);
            if (expenseDetailAdapter == null) {
                startCardDetailTask(true, false);
            } else {
                // Removes the end-of-data footer only if paging had moved past page 1, then
                // re-enables load-more.
                if (lv_expense_detail.getFooterViewsCount() > 0 && pageId > 1) {
                    lv_expense_detail.removeFooterView(listBottom);
                    isrefresh = true;
                }
                ViewUtils.removeSelfFromParent(loading);
                ll_card_expense_detail.addView(loading, params);//显示动画
                // Clearing the adapter and resetting pageId to 1 makes the following refresh
                // replace the data instead of appending to it.
                expenseDetailAdapter.deleteAll();
                pageId = 1;
                startCardDetailTask(false, true);
                pullDown = false;//从onResume的时候刷新，
            }
        }
    }
    /**
     * isFirst true means an initial or retry load, isPull true with isFirst false a refresh, and
     * both false a load-more. Sends limit 10 and the current pageId as offset.
     */
    private void startCardDetailTask(final boolean isFirst, final boolean isPull) {
        RequestParams params = new RequestParams();
        params.put("card_number", card_number);
        params.put("limit", 10);
        params.put("offset", pageId);
        TaskMgr.doGet(this, PageViewURL.CARD_ACCOUNT_DETAILS, params, new DjHttpRespHandler(true) {
            @Override
            public void onSuccess(List<? extends BaseViewModel> list) {
                super.onSuccess(list);
        /*
         *删除加载动画
         */
                rl_empty.setVisibility(View.GONE);
                ptrFrameLayout.refreshComplete();
                rl_expense_detail_head.setVisibility(View.VISIBLE);
                // The spinner is removed on every successful response, whichever branch follows.
                ll_card_expense_detail.removeView(loading);
                /*
                 * 根据isPull、isFirst参数分析加载、刷新、第一次请求的具体逻辑
                 */
                if (isPull && !isFirst) {//下拉刷新
                    if (lv_expense_detail.getFooterViewsCount() > 0 && list != null && list.size() >= 10) {//数据满 10 条时，去掉“没有更多了”页脚
                        lv_expense_detail.removeFooterView(listBottom);
                        isrefresh = true;
                    }
                } else if (!isPull && !isFirst) {//上拉加载
                    // A non-empty next page is appended; renderResult adds the end footer itself
                    // when that page holds fewer than 10 rows.
                    if (list != null && list.size() != 0) {
                        renderResult((List<CardAccountDetail.ItemsBean>) list, true);
                        return;
                    }
                    //数据全部加载完后，出现页脚
                    lv_expense_detail.addFooterView(listBottom);
                    isrefresh = false;
                    return;
                }
                // Refresh and first loads both render with isLoadMore false, so a short page here
                // never adds the 'no more' footer through renderResult's later-result branch.
                renderResult((List<CardAccountDetail.ItemsBean>) list, false);
            }

            @Override
            public void onNetworkError(Context context, ErrorType type) {
                super.onNetworkError(context, type);
                // defaultView empties rl_empty first, so repeated errors replace the error view
                // instead of stacking it.
                defaultView();
                rl_empty.addView(getErrowView());//网络错误显示Empty页面
            }

            @Override
            public void onServerError() {
                super.onServerError();
                defaultView();
                rl_empty.addView(getServerErrowView());      //服务器繁忙显示Empty页面
            }

            // Only the base handling runs here; this override does not reset the spinner, the pull
            // indicator or rl_empty.
            @Override
            public void onFailure(Throwable ex) {
                super.onFailure(ex);
            }
        });
    }

    /**
     * 请求失败的默认UI
     */
    private void defaultView() {
        // Shared by both error callbacks: shows and empties rl_empty so the caller can add its own
        // error view, stops the pull indicator, removes the spinner and hides the balance header.
        rl_empty.setVisibility(View.VISIBLE);
        rl_empty.removeAllViews();                                   //清除所有View
        ptrFrameLayout.refreshComplete();
        ll_card_expense_detail.removeView(loading);
        rl_expense_detail_head.setVisibility(View.GONE);
    }

    @Override
    protected void onNetWork(View v) {
        super.onNetWork(v);
        rl_empty.setVisibility(View.GONE);
        ll_card_expense_detail.addView(loading);//显示动画
        startCardDetailTask(true, false);
    }

    @Override
    public void onServiceWork(View v) {
        super.onServiceWork(v);
        rl_empty.setVisibility(View.GONE);
        ll_card_expense_detail.addView(loading);//显示动画
        startCardDetailTask(true, false);
    }

    /***************************渲染数据*************************/
    private void renderResult(List<CardAccountDetail.ItemsBean> list, boolean isLoadMore) {
        // isLoadMore is true only for a non-empty pull-up page. An empty list shows the no-data
        // layout and uses card_price for the balance; a non-empty one takes the balance from its
        // first record's user_product_price.
        if (list == null || list.isEmpty()) {
            rl_empty.setVisibility(View.VISIBLE);
            rl_empty.removeAllViews();                                   //清除所有View
            rl_empty.addView(UIUtils.inflate(R.layout.no_expense_detail_data));//没有数据显示Empty页面
            if (card_price != null)
                tv_card_balance.setText("余额 · " + card_price + "盾");
        } else {
            rl_empty.setVisibility(View.GONE);
            tv_card_balance.setText("余额 · " + list.get(0).user_product_price + "盾");

            ArrayList<String> itemsBeans = new ArrayList<>();
            // The adapter renders a row from getData as a date header when its type is 1 and as a
            // record otherwise.
            ArrayList<CardPinnedSectionBean> real_data = CardPinnedSectionBean.getData(list);
            itemsBeans.add(real_data.get(0).getDetail().getCreated_at());
            // The first non-empty result creates the adapter; a first page under 10 rows, such as
            // 6, gets the blank footer and disables load-more at once.
            if (expenseDetailAdapter == null) {
                expenseDetailAdapter = new ExpenseDetailAdapter(real_data, this);
                lv_expense_detail.setAdapter(expenseDetailAdapter);
                if (list.size() < 10) {
                    lv_expense_detail.addFooterView(listBottomBlank);
                    isrefresh = false;
                }
            } else {
                // For later results, a load-more page under 10 rows, such as a third page with 4
                // rows, adds the 'no more' footer.
                if (list.size() < 10 && isLoadMore) {
                    lv_expense_detail.addFooterView(listBottom);//没有更多数据时的列表页脚
                    isrefresh = false;
                }
                // While pullDown is true, itemsBeans holds the last loaded date header, and the
                // first row of real_data is dropped before appending when it repeats that date.
                if (pullDown) {
                    ArrayList<CardPinnedSectionBean> loaded = expenseDetailAdapter.getList();
                    itemsBeans.clear();
                    // Scans backwards for the last header already shown; with no header,
                    // itemsBeans stays empty and no row is dropped.
                    for (int j = loaded.size() - 1; j >= 0; j--) {
                        if (loaded.get(j).type == 1) {
                            itemsBeans.add(loaded.get(j).getDetail().getCreated_at());
                            break;
                        }
                    }
                    for (int i = 0;i<itemsBeans.size();i++){
                        if (real_data.get(0).getDetail().getCreated_at().equals(itemsBeans.get(i)))
                            real_data.remove(0);//去掉重复的日期标题
                    }
                }
                // setmDatas replaces the list on page 1 and appends on later pages, so a refresh
                // result discards all earlier pages.
                expenseDetailAdapter.setmDatas(real_data);
                expenseDetailAdapter.notifyDataSetChanged();//数据变化后，adapter刷新
            }
        }
    }
/****************************************Adapter*******************************/
    class ExpenseDetailAdapter extends BaseAdapter{
        /**
         * Backing rows; renderResult reads this same list through getList when it scans for the
         * last header.
         */
        private ArrayList<CardPinnedSectionBean> list;

        public ArrayList<CardPinnedSectionBean> getList() {
            return list;
        }

        public void setList(ArrayList<CardPinnedSectionBean> list) {
            if (list != null) {
                this.list = list;
            } else {
                new ArrayList<CardPinnedSectionBean>();
            }
        }

        private Context mContext;

        public ExpenseDetailAdapter(ArrayList<CardPinnedSectionBean> list, Context mContext) {
            setList(list);
            this.mContext = mContext;
        }

        /**
         * Replace or append is chosen from the activity's pageId rather than from the caller, so
         * pageId must already match the page being shown.
         */
        public void setmDatas(ArrayList<CardPinnedSectionBean> mData) {
            if (pageId == 1) {
                this.list = mData;
            } else {
                if (this.list != null)
                    this.list.addAll(mData);
            }
        }
        /**
         * Called from onResume before a refresh; the notify empties the ListView at once.
         */
        public void deleteAll() {
            list.clear();
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public CardPinnedSectionBean getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            CardPinnedSectionBean item = getItem(position);

            // Headers and records use separate layouts; getItemViewType returns type, so recycled
            // convertViews match the layout only while type is 0 or 1, within getViewTypeCount of
            // 2.
            if (item.type == 1) {
                ViewHolder viewHolder;
                if (convertView == null) {
                    viewHolder = new ViewHolder();
                    convertView = LayoutInflater.from(mContext).inflate(R.layout.item_account_details_time, null);
                    viewHolder.view_blank = convertView.findViewById(R.id.view_blank);
                    viewHolder.tv_account_detail_time = (TextView) convertView.findViewById(R.id.tv_account_detail_time);
                    convertView.setTag(viewHolder);
                } else {
                    viewHolder = (ViewHolder) convertView.getTag();
                }
                // The first header gets no top gap; later headers show view_blank as a separator.
                if (position == 0)
                    viewHolder.view_blank.setVisibility(View.GONE);
                else
                    viewHolder.view_blank.setVisibility(View.VISIBLE);
                viewHolder.tv_account_detail_time.setText(list.get(position).getDetail().getCreated_at());
            } else {
                ViewHolder viewHolder;
                if (convertView == null) {
                    viewHolder = new ViewHolder();
                    convertView = LayoutInflater.from(mContext).inflate(R.layout.item_account_details_content, null);
                    viewHolder.tv_source = (TextView) convertView.findViewById(R.id.tv_source);
                    viewHolder.tv_change = (TextView) convertView.findViewById(R.id.tv_change);
                    viewHolder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
                    viewHolder.tv_balances= (TextView) convertView.findViewById(R.id.tv_balances);
                    convertView.setTag(viewHolder);
                } else {
                    viewHolder = (ViewHolder) convertView.getTag();
                }
                viewHolder.tv_time.setText(list.get(position).getDetail().getCreated_at());
                // Charging spend shows the amount with no sign added and in the spending color.
                // Coupon redemption and all other types get a '+' prefix in charge_red, and the
                // fallback also prefixes the source label with the card name.
                if (list.get(position).getDetail().consume_type.equals("充电消费")) {
                    viewHolder.tv_change.setText("" + list.get(position).getDetail().trading_price);
                    viewHolder.tv_change.setTextColor(getResColor(R.color.park_details_lately));
                    viewHolder.tv_source.setText(list.get(position).getDetail().consume_type);
                } else if(list.get(position).getDetail().consume_type.equals("优惠码兑换")){
                    viewHolder.tv_change.setText("+" + list.get(position).getDetail().trading_price);
                    viewHolder.tv_change.setTextColor(getResColor(R.color.charge_red));
                    viewHolder.tv_source.setText(list.get(position).getDetail().consume_type);
                }  else {  //充值
                    viewHolder.tv_change.setText("+" + list.get(position).getDetail().trading_price);
                    viewHolder.tv_change.setTextColor(getResColor(R.color.charge_red));
                    viewHolder.tv_source.setText("小队长卡" + list.get(position).getDetail().consume_type);
                }
                // Shows the balance after this record, read from after_shield.
                viewHolder.tv_balances.setText("余额：" + list.get(position).getDetail().after_shield + "盾");
            }
            return convertView;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            return getItem(position).type;
        }

        class ViewHolder {
            TextView tv_account_detail_time;//日期标题
            View view_blank;
            TextView tv_balances;
            TextView tv_source;//消费类型
            TextView tv_change;//变动金额
            TextView tv_time;//时间
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
           // Top-left back button closes the screen.
           case R.id.rl_left:							//左上角返回
                finish();
                break;
        }
    }
}
