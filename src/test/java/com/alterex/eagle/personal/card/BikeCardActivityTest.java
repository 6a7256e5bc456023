package com.alterex.eagle.personal.card;

import android.content.Intent;
import android.widget.ListView;

import com.alterex.eagle.PageViewURL;
import com.alterex.eagle.R;
import com.alterex.eagle.personal.WalletCase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class BikeCardActivityTest extends WalletCase {

    /** My e-bike card, its spending (a charge and a top-up), then it is unbound and the list is left empty. */
    @Test
    public void spendingAndUnbind() {
        login("13800000000", "123456");
        BikeCardActivity cards = open(BikeCardActivity.class, new Intent());
        ListView list = view(cards, R.id.bike_card_list_view);
        String rows = rows(list, 1);
        assertTrue(rows, rows.contains("MD1000000001") && rows.contains("余额·20.0盾"));
        clickInRow(list, 0, R.id.btn_consumer_details);
        BikeCardExpenseDetailActivity spending = next(BikeCardExpenseDetailActivity.class);
        String lines = rows(spending, R.id.lv_expense_detail, 4);
        assertTrue(lines, lines.contains("充电消费 | 5.00") && lines.contains("小队长卡充值 | +25.00"));
        waitText(spending, "余额 · 20.00盾");

        clickInRow(list, 0, R.id.tv_unbinding_card);
        press("确定解绑");
        waitUntil("unbound", () -> "解绑成功".equals(toast()));
        waitText(cards, "您还没有绑定单车卡");
    }

    /** A newly bound card has no records yet: its spending page shows the empty state and the card's balance. */
    @Test
    public void spendingOfNewCard() {
        login("13800000000", "123456");
        call(PageViewURL.BIND_CARD_AFTER_ACTIVE, true, "card_number", "MD1000000003");
        BikeCardActivity cards = open(BikeCardActivity.class, new Intent());
        ListView list = view(cards, R.id.bike_card_list_view);
        String rows = rows(list, 2);
        assertTrue(rows, rows.indexOf("MD1000000003") < rows.indexOf("MD1000000001"));
        clickInRow(list, 0, R.id.btn_consumer_details);
        BikeCardExpenseDetailActivity spending = next(BikeCardExpenseDetailActivity.class);
        waitText(spending, "暂无消费明细");
        waitText(spending, "余额 · 50.0盾");
    }

    /** The card list is closed; a card is bound and the buy record is left, which tells the screens to reload: the closed list is not called back. */
    @Test
    public void closedListIsNotReloaded() {
        login("13800000000", "123456");
        ActivityController<BikeCardActivity> screen = Robolectric.buildActivity(BikeCardActivity.class,
                new Intent(app, BikeCardActivity.class)).setup();
        ListView list = view(screen.get(), R.id.bike_card_list_view);
        rows(list, 1);
        click(screen.get(), R.id.rl_left);
        screen.pause().stop().destroy();
        call(PageViewURL.BIND_CARD_AFTER_ACTIVE, true, "card_number", "MD1000000003");
        leaveTheBuyRecord();
        idleFor(3000);
        String rows = rows(list, 1);
        assertFalse(rows, rows.contains("MD1000000003"));
    }
}
