/*
 * Checks two order pages of MyOrderActivity for a user whose backend data holds a contract and a
 * card order. The contract test cancels auto-renewal from a row, waits for the reloaded list, then
 * opens the contract web page. The card test reads the shipping state, captures the detail intent
 * and opens that intent itself, so the extra it carries is checked first.
 */
package com.alterex.eagle.personal.coupon;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.AdapterView;

import com.alterex.eagle.R;
import com.alterex.eagle.frgaments.personal.CardOrderFragment;
import com.alterex.eagle.frgaments.personal.ContractOrderFragment;
import com.alterex.eagle.personal.ContractWebviewActivity;
import com.alterex.eagle.personal.WalletCase;
import com.alterex.eagle.personal.card.CardOrderDetailAct;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MyOrderActivityTest extends WalletCase {

    /** My contracts: auto-renew is turned off (the list reloads with the offer to turn it on), and the contract is viewed. */
    @Test
    public void manageContracts() {
        login("13300000000", "123456");
        MyOrderActivity orders = open(MyOrderActivity.class, new Intent().putExtra("empty", "personal"));
        // The list is looked up inside the contract fragment's view, so the lookup stays within
        // that page.
        AdapterView<?> contracts = page(orders, ContractOrderFragment.class).findViewById(R.id.lv_mycoupon_list);
        String rows = rows(contracts, 1);
        // Before cancelling, the row must be active and offer cancellation.
        assertTrue(rows, rows.contains("CO201708010001") && rows.contains("已生效") && rows.contains("取消自动续约"));
        clickInRow(contracts, 0, R.id.tv_cancel_contract);
        // Cancelling reloads the list; rows are polled until the contract shows as ended.
        waitUntil("list reloaded", () -> rows(contracts, 1).contains("已终止"));

        clickInRow(contracts, 0, R.id.tv_look_contract);
        ContractWebviewActivity contract = next(ContractWebviewActivity.class);
        String url = shadowOf((WebView) view(contract, R.id.webView)).getLastLoadedUrl();
        // Only the agreement path in the web view's last loaded URL is checked.
        assertTrue(url, url.contains("/contract_agreement/contract_contract_id/34/-1/"));
    }

    /** A card order and its shipping state, then its detail. */
    @Test
    public void trackCardOrder() {
        login("13300000000", "123456");
        MyOrderActivity orders = open(MyOrderActivity.class, new Intent().putExtra("empty", "personal"));
        AdapterView<?> cards = page(orders, CardOrderFragment.class).findViewById(R.id.lv_mycoupon_list);
        String rows = rows(cards, 1);
        // The card order is shipped and is not marked as a gift.
        assertTrue(rows, rows.contains("已发货") && rows.contains("汽车队长卡") && !rows.contains("赠送"));
        row(cards, 0);
        // The captured intent must carry the order id before it is opened by hand.
        Intent detail = started(CardOrderDetailAct.class);
        assertEquals("GO201708010001", detail.getStringExtra("extra.card.order.id"));
        CardOrderDetailAct shown = open(CardOrderDetailAct.class, detail);
        waitText(shown, "长安街1号");
        // The detail shows the shipped state only, not the pending one.
        assertTrue(texts(shown), texts(shown).contains("GO201708010001") && texts(shown).contains("已发货")
                && !texts(shown).contains("待发货"));
        click(shown, R.id.gl_left);
    }
}
