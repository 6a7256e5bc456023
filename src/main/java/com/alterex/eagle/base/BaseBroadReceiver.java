/*
 * Receives broadcasts without acting on them, leaving onReceive for subclasses to override.
 */
package com.alterex.eagle.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BaseBroadReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
    }

}
