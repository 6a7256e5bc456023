/*
 * Abstract base for tasks: the two-argument execute stores the request and response, then calls
 * the subclass's execute, which runs request.executeTask and routes the outcome. TaskRequest
 * carries a payload object, a key and a retry budget that starts at 3.
 */
package com.pelnodor.task;

import android.content.Context;

import com.pelnodor.utils.ErrorCode;
import com.pelnodor.utils.ErrorType;

import java.io.Serializable;

public abstract class TaskInter {
	protected TaskRequest request;
	protected TaskResponse response;

	public void execute(TaskRequest request, TaskResponse response) {
		this.request = request;
		this.response = response;
		execute();
	}

	public static interface TaskResponse {
		public void onFailure(ErrorCode errorCode);

		public void onSuccess(Object... args);

		public void onNetworkError(Context context, ErrorType error);
	}

	public static abstract class TaskRequest implements Serializable {
		private static final long serialVersionUID = -758153401430565961L;
		/**
		 * BackgroundService lowers this by one for each non-retry ErrorType result and gives the
		 * request up once it reaches zero or below.
		 */
		private int retryCount = 3;
		public Object obj;
		
		public TaskRequest(Object obj) {
			super();
			this.obj = obj;
		}

		public int retryCount() {
			return retryCount;
		}

		public void setRetryCount(int retryCount) {
			this.retryCount = retryCount;
		}

		public abstract void onRetryFailed();
		public abstract Context getContext();
		public abstract Object executeTask();
		public abstract String getKey();

	}

	public abstract void cancel(boolean notifyed);

	protected abstract void execute();
}
