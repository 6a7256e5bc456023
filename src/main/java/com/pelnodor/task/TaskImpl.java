/*
 * Runs a TaskRequest on a fresh worker thread and delivers its result through a Handler bound to
 * the Looper of the thread that constructed this task. The returned value picks the callback: an
 * ErrorCode or ErrorType goes to response.onFailure, anything else to onSuccess. Request and
 * response must already be set by TaskInter.execute(request, response).
 */
package com.pelnodor.task;

import android.os.Handler;
import android.os.Message;

import com.pelnodor.utils.ErrorCode;
import com.pelnodor.utils.ErrorType;

public class TaskImpl extends TaskInter {

	private static final int MSG_FAILED = 1;
	private static final int MSG_SUCCESS = 2;
	private static final int MSG_CANCEL = 3;
	private TaskThread thread;

	protected TaskImpl() {
	}

	public class TaskThread extends Thread {
		@Override
		public void run() {
			// Runs on the worker thread. The result of a task that was not cancelled meanwhile is
			// posted as MSG_SUCCESS, and the handler then decides between success and failure.
			Object obj = request.executeTask();
			if (!isInterrupted())
				handler.sendMessage(handler.obtainMessage(MSG_SUCCESS, obj));

		}

		@Override
		public void interrupt() {
			super.interrupt();
		}
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_FAILED:
				break;
			case MSG_SUCCESS:
				if (msg.obj instanceof ErrorCode) {
					response.onFailure((ErrorCode) msg.obj);
				} else if (msg.obj instanceof ErrorType) {
					response.onFailure(new ErrorCode(((ErrorType) msg.obj).getCode(), ((ErrorType) msg.obj).getMsg()));
				} else {
					response.onSuccess(msg.obj);
				}
				break;
			// MSG_CANCEL, sent by cancel(true), is received but triggers no callback.
			case MSG_CANCEL:
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void cancel(boolean notifyed) {
		try {
			if (thread != null) {
				thread.interrupt();
			}
		} catch (Exception e) {
		}
		if (notifyed)
			handler.sendEmptyMessage(MSG_CANCEL);

	}

	@Override
	public void execute() {
		// Interrupts any earlier thread first, so its result is dropped unless it was posted
		// before the interrupt.
		cancel(false);
		thread = new TaskThread();
		thread.start();
	}
}
