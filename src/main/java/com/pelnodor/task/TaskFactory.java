/*
 * Process-wide singleton that creates tasks and tracks HTTP clients by key. newTask first cancels,
 * without notification, any task stored under the same TaskType key, so only the newest task per
 * key is kept. registerTask and cancelTask keep AsyncHttpClient instances per key so their
 * requests can be aborted later.
 */
package com.pelnodor.task;

import com.pelnodor.task.background.BackgroundTaskImpl;
import com.loopj.android.http.AsyncHttpClient;

import java.util.HashMap;

public class TaskFactory {
	private static TaskFactory cf = new TaskFactory();

	private HashMap<String, TaskInter> asyncMap = new HashMap<String, TaskInter>();
	private HashMap<String, AsyncHttpClient> asyncClientMap = new HashMap<String, AsyncHttpClient>();

	public static TaskFactory getInstance() {
		return cf;
	}

	public TaskInter newTask(TaskType taskType) {
		if (asyncMap.get(taskType.makeKey()) != null) {
			asyncMap.get(taskType.makeKey()).cancel(false);
		}

		TaskInter task = null;
		// Type 2 gives a TaskImpl and type 3 a BackgroundTaskImpl; any other type stores and
		// returns null.
		if (taskType.getType() == 2) {
			task = new TaskImpl();
		} else if (taskType.getType() == 3) {
			task = new BackgroundTaskImpl();
		}
		asyncMap.put(taskType.makeKey(), task);
		return task;
	}

	public void registerTask(String key, AsyncHttpClient t) {
		asyncClientMap.put(key, t);
	}

	public void cancelTask(String key) {
		if (key != null && asyncClientMap.get(key) != null) {
			asyncClientMap.get(key).cancelAllRequests(true);
			asyncClientMap.remove(key);
		}
	}

}
