/*
 * Callback contract for listeners that ListenerManager's sendBroadInfo notifies.
 */
package com.alterex.eagle.broadcast;

public interface ReceiveBroadListener {
	/**
	 * 当广播发送消息时的回调
	 */
	void receiveBroadInfo();
}
