/*
 * Callback for a dialog being cancelled, receiving the int whichDialog.
 */
package com.pelnodor.version.dialogs;

public interface ISimpleDialogCancelListener {
	void onCancelled(int whichDialog);
}
