/*
 * Loads the URL from the launching Intent into a BaseWebPage and shows each received page title in
 * the title bar. Link loads go through an intercept listener: URLs that WebUtil.isJumpMainPage
 * accepts open MainActivity, and all others load in the same view. The title-bar back image and
 * the system back key both go through goBack, which reports a refresh request to the caller when
 * the "isrefresh_pre" extra was true.
 */
package com.mileza.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.umeng.analytics.MobclickAgent;
import com.mileza.R;
import com.mileza.fragment.NewTitleBar;
import com.mileza.utils.WebUtil;
import com.mileza.webviewinterface.BaseWebPage;

public class StaticWebpageActivity extends BaseActivity {

	private String url;

	private NewTitleBar titleBar;
	private BaseWebPage webView;
	private RelativeLayout rl_fram;
	private Button btn_refresh;

	/**
	 * Set from the "isrefresh_pre" extra. When true, goBack returns RESULT_OK with "isrefreshpre"
	 * set to true; otherwise the Activity just finishes with no result.
	 */
	private boolean isRefreshPre = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_static_webpage);

		Intent intent = getIntent();
		url = intent.getStringExtra("url");
		isRefreshPre = intent.getBooleanExtra("isrefresh_pre", false);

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
		titleBar = (NewTitleBar) findViewById(R.id.main_newtitlebar);
		titleBar.setLeftImage(R.drawable.btn_back, View.VISIBLE);
		titleBar.setLeftText("", View.GONE);
		titleBar.setCenterText("", View.VISIBLE);
		titleBar.setCenterImage(R.drawable.tab_arrow_down, 30, 15, View.GONE);
		titleBar.setCenterSize(500, -1);
		titleBar.setRightText("", View.GONE);
		titleBar.setRightImage(0, View.GONE);
		titleBar.bindLeftOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				goBack();
			}
		});

		webView = (BaseWebPage) findViewById(R.id.activity_static_webpage_webview);
		rl_fram = (RelativeLayout) findViewById(R.id.fram_rl);
		btn_refresh = (Button) findViewById(R.id.fram_btn_refresh);
		webView.setFrameView(rl_fram, btn_refresh);
		btn_refresh.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The button is disabled before the reload so repeated taps do not start more
				// reloads; nothing in this class makes it clickable again.
				btn_refresh.setClickable(false);
				webView.reloadUrl();
			}
		});
		webView.setOnInterceptUrlListener(new BaseWebPage.OnInterceptUrlListener() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Opening MainActivity does not finish this Activity, and the listener returns
				// false on both branches.
				if (WebUtil.isJumpMainPage(url)) {
					Intent intent = new Intent(StaticWebpageActivity.this,
							MainActivity.class);
					startActivity(intent);
				} else {
					view.loadUrl(url);
				}
				return false;
			}
		});
		
		webView.setOnReceivedTitleListener(new BaseWebPage.OnReceivedTitleListener() {
			
			@Override
			public void onReceivedTitle(WebView view, String title) {
				titleBar.setCenterText(title, View.VISIBLE);
			}
		});

		// Loading comes last, after every listener is registered, so the first title and any link
		// loads reach them.
		webView.load(url);
	}

	private void goBack() {
		if (isRefreshPre) {
			Intent intent = new Intent();
			intent.putExtra("isrefreshpre", true);
			setResult(RESULT_OK, intent);
			finish();
		} else {
			finish();
		}
	}

	@Override
	public void onBackPressed() {
		goBack();
	}

}
