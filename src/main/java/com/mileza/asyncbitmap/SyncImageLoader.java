/*
 * Loads images into ImageViews through the shared ImageDownloadPool. The view's tag records the
 * URL it should show. A memory-cache hit is displayed at once. Otherwise the view is cleared and a
 * disk-then-network load is queued. The callback shows the bitmap only if the tag still matches,
 * so a view reused for another URL does not get a late image. Because the pool is a singleton,
 * every loader shares its executors, and a shutdown from any one loader affects them all.
 */
package com.mileza.asyncbitmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;

import com.mileza.utils.MD5Util;

public class SyncImageLoader {
	private ImageDownloadPool mImageDownloadPool = null;
	private boolean enableAlpha = false;

	public SyncImageLoader(Context context) {
		this.mImageDownloadPool = ImageDownloadPool.getInstance(context);
	}

	/**
	 * 默认缓存的加载图片的方法
	 */
	public void loadImage(final ImageView imageView, String imgUri, int type,
			int newWidth, int newHeight,
			final OnImageDownLoadListener mOnImageDownLoadListener) {
		loadImage(imageView, imgUri, type, newWidth, newHeight, true,
				mOnImageDownLoadListener);
	}

	/**
	 * 加载图片 1.检查内存的bitmap缓存 2.从磁盘或网络获取
	 * 
	 * @param imageView
	 *            :显示图片的imageView
	 */

	public void loadImage(final ImageView imageView, String imgUri, int type,
			int newWidth, int newHeight, boolean isAddCache,
			final OnImageDownLoadListener mOnImageDownLoadListener) {
		if (TextUtils.isEmpty(imgUri)) {
			return;
		}
		String oldStr = (String) imageView.getTag();
		// A request for the URL already in the tag is ignored, whether or not the earlier load has
		// finished.
		if (!TextUtils.isEmpty(oldStr) && oldStr.equals(imgUri)) {
			return;
		} else {
			imageView.setTag(imgUri);
		}
		ImageDownloadItem item = new ImageDownloadItem();
		item.width = newWidth;
		item.height = newHeight;
		item.type = type;
		item.isAddCache = isAddCache;
		item.imageUrl = imgUri;
		// The key is the MD5 of the untrimmed URL.
		item.bitmap = ImageCache.getBitmapFromMemCache(MD5Util.MD5(imgUri));
		if (item.bitmap == null) {
			item.mImageCallback = new ImageCallback() {
				@Override
				public void update(Bitmap bitmap, String url) {
					// The fade runs whether or not a bitmap arrived.
					if (enableAlpha) {
						imageView.clearAnimation();
						AlphaAnimation rotateAnimation = new AlphaAnimation(0f,
								1f);
						rotateAnimation.setDuration(500);
						rotateAnimation.setFillAfter(true);
						imageView.setAnimation(rotateAnimation);
						rotateAnimation.startNow();
					}
					if (bitmap != null) {
						String oldStr = (String) imageView.getTag();
						// Drops the result when the view has since been tagged with another URL.
						if (!TextUtils.isEmpty(oldStr) && oldStr.equals(url)) {
							if (!bitmap.isRecycled()) {
								imageView.setImageBitmap(bitmap);
							} else {
								imageView.setImageBitmap(null);
							}
						}
						// Success is reported even when the view had moved on and the bitmap was
						// not shown.
						if (mOnImageDownLoadListener != null) {
							mOnImageDownLoadListener
									.onDownLoadSuccessedOnMainThread();
						}
					} else {
						if (mOnImageDownLoadListener != null) {
							mOnImageDownLoadListener.onDownLoadFailedOnMainThread();
						}
					}
				}
			};
			// Clears the previous image so a recycled view does not show a stale picture while
			// loading.
			if (imageView.getDrawable() != null) {
				imageView.setImageBitmap(null);
			}
			this.mImageDownloadPool.download(item, mOnImageDownLoadListener);
		} else {
			// A bitmap recycled after the cache lookup is not shown, and the listener is not told.
			if (!item.bitmap.isRecycled()) {
				imageView.setImageBitmap(item.bitmap);
				if (mOnImageDownLoadListener != null) {
					mOnImageDownLoadListener
							.onDownLoadSuccessedOnMainThread();
				}
			}

		}
	}

	/**
	 * 是否支持动态画面
	 */
	public void enableAlphaAnimation(boolean enableAlpha) {
		// Affects only callbacks that run after this call, including ones for loads already
		// queued.
		this.enableAlpha = enableAlpha;
	}

	/**
	 * Stops the shared pool's threads at once; loads still pending are lost.
	 */
	public void shutdownNow() {
		if (this.mImageDownloadPool != null)
			this.mImageDownloadPool.shutdownNow();
	}

	/**
	 * 在任务结束后停止运行的线程池
	 */
	public void shutdown() {
		if (mImageDownloadPool != null) {
			this.mImageDownloadPool.shutdown();
		}
	}

}
