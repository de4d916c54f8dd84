/*
 * Robolectric tests of the shop page, a WebView screen opened from a shop link on the home tab.
 * They check the address it loads, with the app's parameters and the user's token appended, and
 * call the page's shopInterface bridge directly to follow, add to cart, share and add goods, then
 * check the results in StandInServer.store and the preferences. openShop and shopInterface are
 * reused by ShareTest.
 */
package com.mileza.ui;

import static com.mileza.ui.GoodDetailTest.find;
import static com.mileza.ui.GoodDetailTest.homeWebTab;
import static com.mileza.ui.GoodDetailTest.loaded;
import static com.mileza.ui.GoodDetailTest.tapLink;
import static com.mileza.ui.GoodDetailTest.toMain;
import static com.mileza.ui.GoodDetailTest.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.mileza.AppTestLifecycle;
import com.mileza.AppTestRunner;
import com.mileza.R;
import com.mileza.standin.StandInServer;
import com.mileza.Screens;
import com.mileza.Wait;
import com.mileza.fragment.PopupDialogFromDown;
import com.mileza.myviews.OneContentTwoButtonDialog;
import com.mileza.utils.SharePerferenceHelper;
import com.mileza.webviewinterface.ShopInterface;
import com.mileza.webviewinterface.WebPage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(AppTestRunner.class)
public class ShopPreviewTest {

	static ShopPreviewActivity openShop(MainActivity main, String page) {
		// The tapped link uses the shop host; the address loaded, as the first test shows, is on
		// the store host.
		tapLink(homeWebTab(main), "http://wap.shop.example/wap/tmpl/shop/" + page);
		return Screens.next(ShopPreviewActivity.class);
	}

	static ShopInterface shopInterface(WebPage page) {
		// The bridge object registered on the WebView under the name shopInterface, taken from the
		// Robolectric shadow.
		return (ShopInterface) shadowOf(page).getJavascriptInterface("shopInterface");
	}

	@Test
	public void aShopLinkOpensTheShopPageWhereTheBuyerFollowsSharesAndBuys() {
		// The store's followed shops are emptied first, so the first follow succeeds whatever ran
		// before.
		StandInServer.store.list("favshops").clear();
		ShopPreviewActivity shop = openShop(toMain("token-buyer", "1"), "shop_two.html?shopid=501");
		WebPage page = (WebPage) shop.findViewById(R.id.webview_shop_preview);
		assertEquals("http://wap.store.example/wap/tmpl/shop/shop_two.html?shopid=501&apptype=android&appid="
				+ SharePerferenceHelper.getAppId() + "&token=token-buyer", loaded(page));
		// Feeds the page title through the chrome client, as a loaded page would; it becomes the
		// title bar text and the shop name.
		shadowOf(page).getWebChromeClient().onReceivedTitle(page, "小鲜的店");
		assertEquals("小鲜的店", ((TextView) shop.findViewById(R.id.tv_title_center)).getText().toString());

		shop.findViewById(R.id.view_title_right_click).performClick();
		Wait.until(() -> ShadowDialog.getLatestDialog() instanceof PopupDialogFromDown
				&& ShadowDialog.getLatestDialog().isShowing());
		assertEquals("小鲜的店", shop.getShopName());

		ShopInterface bridge = shopInterface(page);
		// Goods id "0" follows the shop; a second follow of it only gets a toast, and a real goods
		// id follows the goods, saved with the shop id.
		bridge.follow("0", "501");
		waitForToast("关注成功");
		assertNotNull(find("favshops", "userid", "1", "shopid", "501"));
		bridge.follow("0", "501");
		waitForToast("您已关注过了");
		bridge.follow("101", "501");
		Wait.until(() -> find("favgoods", "userid", "1", "goodsid", "101") != null);
		assertEquals("501", find("favgoods", "userid", "1", "goodsid", "101").get("shopid"));

		bridge.addToCart("101", "501");
		Wait.until(() -> ShadowDialog.getLatestDialog() instanceof OneContentTwoButtonDialog);
		// The cart row for goods 101 in shop 501 has num 1, and the cart count in the preferences
		// is then 4.
		assertEquals(1, find("cart", "userid", "1", "goodsid", "101", "shopid", "501").get("num"));
		assertEquals(4, SharePerferenceHelper.getCartGoodsCount());

		bridge.share("http://wap.store.example/wap/tmpl/product_detail.html?goods_id=101&shopid=501", "101", "501",
				"http://img.shop.example/img/goods101.png", "澳洲进口牛奶 1L");
		Screens.idleFor(10);
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
		// Not his shop: nothing to add goods to.
		bridge.addGoodsToShop("501");
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void anAddToCartStillQueuedWhenTheShopPageClosesShowsNoDialog() {
		tapLink(homeWebTab(toMain("token-buyer", "1")), "http://wap.shop.example/wap/tmpl/shop/shop_two.html?shopid=501");
		ActivityController<ShopPreviewActivity> shop = Robolectric.buildActivity(ShopPreviewActivity.class,
				Screens.nextIntent()).setup();
		shopInterface((WebPage) shop.get().findViewById(R.id.webview_shop_preview)).addToCart("101", "501");
		// The activity is destroyed while the add-to-cart answer is still pending; once the app
		// runs idle, no cart dialog may appear.
		shop.pause().stop().destroy();
		Screens.idleFor(10);
		Wait.until(() -> !AppTestLifecycle.runsTheApp());
		assertFalse(ShadowDialog.getLatestDialog() instanceof OneContentTwoButtonDialog);
	}

	@Test
	public void theOwnerOnHisOwnShopPageIsSentToPickGoods() {
		MainActivity main = toMain("token-owner", "2");
		// Waits until the owner's shop id 501 is saved, so the shop page opened next is his own.
		Wait.until(() -> SharePerferenceHelper.getShopId() == 501);
		ShopPreviewActivity shop = openShop(main, "shop.html?shopid=501");
		WebPage page = (WebPage) shop.findViewById(R.id.webview_shop_preview);
		assertTrue(loaded(page).startsWith("http://wap.store.example/wap/tmpl/shop/shop.html?shopid=501&"));
		// On his own shop the bridge call leads to MainActivity.
		shopInterface(page).addGoodsToShop("501");
		Screens.next(MainActivity.class);
	}
}
