/*
 * Process-wide registry that calls every registered listener's receiveBroadInfo, in registration
 * order, when sendBroadInfo runs. The single instance is created on the first getInstance call.
 */
package com.alterex.eagle.broadcast;

import java.util.ArrayList;
import java.util.List;

public class ListenerManager {

	private List<ReceiveBroadListener> mListener = new ArrayList<ReceiveBroadListener>();
	private static ListenerManager manager;

	public static ListenerManager getInstance() {
		if (manager == null)
			manager = new ListenerManager();
		return manager;
	}

	/**
	 * 注册监听事件 将监听者加入监听列表
	 */
	public void registerBroadListener(ReceiveBroadListener listener) {
		// There is no duplicate check, so registering a listener twice gives it two callbacks per
		// send.
		mListener.add(listener);
	}

	/**
	 * 取消注册事件 将监听列表中的事件人移除
	 */
	public void unregisterBroadListener(ReceiveBroadListener listener) {
		if(mListener.contains(listener)){
		mListener.remove(listener);
		}
	}

	/**
	 * 发送广播
	 */
	public void sendBroadInfo() {
		for (ReceiveBroadListener listener : mListener) {
			listener.receiveBroadInfo();
		}
	}

}
