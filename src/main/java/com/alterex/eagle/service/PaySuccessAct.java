/*
 * Shows the payment result for an order given by an order_no extra. A loading view covers the
 * screen until the order-detail request ends, and the coupon price, name, validity, consumer code
 * and its QR image are then filled from the first order item. A second request checks whether the
 * order earns a rebate. For the direct type it shows a dialog, posts a show call with the income
 * detail id and sends a recharge broadcast. Closing by the back key or the title-bar button first
 * sends a ListenerManager broadcast, and page start and end are reported on resume and pause.
 */
package com.alterex.eagle.service;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.google.zxing.WriterException;
import com.alterex.eagle.PageViewURL;
import com.alterex.eagle.R;
import com.alterex.eagle.broadcast.ListenerManager;
import com.pelnodor.utils.CDLog;
import com.pelnodor.utils.ErrorType;
import com.alterex.eagle.http.task.DjHttpRespHandler;
import com.alterex.eagle.http.task.TaskMgr;
import com.alterex.eagle.model.GiveShieldsInfo;
import com.alterex.eagle.model.PaySuccess;
import com.alterex.eagle.personal.coupon.BigCouponAct;
import com.alterex.eagle.personal.coupon.CouOrderDetailAct;
import com.alterex.eagle.tools.DialogUtils;
import com.alterex.eagle.tools.JSONUtils;
import com.alterex.eagle.tools.StringUtils;
import com.alterex.eagle.tools.UIHelper;
import com.alterex.eagle.tools.UIUtils;
import com.alterex.eagle.tools.ViewUtils;
import com.alterex.eagle.view.FontsTextView;
import com.loopj.android.http.RequestParams;
import com.tendcloud.tenddata.TCAgent;

import org.json.JSONObject;

/**
 * 支付成功
 */
public class PaySuccessAct extends Activity implements View.OnClickListener {

    /**
     * Rebuilt for each outgoing navigation in onClick.
     */
    private Bundle bundle;
    private FontsTextView tv_coupon_pay, tv_coupon, tv_valid_period, tv_consumer_code, tv_order_detail, text_title;
    private ImageView iv_coupon;
    private RelativeLayout rl_pay_success, rl_parent, rl_left, rl_right;
    /**
     * Full-size layout params used to lay the loading view over the whole parent.
     */
    private RelativeLayout.LayoutParams params;
    private View mLoading;
    private ImageButton gl_left;
    private AlertDialog alertDialog;
    /**
     * Set only when the order detail parses. The coupon and order-detail click handlers read
     * items.get(0) from it.
     */
    private PaySuccess mCouOrderDetail;
    private String order_no;
    private GiveShieldsInfo giveShieldsInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_success);

        // This must run before both requests, since both send order_no. Without extras, order_no
        // stays null.
        getExtras();

        params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        mLoading = ViewUtils.getLoadingView();
        rl_right = (RelativeLayout) findViewById(R.id.rl_right);
        rl_left = (RelativeLayout) findViewById(R.id.rl_left);
        gl_left = (ImageButton) findViewById(R.id.gl_left);
        text_title = (FontsTextView) findViewById(R.id.text_title);


        gl_left.setImageResource(R.drawable.close_btn_nav);
        text_title.setText(getResources().getString(R.string.paid_success));

        rl_right.setVisibility(View.GONE);

        tv_coupon_pay = (FontsTextView) findViewById(R.id.tv_coupon_pay);
        tv_coupon = (FontsTextView) findViewById(R.id.tv_coupon);
        tv_valid_period = (FontsTextView) findViewById(R.id.tv_valid_period);
        tv_consumer_code = (FontsTextView) findViewById(R.id.tv_consumer_code);
        tv_order_detail = (FontsTextView) findViewById(R.id.tv_order_detail);
        iv_coupon = (ImageView) findViewById(R.id.iv_coupon);
        rl_pay_success = (RelativeLayout) findViewById(R.id.rl_pay_success);
        rl_parent = (RelativeLayout) findViewById(R.id.rl_parent);
        rl_parent.addView(mLoading,params);

        // The content is hidden until the order-detail request ends in one of its handlers.
        rl_pay_success.setVisibility(View.GONE);

        gl_left.setOnClickListener(this);
        rl_left.setOnClickListener(this);

        // Both requests are started at once, and their responses can arrive in either order.
        startResult();
        hasGiveShields();

    }

    private void getExtras() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            order_no = extras.getString("order_no");
        }
    }

    private void startResult() {
        RequestParams params = new RequestParams();
        params.put("order_no", order_no);
        TaskMgr.doGet(this, PageViewURL.ORDER_DETAIL_NO, params, new DjHttpRespHandler(false) {

            @Override
            public void onSuccess(String data) {
                super.onSuccess(data);
                // The content is shown before parsing, so the layout appears even when parsing
                // fails.
                rl_pay_success.setVisibility(View.VISIBLE);
                try {


                    // A parse error removes the loading view and is logged. The content is already
                    // visible but stays empty.
                    mCouOrderDetail = new Gson().fromJson(data, PaySuccess.class);

                    // Only the first item is shown. The loading view is removed here, or in the
                    // catch below when parsing throws.
                    if (mCouOrderDetail.items.size() > 0) {

                        rl_parent.removeView(mLoading);

                        // setData also attaches the click listeners, so the clicks that read
                        // items.get(0) can only happen when the list has an item.
                        setData(mCouOrderDetail.items.get(0));
                    }
                } catch (Exception e) {
                    CDLog.debug("order detail decodeResp::Exception" + e);
                    rl_parent.removeView(mLoading);
                }
            }

            @Override
            public void onFailure(Throwable ex) {
                // On failure, network error and server error, the loading view is removed and the
                // empty content is shown.
                super.onFailure(ex);
                rl_parent.removeView(mLoading);
                rl_pay_success.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFailureResult(byte[] arg2) {
                super.onFailureResult(arg2);
            }

            @Override
            public void onNetworkError(Context ctx, ErrorType error) {
                super.onNetworkError(ctx, error);
                rl_parent.removeView(mLoading);
                rl_pay_success.setVisibility(View.VISIBLE);
            }

            @Override
            public void onServerError() {
                super.onServerError();
                rl_parent.removeView(mLoading);
                rl_pay_success.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * 返利活动
     */
    private void hasGiveShields() {
        RequestParams params = new RequestParams();
        params.put("event_type", "promo_coupon");
        params.put("order_no", order_no);
        TaskMgr.doGet(this, PageViewURL.USER_CURRENT_GIVE_SHIELD, params, new DjHttpRespHandler(false) {
            @Override
            public void onSuccess(JSONObject jo) {
                super.onSuccess(jo);
                // The rebate info is kept in a field because showAwardFirst reads its
                // user_income_detail_id.
                giveShieldsInfo = JSONUtils.fromJson(jo.toString(), GiveShieldsInfo.class);
                // Both flags are strings. A rebate is acted on only when has_give_shields is "1",
                // and only the "direct" type does anything.
                if (giveShieldsInfo.has_give_shields.equals("1")) {
                    if (giveShieldsInfo.give_shields_type.equals("direct")) {
                        // The dialog opens first, then the show call is posted, then the recharge
                        // broadcast is sent.
                        DialogUtils.showGiveShieldsDialog(PaySuccessAct.this, giveShieldsInfo);
                        //返利优先
                        showAwardFirst();
                        UIHelper.sendRechargeBroad(PaySuccessAct.this);
                    } else if (giveShieldsInfo.give_shields_type.equals("html")) {
                        //调html
                    }
                }
            }
        });

    }

    /**
     * 返利优先
     */
    private void showAwardFirst() {
        // This relies on giveShieldsInfo already being assigned by hasGiveShields.
        RequestParams params = new RequestParams();
        params.put("user_income_detail_id", giveShieldsInfo.user_income_detail_id);

        TaskMgr.doPost(this, PageViewURL.USER_CURRENT_GIVE_SHIELD_SHOW, params, new DjHttpRespHandler(false) {
            @Override
            public void onSuccess(String str) {
                super.onSuccess(str);
                try {
                    JSONObject jobj = new JSONObject(str);
                } catch (Exception e) {
                    // A response that is not valid JSON is only logged.
                    CDLog.debug("login decodeResp::JSONException" + e);
                }
            }

            @Override
            public void onFailure(Throwable ex) {
                super.onFailure(ex);
            }
        });

    }


    /**
     * Fills the coupon card from one order item, formatting the amount into the pay_coupon_price
     * string.
     */
    public void setData(PaySuccess.ItemsBean itemsBeen) {

        tv_coupon_pay.setText(String.format(getString(R.string.pay_coupon_price), itemsBeen.amount));
        tv_coupon.setText(itemsBeen.promo_coupon_name);
        tv_valid_period.setText(itemsBeen.promo_coupon_effective_time);

        // With an empty consumer code, neither the code text nor the QR image is set.
        if (!StringUtils.isEmpty(itemsBeen.consumer_code)) {

            tv_consumer_code.setText(itemsBeen.consumer_code);

            try {
                // Create2DCode turns the consumer code into a QR bitmap. If encoding throws
                // WriterException, the trace is printed and the image stays unset.
                iv_coupon.setImageBitmap(UIUtils.Create2DCode(itemsBeen.consumer_code));
            } catch (WriterException e) {
                e.printStackTrace();
            }
        }

        iv_coupon.setOnClickListener(this);
        tv_order_detail.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_left:
            case R.id.gl_left:
                // The confirm extra is 0 when absent. All three outcomes below finish the activity
                // once the broadcast has been sent.
                int i = getIntent().getExtras().getInt("confirm");

                ListenerManager.getInstance().sendBroadInfo();
                if (i == 1) {
                    finish();
                } else if (i == 0) {
                    finish();
                } else {
                    finish();
                }
                break;
            case R.id.iv_coupon:
                //大图二维码页面
                Intent intent = new Intent();
                bundle = new Bundle();
                // BigCouponAct reads the consumer code under this key to show the large QR code.
                bundle.putString("edconstants.coupon.code.extra", mCouOrderDetail.items.get(0).consumer_code);
                intent.setClass(PaySuccessAct.this, BigCouponAct.class);
                intent.putExtras(bundle);
                startActivity(intent);
                break;
            case R.id.tv_order_detail:
                bundle = new Bundle();
                // The item id and the "pay" flag tell CouOrderDetailAct which order to open and
                // where the user came from.
                bundle.putInt("extra.card.detail", mCouOrderDetail.items.get(0).id);
                bundle.putString("flags", "pay");
                // This activity is finished before the detail page is started.
                finish();
                UIUtils.startActivity(PaySuccessAct.this, CouOrderDetailAct.class, false, bundle);
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The back key sends the same broadcast as the close button, then still passes the
            // event to super.
            ListenerManager.getInstance().sendBroadInfo();
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Page start and end are reported under the same page name so the analytics can pair them.
        TCAgent.onPageStart(this, "FW_0050_page");
    }

    @Override
    protected void onPause() {
        super.onPause();
        TCAgent.onPageEnd(this, "FW_0050_page");
    }
}
