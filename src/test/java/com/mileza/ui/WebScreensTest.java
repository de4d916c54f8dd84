/*
 * Robolectric tests of the app's web-page screens: the category screen, a page opened from a
 * scanned QR code, the static about page, and links tapped inside the home tab's web view. Each
 * test reaches a screen through helpers from GoodDetailTest and ScanTest, then drives it by
 * clicks, editor actions or direct calls into the web view's client and chrome client. It checks
 * the URL that was loaded or the Intent that Screens reports as started next. The camera frame set
 * by scanPage is static state in CameraStandIn, so the @After method clears it after every test.
 * Page addresses are expected to end in the suffix built by suffix(token).
 */
package com.mileza.ui;

import static com.mileza.ui.GoodDetailTest.homeWebTab;
import static com.mileza.ui.GoodDetailTest.loaded;
import static com.mileza.ui.GoodDetailTest.tapLink;
import static com.mileza.ui.GoodDetailTest.toMain;
import static com.mileza.ui.GoodDetailTest.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.mileza.AppTestRunner;
import com.mileza.R;
import com.mileza.Screens;
import com.mileza.utils.SharePerferenceHelper;
import com.mileza.webviewinterface.BaseWebPage;
import com.mileza.zxing.ScanTest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import standin.camera.CameraStandIn;

@RunWith(AppTestRunner.class)
public class WebScreensTest {

	/**
	 * Every scan test encodes this address, and the loaded URL is expected to be PAGE plus
	 * suffix(token); PAGE already has a "?id=7" query, so the suffix can start with "&".
	 */
	static final String PAGE = "http://wap.shop.example/wap/tmpl/activity.html?id=7";

	@After
	public void takeTheCodeAwayFromTheCamera() {
		// Without this, a later test that opens the scanner would decode this test's code straight
		// away.
		CameraStandIn.setFrame(null);
	}

	/** The web screen a scanned page address asks for (not started yet). */
	static Intent scanPage(MainActivity main, String url) throws Exception {
		// The scanner is opened before the frame is set, so the capture screen decodes the new
		// code and asks for the next screen; the Intent is returned unstarted so callers can start
		// it with Screens.start or with their own ActivityController.
		ScanTest.openScanner(main);
		CameraStandIn.setFrame(ScanTest.qr(url));
		return Screens.nextIntent();
	}

	static String suffix(String token) {
		// Builds the query tail added to page addresses, always starting with "&": for app id A
		// and token "t" it is "&apptype=android&appid=A&token=t", and an empty token gives
		// "...&token=", as the logged-out test expects.
		return "&apptype=android&appid=" + SharePerferenceHelper.getAppId() + "&token=" + token;
	}

	static void alert(BaseWebPage page, String message) {
		// Calls onJsAlert directly, as a page script's alert(message) would; the JsResult listener
		// does nothing because the tests check only what the app does with the message.
		shadowOf(page).getWebChromeClient().onJsAlert(page, page.url, message, new JsResult(result -> {
		}));
	}

	static void assertStarted(Class<?> screen) {
		// Consumes one started Intent, so successive calls must follow the order in which screens
		// are started.
		assertEquals(screen.getName(), Screens.nextIntent().getComponent().getClassName());
	}

	@Test
	public void theCategoryButtonOpensTheTypedWebScreenWhichSearchesInItsPage() {
		MainActivity main = toMain("token-buyer", "1");
		main.findViewById(R.id.newmain_titlebar_ib_left).performClick();
		TypeWebActivity type = Screens.next(TypeWebActivity.class);
		// The class page has no query of its own, so substring(1) drops the suffix's leading "&"
		// and "?" takes its place.
		assertEquals("http://wapapp.shop.example/wap/tmpl/class.html?" + suffix("token-buyer").substring(1),
				loaded(type.webPage));
		EditText search = (EditText) type.findViewById(R.id.newtype_titlebar_et_center);
		assertEquals("进口牛奶", search.getHint().toString());
		search.setText("牛奶");
		// The search does not open a new page; the typed text is passed into the current page as a
		// javascript: URL.
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertEquals("javascript:searchInType('牛奶')", loaded(type.webPage));
		type.onBackPressed();
		assertTrue(type.isFinishing());
	}

	@Test
	public void aScannedPageOpensInTheWebScreenWhoseFailedLoadOffersRefresh() throws Exception {
		WebActivity web = Screens.start(WebActivity.class, scanPage(toMain("token-buyer", "1"), PAGE));
		String url = PAGE + suffix("token-buyer");
		assertEquals(url, loaded(web.webPage));
		View frame = web.findViewById(R.id.fram_rl);
		assertEquals(View.GONE, frame.getVisibility());
		// The client is taken from the shadow so a load error and the page's completion can be
		// reported without any network.
		WebViewClient client = shadowOf(web.webPage).getWebViewClient();
		// A failed host lookup must bring up the error frame fram_rl over the page.
		client.onReceivedError(web.webPage, WebViewClient.ERROR_HOST_LOOKUP, "net::ERR_NAME_NOT_RESOLVED", url);
		assertEquals(View.VISIBLE, frame.getVisibility());
		web.findViewById(R.id.fram_btn_refresh).performClick();
		// The refresh button reloads the same web view exactly once rather than loading a new
		// address.
		assertEquals(1, shadowOf(web.webPage).getReloadInvocations());
		client.onPageFinished(web.webPage, url);
		// The frame is checked only after 500 ms of idle time, so hiding it after onPageFinished
		// may happen on a delay.
		Screens.idleFor(500);
		assertEquals(View.GONE, frame.getVisibility());
	}

	@Test
	public void aPageOpenedLoggedOutStaysUntilALoginThenReopensWithTheToken() throws Exception {
		// toMain(null, null) gives a logged-out main screen, so the page is loaded with an empty
		// token.
		Intent intent = scanPage(toMain(null, null), PAGE);
		// Built with its own controller so the test can pause and resume this exact screen later.
		ActivityController<WebActivity> controller = Robolectric.buildActivity(WebActivity.class, intent).setup();
		WebActivity web = controller.get();
		assertEquals(PAGE + suffix(""), loaded(web.webPage));
		assertFalse(web.isFinishing());
		// While logged out, the web screen stays open and starts no other screen, such as a login
		// screen.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

		SharePerferenceHelper.saveToken("token-buyer");
		// Saving a token and then going through pause and resume is what makes the screen notice
		// the login: it finishes and starts itself again with PAGE plus the new token in the "url"
		// extra.
		controller.pause().resume();
		assertTrue(web.isFinishing());
		Intent reopen = Screens.nextIntent();
		assertEquals(WebActivity.class.getName(), reopen.getComponent().getClassName());
		assertEquals(PAGE + suffix("token-buyer"), reopen.getStringExtra("url"));
	}

	@Test
	public void thePagesAlertsAndAppLinksOpenTheAppsScreens() throws Exception {
		WebActivity web = Screens.start(WebActivity.class, scanPage(toMain("token-buyer", "1"), PAGE));
		// The alert format exercised here is "viewgoto||<screen class name>||" followed by extras
		// separated by "&:", each written as name====value====type; so shopid arrives as the
		// String "501" and sorttype as the int 1.
		alert(web.webPage, "viewgoto||ShopPreviewActivity||shopid====501====String&:sorttype====1====int");
		Intent shop = Screens.nextIntent();
		assertEquals(ShopPreviewActivity.class.getName(), shop.getComponent().getClassName());
		assertEquals("501", shop.getStringExtra("shopid"));
		assertEquals(1, shop.getIntExtra("sorttype", 0));
		alert(web.webPage, "controllergoto|1");
		assertStarted(GouwucheActivity.class);
		// "gotobuy" starts no screen here; only the toast is shown.
		alert(web.webPage, "gotobuy");
		waitForToast("去结算");

		ImageButton share = web.titleBar.getRightImageView();
		// The share button stays hidden until an "xlshare|" alert supplies its fields, which are
		// separated by "&:"; after that it shows, and a click opens a dialog.
		assertEquals(View.GONE, share.getVisibility());
		alert(web.webPage, "xlshare|weixinhaoyou&:好物推荐&:http://img.shop.example/img/a.png&:快来看看&:" + PAGE);
		assertEquals(View.VISIBLE, share.getVisibility());
		share.performClick();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());

		// For a logged-in user the register link is not loaded; a toast is shown instead.
		tapLink(web.webPage, "http://wap.shop.example/wap/tmpl/member/register.html");
		waitForToast("您已经是鲜Life会员");
		// A shop page link is turned into ShopPreviewActivity, with shopid taken from the link's
		// query.
		tapLink(web.webPage, "http://wap.shop.example/wap/tmpl/shop/shop.html?shopid=501");
		shop = Screens.nextIntent();
		assertEquals(ShopPreviewActivity.class.getName(), shop.getComponent().getClassName());
		assertEquals("501", shop.getStringExtra("shopid"));
	}

	@Test
	public void aLinkKeepsItsCaseAndAShopLinkWithoutAnIdStillOpensTheShop() {
		WebView home = homeWebTab(toMain("token-buyer", "1"));
		// The address passed in the "url" extra must keep its case exactly, so code=AbC7 is not
		// lowercased.
		tapLink(home, "http://www.mileza.com/activity.html?code=AbC7");
		assertEquals("http://www.mileza.com/activity.html?code=AbC7", Screens.nextIntent().getStringExtra("url"));
		// Without a shopid parameter the shop screen still opens, with an empty shopid extra
		// rather than a missing one.
		tapLink(home, "http://wap.shop.example/wap/tmpl/shop/shop.html");
		Intent shop = Screens.nextIntent();
		assertEquals(ShopPreviewActivity.class.getName(), shop.getComponent().getClassName());
		assertEquals("", shop.getStringExtra("shopid"));
	}

	@Test
	public void theAboutPageLoadsAsItIsAndKeepsItsLinksInside() {
		// As 我的 (NewWodeActivity) opens its 关于 page.
		StaticWebpageActivity about = Screens.start(StaticWebpageActivity.class,
				new Intent().putExtra("url", "http://wapapp.shop.example/wap/tmpl/help/life.html"));
		BaseWebPage page = (BaseWebPage) about.findViewById(R.id.activity_static_webpage_webview);
		// This screen loads the address from the extra unchanged, with no token suffix appended.
		assertEquals("http://wapapp.shop.example/wap/tmpl/help/life.html", loaded(page));
		// The title the page reports replaces the text in the title bar.
		shadowOf(page).getWebChromeClient().onReceivedTitle(page, "关于鲜Life");
		assertEquals("关于鲜Life", ((TextView) about.findViewById(R.id.new_titlebar_center_tv)).getText().toString());

		// A link on the help pages loads inside the same web view, while the shop's index link
		// opens MainActivity instead.
		tapLink(page, "http://wapapp.shop.example/wap/tmpl/help/contact.html");
		assertEquals("http://wapapp.shop.example/wap/tmpl/help/contact.html", loaded(page));
		tapLink(page, "http://wap.shop.example/wap/index.html");
		assertStarted(MainActivity.class);

		// A connection error shows the same fram_rl frame and refresh button that WebActivity
		// uses.
		shadowOf(page).getWebViewClient().onReceivedError(page, WebViewClient.ERROR_CONNECT, "net::ERR", page.url);
		assertEquals(View.VISIBLE, about.findViewById(R.id.fram_rl).getVisibility());
		about.findViewById(R.id.fram_btn_refresh).performClick();
		assertEquals(1, shadowOf((WebView) page).getReloadInvocations());
	}
}
