/*
 * Image picker screen: the camera button checks the camera permission and then starts a capture,
 * the gallery button starts a pick, and either answer is written to a new JPEG file in the app's
 * cache directory. onActivityResult turns the returned bitmap or content URI into that file and
 * returns its absolute path; any failure shows a toast and keeps the screen open so the user can
 * try again.
 */
package com.mileza.ui;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;

import com.mileza.R;
import com.mileza.utils.Tools;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 选择图片：拍照或从相册选择，选中的图片存为缓存目录下的文件，
 * 以 RESULT_OK 返回，文件路径在 extra "outfilepath" 中
 */
public class SelectActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Same key NewMyInfoActivity reads the file path from.
	 */
	private static final String OUT_FILE_PATH = "outfilepath";

	private static final int REQUEST_CODE_CAMERA = 1;
	private static final int REQUEST_CODE_GALLERY = 2;
	private static final int REQUEST_CODE_CAMERA_PERMISSION = 3;

	private Button btn_camera;
	private Button btn_gallery;
	private Button btn_cancel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select);
		btn_camera = (Button) findViewById(R.id.select_btn_camera);
		btn_gallery = (Button) findViewById(R.id.select_btn_gallery);
		btn_cancel = (Button) findViewById(R.id.select_btn_cancel);
		btn_camera.setOnClickListener(this);
		btn_gallery.setOnClickListener(this);
		btn_cancel.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.select_btn_camera:
			// 6.0以上拍照需要先取得相机权限
			if (Build.VERSION.SDK_INT >= 23
					&& checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
				requestPermissions(new String[] { Manifest.permission.CAMERA },
						REQUEST_CODE_CAMERA_PERMISSION);
			} else {
				takePhoto();
			}
			break;
		case R.id.select_btn_gallery:
			Intent pick = new Intent(Intent.ACTION_PICK,
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			startForImage(pick, REQUEST_CODE_GALLERY);
			break;
		case R.id.select_btn_cancel:
			setResult(RESULT_CANCELED);
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode == REQUEST_CODE_CAMERA_PERMISSION) {
			// grantResults can be empty when the request is interrupted, so its length is checked
			// before the first entry is read.
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				takePhoto();
			} else {
				Tools.toastShow("没有相机权限");
			}
		}
	}

	/** 拍照：相机以extra "data"返回照片 */
	private void takePhoto() {
		startForImage(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CODE_CAMERA);
	}

	private void startForImage(Intent intent, int requestCode) {
		// Without an app to handle the intent a toast is shown and the screen stays open.
		try {
			startActivityForResult(intent, requestCode);
		} catch (ActivityNotFoundException e) {
			Tools.toastShow("没有可用的应用");
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled camera or gallery leaves this screen open for another choice.
		if (resultCode != Activity.RESULT_OK || data == null) {
			return;
		}
		File file = null;
		if (requestCode == REQUEST_CODE_CAMERA) {
			Bundle extras = data.getExtras();
			// The camera answer's extras may be missing, and anything other than a Bitmap under
			// "data" yields no file.
			Object photo = extras == null ? null : extras.get("data");
			if (photo instanceof Bitmap) {
				file = saveBitmap((Bitmap) photo);
			}
		} else if (requestCode == REQUEST_CODE_GALLERY) {
			if (data.getData() != null) {
				file = copyToCache(data.getData());
			}
		} else {
			return;
		}
		if (file == null) {
			Tools.toastShow("获取图片失败");
			return;
		}
		Intent intent = new Intent();
		intent.putExtra(OUT_FILE_PATH, file.getAbsolutePath());
		setResult(RESULT_OK, intent);
		finish();
	}

	/** 缓存目录下的新图片文件 */
	private File newImageFile() {
		// The timestamp gives each pick its own name; these files are not deleted here.
		return new File(getCacheDir(), "select_" + System.currentTimeMillis() + ".jpg");
	}

	private File saveBitmap(Bitmap bitmap) {
		File file = newImageFile();
		OutputStream out = null;
		try {
			out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			return file;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			close(out);
		}
	}

	/** 把相册图片（content://）复制到缓存目录 */
	private File copyToCache(Uri uri) {
		File file = newImageFile();
		InputStream in = null;
		OutputStream out = null;
		try {
			in = getContentResolver().openInputStream(uri);
			// openInputStream can return null, which is treated as a failed copy.
			if (in == null) {
				return null;
			}
			out = new FileOutputStream(file);
			// Copies in 8 KB chunks until read returns -1 at the end of the stream.
			byte[] buffer = new byte[8192];
			int count;
			while ((count = in.read(buffer)) != -1) {
				out.write(buffer, 0, count);
			}
			return file;
		} catch (Exception e) {
			e.printStackTrace();
			// Removes the partly written file so a failed copy leaves nothing behind.
			file.delete();
			return null;
		} finally {
			close(in);
			close(out);
		}
	}

	/**
	 * Closes quietly: a close failure is only logged, so it can't replace the value already
	 * returned from the try block.
	 */
	private void close(java.io.Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
