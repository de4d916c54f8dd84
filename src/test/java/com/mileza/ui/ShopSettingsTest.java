/*
 * Drives the shop owner's settings screens under Robolectric and checks each edit twice: in the
 * StandInServer store, read through ShopSteps.shop("2"), and on the screens that show it. Each
 * test opens settings through one of the settings helpers and clicks a row. It then starts the
 * screen that click asked for, using the intent Screens.nextIntent captured, and submits through
 * that screen's title bar. After waiting for that screen to finish, it hands the result back to
 * settings with returnResult. answered() follows each result, so assertions run only once no
 * loading dialog is up.
 */
package com.mileza.ui;

import static com.mileza.ui.ShopSteps.answered;
import static com.mileza.ui.Feed.returnResult;
import static com.mileza.ui.ShopSteps.shop;
import static com.mileza.ui.ShopSteps.text;
import static com.mileza.ui.ShopSteps.title;
import static com.mileza.ui.ShopSteps.titleBar;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ImageView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.mileza.AppTestRunner;
import com.mileza.R;
import com.mileza.Screens;
import com.mileza.Wait;

import java.io.FileInputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppTestRunner.class)
public class ShopSettingsTest {

	@Test
	public void theNewNameIsKeptAndShowsOnTheSettingsAndTheHome() {
		// home() logs the owner in, so the settings screen opened from its title bar starts with
		// the owner's login already saved.
		NewOpenShopActivity home = ShopSteps.home();
		titleBar(home, R.id.new_open_shop_titlebar).getLeftView().performClick();
		Intent settingsRequest = Screens.nextIntent();
		// The same intent is kept to return the settings screen's result to home at the end.
		ShopSetUpActivity settings = settings(settingsRequest);
		// Joining the three texts with "|" checks name, introduction and notice in one assertion
		// whose failure shows all three.
		assertEquals("小鲜的店|进口零食小店|全场包邮", text(settings, R.id.shop_setup_tv_name_text) + "|"
				+ text(settings, R.id.shop_setup_tv_introduction_text) + "|" + text(settings, R.id.shop_setup_tv_notice_text));

		settings.findViewById(R.id.shop_setup_rl_2).performClick();
		Intent nameRequest = Screens.nextIntent();
		ShopNameSetupActivity name = Screens.start(ShopNameSetupActivity.class, nameRequest);
		EditText field = (EditText) name.findViewById(R.id.shop_name_setup_et_myfilteret);
		// The counter shows 8/20 for the four-character stored name, two per character.
		assertEquals("小鲜的店|8/20", field.getText() + "|" + text(name, R.id.shop_name_setup_tv_count));
		// A name of two spaces is refused with a toast, so whitespace alone does not pass as a
		// name.
		field.setText("  ");
		titleBar(name, R.id.shop_name_setup_titlebar).getRightView().performClick();
		assertEquals("请输入店铺名称！", ShadowToast.getTextOfLatestToast());
		// A Chinese character counts twice: 11 of them are over 20.
		field.setText("小鲜的进口零食和酒水店");
		titleBar(name, R.id.shop_name_setup_titlebar).getRightView().performClick();
		assertEquals("最多只能输入20个", ShadowToast.getTextOfLatestToast());
		// Neither refused submit reached the store: the shop keeps its original name.
		assertEquals("小鲜的店", shop("2").getString("name"));

		field.setText("小鲜的零食店");
		titleBar(name, R.id.shop_name_setup_titlebar).getRightView().performClick();
		// The store is read only once the name screen is finishing.
		Wait.until(name::isFinishing);
		assertEquals("小鲜的零食店", shop("2").getString("name"));
		returnResult(settings, nameRequest, name);
		assertEquals("小鲜的零食店", text(settings, R.id.shop_setup_tv_name_text));
		answered();
		// Going back and returning settings' result to home shows the new name in home's title
		// bar, not only in settings.
		settings.onBackPressed();
		returnResult(home, settingsRequest, settings);
		assertEquals("小鲜的零食店", title(home, R.id.new_open_shop_titlebar));
	}

	@Test
	public void theNoticeMayBeEmptiedAndTheIntroductionMayNotBeTooLong() {
		ShopSetUpActivity settings = settings();
		settings.findViewById(R.id.shop_setup_rl_4).performClick();
		Intent noticeRequest = Screens.nextIntent();
		ShopNoticeActivity notice = Screens.start(ShopNoticeActivity.class, noticeRequest);
		((EditText) notice.findViewById(R.id.shop_notice_setup_et_myfilteret)).setText("");
		titleBar(notice, R.id.shop_notice_setup_titlebar).getRightView().performClick();
		Wait.until(notice::isFinishing);
		// An empty notice is accepted and stored as an empty string, unlike the blank name above.
		assertEquals("", shop("2").getString("notice"));
		returnResult(settings, noticeRequest, notice);
		answered();
		// With the text empty, the row's hint is what the user sees, so the hint is checked
		// alongside.
		assertEquals("|发布一条公告吧", text(settings, R.id.shop_setup_tv_notice_text) + "|"
				+ ((android.widget.TextView) settings.findViewById(R.id.shop_setup_tv_notice_text)).getHint());

		settings.findViewById(R.id.shop_setup_rl_3).performClick();
		Intent introductionRequest = Screens.nextIntent();
		ShopIntroductionActivity introduction = Screens.start(ShopIntroductionActivity.class, introductionRequest);
		EditText field = (EditText) introduction.findViewById(R.id.shop_introduction_setup_et_myfilteret);
		assertEquals("进口零食小店", field.getText().toString());
		// 101 copies of one character, one past the 100 the introduction allows, made by replacing
		// every zero character of a 101-long char array.
		field.setText(new String(new char[101]).replace('\0', '好'));
		titleBar(introduction, R.id.shop_introduction_setup_titlebar).getRightView().performClick();
		assertEquals("最多只能输入100个", ShadowToast.getTextOfLatestToast());
		field.setText("只卖进口零食，每周上新");
		titleBar(introduction, R.id.shop_introduction_setup_titlebar).getRightView().performClick();
		Wait.until(introduction::isFinishing);
		assertEquals("只卖进口零食，每周上新", shop("2").getString("introduction"));
		returnResult(settings, introductionRequest, introduction);
		answered();
		assertEquals("只卖进口零食，每周上新", text(settings, R.id.shop_setup_tv_introduction_text));
	}

	@Test
	public void aPickedPhotoIsUploadedAsTheLogo() throws Exception {
		ShopSetUpActivity settings = settings();
		settings.findViewById(R.id.shop_setup_rl_1).performClick();
		Intent selectRequest = Screens.nextIntent();
		SelectActivity select = Screens.start(SelectActivity.class, selectRequest);
		select.findViewById(R.id.select_btn_gallery).performClick();
		Intent pick = Screens.nextIntent();
		// The URI is only a key: its content is the stream registered for it below, the app icon
		// PNG read from the source tree relative to the working directory.
		Uri photo = Uri.parse("content://media/external/images/media/7");
		shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
				.registerInputStream(photo, new FileInputStream("src/main/res/drawable/app_icon.png"));
		// Delivers the gallery pick to the select screen as a RESULT_OK answer carrying the URI as
		// its data.
		shadowOf(select).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo));
		returnResult(settings, selectRequest, select);
		Wait.until(() -> "上传成功".equals(ShadowToast.getTextOfLatestToast()));
		// Only the prefix up to the shop id is checked, so any suffix the upload adds passes.
		assertTrue(shop("2").getString("logo").startsWith("http://img.shop.example/img/shop501-"));
		answered();
		// The picked picture (160x240) is shown, not another.
		Wait.until(() -> ((ImageView) settings.findViewById(R.id.shop_setup_iv_logo)).getDrawable().getIntrinsicHeight() == 240);
	}

	@Test
	public void theQrCodeScreenShowsAQrCodeOfTheShopLinkAndCopiesIt() throws Exception {
		settings().findViewById(R.id.shop_setup_rl_5).performClick();
		QROfMyShopActivity qr = Screens.next(QROfMyShopActivity.class);
		String link = "http://wap.shop.example/wap/tmpl/shop/shop.html?shopid=501";
		assertEquals(link, text(qr, R.id.myshop_qr_tv_link));
		// The shown QR image is read back pixel by pixel and decoded with ZXing, which proves it
		// encodes the link and not just that an image is there; decode throws if no code is found.
		Bitmap code = ((BitmapDrawable) ((ImageView) qr.findViewById(R.id.myshop_qr_iv_qr)).getDrawable()).getBitmap();
		int[] pixels = new int[code.getWidth() * code.getHeight()];
		code.getPixels(pixels, 0, code.getWidth(), 0, 0, code.getWidth(), code.getHeight());
		assertEquals(link, new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
				new RGBLuminanceSource(code.getWidth(), code.getHeight(), pixels)))).getText());

		// Copying is checked both by its toast and by the clipboard's first item holding the same
		// link.
		qr.findViewById(R.id.myshop_qr_btn_copy_link).performClick();
		assertEquals("链接地址已复制到剪切板", ShadowToast.getTextOfLatestToast());
		ClipboardManager clipboard = (ClipboardManager) qr.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals(link, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
	}

	/** The owner's shop settings, their values arrived. */
	private static ShopSetUpActivity settings() {
		ShopSteps.owner();
		return settings(new Intent());
	}

	/**
	 * Starts settings with the given request and waits until the name text is filled, which is how
	 * the shop info's arrival shows, then for any loading dialog to close; the owner must already
	 * be logged in.
	 */
	private static ShopSetUpActivity settings(Intent request) {
		ShopSetUpActivity settings = Screens.start(ShopSetUpActivity.class, request);
		Wait.until(() -> !text(settings, R.id.shop_setup_tv_name_text).isEmpty());
		answered();
		return settings;
	}
}
