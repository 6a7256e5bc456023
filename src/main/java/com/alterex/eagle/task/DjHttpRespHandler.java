/*
 * Turns raw HTTP response strings into parsed results. onSuccess(String) first checks for a reply
 * with code 995, which shows its message and opens LoginAct instead of parsing. Otherwise it
 * decodes a single result, or, when the handler was built with isList, a model list built with the
 * PageViewURL given by setPageViewURL. Parse exceptions go to onFailure, and network errors show a
 * toast unless it is turned off and set a static flag.
 */
package com.alterex.eagle.task;

import android.content.Context;

import com.alterex.eagle.model.BaseViewModel;
import com.pelnodor.task.http.EightAsyncHttpResponseHandler;
import com.pelnodor.utils.CDLog;
import com.pelnodor.utils.ErrorType;
import com.alterex.eagle.JSONParser;
import com.alterex.eagle.PageViewURL;
import com.alterex.eagle.R;
import com.alterex.eagle.account.LoginAct;
import com.alterex.eagle.tools.UIUtils;

import java.util.List;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;
import org.json.JSONObject;

public class DjHttpRespHandler extends EightAsyncHttpResponseHandler {

	private static final String TAG = "DjHttpRespHandler";
	private boolean isList = false;
	private PageViewURL pvu;
	/**
	 * Static, so an error on any handler sets it for all of them; nothing in this class sets it
	 * back to false.
	 */
	public static boolean onNetworkError = false;
	// 是否显示网络错误的信息
	private boolean isShowToast = true;

	public DjHttpRespHandler(boolean isList) {
		this.isList = isList;
	}

	public void setPageViewURL(PageViewURL pvu) {
		this.pvu = pvu;
	}

	/**
	 * Stores the toast flag and then calls the parent's two-argument method directly, so this
	 * class's toast and static flag are not touched on this call; the stored flag applies to later
	 * calls of the override below.
	 */
	public void onNetworkError(Context context, ErrorType error,
			boolean isShowToast) {
		this.isShowToast = isShowToast;
		super.onNetworkError(context, error);
	}

	@Override
	public void onNetworkError(Context context, ErrorType error) {
		super.onNetworkError(context, error);

		CDLog.debug(TAG, "enter onNetworkError");
		// 这里做网络错误统一处理，如果发生错误不希望弹出toast，方法是DjHttpRespHandler类实例的onNetworkError（boolean）方法
		if (isShowToast) {
			UIUtils.showToastSafe(R.string.error_network);
		}

		onNetworkError = true;
	}

	@Override
	public String makeKey() {
		// For example, group "home" and task id "banner" give the key "home-banner".
		return getGroup() + "-" + getTaskId();
	}

	@Override
	public void onFailure(Throwable ex) {
		super.onFailure(ex);
		if (ex instanceof ConnectTimeoutException) {

		}
		CDLog.debug(TAG, "enter onFailure");
	}

	@Override
	public void onSuccess(String str) {
		CDLog.debug(TAG, "enter success str::" + str);
		super.onSuccess(str);

		try {
			// code为995时提示信息并跳转到登录页，不再继续解析
			JSONObject jo = new JSONObject(str);
			if (jo.has("code")) {
				int code = jo.getInt("code");
				String message = jo.getString("message");
				if (code == 995) {
					UIUtils.showToastSafe(message);
					UIUtils.startActivity(LoginAct.class, false, null);

					return;
				}

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		if (!isList) {
			try {
				onSuccess(JSONParser.decodeResp(str, getContext()));
			} catch (Exception e) {
				e.printStackTrace();
				onFailure(e);
			}
		} else {
			try {
				// pvu must be set before the response arrives; TaskMgr sets it before it sends the
				// request.
				onSuccess(JSONParser.parseResult(pvu, str));
			} catch (Exception e) {
				e.printStackTrace();
				CDLog.e(e.toString());
				onFailure(e);
			}
		}
	}

	public void onSuccess(JSONObject jo) {

	}

	public void onSuccess(List<? extends BaseViewModel> list) {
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
