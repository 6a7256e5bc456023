/*
 * Walks the pay password through its life across two accounts. One account with none turns it on.
 * The other reaches the change screen through the forget link, changes its password, and then
 * turns it off with the new one. Success is read from the saved user and the checkbox.
 */
package com.alterex.eagle.personal.pay;

import android.content.Intent;
import android.widget.CheckBox;

import com.alterex.eagle.R;
import com.alterex.eagle.personal.WalletCase;
import com.alterex.eagle.tools.UserUtils;

import org.junit.Test;

import static org.junit.Assert.assertFalse;

public class PayPwdsetActTest extends WalletCase {

    /** Jerry sets a pay password; Tom changes his, then turns it off with the new one on the keyboard. */
    @Test
    public void setChangeAndTurnOff() {
        login("13900000000", "abc123");
        PayPwdsetAct set = open(PayPwdsetAct.class, new Intent());
        click(set, R.id.ll_open_pay_pwd);
        type(set, R.id.et_pay_password, "135790");
        type(set, R.id.et_pay_password_confirm, "135790");
        click(set, R.id.btn_commit);
        waitUntil("pay password on", () -> UserUtils.loadUserFromSp().isPay_password());

        // Logging in as the second account replaces the saved user that loadUserFromSp reads in
        // the later checks.
        login("13800000000", "123456");
        PayPwdsetAct tom = open(PayPwdsetAct.class, new Intent());
        click(tom, R.id.tv_forget_pay_password);
        NotifyPayPwdAct change = next(NotifyPayPwdAct.class);
        type(change, R.id.et_old_pay_password, "123456");
        type(change, R.id.et_new_pay_password, "654321");
        type(change, R.id.et_pay_password_confirm, "654321");
        click(change, R.id.btn_commit);
        // The change screen closing is the only success signal waited on before the settings
        // screen is used again.
        waitUntil("changed", change::isFinishing);

        // This is the settings screen opened earlier, still up. The keypad takes the password just
        // set, so turning it off succeeds only if the change was saved.
        click(tom, R.id.ll_open_pay_pwd);
        keys(tom.findViewById(R.id.fl_box), "654321");
        waitUntil("pay password off", () -> !UserUtils.loadUserFromSp().isPay_password());
        assertFalse(((CheckBox) tom.findViewById(R.id.cb_open_pay_pwd)).isChecked());
    }
}
