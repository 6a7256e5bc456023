/*
 * Returns 259200 (60*60*72) for every group and task id.
 */
package com.pelnodor.task.expired;

public class DefaultCacheExpiredTimerImpl implements CacheExpiredTimer {
	@Override
	public int getExpiredTime(String group,String taskId) {
		return 60*60*72;
	}
}
