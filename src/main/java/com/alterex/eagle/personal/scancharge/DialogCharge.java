/*
 * Shows a two-button dialog on BaseDialog's common layout: callers construct it, chain setContent
 * to fill the title, message and button labels, then register a DialogListener; the cancel and
 * confirm hooks dismiss the dialog and forward to onLeft or onRight.
 */
package com.alterex.eagle.personal.scancharge;

import android.content.Context;
import android.content.DialogInterface;

import com.alterex.eagle.R;
import com.alterex.eagle.base.BaseDialog;

public class DialogCharge extends BaseDialog {
    /**
     * Optional; while null, either hook only dismisses the dialog.
     */
    private DialogListener dialogListener;

    public DialogListener getDialogListener() {
        return dialogListener;
    }

    public void setDialogListener(DialogListener dialogListener) {
        this.dialogListener = dialogListener;
    }

    public interface DialogListener {
        void onLeft();

        void onRight();
    }

    public DialogCharge(Context context, int theme) {
        super(context, theme);
    }

    public DialogCharge(Context context) {
        // Uses the app's fixed dialog theme instead of a caller-supplied one.
        super(context, R.style.myDialogTheme1);
    }

    public DialogCharge(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    public DialogCharge setContent(String title, String content, String leftBtn, String rightBtn) {
        super.setViewContent(R.layout.dialog_common_base, title, content, leftBtn, rightBtn);
        return this;
    }

    /**
     * Each resource id is resolved to text before delegating, so all four ids must name existing
     * string resources.
     */
    public DialogCharge setContent(int title, int content, int leftBtn, int rightBtn) {
        super.setViewContent(R.layout.dialog_common_base, getString(title), getString(content), getString(leftBtn), getString(rightBtn));
        return this;
    }

    private String getString(int rsId) {
        return getContext().getResources().getString(rsId);
    }

    @Override
    public void onCancel() {
        // The dialog is already dismissed by the time the listener runs.
        dismiss();
        if (dialogListener != null) {
            // The cancel hook is reported as the left action.
            dialogListener.onLeft();
        }
    }

    @Override
    public void onConfirm() {
        dismiss();
        if (dialogListener != null) {
            // The confirm hook is reported as the right action.
            dialogListener.onRight();
        }
    }
}
