/*
 * Hosts a password recovery or reset web page, chosen by the url extra, in a WebView under a title
 * bar. The title depends on which page was requested. Link clicks are intercepted: the login page
 * closes this screen, the reset-password page reopens this activity with that address, and every
 * other link is swallowed.
 */
package com.mileza.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.umeng.analytics.MobclickAgent;
import com.mileza.R;
import com.mileza.fragment.NewTitleBar;
import com.mileza.utils.WebUtil;

/**
 * 用于去往忘记密码和登录的页面
 */
public class ForgetLoginActivity extends BaseFragmentActivity{
	private NewTitleBar forgetTile;
	private WebView webView;
	private String url;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forget_login);
		// The url extra is required, because initView calls equals on it.
		url = getIntent().getStringExtra("url");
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
		forgetTile = (NewTitleBar) findViewById(R.id.forgetLogin_titlebar);
		webView = (WebView) findViewById(R.id.forgetLoginWebViewId);
		forgetTile.setRightImage(R.drawable.ic_launcher, View.GONE);
		forgetTile.setRightText("", View.GONE);
		forgetTile.setLeftText("", View.GONE);
		forgetTile.setLeftImage(R.drawable.arrow_left_icon,View.VISIBLE);
		forgetTile.setCenterImage(R.drawable.ic_launcher,0,0,View.GONE);
		// Only the fixed forgot-password address gets the 忘记密码 title. Any other url, including the
		// reset page opened below, shows 重置密码.
		if(url.equals("http://wapapp.shop.example/wap/tmpl/member/forget_password.html")) {
			forgetTile.setCenterText("忘记密码", View.VISIBLE);
		}else{
			forgetTile.setCenterText("重置密码", View.VISIBLE);
		}
		forgetTile.bindLeftOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ForgetLoginActivity.this.finish();
			}
		});
		
		WebSettings settings21 = webView.getSettings();
        settings21.setJavaScriptEnabled(true);
		// The incoming address is passed through WebUtil.toUrlForFirstPage before loading.
		webView.loadUrl(WebUtil.toUrlForFirstPage(url));
		webView.setWebChromeClient(new WebChromeClient(){
			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
			}
		});
		webView.setWebViewClient(new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if(url.equals("http://wapapp.shop.example/wap/tmpl/member/login.html")){
					ForgetLoginActivity.this.finish();
				}else if (url.equals("http://wapapp.shop.example/wap/tmpl/member/reset_password.html")) {
					Intent i = new Intent();
					i.putExtra("url", url);
					i.setClass(ForgetLoginActivity.this, ForgetLoginActivity.class);
					startActivity(i);
					ForgetLoginActivity.this.finish();
				}
				// Returning true for every address means the WebView never follows a link itself.
				// Only the two addresses checked above lead anywhere.
				return true;
			}
		});
	}
}
