/*
 * Makes the payment-password keypad the activity's whole content. load succeeds at once and no
 * layout resource is used. initView returns a PayPwdView whose confirm and close events are
 * forwarded to the subclass's onConfirm and onClose.
 */
package com.alterex.eagle.personal.pay.keyboard;

import android.view.View;

import com.alterex.eagle.base.BaseActivity;
import com.alterex.eagle.view.LoadingPage;

public abstract class BasePaypwdAct extends BaseActivity
{
	
	@Override
	protected LoadingPage.LoadResult load()
	{
		return LoadingPage.LoadResult.SUCCEED;
	}
	
	@Override
	public int getLayout()
	{
		return 0;
	}

	@Override
	public View initView(View mLoadedView)
	{
		PayPwdView payPwdView = new PayPwdView(this)
		{
			
			@Override
			public void onConfirm(String pwd)
			{
				super.onConfirm(pwd);
				BasePaypwdAct.this.onConfirm(pwd);
			}
			
			
			@Override
			public void onClose()
			{
				// This does not call super, so the pad is not hidden here; the subclass's onClose
				// decides what closing does.
				BasePaypwdAct.this.onClose();
			}
		};
		return payPwdView;
	}
	
	protected abstract void onClose();
	
	protected abstract void onConfirm(String pwd);
}
