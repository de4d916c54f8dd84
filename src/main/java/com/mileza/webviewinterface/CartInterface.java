/*
 * Forwards calls from cart page JavaScript to the wrapped GouwucheActivity. Each exposed method
 * passes its arguments unchanged to the activity method of the same name, on the WebView's
 * JavaScript bridge thread.
 */
package com.mileza.webviewinterface;

import android.webkit.JavascriptInterface;

import com.mileza.ui.GouwucheActivity;

public class CartInterface {
	GouwucheActivity gouwucheActivity;

	public CartInterface(GouwucheActivity gouwucheActivity) {
		this.gouwucheActivity = gouwucheActivity;
	}

	@JavascriptInterface
	public void changePrice(float price) {
		gouwucheActivity.changePrice(price);
	}

	@JavascriptInterface
	public void setCartId(String cartID, int count) {
		gouwucheActivity.setCartId(cartID, count);
	}

	@JavascriptInterface
	public void totalPrice(int num, String money) {


		gouwucheActivity.totalPrice(num, money);
	}
}
