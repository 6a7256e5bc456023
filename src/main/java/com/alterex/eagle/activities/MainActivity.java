/*
 * Hosts the bottom-tab screen with map, service and personal fragments, selected through a
 * RadioGroup. onCreate registers a local receiver that jumps back to the first tab, and builds or
 * reuses the fragments by tag. It then wires the tabs to showFragmentByIndex, fetches the current
 * account when UserUtils.isAny() is false and a stored token exists, and posts message 1 to fetch
 * version and support-phone data. Touch events go to registered listeners before normal dispatch.
 * Back presses first undo the map fragment's popup, marker or list state, and only then use a
 * double-press exit.
 */
package com.alterex.eagle.activities;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.google.gson.Gson;
import com.alterex.eagle.PageViewURL;
import com.alterex.eagle.R;
import com.alterex.eagle.account.LoginActivity;
import com.pelnodor.utils.ErrorType;
import com.alterex.eagle.frgaments.ParkAmapFragment;
import com.alterex.eagle.frgaments.PersonalFragment;
import com.alterex.eagle.frgaments.ServiceFragment;
import com.alterex.eagle.http.task.DjHttpRespHandler;
import com.alterex.eagle.http.task.TaskMgr;
import com.alterex.eagle.model.User;
import com.alterex.eagle.model.VersionEsse;
import com.alterex.eagle.tools.JSONUtils;
import com.alterex.eagle.tools.RemoteConfigHelper;
import com.alterex.eagle.tools.SPUtils;
import com.alterex.eagle.tools.UIUtils;
import com.alterex.eagle.tools.UserUtils;
import com.alterex.eagle.tools.Utils;
import com.alterex.eagle.view.FontsTextView;
import com.loopj.android.http.RequestParams;
import com.tendcloud.tenddata.TCAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class MainActivity extends FragmentActivity {
    /**
     * Set in onCreate and cleared in onDestroy only if it still points to this activity, so an
     * older instance being destroyed does not clear a newer one.
     */
    public static MainActivity instance = null;
    private RadioGroup rgTab;
    /**
     * Order matters: index 0 must be a ParkAmapFragment because onBackPressed casts it, and each
     * index equals the fragment tag and the radio child position.
     */
    public List<Fragment> mList;
    public AlertDialog alertDialog;
    private VersionEsse versionEsse;
    /**
     * Counts back presses toward exit; message MSG_EXIT resets it to 0 after 2000 ms.
     */
    private int count = 0;

    private ArrayList<OnTouchAmapFragmentListener> myTouchListeners = new ArrayList<OnTouchAmapFragmentListener>();

    /**
     * Message codes: 0 resets the back-press counter, 1 starts the version request, and 18 and 19
     * open the two help screens.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    count = 0;
                    break;
                case 1:
                    startTaskVersion(PageViewURL.SETTING_VERSION_UDPATE);
                    break;
                case 18:
                    startAccountRechargeHelpAct();
                    break;
                case 19:
                    startMsgHelpAct();
                    break;
            }

            ;
        }

        ;
    };

    private void startAccountRechargeHelpAct() {
        Intent intent = new Intent(this, SlideHelpAct.class);
        // The extra value is the only difference from startMsgHelpAct (10 here, 12 there).
        // overridePendingTransition(0, 0) turns off the switch animation.
        intent.putExtra("edconstants.extra.what", 10);
        startActivity(intent);
        overridePendingTransition(0, 0);
    }

    private void startMsgHelpAct() {
        Intent intent = new Intent(this, SlideHelpAct.class);
        intent.putExtra("edconstants.extra.what", 12);
        startActivity(intent);
        overridePendingTransition(0, 0);
    }

    /**
     * Must stay equal to the handler's case 0, which resets count.
     */
    private int MSG_EXIT = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFormat(PixelFormat.TRANSLUCENT); // 使手机支持半透明效果，防止屏幕体的闪现现象
        setContentView(R.layout.activity_maintab);
        // Listens for "send.activity.finish" broadcasts to reselect the first tab; the receiver is
        // unregistered in onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(skipReceiver,
                new IntentFilter("send.activity.finish"));
        instance = this;
        // initFragment already shows index 0. The first button is checked before initListenr
        // attaches the listener, so this check does not call showFragmentByIndex a second time.
        initFragment();
        rgTab = (RadioGroup) findViewById(R.id.rg_tab);
        ((RadioButton) rgTab.getChildAt(0)).setChecked(true);
        rgTab.getCheckedRadioButtonId();
        initListenr();
        if (!UserUtils.isAny() && UserUtils.loadUserFromSp().getAuth_token() != null) {
            currentAccountInfo();
        }
        // Posted rather than called directly, so the version request runs after onCreate returns.
        handler.sendEmptyMessage(1);


    }

    /**
     * 底部导航点击事件
     */
    private void initListenr() {
        rgTab.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // For tab 3: if the "my.check" flag is unset and isAny() is true, message 18 opens
                // the recharge help. Otherwise, if the "msg" flag is unset and isAny() is false,
                // message 19 opens the message help.
                switch (checkedId) {
                    case R.id.rb_tab3:
                        boolean is = SPUtils
                                .getBoolean(MainActivity.this, "com.alterex.page.help.my.check", false);
                        if (!is && UserUtils.isAny()) {
                            handler.sendEmptyMessage(18);
                        } else {
                            boolean isMsg = SPUtils
                                    .getBoolean(MainActivity.this, "com.alterex.page.help.msg", false);
                            if (!isMsg && !UserUtils.isAny()) {
                                handler.sendEmptyMessage(19);
                            }
                        }
                        break;
                }
                // Maps checkedId to its child index, so radio order must match mList order; for
                // example, the second button shows mList.get(1).
                for (int i = 0; i < group.getChildCount(); i++) {
                    if (Utils.getAPNType(MainActivity.this) == -1) {
                        UIUtils.showToastSafe(getString(R.string.net_Error));
                    }
                    RadioButton rb = (RadioButton) rgTab.getChildAt(i);
                    if (rb.getId() == checkedId) {
                        showFragmentByIndex(i);
                    }
                }
            }
        });
    }

    private void currentAccountInfo() {
        TaskMgr.doGet(this, PageViewURL.CURRENT_USER, null, new DjHttpRespHandler(false) {
            @Override
            public void onSuccess(JSONObject jo) {
                super.onSuccess(jo);
                // A missing phone (optString gives "") or the text "null" is stored as "1"; any
                // other value is stored as it is.
                if (!jo.optString("phone").equals("") && !jo.optString("phone").equals("null")) {
                    SPUtils.remove("userPhone");
                    SPUtils.saveString("userPhone", jo
                            .optString("phone"));
                } else {
                    SPUtils.remove("userPhone");
                    SPUtils.saveString("userPhone", "1");
                }
                // lock == 1 marks a locked account; lock_message is parsed into a LockMessageBean
                // and shown in the blocking dialog.
                if (jo.optInt("lock") == 1) {
                    User.LockMessageBean lockMessageBean = JSONUtils.fromJson(jo
                            .optJSONObject("lock_message").toString(), User.LockMessageBean.class);
                    showCallDialog(lockMessageBean);
                }


            }
        });
    }

    private void startTaskVersion(final PageViewURL settingVersionUdpate) {
        RequestParams params = new RequestParams();
        params.put("type", "Android");
        TaskMgr.doGet(this, settingVersionUdpate, params, new DjHttpRespHandler(true) {
            @Override
            public void onSuccess(String str) {
                super.onSuccess(str);

                // Parsing runs only for the version endpoint. Any parse or getter exception is
                // caught and printed, so a bad response does not crash the activity.
                if (settingVersionUdpate.equals(PageViewURL.SETTING_VERSION_UDPATE)) {
                    try {
                        Gson gson = new Gson();
                        versionEsse = gson.fromJson(str, VersionEsse.class);
                        SPUtils.remove("servicePhone");
                        SPUtils.saveString("servicePhone", versionEsse.getSupport_phone());
                        SPUtils.remove("dayPhone");
                        SPUtils.saveString("dayPhone", versionEsse.getDays_phone());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onNetworkError(Context context, ErrorType error) {
                super.onNetworkError(context, error);
            }

            @Override
            public void onFailure(Throwable ex) {
                super.onFailure(ex);
            }

            @Override
            public void onServerError() {
                super.onServerError();
            }
        });
    }


    /**
     * The confirm button gets left_btn text and dials the digits found in the message. The cancel
     * button gets right_btn text and opens LoginActivity with the saved userPhone. Cancelling the
     * dialog logs the user out.
     */
    private void showCallDialog(final User.LockMessageBean lockMessageBean) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.progress_dialog);
        View inflate = View.inflate(this, R.layout.cancel_dialog, null);
        Button btn_waiting = (Button) inflate.findViewById(R.id.cancel);
        Button btn_instance = (Button) inflate.findViewById(R.id.confirm);
        FontsTextView tv_content = (FontsTextView) inflate.findViewById(R.id.cancel_charge_dialog);
        FontsTextView tv_title = (FontsTextView) inflate.findViewById(R.id.text_title);
        tv_title.setText(lockMessageBean.title);
        tv_content.setText(lockMessageBean.message);
        btn_waiting.setText(lockMessageBean.right_btn);
        btn_instance.setText(lockMessageBean.left_btn);
        btn_instance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Example: the message "Call 400-123 now" yields "400123", the digit runs joined
                // together.
                UIUtils.call(getNumbers(lockMessageBean.message).toString());
                alertDialog.dismiss();

            }
        });
        btn_waiting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Bundle bundle = new Bundle();
                bundle.putString("screen", "screen");
                bundle.putString("phone", SPUtils.getString("userPhone", ""));
                UIUtils.startActivity(MainActivity.this, LoginActivity.class, false, bundle);
                UIUtils.bottomEnter(MainActivity.this);
                alertDialog.dismiss();

            }
        });
        // The field is assigned here because both button listeners dismiss the dialog through it.
        alertDialog = builder.create();
        // Touching outside does not close the dialog, but cancelling it, for example with the back
        // key, still triggers the logout listener.
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
        // Content is replaced after show() because the AlertDialog installs its own layout when it
        // is first shown.
        alertDialog.setContentView(inflate);
        alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                UserUtils.logout(MainActivity.this);
            }
        });

        WindowManager.LayoutParams lp = alertDialog.getWindow().getAttributes();
        lp.dimAmount = 0.6f; // 调整这里来进行背景色的调整 此处是0.0-1.0 完全透明到不透明
        alertDialog.getWindow().setAttributes(lp);
        alertDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }

    /**
     * @param info 传入的字符串
     * @return 返回只有数字的字符串
     */
    private String getNumbers(String info) {
        StringBuilder sb = new StringBuilder();
        // Each match is one run of consecutive digits; the runs are appended in order with no
        // separators.
        Pattern p = Pattern.compile("(\\d+)");
        Matcher m = p.matcher(info);
        while (m.find()) {
            String group = m.group(1).toString();
            sb.append(group);

        }
        return sb.toString();
    }

    @Override
    public void onBackPressed() {
        // The popup is dismissed without returning, so the same press goes on to the marker and
        // list checks below.
        if (((ParkAmapFragment) mList.get(0)).mMorePopupWindow != null && ((ParkAmapFragment) mList.get(0)).mMorePopupWindow.isShowing()) {
            ((ParkAmapFragment) mList.get(0)).mMorePopupWindow.dismiss();
        }
        // Priority: hide a shown marker view first. If none is shown, leave list mode (listFlag 1)
        // and restore the map controls and bottom tabs. Only after both does the press count
        // toward exit.
        if (((ParkAmapFragment) mList.get(0)).isShow) {
            ((ParkAmapFragment) mList.get(0)).hideMarkerAndView();
            ((ParkAmapFragment) mList.get(0)).hideBikeMarker();
        } else if (((ParkAmapFragment) mList.get(0)).listFlag == 1) {
            ((ParkAmapFragment) mList.get(0)).listFlag = 0;
            ((ParkAmapFragment) mList.get(0)).parkListTool.mSwitchAnimView.setVisibility(View.VISIBLE);
            ((ParkAmapFragment) mList.get(0)).parkListTool.setAnimType(1).removeContainerView(((ParkAmapFragment) mList.get(0)).parkListView).build();
            ((ParkAmapFragment) mList.get(0)).ll_search.setVisibility(View.VISIBLE);
            ((ParkAmapFragment) mList.get(0)).btnChargeBg.setVisibility(View.VISIBLE);
            ((ParkAmapFragment) mList.get(0)).fv.initDefaultState();
            rgTab.setVisibility(View.VISIBLE);
        } else {
            // The first press makes count 1, shows the toast and schedules a reset in 2000 ms. A
            // second press inside that window makes count 2, broadcasts EDIT_OVER, cancels the
            // reset and lets super finish the activity.
            count++;
            if (count < 2) {
                Toast.makeText(this, "再按一次退出应用程序", Toast.LENGTH_SHORT).show();
                handler.sendEmptyMessageDelayed(MSG_EXIT, 2000);
            } else {
                Intent intent = new Intent("is.filter.state");
                intent.putExtra("EDIT_OVER", true);
                LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
                handler.removeMessages(MSG_EXIT);
                super.onBackPressed();
            }
        }
    }

    /**
     * Fragments already restored by the FragmentManager are found by their index tag and reused,
     * so a recreated activity does not add a second copy of each.
     */
    public void initFragment() {
        if (mList == null) {
            mList = new ArrayList<>();
        }
        FragmentManager fm = getSupportFragmentManager();
        Fragment map = fm.findFragmentByTag("0");
        Fragment service = fm.findFragmentByTag("1");
        Fragment personal = fm.findFragmentByTag("2");
        mList.add(map != null ? map : new ParkAmapFragment());
        mList.add(service != null ? service : new ServiceFragment());
        mList.add(personal != null ? personal : new PersonalFragment());
        showFragmentByIndex(0);
    }

    /**
     * Adds any fragment not yet added, using its index as the tag that initFragment looks up. It
     * shows the chosen fragment, hides the rest and reports TCAgent page start or end for each.
     * Tabs 1 and 2 also broadcast "is.filter.state".
     */
    public void showFragmentByIndex(int position) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        for (int i = 0; i < mList.size(); i++) {
            Fragment f = mList.get(i);
            if (!f.isAdded()) {
                ft.add(R.id.fl_fragment, f, String.valueOf(i));
            }
            if (i == position) {
                ft.show(f);
                if (i == 0) {
                    TCAgent.onPageStart(MainActivity.this, "ZD_0010_page");
                } else if (i == 1) {
                    LocalBroadcastManager.getInstance(this).sendBroadcast(
                            new Intent("is.filter.state"));
                    TCAgent.onPageStart(MainActivity.this, "FW_0010_page");
                } else if (i == 2) {
                    LocalBroadcastManager.getInstance(this).sendBroadcast(
                            new Intent("is.filter.state"));
                    TCAgent.onPageStart(MainActivity.this, "WD_0010_page");
                }
            } else {
                ft.hide(f);
                if (i == 0) {
                    TCAgent.onPageEnd(MainActivity.this, "ZD_0010_page");
                } else if (i == 1) {
                    TCAgent.onPageEnd(MainActivity.this, "FW_0010_page");
                } else if (i == 2) {
                    TCAgent.onPageEnd(MainActivity.this, "WD_0010_page");
                }
            }
        }
        // commitAllowingStateLoss lets a tab switch commit even after the activity state has been
        // saved, instead of throwing.
        ft.commitAllowingStateLoss();
    }

    @Override
    public void finish() {
        super.finish();

        // After finishing, listeners are told through "is.filter.state", and the remote splash and
        // guide bitmaps are released.
        LocalBroadcastManager.getInstance(this)
                .sendBroadcast(new Intent("is.filter.state"));
        RemoteConfigHelper.getInstance().recycleSplash();
        RemoteConfigHelper.getInstance().recyleGuides();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        /**
         * 获取屏幕触摸事件转发到地图控件
         */
        for (OnTouchAmapFragmentListener listener : myTouchListeners) {
            listener.onTouchEvent(ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * 注册 产出屏幕触摸
     */
    public void registerOnAmapFragmentTouchListener(OnTouchAmapFragmentListener listener) {
        // No duplicate check: a listener registered twice gets each event twice, and one
        // unregister call removes only one entry.
        myTouchListeners.add(listener);
    }

    /**
     * 取消注册 产出屏幕事件
     */
    public void unRegisterMyTouchListener(OnTouchAmapFragmentListener listener) {
        myTouchListeners.remove(listener);
    }

    /**
     * 提供给 amapfragment的接口
     */
    public interface OnTouchAmapFragmentListener {
        public void onTouchEvent(MotionEvent event);
    }

    private BroadcastReceiver skipReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            ((RadioButton) rgTab.getChildAt(0)).setChecked(true);
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (instance == this) {
            instance = null;
        }
        if(null != skipReceiver) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(skipReceiver);
        }
    }


}
