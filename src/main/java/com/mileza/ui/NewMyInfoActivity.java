/*
 * Profile screen showing avatar, nickname and phone, with entries to edit each, change the
 * password or log out. requestData fills the fields nickname, mobile and hasPassword from the
 * server, and showInfo is the one place they are written to the screen. Edits happen in child
 * activities started for a result; onActivityResult updates the fields from their answers and
 * calls showInfo again, while a new avatar goes through SelectActivity and then uploadHead, which
 * also sets this screen's own result.
 */
package com.mileza.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.umeng.analytics.MobclickAgent;
import com.mileza.R;
import com.mileza.fragment.LoadingDialog;
import com.mileza.fragment.NewTitleBar;
import com.mileza.module.NewMyinfo;
import com.mileza.utils.FastjsonTools;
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

/**
 * 我的资料：头像、昵称、手机号、修改密码和退出登录。
 * 换了头像时以 RESULT_OK 返回，新头像地址在 extra "headUrl" 中
 */
public class NewMyInfoActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Request codes for the three child screens whose answers onActivityResult handles; the
	 * password screen is opened without one.
	 */
	private static final int REQUEST_CODE_HEAD = 1;
	private static final int REQUEST_CODE_NICKNAME = 2;
	private static final int REQUEST_CODE_PHONE = 3;

	private NewTitleBar titleBar;
	private RelativeLayout rl_head;
	private ImageView iv_head;
	private RelativeLayout rl_nickname;
	private TextView tv_nickname;
	private RelativeLayout rl_phone;
	private TextView tv_phone;
	private RelativeLayout rl_password;
	private Button btn_logout;

	private BitmapUtils bitmapUtils;
	/**
	 * Local copies of the profile, kept so answers from child screens can update the view without
	 * another request; hasPassword stays true until the server answer arrives.
	 */
	private String nickname = "";
	private String mobile = "";
	private boolean hasPassword = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_my_info);
		// Created before requestData, whose success callback uses it to load the avatar.
		bitmapUtils = new BitmapUtils(this);
		initView();
		requestData();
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
		titleBar = (NewTitleBar) findViewById(R.id.new_my_info_titlebar);
		titleBar.setLeftImage(R.drawable.btn_back, View.VISIBLE);
		titleBar.setLeftText("", View.GONE);
		titleBar.setCenterText("我的资料", View.VISIBLE);
		titleBar.setCenterImage(R.drawable.tab_arrow_down, 30, 15, View.GONE);
		titleBar.setRightText("", View.GONE);
		titleBar.setRightImage(0, View.GONE);
		titleBar.bindLeftOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		rl_head = (RelativeLayout) findViewById(R.id.new_my_info_rl_head);
		iv_head = (ImageView) findViewById(R.id.new_my_info_iv_head);
		rl_nickname = (RelativeLayout) findViewById(R.id.new_my_info_rl_nickname);
		tv_nickname = (TextView) findViewById(R.id.new_my_info_tv_nickname);
		rl_phone = (RelativeLayout) findViewById(R.id.new_my_info_rl_phone);
		tv_phone = (TextView) findViewById(R.id.new_my_info_tv_phone);
		rl_password = (RelativeLayout) findViewById(R.id.new_my_info_rl_password);
		btn_logout = (Button) findViewById(R.id.new_my_info_btn_logout);

		rl_head.setOnClickListener(this);
		rl_nickname.setOnClickListener(this);
		rl_phone.setOnClickListener(this);
		rl_password.setOnClickListener(this);
		btn_logout.setOnClickListener(this);
	}

	/** 取个人资料，与“我的”界面用同一个接口 */
	private void requestData() {
		LoadingDialog.showLoadingDialog(this);
		Map<String, String> map = new HashMap<String, String>();
		map.put("token", SharePerferenceHelper.getToken());
		String url = WebUtil.toUrl("myinfo", WebUtil.MESSAGE_BOX_MODULE, map);
		WebUtil.sendRequest(url, null, new IWebCallback() {
			@Override
			public void webCallback(String jsonString) {
				LoadingDialog.hideLoadingDialog();
				// On a failed or unsuccessful answer only the loading dialog is hidden and the
				// fields keep their defaults.
				if (WebUtil.isSuccessCallback(jsonString)) {
					NewMyinfo myinfo = FastjsonTools.toJsonObj(jsonString, NewMyinfo.class);
					if (!TextUtils.isEmpty(myinfo.getHeadimage())) {
						bitmapUtils.display(iv_head, myinfo.getHeadimage());
					}
					// Null strings become empty so showInfo and the phone check in onClick treat
					// missing values as empty.
					nickname = myinfo.getNickname() == null ? "" : myinfo.getNickname();
					mobile = myinfo.getMobile() == null ? "" : myinfo.getMobile();
					hasPassword = myinfo.isHaspassword();
					showInfo();
				}
			}
		}, new IWebCallback() {
			@Override
			public void webCallback(String jsonString) {
				LoadingDialog.hideLoadingDialog();
			}
		});
	}

	private void showInfo() {
		tv_nickname.setText(nickname);
		tv_phone.setText(TextUtils.isEmpty(mobile) ? "未绑定" : mobile);
		// 没有登录密码时不能修改密码，绑定手机号时再设置
		rl_password.setVisibility(hasPassword ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.new_my_info_rl_head:
			// The picker's answer comes back under REQUEST_CODE_HEAD and leads to uploadHead.
			startActivityForResult(new Intent(this, SelectActivity.class), REQUEST_CODE_HEAD);
			break;
		case R.id.new_my_info_rl_nickname:
			Intent intent_nickname = new Intent(this, ModifyNicknameActivity.class);
			intent_nickname.putExtra("nickname", nickname);
			startActivityForResult(intent_nickname, REQUEST_CODE_NICKNAME);
			break;
		case R.id.new_my_info_rl_phone:
			Intent intent_phone = new Intent(this, BindPhoneActivity.class);
			// fixPhone tells the bind screen whether a number is already bound, and passwordable
			// whether a login password exists.
			intent_phone.putExtra("fixPhone", !TextUtils.isEmpty(mobile));
			intent_phone.putExtra("passwordable", hasPassword);
			startActivityForResult(intent_phone, REQUEST_CODE_PHONE);
			break;
		case R.id.new_my_info_rl_password:
			startActivity(new Intent(this, ModifyPasswordActivity.class));
			break;
		case R.id.new_my_info_btn_logout:
			logout();
			break;
		default:
			break;
		}
	}

	/** 退出登录：清除登录状态，“我的”界面重新打开为未登录状态 */
	private void logout() {
		SharePerferenceHelper.cleanLoginState();
		Intent intent = new Intent(this, NewWodeActivity.class);
		// FLAG_ACTIVITY_CLEAR_TOP closes the screens stacked above an existing NewWodeActivity
		// instead of adding another one on top.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled child, or one that returned no intent, leaves everything unchanged.
		if (resultCode != RESULT_OK || data == null) {
			return;
		}
		switch (requestCode) {
		case REQUEST_CODE_HEAD:
			// SelectActivity puts the picked image's cache-file path under this key.
			String path = data.getStringExtra("outfilepath");
			if (!TextUtils.isEmpty(path)) {
				uploadHead(new File(path));
			}
			break;
		case REQUEST_CODE_NICKNAME:
			String newNickname = data.getStringExtra("nick_name");
			// A null extra means no new nickname; an empty string is still accepted and shown.
			if (newNickname != null) {
				nickname = newNickname;
				showInfo();
			}
			break;
		case REQUEST_CODE_PHONE:
			// 返回空字符串表示没有绑定
			String phone = data.getStringExtra("bindphone");
			if (!TextUtils.isEmpty(phone)) {
				mobile = phone;
				// 绑定时已设置登录密码
				hasPassword = true;
				showInfo();
			}
			break;
		default:
			break;
		}
	}

	/** 上传新头像，成功后显示并作为结果返回 */
	private void uploadHead(File file) {
		LoadingDialog.showLoadingDialog(this);
		Map<String, String> map = new HashMap<String, String>();
		map.put("token", SharePerferenceHelper.getToken());
		String url = WebUtil.toUrl("uploadheadimage", WebUtil.MESSAGE_BOX_MODULE, map);
		FileImageUpload.uploadFile(file, url, new IWebCallback() {
			@Override
			public void webCallback(String jsonString) {
				LoadingDialog.hideLoadingDialog();
				// The literal "failed" is handled as an upload failure before any JSON parsing.
				if (jsonString.equals("failed")) {
					Tools.toastShow("上传失败");
					return;
				}
				try {
					JSONObject jsonObject = new JSONObject(jsonString);
					if (jsonObject.optBoolean("success")) {
						String headUrl = jsonObject.optString("headimage");
						if (!TextUtils.isEmpty(headUrl)) {
							bitmapUtils.display(iv_head, headUrl);
							Intent result = new Intent();
							result.putExtra("headUrl", headUrl);
							// The result is set only when a URL came back, and the caller reads it
							// from "headUrl" once this screen finishes; a success with no URL
							// still toasts 上传成功 but returns no result.
							setResult(RESULT_OK, result);
						}
						Tools.toastShow("上传成功");
					} else {
						// On failure the server's message becomes the toast.
						Tools.toastShow(jsonObject.optString("message"));
					}
				} catch (JSONException e) {
					// An unparsable reply is only logged; the loading dialog is already hidden and
					// no toast is shown.
					e.printStackTrace();
				}
			}
		});
	}
}
