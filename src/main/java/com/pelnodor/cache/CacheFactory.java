/*
 * Hands out one shared factory whose getCacheMgr returns the CacheImpl singleton.
 */
package com.pelnodor.cache;

import android.content.Context;

public class CacheFactory
{

	private static CacheFactory ccf = new CacheFactory();

	public static CacheFactory newInstance()
	{
		return ccf;
	}

	public CacheInter getCacheMgr(Context c)
	{
		return CacheImpl.getInstance(c);
	}

}
