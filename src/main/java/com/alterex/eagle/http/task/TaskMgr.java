/*
 * Sends authenticated REST requests described by a PageViewURL. The GET, POST, PUT and DELETE
 * methods follow the same order: resolve one URL placeholder from the params, tag the handler with
 * the URL's group, name and object, pick an auth token, append the token and the app version as
 * query parameters, and pass everything to the shared RestClient. The resolved URL is written back
 * onto the PageViewURL itself, so each request overwrites the value left by the last one.
 */
package com.alterex.eagle.http.task;

import android.content.Context;

import com.alterex.eagle.PageViewURL;
import com.pelnodor.task.http.RestClient;
import com.alterex.eagle.model.User;
import com.alterex.eagle.tools.CompanyUserUtils;
import com.alterex.eagle.tools.PackageUtils;
import com.alterex.eagle.tools.UserUtils;
import com.loopj.android.http.RequestParams;

public class TaskMgr {
	private static final String TAG = "TaskMgr";
	public static final String LOGIN_URL = null;

	public static void doPost(Context context, PageViewURL pvu, RequestParams params,
			DjHttpRespHandler responseHandler) {
		parsePVU(pvu, params);
		// Group and task id must be set before sending because the handler's makeKey joins them.
		responseHandler.setGroup(pvu.getGroup());
		responseHandler.setTaskId(pvu.getName());
		responseHandler.setPageViewURL(pvu);
		User user = UserUtils.loadUserFromSp();
		User companyUser = CompanyUserUtils.loadUserFromSp();
		// The personal user's token wins. The company token is used only when the personal one is
		// null, and if both are null, concatenation writes the text "null".
		String authToken = null;
		if(user.getAuth_token() != null) {
			authToken = user.getAuth_token();
		} else if (companyUser.getAuth_token() != null) {
			authToken = companyUser.getAuth_token();
		}
		
		String currentVersion = PackageUtils.getVersionName();
		
		// For example, genUrl "/job/42" with token "abc" and version "1.2" becomes
		// "/job/42?auth_token=abc&current_version=1.2"; params are sent separately by RestClient.
		RestClient.getInstance(context).doPostRq(context, pvu.getGenUrl() + "?auth_token=" + authToken + "&current_version=" + currentVersion, params,
				responseHandler);
	}

	private static void doReq(Context context, PageViewURL pvu, RequestParams params,
			DjHttpRespHandler responseHandler) {
	}

	/**
	 * Same steps as doPost; only the RestClient call differs.
	 */
	public static void doGet(Context context, PageViewURL pvu, RequestParams params,
			DjHttpRespHandler responseHandler) {
		parsePVU(pvu, params);
		responseHandler.setGroup(pvu.getGroup());
		responseHandler.setTaskId(pvu.getName());
		responseHandler.setPageViewURL(pvu);
		User user = UserUtils.loadUserFromSp();
		User companyUser = CompanyUserUtils.loadUserFromSp();
		String authToken = null;
		if(user.getAuth_token() != null) {
			authToken = user.getAuth_token();
		} else if (companyUser.getAuth_token() != null) {
			authToken = companyUser.getAuth_token();
		}
		String currentVersion = PackageUtils.getVersionName();
	    
		RestClient.getInstance(context).doGetRq(context, pvu.getGenUrl() + "?auth_token=" + authToken + "&current_version=" + currentVersion, params,
				responseHandler);

	}
	
	/**
	 * Same steps as doPost, sent through doDeleteRq.
	 */
	public static void doDelete(Context context, PageViewURL pvu, RequestParams params,
			DjHttpRespHandler responseHandler) {
		parsePVU(pvu, params);
		responseHandler.setGroup(pvu.getGroup());
		responseHandler.setTaskId(pvu.getName());
		responseHandler.setPageViewURL(pvu);
		User user = UserUtils.loadUserFromSp();
		User companyUser = CompanyUserUtils.loadUserFromSp();
		String authToken = null;
		if(user.getAuth_token() != null) {
			authToken = user.getAuth_token();
		} else if (companyUser.getAuth_token() != null) {
			authToken = companyUser.getAuth_token();
		}
		String currentVersion = PackageUtils.getVersionName();
	    
		RestClient.getInstance(context).doDeleteRq(context, pvu.getGenUrl() + "?auth_token=" + authToken + "&current_version=" + currentVersion, params,
				responseHandler);

	}
	
	/**
	 * Same steps as doPost, sent through doPutRq.
	 */
	public static void doPut(Context context, PageViewURL pvu, RequestParams params,
			DjHttpRespHandler responseHandler) {
		parsePVU(pvu, params);
		responseHandler.setGroup(pvu.getGroup());
		responseHandler.setTaskId(pvu.getName());
		responseHandler.setPageViewURL(pvu);
		User user = UserUtils.loadUserFromSp();
		User companyUser = CompanyUserUtils.loadUserFromSp();
		String authToken = null;
		if(user.getAuth_token() != null) {
			authToken = user.getAuth_token();
		} else if (companyUser.getAuth_token() != null) {
			authToken = companyUser.getAuth_token();
		}
		String currentVersion = PackageUtils.getVersionName();
		
		RestClient.getInstance(context).doPutRq(context, pvu.getGenUrl() + "?auth_token=" + authToken + "&current_version=" + currentVersion, params,
				responseHandler);
		
	}
	
	/**
	 * At most one placeholder is filled, and "{id}" is checked before "{type}". For example, url
	 * "/job/{id}" with id "42" gives "/job/42", and id is removed from params so it is not also
	 * sent as a parameter. A URL holding both placeholders keeps "{type}" as literal text. With
	 * null params, genUrl is the raw URL.
	 */
	private static void parsePVU(PageViewURL pvu, RequestParams params) {
		if (params != null && pvu.getUrl().indexOf("{id}") > -1) {
			pvu.setGenUrl(pvu.getUrl().replace("{id}", params.get("id")));
			params.remove("id");
		} else if (params != null && pvu.getUrl().indexOf("{type}") > -1){
			pvu.setGenUrl(pvu.getUrl().replace("{type}", params.get("type")));
			params.remove("type");
		} else {
			pvu.setGenUrl(pvu.getUrl());
		}
	}
}
