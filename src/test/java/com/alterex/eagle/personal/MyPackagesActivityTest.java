package com.alterex.eagle.personal;

import android.content.Intent;

import com.alterex.eagle.R;

import org.junit.Test;

import static org.junit.Assert.assertTrue;

public class MyPackagesActivityTest extends WalletCase {

    /** A contract package (unusable while its bill is unpaid, which leads to the bills) and a discount package with what is left. */
    @Test
    public void myPackagesAndTheUnpaidBillLink() {
        login("13300000000", "123456");
        MyPackagesActivity packages = open(MyPackagesActivity.class, new Intent());
        waitText(packages, "超值套餐");
        String shown = texts(packages);
        assertTrue(shown, shown.contains("合约套餐-标准合约") && shown.contains("550/550盾") && shown.contains("268.50/300.00盾"));
        click(packages, R.id.tv_contract_cant_use);
        press("去支付");
        assertTrue(started(MyCheckActivity.class).getBooleanExtra("pacakges", false));
    }
}
