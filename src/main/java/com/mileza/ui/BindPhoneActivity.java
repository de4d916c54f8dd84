/*
 * Lets the user bind or change the account's phone number with an SMS code and the login password.
 * Both buttons share onClick, which validates the fields and calls sendMyData with type 0 to
 * request a code or type 1 to submit; the response starts the countdown or returns the number to
 * the caller. Every exit goes through finishActivity, which always sets RESULT_OK and puts the
 * number, or an empty string on back, in the "bindphone" extra.
 */
package com.mileza.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;

import com.umeng.analytics.MobclickAgent;
import com.mileza.R;
import com.mileza.fragment.LoadingDialog;
import com.mileza.fragment.NewTitleBar;
import com.mileza.utils.IWebCallback;
import com.mileza.utils.SharePerferenceHelper;
import com.mileza.utils.Tools;
import com.mileza.utils.WebUtil;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 绑定手机号的页面
 *@param fixPhone 该页面是否是修改手机号的页面
 */
public class BindPhoneActivity extends BaseActivity implements OnClickListener{

	private NewTitleBar titleBar;
	private EditText phoneText,checkNumText,passwordText;
	private Button checkBtn,submitBtn;
	/**
	 * fixPhone only changes the title and phone hint; passwordable (default true) picks the
	 * password hint and whether setpsd is sent as "0" or "1".
	 */
	private boolean fixPhone,passwordable;
	private TimeCount time;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bind_phone_num);
		fixPhone = getIntent().getBooleanExtra("fixPhone", false);
		passwordable = getIntent().getBooleanExtra("passwordable", true);
		initView();
	}
	
	private void initView(){
		
		// 60000 ms in total with 1000 ms ticks, so the label counts down from about 60 seconds to
		// 0.
		time = new TimeCount(60000, 1000);
		
		titleBar = (NewTitleBar) findViewById(R.id.bindPhoneNumTitle);
		titleBar.setCenterImage(R.drawable.ic_launcher, 0, 0, View.GONE);
		if (fixPhone) {
			titleBar.setCenterText("修改手机号", 0);
		}else {
			titleBar.setCenterText("绑定手机号", 0);
		}
		titleBar.setLeftImage(R.drawable.btn_back, 0);
		titleBar.setLeftText("", 0);
		titleBar.setRightText("", View.GONE);
		titleBar.setRightImage(R.drawable.ic_launcher, View.GONE);
		titleBar.bindLeftOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finishActivity("");
			}
		});
		
		passwordText = (EditText) findViewById(R.id.bind_loginpassword);
		if(!passwordable){
			passwordText.setHint("请设置登录密码");
		}
		
		phoneText = (EditText) findViewById(R.id.bind_editPhoneNumId);
		if (fixPhone) {
			phoneText.setHint("请输入手机号(可用于登录)");
		}
		checkBtn = (Button) findViewById(R.id.bind_getCheckNumBtn);
		checkNumText = (EditText) findViewById(R.id.bind_editCheckNum);
		submitBtn = (Button) findViewById(R.id.bindCheckSubmitBtn);
		
		checkBtn.setOnClickListener(this);
		submitBtn.setOnClickListener(this);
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

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bind_getCheckNumBtn: //获取验证码
			// Both actions require a non-empty password first; the phone must then pass
			// Tools.isPhoneFormat, and submit also needs a non-empty code.
			if (TextUtils.isEmpty(passwordText.getText().toString())) {
				Tools.toastShow("登录密码不能为空");
			}else {
				String phone = phoneText.getText().toString().trim();
				if(Tools.isPhoneFormat(phone)){
					sendMyData(0, "rebindmobilesendsmscheckpwd");
				}
			}
			break;
		case R.id.bindCheckSubmitBtn: //提交
			if (TextUtils.isEmpty(passwordText.getText().toString())) {
				Tools.toastShow("登录密码不能为空");
			}else {
				// Unlike the code request, this check uses the untrimmed phone, while sendMyData
				// sends the trimmed value.
				String phone = phoneText.getText().toString();
				if(Tools.isPhoneFormat(phone)){
					if (!TextUtils.isEmpty(checkNumText.getText().toString())) {
						sendMyData(1, "checkpsd");
					}else {
						Tools.toastShow("验证码不能为空");
					}
				}
			}

			break;

		default:
			break;
		}
	}
	
	/**
	 * type 1 means submit and type 0 means code request; the loading dialog shown here is hidden
	 * by both the success and failure callbacks. Only code and psd are URL-encoded before
	 * WebUtil.toUrl.
	 */
	public void sendMyData(final int type, String action){
		LoadingDialog.showLoadingDialog(this);
		try {
			final String phone = phoneText.getText().toString().trim();
			Map<String, String> params = new HashMap<String, String>();
			params.put("token", SharePerferenceHelper.getToken());
			params.put("mobile", phone);
			params.put("code", URLEncoder.encode(checkNumText.getText().toString().trim()));
			params.put("psd", URLEncoder.encode(passwordText.getText().toString().trim()));
			if (passwordable) {
				params.put("setpsd", "0");
			}else {
				params.put("setpsd", "1");
			}
			
			String url = WebUtil.toUrl(action, WebUtil.MESSAGE_BOX_MODULE, params);
			WebUtil.sendRequest(url, null, new IWebCallback() {

				@Override
				public void webCallback(String jsonString) {
					LoadingDialog.hideLoadingDialog();
					try {
						JSONObject obj = new JSONObject(jsonString);
						boolean result = obj.getBoolean("success");
						// On success type 1 returns the trimmed phone to the caller and type 0
						// starts the countdown; otherwise the server's message is shown.
						if(result){
							if(type == 1){
								Tools.toastShow("绑定成功");
								finishActivity(phone);
							}else if(type == 0){
								Tools.toastShow("发送成功");
								time.start();
							}
						}else{
							Tools.toastShow(obj.optString("message"));
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}, new IWebCallback() {
				
				@Override
				public void webCallback(String jsonString) {
					LoadingDialog.hideLoadingDialog();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The result code is always RESULT_OK, so callers tell a cancel apart by the empty "bindphone"
	 * value.
	 */
	private void finishActivity(String phone) {
		Intent intent = new Intent();
		intent.putExtra("bindphone", phone);
		setResult(Activity.RESULT_OK, intent);
		finish();
	}

	@Override
	public void onBackPressed() {
		finishActivity("");
	}
	/**
	 *	60s的倒计时器
	 */
	class TimeCount extends CountDownTimer{  
        
        public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
        public void onFinish() {//计时完毕时触发  
        	checkBtn.setText("重新验证");
        	checkBtn.setClickable(true);
        } 
        /**
         * Disabling on every tick keeps the button unclickable until onFinish restores it.
         */
        @Override
        public void onTick(long millisUntilFinished){//计时过程显示  
        	checkBtn.setClickable(false);
        	checkBtn.setText(millisUntilFinished/1000+"秒后重新发送");  
        }  
 }


}
