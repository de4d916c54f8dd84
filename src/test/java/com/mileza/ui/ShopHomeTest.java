/*
 * Exercises the shop owner's home screen: figures loaded from the server, the grid entries on both
 * pager pages, help links, title-bar buttons, and the prompts for the real-name check and phone
 * binding. The static helpers open and click are shared with other tests. They swipe the pager,
 * find the wanted GridView by the label of its first entry and tap an entry through the grid's
 * item-click path. open then also checks which screen was started. Tests log in either directly
 * through SharePerferenceHelper or through ShopSteps, and call answered before any figure or
 * prompt is read.
 */
package com.mileza.ui;

import static com.mileza.ui.ShopSteps.answered;
import static com.mileza.ui.ShopSteps.nextIntent;
import static com.mileza.ui.ShopSteps.prompt;
import static com.mileza.ui.ShopSteps.text;
import static com.mileza.ui.ShopSteps.title;
import static com.mileza.ui.ShopSteps.titleBar;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;

import com.mileza.AppTestRunner;
import com.mileza.R;
import com.mileza.Screens;
import com.mileza.fragment.PopupDialogFromDown;
import com.mileza.module.GridInfo;
import com.mileza.standin.StandInServer;
import com.mileza.utils.SharePerferenceHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

@RunWith(AppTestRunner.class)
public class ShopHomeTest {

	@Test
	public void theOwnersShopEntryOpensTheHomeWithItsFiguresAndEachEntryOpensItsScreen() {
		// Token "token-owner" with user id "2" selects the owner account in the store.
		SharePerferenceHelper.saveToken("token-owner");
		SharePerferenceHelper.saveUserId("2");
		MainActivity main = Screens.start(MainActivity.class);
		main.findViewById(R.id.rl_maishoudian).performClick();
		// The home is started from the intent the click produced, so whatever extras the main
		// screen put on it reach the home.
		NewOpenShopActivity home = Screens.start(NewOpenShopActivity.class, nextIntent());
		answered();
		assertEquals("小鲜的店", title(home, R.id.new_open_shop_titlebar));
		// All figures are joined with | so one assertion reports every mismatch at once.
		assertEquals("1288.50|96.30|8%|10%|5%|当前货架数量:2个|您还差711.50元，就可以提升你的返佣比例啦，加油哦~",
				String.join("|", text(home, R.id.new_open_shop_tv_monthsell), text(home, R.id.new_open_shop_tv_monthincome),
						text(home, R.id.new_open_shop_tv_rate_arder), text(home, R.id.new_open_shop_tv_rate_healthcare),
						text(home, R.id.new_open_shop_tv_rate_motherandbaby), text(home, R.id.new_open_shop_shlves_count),
						text(home, R.id.new_open_shop_tv_prompt)));
		// At this point the prompt is the real-name dialog, with nothing before the bar.
		assertEquals("|去实名认证", prompt());

		// Page 0 entries 0 to 4 each start a screen; entry 0 leads back to MainActivity.
		open(home, 0, 0, MainActivity.class);
		assertEquals("小鲜的店", open(home, 0, 1, NewShelfManageActivity.class).getStringExtra("myshopname"));
		open(home, 0, 2, ShopFitmentActivity.class);
		open(home, 0, 3, DingDanManagePageActivity.class);
		open(home, 0, 4, MyInvitePageFirstActivity.class);
		// 我的收入 waits for the real-name check.
		click(home, 0, 5);
		// Entry 5 starts nothing while the real-name check is outstanding.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
		open(home, 1, 0, SellManageActivity.class);
		open(home, 1, 1, ClientManageActivity.class);
		// Entry 3 is tested before entry 2 because entry 2 opens a dialog rather than a screen.
		Intent authorize = open(home, 1, 3, AuthorizePageActivity.class);
		// The default passed for ifAuthorize is true, so reading false proves the extra was really
		// set to false.
		assertEquals("501|市级代理|false", authorize.getStringExtra("shopId") + "|" + authorize.getStringExtra("authorizelevelname")
				+ "|" + authorize.getBooleanExtra("ifAuthorize", true));
		click(home, 1, 2);
		assertTrue(ShadowDialog.getLatestDialog() instanceof PopupDialogFromDown);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());

		((View) home.findViewById(R.id.new_open_shop_shlves_more).getParent()).performClick();
		assertEquals("http://wap.shop.example/wap/tmpl/help/shop_self.html", Screens.nextIntent().getStringExtra("url"));
		home.findViewById(R.id.new_open_shop_rl_rebate).performClick();
		assertEquals("http://wap.shop.example/wap/tmpl/help/shop_rate.html", Screens.nextIntent().getStringExtra("url"));
		home.findViewById(R.id.new_open_shop_iv_gonglve_banner).performClick();
		// This banner's screen is actually started, so the URL its WebView loaded can be read.
		StaticWebpageActivity help = Screens.next(StaticWebpageActivity.class);
		assertEquals("http://wap.shop.example/wap/tmpl/help/shop.html",
				shadowOf((WebView) help.findViewById(R.id.activity_static_webpage_webview)).getLastLoadedUrl());
		titleBar(home, R.id.new_open_shop_titlebar).getLeftView().performClick();
		Screens.next(ShopSetUpActivity.class);
		// For the right button only the intent is checked; ShopPreviewActivity is never started
		// here.
		titleBar(home, R.id.new_open_shop_titlebar).getRightView().performClick();
		assertEquals(ShopPreviewActivity.class.getName(), Screens.nextIntent().getComponent().getClassName());
	}

	@Test
	public void afterTheRealNameCheckTheIncomeOpensAndTheRedPacketIsAdded() {
		ShopSteps.owner();
		// A controller is kept so the test can pause, stop and restart the activity around the
		// result, as when returning from another screen.
		ActivityController<NewOpenShopActivity> controller = Robolectric.buildActivity(NewOpenShopActivity.class).setup();
		NewOpenShopActivity home = controller.get();
		answered();
		ShopSteps.clickPrompt();
		IntentForResult check = shadowOf(home).getNextStartedActivityForResult();
		assertEquals(YunRealNameActivity.class.getName(), check.intent.getComponent().getClassName());
		// The home is stopped while the result arrives, mirroring it being hidden behind
		// YunRealNameActivity.
		controller.pause().stop();
		shadowOf(home).receiveResult(check.intent, Activity.RESULT_OK,
				new Intent().putExtra("isRealNameSuccess", false).putExtra("hongBaoIncome", "¥3.50元"));
		controller.restart().start().resume();
		assertEquals("99.80", text(home, R.id.new_open_shop_tv_monthincome));
		assertNull(prompt());
		// Entry 5 on page 0 now opens MyIncomeActivity, carrying the owner's bound phone.
		assertEquals("13800000002", open(home, 0, 5, MyIncomeActivity.class).getStringExtra("bind_mobile"));
	}

	@Test
	public void theHomeAsksAnOwnerWithoutAPhoneToBindOne() {
		// An empty bindphone on user 2 makes the home ask for a phone.
		StandInServer.store.find("users", "userid", "2").put("bindphone", "");
		NewOpenShopActivity home = ShopSteps.home();
		answered();
		// The real-name prompt comes second, over the bind-phone one.
		ShadowDialog.getLatestDialog().dismiss();
		assertEquals("欢迎体验优品汇买手店！|立即绑定", prompt());
		ShopSteps.clickPrompt();
		IntentForResult bind = shadowOf(home).getNextStartedActivityForResult();
		assertEquals(BindPhoneActivity.class.getName(), bind.intent.getComponent().getClassName());
		// The default is false, so a true result proves the bind screen was asked to allow a
		// password.
		assertEquals(true, bind.intent.getBooleanExtra("passwordable", false));
	}

	/** Clicks a grid entry of the shop home (page 0 or 1) and gives the intent of the screen it opens. */
	static Intent open(NewOpenShopActivity home, int page, int position, Class<? extends Activity> screen) {
		click(home, page, position);
		Intent intent = Screens.nextIntent();
		// Failing here names the wrong entry directly, instead of failing later on an unrelated
		// extra.
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** Swipes the grid's pager to the page and taps the entry, as a finger would. */
	static void click(NewOpenShopActivity home, int page, int position) {
		ViewPager pager = (ViewPager) home.findViewById(R.id.new_open_shop_viewpager);
		// Pager items are offset by one from the page numbers used here: page 0 is item 1 and page
		// 1 is item 2.
		pager.setCurrentItem(page + 1);
		// The two grids are told apart by their first entry: 我要进货 heads page 0 and 销售管理 heads page
		// 1.
		GridView grid = grid(pager, page == 0 ? "我要进货" : "销售管理");
		// The laid-out child at the same index, the position and the position again as the id
		// reach the grid's item-click listener. This relies on the child index matching the entry
		// position.
		grid.performItemClick(grid.getChildAt(position), position, position);
	}

	/**
	 * Searches the view tree depth-first for a GridView whose item 0 is a GridInfo with the given
	 * text. The first match in child order wins, and null means none was found.
	 */
	static GridView grid(ViewGroup group, String first) {
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			if (child instanceof GridView && first.equals(((GridInfo) ((GridView) child).getItemAtPosition(0)).getText())) {
				return (GridView) child;
			}
			// Nested groups are searched before moving on to the next sibling.
			GridView grid = child instanceof ViewGroup ? grid((ViewGroup) child, first) : null;
			if (grid != null) {
				return grid;
			}
		}
		return null;
	}
}
