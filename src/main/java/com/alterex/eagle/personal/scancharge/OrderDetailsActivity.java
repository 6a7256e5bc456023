/*
 * Shows the details of one charging order, fetched by id from the server, and offers the next
 * action that fits the order's state: pay, end charging, start a reserved charge, comment or
 * share. The order id and a company flag arrive as intent extras in getBundle. initView binds the
 * views and starts a pull-to-refresh, whose handler calls startTask; startTask GETs the order and
 * passes the JSON to refreshView. refreshView parses the order into dOrder and runs the section
 * fillers in a fixed order, with setStateInfoOptions first setting ORDER_STATE and the
 * charge_Failed, charge_nopay and pincode_need_show flags that the later fillers and onClick read.
 * While the share popup is open it takes touches and back presses, and results from the charging
 * and payment screens come back through onActivityResult, keyed on the result code.
 */
package com.alterex.eagle.personal.scancharge;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alterex.eagle.PageViewURL;
import com.alterex.eagle.R;
import com.alterex.eagle.comment.CommentAct;
import com.pelnodor.utils.ErrorType;
import com.alterex.eagle.details.NewParkDetailsAct;
import com.alterex.eagle.http.task.DjHttpRespHandler;
import com.alterex.eagle.http.task.TaskMgr;
import com.alterex.eagle.model.ChargeOrders;
import com.alterex.eagle.tools.DialogUtils;
import com.alterex.eagle.tools.JSONUtils;
import com.alterex.eagle.tools.SPUtils;
import com.alterex.eagle.tools.StringUtils;
import com.alterex.eagle.tools.UIHelper;
import com.alterex.eagle.tools.UIUtils;
import com.alterex.eagle.tools.ViewUtils;
import com.alterex.eagle.view.DiaplayOptionsPop;
import com.alterex.eagle.view.FontsTextView;
import com.alterex.eagle.view.InterceptorFrame;
import com.alterex.eagle.view.LoadingPage;
import com.alterex.eagle.view.PopWindowController;
import com.alterex.eagle.view.change.LoadingHeader;
import com.loopj.android.http.RequestParams;
import com.tendcloud.tenddata.TCAgent;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import org.json.JSONObject;

/**
 * Extends BaseOrderAct, which supplies the loading page, the payment and end-charging dialogs, the
 * shared order, params and overstoryBundle fields, and the handler used here. It listens to its
 * own clicks and to scroll orientation reported by the wrapping InterceptorFrame.
 */
public class OrderDetailsActivity extends BaseOrderAct implements InterceptorFrame.OrientationListener, View.OnClickListener {
    /**
     * Raw JSON of the last successful response, kept as the string that refreshView parses.
     */
    private String detailOrder;
    private AlertDialog dialogPromptly;
    //进行分享的第三方浮动窗
    private PopWindowController mPopwindow;
    /**
     * Share layout inflated once in initView and re-attached to frame by each refreshShareView
     * call.
     */
    private View shareView;
    /**
     * Root view returned from initView; the content, the loading overlay and the share view all
     * live inside it.
     */
    private InterceptorFrame frame;
    /**
     * Display state set by setStateInfoOptions. 0 covers finished, cancelled, ready and ending
     * orders and every bike order in the last group of cases; 1 is a pile order awaiting payment;
     * 2 is charging; 3 is a reservation in timing mode; 4 is failed; 5 is a request in progress.
     * The fillers and the discuss button branch on it.
     */
    private int ORDER_STATE;
    /**
     * Reused by the discuss click to build the extras for the comment screen.
     */
    private Bundle bundle;
    /**
     * Order id read from the intent extra and sent as the id parameter of every fetch.
     */
    private int chargeId;
    /**
     * True for failed, requested and ready orders. When it is set, setChargeInfo fills only states
     * 4 and 5, and setPayInfo fills nothing.
     */
    private boolean charge_Failed;
    /**
     * Set only for a non-bike order awaiting payment; together with pincode_need_show it decides
     * the cost text in setBattInfo.
     */
    private boolean charge_nopay;
    /**
     * Order parsed from the latest response. getChargeStyle and onClick read this field directly,
     * not a parameter, so it must be loaded before they run.
     */
    private ChargeOrders.ChargeOrder dOrder;
    private RelativeLayout fl_charge_endpop_bg;
    private String flags;
    private ImageView img_discuss;
    private ImageView img_share;
    private ImageView img_site;
    private LinearLayout ll_discuss;
    private LinearLayout ll_order_share_or_discuss;
    private LinearLayout ll_package_discount;
    private LinearLayout ll_seven;
    private LinearLayout ll_share;
    private LinearLayout ll_six;
    private LinearLayout ll_six_one;
    private LinearLayout ll_three;
    private LinearLayout ll_two_one;
    /**
     * Same object as dOrder once refreshView succeeds; setActs, the share action and the
     * end-charge and start-charge actions read it.
     */
    private ChargeOrders.ChargeOrder mCurrOrder;
    private int parkBattId;
    /**
     * Reset to true on every state evaluation, then cleared for bike, unpaid, cancelled and
     * finished orders. While it stays true and the order is not unpaid, a non-timing pile order
     * shows the fee prompt instead of a price.
     */
    private boolean pincode_need_show;
    private PtrFrameLayout prl_refresh;
    private boolean refresh_list;
    private RelativeLayout.LayoutParams relativeParams;
    private RelativeLayout rl_five;
    private LinearLayout rl_four;
    private LinearLayout rl_four_ll_four;
    private LinearLayout rl_four_ll_three;
    private LinearLayout rl_four_ll_two;
    private View rl_three_line;
    private LinearLayout rl_three_ll_five;
    private LinearLayout rl_three_ll_four;
    private LinearLayout rl_three_ll_one_bike;
    private FontsTextView tv_activity;
    private FontsTextView tv_begin_prompt;
    private FontsTextView tv_begin_time;
    private FontsTextView tv_bike_number;
    private FontsTextView tv_category;
    private FontsTextView tv_charge_way;
    private FontsTextView tv_check;
    private FontsTextView tv_cost;
    private FontsTextView tv_deplete;
    private TextView tv_discuss;
    private FontsTextView tv_duration;
    private FontsTextView tv_end_prompt;
    private FontsTextView tv_end_time;
    private FontsTextView tv_fail;
    private FontsTextView tv_info;
    private FontsTextView tv_location;
    private FontsTextView tv_name;
    private FontsTextView tv_number;
    private FontsTextView tv_order_all_name;
    private FontsTextView tv_package_discount;
    private FontsTextView tv_package_name;
    private FontsTextView tv_pay_way;
    private FontsTextView tv_percent;
    private FontsTextView tv_pocket;
    private FontsTextView tv_preferential;
    private TextView tv_share;
    private FontsTextView tv_source;
    private FontsTextView tv_time;
    private FontsTextView tv_time_way;
    private FontsTextView tv_trade;
    private FontsTextView tv_wallet_pay;
    private FontsTextView tv_way_info;
    /**
     * Read from the COMPANY extra. It hides the share button, the fee section and the header
     * block, limits the bottom bar to charging orders, and is passed on to the station screen.
     */
    private boolean isCompany = false;
    private boolean pay_success = false;

    @Override
    protected LoadingPage.LoadResult load() {
        // Reports success at once so the page can show; the real data arrives through the
        // pull-to-refresh started in initView.
        return LoadingPage.LoadResult.SUCCEED;
    }

    @Override
    public void getBundle() {
        // Set first so the request code and the helpers below use this activity as their context.
        mBaseAct = this;
        if (getIntent().getExtras() != null) {
            // An absent extra leaves chargeId at 0, because Bundle.getInt returns 0 for a missing
            // key.
            chargeId = getIntent().getExtras().getInt("edconstants.extra.message.what");
            isCompany = getIntent().getExtras().getBoolean("COMPANY");
        }
        if (getIntent().getExtras() != null) {
            flags = getIntent().getExtras().getString("flags");
        }
        //临时的密码
        pwd = SPUtils.getString("TempPassWord", pwd);
        // The stored temporary password is loaded before this step, falling back to the current
        // pwd value when none is saved; then the base implementation runs.
        super.getBundle();
    }

    @Override
    public int getLayout() {
        return R.layout.activity_order_details_new;
    }

    @Override
    public View initView(View mLoadedView) {
        super.initView(mLoadedView);
        assignEvent(R.drawable.back_more_btn_nav, 0, getString(R.string.charge_order_details));
        parkname = getResources().getString(R.string.charge_order_details);
        tv_time = (FontsTextView) mLoadedView.findViewById(R.id.order_details_new_time);
        tv_category = (FontsTextView) mLoadedView.findViewById(R.id.order_details_new_category);
        //设置:充电头部的信息
        tv_name = (FontsTextView) mLoadedView.findViewById(R.id.order_details_new_name);
        tv_location = (FontsTextView) mLoadedView.findViewById(R.id.order_details_new_location);
        tv_info = (FontsTextView) mLoadedView.findViewById(R.id.order_details_new_info);
        tv_bike_number = (FontsTextView) mLoadedView.findViewById(R.id.order_details_number);
        ll_three = (LinearLayout) mLoadedView.findViewById(R.id.ll_three);
        //设置:第二块头部的tview
        tv_cost = (FontsTextView) mLoadedView.findViewById(R.id.order_details_new_cost);
        tv_charge_way = (FontsTextView) mLoadedView.findViewById(R.id.order_details_new_charge_way);
        tv_begin_time = (FontsTextView) mLoadedView.findViewById(R.id.order_details_new_begin_time);
        tv_end_time = (FontsTextView) mLoadedView.findViewById(R.id.order_details_new_end_time);
        ll_six = (LinearLayout) mLoadedView.findViewById(R.id.rl_three_ll_six);
        tv_check = (FontsTextView) mLoadedView.findViewById(R.id.order_details_new_check);
        tv_fail = (FontsTextView) mLoadedView.findViewById(R.id.order_details_new_fail);
        tv_activity = (FontsTextView) mLoadedView.findViewById(R.id.order_details_new_activity);
        ll_seven = (LinearLayout) mLoadedView.findViewById(R.id.rl_three_ll_seven);
        ll_six_one = (LinearLayout) mLoadedView.findViewById(R.id.rl_three_ll_six_one);
        ll_two_one = (LinearLayout) mLoadedView.findViewById(R.id.ll_two_one);
        rl_three_ll_four = (LinearLayout) mLoadedView.findViewById(R.id.rl_three_ll_four);
        rl_three_ll_one_bike = (LinearLayout) mLoadedView.findViewById(R.id.rl_three_ll_one_bike);
        rl_three_ll_five = (LinearLayout) mLoadedView.findViewById(R.id.rl_three_ll_five);
        rl_four_ll_two = (LinearLayout) mLoadedView.findViewById(R.id.rl_four_ll_two);
        rl_five = (RelativeLayout) mLoadedView.findViewById(R.id.rl_five);
        //加载中显示的浮动布局
        fl_charge_endpop_bg = (RelativeLayout) mLoadedView.findViewById(R.id.fl_charge_endpop_bg);
        //设置：充电详情
        tv_duration = (FontsTextView) mLoadedView.findViewById(R.id.order_details_new_duration);
        tv_percent = (FontsTextView) mLoadedView.findViewById(R.id.order_details_new_percent);
        tv_deplete = (FontsTextView) mLoadedView.findViewById(R.id.order_details_new_deplete);
        tv_preferential = (FontsTextView) mLoadedView.findViewById(R.id.order_details_new_preferential);
        tv_pocket = (FontsTextView) mLoadedView.findViewById(R.id.order_details_new_pocket);
        tv_pay_way = (FontsTextView) mLoadedView.findViewById(R.id.order_details_new_pay_way);
        tv_number = (FontsTextView) mLoadedView.findViewById(R.id.order_details_new_number);
        tv_time_way = (FontsTextView) mLoadedView.findViewById(R.id.order_details_time_way);
        tv_source = (FontsTextView) mLoadedView.findViewById(R.id.order_details_new_source);
        tv_trade = (FontsTextView) mLoadedView.findViewById(R.id.order_details_new_trade);
        tv_way_info = (FontsTextView) mLoadedView.findViewById(R.id.order_details_new_charge_way_info);
        tv_begin_prompt = (FontsTextView) mLoadedView.findViewById(R.id.order_details_new_begin_prompt);
        tv_end_prompt = (FontsTextView) mLoadedView.findViewById(R.id.order_details_new_end_prompt);
        //设置：充电底部的一些信息
        img_site = (ImageView) mLoadedView.findViewById(R.id.order_details_new_site);
        ll_share = (LinearLayout) mLoadedView.findViewById(R.id.order_details_new_share);
        ll_discuss = (LinearLayout) mLoadedView.findViewById(R.id.order_details_new_discuss);
        img_share = (ImageView) mLoadedView.findViewById(R.id.img_share);
        img_discuss = (ImageView) mLoadedView.findViewById(R.id.img_discuss);
        tv_share = (TextView) mLoadedView.findViewById(R.id.tv_share);
        tv_discuss = (TextView) mLoadedView.findViewById(R.id.tv_discuss);
        ll_order_share_or_discuss = (LinearLayout) mLoadedView.findViewById(R.id.ll_order_share_or_discuss);

        fl_charge_endpop = (FrameLayout) mLoadedView.findViewById(R.id.fl_charge_endpop);
        //下拉刷新的控件
        prl_refresh = (PtrFrameLayout) mLoadedView.findViewById(R.id.prl_refresh);

        tv_order_all_name = (FontsTextView) mLoadedView.findViewById(R.id.tv_order_all_name);
        //套餐折扣的布局
        ll_package_discount = (LinearLayout) mLoadedView.findViewById(R.id.ll_package_discount);
        tv_package_discount = (FontsTextView) mLoadedView.findViewById(R.id.tv_package_discount);
        tv_package_name = (FontsTextView) mLoadedView.findViewById(R.id.tv_package_name);

        rl_four_ll_three = (LinearLayout) mLoadedView.findViewById(R.id.rl_four_ll_three);
        tv_wallet_pay = (FontsTextView) mLoadedView.findViewById(R.id.tv_wallet_pay);
        rl_four_ll_four = (LinearLayout) mLoadedView.findViewById(R.id.rl_four_ll_four);

        rl_four = (LinearLayout) mLoadedView.findViewById(R.id.rl_four);
        rl_three_line = mLoadedView.findViewById(R.id.rl_three_line);
        //关于企业内容需要修改着呢部分布局
        if (isCompany) {
            ll_share.setVisibility(View.GONE);
            rl_four.setVisibility(View.GONE);
            rl_three_line.setVisibility(View.GONE);
            ll_three.setVisibility(View.GONE);
        } else {
            ll_share.setVisibility(View.VISIBLE);
            rl_four.setVisibility(View.VISIBLE);
            rl_three_line.setVisibility(View.VISIBLE);
            ll_three.setVisibility(View.VISIBLE);
        }
        //进行点击事件的监听
        ll_share.setOnClickListener(this);
        ll_discuss.setOnClickListener(this);
        img_site.setOnClickListener(this);
        // Full-size params, reused when the loading view is placed into the overlay.
        relativeParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // The loaded content is wrapped in an InterceptorFrame so scroll orientation reaches
        // onScrollOrientation; this frame, not mLoadedView, is returned as the page view.
        frame = new InterceptorFrame(UIUtils.getContext());
        frame.addView(mLoadedView);
        frame.setOrientationListener(this);
        shareView = UIUtils.inflate(R.layout.weixin_share_view);
        // Must run after frame exists, because it attaches the share view to frame.
        refreshShareView();
        initData();
        initRefresh();
        // The loading view is detached from its current parent and shown inside the overlay until
        // defaultState removes it after the first response.
        UIUtils.removeParent(mLoading);
        fl_charge_endpop_bg.setVisibility(View.VISIBLE);
        fl_charge_endpop_bg.addView(mLoading, relativeParams);
        // Starting the refresh triggers onRefreshBegin, which performs the first fetch.
        prl_refresh.autoRefresh();
        return frame;
    }

    /**
     * Installs the loading header both as the pull header and as a UI listener, so it animates
     * with the pull. The header stays visible while refreshing, and horizontal drags do not start
     * a pull.
     */
    private void initRefresh() {
        LoadingHeader header = new LoadingHeader(mBaseAct);
        prl_refresh.setHeaderView(header);
        prl_refresh.addPtrUIHandler(header);
        prl_refresh.setKeepHeaderWhenRefresh(true);
        prl_refresh.disableWhenHorizontalMove(true);
        prl_refresh.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // A pull is allowed only when the content is scrolled to the top, using the
                // library's default check.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Every pull, including the autoRefresh calls, reloads the single order.
                startTask(PageViewURL.CHARGE_SINGLE);
            }
        });
    }

    @Override
    protected void netErrorListener() {
        super.netErrorListener();
        //网络出现错误重新
        startTask(PageViewURL.CHARGE_SINGLE);
    }

    @Override
    protected void paySuccess() {
        // Records the payment and reloads, so the page moves on from the awaiting-payment state.
        pay_success = true;
        startTask(PageViewURL.CHARGE_SINGLE);
    }

    @Override
    public Class<? extends BaseOrderAct> getDestActClazz() {
        return OrderDetailsActivity.class;
    }

    private void initData() {
        // Restores the share and discuss buttons to their share-and-comment look. This is needed
        // because the charging, payment and reservation states repaint the discuss button, and the
        // views keep that look across refreshes.
        img_share.setImageResource(R.drawable.share_little_bth_black);
        tv_share.setTextColor(getResources().getColor(R.color.text_title1));
        tv_share.setText(getResources().getString(R.string.share));
        img_discuss.setImageResource(R.drawable.evaluate_little_bth_black);
        tv_discuss.setTextColor(getResources().getColor(R.color.text_title1));
        tv_discuss.setText(getResources().getString(R.string.comment));
    }

    @Override
    protected void onResume() {
        // Page-start analytics, paired with onPageEnd in onPause under the same page name.
        TCAgent.onPageStart(this, "CD_0100_page");

        super.onResume();
        //请求数据
        if (prl_refresh != null) {
            prl_refresh.autoRefresh();
        }
        //刷新分享的view
        if (frame != null) {
            refreshShareView();
        }
    }

    @Override
    protected void onPause() {
        TCAgent.onPageEnd(this, "CD_0100_page");
        super.onPause();

    }

    @Override
    protected void back() {
        finish();
    }

    @Override
    protected int setShowRight() {
        return View.GONE;
    }

    @Override
    public void startTask(PageViewURL pvu) {
        // Each call builds fresh params that hold only the order id.
        RequestParams params = new RequestParams();
        params.put("id", chargeId);
        TaskMgr.doGet(mBaseAct, pvu, params, new DjHttpRespHandler(false) {
            @Override
            public void onSuccess(JSONObject jo) {
                // Every outcome first hides the loading overlay and ends the pull animation, so
                // the spinner never stays on.
                defaultState();
                // A response carrying a code key is not drawn as an order, but the page is still
                // marked as loaded.
                if (jo != null && !jo.has("code")) {
                    detailOrder = jo.toString();
                    refreshView(detailOrder);
                    show();
                }
                refreshPage(LoadingPage.LoadResult.SUCCEED);
            }

            @Override
            public void onNetworkError(Context context, ErrorType error) {
                super.onNetworkError(context, error);
                defaultState();
                refreshPage(LoadingPage.LoadResult.ERROR);
                // The title is set again after the page switches to its error state.
                mContentView.initTitleText(getString(R.string.charge_order_details));
            }

            @Override
            public void onServerError() {
                super.onServerError();
                defaultState();
                refreshPage(LoadingPage.LoadResult.SERVER_ERO);
                mContentView.initTitleText(getString(R.string.charge_order_details));
            }
        });
    }

    private void defaultState() {
        // After the first load mLoading is no longer a child, and removeView then does nothing, so
        // repeated calls leave the layout unchanged.
        fl_charge_endpop_bg.setVisibility(View.GONE);
        fl_charge_endpop_bg.removeView(mLoading);
        prl_refresh.refreshComplete();
    }

    protected void refreshView(String chargeDetail) {
        try {
            // A parse failure is only logged. dOrder then keeps the order from the previous load,
            // if any, and the views are redrawn from it.
            dOrder = JSONUtils.fromJson(chargeDetail, ChargeOrders.ChargeOrder.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        //如果类型是单车充电  就更改状态
        if (dOrder != null && dOrder.charging_pile.type.equals("bike_pile")) {
            dOrder.state = dOrder.order_state_bike;
        }
        // The call order matters. mCurrOrder is assigned before setStateInfoOptions, which passes
        // it to setActs. setStateInfoOptions then sets ORDER_STATE and the flags that setBattInfo,
        // setChargeInfo, setPayInfo and setElseInfo read.
        if (dOrder != null) {
            //充电时长请求
            initChargeTime(dOrder);
            //订单信息模块
            setOrder(dOrder);
            mCurrOrder = dOrder;
            parkBattId = dOrder.charging_station.id;
            //头部时间状态
            setTimeAndState(dOrder);
            //订单状态与底部的按钮
            setStateInfoOptions(dOrder);
            //充电站信息
            setBattInfo(dOrder);
            //设置充电方式
            setChargeInfo(dOrder);
            //设置支付方式
            setPayInfo(dOrder);
            //设置其余的信息
            setElseInfo(dOrder);
        }
    }

    /**
     * States 0, 1, 2 and 4 show the real order and trade numbers, while 3 and 5 show the
     * placeholder; the record source is shown in both cases.
     */
    private void setElseInfo(ChargeOrders.ChargeOrder dOrder) {
        if (ORDER_STATE == 0 || ORDER_STATE == 1 || ORDER_STATE == 2 || ORDER_STATE == 4) {
            tv_number.setText(dOrder.order.number);
            tv_trade.setText(dOrder.order.trade_number);
            tv_source.setText(dOrder.record_source);
        }
        if (ORDER_STATE == 3 || ORDER_STATE == 5) {
            tv_number.setText(getString(R.string.charge_details_default));
            tv_trade.setText(getString(R.string.charge_details_default));
            tv_source.setText(dOrder.record_source);
        }
    }

    /**
     * Fills the fee rows only while charge_Failed is false, which means states 1, 2 and 3, and
     * state 0 except for a ready order. The payment kind is told apart by matching payment_type
     * against literal strings: wallet, the two package names, and anything else treated as a card.
     */
    private void setPayInfo(ChargeOrders.ChargeOrder dOrder) {
        if (!charge_Failed) {
            if (ORDER_STATE == 0) {
                //单车充电
                if (dOrder.charging_pile.type.equals("bike_pile")) {
                    //充电计费Options
                    tv_deplete.setText(String.format(getString(R.string.charge_shield), dOrder.shield));
                    tv_preferential.setText(String.format(getString(R.string.charge_shield), dOrder.order.shipping_shield));
                    tv_pocket.setText(String.format(getString(R.string.charge_shield), dOrder.order.shield));
                    if (dOrder.order.payment_type.equals("钱包")) {
                        tv_pay_way.setText(dOrder.order.payment_type);
                    } else if (dOrder.order.payment_type.equals("超值套餐") || dOrder.order.payment_type.equals("合约套餐")) {
                        // Adds the package name and a full-width closing parenthesis after the
                        // taocan_used text.
                        tv_pay_way.setText(UIUtils.getString(R.string.taocan_used) + dOrder.discount_package.name +
                                "）");
                    } else {
                        String card_number = dOrder.order.card_number;
                        // Shows the last four characters of the card number; for example,
                        // 6222020000001234 gives 1234. The number must hold at least four
                        // characters.
                        tv_pay_way.setText(String.format(UIUtils.getString(R.string.charge_end_number_order), card_number.substring(card_number.length() - 4, card_number.length())));
                    }
                } else {
                    //充电计费Options
                    tv_deplete.setText(String.format(getString(R.string.charge_shield), dOrder.shield));
                    if (dOrder.order.payment_type.equals("钱包")) {
                        //钱包支付，shipping_shield为0.0则不显示
                        rl_four_ll_two.setVisibility(View.VISIBLE);
                        ll_package_discount.setVisibility(View.GONE);
                        // The check is a text match on exactly "0.0", so a zero written any other
                        // way keeps the discount row visible. Amounts here get a minus sign
                        // because they are shown as deductions.
                        if (!(dOrder.order.shipping_shield).equals("0.0")) {
                            tv_preferential.setText("-" + String.format(getString(R.string.charge_shield), dOrder.order.shipping_shield));
                        } else {
                            rl_four_ll_two.setVisibility(View.GONE);
                        }
                        tv_pocket.setText("-" + String.format(getString(R.string.charge_shield), dOrder.order.shield));
                    } else if (dOrder.order.payment_type.equals("超值套餐") || dOrder.order.payment_type.equals("合约套餐")) {
                        //套餐支付
                        rl_four_ll_two.setVisibility(View.GONE);
                        ll_package_discount.setVisibility(View.VISIBLE);
                        tv_package_name.setVisibility(View.VISIBLE);
                        ChargeOrders.ChargeOrder.FeeDetailBean fee_detail = dOrder.fee_detail;

                        // Without fee_detail, the package rows stay visible and keep whatever text
                        // they had.
                        if (fee_detail != null) {
                            tv_package_discount.setText("-" + fee_detail.t_shield);
                            tv_package_name.setText("(" + fee_detail.t_name + ")");
                            //再判断是否存在钱包支付的部分
                            if (!fee_detail.w_shield.equals("0")) {
                                rl_four_ll_three.setVisibility(View.VISIBLE);
                                tv_pocket.setText("-" + fee_detail.w_shield);
                            } else {
                                rl_four_ll_three.setVisibility(View.GONE);
                            }
                        }
                    } else {
                        //银行卡支付的
                        String card_number = dOrder.order.card_number;
                        tv_pay_way.setText(String.format(UIUtils.getString(R.string.charge_end_number_order), card_number.substring(card_number.length() - 4, card_number.length())));
                    }
                }
            } else if (ORDER_STATE == 1) {
                // Unpaid orders show only the consumed amount; the discount, wallet and pay-way
                // rows show the placeholder.
                tv_deplete.setText(String.format(getString(R.string.charge_shield), dOrder.shield));
                tv_preferential.setText(getString(R.string.charge_details_default));
                tv_pocket.setText(getString(R.string.charge_details_default));
                tv_pay_way.setText(getString(R.string.charge_details_default));
            } else if (ORDER_STATE == 2 || ORDER_STATE == 3) {
                //单车充电
                if (dOrder.charging_pile.type.equals("bike_pile")) {
                    //充电计费Options
                    tv_deplete.setText(String.format(getString(R.string.charge_shield), dOrder.shield));
                    tv_preferential.setText(String.format(getString(R.string.charge_shield), dOrder.order.shipping_shield));
                    tv_pocket.setText(String.format(getString(R.string.charge_shield), dOrder.order.shield));
                    if (dOrder.order.payment_type.equals("钱包")) {
                        tv_pay_way.setText(dOrder.order.payment_type);
                    } else if (dOrder.order.payment_type.equals("超值套餐") || dOrder.order.payment_type.equals("合约套餐")) {
                        tv_pay_way.setText(UIUtils.getString(R.string.taocan_used) + dOrder.discount_package.name +
                                "）");
                    } else {
                        String card_number = dOrder.order.card_number;
                        tv_pay_way.setText(String.format(UIUtils.getString(R.string.charge_end_number_order), card_number.substring(card_number.length() - 4, card_number.length())));
                    }
                } else if (dOrder.charging_pile.type.equals("charging_pile")) {
                    tv_preferential.setText(getString(R.string.charge_details_default));
                    tv_deplete.setText(getString(R.string.charge_details_default));
                    tv_pocket.setText(getString(R.string.charge_details_default));
                    tv_pay_way.setText(getString(R.string.charge_details_default));
                }
            }
            //单车充电时修改费用栏的显示
            if (dOrder.charging_pile.type.equals("bike_pile")) {
                rl_four_ll_two.setVisibility(View.GONE);
                rl_four_ll_four.setVisibility(View.VISIBLE);
                tv_order_all_name.setText(R.string.order_details_new_deplete);
                tv_wallet_pay.setText(R.string.order_details_new_pocket);
            } else {
                rl_four_ll_four.setVisibility(View.GONE);
                tv_order_all_name.setText(R.string.order_shield_detail);
                tv_wallet_pay.setText(R.string.wallet_pay_detil);
            }
        }
    }

    /**
     * States 0, 1 and 2 are filled the same way. State 3 shows the planned times with placeholders
     * for the measured values, and states 4 and 5 show only the charge style. A ready order, which
     * is state 0 with charge_Failed set, gets no charge details.
     */
    private void setChargeInfo(ChargeOrders.ChargeOrder dOrder) {
        if (!charge_Failed) {
            if (ORDER_STATE == 0 || ORDER_STATE == 1) {
                tv_begin_time.setText(UIUtils.getTime(dOrder.started_at, "yyyy.MM.dd HH:mm:ss"));
                tv_end_time.setText(UIUtils.getTime(dOrder.ended_at, "yyyy.MM.dd HH:mm:ss"));
                //设置充电时长  如果类型是单车的
                if (dOrder.charging_pile.type.equals("bike_pile")) {
                    // quantity is multiplied by 60 and shown with the minutes suffix; "0.5" gives
                    // 30.0分钟, the decimal kept because the double is concatenated directly. A
                    // non-numeric quantity makes parseDouble throw NumberFormatException.
                    tv_charge_way.setText((Double.parseDouble(dOrder.quantity)) * 60 + "分钟");
                    tv_time_way.setText(dOrder.charging_long_bike);
                    rl_three_ll_one_bike.setVisibility(View.VISIBLE);
                    rl_three_ll_four.setVisibility(View.GONE);
                    rl_three_ll_five.setVisibility(View.GONE);
                    //修改名字
                    tv_way_info.setText(UIUtils.getString(R.string.order_details_new_purchase));
                    tv_duration.setVisibility(View.GONE);
                } else {
                    tv_charge_way.setText(getChargeStyle());
                    tv_duration.setText(dOrder.charging_long);
                    tv_percent.setText(dOrder.electricity + getString(R.string.du));
                }
                // Rows six and seven are hidden here for every non-failed state, even when setActs
                // has shown the activity title.
                ll_seven.setVisibility(View.GONE);
                ll_six.setVisibility(View.GONE);
            } else if (ORDER_STATE == 2) {
                tv_begin_time.setText(UIUtils.getTime(dOrder.started_at, "yyyy.MM.dd HH:mm:ss"));
                tv_end_time.setText(UIUtils.getTime(dOrder.ended_at, "yyyy.MM.dd HH:mm:ss"));
                //设置充电时长  如果类型是单车的
                if (dOrder.charging_pile.type.equals("bike_pile")) {
                    tv_charge_way.setText((Double.parseDouble(dOrder.quantity)) * 60 + "分钟");
                    tv_time_way.setText(dOrder.charging_long_bike);
                    rl_three_ll_one_bike.setVisibility(View.VISIBLE);
                    rl_three_ll_four.setVisibility(View.GONE);
                    rl_three_ll_five.setVisibility(View.GONE);
                    //修改名字
                    tv_way_info.setText(UIUtils.getString(R.string.order_details_new_purchase));
                    tv_duration.setVisibility(View.GONE);
                } else {
                    tv_charge_way.setText(getChargeStyle());
                    tv_duration.setText(dOrder.charging_long);
                    tv_percent.setText(dOrder.electricity + getString(R.string.du));
                }
                ll_seven.setVisibility(View.GONE);
                ll_six.setVisibility(View.GONE);
            } else if (ORDER_STATE == 3) {
                // Only a reservation in timing mode gets its time prompts relabelled as planned
                // start and planned end.
                if (UIUtils.getString(R.string.charge_timing).equals(getChargeStyle())) {
                    tv_begin_prompt.setText("预定开始时间：");
                    tv_end_prompt.setText("预定结束时间：");
                }
                tv_charge_way.setText(getChargeStyle());
                tv_begin_time.setText(UIUtils.getTime(dOrder.started_at, "yyyy.MM.dd HH:mm:ss"));
                tv_end_time.setText(UIUtils.getTime(dOrder.ended_at, "yyyy.MM.dd HH:mm:ss"));
                tv_percent.setText(getString(R.string.charge_details_default));
                tv_duration.setText(getString(R.string.charge_details_default));
                ll_six.setVisibility(View.GONE);
                ll_seven.setVisibility(View.GONE);
            }
        } else {
            if (ORDER_STATE == 4 || ORDER_STATE == 5) {
                tv_charge_way.setText(getChargeStyle());
                tv_begin_time.setText(getString(R.string.charge_details_default));
                tv_end_time.setText(getString(R.string.charge_details_default));
                tv_duration.setText(getString(R.string.charge_details_default));
                tv_percent.setText(getString(R.string.charge_details_default));
                ll_six.setVisibility(View.GONE);
                ll_seven.setVisibility(View.GONE);

            }
        }
    }

    /**
     * Builds the charge-style label from the dOrder field. timing_mode 0 and 1 give fixed labels;
     * 2 picks a label by charge_type and appends charge_value with its unit; anything else keeps
     * the placeholder. For example, timing_mode 2, charge_type 2 and charge_value 10 give the
     * charge_by_quantity text followed by -10度. Callers compare the result with the charge_timing
     * text to detect timing mode.
     */
    private String getChargeStyle() {
        String charge_type = UIUtils.getString(R.string.charge_details_default);
        if (dOrder.timing_mode == 0) {
            charge_type = UIUtils.getString(R.string.connection_now);
        } else if (dOrder.timing_mode == 1) {
            charge_type = UIUtils.getString(R.string.charge_timing);
        } else if (dOrder.timing_mode == 2) {
            switch (dOrder.charge_type) {
                case 0:
                    charge_type = UIUtils.getString(R.string.direct_charge_now);
                    break;
                case 1:
                    charge_type = UIUtils.getString(R.string.charge_by_time) + "-" + dOrder.charge_value + "小时";
                    break;
                case 2:
                    charge_type = UIUtils.getString(R.string.charge_by_quantity) + "-" + dOrder.charge_value + "度";
                    break;
                case 3:
                    charge_type = UIUtils.getString(R.string.charge_by_money) + "-" + dOrder.charge_value + "盾";
                    break;
                default:
                    break;
            }
        }
        return charge_type;
    }

    /**
     * Fills the station header and cost line. The cost depends on charge_nopay and
     * pincode_need_show, so setStateInfoOptions must already have run for this order.
     */
    private void setBattInfo(ChargeOrders.ChargeOrder dOrder) {
        tv_name.setText(dOrder.charging_station.name);
        String dc_ac = dOrder.charging_pile.dc_ac;
        //如果是单车，就显示编号而不显示交流
        if (dOrder.charging_pile.type.equals("bike_pile")) {
            tv_info.setText(dOrder.charging_pile.third_party_pile_id + " · " + dOrder.charging_pile.charging_mode);
            ll_two_one.setVisibility(View.VISIBLE);
            String port_number = dOrder.port_number;
            // Shows the last two characters of the port number; for example, 0312 gives 12. A null
            // port shows empty text, and a non-null one needs at least two characters.
            tv_bike_number.setText(port_number == null ? "" : port_number.substring(port_number.length() - 2, port_number.length()));
        } else {
            // Piles without a dc_ac value show only their third-party id.
            if (dc_ac != null) {
                tv_info.setText(dOrder.charging_pile.third_party_pile_id + " · " + dc_ac);
            } else {
                tv_info.setText(dOrder.charging_pile.third_party_pile_id);
            }
        }
        tv_location.setText(dOrder.charging_station.address.street);
        //如果是单车充电  那么就是不一致的
        if (dOrder.charging_pile.type.equals("bike_pile")) {
            // For bikes, only the hour and shield fee types set a cost; any other type leaves the
            // previous text in place.
            if (dOrder.charging_pile.pile_fee_type.equals("hour")) {
                tv_cost.setText(dOrder.charging_pile.service_price + getResources().getString(R.string.pile_fee_type_hour));
            } else if (dOrder.charging_pile.pile_fee_type.equals("shield")) {
                tv_cost.setText(dOrder.charging_pile.service_price + getResources().getString(R.string.pile_fee_type_shield));

            }
        } else {
            //电桩充电的费用
            if (dOrder.timing_mode == 1) {
                // A timing order whose state matches the appointment-success text shows the
                // placeholder instead of a price.
                if (UIUtils.getString(R.string.charge_appointment_success).equals(dOrder.state)) {
                    tv_cost.setText(UIUtils.getString(R.string.charge_details_default));
                } else {
                    tv_cost.setText(String.format(getString(R.string.charge_price), dOrder.charge_standard));
                }
            } else {
                // A non-timing order shows the fee prompt while pincode_need_show holds and the
                // order is not unpaid; otherwise it shows the formatted charge_standard.
                if (!charge_nopay && pincode_need_show) {
                    tv_cost.setText(UIUtils.getString(R.string.charge_details_fee));
                } else {
                    tv_cost.setText(String.format(getString(R.string.charge_price), dOrder.charge_standard));
                }
            }
        }
    }

    private void setTimeAndState(ChargeOrders.ChargeOrder dOrder) {
        // Only the creation time is set here, formatted with dashes, unlike the dotted start and
        // end times.
        tv_time.setText(String.format(getString(R.string.charge_order_creat), UIUtils.getTime(dOrder.created_at, "yyyy-MM-dd HH:mm:ss")));
    }

    /**
     * Maps the server's state text to ORDER_STATE and the three flags, colours the status label
     * and repaints the discuss button for the matching action. The flags are reset at the top so
     * nothing carries over from the previous refresh. Cases are checked in order, so a reservation
     * in timing mode wins over every later test.
     */
    public void setStateInfoOptions(ChargeOrders.ChargeOrder dOrder) {
        //公共的电站，底部按钮的显示状态
        if (isCompany && getString(R.string.charge_order_charging).equals(dOrder.state)) {
            ll_order_share_or_discuss.setVisibility(View.VISIBLE);
        } else {
            ll_order_share_or_discuss.setVisibility(View.GONE);
        }
        pincode_need_show = true;
        charge_Failed = false;
        charge_nopay = false;
        // The literal reservation-success text combined with the timing style gives state 3 and
        // turns the discuss button into a start-charging button.
        if ("预约成功".equals(dOrder.state) && UIUtils.getString(R.string.charge_timing).equals(getChargeStyle())) {
            tv_category.setText(UIUtils.getString(R.string.charge_timing));
            tv_category.setTextColor(UIUtils.getColor(R.color.park_details_lately));
            tv_discuss.setText("立即充电");
            img_discuss.setImageResource(R.drawable.little_plug_bth_black);
            ORDER_STATE = 3;
        } else if (getString(R.string.charge_order_charging).equals(dOrder.state)) {
            // 充电中
            if (dOrder.charging_pile.type.equals("bike_pile")) {
                // A charging bike order keeps the share and comment buttons; only pile orders get
                // the end-charging button below.
                pincode_need_show = false;
                ORDER_STATE = 2;
                tv_category.setText(dOrder.state);
                tv_category.setTextColor(UIUtils.getColor(R.color.park_details_lately));
                setActs(mCurrOrder);
                initData();
                tv_share.setText(getResources().getString(R.string.share));
                tv_discuss.setText(getResources().getString(R.string.comment));
            } else {
                if (UIUtils.getString(R.string.charge_timing).equals(getChargeStyle())) {
                    tv_end_prompt.setText("预定结束时间：");
                }
                tv_category.setText(dOrder.state);
                tv_category.setTextColor(UIUtils.getColor(R.color.park_details_lately));
                tv_discuss.setText("结束充电");
                img_discuss.setImageResource(R.drawable.settings_power_little_btn);
                ORDER_STATE = 2;
            }
        } else if (getString(R.string.charge_order_failure).equals(dOrder.state)) {
            //充电失败
            charge_Failed = true;
            tv_category.setText(dOrder.state);
            tv_category.setTextColor(UIUtils.getColor(R.color.charge_red));
            tv_discuss.setText(getResources().getString(R.string.comment));
            // A failed order shows the detail row, with the server's end_note as the reason.
            ll_six_one.setVisibility(View.VISIBLE);
            //状态详情
            tv_fail.setVisibility(View.VISIBLE);
            tv_fail.setText(dOrder.end_note);
            ORDER_STATE = 4;
        } else {
            // Everything in this group ends in state 0 or 5, except the unpaid case. That case
            // returns early after setting 1 or 0, so it skips the bike override and the button
            // reset at the end.
            if (getString(R.string.charge_order_request).equals(dOrder.state)) {
                //充电请求中
                charge_Failed = true;
                //更改显示状态
                tv_category.setText(dOrder.state);
                tv_category.setTextColor(UIUtils.getColor(R.color.pile_yellow));
                ORDER_STATE = 5;
            } else if (getString(R.string.charge_order_ready).equals(dOrder.state)) {
                // A ready order gets state 0 but is flagged as failed, so the charge and pay
                // fillers skip it.
                ORDER_STATE = 0;
                charge_Failed = true;
            } else if (getString(R.string.charge_order_pay_wait_no).equals(dOrder.pay_state) && getString(R.string.charge_order_pay_wait).equals(dOrder.order_state)) {
                // 待支付
                //单车充电按已完成显示，不需要支付
                if (dOrder.charging_pile.type.equals("bike_pile")) {
                    pincode_need_show = false;
                    ORDER_STATE = 0;
                    tv_category.setText(UIUtils.getString(R.string.charge_order_charged));
                    tv_category.setTextColor(UIUtils.getColor(R.color.text_color));
                    setActs(mCurrOrder);
                    initData();
                    if (ORDER_STATE == 0 || ORDER_STATE == 4 || ORDER_STATE == 5) {
                        tv_share.setText(getResources().getString(R.string.share));
                        tv_discuss.setText(getResources().getString(R.string.comment));
                    }
                } else {
                    // Pile orders awaiting payment become state 1, and the discuss button becomes
                    // a pay button.
                    charge_nopay = true;
                    pincode_need_show = false;
                    tv_category.setText("待付款");
                    tv_category.setTextColor(UIUtils.getColor(R.color.charge_red));
                    setActs(mCurrOrder);
                    tv_discuss.setText("付款");
                    img_discuss.setImageResource(R.drawable.pay_little_bth_black);
                    ORDER_STATE = 1;
                }
                return;
            } else if (getString(R.string.charge_order_ending).equals(dOrder.state) && getString(R.string.charge_order_ending).equals(dOrder.order_state)) {
                ORDER_STATE = 0;
            } else if (UIUtils.getString(R.string.item_order_details_cance).equals(dOrder.state)) {
                pincode_need_show = false;
                ORDER_STATE = 0;
                tv_category.setText(UIUtils.getString(R.string.item_order_details_cance));
                tv_category.setTextColor(UIUtils.getColor(R.color.text_color));
                setActs(mCurrOrder);
            } else {
                pincode_need_show = false;
                ORDER_STATE = 0;
                tv_category.setText(UIUtils.getString(R.string.charge_order_charged));
                tv_category.setTextColor(UIUtils.getColor(R.color.text_color));
                setActs(mCurrOrder);
            }
            // Bike orders that reach this point are forced to state 0, even after the request case
            // set 5; charge_Failed keeps its value.
            if (dOrder.charging_pile.type.equals("bike_pile")) {
                ORDER_STATE = 0;
                initData();
            }
            // Resets the bottom buttons to share and comment for the states that end here, undoing
            // any pay, end or start look left by an earlier refresh.
            if (ORDER_STATE == 0 || ORDER_STATE == 4 || ORDER_STATE == 5) {
                initData();
            }
        }
    }

    /**
     * Called with mCurrOrder. Without an activity on the order, the three activity rows are
     * hidden; with one, its title is shown in parentheses.
     */
    private void setActs(ChargeOrders.ChargeOrder dOrder) {
        if (dOrder.order.activity == null) {
            ll_six.setVisibility(View.GONE);
            ll_six_one.setVisibility(View.GONE);
            ll_seven.setVisibility(View.GONE);
        } else {
            tv_activity.setVisibility(View.VISIBLE);
            tv_activity.setText("(" + dOrder.order.activity.title + ")");
        }
    }

    private void initChargeTime(ChargeOrders.ChargeOrder dOrder) {
        // Sends the time elapsed since the start, current_time minus started_at, to the base
        // handler; for example, 1000 and 400 give 600 in the same units.
        Message msg = Message.obtain();
        msg.what = 1000;
        msg.obj = dOrder.current_time - dOrder.started_at;
        handler.sendMessage(msg);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        //重新进入时刷新一下列表
        refresh_list = true;
        // A new intent reloads the order using the stored chargeId; the new intent's extras are
        // not read.
        startTask(PageViewURL.CHARGE_SINGLE);
    }

    @Override
    public void onClick(View v) {
        // The base click handling runs first, then the ids handled here are matched.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.gl_left:
                finish();
                break;
            case R.id.order_details_new_site: {
                //订单详情中的电站信息
                Intent intent = new Intent(this, NewParkDetailsAct.class);
                intent.setFlags(1638);
                // The station screen receives the remembered recentpark value, the station id, and
                // search_input_bike set to 2 for bike piles or 1 otherwise.
                int recentpark = SPUtils.getInt(mBaseAct, "recentpark", 0);
                intent.putExtra("recentpark", recentpark);
                intent.putExtra("id", dOrder.charging_station.id);
                Bundle bundle = new Bundle();
                bundle.putInt("search_input_bike", dOrder.charging_pile.type.equals("bike_pile") ? 2 : 1);
                intent.putExtras(bundle);
                intent.putExtra("COMPANY", isCompany);
                startActivity(intent);
                break;
            }
            case R.id.order_details_new_share:
                //先判断是那种的
                if (mPopwindow.isShowing()) {
                    mPopwindow.hidePop();
                    return;
                }
                // The share button toggles. If the popup is showing it is hidden; otherwise a
                // station share link is built with a path chosen by pile type. A type other than
                // these two shows nothing.
                if (mCurrOrder.charging_pile.type.equals("charging_pile")) {
                    //电桩的
                    mPopwindow.showPop(
                            UIHelper.getShareUrl(mCurrOrder.charging_station.id, "/show_details"));
                } else if (mCurrOrder.charging_pile.type.equals("bike_pile")) {
                    mPopwindow.showPop(
                            UIHelper.getShareUrl(mCurrOrder.charging_station.id, "/bike_details"));
                }
                break;
            case R.id.order_details_new_discuss:
                //参数的传递
                bundle = new Bundle();
                // The action follows ORDER_STATE, matching the label set in setStateInfoOptions:
                // comment for 0, 4 and 5, end charging for 2, pay for 1, and start charging for 3.
                if (ORDER_STATE == 0 || ORDER_STATE == 4 || ORDER_STATE == 5) {
                    TCAgent.onEvent(this, "CD_0100_button", "10");
                    //评论
                    bundle.putInt("edconstants.extra.message.what", mCurrOrder.charging_station.id);
                    bundle.putString("bikeOrcar", dOrder.charging_pile.type.equals("bike_pile") ? "bike" : "car");
                    bundle.putString("park_name", dOrder.charging_station.name);
                    UIUtils.startActivity(mBaseAct, CommentAct.class, false, bundle);
                } else if (ORDER_STATE == 2) {
                    TCAgent.onEvent(this, "CD_0100_button", "08");
                    //结束充电
                    params = new RequestParams();
                    // The end-charge request carries the record id as rid and the pile id as pid.
                    // The base order and EXTRA_WHAT are set before showEndDialog opens.
                    params.put("rid", dOrder.id);
                    params.put("pid", dOrder.charging_pile.id);
                    order = mCurrOrder;
                    setEXTRA_WHAT(2);
                    showEndDialog(0, "");
                } else if (ORDER_STATE == 1) {
                    //付款
                    showPayDialog();
                } else if (ORDER_STATE == 3) {
                    //立即充电
                    TCAgent.onEvent(this, "CD_0100_button", "06");
                    // isOnTime marks this as the start of a reserved charge, set before the choice
                    // dialog appears.
                    order = mCurrOrder;
                    isOnTime = true;
                    //出现dialog
                    showChargingDialog();
                }
                break;
            // The call confirmation uses the service number saved in preferences, or empty text
            // when none is stored.
            case R.id.btn_call:
                //出现打电话的再次确定
                DialogUtils.showCallTelDialog(this, SPUtils.getString("servicePhone", ""),
                        getResources().getString(R.string.call_service_phone),
                        getResources().getString(R.string.cancel),
                        getResources().getString(R.string.call), 1);

                break;
        }
    }

    /**
     * Offers two ways to start the reserved charge, plus a cancel. The two start buttons differ
     * only in clear_stop_ontime, 1 for former and 0 for stop. Both put the order, password and SID
     * 1 into overstoryBundle and open OverstoryActivity for a result.
     */
    private void showChargingDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.progress_dialog);
        View inflate = View.inflate(this, R.layout.cancel_dialog, null);
        Button btn_waiting = (Button) inflate.findViewById(R.id.cancel);
        Button btn_former = (Button) inflate.findViewById(R.id.former);
        Button btn_stop = (Button) inflate.findViewById(R.id.stop);
        Button btn_instance = (Button) inflate.findViewById(R.id.confirm);
        btn_former.setVisibility(View.VISIBLE);
        btn_stop.setVisibility(View.VISIBLE);
        btn_waiting.setVisibility(View.GONE);
        // The confirm button is relabelled as cancel and only dismisses the dialog.
        btn_instance.setText(UIUtils.getString(R.string.cancel));
        FontsTextView tv_content = (FontsTextView) inflate.findViewById(R.id.cancel_charge_dialog);
        FontsTextView tv_title = (FontsTextView) inflate.findViewById(R.id.text_title);
        tv_title.setText(getResources().getString(R.string.connection_now));
        tv_content.setText("您需要什么时候结束充电？");
        btn_former.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While the activity is not visible, a click does nothing and the dialog stays
                // open. If NotAuthClick returns true, the next screen is not started, but the
                // dialog is still dismissed.
                if (isActVisible) {
                    if (!UIHelper.NotAuthClick(v, AppointmentChargeActivity.class, null)) {
                        clear_stop_ontime = 1;
                        SID = 1;
                        overstoryBundle.putSerializable("edconstants.extra.charge", order);
                        overstoryBundle.putString("PWD", pwd);
                        overstoryBundle.putInt("SID", SID);
                        overstoryBundle.putInt("CLEAR_STOP_ONTIME", clear_stop_ontime);
                        overstoryBundle.putBoolean("IsOnTime", true);
                        overstoryBundle.putBoolean("FLAG", false);
                        UIUtils.startActivityForResult(mBaseAct, OverstoryActivity.class, false, overstoryBundle);
                    }
                    dialogPromptly.dismiss();
                }
            }
        });
        //立即停止
        btn_stop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isActVisible) {
                    if (!UIHelper.NotAuthClick(v, AppointmentChargeActivity.class, null)) {
                        clear_stop_ontime = 0;
                        SID = 1;
                        overstoryBundle.putSerializable("edconstants.extra.charge", order);
                        overstoryBundle.putString("PWD", pwd);
                        overstoryBundle.putInt("SID", SID);
                        overstoryBundle.putInt("CLEAR_STOP_ONTIME", clear_stop_ontime);
                        overstoryBundle.putBoolean("IsOnTime", true);
                        overstoryBundle.putBoolean("FLAG", false);
                        UIUtils.startActivityForResult(mBaseAct, OverstoryActivity.class, false, overstoryBundle);
                    }
                    dialogPromptly.dismiss();
                }
            }
        });
        //取消
        btn_instance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogPromptly.dismiss();
            }
        });
        dialogPromptly = builder.create();
        dialogPromptly.setCanceledOnTouchOutside(false);
        dialogPromptly.show();
        // The custom layout is set after show(), because AlertDialog installs its own content when
        // first shown and would replace a layout set earlier.
        dialogPromptly.setContentView(inflate);
        // Dims the window behind the dialog to 0.6.
        WindowManager.LayoutParams lp = dialogPromptly.getWindow().getAttributes();
        lp.dimAmount = 0.6f; //设置昏暗度 0.0-1.0
        dialogPromptly.getWindow().setAttributes(lp);
        dialogPromptly.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }

    /**
     * Detaching the share view from any earlier parent lets it be added again on every resume. A
     * new popup controller is built around it each time, and the view is laid over the whole
     * frame.
     */
    private void refreshShareView() {
        ViewUtils.removeSelfFromParent(shareView);
        mPopwindow = new PopWindowController(this).init(
                new DiaplayOptionsPop(shareView, 3, true));
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        frame.addView(shareView, params);
    }


    @Override
    public void onScrollOrientation(int orientation) {
        // The InterceptorFrame reports scroll orientation here; only the value 8 finishes the
        // page, and other values are ignored.
        if (8 == orientation) {
            finish();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // While the share popup is showing, every touch goes to the popup instead of the page.
        return mPopwindow != null && mPopwindow.isShowing() ? mPopwindow.dispatchTouchEvent(ev) : super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first closes an open share popup and consumes the key; otherwise back finishes the
        // page and the event still goes to the base handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && mPopwindow != null && mPopwindow.isShowing()) {
            mPopwindow.hidePop();
            return true;
        } else {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                finish();
            }
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Branches on resultCode, not requestCode, so any started screen that returns one of these
        // codes triggers the matching action.
        switch (resultCode) {
            case 3:
                // Restarts OverstoryActivity with the same bundle, now holding the password from
                // mPwd.
                overstoryBundle.putString("PWD", mPwd);
                overstoryBundle.putBoolean("FLAG", false);
                UIUtils.startActivityForResult(mBaseAct, OverstoryActivity.class, false, overstoryBundle);
                break;
            // Codes 4, 10, 11 and 404 only show a message dialog with the matching text.
            case 4:
                //充电失败
                showDialog(UIUtils.getString(R.string.charge_order_failure));
                break;
            case 11:
                showDialog(UIUtils.getString(R.string.charge_stop_failure));
                break;
            case 10:
                showDialog(UIUtils.getString(R.string.charge_start_failure));
                break;
            case 404:
                showDialog(UIUtils.getString(R.string.charge_loop_over));
                break;
            case 5:
                // Codes 5, 6 and 8 read the returned Intent, so the returning screen must supply
                // data.
                String pwd = data.getStringExtra("PWD");
                // The pay password view is told whether a non-empty password came back.
                payPwdView.loaded(StringUtils.isEmpty(pwd) ? false : true);
                break;
            case 7:
                showPayView();
                break;
            case 8:
                //充值完成
                Bundle extras = data.getExtras();
                // The returned order replaces order, and isCall defaults to false, before charging
                // starts.
                order = (ChargeOrders.ChargeOrder) extras.getSerializable("edconstants.extra.charge");
                isCall = extras.getBoolean("isCall", false);
                goCharging();
                break;
            case 6:
                // Shows whatever text came back under the SIX extra.
                String six = data.getStringExtra("SIX");
                showDialog(six);
                break;
        }
    }
}
