/*
 * Changes the login password. The user enters the old and new passwords, ifComplete checks that
 * both are filled, and the pair is posted to the setinfo endpoint with key "2". Holding the eye
 * icon shows the new password in plain text until release. On success the screen shows a toast and
 * closes; on a server refusal it shows the server's message and stays open.
 */
package com.mileza.ui;

import android.os.Bundle;
import android.text.InputType;
import android.text.Selection;
import android.text.Spannable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.umeng.analytics.MobclickAgent;
import com.mileza.R;
import com.mileza.fragment.LoadingDialog;
import com.mileza.fragment.NewTitleBar;
import com.mileza.utils.IWebCallback;
import com.mileza.utils.SharePerferenceHelper;
import com.mileza.utils.Tools;
import com.mileza.utils.WebUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改登录密码
 * 
 */
public class ModifyPasswordActivity extends BaseActivity {
	private NewTitleBar titleBar;
	private EditText oldPsd;
	private EditText newPsd;
	private Button submitBtn;
	private ImageView showNew;
	private ImageView showOld;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_modify_password);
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
		showNew = (ImageView) findViewById(R.id.showNewId);
		titleBar = (NewTitleBar) findViewById(R.id.modify_password_titlebar);
		titleBar.setLeftImage(R.drawable.btn_back, View.VISIBLE);
		titleBar.setLeftText("", View.GONE);
		titleBar.setCenterImage(R.drawable.ic_launcher, 0,
				0, View.GONE);
		titleBar.setCenterText("修改密码", View.VISIBLE);
		titleBar.setRightImage(R.drawable.ic_launcher, View.GONE);
		titleBar.setRightText("", View.GONE);
		titleBar.bindLeftOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		oldPsd = (EditText) findViewById(R.id.modify_password_old_psd);
		newPsd = (EditText) findViewById(R.id.modify_password_new_psd);

		showNew.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Pressing down switches the new-password field to plain text so it can be read
				// while held.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					newPsd.setInputType(InputType.TYPE_CLASS_TEXT);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					// Restoring the password variation masks the text again; the cursor is then
					// put back at the end so typing continues where it was.
					newPsd.setInputType(InputType.TYPE_CLASS_TEXT
							| InputType.TYPE_TEXT_VARIATION_PASSWORD);

					CharSequence text = newPsd.getText();
					Spannable spanText = (Spannable) text;
					Selection.setSelection(spanText, text.length());
				}
				// Returning false leaves the touch unconsumed, so the view's normal handling still
				// runs.
				return false;
			}
		});

		submitBtn = (Button) findViewById(R.id.modify_password_submit);
		submitBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (ifComplete()) {
					// Key "2" is the one case where requestModifyNickname adds oldvalue, so the
					// old password travels with the new one; both are trimmed of surrounding
					// whitespace.
					requestModifyNickname(
							"2",
							newPsd.getText().toString().trim(),
							oldPsd.getText().toString()
									.trim());
				}
			}
		});

	}

	/**
	 * Checks the old password first, so with both fields blank only the old-password toast
	 * appears; input made only of whitespace counts as empty.
	 */
	private boolean ifComplete() {
		boolean complete = false;
		if (oldPsd.getText().toString().trim().length() == 0) {
			Tools.toastShow("请完成旧密码");
		} else if (newPsd.getText().toString().trim().length() == 0) {
			Tools.toastShow("请填写新密码");
		} else {
			complete = true;
		}
		return complete;
	}

	/**
	 * Posts the change to the same setinfo endpoint the nickname screen uses, with token, key and
	 * value in the body and oldvalue added only for key "2".
	 */
	private void requestModifyNickname(String key, final String value,
			String oldvalue) {
		LoadingDialog.showLoadingDialog(this);
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", SharePerferenceHelper.getToken());
		params.put("key", key);
		params.put("value", value);
		if (key.equals("2")) {
			params.put("oldvalue", oldvalue);
		}
		String url = WebUtil.toUrl("setinfo", WebUtil.MESSAGE_BOX_MODULE, null);
		WebUtil.sendRequestForPost(url, null, params, new IWebCallback() {

			@Override
			public void webCallback(String jsonString) {
				// Hidden before parsing, so a malformed reply still clears the dialog; a
				// JSONException is only printed.
				LoadingDialog.hideLoadingDialog();
				try {
					JSONObject jsonObject = new JSONObject(jsonString);
					boolean isSsuccess = jsonObject.optBoolean("success");
					if (isSsuccess) {
						Tools.toastShow("修改成功");
						// Closes without setting a result for the caller.
						finish();
					} else { // 请求失败！返回失败原因
						String msg = jsonObject.optString("message"); // 失败原因！
						Tools.toastShow(msg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		}, new IWebCallback() {
			@Override
			public void webCallback(String jsonString) {
				// On a failed request the dialog is hidden and the form stays filled for another
				// try.
				LoadingDialog.hideLoadingDialog();
			}
		});

	}
}
