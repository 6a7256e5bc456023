/*
 * Shows the settings screen: the cache size, the app version, and a checkbox stored in shared
 * preferences under "setting.door.has.wifi". It also hosts a bottom pop-up for confirming a cache
 * clear. Tapping clear cache slides the pop-up in. Confirm clears the cache and reports what was
 * removed, while cancel or a touch outside slides it out. dispatchTouchEvent holds back touches
 * while the pop-up is open. The update check goes through the static startTask.
 */
package com.alterex.eagle.setting;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.pelnodor.utils.ErrorType;
import com.alterex.eagle.activities.LaunchAct;
import com.alterex.eagle.PageViewURL;
import com.alterex.eagle.R;
import com.alterex.eagle.aslide.SlideMenuAct;
import com.alterex.eagle.base.BaseActivity;
import com.alterex.eagle.task.DjHttpRespHandler;
import com.alterex.eagle.task.TaskMgr;
import com.alterex.eagle.tools.PackageUtils;
import com.alterex.eagle.tools.SPUtils;
import com.alterex.eagle.tools.StringUtils;
import com.alterex.eagle.tools.UIHelper;
import com.alterex.eagle.tools.UIUtils;
import com.alterex.eagle.tools.ViewUtils;
import com.alterex.eagle.view.FontsTextView;
import com.alterex.eagle.view.LoadingPage;
import com.alterex.eagle.view.UpdateDialog;
import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 应用设置页面
 * 
 */
public class SettingAct extends BaseActivity implements
		CompoundButton.OnCheckedChangeListener {

	private FontsTextView tv_version;
	private FontsTextView tv_cache;
	/**
	 * Inner panel of the pop-up that slides in and out; touches inside it are passed on normally.
	 */
	private LinearLayout ll_layout_chose;
	/**
	 * Full overlay of the pop-up; while it is VISIBLE the pop-up counts as open.
	 */
	private LinearLayout ll_whole_parent;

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
		tv_version = (FontsTextView) mLoadedView.findViewById(R.id.tv_version);

		tv_cache.setText(UIHelper.getCacheSize(this));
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
		// The pop-up is inflated on its own, detached from any parent and added to
		// fl_clear_parent, starting hidden.
		View mClearView = UIUtils.inflate(R.layout.view_clear_cache);
		ll_whole_parent = (LinearLayout) mClearView
				.findViewById(R.id.ll_whole_parent);
		ll_layout_chose = (LinearLayout) mClearView
				.findViewById(R.id.ll_layout_chose);
		ll_whole_parent.setVisibility(View.GONE);
		Button btn_confrim = (Button) mClearView
				.findViewById(R.id.btn_confrim);
		Button btn_cancel = (Button) mClearView.findViewById(R.id.btn_cancel);

		// The saved state is applied before the listener is attached, so restoring it does not
		// write the preference again.
		boolean checked = SPUtils.getBoolean(this,
				"setting.door.has.wifi", false);
		cb_show_pic.setChecked(checked);

		cb_show_pic.setOnCheckedChangeListener(this);
		UIUtils.removeParent(mClearView);
		fl_clear_parent.addView(mClearView);
		btn_confrim.setOnClickListener(this);
		btn_cancel.setOnClickListener(this);
		ib_clear_cache.setOnClickListener(this);
		ib_check_update.setOnClickListener(this);
		ib_park_about.setOnClickListener(this);
		return mLoadedView;
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.ib_park_about:// 关于我们
			UIUtils.startActivity(this, ParkAboutAct.class, false, null);
			break;
		case R.id.btn_cancel:
			hidePopView(ll_whole_parent);
			break;
		case R.id.gl_right:
			UIUtils.startActivity(this, SlideMenuAct.class, true, null);
			break;
		case R.id.ib_clear_cache:
			showPopView(ll_whole_parent);
			break;
		case R.id.ib_check_update:
			// The listener passed here is empty, so the result only drives the dialog, toasts and
			// flags inside startTask.
			startTask(PageViewURL.SETTING_VERSION_UDPATE, this,
					new UpdateDialog.ConfirmListener() {

						@Override
						public void onConfirm(boolean isBefore, boolean b) {
						}
					});
			break;
		case R.id.btn_confrim:
			hidePopView(ll_whole_parent);
			// The size is read before clearing so the toast reports what was removed. clearCache's
			// return value becomes the new label. A size string equal to "0" gives the no-cache
			// toast.
			String cacheSize = UIHelper.getCacheSize(this);
			tv_cache.setText(UIHelper.clearCache(this));
			if (StringUtils.isEquals("0", cacheSize)) {
				UIUtils.showToastSafe("没有缓存数据");
			} else {
				UIUtils.showToastSafe(String.format(
						getString(R.string.clear_cache_size), cacheSize));
			}

			break;
		}
	}

	/**
	 * This is static so other screens can check for updates too. The listener gets (false, true)
	 * when an update exists, and (true, false) on a network error, a failure, a reply that is not
	 * JSON or no update. A missing resource only prints the stack trace and the listener is not
	 * called. Toasts show only when called from SettingAct.
	 */
	public static void startTask(final PageViewURL pvu,
			final Activity mContext, final UpdateDialog.ConfirmListener listener) {
		RequestParams rps = new RequestParams();
		// Tells the version endpoint which platform's latest version to return.
		rps.put("type", "android");
		TaskMgr.doGet(mContext,PageViewURL.SETTING_VERSION_UDPATE, rps, new DjHttpRespHandler(false) {

			public void onNetworkError(Context context, ErrorType error) {
				super.onNetworkError(context, error);
				if (listener != null)
					listener.onConfirm(true, false);
			};

			public void onFailure(Throwable ex) {
				super.onFailure(ex);
				if (listener != null)
					listener.onConfirm(true, false);
			};

			public void onPrepare() {
				super.onPrepare();
				if (mContext instanceof SettingAct) {
					Toast.makeText(mContext, R.string.setting_update_going,
							Toast.LENGTH_SHORT).show();
				}
			}

			public void onSuccess(String str) {
				try {
					JSONObject jo = new JSONObject(str);
					String versionName = jo.optString("version");
					String url = jo.optString("url");
					// 服务器版本大于客户端版本返回
					if (UIHelper.isNeedUpdate(mContext, versionName)) {
						// 告诉自己有新版本
						if (listener != null) {
							listener.onConfirm(false, true);
						}
						// 有更新才能判断是不是用户登陆后还是登陆前
						if (mContext instanceof LaunchAct) {
							SPUtils.saveString("app.update.notice","true");
						}
						UpdateDialog.showDialog(mContext, "", url, versionName,
								listener);
						UIHelper.HAS_NEW_VERSION = true;
					} else {
						if (mContext instanceof SettingAct) {
							SPUtils.remove(mContext, "app.update.notice");
							Toast.makeText(mContext,
									R.string.setting_no_update_version,
									Toast.LENGTH_SHORT).show();
						}
						UIHelper.HAS_NEW_VERSION = false;
						if (listener != null) {
							listener.onConfirm(true, false);
						}
					}
				} catch (Resources.NotFoundException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
					if (listener != null)
						listener.onConfirm(true, false);
				}

			}
		});
	}

	@Override
	public void onCheckedChanged(CompoundButton view, boolean isChecked) {
		switch (view.getId()) {
		case R.id.cb_show_pic:
			SPUtils.saveBoolean(this, "setting.door.has.wifi",
					isChecked);
			break;
		default:
			break;
		}
	}

	/**
	 * The overlay is hidden only in onAnimationEnd, so it stays VISIBLE during the slide and
	 * dispatchTouchEvent keeps swallowing touches until it finishes.
	 */
	private void hidePopView(final View view) {
		final Animation animation = AnimationUtils.loadAnimation(SettingAct.this,
				R.anim.push_bottom_out);
		ll_layout_chose.startAnimation(animation);
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation anim) {
			}

			@Override
			public void onAnimationRepeat(Animation anim) {
			}

			@Override
			public void onAnimationEnd(Animation anim) {
				view.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * The overlay is made visible before the slide-in starts. The 300 ms duration replaces the
	 * resource's value, and fillAfter keeps the panel at its end position.
	 */
	private void showPopView(View view) {

		view.setVisibility(View.VISIBLE);
		final Animation animation = AnimationUtils.loadAnimation(SettingAct.this,
				R.anim.push_bottom_in);
		animation.setDuration(300);
		animation.setFillAfter(true);
		ll_layout_chose.startAnimation(animation);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// While the pop-up is open, touches inside the panel are dispatched normally so its
		// buttons work. Every other touch is consumed by returning true, and a finger going down
		// outside starts the hide. Example: tapping outside hides the pop-up on ACTION_DOWN, and
		// the matching move and up events are swallowed as well.
		if (ll_whole_parent != null
				&& ll_whole_parent.getVisibility() == View.VISIBLE) {
			if (ViewUtils.isTouchInView(ev, ll_layout_chose)) {
				return super.dispatchTouchEvent(ev);
			}
			if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
				hidePopView(ll_whole_parent);
			}
			return true;
		}

		return super.dispatchTouchEvent(ev);
	}
}
