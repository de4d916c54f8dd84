/*
 * Runs a Ping++ payment with two server calls that share static state. requestCharge saves the
 * order number and split flag, fetches a charge for the order and starts PaymentActivity for a
 * result; requestPayResult later reports the outcome for that order and shows a toast. Both show a
 * loading dialog, and every callback path hides it again. orderNo and isSplitSingle hold only the
 * latest order, so starting another payment overwrites them.
 */
package com.mileza.wxpay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.mileza.fragment.LoadingDialog;
import com.mileza.utils.IWebCallback;
import com.mileza.utils.SharePerferenceHelper;
import com.mileza.utils.Tools;
import com.mileza.utils.WebUtil;
import com.pingplusplus.android.PaymentActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Ping++支付：向服务器取订单的支付凭据（charge），启动Ping++支付界面；
 * 支付结果由BaseActivity.onActivityResult（请求码4096）交给requestPayResult上报服务器
 */
public class PingPayUtil {

	/** 启动支付界面的请求码 */
	private static final int REQUEST_CODE_PAYMENT = 4096;

	/** 正在支付的订单号和是否拆单，支付结果返回时上报 */
	public static String orderNo;
	public static String isSplitSingle;

	/** 取支付凭据并启动支付，context须是Activity（用它接收支付结果） */
	public static void requestCharge(final Context context, String orderno, String paytype, String issplitSingle) {
		// Saved before the request so the result can later be reported for this order, after the
		// payment screen returns.
		orderNo = orderno;
		isSplitSingle = issplitSingle;
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", SharePerferenceHelper.getToken());
		params.put("orderno", orderno);
		params.put("paytype", paytype);
		params.put("issplitsingle", issplitSingle);
		String url = WebUtil.toUrl("getcharge", WebUtil.NODEJS_MODULE, params);
		LoadingDialog.showLoadingDialog(context);
		WebUtil.sendRequest(url, null, new IWebCallback() {
			@Override
			public void webCallback(String jsonString) {
				LoadingDialog.hideLoadingDialog();
				try {
					JSONObject object = new JSONObject(jsonString);
					// charge可以是json对象或字符串，原样交给Ping++
					String charge = object.optString("charge");
					// Payment starts only when success is true and charge is not empty; otherwise
					// the server's message, or a default, is shown.
					if (object.optBoolean("success") && !TextUtils.isEmpty(charge)) {
						Intent intent = new Intent(context, PaymentActivity.class);
						intent.putExtra(PaymentActivity.EXTRA_CHARGE, charge);
						((Activity) context).startActivityForResult(intent, REQUEST_CODE_PAYMENT);
					} else {
						Tools.toastShow(message(object, "获取支付信息失败"));
					}
				} catch (Exception e) {
					// A reply that cannot be parsed ends in a generic failure toast instead of an
					// exception.
					e.printStackTrace();
					Tools.toastShow("获取支付信息失败");
				}
			}
		}, new IWebCallback() {
			@Override
			public void webCallback(String value) {
				LoadingDialog.hideLoadingDialog();
				Tools.toastShow("网络不给力，请稍后再试");
			}
		});
	}

	/** 把支付结果（success、fail、cancel、invalid）上报服务器，并提示结果 */
	public static void requestPayResult(Activity activity, final String result, String orderno, String issplitSingle) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", SharePerferenceHelper.getToken());
		params.put("orderno", orderno);
		params.put("issplitsingle", issplitSingle);
		params.put("result", result);
		String url = WebUtil.toUrl("payresult", WebUtil.NODEJS_MODULE, params);
		LoadingDialog.showLoadingDialog(activity);
		WebUtil.sendRequest(url, null, new IWebCallback() {
			@Override
			public void webCallback(String jsonString) {
				LoadingDialog.hideLoadingDialog();
				try {
					JSONObject object = new JSONObject(jsonString);
					// The toast follows the result reported by the client; when the server says
					// no, its message replaces that text if it has one.
					if (object.optBoolean("success")) {
						Tools.toastShow(resultText(result));
					} else {
						Tools.toastShow(message(object, resultText(result)));
					}
				} catch (Exception e) {
					e.printStackTrace();
					Tools.toastShow(resultText(result));
				}
			}
		}, new IWebCallback() {
			@Override
			public void webCallback(String value) {
				LoadingDialog.hideLoadingDialog();
				// A network failure still shows the user the payment outcome.
				Tools.toastShow(resultText(result));
			}
		});
	}

	/**
	 * success and cancel get their own texts; fail, invalid and any other value show the failure
	 * text.
	 */
	private static String resultText(String result) {
		if ("success".equals(result)) {
			return "支付成功";
		} else if ("cancel".equals(result)) {
			return "支付已取消";
		}
		return "支付失败";
	}

	private static String message(JSONObject object, String defaultMessage) {
		// A missing or empty message falls back to defaultMessage.
		String message = object.optString("message");
		return TextUtils.isEmpty(message) ? defaultMessage : message;
	}
}
