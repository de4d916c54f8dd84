/*
 * Tests WeChat sign-in: tapping the WeChat button sends a SendAuth request to WXApiStandIn,
 * WXEntryActivity takes the answer, and the code in it decides what happens next. The user is
 * either logged in, left logged out, or sent to WeixinLoginActivity to bind the new WeChat user by
 * quick login, by relating an existing account or by registering. WXApiStandIn.signInCode is
 * static and chooses the code returned for the next request. Results are checked in the user
 * records read through Stored.find and in the token kept by SharePerferenceHelper. Answers arrive
 * asynchronously, so steps wait with Wait.until before asserting.
 */
package com.mileza.ui;

import static com.mileza.ui.LoginTest.answer;
import static com.mileza.ui.LoginTest.text;
import static com.mileza.ui.LoginTest.toast;
import static com.mileza.ui.LoginTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;

import java.util.Map;
import com.mileza.AppTestRunner;
import com.mileza.R;
import com.mileza.Screens;
import com.mileza.Wait;
import com.mileza.utils.SharePerferenceHelper;
import com.mileza.wxapi.WXEntryActivity;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.WXApiStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;

/** Conscrypt off: with it installed the stand-in's HTTPS server (WeChat's API) answers no handshake. */
@RunWith(AppTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class WeixinLoginTest {

	/** Taps WeChat sign-in on the login screen, WeChat answering for the account of that code (null: refused). */
	static LoginActivity signInWith(String code) {
		// Must be set before the click, since the request is answered with this code.
		WXApiStandIn.signInCode = code;
		LoginActivity login = Screens.start(LoginActivity.class);
		login.findViewById(R.id.ib_login_wechat1).performClick();
		// Checks that the request asks for the snsapi_userinfo scope, so the app can read the
		// user's profile.
		assertEquals("snsapi_userinfo", ((SendAuth.Req) WXApiStandIn.lastReq).scope);
		// WXEntryActivity only passes the answer on and finishes at once.
		assertTrue(Screens.next(WXEntryActivity.class).isFinishing());
		return login;
	}

	static WeixinLoginActivity unboundAccountScreen() {
		// The code "wx-code-9" leads to WeixinLoginActivity instead of a login, with the profile
		// shown for binding.
		signInWith("wx-code-9");
		// The screen starts after an asynchronous answer; peekNextStartedActivity does not consume
		// the Intent, so Screens.next can still take it.
		Wait.until(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		WeixinLoginActivity weixin = Screens.next(WeixinLoginActivity.class);
		assertEquals("阿鲜", text(weixin, R.id.weixinLoginName));
		// The openId extra is what the bind, relate and register screens carry forward.
		assertEquals("wx-openid-9", weixin.getIntent().getStringExtra("openId"));
		return weixin;
	}

	@Test
	public void weChatSignInFromTheMyPageLogsTheBoundAccountIn() {
		NewWodeActivity wode = LoginTest.myPage();
		wode.findViewById(R.id.activity_new_wode_btn_login).performClick();
		LoginActivity login = Screens.next(LoginActivity.class);
		login.findViewById(R.id.ib_login_wechat1).performClick();
		Screens.next(WXEntryActivity.class);
		// The login screen finishes by itself once the token is saved; answer then hands its
		// result to the my page, which reloads the nickname.
		Wait.until(login::isFinishing);
		assertEquals("token-wx", SharePerferenceHelper.getToken());
		answer(wode, login);
		Wait.until(() -> text(wode, R.id.activity_new_wode_tv_nick_name).equals("微信用户"));
	}

	@Test
	public void aRefusedSignInOrAnUnknownCodeLeavesTheUserLoggedOut() {
		LoginActivity refused = signInWith(null);
		// A null code means WeChat refused: no screen starts and the login screen stays open.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		assertTrue(!refused.isFinishing());
		LoginActivity login = signInWith("wx-code-0");
		Wait.until(() -> "个人信息获取失败".equals(toast()));
		// After the failed profile lookup the token reads as an empty string, not null.
		assertEquals("", SharePerferenceHelper.getToken());
		assertTrue(!login.isFinishing());
	}

	@Test
	public void quickLoginMakesAnAccountForTheNewWeChatUser() {
		WeixinLoginActivity weixin = unboundAccountScreen();
		weixin.findViewById(R.id.fastLoginBtn).performClick();
		Wait.until(weixin::isFinishing);
		// Quick login creates a user record filled from the WeChat profile and logs in with that
		// record's token.
		Map<String, Object> user = Stored.find("users", "openid", "wx-openid-9");
		assertEquals("阿鲜", user.get("nickname"));
		assertEquals("http://img.shop.example/img/wx9.png", user.get("headimage"));
		assertEquals("wx-union-9", user.get("unionid"));
		assertEquals(user.get("token"), SharePerferenceHelper.getToken());
	}

	@Test
	public void relatingTheWeChatUserToAnAccountChecksItsPassword() {
		WeixinLoginActivity weixin = unboundAccountScreen();
		weixin.findViewById(R.id.withDoneBtn).performClick();
		RelatedWeixinActivity related = Screens.next(RelatedWeixinActivity.class);
		related.findViewById(R.id.relatedSubmitBtn).performClick();
		// Empty fields are refused with a toast before any request is sent.
		assertEquals("信息不能为空", toast());
		type(related, R.id.relatedUserNum, "13800000001");
		type(related, R.id.relatedPassword, "000000");
		related.findViewById(R.id.relatedSubmitBtn).performClick();
		// The password is checked by the request, so the refusal arrives asynchronously as a
		// toast.
		Wait.until(() -> "密码错误".equals(toast()));

		type(related, R.id.relatedPassword, "123456");
		related.findViewById(R.id.relatedSubmitBtn).performClick();
		Wait.until(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
		// On success the openid is written to the existing user 1, and that account's token is
		// stored.
		assertEquals("wx-openid-9", Stored.find("users", "userid", "1").get("openid"));
		assertEquals("token-buyer", SharePerferenceHelper.getToken());
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		// The success dialog shows the related phone number; its button then sends the result back
		// through answer, which shows the toast and finishes the bind screen.
		assertEquals("13800000001", ((android.widget.TextView) dialog.findViewById(R.id.relatedDialogNumId)).getText().toString());
		dialog.findViewById(R.id.relatedDialogBtn).performClick();
		answer(weixin, related);
		assertEquals("关联成功", toast());
		assertTrue(weixin.isFinishing());
	}

	@Test
	public void registeringFromWeChatSignInBindsTheNewAccount() {
		WeixinLoginActivity weixin = unboundAccountScreen();
		weixin.findViewById(R.id.fastRegBtn).performClick();
		RegisterActivity register = Screens.next(RegisterActivity.class);
		YanzhengActivity yanzheng = RegisterTest.askForCode(register, "13900000009");
		// The openId travels from the bind screen through RegisterActivity to the SMS code screen,
		// so the new account is created already bound.
		assertEquals("wx-openid-9", yanzheng.getIntent().getStringExtra("openId"));
		// smsCode reads the code sent to that number, so the registration passes the check.
		type(yanzheng, R.id.edit_reister_phone_yzm, RegisterTest.smsCode("13900000009"));
		type(yanzheng, R.id.login_pass, "abc123");
		type(yanzheng, R.id.re_login_pass, "abc123");
		yanzheng.findViewById(R.id.send_finish).performClick();
		Wait.until(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		Intent main = Screens.nextIntent();
		// A finished registration starts MainActivity directly rather than returning to the login
		// screen.
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		Map<String, Object> user = Stored.find("users", "phone", "13900000009");
		assertEquals("wx-openid-9", user.get("openid"));
		assertEquals(user.get("token"), SharePerferenceHelper.getToken());
	}
}
