/*
 * Tests the order page ConfirmPayActivity: the back key, which the page decides on through
 * checkReturn, WeChat pay through the "mallInterface" bridge and WXPayEntryActivity, and Ping++
 * pay started by a JavaScript alert. The payment outcome is set through static fields
 * (PaymentActivity.payResult, WXApiStandIn.payErrCode), and the request sent to WeChat is read
 * back from WXApiStandIn.lastReq. An order's state in the "orders" store reads 0 while unpaid and
 * 1 once paid, as the assertions show.
 */
package com.mileza.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.JsResult;

import com.mileza.AppTestRunner;
import com.mileza.Screens;
import com.mileza.Wait;
import com.mileza.utils.SharePerferenceHelper;
import com.mileza.webviewinterface.OrderMakeInterface;
import com.mileza.webviewinterface.WXPayInterface;
import com.mileza.wxapi.WXPayEntryActivity;
import com.pingplusplus.android.PaymentActivity;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.WXApiStandIn;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppTestRunner.class)
public class ConfirmPayTest {

	@After
	public void unpaid() {
		// Static fields outlive a test, so they are reset here to keep one test's successful
		// payment from reaching the next.
		PaymentActivity.payResult = "cancel";
		WXApiStandIn.lastReq = null;
	}

	/** The stored order of that number. */
	static JSONObject order(String orderno) throws Exception {
		// Scans the whole list and returns null for an unknown number, so callers that read a
		// field from the result then fail with a NullPointerException.
		for (int i = 0; i < StoreJson.list("orders").length(); i++) {
			if (StoreJson.list("orders").getJSONObject(i).getString("orderno").equals(orderno)) {
				return StoreJson.list("orders").getJSONObject(i);
			}
		}
		return null;
	}

	/** Runs the Ping++ screen the app started from this screen and hands its answer back. */
	static void payWithPingpp(Activity screen, String channel) {
		// Waits until the app has started a screen and takes that intent, so it must run after the
		// action that starts the payment.
		Wait.until(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		Intent charge = Screens.nextIntent();
		assertEquals(PaymentActivity.class.getName(), charge.getComponent().getClassName());
		// The channel is checked as a substring of the charge's JSON text, e.g.
		// "channel":"alipay".
		assertTrue(charge.getStringExtra(PaymentActivity.EXTRA_CHARGE).contains("\"channel\":\"" + channel + "\""));
		// Runs the payment screen through its lifecycle, then passes its result code and intent to
		// the caller's onActivityResult, as the system would.
		PaymentActivity pay = Robolectric.buildActivity(PaymentActivity.class, charge).setup().get();
		shadowOf(screen).receiveResult(charge, shadowOf(pay).getResultCode(), shadowOf(pay).getResultIntent());
	}

	private ConfirmPayActivity openOrderPage() {
		SharePerferenceHelper.saveToken("token-buyer");
		// The order page is opened with the order URL that GoodDetailActivity builds for goods
		// 301.
		return Screens.start(ConfirmPayActivity.class, new Intent().putExtra("url", GoodDetailActivity.getOrderUrl("301")));
	}

	@Test
	public void backAsksThePageWhichDecidesWhetherTheOrderPageCloses() {
		ConfirmPayActivity confirm = openOrderPage();
		OrderMakeInterface bridge = (OrderMakeInterface) shadowOf(confirm.webPage).getJavascriptInterface("orderMakeInterface");
		confirm.onBackPressed();
		assertEquals("javascript:checkReturn()", shadowOf(confirm.webPage).getLastLoadedUrl());
		// Answer 0 keeps the page open; answer 1 finishes it.
		bridge.checkReturn(0);
		assertFalse(confirm.isFinishing());
		bridge.checkReturn(1);
		assertTrue(confirm.isFinishing());
	}

	@Test
	public void weixinPayIsCancelledUnlessWeChatAnswersPaidAndItsAnswerReloadsOrLeavesThePage() throws Exception {
		ConfirmPayActivity confirm = openOrderPage();
		WXPayInterface bridge = (WXPayInterface) shadowOf(confirm.webPage).getJavascriptInterface("mallInterface");
		bridge.weixinPay("WxPay", "A1001", "YES");
		Wait.until(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		// The request handed to WeChat carries the prepay id stored with order A1001.
		assertEquals(order("A1001").getString("prepayid"), ((PayReq) WXApiStandIn.lastReq).prepayId);
		// The entry screen finishes as soon as it has passed on the answer.
		assertTrue(Screens.next(WXPayEntryActivity.class).isFinishing());
		Wait.until(() -> "支付已取消".equals(ShadowToast.getTextOfLatestToast()));
		// A cancelled payment reloads the order page once and leaves the order unpaid.
		assertEquals(1, shadowOf(confirm.webPage).getReloadInvocations());
		assertEquals(0, order("A1001").getInt("state"));

		// From here WeChat answers success.
		WXApiStandIn.payErrCode = BaseResp.ErrCode.ERR_OK;
		bridge.weixinPay("WxPay", "A1001", "NO");
		Wait.until(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		Screens.next(WXPayEntryActivity.class);
		Wait.until(() -> "支付成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, order("A1001").getInt("state"));
		// A paid order closes the order page and opens MainActivity.
		assertTrue(confirm.isFinishing());
		Screens.next(MainActivity.class);
	}

	@Test
	public void pingppPayFromThePageStaysUnpaidUntilThePaymentSucceeds() throws Exception {
		ConfirmPayActivity confirm = openOrderPage();
		// The alert's callback does nothing; the message packs the call name, order number,
		// channel and a flag, separated by "|:".
		JsResult result = new JsResult(done -> { });
		shadowOf(confirm.webPage).getWebChromeClient().onJsAlert(confirm.webPage, confirm.webPage.url,
				"PingPay|:A1001|:alipay|:NO", result);
		payWithPingpp(confirm, "alipay");
		Wait.until(() -> "支付已取消".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, order("A1001").getInt("state"));

		PaymentActivity.payResult = "success";
		shadowOf(confirm.webPage).getWebChromeClient().onJsAlert(confirm.webPage, confirm.webPage.url,
				"PingPay|:A1001|:alipay|:NO", result);
		payWithPingpp(confirm, "alipay");
		Wait.until(() -> "支付成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, order("A1001").getInt("state"));

		// A paid order gets no second charge.
		WXPayInterface bridge = (WXPayInterface) shadowOf(confirm.webPage).getJavascriptInterface("mallInterface");
		bridge.weixinPay("WxPay", "A1001", "NO");
		// The third attempt is refused, since the order is no longer waiting for payment.
		Wait.until(() -> "订单不是待付款状态".equals(ShadowToast.getTextOfLatestToast()));
	}
}
