/*
 * Lets the user withdraw income to a bank card. On creation it fetches the default card, which
 * fills the card row and sets cardid and hasDefault; the card row then opens an add-card or
 * choose-card screen, and each successful return fetches the default card again. The amount is
 * checked on every edit and again on submit by moneyIsRight; a valid amount with a known card
 * either opens a password dialog, when a withdrawal password exists, or sends the user to set one
 * first. The dialog posts the withdrawal and opens a detail screen with the server's receipt, and
 * leaving reports whether a password is now set.
 */
package com.mileza.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.umeng.analytics.MobclickAgent;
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
 * 提现界面
 */
public class WithDrawCashActivity extends BaseActivity implements OnClickListener{
	private NewTitleBar titleBar;
	private EditText withdrawcashMoney;
	private LinearLayout withdrawcashAddBankBtn;
	private ImageView withdrawcashAddBankIcon;
	private TextView withdrawcashAddBankText;
	private TextView withdrawcashAddBankInfo;
	private BitmapUtils bitmapUtils;
	private Button withdrawcashSubmitBtn;
	private String bindMobile;//绑定的手机
	private final int REQUEST_CODE_FOR_ADDBANKCARD = 0x21;//添加银行卡
	private final int REQUEST_CODE_FOR_CHOOSEBANKCARD = 0x22;//选择银行卡
	private final int REQUEST_CODE_FOR_SETUP = 0x23;//设置提现密码
	/**
	 * Available balance as text; moneyIsRight parses it as a double and the hint displays it.
	 */
	private String currentmoney = "0";
	/**
	 * True once the server returned a default card; decides which screen the card row opens.
	 */
	private boolean hasDefault = false;
	/**
	 * Whether a withdrawal password exists; read from the intent and turned on when the setup
	 * screen returns OK.
	 */
	private boolean isIncomepwd;
	/**
	 * Id of the default card; the submit button does nothing while it is empty.
	 */
	private String cardid = "";
	private TextView withdrawcashMsgText;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.withdraw_cash_page);
		// Fetches the default card as the screen opens, so the card row reflects the server's
		// current choice.
		getDefaultBankCard();
		currentmoney = getIntent().getStringExtra("currentmoney");
		bitmapUtils = new BitmapUtils(this);
		bindMobile = getIntent().getStringExtra("bindMobile");
		isIncomepwd = getIntent().getBooleanExtra("isIncomepwd", false);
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
		titleBar = (NewTitleBar) findViewById(R.id.withdrawCashTitleId);
		titleBar.setCenterText("提现", 0);
		titleBar.setLeftText("", View.GONE);
		titleBar.setRightText("",View.GONE);
		titleBar.setRightImage(R.drawable.ic_launcher,View.GONE);
		titleBar.setCenterImage(R.drawable.ic_launcher, 0, 0, View.GONE);
		titleBar.setLeftImage(R.drawable.btn_back,0);
		titleBar.bindLeftOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		withdrawcashMoney = (EditText) findViewById(R.id.withdrawcashMoneyText);
		withdrawcashAddBankBtn = (LinearLayout) findViewById(R.id.withdrawcashAddBankBtn);
		withdrawcashAddBankBtn.setOnClickListener(this);
		withdrawcashAddBankIcon = (ImageView) findViewById(R.id.withdrawcashAddBankIcon);
		withdrawcashAddBankText = (TextView) findViewById(R.id.withdrawcashAddBankText);
		withdrawcashAddBankInfo = (TextView) findViewById(R.id.withdrawcashAddBankInfo);
		withdrawcashMsgText = (TextView) findViewById(R.id.withdrawcashMsgText);
		withdrawcashSubmitBtn = (Button) findViewById(R.id.withdrawcashSubmitBtn);
		withdrawcashSubmitBtn.setOnClickListener(this);
		String hintText = "当前可提现"+currentmoney+"元";
		// Highlights the amount inside the hint: the prefix before it is five characters, so the
		// span starts at index 5 and ends after the amount, e.g. "250.00" gives 5 to 11.
		withdrawcashMoney.setHint(Tools.setStringColor(hintText, 5, currentmoney.length() + 5));
		withdrawcashMoney.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Validates on every edit so the message under the field tracks the current text;
				// the return value is not used here.
				if(s != null){
					String content = s.toString();
					moneyIsRight(content);
				}
			}
		});
	}
	/*
	 * 判断输入的金额是否符合规定
	 */
	private boolean moneyIsRight(String content){
		// Returns true only for a non-empty amount of at least 100, at most the balance and at
		// most 500000, with no more than two decimals; each failure shows its own message. Example
		// with balance 200: "123.456" has 7-1-3 = 3 digits after the point and fails the decimal
		// rule, while "150.5" passes every check.
		boolean isRight = false;
		Double currentmoneyInt = Double.parseDouble(currentmoney);
		if(!content.equals("")){
			// A lone "." would not parse, so it is read as 0.0 and then fails the 100 minimum.
			Double money = content.equals(".") ? 0.0 : Double.parseDouble(content);
			if(content.contains(".")){
				// Digits after the point are the length minus one minus the point's index.
				if((content.length()-1-content.indexOf(".") > 2)){
					withdrawcashMsgText.setText("您提现的金额小数点不能超过2位");
					withdrawcashMsgText.setVisibility(View.VISIBLE);
				}else{
	        	if(money<100){
	        		withdrawcashMsgText.setText("提现的金额不能小于100元");
		        	withdrawcashMsgText.setVisibility(View.VISIBLE);
		        	
	        	}else if(money>currentmoneyInt){
	        		// The balance is printed from the Double, so a balance of "200" appears as
	        		// 200.0.
	        		withdrawcashMsgText.setText("提现的金额不能大于"+currentmoneyInt+"元");
		        	withdrawcashMsgText.setVisibility(View.VISIBLE);
	        	}else if(money>500000){
	        		withdrawcashMsgText.setText("提现的金额不能大于于50万");
		        	withdrawcashMsgText.setVisibility(View.VISIBLE);
	        	}else{
	        		withdrawcashMsgText.setVisibility(View.INVISIBLE);
	        		isRight = true;
	        	}
				}
			}else{
	        	// Whole numbers skip the decimal rule but face the same limits in the same order.
	        	if(money<100){
	        		withdrawcashMsgText.setText("提现的金额不能小于100元");
		        	withdrawcashMsgText.setVisibility(View.VISIBLE);
	        	}else if(money>currentmoneyInt){
	        		withdrawcashMsgText.setText("提现的金额不能大于"+currentmoneyInt+"元");
		        	withdrawcashMsgText.setVisibility(View.VISIBLE);
	        	}else if(money>500000){
	        		withdrawcashMsgText.setText("提现的金额不能大于于50万");
		        	withdrawcashMsgText.setVisibility(View.VISIBLE);
	        	}else{
	        		withdrawcashMsgText.setVisibility(View.INVISIBLE);
	        		isRight = true;
	        	}
			}
		}else{
			// Empty input hides the message but still returns false.
			withdrawcashMsgText.setVisibility(View.INVISIBLE);
		}
		return isRight;
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.withdrawcashAddBankBtn:
			Intent i = new Intent();
			// Without a default card there is nothing to choose from, so the add-card screen opens
			// instead.
			if(!hasDefault){
				i.setClass(this, AddBankCardActivity.class);
				startActivityForResult(i, REQUEST_CODE_FOR_ADDBANKCARD);
			}else{
				i.setClass(this, ChooseBankcardPageActivity.class);
				startActivityForResult(i, REQUEST_CODE_FOR_CHOOSEBANKCARD);
			}
			break;
		case R.id.withdrawcashSubmitBtn:
			// Checked again at submit, which also refreshes the message shown under the field.
			if(moneyIsRight(withdrawcashMoney.getText().toString())){
				if(!TextUtils.isEmpty(cardid)){
					//如果没有就要设置，如果有的话，就直接走获取下来的密码的流程
					if(isIncomepwd){
						// An existing password goes straight to the input dialog; otherwise the
						// setup screen gets the amount and card id and, on OK, onActivityResult
						// marks the password as set.
						showInputPasswordDialog();
					}else{
						//还不是有密码的设置新的密码
						Intent intent = new Intent(this, SetUpWithDrawPasswordActivity.class);
						intent.putExtra("withdrawcashMoney", withdrawcashMoney.getText().toString().trim());
						intent.putExtra("cardid", cardid);
						startActivityForResult(intent, REQUEST_CODE_FOR_SETUP);
					}
				}
			}else{
				Tools.toastShow("请填入合适的金额");
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode == RESULT_OK){
			// Both card screens lead to a fresh default-card fetch, so the card shown is read back
			// from the server rather than from the returned intent.
			if(requestCode == REQUEST_CODE_FOR_ADDBANKCARD){
				//添加银行卡验证通过
				getDefaultBankCard();
			}else if (requestCode == REQUEST_CODE_FOR_CHOOSEBANKCARD) {
				getDefaultBankCard();
			}else if (requestCode == REQUEST_CODE_FOR_SETUP) {
				// The next submit then opens the password dialog instead of the setup screen.
				isIncomepwd = true;
			}
		}
	}
	
	private void getDefaultBankCard(){
		LoadingDialog.showLoadingDialog(this);
		String url =  WebUtil.toUrl("defaultbankcardinfo",WebUtil.MYINCOME_MODULE, null);
			url += "&token="+SharePerferenceHelper.getToken();
		WebUtil.sendRequest(url, null, new IWebCallback() {
			
			@Override
			public void webCallback(String jsonString) {
				Log.i("defaultBank", jsonString);
				LoadingDialog.hideLoadingDialog();
				try{
					// A body starting with "{" is read as the default card; anything else means no
					// default card is set, and the row returns to its add-card state.
					if(jsonString.startsWith("{")){
						//是默认银行卡
						JSONObject obj = new JSONObject(jsonString);
						String cardicon = obj.getString("cardicon");
						String cardname = obj.getString("cardname");
						String cardinfo = obj.getString("cardinfo");
						// The cardid stored here is what submit checks and what applywithdraw
						// sends.
						cardid = obj.getString("cardid");
						withdrawcashAddBankInfo.setText(cardinfo);
						withdrawcashAddBankInfo.setVisibility(View.VISIBLE);
						withdrawcashAddBankText.setText(cardname);
						bitmapUtils.display(withdrawcashAddBankIcon, cardicon);
						hasDefault = true;
					}else{
						//没有设置默认银行卡
						withdrawcashAddBankInfo.setVisibility(View.GONE);
						withdrawcashAddBankText.setText("添加银行卡");
						withdrawcashAddBankIcon.setImageResource(R.drawable.tianjiayinhangka_icon);
						hasDefault = false;
					}
				}catch(Exception e){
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
	/*
	 * 弹出密码输入框
	 */
	private void showInputPasswordDialog() {
		// The amount is captured when the dialog opens; this value is both shown and sent.
		final String money = withdrawcashMoney.getText().toString().trim();
		
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.show();

		DisplayMetrics dm = getResources().getDisplayMetrics();
		int width = dm.widthPixels;
		int h;
		// The dialog is 80% of the screen width and 70% of that tall, e.g. a 1080 px wide screen
		// gives 864 by 604 after int truncation.
		int w = (int) (width * 0.8);
		 h = (int) (w * 0.7);
		Window window = dialog.getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		params.width = w;
		params.height = h;
		dialog.getWindow().setAttributes(params);
		// A BitmapDrawable without a bitmap draws nothing, so no window background shows around
		// the layout.
		window.setBackgroundDrawable(new BitmapDrawable());
		window.setContentView(R.layout.dialog_input);

		TextView tv_money = (TextView) dialog.findViewById(R.id.dialog_tv_money);
		final EditText et = (EditText) dialog.findViewById(R.id.dialog_et);
		
		Button btn_left = (Button) dialog.findViewById(R.id.dialog_btn_left);
		Button btn_right = (Button) dialog.findViewById(R.id.dialog_btn_right);

		tv_money.setText("￥" + money);
		
		btn_left.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		btn_right.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				String psd = et.getText().toString();
				// An empty password keeps the dialog open with a prompt; otherwise it closes
				// before the request is sent.
				if (TextUtils.isEmpty(psd)) {
					Tools.toastShow("请输入密码");
				} else {
					dialog.dismiss();
					applywithdraw(psd,cardid,money);
				}
			}
		});

		dialog.show();
	}
	/*
	 * 发起提现申请
	 */
	private void applywithdraw(String incomepwd,String cardid,String sumofmoney){
		// Posts the token, amount, password and card id; on success the receipt fields go to
		// DrawcashDetailActivity under its keys, on refusal the server message is toasted.
		LoadingDialog.showLoadingDialog(this);
		String url = WebUtil.toUrl("applywithdraw", WebUtil.MYINCOME_MODULE, null);
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", SharePerferenceHelper.getToken());
		params.put("sumofmoney", sumofmoney);
		params.put("incomepwd", incomepwd);
		params.put("cardid", cardid);
		WebUtil.sendRequestForPost(url, null, params, new IWebCallback() {
			
			@Override
			public void webCallback(String jsonString) {
				try{
					// A missing field in the response throws, and the catch then hides the dialog
					// without showing a message.
					JSONObject obj = new JSONObject(jsonString);
					boolean success = obj.getBoolean("success");
					if(success){
						String account = obj.getString("account");
						String tradingamout = obj.getString("tradingamount");
						String time = obj.getString("time");
						String trademo = obj.getString("tradeno");
						String arrivalamount = obj.getString("arrivalamount");
						String counterfee = obj.getString("counterfee");
						obj.getString("bankname");
						Intent i = new Intent();
						i.putExtra(DrawcashDetailActivity.Account_Key, account);
						i.putExtra(DrawcashDetailActivity.Amount_Key, tradingamout);
						i.putExtra(DrawcashDetailActivity.Apply_Time_Key, time);
						i.putExtra(DrawcashDetailActivity.Deal_Code_Key, trademo);
						i.putExtra(DrawcashDetailActivity.Recive_Amount_Key, arrivalamount);
						i.putExtra(DrawcashDetailActivity.Fee_Key, counterfee);
						i.setClass(WithDrawCashActivity.this, DrawcashDetailActivity.class);
						startActivity(i);
					}else{
						String message = obj.getString("message");
						Tools.toastShow(message);
					}
					// Reached on both the success and refusal paths; the catch below hides the
					// dialog for parse errors.
					LoadingDialog.hideLoadingDialog();
				}catch(Exception e){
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
	/*
	 * 要传递一个判断有没有提现密码的参数回去
	 */
	@Override
	public void onBackPressed() {
		// Always returns RESULT_OK with isincomepwd so the caller learns whether a password was
		// set here; the title bar's back button also ends up here.
		Intent intent = new Intent();
		intent.putExtra("isincomepwd", isIncomepwd);
		setResult(Activity.RESULT_OK, intent);
		finish();
	}
}
