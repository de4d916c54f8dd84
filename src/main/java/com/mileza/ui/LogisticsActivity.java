/*
 * Shows an order's logistics page in a JavaScript-enabled WebView and closes as soon as the page
 * tries to navigate elsewhere. The URL comes from the launching Intent. It is either a fixed
 * order-logistics page built from the orderid extra, or the logistics_url extra. The latter gets
 * app version, app type, token and appid query parameters appended unless it already contains
 * apptype=android.
 */
package com.mileza.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.umeng.analytics.MobclickAgent;
import com.mileza.R;
import com.mileza.application.CustomApplication;
import com.mileza.fragment.TitleBar;
import com.mileza.utils.SharePerferenceHelper;
import com.mileza.utils.Tools;

public class LogisticsActivity extends BaseActivity {
	private TitleBar logistics_titlebar;
	private WebView webview_logistics;
	/**
	 * Defaults to true when the Intent lacks is_use_old, so an Intent carrying only orderid gets
	 * the built URL.
	 */
	private boolean isUseOld=false; 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.logistics);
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
	private void initView(){
		logistics_titlebar=(TitleBar) findViewById(R.id.logistics_titlebar);
		webview_logistics=(WebView) findViewById(R.id.webview_logistics);
		logistics_titlebar.setEditVisibility(View.GONE);
		logistics_titlebar.setRightVisibity(View.GONE,R.drawable.ic_launcher);
		logistics_titlebar.setTextVisibility("订单查询", View.VISIBLE);
		logistics_titlebar.setLeftVisibity(View.VISIBLE, R.drawable.btn_back);
		logistics_titlebar.bindLeftOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					finish();
				}
			});
		Intent intent=getIntent();
		isUseOld=intent.getBooleanExtra("is_use_old", true);
		String url = "";
		if(isUseOld){
			String orderid=intent.getStringExtra("orderid");
			url="http://wapapp.shop.example/wap/tmpl/member/order_logistics.html?order_id="+orderid+"&appversion="+Tools.getVersionForWeb(CustomApplication.Instance)+"&apptype=android&token="+SharePerferenceHelper.getToken()+"&appid="+SharePerferenceHelper.getAppId();	
		}else{
			url=intent.getStringExtra("logistics_url");
			// The parameters are appended with a leading &, so logistics_url needs an existing
			// query string; the apptype check keeps them from being added a second time.
			if(!url.contains("apptype=android")){
				url+="&appversion="+Tools.getVersionForWeb(CustomApplication.Instance)+"&appversion="+Tools.getVersionForWeb(CustomApplication.Instance)+"&apptype=android&token="+SharePerferenceHelper.getToken()+"&appid="+SharePerferenceHelper.getAppId();
			}
		}
		webview_logistics.getSettings().setJavaScriptEnabled(true);
		webview_logistics.loadUrl(url);
		// Any link or redirect the page follows closes the activity instead of loading here;
		// returning true tells the WebView not to load it.
		webview_logistics.setWebViewClient(new WebViewClient(){

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				finish();
				return true;
			}
			
		});
	}
}
