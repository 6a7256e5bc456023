package com.alterex.eagle.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 版本更新对话框: tells of a new version and its notes. "立即更新" opens the APK address so the
 * system downloads it; "以后再说" closes the dialog and tells the ConfirmListener
 * onConfirm(true, false), as for no update. A forced update has no later button and cannot be
 * cancelled.
 */
public class UpdateDialog extends Dialog {

    private UpdateDialog(Activity activity) {
        super(activity);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    public static void showDialog(Activity activity, String title, String url, String versionName,
            ConfirmListener listener) {
        showDialog(activity, title, url, versionName, listener, false, null);
    }

    /**
     * @param title       the dialog title; empty for the default one
     * @param url         the APK address
     * @param versionName the new version
     * @param isForce     whether the update must be taken
     * @param content     the notes of the new version, may be empty
     */
    public static void showDialog(final Activity activity, String title, final String url, String versionName,
            final ConfirmListener listener, final boolean isForce, String content) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        final UpdateDialog dialog = new UpdateDialog(activity);
        float density = activity.getResources().getDisplayMetrics().density;
        int pad = (int) (20 * density);

        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        root.setPadding(pad, pad, pad, pad);

        TextView tvTitle = new TextView(activity);
        tvTitle.setText(TextUtils.isEmpty(title) ? "发现新版本" : title);
        tvTitle.setTextColor(Color.parseColor("#333333"));
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        root.addView(tvTitle);

        TextView tvContent = new TextView(activity);
        StringBuilder text = new StringBuilder();
        if (!TextUtils.isEmpty(versionName)) {
            text.append("最新版本：V").append(versionName);
        }
        if (!TextUtils.isEmpty(content) && !"null".equals(content)) {
            if (text.length() > 0) {
                text.append('\n');
            }
            text.append(content);
        }
        tvContent.setText(text);
        tvContent.setTextColor(Color.parseColor("#666666"));
        tvContent.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        tvContent.setPadding(0, pad / 2, 0, pad);
        root.addView(tvContent);

        LinearLayout buttons = new LinearLayout(activity);
        buttons.setGravity(Gravity.END);
        if (!isForce) {
            Button later = new Button(activity);
            later.setText("以后再说");
            later.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    if (listener != null) {
                        listener.onConfirm(true, false);
                    }
                }
            });
            buttons.addView(later);
        }
        Button update = new Button(activity);
        update.setText("立即更新");
        update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
                if (!isForce) {
                    dialog.dismiss();
                }
            }
        });
        buttons.addView(update);
        root.addView(buttons);

        dialog.setContentView(root);
        dialog.setCancelable(!isForce);
        dialog.setCanceledOnTouchOutside(!isForce);
        dialog.show();
    }

    public interface ConfirmListener {
        /**
         * @param isBefore      true when the app goes on without an update
         * @param hasNewVersion true when a newer version is offered
         */
        void onConfirm(boolean isBefore, boolean hasNewVersion);
    }
}
