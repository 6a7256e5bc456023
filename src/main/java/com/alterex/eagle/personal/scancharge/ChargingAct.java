/*
 * Shows a running charge order passed in the launch extras and keeps its elapsed time and readings
 * current until the order ends. While the activity is visible, a Handler ticks once a second
 * through runnable and setTimeCharging, and every sixtieth tick startTask reloads the order from
 * the server and resyncs the clock. Stopping runs showEndDialog, then startEndTask, then
 * checkStateTask, which polls every three seconds behind a loading overlay that blocks taps and
 * the back key. The end screen can open from the poll, from a matching broadcast or from startTask
 * seeing the end state, and isJumpEnd lets only the first of these launch it.
 */
package com.alterex.eagle.personal.scancharge;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelnodor.utils.CDLog;
import com.pelnodor.utils.ErrorType;
import com.pelnodor.view.loadlistview.GifMovieView;
import com.google.gson.Gson;
import com.alterex.eagle.PageViewURL;
import com.alterex.eagle.R;
import com.alterex.eagle.aslide.SlideMenuAct;
import com.alterex.eagle.base.BaseActivity;
import com.alterex.eagle.base.BaseBroadReceiver;
import com.alterex.eagle.model.ChargeOrders;
import com.alterex.eagle.model.DialogContent;
import com.alterex.eagle.personal.pay.PayPwdsetAct;
import com.alterex.eagle.task.DjHttpRespHandler;
import com.alterex.eagle.task.TaskMgr;
import com.alterex.eagle.tools.StringUtils;
import com.alterex.eagle.tools.UIUtils;
import com.alterex.eagle.view.FontStyleTextView;
import com.alterex.eagle.view.LoadingPage;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

public class ChargingAct extends BaseActivity{
	/**
	 * Reacts to the charge-end broadcast registered in initView. A missing or non-numeric record
	 * id, or one for a different order, is ignored; otherwise the end screen opens and all pending
	 * ticks and polls are dropped.
	 */
	BaseBroadReceiver receiver = new BaseBroadReceiver(){
		@Override
		public void onReceive(Context context, Intent intent) {
			String recodeId = intent.getStringExtra("chargingrecodeid");
			int id;
			try {
				id = Integer.parseInt(recodeId);
			} catch (NumberFormatException e) {
				return;
			}
			if(mPileInfo == null || id != mPileInfo.id){
				return;
			}
			startEndAct(id);
			removeHandler();
		}
	};
	private ChargeOrders.ChargeOrder mPileInfo;//充电站详情
	private TextView tv_pingcode;
	private TextView tv_charge_pile_name;
	private TextView tv_charge_pile_num;
	private TextView tv_charge_pile_style;
	private FontStyleTextView tv_charge_taste;
	private FontStyleTextView tv_charge_power;
	private FontStyleTextView tv_charge_hour;
	private FontStyleTextView tv_charge_nimute;
	private FontStyleTextView tv_charge_second;
	/**
	 * Elapsed seconds the clock will show next; startTask resets it from the server and
	 * setTimeCharging increments it on each tick.
	 */
	private long currTime;//充电时长
	/**
	 * Last value drawn on screen; the stop button will not end a charge until this reaches 60.
	 */
	private long chargeTime;//充电时长
	/**
	 * Cleared by the first path that opens ChargeEndAct, so later end signals do not open it
	 * again.
	 */
	private boolean isJumpEnd = true;
	/**
	 * Overlay that holds the loading view while an end request or status poll is pending; while it
	 * is visible with a child, touches and back are held back.
	 */
	private FrameLayout fl_charge_endpop;
	private View loading;
	/**
	 * Counts checkStateTask calls since the last end request; the tenth call stops polling.
	 */
	private int checkCount;//查询状态次数
	private String pingCode;
	private DialogCharge dialogCharge;
	/**
	 * True between onResume and onPause; dialogs and restarted ticks are gated on it.
	 */
	private boolean isVisible;
	private LinearLayout ll_open_pay_tip;
	
	@Override
	protected LoadingPage.LoadResult load() {
		return LoadingPage.LoadResult.SUCCEED;
	}
	@Override
	public void getBundle() {
		// setPileInfo and the request methods dereference mPileInfo without checks, so the
		// activity must be started with the order under this key.
		if(getIntent().getExtras()!=null){
			mPileInfo = (ChargeOrders.ChargeOrder) getIntent().getExtras().getSerializable("edconstants.extra.charge");
		}
		super.getBundle();
	}
	@Override
	public int getLayout() {
		return R.layout.activity_charging;
	}
	@Override
	public View initView(View mLoadedView) {
		// Registered here and unregistered in onDestroy, so end broadcasts are heard for the whole
		// lifetime, including while paused.
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.alterex.edgle.action.charge_end");
		registerReceiver(receiver, filter);
		assignEvent(0, R.string.home, getString(R.string.charge_charging));
		
		
		fl_charge_endpop = (FrameLayout)mLoadedView.findViewById(R.id.fl_charge_endpop);
		//充电结束加载页面
		loading = UIUtils.inflate(R.layout.loading_page_task);
		GifMovieView gmv = (GifMovieView) loading.findViewById(R.id.gif_moveview);
		gmv.setMovieResource(R.drawable.linking);
		TextView tv_linking = (TextView) loading.findViewById(R.id.tv_linking);
		tv_linking.setText(R.string.charging_end);
		
		
		final TextView gl_title = (TextView)mLoadedView.findViewById(R.id.gl_title);
		((RelativeLayout)gl_title.getParent()).setBackgroundColor(getResources().getColor(R.color.text_blue));
		
		gl_title.setTextColor(getResources().getColor(R.color.white));
		((TextView)mLoadedView.findViewById(R.id.gl_right)).setTextColor(getResources().getColor(R.color.white));
		View title_line = mLoadedView.findViewById(R.id.title_line);
		title_line.setBackgroundColor(getResources().getColor(R.color.text_blue));//设置Title背景
		
		
		tv_pingcode = (TextView) mLoadedView.findViewById(R.id.tv_pingcode);
		tv_charge_pile_name = (TextView) mLoadedView.findViewById(R.id.tv_charge_pile_name);
		tv_charge_pile_num = (TextView) mLoadedView.findViewById(R.id.tv_charge_pile_num);
		tv_charge_pile_style = (TextView) mLoadedView.findViewById(R.id.tv_charge_pile_style);
		tv_charge_hour = (FontStyleTextView) mLoadedView.findViewById(R.id.tv_charge_hour);
		tv_charge_nimute = (FontStyleTextView) mLoadedView.findViewById(R.id.tv_charge_nimute);
		tv_charge_second = (FontStyleTextView) mLoadedView.findViewById(R.id.tv_charge_second);
		tv_charge_taste = (FontStyleTextView) mLoadedView.findViewById(R.id.tv_charge_taste);
		tv_charge_power = (FontStyleTextView) mLoadedView.findViewById(R.id.tv_charge_power);
		
		ll_open_pay_tip = (LinearLayout) mLoadedView.findViewById(R.id.ll_open_pay_tip);//启用开启支付密码
		
		Button btn_charge_stop = (Button) mLoadedView.findViewById(R.id.btn_charge_stop);
		btn_charge_stop.setOnClickListener(this);
		
		//设置边中间的图标闪烁的效果
		ImageView gmv_charging_shield = (ImageView)mLoadedView.findViewById(R.id.gmv_charging_shield);
		Animation animation = AnimationUtils.loadAnimation(this, R.anim.charging_anim);
		gmv_charging_shield.startAnimation(animation);
		
		setPileInfo();
		
		//初始化支付密码
		startCurrTask(PageViewURL.CURRENT_USER);

		return mLoadedView;
	}
	/**
	 * The first refresh also starts the once-a-second tick, because startTask's success handler
	 * calls setTimeCharging.
	 */
	private void setPileInfo() {
		//开始计时
		startTask(PageViewURL.CHARGE_REFRESH_CHARGING);
		tv_charge_pile_name.setText(mPileInfo.charging_station==null?"":mPileInfo.charging_station.name);
		if(mPileInfo.charging_pile!=null){
			tv_charge_pile_num.setText(mPileInfo.charging_pile.third_party_pile_id);	
			tv_charge_pile_style.setText(mPileInfo.charging_pile.dc_ac+getString(R.string.battry));
		}
		// Hides the ping-code row when the order has no check_id; otherwise it shows the row and
		// keeps the code for the timeout message in showEndDialog.
		if(StringUtils.isEmpty(mPileInfo.check_id) && tv_pingcode.getParent() != null){
			((ViewGroup)tv_pingcode.getParent()).setVisibility(View.GONE);
		}else{
			((ViewGroup)tv_pingcode.getParent()).setVisibility(View.VISIBLE);
			tv_pingcode.setText(mPileInfo.check_id);
			pingCode=mPileInfo.check_id;
		}
		// An order already in the ending state on entry goes straight to the overlay and status
		// polling, skipping the stop dialog.
		if(StringUtils.isEquals(getString(R.string.charge_order_ending), mPileInfo.state)){
			fl_charge_endpop.setVisibility(View.VISIBLE);
			removeChild(loading);
			fl_charge_endpop.addView(loading);
			checkStateTask();
		}
		
	}
	//获取用户信息
	private void startCurrTask(PageViewURL pvu){
		TaskMgr.doGet(this, pvu, null, new DjHttpRespHandler(false){
			@Override
			public void onSuccess(JSONObject jo) {
				super.onSuccess(jo);			
				if(jo != null) {
					//是否开启支付密码
					if(!jo.optBoolean("has_pay_password")){
						ll_open_pay_tip.setVisibility(View.VISIBLE);
						
					} else {
						ll_open_pay_tip.setVisibility(View.GONE);
					}
					
				}
			}

		});
	}
	
	
	//设置充电数据
	protected void setTextCharging(ChargeOrders.ChargeOrder mCharging) {
		tv_charge_taste.setText(mCharging.shield);
		tv_charge_power.setText(mCharging.electricity+"");
		
	}
	//设置充电时间
	private void setTimeCharging(long time){
		chargeTime = time;//保存充电时间
		long hourc = time/3600;
		String s = String.valueOf(hourc).length()==1?("0"+hourc):String.valueOf(hourc);
		tv_charge_hour.setText(s);
		long minuec = (time-3600*hourc)/60;
		String minue = "0"+minuec;
		minue = minue.substring(minue.length()-2, minue.length());
		tv_charge_nimute.setText(minue);
		long secc = time-3600*hourc-60*minuec;
		String sec = "0"+secc;
		sec = sec.substring(sec.length()-2, sec.length());
		tv_charge_second.setText(sec);
		currTime++;
		handler.sendEmptyMessage(0);
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.tv_open_pay_pwd://开启支付密码
			UIUtils.startActivity(this, PayPwdsetAct.class, false, null);
			ll_open_pay_tip.setVisibility(View.GONE);
			break;
		case R.id.iv_close_crop://关闭开启支付密码提示
			ll_open_pay_tip.setVisibility(View.GONE);
			break;
		case R.id.btn_charge_stop://停止充电
			// Less than a minute on the clock gets only an informational dialog; otherwise the
			// confirm-end dialog appears.
			if(chargeTime < 60){
				showCannotEndYetDialog();
			}else{
				showEndDialog(0, "");
			}					
			break;
		case R.id.gl_right:
			Intent intent = new Intent(this,SlideMenuAct.class);
			startActivity(intent);
			SlideMenuAct.dl.close();
			break;
		}
	}
	private void showCannotEndYetDialog(){
		DialogCharge dialog = new DialogCharge(this) {
			@Override
			public void onConfirm() {
				
			}
			@Override
			public void onCancel() {
				
			}
			
		};
		dialog.setCanceledOnTouchOutside(false);
		// The text is filled in only while the activity is visible; show is called either way.
		if(!dialog.isShowing() && isVisible){
			dialog.setContent(getString(R.string.tips), getString(R.string.charge_end_msgs),
					getString(R.string.confirm), "");
		}
		dialog.show();
	}
	private void showEndDialog(int style,String code) {
		// Hides the overlay so the dialog is not covered by the loading view.
		fl_charge_endpop.setVisibility(View.GONE);
		DialogContent dialog = new DialogContent();
		// Style 0 asks the user to confirm stopping; any other style reports that the end did not
		// complete in time, including the ping code when one is known.
		switch(style){
		case 0: //确认结束充电
			dialog.title = getString(R.string.tips);
			dialog.message = getString(R.string.charge_end_msg);
			dialog.right_btn = getString(R.string.confirm);
			dialog.left_btn = getString(R.string.charge_end_left);
			break;
		default: //结束充电超时
			dialog.title = getString(R.string.tips);
			dialog.message = StringUtils.isEmpty(code)?getString(R.string.charge_end_outtime):
				String.format(getString(R.string.charge_end_outtime_code), code);
			dialog.right_btn = getString(R.string.charge_end_again);
			dialog.left_btn = getString(R.string.charge_end_late);
			break;
		
		}
		// One DialogCharge is reused; its listener is replaced on every call, and the right button
		// sends the end request.
		if(dialogCharge == null){
			dialogCharge = new DialogCharge(this);
		}
		dialogCharge.setDialogListener(new DialogCharge.DialogListener(){

			@Override
			public void onLeft() {
				
			}

			@Override
			public void onRight() {
				startEndTask(PageViewURL.CHARGE_END);
			}
			
		});
		// The dialog appears only when this activity is on top, visible and not already showing
		// it; otherwise nothing is shown.
		if(BaseActivity.getCurrentActivity() instanceof ChargingAct && !dialogCharge.isShowing() && isVisible){
			dialogCharge.setContent(dialog.title, dialog.message,dialog.left_btn, dialog.right_btn).show();
		}
	}
	/**
	 * Loads the order by pile and record id, skipping replies that carry a code field. An ended
	 * order opens ChargeEndAct once and finishes this activity; any other state refreshes the
	 * readings and restarts the clock from current_time minus started_at, or minus created_at when
	 * started_at is 0.
	 */
	@Override
	public void startTask(PageViewURL pvu) {
		RequestParams params = new RequestParams();
		params.put("pid", mPileInfo.charging_pile.id);
		params.put("rid", mPileInfo.id);
		TaskMgr.doGet(this, pvu, params, new DjHttpRespHandler(false){
			@Override
			public void onSuccess(JSONObject jo) {
				super.onSuccess(jo);
				if(!jo.has("code")){
					Gson json = new Gson();
					ChargeOrders.ChargeOrder mCharging = json.fromJson(jo.toString(), ChargeOrders.ChargeOrder.class);
					if(mCharging != null && StringUtils.isEquals(ChargingAct.this.getString(R.string.charge_order_end), mCharging.state)){
						Bundle bundle = new Bundle();
						bundle.putInt("chargingrecodeid", mCharging.id);
						if(isJumpEnd){
							isJumpEnd = false;
							UIUtils.startActivity(mBaseAct,ChargeEndAct.class, false,bundle);
						}
						mBaseAct.finishItSelf();						
					}else{
						setTextCharging(mCharging);
						// Removing the queued tick before setTimeCharging queues a new one keeps a
						// single chain of ticks running.
						handler.removeCallbacks(runnable);
						handler.removeMessages(0);
						// Example: a current_time of 5000 and a started_at of 1400 give 3600
						// seconds, shown as 01:00:00.
						currTime = (mCharging.current_time - (mCharging.started_at==0?mCharging.created_at:mCharging.started_at));
						CDLog.e("charging task==>"+currTime);
						setTimeCharging(currTime);
					}
				}
			}
			
		});
	}
	//结束充电
	private void startEndTask(PageViewURL pvu){
		// Puts the loading view in the overlay before posting the end request. Success starts a
		// fresh round of status polls, and a network error, failure or server error removes the
		// overlay so the screen is usable again.
		fl_charge_endpop.setVisibility(View.VISIBLE);
		removeChild(loading);
		fl_charge_endpop.addView(loading);
		RequestParams params = new RequestParams();
		params.put("rid", mPileInfo.id);
		params.put("pid", mPileInfo.charging_pile.id);
		TaskMgr.doPost(this, pvu, params, new DjHttpRespHandler(false){
			@Override
			public void onSuccess(JSONObject jo) {
				super.onSuccess(jo);
				checkCount = 0;
				checkStateTask();
				
			}

			@Override
			public void onNetworkError(Context context, ErrorType error) {
				super.onNetworkError(context, error);
				removeChild(loading);
				fl_charge_endpop.setVisibility(View.GONE);
			}

			@Override
			public void onFailure(Throwable ex) {
				super.onFailure(ex);
				removeChild(loading);
				fl_charge_endpop.setVisibility(View.GONE);
			}

			@Override
			public void onServerError() {
				super.onServerError();
				removeChild(loading);
				fl_charge_endpop.setVisibility(View.GONE);
			}
			
		});
	}
	//移除pop页每个的父窗体移除
	private void removeChild(View loading){

		// A view can have only one parent, and adding it elsewhere while it is still attached
		// throws, so loading is detached first.
		if(loading.getParent() != null) {
			((ViewGroup)loading.getParent()).removeView(loading);
		}	
	}
	//查看充电结束状态
	protected void checkStateTask() {
		// Calls 1 to 9 send a status request; the tenth resets the count and shows the timeout
		// dialog, so an end request gets about nine polls three seconds apart.
		checkCount++;
		if(checkCount>=10){
			checkCount=0;
			showEndDialog(1, pingCode);
		}else{
			
			RequestParams params = new RequestParams();
			params.put("pid", mPileInfo.charging_pile.id);
			params.put("rid", mPileInfo.id);
			TaskMgr.doGet(this, PageViewURL.CHARGE_REFRESH_CHARGING, params, new DjHttpRespHandler(false){

				@Override
				public void onNetworkError(Context context, ErrorType error) {
					// On error the overlay is hidden and polling stops; if the activity is
					// visible, message 0 restarts the elapsed-time tick that removeHandler
					// dropped.
					super.onNetworkError(context, error);
					fl_charge_endpop.setVisibility(View.GONE);
					removeHandler();
					if(isVisible){
						handler.sendEmptyMessage(0);
					}
				}

				@Override
				public void onFailure(Throwable ex) {
					super.onFailure(ex);
					fl_charge_endpop.setVisibility(View.GONE);
					removeHandler();
					if(isVisible){
						handler.sendEmptyMessage(0);
					}
				}

				@Override
				public void onServerError() {
					super.onServerError();
					fl_charge_endpop.setVisibility(View.GONE);
					removeHandler();
					if(isVisible){
						handler.sendEmptyMessage(0);
					}
				}

				@Override
				public void onSuccess(JSONObject jo) {
					super.onSuccess(jo);
					int end_state = jo.optInt("end_state");//充电桩的结束状态码
					int recodeId = jo.optInt("id");
					String state = jo.optString("state");
					// While the order is still requested or ending, the next poll runs in three
					// seconds through handler, so onPause's removeCallbacksAndMessages also drops
					// it, which onResume makes up for.
					if(ChargingAct.this.getString(R.string.charge_order_request).equals(state) || 
							ChargingAct.this.getString(R.string.charge_order_ending).equals(state)){
						handler.postDelayed(new Runnable(){
							public void run() {
								checkStateTask();	
							}
						}, 3000);
					}else if(end_state != 6 && ChargingAct.this.getString(R.string.charge_order_end).equals(state)){
						startEndAct(recodeId);								
					}else{
						fl_charge_endpop.setVisibility(View.GONE);
						if(!StringUtils.isEmpty(jo.optString("end_note"))){
							UIUtils.showToastSafe(jo.optString("end_note"));
						}
					}
				}
				
			});
		}
	}
	/**
	 * Opens ChargeEndAct with the record id and finishes this activity, but only the first time.
	 */
	private void startEndAct(int recodeId){
		if(isJumpEnd){
			Bundle bundle = new Bundle();
			bundle.putInt("chargingrecodeid", recodeId);
			UIUtils.startActivity(mBaseAct,ChargeEndAct.class, false,bundle);
			mBaseAct.finishItSelf();	
			isJumpEnd = false;
		}
	}
	protected void removeHandler() {
		handler.removeCallbacksAndMessages(null);
	}
	@Override
	protected void onPause() {
		CDLog.e("onpause=====>>>");
		// Clearing the handler stops both the tick and any pending status poll while the activity
		// is hidden.
		isVisible=false;
		handler.removeCallbacksAndMessages(null);
		super.onPause();
	}
	@Override
	protected void onResume() {
		super.onResume();
		isVisible=true;		
		// Setting timer to 60 makes the next tick go past 60 at once, so returning to the screen
		// triggers an immediate server refresh instead of resuming a stale clock.
		timer = 60;
		if(handler!=null && runnable!=null){
			handler.sendEmptyMessage(0);
		}
		// onPause dropped a pending end-status poll; while the end overlay is up, poll again.
		if(fl_charge_endpop != null && fl_charge_endpop.getVisibility() == View.VISIBLE && fl_charge_endpop.getChildCount()>0){
			checkStateTask();
		}
	}
	/**
	 * Ticks since the last server refresh; handleMessage reloads the order when this reaches 60
	 * and otherwise posts runnable after refreshTime.
	 */
	private int timer = 0;
	Runnable runnable = new Runnable() {
        @Override
        public void run() {
        	setTimeCharging(currTime);
        }  	
    };  
    Handler handler = new Handler(){
        @Override  
        public void handleMessage(Message msg) {  
        	// Example: starting from 0, ticks 1 to 59 each redraw the clock one second later, and
        	// the sixtieth calls startTask, whose reply restarts the chain.
        	timer++;
        	if(timer >= 60){
        		timer = 0;
        		startTask(PageViewURL.CHARGE_REFRESH_CHARGING);
        	}else{
        		handler.postDelayed(runnable, refreshTime);  
        	}
        			
        }  
    };
    /**
     * Delay in milliseconds between clock ticks.
     */
    private long refreshTime = 1000;
    @Override  
    public boolean dispatchTouchEvent(MotionEvent ev) {  
        // While the overlay holds the loading view, release events are consumed so buttons beneath
        // it do not fire.
        boolean ret = false;  
        switch (ev.getAction()) {  
        case MotionEvent.ACTION_UP:  
            if (fl_charge_endpop != null && fl_charge_endpop.getVisibility() == View.VISIBLE) {  
            	if(fl_charge_endpop.getChildCount()>0){
            		ret = true;  
            	}
            }  
            break;  
        }  
        if (ret) {  
            return true;  
        }   
        return super.dispatchTouchEvent(ev);  
    }
    /**
     * 监听返回事件
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event){
        boolean ret = true;
        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
        	// With the loading view showing, back gets the default handling; otherwise back opens
        	// SlideMenuAct and the key is reported as handled.
        	if(fl_charge_endpop.getVisibility() == View.VISIBLE){
        		if(fl_charge_endpop.getChildCount()>0){
        			ret = super.onKeyDown(keyCode, event);
        			break;
        		}
        	}        
			UIUtils.startActivity(this, SlideMenuAct.class, true, null);
			break;
        default:
            ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }  
	@Override
	protected void onDestroy() {
		// Drops ticks and polls before removing the receiver registered in initView.
		removeHandler();
		unregisterReceiver(receiver);
		super.onDestroy();
	}
}
