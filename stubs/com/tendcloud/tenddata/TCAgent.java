// Stand-in for the TalkingData analytics SDK: page and event calls are logged locally, nothing is sent.
package com.tendcloud.tenddata;

import android.content.Context;
import android.util.Log;

/**
 * Calls only log and store the application context in ab.mContext; TalkingData reports them.
 */
public class TCAgent {
    private static final String TAG = "TCAgent";

    private static void remember(Context context) {
        if (context != null) {
            ab.mContext = context.getApplicationContext();
        }
    }

    public static void init(Context context) {
        remember(context);
        Log.d(TAG, "init");
    }

    public static void onPageStart(Context context, String page) {
        remember(context);
        Log.d(TAG, "page start " + page);
    }

    public static void onPageEnd(Context context, String page) {
        remember(context);
        Log.d(TAG, "page end " + page);
    }

    public static void onEvent(Context context, String eventId, String label) {
        remember(context);
        Log.d(TAG, "event " + eventId + " " + label);
    }
}
