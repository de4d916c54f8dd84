/*
 * Keeps decoded bitmaps in one static LruCache shared by every loader. Capacity is an eighth of
 * the maximum heap in bytes, for example 32 MB on a 256 MB heap, and each entry counts its
 * getByteCount. Callers key entries by the MD5 of the image URL.
 */
package com.mileza.asyncbitmap;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;
import android.text.TextUtils;

public class ImageCache {
	public static int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 8);
	private static LruCache bitmapCache = new LruCache<String, Bitmap>(cacheSize) {
		protected int sizeOf(String key, Bitmap value) {
			return value.getByteCount();
		}
	};

	public static Bitmap getBitmapFromMemCache(String key) {
		if (TextUtils.isEmpty((CharSequence) key)) {
			return null;
		}
		Bitmap bitmap = (Bitmap) bitmapCache.get(key);
		if (bitmap != null) {
			// A recycled bitmap is treated as a miss so the caller loads it again.
			if (bitmap.isRecycled()) {
				bitmap = null;
			}
		}
		return bitmap;
	}

	public static void addBitmapToMemoryCache(String key, Bitmap bitmap) {
		if (TextUtils.isEmpty(key) || bitmap == null) {
			return;
		}
		Bitmap bitmapC = (Bitmap) bitmapCache.get(key);
		// A live entry already under the key is kept, not replaced.
		if ((bitmapC == null) || (bitmapC.isRecycled())) {
			bitmapCache.put(key, bitmap);
		}
	}

	public static void removeBitmapFromMemoryCache(String key) {
		if (!TextUtils.isEmpty(key)) {
			bitmapCache.remove(key);
		}

	}
}
