/*
 * Adds a fallback to DjHttpRespHandler: after the usual network-error handling it looks up a
 * string stored under "default-cache-group-" plus the task id and, if one is found, replays it
 * through onSuccess. Live responses are saved with SPUtils under that key, while replayed ones are
 * flagged and not saved again.
 */
package com.alterex.eagle.task;

import android.content.Context;

import com.pelnodor.cache.CacheFactory;
import com.pelnodor.utils.ErrorType;
import com.alterex.eagle.tools.SPUtils;

public class CacheRespHandler extends DjHttpRespHandler{

	private boolean isCacheData = false;

	public CacheRespHandler(boolean isList) {
		super(isList);
	}

	@Override
	public void onNetworkError(Context context, ErrorType error) {
		super.onNetworkError(context, error);
		String value = CacheFactory.newInstance().getCacheMgr(getContext()).loadStringByKey("default-cache-group"+"-"+getTaskId());
		if (value != null) {
			isCacheData = true;
			onSuccess(value);
		}
	}

	@Override
	public void onSuccess(String response) {
		super.onSuccess(response);
		if(!isCacheData)
			SPUtils.saveString("default-cache-group"+"-"+getTaskId(), response);
	}
}
