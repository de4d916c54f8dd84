/*
 * Lets the user set or remove the main image of one shelf goods item passed in the intent. The
 * screen switches between an upload state and a delete state, driven by hasImage. In the upload
 * state the button opens SelectActivity to pick a picture; in the delete state it sends a remove
 * request, and the title bar's right text offers a re-upload. The picked file path comes back in
 * onActivityResult and is uploaded with the goods id. Both the back icon and the back key leave
 * through goBack, which returns the new image URL, the list position and whether anything changed,
 * so the caller can update its row.
 */
package com.mileza.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.umeng.analytics.MobclickAgent;
import com.mileza.R;
import com.mileza.fragment.LoadingDialog;
import com.mileza.fragment.NewTitleBar;
import com.mileza.module.ShelfManageGoodsList;
import com.mileza.utils.FileImageUpload;
import com.mileza.utils.IWebCallback;
import com.mileza.utils.SharePerferenceHelper;
import com.mileza.utils.Tools;
import com.mileza.utils.WebUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadGoodsImageActivity extends BaseActivity {

	private Button btn_upload;
	private TextView tv_name;
	private ImageView iv_pic;
	private NewTitleBar titlebar;
	/**
	 * Request code for the SelectActivity picker, checked in onActivityResult.
	 */
	private final int REQUEST_CODE_1 = 0;
	private String goodsId = "";
	private String goodsName = "";
	private boolean hasImage = false;
	private int position = 0;
	/**
	 * Set after a delete or a successful upload and returned to the caller, telling it whether the
	 * item changed.
	 */
	private boolean isRefresh = false;

	/**
	 * Holds the URL from the last successful upload; it is empty otherwise, including after a
	 * delete.
	 */
	private String imageUrl = "";

	private Handler handler = new Handler();

	private ShelfManageGoodsList mShelfManageGoodsList;

	private BitmapUtils bitmapUtils;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.upload_goodimage);

		hasImage = getIntent().getBooleanExtra("hasimage", false);
		position = getIntent().getIntExtra("position", 0);

		// The shelfmanagegood extra is required, since its id and name are read at once.
		mShelfManageGoodsList = (ShelfManageGoodsList) getIntent()
				.getSerializableExtra("shelfmanagegood");
		goodsId = mShelfManageGoodsList.getId();
		goodsName = mShelfManageGoodsList.getGoods_name();
		bitmapUtils = new BitmapUtils(this);

		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	private void initView() {
		titlebar = (NewTitleBar) findViewById(R.id.upload_goodimage_titlebar);
		titlebar.setCenterText("商品主图设置", View.VISIBLE);
		titlebar.setCenterImage(R.drawable.ic_launcher, 1, 1, View.GONE);
		titlebar.setLeftText("", View.GONE);
		titlebar.setLeftImage(R.drawable.btn_back, View.VISIBLE);
		titlebar.setRightImage(R.drawable.ic_launcher, View.GONE);
		titlebar.setRightText("", View.GONE);
		titlebar.bindLeftOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goBack();
			}
		});
		titlebar.bindRightOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showUploadDialog();
			}
		});

		btn_upload = (Button) findViewById(R.id.upload_goodimage_btn_upload);
		tv_name = (TextView) findViewById(R.id.upload_goodimage_tv_name);
		iv_pic = (ImageView) findViewById(R.id.upload_goodimage_iv_pic);

		if (!hasImage) {
			tv_name.setText("上传一张自己的商品主图");
			updateView("上传", View.GONE, View.GONE);
		} else {
			bitmapUtils.display(iv_pic, mShelfManageGoodsList.getImage());
			tv_name.setText(goodsName);
			updateView("删除", View.VISIBLE, View.VISIBLE);
			titlebar.setRightText("重新上传", View.VISIBLE);
		}

		btn_upload.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!hasImage) {
					showUploadDialog();
				} else {
					deleteGoodsImage(goodsId);
				}
			}
		});
	}

	/**
	 * pic sets the picture's visibility and visibleRight the re-upload text's, so ("上传", GONE,
	 * GONE) gives the empty upload state and ("删除", VISIBLE, VISIBLE) the delete state.
	 */
	private void updateView(String btnText, int pic, int visibleRight) {
		iv_pic.setVisibility(pic);
		btn_upload.setText(btnText);
		titlebar.setRightText("重新上传", visibleRight);
	}

	private void showUploadDialog() {
		Intent intent = new Intent(this, SelectActivity.class);
		startActivityForResult(intent, REQUEST_CODE_1);
	}

	private void goBack() {
		Intent data = new Intent();
		// goBack always reports RESULT_OK, so the caller must read isrefresh, not the result code,
		// to learn whether anything changed.
		data.putExtra("imageurl", imageUrl);
		data.putExtra("position", position);
		data.putExtra("isrefresh", isRefresh);
		setResult(Activity.RESULT_OK, data);
		finish();
	}

	@Override
	public void onBackPressed() {
		goBack();
	}

	/**
	 * 删除商品主图
	 * 
	 * @param goodsId
	 */
	private void deleteGoodsImage(String goodsId) {
		LoadingDialog.showLoadingDialog(this);
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", SharePerferenceHelper.getToken());
		params.put("goodsid", goodsId);
		String url = WebUtil.toUrl(WebUtil.SHELVE_MANAGE_REMOVESHOPGOODSIAMGE,
				WebUtil.SHELVE_MANAGE_MODULE, params);
		WebUtil.sendRequest(url, null, new IWebCallback() {

			@Override
			public void webCallback(String jsonString) {
				LoadingDialog.hideLoadingDialog();
				// On this path the screen returns to the upload state and the item is marked as
				// changed for the caller.
				imageUrl = "";
				hasImage = false;
				isRefresh = true;
				updateView("上传", View.GONE, View.GONE);
				Tools.toastShow("删除成功");
			}
		}, new IWebCallback() {

			@Override
			public void webCallback(String jsonString) {
				LoadingDialog.hideLoadingDialog();
			}
		});
	}

	/**
	 * Uploads the image file returned by SelectActivity
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a RESULT_OK result from the picker triggers an upload; a cancelled pick leaves the
		// screen as it was.
		if (requestCode == REQUEST_CODE_1 && resultCode == Activity.RESULT_OK) {
			LoadingDialog.showLoadingDialog(this);
			// The picker returns the chosen file's path in the outfilepath extra.
			String uploadPath = data.getStringExtra("outfilepath");

			Map<String, String> map = new HashMap<String, String>();
			map.put("token", SharePerferenceHelper.getToken());
			map.put("goodsid", goodsId);
			String url = WebUtil.toUrl("uploadshopgoodsimage",
					WebUtil.SHELVE_MANAGE_MODULE, map);

			FileImageUpload.uploadFile(new File(uploadPath), url,
					new IWebCallback() {

						@Override
						public void webCallback(String jsonString) {
							LoadingDialog.hideLoadingDialog();
							// The callback gets the literal string failed when the upload fails.
							// Otherwise the body is JSON with a success flag, the new image URL
							// and an error message.
							if (jsonString.equals("failed")) {
								Tools.toastShow("上传失败");
							} else {
								try {
									JSONObject obj = new JSONObject(jsonString);
									boolean success = obj
											.optBoolean("success");
									if (success) {
										// On success the new URL is kept for goBack and shown at
										// once in the picture view.
										imageUrl = obj.optString("image");
										hasImage = true;
										isRefresh = true;
										updateView("删除", View.VISIBLE,
												View.VISIBLE);
										bitmapUtils.display(iv_pic, imageUrl);
										Tools.toastShow("上传成功");
									} else {
										String message = obj
												.optString("message");
										Tools.toastShow(message);
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}
					});
		}
	}

}
