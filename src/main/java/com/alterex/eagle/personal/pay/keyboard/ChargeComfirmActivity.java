/*
 * Shows a confirmation screen for buying a recharge item, either for a car account or for a bike
 * card, and runs the payment in two server round trips. getBundle reads the item, the "bikeOrcar"
 * mode, a slide flag and a card number from the launching intent, and initView and setData fill
 * the car or bike layout from them. The commit button posts the item id and chosen channel to
 * create an order, stores the order number and ping id from the reply, and hands the whole reply
 * to a payment activity started for a result. onActivityResult then asks the server whether the
 * order was paid and opens the success or failed screen.
 */
package com.alterex.eagle.personal.pay.keyboard;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alterex.eagle.PageViewURL;
import com.alterex.eagle.R;
import com.alterex.eagle.base.BaseActivity;
import com.alterex.eagle.broadcast.ListenerManager;
import com.alterex.eagle.constants.EdConstants;
import com.pelnodor.utils.ErrorType;
import com.alterex.eagle.http.task.DjHttpRespHandler;
import com.alterex.eagle.http.task.TaskMgr;
import com.alterex.eagle.model.RechargeShield;
import com.alterex.eagle.personal.pay.RechargeSuccessAct;
import com.alterex.eagle.service.PayFailedActivity;
import com.alterex.eagle.tools.UIHelper;
import com.alterex.eagle.tools.UIUtils;
import com.alterex.eagle.tools.UserUtils;
import com.alterex.eagle.tools.ViewUtils;
import com.alterex.eagle.view.FontsTextView;
import com.alterex.eagle.view.LoadingPage;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tendcloud.tenddata.TCAgent;

import org.json.JSONException;
import org.json.JSONObject;

public class ChargeComfirmActivity extends BaseActivity {

    private TextView tvListPrice;
    private TextView tvPrice;
    private ImageView ivCornerImg;
    private ImageView ivRightImg;


    /**
     * Item chosen on the previous screen, read from the "extra.pay.info" extra; setData and
     * startTask read its id, price, list_price, handsel, slogon and image URLs without a null
     * check, so the launching intent must carry it.
     */
    private RechargeShield.ShieldItem mSheildItem;
    private Button btn_account_recharge_commit;
    private FontsTextView tvRechargeAccount;
    private FontsTextView tvRechargeCount;
    private FontsTextView tvRechargePayCost;
    private RelativeLayout rl_tv_weixin;
    private RelativeLayout rl_tv_alipay;
    private CheckBox cb_pay_weixin;
    private CheckBox cb_pay_alipay;
    /**
     * Channel values sent as the "channel" parameter in startTask; mPayStyle holds one of these
     * two.
     */
    private static final String PAY_WEIXIN = "wx";
    private static final String PAY_ALIPAY = "alipay";
    /**
     * 当前选择的支付渠道
     */
    private String mPayStyle = PAY_ALIPAY;

    /**
     * Links the startActivityForResult call in startTask to the matching branch in
     * onActivityResult.
     */
    private static final int REQUEST_CODE_PAYMENT = 1;

    //保存订单号
    private String orderNo;
    /**
     * The "id" field of the order-creation reply, sent back as "ping_id" when verifying payment.
     */
    private String pingId;
    // 支付渠道
    private String payWay;
    // 单车还是汽车充值
    private String bikeOrCar;
    private TextView tvSlogon;
    private ListenerManager listenerManager;
    /**
     * Built only after a verified payment, as the extras for RechargeSuccessAct.
     */
    private Bundle bundle;
    /**
     * Read from "edconstants.extra.what" and passed unchanged to the success screen.
     */
    private boolean isToSlide;
    private TextView tv_denomination;
    private TextView tv_card_handsel;
    private String orderType;
    private RelativeLayout rl_bike;
    /**
     * Bike card number: shown upper-cased, sent as "card_number" for bike orders and forwarded on
     * success.
     */
    private String card_number;
    private TextView tv_card_price;
    private TextView tv_give_sheild;
    private FontsTextView tv_recharge_num;
    private RelativeLayout rl_car;
    /**
     * Assigned only when the weixin box is checked as the payment activity starts.
     */
    private View loadingView;

    @Override
    protected LoadingPage.LoadResult load() {
        return LoadingPage.LoadResult.SUCCEED;
    }

    @Override
    public int getLayout() {
        return R.layout.activity_comfirm_charge;
    }

    /**
     * Reads all extras once. If the intent has no extras, every field stays null, and a null
     * bikeOrCar makes the equals calls in initView throw.
     */
    @Override
    public void getBundle() {
        super.getBundle();
        Bundle bundleExtra = getIntent().getExtras();
        if (bundleExtra != null) {
            mSheildItem = (RechargeShield.ShieldItem) bundleExtra.getSerializable("extra.pay.info");
            bikeOrCar = bundleExtra.getString("bikeOrcar");
            // Same bundle as bundleExtra; a missing key yields false.
            isToSlide = getIntent().getExtras().getBoolean("edconstants.extra.what");
            card_number = bundleExtra.getString("bike.recharge.card.number");
        }
    }

    @Override
    public View initView(View mLoadedView) {
        listenerManager = ListenerManager.getInstance();
        rl_car = (RelativeLayout) findViewById(R.id.rl_car);
        rl_bike = (RelativeLayout) findViewById(R.id.rl_bike);
        // Only "car" and "bike" set a title and layout visibility; any other value leaves both
        // layouts as inflated.
        if (bikeOrCar.equals("car")) {
            assignLeftImageRightText(R.drawable.back_more_btn_nav, null, getString(R.string.pay_comfirm));
            rl_car.setVisibility(View.VISIBLE);
            rl_bike.setVisibility(View.GONE);
        } else if (bikeOrCar.equals("bike")) {
            assignLeftImageRightText(R.drawable.back_more_btn_nav, null, getString(R.string.bike_pay_confirm));
            rl_car.setVisibility(View.GONE);
            rl_bike.setVisibility(View.VISIBLE);
        }
        tv_recharge_num = (FontsTextView) mLoadedView.findViewById(R.id.tv_recharge_num);
        tv_denomination = (TextView) mLoadedView.findViewById(R.id.tv_denomination);
        tv_card_handsel = (TextView) mLoadedView.findViewById(R.id.tv_card_handsel);
        tv_give_sheild = (TextView) mLoadedView.findViewById(R.id.tv_give_sheild);
        tv_card_price = (TextView) mLoadedView.findViewById(R.id.tv_card_price);


        ivCornerImg = (ImageView) mLoadedView.findViewById(R.id.iv_corner_img);
        ivRightImg = (ImageView) mLoadedView.findViewById(R.id.iv_right_img);
        tvListPrice = (TextView) mLoadedView.findViewById(R.id.tv_list_price);
        tvPrice = (TextView) mLoadedView.findViewById(R.id.tv_price);
        tvSlogon = (TextView) mLoadedView.findViewById(R.id.tv_slogon);
        tvRechargeAccount = (FontsTextView) mLoadedView.findViewById(R.id.tv_recharge_account);
        tvRechargeCount = (FontsTextView) mLoadedView.findViewById(R.id.tv_recharge_count);
        tvRechargePayCost = (FontsTextView) mLoadedView.findViewById(R.id.tv_recharge_pay_cost);
        btn_account_recharge_commit = (Button) mLoadedView.findViewById(R.id.btn_account_recharge_commit);

        // Runs after the labels and commit button are found, because it writes into them; the
        // channel views found below are not used by setData.
        setData();


        rl_tv_weixin = (RelativeLayout) mLoadedView.findViewById(R.id.ll_weixin);
        rl_tv_alipay = (RelativeLayout) mLoadedView.findViewById(R.id.ll_alipay);

        cb_pay_weixin = (CheckBox) mLoadedView.findViewById(R.id.cb_pay_weixin);
        cb_pay_alipay = (CheckBox) mLoadedView.findViewById(R.id.cb_pay_alipay);

        // All three views route through onClick, which switches on the view id.
        btn_account_recharge_commit.setOnClickListener(this);
        rl_tv_alipay.setOnClickListener(this);
        rl_tv_weixin.setOnClickListener(this);
        return mLoadedView;
    }

    /**
     * Fills the labels for the current mode from mSheildItem. For example, in car mode with
     * list_price 100 and price 98, it shows "100盾" and "售价：¥98", and the button text is
     * card_pay_confirm formatted with "98".
     */
    private void setData() {
        if (bikeOrCar.equals("car")) {
            tv_recharge_num.setText(getResources().getString(R.string.recharge_account));
            tvListPrice.setText(mSheildItem.list_price + "盾");
            tvPrice.setText("售价：¥" + mSheildItem.price);
            if (mSheildItem.slogon != null) {
                // Shows the slogan only when it is non-empty and is not the literal text "null"; a
                // null slogon leaves the view's visibility untouched.
                if (!mSheildItem.slogon.equals("") && !mSheildItem.slogon.isEmpty() && !mSheildItem.slogon.equals("null") && mSheildItem.slogon != null) {
                    tvSlogon.setVisibility(View.VISIBLE);
                    tvSlogon.setText(mSheildItem.slogon);
                } else {
                    tvSlogon.setVisibility(View.GONE);
                }
            }
            tvRechargeAccount.setText(UserUtils.loadUserFromSp().getPhone() + "");
            // The corner image is made visible only when its URL is present; the discount image is
            // loaded into ivRightImg without changing its visibility.
            if (mSheildItem.corner_img != null) {
                ivCornerImg.setVisibility(View.VISIBLE);
                ImageLoader.getInstance().displayImage(mSheildItem.corner_img, ivCornerImg, EdConstants.OPTIONS);
            }
            if (mSheildItem.discount_img != null) {
                ImageLoader.getInstance().displayImage(mSheildItem.discount_img, ivRightImg, EdConstants.OPTIONS);
            }
        } else if (bikeOrCar.equals("bike")) {
            //单车充值显示卡号标题
            tv_recharge_num.setText(getResources().getString(R.string.bike_num));
            if (card_number != null) {
                tvRechargeAccount.setText(card_number.toUpperCase() + "");
            }
            tv_card_price.setText("售价·￥" + mSheildItem.price);
            tv_denomination.setText(mSheildItem.list_price + "元");
            // A handsel of 0 hides the bonus row; a handsel of 20, for example, shows "赠送20盾".
            if (mSheildItem.handsel == 0) {
                tv_give_sheild.setVisibility(View.GONE);
                tv_card_handsel.setText("");
            } else {
                tv_give_sheild.setVisibility(View.VISIBLE);
                tv_card_handsel.setText("赠送" + mSheildItem.handsel + "盾");
            }

        }
        // Rows shared by both modes, filled after the mode branch.
        tvRechargeCount.setText(mSheildItem.list_price + "盾");
        tvRechargePayCost.setText("¥" + mSheildItem.price);

        // 显示金额
        String str = getString(R.string.card_pay_confirm, mSheildItem.price + "");
        btn_account_recharge_commit.setText(str);
    }

    /**
     * 支付页面返回后处理支付结果
     *
     * @param requestCode 请求码
     * @param resultCode  返回码
     * @param data        返回数据
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Re-registers the click listener on every return to this screen.
        btn_account_recharge_commit.setOnClickListener(this);
        if (requestCode == REQUEST_CODE_PAYMENT) {
            if (loadingView != null) {
                mLoading = null;
            }
            // Any result code other than RESULT_OK does nothing more, so the button stays
            // clickable with the gray background startTask gave it.
            if (resultCode == RESULT_OK) {
                String result = data.getExtras().getString("pay_result");
                /**
                 * 处理返回值
                 * "success" - 支付成功
                 * "fail"    - 支付失败
                 * 其他      - 按取消处理
                 */
                String errorMsg = data.getExtras().getString("error_msg"); // 错误信息
                String extraMsg = data.getExtras().getString("extra_msg"); // 额外信息
                // Success is not trusted yet: the server confirms the payment first. A "fail"
                // result and every other result make the button clickable and blue again.
                if ("success".equalsIgnoreCase(result)) {
                    startPingTask();
                } else if ("fail".equalsIgnoreCase(result)) {
                    UIUtils.showToastSafe(R.string.recharge_failed);
                    btn_account_recharge_commit.setClickable(true);
                    btn_account_recharge_commit.setBackground(getResources().getDrawable(R.drawable.btn_blue_bg));
                } else {
                    UIUtils.showToastSafe(R.string.recharge_cancel);
                    btn_account_recharge_commit.setClickable(true);
                    btn_account_recharge_commit.setBackground(getResources().getDrawable(R.drawable.btn_blue_bg));
                }
            }
        }
    }

    /**
     * 请求后台验证支付状态
     */
    private void startPingTask() {
        // Confirms payment with a GET request carrying ping_id (only when known), order_type
        // "recharge", order_no and pid 0. Because optBoolean is used, a reply without
        // "paid_success" counts as unpaid.
        RequestParams params = new RequestParams();
        if (pingId != null)
            params.put("ping_id", pingId);
        params.put("order_type", "recharge");
        params.put("order_no", orderNo);
        params.put("pid", 0);
        TaskMgr.doGet(ChargeComfirmActivity.this,
                PageViewURL.PING_PAY_SUCCESS, params, new DjHttpRespHandler(false) {
                    @Override
                    public void onSuccess(String response) {
                        super.onSuccess(response);
                        try {
                            JSONObject json = new JSONObject(response);
                            boolean paid_success = json.optBoolean("paid_success");
                            // On a paid order, the caller gets RESULT_OK and the success screen
                            // receives the order number, slide flag, type and card number. This
                            // screen then finishes, so back does not return to it. An unpaid order
                            // opens PayFailedActivity and keeps this screen open. Unparsable JSON
                            // is logged, the button turns blue again and PayFailedActivity opens.
                            if (paid_success) {
                                UIHelper.sendRechargeBroad(ChargeComfirmActivity.this);
                                setResult(RESULT_OK);
                                bundle = new Bundle();
                                bundle.putString("edconstants.extra.recharge.no", orderNo);
                                bundle.putBoolean("edconstants.extra.what", isToSlide);
                                bundle.putString("bikeOrcar", bikeOrCar);
                                if (card_number != null) {
                                    bundle.putString("bike.recharge.card.number", card_number);
                                }
                                UIUtils.startActivity(mBaseAct, RechargeSuccessAct.class, false, bundle);
                                finish();
                            } else {
                                UIUtils.startActivity(mBaseAct, PayFailedActivity.class, false);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            btn_account_recharge_commit.setClickable(true);
                            btn_account_recharge_commit.setBackground(getResources().getDrawable(R.drawable.btn_blue_bg));
                            UIUtils.startActivity(mBaseAct, PayFailedActivity.class, false);
                        }
                    }
                });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Both back buttons send the ListenerManager broadcast and finish in either mode; a mode
        // other than car or bike does nothing.
        switch (v.getId()) {
            case R.id.rl_left:
            case R.id.gl_left:
                if (bikeOrCar.equals("car")) {
                    listenerManager.sendBroadInfo();
                    finish();
                } else if (bikeOrCar.equals("bike")) {
                    listenerManager.sendBroadInfo();
                    finish();
                }
                break;
            case R.id.btn_account_recharge_commit:
                // Stops only when weixin is checked and the "com.tencent.mm" package is not
                // available. The toast is shown and the button stays clickable.
                if (!UIUtils.isAvailable(this, "com.tencent.mm") && cb_pay_weixin.isChecked()) {
                    UIUtils.showToastSafe(R.string.weixin_uninstall);
                    return;
                }
                // Disabled until the order request answers, so a double tap does not create a
                // second order.
                btn_account_recharge_commit.setClickable(false);
                startTask(PageViewURL.PAY_CHARGE);
                break;
            // Each channel row sets mPayStyle, and refreshPay syncs both boxes so only the chosen
            // one is checked.
            case R.id.ll_alipay:
                mPayStyle = PAY_ALIPAY;
                refreshPay();
                break;
            case R.id.ll_weixin:
                mPayStyle = PAY_WEIXIN;
                refreshPay();
                break;
        }
    }

    /**
     * The back key does the same broadcast-and-finish as the back button, then still passes the
     * event to super.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (bikeOrCar.equals("car")) {
                listenerManager.sendBroadInfo();
                finish();
            } else if (bikeOrCar.equals("bike")) {
                listenerManager.sendBroadInfo();
                finish();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Creates the order by posting pid (the item id), vid 0 and channel, plus card_number in bike
     * mode. A parsable reply is forwarded whole to the payment activity. An unparsable reply
     * re-enables the button, shows the failure toast and stops.
     */
    @Override
    public void startTask(PageViewURL pageViewUrl) {

        RequestParams params = new RequestParams();
        params.put("pid", mSheildItem.id);
        params.put("vid", 0);
        params.put("channel", mPayStyle);
        if (bikeOrCar.equals("bike")) {
            params.put("card_number", card_number);
        }

        TaskMgr.doPost(ChargeComfirmActivity.this,
                pageViewUrl, params, new DjHttpRespHandler(false) {
                    @Override
                    public void onSuccess(String response) {
                        super.onSuccess(response);

                        try {
                            JSONObject json = new JSONObject(response);
                            // optString gives "" for a missing key, so after a parsable reply
                            // these fields are never null.
                            orderNo = json.optString("order_no");
                            pingId = json.optString("id");// id
                            payWay = json.optString("channel");// 支付渠道
                        } catch (JSONException e) {
                            e.printStackTrace();
                            btn_account_recharge_commit.setClickable(true);
                            UIUtils.showToastSafe(R.string.recharge_failed);
                            return;
                        }

                        if (cb_pay_weixin.isChecked()) {
                            loadingView = ViewUtils.getLoadingView();
                        }

                        // The button turns gray here and stays gray until onActivityResult reports
                        // fail or cancel.
                        btn_account_recharge_commit.setClickable(false);
                        btn_account_recharge_commit.setBackgroundColor(Color.GRAY);


                        Intent intent = new Intent();
                        String packageName = getPackageName();
                        // The component name is built from this app's own package, so
                        // WXPayEntryActivity inside this app handles every channel, alipay
                        // included.
                        ComponentName componentName = new ComponentName(
                                packageName, packageName + ".wxapi.WXPayEntryActivity");
                        intent.setComponent(componentName);
                        // The full order reply travels under this extra key as the charge the
                        // payment activity acts on.
                        intent.putExtra("com.pingplusplus.android.PaymentActivity.CHARGE", response);
                        startActivityForResult(intent, REQUEST_CODE_PAYMENT);

                        // Clickable again right after the launch, though the gray background
                        // remains.
                        btn_account_recharge_commit.setClickable(true);
                    }

                    // On a request failure or network error the button becomes clickable again;
                    // its background was never grayed on these paths.
                    @Override
                    public void onFailure(Throwable ex) {
                        super.onFailure(ex);
                        btn_account_recharge_commit.setClickable(true);
                    }

                    @Override
                    public void onNetworkError(Context context, ErrorType error) {
                        super.onNetworkError(context, error);
                        btn_account_recharge_commit.setClickable(true);
                    }
                });
    }

    /**
     * mPayStyle only ever holds one of the two constants, so these reference comparisons check
     * exactly one box.
     */
    private void refreshPay() {
        cb_pay_weixin.setChecked(mPayStyle == PAY_WEIXIN);
        cb_pay_alipay.setChecked(mPayStyle == PAY_ALIPAY);
    }


    /**
     * Page tracking starts and ends under the same name in onResume and onPause, so each span
     * covers one foreground period of this screen.
     */
    @Override
    protected void onResume() {
        super.onResume();
        TCAgent.onPageStart(this, "WD_0140_page");
    }

    @Override
    protected void onPause() {
        super.onPause();
        TCAgent.onPageEnd(this, "WD_0140_page");

    }
}
