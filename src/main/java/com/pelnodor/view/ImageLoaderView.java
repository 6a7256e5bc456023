/*
 * ImageView that fetches a bitmap by URL through BaseContext.imageManager and sets the image
 * itself when loading finishes. currentUrl records the latest requested URL. Each completion
 * callback drops results whose URI differs, so a slow older load cannot overwrite a newer one.
 * bitmap keeps the last accepted image, which setImageTag shows again at once before a new load
 * starts.
 */
package com.pelnodor.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.pelnodor.R;
import com.pelnodor.database.BaseContext;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

public class ImageLoaderView extends ImageView{
	private DisplayImageOptions options;
	private Bitmap bitmap;
	private String currentUrl;
	private static final int SIZE = 400;

	public ImageLoaderView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle); 
		
		initImageLoader();
	}

	public ImageLoaderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initImageLoader();
	}

	public ImageLoaderView(Context context) {
		super(context);
		initImageLoader();
	}
	
	private void initImageLoader(){
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.img_n_bg)
				.showImageForEmptyUri(android.R.drawable.screen_background_dark_transparent)
				.showImageOnFail(android.R.drawable.screen_background_dark_transparent)
				.resetViewBeforeLoading(false).cacheOnDisk(true).cacheInMemory(false).build();
	}
	 
	public void setImageTag(String url) {
		if(bitmap!=null){
			setImageBitmap(bitmap);
		}
		currentUrl = url;
		BaseContext.imageManager.loadImage(url, options,
				new SimpleImageLoadingListener() {
					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						// TextUtils.equals compares by content and treats two nulls as equal.
						if (!android.text.TextUtils.equals(imageUri, currentUrl)) {
							return;
						}
						bitmap=loadedImage;
						setImageBitmap(loadedImage);
					}
				});
	}
	public void setImageTag(String url,int resId) {
		currentUrl = url;
		BaseContext.imageManager.displayImage(url,this,options);
		// The new placeholder options apply only to the loadImage call below and to later
		// requests, not to the displayImage call already made. They are set only once a bitmap has
		// been accepted earlier.
		if(bitmap!=null){
			setAdsLoadingIcon(resId);
		}
		BaseContext.imageManager.loadImage(url, options, new SimpleImageLoadingListener() {
					@Override
					public void onLoadingComplete(String imageUri, View view, 
							Bitmap loadedImage) {
						if (!android.text.TextUtils.equals(imageUri, currentUrl)) {
							return;
						}
						bitmap=loadedImage;
						setImageBitmap(loadedImage);
					}
				});
	}

	public void loadImage(){

	}
	
	public void setAdsLoadingIcon(int resId){
			options = new DisplayImageOptions.Builder()
					.showImageOnLoading(resId)
					.showImageForEmptyUri(resId)
					.showImageOnFail(resId)
					.cacheOnDisk(true).cacheInMemory(false).build();
	}
}
