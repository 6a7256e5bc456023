/*
 * Shows the signed-in user's car record with its review state and lists car-related activities
 * below it. The car arrives either as JSON in the launch extras or, when that is empty, from a GET
 * keyed by car id. Both paths save the car with UserUtils.saveCar and call fillData, which picks
 * the pending/rejected layout (initViewStub) or the approved layout (stateSuccess). In the
 * approved case a shield-grant query may show a grant dialog or the confirm-success overlay, and
 * each one shown is reported to the server. The review state goes back to the caller through
 * setResult with intentState, while startActsTask separately fills the activity ListView through
 * the inner adapter.
 */
package com.alterex.eagle.personal.carinfo;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.TextAppearanceSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alterex.eagle.PageViewURL;
import com.alterex.eagle.R;
import com.alterex.eagle.account.LoginActivity;
import com.alterex.eagle.activities.ActsAgreeAct2;
import com.alterex.eagle.base.BaseActivity;
import com.alterex.eagle.base.DefaultAdapter;
import com.pelnodor.utils.CDLog;
import com.alterex.eagle.constants.EdConstants;
import com.pelnodor.task.http.EightAsyncHttpResponseHandler;
import com.alterex.eagle.http.task.DjHttpRespHandler;
import com.alterex.eagle.http.task.TaskMgr;
import com.alterex.eagle.model.ActivityItems;
import com.alterex.eagle.model.BaseViewModel;
import com.alterex.eagle.model.CarInfoShow;
import com.alterex.eagle.model.CarInfoShow.UserCar;
import com.alterex.eagle.model.GiveShieldsInfo;
import com.alterex.eagle.personal.scancharge.DialogCharge;
import com.alterex.eagle.service.ActsActivity;
import com.alterex.eagle.service.ActsDetailsAct;
import com.alterex.eagle.tools.DialogUtils;
import com.alterex.eagle.tools.JSONUtils;
import com.alterex.eagle.tools.SPUtils;
import com.alterex.eagle.tools.StringUtils;
import com.alterex.eagle.tools.UIHelper;
import com.alterex.eagle.tools.UIUtils;
import com.alterex.eagle.tools.UserUtils;
import com.alterex.eagle.tools.Utils;
import com.alterex.eagle.tools.ViewUtils;
import com.alterex.eagle.view.FontsTextView;
import com.alterex.eagle.view.ItemLinearTextView;
import com.alterex.eagle.view.LoadingPage;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tendcloud.tenddata.TCAgent;

import java.util.List;

import org.json.JSONObject;

public class CarInfoShowAct extends BaseActivity implements OnClickListener{
	/**
	 * JSON of a CarInfoShow read from the extras under this class's simple name; when it is empty,
	 * renderResult fetches the car from the server instead.
	 */
	private String carInfo;
	/**
	 * Current car record, set by renderResult or by the startTask response; it stays null until
	 * one arrives, and onClick checks for that before opening the photo.
	 */
	private CarInfoShow.UserCar userCar;
	private RelativeLayout whole_dialog_comfirm_success;
	private LinearLayout ll_car_comfirming,ll_comfirm_success,ll_car_activity;
	private RelativeLayout dialog_comfirm_success;
	private ImageButton btn_close;
	private TextView tv_car_comfirm_info;
	private ScrollView scrollview;
	/**
	 * Value of the "flags" extra, compared with "notification" on back navigation.
	 */
	private String flag;
	private ViewStub vstub_car_progress;
	private View stubView;
	private ImageView tv_driver_card,tv_driver_card_new,iv_privi;
	private FontsTextView tv_car_show,tv_car_show_new,tv_plate,tv_plate_new,tv_engine,tv_engine_new,tv_car_recognition,tv_car_recognition_new;
	/**
	 * Result code passed to every setResult call, together with intentState.
	 */
	public static int RETURN_STATE=153;
	/**
	 * State strings compared with userCar.state; they are also placed in the "state" extra
	 * returned to the caller.
	 */
	private final String car_progressing = "待审核";
	private final String car_failed = "已拒绝";
	private final String car_success = "已通过";
	/**
	 * intentState collects the "state" and "firstState" extras returned to the caller.
	 */
	private Intent intent,intentState = new Intent();
	private DialogCharge dialog;
	/**
	 * Filled by the hasGiveShields response; showAwardFirst reads its income detail id, so it must
	 * only run after this is set.
	 */
	private GiveShieldsInfo giveShieldsInfo;
	@Override
	protected LoadingPage.LoadResult load() {
		return LoadingPage.LoadResult.SUCCEED;
	}
	@SuppressLint("NewApi") @Override
	public void getBundle() {
		// When extras are absent, carInfo stays null and renderResult falls back to the network.
		Bundle bundle = getIntent().getExtras();
		if(bundle != null){
			carInfo = bundle.getString(CarInfoShowAct.class.getSimpleName());
			flag=bundle.getString("flags");
        }
		super.getBundle();
	}

	/**
	 * Returns only the first item; an empty items list makes get(0) throw
	 * IndexOutOfBoundsException.
	 */
	private UserCar getUserCar(String carInfo){
		CarInfoShow carInfoShow = JSONUtils.fromJson(carInfo, CarInfoShow.class);
		return carInfoShow.items.get(0);
	}
	@Override
	protected void onNewIntent(Intent intent) {
		startTask(PageViewURL.CAR_INFO_MODIFY);
		startActsTask(PageViewURL.ACTS_LIST);
	}
	@Override
	public int getLayout() {
		return R.layout.activity_car_show;
	}

	@Override
	public View initView(View mLoadedView) {
		// The right title button stays hidden until a state is known; it is shown for rejected and
		// approved cars.
		assignTextEvent(R.drawable.back_more_btn_nav, R.string.edit_carinfo,getString(R.string.car_info_notify));
		findViewById(R.id.gl_txt_right).setVisibility(View.INVISIBLE);
		scrollview = (ScrollView)mLoadedView.findViewById(R.id.scrollview);
		net_error = mLoadedView.findViewById(R.id.net_error);
		server_error = mLoadedView.findViewById(R.id.server_error);
		ll_car_comfirming = (LinearLayout)mLoadedView.findViewById(R.id.ll_car_comfirming);
		ll_car_comfirming.setVisibility(View.VISIBLE);
		ll_comfirm_success = (LinearLayout)mLoadedView.findViewById(R.id.ll_comfirm_success);
		rl_drive=(RelativeLayout)mLoadedView.findViewById(R.id.rl_drive);
		dialog_comfirm_success = (RelativeLayout)mLoadedView.findViewById(R.id.dialog_comfirm_success);
		whole_dialog_comfirm_success = (RelativeLayout)mLoadedView.findViewById(R.id.whole_dialog_comfirm_success);
		whole_dialog_comfirm_success.setVisibility(View.GONE);
		btn_close = (ImageButton)mLoadedView.findViewById(R.id.btn_close);
		tv_car_comfirm_info = (TextView)mLoadedView.findViewById(R.id.tv_car_comfirm_info);
		vstub_car_progress = (ViewStub)mLoadedView.findViewById(R.id.vstub_car_progress);
		tv_driver_card = (ImageView)mLoadedView.findViewById(R.id.tv_driver_card);
		tv_driver_card_new = (ImageView)mLoadedView.findViewById(R.id.tv_driver_card_new);
		tv_car_show = (FontsTextView)mLoadedView.findViewById(R.id.tv_car_show);
		tv_car_show_new = (FontsTextView)mLoadedView.findViewById(R.id.tv_car_show_new);
		tv_plate = (FontsTextView)mLoadedView.findViewById(R.id.tv_plate);
		tv_plate_new = (FontsTextView)mLoadedView.findViewById(R.id.tv_plate_new);
		tv_engine = (FontsTextView)mLoadedView.findViewById(R.id.tv_engine);
		tv_engine_new = (FontsTextView)mLoadedView.findViewById(R.id.tv_engine_new);
		tv_car_recognition = (FontsTextView)mLoadedView.findViewById(R.id.tv_car_recognition);
		tv_car_recognition_new = (FontsTextView)mLoadedView.findViewById(R.id.tv_car_recognition_new);
		iv_privi = (ImageView)mLoadedView.findViewById(R.id.iv_privi);
		ll_car_activity = (LinearLayout)findViewById(R.id.ll_car_activity);
		tv_know_activity=(TextView)findViewById(R.id.tv_know_activity);
		// The error panels and their retry buttons are set up before renderResult starts any
		// request.
		serverOrNetError();
		tv_know_activity.setOnClickListener(this);
		tv_driver_card_new.setOnClickListener(this);
		tv_driver_card.setOnClickListener(this);
		renderResult();
		initActivityView();
		return mLoadedView;
	}
	private void serverOrNetError() {
    	// An APN type of -1 is handled as offline: content is hidden and the network-error panel
    	// is shown.
    	if (Utils.getAPNType(this)==-1) {
    		scrollview.setVisibility(View.GONE);
			net_error.setVisibility(View.VISIBLE);
			server_error.setVisibility(View.GONE);
		}
		// This check runs after the offline check, so when both hold, the server-error panel is
		// the one left visible.
		if (EightAsyncHttpResponseHandler.mIsService) {
			scrollview.setVisibility(View.GONE);
			net_error.setVisibility(View.GONE);
			server_error.setVisibility(View.VISIBLE);
			
		}
		// Retry keeps the panel and shows a toast while still offline; otherwise it restores the
		// content and re-requests the car record and the activities.
		net_error.findViewById(R.id.page_bt).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (Utils.getAPNType(CarInfoShowAct.this)==-1) {
					UIUtils.showToastSafe(getString(R.string.net_Error));
				}else {
					net_error.setVisibility(View.GONE);
					scrollview.setVisibility(View.VISIBLE);
					server_error.setVisibility(View.GONE);
					startTask(PageViewURL.CAR_INFO_MODIFY);
					startActsTask(PageViewURL.ACTS_LIST);
				}
				
			}
		});
		// Same retry logic for the server-error panel, keyed on the shared static mIsService flag.
		server_error.findViewById(R.id.page_bt).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (EightAsyncHttpResponseHandler.mIsService) {
					UIUtils.showToastSafe(getString(R.string.net_service_error));
				}else {
					scrollview.setVisibility(View.VISIBLE);
					net_error.setVisibility(View.GONE);
					server_error.setVisibility(View.GONE);
					startTask(PageViewURL.CAR_INFO_MODIFY);
					startActsTask(PageViewURL.ACTS_LIST);
				}
				
			}
		});
	}
	/**
	 * 判断那是否赠送盾明
	 */
	private void hasGiveShields() {
		// Asks the server whether shields were given for the "car_auth" event; only fillData's
		// approved branch calls this.
		RequestParams params = new RequestParams();
		params.put("event_type", "car_auth");
		TaskMgr.doGet(CarInfoShowAct.this, PageViewURL.USER_CURRENT_GIVE_SHIELD, params, new DjHttpRespHandler(false){
			@Override
			public void onSuccess(JSONObject jo) {
				super.onSuccess(jo);
				try {
					 giveShieldsInfo = JSONUtils.fromJson(jo.toString(), GiveShieldsInfo.class);
					// "1" with type "direct" hides the overlay, reports the dialog via
					// setDialogAlreadyShowTask, shows the grant dialog, reports it via
					// showAwardFirst and broadcasts a recharge; type "html" does nothing here. "0"
					// shows the overlay only on first approval with both brand and model present.
					// Any exception, such as a null field reaching equals, is caught and printed.
					if(giveShieldsInfo.has_give_shields.equals("1")){
						if(giveShieldsInfo.give_shields_type.equals("direct")){
							
							whole_dialog_comfirm_success.setVisibility(View.GONE);
							setDialogAlreadyShowTask();
							DialogUtils.showGiveShieldsDialog(CarInfoShowAct.this,giveShieldsInfo);
							showAwardFirst();
							UIHelper.sendRechargeBroad(mBaseAct);
						}else 
							if(giveShieldsInfo.give_shields_type.equals("html")){
								
							}
						}else
					//未赠送盾时，首次认证通过则弹出认证成功提示框
							if(giveShieldsInfo.has_give_shields.equals("0")){
						if(userCar.is_first &&(userCar.car_brand!=null && userCar.car_mode!=null)){
								showSuccessDialog();
						}else
							whole_dialog_comfirm_success.setVisibility(View.GONE);
						}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}
		});
	}
	/** 
	* @Description 上报赠送盾弹框已展示*/
	private void showAwardFirst() {
		// Posts the grant's income detail id; the response is only parsed so that malformed JSON
		// gets logged.
		RequestParams params = new RequestParams();
        params.put("user_income_detail_id", giveShieldsInfo.user_income_detail_id);
        TaskMgr.doPost(CarInfoShowAct.this, PageViewURL.USER_CURRENT_GIVE_SHIELD_SHOW, params, new DjHttpRespHandler(false) {
            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                try {
                    new JSONObject(response);
                } catch (Exception e) {
                	CDLog.debug("login decodeResp::JSONException" + e);
                }
            }

            @Override
            public void onFailure(Throwable ex) {
                super.onFailure(ex);
            }
        });
	}
	private ListView ll_activity_list;
	private TextView tv_know_activity;
	private RelativeLayout rl_drive;
	private ActivityAdapter actsAdapter;
	private List<ActivityItems.Acts> carActs;
	private View net_error;
	private View server_error;
	private FrameLayout fl_car_activity;
	/**
	 * With isShow false, the license row is hidden; a bitmap is applied only when showing and
	 * non-null.
	 */
	private void showOrHideDrive(boolean isShow,Bitmap bitmap){
		rl_drive.setVisibility(isShow?View.VISIBLE:View.GONE);
		if(isShow && bitmap != null){
			tv_driver_card.setImageBitmap(bitmap);
		}
	}
	/** 
	* @Description 待审核或认证失败*/
	private void initViewStub(boolean flag,String desc) {
		// flag true means pending and false means rejected; the success block is hidden and the
		// waiting block shown.
		ll_comfirm_success.setVisibility(View.GONE);
		ll_car_comfirming.setVisibility(View.VISIBLE);
		ll_car_activity.setVisibility(View.VISIBLE);
		// ViewStub.inflate can be called only once, so the inflated view is cached in stubView and
		// reused on later calls.
		if(stubView == null){
			stubView = vstub_car_progress.inflate();
		}
		stubView.setVisibility(View.VISIBLE);
	    if(flag){
	    	intentState.putExtra("state",car_progressing);
	    }else{
	    	intentState.putExtra("state",car_failed);
	    }
	    // The state is returned immediately, so the caller sees pending or rejected even if the
	    // user leaves right away.
	    setResult(RETURN_STATE,intentState );
		stubView.findViewById(R.id.ll_progressing).setVisibility( flag ? View.VISIBLE : View.GONE);
		stubView.findViewById(R.id.ll_failed).setVisibility( !flag ? View.VISIBLE : View.GONE);
		// The edit button (gl_txt_right, which opens CarInfoAct) is visible only for a rejected
		// car.
		findViewById(R.id.gl_txt_right).setVisibility(!flag?View.VISIBLE:View.INVISIBLE);
		iv_privi.setVisibility(View.GONE);
		// The rejection reason replaces the layout's text only when rejected and the reason is
		// non-empty.
		if(!flag &&!StringUtils.isEmpty(desc)){
			TextView tv_failed_about = (TextView) stubView.findViewById(R.id.tv_failed_about);
			tv_failed_about.setText(desc);
		}
		
	}
	/** 
	* @Description 认证成功*/
	private void stateSuccess() {
		findViewById(R.id.gl_txt_right).setVisibility(View.VISIBLE);
		ll_car_activity.setVisibility(View.GONE);
		ll_car_comfirming.setVisibility(View.GONE);
		ll_comfirm_success.setVisibility(View.VISIBLE);
		// Unlike fillData, this does not check the photo list, so a null or empty list throws
		// here.
		ImageLoader.getInstance().displayImage(userCar.driving_license_photos.get(0).small_url,tv_driver_card_new,EdConstants.OPTIONS);
		try {
			// A null brand or model throws here; the exception is caught and the text is left
			// unchanged.
			tv_car_show_new.setText(userCar.car_brand.name + "\n"+userCar.car_mode.name);
		} catch (Exception e) {
			e.printStackTrace();
		}	
		tv_engine_new.setText(userCar.engine_number );
		tv_car_recognition_new.setText(userCar.frame_number);
		tv_plate_new.setText(userCar.province_short+userCar.plate );
		// stubView is null when no pending or rejected layout was ever shown; otherwise it is
		// hidden on moving to approved.
		if (stubView!=null) {
			stubView.setVisibility(View.GONE);
		}
		// Views are looked up again before the request, because its callback toggles
		// fl_car_activity.
		initActivityView();
		startActsTask(PageViewURL.ACTS_LIST);
	}
	/**
	 * 查车活动的view
	 */
	private void initActivityView() {
		fl_car_activity = (FrameLayout)findViewById(R.id.fl_car_activity);
		ll_activity_list = (ListView)findViewById(R.id.ll_activity_list);
	}
	/**
	 * 活动的task
	 */
	private void startActsTask(PageViewURL pageViewURL) {
		RequestParams params = new RequestParams();
		// The callback shows the activity frame only for a non-empty list and hides it otherwise.
		params.put("type", 3);
		TaskMgr.doGet(this, pageViewURL, params, new DjHttpRespHandler(true){
			@Override
			public void onSuccess(List<? extends BaseViewModel> baseModels) {
				super.onSuccess(baseModels);
				try {
					// Unchecked cast; a ClassCastException would be caught below and leave the
					// frame unchanged.
					carActs = (List<ActivityItems.Acts>) baseModels;
					if (carActs != null && carActs.size() != 0) {
						fl_car_activity.setVisibility(View.VISIBLE);
						setActData(carActs);
					}else {
						fl_car_activity.setVisibility(View.GONE);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	/**
	 * 加载活动ListView
	*/
	protected void setActData(List<ActivityItems.Acts> acts) {
		// The first response creates the adapter and sizes the list to its children; later ones go
		// through setmDatas and notifyDataSetChanged, which sizes it again.
		if (actsAdapter == null) {
			actsAdapter = new ActivityAdapter(ll_activity_list, acts);
			ll_activity_list.setAdapter(actsAdapter);
			UIUtils.setListViewHeightBasedOnChildren(ll_activity_list); 
		}else {
			actsAdapter.setmDatas(acts);
			actsAdapter.notifyDataSetChanged();
		}
	}
	private void renderResult(){
		// Empty carInfo means a network fetch whose callback saves and fills the car; otherwise
		// parsing, saving and filling happen synchronously.
		if(StringUtils.isEmpty(carInfo)){
			startTask(PageViewURL.CAR_INFO_MODIFY);
		}else{
			userCar = getUserCar(carInfo);
			UserUtils.saveCar(userCar);
			fillData();
		}
	} 
	private void fillData() {
		// With an empty state neither layout is chosen and only the basic fields are filled. Any
		// non-approved state other than pending is shown as rejected; for example an unknown value
		// takes the rejected path.
		if(!StringUtils.isEmpty(userCar.state)){
			if(!StringUtils.isEquals("已通过", userCar.state )){
				//判断车是否已通过，待审核
				initViewStub(StringUtils.isEquals(car_progressing, userCar.state), userCar.reason);
			}else{
				//已通过
				hasGiveShields();
				// hasGiveShields is asynchronous, so its callback runs after stateSuccess has
				// already drawn the approved layout.
				intentState.putExtra("state",car_success);
				setResult(RETURN_STATE,intentState );
				stateSuccess();
			}
		}
		try {
			tv_car_show.setText(userCar.car_brand.name + "\n"+userCar.car_mode.name);
		} catch (Exception e) {
			e.printStackTrace();
		}	
		// The photo in the pending/rejected view loads only for a non-empty list; otherwise the
		// license row is hidden.
		if(userCar.driving_license_photos!=null && userCar.driving_license_photos.size()>0){
			ImageLoader.getInstance().displayImage(userCar.driving_license_photos.get(0).small_url,tv_driver_card,EdConstants.OPTIONS);
		}else{
			showOrHideDrive(false,null);
		}
		// String concatenation turns a null province_short or plate into the text "null".
		tv_plate.setText(userCar.province_short + userCar.plate );
		tv_engine.setText(userCar.engine_number );
		tv_car_recognition.setText(userCar.frame_number);
	}
	private void showSuccessDialog() {
		// The shown dialog is reported to the server before the overlay appears; brand and model
		// names are joined with no separator.
		setDialogAlreadyShowTask();
		whole_dialog_comfirm_success.setVisibility(View.VISIBLE);
		tv_car_comfirm_info.setText(String.format(getString(R.string.car_activity_success_content), userCar.car_brand.name+userCar.car_mode.name));
		btn_close.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				hideView(whole_dialog_comfirm_success);
			}
		});
	}
	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// On a touch up outside the dialog box while the overlay is visible, the overlay closes
		// and the event is consumed. Otherwise the case falls through to default for normal
		// dispatch, and all other actions dispatch normally too.
		boolean res = false;
		switch (ev.getAction()) {
		case MotionEvent.ACTION_UP:
			if(whole_dialog_comfirm_success.getVisibility()==View.VISIBLE && ! ViewUtils.isTouchInView(ev, dialog_comfirm_success)){
				hideView(whole_dialog_comfirm_success);
				res=true;
				break;
			}
		default:
			res = super.dispatchTouchEvent(ev);
			break;
		}
		return res;
	}
	/**
	 * Animates the inner dialog box out and hides the passed view when the animation ends; it is
	 * synchronized on the activity.
	 */
	private synchronized void hideView(final View view) {
		Animation animation = AnimationUtils.loadAnimation(this, R.anim.push_bottom_out);
		dialog_comfirm_success.startAnimation(animation);
		animation.setAnimationListener(new AnimationListener() {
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
	 * 通知服务器提示框已弹出，并保存返回的车辆信息
	 */
	protected void setDialogAlreadyShowTask(){
		// Sends the car id; a response without a "code" key is treated as a car record, saved, and
		// its is_first flag is put into the "firstState" extra.
		RequestParams params = new RequestParams();
		params.put("id", userCar.id);
		TaskMgr.doGet(this, PageViewURL.CAR_INFO_ALREADY_SUCCESS, params, 
				new DjHttpRespHandler(false){
				@Override
				public void onSuccess(JSONObject jo) {
					super.onSuccess(jo);
					if(jo!=null && !jo.has("code")){
						UserUtils.saveCar(JSONUtils.fromJson(jo.toString(), CarInfoShow.UserCar.class));
						intentState.putExtra("firstState",jo.optBoolean("is_first"));
					}
				}
		});
	}
	/**
	 * Counts and binds rows from the activity's carActs field, which every startActsTask response
	 * replaces.
	 */
	private class ActivityAdapter extends DefaultAdapter<ActivityItems.Acts>{
		Bundle bundle;
		private ActsHolder holder = null;
		private AbsListView mListView;
		public ActivityAdapter(AbsListView listView, List<ActivityItems.Acts> mDatas) {
			super(listView, mDatas);
			mListView=listView;
		}
		
		@Override
		public int getCount() {
			return carActs.size();
		}

		@Override
		public void notifyDataSetChanged() {
			if (mListView != null) {
				UIUtils.setListViewHeightBasedOnChildren(ll_activity_list); 
			}
			super.notifyDataSetChanged();
		}
		@Override
		public void setmDatas(List<ActivityItems.Acts> mDatas) {
			if(this.mDatas!=null)
				this.mDatas.addAll(mDatas);
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// Row views are recycled: inflation, view lookup and listener setup happen only when
			// convertView is null, and the holder is read back from its tag.
			final ActivityItems.Acts acts = carActs.get(position);
			if (convertView == null) {
				holder = new ActsHolder();
				convertView = UIUtils.inflate(R.layout.view_car_activity_item);
				holder.ll_acts =(RelativeLayout) convertView.findViewById(R.id.ll_acts);
				holder.tv_activity_title = (ItemLinearTextView) convertView.findViewById(R.id.tv_activity_title);
				holder.tv_activity_ment = (TextView) convertView.findViewById(R.id.tv_activity_ment);
				holder.tv_know_activity = (TextView) convertView.findViewById(R.id.tv_know_activity);
				holder.tv_acts_tag = (TextView) convertView.findViewById(R.id.tv_acts_tag);
				holder.ll_acts.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// A row click opens the activity details with the id, the title and the
						// "acts" flag.
						bundle=new Bundle();
						bundle.putInt("edconstants.extra.message.what", acts.id);
						bundle.putString("title",acts.title);
						bundle.putString("flags", "acts");
						UIUtils.startActivity(mBaseAct, ActsDetailsAct.class, false,bundle);
					}
				});
				holder.tv_activity_ment.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// The document link opens the agreement screen with the file url and name.
						bundle=new Bundle();
						bundle.putInt("edconstants.extra.message.what", acts.id);
						bundle.putString("file_url", acts.file_url);
						bundle.putString("file_name", acts.file_name);
						UIUtils.startActivity(mBaseAct, ActsAgreeAct2.class, false, bundle);
					}
				});
				convertView.setTag(holder);
			}
			holder = (ActsHolder) convertView.getTag();
			if (StringUtils.isEmpty(acts.tag_name)) {
				holder.tv_acts_tag.setVisibility(View.GONE);
			}else {
				holder.tv_acts_tag.setVisibility(View.VISIBLE);
				holder.tv_acts_tag.setText(acts.tag_name);
			}
			holder.tv_activity_title.setText(getActTitle(acts));
			// The document link is shown only when file_name is non-null, wrapped in 《》 title
			// marks.
			if (acts.file_name != null) {
				holder.tv_activity_ment.setVisibility(View.VISIBLE);
				holder.tv_activity_ment.setText(String.format("《%s》", acts.file_name));
			}else {
				holder.tv_activity_ment.setVisibility(View.GONE);
			}
			return convertView;
		}

		/**
		 * Builds a blank prefix the width of the tag, then styles the prefix with styleXStext.
		 * Each ASCII digit or char in 65–122 adds two spaces and any other char adds an
		 * ideographic space; then one ideographic space is added, plus an en quad when no such
		 * char occurred. Tag "VIP" gives 6+1=7 chars, tag "新" gives 1+2=3, and an empty tag gives
		 * length 0.
		 */
		private CharSequence getActTitle(ActivityItems.Acts acts) {
			boolean flag=true;
			StringBuffer sb = new StringBuffer();
			if(acts!=null && !StringUtils.isEmpty(acts.tag_name)){
				char[] cha=acts.tag_name.toCharArray();
				for(int j=0;j<cha.length;j++){
					if((cha[j]>=48 && cha[j]<=57) || (cha[j]>=65 && cha[j]<=122)){
						sb.append("  ");
						flag=false;
					}else{
						sb.append("\u3000");
					}
				}
				sb.append(flag? "\u3000\u2000":"\u3000");
			}
			int len=sb.length();
			sb.append(acts.title);
			SpannableString style = new SpannableString(sb);
			if (len != -1) {
				style.setSpan(new TextAppearanceSpan(mBaseAct, R.style.styleXStext), 0, len,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			return style;
		}
	} 
	@Override
	public void startTask(PageViewURL pageViewURL) {
		// When UserUtils.isAny() holds, no request is made: CarInfoAct and a bundle with the
		// stored phone go into UIHelper's static SKIP fields, and LoginActivity opens with a
		// bottom-enter transition.
		if(UserUtils.isAny()){
			UIHelper.SKIP_CLASS=CarInfoAct.class;
			UIHelper.SKIP_BUNDLE=new Bundle();
			UIHelper.SKIP_BUNDLE.putString("slidecar", "hascar");
			UIHelper.SKIP_BUNDLE.putString("phone", SPUtils.getString("userPhone", ""));
			UIUtils.startActivity(mBaseAct, LoginActivity.class,true, UIHelper.SKIP_BUNDLE);
			UIUtils.bottomEnter(this);
		}else{
			// carId of 0 means not yet loaded; it is then taken from the stored user's car, which
			// throws if that car is null.
			if (carId==0) {
				carId = UserUtils.loadUserFromSp().getCar().id;
			}
			RequestParams params = new RequestParams();
			params.put("id", carId);
			TaskMgr.doGet(this, pageViewURL, params, 
					new DjHttpRespHandler(true){
					@Override
					public void onSuccess(List<? extends BaseViewModel> baseModels) {
						super.onSuccess(baseModels);
						List<UserCar> userCars = (List<UserCar>) baseModels;
						// The last element of the response is used; an empty list makes this
						// throw.
						CarInfoShowAct.this.userCar = userCars.get(userCars.size()-1);
						UserUtils.saveCar(CarInfoShowAct.this.userCar);
						fillData();
					}
			});
		}
	}
	private int carId;
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.gl_left:
			if ("notification".equals(flag)) {
				finish();
			} else {
				finish();
			}
			break;
		case R.id.tv_know_activity:
			UIUtils.startActivity(this, ActsActivity.class, false);
			break;
		// Both photo views open the first photo's full org_url; a non-null but empty list throws
		// here.
		case R.id.tv_driver_card:
		case R.id.tv_driver_card_new:
			if(userCar!=null  ){
				if(userCar.driving_license_photos!=null){
					Bundle bundel = new Bundle();
					bundel.putString("edconstants.extra.arround", userCar.driving_license_photos.get(0).org_url);
					bundel.putString("delete", "delete1");
					UIUtils.startActivity(this,DrivePhotoAct.class,false,bundel);
				}
			}else{
				// With no car record yet, tapping a photo shows the network-error toast.
				UIUtils.showToastSafe(R.string.net_Error);
			}
			break;
		case R.id.gl_txt_right:
			Bundle bundle = new Bundle();
			// The whole record is passed as a Serializable to the edit screen.
			bundle.putSerializable("userCarInfo", userCar);
			UIUtils.startActivity(this,CarInfoAct.class,false,bundle);
			break;
		default:
			break;
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if ("notification".equals(flag)) {
				finish();
			} else {
				finish();
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	/**
	 * Cached row views kept in each row's tag by getView.
	 */
	private class ActsHolder{
		public RelativeLayout ll_acts;
		public ItemLinearTextView tv_activity_title;
		public TextView tv_activity_ment,tv_know_activity,tv_acts_tag;
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		// Starts the analytics page matching the stored car's state; onPause ends the page for the
		// state stored at that time.
		if (UserUtils.loadUserFromSp().getCar()!=null) {
			if(StringUtils.isEquals("已通过", UserUtils.loadUserFromSp().getCar().state )){
					TCAgent.onPageStart(this, "WD_0280_page");
				} else if (StringUtils.isEquals("已拒绝", UserUtils.loadUserFromSp().getCar().state )) {
					TCAgent.onPageStart(this, "WD_0270_page");
				} else if (StringUtils.isEquals("待审核", UserUtils.loadUserFromSp().getCar().state )) {
					TCAgent.onPageStart(this, "WD_0260_page");
				}
		}
		
	}
	@Override
	protected void onPause() {
		super.onPause();
		if (UserUtils.loadUserFromSp().getCar()!=null) {
			if(StringUtils.isEquals("已通过", UserUtils.loadUserFromSp().getCar().state )){
					TCAgent.onPageEnd(this, "WD_0280_page");
				} else if (StringUtils.isEquals("已拒绝", UserUtils.loadUserFromSp().getCar().state )) {
					TCAgent.onPageEnd(this, "WD_0270_page");
				} else if (StringUtils.isEquals("待审核", UserUtils.loadUserFromSp().getCar().state )) {
					TCAgent.onPageEnd(this, "WD_0260_page");
				}
		}
	}
}
