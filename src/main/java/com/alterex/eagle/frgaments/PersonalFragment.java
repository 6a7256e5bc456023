/*
 * Fragment for the personal center screen. It inflates a layout, puts a PersonHolder's root view
 * into it, wires click handling on its rows, and keeps the badge counts and the car-verification
 * label up to date. Data comes from the user stored through UserUtils and from TaskMgr GET
 * requests, whose handlers write results back through UserUtils before updating views. A broadcast
 * receiver, registered in onActivityCreated and unregistered in onDestroy, refreshes the holder or
 * the badges on login, logout, avatar, charge and message actions. Every clickable row except the
 * balance entries opens LoginActivity when UserUtils.isAny() is true.
 */
package com.alterex.eagle.frgaments;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alterex.eagle.PageViewURL;
import com.alterex.eagle.R;
import com.alterex.eagle.account.LoginActivity;
import com.alterex.eagle.activities.MainActivity;
import com.alterex.eagle.base.BaseBroadReceiver;
import com.alterex.eagle.holder.PersonHolder;
import com.alterex.eagle.http.task.DjHttpRespHandler;
import com.alterex.eagle.http.task.TaskMgr;
import com.alterex.eagle.model.BaseViewModel;
import com.alterex.eagle.model.CarInfoShow;
import com.alterex.eagle.model.CardOrder;
import com.alterex.eagle.model.User;
import com.alterex.eagle.personal.AccountDetailsActivity;
import com.alterex.eagle.personal.AccountRechargeActivity;
import com.alterex.eagle.personal.AccountSaleAct;
import com.alterex.eagle.personal.MyCheckActivity;
import com.alterex.eagle.personal.MyPackagesActivity;
import com.alterex.eagle.personal.NickNameAct;
import com.alterex.eagle.personal.card.BikeCardActivity;
import com.alterex.eagle.personal.carinfo.CarInfoAct;
import com.alterex.eagle.personal.carinfo.CarInfoShowAct;
import com.alterex.eagle.personal.coupon.MyCouponActivity;
import com.alterex.eagle.personal.coupon.MyOrderActivity;
import com.alterex.eagle.personal.scancharge.ChargeOrderActivity;
import com.alterex.eagle.tools.JSONUtils;
import com.alterex.eagle.tools.SPUtils;
import com.alterex.eagle.tools.UIUtils;
import com.alterex.eagle.tools.UserUtils;
import com.alterex.eagle.tools.ViewUtils;
import com.alterex.eagle.view.CircleImageViewB;
import com.alterex.eagle.view.FontsTextView;
import com.loopj.android.http.RequestParams;

import java.util.List;

import org.json.JSONObject;

/**
 * 个人中心
 * 
 */
public class PersonalFragment extends Fragment implements View.OnClickListener {
	private CircleImageViewB iv_avatars;// 头像
	private RelativeLayout rl_account_recharge;// 账户充值
	private RelativeLayout rl_mine;
	private RelativeLayout rl_account_sale;// 账户出售
	private RelativeLayout rl_my_coupon;// 我的优惠券
	private RelativeLayout rl_my_check;// 我的发票
	private RelativeLayout rl_my_package;// 我的包裹
	private RelativeLayout rl_my_card;// 我的卡片
	private RelativeLayout rl_my_order;// 我的订单
	private RelativeLayout rl_record_charge;// 扫码记录
	private RelativeLayout rl_login; // 登录
	private RelativeLayout rl_park_mine_car;// 停车、我的车
	private FontsTextView tv_user_nick,tv_user_name,tv_user_phone,tv_user_balance;
	private LinearLayout ll_user_blance;
	private TextView tv_car_vip,tv_identification_state;
	private RelativeLayout.LayoutParams params;
	private FrameLayout fl_personal_frag;
	private View personalView;
	private View loadingView;
	/**
	 * Built in initView from the host MainActivity. Its root view lives inside fl_personal_frag,
	 * and the receiver, onStart and onResume push user data, the avatar and the message-dot state
	 * into it.
	 */
	private PersonHolder mUser;
	/**
	 * Holds the extras of the most recent avatar_update broadcast; setImageToView uses its own
	 * local instead.
	 */
	private Bundle extras;
	/**
	 * Request code for CarInfoShowAct; onActivityResult reads the "state" and "firstState" extras
	 * under it.
	 */
	private static final int REQUEST_STATE = 100;
	/**
	 * Last user read from storage, set in initView, in the onStart success handler and on the
	 * charge-record click. The receiver's shield_notify and charge branches check this field
	 * rather than reloading the user.
	 */
	private User user;
	/**
	 * Only assigned in getCarInfo, from the car just saved to storage.
	 */
	private CarInfoShow.UserCar userCar;
	/**
	 * Unpaid-bill badge; onStart fills it as "N个待支付" and logout hides it.
	 */
	private TextView tv_my_check;
	private TextView tv_order_count; //个待发货
	private TextView tv_coupon_count; //张使用中
	private TextView tv_card_count; //张已绑定

	/**
	 * Dispatches on the intent action. Login and nickname updates rebind the holder from storage,
	 * logout clears the badges, and avatar updates pass the bitmap through. The remaining branches
	 * act only while mUser exists and the user passes the !isAny() check, some against the user
	 * field and some against a fresh load.
	 */
	private BaseBroadReceiver broadReceiver = new BaseBroadReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if ("com.alterex.edgle.action.login".equals(intent.getAction()) || "com.alterex.edgle.action.nick_update".equals(intent.getAction())) {// 登录 、更改昵称
				mUser.setData(UserUtils.loadUserFromSp());
				// Only the visibility changes here, so the badge shows whatever text onStart last
				// set; the next onStart hides it again if the card count is zero.
				tv_card_count.setVisibility(View.VISIBLE);
			}else if ("com.alterex.edgle.action.logout".equals(intent.getAction())) {// 注销事件更新头像
				// Logout rebinds from storage, clears the message dot and hides the four count
				// badges. onStart only updates those badges for a user who passes the isAny check.
				mUser.setData(UserUtils.loadUserFromSp());
				mUser.setNewMsgCircle(false);
				tv_card_count.setVisibility(View.GONE);
				tv_coupon_count.setVisibility(View.GONE);
				tv_order_count.setVisibility(View.GONE);
				tv_my_check.setVisibility(View.GONE);
			} else if ("com.alterex.edgle.action.avatar_update".equals(intent.getAction())) {// 更新头像
				// getParcelable returns null when the "data" key is absent, and that null is
				// handed to setAvatar unchanged.
				extras = intent.getExtras();
				if (extras != null) {
					Bitmap photo = extras.getParcelable("data");
					mUser.setAvatar(photo);
				}

			}else if("com.alterex.edgle.action.shield_notify".equals(intent.getAction())){
				// This fragment's own CARD_LIST handler in onStart sends shield_notify for each
				// shipped card order, so each such order ends up calling startWalletTask here.
				if (mUser != null && !user.isAny()) {
					mUser.startWalletTask();
				}
			}else if("com.alterex.edgle.action.charge_end".equals(intent.getAction())){
				// A finished charge both lights the message dot and refreshes the wallet, checked
				// against the user freshly loaded from storage.
				if (mUser != null && !UserUtils.loadUserFromSp().isAny()) {
					mUser.setNewMsgCircle(true);
					mUser.startWalletTask();
				}

			} else if("com.alterex.edgle.charge".equals(intent.getAction())){
				if (mUser != null && !user.isAny()) {
					// Only the charge count is reloaded; the dot and the wallet are left as they
					// are.
					mUser.startChargeCountTask();
				}
			}else if("com.alterex.edgle.new.message".equals(intent.getAction())){
				// This action and the next one have identical handling: light the dot when the
				// stored user passes the check.
				if (mUser != null && !UserUtils.loadUserFromSp().isAny()) {
					mUser.setNewMsgCircle(true);
				}
			}else if("com.alterex.edgle.new.act.message".equals(intent.getAction())){
					if (mUser != null && !UserUtils.loadUserFromSp().isAny()) {
						mUser.setNewMsgCircle(true);
					}
			} else if("com.alterex.edgle.action.message.red.point".equals(intent.getAction())){
				if (mUser != null && !UserUtils.loadUserFromSp().isAny()) {
					// Clears the dot that the message and charge_end actions light.
					mUser.setNewMsgCircle(false);
				}
			}else if("com.alterex.edgle.action.message.lock".equals(intent.getAction())){
				if (mUser != null && !UserUtils.loadUserFromSp().isAny()) {
					// Calling onStart directly re-runs the whole refresh: current user, car state
					// and card list. That includes the lock check that can log the user out.
					onStart();
				}
			}
		}
	};


	/**
	 * 注册广播
	 */
	protected void registReceiver() {
		// An action only has an effect if it is added here and also has a matching branch in
		// onReceive; a new action needs both.
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.alterex.edgle.action.nick_update");
		filter.addAction("com.alterex.edgle.action.login");// 登录
		filter.addAction("com.alterex.edgle.action.logout");// 登出
		filter.addAction("com.alterex.edgle.action.avatar_update");// 上传头像
		filter.addAction("com.alterex.edgle.action.scan_charge");// 扫码充电
		filter.addAction("com.alterex.edgle.action.charge_end");// 充电结束
		filter.addAction("com.alterex.edgle.action.shield_notify");// 推送
		filter.addAction("com.alterex.edgle.charge");// 扫码充电
		filter.addAction("com.alterex.edgle.new.message");
		filter.addAction("com.alterex.edgle.new.act.message");
		filter.addAction("com.alterex.edgle.action.message.red.point");
		filter.addAction("com.alterex.edgle.action.message.lock");
		// Registered on the host activity, so getActivity() must be non-null. That is why this
		// runs from onActivityCreated, and onDestroy must unregister from the same activity.
		getActivity().registerReceiver(broadReceiver, filter);

	}

	/**
	 * 解注册广播
	 */
	protected void unRegistReceiver() {
		// Unregistering a receiver that is not registered throws IllegalArgumentException, so this
		// relies on registReceiver having run first.
		getActivity().unregisterReceiver(broadReceiver);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// On KitKat and above the translucent-status flag is added to the whole activity window,
		// not just this fragment, and nothing in this class clears it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
	        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
	    }


		// Inflated without a parent, so the root is not attached here; the framework attaches the
		// returned view, and the root's own layout params from XML are not applied.
		personalView = inflater.inflate(R.layout.personal_fragment, null);
		// initView must run after personalView is assigned, because every findViewById call goes
		// through it.
		initView();

		params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

		loadingView = ViewUtils.getLoadingView();
		ViewUtils.removeSelfFromParent(loadingView);
		return personalView;
	}

	@Override
	public void onStart() {
		super.onStart();
		// The whole refresh, including the car and card-list checks further down, runs only when
		// the stored user has a non-null auth token.
		if (UserUtils.loadUserFromSp().getAuth_token() != null){
		TaskMgr.doGet(getActivity(), PageViewURL.CURRENT_USER, null, new DjHttpRespHandler(false) {
			@Override
			public void onSuccess(JSONObject jo) {
				super.onSuccess(jo);
				if (jo != null) {
					try {
						// A lock value of 1 logs the user out and skips saving. optInt yields 0
						// when the key is absent, so a response without "lock" falls through to
						// the error check.
						if (jo.optInt("lock") == 1){
							UserUtils.logout(getActivity());
						} else if (jo.has("code")|| !TextUtils.isEmpty(jo.optString("error"))) {
							// error
						} else {
							// saveUserToSp stores the JSON and returns the parsed User, so the
							// loadUserFromSp calls below read these new counts.
							user = UserUtils.saveUserToSp(jo.toString());
							if (mUser != null)
								mUser.setAvatar();
							// With no parsed user, or a stored user that passes isAny(), only the
							// verification label is hidden; the count badges keep their previous
							// state.
							if (user == null || UserUtils.loadUserFromSp().isAny()) {
								tv_identification_state.setVisibility(View.GONE);
							} else {
								// Each badge follows one pattern: a non-zero count shows it with
								// the number highlighted by setDifferenceTextColor, otherwise it
								// is hidden. For example ka_submitted_count 3 gives "3个待发货" with
								// "3" in charge_red.
								changeCouponState();
								if( user.getKa_submitted_count() != 0) {
									tv_order_count.setVisibility(View.VISIBLE);
									String value = String.valueOf(UserUtils.loadUserFromSp().getKa_submitted_count());
									setDifferenceTextColor(value, value + "个待发货", tv_order_count);
								}else {
									tv_order_count.setVisibility(View.GONE);
								}
								// Unlike the other badges, the card count uses > 0 and plain
								// setText, so its number is not colored.
								if( user.getMy_products_count() > 0) {
									tv_card_count.setVisibility(View.VISIBLE);
									String value = String.valueOf(UserUtils.loadUserFromSp().getMy_products_count());
									tv_card_count.setText(value + "张已绑定");
								}else {
									tv_card_count.setVisibility(View.GONE);
								}
								if ( user.getBill_unpaid_count() != 0){
									tv_my_check.setVisibility(View.VISIBLE);
									String value = String.valueOf(UserUtils.loadUserFromSp().getBill_unpaid_count());
									setDifferenceTextColor(value, value + "个待支付", tv_my_check);
								}else {
									tv_my_check.setVisibility(View.GONE);
								}
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
			// Without a stored car the label reads "去认证" straight away; with one, getCarInfo
			// fetches the current car and sets the label from its state.
			if (!UserUtils.isAny()){
				if (UserUtils.loadUserFromSp().getCar() == null ){
					tv_identification_state.setVisibility(View.VISIBLE);
					tv_identification_state.setText("去认证");
                    tv_identification_state.setTextColor(getResources().getColor(R.color.text_color));
				}else {
					getCarInfo();
				}
			}
			if (!UserUtils.isAny()){
				// Each order whose shipments_state equals "已发货" sends one shield_notify broadcast,
				// so three shipped orders send three. A null list or a null shipments_state throws
				// inside the try and ends the loop at that point.
				TaskMgr.doGet(getActivity(), PageViewURL.CARD_LIST, null, new DjHttpRespHandler(true) {
					@Override
					public void onSuccess(List<? extends BaseViewModel> list) {
						super.onSuccess(list);
						List<CardOrder> mCardOrders = (List<CardOrder>) list;
						try {
							for (int i = 0; i < mCardOrders.size(); i++) {
								if (mCardOrders.get(i).shipments_state.equals("已发货")) {
									Intent intent = new Intent();
									intent.setAction("com.alterex.edgle.action.shield_notify");
									getContext().sendBroadcast(intent);
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			}
		}
	}

	/**
	 * Colors the first value.length() characters charge_red and the rest text_color, so value must
	 * be a prefix of str. For example, value "12" with str "12张使用中" gives red over 0–2 and
	 * text_color over 2–6. A value longer than str would make setSpan throw.
	 */
	private void setDifferenceTextColor(String value,String str,TextView tv) {
        SpannableString spannableString = new SpannableString(str);
        ForegroundColorSpan mForegroundColorSpan = new ForegroundColorSpan(this.getResources().getColor(R.color.charge_red));
        spannableString.setSpan(mForegroundColorSpan, 0, value.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        mForegroundColorSpan = new ForegroundColorSpan(getResources().getColor(R.color.text_color));
        spannableString.setSpan(mForegroundColorSpan, value.length(), str.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv.setText(spannableString, TextView.BufferType.SPANNABLE);
	}

	/**
	 *	获取车辆信息
	 */
	private void getCarInfo(){
		// A response without "code" is parsed into a UserCar and saved. The car is then read back
		// from storage, so the label reflects what saveCar stored. The label is made visible
		// before either branch.
		TaskMgr.doGet(getActivity(), PageViewURL.CAR_INFO_CURRENT, null, new DjHttpRespHandler(false) {
			@Override
			public void onSuccess(JSONObject jo) {
				super.onSuccess(jo);
				if (jo != null) {
					try {

						if (jo.has("code")) {
							//error
						} else {
							UserUtils.saveCar(JSONUtils.fromJson(jo.toString(), CarInfoShow.UserCar.class));
							tv_identification_state.setVisibility(View.VISIBLE);
							if (UserUtils.loadUserFromSp().getCar() != null ) {
								userCar = UserUtils.loadUserFromSp().getCar();
								changeState(userCar);
							}else {
								tv_identification_state.setText("去认证");
								tv_identification_state.setTextColor(getResources().getColor(R.color.text_color));
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// 注册广播
		registReceiver();
	}


	/**
	 * 初始化界面
	 */
	private void initView() {
		// The host must be a MainActivity, or the cast throws ClassCastException. When no user is
		// stored, the holder is added without data.
		user = UserUtils.loadUserFromSp();
		fl_personal_frag = (FrameLayout) personalView.findViewById(R.id.fl_personal_frag);
		mUser = new PersonHolder((MainActivity) getActivity());
		if (user != null){
			mUser.setData(user);
		}
		fl_personal_frag.addView(mUser.getRootView());
		// 左侧上面布局控件
		rl_mine = (RelativeLayout)personalView.findViewById(R.id.rl_mine);
		iv_avatars = (CircleImageViewB) personalView.findViewById(R.id.user_portrait);// 个人头像
		tv_user_nick = (FontsTextView) personalView.findViewById(R.id.tv_user_nick);// 个人昵称
		tv_user_name = (FontsTextView) personalView.findViewById(R.id.tv_user_name);// 个人名字
		tv_user_phone = (FontsTextView) personalView.findViewById(R.id.tv_user_phone);// 个人电话号码
		ll_user_blance = (LinearLayout) personalView.findViewById(R.id.ll_user_blance);// 个人余额布局
		tv_user_balance = (FontsTextView) personalView.findViewById(R.id.tv_user_balance);// 个人余额数字

		// 左侧中间布局控件
		rl_login = (RelativeLayout) personalView.findViewById(R.id.rl_login);// 登录
		rl_account_recharge = (RelativeLayout) personalView.findViewById(R.id.rl_account_recharge);// 账户充值
		rl_account_sale = (RelativeLayout) personalView.findViewById(R.id.rl_account_sale);// 账户出售
		rl_my_coupon = (RelativeLayout) personalView.findViewById(R.id.rl_my_coupon);// 我的优惠券
		rl_my_package = (RelativeLayout) personalView.findViewById(R.id.rl_my_package);// 我的包裹
		rl_my_card = (RelativeLayout) personalView.findViewById(R.id.rl_my_card);// 我的卡片
		rl_my_order = (RelativeLayout) personalView.findViewById(R.id.rl_my_order);// 我的订单
		rl_record_charge = (RelativeLayout) personalView.findViewById(R.id.rl_record_charge);// 扫码记录
		rl_park_mine_car = (RelativeLayout) personalView.findViewById(R.id.rl_park_mine_car);// 停车

	    tv_car_vip = (TextView) personalView.findViewById(R.id.tv_car_vip);// 已认证
		// Starts hidden; only startActsTask shows it, when the activity list it fetches is
		// non-empty.
		tv_car_vip.setVisibility(View.GONE);
	    tv_identification_state = (TextView) personalView.findViewById(R.id.tv_identification_state);// 状态
		tv_coupon_count = (TextView) personalView.findViewById(R.id.tv_coupon_count);
		tv_order_count = (TextView) personalView.findViewById(R.id.tv_order_count);
		tv_card_count = (TextView) personalView.findViewById(R.id.tv_card_count);

		// 左侧下面布局控件
		rl_my_check = (RelativeLayout)personalView.findViewById(R.id.rl_my_check);// 我的发票
		tv_my_check = (TextView) personalView.findViewById(R.id.tv_my_check);

		// 添加监听事件
		rl_account_recharge.setOnClickListener(this);
		rl_account_sale.setOnClickListener(this);
		rl_my_coupon.setOnClickListener(this);
		rl_my_card.setOnClickListener(this);
		rl_my_package.setOnClickListener(this);
		rl_my_order.setOnClickListener(this);
		rl_my_check.setOnClickListener(this);
		rl_record_charge.setOnClickListener(this);
		rl_park_mine_car.setOnClickListener(this);
		rl_login.setOnClickListener(this);
		ll_user_blance.setOnClickListener(this);
		tv_user_balance.setOnClickListener(this);
		iv_avatars.setOnClickListener(this);
		tv_user_nick.setOnClickListener(this);

		iv_avatars.setOnLoadListener(new CircleImageViewB.OnLoadedListener() {

			@Override
			public void onLoaded(Bitmap loadedImage) {
				// When the avatar image finishes loading, the holder's avatar is refreshed as
				// well.
				if (mUser != null)
					mUser.setAvatar();
			}
		});

		UserUtils.saveAvartarDefault(iv_avatars);

	}

	/**
	 * Only one coupon count is shown, in priority order: refunding, then in use, then created; the
	 * first non-zero count wins. For example refunding 0, using 2 and created 5 gives "2张使用中". All
	 * zero hides the badge. Each count is reread from storage.
	 */
	private void changeCouponState() {
        if (UserUtils.loadUserFromSp().getPmc_refunding_count() != 0  ) {
            String value = String.valueOf(UserUtils.loadUserFromSp().getPmc_refunding_count());
			tv_coupon_count.setVisibility(View.VISIBLE);
            setDifferenceTextColor(value, value + "张退款申请中", tv_coupon_count);
        }else if (UserUtils.loadUserFromSp().getPmc_refunding_count() == 0 && UserUtils.loadUserFromSp().getPmc_using_count() != 0){
			tv_coupon_count.setVisibility(View.VISIBLE);
			String value = String.valueOf(UserUtils.loadUserFromSp().getPmc_using_count());
			setDifferenceTextColor(value, value + "张使用中", tv_coupon_count);
        }else if(UserUtils.loadUserFromSp().getPmc_refunding_count() == 0 && UserUtils.loadUserFromSp().getPmc_using_count() == 0 && UserUtils.loadUserFromSp().getPmc_created_count() != 0){
			tv_coupon_count.setVisibility(View.VISIBLE);
			String value = String.valueOf(UserUtils.loadUserFromSp().getPmc_created_count());
			setDifferenceTextColor(value, value + "张未使用", tv_coupon_count);
        }else {
			tv_coupon_count.setVisibility(View.GONE);
        }
	}

	/**
	 * Only the three literal states change the label; any other non-null state leaves the text as
	 * it was, and a null state does nothing. The onActivityResult REQUEST_STATE branch repeats
	 * this mapping, so the two must be changed together.
	 */
	private void changeState(CarInfoShow.UserCar userCar){
		if ( userCar.state != null) {
			if (userCar.state.equals("待审核")) {
				tv_identification_state.setText(getResources().getString(R.string.car_activity_progressing));
				tv_identification_state.setTextColor(getResources().getColor(R.color.orange));
			} else if (userCar.state.equals("已通过") ) {
				// Only an approved car triggers the activity fetch that can reveal tv_car_vip;
				// is_first then picks between the success and certification strings.
				startActsTask();
				if (userCar.is_first) {
					tv_identification_state.setText(getResources().getString(R.string.car_activity_success));
					tv_identification_state.setTextColor(getResources().getColor(R.color.park_details_lately));
				}else {
					tv_identification_state.setText(getResources().getString(R.string.car_activity_certification));
					tv_identification_state.setTextColor(getResources().getColor(R.color.text_color));
				}
			} else if (userCar.state.equals("已拒绝")) {
				tv_identification_state.setText(getResources().getString(R.string.car_activity_failed));
				tv_identification_state.setTextColor(getResources().getColor(R.color.charge_red));
			}
		}
	}

	/**
	 * Requests the activity list with type 3; any non-empty result shows tv_car_vip, and an empty
	 * or null one hides it.
	 */
	private void startActsTask(){
		RequestParams params = new RequestParams();
		params.put("type", 3);
		TaskMgr.doGet(getActivity(),PageViewURL. ACTS_LIST,params, new DjHttpRespHandler(true) {
			@Override
			public void onSuccess(List<? extends BaseViewModel> list) {
				super.onSuccess(list);
				try {
					if (list != null && list.size() != 0) { // 有活动
						tv_car_vip.setVisibility(View.VISIBLE);
					} else {
						tv_car_vip.setVisibility(View.GONE);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	@Override
	public void onResume() {
		// Refreshes the holder's message dot with the no-argument overload before the framework's
		// resume. The onCreate called afterwards only delegates to the superclass here.
		if (mUser != null && !UserUtils.loadUserFromSp().isAny()) {
			mUser.setNewMsgCircle();
		}
		super.onResume();
		onCreate(null);
	}

	
	@Override
	public void onDestroy() {
		// 解注册广播
		unRegistReceiver();
		super.onDestroy();
	}

	/**
	 * 监听事件
	 */
	public void onClick(View v) {
		// The login and nickname entries act only while isAny() is true; otherwise the click does
		// nothing. Each login jump passes "screen" and the phone stored under "userPhone", which
		// defaults to an empty string.
		Bundle bundle;
		switch (v.getId()) {
		
			// 登录
		case R.id.rl_login: // 昵称和登录一样的事件
		case R.id.tv_user_nick:
			bundle = new Bundle();
			bundle.putString("screen", "screen");
			if (UserUtils.isAny()) {
				bundle.putString("phone", SPUtils.getString("userPhone", ""));
				UIUtils.startActivity(getActivity(), LoginActivity.class, false, bundle);
				UIUtils.bottomEnter(getActivity());
			}
			break;
			// 账户充值
		case R.id.rl_account_recharge:
			bundle = new Bundle();
			if (UserUtils.isAny()) {
				bundle.putString("screen", "screen");
				bundle.putString("phone", SPUtils.getString("userPhone", ""));
				UIUtils.startActivity(getActivity(), LoginActivity.class, false, bundle);
				UIUtils.bottomEnter(getActivity());
			} else {
				// The recharge screen receives a boolean extra under "edconstants.extra.what" set
				// to true.
				bundle.putBoolean("edconstants.extra.what", true);
				UIUtils.startActivity(getActivity(), AccountRechargeActivity.class, false, bundle);
			}
			break;
			// 账户出售
		case R.id.rl_account_sale:
			if (UserUtils.isAny()) {
				bundle = new Bundle();
				bundle.putString("screen", "screen");
				bundle.putString("phone", SPUtils.getString("userPhone", ""));
				UIUtils.startActivity(getActivity(), LoginActivity.class, false, bundle);
				UIUtils.bottomEnter(getActivity());
			} else {
				UIUtils.startActivity(getActivity(), AccountSaleAct.class, false, null);
			}
			break;
			// 我的卡片
		case R.id.rl_my_card:
			if (UserUtils.isAny()) {
				bundle = new Bundle();
				bundle.putString("screen", "screen");
				bundle.putString("phone", SPUtils.getString("userPhone", ""));
				UIUtils.startActivity(getActivity(), LoginActivity.class, false, bundle);
				UIUtils.bottomEnter(getActivity());
			} else {
				UIUtils.startActivity(getActivity(), BikeCardActivity.class, false);
			}
			break;
			// 我的优惠券
		case R.id.rl_my_coupon:
			bundle = new Bundle();
			if (UserUtils.isAny()) {
				bundle = new Bundle();
				bundle.putString("screen", "screen");
				bundle.putString("phone", SPUtils.getString("userPhone", ""));
				UIUtils.startActivity(getActivity(), LoginActivity.class, false, bundle);
				UIUtils.bottomEnter(getActivity());
			} else {
				bundle.putInt("messageAct", 10010);
				UIUtils.startActivity(getActivity(), MyCouponActivity.class, false, bundle);
			}
			break;
			// 我的包裹
		case R.id.rl_my_package:
			if (UserUtils.isAny()) {
				bundle = new Bundle();
				bundle.putString("screen", "screen");
				bundle.putString("phone", SPUtils.getString("userPhone", ""));
				UIUtils.startActivity(getActivity(), LoginActivity.class, false, bundle);
				UIUtils.bottomEnter(getActivity());
			} else {
				UIUtils.startActivity(getActivity(), MyPackagesActivity.class, false, null);
			}
			break;
			// 我的订单
		case R.id.rl_my_order:
			bundle = new Bundle();
			if (UserUtils.isAny()) {
				bundle.putString("screen", "screen");
				bundle.putString("phone", SPUtils.getString("userPhone", ""));
				UIUtils.startActivity(getActivity(), LoginActivity.class, false, bundle);
				UIUtils.bottomEnter(getActivity());
			} else {
				bundle = new Bundle();
				bundle.putString("empty", "personal");
				UIUtils.startActivity(getActivity(), MyOrderActivity.class, false, bundle);
			}
			break;


		case R.id.rl_record_charge: //扫码充电
			// Refreshes the user field before the check; the check itself uses the static
			// UserUtils.isAny().
			user = UserUtils.loadUserFromSp();
			bundle = new Bundle();
			if (UserUtils.isAny()) {
				bundle = new Bundle();
				bundle.putString("screen", "screen");
				bundle.putString("phone", SPUtils.getString("userPhone", ""));
				UIUtils.startActivity(getActivity(), LoginActivity.class, false, bundle);
				UIUtils.bottomEnter(getActivity());
			} else {
				bundle.putString("flags",
						"person");
				UIUtils.startActivity(getActivity(), ChargeOrderActivity.class, false, bundle);
			}
			break;


		case R.id.rl_park_mine_car:
			Bundle buns = new Bundle();
			buns.putString("flags", "carinfo");
			if (UserUtils.isAny()){
				bundle = new Bundle();
				bundle.putString("screen", "screen");
				bundle.putString("phone", SPUtils.getString("userPhone", ""));
				UIUtils.startActivity(getActivity(), LoginActivity.class, false, bundle);
				UIUtils.bottomEnter(getActivity());
			}else {
				// With a stored car, the detail screen is opened for a result so the label can
				// update on return. Without one, CarInfoAct opens without a result, and the label
				// only changes on the next onStart.
				if (UserUtils.loadUserFromSp().getCar() != null ) {
					// 结果在onActivityResult中按REQUEST_STATE处理
					Intent intent = new Intent(getActivity(), CarInfoShowAct.class);
					intent.putExtra("flags", "carinfo");
					startActivityForResult(intent, REQUEST_STATE);
				}else{
					UIUtils.startActivity(getActivity(), CarInfoAct.class,false,null);
				}
			}
			break;

			// 点击头像，跳转到个人信息
		case R.id.user_portrait:
			Bundle mBundle = new Bundle();
			mBundle.putString("screen", "screen");
			if (UserUtils.isAny()) {
				mBundle.putString("phone", SPUtils.getString("userPhone", ""));
				UIUtils.startActivity(getActivity(), LoginActivity.class, false, mBundle);
				UIUtils.bottomEnter(getActivity());
			} else {
				Intent intent = new Intent(getActivity(), NickNameAct.class);
				// Request code 11100 is handled in onActivityResult by passing the returned data
				// to setImageToView.
				startActivityForResult(intent, 11100);
			}
			break;
		case R.id.ll_user_blance:
		case R.id.tv_user_balance:
			// The balance entries open the account details without any login check.
			UIUtils.startActivity(getActivity(), AccountDetailsActivity.class, false, null);
			break;
		case R.id.rl_my_check: // 我的发票
			if (UserUtils.isAny()) {
				bundle = new Bundle();
				bundle.putString("screen", "screen");
				bundle.putString("phone", SPUtils.getString("userPhone", ""));
				UIUtils.startActivity(getActivity(), LoginActivity.class, false, bundle);
				UIUtils.bottomEnter(getActivity());
			} else {
				UIUtils.startActivity(getActivity(), MyCheckActivity.class, false, null);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// This pair is tested before the switch and shows the "chargecoderesult" string as a
		// toast; any other combination falls into the switch on requestCode alone.
		if (requestCode == 1002 && resultCode == 1003) {
			String result = data.getStringExtra("chargecoderesult");  // 扫码充电首页返回数据
			UIUtils.showToastSafe(result);
		} else {
			switch (requestCode) {
				case REQUEST_STATE: //车辆信息
					if ( data != null){
						String state = data.getExtras().getString("state");
						boolean firstState = data.getExtras().getBoolean("firstState");
						// tv_car_vip is hidden first, and only the approved branch calls
						// startActsTask, which may show it again once its list arrives.
						tv_car_vip.setVisibility(View.GONE);
						if (state.equals("待审核")) {
							tv_identification_state.setText(getResources().getString(R.string.car_activity_progressing));
							tv_identification_state.setTextColor(getResources().getColor(R.color.orange));
						} else if (state.equals("已拒绝")) {
							tv_identification_state.setText(getResources().getString(R.string.car_activity_failed));
							tv_identification_state.setTextColor(getResources().getColor(R.color.charge_red));
						} else if (state.equals("已通过")) {
							startActsTask();
							if (firstState) {
								tv_identification_state.setText(getResources().getString(R.string.car_activity_success));
								tv_identification_state.setTextColor(getResources().getColor(R.color.park_details_lately));
							}else {
								tv_identification_state.setText(getResources().getString(R.string.car_activity_certification));
                                tv_identification_state.setTextColor(getResources().getColor(R.color.text_color));
							}
                        }
					}
					break;
				case 11100:
					if (data != null) {
						// Only a non-null result reaches setImageToView, which also ignores
						// results without extras.
						setImageToView(data);
					}
					break;
				default:
					break;
				}
			}

	}

	private void setImageToView(Intent data) {
		Bundle extras = data.getExtras();
		if (extras != null) {
			Bitmap photo = extras.getParcelable("data");
			if (photo == null) {
				// A missing "data" bitmap falls back to the default avatar drawable, which is
				// passed as a resource id to CircleImageViewB's setImageBitmap.
				iv_avatars.setImageBitmap(R.drawable.default_avatar_bg);
			} else {
				iv_avatars.setImageBitmap(photo);
			}
		}
	}

}
