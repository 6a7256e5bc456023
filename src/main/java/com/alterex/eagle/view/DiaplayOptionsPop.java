/*
 * Holds settings for showing a popup: the view, an animation type, a resource id and a share flag,
 * set through constructors or setters with no logic of their own.
 */
package com.alterex.eagle.view;

import android.view.View;

public class DiaplayOptionsPop {

	public View popView;
	public int popRsId;
	public int animType;
	private boolean isWxShare;
	public DiaplayOptionsPop() {
		super();
	}

	public DiaplayOptionsPop(View popView, int animType, int popRsId) {
		super();
		this.popView = popView;
		this.animType = animType;
		this.popRsId = popRsId;
	}

	public DiaplayOptionsPop(View popView, int animType) {
		super();
		this.popView = popView;
		this.animType = animType;
	}
	
	public DiaplayOptionsPop(View popView, int animType,boolean isWxShare) {
		super();
		this.popView = popView;
		this.animType = animType;
		this.isWxShare =isWxShare;
	}

	/**
	 * The setters that return this can be chained; setWxShare returns nothing.
	 */
	public DiaplayOptionsPop setAnimType(int animType) {
		this.animType = animType;
		return this;
	}

	public DiaplayOptionsPop setPopView(View popView) {
		this.popView = popView;
		return this;
	}

	public boolean isWxShare() {
		return isWxShare;
	}

	public void setWxShare(boolean isWxShare) {
		this.isWxShare = isWxShare;
	}
	
	
}
