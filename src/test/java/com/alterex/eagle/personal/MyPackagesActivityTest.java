package com.alterex.eagle.personal;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;

import com.alterex.eagle.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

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
    /** The system stopped the app's process in the background and brings the screen back from its saved state. */
    @Test
    public void myPackagesComeBackAfterTheProcessWasStopped() {
        login("13300000000", "123456");
        ActivityController<MyPackagesActivity> first = Robolectric.buildActivity(MyPackagesActivity.class, new Intent(app, MyPackagesActivity.class)).setup();
        waitText(first.get(), "超值套餐");
        Bundle saved = new Bundle();
        first.pause().stop().saveInstanceState(saved).destroy();
        Parcel parcel = Parcel.obtain();
        saved.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Bundle restored = Bundle.CREATOR.createFromParcel(parcel);
        restored.setClassLoader(MyPackagesActivity.class.getClassLoader());
        MyPackagesActivity packages = Robolectric.buildActivity(MyPackagesActivity.class, new Intent(app, MyPackagesActivity.class)).setup(restored).get();
        waitText(packages, "超值套餐");
        String shown = texts(packages);
        assertTrue(shown, shown.contains("合约套餐-标准合约") && shown.contains("550/550盾") && shown.contains("268.50/300.00盾"));
    }
}
