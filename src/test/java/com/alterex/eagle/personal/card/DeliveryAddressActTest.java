/*
 * Walks from the recharge screen's extra-value packages to the delivery address form and checks
 * its validations in order. The area is checked before the phone length. A refused form starts no
 * further screen.
 */
package com.alterex.eagle.personal.card;

import android.content.Intent;
import android.widget.GridView;

import com.alterex.eagle.R;
import com.alterex.eagle.frgaments.personal.ExtraValueFragment;
import com.alterex.eagle.personal.AccountRechargeActivity;
import com.alterex.eagle.personal.BuyComfirmActivity;
import com.alterex.eagle.personal.WalletCase;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class DeliveryAddressActTest extends WalletCase {

    /** The address asked for before a package with a gift is refused without its area or with a short phone; nothing goes on. */
    @Test
    public void incompleteAddressIsRefused() {
        login("13800000000", "123456");
        AccountRechargeActivity recharge = open(AccountRechargeActivity.class, new Intent().putExtra("edconstants.extra.what", true));
        click(recharge, R.id.rb_extra_value);
        android.view.View packages = page(recharge, ExtraValueFragment.class);
        GridView grid = packages.findViewById(R.id.grid_view_taocan);
        waitUntil("packages", () -> grid.getAdapter() != null && grid.getAdapter().getCount() == 3);
        // Selects package position 1 of the three loaded; the three ids passed stand for the
        // user's tap on that grid cell.
        grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
        click(packages, R.id.btn_buy_now);
        DeliveryAddressAct address = next(DeliveryAddressAct.class);
        type(address, R.id.et_recipient, "Tom");
        type(address, R.id.et_tel, "13800000000");
        type(address, R.id.et_address, "人民大道1号");
        click(address, R.id.bt_continue);
        // Recipient, phone and address are filled, so the missing area alone causes this refusal.
        assertEquals("请选择所在地区", toast());
        click(address, R.id.tv_pcd);
        PcdListAct pcd = next(PcdListAct.class);
        // Taps the first row three times, once for each level of the same region list, before the
        // result is handed back to the form.
        for (int level = 0; level < 3; level++) row(pcd, R.id.lv_province, 0);
        result(address, pcd);
        // With the area now set, the seven-digit phone is the only fault left.
        type(address, R.id.et_tel, "1380000");
        click(address, R.id.bt_continue);
        assertEquals("请输入11位手机号", toast());
        // Idles briefly so that any delayed navigation would have been recorded before checking
        // that none started.
        idleFor(500);
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
