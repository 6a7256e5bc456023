// Small replacement for UIL's old UnlimitedDiscCache name: a bridge to UnlimitedDiskCache of universal-image-loader 1.9.5.
package com.nostra13.universalimageloader.cache.disc.impl;

import java.io.File;

public class UnlimitedDiscCache extends UnlimitedDiskCache {
    public UnlimitedDiscCache(File cacheDir) {
        super(cacheDir);
    }
}
