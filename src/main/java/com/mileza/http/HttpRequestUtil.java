package com.mileza.http;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.IOException;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;

/**
 * Runs each request on a new background thread and reports back through a Handler on the main
 * looper, so the listener callbacks (except parseData) always run on the UI thread. Each call
 * creates one thread and one Handler.
 */
public class HttpRequestUtil {
	
	/**
	 * GET请求
	 * @param url 请求的URL
	 * @param mOnRequestResultListener
	 */
	public static void requestByGet(final String url, final OnRequestResultListener mOnRequestResultListener) {
		
		// Message codes: 0 means HTTP 200 with the parsed object in obj, 1 means any other status
		// with the code in arg1, 2 means a null response. Any other code is ignored.
		final Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 0: // 请求成功，处理返回数据
					mOnRequestResultListener.onRequestSuccessed(msg.obj);
					break;
				case 1: // 请求失败，显示请求失败信息
					// The error argument is always null here; only the status code is passed on.
					mOnRequestResultListener.onRequestFailed(msg.arg1, null);
					break;
				case 2: // 请求发生异常或者请求时间超时
					mOnRequestResultListener.onError();
				}
			}
		};
		
		new Thread(new Runnable() {
			@Override
			public void run() {
				// 请求数据，返回HttpResponse
				HttpResponse response = HttpClientUtil.httpGet(url);
				// This runs on the worker thread, so parseData inside dealHttpResponse also runs
				// off the UI thread.
				HttpRequestUtil.dealHttpResponse(response, handler, mOnRequestResultListener);
			}
		}).start();
	}
	
	/**
	 * POST请求
	 * @param url 请求的url
	 * @param paramsMap 请求的参数
	 * @param mOnRequestResultListener
	 */
	public static void requestByPost(final String url, final Map<String, String> paramsMap, 
			final OnRequestResultListener mOnRequestResultListener) {
		
		final Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 0: // 请求成功，处理返回数据
					mOnRequestResultListener.onRequestSuccessed(msg.obj);
					break;
				case 1: // 请求失败，显示请求失败信息
					mOnRequestResultListener.onRequestFailed(msg.arg1, null);
					break;
				case 2: // 请求发生异常或者请求时间超时
					mOnRequestResultListener.onError();
				}
			}
		};

		new Thread(new Runnable() {
			@Override
			public void run() {
				// 请求数据，返回HttpResponse
				HttpResponse response = HttpClientUtil.httpPost(url, paramsMap);
				HttpRequestUtil.dealHttpResponse(response, handler, mOnRequestResultListener);
			}
		}).start();
	}
	
	/**
	 * POST请求
	 * @param url 请求的URL
	 * @param jsonString 请求的Json参数
	 * @param mOnRequestResultListener
	 */
	public static void requestByPost(final String url, final String jsonString, 
			final OnRequestResultListener mOnRequestResultListener) {
		
		final Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 0: // 请求成功，处理返回数据
					mOnRequestResultListener.onRequestSuccessed(msg.obj);
					break;
				case 1: // 请求失败，显示请求失败信息
					mOnRequestResultListener.onRequestFailed(msg.arg1, null);
					break;
				case 2: // 请求发生异常或者请求时间超时
					mOnRequestResultListener.onError();
				}
			}
		};
		
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				// 请求数据，返回HttpResponse
				HttpResponse response = HttpClientUtil.httpPost(url, jsonString);
				HttpRequestUtil.dealHttpResponse(response, handler, mOnRequestResultListener);
			}
		}).start();
	}

	/**
	 * 对返回的HttpRespose进行处理
	 * @param response 返回的HttpRespose
	 * @param handler  线程运行后，与主UI交互的Handler
	 * @param mOnRequestResultListener
	 */
	private static void dealHttpResponse(HttpResponse response, Handler handler, 
			OnRequestResultListener mOnRequestResultListener) {
		
		Message msg = new Message();
		// A null response is treated as an exception or timeout and ends in onError().
		if (response == null) { // 出现异常
			msg.what = 2;
			handler.sendMessage(msg);
		} else {
			// The result stays "" when there is no entity and becomes null when reading it throws,
			// so a 200 with an unreadable body ends in onError().
			String result = "";
			HttpEntity httpEntity = response.getEntity();
			// 得到返回的数据
			if (httpEntity != null) {
				try {
					result = EntityUtils.toString(httpEntity); // 返回数据
				} catch (IOException e) {
					e.printStackTrace();
					result = null;
				}
			}
			int statusCode = response.getStatusLine().getStatusCode(); // 返回码
			if (statusCode == 200 && result == null) { // 读取返回数据失败
				msg.what = 2;
				handler.sendMessage(msg);
			} else if (statusCode == 200) {// 200正常 
				// parseData runs on the worker thread. If it throws, no message is sent and the
				// listener hears nothing.
				Object obj = mOnRequestResultListener.parseData(result); // 解析数据
				
				msg.what = 0;
				msg.obj = obj;
				handler.sendMessage(msg);
				
			} else {
				// For a non-200 status the body has already been read but is dropped.
				msg.what = 1;
				msg.arg1 = statusCode;
				handler.sendMessage(msg);
			}
		}
	}
	
	/**
	 * parseData is called on the background thread; the other three methods are called on the main
	 * thread.
	 */
	public interface OnRequestResultListener {
		/**
		 * 请求成功，返回Object类
		 * @param object
		 */
		public void onRequestSuccessed(Object object); 
		
		/**
		 * 请求失败，statusCode返回码
		 * @param statusCode 
		 * @param error 错误信息
		 */
		public void onRequestFailed(int statusCode, Object error); 
		
		/**
		 * 请求发生异常
		 */
		public void onError();
		
		/**
		 * 解析数据
		 * @param dataString
		 * @return 返回的Object
		 */
		public Object parseData(String dataString);
	}
}
