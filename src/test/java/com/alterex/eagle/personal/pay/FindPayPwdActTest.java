/*
 * Drives pay-password recovery through the screens against the test backend and then proves the
 * new password works by entering it as the old one on the change screen.
 */
package com.alterex.eagle.personal.pay;

import android.content.Intent;

import com.alterex.eagle.R;
import com.alterex.eagle.personal.WalletCase;

import org.junit.Test;

import backend.AccountProbe;

import static org.junit.Assert.assertEquals;

public class FindPayPwdActTest extends WalletCase {

    /** Captcha, SMS code, the new pay password; it then works on the change screen. */
    @Test
    public void recoverBySms() {
        login("13800000000", "123456");
        FindPayPwdAct find = open(FindPayPwdAct.class, new Intent());
        // The captcha exists only after the screen has fetched it, so the test polls the probe
        // until one is recorded and only then types it.
        waitUntil("captcha", () -> AccountProbe.lastCaptcha() != null);
        type(find, R.id.et_pic_token, AccountProbe.lastCaptcha());
        click(find, R.id.btn_get_code);
        // The SMS code is issued only after the get-code click reaches the backend, so the test
        // waits for it before reading it again for typing.
        waitUntil("sms", () -> backend.smsCode("13800000000") != null);
        type(find, R.id.et_num_token, backend.smsCode("13800000000"));
        click(find, R.id.btn_next_step_pay);
        ResetPayPwdAct reset = next(ResetPayPwdAct.class);
        type(reset, R.id.et_pay_password, "246810");
        type(reset, R.id.et_pay_password_confirm, "246810");
        click(reset, R.id.btn_commit);
        // next requires the reset screen to lead on to the settings screen, and the reset toast is
        // read only after that.
        next(PayPwdsetAct.class);
        assertEquals("密码重置成功", toast());

        NotifyPayPwdAct change = open(NotifyPayPwdAct.class, new Intent());
        // The old password is the one just set by the reset, so the change screen finishing below
        // shows the reset took effect.
        type(change, R.id.et_old_pay_password, "246810");
        type(change, R.id.et_new_pay_password, "123456");
        type(change, R.id.et_pay_password_confirm, "123456");
        click(change, R.id.btn_commit);
        waitUntil("changed with the new password", change::isFinishing);
    }
}
