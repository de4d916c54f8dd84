/*
 * Uploads one file as a single-part multipart/form-data POST and delivers the server's reply text,
 * or FAILED, to a callback on the main thread. uploadFile starts a plain thread that runs post,
 * then posts the result back through a Handler on the main looper. post builds the part header and
 * the closing boundary first, so the exact body length is known. It streams the file between them
 * and reads the response only on status 200.
 */
package com.mileza.utils;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.UUID;

/**
 * 上传图片：以multipart/form-data POST文件（表单字段名"file"），在子线程中请求，
 * 在主线程回调服务器返回的内容；上传失败（文件不存在、网络异常、状态码不是200）时回调"failed"
 */
public class FileImageUpload {

	/** 文件的表单字段名 */
	private static final String FIELD_NAME = "file";
	/** 上传失败时回调的内容 */
	private static final String FAILED = "failed";
	private static final String LINE_END = "\r\n";

	public static void uploadFile(final File file, final String url, final IWebCallback callback) {
		// Bound to the main looper, so the callback runs on the main thread whatever thread called
		// uploadFile.
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				final String reply = post(file, url);
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (callback != null) {
							callback.webCallback(reply);
						}
					}
				});
			}
		}).start();
	}

	/** 上传并返回服务器的回复，失败返回"failed" */
	private static String post(File file, String url) {
		if (file == null || !file.isFile()) {
			return FAILED;
		}
		// The boundary is random with the dashes removed, so it differs on every request.
		String boundary = "----" + UUID.randomUUID().toString().replace("-", "");
		// Guessed from the file extension, so photo.jpg gives image/jpeg; unknown extensions fall
		// back to a generic binary type.
		String contentType = URLConnection.guessContentTypeFromName(file.getName());
		if (contentType == null) {
			contentType = "application/octet-stream";
		}
		byte[] head;
		byte[] tail;
		try {
			head = ("--" + boundary + LINE_END
					+ "Content-Disposition: form-data; name=\"" + FIELD_NAME + "\"; filename=\"" + file.getName()
					+ "\"" + LINE_END
					+ "Content-Type: " + contentType + LINE_END + LINE_END).getBytes("UTF-8");
			tail = (LINE_END + "--" + boundary + "--" + LINE_END).getBytes("UTF-8");
		} catch (java.io.UnsupportedEncodingException e) {
			return FAILED;
		}

		HttpURLConnection conn = null;
		InputStream fileIn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Connection", "Keep-Alive");
			conn.setRequestProperty("Charset", "UTF-8");
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			// This must equal the bytes written below (header, then file, then closing line): a
			// 1000-byte file with a 150-byte head and a 40-byte tail declares 1190.
			conn.setFixedLengthStreamingMode((int) (head.length + file.length() + tail.length));

			DataOutputStream out = new DataOutputStream(conn.getOutputStream());
			out.write(head);
			fileIn = new FileInputStream(file);
			byte[] buffer = new byte[4096];
			int len;
			while ((len = fileIn.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			out.write(tail);
			out.flush();
			out.close();

			// Any status other than 200, including other 2xx codes, gives FAILED without reading
			// the body.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return FAILED;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream reply = new ByteArrayOutputStream();
			while ((len = in.read(buffer)) != -1) {
				reply.write(buffer, 0, len);
			}
			in.close();
			// The body is decoded as UTF-8 whatever charset the response declares.
			return reply.toString("UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return FAILED;
		} finally {
			if (fileIn != null) {
				try {
					fileIn.close();
				} catch (Exception e) {
				}
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
