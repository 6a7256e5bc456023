package com.alterex.eagle.http;

import android.widget.ImageView;

/**
 * Shows a network image in a view through the application's Universal Image Loader.
 */
public class ImageLoader {

	public static void load(ImageView imageView, String url) {
		com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(url, imageView);
	}

}
