/*
 * Shows one decoration theme that the caller passes in (title, description and a preview image
 * URL) and lets the user make it the active theme. When the isusing extra is false, the button
 * sends a FITMENT_USE request with the token and theme id. A success reply flips isusing and greys
 * the button. The screen can be left by the back key or the title-bar arrow, and both paths check
 * isusing to decide whether RESULT_OK carries the id back under Return_Data_Key.
 */
package com.mileza.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.umeng.analytics.MobclickAgent;
import com.mileza.R;
import com.mileza.fragment.TitleBar;
import com.mileza.utils.IWebCallback;
import com.mileza.utils.SharePerferenceHelper;
import com.mileza.utils.Tools;
import com.mileza.utils.WebUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PreViewActivity extends BaseActivity {
	/**
	 * Extra key under which the theme id goes back to the caller. It is only set when the theme is
	 * in use at exit.
	 */
	public static String Return_Data_Key = "Return_Data_Key";
	BitmapUtils bitmapUtils;

	String description;
	String title;
	String preview;
	String img;
	String id;
	TextView tv_description, tv_title;
	ImageView iv_preview;
	Button btn_use;
	/**
	 * Starts from the caller's isusing extra and becomes true after a successful use request. Both
	 * exit paths read it to decide whether to return a result.
	 */
	boolean isusing;
	private TitleBar titleBar_shopfit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.preview);

		Intent intent = getIntent();
		id = intent.getStringExtra("id");
		title = intent.getStringExtra("title");
		description = intent.getStringExtra("desc");
		preview = intent.getStringExtra("preview");
		img = intent.getStringExtra("img");
		isusing = intent.getBooleanExtra("isusing", false);
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Umeng session tracking is paired: onResume here and onPause below.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	public void initView() {

		bitmapUtils = new BitmapUtils(this);

		tv_description = (TextView) findViewById(R.id.fitment_preview_description);
		tv_title = (TextView) findViewById(R.id.fitment_preview_title);
		btn_use = (Button) findViewById(R.id.fitment_preview_use);
		iv_preview = (ImageView) findViewById(R.id.fitment_preview_preview);
		titleBar_shopfit = (TitleBar) findViewById(R.id.shop_fit_titlebar);
		titleBar_shopfit.setEditVisibility(View.GONE);
		titleBar_shopfit.setRightVisibity(View.GONE, R.drawable.ic_launcher);
		titleBar_shopfit.setLeftVisibity(View.VISIBLE, R.drawable.btn_back);
		titleBar_shopfit.setTextVisibility("预览", View.VISIBLE);
		// Uses the same result rule as onBackPressed, so the arrow and the hardware back key hand
		// the caller the same data.
		titleBar_shopfit.bindLeftOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (isusing) {
					Intent intent = new Intent();
					intent.putExtra(Return_Data_Key, id);
					setResult(RESULT_OK, intent);
				}
				finish();
			}
		});
		tv_description.setText(description);
		tv_title.setText(title);
		bitmapUtils.display(iv_preview, preview);
		// An in-use theme gets a grey label and no click listener, so tapping the button sends
		// nothing.
		if (isusing) {
			btn_use.setText("使用中");
			btn_use.setTextColor(getResources().getColor(R.color.little_gray));
		} else {
			btn_use.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					useFitment();
				}
			});
		}
	}

	/**
	 * Sets RESULT_OK with the id before finish only when the theme is in use. Otherwise the caller
	 * gets the activity's default canceled result.
	 */
	public void onBackPressed() {
		if (isusing) {

			Intent intent = new Intent();
			intent.putExtra(Return_Data_Key, id);
			setResult(RESULT_OK, intent);
		}
		finish();
	}

	/**
	 * 使用当前预览的装修主题
	 * */
	void useFitment() {
		Map<String, String> params = new HashMap<String, String>();
		String token = SharePerferenceHelper.getToken();
		params.put("token", token);
		params.put("decorateid", "" + id);
		String url = WebUtil.toUrl(WebUtil.FITMENT_USE, WebUtil.DECORATE_MODULE, params);
		Log.e("预览页使用主题url", "----------------------" + WebUtil.FITMENT_USE + " decorateid=" + id);
		WebUtil.sendRequest(url, new IWebCallback() {

			@Override
			public void webCallback(String jsonString) {

				try {
					JSONObject object = new JSONObject(jsonString);
					// getBoolean throws JSONException when success is absent, so such a reply
					// lands in the catch and leaves the button unchanged.
					boolean success = object.getBoolean("success");
					if (success) {
						// Setting isusing here means that leaving the screen afterwards returns
						// the id to the caller, even though the screen opened with isusing false.
						isusing = true;
						btn_use.setText("使用中");
						btn_use.setTextColor(getResources().getColor(R.color.little_gray));
					} else {
						Tools.toastShow(object.getString("message"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		});
	}

}
