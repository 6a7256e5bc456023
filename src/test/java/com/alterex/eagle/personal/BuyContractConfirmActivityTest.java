/*
 * Covers signing a contract package, which is gated on real-name certification. Without a passed
 * review, the buy button raises a dialog whose 去认证 button leads to NameCertificationActivity. The
 * first test certifies, reopens the recharge screen, gives a delivery address, agrees to the
 * contract in its web page through the JsToAndroid bridge and pays. The second test shows that a
 * rejected ID number leaves the gate closed.
 */
package com.alterex.eagle.personal;

import android.content.Intent;
import android.webkit.WebView;

import com.alterex.eagle.R;
import com.alterex.eagle.frgaments.personal.ContractFragment;
import com.alterex.eagle.personal.card.DeliveryAddressAct;

import org.junit.Test;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class BuyContractConfirmActivityTest extends WalletCase {

    /** Signing asks for the real name first, then a delivery address for the gift; the contract is read, agreed, paid and previewed. */
    @Test
    public void signContractWithRealNameAndAddress() {
        login("13800000000", "123456");
        AccountRechargeActivity recharge = open(AccountRechargeActivity.class, new Intent().putExtra("edconstants.extra.what", true));
        android.view.View contracts = page(recharge, ContractFragment.class);
        waitText(recharge, "标准合约");
        click(contracts, R.id.btn_buy_now);
        // No certification exists yet, so buying stops at the dialog, and its 去认证 button opens the
        // certification form.
        press("去认证");
        NameCertificationActivity name = next(NameCertificationActivity.class);
        type(name, R.id.et_real_name, "汤姆");
        type(name, R.id.et_id_number, "11010519491231002X");
        click(name, R.id.btn_commit);
        // The masked ID number on the form shows that the submission was accepted.
        waitText(name, "110105********002X");

        // Pressing 去认证 finishes the first recharge screen, as the second test asserts, so a new
        // one is opened and loads the contracts with the new certification state.
        recharge = open(AccountRechargeActivity.class, new Intent().putExtra("edconstants.extra.what", true));
        contracts = page(recharge, ContractFragment.class);
        waitText(recharge, "标准合约");
        click(contracts, R.id.btn_buy_now);
        fillAddress(next(DeliveryAddressAct.class));
        ContractWebviewActivity contract = next(ContractWebviewActivity.class);
        WebView page = view(contract, R.id.webView);
        // The agreement page is loaded by package id 1, while the preview at the end loads it by
        // an order id starting with CO.
        assertTrue(shadowOf(page).getLastLoadedUrl().contains("/contract_agreement/contract_package_id/1/"));
        ((ContractWebviewActivity.JavaScriptInterface) shadowOf(page).getJavascriptInterface("JsToAndroid")).AgreementContractClick();
        BuyContractConfirmActivity confirm = next(BuyContractConfirmActivity.class);
        // The confirm button carries the contract's 100.00 price.
        waitText(confirm, "确认支付100.00");
        click(confirm, R.id.btn_buy_package_commit);
        pay(confirm, true);
        BuyContractSuccessActivity done = next(BuyContractSuccessActivity.class);
        waitText(done, "您已成功签约标准合约");
        click(done, R.id.btn_preview_contract);
        ContractWebviewActivity preview = next(ContractWebviewActivity.class);
        String url = shadowOf((WebView) view(preview, R.id.webView)).getLastLoadedUrl();
        assertTrue(url, url.contains("/contract_agreement/contract_order_id/CO"));
    }

    /** A real name that fails the review (a bad ID number) still stops signing at the certification notice. */
    @Test
    public void rejectedRealNameCannotSign() {
        login("13800000000", "123456");
        NameCertificationActivity name = open(NameCertificationActivity.class, new Intent());
        type(name, R.id.et_real_name, "汤姆");
        type(name, R.id.et_id_number, "110105194912310021");
        click(name, R.id.btn_commit);
        // The masked number shows that the submission went through, even though the review rejects
        // this number.
        waitText(name, "110105********0021");
        AccountRechargeActivity recharge = open(AccountRechargeActivity.class, new Intent().putExtra("edconstants.extra.what", true));
        waitText(recharge, "标准合约");
        click(page(recharge, ContractFragment.class), R.id.btn_buy_now);
        press("去认证");
        started(NameCertificationActivity.class);
        // Pressing 去认证 both starts certification and finishes the recharge screen, so signing goes
        // no further.
        assertTrue(recharge.isFinishing());
    }
}
