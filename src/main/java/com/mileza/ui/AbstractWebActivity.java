/*
 * Base for web screens: onCreate sets the shared web layout, then calls initView before loadUrl,
 * so subclasses find their views before the page load uses them.
 */
package com.mileza.ui;

import android.os.Bundle;

import com.mileza.R;

/**
 * 网页界面基类：设置网页布局，再由子类初始化控件并加载url
 */
public abstract class AbstractWebActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web);
		initView();
		loadUrl();
	}

	/** 查找布局中的控件 */
	public abstract void initView();

	/** 加载页面 */
	public abstract void loadUrl();
}
