package com.alterex.eagle.personal;

import android.content.Intent;
import android.widget.ListView;

import com.alterex.eagle.R;
import com.alterex.eagle.personal.card.BikeCardActivity;
import com.alterex.eagle.personal.pay.RechargeSuccessAct;
import com.alterex.eagle.personal.pay.keyboard.ChargeComfirmActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;

public class BikeRechargeActivityTest extends WalletCase {

    /** The card's top-up button, an amount with a gift, the confirm screen for that card, Ping++ paid, the result. */
    @Test
    public void topUpBikeCard() {
        BikeRechargeActivity recharge = openRecharge();
        row(recharge, R.id.lv_recharge_list, 1);
        click(recharge, R.id.btn_account_recharge_commit);
        ChargeComfirmActivity confirm = next(ChargeComfirmActivity.class);
        waitText(confirm, "MD1000000001");
        click(confirm, R.id.btn_account_recharge_commit);
        pay(confirm, true);
        RechargeSuccessAct done = next(RechargeSuccessAct.class);
        waitText(done, "充值队长盾33.00盾");
        done.finish();
        BikeCardActivity after = open(BikeCardActivity.class, new Intent());
        waitText(after, "余额·53.0盾");
    }

    /** A tap on the blank strip below the amounts picks none of them, and the screen stays. */
    @Test
    public void tapBelowTheAmounts() {
        BikeRechargeActivity recharge = openRecharge();
        ListView list = view(recharge, R.id.lv_recharge_list);
        waitUntil("the amounts", () -> list.getAdapter() != null && list.getFooterViewsCount() == 1);
        row(list, list.getAdapter().getCount() - 1);
        click(recharge, R.id.btn_account_recharge_commit);
        assertEquals(recharge.getString(R.string.please_select_account), ShadowToast.getTextOfLatestToast());
    }

    /** Signed in, the first card's top-up button opens the amounts. */
    private BikeRechargeActivity openRecharge() {
        login("13800000000", "123456");
        BikeCardActivity cards = open(BikeCardActivity.class, new Intent());
        clickInRow((ListView) view(cards, R.id.bike_card_list_view), 0, R.id.btn_to_recharge);
        return next(BikeRechargeActivity.class);
    }
}
