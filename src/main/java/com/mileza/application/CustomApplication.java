/*
 * Sets up process-wide state when the app starts and holds the broadcast action names its
 * components share. onCreate stores the running instance in the static Instance field, starts an
 * asynchronous request that fills sysTime from the server's "systime" value, and installs the
 * CrashHandler. The action strings all begin with the package name with dots turned into
 * underscores. getData uses the stored token to fetch shop details and saves them in
 * SharePerferenceHelper's preferences.
 */
package com.mileza.application;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.mileza.utils.IWebCallback;
import com.mileza.utils.SharePerferenceHelper;
import com.mileza.utils.WebUtil;

import org.json.JSONObject;

/**
 * 一些项目属性的设置等 1.网络请求的url
 */
public class CustomApplication extends Application {

	/**
	 * Set to false on every onCreate.
	 */
	public static boolean isopened;

	public static final String PACKAGE_NAME = "com.mileza";

	/**
	 * Assigned in onCreate, so it is null before the application object has been created.
	 */
	public static Application Instance;

	private static final String VALUE = "Harvey";

	/**
	 * "com.mileza" becomes "com_mileza"; no separator is added after it, so the refresh-car action
	 * becomes "com_milezarefresh_car_action_1".
	 */
	private static final String package_name_action = PACKAGE_NAME.replace('.',
			'_');
	/**
	 * 刷新购物车数据
	 */
	public static final String BROADCAST_ACTION_REFRESH_CAR = package_name_action
			+ "refresh_car_action_1";
	/**
	 * 刷新微信支付回来时候的界面
	 */
	public static final String BROADCAST_ACTION_REFRESH_VIEW_FOR_WEIXIN_PAY_RESULT = package_name_action
			+ "refresh_wxpay_action_1";
	/**
	 * 获取险菜推送消息的广播
	 */
	public static final String BROADCAST_ACTION_GET_PUSHMSG = package_name_action
			+ "get_pushmsg_action_1";
	/**
	 * 初始化首页数据
	 */
	public static final String BROADCAST_ACTION_INITHOMEDATA = package_name_action
			+ "init_homedata_action_1";

	/**
	 * This suffix starts with an underscore, giving "com_mileza_mainactivity_action_1".
	 */
	public static final String BROADCAST_ACTION_1 = package_name_action
			+ "_mainactivity_action_1";

	/**
	 * Stays 0 until the systime response arrives and parses, so code reading it early sees 0.
	 */
	public static long sysTime = 0;

	@Override
	public void onCreate() {
		super.onCreate();
		setValue(VALUE);
		Instance = this;
		CustomApplication.isopened = false;

		String sysTimeUrl = WebUtil.toUrl("systime", WebUtil.NODEJS_MODULE,
				null);
		WebUtil.sendRequest(sysTimeUrl, new IWebCallback() {

			@Override
			public void webCallback(String jsonString) {
				try {
					JSONObject systimeObject = new JSONObject(jsonString);
					// If the body is not JSON or lacks a long "systime", the exception is printed
					// and sysTime keeps its earlier value.
					sysTime = systimeObject.getLong("systime");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		/* 注册自定义的异常捕获器 */
		CrashHandler crashHandler = CrashHandler.getInstance();
		crashHandler.init(getApplicationContext());
	}

	public void sendHomePageBroadcast(boolean isTabUpdate) {
		Intent broadcastIntent = new Intent();
		// Instance is static, so reaching it through myApp yields the object saved in onCreate.
		CustomApplication myApp = (CustomApplication) getApplicationContext();
		broadcastIntent.setAction(CustomApplication.BROADCAST_ACTION_INITHOMEDATA);
		// Receivers of BROADCAST_ACTION_INITHOMEDATA read this boolean under the key
		// "istabupdate".
		broadcastIntent.putExtra("istabupdate", isTabUpdate);
		myApp.Instance.sendBroadcast(broadcastIntent);
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}

	private String value;

	/**
	 * Sends no request when no token is stored; otherwise the token is appended to the shop URL.
	 */
	public static void getData() {
		String token = SharePerferenceHelper.getToken();
		if (!TextUtils.isEmpty(token)) {
			String url = WebUtil
					.toUrl("http://apprestful.shop.example:8080/myshopgoodids/android/");
			url += token;
			WebUtil.sendRequest(url, new IWebCallback() {

				@Override
				public void webCallback(String jsonString) {
					try {
						JSONObject object = new JSONObject(jsonString);
						SharedPreferences.Editor editor = SharePerferenceHelper.sp.edit();
						// A missing "opened" key throws here, so commit is never reached and
						// nothing is saved.
						boolean opened = object.getBoolean("opened");
						editor.putBoolean("opened", opened);
						// When opened is false, only "opened" is rewritten and any earlier
						// goodsids, shopid and profit entries stay.
						if (opened) {
							String goodsids = object.getString("goodsids");
							long shopid = object.getLong("shopid");
							double tempd = object.getDouble("profit");
							// Turns the double into a float by parsing its string form, for
							// example 0.15 gives 0.15f.
							float profit = Float.parseFloat("" + tempd);
							editor.putString("goodsids", goodsids);
							editor.putLong("shopid", shopid);
							editor.putFloat("profit", profit);
						}
						// commit writes synchronously on the callback's thread.
						editor.commit();
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			});
		}
	}
}
