/*
 * Draws a bitmap clipped to a circle with a thin white ring, sized to the view's shorter side and
 * placed at its top-left corner. The bitmap comes either directly through the setImageBitmap
 * overloads or asynchronously through Universal Image Loader via setImageTag or setImageURI, whose
 * completion callbacks store it and notify the optional OnLoadedListener; setImageTag also writes
 * it to a per-user file. onDraw paints a cached oval mask, composites the bitmap over it with
 * SRC_IN, then strokes the ring, sharing one Paint whose transfer mode it resets after each use.
 */
package com.alterex.eagle.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import com.alterex.eagle.R;
import com.alterex.eagle.constants.EdConstants;
import com.alterex.eagle.tools.UIUtils;
import com.alterex.eagle.tools.UserUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;

/**
 * 自定义圆形ImageView的视图类
 * 
 */
public class CircleImageViewB extends View {

	/**
	 * Side length of the bitmap that getBitmapFromDrawable renders a ColorDrawable into.
	 */
	private static final int COLORDRAWABLE_DIMENSION = 2;
	// 默认边框宽度
	private int DEFAULT_BORDER_WIDTH = UIUtils.dip2px(2);
	/**
	 * 默认边框颜色
	 */
	private int DEFAULT_BORDER_COLOR = Color.WHITE;
	private static final String IMAGE_FILE_NAME = "faceImage.jpg";
	private static final Bitmap.Config BITMAP_CONFIG = Bitmap.Config.ARGB_8888;
	/**
	 * Load options read by both loaders; setAdsLoadingIcon replaces them wholesale, so a
	 * placeholder set there applies to every later load.
	 */
	private DisplayImageOptions options;
	private int mBorderColor = DEFAULT_BORDER_COLOR;
	private Bitmap bitmap;
	private Rect bitmapRect = new Rect();
	/**
	 * Set on the canvas during onDraw so the scaled bitmap and the oval edges are filtered and
	 * antialiased.
	 */
	private PaintFlagsDrawFilter pdf = new PaintFlagsDrawFilter(0, Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
	/**
	 * Shared by makeDst and onDraw; its transfer mode must be null outside the image draw,
	 * otherwise a new mask drawn onto its empty bitmap would come out blank.
	 */
	private Paint paint = new Paint();
	private Paint mBorderPaint;
	/**
	 * Circular mask sized min(width, height). It is built on the first draw with a bitmap and then
	 * reused for later draws until the view size changes.
	 */
	private Bitmap mDstB = null;
	/**
	 * PorterDuff.Mode.SRC_IN：取两图层的交集部分，显示为源图像
	 */
	private PorterDuffXfermode xfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);

	public CircleImageViewB(Context context) {
		super(context);
		initImageLoader();
	}

	public CircleImageViewB(Context context, AttributeSet attrs) {
		super(context, attrs);
		initImageLoader();
	}

	public CircleImageViewB(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initImageLoader();
	}

	/**
	 * Called by every constructor: clears the background so only the circle shows, prepares the
	 * mask paint and sets options with a default placeholder and no disk or memory caching.
	 */
	private void initImageLoader() {
		setBackgroundColor(Color.TRANSPARENT);
		initPaint();
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.user_icon_x).showImageForEmptyUri(R.drawable.user_icon_x).showImageOnFail(R.drawable.user_icon_x).cacheOnDisk(false).cacheInMemory(false).build();
	}

	/**
	 * 加载网络图片并缓存到本地磁盘
	 * 
	 */
	public synchronized void setImageTag(String tag) {
		// The load is asynchronous; setImageBitmap gets false because the listener is notified
		// explicitly below, so it fires once per load.
		ImageLoader.getInstance().loadImage(tag, options, new SimpleImageLoadingListener() {

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				super.onLoadingComplete(imageUri, view, loadedImage);
				setImageBitmap(loadedImage, false);
				cacheDisk(loadedImage);
				if (getmListener() != null) {
					getmListener().onLoaded(loadedImage);
				}
			}
		});
	}

	/**
	 * 保存图片到本地磁盘中
	 * 
	 */
	protected void cacheDisk(Bitmap loadedImage) {
		// 本地磁盘文件
		File destFile = new File(EdConstants.PRIVATE_CACHE_DIR, UserUtils.loadUserFromSp().getId() + IMAGE_FILE_NAME);
		// 如果存在 先删除
		if (destFile.exists()) {
			destFile.delete();
		}
		// 根据bitmap生成本地文件
		UserUtils.saveBitmapFile(loadedImage, destFile);
		// 把文件转换成Uri存储文件路径
		UserUtils.saveAvartar(Uri.fromFile(destFile));
	}

	/**
	 * 设置头像的Tag
	 * 
	 */
	public void setImageTag(String tag, int imgId) {
		// The options must be replaced before the load starts, since setImageTag(String) reads the
		// options field when it calls the loader.
		setAdsLoadingIcon(imgId);
		setImageTag(tag);
	}

	/**
	 * 设置图片默认加载的图片
	 * 
	 * @param iconId
	 */
	public void setAdsLoadingIcon(int iconId) {
		// Differs from the constructor's options by decoding as RGB_565 and scaling with
		// ImageScaleType.EXACTLY; these options stay in effect for later loads.
		options = new DisplayImageOptions.Builder().showImageOnLoading(iconId).showImageForEmptyUri(iconId).showImageOnFail(iconId).cacheOnDisk(false).cacheInMemory(false).bitmapConfig(Bitmap.Config.RGB_565).imageScaleType(ImageScaleType.EXACTLY).build();
	}

	private void initPaint() {
		// 初始化内核画笔
		paint.setColor(Color.parseColor("#ffffff"));
		// Only this paint's alpha matters: it fills the mask and carries the bitmap through
		// SRC_IN.
		paint.setFlags(Paint.ANTI_ALIAS_FLAG);
		paint.setAntiAlias(true);
	}

	private Paint initBorderPaint() {
		// Created on first use and then reused, so every call in onDraw gets the same Paint.
		if (mBorderPaint != null) {
			return mBorderPaint;
		} else {
			mBorderPaint = new Paint();
			mBorderPaint.setColor(Color.parseColor("#ffffff"));
			mBorderPaint.setStrokeWidth(DEFAULT_BORDER_WIDTH);
			mBorderPaint.setStyle(Paint.Style.STROKE);
			mBorderPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
			mBorderPaint.setAntiAlias(true);
			return mBorderPaint;
		}
	}

	/**
	 * 设置Bitmap的值，refreshLeft为true时回调监听
	 */
	public void setImageBitmap(int resId, boolean refreshLeft) {
		// decodeResource returns null for a resource it cannot decode, and onDraw draws nothing
		// while the bitmap is null.
		bitmap = BitmapFactory.decodeResource(getResources(), resId);
		setImageBitmap(bitmap, refreshLeft);
	}

	public void setImageBitmap(int resId) {
		setImageBitmap(resId, false);
	}

	public void setImageBitmap(Bitmap bitmap) {
		setImageBitmap(bitmap, false);
	}

	public void setImageBitmap(Bitmap bitmap, boolean refreshLeft) {
		this.bitmap = bitmap;
		// 关闭硬件加速
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			try {
				// Puts the view on a software layer each time a bitmap is set, so onDraw's
				// transfer modes are composited in software; a failure is only logged.
				this.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
			} catch (Exception e) {
				e.printStackTrace();
			}
		// Only callers passing true notify here; the loader callbacks pass false and notify on
		// their own.
		if (refreshLeft && mListener != null) {
			mListener.onLoaded(bitmap);
		}
	}

	@SuppressWarnings("unused")
	private Bitmap getBitmapFromDrawable(Drawable drawable) {
		// Returns null for null input and when rendering runs out of memory.
		if (drawable == null) {
			return null;
		}

		if (drawable instanceof BitmapDrawable) {
			return ((BitmapDrawable) drawable).getBitmap();
		}

		try {
			Bitmap bitmap;

			// A ColorDrawable has no intrinsic size, so it is rendered into a small fixed square;
			// any other drawable uses its intrinsic width and height.
			if (drawable instanceof ColorDrawable) {
				bitmap = Bitmap.createBitmap(COLORDRAWABLE_DIMENSION, COLORDRAWABLE_DIMENSION, BITMAP_CONFIG);
			} else {
				bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), BITMAP_CONFIG);
			}

			Canvas canvas = new Canvas(bitmap);
			drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
			drawable.draw(canvas);
			return bitmap;
		} catch (OutOfMemoryError e) {
			return null;
		}
	}

	public void setImageURI(String uri) {
		// Same flow as setImageTag(String), but the image is not written to disk.
		ImageLoader.getInstance().loadImage(uri, options, new SimpleImageLoadingListener() {

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				super.onLoadingComplete(imageUri, view, loadedImage);
				setImageBitmap(loadedImage, false);
				if (getmListener() != null) {
					getmListener().onLoaded(loadedImage);
				}
			}
		});
	}

	/**
	 * 创建同等大小的一个圆形图层内核Bitmap对象
	 */
	private Bitmap makeDst() {
		// Example: a 100x80 view gets an 80x80 mask, matching the 80x80 square the image is
		// drawn into.
		int w = Math.min(getWidth(), getHeight());
		// ARGB_4444 is enough because SRC_IN uses only the mask's alpha.
		Bitmap bm = Bitmap.createBitmap(w, w, Bitmap.Config.ARGB_4444);
		Canvas c = new Canvas(bm);
		c.drawOval(new RectF(0, 0, w, w), paint);
		return bm;
	}

	@Override
	protected void onDraw(Canvas canvas) {

		int diameter = getDiameter();
		if (bitmap != null) {

			// 如果为空或尺寸变化，重新创建一个
			if (mDstB == null || mDstB.getWidth() != diameter) {
				// The mask is rebuilt when its width no longer equals the diameter, e.g. after a
				// resize from 100x80 to 60x80.
				mDstB = makeDst();
			}
			// The whole bitmap is stretched into this square, so a 200x100 image at diameter 80 is
			// squeezed to 80x80 rather than cropped.
			bitmapRect.set(0, 0, diameter, diameter);
			canvas.save();
			canvas.setDrawFilter(pdf);
			// The mask must be drawn first: it is the destination that SRC_IN intersects the
			// bitmap with.
			canvas.drawBitmap(mDstB, 0, 0, paint);
			paint.setXfermode(xfermode);
			canvas.drawBitmap(bitmap, null, bitmapRect, paint);
			// Reset before the next mask draw or makeDst call uses this paint.
			paint.setXfermode(null);
			// With SRC_IN the ring shows only over pixels already painted, so the part of the
			// stroke outside the circle is dropped.
			initBorderPaint().setXfermode(xfermode);
			canvas.drawCircle(diameter / 2 + UIUtils.dip2px(0.2f), diameter / 2 + UIUtils.dip2px(0.2f), diameter / 2, initBorderPaint());
			initBorderPaint().setXfermode(null);
			canvas.restore();
		}
	}

	/**
	 * 获取宽高最小值
	 * 
	 */
	private int getDiameter() {
		// The shorter side, which onDraw uses as the circle's diameter.
		return Math.min(getWidth(), getHeight());
	}

	public OnLoadedListener getmListener() {
		return mListener;
	}

	/**
	 * Receives the bitmap after each completed load and after setImageBitmap calls with
	 * refreshLeft true; null turns notification off.
	 */
	public void setOnLoadListener(OnLoadedListener mListener) {
		this.mListener = mListener;
	}

	private OnLoadedListener mListener;

	public interface OnLoadedListener {
		public void onLoaded(Bitmap bitmap);
	}

}
