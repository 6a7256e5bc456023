/*
 * Runs a QR-scanning screen for charging. On start it shows the user's balance, or for company
 * accounts today's remaining power allowance, and shows how many charges are already running. A
 * decoded QR string first goes to a type lookup, whose answer picks one of four follow-up
 * requests: promo code, bike pile, bike payment or generic pile. A pile device ID passed to
 * handlerDecode goes straight to a pile lookup. Each answer then opens an error dialog, returns a
 * result to the caller, or opens the matching charge or sale screen and closes this one; the
 * screen background is a faded, blurred drawable.
 */
package com.alterex.eagle.personal.scancharge;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Html;
import android.view.MotionEvent;
import android.view.View;

import com.google.gson.Gson;
import com.alterex.eagle.JSONParser;
import com.alterex.eagle.PageViewURL;
import com.alterex.eagle.R;
import com.alterex.eagle.activities.SlideHelpAct;
import com.pelnodor.utils.CDLog;
import com.alterex.eagle.http.task.DjHttpRespHandler;
import com.alterex.eagle.http.task.TaskMgr;
import com.alterex.eagle.model.ChargeOrders;
import com.alterex.eagle.model.CompanyHomeInfoBean;
import com.alterex.eagle.model.DialogContent;
import com.alterex.eagle.model.ScanBikeDone;
import com.alterex.eagle.model.ScanBikePay;
import com.alterex.eagle.model.ScanDone;
import com.alterex.eagle.personal.AccountRechargeActivity;
import com.alterex.eagle.personal.AccountSaleAct;
import com.alterex.eagle.tools.DialogUtils;
import com.alterex.eagle.tools.ImageUtils;
import com.alterex.eagle.tools.JSONUtils;
import com.alterex.eagle.tools.PermissionUtils;
import com.alterex.eagle.tools.SPUtils;
import com.alterex.eagle.tools.StringUtils;
import com.alterex.eagle.tools.UIUtils;
import com.alterex.eagle.tools.UserUtils;
import com.loopj.android.http.RequestParams;
import com.tendcloud.tenddata.TCAgent;
import com.umeng.analytics.MobclickAgent;
import com.zbar.lib.CaptureActivity;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ScanChargeAct extends CaptureActivity {

    /**
     * Shows the shared charge dialog for a server reply; the message passed in is the whole JSON
     * reply text. The button callbacks below receive a numeric code and act on it.
     */
    protected void showDialog(String message) {
        DialogUtils.showChargeDialog(this, null, message, new DialogUtils.ChargeDialogInfo() {
            @Override
            public void leftResultCode(int code) {

                // Only codes 557, 558, 691 and 692 close the scanner from the left button; any
                // other left code leaves the screen open.
                switch (code) {
                    case 557:
                        finish();
                        break;
                    case 558:
                        finish();
                        break;
                    case 691:
                    case 692:
                        finish();
                        break;
                }
            }

            @Override
            public void rightResultCode(int code) {
                // The right button finishes for the listed codes and for any unlisted code. 505,
                // 507 and 557 open the charge order list instead, 558 offers a service call, and
                // 561 and 563 do nothing, which keeps scanning possible.
                switch (code) {
                    case 501:
                    case 503:
                    case 517:
                    case 519:
                    case 521:
                    case 691:
                    case 692:
                        finish();
                        break;
                    case 505:
                    case 507:
                    case 557:
                        // Reuses the shared bundle field; the same two "scancharge" extras are
                        // built in startChargeOrder.
                        bundle = new Bundle();
                        bundle.putString("flags", "scancharge");
                        bundle.putString("bike_pile", "scancharge");
                        UIUtils.startActivity(ScanChargeAct.this, ChargeOrderActivity.class, true, bundle);
                        break;
                    case 558:
                        showCallDialog();
                        break;
                    case 561:
                    case 563:
                        break;
                    default:
                        finish();
                        break;
                }
            }
        });
    }

    protected void showCallDialog() {
        // The phone number comes from stored preferences and defaults to an empty string when none
        // was saved.
        String tel = SPUtils.getString("servicePhone", "");
        DialogUtils.showCallTelDialog(ScanChargeAct.this, tel, getResources().getString(R
                        .string
                        .call_service_phone),
                getResources().getString(R.string.cancel), getResources().getString(R.string
                        .call), 1);
    }

    @Override
    public void startTest() {
        // Opens the recharge screen with the account-recharge option preselected.
        Bundle bundle = new Bundle();
        bundle.putBoolean("EXTRA_SELECT_ACCOUNT_RECHARGE", true);
        UIUtils.startActivity(this, AccountRechargeActivity.class, false, bundle);
    }

    /**
     * Any message, whatever its what value, opens the help screen; onDestroy clears pending
     * messages and nulls this handler.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            startHelpAct();
        }
    };

    private void startHelpAct() {
        Intent intent = new Intent(this, SlideHelpAct.class);
        // The value 6 is passed through to SlideHelpAct as its "what" extra.
        intent.putExtra("edconstants.extra.what", 6);
        startActivity(intent);
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onLeft(View v) {
        finish();
    }

    /**
     * Set only when a scan falls through to the generic CHECK_QRSCAN lookup. startTask and
     * startTaskID copy it into the first ScanDone item, so a pile-ID lookup gets whatever an
     * earlier scan left here, or null.
     */
    private String qr_code;
    /**
     * Filled by requestCompanyChargingNum; only the first item is read.
     */
    private List<CompanyHomeInfoBean.ItemsBean> companyInfo;
    private final String result_type = "promo_code";

    /**
     * Shows a dialog asking the user to grant camera access.
     */
    @Override
    public void handlerEx() {
        showChargeDialog(this, getString(R.string.camera_access_msg), getString(R.string.cancel),
                getString(R.string.confirm));
    }

    /**
     * Builds the dialog text from the arguments and keeps the callback in a field so onDestroy can
     * detach it. Left closes the scanner; right opens the app's system settings page.
     */
    protected void showChargeDialog(Context context, String info, String left, String right) {
        DialogContent content = new DialogContent();
        content.message = info;
        content.left_btn = left;
        content.right_btn = right;
        chargeDialogInfo = new DialogUtils.ChargeDialogInfo() {
            @Override
            public void leftResultCode(int code) {
                finish();
            }

            @Override
            public void rightResultCode(int code) {
                // 跳转到应用设置页开启相机权限
                PermissionUtils.setmActivity(ScanChargeAct.this);
                PermissionUtils.startAppSettings();
            }
        };
        DialogUtils.showChargeDialog(this, content, null, chargeDialogInfo);
    }

    private BroadcastReceiver refrshShieled;

    @Override
    public String getStartIntent() {
        // Updates the balance line when a shield refresh broadcast arrives. A missing or zero
        // "shield" value reads as 0 and leaves the text unchanged.
        refrshShieled = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Bundle extras = intent.getExtras();
                float shield = extras.getFloat("edconstants.extra.shield", 0);
                if (mCurrent_wallet != null && shield != 0) {
                    mCurrent_wallet.setText(Html.fromHtml
                            ("余额·<font color=#FFC700>" + shield + "</font>盾"));
                }
            }
        };
        // Registered on the local broadcast manager, so only in-app local broadcasts reach it;
        // onDestroy unregisters it.
        LocalBroadcastManager.getInstance(this).registerReceiver
                (refrshShieled, new IntentFilter("edconstants.extra.shield.refresh"));
        // The running-charge lookup is started for every user; company users also get the
        // allowance lookup.
        requestRough();
        // Company users get an empty string here, because their balance line is filled later by
        // requestCompanyChargingNum. Other users get the stored shield balance.
        if (company) {
            requestCompanyChargingNum();
            return "";
        }
        return UserUtils.loadUserFromSp().getShield();
    }

    private void requestCompanyChargingNum() {
        TaskMgr.doGet(this, PageViewURL.COMPANY_CHARGE_INFO, null, new DjHttpRespHandler(false) {
            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                try {
                    // Any parse failure, a null items list or a null is_limit falls into the catch
                    // below and leaves the labels as they were.
                    CompanyHomeInfoBean companyHomeInfoBean = JSONUtils.fromJson(response, CompanyHomeInfoBean.class);
                    companyInfo = companyHomeInfoBean.items;
                    if (companyInfo.size() != 0) {
                        // An is_limit of "no" shows "no limit on today's remaining power". Any
                        // other value shows today_remaining in kWh, for example 12.5 renders as
                        // 当日剩余可用电量 12.5 度.
                        if (companyInfo.get(0).is_limit.equals("no")) {
                            mCurrent_wallet.setText("当日剩余可用电量无限制");
                        } else {
                            mCurrent_wallet.setText(Html.fromHtml
                                    ("当日剩余可用电量<font color=#FFC700>" + companyInfo.get(0).today_remaining + "</font>度"));
                        }
                        // The running-charge notice appears only when charging_size is nonzero;
                        // with 0 the label keeps its previous visibility.
                        if (companyInfo.get(0).charging_size != 0) {
                            tv_rough.setVisibility(View.VISIBLE);
                            tv_rough.setText("您当前已开启" + companyInfo.get(0).charging_size + "个充电\n详情可在充电记录中查看");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void requestRough() {
        TaskMgr.doGet(this, PageViewURL.CHECK_QRSCAN_BIKE_RECORD, null, new DjHttpRespHandler(false) {
            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // A code of 404 ends here with no notice. Any other code shows the dialog, and
                    // parsing still continues below with the same reply.
                    if (jsonObject.has("code")) {
                        if (jsonObject.optInt("code") == 404) {
                            return;
                        } else {
                            showDialog(jsonObject.toString());
                        }
                    }
                    ChargeOrders mCharging = new Gson().fromJson(response, ChargeOrders.class);
                    // No items, or a null list, means nothing is charging, so the notice stays
                    // hidden.
                    if (mCharging.items == null || mCharging.items.size() == 0) {
                        return;
                    }
                    tv_rough.setVisibility(View.VISIBLE);
                    // Shows the number of items, for example 2 items gives "已开启2辆电动自行车进行充电".
                    tv_rough.setText("您当前已开启" + mCharging.items.size() + "辆电动自行车进行充电\n详情可在我的-充电记录页面查看");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    // 扫码后先查询二维码类型
    @Override
    public void handleDecode(String result) {
        super.handleDecode(result);
        // The first request only classifies the QR string; checkResult chooses the real lookup
        // from the type in the reply.
        checkResult(PageViewURL.CHECK_QRSCAN_SALE, result);
    }

    private void checkResult(final PageViewURL pvu, final String result) {
        RequestParams params = new RequestParams();
        params.put("qr_url", result);
        TaskMgr.doPost(this, pvu, params, new DjHttpRespHandler(false) {
            @Override
            public void onSuccess(JSONObject jo) {
                super.onSuccess(jo);
                CDLog.e(jo.toString());
                // Checked in order: an error code opens the dialog, and an "error" text shows a
                // toast and closes the scanner. Only after that is the type field compared.
                if (jo.has("code")) {
                    showDialog(jo.toString());
                } else if (jo.has("error")) {
                    UIUtils.showToastSafe(jo.optString("error"));
                    finish();
                } else if (StringUtils.isEquals("promo_code", jo.optString("type"))) {
                    startTask(PageViewURL.CHECK_QRSCAN_CODE, result);
                } else if (StringUtils.isEquals(UIUtils.getString(R.string.scan_bike_type), jo.optString("type"))) {
                    startTask(PageViewURL.CHECK_QRSCAN_BIKE, result);
                } else if (StringUtils.isEquals(UIUtils.getString(R.string.scan_bike_pay_type), jo.optString("type"))) {
                    startTask(PageViewURL.CHECK_QRSCAN_BIKE_PAY, result);
                } else if (!StringUtils.isEquals("promo_code", jo.optString("type"))) {
                    qr_code = result;
                    startTask(PageViewURL.CHECK_QRSCAN,result);
                }
            }
        });
    }

    @Override
    public void isInit() {
    }

    // 根据桩的设备ID查询
    @Override
    public void handlerDecode(String number) {
        // Sends the ID as third_party_pile_id instead of qr_url; the reply is handled in
        // startTaskID.
        startTaskID(PageViewURL.CHECK_IS_PILE_ID, number);
    }

    @Override
    public void initBroadcastReceiver() {
    }

    @Override
    public void onInputClick(View v) {

    }

    @Override
    public void showToast(String message) {
        UIUtils.showToastSafe(message);
    }

    private void startTaskID(final PageViewURL pvu, String result) {
        RequestParams params = new RequestParams();
        // Only CHECK_IS_PILE_ID is passed here, so the generic pile branch under the else below is
        // the path taken.
        params.put("third_party_pile_id", result);
        TaskMgr.doPost(this, pvu, params, new DjHttpRespHandler(false) {
            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                JSONObject jo;
                try {
                    jo = new JSONObject(response);
                    if (pvu.equals(PageViewURL.CHECK_QRSCAN_CODE)) { // 处理优惠码
                        if (jo.has("error")) {
                            UIUtils.showToastSafe(jo.optString("error"));
                            finish();
                        } else {
                            if (getIntent().getExtras() != null && !getIntent().getExtras().getBoolean("edconstants.extra.charge.flag", true)) {
                                setResult(10011, getExtrsIntent(response));
                                finish();
                            } else {
                                startSaleAct(response);
                            }
                        }
                    } else {
                        // A reply carrying "code" is an error payload and goes to the shared
                        // dialog instead of being parsed as a pile.
                        if (jo.has("code")) { // 如果有错误编号则弹出对话框
                            showDialog(response);
                        } else {
                            Gson gson = new Gson();
                            ScanDone scanDone = gson.fromJson(response, ScanDone
                                    .class);

                            try {
                                // An empty items list or null charging_styles throws here. The
                                // empty catch then falls through to startChargeAct with the parsed
                                // ScanDone.
                                ScanDone.ScanDoneItem scanDoneItem = scanDone.items.get(0);
                                if ("charging_pile".equals(scanDoneItem.type)) {
                                    scanDoneItem.qr_code = qr_code;
                                    List<ScanDone.ScanDoneItem.ChargeStyle> charging_styles = scanDoneItem.charging_styles;
                                    // Auto-stop piles always use ChargeStyleFunction. Otherwise a
                                    // single style with id 2, 3 or 4 is enough: ids [1, 3] match
                                    // on 3, while ids [1] fall through to ChargeStyleActivity.
                                    if (scanDoneItem.is_auto_stop) {
                                        startChargeNewAct(scanDone);
                                        return;
                                    }
                                    for (ScanDone.ScanDoneItem.ChargeStyle charging_style : charging_styles) {
                                        if (charging_style.id == 2 || charging_style.id == 3 || charging_style.id == 4) {
                                            startChargeNewAct(scanDone);
                                            return;
                                        }
                                    }
                                } else if ("bike_pile".equals(scanDoneItem.type)) {
                                    // Bike piles are parsed a second time from the raw reply into
                                    // ScanBikeDone, because that model differs from ScanDone.
                                    startBikeChargeAct(new Gson().fromJson(response, ScanBikeDone.class));//扫描返回的电动自行车
                                    return;
                                }
                            } catch (Exception e) {

                            }

                            startChargeAct(scanDone);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();

                }
            }

            @Override
            public void onFailure(Throwable ex) {
                super.onFailure(ex);
            }
        });
    }

    /**
     * Uses super.finish so the overridden finish does not add its exit animation on top of the new
     * screen's start.
     */
    private void startBikeChargeAct(ScanBikeDone bikeDone) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("edconstants.extra.scan.bike", bikeDone);
        UIUtils.startActivity(this, ChargeStyleActivity.class, false, bundle);
        super.finish();
    }

    /**
     * Passes only the first payment item; startTask checks that the list is not empty first.
     */
    private void startBikeChargeActPay(ScanBikePay.ItemsBean bikeDone) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("edconstants.extra.scan.bike.pay", bikeDone);
        UIUtils.startActivity(this, ChargeBikeStyleActivity.class, false, bundle);
        super.finish();
    }

    /**
     * Second-stage lookup after checkResult. The pvu argument picks how the reply is read, and
     * result is sent again as qr_url.
     */
    private void startTask(final PageViewURL pvu, String result) {
        RequestParams params = new RequestParams();
        params.put("qr_url", result);
        TaskMgr.doPost(this, pvu, params, new DjHttpRespHandler(false) {
            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                JSONObject jo;
                try {
                    jo = new JSONObject(response);
                    if (pvu.equals(PageViewURL.CHECK_QRSCAN_CODE)) { // 处理优惠码
                        if (jo.has("error")) {
                            UIUtils.showToastSafe(jo.optString("error"));
                            finish();
                        } else {
                            UIUtils.showToastSafe("扫码成功");
                            // A caller that launched this screen with the charge flag false gets
                            // result code 10011 and the reply code back instead of a sale screen.
                            // A missing extras bundle or flag counts as true.
                            if (getIntent().getExtras() != null && !getIntent().getExtras().getBoolean("edconstants.extra.charge.flag", true)) {
                                setResult(10011, getExtrsIntent(response));
                                finish();
                            } else {
                                // Closes any sale screen already open so only the new one remains.
                                if (AccountSaleAct.instance != null) {
                                    AccountSaleAct.instance.finish();
                                }
                                startSaleAct(response);
                            }
                        }
                    } else {
                        if (jo.has("code")) { // 如果有错误编号则弹出对话框

                            showDialog(response);

                        } else {

                            if (pvu.equals(PageViewURL.CHECK_QRSCAN_BIKE)) {
                                startBikeChargeAct(new Gson().fromJson(response, ScanBikeDone.class));
                            } else if (pvu.equals(PageViewURL.CHECK_QRSCAN_BIKE_PAY)) {
                                ScanBikePay bikeDone = new Gson().fromJson(response, ScanBikePay.class);
                                // An empty payment item list opens nothing and leaves the scanner
                                // open.
                                if (!bikeDone.getItems().isEmpty()) {
                                    startBikeChargeActPay(bikeDone.getItems().get(0));
                                }
                            } else {

                                Gson gson = new Gson();
                                ScanDone scanDone = gson.fromJson(response, ScanDone
                                        .class);
                                // Same routing as in startTaskID. An exception while reading items
                                // or styles is ignored, and the plain ChargeStyleActivity opens.
                                try {
                                    ScanDone.ScanDoneItem scanDoneItem = scanDone.items.get(0);
                                    scanDoneItem.qr_code = qr_code;
                                    List<ScanDone.ScanDoneItem.ChargeStyle> charging_styles = scanDoneItem.charging_styles;
                                    if(scanDoneItem.is_auto_stop){
                                        startChargeNewAct(scanDone);
                                        return;
                                    }
                                    for (ScanDone.ScanDoneItem.ChargeStyle charging_style : charging_styles) {
                                        if (charging_style.id == 2 || charging_style.id == 3 || charging_style.id == 4) {
                                            startChargeNewAct(scanDone);
                                            return;
                                        }
                                    }
                                }catch (Exception e){

                                }
                                startChargeAct(scanDone);

                            }

                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();

                }
            }

            @Override
            public void onFailure(Throwable ex) {
                super.onFailure(ex);
            }
        });
    }

    private void startChargeNewAct(ScanDone scanDone){
        Bundle bundle = new Bundle();
        bundle.putSerializable("edconstants.extra.scan", scanDone);
        // The company flag travels with the scan so the next screen knows the account kind.
        bundle.putBoolean("COMPANY", company);
        UIUtils.startActivity(this, ChargeStyleFunction.class, false, bundle);
        super.finish();
    }

    private void startChargeAct(ScanDone scanDone) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("edconstants.extra.scan", scanDone);
        bundle.putBoolean("COMPANY", company);
        UIUtils.startActivity(this, ChargeStyleActivity.class, false, bundle);
        super.finish();
    }


    /**
     * Opens the sale screen with the reply code in its "what" extra. It sets a push-in transition
     * and then calls super.finish, so the overridden finish does not replace that animation.
     */
    protected void startSaleAct(String response) {
        Intent intent = getExtrsIntent(response);
        intent.setClass(this, AccountSaleAct.class);
        startActivity(intent);
        overridePendingTransition(R.anim.push_left_in, R.anim.push_menu_out);
        super.finish();
    }

    /**
     * Every plain finish() call in this class, including those from dialog callbacks, gets the
     * menu slide-out animation.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.push_menu_in, R.anim.push_left_out);
    }

    /**
     * Returns an intent whose only extra is the decoded reply's "code", which is an empty string
     * if absent. If decoding fails or returns null, the intent has no extras.
     */
    protected Intent getExtrsIntent(String result) {

        Intent intent = new Intent();
        JSONObject jo;
        try {
            jo = JSONParser.decodeResp(result, this);
            if (jo != null)
                intent.putExtra("edconstants.extra.what", jo.optString("code"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return intent;
    }

    private boolean isVisible;
    private DialogUtils.ChargeDialogInfo chargeDialogInfo;

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        isVisible = true;
        // Analytics page tracking is paired: started here and ended in onPause.
        TCAgent.onPageStart(this, "CD_0010_page");
    }

    @Override
    protected void onPause() {
        super.onPause();
        // A global broadcast is sent on every pause, not only when the scanner closes.
        sendBroadcast(new Intent("com.alterex.edgle.action.charge_end.one"));
        MobclickAgent.onPause(this);
        isVisible = false;
        TCAgent.onPageEnd(this, "CD_0010_page");
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dropping queued messages stops startHelpAct from running after the activity is gone.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        if (refrshShieled != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(refrshShieled);
        }
        // Detaches the camera-permission dialog callback so DialogUtils no longer holds it.
        if (chargeDialogInfo != null) {
            DialogUtils.removeChargeDialogInfoListener(chargeDialogInfo);
        }
    }

    @Override
    public void startChargeOrder() {
        // Company accounts never open the charge order list from here.
        if (!company) {
            bundle = new Bundle();
            bundle.putString("flags", "scancharge");
            bundle.putString("bike_pile", "scancharge");
            UIUtils.startActivity(this, ChargeOrderActivity.class, true, bundle);
        }
    }

    /**
     * Shared between showDialog's callback and startChargeOrder; each fills it right before
     * starting ChargeOrderActivity.
     */
    private Bundle bundle;

    /**
     * Blurs with RenderScript into a new ARGB_8888 bitmap of the same size. The radius of 25 is
     * the largest ScriptIntrinsicBlur accepts. The input bitmap is recycled, so callers must not
     * use it afterwards.
     */
    private Bitmap blurBitmap(Bitmap bitmap, Context context) {
        Bitmap outBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        RenderScript renderScript = RenderScript.create(context);
        ScriptIntrinsicBlur scriptIntrinsicBlur = ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript));
        Allocation allocationIn = Allocation.createFromBitmap(renderScript, bitmap);
        Allocation allocationOut = Allocation.createFromBitmap(renderScript, outBitmap);
        scriptIntrinsicBlur.setRadius(25f);
        scriptIntrinsicBlur.setInput(allocationIn);
        scriptIntrinsicBlur.forEach(allocationOut);
        allocationOut.copyTo(outBitmap);
        bitmap.recycle();
        renderScript.destroy();
        return outBitmap;
    }

    private Bitmap ratio(Bitmap image, float pixelW, float pixelH) {
        BitmapFactory.Options newOpts = new BitmapFactory.Options();
        newOpts.inJustDecodeBounds = true;
        newOpts.inPreferredConfig = Bitmap.Config.RGB_565;
        newOpts.inJustDecodeBounds = false;
        int w = newOpts.outWidth;
        int h = newOpts.outHeight;
        float ww = pixelW;
        float hh = pixelH;
        int be = 1;
        if (w > h && w > ww) {
            be = (int) (newOpts.outWidth / ww);
        } else if (w < h && h > hh) {
            be = (int) (newOpts.outHeight / hh);
        }
        if (be <= 0)
            be = 1;
        newOpts.inSampleSize = be;
        return image;
    }

    /**
     * Sets every pixel's alpha to number percent of 255 and keeps its RGB. With 90 the alpha
     * becomes 90 * 255 / 100 = 229 (0xE5) after integer division, so 0xFF336699 becomes
     * 0xE5336699. The result is a new bitmap.
     */
    private Bitmap getTransparentBitmap(Bitmap sourceImg, int number) {

        int[] argb = new int[sourceImg.getWidth() * sourceImg.getHeight()];
        sourceImg.getPixels(argb, 0, sourceImg.getWidth(), 0, 0, sourceImg.getWidth(), sourceImg
                .getHeight());
        number = number * 255 / 100;
        for (int y = 0; y < argb.length; y++) {
            argb[y] = (number << 24) | (argb[y] & 0x00FFFFFF);
        }
        sourceImg = Bitmap.createBitmap(argb, sourceImg.getWidth(), sourceImg.getHeight(), Bitmap.Config.ARGB_8888);
        return sourceImg;
    }


    @Override
    public void initNumber() {
        super.initNumber();
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.timg);
        // The drawable is passed through ratio, faded to 90 percent opacity and blurred. Each step
        // passes its bitmap on, and blurBitmap recycles the faded copy.
        Bitmap tranBmp = getTransparentBitmap(ratio(bitmap, 120f, 240f), 90);
        Bitmap blurBitmap = blurBitmap(tranBmp, this);
        rl_five.setBackground(ImageUtils.bitmapToDrawable(blurBitmap));

    }
}
