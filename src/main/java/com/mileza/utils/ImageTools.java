/*
 * Downloads, caches, decodes, combines and saves bitmaps. getBitmapFormURL reads the whole body
 * into memory and decodes it with decode. Only then does it write the raw bytes to a cache file
 * named by the MD5 of the trimmed address, which getBitmapBySdCard later finds through the same
 * cacheFile and decode path. decode first reads only the image bounds to pick a power-of-two
 * sample size, then decodes and, for type 1, stretches to the exact size. The other methods layer
 * bitmaps or drawables and write JPEGs to the cache or gallery directory.
 */
package com.mileza.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.text.TextUtils;

import com.mileza.asyncbitmap.OnImageDownLoadListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 图片工具：网络/磁盘缓存读取、合成、保存
 * 磁盘缓存的文件名是图片地址的MD5，放在Tools.getCacheDir()（无sd卡时用应用的缓存目录）
 * type：1 拉伸到width×height；其它按原比例，width、height大于0时按它们缩小采样（为0时原图）
 */
public class ImageTools {

	/** 保存到相册的图片目录（与上传、分享读取的目录相同） */
	private static final String GALLERY_DIR = "/sdcard/mileza/";
	/**
	 * Only this type value stretches the image; every other value keeps the aspect ratio.
	 */
	private static final int TYPE_EXACT = 1;

	/**
	 * 从网络下载图片（在工作线程中调用），存入磁盘缓存后按type和尺寸解码；失败返回null
	 * listener可为null：下载中回调进度（百分比），结束回调成功或失败（错误码为http状态码，异常为-1）
	 */
	public static Bitmap getBitmapFormURL(Context context, String url, int type, int width, int height,
			OnImageDownLoadListener listener) {
		if (TextUtils.isEmpty(url)) {
			return null;
		}
		// Trimmed before both the request and the cache key, matching the trim in
		// getBitmapBySdCard so both hash the same string.
		url = url.trim();
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(20000);
			int code = conn.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) {
				if (listener != null) {
					listener.onDownLoadFailed(code);
				}
				return null;
			}
			// This is -1 when the server sends no length, and in that case no progress callbacks
			// are made.
			int total = conn.getContentLength();
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			int read = 0;
			int lastProgress = -1;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
				read += len;
				if (listener != null && total > 0) {
					// Multiplied as a long so that large bodies cannot overflow an int: 4096 of
					// 8000 bytes gives 51. Only a changed percentage is reported, so each value
					// fires at most once.
					int progress = (int) (read * 100L / total);
					if (progress != lastProgress) {
						lastProgress = progress;
						listener.onDownLoading(progress);
					}
				}
			}
			in.close();
			byte[] data = out.toByteArray();
			Bitmap bitmap = decode(data, type, width, height);
			if (bitmap == null) {
				if (listener != null) {
					// Bytes that cannot be decoded are reported with -1, the same code as an
					// exception.
					listener.onDownLoadFailed(-1);
				}
				return null;
			}
			// 能解码的图片才写入磁盘缓存
			File file = cacheFile(context, url);
			if (file != null) {
				writeBytes(file, data);
			}
			if (listener != null) {
				listener.onDownLoadSuccessed();
			}
			return bitmap;
		} catch (Exception e) {
			e.printStackTrace();
			if (listener != null) {
				listener.onDownLoadFailed(-1);
			}
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/** 从磁盘缓存读取图片，没有缓存或无法解码时返回null */
	public static Bitmap getBitmapBySdCard(Context context, String url, int type, int width, int height) {
		if (TextUtils.isEmpty(url)) {
			return null;
		}
		// Without a directory from Tools.getCacheDir, the context's cache directory is used; with
		// neither, null is returned and nothing is found.
		File file = cacheFile(context, url.trim());
		if (file == null || !file.isFile()) {
			return null;
		}
		try {
			return decode(readBytes(file), type, width, height);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/** 把front画在background的(left, top)处，返回新的bitmap（与background同尺寸） */
	public static Bitmap compositeBitmap(Bitmap background, Bitmap front, int left, int top) {
		if (background == null) {
			return null;
		}
		// The result is always ARGB_8888 and the size of the background, so any part of front
		// outside it is cut off.
		Bitmap result = Bitmap.createBitmap(background.getWidth(), background.getHeight(),
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(result);
		canvas.drawBitmap(background, 0, 0, null);
		if (front != null) {
			canvas.drawBitmap(front, left, top, null);
		}
		return result;
	}

	/** 两层叠加的drawable，上层偏移(left, top)；为null的一层略去 */
	public static Drawable compositeDrawable(Drawable bottom, Drawable top, int left, int topOffset) {
		if (bottom == null) {
			// With one layer missing, the other is returned as is rather than wrapped; if both are
			// null, null is returned.
			return top;
		}
		if (top == null) {
			return bottom;
		}
		LayerDrawable layer = new LayerDrawable(new Drawable[] { bottom, top });
		// Layer 1 is the top drawable; left and topOffset insets shift it right and down within
		// the combined bounds.
		layer.setLayerInset(1, left, topOffset, 0, 0);
		return layer;
	}

	/** 保存为jpg到缓存目录（name.jpg），返回该文件（保存失败时文件可能不存在） */
	public static File saveImage(Context context, Bitmap bitmap, String name) {
		String dir = Tools.getCacheDir();
		// context may be null only when Tools.getCacheDir returns a directory.
		File folder = TextUtils.isEmpty(dir) ? context.getCacheDir() : new File(dir);
		File file = new File(folder, name + ".jpg");
		writeJpg(bitmap, file);
		return file;
	}

	/** 保存为jpg到/sdcard/mileza/name.jpg，并通知媒体库扫描，使其出现在相册中 */
	public static void saveImageToGallery(Context context, Bitmap bitmap, String name) {
		if (bitmap == null) {
			return;
		}
		File file = new File(GALLERY_DIR, name + ".jpg");
		if (writeJpg(bitmap, file)) {
			// The scan request is sent only after the JPEG was written successfully.
			context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
		}
	}

	private static boolean writeJpg(Bitmap bitmap, File file) {
		if (bitmap == null) {
			return false;
		}
		File parent = file.getParentFile();
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
		OutputStream out = null;
		try {
			out = new FileOutputStream(file);
			// Quality 100, unlike the share loader's 90.
			boolean ok = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.flush();
			return ok;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			closeQuietly(out);
		}
	}

	private static Bitmap decode(byte[] data, int type, int width, int height) {
		if (data == null || data.length == 0) {
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Sampling needs both target sides; if either is 0, the image decodes at full size.
		if (width > 0 && height > 0) {
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeByteArray(data, 0, data.length, options);
			int sample = 1;
			// Doubles the sample while the halved image still covers the target. For a 1000×800
			// image and a 200×200 target: 1→2 (500, 400), 2→4 (250, 200), then 1000/8 = 125 < 200
			// stops it, so inSampleSize is 4, about 250×200.
			while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
				sample *= 2;
			}
			options.inSampleSize = sample;
			options.inJustDecodeBounds = false;
		}
		Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
		// Stretched only for type 1 and only when the size differs, so the aspect ratio can
		// change.
		if (bitmap != null && type == TYPE_EXACT && width > 0 && height > 0
				&& (bitmap.getWidth() != width || bitmap.getHeight() != height)) {
			bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
		}
		return bitmap;
	}

	/** 缓存文件：缓存目录/地址的MD5；没有可用目录时为null */
	private static File cacheFile(Context context, String url) {
		String dir = Tools.getCacheDir();
		File folder;
		if (!TextUtils.isEmpty(dir)) {
			folder = new File(dir);
		} else if (context != null) {
			folder = context.getCacheDir();
		} else {
			return null;
		}
		// The file name is the 32-character hex MD5 of the address.
		return new File(folder, MD5Util.MD5(url));
	}

	private static byte[] readBytes(File file) throws IOException {
		InputStream in = new FileInputStream(file);
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			return out.toByteArray();
		} finally {
			closeQuietly(in);
		}
	}

	private static void writeBytes(File file, byte[] data) {
		File parent = file.getParentFile();
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
		// 先写临时文件再改名，避免读到写了一半的缓存
		File tmp = new File(file.getPath() + ".tmp");
		OutputStream out = null;
		try {
			out = new FileOutputStream(tmp);
			out.write(data);
			out.close();
			// Set to null after a successful close so the finally block does not close it again.
			out = null;
			if (!tmp.renameTo(file)) {
				// If the rename fails, the temporary file is deleted and nothing new is cached.
				tmp.delete();
			}
		} catch (IOException e) {
			e.printStackTrace();
			tmp.delete();
		} finally {
			closeQuietly(out);
		}
	}

	private static void closeQuietly(java.io.Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (IOException e) {
			}
		}
	}
}
