/*
 * Shows the app's version name under a title bar whose back button closes the screen. The version
 * name is read once in onCreate through Tools.getVersionName. Resume and pause are reported to
 * MobclickAgent for analytics.
 */
package com.mileza.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.mileza.R;
import com.mileza.fragment.NewTitleBar;
import com.mileza.utils.Tools;

public class VersionPageActivity extends BaseActivity{
	
	private String code;
	private TextView codeText;
	private NewTitleBar titleBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.version_page);
		
		// The version must be read before initView, because initView writes it into the text view
		// after the prefix 版本.
		code = Tools.getVersionName(this);
		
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

	/**
	 * 初始化组件
	 */
	private void initView() {
		titleBar = (NewTitleBar) findViewById(R.id.version_titleBarId);
		titleBar.setLeftImage(R.drawable.btn_back, View.VISIBLE);
		titleBar.setLeftText("", View.GONE);

		// The center image is hidden, so its zero size has no visible effect.
		titleBar.setCenterImage(R.drawable.ic_launcher, 0,
				0, View.GONE);
		titleBar.setCenterText("版本信息", View.VISIBLE);
		
		titleBar.setRightImage(R.drawable.ic_launcher, View.GONE);
		titleBar.setRightText("", View.GONE);
		
		codeText = (TextView) findViewById(R.id.version_code_id);
		codeText.setText("版本" + code);
		
		titleBar.bindLeftOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
}
