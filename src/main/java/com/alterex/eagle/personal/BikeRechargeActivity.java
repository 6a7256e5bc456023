/*
 * Loads a list of bike recharge plans from the server, lets the user pick one, and passes the pick
 * on to ChargeComfirmActivity. initView registers two reset hooks, a ListenerManager callback and
 * a broadcast receiver, and places a loading overlay on rlRecharge. It then starts the GET
 * request, whose handler removes the overlay and either fills the adapter or shows an empty or
 * error view. onItemClick records the choice in the adapter, enables the commit button and builds
 * the bundle that onClick forwards. The reset hooks clear the selection, and the two retry
 * handlers put the overlay back and repeat the request.
 */
package com.alterex.eagle.personal;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.google.gson.Gson;
import com.alterex.eagle.PageViewURL;
import com.alterex.eagle.R;
import com.alterex.eagle.base.BaseActivity;
import com.alterex.eagle.base.BaseBroadReceiver;
import com.alterex.eagle.broadcast.ListenerManager;
import com.alterex.eagle.broadcast.ReceiveBroadListener;
import com.pelnodor.task.http.EightAsyncHttpResponseHandler;
import com.alterex.eagle.http.task.DjHttpRespHandler;
import com.alterex.eagle.http.task.TaskMgr;
import com.alterex.eagle.model.RechargeShield;
import com.alterex.eagle.personal.pay.keyboard.ChargeComfirmActivity;
import com.alterex.eagle.tools.UIUtils;
import com.alterex.eagle.tools.Utils;
import com.alterex.eagle.tools.ViewUtils;
import com.alterex.eagle.view.LoadingPage;
import com.alterex.eagle.view.MarqueeTextView;
import com.alterex.eagle.view.VerticalListView;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

/**
 * [小卡充值]
 */
public class BikeRechargeActivity extends BaseActivity implements AdapterView.OnItemClickListener, ReceiveBroadListener {

    @BindView(R.id.tv_remark_info)
    MarqueeTextView tvRemarkInfo;
    @BindView(R.id.lv_recharge_list)
    VerticalListView lvRechargeList;
    @BindView(R.id.btn_account_recharge_commit)
    Button btnAccountRechargeCommit;
    @BindView(R.id.rl_recharge)
    RelativeLayout rlRecharge;

    /**
     * Read from the launching intent; it is copied into the bundle only when it is non-null.
     */
    private String card_number;


    private ListenerManager listenerManager;
    private BikePayAdapter adapter;
    private View loadingView;
    private RelativeLayout.LayoutParams params;
    private RechargeShield rechargeShield;
    /**
     * Built again on each valid item click and null until the first one, so onClick opens the next
     * screen only after canCharge has been set by that click.
     */
    private Bundle bundle;

    private View errowView;
    private View serverErrowView;
    /**
     * Set only in onItemClick; the reset hooks make the button unclickable but leave this flag as
     * it is.
     */
    private boolean canCharge = false;
    /**
     * Starts empty, so onItemClick's bounds check rejects every click until initData replaces it
     * with the server list.
     */
    private List<RechargeShield.ShieldItem> mList = new ArrayList<>();


    @Override
    protected LoadingPage.LoadResult load() {
        // Always SUCCEED, so the base page shows its content at once; loading is shown by the
        // overlay view instead.
        return LoadingPage.LoadResult.SUCCEED;
    }

    @Override
    public void getExtras() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            card_number = extras.getString("bike.recharge.card.number");
        }
    }


    @Override
    public int getLayout() {
        return R.layout.activity_bike_recharge;
    }

    @Override
    public View initView(View mLoadedView) {
        listenerManager = ListenerManager.getInstance();
        listenerManager.registerBroadListener(this);
        // Paired with unregisterReceiver in onDestroy; the receiver clears the current selection.
        registerReceiver(broadReceiver, new IntentFilter("com.alterex.edgle.action.continue.bike.recharge"));
        assignLeftImageRightText(R.drawable.back_more_btn_nav, null, getString(R.string.bike_account_recharge));
        // Must run before any item click, because onItemClick copies card_number into the bundle.
        getExtras();

        //免第一进入抢夺焦点
        findViewById(R.id.text_title).setFocusable(true);
        findViewById(R.id.text_title).setFocusableInTouchMode(true);
        findViewById(R.id.text_title).requestFocus();

        params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        loadingView = ViewUtils.getLoadingView();
        // The overlay covers the list until one of the response handlers removes it.
        rlRecharge.addView(loadingView, params);

        tvRemarkInfo.setText(getResources().getString(R.string.buy_card_info));
        btnAccountRechargeCommit.setOnClickListener(this);
        // The request starts before the offline check below, so when offline the error view
        // replaces the overlay at once.
        startTask(PageViewURL.BIKE_PRODUCTS_LIST);

        errowView = getErrowView();
        serverErrowView = getServerErrowView();

        //没网
        if (Utils.getAPNType(this) == -1) {
            rlRecharge.removeView(loadingView);
            tvRemarkInfo.setVisibility(View.GONE);
            btnAccountRechargeCommit.setVisibility(View.GONE);
            rlRecharge.addView(errowView, params);
        }

        return mLoadedView;
    }

    @Override
    public void startTask(PageViewURL url) {
        super.startTask(url);

        final RequestParams params = new RequestParams();
        params.put("t", 0);

        TaskMgr.doGet(mBaseAct, url, params, new DjHttpRespHandler(false) {

            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                // Clears the shared flag that onServiceWork checks before it retries.
                EightAsyncHttpResponseHandler.mIsService = false;
                rlRecharge.removeView(loadingView);
                try {
                    // A parse failure is caught and logged, which leaves the list empty and shows
                    // no error view.
                    rechargeShield = new Gson().fromJson(response, RechargeShield.class);
                    if (rechargeShield.items != null) {
                        initData(rechargeShield.items);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable error) {
                super.onFailure(error);
                // A plain failure only removes the overlay; unlike onServerError, it adds no error
                // view.
                rlRecharge.removeView(loadingView);
            }

            @Override
            public void onServerError() {
                super.onServerError();
                rlRecharge.removeView(loadingView);
                serviceError();
            }
        });
    }

    //服务器出错
    private void serviceError() {
        tvRemarkInfo.setVisibility(View.GONE);
        btnAccountRechargeCommit.setVisibility(View.GONE);
        rlRecharge.addView(serverErrowView, params);
    }

    @Override
    protected void onNetWork(View view) {
        super.onNetWork(view);
        // Retries only when a network is now available; otherwise the error view stays and a toast
        // is shown.
        if (Utils.getAPNType(this) != -1) {
            rlRecharge.removeView(errowView);
            tvRemarkInfo.setVisibility(View.VISIBLE);
            btnAccountRechargeCommit.setVisibility(View.VISIBLE);
            // The overlay is detached from any parent first, because addView throws
            // IllegalStateException for a view that already has a parent.
            ViewUtils.removeSelfFromParent(loadingView);
            rlRecharge.addView(loadingView, params);
            startTask(PageViewURL.BIKE_PRODUCTS_LIST);
        } else {
            UIUtils.showToastSafe(getResources().getString(R.string.net_Error));
        }
    }


    @Override
    public void onServiceWork(View v) {
        super.onServiceWork(v);
        // Retries only while the shared flag is false; otherwise it leaves the server error view
        // and shows a toast.
        if (!EightAsyncHttpResponseHandler.mIsService) {
            rlRecharge.removeView(serverErrowView);
            tvRemarkInfo.setVisibility(View.VISIBLE);
            btnAccountRechargeCommit.setVisibility(View.VISIBLE);
            ViewUtils.removeSelfFromParent(loadingView);
            rlRecharge.addView(loadingView, params);
            startTask(PageViewURL.BIKE_PRODUCTS_LIST);
        } else {
            UIUtils.showToastSafe(getString(R.string.net_service_error));
        }
    }

    private void initData(List<RechargeShield.ShieldItem> list) {
        // An empty list gets the no-data view and hides both the remark text and the commit
        // button.
        if (list.size() == 0) {
            rlRecharge.addView(UIUtils.getBikeNoDataView(R.drawable.prepaidplans_page_default_bg, getString(R.string.no_bike_recharge), 0), params);
            tvRemarkInfo.setVisibility(View.GONE);
            btnAccountRechargeCommit.setVisibility(View.GONE);
        } else {
            mList = list;
            adapter = new BikePayAdapter(this, list);
            lvRechargeList.setAdapter(adapter);
            lvRechargeList.setOnItemClickListener(this);
            lvRechargeList.addFooterView(getBlankGrayView());
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        listenerManager.unregisterBroadListener(this);
        unregisterReceiver(broadReceiver);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.rl_left:
            case R.id.gl_left:
                // Calls sendBroadInfo before closing, just as onKeyDown does for the back key.
                listenerManager.sendBroadInfo();
                finish();
                break;
            case R.id.btn_account_recharge_commit:
                // With nothing selected, the button is made unclickable and a toast asks the user
                // to choose.
                if (!canCharge) {
                    btnAccountRechargeCommit.setClickable(false);
                    UIUtils.showToastSafe(R.string.please_select_account);
                } else {
                    UIUtils.startActivity(this, ChargeComfirmActivity.class, false, bundle);
                }
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            listenerManager.sendBroadInfo();
        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Ignores positions past the data, such as the footer added in initData: with 3 plans the
        // footer is position 3, and 3 >= 3 returns early.
        if (position >= mList.size()) {
            return;
        }
        canCharge = true;
        adapter.setSelectItem(position);
        // Redraws the rows so getView moves the markers to the new selection and updates the
        // remark text.
        adapter.notifyDataSetInvalidated();

        btnAccountRechargeCommit.setClickable(true);
        btnAccountRechargeCommit.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_orange_ripple));
        bundle = new Bundle();
        // The chosen item goes in as a Serializable under "extra.pay.info", and "bikeOrcar" is set
        // to "bike".
        bundle.putSerializable("extra.pay.info", mList.get(position));
        bundle.putString("bikeOrcar", "bike");
        if (card_number != null) {
            bundle.putString("bike.recharge.card.number", card_number);
        }
    }


    /**
     * Handles the continue-recharge action registered in initView by clearing the selection and
     * greying out the commit button.
     */
    private BaseBroadReceiver broadReceiver = new BaseBroadReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            super.onReceive(context, intent);
            // -1 matches no position, so no row shows the selection markers.
            adapter.setSelectItem(-1);
            adapter.notifyDataSetInvalidated();
            btnAccountRechargeCommit.setClickable(false);
            btnAccountRechargeCommit.setBackgroundColor(getResources().getColor(R.color.text_common_low));
        }
    };

    @Override
    public void receiveBroadInfo() {
        // A null adapter means initData never received a non-empty list, so the no-data view is
        // shown instead of a reset.
        if (adapter == null) {
            rlRecharge.addView(UIUtils.getBikeNoDataView
                    (R.drawable.prepaidplans_page_default_bg, getString(R.string.no_bike_recharge), 0), params);
            tvRemarkInfo.setVisibility(View.GONE);
            btnAccountRechargeCommit.setVisibility(View.GONE);
        } else {
            adapter.setSelectItem(-1);
            adapter.notifyDataSetInvalidated();
            btnAccountRechargeCommit.setClickable(false);
            btnAccountRechargeCommit.setBackgroundColor(getResources().getColor(R.color.text_common_low));
        }
    }


    /**
     * Renders each plan row and marks the row at selectItem, which the activity sets on click and
     * resets to -1.
     */
    class BikePayAdapter extends BaseAdapter {

        /**
         * -1 means no row is selected.
         */
        private int selectItem = -1;//默认没有选中

        private LayoutInflater mInflater;
        private List<RechargeShield.ShieldItem> list;
        private Context mContext;

        public BikePayAdapter(Context context, List<RechargeShield.ShieldItem> list) {
            mInflater = LayoutInflater.from(context);
            this.list = list;
            this.mContext = context;
        }

        public void setSelectItem(int selectItem) {
            this.selectItem = selectItem;
        }

        @Override
        public int getCount() {
            return list == null ? 0 : list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_bike_pay_recharge, parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            RechargeShield.ShieldItem shieldItem = list.get(position);
            // The list price gets a "盾" suffix and the price a "售价：¥" prefix.
            holder.tvListPrice.setText(shieldItem.list_price + "盾");
            holder.tvPrice.setText("售价：¥" + shieldItem.price);
            holder.tvSlogon.setText(shieldItem.slogon);

            // Rendering the selected row also updates the activity's remark text, using the slogon
            // or the default text when it is null.
            if (position == selectItem) {
                holder.ivTop.setVisibility(View.VISIBLE);
                holder.ivBottom.setVisibility(View.VISIBLE);
                if (shieldItem.slogon == null) {
                    tvRemarkInfo.setText(getResources().getString(R.string.buy_card_info));
                } else {
                    tvRemarkInfo.setText(shieldItem.slogon);
                }
            } else {
                holder.ivTop.setVisibility(View.GONE);
                holder.ivBottom.setVisibility(View.GONE);
            }
            return convertView;
        }


        /**
         * Caches the row's child views in the row's tag, so recycled rows skip the findViewById
         * lookups.
         */
        class ViewHolder {
            private ImageView ivRightImg;
            private ImageView ivBottom;
            private ImageView ivTop;
            private TextView tvListPrice;
            private TextView tvPrice;
            private TextView tvSlogon;
            private RelativeLayout rl_right_pic;

            public ViewHolder(View convertView) {

                ivRightImg = (ImageView) convertView.findViewById(R.id.iv_right_img);
                // The ids tv_bottom and tv_top are cast to ImageView, which the layout must match.
                ivBottom = (ImageView) convertView.findViewById(R.id.tv_bottom);
                ivTop = (ImageView) convertView.findViewById(R.id.tv_top);
                tvListPrice = (TextView) convertView.findViewById(R.id.tv_list_price);
                tvPrice = (TextView) convertView.findViewById(R.id.tv_price);
                tvSlogon = (TextView) convertView.findViewById(R.id.tv_slogon);
                rl_right_pic = (RelativeLayout) convertView.findViewById(R.id.rl_right_pic);
            }
        }
    }
}
