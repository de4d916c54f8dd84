/*
 * Drives the buyer's info screen, opened from the my page: nickname, password, phone binding, head
 * photo and logout. Each change is checked in two places: the stored user record through
 * Stored.find, and the screen after the edit screen's result is handed back with LoginTest.answer.
 * myInfo waits for the nickname to load before a test goes on. shownColour reads the centre pixel
 * of a shown image, so with native graphics a photo can be told by its fill colour.
 */
package com.mileza.ui;

import static com.mileza.ui.LoginTest.answer;
import static com.mileza.ui.LoginTest.text;
import static com.mileza.ui.LoginTest.toast;
import static com.mileza.ui.LoginTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import cn.jpush.android.api.JPushInterface;

import com.mileza.AppTestRunner;
import com.mileza.R;
import com.mileza.Screens;
import com.mileza.Wait;
import com.mileza.utils.SharePerferenceHelper;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

/** Native graphics: the head photos are decoded for real, so the one shown can be told by its colour. */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MyInfoTest {

	/** My info opened from the buyer's my page, once it shows the stand-in's answer. */
	static NewMyInfoActivity myInfo(NewWodeActivity wode) {
		// The photo row opens the info screen; the nickname showing means the user's data has come
		// in.
		wode.findViewById(R.id.activity_new_wode_rl_login_photo).performClick();
		NewMyInfoActivity info = Screens.next(NewMyInfoActivity.class);
		Wait.until(() -> text(info, R.id.new_my_info_tv_nickname).equals("小米"));
		assertEquals("13800000001", text(info, R.id.new_my_info_tv_phone));
		return info;
	}

	static int shownColour(Activity screen, int id) {
		// Assumes the ImageView holds a BitmapDrawable; the centre pixel is taken so the edges do
		// not affect the colour.
		Bitmap shown = ((BitmapDrawable) ((ImageView) screen.findViewById(id)).getDrawable()).getBitmap();
		return shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2);
	}

	@Test
	public void aNewNicknameIsSavedAndShown() {
		NewMyInfoActivity info = myInfo(WodeTest.buyersPage());
		info.findViewById(R.id.new_my_info_rl_nickname).performClick();
		ModifyNicknameActivity modify = Screens.next(ModifyNicknameActivity.class);
		assertEquals("小米", text(modify, R.id.modify_nickname_et_myfilteret));
		type(modify, R.id.modify_nickname_et_myfilteret, "米粒儿");
		// The test expects 6 for three characters, so the counter counts each of them as two.
		assertEquals("6/20", text(modify, R.id.modify_nickname_tv_count));
		modify.findViewById(R.id.new_titlebar_right_click).performClick();
		Wait.until(modify::isFinishing);
		// The stored nickname is checked before the result is handed back, so the save does not
		// depend on the info screen.
		assertEquals("米粒儿", Stored.find("users", "userid", "1").get("nickname"));
		answer(info, modify);
		assertEquals("米粒儿", text(info, R.id.new_my_info_tv_nickname));
	}

	@Test
	public void aNewPasswordNeedsTheOldOne() {
		NewMyInfoActivity info = myInfo(WodeTest.buyersPage());
		info.findViewById(R.id.new_my_info_rl_password).performClick();
		ModifyPasswordActivity modify = Screens.next(ModifyPasswordActivity.class);
		// An empty old password is refused on the screen, so the toast is read without waiting.
		modify.findViewById(R.id.modify_password_submit).performClick();
		assertEquals("请完成旧密码", toast());
		type(modify, R.id.modify_password_old_psd, "111111");
		type(modify, R.id.modify_password_new_psd, "abc123");
		modify.findViewById(R.id.modify_password_submit).performClick();
		Wait.until(() -> "原密码错误".equals(toast()));
		// After a wrong old password the stored password must be unchanged.
		assertEquals("123456", Stored.find("users", "userid", "1").get("password"));

		type(modify, R.id.modify_password_old_psd, "123456");
		modify.findViewById(R.id.modify_password_submit).performClick();
		Wait.until(modify::isFinishing);
		assertEquals("修改成功", toast());
		assertEquals("abc123", Stored.find("users", "userid", "1").get("password"));
	}

	@Test
	public void anotherPhoneIsBoundWithItsSmsCode() {
		NewMyInfoActivity info = myInfo(WodeTest.buyersPage());
		info.findViewById(R.id.new_my_info_rl_phone).performClick();
		BindPhoneActivity bind = Screens.next(BindPhoneActivity.class);
		assertEquals("修改手机号", text(bind, R.id.new_titlebar_center_tv));
		type(bind, R.id.bind_editPhoneNumId, "13900000009");
		type(bind, R.id.bind_loginpassword, "000000");
		// The code is sent only once the login password is right; the first try, with a wrong one,
		// gets a toast instead.
		bind.findViewById(R.id.bind_getCheckNumBtn).performClick();
		Wait.until(() -> "登录密码错误".equals(toast()));
		type(bind, R.id.bind_loginpassword, "123456");
		bind.findViewById(R.id.bind_getCheckNumBtn).performClick();
		Wait.until(() -> "发送成功".equals(toast()));

		type(bind, R.id.bind_editCheckNum, "000000");
		bind.findViewById(R.id.bindCheckSubmitBtn).performClick();
		Wait.until(() -> "验证码错误".equals(toast()));
		// RegisterTest.smsCode gives the code sent to that number, so the right code can be typed.
		type(bind, R.id.bind_editCheckNum, RegisterTest.smsCode("13900000009"));
		bind.findViewById(R.id.bindCheckSubmitBtn).performClick();
		Wait.until(bind::isFinishing);
		assertEquals("13900000009", Stored.find("users", "userid", "1").get("bindphone"));
		answer(info, bind);
		assertEquals("13900000009", text(info, R.id.new_my_info_tv_phone));
	}

	@Test
	public void aNewHeadPhotoIsUploadedAndTheMyPageShowsIt() throws Exception {
		NewWodeActivity wode = WodeTest.buyersPage();
		NewMyInfoActivity info = myInfo(wode);
		info.findViewById(R.id.new_my_info_rl_head).performClick();
		SelectActivity select = Screens.next(SelectActivity.class);
		select.findViewById(R.id.select_btn_gallery).performClick();
		Intent pick = Screens.nextIntent();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// A 40 x 40 PNG filled with one colour is written to the cache dir and handed back as the
		// gallery's pick.
		File photo = new File(info.getCacheDir(), "photo.png");
		Bitmap picked = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
		picked.eraseColor(0xff3366cc);
		try (FileOutputStream out = new FileOutputStream(photo)) {
			picked.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// The gallery result goes to the select screen first; answer then passes the select
		// screen's own result on to the info screen.
		shadowOf(select).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		answer(info, select);

		Wait.until(() -> "上传成功".equals(toast()));
		// The back button closes the info screen, and its result makes the my page show the new
		// head photo in the picked colour.
		info.findViewById(R.id.new_titlebar_left_click).performClick();
		answer(wode, info);
		Wait.until(() -> shownColour(wode, R.id.activity_new_wode_iv_login_photo) == 0xff3366cc);
	}

	@Test
	public void logOutClearsTheLoginState() {
		NewMyInfoActivity info = myInfo(WodeTest.buyersPage());
		// The push alias is set first, so the test can see logout clear it.
		JPushInterface.alias = "1";
		info.findViewById(R.id.new_my_info_btn_logout).performClick();
		assertEquals("", SharePerferenceHelper.getToken());
		assertEquals("", SharePerferenceHelper.getUserId());
		assertEquals("", JPushInterface.alias);
		assertTrue(info.isFinishing());
		Intent again = Screens.nextIntent();
		// The my page is restarted with FLAG_ACTIVITY_CLEAR_TOP; started from that intent it shows
		// the logged-out block.
		assertTrue((again.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		NewWodeActivity wode = Screens.start(NewWodeActivity.class, again);
		assertEquals(View.VISIBLE, wode.findViewById(R.id.activity_new_wode_ll_unlogin).getVisibility());
		assertEquals(View.GONE, wode.findViewById(R.id.activity_new_wode_ll_login).getVisibility());
	}
}
