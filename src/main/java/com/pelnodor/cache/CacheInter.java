/*
 * Cache operations that CacheImpl and CacheDiskImpl implement: models keyed by getSeriKey(),
 * strings with an optional timeout, loose objects, and removal by key.
 */
package com.pelnodor.cache;

import com.pelnodor.model.BaseCacheModel;

public interface CacheInter {
	public void saveBaseMode(BaseCacheModel model);

	public BaseCacheModel loadBaseModelByKey(String seriKey);

	public String loadStringByKey(String cacheKey);
	
	public void saveString(String cacheKey, String value);
	public void saveString(String cacheKey, String value,int expiredTimeout);
	public void saveTmpCache(String key,Object obj);
	public Object loadTmpCache(String key);
	public boolean clearData(String seriKey);
}
