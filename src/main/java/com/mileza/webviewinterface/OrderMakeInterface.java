/*
 * Lets the order page's JavaScript call checkReturn, which hands its integer flag straight to the
 * wrapped ConfirmPayActivity.
 */
package com.mileza.webviewinterface;

import android.webkit.JavascriptInterface;

import com.mileza.ui.ConfirmPayActivity;

public class OrderMakeInterface {
	ConfirmPayActivity confirmPayActivity;

	public OrderMakeInterface(ConfirmPayActivity confirmPayActivity) {
		this.confirmPayActivity = confirmPayActivity;
	}

	@JavascriptInterface
	public void checkReturn(int flag) {
		confirmPayActivity.checkReturn(flag);
	}
	
}
