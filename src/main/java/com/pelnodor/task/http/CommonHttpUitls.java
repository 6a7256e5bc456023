/*
 * Builds a cache key by appending the URL to the TaskType key.
 */
package com.pelnodor.task.http;

import com.pelnodor.task.TaskType;

public class CommonHttpUitls {

	protected static String makeCacheKey(TaskType tt, String url) {
		return tt.makeKey() + url;
	}
	
}
