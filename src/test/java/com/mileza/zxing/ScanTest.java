/*
 * Tests the QR scanner MipcaActivityCapture, its scan history and reading a QR photo from the
 * album. Codes are made with ZXing's QRCodeWriter: qr turns one into an Android Bitmap that
 * CameraStandIn gives to the scanner as its camera frame, and image turns one into a PNG file for
 * the album path. A goods page address read from either source must start GoodDetailActivity with
 * the goods and shop ids and add a scanhistory record for user 1; plain text is shown on the
 * capture screen instead. The static frame is cleared after each test so no code is left for the
 * next.
 */
package com.mileza.zxing;

import static com.mileza.ui.GoodDetailTest.find;
import static com.mileza.ui.GoodDetailTest.items;
import static com.mileza.ui.GoodDetailTest.toMain;
import static com.mileza.ui.GoodDetailTest.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.mileza.AppTestRunner;
import com.mileza.R;
import com.mileza.Screens;
import com.mileza.Wait;
import com.mileza.fragment.MaskFrameLayout;
import com.mileza.ui.GoodDetailActivity;
import com.mileza.ui.MainActivity;
import com.mileza.ui.ScanHistoryActivity;
import com.mileza.ui.SelecteQRActivity;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.camera.CameraStandIn;

@RunWith(AppTestRunner.class)
public class ScanTest {

	/**
	 * The expected goods id 104 and shop id 501 are the two values in this address's query.
	 */
	static final String GOODS_104 = "http://wap.shop.example/wap/tmpl/product_detail.html?goods_id=104&shopid=501";

	@After
	public void takeTheCodeAwayFromTheCamera() {
		CameraStandIn.setFrame(null);
	}

	static BitMatrix code(String text) throws Exception {
		// The matrix is 240 by 240 and becomes one pixel per cell in both qr and image.
		return new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240);
	}

	/** A camera frame showing the QR code of the text. */
	public static Bitmap qr(String text) throws Exception {
		BitMatrix code = code(text);
		int[] pixels = new int[240 * 240];
		for (int i = 0; i < pixels.length; i++) {
			// Cells are stored row-major, with index i at column i % 240 and row i / 240, matching
			// the stride of 240 passed to setPixels; for example, i = 481 is x = 1, y = 2.
			pixels[i] = code.get(i % 240, i / 240) ? Color.BLACK : Color.WHITE;
		}
		Bitmap frame = Bitmap.createBitmap(240, 240, Bitmap.Config.ARGB_8888);
		frame.setPixels(pixels, 0, 240, 0, 0, 240, 240);
		return frame;
	}

	public static MipcaActivityCapture openScanner(MainActivity main) {
		main.findViewById(R.id.newmain_titlebar_ib_scan).performClick();
		// Returns the capture screen the scan button started, so the test can set the frame and
		// then check its result.
		return Screens.next(MipcaActivityCapture.class);
	}

	static void assertOpensGoods(String goodsid, String shopid) {
		// Consumes one started Intent, so it must follow exactly the scan that opened the goods.
		Intent goods = Screens.nextIntent();
		assertEquals(GoodDetailActivity.class.getName(), goods.getComponent().getClassName());
		assertEquals(goodsid, goods.getStringExtra(GoodDetailActivity.param_good_id));
		assertEquals(shopid, goods.getStringExtra("shopid"));
	}

	@Test
	public void aScannedGoodsCodeOpensTheGoodsAndIsKeptInTheHistory() throws Exception {
		MainActivity main = toMain("token-buyer", "1");
		MipcaActivityCapture capture = openScanner(main);
		// Once the frame holds the code, the scanner decodes it, starts the goods screen and
		// finishes itself.
		CameraStandIn.setFrame(qr(GOODS_104));
		assertOpensGoods("104", "501");
		assertTrue(capture.isFinishing());
		// The history record is written asynchronously, after the goods screen has already
		// started.
		Wait.until(() -> find("scanhistory", "owner", "1", "goodsid", "104") != null);
		assertEquals("104", items("scanhistory").get(0).get("goodsid"));

		// A code that is only text is shown.
		CameraStandIn.setFrame(null);
		// The frame was cleared first so that opening a new scanner does not decode the goods code
		// again.
		MipcaActivityCapture again = openScanner(main);
		CameraStandIn.setFrame(qr("member 8888"));
		TextView result = (TextView) again.findViewById(R.id.capture_tv_result);
		assertEquals(View.VISIBLE, result.getVisibility());
		assertEquals("member 8888", result.getText().toString());
	}

	@Test
	public void theHistoryListsTheScannedGoodsDeletesOneAndClearsAll() {
		MipcaActivityCapture capture = openScanner(toMain("token-buyer", "1"));
		capture.findViewById(R.id.capture_btn_history).performClick();
		ScanHistoryActivity history = Screens.next(ScanHistoryActivity.class);
		ListView list = (ListView) history.findViewById(R.id.activity_scan_history_lv);
		Wait.until(() -> list.getAdapter() != null);
		// populateItems creates the list rows so getChildAt works without a real layout pass.
		shadowOf(list).populateItems();
		assertEquals(2, list.getChildCount());
		assertEquals("韩国海苔 10包", text(list.getChildAt(0), R.id.view_scan_history_tv_name));
		assertEquals("￥19.9", text(list.getChildAt(0), R.id.view_scan_history_tv_price));
		assertEquals("澳洲进口牛奶 1L", text(list.getChildAt(1), R.id.view_scan_history_tv_name));
		list.getChildAt(0).performClick();
		assertOpensGoods("103", "501");

		// A long press opens a dialog whose delete button removes that one record, and the adapter
		// shrinks to one row.
		list.getChildAt(0).performLongClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_delete).performClick();
		waitForToast("删除成功");
		assertNull(find("scanhistory", "owner", "1", "goodsid", "103"));
		assertEquals(1, list.getAdapter().getCount());

		// The title bar's right button clears every record of the owner.
		history.findViewById(R.id.new_titlebar_right_click).performClick();
		waitForToast("清除成功");
		assertNull(find("scanhistory", "owner", "1"));
		assertEquals(0, list.getAdapter().getCount());
		// Nothing left: 清空 asks nothing.
		int toasts = ShadowToast.shownToastCount();
		history.findViewById(R.id.new_titlebar_right_click).performClick();
		Screens.idleFor(500);
		assertEquals(toasts, ShadowToast.shownToastCount());
	}

	/**
	 * Native graphics mode is needed so the photo file's real pixels can be decoded.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void aQrPhotoFromTheAlbumIsFramedAndOpensItsGoods() throws Exception {
		MipcaActivityCapture capture = openScanner(toMain("token-buyer", "1"));
		capture.findViewById(R.id.capture_btn_album).performClick();
		Intent pick = Screens.nextIntent();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// The file is deleted when the JVM exits.
		File photo = File.createTempFile("code", ".png");
		photo.deleteOnExit();
		ImageIO.write(image(code(GOODS_104)), "png", photo);
		// Delivers the picked photo as the result of the album pick.
		shadowOf(capture).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));

		// The photo is not decoded yet; the capture screen first asks SelecteQRActivity to frame
		// it, passing the path in "photo_path".
		Intent frameIt = Screens.nextIntent();
		assertEquals(photo.getPath(), frameIt.getStringExtra("photo_path"));
		SelecteQRActivity select = Screens.start(SelecteQRActivity.class, frameIt);
		MaskFrameLayout mask = (MaskFrameLayout) select.findViewById(R.id.mask_frame_layout);
		assertNotNull(((ImageView) mask.getChildAt(0)).getDrawable());
		View title = select.findViewById(R.id.activity_select_qr_titlebar);
		assertEquals(View.VISIBLE, title.getVisibility());
		// Each tap on the mask toggles the title bar, and once shown it hides itself again after
		// 3000 ms of idle time.
		tap(mask);
		assertEquals(View.GONE, title.getVisibility());
		tap(mask);
		assertEquals(View.VISIBLE, title.getVisibility());
		Screens.idleFor(3000);
		assertEquals(View.GONE, title.getVisibility());

		select.findViewById(R.id.new_titlebar_right_click).performClick();
		assertTrue(select.isFinishing());
		// The select screen's result is handed to the capture screen by hand, since the two
		// screens were started separately in this test.
		shadowOf(capture).receiveResult(frameIt, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
		assertOpensGoods("104", "501");
		Wait.until(() -> find("scanhistory", "owner", "1", "goodsid", "104") != null);
	}

	private static void tap(View view) {
		// A down and an up at the same point, 10 ms apart, make one tap.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 100, 100, 0));
	}

	private static BufferedImage image(BitMatrix code) {
		BufferedImage image = new BufferedImage(code.getWidth(), code.getHeight(), BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < code.getWidth(); x++) {
			for (int y = 0; y < code.getHeight(); y++) {
				// Set cells become black and empty cells white, in an RGB image of the same size
				// as the matrix.
				image.setRGB(x, y, code.get(x, y) ? 0x000000 : 0xffffff);
			}
		}
		return image;
	}

	private static String text(View row, int id) {
		// Reads a child's text by id within one list row rather than within the whole screen.
		return ((TextView) row.findViewById(id)).getText().toString();
	}
}
