/*
 * Shows one full-screen help overlay picked by the int extra "edconstants.extra.what" and records
 * in SPUtils that the user has seen it. onCreate makes only the chosen overlay visible and puts a
 * click listener on that overlay's dismiss image. onClick then either saves a boolean key and
 * finishes, or hides the current overlay, shows the next one in a chain and wires that overlay's
 * button. The park detail help chains to a second park detail page, and the account recharge help
 * chains to my package and then to my check. The message overlay joins the recharge chain unless
 * the my-check key is already saved.
 */
package com.alterex.eagle.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.alterex.eagle.R;
import com.alterex.eagle.tools.SPUtils;
import com.alterex.eagle.tools.UIUtils;

/**
 * The dismiss-image fields are looked up only when their overlay is made visible, so each stays
 * null until then.
 */
public class SlideHelpAct extends Activity implements View.OnClickListener{
	private RelativeLayout rl_scan_help;
	private ImageView iv_scan_help_static;
	private RelativeLayout rl_charge_style_help;
	private ImageView iv_charge_style_star;
	private RelativeLayout rl_park_detail_help;
	private RelativeLayout rl_park_detail;
	private ImageView iv_park_detail_know;
	private ImageView iv_park_detail_look_know;
	private RelativeLayout rl_account_recharge_help;
	private ImageView iv_account_recharge_know;
	private ImageView iv_my_package_know;
	private RelativeLayout rl_mypackage_help;
	private ImageView iv_my_check_know;
	private RelativeLayout rl_my_check_help;
	private ImageView iv_company_login_know;
	private ImageView iv_company_login;
	private RelativeLayout rl_company_login;
	private ImageView iv_msg_know; // 我的消息
	private RelativeLayout rl_msg; // 我的消息

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The translucent status flag is only requested from API 19 on; earlier versions keep the
		// normal status bar.
		if (Build.VERSION.SDK_INT >= 19) {
			Window window = getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
		setContentView(R.layout.activity_slide_help);

		Intent intent = getIntent();
		// A missing extra gives 0. With 0, or any value other than 4, 6, 7, 10, 11 or 12, no
		// visibility is changed and no click listener is registered, so the layout stays as
		// inflated.
		int flag = intent.getIntExtra("edconstants.extra.what", 0);

		rl_scan_help = (RelativeLayout) findViewById(R.id.rl_scan_help);
		rl_charge_style_help = (RelativeLayout) findViewById(R.id.rl_charge_style_help);
		rl_park_detail_help = (RelativeLayout) findViewById(R.id.rl_park_detail_help);
		rl_park_detail = (RelativeLayout) findViewById(R.id.rl_park_detail);
		rl_account_recharge_help = (RelativeLayout) findViewById(R.id.rl_account_recharge_help);
		rl_mypackage_help = (RelativeLayout) findViewById(R.id.rl_mypackage_help);
		rl_company_login = (RelativeLayout) findViewById(R.id.rl_company_login);
		iv_company_login = (ImageView) findViewById(R.id.iv_company_login);
		rl_my_check_help = (RelativeLayout) findViewById(R.id.rl_my_check_help);
		// An empty stored "userPhone" (the default is "") pushes the company login image down by
		// 32dp, converted to pixels by UIUtils.dip2px.
		boolean isNullUseId = SPUtils.getString("userPhone","").equals("");
		if(isNullUseId){
			iv_company_login.setPadding(0,UIUtils.dip2px(32),0,0);
		}

		rl_msg = (RelativeLayout) findViewById(R.id.rl_msg);
		if (flag != 0) {
			if (flag == 6) {//扫码帮助
				rl_charge_style_help.setVisibility(View.GONE);
				rl_scan_help.setVisibility(View.VISIBLE);
				iv_scan_help_static = (ImageView) findViewById(R.id.iv_scan_help_static);
				iv_scan_help_static.setOnClickListener(this);
			} else if (flag == 7) {
				int x = intent.getIntExtra("X", 0);
				int y = intent.getIntExtra("Y", 0);
				// The offset applies only when both X and Y are nonzero. For example, X=700 and
				// Y=900 place the overlay at (135, 250), while a missing Y keeps the layout
				// position.
				if (x != 0 && y != 0) {
					rl_charge_style_help.setX(x - 565);
					rl_charge_style_help.setY(y - 650);
				}
				rl_scan_help.setVisibility(View.GONE);
				rl_charge_style_help.setVisibility(View.VISIBLE);
				iv_charge_style_star = (ImageView) findViewById(R.id.iv_charge_style_star);
				iv_charge_style_star.setOnClickListener(this);
			} else if(flag == 4){ // 租赁详情
				rl_scan_help.setVisibility(View.GONE);
				rl_charge_style_help.setVisibility(View.GONE);
				rl_park_detail_help.setVisibility(View.VISIBLE);
				iv_park_detail_know = (ImageView) findViewById(R.id.iv_park_detail_know);
				iv_park_detail_know.setOnClickListener(this);
			}else if(flag == 10){ // 我的充值
				rl_scan_help.setVisibility(View.GONE);
				rl_charge_style_help.setVisibility(View.GONE);
				rl_park_detail_help.setVisibility(View.GONE);
				rl_mypackage_help.setVisibility(View.GONE);
				rl_account_recharge_help.setVisibility(View.VISIBLE);
				iv_account_recharge_know = (ImageView) findViewById(R.id.iv_account_recharge_know);
				iv_account_recharge_know.setOnClickListener(this);
			}else if(flag == 11){ // 集团帮助页
				rl_scan_help.setVisibility(View.GONE);
				rl_charge_style_help.setVisibility(View.GONE);
				rl_park_detail_help.setVisibility(View.GONE);
				rl_mypackage_help.setVisibility(View.GONE);
				rl_account_recharge_help.setVisibility(View.GONE);
				rl_company_login.setVisibility(View.VISIBLE);
				iv_company_login_know = (ImageView) findViewById(R.id.iv_company_login_know);
				iv_company_login_know.setOnClickListener(this);
			}else if(flag == 12){
				rl_scan_help.setVisibility(View.GONE);
				rl_charge_style_help.setVisibility(View.GONE);
				rl_park_detail_help.setVisibility(View.GONE);
				rl_mypackage_help.setVisibility(View.GONE);
				rl_account_recharge_help.setVisibility(View.GONE);
				rl_company_login.setVisibility(View.GONE);
				rl_msg.setVisibility(View.VISIBLE);
				iv_msg_know = (ImageView) findViewById(R.id.iv_msg_know);
				iv_msg_know.setOnClickListener(this);
			}

		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		event.getAction();
		return super.onTouchEvent(event);
	}

	@Override
	public void finish() {
		// Calling overridePendingTransition right after super.finish() drops the exit animation,
		// so the overlay disappears at once.
		super.finish();
		overridePendingTransition(0, 0);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back neither closes the overlay nor saves any key: the whole task moves to the
		// background, and this activity is still on top when the task returns.
		if(keyCode == KeyEvent.KEYCODE_BACK ){
			moveTaskToBack(false);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		// Each finishing case saves its own key as true before finish(). The intermediate cases
		// hide the current overlay, show the next one and register its button, so a later case can
		// only be reached after the click before it.
		switch (v.getId()){
			case R.id.iv_scan_help_static: // 扫码的小手
				SPUtils.saveBoolean(getApplicationContext(), "is.scan",true);
				finish();
				break;
			case R.id.iv_charge_style_star:  // 租赁方式 星星
				SPUtils.saveBoolean(getApplicationContext(), "is.charge.style",true);
				finish();
				break;
			case R.id.iv_park_detail_know: // 租赁详情 知道了
				rl_park_detail.setVisibility(View.VISIBLE);
				rl_park_detail_help.setVisibility(View.GONE);
				iv_park_detail_look_know = (ImageView) findViewById(R.id.iv_park_detail_look_know);
				iv_park_detail_look_know.setOnClickListener(this);
				break;
			case R.id.iv_park_detail_look_know:
				SPUtils.saveBoolean(getApplicationContext(), "com.alterex.page.help.park.detail",true);
				finish();
				break;
			case R.id.iv_account_recharge_know: // 账户充值 知道了
				rl_mypackage_help.setVisibility(View.VISIBLE);
				rl_account_recharge_help.setVisibility(View.GONE);
				iv_my_package_know = (ImageView) findViewById(R.id.iv_my_package_know);
				iv_my_package_know.setOnClickListener(this);
				break;
			case R.id.iv_my_package_know: // 我的套餐 知道了
				rl_my_check_help.setVisibility(View.VISIBLE);
				rl_mypackage_help.setVisibility(View.GONE);
				iv_my_check_know = (ImageView) findViewById(R.id.iv_my_check_know);
				iv_my_check_know.setOnClickListener(this);
				break;
			case R.id.iv_my_check_know: // 我的发票 知道了
				SPUtils.saveBoolean(getApplicationContext(), "com.alterex.page.help.my.check",true);
				finish();
				break;
			case R.id.iv_company_login_know: // 集团登入 知道了
				SPUtils.saveBoolean(getApplicationContext(), "com.alterex.page.help.company.login",true);
				finish();
				break;
			case R.id.iv_msg_know: // 我的消息 知道了

				// The my-check key is only saved at the end of the recharge chain. If it is
				// already true, the message overlay just closes; otherwise the recharge chain
				// starts without finishing.
				boolean un_is_account_recharge = SPUtils.getBoolean(this,"com.alterex.page.help.my.check",false);
				if (un_is_account_recharge){
					SPUtils.saveBoolean(getApplicationContext(),"com.alterex.page.help.msg",true);
					finish();
				}else{
					rl_msg.setVisibility(View.GONE);
					rl_account_recharge_help.setVisibility(View.VISIBLE);
					iv_account_recharge_know = (ImageView) findViewById(R.id.iv_account_recharge_know);
					iv_account_recharge_know.setOnClickListener(this);
					// The message key is saved here before the chain is done, so leaving the chain
					// midway still marks the message overlay as seen.
					SPUtils.saveBoolean(getApplicationContext(),"com.alterex.page.help.msg",true);
				}

					break;
		}
	}
}
