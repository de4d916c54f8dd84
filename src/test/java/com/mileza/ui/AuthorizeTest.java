package com.mileza.ui;

import static com.mileza.ui.Feed.returnResult;
import static com.mileza.ui.ShopSteps.shop;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.mileza.AppTestRunner;
import com.mileza.R;
import com.mileza.Screens;
import com.mileza.Wait;
import com.mileza.utils.Tools;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AuthorizeTest {

	/** Where the app saves pictures (the host's file system here). */
	private static final File GALLERY = new File("/sdcard/mileza");

	@After
	public void removeTheSavedPictures() {
		// listFiles returns null when the directory does not exist, hence the guard. Only files
		// with the code prefix are removed, and the directory and its parent are deleted only if
		// they end up empty.
		File[] saved = GALLERY.listFiles((dir, name) -> name.startsWith("HB0000501"));
		for (File file : saved == null ? new File[0] : saved) {
			file.delete();
		}
		GALLERY.delete();
		GALLERY.getParentFile().delete();
	}

	@Test
	public void anAuthorizationMadeWithItsQrCodeIsCommittedAndThenShownAndSaved() throws Exception {
		NewOpenShopActivity home = ShopSteps.home();
		ShopHomeTest.click(home, 1, 3);
		Intent request = Screens.nextIntent();
		AuthorizePageActivity page = Screens.start(AuthorizePageActivity.class, request);
		// The success block stays hidden until an authorization exists.
		assertEquals(View.GONE, page.findViewById(R.id.autorize_success_blockId).getVisibility());
		page.findViewById(R.id.authorizeCreateBtn).performClick();
		assertEquals("请填写姓名和微信号", ShadowToast.getTextOfLatestToast());
		((EditText) page.findViewById(R.id.authorizeEditName)).setText("王小鲜");
		((EditText) page.findViewById(R.id.authorizeEditWeiXinNum)).setText("xiaoxian88");
		page.findViewById(R.id.authorizeCreateBtn).performClick();
		// The page sets RESULT_OK only once the server has committed the authorization.
		Wait.until(() -> shadowOf(page).getResultCode() == Activity.RESULT_OK);

		JSONObject info = JSON.parseObject(shop("2").getString("authorizeinfo"));
		String code = info.getString("code");
		// The code is the fixed prefix followed by two digits.
		assertTrue(code, code.matches("HB0000501\\d\\d"));
		assertEquals("王小鲜|xiaoxian88|2", info.getString("name") + "|" + info.getString("weixinid") + "|" + shop("2").get("authorize"));
		assertEquals(View.VISIBLE, page.findViewById(R.id.autorize_success_blockId).getVisibility());
		assertEquals("http://wap.shop.example/wap/tmpl/hs/verify.html", qrIn(page));
		returnResult(home, request, page);

		ShopHomeTest.click(home, 1, 3);
		AuthorizePageActivity shown = Screens.next(AuthorizePageActivity.class);
		assertEquals(info.getString("imageurl"), shown.getIntent().getStringExtra("imageurl"));
		// When the page is opened with an existing authorization, the form is hidden.
		assertEquals(View.GONE, shown.findViewById(R.id.autorize_edit_blockId).getVisibility());
		// The picture the app made and uploaded comes back.
		ShopSteps.answered();
		assertEquals("http://wap.shop.example/wap/tmpl/hs/verify.html", qrIn(shown));
		shown.findViewById(R.id.authorizeSaveBtn).performClick();
		assertEquals("保存图片成功", ShadowToast.getTextOfLatestToast());
		shown.findViewById(R.id.authorize_save_erwei).performClick();
		assertEquals("保存二维码成功", ShadowToast.getTextOfLatestToast());
		// Both pictures are saved under the code: one as code.jpg and the QR code as code +
		// "two.jpg".
		assertTrue(new File(GALLERY, code + ".jpg").length() > 0 && new File(GALLERY, code + "two.jpg").length() > 0);
		shown.findViewById(R.id.authorize_copy_num).performClick();
		ClipboardManager clipboard = (ClipboardManager) shown.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals(code, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
	}

	/** The text of the QR code the page drew into its authorization picture (at 97, 174 of 750, 110 wide), read 4 times enlarged. */
	private static String qrIn(AuthorizePageActivity page) throws Exception {
		Bitmap picture = ((BitmapDrawable) ((ImageView) page.findViewById(R.id.authorizeImgId)).getDrawable()).getBitmap();
		// Coordinates are in the 750-wide design and scaled with getPxFrom750P. The array is four
		// times the region per side, and index i reads source column i % (size*4) / 4 and row i /
		// (size*4) / 4. If size stayed 110, the array is 440 wide and i = 441 reads (left, top),
		// so each source pixel fills a 4x4 block.
		int size = Tools.getPxFrom750P(110);
		int left = Tools.getPxFrom750P(97);
		int top = Tools.getPxFrom750P(174);
		int[] pixels = new int[size * 4 * size * 4];
		for (int i = 0; i < pixels.length; i++) {
			pixels[i] = picture.getPixel(left + i % (size * 4) / 4, top + i / (size * 4) / 4);
		}
		// decode throws when no QR code is found, which fails the test.
		return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(size * 4, size * 4, pixels))))
				.getText();
	}
}
