/*
 * Shows the signed-in user's recharge order history as a pull-to-refresh list that pages through
 * rows locally. getBundle first sends users for whom UserUtils.isAny() is true to the login
 * screen. Otherwise initView builds the list, its header and footer, and a loading view, then
 * requests RECHARGE_RECODE. startTask's response handler clears the loading and refresh state and
 * passes the rows to renderResult, or shows an error view whose retry callbacks start the request
 * again. The shared isrefresh flag, set by both the activity and its adapter, decides whether a
 * pull-up load-more gesture may start.
 */
package com.alterex.eagle.personal.pay;

import android.content.Context;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.TextAppearanceSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alterex.eagle.PageViewURL;
import com.alterex.eagle.R;
import com.alterex.eagle.account.LoginActivity;
import com.alterex.eagle.adapter.personal.PackageCouponOrEntityAdapter;
import com.alterex.eagle.base.BaseActivity;
import com.alterex.eagle.base.DefaultAdapter;
import com.alterex.eagle.broadcast.ListenerManager;
import com.pelnodor.utils.ErrorType;
import com.alterex.eagle.http.task.DjHttpRespHandler;
import com.alterex.eagle.http.task.TaskMgr;
import com.alterex.eagle.model.BaseViewModel;
import com.alterex.eagle.model.Orders;
import com.alterex.eagle.personal.AccountRechargeActivity;
import com.alterex.eagle.tools.SPUtils;
import com.alterex.eagle.tools.UIHelper;
import com.alterex.eagle.tools.UIUtils;
import com.alterex.eagle.tools.UserUtils;
import com.alterex.eagle.tools.ViewUtils;
import com.alterex.eagle.view.FontsTextView;
import com.alterex.eagle.view.LoadingPage;
import com.loopj.android.http.RequestParams;
import com.tendcloud.tenddata.TCAgent;

import in.srain.cube.views.ptr.PtrDefaultHandler2;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.header.MaterialHeader;

import java.util.List;

public class RechargeCardAct extends BaseActivity {

    private ListView lv_recharge_record;
    private RechargeAdapter mAdapter;
    private PtrFrameLayout ptrFrameLayout;
    private RelativeLayout rl_empty;
    private RelativeLayout.LayoutParams params;
    private View listBottom;
    private View listBottomBlank;
    private RelativeLayout ll_root;
    private View loading;
    /**
     * Gates pull-up loading in checkCanDoLoadMore; false once every row is shown or the first
     * result was shorter than 10 rows, true again after an empty result or a refresh returning 10
     * or more rows.
     */
    private boolean isrefresh = true;
    /**
     * Read from the launching intent's extras; picks where back navigation goes in onClick and
     * onKeyDown.
     */
    private boolean isNotNotification;

    @Override
    protected LoadingPage.LoadResult load() {
        return LoadingPage.LoadResult.SUCCEED;
    }

    @Override
    public int getLayout() {
        return R.layout.activity_recharge_record;
    }


    @Override
    public void getBundle() {
        // When true, the class is stored in UIHelper.SKIP_CLASS and the login screen opens with
        // the saved phone number, so super.getBundle is not called on this path.
        if (UserUtils.isAny()) {
            UIHelper.SKIP_CLASS = RechargeCardAct.class;
            Bundle bundle = new Bundle();
            bundle.putString("phone", SPUtils.getString("userPhone", ""));
            UIUtils.startActivity(this.mBaseAct, LoginActivity.class, true, bundle);
        } else {
            Bundle extras = getIntent().getExtras();
            // Extras may be absent, in which case isNotNotification stays false and back
            // navigation broadcasts and finishes.
            if (extras != null) {
                isNotNotification = extras.getBoolean("isNotNotification");
            }
            super.getBundle();
        }
    }


    @Override
    public View initView(View mLoadedView) {
        getErrowView(R.layout.no_data_pop);
        assignEvent(R.drawable.back_more_btn_nav, 0, getString(R.string.recharge_record));
        listBottom = UIUtils.inflate(R.layout.list_bottom);
        listBottomBlank = UIUtils.inflate(R.layout.list_bottom_blank);

        ptrFrameLayout = (PtrFrameLayout) mLoadedView.findViewById(R.id.rl_recharge_parent);
        lv_recharge_record = (ListView) mLoadedView.findViewById(R.id.lv_recharge_record);
        ll_root = (RelativeLayout) mLoadedView.findViewById(R.id.ll_root);
        rl_empty = (RelativeLayout) mLoadedView.findViewById(R.id.rl_empty);

        mLoadedView.findViewById(R.id.gl_txt_right).setVisibility(View.GONE);
        mLoadedView.findViewById(R.id.gl_right).setVisibility(View.GONE);
        // These centred full-size params are reused for the loading view and for the empty view
        // added in renderResult.
        params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        loading = ViewUtils.getLoadingView();
        ll_root.addView(loading, params);
        MaterialHeader header = UIUtils.getMdRefreshView(this, ptrFrameLayout);
        ptrFrameLayout.setHeaderView(header);
        ptrFrameLayout.addPtrUIHandler(header);

        MaterialHeader footer = UIUtils.getMdRefreshView(this, ptrFrameLayout);
        ptrFrameLayout.setFooterView(footer);
        ptrFrameLayout.addPtrUIHandler(footer);
        // Header and footer both use the same material style, so pull-down refresh and pull-up
        // load-more look alike.
        ptrFrameLayout.setKeepHeaderWhenRefresh(true);
        ptrFrameLayout.disableWhenHorizontalMove(true);
        ptrFrameLayout.setPtrHandler(new PtrDefaultHandler2() {
            @Override
            public void onLoadMoreBegin(PtrFrameLayout frame) {
                // The adapter exists only after a non-empty result, so a pull-up before any data
                // arrives does nothing.
                if (mAdapter != null) {
                    mAdapter.loadNext(frame);
                }
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // isFirst is false here, which lets onSuccess remove the end-of-list footers when
                // a refresh returns a full page.
                startTask(PageViewURL.RECHARGE_RECODE, false);

            }

            @Override
            public boolean checkCanDoLoadMore(PtrFrameLayout frame, View content, View footer) {
                return isrefresh ? PtrDefaultHandler2.checkContentCanBePulledUp(frame, content, footer) : false;
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                return PtrDefaultHandler2.checkContentCanBePulledDown(frame, content, header);
            }
        });
        startTask(PageViewURL.RECHARGE_RECODE);
        return mLoadedView;
    }

    @Override
    protected void onNetWork(View v) {
        // Retry path: hides the error view and shows the loading view again before repeating the
        // request.
        rl_empty.setVisibility(View.GONE);
        ll_root.addView(loading);
        startTask(PageViewURL.RECHARGE_RECODE);
    }

    @Override
    protected void onEmpty(View v) {
        // Uses the empty-state callback to close the screen.
        finish();
    }


    /**
     * Empty or null results show the no-data view and re-enable load-more. The first non-empty
     * result creates the adapter, and if it holds fewer than 10 rows it adds the blank footer and
     * disables load-more. Later results replace the adapter data, which restarts paging at the
     * first page.
     */
    private void renderResult(List<Orders.Order> mDatas) {
        if (mDatas == null || mDatas.size() == 0) {
            rl_empty.setVisibility(View.VISIBLE);
            // Clearing first keeps repeated empty results from stacking several no-data views.
            rl_empty.removeAllViews();
            rl_empty.addView(getEmptyView(R.layout.no_data_pop), params);
            isrefresh = true;
        } else {
            if (mAdapter == null) {
                mAdapter = new RechargeAdapter(lv_recharge_record, mDatas);
                lv_recharge_record.setAdapter(mAdapter);
                if (mDatas.size() < 10) {
                    lv_recharge_record.addFooterView(listBottomBlank);
                    isrefresh = false;
                }
            } else {
                mAdapter.setmDatas(mDatas);
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void startTask(PageViewURL pvu) {
        // Entry used by first load and retries; isFirst true skips the footer reset in onSuccess.
        startTask(pvu, true);
    }

    public void startTask(PageViewURL pvu, final boolean isFirst) {
        RequestParams params = new RequestParams();

        // All four outcomes remove the loading view and call refreshComplete, so the pull
        // indicator never stays stuck whichever way the request ends.
        TaskMgr.doGet(this, pvu, params, new DjHttpRespHandler(true) {
            @Override
            public void onSuccess(List<? extends BaseViewModel> list) {
                super.onSuccess(list);
                rl_empty.setVisibility(View.GONE);
                ll_root.removeView(loading);
                // 刷新完成
                ptrFrameLayout.refreshComplete();
                List<Orders.Order> mDatas = (List<Orders.Order>) list;
                // 下拉刷新
                if (!isFirst && lv_recharge_record.getFooterViewsCount() > 0) {
                    if (list.size() >= 10) {
                        lv_recharge_record.removeFooterView(listBottom);
                        lv_recharge_record.removeFooterView(listBottomBlank);
                        isrefresh = true;
                    }
                }
                renderResult(mDatas);
            }

            @Override
            public void onNetworkError(Context context, ErrorType error) {
                super.onNetworkError(context, error);
                defaultView();
                rl_empty.addView(getErrowView());
            }

            @Override
            public void onFailure(Throwable ex) {
                super.onFailure(ex);
                defaultView();
                rl_empty.addView(getErrowView());
            }

            @Override
            public void onServerError() {
                super.onServerError();
                defaultView();
                rl_empty.addView(getServerErrowView());
            }
        });
    }

    /**
     * Shared error reset: hides the loading view, ends any running refresh and empties the error
     * container so the caller can add exactly one error view.
     */
    private void defaultView() {
        ll_root.removeView(loading);
        ptrFrameLayout.refreshComplete();
        rl_empty.setVisibility(View.VISIBLE);
        rl_empty.removeAllViews();
    }

    @Override
    public void onServiceWork(View v) {
        // Server-error retry mirrors onNetWork: hides the error view, re-adds the loading view and
        // repeats the request.
        super.onServiceWork(v);
        rl_empty.setVisibility(View.GONE);
        ll_root.addView(loading);
        startTask(PageViewURL.RECHARGE_RECODE);
    }


    @Override
    public void finish() {
        super.finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with onPageEnd in onPause under the same page name, so the analytics page visit
        // opens and closes together.
        TCAgent.onPageStart(this, "WD_0160_page");
    }

    @Override
    protected void onPause() {
        super.onPause();
        TCAgent.onPageEnd(this, "WD_0160_page");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.gl_left:
                // With the flag set, back opens the account recharge screen. Otherwise a broadcast
                // goes out through ListenerManager before this screen finishes.
                if (isNotNotification) {
                    UIUtils.startActivity(mBaseAct, AccountRechargeActivity.class, true, null);
                } else {
                    ListenerManager.getInstance().sendBroadInfo();
                    finish();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back key follows the same rule as the toolbar's left button, and the event is still
        // passed to the superclass afterwards.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isNotNotification) {
                UIUtils.startActivity(mBaseAct, AccountRechargeActivity.class, true, null);
            } else {
                ListenerManager.getInstance().sendBroadInfo();
                finish();
            }
        }
        return super.onKeyDown(keyCode, event);

    }

    /**
     * Pages the full result list locally: mDatas holds every row, mVisibleData the rows shown so
     * far, and mPageDatas is scratch space for one page and is cleared after each use. currPage
     * counts pages moved into the visible list.
     */
    class RechargeAdapter extends DefaultAdapter<Orders.Order> {

        public RechargeAdapter(ListView mXListView, List<Orders.Order> mDatas) {
            super(mXListView, mDatas);
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        }

        /**
         * Example with getOffset() returning 10 and 25 rows: the first call copies rows 10 to 19
         * (10 visible is less than 25, currPage becomes 2), and the next copies 20 to 24 (currPage
         * 3). The call after that finds 25 visible rows equal to 25, so it adds the bottom footer
         * and disables load-more. The comparison uses the visible count before the new page is
         * added.
         */
        public void loadNext(PtrFrameLayout ptrFrameLayout) {
            if (mDatas != null && mDatas.size() > 0) {
                int nextIndex = currPage + 1;
                getCurrPageData(nextIndex);
                if (mVisibleData.size() < mDatas.size()) {
                    mVisibleData.addAll(mPageDatas);
                    currPage++;
                } else {
                    lv_recharge_record.addFooterView(listBottom);
                    isrefresh = false;
                }
            }
            // Cleared even when the page was not added, so the next call does not carry leftover
            // rows.
            mPageDatas.clear();
            notifyDataSetChanged();
            ptrFrameLayout.refreshComplete();
        }

        /**
         * Copies rows from currPage*offset up to but not including offset*nextIndex into
         * mPageDatas, stopping early at the end of mDatas. For currPage 1 and nextIndex 2 with an
         * offset of 10, that is indexes 10 to 19.
         */
        protected List<Orders.Order> getCurrPageData(int nextIndex) {
            int firstIndex = currPage * getOffset();
            for (int i = firstIndex; i < mDatas.size(); i++) {
                if (getOffset() * nextIndex == i) {
                    break;
                }
                mPageDatas.add(mDatas.get(i));
            }
            return mPageDatas;
        }

        @Override
        public void setmDatas(List<Orders.Order> mDatas) {
            setmDatas(mDatas, false);
        }

        /**
         * Resets paging for a new result set: currPage returns to 0 and the first page is loaded
         * into the visible list. currPage moves to 1 only when more rows remain, so a result that
         * fits in one page still counts as page 0. The refresh argument is not read.
         */
        public void setmDatas(List<Orders.Order> mDatas, boolean refresh) {
            this.mDatas = mDatas;
            currPage = 0;
            mVisibleData.clear();
            if (mDatas != null && mDatas.size() > 0) {
                getCurrPageData(1);
                if (mPageDatas.size() < mDatas.size()) {
                    currPage++;
                }
            }
            mVisibleData.addAll(mPageDatas);
            mPageDatas.clear();
        }

        @Override
        public List<Orders.Order> getmDatas() {
            // While isPageLoad() is true, positions index the paged visible rows rather than the
            // full list; getView relies on this.
            return isPageLoad() ? mVisibleData : mDatas;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused, so each visibility below is set in both branches to clear
            // the previous row's state.
            if (convertView == null) {
                convertView = UIUtils.inflate(R.layout.item_recharge_record);
            }

            FontsTextView tv_pay_style = (FontsTextView) convertView.findViewById(R.id.tv_pay_style);
            FontsTextView tv_cost_time = (FontsTextView) convertView.findViewById(R.id.tv_cost_time);
            FontsTextView tv_change_shield = (FontsTextView) convertView.findViewById(R.id.tv_change_shield);
            FontsTextView tv_pay_money = (FontsTextView) convertView.findViewById(R.id.tv_pay_money);
            LinearLayout ll_account_recharge = (LinearLayout) convertView.findViewById(R.id.ll_account_recharge);
            LinearLayout ll_package = (LinearLayout) convertView.findViewById(R.id.ll_package);
            RelativeLayout rl_car_num = (RelativeLayout) convertView.findViewById(R.id.rl_car_num);
            RelativeLayout rl_bike_num = (RelativeLayout) convertView.findViewById(R.id.rl_bike_num);
            TextView tvCarNum = (TextView) convertView.findViewById(R.id.tv_car_num);
            TextView tvBikeNum = (TextView) convertView.findViewById(R.id.tv_bike_num);
            ListView lv_coupon = (ListView) convertView.findViewById(R.id.lv_coupon);
            ListView lv_entity = (ListView) convertView.findViewById(R.id.lv_entity);
            FontsTextView tv_package_name = (FontsTextView) convertView.findViewById(R.id.tv_package_name);
            FontsTextView tv_effective_time = (FontsTextView) convertView.findViewById(R.id.tv_effective_time);


            Orders.Order order = getmDatas().get(position);
            tv_pay_style.setText(order.payment_type);
            tv_change_shield.setText(order.shield + getString(R.string.shield));
            tv_pay_money.setText(getString(R.string.money_recharge) + order.amount);
            tv_cost_time.setText(UIUtils.getTime(order.created_at));
            // Orders without a discount package show the plain recharge block. Package orders show
            // the package block with name, validity, per-vehicle shields, coupons and gifts.
            if (order.discount_package == null) {
                ll_package.setVisibility(View.GONE);
                ll_account_recharge.setVisibility(View.VISIBLE);
            } else {
                Orders.Order.DiscountPackageBean discount_package = order.discount_package;
                ll_package.setVisibility(View.VISIBLE);
                ll_account_recharge.setVisibility(View.GONE);
                tv_package_name.setText(discount_package.name);
                // The activation type chooses between a fixed start-to-end range and a duration
                // counted from purchase or from first use. The comparisons call equals on
                // actived_type, car_only and bike_only, so these fields must be non-null for
                // package orders.
                if (discount_package.actived_type.equals("guding")) {
                    tv_effective_time.setText("有效期" + discount_package.actived_time_start + "-" + discount_package.actived_time_end);
                } else if (discount_package.actived_type.equals("goumai")) {
                    tv_effective_time.setText("有效期" + discount_package.actived_num + discount_package.actived_num_unit + "（购买成功后生效）");
                } else if (discount_package.actived_type.equals("shiyong")) {
                    tv_effective_time.setText("有效期" + discount_package.actived_num + discount_package.actived_num_unit + "（第一次使用后生效）");
                }
                if ((discount_package.car_only).equals("yes")) {
                    rl_car_num.setVisibility(View.VISIBLE);
                    tvCarNum.setText(discount_package.car_shield + "盾");
                } else {
                    rl_car_num.setVisibility(View.GONE);
                }
                if ((discount_package.bike_only).equals("yes")) {
                    rl_bike_num.setVisibility(View.VISIBLE);
                    tvBikeNum.setText(discount_package.bike_shield + "盾");
                } else {
                    rl_bike_num.setVisibility(View.GONE);
                }

                // Each nested list gets a new adapter on every bind. Coupons pass true and an
                // empty string, while gifts pass false and the order's shipment state.
                if (order.my_discount_package_promo_coupons == null || order.my_discount_package_promo_coupons.size() == 0) {
                    lv_coupon.setVisibility(View.GONE);
                } else {
                    lv_coupon.setVisibility(View.VISIBLE);
                    PackageCouponOrEntityAdapter packageCouponOrEntityAdapter = new PackageCouponOrEntityAdapter(order.my_discount_package_promo_coupons, RechargeCardAct.this,true,3,"");
                    lv_coupon.setAdapter(packageCouponOrEntityAdapter);
                }

                if (order.my_discount_package_gifts == null || order.my_discount_package_gifts.size() == 0) {
                    lv_entity.setVisibility(View.GONE);
                } else {
                    lv_entity.setVisibility(View.VISIBLE);
                    PackageCouponOrEntityAdapter packageCouponOrEntityAdapter = new PackageCouponOrEntityAdapter(order.my_discount_package_gifts, RechargeCardAct.this,false,3,order.shipments_state_ds);
                    lv_entity.setAdapter(packageCouponOrEntityAdapter);
                }

            }

            return convertView;
        }

        /**
         * Resolves string resources through the adapter's context, because inside this inner class
         * getString means this helper.
         */
        private String getString(int rsid) {
            return getContext().getResources().getString(rsid);
        }

        private CharSequence getSpanStr(Orders.Order order) {

            StringBuffer sbf = new StringBuffer("");
            sbf.append(order.shield);
            // index marks where the shield number ends, so the first span styles only the digits
            // and the second styles the final character of the unit text.
            int index = sbf.length();
            sbf.append(getContext().getResources().getString(R.string.shield));
            SpannableString spanStr = new SpannableString(sbf.toString());
            spanStr.setSpan(new TextAppearanceSpan(getContext(), R.style.textcarinfo), 0, index, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spanStr.setSpan(new TextAppearanceSpan(getContext(), R.style.textcarinfo), sbf.length() - 1, sbf.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            return null;
        }
    }

}
