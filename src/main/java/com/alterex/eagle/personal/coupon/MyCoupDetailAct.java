/*
 * Shows the details of one coupon the user owns and lets the user act on it. getBundle reads a
 * record id, a flags value and a mycoupon value from the launching intent, and initView binds the
 * views, adds a loading view and calls startCoupTask. startCoupTask sends the id with the device's
 * coordinates, or fixed fallback ones, and on success parses the reply into mMyCouponDetail and
 * calls setData to fill the page. setData finds the nearest branch store by sorting
 * branch_store_list by distance, and chooses colors, visible sections and the refund button's
 * behavior from the coupon's state, price, source and refund types. onResume, pull-to-refresh and
 * the error-page retry repeat the same request, and onClick opens related screens with bundles
 * built from mMyCouponDetail.
 */
package com.alterex.eagle.personal.coupon;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.amap.api.maps.model.LatLng;
import com.google.zxing.WriterException;
import com.alterex.eagle.PageViewURL;
import com.alterex.eagle.R;
import com.alterex.eagle.base.BaseActivity;
import com.alterex.eagle.constants.EdConstants;
import com.pelnodor.utils.ErrorType;
import com.alterex.eagle.http.task.DjHttpRespHandler;
import com.alterex.eagle.http.task.TaskMgr;
import com.alterex.eagle.model.MyCouponDetail;
import com.alterex.eagle.service.CouponDetailActivity;
import com.alterex.eagle.service.StoreMapAct;
import com.alterex.eagle.tools.DialogUtils;
import com.alterex.eagle.tools.JSONUtils;
import com.alterex.eagle.tools.ManagerActivity;
import com.alterex.eagle.tools.StringUtils;
import com.alterex.eagle.tools.UIUtils;
import com.alterex.eagle.tools.ViewUtils;
import com.alterex.eagle.view.FontsTextView;
import com.alterex.eagle.view.LoadingPage;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tendcloud.tenddata.TCAgent;

import in.srain.cube.views.ptr.PtrDefaultHandler2;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.header.MaterialHeader;

import java.text.DecimalFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONObject;

/**
 * 我的优惠券详情
 */

public class MyCoupDetailAct extends BaseActivity {
    /**
     * Pull-to-refresh container; it stays GONE until the first response, and each of the three
     * request callbacks makes it visible.
     */
    private PtrFrameLayout ptrFrameLayout;
    /**
     * Root content layout; initView adds the loading view to it, and each request callback removes
     * that view again.
     */
    private LinearLayout ll_my_coupon_detail;
    private ImageView iv_coupon;
    private ImageView iv_coupon_state;
    private FontsTextView tv_coupon_name;
    private FontsTextView tv_coupon_price;
    private FontsTextView tv_promo_price;
    private FontsTextView tv_valid_period;
    /**
     * Shows the consumer code as text; setData also encodes the same code into the QR image
     * iv_coupon_img.
     */
    private FontsTextView tv_consumer_code;
    private FontsTextView tv_coupon_state;
    private ImageView iv_coupon_img;
    private FontsTextView tv_coupon_etc;
    private FontsTextView tv_coupon_refund;
    private FontsTextView tv_stores;
    private FontsTextView tv_company;
    private FontsTextView tv_store_address;
    private FontsTextView tv_coupon_detail;
    private LinearLayout ll_coupon_present;
    private FontsTextView tv_coupon_present;

    private FontsTextView tv_combo_content;
    private FontsTextView tv_use_valid;
    private FontsTextView tv_need_appoint;
    private FontsTextView tv_extra_date;
    private FontsTextView tv_rules_desc;
    /**
     * setData makes this visible for the refund-applied, refunded, used and in-use states and
     * never hides it.
     */
    private FontsTextView tv_show_bottom;
    /**
     * Its click listener is chosen in setData from the state, price, source and refund types; it
     * is hidden when the displayed state is neither 未使用 nor 已过期.
     */
    private Button btn_refund;
    private LinearLayout ll_btn_refund;
    private RelativeLayout rl_coupon_detail;
    private LinearLayout couponLinearNavi; // 驾车路线
    private ImageView imageCall;  //打电话
    private RelativeLayout rl_call_phone; //需要点击的范围
    private FontsTextView tv_no_content; //没有内容  套餐详情

    /**
     * Passed on unchanged as the "mycoup" extra to the coupon detail and refund detail screens.
     */
    private int mycoupon;
    /**
     * Record id sent as the "id" request parameter and passed on to the refund screens.
     */
    private int id;
    //定义传到下一个界面的页面标签
    private String flags;
    /**
     * Phone number of the nearest branch store, or null when there is no store list or it is
     * empty; the call dialog is offered only when this is non-null.
     */
    private String tel;
    /**
     * Fallback coordinates, assigned on the first request and sent only while
     * EdConstants.mLoacation is null.
     */
    private LatLng destLat;
    /**
     * Loading view that is visible until a response arrives.
     */
    private View loading;
    /**
     * Shared by the click handlers; each handler creates a new Bundle before filling it, so no
     * extras carry over between clicks.
     */
    private Bundle bundle;
    private Intent intent;
    /**
     * Parsed response; it is null until a request succeeds, and the click handlers that read it
     * need a response to have arrived first.
     */
    private MyCouponDetail mMyCouponDetail;

    @Override
    public void getBundle() {
        super.getBundle();
        // The intent must carry extras because getExtras() is dereferenced directly; missing int
        // keys read as 0 and a missing "flags" reads as null.
        id = getIntent().getExtras().getInt("edconstants.extra.message.what");
        flags = getIntent().getExtras().getString("flags");
        mycoupon = getIntent().getExtras().getInt("mycoupon");

    }

    @Override
    protected LoadingPage.LoadResult load() {
        // Reports success at once; the real data load is started by initView through
        // startCoupTask, whose callbacks call refreshPage with the actual result.
        return LoadingPage.LoadResult.SUCCEED;
    }

    @Override
    public int getLayout() {
        return R.layout.activity_my_coup_detail;
    }

    @Override
    public View initView(View mLoadedView) {
        ManagerActivity.getInstance().addActivity(this);
        assignEvent(R.drawable.back_more_btn_nav, 0, getString(R.string.my_detail));
        ptrFrameLayout = (PtrFrameLayout) mLoadedView.findViewById(R.id.refresh_view);
        // Hidden so that only the loading view shows during the first request.
        ptrFrameLayout.setVisibility(View.GONE);
        MaterialHeader header = UIUtils.getRefreshView(this, ptrFrameLayout);
        ptrFrameLayout.setHeaderView(header);
        ptrFrameLayout.addPtrUIHandler(header);
        // Load-more is switched off because checkCanDoLoadMore returns false, and a pull-down
        // reruns the detail request, whose callbacks end the refresh.
        ptrFrameLayout.setPtrHandler(new PtrDefaultHandler2() {
            @Override
            public void onLoadMoreBegin(PtrFrameLayout frame) {

            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                startCoupTask(PageViewURL.MY_COUPON_DETAIL, frame);
            }

            @Override
            public boolean checkCanDoLoadMore(PtrFrameLayout frame, View content, View footer) {
                return false;
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // A refresh may start only when the library helper reports that the content can be
                // pulled down.
                return checkContentCanBePulledDown(frame, content, header);
            }
        });
        ll_my_coupon_detail = (LinearLayout) mLoadedView.findViewById(R.id.ll_my_coupon_detail);
        iv_coupon = (ImageView) mLoadedView.findViewById(R.id.iv_coupon);
        iv_coupon_state = (ImageView) mLoadedView.findViewById(R.id.iv_coupon_state);
        tv_coupon_name = (FontsTextView) mLoadedView.findViewById(R.id.tv_coupon_name);
        tv_coupon_price = (FontsTextView) mLoadedView.findViewById(R.id.tv_coupon_price);
        tv_promo_price = (FontsTextView) mLoadedView.findViewById(R.id.tv_promo_price);
        tv_valid_period = (FontsTextView) mLoadedView.findViewById(R.id.tv_valid_period);
        tv_consumer_code = (FontsTextView) mLoadedView.findViewById(R.id.tv_consumer_code);
        tv_coupon_state = (FontsTextView) mLoadedView.findViewById(R.id.tv_coupon_state);
        //二维码
        iv_coupon_img = (ImageView) mLoadedView.findViewById(R.id.iv_coupon_img);
        tv_coupon_etc = (FontsTextView) mLoadedView.findViewById(R.id.tv_coupon_etc);
        tv_coupon_refund = (FontsTextView) mLoadedView.findViewById(R.id.tv_coupon_refund);
        tv_stores = (FontsTextView) mLoadedView.findViewById(R.id.tv_stores);
        tv_company = (FontsTextView) mLoadedView.findViewById(R.id.tv_company);
        tv_store_address = (FontsTextView) mLoadedView.findViewById(R.id.tv_store_address);
        tv_coupon_detail = (FontsTextView) mLoadedView.findViewById(R.id.tv_coupon_detail);

        tv_combo_content = (FontsTextView) mLoadedView.findViewById(R.id.tv_combo_content);
        tv_no_content = (FontsTextView) mLoadedView.findViewById(R.id.tv_no_content);
        tv_coupon_present = (FontsTextView) mLoadedView.findViewById(R.id.tv_coupon_present);
        tv_use_valid = (FontsTextView) mLoadedView.findViewById(R.id.tv_use_valid);
        tv_need_appoint = (FontsTextView) mLoadedView.findViewById(R.id.tv_need_appoint);
        tv_extra_date = (FontsTextView) mLoadedView.findViewById(R.id.tv_extra_date);
        tv_rules_desc = (FontsTextView) mLoadedView.findViewById(R.id.tv_rules_desc);
        tv_show_bottom = (FontsTextView) mLoadedView.findViewById(R.id.tv_show_bottom);
        btn_refund = (Button) mLoadedView.findViewById(R.id.btn_refund);
        ll_btn_refund = (LinearLayout) mLoadedView.findViewById(R.id.ll_btn_refund);
        ll_coupon_present = (LinearLayout) mLoadedView.findViewById(R.id.ll_coupon_present);
        // 优惠券外面虚线部分，以下为需要点击范围
        rl_coupon_detail = (RelativeLayout) mLoadedView.findViewById(R.id.rl_coupon_detail);
        couponLinearNavi = (LinearLayout) mLoadedView.findViewById(R.id.linear_coupon_navi_info);
        imageCall = (ImageView) mLoadedView.findViewById(R.id.iv_manager_tel);
        rl_call_phone = (RelativeLayout)mLoadedView.findViewById(R.id.rl_call_phone);

        // Full-size params centered in the parent, used to place the loading view inside
        // ll_my_coupon_detail.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);

        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        loading = ViewUtils.getLoadingView();
        ll_my_coupon_detail.addView(loading, params);
        // First request; it passes the pull frame so the callbacks can end its refresh state.
        startCoupTask(PageViewURL.MY_COUPON_DETAIL, ptrFrameLayout);

        initClick();
        return mLoadedView;
    }

    /**
     * Routes the clickable areas to this activity's onClick, which dispatches by view id; the call
     * row and the navigation row are enabled and made focusable before their listeners are set.
     */
    private void initClick() {
        rl_coupon_detail.setOnClickListener(this);
        rl_call_phone.setEnabled(true);
        rl_call_phone.setFocusable(true);
        couponLinearNavi.setEnabled(true);
        couponLinearNavi.setFocusable(true);

        tv_stores.setOnClickListener(this);
        tv_coupon_detail.setOnClickListener(this);
        tv_coupon_refund.setOnClickListener(this);
        iv_coupon_img.setOnClickListener(this);

        rl_call_phone.setOnClickListener(this);
        couponLinearNavi.setOnClickListener(this);
    }

    /**
     * 访问网络加载什么页面
     */
    public void startCoupTask(PageViewURL pvu, final PtrFrameLayout ptrFrameLayout) {
        // Builds the GET parameters as the record id plus current_lng and current_lat, then sends
        // them to the detail URL passed in; every screen refresh in this class goes through here.
        RequestParams params = new RequestParams();
        // Only the first call assigns the fallback, and nothing here reassigns destLat, so later
        // requests reuse the same fallback.
        if (destLat == null) {
            destLat = new LatLng(31.230416, 121.473701);
        }
        params.put("id", id);
        // The stored device location is preferred; without it, for example when no fix has been
        // saved yet, the fallback coordinates are sent instead.
        if (EdConstants.mLoacation == null) {
            params.put("current_lng", destLat.longitude);
            params.put("current_lat", destLat.latitude);
        } else {
            params.put("current_lng", EdConstants.mLoacation.longitude);
            params.put("current_lat", EdConstants.mLoacation.latitude);
        }
        TaskMgr.doGet(this, pvu, params, new DjHttpRespHandler(false) {
            @Override
            public void onSuccess(JSONObject jo) {
                // Success, network error and server error all do the same cleanup: show the pull
                // frame, remove the loading view and end any pull refresh.
                ptrFrameLayout.setVisibility(View.VISIBLE);
                ll_my_coupon_detail.removeView(loading);
                try {
                    // Parsing comes before refreshPage and setData so the page is filled from the
                    // new model. Any exception, including one thrown inside setData, is only
                    // printed, so the views filled before the throw keep their new values.
                    mMyCouponDetail = JSONUtils.fromJson(jo.toString(), MyCouponDetail.class);
                    refreshPage(LoadingPage.LoadResult.SUCCEED);
                    if (ptrFrameLayout != null) {
                        ptrFrameLayout.refreshComplete();
                    }
                    // setData runs only when parsing produced an object, so the views keep their
                    // old content for an empty parse.
                    if (mMyCouponDetail != null) {
                        setData();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            // Shows the ERROR load state, then sets the title text back to the detail title.
            public void onNetworkError(Context context, ErrorType error) {
                super.onNetworkError(context, error);
                ptrFrameLayout.setVisibility(View.VISIBLE);
                ll_my_coupon_detail.removeView(loading);
                refreshPage(LoadingPage.LoadResult.ERROR);
                mContentView.initTitleText(getString(R.string.my_detail));
                if (ptrFrameLayout != null) {
                    ptrFrameLayout.refreshComplete();
                }
            }
            // Same steps as the network-error case, but it shows the SERVER_ERO load state.
            public void onServerError() {
                super.onServerError();
                ptrFrameLayout.setVisibility(View.VISIBLE);
                ll_my_coupon_detail.removeView(loading);
                refreshPage(LoadingPage.LoadResult.SERVER_ERO);
                mContentView.initTitleText(getString(R.string.my_detail));
                if (ptrFrameLayout != null) {
                    ptrFrameLayout.refreshComplete();
                }
            }
        });

    }

    /**
     * 网络异常时提醒重新进行网络请求
     */
    @Override
    public void netErrorListener() {
        // Retry from the error page; it issues the same request as a pull-to-refresh.
        startCoupTask(PageViewURL.MY_COUPON_DETAIL, ptrFrameLayout);
    }
    @Override
    protected void back() {
        // flags must be non-null because equals is called on it; every branch ends by finishing
        // the activity.
        if (flags.equals("notification")) {
            finish();
        } else if (flags.equals("notify_open") || flags.equals("order")) {
            finish();
        } else if(flags.equals("refunddetail")){
            finish();
        }else{
            finish();
        }
    }

    /**
     * 重写onResume 主要刷新页面数据
     */
    @Override
    protected void onResume() {
        // ll_my_coupon_detail is only assigned in initView, so this check skips the request until
        // the views have been bound.
        super.onResume();
        if (ll_my_coupon_detail != null) {
            startCoupTask(PageViewURL.MY_COUPON_DETAIL, ptrFrameLayout);
        }
        // Starts page tracking under the same page name that onPause ends, so the two calls stay
        // paired.
        TCAgent.onPageStart(this,"WD_0190_page");
    }

    @Override
    protected void onPause() {
        super.onPause();
        TCAgent.onPageEnd(this,"WD_0190_page");
    }

    /**
     * 界面加载成功之后 展示所需要的数据
     */
    private void setData() {
        //从一堆分店中找到最近的分店电话
        MyCouponDetail.Store recentStore = getRecentStore(mMyCouponDetail.branch_store_list);
        // Fills the page from mMyCouponDetail. getRecentStore sorts branch_store_list in place,
        // nearest first, so the phone number comes from the nearest store and later uses of the
        // list see that order.
        tel = recentStore != null ? recentStore.phone : null;
        // The avatar is optional; without it the coupon image keeps whatever it showed before.
        if (mMyCouponDetail.avatar != null) {
            ImageLoader.getInstance().displayImage(mMyCouponDetail.avatar.org_url, iv_coupon, EdConstants.OPTIONS);
        }
        // The state icon is shown only for coupons that need no appointment.
        if (mMyCouponDetail.need_appointment == false) {
            iv_coupon_state.setVisibility(View.VISIBLE);
        } else {
            iv_coupon_state.setVisibility(View.GONE);
        }

        // Concatenating with "" gives text for any value, including "null" when real_price is
        // null.
        tv_coupon_price.setText("" + mMyCouponDetail.real_price);
        //划除的价钱
        tv_promo_price.setText(getString(R.string.coupon_price, mMyCouponDetail.promo_price));
        // setFlags replaces all of the paint's flags with strike-through plus anti-aliasing, which
        // crosses out the original price.
        tv_promo_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        tv_valid_period.setText(mMyCouponDetail.effective_time);
        tv_consumer_code.setText(mMyCouponDetail.consumer_code);
        try {
            // Draws the consumer code as a QR image; on a WriterException the error is only
            // printed and the image view is left unchanged.
            iv_coupon_img.setImageBitmap(UIUtils.Create2DCode(mMyCouponDetail.consumer_code));
        } catch (WriterException e) {
            e.printStackTrace();
        }
        // All the steps below, including state colors and the refund button, run only when
        // branch_store_list is non-null; with a null list those views keep their earlier content.
        if (mMyCouponDetail.branch_store_list != null) {
            // With zero or one store the store-count link is hidden, and with an empty list
            // setBranchStore returns without changes. With three stores, for example, the link
            // shows coupon_shops formatted with "3".
            if (mMyCouponDetail.branch_store_list.size() <= 1) {
                tv_stores.setVisibility(View.GONE);
                setBranchStore();
            } else if (mMyCouponDetail.branch_store_list.size() > 1) {
                setBranchStore();
                tv_stores.setVisibility(View.VISIBLE);
                tv_stores.setText(getString(R.string.coupon_shops,"" + mMyCouponDetail.branch_store_list.size()));
            }
            // 使用有效期
            tv_use_valid.setText(mMyCouponDetail.effective_time);
            // 套餐内容
            if(StringUtils.isEmpty(mMyCouponDetail.combo_content)){
                // No package content: show the placeholder view and hide the content text.
                tv_no_content.setVisibility(View.VISIBLE);
                tv_combo_content.setVisibility(View.GONE);
            }else {
                tv_no_content.setVisibility(View.GONE);
                tv_combo_content.setVisibility(View.VISIBLE);
                tv_combo_content.setText(mMyCouponDetail.combo_content);
            }

            // 是否需要预约
            if (mMyCouponDetail.need_appointment == false) {
                // No appointment shows no_appoint, an appointment with no text shows need_appoint,
                // and otherwise the server's appointment text is shown.
                tv_need_appoint.setText(getString(R.string.no_appoint));
            } else if (mMyCouponDetail.need_appointment == true && (StringUtils.isEmpty(mMyCouponDetail.appointment))) {
                tv_need_appoint.setText(getString(R.string.need_appoint));
            } else {
                tv_need_appoint.setText(mMyCouponDetail.appointment);
            }
            // 不可用日期
            if (StringUtils.isEmpty(mMyCouponDetail.exclusions)) {
                // 暂无 is the placeholder when there are no excluded dates; the usage rules below
                // use the same placeholder.
                tv_extra_date.setText("暂无");
            } else {
                tv_extra_date.setText(mMyCouponDetail.exclusions);
            }
            // 使用规则
            if (StringUtils.isEmpty(mMyCouponDetail.promo_rule)) {
                tv_rules_desc.setText("暂无");
            } else {
                tv_rules_desc.setText(mMyCouponDetail.promo_rule);
            }
            tv_coupon_state.setText(mMyCouponDetail.state);
            // Only an exact empty string hides the detail link; a null promo_content leaves it
            // visible.
            if ("".equals(mMyCouponDetail.promo_content)) {
                tv_coupon_detail.setVisibility(View.GONE);
            } else {
                tv_coupon_detail.setVisibility(View.VISIBLE);
            }
            // 优惠券使用状态 区分颜色
            if (mMyCouponDetail.state.equals(getString(R.string.no_use))) {
                // state must be non-null. It is compared with string resources to pick the state
                // color and whether the refund-detail entry and the refund button row are shown; a
                // state that matches none of them keeps the earlier visibility.
                tv_coupon_state.setTextColor(getResColor(R.color.park_details_lately));
                tv_coupon_refund.setVisibility(View.GONE);
                ll_btn_refund.setVisibility(View.VISIBLE);
            } else if (mMyCouponDetail.state.equals(getString(R.string.apply_refund))) {
                tv_coupon_state.setTextColor(getResColor(R.color.charge_red));
                tv_coupon_refund.setVisibility(View.VISIBLE);
                ll_btn_refund.setVisibility(View.GONE);
                tv_show_bottom.setVisibility(View.VISIBLE);
            } else if (mMyCouponDetail.state.equals(getString(R.string.coup_invalid))) {
                tv_coupon_state.setTextColor(getResColor(R.color.text_color));
                tv_coupon_refund.setVisibility(View.GONE);
                ll_btn_refund.setVisibility(View.VISIBLE);
            } else if (mMyCouponDetail.state.equals(getString(R.string.has_refund))) {
                tv_coupon_state.setTextColor(getResColor(R.color.text_color));
                tv_coupon_refund.setVisibility(View.GONE);
                ll_btn_refund.setVisibility(View.GONE);
                tv_show_bottom.setVisibility(View.VISIBLE);
            } else if (mMyCouponDetail.state.equals(getString(R.string.has_used))) {
                tv_coupon_state.setTextColor(getResColor(R.color.text_color));
                tv_coupon_refund.setVisibility(View.GONE);
                ll_btn_refund.setVisibility(View.GONE);
                tv_show_bottom.setVisibility(View.VISIBLE);
            } else if (mMyCouponDetail.state.equals(getString(R.string.in_using))) {
                tv_coupon_state.setTextColor(getResColor(R.color.pile_yellow));
                tv_coupon_refund.setVisibility(View.GONE);
                ll_btn_refund.setVisibility(View.GONE);
                tv_show_bottom.setVisibility(View.VISIBLE);
            }
            // 判断是否存在退款状态显示界面
            if (mMyCouponDetail.has_refund_records > 0 || mMyCouponDetail.state.equals(getString(R.string.has_refund))) {
                // This overrides the visibility that the state chain set: the refund-detail entry
                // shows only if refund records exist or the state equals has_refund. An
                // apply_refund state with zero records therefore ends up hidden.
                tv_coupon_refund.setVisibility(View.VISIBLE);
            } else {
                tv_coupon_refund.setVisibility(View.GONE);
            }
            //判断是不是赠送的 order_source
            if (mMyCouponDetail.order_source.equals("get")) {
                // order_source must be non-null; "get" marks a gifted coupon, which gets the gift
                // icon after its name and shows the gift description and note.
                tv_coupon_name.setText(getCoupName(mMyCouponDetail));
                tv_coupon_etc.setVisibility(View.VISIBLE);
                ll_coupon_present.setVisibility(View.VISIBLE);
                tv_coupon_etc.setText(mMyCouponDetail.give_desc);
                tv_coupon_present.setText(mMyCouponDetail.give_note);
            } else {
                tv_coupon_name.setText(mMyCouponDetail.title);
                tv_coupon_etc.setVisibility(View.GONE);
                ll_coupon_present.setVisibility(View.GONE);
            }
            // 是否添加申请按钮 （未使用和已过期的优惠券才显示申请退款按钮）

            String currentState = tv_coupon_state.getText().toString();
            // currentState is read back from the state TextView, which now holds
            // mMyCouponDetail.state, and is compared with literal strings rather than resources.
            String[] refundArray = mMyCouponDetail.refund_type;
            if (currentState.equals("未使用") || currentState.equals("已过期")) {
                // A real_price of "0" or a gifted coupon always gets a button that only shows the
                // coupon_no_refund toast.
                if (mMyCouponDetail.real_price.equals("0")
                        || mMyCouponDetail.order_source.equals("get")) {
                    btn_refund.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            UIUtils.showToastSafe(R.string.coupon_no_refund);
                        }
                    });
                } else {
                    // refund_type must be non-null because its length is read. An empty array
                    // means the coupon is not refundable.
                    if (refundArray.length != 0) {
                        for (int i = 0; i < mMyCouponDetail.refund_type.length; i++) {
                            // Each entry sets the listener and later entries overwrite earlier
                            // ones, but 随时退 stops the loop. For example, ["其他","随时退"] ends
                            // refundable, while an expired coupon with ["过期退","其他"] ends with the
                            // toast.
                            if (refundArray[i].equals("随时退")) {
                                refundClick();
                                break;
                            } else if (refundArray[i].equals("过期退")) {
                                if (currentState.equals("已过期")) {
                                    refundClick();
                                } else {
                                    btn_refund.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            UIUtils.showToastSafe(getString(R.string.coupon_no_refund));
                                        }
                                    });
                                }
                            } else {
                                btn_refund.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        UIUtils.showToastSafe(getString(R.string.coupon_no_refund));
                                    }
                                });
                            }
                        }
                    } else {
                        btn_refund.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                UIUtils.showToastSafe(getString(R.string.coupon_no_refund));
                            }
                        });
                    }
                }
            } else {
                // For any other displayed state the refund button is removed.
                btn_refund.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 添加退款申请按钮点击事件
     */
    private void refundClick() {
        // On click, the refund screen opens only when there is an active network and background
        // data is allowed; otherwise a network-error toast is shown. RefundAct receives the record
        // id, promo id, promo state, promo price and this screen's flags.
        btn_refund.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ConnectivityManager mConnectivity = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
                NetworkInfo info = mConnectivity.getActiveNetworkInfo();
                if (info == null || !mConnectivity.getBackgroundDataSetting()) {
                    UIUtils.showToastSafe(R.string.net_Error);
                    return;
                } else {
                    bundle = new Bundle();
                    bundle.putInt("edconstants.extra.message.what", mMyCouponDetail.id);
                    bundle.putInt("extra.coupon.what", mMyCouponDetail.promo_id);
                    bundle.putString("state", mMyCouponDetail.promo_coupon_state);
                    bundle.putString("promo_price", mMyCouponDetail.promo_price);
                    bundle.putString("myflags", flags);
                    UIUtils.startActivity(MyCoupDetailAct.this, RefundAct.class, false, bundle);
                }
            }
        });
    }


    /**
     * 获取所有分店中最近的分店信息
     */

    private MyCouponDetail.Store getRecentStore(List<MyCouponDetail.Store> getmDatas) {
        // Returns null for a null or empty list. Otherwise it sorts the caller's list by distance
        // and returns element 0, because the loop exits on its first pass.
        MyCouponDetail.Store store = null;
        if (getmDatas == null || getmDatas.size() == 0) {
            return null;
        }
        sortByDistance(getmDatas);
        for (int i = 0; i < getmDatas.size(); i++) {
            store = getmDatas.get(i);
            break;
        }
        return store;
    }
    /**
     * 根据距离当前距离进行升序排列
     *
     * @param list
     */
    private void sortByDistance(List<MyCouponDetail.Store> list) {
        // A null list is ignored; otherwise the comparator orders stores nearest first.
        if (list != null) {
            Collections.sort(list, new Comparator<MyCouponDetail.Store>() {
                @Override
                public int compare(MyCouponDetail.Store storeCurr, MyCouponDetail.Store storeNext) {
                    // Sorts ascending by current_distance, so the nearest store comes first. Equal
                    // distances return 0. Collections.sort reorders the caller's list in
                    // place, so branch_store_list itself ends up reordered.
                    return Float.compare(storeCurr.current_distance, storeNext.current_distance);
                }
            });

        }
    }
    /**
     * Shows the nearest store's name and its distance-and-address line, and returns without
     * changing the views when there is no store. Each getRecentStore call sorts the list again but
     * returns the same store.
     */
    public void setBranchStore() {
        if (getRecentStore(mMyCouponDetail.branch_store_list) == null) {
            return;
        }
        tv_company.setText(getRecentStore(mMyCouponDetail.branch_store_list).name);
        getFormatDistance();
    }

    /**
     * 格式化最近分店的距离并与地址一起显示
     */
    public void getFormatDistance() {
        // current_distance is treated as kilometres: below 1 it is shown as truncated whole
        // metres, from 1 up to 100 with one decimal, and from 100 up as truncated whole
        // kilometres. For example 0.4567 gives "456m·", 12.34 gives "12.3km·" and 150.9 gives
        // "150km·", each followed by the address. The caller must ensure a store exists.
        float dis = getRecentStore(mMyCouponDetail.branch_store_list).current_distance;
        if (dis < 1.0f) {
            tv_store_address.setText((int) (dis * 1000) + "m" + "·" + getRecentStore(mMyCouponDetail.branch_store_list).address);
        }
        if (dis >= 1.0f && dis < 100f) {
            DecimalFormat fnum = new DecimalFormat("##0.0");
            String dstr = fnum.format(dis);
            tv_store_address.setText(dstr + "km" + "·" + getRecentStore(mMyCouponDetail.branch_store_list).address);
        }
        if (dis >= 100f) {
            tv_store_address.setText((int) dis + "km" + "·" + getRecentStore(mMyCouponDetail.branch_store_list).address);
        }
    }

    /**
     * 赠送的优惠券在名称后加一个赠字图标
     */
    private SpannableString getCoupName(MyCouponDetail mMyCoupon) {
        // Builds the title followed by one full-width space and puts the gift icon over that
        // space. It also appends the result to tv_coupon_name; the caller then sets the returned
        // span as the text, which replaces it.
        StringBuffer buffer = new StringBuffer();
        buffer.append(mMyCoupon.title);
        //为了显示图片时的间隔
        buffer.append("　");
        SpannableString spanString = new SpannableString(buffer);
        Drawable d = getResources().getDrawable(R.drawable.zeng_icon);
        //设置显示的位置
        d.setBounds(3, 5, +d.getIntrinsicWidth() + 3, d.getIntrinsicHeight());
        ImageSpan span = new ImageSpan(d, ImageSpan.ALIGN_BASELINE);
        spanString.setSpan(span, buffer.length() - 1, buffer.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        tv_coupon_name.append(spanString);
        return spanString;
    }



    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Calls super first, then dispatches on the view id; each case that opens a screen builds
        // its own bundle.
        switch (v.getId()) {
            // Same handling as back() and the back key: flags must be non-null, and every branch
            // finishes the activity.
            case R.id.gl_left:
                if (flags.equals("notification")) {
                    finish();
                } else if (flags.equals("notify_open") || flags.equals("order")) {
                    finish();
                } else if(flags.equals("refunddetail")){
                    finish();
                }else{
                    finish();
                }
                break;
            case R.id.tv_coupon_detail:
                bundle = new Bundle();
                // The web detail screen receives only the promo id.
                bundle.putInt("edconstants.detail.extra", mMyCouponDetail.promo_id);
                UIUtils.startActivity(this, DetailWebAct.class, false, bundle);
                break;
            case R.id.rl_call_phone:
                // tel is null when the coupon has no branch store, so the call dialog is then
                // skipped.
                if(tel!= null){
                    //打电话弹出一个对话框
                    DialogUtils.showCallTelDialog(this,tel,getResources().getString(R.string.call_phone_content),
                            getResources().getString(R.string.cancel),getResources().getString(R.string.call),1);
                }
                break;
            //点击详情 跳转详情界面
            case R.id.rl_coupon_detail:
                // 如果是下架的则不能点击跳入详情
                if (mMyCouponDetail.promo_coupon_state.equals("已下架")) {
                    // promo_coupon_state must be non-null; a 已下架 coupon shows a toast and does not
                    // open the detail screen.
                    UIUtils.showToastSafe(R.string.has_off_sale);
                    return;
                }
                bundle = new Bundle();
                bundle.putInt("extra.coupon.what", mMyCouponDetail.promo_id);
                bundle.putString("flags", "mycoupon");
                bundle.putInt("mycoup",mycoupon);
                UIUtils.startActivity(this, CouponDetailActivity.class, false, bundle);
                break;
            case R.id.tv_coupon_refund:
                //退款详情 传标识可以进入退款详情后做回退
                bundle = new Bundle();
                bundle.putInt("edconstants.extra.message.what", mMyCouponDetail.id);
                bundle.putInt("extra.coupon.what", mMyCouponDetail.promo_id);
                // Both flag extras are set to "detail", together with the record id, promo id,
                // promo state and mycoup.
                bundle.putString("flags", "detail");
                bundle.putString("myflags", "detail");
                bundle.putString("state", mMyCouponDetail.promo_coupon_state);
                bundle.putInt("mycoup",mycoupon);
                UIUtils.startActivity(this, RefunddetailsAct.class, false, bundle);
                break;
            case R.id.iv_coupon_img:
                // Opens the large code screen with only the consumer code.
                intent = new Intent();
                bundle = new Bundle();
                bundle.putString("edconstants.coupon.code.extra", mMyCouponDetail.consumer_code);
                intent.setClass(this, BigCouponAct.class);
                intent.putExtras(bundle);
                startActivity(intent);
                break;
            //进入路线
            case R.id.linear_coupon_navi_info:
                // Without a store nothing opens; otherwise each getRecentStore call sorts the list
                // again and returns the same nearest store, whose fields fill the map screen's
                // bundle.
                if (getRecentStore(mMyCouponDetail.branch_store_list) == null) {
                    break;
                }
                bundle = new Bundle();
                bundle.putString("name",getRecentStore(mMyCouponDetail.branch_store_list).name);
                bundle.putString("address",getRecentStore(mMyCouponDetail.branch_store_list).address);
                bundle.putDouble("longitude",getRecentStore(mMyCouponDetail.branch_store_list).longitude);
                bundle.putDouble("latitude",getRecentStore(mMyCouponDetail.branch_store_list).latitude);
                bundle.putFloat("current_distance",getRecentStore(mMyCouponDetail.branch_store_list).current_distance);
                bundle.putString("phone",getRecentStore(mMyCouponDetail.branch_store_list).phone);
                UIUtils.startActivity(this,StoreMapAct.class,false,bundle);
                break;
            //跳到多分店的界面
            case R.id.tv_stores:
                bundle = new Bundle();
                // The whole detail object, which must be Serializable for putSerializable, is
                // handed to the store list screen.
                bundle.putSerializable("edconstants.store.extra", mMyCouponDetail);
                UIUtils.startActivity(this, MerchantListAct.class, false, bundle);
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // The back key finishes the activity in every flags branch, and the event is still passed
        // to super, whose result is returned.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (flags.equals("notification")) {
                finish();
            } else if (flags.equals("notify_open") || flags.equals("order")) {
                finish();
            } else if(flags.equals("refunddetail")){
                finish();
            }else{
                finish();
            }

        }
        return super.onKeyDown(keyCode, event);
    }
}
