/*
 * Shows the current shop's settings (logo, name, introduction, notice) and lets the user edit each
 * one in a separate screen. On creation it fetches the settings from the server, and the success
 * callback fills the views. Tapping a row starts an editor activity for a result. onActivityResult
 * sends each returned value to a handler that shows it at once and then fetches the settings
 * again, so the screen ends up showing what the server holds. Leaving always returns the displayed
 * shop name to the caller.
 */
package com.mileza.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.umeng.analytics.MobclickAgent;
import com.mileza.R;
import com.mileza.fragment.LoadingDialog;
import com.mileza.fragment.NewTitleBar;
import com.mileza.module.ShopSettingInfo;
import com.mileza.utils.FastjsonTools;
import com.mileza.utils.FileImageUpload;
import com.mileza.utils.IWebCallback;
import com.mileza.utils.SharePerferenceHelper;
import com.mileza.utils.Tools;
import com.mileza.utils.WebUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述：店铺设置
 */
public class ShopSetUpActivity extends BaseActivity implements View.OnClickListener{

	private NewTitleBar titleBar;	
	
	private RelativeLayout rl_1;
	private ImageView iv_logo;
	
	private RelativeLayout rl_2;
	private TextView tv_name_text;
	
	private RelativeLayout rl_3;
	private TextView tv_introduction_text;
	
	private RelativeLayout rl_4;
	private TextView tv_notice_text;
	
	private RelativeLayout rl_5;
	private ImageView iv_scan;
	
	/**
	 * Loads the logo URL into iv_logo; it must exist before the first request returns, because
	 * successCallback uses it.
	 */
	private BitmapUtils bitmapUtils;
	
	/**
	 * The four request codes are distinct, so onActivityResult can tell which editor a result came
	 * from; the QR row starts no result request and needs none.
	 */
	private final int REQUEST_CODE_1 = 0;
	private final int REQUEST_CODE_2 = 1;
	private final int REQUEST_CODE_3 = 2;
	private final int REQUEST_CODE_4 = 3;
	
	private Handler handler = new Handler();
	
	/**
	 * Hints shown in place of text when the introduction or notice is empty.
	 */
	private final String empty_introduction = "介绍一下您的店铺吧";
	private final String empty_notice = "发布一条公告吧";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shop_setup);		
		
		bitmapUtils = new BitmapUtils(ShopSetUpActivity.this);
		
		// Views are bound before the request is sent, because the response callback writes
		// straight into them.
		initView();
		requestShopSettingData();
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

		titleBar = (NewTitleBar) findViewById(R.id.shop_setup_titlebar);
		titleBar.setLeftImage(R.drawable.btn_back, 0);
		titleBar.setLeftText("", View.GONE);
		titleBar.setCenterText("店铺设置", View.VISIBLE);
		titleBar.setCenterImage(R.drawable.tab_arrow_down, 30, 15, View.GONE);
		titleBar.setRightText("",  View.GONE);
		titleBar.setRightImage(R.drawable.yulan_icon_2, View.GONE);
		
		titleBar.bindLeftOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goBack();
			}
		});
		
		rl_1 = (RelativeLayout) findViewById(R.id.shop_setup_rl_1);			
		iv_logo = (ImageView) findViewById(R.id.shop_setup_iv_logo);
		
		rl_2 = (RelativeLayout) findViewById(R.id.shop_setup_rl_2);
		tv_name_text = (TextView) findViewById(R.id.shop_setup_tv_name_text);
		
		rl_3 = (RelativeLayout) findViewById(R.id.shop_setup_rl_3);
		tv_introduction_text = (TextView) findViewById(R.id.shop_setup_tv_introduction_text);
		
		rl_4 = (RelativeLayout) findViewById(R.id.shop_setup_rl_4);
		tv_notice_text = (TextView) findViewById(R.id.shop_setup_tv_notice_text);
		
		rl_5 = (RelativeLayout) findViewById(R.id.shop_setup_rl_5);
		iv_scan = (ImageView) findViewById(R.id.shop_setup_iv_scan);		
		
		rl_1.setOnClickListener(this);
		rl_2.setOnClickListener(this);
		rl_3.setOnClickListener(this);
		rl_4.setOnClickListener(this);
		rl_5.setOnClickListener(this);
	}
	
	/**
	 * Shows the introduction, or clears the text and shows the hint when it is null or empty.
	 * Because the text is then "", onClick passes an empty string rather than the hint to the
	 * editor.
	 */
	private void setIntroductionTextColor(String introduction){
		if (TextUtils.isEmpty(introduction)) {
			tv_introduction_text.setText("");
			tv_introduction_text.setHint(empty_introduction);
		}else{
			tv_introduction_text.setText(introduction);
		}
	}

	private void setNoticeTextColor(String notice){
		if (TextUtils.isEmpty(notice)) {
			tv_notice_text.setText("");
			tv_notice_text.setHint(empty_notice);;
		}else{
			tv_notice_text.setText(notice);
		}
	}
	
	
	/**
	 * Shows the loading dialog, and both callbacks hide it again. The same request is reused after
	 * every edit to refresh the screen from the server.
	 */
	private void requestShopSettingData(){
		LoadingDialog.showLoadingDialog(this);
		
		Map<String, String> map = new HashMap<String, String>();
		map.put("token", SharePerferenceHelper.getToken());
		String url = WebUtil.toUrl("myshopsettings", WebUtil.SHELVE_MANAGE_MODULE ,map);
		WebUtil.sendRequest(url, null, successCallback, failtrueCallback);		
	}
	
	IWebCallback successCallback = new IWebCallback() {
		@Override
		public void webCallback(String jsonString) {
			LoadingDialog.hideLoadingDialog();
			
			// A reply that is empty or that WebUtil does not count as a success leaves every view
			// as it was.
			if (!TextUtils.isEmpty(jsonString) && WebUtil.isSuccessCallback(jsonString)) {
	
				ShopSettingInfo mShopSettingInfo = FastjsonTools.toJsonObj(jsonString, ShopSettingInfo.class);
				
				// An empty logo URL skips the load, so iv_logo keeps whatever image it already
				// has.
				if (!TextUtils.isEmpty(mShopSettingInfo.getLogo())) {
					bitmapUtils.display(iv_logo, mShopSettingInfo.getLogo());
				}
				
				
				// The name is set as given; unlike introduction and notice, no hint is applied
				// when it is empty.
				tv_name_text.setText(mShopSettingInfo.getShopname());
				
				setIntroductionTextColor(mShopSettingInfo.getDescription());
				setNoticeTextColor(mShopSettingInfo.getNotice());				
			}
		}
	};	
	
	IWebCallback failtrueCallback = new IWebCallback() {
		@Override
		public void webCallback(String jsonString) {
			LoadingDialog.hideLoadingDialog();
		}
	};
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.shop_setup_rl_1:
			
			Intent intent = new Intent(ShopSetUpActivity.this,SelectActivity.class);
			startActivityForResult(intent, REQUEST_CODE_1);
			
			break;
		case R.id.shop_setup_rl_2:
			
			Intent intent_name = new Intent(ShopSetUpActivity.this,ShopNameSetupActivity.class);
			// Each editor receives the value currently on screen under its own extra key.
			intent_name.putExtra("shopname", tv_name_text.getText().toString());
			startActivityForResult(intent_name, REQUEST_CODE_2);
			
			break;
		case R.id.shop_setup_rl_3:
			
			Intent intent_introduction = new Intent(ShopSetUpActivity.this,ShopIntroductionActivity.class);
			intent_introduction.putExtra("shopintroduction", tv_introduction_text.getText().toString());
			startActivityForResult(intent_introduction, REQUEST_CODE_3);
			
			break;
		case R.id.shop_setup_rl_4:
			
			Intent intent_notice = new Intent(ShopSetUpActivity.this,ShopNoticeActivity.class);
			intent_notice.putExtra("shopnotice", tv_notice_text.getText().toString());
			startActivityForResult(intent_notice, REQUEST_CODE_4);
			
			break;
		case R.id.shop_setup_rl_5:
			
			// The QR screen is started without a request code, so nothing comes back to
			// onActivityResult.
			Intent intent_qr = new Intent(ShopSetUpActivity.this,QROfMyShopActivity.class);
			startActivity(intent_qr);	
			
			break;

		default:
			break;
		}		
	}	
	
	@Override
	public void onBackPressed() {
		goBack();
	}
	
	/**
	 * Both the title-bar back button and the system back key end here, returning RESULT_OK with
	 * the displayed name under "shopname".
	 */
	private void goBack(){
		String shopname = tv_name_text.getText().toString();
		Intent intent = new Intent();
		
		intent.putExtra("shopname", shopname);
		setResult(android.app.Activity.RESULT_OK,intent);
		finish();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Any result other than RESULT_OK, such as a cancelled editor, is ignored and the screen
		// is left unchanged.
		if (resultCode == android.app.Activity.RESULT_OK) {
			
			switch (requestCode) {
			case REQUEST_CODE_1:
				dealResultForUpLoadLogo(data);
				break;
			case REQUEST_CODE_2:
				dealResultForShopName(data);
				break;
			case REQUEST_CODE_3:
				dealResultForShopIntroduction(data);
				break;
			case REQUEST_CODE_4:
				dealResultForShopNotice(data);
				break;
			
			default:
				break;
			}
		}
	}	
	
	/**
	 * 功能描述:上传选中的店铺logo
	 * @param data 带有图片路径 outfilepath 的结果
	 */
	private void dealResultForUpLoadLogo(Intent data) {
		LoadingDialog.showLoadingDialog(ShopSetUpActivity.this);
		// Reads the chosen image path from the "outfilepath" extra.
		String uploadPath = data.getStringExtra("outfilepath");
		File f = new File(uploadPath);

		Map<String, String> map = new HashMap<String, String>();
		map.put("token", SharePerferenceHelper.getToken());
		String url = WebUtil.toUrl("updateshopsettingslogo",WebUtil.SHELVE_MANAGE_MODULE, map);

		FileImageUpload.uploadFile(f, url, new IWebCallback() {

			@Override
			public void webCallback(String jsonString) {

				// The literal "failed" is how the upload reports a transport failure; anything
				// else is parsed as a JSON reply with "success" and "message" fields.
				if (jsonString.equals("failed")) {
					Tools.toastShow("上传失败");
					LoadingDialog.hideLoadingDialog();
				} else {
					try {
						JSONObject jsonObject = new JSONObject(jsonString);
						boolean bool = jsonObject.optBoolean("success");
						if (bool) {
							// On success the settings are fetched again so that successCallback
							// loads the new logo URL.
							requestShopSettingData();
							Tools.toastShow("上传成功");
						} else {
							// A reply that parses but reports failure shows the server's message
							// instead.
							String message = jsonObject.optString("message");
							Tools.toastShow(message);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}finally{
						// The dialog is hidden whether the reply parsed or threw JSONException, so
						// a malformed reply only prints the stack trace.
						LoadingDialog.hideLoadingDialog();
					}
				}
			}
		});
	}
	
	private void dealResultForShopName(Intent data){
		// The editor returns the name under "shop_name", not the "shopname" key used when it was
		// started. The local value shown here is replaced once the refresh returns.
		String shop_name = data.getStringExtra("shop_name");
		tv_name_text.setText(shop_name);
		requestShopSettingData();
	}
	
	private void dealResultForShopIntroduction(Intent data){
		String shop_introduction = data.getStringExtra("shop_introduction");
		// Goes through the same helper as the server data, so an empty result shows the hint
		// straight away.
		setIntroductionTextColor(shop_introduction);
		requestShopSettingData();
	}
	
	private void dealResultForShopNotice(Intent data){
		String shop_notice = data.getStringExtra("shop_notice");
		// Shows the notice locally the same way, then refreshes from the server.
		setNoticeTextColor(shop_notice);
		requestShopSettingData();
	}
}
