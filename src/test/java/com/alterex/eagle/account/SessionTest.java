/*
 * Covers the server refusing a session: a locked account at login and while signed in, and an
 * expired session on a screen that needs one. Each case is checked by the dialog shown, the
 * activity started next and the signed-out state.
 */
package com.alterex.eagle.account;

import android.content.Intent;
import android.os.Bundle;

import com.alterex.eagle.activities.MainActivity;
import com.alterex.eagle.personal.NickNameAct;
import com.alterex.eagle.tools.UserUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import backend.AccountProbe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A locked account is told so and can call support; an expired session logs out and opens the login screen. */
public class SessionTest extends AccountCase {

    /**
     * The dial button starts ACTION_DIAL with the notice's support number, digits only, and the
     * user stays signed out.
     */
    @Test
    public void lockedAccountCannotSignInAndCanCallSupport() {
        LoginActivity login = openLogin();
        click(login, com.alterex.eagle.R.id.btn_use_pwd_login);
        type(login, com.alterex.eagle.R.id.xedt_input_tel_number, "13500000000");
        type(login, com.alterex.eagle.R.id.xedt_input_secret, "123456");
        click(login, com.alterex.eagle.R.id.btn_login);
        waitUntil("lock notice", () -> shows("您的账号已被锁定，请致电客服 400-000-0000"));
        press("拨打");
        Intent dial = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:4000000000", dial.getDataString());
        assertTrue(UserUtils.isAny());
    }

    /**
     * The lock is set on the backend after a normal login, so MainActivity, started afresh, must
     * report it; cancelling still ends on the login screen.
     */
    @Test
    public void accountLockedWhileSignedInIsToldOnTheMainScreen() {
        login("13800000000", "123456");
        AccountProbe.lock("13800000000");
        Bundle extras = new Bundle();
        extras.putString("flag", "splash");
        start(MainActivity.class, extras);
        waitUntil("lock notice", () -> shows("账号已锁定"));
        press("取消");
        next(LoginActivity.class);
    }

    /**
     * Just opening the profile screen with an expired session signs the user out and opens
     * LoginActivity with the same screen extra the login row passes.
     */
    @Test
    public void expiredSessionLogsOutAndOpensTheLoginScreen() {
        login("13800000000", "123456");
        AccountProbe.expire("13800000000");
        start(NickNameAct.class, null);
        LoginActivity login = next(LoginActivity.class);
        assertTrue(UserUtils.isAny());
        assertEquals("screen", login.getIntent().getStringExtra("screen"));
    }
}
