/*
 * Callbacks for a dialog's positive and negative buttons, each receiving the int whichDialog.
 */
package com.pelnodor.version.dialogs;

public interface ISimpleDialogListener {
	void onPositiveButtonClicked(int whichDialog);
	void onNegativeButtonClicked(int whichDialog);
}
