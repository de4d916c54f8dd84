/*
 * A singleton that owns two executors: five threads for network downloads and two for disk reads.
 * download queues a disk-mode BitmapLoadTask, which may in turn queue a network task. Both kinds
 * of task post finished items to the shared static handler, which calls each item's ImageCallback.
 * The shutdown methods stop both executors and block until they terminate. The getters replace an
 * executor that has been shut down, so later downloads still run.
 */
package com.mileza.asyncbitmap;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class ImageDownloadPool {
	private ExecutorService networkExecutor = null;
	private ExecutorService diskExecutor = null;
	private static ImageDownloadPool instance = null;
	private Context context = null;

	private ImageDownloadPool(Context context) {
		this.context = context;
		this.networkExecutor = Executors.newFixedThreadPool(5);
		this.diskExecutor = Executors.newFixedThreadPool(2);
	}

	public static ImageDownloadPool getInstance(Context context) {
		// Only the first call's context is kept; contexts passed later are ignored.
		if (instance == null) {
			instance = new ImageDownloadPool(context);
		}
		return instance;
	}

	/**
	 * 去缓存中下载
	 * 
	 * @param item
	 */
	public void download(final ImageDownloadItem item,
			final OnImageDownLoadListener mOnImageDownLoadListener) {
		BitmapLoadTask bitmapLoadTask = new BitmapLoadTask(context, true, item,
				handler, mOnImageDownLoadListener);
		getDiskExecutor().submit(bitmapLoadTask.getWorkTask());
	}

	public synchronized ExecutorService getNetworkExecutor() {
		if (this.networkExecutor.isShutdown()) {
			this.networkExecutor = Executors.newFixedThreadPool(5);
		}
		return this.networkExecutor;
	}

	public synchronized ExecutorService getDiskExecutor() {
		if (this.diskExecutor.isShutdown()) {
			this.diskExecutor = Executors.newFixedThreadPool(2);
		}
		return this.diskExecutor;
	}

	/**
	 * Expects msg.obj to be an ImageDownloadItem with a non-null callback; BitmapLoadTask only
	 * sends messages when mImageCallback is set.
	 */
	private static Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			ImageDownloadItem item = (ImageDownloadItem) msg.obj;
			item.mImageCallback.update(item.bitmap, item.imageUrl);
		}
	};

	/**
	 * 马上停止正在运行的线程池
	 */
	public void shutdownNow() {
		if (!this.diskExecutor.isTerminated()) {
			this.diskExecutor.shutdownNow();
			listenDiskShutdown();
		}
		if (!this.networkExecutor.isTerminated()) {
			this.networkExecutor.shutdownNow();
			listenNetShutdown();
		}
	}

	/**
	 * 在任务结束后停止运行的线程池
	 */
	public void shutdown() {
		if (!this.diskExecutor.isTerminated()) {
			this.diskExecutor.shutdown();
			listenDiskShutdown();
		}
		if (!this.networkExecutor.isTerminated()) {
			this.networkExecutor.shutdown();
			listenNetShutdown();
		}
	}

	/**
	 * 监听磁盘线程池是否被彻底停止
	 */
	public void listenDiskShutdown() {
		try {
			while (true) {
				// Polls every millisecond until every task has ended; the calling thread is held
				// the whole time.
				if (diskExecutor.awaitTermination(1, TimeUnit.MILLISECONDS)) {
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 监听网络拉取线程池是否被彻底停止
	 */
	public void listenNetShutdown() {
		try {
			while (true) {
				if (networkExecutor
						.awaitTermination(1, TimeUnit.MILLISECONDS)) {
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
