package com.alterex.eagle.account;

import android.app.Dialog;

import com.alterex.eagle.R;
import com.alterex.eagle.tools.UserUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import backend.AccountProbe;
import cn.jpush.android.api.JPushInterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Jobs B1-B3: password login, SMS-code login and registration, WeChat and QQ. */
public class LoginActivityTest extends AccountCase {

    @Test
    public void passwordLoginSignsInAndSendsThePushId() {
        login("13800000000", "123456");
        assertEquals("Tom", UserUtils.loadUserFromSp().getNick_name());
        assertEquals(JPushInterface.getRegistrationID(RuntimeEnvironment.getApplication()), AccountProbe.pushId("13800000000"));
    }

    @Test
    public void newPhoneRegistersWithImageAndSmsCodeAndIsWelcomed() {
        LoginActivity login = openLogin();
        type(login, R.id.xedt_input_tel_number, "13700000000");
        click(login, R.id.btn_login);
        waitUntil("image code", () -> AccountProbe.lastCaptcha() != null && dialog() != null);
        Dialog captcha = dialog();
        typeCode(captcha.findViewById(R.id.ccv_code_view), AccountProbe.lastCaptcha());
        waitUntil("sms sent", () -> backend.smsCode("13700000000") != null && login.isFinishing());
        LoginCodeActivity code = next(LoginCodeActivity.class);
        typeCode(code.findViewById(R.id.mcv_messge_code), backend.smsCode("13700000000"));
        waitUntil("signed in", () -> !UserUtils.isAny() && code.isFinishing());
        RegisterSuccessActivity welcome = next(RegisterSuccessActivity.class);
        waitUntil("gift shown", () -> dialog() != null && dialog().findViewById(R.id.tv_register_award) != null);
    }
}
