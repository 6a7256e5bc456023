/*
 * Runs the parking-assistant screen: a checkbox that makes the view follow the user's car, an
 * entry to the car-info pages, and a bottom choice panel with its own dismiss animation. In
 * initView the label text is picked from the stored "parkbatstate" value, and the checkbox is
 * restored from a per-user preference. Later toggles are written back under that same key. The
 * cancel button, or a tap released outside ll_layout_chose while ll_whole_view is visible, plays
 * the slide-out animation on the panel and then hides the whole overlay.
 */
package com.alterex.eagle.helper;

import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alterex.eagle.R;
import com.alterex.eagle.account.UserUtils;
import com.alterex.eagle.base.BaseActivity;
import com.alterex.eagle.personal.carinfo.CarInfoAct;
import com.alterex.eagle.carinfo.CarInfoShowAct;
import com.alterex.eagle.tools.SPUtils;
import com.alterex.eagle.tools.UIHelper;
import com.alterex.eagle.tools.UIUtils;
import com.alterex.eagle.tools.ViewUtils;
import com.alterex.eagle.view.LoadingPage;

/**
 * ParkHelpAct:(停车助手)
 */
public class ParkHelpAct extends BaseActivity implements CompoundButton.OnCheckedChangeListener{

	private Button free_park_count;
	private Button free_pile_count;
	private TextView tv_mark_style;
	/**
	 * 0 selects the free_park_count button text for the label; any other value, including the
	 * default 1, selects free_pile_count.
	 */
	private int parkBat;
	private LinearLayout ll_whole_view;
	private LinearLayout ll_layout_chose;
	private CheckBox cb_match_car;

	@Override
    protected LoadingPage.LoadResult load() {
        return LoadingPage.LoadResult.SUCCEED;
    }
	
    @Override
	public int getLayout() {
		return R.layout.activity_park_helper;
	}
	
    @Override
	public View initView(View mLoadedView) {
    	assignEvent(R.drawable.back_icon, 0, getString(R.string.park_helper));
		LinearLayout ib_set_car = (LinearLayout) mLoadedView.findViewById(R.id.ib_set_car);
		cb_match_car = (CheckBox) mLoadedView.findViewById(R.id.cb_match_car);
		ll_whole_view = (LinearLayout) mLoadedView.findViewById(R.id.ll_whole_view);//bottom_layout_chose
		ll_layout_chose = (LinearLayout) mLoadedView.findViewById(R.id.ll_layout_chose);//layout_chose
		Button btn_cancel = (Button) mLoadedView.findViewById(R.id.btn_cancel);
		free_pile_count = (Button) mLoadedView.findViewById(R.id.free_pile_count);
		free_park_count = (Button) mLoadedView.findViewById(R.id.free_park_count);
		tv_mark_style = (TextView) mLoadedView.findViewById(R.id.tv_mark_style);
		// With no stored value this is 1, so the label reads "地标中数字为" followed by the
		// free_pile_count text.
		parkBat = SPUtils.getInt(this, "parkbatstate", 1);
		tv_mark_style.setText("地标中数字为"+(parkBat==0?free_park_count.getText():free_pile_count.getText()));
		free_pile_count.setOnClickListener(this);
		btn_cancel.setOnClickListener(this);
		//初始化判断车辆状态
		if(UserUtils.isAny()){
			cb_match_car.setChecked(false);
		}else{
			cb_match_car.setChecked(SPUtils.getBoolean(this, "com.alterex.carmode.match"+UserUtils.loadUserFromSp().getId(), false));
		}
		ib_set_car.setOnClickListener(this);
		// The listener is attached only after the restored value is set, so restoring state does
		// not fire onCheckedChanged and write the value straight back.
		cb_match_car.setOnCheckedChangeListener(this);
		return mLoadedView;
	}
    
    @Override
    public void onClick(View v) {
    	// BaseActivity sees every click before the ids below are handled.
    	super.onClick(v);
    	switch (v.getId()) {
    	case R.id.btn_cancel:
    		hidePopView(ll_whole_view);
    		break;
		case R.id.ib_set_car:
			Bundle bundle = new Bundle();
			bundle.putString("slidecar", "slidecar");
			bundle.putString("flags", "help");
	    	// A car page is opened here only when UIHelper.NotAuthClick returns false:
	    	// CarInfoShowAct if the stored user has a car, CarInfoAct if not. The bundle is passed
	    	// only to NotAuthClick, and both starts here pass null.
	    	if (!UIHelper.NotAuthClick(v, CarInfoAct.class,bundle)) {
				if(UserUtils.loadUserFromSp().getCar()!=null){
					UIUtils.startActivity(this, CarInfoShowAct.class, false, null);
				}else{
					UIUtils.startActivity(this, CarInfoAct.class, false, null);
				}
			}
	    	break;
		default:
			break;
		}
    }
    
	/**
	 * Only ll_layout_chose is animated, while the view passed in is hidden when that animation
	 * ends, so the overlay stays visible until the slide-out finishes.
	 */
	private void hidePopView(final View view) {
		Animation ani = AnimationUtils.loadAnimation(this, R.anim.push_bottom_out);
		ll_layout_chose.startAnimation(ani);
		ani.setAnimationListener(new Animation.AnimationListener() {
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
     * The view is made visible before the animation starts so the slide-in can be seen;
     * setFillAfter keeps the panel at its end position.
     */
    private void showPopView(View view){
    	view.setVisibility(View.VISIBLE);
		Animation ani = AnimationUtils.loadAnimation(this, R.anim.push_bottom_in);
		ani.setDuration(300); 
		ani.setFillAfter(true);
		ll_layout_chose.startAnimation(ani);
    }
    
    /**
     * 透过触碰事件,实现点击蒙版消失窗口
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // ACTION_UP that lands outside the panel while the overlay is showing is consumed and
        // never reaches super. In every other case, including ACTION_UP inside the panel, control
        // falls through into default and the event is dispatched normally.
        boolean result = true;
        switch (ev.getAction()){
            case MotionEvent.ACTION_UP:
                if (null!=ll_whole_view && ll_whole_view.getVisibility() == View.VISIBLE && !ViewUtils.isTouchInView(ev, ll_layout_chose)) {  
                hidePopView(ll_whole_view);
                result = true; 
                break;
                }
            default:
            	result = super.dispatchTouchEvent(ev);
        }  
          
        return result;  
    }
    
    /**
     * The lifecycle overrides only log under the "sysss" tag and then defer to the base class.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	Log.i("sysss", "pmf onCreate");
    	super.onCreate(savedInstanceState);
    }
    @Override
    public void onResume() {
    	Log.i("sysss", "pmf onResume");
    	super.onResume();
    }
    @Override
    public void onSaveInstanceState(Bundle outState) {
    	Log.i("sysss", "pmf onSaveInstanceState");
    	super.onSaveInstanceState(outState);
    }
    @Override
    public void onDestroy() {
    	Log.i("sysss", "pmf onDestroy");
    	super.onDestroy();
    }

    //选择车模式后随车型同步变化
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()) {
		case R.id.cb_match_car:
			// This uses the same isAny() check and key as initView, so a toggle is saved only for
			// a user whose state can also be restored.
			if(!UserUtils.isAny()){
				SPUtils.saveBoolean(this, "com.alterex.carmode.match"+UserUtils.loadUserFromSp().getId(), isChecked);
			}
			break;

		default:
			break;
		}
	}
    
}
