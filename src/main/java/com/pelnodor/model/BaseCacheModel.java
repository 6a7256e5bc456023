/*
 * Serializable base for models that pass themselves to CacheImpl.saveBaseMode; subclasses must
 * supply getSeriKey, and getModelContext returns null.
 */
package com.pelnodor.model;

import android.content.Context;

import com.pelnodor.cache.CacheImpl;

import java.io.Serializable;

public abstract class BaseCacheModel implements Serializable, BaseModelContextInter {
	private static final long serialVersionUID = 1L;

	public void saveCachableSeriModel(Context c) {
		CacheImpl.getInstance(c).saveBaseMode(this);
	}

	public abstract String getSeriKey();

	@Override
	public Context getModelContext() {
		return null;
	}
}
