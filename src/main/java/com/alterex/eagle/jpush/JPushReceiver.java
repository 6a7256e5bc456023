/*
 * Handles broadcasts from the JPush push SDK. Custom messages and status-bar notifications become
 * NotificationInfo records, which are saved through MessageDBHelper and announced to the rest of
 * the app with local broadcasts. A tapped notification is looked up again by its message id and
 * opens the screens its extras point to. While AppUtils reports the app in the foreground,
 * arriving notifications of listed types also start PushInfoActivity, and lock types can log the
 * company user out and open LoginActivity. Beyond the database, the only shared state is the
 * SPUtils string under "id": info ids are appended to it on arrival and removed from it on open.
 */
package com.alterex.eagle.jpush;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.alterex.eagle.R;
import com.alterex.eagle.account.LoginActivity;
import com.alterex.eagle.base.BaseActivity;
import com.alterex.eagle.company.CompanyHomeActivity;
import com.pelnodor.utils.CDLog;
import com.alterex.eagle.db.MessageDBHelper;
import com.alterex.eagle.model.NotificationInfo;
import com.alterex.eagle.personal.AccountRechargeActivity;
import com.alterex.eagle.personal.MyPackagesActivity;
import com.alterex.eagle.personal.coupon.MyCouponActivity;
import com.alterex.eagle.personal.message.AccountMsgActivity;
import com.alterex.eagle.personal.scancharge.ChargeOrderActivity;
import com.alterex.eagle.service.ActsDetailsAct;
import com.alterex.eagle.service.AnnounceDetailAct;
import com.alterex.eagle.service.BuyCardsActivity;
import com.alterex.eagle.service.CouponDetailActivity;
import com.alterex.eagle.tools.AppUtils;
import com.alterex.eagle.tools.CompanyUserUtils;
import com.alterex.eagle.tools.SPUtils;
import com.alterex.eagle.tools.UIUtils;
import com.alterex.eagle.tools.UserUtils;

/**
 * 接收极光推送广播的receiver
 */
public class JPushReceiver extends BroadcastReceiver {
    /**
     * Log tag for the debug lines in onReceive, including the line for unhandled actions.
     */
    private static final String TAG = "MyReceiver";
    private NotificationManager manager;
    private AlertDialog alertDialog;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Every JPush field below is read from these extras; when they are null, only the log line
        // runs and the action is ignored.
        Bundle bundle = intent.getExtras();
        // Only the message id from printBundle is logged with the action, not the whole bundle.
        Log.d(TAG, "onReceive - " + intent.getAction() + ", extras: " + printBundle(bundle));
        if (bundle != null) {
            // One outgoing broadcast is shared by both message branches; in the notification
            // branch its action is chosen from the extras and it is sent once near the end.
            Intent intent2 = new Intent();
            // The registration broadcast is matched first so that it falls into no other branch
            // and is ignored.
            if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
                // 注册成功广播不做处理
            } else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
                // Custom messages carry no status-bar entry, so they are only stored and
                // announced, never shown as a popup.
                Log.i("123456", "onReceive: 收到了自定义消息。消息内容是：" + bundle.toString());
                // Custom messages take their title and body from EXTRA_TITLE and EXTRA_MESSAGE,
                // not from the notification title and alert keys used below.
                NotificationInfo info = new NotificationInfo();
                //通知title
                info.setTitle(bundle.getString(JPushInterface.EXTRA_TITLE));
                //通知内容
                info.setContent(bundle.getString(JPushInterface.EXTRA_MESSAGE));
                info.setExtras(bundle.getString(JPushInterface.EXTRA_EXTRA));
                // When CompanyUserUtils.isAny() is true, the owner id comes from UserUtils' stored
                // user; otherwise it comes from CompanyUserUtils' stored user. The id is turned
                // into a string by appending "".
                if (CompanyUserUtils.isAny()) {
                    info.setUser_id(UserUtils.loadUserFromSp().getId() + "");
                } else {
                    info.setUser_id(CompanyUserUtils.loadUserFromSp().getId() + "");
                }
                // The JPush message id is stored so that the notification-opened branch can find
                // this record again with selectByMsgId.
                info.setMsgId(bundle.getString(JPushInterface.EXTRA_MSG_ID));
                //提交数据库
                MessageDBHelper.getInstance(context).saveNotificationInfo(info);
                // Sent after the save, so a listener that reloads from the database on this action
                // already sees the new row.
                intent2.setAction("com.alterex.edgle.new.message");
                context.sendBroadcast(intent2);
            } else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
                Log.i("123456", "onReceive: 收到了消息。消息内容是：" + bundle.toString());
                NotificationInfo info = new NotificationInfo();
                // Status-bar notifications read their title and text from EXTRA_NOTIFICATION_TITLE
                // and EXTRA_ALERT.
                info.setTitle(bundle.getString(JPushInterface.EXTRA_NOTIFICATION_TITLE));
                info.setContent(bundle.getString(JPushInterface.EXTRA_ALERT));
                String extras = bundle.getString(JPushInterface.EXTRA_EXTRA);
                if (CompanyUserUtils.isAny()) {
                    info.setUser_id(UserUtils.loadUserFromSp().getId() + "");
                } else {
                    info.setUser_id(CompanyUserUtils.loadUserFromSp().getId() + "");
                }
                info.setMsgId(bundle.getString(JPushInterface.EXTRA_MSG_ID));
                info.setExtras(extras);
                // Saved before any dispatch, so a tap on the same notification later can find the
                // record by message id.
                MessageDBHelper.getInstance(context).saveNotificationInfo(info);
                if (info != null) {
                    CDLog.e("接收到了状态栏通知");
                    if (info.getExtrasObj() != null) {
                        // A charge-order jump target turns the shared broadcast into a charge_end
                        // action, with the extras id passed as a string under "chargingrecodeid".
                        if ( (info.getExtrasObj().getJumpAct() == ChargeOrderActivity.class)) {
                            intent2.setAction("com.alterex.edgle.action.charge_end");
                            intent2.putExtra("chargingrecodeid", info.getExtrasObj().id + "");
                        } else if (info.getExtrasObj().getJumpAct() == ActsDetailsAct.class ||
                                (info.getExtrasObj().getJumpAct() == AnnounceDetailAct.class)) {
                            intent2.setAction("com.alterex.edgle.new.act.message");
                            // Appends this info's id to the saved "id" string with no separator.
                            // For example, "" then id 12 gives "12", and a later id 34 gives
                            // "1234". The opened branch strips the id out again.
                            SPUtils.saveString("id", SPUtils.getString("id", "") + String.valueOf(info.getId()));
                        }
                        ///////////通知状态栏通知效果
                        //可能是充电结束通知
                        if (info.getExtrasObj().type != null) {
                            CDLog.e("接收到了状态栏通知info.getExtrasObj().type" + info.getExtrasObj().type);
                            // For charging_record or bike_end_charge types, a separate charge_end
                            // broadcast goes out at once. This is in addition to the shared
                            // broadcast sent at the end, which may carry the same action.
                            if (("charging_record").equals(info.getExtrasObj().type) ||
                                    ("bike_end_charge").equals(info.getExtrasObj().type)) {
                                CDLog.e("接收到了状态栏通知info.getExtrasObj().type并发送了com.alterex.edgle.action.charge_end");
                                Intent intentTemp = new Intent();
                                intentTemp.setAction("com.alterex.edgle.action.charge_end");
                                intentTemp.putExtra("chargingrecodeid", info.getExtrasObj().id + "");
                                context.sendBroadcast(intentTemp);
                            }
                        }
                    } else {
                        // With no extras object, the shared broadcast announces a plain new
                        // message.
                        intent2.setAction("com.alterex.edgle.new.message");
                    }
                    /////////////查找其他地方的推送消息  弹出对话框
                    if (info.getExtrasObj() != null) {
                        // 激活状态  需要弹出对话框时候
                        if ((AppUtils.isRunningForeground(context)) && info.getExtrasObj().type != null) {
                            // When the app is in the foreground and the type is one of these, the
                            // popup activity gets the raw message id, title and alert.
                            // FLAG_ACTIVITY_NEW_TASK is needed because a receiver's context is not
                            // an Activity.
                            if (info.getExtrasObj().type.equals("shipment") ||
                                    info.getExtrasObj().type.equals("car") ||
                                    info.getExtrasObj().type.equals("user_authentication") ||
                                    info.getExtrasObj().type.equals("pc_refund") ||
                                    info.getExtrasObj().type.equals("free_promo_coupon") ||
                                    info.getExtrasObj().type.equals("activity") ||
                                    info.getExtrasObj().type.equals("announcement") ||
                                    info.getExtrasObj().type.equals("station_detail") ||
                                    info.getExtrasObj().type.equals("bike_station_detail") ||
                                    info.getExtrasObj().type.equals("user_product_lock") || // 用户产品锁定
                                    info.getExtrasObj().type.equals("recharge") ||
                                    info.getExtrasObj().type.equals("reply_comment") ||
                                    info.getExtrasObj().type.equals("shipment_discount_package_gift") || // 购买车辆赠送优惠卡
                                    info.getExtrasObj().type.equals("shipment_contract_package_gift") || // 购买车辆赠送合约套餐
                                    info.getExtrasObj().type.equals("discount_package_work")) {
                                Intent intent1 = new Intent(context, PushInfoActivity.class);
                                intent1.putExtra("id", bundle.getString(JPushInterface.EXTRA_MSG_ID));
                                intent1.putExtra("title", bundle.getString(JPushInterface.EXTRA_NOTIFICATION_TITLE));
                                intent1.putExtra("content", bundle.getString(JPushInterface.EXTRA_ALERT));
                                intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.startActivity(intent1);
                            }
                        }
                        // 激活状态  直接外链跳转
                        else if (info.getExtrasObj().link_type != null) {
                            if ((AppUtils.isRunningForeground(context)) && info.getExtrasObj().link_type.equals("link_nil")) {
                                Intent intent1 = new Intent(context, PushInfoActivity.class);
                                intent1.putExtra("id", bundle.getString(JPushInterface.EXTRA_MSG_ID));
                                intent1.putExtra("title", bundle.getString(JPushInterface.EXTRA_NOTIFICATION_TITLE));
                                intent1.putExtra("content", bundle.getString(JPushInterface.EXTRA_ALERT));
                                intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.startActivity(intent1);
                            } else if ((AppUtils.isRunningForeground(context)) && info.getExtrasObj().link_type.equals("link_outer")) {
                                Intent intent1 = new Intent(context, PushInfoActivity.class);
                                intent1.putExtra("id", bundle.getString(JPushInterface.EXTRA_MSG_ID));
                                intent1.putExtra("title", bundle.getString(JPushInterface.EXTRA_NOTIFICATION_TITLE));
                                intent1.putExtra("content", bundle.getString(JPushInterface.EXTRA_ALERT));
                                intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.startActivity(intent1);
                            }
                        }
                    }
                    ///////////新链接 收到弹出广播
                    if (info.getExtrasObjNew() != null) {
                        // These checks are separate from those above. A notification whose old and
                        // new extras both match can therefore start PushInfoActivity more than
                        // once.
                        if ((AppUtils.isRunningForeground(context)) && info.getExtrasObjNew().type != null) {
                            if (info.getExtrasObjNew().type.equals("recharge") ||
                                    info.getExtrasObjNew().type.equals("gouka") ||
                                    info.getExtrasObjNew().type.equals("promo_coupon")) {
                                Intent intent1 = new Intent(context, PushInfoActivity.class);
                                intent1.putExtra("id", bundle.getString(JPushInterface.EXTRA_MSG_ID));
                                intent1.putExtra("title", bundle.getString(JPushInterface.EXTRA_NOTIFICATION_TITLE));
                                intent1.putExtra("content", bundle.getString(JPushInterface.EXTRA_ALERT));
                                intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.startActivity(intent1);
                            }
                        }
                    }

                    if (info.getExtrasObj() != null) {
                        // 激活状态  需要弹出对话框时候
                        if ((AppUtils.isRunningForeground(context)) && info.getExtrasObj().type != null) {
                            // With the app in the foreground, user_lock shows the popup only when
                            // UserUtils.isAny() returns false.
                            if (info.getExtrasObj().type.equals("user_lock")) {
                                if (!UserUtils.isAny()) {
                                Intent intent1 = new Intent(context, PushInfoActivity.class);
                                intent1.putExtra("id", bundle.getString(JPushInterface.EXTRA_MSG_ID));
                                intent1.putExtra("title", bundle.getString(JPushInterface.EXTRA_NOTIFICATION_TITLE));
                                intent1.putExtra("content", bundle.getString(JPushInterface.EXTRA_ALERT));
                                intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.startActivity(intent1);
                                }

                            } else if (info.getExtrasObj().type.equals("user_locked")) {
                                // For user_locked, when CompanyUserUtils.isAny() is false, the
                                // company user is logged out before LoginActivity opens. The login
                                // screen gets the "COMPANY" marker and the saved "userPhone"
                                // value, or "" when none is saved.
                                if (!CompanyUserUtils.isAny()) {
                                    // 企业用户登出时候操作
                                    CompanyUserUtils.logout(context);
                                    // 启动登录界面
                                    Bundle bundle1 = new Bundle();
                                    bundle1.putString("COMPANY", "COMPANY");
                                    bundle1.putString("phone", SPUtils.getString("userPhone", ""));
                                    UIUtils.startActivity(context, LoginActivity.class, false, bundle1);
                                    // The popup starts after LoginActivity, so it is the later of
                                    // the two starts. After that, the static CompanyHomeActivity
                                    // instance is finished if one is set.
                                    Intent intent1 = new Intent(context, PushInfoActivity.class);
                                    intent1.putExtra("id", bundle.getString(JPushInterface.EXTRA_MSG_ID));
                                    intent1.putExtra("title", bundle.getString(JPushInterface.EXTRA_NOTIFICATION_TITLE));
                                    intent1.putExtra("content", bundle.getString(JPushInterface.EXTRA_ALERT));
                                    intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    context.startActivity(intent1);
                                    // 关闭其他页面
                                    if (CompanyHomeActivity.companyInstance != null) CompanyHomeActivity.companyInstance.finish();
                                }
                            }
                        } else { // 非激活状态  直接退出登录时候操作，不弹出对话框
                            // Reached in the background or with a null type. No popup is shown
                            // here: user_lock only broadcasts the lock action, and user_locked
                            // logs out, opens login and shows a toast instead.
                            if (info.getExtrasObj().type != null) {

                                if (info.getExtrasObj().type.equals("user_lock")) {
                                    if (!UserUtils.isAny()) {
                                        Intent intent3 = new Intent();
                                        intent3.setAction("com.alterex.edgle.action.message.lock");
                                        context.sendBroadcast(intent3);
                                    }
                                } else if (info.getExtrasObj().type.equals("user_locked")) {
                                    if (!CompanyUserUtils.isAny()) {
                                        // 企业用户登出时候操作
                                        CompanyUserUtils.logout(context);

                                        // 启动登录界面
                                        Bundle bundle1 = new Bundle();
                                        bundle1.putString("COMPANY", "COMPANY");
                                        bundle1.putString("phone", SPUtils.getString("userPhone", ""));
                                        UIUtils.startActivity(context, LoginActivity.class, false, bundle1);
                                        UIUtils.showToastSafe(R.string.company_lock_tips_toast);
                                    }
                                }
                            }
                        }
                    }
                    // A raw extras value of exactly "{}" means a notification with no custom
                    // fields; in the foreground it still gets the popup.
                    if ((bundle.getString(JPushInterface.EXTRA_EXTRA)).equals("{}") &&
                            AppUtils.isRunningForeground(context)) {
                        Intent intent1 = new Intent(context, PushInfoActivity.class);
                        intent1.putExtra("id", bundle.getString(JPushInterface.EXTRA_MSG_ID));
                        intent1.putExtra("title", bundle.getString(JPushInterface.EXTRA_NOTIFICATION_TITLE));
                        intent1.putExtra("content", bundle.getString(JPushInterface.EXTRA_ALERT));
                        intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent1);
                    }
                    // The shared broadcast is sent whatever action it received above. If no case
                    // set one, it goes out with no action.
                    context.sendBroadcast(intent2);
                }
            } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
                //查数据库
                NotificationInfo info = MessageDBHelper.getInstance(context).selectByMsgId(intent.getExtras().getString(JPushInterface.EXTRA_MSG_ID));
                // A null record means the received branch never stored this message id, so only
                // the fallback below applies.
                if (info != null) {
                    if (info.getExtrasObj() != null) {
                        //删除sp中的通知信息
                        String id = SPUtils.getString("id", "");
                        // Removes every occurrence of this info's digits from the saved string.
                        // For example, "1234" with id 12 becomes "34".
                        id = id.replace(String.valueOf(info.getId()), "");
                        SPUtils.saveString("id", id);
                        //将该消息设为已读
                        MessageDBHelper.getInstance(context).updateInfoRead(true, info.getId());
                        //指定要跳往的activity
                        Class<? extends BaseActivity> destAct = info.getExtrasObj().getJumpAct();
                        // The incoming JPush bundle itself is extended and passed on, so the
                        // destination also sees the original extras keys.
                        if (destAct != null) {
                            //给bundle传入一些参数
                            if (info.getExtrasObj().order_number != null) {
                                // An order number takes the place of the numeric id; only one of
                                // the two keys is ever set.
                                bundle.putString("extra.card.order.id", info.getExtrasObj().order_number);
                            } else {
                                bundle.putInt("edconstants.extra.message.what", info.getExtrasObj().id);
                            }
                            if (info.getExtrasObj().a_title != null) {
                                bundle.putString("title", info.getExtrasObj().a_title);
                            }
                            if (info.getExtrasObj().type != null) {
                                // Station types set search_input_bike to 1 for station_detail and
                                // 2 for bike_station_detail. A charging_record opened while
                                // CompanyUserUtils.isAny() is false adds the COMPANY flag.
                                if (info.getExtrasObj().type.equals("station_detail")) {
                                    bundle.putInt("search_input_bike", 1);
                                } else if (info.getExtrasObj().type.equals("bike_station_detail")) {
                                    bundle.putInt("search_input_bike", 2);
                                } else if (!CompanyUserUtils.isAny() && info.getExtrasObj().type.equals("charging_record")) {
                                    bundle.putBoolean("COMPANY", true);
                                }
                            }
                            //跳转
                            bundle.putString("flags", "notify_open");
                            // The "notify_open" flag added just before lets the destination tell
                            // that it was opened from a notification.
                            UIUtils.startActivity(context, destAct, false, bundle);
                        }
                        // Link types are checked whether or not a jump target started, so one tap
                        // can open several screens.
                        if (info.getExtrasObj().link_type != null) {
                            if (info.getExtrasObj().link_type.equals("link_nil")) {
                                UIUtils.startActivity(context, AccountMsgActivity.class, false, null);
                            } else if (info.getExtrasObj().link_type.equals("link_outer")) {
                                Bundle bundle1 = new Bundle();
                                bundle1.putString("url", info.getExtrasObj().url);
                                UIUtils.startActivity(context, OutLinkActivity.class, false, bundle1);
                            }
                        }
                        // 针对各别类型的处理
                        if (info.getExtrasObj().type != null) {
                            // These type-specific screens also open in addition to any jump target
                            // or link screen started above.
                            if (info.getExtrasObj().type.equals("free_promo_coupon")) {
                                UIUtils.startActivity(context, MyCouponActivity.class, false, null);
                            } else if (info.getExtrasObj().type.equals("discount_package_work") ||
                                    info.getExtrasObj().type.equals("user_package")) {
                                UIUtils.startActivity(context, MyPackagesActivity.class, false, null);
                            }
                        }
                    }
                    //////////////////////新链接推送消息类型
                    if (info.getExtrasObjNew() != null) {
                        // New-style extras act only when both notice_from and type are present;
                        // gouka and promo_coupon also require notice_from to be "hand".
                        if (info.getExtrasObjNew().notice_from != null &&
                                info.getExtrasObjNew().type != null) {
                            if (info.getExtrasObjNew().type.equals("recharge")) { // 余额充值
                                // When UserUtils.isAny() is true, recharge opens LoginActivity
                                // with the "info_screen" marker and the saved phone. Otherwise it
                                // opens the recharge screen with the account-recharge option
                                // preselected.
                                if (UserUtils.isAny()) {
                                    // 启动登录界面
                                    Bundle  bundle2 = new Bundle();
                                    bundle2.putString("info_screen", "info_screen");
                                    bundle2.putString("phone", SPUtils.getString("userPhone", ""));
                                    UIUtils.startActivity(context, LoginActivity.class, false, bundle2);
                                } else {
                                    Bundle bundle3 = new Bundle();
                                    bundle3.putBoolean("EXTRA_SELECT_ACCOUNT_RECHARGE", true);
                                    UIUtils.startActivity(context, AccountRechargeActivity.class, false, bundle3);
                                }
                            } else if (info.getExtrasObjNew().type.equals("gouka") &&
                                    info.getExtrasObjNew().notice_from.equals("hand")) { // 购卡成功
                                UIUtils.startActivity(context, BuyCardsActivity.class, false, null);
                            } else if (info.getExtrasObjNew().type.equals("promo_coupon") &&
                                    info.getExtrasObjNew().notice_from.equals("hand")) {
                                // 跳转至优惠券详情页面
                                Bundle bundle1 = new Bundle();
                                bundle1.putString("flags", "notification");
                                // The id is parsed with Integer.parseInt, so a non-numeric or null
                                // id throws instead of opening the coupon page.
                                bundle1.putInt("extra.coupon.what", Integer.parseInt(info.getExtrasObjNew().id));
                                UIUtils.startActivity(context, CouponDetailActivity.class, false, bundle1);
                            }
                        }
                    }


                    info.setRead(true);
                    //将该消息设为已读
                    MessageDBHelper.getInstance(context).updateInfoRead(true, info.getId());


                } else {
                    // With no stored record, only a raw extras value of exactly "{}" leads
                    // anywhere, and it opens the message list.
                    if ((bundle.getString(JPushInterface.EXTRA_EXTRA)).equals("{}")) {
                        UIUtils.startActivity(context, AccountMsgActivity.class, false, null);
                    }
                }
            } else {
                // Any other JPush action is only logged.
                Log.d(TAG, "Unhandled intent - " + intent.getAction());
            }
        }
    }


    // 返回 bundle 中的消息 id，用于日志
    private String printBundle(Bundle bundle) {

        // Returns the message id string for the log line, or "" when there are no extras.
        return bundle == null ? "" : bundle.getString(JPushInterface.EXTRA_MSG_ID);
    }


}
