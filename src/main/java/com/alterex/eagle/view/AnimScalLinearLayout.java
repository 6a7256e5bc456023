/*
 * A LinearLayout that highlights while pressed: a down inside its bounds paints the text_blue
 * background and scales it to 1.1. A move that leaves the bounds, or any release, restores scale 1
 * and a near-transparent white background. Ancestors are told not to intercept during the gesture,
 * and are allowed to again on release. A release inside the bounds calls the up listener, and the
 * up is then dispatched to children; down and move events are consumed here and never passed to
 * super.
 */
package com.alterex.eagle.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.alterex.eagle.R;
import com.alterex.eagle.tools.SystemUtils;
import com.alterex.eagle.tools.ViewUtils;
import com.nineoldandroids.view.ViewHelper;

public class AnimScalLinearLayout extends LinearLayout {


	public AnimScalLinearLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public AnimScalLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AnimScalLinearLayout(Context context) {
		super(context);
	}

	@Override
	public void requestDisallowInterceptTouchEvent(boolean disallowIntercept) {
		super.requestDisallowInterceptTouchEvent(disallowIntercept);
	}

	@Override
	public synchronized boolean dispatchTouchEvent(MotionEvent ev) {
		boolean result = true;
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Blocking interception keeps a scrolling parent from taking the later moves, which
			// would leave the layout scaled with no up to reset it.
			requestDisallowInterceptTouchEvent(true);
			if (!ViewUtils.isTouchInView(ev, this))
				excuteReverseAnim();
			else
				excuteAnim();
			break;
		case MotionEvent.ACTION_MOVE:
			requestDisallowInterceptTouchEvent(true);
			// Moving back inside does not reapply the highlight; once reset, the layout stays
			// normal until the next down.
			if (!ViewUtils.isTouchInView(ev, this))
				excuteReverseAnim();
			break;
		case MotionEvent.ACTION_UP:
			// The look is reset and interception re-allowed before the listener runs, so they
			// happen even if the release is outside.
			excuteReverseAnim();
			requestDisallowInterceptTouchEvent(false);
			if (listener != null && ViewUtils.isTouchInView(ev, this))
				listener.onUp(this);
			result = super.dispatchTouchEvent(ev);
			break;
		default:
			result = super.dispatchTouchEvent(ev);
			break;
		}
		return result;
	}

	private void excuteReverseAnim() {
		// Alpha 07 of ff gives an almost transparent white rather than the blue press color.
		setBackgroundColor(Color.parseColor("#07ffffff"));
		setScaleX(all_normal_scl);
		setScaleY(all_normal_scl);
	}

	final float all_normal_scl = 1f;
	/**
	 * 1.1 enlarges the view by 10% in each direction around its pivot while pressed.
	 */
	final float all_press_scl = 1.1f;

	private void excuteAnim() {
		setBackgroundColor(getColor(R.color.text_blue));
		setScaleX(all_press_scl);
		setScaleY(all_press_scl);
	}

	@Override
	public void setScaleX(float scaleX) {
		// Below API 11, View scale setters are missing, so NineOldAndroids ViewHelper applies the
		// scale.
		if (SystemUtils.getOSVersionSDKINT() >= android.os.Build.VERSION_CODES.HONEYCOMB) {
			super.setScaleX(scaleX);
		} else {
			ViewHelper.setScaleX(this, scaleX);
		}
	}

	@Override
	public void setScaleY(float scaleY) {
		if (SystemUtils.getOSVersionSDKINT() >= android.os.Build.VERSION_CODES.HONEYCOMB) {
			super.setScaleY(scaleY);
		} else {
			ViewHelper.setScaleY(this, scaleY);
		}
	}

	private int getColor(int color) {
		return getContext().getResources().getColor(color);
	}

	private OnUpclickListener listener;

	public OnUpclickListener getListener() {
		return listener;
	}

	public void setOnUpListener(OnUpclickListener listener) {
		this.listener = listener;
	}

	public interface OnUpclickListener {
		public void onUp(View v);
	}
}
