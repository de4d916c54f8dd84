/*
 * Lets the user edit a name passed in through the "nickname" extra and save it to the server. A
 * filtering edit text reports its counts through a listener that keeps a "count/20" label updated.
 * The save button reads that label back through isReachMax before checking the text. An unchanged
 * name just closes the screen. A new name is posted to the setinfo endpoint, and on success it is
 * returned to the caller as the "nick_name" extra with RESULT_OK.
 */
package com.mileza.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Selection;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.mileza.R;
import com.mileza.fragment.LoadingDialog;
import com.mileza.fragment.MyFilterEditText;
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
 * 修改店铺名称
 * 
 */
public class ModifyNicknameActivity extends BaseActivity {
	private NewTitleBar titleBar;
	private MyFilterEditText et_myfilteret;
	private TextView tv_count;
	private String nickName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_modify_nickname);
		// May be null; both the prefill below and the unchanged-name check cope with that.
		nickName = getIntent().getStringExtra("nickname");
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
		et_myfilteret = (MyFilterEditText) findViewById(R.id.modify_nickname_et_myfilteret);
		et_myfilteret.setChineseStations(true, 2);
		et_myfilteret.setMaxLength(20);
		tv_count = (TextView) findViewById(R.id.modify_nickname_tv_count);
		// The label is later parsed by isReachMax, so it must always keep the form of two integers
		// separated by a slash.
		tv_count.setText("0/20");
		et_myfilteret.setOnChineseListener(new MyFilterEditText.OnChineseListener() {

			@Override
			public void reachMaxLength(String content, int count, int total) {
				// Only the color changes here; the label text stays at its last value.
				tv_count.setTextColor(getResources().getColor(
						R.color.color_red1));
			}

			@Override
			public void hasChinese(String content, int count, int total) {
				// The shown count is the sum of the two numbers the edit text reports, e.g. 3 and
				// 5 give "8/20"; each update also resets the color from red to gray.
				tv_count.setText((total + count) + "/20");
				tv_count.setTextColor(getResources().getColor(
						R.color.color_gray2));
			}

		});
		if (!TextUtils.isEmpty(nickName)) {
			et_myfilteret.setText(nickName);
			// Places the cursor after the prefilled name so typing continues at its end.
			Selection.setSelection(et_myfilteret.getText(), nickName.length());
		}
		titleBar = (NewTitleBar) findViewById(R.id.modify_nickname_titlebar);
		titleBar.setLeftImage(R.drawable.btn_back, View.VISIBLE);
		titleBar.setLeftText("", View.GONE);
		titleBar.setCenterText("修改昵称", View.VISIBLE);
		titleBar.setCenterImage(R.drawable.tab_arrow_down, 30, 15, View.GONE);
		titleBar.setRightText("保存", View.VISIBLE);
		titleBar.setRightImage(R.drawable.yulan_icon_2, View.GONE);
		titleBar.bindLeftOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		titleBar.bindRightOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String tv_count_str = tv_count.getText().toString();
				// The length check reads the label rather than the field, so it follows whatever
				// the listener last reported.
				if (!isReachMax(tv_count_str)) {
					String text = et_myfilteret.getText().toString().trim();
					if (TextUtils.isEmpty(text)) {
						Tools.toastShow("请输入店铺名称！");
					} else {
						// Saving an unchanged name sends no request and closes without setting a
						// result.
						if (!text.equals(nickName)) {
							requestModifyNickname("0", text, "");
						}else {
							finish();
						}
					}
				}
			}
		});
	}

	/**
	 * Returns true, with a toast, only when the first number exceeds the second: "21/20" blocks
	 * saving, while "20/20" allows it. A label without a slash or with non-numeric parts would
	 * throw here.
	 */
	private boolean isReachMax(String countText) {
		boolean reachMax = true;
		String[] parts = countText.split("/");
		int num = Integer.parseInt(parts[0]);
		int totalNum = Integer.parseInt(parts[1]);
		if (num > totalNum) {
			Tools.toastShow("最多只能输入" + totalNum + "个");
		} else {
			reachMax = false;
		}
		return reachMax;
	}

	private void requestModifyNickname(String key, final String value,
			String oldvalue) {
		LoadingDialog.showLoadingDialog(this);
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", SharePerferenceHelper.getToken());
		params.put("key", key);
		params.put("value", value);
		// Only key "2" carries an old value; this screen always sends "0", so oldvalue is never
		// included here.
		if (key.equals("2")) {
			params.put("oldvalue", oldvalue);
		}
		// The URL is built without parameters because the token and values travel in the POST
		// body.
		String url = WebUtil.toUrl("setinfo", WebUtil.MESSAGE_BOX_MODULE, null);
		WebUtil.sendRequestForPost(url, null, params, new IWebCallback() {
			@Override
			public void webCallback(String jsonString) {
				// The dialog is hidden in both the success and failure callbacks so it never stays
				// on screen after a reply.
				LoadingDialog.hideLoadingDialog();
				try {
					JSONObject jsonObject = new JSONObject(jsonString);
					// optBoolean yields false when "success" is missing, so such replies fall
					// through to the error toast.
					boolean isSsuccess = jsonObject.optBoolean("success");
					if (isSsuccess) {
						Intent intent = new Intent();
						intent.putExtra("nick_name", value);
						setResult(RESULT_OK, intent);
						finish();
					} else { // 请求失败！返回失败原因
						String msg = jsonObject.optString("message"); //失败原因！
						Tools.toastShow(msg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new IWebCallback() {
			@Override
			public void webCallback(String jsonString) {
				LoadingDialog.hideLoadingDialog();
			}
		});
	}
}
