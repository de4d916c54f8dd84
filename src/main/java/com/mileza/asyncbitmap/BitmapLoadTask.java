/*
 * Runs one image load for an ImageDownloadItem as a FutureTask that a pool executor runs. In disk
 * mode it tries the memory cache, then the SD card, and on a double miss submits a new
 * network-mode task for the same item to the network executor. In network mode it downloads
 * through ImageTools. Whenever the item has a callback and a step finishes, the item is posted to
 * the handler, which runs the callback on the handler's thread.
 */
package com.mileza.asyncbitmap;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.mileza.utils.ImageTools;
import com.mileza.utils.MD5Util;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

public class BitmapLoadTask {
	private FutureTask workTask = null; // 任务实体
	private Context context = null;
	/**
	 * True for tasks queued by ImageDownloadPool.download; false for the network follow-up created
	 * in call().
	 */
	private boolean isDisk = true;

	public BitmapLoadTask(Context context, boolean isDisk,
			ImageDownloadItem item, Handler handler,
			OnImageDownLoadListener mOnImageDownLoadListener) {
		this.context = context;
		this.isDisk = isDisk;
		workTask = new FutureTask(new Worker(item, handler,
				mOnImageDownLoadListener));
	}

	public FutureTask getWorkTask() {
		return workTask;
	}

	public class Worker implements Callable {
		private ImageDownloadItem item = null;
		private Handler handler = null;
		private OnImageDownLoadListener mOnImageDownLoadListener = null;

		public Worker(ImageDownloadItem item, Handler handler,
				OnImageDownLoadListener mOnImageDownLoadListener) {
			this.item = item;
			this.handler = handler;
			this.mOnImageDownLoadListener = mOnImageDownLoadListener;
		}

		@Override
		public Result call() throws Exception {
			Result result = new Result();
			// In network mode the message is sent even when the download returned null, so the
			// callback receives a null bitmap and reports failure.
			if (!isDisk) {
				item.bitmap = ImageTools.getBitmapFormURL(context,
						item.getImageUrl(), item.type, item.width, item.height,
						mOnImageDownLoadListener);
				if (item.bitmap != null && item.isAddCache) {
					ImageCache.addBitmapToMemoryCache(
							MD5Util.MD5(item.imageUrl), item.bitmap);
				}
				if (item.mImageCallback != null) {
					Message msg = handler.obtainMessage();
					msg.obj = item;
					handler.sendMessage(msg);
				}
			} else {
				String urlImage = item.imageUrl;
				// With an empty URL nothing is loaded and the callback is never invoked.
				if (!TextUtils.isEmpty(urlImage)) {
					// Only this trimmed string is used as the cache key in disk mode.
					urlImage = urlImage.trim();
					String url = urlImage;
					item.bitmap = ImageCache.getBitmapFromMemCache(MD5Util
							.MD5(url));
					if (item.bitmap == null) {
						item.bitmap = ImageTools.getBitmapBySdCard(context,
								item.getImageUrl(), item.type, item.width,
								item.height);
						if (item.bitmap != null) {
							if (item.isAddCache) {
								ImageCache.addBitmapToMemoryCache(
										MD5Util.MD5(url), item.bitmap);
							}
							if (item.mImageCallback != null) {
								Message msg = handler.obtainMessage();
								msg.obj = item;
								handler.sendMessage(msg);
							}
						} else {
							// Reuses the same item and handler, so the callback fires once, from
							// the network task, rather than from this disk task.
							BitmapLoadTask bitmapLoadTask = new BitmapLoadTask(
									context, false, item, handler,
									mOnImageDownLoadListener);
							ImageDownloadPool.getInstance(context)
									.getNetworkExecutor()
									.submit(bitmapLoadTask.getWorkTask());
						}
					} else {
						if (item.mImageCallback != null) {
							Message msg = handler.obtainMessage();
							msg.obj = item;
							handler.sendMessage(msg);
						}
					}
				}
			}
			// Always empty; callers get results through the handler, not the future.
			return result;
		}
	}
}
