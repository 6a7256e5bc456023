package com.alterex.eagle.personal;

import android.content.Intent;
import android.widget.AdapterView;
import android.widget.TextView;

import com.alterex.eagle.R;
import com.alterex.eagle.personal.pay.RechargeSuccessAct;
import com.alterex.eagle.personal.pay.keyboard.ChargeComfirmActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;

public class AccountRechargeActivityTest extends WalletCase {

    /** The Mine tab's top-up row, the account tab, a product, the confirm screen, Ping++ paid, the result. */
    @Test
    public void topUpPaysAndShowsTheResult() {
        login("13800000000", "123456");
        AccountRechargeActivity recharge = open(AccountRechargeActivity.class, new Intent().putExtra("edconstants.extra.what", true));
        click(recharge, R.id.rb_account_recharge);
        row(recharge, R.id.lv_recharge_list, 0);
        click(recharge.findViewById(R.id.viewpager), R.id.btn_account_recharge_commit);
        ChargeComfirmActivity confirm = next(ChargeComfirmActivity.class);
        waitText(confirm, "110.00盾");
        click(confirm, R.id.btn_account_recharge_commit);
        pay(confirm, true);
        RechargeSuccessAct done = next(RechargeSuccessAct.class);
        waitText(done, "兑换队长盾：110.00盾");
        waitText(done, "队长盾已充值到您的账户余额");
    }

    /** A tap on the grey space under the products picks none, and the commit button asks for one. */
    @Test
    public void aTapBelowTheProductsPicksNone() {
        login("13800000000", "123456");
        AccountRechargeActivity recharge = open(AccountRechargeActivity.class, new Intent().putExtra("edconstants.extra.what", true));
        click(recharge, R.id.rb_account_recharge);
        AdapterView<?> list = view(recharge, R.id.lv_recharge_list);
        waitUntil("products", () -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
        row(list, list.getAdapter().getCount() - 1);
        click(recharge.findViewById(R.id.viewpager), R.id.btn_account_recharge_commit);
        assertEquals("请选择充值金额", toast());
    }

    /** Account, contract and account tabs: the buy record's broadcast clears the picked top-up, and once the screen is closed the next one does not call it back. */
    @Test
    public void closedTopUpIsNotCalledBack() {
        login("13800000000", "123456");
        ActivityController<AccountRechargeActivity> screen = Robolectric.buildActivity(AccountRechargeActivity.class,
                new Intent(app, AccountRechargeActivity.class).putExtra("edconstants.extra.what", true)).setup();
        AccountRechargeActivity recharge = screen.get();
        click(recharge, R.id.rb_account_recharge);
        click(recharge, R.id.rb_contract_taocan);
        click(recharge, R.id.rb_account_recharge);
        row(recharge, R.id.lv_recharge_list, 0);
        TextView cost = recharge.findViewById(R.id.viewpager).findViewById(R.id.tv_recharge_cost);
        waitUntil("a top-up picked", () -> cost.length() > 0);
        leaveTheBuyRecord();
        assertEquals("", cost.getText().toString());
        click(recharge, R.id.gl_left);
        screen.pause().stop().destroy();
        leaveTheBuyRecord();
    }
}
