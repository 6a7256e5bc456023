/*
 * Turns raw response text into either a decoded JSON object or a list of view models, then hands
 * it to the overridable onSuccess hooks. Before that, a body whose "code" is 995 shows the server
 * message, opens the login screen and ends handling. The isList flag fixed at construction picks
 * the branch, and the list branch uses the PageViewURL stored through setPageViewURL. Network
 * errors may toast and set a static flag, and HTTP status 401 or 995 can log out an account and
 * route to login.
 */
package com.alterex.eagle.http.task;

import android.content.Context;
import android.os.Bundle;

import com.alterex.eagle.JSONParser;
import com.alterex.eagle.PageViewURL;
import com.alterex.eagle.R;
import com.alterex.eagle.account.LoginActivity;
import com.alterex.eagle.company.CompanyHomeActivity;
import com.pelnodor.utils.CDLog;
import com.pelnodor.utils.ErrorType;
import com.pelnodor.task.http.EightAsyncHttpResponseHandler;
import com.alterex.eagle.model.BaseViewModel;
import com.alterex.eagle.tools.CompanyUserUtils;
import com.alterex.eagle.tools.SPUtils;
import com.alterex.eagle.tools.UIUtils;
import com.alterex.eagle.tools.UserUtils;

import java.util.List;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;
import org.json.JSONObject;

public class DjHttpRespHandler extends EightAsyncHttpResponseHandler {
	private static final String TAG = "DjHttpRespHandler";
	/**
	 * Fixed at construction; true sends responses through list parsing instead of single-object
	 * decoding.
	 */
	private boolean isList = false;
	private PageViewURL pvu;
	/**
	 * Starts true and changes only through the three-argument onNetworkError, so a false value
	 * applies to later errors on this handler too.
	 */
	private boolean isShowToast = true;
	/**
	 * Static, so one value is shared by every handler; it is set true here and never reset in this
	 * class.
	 */
	public static boolean onNetworkError=false;

	public void setPageViewURL(PageViewURL pvu) {
		this.pvu = pvu;
	}

	public DjHttpRespHandler(boolean isList) {
		this.isList = isList;
	}
	
	/**
	 * Stores the toast choice, then runs only the parent's handling, since a super call bypasses
	 * this class's two-argument override.
	 */
	public void onNetworkError(Context context, ErrorType errorType, boolean isShowToast) {
		this.isShowToast = isShowToast;
		super.onNetworkError(context, errorType);
	}
	
	@Override
	public void onNetworkError(Context context, ErrorType errorType) {
		super.onNetworkError(context, errorType);
		if (isShowToast) {
			UIUtils.showToastSafe(R.string.net_Error);
		}
		onNetworkError = true;
	}
	
	@Override
	public String makeKey() {
		// Group and task id come from the PageViewURL in TaskMgr; for example, group "job" and
		// name "list" give "job-list".
		return this.getGroup() + "-" + this.getTaskId();
	}

	@Override
	public void onFailureResult(byte[] arg1) {
		super.onFailureResult(arg1);
	}

	@Override
	public void onFailure(Throwable e) {
		super.onFailure(e);
		if (e instanceof ConnectTimeoutException) {
		}
		CDLog.debug(TAG, "enter onFailure");
	}

	@Override
	public void onSuccess(String str) {
		CDLog.debug(TAG, "enter success str::" + str);
		super.onSuccess(str);
		JSONObject jo;
		try {
			jo = new JSONObject(str);
			// Only bodies with a code field are checked. A missing message, or a body that is not
			// a JSON object, is logged and falls through to normal parsing.
			if(jo.has("code")) {
				int code = jo.getInt("code");
				String message = jo.getString("message");
				if(code == 995) {
					UIUtils.showToastSafe(message);
					Bundle bundle = new Bundle();
					bundle.putString("phone", SPUtils.getString("userPhone", ""));
					UIUtils.startActivity(LoginActivity.class, false, bundle);
					return;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		

		// A parse failure in either branch goes to onFailure(Throwable), so subclasses never get a
		// success callback for an unparsable body.
		if (!this.isList) {
			try {
				JSONObject jo_result = JSONParser.decodeResp(str, this.getContext());
				onSuccess(jo_result);
			} catch (Exception e) {
				e.printStackTrace();
				onFailure(e);
			}
		} else {
			try {
				List<BaseViewModel> lst = JSONParser.parseResult(this.pvu, str);
				onSuccess(lst);
			} catch (Exception e) {
				e.printStackTrace();
				CDLog.e(e.toString());
				onFailure(e);
			}
		}

	}
	
	@Override
	public void onGetSuccess(int statusCode) {
		super.onGetSuccess(statusCode);
		// Here 995 arrives as an HTTP status rather than as a body code.
		if(statusCode == 401 || statusCode == 995) {
			if(!UserUtils.isAny()) {
				UserUtils.logout(context);
				Bundle bundle = new Bundle();
				bundle.putString("screen", "screen");
				bundle.putString("phone", SPUtils.getString("userPhone", ""));
				if(UserUtils.isAny()) {
					UIUtils.startActivity(context, LoginActivity.class, false, bundle);
				}
				
			} else if(!CompanyUserUtils.isAny()) {
				CompanyUserUtils.logout(context);
				Bundle bundle = new Bundle();
				bundle.putString("COMPANY", "COMPANY");
				bundle.putString("phone", SPUtils.getString("userPhone", ""));
				UIUtils.startActivity(context, LoginActivity.class, false, bundle);
				UIUtils.showToastSafe(R.string.company_lock_tips_toast);
				// The static instance is null when no company home screen is open.
				if (CompanyHomeActivity.companyInstance != null) CompanyHomeActivity.companyInstance.finish();
			}
		}
	}

	/**
	 * Single-object hook for subclasses; it does nothing by default.
	 */
	public void onSuccess(JSONObject json_rslt) {

	}

	/**
	 * List hook for subclasses; by default it only logs.
	 */
	public void onSuccess(List<? extends BaseViewModel> lst) {
		CDLog.debug(TAG, "enter success List<BaseViewModel>");
	}

	@Override
	public void onPrepare() {
		CDLog.debug(TAG, "enter onPrepare");
		super.onPrepare();
	}

	@Override
	public void onCompleted() {
		CDLog.debug(TAG, "enter onCompleted");
		super.onCompleted();
	}

}
