/*
 * Forwards push-notification calls to the JPush SDK: one-time init, lifecycle hooks, clearing
 * shown notifications, and setting an alias with a tag set. The result of the alias call arrives
 * through the TagAliasCallback.
 */
package com.mileza.utils;

import android.content.Context;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import java.util.Set;

/**
 * 极光推送的初始化、别名和标签
 */
public class JPushUtil {

	public static void init(Context context) {
		// Only the application context is handed to the SDK, even when an Activity is passed in.
		JPushInterface.init(context.getApplicationContext());
	}

	public static void onResume(Context context) {
		JPushInterface.onResume(context);
	}

	public static void onPause(Context context) {
		JPushInterface.onPause(context);
	}

	public static void clearAllNotifications(Context context) {
		JPushInterface.clearAllNotifications(context);
	}

	public static void setAliasAndTags(Context context, String alias, Set<String> tags,
			TagAliasCallback callback) {
		JPushInterface.setAliasAndTags(context, alias, tags, callback);
	}
}
