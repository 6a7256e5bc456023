package com.pelnodor.task.expired;

/**
 * Implementations may vary the lifetime per group and task id.
 */
public interface CacheExpiredTimer {
	/**
	 * 获取缓存的过期时间
	 * 
	 * @param group
	 * @param taskId
	 */
	public int getExpiredTime(String group ,String taskId);
}
