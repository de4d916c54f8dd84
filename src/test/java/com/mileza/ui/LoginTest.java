/*
 * Tests the login screen and the pages around it, and holds small helpers that other screen tests
 * import statically (answer, type, text, toast). A login started from the my page is checked first
 * in the preferences it saves, then on the my page after answer hands the login screen's result
 * back, the way the system returns a result to its caller. The wrong-password and
 * forgotten-password tests stay on their own screens: they read toasts, and call the WebView
 * client's link handling directly.
 */
package com.mileza.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.mileza.AppTestRunner;
import com.mileza.R;
import com.mileza.Screens;
import com.mileza.Wait;
import com.mileza.utils.SharePerferenceHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppTestRunner.class)
public class LoginTest {

	/** Gives the caller the result the finished screen set, as the system would. */
	static void answer(Activity caller, Activity finished) {
		// The finished screen must already have called finish, otherwise there is no result to
		// pass on and the test fails here.
		assertTrue(finished.isFinishing());
		// Passes the finished screen's starting intent, result code and result data to the
		// caller's onActivityResult through the Robolectric shadow.
		shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
				shadowOf(finished).getResultIntent());
	}

	/**
	 * Sets the field's text directly, so text watchers fire but no key events are sent.
	 */
	static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	static String toast() {
		// Returns null when no toast has been shown, and the toast's text as a String otherwise,
		// so callers can compare with equals.
		return ShadowToast.getTextOfLatestToast() == null ? null : ShadowToast.getTextOfLatestToast().toString();
	}

	/** The my page, opened from the main screen's tab. */
	static NewWodeActivity myPage() {
		// Starts the main screen and opens the my page through its tab, so the page gets the
		// intent the tab gives it.
		MainActivity main = Screens.start(MainActivity.class);
		main.findViewById(R.id.rl_wode).performClick();
		return Screens.next(NewWodeActivity.class);
	}

	@Test
	public void loginFromTheMyPageKeepsTheLoginAndTheMyPageShowsTheUser() {
		NewWodeActivity wode = myPage();
		assertEquals(View.VISIBLE, wode.findViewById(R.id.activity_new_wode_ll_unlogin).getVisibility());
		assertEquals(View.GONE, wode.findViewById(R.id.activity_new_wode_ll_login).getVisibility());

		wode.findViewById(R.id.activity_new_wode_btn_login).performClick();
		LoginActivity login = Screens.next(LoginActivity.class);
		type(login, R.id.et_login_user, "13800000002");
		type(login, R.id.et_login_pwd, "123456");
		login.findViewById(R.id.btn_login).performClick();
		// The login answer comes back asynchronously; the screen finishing marks that the login
		// has been stored.
		Wait.until(login::isFinishing);
		assertEquals("token-owner", SharePerferenceHelper.getToken());
		assertEquals("2", SharePerferenceHelper.getUserId());
		assertEquals(501, SharePerferenceHelper.getShopId());
		// The default false makes a missing OPENED key fail the check.
		assertTrue(SharePerferenceHelper.sp.getBoolean(SharePerferenceHelper.OPENED, false));
		assertEquals("[\"101\",\"103\"]", SharePerferenceHelper.getPurchases());

		// Only after the result is handed back does the my page switch from the logged-out block
		// to the logged-in one.
		answer(wode, login);
		Wait.until(() -> text(wode, R.id.activity_new_wode_tv_nick_name).equals("小鲜"));
		assertEquals(View.VISIBLE, wode.findViewById(R.id.activity_new_wode_ll_login).getVisibility());
		assertEquals(View.GONE, wode.findViewById(R.id.activity_new_wode_ll_unlogin).getVisibility());
	}

	@Test
	public void aWrongPasswordShowsTheStandInsMessageAndEmptyFieldsAreRefused() {
		LoginActivity login = Screens.start(LoginActivity.class);
		type(login, R.id.et_login_user, "13800000001");
		// With the password empty the screen refuses at once, so the toast is read without
		// waiting.
		login.findViewById(R.id.btn_login).performClick();
		assertEquals("输入不能为空!", toast());

		type(login, R.id.et_login_pwd, "654321");
		login.findViewById(R.id.btn_login).performClick();
		// The wrong password is refused by the server's answer, whose message the screen shows as
		// a toast.
		Wait.until(() -> "密码错误".equals(toast()));
		// After the failed request the button must be clickable again, no token may be stored and
		// the screen stays open.
		assertTrue(login.findViewById(R.id.btn_login).isClickable());
		assertEquals("", SharePerferenceHelper.getToken());
		assertTrue(!login.isFinishing());
	}

	@Test
	public void forgotPasswordOpensItsPageWhoseLinksLeadToResetAndBackToLogin() {
		LoginActivity login = Screens.start(LoginActivity.class);
		login.findViewById(R.id.tv_login_forget).performClick();
		ForgetLoginActivity forget = Screens.next(ForgetLoginActivity.class);
		assertEquals("忘记密码", text(forget, R.id.new_titlebar_center_tv));
		WebView page = (WebView) forget.findViewById(R.id.forgetLoginWebViewId);
		// The forget page loads its page with the app type and an app id added to the query.
		assertTrue(shadowOf(page).getLastLoadedUrl().startsWith(
				"http://wapapp.shop.example/wap/tmpl/member/forget_password.html?apptype=android&appid="));

		String reset = "http://wapapp.shop.example/wap/tmpl/member/reset_password.html";
		// Calls the page's WebViewClient as the WebView would for a link; a reset link must close
		// this screen and start a new one with that link in its url extra.
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, reset);
		assertTrue(forget.isFinishing());
		Intent next = Screens.nextIntent();
		assertEquals(reset, next.getStringExtra("url"));
		// The same activity class opens the reset link and changes its title to match.
		ForgetLoginActivity resetPage = Screens.start(ForgetLoginActivity.class, next);
		assertEquals("重置密码", text(resetPage, R.id.new_titlebar_center_tv));

		WebView resetView = (WebView) resetPage.findViewById(R.id.forgetLoginWebViewId);
		// A link back to login closes the reset page and starts no further screen.
		shadowOf(resetView).getWebViewClient().shouldOverrideUrlLoading(resetView,
				"http://wapapp.shop.example/wap/tmpl/member/login.html");
		assertTrue(resetPage.isFinishing());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}
}
