/*
 * Registration tests driven through the login, register and code-entry screens, with typing and
 * toast reading taken from LoginTest. askForCode() types a phone number and requests a code. It
 * checks that the code-entry screen receives both the phone and the code recorded for it in the
 * smscodes store. Tests then finish registration there and check the users store and the
 * preferences where the session is kept. Failed attempts must leave no code or user behind.
 */
package com.mileza.ui;

import static com.mileza.ui.LoginTest.text;
import static com.mileza.ui.LoginTest.toast;
import static com.mileza.ui.LoginTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.mileza.AppTestRunner;
import com.mileza.R;
import com.mileza.Screens;
import com.mileza.Wait;
import com.mileza.utils.SharePerferenceHelper;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

@RunWith(AppTestRunner.class)
public class RegisterTest {

	static String smsCode(String phone) {
		// The record is looked up by mobile number, and there is none when no code was sent.
		Map<String, Object> sms = Stored.find("smscodes", "mobile", phone);
		// null stands for no code sent, which the refusal test relies on.
		return sms == null ? null : (String) sms.get("code");
	}

	/** From the register screen: asks for the SMS code and opens the screen that takes it. */
	static YanzhengActivity askForCode(RegisterActivity register, String phone) {
		type(register, R.id.tel_phone_num, phone);
		register.findViewById(R.id.btn_send_yanzheng).performClick();
		// The code screen is started only after the request is answered, so the test waits for a
		// started activity.
		Wait.until(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		YanzhengActivity yanzheng = Screens.next(YanzhengActivity.class);
		assertEquals(phone, yanzheng.getIntent().getStringExtra("tel_mobile"));
		// The code screen receives the issued code as an extra, equal to the one the store
		// recorded for that phone.
		assertEquals(smsCode(phone), yanzheng.getIntent().getStringExtra("code"));
		return yanzheng;
	}

	@Test
	public void registerWithTheSmsCodeLogsTheNewUserInAndClosesTheLogin() {
		LoginActivity login = Screens.start(LoginActivity.class);
		login.findViewById(R.id.new_titlebar_right_click).performClick();
		RegisterActivity register = Screens.next(RegisterActivity.class);
		register.findViewById(R.id.tiaokuan).performClick();
		assertEquals("交易条款", text(Screens.next(TiaoKuanActivity.class), R.id.tv_title_center));

		YanzhengActivity yanzheng = askForCode(register, "13900000009");
		assertTrue(text(yanzheng, R.id.xiaoxi_tishi).contains("13900000009"));
		type(yanzheng, R.id.edit_reister_phone_yzm, smsCode("13900000009"));
		type(yanzheng, R.id.login_pass, "abc123");
		type(yanzheng, R.id.re_login_pass, "abc123");
		yanzheng.findViewById(R.id.send_finish).performClick();
		// Finishing registration closes even the login screen, so the wait ends there.
		Wait.until(login::isFinishing);
		Map<String, Object> user = Stored.find("users", "phone", "13900000009");
		assertEquals("abc123", user.get("password"));
		// The new user's token and user id from the store become the app's session.
		assertEquals(user.get("token"), SharePerferenceHelper.getToken());
		assertEquals(user.get("userid"), SharePerferenceHelper.getUserId());
		assertTrue(yanzheng.isFinishing());
		assertTrue(register.isFinishing());
		// The login screen hands back AUTOMATIC_LOGIN true in its result to whatever opened it.
		assertTrue(shadowOf(login).getResultIntent().getBooleanExtra(LoginActivity.AUTOMATIC_LOGIN, false));
	}

	@Test
	public void aRegisteredPhoneAndAWrongCodeAreRefused() {
		RegisterActivity register = Screens.start(RegisterActivity.class);
		type(register, R.id.tel_phone_num, "13800000001");
		register.findViewById(R.id.btn_send_yanzheng).performClick();
		// A phone that is already registered is refused with a toast, and no code is recorded for
		// it.
		Wait.until(() -> "该手机号已注册".equals(toast()));
		assertNull(smsCode("13800000001"));

		YanzhengActivity yanzheng = askForCode(register, "13900000009");
		type(yanzheng, R.id.edit_reister_phone_yzm, "000000");
		type(yanzheng, R.id.login_pass, "abc123");
		// The passwords differ on purpose, to show that the mismatch check runs before the code is
		// checked.
		type(yanzheng, R.id.re_login_pass, "abc124");
		yanzheng.findViewById(R.id.send_finish).performClick();
		assertEquals("您两次输入的密码不一致，请检查！谢谢", toast());
		type(yanzheng, R.id.re_login_pass, "abc123");
		yanzheng.findViewById(R.id.send_finish).performClick();
		// With matching passwords, the wrong code is then refused.
		Wait.until(() -> "短信验证码错误".equals(toast()));
		// After the refusal, no user exists and the code screen stays open for another try.
		assertNull(Stored.find("users", "phone", "13900000009"));
		assertTrue(!yanzheng.isFinishing());
	}
}
