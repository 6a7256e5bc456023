/*
 * Sends HTTP requests for a PageViewURL through the RestClient singleton. Each public method runs
 * the same steps in the same order. First parsePVU builds the generated URL from the template and
 * the params. Next the response handler gets the group, the task id and the PageViewURL, which it
 * later uses for cache keys and list parsing. Last, the stored user's auth token is added as a
 * query parameter. The methods differ only in which RestClient call they make.
 */
package com.alterex.eagle.task;

import android.content.Context;

import com.pelnodor.task.http.RestClient;
import com.pelnodor.utils.CDLog;
import com.alterex.eagle.PageViewURL;
import com.alterex.eagle.account.UserUtils;
import com.alterex.eagle.model.User;
import com.loopj.android.http.RequestParams;

/**
 * @desc 任务管理器：根据页面请求地址生成具体的请求并发起调用
 */
public class TaskMgr {

	private static final String TAG = "TaskMgr";
	public final static String LOGIN_URL = null;

	/**
	 * 执行一次Post请求
	 * 
	 * @param context
	 * @param pvu
	 * @param rps
	 * @param responseHandler
	 */
	public static void doPost(Context context, PageViewURL pvu, RequestParams rps,
			DjHttpRespHandler responseHandler) {

		CDLog.debug(TAG, "#######doPost#######");
		// Must run before getGenUrl() is read below. It also removes the substituted param from
		// rps, so that value is not sent a second time.
		parsePVU(pvu, rps);
		// group的默认规则
		responseHandler.setGroup(pvu.getGroup());
		// taskId的默认规则
		responseHandler.setTaskId(pvu.getName());
		// A handler that parses lists needs this PageViewURL in onSuccess, so it is set before the
		// request starts.
		responseHandler.setPageViewURL(pvu);
		CDLog.debug(TAG, "pageViewURL=" + pvu.toString());
		User user = UserUtils.loadUserFromSp();

		String auth_token = null;
		if (user != null) {
			auth_token = user.getAuth_token();

		}
		// Logs only whether a token exists and masks its value.
		CDLog.debug(TAG, "auth_token=" + (auth_token == null ? null : "***"));
		CDLog.debug(TAG, "#######doPost#######");

		// Every request carries auth_token in the URL query, built the same way in all four
		// methods.
		RestClient.getInstance(context).doPostRq(context,
				pvu.getGenUrl() + "?auth_token=" + auth_token, rps,
				responseHandler);
	}


	private static void doReq(Context context, PageViewURL pvu, RequestParams rps,
			DjHttpRespHandler responseHandler) {
	}

	/**
	 * 执行一次Get请求
	 * 
	 * @param context
	 * @param pvu
	 * @param rps
	 * @param responseHandler
	 */
	public static void doGet(Context context, PageViewURL pvu, RequestParams rps,
			DjHttpRespHandler responseHandler) {

		CDLog.debug(TAG, "#######doGet#######");
		parsePVU(pvu, rps);
		// group的默认规则
		responseHandler.setGroup(pvu.getGroup());
		// taskId的默认规则
		responseHandler.setTaskId(pvu.getName());
		responseHandler.setPageViewURL(pvu);
		CDLog.debug(TAG, "pageViewURL=" + pvu.toString());
		User user = UserUtils.loadUserFromSp();

		String auth_token = null;
		if (user != null) {
			auth_token = user.getAuth_token();

		}
		CDLog.debug(TAG, "auth_token=" + (auth_token == null ? null : "***"));
		// rps may be null; it is then logged as null, and parsePVU uses the template unchanged.
		CDLog.debug(TAG, "rps=" + (rps == null ? null : rps.toString()));
		CDLog.debug(TAG, "url=" + pvu.getGenUrl());
		CDLog.debug(TAG, "#######doGet#######");
		RestClient.getInstance(context).doGetRq(context,
				pvu.getGenUrl() + "?auth_token=" + auth_token, rps,
				responseHandler);
	}

	/**
	 * 执行一次Delete请求
	 * 
	 * @param context
	 * @param pvu
	 * @param rps
	 * @param responseHandler
	 */
	public static void doDelete(Context context, PageViewURL pvu,
			RequestParams rps, DjHttpRespHandler responseHandler) {

		CDLog.debug(TAG, "#######doGet#######");
		parsePVU(pvu, rps);
		// group的默认规则
		responseHandler.setGroup(pvu.getGroup());
		// taskId的默认规则
		responseHandler.setTaskId(pvu.getName());
		responseHandler.setPageViewURL(pvu);
		CDLog.debug(TAG, "pageViewURL=" + pvu.toString());
		User user = UserUtils.loadUserFromSp();

		String auth_token = null;
		if (user != null) {
			auth_token = user.getAuth_token();

		}
		CDLog.debug(TAG, "auth_token=" + (auth_token == null ? null : "***"));
		CDLog.debug(TAG, "rps=" + (rps == null ? null : rps.toString()));
		CDLog.debug(TAG, "url=" + pvu.getGenUrl());
		CDLog.debug(TAG, "#######doGet#######");
		RestClient.getInstance(context).doDeleteRq(context,
				pvu.getGenUrl() + "?auth_token=" + auth_token, rps,
				responseHandler);
	}

	/**
	 * 执行一次put请求
	 * 
	 * @param context
	 * @param pvu
	 * @param rps
	 * @param responseHandler
	 */
	public static void doPut(Context context, PageViewURL pvu, RequestParams rps,
			DjHttpRespHandler responseHandler) {
		CDLog.debug(TAG, "#######doPut#######");
		parsePVU(pvu, rps);
		// group的默认规则
		responseHandler.setGroup(pvu.getGroup());
		// taskId的默认规则
		responseHandler.setTaskId(pvu.getName());
		responseHandler.setPageViewURL(pvu);
		CDLog.debug(TAG, "pageViewURL=" + pvu.toString());
		User user = UserUtils.loadUserFromSp();

		String auth_token = null;
		if (user != null) {
			auth_token = user.getAuth_token();

		}
		CDLog.debug(TAG, "auth_token=" + (auth_token == null ? null : "***"));
		CDLog.debug(TAG, "rps=" + (rps == null ? null : rps.toString()));
		CDLog.debug(TAG, "url=" + pvu.getGenUrl());
		CDLog.debug(TAG, "#######doPut#######");
		RestClient.getInstance(context).doPutRq(context,
				pvu.getGenUrl() + "?auth_token=" + auth_token, rps,
				responseHandler);
	}

	/**
	 * 根据reqParam里的值来决定地址
	 * 
	 * @param pvu
	 * @param rps
	 */
	private static void parsePVU(PageViewURL pvu, RequestParams rps) {

		// 优先替换{id}，其次替换{type}
		if (rps != null && (pvu.getUrl().indexOf("{id}") > -1)) {
			// Only one kind of placeholder is substituted: {id} wins whenever the template
			// contains it, and {type} is tried only otherwise. String.replace swaps every
			// occurrence, so the template "/park/{id}/detail" with id 12 becomes
			// "/park/12/detail", and id is dropped from rps.
			CDLog.debug(TAG, "parsePVU url=" + pvu.getUrl());
			CDLog.debug(TAG, "parsePVU params=" + rps.toString());
			// rps must hold an id value here. The result is built from getUrl() and not from an
			// earlier generated URL, so calling this again on the same PageViewURL substitutes
			// afresh.
			pvu.setGenUrl(pvu.getUrl().replace("{id}", rps.get("id")));
			rps.remove("id");

		} else if (rps != null && (pvu.getUrl().indexOf("{type}") > -1)) {
			CDLog.debug(TAG, "parsePVU url=" + pvu.getUrl());
			CDLog.debug(TAG, "parsePVU params=" + rps.toString());
			pvu.setGenUrl(pvu.getUrl().replace("{type}", rps.get("type")));
			rps.remove("type");

		} else {
			// With no params or no placeholder the template is used as is, which replaces any
			// generated URL left from an earlier request.
			pvu.setGenUrl(pvu.getUrl());
		}
	}
}
