/*
 * Downloads a Downloadable on its own thread into a temporary file, resuming from that file's
 * current length, then renames it to the target path. The outer loop keeps requesting from offset
 * start until start reaches totalSize. totalSize is learned from each response as its content
 * length plus the offset. Progress goes to the handler in steps of more than five percent, and
 * stopDownload sets a flag that the read loop checks between buffers.
 */
package com.mileza.utils;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.mileza.http.HttpClientUtil;
import com.mileza.module.Downloadable;
import com.mileza.service.DownloadService;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;

import org.apache.http.HttpEntity;

/**
 * Sends DownloadService's handler messages: MESSAGE_REFRESH_RATIO for progress,
 * MESSAGE_NOTIFY_COMPLETE when finished and MESSAGE_NOTIFY_FAIL on failure. arg1 holds the
 * percentage.
 */
public class DownloadTask extends Thread {

	/**
	 * Bytes written so far, which is also the resume offset sent with each request.
	 */
	private long start;
	private Downloadable downloadable;
	private boolean stop;
	/**
	 * Stays zero until the first response, which is why the loop condition also runs while it is
	 * zero.
	 */
	private long totalSize;
	private Handler handler;
	private int previousRatio = 0;

	public DownloadTask(Downloadable downloadable, Handler handler) {
		super();
		this.downloadable = downloadable;
		this.handler = handler;
	}

	public Downloadable getDownloadable() {
		return downloadable;
	}

	@Override
	public void run() {
		Log.e("DownloadTask", "Begin to run download task...");
		String url = downloadable.getFileName();
		String fileName = FileTools.getTargetPath(url);
		String tmpName = FileTools.getTmpPath(url);
		// a previously downloaded file is deleted and downloaded again
		File targetFile = new File(fileName);
		if (targetFile.exists()) {
			Log.e("DownloadTask", "File already downloaded");
			targetFile.delete();
		}

		File tmpFile = new File(tmpName);

		if (tmpFile.exists()) {
			start = tmpFile.length();
		}

		FileAccess fileAccess;
		try {
			fileAccess = new FileAccess(tmpName, start);
		} catch (IOException e) {
			e.printStackTrace();
			stop = true;
			return;
		}

		while ((start < totalSize && !stop) || (totalSize == 0 && !stop)) {
			HttpEntity httpEntity;
			try {
				httpEntity = HttpClientUtil.httpGet(downloadable.getUrl(), start, totalSize).getEntity();
				totalSize = httpEntity.getContentLength() + start;
				BufferedInputStream bis = new BufferedInputStream(httpEntity.getContent());
				byte[] buffer = new byte[2048];
				int len;
				while (!stop && (len = bis.read(buffer)) != -1) {
					start += fileAccess.write(buffer, 0, len);

					// Posts only when the percentage has grown by more than five, for example from
					// 0 to 6, which limits handler traffic.
					if ((getRatio() - previousRatio) > 5) {
						Message msg = handler.obtainMessage();
						msg.what = DownloadService.MESSAGE_REFRESH_RATIO;
						msg.arg1 = getRatio();
						msg.obj = downloadable;
						handler.sendMessage(msg);

						previousRatio = getRatio();
					}
				}
			} catch (Exception ex) {
				ex.printStackTrace();
				stop = true;
				Message msg = handler.obtainMessage();
				msg.what = DownloadService.MESSAGE_NOTIFY_FAIL;
				msg.arg1 = getRatio();
				msg.obj = downloadable;
				handler.sendMessage(msg);
				return;
			}finally{
				try{
					fileAccess.close();
				}catch(Exception ex){
				}
			}
		}

		// After a stop or failure the temporary file is kept, so a later run resumes from its
		// length.
		if (!stop && tmpFile.exists()) {
			tmpFile.renameTo(targetFile);
			Message msg = handler.obtainMessage();
			msg.what = DownloadService.MESSAGE_NOTIFY_COMPLETE;
			msg.obj = downloadable;
			handler.sendMessage(msg);
		}

	}

	/**
	 * divideLong rounds to two significant digits, so 1234 of 10000 bytes gives 0.12, which is 12
	 * percent.
	 */
	public int getRatio() {
		return (int) (100 * MathTools.divideLong(start, totalSize));
	}

	public void stopDownload() {
		stop = true;
	}
}
