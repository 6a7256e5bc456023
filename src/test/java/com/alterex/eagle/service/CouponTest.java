/*
 * Exercises the merchant-coupon screens: the list, a coupon's detail with its photo, terms and web
 * pages, buying, and the merchant's stores. detail opens a coupon the way the list would. buy runs
 * detail, then confirm, then the payment screen, and hands the payment screen's result back to
 * confirm. Coupon 2 is bought free, coupon 1 has its payment cancelled and then faked as
 * successful, and coupon 3 is expired. The list, store and map tests run without signing in.
 */
package com.alterex.eagle.service;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alterex.eagle.R;
import com.alterex.eagle.amap.navi.NaviStoreRouteActivity;
import com.alterex.eagle.amap.navi.NaviStoreSettingActivity;
import com.alterex.eagle.model.PromoCouponDetail;
import com.alterex.eagle.personal.coupon.BigCouponAct;
import com.alterex.eagle.personal.coupon.DetailWebAct;
import com.alterex.eagle.personal.coupon.SecuritySerAct;
import com.alterex.eagle.tools.SPUtils;
import com.alterex.eagle.tools.UIHelper;
import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.Marker;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Browsing merchant coupons, viewing and buying one, and the merchant's stores. */
public class CouponTest extends UserTestCase {

    /** The detail as the coupon list opens it. */
    private static Activity detail(int id) {
        // The detail is started directly with the extras the list gives it: the coupon id and the
        // coupon flag.
        Bundle extras = new Bundle();
        extras.putInt("extra.coupon.what", id);
        extras.putString("flags", "coupon");
        return start(CouponDetailActivity.class, extras);
    }

    private static Activity buy(Activity detail) {
        click(detail, R.id.btn_confirm_buy);
        Activity confirm = next(ConfirmOrderAct.class);
        click(confirm, R.id.btn_confirm);
        // The confirm button turns unclickable once the payment screen is on its way, which marks
        // the order request as sent.
        waitUntil("payment screen", () -> !view(confirm, R.id.btn_confirm).isClickable());
        // Whatever result the payment screen gives is handed back to confirm. For free coupon 2
        // this leads to the success screen, and for coupon 1 to a cancelled payment.
        result(confirm, forResult(confirm));
        return confirm;
    }

    @Test
    public void browseCoupons() {
        Activity list = start(CouponActivity.class, null);
        waitText(list, "精品洗车券");
        ListView lv = view(list, R.id.lv_coupon_list);
        assertEquals("three coupons and the list's end", 4, lv.getCount());
        assertEquals("已过期", ((TextView) row(lv, 2).findViewById(R.id.tv_coupon_state)).getText().toString());
        // a valid coupon drawn on the expired one's recycled row is not labelled 已过期
        assertEquals(View.GONE, lv.getAdapter().getView(0, row(lv, 2), lv).findViewById(R.id.tv_coupon_state).getVisibility());
        row(lv, 0).findViewById(R.id.ll_coupon_item).performClick();
        waitText(next(CouponDetailActivity.class), "靓车洗车人民广场店");
    }

    @Test
    public void buyFreeCoupon() {
        login();
        Activity detail = detail(2);
        waitText(detail, "免费停车体验券");
        // The photo, the refund terms and the more-details link are each clicked on the same
        // detail screen. Each opens its own screen while detail stays open underneath.
        click(detail, R.id.iv_album);
        next(CouponImagePagerNew.class);
        click(detail, R.id.tv_anytime_refund);
        Activity terms = next(SecuritySerAct.class);
        assertEquals("http://admin.sample-host.example/apps/ready_retire",
                shadowOf((WebView) terms.findViewById(R.id.wv_coup_security)).getLastLoadedUrl());
        click(detail, R.id.tv_more_details);
        WebView page = view(next(DetailWebAct.class), R.id.wv_coup_detail);
        // The more-details URL is set only after the page's own request, so its load is waited on,
        // unlike the terms page, which is checked at once.
        waitUntil("more details page", () -> "http://admin.coupon-host.example/apps/2/promo_coupon"
                .equals(shadowOf(page).getLastLoadedUrl()));

        buy(detail);
        Activity paid = next(PaySuccessAct.class);
        waitText(paid, "免费停车体验券");
        click(paid, R.id.iv_coupon);
        BigCouponAct qr = next(BigCouponAct.class);
        // A drawable on the large coupon view shows that the coupon image was produced.
        assertNotNull(((ImageView) qr.findViewById(R.id.iv_coupon)).getDrawable());
    }

    @Test
    public void paidCouponStaysUnpaidAndExpiredCannotBeBought() {
        login();
        Activity detail = detail(1);
        waitText(detail, "精品洗车券");
        Activity confirm = buy(detail);
        assertEquals("已取消支付", toast());
        // After a cancelled payment the confirm button is clickable again, so the order can be
        // retried from the same screen.
        assertTrue(confirm.findViewById(R.id.btn_confirm).isClickable());
        // the payment screen claims success (set by the test): the app asks the backend, which has no payment
        click(confirm, R.id.btn_confirm);
        waitUntil("payment screen", () -> !view(confirm, R.id.btn_confirm).isClickable());
        Activity pay = forResult(confirm);
        // RESULT_OK with pay_result success goes straight to confirm's result handling; the
        // payment screen never answers on its own.
        shadowOf(confirm).receiveResult(pay.getIntent(), Activity.RESULT_OK, new Intent().putExtra("pay_result", "success"));
        next(PayFailedActivity.class);

        Activity expired = detail(3);
        waitText(expired, "汽车保养券");
        TextView buy = expired.findViewById(R.id.btn_confirm_buy);
        assertEquals("已过期", buy.getText().toString());
        // The expired coupon's buy button is relabelled and disabled rather than hidden.
        assertFalse(buy.isEnabled());
    }

    @Test
    public void merchantStores() {
        Activity detail = detail(1);
        waitText(detail, "全部2家门店");
        click(detail, R.id.tv_all_shops);
        Activity shops = next(ShopListAct.class);
        ListView lv = view(shops, R.id.ll_store_list);
        // Two rows match the store count shown on the detail screen.
        assertEquals(2, lv.getCount());
        click(shops, R.id.gl_right);
        next(AllStoreMapActivity.class);
        idleFor(500);
        row(lv, 0).findViewById(R.id.ll_shop_info).performClick();
        Activity map = next(StoreMapAct.class);
        waitText(map, "靓车洗车人民广场店");
        click(map, R.id.rl_call_phone);
        press("呼叫");
        assertEquals("tel:021-63000000", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
        map.findViewById(R.id.rl_navi).performClick();
        // the route search answers after the screen is up, as it does over a network
        NaviStoreRouteActivity route = next(NaviStoreRouteActivity.class);
        // radioGroup fills only when the route results arrive, so waiting on it avoids starting
        // navigation on an empty plan.
        waitUntil("a planned route", () -> !route.radioGroup.isEmpty());
        click(route, R.id.rl_navi);
        // No toast after starting navigation means a planned route was there to use.
        assertNull(toast());
        click(route, R.id.gl_right);
        NaviStoreSettingActivity settings = next(NaviStoreSettingActivity.class);
        click(settings, R.id.road_time);
        click(settings, R.id.rl_left);
        // Picking road_time and leaving through the left button saves store_time as true and sets
        // storeMode[0] to 0.
        assertTrue(SPUtils.getBoolean(settings, "store_time", false));
        assertEquals(0, (int) UIHelper.storeMode[0]);
    }

    @Test
    public void tapMarkersOnStoresMap() {
        Activity detail = detail(1);
        waitText(detail, "全部2家门店");
        click(detail, R.id.tv_all_shops);
        click(next(ShopListAct.class), R.id.gl_right);
        Activity map = next(AllStoreMapActivity.class);
        waitText(map, "我的位置：");
        AMap aMap = ((MapView) view(map, R.id.all_shop_map_view)).getMap();
        // Markers are matched by the store object they carry. The own-position marker carries
        // none, hence the null check before the cast.
        for (Marker m : aMap.getMapScreenMarkers()) {
            if (m.getObject() != null && "靓车洗车静安店".equals(((PromoCouponDetail.Store) m.getObject()).name)) {
                aMap.performMarkerClick(m);
            }
        }
        TextView name = view(map, R.id.tv_park_name);
        assertEquals("靓车洗车静安店", name.getText().toString());
        // the own-position marker carries no store
        aMap.performMarkerClick(AllStoreMapActivity.mPositionMark);
        // The name stays the same because a click on a marker without a store leaves the shown
        // store unchanged.
        assertEquals("靓车洗车静安店", name.getText().toString());
    }
}
