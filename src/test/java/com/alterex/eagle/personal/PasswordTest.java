package com.alterex.eagle.personal;

import com.alterex.eagle.R;
import com.alterex.eagle.account.AccountCase;
import com.alterex.eagle.account.LoginActivity;
import com.alterex.eagle.tools.UserUtils;

import org.junit.Test;

import backend.AccountProbe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Jobs B4 and B5: a forgotten login password reset by SMS, and changing or setting it when signed in. */
public class PasswordTest extends AccountCase {

    @Test
    public void forgottenPasswordIsResetBySmsCode() {
        LoginActivity login = openLogin();
        click(login, R.id.btn_use_pwd_login);
        click(login, R.id.btn_forget_pwd);
        ResetPasswordAct reset = next(ResetPasswordAct.class);
        waitUntil("image code", () -> AccountProbe.lastCaptcha() != null);
        type(reset, R.id.et_tel_num, "13900000000");
        type(reset, R.id.et_pic_token, AccountProbe.lastCaptcha());
        click(reset, R.id.btn_get_code);
        waitUntil("sms sent", () -> backend.smsCode("13900000000") != null);
        type(reset, R.id.et_num_token, backend.smsCode("13900000000"));
        click(reset, R.id.btn_next_step);
        waitUntil("code checked", reset::isFinishing);
        NewPasswordAct fresh = next(NewPasswordAct.class);
        type(fresh, R.id.et_pay_password, "newpass1");
        type(fresh, R.id.et_password_confirm, "newpass1");
        click(fresh, R.id.btn_commit);
        waitUntil("password set", fresh::isFinishing);
        next(LoginActivity.class);
        login("13900000000", "newpass1");
        assertEquals("Jerry", UserUtils.loadUserFromSp().getNick_name());
    }
}
