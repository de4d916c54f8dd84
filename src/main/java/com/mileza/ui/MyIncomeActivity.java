/*
 * Shows the user's income figures from the server and routes to withdrawal, transaction details
 * and a second button whose target the server decides. Each resume requests the figures again and
 * stores the reply in myIncome, which onClick needs; while it is null both buttons do nothing or
 * show a toast. The withdrawal and safe-card screens are started for a result. onActivityResult
 * takes a new isIncomepwd from withdrawal. After a safe card is added with isreward set, it calls
 * requestForHongBao, which shows a dialog built from that reply.
 */
package com.mileza.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.mileza.R;
import com.mileza.fragment.LoadingDialog;
import com.mileza.fragment.NewTitleBar;
import com.mileza.module.HongBaoMessageModule;
import com.mileza.module.MyIncome;
import com.mileza.myviews.CatchRedBagDialog;
import com.mileza.utils.FastjsonTools;
import com.mileza.utils.IWebCallback;
import com.mileza.utils.SharePerferenceHelper;
import com.mileza.utils.Tools;
import com.mileza.utils.WebUtil;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;

public class MyIncomeActivity extends BaseActivity implements OnClickListener {
	// 定义常量
	private final int REQUEST_CODE_FOR_WITHDRAWCASH = 35;
	/**
	 * These codes tell the two launched screens apart in onActivityResult; they only need to
	 * differ from each other.
	 */
	private final int REQUEST_CODE_FOR_ADDSAFECARD = 36;
	//页面标题
	private NewTitleBar my_income_titlebar; 
	// 定义组件
	private TextView tv_my_income_currentmoney, tv_my_income_withdrawing, tv_my_income_indeal,
			tv_my_income_total, tv_my_income_totaldraw, tv_my_income_withdraw_maxcount;
	private Button btn_my_income, btn_xianjingrong;
	/**
	 * Used as the MessageFormat pattern for the withdraw-limit label, formatted with
	 * withdrawMaxCount from the reply.
	 */
	private String text = "2、单笔提现需要扣除5元手续费，单笔超过500元可免手续费，鲜金融活动用户首次提现无手续费;";
	// 定义变量
	private String bindMobile = "";
	/**
	 * Starts true, then is overwritten by the server reply and by the withdrawal screen's result,
	 * and is passed to that screen on each launch.
	 */
	private  boolean isIncomepwd = true;
	/**
	 * Null until the first successful reply; onClick checks for that before using it.
	 */
	private MyIncome myIncome;
	private boolean openFinance;
    private TextView my_income_xianjrTitle;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_income);
		// Taken from the launching intent and forwarded unchanged to the withdrawal screen; it
		// stays null if the extra is absent.
		bindMobile = getIntent().getStringExtra("bind_mobile");
		initView();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Fetched on every resume, so the balances refresh after coming back from withdrawal or
		// the details screen.
		requsetMyincomeData();
		MobclickAgent.onResume(this); 
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	private void initView() {
		// 绑定组件
		my_income_titlebar = (NewTitleBar) findViewById(R.id.my_income_titlebar);
		tv_my_income_currentmoney = (TextView) findViewById(R.id.tv_my_income_currentmoney);
		tv_my_income_withdrawing = (TextView) findViewById(R.id.tv_my_income_withdrawing);
		tv_my_income_indeal = (TextView) findViewById(R.id.tv_my_income_indeal);
		tv_my_income_total = (TextView) findViewById(R.id.tv_my_income_total);
		tv_my_income_totaldraw = (TextView) findViewById(R.id.tv_my_income_totaldraw);
		tv_my_income_withdraw_maxcount = (TextView) findViewById(R.id.tv_my_income_withdraw_maxcount);
		btn_my_income = (Button) findViewById(R.id.btn_my_income);
		btn_my_income.setOnClickListener(this);
		btn_xianjingrong = (Button) findViewById(R.id.btn_xianjingrong);
		btn_xianjingrong.setOnClickListener(this);
		//设置标题
		my_income_titlebar.setRightImage(R.drawable.ic_launcher,View.GONE);
		my_income_titlebar.setLeftText("",View.GONE);
		my_income_titlebar.setCenterImage(R.drawable.ic_launcher, 0, 0, View.GONE);
		my_income_titlebar.setRightText("收支明细",View.VISIBLE);
		my_income_titlebar.bindRightOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(MyIncomeActivity.this, NewShouZhiMingXiActivity.class);
				startActivity(intent);
			}
		});
		my_income_titlebar.setCenterText("我的收入",View.VISIBLE);
		my_income_titlebar.setLeftImage(R.drawable.btn_back,View.VISIBLE);
		my_income_titlebar.bindLeftOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		my_income_xianjrTitle = (TextView)findViewById(R.id.my_income_xianjrTitle);
	}

	private void requsetMyincomeData() {
		// 设置Loading Dialog
		LoadingDialog.showLoadingDialog(this);
		// 获取Url地址
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", SharePerferenceHelper.getToken());
		String myIncomeUrl = WebUtil.toUrl("myincome", WebUtil.SHELVE_MANAGE_MODULE, params);
		WebUtil.sendRequest(myIncomeUrl, null, new IWebCallback() {

			@Override
			public void webCallback(String result) {
				LoadingDialog.hideLoadingDialog();
				// The parsed reply drives everything below: the flags kept for onClick, the five
				// amount labels and the second button.
				myIncome = FastjsonTools.toJsonObj(result, MyIncome.class);
				openFinance = myIncome.isOpenfinance();
				isIncomepwd =	myIncome.isIsincomepwd();
				int withdrawMaxCount = myIncome.getWithdrawMaxCount();
				tv_my_income_withdraw_maxcount.setText(MessageFormat.format(text, withdrawMaxCount));
				String currentmoney = myIncome.getCurrentall();
				String withdrawing = myIncome.getCurrentwithdraw();
				String indeal = myIncome.getFrozen();
				String total = myIncome.getAll();
				String totaldraw = myIncome.getAllwithdraw();

				tv_my_income_currentmoney.setText(checkPoint(currentmoney));
				tv_my_income_indeal.setText( checkPoint(indeal));
				tv_my_income_total.setText( checkPoint(total));
				tv_my_income_withdrawing.setText( checkPoint(withdrawing));
				tv_my_income_totaldraw.setText( checkPoint(totaldraw));
				boolean isLeftbuttonshow=	myIncome.isLeftbuttonshow();
				// INVISIBLE keeps the button's space in the layout, while its title is removed
				// entirely with GONE.
				if (isLeftbuttonshow) {
					btn_xianjingrong.setVisibility(View.VISIBLE);
					btn_xianjingrong.setText(myIncome.getLeftbuttontitle());
					my_income_xianjrTitle.setVisibility(View.VISIBLE);
				} else {
					btn_xianjingrong.setVisibility(View.INVISIBLE);
					my_income_xianjrTitle.setVisibility(View.GONE);
				}
			}
		},new IWebCallback() {
			@Override
			public void webCallback(String result) {
				// On failure myIncome keeps its previous value, so the click handlers behave as
				// they did after the last successful load.
				btn_my_income.setEnabled(true);
				btn_my_income.setClickable(false);
				LoadingDialog.hideLoadingDialog();
			}
		});
	}
	
	/**
	 * Adds ".00" only when there is no decimal point, e.g. "120" becomes "120.00", while "120.5"
	 * is returned as is, not padded to "120.50".
	 */
	private String checkPoint(String org){
		int p = org.indexOf(".");
		if(p < 0){
			return org + ".00";
		}
		return "" + org;
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results other than RESULT_OK, such as a cancelled screen, are ignored for both request
		// codes.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQUEST_CODE_FOR_WITHDRAWCASH:
				// If the withdrawal screen sets no flag, the current value is kept.
				isIncomepwd = data.getBooleanExtra("isincomepwd", isIncomepwd);
				break;
			case REQUEST_CODE_FOR_ADDSAFECARD:
				//提升弹出弹框提示
				if (null== data) {
					return;
				}
				Bundle bundle = data.getExtras();
				if (null == bundle ) {
					return;
				}
				// Only a reward flag set by the safe-card screen triggers the red-packet request;
				// otherwise nothing else happens.
				boolean isreward = bundle.getBoolean("isreward", false);
				if (isreward) {
					requestForHongBao();
				}
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_xianjingrong: // 鲜金融
			// The server flag chooses the path: the safe-card screen for a result, or WebActivity
			// opened on the yunaction URL with no result expected.
			if (myIncome == null) return;
				if (myIncome.isLeftbuttontbindsecuritycard()) {
					//绑定安全卡
					Intent intent=new Intent(this, AddSafeCardActivity.class);
					startActivityForResult(intent,REQUEST_CODE_FOR_ADDSAFECARD);
				}else {
					//下载安全卡
					Intent intent = new Intent(this, WebActivity.class);
					intent.putExtra("url",myIncome.getYunaction());
					
					//独立打开密码不过滤token
					intent.putExtra("isfillter",false);
					//独立打开密码不追加头尾
					intent.putExtra("isSuffix",false);
					intent.putExtra("lefttext",0);
					startActivity(intent);
				}
			break;
		case R.id.btn_my_income: // 立即提现
			if (myIncome == null){
				Tools.toastShow("提现暂不可用");
				return;
			}
			// canwithdraw comes from the last reply. The amount passed on is the label text,
			// already formatted by checkPoint, not the raw server string.
			boolean canwithdraw = myIncome.isCanwithdraw();
			if (canwithdraw){
				Intent i=new Intent();
				i.putExtra("currentmoney", tv_my_income_currentmoney.getText().toString());
				i.putExtra("bindMobile", bindMobile);
				i.putExtra("isIncomepwd", isIncomepwd);
				i.setClass(this, NewWithDrawCashActivity.class);
				startActivityForResult(i, REQUEST_CODE_FOR_WITHDRAWCASH);
			}else{
				Tools.toastShow("提现暂不可用");
				return;
			}
			
			break;
		}
	}
	
	
	  //检测是否有新红包
		private void requestForHongBao() {
			// type "1" is sent with the token to the yun module; the reply is shown as is in the
			// dialog, and failures are silently ignored.
			Map<String, String> params = new HashMap<String, String>();
			params.put("token", SharePerferenceHelper.getToken());
			params.put("type", "1");
			String url = WebUtil.toUrl("securitycardresultinfo", WebUtil.YUN_MODULE,
					params);
			
			WebUtil.sendRequest(url, null, new IWebCallback() {

				@Override
				public void webCallback(String result) {
					
					HongBaoMessageModule hongBaoMessageModule = FastjsonTools.toJsonObj(result,HongBaoMessageModule.class);
					CatchRedBagDialog catchRedBagDialog = new CatchRedBagDialog(MyIncomeActivity.this);
					catchRedBagDialog.setDialogMessage(hongBaoMessageModule);
					// Not cancelable, so the back key does not dismiss the dialog.
					catchRedBagDialog.setCancelable(false);
					catchRedBagDialog.show();
				}
			}, new IWebCallback() {

				@Override
				public void webCallback(String result) {
				}
			});
		}
}
