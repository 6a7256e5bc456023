/*
 * Checks the pay-password rules in their order: the length check, then the match of the two new
 * entries, then the server's check of the old password. A refused turn-off must leave both the
 * checkbox and the saved user flag on.
 */
package com.alterex.eagle.personal.pay;

import android.content.Intent;
import android.widget.CheckBox;

import com.alterex.eagle.R;
import com.alterex.eagle.personal.WalletCase;
import com.alterex.eagle.tools.UserUtils;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class NotifyPayPwdActTest extends WalletCase {

    /** A new pay password must be 6 digits typed twice alike; a wrong old one is refused, on changing and on turning it off. */
    @Test
    public void wrongOrShortPayPasswords() {
        login("13800000000", "123456");
        NotifyPayPwdAct change = open(NotifyPayPwdAct.class, new Intent());
        type(change, R.id.et_old_pay_password, "123456");
        type(change, R.id.et_new_pay_password, "65432");
        type(change, R.id.et_pay_password_confirm, "65432");
        click(change, R.id.btn_commit);
        assertEquals("支付密码为6位数字", toast());
        // Only the new pair is retyped; both are six digits, so the length check passes and the
        // mismatch is what gets reported.
        type(change, R.id.et_new_pay_password, "654321");
        type(change, R.id.et_pay_password_confirm, "654320");
        click(change, R.id.btn_commit);
        assertEquals("两次输入的密码不一致", toast());
        // Confirm is retyped to match the new field, so both local checks pass and the request
        // reaches the server with a wrong old password; that refusal arrives later, hence the wait
        // instead of a direct assert.
        type(change, R.id.et_old_pay_password, "111111");
        type(change, R.id.et_pay_password_confirm, "654321");
        click(change, R.id.btn_commit);
        waitUntil("refused", () -> "原支付密码错误".equals(toast()));
        assertFalse(change.isFinishing());

        PayPwdsetAct set = open(PayPwdsetAct.class, new Intent());
        click(set, R.id.ll_open_pay_pwd);
        // Turning the switch off asks for the current password on the keypad in fl_box. A wrong
        // one must leave the pay password on, both in the view and in the user saved to shared
        // preferences.
        keys(set.findViewById(R.id.fl_box), "111111");
        waitUntil("refused", () -> "密码错误".equals(toast()));
        assertTrue(((CheckBox) set.findViewById(R.id.cb_open_pay_pwd)).isChecked());
        assertTrue(UserUtils.loadUserFromSp().isPay_password());
    }
}
