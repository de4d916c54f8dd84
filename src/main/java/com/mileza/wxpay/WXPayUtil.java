/*
 * Starts a direct WeChat payment. It saves the order number and split flag in PingPayUtil for the
 * pay callback, asks the server for prepay data, copies the returned fields into a PayReq and
 * sends it through a WeChat API registered with the returned app id.
 */
package com.mileza.wxpay;

import android.content.Context;

import com.mileza.utils.IWebCallback;
import com.mileza.utils.SharePerferenceHelper;
import com.mileza.utils.Tools;
import com.mileza.utils.WebUtil;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 微信支付：向服务器取预支付信息，再调起微信
 */
public class WXPayUtil {

	public static void getPrePayInfo(final Context context, String orderno, String isSplitSingle) {
		PingPayUtil.orderNo = orderno;
		PingPayUtil.isSplitSingle = isSplitSingle;
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", SharePerferenceHelper.getToken());
		params.put("orderno", orderno);
		params.put("issplitsingle", isSplitSingle);
		String url = WebUtil.toUrl("wxprepay", WebUtil.NODEJS_MODULE, params);
		WebUtil.sendRequest(url, new IWebCallback() {

			@Override
			public void webCallback(String jsonString) {
				try {
					JSONObject object = new JSONObject(jsonString);
					// getBoolean and getString throw on missing keys, so an incomplete reply ends
					// in the catch with no request sent and no message shown.
					if (!object.getBoolean("success")) {
						Tools.toastShow(object.getString("message"));
						return;
					}
					PayReq req = new PayReq();
					req.appId = object.getString("appid");
					req.partnerId = object.getString("partnerid");
					req.prepayId = object.getString("prepayid");
					req.nonceStr = object.getString("noncestr");
					req.timeStamp = object.getString("timestamp");
					req.packageValue = object.getString("package");
					req.sign = object.getString("sign");
					IWXAPI api = WXAPIFactory.createWXAPI(context, req.appId);
					// The app is registered with the app id supplied by the server before the
					// request is sent.
					api.registerApp(req.appId);
					api.sendReq(req);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
}
