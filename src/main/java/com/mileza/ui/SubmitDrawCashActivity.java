/*
 * The second step of a cash withdrawal: it sends an SMS code for the bound phone and submits the
 * withdrawal once the user enters that code. onCreate reads the phone, amount and card id from the
 * Intent and requests a code at once. The reply also carries the code, and canSubmit compares the
 * typed text against it. After each code reply, a TimeCount blocks the resend button for 60
 * seconds. On success, submit opens DrawcashDetailActivity with the receipt fields, and the
 * loading dialog is hidden on every outcome.
 */
package com.mileza.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.mileza.R;
import com.mileza.fragment.LoadingDialog;
import com.mileza.fragment.NewTitleBar;
import com.mileza.utils.IWebCallback;
import com.mileza.utils.SharePerferenceHelper;
import com.mileza.utils.Tools;
import com.mileza.utils.WebUtil;

import org.json.JSONObject;

public class SubmitDrawCashActivity extends BaseActivity implements View.OnClickListener{

	private Button submitBtn;
	private Button checkBtn;
	private EditText checkNumText;
	private TextView submitdrawcashPhone;
	private String bindMobile;
	/**
	 * Filled from "code" in a successful SMS reply; until then it is "", which the empty-input
	 * check in canSubmit keeps from ever matching.
	 */
	private String code = "";
	/**
	 * Both values come from the launching Intent and are appended as they are to the submit URL.
	 */
	private String withdrawcashMoney = "";
	private String cardid = "";
	private NewTitleBar titleBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.submitchecknum_fordrawcash);
		bindMobile = this.getIntent().getStringExtra("bindMobile");
		withdrawcashMoney = this.getIntent().getStringExtra("withdrawcashMoney");
		cardid =  this.getIntent().getStringExtra("cardid");
		initView();
		questCheckNum();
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
		submitdrawcashPhone = (TextView) findViewById(R.id.submitdrawcashPhone);
		submitdrawcashPhone.setText(bindMobile);
		// The timer must exist before questCheckNum runs, because the reply callback calls
		// time.start(); initView is therefore called first in onCreate.
		time = new TimeCount(60 * 1000, 1000);
		titleBar = (NewTitleBar) findViewById(R.id.bindPhoneNumTitle);
		titleBar.setCenterImage(R.drawable.ic_launcher, 0, 0, View.GONE);
		titleBar.setCenterText("提现验证", View.VISIBLE);
		titleBar.setLeftImage(R.drawable.btn_back, 0);
		titleBar.setLeftText("", View.VISIBLE);
		titleBar.setRightText("", View.GONE);
		titleBar.setRightImage(R.drawable.ic_launcher, View.GONE);
		titleBar.bindLeftOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				SubmitDrawCashActivity.this.finish();
			}
		});
		
		checkBtn = (Button) findViewById(R.id.submitdrawcashGetCheckBtn);
		checkNumText = (EditText) findViewById(R.id.submitdrawcashnumText);
		submitBtn = (Button) findViewById(R.id.submitdrawcashNextBtn);
		
		checkBtn.setOnClickListener(this);
		submitBtn.setOnClickListener(this);
	}
	
	private void questCheckNum(){
		String url = WebUtil.toUrl("withdrawsms", WebUtil.MYINCOME_MODULE, null);
		url+="&token="+SharePerferenceHelper.getToken();
		WebUtil.sendRequest(url, null, new IWebCallback() {
			
			@Override
			public void webCallback(String jsonString) {
				try {
					JSONObject obj  = new JSONObject(jsonString);
					boolean success = obj.getBoolean("success");
					if(success){
						code = obj.getString("code");
					}else{
						String message = obj.getString("message");
						Tools.toastShow(message);
				    }
					// The countdown starts after both a successful and a rejected reply. A parse
					// exception skips it, and the resend button stays clickable.
					time.start();
				} catch (Exception e) {
					e.printStackTrace();
				} 
			}
		}, new IWebCallback() {
			
			@Override
			public void webCallback(String jsonString) {
				
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Tapping this during the countdown has no effect, because onTick keeps the button
		// unclickable until onFinish.
		case R.id.submitdrawcashGetCheckBtn:
			questCheckNum();
			break;
		case R.id.submitdrawcashNextBtn:
			if(canSubmit()){
				submit();
			}
			break;
		default:
			break;
		}
	}
	
	private boolean canSubmit(){
		// Empty input and a wrong code show the same toast. The text is trimmed first, so " 1234 "
		// passes when code is "1234".
		if(checkNumText.getText() == null||checkNumText.getText().toString().trim().equals("")){
			Tools.toastShow("验证码填写错误");
			return false;
		}
		if(!checkNumText.getText().toString().trim().equals(code)){
			Tools.toastShow("验证码填写错误");
			return false;
		}
		return true;
	}
	
	private void submit(){
		// The dialog shown here is hidden on every path: success, server error, parse exception
		// and request failure.
		LoadingDialog.showLoadingDialog(this);
		String url = WebUtil.toUrl("applywithdraw", WebUtil.MYINCOME_MODULE, null);
		url+="&token="+SharePerferenceHelper.getToken();
		url+="&sumofmoney="+withdrawcashMoney;
		url+="&code="+checkNumText.getText().toString().trim();
		url+="&cardid="+cardid;
		WebUtil.sendRequest(url, null, new IWebCallback() {
			
			@Override
			public void webCallback(String jsonString) {
				Log.i("jiaoyi",jsonString);
				try {
					JSONObject obj  = new JSONObject(jsonString);
					boolean success = obj.getBoolean("success");
					if(success){
						String account = obj.getString("account");
						String tradingamout = obj.getString("tradingamount");
						String time = obj.getString("time");
						String trademo = obj.getString("tradeno");
						String arrivalamount = obj.getString("arrivalamount");
						String counterfee = obj.getString("counterfee");
						// The value is not used, but a reply without "bankname" throws here, so
						// the catch block runs and no detail screen opens.
						obj.getString("bankname");
						Intent i1 = new Intent();
						i1.putExtra(DrawcashDetailActivity.Account_Key, account);
						i1.putExtra(DrawcashDetailActivity.Amount_Key, tradingamout);
						i1.putExtra(DrawcashDetailActivity.Apply_Time_Key, time);
						i1.putExtra(DrawcashDetailActivity.Deal_Code_Key, trademo);
						i1.putExtra(DrawcashDetailActivity.Recive_Amount_Key, arrivalamount);
						i1.putExtra(DrawcashDetailActivity.Fee_Key, counterfee);
						i1.setClass(SubmitDrawCashActivity.this, DrawcashDetailActivity.class);
						// This Activity is not finished, so going back from the detail screen
						// returns here.
						SubmitDrawCashActivity.this.startActivity(i1);
				    }else{
						String message = obj.getString("message");
						Tools.toastShow(message);
				    }
					LoadingDialog.hideLoadingDialog();
				} catch (Exception e) {
					e.printStackTrace();
					LoadingDialog.hideLoadingDialog();
				} 
			}
		}, new IWebCallback() {
			
			@Override
			public void webCallback(String jsonString) {
				LoadingDialog.hideLoadingDialog();
			}
		});
	}
	
	/**
	 * Declared here but created in initView with a 60000 ms total and 1000 ms ticks.
	 */
	private TimeCount time;

	/**
	 * The countdown that limits code resends. onTick disables the button and shows whole seconds
	 * left, because integer division drops the remainder: 59400 ms shows 59. onFinish makes the
	 * button clickable again and relabels it.
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			checkBtn.setText("重新验证");
			checkBtn.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			checkBtn.setClickable(false);
			checkBtn.setText(millisUntilFinished / 1000 + "秒后重新发送");
		}
	}
}
