/*
 * Covers coupons, their refunds and shop orders for a user logged in by UserTestCase, with data
 * served by the test backend. Screens are opened with the extras the app passes, such as a message
 * id and flags. Backend state is prepared through call on PageViewURL endpoints or through
 * TestBackend switches. refundOfTwoSteps changes the backend's refund step count and restores it
 * in a finally block, so later tests see the default. The map test clicks AMap markers directly,
 * finding the store marker by its attached object.
 */
package com.alterex.eagle.personal.coupon;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import com.alterex.eagle.PageViewURL;
import com.alterex.eagle.R;
import com.alterex.eagle.frgaments.personal.CouponOrderFragment;
import com.alterex.eagle.model.MyCouponDetail;
import com.alterex.eagle.service.AllMineStoreMapActivity;
import com.alterex.eagle.service.UserTestCase;
import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.Marker;

import org.junit.Test;

import backend.TestBackend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** My coupons, a refund with a reason, and my shop orders. */
public class MyCouponTest extends UserTestCase {

    /** My coupons as the Mine tab's row opens them. */
    private static Activity myCoupons() {
        Bundle extras = new Bundle();
        // Both callers read the valid tab right after this opens, so it must show valid coupons
        // first.
        extras.putInt("messageAct", 10010);
        return start(MyCouponActivity.class, extras);
    }

    @Test
    public void validAndExpiredCoupons() {
        login();
        Activity mine = myCoupons();
        ListView valid = view(mine, R.id.lv_mycoupon_list);
        // The list fills after a backend response, so data is awaited before any text check.
        waitUntil("valid coupons", () -> valid.getAdapter() != null && valid.getAdapter().getCount() > 0);
        waitText(mine, "精品洗车券");
        click(mine, R.id.rb_mycoupon_invalid);
        waitText(mine, "汽车保养券");
        assertTrue(texts(mine).contains("已过期"));
        row(valid, 0).findViewById(R.id.ll_my_coupon).performClick();
        Activity detail = next(MyCoupDetailAct.class);
        waitText(detail, "61234567");
        assertTrue(texts(detail).contains("未使用"));
        click(detail, R.id.tv_stores);
        Activity stores = next(MerchantListAct.class);
        // This coupon lists two stores in the backend data.
        assertEquals(2, this.<ListView>view(stores, R.id.ll_store_list).getCount());
        click(stores, R.id.gl_right);
        next(AllMineStoreMapActivity.class);
        click(detail, R.id.iv_coupon_img);
        BigCouponAct qr = next(BigCouponAct.class);
        // The enlarged coupon screen gets the code through its intent extra.
        assertEquals("61234567", qr.getIntent().getStringExtra("edconstants.coupon.code.extra"));
        click(qr, R.id.rl_big_coup);
        // Tapping the enlarged coupon closes its screen.
        assertTrue(qr.isFinishing());
    }

    @Test
    public void refundWithReason() {
        login();
        // a free coupon (complete at once, first in my coupons) offers no refund
        call(PageViewURL.PAY_COUPON, true, "pid", 2);
        Bundle free = new Bundle();
        // The bought coupon's id is taken from the list response; optInt gives 0 if the id is
        // absent.
        free.putInt("edconstants.extra.message.what", call(PageViewURL.MY_COUPON_LIST, false).optInt("id"));
        free.putString("flags", "mycoupon");
        Activity gift = start(MyCoupDetailAct.class, free);
        waitText(gift, "免费停车体验券");
        click(gift, R.id.btn_refund);
        // Refused with a toast; no refund screen opens for the free coupon.
        assertEquals("该优惠券不支持退款", toast());

        Bundle extras = new Bundle();
        extras.putInt("edconstants.extra.message.what", 11);
        extras.putString("flags", "mycoupon");
        extras.putInt("mycoupon", 1);
        Activity detail = start(MyCoupDetailAct.class, extras);
        waitText(detail, "精品洗车券");
        click(detail, R.id.btn_refund);
        Activity refund = next(RefundAct.class);
        waitText(refund, "61234567");
        // Submitting before a reason is chosen must be refused.
        click(refund, R.id.btn_submit);
        assertEquals("请选择退款原因", toast());
        click(refund, R.id.rb_refund_reason);
        // Picks up the reason screen the refund screen started for a result; result later hands
        // its reply back.
        Activity reasons = forResult(refund);
        ListView lv = view(reasons, R.id.lv_reason);
        // Row 1 is the reason whose text is checked below.
        lv.performItemClick(row(lv, 1), 1, 1);
        result(refund, reasons);
        assertEquals("买多了", ((TextView) refund.findViewById(R.id.tv_choose_otherreason)).getText().toString());
        click(refund, R.id.btn_submit);
        Activity track = next(RefunddetailsAct.class);
        waitText(track, "61234567");
        ListView steps = view(track, R.id.lv_refunddetails);
        // Two steps follow the application, review and result, and neither shows a failure.
        assertEquals("the steps after the application", 2, steps.getCount());
        for (int i = 0; i < 2; i++) {
            assertFalse("under review", row(steps, i).findViewById(R.id.tv_refund_failure).isShown());
        }
        TextView review = row(steps, 0).findViewById(R.id.tv_refund_process);
        TextView result = row(steps, 1).findViewById(R.id.tv_refund_process);
        assertEquals("退款审核中", review.getText().toString());
        assertEquals("退款结果", result.getText().toString());
        // The result step keeps the grey undecided colour until a decision exists.
        assertEquals("undecided, grey", track.getResources().getColor(R.color.tv_refund_fruit), result.getCurrentTextColor());
        // No success text appears anywhere in the window while the refund is under review.
        assertNull(withText(track.getWindow().getDecorView(), "退款成功"));
    }

    @Test
    public void refundOfTwoSteps() {
        login();
        // Applies for the refund through the backend, so the test starts at the tracking step.
        call(PageViewURL.SUBMIT_APPLICATION, true, "pid", 11, "comment", "买多了");
        // refundSteps(2) makes the backend report two steps in all; undo restores the default even
        // if an assertion fails.
        Runnable undo = TestBackend.refundSteps(2);
        try {
            Bundle extras = new Bundle();
            extras.putInt("edconstants.extra.message.what", 11);
            extras.putString("flags", "mycoupon");
            Activity detail = start(MyCoupDetailAct.class, extras);
            waitText(detail, "精品洗车券");
            click(detail, R.id.tv_coupon_refund);
            Activity track = next(RefunddetailsAct.class);
            waitText(track, "61234567");
            ListView steps = view(track, R.id.lv_refunddetails);
            // With two steps in all, one step follows the application.
            assertEquals("the step after the application", 1, steps.getCount());
            assertEquals("退款审核中", ((TextView) row(steps, 0).findViewById(R.id.tv_refund_process)).getText().toString());
        } finally {
            undo.run();
        }
    }

    @Test
    public void shopOrders() {
        login();
        Bundle extras = new Bundle();
        extras.putString("empty", "personal");
        Activity orders = start(MyOrderActivity.class, extras);
        click(orders, R.id.rb_mycoupon_invalid);
        waitText(orders, "汽车保养券");
        // The list is looked up inside the CouponOrderFragment's view, so the lookup stays within
        // that page.
        ListView list = page(orders, CouponOrderFragment.class).findViewById(R.id.lv_mycoupon_list);
        row(list, 0).findViewById(R.id.lb_order).performClick();
        Activity detail = next(CouOrderDetailAct.class);
        waitText(detail, "PR20170801000011");
    }

    @Test
    public void tapMarkersOnMyStoresMap() {
        login();
        Activity mine = myCoupons();
        ListView valid = view(mine, R.id.lv_mycoupon_list);
        waitText(mine, "精品洗车券");
        row(valid, 0).findViewById(R.id.ll_my_coupon).performClick();
        Activity detail = next(MyCoupDetailAct.class);
        waitText(detail, "61234567");
        click(detail, R.id.tv_stores);
        click(next(MerchantListAct.class), R.id.gl_right);
        Activity map = next(AllMineStoreMapActivity.class);
        // The position text shows once the map screen has loaded, before markers are read.
        waitText(map, "我的位置：");
        AMap aMap = ((MapView) view(map, R.id.all_shop_map_view)).getMap();
        // Markers are matched by the name of their attached Store; markers without an object are
        // skipped.
        for (Marker m : aMap.getMapScreenMarkers()) {
            if (m.getObject() != null && "靓车洗车静安店".equals(((MyCouponDetail.Store) m.getObject()).name)) {
                aMap.performMarkerClick(m);
            }
        }
        TextView name = view(map, R.id.tv_park_name);
        assertEquals("靓车洗车静安店", name.getText().toString());
        // the own-position marker carries no store
        aMap.performMarkerClick(AllMineStoreMapActivity.mPositionMark);
        // The label still shows the store, so a marker without a store leaves it unchanged.
        assertEquals("靓车洗车静安店", name.getText().toString());
    }
}
