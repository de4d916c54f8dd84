/*
 * Shows a web page inside a WebView under a title bar, building the address from the "url" extra
 * plus the app version, the platform, the stored token and the app id. The WebChromeClient
 * replaces the title bar text with each loaded page's own title. The WebViewClient keeps ordinary
 * links inside this view, but a link accepted by WebUtil.isJumpMainPage sets an OK result, opens
 * MainActivity and closes this screen. Both the arrow and the system back key go through goBack,
 * which returns "isrefreshpre" to the caller only when the launching intent asked for it.
 */
package com.mileza.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.umeng.analytics.MobclickAgent;
import com.mileza.R;
import com.mileza.application.CustomApplication;
import com.mileza.fragment.NewTitleBar;
import com.mileza.utils.SharePerferenceHelper;
import com.mileza.utils.Tools;
import com.mileza.utils.WebUtil;

public class OrderIntoWebActivity extends BaseActivity{
	private NewTitleBar titleBar;
	private WebView webView;
	private String url;
	private String title;
	private boolean isRefreshPre = false; //是否刷新前一个界面

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_into_web);
		Intent i = this.getIntent();
		// Defaults to false when the caller did not send the extra, so by default no result is set
		// on back.
		isRefreshPre = i.getBooleanExtra("isrefresh_pre", false);
		// The "url" extra is required, because initView calls startsWith on it without a null
		// check.
		url = i.getStringExtra("url");
		title = i.getStringExtra("title");
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(OrderIntoWebActivity.this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(OrderIntoWebActivity.this);
	}

	private void initView() {
		titleBar = (NewTitleBar) findViewById(R.id.order_into_titleId);
		webView = (WebView) findViewById(R.id.order_into_webViewId);

		titleBar.setLeftImage(R.drawable.arrow_left_icon, 0);
		titleBar.setLeftText("", View.GONE);
		titleBar.setCenterImage(R.drawable.ic_launcher, 0, 0, View.GONE);
		// This is only the initial text; onReceivedTitle overwrites it once the page reports its
		// own title.
		titleBar.setCenterText(title, 0);
		titleBar.setRightImage(R.drawable.ic_launcher, View.GONE);
		titleBar.setRightText("", View.GONE);
		titleBar.bindLeftOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goBack();
			}
		});

		webView.getSettings().setJavaScriptEnabled(true);
		
		//设置标题
		webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                titleBar.setCenterText(title, 0);
            }
        });
		
		String webUrl = "";
		if (url.startsWith("http")) //带http的url，直接打开网页
			webUrl = url + "&appversion=" + Tools.getVersionForWeb(CustomApplication.Instance)
			+ "&apptype=android&token="  + SharePerferenceHelper.getToken() + "&appid=" + SharePerferenceHelper.getAppId();
		else //不带http的url，拼接后打开网页
			webUrl = "http://wapapp.example/" + url 
			+ "&appversion=" + Tools.getVersionForWeb(CustomApplication.Instance)
			+ "&apptype=android&token="  + SharePerferenceHelper.getToken() + "&appid=" + SharePerferenceHelper.getAppId()
			+ "&ts="+Tools.getTime();
		
		webView.loadUrl(webUrl);
		webView.setWebViewClient(new WebViewClient()
		{
		        @Override
		        public boolean shouldOverrideUrlLoading(WebView view, String url)
		        {
					// Both branches return true, so the WebView never handles a navigation by
					// itself: either this code loads the url into the same view, or it leaves for
					// MainActivity.
					if (WebUtil.isJumpMainPage(url)) {
						Intent intent = new Intent();
						intent.putExtra("isrefreshpre", true);
						// The result is set before finish so that the caller receives it when this
						// activity closes.
						setResult(RESULT_OK, intent);

						Intent chatIntent = new Intent(OrderIntoWebActivity.this, MainActivity.class);
						startActivity(chatIntent);
						finish();
					} else {
			        	webView.loadUrl(url);
					}

		           return true;
		        }
		});
	}

	private void goBack() {
		// The extra key read in onCreate is "isrefresh_pre", but the key written back to the
		// caller is "isrefreshpre".
		if (isRefreshPre) {
			Intent intent = new Intent();
			intent.putExtra("isrefreshpre", true);
			setResult(RESULT_OK, intent);
			finish();
		} else {
			finish();
		}
	}

	/**
	 * Routing the back key through goBack gives it the same result handling as the title bar
	 * arrow.
	 */
	@Override
	public void onBackPressed() {
		goBack();
	}

}
