/*
 * Calls the home web tab's JavaScript bridge, registered as mallInterface, the way a page script
 * would. Each call's effect is checked in the StandInServer store through GoodDetailTest.find, in
 * the callback script loaded into the page, and in toasts, started screens and shown dialogs. The
 * first test is logged in as the owner (user 2, shop 501). The second is logged out, where calls
 * that need a login open LoginActivity or toast and leave the store unchanged.
 */
package com.mileza.ui;

import static com.mileza.ui.GoodDetailTest.find;
import static com.mileza.ui.GoodDetailTest.homeWebTab;
import static com.mileza.ui.GoodDetailTest.loaded;
import static com.mileza.ui.GoodDetailTest.openDetail;
import static com.mileza.ui.GoodDetailTest.toMain;
import static com.mileza.ui.GoodDetailTest.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.mileza.AppTestLifecycle;
import com.mileza.AppTestRunner;
import com.mileza.R;
import com.mileza.Screens;
import com.mileza.Wait;
import com.mileza.fragment.BelowBanner;
import com.mileza.fragment.PopupDialogFromDown;
import com.mileza.myviews.OneContentTwoButtonDialog;
import com.mileza.webviewinterface.WebInterface;
import com.mileza.webviewinterface.WebPage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

@RunWith(AppTestRunner.class)
public class WebBridgeTest {

	static WebInterface mallInterface(WebPage page) {
		// Returns the object added to the WebView under that name, cast to the app's interface
		// type.
		return (WebInterface) shadowOf(page).getJavascriptInterface("mallInterface");
	}

	/** Lets the clock run until the page is called back with this script. */
	static void waitForScript(WebPage page, String script) {
		Wait.until(() -> {
			// Each poll advances the clock 100 ms so delayed callbacks can run before comparing
			// with what loaded(page) returns.
			Screens.idleFor(100);
			return script.equals(loaded(page));
		});
	}

	static void assertStarted(Class<?> screen) {
		// Consumes the next started intent, so consecutive checks see consecutive screens.
		assertEquals(screen.getName(), Screens.nextIntent().getComponent().getClassName());
	}

	@Test
	public void theHomePageCallsTheMallInterface() {
		MainActivity main = toMain("token-owner", "2");
		WebPage page = homeWebTab(main);
		WebInterface mall = mallInterface(page);
		BelowBanner banner = (BelowBanner) main.getSupportFragmentManager().findFragmentById(R.id.fg_banner);
		// the start's own cart count is answered before the page adds to the cart
		Screens.idleFor(100);
		Wait.until(() -> !AppTestLifecycle.runsTheApp());

		mall.addToCart("103", 0, 2);
		// Adding two of one goods sets the page's cart number to 1 while the store's cart line
		// holds num 2.
		waitForScript(page, "javascript:setCartNum('1')");
		assertEquals(2, find("cart", "userid", "2", "goodsid", "103").get("num"));
		assertTrue(ShadowDialog.getLatestDialog() instanceof OneContentTwoButtonDialog);
		assertEquals("1", banner.getBargeView().getText().toString());
		// Asking for the count again brings the banner badge to 2.
		mall.getcartnum();
		Wait.until(() -> {
			Screens.idleFor(100);
			return "2".equals(banner.getBargeView().getText().toString());
		});

		mall.addToShop("102");
		waitForScript(page, "javascript:addToShopSuccessCallback('102')");
		// The goods is added to the logged-in owner's shop 501.
		assertEquals("501", find("shopgoods", "goodsid", "102").get("shopid"));
		waitForToast("添加成功");

		mall.favGoods("103", "0", true);
		waitForScript(page, "javascript:favGoodsSuccessCallback('103','true')");
		assertEquals("2", find("favgoods", "goodsid", "103").get("userid"));
		mall.favGoods("103", "0", false);
		waitForScript(page, "javascript:favGoodsSuccessCallback('103','false')");
		// Unfollowing removes the record, and unfollowing again is refused with a toast instead of
		// a callback.
		assertNull(find("favgoods", "goodsid", "103"));
		mall.favGoods("103", "0", false);
		waitForToast("您没有关注该商品");

		mall.sendMessage("1", "小米");
		Intent chat = Screens.nextIntent();
		assertEquals(PersonalChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals("1", chat.getStringExtra("chartid"));
		assertEquals("小米", chat.getStringExtra("chartName"));

		mall.shareShop("501");
		Wait.until(() -> ShadowDialog.getLatestDialog() instanceof PopupDialogFromDown);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void callsThatNeedALoginOpenTheLoginScreenWhenLoggedOut() {
		MainActivity main = toMain(null, null);
		WebInterface mall = mallInterface(homeWebTab(main));
		mall.addToShop("101");
		assertStarted(LoginActivity.class);
		mall.favGoods("101", "0", true);
		assertStarted(LoginActivity.class);
		mall.addToCart("101", 0, 1);
		waitForToast("请先登录");
		// The refused add leaves the cart with its two items.
		assertEquals(2, GoodDetailTest.items("cart").size());

		GoodDetailActivity detail = openDetail(main, "101");
		assertEquals(View.GONE, detail.findViewById(R.id.stock).getVisibility());
		detail.findViewById(R.id.ib_go_like).performClick();
		assertStarted(LoginActivity.class);
		// Likewise favgoods still holds its one item.
		assertEquals(1, GoodDetailTest.items("favgoods").size());
	}
}
