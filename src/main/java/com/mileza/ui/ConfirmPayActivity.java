/*
 * Hosts the order-confirmation and payment web page inherited from WebActivity, and decides where
 * each link the page follows should go. init marks the page as a pay URL and installs a
 * WebViewClient that routes URLs to native screens, the browser, other apps or the page itself. It
 * also exposes two JavaScript bridges and binds the title-bar back button. Going back asks the
 * page through checkReturn() when the first URL is an order URL, and the page answers through
 * checkReturn(int). A receiver registered in onCreate and unregistered in onDestroy reacts to
 * payment results by reloading or going home.
 */
package com.mileza.ui;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.umeng.analytics.MobclickAgent;
import com.mileza.application.CustomApplication;
import com.mileza.utils.SharePerferenceHelper;
import com.mileza.utils.Tools;
import com.mileza.webviewinterface.OrderMakeInterface;
import com.mileza.webviewinterface.WXPayInterface;

/*
 * 订单确认页面
 */
public class ConfirmPayActivity extends WebActivity{
	/**
	 * Created in registerReceiver during onCreate; unRegisterReceiver uses it in onDestroy.
	 */
	private WXPayResultBroadcastReceiver wxPayResultBroadcastReceiver;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		registerReceiver();
		init();
	}
	private void init(){
		webPage.setPayUrl(true);
		webPage.setWebViewClient(new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, final String url) {
				Log.e("shouldOverrideUrlLoading ",url);
				// flag starts true and only the first-URL branch replaces it with the superclass
				// result, so every other URL is kept from the WebView's default loading; on-site
				// pages load only through the explicit view.loadUrl below.
				boolean flag = true;
				if(url.equals(webPage.firstUrl)){
					flag = super.shouldOverrideUrlLoading(view, url);
				}else if(url.indexOf(GoodDetailActivity.goodDetailTemp)>-1){
					Intent goodsIntent = new Intent(ConfirmPayActivity.this,GoodDetailActivity.class);
					String goods_id = Tools.subUrlParams("goods_id=", url);
					String shopid = Tools.subUrlParams("shopid=", url);
					goodsIntent.putExtra(GoodDetailActivity.param_good_id, goods_id);
					goodsIntent.putExtra("shopid", shopid);
					startActivity(goodsIntent);
				}else if(url.contains("/tmpl/member/order_list.html")){ //判断是挑回到订单
					Intent gwcIntent = new Intent(ConfirmPayActivity.this,GouwucheActivity.class);
					startActivity(gwcIntent);
				}else if(url.contains("shop.example/wap/tmpl/order/")){//支付页面
					Intent myUrl = new Intent(ConfirmPayActivity.this,ConfirmPayActivity.class);
					// The version, app type and app id are joined with &, so the URL is expected
					// to already carry a query; the new instance loads it and this one finishes,
					// leaving a single payment page on the stack.
					myUrl.putExtra("url", url+"&appversion="+Tools.getVersionForWeb(CustomApplication.Instance)+"&apptype=android"+"&appid="+SharePerferenceHelper.getAppId());
					startActivity(myUrl);
					ConfirmPayActivity.this.finish();
				}else if(url.endsWith("wap/")||url.endsWith("wap")||url.indexOf("return=mileza")>0){ //订单提交成功是跳转到首页
					Intent mallIntent = new Intent(ConfirmPayActivity.this,MainActivity.class);
					startActivity(mallIntent);
					ConfirmPayActivity.this.finish();
				}else {
					// Shop links marked with &openmode=browser open externally with that marker
					// removed. Because the application context starts the activity,
					// FLAG_ACTIVITY_NEW_TASK is required, and the new task is also kept out of
					// recents.
					if(url.contains("shop.example") && url.contains("&openmode=browser")){
						Intent intent = new Intent();
						intent.setAction("android.intent.action.VIEW");
						Uri content_url = Uri.parse(url.replace("&openmode=browser", ""));
						intent.setData(content_url);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|
								Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
						CustomApplication.Instance.startActivity(intent);	
						ConfirmPayActivity.this.finish();
					}else{
						String host = Uri.parse(url).getHost();
						// The leading dot in the suffix test means only the exact shop host or a
						// real subdomain of it loads in place; a host that merely ends with the
						// same letters goes to an outside app.
						if(host != null && (host.equals("shop.example") || host.endsWith(".shop.example"))){
							view.loadUrl(url);
						}else{
							//其他站点交由外部应用打开
							Intent outIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
							// When no app can handle the URL, the exception is only logged and the
							// current page stays.
							try{
								ConfirmPayActivity.this.startActivity(outIntent);
							}catch(ActivityNotFoundException e){
								Log.e("shouldOverrideUrlLoading ", url);
							}
						}
					}
				}
				return flag;
			}
		});
		
		// Page scripts reach the app through these two names; both objects are given this
		// activity.
		webPage.addJavascriptInterface(new OrderMakeInterface(this), "orderMakeInterface");
		webPage.addJavascriptInterface(new WXPayInterface(this), "mallInterface");
		
		titleBar.bindLeftOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goToBack();
				
			}
		});
	}
	private void goToBack(){
		//首个url以订单地址开头时，交由页面js决定是否关闭订单确定界面
		if(webPage.firstUrl.toLowerCase().indexOf((GoodDetailActivity.orderUrlTemp.toLowerCase()))==0){
			webPage.loadUrl("javascript:checkReturn()");
		}else{
			finish();
		}
	}
	//页面js的checkReturn()回调结果，1表示关闭
	public void checkReturn(int checkStatus){
		if(checkStatus==0){
			Log.i("jscomfirm", "0");
		}else if(checkStatus==1){
			finish();
		}
	}

	@Override
	public void onBackPressed() {
		// The hardware back key follows the same rule as the title-bar back button.
		goToBack();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onDestroy() {
		// The receiver is removed before super.onDestroy; the null check skips unregistering when
		// no receiver was created.
		unRegisterReceiver();
		super.onDestroy();
	}
	private void registerReceiver(){
		wxPayResultBroadcastReceiver = new WXPayResultBroadcastReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(CustomApplication.BROADCAST_ACTION_REFRESH_VIEW_FOR_WEIXIN_PAY_RESULT);
		registerReceiver(wxPayResultBroadcastReceiver, filter);
	}
	private void unRegisterReceiver(){
		if(wxPayResultBroadcastReceiver!=null)
			unregisterReceiver(wxPayResultBroadcastReceiver);
	}
	class WXPayResultBroadcastReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			String split_single = intent.getStringExtra("split_single");
			// YES reloads the current page, NO closes this screen and opens MainActivity, and any
			// other value is ignored.
			if(split_single.equals("YES")){
				webPage.reloadUrl();
			}else if(split_single.equals("NO")){
				//返回主页
				finish();
				Intent mallIntent = new Intent(ConfirmPayActivity.this,MainActivity.class);
				startActivity(mallIntent);
			}
		}
	}
}
