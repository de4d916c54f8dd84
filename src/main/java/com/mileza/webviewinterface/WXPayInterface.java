/*
 * Lets page JavaScript trigger WXPayUtil.getPrePayInfo for an order. weixinPay acts only when type
 * equals "WxPay" and ignores other types. It posts the call to the main looper because bridge
 * methods are invoked on a background thread.
 */
package com.mileza.webviewinterface;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;

import com.mileza.wxpay.WXPayUtil;

public class WXPayInterface {
	private Handler handler = new Handler(Looper.getMainLooper());
	private Context context;

	public WXPayInterface(Context context) {
		this.context = context;
	}

	@JavascriptInterface
	public void weixinPay(String type, String orderno, String isSplitSingle ) {
		if (type.equals("WxPay")) {
			handler.post(new Runnable() {

				@Override
				public void run() {
					WXPayUtil.getPrePayInfo(context, orderno,  isSplitSingle);
				}
			});
		}
	}
}
