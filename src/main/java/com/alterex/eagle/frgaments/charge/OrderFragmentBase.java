/*
 * Drives the payment and charge-start steps for a charging order inside a fragment. On attach it
 * builds a password pad and a shared extras bundle. startPayTask posts a wallet payment for the
 * order, and the reply either opens the pad, reports success, or goes to showDialog, whose button
 * callbacks map server codes to starting a charge, forcing a stop, recharging the account,
 * resetting the password or closing the screen. A Handler polls with messages 100 and 101 and
 * counts charge seconds, and showDialog ends any polling. setOrder must be given an order, and
 * fl_charge_endpop must be non-null before any pay or dialog path runs.
 */
package com.alterex.eagle.frgaments.charge;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;

import com.google.gson.Gson;
import com.alterex.eagle.PageViewURL;
import com.alterex.eagle.R;
import com.alterex.eagle.base.NewBaseFragment;
import com.pelnodor.utils.ErrorType;
import com.alterex.eagle.http.task.DjHttpRespHandler;
import com.alterex.eagle.http.task.TaskMgr;
import com.alterex.eagle.model.ChargeOrders;
import com.alterex.eagle.model.DialogContent;
import com.alterex.eagle.personal.AccountRechargeActivity;
import com.alterex.eagle.personal.pay.FindPayPwdAct;
import com.alterex.eagle.personal.scancharge.AppointmentChargeActivity;
import com.alterex.eagle.personal.scancharge.BaseOrderAct;
import com.alterex.eagle.personal.scancharge.ChargeEndActivity;
import com.alterex.eagle.personal.scancharge.ChargeOrderActivity;
import com.alterex.eagle.personal.scancharge.ChargeStyleActivity;
import com.alterex.eagle.personal.scancharge.OverstoryActivity;
import com.alterex.eagle.tools.DialogUtils;
import com.alterex.eagle.tools.JSONUtils;
import com.alterex.eagle.tools.StringUtils;
import com.alterex.eagle.tools.UIHelper;
import com.alterex.eagle.tools.UIUtils;
import com.alterex.eagle.tools.ViewUtils;
import com.alterex.eagle.view.FontsTextView;
import com.alterex.eagle.view.PayPasswordView;
import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shared base for order fragments. Subclasses override the paySuccess and getDestActClazz hooks
 * and reuse the dialog routing built on the fields below.
 */
public class OrderFragmentBase extends NewBaseFragment {
    /**
     * Content of the dialog built by showEndDialog; it is replaced on every call.
     */
    private DialogContent dialog;
    /**
     * Dismissed, when non-null, just before the end-of-charge screen opens.
     */
    private AlertDialog alertDialog;
    /**
     * Host activity captured in onAttach. It is used to build intents and dialogs and to finish
     * the screen from dialog buttons.
     */
    protected Activity mBaseAct;
    protected  AlertDialog dialogPromptly;
    protected View mLoading;
    private View loading;
    /**
     * Password pad created in initPwdView. It is shown by placing it inside fl_charge_endpop.
     */
    protected PayPasswordView payPwdView;
    /**
     * One bundle reused for every launch of OverstoryActivity. Keys accumulate across calls, so a
     * flag such as IsEndTask or IsCheckState, once put, still rides along on later charge starts
     * from this fragment.
     */
    protected Bundle overstoryBundle;
    protected Intent intent;
    /**
     * Order set through setOrder. Its order number, id and shield feed the payment request, the
     * end screen and the pay prompt, while the separate field order is what is sent as the charge
     * extra.
     */
    protected ChargeOrders.ChargeOrder mOrder;
    protected Bundle bundle;
    /**
     * Full-screen layout params created together with the loading view and reused with it.
     */
    private FrameLayout.LayoutParams flLayout;
    /**
     * Overlay container that hosts either the password pad or the loading view, one at a time,
     * since each path clears it first.
     */
    protected FrameLayout fl_charge_endpop;
    private RequestParams params;
    protected View listBottom,listBottomBlank;
    protected ChargeOrders.ChargeOrder.PileInfo pileInfo;
    protected  String mPwd;
    /**
     * Sent as the "SID" extra. The charging-dialog buttons reset it to 1.
     */
    public int SID=1;
    /**
     * Message what-code for the per-second charge counter. The value 1000 is a code, not a delay;
     * the delay is the separate literal 1000 ms in the handler.
     */
    protected  final int CHARGE_SIXTY_SECOND = 1000;
    /**
     * Seconds counted by the handler. showEndDialog treats 60 or less as too short a charge.
     */
    protected long CHARGING_CURR_TIME = 0;
    /**
     * Empty order created in onAttach and passed to OverstoryActivity as
     * "edconstants.extra.charge".
     */
    protected  ChargeOrders.ChargeOrder order = null;
    /**
     * Passed as CLEAR_STOP_ONTIME: 1 from the "former" button and 0 from the "stop" button of the
     * charging dialog.
     */
    protected int clear_stop_ontime;
    /**
     * Decides, after a password is confirmed, between launching the charge screen and posting the
     * payment.
     */
    public boolean isOnTime;
    private DialogUtils.ChargeDialogInfo chargeDialogInfo;
    /**
     * 轮询次数
     */
    private int postCount;
    /**
     * Copied into the "FLAG" extra. Every write to it in this class sets false.
     */
    private boolean flag;
    /**
     * mBaseAct is taken before super.onAttach. initOverstory runs before initPwdView, so both the
     * bundle and the pad exist before any payment reply arrives. At this point mPwd is still null,
     * so the first "PWD" entry is null until startCharge overwrites it.
     */
    @Override
    public void onAttach(Context context) {
        mBaseAct = getActivity();
        order  =new ChargeOrders.ChargeOrder();
        super.onAttach(context);

        listBottom=UIUtils.inflate(R.layout.list_bottom);
        listBottomBlank=UIUtils.inflate(R.layout.list_bottom_blank);
        initOverstory();
        initPwdView();
    }

    /**
     * Climbs the parent chain until a fragment with no parent is found. Precondition: this
     * fragment is nested in at least one parent fragment.
     */
    protected Fragment getRootFragment(){
        Fragment f = getParentFragment();
        while (f.getParentFragment() != null){
            f = f.getParentFragment();
        }
        return f;
    }

    private void initOverstory() {
        overstoryBundle=new Bundle();
        overstoryBundle.putString("PWD", mPwd);
    }

    /**
     * Clears every pending message, which stops both the polling ticks and the second counter.
     * Nothing here restarts them on resume.
     */
    @Override
    public void onPause() {
        if (handler!=null) {
            handler.removeCallbacksAndMessages(null);
        }
        super.onPause();
    }

    /**
     * The pad subclass stores the entered password and, after a one-second delay, either starts
     * the charge (on-time mode, hiding the pad first) or posts the payment with that password. Its
     * hidePopView also hides the overlay, so closing the pad never leaves an empty overlay
     * visible.
     */
    private void initPwdView() {
        payPwdView=new PayPasswordView(mBaseAct ){
            @Override
            public void onConfirm(String pwd) {
                super.onConfirm(pwd);
                mPwd=pwd;
                // Runs on the UI thread after 1000 ms. The pad stays up during the wait, and in
                // the payment branch until the reply calls loaded.
                postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        if(isOnTime){
                            hidePopView();
                            startCharge();
                        }else{
                            startPayTask(mPwd);

                        }

                    }
                }, 1000);
            }

            @Override
            public void hidePopView() {
                super.hidePopView();
                fl_charge_endpop.setVisibility(View.GONE);
            }

        };
        // The pad receives a bundle whose what value is 10.
        payPwdView.setBundle(createBundle());
    }

    /**
     * Writes the password, the order, FLAG false, SID, CLEAR_STOP_ONTIME and IsOnTime true into
     * the shared bundle. It then opens OverstoryActivity with request code 1102. Keys set earlier
     * by other paths remain in the bundle.
     */
    public void startCharge() {
        overstoryBundle.putString("PWD", mPwd);
        overstoryBundle.putSerializable("edconstants.extra.charge",order);
        overstoryBundle.putBoolean("FLAG", false);
        overstoryBundle.putInt("SID", SID);
        overstoryBundle.putInt("CLEAR_STOP_ONTIME",clear_stop_ontime);
        overstoryBundle.putBoolean("IsOnTime",true);
        intent = new Intent(mBaseAct, OverstoryActivity.class);
        intent.putExtras(overstoryBundle);
        startActivityForResult(intent,1102);
    }

    private Bundle createBundle() {
        Bundle bundle = new Bundle();
        bundle.putInt("edconstants.extra.what", 10);
        return bundle;
    }

    /**
     * Posts the order number with payment type wallet. A password is added only when pwd is
     * non-empty, and its value is read from mPwd rather than pwd. Example: showPayDialog calls
     * this with "", so no password is sent. A reply with code 536 opens the pad, and confirming
     * there sets mPwd and calls this again with it.
     */
    protected  void  startPayTask(String pwd) {
        params=new RequestParams();
        params.put("order_num", mOrder.order.number);
        params.put("payment_type","wallet");
        if(!StringUtils.isEmpty(pwd)){
            params.put("password", mPwd);
        }
        TaskMgr.doPost(mBaseAct, PageViewURL.PAY_CHARGE_ORDER, params,
                new DjHttpRespHandler(false) {
                    @Override
                    public void onSuccess(String result) {
                        // Tells the pad whether this request carried a password: true for a
                        // non-empty pwd, false otherwise.
                        payPwdView.loaded(StringUtils.isEmpty(pwd)?false:true);
                        try {
                            JSONObject result_json = new JSONObject(result);
                            if (result_json!=null) {
                                // A response carrying "code" other than 536 goes to showDialog before
                                // the other keys are tested. "error" shows a toast, "success" calls
                                // paySuccess, and 536 (the pay password is needed) opens the pad.
                                if(result_json.has("code") && result_json.optInt("code")!=536){
                                    showDialog(result_json.toString());
                                }else if(result_json.has("error")){
                                    UIUtils.showToastSafe(result_json.optString("error"));
                                }else if(result_json.has("success")){
                                    UIUtils.showToastSafe(UIUtils.getString(R.string.order_pay_success));
                                    paySuccess();
                                } else if (result_json.optInt("code")==536) {
                                    showPayView();
                                }else  if(result_json.optInt("code")==551||result_json.optInt("code")==535){
                                    showEndDialog(1,result_json.toString());
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Clears the overlay first, so the pad never sits on top of the loading view.
     */
    protected void showPayView() {
        fl_charge_endpop.removeAllViews();
        fl_charge_endpop.addView(payPwdView);
        fl_charge_endpop.setVisibility(View.VISIBLE);
        payPwdView.showPopView();
    }
    /**
     * Hook run after a reply containing "success"; it does nothing here.
     */
    protected void paySuccess() {
    }

    /**
     * The returned class is stored in UIHelper.SKIP_CLASS before the password-recovery screen
     * opens; it is null here.
     */
    @SuppressWarnings("rawtypes")
    protected Class<? extends BaseOrderAct> getDestActClazz() {
        // 子类实现，找回密码后返回页面
        return null;
    }

    /**
     * what picks the dialog. Case 0 builds a local end-of-charge prompt. Case 1 clears the
     * password, reopens the pad and takes the whole dialog from url parsed as JSON. Any other
     * value shows a timeout notice with url formatted in. Example: with CHARGING_CURR_TIME 45 the
     * dialog carries code 116665 and only a confirm button; with 75 it carries 116666 with both
     * buttons.
     */
    protected void showEndDialog(int what,String url) {
        dialog = new DialogContent();
        switch (what) {
            case 0:
                dialog.title = getString(R.string.tips);
                if (CHARGING_CURR_TIME <= 60) {
                    //本地提示充电时间不足
                    dialog.message = getString(R.string.charge_end_msgs);
                    dialog.right_btn = getString(R.string.confirm);
                    // 116665 and 116666 are local codes, so the shared button listener can tell
                    // these prompts apart from server codes.
                    dialog.code=116665;
                } else {
                    dialog.message = getString(R.string.charge_end_msg);
                    dialog.right_btn = getString(R.string.confirm);
                    dialog.left_btn = getString(R.string.charge_end_left);
                    dialog.code=116666;
                }
                break;
            case 1:
                //密码错误
                mPwd="";
                showPayView();
                // The parsed object replaces the DialogContent created above, so the title and
                // buttons come entirely from the JSON.
                dialog=JSONUtils.fromJson(url , DialogContent.class);
                break;
            default:
                dialog.title =getString(R.string.tips);
                // An empty url gives the generic timeout text; otherwise url is inserted into the
                // formatted message.
                dialog.message = StringUtils.isEmpty(url) ? getString(R.string.charge_end_outtime)
                        : String.format(getString(R.string.charge_end_outtime_code),url);
                dialog.right_btn = getString(R.string.charge_end_again);
                dialog.left_btn = getString(R.string.charge_end_late);
                break;

        }
        // The listener receives the dialog's code when a button is pressed. The left button mostly
        // dismisses, retries the charge or reopens the pad. The right button finishes, starts or
        // ends the charge, or routes to recharge or password recovery.
        chargeDialogInfo = new  DialogUtils.ChargeDialogInfo(){
            @Override
            public void leftResultCode(int code) {
                switch (code) {
                    case 200:
                        mBaseAct.finish();
                        break;

                    case 555:
                    case 116665:
                        break;
                    case 553:
                    case 543:
                    case 523:
                        break;
                    case 537:
                    case 515:
                    case 509:
                        break;
                    // For 511 and 513 the left button retries the charge with FLAG false.
                    case 511:
                    case 513:

                       flag=false;
                       overstoryBundle.putBoolean("FLAG", flag);
                        startCharge();
                        break;
                    case 551:
                    case 535:
                    case 534:
                        mPwd="";
                        showPayView();
                        break;
                    case 545:
                        mPwd="";
                        showPayView();
                        break;
                    case 116666:

                        break;
                    default:
                        // Codes with no case close both the pad and the overlay.
                        payPwdView.hidePopView();
                        fl_charge_endpop.setVisibility(View.GONE);
                        break;

                }
            }

            @Override
            public void rightResultCode(int code) {
                switch (code){
                    case 555:
                        mBaseAct.finish();
                        break;
                    // Ending the charge sets IsEndTask in the shared bundle, where it stays for
                    // later launches.
                    case 116666:
                        overstoryBundle.putSerializable("edconstants.extra.charge",order);
                        overstoryBundle.putBoolean("IsEndTask",true);
                        Intent intent = new Intent(mBaseAct, OverstoryActivity.class);
                        intent.putExtras(overstoryBundle);
                        startActivityForResult(intent,1102);
                        break;
                    case 200:
                    case 553:
                    case 523:
                        // For 200, 553 and 523, IsCheckState is set before the charge screen
                        // opens.
                        flag=false;
                        overstoryBundle.putBoolean("FLAG", flag);
                        overstoryBundle.putBoolean("IsCheckState",true);
                        startCharge();
                        break;

                    case 222:
                    case 515:
                        flag=false;
                        overstoryBundle.putBoolean("FLAG", flag);
                        startCharge();
                        break;
                    case 509:
                    case 511:
                    case 513:
                         // For 509, 511 and 513, recharge opens with ChargeStyleActivity recorded
                         // as the screen to return to.
                         UIHelper.SKIP_CLASS =  ChargeStyleActivity.class;
                        Bundle accountBundle=new Bundle();
                        accountBundle.putBoolean("EXTRA_SELECT_ACCOUNT_RECHARGE",true);
                        UIUtils.startActivityForResult(mBaseAct, AccountRechargeActivity.class, false, accountBundle);

                        break;

                    case 551:
                    case 537:
                    case 535:
                    case 534:
                        mPwd="";
                         // Clears the password, opens recovery with the subclass's return target,
                         // then closes the pad.
                         UIHelper.SKIP_CLASS = getDestActClazz();
                        UIUtils.startActivity(mBaseAct, FindPayPwdAct.class, false, null);
                        payPwdView.hidePopView();
                        break;
                    case 543:
                        // The same recharge flow as above, but it returns to ChargeOrderActivity.
                        UIHelper.SKIP_CLASS =ChargeOrderActivity.class;
                        Bundle accountBundle2=new Bundle();
                        accountBundle2.putBoolean("EXTRA_SELECT_ACCOUNT_RECHARGE",true);
                        UIUtils.startActivityForResult(mBaseAct, AccountRechargeActivity.class, false, accountBundle2);
                        break;

                }
            }


        };
        DialogUtils.showChargeDialog(mBaseAct, dialog,null ,chargeDialogInfo);
    }


    /**
     * Handles a server JSON reply. It stops polling, empties the overlay and registers a listener
     * that DialogUtils fires with the reply's code. The codes match showEndDialog, with some
     * differences: left 116666 finishes the screen, and the right button also handles 444, 520,
     * 620, 5200 and 333. The handler calls it with null once polling runs out.
     */
    protected void showDialog(final  String json) {
        // 停止轮询
        postCount = 0;
        handler.removeCallbacksAndMessages(null);
        fl_charge_endpop.removeAllViews();
        fl_charge_endpop.setVisibility(View.GONE);
        chargeDialogInfo = new  DialogUtils.ChargeDialogInfo(){
            @Override
            public void leftResultCode(int code) {
                switch (code) {
                    case 200:
                        mBaseAct.finish();
                        break;
                    case 555:
                    case 116665:
                        break;
                    case  553:
                    case  543:
                    case  523:
                        break;
                    case 537:
                    case 515:
                    case 509:
                        break;
                    case 511:
                    case 513:
                        flag=false;
                        overstoryBundle.putBoolean("FLAG", flag);
                        startCharge();

                        break;
                    case 551:
                    case 535:
                    case 534:
                        mPwd="";
                        showPayView();
                        break;
                    case 545:
                        mPwd="";
                        showPayView();

                        break;
                    case 116666:
                        mBaseAct.finish();
                        break;
                    default:
                        payPwdView.hidePopView();
                        fl_charge_endpop.setVisibility(View.GONE);
                        break;

                }

            }

            @Override
            public void rightResultCode(int code) {
                switch (code){
                    case 555:
                        mBaseAct.finish();
                        break;
                    case 200:
                    case 553:
                    case 523:
                        flag=false;
                        overstoryBundle.putBoolean("FLAG", flag);
                        overstoryBundle.putBoolean("IsCheckState",true);
                        startCharge();
                        break;

                    case 222:
                    case 515:
                        flag=false;
                        overstoryBundle.putBoolean("FLAG", flag);
                        startCharge();
                        break;
                    case 509:
                    case 511:
                    case 513:
                        UIHelper.SKIP_CLASS =ChargeStyleActivity.class;
                        Bundle accountBundle=new Bundle();
                        accountBundle.putBoolean("EXTRA_SELECT_ACCOUNT_RECHARGE",true);
                        UIUtils.startActivityForResult(mBaseAct, AccountRechargeActivity.class, false, accountBundle);
                        break;

                    case 551:
                    case 537:
                    case 535:
                    case 534:
                        mPwd="";
                        UIHelper.SKIP_CLASS = getDestActClazz();
                        UIUtils.startActivity(mBaseAct, FindPayPwdAct.class, false, null);
                        payPwdView.hidePopView();
                        break;
                    case 543:
                        UIHelper.SKIP_CLASS =ChargeOrderActivity.class;
                        Bundle accountBundle2=new Bundle();
                        accountBundle2.putBoolean("EXTRA_SELECT_ACCOUNT_RECHARGE",true);
                        UIUtils.startActivityForResult(mBaseAct, AccountRechargeActivity.class, false, accountBundle2);
                        break;

                    // 444 opens the end screen for the current order, but only when an order was
                    // set.
                    case 444:
                        if(mOrder!=null){
                            startEndAct(mOrder.id);
                        }
                        break;
                    case 520:
                        // 520 and 620 force a stop with type "start" or "stop". The same json is
                        // passed so that stopCharge can read rid from its more_info.
                        stopCharge("start",json);
                        break;
                    case 5200:
                        getActivity().finish();
                        break;
                    case 620:
                        stopCharge("stop",json);
                        break;
                    case 333:
                        getActivity().finish();
                        break;
                    case 116666:
                        overstoryBundle.putSerializable("edconstants.extra.charge",order);
                        overstoryBundle.putBoolean("IsEndTask",true);
                        Intent intent = new Intent(mBaseAct, OverstoryActivity.class);
                        intent.putExtras(overstoryBundle);
                        startActivityForResult(intent,1102);
                        break;

                }
            }


        };

        DialogUtils.setChargeDialogInfoListener(mBaseAct,json,chargeDialogInfo);
    }

    /**
     * Shows a loading overlay and posts a forced stop. A reply with "code" goes back through
     * showDialog, which can chain into another stop; a reply without one finishes the activity.
     * Network, failure and server errors only remove the loading view.
     */
    private void stopCharge(final String force_type, String json) {
        fl_charge_endpop.removeAllViews();
        // The loading view and its params are built once and reused on every stop request.
        if(loading==null){
            loading = ViewUtils.getLoadingView();
            flLayout =new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
        }
        fl_charge_endpop.addView(loading,flLayout);
        fl_charge_endpop.setVisibility(View.VISIBLE);
        RequestParams params=new RequestParams();
        params.put("force_type",force_type);
        try {
            DialogContent dialogContent;
            Gson gson=new Gson();
            dialogContent=gson.fromJson(json,DialogContent.class);
            String more_info=dialogContent.more_info;
            // rid comes from the dialog's more_info, with mOrder.id as a fallback when it is empty.
            // If parsing fails or more_info is null, the exception is swallowed and the request is
            // sent with only force_type.
            if(more_info.equals("") && mOrder !=null){
                more_info=""+mOrder.id;
            }
            params.put("rid",more_info);
        }catch (Exception e){

        }
        TaskMgr.doPost(mBaseAct, PageViewURL.STOP_CHARGE_FORCE, params, new DjHttpRespHandler(false) {

            @Override
            public void onSuccess(JSONObject result_json) {
                super.onSuccess(result_json);
                fl_charge_endpop.removeView(loading);
                fl_charge_endpop.setVisibility(View.GONE);
                if(result_json.has("code")){
                    showDialog(result_json.toString());
                }else{
                    getActivity().finish();
                }
            }

            @Override
            public void onNetworkError(Context context, ErrorType errorType) {
                super.onNetworkError(context, errorType);
                fl_charge_endpop.removeView(loading);
                fl_charge_endpop.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(Throwable error) {
                super.onFailure(error);
                fl_charge_endpop.removeView(loading);
                fl_charge_endpop.setVisibility(View.GONE);
            }

            @Override
            public void onServerError() {
                super.onServerError();
                fl_charge_endpop.removeView(loading);
                fl_charge_endpop.setVisibility(View.GONE);
            }

        });
    }
    /**
     * One-shot guard shared by both end-screen methods. After the first launch, both become
     * no-ops; nothing here sets it back to true.
     */
    private boolean isJumpEnd=true;
    /**
     * Sets result 10011 on the host, dismisses alertDialog when present and opens
     * ChargeEndActivity with the record id under "chargingrecodeid".
     */
    protected void startEndAct(int recodeId) {
        if(isJumpEnd){
            fl_charge_endpop.setVisibility(View.GONE);
            Bundle bundle=new Bundle();
            bundle.putInt("chargingrecodeid",recodeId);
            mBaseAct.setResult(10011);
            if(alertDialog!=null){
                alertDialog.dismiss();
            }
            UIUtils.startActivityForResult(mBaseAct, ChargeEndActivity.class, false, bundle);
            isJumpEnd=false;
        }

    }
    /**
     * Same as startEndAct, but it also adds COMPANY true to the extras.
     */
    protected void startCompanyEndAct(int recodeId) {
        if(isJumpEnd){
            fl_charge_endpop.setVisibility(View.GONE);
            Bundle bundle=new Bundle();
            bundle.putInt("chargingrecodeid",recodeId);
            mBaseAct.setResult(10011);
            if(alertDialog!=null){
                alertDialog.dismiss();
            }
            bundle.putBoolean("COMPANY",true);
            UIUtils.startActivityForResult(mBaseAct, ChargeEndActivity.class, false, bundle);
            isJumpEnd=false;
        }
    }

    /**
     * Asks the user to confirm payment, with mOrder.order.shield formatted into the message, so
     * mOrder must be set. The left button does nothing; the right one posts the payment without a
     * password.
     */
    public void showPayDialog() {
        DialogContent content = new DialogContent();
        content.message = String.format(getString(R.string.pay_order_content),
                mOrder.order.shield);
        content.title = getString(R.string.tips);
        content.left_btn = getString(R.string.charge_end_left);
        content.right_btn = getString(R.string.confirm);
        chargeDialogInfo = new DialogUtils.ChargeDialogInfo() {
            @Override
            public void leftResultCode(int code) {

            }

            @Override
            public void rightResultCode(int code) {
                startPayTask("");
            }


        };
        DialogUtils.showChargeDialog(mBaseAct, content, null, chargeDialogInfo);
    }

    /**
     *
     * 描述：立即充电时选择何时结束充电.
     */

    protected  void showChargingDialog(){
        // Builds a custom dialog that offers two ways to end an immediate charge. The waiting
        // button is hidden and the confirm button is relabelled to cancel. "former" and "stop"
        // send identical extras except CLEAR_STOP_ONTIME, 1 versus 0.
        AlertDialog.Builder builder = new AlertDialog.Builder(mBaseAct, R.style.progress_dialog);
        View inflate = View.inflate(mBaseAct, R.layout.cancel_dialog, null);
        Button btn_waiting = (Button) inflate.findViewById(R.id.cancel);
        Button btn_former = (Button) inflate.findViewById(R.id.former);
        Button btn_stop = (Button) inflate.findViewById(R.id.stop);
        Button btn_instance = (Button) inflate.findViewById(R.id.confirm);
        btn_former.setVisibility(View.VISIBLE);
        btn_stop.setVisibility(View.VISIBLE);
        btn_waiting.setVisibility(View.GONE);
        btn_instance.setText("取消");
        FontsTextView tv_content = (FontsTextView) inflate.findViewById(R.id.cancel_charge_dialog);
        FontsTextView tv_title = (FontsTextView) inflate.findViewById(R.id.text_title);
        tv_title.setText("立即充电");
        tv_content.setText("您需要什么时候结束充电？");
        btn_former.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When NotAuthClick returns true the launch is skipped, and the dialog is
                // dismissed either way.
                if(!UIHelper.NotAuthClick(v,AppointmentChargeActivity.class,null)){
                    clear_stop_ontime=1;
                    SID=1;
                    overstoryBundle.putSerializable("edconstants.extra.charge",order);
                    overstoryBundle.putString("PWD", mPwd);
                    overstoryBundle.putInt("SID", SID);
                    overstoryBundle.putInt("CLEAR_STOP_ONTIME",clear_stop_ontime);
                    overstoryBundle.putBoolean("IsOnTime",true);
                    overstoryBundle.putBoolean("FLAG", false);
                    intent = new Intent(mBaseAct, OverstoryActivity.class);
                    intent.putExtras(overstoryBundle);
                    startActivityForResult(intent,1102);
                }
                dialogPromptly.dismiss();
            }
        });
        btn_stop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!UIHelper.NotAuthClick(v,AppointmentChargeActivity.class,null)){
                    clear_stop_ontime=0;
                    SID=1;
                    overstoryBundle.putSerializable("edconstants.extra.charge",order);
                    overstoryBundle.putString("PWD", mPwd);
                    overstoryBundle.putInt("SID", SID);
                    overstoryBundle.putInt("CLEAR_STOP_ONTIME",clear_stop_ontime);
                    overstoryBundle.putBoolean("IsOnTime",true);
                    overstoryBundle.putBoolean("FLAG", false);
                    intent = new Intent(mBaseAct, OverstoryActivity.class);
                    intent.putExtras(overstoryBundle);
                    startActivityForResult(intent,1102);
                }
                dialogPromptly.dismiss();
            }
        });

        btn_instance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogPromptly.dismiss();
            }
        });
        // The view is set after show(), since AlertDialog installs its own layout when first
        // created and would replace a view set earlier.
        dialogPromptly = builder.create();
        dialogPromptly.setCanceledOnTouchOutside(false);
        dialogPromptly.show();
        dialogPromptly.setContentView(inflate);
        WindowManager.LayoutParams lp = dialogPromptly.getWindow().getAttributes();
        // Dims the screen behind the dialog to 60 percent; FLAG_DIM_BEHIND below applies it.
        lp.dimAmount = 0.6f;
        dialogPromptly.getWindow().setAttributes(lp);
        dialogPromptly.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }


    /**
     * Clears pending messages and drops the handler, then unregisters the last dialog listener
     * from DialogUtils.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if(handler!=null){
            handler.removeCallbacksAndMessages(null);
            handler=null;
        }
        if(chargeDialogInfo!=null){
            DialogUtils.removeChargeDialogInfoListener(chargeDialogInfo);

        }
    }

    /**
     * Message 100 polls up to 10 one-second ticks and message 101 up to 30 before showing the
     * default dialog. Example: one 100 sent raises postCount to 1, then 2 and so on, and the tenth
     * tick calls showDialog(null). CHARGE_SIXTY_SECOND counts charge seconds instead.
     */
    protected Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 100:
                    postCount++;
                    if (postCount >= 10) {
                        showDialog(null);
                        break;
                    }
                    // showDialog clears all pending messages and resets postCount to 0, and no
                    // next tick is posted after it, so polling stops there.
                    handler.sendEmptyMessageDelayed(100, 1000);
                    break;
                case 101:
                    postCount++;
                    if (postCount >= 30) {
                        showDialog(null);
                        break;
                    }
                    handler.sendEmptyMessageDelayed(101, 1000);
                    break;
                // A non-null obj sets the starting second. Example: starting at 58, ticks give 59,
                // 60 and 61, and the tick that sees 61 stops. That removal clears every message,
                // including any pending 100 or 101 poll.
                case CHARGE_SIXTY_SECOND:
                    if (msg.obj != null) {
                        CHARGING_CURR_TIME = (long) msg.obj;
                    }
                    if (CHARGING_CURR_TIME > 60) {
                        //超过60秒后停止计时
                        removeCallbacksAndMessages(null);
                    } else {
                        CHARGING_CURR_TIME += 1;
                        sendEmptyMessageDelayed(CHARGE_SIXTY_SECOND, 1000);
                    }
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Defaults to 55. Only the accessors below read or change it.
     */
    private int EXTRA_WHAT=55;

    public int getEXTRA_WHAT() {
        return EXTRA_WHAT;
    }

    public void setEXTRA_WHAT(int EXTRA_WHAT) {
        this.EXTRA_WHAT = EXTRA_WHAT;
    }

    public ChargeOrders.ChargeOrder getmOrder() {
        return mOrder;
    }

    /**
     * Must be called before startPayTask, showPayDialog or the 444 and stop paths use the order's
     * number, shield or id.
     */
    public void setOrder(ChargeOrders.ChargeOrder mOrder) {
        this.mOrder = mOrder;
    }

}
