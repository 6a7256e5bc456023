/*
 * Keeps strings and serialized models in a DiskLruCache in the app's cache directory, opened once
 * by the static getInstance with version 100. Every read and write uses value slot 0 of an entry.
 * saveBaseMode writes a model with Java serialization under its getSeriKey(), commits the edit and
 * flushes the cache. On an IOException it closes the stream and aborts the edit through
 * closeAndAbortQuietly. loadStringByKey reads slot 0 back as a string and returns null when the
 * key is missing or reading fails.
 */
package com.pelnodor.cache;

import android.content.Context;

import com.pelnodor.cache.disk.DiskLruCache;
import com.pelnodor.model.BaseCacheModel;

import java.io.File;
import java.io.IOException;
import java.io.ObjectOutputStream;

import org.afinal.simplecache.ACache;

public class CacheDiskImpl implements CacheInter{
	private static ACache mCache;
	private static CacheDiskImpl instance;
	private static final int appVersion = 100;
	private String k1 = "k1";
	private DiskLruCache cache;
	private File journalFile;
	private File journalBkpFile;
	public static CacheDiskImpl getInstance(Context context)
	{
		// Stays null when opening fails, so callers get null rather than an instance without a
		// cache.
		CacheDiskImpl manger = null;
		try {
			if (instance == null) {
				instance = new CacheDiskImpl();
				File cachedir = context.getCacheDir();
				instance.journalFile = new File(cachedir,"file");
				instance.journalBkpFile = new File(cachedir,"backup");
				instance.cache = DiskLruCache.open(cachedir, appVersion,
						2, Integer.MAX_VALUE);
			}
			manger = instance;
		} catch (IOException e) {
			e.printStackTrace();
			// The object was already stored before open threw, so it is cleared here; the next
			// call then retries instead of returning an instance whose cache is null.
			instance = null;
		}
		
		return manger;
	}
	
	
	@Override
	public String loadStringByKey(String cacheKey) {
		
		String str = null;
		try {
			DiskLruCache.Snapshot snapshot = cache.get(cacheKey);
			if (snapshot != null) {
				try {
					str = snapshot.getString(0);
				} finally {
					// Closing in finally releases the snapshot even when getString throws.
					snapshot.close();
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return str;
		
	}

	@Override
	public void saveString(String cacheKey, String cacheValue) {
		
	}

	@Override
	public void saveBaseMode(BaseCacheModel model) {
		
		ObjectOutputStream coo = null;
		DiskLruCache.Editor  editor = null;
		try {
			editor = cache.edit(model.getSeriKey());
			coo = new ObjectOutputStream(editor.newOutputStream(0));
			coo.writeObject(model);
			coo.flush();
			// The stream is closed before commit so every serialized byte reaches the entry first.
			coo.close();
			editor.commit();
			// Cleared after commit so that, if cache.flush() throws, the catch block does not
			// abort an edit that is already committed.
			editor = null;
			
			cache.flush();
		} catch (IOException e) {
			e.printStackTrace();
			closeAndAbortQuietly(coo, editor);
		}
		
	}

	private static void closeAndAbortQuietly(ObjectOutputStream coo, DiskLruCache.Editor editor) {
		// Each step has its own try, so a failing close still lets the abort run; both failures
		// are ignored.
		try {
			if (coo != null) {
				coo.close();
			}
		} catch (IOException ignored) {
		}
		try {
			if (editor != null) {
				editor.abort();
			}
		} catch (IOException ignored) {
		}
	}

	@Override
	public BaseCacheModel loadBaseModelByKey(String seriKey) {

		return null;
		
	}


	@Override
	public void saveTmpCache(String key, Object obj) {
		
	}


	@Override
	public Object loadTmpCache(String key) {
		return null;
	}


	@Override
	public boolean clearData(String seriKey) {
		return false;
	}


	@Override
	public void saveString(String cacheKey, String cacheValue, int expiredTimeout) {
		
	}


}
