/*
 * Shows the bike card packages fetched from the server as a selectable list and starts the
 * purchase of the chosen package. After the activity is created, the fragment registers for
 * broadcasts, adds a loading view and requests the list. The response handler either fills the
 * adapter through initData or swaps the loading view for a network or server error view, and
 * onNetWork and onServiceWork retry from those views. A row click stores the chosen item in
 * mCurrInfo and sets canRecharge, which the confirm button reads before it goes to login, payment
 * or address entry.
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

public class BuyBikeCardFragment extends NewBaseFragment implements ReceiveBroadListener, View.OnClickListener {


    /**
     * The root view is kept across onCreateView calls, so all child lookups in initView go through
     * this one inflated tree.
     */
    private View buyCardView;
    private RelativeLayout rl_buy_card_info;
    private RelativeLayout rl_buy_card;
    /**
     * Set only by a row click and read by the confirm button and the address request, which
     * forwards it to the next screen.
     */
    private BuyShield.BuyItem mCurrInfo;
    private View loading, serverErrowView, errowView;
    private RelativeLayout.LayoutParams params;
    private ListCardAdapter cardAdapter;
    /**
     * Becomes true on the first row click and gates the confirm button together with a non-null
     * mCurrInfo.
     */
    private boolean canRecharge = false;
    private VerticalListView list_view_card;
    private MarqueeTextView tv_buy_slogan;
    private FontsTextView tv_buy_agree;
    private ImageButton gl_right;
    /**
     * Used only for the login screen's extras and replaced on each confirm tap.
     */
    private Bundle bundle;
    private Button btn_confirm;
    private ScrollView sol_sucess;
    private ListenerManager listenerManager;
    /**
     * A single bundle kept for the fragment's life, so each address fallback overwrites the same
     * three keys.
     */
    private Bundle cardBundle = new Bundle();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Detaching from the old parent is needed because a view can have only one parent, and
        // returning an attached view would make the new container's addView throw
        // IllegalStateException.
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
        // Registration happens here and is undone both in onDestroyView and in onDestroy.
        listenerManager = ListenerManager.getInstance();
        listenerManager.registerBroadListener(this);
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
        // These layout params are shared by every overlay added to rl_buy_card: loading, network
        // error and server error views.
        params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        loading = ViewUtils.getLoadingView();
        rl_buy_card.addView(loading, params);
        // An APN type of -1 is handled as no connection, so the loading view is replaced by the
        // network error view at once, though the list request below still starts.
        if (Utils.getAPNType(getActivity()) == -1) {
            btn_confirm.setVisibility(View.GONE);
            rl_buy_card_info.setVisibility(View.GONE);
            rl_buy_card.removeView(loading);
            errowView = getErrowView();
            rl_buy_card.addView(errowView, params);

        }

        // The request carries a single parameter, t=1.
        startGetListTask(PageViewURL.BIKE_PRODUCTS_LIST);

        btn_confirm.setOnClickListener(this);
        tv_buy_agree.setOnClickListener(this);

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        listenerManager.unregisterBroadListener(this);
    }


    @Override
    public void onClick(View v) {
        Bundle bundle;
        switch (v.getId()) {
            case R.id.btn_confirm:
                // With no package chosen, the button is made unclickable and a toast asks for a
                // selection, and a later row click makes it clickable again.
                if (!canRecharge || mCurrInfo == null) {
                    btn_confirm.setClickable(false);
                    Toast.makeText(getActivity(), "选择购卡套餐", Toast.LENGTH_SHORT).show();
                } else {
                    // When isAny() is true on the stored user, the login screen opens with the
                    // saved phone number, and the address request is sent only otherwise.
                    if (UserUtils.loadUserFromSp().isAny()) {
                        this.bundle = new Bundle();
                        this.bundle.putString("screen", "screen");
                        this.bundle.putString("phone", SPUtils.getString("userPhone", ""));
                        UIUtils.startActivity(getActivity(), LoginActivity.class, false, this.bundle);
                        UIUtils.bottomEnter(getActivity());
                    } else {
                        startGetAddressTask();
                    }
                }

                break;
            case R.id.tv_buy_agree:
                bundle = new Bundle();
                bundle.putString("bikeOrcar", "bike");
                UIUtils.startActivity(getActivity(), CardAgreeAct.class, false, bundle);
                break;
            default:

                break;
        }
    }

    private void startGetAddressTask() {
        // The address response decides the next screen: a parsed address goes to payment with the
        // card info, a null parse opens nothing, and any exception while decoding falls through to
        // the address entry screen.
        TaskMgr.doGet(getActivity(), PageViewURL.ADDRESS_USER, null, new DjHttpRespHandler(false) {
            @Override
            public void onSuccess(String s) {
                super.onSuccess(s);
                try {
                    JSONObject jo = JSONParser.decodeResp(s, null);
                    AddressList.ItemsBean add = JSONUtils.fromJson(jo.toString(), AddressList.ItemsBean.class);
                    Intent intent = new Intent(getContext(), BuyCardPayAct.class);
                    intent.putExtra("extra.card.info", mCurrInfo);
                    intent.putExtra("bikeOrcar", "bike");
                    if (add != null) {
                        intent.putExtra("extra.card.address", add);
                        startActivity(intent);
                    }
                } catch (Exception e) {
                    // The is_go_on flag is passed so the address screen receives the card info
                    // along with the bike marker.
                    cardBundle.putSerializable("extra.card.info", mCurrInfo);
                    cardBundle.putString("bikeOrcar", "bike");
                    cardBundle.putBoolean("is_go_on", true);
                    UIUtils.startActivity(getActivity(), DeliveryAddressAct.class, false, cardBundle);
                    getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_menu_out);
                }
            }
        });

    }

    private void startGetListTask(PageViewURL PageUrl) {
        RequestParams param = new RequestParams();
        param.put("t", 1);
        TaskMgr.doGet(getActivity(), PageUrl, param, new DjHttpRespHandler(false) {
            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);

                // The confirm button and info panel are shown before parsing, and a parse failure
                // hides them again through netServiceError.
                btn_confirm.setVisibility(View.VISIBLE);
                rl_buy_card_info.setVisibility(View.VISIBLE);
                // This static flag is cleared on success, and onServiceWork reads it to decide
                // whether a retry is sent.
                EightAsyncHttpResponseHandler.mIsService = false;
                try {
                    BuyShield buyShield = JSONUtils.fromJson(response, BuyShield.class);
                    // The loading view is removed before parsing, and removing a view that is no
                    // longer a child does nothing, so the second removal in netServiceError is
                    // harmless.
                    rl_buy_card.removeView(loading);
                    // A null items list skips initData, so neither rows nor the no-data view are
                    // added.
                    if (buyShield.items != null) {
                        initData(buyShield.items);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    netServiceError();
                }
            }

            @Override
            public void onNetworkError(Context context, ErrorType errorType) {
                super.onNetworkError(context, errorType);
                btn_confirm.setVisibility(View.GONE);
                rl_buy_card_info.setVisibility(View.GONE);
                rl_buy_card.removeView(loading);
                // The previous error view is removed before a new one is added, so repeated
                // network failures leave one error view attached.
                rl_buy_card.removeView(errowView);
                errowView = getErrowView();
                rl_buy_card.addView(errowView, params);
            }

            @Override
            public void onServerError() {
                super.onServerError();
                rl_buy_card.removeView(loading);
                netServiceError();
            }
        });
    }

    private void netServiceError() {
        btn_confirm.setVisibility(View.GONE);
        rl_buy_card_info.setVisibility(View.GONE);
        rl_buy_card.removeView(loading);
        serverErrowView = getServerErrowView();
        // The gl_right button is looked up in the hosting activity, not in this fragment's view,
        // and after a server error tapping it only shows a toast.
        getActivity().findViewById(R.id.gl_right).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UIUtils.showToastSafe(R.string.net_service_error);
            }
        });

        rl_buy_card.addView(serverErrowView, params);
    }

    @Override
    protected void onNetWork(View view) {
        super.onNetWork(view);
        // A retry re-checks the connection first, then swaps the network error view for the
        // loading view and sends the list request again.
        if (Utils.getAPNType(getActivity()) != -1) {
            rl_buy_card.removeView(errowView);
            rl_buy_card.addView(loading, params);
            startGetListTask(PageViewURL.BIKE_PRODUCTS_LIST);
        } else {
            UIUtils.showToastSafe(getResources().getString(R.string.net_Error));
        }
    }

    @Override
    protected void onServiceWork(View view) {
        super.onServiceWork(view);
        // If the shared flag is set, it is cleared and a toast shown without retrying; otherwise
        // the request is sent again and the server error view is replaced by loading.
        if (EightAsyncHttpResponseHandler.mIsService) {
            EightAsyncHttpResponseHandler.mIsService = false;
            UIUtils.showToastSafe(getString(R.string.net_service_error));

        } else {
            startGetListTask(PageViewURL.BIKE_PRODUCTS_LIST);
            rl_buy_card.removeView(serverErrowView);
            rl_buy_card.addView(loading, params);
        }

    }

    private void initData(List<BuyShield.BuyItem> shieldList) {


        // An empty list hides the purchase controls and adds a no-data view instead of rows.
        if (shieldList == null || shieldList.size() == 0) {
            btn_confirm.setVisibility(View.GONE);
            rl_buy_card_info.setVisibility(View.GONE);
            rl_buy_card.addView(UIUtils.getBikeNoDataView(R.drawable.captain_card_page_default_bg, getString(R.string.no_bike_card_data), 0));
        } else {
            // The adapter is built once with the first list it receives. Later calls hand the new
            // list to it and refresh its rows.
            if (cardAdapter == null) {
                cardAdapter = new ListCardAdapter(shieldList);
                list_view_card.setAdapter(cardAdapter);
            } else {
                // The enclosing fragment can assign the inner adapter's private list directly, and
                // notifyDataSetChanged then redraws rows from the new list.
                cardAdapter.mList = shieldList;
                cardAdapter.notifyDataSetChanged();
            }
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        ListenerManager.getInstance().unregisterBroadListener(this);
    }

    @Override
    public void receiveBroadInfo() {
        // The broadcast is handled by showing the no-data view if no list was ever loaded,
        // otherwise by restoring the default slogan, clearing the highlighted row and making
        // confirm unclickable again.
        if (cardAdapter == null) {
            btn_confirm.setVisibility(View.GONE);
            rl_buy_card_info.setVisibility(View.GONE);
            rl_buy_card.addView(UIUtils.getBikeNoDataView(R.drawable.captain_card_page_default_bg, getString(R.string.no_bike_card_data), 0));
        } else {
            tv_buy_slogan.setText(getResources().getString(R.string.buy_card_info));
            cardAdapter.setSelectItem(-1);
            cardAdapter.notifyDataSetChanged();
            btn_confirm.setClickable(false);
            btn_confirm.setTextColor(getResources().getColor(R.color.white));
            btn_confirm.setBackgroundColor(getResources().getColor(R.color.text_color));
        }

    }

    public class ListCardAdapter extends BaseAdapter {
        /**
         * -1 matches no position because positions start at 0, so no row is highlighted until one
         * is clicked.
         */
        private int selectItem = -1;
        private List<BuyShield.BuyItem> mList;

        private LayoutInflater mInflater;


        public ListCardAdapter(List<BuyShield.BuyItem> mList) {
            this.mList = mList;
        }

        public void setSelectItem(int selectItem) {
            this.selectItem = selectItem;
        }


        @Override
        public int getCount() {
            // A null list counts as zero rows, so the list view draws nothing.
            return mList == null ? 0 : mList.size();
        }

        @Override
        public Object getItem(int position) {
            return mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // Rows are recycled, so each ViewHolder's views are looked up once per inflated row
            // and then reused through the tag.
            if (convertView == null) {
                convertView = UIUtils.inflate(R.layout.item_pay_card);
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            final BuyShield.BuyItem buyItem = mList.get(position);
            // For example, list_price 30, handsel 5 and price 25 show "30元", "赠送5盾" and "售价·￥25",
            // and a handsel of 0 leaves the gift text empty.
            viewHolder.tv_original_price.setText(buyItem.list_price + "元");

            if (buyItem.handsel == 0) {
                viewHolder.tv_giving_shield.setText("");

            } else {
                viewHolder.tv_giving_shield.setText("赠送" + buyItem.handsel + "盾");

            }
            viewHolder.tv_current_price.setText("售价·￥" + buyItem.price);

            // The tag is set to the same etc that the check below compares against, so the slogan
            // shows etc whenever it is non-null and non-empty, and shows the default text
            // otherwise.
            viewHolder.tv_current_price.setTag(buyItem.etc);

            // The selected row gets the highlighted background and updates the slogan and confirm
            // text color. Other rows get their orange text back because a recycled row may still
            // carry the selected colors.
            if (position == selectItem) {
                viewHolder.rl_card_list.setBackgroundResource(R.drawable.bike_captain_card_bg_y);

                if (viewHolder.tv_current_price.getTag() != null && viewHolder.tv_current_price.getTag().equals(buyItem.etc) && !buyItem.etc.equals("") && buyItem.etc != null && !buyItem.etc.isEmpty()) {
                    tv_buy_slogan.setText(buyItem.etc + "");
                } else {
                    tv_buy_slogan.setText(getResources().getString(R.string.buy_card_info));
                }

                btn_confirm.setTextColor(getResources().getColor(R.color.text_title));

            } else {
                viewHolder.rl_card_list.setBackgroundResource(R.drawable.bike_captain_card_bg_n);
                viewHolder.tv_current_price.setTextColor(getResources().getColor(R.color.orange));
                viewHolder.tv_original_price.setTextColor(getResources().getColor(R.color.orange));
                viewHolder.tv_giving_shield.setTextColor(getResources().getColor(R.color.orange));
            }
            final ViewHolder holder = viewHolder;
            viewHolder.rl_card_list.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A click records the choice for the confirm button and redraws every row so
                    // only this position is highlighted. It then colors this row's text directly
                    // and enables confirm.
                    canRecharge = true;
                    cardAdapter.setSelectItem(position);
                    cardAdapter.notifyDataSetInvalidated();
                    // The item is read from the adapter's current list at click time, so it
                    // follows a list replaced through initData.
                    mCurrInfo = mList.get(position);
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
         * Holds the four child views of one item_pay_card row so getView can skip findViewById
         * when a row is recycled.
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
