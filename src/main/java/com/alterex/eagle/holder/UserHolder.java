/*
 * Builds and updates the user panel of the slide menu inside SlideMenuAct. initView inflates the
 * layout, hides or reskins the two side images based on remote config properties, and wires every
 * listener back to this holder. refreshView reloads the cached user and fills in the nickname,
 * balance and record count, then startWalletTask overwrites the balance with the server value and
 * stores the wallet JSON in the shared bundle. Clicks open activities, most of them only when
 * UIHelper.NotAuthClick returns false. The bundle field is shared with onUpClick, which replaces
 * it on every up-click.
 */
package com.alterex.eagle.holder;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.TextAppearanceSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.pelnodor.task.http.EightAsyncHttpResponseHandler;
import com.alterex.eagle.PageViewURL;
import com.alterex.eagle.R;
import com.alterex.eagle.tools.RemoteConfigHelper;
import com.alterex.eagle.account.UserUtils;
import com.alterex.eagle.aslide.SlideMenuAct;
import com.alterex.eagle.constants.EdConstants;
import com.alterex.eagle.db.MessageDBHelper;
import com.alterex.eagle.model.User;
import com.alterex.eagle.personal.AboutPersonAct;
import com.alterex.eagle.personal.AccountMsgAct;
import com.alterex.eagle.personal.OrderAct;
import com.alterex.eagle.personal.pay.AccountChargeAct;
import com.alterex.eagle.personal.scancharge.ScanChargeAct;
import com.alterex.eagle.settings.SettingsAct;
import com.alterex.eagle.task.DjHttpRespHandler;
import com.alterex.eagle.task.TaskMgr;
import com.alterex.eagle.tools.FileUtils;
import com.alterex.eagle.tools.SPUtils;
import com.alterex.eagle.tools.StringUtils;
import com.alterex.eagle.tools.UIHelper;
import com.alterex.eagle.tools.UIUtils;
import com.alterex.eagle.view.AnimAlphaTextView;
import com.alterex.eagle.view.CircleImageViewB;
import com.alterex.eagle.view.FontsTextView;

import org.json.JSONObject;

/**
 * Plain views report through onClick, while the balance, record and scan items are
 * AnimAlphaTextViews that report through onUpClick.
 */
public class UserHolder extends BaseHolder<User> implements
		View.OnClickListener, AnimAlphaTextView.OnUpclickListener {
	private ImageView iv_new_msg_crirle;

	/**
	 * These fields are overwritten on each setLocate call and only hold the result of the last
	 * lookup.
	 */
	private NetworkInfo info;
	private ConnectivityManager mConnectivity;

	private FontsTextView tv_user_locate;
	private FontsTextView tv_user_nick;
	private AnimAlphaTextView tv_user_balance;
	private AnimAlphaTextView tv_recode;
	private AnimAlphaTextView tv_scan;

	// 标记
	private Marker mMark;
	// 个人信息

	private User user;

	private SlideMenuAct mSlideAct;

	/**
	 * The wallet reply fills this bundle, and onUpClick replaces it with a fresh one. onClick
	 * passes it to AboutPersonAct and AccountMsgAct, so it is null there until one of those has
	 * run.
	 */
	private Bundle bundle;

	@Override
	protected View initView() {
		// The user is loaded before the views so that later setExtra calls can read user without
		// waiting for refreshView.
		user = UserUtils.loadUserFromSp();

		View mSlideLeft = UIUtils.inflate(R.layout.main_slide_user);
		tv_user_locate = (FontsTextView) mSlideLeft
				.findViewById(R.id.tv_user_locate);
		tv_user_nick = (FontsTextView) mSlideLeft
				.findViewById(R.id.tv_user_nick);
		tv_user_balance = (AnimAlphaTextView) mSlideLeft
				.findViewById(R.id.tv_user_balance);
		tv_recode = (AnimAlphaTextView) mSlideLeft.findViewById(R.id.tv_recode);
		tv_scan = (AnimAlphaTextView) mSlideLeft.findViewById(R.id.tv_scan);

		tv_user_balance.setTextColor(getColor(R.color.white));
		ImageView iv_slide_left = (ImageView) mSlideLeft
				.findViewById(R.id.iv_slide_left);
		ImageView iv_slide_right = (ImageView) mSlideLeft
				.findViewById(R.id.iv_slide_right);
		// 设置按钮
		ImageView iv_slide_setting = (ImageView) mSlideLeft
				.findViewById(R.id.iv_slide_setting);

		// The property defaults to "false". Any case of "true" hides the image; otherwise a remote
		// bitmap replaces it, and the layout's own image stays when none is returned.
		String result = FileUtils
				.readProperties(RemoteConfigHelper.RESOURCE_PROPERTIES,
						"resouce_slide_left", "false");
		if ("true".equalsIgnoreCase(result)) {
			iv_slide_left.setVisibility(View.GONE);
		} else {
			Bitmap slideLeft = RemoteConfigHelper.getInstance().getHomeByname(
					"sidebar_chun_bg");
			if (slideLeft != null) {
				iv_slide_left.setImageBitmap(slideLeft);
			}
		}
		String result1 = FileUtils.readProperties(
				RemoteConfigHelper.RESOURCE_PROPERTIES, "resouce_slide_right",
				"false");
		if ("true".equalsIgnoreCase(result1)) {
			iv_slide_right.setVisibility(View.GONE);
		} else {
			Bitmap sildeRight = RemoteConfigHelper.getInstance().getHomeByname(
					"sidebar_jie_bg");
			if (sildeRight != null) {
				iv_slide_right.setImageBitmap(sildeRight);
			}
		}

		ImageView iv_new_msg = (ImageView) mSlideLeft
				.findViewById(R.id.iv_new_msg);
		iv_new_msg_crirle = (ImageView) mSlideLeft
				.findViewById(R.id.iv_new_msg_crirle);
		// portraitView is declared below initView, but it is assigned here, so both setAvatar
		// overloads depend on initView having run first.
		portraitView = (CircleImageViewB) mSlideLeft
				.findViewById(R.id.user_portrait);

		tv_user_nick.setOnClickListener(this);
		portraitView.setOnClickListener(this);
		iv_new_msg.setOnClickListener(this);
		tv_user_balance.setOnUpListener(this);
		tv_user_locate.setOnClickListener(this);
		iv_new_msg_crirle.setOnClickListener(this);
		tv_recode.setOnUpListener(this);
		tv_scan.setOnUpListener(this);
		iv_slide_setting.setOnClickListener(this);

		return mSlideLeft;
	}

	private CircleImageViewB portraitView;

	public void setAvatar() {
		UserUtils.saveAvartar(portraitView, R.drawable.user_icon_big);
	}

	public void setAvatar(Bitmap bm) {
		portraitView.setImageBitmap(bm);
	}

	// 滑动页面获取位置显示
	public void setLocate(String locate) {
		// The maintenance toast only informs the user; the network check below still runs.
		if (EightAsyncHttpResponseHandler.mIsService) {
			Toast.makeText(mSlideAct, "服务器正在维护，请稍后再试", Toast.LENGTH_SHORT)
					.show();
		}
		mConnectivity = (ConnectivityManager) mSlideAct
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		info = mConnectivity.getActiveNetworkInfo();

		// The location text is shown in white only when there is an active network, background
		// data is enabled and locate is non-empty. Every other case shows location_failed in
		// main_color.
		if (info != null && mConnectivity.getBackgroundDataSetting()) {
			// 地址为空时的判定
			if (StringUtils.isEmpty(locate)) {
				tv_user_locate.setText(R.string.location_failed);
				tv_user_locate.setTextColor(mSlideAct.getResources().getColor(
						R.color.main_color));
			} else {
				tv_user_locate.setText(locate);
				tv_user_locate.setTextColor(mSlideAct.getResources().getColor(
						R.color.white));
			}

		} else {
			tv_user_locate.setText(R.string.location_failed);
			tv_user_locate.setTextColor(mSlideAct.getResources().getColor(
					R.color.main_color));
		}
	}

	@Override
	public void refreshView() {
		// The branch is chosen from getData(), but the logged-in text is read from the freshly
		// loaded user field. The balance first shows the cached shield with the shield_end suffix,
		// then startWalletTask redraws it from the server with the shield suffix.
		user = UserUtils.loadUserFromSp();

		if (getData().isAny() || StringUtils.isEmpty(getData().getNick_name())) {
			tv_user_nick.setText(R.string.login);
			portraitView.setBackgroundResource(R.drawable.user_icon_big);
			tv_user_balance.setText(R.string.slide_extra_notauth);
			tv_recode.setText("记录");
		} else {
			tv_user_nick.setText(user.getNick_name());
			tv_user_balance.setVisibility(View.VISIBLE);

			setExtra(tv_user_balance, user.getShield() + "",
					R.string.slide_extra, R.string.shield_end);

			// 记录次数
			setExtra(tv_recode, "" + user.getSum_record(),
					R.string.slide_charge, R.string.slide_count);
			startWalletTask();
		}
		// The alpha state depends only on isAny, not on whether the nickname is empty.
		setTextAlpha(!getData().isAny());
		return;
	}

	/**
	 * A reply without a "code" key is treated as user JSON: it is saved to SP, replaces user, and
	 * the record count is redrawn. A reply containing "code" changes nothing.
	 */
	public void startChargeCountTask() {
		TaskMgr.doGet(mContext, PageViewURL.CURRENT_USER, null,
				new DjHttpRespHandler(false) {
					@Override
					public void onSuccess(JSONObject jo) {
						super.onSuccess(jo);
						if (jo != null && !jo.has("code")) {
							user = UserUtils.saveUserToSp(jo.toString());
							setExtra(tv_recode, "" + user.getSum_record(),
									R.string.slide_charge, R.string.slide_count);
						}
					}
				});
	}

	private void setTextAlpha(boolean isLogin) {
		tv_scan.setLogin(isLogin);
		tv_recode.setLogin(isLogin);
		tv_user_balance.setLogin(isLogin);
	}

	public void startWalletTask() {
		TaskMgr.doGet(mContext, PageViewURL.WALLET_CURRENT, null,
				new DjHttpRespHandler(false) {
					@Override
					public void onSuccess(JSONObject jo) {
						super.onSuccess(jo);

						// An absent "shield" yields an empty string, which setExtra renders as
						// "0". It is cached only when non-empty, so a blank reply does not
						// overwrite the last known balance.
						String extraShield = jo.optString("shield");
						setExtra(tv_user_balance, extraShield,
								R.string.slide_extra, R.string.shield);
						if (!StringUtils.isEmpty(extraShield)) {
							SPUtils.saveString("edconstants.extra.shield",
									extraShield);
						}
						// bundle 仅在点击后创建，此时可能尚未初始化
						if (bundle == null) {
							bundle = new Bundle();
						}
						bundle.putString("userwallet", jo.toString());
					}
				});
	}

	/**
	 * Redraws both labels from cached data without any network call. The balance falls back to "0"
	 * when nothing is cached.
	 */
	public void setExtra() {
		setExtra(tv_user_balance,
				SPUtils.getString("edconstants.extra.shield", "0"),
				R.string.slide_extra, R.string.shield);
		setExtra(tv_recode, "" + user.getSum_record(), R.string.slide_charge,
				R.string.slide_count);
	}

	/**
	 * Builds left text + value + right text and styles only the value with R.style.stylemain. For
	 * example, if left resolves to 3 characters and extra is "12", startIndex is 3 and endIndex is
	 * 5, so the span covers just "12". With EXCLUSIVE_EXCLUSIVE, text later inserted at either
	 * edge does not take the style.
	 */
	protected void setExtra(TextView tv, String extra, int left, int right) {
		StringBuffer buffer = new StringBuffer();
		buffer.append(getString(left));
		int startIndex = buffer.length();
		if (StringUtils.isEmpty(extra)) {
			buffer.append("0");
		} else {
			buffer.append(extra);
		}
		int endIndex = buffer.length();
		buffer.append(getString(right));
		SpannableString span = new SpannableString(buffer.toString());
		span.setSpan(new TextAppearanceSpan(mContext,
				R.style.stylemain), startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		tv.setText(span, TextView.BufferType.SPANNABLE);
	}

	// 到中心点
	private CameraUpdate getCameraUpdate(LatLng latlng) {

		// Zoom, tilt and bearing are copied from the current camera so the resulting update moves
		// only the target.
		float zoom = mSlideAct.aMap.getCameraPosition().zoom;
		float tilt = mSlideAct.aMap.getCameraPosition().tilt;
		float bearing = mSlideAct.aMap.getCameraPosition().bearing;
		return CameraUpdateFactory
				.newCameraPosition(new CameraPosition(latlng, zoom, tilt,
						bearing));

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.user_portrait:
		case R.id.tv_user_nick:
			// 判断是否登陆,没登陆跳到登陆界面
			Bundle mBundle = new Bundle();
			mBundle.putString("screen", "screen");
			// The mBundle carrying "screen" goes to NotAuthClick. AboutPersonAct is started only
			// when that call returns false, and receives the shared bundle instead.
			if (!UIHelper.NotAuthClick(mSlideAct, v, null, mBundle)) {
				UIUtils.startActivity(mContext, AboutPersonAct.class, false,
						bundle);
			}
			break;
		case R.id.iv_slide_setting:
			// 设置
			UIUtils.startActivity(mContext, SettingsAct.class, false, null);
			break;

		// 查看消息
		case R.id.iv_new_msg:
			if (!UIHelper.NotAuthClick(v)) {
				UIUtils.startActivity(mContext, AccountMsgAct.class, false,
						bundle);
			}
			break;
		// 点击位置重新定位
		case R.id.tv_user_locate:
			// The drawer is closed, the list hidden and location restarted before the network
			// check, so relocation is always requested even when offline.
			SlideMenuAct.dl.close(true);
			// 隐藏
			mSlideAct.hideList();
			// 重新定位
			mSlideAct.beginLocation();
			if (EightAsyncHttpResponseHandler.mIsService) {
				Toast.makeText(mSlideAct, "服务器正在维护，请稍后再试", Toast.LENGTH_SHORT)
						.show();
			}
			ConnectivityManager connectivity = (ConnectivityManager) mSlideAct
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo activeInfo = connectivity.getActiveNetworkInfo();
			// When online, nothing is changed here. Offline, the failure text is set and a toast
			// is shown in both branches; only the branch with a known EdConstants.mLoacation also
			// calls mSlideAct.isService().
			if (activeInfo != null && connectivity.getBackgroundDataSetting()) {

			} else {
				tv_user_locate.setText(R.string.location_failed);
				tv_user_locate.setTextColor(mSlideAct.getResources().getColor(
						R.color.main_color));
				if (EdConstants.mLoacation == null) {
					UIUtils.showToastSafe("请检查网络连接");
				} else {
					UIUtils.showToastSafe("请检查网络连接");
					mSlideAct.isService();
				}
			}
			break;
		}
	}

	@Override
	public void onUpClick(View v) {
		// The bundle is recreated on every up-click, which drops any wallet JSON stored earlier.
		// Only the record branch below passes it on.
		bundle = new Bundle();
		bundle.putBoolean("edconstants.extra.what", true);
		switch (v.getId()) {
		case R.id.tv_scan:
			if (!UIHelper.NotAuthClick(v)) {
				// Starts whatever class mSlideAct.mScanCharge currently holds, with recordBundle.
				// It then resets mScanCharge to ScanChargeAct, so the next tap opens the default
				// scan screen.
				UIUtils.startActivity(mSlideAct, mSlideAct.mScanCharge, false,
						mSlideAct.recordBundle);
				mSlideAct.mScanCharge = ScanChargeAct.class;
			}
			break;
		case R.id.tv_user_balance:
			// 点击余额
			if (!UIHelper.NotAuthClick(v)) {
				UIUtils.startActivity(mContext, AccountChargeAct.class, false,
						null);
			}
			break;
		case R.id.tv_recode:
			// 点击充电次数
			if (!UIHelper.NotAuthClick(v)) {
				// The "flags" value "userhold" is added to the fresh bundle alongside
				// "edconstants.extra.what".
				bundle.putString("flags", "userhold");
				UIUtils.startActivity(mContext, OrderAct.class, false, bundle);
				mSlideAct.mScanCharge = ScanChargeAct.class;
			}

			break;

		default:
			break;
		}
	}

	/**
	 * The SlideMenuAct reference is kept to reach aMap, the drawer, location and the mScanCharge
	 * and recordBundle fields used above.
	 */
	public UserHolder(SlideMenuAct context) {
		super(context);
		mSlideAct = context;
	}

	// 消息小红点
	public void setNewMsgCircle() {
		// The user id comes from a fresh SP load, not from the user field, so it reflects the
		// latest saved account.
		boolean hasNewMsg = MessageDBHelper.getInstance(mSlideAct)
				.hasNoReadMsg(UserUtils.loadUserFromSp().getId());
		iv_new_msg_crirle.setVisibility(hasNewMsg ? View.VISIBLE : View.GONE);
	}

	// 消息小红点
	public void setNewMsgCircle(boolean hasNewMsg) {
		// Sets the dot directly from the caller's flag, with no database query.
		iv_new_msg_crirle.setVisibility(hasNewMsg ? View.VISIBLE : View.GONE);
	}

}
