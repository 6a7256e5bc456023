/*
 * Shows the user's balance and a paged, date-grouped list of account transactions from
 * USER_ACCOUNT_DETAILS, with pull-down refresh and pull-up load-more. initView wires the views and
 * the pull handler and sends the first request. startTask asks for 10 rows of page pageId, and its
 * success callback uses the isFirst and isPull flags to render, append, or just mark the list as
 * finished. renderResult turns rows into section rows and hands them to AccountDetailAdapter,
 * which replaces its rows on page 1 and appends on later pages. pageId, isrefresh and pullDown are
 * shared by the pull handler, the callback, renderResult and the adapter.
 */
package com.alterex.eagle.personal;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alterex.eagle.PageViewURL;
import com.alterex.eagle.R;
import com.alterex.eagle.base.BaseActivity;
import com.pelnodor.utils.ErrorType;
import com.alterex.eagle.http.task.DjHttpRespHandler;
import com.alterex.eagle.http.task.TaskMgr;
import com.alterex.eagle.model.AccountDetails;
import com.alterex.eagle.model.BaseViewModel;
import com.alterex.eagle.model.PinnedSectionBean;
import com.alterex.eagle.tools.UIUtils;
import com.alterex.eagle.tools.UserUtils;
import com.alterex.eagle.tools.ViewUtils;
import com.alterex.eagle.view.LoadingPage;
import com.loopj.android.http.RequestParams;

import in.srain.cube.views.ptr.PtrDefaultHandler2;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.header.MaterialHeader;

import java.util.ArrayList;
import java.util.List;

public class AccountDetailsActivity extends BaseActivity {
    private RelativeLayout rl_user_account_detail, rl_account_detail, rl_empty;
    private TextView tv_account_balances;
    private Button btn_go_recharge_now;
    private ListView lv_account_detail;
    private PtrFrameLayout ptrFrameLayout;
    private View loading;
    /**
     * Layout used to center the loading view; onResume reuses it when the view is added again.
     */
    private RelativeLayout.LayoutParams params;
    private AccountDetailAdapter accountDetailAdapter;
    /**
     * One-based page number sent as the offset parameter; the adapter also reads it to choose
     * between replacing and appending.
     */
    private int pageId = 1;
    /**
     * listBottom is the end-of-list footer added after load-more; listBottomBlank is added when
     * the first load fills less than one page.
     */
    private View listBottom;
    private View listBottomBlank;
    /**
     * Gates pull-up: checkCanDoLoadMore allows load-more only while this is true. It goes false
     * when a page comes back short or empty, and true again when a footer is removed.
     */
    private boolean isrefresh = true;
    /**
     * Set true by load-more and false by refresh or a retry; renderResult uses it to drop a
     * repeated date header from an appended page.
     */
    private boolean pullDown;

    @Override
    protected LoadingPage.LoadResult load() {
        // Always reports success; the real loading happens in startTask.
        return LoadingPage.LoadResult.SUCCEED;
    }

    @Override
    public int getLayout() {
        return R.layout.activity_account_details;
    }

    @Override
    public View initView(View mLoadedView) {
        assignEvent(R.drawable.back_more_btn_nav, 0, getString(R.string.account_details));
        listBottom = UIUtils.inflate(R.layout.list_bottom);
        listBottomBlank = UIUtils.inflate(R.layout.list_bottom_blank_white);
        rl_user_account_detail = (RelativeLayout) mLoadedView.findViewById(R.id.rl_user_account_detail);
        rl_account_detail = (RelativeLayout) mLoadedView.findViewById(R.id.rl_account_detail);
        tv_account_balances = (TextView) mLoadedView.findViewById(R.id.tv_account_balances);
        btn_go_recharge_now = (Button) mLoadedView.findViewById(R.id.btn_go_recharge_now);
        lv_account_detail = (ListView) mLoadedView.findViewById(R.id.lv_account_detail);
        rl_empty = (RelativeLayout) mLoadedView.findViewById(R.id.rl_empty);
        // Balance from the locally stored user, shown until a response supplies a newer one.
        tv_account_balances.setText("当前余额：" + UserUtils.loadUserFromSp().getShield() + "盾");
        params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        loading = ViewUtils.getLoadingView();
        // The spinner stays over the content until a success or error callback removes it.
        rl_user_account_detail.addView(loading, params);
        ptrFrameLayout = (PtrFrameLayout) mLoadedView.findViewById(R.id.pl_account_detail);
        // One MaterialHeader is the pull-down header and a second is the pull-up footer; each is
        // registered as a UI handler so it animates.
        final MaterialHeader materialHeader = UIUtils.getMdRefreshView(this, ptrFrameLayout);
        ptrFrameLayout.setHeaderView(materialHeader);
        ptrFrameLayout.addPtrUIHandler(materialHeader);
        final MaterialHeader materialHeader1 = UIUtils.getMdRefreshView(this, ptrFrameLayout);
        ptrFrameLayout.setFooterView(materialHeader1);
        ptrFrameLayout.addPtrUIHandler(materialHeader1);
        ptrFrameLayout.setKeepHeaderWhenRefresh(true);
        ptrFrameLayout.disableWhenHorizontalMove(true);
        ptrFrameLayout.setPtrHandler(new PtrDefaultHandler2() {
            @Override
            public void onLoadMoreBegin(PtrFrameLayout frame) {
                // pageId goes up before the request because startTask sends it as the offset.
                // pullDown is set after the request starts and is read when the response is
                // rendered.
                pageId++;
                startTask(PageViewURL.USER_ACCOUNT_DETAILS, false, false);
                pullDown = true;
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Refresh restarts at page 1, so the adapter replaces its rows instead of
                // appending.
                pageId = 1;
                startTask(PageViewURL.USER_ACCOUNT_DETAILS, false, true);
                pullDown = false;
            }

            @Override
            public boolean checkCanDoLoadMore(PtrFrameLayout frame, View content, View footer) {
                // Pull-up is refused once isrefresh is false, so no request is made past the last
                // page.
                return isrefresh ? PtrDefaultHandler2.checkContentCanBePulledUp(frame, content, footer) : false;
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                return PtrDefaultHandler2.checkContentCanBePulledDown(frame, content, header);
            }
        });
        btn_go_recharge_now.setOnClickListener(this);
        // First load: isFirst true, so the success callback renders the rows directly.
        startTask(PageViewURL.USER_ACCOUNT_DETAILS, true, false);
        return mLoadedView;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_go_recharge_now:
                Bundle bundle = new Bundle();
                // Opens the recharge screen with this flag set to true in the bundle.
                bundle.putBoolean("EXTRA_SELECT_ACCOUNT_RECHARGE", true);
                UIUtils.startActivity(this, AccountRechargeActivity.class, false, bundle);
                break;
        }
    }

    /***
     * http请求
     */
    public void startTask(PageViewURL pvu, final boolean isFirst, final boolean isPull) {
        // Example: the third load-more sends limit=10 and offset=3, since offset is the page
        // number and not a row count.
        RequestParams params = new RequestParams();
        params.put("limit", 10);
        params.put("offset", pageId);
        TaskMgr.doGet(this, pvu, params, new DjHttpRespHandler(true) {
            @Override
            public void onSuccess(List<? extends BaseViewModel> list) {
                // Every success hides the empty or error area, ends the pull animation, removes
                // the spinner and shows the list.
                super.onSuccess(list);
                rl_empty.setVisibility(View.GONE);
                ptrFrameLayout.refreshComplete();
                rl_user_account_detail.removeView(loading);
                rl_account_detail.setVisibility(View.VISIBLE);
                // Refresh branch (pull-down or onResume): a full page of 10 or more means more may
                // follow, so the end footer is removed and load-more turned back on. The rows are
                // then rendered below as a replacement.
                if (isPull && !isFirst) {
                    if (lv_account_detail.getFooterViewsCount() > 0) {
                        if (list.size() >= 10) {
                            lv_account_detail.removeFooterView(listBottom);
                            isrefresh = true;
                        }
                    }
                } else {
                    // Load-more branch: rows are rendered as an appended page; an empty page keeps
                    // the current rows, adds the end footer and stops further load-more.
                    if (!isPull && !isFirst) {
                        if (list != null && list.size() != 0) {
                            renderResult((List<AccountDetails.ItemsBean>) list, true);
                            return;
                        } else {
                            lv_account_detail.addFooterView(listBottom);
                            isrefresh = false;
                            return;
                        }
                    }
                }
                // Reached by the first load, a retry, or a refresh.
                renderResult((List<AccountDetails.ItemsBean>) list, false);

            }

            @Override
            public void onNetworkError(Context context, ErrorType error) {
                // A network failure swaps the list for the network-error view.
                super.onNetworkError(context, error);
                defaultView();
                rl_empty.addView(getErrowView());
            }

            @Override
            public void onServerError() {
                // A server failure swaps the list for the server-error view.
                super.onServerError();
                defaultView();
                rl_empty.addView(getServerErrowView());
            }
        });
    }

    /**
     * Shared error layout: clears any old error or empty view so the new one is the only child,
     * ends the pull, removes the spinner and hides the list.
     */
    private void defaultView() {
        rl_empty.setVisibility(View.VISIBLE);
        rl_empty.removeAllViews();
        ptrFrameLayout.refreshComplete();
        rl_user_account_detail.removeView(loading);
        rl_account_detail.setVisibility(View.GONE);
    }

    @Override
    protected void onNetWork(View v) {
        super.onNetWork(v);
        rl_empty.setVisibility(View.GONE);
        rl_user_account_detail.addView(loading);
        pageId = 1;
        pullDown = false;
        startTask(PageViewURL.USER_ACCOUNT_DETAILS, true, false);
    }

    @Override
    public void onServiceWork(View v) {
        super.onServiceWork(v);
        rl_empty.setVisibility(View.GONE);
        rl_user_account_detail.addView(loading);
        pageId = 1;
        pullDown = false;
        startTask(PageViewURL.USER_ACCOUNT_DETAILS, true, false);
    }

    /***
     * @param b true代表是上拉加载更多的结果
     */
    private void renderResult(List<AccountDetails.ItemsBean> itemsBeans, boolean b) {
        // An empty or null result shows the no-data view, falls back to the stored balance and
        // stops load-more.
        if (itemsBeans == null || itemsBeans.size() == 0 || itemsBeans.isEmpty()) {
            rl_empty.setVisibility(View.VISIBLE);
            rl_empty.removeAllViews();
            rl_empty.addView(UIUtils.getBikeNoDataView(R.drawable.my_message_default_icon, getString(R.string.no_data_account_detail), 0));
            tv_account_balances.setText("当前余额：" + UserUtils.loadUserFromSp().getShield() + "盾");
            isrefresh = false;
        } else {
            rl_empty.setVisibility(View.GONE);
            // The first row of the response carries the current balance, so the header shows the
            // newest value.
            tv_account_balances.setText("当前余额：" + itemsBeans.get(0).current_user_shield + "盾");
            ArrayList<String> datas = new ArrayList<String>();
            // getData turns the rows into PinnedSectionBean entries; entries with type 1 are date
            // headers.
            ArrayList<PinnedSectionBean> data = PinnedSectionBean.getData(itemsBeans);
            // datas holds the header dates already in the list, so when pullDown is set the loop
            // below drops the first entry of data if its date is already shown.
            if (accountDetailAdapter != null && accountDetailAdapter.getList() != null) {
                for (PinnedSectionBean bean : accountDetailAdapter.getList()) {
                    if (bean.type == 1) {
                        datas.add(bean.getDetail().getTrading_time());
                    }
                }
            }
            if (accountDetailAdapter == null) {
                accountDetailAdapter = new AccountDetailAdapter(data, this);
                lv_account_detail.setAdapter(accountDetailAdapter);
                // On the first fill, fewer than 10 rows means there is no next page, so the blank
                // footer is added and load-more is turned off.
                if (itemsBeans.size() < 10) {
                    lv_account_detail.addFooterView(listBottomBlank);
                    isrefresh = false;
                }
            } else {
                // Only a short load-more page (b true) adds the end footer. Example: a load-more
                // page of 4 rows adds listBottom and sets isrefresh false, so further pull-ups are
                // refused.
                if (itemsBeans.size() < 10) {
                    if (b) {
                        lv_account_detail.addFooterView(listBottom);
                        isrefresh = false;
                    }
                }
                // On an appended page the first entry is compared with every header date already
                // shown, and at most one entry is removed.
                if (pullDown) {
                    for (int i = 0; i < datas.size(); i++) {
                        if (data.get(0).getDetail().getTrading_time().equals(datas.get(i))) {
                            data.remove(0);
                            break;
                        }
                    }
                }
                // setmDatas replaces or appends depending on pageId, and the notify call redraws
                // the list.
                accountDetailAdapter.setmDatas(data);
                accountDetailAdapter.notifyDataSetChanged();
            }
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // lv_account_detail is null until initView has run, so nothing is reloaded before the
        // views exist.
        if (lv_account_detail != null) {
            if (accountDetailAdapter == null) {
                // With no adapter yet, the first-load request is sent again.
                startTask(PageViewURL.USER_ACCOUNT_DETAILS, true, false);
            } else {
                // Returning after paging past page 1: the end footer is removed and load-more
                // turned back on, because the reload starts again at page 1.
                if (lv_account_detail.getFooterViewsCount() > 0 && pageId > 1) {
                    lv_account_detail.removeFooterView(listBottom);
                    isrefresh = true;
                }
                // The spinner is detached before it is re-added, since Android does not allow
                // adding a view that already has a parent.
                ViewUtils.removeSelfFromParent(loading);
                rl_user_account_detail.addView(loading, params);
                // The rows are cleared and page 1 is reloaded on the refresh path, so the new page
                // replaces the old one.
                accountDetailAdapter.deleteAll();
                pageId = 1;
                startTask(PageViewURL.USER_ACCOUNT_DETAILS, false, true);
                pullDown = false;
            }
        }
    }

    /***
     * list adapter
     */
    class AccountDetailAdapter extends BaseAdapter {
        private ArrayList<PinnedSectionBean> list;
        private Context mContext;

        public ArrayList<PinnedSectionBean> getList() {
            return list;
        }

        /**
         * The list is only assigned when it is not null; with null the field keeps its old value.
         */
        public void setList(ArrayList<PinnedSectionBean> list) {
            if (list != null) {
                this.list = list;
            } else {
                new ArrayList<PinnedSectionBean>();
            }
        }

        public AccountDetailAdapter(ArrayList<PinnedSectionBean> list, Context context) {
            this.setList(list);
            this.mContext = context;
        }

        /**
         * Uses the outer pageId: on page 1 the list reference is replaced, and on any later page
         * the new entries are appended to the current list.
         */
        public void setmDatas(ArrayList<PinnedSectionBean> datas) {
            if (pageId == 1) {
                list = datas;
            } else {
                if (list != null) {
                    list.addAll(datas);
                }
            }
        }

        public void deleteAll() {
            // Clears the current list in place and redraws the list with no rows.
            list.clear();
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public PinnedSectionBean getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = null;
            final PinnedSectionBean item = getItem(position);
            // Type 1 entries use the date-header layout, and every other type uses the transaction
            // layout. convertView is reused only for a matching type because getItemViewType
            // reports each entry's type.
            if (item.type == 1) {
                ViewHolder holder = null;
                if (convertView == null) {
                    holder = new ViewHolder();
                    view = LayoutInflater.from(mContext)
                            .inflate(R.layout.item_account_details_time, null);
                    holder.tv_account_detail_time = (TextView) view.findViewById(R.id.tv_account_detail_time);
                    view.setTag(holder);
                } else {
                    view = convertView;
                    holder = (ViewHolder) view.getTag();
                }
                holder.tv_account_detail_time.setText(list.get(position).getDetail().getTrading_time());

            } else {
                ViewHolder holder = null;
                if (convertView == null) {
                    holder = new ViewHolder();
                    view = LayoutInflater.from(mContext)
                            .inflate(R.layout.item_account_details_content, null);
                    holder.tv_source = (TextView) view.findViewById(R.id.tv_source);
                    holder.tv_change = (TextView) view.findViewById(R.id.tv_change);
                    holder.tv_time = (TextView) view.findViewById(R.id.tv_time);
                    holder.tv_balances = (TextView) view.findViewById(R.id.tv_balances);
                    view.setTag(holder);
                } else {
                    view = convertView;
                    holder = (ViewHolder) view.getTag();
                }
                holder.tv_time.setText(list.get(position).getDetail().getTrading_time());
                // The amount and source are cleared first so a reused view does not keep the text
                // of a previous row; they stay blank when desc is null or the string "null".
                holder.tv_change.setText("");
                holder.tv_source.setText("");
                if (list.get(position).getDetail().desc != null) {
                    if (!list.get(position).getDetail().desc.equals(null) && !list.get(position).getDetail().desc.equals("null")) {
                        // The charging-spend description is shown without a sign in the lately
                        // color; any other description gets a leading "+" in charge_red.
                        if (list.get(position).getDetail().desc.equals("充电消费")) {
                            holder.tv_change.setText(list.get(position).getDetail().trading_price + "");
                            holder.tv_change.setTextColor(getResColor(R.color.park_details_lately));
                            holder.tv_source.setText(list.get(position).getDetail().desc);
                        } else {
                            holder.tv_change.setText("+" + list.get(position).getDetail().trading_price + "");
                            holder.tv_change.setTextColor(getResColor(R.color.charge_red));
                            holder.tv_source.setText(list.get(position).getDetail().desc);
                        }
                    }
                }
                // Shows the balance after this transaction, taken from trading_shield.
                holder.tv_balances.setText("余额：" + list.get(position).getDetail().trading_shield + "盾");
            }

            return view;
        }


        @Override
        public int getViewTypeCount() {
            // ListView requires every type returned by getItemViewType to lie between 0 and this
            // count minus one, so bean types must be 0 or 1.
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            return getItem(position).type;
        }


        /**
         * One holder serves both layouts; header rows fill only tv_account_detail_time, and
         * transaction rows fill the other four fields.
         */
        class ViewHolder {
            TextView tv_account_detail_time;
            TextView tv_source;
            TextView tv_change;
            TextView tv_time;
            TextView tv_balances;
        }
    }


}
