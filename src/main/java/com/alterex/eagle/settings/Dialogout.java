/*
 * Wraps BaseDialog with three constructors that pass their arguments straight to the matching
 * parent constructor, and overrides confirm and cancel with methods that do nothing.
 */
package com.alterex.eagle.settings;

import android.content.Context;
import android.content.DialogInterface;

import com.alterex.eagle.base.BaseDialog;

public class Dialogout extends BaseDialog {

	public Dialogout(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}

	public Dialogout(Context context, int theme) {
		super(context, theme);
	}

	public Dialogout(Context context) {
		super(context);
	}

	@Override
	public void onConfirm() {

	};

	@Override
	public void onCancel() {

	};
}
