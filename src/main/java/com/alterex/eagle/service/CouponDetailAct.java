/*
 * Shows one promo coupon's details. It reads the coupon id and an origin flag from the launching
 * intent and requests the coupon-detail endpoint with the device location, or a fixed fallback
 * coordinate when there is none. The reply is parsed into mPromoCouponDetail, and setData fills
 * the views bound in initView. startTask is the request path used on resume, on pull-to-refresh
 * and on network retry, and it calls setData on success. The nearest branch store is found by
 * sorting the shared store list by distance, and it feeds the store name, distance, address, map
 * and phone actions. Leaving the page either just finishes or, for most origins, opens ServiceAct
 * first.
 */
package com.alterex.eagle.service;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.amap.api.maps.model.LatLng;
import com.pelnodor.utils.ErrorType;
import com.alterex.eagle.PageViewURL;
import com.alterex.eagle.R;
import com.alterex.eagle.account.LoginAct;
import com.alterex.eagle.account.UserUtils;
import com.alterex.eagle.base.BaseActivity;
import com.alterex.eagle.constants.EdConstants;
import com.alterex.eagle.model.PromoCouponDetail;
import com.alterex.eagle.personal.coupon.DetailWebAct;
import com.alterex.eagle.personal.coupon.SecuritySerAct;
import com.alterex.eagle.pulltorefresh.PullToRefreshLayout;
import com.alterex.eagle.task.DjHttpRespHandler;
import com.alterex.eagle.task.TaskMgr;
import com.alterex.eagle.tools.JSONUtils;
import com.alterex.eagle.tools.StringUtils;
import com.alterex.eagle.tools.UIUtils;
import com.alterex.eagle.view.FontsTextView;
import com.alterex.eagle.view.InterceptorFrame;
import com.alterex.eagle.view.LoadingPage;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DecimalFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONObject;

/*
 * 类说明:优惠券详情页面Activity
 * 1.优惠券详情首图
 * 2.访问申明 
 * 3.立即抢购
 * 4.优惠券相关信息:优惠券介绍,有效期 等
 */
public class CouponDetailAct extends BaseActivity implements PullToRefreshLayout.OnRefreshListener,
        InterceptorFrame.OrientationListener {

    /**
     * Coupon id from the "extra.coupon.what" extra, sent as the "id" request parameter; the
     * response does not overwrite it.
     */
    private int id;
    private ImageView iv_coupon, iv_album;
    /**
     * Fallback position, filled with a fixed coordinate on the first request; it is only sent
     * while EdConstants.mLoacation is null.
     */
    private LatLng destLat;
    private FontsTextView tv_coupon_state, tv_coupon_name, tv_saled_amount, tv_price, tv_coupon_price, tv_anytime_refund,
            tv_offtime_refund, tv_detail, tv_company, tv_company_distance, tv_company_address, tv_more_details,
            tv_combo_content, tv_valid_period, tv_book_info, tv_promo_rules, tv_all_shops, tv_extra_date;

    private ImageView iv_manager_tel;
    private Button btn_confirm_buy;
    /**
     * Parsed server reply, replaced on each successful request and read directly by setData,
     * onClick and the store helpers.
     */
    private PromoCouponDetail mPromoCouponDetail;
    private LinearLayout linearLeftInfo;
    private PullToRefreshLayout pullToRefreshLayout;
    /**
     * Origin marker from the "flags" extra: "mycoupon" or "orderdetail" makes leaving just finish,
     * while any other value routes through ServiceAct.
     */
    private String flags;
    /**
     * Shared by the navigation paths; each use builds a fresh Bundle (and Intent) before filling
     * it.
     */
    private Bundle bundle;
    private Intent intent;

    @Override
    public void getBundle() {
        // getExtras() must be non-null here; getInt yields 0 when the key is absent.
        id = getIntent().getExtras().getInt("extra.coupon.what");
        flags = getIntent().getExtras().getString("flags");
        // The first fetch only stores the parsed detail on success and does not call setData; the
        // views are filled by initView or by the startTask run from onResume.
        startCouponTask(PageViewURL.COUPON_DETAIL, pullToRefreshLayout);
    }

    /**
     * Builds the same request as startTask. On success it only stores the result and finishes the
     * given refresh layout; on network or server failure it shows the matching error page and sets
     * the title again.
     */
    public void startCouponTask(PageViewURL pvu, final PullToRefreshLayout pullToRefreshLayout) {
        RequestParams params = new RequestParams();
        // The fallback is filled once and reused by every later request.
        if (destLat == null) {
            destLat = new LatLng(31.230416, 121.473701);
        }
        params.put("id", id);
        // Prefers the shared last-known location. For example, with no fix the request carries
        // current_lng 121.473701 and current_lat 31.230416.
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
                mPromoCouponDetail = JSONUtils.fromJson(jo.toString(), PromoCouponDetail.class);
                if (pullToRefreshLayout != null) {
                    pullToRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
                }
            }

            @Override
            public void onNetworkError(Context context, ErrorType error) {
                super.onNetworkError(context, error);
                refreshPage(LoadingPage.LoadResult.ERROR);
                mContentView.initTitleText(getString(R.string.service_coupon_detail));
                if (pullToRefreshLayout != null) {
                    pullToRefreshLayout.refreshFinish(PullToRefreshLayout.FAIL);
                }
            }

            @Override
            public void onServerError() {
                super.onServerError();
                refreshPage(LoadingPage.LoadResult.SERVER_ERO);
                mContentView.initTitleText(getString(R.string.service_coupon_detail));
            }
        });
    }

    // 网络异常重连按钮
    @Override
    public void netErrorListener() {
        // The retry button goes through startTask, the path that also calls setData on success.
        startTask(pullToRefreshLayout);
    }

    @Override
    protected void back() {
        // flags is compared without a null check, so the launching intent must supply it. The
        // gl_left case in onClick and onKeyDown repeat this routing, so a change here must be
        // mirrored in both places.
        if (flags.equals("mycoupon") || flags.equals("orderdetail")) {
            finish();
        } else {
            bundle = new Bundle();
            intent = new Intent();
            bundle.putString("empty", "order");
            intent.setClass(this, ServiceAct.class);
            intent.putExtras(bundle);
            startActivity(intent);
            finish();
        }
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // Re-fetches each time the page becomes visible, so the details are current whenever the
        // user returns, for example after logging in.
        startTask(pullToRefreshLayout);
    };

    @Override
    protected LoadingPage.LoadResult load() {
        // Always reports success; the real loading happens in startTask, which calls refreshPage
        // itself.
        return LoadingPage.LoadResult.SUCCEED;
    }

    @Override
    public int getLayout() {
        return R.layout.activity_coupon_detail;
    }

    @Override
    public View initView(View mLoadedView) {
        // Sets the back icon and title on the header; startTask's failure path repeats the same
        // call.
        assignEvent(R.drawable.back_icon, 0, getString(R.string.service_coupon_detail));
        pullToRefreshLayout = (PullToRefreshLayout) mLoadedView.findViewById(R.id.refresh_view);
        // This activity is the refresh listener, so a pull calls onRefresh, which calls startTask.
        pullToRefreshLayout.setOnRefreshListener(this);
        iv_coupon = (ImageView) mLoadedView.findViewById(R.id.iv_coupon);
        iv_album = (ImageView) mLoadedView.findViewById(R.id.iv_album);
        tv_coupon_state = (FontsTextView) mLoadedView.findViewById(R.id.tv_coupon_state);
        tv_coupon_name = (FontsTextView) mLoadedView.findViewById(R.id.tv_coupon_name);
        tv_saled_amount = (FontsTextView) mLoadedView.findViewById(R.id.tv_saled_amount);

        tv_anytime_refund = (FontsTextView) mLoadedView.findViewById(R.id.tv_anytime_refund);
        tv_offtime_refund = (FontsTextView) mLoadedView.findViewById(R.id.tv_offtime_refund);
        tv_detail = (FontsTextView) mLoadedView.findViewById(R.id.tv_detail);
        tv_all_shops = (FontsTextView) mLoadedView.findViewById(R.id.tv_all_shops);
        tv_company = (FontsTextView) mLoadedView.findViewById(R.id.tv_company);
        tv_company_distance = (FontsTextView) mLoadedView.findViewById(R.id.tv_company_distance);
        tv_company_address = (FontsTextView) mLoadedView.findViewById(R.id.tv_company_address);
        iv_manager_tel = (ImageView) mLoadedView.findViewById(R.id.iv_manager_tel);
        tv_more_details = (FontsTextView) mLoadedView.findViewById(R.id.tv_more_details);
        tv_combo_content = (FontsTextView) mLoadedView.findViewById(R.id.tv_combo_content);
        tv_valid_period = (FontsTextView) mLoadedView.findViewById(R.id.tv_valid_period);
        tv_promo_rules = (FontsTextView) mLoadedView.findViewById(R.id.tv_promo_rules);
        tv_extra_date = (FontsTextView) mLoadedView.findViewById(R.id.tv_extra_date);
        tv_book_info = (FontsTextView) mLoadedView.findViewById(R.id.tv_book_info);
        tv_price = (FontsTextView) mLoadedView.findViewById(R.id.tv_price);
        tv_coupon_price = (FontsTextView) mLoadedView.findViewById(R.id.tv_coupon_price);
        btn_confirm_buy = (Button) mLoadedView.findViewById(R.id.btn_confirm_buy);
        // This block is clickable and opens the map for the nearest store.
        linearLeftInfo = (LinearLayout) mLoadedView.findViewById(R.id.linear_left_whole_info);
        // 网络请求完成后再显示布局
        setData();
        return mLoadedView;
    }

    /**
     * Copies mPromoCouponDetail into the views, decides the sale badge and buy-button state, wires
     * the click handlers and fills the nearest-store block. It must run after initView and after a
     * detail has been parsed. Most empty reply fields leave the layout's own text in place.
     */
    private void setData() {
        tv_coupon_name.setText(mPromoCouponDetail.title);
        // selled_count is appended to "" so the string resource receives it as text.
        tv_saled_amount.setText(getString(R.string.coupon_sales, mPromoCouponDetail.selled_count + ""));
        if (mPromoCouponDetail.avatar != null) {
            // The header image loads only when the reply carries an avatar; otherwise the
            // ImageView keeps what it showed before.
            ImageLoader.getInstance().displayImage(mPromoCouponDetail.avatar.org_url, iv_coupon, EdConstants.OPTIONS);
        }
        tv_price.setText(mPromoCouponDetail.real_price);
        tv_coupon_price.setText(getString(R.string.coupon_price, mPromoCouponDetail.promo_price));
        // TextView中间的横线
        tv_coupon_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        if (!StringUtils.isEmpty(mPromoCouponDetail.etc)) {
            tv_detail.setText(mPromoCouponDetail.etc);
        }
        // tv_anytime_refund is only ever made visible here, never hidden. tv_offtime_refund is set
        // by the first entry and shown when any entry in refund_type is the expired-refund type.
        for (int i = 0; i < mPromoCouponDetail.refund_type.length; i++) {
            // refund_type must be non-null. Example: [anytime, expired] shows the anytime badge at
            // i=0 and hides the expired badge, then shows the expired badge again at i=1.
            // [expired] alone shows the expired badge and leaves tv_anytime_refund at its layout
            // visibility.
            if (mPromoCouponDetail.refund_type[i].equals("随时退")) {
                tv_anytime_refund.setVisibility(View.VISIBLE);
            }
            if (mPromoCouponDetail.refund_type[i].equals("过期退")) {
                tv_offtime_refund.setVisibility(View.VISIBLE);
            } else if (i == 0) {
                tv_offtime_refund.setVisibility(View.GONE);
            }
        }
        if (!StringUtils.isEmpty(mPromoCouponDetail.combo_content)) {
            tv_combo_content.setText(mPromoCouponDetail.combo_content);
        }
        if (!StringUtils.isEmpty(mPromoCouponDetail.effective_time)) {
            tv_valid_period.setText(mPromoCouponDetail.effective_time);
        }
        // Four cases. No appointment and no text gives no_appoint. An appointment needed with no
        // text gives need_appoint. An appointment needed with text shows that text. No appointment
        // but with text matches no case and leaves tv_book_info unchanged.
        if (!mPromoCouponDetail.need_appointment && StringUtils.isEmpty(mPromoCouponDetail.appointment)) {
            tv_book_info.setText(getString(R.string.no_appoint));
        } else if (mPromoCouponDetail.need_appointment && StringUtils.isEmpty(mPromoCouponDetail.appointment)) {
            tv_book_info.setText(getString(R.string.need_appoint));
        } else if (mPromoCouponDetail.need_appointment) {
            tv_book_info.setText(mPromoCouponDetail.appointment);
        }
        if (StringUtils.isEmpty(mPromoCouponDetail.exclusions)) {
            // An empty exclusions value shows a fixed placeholder instead; promo_rule below does
            // the same.
            tv_extra_date.setText("暂无");
        } else {
            tv_extra_date.setText(mPromoCouponDetail.exclusions);
        }
        if (StringUtils.isEmpty(mPromoCouponDetail.promo_rule)) {
            tv_promo_rules.setText("暂无");
        } else {
            tv_promo_rules.setText(mPromoCouponDetail.promo_rule);
        }
        // The whole state block is skipped when both state fields are empty, leaving the badge and
        // button as the layout defines them. Otherwise the first match wins, in this order:
        // invalid status, sold out, off sale, no appointment, default. For example, an invalid
        // status with seller_over_state "sold_out" shows the sold-end text, not sold-none.
        if (!StringUtils.isEmpty(mPromoCouponDetail.seller_over_state) || !StringUtils.isEmpty(mPromoCouponDetail.status)) {
            // The status is compared with a string resource, so the server value must match that
            // resource text exactly.
            if (getString(R.string.coup_invalid).equals(mPromoCouponDetail.status)) {
                tv_coupon_state.setVisibility(View.VISIBLE);
                tv_coupon_state.setText(getString(R.string.sold_end));
                tv_coupon_state.setBackgroundResource(R.drawable.img_gray_bg);
                btn_confirm_buy.setText(getString(R.string.sold_end));
                btn_confirm_buy.setEnabled(false);
                btn_confirm_buy.setBackgroundColor(getResources().getColor(R.color.text_common));
            } else if ("sold_out".equals(mPromoCouponDetail.seller_over_state)) {
                tv_coupon_state.setVisibility(View.VISIBLE);
                tv_coupon_state.setText(getString(R.string.sold_none));
                tv_coupon_state.setBackgroundResource(R.drawable.img_gray_bg);
                btn_confirm_buy.setText(getString(R.string.sold_none));
                btn_confirm_buy.setEnabled(false);
                btn_confirm_buy.setBackgroundColor(getResources().getColor(R.color.text_common));
            } else if (getString(R.string.off_sale).equals(mPromoCouponDetail.seller_over_state)) {
                // The off-sale badge text is set but the badge stays hidden; only the disabled
                // button shows the off-sale text.
                tv_coupon_state.setVisibility(View.GONE);
                tv_coupon_state.setText(getString(R.string.off_sale));
                tv_coupon_state.setBackgroundResource(R.drawable.img_gray_bg);
                btn_confirm_buy.setText(getString(R.string.off_sale));
                btn_confirm_buy.setEnabled(false);
                btn_confirm_buy.setBackgroundColor(getResources().getColor(R.color.text_common));
            } else if (!"sold_out".equals(mPromoCouponDetail.seller_over_state) && !mPromoCouponDetail.need_appointment) {
                tv_coupon_state.setVisibility(View.VISIBLE);
                tv_coupon_state.setText("免预约");
                tv_coupon_state.setBackgroundResource(R.drawable.img_green_bg);
                btn_confirm_buy.setText(getString(R.string.sold_now));
                btn_confirm_buy.setEnabled(true);
            } else {
                // Coupons that need an appointment get no badge; the buy button is enabled in both
                // of the last two cases.
                tv_coupon_state.setVisibility(View.GONE);
                btn_confirm_buy.setText(getString(R.string.sold_now));
                btn_confirm_buy.setEnabled(true);
            }
        }
        // Only an exact empty string hides the more-details link; a null promo_content leaves it
        // visible.
        if ("".equals(mPromoCouponDetail.promo_content)) {
            tv_more_details.setVisibility(View.GONE);
        } else {
            tv_more_details.setVisibility(View.VISIBLE);
        }
        // image_content must be non-null. An empty array hides the album icon, and onClick applies
        // the same length test before opening the image pager.
        if (mPromoCouponDetail.image_content.length < 1) {
            iv_album.setVisibility(View.GONE);
        } else {
            iv_album.setVisibility(View.VISIBLE);
        }
        // Every listener is this activity, so onClick dispatches by view id.
        tv_all_shops.setOnClickListener(this);
        iv_manager_tel.setOnClickListener(this);
        btn_confirm_buy.setOnClickListener(this);
        tv_more_details.setOnClickListener(this);
        tv_anytime_refund.setOnClickListener(this);
        tv_offtime_refund.setOnClickListener(this);
        iv_coupon.setOnClickListener(this);
        linearLeftInfo.setOnClickListener(this);

        // Both branches fill the nearest store's name, distance and address when a store exists. A list of 0 or 1
        // entries also hides the "all shops" entry.
        if (mPromoCouponDetail.branch_store_list != null)
            if (mPromoCouponDetail.branch_store_list.size() <= 1) {
                tv_all_shops.setVisibility(View.GONE);
                if (!mPromoCouponDetail.branch_store_list.isEmpty()) {
                    setBranchStore();
                }
            } else if (mPromoCouponDetail.branch_store_list.size() > 1) {
                setBranchStore();
                tv_all_shops.setVisibility(View.VISIBLE);
                // For example, three stores fill coupon_shops with "3".
                tv_all_shops.setText(getString(R.string.coupon_shops, mPromoCouponDetail.branch_store_list.size() + ""));
            }
    }

    /**
     * Returns the nearest store, or null for a null or empty list. It sorts the passed list in
     * place, so branch_store_list is reordered nearest-first and the loop returns element 0 on its
     * first pass. Each caller invokes it anew, so the list is sorted again on every call.
     */
    private PromoCouponDetail.Store getRecentStore(List<PromoCouponDetail.Store> stores) {
        PromoCouponDetail.Store store = null;
        if (stores != null && stores.size() != 0) {
            sortByDistance(stores);
            for (int i = 0; i < stores.size(); i++) {
                store = stores.get(i);
                return store;
            }
        }
        return store;
    }

    /**
     * Sorts the caller's list itself rather than a copy; a null list is left untouched.
     */
    private void sortByDistance(List<PromoCouponDetail.Store> list) {
        if (list != null) {
            Collections.sort(list, new Comparator<PromoCouponDetail.Store>() {
                @Override
                public int compare(PromoCouponDetail.Store storeCurr, PromoCouponDetail.Store storeNext) {
                    // Equal distances compare as 0, so ties keep their current order. The sort is
                    // ascending by current_distance, nearest store first.
                    return Float.compare(storeCurr.current_distance, storeNext.current_distance);
                }
            });
        }
    }

    /**
     * Fills the store block from the nearest store. It needs a non-empty branch_store_list, which
     * setData checks before calling.
     */
    public void setBranchStore() {
        tv_company.setText(getRecentStore(mPromoCouponDetail.branch_store_list).name);
        getFormatDistance();
        tv_company_address.setText(getRecentStore(mPromoCouponDetail.branch_store_list).address);
    }
    
    /**
     * Treats current_distance as kilometres and renders it in one of three ranges. Examples: 0.5
     * gives (int)(500.0), so "500m". 12.34 gives "12.3km" through the one-decimal pattern. 150.7
     * gives "150km" because the cast truncates.
     */
    public void getFormatDistance()
    {
        float dis = getRecentStore(mPromoCouponDetail.branch_store_list).current_distance;
        // 距离小于1000m, 单位:m
        if (dis < 1) {
            tv_company_distance.setText((int) (1000 * dis) + "m");
        }
        // 距离大于1000m，而小于100km, 单位:km，保留一位小数
        if (dis >= 1 && dis < 100) {
            // The pattern keeps at least one integer digit, so 1.0 prints as "1.0km".
            DecimalFormat fnum = new DecimalFormat("##0.0");
            String dstr = fnum.format(dis);
            tv_company_distance.setText(dstr + "km");
        }
        // 距离大于100km, 单位:km
        if (dis >= 100) {
            tv_company_distance.setText((int) dis + "km");
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.iv_coupon:
                // Opens the image pager with all content images, but only when there is at least
                // one.
                if (mPromoCouponDetail.image_content.length >= 1) {
                    bundle = new Bundle();
                    bundle.putStringArray("coupon_img", mPromoCouponDetail.image_content);
                    UIUtils.startActivity(this, CouponImagePager.class, false, bundle);
                }
                break;
            case R.id.tv_anytime_refund:
                bundle = new Bundle();
                bundle.putString("security", "anytime");
                UIUtils.startActivity(this, SecuritySerAct.class, false, bundle);
                break;
            case R.id.tv_offtime_refund:
                bundle = new Bundle();
                bundle.putString("security", "offtime");
                UIUtils.startActivity(this, SecuritySerAct.class, false, bundle);
                break;
            case R.id.tv_all_shops:
                Bundle shopBundle = new Bundle();
                // Passes the whole serialized detail. If setBranchStore has run, its
                // branch_store_list is already in nearest-first order.
                shopBundle.putSerializable("edconstants.store.extra", mPromoCouponDetail);
                UIUtils.startActivity(this, ShopListAct.class, false, shopBundle);
                break;
            case R.id.linear_left_whole_info:
                // With no stores getRecentStore returns null and the tap does nothing; the phone
                // action has the same guard.
                if (getRecentStore(mPromoCouponDetail.branch_store_list) == null) break;
                bundle = new Bundle();
                bundle.putString("name", getRecentStore(mPromoCouponDetail.branch_store_list).name);
                bundle.putString("address", getRecentStore(mPromoCouponDetail.branch_store_list).address);
                bundle.putDouble("longitude", getRecentStore(mPromoCouponDetail.branch_store_list).longitude);
                bundle.putDouble("latitude", getRecentStore(mPromoCouponDetail.branch_store_list).latitude);
                bundle.putInt("flag", 2);
                UIUtils.startActivity(this, StoreMapAct.class, false, bundle);
                break;
            case R.id.iv_manager_tel:
                if (getRecentStore(mPromoCouponDetail.branch_store_list) == null) break;
                UIUtils.call(getRecentStore(mPromoCouponDetail.branch_store_list).phone);
                break;
            case R.id.tv_more_details:
                bundle = new Bundle();
                bundle.putInt("edconstants.detail.extra", mPromoCouponDetail.id);
                UIUtils.startActivity(this, DetailWebAct.class, false, bundle);
                break;
            case R.id.btn_confirm_buy:
                bundle = new Bundle();
                // When isAny() is true the user is sent to LoginAct and this page stays open, so
                // onResume reloads the detail on return.
                if (UserUtils.loadUserFromSp().isAny()) {
                    bundle.putString("screen", "screen");
                    UIUtils.startActivity(this, LoginAct.class, false, bundle);
                } else {
                    // "mycoup" comes from the launching intent and is 0 when absent; it is
                    // forwarded as "coupon" together with the coupon id and the full detail.
                    int mycoupon = getIntent().getExtras().getInt("mycoup");
                    bundle.putInt("extra.coupon.what", mPromoCouponDetail.id);
                    bundle.putSerializable("edconstants.coupon.extra", mPromoCouponDetail);
                    bundle.putInt("coupon", mycoupon);
                    // This page finishes before ConfirmOrderAct starts, so backing out of the
                    // order screen does not return here.
                    finish();
                    UIUtils.startActivity(this, ConfirmOrderAct.class, false, bundle);
                }
                break;
            case R.id.gl_left:
                // Header back icon; same routing as back() and onKeyDown.
                if (flags.equals("mycoupon") || flags.equals("orderdetail")) {
                    finish();
                } else {
                    bundle = new Bundle();
                    intent = new Intent();
                    bundle.putString("empty", "order");
                    intent.setClass(this, ServiceAct.class);
                    intent.putExtras(bundle);
                    startActivity(intent);
                    finish();
                }
                break;
        }
    }

    /**
     * Time string captured at the start of each startTask run; onRefreshTime shows it as the last
     * refresh time.
     */
    private String fomartTime;

    /**
     * Main request path, used by onResume, onRefresh and netErrorListener. On success it replaces
     * mPromoCouponDetail, switches the page to its loaded state and then calls setData. The
     * refresh layout, when one is given, is finished with SUCCEED or FAIL.
     */
    public void startTask(final PullToRefreshLayout pullToRefreshLayout) {
        // Recorded before the request is sent, so it marks when the refresh began, even if the
        // request then fails.
        fomartTime = UIUtils.getCurrTimeStr();
        RequestParams params = new RequestParams();
        if (destLat == null) {
            destLat = new LatLng(31.230416, 121.473701);
        }
        params.put("id", id);
        if (EdConstants.mLoacation == null) {
            params.put("current_lng", destLat.longitude);
            params.put("current_lat", destLat.latitude);
        } else {
            params.put("current_lng", EdConstants.mLoacation.longitude);
            params.put("current_lat", EdConstants.mLoacation.latitude);
        }
        TaskMgr.doGet(mBaseAct, PageViewURL.COUPON_DETAIL, params, new DjHttpRespHandler(false) {
            @Override
            public void onSuccess(JSONObject jo) {
                mPromoCouponDetail = JSONUtils.fromJson(jo.toString(), PromoCouponDetail.class);
                refreshPage(LoadingPage.LoadResult.SUCCEED);
                // 网络请求完成后再显示布局
                setData();
                if (pullToRefreshLayout != null) {
                    pullToRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
                }
            }

            @Override
            public void onFailure(Throwable ex) {
                super.onFailure(ex);
                // A generic failure restores the header and shows the error page; the network and
                // server error callbacks below only end the refresh animation after their base
                // handling.
                assignEvent(R.drawable.back_icon, 0, getString(R.string.service_coupon_detail));
                refreshPage(LoadingPage.LoadResult.ERROR);
                if (pullToRefreshLayout != null) {
                    pullToRefreshLayout.refreshFinish(PullToRefreshLayout.FAIL);
                }
            }

            @Override
            public void onNetworkError(Context context, ErrorType error) {
                super.onNetworkError(context, error);
                if (pullToRefreshLayout != null) {
                    pullToRefreshLayout.refreshFinish(PullToRefreshLayout.FAIL);
                }
            }

            @Override
            public void onServerError() {
                super.onServerError();
                if (pullToRefreshLayout != null) {
                    pullToRefreshLayout.refreshFinish(PullToRefreshLayout.FAIL);
                }
            }
        });

    }

    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        // Pull-to-refresh reloads with the same request as onResume.
        startTask(pullToRefreshLayout);
    }

    /**
     * The page holds a single record, so pulling up loads nothing.
     */
    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {

    }

    @Override
    public void onRefreshTime(PullToRefreshLayout pullToRefreshLayout) {
        // Shows the time recorded by the latest startTask call.
        pullToRefreshLayout.setRefreshTime(fomartTime);
    }

    @Override
    public void onScrollOrientation(int orientation) {
        // 指定方向的滑动手势关闭页面
        if (InterceptorFrame.ORIENTATION_RIGHT == orientation) {
            // A right swipe finishes directly, without the ServiceAct redirect that back() applies
            // for other origins.
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key takes the same route as back() and then still passes the event to super;
        // other keys go straight to super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (flags.equals("mycoupon") || flags.equals("orderdetail")) {
                finish();
            } else {
                bundle = new Bundle();
                intent = new Intent();
                bundle.putString("empty", "order");
                intent.setClass(this, ServiceAct.class);
                intent.putExtras(bundle);
                startActivity(intent);
                finish();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

}
