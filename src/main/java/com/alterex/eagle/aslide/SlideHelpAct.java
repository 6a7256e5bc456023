/*
 * Shows a full-screen help overlay that steps through hint panels and records in SPUtils which
 * help has been seen. onCreate picks the first panel from the "edconstants.extra.what" int extra:
 * 0 starts on the commu panel, and any other value starts on the coupon panel. Each touch release
 * then advances from whichever panel is visible: commu leads to serve and then to finish, while
 * coupon leads to order and then to finish. The "com.alterex.page.help.main" flag is saved when
 * leaving commu or serve, and "com.alterex.page.help.wallet" when leaving order or when back is
 * pressed on coupon.
 */
package com.alterex.eagle.aslide;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.alterex.eagle.R;
import com.alterex.eagle.tools.SPUtils;

/**
 * Function: 首页帮助
 */
public class SlideHelpAct extends Activity {
	private ImageView iv_serve_star, iv_commu_star;
	private View iv_coupon_star;
	private RelativeLayout rl_serve_help, rl_commu_help, rl_coupon_help,
			rl_order_help;
	/**
	 * One Animation loaded in onCreate is reused for the highlighted image of each panel as the
	 * steps advance.
	 */
	private Animation animation;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_slide_help);

		animation = AnimationUtils.loadAnimation(this, R.anim.help_star_anim);

		int page_what = getIntent().getIntExtra(
				"edconstants.extra.what", 0);

		rl_serve_help = (RelativeLayout) findViewById(R.id.rl_serve_help);
		rl_commu_help = (RelativeLayout) findViewById(R.id.rl_commu_help);
		rl_coupon_help = (RelativeLayout) findViewById(R.id.rl_coupon_help);
		rl_order_help = (RelativeLayout) findViewById(R.id.rl_order_help);

		// The 0 branch sets only commu's visibility, so the other panels keep their layout
		// visibility; the else branch sets all four.
		if (page_what == 0) {
			rl_commu_help.setVisibility(View.VISIBLE);
			iv_commu_star = (ImageView) findViewById(R.id.iv_commu_star);
			iv_commu_star.startAnimation(animation);
		} else {
			rl_serve_help.setVisibility(View.GONE);
			rl_commu_help.setVisibility(View.GONE);
			rl_coupon_help.setVisibility(View.VISIBLE);
			rl_order_help.setVisibility(View.GONE);
			iv_coupon_star = (ImageView) findViewById(R.id.iv_coupon_star);
			iv_coupon_star.startAnimation(animation);
		}
		animation.start();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			break;
		case MotionEvent.ACTION_MOVE:
			break;
		// Only the first visible panel in this check order acts, so one release moves one step.
		// After initActView hides commu and shows serve, the next release matches serve and
		// finishes.
		case MotionEvent.ACTION_UP:
			if (rl_commu_help != null
					&& rl_commu_help.getVisibility() == View.VISIBLE) {
				SPUtils.saveBoolean(getApplicationContext(),
						"com.alterex.page.help.main", true);
				initActView();
			} else if (rl_serve_help != null
					&& rl_serve_help.getVisibility() == View.VISIBLE) {
				SPUtils.saveBoolean(getApplicationContext(),
						"com.alterex.page.help.main", true);
				finish();
			} else if (rl_coupon_help != null
					&& rl_coupon_help.getVisibility() == View.VISIBLE) {
				initOrderView();
			} else if (rl_order_help != null
					&& rl_order_help.getVisibility() == View.VISIBLE) {
				SPUtils.saveBoolean(getApplicationContext(),
						"com.alterex.page.help.wallet", true);
				finish();
			}
			break;
		default:
			break;
		}
		return super.onTouchEvent(event);
	}

	private void initOrderView() {
		rl_order_help.setVisibility(View.VISIBLE);
		rl_coupon_help.setVisibility(View.GONE);
		ImageView iv_order_static = (ImageView) findViewById(R.id.iv_order_static);
		iv_order_static.startAnimation(animation);
	}

	private void initActView() {
		rl_serve_help.setVisibility(View.VISIBLE);
		rl_commu_help.setVisibility(View.GONE);
		iv_serve_star = (ImageView) findViewById(R.id.iv_serve_star);
		iv_serve_star.startAnimation(animation);
	}

	@Override
	public void finish() {
		super.finish();
		// Passing 0 for both animations removes the window transition, so the overlay closes
		// without the default exit animation.
		overridePendingTransition(0, 0);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// The wallet flag is saved on back only from the coupon panel; on other panels the key
			// goes to super.onKeyDown with no flag saved.
			if (rl_coupon_help != null
					&& rl_coupon_help.getVisibility() == View.VISIBLE) {
				SPUtils.saveBoolean(getApplicationContext(),
						"com.alterex.page.help.wallet", true);
				finish();
			}
			break;
		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}
}
