/*
 * Edits a logistics number of at most 20 characters and hands it back to the caller. The incoming
 * "logisticsnum" extra prefills the field. The right title button returns the trimmed text under
 * "logistics_num" with RESULT_OK, while the left one just finishes.
 */
package com.mileza.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Selection;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.mileza.R;
import com.mileza.fragment.MyFilterEditText;
import com.mileza.fragment.MyFilterEditText.OnChineseListener;
import com.mileza.fragment.NewTitleBar;

public class EditeLogisticsNumActivity extends BaseActivity {
	private NewTitleBar titleBar;
	private MyFilterEditText et_myfilteret;
	private TextView tv_count;
	private String logisticsNum;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_editelogisticsnum);
		
		this.logisticsNum = getIntent().getStringExtra("logisticsnum");
		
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
	
	private void initView(){
		this.titleBar = (NewTitleBar)findViewById(R.id.activity_editelogisticsnum_titlebar);
		this.titleBar.setLeftImage(R.drawable.btn_back, View.VISIBLE);
		this.titleBar.setLeftText("", View.GONE);
		this.titleBar.setCenterText("\u7269\u6d41\u5355\u53f7", View.VISIBLE);
		this.titleBar.setCenterImage(R.drawable.tab_arrow_down, 30, 15, View.GONE);
		this.titleBar.setRightText("\u5b8c\u6210", View.VISIBLE);
		this.titleBar.setRightImage(R.drawable.yulan_icon_2, View.GONE);
		this.titleBar.bindLeftOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Finishing without setResult gives the caller RESULT_CANCELED.
				finish();
			}
		});
		this.titleBar.bindRightOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// The text is trimmed, so surrounding spaces are never returned, and an empty
				// field returns an empty string.
				intent.putExtra("logistics_num", et_myfilteret.getText().toString().trim());
				EditeLogisticsNumActivity.this.setResult(Activity.RESULT_OK, intent);
				EditeLogisticsNumActivity.this.finish();
			}
		});
		
		this.et_myfilteret = (MyFilterEditText)findViewById(R.id.activity_editelogisticsnum_et_myfilteret);
		this.et_myfilteret.setChineseStations(true, 1);
		this.et_myfilteret.setMaxLength(20);
		
		this.tv_count = (TextView)findViewById(R.id.activity_editelogisticsnum_tv_count);
		// Starts at "0/20" and is updated by the listener below; the 20 matches setMaxLength.
		this.tv_count.setText("0/20");
		
		this.et_myfilteret.setOnChineseListener(new OnChineseListener() {
			@Override
			public void hasChinese(String str, int length, int num) {
				// Shows num out of 20 from the field's callback, and resets the color to gray
				// after a red warning.
				tv_count.setText(num + "/20");
				tv_count.setTextColor(getResources().getColor(R.color.color_gray2));
			}
			
			@Override
			public void reachMaxLength(String str, int length, int num) {
				// Turns the counter red on reaching the limit without changing its number.
				tv_count.setTextColor(getResources().getColor(R.color.color_red1));
			}
		});
		
		if(!TextUtils.isEmpty(this.logisticsNum)){
			this.et_myfilteret.setText(logisticsNum);
			// Puts the cursor after the prefilled text; this is skipped when the extra is null or
			// empty.
			Selection.setSelection(this.et_myfilteret.getText(), logisticsNum.length());
		}
	}
}
