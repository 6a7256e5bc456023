// Stand-in for the Bugly crash-report SDK: the user id is logged locally, nothing is uploaded.
package com.tencent.bugly.crashreport;

import android.util.Log;

public class CrashReport {
    public static void setUserId(String userId) {
        Log.d("CrashReport", "setUserId " + userId);
    }
}
