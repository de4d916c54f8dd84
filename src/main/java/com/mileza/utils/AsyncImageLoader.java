/*
 * Downloads one image for sharing on a worker thread, optionally shrinks it, writes it as a JPEG
 * into DIR and reports success on the main thread. doInBackground fetches the bitmap through
 * ImageTools.getBitmapFormURL with no context, listener or size. It then uses isScale to choose
 * scaling and the file name, and hands off to save. onPostExecute forwards the boolean to the
 * listener. Set the listener and isScale before execute, since an AsyncTask runs only once and
 * doInBackground reads isScale on the worker thread.
 */
package com.mileza.utils;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 分享图片的下载：execute(图片地址)，在子线程下载并保存为jpg，完成后在主线程回调是否成功
 * 默认缩小为分享缩略图（最长边THUMB_SIZE）存为/sdcard/mileza/share.jpg；
 * setIsScale(false)时原图存为/sdcard/mileza/sinaShare.jpg
 */
public class AsyncImageLoader extends AsyncTask<String, Void, Boolean> {

	private static final String DIR = "/sdcard/mileza/";
	/** 缩略图最长边（微信缩略图需小于32K） */
	private static final int THUMB_SIZE = 150;

	private boolean isScale = true;
	private OnCompleteListener onCompleteListener;

	public interface OnCompleteListener {
		public void onComplete(boolean isSuccess);
	}

	public void setIsScale(boolean isScale) {
		this.isScale = isScale;
	}

	public void setOnCompleteListener(OnCompleteListener onCompleteListener) {
		this.onCompleteListener = onCompleteListener;
	}

	@Override
	protected Boolean doInBackground(String... params) {
		if (params == null || params.length == 0) {
			return false;
		}
		// Type 2 with width and height 0 decodes at full size, and the null context means the
		// bytes are cached only when Tools.getCacheDir gives a directory.
		Bitmap bitmap = ImageTools.getBitmapFormURL(null, params[0], 2, 0, 0, null);
		if (bitmap == null) {
			return false;
		}
		File file;
		if (isScale) {
			bitmap = scale(bitmap);
			file = new File(DIR, "share.jpg");
		} else {
			file = new File(DIR, "sinaShare.jpg");
		}
		return save(bitmap, file);
	}

	@Override
	protected void onPostExecute(Boolean result) {
		if (onCompleteListener != null) {
			// A null Boolean is reported as failure, so unboxing cannot throw.
			onCompleteListener.onComplete(result != null && result);
		}
	}

	/** 按比例缩小到最长边不超过THUMB_SIZE */
	private static Bitmap scale(Bitmap bitmap) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int max = Math.max(width, height);
		if (max <= THUMB_SIZE) {
			return bitmap;
		}
		// Both sides shrink by the same factor, and each is kept at least 1 pixel: a 600×400 image
		// becomes 600*150/600 = 150 by 400*150/600 = 100.
		int newWidth = Math.max(1, width * THUMB_SIZE / max);
		int newHeight = Math.max(1, height * THUMB_SIZE / max);
		return Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
	}

	private static boolean save(Bitmap bitmap, File file) {
		File parent = file.getParentFile();
		// The result of mkdirs is not checked; if the folder is still missing, FileOutputStream
		// throws and save returns false.
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			// The result is the encoder's own success flag at quality 90, while write errors give
			// false through the catch.
			boolean ok = bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.flush();
			return ok;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
		}
	}
}
