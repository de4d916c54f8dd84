/*
 * Checks that the address screen loads the address-list page with the saved app id and token in
 * its query, and that back finishes it.
 */
package com.mileza.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.mileza.AppTestRunner;
import com.mileza.R;
import com.mileza.Screens;
import com.mileza.utils.SharePerferenceHelper;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppTestRunner.class)
public class AddressTest {

	@Test
	public void theAddressListOpensItsPageForTheUser() {
		// The token is saved before the screen starts because the page address is built from it at
		// start.
		SharePerferenceHelper.saveToken("token-buyer");
		AddressActivity address = Screens.start(AddressActivity.class);
		WebView page = (WebView) address.findViewById(R.id.webview_address);
		assertEquals("http://m.shop.example/wap/tmpl/member/address_list.html?apptype=android&appid="
				+ SharePerferenceHelper.getAppId() + "&token=token-buyer", shadowOf(page).getLastLoadedUrl());
		address.onBackPressed();
		assertTrue(address.isFinishing());
	}
}
