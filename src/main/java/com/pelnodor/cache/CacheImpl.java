/*
 * Implements CacheInter by forwarding each call to one ACache, taken from the first context passed
 * to getInstance; later contexts are ignored. Models are stored under their getSeriKey(), so
 * saveBaseMode and loadBaseModelByKey share keys.
 */
package com.pelnodor.cache;

import android.content.Context;

import com.pelnodor.model.BaseCacheModel;

import java.io.Serializable;

import org.afinal.simplecache.ACache;

public class CacheImpl implements CacheInter{
	private static ACache mCache;
	private static CacheImpl instance;
	public static CacheImpl getInstance(Context context)
	{
		if (instance == null) {
			mCache = ACache.get(context);
			instance = new CacheImpl();
		}
		return instance;
	}
	
	
	@Override
	public String loadStringByKey(String cacheKey) {
		return mCache.getAsString(cacheKey);
	}

	@Override
	public void saveString(String cacheKey, String cacheValue) {
		mCache.put(cacheKey, cacheValue);
		
	}


	@Override
	public void saveBaseMode(BaseCacheModel model) {
		mCache.put(model.getSeriKey(), model);
		
	}

	@Override
	public BaseCacheModel loadBaseModelByKey(String seriKey) {
		// The cast throws ClassCastException if the stored object is not a BaseCacheModel.
		return (BaseCacheModel) mCache.getAsObject(seriKey);
	}


	@Override
	public void saveTmpCache(String key, Object obj) {
		// obj must implement Serializable; otherwise the cast throws before anything is stored.
		mCache.put(key, (Serializable) obj);
		
	}


	@Override
	public Object loadTmpCache(String key) {
		return mCache.getAsObject(key);
	}


	@Override
	public boolean clearData(String seriKey) {
		return mCache.remove(seriKey);
	}


	@Override
	public void saveString(String cacheKey, String cacheValue,
			int expiredTimeout) {
		mCache.put(cacheKey, cacheValue,expiredTimeout);
		
	}

}
