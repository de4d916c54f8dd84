/*
 * Hosts a WebPage for a URL passed in the launching Intent. initData reads the extras before the
 * superclass's onCreate, initView wires the WebPage, its refresh frame and the "mallInterface"
 * JavaScript bridge, and loadUrl loads the prepared url. Each onResume replays stored purchase ids
 * into the page and restarts the activity when the token in url disagrees with the login state.
 * With show set to "yes", two full-screen guide dialogs run in turn before NewOpenShopActivity
 * opens.
 */
package com.mileza.ui;

import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.umeng.analytics.MobclickAgent;
import com.mileza.R;
import com.mileza.application.CustomApplication;
import com.mileza.utils.IWebCallback;
import com.mileza.utils.SharePerferenceHelper;
import com.mileza.utils.Tools;
import com.mileza.utils.WebUtil;
import com.mileza.webviewinterface.WebInterface;
import com.mileza.webviewinterface.WebPage;

import org.json.JSONArray;

public abstract class BaseWebActivity extends AbstractWebActivity {

	public WebPage webPage;

	public String url;

	public boolean hasExitAnim = false;

	public String myTitle = null;

	private boolean isFillter = true;
	
	private boolean isSuffix = true;
	
	public boolean isFinishActivity = false;

	private Button btn_refresh;

	private RelativeLayout rl_fram;
	
	private AlertDialog showShopdialog,ShopCardialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Runs before super.onCreate so url and the flags are already set for anything the
		// superclass does during creation.
		initData();
		super.onCreate(savedInstanceState);
	}

	private void initData() {
		this.url = getIntent().getStringExtra("url");
		this.hasExitAnim = getIntent().getBooleanExtra("hasexitanim", false);
		this.myTitle = getIntent().getStringExtra("title");
		this.isFillter = getIntent().getBooleanExtra("isfillter", true);
		this.isSuffix = getIntent().getBooleanExtra("isSuffix", true);
		isFinishActivity = getIntent().getBooleanExtra("isfinishactivity", false);
		if(isSuffix){			
			url = WebUtil.toUrlForFirstPage(url);
		}
		String showYes=getIntent().getStringExtra("show");
		// Only the exact string "yes" shows the guide; a missing extra or any other value skips
		// it.
		if(showYes != null && showYes.equals("yes")){
			showShopYingDao();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		MobclickAgent.onResume(this);
		
		String goodsids = SharePerferenceHelper.getPurchases();
		JSONArray ids;
		try {
			// Each element's string form goes to the page's addToShopSuccessCallback; a parse or
			// call failure is logged and ends the loop, so later ids are not sent.
			ids = new JSONArray(goodsids);
			int length = ids.length();
			for (int i = 0; i < length; i++) {
				String id = ids.get(i).toString();
				webPage.invokeJavascript("addToShopSuccessCallback", new String[]{id}, false);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// 根据当前登录状态补全或去掉url中的token，并重新打开页面
		int ti=url.indexOf("&token=") + 7;
		int len=url.length();
		if (!TextUtils.isEmpty(url)
				&& url.indexOf("&token=") + 7 == url.length()
				&& !TextUtils.isEmpty(SharePerferenceHelper.getToken())) {
			// The stored token is appended and the activity replaces itself; the new Intent
			// carries only "url", so the other extras take their defaults and isSuffix=true sends
			// the url through toUrlForFirstPage again.
			url += SharePerferenceHelper.getToken();
			finish();
			Intent intent = new Intent(this, getClass());
			intent.putExtra("url", url);
			startActivity(intent);
		}else if(!TextUtils.isEmpty(url) && url.contains("&token=") &&
				ti < len && TextUtils.isEmpty(SharePerferenceHelper.getToken())){
			// A token value is present but none is stored, so the value is cut off, e.g.
			// "p?a=1&token=abc" becomes "p?a=1&token=", and the activity restarts the same way.
			url=url.substring(0, ti);
			finish();
			Intent intent = new Intent(this, getClass());
			intent.putExtra("url", url);
			startActivity(intent);
			
		}

	}
	

    
    /**
     * Non-cancelable, so the only way out is the yingdao_addgoodsId view, which dismisses it and
     * opens the second guide.
     */
    private void showShopYingDao(){
    	View view=getLayoutInflater().inflate(R.layout.addgoods_yingdao, null, false);
    	
    	showShopdialog = new Builder(this, R.style.dialog).create();
    	showShopdialog.setCancelable(false);
    	showShopdialog.setCanceledOnTouchOutside(false);
  
    	showShopdialog.show();
    	Window window= showShopdialog.getWindow();
    	window.setLayout(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
    	
    	 View addGoods=view.findViewById(R.id.yingdao_addgoodsId);
    	 addGoods.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showShopdialog.dismiss();
				stockGoodsDialog();
				
			}
		});
    	window.setContentView(view);
    	window.setGravity(Gravity.TOP);
    	
    }
    
    private void stockGoodsDialog(){
    	yingDaoShopCar();
    }
    
    private void yingDaoShopCar(){
    	View view=getLayoutInflater().inflate(R.layout.shopcar_yingdao, null, false);
    	
    	ShopCardialog = new Builder(this, R.style.dialog).create();
    	ShopCardialog.setCancelable(false);
    	ShopCardialog.setCanceledOnTouchOutside(false);
  
    	ShopCardialog.show();
    	Window window= ShopCardialog.getWindow();
    	window.setLayout(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
    	
    	 View addGoods=view.findViewById(R.id.yingdao_addcarId);
    	 addGoods.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The finally block dismisses the dialog and opens NewOpenShopActivity with
				// showIntoShop=yes even if building or sending the request throws;
				// CustomApplication.getData runs only in the success callback.
				try {
					String url = "http://api.example:8080/addtomyshopdemo/android/"
							+ Tools.getVersionCode(CustomApplication.Instance) + "/"
							+ Tools.getTime() + "/" + SharePerferenceHelper.getToken();
					Log.i("url", "addtomyshopdemo");
					WebUtil.sendRequest(url, null, new IWebCallback() {
						
						@Override
						public void webCallback(String jsonString) {
							
							CustomApplication.getData();
						}
					}, null);
				} catch (Exception e) {
					e.printStackTrace();
				}finally{

				ShopCardialog.dismiss();
				Intent i = new Intent();
				i.setClass(BaseWebActivity.this, NewOpenShopActivity.class);
				i.putExtra("showIntoShop", "yes");
				startActivity(i);
				}
			
			}
		});
    	window.setContentView(view);
    	window.setGravity(Gravity.TOP);
    }

	@Override
	public void initView() {
		webPage = (WebPage) findViewById(R.id.activity_webpage);
		webPage.setFillter(isFillter);
		// 添加刷新页面
		rl_fram = (RelativeLayout) findViewById(R.id.fram_rl);
		btn_refresh = (Button) findViewById(R.id.fram_btn_refresh);
		webPage.setFrameView(rl_fram, btn_refresh);
		btn_refresh.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Made unclickable so repeated taps don't stack reloads; nothing here makes it
				// clickable again.
				btn_refresh.setClickable(false);
				webPage.reloadUrl();

			}
		});

		webPage.addJavascriptInterface(new WebInterface(this, webPage),
				"mallInterface");
	}

	@Override
	public void loadUrl() {
		webPage.load(url);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
