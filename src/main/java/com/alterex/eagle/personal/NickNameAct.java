/*
 * Shows and edits the signed-in user's profile: avatar, nickname, phone, real-name state, and
 * links to the nickname, login password, pay password, address and bind-phone screens. A COMPANY
 * extra read in getBundle picks the company or personal mode, and initData then shows or hides
 * rows to match. Changing the avatar runs through a bottom popup (camera or gallery), then
 * onActivityResult, then startPhotoZoom's crop, then setImageToView, and finally startTask.
 * startTask uploads the bitmap, saves the returned user and the image locally, and broadcasts the
 * change. Two GET requests fill in the rest: the wallet request sets isOpenPay for the
 * pay-password screen, and the real-name request runs on every onStart.
 */
package com.alterex.eagle.personal;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.alterex.eagle.PageViewURL;
import com.alterex.eagle.R;
import com.alterex.eagle.base.BaseActivity;
import com.alterex.eagle.constants.EdConstants;
import com.pelnodor.utils.ErrorType;
import com.alterex.eagle.http.task.DjHttpRespHandler;
import com.alterex.eagle.http.task.TaskMgr;
import com.alterex.eagle.model.User;
import com.alterex.eagle.model.UserRealNameShow;
import com.alterex.eagle.personal.pay.PayPwdsetAct;
import com.alterex.eagle.tools.CompanyUserUtils;
import com.alterex.eagle.tools.DialogUtils;
import com.alterex.eagle.tools.FileUtils;
import com.alterex.eagle.tools.SPUtils;
import com.alterex.eagle.tools.StringUtils;
import com.alterex.eagle.tools.UIHelper;
import com.alterex.eagle.tools.UIUtils;
import com.alterex.eagle.tools.UserUtils;
import com.alterex.eagle.tools.ViewUtils;
import com.alterex.eagle.view.CircleImageViewB;
import com.alterex.eagle.view.DiaplayOptionsPop;
import com.alterex.eagle.view.FontsTextView;
import com.alterex.eagle.view.LoadingPage;
import com.alterex.eagle.view.PopWindowController;
import com.loopj.android.http.RequestParams;
import com.tendcloud.tenddata.TCAgent;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人资料页
 * **/
public class NickNameAct extends BaseActivity {

	private LinearLayout ib_change_nick;// 更改昵称
	private LinearLayout ll_change_pay;// 支付密码
	/**
	 * Set only by renderResult from the wallet's pay_password. Company users never fetch the
	 * wallet, so for them it stays false.
	 */
	private boolean isOpenPay;// 是否设置支付密码
	private LinearLayout ll_change_login;// 修改登录账号

	/**
	 * The crop activity's result Intent. The handler returns it to the caller with result code
	 * 10011, and startTask sends it in the avatar broadcast.
	 */
	private Intent mDataAvatar;// 头像的回调
	/* 用来标识请求照相功能的activity */
	private static final int CAMERA_REQUEST_CODE = 1;
	/* 用来标识请求gallery的activity */
	private static final int IMAGE_REQUEST_CODE = 0;
	/* 用来标识结果的activity */
	private static final int RESULT_REQUEST_CODE = 2;
	private static final int RESULT_NICK_UPDATE = 3;// 昵称回调码
	private static final int BIND_PHONE_CODE = 8;// 绑定手机的回调码

	/**
	 * Used as the camera's shared temp file under the external storage root. Prefixed with the
	 * user id, it is also the cached avatar name, e.g. id 42 gives "42faceImage.jpg".
	 */
	private static final String IMAGE_FILE_NAME = "faceImage.jpg";
	private CircleImageViewB iv_avater;
	/**
	 * Bitmap from the crop result. startTask Base64-encodes it for upload and writes it to the
	 * cache file on success.
	 */
	private Bitmap photo;
	private Bundle extras;// 图片
	private RelativeLayout rl_parent;
	private RelativeLayout rl_bind_phone;// 绑定&&更改手机号
	private FontsTextView tv_nickname;// 昵称
	private PopWindowController mPopwindow;// 弹出框
	private RelativeLayout relative_chose_camera;
	private RelativeLayout relative_chose_photo;
	private View loadingView;
	private TextView tv_avater;
	private FontsTextView tv_not_binding_phone;
	private User user;
	private ImageView iv_phone;
	private TextView tv_user_account;
	private String walletInfo;
	private FontsTextView tv_real_name;// 实名认证
	private RelativeLayout rl_real_name_certification;
	private UserRealNameShow.ItemsBean realName;
	/**
	 * Lets only the first "passed" result show the success label. Later refreshes, such as the one
	 * each onStart triggers, show the plain certified label instead.
	 */
	private boolean isFirstSuccess = true;
	private RelativeLayout rl_address;// 收件地址管理
	private static final int REQUEST_STATE = 100;// 实名认证回调码

	private RelativeLayout rl_company_login_account;// 登录账号
	private RelativeLayout rl_belongs_company;// 所属公司
	private TextView tv_company_login_account;// 登录账号
	private TextView tv_belongs_company;// 所属公司

	/**
	 * Always reports success, so the loading page goes straight to the loaded view.
	 */
	@Override
	protected LoadingPage.LoadResult load() {
		return LoadingPage.LoadResult.SUCCEED;
	}

	/**
	 * Reloads the user from preferences so a nickname changed in ChangeNickAct shows on return.
	 * tv_nickname is null until initView has run, hence the check.
	 */
	@Override
	protected void onResume() {
		TCAgent.onPageStart(this, "WD_0040_page");
		user = UserUtils.loadUserFromSp();
		if (tv_nickname != null) {
			tv_nickname.setText(UserUtils.loadUserFromSp().getNick_name());
		}
		super.onResume();
	}

	@Override
	protected void onPause() {
		TCAgent.onPageEnd(this, "WD_0040_page");
		super.onPause();
	}

	/**
	 * isCompany is read here from the extras. initView, initData, onClick and the upload callback
	 * all branch on it.
	 */
	@Override
	public void getBundle() {
		user = UserUtils.loadUserFromSp();
		if (getIntent().getExtras() != null) {
			isCompany = getIntent().getExtras().getBoolean("COMPANY");
		}
		super.getBundle();
	}

	@Override
	public int getLayout() {
		return R.layout.activity_nickname;
	}

	@Override
	public View initView(View mLoadedView) {
		// Title bar with a back icon on the left; onClick finishes the activity for rl_left and
		// gl_left.
		assignLeftImageRightText(R.drawable.back_more_btn_nav, null, getResources().getString(R.string.self_info));
		loadingView = ViewUtils.getLoadingView();
		/** 初始化控制 **/
		rl_parent = (RelativeLayout) mLoadedView.findViewById(R.id.rl_parent);
		// 设置昵称
		ib_change_nick = (LinearLayout) mLoadedView.findViewById(R.id.ib_change_nick);
		ll_change_login = (LinearLayout) mLoadedView.findViewById(R.id.ll_change_login);
		ll_change_pay = (LinearLayout) mLoadedView.findViewById(R.id.ll_change_pay);
		iv_avater = (CircleImageViewB) mLoadedView.findViewById(R.id.iv_avater);
		tv_avater = (TextView) mLoadedView.findViewById(R.id.tv_avater);
		tv_not_binding_phone = (FontsTextView) mLoadedView.findViewById(R.id.tv_not_binding_phone);
		tv_real_name = (FontsTextView) mLoadedView.findViewById(R.id.tv_real_name);
		rl_real_name_certification = (RelativeLayout) mLoadedView.findViewById(R.id.rl_real_name_certification);
		// 更改手机
		tv_user_account = (TextView) mLoadedView.findViewById(R.id.tv_user_account);

		// Company and personal users keep their avatars through different helpers, so the initial
		// image comes from the matching one.
		if (isCompany){
			CompanyUserUtils.saveAvartar(iv_avater, R.drawable.default_avatar_bg);
		}else {
			UserUtils.saveAvartar(iv_avater, R.drawable.default_avatar_bg);
		}

		tv_nickname = (FontsTextView) mLoadedView.findViewById(R.id.tv_nickname);
		// 绑定手机
		iv_phone = (ImageView) mLoadedView.findViewById(R.id.iv_phone);
		// 去绑定手机
		rl_bind_phone = (RelativeLayout) mLoadedView.findViewById(R.id.rl_go_bind_phone);
		// 地址管理
		rl_address = (RelativeLayout) mLoadedView.findViewById(R.id.rl_address);
		// The listener is set in both modes, but initData hides the row for company users.
		rl_address.setOnClickListener(this);

		// 登录账号
		rl_company_login_account = (RelativeLayout) mLoadedView.findViewById(R.id.rl_company_login_account);
		tv_company_login_account = (TextView) mLoadedView.findViewById(R.id.tv_company_login_account);
		// 所属公司
		rl_belongs_company = (RelativeLayout) mLoadedView.findViewById(R.id.rl_belongs_company);
		tv_belongs_company = (TextView) mLoadedView.findViewById(R.id.tv_belongs_company);
		
		View v = UIUtils.inflate(R.layout.chose_pics_view);
		mPopwindow = new PopWindowController(this).init(new DiaplayOptionsPop(v,PopWindowController.ANIMATION_BOTTOM));
		relative_chose_camera = (RelativeLayout) v.findViewById(R.id.relative_chose_camera);
		relative_chose_photo = (RelativeLayout) v.findViewById(R.id.relative_chose_photo);
		relative_chose_camera.setOnClickListener(this);
		relative_chose_photo.setOnClickListener(this);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		ib_change_nick.setOnClickListener(this);
		ll_change_pay.setOnClickListener(this);
		ll_change_login.setOnClickListener(this);
		iv_avater.setOnClickListener(this);
		tv_avater.setOnClickListener(this);
		rl_real_name_certification.setOnClickListener(this);
		rl_parent.addView(v, params);

		initData();
		// Wallet and real-name data are fetched here only for personal users; onStart requests
		// real-name info again on every start.
		if (!isCompany) {
			startWalletTask();
			// 获取实名认证信息
			startTokenTask(PageViewURL.USER_REAL_NAME_CURRENT);
		}

		return mLoadedView;
	}

	/**
	 * Company mode hides nickname, address, real-name and pay rows and fills in login account,
	 * phone and company name. Personal mode does the reverse and also decides whether the phone
	 * counts as bound.
	 */
	private void initData() {
		if (isCompany) {

			User companyUser = CompanyUserUtils.loadUserFromSp();
			ib_change_nick.setVisibility(View.GONE);
			rl_address.setVisibility(View.GONE);
			rl_real_name_certification.setVisibility(View.GONE);
			ll_change_pay.setVisibility(View.GONE);
			rl_company_login_account.setVisibility(View.VISIBLE);
			rl_belongs_company.setVisibility(View.VISIBLE);

			tv_company_login_account.setText(companyUser.getLogin_name());
			tv_user_account.setText(companyUser.getPhone());
			tv_belongs_company.setText(companyUser.getGongsi().name);
		} else {
			ib_change_nick.setVisibility(View.VISIBLE);
			rl_address.setVisibility(View.VISIBLE);
			rl_real_name_certification.setVisibility(View.VISIBLE);
			ll_change_pay.setVisibility(View.VISIBLE);
			rl_company_login_account.setVisibility(View.GONE);
			rl_belongs_company.setVisibility(View.GONE);

			tv_nickname.setText(UserUtils.loadUserFromSp().getNick_name());
			// Because && binds tighter than ||, this reads as (phone is non-null, non-empty and
			// not "null") OR the user is not from a third party. Only a third-party user without a
			// usable phone reaches the unbound branch.
			if (UserUtils.loadUserFromSp().getPhone()!=null&&!UserUtils.loadUserFromSp().getPhone().isEmpty()&&!UserUtils.loadUserFromSp().getPhone().equals("null")||!UserUtils.loadUserFromSp().getFrom_thirdparty().equals("YES")) {
				// A non-third-party user can get here with a null phone; the account text is then
				// left unset.
				if (UserUtils.loadUserFromSp().getPhone() != null) {
					// Masks the middle four digits, e.g. "13812345678" becomes "138****5678". Text
					// with no run of eleven digits is left unchanged.
					tv_user_account.setText(UserUtils.loadUserFromSp().getPhone().replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2"));
				}
			} else {
				tv_not_binding_phone.setVisibility(View.VISIBLE);
				iv_phone.setVisibility(View.VISIBLE);
				tv_not_binding_phone.setText(R.string.no_binding_phone);

				// The bind row becomes clickable only in the unbound case. onActivityResult
				// disables it again once a phone is bound.
				rl_bind_phone.setOnClickListener(this);
			}
		}
	}


	/**
	 * Performs a GET to pvu with empty params. A response that is not valid JSON is ignored, and
	 * an "error" key shows the prompt to certify. Otherwise only the first item's state is passed
	 * to changeState.
	 */
	public void startTokenTask(PageViewURL pvu) {
		RequestParams params = new RequestParams();
		TaskMgr.doGet(this, pvu, params, new DjHttpRespHandler(false) {
			@Override
			public void onSuccess(String response) {
				super.onSuccess(response);
				JSONObject jo = null;
				try {
					jo = new JSONObject(response);
				} catch (JSONException e) {

				}
				if (jo == null) {
					return;
				}
				if (jo.has("error")) {
					tv_real_name.setText("去认证");
					tv_real_name.setTextColor(getResources().getColor(R.color.text_color));
				} else {
					Gson gson = new Gson();
					UserRealNameShow realNameShow = gson.fromJson(response, UserRealNameShow.class);
					realName = realNameShow.items.get(0);
					changeState(realName);
				}

			}

			@Override
			public void onFailure(Throwable ex) {
				super.onFailure(ex);
			}

			@Override
			public void onNetworkError(Context context, ErrorType error, boolean showToast) {
				super.onNetworkError(context, error, showToast);
			}

			@Override
			public void onServerError() {
				super.onServerError();
			}
		});
	}

	/**
	 * Maps the server's state_name to a label and color. A null or unrecognised state leaves the
	 * current text as it is.
	 */
	private void changeState(UserRealNameShow.ItemsBean realName) {

		if (realName.state_name != null) {
			if (realName.state_name.equals("submitted")) {
				tv_real_name.setText(getResources().getString(R.string.car_activity_progressing));
				tv_real_name.setTextColor(getResources().getColor(R.color.pile_yellow));
			} else if (realName.state_name.equals("rejected")) {
				tv_real_name.setText(getResources().getString(R.string.car_activity_failed));
				tv_real_name.setTextColor(getResources().getColor(R.color.charge_red));
			} else if (realName.state_name.equals("passed")) {
				// The flag is cleared on the first pass, so the success label appears once per
				// activity instance.
				if (isFirstSuccess) {
					isFirstSuccess = false;
					tv_real_name.setText(getResources().getString(R.string.car_activity_success));
					tv_real_name.setTextColor(getResources().getColor(R.color.park_details_lately));
				} else {
					tv_real_name.setText(getResources().getString(R.string.car_activity_certification));
					tv_real_name.setTextColor(getResources().getColor(R.color.text_color));
				}
			}

		}
	}

	/**
	 * Refreshes the real-name state each time the screen becomes visible, including on return from
	 * NameCertificationActivity.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		// 获取实名认证信息
		startTokenTask(PageViewURL.USER_REAL_NAME_CURRENT);

	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.rl_left:
		case R.id.gl_left:
			finish();
			break;
		case R.id.rl_address:
			Bundle bundle = new Bundle();
			bundle.putBoolean("personal",true);
			UIUtils.startActivity(this, AddressManageActivity.class,false,bundle);
			break;
		case R.id.iv_avater:
		case R.id.tv_avater:
			// The avatar image and its caption both toggle the chooser popup.
			if (mPopwindow.isShowing()) {
				mPopwindow.hidePop();
			} else {
				mPopwindow.showPop();
			}
			break;
		case R.id.ib_change_nick:// 设置昵称
			// Ignored while the popup is open. The activity's own extras are passed on to
			// ChangeNickAct.
			if (!mPopwindow.isShowing()) {
				UIUtils.startActivity(this, ChangeNickAct.class, false, getIntent().getExtras());
			}
			break;
		case R.id.rl_go_bind_phone:
			// 去绑定手机号
			Intent intentPhone = new Intent(NickNameAct.this, BindPhoneActivity.class);
			startActivityForResult(intentPhone, BIND_PHONE_CODE);

			break;
		case R.id.rl_real_name_certification:
			// 点击实名认证
			Intent intent = new Intent(NickNameAct.this, NameCertificationActivity.class);
			startActivityForResult(intent,REQUEST_STATE);
			break;
		case R.id.ll_change_login:// 更改登录密码
			// Company users go straight to the password screen with COMPANY true. Personal users
			// need a bound phone (the same three checks as initData); otherwise a bind-phone
			// dialog is shown.
			if (isCompany){

				Bundle bundle1 = new Bundle();
				bundle1.putBoolean("COMPANY",true);

				UIUtils.startActivity(mBaseAct, NotifyPasswordAct.class, false, bundle1);// 修改登录密码
			} else {
				if (!mPopwindow.isShowing()) {
					if (UserUtils.loadUserFromSp().getPhone()!=null&&!UserUtils.loadUserFromSp().getPhone().isEmpty()&&!UserUtils.loadUserFromSp().getPhone().equals("null")) {
						Bundle bundle1 = new Bundle();
						bundle1.putBoolean("COMPANY",false);

						UIUtils.startActivity(mBaseAct, NotifyPasswordAct.class, false, bundle1);// 修改登录密码
					} else {
						DialogUtils.showBindDialog(NickNameAct.this, getResources().getString(R.string.bind_phone_hint));
					}
				}
			}


			break;
		case R.id.ll_change_pay://设置支付密码
			// isOpenPay tells PayPwdsetAct whether a pay password already exists. As at 356,
			// personal users need a bound phone first.
			if (isCompany){
				Intent intent2 = new Intent(NickNameAct.this, PayPwdsetAct.class);
				intent2.putExtra("pay_password", isOpenPay);
				intent2.putExtra("COMPANY",true);
				startActivity(intent2);
			} else {
				if (!mPopwindow.isShowing()) {
					if (UserUtils.loadUserFromSp().getPhone()!=null&&!UserUtils.loadUserFromSp().getPhone().isEmpty()&&!UserUtils.loadUserFromSp().getPhone().equals("null")) {
						Intent intent2 = new Intent(NickNameAct.this, PayPwdsetAct.class);
						intent2.putExtra("pay_password", isOpenPay);
						startActivity(intent2);
					} else {
						DialogUtils.showBindDialog(NickNameAct.this, getResources().getString(R.string.bind_phone_hint));
					}
				}
			}


			break;

		case R.id.relative_chose_camera:// 拍照
			/* 用来激活Camera功能的Action */
			Intent intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// 判断存储卡是否可用，存储照片文件
			if (hasSdcard()) {

				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
					Uri imageUri = FileProvider.getUriForFile(NickNameAct.this, getApplicationContext().getPackageName() + ".provider", new File(Environment.getExternalStorageDirectory(), IMAGE_FILE_NAME));
					// 将拍取的照片保存到指定URI
					intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
				} else {
					intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory(), IMAGE_FILE_NAME)));
				}

			}
			// Without storage, the camera is launched with no EXTRA_OUTPUT. onActivityResult then
			// only shows a toast.
			startActivityForResult(intentFromCapture, CAMERA_REQUEST_CODE);
			mPopwindow.hidePop();
			break;
		case R.id.relative_chose_photo:// 即相册
			Intent intentFromGallery = new Intent();
			intentFromGallery.setType("image/*"); // 设置文件类型
			intentFromGallery.setAction(Intent.ACTION_PICK);

			// Picks any image from the gallery. The chosen URI comes back via data.getData() under
			// IMAGE_REQUEST_CODE.
			startActivityForResult(intentFromGallery, IMAGE_REQUEST_CODE);
			mPopwindow.hidePop();
			break;
		default:
			break;
		}

	}

	private boolean isCompany = false;// 企业

	/**
	 * 账户余额等基本信息
	 */
	private void startWalletTask() {
		// Fetches wallet info with no params and passes the JSON on to renderResult.
		TaskMgr.doGet(this, PageViewURL.WALLET_CURRENT, null, new DjHttpRespHandler(false) {
			@Override
			public void onSuccess(JSONObject jo) {
				super.onSuccess(jo);
				walletInfo = jo.toString();
				renderResult();
			}
		});
	}

	private void renderResult() {
		try {
			JSONObject jo = new JSONObject(walletInfo);
			// shield is stored in preferences only when non-empty, so an empty value keeps the
			// previously saved one.
			if (!StringUtils.isEmpty(jo.optString("shield"))) {
				SPUtils.saveString("edconstants.extra.shield", jo.optString("shield"));
			}
			// Any value other than the literal "false" counts as true. For example, a missing key
			// gives "" from optString, so isOpenPay becomes true.
			isOpenPay = "false".equals(jo.optString("pay_password")) ? false : true;
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Message 0 sets result code 10011 with the crop Intent, so whoever started this activity gets
	 * the new avatar when it finishes.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				if (mDataAvatar != null) {
					setResult(10011, mDataAvatar);
				}
				break;

			default:
				break;
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled results are skipped for every request code; super is still called after the
		// switch.
		if (resultCode != RESULT_CANCELED) {
			switch (requestCode) {
			case IMAGE_REQUEST_CODE:
				// 根据选择的图片制作头像截图
				startPhotoZoom(data.getData());
				break;
			case CAMERA_REQUEST_CODE:// 由相机制作头像截图
				if (hasSdcard()) {
					// Rebuilds the same file path the capture Intent wrote to, using a
					// FileProvider URI on N and later as at 404.
					File tempFile = new File(Environment.getExternalStorageDirectory(), IMAGE_FILE_NAME);
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
						Uri photoURI = FileProvider.getUriForFile(NickNameAct.this, getApplicationContext().getPackageName() + ".provider", tempFile);

						startPhotoZoom(photoURI);
					} else {
						startPhotoZoom(Uri.fromFile(tempFile));
					}

				} else {
					UIUtils.showToastSafe("未找到存储卡，无法存储照片！");
				}
				break;
			case RESULT_REQUEST_CODE:
				// 处理avatar数据
				if (data != null) {
					setImageToView(data);
				}
				break;
			case RESULT_NICK_UPDATE:
				tv_nickname.setText(UserUtils.loadUserFromSp().getNick_name());

				break;
			case BIND_PHONE_CODE:
				// Hides the unbound marker, disables the bind row and shows the returned phone
				// masked as at 230.
				if (data != null) {
					tv_not_binding_phone.setVisibility(View.GONE);
					iv_phone.setVisibility(View.GONE);
					rl_bind_phone.setFocusable(false);
					rl_bind_phone.setClickable(false);

					String extra = data.getExtras().getString("phone");
					tv_user_account.setText(extra.replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2"));
				}
				break;
			case REQUEST_STATE:// 实名认证回调码
				// A non-null firstState first sets the success label. A later state match then
				// overwrites it; for example, firstState set with state "isPassed" ends on the
				// certified label. An unmatched state keeps whatever was set before. These state
				// strings differ from the server's in changeState.
				if (data != null) {
					String state = data.getExtras().getString("state");
					String firstState = data.getExtras().getString("firstState");
					if (firstState != null) {
						tv_real_name.setText(getResources().getString(R.string.car_activity_success));
						tv_real_name.setTextColor(getResources().getColor(R.color.park_details_lately));
					}
					if (state.equals("submitted")) {
						tv_real_name.setText(getResources().getString(R.string.car_activity_progressing));
						tv_real_name.setTextColor(getResources().getColor(R.color.pile_yellow));
					} else if (state.equals("rejected")) {
						tv_real_name.setText(getResources().getString(R.string.car_activity_failed));
						tv_real_name.setTextColor(getResources().getColor(R.color.charge_red));
					} else if (state.equals("isPassed")) {
						tv_real_name.setText(getResources().getString(R.string.car_activity_certification));
						tv_real_name.setTextColor(getResources().getColor(R.color.text_color));
					} else if (state.equals("commit")) {
						tv_real_name.setText(getResources().getString(R.string.car_activity_progressing));
						tv_real_name.setTextColor(getResources().getColor(R.color.pile_yellow));
					}else if (state.equals("submit")) {
						tv_real_name.setText(getResources().getString(R.string.car_activity_progressing));
						tv_real_name.setTextColor(getResources().getColor(R.color.pile_yellow));
					}
				} 
				break;
				
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 上传图片到服务器
	 * 
	 * @param pvu
	 */
	@Override
	public void startTask(PageViewURL pvu) {
		// Uploads the cropped photo as a Base64 string under file_name and file_data. Integer
		// division drops the milliseconds, e.g. 1234567890123 ms gives "1234567890.jpg".
		super.startTask(pvu);
		RequestParams rps = new RequestParams();
		// file_name为当前秒数加扩展名
		rps.put("file_name", (System.currentTimeMillis()/1000) + ".jpg");
		rps.put("file_data", UserUtils.Bitmap2StrByBase64(photo));
		TaskMgr.doPost(this, pvu, rps, new DjHttpRespHandler(false) {
			@Override
			public void onSuccess(JSONObject response) {
				super.onSuccess(response);
				// On success the old cached file is deleted first. Then the returned user JSON is
				// saved, the file URI is recorded as the avatar, and the bitmap is written to that
				// file.
				if (isCompany){
					File file = new File(EdConstants.PRIVATE_CACHE_DIR, CompanyUserUtils.loadUserFromSp().getId() + IMAGE_FILE_NAME);
					if (file.exists()) {
						file.delete();
					}
					CompanyUserUtils.saveUserToSp(response.toString());
					// 保存头像到本地
					CompanyUserUtils.saveAvartar(Uri.fromFile(file));
					CompanyUserUtils.saveBitmapFile(photo, file);
				}else {
					// Uses the user field loaded in getBundle or onResume to name the personal
					// cache file.
					File file = new File(EdConstants.PRIVATE_CACHE_DIR, user.getId() + IMAGE_FILE_NAME);
					if (file.exists()) {
						file.delete();
					}
					UserUtils.saveUserToSp(response.toString());
					// 保存头像到本地
					UserUtils.saveAvartar(Uri.fromFile(file));
					UserUtils.saveBitmapFile(photo, file);
				}


				// Broadcasts the crop Intent so other screens can refresh the avatar.
				UIHelper.sendAvatarBroad(mBaseAct, mDataAvatar);
			}

		});
	}

	/**
	 * Launches the generic crop action for a 1:1 square. A null uri is only logged; the crop is
	 * still started.
	 */
	public void startPhotoZoom(Uri uri) {
		if (uri == null) {
			Log.i("tag", "The uri is not exist.");
		}
		Intent intent = new Intent("com.android.camera.action.CROP");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			// Lets the crop app read a content URI from FileProvider on N and later.
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		}
		intent.setDataAndType(uri, "image/*");

		// 设置裁剪
		intent.putExtra("crop", "true");

		// aspectX aspectY 是宽高的比例
		// 两个比例设置为相等可以使方框不失真
		intent.putExtra("scale", true);
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);

		// outputX,outputY 是剪裁图片的宽高
		intent.putExtra("outputX", UIUtils.dip2px(120));
		intent.putExtra("outputY", UIUtils.dip2px(120));
		intent.putExtra("return-data", true);
		startActivityForResult(intent, RESULT_REQUEST_CODE);
	}

	// 将进行剪裁后的图片显示到UI界面上
	private void setImageToView(Intent data) {
		// The result Intent is kept and message 0 posted even if no bitmap follows, so 10011 is
		// still set.
		mDataAvatar = data;
		handler.sendEmptyMessage(0);
		extras = data.getExtras();
		if (extras != null) {
			photo = extras.getParcelable("data");
			// With no bitmap, the default avatar is shown and nothing is uploaded.
			if (photo == null) {
				// 没有图片时显示默认头像
				iv_avater.setImageBitmap(R.drawable.default_avatar_bg);
			} else {
				iv_avater.setImageBitmap(photo);
				startTask(PageViewURL.UPLOAD_AVATAR);
			}
		}

	}

	/**
	 * An ACTION_UP outside the popup's content closes the popup and consumes the event, so the tap
	 * never reaches the views underneath. Other events, and taps inside the popup, fall through to
	 * normal dispatch.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean status = true;
		switch (ev.getAction()) {
		case MotionEvent.ACTION_UP:
			if (mPopwindow.isShowing() && !ViewUtils.isTouchInView(ev, mPopwindow.getmPopViewChild())) {
				mPopwindow.hidePop();
				return status;
			}
			// 未点在弹窗外时按普通事件分发
		default:
			status = super.dispatchTouchEvent(ev);
			break;
		}
		return status;
	}

	/**
	 * Back closes the popup first and leaves the screen only when no popup is open.
	 */
	@Override
	public void onBackPressed() {
		if (mPopwindow.isShowing()) {
			mPopwindow.hidePop();
		} else {
			super.onBackPressed();
		}

	}

	/**
	 * Both the camera capture and its result check use this to decide whether the external temp
	 * file can be used.
	 */
	private boolean hasSdcard() {
		return FileUtils.isSDCardAvailable();
	}
}
