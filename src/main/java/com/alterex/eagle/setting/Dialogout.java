/*
 * A BaseDialog subclass whose three constructors pass straight to BaseDialog; its confirm and
 * cancel hooks add no behaviour of their own.
 */
package com.alterex.eagle.setting;

import android.content.Context;
import android.content.DialogInterface;

import com.alterex.eagle.base.BaseDialog;

/**
 * 退出dialog
 * 
 */
public class Dialogout extends BaseDialog{

	@Override
	public void onConfirm() {
		
	}

	@Override
	public void onCancel() {
		
	}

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

}
