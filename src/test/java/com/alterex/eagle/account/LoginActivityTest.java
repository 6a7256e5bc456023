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
        register("13600000000");
        RegisterSuccessActivity welcome = next(RegisterSuccessActivity.class);
        waitUntil("gift shown", () -> dialog().findViewById(R.id.tv_register_award) != null);
        assertEquals("5盾", ((TextView) dialog().findViewById(R.id.tv_register_award)).getText().toString());
        click(welcome, R.id.btn_set_car_info);
        next(CarInfoAct.class);
    }
}
