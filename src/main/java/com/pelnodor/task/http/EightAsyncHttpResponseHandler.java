package com.pelnodor.task.http;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.pelnodor.task.TaskFactory;
import com.pelnodor.task.TaskType;
import com.pelnodor.utils.CDLog;
import com.pelnodor.utils.ErrorType;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.EOFException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import javax.net.ssl.SSLException;

import org.apache.http.Header;

public class EightAsyncHttpResponseHandler extends AsyncHttpResponseHandler {
	// 是否有提示
	private boolean hasToast = false;
	private String taskId;
	private String group;
	private TaskType tt;
	protected Context context;
	/**
	 * Static, so once onServerError sets it, it applies to every handler; this class never resets
	 * it.
	 */
	public static boolean mIsService;// 服务器维护中
	private long mServerErrorTime;// 记录服务报错时间

	public EightAsyncHttpResponseHandler() {
		super();
	}

	public EightAsyncHttpResponseHandler(String group, String taskId) {
		super();
		this.taskId = taskId;
		this.group = group;
		// tt stays null with the no-argument constructor.
		tt = new TaskType(1, group, taskId);
	}

	public String getGroup() {
		return group;
	}

	public void setGroup(String group) {
		this.group = group;
	}

	public void setTaskId(String taskId) {
		this.taskId = taskId;
	}

	public TaskType getTaskType() {
		return tt;
	}

	public Context getContext() {
		return context;
	}

	public boolean isHasToast() {
		return hasToast;
	}

	public EightAsyncHttpResponseHandler(String taskId) {
		// Uses the group "default".
		this("default", taskId);
	}

	public EightAsyncHttpResponseHandler(String group, String taskId, boolean hasToast) {
		this(group, taskId);
		this.hasToast = hasToast;
	}

	public void setAppContext(Context context) {
		this.context = context;
	}

	@Override
	public final void onStart() {
		super.onStart();
		onPrepare();

	}

	public void onPrepare() {

	}

	@Override
	public final void onFinish() {
		super.onFinish();
		onCompleted();
	}

	@Override
	public void onCancel() {
		super.onCancel();
		onCompleted();
	}

	public void onCompleted() {
	}

	/**
	 * Needs the context set through setAppContext, which RestClient does before sending.
	 */
	public void onServerError() {
		Toast.makeText(context, "服务器维护中，请稍后再试", Toast.LENGTH_SHORT).show();
		mIsService = true;
	}

	/**
	 * Logs every failure but toasts only when hasToast is set. The checks run in order, so a
	 * subtype placed after its supertype would never be reached.
	 */
	public void onFailure(Throwable ex) {
		if (ex != null)
			CDLog.d("ex", ex);
		else
			CDLog.debug("onFailure ex is null");
		if (ex != null && hasToast) {
			if (ex instanceof SocketTimeoutException) {
				Toast.makeText(context, ErrorType.HTTP_SOCKET_TIMEOUT_EX.getMsg(), Toast.LENGTH_SHORT).show();
			} else if (ex instanceof UnknownHostException) {
				Toast.makeText(context, ErrorType.HTTP_UNKNOW_HOST.getMsg(), Toast.LENGTH_SHORT).show();
			} else if (ex instanceof SocketException) {
				Toast.makeText(context, ErrorType.HTTP_SOCKET_EX.getMsg(), Toast.LENGTH_SHORT).show();
			} else if (ex instanceof SSLException) {
				Toast.makeText(context, ErrorType.HTTP_SOCKET_SSL_EX.getMsg(), Toast.LENGTH_SHORT).show();
			} else if (ex instanceof java.io.EOFException) {
				Toast.makeText(context, ErrorType.HTTP_SOCKET_EOF_EX.getMsg(), Toast.LENGTH_SHORT).show();
			} else if (ex instanceof java.io.EOFException) {
				Toast.makeText(context, ErrorType.HTTP_SOCKET_SSL_EX.getMsg(), Toast.LENGTH_SHORT).show();
			} else {
				// Other exceptions show their own message, or nothing when the message is null.
				if (ex.getMessage() != null) {
					Toast.makeText(context, ex.getMessage(), Toast.LENGTH_SHORT).show();
				}
			}
		}

	}

	/**
	 * Uses the context passed in rather than the stored one, because RestClient calls this without
	 * calling setAppContext.
	 */
	public void onNetworkError(Context context, ErrorType error) {
		if (hasToast) {
			Toast.makeText(context, error.getMsg(), Toast.LENGTH_SHORT).show();
		}
		this.onCompleted();
		Log.i("TAG", "onNetworkError()2==========");
	}

	public void onSuccess(String content) {
		CDLog.debug(content);
	}

	/**
	 * Receives the body of a failed response. It is called only when the server answered with a
	 * body, after onFailure(Throwable).
	 */
	public void onFailureResult(byte[] responseBody) {
	}

	/**
	 * Receives the HTTP status of every response, successful or not, before its body is handed on.
	 */
	public void onGetSuccess(int statusCode) {
	}

	@Override
	public final void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
		onGetSuccess(statusCode);
		// 502 and 888 are treated as server maintenance; every other status goes to
		// onFailure(Throwable).
		if (statusCode == 502 || statusCode == 888) {
			onServerError();
		} else {
			onFailure(error);
			if (responseBody != null) {
				onFailureResult(responseBody);
			}
		}
	}

	/**
	 * Fired when a request returns successfully, override to handle in your own
	 * code
	 * 
	 * @param statusCode
	 *            the status code of the response
	 * @param headers
	 *            the headers of the HTTP response
	 * @param responseBody
	 *            the body of the HTTP response from the server
	 */
	@Override
	public final void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
		onGetSuccess(statusCode);
		// Decoded with the platform default charset; a missing body is passed on as an empty string.
		String response = responseBody == null ? "" : new String(responseBody);
		onSuccess(response);

	}

	public String getTaskId() {
		return taskId;
	}

	public void cancelTask() {
		// With tt null, or with the null key from the default makeKey, nothing is cancelled.
		if (tt != null) {
			TaskFactory.getInstance().cancelTask(makeKey());
		}
	}

	/**
	 * Returns null unless overridden. RestClient registers the client under this key, and
	 * cancelTask looks it up by the same key.
	 */
	public String makeKey() {
		return null;
	}

}
