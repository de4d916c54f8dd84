/*
 * Downloads one image at full size on a worker thread and hands it to a listener on the main
 * thread, paired with an optional tag string. The first execute argument is the address and the
 * second, if given, becomes the tag, so callers running several loaders can tell results apart.
 * With no arguments the listener still gets an empty object.
 */
package com.mileza.utils;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.mileza.module.TagImageObject;

/**
 * 不缩放地下载一张图片：execute(图片地址, 标记)，在子线程下载，完成后在主线程回调
 * 带标记的结果（下载失败时bitmap为null）
 */
public class AsyncNoScaleLoader extends AsyncTask<String, Void, TagImageObject> {

	private OnCompleteInterface onCompleteListener;

	public interface OnCompleteInterface {
		public void onComplete(TagImageObject object);
	}

	public void setOnCompleteListener(OnCompleteInterface onCompleteListener) {
		this.onCompleteListener = onCompleteListener;
	}

	@Override
	protected TagImageObject doInBackground(String... params) {
		TagImageObject object = new TagImageObject();
		if (params == null || params.length == 0) {
			return object;
		}
		if (params.length > 1) {
			object.setTag(params[1]);
		}
		// Null on any failure, so the listener always receives an object, but its bitmap may be
		// null.
		Bitmap bitmap = ImageTools.getBitmapFormURL(null, params[0], 2, 0, 0, null);
		object.setBitmap(bitmap);
		return object;
	}

	@Override
	protected void onPostExecute(TagImageObject result) {
		if (onCompleteListener != null) {
			onCompleteListener.onComplete(result);
		}
	}
}
