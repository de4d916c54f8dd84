/*
 * Drives the home screen of the app under Robolectric and checks what a user would see and what
 * the server's store ends up holding. Each test may first edit StandInServer.store, then calls
 * openHome, which runs the splash and waits until both product tabs have loaded. Modules are
 * reached through tab, which clicks a tab, and row, which scrolls one module into view and idles
 * the main looper so its view exists. Assertions read screens through texts and pictures, which
 * walk the view tree and skip hidden views, and through cart, which formats the store's cart
 * lines. The 3000dp-tall screen lets many rows be laid out at once.
 */
package com.mileza.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.mileza.AppTestRunner;
import com.mileza.R;
import com.mileza.Screens;
import com.mileza.Wait;
import com.mileza.fragment.BadgeView;
import com.mileza.fragment.BelowBanner;
import com.mileza.fragment.ProSearchDialog;
import com.mileza.fragment.XLListView;
import com.mileza.standin.StandInServer;
import com.mileza.utils.SharePerferenceHelper;
import com.mileza.zxing.MipcaActivityCapture;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h3000dp")
public class HomeTest {

	@Test
	public void everyModuleTypeShowsOnItsTab() {
		MainActivity main = openHome();
		ListView picks = tab(main, 0);
		// The adapter counts two rows that the list adds around the modules, so subtracting 2
		// leaves the modules the tab loaded: ten here.
		assertEquals(10, picks.getAdapter().getCount() - 2);
		// banner, category, text block, flash purchase (3 + 2 copies), T left, T right, group
		// purchase, image title, banner without index, brands: the pictures each one shows
		int[] pictures = { 3, 4, 2, 5, 3, 3, 2, 1, 1, 4 };
		// Pictures load asynchronously, so each module is polled until its count of visible
		// pictures matches. For example, the flash purchase at index 3 must reach 5: its 3 items
		// plus 2 copies.
		for (int i = 0; i < pictures.length; i++) {
			View module = row(picks, i);
			// The lambda needs an effectively final value, and the loop variable i is not one, so
			// the count is copied into a local first.
			int count = pictures[i];
			Wait.until(() -> pictures(module) == count);
		}
		// texts joins the visible strings depth first, so these checks also fix the order in which
		// the row lays them out.
		assertEquals("[零食, 酒水, 牛奶, 全部]", texts(row(picks, 1)));
		assertEquals("[今日特卖, 更多]", texts(row(picks, 2)));
		ListView snacks = tab(main, 1);
		assertEquals(10, snacks.getAdapter().getCount() - 2);
		assertEquals("[澳洲, 澳洲进口牛奶 1L, 原装进口，全脂, ¥15.9, ¥22.0, 库存120, "
				+ "日本, 日本抹茶饼干, 宇治抹茶, ¥29.0, ¥39.0, 库存60]", texts(row(snacks, 0)));
		assertEquals("[韩国, 韩国海苔 10包, 低盐, ¥19.9, ¥25.0]", texts(row(snacks, 1)));
		// This module's pictures load later than its texts, so the test waits for all 3 before
		// reading it.
		Wait.until(() -> pictures(row(snacks, 2)) == 3);
		assertEquals("[澳洲进口牛奶 1L, ¥15.9, ¥22.0, 德国黑啤 500ml*6, ¥69.0, ¥88.0]", texts(row(snacks, 2)));
		assertEquals("[宇治, 百年抹茶, 日本抹茶饼干, ¥29.0, ¥39.0]", texts(row(snacks, 3)));
		// The group module is checked by its number of child views rather than by its texts.
		assertEquals(3, ((ViewGroup) row(snacks, 4).findViewById(R.id.view_type_ll_group)).getChildCount());
		assertEquals("[德国黑啤 500ml*6, 小麦酿造, ¥69.0, ¥88.0, 库存30, 澳洲进口牛奶 1L, 原装进口，全脂, ¥15.9, ¥22.0, 库存120]",
				texts(row(tab(main, 2), 0)));
	}

	@Test
	public void aModuleOfAKindTheAppDoesNotKnowLeavesTheOthersShown() {
		// the wine tab with a module of group 1099 between its two modules
		JSONObject unknown = (JSONObject) StandInServer.store.root().getJSONObject("home").getJSONObject("pages")
				.getJSONArray("2").getJSONObject(1).clone();
		// The cloned module is given an unknown groupid and inserted at index 1, between the tab's
		// two modules. The count of 3 below shows it still takes a row, and the original second
		// module, now at index 2, still shows its one picture.
		StandInServer.store.root().getJSONObject("home").getJSONObject("pages").getJSONArray("2")
				.add(1, unknown.fluentPut("groupid", 1099));
		MainActivity main = openHome();
		ListView wine = tab(main, 2);
		assertEquals(3, wine.getAdapter().getCount() - 2);
		assertEquals("[德国黑啤 500ml*6, 小麦酿造, ¥69.0, ¥88.0, 库存30, 澳洲进口牛奶 1L, 原装进口，全脂, ¥15.9, ¥22.0, 库存120]",
				texts(row(wine, 0)));
		Wait.until(() -> pictures(row(wine, 2)) == 1);
	}

	@Test
	public void aCategoryRowLoadedAgainWithFewerItemsDoesNothingOnATapOfAnEmptySlot() {
		// the picks' category module, second on the snacks tab too
		JSONObject pages = StandInServer.store.root().getJSONObject("home").getJSONObject("pages");
		// Round-tripping through JSON text builds new objects, so later edits to this copy's items
		// leave the picks tab's category module unchanged.
		JSONObject category = JSONObject.parseObject(pages.getJSONArray("0").getJSONObject(1).toJSONString());
		pages.getJSONArray("1").add(1, category);
		MainActivity main = openHome();
		ListView snacks = tab(main, 1);
		assertEquals("[零食, 酒水, 牛奶, 全部]", texts(row(snacks, 1)));
		// The store is edited after the screen has drawn the four-item row, so the change only
		// shows once the pull-down fetches the first page again.
		JSONArray items = category.getJSONArray("items");
		items.remove(3);
		items.getJSONObject(0).put("title", "饮料");
		// row left the list scrolled to module 1; it is scrolled back to the first row and laid
		// out before the pull.
		snacks.setSelection(0);
		shadowOf(Looper.getMainLooper()).idle();
		pullDown(snacks);
		Wait.until(() -> texts(row(snacks, 1)).startsWith("[饮料, 酒水, 牛奶"));
		((View) row(snacks, 1).findViewById(R.id.view_category_iv_4).getParent()).performClick();
		assertEquals(null, shadowOf(main.getApplication()).getNextStartedActivity());
	}

	@Test
	public void twoFlashPurchasesOfDifferentSizesEachWrapAtTheirOwnEnds() {
		// a flash purchase of two pictures last on the wine tab
		JSONObject pages = StandInServer.store.root().getJSONObject("home").getJSONObject("pages");
		// A copy of the picks' three-item flash purchase loses its third item and is appended to
		// the wine tab, where it becomes module 2.
		JSONObject flash = JSONObject.parseObject(pages.getJSONArray("0").getJSONObject(3).toJSONString());
		flash.getJSONArray("items").remove(2);
		pages.getJSONArray("2").add(flash);
		MainActivity main = openHome();
		ViewPager two = (ViewPager) row(tab(main, 2), 2).findViewById(R.id.view_pager);
		// swipe with 1 goes to the previous page. Starting from 1, the two-item pager ends on 2,
		// its last real picture. The three-item pager, with the same gesture, ends on 3.
		swipe(two, 1);
		assertEquals(2, two.getCurrentItem());
		ViewPager three = (ViewPager) row(tab(main, 0), 3).findViewById(R.id.view_pager);
		swipe(three, 1);
		assertEquals(3, three.getCurrentItem());
	}

	@Test
	public void aTabLoadsItsNextPageAtTheEndAndItsFirstPageAgainWhenPulledDown() {
		MainActivity main = openHome();
		ListView snacks = tab(main, 1);
		assertEquals(10, snacks.getAdapter().getCount() - 2);
		// Selecting the last adapter row scrolls to the end of the list, which makes the tab load
		// its next page; that page adds one module, giving 11.
		snacks.setSelection(snacks.getAdapter().getCount() - 1);
		Wait.until(() -> snacks.getAdapter().getCount() - 2 == 11);
		assertEquals("[德国黑啤 500ml*6, 小麦酿造, ¥69.0, ¥88.0, 库存30, 日本抹茶饼干, 宇治抹茶, ¥29.0, ¥39.0, 库存60]",
				texts(row(snacks, 10)));
		// The end-of-list text shows that no further page is expected.
		assertTrue(texts(snacks).contains("— 已经到底了 —"));

		// Changing goods 101 in the store lets the test tell a refetched first page from the kept
		// rows. The count going back to 10 shows that the refresh replaced the loaded modules
		// instead of adding to them.
		StandInServer.store.find("goods", "goodsid", "101").put("price", 13.9);
		snacks.setSelection(0);
		shadowOf(Looper.getMainLooper()).idle();
		pullDown(snacks);
		// The header is read before the refresh finishes. After a second of idling, a negative top
		// padding means it has collapsed again.
		View header = ((XLListView) snacks).getHeaderView();
		Wait.until(() -> snacks.getAdapter().getCount() - 2 == 10);
		assertTrue(texts(row(snacks, 0)).contains("¥13.9"));
		Screens.idleFor(1000);
		assertTrue(header.getPaddingTop() < 0);
	}

	@Test
	public void aPullDownThatFailsAfterTheLastPageKeepsTheList() {
		MainActivity main = openHome();
		ListView snacks = tab(main, 1);
		snacks.setSelection(snacks.getAdapter().getCount() - 1);
		Wait.until(() -> snacks.getAdapter().getCount() - 2 == 11);
		// With the server offline, the refresh fails. The header shows a failure text, the 11
		// modules already loaded stay, and the end-of-list text still shows at the bottom.
		StandInServer.offline = true;
		snacks.setSelection(0);
		shadowOf(Looper.getMainLooper()).idle();
		pullDown(snacks);
		Wait.until(() -> texts(((XLListView) snacks).getHeaderView()).contains("加载失败"));
		assertEquals(11, snacks.getAdapter().getCount() - 2);
		snacks.setSelection(snacks.getAdapter().getCount() - 1);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(texts(snacks).contains("— 已经到底了 —"));
	}

	@Test
	public void aLoadedTabShowsItsKeptPageWhenTheServerDoesNotAnswer() {
		// The first visit lets the app keep the tabs' pages. The second start, offline, has only
		// that kept copy to show, so row 0 must still hold the first page's goods.
		openHome();
		StandInServer.offline = true;
		Screens.start(SplashActivity.class);
		Screens.idleFor(3000);
		MainActivity main = Screens.next(MainActivity.class);
		ListView snacks = tab(main, 1);
		assertEquals(View.VISIBLE, snacks.getVisibility());
		assertEquals(10, snacks.getAdapter().getCount() - 2);
		assertTrue(texts(row(snacks, 0)).startsWith("[澳洲, 澳洲进口牛奶 1L"));
	}

	@Test
	public void aTapOnAModuleOpensWhatItsDataNames() {
		MainActivity main = openHome();
		ListView picks = tab(main, 0);
		// shownPage picks the banner page that currently sits on screen. That page names goods
		// 101, so its click starts GoodDetailActivity with that id.
		shownPage((ViewPager) row(picks, 0).findViewById(R.id.view_banner_viewpager)).performClick();
		Intent detail = Screens.nextIntent();
		assertEquals(GoodDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("101", detail.getStringExtra(GoodDetailActivity.param_good_id));

		View categories = row(picks, 1);
		((View) categories.findViewById(R.id.view_category_iv_1).getParent()).performClick();
		Intent page = Screens.nextIntent();
		assertEquals(WebActivity.class.getName(), page.getComponent().getClassName());
		assertEquals("http://www.mileza.com/wap/tmpl/class.html?gc_id=1", page.getStringExtra("url"));
		((View) categories.findViewById(R.id.view_category_iv_4).getParent()).performClick();
		assertEquals(MainActivity.class.getName(), Screens.nextIntent().getComponent().getClassName());

		row(tab(main, 1), 0).findViewById(R.id.product_page_view2).performClick();
		assertEquals("102", Screens.nextIntent().getStringExtra(GoodDetailActivity.param_good_id));
	}

	@Test
	public void addingToCartFromAProductPutsItInTheCartAndTheBadgeShowsTheCount() {
		// The cart is emptied and a buyer token is saved first, so the add is posted for user 1
		// and cart() shows exactly one line.
		StandInServer.store.list("cart").clear();
		SharePerferenceHelper.saveToken("token-buyer");
		MainActivity main = openHome();
		View product = row(tab(main, 1), 0);
		product.findViewById(R.id.product_page_view1).findViewById(R.id.product_item_addtocartBtn).performClick();
		// The badge belongs to the BelowBanner fragment. The test waits for it to show, because
		// the count arrives only after the add is posted.
		BadgeView badge = ((BelowBanner) main.getSupportFragmentManager().findFragmentById(R.id.fg_banner)).getBargeView();
		Wait.until(() -> badge.isShowing());
		assertEquals("1", badge.getText().toString());
		assertEquals("[user 1: 1 x 101 of shop 0]", cart());
	}

	@Test
	public void goodsOfTheOtherBuyingModeAskFirstAndTheChosenActionIsPosted() {
		StandInServer.store.list("cart").clear();
		SharePerferenceHelper.saveToken("token-buyer");
		MainActivity main = openHome();
		View product = row(tab(main, 1), 0);
		product.findViewById(R.id.product_page_view1).findViewById(R.id.product_item_addtocartBtn).performClick();
		// The first add must reach the store before the second click, so that the second item
		// finds a non-empty cart and a dialog asks first.
		Wait.until(() -> cart().contains("101"));
		product.findViewById(R.id.product_page_view2).findViewById(R.id.product_item_addtocartBtn).performClick();
		Wait.until(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
		Dialog choices = ShadowDialog.getLatestDialog();
		assertEquals("[跨境商品与普通商品需分开结算, 清空购物车并加入, 去购物车结算]", texts(choices.getWindow().getDecorView()));
		// Until a choice is made, the cart still holds only 101.
		assertTrue(cart().contains("101"));

		((ViewGroup) choices.findViewById(R.id.dialog_before_cart_include)).getChildAt(0)
				.findViewById(R.id.dialog_before_cart_items).performClick();
		Wait.until(() -> cart().contains("102"));
		assertEquals("[user 1: 1 x 102 of shop 0]", cart());
		assertFalse(choices.isShowing());
	}

	@Test
	public void aShopOwnerAddsGoodsToHisShopFromAProduct() {
		// With the owner's token the stock buttons show. Goods 101 is already in the shop, so its
		// button is disabled, while 102 offers its profit and a stocking action.
		SharePerferenceHelper.saveToken("token-owner");
		MainActivity main = openHome();
		View product = row(tab(main, 1), 0);
		Button milk = (Button) product.findViewById(R.id.product_page_view1).findViewById(R.id.product_item_stockBtn);
		Button biscuits = (Button) product.findViewById(R.id.product_page_view2).findViewById(R.id.product_item_stockBtn);
		assertEquals("已进货", milk.getText().toString());
		assertFalse(milk.isEnabled());
		assertEquals("[日本, 日本抹茶饼干, 宇治抹茶, ¥29.0, ¥39.0, 库存60, 赚¥4.0, 免费进货]",
				texts(product.findViewById(R.id.product_page_view2)));

		biscuits.performClick();
		Wait.until(() -> !biscuits.isEnabled());
		assertEquals("已进货", biscuits.getText().toString());
		assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
		// The new shop line is checked in the store's JSON text.
		assertTrue(StandInServer.store.list("shopgoods").toString().contains("\"goodsid\":\"102\""));
	}

	@Test
	public void aBuyerHasNoStockButtonAndFollowingGoodsNeedsALogin() {
		// No token is saved here, so the stock block is gone and the collect button sends the user
		// to LoginActivity.
		MainActivity main = openHome();
		View product = row(tab(main, 1), 0);
		assertEquals(View.GONE, product.findViewById(R.id.product_item_stockBlock).getVisibility());
		View single = row(tab(main, 1), 1);
		single.findViewById(R.id.single_product_collectBtn).performClick();
		assertEquals(LoginActivity.class.getName(), Screens.nextIntent().getComponent().getClassName());
	}

	@Test
	public void theBannerFlipsOnAndWrapsToItsFirstPictureAndTheFlashPurchaseWrapsBothWays() {
		MainActivity main = openHome();
		ViewPager banner = (ViewPager) row(tab(main, 0), 0).findViewById(R.id.view_banner_viewpager);
		// The banner shows 3 pictures; its adapter holds 5 pages, which is 3 plus 2 copies, and it
		// starts on 1, the first real page.
		assertEquals(5, banner.getAdapter().getCount());
		assertEquals(1, banner.getCurrentItem());
		Screens.idleFor(3000);
		assertEquals(2, banner.getCurrentItem());
		Screens.idleFor(3000);
		assertEquals(3, banner.getCurrentItem());
		// Every 3 seconds the banner moves one page. The third move, from 3, ends back on 1 rather
		// than on a copy.
		Screens.idleFor(3000);
		assertEquals(1, banner.getCurrentItem());

		ViewPager flash = (ViewPager) row(tab(main, 0), 3).findViewById(R.id.view_pager);
		assertEquals(1, flash.getCurrentItem());
		// A move back from 1 lands on 3, the last real page; a move forward from 3 lands on 1; a
		// further move forward lands on 2.
		swipe(flash, 1);
		assertEquals(3, flash.getCurrentItem());
		swipe(flash, -1);
		assertEquals(1, flash.getCurrentItem());
		swipe(flash, -1);
		assertEquals(2, flash.getCurrentItem());
	}

	@Test
	public void theSearchBarOpensTheSearchDialogAndTheScanButtonTheScanScreen() {
		MainActivity main = openHome();
		main.findViewById(R.id.newmain_titlebar_rl_center).performClick();
		// The dialog is checked after 300 ms of idling, as it does not show at once on the click.
		Screens.idleFor(300);
		assertTrue(ProSearchDialog.isDialogShowing());
		TextView search = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.search_edit_title);
		assertEquals("进口牛奶", search.getHint().toString());

		main.findViewById(R.id.newmain_titlebar_ib_scan).performClick();
		MipcaActivityCapture scan = Screens.next(MipcaActivityCapture.class);
		assertTrue(texts(scan.findViewById(R.id.capture_titlebar)).contains("扫一扫"));
	}

	@Test
	public void aLoggedInUserFollowsAndUnfollowsTheGoodsOfASingleProduct() {
		SharePerferenceHelper.saveToken("token-buyer");
		MainActivity main = openHome();
		ImageView follow = (ImageView) row(tab(main, 1), 1).findViewById(R.id.single_product_collectBtn);
		assertEquals(R.drawable.single_guanzhu_icon, shadowOf(follow.getDrawable()).getCreatedFromResId());
		follow.performClick();
		Wait.until(() -> StandInServer.store.find("favgoods", "goodsid", "103") != null);
		Wait.until(() -> "关注成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(R.drawable.single_guanzhu_icon_red, shadowOf(follow.getDrawable()).getCreatedFromResId());
		assertEquals("1", StandInServer.store.find("favgoods", "goodsid", "103").getString("userid"));

		follow.performClick();
		Wait.until(() -> "取消关注成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(R.drawable.single_guanzhu_icon, shadowOf(follow.getDrawable()).getCreatedFromResId());
		assertEquals(null, StandInServer.store.find("favgoods", "goodsid", "103"));
	}

	/** The stand-in's cart lines. */
	static String cart() {
		List<String> lines = new ArrayList<>();
		synchronized (StandInServer.store) {
			for (Object item : StandInServer.store.list("cart")) {
				JSONObject line = (JSONObject) item;
				lines.add("user " + line.get("userid") + ": " + line.get("num") + " x " + line.get("goodsid") + " of shop "
						+ line.get("shopid"));
			}
		}
		return lines.toString();
	}

	/** A finger drags a pager by one page (1: to the previous page, -1: to the next) and lets go. */
	static void swipe(ViewPager pager, int pages) {
		// One page of travel is the pager's width plus its page margin. With a 720-pixel page and
		// no margin, four steps of 180 pixels add up to one page.
		int page = pager.getWidth() + pager.getPageMargin();
		pager.beginFakeDrag();
		for (int i = 0; i < 4; i++) {
			// A positive offset drags the content to the right, which brings in the previous page;
			// a negative offset brings in the next one.
			pager.fakeDragBy(pages * page / 4f);
		}
		pager.endFakeDrag();
		// After the drag ends, a second of idling lets the pager settle and finish any wrap before
		// the caller reads its current item.
		Screens.idleFor(1000);
	}

	/** The page a pager shows. */
	static View shownPage(ViewPager pager) {
		for (int i = 0; i < pager.getChildCount(); i++) {
			// A page counts as shown only if its left edge equals the pager's scroll offset, so a
			// pager caught mid-scroll throws instead.
			if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
				return pager.getChildAt(i);
			}
		}
		throw new AssertionError("no page shown");
	}

	/** A finger drags the list down from its top and lets go. */
	static void pullDown(View view) {
		// The finger goes down at y 100, then moves in 40-pixel steps from 140 to 700, which is 15
		// moves, and lifts at 700: a 600-pixel drag. Event times grow with y so the gesture has a
		// steady pace.
		long down = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 100, 100, 0));
		for (int y = 140; y <= 700; y += 40) {
			view.dispatchTouchEvent(MotionEvent.obtain(down, down + y, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(down, down + 800, MotionEvent.ACTION_UP, 100, 700, 0));
	}

	static MainActivity openHome() {
		// Turning the guide flag off sends the splash straight on to the main screen.
		SharePerferenceHelper.saveGuideOpenConfigure(false);
		Screens.start(SplashActivity.class);
		// The splash has saved the main tab's data once getMainTab is no longer empty; 3 seconds
		// then let the splash finish.
		Wait.until(() -> !SharePerferenceHelper.getMainTab().isEmpty());
		Screens.idleFor(3000);
		// the goods a logged-in user follows and has in his shop, asked for as the splash ends
		Wait.until(() -> SharePerferenceHelper.getToken().isEmpty() || !SharePerferenceHelper.getPurchases().isEmpty());
		MainActivity main = Screens.next(MainActivity.class);
		// A count above 2 means the tab holds at least one module besides the two extra rows. Both
		// product tabs are waited on, because tests read either tab.
		Wait.until(() -> list(main, 1).getAdapter().getCount() > 2 && list(main, 2).getAdapter().getCount() > 2);
		return main;
	}

	/** Taps a tab of the main screen and gives its list. */
	static ListView tab(MainActivity main, int tab) {
		((ViewGroup) ((ViewGroup) main.findViewById(R.id.indicator)).getChildAt(0)).getChildAt(tab).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The assertion makes sure the click really switched the pager before the tab's list is
		// used.
		assertEquals(tab, main.getViewPager().getCurrentItem());
		return list(main, tab);
	}

	static ListView list(MainActivity main, int tab) {
		Fragment fragment = ((FragmentPagerAdapter) main.getViewPager().getAdapter()).getItem(tab);
		return (ListView) fragment.getView().findViewById(R.id.activity_main_listview);
	}

	/** The view of a module of the list (0 = the first module), as shown. */
	static View row(ListView list, int module) {
		// The list's header rows come before the modules, so their count is added to get the
		// adapter position.
		int position = module + list.getHeaderViewsCount();
		list.setSelection(position);
		shadowOf(Looper.getMainLooper()).idle();
		// Only views on screen exist as children, so the position is made relative to the first
		// visible one after the list has scrolled there.
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	/** The pictures shown in a view. */
	static int pictures(View view) {
		// An ImageView counts only if it is shown and has a drawable. Empty slots and images still
		// loading add nothing.
		int count = view instanceof ImageView && view.isShown() && ((ImageView) view).getDrawable() != null ? 1 : 0;
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			count += pictures(((ViewGroup) view).getChildAt(i));
		}
		return count;
	}

	/** The texts a user sees in a view, in order. */
	static String texts(View view) {
		StringBuilder all = new StringBuilder();
		collect(view, all);
		return "[" + all + "]";
	}

	private static void collect(View view, StringBuilder all) {
		// isShown also checks the ancestors, so a hidden subtree is skipped in one step.
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			all.append(all.length() > 0 ? ", " : "").append(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), all);
			}
		}
	}
}
