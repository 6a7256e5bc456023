/*
 * Shows one purchased coupon order, fetched by id from the order-detail endpoint, and links to the
 * coupon page, the purchased-coupon page and an enlarged code view. The base activity drives
 * setup: getBundle reads the id and a flags string, and initView binds the views and
 * pull-to-refresh. Each successful fetch is parsed into couorderdetail and pushed into the views
 * by setData. Fetches run from initView, every onResume, each pull-down and the net-error retry.
 * Leaving through the back key or gl_left sends a ListenerManager broadcast, but only when flags
 * is "pay" or "couponorder".
 */
package com.alterex.eagle.personal.coupon;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.zxing.WriterException;
import com.alterex.eagle.PageViewURL;
import com.alterex.eagle.R;
import com.alterex.eagle.base.BaseActivity;
import com.alterex.eagle.broadcast.ListenerManager;
import com.alterex.eagle.constants.EdConstants;
import com.pelnodor.utils.ErrorType;
import com.alterex.eagle.http.task.DjHttpRespHandler;
import com.alterex.eagle.http.task.TaskMgr;
import com.alterex.eagle.model.CouOrderDetail;
import com.alterex.eagle.service.CouponDetailActivity;
import com.alterex.eagle.tools.JSONUtils;
import com.alterex.eagle.tools.ManagerActivity;
import com.alterex.eagle.tools.StringUtils;
import com.alterex.eagle.tools.UIUtils;
import com.alterex.eagle.view.FontsTextView;
import com.alterex.eagle.view.LoadingPage;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tendcloud.tenddata.TCAgent;

import in.srain.cube.views.ptr.PtrDefaultHandler2;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.header.MaterialHeader;

import org.json.JSONObject;

public class CouOrderDetailAct extends BaseActivity implements View.OnClickListener {
    private RelativeLayout rb_orderdetail_summary;
    private RelativeLayout rb_Coupon_details;
    private ImageView iv_coupon;
    private FontsTextView tv_promo_coupon_name;
    private FontsTextView tv_coupon_price;
    private FontsTextView tv_promo_price;
    private FontsTextView tv_Validity_period;
    private FontsTextView tv_Refund_application;
    private FontsTextView tv_Consumer_code;
    private FontsTextView tv_orderdetail_number;
    private FontsTextView orderdetail_Paymenttime;
    private FontsTextView tv_orderdetail_Paymentmethod;
    private FontsTextView tv_orderdetail_Paymentamount;
    private ImageView iv_orderdetail_qrcode;
    /**
     * Order id sent as the "id" request parameter; getInt gives 0 when the extra is absent.
     */
    private int id;
    /**
     * Null until the first successful fetch; onClick ignores every tap except gl_left while it is
     * null.
     */
    private CouOrderDetail couorderdetail;
    private Intent intent;
    private Bundle bundle;
    /**
     * Launch source; only "couponorder" and "pay" make back(), gl_left or the back key finish the
     * screen, and any other value leaves it open.
     */
    private String flags;
    private PtrFrameLayout ptrFrameLayout;
    private ImageView gl_left;

    @Override
    public void getBundle() {
        // Both extras are read from getExtras() without a null check, so the intent must carry a
        // bundle, and flags must be non-null because equals is later called on it.
        id = getIntent().getExtras().getInt("extra.card.detail");
        flags = getIntent().getExtras().getString("flags");
    }

    @Override
    protected void back() {
        // Both known flags simply finish here, without the broadcast that onKeyDown and gl_left
        // send.
        if (flags.equals("couponorder")) {
            finish();
        } else if (flags.equals("pay")) {
            finish();
        }
    }

    @Override
    public void netErrorListener() {
        // The retry passes the refresh layout so the fetch can complete its indicator when it
        // ends.
        startTask(PageViewURL.MY_ORDER_DETAIL, ptrFrameLayout);
    }

    @Override
    protected LoadingPage.LoadResult load() {
        // Returns SUCCEED at once so the layout is shown; the real outcome comes later from
        // startTask through refreshPage.
        return LoadingPage.LoadResult.SUCCEED;
    }

    @Override
    public int getLayout() {
        return R.layout.activity_cou_order_detail;
    }

    @Override
    public View initView(View mLoadedView) {
        ManagerActivity.getInstance().addActivity(this);
        assignEvent(R.drawable.back_more_btn_nav, 0, getResources().getString(R.string.coupon_order_details));
        ptrFrameLayout = (PtrFrameLayout) mLoadedView.findViewById(R.id.refresh_view);
        final MaterialHeader header = UIUtils.getRefreshView(this, ptrFrameLayout);
        ptrFrameLayout.setHeaderView(header);
        ptrFrameLayout.addPtrUIHandler(header);
        // Only pull-down refresh is active: checkCanDoLoadMore returns false, so onLoadMoreBegin
        // never has work to do.
        ptrFrameLayout.setPtrHandler(new PtrDefaultHandler2() {
            @Override
            public void onRefreshBegin(final PtrFrameLayout frame) {
                startTask(PageViewURL.MY_ORDER_DETAIL, frame);
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                return PtrDefaultHandler2.checkContentCanBePulledDown(frame, content, header);
            }

            @Override
            public void onLoadMoreBegin(PtrFrameLayout frame) {

            }

            @Override
            public boolean checkCanDoLoadMore(PtrFrameLayout frame, View content, View footer) {
                return false;
            }
        });
        iv_coupon = (ImageView) mLoadedView.findViewById(R.id.iv_coupon);
        iv_orderdetail_qrcode = (ImageView) mLoadedView.findViewById(R.id.iv_orderdetail_qrcode);
        tv_promo_coupon_name = (FontsTextView) mLoadedView.findViewById(R.id.tv_promo_coupon_name);
        tv_coupon_price = (FontsTextView) mLoadedView.findViewById(R.id.tv_coupon_price);
        tv_promo_price = (FontsTextView) mLoadedView.findViewById(R.id.tv_promo_price);
        tv_Validity_period = (FontsTextView) mLoadedView.findViewById(R.id.tv_Validity_period);
        tv_Refund_application = (FontsTextView) mLoadedView.findViewById(R.id.tv_Refund_application);
        tv_Consumer_code = (FontsTextView) mLoadedView.findViewById(R.id.tv_Consumer_code);
        tv_orderdetail_number = (FontsTextView) mLoadedView.findViewById(R.id.tv_orderdetail_number);
        orderdetail_Paymenttime = (FontsTextView) mLoadedView
                .findViewById(R.id.orderdetail_Paymenttime);
        tv_orderdetail_Paymentmethod = (FontsTextView) mLoadedView
                .findViewById(R.id.tv_orderdetail_Paymentmethod);
        tv_orderdetail_Paymentamount = (FontsTextView) mLoadedView
                .findViewById(R.id.tv_orderdetail_Paymentamount);
        rb_orderdetail_summary = (RelativeLayout) mLoadedView
                .findViewById(R.id.rb_orderdetail_summary);
        rb_Coupon_details = (RelativeLayout) mLoadedView.findViewById(R.id.rb_Coupon_details);
        gl_left = (ImageView) mLoadedView.findViewById(R.id.gl_left);
        // Initial fetch; onResume fetches again each time the activity resumes.
        startTask(PageViewURL.MY_ORDER_DETAIL, ptrFrameLayout);
        rb_orderdetail_summary.setOnClickListener(this);
        rb_Coupon_details.setOnClickListener(this);
        iv_orderdetail_qrcode.setOnClickListener(this);
        gl_left.setOnClickListener(this);
        return mLoadedView;
    }

    /**
     * Copies couorderdetail into the views and must run after it is assigned. Each text field is
     * written only when non-empty, so a view keeps its layout text or the value from an earlier
     * fetch when the server leaves that field empty.
     */
    public void setData() {
        try {
            // The code bitmap is built from the consumer code; an encoding failure is only logged
            // and leaves whatever bitmap was there.
            if (!StringUtils.isEmpty(couorderdetail.consumer_code)) {
                iv_orderdetail_qrcode.setImageBitmap(UIUtils
                        .Create2DCode(couorderdetail.consumer_code));
            }
        } catch (WriterException e) {
            e.printStackTrace();
        }
        if (couorderdetail.avatar != null) {
            ImageLoader.getInstance().displayImage(couorderdetail.avatar.org_url, iv_coupon,
                    EdConstants.OPTIONS);
        }
        if (!StringUtils.isEmpty(couorderdetail.promo_coupon_name)) {
            tv_promo_coupon_name.setText(couorderdetail.promo_coupon_name);
        }
        if (!StringUtils.isEmpty(couorderdetail.promo_coupon_price)) {
            tv_coupon_price.setText(couorderdetail.promo_coupon_price);
        }
        if (!StringUtils.isEmpty(couorderdetail.promo_price)) {
            tv_promo_price.setText(getString(R.string.coupon_price, couorderdetail.promo_price));
            // setFlags replaces all paint flags, so anti-aliasing is set again next to the
            // strike-through on the original price.
            tv_promo_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        }
        if (!StringUtils.isEmpty(couorderdetail.promo_coupon_effective_time)) {
            tv_Validity_period.setText("" + couorderdetail.promo_coupon_effective_time);
        }
        if (!StringUtils.isEmpty(couorderdetail.promo_coupon_buy_state)) {
            tv_Refund_application.setText(couorderdetail.promo_coupon_buy_state);
        }
        // The color is chosen from the displayed text, not the raw field, so it also applies to
        // text kept from before. has_refund or coup_invalid gets text_color, no_use or in_using
        // gets park_details_lately, apply_refund gets charge_red, and any other text keeps its
        // current color.
        if (tv_Refund_application.getText().equals(getString(R.string.has_refund))
                || tv_Refund_application.getText().equals(getString(R.string.coup_invalid))) {
            tv_Refund_application.setTextColor(getResources().getColor(R.color.text_color));
        } else if (tv_Refund_application.getText().equals(getString(R.string.no_use))
                || tv_Refund_application.getText().equals(getString(R.string.in_using))) {
            tv_Refund_application.setTextColor(getResources()
                    .getColor(R.color.park_details_lately));
        } else if (tv_Refund_application.getText().equals(getString(R.string.apply_refund))) {
            tv_Refund_application.setTextColor(getResources().getColor(R.color.charge_red));
        }
        if (!StringUtils.isEmpty(couorderdetail.consumer_code)) {
            tv_Consumer_code.setText("" + couorderdetail.consumer_code);
        }
        if (!StringUtils.isEmpty(couorderdetail.order_number)) {
            tv_orderdetail_number.setText(couorderdetail.order_number);
        }
        if (!StringUtils.isEmpty(couorderdetail.paid_at)) {
            orderdetail_Paymenttime.setText(couorderdetail.paid_at);
        }
        if (!StringUtils.isEmpty(couorderdetail.payment_type)) {
            tv_orderdetail_Paymentmethod.setText(couorderdetail.payment_type);
        }
        if (!StringUtils.isEmpty(couorderdetail.amount)) {
            // The amount is prefixed with a currency sign; for example, "25.00" shows as that sign
            // followed by 25.00.
            tv_orderdetail_Paymentamount.setText("\uffe5" + couorderdetail.amount);
        }
    }

    @Override
    public void onClick(View v) {
        // Before data arrives only the back button works, so the cases below can read
        // couorderdetail fields without it being null.
        if (couorderdetail == null && v.getId() != R.id.gl_left) {
            return;
        }
        switch (v.getId()) {
            case R.id.gl_left:
              if (flags.equals("couponorder")) {
                    ListenerManager.getInstance().sendBroadInfo();
                    finish();
                } else if (flags.equals("pay")) {
                    ListenerManager.getInstance().sendBroadInfo();
                    finish();
                }
                break;
            case R.id.rb_orderdetail_summary:
                // When the publish state equals this fixed string, a toast is shown instead of
                // opening the coupon page; the field must be non-null here.
                if(couorderdetail.promo_coupon_publish_state.equals("已下架")){
                    UIUtils.showToastSafe(R.string.has_off_sale);
                }else {
                    bundle = new Bundle();
                    bundle.putInt("mycoup", 0);
                    bundle.putInt("extra.coupon.what", couorderdetail.promo_coupon_id);
                    bundle.putString("flags", "orderdetail");
                    UIUtils.startActivity(CouOrderDetailAct.this, CouponDetailActivity.class, false,
                            bundle);
                }
                break;
            case R.id.iv_orderdetail_qrcode:
                // The enlarged view opens only when there is a code, and BigCouponAct reads it
                // under the same extra key.
                if (!StringUtils.isEmpty(couorderdetail.consumer_code)) {
                    intent = new Intent();
                    bundle = new Bundle();
                    bundle.putString("edconstants.coupon.code.extra", couorderdetail.consumer_code);
                    intent.setClass(this, BigCouponAct.class);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
                break;
            case R.id.rb_Coupon_details:
                bundle = new Bundle();
                // The purchased-coupon page is keyed by promo_coupon_buy_id, not by the order id.
                bundle.putInt("edconstants.extra.message.what", couorderdetail.promo_coupon_buy_id);
                bundle.putString("flags", "order");
                UIUtils.startActivity(CouOrderDetailAct.this, MyCoupDetailAct.class, false, bundle);
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Same exits as gl_left, each broadcasting before finish(); the event is passed on to the
        // superclass in every case.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (flags.equals("pay")) {
                ListenerManager.getInstance().sendBroadInfo();
                finish();
            } else if (flags.equals("couponorder")) {
                ListenerManager.getInstance().sendBroadInfo();
                finish();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * GETs pvu with the order id. Every outcome completes the refresh indicator when a layout was
     * passed, then sets the page to SUCCEED, ERROR or SERVER_ERO. On success the JSON is mapped
     * onto a new CouOrderDetail, replacing the previous one before setData runs.
     */
    public void startTask(PageViewURL pvu, final PtrFrameLayout ptrFrameLayout) {
        RequestParams params = new RequestParams();
        params.put("id", id);
        TaskMgr.doGet(mBaseAct, pvu, params, new DjHttpRespHandler(false) {

            @Override
            public void onSuccess(JSONObject jo) {
                super.onSuccess(jo);
                couorderdetail = JSONUtils.fromJson(jo.toString(), CouOrderDetail.class);
                refreshPage(LoadingPage.LoadResult.SUCCEED);
                setData();
                if (ptrFrameLayout != null) {
                    ptrFrameLayout.refreshComplete();
                }
            }

            @Override
            public void onFailure(Throwable ex) {
                super.onFailure(ex);
                refreshPage(LoadingPage.LoadResult.ERROR);
                if (ptrFrameLayout != null) {
                    ptrFrameLayout.refreshComplete();
                }
            }

            @Override
            public void onNetworkError(Context context, ErrorType error) {
                super.onNetworkError(context, error);
                if (ptrFrameLayout != null) {
                    ptrFrameLayout.refreshComplete();
                }
             // On the error page the title text is set again to the order-details string.
             refreshPage(LoadingPage.LoadResult.ERROR);
                    mContentView.initTitleText(getResources().getString(R.string.coupon_order_details));
            }

            @Override
            public void onServerError() {
                super.onServerError();
                if (ptrFrameLayout != null) {
                    ptrFrameLayout.refreshComplete();
                }
                refreshPage(LoadingPage.LoadResult.SERVER_ERO);
                    mContentView.initTitleText(getResources().getString(R.string.coupon_order_details));
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every resume, so the screen reflects the server state each time it returns to
        // the front.
        startTask(PageViewURL.MY_ORDER_DETAIL, ptrFrameLayout);
        // Page tracking starts here and is paired with onPageEnd in onPause under the same page
        // name.
        TCAgent.onPageStart(this, "WD_0230_page"); //统计页面
    }

    @Override
    protected void onPause() {
        super.onPause();
        TCAgent.onPageEnd(this, "WD_0230_page"); //统计页面

    }
}
