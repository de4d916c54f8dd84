/*
 * Lets the user edit the shop notice and save it to the server. onCreate takes the current notice
 * from the intent extra "shopnotice" before initView builds the filtered edit box (max length
 * 100), the "n/100" counter label and the title bar. The right title-bar button validates by
 * parsing the counter label in isReachMax. It then posts op "2" through requestModifyShopSetting
 * only if the trimmed text changed. A success reply hands the notice back under "shop_notice" with
 * RESULT_OK. Empty text is accepted and sent, so a notice can be cleared.
 */
package com.mileza.ui;

import android.app.Activity;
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

public class ShopNoticeActivity extends BaseActivity {

	private MyFilterEditText et_myfilteret;
	private TextView tv_count;
	private NewTitleBar titleBar;
	/**
	 * Original notice from the caller; null when the extra is absent, in which case even an empty
	 * notice is treated as a change.
	 */
	private String shopNotice;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shop_notice);
		this.shopNotice = getIntent().getStringExtra("shopnotice");

		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this); // 统计时长
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Closes the analytics page session opened by the onResume call.
		MobclickAgent.onPause(this);
	}

	private void initView() {

		et_myfilteret = (MyFilterEditText) findViewById(R.id.shop_notice_setup_et_myfilteret);
		et_myfilteret.setChineseStations(false, 1);
		et_myfilteret.setMaxLength(100);
		tv_count = (TextView) findViewById(R.id.shop_notice_setup_tv_count);
		// The initial "0/100" keeps the "number/number" form that isReachMax needs when it splits
		// and parses the label.
		tv_count.setText("0/100");
		et_myfilteret.setOnChineseListener(new MyFilterEditText.OnChineseListener() {

			@Override
			public void hasChinese(String preText, int cCount, int strCount) {
				// Displays strCount alone, e.g. strCount 57 gives "57/100" in grey; reachMaxLength
				// below only recolours the label red.
				tv_count.setText((strCount) + "/100");
				tv_count.setTextColor(getResources().getColor(R.color.color_gray2));
			}

			@Override
			public void reachMaxLength(String preText, int cCount, int strCount) {
				tv_count.setTextColor(getResources().getColor(R.color.color_red1));
			}
		});
		if (!TextUtils.isEmpty(shopNotice)) {
			et_myfilteret.setText(shopNotice);
			// Cursor is set after the last character of the preset notice.
			Selection.setSelection(et_myfilteret.getText(), shopNotice.length());// 将光标移动到文字尾部
		}

		titleBar = (NewTitleBar) findViewById(R.id.shop_notice_setup_titlebar);
		titleBar.setLeftImage(R.drawable.btn_back, 0);
		titleBar.setLeftText("", 8);
		titleBar.setCenterText("店铺公告", 0);
		titleBar.setCenterImage(R.drawable.tab_arrow_down, 30, 15, 8);
		titleBar.setRightText("完成", 0);
		titleBar.setRightImage(R.drawable.yulan_icon_2, 8);
		titleBar.bindLeftOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		titleBar.bindRightOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Validation trusts the label text kept current by hasChinese rather than
				// measuring the edit box.
				String tv_count_str = tv_count.getText().toString();
				if (isReachMax(tv_count_str)) {
					return;
				}
				String text = et_myfilteret.getText().toString().trim();
				// Identical text finishes without setResult, so the caller sees RESULT_CANCELED;
				// since the original is not trimmed, trailing spaces in it make any save a change.
				if (!text.equals(shopNotice)) {
					requestModifyShopSetting("2", text);
				} else {
					finish();
				}
			}
		});
	}

	/** 判断输入是否达到最大值 */
	private boolean isReachMax(String str) {
		// Example: "130/100" gives 130 > 100, so the toast reads the total 100 and true stops the
		// save; "100/100" is accepted.
		String[] str_arr = str.split("/");
		int num = Integer.parseInt(str_arr[0]);
		int totalNum = Integer.parseInt(str_arr[1]);
		if (num > totalNum) {
			Tools.toastShow("最多只能输入" + totalNum + "个");
			return true;
		} else {
			return false;
		}
	}

	/**************************************** 网络数据请求 ****************************************/
	/** 请求修改店铺设置项 */
	private void requestModifyShopSetting(String op, final String value) {
		// Each of the two callbacks hides this dialog, so it is dismissed whatever reply comes
		// back.
		LoadingDialog.showLoadingDialog(this);
		String url = WebUtil.toUrl("updateshopsettings", WebUtil.SHELVE_MANAGE_MODULE, null);
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", SharePerferenceHelper.getToken());
		params.put("op", op);
		params.put("value", value);
		// The first callback parses the reply; the second, below, only hides the dialog and keeps
		// the screen open.
		WebUtil.sendRequestForPost(url, null, params, new IWebCallback() {
			@Override
			public void webCallback(String jsonString) {
				LoadingDialog.hideLoadingDialog();
				try {
					JSONObject jsonObject = new JSONObject(jsonString);
					// optBoolean gives false for a missing key, so such a reply is treated as
					// failure and "message" is toasted, empty if absent.
					boolean isSsuccess = jsonObject.optBoolean("success");
					if (isSsuccess) {
						Intent intent = new Intent();
						// Sends back the trimmed notice that was posted, so the caller can display
						// the saved value.
						intent.putExtra("shop_notice", value);
						setResult(Activity.RESULT_OK, intent);
						finish();
					} else {
						String msg = jsonObject.optString("message");
						Tools.toastShow(msg);
					}
				} catch (JSONException e) {
					// Malformed JSON leaves the screen open without feedback, the dialog already
					// hidden.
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
