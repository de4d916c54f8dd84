/*
 * Scans codes from camera frames or from a picked photo and acts on the first decoded text.
 * CameraStandIn.open in onResume starts frame delivery to onFrame, where each frame is shown and
 * decoded with one shared MultiFormatReader. The first success sets hasResult, releases the camera
 * and calls handleResult. The photo path goes through two activity results: the gallery pick gives
 * a file path, SelecteQRActivity is opened with it, and its OK result decodes the photo at a
 * reduced size. Once hasResult is set, frames, later results and camera reopening are all ignored.
 */
package com.mileza.zxing;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.umeng.analytics.MobclickAgent;
import com.mileza.R;
import com.mileza.fragment.NewTitleBar;
import com.mileza.ui.BaseActivity;
import com.mileza.ui.ScanHistoryActivity;
import com.mileza.ui.SelecteQRActivity;
import com.mileza.ui.WebActivity;
import com.mileza.utils.SharePerferenceHelper;
import com.mileza.utils.WebJumpUtil;
import com.mileza.utils.WebUtil;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

import standin.camera.CameraStandIn;

/**
 * 扫一扫：相机预览的每一帧交给onFrame解码，解出二维码/条码后，
 * 店铺或商品链接打开对应界面，其他网址用网页打开，普通文字显示在界面上；
 * 扫到的码记入扫描历史。也可以从相册选一张二维码图片（在SelecteQRActivity里对准）来识别
 */
public class MipcaActivityCapture extends BaseActivity implements CameraStandIn.FrameListener {

	private NewTitleBar titleBar;
	private ImageView iv_frame;
	private TextView tv_result;
	/**
	 * File path of the picked photo, kept between the gallery result and the SelecteQRActivity
	 * result, where it is decoded.
	 */
	private String photoPath;

	/**
	 * Request codes of the two-step photo flow: gallery pick first, then SelecteQRActivity.
	 */
	private static final int REQUEST_PHOTO = 1;
	private static final int REQUEST_FRAME = 2;

	/**
	 * Configured once in onCreate and reused; decode resets it after every attempt.
	 */
	private MultiFormatReader reader;
	/** 已解出结果后不再处理后续的帧 */
	private boolean hasResult = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_capture);

		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		// TRY_HARDER spends more time per image for better recognition, and the character set hint
		// decodes byte content as UTF-8.
		hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
		hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
		reader = new MultiFormatReader();
		reader.setHints(hints);

		titleBar = (NewTitleBar) findViewById(R.id.capture_titlebar);
		titleBar.setLeftImage(R.drawable.btn_back, View.VISIBLE);
		titleBar.setLeftText("", View.GONE);
		titleBar.setCenterText("扫一扫", View.VISIBLE);
		titleBar.setCenterImage(R.drawable.tab_arrow_down, 30, 15, View.GONE);
		titleBar.setRightText("", View.GONE);
		titleBar.setRightImage(0, View.GONE);
		titleBar.bindLeftOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		iv_frame = (ImageView) findViewById(R.id.capture_iv_frame);
		tv_result = (TextView) findViewById(R.id.capture_tv_result);
		findViewById(R.id.capture_btn_album).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_PICK);
				intent.setType("image/*");
				startActivityForResult(intent, REQUEST_PHOTO);
			}
		});
		findViewById(R.id.capture_btn_history).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(MipcaActivityCapture.this, ScanHistoryActivity.class));
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled pickers and any result arriving after a code was found are ignored.
		if (resultCode != RESULT_OK || hasResult) {
			return;
		}
		if (requestCode == REQUEST_PHOTO && data != null && data.getData() != null) {
			// 选好的图片在SelecteQRActivity里对准二维码
			photoPath = getPath(data.getData());
			Intent intent = new Intent(this, SelecteQRActivity.class);
			intent.putExtra("photo_path", photoPath);
			startActivityForResult(intent, REQUEST_FRAME);
		} else if (requestCode == REQUEST_FRAME) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// The first decode reads only the size, so the sample size can be chosen before any
			// pixels are loaded.
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(photoPath, options);
			options.inJustDecodeBounds = false;
			// Integer division picks the downsampling factor: a 4000x3000 photo gives 3, and an
			// image up to 2047 px on its longer side loads at full size.
			options.inSampleSize = Math.max(1, Math.max(options.outWidth, options.outHeight) / 1024);
			Bitmap photo = BitmapFactory.decodeFile(photoPath, options);
			String text = photo == null ? null : decode(photo);
			if (text != null) {
				hasResult = true;
				handleResult(text);
			} else {
				// Both a photo without a code and a file that cannot be read end here, and the
				// user can pick again.
				tv_result.setText("没有识别到二维码");
				tv_result.setVisibility(View.VISIBLE);
			}
		}
	}

	private String getPath(Uri uri) {
		// file URIs already hold the path; other URIs are looked up in the media store's DATA
		// column, which gives null when the query fails or finds no row.
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		String path = null;
		Cursor cursor = getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				path = cursor.getString(0);
			}
			cursor.close();
		}
		return path;
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// The camera stays closed after a result, so coming back to this screen does not restart
		// scanning.
		if (!hasResult) {
			CameraStandIn.open(this);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		// Released on every pause; onResume reopens it while no result has been found.
		CameraStandIn.release(this);
	}

	/**
	 * 相机预览的一帧：显示出来并尝试解码
	 */
	@Override
	public void onFrame(Bitmap frame) {
		if (hasResult || frame == null) {
			return;
		}
		// Each frame is displayed before decoding, so the preview shows what is being decoded.
		iv_frame.setImageBitmap(frame);
		String text = decode(frame);
		if (text != null) {
			hasResult = true;
			CameraStandIn.release(this);
			handleResult(text);
		}
	}

	/** 用zxing解码一帧，没有码时返回null */
	private String decode(Bitmap frame) {
		int width = frame.getWidth();
		int height = frame.getHeight();
		// Copies the ARGB pixels, width * height entries, into an int array for
		// RGBLuminanceSource.
		int[] pixels = new int[width * height];
		frame.getPixels(pixels, 0, width, 0, 0, width, height);
		BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(
				new RGBLuminanceSource(width, height, pixels)));
		try {
			// decodeWithState uses the hints set in onCreate instead of passing them each time.
			Result result = reader.decodeWithState(bitmap);
			return result.getText();
		} catch (ReaderException e) {
			// ReaderException covers no code found as well as checksum and format errors; all of
			// them count as no result.
			return null;
		} finally {
			// Reset in finally so that state from this attempt never affects the next one.
			reader.reset();
		}
	}

	private void handleResult(String text) {
		// 记入扫描历史
		Map<String, String> params = new HashMap<String, String>();
		params.put("appid", SharePerferenceHelper.getAppId());
		params.put("token", SharePerferenceHelper.getToken());
		params.put("code", text);
		// No callback is given, so the outcome of this history request is not handled here.
		WebUtil.sendRequest(WebUtil.toUrl("addscanhistory", "myrichscan.php", params), null);

		Intent data = new Intent();
		data.putExtra("result", text);
		// The decoded text is also returned to the caller in the result extra, whichever branch
		// follows.
		setResult(RESULT_OK, data);

		// 店铺、商品等本应用的链接
		if (WebJumpUtil.jump(this, null, null, text)) {
			finish();
			return;
		}
		// The scheme check ignores case and surrounding spaces; the trimmed text is the URL that
		// gets opened.
		String lower = text.trim().toLowerCase();
		if (lower.startsWith("http://") || lower.startsWith("https://")) {
			Intent intent = new Intent(this, WebActivity.class);
			intent.putExtra("url", text.trim());
			startActivity(intent);
			finish();
			return;
		}
		// Any other text stays on screen, and the camera remains closed because hasResult is set.
		tv_result.setText(text);
		tv_result.setVisibility(View.VISIBLE);
	}
}
