/*
 * A six-digit payment-password pad that slides up from the bottom: a 12-key grid feeds digits into
 * mPayPwd, one dot image shows per digit, and the sixth digit calls onConfirm with the digits
 * passed through StringUtils.getMD5. Callers move it between states with showPopView, loading,
 * loaded, loadingError and hidePopView, which swap the key grid and the check panel and animate
 * ll_layout_chose in or out. onConfirm, onClose and payTipShow are hooks for subclasses.
 */
package com.alterex.eagle.personal.pay.keyboard;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alterex.eagle.R;
import com.alterex.eagle.base.DBaseAdapter;
import com.alterex.eagle.personal.pay.FindPayPwdAct;
import com.alterex.eagle.tools.StringUtils;
import com.alterex.eagle.tools.UIUtils;
import com.alterex.eagle.tools.ViewUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 支付密码键盘
 * 
 */
public class PayPwdView extends FrameLayout implements AdapterView.OnItemClickListener, View.OnClickListener
{
	// 密码
	private StringBuilder mPayPwd = new StringBuilder();
	
	// 上下文
	private Context mContext;
	
	
	// 密码的图片
	private List<ImageView> mPwdList;
	
	// 关闭按钮
	private ImageView iv_close;
	
	
	
	private GridView gv_key_board;
	
	private TextView tv_check;
	
	private ImageView iv_check;
	/**
	 * ll_whole_parent is the overlay whose visibility decides whether the pad counts as shown (see
	 * isShow); ll_layout_chose is the sliding panel inside it; ll_loading_check takes the key
	 * grid's place while a password is checked.
	 */
	private LinearLayout ll_layout_chose,ll_whole_parent,ll_loading_check;
	
	private Animation animation;
	
	public PayPwdView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		
		init(context);
	}
	
	
	
	public PayPwdView(Context context)
	{
		super(context);
		
		init(context);
	}
	
	
	public PayPwdView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init(context);
	}
	
	private void init(Context context)
	{
		mContext = context;
		
		
		
		View mPayView = UIUtils.inflate(R.layout.view_pay_key);
		
		
		initPwdImgs(mPayView);
		
	
		TextView tv_forget_pay_pwd  = (TextView) mPayView.findViewById(R.id.tv_forget_pay_pwd);
		ll_layout_chose  = (LinearLayout) mPayView.findViewById(R.id.ll_layout_chose);
		ll_whole_parent  = (LinearLayout) mPayView.findViewById(R.id.ll_whole_parent);
		ll_loading_check  = (LinearLayout) mPayView.findViewById(R.id.ll_loading_check);
		tv_check  = (TextView) mPayView.findViewById(R.id.tv_check);
		iv_check  = (ImageView) mPayView.findViewById(R.id.iv_check);
		ll_whole_parent.setVisibility(GONE);
		
		gv_key_board = (GridView) mPayView.findViewById(R.id.gv_key_board);
		
		// KeyAdapter ignores its data list and always reports 12 keys, so null is passed here.
		KeyAdapter mKeyAdapter = new KeyAdapter(gv_key_board, null);
		gv_key_board.setAdapter(mKeyAdapter);
		
		gv_key_board.setVisibility(VISIBLE);
		
		// 设置监听
		
		tv_forget_pay_pwd.setOnClickListener(this);
		
		gv_key_board.setOnItemClickListener(this);
		
		addView(mPayView);
		
	}
	
	/**
	 * Swaps the key grid for the check panel and spins the check icon while a password is
	 * verified; the rotation animation is loaded on the first call and reused after.
	 */
	public void loading(){

		gv_key_board.setVisibility(INVISIBLE);
		ll_loading_check.setVisibility(VISIBLE);
		tv_check.setText(R.string.checking_pay);
		iv_check.setImageResource(R.drawable.pay_loading);
		
		if(animation == null){
			animation = AnimationUtils.loadAnimation(mContext, R.anim.rotate_check_pay);
		}
		iv_check.startAnimation(animation);
	}
	
	/**
	 * Stops the spin, returns to the key grid with an empty password, and reopens the pad so the
	 * user can type again.
	 */
	public void loadingError(){
		iv_check.clearAnimation();
		gv_key_board.setVisibility(VISIBLE);
		ll_loading_check.setVisibility(INVISIBLE);
		onDelAll();
		showPopView();
	}
	
	/**
	 * Shows the success text and icon in place of the grid, then slides the pad away via
	 * hidePopView, which also clears the password.
	 */
	public void loaded(boolean style){

		gv_key_board.setVisibility(INVISIBLE);
		ll_loading_check.setVisibility(VISIBLE);
		tv_check.setText(R.string.check_pay_success);
		iv_check.clearAnimation();
		iv_check.setImageResource(R.drawable.pay_gray_y);
		
		hidePopView();
	}
	
	private void initPwdImgs(View mPayView)
	{
		iv_close = (ImageView) mPayView.findViewById(R.id.iv_close);
		ImageView iv_pwd_one = (ImageView) mPayView.findViewById(R.id.iv_pwd_one);
		ImageView iv_pwd_two = (ImageView) mPayView.findViewById(R.id.iv_pwd_two);
		ImageView iv_pwd_three = (ImageView) mPayView.findViewById(R.id.iv_pwd_three);
		ImageView iv_pwd_four = (ImageView) mPayView.findViewById(R.id.iv_pwd_four);
		ImageView iv_pwd_five = (ImageView) mPayView.findViewById(R.id.iv_pwd_five);
		ImageView iv_pwd_six = (ImageView) mPayView.findViewById(R.id.iv_pwd_six);
		
		mPwdList = new ArrayList<ImageView>();
		mPwdList.add(iv_pwd_one);
		mPwdList.add(iv_pwd_two);
		mPwdList.add(iv_pwd_three);
		mPwdList.add(iv_pwd_four);
		mPwdList.add(iv_pwd_five);
		mPwdList.add(iv_pwd_six);
		

		iv_close.setOnClickListener(this);
	}
	
	@Override
	public void onItemClick(AdapterView<?> paramAdapterView, View paramView, int position,
			long paramLong)
	{
		// Grid positions map to keys as follows: 0 to 8 are digits 1 to 9 (position 4 gives 5), 9
		// clears everything, 10 is 0 and 11 deletes the last digit; the length check keeps at most
		// six digits, matching the six dot images.
		switch (position)
		{
			case 9:// 删除全部
				onDelAll();
				break;
			
			case 10:// 按了0
				if (mPayPwd.length() < 6)
				{
					onNumClick(0);
				}
				break;
			
			case 11:// 删除某个位置
				onDelClick();
				break;
			
			default:
				if (mPayPwd.length() < 6)
				{
					onNumClick(position + 1);
				}
				break;
		}
	}
	
	/**
	 * 删除全部
	 */
	public void onDelAll()
	{
		// Dots are hidden only when there is something to clear, which keeps the rule that the
		// number of visible dots equals the digit count.
		if (mPayPwd.length() > 0)
		{
			mPayPwd.delete(0, mPayPwd.length());
			
			for (ImageView img : mPwdList)
			{
				if (img.getVisibility() != View.GONE)
				{
					img.setVisibility(View.GONE);
				}
			}
		}
	}
	
	
	private void onNumClick(int num)
	{
		mPayPwd.append(num);
		
		// The new length minus one picks the dot to show: after the third digit, index 2 becomes
		// visible.
		mPwdList.get(mPayPwd.length() - 1).setVisibility(View.VISIBLE);
		
		if (mPayPwd.length() >= 6)
		{
			onConfirm(StringUtils.getMD5(mPayPwd.toString()));
		}
	}
	
	/**
	 * 删除一个字符
	 */
	private void onDelClick()
	{
		if (mPayPwd.toString().length() == 0)
			return;
		
		// The dot is hidden before the character is removed because both steps use length minus
		// one; with four digits, dot index 3 is hidden and the length drops to 3.
		mPwdList.get(mPayPwd.length() - 1).setVisibility(View.GONE);
		
		mPayPwd.deleteCharAt(mPayPwd.toString().length() - 1);
	}

	private Bundle bundle;
	/**
	 * The close icon calls onClose; the forget link opens FindPayPwdAct with whatever Bundle
	 * setBundle last stored.
	 */
	@Override
	public void onClick(View v)
	{
		if (v.getId() == R.id.iv_close)
		{
			onClose();
		} else if(v.getId() == R.id.tv_forget_pay_pwd){
			
			// 去重置界面
			UIUtils.startActivity(mContext, FindPayPwdAct.class, false,bundle);
		}
		
		
	}
	
	public void setBundle(Bundle bundle){
		this.bundle = bundle;
	}
	public void onClose()
	{
		hidePopView();
	}
	
	/**
	 * Empty hook called with the processed six-digit password; override it to submit the password.
	 */
	public void onConfirm(String pwd)
	{
	}
	
	
	/**
	 * Clears the password, then slides the panel out; ll_whole_parent is set GONE 300 ms later so
	 * the exit animation can play first, and payTipShow runs only when a visible pad is actually
	 * dismissed.
	 */
	public void hidePopView() {
		
		onDelAll();
		
		if(ll_whole_parent.getVisibility() != GONE){
			
			Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.push_bottom_out);
			animation.setFillAfter(true);
			ll_layout_chose.startAnimation(animation);
			ll_layout_chose.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					ll_whole_parent.setVisibility(GONE);
				}
			},300);
			
			payTipShow();
			
		}
		
	}
	public void payTipShow(){
		
	}
 
	/**
	 * Always resets to an empty password and the key grid; the slide-in runs only if the overlay
	 * was not already visible, so repeated calls do not replay it.
	 */
	public void showPopView(){
		
		onDelAll();
		gv_key_board.setVisibility(VISIBLE);
		ll_loading_check.setVisibility(INVISIBLE);
		
		if(ll_whole_parent.getVisibility() != VISIBLE){
			ll_whole_parent.setVisibility(VISIBLE);
			Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.push_bottom_in);
			animation.setDuration(300);
			animation.setFillAfter(true);
			ll_layout_chose.startAnimation(animation);
			
		}
		
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Only ACTION_UP is acted on: while the pad is visible, a release outside ll_layout_chose
		// or on the close icon (as judged by ViewUtils.isTouchInView) hides the pad and consumes
		// the event; every other event goes to normal dispatch.
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
			
			break;
			
			case MotionEvent.ACTION_UP:
				
				// 隐藏图层
				
				if (ll_whole_parent.getVisibility() == VISIBLE) {
					
					if(!ViewUtils.isTouchInView(ev, ll_layout_chose) || ViewUtils.isTouchInView(ev, iv_close)){
						hidePopView();
						return true;
						
					}
					
					
				}
				
				
		}
		return super.dispatchTouchEvent(ev);
	}

	
	/**
	 * Supplies the fixed 12-key layout, inflating a new item view on each call: positions 9 and 11
	 * are function keys on a flat background, 9 showing the text label and 11 the icon, while the
	 * rest show their digit.
	 */
	class KeyAdapter extends DBaseAdapter{
		public KeyAdapter(GridView mGridView, List mDatas) {
			super(mGridView, mDatas);
		}

		private Drawable getDrawable(int rsId) {
			return PayPwdView.this.getContext().getResources().getDrawable(rsId);
		}
		
		@Override
		public int getCount() {
			
			return 12;
		}
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
		
			
			View view = UIUtils.inflate(R.layout.view_key_item);
			RelativeLayout rl_bg = (RelativeLayout) view.findViewById(R.id.rl_bg);
			TextView tv_key_num = (TextView) view.findViewById(R.id.tv_key_num);
			TextView tv_key_num_del  = (TextView) view.findViewById(R.id.tv_key_num_del);
			ImageView tv_key_del  = (ImageView) view.findViewById(R.id.tv_key_del);
			
			
			if(position == 9 || position == 11){//删除菜单
				
				if(position == 11){//删除某个项目
					rl_bg.setBackgroundColor(Color.parseColor("#e8e8e8"));
					tv_key_del.setVisibility(VISIBLE);
					tv_key_num_del.setVisibility(GONE);
					
				}else{

					rl_bg.setBackgroundColor(Color.parseColor("#e8e8e8"));
					tv_key_del.setVisibility(GONE);
					tv_key_num_del.setVisibility(VISIBLE);
				}
				
			} else {//数字菜单
				rl_bg.setBackgroundDrawable(getDrawable(R.drawable.btn_key_bg));
				tv_key_del.setVisibility(GONE);
				tv_key_num_del.setVisibility(GONE);
				tv_key_num.setText(position == 10?"0":(position+1)+"");
				
			}
			
			
			return view;
		}
		
	}
	
	
	public boolean isShow() {
		return ll_whole_parent.getVisibility() == VISIBLE;
	}
}
