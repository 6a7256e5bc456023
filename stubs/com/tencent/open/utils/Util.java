// Stand-in for the QQ open SDK's Util: showAlert shows a plain alert dialog.
package com.tencent.open.utils;

import android.app.AlertDialog;
import android.content.Context;

public class Util {
    public static void showAlert(Context context, String title, String message) {
        new AlertDialog.Builder(context).setTitle(title).setMessage(message).create().show();
    }
}
