/*
 * Shows a QR code and the text of a link built from the stored shop id, with a button that copies
 * the link to the clipboard. The link is computed once in initView and captured by the copy
 * listener. The title bar shows only a back arrow, which finishes the activity. Umeng session
 * tracking brackets each resume and pause.
 */
package com.mileza.ui;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.mileza.R;
import com.mileza.fragment.NewTitleBar;
import com.mileza.utils.QRTools;
import com.mileza.utils.SharePerferenceHelper;
import com.mileza.utils.Tools;
import com.mileza.utils.WebUtil;

public class QROfMyShopActivity extends BaseActivity {

	private NewTitleBar titleBar;
	private ImageView iv_qr;
	private TextView tv_qr_link;
	private Button btn_qr_copy_link;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myshop_qr);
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
		titleBar = (NewTitleBar) findViewById(R.id.myshop_qr_titlebar);
		titleBar.setLeftImage(R.drawable.btn_back, View.VISIBLE);
		titleBar.setLeftText("", View.GONE);
		titleBar.setCenterText("店铺二维码", View.VISIBLE);
		titleBar.setCenterImage(R.drawable.tab_arrow_down, 30, 15, View.GONE);
		titleBar.setRightText("", View.GONE);
		titleBar.setRightImage(R.drawable.yulan_icon_2, View.GONE);
		titleBar.bindLeftOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		iv_qr = (ImageView) findViewById(R.id.myshop_qr_iv_qr);
		tv_qr_link = (TextView) findViewById(R.id.myshop_qr_tv_link);
		btn_qr_copy_link = (Button) findViewById(R.id.myshop_qr_btn_copy_link);
		// Built once from the stored shop id and shared by the QR image, the link label and the
		// copy button, so all three always show the same link.
		final String qr_link = WebUtil.toUrlForQR(String.valueOf(SharePerferenceHelper.getShopId()));
		createQRImage(qr_link);
		tv_qr_link.setText(qr_link);
		btn_qr_copy_link.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				copyLink(qr_link);
			}
		});
	}


	/**
	 * Renders qrText as a 100 by 100 bitmap. When QRTools returns null, the ImageView keeps
	 * whatever it already shows.
	 */
	private void createQRImage(String qrText) {
		Bitmap bitmap = QRTools.createQRImage(qrText, 100, 100);
		if (bitmap != null) {
			iv_qr.setImageBitmap(bitmap);
		}
	}

	/**
	 * Uses the older android.text.ClipboardManager, hence the suppression. setText replaces the
	 * clipboard contents with the link before the toast confirms it.
	 */
	@SuppressWarnings({ "deprecation" })
	public void copyLink(String qr_link) {
		ClipboardManager cmb = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
		cmb.setText(qr_link);
		Tools.toastShow("链接地址已复制到剪切板");
	}

}
