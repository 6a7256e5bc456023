/*
 * Serializable base that carries a view position callers set and read back.
 */
package com.pelnodor.database;

import java.io.Serializable;

public class BaseViewModel implements Serializable {
	private int viewPos;
	public int getViewPos() {
		return viewPos;
	}
	public void setViewPos(int viewPos) {
		this.viewPos = viewPos;
	}

}
