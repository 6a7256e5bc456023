/*
 * Circular image view that loads its picture from a URL through the shared
 * BaseContext.imageManager, with disk caching on and memory caching off. Every constructor builds
 * default options that show a transparent placeholder while loading, for an empty URL and on
 * failure. setAdsLoadingIcon swaps that placeholder for a given drawable, and setImageTag then
 * starts the load into this view.
 */
package com.pelnodor.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;

import com.alterex.eagle.view.CircleImageView;
import com.pelnodor.database.BaseContext;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

public class CircleImageLoaderView extends CircleImageView{
	private DisplayImageOptions options;
	private Bitmap bitmap;
	
	public CircleImageLoaderView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		initImageLoader();
	}

	public CircleImageLoaderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initImageLoader();
	}

	public CircleImageLoaderView(Context context) {
		super(context);
		initImageLoader();
	}
	
	private void initImageLoader(){
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(android.R.drawable.screen_background_dark_transparent)
				.showImageForEmptyUri(android.R.drawable.screen_background_dark_transparent)
				.showImageOnFail(android.R.drawable.screen_background_dark_transparent)
				.cacheOnDisk(true).cacheInMemory(false).build();
	}
	
	public void setImageTag(String url) {
		BaseContext.imageManager.displayImage(url,this,options);
	} 
	public void setImageTag(String url,int resId) { 
		// Options must be replaced before displayImage runs, because the request takes them as
		// they stand at that call. The new options also stay in effect for later single-argument
		// calls.
		setAdsLoadingIcon(resId);
		setImageTag(url);
	}
	
	public void setAdsLoadingIcon(int resId){
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(resId)
				.showImageForEmptyUri(resId)
				.showImageOnFail(resId)
				.cacheOnDisk(true).cacheInMemory(false).build();
	}
}
