/*
 * Shows one withdrawal's details by taking six string extras from the launching intent under the
 * public key constants and writing each into its own TextView. The close button, the title bar's
 * back image and the system back key all run backToMyIncome, which opens MyIncomeActivity and
 * finishes this screen.
 */
package com.mileza.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.mileza.R;
import com.mileza.fragment.NewTitleBar;

/**
 * 提现详情
 * 
 *
 */
public class DrawcashDetailActivity extends BaseActivity {

	/**
	 * Callers must put each value as a String extra under these keys; getStringExtra returns null
	 * for a key that is missing.
	 */
	public static String Account_Key = "Account_Key";//账号
	public static String Amount_Key ="Amount_Key";//金额
	public static String Apply_Time_Key = "Apply_Time_Key";//时间
	public static String Deal_Code_Key = "Deal_Code_Key";//第三方交易号
	public static String Recive_Amount_Key = "Recive_Amount_Key";//实际到账
	public static String Fee_Key = "Fee_Key";// 手续费
	private NewTitleBar drawcash_detail_titlebar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.drawcash_detail);
		initView();
	}

	private void initView() {
		String account = getIntent().getStringExtra(Account_Key);
		String amount = getIntent().getStringExtra(Amount_Key);
		String appleyTime = getIntent().getStringExtra(Apply_Time_Key);
		String dealCode = getIntent().getStringExtra(Deal_Code_Key);
		String reciveAmount = getIntent().getStringExtra(Recive_Amount_Key);
		String fee = getIntent().getStringExtra(Fee_Key);
		
		((TextView) findViewById(R.id.drawcash_detail_account)).setText(account);
		((TextView) findViewById(R.id.drawcash_detail_amount)).setText(amount);
		((TextView) findViewById(R.id.drawcash_detail_time)).setText(appleyTime);
		((TextView) findViewById(R.id.drawcash_detail_no)).setText(dealCode);
		((TextView) findViewById(R.id.drawcash_detail_recive_amount)).setText(reciveAmount);
		((TextView) findViewById(R.id.drawcash_detail_fee)).setText(fee);
		
		findViewById(R.id.drawcash_detail_close).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				backToMyIncome();
			}
		});
		
		drawcash_detail_titlebar = (NewTitleBar) findViewById(R.id.drawcash_detail_titlebar);
		// Hides the right image, left text, centre image and right text, leaving only the centre
		// title and the back image visible.
		drawcash_detail_titlebar.setRightImage(R.drawable.ic_launcher, View.GONE);
		drawcash_detail_titlebar.setLeftText("", View.GONE);
		drawcash_detail_titlebar.setCenterImage(R.drawable.ic_launcher, 0, 0, View.GONE);
		drawcash_detail_titlebar.setRightText("收支明细", View.GONE);
		drawcash_detail_titlebar.setCenterText("提现详情", View.VISIBLE);
		drawcash_detail_titlebar.setLeftImage(R.drawable.btn_back, View.VISIBLE);
		
		drawcash_detail_titlebar.bindLeftOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				backToMyIncome();
			}
		});
	}
	
	private void backToMyIncome(){
		// A plain intent starts MyIncomeActivity and finish removes this screen, so leaving goes
		// to the income page instead of simply returning to the previous screen.
		startActivity(new Intent(DrawcashDetailActivity.this, MyIncomeActivity.class));
		finish();
	}
	@Override
	public void onBackPressed() {
		
		backToMyIncome();
	}
}
