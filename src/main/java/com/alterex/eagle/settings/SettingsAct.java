/*
 * Builds the settings screen: initView reads the cache size, the version name and a stored boolean
 * flag into its views, and mounts a clear-cache confirmation panel into fl_clear_parent. Clicks on
 * the rows open other activities, start an update-check task, or slide that panel in; the panel's
 * confirm button clears the cache and reports how much was removed. ll_whole_parent and
 * ll_layout_chose are shared by the show/hide helpers and by dispatchTouchEvent, which closes the
 * panel when a touch lands outside it.
 */
package com.alterex.eagle.settings;

import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.alterex.eagle.PageViewURL;
import com.alterex.eagle.R;
import com.alterex.eagle.aslide.SlideMenuAct;
import com.alterex.eagle.base.BaseActivity;
import com.alterex.eagle.helper.ParkHelpAct;
import com.alterex.eagle.tools.PackageUtils;
import com.alterex.eagle.tools.SPUtils;
import com.alterex.eagle.tools.StringUtils;
import com.alterex.eagle.tools.UIHelper;
import com.alterex.eagle.tools.UIUtils;
import com.alterex.eagle.tools.ViewUtils;
import com.alterex.eagle.view.FontsTextView;
import com.alterex.eagle.view.LoadingPage;
import com.alterex.eagle.view.UpdateDialog;

public class SettingsAct extends BaseActivity implements
		CompoundButton.OnCheckedChangeListener {

	private FontsTextView tv_cache, tv_version;
	/**
	 * Both belong to the inflated clear-cache panel: ll_whole_parent is shown or hidden as a
	 * whole, while ll_layout_chose is the part that animates and marks the inside area for
	 * touches; both stay null until initView runs.
	 */
	private LinearLayout ll_whole_parent, ll_layout_chose;

	@Override
	protected LoadingPage.LoadResult load() {
		return LoadingPage.LoadResult.SUCCEED;
	}

	@Override
	public int getLayout() {
		return R.layout.activity_setting;
	}

	@Override
	public View initView(View mLoadedView) {

		assignEvent(R.drawable.back_icon, 0, getString(R.string.setting));
		tv_cache = (FontsTextView) mLoadedView.findViewById(R.id.tv_cache);
		tv_cache.setText(UIHelper.getCacheSize(this));
		tv_version = (FontsTextView) mLoadedView.findViewById(R.id.tv_version);
		tv_version.setText("V" + PackageUtils.getVersionName());

		CheckBox cb_show_pic = (CheckBox) mLoadedView
				.findViewById(R.id.cb_show_pic);
		LinearLayout ib_clear_cache = (LinearLayout) mLoadedView
				.findViewById(R.id.ib_clear_cache);
		LinearLayout ib_check_update = (LinearLayout) mLoadedView
				.findViewById(R.id.ib_check_update);
		LinearLayout ib_park_about = (LinearLayout) mLoadedView
				.findViewById(R.id.ib_park_about);
		FrameLayout fl_clear_parent = (FrameLayout) mLoadedView
				.findViewById(R.id.fl_clear_parent);
		LinearLayout ib_charge_helper = (LinearLayout) mLoadedView
				.findViewById(R.id.ib_charge_helper);

		final View mClearView = UIUtils.inflate(R.layout.view_clear_cache);
		ll_whole_parent = (LinearLayout) mClearView
				.findViewById(R.id.ll_whole_parent);
		ll_layout_chose = (LinearLayout) mClearView
				.findViewById(R.id.ll_layout_chose);
		// The panel starts hidden, and only the clear-cache row makes it visible.
		ll_whole_parent.setVisibility(View.GONE);
		Button btn_confrim = (Button) mClearView.findViewById(R.id.btn_confrim);
		Button btn_cancel = (Button) mClearView.findViewById(R.id.btn_cancel);

		// The saved state is applied before the listener is attached, so restoring it does not
		// fire onCheckedChanged and write the same value back.
		boolean checked = SPUtils.getBoolean(this,
				"setting.door.has.wifi", false);
		cb_show_pic.setChecked(checked);
		cb_show_pic.setOnCheckedChangeListener(this);
		// Detaches mClearView from any parent first, since Android's addView throws for a child
		// that already has one.
		UIUtils.removeParent(mClearView);
		fl_clear_parent.addView(mClearView);
		btn_confrim.setOnClickListener(this);
		btn_cancel.setOnClickListener(this);
		ib_clear_cache.setOnClickListener(this);
		ib_check_update.setOnClickListener(this);
		ib_park_about.setOnClickListener(this);
		ib_charge_helper.setOnClickListener(this);
		return mLoadedView;
	}

	@Override
	public void onClick(View v) {

		super.onClick(v);

		switch (v.getId()) {
		case R.id.gl_right:
			UIUtils.startActivity(this, SlideMenuAct.class, true, null);

			break;
		case R.id.ib_park_about:

			UIUtils.startActivity(this, ParkAboutAct.class, false, null);
			break;
		case R.id.btn_cancel:

			hidePopView(ll_whole_parent);

			break;
		case R.id.ib_charge_helper:

			UIUtils.startActivity(this, ParkHelpAct.class, false, null);
			break;
		case R.id.ib_clear_cache:
			// 弹出清除缓存的选择框

			showPopView(ll_whole_parent);

			break;
		case R.id.ib_check_update:
			UIHelper.startTask(PageViewURL.SETTING_VERSION_UDPATE, this,
					new UpdateDialog.ConfirmListener() {

						@Override
						public void onConfirm(boolean isBefore,
								boolean hasNewVersion) {
						};
					});
			break;

		case R.id.btn_confrim:
			hidePopView(ll_whole_parent);
			// The size is read before clearing so the toast can report what was removed, and the
			// label is then read again to show the size after clearing. For example, a pre-clear
			// value of "0" shows the no-cache message, while any other value is inserted into the
			// clear_cache_size format string.
			String cacheSize = UIHelper.getCacheSize(this);
			UIHelper.clearCache(this);
			tv_cache.setText(UIHelper.getCacheSize(this));
			if (StringUtils.isEquals("0", cacheSize)) {
				UIUtils.showToastSafe("没有缓存数据");
			} else {
				UIUtils.showToastSafe(String.format(
						getString(R.string.clear_cache_size), cacheSize));
			}

			break;

		}
	}

	@Override
	public void onCheckedChanged(CompoundButton view, boolean isChecked) {

		switch (view.getId()) {
		case R.id.cb_show_pic:

			// Stores the new state under the same key that initView reads, so the checkbox reopens
			// in this state.
			SPUtils.saveBoolean(this, "setting.door.has.wifi", isChecked);
			break;
		}

	}

	/**
	 * Slides ll_layout_chose out and sets the given view to GONE only when the animation ends, so
	 * the panel stays on screen while it moves.
	 */
	private void hidePopView(final View view) {
		Animation animation = AnimationUtils.loadAnimation(this,
				R.anim.push_bottom_out);
		ll_layout_chose.startAnimation(animation);
		animation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				view.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * The container is made visible before the animation starts so the sliding part can be drawn;
	 * fillAfter keeps ll_layout_chose at its end position after the 300 ms slide.
	 */
	private void showPopView(final View view) {
		view.setVisibility(View.VISIBLE);

		Animation animation = AnimationUtils.loadAnimation(this,
				R.anim.push_bottom_in);
		animation.setDuration(300);
		animation.setFillAfter(true);
		ll_layout_chose.startAnimation(animation);

	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Returns true for every event of a touch outside the open panel, so the views underneath
		// never receive it. Only ACTION_DOWN triggers the hide, so each gesture hides the panel
		// once even though its move and up events are consumed as well. The null check covers
		// touches that arrive before initView has assigned the panel.
		boolean dispatchTouchEvent;
		// 点击弹框以外的区域时关闭弹框并消费该事件
		if (ll_whole_parent != null
				&& ll_whole_parent.getVisibility() == View.VISIBLE
				&& !ViewUtils.isTouchInView(ev, ll_layout_chose)) {
			if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
				hidePopView(ll_whole_parent);
			}
			dispatchTouchEvent = true;
		} else {
			// When the panel is closed or the touch is inside it, dispatch goes on as usual, so
			// its buttons still receive clicks.
			dispatchTouchEvent = super.dispatchTouchEvent(ev);
		}
		return dispatchTouchEvent;
	}
}
