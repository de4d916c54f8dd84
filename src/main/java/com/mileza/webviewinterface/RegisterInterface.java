/*
 * Holds a RegisterActivity and exposes to page JavaScript a getResult method taking a boolean flag
 * and a message.
 */
package com.mileza.webviewinterface;

import android.webkit.JavascriptInterface;

import com.mileza.ui.RegisterActivity;

public class RegisterInterface {
	RegisterActivity registerActivity;

	public RegisterInterface(RegisterActivity registerActivity) {
		this.registerActivity = registerActivity;
	}

	@JavascriptInterface
	public void getResult(boolean flag, String msg) {
	}
	
}
