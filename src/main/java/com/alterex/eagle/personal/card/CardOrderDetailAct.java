/*
 * Shows the details of one card order fetched from the server by its order number. getBundle reads
 * the order number and the "flags" extra, then startCardTask sends a CARD_SINGLE GET request. A
 * successful reply is parsed into mCardOrderDetail and the page is marked loaded. initView wires
 * up the views and pull-to-refresh, then calls setData, which fills every view from
 * mCardOrderDetail. A pull-to-refresh runs startTask, which repeats the same request, calls
 * setData directly and stops the refresh indicator whatever the outcome. The toast flag in UIUtils
 * is turned off in initView and turned back on by the leave handlers before the activity finishes.
 */
package com.alterex.eagle.personal.card;

import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alterex.eagle.PageViewURL;
import com.alterex.eagle.R;
import com.alterex.eagle.base.BaseActivity;
import com.pelnodor.utils.ErrorType;
import com.alterex.eagle.http.task.DjHttpRespHandler;
import com.alterex.eagle.http.task.TaskMgr;
import com.alterex.eagle.model.CardOrder;
import com.alterex.eagle.model.CardOrderDetail;
import com.alterex.eagle.tools.JSONUtils;
import com.alterex.eagle.tools.StringUtils;
import com.alterex.eagle.tools.UIUtils;
import com.alterex.eagle.view.FontsTextView;
import com.alterex.eagle.view.LoadingPage;
import com.alterex.eagle.view.MyScrollView;
import com.loopj.android.http.RequestParams;
import com.tendcloud.tenddata.TCAgent;

import in.srain.cube.views.ptr.PtrDefaultHandler2;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.header.MaterialHeader;

import org.json.JSONObject;

public class CardOrderDetailAct extends BaseActivity {

    /**
     * Read from the "extra.card.order.id" extra; both requests send it as the "order_number"
     * parameter.
     */
    private String card_order_num;
    /**
     * Compared with "notification" in back(), onClick and onKeyDown; both branches end by
     * finishing the activity.
     */
    private String flags;
    /**
     * Replaced by each successful response; setData reads it and its order field without a null
     * check.
     */
    private CardOrderDetail mCardOrderDetail;
    private TextView logName;
    private TextView expressNo;
    private TextView receiver;
    private TextView tv_card_tel; //充电卡详情页，我的资料信息中的手机号码
    private TextView tv_card_type; //爱车卡，爱车充卡
    private TextView receAdd;
    private FontsTextView cardSendState;
    private TextView tvCardSendState;//物流快递下：已发货
    private TextView denomination;
    private TextView price;
    private TextView handsel;
    private TextView payMode;
    private TextView orderNo;
    private TextView orderTime;
    private TextView payCost; //支付金额
    private PtrFrameLayout ptrFrameLayout;
    private Intent intent;
    private MyScrollView osl_layout;
    private LinearLayout ll_layout;
    private TextView tv_handsel_tips; //待发货时的充值提示
    private TextView tv_handseled;   //赠送金额，发货后显示
    private TextView tv_handsel;     //赠送金额，发货前显示
    private LinearLayout ll_card_number;

    private LinearLayout rl_handsel_details;
    private TextView tv_handsel_tipsed;  //已发货时的充值提示

    private TextView tv_card_number_tips;//充电单号说明
    private TextView tv_card_number;//充电单号


    @Override
    protected LoadingPage.LoadResult load() {
        // Always reports success; the real data arrives through startCardTask, which calls
        // refreshPage itself.
        return LoadingPage.LoadResult.SUCCEED;
    }

    @Override
    public void getBundle() {
        // getExtras() is dereferenced directly, so the activity must be started with an extras
        // bundle.
        card_order_num = getIntent().getExtras().getString("extra.card.order.id");

        flags = getIntent().getExtras().getString("flags");
        // First fetch of the order; netErrorListener repeats the same call.
        startCardTask(PageViewURL.CARD_SINGLE);
    }

    public void startCardTask(PageViewURL pvu) {
        RequestParams params = new RequestParams();
        params.put("order_number", card_order_num);
        TaskMgr.doGet(mBaseAct, pvu, params, new DjHttpRespHandler(false) {

            @Override
            public void onSuccess(JSONObject jo) {
                // The JSONObject is turned back into a string so JSONUtils can map it onto
                // CardOrderDetail.
                mCardOrderDetail = JSONUtils.fromJson(jo.toString(), CardOrderDetail.class);
                refreshPage(LoadingPage.LoadResult.SUCCEED);
            }

            @Override
            public void onNetworkError(Context context, ErrorType error) {
                super.onNetworkError(context, error);
                refreshPage(LoadingPage.LoadResult.ERROR);
                // On the network and server error paths the title text and back icon are set here
                // directly, so the error page still shows them.
                mContentView.initTitleText(getString(R.string.card_details));
                mContentView.initLeftImg(R.drawable.back_more_btn_nav);
            }

            @Override
            public void onServerError() {
                super.onServerError();
                refreshPage(LoadingPage.LoadResult.SERVER_ERO);
                mContentView.initTitleText(getString(R.string.card_details));
                mContentView.initLeftImg(R.drawable.back_more_btn_nav);
            }
        });
    }

    @Override
    protected void back() {
        if ("notification".equals(flags)) {
            finish();
        } else {
            finish();
        }
    }

    @Override
    public void netErrorListener() {
        startCardTask(PageViewURL.CARD_SINGLE);
    }

    @Override
    public int getLayout() {
        return R.layout.activity_card_details;
    }

    @Override
    public View initView(View mLoadedView) {
        // Toasts stay off while this screen is open; the click and back-key handlers set the flag
        // to true again before finishing.
        UIUtils.setIsToast(false);
        assignEvent(R.drawable.back_more_btn_nav, 0, getString(R.string.card_details));

        osl_layout = (MyScrollView) mLoadedView.findViewById(R.id.osl_layout);
        ll_layout = (LinearLayout) mLoadedView.findViewById(R.id.ll_layout);

        ptrFrameLayout = (PtrFrameLayout) mLoadedView.findViewById(R.id.refresh_view);
        MaterialHeader header = UIUtils.getRefreshView(this, ptrFrameLayout);
        ptrFrameLayout.setHeaderView(header);
        ptrFrameLayout.addPtrUIHandler(header);
        // Only pull-down refresh is active: onLoadMoreBegin is empty and checkCanDoLoadMore always
        // returns false.
        ptrFrameLayout.setPtrHandler(new PtrDefaultHandler2() {
            @Override
            public void onLoadMoreBegin(PtrFrameLayout frame) {
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                startTask(frame);
            }

            @Override
            public boolean checkCanDoLoadMore(PtrFrameLayout frame,
                                              View content, View footer) {
                return false;
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame,
                                             View content, View header) {
                // Refresh starts only when the content can be pulled down, that is, when it is
                // scrolled to the top.
                return PtrDefaultHandler2.checkContentCanBePulledDown(frame, content, header);
            }
        });

        logName = (TextView) findViewById(R.id.tv_card_logistics);
        expressNo = (TextView) findViewById(R.id.tv_card_express_no);
        tvCardSendState = (TextView) findViewById(R.id.tv_card_send_state);//物流快递下  ： 已发货
        receiver = (TextView) findViewById(R.id.tv_card_owner);
        tv_card_tel = (TextView) findViewById(R.id.tv_card_tel);//充电卡详情页，我的资料信息中的手机号码
        receAdd = (TextView) findViewById(R.id.tv_card_address);
        cardSendState = (FontsTextView) findViewById(R.id.tv_order_state);      //订单状态
        denomination = (TextView) findViewById(R.id.tv_card_order_denomination);//充电卡面额信息：面值
        price = (TextView) findViewById(R.id.tv_card_order_price);              //充电卡面额信息 ：实付 price
        handsel = (TextView) findViewById(R.id.tv_card_order_handsel);//充电卡面额信息 ：赠送
        tv_handsel_tips = (TextView) findViewById(R.id.tv_handsel_tips);
        tv_handseled = (TextView) findViewById(R.id.tv_handseled);
        tv_handsel = (TextView) findViewById(R.id.tv_handsel);

        tv_handsel_tipsed = (TextView) findViewById(R.id.tv_handsel_tipsed);
        rl_handsel_details = (LinearLayout) findViewById(R.id.rl_handsel_details);

        payMode = (TextView) findViewById(R.id.tv_card_pay_mode);
        orderNo = (TextView) findViewById(R.id.tv_card_order_no);
        orderTime = (TextView) findViewById(R.id.tv_card_order_time);
        payCost = (TextView) findViewById(R.id.tv_card_pay_money);

        tv_card_type = (TextView) findViewById(R.id.tv_card_type);

        ll_card_number = (LinearLayout) findViewById(R.id.ll_card_number);
        tv_card_number = (TextView) findViewById(R.id.tv_card_number);
        tv_card_number_tips = (TextView) findViewById(R.id.tv_card_number_tips);

        // setData needs mCardOrderDetail and its order to be non-null here, so the view is filled
        // from the result of the first request.
        setData();
        return mLoadedView;
    }

    /**
     * Fills every view from mCardOrderDetail; it is called once from initView and again after each
     * successful refresh, so each branch sets visibility explicitly instead of relying on the
     * layout defaults.
     */
    private void setData() {
        //充电卡类型
        if (mCardOrderDetail.order.order_type_name != null) { // Product是爱车卡   BikeProduct是爱车充卡
            // "Product" shows the car card label and hides the card-number row. Any other non-null
            // value except "BikeProduct" leaves the type text and row as they were.
            if (mCardOrderDetail.order.order_type_name.equals("Product")) {
                tv_card_type.setText(R.string.car_card);
                ll_card_number.setVisibility(View.GONE);
            } else if (mCardOrderDetail.order.order_type_name.equals("BikeProduct")) {
                tv_card_type.setText(R.string.bike_card);
                ll_card_number.setVisibility(View.VISIBLE);
                // card_number must be non-null for a "BikeProduct" order; for example "ab12" is
                // shown as "AB12".
                tv_card_number.setText(mCardOrderDetail.card_number.toUpperCase());
                // The card-number note appears only while the order is pending shipment; state
                // must be non-null here.
                if (mCardOrderDetail.state.equals("待发货")) {
                    tv_card_number_tips.setVisibility(View.VISIBLE);
                } else {
                    tv_card_number_tips.setVisibility(View.GONE);
                }
            }
        } else {
            tv_card_type.setText(R.string.car_card);
            ll_card_number.setVisibility(View.GONE);
        }
        //物流快递下
        logName.setText(getStringData(mCardOrderDetail.name));
        expressNo.setText(getStringData(mCardOrderDetail.express_no));
        //充电卡详情   我的资料
        if (mCardOrderDetail.consignee != null) {
            receiver.setText(mCardOrderDetail.consignee.name); //充电卡详情页，我的资料信息中的姓名
            tv_card_tel.setText(mCardOrderDetail.consignee.phone);//充电卡详情页，我的资料信息中的手机号码
            receAdd.setText(mCardOrderDetail.consignee.getAddress());//充电卡详情页，我的资料信息中的地址
        }
        // Concatenating with "" turns a null state into the text "null", so the equals checks
        // below cannot throw.
        cardSendState.setText("" + mCardOrderDetail.state);//充电卡详情页物流信息：发货状态
        //按发货状态设置颜色
        if (cardSendState.getText().equals("待发货")) {
            tvCardSendState.setVisibility(View.GONE);
            cardSendState.setTextColor(getResources().getColor(R.color.pile_yellow));
        } else if (cardSendState.getText().equals("已发货")) {
            tvCardSendState.setVisibility(View.VISIBLE);
            cardSendState.setTextColor(getResources().getColor(R.color.park_details_lately));
        } else if (cardSendState.getText().equals("已取消")) {
            tvCardSendState.setVisibility(View.GONE);
            cardSendState.setTextColor(getResources().getColor(R.color.text_color));
        }

        CardOrder cardOrder = mCardOrderDetail.order;
        //充电卡订单详情  ： 价格信息
        denomination.setText(getString(R.string.card_price_info, cardOrder.face_value));//面值
        price.setText(getString(R.string.card_price_info, cardOrder.amount));

        //赠送信息，赠送金额为0.0时不显示
        if (cardOrder.shield.equals("0.0")) {
            rl_handsel_details.setVisibility(View.GONE);
            tv_handsel_tips.setVisibility(View.GONE);
            tv_handsel_tipsed.setVisibility(View.GONE);
        } else {
            rl_handsel_details.setVisibility(View.VISIBLE);
            //判断发货状态是否是待发货，如果是则显示 tv_handsel， 隐藏tv_handseled
            if (cardSendState.getText().equals("待发货")) {
                tv_handsel.setVisibility(View.VISIBLE);
                tv_handseled.setVisibility(View.GONE);
                tv_handsel_tips.setVisibility(View.VISIBLE);
            } else if (cardSendState.getText().equals("已发货")) {
                tv_handsel.setVisibility(View.GONE);
                tv_handseled.setVisibility(View.VISIBLE);
                tv_handsel_tips.setVisibility(View.GONE);
                tv_handsel_tipsed.setVisibility(View.VISIBLE);
            } else if (cardSendState.getText().equals("已取消")) {
                tv_handsel.setVisibility(View.VISIBLE);
                tv_handseled.setVisibility(View.GONE);
                tv_handsel_tips.setVisibility(View.VISIBLE);
            }
            handsel.setText(getString(R.string.charge_shield, cardOrder.shield));//赠送
        }
        //支付方式
        payMode.setText(cardOrder.payment_type);
        //交易编号及支付时间
        orderNo.setText(cardOrder.number);
        orderTime.setText(cardOrder.getPaidTime());
        // The amount text is shown followed by the yuan sign; for example "100.0" becomes
        // "100.0元".
        payCost.setText(String.format("%s元", cardOrder.amount));
    }

    /**
     * Every outcome (success, failure, network error or server error) calls refreshComplete when
     * the frame is non-null, so the refresh header never stays open. Success calls setData
     * directly because the views already exist.
     */
    public void startTask(final PtrFrameLayout ptrFrameLayout) {
        RequestParams params = new RequestParams();
        params.put("order_number", card_order_num);
        TaskMgr.doGet(mBaseAct, PageViewURL.CARD_SINGLE, params, new DjHttpRespHandler(false) {
            @Override
            public void onSuccess(JSONObject jo) {
                // Unlike startCardTask, this success path also calls the handler's own onSuccess
                // first.
                super.onSuccess(jo);
                mCardOrderDetail = JSONUtils.fromJson(jo.toString(), CardOrderDetail.class);
                refreshPage(LoadingPage.LoadResult.SUCCEED);
                setData();
                if (ptrFrameLayout != null) {
                    ptrFrameLayout.refreshComplete();
                }
            }

            @Override
            public void onFailure(Throwable ex) {
                super.onFailure(ex);
                if (ptrFrameLayout != null) {
                    ptrFrameLayout.refreshComplete();
                }
            }

            @Override
            public void onNetworkError(Context context, ErrorType error) {
                super.onNetworkError(context, error);
                // The network and server error paths switch the whole page to its error state,
                // replacing the data that was shown.
                CardOrderDetailAct.this.refreshPage(LoadingPage.LoadResult.ERROR);
                if (ptrFrameLayout != null) {
                    ptrFrameLayout.refreshComplete();
                }
            }

            @Override
            public void onServerError() {
                super.onServerError();
                CardOrderDetailAct.this.refreshPage(LoadingPage.LoadResult.SERVER_ERO);
                if (ptrFrameLayout != null) {
                    ptrFrameLayout.refreshComplete();
                }
            }

        });
    }

    private String getStringData(String init) {
        // A null or empty value becomes the charge_details_default string; any other value is
        // returned unchanged.
        return StringUtils.isEmpty(init) ? getString(R.string.charge_details_default) : init;
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            // A click on gl_left turns toasts back on and finishes, the same in both flag cases.
            case R.id.gl_left:
                if ("notification".equals(flags)) {
                    UIUtils.setIsToast(true);
                    finish();
                }else {
                    UIUtils.setIsToast(true);
                    finish();
                }
                break;

            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key turns toasts back on and finishes, and the event is still passed to the
        // superclass afterwards.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if ("notification".equals(flags)) {
                UIUtils.setIsToast(true);
                finish();
            } else {
                UIUtils.setIsToast(true);
                finish();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Starts page tracking under a fixed page name; onPause ends it with the same name, so the
        // two calls must stay paired.
        TCAgent.onPageStart(this, "WD_0240_page");
    }

    @Override
    protected void onPause() {
        super.onPause();
        TCAgent.onPageEnd(this, "WD_0240_page");
    }
}
