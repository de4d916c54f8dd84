/*
 * Single-field editor that returns one bank detail to its caller. The caller passes type (1 bank
 * name, 2 province and city, 3 branch address) and the current msg; type picks the prompt and is
 * echoed back with the trimmed text as RESULT_OK, but only when the text is not empty.
 */
package com.mileza.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Selection;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.mileza.R;
import com.mileza.fragment.NewTitleBar;
import com.mileza.utils.Tools;

public class AddBankMsgActivity extends BaseActivity {
	private NewTitleBar titleBar;
	private TextView head;
	private EditText addBankMsgEdittext;
	private Button addBankMsgSubmitBtn;
	private int type;
	private String msg = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.addbank_msg_page);
		type = getIntent().getIntExtra("type", 0);
		// msg is null when the caller sends none; initView guards against that with
		// TextUtils.isEmpty.
		msg = getIntent().getStringExtra("msg");
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Hides the keyboard on every resume; addBankMsgEdittext is already bound because initView
		// runs in onCreate, before onResume.
		closeSoft();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	private void initView() {
		titleBar = (NewTitleBar) findViewById(R.id.addBankMsgTitle);
		titleBar.setLeftImage(R.drawable.btn_back, 0);
		titleBar.setLeftText("", View.GONE);
		titleBar.setCenterImage(R.drawable.ic_launcher, 0, 0, View.VISIBLE);
		titleBar.setRightImage(R.drawable.ic_launcher, View.GONE);
		titleBar.setRightText("", View.GONE);
		titleBar.setCenterText("填写银行卡信息", View.VISIBLE);
		titleBar.bindLeftOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		head = (TextView) findViewById(R.id.addBankMsgHead);
		switch (type) {
		case 1:
			head.setText("请填写开户银行");
			break;
		case 2:
			head.setText("请填写开户银行所在省市");
			break;
		case 3:
			head.setText("请填写开户行详细地址");
			break;
		default:
			break;
		}
		addBankMsgEdittext = (EditText) findViewById(R.id.addBankMsgEdittext);
		if (!TextUtils.isEmpty(msg)) {
			addBankMsgEdittext.setText(msg);
			// Moves the cursor to the end of the prefilled text, e.g. after the 6th character for
			// a 6-character msg.
			Selection.setSelection(addBankMsgEdittext.getText(), msg.length());
		}
		addBankMsgSubmitBtn = (Button) findViewById(R.id.addBankMsgSubmitBtn);
		addBankMsgSubmitBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// msgisNull returns true when the text is non-empty, and only then is the result
				// sent back.
				if (msgisNull()) {
					Intent intent = new Intent();
					intent.putExtra("type", type);
					intent.putExtra("msg", addBankMsgEdittext.getText()
							.toString().trim());
					AddBankMsgActivity.this.setResult(RESULT_OK, intent);
					finish();
				}
			}
		});
	}

	/**
	 * Returns false and shows a toast when the trimmed text is empty, so input such as "   " is
	 * rejected.
	 */
	private boolean msgisNull() {
		boolean bool = true;
		if (addBankMsgEdittext.getText().toString().trim().equals("")) {
			Tools.toastShow("信息不能为空");
			bool = false;
		}
		return bool;
	}

	private void closeSoft() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(addBankMsgEdittext.getWindowToken(), 0);
	}
}
