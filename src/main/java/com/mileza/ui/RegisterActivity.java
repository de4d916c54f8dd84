/*
 * First step of phone-number registration: collects a mobile number, asks the server to send a
 * registration SMS, and on success opens YanzhengActivity with the number and the returned code.
 * openId, unionId and the target page are read once in onCreate from the launching intent and
 * passed forward unchanged, so the flow that started registration can continue after verification.
 * The view setup runs in onResume, so the title bar and listeners are rebound each time the screen
 * returns to the foreground. A separate button opens TiaoKuanActivity.
 */
package com.mileza.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.analytics.MobclickAgent;
import com.mileza.R;
import com.mileza.fragment.LoadingDialog;
import com.mileza.fragment.TitleBar;
import com.mileza.utils.Tools;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends BaseActivity {
	private TitleBar register_titlebar;
	private EditText tel_phone_num;
	private Handler handler;
	private String openId = null;
	private String unionId = "";
	/**
	 * Values for the "to_witch_page" extra; to_no_page is also the default when the extra is
	 * absent.
	 */
	public static int to_no_page = -1;
	public static int to_main_page = 0;
	private int to_page = to_no_page;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register);
		// openId stays null when the extra is absent, and that null later decides whether the
		// third-party ids are forwarded.
		openId = getIntent().getStringExtra("openId");
		unionId = getIntent().getStringExtra("unionId");
		to_page = getIntent().getIntExtra("to_witch_page", to_no_page);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		initView();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	private void initView() {
		register_titlebar = (TitleBar) findViewById(R.id.register_titlebar);
		register_titlebar.setEditVisibility(View.GONE);
		register_titlebar.setLeftVisibity(View.VISIBLE, R.drawable.btn_back);
		register_titlebar.setRightVisibity(View.GONE, R.drawable.ic_launcher);
		register_titlebar.setTextVisibility("注册", View.VISIBLE);
		register_titlebar.bindLeftOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		tel_phone_num = (EditText) findViewById(R.id.tel_phone_num);
		Button btn_send_yanzheng = (Button) findViewById(R.id.btn_send_yanzheng);
		Button tiaokuan = (Button) findViewById(R.id.tiaokuan);
		tiaokuan.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(RegisterActivity.this, TiaoKuanActivity.class);
				startActivity(intent);
			}
		});
		btn_send_yanzheng.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only empty input or input shorter than 11 characters is rejected; for example
				// "1380013800" (10 characters) fails, while any 11 or more characters, digits or
				// not, go to the server.
				if (TextUtils.isEmpty(tel_phone_num.getText().toString())) {
					Tools.toastShow("请输入手机号");
					return;
				} else if (tel_phone_num.getText().toString().length() < 11) {
					Tools.toastShow("您输入的手机号格式不正确，请检查");
					return;
				}
				// Both request callbacks hide this dialog, so every outcome of the request clears
				// it.
				LoadingDialog.showLoadingDialog(RegisterActivity.this);
				String addCartUrl = "http://wapapp.shop.example/mobile/index.php?act=login&op=send_register_sms";
				HttpUtils httpUtils = new HttpUtils();
				RequestParams params = new RequestParams();
				params.addQueryStringParameter("mobile", tel_phone_num
						.getText().toString());
				params.addQueryStringParameter("client", "appwap1");
				httpUtils.send(HttpRequest.HttpMethod.POST, addCartUrl, params,
						new RequestCallBack<String>() {
							@Override
							public void onFailure(HttpException e, String s) {
								LoadingDialog.hideLoadingDialog();
								Tools.toastShow("服务端请求失败");
							}

							@Override
							public void onSuccess(ResponseInfo<String> responseInfo) {
								LoadingDialog.hideLoadingDialog();
								String sms_code = null;
								String error = null;
								JSONObject json_datas = null;
								try {
									// The expected reply is an object whose "datas" object holds
									// either "code" or "error"; sms_code stays null when "code" is
									// missing.
									json_datas = new JSONObject(responseInfo.result)
											.getJSONObject("datas");
									sms_code = json_datas.getString("code");
								} catch (JSONException e) {
									e.printStackTrace();
								}

								if (sms_code == null) {
									try {
										error = json_datas.getString("error");
									} catch (Exception e) {
										e.printStackTrace();
									}
								}

								// An error text of "null" is not shown but still blocks
								// navigation; a missing or empty error leads on to
								// YanzhengActivity.
								if (error != null && error.length() > 0) {
									if (!error.equals("null")) {
										Tools.toastShow(error);
									}
								} else {
									Intent intent = new Intent();
									intent.setClass(RegisterActivity.this,
											YanzhengActivity.class);
									intent.putExtra("tel_mobile",
											tel_phone_num.getText().toString());
									intent.putExtra("code", sms_code);
									intent.putExtra("to_witch_page", to_page);
									// unionId is forwarded only together with openId, even though
									// each is read from the intent independently.
									if (openId != null) {
										intent.putExtra("openId", openId);
										intent.putExtra("unionId", unionId);
									}
									startActivity(intent);
								}
							}
						});
			}
		});

	}
}
