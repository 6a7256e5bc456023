/*
 * Passes a TaskRequest to BackgroundService instead of running it here. A worker thread binds the
 * service through the request's context if no instance is known yet, waits for the connection,
 * then queues the request. The service reference is static, so later tasks reuse it without
 * binding again; the response is never called.
 */
package com.pelnodor.task.background;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.pelnodor.task.TaskInter;
import com.pelnodor.utils.CDLog;

public class BackgroundTaskImpl extends TaskInter {
	private TaskThread thread;
	private static volatile BackgroundService so;

	private static final int MSG_FAILED = 1;
	private static final int MSG_SUCCESS = 2;
	private static final int MSG_CANCEL = 3;

	public class TaskThread extends Thread {
		@Override
		public void run() {

			try {
				// Binding is asynchronous. The thread checks every 800 ms until onServiceConnected
				// sets so; if binding cannot start, this request is not passed on.
				if (so == null) {
					CDLog.e("BackgroundTaskImpl run");
					if (request.getContext().bindService(new Intent(request.getContext(), BackgroundService.class), sc, Activity.BIND_AUTO_CREATE)) {
						while (so == null) {
							Thread.sleep(800);
						}
					}
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			if (so != null) {
				CDLog.debug("BackgroundTaskImpl process");
				so.processCommand(request);
			}

		}

		@Override
		public void interrupt() {
			super.interrupt();
		}
	}

	private ServiceConnection sc = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// Runs on the main thread; the volatile field makes the value visible to the polling
			// worker.
			so = ((BackgroundService.MBinder) service).getSo();
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
		}
	};

	@Override
	public void cancel(boolean notifyed) {
		try {

			// An interrupt ends the wait with InterruptedException; the request is still queued if
			// the service connected before that.
			if (thread != null) {
				thread.interrupt();
			}
		} catch (Exception e) {
		}

	}

	@Override
	public void execute() {
		cancel(false);
		thread = new TaskThread();
		thread.start();

	}

}
