/*
 * Runs APK downloads in the background. Each download is a DownloadTask kept in taskMap under its
 * Downloadable's hashCode, and each has its own notification under that id. A download intent
 * queues a start message, starts the task and builds a fresh notification. The task is given the
 * same handler, whose cases redraw the shared RemoteViews and notification. Completion opens the
 * package installer, and failure or a stop intent drops the task. The service stops itself
 * whenever taskMap becomes empty.
 */
package com.mileza.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.mileza.R;
import com.mileza.module.Downloadable;
import com.mileza.utils.DownloadTask;
import com.mileza.utils.FileTools;
import com.mileza.utils.StringTools;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class DownloadService extends Service {

	/**
	 * These are the Message.what codes the handler switches on. Progress and failure messages
	 * carry a percent from 0 to 100 in arg1.
	 */
	public static final int MESSAGE_START_DOWNLOAD = 0;

	public static final int MESSAGE_REFRESH_RATIO = 1;

	public static final int MESSAGE_NOTIFY_COMPLETE = 2;

	public static final int MESSAGE_NOTIFY_FAIL = 3;

	
	private  NotificationManager notificationManager;

	private  RemoteViews view;

	private  Notification notification;
	//生成多个下载任务
	private Map<Integer, DownloadTask> taskMap;

	/**
	 * Overriding dispatchMessage sends every message here, and each one must carry a Downloadable
	 * in obj.
	 */
	private Handler handler = new Handler() {
		public void dispatchMessage(Message msg) {

			if (view == null) {
				view = new RemoteViews(getPackageName(), R.layout.downloadnotification);
			}

			Downloadable downloadable = (Downloadable) msg.obj;
			String url = downloadable.getFileName();
			String name = downloadable.getName();
			int ratio = 0;
			PendingIntent contentIntent = null;
			Intent intent = null;

			switch (msg.what) {
			case MESSAGE_START_DOWNLOAD:
				Log.e("DownloadService", "Notice start download");
				ratio = 0;
				view.setTextViewText(R.id.notification_txt_name, name);
				view.setTextViewText(R.id.notification_txt_hint, getResources().getString(R.string.downloading));
				view.setTextViewText(R.id.notification_txt_cancel, getResources().getString(R.string.click_to_cancel));
				view.setProgressBar(R.id.notification_pb_download, 100, ratio, false);
				view.setTextViewText(R.id.notification_txt_ratio, ratio + "%");
				notification.flags = Notification.FLAG_NO_CLEAR | Notification.FLAG_AUTO_CANCEL | Notification.FLAG_ONGOING_EVENT;
				notification.contentView = view;
				
				intent = new Intent();
				intent.setAction("com_mileza_action_service_stop_download");
				intent.putExtra("id", downloadable.hashCode());

				// Request code 0 with FLAG_UPDATE_CURRENT makes all downloads share one
				// PendingIntent, whose id extra is replaced by the latest download's hashCode.
				contentIntent = PendingIntent.getBroadcast(DownloadService.this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
				notification.contentIntent = contentIntent;
				// The tag plus hashCode gives each download its own notification slot, and later
				// cases reuse it to update in place.
				notificationManager.notify("com_mileza_action_download_apk", downloadable.hashCode(), notification);
				break;
			case MESSAGE_REFRESH_RATIO:
				// The bar's maximum is 100, so an arg1 of 45 shows a 45% bar and the text "45%".
				ratio = msg.arg1;
				view.setTextViewText(R.id.notification_txt_name, name);
				view.setTextViewText(R.id.notification_txt_hint, getResources().getString(R.string.downloading));
				view.setTextViewText(R.id.notification_txt_cancel, getResources().getString(R.string.click_to_cancel));
				view.setProgressBar(R.id.notification_pb_download, 100, ratio, false);
				view.setTextViewText(R.id.notification_txt_ratio, ratio + "%");
				notification.flags = Notification.FLAG_NO_CLEAR | Notification.FLAG_AUTO_CANCEL | Notification.FLAG_ONGOING_EVENT;
				notification.contentView = view;
				
				intent = new Intent();
				intent.setAction("com_mileza_action_service_stop_download");
				intent.putExtra("id", downloadable.hashCode());
				
				contentIntent = PendingIntent.getService(DownloadService.this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
				notification.contentIntent = contentIntent;
				notificationManager.notify("com_mileza_action_download_apk", downloadable.hashCode(), notification);
				break;
			case MESSAGE_NOTIFY_COMPLETE:
				ratio = 100;
				// This reuses the view attached to the current notification so the final state is
				// drawn on it.
				view = notification.contentView;
				view.setProgressBar(R.id.notification_pb_download, 100, ratio, false);
				view.setTextViewText(R.id.notification_txt_ratio, ratio + "%");
				view.setTextViewText(R.id.notification_txt_hint, getResources().getString(R.string.download_complete));
				view.setViewVisibility(R.id.notification_txt_cancel, View.GONE);
				notification.flags = Notification.FLAG_NO_CLEAR | Notification.FLAG_AUTO_CANCEL | Notification.FLAG_ONGOING_EVENT;

				Uri uri = null;
				intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				// The activity is started from a Service context, which has no task of its own, so
				// NEW_TASK is needed.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				uri = Uri.fromFile(FileTools.getTargetFile(StringTools.getFileFromUrl(url)));
				// The APK MIME type makes ACTION_VIEW open the package installer on the downloaded
				// file.
				intent.setDataAndType(uri, "application/vnd.android.package-archive");

				// Tapping the finished notification carries an empty intent; the installer is
				// launched directly below instead.
				contentIntent = PendingIntent.getActivity(DownloadService.this, 0, new Intent(), 0);

				notification.contentIntent = contentIntent;
				NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
				nm.notify("com_mileza_action_download_apk", downloadable.hashCode(), notification);
				startActivity(intent);
				// The finished task leaves the map, and the service stops once no downloads
				// remain.
				taskMap.remove(downloadable.hashCode());
				if(taskMap.isEmpty()){
					stopSelf();
				}
				break;
			case MESSAGE_NOTIFY_FAIL:
				Log.e("DownloadService", "download  failed");
				// The bar stays at the percent reached when the download failed.
				ratio = msg.arg1;
				view = notification.contentView;
				view.setTextViewText(R.id.notification_txt_hint, getResources().getString(R.string.download_failed));
				view.setProgressBar(R.id.notification_pb_download, 100, ratio, false);
				view.setTextViewText(R.id.notification_txt_ratio, ratio + "%");
				
				intent = new Intent();
				intent.setAction("com_mileza_action_service_stop_download");
				intent.putExtra("id", downloadable.hashCode());
				
				contentIntent = PendingIntent.getService(DownloadService.this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
				notification.contentIntent = contentIntent;
				notificationManager.notify("com_mileza_action_download_apk", downloadable.hashCode(), notification);
				taskMap.remove(downloadable.hashCode());
				if(taskMap.isEmpty()){
					stopSelf();
				}
				break;
			}
		}

	};

	@Override
	public IBinder onBind(Intent arg0) {

		// Binding is not supported; the service is driven only by started intents.
		return null;
	}

	@Override
	public void onCreate() {

		// onCreate runs once before the first onStartCommand, so the folder, manager, view and map
		// exist for every command.
		FileTools.createDownloadFolder();
		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		view = new RemoteViews(getPackageName(), R.layout.downloadnotification);
		taskMap = new HashMap<Integer, DownloadTask>();

	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.e("DownloadService", "Download service on command");
		String action = intent.getAction();
		if (action.equals("com_mileza_action_service_stop_download")) {
			Log.e("DownloadService", "Download service on command:start");
			// A missing extra gives 0, and an unknown id skips the stop but still stops the
			// service if the map is empty.
			int id = intent.getIntExtra("id", 0);
			DownloadTask task = taskMap.get(id);
			if (task != null) {
				task.stopDownload();
				taskMap.remove(id);
			}
			if (taskMap.isEmpty()) {
				stopSelf();
			}
		} else if (action.equals("com_mileza_action_service_download")) {
			Log.e("DownloadService", "Download service on command:stop");
			Downloadable downloadable = (Downloadable) intent.getSerializableExtra("com_mileza_action_download_apk");
			// The message is processed on the main looper only after this method returns, so the
			// notification created below already exists when the start case uses it.
			Message msg = handler.obtainMessage();
			msg.what = MESSAGE_START_DOWNLOAD;
			msg.obj = downloadable;
			handler.sendMessage(msg);
			startDownload(downloadable, handler);
			notification = new Notification(R.drawable.app_icon, getResources().getString(R.string.downloading), System.currentTimeMillis());
			notification.contentView = view;
		}

		// The system will not restart the service after it is killed, so commands only arrive from
		// explicit intents.
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		// Every task still running is stopped so none outlive the service.
		Iterator<DownloadTask> it = taskMap.values().iterator();
		while (it.hasNext()) {
			it.next().stopDownload();
		}
		taskMap.clear();
		super.onDestroy();
	}

	private void startDownload(Downloadable downloadable, Handler handler) {

		DownloadTask downloadTask = new DownloadTask(downloadable, handler);

		// A Downloadable with the same hashCode replaces the earlier map entry.
		taskMap.put(downloadable.hashCode(), downloadTask);

		downloadTask.start();
	}

}
