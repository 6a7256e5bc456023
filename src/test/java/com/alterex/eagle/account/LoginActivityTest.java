/*
 * Signs personal users in through LoginActivity's password, SMS-code and third-party paths, mostly
 * through AccountCase's login and register helpers. The backend answers, and the SMS codes and
 * push ids it records are read back through backend and AccountProbe. Each test checks what the
 * screen reports, by toast or dialog, and whether UserUtils then holds a signed-in user.
 */
package com.alterex.eagle.account;

import android.widget.TextView;

import com.alterex.eagle.R;
import com.alterex.eagle.personal.carinfo.CarInfoAct;
import com.alterex.eagle.tools.UserUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import backend.AccountProbe;
import cn.jpush.android.api.JPushInterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Password login, SMS-code login and registration, WeChat and QQ. */
public class LoginActivityTest extends AccountCase {

    /**
     * After login the app sends its push registration id to the server; the id stored for that
     * phone must equal the one the push library gives this app.
     */
    @Test
    public void passwordLoginSignsInAndSendsThePushId() {
        login("13800000000", "123456");
        assertEquals("Tom", UserUtils.loadUserFromSp().getNick_name());
        assertEquals(JPushInterface.getRegistrationID(RuntimeEnvironment.getApplication()), AccountProbe.pushId("13800000000"));
    }

    /**
     * The welcome screen's dialog shows the sign-up award, and its car-info button leads on to
     * CarInfoAct.
     */
    @Test
    public void newPhoneRegistersWithImageAndSmsCodeAndIsWelcomed() {
        register("13600000000");
        RegisterSuccessActivity welcome = next(RegisterSuccessActivity.class);
        waitUntil("gift shown", () -> dialog().findViewById(R.id.tv_register_award) != null);
        assertEquals("5盾", ((TextView) dialog().findViewById(R.id.tv_register_award)).getText().toString());
        click(welcome, R.id.btn_set_car_info);
        next(CarInfoAct.class);
    }

    /**
     * In order: a missing phone and then a missing password are refused by toast. A wrong password
     * is refused and empties the password field. An unknown phone is refused too, and the user
     * stays signed out on an open screen.
     */
    @Test
    public void passwordLoginRefusesEmptyFieldsUnknownPhonesAndWrongPasswords() {
        LoginActivity login = openLogin();
        click(login, R.id.btn_use_pwd_login);
        click(login, R.id.btn_login);
        assertEquals("请输入手机号", toast());
        type(login, R.id.xedt_input_tel_number, "13800000000");
        click(login, R.id.btn_login);
        assertEquals("请输入密码", toast());
        type(login, R.id.xedt_input_secret, "654321");
        click(login, R.id.btn_login);
        waitUntil("wrong password", () -> "密码错误".equals(toast()));
        assertEquals("", this.<TextView>view(login, R.id.xedt_input_secret).getText().toString());
        type(login, R.id.xedt_input_tel_number, "13811112222");
        type(login, R.id.xedt_input_secret, "123456");
        click(login, R.id.btn_login);
        waitUntil("unknown phone", () -> "该手机号尚未注册".equals(toast()));
        assertTrue(UserUtils.isAny());
        assertFalse(login.isFinishing());
    }

    /**
     * For an already registered phone, the SMS path first answers with a toast, and only the
     * second press goes on to the image code. Wrong image and SMS codes, always different from the
     * real ones, are each refused before the right ones sign the user in.
     */
    @Test
    public void smsLoginOfAnOldUserRefusesWrongImageAndSmsCodes() {
        LoginActivity login = openLogin();
        type(login, R.id.xedt_input_tel_number, "13900000000");
        click(login, R.id.btn_login);
        waitUntil("old user told", () -> "您已是老用户，请直接登录".equals(toast()));
        click(login, R.id.btn_login);
        String right = imageCode();
        waitUntil("image-code dialog", () -> dialog() != null && dialog().isShowing());
        typeCode(dialog().findViewById(R.id.ccv_code_view), right.equals("0000") ? "1111" : "0000");
        waitUntil("wrong image code", () -> "图形验证码错误".equals(toast()));
        enterImageCode();
        waitUntil("sms sent", () -> backend.smsCode("13900000000") != null && login.isFinishing());
        LoginCodeActivity code = next(LoginCodeActivity.class);
        String sms = backend.smsCode("13900000000");
        typeCode(view(code, R.id.mcv_messge_code), sms.equals("000000") ? "111111" : "000000");
        waitUntil("wrong sms code", () -> "验证码错误".equals(toast()));
        typeCode(view(code, R.id.mcv_messge_code), sms);
        waitUntil("signed in", () -> !UserUtils.isAny() && code.isFinishing());
        assertEquals("Jerry", UserUtils.loadUserFromSp().getNick_name());
    }

    /**
     * Robolectric reports neither app as installed, so both buttons only toast and nobody is
     * signed in.
     */
    @Test
    public void weChatAndQqSayTheyAreNotInstalled() {
        LoginActivity login = openLogin();
        click(login, R.id.tv_weixin_login);
        assertEquals("您还没有安装微信", toast());
        click(login, R.id.tv_qq_login);
        assertEquals("您还没有安装QQ", toast());
        assertTrue(UserUtils.isAny());
    }
}
