/*
 * Runs company-user sign-in end to end through real screens against the backend the tests talk to.
 * openCompanyLogin walks from the main screen to the company login, and signIn picks a company
 * from the loaded list and submits the credentials. Each test then follows the answer to the next
 * activity. Password resets go through ForgetCompanyPwdActivity, where the image code goes in
 * before the SMS code is asked for, and the SMS code, read back from the backend, leads on to
 * NewPasswordAct.
 */
package com.alterex.eagle.account;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alterex.eagle.R;
import com.alterex.eagle.activities.MainActivity;
import com.alterex.eagle.company.CompanyHomeActivity;
import com.alterex.eagle.model.CompanyList;
import com.alterex.eagle.personal.NewPasswordAct;
import com.alterex.eagle.tools.CompanyUserUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import backend.AccountProbe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Company login from the login screen, the forced change of an initial password, and a forgotten company password. */
public class CompanyLoginTest extends AccountCase {

    /** The Mine tab's login row, then the login screen's company button. */
    private static CompanyUserLoginActivity openCompanyLogin() {
        // Each step clicks on the screen the previous one started, which next() picks up; the tab
        // clicked is the third radio button (index 2) of rg_tab.
        Bundle extras = new Bundle();
        extras.putString("flag", "splash");
        MainActivity main = start(MainActivity.class, extras);
        ((RadioButton) ((RadioGroup) view(main, R.id.rg_tab)).getChildAt(2)).performClick();
        click(main, R.id.rl_login);
        LoginActivity login = next(LoginActivity.class);
        click(login, R.id.btn_company_user_login);
        return next(CompanyUserLoginActivity.class);
    }

    /**
     * Can be called again on the same screen. It waits until the picker is enabled (the list load
     * has ended), reopens the single-choice dialog, picks the item at zero-based position company
     * and confirms it, then idles 100 ms so the choice is applied before the fields are typed.
     */
    private static void signIn(CompanyUserLoginActivity screen, int company, String account, String password) {
        waitUntil("company list", () -> view(screen, R.id.rl_select_company_name).isEnabled());
        click(screen, R.id.rl_select_company_name);
        AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(choice).clickOnItem(company);
        choice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleFor(100);
        type(screen, R.id.xedt_input_login_account, account);
        type(screen, R.id.xedt_input_login_secret, password);
        click(screen, R.id.btn_login);
    }

    /**
     * A wrong password is refused by toast and empties the password field, so the second signIn
     * types into a clear field; the right one opens the company home and saves a company user of
     * the company at position 1.
     */
    @Test
    public void employeePicksTheCompanyAndSignsIn() {
        CompanyUserLoginActivity screen = openCompanyLogin();
        signIn(screen, 1, "fleet01", "000000");
        waitUntil("wrong password", () -> "密码错误".equals(toast()));
        assertEquals("", this.<TextView>view(screen, R.id.xedt_input_login_secret).getText().toString());
        signIn(screen, 1, "fleet01", "123456");
        next(CompanyHomeActivity.class);
        assertFalse(CompanyUserUtils.isAny());
        assertEquals("京城车队", CompanyUserUtils.loadUserFromSp().getGongsi().name);
    }

    /**
     * The account at position 0 still has its initial password, so login stops at a notice whose
     * confirm opens the reset screen with the bound phone already filled in. Image code, SMS code
     * and the new password twice end back on the company login, where the new password works.
     */
    @Test
    public void initialPasswordMustBeChangedBySmsCodeFirst() {
        CompanyUserLoginActivity screen = openCompanyLogin();
        signIn(screen, 0, "newbie01", "654321");
        waitUntil("the initial-password notice", () -> shows("您正在使用初始密码，为了账户安全请修改密码"));
        press("确定");
        ForgetCompanyPwdActivity forgot = next(ForgetCompanyPwdActivity.class);
        assertEquals("13700000002", this.<TextView>view(forgot, R.id.tv_phone_after).getText().toString());
        type(forgot, R.id.et_pic_token, imageCode());
        click(forgot, R.id.btn_get_code);
        // The backend records the code sent to each phone, so polling it both waits for the send
        // and supplies the code to type.
        waitUntil("sms", () -> backend.smsCode("13700000002") != null);
        type(forgot, R.id.et_token_input, backend.smsCode("13700000002"));
        click(forgot, R.id.btn_login);
        NewPasswordAct fresh = next(NewPasswordAct.class);
        type(fresh, R.id.et_pay_password, "acme2024");
        type(fresh, R.id.et_password_confirm, "acme2024");
        click(fresh, R.id.btn_commit);
        CompanyUserLoginActivity again = next(CompanyUserLoginActivity.class);
        signIn(again, 0, "newbie01", "acme2024");
        next(CompanyHomeActivity.class);
    }

    /**
     * Asking for a code with no company account typed is refused at once by toast. A wrong SMS
     * code is refused, and the right one opens NewPasswordAct marked as a company reset for that
     * login name.
     */
    @Test
    public void forgottenCompanyPasswordNeedsAccountPhoneAndTheRightSmsCode() {
        CompanyUserLoginActivity screen = openCompanyLogin();
        click(screen, R.id.btn_forget_pwd);
        ForgetCompanyPwdActivity forgot = next(ForgetCompanyPwdActivity.class);
        type(forgot, R.id.et_pic_token, imageCode());
        click(forgot, R.id.btn_get_code);
        assertEquals("请输入企业账号", toast());
        type(forgot, R.id.xedt_input_login_account, "acme01");
        type(forgot, R.id.xedt_input_bind_phone, "13700000000");
        click(forgot, R.id.btn_get_code);
        waitUntil("sms", () -> backend.smsCode("13700000000") != null);
        // The wrong code always differs from the real one: if 000000 was sent, 111111 is typed,
        // otherwise 000000.
        type(forgot, R.id.et_token_input, "000000".equals(backend.smsCode("13700000000")) ? "111111" : "000000");
        click(forgot, R.id.btn_login);
        waitUntil("wrong code", () -> "验证码错误".equals(toast()));
        type(forgot, R.id.et_token_input, backend.smsCode("13700000000"));
        click(forgot, R.id.btn_login);
        NewPasswordAct fresh = next(NewPasswordAct.class);
        assertTrue(fresh.getIntent().getBooleanExtra("COMPANY", false));
        assertEquals("acme01", fresh.getIntent().getStringExtra("loginName"));
    }

    /**
     * The company arrives in the gongsi extra with only id and name set. The screen's own list
     * failed to load, yet login uses the passed company and hands the same company (id 1) on to
     * the reset screen.
     */
    @Test
    public void passedInCompanySignsInThoughItsListFailedToLoad() {
        CompanyList.ItemsBean acme = new CompanyList.ItemsBean();
        acme.id = 1;
        acme.name = "ACME 新能源";
        Bundle extras = new Bundle();
        extras.putString("loginName", "newbie01");
        extras.putSerializable("gongsi", acme);
        CompanyUserLoginActivity screen = startWhileOffline(extras);
        type(screen, R.id.xedt_input_login_secret, "654321");
        click(screen, R.id.btn_login);
        waitUntil("the initial-password notice", () -> shows("您正在使用初始密码，为了账户安全请修改密码"));
        press("确定");
        ForgetCompanyPwdActivity forgot = next(ForgetCompanyPwdActivity.class);
        assertEquals(1, ((CompanyList.ItemsBean) forgot.getIntent().getSerializableExtra("gongsi")).id);
    }

    @Test
    public void companyPickerTappedTwiceWhileItsListReloadsKeepsOneLoadingView() {
        CompanyUserLoginActivity screen = startWhileOffline(new Bundle());
        view(screen, R.id.rl_select_company_name).performClick();
        view(screen, R.id.rl_select_company_name).performClick();
        waitUntil("the company choice", () -> dialog() != null && dialog().isShowing());
    }

    /** The company login started offline, so its company list failed to load; the network is back on return. */
    private static CompanyUserLoginActivity startWhileOffline(Bundle extras) {
        // The active network is saved and restored afterwards, so later requests in the test go
        // out again.
        ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = network.getActiveNetworkInfo();
        shadowOf(network).setActiveNetworkInfo(null);
        CompanyUserLoginActivity screen = start(CompanyUserLoginActivity.class, extras);
        waitUntil("company list", () -> view(screen, R.id.rl_select_company_name).isEnabled());
        shadowOf(network).setActiveNetworkInfo(online);
        return screen;
    }

    @Test
    public void smsCodeAcceptedWithStatusZeroOpensTheNewPassword() throws Exception {
        // The backend answers this PUT with success carried as status 0. The returned Runnable
        // restores the normal answer and runs in finally, so a failing step can't leave the change
        // behind for other tests.
        Runnable undo = AccountProbe.successAsStatusZero("PUT", "/api/users/validate_password/tokens.json");
        try {
            CompanyUserLoginActivity screen = openCompanyLogin();
            click(screen, R.id.btn_forget_pwd);
            ForgetCompanyPwdActivity forgot = next(ForgetCompanyPwdActivity.class);
            type(forgot, R.id.xedt_input_login_account, "acme01");
            type(forgot, R.id.xedt_input_bind_phone, "13700000000");
            type(forgot, R.id.et_pic_token, imageCode());
            click(forgot, R.id.btn_get_code);
            waitUntil("sms", () -> backend.smsCode("13700000000") != null);
            type(forgot, R.id.et_token_input, backend.smsCode("13700000000"));
            click(forgot, R.id.btn_login);
            next(NewPasswordAct.class);
        } finally {
            undo.run();
        }
    }
}
