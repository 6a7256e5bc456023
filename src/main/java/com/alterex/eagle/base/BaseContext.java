/*
 * Sets up application-wide services at startup: multidex support, a density check, the database
 * helper for the model classes a subclass registers, and a shared image loader. Subclasses supply
 * the database version and the model list. The loader goes into a static field so any code can
 * reach it once onCreate has run.
 */
package com.alterex.eagle.base;

import android.app.Application;
import android.support.multidex.MultiDex;

import com.alterex.eagle.db.DatabaseHelper;
import com.pelnodor.utils.ResUtils;
import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.impl.ext.LruDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.io.IOException;
import java.util.List;

public abstract class BaseContext extends Application implements DatabaseHelper.DataBaseObserverListener {

    /**
     * Null until onCreate has run.
     */
    public static ImageLoader imageManager;


    public abstract int getDBVersion();

    public abstract List<Class> registerModel();

    @Override
    public void onCreate() {
        super.onCreate();
        MultiDex.install(this);
        ResUtils.checkDensity(this);
        // A null model list skips database setup; registerModel is called twice here, once for the
        // check and once for the helper, so it should return the same list both times.
        if (registerModel() != null) {
            DatabaseHelper.getInstance(this, registerModel(), this);// 初始化数据
        }

        File cacheDir = StorageUtils.getCacheDirectory(this);

        // Image disk cache lives in the app's cache directory, limited to 50 MB (52,428,800 bytes)
        // and 100 files.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
                .diskCache(createDiskCache(cacheDir))
                .diskCacheSize(50 * 1024 * 1024) // 50Mb
                .diskCacheFileCount(100)
                .writeDebugLogs()
                .build();

        imageManager = ImageLoader.getInstance();
        imageManager.init(config);
    }

    /**
     * Tries a size-limited LRU cache with hash-code file names and no reserve directory; if
     * creating it throws IOException, an unbounded cache in the same directory is used instead.
     */
    private static DiskCache createDiskCache(File cacheDir) {
        try {
            return new LruDiskCache(cacheDir, null, new HashCodeFileNameGenerator(), 50 * 1024 * 1024, 100);
        } catch (IOException e) {
            return new UnlimitedDiskCache(cacheDir);
        }
    }

}
