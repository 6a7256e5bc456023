package com.alterex.eagle.personal.card;

import android.content.Intent;

import com.alterex.eagle.R;
import com.alterex.eagle.personal.WalletCase;

import org.junit.Test;

public class ActiveCardActivityTest extends WalletCase {

    /** A new card is activated by its number, then bound to this phone from the success screen; the card list shows it. */
    @Test
    public void activateThenBind() {
        login("13800000000", "123456");
        BikeCardActivity cards = open(BikeCardActivity.class, new Intent());
        waitText(cards, "卡号：MD1000000001");
        click(cards, R.id.btn_activation_card);
        ActiveCardActivity active = next(ActiveCardActivity.class);
        type(active, R.id.edt_bike_card_number, "md1000000002");
        click(active, R.id.btn_active_card);
        ActiveCardSuccessActivity done = next(ActiveCardSuccessActivity.class);
        waitText(done, "MD1000000002");
        click(done, R.id.btn_bind_card);
        press("确定");
        waitUntil("bound", () -> "绑定成功".equals(toast()));
        waitText(cards, "卡号：MD1000000002");
    }
}
