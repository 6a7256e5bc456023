/*
 * A Button that, while its login flag is set, dims to alpha 0.8 on press and returns to full alpha
 * on release or when a move leaves its bounds; with the flag clear, presses go through normal
 * Button handling. setLogin also sets the resting alpha to 1 or 0.5. A registered up listener
 * takes the release in place of the Button's own up handling. Alpha is applied through ViewHelper
 * on systems older than Honeycomb.
 */
package com.alterex.eagle.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import com.alterex.eagle.R;
import com.alterex.eagle.tools.SystemUtils;
import com.alterex.eagle.tools.ViewUtils;
import com.nineoldandroids.view.ViewHelper;

public class AnimAlphaTextView extends Button {
	private boolean isLogin = false;

	public AnimAlphaTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.AnimAlphaTextView);
		// This and the two-argument constructor read the styleable flag isLogin; the
		// one-argument constructor leaves isLogin false until setLogin is called.
		isLogin = typedArray.getBoolean(R.styleable.AnimAlphaTextView_isLogin, false);
		typedArray.recycle();
	}

	public AnimAlphaTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.AnimAlphaTextView);
		isLogin = typedArray.getBoolean(R.styleable.AnimAlphaTextView_isLogin, false);
		typedArray.recycle();
	}

	public AnimAlphaTextView(Context context) {
		super(context);
	}

	/**
	 * result starts true, so a branch that handles the event itself reports it as consumed. For
	 * example, a down with isLogin true sets alpha 0.8 and returns true, and the Button never sees
	 * that down.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {

		boolean result = true;
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (isLogin == true) {
				excuteAnim();
			} else {
				result = super.dispatchTouchEvent(ev);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// A move that stays inside the bounds, or any move with the flag clear, is passed on
			// unchanged.
			if (!ViewUtils.isTouchInView(ev, this) && isLogin == true) {
				excuteReverseAnim();
			} else {
				result = super.dispatchTouchEvent(ev);
			}
			break;
		case MotionEvent.ACTION_UP:
			if (isLogin == true) {
				excuteReverseAnim();
			}
			// With a listener set, the up goes only to onUpClick and not to super, so the Button's
			// own handling never receives the release; with no listener, the up is dispatched
			// normally.
			if (listener != null)
				listener.onUpClick(this);
			else
				result = super.dispatchTouchEvent(ev);
			break;
		default:
			result = super.dispatchTouchEvent(ev);
			break;
		}
		return result;
	}

	private void excuteReverseAnim() {
		setAlpha(1f);
	}

	private void excuteAnim() {
		setAlpha(0.8f);
	}

	private OnUpclickListener listener;

	public OnUpclickListener getListener() {
		return listener;
	}

	public void setOnUpListener(OnUpclickListener listener) {
		this.listener = listener;
	}

	public boolean isLogin() {
		return isLogin;
	}

	/**
	 * Enabling gives a resting alpha of 1 and disabling gives 0.5; the 0.8 press dim applies only
	 * while the flag is true.
	 */
	public void setLogin(boolean isLogin) {
		this.isLogin = isLogin;
		if (isLogin)
			setAlpha(1f);
		else {
			setAlpha(0.5f);
		}
	}

	/**
	 * View.setAlpha is missing before API 11, so older systems set alpha through the
	 * NineOldAndroids ViewHelper.
	 */
	@Override
	public void setAlpha(float alpha) {

		if (SystemUtils.getOSVersionSDKINT() >= android.os.Build.VERSION_CODES.HONEYCOMB) {
			super.setAlpha(alpha);
		} else {
			ViewHelper.setAlpha(this, alpha);
		}
	}

	public interface OnUpclickListener {
		public void onUpClick(View v);
	}
}
