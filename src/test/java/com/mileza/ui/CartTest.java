/*
 * Drives the cart screen GouwucheActivity through its web page and the JavaScript bridge
 * registered as "cartInterface". Each test saves a token and starts the screen with openCart, then
 * plays the page's part by calling bridge methods directly, and checks the native views, the URLs
 * loaded into the page and the stored cart. Deleting and checking out use the same two steps: a
 * button loads a javascript:getCartId call carrying a mode (0 to delete, 1 to check out), and the
 * test answers with setCartId as the page would.
 */
package com.mileza.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.Button;
import android.widget.TextView;

import com.mileza.AppTestRunner;
import com.mileza.R;
import com.mileza.Screens;
import com.mileza.Wait;
import com.mileza.fragment.BelowBanner;
import com.mileza.utils.SharePerferenceHelper;
import com.mileza.webviewinterface.CartInterface;
import com.mileza.webviewinterface.WebPage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppTestRunner.class)
public class CartTest {

	/**
	 * Filled by openCart, so every test must call it before touching these.
	 */
	private GouwucheActivity cart;
	private WebPage page;
	private CartInterface bridge;

	private void openCart(String token) {
		SharePerferenceHelper.saveToken(token);
		cart = Screens.start(GouwucheActivity.class);
		page = (WebPage) cart.findViewById(R.id.buy_webview);
		// Taking the object the screen registered on its WebView lets the test make the calls the
		// page's script would make.
		bridge = (CartInterface) shadowOf(page).getJavascriptInterface("cartInterface");
	}

	private String badge() {
		BelowBanner banner = (BelowBanner) cart.getSupportFragmentManager().findFragmentById(R.id.fg_banner);
		return banner.getBargeView().getText().toString();
	}

	@Test
	public void cartPageLoadsForTheUserItsCallsShowTheTotalAndRemovingUpdatesTheBadge() throws Exception {
		openCart("token-buyer");
		String url = shadowOf(page).getLastLoadedUrl();
		assertTrue(url, url.startsWith("http://wap.shop.example/wap/tmpl/cart_list.html?"));
		// The cart URL carries the app type, the app id and the saved token as query parameters.
		assertTrue(url, url.contains("&apptype=android&appid=") && url.contains("&token=token-buyer"));
		Screens.idleFor(200);
		Wait.until(() -> "3".equals(badge()));

		// changePrice fills the money text and totalPrice the checkout button, so each one is
		// checked against its own view.
		bridge.changePrice(47.7f);
		bridge.totalPrice(3, "结算(3)");
		Wait.until(() -> "结算(3)".equals(((Button) cart.findViewById(R.id.btn_gouwuche_account)).getText().toString()));
		assertEquals("47.7", ((TextView) cart.findViewById(R.id.tv_gwc_money)).getText().toString());

		cart.findViewById(R.id.btn_gouwuche_delete).performClick();
		// Mode 0 asks the page for the ids to delete; nothing is removed until setCartId answers.
		assertEquals("javascript:getCartId('android',0)", shadowOf(page).getLastLoadedUrl());
		bridge.setCartId("301", 0);
		// After the deletion the page is reloaded exactly once, and the banner badge is read again
		// from the store afterwards.
		Wait.until(() -> shadowOf(page).getReloadInvocations() == 1);
		Screens.idleFor(200);
		Wait.until(() -> "1".equals(badge()));
		assertEquals(1, StoreJson.list("cart").length());
		assertEquals("302", StoreJson.list("cart").getJSONObject(0).getString("cartid"));
		assertEquals(1, SharePerferenceHelper.getCartGoodsCount());
	}

	@Test
	public void checkoutOpensTheOrderPageForTheChosenGoods() {
		openCart("token-buyer");
		cart.findViewById(R.id.btn_gouwuche_account).performClick();
		assertEquals("javascript:getCartId('android',1)", shadowOf(page).getLastLoadedUrl());
		bridge.setCartId("301,302", 1);
		Wait.until(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		ConfirmPayActivity confirm = Screens.next(ConfirmPayActivity.class);
		assertEquals("http://wap.shop.example/wap/tmpl/order/buy_step1.html?ifcart=1&cart_id=301,302&apptype=android"
				+ "&appid=" + SharePerferenceHelper.getAppId() + "&token=token-buyer", shadowOf(confirm.webPage).getLastLoadedUrl());
	}

	@Test
	public void nothingChosenIsRefusedAndALoggedOutCheckoutAsksForALogin() {
		// An empty token leaves the user logged out.
		openCart("");
		// A blank-only id list counts as nothing chosen and is refused with a toast, with no
		// screen started.
		bridge.setCartId(" ", 1);
		Wait.until(() -> "没有选择的商品".equals(ShadowToast.getTextOfLatestToast()));
		// With a real id but no token, checkout opens LoginActivity instead of the order page.
		bridge.setCartId("301", 1);
		Wait.until(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		assertEquals(LoginActivity.class.getName(), Screens.nextIntent().getComponent().getClassName());
	}
}
