/*
 * Collects a new withdrawal password twice, validates it, and posts it with the stored token to
 * the settingincomepwd endpoint. When that succeeds it immediately submits the withdrawal through
 * applywithdraw, using the same password plus the card id and amount received as intent extras,
 * and on success opens DrawcashDetailActivity with receipt fields from the reply. The loading
 * dialog stays up across both requests and is hidden on each path that ends the chain. Every
 * finished withdrawal attempt, accepted or not, returns RESULT_OK with an empty intent, so the
 * caller's result code does not tell the outcomes apart.
 */
package com.mileza.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.mileza.R;
import com.mileza.fragment.LoadingDialog;
import com.mileza.fragment.NewTitleBar;
import com.mileza.utils.IWebCallback;
import com.mileza.utils.SharePerferenceHelper;
import com.mileza.utils.Tools;
import com.mileza.utils.WebUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SetUpWithDrawPasswordActivity extends BaseActivity {

	private NewTitleBar titleBar;
	private EditText psd;
	private EditText again_psd;
	private ImageView showpsd;
	private ImageView showpsd_again;
	private Button btn_ok;
	/**
	 * This field and withdrawcashMoney are intent extras forwarded unchanged as cardid and
	 * sumofmoney in the withdrawal request; each is null when its extra is absent.
	 */
	private String cardId;
	private String withdrawcashMoney;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setupwithdrawpsd);
		this.cardId =this.getIntent().getStringExtra("cardid");
		this.withdrawcashMoney=this.getIntent().getStringExtra("withdrawcashMoney");
		initView();
	}

	private void initView() {
		titleBar = (NewTitleBar) findViewById(R.id.activity_setupwithdrawpsd_titlebar);
		titleBar.setLeftImage(R.drawable.btn_back, View.VISIBLE);
		titleBar.setLeftText("", View.GONE);
		titleBar.setCenterText("设置提现密码", View.VISIBLE);
		titleBar.setCenterImage(R.drawable.tab_arrow_down, 30, 15, View.GONE);
		titleBar.setRightText("", View.GONE);
		titleBar.setRightImage(R.drawable.xiaoxi_icon_new, View.GONE);
		titleBar.bindLeftOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		psd=(EditText)findViewById(R.id.setup_password_psd);
		again_psd=(EditText)findViewById(R.id.setup_password_again_psd);
		
		showpsd=(ImageView)findViewById(R.id.showpsd);
		showpsd_again=(ImageView)findViewById(R.id.showpsd_again);
		
		btn_ok=(Button)findViewById(R.id.setup_password_ok);
		
		// Press-to-reveal: while held, the field shows plain text, and on release it returns to
		// password masking with the cursor put back at the end of the text.
		showpsd.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				 if(event.getAction() == MotionEvent.ACTION_DOWN) {
		                psd.setInputType(InputType.TYPE_CLASS_TEXT);
		            } else if(event.getAction() == MotionEvent.ACTION_UP) {
		                psd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		                CharSequence charSequence = psd.getText();
		                Spannable spanText = (Spannable)charSequence;
		                Selection.setSelection(spanText, charSequence.length());
		            }
				return false;
			}
		});
		
		// Same reveal behaviour for the confirmation field.
		showpsd_again.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				 if(event.getAction() == MotionEvent.ACTION_DOWN) {
					 again_psd.setInputType(InputType.TYPE_CLASS_TEXT);
		            } else if(event.getAction() == MotionEvent.ACTION_UP) {
		            	again_psd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		                CharSequence charSequence = again_psd.getText();
		                Spannable spanText = (Spannable)charSequence;
		                Selection.setSelection(spanText, charSequence.length());
		            }
				return false;
			}
		});
		
		btn_ok.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Nothing is sent unless isRightInput passes; it shows its own toast on failure.
				if(isRightInput()){
					String password=psd.getText().toString();
					requestSetupPassword(password);
				}
			}
		});
		
		
		
	}
	
	//判断输入的提现密码是否合法
	private boolean isRightInput(){
		// Checks run in order and stop at the first failure with its toast: first field empty,
		// confirmation empty, length outside 5 to 20 inclusive, then mismatch. Only the first
		// field's length is tested; the equality check forces the second to match it. For example
		// "1234" fails on length, and "abcde" with "abcdf" fails on mismatch.
		String psd1=psd.getText().toString();
		String psd2=again_psd.getText().toString();
		//判断非空处理
		if(TextUtils.isEmpty(psd1)){
			Tools.toastShow("请输入密码");
			return false;
		}
		if(TextUtils.isEmpty(psd2)){
			Tools.toastShow("请输入确认密码");
			return false;
		}
		//判断密码长度是否合法
		if((psd1.length()<5)||(psd1.length()>20)){
			Tools.toastShow("请输入正确的密码格式");
			return false;
		}
		//判断两次输入的密码是否一致
		if(!psd1.equals(psd2)){
			Tools.toastShow("两次密码不一致");
			return false;
		}
		return true;
	}
	
	
	private void requestSetupPassword(final String password){
		// Not hidden on the success path below; the callbacks in applywithdraw hide it when the
		// withdrawal request completes.
		LoadingDialog.showLoadingDialog(this);
		String url = WebUtil.toUrl("settingincomepwd", WebUtil.MYINCOME_MODULE,
				null);
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", SharePerferenceHelper.getToken());
		params.put("pwd",password );
		// The second callback only hides the dialog and leaves the screen open with its input
		// intact.
		WebUtil.sendRequestForPost(url,null, params, new IWebCallback() {
			
			@Override
			public void webCallback(String jsonString) {
				try {
					JSONObject jsonObject =new JSONObject(jsonString);
					boolean success = jsonObject.getBoolean("success");
					if(success){
						//请求申请提现
						applywithdraw(password,cardId,withdrawcashMoney);
					}else{
						LoadingDialog.hideLoadingDialog();
						String message =jsonObject.getString("message");
						Tools.toastShow(message);
					}
				} catch (JSONException e) {
					e.printStackTrace();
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
	 * Called only after the password was accepted, sending that same password as incomepwd.
	 */
	private void applywithdraw(String incomepwd,String cardid,String sumofmoney) {
		String url = WebUtil.toUrl("applywithdraw", WebUtil.MYINCOME_MODULE,
				null);
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", SharePerferenceHelper.getToken());
		params.put("sumofmoney", sumofmoney);
		params.put("incomepwd", incomepwd);
		params.put("cardid", cardid);
		WebUtil.sendRequestForPost(url, null, params,
				new IWebCallback() {
					@Override
					public void webCallback(String jsonString) {
						// Hidden before parsing, so every reply to this request closes the dialog.
						LoadingDialog.hideLoadingDialog();
						try {
							final JSONObject obj = new JSONObject(jsonString);
							boolean success = obj.getBoolean("success");
							if (success) {
								//提交成功，进入提现成功页面
								String account=obj.getString("account");
								String tradingamout=obj.getString("tradingamount");
								String time=obj.getString("time");
								String trademo=obj.getString("tradeno");
								String arrivalamount=obj.getString("arrivalamount");
								String counterfee=obj.getString("counterfee");								
								obj.getString("bankname");
								Intent i =new Intent();
								i.putExtra(DrawcashDetailActivity.Account_Key, account);
								i.putExtra(DrawcashDetailActivity.Amount_Key, tradingamout);
								i.putExtra(DrawcashDetailActivity.Apply_Time_Key, time);
								i.putExtra(DrawcashDetailActivity.Deal_Code_Key, trademo);
								i.putExtra(DrawcashDetailActivity.Recive_Amount_Key, arrivalamount);
								i.putExtra(DrawcashDetailActivity.Fee_Key, counterfee);
								i.setClass(SetUpWithDrawPasswordActivity.this, DrawcashDetailActivity.class);
								startActivity(i);
								
								// The detail screen is started before this one finishes, so the
								// user lands on the receipt while the caller receives RESULT_OK.
								Intent resultIntent = new Intent();
								setResult(Activity.RESULT_OK, resultIntent);
								finish();
								
							} else {
								// A rejected withdrawal shows the server message and still closes
								// with RESULT_OK.
								Tools.toastShow(obj.getString("message"));
								Intent intent = new Intent();
								setResult(Activity.RESULT_OK, intent);
								finish();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}

					}
				}, new IWebCallback() {

					@Override
					public void webCallback(String jsonString) {
						// Unlike the matching callback in requestSetupPassword, this one also
						// closes the screen with RESULT_OK.
						LoadingDialog.hideLoadingDialog();
						Intent intent = new Intent();
						setResult(Activity.RESULT_OK, intent);
						finish();
					}
				});
	}
	
}
