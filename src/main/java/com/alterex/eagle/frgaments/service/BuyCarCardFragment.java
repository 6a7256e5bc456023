/*
 * Shows the car card plans fetched from the products list endpoint, lets the user pick one, and on
 * confirm sends them to login, to the payment screen or to the delivery address screen. Loading,
 * network error, server error and no-data views are swapped in and out of rl_buy_card, all sharing
 * the one params object that initView builds. The row click handler in ListCardAdapter writes
 * canRecharge and mCurrInfo, which the confirm button then reads, so selection must happen before
 * confirm can proceed. onCreateView must run before onActivityCreated, because initView finds
 * every widget inside buyCardView.
 */
package com.alterex.eagle.frgaments.service;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.alterex.eagle.JSONParser;
import com.alterex.eagle.PageViewURL;
import com.alterex.eagle.R;
import com.alterex.eagle.account.LoginActivity;
import com.alterex.eagle.base.NewBaseFragment;
import com.alterex.eagle.broadcast.ListenerManager;
import com.alterex.eagle.broadcast.ReceiveBroadListener;
import com.pelnodor.utils.ErrorType;
import com.pelnodor.task.http.EightAsyncHttpResponseHandler;
import com.alterex.eagle.http.task.DjHttpRespHandler;
import com.alterex.eagle.http.task.TaskMgr;
import com.alterex.eagle.model.AddressList;
import com.alterex.eagle.model.BuyShield;
import com.alterex.eagle.personal.card.BuyCardPayAct;
import com.alterex.eagle.personal.card.CardAgreeAct;
import com.alterex.eagle.personal.card.DeliveryAddressAct;
import com.alterex.eagle.tools.JSONUtils;
import com.alterex.eagle.tools.SPUtils;
import com.alterex.eagle.tools.UIUtils;
import com.alterex.eagle.tools.UserUtils;
import com.alterex.eagle.tools.Utils;
import com.alterex.eagle.tools.ViewUtils;
import com.alterex.eagle.view.FontsTextView;
import com.alterex.eagle.view.MarqueeTextView;
import com.alterex.eagle.view.VerticalListView;
import com.loopj.android.http.RequestParams;

import java.util.List;

import org.json.JSONObject;

/**
 * Car captain card fragment
 */
public class BuyCarCardFragment extends NewBaseFragment implements ReceiveBroadListener, View.OnClickListener {

    private VerticalListView list_view_card;
    /**
     * loading, errowView and serverErrowView are overlay views added to and removed from
     * rl_buy_card as the request state changes.
     */
    private View buyCardView, loading, errowView, serverErrowView;
    private ScrollView sol_sucess;
    private FontsTextView tv_buy_agree;
    private Bundle bundle;
    /**
     * canRecharge is set to true only by a row click; together with a non-null mCurrInfo it gates
     * the confirm button.
     */
    private boolean canRecharge = false;
    private BuyShield.BuyItem mCurrInfo;
    private RelativeLayout rl_buy_card, rl_buy_card_info;
    private ListCardAdapter cardAdapter;
    private MarqueeTextView tv_buy_slogan;
    private Button btn_confirm;
    private ImageButton gl_right;
    private ListenerManager listenerManager;
    /**
     * Built once in initView and reused for every overlay view, including by the response handlers
     * and the retry callbacks, so those must not run before initView.
     */
    private RelativeLayout.LayoutParams params;
    /**
     * Unlike the local bundles, this one is a field, so repeated fallbacks to the address screen
     * overwrite the same keys in the same Bundle.
     */
    private Bundle cardBundle = new Bundle();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated view is kept across view recreation; it is detached from its old parent
        // first because Android throws if a view that already has a parent is added again.
        if (buyCardView != null) {
            ViewGroup parent = (ViewGroup) buyCardView.getParent();
            if (parent != null) {
                parent.removeView(buyCardView);
            }
        } else {
            buyCardView = inflater.inflate(R.layout.fragment_buy_car_card, null);
        }
        return buyCardView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Registered here and unregistered in both onDestroyView and onDestroy, so
        // receiveBroadInfo only touches views while they exist.
        listenerManager = ListenerManager.getInstance();
        listenerManager.registerBroadListener(BuyCarCardFragment.this);
        initView();
    }

    private void initView() {
        rl_buy_card_info = (RelativeLayout) buyCardView.findViewById(R.id.rl_buy_card_info);
        rl_buy_card = (RelativeLayout) buyCardView.findViewById(R.id.rl_buy_card);
        sol_sucess = (ScrollView) buyCardView.findViewById(R.id.sol_sucess);
        tv_buy_slogan = (MarqueeTextView) buyCardView.findViewById(R.id.tv_buy_slogan);
        tv_buy_agree = (FontsTextView) buyCardView.findViewById(R.id.tv_buy_agree);
        gl_right = (ImageButton) buyCardView.findViewById(R.id.gl_right);
        btn_confirm = (Button) buyCardView.findViewById(R.id.btn_confirm);
        list_view_card = (VerticalListView) buyCardView.findViewById(R.id.lv_buy_card);

        // MATCH_PARENT plus CENTER_IN_PARENT makes each overlay fill rl_buy_card and sit centred
        // over the list area.
        params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        loading = ViewUtils.getLoadingView();
        rl_buy_card.addView(loading, params);
        // In the -1 branch the loading view is replaced by the error view at once, but the list
        // request below is still sent, and its handlers take down whichever overlay is present.
        if (Utils.getAPNType(getActivity()) == -1) {
            btn_confirm.setVisibility(View.GONE);
            rl_buy_card_info.setVisibility(View.GONE);
            rl_buy_card.removeView(loading);
            errowView = getErrowView();
            rl_buy_card.addView(errowView, params);
        }
        startGetListTask(PageViewURL.PRODUCTS_LIST);
        btn_confirm.setOnClickListener(this);
        tv_buy_agree.setOnClickListener(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        listenerManager.unregisterBroadListener(BuyCarCardFragment.this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_confirm:  //Recharge
                // With no selected plan the button is made unclickable and a toast asks the user
                // to choose a plan; a later row click turns it clickable again.
                if (!canRecharge || mCurrInfo == null) {
                    btn_confirm.setClickable(false);
                    Toast.makeText(getActivity(), "选择购卡套餐", Toast.LENGTH_SHORT).show();
                    break;
                }
                //Determine whether you want to log in
                if (UserUtils.loadUserFromSp().isAny()) {
                    bundle = new Bundle();
                    //Detect does it need to jump to one of the interface activity（Jump back to the screen when）
                    bundle.putString("screen", "screen");
                    bundle.putString("phone", SPUtils.getString("userPhone", ""));
                    UIUtils.startActivity(getActivity(), LoginActivity.class, false, bundle);
                    UIUtils.bottomEnter(getActivity());
                    break;
                }
                startGetAddressTask();
                break;
            case R.id.tv_buy_agree:
                Bundle bundle = new Bundle();
                bundle.putString("bikeOrcar", "car");
                UIUtils.startActivity(getActivity(), CardAgreeAct.class, false, bundle);
                break;
        }
    }

    /**
     * Fetches the user's address and chooses the next screen from the outcome: payment when the
     * reply parses, delivery address when anything in the try block throws.
     */
    private void startGetAddressTask() {
        TaskMgr.doGet(getActivity(), PageViewURL.ADDRESS_USER, null, new DjHttpRespHandler(false) {
            @Override
            public void onSuccess(String str) {
                super.onSuccess(str);
                try {
                    //Handle Address Data
                    JSONObject jo = JSONParser.decodeResp(str, null);
                    AddressList.ItemsBean add = JSONUtils.fromJson(jo.toString(), AddressList.ItemsBean.class);
                    Intent intent = new Intent(getContext(), BuyCardPayAct.class);
                    intent.putExtra("extra.card.info", mCurrInfo);
                    intent.putExtra("bikeOrcar", "car");
                    // Only a non-null address starts the payment screen; if fromJson returns null,
                    // no screen is opened.
                    if (add != null) {
                        intent.putExtra("extra.card.address", add);
                        startActivity(intent);
                    }
                } catch (Exception e) {
                    cardBundle.putSerializable("extra.card.info", mCurrInfo);
                    cardBundle.putString("bikeOrcar", "car");
                    cardBundle.putBoolean("is_go_on", true);
                    UIUtils.startActivity(getActivity(), DeliveryAddressAct.class, false, cardBundle);
                    // Applies the slide animation to the address screen started on the line
                    // before.
                    getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_menu_out);
                }
            }

        });
    }

    /**
     * Shared by the first load and both retry paths; every outcome removes the loading view, and
     * each failure path hides the confirm button and the info panel.
     */
    private void startGetListTask(PageViewURL pvu) {
        RequestParams params = new RequestParams();
        params.put("t", 1);   //1: car card
        TaskMgr.doGet(getActivity(), pvu, params, new DjHttpRespHandler(false) {
            @Override
            public void onSuccess(String str) {
                super.onSuccess(str);
                btn_confirm.setVisibility(View.VISIBLE);
                rl_buy_card_info.setVisibility(View.VISIBLE);
                // Cleared on success so that onServiceWork, which reads this static flag, retries
                // instead of just showing a toast.
                EightAsyncHttpResponseHandler.mIsService = false;
                try {
                    BuyShield buyShield = JSONUtils.fromJson(str, BuyShield.class);
                    // The loading view is removed before the items are checked, so a reply with
                    // null items leaves the list area empty with no overlay at all.
                    rl_buy_card.removeView(loading);
                    if (buyShield.items != null) {
                        initData(buyShield.items);
                    }
                } catch (Exception e) {
                    // A parse failure of the list body is treated the same as a server error.
                    e.printStackTrace();
                    netServiceError();
                }
            }

            @Override
            public void onNetworkError(Context context, ErrorType error) {
                super.onNetworkError(context, error);
                rl_buy_card.removeView(loading);
                btn_confirm.setVisibility(View.GONE);
                rl_buy_card_info.setVisibility(View.GONE);
                // Any earlier error view is removed first, so repeated network failures leave only
                // one error view attached.
                rl_buy_card.removeView(errowView);
                errowView = getErrowView();
                rl_buy_card.addView(errowView, BuyCarCardFragment.this.params);
            }

            @Override
            public void onServerError() {
                super.onServerError();
                rl_buy_card.removeView(loading);
                netServiceError();
            }
        });
    }

    /**
     * Shows the server error view and sets a listener on the activity's gl_right view so that
     * tapping it shows the service error toast.
     */
    private void netServiceError() {
        btn_confirm.setVisibility(View.GONE);
        rl_buy_card_info.setVisibility(View.GONE);
        rl_buy_card.removeView(loading);
        serverErrowView = getServerErrowView();
        getActivity().findViewById(R.id.gl_right).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UIUtils.showToastSafe(R.string.net_service_error);
            }
        });
        rl_buy_card.addView(serverErrowView, params);
    }

    /**
     * Retry from the network error view: if getAPNType no longer returns -1, the loading view goes
     * back and the list is fetched again; otherwise only a toast is shown.
     */
    @Override
    protected void onNetWork(View v) {
        super.onNetWork(v);
        if (Utils.getAPNType(getActivity()) != -1) {
            rl_buy_card.removeView(errowView);
            rl_buy_card.addView(loading, params);
            startGetListTask(PageViewURL.PRODUCTS_LIST);
        } else {
            UIUtils.showToastSafe(getResources().getString(R.string.net_Error));
        }
    }

    @Override
    protected void onServiceWork(View v) {
        super.onServiceWork(v);
        // If the static flag is still set, this call only shows the toast and clears the flag, so
        // a retry happens on the next tap.
        if (EightAsyncHttpResponseHandler.mIsService) {
            UIUtils.showToastSafe(getString(R.string.net_service_error));
            EightAsyncHttpResponseHandler.mIsService = false;
        } else {
            startGetListTask(PageViewURL.PRODUCTS_LIST);
            rl_buy_card.removeView(serverErrowView);
            rl_buy_card.addView(loading, params);
        }
    }

    /**
     * An empty or null list shows the no-data view, added without the shared params, and leaves
     * any existing adapter untouched.
     */
    private void initData(List<BuyShield.BuyItem> shieldList) {
        if (shieldList == null || shieldList.size() == 0) {
            btn_confirm.setVisibility(View.GONE);
            rl_buy_card_info.setVisibility(View.GONE);
            rl_buy_card.addView(UIUtils.getBikeNoDataView(R.drawable.captain_card_page_default_bg, getString(R.string.no_car_card_data), 0));
            return;
        }
        // The adapter is created on the first call. Later calls pass in the new list and notify it.
        if (cardAdapter == null) {
            cardAdapter = new ListCardAdapter(shieldList);
            list_view_card.setAdapter(cardAdapter);
        } else {
            // The adapter keeps the list by reference, so the caller's list becomes the adapter's
            // data with no copy.
            cardAdapter.mList = shieldList;
            cardAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ListenerManager.getInstance().unregisterBroadListener(BuyCarCardFragment.this);
    }

    /**
     * Called through ListenerManager; it clears the highlighted row and greys out the confirm
     * button, or shows the no-data view if no list has been loaded yet.
     */
    @Override
    public void receiveBroadInfo() {
        if (cardAdapter == null) {
            btn_confirm.setVisibility(View.GONE);
            rl_buy_card_info.setVisibility(View.GONE);
            rl_buy_card.addView(UIUtils.getBikeNoDataView(R.drawable.captain_card_page_default_bg, getString(R.string.no_car_card_data), 0));
        } else {
            tv_buy_slogan.setText(getResources().getString(R.string.buy_card_info));
            // -1 never equals a row position, so after the refresh every row is drawn with the
            // unselected background and orange text.
            cardAdapter.setSelectItem(-1);
            cardAdapter.notifyDataSetChanged();
            btn_confirm.setClickable(false);
            btn_confirm.setTextColor(getResources().getColor(R.color.white));
            btn_confirm.setBackgroundColor(getResources().getColor(R.color.text_color));
        }
    }

    /**
     * Holds the plan list and the index of the highlighted row, and draws each row with a
     * ViewHolder so recycled rows skip findViewById.
     */
    public class ListCardAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        private List<BuyShield.BuyItem> mList;
        /**
         * -1 means no row is highlighted; getView compares each position with this value.
         */
        private int selectItem = -1;

        public ListCardAdapter(List<BuyShield.BuyItem> mList) {
            this.mList = mList;
        }

        public void setSelectItem(int selectItem) {
            this.selectItem = selectItem;
        }

        @Override
        public int getCount() {
            // A null list counts as zero rows, so an adapter with no data draws nothing instead of
            // throwing.
            return mList == null ? 0 : mList.size();
        }

        @Override
        public Object getItem(int position) {
            return mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the row id, so ids change whenever the list is replaced.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                convertView = UIUtils.inflate(R.layout.item_pay_card);
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            final BuyShield.BuyItem buyItem = mList.get(position);
            // For example, a list_price of 100 shows as "100元", and with price 80 the sale price
            // line shows "售价·￥80".
            viewHolder.tv_original_price.setText(buyItem.list_price + "元");
            // A handsel of 0 clears the bonus text; this must be set on every bind because a
            // recycled row may still hold a previous row's text.
            if (buyItem.handsel == 0) {
                viewHolder.tv_giving_shield.setText("");
            } else {
                viewHolder.tv_giving_shield.setText("赠送" + buyItem.handsel + "盾");
            }
            viewHolder.tv_current_price.setText("售价·￥" + buyItem.price);
            // The etc text is stored as a tag on the price view so the slogan check below can
            // compare the tag with the item's value.
            viewHolder.tv_current_price.setTag(buyItem.etc);
            // For example, with selectItem 2 the row at position 2 gets the _y background and sets
            // the slogan, and every other row gets the _n background with orange text.
            if (position == selectItem) {
                viewHolder.rl_card_list.setBackgroundResource(R.drawable.car_captain_card_bg_y);
                if (viewHolder.tv_current_price.getTag() == null || !viewHolder.tv_current_price.getTag().equals(buyItem.etc)
                        || buyItem.etc.equals("") || buyItem.etc == null || buyItem.etc.isEmpty()) {
                    // When the item has no usable etc text, the slogan falls back to the default
                    // buy_card_info string.
                    tv_buy_slogan.setText(getResources().getString(R.string.buy_card_info));
                } else {
                    tv_buy_slogan.setText("" + buyItem.etc);
                }
                btn_confirm.setTextColor(getResources().getColor(R.color.text_title));
            } else {
                viewHolder.rl_card_list.setBackgroundResource(R.drawable.car_captain_card_bg_n);
                viewHolder.tv_current_price.setTextColor(getResources().getColor(R.color.orange));
                viewHolder.tv_original_price.setTextColor(getResources().getColor(R.color.orange));
                viewHolder.tv_giving_shield.setTextColor(getResources().getColor(R.color.orange));
            }
            // The final copy lets the click listener recolour this row's text views after the list
            // has been invalidated.
            final ViewHolder holder = viewHolder;
            viewHolder.rl_card_list.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The click stores the chosen item in mCurrInfo and enables confirm; these are
                    // the values onClick reads to decide whether to fetch the address.
                    canRecharge = true;
                    cardAdapter.setSelectItem(position);
                    // Invalidating redraws every row, so only the new selection keeps the
                    // highlighted background and the others return to orange.
                    cardAdapter.notifyDataSetInvalidated();
                    mCurrInfo = ListCardAdapter.this.mList.get(position);
                    holder.tv_current_price.setTextColor(getResources().getColor(R.color.text_title));
                    holder.tv_original_price.setTextColor(getResources().getColor(R.color.text_title));
                    holder.tv_giving_shield.setTextColor(getResources().getColor(R.color.text_title));
                    btn_confirm.setClickable(true);
                    btn_confirm.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_orange_ripple));
                }
            });
            return convertView;
        }

        /**
         * Caches the three price text views and the row container that getView fills in and
         * colours on each bind.
         */
        class ViewHolder {
            private FontsTextView tv_original_price;
            private FontsTextView tv_giving_shield;
            private FontsTextView tv_current_price;
            private RelativeLayout rl_card_list;

            public ViewHolder(View convertView) {
                tv_original_price = (FontsTextView) convertView.findViewById(R.id.tv_original_price);
                tv_giving_shield = (FontsTextView) convertView.findViewById(R.id.tv_giving_shield);
                tv_current_price = (FontsTextView) convertView.findViewById(R.id.tv_current_price);
                rl_card_list = (RelativeLayout) convertView.findViewById(R.id.rl_card_list);
            }
        }
    }
}
