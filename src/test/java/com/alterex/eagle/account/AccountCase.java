package com.alterex.eagle.account;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.alterex.eagle.AppTestCase;
import com.alterex.eagle.R;
import com.alterex.eagle.personal.NickNameAct;
import com.alterex.eagle.tools.UIHelper;
import com.alterex.eagle.tools.UserUtils;
import com.alterex.eagle.wxapi.WXEntryActivity;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;

import backend.AccountProbe;
import backend.Backend;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the account, profile and settings tests, which other areas may reuse: {@link #login} signs a user in through
 * LoginActivity as the Mine tab's login row opens it; the rest drive real screens (start, press, typeCode) beside AppTestCase's next, click and type.
 */
public abstract class AccountCase extends AppTestCase {

    /** The user has granted the phone permission that login asks for. */
    @Before
    public void grantPhonePermission() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
    }

    /** Opens LoginActivity as the Mine tab's login row does (screen=screen, the stored phone). */
    protected static LoginActivity openLogin() {
        Bundle extras = new Bundle();
        extras.putString("screen", "screen");
        extras.putString("phone", "");
        return start(LoginActivity.class, extras);
    }

    /** Signs in with phone and password on LoginActivity and waits until it has closed. */
    public static void login(String phone, String password) {
        LoginActivity login = openLogin();
        click(login, R.id.btn_use_pwd_login);
        type(login, R.id.xedt_input_tel_number, phone);
        type(login, R.id.xedt_input_secret, password);
        click(login, R.id.btn_login);
        waitUntil("login of " + phone, () -> !UserUtils.isAny() && login.isFinishing());
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
    }

    /** Registers a new phone (or signs in with an SMS code): LoginActivity, its image-code dialog, LoginCodeActivity. */
    public static void register(String phone) {
        LoginActivity login = openLogin();
        type(login, R.id.xedt_input_tel_number, phone);
        click(login, R.id.btn_login);
        enterImageCode();
        waitUntil("sms to " + phone, () -> Backend.start().smsCode(phone) != null && login.isFinishing());
        LoginCodeActivity code = next(LoginCodeActivity.class);
        typeCode(view(code, R.id.mcv_messge_code), Backend.start().smsCode(phone));
        waitUntil("signed in", () -> !UserUtils.isAny() && code.isFinishing());
    }

    /** Types the text of the image code that the open image-code dialog shows. */
    protected static void enterImageCode() {
        waitUntil("image-code dialog", () -> dialog() != null && dialog().isShowing());
        typeCode(dialog().findViewById(R.id.ccv_code_view), imageCode());
    }

    /** The text of the image code the screen shows, once its key has reached the screen. */
    protected static String imageCode() {
        waitUntil("image code", () -> AccountProbe.lastCaptcha() != null);
        idleFor(300);
        return AccountProbe.lastCaptcha();
    }

    /**
     * Signs in a WeChat user, who has no phone. WeChat's app and servers can't be had here: the test plays them, handing
     * WXEntryActivity the openid and nickname that its calls to WeChat would have returned, and the app goes on from there.
     */
    protected static void loginWithWeChat(String openId, String nickName) throws Exception {
        UIHelper.loginByWeiXin(RuntimeEnvironment.getApplication());
        WXEntryActivity wx = Robolectric.buildActivity(WXEntryActivity.class, new Intent().putExtra("screen", "screen")).setup().get();
        for (String[] field : new String[][] {{"openId", openId}, {"nickName", nickName}}) {
            Field f = WXEntryActivity.class.getDeclaredField(field[0]);
            f.setAccessible(true);
            f.set(wx, field[1]);
        }
        wx.startTask();
        waitUntil("wechat login", () -> !UserUtils.isAny() && wx.isFinishing());
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
    }

    protected static <T extends Activity> T start(Class<T> type, Bundle extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type);
        if (extras != null) {
            intent.putExtras(extras);
        }
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * The profile screen. Its onStart asks for the real-name state, which its page shows; a phone has built the page
     * (a background load) by the time the answer comes, a busy machine may not, so the page is awaited first.
     */
    protected static ActivityController<NickNameAct> profile() {
        ActivityController<NickNameAct> profile = Robolectric.buildActivity(NickNameAct.class).create();
        view(profile.get(), R.id.tv_real_name);
        return profile.start().postCreate(null).resume().visible().topActivityResumed(true);
    }

    /** Clicks the button with this text in the dialog shown last. */
    protected static void press(String text) {
        View button = find(dialog().getWindow().getDecorView(), text);
        assertNotNull("no button " + text, button);
        button.performClick();
        idleFor(100);
    }

    /** Whether the dialog shown last is up and shows this text. */
    protected static boolean shows(String text) {
        return dialog() != null && dialog().isShowing() && find(dialog().getWindow().getDecorView(), text) != null;
    }

    /** Types into a code-box view (SMS or image code) as the keyboard does: into its EditText. */
    protected static void typeCode(View codeView, String code) {
        ((EditText) ((ViewGroup) codeView).getChildAt(1)).setText(code);
        idleFor(100);
    }
}
