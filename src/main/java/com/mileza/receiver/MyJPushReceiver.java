/*
 * Handles push-notification broadcasts from JPush. When a notification arrives, it stores the
 * news_id from the extras JSON in a static field. When a notification is tapped, it uses that
 * notification's own news_id and falls back to the stored one. It then either launches the app
 * with the id or, when the app is in the foreground, rebroadcasts the id to it. The static field
 * lasts only as long as the process.
 */
package com.mileza.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.mileza.application.CustomApplication;
import com.mileza.utils.Tools;

import org.json.JSONException;
import org.json.JSONObject;

public class MyJPushReceiver extends BroadcastReceiver {
	private static String news_id ="";//推送到消息的id
	@Override
	public void onReceive(Context context, Intent intent) {
		//收到消息
		if(JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())){
			Bundle bundle = intent.getExtras();
			String message = bundle.getString(JPushInterface.EXTRA_EXTRA);
			Log.i("jpushjson",""+message);
			try {
				JSONObject object = new JSONObject(message);
                // If the JSON has no news_id, getString throws and the earlier id is kept.
                news_id = object.getString("news_id");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		}
		//点击消息
		else if(JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())){
			String extra = intent.getStringExtra(JPushInterface.EXTRA_EXTRA);
			String openedId = news_id;//被点击通知所带的消息id，没带时用最后收到的
			if(null!=extra){
				try {
					// A parse failure leaves openedId as the last received id.
					openedId = new JSONObject(extra).getString("news_id");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			//判断app是否在前台
			if(!Tools.isRunningForeground(context)){
				// The launch intent carries the id plus a flag telling the app to open the news by
				// id.
				Intent launchintent = context.getPackageManager().getLaunchIntentForPackage("com.mileza");
				if(null!=launchintent){
					launchintent.putExtra("news_id", openedId);
					launchintent.putExtra("new_pushmsg_byid", true);//使用news_id进行跳转
					context.startActivity(launchintent);
				}
			}else{
				// The app is already running, so the id goes to it as an in-app broadcast instead
				// of relaunching it.
				Intent e = new Intent();
				e.setAction(CustomApplication.BROADCAST_ACTION_GET_PUSHMSG);
				e.putExtra("news_id", openedId);
				context.sendBroadcast(e);
			}
			
		}
	}
	

}
