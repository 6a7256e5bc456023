package com.alterex.eagle.service;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.app.ActivityManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.alterex.eagle.R;
import com.alterex.eagle.account.AccountCase;
import com.alterex.eagle.account.CompanyUserLoginActivity;
import com.alterex.eagle.tools.CompanyUserUtils;

import cn.jpush.android.api.JPushInterface;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** Base of the coupon, service, message, push and company tests: screens driven as a user drives them. */
public abstract class UserTestCase extends AccountCase {

    /** As on a device since Android 4.0, background data is on (Robolectric's default is off). */
    @Before
    public void backgroundDataOn() {
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setBackgroundDataSetting(true);
    }

    /** Tom (13800000000) signs in through LoginActivity. */
    protected static void login() {
        login("13800000000", "123456");
    }

    /** An employee signs in on the company login screen (the login screen's company button opens it): company, account, password. */
    protected static void loginCompany(String company, String account) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        CompanyUserLoginActivity screen = start(CompanyUserLoginActivity.class, null);
        waitUntil("company list", () -> view(screen, R.id.rl_select_company_name).isEnabled());
        click(screen, R.id.rl_select_company_name);
        AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
        ListView companies = choice.getListView();
        for (int i = 0; i < companies.getCount(); i++) {
            if (company.equals(companies.getItemAtPosition(i))) {
                shadowOf(choice).clickOnItem(i);
            }
        }
        choice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleFor(100);
        type(screen, R.id.xedt_input_login_account, account);
        type(screen, R.id.xedt_input_login_secret, "123456");
        for (int i = 0; i < 2 && !((CompoundButton) screen.findViewById(R.id.rb_user_protocol)).isChecked(); i++) {
            click(screen, R.id.rb_user_protocol);
        }
        click(screen, R.id.btn_login);
        waitUntil("company login of " + account, () -> !CompanyUserUtils.isAny());
        idleFor(200);
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
    }

    /** A JPush broadcast as the SDK sends it (a notification's title and alert, its extras JSON). */
    protected static void push(String action, String msgId, String title, String alert, String extras) {
        Context app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(action).addCategory(app.getPackageName()).setPackage(app.getPackageName())
                .putExtra(JPushInterface.EXTRA_MSG_ID, msgId).putExtra(JPushInterface.EXTRA_EXTRA, extras);
        if (title != null) {
            intent.putExtra(JPushInterface.EXTRA_NOTIFICATION_TITLE, title).putExtra(JPushInterface.EXTRA_ALERT, alert);
        }
        app.sendBroadcast(intent);
        idleFor(100);
    }

    /** The app's process is no longer in the foreground (the user went to another app). */
    protected static void toBackground() {
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(
                RuntimeEnvironment.getApplication().getPackageName(), android.os.Process.myPid(), null);
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(java.util.Collections.singletonList(process));
    }

    /** Brings up the screen the caller started for a result (the last one), as Android does. */
    protected static Activity forResult(Activity caller) {
        ShadowActivity.IntentForResult started = null;
        for (ShadowActivity.IntentForResult one; (one = shadowOf(caller).getNextStartedActivityForResult()) != null; ) {
            if (one.requestCode >= 0) {
                started = one;
            }
        }
        assertNotNull("no activity started for a result", started);
        String target = started.intent.getComponent().getClassName();
        for (Intent one; (one = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
                && !target.equals(one.getComponent().getClassName()); ) {
        }
        try {
            return Robolectric.buildActivity(Class.forName(target).asSubclass(Activity.class), started.intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The row of a list at the position, scrolled into view as a user scrolls to it. */
    protected static View row(AbsListView list, int position) {
        list.setSelection(position);
        idleFor(100);
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        assertNotNull("no row " + position, row);
        return row;
    }

    /** The visible texts of the activity's window. */
    protected static String texts(Activity activity) {
        return String.join("\n", texts(activity.getWindow().getDecorView(), new ArrayList<>()));
    }

    /** The texts of the dialog on top ("" without one). */
    protected static String dialogTexts() {
        return dialog() == null || !dialog().isShowing() ? ""
                : String.join("\n", texts(dialog().getWindow().getDecorView(), new ArrayList<>()));
    }

    private static List<String> texts(View view, List<String> into) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            into.add(((TextView) view).getText().toString());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts(((ViewGroup) view).getChildAt(i), into);
        }
        return into;
    }

    /** Waits until a visible text of the activity contains the given text. */
    protected static void waitText(Activity activity, String text) {
        waitUntil("\"" + text + "\" on " + activity.getClass().getSimpleName(), () -> texts(activity).contains(text));
    }
}
