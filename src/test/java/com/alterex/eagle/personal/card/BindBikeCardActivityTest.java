/*
 * Drives binding a card bought by someone else, from the card list through the number screen to
 * the SMS screen. The image captcha and the sent SMS code are read from the test backend rather
 * than the UI. The wrong code is derived from the real one, so the refusal step cannot pass by
 * chance. The final checks read the first card list, which must have reloaded with both cards.
 */
package com.alterex.eagle.personal.card;

import android.content.Intent;
import android.widget.ListView;

import com.alterex.eagle.R;
import com.alterex.eagle.personal.WalletCase;

import org.junit.Test;

import backend.AccountProbe;

import static org.junit.Assert.assertTrue;

public class BindBikeCardActivityTest extends WalletCase {

    /** A card bought by someone else is bound by its number and the SMS code sent to its phone (a wrong code is refused); the card list then holds it. */
    @Test
    public void bindByNumberAndSms() {
        login("13800000000", "123456");
        BikeCardActivity cards = open(BikeCardActivity.class, new Intent());
        ListView list = view(cards, R.id.bike_card_list_view);
        // Reads the one starting row before leaving, so the list is loaded and the later check
        // sees a reload.
        rows(list, 1);
        click(cards, R.id.btn_bind_new_card);
        BindBikeCardActivity bind = next(BindBikeCardActivity.class);
        type(bind, R.id.edt_bike_card_number, "md1000000003");
        click(bind, R.id.btn_bind_card);
        BindingBikeCardActivity sms = next(BindingBikeCardActivity.class);
        waitText(sms, "139****0000");
        waitUntil("captcha", () -> AccountProbe.lastCaptcha() != null);
        type(sms, R.id.et_bike_captcha, AccountProbe.lastCaptcha());
        click(sms, R.id.btn_bike_get_code);
        waitUntil("sms", () -> backend.smsCode("13900000000") != null);
        // Types a code that surely differs from the sent one: 111111 if the real code is 000000,
        // otherwise 000000.
        type(sms, R.id.et_input_code, "000000".equals(backend.smsCode("13900000000")) ? "111111" : "000000");
        click(sms, R.id.tv_sure);
        waitUntil("the refusal", () -> "验证码错误".equals(toast()));
        type(sms, R.id.et_input_code, backend.smsCode("13900000000"));
        click(sms, R.id.tv_sure);
        // Success closes both the SMS screen and the number screen, which returns to the card
        // list.
        waitUntil("bound", () -> sms.isFinishing() && bind.isFinishing());
        waitText(cards, "卡号：MD1000000003");
        assertTrue(texts(cards), texts(cards).contains("卡号：MD1000000001"));
    }
}
