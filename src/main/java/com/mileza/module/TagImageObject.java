/*
 * Pairs an Android Bitmap with a string tag; both are stored by reference and may be null.
 */
package com.mileza.module;

import android.graphics.Bitmap;

/**
 * 带标记的图片：下载完成后用tag区分是哪一张；下载失败时bitmap为null
 */
public class TagImageObject {
	private Bitmap bitmap;
	private String tag;

	public Bitmap getBitmap() {
		return bitmap;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}
}
