/*
 * Walks through buying service cards. A car card is paid after the terms are viewed and a delivery
 * address is filled in. An e-bike card is then taken to the pay screen and cancelled. The order of
 * the two purchases matters: the e-bike pay screen skips the address step and is expected to show
 * the address saved during the car purchase.
 */
package com.alterex.eagle.service;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;

import com.alterex.eagle.R;
import com.alterex.eagle.frgaments.service.BuyBikeCardFragment;
import com.alterex.eagle.frgaments.service.BuyCarCardFragment;
import com.alterex.eagle.personal.WalletCase;
import com.alterex.eagle.personal.card.BuyCardPayAct;
import com.alterex.eagle.personal.card.BuySuccessAct;
import com.alterex.eagle.personal.card.CardAgreeAct;
import com.alterex.eagle.personal.card.DeliveryAddressAct;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class BuyCardsActivityTest extends WalletCase {

    /** A car card after reading the terms and giving an address, paid; then an e-bike card to the saved address, left unpaid. */
    @Test
    public void buyCarAndBikeCards() {
        login("13800000000", "123456");
        BuyCardsActivity buy = open(BuyCardsActivity.class, new Intent());
        View car = page(buy, BuyCarCardFragment.class);
        click(car, R.id.tv_buy_agree);
        CardAgreeAct terms = next(CardAgreeAct.class);
        String url = shadowOf((WebView) view(terms, R.id.wv_user_ment)).getLastLoadedUrl();
        // Only the end of the loaded URL is checked, so the terms page is recognised whatever host
        // serves it.
        assertTrue(url, url.endsWith("/apps/gouka_file"));
        // The first card row is chosen after the terms page has been visited.
        clickInRow((AdapterView<?>) car.findViewById(R.id.lv_buy_card), 0, R.id.rl_card_list);
        click(car, R.id.btn_confirm);
        fillAddress(next(DeliveryAddressAct.class));
        BuyCardPayAct pay = next(BuyCardPayAct.class);
        waitText(pay, "北京市北京市东城区人民大道1号");
        click(pay, R.id.btn_account_recharge_commit);
        // With true the payment completes and the success screen follows, whose record button
        // leads to the order list.
        pay(pay, true);
        BuySuccessAct done = next(BuySuccessAct.class);
        waitText(done, "购买成功");
        click(done, R.id.btn_buy_record);
        assertTrue(started(com.alterex.eagle.personal.coupon.MyOrderActivity.class) != null);

        buy = open(BuyCardsActivity.class, new Intent());
        click(buy, R.id.rb_buy_bike_card);
        View bike = page(buy, BuyBikeCardFragment.class);
        clickInRow((AdapterView<?>) bike.findViewById(R.id.lv_buy_card), 0, R.id.rl_card_list);
        click(bike, R.id.btn_confirm);
        BuyCardPayAct bikePay = next(BuyCardPayAct.class);
        // No address screen opens this time; the pay screen already shows the address entered for
        // the car card.
        waitText(bikePay, "人民大道1号");
        click(bikePay, R.id.btn_account_recharge_commit);
        // With false the purchase is cancelled: a toast says so and the pay screen stays open for
        // another try.
        pay(bikePay, false);
        assertEquals("已取消购买", toast());
        assertFalse(bikePay.isFinishing());
    }
}
