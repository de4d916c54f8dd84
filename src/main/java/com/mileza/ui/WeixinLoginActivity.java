/*
 * Shows the WeChat nickname and avatar handed in through the launching intent and offers three
 * ways forward: quick login, linking an existing account, or quick registration. Quick login posts
 * the WeChat identifiers to the server, then makes a second request with the returned token, and
 * only when that second call succeeds stores the token and user id and closes with RESULT_OK.
 * Linking runs RelatedWeixinActivity for a result and, on success, also closes with RESULT_OK, so
 * the caller sees the same outcome for either path. Registration starts RegisterActivity without
 * waiting for a result.
 */
package com.mileza.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.mileza.R;
import com.mileza.fragment.LoadingDialog;
import com.mileza.fragment.NewTitleBar;
import com.mileza.utils.IWebCallback;
import com.mileza.utils.SharePerferenceHelper;
import com.mileza.utils.Tools;
import com.mileza.utils.WebUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/*
 * 微信登录页
 */
public class WeixinLoginActivity extends BaseActivity implements OnClickListener{
	private NewTitleBar titleBar;
	private BitmapUtils bitmapUtils;
	private ImageView head;
	private TextView name;
	private Button fastLoginBtn;
	private Button withDoneBtn;
	private Button fastRegBtn;
	private String nameStr = "";
	private String imgStr = "";
	private String openId = "";
	private String unionId = "";
	/**
	 * Identifies the result coming back from RelatedWeixinActivity in onActivityResult.
	 */
	private final int REQUEST_CODE_FOR_RELATED = 0x23;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.weixin_login);
		bitmapUtils = new BitmapUtils(this);
		Intent i = getIntent();
		// getStringExtra returns null for a missing extra, replacing the empty-string defaults
		// above; openId and unionId are passed on unchanged by every button.
		nameStr = i.getStringExtra("nameStr");
		imgStr = i.getStringExtra("imgStr");
		openId = i.getStringExtra("openId");
		unionId = i.getStringExtra("unionId");
		initView();
	}

	private void initView() {
		titleBar = (NewTitleBar) findViewById(R.id.weixinLoginTitle);
		titleBar.setLeftImage(R.drawable.btn_back, 0);
		titleBar.setLeftText("", View.GONE);
		titleBar.setCenterImage(R.drawable.ic_launcher, 0, 0, View.GONE);
		titleBar.setCenterText("微信登录", 0);
		titleBar.setRightImage(R.drawable.ic_launcher,View.GONE);
		titleBar.setRightText("",View.GONE);
		titleBar.bindLeftOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		head = (ImageView) findViewById(R.id.weixinHeadId);
		name = (TextView) findViewById(R.id.weixinLoginName);
		name.setText(nameStr);
		// A null or empty avatar URL falls back to the bundled placeholder instead of loading from
		// the network.
		if(!TextUtils.isEmpty(imgStr)){
			bitmapUtils.display(head, imgStr);
		}else{
			head.setImageResource(R.drawable.unlogin_photo);
		}
		fastLoginBtn = (Button) findViewById(R.id.fastLoginBtn);
		fastLoginBtn.setOnClickListener(this);
		withDoneBtn = (Button) findViewById(R.id.withDoneBtn);
		withDoneBtn.setOnClickListener(this);
		fastRegBtn = (Button) findViewById(R.id.fastRegBtn);
		fastRegBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fastLoginBtn://快速登录
			sendFastLoginBtn();
			break;
		case R.id.withDoneBtn://关联已有账号
			Intent i = new Intent();
			i.setClass(this, RelatedWeixinActivity.class);
			i.putExtra("openId", openId);
			i.putExtra("unionId", unionId);
			// Started for a result so a successful link can close this screen too; registration
			// below does not wait for one.
			startActivityForResult(i, REQUEST_CODE_FOR_RELATED);
			break;
		case R.id.fastRegBtn://快速注册
			Intent i2 = new Intent();
			i2.setClass(this, RegisterActivity.class);
			i2.putExtra("openId", openId);
			i2.putExtra("unionId", unionId);
			startActivity(i2);
			break;
		default:
			break;
		}
	}

	private void sendFastLoginBtn() {
		// Sends the WeChat profile and the stored app id as POST form fields; the loading dialog
		// opened here is hidden in each server callback below.
		LoadingDialog.showLoadingDialog(this);
		Map<String, String> params = new HashMap<String, String>();
		params.put("openid", openId);
		params.put("unionid", unionId);
		params.put("iconurl", imgStr);
		params.put("nickname", nameStr);
		params.put("appid", SharePerferenceHelper.getAppId());
		String url = WebUtil.toUrl("quickloginbywx", WebUtil.MESSAGE_BOX_MODULE, null);
		WebUtil.sendRequestForPost(url, null, params, new IWebCallback() {
			
			@Override
			public void webCallback(String jsonString) {
				try{
					JSONObject obj = new JSONObject(jsonString);
					boolean success = obj.getBoolean("success");
					if(success){
						final String token = obj.getString("token");
						final String userid = obj.getString("userid");
						// The login counts only after this follow-up call with the new token
						// succeeds; until then nothing is saved, and its failure callback clears
						// the login state and asks the user to log in again.
						WebUtil.requestForAttentionAndPurchases(WeixinLoginActivity.this, 
								token, 
								new IWebCallback() {
							
							@Override
							public void webCallback(String jsonString) {
								//在这里需要调用存储token的方法
								SharePerferenceHelper.saveToken(token);
								SharePerferenceHelper.saveUserId(userid);
								LoadingDialog.hideLoadingDialog();
								Intent intent = new Intent();
								// RESULT_OK tells the caller the login finished; the empty intent
								// carries no data.
								setResult(Activity.RESULT_OK, intent);
								finish();
							}
						}, new IWebCallback() {
							
							@Override
							public void webCallback(String jsonString) {
								SharePerferenceHelper.cleanLoginState();
								LoadingDialog.hideLoadingDialog();
								Tools.toastShow("登录失败，请重新登录");
							}
						});
					}else{
						// When success is false the server's message field is shown as it is.
						LoadingDialog.hideLoadingDialog();
						String message = obj.getString("message");
						Tools.toastShow(message);
					}
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		}, new IWebCallback() {
			
			@Override
			public void webCallback(String jsonString) {
				// A request failure only hides the dialog; no message is shown.
				LoadingDialog.hideLoadingDialog();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful link is handled; a cancelled link leaves this screen open so another
		// option can be chosen.
		if(resultCode == RESULT_OK){
			if(requestCode == REQUEST_CODE_FOR_RELATED){
				Tools.toastShow("关联成功");
				Intent intent = new Intent();
				setResult(Activity.RESULT_OK, intent);
				finish();
			}
		}
	}

}
