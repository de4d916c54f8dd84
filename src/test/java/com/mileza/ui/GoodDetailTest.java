/*
 * Tests the goods detail screen reached from a goods link in the home web tab: its favourite
 * button, the cart badge, adding to the cart through the page bridge, stocking goods for a shop
 * owner, refusing to share sold-out goods, and the introduction screen handing the favourite state
 * back. The public static helpers start the app from the splash screen, simulate page taps and
 * read or add items of StandInServer's store through reflection. Tests that change the store
 * before the app starts do so first, so the app loads the changed data.
 */
package com.mileza.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.mileza.AppTestRunner;
import com.mileza.R;
import com.mileza.Screens;
import com.mileza.Wait;
import com.mileza.standin.StandInServer;
import com.mileza.standin.Store;
import com.mileza.utils.SharePerferenceHelper;
import com.mileza.webviewinterface.WebInterface;
import com.mileza.webviewinterface.WebPage;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppTestRunner.class)
public class GoodDetailTest {

	/** From the start to the main screen, logged in with the seed user's token (none: logged out). */
	public static MainActivity toMain(String token, String userid) {
		// A null token skips saving, so the app starts logged out.
		if (token != null) {
			SharePerferenceHelper.saveToken(token);
			SharePerferenceHelper.saveUserId(userid);
		}
		// With the guide switched off, the splash screen leads straight to the main screen.
		SharePerferenceHelper.saveGuideOpenConfigure(false);
		Screens.start(SplashActivity.class);
		// A saved main tab shows that the start-up data has loaded; the 3 s idle then lets the
		// splash screen move on.
		Wait.until(() -> !SharePerferenceHelper.getMainTab().isEmpty());
		Screens.idleFor(3000);
		MainActivity main = Screens.next(MainActivity.class);
		Screens.idleFor(200);
		if (token != null) {
			// When logged in, this waits for the favourite ids, so detail screens know their
			// favourite state.
			Wait.until(() -> !SharePerferenceHelper.getAttentions().isEmpty());
		}
		return main;
	}

	/** The page of the home's web tab ("活动"). */
	public static WebPage homeWebTab(MainActivity main) {
		return (WebPage) main.findViewById(R.id.fragment_webview_webpage);
	}

	/** A tap on a link of the page. */
	public static void tapLink(WebView page, String url) {
		// Calls the page's WebViewClient as WebView does on navigation, so the app's link handling
		// runs without loading anything.
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, url);
	}

	public static GoodDetailActivity openDetail(MainActivity main, String goodsid) {
		tapLink(homeWebTab(main), "http://wap.shop.example/wap/tmpl/product_detail.html?goods_id=" + goodsid);
		return Screens.next(GoodDetailActivity.class);
	}

	/**
	 * The items of a collection of the stand-in's store. The store lives outside the test's
	 * sandbox (its fastjson classes are not the test's), so they are reached as plain Maps.
	 */
	@SuppressWarnings("unchecked")
	public static List<Map<String, Object>> items(String list) {
		try {
			// The call goes through reflection on Store, and the returned list is the store's own,
			// so adding to it changes the store.
			return (List<Map<String, Object>>) Store.class.getMethod("list", String.class).invoke(StandInServer.store, list);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** The first item whose fields have these values, or null. */
	public static Map<String, Object> find(String list, String... fieldsAndValues) {
		for (Map<String, Object> item : items(list)) {
			boolean all = true;
			for (int i = 0; i < fieldsAndValues.length; i += 2) {
				// Values are compared as text, so "1" matches a stored number 1.
				all &= fieldsAndValues[i + 1].equals(String.valueOf(item.get(fieldsAndValues[i])));
			}
			if (all) {
				return item;
			}
		}
		return null;
	}

	/** Adds an item (fields and values) to a collection of the store. */
	@SuppressWarnings("unchecked")
	public static void add(String list, Object... fieldsAndValues) {
		Map<String, Object> values = new HashMap<>();
		for (int i = 0; i < fieldsAndValues.length; i += 2) {
			values.put((String) fieldsAndValues[i], fieldsAndValues[i + 1]);
		}
		try {
			// Each item is wrapped in a fastjson JSONObject from Store's own class loader, so it
			// is of the same type as the store's other items.
			items(list).add((Map<String, Object>) Class.forName("com.alibaba.fastjson.JSONObject", true,
					Store.class.getClassLoader()).getConstructor(Map.class).newInstance(values));
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** The URL the page loaded last. */
	public static String loaded(View page) {
		return shadowOf((WebView) page).getLastLoadedUrl();
	}

	public static int resId(View view) {
		// Gives the drawable resource the background was created from, which tells the favourite
		// icon's two states apart.
		return shadowOf(view.getBackground()).getCreatedFromResId();
	}

	public static void waitForToast(String text) {
		Wait.until(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	public static TextView badge(View target) {
		// The badge is taken to be the second child of the button's parent.
		return (TextView) ((ViewGroup) target.getParent()).getChildAt(1);
	}

	@Test
	public void aGoodsLinkOnTheHomePageOpensTheDetailWithItsFavouriteStateAndTheCartCount() {
		// Added before the app starts, so the badge below counts these 2 on top of what the store
		// already holds for user 1.
		add("cart", "userid", "1", "goodsid", "101", "shopid", "0", "num", 2);
		MainActivity main = toMain("token-buyer", "1");
		GoodDetailActivity detail = openDetail(main, "102");
		String url = loaded(detail.findViewById(R.id.webview_goods_detail));
		assertTrue(url, url.startsWith("http://wap.shop.example/wap/tmpl/product_detail.html?goods_id=102&shopid=0&"));
		assertTrue(url, url.contains("&token=token-buyer&"));

		ImageButton like = (ImageButton) detail.findViewById(R.id.ib_go_like);
		// The button only becomes clickable once the favourite state has loaded.
		Wait.until(like::isClickable);
		// Goods 102 already starts as a favourite, so the filled icon shows.
		assertEquals(R.drawable.shangcheng_wodeguanzhu_2, resId(like));
		TextView badge = badge(detail.findViewById(R.id.ib_go_buy));
		assertEquals(View.VISIBLE, badge.getVisibility());
		assertEquals("5", badge.getText().toString());

		like.performClick();
		waitForToast("取消关注成功");
		assertNull(find("favgoods", "userid", "1", "goodsid", "102"));
		assertEquals(R.drawable.shangcheng_wodeguanzhu, resId(like));
		like.performClick();
		waitForToast("关注成功");
		assertNotNull(find("favgoods", "userid", "1", "goodsid", "102"));
		assertEquals(R.drawable.shangcheng_wodeguanzhu_2, resId(like));
	}

	@Test
	public void addToCartGoesThroughThePageAndTheBadgeCountsIt() {
		MainActivity main = toMain("token-buyer", "1");
		GoodDetailActivity detail = openDetail(main, "103");
		WebPage page = (WebPage) detail.findViewById(R.id.webview_goods_detail);
		detail.findViewById(R.id.join_buy).performClick();
		// The button only asks the page; the cart changes when the page answers through the
		// bridge.
		assertEquals("javascript:addCart('103','1')", loaded(page));

		// The page answers with the bridge call.
		((WebInterface) shadowOf(page).getJavascriptInterface("mallInterface")).addToCart("103", 0, 1);
		TextView badge = badge(detail.findViewById(R.id.ib_go_buy));
		Wait.until(() -> "4".equals(badge.getText().toString()));
		// The new count is also pushed back into the page.
		assertEquals("javascript:setCartNum('4')", loaded(page));
		// The stored quantity is the number 1, not text.
		assertEquals(1, find("cart", "userid", "1", "goodsid", "103", "shopid", "0").get("num"));
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void aShopOwnerStocksTheGoodsInHisShop() {
		MainActivity main = toMain("token-owner", "2");
		// The owner's shop id has to be loaded before the detail can offer stocking.
		Wait.until(() -> SharePerferenceHelper.getShopId() == 501);
		GoodDetailActivity detail = openDetail(main, "102");
		Button stock = (Button) detail.findViewById(R.id.stock);
		assertEquals(View.VISIBLE, stock.getVisibility());
		stock.performClick();
		Wait.until(() -> "已进货".equals(stock.getText().toString()));
		assertFalse(stock.isEnabled());
		assertNotNull(find("shopgoods", "shopid", "501", "goodsid", "102"));
		// Finishing the first detail leaves the next openDetail to get a new screen.
		detail.finish();

		// Goods already in the shop show as stocked.
		Button stocked = (Button) openDetail(main, "101").findViewById(R.id.stock);
		assertEquals("已进货", stocked.getText().toString());
		assertFalse(stocked.isEnabled());
	}

	@Test
	public void shareOpensTheShareDialogExceptForSoldOutGoods() {
		// The stock is set to 0 before the app starts, so goods 104 loads as sold out.
		find("goods", "goodsid", "104").put("stock", 0);
		MainActivity main = toMain("token-buyer", "1");
		GoodDetailActivity detail = openDetail(main, "101");
		// Waits for the goods data, since sharing needs it.
		Wait.until(() -> !detail.getGoodsName().isEmpty());
		detail.findViewById(R.id.view_title_right_click).performClick();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		detail.finish();

		GoodDetailActivity soldOut = openDetail(main, "104");
		Button join = (Button) soldOut.findViewById(R.id.join_buy);
		// A sold-out item's add button shows "补货中" and is disabled.
		Wait.until(() -> "补货中".equals(join.getText().toString()));
		assertFalse(join.isEnabled());
		soldOut.findViewById(R.id.view_title_right_click).performClick();
		assertEquals("该商品已经售罄，暂不支持分享，谢谢。",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void theIntroductionOpensFromThePageAndHandsTheFavouriteBack() {
		MainActivity main = toMain("token-buyer", "1");
		GoodDetailActivity detail = openDetail(main, "101");
		ImageButton like = (ImageButton) detail.findViewById(R.id.ib_go_like);
		Wait.until(like::isClickable);
		assertEquals(R.drawable.shangcheng_wodeguanzhu, resId(like));

		tapLink((WebPage) detail.findViewById(R.id.webview_goods_detail),
				"http://wap.shop.example/wap/tmpl/product_detail_show.html?goods_id=101");
		// The link opens a screen for a result; the test takes the intent and starts that screen
		// itself.
		Intent request = Screens.nextIntent();
		GoodIntroductionActivity intro = Screens.start(GoodIntroductionActivity.class, request);
		// The introduction URL gets the app type, app id and token appended.
		assertEquals("http://wap.shop.example/wap/tmpl/product_detail_show.html?goods_id=101&apptype=android&appid="
				+ SharePerferenceHelper.getAppId() + "&token=token-buyer",
				loaded(intro.findViewById(R.id.webview_goods_introduction)));
		ImageButton introLike = (ImageButton) intro.findViewById(R.id.ib_go_like);
		Wait.until(introLike::isClickable);
		introLike.performClick();
		waitForToast("关注成功");
		assertNotNull(find("favgoods", "userid", "1", "goodsid", "101"));

		intro.onBackPressed();
		assertEquals(Activity.RESULT_OK, shadowOf(intro).getResultCode());
		// The result is handed back by hand, as the system would do, and the detail's icon
		// switches to the favourite state.
		shadowOf(detail).receiveResult(request, Activity.RESULT_OK, shadowOf(intro).getResultIntent());
		assertEquals(R.drawable.shangcheng_wodeguanzhu_2, resId(like));
		// The detail knows it now: a tap unfavourites.
		like.performClick();
		waitForToast("取消关注成功");
		assertNull(find("favgoods", "userid", "1", "goodsid", "101"));
	}
}
