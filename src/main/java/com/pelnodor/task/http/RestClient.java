/*
 * Shared singleton that sends each HTTP request through a new AsyncHttpClient. Each public method
 * picks a verb and delegates to doHttpRq, which checks connectivity first; without a network it
 * reports HTTP_NETWORK_MISS to the handler and sends nothing. Before sending, the client is
 * registered with TaskFactory under the handler's key so that a later cancelTask with that key can
 * abort it.
 */
package com.pelnodor.task.http;

import android.content.Context;

import com.pelnodor.task.TaskFactory;
import com.pelnodor.utils.ErrorType;
import com.pelnodor.utils.ResUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;

public class RestClient {
	public static final int HTTP_GET = 1;
	public static final int HTTP_POST = 2;
	public static final int HTTP_PUT = 3;
	public static final int HTTP_DELETE = 4;
	
	private Context context;
	private static final int TIMEOUNT = 1000 * 20;

	private static RestClient instance = new RestClient();

	/**
	 * Overwrites the context shared by every caller; the request methods use their own context
	 * argument instead.
	 */
	public static RestClient getInstance(Context c) {
		instance.context = c;
		return instance;
	}

	public static boolean prepareCheck(Context c) {
		return ResUtils.isNetworkAvailable(c);
	}

	public void doPostRq(Context context, String requestURL, RequestParams rp,
			EightAsyncHttpResponseHandler rh) {
		doHttpRq(context, requestURL, rp, rh, RestClient.HTTP_POST);
	}

	public void doGetRq(Context context, String requestURL, RequestParams rp,
			EightAsyncHttpResponseHandler rh) {
		doHttpRq(context, requestURL, rp, rh, RestClient.HTTP_GET);
	}
	
	public void doPutRq(Context context, String requestURL, RequestParams rp,
			EightAsyncHttpResponseHandler rh) {
		doHttpRq(context, requestURL, rp, rh, RestClient.HTTP_PUT);
	}
	
	public void doDeleteRq(Context context, String requestURL, RequestParams rp,
			EightAsyncHttpResponseHandler rh) {
		doHttpRq(context, requestURL, rp, rh, RestClient.HTTP_DELETE);
	}

	private void doHttpRq(Context context, String requestURL, RequestParams rp,
			EightAsyncHttpResponseHandler rh, int rqType) {
		boolean isNetAvailable = prepareCheck(context);
		if (isNetAvailable) {
			AsyncHttpClient hc = new AsyncHttpClient();
			hc.setEnableRedirects(true);
			// Up to 5 retries, each with a 20-second (1000 * 20 ms) timeout.
			hc.setMaxRetriesAndTimeout(5, TIMEOUNT);
			rh.setAppContext(context);
			// The key comes from the handler's makeKey; TaskFactory.cancelTask with the same key
			// aborts every request of this client and drops it.
			TaskFactory.getInstance().registerTask(rh.makeKey(),hc);
			if (rqType == RestClient.HTTP_POST)
				hc.post(context,requestURL,rp, rh);
			else if (rqType == RestClient.HTTP_GET)
				hc.get(context,requestURL, rp,rh);
			else if (rqType == RestClient.HTTP_PUT)
				hc.put(context,requestURL, rp, rh) ;
			else if (rqType == RestClient.HTTP_DELETE)
				hc.delete(requestURL, rp, rh);
		} else {
			rh.onNetworkError(context, ErrorType.HTTP_NETWORK_MISS);
		}

	}
}
