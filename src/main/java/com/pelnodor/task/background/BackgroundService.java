/*
 * Bound service that runs queued TaskRequests one at a time on a Timer thread. processCommand
 * queues a request unless one with the same key is already waiting. While the service lives and
 * the network is available, the loop executes the head of the queue and removes it, except after
 * an ErrorType result that still has attempts left. onDestroy sets destroyed, which ends the loop,
 * and cancels the timer.
 */
package com.pelnodor.task.background;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;

import com.pelnodor.task.TaskInter.TaskRequest;
import com.pelnodor.utils.ErrorType;
import com.pelnodor.utils.ResUtils;

import java.util.LinkedList;
import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("NewApi")
public class BackgroundService extends Service {

	private boolean taskStarted = false;
	private Timer timer = new Timer();
	private volatile boolean destroyed = false;
	public class MBinder extends Binder {
		public BackgroundService getSo() {

			return BackgroundService.this;
		}

	}

	@Override
	public IBinder onBind(Intent intent) {
		return new MBinder();
	}

	@Override
	public void onCreate() {
		super.onCreate();
		if (!taskStarted) {
			// The timer task's loop only returns on destroy or an exception; after an exception
			// the timer starts it again about 1000 s (1000030 ms) later.
			timer.schedule(timerTask, 0, 1000030L);
			taskStarted = true;
		}
	}

	@Override
	public void onDestroy() {
		destroyed = true;
		timer.cancel();
		super.onDestroy();
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, flags, startId);
	}

	public void processCommand(TaskRequest request) {
		if (request != null)
			putTaskRequest(request);
	}

	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	@Override
	public void onTaskRemoved(Intent rootIntent) {
		super.onTaskRemoved(rootIntent);
	}

	private TimerTask timerTask = new TimerTask() {

		@Override
		public void run() {
			try {
				while (!destroyed) {
					if (getApplicationContext() != null) {
						if (ResUtils.isNetworkAvailable(getApplicationContext())) {
							TaskRequest request;
							synchronized (taskRequests) {
								request = taskRequests.peek();
							}
							if (request != null) {
								Object obj = request.executeTask();

								// An ErrorType result leaves the request at the head so it runs
								// again, until its attempts run out. Every other result, including
								// null, removes it.
								if (obj instanceof ErrorType) {
									// retry errors do not consume an attempt
									if ((((ErrorType) obj).getCode() == ErrorType.HTTP_NETWORK_RETRY.getCode())) {
										
									} else {
										request.setRetryCount(request.retryCount() - 1);
										// With the default 3 attempts, the third non-retry error
										// brings the count to 0, calls onRetryFailed and drops the
										// request.
										if (request.retryCount() <= 0) {
											request.onRetryFailed();
											synchronized (taskRequests) {
												taskRequests.remove(0);
											}
										}
									}

								} else {
									synchronized (taskRequests) {
										taskRequests.remove(0);
									}
								}

							}
						}
					}
					// The pause also runs when the network is down or the queue is empty, so the
					// loop polls five times a second.
					Thread.sleep(200);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Callers must hold the taskRequests lock, as putTaskRequest does.
	 */
	private boolean checkKey(String key) {
		boolean isFound = false;
		for (TaskRequest request : taskRequests) {
			if (request.getKey().equals(key)) {
				isFound = true;
				break;
			}
		}
		return isFound;
	}

	public void putTaskRequest(TaskRequest taskRequest) {
		synchronized (taskRequests) {
			if (!checkKey(taskRequest.getKey()))
				taskRequests.add(taskRequest);
		}
	}

	private LinkedList<TaskRequest> taskRequests = new LinkedList<TaskRequest>();
}
