/*
 * Base screen for paying a charge order and answering the server's end-of-charge and payment
 * codes. A PayPasswordView shown inside fl_charge_endpop collects the password, and its confirm
 * either opens OverstoryActivity (isOnTime) or posts the payment through startPayTask. Response
 * codes are routed to showEndDialog or showDialog, whose button callbacks map each result code to
 * a navigation step, a forced start/stop request or a finish. The handler runs two polling
 * countdowns and a per-second charging clock whose value changes the end dialog. Subclasses supply
 * paySuccess and getDestActClazz, and must set fl_charge_endpop and the two order fields, because
 * the methods here use them without null checks.
 */
package com.alterex.eagle.personal.scancharge;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.google.gson.Gson;
import com.alterex.eagle.PageViewURL;
import com.alterex.eagle.R;
import com.alterex.eagle.base.BaseActivity;
import com.pelnodor.utils.ErrorType;
import com.alterex.eagle.http.task.DjHttpRespHandler;
import com.alterex.eagle.http.task.TaskMgr;
import com.alterex.eagle.model.ChargeOrders;
import com.alterex.eagle.model.DialogContent;
import com.alterex.eagle.personal.AccountRechargeActivity;
import com.alterex.eagle.personal.pay.FindPayPwdAct;
import com.alterex.eagle.tools.DialogUtils;
import com.alterex.eagle.tools.JSONUtils;
import com.alterex.eagle.tools.SPUtils;
import com.alterex.eagle.tools.StringUtils;
import com.alterex.eagle.tools.UIHelper;
import com.alterex.eagle.tools.UIUtils;
import com.alterex.eagle.tools.ViewUtils;
import com.alterex.eagle.view.LoadingPage;
import com.alterex.eagle.view.PayPasswordView;
import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p/>
 * Description: 支付 支付
 */
public abstract class BaseOrderAct extends BaseActivity {

    private AlertDialog alertDialog;
    /**
     * Cleared by the 222 right-button branch of showDialog before it is written into
     * overstoryBundle.
     */
    public boolean flag = false;
    /**
     * Seeded in initView from the stored "TempPassWord" value and passed on as "PWD"; the 535/551
     * branches of showDialog blank it.
     */
    public String pwd;
    public int clear_stop_ontime;
    public String parkname;
    public ChargeOrders.ChargeOrder.PileInfo pileInfo;
    public boolean isOnTime;
    private boolean isJumpEnd = true;
    /**
     * One bundle shared by every OverstoryActivity launch, so keys put by earlier branches stay in
     * it for later launches.
     */
    public Bundle overstoryBundle;
    /**
     * Sent as "SID" with each OverstoryActivity launch; it stays 1 unless a subclass changes it.
     */
    public int SID = 1;
    /**
     * Request-code extra for ChargeEndActivity, read through getEXTRA_WHAT; it stays 55 unless
     * setEXTRA_WHAT changes it.
     */
    private int EXTRA_WHAT = 55;
    public Bundle bundle;
    protected RequestParams params;
    protected PayPasswordView payPwdView;

    /**
     * 弹出dialog 信息
     */
    private DialogContent dialog;
    /**
     * Order being paid: startPayTask and showPayDialog read it, and only setOrder assigns it, so
     * it has to be set before either runs.
     */
    private ChargeOrders.ChargeOrder mOrder;
    /**
     * Order handed to OverstoryActivity, ChargingNewActivity and the forced-stop fallback; it is a
     * separate field from mOrder.
     */
    public ChargeOrders.ChargeOrder order;
    /**
     * Password typed in the pay view; startPayTask sends this value, not its own argument.
     */
    protected String mPwd;

    /**
     * 充电dialog信息
     */
    private DialogCharge dialogCharge;
    protected FrameLayout fl_charge_endpop;
    private DialogUtils.ChargeDialogInfo chargeDialogInfo;

    /**
     * Progress view built once by stopCharge and reused on later calls.
     */
    private View loading;
    private FrameLayout.LayoutParams flLayout;

    @Override
    protected LoadingPage.LoadResult load() {
        // Reports success at once; this screen does no loading of its own at this step.
        return LoadingPage.LoadResult.SUCCEED;
    }

    @Override
    public int getLayout() {
        return 0;
    }

    @Override
    public View initView(View mLoadedView) {
        // The current pwd is the default, so it is kept when nothing is stored under the key.
        pwd = SPUtils.getString("TempPassWord", pwd);
        overstoryBundle = new Bundle();
        overstoryBundle.putString("PWD", pwd);
        payPwdView = new PayPasswordView(this) {

            @Override
            public void onConfirm(String payPwd) {
                super.onConfirm(payPwd);
                mPwd = payPwd;
                // After a one-second delay, on-time orders go to OverstoryActivity with the
                // collected settings, and any other order posts the payment with the typed
                // password.
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (isOnTime) {
                            hidePopView();
                            overstoryBundle.putSerializable("edconstants.extra.charge", order);
                            overstoryBundle.putBoolean("FLAG", false);
                            overstoryBundle.putInt("SID", SID);
                            overstoryBundle.putInt("CLEAR_STOP_ONTIME", clear_stop_ontime);
                            overstoryBundle.putBoolean("IsOnTime", true);
                            UIUtils.startActivityForResult(mBaseAct, OverstoryActivity.class,
                                    false, overstoryBundle);
                        } else {
                            startPayTask(mPwd);
                        }
                    }
                }, 1000);

            }

            @Override
            public void hidePopView() {
                super.hidePopView();
                // Hiding the pop view also hides its host frame, so no empty overlay is left
                // behind.
                fl_charge_endpop.setVisibility(View.GONE);
            }

        };
        // Every pay view gets an "edconstants.extra.what" of 10 from createBundle.
        payPwdView.setBundle(createBundle());
        return mLoadedView;
    }

    /**
     * 显示结束充电或支付密码相关的dialog
     */
    protected void showEndDialog(int responseCode, String content) {
        dialog = new DialogContent();
        switch (responseCode) {
            case 0:
                dialog.title = getString(R.string.tips);
                // For example, at 45 ticks the prompt has only a confirm button and code 551,
                // whose left callback does nothing; at 61 ticks it also has a left button and code
                // 545.
                if (CHARGING_CURR_TIME <= 60) {
                    dialog.message = getString(R.string.charge_end_msgs);
                    dialog.right_btn = getString(R.string.confirm);
                    dialog.code = 551;
                } else {
                    dialog.message = getString(R.string.charge_end_msg);
                    dialog.right_btn = getString(R.string.confirm);
                    dialog.left_btn = getString(R.string.charge_end_left);
                    dialog.code = 545;
                }
                break;
            case 1:
                mPwd = "";
                showPayView();
                // Replaces the dialog built above, so the server's title, buttons and code are
                // what gets shown.
                dialog = JSONUtils.fromJson(content, DialogContent.class);
                break;
            default:
                dialog.title = getString(R.string.tips);
                // A blank content gives the plain timeout text; otherwise content is formatted
                // into the message as an error code.
                dialog.message = StringUtils.isEmpty(content) ? getString(R.string.charge_end_outtime) : String
                        .format(getString(R.string.charge_end_outtime_code), content);

                dialog.right_btn = getString(R.string.charge_end_again);
                dialog.left_btn = getString(R.string.charge_end_late);
                break;
        }
        chargeDialogInfo = new DialogUtils.ChargeDialogInfo() {

            @Override
            public void leftResultCode(int resultCode) {
                switch (resultCode) {
                    case 535:
                        mPwd = "";
                        showPayView();
                        break;
                    case 551:
                        break;
                    default:
                        fl_charge_endpop.setVisibility(View.GONE);
                        break;
                }
            }

            @Override
            public void rightResultCode(int resultCode) {
                switch (resultCode) {
                    case 535:
                        mPwd = "";
                        // Recovery screens read SKIP_CLASS to know which subclass screen to come
                        // back to.
                        UIHelper.SKIP_CLASS = getDestActClazz();
                        UIUtils.startActivity(mBaseAct, FindPayPwdAct.class, false, null);
                        payPwdView.hidePopView();
                        break;
                    case 545:
                        overstoryBundle.setClassLoader(Thread.currentThread().getContextClassLoader());
                        overstoryBundle.putSerializable("edconstants.extra.charge", order);
                        overstoryBundle.putBoolean("IsEndTask", true);
                        Intent intent = new Intent(mBaseAct, OverstoryActivity.class);
                        intent.putExtras(overstoryBundle);
                        startActivityForResult(intent, 1102);
                        break;
                    default:
                        break;
                }
            }
        };
        DialogUtils.showChargeDialog(mBaseAct, dialog, null, chargeDialogInfo);
    }

    /**
     * <p>
     * Description:显示确认支付dialog
     */
    public void showPayDialog() {
        DialogContent dialog = new DialogContent();
        dialog.message = String.format(getString(R.string.pay_order_content), mOrder.order.shield);
        dialog.title = getString(R.string.tips);
        dialog.left_btn = getString(R.string.charge_end_left);
        dialog.right_btn = getString(R.string.confirm);
        chargeDialogInfo = new DialogUtils.ChargeDialogInfo() {

            @Override
            public void rightResultCode(int resultCode) {
                // An empty string leaves the password out of the request.
                startPayTask("");
            }

            @Override
            public void leftResultCode(int resultCode) {
            }
        };
        DialogUtils.showChargeDialog(mBaseAct, dialog, null, chargeDialogInfo);
    }

    private void showErrorPayDialog(JSONObject jsonObject) {
        // Error replies go through the same code-driven dialog as the forced-stop replies.
        showDialog(jsonObject.toString());
    }

    /**
     * @param pwd 支付密码
     */
    protected void startPayTask(final String pwd) {
        params = new RequestParams();
        params.put("order_num", mOrder.order.number);
        params.put("payment_type", "wallet");
        if (!StringUtils.isEmpty(pwd)) {
            params.put("password", mPwd);
        }

        TaskMgr.doPost(this, PageViewURL.PAY_CHARGE_ORDER, params, new DjHttpRespHandler(false) {
            @Override
            public void onSuccess(String content) {
                // The pay view is told whether this attempt used a password, so password and
                // no-password payments both end its loading state.
                payPwdView.loaded(!StringUtils.isEmpty(pwd));

                try {
                    JSONObject jo = new JSONObject(content);
                    if (jo != null) {
                        if (jo.has("error")) {
                            showErrorPayDialog(jo);
                        } else if (jo.has("success")) {
                            UIUtils.showToastSafe("支付成功");
                            paySuccess();
                        } else if (jo.optInt("code") == 536) {
                            // Code 536 reopens the password entry.
                            showPayView();
                        }else if (jo.optInt("code") == 551
                                || jo.optInt("code") == 535) {
                            // Password problems (551, 535) show the server's dialog JSON through
                            // the code-1 path, which also clears mPwd.
                            showEndDialog(1, jo.toString());
                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

        });
    }

    /**
     * 支付成功后回调
     */
    protected abstract void paySuccess();

    /**
     * 弹出支付密码输入界面
     */
    protected void showPayView() {
        // Any earlier child, such as the loading view, is removed so the frame holds only the
        // password view.
        fl_charge_endpop.removeAllViews();
        fl_charge_endpop.addView(payPwdView);
        fl_charge_endpop.setVisibility(View.VISIBLE);
        payPwdView.showPopView();
    }

    /**
     * 跳转对应的充电界面类
     */
    protected void goCharging() {
        fl_charge_endpop.setVisibility(View.GONE);
        isOnTime = false;
        Bundle bundle = new Bundle();
        // The charging screen needs a station, so the pile picked here is used when the order came
        // without one.
        if (order.charging_station == null && pileInfo != null) {
            order.charging_station = pileInfo;
        }
        bundle.putSerializable("edconstants.extra.charge", order);
        bundle.putBoolean("isCall", isCall);
        UIUtils.startActivity(mBaseAct, ChargingNewActivity.class, true, bundle);
        finishItSelf();
    }

    /**
     * Shows a dialog built from the info JSON and maps its button codes. Left codes 100, 200, 503
     * and 517 through 523 finish; 511/513 open OverstoryActivity in timing mode 1; 535/551 reopen
     * the pay view. Right codes check state (100, 200, 523), retry on time (222), go to recharge
     * (509, 511, 513), go to password recovery (535, 551) or force a start (520) or stop (620)
     * with the same info.
     */
    protected void showDialog(final String info) {
        // Zeroing the counter and clearing pending messages stops both polling countdowns so they
        // cannot fire this dialog again; it also clears the charging clock.
        postCount = 0;
        handler.removeCallbacksAndMessages(null);
        fl_charge_endpop.removeAllViews();
        fl_charge_endpop.setVisibility(View.GONE);
        chargeDialogInfo = new DialogUtils.ChargeDialogInfo() {

            @Override
            public void leftResultCode(int resultCode) {
                switch (resultCode) {
                    case 100:
                    case 200:
                    case 503:
                    case 517:
                    case 519:
                    case 521:
                    case 523:
                        finishItSelf();
                        break;
                    case 511:
                    case 513:
                        overstoryBundle.putSerializable("edconstants.extra.charge", order);
                        overstoryBundle.putBoolean("FLAG", true);
                        overstoryBundle.putBoolean("FLAG", false);
                        overstoryBundle.putInt("SID", SID);
                        overstoryBundle.putInt("CLEAR_STOP_ONTIME", clear_stop_ontime);
                        overstoryBundle.putInt("timing_mode", 1);
                        overstoryBundle.putBoolean("IsOnTime", true);
                        UIUtils.startActivityForResult(mBaseAct, OverstoryActivity.class,
                                false, overstoryBundle);
                        break;
                    case 535:
                    case 551:
                        pwd = "";
                        showPayView();
                        break;
                    default:
                        // Any other left code only closes the password pop view.
                        payPwdView.hidePopView();
                        break;
                }
            }

            @Override
            public void rightResultCode(int resultCode) {
                switch (resultCode) {
                    case 100:
                    case 200:
                    case 523:
                        overstoryBundle.putBoolean("IsCheckState", true);
                        overstoryBundle.putString("PWD", pwd);
                        overstoryBundle.putInt("SID", SID);
                        overstoryBundle.putInt("CLEAR_STOP_ONTIME", clear_stop_ontime);
                        UIUtils.startActivityForResult(mBaseAct, OverstoryActivity.class,
                                false, overstoryBundle);
                        break;
                    case 333:
                        finish();
                        break;
                    case 535:
                    case 551:
                        pwd = "";
                        UIHelper.SKIP_CLASS = getDestActClazz();
                        UIUtils.startActivity(mBaseAct, FindPayPwdAct.class, false, null);
                        payPwdView.hidePopView();
                        break;

                    case 222:
                        flag = false;
                        overstoryBundle.putSerializable("edconstants.extra.charge", order);
                        overstoryBundle.putBoolean("FLAG", flag);
                        overstoryBundle.putBoolean("FLAG", false);
                        overstoryBundle.putInt("SID", SID);
                        overstoryBundle.putInt("CLEAR_STOP_ONTIME", clear_stop_ontime);
                        overstoryBundle.putBoolean("IsOnTime", true);
                        UIUtils.startActivityForResult(mBaseAct, OverstoryActivity.class,
                                false, overstoryBundle);
                        break;

                    case 505:
                        bundle = new Bundle();
                        bundle.putString("flags", "chargestyle");
                        UIUtils.startActivity(mBaseAct, ChargeOrderActivity.class, false, bundle);
                        break;

                    case 520:
                        stopCharge("start", info);
                        break;

                    case 620:
                        stopCharge("stop", info);
                        break;

                    case 509:
                    case 511:
                    case 513:
                        // After a recharge the recovery flow goes back to
                        // AppointmentChargeActivity, whichever subclass is showing.
                        UIHelper.SKIP_CLASS = AppointmentChargeActivity.class;
                        Bundle bundleorder = new Bundle();
                        bundleorder.putBoolean("EXTRA_SELECT_ACCOUNT_RECHARGE", true);
                        UIUtils.startActivityForResult(mBaseAct, AccountRechargeActivity.class, false, bundleorder);
                        break;
                    case 5200:
                        finishItSelf();
                        break;
                }
            }

        };
        // The listener stays registered until onDestroy removes the last chargeDialogInfo.
        DialogUtils.setChargeDialogInfoListener(mBaseAct, info, chargeDialogInfo);
    }

    /** 找回支付密码后返回的界面 */
    public abstract Class<? extends BaseOrderAct> getDestActClazz();

    /**
     * <p>
     * Description: 请求强制开始或停止充电，返回code时通过dialog展示
     */
    private void stopCharge(String type, String info) {
        fl_charge_endpop.removeAllViews();
        if (loading == null) {
            loading = ViewUtils.getLoadingView();
            flLayout = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        }
        fl_charge_endpop.addView(loading, flLayout);
        fl_charge_endpop.setVisibility(View.VISIBLE);
        RequestParams params = new RequestParams();
        params.put("force_type", type);
        try {
            String rid = new Gson().fromJson(info, DialogContent.class).more_info;
            // With more_info "" and order id 42, the rid sent is "42".
            if (rid.equals("") && order != null) {
                rid = order.id + "";
            }
            params.put("rid", rid);
        } catch (Exception e) {
        }
        TaskMgr.doPost(mBaseAct, PageViewURL.STOP_CHARGE_FORCE, params, new DjHttpRespHandler(false) {

            @Override
            public void onSuccess(JSONObject result) {
                super.onSuccess(result);
                fl_charge_endpop.removeView(loading);
                fl_charge_endpop.setVisibility(View.GONE);
                // A reply carrying a code is shown again through showDialog, which can lead back
                // here; a reply without one closes the screen.
                if (result.has("code")) {
                    showDialog(result.toString());
                } else {
                    finish();
                }
            }

            @Override
            public void onNetworkError(Context context, ErrorType errorType) {
                super.onNetworkError(context, errorType);
                // Network, failure and server errors only drop the loading overlay, leaving the
                // user on this screen.
                fl_charge_endpop.removeView(loading);
                fl_charge_endpop.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(Throwable e) {
                super.onFailure(e);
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

    private Bundle createBundle() {
        Bundle bundle = new Bundle();
        bundle.putInt("edconstants.extra.what", 10);
        return bundle;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean flag = false;
        switch (ev.getAction()) {
            case MotionEvent.ACTION_UP:
                if (payPwdView != null) {
                    if (payPwdView.isShow() && payPwdView.dispatchTouchEvent(ev)) {
                        flag = true;
                        break;
                    }
                }
            default:
                flag = super.dispatchTouchEvent(ev);
                break;
        }

        return flag;
    }

    @Override
    protected void onPause() {
        // Pending ticks are dropped when the screen leaves the foreground, and they are not
        // restarted on resume.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        super.onPause();
    }

    /**
     * Opens ChargeEndActivity with the record id and request code getEXTRA_WHAT, after setting
     * result 10011 and dismissing alertDialog; isJumpEnd allows this only once per instance.
     */
    protected void startEndAct(int id) {
        if (isJumpEnd) {
            fl_charge_endpop.setVisibility(View.GONE);
            Bundle bundle = new Bundle();
            bundle.putInt("chargingrecodeid", id);
            bundle.putInt("edconstants.extra.what", getEXTRA_WHAT());
            setResult(10011);
            bundle.putBoolean("isCall", isCall);
            if (alertDialog != null) {
                alertDialog.dismiss();
            }
            UIUtils.startActivityForResult(mBaseAct, ChargeEndActivity.class, false, bundle);
            isJumpEnd = false;
        }
    }

    /**
     * Same one-time jump as startEndAct, but it also passes COMPANY=true; both methods share
     * isJumpEnd, so whichever runs first blocks the other.
     */
    protected void startCompanyEndAct(int id) {
        if (isJumpEnd) {
            fl_charge_endpop.setVisibility(View.GONE);
            Bundle bundle = new Bundle();
            bundle.putInt("chargingrecodeid", id);
            bundle.putInt("edconstants.extra.what", getEXTRA_WHAT());
            setResult(10011);
            bundle.putBoolean("isCall", isCall);
            if (alertDialog != null) {
                alertDialog.dismiss();
            }
            bundle.putBoolean("COMPANY", true);
            UIUtils.startActivityForResult(mBaseAct, ChargeEndActivity.class, false, bundle);
            isJumpEnd = false;
        }
    }

    // 充电计时
    protected final int CHARGE_SIXTY_SECOND = 1000;
    /**
     * Seconds of charging counted by the clock; showEndDialog tests it against 60.
     */
    protected long CHARGING_CURR_TIME = 0;
    protected Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Poll countdown: with one-second ticks, the tenth tick (about ten seconds) shows
                // the default dialog instead of rescheduling.
                case 100:
                    postCount++;
                    if (postCount >= 10) {
                        showDialog(null);
                        break;
                    }
                    handler.sendEmptyMessageDelayed(100, 1000);
                    break;
                // Longer countdown: the thirtieth tick, about thirty seconds, shows the default
                // dialog.
                case 101:
                    postCount++;
                    if (postCount >= 30) {
                        showDialog(null);
                        break;
                    }
                    handler.sendEmptyMessageDelayed(101,
                            1000);
                    break;
                case CHARGE_SIXTY_SECOND:
                    // A message with a Long obj resets the clock to that value; an empty message
                    // keeps counting from the current value.
                    if (msg.obj != null) {
                        CHARGING_CURR_TIME = (Long) msg.obj;
                    }
                    // Starting from 60, the tick goes to 61 and reschedules, and the next tick
                    // sees 61 and clears every pending message, polling countdowns included.
                    if (CHARGING_CURR_TIME > 60) {
                        removeCallbacksAndMessages(null);
                    } else {
                        CHARGING_CURR_TIME++;
                        sendEmptyMessageDelayed(CHARGE_SIXTY_SECOND, 1000);
                    }
                    break;

                default:
                    break;
            }
        }
    };

    public int getEXTRA_WHAT() {
        return EXTRA_WHAT;
    }

    public void setEXTRA_WHAT(int eXTRA_WHAT) {
        EXTRA_WHAT = eXTRA_WHAT;
    }

    /**
     * Tick counter shared by the 100 and 101 countdowns; showDialog resets it.
     */
    private int postCount;

    public ChargeOrders.ChargeOrder getmOrder() {
        return mOrder;
    }

    public void setOrder(ChargeOrders.ChargeOrder order) {
        this.mOrder = order;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pending ticks are cleared and the handler is nulled, so onPause's null check also covers
        // a call after destroy.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        if (chargeDialogInfo != null) {
            // Only the listener from the most recent dialog is unregistered, since each dialog
            // method replaces chargeDialogInfo.
            DialogUtils.removeChargeDialogInfoListener(chargeDialogInfo);
        }
    }
}
