package com.pelnodor.database;

import android.app.Application;

import com.pelnodor.utils.CDLog;
import com.pelnodor.utils.ResUtils;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.impl.ext.LruDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * base application context: registers the db models and sets up the image
 * loader
 */
public abstract class BaseContext extends Application implements
		DatabaseHelper.DataBaseObserverListener
{
	/**
	 * Shared image loader, assigned near the end of onCreate and null before that.
	 */
	public static ImageLoader imageManager;

	@Override
	public void onCreate()
	{

		super.onCreate();
		CDLog.debug("BaseContext onCreate");
		ResUtils.checkDensity(this);

		/**
		 * register table under class
		 */
		if (registerModel() != null)
		{
			// Builds the DatabaseHelper singleton. It must exist before DBModelHelper is first
			// loaded, because that class reads the helper once into a static field.
			DatabaseHelper.getInstance(this, registerModel(), this);
		}

		File cacheDir = StorageUtils.getCacheDirectory(this);
		// Disk cache in the library's cache directory. 50 * 1024 * 1024 = 52,428,800 bytes, at
		// most 100 files.
		ImageLoaderConfiguration.Builder builder = new ImageLoaderConfiguration.Builder(this);
		try
		{
			builder.diskCache(new LruDiskCache(cacheDir, null,
					new HashCodeFileNameGenerator(), 50 * 1024 * 1024, 100));
		}
		catch (IOException e)
		{
			builder.diskCache(new UnlimitedDiscCache(cacheDir));
		}
		ImageLoaderConfiguration conf = builder
				// 磁盘缓存的最大总大小。
				.diskCacheSize(50 * 1024 * 1024) // 50 Mb
				// 磁盘缓存的最大文件数量。
				.diskCacheFileCount(100).writeDebugLogs().build();

		imageManager = ImageLoader.getInstance();
		imageManager.init(conf);

	}

	/**
	 * this function return List<Class> that contains class extends
	 * BaseDBModel
	 * 
	 * @return List<Class>
	 */
	public abstract List<Class> registerModel();

	/**
	 * if you want to update new db,you must change db version please add your
	 * table onUpgrade function
	 * 
	 * @return
	 */
	public abstract int getDBVersion();

}
