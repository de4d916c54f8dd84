/*
 * Shows the shop's delivery-address pages in a WebView, starting from a URL passed in the intent
 * or from the default list page. URLs on the list page's host that carry no token are rewritten
 * through WebUtil.toUrlForFirstPage, both on first load and on every in-page navigation, and the
 * loaded URL is kept in curPageUrl. Back, from the title bar or the system, closes the screen on
 * the list page and otherwise steps back through the WebView history.
 */
package com.mileza.ui;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.umeng.analytics.MobclickAgent;
import com.mileza.R;
import com.mileza.fragment.TitleBar;
import com.mileza.utils.WebUtil;

/**
 * <pre>
 *  收货地址
 * </pre>
 */
public class AddressActivity extends BaseActivity{

	private TitleBar address_titlebar;
	private WebView webview_address;
	
	/**
	 * Updated on each intercepted navigation; goBack uses it to detect the list page.
	 */
	private String curPageUrl = ""; // 当前页面的url
	/**
	 * Default start page; its host also decides which URLs get rewritten.
	 */
	private String addressListUrl = "http://m.shop.example/wap/tmpl/member/address_list.html";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.address);
		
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
		address_titlebar = (TitleBar) findViewById(R.id.address_titlebar);
		webview_address = (WebView) findViewById(R.id.webview_address);
		
		address_titlebar.setEditVisibility(View.GONE);
		address_titlebar.setLeftVisibity(View.VISIBLE, R.drawable.btn_back);
		address_titlebar.setTextVisibility("收货地址", View.VISIBLE);
		address_titlebar.setRightVisibity(View.GONE, R.drawable.ic_launcher);
		
		address_titlebar.bindLeftOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				goBack();
			}
		});
		
		String addressUrl = getIntent().getStringExtra("url");
		
		if (TextUtils.isEmpty(addressUrl)) { // 没有传地址过来，则使用默认地址
			String url = addressListUrl;
			addressUrl = WebUtil.toUrlForFirstPage(url);
		} else  {
			// 如果url属于地址页面所在站点且不包含token，则补上token
			if (addressUrl.indexOf("token=") < 0 && isAddressHost(addressUrl)) {
				addressUrl = WebUtil.toUrlForFirstPage(addressUrl);
			}
		}
		
		webview_address.getSettings().setJavaScriptEnabled(true);
		webview_address.setWebViewClient(new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// 如果url属于地址页面所在站点且不包含token，则补上token
				if (url.indexOf("token=") < 0 && isAddressHost(url)) {
					url = WebUtil.toUrlForFirstPage(url);
				}
				curPageUrl = url;
				view.loadUrl(url);
				// Loading the URL here and returning true keeps all navigation in this WebView and
				// applies the token rewrite to every followed link.
				return true;
			}
		});
		curPageUrl = addressUrl;
		webview_address.loadUrl(addressUrl);
	}
	
	/**
	 * Compares hosts case-insensitively; a URL with no host, such as a relative one, never
	 * matches.
	 */
	private boolean isAddressHost(String url) {
		String host = Uri.parse(url).getHost();
		return host != null && host.equalsIgnoreCase(Uri.parse(addressListUrl).getHost());
	}
	
	@Override
	public void onBackPressed() {
		goBack();
	}
	
	private void goBack() {
		// 如果当前url是列表页面，则直接退出，否则返回前个url
		if (!TextUtils.isEmpty(curPageUrl) && curPageUrl.contains(addressListUrl)) { 
			finish();
		} else {
			// When no history is left, the screen closes just as it does on the list page.
			if (webview_address.canGoBack()) {
				webview_address.goBack();
			} else {
				finish();
			}
		}
	}
	
}
