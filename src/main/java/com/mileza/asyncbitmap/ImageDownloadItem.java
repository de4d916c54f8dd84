/*
 * Mutable holder passed through image loading: the caller sets the address, size, type, cache flag
 * and callback, and the loaded bitmap is stored back into it.
 */
package com.mileza.asyncbitmap;

import android.graphics.Bitmap;

/**
 * 一次图片加载的数据：地址、要求的尺寸和类型、是否放入内存缓存、结果bitmap和回调
 */
public class ImageDownloadItem {
	public String imageUrl;
	/** 类型：1 拉伸到width×height，其它按原比例（见ImageTools） */
	public int type;
	public int width;
	public int height;
	/** 加载后是否放入内存缓存ImageCache */
	public boolean isAddCache = true;
	public Bitmap bitmap;
	/** 在主线程中收到结果 */
	public ImageCallback mImageCallback;

	public String getImageUrl() {
		return imageUrl;
	}
}
