/*
 * Each test takes a password screen through its own path, reading the SMS code the backend
 * recorded for the phone and checking the stored user afterwards through UserUtils. Flows end by
 * finishing their screen, so the waits poll isFinishing. A final login with the new password shows
 * the backend accepted it.
 */
package com.alterex.eagle.personal;

import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.TextView;

import com.alterex.eagle.R;
import com.alterex.eagle.account.AccountCase;
import com.alterex.eagle.account.LoginActivity;
import com.alterex.eagle.tools.UserUtils;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** A forgotten login password reset by SMS, and changing or setting it when signed in. */
public class PasswordTest extends AccountCase {

    @Test
    public void forgottenPasswordIsResetBySmsCode() {
        LoginActivity login = openLogin();
        click(login, R.id.btn_use_pwd_login);
        click(login, R.id.btn_forget_pwd);
        ResetPasswordAct reset = next(ResetPasswordAct.class);
        type(reset, R.id.et_tel_num, "13900000000");
        type(reset, R.id.et_pic_token, imageCode());
        click(reset, R.id.btn_get_code);
        // The SMS request finishes asynchronously, so the code is read only once the backend holds
        // one for this phone.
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
        // Reading back the nickname Jerry confirms the stored user came from this account's login
        // with the new password.
        assertEquals("Jerry", UserUtils.loadUserFromSp().getNick_name());
    }

    @Test
    public void backOnTheNewPasswordAsksFirstAndCancelStays() {
        // The screen is started with phone and token extras, as if the SMS step had passed, so
        // that step is skipped.
        Bundle extras = new Bundle();
        extras.putString("phone", "13900000000");
        extras.putString("token", "123456");
        NewPasswordAct fresh = start(NewPasswordAct.class, extras);
        type(fresh, R.id.et_pay_password, "newpass1");
        // A full back press is a down event followed by an up event; idleFor then lets the
        // confirmation dialog appear.
        fresh.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        fresh.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idleFor(100);
        press("取消");
        // Cancel keeps the screen open and keeps the password already typed.
        assertFalse(fresh.isFinishing());
        assertEquals("newpass1", this.<TextView>view(fresh, R.id.et_pay_password).getText().toString());
    }

    @Test
    public void signedInUserChangesThePasswordAndSignsInAgain() {
        login("13800000000", "123456");
        NickNameAct profile = profile().get();
        click(profile, R.id.ll_change_login);
        NotifyPasswordAct change = next(NotifyPasswordAct.class);
        type(change, R.id.et_old_pay_password, "654321");
        type(change, R.id.et_pay_password, "secret99");
        // The confirmation differs from the new password, and the mismatch toast is read at once,
        // before any request could finish.
        type(change, R.id.et_password_confirm, "secret98");
        click(change, R.id.btn_commit);
        assertEquals("两次输入的密码不一致", toast());
        type(change, R.id.et_password_confirm, "secret99");
        click(change, R.id.btn_commit);
        // 654321 is not this account's password, so the refusal comes from the asynchronous
        // request and its toast is awaited.
        waitUntil("old password refused", () -> "原始密码错误".equals(toast()));
        type(change, R.id.et_old_pay_password, "123456");
        click(change, R.id.btn_commit);
        waitUntil("changed", change::isFinishing);
        // isAny() is true again here, with the login screen next, so the user must sign in with
        // the new password.
        assertTrue(UserUtils.isAny());
        next(LoginActivity.class);
        login("13800000000", "secret99");
    }

    @Test
    public void userWithoutPasswordSetsOne() {
        register("13600000002");
        NickNameAct profile = profile().get();
        click(profile, R.id.ll_change_login);
        NotifyPasswordAct set = next(NotifyPasswordAct.class);
        // Five characters are refused with 请输入密码 while six pass; the toast is read at once, so the
        // check happens on the client.
        type(set, R.id.et_pay_password, "abc12");
        type(set, R.id.et_password_confirm, "abc12");
        click(set, R.id.btn_commit);
        assertEquals("请输入密码", toast());
        type(set, R.id.et_pay_password, "abc123");
        type(set, R.id.et_password_confirm, "abc123");
        click(set, R.id.btn_commit);
        waitUntil("set", set::isFinishing);
        assertEquals("设置成功", toast());
        // The stored user now records that a password is set.
        assertTrue(UserUtils.loadUserFromSp().isPassword());
    }
}
