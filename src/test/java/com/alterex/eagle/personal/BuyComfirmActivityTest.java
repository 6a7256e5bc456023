/*
 * Walks a package purchase from the recharge screen's extra-value tab to the success screen. A
 * package with a gift needs a delivery address in between. Each screen is taken from the activity
 * the previous one starts, so the steps must run in this order.
 */
package com.alterex.eagle.personal;

import android.content.Intent;
import android.widget.GridView;

import com.alterex.eagle.R;
import com.alterex.eagle.frgaments.personal.ExtraValueFragment;
import com.alterex.eagle.personal.card.DeliveryAddressAct;

import org.junit.Test;

public class BuyComfirmActivityTest extends WalletCase {

    /** A package with a gift asks for a delivery address first, then is confirmed, paid and shown. */
    @Test
    public void buyPackageWithAddress() {
        login("13800000000", "123456");
        AccountRechargeActivity recharge = open(AccountRechargeActivity.class, new Intent().putExtra("edconstants.extra.what", true));
        click(recharge, R.id.rb_extra_value);
        android.view.View packages = page(recharge, ExtraValueFragment.class);
        GridView grid = packages.findViewById(R.id.grid_view_taocan);
        // The backend offers three packages, and the wait ends only once all three are bound.
        waitUntil("packages", () -> grid.getAdapter() != null && grid.getAdapter().getCount() == 3);
        // Index 1 is the package whose gift, a car charging cable, is named on the success screen.
        grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
        click(packages, R.id.btn_buy_now);

        DeliveryAddressAct address = next(DeliveryAddressAct.class);
        fillAddress(address);

        BuyComfirmActivity confirm = next(BuyComfirmActivity.class);
        // The confirm screen shows the address just saved, with province, city and district all
        // taken from the first entry of each picker level.
        waitText(confirm, "北京市北京市东城区人民大道1号");
        click(confirm, R.id.btn_buy_package_commit);
        pay(confirm, true);
        BuyPackageSuccessActivity done = next(BuyPackageSuccessActivity.class);
        waitText(done, "300.00盾");
        waitText(done, "赠送：车载充电线");
    }
}
