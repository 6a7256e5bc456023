// Stand-in for the TalkingData analytics SDK: page and event calls are logged locally, nothing is sent; a call without a context (a fragment not yet attached) is only logged.
package com.tendcloud.tenddata;

import android.content.Context;
import android.util.Log;

public class TCAgent {
    private static final String TAG = "TCAgent";

    public static void init(Context context) {
        ab.mContext = context.getApplicationContext();
        Log.d(TAG, "init");
    }

    public static void onPageStart(Context context, String page) {
        if (context != null) ab.mContext = context.getApplicationContext();
        Log.d(TAG, "page start " + page);
    }

    public static void onPageEnd(Context context, String page) {
        if (context != null) ab.mContext = context.getApplicationContext();
        Log.d(TAG, "page end " + page);
    }

    public static void onEvent(Context context, String eventId, String label) {
        if (context != null) ab.mContext = context.getApplicationContext();
        Log.d(TAG, "event " + eventId + " " + label);
    }
}
