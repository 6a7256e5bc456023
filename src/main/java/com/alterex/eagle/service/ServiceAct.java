/*
 * Hosts two tabs, the coupon list and the card fragment, in one FrameLayout, and switches between
 * them by hiding and showing fragments. The BaseActivity hooks supply the layout, an immediately
 * successful load and the view setup. initView reads flag, which getBundle fills from the empty
 * extra. initView always selects the card tab first, then moves to the coupon tab when flag is
 * order or flag.
 */
package com.alterex.eagle.service;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.alterex.eagle.R;
import com.alterex.eagle.base.BaseActivity;
import com.alterex.eagle.personal.card.BuyCardFragment;
import com.alterex.eagle.view.FontsTextView;
import com.alterex.eagle.view.LoadingPage;

/**
 * 服务页的我的优惠券和我的礼金卡
 */
public class ServiceAct extends BaseActivity {
	private CouponFragment couponFragment;
	private BuyCardFragment cardFragment;
	private FragmentTransaction trans;
	private FrameLayout fl_mynews_layout;
	private FontsTextView tv_coupon;
	private FontsTextView tv_card;
	private LinearLayout ll_my_coupon;
	private LinearLayout ll_my_card;
	private Bundle bundle;
	/**
	 * Value of the empty extra; it picks the starting tab and is passed on to BuyCardFragment.
	 */
	private String flag;

	@Override
	public void getBundle() {
		super.getBundle();
		flag = getIntent().getExtras().getString("empty");
	}

	@Override
	protected LoadingPage.LoadResult load() {
		// Nothing is fetched here; CouponFragment requests its own list.
		return LoadingPage.LoadResult.SUCCEED;
	}

	@Override
	public int getLayout() {
		return R.layout.activity_service;
	}

	@Override
	public View initView(View mLoadedView) {
		assignEvent(R.drawable.back_icon, 0, getString(R.string.service_title));
		fl_mynews_layout = (FrameLayout) mLoadedView.findViewById(R.id.fl_mynews_layout);
		tv_coupon = (FontsTextView) mLoadedView.findViewById(R.id.tv_coupon);
		tv_card = (FontsTextView) mLoadedView.findViewById(R.id.tv_card);
		ll_my_coupon = (LinearLayout) mLoadedView.findViewById(R.id.ll_my_coupon);
		ll_my_card = (LinearLayout) mLoadedView.findViewById(R.id.ll_my_card);
		tv_coupon.setTextColor(getResources().getColor(R.color.text_title));
		tv_card.setTextColor(getResources().getColor(R.color.text_common));
		tv_coupon.getPaint().setFakeBoldText(true);
		tv_card.getPaint().setFakeBoldText(false);
		ll_my_coupon.setOnClickListener(this);
		ll_my_card.setOnClickListener(this);
		// The card tab is selected first in every case, so BuyCardFragment is always created; for
		// order or flag, the coupon tab is then shown and the card fragment hidden.
		setTabSelection(1);
		if(flag.equals("order")){
			setTabSelection(0);
		}
		if(flag.equals("flag")){
			setTabSelection(0);
		}
		return mLoadedView;
	}

	/**
	 * 0 selects coupons and 1 selects cards; any other value only hides both fragments.
	 */
	private void setTabSelection(int type) {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		if (couponFragment == null) {
			// Looking fragments up by tag finds instances the FragmentManager restored, so they
			// are shown instead of being added a second time.
			couponFragment = (CouponFragment) fm.findFragmentByTag("coupon");
		}
		if (cardFragment == null) {
			cardFragment = (BuyCardFragment) fm.findFragmentByTag("card");
		}
		// Both are hidden first, so only the chosen fragment is visible after the commit.
		hideFragments(ft);
		switch (type) {
		case 0:
			tv_coupon.setTextColor(getResources().getColor(R.color.text_title));
			tv_card.setTextColor(getResources().getColor(R.color.text_common));
			tv_coupon.getPaint().setFakeBoldText(true);
			tv_card.getPaint().setFakeBoldText(false);
			if (couponFragment == null) {
				couponFragment = new CouponFragment();
				// The tags coupon and card must match the findFragmentByTag lookups above.
				ft.add(R.id.fl_mynews_layout, couponFragment, "coupon");
			} else {
				ft.show(couponFragment);
			}
			break;
		case 1:
			tv_coupon.setTextColor(getResources().getColor(R.color.text_common));
			tv_card.setTextColor(getResources().getColor(R.color.text_title));
			tv_coupon.getPaint().setFakeBoldText(false);
			tv_card.getPaint().setFakeBoldText(true);
			if (cardFragment == null) {
				cardFragment = new BuyCardFragment();
					 // The card fragment receives the same empty value as its argument.
					 bundle =new Bundle();
					bundle.putString("empty", flag);
					cardFragment.setArguments(bundle);
					ft.add(R.id.fl_mynews_layout, cardFragment, "card");
			} else {
				ft.show(cardFragment);
			}
			break;
		default:
			break;
		}
		// Each selection commits its own transaction.
		ft.commit();
	}

	private void hideFragments(FragmentTransaction transaction) {
		if (couponFragment != null) {
			transaction.hide(couponFragment);
		}
		if (cardFragment != null) {
			transaction.hide(cardFragment);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_my_coupon:
			setTabSelection(0);
			break;
		case R.id.ll_my_card:
			setTabSelection(1);
			break;
		case R.id.gl_left:
			finish();
			break;
		default:
			break;
		}
	}
	

	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the activity directly instead of passing the key on.
		if(keyCode==android.view.KeyEvent.KEYCODE_BACK){
			finish();
			return true;
		}else{
			return super.onKeyDown(keyCode, event);
		}
		
	}
	
}
